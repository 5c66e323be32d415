/*
 * Declares the workflow operations callers use without touching an engine directly: model creation
 * and deployment, definition queries keyed by flowdefid and stepdefid, runtime control keyed by
 * process instance and step ids, and variable access. Steps cross the boundary as StepPair records
 * and step kinds as integer codes. ActivitiWorkflowImp is the implementation, handed out by
 * WorkflowImpFactory.
 */
package com.galnevia.bpm.engine.imp;

import com.galnevia.business.utils.DBManager;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface IWorkflow {
	/**
	 * The implementation uses this manager only when completing work, so set it first.
	 */
	public void setDBManager(DBManager dbm);
	public String newWorkflow() throws Exception;
	public String pubWorkflow(String modelId) throws Exception;
	public String newWorkflowStep(String flowdefid) throws Exception;
	public List<String> getStepList(String flowdefid) throws Exception;
	/**
	 * In the implementation the codes are 1 start, 2 end, 4 approve, 6 review, 8 process, and -1
	 * for any other shape.
	 */
	public int getStepType(String flowdefid,String stepdefid) throws Exception;
	public String getStartDefStep(String flowdefid) throws Exception;
	public String getFinishDefStep(String flowdefid) throws Exception;
	public List<StepPair> getNextDefStepList(String flowdefid, String stepdefid) throws Exception;
	public List<StepPair> getNextStepList(String processInstanceId, String stepId) throws Exception;
	public List<String> getUserTasks(int userId) throws Exception;
	public List<StepPair> getStartStepList(String flowdefid) throws Exception;
	public String startFlow(String flowdefid) throws Exception;
	/**
	 * A "stepUser" entry in params is treated as step-to-users assignments, not as a process
	 * variable.
	 */
	public String startFlow(String flowdefid, Map<String, Object> params) throws Exception;
	public void compelteWork(String stepId) throws Exception;
	public List<StepPair> getRunningStepList(String procId) throws Exception;
	public void assign(String root, String stepId, String userId) throws Exception;
	public String getUser(String root, String stepId) throws Exception;
	public boolean isFinished(String procId) throws Exception;
	public boolean isFinished(String procId, String stepId) throws Exception;
	public boolean isPFinished(String procId,String stepId) throws Exception;
	public boolean isSPFinished(String root, String procId, String stepDefId) throws Exception;
	
	public StepPair getFirstStep(String procId) throws Exception;
	public String getOper(String root, String stepId, String key) throws Exception;
	public String getMyStep(String procId, String userId) throws Exception;
	public void haltFlow(String procId) throws Exception;
	public void setVariableValue(String root, String stepId, String key, String value) throws Exception;
	public String getVariableValue(String root, String stepId, String key) throws Exception;
	public void setPVariableValue(String root, String procId, String key, String value) throws Exception;
	public String getPVariableValue(String root, String stepId, String key) throws Exception;
	public String getParentNode(String procId, String taskID) throws Exception;
	public void setUser(String procId, String taskDefId, String users) throws Exception;
	/**
	 * The only operation that declares no checked exception.
	 */
	public List<JSONObject> getAllDefTaskSteps(String flowdefid);
}
