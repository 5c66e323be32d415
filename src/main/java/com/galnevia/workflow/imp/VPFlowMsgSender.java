/*
 * Looks up a business object's owning project and display name, then stores a workflow
 * notification about it. Both public methods take the same path. A switch on the object type picks
 * two SQL queries, and the id and name they return go with the flow name into a template map.
 * SystemMsgManager.addSystemMsg turns these into a list of SQL statements, which
 * DBManager.executeBatch runs on the caller's connection. The two methods differ only in who
 * receives the message and which message code is used.
 */
package com.galnevia.workflow.imp;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import java.util.Hashtable;
import java.util.List;

/**
 * Has no fields, so each call builds its own template map and SystemMsgManager.
 */
public class VPFlowMsgSender {
    
    /**
     * 功能：工作流流转状态中@人员@流程时发送消息给被@人员
     * 参数：
     *  1.-- DBManager：数据库连接
     *  2.-- objecttype：对象类型
     *  3.-- objectid：对象类型ID
     *  4.-- curflowname：工作流名称
     *  5.-- person_name：@人员principalid
     * */
    public void sendProcessor(DBManager dbManager,int objecttype, int objectid, String curflowname, int person_name,int msgcode) {
        
        // Template values passed to addSystemMsg: the flow name now, and the related object's name
        // once it has been queried.
        Hashtable templetAttr = new Hashtable();

		templetAttr.put("流程", curflowname);
        
        // Despite their names, these hold SQL text. One query returns the owning project id (or
        // the contract id, or the literal 0), and the other returns the object's display name.
        String projectId = "";
		String projectName = "";
		
		// The type code picks the table and key column. Types 0, 1, 3 and 4 all read pj_baseinfo
		// by projectid. Types 21, 24, 22 and 23 read pj_phase with phaseorstep 0, 1, 2 and 3. For
		// example, type 22 with objectid 7 gives "select projectid from pj_phase where phaseorstep
		// = 2 and phaseid=7".
		switch (objecttype) {
			case 31:
				projectId = "select projectid from tk_baseinfo where taskid=" + objectid;
				projectName = "select taskname from tk_baseinfo where taskid=" + objectid;
				break;
			case 21:
				projectId = "select projectid from pj_phase where phaseorstep = 0 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 0 and phaseid=" + objectid;
				break;
			case 1:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 0:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 3:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 4:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 22:
				projectId = "select projectid from pj_phase where phaseorstep = 2 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 2 and phaseid=" + objectid;
				break;
			case 23:
				projectId = "select projectid from pj_phase where phaseorstep = 3 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 3 and phaseid=" + objectid;
				break;
			case 24:
				projectId = "select projectid from pj_phase where phaseorstep = 1 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 1 and phaseid=" + objectid;
				break;
			// This query selects the contract id itself and is never executed, because the type-9
			// branch below sets pid to 0 and passes the contract id as phid.
			case 9:
				projectId = "select contractid from fin_cbs_baseinfo where contractid=" + objectid;
				projectName = "select contractname from fin_cbs_baseinfo where contractid=" + objectid;
				break;
			case 11:
				projectId = "select projectid from pj_change where changeid=" + objectid;
				projectName = "select changename from pj_change where changeid=" + objectid;
				break;
			case 12:
				projectId = "select projectid from pj_maintain where maintainid=" + objectid;
				projectName = "select name from pj_maintain where maintainid=" + objectid;
				break;
			// For these types the id query selects the literal 0, so pid becomes 0.
			case 41:
				projectId = "select 0 from doc_baseinfo where docid=" + objectid;
				projectName = "select name from doc_baseinfo where docid=" + objectid;
				break;
			case 45:
				projectId = "select 0 from budgetdetails where id=" + objectid;
				projectName = "select name from budgetdetails where id=" + objectid;
				break;
			case 46:
				projectId = "select 0 from feedetails where id=" + objectid;
				projectName = "select name from feedetails where id=" + objectid;
				break;
			case 119:
				projectId = "select 0 from publish_baseinfo where publishid=" + objectid;
				projectName = "select publishname from publish_baseinfo where publishid=" + objectid;
				break;	
			case 90:
				projectId = "select projectid from dmd_bug where bugid=" + objectid;
				projectName = "select name from dmd_bug where bugid=" + objectid;
				break;
			case 91 :
				projectId = "select projectid from pj_problem where problemid="+objectid;
				projectName = "select PROBLEMNAME from pj_problem where problemid="+objectid;
				break;
			default:
				// Other codes use a per-type table when EntityUtils.isSimpleObject accepts the
				// code; for example, 2005 would read SIMPOBJ_2005 by id. Anything else falls back
				// to ts_baseinfo keyed by tsid.
				if(EntityUtils.isSimpleObject(objecttype))
				{
					projectId = "select projectid from SIMPOBJ_"+objecttype+" where id=" + objectid;
					projectName = "select name from SIMPOBJ_"+objecttype+" where id=" + objectid;
				}
				else
				{
					projectId = "select projectid from ts_baseinfo where tsid=" + objectid;
					projectName = "select tsname from ts_baseinfo where tsid=" + objectid;
				}
				break;
		}
		
		try {
			// Every switch branch, including default, assigns both queries, so this check holds
			// for each type. Database errors inside the try are printed rather than thrown to the
			// caller.
			if (projectId.length() != 0 && projectName.length() != 0) {
				long pid = -1;
				long phid = 0;
				
				// For project-level types objectid already is the project id, so no query runs.
				// For example, type 1 with objectid 42 gives pid 42 and phid 0.
				if (objecttype == 0 || objecttype == 1 || objecttype == 3 || objecttype == 4) {
					pid = objectid;
				} else if(objecttype == 9) {
				    pid = 0;
                    phid = objectid;
                } else {
				    // The remaining types take the id query's result as pid; the queries that
				    // select the literal 0 give pid 0.
				    pid = dbManager.executeQueryLong(projectId);
				}
				
				templetAttr.put("流程关联对象",dbManager.executeQueryString(projectName));
				// The recipient is the given principal id as decimal text, so 1005 becomes "1005".
				String userAddressStr = String.valueOf(person_name);
			 
				// Project-level types use the addSystemMsg overload that takes no object type,
				// with phid fixed at 0. Every other type also passes phid and objecttype.
				if(objecttype == 0 || objecttype == 1 || objecttype == 3 || objecttype == 4)
				{
					// Message code 66 is fixed here. The returned statements take effect only when
					// executeBatch runs them.
					List sqlBatch = new SystemMsgManager().addSystemMsg(dbManager,0,"流程",66,objectid,pid,0,0, userAddressStr,templetAttr);
					dbManager.executeBatch(sqlBatch);
				}
				else
				{
					List sqlBatch = new SystemMsgManager().addSystemMsg(dbManager,0,"流程",66,objectid,pid,phid,0, userAddressStr,templetAttr,objecttype);
					dbManager.executeBatch(sqlBatch);
				}
			}
		} catch (Exception e) {
			// Query and batch failures are printed and swallowed, so the caller gets no sign that
			// the message was not stored.
			e.printStackTrace();
		}
        
    }
    
