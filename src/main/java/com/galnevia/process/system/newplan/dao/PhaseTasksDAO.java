/*
 * Reads and changes the plan data that links tasks and workflows to project phases, building each
 * SQL statement as text and running it through the DBManager passed into every public method. Task
 * and phase lists come back as lists of value objects, filled from row maps keyed by upper-case
 * column names. The three workflow methods look up an active workflow by object type and name and
 * treat a result of 0 as none. With no workflow they change pj_phase directly; otherwise they only
 * stage the request in a side table and leave the change to the workflow. Every id string a caller
 * passes goes through toId before it reaches SQL.
 */
package com.galnevia.process.system.newplan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.phase.vo.TasksFlowVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PhaseTasksDAO {
	//每条LOG前的固定项目
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
    private DateUtil dateUtil=new DateUtil();
    /**
     * Lists the tasks linked to one phase of a project, ordered by workflow start date, with
     * status name, type name and workflow start and finish dates, each read by a scalar subquery
     * on the task type. A row whose finish date comes back as an empty string counts as
     * unfinished, and only such rows get a second query for the names and users of their active
     * workflow steps.
     */
    public ArrayList getPjTasks(DBManager dbm,String projectID,String phaseID) throws SQLException,Exception{
    	ArrayList phases = new ArrayList();
    	Vector temp_v;
    	StringBuffer sqltemp=new StringBuffer();
		sqltemp.append("select sp.projectid,sp.phaseid,sp.tsid,ts.tsname,(select statname from workprocess_stat where statid=ts.tsstat) tsstat ")
		.append(",(select tsname from ts_tstype where tstypeid=(select OBJECTID from workprocess where classid=ts.tstype)) otsname")
		.append(",(select OBJECTID from workprocess where classid=ts.tstype) tstypeid")
		.append(",(select startdate from obj_workflow where objectid=ts.tsid and OBJECTTYPE=(select OBJECTID from workprocess where classid=ts.tstype)) startdate")
		.append(",(select finishdate from obj_workflow where objectid=ts.tsid and OBJECTTYPE=(select OBJECTID from workprocess where classid=ts.tstype)) finishdate")
		.append(" from sc_phaselinktasks sp,ts_baseinfo ts")
		.append(" where sp.tsid=ts.tsid and sp.projectID="+toId(projectID)+" and sp.phaseid="+toId(phaseID)+" order by startdate");
		
		temp_v=dbm.executeQueryVector3(sqltemp.toString());
		for(Iterator i=temp_v.iterator();i.hasNext();){
			TasksFlowVO tvo=new TasksFlowVO();
			java.util.Hashtable temp_h=(java.util.Hashtable)i.next();
			// Values are read by upper-case column names; a key the row map lacks makes get return
			// null and the toString call throw.
			tvo.projectID=Integer.parseInt(temp_h.get("projectID".toUpperCase()).toString()); 
			tvo.phaseID=Integer.parseInt(temp_h.get("phaseID".toUpperCase()).toString());
			tvo.tsID=Integer.parseInt(temp_h.get("tsID".toUpperCase()).toString());
			tvo.tsname=temp_h.get("tsname".toUpperCase()).toString();
			tvo.startdate=temp_h.get("startdate".toUpperCase()).toString();
			tvo.enddate=temp_h.get("finishdate".toUpperCase()).toString();
			// The workflow object type of the task, used as obj_workflow.objecttype in the step
			// query below.
			String tstypeid=temp_h.get("tstypeid".toUpperCase()).toString();
		    String stepname="";
		    String stepusername="";
			if(tvo.enddate.equals("")){
		    	StringBuffer wfbuf=new StringBuffer();
				wfbuf.append("select distinct a.objecttype, a.objectid, a.wfid, a.flowname, a.startdate");
				wfbuf.append(" , b.wfstepid, b.stepname, b.startdate stepstart");
				wfbuf.append(" , b.steptype, b.stepid,b.userID");
				wfbuf.append(", NVL((select u.username from org_userinfo u where u.userid = b.userid), '') username");
				wfbuf.append(" from obj_workflow a, obj_wfstep b");
				wfbuf.append(" where a.delflag=0 and a.objecttype="+tstypeid+" and a.objectid="+tvo.tsID);
				// Only steps with STATUS=1 are collected, so an unfinished task with no such step
				// gets empty strings.
				wfbuf.append(" and b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid = a.wfid and b.STATUS=1");
				Vector v_temp=dbm.executeQueryVector3(wfbuf.toString());
				for(Iterator temp_i=v_temp.iterator();temp_i.hasNext();){
					java.util.Hashtable temp_has=(java.util.Hashtable)temp_i.next();
					// Names and users are appended together, so the n-th user belongs to the n-th
					// step; steps Review then Approve give "Review,Approve", with no leading
					// comma.
					if(stepname.equals("")){
						stepname+=temp_has.get("stepname".toUpperCase()).toString();
						stepusername+=temp_has.get("username".toUpperCase()).toString();
					}else{
						stepname+=","+temp_has.get("stepname".toUpperCase()).toString();
						stepusername+=","+temp_has.get("username".toUpperCase()).toString();
					}
				}
				
				// Step fields are set only in this branch, so finished tasks keep whatever the
				// value object starts with.
				tvo.stepname=stepname;
				tvo.stepusername=stepusername;
			}
			phases.add(tvo);
		}
		return phases;
    }
    
    /**
     * 获得阶段
     * @param dbm
     * @param projectID
     * @param phaseID
     * @return
     * @throws Exception
     */
    public ArrayList getPjPhases(DBManager dbm,String projectID,String phaseID) throws SQLException,Exception{
    	// Returns the project's other phases: live rows whose SEQUENCEKEY is exactly 8 characters,
    	// excluding phaseID, in sequence-key order. NVL turns a null status into 0, so the
    	// parseInt below gets a number.
    	ArrayList phases = new ArrayList();
    	
    	Vector temp_v;
    	StringBuffer sqltemp=new StringBuffer();
    	sqltemp.append("select PHASENAME,PHASEID,nvl(PHASESTATUS,0) PHASESTATUS,REMARK from pj_phase where delflag=0 and length(SEQUENCEKEY)=8 and projectid="+toId(projectID)+" and phaseid!="+toId(phaseID)+" order by SEQUENCEKEY");
    	
    	temp_v=dbm.executeQueryVector3(sqltemp.toString());
		for(Iterator i=temp_v.iterator();i.hasNext();){
			PhaseVO pj=new PhaseVO();
			java.util.Hashtable temp_h=(java.util.Hashtable)i.next();
			
			pj.phaseid = Integer.parseInt(temp_h.get("phaseID".toUpperCase()).toString());
			pj.phasename = temp_h.get("PHASENAME".toUpperCase()).toString();
			pj.phasestatus=Integer.parseInt(temp_h.get("PHASESTATUS".toUpperCase()).toString());
			pj.remark=temp_h.get("REMARK".toUpperCase()).toString();
			phases.add(pj);
		}
		return phases;
       
    }
    
    /**
     * 根据阶段ID获得阶段切换工作流ID
     * @param dbm
     * @param projectID
     * @param phaseID
     * @return
     * @throws SQLException,Exception
     */
    public HashMap getPhasWorkFlow(DBManager dbm,String projectID,String phaseID,String toPhaseID) throws SQLException,Exception{
    	// Always returns flowid as a string, "0" when no active phase-switch workflow exists;
    	// inputformurl, the form of step 1 of the flow, is added only when one exists.
    	HashMap outMap = new HashMap();   
    	ArrayList execute = new ArrayList();
    	int flowID = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype=21 and STATUS=1 and FLOWNAME='阶段切换'");
    	if(flowID==0)
    	{//根据是否有工作流判断更改阶段的方式及阶段的状态
    		// With no workflow the switch happens at once in one batch: the target becomes current
    		// with status 1 and every other live phase of the project is cleared; the second
    		// statement excludes the target, so the two do not undo each other.
    		execute.add("update pj_phase set currentphase=1,PHASESTATUS=1 where delflag=0 and projectid="+toId(projectID)+" and phaseid="+toId(toPhaseID));
    		execute.add("update pj_phase set currentphase=0 where delflag=0 and projectid="+toId(projectID)+" and phaseid!="+toId(toPhaseID));
    		dbm.executeBatch(execute);
    	}else
    	{
    		
    		// With a workflow pj_phase is left alone; the request is staged as a flag-0 row, and
    		// the delete first drops any earlier flag-0 row from the same phase so one pending
    		// target remains.
    		execute.add("delete pj_tophase where projectid="+toId(projectID)+" and phaseid="+toId(phaseID)+" and flag=0");
    		execute.add("insert into  pj_tophase(projectID,phaseID,tophaseID,flag) values("+toId(projectID)+","+toId(phaseID)+","+toId(toPhaseID)+",0)");
    		
    		outMap.put("inputformurl",dbm.executeQueryString("select inputformurl from cfg_wfstep_form where stepid=1 and flowid="+flowID));
    		dbm.executeBatch(execute);
    	}
    	
    	//用ID是否等于0来返回是否有工作流
    	outMap.put("flowid",String.valueOf(flowID));
    	return outMap;
    }
    
    
    /**
     * 根据阶段ID获得交付物提交工作流ID
     * @param dbm
     * @param projectID
     * @param phaseID
     * @return
     * @throws Exception
     */
    public int getPhasWorkFlow2(DBManager dbm,String projectID,String phaseID) throws SQLException,Exception{
    	// Same 0-means-none rule for the deliverable flow (object type 22): with no flow the phase
    	// status is set to 1 here; with one nothing is written and the caller gets the id.
    	int flowID = 0;	
    	flowID = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype=22 and STATUS=1 and FLOWNAME='交付物提交'");
    	//根据是否有工作流判断更改阶段的方式及阶段的状态
    	if(flowID==0)
    	{
    		dbm.update("update pj_phase set PHASESTATUS=1 where delflag=0 and projectid="+toId(projectID)+" and phaseid="+toId(phaseID));
    	}
    	
    	//用ID是否等于0来返回是否有工作流
    	return flowID;
    }
    
    /**
     * 根据阶段ID获得里程碑实际完成工作流ID
     * @param dbm
     * @param projectID
     * @param phaseID
     * @return
     * @throws Exception
     */
    public int getPhasWorkFlow3(DBManager dbm,String projectID,String phaseID,String actualEndDate) throws SQLException,Exception{
    	// Milestone flow (object type 23): with no flow the single date is written as both actual
    	// start and actual end of the phase; with one it is staged in pj_tophaseactualdate,
    	// replacing any earlier row for the phase.
    	int flowID = 0;	
    	flowID = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype=23 and STATUS=1 and FLOWNAME='里程碑完成'");
    	
    	//根据是否有工作流判断更改阶段的方式及阶段的状态
    	if(flowID==0)
    	{
    		dbm.update("update pj_phase set actualstartdate="+DateUtil.convertDate(actualEndDate)+",acutalenddate="+DateUtil.convertDate(actualEndDate)+" where delflag=0 and projectid="+toId(projectID)+" and phaseid="+toId(phaseID));
    	}
    	else
    	{
    		ArrayList execute = new ArrayList();
    		execute.add("delete pj_tophaseactualdate where projectid="+toId(projectID)+" and phaseid="+toId(phaseID));
    		execute.add("insert into  pj_tophaseactualdate(projectID,phaseID,actualdate) values("+toId(projectID)+","+toId(phaseID)+","+DateUtil.convertDate(actualEndDate)+")");
    		dbm.executeBatch(execute);
    	}
    	return flowID;
    }
    
    /**
     * 根据阶段ID和工作流名称获得相应工作流ID
     * @param dbm
     * @param projectID
     * @param phaseID
     * @param objectType
     * @return
     * @throws Exception
     */
    public HashMap getPhasWorkFlowInfo(DBManager dbm,String projectID,String phaseID,String objectType) throws SQLException,Exception{
    	// Maps the object type to the same flow names the three methods above use; any other type
    	// leaves the name empty. This method only reads and changes no table.
    	String flowName = "";
    	if(objectType.equals("21"))
    	{
    		flowName = "阶段切换";
    	}else if(objectType.equals("22"))
    	{
    		flowName = "交付物提交";
    	}else if(objectType.equals("23"))
    	{
    		flowName = "里程碑完成";
    	}
    	
    	HashMap outMap = new HashMap();
    	int flowID = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype="+toId(objectType)+" and STATUS=1 and FLOWNAME='"+flowName+"'");
    	//根据是否有工作流判断更改阶段的方式及阶段的状态
    	if(flowID!=0)
    	{
    		outMap.put("inputformurl",dbm.executeQueryString("select inputformurl from cfg_wfstep_form where stepid=1 and flowid="+flowID));
    	}
    	
    	//用ID是否等于0来返回是否有工作流
    	outMap.put("flowid",String.valueOf(flowID));
    	return outMap;
    }
    
    /**
     * 获得可以选择的流程。
     * @return
     * @throws Exception
     */
    public ArrayList getTasksView(DBManager dbm) throws Exception{
    	// Lists task types that have an active workflow configured with object type above 499,
    	// each row copied into a TSTypeVO.
    	ArrayList tasks=new ArrayList();
    	String sql=null;
    	try {
		    Vector v_tasks=dbm.executeQueryVector3("select * from ts_tstype where TSTYPEID in (select OBJECTTYPE from cfg_workflow where STATUS=1 and OBJECTTYPE>499)");
		    for(Iterator viter=v_tasks.iterator();viter.hasNext();){
			  TSTypeVO tvo=new TSTypeVO();
			  Hashtable temp_h=(Hashtable)viter.next();
			  tvo.setFlag(Integer.parseInt(temp_h.get("flag".toUpperCase()).toString()));
			  tvo.setRemark(temp_h.get("remark".toUpperCase()).toString());
			  tvo.setTsaction(temp_h.get("tsaction".toUpperCase()).toString());
			  tvo.setTscode(temp_h.get("tscode".toUpperCase()).toString());
			  tvo.setTsname(temp_h.get("tsname".toUpperCase()).toString());
			  tvo.setTstypeid(Integer.parseInt(temp_h.get("tstypeid".toUpperCase()).toString()));
			  tvo.setStaction(temp_h.get("staction".toUpperCase()).toString());
			  tasks.add(tvo);
		    }
		    return tasks;
	    } catch (SQLException e) {
		  // Both handlers log and rethrow a plain Exception carrying only the message, so callers
		  // never see the SQLException type.
		  log.error("getTasksView() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
		  throw new Exception(e.getMessage());
	    } catch (Exception e) {
	      log.error("getTasksView() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
		  throw new Exception(e.getMessage());
	    }
	}
	
	/**
	 * 删除任务，先删除任务对应工做流的数据，然后删除关联表的数据
	 * 先得到任务的类型（TSTYPE），然后找出其对应的objectID
	 * @param projectID
	 * @param phaseID
	 * @param tsID
	 * @return
	 */
	public boolean deleteTasks(DBManager dbm,String projectID,String phaseID,String tsID) throws Exception{
		StringBuffer buftemp=new StringBuffer();
		    try{
			  // Deletes the task's workflow rows before its phase link; the object type is found
			  // through ts_baseinfo.TSTYPE and workprocess, so the task row must still exist here.
			  // Returns true or throws, never false.
			  dbm.delete("delete obj_workflow where objecttype=(select objectid from workprocess where CLASSID=(select TSTYPE from  ts_baseinfo where tsid="
			  +toId(tsID)+")) and objectid="+toId(tsID));
			  dbm.delete("delete sc_phaselinktasks where projectid="+toId(projectID)+" and phaseID="+toId(phaseID)+" and tsID="+toId(tsID));
			  return true;
		    }catch(Exception e){
			  log.info("Erroe occur while deleteTasks:sql String is:"+buftemp.toString()+" and Exception info is:"+e.toString());
			  throw new Exception(e.getMessage());
		    }
	}
	
	/**
	 * 指定流程
	 * @param tsID
	 */
	public void insertPTask(DBManager dbm,String projectID,String phaseID,String tsID) throws Exception{
		// Links the task to the phase; deleteTasks with the same three ids removes the link.
		dbm.insert("insert into sc_phaselinktasks(projectID,phaseID,tsid) values("+toId(projectID)+","+toId(phaseID)+","+toId(tsID)+")");
	}

	/**
	 * Trims and parses the id as a long, so " 042 " becomes "42" and a non-numeric value throws
	 * NumberFormatException before any statement is built.
	 */
	private static String toId(String value){
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
