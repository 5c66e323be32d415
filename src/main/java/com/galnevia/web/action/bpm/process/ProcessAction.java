/*
 * Struts dispatch handlers for workflow pages that read the logged-in user from the session and
 * ids or search criteria from the request. Each handler puts its inputs into a HashMap and passes
 * them to ServiceUtils.processService with a command name and "wFProcessService". It then copies
 * values from the response's data map into request attributes and returns a named forward. The
 * class has no fields, so calls share no state. All handlers except entityWFCard catch any
 * exception, store its message under "errorMessage" and forward to "error"; exceptions in
 * entityWFCard propagate to the caller.
 */
package com.galnevia.web.action.bpm.process;

import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WFMyTurnStepSearchVO;
import com.galnevia.bpm.process.vo.WFProcessedSearchVO;
import com.galnevia.bpm.process.vo.WFStartedByMeSearchVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * DispatchAction calls the public method whose name matches the request parameter named in the
 * action mapping, so each method name here is also a URL-visible command.
 */
public class ProcessAction extends DispatchAction
{

	/**
	 * 获取正在执行的流程
	 */
	public ActionForward entityWFCard(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		// If the session holds no "userInfo", this is null and is passed to the service unchanged.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		// The "objectID" parameter supplies the object type and "workItemID" the object id; when a
		// parameter is missing both default to -1 and the display flag to 0.
		int flag = RequestUtils.getIntParameter(request, "displayflag", 0);
		int objecttype = RequestUtils.getIntParameter(request, "objectID", -1);
		int objectid = RequestUtils.getIntParameter(request, "workItemID", -1);
		// When docId is positive, only the type is replaced, taken from "objecttype"; objectid
		// still comes from "workItemID".
		if (RequestUtils.getIntParameter(request, "docId", -1) > 0)
		{ // 传过来了docId时，对象类型取自objecttype参数
			objecttype = RequestUtils.getIntParameter(request, "objecttype", -1);
		}

		// This runs after the docId override, so a type taken from "objecttype" is folded too: 33
		// becomes 31, and the flag is replaced by "rwFlag", which defaults to -1 rather than 0.
		if (objecttype >= 31 && objecttype <= 34)
		{// 31至34类型统一按31处理，显示标志取自rwFlag参数
			objecttype = 31;
			flag = RequestUtils.getIntParameter(request, "rwFlag", -1);
		}
		int phaseid = RequestUtils.getIntParameter(request, "phaseID", -1);// 阶段id
		// A positive phaseID overrides both type and id again, so an earlier fold to 31 is undone.
		// For example, objectID=33, phaseID=7, objecttype=32 gives type 32 and id 7, but the flag
		// keeps the rwFlag value set above.
		if (phaseid > 0)
		{// 表示要查询的是阶段里面正在执行的流程
			objecttype = RequestUtils.getIntParameter(request, "objecttype", -1);
			objectid = phaseid;
		}
		param.put("objecttype", objecttype);
		param.put("objectid", objectid);
		// There is no try/catch here, so a service failure or a null data map surfaces as an
		// exception from this handler instead of the error forward.
		CommandResponse res = ServiceUtils.processService(param, "entityWFCard", "wFProcessService", userInfo);
		Map dataMap = res.getData();
		// Null when the service omits "runningCount"; the cast fails if the value is not an
		// Integer.
		Integer flowinsCount = (Integer) dataMap.get("runningCount");

		request.setAttribute("objecttype", objecttype);
		request.setAttribute("objectid", objectid);
		request.setAttribute("runningCount", flowinsCount);
		request.setAttribute("displayflag", flag);

		return mapping.findForward("entityWFCard");
	}

	/**
	 * 当前实体可用流程列表
	 */
	public ActionForward entityUseableFWList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			// The no-default getIntParameter throws when the parameter is missing or not numeric,
			// which the catch below turns into the error page.
			int objecttype = RequestUtils.getIntParameter(request, "objecttype");
			int objectid = RequestUtils.getIntParameter(request, "objectid");
			param.put("objecttype", objecttype);
			param.put("objectid", objectid);
			CommandResponse res = ServiceUtils.processService(param, "entityUseableFWList", "wFProcessService",
					userInfo);
			Map dataMap = res.getData();
			List flowList = (List) dataMap.get("flowList");

			// A null or empty list sends the user to the generic message page with a hint icon
			// instead of the list page.
			if (flowList == null || flowList.size() == 0)
			{
				request.setAttribute("iconUrl", "/project/images/icon/noEnableFlow.gif");
				request.setAttribute("message", "本对象无可用流程，需有权限人员至系统管理中配置！");
				return mapping.findForward("message");
			}