    /**
     * 功能：按指定消息编码给流程发起人发送消息
     * 参数：
     *  1.-- DBManager：数据库连接
     *  2.-- objecttype：对象类型
     *  3.-- objectid：对象类型ID
     *  4.-- curflowname：工作流名称
     *  5.-- msgcode：消息编码
     *  6.-- wfid：工作流ID
     * */
    public void sendProcessorFinish(DBManager dbManager,int objecttype, int objectid, String curflowname, int person_name,int msgcode,int wfid) {
        
        // Resolves the object exactly as sendProcessor does. A change to the type-to-table mapping
        // must be made in both switches.
        Hashtable templetAttr = new Hashtable();

		templetAttr.put("流程", curflowname);
        
        String projectId = "";
		String projectName = "";
		
		switch (objecttype) {
			case 31:
				projectId = "select projectid from tk_baseinfo where taskid=" + objectid;
				projectName = "select taskname from tk_baseinfo where taskid=" + objectid;
				break;
			case 21:
				projectId = "select projectid from pj_phase where phaseorstep = 0 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 0 and phaseid=" + objectid;
				break;
			case 1:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 0:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 3:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 4:
				projectId = "select projectid from pj_baseinfo where projectid=" + objectid;
				projectName = "select projectname from pj_baseinfo where projectid=" + objectid;
				break;
			case 22:
				projectId = "select projectid from pj_phase where phaseorstep = 2 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 2 and phaseid=" + objectid;
				break;
			case 23:
				projectId = "select projectid from pj_phase where phaseorstep = 3 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 3 and phaseid=" + objectid;
				break;
			case 24:
				projectId = "select projectid from pj_phase where phaseorstep = 1 and phaseid=" + objectid;
				projectName = "select phasename from pj_phase where phaseorstep = 1 and phaseid=" + objectid;
				break;
			case 9:
				projectId = "select contractid from fin_cbs_baseinfo where contractid=" + objectid;
				projectName = "select contractname from fin_cbs_baseinfo where contractid=" + objectid;
				break;
			case 11:
				projectId = "select projectid from pj_change where changeid=" + objectid;
				projectName = "select changename from pj_change where changeid=" + objectid;
				break;
			case 12:
				projectId = "select projectid from pj_maintain where maintainid=" + objectid;
				projectName = "select name from pj_maintain where maintainid=" + objectid;
				break;
			case 41:
				projectId = "select 0 from doc_baseinfo where docid=" + objectid;
				projectName = "select name from doc_baseinfo where docid=" + objectid;
				break;
			case 45:
				projectId = "select 0 from budgetdetails where id=" + objectid;
				projectName = "select name from budgetdetails where id=" + objectid;
				break;
			case 46:
				projectId = "select 0 from feedetails where id=" + objectid;
				projectName = "select name from feedetails where id=" + objectid;
				break;
			case 119:
				projectId = "select 0 from publish_baseinfo where publishid=" + objectid;
				projectName = "select publishname from publish_baseinfo where publishid=" + objectid;
				break;
			case 90:
				projectId = "select projectid from dmd_bug where bugid=" + objectid;
				projectName = "select name from dmd_bug where bugid=" + objectid;
				break;
			case 91 :
				projectId = "select projectid from pj_problem where problemid="+objectid;
				projectName = "select PROBLEMNAME from pj_problem where problemid="+objectid;
				break;
			default:
				if(EntityUtils.isSimpleObject(objecttype))
				{
					projectId = "select projectid from SIMPOBJ_"+objecttype+" where id=" + objectid;
					projectName = "select name from SIMPOBJ_"+objecttype+" where id=" + objectid;
				}
				else
				{
					projectId = "select projectid from ts_baseinfo where tsid=" + objectid;
					projectName = "select tsname from ts_baseinfo where tsid=" + objectid;
				}
				break;
		}
		
		try {
			if (projectId.length() != 0 && projectName.length() != 0) {
				long pid = -1;
				long phid = 0;
				
				if (objecttype == 0 || objecttype == 1 || objecttype == 3 || objecttype == 4) {
					pid = objectid;
				} else if(objecttype == 9) {
				    pid = 0;
                    phid = objectid;
                } else {
				    pid = dbManager.executeQueryLong(projectId);
				}
				
				templetAttr.put("流程关联对象",dbManager.executeQueryString(projectName));
				// The recipient is the initperson of the obj_workflow row matching all three of
				// objecttype, objectid and wfid. The returned string is used directly as the
				// address.
				String sql = "select initperson from obj_workflow where objecttype = " + objecttype + " and objectid = " + objectid + " and wfid="+wfid;
                String userAddressStr = dbManager.executeQueryString(sql);
			 
				if(objecttype == 0 || objecttype == 1 || objecttype == 3 || objecttype == 4)
				{
					// Unlike sendProcessor, this uses the message code supplied by the caller.
					List sqlBatch = new SystemMsgManager().addSystemMsg(dbManager,0,"流程",msgcode,objectid,pid,0,0, userAddressStr,templetAttr);
					dbManager.executeBatch(sqlBatch);
				}
				else
				{
					List sqlBatch = new SystemMsgManager().addSystemMsg(dbManager,0,"流程",msgcode,objectid,pid,phid,0, userAddressStr,templetAttr,objecttype);
					dbManager.executeBatch(sqlBatch);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

}
