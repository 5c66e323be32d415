/*
 * Exposes workflow operations as request handlers. Each public method reads its inputs from the
 * params map and delegates to a helper built for that call (mostly WFProductor, otherwise
 * ProcessDao, FlowMap, FlowInsMap, FromToolsConfigDao or WFEventHelper) over the inherited dbm
 * connection. It then returns a HashMap whose keys the caller reads. Starting a flow can take two
 * calls: startFlow either runs the flow at once or returns the steps that still need users, and
 * setStepsUsers then starts the flow with the users the caller chose. The list handlers fill a
 * search VO passed in by the caller through setDirtyList, and several handlers report failures as
 * com.sun.star.uno.RuntimeException with user-facing messages.
 */
package com.galnevia.bpm.process;

import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.bpm.engine.service.MultiInstanceFlowNoUserException;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.beans.WFEventHelper;
import com.galnevia.bpm.process.dao.ProcessDao;
import com.galnevia.bpm.process.vo.EntityHisWFSearchVO;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WFMyTurnStepSearchVO;
import com.galnevia.bpm.process.vo.WFProcessedSearchVO;
import com.galnevia.bpm.process.vo.WFStartedByMeSearchVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.service.DispatchService;
import com.galnevia.command.CommandRequest;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.collections.MapUtils;

/**
 * Holds no fields of its own, so no state is kept between requests beyond what dbm and the helpers
 * persist.
 */
public class WFProcessService extends DispatchService {

	
	public HashMap entityWFCard(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		// MapUtils.getInteger returns null for a missing or non-numeric value, so unboxing into
		// int throws NullPointerException when objecttype or objectid is absent; the other
		// handlers share this rule for their int keys.
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(), this.dbm);
		int count = flowPro.getRunningFlowCount(objectType, objectid);
		
		result.put("runningCount", count);
		
