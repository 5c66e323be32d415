/*
 * Handles model and process-instance requests for the workflow engine by dispatching on the
 * request's action name to one private handler. Each handler reads its inputs from the request
 * data map, calls the shared engine or a DAO, and puts a fresh data map on the response, often
 * holding json-lib objects. The engine is a static shared by every instance and is created on the
 * first service call. Any handler failure is turned into an error response and written to the
 * operation record.
 */
package com.galnevia.bpm.engine.service;

import com.galnevia.bpm.engine.EngineGenerator;
import com.galnevia.bpm.engine.OperManager;
import com.galnevia.bpm.engine.VPProcessEngine;
import com.galnevia.bpm.engine.dao.DeploymentCache;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.dao.DocumentCreateDAO;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.repository.Model;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class ModelOperService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
    /**
     * Shared by all instances; it stays null until the first service call creates it.
     */
    private static VPProcessEngine engine = null;

    public ModelOperService() {
	
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    @Override
    public CommandResponse service(Command cmd) throws CommandException {
	// The class-level lock makes concurrent first calls create only one engine, and later calls
	// find it non-null and skip creation.
	synchronized (ModelOperService.class) {
	    if (engine == null) {
		engine = EngineGenerator.genEngine();
	    }
	}
	CommandRequest request = (CommandRequest) cmd;
	CommandResponse response = new CommandResponse();
	request.getUserInfo();
	// Matching is exact and case-sensitive; a name that matches no branch returns a response with
	// no data set and no exception flag.
	String action = request.getActionName();
	HashMap map = request.getData();
	HashMap dataMap = new HashMap();
	ObjectOperationRecordVO oorV = new ObjectOperationRecordVO();
	ObjectOperationRecordProcess oorp = new ObjectOperationRecordProcess();
	try {
	    if (action.equals("saveModelBaseInfo")) {
		this.saveModelBaseInfo(map, response);
	    } else if (action.equals("loadAllModels")) {
		this.loadAllModels(map, response);
	    } else if (action.equals("getModelImage")) {
		this.getModelImage(map, response);
	    } else if (action.equals("afterSaveModel")) {
		// The caller's user id is added to the same data map so the handler reads all of its
		// inputs from one place.
		map.put("userId", request.getUserInfo().getUserID());
		this.afterSaveModel(map, response);
	    } else if (action.equals("getProcessShapes")) {
		this.getProcessShapes(map, response);
	    } else if (action.equals("getProcessInstanceSteps")) {
		this.getProcessInstanceSteps(map, response);
	    } else if (action.equals("getStepInfo")) {
		map.put("userId", request.getUserInfo().getUserID());
		this.getStepInfo(map, response);
	    } else if (action.equals("genProcessImag")) {
		this.genProcessImag(map, response);
	    } else if (action.equals("getProcessImag")) {
		this.getProcessImag(map, response);
	    }
	} catch (Exception e) {
	    dataMap.put("errorMsg", e);
	    response.setData(dataMap);
	    response.setIsException(true);
	    response.setErrorCode(e.getMessage());
	    response.setRetMsg(e.getMessage());
	    oorp.doProcess(dbm, oorV, response);
	}
	return response;
    }
    @SuppressWarnings("unchecked")
    private void genProcessImag(HashMap map, CommandResponse response) throws NumberFormatException, Exception{
		String pid = map.get("pid").toString();
		engine.genProcessImg(pid);
		HashMap dataMap = new HashMap();
		// An empty data map tells the caller the image was generated; no payload is returned.
		response.setData(dataMap);
	    }
    @SuppressWarnings("unchecked")
    private void getProcessImag(HashMap map, CommandResponse response) throws NumberFormatException, Exception{
	String pid = map.get("pid").toString();
	HashMap dataMap = new HashMap();
	String imag = engine.getProcessImg(pid);
	dataMap.put("img", imag);
	response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
    private void getStepInfo(HashMap map, CommandResponse response) throws NumberFormatException, Exception{
	String userID = map.get("userId").toString();
	String pid = map.get("iid").toString();
	String stepID = map.get("taskId").toString();
	// The step summary is built for the calling user. Its fields are copied one by one into the
	// JSON, so a field added to StepVO reaches the client only if it is also added here.
	WFProductor wfp = new WFProductor(userID,dbm);
	StepVO sv = wfp.getStepSummaryInfo(pid, stepID);
	JSONObject jo = new JSONObject();
	jo.put("stepInsID", sv.stepInsID);
	jo.put("stepname", sv.stepname);
	jo.put("stepid", sv.stepid);
	jo.put("steptype", sv.steptype);
	jo.put("description", sv.description);
	jo.put("status", sv.status);
	jo.put("startdate", sv.startdate);
	jo.put("enddate", sv.enddate);
	jo.put("oper", sv.oper);
	jo.put("operdate", sv.operdate);
	jo.put("usemode", sv.getUserMode());
	jo.put("userid", sv.userid);
	jo.put("oristepInsID", sv.oristepInsID);
	jo.put("stepcode", sv.stepcode);
	jo.put("flowcode", sv.flowcode);
	jo.put("principal", sv.getPrincipal());
	HashMap dataMap = new HashMap();
	dataMap.put("step", jo);
	response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
    private void getProcessInstanceSteps(HashMap map, CommandResponse response) throws NumberFormatException, Exception{
		String pid = map.get("iid").toString();
		// Both the historic task list and the start-event activity are looked up by the instance
		// id passed as iid.
		List<HistoricTaskInstance> list = engine.gatProcessInsanceDefSteps(pid);
		HistoricActivityInstance htie = engine.getStartEventNodeAct(pid);
		JSONArray ja = new JSONArray();
		
		// When a start event is found it is always the first entry, and it is marked finished "1"
		// without checking its end time.
		if(null != htie){
			JSONObject jo = new JSONObject();
			jo.put("id", htie.getId());
			jo.put("actId", htie.getActivityId());
			jo.put("taskId", htie.getTaskId());
			jo.put("type", htie.getActivityType());
			jo.put("duration", htie.getDurationInMillis());
			jo.put("startTime", htie.getStartTime());
			jo.put("endTime", htie.getEndTime());
			jo.put("assignee", htie.getAssignee());
			jo.put("finished", "1");
			ja.add(jo);
		}
		// Each task is marked finished "1" when it has an end time and "-1" otherwise. For
		// example, a start event plus two tasks, one of them completed, gives three entries
		// flagged 1, 1, -1.
		for (HistoricTaskInstance hai : list) {
				JSONObject jo = new JSONObject();
				jo.put("id", hai.getId());
				jo.put("actId", hai.getTaskDefinitionKey());
				jo.put("taskId", hai.getId());
				jo.put("type", "userTask");
				jo.put("duration", hai.getDurationInMillis());
				jo.put("startTime", hai.getStartTime());
				jo.put("endTime", hai.getEndTime());
				jo.put("assignee", hai.getAssignee());
				jo.put("finished", hai.getEndTime()!=null?"1":"-1");
				ja.add(jo);
		}
	
		HashMap dataMap = new HashMap();
		dataMap.put("acts", ja);
		response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
    private void getProcessShapes(HashMap map, CommandResponse response) throws NumberFormatException, Exception {
	String processId = map.get("processId").toString();
	// The cached model is a JSON string for the process id. Any child shape lacking
	// properties.shapetype, stencil.id or resourceId makes json-lib throw, and the whole request
	// fails.
	String cache =new DeploymentCache().getCacheModel(processId);
	JSONObject jo = JSONObject.fromObject(cache);
	JSONArray refArray = jo.getJSONArray("childShapes");
	JSONObject jo2 = new JSONObject();
	for (int i = 0; i < refArray.size(); i++) {
	    JSONObject iJ = refArray.getJSONObject(i);
	    JSONObject jTmp = new JSONObject();
	    jTmp.put("shapeType", iJ.getJSONObject("properties").getString("shapetype"));
	    jTmp.put("stencilId", iJ.getJSONObject("stencil").getString("id"));
	    // Shapes are keyed by resourceId, so a later shape with the same id replaces the earlier
	    // entry.
	    jo2.put(iJ.getString("resourceId"), jTmp);
	}
	HashMap dataMap = new HashMap();
	dataMap.put("shapes", jo2);
	response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
    private void afterSaveModel(HashMap map, CommandResponse response) throws NumberFormatException, Exception {
	String modelId = map.get("modelId").toString();
	String userId = map.get("userId").toString();
	// userId must parse as an integer.
	new OperManager(dbm).save(Integer.valueOf(userId), modelId);
	HashMap dataMap = new HashMap();
	response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
	private void getProjectId(HashMap map, CommandResponse response){
    	// eid must parse as an integer; the DAO looks up the project related to that entity and
    	// instance, and the result is returned under projectId.
    	int entityId =  Integer.valueOf(map.get("eid").toString());
    	String iid = map.get("iid").toString();
    	int pid = new DocumentCreateDAO().getRelationProjectid(dbm, entityId,iid);
    	HashMap dataMap = new HashMap();
		dataMap.put("projectId", pid);
		response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
	private void loadAllModels(HashMap map, CommandResponse response) throws Exception{
    	// The engine returns an untyped list, which is cast element by element to Model.
    	List list = engine.getModels();
    	JSONArray ja = new JSONArray();
    	for(Model model : (List<Model>) list){
    		JSONObject jo = new JSONObject();
    		jo.put("id", model.getId());
    		jo.put("name", model.getName());
    		jo.put("key", model.getKey());
    		jo.put("version", model.getVersion());
    		jo.put("metaInfo", model.getMetaInfo());
    		jo.put("category", model.getCategory());
    		jo.put("createTime", model.getCreateTime());
    		jo.put("deploymentId", model.getDeploymentId());
    		jo.put("lastUpdateTime", model.getLastUpdateTime());
    		ja.add(jo);
    	}
    	HashMap dataMap = new HashMap();
    	// "successful" is the string "true", not a boolean.
    	dataMap.put("successful", "true");
    	dataMap.put("models", ja);
    	response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
	private void getModelImage(HashMap map, CommandResponse response){
    	HashMap dataMap = new HashMap();
		String modelId = map.get("modelId").toString();
		// The image is passed through exactly as the engine returns it.
		dataMap.put("image", engine.getModelImage(modelId));
		response.setData(dataMap);
    }
    @SuppressWarnings("unchecked")
    private void saveModelBaseInfo(HashMap map, CommandResponse response) throws Exception{
    	String modelName = map.get("modelName").toString();
		String modelDesc = map.get("modelDesc").toString();
		// The meta info is JSON built from the inputs with revision fixed at 1. For example, name
		// "Leave" and description "x" give {"name":"Leave","revision":1,"description":"x"}.
		ObjectNode modelObjectNode = new ObjectMapper().createObjectNode();
		modelObjectNode.put("name", modelName);
		modelObjectNode.put("revision", 1);
		modelObjectNode.put("description", modelDesc);
		Model model = engine.newModel();
		model.setMetaInfo(modelObjectNode.toString());
		model.setName(modelName);
		engine.saveModel(model);
		HashMap dataMap = new HashMap();
		dataMap.put("successful", "true");
		// The id is read only after saveModel, so the response carries the id of the stored model.
		dataMap.put("modelId", model.getId());
		response.setData(dataMap);
    }
}
