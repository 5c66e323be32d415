/*
 * Adapts a VPProcessEngine, created once per instance in the constructor, to the IWorkflow
 * operations. Definition queries read model nodes as JSON by type or shape. Runtime queries turn
 * the engine's Task or HistoricActivityInstance objects into StepPair records. startFlow splits a
 * "stepUser" entry out of the caller's parameters and hands it to a ConditionService, which
 * travels into the process as the "conditionService" variable. The DBManager given to setDBManager
 * is used only by compelteWork, so it must be set before that call or null is passed to the
 * engine.
 */
package com.galnevia.bpm.engine.imp;

import com.galnevia.bpm.engine.EngineGenerator;
import com.galnevia.bpm.engine.VPProcessEngine;
import com.galnevia.bpm.engine.service.ConditionService;
import com.galnevia.bpm.engine.service.ConditionServiceFactory;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.task.Task;

public class ActivitiWorkflowImp implements IWorkflow {

	private DBManager dbm;
	/**
	 * Shared by every method; no method replaces it after construction.
	 */
	private VPProcessEngine engine;
	
	public ActivitiWorkflowImp() {
		// WorkflowImpFactory builds a new wrapper on each call, so genEngine runs once per
		// wrapper.
		engine = EngineGenerator.genEngine();
	}
	
	@Override
	public void setDBManager(DBManager dbm) {
		this.dbm = dbm;

	}

	@Override
	public String newWorkflow() throws Exception {
		// The returned model id is the value pubWorkflow takes to deploy that model.
		return engine.creatEmptyModel();
	}

	@Override
	public String newWorkflowStep(String flowdefid) throws Exception {
	
		return null;
	}
	
	public String pubWorkflow(String modelId) throws Exception {
		return engine.deployModel(modelId);
	}

	@Override
	public List<String> getStepList(String flowdefid) throws Exception {
		// Shape ids come back in the engine's order, unfiltered.
		List<String> shapesUid = engine.getAllShapes(flowdefid);
		
		return shapesUid;
	}
	
	public int getStepType(String flowdefid, String stepdefid) throws Exception {
		// The shape string is mapped to a numeric code by getType; for example "approveTask" gives
		// 4 and an unrecognised shape gives -1.
		String oSNRElement = engine.getShape(flowdefid,stepdefid);
		return getType(oSNRElement);
	}
	
	public String getStartDefStep(String flowdefid) throws Exception {
		List<JSONObject> startSteps = engine.getModelNodeByType(flowdefid, "StartNoneEvent");
		// When a model has several start events only the first is reported; with none the result
		// is null.
		if (startSteps.size() > 0) {
			return startSteps.get(0).getString("resourceId");
		}
		return null;
	}
	
	public String getFinishDefStep(String flowdefid) throws Exception {
		List<JSONObject> endSteps = engine.getModelNodeByType(flowdefid, "EndNoneEvent");
		// Same rule as the start step: first end event, or null when the model has none.
		if (endSteps.size() > 0) {
			return endSteps.get(0).getString("resourceId");
		}
		return null;
	}
	
	public List<StepPair> getNextDefStepList(String flowdefid, String stepdefid) throws Exception {
		List<JSONObject> nSteps = engine.getProcessNextSingleStepNodes(flowdefid, stepdefid);
		List<StepPair> steps = new ArrayList<StepPair> ();
		for (JSONObject node : nSteps) {
			StepPair p = new StepPair();
			p.flowdefid = flowdefid;
			// Next steps are keyed by the node's "id" field, and stepid stays null because no
			// runtime task exists yet.
			p.stepdefid = node.getString("id");
			steps.add(p);
		}
		return steps;
	}
	
	public List<StepPair> getNextStepList(String processInstanceId, String stepId) throws Exception {
		List<Task> ts = engine.getProcessInstanceNextTasks(processInstanceId);
		List<StepPair> pairs = new ArrayList<StepPair>();
		for (Task task : ts) {
			StepPair stepPair = new StepPair();
			// Each pair carries the runtime task id alongside the definition id and the task's
			// definition key.
			stepPair.stepid = task.getId();
			stepPair.flowdefid = task.getProcessDefinitionId();
			stepPair.stepdefid = task.getTaskDefinitionKey();
			pairs.add(stepPair);
		}
		return pairs;
	}
	