		return result;
	}
	

	public HashMap wfInsInfo(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(), this.dbm);
		
		// getFlowInfo's result is returned as is unless its status is 1 (flow not finished), in
		// which case the matching running instance replaces it.
		WorkflowVO vo = flowPro.getFlowInfo(objectType, objectid, flowInsId);
		
		if(vo.status == 1){
			//流程未完成，从运行中的流程里取对应实例
			List flowInsList = flowPro.getRunningFlow(objectType, objectid);
			// An unfinished flow with no running instances is treated as an expired page; if
			// instances exist but none has flowInsId, vo keeps the getFlowInfo result.
			if(flowInsList == null || flowInsList.size() ==0){
				throw new com.sun.star.uno.RuntimeException("页面不存在，可能已过期！");
			}
			Iterator it = flowInsList.iterator();
			while(it.hasNext()){
				WorkflowVO tmp = (WorkflowVO)it.next();
				if(tmp.flowInsID == flowInsId){
					vo = tmp;
					break;
				}
			}
		}
		result.put("WorkflowVO", vo);
		return result;
	}
	
	/**
	 * 获取对象可用的工作流列表,包含对象可用的和主对象可用的
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap entityUseableFWList(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(), this.dbm);
		
		result.put("flowList", flowPro.getFlowList(objectType, objectid));
		
		return result;
	}
	
	/**
	 * 获取对象运行中的工作流
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap entityRunningWFInsList(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(), this.dbm);
		
		result.put("flowInsList", flowPro.getRunningFlow(objectType, objectid));
		
		return result;
	}
	
	/**
	 * 直接执行工作流，如果有需要设置人员的，返回步骤列表，调用方需要展示查看，并设置人员
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap startFlow(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		int flowId = MapUtils.getInteger(params,"flowid");
		
		// Unlike the read-only handlers, this one builds WFProductor from the whole user info
		// object rather than only the user ID.
		WFProductor flowPro = new WFProductor(command.getUserInfo(), this.dbm);
		List stepUserVoList = flowPro.start(objectType, objectid, flowId);
		//按步骤ID从小到大排序，前台显示顺序为流程从开始到结束
		Collections.sort(stepUserVoList, new Comparator(){
			public int compare(Object vo1, Object vo2) {
				StepUserVO so1 = (StepUserVO)vo1;
				StepUserVO so2 = (StepUserVO)vo2;
				return so1.stepid - so2.stepid;
			}
		});
		
		Integer followFlowInsId = null;
		JSONArray stepUserVoListJArr=new JSONArray();
		// An empty list means no step needs users chosen, so the flow is started, its start step
		// instance looked up and executed in one request.
		if (stepUserVoList==null||stepUserVoList.size()==0){
			//执行工作流，返回流程实例ID
			followFlowInsId = flowPro.startAction(objectType, objectid, flowId, null);
			int stepInsId = flowPro.getStartStepInsID(objectType, objectid, followFlowInsId);
			//执行开始步骤
			int followStepInsId = flowPro.execFirstAction(followFlowInsId, stepInsId);
			result.put("followStepInsId", followStepInsId);
		}else{
			
			// Each step is converted with -1 as the last argument because no flow instance exists
			// yet; flowInsId stays null in the result, which tells the caller to pick users and
			// call setStepsUsers.
			JSONConvertor con=new JSONConvertor(flowPro);
			
			for (int i = 0,t=stepUserVoList.size(); i < t; i++) {
				stepUserVoListJArr.add(con.stepUserVOToJSON((StepUserVO)stepUserVoList.get(i),objectType,objectid,-1));
			}
			
			result.put("stepUserVoList", stepUserVoList);
			result.put("stepUserVoListJArr", stepUserVoListJArr);
		}
		
		result.put("flowInsId", followFlowInsId);
		
		return result;
	}
	
	/**
	 * 为流程设置人员，并执行流程
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap setStepsUsers(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		int flowId = MapUtils.getInteger(params,"flowid");
		// Expected to be the StepUserVO list that startFlow returned, after the caller filled in
		// users; it is passed to both startAction and setStepUser.
		List stepUserVoList = (List) params.get("stepUserVoList");
		
		try {
			WFProductor flowPro = new WFProductor(command.getUserInfo(), this.dbm);
			int flowInsId = flowPro.startAction(objectType, objectid, 
					flowId, stepUserVoList);
			int stepInsId = flowPro.getStartStepInsID(objectType, objectid, flowInsId);
			//设置人员
			flowPro.setStepUser(flowInsId, stepInsId, stepUserVoList);
			//执行开始步骤
			int followStepInsId = flowPro.execFirstAction(flowInsId, stepInsId);
			
			result.put("flowInsId", flowInsId);
			result.put("followStepInsId", followStepInsId);
			
		} catch (MultiInstanceFlowNoUserException e) {
			e.printStackTrace();
			throw new com.sun.star.uno.RuntimeException("流程未能成功发起！步骤“"+e.getStepDefName()+"”必须设置处理人。");
		}
		
		return result;
	}
	
	/**
	 * 获取我的待办中的流程信息
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap getStepForPprocess(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		int flowInsId = MapUtils.getInteger(params,"flowInsId");
		// -1 (the default) or any non-positive value selects the first of the user's steps in this
		// instance.
		int stepInsId = MapUtils.getInteger(params, "stepInsId", -1);
		int flowId = MapUtils.getInteger(params, "flowid");
		// Defaults to true; when false the form buttons are not loaded and btnList is absent from
		// the result.
		boolean canFrom=MapUtils.getBoolean(params, "witchBtn", true);
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(),this.dbm);
		List stepList = flowPro.getMySteps(Integer.parseInt(command.getUserInfo().getUserID()),flowInsId);
		
		StepVO currStepVo = null;
		if(stepList != null && stepList.size()>0){
			if(stepInsId>0){
				// Scans from the end back to index 0; with no match the loop finishes with i at 0,
				// so e.g. three steps and an unknown stepInsId leave currStepVo on element 0.
				for (int i = stepList.size()-1; i>=0; i--) {//根据stepInsId找步骤，找不到时停在第一个步骤
					currStepVo=(StepVO)stepList.get(i);
					if(currStepVo.stepInsID==stepInsId){
						break;
					}
				}
			}else{
				currStepVo = (StepVO)stepList.get(0);
			}
		}
		if(currStepVo!=null){
			// User mode 2 is grab mode: the step must be claimed here, and a failed claim means
			// another user may already hold it.
			if(currStepVo.getUserMode()==2){
				
				boolean canDo=flowPro.grab(flowInsId,currStepVo.stepInsID);//抢办模式的步骤先领用一次
				if(!canDo){
					throw new com.sun.star.uno.RuntimeException("步骤初始化失败！可能已被他人领用。");
				}
			}
			
			if(canFrom){
				//加载表单
				FromToolsConfigDao dao=new FromToolsConfigDao(this.dbm);
				// All IDs are passed as strings; flowId comes from the request, while the step IDs
				// come from the chosen step.
				Object buttons=dao.getFormButtonsLists(flowId+"",currStepVo.stepid+"",flowInsId+"",currStepVo.stepInsID+"",command.getUserInfo().getUserID());
				result.put("btnList", buttons);
			}
		}
		// currStepVo is null when the user has no steps in this flow instance, and then no grab or
		// button lookup happens.
		result.put("currStepVo", currStepVo);
		
		return result;
	}
	

	/*我的待办 START*/
	/**
	 * 我的待办
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap wfMyTurnSteps(Map params, CommandRequest command) throws Exception{
		HashMap result=new HashMap();
		WFMyTurnStepSearchVO searchVo=(WFMyTurnStepSearchVO)params.get("searchVo");
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(),this.dbm);
 		// The user ID is parsed to int, so a non-numeric ID raises NumberFormatException.
 		List stepList =flowPro.getMySteps(Integer.parseInt(command.getUserInfo().getUserID()));

		searchVo.setDirtyList(stepList);
		result.put("searchVo", searchVo);
		return result;
	}
	/**
	 * 我发起的
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap wfStartedByMe(Map params, CommandRequest command) throws Exception{
		HashMap result=new HashMap();
		WFStartedByMeSearchVO searchVo=(WFStartedByMeSearchVO)params.get("searchVo");
		// Parsing and re-concatenating normalises the ID string, e.g. "007" becomes "7".
		WFProductor flowPro = new WFProductor(Integer.parseInt(command.getUserInfo().getUserID())+"",this.dbm);
		
		// A negative filter queries statuses "1,2,3"; otherwise the filter ID itself is the status
		// string, e.g. 2 becomes "2".
		searchVo.setDirtyList(flowPro.getMyFlow(Integer.parseInt(command.getUserInfo().getUserID()), 
				searchVo.getFilterId()<0?"1,2,3":searchVo.getFilterId()+""));
		
		result.put("searchVo", searchVo);
		return result;
	}
	
	/**
	 * 我已处理的
	 * 
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap wfProcessed(Map params, CommandRequest command) throws Exception{
		HashMap result=new HashMap();
		
		WFProcessedSearchVO searchVo=(WFProcessedSearchVO)params.get("searchVo");
		WFProductor flowPro = new WFProductor(Integer.parseInt(command.getUserInfo().getUserID())+"",this.dbm);
		
		String queryStatus=null;
		// Filter mapping: negative or 4 gives "1,2,3", 5 gives "2,3", 1 gives "1"; any other
		// value, such as 0, 2 or 3, leaves queryStatus null when passed to getMyPastFlows.
		if (searchVo.getFilterId()< 0||searchVo.getFilterId()==4)//取执行中、已完成、中止的流程
			queryStatus="1,2,3";
		else if (searchVo.getFilterId()==5)//中止
			queryStatus="2,3";
		else if(searchVo.getFilterId()==1)//流程进行中
			queryStatus="1";
		
		searchVo.setDirtyList(flowPro.getMyPastFlows(Integer.parseInt(command.getUserInfo().getUserID()),queryStatus));
		
		result.put("searchVo", searchVo);
		return result;
	}
	/*我的待办 END*/
	/**
	 * 中止流程，remark为中止原因
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap stopFlowIns(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int flowInsId = MapUtils.getInteger(params,"flowInsId");
		// The reason defaults to an empty string; the returned map is always empty.
		String remark = MapUtils.getString(params, "remark","");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(),this.dbm);
		flowPro.haltAction(flowInsId, remark);
		
		return result;
	}
	
	/**
	 * 获取阶段配置参数
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap getPhaseParams(Map params, CommandRequest command) throws Exception {
		HashMap result=new HashMap();
		
		// The objectid parameter is used as the project ID for the phase lookup.
		int tm_proid = MapUtils.getInteger(params, "objectid");
		
		ProcessDao pdao = new ProcessDao(this.dbm,Integer.parseInt(command.getUserInfo().getUserID()));
		Object phaseVO = pdao.getPhaseParams(tm_proid);
		
		result.put("phaseVo", phaseVO);
		
		return result;
	}
	
	/**
	 * 获取WBS配置参数
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap getWBSParams(Map params, CommandRequest command) throws Exception {
		
		HashMap result=new HashMap();
		
		int tm_proid = MapUtils.getInteger(params, "objectid");
		
		ProcessDao pdao = new ProcessDao(this.dbm,Integer.parseInt(command.getUserInfo().getUserID()));
		Object wbsVO = pdao.getWBSParams(tm_proid);
		
		// Stored under the key "hashtable", which callers must use to read the WBS parameters.
		result.put("hashtable", wbsVO);
		
		return result;
	}

	
	/**
	 * 获取工作流在工作引擎中ID
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap toEngId(Map params, CommandRequest command) throws Exception {
		HashMap result=new HashMap();
		
		int flowId = MapUtils.getInteger(params, "flowid");
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		
		FlowMap flowMap=new FlowMap(this.dbm);
		FlowInsMap flowInsMap=new FlowInsMap(this.dbm);
		
		// Maps BPM IDs to engine IDs: the flow definition via FlowMap and the flow instance via
		// FlowInsMap.
		result.put("engFlowId", flowMap.toEngPubFlow(flowId));
		result.put("engFlowInsId", flowInsMap.toEngFlow(flowInsId));
		
		return result;
	}
	
	/**
	 * 外置引擎过来时，根据引擎步骤实例ID号，获取BPM步骤实例ID
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap getStepId(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		String engStepInsId = MapUtils.getString(params, "engStepInsId");
		boolean isCurrStep = MapUtils.getBoolean(params, "isCurrStep",false);
		
		FlowInsMap flowInsMap=new FlowInsMap(this.dbm);
		
		// Translates the engine's step instance ID into the BPM step instance, then reads that
		// instance's step definition ID from obj_wfs_info.
		int stepInsId= flowInsMap.toVPFlowStep(flowInsId, engStepInsId);
		// The IDs are concatenated into the SQL as ints; stepInsId comes from toVPFlowStep, not
		// from the request.
		int stepId=dbm.executeQueryInt("select stepid from obj_wfs_info where wfid="+flowInsId+" and wfstepid="+stepInsId);
		
		result.put("stepid", stepId);
		
		// When isCurrStep is true, stepInsId is replaced by an instance of the same step
		// definition whose status is not 1, with the query ordered by startdate newest first.
		if(isCurrStep){
			stepInsId=dbm.executeQueryInt("select wfstepid from obj_wfs_info where wfid="+flowInsId+" and stepid="+stepId+" and status!=1 order by startdate desc");
		}
		result.put("stepInsId", stepInsId);
		
		return result;
	}
	
	/**
	 * 进入处理页面时，以集体方式执行步骤，先要通过此方法进行领用
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap grab(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		int stepInsId = MapUtils.getInteger(params, "stepInsId");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(),this.dbm);
		// Returns whether this user claimed the step; getStepForPprocess makes the same call for
		// grab-mode steps.
		boolean success = flowPro.grab(flowInsId, stepInsId);
		
		result.put("success", success);
		
		return result;
	}
	
	/**
	 * 对象历史工作流列表
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap entityHisWF(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int objectType = MapUtils.getInteger(params, "objecttype");
		int objectid = MapUtils.getInteger(params, "objectid");
		// Read under "searchVO" with a capital VO, unlike the "searchVo" key used by the list
		// handlers above.
		EntityHisWFSearchVO pvo = (EntityHisWFSearchVO)params.get("searchVO");
		
		WFProductor flowPro = new WFProductor(command.getUserInfo().getUserID(), this.dbm);
		// Only finished flows of the object are listed; the caller's search VO receives them
		// through setDirtyList.
		List list = flowPro.getFinishedFlow(objectType, objectid);
		
		pvo.setDirtyList(list);
		
		result.put("searchVO", pvo);
		
		return result;
	}
	
	/**
	 * 获取运营日志
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap getWFOperationLogs(Map params, CommandRequest command) throws Exception {
		
		HashMap result=new HashMap();
		
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		// Each filter defaults to null when absent; flowInsId is still required.
		String operuser = MapUtils.getString(params, "operuser",null);
		String opertype = MapUtils.getString(params, "opertype",null);
		String flowname = MapUtils.getString(params, "flowname",null);
		String startDate1 = MapUtils.getString(params, "startDate1",null);
		String startDate2 = MapUtils.getString(params, "startDate2",null);
		
		ProcessDao pdao = new ProcessDao(this.dbm);
		List list = pdao.getWFOperationLogs(flowInsId,operuser,opertype,flowname,startDate1,startDate2);
		
		result.put("list", list);
		
		return result;
	}
	
	/**
	 * 触发事件，如打印
	 * @param params
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public HashMap fireEvent(Map params, CommandRequest command) throws Exception{
		
		HashMap result=new HashMap();
		
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		int stepInsId = MapUtils.getInteger(params, "stepInsId",-1);
		String engventId = MapUtils.getString(params, "eventType",null);
		
		// Only the WFS_PRINT event type is handled; any other type, or none, does nothing and
		// returns an empty map.
		if("WFS_PRINT".equals(engventId)){
			WFEventHelper.firePrint(this.dbm,flowInsId,stepInsId,command.getUserInfo());
		}
		
		return result;
	}
}
