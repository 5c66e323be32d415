/*
 * Sets a business object's status to the status given as the first extra parameter, picking the
 * table and key column from the object type code. exec builds at most one update statement, then
 * adds follow-on statements for child projects, task actual dates and problem notifications to
 * sqlbatch, and runs them all in one DBManager.executeBatch call. Change events, and for some
 * types messages and mail, are produced before the batch runs. For documents, flow-state messages
 * and an operation record are written after it. A failure in the batch phase is printed and
 * rethrown as a RuntimeException.
 */
package com.galnevia.workflow.imp;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.vn.GetData4VNFactory;
import com.galnevia.process.document.dao.DocumentSummaryDAO;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * 功能：修改业务状态等同步方法实现类
 */
public class VPStatChanger extends AbstractWFFunction{
    
    /**
     * Collects the statements of a run so they reach the database in one executeBatch call; the
     * statement lists returned by SystemMsgManager are appended here too.
     */
    private List sqlbatch = new ArrayList();

    /**
     * extParams.get(0) holds the new status. functionParams.get(0) is used as a user id for
     * problems and documents; for documents, get(1) is a flow id and get(2) is passed on to
     * setMsgForFlowStat. An empty extParams leaves sql empty in every switch case and in both type
     * ranges.
     */
    @Override
    public void exec(DBManager dbManager, int objecttype, int objectid, List functionParams, List extParams) {
        
        // The switch cases and the two ranges below use disjoint type codes, so at most one update
        // is appended here; types 211 to 221 match none of them and are handled by the EntityUtils
        // branch.
        StringBuffer sql = new StringBuffer();
        
        //更新对象状态
        switch (objecttype) {
        // Each case runs the status through numericParam before building SQL, so a non-numeric
        // value throws first; status "2" for task 15 gives "update tk_baseinfo set taskstatus = 2
        // where taskid = 15".
        case 31:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update tk_baseinfo set taskstatus = ").append(newstatus).append(" where taskid = ").append(objectid);
            }
            
            break;
        // Phase types share pj_phase and differ only by phaseorstep: 21 uses 0, 24 uses 1, 22 uses
        // 2 and 23 uses 3.
        case 21:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_phase set phasestatus = ").append(newstatus).append(" where phaseorstep = 0 and phaseid = ").append(objectid);
            }
            
