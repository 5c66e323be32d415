/*
 * Runs workflow instances for one acting user by pairing an engine reached through IWorkflow with
 * the application's own instance and step tables, which it reads and writes through WorkflowDAO
 * and DBManager. A caller creates it with a user id and a DBManager, starts an instance with
 * startAction, records the first step with getStartStepInsID and setStepUser, and advances steps
 * with execAction or execPreAction. Those calls complete engine work, write step rows in batches,
 * run configured post-step functions and create rows for the engine's newly running steps.
 * FlowInsMap and FlowMap translate between application ids and engine ids. Most step operations
 * first call getObjectInfo, which loads the current entity, object, definition and engine ids into
 * fields that later private helpers read, so an instance carries state from one call to the next.
 * Group and role lookups are cached in maps for the life of the object.
 */
package com.galnevia.bpm.process;

import com.galnevia.bpm.config.WorkflowManager;
import com.galnevia.bpm.config.dao.WorkFlowMsgDAO;
import com.galnevia.bpm.config.vo.WFGroupInfo;
import com.galnevia.bpm.config.vo.WFGroupUser;
import com.galnevia.bpm.config.vo.WStepLimit;
import com.galnevia.bpm.config.vo.WorkflowInfo;
import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.bpm.engine.OperManager;
import com.galnevia.bpm.engine.imp.IWorkflow;
import com.galnevia.bpm.engine.imp.StepPair;
import com.galnevia.bpm.engine.imp.WorkflowImpFactory;
import com.galnevia.bpm.process.beans.WFEventHelper;
import com.galnevia.bpm.process.dao.WorkflowDAO;
import com.galnevia.bpm.process.vo.GrantVO;
import com.galnevia.bpm.process.vo.MyGrantList;
import com.galnevia.bpm.process.vo.NextStepDefVO;
import com.galnevia.bpm.process.vo.ObjectVO;
import com.galnevia.bpm.process.vo.Opinion;
import com.galnevia.bpm.process.vo.RoleUserCompartor;
import com.galnevia.bpm.process.vo.StepInfo;
import com.galnevia.bpm.process.vo.StepList;
import com.galnevia.bpm.process.vo.StepOpinion;
import com.galnevia.bpm.process.vo.StepUserDefVO;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowDefVO;
import com.galnevia.bpm.process.vo.WorkflowRoleUser;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DeptInfo;
import com.galnevia.business.utils.DeptUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.workitem.vo.SimpleNameAble;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.imp.WorkFlowFactory;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class WFProductor {
	static private ILogger log = LoggerManager.getInstance().create(WFProductor.class.getName());
	
	/**
	 * Entity and object of the instance being handled; set by getFlowList, both start overloads,
	 * startAction, getObjectInfo and sendFinishMsg, and read by role lookup, start variables and
	 * message building.
	 */
	private int entityid,objectid;
	/**
	 * Application flow definition id and step id of the current step, loaded by getObjectInfo or
	 * getFirstStep; sendFinishMsg treats a value of 0 or less in mflowid as not yet loaded and
	 * reads it from the instance row.
	 */
	private int mflowid=0,mstepid;

	/**
	 * Engine instance id and engine step id that match the current application instance and step;
	 * getObjectInfo and setExecVariable fill them, and the completion, grab and owner-change paths
	 * pass them to wfi.
	 */
	private String eflowid,estepid;
	
	/**
	 * Engine implementation from WorkflowImpFactory; init hands it the same DBManager this class
	 * uses.
	 */
	private IWorkflow wfi;
	private DBManager dbm;
	/**
	 * Definitions of steps whose start-user flag is POINT_START; getStepUserCfg rebuilds this list
	 * on every call, so getStartSteps and getFirstStartSteps read whatever the most recent
	 * getStepUserCfg call left here.
	 */
	private List<StepUserDefVO> sud = null;
	/**
	 * Maps application instance and step instance ids to engine ids and back.
	 */
	private FlowInsMap fim = null;
	/**
	 * Maps application flow definition and step definition ids to engine definition ids and back.
	 */
	private FlowMap fm = null;
	/**
	 * Name of the engine variable that carries the operation chosen at a step; it is both written
	 * and read under this name.
	 */
	private String OPER_VAR_NAME = "WF.OPER";
	private WorkFlowMsgDAO msg;
	/**
	 * Database time read once in init; every setDelay call in the query methods compares against
	 * this value, not against the time of the query.
	 */
	private Date now;
	/**
	 * Group members by group id, filled by getGroupUsers and kept for the life of this object.
	 */
	private Map<Integer,List<WFGroupUser>> grpMap = new HashMap<Integer,List<WFGroupUser>>();
	/**
	 * All role users found for one entity, object and instance, keyed
	 * "entityid_objectid_flowInsID"; the cached list is not filtered by role, so later calls can
	 * filter it for other role ids.
	 */
	private Map<String,List<WorkflowRoleUser>> roleMap = new HashMap<String,List<WorkflowRoleUser>>();
	private String user;
	private int userid;
	private UserInfo userInfo;
	private WorkflowDAO dao;
	
	public WFProductor(String userid,DBManager dbm){
		// Builds a UserInfo that carries only the user id, for use by the WFEventHelper calls.
		this.userInfo = new UserInfo();
		this.userInfo.setUserID(userid);
		init(userid,dbm);
	}
	

	public WFProductor(UserInfo userInfo, DBManager dbm) {
		this.userInfo = userInfo;
		init(userInfo.getUserID(), dbm);
	}

	/**
	 * The user id must be a decimal integer string, since userid is parsed from it and a
	 * non-numeric value throws NumberFormatException before any helper is created.
	 */
	public void init(String user,DBManager dbm){
		this.user = user;
		this.userid =Integer.parseInt(this.user);
		this.dbm = dbm;
		this.dao = new WorkflowDAO(dbm);
		this.wfi = WorkflowImpFactory.getWorkflowImp();
		this.wfi.setDBManager(dbm);
		this.fim = new FlowInsMap(dbm);
		this.fm = new FlowMap(dbm);
		// Captured here, so a long-lived producer keeps comparing deadlines against the time it
		// was created.
		this.now = this.dao.getNow();
		this.msg= new WorkFlowMsgDAO(dbm);
	}

	
	/**
	 * 
	 * @param flow 流程定义ID
	 * @param flag 发起或关闭
	 * @param key  对象代码，或者流程代码
	 * @return
	 * @throws Exception
	 */
	public List<String> delFlow(String flow,int flag,String key) throws Exception{
		// Combines the two DAO results, instance entries first and step entries second; this
		// method runs nothing against dbm itself, so executing what it returns is left to the
		// caller.
		List<String> vec = new ArrayList<String>();
		vec.addAll(this.dao.delWorkflow(flow,flag,key));
		vec.addAll(this.dao.delWorkflowStep(flow,flag,key,this.userid));
		return vec;
	}
	/**
	 * 获取可用流程列表
	 * @param entityid 实体代码
	 * @param objectid 对象ID
	 * @return
	 */
	public List<WorkflowDefVO> getFlowList(int entityid,int objectid) throws Exception{
		// Stores the entity and object in fields before listing, so a later call that relies on
		// them sees this object.
		this.entityid = entityid;
		this.objectid = objectid;
		List<WorkflowDefVO> vec = new ArrayList<WorkflowDefVO>();
		DeptUtil du = new DeptUtil();
		// If the object has no department row, od stays a default DeptInfo and every candidate
		// flow is compared against that default.
		DeptInfo od = new DeptInfo();
		List objDept = this.dao.getObjectDept(entityid,objectid);
		if(objDept.size()>0){
			od.toInfo((Hashtable)objDept.get(0));
		}
		
		List al= this.dao.getUsableList(entityid, objectid);
		for(int i=0;i<al.size();i++){
			Hashtable h = (Hashtable)al.get(i);
			DeptInfo di = new DeptInfo();
			di.toInfo(h);
			// A flow is kept only when isChildDepartment accepts its department against the
			// object's department; the parent department name is read from du right after that
			// check, for the same row.
			if(du.isChildDepartment(di, od)){
				WorkflowDefVO _v = new WorkflowDefVO();
				_v.toInfo(h);
				_v.deptstr = du.getParentDeptName();
				vec.add(_v);
			}
		}
		return vec;
	}
	/**
	 * 获得流开始节点的处理人员列表
	 * @param flow
	 * @param key
	 * @param enableReport
	 * @param enableIntegral
	 * @return
	 * @throws Exception
	 */
	public List<StepUserVO> start(int flow,int key,int enableReport,int enableIntegral) throws Exception{
		// Only records the flow as entityid and the key as objectid; the returned list is empty,
		// so no start users are offered through this call.
		this.entityid = flow;
		this.objectid = key;
		return new ArrayList<StepUserVO>();
	}
	/**
	 * 获得流开始节点的处理人员列表
	 * @param flow
	 * @param key
	 * @param mode
	 * @return
	 * @throws Exception
	 */
	public List<StepUserVO> start(int flow,int key,int mode) throws Exception{
		// Same as the four-argument overload: records entityid and objectid and returns an empty
		// list.
		this.entityid = flow;
		this.objectid = key;
		return new ArrayList<StepUserVO>();
	}	/**
	 * 指定人员并启动流程
	 * @param flow
	 * @param key
	 * @param mode
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public int startAction(int flow,int key,int mode,List<StepUserVO> user) throws Exception{
		// Order matters: startFlow starts the engine instance and maps it to a new application id,
		// then the instance row is inserted with the flow name looked up for mode, and only then
		// is the start event fired with the new id.
		this.entityid = flow;
		this.objectid = key;
		int flowInsID = startFlow(mode,user);
		WorkflowManager wfm = new WorkflowManager(this.dbm);
		
		// The definition is looked up by both the flow argument and mode; the flow name stored in
		// the instance row comes from wf.info.
		WorkflowInfo wf = wfm.getWorkflow(flow, mode);
		this.dbm.insert(this.dao.startFlow(flow, key, flowInsID, this.userid, mode,wf.info.flowname));
		//通知VP引擎
		WFEventHelper.fireStart(this.dbm, flowInsID, this.userInfo);
		return flowInsID;
	}

	public int getStartStepInsID(int flow,int key,int flowInsID) throws Exception{
		// getFirstStep sets mflowid and mstepid from the engine's first step, and the
		// startFlowStep call below reads both, so this call must come first.
		int stepInsID = getFirstStep(flowInsID);
		WorkflowManager wfm = new WorkflowManager(this.dbm);
		List vec = new ArrayList();
		
		vec.add(this.dao.startFlowStep(this.userid, flow, key, flowInsID, stepInsID, this.user,this.mflowid,wfm.getWFStep(this.mflowid, this.mstepid)));
		vec.add(this.dao.uptWorkflowStep(flowInsID, stepInsID, this.userid, "发起"));
		// The step row insert and the update that labels the step 发起 go out in one batch.
		this.dbm.executeBatch(vec);
		return stepInsID;
	}
	
	public void setStepUser(int flowInsID,int stepInsID,List<StepUserVO> stepuser) throws Exception{
		// The object is loaded before the null check, so the instance fields are refreshed even
		// when no users are given.
		getObjectInfo(flowInsID,stepInsID);
		if(stepuser==null) return;
		List vec = new ArrayList();
		for(int i=0;i<stepuser.size();i++){
			StepUserVO su = stepuser.get(i);
			String initUser = su.getInitUser();
			// Steps that run as multiple instances also get their users pushed into the engine
			// right away; every step, multi-instance or not, gets an application user row in the
			// batch below.
			if(su.isMultiInstance()){
				
				this.wfi.setUser(this.fim.toEngFlow(flowInsID), this.fm.toEngFlowStep(this.mflowid, su.stepid), initUser);
			}
			vec.add(this.dao.setStepUser(flowInsID,stepInsID,this.userid,su.stepid,initUser));
		}
		this.dbm.executeBatch(vec);
	}
	
	/**
	 * 设置流程实例指定节点临时处理人员
	 * @param flowInsID
	 * @param stepInsID
	 * @param usr
	 * @throws Exception
	 */
	public void setStepUserTmp(int flowInsID,int stepInsID,List<StepUserVO> usr) throws Exception{
		// Expects a non-null list; each entry adds the temporary-user statements from the DAO, and
		// all of them run in a single batch.
		getObjectInfo(flowInsID,stepInsID);
		List vec = new ArrayList();
		for(int i=0;i<usr.size();i++){
			StepUserVO su = usr.get(i);
			vec.addAll(this.dao.setStepUserTmp(flowInsID,stepInsID,this.userid,su.stepid,su.getInitUser()));
		}
		this.dbm.executeBatch(vec);
	}
	/**
	 * 获得实体关联的流程实例
	 * @param flow
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public int getRunningFlowCount(int flow,int key) throws Exception{
		// Counts instances returned for status filter "1", the same filter getRunningFlow uses.
		return this.dao.getFlowList(flow,key,"1").size();
	}
	
	/**
	 * 获得当前正在运行中的流程
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getRunningFlow() throws Exception{
		// Passes -1 for both flow and key to the DAO filter.
		return getRunningFlow(-1,-1);
	}
	/**
	 * 获得实体关联的流程实例
	 * @param flow
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getRunningFlow(int flow,int key) throws Exception{
		List<WorkflowVO> vec = new ArrayList<WorkflowVO>();
		List v = this.dao.getFlowList(flow,key,"1");
		// Limits are loaded only when at least one instance matched, which saves the query for an
		// empty result.
		Map htl = new HashMap<String,WStepLimit>();
		if(v.size()>0) htl = getLimit();

		for(int i=0;i<v.size();i++){
			Hashtable h = (Hashtable)v.get(i);
			WorkflowVO wf = new WorkflowVO();
			wf.flowInsID = Integer.parseInt(h.get("WFID").toString());
			wf.flowid = Integer.parseInt(h.get("FLOWID").toString());
			wf.flowname = h.get("FLOWNAME").toString();
			wf.flowver = h.get("FLOWVER").toString();
			wf.status = Integer.parseInt(h.get("STATUS").toString());
			wf.setStartDate(h.get("STARTDATE").toString());
			wf.setEndDate(h.get("FINISHDATE").toString());
			wf.user = h.get("USERNAME").toString();
			wf.userid = Integer.parseInt(h.get("USERID").toString());
			wf.object = new ObjectVO();
			wf.object.entityid = Integer.parseInt(h.get("ENTITYID").toString());
			wf.object.objectid = Integer.parseInt(h.get("ITEMID").toString());
			wf.object.initObjCode(this.dbm);
			wf.object.objectname = EntityUtils.getNameByID(dbm, wf.object.entityid, wf.object.objectid);
			// The stopping user's name is read only for rows whose status is 3.
			if(wf.status == 3) wf.stopusername = h.get("STOPUSERNAME").toString();
			
			// Step rows are fetched per instance with status filter "1", so the number of queries
			// grows with the number of instances.
			List vstep = this.dao.getFlowStepList(flow,key,wf.flowInsID,"1");
			for(int j=0;j<vstep.size();j++){
				Hashtable t = (Hashtable)vstep.get(j);
				StepVO step = new StepVO();
				step.stepInsID = Integer.parseInt(t.get("WFSTEPID").toString());
				step.stepid = Integer.parseInt(t.get("STEPID").toString());
				step.stepname = t.get("STEPNAME").toString();
				step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
				step.startdate = t.get("STARTDATE").toString();
				step.enddate = t.get("FINISHDATE").toString();
				step.status = Integer.parseInt(t.get("STATUS").toString());
				step.oper = t.get("OPER").toString();
				String earlyUser = t.get("REALUSERID").toString();
				// Step rows whose REALUSERID is "-2" are left out of the result.
				if("-2".equalsIgnoreCase(earlyUser)) continue;
				
				if("2".equals(t.get("USERMODE").toString())){
					// For rows whose USERMODE is "2", the claim date comes from obj_wfs_collar for
					// this instance and step instance.
					step.getdate = this.dbm.executeQueryString("select getdate from obj_wfs_collar where wfid="+wf.flowInsID+" and wfstepid="+step.stepInsID);
				}
				step.setUserMode(t.get("USERMODE").toString(),this.user,earlyUser,t.get("USERID").toString());
				// Falls back to the assigned USERID list when the real user is empty or negative;
				// for example REALUSERID "-1" with USERID "12,15" shows both users' names joined
				// by a comma, while a positive REALUSERID shows only that user.
				if(earlyUser==null||earlyUser.length()==0||Integer.parseInt(earlyUser)<0){
					step.userid = getNames(t.get("USERID").toString(),1);
				}else{
					step.userid = getNames(earlyUser,1);
				}
				// Limit keys join flow and step ids, so flow 7 step 3 is looked up as "7_3", the
				// same form getLimit builds.
				String k = getStepKey(wf.flowid,step.stepid);
				if(htl.containsKey(k)){
					WStepLimit wsl = (WStepLimit)htl.get(k);
					step.setUnit(wsl.limittype);
					step.limit = wsl.limitnum;
				}
				step.setDelay(this.now);
				wf.setStep(step);
			}
			vec.add(wf);
		}
		return vec;
	}
	/**
	 * 获得实体关联的流程实例
	 * @param flow
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getFinishedFlow(int flow,int key) throws Exception{
		List<WorkflowVO> vec = new ArrayList<WorkflowVO>();
		// Status filter "2,3" selects the instances this method treats as finished; unlike
		// getRunningFlow, no step rows or limits are attached.
		List v = this.dao.getFlowList(flow,key,"2,3");
		for(int i=0;i<v.size();i++){
			Hashtable h = (Hashtable)v.get(i);
			WorkflowVO wf = new WorkflowVO();
			wf.flowid = Integer.parseInt(h.get("FLOWID").toString());
			wf.flowInsID = Integer.parseInt(h.get("WFID").toString());
			wf.flowname = h.get("FLOWNAME").toString();
			wf.flowver = h.get("FLOWVER").toString();
			wf.status = Integer.parseInt(h.get("STATUS").toString());
			wf.setStartDate(h.get("STARTDATE").toString());
			wf.setEndDate(h.get("FINISHDATE").toString());
			wf.user = h.get("USERNAME").toString();
			wf.userid = Integer.parseInt(h.get("USERID").toString());
			wf.object = new ObjectVO();
			wf.object.entityid = Integer.parseInt(h.get("ENTITYID").toString());
			wf.object.objectid = Integer.parseInt(h.get("ITEMID").toString());
			wf.object.objectname = EntityUtils.getNameByID(dbm, wf.object.entityid, wf.object.objectid);
			wf.object.initObjCode(this.dbm);
			if(wf.status == 3) wf.stopusername = h.get("STOPUSERNAME").toString();
			vec.add(wf);
		}
		return vec;
	}
	/**
	 * 获得指定流程实例信息
	 * @param flow
	 * @param key
	 * @param flowInsID
	 * @return
	 * @throws Exception
	 */
	public WorkflowVO getFlowInfo(int flow,int key,int flowInsID) throws Exception{
		
		// If several rows come back, the last one wins; with no rows the method returns an empty
		// WorkflowVO rather than null, and flowid is not filled in on either path.
		List v = this.dao.getFlowInfo(flow,key,flowInsID);
		WorkflowVO wf = new WorkflowVO();
		for(int i=0;i<v.size();i++){
			Hashtable h = (Hashtable)v.get(i);
			wf = new WorkflowVO();
			wf.flowInsID = Integer.parseInt(h.get("WFID").toString());
			wf.flowname = h.get("FLOWNAME").toString();
			wf.flowver = h.get("FLOWVER").toString();
			wf.status = Integer.parseInt(h.get("STATUS").toString());
			wf.setStartDate(h.get("STARTDATE").toString());
			wf.setEndDate(h.get("FINISHDATE").toString());
			wf.user = h.get("USERNAME").toString();
			wf.userid = Integer.parseInt(h.get("USERID").toString());
			wf.object = new ObjectVO();
			wf.object.entityid = Integer.parseInt(h.get("ENTITYID").toString());
			wf.object.objectid = Integer.parseInt(h.get("ITEMID").toString());
			wf.object.objectname = EntityUtils.getNameByID(dbm, wf.object.entityid, wf.object.objectid);
			wf.object.initObjCode(this.dbm);
			if(wf.status == 3) wf.stopusername = h.get("STOPUSERNAME").toString();
		}
		return wf;
	}
	/**
	 * 获得我的待处理主节点
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getMySteps(int userid) throws Exception{
		List<WorkflowVO> vec = new ArrayList<WorkflowVO>();
		// Collects the user's own running steps plus steps reachable through grants; an empty list
		// returns before any instance query.
		StepList sl = getAllMyStep(userid,-1,-1);
		if(sl.size()<=0) return vec;
		// The step list's string form is passed as a filter, so only instances that hold one of
		// those steps come back.
		List vwf =this.dao.getFlow(userid,sl.toString());
		Map<String,WStepLimit> htl = new HashMap<String,WStepLimit>();
		if(vwf.size()>0) htl=getLimit();
		for(int i=0;i<vwf.size();i++){
			Hashtable h = (Hashtable)vwf.get(i);
			WorkflowVO wf = new WorkflowVO();
			wf.flowid = Integer.parseInt(h.get("FLOWID").toString());
			wf.flowInsID = Integer.parseInt(h.get("WFID").toString());
			wf.flowname = h.get("FLOWNAME").toString();
			wf.flowver = h.get("FLOWVER").toString();
			wf.status = Integer.parseInt(h.get("STATUS").toString());
			wf.userid = Integer.parseInt(h.get("INITPERSON").toString());
			wf.user = h.get("USERNAME").toString();
			wf.setStartDate(h.get("STARTDATE").toString());
			wf.setEndDate(h.get("FINISHDATE").toString());
			wf.object = new ObjectVO();
			wf.object.entityid = Integer.parseInt(h.get("ENTITYID").toString());
			wf.object.objectid = Integer.parseInt(h.get("ITEMID").toString());
			wf.object.objectname = EntityUtils.getNameByID(dbm, wf.object.entityid, wf.object.objectid);
			wf.object.initObjCode(this.dbm);
			
			List vstep = this.dao.getFlowStep(userid,wf.flowInsID,sl.toString());
			
			for(int j=0;j<vstep.size();j++){
				Hashtable t = (Hashtable)vstep.get(j);
				StepVO step = new StepVO();
				step.description = t.get("DESCRIPTION").toString();
				step.enddate = t.get("FINISHDATE").toString();
				step.oper = t.get("OPER").toString();
				step.operdate = step.enddate;
				step.startdate = t.get("STARTDATE").toString();
				step.status = Integer.parseInt(t.get("STATUS").toString());
				step.stepid = Integer.parseInt(t.get("STEPID").toString());
				step.stepInsID = Integer.parseInt(t.get("WFSTEPID").toString());
				step.stepname = t.get("STEPNAME").toString();
				step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
				
				// gid comes from the StepList built in getAllMyStep, where own steps were added
				// with -1 and granted ones with the granting user's id; a positive value is then
				// matched against the row's user columns.
				int gid = sl.getUser(step.stepInsID);
				
				// Matches are made against this.user, the producer's user, not the userid
				// argument; any match forces user mode "0", otherwise the stored USERMODE is used.
				if(t.get("REALUSERID").toString().equalsIgnoreCase(this.user)){
					step.setUserMode("0");
				}else if(t.get("USERID").toString().equalsIgnoreCase(this.user)){
					step.setUserMode("0");
				}else if(gid>0){
					if(String.valueOf(gid).equalsIgnoreCase(t.get("REALUSERID").toString())){
						step.setUserMode("0");
					}else if(String.valueOf(gid).equalsIgnoreCase(t.get("USERID").toString())){
						step.setUserMode("0");
					}else{
						step.setUserMode(t.get("USERMODE").toString());	
					}
				}else{
					step.setUserMode(t.get("USERMODE").toString());
				}
				
				
				String k = getStepKey(wf.flowid,step.stepid);
				if(htl.containsKey(k)){
					WStepLimit wsl = htl.get(k);
					step.setUnit(wsl.limittype);
					step.limit = wsl.limitnum;
				}
				step.setDelay(this.now);
				// For steps reached through a grant, provman shows the granting user's name,
				// resolved with type 0.
				if(gid> 0) step.provman = getNames(String.valueOf(gid),0);
				wf.setStep(step);
			}
			vec.add(wf);
		}
		return vec;
	}
	/**
	 * 获得当前正在运行中的流程步骤
	 * @param userid
	 * @param flowInsID
	 * @return
	 * @throws Exception
	 */
	public List<StepVO> getMySteps(int userid,int flowInsID) throws Exception{
		List<StepVO> vec = new ArrayList<StepVO>();
		// Same as the single-argument overload but limited to one instance, and it returns the
		// steps directly instead of grouping them under WorkflowVO.
		StepList sl = getAllMyStep(userid,-1,flowInsID);
		if(sl.size()<=0) return vec;
		
		List vstep = this.dao.getFlowStep(userid,flowInsID,sl.toString());
		Map<String,WStepLimit> htl = new HashMap<String,WStepLimit>();
		if(vstep.size()>0) htl=getLimit();
		for(int j=0;j<vstep.size();j++){
			Hashtable t = (Hashtable)vstep.get(j);
			StepVO step = new StepVO();
			step.description = t.get("DESCRIPTION").toString();
			step.enddate = t.get("FINISHDATE").toString();
			step.oper = t.get("OPER").toString();
			step.operdate = step.enddate;
			step.startdate = t.get("STARTDATE").toString();
			step.status = Integer.parseInt(t.get("STATUS").toString());
			step.stepid = Integer.parseInt(t.get("STEPID").toString());
			step.stepInsID = Integer.parseInt(t.get("WFSTEPID").toString());
			step.stepname = t.get("STEPNAME").toString();
			step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
			int gid = sl.getUser(step.stepInsID);
			// The first test compares the userid argument numerically with REALUSERID, while the
			// second compares USERID as text with this.user; a non-numeric REALUSERID throws here.
			if((userid==Integer.parseInt(t.get("REALUSERID").toString()))){
				step.setUserMode("0");
			}else if(t.get("USERID").toString().equalsIgnoreCase(this.user)){
				step.setUserMode("0");
			}else if(gid>0){
				if(String.valueOf(gid).equalsIgnoreCase(t.get("REALUSERID").toString())){
					step.setUserMode("0");
				}else if(String.valueOf(gid).equalsIgnoreCase(t.get("USERID").toString())){
					step.setUserMode("0");
				}else{
					step.setUserMode(t.get("USERMODE").toString());	
				}
			}else{
				step.setUserMode(t.get("USERMODE").toString());
			}
			// The flow id comes from each step row because no WorkflowVO is built in this
			// overload.
			String k = getStepKey(Integer.parseInt(t.get("FLOWID").toString()),step.stepid);
			if(htl.containsKey(k)){
				WStepLimit wsl = htl.get(k);
				step.setUnit(wsl.limittype);
				step.limit = wsl.limitnum;
			}
			step.setDelay(this.now);
			
			if(gid>0) step.provman = getNames(String.valueOf(gid),0);
			vec.add(step);
		}
		return vec;
	}
	/**
	 * 获得我正在流程中的步骤数量
	 * @param userid 用户ID
	 * @return
	 * @throws Exception
	 */
	public int getMyStepCount(int userid) throws Exception{
		// Counts entries in the combined own-and-granted step list across all instances.
		StepList sl = getAllMyStep(userid);
		return sl.size();
	}
	/**
	 * 获得我发起的流程
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getMyFlow(int userid) throws Exception{
		// Uses status filter "1".
		return getMyFlow(userid,"1");
	}
	/**
	 * 获得我发起的流程
	 * @param userid
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getMyFlow(int userid,String type) throws Exception{
		List<WorkflowVO> vec = new ArrayList<WorkflowVO>();
		// Lists instances the user started; every step of each instance is attached with its
		// stored user mode, with no grant checks.
		List vecWF = this.dao.getMyStartFlow(userid,type);
		Map<String,WStepLimit> htl = new HashMap<String,WStepLimit>();
		if(vecWF.size()>0) htl=getLimit();
		for(int i=0;i<vecWF.size();i++){
			Hashtable h = (Hashtable)vecWF.get(i);
			WorkflowVO wf = new WorkflowVO();
			wf.flowid = Integer.parseInt(h.get("FLOWID").toString());
			wf.flowInsID = Integer.parseInt(h.get("WFID").toString());
			wf.flowname = h.get("FLOWNAME").toString();
			wf.flowver = h.get("FLOWVER").toString();
			wf.status = Integer.parseInt(h.get("STATUS").toString());
			wf.userid = Integer.parseInt(h.get("INITPERSON").toString());
			wf.user = h.get("USERNAME").toString();
			wf.setStartDate(h.get("STARTDATE").toString());
			wf.setEndDate(h.get("FINISHDATE").toString());
			wf.object = new ObjectVO();
			wf.object.entityid = Integer.parseInt(h.get("ENTITYID").toString());
			wf.object.objectid = Integer.parseInt(h.get("ITEMID").toString());
			wf.object.objectname = EntityUtils.getNameByID(dbm, wf.object.entityid, wf.object.objectid);
			wf.object.initObjCode(this.dbm);
			
			// getFlowStep with only the instance id returns the instance's steps regardless of
			// user.
			List vstep = this.dao.getFlowStep(wf.flowInsID);
			for(int j=0;j<vstep.size();j++){
				Hashtable t = (Hashtable)vstep.get(j);
				StepVO step = new StepVO();
				step.description = t.get("DESCRIPTION").toString();
				step.enddate = t.get("FINISHDATE").toString();
				step.oper = t.get("OPER").toString();
				step.operdate = step.enddate;
				step.startdate = t.get("STARTDATE").toString();
				step.status = Integer.parseInt(t.get("STATUS").toString());
				step.stepid = Integer.parseInt(t.get("STEPID").toString());
				step.stepInsID = Integer.parseInt(t.get("WFSTEPID").toString());
				step.stepname = t.get("STEPNAME").toString();
				step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
				step.setUserMode(t.get("USERMODE").toString());
				String k = getStepKey(wf.flowid,step.stepid);
				if(htl.containsKey(k)){
					WStepLimit wsl = htl.get(k);
					step.setUnit(wsl.limittype);
					step.limit = wsl.limitnum;
				}
				step.setDelay(this.now);
				wf.setStep(step);
			}
			vec.add(wf);
		}
		return vec;
	}
	

	/**
	 * 获得我发起的流程的数量
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public int getMyFlowCount(int userid) throws Exception{
		// The DAO supplies the SQL and the count comes from the first value of its result.
		return this.dbm.executeQueryInt(this.dao.getFlowCount(userid));
	}
	/**
	 * 获得我已处理的流程
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getMyPastFlows(int userid) throws Exception{
		// Uses status filter "1".
		return getMyPastFlows(userid,"1");
	}
	/**
	 * 获得我已处理的流程
	 * @param userid
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getMyPastFlows(int userid,String type) throws Exception{
		List<WorkflowVO> vec = new ArrayList<WorkflowVO>();
		// Lists instances in which the user handled steps; step rows are built the same way as in
		// getMyFlow.
		List vecWF = this.dao.getPastFlow(userid,type);
		Map<String,WStepLimit> htl = new HashMap<String,WStepLimit>();
		if(vecWF.size()>0) htl=getLimit();
		for(int i=0;i<vecWF.size();i++){
			Hashtable h = (Hashtable)vecWF.get(i);
			WorkflowVO wf = new WorkflowVO();
			wf.flowid = Integer.parseInt(h.get("FLOWID").toString());
			wf.flowInsID = Integer.parseInt(h.get("WFID").toString());
			wf.flowname = h.get("FLOWNAME").toString();
			wf.flowver = h.get("FLOWVER").toString();
			wf.status = Integer.parseInt(h.get("STATUS").toString());
			wf.userid = Integer.parseInt(h.get("INITPERSON").toString());
			wf.user = h.get("USERNAME").toString();
			wf.setStartDate(h.get("STARTDATE").toString());
			wf.setEndDate(h.get("FINISHDATE").toString());
			wf.object = new ObjectVO();
			wf.object.entityid = Integer.parseInt(h.get("ENTITYID").toString());
			wf.object.objectid = Integer.parseInt(h.get("ITEMID").toString());
			wf.object.objectname = EntityUtils.getNameByID(dbm, wf.object.entityid, wf.object.objectid);
			wf.object.initObjCode(this.dbm);
			
			List vstep = this.dao.getFlowStep(wf.flowInsID);
			for(int j=0;j<vstep.size();j++){
				Hashtable t = (Hashtable)vstep.get(j);
				StepVO step = new StepVO();
				step.description = t.get("DESCRIPTION").toString();
				step.enddate = t.get("FINISHDATE").toString();
				step.oper = t.get("OPER").toString();
				step.operdate = step.enddate;
				step.startdate = t.get("STARTDATE").toString();
				step.status = Integer.parseInt(t.get("STATUS").toString());
				step.stepid = Integer.parseInt(t.get("STEPID").toString());
				step.stepInsID = Integer.parseInt(t.get("WFSTEPID").toString());
				step.stepname = t.get("STEPNAME").toString();
				step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
				step.setUserMode(t.get("USERMODE").toString());
				String k = getStepKey(wf.flowid,step.stepid);
				if(htl.containsKey(k)){
					WStepLimit wsl = htl.get(k);
					step.setUnit(wsl.limittype);
					step.limit = wsl.limitnum;
				}
				step.setDelay(this.now);
				wf.setStep(step);
			}
			vec.add(wf);
		}
		return vec;
	}

	
	/**
	 * 设置流程变量值
	 * @param flowInsID
	 * @param stepInsID
	 * @param oper
	 * @throws Exception
	 */
	public void setExecVariable(int flowInsID,int stepInsID,String oper) throws Exception{
		// Sets eflowid and estepid directly from the instance maps instead of through
		// getObjectInfo, so mflowid and mstepid keep any earlier values.
		this.eflowid = this.fim.toEngFlow(flowInsID);
		this.estepid = this.fim.toEngFlowStep(this.eflowid, stepInsID);
		
		this.wfi.setVariableValue(this.eflowid, this.estepid, this.OPER_VAR_NAME, oper);
		// A non-empty parent id means the step is a child of an engine node; only then can the
		// parent's variable need updating.
		String pid = this.wfi.getParentNode(this.eflowid, this.estepid);
		if(pid!=null&&pid.length()>0){
			int pstep = 0;
			
			List fs = this.dao.getFlowStep(this.userid,flowInsID,stepInsID);
			if(fs.size()>0){
				Hashtable h = (Hashtable)fs.get(0);
				// pstep becomes 4 only when the step's REALMODE text contains 会签.
				if(h.get("REALMODE").toString().indexOf("会签")>=0){
					pstep = 4;
				}
			}
			int vpid = this.fim.toVPFlowStep(flowInsID, pid);
			
			
			if(pstep==4){
				// 会签：取得票最多的操作作为父节点的操作
				Vector v = this.dbm.executeQueryVector3(this.dao.getChildOper(this.userid,flowInsID,vpid));
				String newpv = oper;
				// Counting starts from the current operation with weight 1, and a row replaces it
				// only when its weight is strictly greater, so ties keep the earlier choice.
				int maxW = 1;
				for(int i=0;i<v.size();i++){
					Hashtable h = (Hashtable)v.get(i);
					String _pvar = h.get("CONDCODE").toString();
					int weight = Integer.parseInt(h.get("CW").toString());
					// The current vote is added to a row with the same code; for example a single
					// row C with weight 1 and oper D keeps D, while a single row A with weight 1
					// and oper A gives A weight 2 and selects A.
					if(_pvar.equalsIgnoreCase(oper)) weight++;
					if(weight>maxW){
						maxW = Math.max(weight, maxW);
						newpv = _pvar;
					}
				}
				// The chosen operation is written to the parent node's variable, which
				// execPreAction later reads as pOper when that parent finishes.
				this.wfi.setPVariableValue(this.eflowid, this.fim.toEngFlowStep(this.eflowid, vpid), this.OPER_VAR_NAME,newpv);
			}
		}
	}
	/**
	 * 获得流程的下一步用户实例
	 * @param flowInsID
	 * @param stepInsID
	 * @return
	 * @throws Exception
	 */
	public List<StepUserVO> getNextStepUsers(int flowInsID,int stepInsID) throws Exception{
		
		// getNextDefSteps runs getObjectInfo and getStepUserCfg first, so this.entityid is current
		// for the query below and this.sud is filled for getFirstStartSteps.
		List _vec = getNextDefSteps(flowInsID,stepInsID);
		int fusrid = this.dbm.executeQueryInt(
				"select initperson from obj_wf_info where delflag=0 and entityid="+this.entityid+" and wfid="+flowInsID);
		// Only the instance's initiator also gets start steps that still lack users, and a step
		// already in the list is not added twice, matched by stepid.
		if(this.userid==fusrid){
			List vnext2 = getFirstStartSteps(flowInsID);
			for(int i=0;i<vnext2.size();i++){
				boolean b = false;
				StepUserVO sv = (StepUserVO)vnext2.get(i);
				for(int j=0;j<_vec.size();j++){
					if((((StepUserVO)_vec.get(j)).stepid==sv.stepid)){
						b = true;
						break;
					}
				}
				if(!b) _vec.add(sv);
			}
		}
		// Candidates are ordered by step code, ignoring case.
		Collections.sort(_vec,new Comparator<StepUserVO>(){
			public int compare(StepUserVO o1, StepUserVO o2) {
				return o1.stepcode.compareToIgnoreCase(o2.stepcode);
			}
		});
		
		return _vec;
	}
	
	public List<StepUserVO> complete(int flowInsID,int stepInsID) throws Exception{
		// Returns the engine's actual next steps that still need users chosen at run time.
		return getNextSteps(flowInsID,stepInsID);
	}
	/**
	 * 执行流启动第一步操作
	 * @param flowInsID
	 * @param stepInsID
	 * @return
	 * @throws Exception
	 */
	public int execFirstAction(int flowInsID,int stepInsID) throws Exception{
		// Loads the instance fields, labels the start step 发起, and adds the instance update only
		// when the engine reports the whole flow finished; both go out in one batch.
		getObjectInfo(flowInsID,stepInsID);
		List vec = new ArrayList();
		vec.add(this.dao.uptWorkflowStep(flowInsID,stepInsID,this.userid,"发起"));
		
		boolean isFinished = this.wfi.isFinished(this.eflowid);
		if(isFinished) vec.addAll(this.dao.uptWorkflow(this.userid,flowInsID));
		this.dbm.executeBatch(vec);
		int nsid = -1;
		// A finished flow sends the finish message and returns -1 without creating step rows.
		if(isFinished) {
			sendFinishMsg(flowInsID);
			return nsid;
		}
		// Creates application rows for the engine's running steps before looking for the caller's
		// next step.
		setNextSteps(flowInsID);
		
		// Prefers the step the engine assigns to this user; failing that, the first step in the
		// user's own-and-granted list for this definition and instance; -1 when neither finds one.
		String ids = this.wfi.getMyStep(eflowid, this.user);
		if(ids!=null&&ids.length()>0){
			nsid=this.fim.toVPFlowStep(flowInsID, ids);
		}else{
			StepList sl = getAllMyStep(this.userid,this.mflowid,flowInsID);
			if(sl.size()>0) nsid =sl.get(0);
		}
		return nsid;
	}
	/**
	 * 自动完成操作
	 * @param flowInsID
	 * @param stepInsID
	 * @throws Exception
	 */
	public String execPreAction(int flowInsID,int stepInsID) throws Exception{
		// Completes the step with an empty note.
		return execPreAction(flowInsID,stepInsID,"");
	}
	/**
	 * 完成当前步骤
	 * @param flowInsID
	 * @param stepInsID
	 * @param note
	 * @return
	 * @throws Exception
	 */
	public String execPreAction(int flowInsID,int stepInsID,String note) throws Exception{
		// Loads the instance fields first; every later step reads eflowid, estepid, mflowid and
		// mstepid.
		getObjectInfo(flowInsID,stepInsID);
		// A non-empty parent id marks the step as a child of an engine parent node, which changes
		// how completion spreads upward below.
		String pid = this.wfi.getParentNode(this.eflowid, this.estepid);
		String pOper = null;
		
		List vec = new ArrayList();
		
		// With no config row the query yields null and um stays 0.
		String userMode = this.dbm.executeQueryString(
				"select usermode from cfg_wfs_user where flowid="+this.mflowid+" and stepid="+this.mstepid);
		
		int um = 0;
		if(userMode!=null){
			// Mode 2 adds the grab-completion statement but leaves um at 0, so the later branches
			// treat it like mode 0.
			if(Integer.parseInt(userMode)==2){
				vec.add(this.dao.completeGrab(flowInsID, stepInsID, this.userid));
			}else{
				um=Integer.parseInt(userMode);
			}
		}

		// The parent's operation is read only for children of a parent when um is 4; in every
		// other case pOper becomes "SYS_NULL" below.
		if(pid!=null&&pid.length()>0&&um==4){
			pOper = this.wfi.getPVariableValue(this.eflowid, pid,OPER_VAR_NAME);
		}
		// "SYS_NULL" stands in for no operation; equalCond treats it as matching any post-action
		// condition.
		if(pOper==null||pOper.length()==0) pOper = "SYS_NULL";
		
		// Completing only when the engine step is still open keeps a repeated call from completing
		// it twice.
		if(!this.wfi.isFinished(eflowid, estepid)){
			this.wfi.compelteWork(estepid);
		}
		// The operation is read after completion; an empty result also becomes "SYS_NULL".
		String oper =this.wfi.getOper(this.eflowid,this.estepid,this.OPER_VAR_NAME);
		if(oper==null||oper.length()==0) oper="SYS_NULL";
		OperManager om = new OperManager(this.dbm);
		String operName = om.getOperString(oper);
		vec.addAll(this.dao.uptWorkflowStep2(flowInsID,stepInsID,this.userid,operName));
		// The opinion row stores the operation code and the note, while the step update above
		// stores the operation's display name.
		vec.add(this.dao.uptWorkflowStepOpinion(flowInsID,stepInsID,oper,note));
		//判定流程是否已经结束
		boolean isFinished = this.wfi.isFinished(this.eflowid);
		if(isFinished) vec.addAll(this.dao.uptWorkflow(this.userid,flowInsID));
		// The batch is written before any post action runs, so post functions see the completed
		// step.
		this.dbm.executeBatch(vec);
		Vector cv = null;
		if(pid==null||pid.length()==0){
			// For a top-level step with um 1, post actions run only when isSPFinished reports the
			// node done; pOper is "SYS_NULL" on this path, so the running top-level row for the
			// step is labelled with that operation's name.
			if(um==1){
				if(this.wfi.isSPFinished(this.eflowid, pid, this.estepid)){
					execPostAction(this.entityid,this.objectid,this.mflowid,this.mstepid,flowInsID,stepInsID,oper);
					String swp = this.dbm.executeQueryString("select wfstepid from obj_wfs_info where wfid="+flowInsID+" and flowid="+this.mflowid+" and stepid="+this.mstepid+" and status=1 and prewfstepid=0");
					if(swp!=null){
						int wstepid = Integer.parseInt(swp);
						vec = new ArrayList();
						vec.add(this.dao.uptWorkflowStep(flowInsID, wstepid, this.userid, om.getOperString(pOper)));
						this.dbm.executeBatch(vec);
					}
				}
			}else{
				// Every other mode without a parent runs post actions at once with the step's own
				// operation.
				execPostAction(this.entityid,this.objectid,this.mflowid,this.mstepid,flowInsID,stepInsID,oper);	
			}
			
		}
		if(pid!=null&&pid.length()>0&&um==4){
			//处理父节点
			if(this.wfi.isPFinished(this.eflowid, pid)){
				int ps = this.fim.toVPFlowStep(flowInsID, pid);
				
			
				execPostAction(this.entityid,this.objectid,this.mflowid,this.mstepid,flowInsID,ps,pOper);
				// Children are read before uptChild changes them, so their messages can still be
				// cleared further down.
				cv = this.dbm.executeQueryVector3(this.dao.getChild(this.userid,flowInsID,ps));
				vec = new ArrayList();
				vec.add(this.dao.uptWorkflowStep(flowInsID, ps, this.userid, om.getOperString(pOper)));
				vec.add(this.dao.uptChild(this.userid,flowInsID,ps));
				this.dbm.executeBatch(vec);
			}
		}else if(pid!=null&&pid.length()>0&&um==1){
			
			// With um 1 the parent's post actions use the child's own operation, while the parent
			// row is labelled with pOper, which is "SYS_NULL" on this path.
			if(this.wfi.isSPFinished(this.eflowid, pid, this.estepid)){
				int ps = this.fim.toVPFlowStep(flowInsID, pid);
				execPostAction(this.entityid,this.objectid,this.mflowid,this.mstepid,flowInsID,ps,oper);
				vec = new ArrayList();
				vec.add(this.dao.uptWorkflowStep(flowInsID, ps, this.userid, om.getOperString(pOper)));
				this.dbm.executeBatch(vec);
			}
		}
		String opinionStatus = operName;
		String operType = om.getOperType(oper);
		// The opinion status passed to the submit event stays non-empty only for a real operation
		// whose type is "4" or "6".
		if("SYS_NULL".equalsIgnoreCase(oper)||!("4".equalsIgnoreCase(operType)||"6".equalsIgnoreCase(operType))) opinionStatus = "";
		WFEventHelper.fireSubmit(this.dbm, flowInsID, stepInsID, this.userInfo, opinionStatus, note);
		clrMsg(flowInsID,stepInsID);

		// Clears messages for each child read before the parent update, in addition to the current
		// step's message.
		if(cv!=null){
			Iterator e = cv.iterator();
			while(e.hasNext()){
				Hashtable row = (Hashtable)e.next();
				clrMsg(flowInsID,Integer.parseInt(row.get("WFSTEPID").toString()));
			}
		}
		if(isFinished) sendFinishMsg(flowInsID);
		// Returns the engine parent id, which is null or empty for a top-level step.
		return pid;
	}
	/**
	 * 执行流程操作
	 * @param flowInsID 流程实例ID
	 * @param stepInsID 步骤实例ID
	 * @return 步骤实例ID
	 * @throws Exception 
	 */
	public int execAction(int flowInsID,int stepInsID) throws Exception{
		// Passes null for both the note and the category.
		return execAction(flowInsID,stepInsID,null,null);
	}
	/**
	 * 执行流程操作
	 * @param flowInsID 流程实例ID
	 * @param stepInsID 步骤实例ID
	 * @param note
	 * @return 步骤实例ID
	 * @throws Exception 
	 */
	public int execAction(int flowInsID,int stepInsID,String note) throws Exception{
		// Passes the note through with an empty category.
		return execAction(flowInsID,stepInsID,note,"");
	}
	/**
	 * 执行流程操作
	 * @param flowInsID 流程实例ID
	 * @param stepInsID 步骤实例ID
	 * @param note
	 * @param category 处理意见
	 * @return 步骤实例ID
	 * @throws Exception 
	 */
	public int execAction(int flowInsID,int stepInsID,String note,String category) throws Exception{
		// Only category reaches execPreAction, where it is stored as the opinion note;
		// execPreAction is skipped when the engine step is already finished.
		getObjectInfo(flowInsID,stepInsID);
		if(!this.wfi.isFinished(this.eflowid, this.estepid)) execPreAction(flowInsID,stepInsID,category);
			
		boolean isFinished = this.wfi.isFinished(this.eflowid);
		int increatStep=-1;
		
		// A finished flow returns -1 and creates no further steps.
		if(isFinished){
			return increatStep;
		}
		// The rest matches execFirstAction: create rows for running steps, then return the
		// caller's next step instance id or -1.
		setNextSteps(flowInsID);
		
		String ids = this.wfi.getMyStep(eflowid, this.user);
		if(ids!=null&&ids.length()>0){
			increatStep=this.fim.toVPFlowStep(flowInsID, ids);
		}else{
			StepList sl = getAllMyStep(this.userid,this.mflowid,flowInsID);
			if(sl.size()>0) increatStep =sl.get(0);
		}
		return increatStep;
	}
	/**
	 * 获得流程实例各步骤的处理人员
	 * @param flowInsID
	 * @return
	 * @throws Exception
	 */
	private Map<Integer,StepUserVO> getStepUsers(int flowInsID) throws Exception{
		// Starts from the instance's recorded step users, keyed by step id, so a later row for the
		// same step replaces an earlier one.
		Map<Integer,StepUserVO> vec = new HashMap<Integer,StepUserVO>();
		List fsu = this.dao.getFlowStepUser(flowInsID);
		for(int i=0;i<fsu.size();i++){
			Hashtable _t = (Hashtable)fsu.get(i);
			StepUserVO _su = new StepUserVO();
			_su.stepid = Integer.parseInt(_t.get("STEPID").toString());
			_su.inituserid = _t.get("USERID").toString();
			vec.put(_su.stepid, _su);
		}
		// Reloading the config also rebuilds this.sud as a side effect.
		Map stepUserCfg = getStepUserCfg(this.mflowid);
		Iterator it = stepUserCfg.keySet().iterator();
		while(it.hasNext()){
			int k = (Integer)it.next();
			StepUserDefVO sud = (StepUserDefVO)stepUserCfg.get(k);
			if(vec.containsKey(k)){
				StepUserVO _s = vec.get(k);
				// Steps with an instance-level user keep that user and take only the configured
				// user mode.
				_s.usermode = sud.usermode;
			}else{
				StepUserVO _s = new StepUserVO();
				_s.stepid = k;
				_s.initusertype = sud.initusertype;
				_s.inituserid = sud.getInitUser();
				_s.usermode = sud.usermode;
				vec.put(_s.stepid, _s);
				// Multi-instance steps without an instance user are resolved to concrete user ids
				// and pushed to the engine, then marked type 1 because inituserid now holds plain
				// user ids; this uses this.eflowid, so getObjectInfo must have run first.
				if(_s.isMultiInstance()){
					_s.inituserid = getUsers(_s.initusertype,_s.inituserid,flowInsID);
					this.wfi.setUser(this.eflowid, this.fm.toEngFlowStep(this.mflowid, _s.stepid),_s.getInitUser());
					_s.initusertype = 1;	
				}
			}
		}
		return vec;
	}
	/**
	 * 设置下级步骤实例
	 * @param flowInsID
	 * @throws Exception
	 */
	private void setNextSteps(int flowInsID) throws Exception{
		// Builds the step-user map once, then walks every step the engine reports as running for
		// this instance.
		Map<Integer,StepUserVO> vec = getStepUsers(flowInsID);
		
		List<StepPair> vnext = this.wfi.getRunningStepList(eflowid);
		for(StepPair _sp: vnext){
			int stepid = this.fm.toVPFlowStep(this.mflowid, _sp.stepdefid);
			// Running engine steps that have no user entry for this definition are skipped
			// entirely.
			if(!vec.containsKey(stepid)) continue;
			StepUserVO stepuser = vec.get(stepid);
			int gta = -1;
			// Groups and roles are resolved into user ids each time, so the message recipients
			// below are concrete users.
			stepuser.inituserid = getUsers(stepuser.initusertype,stepuser.inituserid,flowInsID);
			String stepuid = stepuser.getInitUser();
			// gta ends up as one concrete user id or -1. Multi-instance steps take the user the
			// engine already holds; other steps are assigned the whole resolved list in the
			// engine, and gta is set only for a single id, so "15" gives 15 while "15,18" keeps
			// -1.
			if(stepuser.isMultiInstance()){
				String cuid = this.wfi.getUser(this.eflowid, _sp.stepid);
				if(cuid!=null&&cuid.length()>0) gta = Integer.parseInt(cuid);
			}else{
				this.wfi.assign(this.eflowid, _sp.stepid, stepuid);	
				if(stepuid!=null&&stepuid.length()>0&&stepuid.indexOf(",")<0) gta = Integer.parseInt(stepuid);
			}
			
			
			
			int pstepid=this.fim.toVPFlowStep(flowInsID, _sp.stepid);
			// An engine step that already maps to an application step instance is skipped, so
			// calling this again does not duplicate rows.
			if(pstepid>0) continue;
			WorkflowManager wfm = new WorkflowManager(this.dbm);
			int wstepid = getNewFlowStepID();
			// A new application step instance id is allocated and mapped to the engine step before
			// its row is inserted.
			this.fim.addFlowStep(flowInsID, wstepid, _sp.stepid);
			
			int preWf = 0;
			// Multi-instance steps need a parent row; when the engine has a parent node, a parent
			// row and mapping are created once and preWf points to that parent instance.
			if(stepuser.isMultiInstance()){
				String engPreStep = this.wfi.getParentNode(this.eflowid, _sp.stepid);
				if(engPreStep!=null&&engPreStep.length()>0){
					
					int pstepid2=this.fim.toVPFlowStep(flowInsID, engPreStep);
					if(pstepid2<=0){
						int wstepid2 = getNewFlowStepID();
						this.fim.addFlowStep(flowInsID, wstepid2, engPreStep);
						this.dbm.insert(this.dao.startPFlowStep(this.userid, this.entityid, this.objectid, flowInsID, wstepid2,1, 0, stepuser.usermode, stepuid,this.mflowid,wfm.getWFStep(this.mflowid, this.fm.toVPFlowStep(this.mflowid, _sp.stepdefid)),-2));
					}
					preWf=this.fim.toVPFlowStep(flowInsID, engPreStep);
				}else{
					// Without an engine parent, an existing running top-level row of this step is
					// looked for; because the query filters on prewfstepid=0, a found row gives
					// preWf 0, and when none exists a new parent row is inserted while preWf keeps
					// 0.
					String wp = this.dbm.executeQueryString("select prewfstepid from obj_wfs_info where wfid="+flowInsID+" and flowid="+this.mflowid+" and stepid="+stepid+" and status=1 and prewfstepid=0");
					
					if(wp==null){
						int pwstepid = getNewFlowStepID();
						this.dbm.insert(this.dao.startPFlowStep(this.userid, this.entityid, this.objectid, flowInsID, pwstepid,1, 0, stepuser.usermode, stepuid,this.mflowid,wfm.getWFStep(this.mflowid, this.fm.toVPFlowStep(this.mflowid, _sp.stepdefid)),-2));
					}else{
						preWf = Integer.parseInt(wp);
					}
				}
			}
			this.dbm.insert(this.dao.startFlowStep(this.userid, this.entityid, this.objectid, flowInsID, wstepid,1, preWf, stepuser.usermode, stepuid,this.mflowid,wfm.getWFStep(this.mflowid, this.fm.toVPFlowStep(this.mflowid, _sp.stepdefid)),gta));
			// Notifies the single resolved user when there is one, otherwise the whole user list.
			sendDealMsg(flowInsID,wstepid,stepid,gta>0?String.valueOf(gta):stepuid);
		}
	}
	/**
	 * 抢占
	 * @param flowInsID
	 * @param stepInsID
	 * @return
	 * @throws Exception
	 */
	public boolean grab(int flowInsID,int stepInsID) throws Exception{
		// Writes the grab first and then asks whether this user holds it; only a confirmed grab
		// reassigns the engine step to this user and fires the event, otherwise the grab rows are
		// removed.
		getObjectInfo(flowInsID,stepInsID);
		this.dbm.executeBatch(this.dao.grab(flowInsID, stepInsID, this.userid, "抢占"));
		boolean b= this.dao.isGrab(flowInsID,stepInsID,this.userid);
		if(b){
			this.wfi.assign(this.eflowid, this.estepid, this.user);
			WFEventHelper.fireGrab(this.dbm, flowInsID, stepInsID, this.userInfo);
		}else{
			this.dbm.executeBatch(this.dao.rmGrab(flowInsID, stepInsID, this.userid));
		}
		return b;
	}
	/**
	 * 是否已抢占
	 * @param flowInsID
	 * @param stepInsID
	 * @return
	 * @throws Exception
	 */
	public boolean hasgrab(int flowInsID,int stepInsID) throws Exception{
		// Reads the current grab state only; nothing is written.
		return this.dao.hasGrab(flowInsID,stepInsID,this.userid);
	}
	/**
	 * 退回抢占
	 * @param flowInsID
	 * @param stepInsID
	 * @throws Exception
	 */
	public void back(int flowInsID,int stepInsID) throws Exception{
		// Does nothing when the user has no row for this step; otherwise the engine step goes back
		// to the row's assigned USERID list before the grab rows are reset and the release event
		// fires.
		getObjectInfo(flowInsID,stepInsID);
		List vec = this.dao.getFlowStepByUser(this.userid, flowInsID, stepInsID);
		if(vec.size()==0) return;
		Hashtable h = (Hashtable)vec.get(0);
		this.wfi.assign(this.eflowid, this.estepid,h.get("USERID").toString());
		this.dbm.executeBatch(this.dao.backGrab(flowInsID, stepInsID, this.userid));
		WFEventHelper.fireRelease(this.dbm, flowInsID, stepInsID, this.userInfo);
	}
	/**
	 * 更改待办任务处理人
	 * @param flowInsID
	 * @param stepInsID
	 * @param user
	 * @throws Exception
	 */
	public void chgOwner(int flowInsID,int stepInsID,String user) throws Exception{
		// The engine is reassigned before the database rows change, and the owner change is
		// recorded under a new step instance id.
		getObjectInfo(flowInsID,stepInsID);
		this.wfi.assign(this.eflowid, this.estepid, user);
		int wstepid = getNewFlowStepID();
		this.dbm.executeBatch(this.dao.chgOwner(flowInsID, stepInsID,this.userid, "更改处理人",wstepid,user));
		// The old mapping is removed before the new one is added, since both point at the same
		// engine step.
		this.fim.rmFlowStep(flowInsID, stepInsID, this.estepid);
		this.fim.addFlowStep(flowInsID, wstepid, this.estepid);
		WFEventHelper.fireChgUser(this.dbm, flowInsID, stepInsID, user, this.userInfo);
		// The old step instance's message is cleared, and the new user is notified under the new
		// step instance id.
		clrMsg(flowInsID,stepInsID);
		sendDealMsg(flowInsID,wstepid,this.mstepid,user);
	}
	/**
	 * 终止流程实例
	 * @param flowInsID
	 * @param reason
	 * @throws Exception
	 */
	public void haltAction(int flowInsID,String reason) throws Exception{
		// The instance and its steps are stopped in one batch, then the engine instance is halted,
		// the stop event fires, messages of the steps that were running are cleared and the finish
		// message is sent.
		List vec = new ArrayList();
		vec.add(this.dao.stopWorkflow(flowInsID));
		vec.add(this.dao.stopWorkflowStep(flowInsID,this.userid,""));
		// The running steps are read before they are stopped, so their messages can be cleared.
		Vector cv = this.dbm.executeQueryVector3("select wfstepid from obj_wfs_info where wfid=? and status=1", flowInsID);
		this.dbm.executeBatch(vec);
		this.wfi.haltFlow(this.fim.toEngFlow(flowInsID));
		
		WFEventHelper.fireStop(this.dbm, flowInsID, this.userInfo);
		for(Object row : cv) clrMsg(flowInsID,Integer.parseInt(((Hashtable)row).get("WFSTEPID").toString()));
		// Works even when nothing was loaded before, because sendFinishMsg reads the flow, entity
		// and object from the instance row when mflowid is not yet set.
		sendFinishMsg(flowInsID);
	}
	/**
	 * 终止流程定义的所有实例
	 * @param wfid
	 * @param reason
	 * @throws Exception
	 */
	public void haltAllFlow(int wfid,String reason) throws Exception{
		// Halts each instance the DAO returns for this id, one haltAction call at a time, with the
		// same reason.
		List vec = this.dao.getFlowByID(wfid);
		for(int i=0;i<vec.size();i++){
			Hashtable h = (Hashtable)vec.get(i);
			haltAction(Integer.parseInt(h.get("WFID").toString()),reason);
		}
	}
	
	/**
	 * 获得步骤概要信息
	 * @param eflow
	 * @param estep
	 * @return
	 * @throws Exception
	 */
	public StepVO getStepSummaryInfo(String eflow,String estep) throws Exception{
		// An engine instance with no application mapping gives an empty StepVO.
		int vFlowin = this.fim.toVPFlow(eflow);
		if(vFlowin<0) return new StepVO();
		int vStepIn = this.fim.toVPFlowStep(vFlowin, estep);
		
		// An engine step with no application instance yet is described from its definition: the
		// flow id comes from the instance's object info (-1 if there is none), and the user from
		// the instance's step user row or else from the configured initial user.
		if(vStepIn<0){
			int flowid=-1;
			List objinfo = this.dao.getFlowObjectInfo(vFlowin);
			if(objinfo.size()>0){
				flowid = Integer.parseInt(((Hashtable)objinfo.get(0)).get("FLOWID").toString());
			}
			int stepid = this.fm.toVPFlowStep(flowid, estep);
			List vd = this.dao.getStepUser(flowid,stepid);
			if(vd.size()==0) return new StepVO();
			List vw = this.dao.getFlowStepUser(vFlowin,stepid);
			
			StepVO step = new StepVO();
			Hashtable t = (Hashtable)vd.get(0);
			step.stepInsID=vStepIn;
			step.stepid = Integer.parseInt(t.get("STEPID").toString());
			step.stepname = t.get("STEPNAME").toString();
			step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
			step.oper = StepUserVO.getUserModeStr(Integer.parseInt(t.get("USERMODE").toString()));
			step.startdate = "";
			step.enddate = "";
			step.operdate = "";
			step.userid = ("");
			step.setPrincipal("");
			
			int initusertype = Integer.parseInt(t.get("INITUSERTYPE").toString());
			if(vw.size()>0){
				Hashtable u = (Hashtable)vw.get(0);
				step.userid = u.get("USERID").toString();
				// Names are resolved with the configured initusertype, so group or role ids show
				// group or role names.
				step.setPrincipal(getNames(u.get("USERID").toString(),initusertype));
			}else{
				step.userid=t.get("INITUSERID").toString();
				step.setPrincipal(getNames(t.get("INITUSERID").toString(),initusertype));
			}
			return step;
		}
		// For an existing step instance, the stored row is used instead.
		List vd = this.dao.getFlowStep(this.userid,vFlowin,vStepIn);
		if(vd.size()==0) return new StepVO();
		
		StepVO step = new StepVO();
		Hashtable t = (Hashtable)vd.get(0);
		step.stepInsID=vStepIn;
		step.stepid = Integer.parseInt(t.get("STEPID").toString());
		step.stepname = t.get("STEPNAME").toString();
		step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
		step.oper = t.get("REALMODE").toString();
		
		// REALMODE is cut at the first "|" found after position 0, so "会签|x" shows as "会签", while
		// text that starts with "|" is kept whole.
		if(step.oper.indexOf("|")>0){
			step.oper = step.oper.substring(0, step.oper.indexOf("|"));
		}
		
		step.startdate = t.get("STARTDATE").toString();
		step.enddate = t.get("FINISHDATE").toString();
		step.operdate = step.enddate;
		// A step with status "1" shows its assigned users; otherwise it shows who acted.
		if("1".equals(t.get("STATUS").toString())){
			step.userid = (t.get("USERID").toString());
			step.setPrincipal(getNames(t.get("USERID").toString(),1));
		}else{
			step.userid = (t.get("USERID").toString());
			// For 顺序 and 会签 steps, the acting users are gathered from the sibling rows under the
			// same PREWFSTEPID and fall back to this row's REALUSERID when there are none.
			if(!"顺序".equalsIgnoreCase(step.oper)&&!"会签".equalsIgnoreCase(step.oper)){
				step.setPrincipal(getNames(t.get("REALUSERID").toString(),1));
			}else{
				StringBuffer uname = new StringBuffer();
				
				List u = this.dao.getChildUser(this.userid,vFlowin, Integer.parseInt(t.get("PREWFSTEPID").toString()));
				for(int j=0;j<u.size();j++){
					Hashtable ht = (Hashtable)u.get(j);
					if(uname.length()>0) uname.append(",");
					uname.append(ht.get("REALUSERID").toString());
				}
				if(uname.length()==0) uname.append(t.get("REALUSERID").toString());
				step.setPrincipal(getNames(uname.toString(),1));
			}
		}
		return step;
	}
	/**
	 * 获得用户组的成员
	 * @param groupid
	 * @return
	 */
	public List<WFGroupUser> getGroupUsers(int groupid) throws Exception{
		// Served from the cache when present; the same list object is returned on every later
		// call.
		if(this.grpMap.containsKey(groupid)){
			return this.grpMap.get(groupid);
		}
		
		Iterator vt = this.dbm.executeQueryVector3(WFGroupInfo.toGetSQL(groupid)).iterator();
		WFGroupInfo wgi = new WFGroupInfo();
		// Every row is fed into the same WFGroupInfo, which builds up users for this group.
		while(vt.hasNext()){
			wgi.toInfo((Hashtable)vt.next(), groupid);
		}
		// An empty member list is cached as well, so a group with no members is not queried again.
		this.grpMap.put(groupid, wgi.users);
		return wgi.users;
	}
	
	public List<WorkflowRoleUser> getRoleUserList(int entityid,int objectid,int flowInsID,Vector<String> roleid) throws Exception{
		List<WorkflowRoleUser> rtv = new ArrayList<WorkflowRoleUser>();
		// The cache key does not include the role ids, so one load serves later calls that filter
		// on other roles.
		String key = entityid+"_"+objectid+"_"+flowInsID;
		if(this.roleMap.containsKey(key)){

			List<WorkflowRoleUser> vec = this.roleMap.get(key);
			for(int i=0;i<vec.size();i++){
				WorkflowRoleUser row = vec.get(i);
				if(roleid.contains(row.roleid)) rtv.add(row);
			}
			// A cached entry is filtered and sorted in the same way as a fresh load.
			Collections.sort(rtv,new RoleUserCompartor());
			return rtv;
		}
		List<WorkflowRoleUser> vec = new ArrayList<WorkflowRoleUser>();
		
		// Sources are added in order: flow roles, task roles for WBS objects, department roles,
		// project roles and, for entity 9, contract roles; duplicates are kept here, and getUsers
		// removes repeated user ids.
		List r = this.dao.getFlowRole(entityid,objectid,flowInsID,this.userid);
		for(int i=0;i<r.size();i++){
			Hashtable t = (Hashtable)r.get(i);
			WorkflowRoleUser wru = new WorkflowRoleUser();
			wru.roleid = t.get("ROLEID").toString();
			wru.rolename = t.get("ROLENAME").toString();
			wru.userid = t.get("USERID").toString();
			wru.username = t.get("USERNAME").toString();
			
			if(roleid.contains(wru.roleid)) rtv.add(wru);
			vec.add(wru);
		}
		if(EntityUtils.isWBSObject(entityid)){
			List trole = this.dao.getTaskRole(entityid, objectid);
			for(int i=0;i<trole.size();i++){
				Hashtable t = (Hashtable)trole.get(i);
				WorkflowRoleUser wru = new WorkflowRoleUser();
				wru.roleid = t.get("ROLEID").toString();
				wru.rolename = t.get("ROLENAME").toString();
				wru.userid = t.get("USERID").toString();
				wru.username = t.get("USERNAME").toString();
				if(roleid.contains(wru.roleid)) rtv.add(wru);
				vec.add(wru);
			}
		}
		
		DeptInfo od = new DeptInfo();
		List objDept = this.dao.getObjectDept(entityid,objectid);
		if(objDept.size()>0){
			od.toInfo((Hashtable)objDept.get(0));
		}
		int deptid = od.deptid;
		// Document objects skip the project lookup and use project 0, which skips project roles
		// below.
		int projectid = (EntityUtils.isDocObject(entityid))?0:this.dao.getObjectProject(entityid,objectid);
		
		// A department id of 0 or less, including the default when the object has no department
		// row, skips department roles.
		if(deptid>0){
				
			List dr = this.dao.getDeptRole(deptid);
			for(int i=0;i<dr.size();i++){
				Hashtable t = (Hashtable)dr.get(i);
				WorkflowRoleUser wru = new WorkflowRoleUser();
				wru.roleid = t.get("ROLEID").toString();
				wru.rolename = t.get("ROLENAME").toString();
				wru.userid = t.get("USERID").toString();
				wru.username = t.get("USERNAME").toString();
				if(roleid.contains(wru.roleid)) rtv.add(wru);
				vec.add(wru);
			}
				
		}
		if(projectid>0){
			List pr = this.dao.getProjectRole(projectid);
			for(int i=0;i<pr.size();i++){
				Hashtable t = (Hashtable)pr.get(i);
				WorkflowRoleUser wru = new WorkflowRoleUser();
				wru.roleid = t.get("ROLEID").toString();
				wru.rolename = t.get("ROLENAME").toString();
				wru.userid = t.get("USERID").toString();
				wru.username = t.get("USERNAME").toString();
				if(roleid.contains(wru.roleid)) rtv.add(wru);
				vec.add(wru);
			}
			
		}
		if(entityid==9){

			List cl = this.dao.getContractRole(objectid);
			for(int i=0;i<cl.size();i++){
				Hashtable t = (Hashtable)cl.get(i);
				WorkflowRoleUser wru = new WorkflowRoleUser();
				wru.roleid = t.get("ROLEID").toString();
				wru.rolename = t.get("ROLENAME").toString();
				wru.userid = t.get("USERID").toString();
				wru.username = t.get("USERNAME").toString();
				if(roleid.contains(wru.roleid)) rtv.add(wru);
				vec.add(wru);
			}
		}
		
		
		// The full unfiltered list is cached, while only the matching rows are returned sorted.
		this.roleMap.put(key, vec);
		Collections.sort(rtv,new RoleUserCompartor());
		return rtv;
	}
	/**
	 * 获得用户有待处理步骤的流程列表
	 * @param entityid
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<WorkflowVO> getAllFlowList(int entityid,int userid) throws Exception{
		List<WorkflowVO> vec = new ArrayList<WorkflowVO>();
		// Lists running, undeleted instances of the entity in which the user has a running step,
		// either as the real user or with the assigned userid column equal to the user id.
		StringBuffer selSQL = new StringBuffer();

		selSQL.append("select a.flowid,a.flowname,a.wfid,a.itemid,a.initperson,a.startdate ");
		selSQL.append("from obj_wf_info a where a.entityid=").append(entityid);    
		selSQL.append(" and a.delflag=0 and a.status=1"); 
		selSQL.append(" and exists(select b.wfid from obj_wfs_info b where b.status=1");
		selSQL.append(" and (b.realuserid=").append(userid).append(" or b.userid='").append(userid).append("') ");
		selSQL.append(" and b.wfid=a.wfid)")
			  .append(" and "+PlatformUtils.getEnableEntitySQL("a.entityid"));
		selSQL.append(" order by a.flowname,a.startdate");
		
		Vector vt = this.dbm.executeQueryVector3(selSQL.toString());

		for(int i=0;i<vt.size();i++){
			Hashtable t = (Hashtable)vt.get(i);
			WorkflowVO wvo = new WorkflowVO();
			ObjectVO ovo = new ObjectVO();
			ovo.entityid = entityid;
			ovo.objectid = Integer.parseInt(t.get("ITEMID").toString());
			ovo.objectname = EntityUtils.getNameByID(this.dbm, ovo.entityid, ovo.objectid);
			ovo.initObjCode(this.dbm);
			wvo.object = ovo;
			wvo.flowInsID = Integer.parseInt(t.get("WFID").toString());
			wvo.flowid = Integer.parseInt(t.get("FLOWID").toString());
			wvo.flowname = t.get("FLOWNAME").toString();
			wvo.userid = Integer.parseInt(t.get("INITPERSON").toString());
			wvo.setStartDate(t.get("STARTDATE").toString());
			
			vec.add(wvo);
		}
		
		return vec;
	}
	/**
	 * 获得流程内等待处理的步骤
	 * @param entityid
	 * @param flowInsID
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<StepVO> getAllFlowStepList(int entityid,int flowInsID,int userid) throws Exception{
		List<StepVO> vec = new ArrayList<StepVO>();
		StringBuffer selSQL = new StringBuffer();
		// Lists the user's running steps in one instance, leaving out rows whose steptype is 3,
		// ordered by step name and start date.
		selSQL.append("select a.stepid,a.stepname,a.wfstepid,a.startdate ");
		selSQL.append("from obj_wfs_info a where ");
		selSQL.append(" a.status=1 and steptype<>3");
		selSQL.append(" and (a.realuserid=").append(userid).append(" or a.userid='").append(userid).append("')");
		selSQL.append(" and a.wfid=").append(flowInsID);
		
		
		selSQL.append(" order by a.stepname,a.startdate");
		Vector vt = this.dbm.executeQueryVector3(selSQL.toString());

		for(int i=0;i<vt.size();i++){
			Hashtable t = (Hashtable)vt.get(i);
			StepVO svo = new StepVO();

			svo.stepid = Integer.parseInt(t.get("STEPID").toString());
			svo.stepInsID = Integer.parseInt(t.get("WFSTEPID").toString());
			svo.stepname = t.get("STEPNAME").toString();
			svo.startdate = t.get("STARTDATE").toString();
			
			vec.add(svo);
		}
		
		return vec;
	}
	
	/**
	 * Returns an empty StepInfo when the step row is not found.
	 */
	public StepInfo getStepInfo(int flowInsID,int stepInsID) throws Exception{
		StepInfo info= new StepInfo();
		List vd = this.dao.getFlowStep(this.userid,flowInsID,stepInsID);
		if(vd.size()==0) return info;
		
		StepVO step = new StepVO();
		Hashtable t = (Hashtable)vd.get(0);
		step.stepInsID=stepInsID;
		step.stepid = Integer.parseInt(t.get("STEPID").toString());
		step.stepname = t.get("STEPNAME").toString();
		step.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
		// REALMODE is trimmed at a "|" the same way as in getStepSummaryInfo.
		step.oper = t.get("REALMODE").toString();
		
		if(step.oper.indexOf("|")>0){
			step.oper = step.oper.substring(0, step.oper.indexOf("|"));
		}
		
		step.startdate = t.get("STARTDATE").toString();
		step.enddate = t.get("FINISHDATE").toString();
		step.operdate = step.enddate;
		if("1".equals(t.get("STATUS").toString())){
			step.userid = (t.get("USERID").toString());
			step.setPrincipal(getNames(t.get("USERID").toString(),1));
		}else{
			step.userid = (t.get("USERID").toString());
			step.setPrincipal(getNames(t.get("REALUSERID").toString(),1));
		}
		info.setInfo(step);
		int prestepInsID = -1;
		// All instances of the same step definition in this instance, in the order the DAO returns
		// them.
		List<Hashtable> allSteps = dao.getFlowStepLine(this.userid, flowInsID, step.stepid);
		int post=-1;
		// Finds the ids before and after stepInsID; for rows 101, 105, 109 and stepInsID 105,
		// prestep becomes 101 and post becomes 109, while for the first row prestep stays -1.
		for(int j=0;j<allSteps.size();j++){
			int k = Integer.parseInt(allSteps.get(j).get("WFSTEPID").toString());
			if(post>0){
				post=k;
				break;
			}
			if(k==stepInsID) {
				info.prestep = prestepInsID;
				post=k;
			}
			prestepInsID=k;
		}
		//后继步骤为本身则为没有
		if(post==stepInsID) post=-1;
		info.poststep = post;
		
		return info;
	}


	/**
	 * 保存当前节点的处理意见（临时意见）
	 * @param flowInsId
	 * @param stepId
	 * @param opinion
	 * @param note
	 * @throws Exception
	 */
	public void saveStepOpinionTemp(int flowInsId, int stepId, Opinion opinion, String note) throws Exception {
		// The opinion is saved only while the step is running and its steptype is 4, 6 or 8;
		// otherwise the call does nothing.
		String sql = "select count(1) from obj_wfs_info where wfid=" + flowInsId + " and wfstepid=" + stepId
				+ " and status=1 and steptype in (4,6,8)";
		int cnt = this.dbm.executeQueryInt(sql);
		if (cnt <= 0) {
			return;
		}
		// Stores the opinion's id, not its display text.
		this.dbm.update(dao.uptWorkflowStepOpinion(flowInsId, stepId, opinion.getId(), note));
	}
	
	/**
	 * 获取当前节点处理意见
	 * @param flowInsId
	 * @param stepId
	 * @return
	 * @throws Exception
	 */
	public StepOpinion getStepOpinion(int flowInsId, int stepId) throws Exception {
		String sql = "select * from obj_wfs_opinion where wfid=" + flowInsId + " and wfstepid=" + stepId;
		Hashtable row = this.dbm.executeQueryHashtable(sql);
		// Returns null when the step has no opinion row.
		if (null == row || row.size() == 0) {
			return null;
		}
		StepOpinion bean = new StepOpinion();
		bean.setWfId(flowInsId);
		bean.setWfStepId(stepId);
		bean.setOpinion(Opinion.fromString((String) row.get("OPINION")));
		bean.setNote((String) row.get("NOTE"));
		return bean;
	}
	
	/**
	 * 获取流程实例已经完成（处理过）的意见步骤
	 * @param flowInsId 流程实例ID
	 * @return
	 * @throws Exception
	 */
	public List<StepVO> getFinishedSteps(int flowInsId) throws Exception {
		// Joins finished steps whose steptype is 4, 6 or 8 with their opinion rows, newest finish
		// date first.
		StringBuilder sql = new StringBuilder();
		sql.append("select * from obj_wfs_info a join obj_wfs_opinion b on a.wfid=b.wfid and a.wfstepid=b.wfstepid ");
		sql.append("where a.wfid=").append(flowInsId);
		sql.append(" and a.steptype in (4,6,8) ");
		sql.append("and a.status=2");
		sql.append(" order by a.finishdate desc");
		// The lower-case variant of the query is used, so the row keys below are read in lower
		// case.
		Vector rows = this.dbm.executeQueryVector3LowerCase(sql.toString());
		List<StepVO> steps = new ArrayList<StepVO>();
		StepVO vo;
		StepOpinion opinion;
		int id;
		for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
			Hashtable row = (Hashtable) iter.next();
			vo = new StepVO();
			vo.stepid = MapUtils.getInteger(row, "stepid");
			vo.stepInsID = MapUtils.getInteger(row, "wfstepid");
			vo.stepname = MapUtils.getString(row, "stepname");
			vo.steptype = MapUtils.getInteger(row, "steptype");
			id = MapUtils.getInteger(row, "realuserid");
			// The acting user's display name is resolved as a single user id.
			vo.realUser = new SimpleNameAble(id, getNames(String.valueOf(id), 1));
			vo.enddate = MapUtils.getString(row, "finishdate");
			opinion = new StepOpinion();
			opinion.setWfId(flowInsId);
			opinion.setWfStepId(vo.stepInsID);
			opinion.setOpinion(Opinion.fromString(MapUtils.getString(row, "opinion")));
			opinion.setNote(MapUtils.getString(row, "note"));
			vo.stepOpinion = opinion;
			steps.add(vo);
		}
		return steps;
	}
	
	//给经办人发消息
	public void sendMsgForAuth(int flowInsID,int stepInsID,String note) throws Exception{
		// Loads the instance first; returns at once when hasMsgConfig reports true for this
		// definition and type 1.
		getObjectInfo(flowInsID,stepInsID);
		if(this.msg.hasMsgConfig(this.mflowid, 1)) return;
		WorkflowVO wf = new WorkflowVO();
		ObjectVO ovo = new ObjectVO();
		ovo.entityid = entityid;
		ovo.objectid = objectid;
		ovo.initObjCode(this.dbm);
		ovo.objectname = EntityUtils.getNameByID(this.dbm, ovo.entityid,ovo.objectid);
		wf.object = ovo;
		wf.flowInsID = flowInsID;
		wf.flowid = this.mflowid;
		
		wf.flowname = this.dbm.executeQueryString("select flowname from obj_wf_info where wfid="+flowInsID);
		
		StepVO step = new StepVO();
		int stepid = this.dbm.executeQueryInt("select stepid from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		step.stepid=stepid;
		step.stepInsID = stepInsID;
		step.stepname = this.dbm.executeQueryString("select stepname from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		// The start date is the database's current time, not the step's stored start date.
		step.startdate = DateUtil.convertDateToString(this.dao.getNow());
		
		Map htl = getLimit();
		String k = getStepKey(this.mflowid,step.stepid);
		if(htl.containsKey(k)){
			WStepLimit wsl = (WStepLimit)htl.get(k);
			step.setUnit(wsl.limittype);
			step.limit = wsl.limitnum;

		}
		String realuser = this.dbm.executeQueryString("select realuserid from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		String useri = this.dbm.executeQueryString("select userid from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		// Picks the real user when it is positive, otherwise the first assigned id; for example
		// realuser "0" with userid "12,15" gives "12".
		String user = (Integer.parseInt(realuser)>0)?realuser:(useri.indexOf(",")<0)?useri:useri.substring(0,useri.indexOf(","));
		step.setUserMode(this.dbm.executeQueryString("select usermode from cfg_wfs_user where flowid="+wf.flowid+" and stepid="+step.stepid),
						user,realuser,useri);
		// Sends message type 1 with the caller's note, and no grant list is added, unlike
		// sendDealMsg.
		this.msg.sendWorkFlowMsg(this.userid,wf, step, 1,note);
	}
	/**
	 * 根据当前步骤获得引擎实例任务可执行流程
	 * @param flowid 当前联动流程定义ID
	 * @param flowInsID 当前联动流程实际ID
	 * @param tasks
	 * @return 引擎实例任务ID列表
	 * @throws Exception
	 */
	public List<String> getEngTasks(int flowid,int flowInsID,List<String> tasks) throws Exception{

		// For each engine step definition id, walks forward through finished rows of that step and
		// collects their engine step ids.
		List<String> eft = new ArrayList<String>();
		
		for(int i=0;i<tasks.size();i++){
			String calStep = tasks.get(i);
			int caltid = this.fm.toVPFlowStep(flowid, calStep);
			// The seed is the steptype 3 row of this step with status 1 or 2, latest finish date
			// first; with no seed, the first round takes every finished row of the step.
			String preStep = this.dbm.executeQueryString("select wfstepid from obj_wfs_info where wfid="+flowInsID+" and flowid="+flowid+" and stepid="+caltid+" and steptype=3 and status in (1,2) order by finishdate desc");
			boolean loop = true;
			while(loop){
				Vector wps = null;
				if(preStep!=null){
					// Each round takes the finished rows whose prewfstepid is among the ids found
					// in the previous round, so the chain is followed level by level.
					wps = this.dbm.executeQueryVector3("select wfstepid,prewfstepid from obj_wfs_info where wfid="+flowInsID+" and flowid="+flowid+" and stepid="+caltid+" and status=2 and prewfstepid in ("+preStep+")");
				}else{
					wps = this.dbm.executeQueryVector3("select wfstepid,prewfstepid from obj_wfs_info where wfid="+flowInsID+" and flowid="+flowid+" and stepid="+caltid+" and status=2 order by finishdate desc");
				}
				// The walk ends when a round finds no rows.
				if(wps.size()<=0){
					loop = false;
					break;
				}
				preStep = "";
				for(int j=0;j<wps.size();j++){
					Hashtable wp = (Hashtable)wps.get(j);
					if(preStep.length()>0) preStep+=",";
					preStep+=wp.get("WFSTEPID").toString();
					// Rows without an engine mapping are skipped, but their ids still seed the
					// next round.
					String _estep =this.fim.toEngFlowStep(flowInsID,Integer.parseInt(wp.get("WFSTEPID").toString()));
					if(_estep!=null) eft.add(_estep);
				}
			}
		}
		return eft;
	}
		
	
	
	/**
	 * getStepUserCfg must run before the loop because it refills this.sud with the POINT_START
	 * steps listed first.
	 */
	private List<StepUserVO> getStartSteps(int flowid) throws Exception{
		List<StepUserVO> vec = new ArrayList<StepUserVO>();
		Map stepUserCfg = getStepUserCfg(flowid);
		for(int i=0;i<this.sud.size();i++){
			StepUserVO su = StepUserVO.newStepUser(this.sud.get(i));
			su.getNames(this.dao);
			vec.add(su);
		}
		// Adds the steps right after the definition's start step whose users are chosen at run
		// time.
		List vpre = this.wfi.getNextDefStepList(this.fm.toEngFlow(flowid), this.wfi.getStartDefStep(this.fm.toEngFlow(flowid)));
		for(int i=0;i<vpre.size();i++){
			StepPair sp = (StepPair)vpre.get(i);
			int stepid = this.fm.toVPFlowStep(flowid, sp.stepdefid);
			if(stepUserCfg.containsKey(stepid)){
				StepUserDefVO sud = (StepUserDefVO)stepUserCfg.get(stepid);
				if(sud.startuserflag==StepUserDefVO.POINT_RUNTIME){
					StepUserVO su = StepUserVO.newStepUser(sud);
					su.getNames(this.dao);
					vec.add(su);
				}
			}
		}
		
		return vec;
	}
	
	/**
	 * Lists the start-time steps first, then running start steps of the instance that use run-time
	 * users.
	 */
	private List<StepUserVO> getStartSteps(int flowid,int flowInsID) throws Exception{
		List<StepUserVO> vec = new ArrayList<StepUserVO>();
		Map stepUserCfg = getStepUserCfg(flowid);
		for(int i=0;i<this.sud.size();i++){
			StepUserVO su = StepUserVO.newStepUser(this.sud.get(i));
			su.getNames(this.dao);
			vec.add(su);
		}
		
		
		List vpre = this.wfi.getStartStepList(this.fim.toEngFlow(flowInsID));
		for(int i=0;i<vpre.size();i++){
			StepPair sp = (StepPair)vpre.get(i);
			int stepid = this.fm.toVPFlowStep(flowid, sp.stepdefid);
			if(stepUserCfg.containsKey(stepid)){
				StepUserDefVO sud = (StepUserDefVO)stepUserCfg.get(stepid);
				if(sud.startuserflag==StepUserDefVO.POINT_RUNTIME){
					// A run-time step is offered only when it has no user row yet, or when its
					// latest row holds an empty user, in which case the initial user is cleared.
					if(this.dbm.executeQueryInt("select count(wfstepid) from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid)<=0){
						StepUserVO su = StepUserVO.newStepUser(sud);
						su.getNames(this.dao);
						vec.add(su);	
					}else{
						String _v = this.dbm.executeQueryString("select userid from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid+" order by modifydate desc");
						if(_v==null||_v.length()==0){
							StepUserVO su = StepUserVO.newStepUser(sud);
							su.inituserid="";
							su.getNames(this.dao);
							vec.add(su);	
						}
					}
				}
			}
		}
		
		return vec;
	}
	
	/**
	 * Reads this.sud, so a getStepUserCfg call must have run first; getNextStepUsers ensures this
	 * through getNextDefSteps.
	 */
	private List<StepUserVO> getFirstStartSteps(int flowInsID) throws Exception{
		List<StepUserVO> vec=new ArrayList<StepUserVO>();
		for(int i=0;i<this.sud.size();i++){
			
			StepUserVO su = StepUserVO.newStepUser(this.sud.get(i));
			// A start step is offered when it has no user row, or when its latest row is empty,
			// which clears its initial user.
			if(this.dbm.executeQueryInt("select count(wfstepid) from obj_wfs_user where wfid="+flowInsID+" and stepid="+su.stepid)<=0){
				su.getNames(this.dao);
				vec.add(su);
			}else{
				String _v = this.dbm.executeQueryString("select userid from obj_wfs_user where wfid="+flowInsID+" and stepid="+su.stepid+" order by modifydate desc");

				if(_v==null||_v.length()==0){
					su.inituserid="";
					su.getNames(this.dao);
					vec.add(su);
				}
			}
		}
		return vec;
	}
	
	/**
	 * Loads the instance fields before reading any configuration.
	 */
	private List<StepUserVO> getNextSteps(int flowInsID,int stepInsID) throws Exception{
		getObjectInfo(flowInsID,stepInsID);
		List <StepUserVO>vec = new ArrayList<StepUserVO>();
		int mflowid = this.mflowid;
		
		Map<Integer,StepUserDefVO> stepUserCfg = getStepUserCfg(mflowid);
		List<String> vps = new ArrayList<String>();
		
		// The definition's successors of the current step are gathered first, so engine next steps
		// outside the definition's direct successors are ignored below.
		List vpren = this.wfi.getNextDefStepList(this.fm.toEngPubFlow(this.mflowid), this.fm.toEngFlowStep(this.mflowid, this.mstepid));
		for(int j=0;j<vpren.size();j++){
			StepPair _s = (StepPair)vpren.get(j);
			vps.add(_s.stepdefid);
		}
		
		
		
		List<StepPair> vpre=this.wfi.getNextStepList(eflowid,estepid);
		for(int i=0;i<vpre.size();i++){
			StepPair sp = vpre.get(i);
			if(vps.contains(sp.stepdefid)){
				
				int stepid = this.fm.toVPFlowStep(mflowid, sp.stepdefid);
				if(stepUserCfg.containsKey(stepid)){
					StepUserDefVO sud = stepUserCfg.get(stepid);
					
					// Only steps whose users are chosen at run time are considered; steps that
					// already have a non-empty user row are left out.
					if(sud.startuserflag==StepUserDefVO.POINT_RUNTIME){
						
						if(this.dbm.executeQueryInt("select count(wfstepid) from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid)<=0){
							// With lastuserflag 0, the user from the step's latest finished
							// instance is recorded as its user and the step is not offered.
							if(sud.lastuserflag==0){
								String ruser = getRecentUser(flowInsID,sud);
								if(ruser!=null){
									this.dbm.insert(this.dao.setStepUser(flowInsID, stepInsID, this.userid, stepid, ruser));
									continue;
								}
							}
							StepUserVO su = StepUserVO.newStepUser(sud);
							su.getNames(this.dao);
							vec.add(su);	
						}else{
							String _v = this.dbm.executeQueryString("select userid from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid+" order by modifydate desc");
							if(_v==null||_v.length()==0){
								if(sud.lastuserflag==0){
									String ruser = getRecentUser(flowInsID,sud);
									if(ruser!=null){
										this.dbm.insert(this.dao.setStepUser(flowInsID, stepInsID, this.userid, stepid, ruser));
										continue;
									}
								}
								StepUserVO su = StepUserVO.newStepUser(sud);
								// For initusertype 4, 2 or 1, the configured initial user ids are
								// reloaded from the step config; other types start with an empty
								// user.
								if(su.initusertype==4||su.initusertype==2||su.initusertype==1){
									String scs = "SELECT inituserid FROM cfg_wfs_user WHERE stepid="+stepid+
											" AND flowid = (SELECT flowid FROM obj_wf_info WHERE wfid = "+flowInsID+")";
									String uids = this.dbm.executeQueryString(scs);
									if(uids==null||uids.trim().length()==0)	{
										su.inituserid="";
									}else{
										su.inituserid = uids;
									}
								}else{
									su.inituserid="";
								}
								su.getNames(this.dao);
								vec.add(su);
							}
						}
					}
				}
			}
		}
		
		return vec;
	}
	
	/**
	 * Like getNextSteps, but uses only the definition's successors, without asking the engine
	 * which ones actually follow.
	 */
	private List<StepUserVO> getNextDefSteps(int flowInsID,int stepInsID) throws Exception{
		getObjectInfo(flowInsID,stepInsID);
		List<StepUserVO> vec= new ArrayList<StepUserVO>();
		int mflowid = this.mflowid;
		Map <Integer,StepUserDefVO>stepUserCfg = getStepUserCfg(mflowid);
		
		List vpren = this.wfi.getNextDefStepList(this.fm.toEngPubFlow(this.mflowid), this.fm.toEngFlowStep(this.mflowid, this.mstepid));
		for(int j=0;j<vpren.size();j++){
			StepPair _s = (StepPair)vpren.get(j);
			int stepid = this.fm.toVPFlowStep(mflowid, _s.stepdefid);
			
			if(stepUserCfg.containsKey(stepid)){
				
				StepUserDefVO sud = stepUserCfg.get(stepid);
				if(sud.startuserflag==StepUserDefVO.POINT_RUNTIME){
					// With lastuserflag 0 and a recent user found, that user is recorded only if
					// the step has no user row yet, and the step is not offered either way.
					if(sud.lastuserflag==0){
						String ruser = getRecentUser(flowInsID,sud);
						if(ruser!=null){
							if(this.dbm.executeQueryInt("select count(wfstepid) from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid)<=0)
								this.dbm.insert(this.dao.setStepUser(flowInsID, stepInsID,this.userid, stepid, ruser));
							continue;
						}
					}
					StepUserVO su = StepUserVO.newStepUser(sud);
					// The latest recorded user is applied first, then every temporary user row in
					// turn.
					if(this.dbm.executeQueryInt("select count(wfstepid) from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid)>0){
						su.setUser(this.dbm.executeQueryString("select userid from obj_wfs_user where wfid="+flowInsID+" and stepid="+stepid+" order by modifydate desc"),this.dao);
					}
					List vp = this.dao.getFlowStepUserTmp(flowInsID,stepInsID,stepid);
					for(int i=0;i<vp.size();i++){
						Hashtable t = (Hashtable)vp.get(i);
						su.setUser(t.get("USERID").toString(),this.dao);
					}
					su.getNames(this.dao);
					vec.add(su);
				}
			}
		}
		return vec;
	}
	/**
	 * When the DAO returns several rows, the last one wins; with none, every field keeps its
	 * earlier value, so a later call may act on a previous instance.
	 */
	private void getObjectInfo(int flowInsID,int stepInsID) throws Exception{
		List objinfo = this.dao.getFlowObjectInfo(flowInsID, stepInsID);
		
		for(int i=0;i<objinfo.size();i++){
			Hashtable info = (Hashtable)objinfo.get(i);
			this.entityid = Integer.parseInt(info.get("ENTITYID").toString());
			this.objectid = Integer.parseInt(info.get("ITEMID").toString());
			this.mflowid = Integer.parseInt(info.get("FLOWID").toString());
			this.mstepid = Integer.parseInt(info.get("STEPID").toString());
			this.eflowid = this.fim.toEngFlow(flowInsID);
			this.estepid=this.fim.toEngFlowStep(this.eflowid, stepInsID);
		}

	}
	
	
	/**
	 * Each call replaces this.sud with a new list, so helpers that read it depend on which flow
	 * was loaded last.
	 */
	private HashMap<Integer,StepUserDefVO> getStepUserCfg(int flowid) throws Exception{
		HashMap<Integer,StepUserDefVO> stepUserCfg = new HashMap<Integer,StepUserDefVO>();
		
		this.sud = new ArrayList<StepUserDefVO>();
		List vd = this.dao.getStepUserList(flowid);
		for(int i=0;i<vd.size();i++){
			Hashtable t = (Hashtable)vd.get(i);
			StepUserDefVO us = new StepUserDefVO();
			us.stepid = Integer.parseInt(t.get("STEPID").toString());
			us.stepname = t.get("STEPNAME").toString();
			us.stepcode = t.get("STEPCODE").toString();
			us.initusertype = Integer.parseInt(t.get("INITUSERTYPE").toString());
			us.steptype = Integer.parseInt(t.get("STEPTYPE").toString());
			us.setInitUser(t.get("INITUSERID").toString());
			us.inituserflag = Integer.parseInt(t.get("INITUSERFLAG").toString());
			us.lastuserflag = Integer.parseInt(t.get("LASTUSERFLAG").toString());	
			us.startuserflag = Integer.parseInt(t.get("STARTUSERFLAG").toString());
			us.usermode = Integer.parseInt(t.get("USERMODE").toString());						
			us.mustinput = Integer.parseInt(t.get("MUSTINPUT").toString());
			us.usermodepara = t.get("USERMODEPARA").toString();
			
			// Rows are keyed by step id, so a later row for the same step replaces an earlier one.
			stepUserCfg.put(us.stepid, us);
			
			
			if(us.startuserflag==StepUserDefVO.POINT_START) this.sud.add(us);
		}

		return stepUserCfg;
	}
	/**
	 * 执行流程定义自定义函数
	 * @param entityid
	 * @param objectid
	 * @param flowid
	 * @param stepid
	 * @param flowInsID
	 * @param stepInsID
	 * @param oper
	 */
	private void execPostAction(int entityid,int objectid,int flowid,int stepid,int flowInsID,int stepInsID,String oper) throws Exception{
		// Loads the post-step function settings for the definition step and runs each one whose
		// condition matches the operation.
		List vc=getPostStepCfg(entityid,flowid,stepid);

		for(int i=0;i<vc.size();i++){
			NextStepDefVO nsd=(NextStepDefVO)vc.get(i);
			if(equalCond(nsd,oper,flowid,stepid)){
				
				Object _obj=WorkFlowFactory.getFunction(nsd.next);
				// Only objects that are AbstractWFFunction instances are run; any other object is
				// silently skipped.
				if (_obj instanceof AbstractWFFunction){
					AbstractWFFunction func=(AbstractWFFunction)_obj;
					List vr=new ArrayList();
					vr.add(this.user);//0
					vr.add(String.valueOf(flowid));//1
					vr.add(String.valueOf(stepid));//2
					vr.add(String.valueOf(flowInsID));//3
					vr.add(String.valueOf(stepInsID));//4
					func.exec(dbm, entityid, objectid, vr,nsd.getNextStep());
				}
			}
		}
	}
	
	
	/**
	 * 获得流程定义自定义函数设置
	 * @param entityid
	 * @param flowid
	 * @param stepid
	 * @return
	 * @throws Exception
	 */
	private List<NextStepDefVO> getPostStepCfg(int entityid,int flowid,int stepid) throws Exception{
		// Builds one entry per post-step row, with the function code translated to a class name.
		List<NextStepDefVO> vc= new ArrayList<NextStepDefVO>();
		NextStepDefVO nsf=null;
		List vf=this.dao.getFuncSQL(entityid,flowid);
		List vnext=this.dao.getPostStepList(flowid,stepid);
		for(int k=0;k<vnext.size();k++){
			Hashtable nsdict=(Hashtable)vnext.get(k);
			nsf=new NextStepDefVO();
			nsf.condcode=nsdict.get("CONDCODE").toString();
			nsf.seq=nsdict.get("SEQUENCEKEY").toString();
			String vFuncCode=nsdict.get("FUNCCODE").toString();
			for(int m=0;m<vf.size();m++){
				Hashtable vfsql=(Hashtable)vf.get(m);
				// The code is replaced by the matching function's class name; an unmatched code is
				// kept as the name, and when several rows match, the last one wins.
				if(vFuncCode.equalsIgnoreCase(vfsql.get("FUNCCODE").toString())){
					vFuncCode=vfsql.get("CLASSNAME").toString();
				}
			}
			nsf.next=vFuncCode;
			// FUNCPARA is handed to the entry, and execPostAction passes it on to the function.
			nsf.setNextStep(nsdict.get("FUNCPARA").toString());
			vc.add(nsf);
		}
		return vc;
	}
	/**
	 * 判断自定义函数条件
	 * @param nsd
	 * @param oper
	 * @param flow
	 * @param step
	 * @return
	 */
	private boolean equalCond(NextStepDefVO nsd,String oper,int flow,int step){
		
		// A "SYS_NULL" condition matches any operation; otherwise the codes must be equal ignoring
		// case, so "PASS" matches "pass".
		if(nsd.condcode.equalsIgnoreCase("SYS_NULL")) return true;
		if(nsd.condcode.equalsIgnoreCase(oper)) return true;
		
		return false;
	}
	
	/**
	 * Allocates a step instance id, maps it to the engine's first step, and sets mflowid and
	 * mstepid from that step's definition ids.
	 */
	private int getFirstStep(int flowInsID) throws Exception{
		int stepInsID =getNewFlowStepID();
		StepPair sp = this.wfi.getFirstStep(this.fim.toEngFlow(flowInsID));
		this.fim.addFlowStep(flowInsID, stepInsID, sp.stepid);
		this.mflowid = this.fm.toVPFlow(sp.flowdefid);
		this.mstepid = this.fm.toVPFlowStep(this.mflowid, sp.stepdefid);
		return stepInsID;
	}
	
	
	/**
	 * 启动流程实例
	 * @param mode 流程定义ID
	 * @param usr
	 * @return 流程实例ID
	 * @throws Exception
	 */
	private int startFlow(int mode,List<StepUserVO> usr) throws Exception{
		// The engine instance starts first; the application id is allocated and mapped only
		// afterwards.
		String eflowid = this.wfi.startFlow(this.fm.toEngPubFlow(mode), genStartVaribles(mode,usr,-1));

		int flow_in = getNewFlowID();
		this.fim.addFlow(flow_in, eflowid);
		return flow_in;
	}
	/**
	 * 开始节点，根据指定的用户列表设置值
	 * @param mode
	 * @param usr
	 * @param flowInsID
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> genStartVaribles(int mode,List<StepUserVO> usr,int flowInsID) throws Exception {
		// Start variables are built with instance id -1, so role lookups during start are cached
		// under that id.
		Map stepuser = new HashMap<String,String>();
		Map _m = getStepUserCfg(mode);
		Iterator it = _m.values().iterator();
		while(it.hasNext()){
			StepUserDefVO sd = (StepUserDefVO)it.next();
			if(sd.isMultiInstance()){
				// Every multi-instance step gets its configured users resolved to concrete ids.
				stepuser.put(this.fm.toEngFlowStep(mode, sd.stepid), getUsers(sd.initusertype,sd.getInitUser(),flowInsID));	
			}
		}
		if(usr!=null){
			for(int i=0;i<usr.size();i++){
				StepUserVO sp = usr.get(i);
				// Users supplied by the caller replace the configured ones for the same engine
				// step.
				if(sp.isMultiInstance()) stepuser.put(this.fm.toEngFlowStep(mode, sp.stepid), sp.getInitUser());
			}
		}
		
		// The engine receives the step-user map under "stepUser" and the entity and object ids as
		// strings.
		Map vars = new HashMap();
		vars.put("stepUser", stepuser);
		vars.put("ENTITYID", String.valueOf(this.entityid));
		vars.put("OBJECTID", String.valueOf(this.objectid));
		
		return vars;
	}
	
	/**
	 * Turns a comma-separated id list into user ids according to type: 0 and 1 keep the ids, 4
	 * expands groups, 2 expands roles; other types give "". An empty input also gives "".
	 */
	private String getUsers(int type,String userid,int flowInsID) throws Exception{
		if(userid==null||userid.length()==0) return "";
		
		Vector roleid = new Vector();
		StringBuffer sb = new StringBuffer();
		String[] vids = userid.split(",");
		for(int i=0;i<vids.length;i++){
			if(type==1||type==0){
				if(sb.length()>0) sb.append(",");
				sb.append(vids[i]);
			}else if(type==4){

				// Group members are appended without removing repeats, so groups "3,5" with
				// members 10, 11 and 11 give "10,11,11".
				List vu =getGroupUsers(Integer.parseInt(vids[i]));
				for(int j=0;j<vu.size();j++){
					WFGroupUser wu = (WFGroupUser)vu.get(j);
					if(sb.length()>0) sb.append(",");
					sb.append(wu.userid);
				}
			}else if(type==2){
				roleid.add(vids[i]);
			}
		}
		// Role users are deduplicated, so roles that yield users 10, 10 and 12 give "10,12".
		if(type==2){
			List vuser = new ArrayList();

			List<WorkflowRoleUser> vRU= getRoleUserList(this.entityid,this.objectid,flowInsID,roleid);
			
			for(int j=0;j<vRU.size();j++){
				WorkflowRoleUser wru = vRU.get(j);
				if(!vuser.contains(wru.userid)){
					if(sb.length()>0) sb.append(",");
					sb.append(wru.userid);
					vuser.add(wru.userid);
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Resolves each id in a comma list to a user, group or role name by type; ids with no name are
	 * skipped, and any other type gives "".
	 */
	private String getNames(String userid,int type) throws Exception{
		if(userid==null||userid.length()==0) return "";
		StringBuffer sb = new StringBuffer();
		String[] vids = userid.split(",");
		for(int i=0;i<vids.length;i++){
			String name = null;
			if(type==1||type==0){
				name = this.dao.getUserName(Integer.parseInt(vids[i]));
			}else if(type==4){
				name = this.dao.getUserGroupName(Integer.parseInt(vids[i]));
			}else if(type==2){
				name = this.dao.getUserRoleName(Integer.parseInt(vids[i]));
			}
			if(name==null||name.length()==0) continue;
			if(sb.length()>0) sb.append(",");
			sb.append(name);
		}
		return sb.toString();
	}

	
	
	/**
	 * Reloads every step time limit on each call, keyed like getStepKey; a later row with the same
	 * key replaces the earlier one.
	 */
	private Map<String,WStepLimit> getLimit() throws Exception{
		
		Map<String,WStepLimit> vec = new HashMap<String,WStepLimit>();
		List vlimit = this.dao.getTimeLimit();
		for(int i=0;i<vlimit.size();i++){
			Hashtable l = (Hashtable)vlimit.get(i);
			WStepLimit limit = new WStepLimit(Integer.parseInt(l.get("FLOWID").toString()),Integer.parseInt(l.get("STEPID").toString()));
			String k = getStepKey(limit.flowid,limit.stepid);
			limit.limittype = Integer.parseInt(l.get("LIMITTYPE").toString());
			limit.limitnum = Integer.parseInt(l.get("LIMITNUM").toString());
			vec.put(k, limit);
		}
		return vec;
	}
	private StepList getAllMyStep(int mainuserid) throws Exception{
		return getAllMyStep(mainuserid,-1,-1);
	}
	/**
	 * Own steps are tagged -1 and granted steps carry the granting user's id; flowID is used only
	 * to select grants.
	 */
	private StepList getAllMyStep(int mainuserid,int flowID,int flowInsID) throws Exception{
		MyGrantList mg = new MyGrantList(this.dbm);
		mg.getGrantListToUser(mainuserid,flowID,flowInsID);
		StepList steps = new StepList();
		// Whole-user grants are added first, then flow-level, step-level, instance-level and
		// step-instance-level grants, each under its granting user.
		steps.add(this.dbm.executeQueryVector3(this.dao.getFlowStepList(mainuserid,flowInsID)),-1);
		for(int i=0;i<mg.getAllSize();i++){
			steps.add(this.dbm.executeQueryVector3(this.dao.getFlowStepList(mg.getAllVal(i),flowInsID)),mg.getAllVal(i));
		}
		Iterator it = mg.getFlowInterator();
		while(it.hasNext()){
			GrantVO grant = (GrantVO)it.next();
			steps.add(this.dbm.executeQueryVector3(this.dao.getFlowStepListByFlow(grant.getUserID(),grant.getFlow(),flowInsID)),grant.getUserID());
		}
		it = mg.getStepInterator();
		while(it.hasNext()){
			GrantVO grant = (GrantVO)it.next();
			steps.add(this.dbm.executeQueryVector3(this.dao.getFlowStepListByStep(grant.getUserID(),grant.getFlow(),grant.getStep(),flowInsID)),grant.getUserID());
		}
		it = mg.getFlowInsInterator();
		while(it.hasNext()){
			GrantVO grant = (GrantVO)it.next();
			steps.add(this.dbm.executeQueryVector3(this.dao.getFlowStepListByFlowIns(grant.getUserID(),grant.getFlow(),flowInsID)),grant.getUserID());
		}
		it = mg.getStepInsInterator();
		while(it.hasNext()){
			GrantVO grant = (GrantVO)it.next();
			steps.add(this.dbm.executeQueryVector3(this.dao.getFlowStepListByStepIns(grant.getUserID(),grant.getFlow(),grant.getStep(),flowInsID)),grant.getUserID());
		}
		
		return steps;
	}
	private void sendDealMsg(int flowInsID,int stepInsID,int stepid,String userid)throws Exception {
		// No message is sent for an empty recipient, or when hasMsgConfig reports true for this
		// definition and type 1.
		if(userid==null||userid.length()==0) return;

		if(this.msg.hasMsgConfig(this.mflowid, 1)) return;
		WorkflowVO wf = new WorkflowVO();
		ObjectVO ovo = new ObjectVO();
		ovo.entityid = entityid;
		ovo.objectid = objectid;
		ovo.initObjCode(this.dbm);
		ovo.objectname = EntityUtils.getNameByID(this.dbm, ovo.entityid,ovo.objectid);
		wf.object = ovo;
		wf.flowInsID = flowInsID;
		wf.flowid = this.mflowid;

		wf.flowname = this.dbm.executeQueryString("select flowname from obj_wf_info where wfid="+flowInsID);
		
		StepVO step = new StepVO();
		step.stepid=stepid;
		step.stepInsID = stepInsID;
		step.stepname = this.dbm.executeQueryString("select stepname from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		step.startdate = DateUtil.convertDateToString(this.dao.getNow());
		
		Map htl = getLimit();
		String k = getStepKey(this.mflowid,step.stepid);
		if(htl.containsKey(k)){
			WStepLimit wsl = (WStepLimit)htl.get(k);
			step.setUnit(wsl.limittype);
			step.limit = wsl.limitnum;
		}
		String realuser = this.dbm.executeQueryString("select realuserid from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		String useri = this.dbm.executeQueryString("select userid from obj_wfs_info where wfid="+flowInsID+" and wfstepid="+stepInsID);
		// Picks the real user when positive, otherwise the first assigned id, as in
		// sendMsgForAuth.
		String user = (Integer.parseInt(realuser)>0)?realuser:(useri.indexOf(",")<0)?useri:useri.substring(0,useri.indexOf(","));
		
		step.setUserMode(this.dbm.executeQueryString("select usermode from cfg_wfs_user where flowid="+wf.flowid+" and stepid="+step.stepid),
						user,realuser,useri);
		// The principal shown in the message is the recipient string passed in.
		step.setPrincipal(userid);
		
		MyGrantList mg = new MyGrantList(this.dbm);
		// The grant list is built from the recipient, this definition and this step, and its
		// contents go out with message type 1.
		mg.getGrantListFromUser(userid,this.mflowid,flowInsID,stepid,stepInsID);
		this.msg.sendWorkFlowMsg(this.userid,wf, step, 1,mg.getAll());
	}
	private void sendFinishMsg(int flowInsID)throws Exception {
		// Reloads the flow, entity and object from the instance row when no definition is loaded
		// yet, as happens when haltAction runs on a new producer.
		if(this.mflowid<=0){
			Vector vf = this.dbm.executeQueryVector3("select flowid, entityid, itemid from obj_wf_info where wfid="+flowInsID);
			if(vf.size()>0){
				Hashtable hf = (Hashtable)vf.get(0);
				this.entityid = Integer.parseInt(hf.get("ENTITYID").toString());
				this.objectid = Integer.parseInt(hf.get("ITEMID").toString());
				this.mflowid = Integer.parseInt(hf.get("FLOWID").toString());
			}
		}
		if(this.msg.hasMsgConfig(this.mflowid, 2)) return;
		
		String user = null;
		WorkflowVO wf = new WorkflowVO();
		ObjectVO ovo = new ObjectVO();
		ovo.entityid = entityid;
		ovo.objectid = objectid;
		ovo.initObjCode(this.dbm);
		ovo.objectname = EntityUtils.getNameByID(this.dbm, ovo.entityid,ovo.objectid);
		wf.object = ovo;
		wf.flowInsID = flowInsID;
		wf.flowid = this.mflowid;


		// The last row supplies the flow name, dates and initiator; the initiator is the recipient
		// of message type 2.
		Vector vfs = this.dbm.executeQueryVector3("select flowname,startdate,finishdate,initperson from obj_wf_info where wfid="+flowInsID);
		for(int ii=0;ii<vfs.size();ii++){
			Hashtable _fi = (Hashtable)vfs.get(ii);
			wf.flowname = _fi.get("FLOWNAME").toString();
			wf.setStartDate(_fi.get("STARTDATE").toString());
			wf.setEndDate(_fi.get("FINISHDATE").toString());
			user = _fi.get("INITPERSON").toString();
		}
		
		StepVO step = new StepVO();
		this.msg.sendWorkFlowMsg(this.userid,wf, step, 2,user);
	}
	/**
	 * Deletes the stored message for one step instance, identified only by instance and step
	 * instance ids.
	 */
	private void clrMsg(int flowInsID,int stepInsID) throws Exception {
		WorkflowVO wf = new WorkflowVO();
		wf.flowInsID = flowInsID;
		StepVO step = new StepVO();
		step.stepInsID = stepInsID;
		this.msg.delWorkFlowMsg(wf, step);
	}
	private String getStepKey(int flowid,int stepid){
		// Joins the two ids with "_", so flow 12 step 4 gives "12_4".
		return flowid + "_" + stepid;
	}
	private int getNewFlowID() throws Exception{
		// The generator's "flowid" sequence supplies instance ids, cast to int.
		return (int)new UIDGenerator().getNewID(this.dbm, "flowid");
	}
	private int getNewFlowStepID() throws Exception{
		// Step instance ids come from the "stepcode" sequence, cast to int.
		return (int)new UIDGenerator().getNewID(this.dbm, "stepcode");
	}
	
	private String getRecentUser(int flowInsID, StepUserDefVO def) throws Exception{
		String col = "userid";
		// User modes 0 and 1 take the acting user; other modes take the assigned userid column.
		if(def.usermode==0||def.usermode==1){
			col="realuserid";
		}
		// Reads from finished rows of this step whose wfstepid equals refwfstepid, ordered by
		// modify date; callers treat a null result as no recent user.
		return this.dbm.executeQueryString("select "+col+" from obj_wfs_info where wfid="+flowInsID+" and stepid="+def.stepid
				+ " and wfstepid=refwfstepid and status=2 order by modifydate");
	}
		
}
