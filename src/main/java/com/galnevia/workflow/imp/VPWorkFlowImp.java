/*
 * Adapts the workflow interface onto an OSWorkflow engine: each method builds a fresh
 * BasicWorkflow, hands it the DBManager through setStorePara, and then either fires an action on
 * an entry or copies the entry's current or history steps into WorkStepVO objects. setDBManager
 * must be called before any engine method. The inputs map is the one piece of state shared between
 * calls: setActor, setRelevantData and reassignWorkItem fill it, and every doAction call receives
 * it. A usual order is createFlow for the entry id, then setRelevantData or setActor, then
 * startFlow, then completeWorkItem, reassignWorkItem or haltFlow.
 */
package com.galnevia.workflow.imp;

import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.basic.BasicWorkflow;
import com.opensymphony.workflow.spi.Step;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.workflow.inf.WorkFlowException;
import com.galnevia.workflow.inf.WorkFlowInterface;
import com.galnevia.workflow.inf.WorkFlowVO;
import com.galnevia.workflow.inf.WorkStepVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class VPWorkFlowImp implements WorkFlowInterface {
	
	/**
	 * Set only by setDBManager; every engine call passes it to setStorePara, so it must be set
	 * first.
	 */
	private DBManager dbm;
	/**
	 * Filled by createFlow from getFlowName; stays "" when the flow id has no configuration row.
	 */
	private String wfname = "";
	/**
	 * Shared by all actions on this instance and never cleared, so keys put for one call are still
	 * present in later doAction calls; a repeated key overwrites the older value.
	 */
	private HashMap inputs = new HashMap();

	public VPWorkFlowImp() {
		super();
	}

	@Override
	public void archiveFlow(int entryid, int flowid, String destribute) throws WorkFlowException {
		
	
	}

	@Override
	public void completeWorkItem(int entryid, String user, String wiID)
			throws WorkFlowException {
		try{
			Workflow wf = new BasicWorkflow(wiID);
			wf.setStorePara(dbm);
			List nextList = wf.getCurrentSteps(entryid);
			int step = -1;
			for(int i=0;i< nextList.size();i++){
				Step sobj = (Step) nextList.get(i);
				// The user argument is parsed as a step instance id, not matched against an owner
				// name; a non-numeric value throws NumberFormatException, which is wrapped below.
				if (sobj.getId() == Long.parseLong(user)){
					step = sobj.getStepId();
					break;
				}
			}
			// The matched step's step id is passed as the action id. For example, with current
			// instances 57 and 58 and user "58", the step id of instance 58 is fired. When nothing
			// matches, the call returns without doing anything.
			if (step != -1) wf.doAction(entryid, step, inputs);
		}	catch (Exception e){
			// Only the message of the original exception is kept.
			throw new WorkFlowException(e.getMessage());
		}
	}

	@Override
	public void completeWorkItem(String wiID, HashMap newData, String destribute)
			throws WorkFlowException {
		
	}

	@Override
	public int createFlow(int flowid, String destribute) throws WorkFlowException {
		long entryId = -1;
		wfname = getFlowName(flowid);
		try{
			Workflow wf = new BasicWorkflow(destribute);
			wf.setStorePara(dbm);
			// 10000: initial action
			entryId = wf.initialize(wfname, 10000, new HashMap());
		} catch (Exception e){
			throw new WorkFlowException(e.getMessage());
		}
		// The long id goes through its decimal string, so an id beyond int range makes parseInt
		// throw NumberFormatException; this happens outside the try, so the exception is not
		// wrapped.
		return Integer.parseInt(String.valueOf(entryId));
	}

	@Override
	public List getAllFlowDefData() throws WorkFlowException {
		return null;
	}

	@Override
	public List getCurrentSteps(int entryid) throws WorkFlowException {
		List steplist = new ArrayList();
		try {
			Workflow wf = new BasicWorkflow("1");
			wf.setStorePara(dbm);
			List tasks = wf.getCurrentSteps(entryid);
			for(int i =0; i< tasks.size();i++){
				Step sobj = (Step) tasks.get(i);
				WorkStepVO sv = new WorkStepVO();
				sv.stepID = sobj.getStepId();
				// Same long-to-int conversion as createFlow; here an overflow is wrapped as
				// WorkFlowException.
				sv.stepInsID = Integer.parseInt(String.valueOf(sobj.getId()));
				// Current steps report their owner as principal, while getFinishedSteps reports
				// the caller who completed the step.
				sv.setPrincipal(sobj.getOwner());
				sv.startdate = DateUtil.convertDateToString(sobj.getStartDate());
				sv.enddate = DateUtil.convertDateToString(sobj.getFinishDate());
				steplist.add(sv);
			}
		} catch (Exception e) {
			throw new WorkFlowException(e.getMessage());
		}
		return steplist;
	}

	@Override
	public WorkFlowVO getInsFlowDefData(String flowinsid)
			throws WorkFlowException {
		return null;
	}

	@Override
	public List getFinishedSteps(int entryid) throws WorkFlowException {
		List steplist = new ArrayList();
		try {
			Workflow wf = new BasicWorkflow("1");
			wf.setStorePara(dbm);
			List tasks = wf.getHistorySteps(entryid);
			for(int i =0; i< tasks.size();i++){
				Step sobj = (Step) tasks.get(i);
				WorkStepVO sv = new WorkStepVO();
				sv.stepID = sobj.getStepId();
				sv.stepInsID = Integer.parseInt(String.valueOf(sobj.getId()));
				sv.setPrincipal(sobj.getCaller());
				sv.startdate = DateUtil.convertDateToString(sobj.getStartDate());
				sv.enddate = DateUtil.convertDateToString(sobj.getFinishDate());
				steplist.add(sv);
			}
		} catch (Exception e) {
			throw new WorkFlowException(e.getMessage());
		}
		return steplist;
	}

	@Override
	public int getParentFlowInsId(int entryid) throws WorkFlowException {
		return 0;
	}

	@Override
	public String getRelevantDataValue(int entryid, String key)
			throws WorkFlowException {
		return null;
	}
	@Override
	public List getSelsetFlowDefData(String objecttype) throws WorkFlowException {
		return null;
	}
	@Override
	public List getUserWorkItem(String user) throws WorkFlowException {
		return null;
	}
	/**
	 * 该entry是否流程结束
	 */
	@Override
	public boolean isFlowInsEnd(int entryId) throws WorkFlowException {
		// Any lookup error is raised as a WorkFlowException.
		boolean bRet = false;
		Workflow wf = new BasicWorkflow("1");
		try {
			wf.setStorePara(dbm);
			// 4: completed entry state
   			bRet = wf.getEntryState(entryId) == 4;
		} catch (Exception e) {
			throw new WorkFlowException(e.getMessage());
		}
		return bRet;
	}

	@Override
	public void reassignWorkItem(int entryid, String sender, String wiID, String receiver) throws WorkFlowException {
		Workflow wf = new BasicWorkflow(wiID);
		try{
			wf.setStorePara(dbm);
			
			// These two keys stay in inputs after the call, so later actions on this instance also
			// see them.
			inputs.put("currentOwner0", receiver);
			inputs.put("selStep", sender);
			
			// 10002: reassignment action
			wf.doAction(entryid, 10002, inputs);
		}	catch (Exception e){
			throw new WorkFlowException(e.getMessage());
		}
	}

	@Override
	public void setActor(int entryid, String key, String value)
			throws WorkFlowException {
		// The entry id is ignored; the value only reaches the engine with the next doAction call.
		// setRelevantData does the same.
		inputs.put(key, value);
	}

	@Override
	public void setBranchFlowEnd(int entryid) throws WorkFlowException {
		
	}

	@Override
	public void setBranchFlowStart(int entryid) throws WorkFlowException {
	
	}

	@Override
	public void setDBHost(String dbhost, String scheme) {
		
	}

	@Override
	public String convertUserName(String username) {
		return null;
	}

	@Override
	public void setDBManager(DBManager dbm) {
		this.dbm = dbm;
	}

	@Override
	public void setDBUser(String dbuser, String dbpwd) {
	
	}

	@Override
	public void setHost(String host, String scheme) {
		
	}

	@Override
	public void setMgrUser(String hostuser, String pwd) {
		
	}

	@Override
	public void setMonitor(String dbhost, String scheme) {
		
	}

	@Override
	public void setRelevantData(int entryid, String key, String value)
			throws WorkFlowException {
		inputs.put(key, value);
	}

	@Override
	public boolean startFlow(int entryid, String destribute)
			throws WorkFlowException {
   		/**
   		 * 启动工作流，初始节点的下一步
   		 */
		boolean bRet = true;
		Workflow wf = new BasicWorkflow(destribute);
		try{
			wf.setStorePara(dbm);
			// The result is true whenever no exception occurs; failures are reported only by the
			// exception.
			wf.doAction(entryid, 1, inputs);
		}	catch (Exception e){
			throw new WorkFlowException(e.getMessage());
		}
		return bRet;
	}

	@Override
	public boolean haltFlow(int entryid, String destribute)
			throws WorkFlowException {
   		/**
   		 * 撤回
   		 */
		boolean bRet = true;
		Workflow wf = new BasicWorkflow(destribute);
		try{
			wf.setStorePara(dbm);
			// 10001: halt action
			wf.doAction(entryid, 10001, inputs);
		}	catch (Exception e){
			throw new WorkFlowException(e.getMessage());
		}
		return bRet;
	}

	@Override
	public List getNextSteps(int entryid, String stepID)
			throws WorkFlowException {
		
		List nextid = new ArrayList();
		try{
			Workflow wf = new BasicWorkflow("1");
			wf.setStorePara(dbm);
			// History steps are scanned first, then current steps, so finished successors come
			// before active ones. For stepID "12", history instance 31 with previous ids [12] and
			// current instance 40 with [9,12] give ["31","40"].
			List steplist = wf.getHistorySteps(entryid);
			for (int i=0;i < steplist.size(); i++){
				Step sobj = (Step) steplist.get(i);
				// stepID is parsed once per step, so a non-numeric value fails only when the entry
				// has at least one step.
				if (isNextStep(Long.parseLong(stepID), sobj)){
					nextid.add(String.valueOf(sobj.getId()));
				}
			}
			steplist = wf.getCurrentSteps(entryid);
			for (int i=0;i < steplist.size(); i++){
				Step sobj = (Step) steplist.get(i);
				if (isNextStep(Long.parseLong(stepID), sobj)){
					nextid.add(String.valueOf(sobj.getId()));
				}
			}
		}	catch (Exception e){
			throw new WorkFlowException(e.getMessage());
		}
		
		if (nextid == null) nextid = new ArrayList();
		
		return nextid;
	}

	/**
	 * Linear scan; a step with no previous ids never matches.
	 */
	private boolean isNextStep(long stepid, Step sobj) {
		boolean bRet = false;
		long [] prev = sobj.getPreviousStepIds();
		
		for(int i=0;i < prev.length; i++){
			if (prev[i] == stepid){
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}

	private String getFlowName(int flowid){
		String objecttype, flowcode;
		String ret = "";
		try {
			// The name is objecttype_flowcode, the same name WorkflowCreator registers in
			// workflows.xml for the generated file.
			String sql = "select objecttype, flowcode from cfg_workflow where flowid="+flowid;
			List list = dbm.executeQueryVector3(sql);
			// If several rows come back, the last one wins; an error is only printed, and whatever
			// name was built before it is returned.
			for(int i=0; i< list.size(); i++){
				Hashtable ht = (Hashtable)list.get(i);
				objecttype = ht.get("OBJECTTYPE").toString();
				flowcode = ht.get("FLOWCODE").toString();
				ret = objecttype + "_" + flowcode;
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}

}
