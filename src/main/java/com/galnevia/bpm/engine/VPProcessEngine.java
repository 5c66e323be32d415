package com.galnevia.bpm.engine;

import com.galnevia.business.utils.DBManager;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;

/**
 * 引擎接口
 */
public interface VPProcessEngine {
	
	/**
	 * Exposes the underlying Activiti engine. The getters below return its standard services.
	 */
	public ProcessEngine getActivitiEngine();
	
	public RepositoryService getRepositoryService();
	
	public RuntimeService getRuntimeService();
	
	public TaskService getTaskService();
	
	public HistoryService getHistoryService();
	
	public ManagementService getManagementService();
	
	public IdentityService getIdentityService();
	
	/**
	 * 创建模型对象
	 * @return
	 */
	public Model newModel();
	
	/**
	 * 保存模型对象
	 * @param modelData
	 */
	public void saveModel(Model modelData);
	
	/**
	 * 添加模型资源
	 * @param modelId
	 * @param source
	 */
	public void addModelEditorSource(String modelId, byte[] source);
	
	/**
	 * 模型图片
	 * @param modelId
	 * @return
	 */
	public byte[] getModelImage(String modelId);
	
	/**
	 * 创建模型
	 * @return
	 */
	public String creatEmptyModel();
	
	/**
	 * 删除模型
	 * @param modelId
	 */
	public void deleteModel(String modelId);
	
	/**
	 * 布署模型
	 * @param modelId 模型ID
	 * @throws Exception
	 */
	public String deployModel(String modelId) throws Exception;
	
	/**
	 * 获取所有模型
	 * @return
	 */
	public List<Model> getModels();
	
	/**
	 * 获取指定模型的布署列表
	 * @param modeleId
	 * @return
	 */
	public List<Deployment> getModelDeployments(String modeleId);
	
	/**
	 * 获取模型对应的流程信息
	 * @param modelId
	 * @return
	 */
	public List<ProcessDefinition> getProcessByModel(String modelId);
	
	/**
	 * 获取指定流程的流程实例
	 * @param processId
	 * @return
	 */
	public List<ProcessInstance> getProcessInstancesByProcessId(String processId);
	
	/**
	 * 获取模型所有UserTask
	 * @param modelId
	 * @return
	 */
	public List<String> getModelUserTasks(String modelId);
	
	/**
	 * 删除布署模型
	 * @param deploymentId 布署ID
	 * @param cascade true 级联删除 false 非级联删除
	 */
	public void deleteDeployment(String deploymentId, boolean cascade);
	
	/**
	 * 启动流程
	 * @param processId
	 * @param variables 流程变量
	 * @return
	 */
	public ProcessInstance startProcessInstance(String processId, Map<String, Object> variables);
	
	/**
	 * 停止流程
	 * @param processInstanceId
	 */
	public void suspendProcessInstance(String processInstanceId);
	
	/**
	 * 重新启动流程
	 * @param processInstanceId
	 */
	public void activateProcessInstance(String processInstanceId);
	
	/**
	 * 查询挂起的流程实例
	 * @return
	 */
	public List<ProcessInstance> suspendedProcessInstances();
	
	/**
	 * 查询激活状态的流程实例
	 * @return
	 */
	public List<ProcessInstance> activedProcessInstances();
	
	/**
	 * 获取流程表单
	 * @param processId
	 * @return
	 */
	public String getFormId(String processId);
	
	/**
	 * 查询指定用户的任务
	 * @param userId
	 * @return
	 */
	public List<Task> getUserTasks(String userId);
	
	/**
	 * 查询指定流程实例的任务
	 * @param processInstanceId
	 * @return
	 */
	public List<Task> getProcessTasks(String processInstanceId);
	
	/**
	 * 任务指定执行人
	 * @param taskId
	 * @param userId
	 */
	public void assigneTask(String taskId, String userId);
	
	/**
	 * 执行流程任务
	 * @param taskId 任务ID
	 * @param dbm
	 */
	public void completeTask(String taskId, DBManager dbm) throws Exception;
	
	/**
	 * 删除流程任务
	 * @param taskId
	 * @param cascade true 级联删除 false 非级联删除
	 */
	public void deleteTask(String taskId, boolean cascade);
	
	/**
	 * 判断流程实例是否结束
	 * @param processInstanceId
	 * @return
	 */
	public boolean processInstanceFinished(String processInstanceId);
	
	/**
	 * 获取流程实例的起始任务
	 * @param processInstanceId
	 * @return
	 */
	public Task processInstanceFirstTask(String processInstanceId);
	
	/**
	 * 
	 * @param taskId
	 * @param varName
	 * @return
	 */
	public String getCurTaskVariableVal(String taskId, String varName);
	
	/**
	 * 
	 * @param taskId
	 * @param varName
	 * @return
	 */
	public String getHisTaskVariableVal(String taskId, String varName);
	
	/**
	 * 获取流程实例中的某个任务
	 * @param processInstanceId
	 * @param taskDefKey
	 * @return
	 */
	public Task getUserTaskFromProcessInstance(String processInstanceId, String taskDefKey);
	
