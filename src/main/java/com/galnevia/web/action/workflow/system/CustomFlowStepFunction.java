/*
 * Reads workflow configuration tables to find custom form rows, form description paths, class
 * names, the start step and the handler lists for a flow. Many methods turn a workflow instance id
 * (wfid) and step instance id into a configured flowid and stepid through obj_workflow and
 * obj_wfstep, then read cfg_wfstep_form. The first working step is the first nextstep in
 * cfg_wfstep_next after the step whose steptype is 1, and the three handler-list methods get it
 * from returnCustomStartStepID. The class holds no state and uses whatever DBManager connection
 * the caller passes in. Lookup methods print any exception and return a default (empty Vector, "",
 * 0 or false), while the handler-list methods rethrow failures as a plain Exception.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.vo.StepUserDefVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CustomFlowStepFunction
{
	
	/**
	 * Returns true whatever db holds, so every cus(db) guard in this class runs its query.
	 */
	public boolean cus(DBManager db)
	{
		return true;
	}
	
	/**
	 * 获取自定义表单输入表的内容
	 * 
	 * @param flowid
	 * @param stepid
	 * @param db
	 * @return 由Hashtable对象组成的Vector。每条Hashtable对象为一个自定义表单输入表的内容。
	 */
	public Vector returnCustomForm(String flowid, String stepid, DBManager db)
	{
		// Starts as an empty Vector, so a failed query gives the caller an empty result rather
		// than null.
		Vector result = new Vector();
		try
		{
			// Rows are ordered by modifydate so that the form contents come back oldest change
			// first.
			String sql = "select * from flowstep_custom where flowid=" + flowid
					+ " and stepid=" + stepid + " "
					+ "order by modifydate";
			if (cus(db))
			{
				result = db.executeQueryVector3(sql);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据流程-步骤-工作ID获取自定义的相对含自定义表单的描述文件路径
	 * 
	 * @param wfid
	 * @param wfstepid
	 * @param db
	 * @return
	 */
	public String returnCustomFormURL(String wfid, String wfstepid, DBManager db)
	{
		String readURL = "";
		try
		{
			// Two lookups map the running instance to its configuration: wfid gives flowid, and
			// wfid plus wfstepid gives the configured stepid.
			String flowid = db
					.executeQueryString("select flowid from obj_workflow where wfid="
							+ wfid);
			String stepid = db.executeQueryString("select stepid from obj_wfstep where wfid="
					+ wfid + " and wfstepid=" + wfstepid);
			// Reads the input-form path of that configured step; the "is not null" filter skips
			// configuration rows that only hold a read form or class.
			readURL = db.executeQueryString("select inputformurl from cfg_wfstep_form where flowid="
					+ flowid
					+ " and stepid="
					+ stepid
					+ " and inputformurl is not null");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return readURL;
	}
	
	/**
	 * 根据流程-步骤-工作ID获取自定义的相对含自定义表单的描述文件路径
	 * 
	 * @param wfid
	 * @param wfstepid
	 * @param db
	 * @return
	 */
	public String returnReadCustomFormURL(String wfid, String wfstepid,
			DBManager db)
	{
		String readURL = "";
		try
		{
			String flowid = db
					.executeQueryString("select flowid from obj_workflow where wfid="
							+ wfid);
			String stepid = db.executeQueryString("select stepid from obj_wfstep where wfid="
					+ wfid + " and wfstepid=" + wfstepid);
			// Same lookup chain as returnCustomFormURL, but it returns the readformurl column, the
			// path used for viewing rather than filling in the form.
			readURL = db.executeQueryString("select readformurl from cfg_wfstep_form where flowid="
					+ flowid
					+ " and stepid="
					+ stepid
					+ " and readformurl is not null");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return readURL;
	}
	
	/**
	 * 当存在自动生成自定义表流程的情况下 当前根据流水线ID和步骤ID查出来的数据
	 * @param flowid
	 * @param stepid
	 * @param db
	 * @return
	 */
	public Vector returnCustomFormVector(String flowid, String stepid,DBManager db)
	{
		Vector cusVector = new Vector();
		// Same rows as returnCustomForm but with no ORDER BY, so the row order is whatever the
		// database returns.
		String sql = "select * from flowstep_custom where flowid="+flowid+" and stepid="+stepid;
		try
		{
			if(cus(db))
			{
				cusVector = db.executeQueryVector3(sql);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return cusVector;
	}
	
	
	/**
	 * 获取自定义表单输入表的记录数
	 * 
	 * @param flowid
	 * @param stepid
	 * @param db
	 * @return
	 */
	public int returnCustomFormNumber(String flowid, String stepid,
			DBManager db)
	{
		// Counts rows with at least one filled value; it stays 0 when the guard fails, colcount is
		// 0 or a query throws.
		int number = 0;
		if(cus(db))
		{
			String sql = "select colcount from flowstep_custom where flowid="
					+ flowid + " and stepid=" + stepid;
			try
			{
				// colcount, written by CustomFormAction as the number of posted values, tells how
				// many C_DEF columns this flow and step use.
				int colcount = db.executeQueryInt(sql);
				String c_def = "";
				for (int i = 0; i < colcount; i++)
				{
					if (c_def.equals(""))
					{
						// Builds a concatenation of all used columns; with colcount 3 the result
						// is C_DEF0||C_DEF1||C_DEF2. In Oracle a NULL operand of || adds nothing,
						// so the whole expression is NULL only when every column is NULL.
						c_def = "C_DEF" + i;
					} else
					{
						c_def += "||C_DEF" + i;
					}
				}
				// A colcount of 0 leaves c_def empty, which would produce " IS NOT NULL" with no
				// expression, so the count query is skipped.
				if (colcount != 0)
				{
					sql = "select count(*) from flowstep_custom"
							+ " where "
							+ c_def
							+ " IS NOT NULL "
							+ "and flowid="
							+ flowid
							+ " and stepid=" + stepid;
					number = db.executeQueryInt(sql);
				} else
				{
					number = 0;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return number;
	}
	
	
	/**
	 * 根据流程-步骤-工作ID获取自定义的类名
	 * 
	 * @param wfid
	 * @param wfstepid
	 * @param db
	 * @return 
	 */
	public String returnclassName(String wfid, String wfstepid, DBManager db)
	{
		String className = "";
		try
		{
			String flowid = db
					.executeQueryString("select flowid from obj_workflow where wfid="
							+ wfid);
			String stepid = db.executeQueryString("select stepid from obj_wfstep where wfid="
					+ wfid + " and wfstepid=" + wfstepid);
			// Reads the readclass column of the configured step, the class name stored next to the
			// form paths in cfg_wfstep_form.
			className = db.executeQueryString("select readclass from cfg_wfstep_form where flowid="
					+ flowid
					+ " and stepid="
					+ stepid
					+ " and readclass is not null");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return className;
	}
	
	/**
	 * 根据流程ID获取第一步骤的自定义表单描述文件路径
	 * 
	 * @param flowid
	 * @param db
	 * @return
	 */
	public String returnCustomStartFormURL(String flowid, DBManager db)
	{
		String readURL = "";
		try
		{
			// Finds the step with steptype 1 and then its first successor; Oracle's rownum=1 keeps
			// one row when several nextstep rows exist.
			String stepid = db.executeQueryString("select stepid from cfg_wfstep where flowid=" + flowid + " and steptype=1");
			int stepid2 = db.executeQueryInt("select nextstep from cfg_wfstep_next where flowid=" + flowid + " and stepid=" + stepid + " and rownum=1");
			// The path returned is the input form of the successor step, not of the steptype 1
			// step itself.
			readURL = db.executeQueryString("select inputformurl from cfg_wfstep_form where flowid="
					+ flowid
					+ " and stepid="
					+ stepid2
					+ " and inputformurl is not null");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return readURL;
	}
	
    /**
     * 获取流程的设置的处理人信息列表
     * @param db 数据库连接
     * @param flowId 流程ID
     * @param userKey 当前登录用户的userKey
     * @param pageIndex 具体某一个用户的细化列表
     * @param pageSize 细化列表时候 每页的记录数
     * @return ArrayList（StepUserDefVO）
     */
    public ArrayList getStepUserList(DBManager db, String flowId,String userKey, int pageIndex, int pageSize) 
    throws Exception 
    {
        // Collects handlers of every step flagged startuserflag=1, plus every handler of the first
        // working step.
        ArrayList arrList = new ArrayList();
        StringBuffer sql_err = new StringBuffer();
        try 
        {
        	// Returns 0 if the start step cannot be found; the query then matches only the
        	// startuserflag rows.
        	int stepid2 = returnCustomStartStepID(flowId, db);
            // STEPNAME comes from a correlated subquery on cfg_wfstep and is also the sort key of
            // the list.
            sql_err.append("select a.STEPID,a.INITUSERFLAG,a.INITUSERID,a.INITUSERTYPE,a.startuserflag,(select STEPNAME from cfg_wfstep where flowid=a.flowid and stepid=a.stepid) STEPNAME");
            sql_err.append(" from cfg_wfstep_user a where flowid="+flowId+" and (startuserflag=1 or a.STEPID="+stepid2+" ) order by STEPNAME");
            
            Vector vResult = db.executeQueryVector3(sql_err.toString());
            
            for (Iterator it = vResult.iterator(); it.hasNext();) {
                Hashtable stepHashtable = (Hashtable) it.next();
                StepUserDefVO user = new StepUserDefVO();
                // Each column is read with toString, so a column missing from the row map throws
                // and the whole call ends in the catch below. Integer.parseInt also needs plain
                // integer text, so "1.0" would fail.
                String initusertype = stepHashtable.get("INITUSERTYPE").toString();
                String inituserid = stepHashtable.get("INITUSERID").toString();
                String inituserFlag = stepHashtable.get("INITUSERFLAG").toString();
                String startUserFlag = stepHashtable.get("STARTUSERFLAG").toString();
                String stepid = stepHashtable.get("STEPID").toString();
                String stepname = stepHashtable.get("STEPNAME").toString();
                user.initusertype = Integer.parseInt(initusertype);
                user.setInitUser(inituserid);
                user.inituserflag = Integer.parseInt(inituserFlag);
                user.stepname = stepname;
                user.stepid = stepid;
                user.startuserflag = Integer.parseInt(startUserFlag);
                List rolelist = new ArrayList();
                // Type 2 means a role group; VPWFExcutor expands it into a list of members, paged
                // by pageIndex and pageSize.
                if (user.initusertype == 2)
                { //处理人为一角色组
                    VPWFExcutor vwf = new VPWFExcutor(userKey, db);
                    rolelist = vwf.getStepUser(user, pageIndex, pageSize);
                }
                // Every other type gets an empty list here, so rolelist is never null.
                user.rolelist = rolelist;
                if (user.initusertype == 1)
                { //用户
                    // Type 1 means a single user, whose display name is read from org_userinfo.
                    user.initusername = db.executeQueryString(
                            "select b.username from org_userinfo b where b.userid = "
                            + inituserid);
                }
                // Type 1 entries with inituserflag 1 are left out because their handler is set by
                // the program at run time.
                if (user.initusertype == 1 && user.inituserflag == 1) { }//用户且"程序动态指定"
                else{
                    arrList.add(user);
                }
            }
        } catch (Exception ex) {
            // Only the message survives, so callers see a plain Exception whatever the original
            // type was.
            throw new Exception(ex.getMessage());
        }
        return arrList;
    }
    
    /**
     * 获取流水线第一步的ID
     * @param flowid
     * @param db
     * @return
     */
    public int returnCustomStartStepID(String flowid, DBManager db)
	{
    	// Stays 0 when either query throws, and callers then use 0 in their own step filters.
    	int stepid2 = 0;
		try
		{
			String stepid = db.executeQueryString("select stepid from cfg_wfstep where flowid=" + flowid + " and steptype=1");
			stepid2 = db.executeQueryInt("select nextstep from cfg_wfstep_next where flowid=" + flowid + " and stepid=" + stepid + " and rownum=1");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return stepid2;
	
	}
    /**
     * 
     * @param db DBManager
     * @param flowId 流程ID
     * @param userKey 当前登录用户的userKey
     * @param pageIndex 具体某一个用户的细化列表
     * @param pageSize 细化列表时候 每页的记录数
     * @return
     * @throws Exception
     */
    public ArrayList getFirstStepUserList(DBManager db, String flowId,String userKey, int pageIndex, int pageSize) 
    throws Exception 
    {
        // Limits the query to the handlers of the first working step.
        ArrayList arrList = new ArrayList();
        StringBuffer sql_err = new StringBuffer();
        try 
        {
        	int stepid2 = returnCustomStartStepID(flowId, db);
            sql_err.append("select a.STEPID,a.INITUSERFLAG,a.INITUSERID,a.INITUSERTYPE,a.startuserflag,(select STEPNAME from cfg_wfstep where flowid=a.flowid and stepid=a.stepid) STEPNAME");
            sql_err.append(" from cfg_wfstep_user a where flowid="+flowId+" and  a.STEPID="+stepid2+"  order by STEPNAME");
            
            Vector vResult = db.executeQueryVector3(sql_err.toString());
            
            for (Iterator it = vResult.iterator(); it.hasNext();) {
                Hashtable stepHashtable = (Hashtable) it.next();
                StepUserDefVO user = new StepUserDefVO();
                String initusertype = stepHashtable.get("INITUSERTYPE").toString();
                String inituserid = stepHashtable.get("INITUSERID").toString();
                String inituserFlag = stepHashtable.get("INITUSERFLAG").toString();
                String startUserFlag = stepHashtable.get("STARTUSERFLAG").toString();
                String stepid = stepHashtable.get("STEPID").toString();
                String stepname = stepHashtable.get("STEPNAME").toString();
                user.initusertype = Integer.parseInt(initusertype);
                user.setInitUser(inituserid);
                user.inituserflag = Integer.parseInt(inituserFlag);
                user.stepname = stepname;
                user.stepid = stepid;
                user.startuserflag = Integer.parseInt(startUserFlag);
                List rolelist = new ArrayList();
                if (user.initusertype == 2)
                { //处理人为一角色组
                    VPWFExcutor vwf = new VPWFExcutor(userKey, db);
                    rolelist = vwf.getStepUser(user, pageIndex, pageSize);
                }
                user.rolelist = rolelist;
                if (user.initusertype == 1)
                { //用户
                    user.initusername = db.executeQueryString(
                            "select b.username from org_userinfo b where b.userid = "
                            + inituserid);
                }
                // Only single users (type 1) whose startuserflag is 0 end up in the result.
                if (user.initusertype == 1 && user.startuserflag == 0)
                {
                    arrList.add(user);
                }
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
        return arrList;
    }    
    
    /**
     * 获取流程的设置的处理人信息列表
     * @param db 数据库连接
     * @param flowId 流程ID
     * @param userKey 当前登录用户的userKey
     * @param pageIndex 具体某一个用户的细化列表
     * @param pageSize 细化列表时候 每页的记录数
     * @return ArrayList（StepUserDefVO）
     */
    public ArrayList getTasksStepUserList(DBManager db, String flowId,String userKey, int pageIndex, int pageSize) 
    throws Exception 
    {
        ArrayList arrList = new ArrayList();
        StringBuffer sql_err = new StringBuffer();
        try 
        {
        	int stepid2 = returnCustomStartStepID(flowId, db);
            sql_err.append("select a.STEPID,a.INITUSERFLAG,a.INITUSERID,a.INITUSERTYPE,a.startuserflag,(select STEPNAME from cfg_wfstep where flowid=a.flowid and stepid=a.stepid) STEPNAME");
            // Takes the steps flagged startuserflag=1 but leaves out the first working step and
            // step 10001.
            sql_err.append(" from cfg_wfstep_user a where flowid="+flowId+" and (startuserflag=1 and a.STEPID!="+stepid2+" and a.STEPID!=10001 ) order by STEPNAME");
            
            Vector vResult = db.executeQueryVector3(sql_err.toString());
            
            for (Iterator it = vResult.iterator(); it.hasNext();) {
                Hashtable stepHashtable = (Hashtable) it.next();
                StepUserDefVO user = new StepUserDefVO();
                String initusertype = stepHashtable.get("INITUSERTYPE").toString();
                String inituserid = stepHashtable.get("INITUSERID").toString();
                String inituserFlag = stepHashtable.get("INITUSERFLAG").toString();
                String startUserFlag = stepHashtable.get("STARTUSERFLAG").toString();
                String stepid = stepHashtable.get("STEPID").toString();
                String stepname = stepHashtable.get("STEPNAME").toString();
                user.initusertype = Integer.parseInt(initusertype);
                user.setInitUser(inituserid);
                user.inituserflag = Integer.parseInt(inituserFlag);
                user.stepname = stepname;
                user.stepid = stepid;
                user.startuserflag = Integer.parseInt(startUserFlag);
                List rolelist = new ArrayList();
                if (user.initusertype == 2)
                { //处理人为一角色组
                    VPWFExcutor vwf = new VPWFExcutor(userKey, db);
                    rolelist = vwf.getStepUser(user, pageIndex, pageSize);
                }
                user.rolelist = rolelist;
                if (user.initusertype == 1)
                { //用户
                    user.initusername = db.executeQueryString(
                            "select b.username from org_userinfo b where b.userid = "
                            + inituserid);
                }
                
                // Applies the same exclusion as getStepUserList: single users with inituserflag 1
                // are dropped from this list.
                if (user.initusertype == 1 && user.inituserflag == 1) { }//用户且"程序动态指定" 在流程处理界面过滤
                else
                {
                    arrList.add(user);
                }
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
        return arrList;
    }
    
    
	
	/**
	 * 根据流程的类型，用户的设置，判断发起人是否为获得配置的流水线发起权限
	 * 
	 * @param db
	 * @return
	 */
	public boolean startUserDefFlag(DBManager db,String wfid)
	{
		String flowid;
		try
		{
			// distinct keeps a single flowid even if the instance has several obj_workflow rows.
			flowid = db.executeQueryString("select distinct flowid from obj_workflow where wfid="+wfid);
			// Finds the first working step inline, with the same steptype 1 and rownum=1 rule as
			// returnCustomStartStepID.
			int stepid2 = db.executeQueryInt("select nextstep from cfg_wfstep_next where flowid=" + flowid + " and stepid=(select stepid from cfg_wfstep where flowid=" + flowid + " and steptype=1) and rownum=1");
			// Counts records of this instance at the first step with STATUS 2, skipping records
			// whose oper text starts with the handler-change phrase. The "or oper is null" is
			// needed because NOT LIKE on NULL is not true in SQL, so those rows would drop out
			// otherwise.
			String sql ="select count(wfid) from obj_wfstep where wfid="
						+ wfid
						+ " and STATUS=2 and (oper not like '将步骤处理人更改为%' or  oper is null) and stepid="+stepid2;
			int H_Value = db.executeQueryInt(sql);
			// true when no such record exists; a count of 1 or more gives false.
			if(H_Value==0)
			{
				return true;
			}else
			{
				return false;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only when a query throws, so errors also give false.
		return false;
	}
	
	/**
	 * 获取配置流水线的ID
	 * @param db
	 * @param wfid
	 * @return
	 */
	public int startFlowID(DBManager db,String wfid)
	{
		// Returns 0 if the lookup throws, the same default returnCustomStartStepID uses.
		int flowid = 0;
		try
		{
			flowid = db.executeQueryInt("select distinct flowid from obj_workflow where wfid="+wfid);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flowid;
	}
	
	
}
