/*
 * Serves the browser's AJAX calls for workflows attached to business entities: starting a flow,
 * assigning step handlers, listing running and past flow instances, stopping an instance, grabbing
 * a step, firing events and reading logs and lookup parameters. Every public method follows the
 * same path. It reads the logged-in user from the session attribute userInfo and reads request
 * parameters. It puts them into a map and hands that map to the wFProcessService through
 * ServiceUtils.processService under a command name. The reply data is then written as an
 * AjaxRespVO string straight to the response writer. Each method returns null, so Struts follows
 * no forward, and any exception is turned into a failure reply instead of an error page.
 */
package com.galnevia.web.action.bpm.process;

import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.vo.EntityHisWFSearchVO;
import com.galnevia.bpm.process.vo.WFOperationInfo;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UTFDisPatchAction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class UTFProcessAction extends UTFDisPatchAction {

	/**
	 * 启动流程
	 */
	public ActionForward startFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			// Spring's getIntParameter yields null when the parameter is absent, so unboxing into
			// an int throws for a missing value as well as for a non-numeric one; the catch block
			// then reports failure.
			int objecttype = RequestUtils.getIntParameter(request, "objecttype");

			int objectid = RequestUtils.getIntParameter(request, "objectid");

			int flowid = RequestUtils.getIntParameter(request, "flowid");

			params.put("objecttype", objecttype);
			params.put("objectid", objectid);
			params.put("flowid", flowid);

			// The service reply carries the new instance id, the id of the step that follows, and
			// the step-user list already in JSON form under stepUserVoListJArr.
			CommandResponse res = ServiceUtils.processService(params, "startFlow", "wFProcessService", userInfo);
			// This cast expects an Integer under flowInsId; any other type throws
			// ClassCastException, which the catch turns into a failure reply.
			Integer flowInsId = (Integer) res.getData().get("flowInsId");

			JSONObject jsonData = new JSONObject();
			jsonData.element("objecttype", objecttype);
			jsonData.element("objectid", objectid);
			jsonData.element("flowid", flowid);
			jsonData.element("flowInsId", flowInsId);
			jsonData.element("followStepInsId", res.getData().get("followStepInsId"));

			// The list is republished under the shorter key stepUserVoList, so the client never
			// sees the service's internal key name.
			jsonData.element("stepUserVoList", res.getData().get("stepUserVoListJArr"));

			out.print(new AjaxRespVO(true, jsonData, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		// Returning null tells Struts the response is already written and no forward follows;
		// every action in this class ends this way.
		return null;
	}

	/**
	 * 设置流程各步骤的处理人
	 */
	public ActionForward setStepsUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int objecttype = RequestUtils.getIntParameter(request, "objecttype");

			int objectid = RequestUtils.getIntParameter(request, "objectid");

			int flowid = RequestUtils.getIntParameter(request, "flowid");

			JSONConvertor convertor = new JSONConvertor();
			// The convertor is given the names of the request parameters that hold the step array
			// and its length, and it reads the step-user entries from them itself.
			List stepUserVoList = convertor.parseStepUserList(request, "stepArr", "stepArrLen");

			params.put("objecttype", objecttype);
			params.put("objectid", objectid);
			params.put("flowid", flowid);
			params.put("stepUserVoList", stepUserVoList);

			CommandResponse response2 = ServiceUtils.processService(params, "setStepsUsers", "wFProcessService",
					userInfo);

			// MapUtils.getInteger returns null rather than throwing when a key is missing or not
			// convertible, so the reply text can contain the literal null.
			Integer followStepInsId = MapUtils.getInteger(response2.getData(), "followStepInsId");
			Integer flowInsId = MapUtils.getInteger(response2.getData(), "flowInsId");

			// The payload is built by hand as text with unquoted keys, for example flowInsId 12
			// and followStepInsId 30 give {flowInsId:12, followStepInsId:30}.
			out.print(new AjaxRespVO(true, "{flowInsId:" + flowInsId + ", followStepInsId:" + followStepInsId + "}", "")
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 实体的正在运行的流程实例列表
	 */
	public ActionForward entityRunningWFInsList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int objecttype = RequestUtils.getIntParameter(request, "objecttype");

			int objectid = RequestUtils.getIntParameter(request, "objectid");

			params.put("objecttype", objecttype);
			params.put("objectid", objectid);

			CommandResponse response2 = ServiceUtils.processService(params, "entityRunningWFInsList",
					"wFProcessService", userInfo);

			// The service may return no list at all; the null check below then leaves the array
			// empty and the reported count is 0.
			List<WorkflowVO> flowInsList = (List<WorkflowVO>) response2.getData().get("flowInsList");

			JSONArray jsonArray = new JSONArray();
			if (flowInsList != null) {
				JSONConvertor convertor = new JSONConvertor();
				for (int i = 0, size = flowInsList.size(); i < size; i++) {
					JSONObject jsonObject = convertor.workflowVOToJSON(flowInsList.get(i));

					jsonArray.add(jsonObject);
				}
			}
			// The count sent is the size of the converted array, which equals the number of
			// running instances returned.
			out.print(new AjaxRespVO(true, jsonArray.size(), jsonArray, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 停止流程实例
	 */
	public ActionForward stopFlowIns(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");

			// Unlike the numeric ids, the remark is optional and defaults to an empty string when
			// absent.
			String remark = RequestUtils.getStringParameter(request, "remark", "");

			params.put("flowInsId", flowInsId);
			params.put("remark", remark);

			// Only success or failure matters here; the service reply is not read.
			ServiceUtils.processService(params, "stopFlowIns", "wFProcessService", userInfo);

			out.print(new AjaxRespVO(true, null, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 获取某实体的流程业务参数
	 */
	public ActionForward getPhaseParams(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int objecttype = RequestUtils.getIntParameter(request, "objecttype");

			int objectid = RequestUtils.getIntParameter(request, "objectid");

			params.put("objecttype", objecttype);
			params.put("objectid", objectid);

			CommandResponse response2 = ServiceUtils.processService(params, "getPhaseParams", "wFProcessService",
					userInfo);

			PhaseVO phaseVo = (PhaseVO) response2.getData().get("phaseVo");

			// json-lib's boolean constructor builds a JSON null object when the flag is true, so
			// an entity without a phase is answered with a null payload instead of an empty
			// object.
			JSONObject jsonObject = new JSONObject(phaseVo == null);

			// Fields are copied only for a real phase; adding elements to the null object created
			// above would not be meaningful.
			if (phaseVo != null) {
				jsonObject.element("phaseid", phaseVo.phaseid);
				jsonObject.element("parentphaseid", phaseVo.parentphaseid);
				jsonObject.element("projectid", phaseVo.projectid);
				jsonObject.element("phaseorstep", phaseVo.phaseorstep);
				jsonObject.element("methodtemplateid", phaseVo.methodtemplateid);
				jsonObject.element("parentphaseid", phaseVo.parentphaseid);
			}

			out.print(new AjaxRespVO(true, jsonObject, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 获取某实体的流程业务参数 1. 获取wbs参数projectid
	 */
	public ActionForward getWBSParams(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int objecttype = RequestUtils.getIntParameter(request, "objecttype");

			int objectid = RequestUtils.getIntParameter(request, "objectid");

			params.put("objecttype", objecttype);
			params.put("objectid", objectid);

			CommandResponse response2 = ServiceUtils.processService(params, "getWBSParams", "wFProcessService",
					userInfo);

			// The service returns its result as a Hashtable under the key hashtable; if that entry
			// is absent the get below throws, and the caller receives a failure reply.
			Hashtable projectPhaseInfo = (Hashtable) response2.getData().get("hashtable");

			// Only projectid is forwarded, in hand-built text such as {projectid: 7}.
			out.print(new AjaxRespVO(true, "{projectid: " + projectPhaseInfo.get("projectid") + "}", "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 根据flowid、flowInsId获取其对应的引擎id
	 */
	public ActionForward toEngId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int flowid = RequestUtils.getIntParameter(request, "flowid");
			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");

			params.put("flowid", flowid);
			params.put("flowInsId", flowInsId);

			// The service maps this system's flow id and instance id to the ids used by the
			// workflow engine.
			CommandResponse response2 = ServiceUtils.processService(params, "toEngId", "wFProcessService", userInfo);

			HashMap data = response2.getData();

			JSONObject jObj = new JSONObject();
			// Engine ids are read as strings; MapUtils.getString gives null for a missing key
			// instead of throwing.
			jObj.element("engFlowId", MapUtils.getString(data, "engFlowId"));
			jObj.element("engFlowInsId", MapUtils.getString(data, "engFlowInsId"));

			// The object is serialized to a string before wrapping, so the client receives the
			// data as JSON text rather than a nested object.
			out.print(new AjaxRespVO(true, jObj.toString(), "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 获取历史数据的参数：步骤id及步骤实例id
	 */
	public ActionForward getHisParams(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");
			// The engine step instance id stays a string; when the parameter is absent it is null
			// and is passed on as such.
			String engStepInsId = RequestUtils.getStringParameter(request, "engStepInsId");

			params.put("flowInsId", flowInsId);
			params.put("engStepInsId", engStepInsId);

			// The command name getStepId differs from the action name; the service resolves the
			// step definition id and the local step instance id from the engine's step instance.
			CommandResponse response2 = ServiceUtils.processService(params, "getStepId", "wFProcessService", userInfo);

			HashMap data = response2.getData();

			JSONObject jObj = new JSONObject();
			jObj.element("stepid", MapUtils.getString(data, "stepid"));
			jObj.element("stepInsId", MapUtils.getString(data, "stepInsId"));

			out.print(new AjaxRespVO(true, jObj.toString(), "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 抢占步骤任务
	 */
	public ActionForward grab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");
			int stepInsId = RequestUtils.getIntParameter(request, "stepInsId");

			params.put("flowInsId", flowInsId);
			params.put("stepInsId", stepInsId);

			CommandResponse response2 = ServiceUtils.processService(params, "grab", "wFProcessService", userInfo);

			HashMap data = response2.getData();

			// Unboxing requires the service to put a Boolean under success; a missing entry throws
			// and is reported through the catch block.
			boolean success = (Boolean) data.get("success");

			// A lost grab is not an exception: it is sent as a failure reply carrying the fixed
			// message 已被抢占, so the client can tell it apart from a server error.
			out.print(new AjaxRespVO(success, null, success ? "" : "已被抢占").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 获取实体的流程历史
	 */
	public ActionForward entityHisWF(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			EntityHisWFSearchVO searchVO = new EntityHisWFSearchVO();
			// Paging and filter fields are taken from the request by the search object itself
			// before it is passed to the service.
			searchVO.parseRequest(request);

			int objecttype = RequestUtils.getIntParameter(request, "objecttype");
			int objectid = RequestUtils.getIntParameter(request, "objectid");

			params.put("objecttype", objecttype);
			params.put("objectid", objectid);
			params.put("searchVO", searchVO);

			CommandResponse response2 = ServiceUtils.processService(params, "entityHisWF", "wFProcessService", userInfo);

			HashMap data = response2.getData();

			// The service replies with its own copy of the search object, filled with the matching
			// flows and the total count; the local reference is replaced with that copy.
			searchVO = (EntityHisWFSearchVO) data.get("searchVO");

			// No null check is made here, unlike entityRunningWFInsList, so the service must
			// return a list even when it finds nothing.
			List<WorkflowVO> flowList = searchVO.getFlowList();
			// The count comes from the search object rather than from the list size, so it can
			// describe more rows than this reply holds.
			int count = searchVO.getCount();

			JSONArray jsonArray = new JSONArray();
			JSONConvertor convertor = new JSONConvertor();
			for (int i = 0, size = flowList.size(); i < size; i++) {
				JSONObject jObj = convertor.workflowVOToJSON(flowList.get(i));
				jsonArray.add(jObj);
			}

			out.print(new AjaxRespVO(true, count, jsonArray, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Failures here use the form of AjaxRespVO that also takes a count, with the count set
			// to 0, matching the shape of a success reply.
			out.print(new AjaxRespVO(false, 0, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 获取工作流日志
	 */
	public ActionForward getWFLogs(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");

			// All filter parameters are optional and default to null; null entries are still put
			// into the map, so the service sees every key.
			String operuser = RequestUtils.getStringParameter(request, "operuser", null);
			String opertype = RequestUtils.getStringParameter(request, "opertype", null);
			String flowname = RequestUtils.getStringParameter(request, "flowname", null);

			String startDate1 = RequestUtils.getStringParameter(request, "startDate1", null);
			String startDate2 = RequestUtils.getStringParameter(request, "startDate2", null);

			params.put("flowInsId", flowInsId);
			params.put("operuser", operuser);
			params.put("opertype", opertype);
			params.put("flowname", flowname);
			params.put("startDate1", startDate1);
			params.put("startDate2", startDate2);

			// The service command is getWFOperationLogs, not the action's own name.
			CommandResponse response2 = ServiceUtils.processService(params, "getWFOperationLogs", "wFProcessService",
					userInfo);

			HashMap data = response2.getData();

			List<WFOperationInfo> list = (List<WFOperationInfo>) data.get("list");

			JSONArray jsonArray = new JSONArray();
			JSONConvertor convertor = new JSONConvertor();
			for (int i = 0, size = list.size(); i < size; i++) {
				JSONObject jObj = convertor.wFOperationInfoToJSON(list.get(i));
				jsonArray.add(jObj);
			}

			// Here the count is simply the number of log entries returned, so this list is not
			// paged through a search object.
			out.print(new AjaxRespVO(true, list.size(), jsonArray, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, 0, null, e.getMessage()).toString());
		}

		return null;
	}

	/**
	 * 触发流程事件
	 */
	public ActionForward fireEvent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = response.getWriter();

			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");

			int stepInsId = RequestUtils.getIntParameter(request, "stepInsId");

			// The event type is passed to the service as a raw string; a missing parameter gives
			// null.
			String eventType = RequestUtils.getStringParameter(request, "eventType");

			params.put("flowInsId", flowInsId);
			params.put("stepInsId", stepInsId);
			params.put("eventType", eventType);

			// The event is applied to the given step instance of the flow instance, and the
			// service's reply is ignored.
			ServiceUtils.processService(params, "fireEvent", "wFProcessService", userInfo);

			out.print(new AjaxRespVO(true, null, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Failures use the four-argument AjaxRespVO with a count of 0, while success uses the
			// three-argument form with no data.
			out.print(new AjaxRespVO(false, 0, null, e.getMessage()).toString());
		}

		return null;
	}
}