	/**
	 * 查询流程实例中当前活动的任务
	 * 
	 * @param processInstanceId
	 * @return
	 */
	public List<Task> getProcessInstanceNextTasks(String processInstanceId);
	
	/**
	 * 获取模型中所有图形
	 * @param modelId
	 * @return
	 */
	public List<String> getAllShapes(String modelId);
	
	/**
	 * 获取模型中指定的图形信息
	 * @param modelId
	 * @param shapeId
	 * @return
	 */
	public String getShape(String modelId, String shapeId);
	
	/**
	 * 获取开始节点信息
	 * @param processInstanceId
	 * @return
	 */
	public HistoricActivityInstance getStartEventNodeAct(String processInstanceId);
	
	/**
	 * 获取流程实例执行的节点信息
	 * @param processInstanceId
	 * @return
	 */
	public List<HistoricActivityInstance> gatProcessInsanceActSteps(String processInstanceId);
	
	/**
	 * 保存流程变量
	 * @param executionId
	 * @param varName
	 * @param varValue
	 * @param varType
	 */
	public void setVariable(String executionId, String varName, String varValue, String varType);
	
	/**
	 * 删除流程实例
	 * @param processInstanceId
	 */
	public void delProcessInstantce(String processInstanceId);
	
	/**
	 * 下一个任务节点列表
	 * @param processInstanceId
	 * @param taskId
	 * @return
	 */
	public List<JSONObject> getProcessNextTaskNodes(String processInstanceId, String taskId);
	
	/**
	 * 获取模型中指定类型的节点
	 * @param modelId
	 * @param nodeType
	 * @return
	 */
	public List<JSONObject> getModelNodeByType(String modelId, String nodeType);
	
	/**
	 * 获取流程模型JSON
	 * @param modelId
	 * @return
	 */
	public JSONObject getModelJson(String modelId);
	
	/**
	 * 
	 * @param processInstanceId
	 * @param varName
	 * @return
	 */
	public Object getProcessInstanceVar(String processInstanceId, String varName);
	
	/**
	 * 设置步骤处理人
	 * @param processInstanceId
	 * @param stepId
	 * @param userIds
	 */
	public void setStepUsers(String processInstanceId, String stepId, List<String> userIds);
	
	/**
	 * 设置步骤处理人
	 * @param processInstanceId
	 * @param stepId
	 * @param userId
	 */
	public void setStepUsers(String processInstanceId, String stepId, String userId);
	
	/**
	 * 获取任务父执行ID
	 * @param taskId
	 * @return
	 */
	public String getTaskParentExId(String taskId) throws Exception;
	
	/**
	 * Reports whether the given execution has ended.
	 */
	public boolean isExecutionEnded(String executionId);
	
	/**
	 * Declares Exception and returns nothing. getProcessImg returns the image as a String and
	 * declares none.
	 */
	public void genProcessImg(String processInstanceId) throws Exception;
	
	public String getProcessImg(String processInstanceId);
	
	/**
	 * 下一个任务节点列表
	 * @param processInstanceId
	 * @param taskId
	 * @return
	 */
	public List<JSONObject> getProcessNextSingleStepNodes(String processInstanceId, String taskId);
	
	/**
	 * 获取任务的处理人
	 * @param taskId
	 * @return
	 */
	public String getTaskUser(String taskId);
	
	/**
	 * 删除流程
	 * @param flowId
	 * @param cascade
	 */
	public void delProcess(String flowId, boolean cascade);
	
	/**
	 * 获取流程的任务信息
	 * @param processInstanceId
	 * @return
	 */
	public List<HistoricTaskInstance> gatProcessInsanceDefSteps(String processInstanceId);
	
	/**
	 * 获取任务处理路线
	 * @param taskId
	 * @param taskIds
	 * @param processInstanceId
	 * @return
	 */
	public List<String> getLineFromTaskIds(String taskId, String taskIds, String processInstanceId);
	
	/**
	 * 判断任务是否结束
	 * @param taskId
	 * @return
	 */
	public boolean isTaskEnded(String taskId);
	
	/**
	 * 获取指定流程实例的顶级流程实例ID
	 * @param processInstanceId
	 * @return
	 */
	public String getTopLevelId(String processInstanceId) throws Exception;
	
	/**
	 * 获取任务变量值
	 * @param taskId
	 * @param varName
	 * @return
	 */
	public String getTaskVal(String taskId, String varName);
	
	/**
	 * 保存流程实例变量
	 * @param processInstanceId
	 * @param varName
	 * @param varValue
	 */
	public void setExecutionVal(String processInstanceId, String varName, String varValue);
	
	/**
	 * 获取流程实例变量
	 * @param processInstanceId
	 * @param varName
	 * @return
	 */
	public String getExecutionVal(String processInstanceId, String varName);
	
	
	/**
	 * Takes two task definition ids rather than the task instance ids used by getLineFromTaskIds.
	 */
	public List<String> getLineFromTaskDefIds(String fromTaskDefId, String toTaskDefId);
	
	/**
	 * 流程是否按顺序处理到提交的步骤
	 * @param processId
	 * @param subId
	 * @return
	 */
	public boolean isSequenEndedBySubId(String processId, String subId);
}