            break;
        // Types 1, 0, 3 and 4 all write currentstatus in pj_baseinfo; only type 1 also updates
        // child projects further down.
        case 1:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_baseinfo set currentstatus = ").append(newstatus).append(" where projectid = ").append(objectid);
            }
            
            break;
        case 0:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_baseinfo set currentstatus = ").append(newstatus).append(" where projectid = ").append(objectid);
            }
            
            break;
        case 3:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_baseinfo set currentstatus = ").append(newstatus).append(" where projectid = ").append(objectid);
            }
            
            break;
        case 4:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_baseinfo set currentstatus = ").append(newstatus).append(" where projectid = ").append(objectid);
            }
            
            break;
        case 22:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_phase set phasestatus = ").append(newstatus).append(" where phaseorstep = 2 and phaseid = ").append(objectid);
            }
            
            break;
        case 23:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_phase set phasestatus = ").append(newstatus).append(" where phaseorstep = 3 and phaseid = ").append(objectid);
            }
            
            break;
        case 24:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_phase set phasestatus = ").append(newstatus).append(" where phaseorstep = 1 and phaseid = ").append(objectid);
            }
            
            break;
        case 41:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update doc_baseinfo set objstat = ").append(newstatus).append(" where docid = ").append(objectid);
            }
            
            break;
        case 91:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_problem set status = ").append(newstatus).append(" where problemid = ").append(objectid);
            }
            
            break;
        case 90:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update dmd_bug set status = ").append(newstatus).append(" where bugid = ").append(objectid);
            }
            
            break;
        case 9:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update fin_cbs_baseinfo set finstatus = ").append(newstatus).append(" where contractid = ").append(objectid);
            }
            
            break;
        case 12:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_maintain set status = ").append(newstatus).append(" where maintainid = ").append(objectid);
            }
            
            break;
        case 11:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update pj_change set changestatus = ").append(newstatus).append(" where changeid = ").append(objectid);
            }
            
            break;
        case 45:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update budgetdetails set objstat = ").append(newstatus).append(" where id = ").append(objectid);
            }
            
            break;
        case 46:
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update feedetails set objstat = ").append(newstatus).append(" where id = ").append(objectid);
            }
            
            break;
        case 119:
        	if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update publish_baseinfo set stat = ").append(newstatus).append(" where publishid = ").append(objectid);
            }
        	
        	break;
        }
		// Codes from 2001 up map to a table named after the code, so type 2005 updates
		// simpobj_2005; codes from 500 to 2000 all write ts_baseinfo.
		if(objecttype >= 2001) {
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update simpobj_"+objecttype+" set objstat = ").append(newstatus).append(" where id = ").append(objectid);
            }
        } else if(objecttype >= 500) {
            //更新对象状态
            if(extParams.size() > 0) {
                String newstatus = numericParam(extParams.get(0));
                sql.append("update ts_baseinfo set tsstat = ").append(newstatus).append(" where tsid = ").append(objectid);
            }
        }
		
		 // The table name comes from EntityUtils; if that lookup throws, the concatenation fails
		 // before append, so sql stays empty and the method ends with no update and no event.
		 if(objecttype>=211 && objecttype<=221)
		   {
		    	String newstatus = numericParam(extParams.get(0));
		    	try {
					sql.append("update "+EntityUtils.getTableName(objecttype)+" set objstat = ").append(newstatus).append(" where id = ").append(objectid);
				} catch (Exception e) {
					e.printStackTrace();
				} 
		    	
		   }
		
		// When no statement was built, for an unknown type code or an empty extParams, nothing
		// below runs: no batch, no messages, no change events.
		if(sql.length() > 0) {
            try {
                //更新对象状态
            	sqlbatch.add(sql.toString());
                //如果是项目，更新子项目
            	if(objecttype == 1){
            		// Child projects are rows of type 3 whose parentprojectid is this project, and
            		// they get the same status; the inner select reads pj_baseinfo through the
            		// derived table a.
            		sqlbatch.add("update pj_baseinfo set currentstatus = "+numericParam(extParams.get(0))+" where projectid in (select a.projectid from (select * from pj_baseinfo) a where a.type = 3 and a.parentprojectid= "+objectid+")");
            	}
                
                // Actual dates follow the status. "0" clears both dates. "1" sets the start to
                // today only if it is unset and clears the end. "2" sets the end to today, and the
                // start too if it was unset. A task that already has a start and moves to "2"
                // keeps that start and gets today as its end.
                if(objecttype==31) //更新任务的实际时间
                {
                	String nowdate = DateUtil.convertDateToString2(new Date());
                	// The raw parameter text is compared here, not the parsed value, so only
                	// exactly "0", "1" or "2" changes the dates.
                	String newstat = (String)extParams.get(0);
                	if(newstat.equals("0"))
                	{
                		sqlbatch.add("update tk_baseinfo set actualstartdate=null,actualenddate=null where delflag=0 and taskid="+objectid);
                	}
                	else if(newstat.equals("1"))
                	{
                		sqlbatch.add("update tk_baseinfo set actualstartdate="+DateUtil.convertDate(nowdate)+",actualenddate=null where delflag=0 and actualstartdate is null and taskid="+objectid);
                		sqlbatch.add("update tk_baseinfo set actualenddate=null where delflag=0 and actualstartdate is not null and taskid="+objectid);
                	}
                	else if(newstat.equals("2"))
                	{
                		sqlbatch.add("update tk_baseinfo set actualstartdate="+DateUtil.convertDate(nowdate)+",actualenddate="+DateUtil.convertDate(nowdate)+" where delflag=0 and actualstartdate is null and taskid="+objectid);
                		sqlbatch.add("update tk_baseinfo set actualenddate="+DateUtil.convertDate(nowdate)+" where delflag=0 and actualstartdate is not null and taskid="+objectid);
                	}
                }
                
				// Builds a notification for the problem's principal with the project name, problem
				// name and status name as template values; the statements returned by addSystemMsg
				// join the batch, so they are written together with the status change.
				if(objecttype == 91)//问题
				{
					//发送消息提醒
					Hashtable templetAttr = new Hashtable();
					StringBuffer sql2 = new StringBuffer();
					// This query runs before executeBatch, so STATUS names the new status given to
					// the function, not the one still stored in pj_problem.
					sql2.append("select a.problemname, NVL((select ws.statname from workprocess_stat ws where ws.objectid=91 and ws.delflag=0 and ws.statid=" + numericParam(extParams.get(0)) + "), '') STATUS, a.PRINCIPALID, a.PROJECTID, NVL((select pb.projectname from pj_baseinfo pb where pb.projectid = a.projectid),'') PROJECTNAME");
					sql2.append(" from pj_problem a where a.problemid = ").append(objectid);
					Vector vector = dbManager.executeQueryVector3(sql2.toString());
					String projectName = "";
					String prName = "";
					String statename = "";
					String principalid = "";
					long projectid = 0;
					// Each row overwrites the previous values, so the last row wins; if the
					// problem is not found, the names stay empty and projectid 0 is passed to
					// addSystemMsg.
					for (int i = 0; i < vector.size(); i++) {
			            Hashtable t = (Hashtable)vector.get(i);
			            prName = t.get("PROBLEMNAME").toString();
			            statename = t.get("STATUS").toString();
			            principalid= t.get("PRINCIPALID").toString();
			            projectid = Long.parseLong(t.get("PROJECTID").toString());
			            projectName = t.get("PROJECTNAME").toString();
			        }
					templetAttr.put("归属业务对象",projectName);
					templetAttr.put("问题",prName);
					templetAttr.put("问题状态",statename);
				
					//生成消息sql
					List newsqlbatch = new SystemMsgManager().addSystemMsg(dbManager,CommonUtilFunction.parseInt(functionParams.get(0).toString()),"问题",57,objectid,projectid,0,0,principalid,templetAttr);
					sqlbatch.addAll(newsqlbatch);
				}
				//文档状态变化，其他系统触发事件
				JSONObject docMsgMap = new JSONObject();
				if(objecttype == 41)
				{
					// This is read before executeBatch, so the map holds the document as stored
					// before this status change; setMsgForFlowStat uses it after the batch. For
					// other types the map stays empty and is not used.
					docMsgMap = new DocumentSummaryDAO().getDocBaseInfo(dbManager, objectid+"", "-1");
				}
				//VN消息通知
			       if(objecttype>=211 && objecttype<=215)
			       {
			    	   // Types 211 to 215 also send messages and mail through GetData4VNFactory,
			    	   // which gets the raw status text.
			    	   String docstat = (String)extParams.get(0);
			           new GetData4VNFactory(dbManager,objecttype).sendMsgAndMail(dbManager, objecttype, functionParams, docstat, String.valueOf(objectid));  
			       }
			       //生成更改事件
			       if(objecttype<=221)
			       {
			    	   String docstat = (String)extParams.get(0);
			           new GetData4VNFactory(dbManager,objecttype).genChangeEvent(dbManager, objecttype, functionParams, docstat, String.valueOf(objectid));  
			       }
				// Runs the status update and all follow-on statements together; the document steps
				// below only run if this call returns normally.
				dbManager.executeBatch(sqlbatch);
				//文档状态变化，其他系统触发事件
				if(objecttype == 41)
				{
					new DocumentSummaryDAO().setMsgForFlowStat(dbManager,functionParams.get(1).toString(),functionParams.get(2).toString(),docMsgMap);
					//记录文档随流程的状态变更
					int uId=Integer.valueOf(functionParams.get(0).toString());
					DocumentOperationRecord dor=new DocumentOperationRecord(4,dbManager,uId,objectid);
					// The flow name and the new state's name are looked up for the operation
					// record; the state name comes from workprocess_stat limited to object type
					// 41.
					String targetWFName=dbManager.executeQueryString("select flowname from cfg_workflow where flowid="+numericParam(functionParams.get(1)));
					String targetWFState=dbManager.executeQueryString("select statname from workprocess_stat where statid="+numericParam(extParams.get(0))+" and objectid=41 and delflag=0");
					dor.changeStateByFlow(targetWFName, targetWFState);
				}

            } catch (Exception e) {
                // Errors are printed and passed on to the caller as an unchecked exception.
                // Exceptions thrown before the try block also reach the caller.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Parses the trimmed text as a long and returns its canonical form, so " 007 " becomes "7".
     * Empty, non-numeric or out-of-range input throws NumberFormatException, and so does null,
     * since String.valueOf gives "null".
     */
    private static String numericParam(Object value) {
        return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
    }

}