			request.setAttribute("flowList", flowList);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("entityUseableFWList");

	}

	/**
	 * 下一步处理列表
	 */
	public ActionForward processStepPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			int objecttype = RequestUtils.getIntParameter(request, "objecttype");
			int objectid = RequestUtils.getIntParameter(request, "objectid");
			int flowid = RequestUtils.getIntParameter(request, "flowid");
			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");
			// Only the step ids are optional, defaulting to -1; the other four parameters are
			// required and fail into the error forward.
			Integer stepid = RequestUtils.getIntParameter(request, "stepid", -1);
			Integer stepInsId = RequestUtils.getIntParameter(request, "stepInsId", -1);
			param.put("objecttype", objecttype);
			param.put("objectid", objectid);
			param.put("flowid", flowid);
			param.put("flowInsId", flowInsId);
			param.put("stepid", stepid);
			param.put("stepInsId", stepInsId);

			CommandResponse res = ServiceUtils.processService(param, "getStepForPprocess", "wFProcessService", userInfo);
			Map dataMap = res.getData();
			StepVO currStepVo = (StepVO) dataMap.get("currStepVo");
			// The service must return a step whose stepid and stepInsID are both positive.
			// Anything else is thrown as a RuntimeException and shown through the catch block's
			// error page.
			if (currStepVo == null || currStepVo.stepid <= 0 || currStepVo.stepInsID <= 0)
			{
				throw new RuntimeException("没有需要处理的步骤");
			}

			// The button list is forwarded untyped, so the page alone decides its element type.
			Object btnList = dataMap.get("btnList");
			request.setAttribute("btnList", btnList);
			request.setAttribute("stepVo", currStepVo);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("processStepPage");

	}

	/**
	 * 我的待办
	 */
	public ActionForward wfMyTurnSteps(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			// The search object is filled from request parameters, sent to the service, and
			// replaced by the object the service returns under "searchVo". The page therefore sees
			// the returned instance, which may be null if the key is absent.
			WFMyTurnStepSearchVO searchVo = new WFMyTurnStepSearchVO();
			searchVo.parseRequest(request);
			param.put("searchVo", searchVo);

			CommandResponse res = ServiceUtils.processService(param, "wfMyTurnSteps", "wFProcessService", userInfo);
			Map dataMap = res.getData();
			searchVo = (WFMyTurnStepSearchVO) dataMap.get("searchVo");

			request.setAttribute("searchVo", searchVo);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("wfMyTurnSteps");

	}

	/**
	 * 我发起的
	 */
	public ActionForward wfStartedByMe(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			// Same fill, send and replace round trip as the to-do list, using the started-by-me
			// criteria type.
			WFStartedByMeSearchVO searchVo = new WFStartedByMeSearchVO();
			searchVo.parseRequest(request);
			param.put("searchVo", searchVo);

			CommandResponse res = ServiceUtils.processService(param, "wfStartedByMe", "wFProcessService", userInfo);
			Map dataMap = res.getData();
			searchVo = (WFStartedByMeSearchVO) dataMap.get("searchVo");

			request.setAttribute("searchVo", searchVo);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("wfStartedByMe");

	}

	/**
	 * 已处理
	 */
	public ActionForward wfProcessed(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			// Same round trip using the processed-items criteria type; the cast fails if the
			// service returns a different type under "searchVo".
			WFProcessedSearchVO searchVo = new WFProcessedSearchVO();
			searchVo.parseRequest(request);
			param.put("searchVo", searchVo);

			CommandResponse res = ServiceUtils.processService(param, "wfProcessed", "wFProcessService", userInfo);
			Map dataMap = res.getData();
			searchVo = (WFProcessedSearchVO) dataMap.get("searchVo");

			request.setAttribute("searchVo", searchVo);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("wfProcessed");

	}

	/**
	 * 流程状态查看工具条
	 */
	public ActionForward wfInsStatusPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			int flowid = RequestUtils.getIntParameter(request, "flowid");
			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");
			param.put("flowid", flowid);
			param.put("flowInsId", flowInsId);

			// The "toEngId" command converts the application's flow and instance ids into the
			// engine's ids. MapUtils.getString yields null for a missing key or null map and
			// converts non-string values with toString.
			CommandResponse res = ServiceUtils.processService(param, "toEngId", "wFProcessService", userInfo);
			Map dataMap = res.getData();
			String engFlowId = MapUtils.getString(dataMap, "engFlowId"); // 引擎的flowid
			String engFlowInsId = MapUtils.getString(dataMap, "engFlowInsId"); // 引擎的流程实例id

			request.setAttribute("engFlowId", engFlowId);
			request.setAttribute("engFlowInsId", engFlowInsId);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		// The forward name differs from the method name, so the mapping must define
		// "wfInsStatusToolbar".
		return mapping.findForward("wfInsStatusToolbar");

	}

	/**
	 * 流程状态查看
	 */
	public ActionForward wfInsInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		HashMap param = new HashMap();

		try
		{
			int flowid = RequestUtils.getIntParameter(request, "flowid");
			int flowInsId = RequestUtils.getIntParameter(request, "flowInsId");
			// All four ids are required here; a missing one ends in the error forward before the
			// service is called.
			int objecttype = RequestUtils.getIntParameter(request, "objecttype");
			int objectid = RequestUtils.getIntParameter(request, "objectid");
			param.put("flowid", flowid);
			param.put("flowInsId", flowInsId);
			param.put("objecttype", objecttype);
			param.put("objectid", objectid);

			CommandResponse res = ServiceUtils.processService(param, "wfInsInfo", "wFProcessService", userInfo);
			Map dataMap = res.getData();
			// The capitalised key "WorkflowVO" is read from the data map and reused as the request
			// attribute name the page expects.
			WorkflowVO workflowVo = (WorkflowVO) dataMap.get("WorkflowVO"); // 流程实例信息
			request.setAttribute("WorkflowVO", workflowVo);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("wfInsInfo");

	}

}
