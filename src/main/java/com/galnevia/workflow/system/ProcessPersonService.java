/*
 * Runs two workflow commands picked by the request's action name, reading its inputs as strings,
 * string arrays or a map from the request data and writing through the inherited dbm.
 * /flow/processPersonAction stores next-step users through VPWorkFlowAct and records each step's
 * chosen handler in obj_wfstep_exp. It then runs the VPWFExcutor action picked by dotype. If that
 * action throws, it removes the object's remarks, handler rows, attachments and custom step, and
 * reports the message under "error"; a reback request runs a similar removal tied to the current
 * user. /flow/saveprocessPerson resolves the user of the custom start step, starts the flow
 * instance and returns its ids with the start form URL and step description. Values built into SQL
 * text pass through sqlText or sqlNumber first.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.HashMap;

public class ProcessPersonService extends AbstractService {

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		// The cast assumes every command reaching this service is a CommandRequest; any other type
		// throws ClassCastException before the try block, so it is not turned into a failed
		// response.
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		ILogger _logger = LoggerManager.getInstance().create(ProcessPersonService.class.getName());
		String actionName = request.getActionName();
		HashMap model = request.getData();
		if (actionName == null || actionName.equals(""))
		{
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {
			if (actionName.equals("/flow/processPersonAction")) {
				String userID =(String)model.get("userID");
				String objecttype = (String)model.get("objecttype");
				String objectID = (String)model.get("objectID");
				String save = (String)model.get("save");
				String reback = (String)model.get("reback");
				String[] personid = (String[])model.get("personid");  
				String next = (String)model.get("next");  
				String[] ustepid = (String[])model.get("ustepid");  
				String flowid = (String)model.get("flowid");
				String dotype = (String)model.get("dotype");
				String stepid = (String)model.get("stepid");
				String fstepid = (String)model.get("fstepid");
				String noperson = (String)model.get("noperson");
				
				String error = (String)model.get("error");
				String zx = (String)model.get("zx");
				// Work runs only when the caller passed no error (null or empty); a non-empty
				// error skips all of it, but the reback block below still runs and the same error
				// text is returned.
				if ((error != null && error.equals("")) || error == null){
					error = "";
					VPWFExcutor excutor = new VPWFExcutor(userID,dbm);
					VPWorkFlowAct workflow = new VPWorkFlowAct(userID,dbm);
					ArrayList allsql = new ArrayList();
					//如果是下一步人员不确定，则动态产生执行
					HashMap stepuser = (HashMap)model.get("stepuser");	
					// Integer.parseInt throws NumberFormatException on a null or non-numeric
					// objecttype, objectID or flowid; the outer catch turns that into a failed
					// response with the exception message.
					allsql.addAll(workflow.setNextStepUser(Integer.parseInt(objecttype),Integer.parseInt(objectID),Integer.parseInt(flowid), stepuser));
					if (allsql.size() > 0) {
						dbm.executeBatch(allsql);
					}
					if (zx != null && (!zx.equals("")) && (!zx.equals("0")))
					{
						// Any zx value other than null, "" or "0" triggers selNextStep, and only
						// the first ustepid entry is passed.
						excutor.selNextStep(Integer.parseInt(flowid),Integer.parseInt(ustepid[0]));
					}
					if (save != null && save.equals("1"))
					{
						// personid is read in step with ustepid, so it needs at least as many
						// entries; a shorter array throws ArrayIndexOutOfBoundsException, which
						// reaches the outer catch.
						if (noperson == null)
						{
						//修改步骤注记历史记录
							for(int i=0;i<ustepid.length;i++) 
							{
								String soulurl = "";
								String miqueryStr="";
								if (next != null){//正常走流程获取步骤注记历史记录，如果当前步骤返回后修改流程处理人，步骤id传之前的步骤ID
									miqueryStr = ustepid[i];
								}
								else
								{
									// Without next, every pass uses the same fstepid, so the first
									// pass inserts and later passes update one row. For example,
									// with two ustepid entries and fstepid "7", row 7 ends with
									// personid[1].
									miqueryStr = fstepid;
								}
								// sqlNumber rejects a non-numeric step id with
								// NumberFormatException here, before any insert or update for that
								// step.
								String sqlStr="select count(*) from obj_wfstep_exp where objecttype='"+sqlText(objecttype)+"' and objectID='"+sqlText(objectID)+"' " +
											"and wfid='"+"-2"+"' and stepid="+sqlNumber(miqueryStr);	
								int count = dbm.executeQueryInt(sqlStr);
								if(count == 0)
								{
									// wfstepid is filled with the acting userID while stepid holds
									// the step; the reback deletes below match rows on wfstepid
									// equal to the user.
									String inserSql="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+sqlText(objecttype)+"','"+sqlText(objectID)+"','"+"-2"+"','"+sqlText(userID)+"','"+sqlText(miqueryStr)+"','"+sqlText(personid[i])+"',"+
									"sysdate,'"+sqlText(userID)+"')";
									dbm.insert(inserSql);
								}
								else
								{
									String updesql="update obj_wfstep_exp set userid='"+
										sqlText(personid[i])+
										"',modifydate=sysdate"+
										",modifyperson='"+
											sqlText(userID)+
											"' where objecttype='"+sqlText(objecttype)+"' "+
											"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"' and stepid=?";
									// Here the step id goes in as a bound parameter, not as
									// concatenated text, so it is not passed through sqlNumber.
									dbm.update(updesql, miqueryStr);
								}
							}
						}
						try 
						{
							//流程各类型实现
							if (dotype != null && dotype.equals("3"))
							{
								excutor.execAction(Integer.parseInt(flowid),Integer.parseInt(stepid));
							}
							if (dotype != null && dotype.equals("2"))
							{
								excutor.execRefuseAction(Integer.parseInt(flowid),Integer.parseInt(stepid));
							}
							if (dotype != null && dotype.equals("1"))
							{	
								excutor.execAgreeAction(Integer.parseInt(flowid),Integer.parseInt(stepid));
							}
							if (dotype != null && dotype.equals("4"))
							{
								excutor.execPassAction(Integer.parseInt(flowid),Integer.parseInt(stepid));
								// Pass-type actions ("4", "5", "6") also set status 3 on every
								// annotation of this flow whose status is not 1.
								dbm.update("update obj_annotateinfo set status=3 where wfid="+sqlNumber(flowid) + " and status!=1");
							}
							if (dotype != null && dotype.equals("5"))
							{
								excutor.execPasswithcondAction(Integer.parseInt(flowid),Integer.parseInt(stepid));
								dbm.update("update obj_annotateinfo set status=3 where wfid="+sqlNumber(flowid) + " and status!=1");
							}
							if (dotype != null && dotype.equals("6"))
							{
								excutor.execNopassAction(Integer.parseInt(flowid),Integer.parseInt(stepid));
								dbm.update("update obj_annotateinfo set status=3 where wfid="+sqlNumber(flowid) + " and status!=1");
							}
						} 
						catch(Exception e) 
						{
							// This cleanup covers all obj_wfstep_remark and obj_wfstep_exp rows
							// for the object under wfid -2, not only those of the current user,
							// and the response is not marked failed; the caller learns of the
							// failure only from data "error".
							String delremarksql="delete from obj_wfstep_remark where objecttype='"+sqlText(objecttype)+"' "+
							"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"'";
							dbm.delete(delremarksql);
							String delexpsql="delete from obj_wfstep_exp where objecttype='"+sqlText(objecttype)+"' "+
							"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"'";
							dbm.delete(delexpsql);
							String sqlStr="select url from obj_wfstep_fileinfo where objecttype='"+sqlText(objecttype)+"' "+
										"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"'";	
							// Only the single url that executeQueryString returns is deleted from
							// disk, while the delete below drops every matching
							// obj_wfstep_fileinfo row.
							String soulurl1 = dbm.executeQueryString(sqlStr);
							if (!(soulurl1 == null || soulurl1.equals(""))) 
							{
								GetWorkFlowsListService wf = new  GetWorkFlowsListService();
								wf.deleteFile(soulurl1);
							}
							String delsql="delete from obj_wfstep_fileinfo where objecttype='"+sqlText(objecttype)+"' "+
							"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"'";
							dbm.delete(delsql);
							dbm.delete("delete from fileinfo_rel_workflow where wfid="+sqlNumber(flowid)+" and wfstepid="+sqlNumber(stepid)+" and fieldname='file1'");
							String c_id = (String)model.get("c_id");
							// c_id may arrive as the literal text "null", which is treated like an
							// absent value.
							if ((c_id != null)&&(!c_id.equals("null"))&&(!c_id.equals("")))
							{
								try
								{
									String insrtsql="delete from flowstep_custom where c_id="+sqlNumber(c_id);
									dbm.delete(insrtsql);
								}
								catch(Exception ep)
								{
									// A failure deleting the custom step is printed and ignored so
									// the original action's message still becomes the returned
									// error.
									ep.printStackTrace();
								} 
							}
							error = e.getMessage();
							e.printStackTrace();
							_logger.error(e.getMessage());
						}
					}					
				}
				// Reback runs whether or not save was set or an error came in; its remark and
				// handler deletes are limited to rows whose wfstepid is this user.
				if (reback != null	&& reback.equals("1")) // 驳回
				{
					String delremarksql="delete from obj_wfstep_remark where objecttype='"+sqlText(objecttype)+"' "+
					"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"' and wfstepid="+sqlNumber(userID);
					dbm.delete(delremarksql);
					String delexpsql="delete from obj_wfstep_exp where objecttype='"+sqlText(objecttype)+"' "+
					"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"' and wfstepid="+sqlNumber(userID);
					dbm.delete(delexpsql);
					String sqlStr="select url from obj_wfstep_fileinfo where objecttype='"+sqlText(objecttype)+"' "+
								"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"'";	
					String soulurl1 = dbm.executeQueryString(sqlStr);
					if (!(soulurl1 == null || soulurl1.equals(""))) 
					{
						GetWorkFlowsListService wf = new  GetWorkFlowsListService();
						wf.deleteFile(soulurl1);
					}
					String delsql="delete from obj_wfstep_fileinfo where objecttype='"+sqlText(objecttype)+"' "+
					"and objectID='"+sqlText(objectID)+"' and wfid='"+"-2"+"'";
					dbm.delete(delsql);
					dbm.delete("delete from fileinfo_rel_workflow where wfid="+sqlNumber(flowid)+" and wfstepid="+sqlNumber(stepid)+" and fieldname='file1'");
					String c_id = (String)model.get("c_id");
					if ((c_id != null)&&(!c_id.equals("null"))&&(!c_id.equals("")))
					{
						try
						{
							String insrtsql="delete from flowstep_custom where c_id="+sqlNumber(c_id);
							dbm.delete(insrtsql);
						}
						catch(Exception ep)
						{
							ep.printStackTrace();
						} 
					}
				}
				// The only data returned for this action is the error text, empty on success.
				HashMap data = new HashMap();
				data.put("error", error);
				response.setData(data);
				return response;
			}else if(actionName.equals("/flow/saveprocessPerson")){
				String objecttype = (String)model.get("objecttype");
				String objectID = (String)model.get("objectID");
				String flowid = (String)model.get("flowid");
				HashMap stepuser = (HashMap)model.get("stepuser");
				String userID =(String)model.get("userID");
				CustomFlowStepFunction cusf = new CustomFlowStepFunction();
				// nextstep is the flow's custom start step, used as the key into stepuser in its
				// String form.
				int nextstep = cusf.returnCustomStartStepID(flowid,dbm);
				boolean createuserflag = false;
				String customformurl = "";
				String flowInsID = "";
				String fstepid = "";
				String description="";
				try{
					VPWFExcutor exceutor = new VPWFExcutor(userID, dbm);
					if(stepuser.get(String.valueOf(nextstep)) != null){
						exceutor.selNextStep(Integer.parseInt(flowid),Integer.parseInt(stepuser.get(String.valueOf(nextstep)).toString()));
						// createuserflag becomes "true" in the response when the start step's user
						// is the caller.
						if(userID.equals(stepuser.get(String.valueOf(nextstep)).toString())){
							createuserflag  = true;
						}
					}else{
						// When stepuser has no entry for the start step, the user comes from
						// cfg_wfstep_user with initusertype 1; a null result makes parseInt throw,
						// which the catch below handles.
						String initUser=dbm.executeQueryString("select inituserid from cfg_wfstep_user where flowid="+sqlNumber(flowid)+" and initusertype=1 and stepid="+nextstep);
						if (userID.equals(initUser)) createuserflag  = true;
						exceutor.selNextStep(Integer.parseInt(flowid),Integer.parseInt(initUser));
						// Writing the resolved user back into stepuser lets setNextStepUser below
						// store it with the other step users.
						stepuser.put(String.valueOf(nextstep), initUser);
					}
					VPWorkFlowAct workflow = new VPWorkFlowAct(userID, dbm);
					ArrayList allsql = new ArrayList();
					allsql.addAll(workflow.setNextStepUser(Integer.parseInt(objecttype),Integer.parseInt(objectID),Integer.parseInt(flowid), stepuser));
					dbm.executeBatch(allsql);
					String flowinsid = exceutor.startAction(Integer.parseInt(objecttype),Integer.parseInt(objectID),Integer.parseInt(flowid));
					// startAction returns two comma-separated ids; for "123,45", flowInsID is
					// "123" and fstepid is "45".
					flowInsID=flowinsid.split(",")[0];
					fstepid = flowinsid.split(",")[1];
				}catch (Exception e) {
					// On failure this removes the caller's operresult 0 remark for the object and
					// marks the response failed, but execution continues so data is still filled,
					// with empty flowInsID and fstepid.
					String insertremarksql="delete from obj_wfstep_remark where objecttype="+sqlNumber(objecttype)+" "+
					"and objectid="+sqlNumber(objectID)+" and wfid=-2 and wfstepid="+sqlNumber(userID)+" "+
					"and operresult=0 and remark='''' and modifyperson="+sqlNumber(userID);
					dbm.delete(insertremarksql);
					_logger.error(e.getMessage());
					response.setRetMsg(e.getMessage());
					response.setFailFlag(true);
				}
				customformurl = cusf.returnCustomStartFormURL(flowid,dbm);
				String  sql = "select description from cfg_wfstep where flowid="+
					sqlNumber(flowid)+" and stepid="+nextstep;
				description=dbm.executeQueryString(sql);
				// The text "null" is treated as no description.
				if((description==null)||(description.equals("null"))){
					description = "";
				}
				HashMap data  = new HashMap();
				data.put("customformurl", customformurl);
				data.put("nextstep", String.valueOf(nextstep));
				data.put("flowInsID", flowInsID);
				data.put("fstepid", fstepid);
				data.put("createuserflag",String.valueOf(createuserflag));
				data.put("description", description);
				response.setData(data);
				return response;
			}else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} 
        catch (Exception e) 
        {  
        	// Exceptions not handled inside a branch end here as a failed response carrying only
        	// the message, with no data set.
        	response.setRetMsg(e.getMessage());
     		response.setFailFlag(true);
        }
        return response;
	}

	private static String sqlText(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private static String sqlNumber(String value) {
		// Trims and parses as a long, so " 42 " becomes "42" and non-numeric text throws
		// NumberFormatException; null stays null.
		return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
	}
	 
	

}
