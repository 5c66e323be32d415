/*
 * Struts action that answers a single request with a short text message, where an empty message
 * means every check passed, and it returns no forward. The "check" parameter picks the job. Value
 * 1 enables or disables a workflow definition, and enabling is refused while instances of it are
 * still running. Values 2 and 3 test whether a flow or step name or code is already in use. Value
 * 4 tests whether a condition code is already in use. All branches share one DBManager connection,
 * which is opened first and closed in finally, and every query value passes through sqlNumber or
 * sqlText.
 */
package com.galnevia.web.action.workflow;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.imp.WorkflowCreator;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkFlowStartAction extends Action
{
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) 
	{
		response.setContentType("text/html;charset=gbk");

		String msg = "";
		String flowid = request.getParameter("flowid");
		String check = request.getParameter("check");
		// The connection is opened inside the try block and closed in finally, so it is released
		// even when a branch throws.
		DBManager dbm = new DBManager();

		try
		{
			dbm.newConnection();
			// The check branches are separate ifs rather than else-ifs, but check holds one
			// string, so at most one of them runs.
			if(check!=null && check.equals("1"))
			{
				String status = request.getParameter("status");
				WorkflowCreator wfCreator = new WorkflowCreator();
				try
				{
					// ret starts as true so the disable path (status 1), which skips creation,
					// still reaches the status update below.
					boolean ret = true;
					if(status.equals("0"))
					{
						// Any row of this flow with delflag 0 and status 1 blocks enabling. A
						// non-numeric flowid makes sqlNumber throw, and the inner catch handles
						// it, leaving msg empty.
						if(dbm.executeQueryInt("select count(wfid) from obj_workflow where delflag=0 and status=1 and flowid="+sqlNumber(flowid))>0)
						{
							msg = "该流程正在执行中，不能启用，请系统管理员通知相关人尽快执行完旧流程";
						}
						else
						{
							ret = wfCreator.create(dbm,Integer.parseInt(flowid));
						}
					}
					if (!ret)
					{
						msg = wfCreator.getErrMsg();
					}
					else if (msg.length() == 0) 
					{
							try 
							{
								if(status!=null&&status.equals("0")) 
								{
									dbm.update("update cfg_workflow set status=1 where flowid="+sqlNumber(flowid));
								}
								else if(status!=null&&status.equals("1")) 
								{
									dbm.update("update cfg_workflow set status=0 where flowid="+sqlNumber(flowid));
								}
							}
							catch(Exception e) 
							{
								if(status!=null&&status.equals("0")) 
								{
									msg = "启用流程失败";
								}
								if(status!=null&&status.equals("1")) 
								{
									msg = "禁用流程失败";
								}
							}
						}
					}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(check!=null&&check.equals("2")) 
			{
				try 
				{
					String objecttype = request.getParameter("type");
					String flowname = request.getParameter("flowname");
					String flowcode = request.getParameter("flowcode");
					// The literal string "null" is treated like a missing flowid, meaning a flow
					// that has not been saved yet.
					if(flowid!=null&&!flowid.equals("null")&&!flowid.equals("")) 
					{
						 // Excluding the flow's own flowid keeps an edited flow from clashing with
						 // itself. Messages are appended so a name clash and a code clash are both
						 // reported.
						 if(flowname!=null&&!flowname.equals("") && dbm.executeQueryInt("select count(*) from cfg_workflow where flowid!="+sqlNumber(flowid)+" and flowname='"+sqlText(flowname)+"' "+"and objecttype="+sqlNumber(objecttype))!=0) 
						 {
							 msg +="  流程名称已经存在!";
						 }
						 if(flowcode!=null && !flowcode.equals("") && dbm.executeQueryInt("select count(*) from cfg_workflow where flowid!="+sqlNumber(flowid)+" and flowcode='"+sqlText(flowcode)+"' "+"and objecttype="+sqlNumber(objecttype))!=0) 
						 {
							 msg += "  流程ID已经存在!";
						 }
					}
					else 
					{
						 if(flowname!=null&&!flowname.equals("") && dbm.executeQueryInt("select count(*) from cfg_workflow where flowname='"+sqlText(flowname)+"' and objecttype="+sqlNumber(objecttype))!=0) 
						 {
							 msg +="  流程名称已经存在!";
						 }
						 if(flowcode!=null&&!flowcode.equals("") && dbm.executeQueryInt("select count(*) from cfg_workflow where flowcode='"+sqlText(flowcode)+"' and objecttype="+sqlNumber(objecttype))!=0) 
						 {
							 msg += "  流程ID已经存在!";
						 }
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					msg += "  校验失败!";
				}
			}
			if(check!=null&&check.equals("3")) 
			{
				 String stepid = request.getParameter("stepid");
				 String stepname = request.getParameter("stepname");
				 String stepcode = request.getParameter("stepcode");
 
				 // A null stepname or stepcode throws here, and the outer catch then appends its
				 // failure text.
				 if(stepid!=null&&!stepid.equals("")&&!stepid.equals("null")) 
				 {
					 String sql1 = "";
					 int count1 = 0;
					 if(!stepname.equals("")&&dbm.executeQueryInt("select count(*) from cfg_wfstep where stepname='"+sqlText(stepname)+"' "+"and stepid!="+sqlNumber(stepid)+" and flowid="+sqlNumber(flowid))!=0) 
					 {
						msg+= " 步骤名称已经存在!  ";
					 }
					 if(!stepcode.equals("")&&dbm.executeQueryInt("select count(*) from cfg_wfstep where stepcode='"+sqlText(stepcode)+"' "+"and stepid!="+sqlNumber(stepid)+" and flowid="+sqlNumber(flowid))!= 0) 
					 {
						msg += " 步骤ID已经存在!  ";
					 }
				}
				 else 
				 {
					 String sql1 = "select count(*) from cfg_wfstep where stepname='"+sqlText(stepname)+"' "+" and flowid="+sqlNumber(flowid);
					 int count1 = 0;
					 if(!stepname.equals("") && dbm.executeQueryInt(sql1)!=0) 
					 {
						msg+= " 步骤名称已经存在!  ";
					 }
					 if(!stepcode.equals("") && dbm.executeQueryInt("select count(*) from cfg_wfstep where stepcode='"+sqlText(stepcode)+"' "+" and flowid="+sqlNumber(flowid))!=0) 
					 {
						msg+= " 步骤ID已经存在!  ";
					 }
				}
			}
			if(check!=null&&check.equals("4"))
			{
				String objecttype=request.getParameter("objecttype");//获得要更换到的跳转条件类型
				String condcode=request.getParameter("condcode");//变更的条件号
				String oldcondcode=request.getParameter("oldcondcode");//原来条件号
				String sql_jc="select count(*) from cfg_wfstep_cond where objecttype='"+sqlText(objecttype)+"' "+
				"and condcode='"+sqlText(condcode)+"'";
				// Example: old "A" and new "B" counts other rows coded "B". Old "A" and new "A"
				// adds 1=2, so the count is 0 and an unchanged code always passes. An empty old
				// code keeps the plain count.
				if(!oldcondcode.equals(condcode)&&!oldcondcode.equals(""))
				{
					sql_jc+=" and condcode!='"+sqlText(oldcondcode)+"' ";
				}
				if(oldcondcode.equals(condcode)&&!oldcondcode.equals(""))
				{
					sql_jc+=" and 1=2 ";
				}
				if(dbm.executeQueryInt(sql_jc)!=0){
					// Assignment rather than append, so this message replaces anything already in
					// msg.
					msg="ID重复!";
				}
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			msg += " 校验失败!";
		}
		finally 
		{
			dbm.closeConnection(dbm.conn);
		}
		try {
			// The message is written even after a failure, so the caller always gets text back.
			response.getWriter().print(msg);
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		// A null forward stops Struts from forwarding, so the printed text is the whole response.
		return null;
	}

	/**
	 * Trims the value and parses it as a long, so " 12 " becomes "12". A null value throws
	 * NullPointerException and a non-numeric one throws NumberFormatException, so only a plain
	 * integer reaches the SQL.
	 */
	private static String sqlNumber(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted literal, e.g. O'Neil becomes
	 * O''Neil. A null value stays null and is concatenated as "null".
	 */
	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
