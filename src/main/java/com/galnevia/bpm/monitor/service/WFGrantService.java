/*
 * Handles the workflow grant commands: it picks a branch by action name, and each branch either
 * returns an empty map, builds a grant-target tree, lists grants, loads a grant for editing, or
 * saves, stops or deletes grants through one WFGrantDAO. A tree is built in two passes.
 * getJsonData makes the root object-type rows, then getFlowJsonData or getFlowInsJsonData expands
 * each root into flow or flow-instance rows, and step rows below them, according to granttype.
 * List rows become a single-quoted JSON-like string in getJSONDate, and free-text values pass
 * through esc. Every exception raised inside the dispatch is turned into a failure response rather
 * than rethrown.
 */
package com.galnevia.bpm.monitor.service;

import com.galnevia.bpm.config.WorkflowManager;
import com.galnevia.bpm.config.dao.FlowTreeDao;
import com.galnevia.bpm.config.vo.WStepBaseInfo;
import com.galnevia.bpm.config.vo.WorkflowBaseInfo;
import com.galnevia.bpm.config.vo.WorkflowCondition;
import com.galnevia.bpm.config.vo.WorkflowInfo;
import com.galnevia.bpm.monitor.dao.WFGrantDAO;
import com.galnevia.bpm.monitor.vo.GrantInfoVO;
import com.galnevia.bpm.monitor.vo.SearchGrantVO;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WFGrantService extends AbstractService {

	/**
	 * One logger shared by every instance; all failures caught in service are logged at fatal
	 * level with their stack trace.
	 */
	private static ILogger log = LoggerManager.getInstance().create(WFGrantService.class.getName());
	
	@Override
	public CommandResponse service(Command command)
			throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		CommandResponse commandResponse = new CommandResponse();
		
		// A null or empty action name fails here, before the DAO is built or the user id is
		// parsed.
		String exeCommand = commandRequest.getActionName();
		if(exeCommand == null || exeCommand.equals("")){
			log.debug(exeCommand + "命令不存在");
			commandResponse.setRetMsg("此命令不存在");
			commandResponse.setFailFlag(true);
			return commandResponse;
		}
		WFGrantDAO dao = new WFGrantDAO(dbm);
		// The user id is parsed before the try block, so a non-numeric id throws
		// NumberFormatException out of service instead of becoming a failure response.
		int loginUserID= Integer.parseInt(commandRequest.getUserInfo().getUserID());
		HashMap data = commandRequest.getData();
		try {
			//工作流授权工具栏
			if(exeCommand.equals("getMe2OtherGrantListToolbar")){
				commandResponse.setData(new HashMap());
			//自定义对象授权工具栏	
			}else if(exeCommand.equals("getSystemCfgGrantListToolbar")){
				commandResponse.setData(new HashMap());
				
			//查询流程实例树
			}else if(exeCommand.equals("searchFlowInsData")){
				// A missing granttype key makes toString throw, and the catch below reports it;
				// for instance trees only "3" (flow instances) and "4" (instance steps) add rows
				// below the roots.
				String granttype = data.get("granttype").toString();
				JSONArray jsonArray = getFlowInsJsonData(this.getJsonData(), granttype, loginUserID + "");
				HashMap a = new HashMap();
				a.put("jArr", jsonArray);
				commandResponse.setData(a);
			//停用授权
			}else if(exeCommand.equals("stopWFGrant")){
				List workItemIDList  = (List) data.get("workItemIDList");
				dao.stopWFGrant(workItemIDList);
				commandResponse.setData(new HashMap());
				
			//删除授权	
			}else if(exeCommand.equals("deleteWFGrant")){
				List workItemIDList  = (List) data.get("workItemIDList");
				dao.deleteWFGrant(workItemIDList);
				commandResponse.setData(new HashMap());
			
			//查询流程树
			}else if(exeCommand.equals("searchFlowData")){
				String granttype = data.get("granttype").toString();
				// Here "1" yields flow leaves and "2" yields flows with their steps; any other
				// value leaves only the root rows that have at least one flow.
				JSONArray jsonArray = getFlowJsonData(this.getJsonData(), granttype);
				HashMap a = new HashMap();
				a.put("jArr", jsonArray);
				commandResponse.setData(a);
			//授权列表
			}else if(exeCommand.equals("getGrantListData")){
				String sortName = (String) data.get("sortName");
				String sortDir = (String) data.get("sortDir");
				String pageNo = (String) data.get("pageNo");
				String pageSize = (String) data.get("pageSize");
				SearchGrantVO svo = (SearchGrantVO) data.get("svo");
				// The paging and sort values are passed to the DAO as the strings received, and
				// the logged-in user id is passed as a string.
				Vector vt = dao.getGrantListData(sortName,sortDir,pageNo,pageSize,loginUserID+"",svo);
				String jsonData = this.getJSONDate(vt, dao);
				HashMap jsonmap = new HashMap();
				jsonmap.put("json", jsonData);
				// The total is read from the same DAO after the list query, so it must stay after
				// getGrantListData.
				jsonmap.put("rowTotal", dao.getRowTotal());//总行数
				commandResponse.setData(jsonmap);
				
			//创建|编辑保存	
			}else if(exeCommand.equals("saveWFGrant")){
				GrantInfoVO grantInfoVO = (GrantInfoVO) data.get("grantInfoVO");
				// When checkGrant reports true, the grant is refused; the thrown exception is
				// caught below and its message becomes the response message.
				boolean tzGrant = dao.checkGrant(grantInfoVO,loginUserID+"");
				if(tzGrant){
					throw new Exception("此流程/步骤是其他人授权给你的，你不允许转授权");
				}else{
					dao.saveWFGrantInfo(grantInfoVO,commandRequest.getUserInfo().getUserID());
					commandResponse.setData(new HashMap());
				}
				
			}else if(exeCommand.equals("getMe2OtherGrantList")){
				commandResponse.setData(new HashMap());
			}else if(exeCommand.equals("getOther2MeGrantListToolbar")){
				commandResponse.setData(new HashMap());
			}else if(exeCommand.equals("getOther2MeGrantList")){
				commandResponse.setData(new HashMap());
			//初始化新建|编辑页面
			}else if(exeCommand.equals("getCreateWFGrant")){
				GrantInfoVO grantInfoVO = new GrantInfoVO();
				// All five keys must be present; a missing one throws NullPointerException from
				// toString, which ends as a failure response.
				String id = data.get("id").toString();
				String objid = data.get("objid").toString();
				String fromType = data.get("fromType").toString();
				String flowexpid = data.get("flowexpid").toString();
				String stepexpid = data.get("stepexpid").toString();
				// An empty id means a new grant: the logged-in user becomes the grantor, and when
				// opened from "nowStep" the form is preset to type "4" with the given flow and
				// step ids. A non-empty id loads the stored grant by id and objid instead.
				if("".equals(id)){
					grantInfoVO.setGrantuserid(commandRequest.getUserInfo().getUserID());
					grantInfoVO.setGrantuserName(commandRequest.getUserInfo().getUserName());
					if("nowStep".equals(fromType)){
						grantInfoVO.setFlowid(flowexpid);
						grantInfoVO.setFlowandstep(dao.getFlowandstep(flowexpid, stepexpid));
						grantInfoVO.setGranttype("4");
						grantInfoVO.setStepid(stepexpid);
					}
				}else{
					grantInfoVO = dao.getGrantInfoVOById(grantInfoVO,id, objid);
				}
				HashMap rMap = new HashMap();
				rMap.put("grantInfoVO", grantInfoVO);
				commandResponse.setData(rMap);
				
			}else if(exeCommand.equals("getCreateWFGrantToolbar")){
				commandResponse.setData(new HashMap());
			}else if(exeCommand.equals("getSysCreateWFGrantToolbar")){
				commandResponse.setData(new HashMap());
				
			}else{
				commandResponse.setRetMsg("此命令不存在");
				commandResponse.setFailFlag(true);
			}
		} catch (Exception e) {
			log.fatal(e.getMessage(), e);
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		return commandResponse;
	}
	
	/**
	 * Builds one object per row, joined by commas with no enclosing brackets, so two rows give
	 * "{...},{...}". Keys and values use single quotes. The id and user-id columns are written
	 * as-is, while names and the flow/step path go through esc. Any null column throws
	 * NullPointerException from toString.
	 */
	private String getJSONDate(Vector vt,WFGrantDAO dao) throws SQLException, Exception {
		StringBuffer json=new StringBuffer();
		Hashtable dataTable=new Hashtable();
		for(int i=0;i<vt.size();i++){
			dataTable = (Hashtable) vt.get(i);
			// Only the first row is written without a leading comma, which keeps the list well
			// formed for any row count, including none (empty string).
			if(i == 0){
				json=json.append("{");
			}else{
				json=json.append(",{");
			}
			json=json.append("'id':'" + dataTable.get("ID").toString() + "',");
			json=json.append("'fobjid':'" + dataTable.get("FOBJID").toString() + "',");
			json=json.append("'grantuserid':'" + dataTable.get("GRANTUSERID").toString() + "',");
			json=json.append("'granteduserid':'" + dataTable.get("GRANTEDUSERID").toString() + "',");
			// Each non-empty date is parsed and re-formatted with the same pattern. Text after the
			// seconds, such as a fractional part, is dropped; a value that does not start in this
			// pattern throws ParseException and fails the whole command. Empty dates stay empty.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startDate = dataTable.get("STARTDATE").toString();
			if(!"".equals(startDate)){
				startDate=sf.format(sf.parse(startDate));
			}
			String endDate = dataTable.get("ENDDATE").toString();
			if(!"".equals(endDate)){
				endDate=sf.format(sf.parse(endDate));
			}
			String createDate = dataTable.get("CREATEDATE").toString();
			if(!"".equals(createDate)){
				createDate=sf.format(sf.parse(createDate));
			}
			json=json.append("'startdate':'" +startDate  + "',");
			json=json.append("'enddate':'" + endDate + "',");
			json=json.append("'createuserid':'" + dataTable.get("CREATEUSERID").toString() + "',");
			json=json.append("'createdate':'" + createDate + "',");
			json=json.append("'fobjid':'" + dataTable.get("FOBJID").toString() + "',");
			json=json.append("'flowid':'" + dataTable.get("FLOWID").toString() + "',");
			json=json.append("'stepid':'" + dataTable.get("STEPID").toString() + "',");
			String granttype = dataTable.get("GRANTTYPE").toString();
			json=json.append("'granttype':'" + granttype + "',");
			// Types "0" to "4" each get a label, and types "1" to "4" also get a path from the
			// DAO; any other type writes neither granttypeStr nor flowandstep.
			if("0".equals(granttype)){//所有
				json=json.append("'granttypeStr':'所有',");
				json=json.append("'flowandstep':'',");
			}else if("1".equals(granttype)){//流程
				json=json.append("'granttypeStr':'流程',");
				json=json.append("'flowandstep':'" + esc(dao.getFlowandstep(dataTable, granttype)) + "',");
			}else if("2".equals(granttype)){//步骤
				json=json.append("'granttypeStr':'步骤',");
				json=json.append("'flowandstep':'" + esc(dao.getFlowandstep(dataTable, granttype)) + "',");
			}else if("3".equals(granttype)){//运行中流程
				json=json.append("'granttypeStr':'运行中流程',");
				json=json.append("'flowandstep':'" + esc(dao.getFlowandstep(dataTable, granttype)) + "',");
			}else if("4".equals(granttype)){//运行中步骤
				json=json.append("'granttypeStr':'运行中步骤',");
				json=json.append("'flowandstep':'" + esc(dao.getFlowandstep(dataTable, granttype)) + "',");
			}
			json=json.append("'canuse':'" + esc(dataTable.get("CANUSE").toString()) + "',");
			json=json.append("'grantusername':'" + esc(dataTable.get("GRANTUSERNAME").toString()) + "',");
			// The granted user's name is fetched through the DAO once per row rather than taken
			// from the row itself.
			json=json.append("'grantedusername':'" + esc(dao.getUsersName(dataTable.get("GRANTEDUSERID").toString())) + "',");
			json=json.append("'createusername':'" + esc(dataTable.get("CREATEUSERNAME").toString()) + "',");
			json=json.append("'flowname':'" + esc(dataTable.get("FLOWNAME").toString()) + "',");
			json=json.append("'stepname':'" + esc(dataTable.get("STEPNAME").toString()) + "'");
			json=json.append("}");
		}
		return json.toString();
	}

	private static String esc(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	/**
	 * 创建对象类型json数据
	 */
	private JSONArray getJsonData() throws Exception{
		// Every root row has parent "-1", is marked non-leaf, and uses "0" for flow and step.
		// Project-related rows appear only with VP access, the contract rows only with the
		// contract module, and the document row only when global_high_doc is set. Task types are
		// added only when their flag is 1. Custom objects are added in every case, read from
		// upper-case DISPLAYNAME and ENTITYID keys.
		JSONArray jArr = new JSONArray();
				
		TasksDAO tasksDAO = new TasksDAO();
		List tsType = tasksDAO.getTasksView(dbm);
		Vector otherType = tasksDAO.getSimpleObject(dbm);
		//项目
		if(PlatformUtils.isVPAccess()){
			String id = "0";
			this.getJsonRow(jArr, "项目群组", id, "-1", false,"0","0","","");
			id = "1";
			this.getJsonRow(jArr, "项目", id, "-1", false,"0","0","","");
			//合同、预算、费用
			if(GlobalVariable.hasContractModule()){
				id = "9";
				this.getJsonRow(jArr, "合同", id, "-1", false,"0","0","","");
				id = "45";
				this.getJsonRow(jArr, "预算明细", id, "-1", false,"0","0","","");
				id = "46";
				this.getJsonRow(jArr, "费用明细", id, "-1", false,"0","0","","");
			}
			//高层计划
			id = "21";
			this.getJsonRow(jArr, "高层计划-阶段", id, "-1", false,"0","0","","");
			id = "23";
			this.getJsonRow(jArr, "高层计划-里程碑", id, "-1", false,"0","0","","");
			id = "22";
			this.getJsonRow(jArr, "高层计划-交付物", id, "-1", false,"0","0","","");
			//文档
			if(GlobalVariable.global_high_doc){
				id = "41";
				this.getJsonRow(jArr, "文档", id, "-1", false,"0","0","","");
			}
			id = "24";
			this.getJsonRow(jArr, "高层计划-活动", id, "-1", false,"0","0","","");
			id = "31";
			this.getJsonRow(jArr, "WBS元素", id, "-1", false,"0","0","","");
			//任务单类型
			for(int i=0;i<tsType.size();i++){
				TSTypeVO vo = (TSTypeVO) tsType.get(i);
				int flag=vo.getFlag();
				if(flag == 1){
					id = vo.getTstypeid()+"";
					this.getJsonRow(jArr, "任务单-"+vo.getTsname(), id, "-1", false,"0","0","","");
				}
			}
		}
		//自定义对象
		if(otherType!=null){
			for(int i=0; i<otherType.size(); i++){
				Hashtable tb = (Hashtable) otherType.get(i);
				String name = tb.get("displayname".toUpperCase()).toString();
				String o_id = tb.get("entityid".toUpperCase()).toString();
				this.getJsonRow(jArr, name, o_id, "-1", false,"0","0","","");
			}
		}
		return jArr;
	}
	
	/**
	 * Appends one tree node; _id and _parent link the nodes into a tree, and flowandstep carries
	 * the slash-joined display path.
	 */
	private void getJsonRow(JSONArray root,String name,String id,String relationId,
			boolean is_leaf,String flowid,String stepid,String flowandstep,String objectInsName){
		JSONObject jObj = new JSONObject();
		jObj.element("_id", id);
		jObj.element("_parent", relationId);
		jObj.element("_is_leaf", is_leaf);
		jObj.element("name", name);
		jObj.element("flowid", flowid);
		jObj.element("stepid", stepid);
		jObj.element("flowandstep", flowandstep);
		jObj.element("objectInsName", objectInsName);
		// 图标按去掉 flow_/step_ 前缀后的数字取
		jObj.element("img",EntityUtils.getCfgEntityIcon(Integer.valueOf(id.replaceAll("flow_", "").replaceAll("step_", ""))));
		root.add(jObj);
	}
	
	
	/**
	 * 生成流程树
	 * @param rootTree
	 * @param granttype
	 * @return
	 * @throws Exception
	 */
	private JSONArray getFlowJsonData(JSONArray rootTree,String granttype) throws Exception{
		// Roots with no workflows are dropped entirely. Each kept root is added once, before its
		// children, so parents precede children in the array.
		JSONArray jArr = new JSONArray();
		List flowList = null;
		WorkflowInfo flow=null;
		JSONObject jObj=null;
		WorkflowManager flowmanager = new WorkflowManager(dbm);
		for(int i=0;i<rootTree.size();i++){
			jObj = (JSONObject) rootTree.get(i);
			flowList = flowmanager.getWorkflowSumList(Integer.valueOf(jObj.get("_id").toString()));
			String parentName = jObj.get("name").toString();
			if(flowList != null && flowList.size() > 0){
				// element sets the flag on the root object from rootTree itself and returns that
				// same object, so the input array is changed too.
				JSONObject jObjT=jObj.element("_is_leaf", false);
				jArr.add(jObjT);
				for(int j=0;j<flowList.size();j++){
					flow = (WorkflowInfo) flowList.get(j);
					WorkflowBaseInfo b = flow.info;
					WorkflowCondition con = flow.cond;
					String flowName=b.flowname;
					// Flow rows hang under the flow's own entityid, and their path is root name
					// plus flow name; for example root X with flow F gives "X/F".
					if("1".equals(granttype)){
						this.getJsonRow(jArr, b.flowname, "flow_"+b.flowid, b.entityid+"", true,b.flowid+"","0",parentName+"/"+flowName,"");
					}else if("2".equals(granttype)){
						// With type "2", a flow is added as a non-leaf only if it has steps, and
						// flows with no steps are left out. Each step leaf's parent is "flow_"
						// plus the flow id, and its path is, for example, "X/F/S".
						List stepList = flowmanager.getWorkflowStepList(Integer.valueOf(jObjT.get("_id").toString()), b.flowid);
						if(stepList!=null&&stepList.size()!=0){
							this.getJsonRow(jArr, b.flowname, "flow_"+b.flowid, b.entityid+"", false,b.flowid+"","0",parentName+"/"+flowName,"");
							for(int k=0;k<stepList.size();k++){
								WStepBaseInfo wstep=(WStepBaseInfo) stepList.get(k);
								String stepId=wstep.stepid+"";
								String stepName=wstep.stepname;
								this.getJsonRow(jArr, wstep.stepname, "step_"+stepId, "flow_"+b.flowid, true,b.flowid+"",stepId,parentName+"/"+flowName+"/"+stepName,"");
							}
						}
					}
				}
			}
		}
		return jArr;
	}
	
	/**
	 * 流程实例
	 * @param rootTree
	 * @param granttype
	 * @throws Exception 
	 */
	private JSONArray getFlowInsJsonData(JSONArray rootTree,String granttype,String userid) throws Exception{
		// Follows the same two-level pattern as getFlowJsonData, but over flow instances the given
		// user can see. Rows use instance ids, hang under the root's entity id, and insert the
		// business object's name into the path, for example "X/O/F" or "X/O/F/S". The object name
		// is also stored as objectInsName.
		JSONArray jArr = new JSONArray();
		List flowList = null;
		WorkflowVO flow=null;
		JSONObject jObj=null;
		WFProductor flowmanager = new WFProductor(userid, dbm);
		for(int i=0;i<rootTree.size();i++){
			jObj = (JSONObject) rootTree.get(i);
			String entityid=jObj.get("_id").toString();
			flowList = flowmanager.getAllFlowList(Integer.valueOf(entityid),Integer.parseInt(userid));
			String parentName = jObj.get("name").toString();
			if(flowList != null && flowList.size() > 0){
				JSONObject jObjT=jObj.element("_is_leaf", false);
				jArr.add(jObjT);
				for(int j=0;j<flowList.size();j++){
					flow = (WorkflowVO) flowList.get(j);
					String flowName=flow.flowname;
					String objectName=flow.object.objectname;
					// Type "3" makes each instance a leaf; type "4" adds an instance only when it
					// has steps and then lists its step instances beneath it.
					if("3".equals(granttype)){
						this.getJsonRow(jArr, flow.flowname, "flow_"+flow.flowInsID, entityid+"", true,flow.flowInsID+"","0",parentName+"/"+objectName+"/"+flowName,objectName);
					}else if("4".equals(granttype)){
						List stepList = flowmanager.getAllFlowStepList(Integer.valueOf(entityid), flow.flowInsID,Integer.valueOf(userid));
						if(stepList!=null&&stepList.size()!=0){
							this.getJsonRow(jArr, flow.flowname, "flow_"+flow.flowInsID, entityid+"", false,flow.flowInsID+"","0",parentName+"/"+objectName+"/"+flowName,objectName);
							for(int k=0;k<stepList.size();k++){
								StepVO wstep=(StepVO) stepList.get(k);
								String stepId=wstep.stepInsID+"";
								String stepName=wstep.stepname;
								this.getJsonRow(jArr, wstep.stepname, "step_"+stepId, "flow_"+flow.flowInsID, true,flow.flowInsID+"",stepId,parentName+"/"+objectName+"/"+flowName+"/"+stepName,objectName);
							}
						}
					}
				}
			}
		}
		return jArr;
	}
	
	/**
	 * Looks up a department name through a new FlowTreeDao on each call, using this service's dbm.
	 */
	private String getDeptName(int deptId) throws Exception{
		FlowTreeDao dao = new FlowTreeDao();
		return dao.getDeptName(dbm,deptId);
	}
	
	/**
	 * 流程干预查询用的对象类型
	 * @param commandResponse
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private CommandResponse getWFInterventionQuery(
			CommandResponse commandResponse, HashMap data) throws Exception {
		// Builds an id-to-label map from the same sources as getJsonData, but the fixed entries do
		// not depend on VP access. The map is stored under "flowObject" in the given response,
		// which is then returned.
		HashMap rMap = new HashMap();
		// Hashtable keeps no insertion order, and a later put replaces an earlier one. The fixed
		// labels are put after task types and custom objects, so they win on any shared id.
		Hashtable<String,String> flowObject=new Hashtable<String,String>();
		
		TasksDAO tasksDAO = new TasksDAO();
		List tsType = tasksDAO.getTasksView(dbm);
		Vector otherType = tasksDAO.getSimpleObject(dbm);
		
		for(int i=0;i<tsType.size();i++){
			TSTypeVO vo = (TSTypeVO) tsType.get(i);
			int flag=vo.getFlag();
			if(flag == 1){
				// Only task types whose flag is 1 are included, keyed by their type id as a
				// string.
				flowObject.put(vo.getTstypeid()+"", "任务单-"+vo.getTsname());
			}
		}
		if(otherType!=null){
			for(int i=0; i<otherType.size(); i++){
				Hashtable tb = (Hashtable) otherType.get(i);
				String name = tb.get("displayname".toUpperCase()).toString();
				String o_id = tb.get("entityid".toUpperCase()).toString();
				flowObject.put(o_id,name);
			}
		}
		flowObject.put("31","WBS元素");
		if(GlobalVariable.global_high_doc){
			flowObject.put("41","文档");
		}
		flowObject.put("24","高层计划-活动");
		flowObject.put("23","高层计划-里程碑");
		flowObject.put("22","高层计划-交付物");
		flowObject.put("21","高层计划-阶段");
		if(GlobalVariable.hasContractModule()){
			flowObject.put("9","合同");
			flowObject.put("45", "预算明细");
			flowObject.put("46", "费用明细");
		}
		
		flowObject.put("1","项目");
		flowObject.put("0","项目群组");
		rMap.put("flowObject", flowObject);
		commandResponse.setData(rMap);
		return commandResponse;
	}
}