	public List<String> getUserTasks(int userId) throws Exception {
		// The numeric id is turned into text by concatenation, so 42 becomes "42".
		List<Task> tasks = engine.getUserTasks(userId+"");
		List<String> taskIds = new ArrayList<String>();
		for (Task task : tasks) {
			taskIds.add(task.getId());
		}
		return taskIds;
	}
	
	public List<StepPair> getStartStepList(String processInstanceId) throws Exception {
		List<Task> ts = engine.getProcessInstanceNextTasks(processInstanceId);
		List<StepPair> pairs = new ArrayList<StepPair>();
		for (Task task : ts) {
			StepPair stepPair = new StepPair();
			stepPair.stepid = task.getId();
			stepPair.flowdefid = task.getProcessDefinitionId();
			stepPair.stepdefid = task.getTaskDefinitionKey();
			pairs.add(stepPair);
		}
		return pairs;
	}

	@Override
	public String startFlow(String flowdefid) throws Exception {
		// With null params the process starts with only the conditionService variable.
		return startFlow(flowdefid,null);
	}
	
	@SuppressWarnings("unchecked")
	public String startFlow(String flowdefid, Map<String, Object> params) throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		ConditionService cs = ConditionServiceFactory.getInstance();

		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// The "stepUser" value must be a Map of step keys to user strings; a non-Map value
				// fails the cast with ClassCastException, a null value fails at keySet, and the
				// entry is never copied into the process variables.
				if (key.equals("stepUser")) {
					Map<String, String> su = (Map<String, String>) params.get(key);
					Iterator<String> iter = su.keySet().iterator();
					while (iter.hasNext()) {
						String nkey = iter.next();
						// For params {"stepUser": {"task1": "7,8"}, "amount": 100} this calls
						// setUsers("task1", "7,8"), and values ends as amount plus
						// conditionService.
						cs.setUsers(nkey, su.get(nkey));
					}
				} else {
					values.put(key, params.get(key));
				}
				
			}
		}
		
		// Added after the loop, so a caller key named "conditionService" is overwritten.
		values.put("conditionService", cs);
		return engine.startProcessInstance(flowdefid, values).getProcessInstanceId();
	}

	@Override
	public void compelteWork(String taskId) throws Exception {
		// Passes the stored DBManager through; it is null if setDBManager was never called.
		engine.completeTask(taskId, dbm);
		
	}
	
	public List<StepPair> getRunningStepList(String processInstanceId) throws Exception {
		// Uses getProcessTasks, unlike the next-step methods, which use
		// getProcessInstanceNextTasks.
		List<Task> ts = engine.getProcessTasks(processInstanceId);
		List<StepPair> pairs = new ArrayList<StepPair>();
		for (Task task : ts) {
			StepPair stepPair = new StepPair();
			stepPair.stepid = task.getId();
			stepPair.flowdefid = task.getProcessDefinitionId();
			stepPair.stepdefid = task.getTaskDefinitionKey();
			pairs.add(stepPair);
		}
		return pairs;
	}

	@Override
	public void assign(String root, String stepId, String userId) throws Exception {
		engine.assigneTask(stepId, userId);
		
	}

	@Override
	public String getUser(String root, String stepId) throws Exception {
		return engine.getTaskUser(stepId);
	}

	@Override
	public boolean isFinished(String procId) throws Exception {
		return engine.processInstanceFinished(procId);
	}
	
	public boolean isFinished(String procId, String stepId) throws Exception {
		return engine.isTaskEnded(stepId);
	}
	
	public boolean isPFinished(String procId, String stepId) throws Exception {
		return engine.isExecutionEnded(stepId);
	}

	@Override
	public boolean isSPFinished(String root, String procId, String stepDefId) throws Exception {
		return engine.isSequenEndedBySubId(procId, stepDefId);
	}

	@Override
	public StepPair getFirstStep(String processInstanceId) throws Exception {
		// A null activity means no start event was found, and the method then returns null instead
		// of an empty pair.
		HistoricActivityInstance ai = engine.getStartEventNodeAct(processInstanceId);
		StepPair stepPair = new StepPair();
		if (ai != null) {
			stepPair.flowdefid = ai.getProcessDefinitionId();
			stepPair.stepdefid = ai.getActivityId();
			stepPair.stepid = ai.getId();
		}else {
			stepPair = null;
		}
		return stepPair;
	}

	@Override
	public String getOper(String root, String stepId, String key) throws Exception {
		return engine.getTaskVal(stepId, key);
	}

	@Override
	public String getMyStep(String procId, String userId) throws Exception {
		// Returns null when the user has no task in this process instance.
		Task t = engine.getUserTaskFromProcessInstance(procId, userId);
		if (t != null) {
			return t.getId();
		} else {
			return null;
		}
	}

	@Override
	public void haltFlow(String procId) throws Exception {
		engine.delProcessInstantce(procId);
		
	}

	@Override
	public void setVariableValue(String processInstanceId, String taskId, String key, String value) throws Exception {
		engine.setVariable(processInstanceId, taskId, key, value);
	}

	@Override
	public String getVariableValue(String processInstanceId, String taskId, String key) throws Exception {
		// Reads through the engine's historic task variable lookup, keyed by task id and name.
		return engine.getHisTaskVariableVal(taskId, key);
	}

	@Override
	public void setPVariableValue(String processInstanceId, String taskId, String key, String value) throws Exception {
		// The P variants work on execution-level values addressed by the task id, while
		// setVariableValue and getVariableValue work on task variables.
		engine.setExecutionVal(taskId, key, value);
	}

	@Override
	public String getPVariableValue(String processInstanceId, String taskId, String key) throws Exception {
		return engine.getExecutionVal(taskId, key);
	}
	
	public String getParentNode(String processInstanceId, String taskId) throws Exception {
		return engine.getTaskParentExId(taskId);
	}

	@Override
	public void setUser(String processInstanceId, String stepdefid, String users) throws Exception {
		// Sets users for one step definition of a running instance, whereas startFlow registers
		// users on the ConditionService before the instance starts.
		engine.setStepUsers(processInstanceId, stepdefid, users);
	}

	/**
	 * Matching is case-insensitive, so "ApproveTask" also gives 4; a null key throws
	 * NullPointerException.
	 */
	private int getType(String key) {
		if (key.equalsIgnoreCase("StartNoneEvent")) { //开始节点
			return 1;
		}else if (key.equalsIgnoreCase("EndNoneEvent")) { //结束节点
			return 2;
		}else if (key.equalsIgnoreCase("approveTask")) { //审批节点
			return 4;
		}else if (key.equalsIgnoreCase("reviewTask")) { //复核
			return 6;
		}else if (key.equalsIgnoreCase("processTask")) { //执行
			return 8;
		}
		
		return -1;
	}

	@Override
	public List<JSONObject> getAllDefTaskSteps(String flowdefid) {
		List<JSONObject> steps = engine.getModelNodeByType(flowdefid, "UserTask");
		// A null or empty node list yields a new empty list, so callers never receive null.
		if (steps == null || steps.size() == 0) {
			return new ArrayList<JSONObject>();
		}else {
			List<JSONObject> nsteps = new ArrayList<JSONObject>();
			for (JSONObject step : steps) {
				JSONObject step1 = new JSONObject();
				step1.put("id", step.getString("resourceId"));
				// Each UserTask node is reduced to its resourceId and its properties.name; a node
				// without these throws from the json-lib getters.
				step1.put("name", step.getJSONObject("properties").getString("name"));
				nsteps.add(step1);
			}
			return nsteps;
		}
	}
}
