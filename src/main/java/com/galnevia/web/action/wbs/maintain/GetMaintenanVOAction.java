/*
 * Loads one maintenance project record for its view page, and can be entered from a workflow step.
 * Request parameters are read and missing ones defaulted, the user's workflow steps are looked up
 * when a step id is given, and a parameter map is sent through TranUtil.doProcess as the
 * "getMaintenanVo" operation on a service chosen by fromType. The response's data map is copied
 * into request attributes before forwarding to "success"; a null, failed or exception response, or
 * a CommandException, forwards to "error" with an errorMessage. The session must already hold
 * "userInfo", since its user ID is read unconditionally.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.ChangeBaseInfoButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 取维护项目信息的Action，可由流程进入.
 */
public class GetMaintenanVOAction extends Action {
	/**
	 * execute method.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 取session
		HttpSession session = request.getSession();
		// 取获得用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 生成Command过程工具
		TranUtil tran = new TranUtil();

		// 从哪里进入
		String fromType = request.getParameter("fromType");
		String budgetType = request.getParameter("budgetType");
		String pageUrl = request.getParameter("pageUrl");

		// 流程进入调用
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		
		// Without a flowid the stepid is forced to "0" as well, even if one was sent, so the step
		// lookup below is skipped.
		if (flowid == null) {
			flowid = "0";
			stepid = "0";
		}
		
		List steplist = new ArrayList();
		int componentid = 0;
		ChangeBaseInfoButton b = new ChangeBaseInfoButton();
		
		// Steps are searched only for a real step id; for example stepid "3" becomes a one-element
		// vector ["3"], and componentid is read from the same button object after that search,
		// otherwise both stay empty and 0.
		if (!(stepid == null || stepid.equals("0"))) {
			Vector vectMemory = new Vector();
			vectMemory.add(stepid);
			steplist= b.searchWorkFlowStep(userInfo.getUserID(), flowid, vectMemory);
			componentid = b.componentid();
		} 
		
		request.setAttribute("steplist", steplist);
		// componentid is stored as a string for the page.
		request.setAttribute("componentid", componentid + "");

		String variType = request.getParameter("variType");
		// variType defaults to "0" and must be numeric, because it is parsed with Integer.parseInt
		// before forwarding.
		if ((variType == null) || (variType.equals(""))) {
			variType = "0";
		}
		
		// 预算变更
		if ((budgetType == null) || (budgetType.equals("")))
			budgetType = "0";
		
		// 没有进入来源，默认进入页面是项目基表页面
		if (fromType == null)
			fromType = "project";
		
		// 查询页面进入
		if (pageUrl == null)
			pageUrl = "";

		// 要维护的项目ID
		String maintainID = request.getParameter("maintainID");
		// "0" stands for "no id given" for both ids and is passed on to the service as is.
		if ((maintainID == null) || (maintainID.equals("")))
			maintainID = "0";

		// 要维护的项目projectID
		String projectID = request.getParameter("projectID");
		// projectID must be numeric, since it is parsed with Integer.parseInt before the service
		// call.
		if ((projectID == null) || (projectID.equals("")))
			projectID = "0";
		
		String currentPage = request.getParameter("currentPage");
        if( (currentPage == null)||(currentPage.equals("")))
            currentPage = "0";
        
        // 二阶段关闭项目时查询条件
        String currentPageStr_closed = request.getParameter("currentPageStr_closed");
		if ((currentPageStr_closed == null) || (currentPageStr_closed.equals("")))
			currentPageStr_closed = "0";

		// 创建输入参数
		HashMap params = new HashMap();
		params.put("maintainID", maintainID); // 要维护项目ID
		params.put("projectID", projectID);
		params.put("variType", variType);
		params.put("userID", userInfo.getUserID());
		params.put("userName", userInfo.getUserName());

		// 流程ID StepID
		params.put("flowid", flowid);
		params.put("stepid", stepid);
		
		request.setAttribute("flowid", flowid);
		request.setAttribute("stepid", stepid);
		
		// 流程回复时的回复信息
		request.setAttribute("remarkreturn", request.getParameter("remarkreturn"));

		// 执行过程交易
		String uri = "wbsmaintenanService";
		// fromType "project", which is also the default when the parameter is absent, selects
		// "maintenanceService"; any other value keeps "wbsmaintenanService".
		if (fromType.equals("project"))
			uri = "maintenanceService";

		try {
			// The project id is set on the transaction helper before doProcess is run with the
			// same params.
			tran.setProjectId(Integer.parseInt(projectID));
			CommandResponse out = tran.doProcess(params, "getMaintenanVo",
					uri, userInfo);
			// 处理返回信息
			if (out == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// Responses are checked in order null, failed, exception; each stops with the "error"
			// forward and only a clean response reaches the data copy.
			if (out.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ out.getRetMsg());
				return mapping.findForward("error");
			}
			if (out.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ out.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap resultMap = out.getData();
			HashMap retMap = new HashMap();
			// The file list is wrapped under the key "fileInfoList" in retMap rather than set
			// directly on the request.
			retMap.put("fileInfoList",
					(ArrayList) resultMap.get("filelist"));

			// 取返回信息
			MaintenanceVO vo = (MaintenanceVO) resultMap.get("vo");
			// For project entry with a nonzero projectID, the request's id overrides the one in
			// the returned vo, so the vo must be non-null here.
			if ((fromType.equals("project")) && (!(projectID.equals("0")))) {
				vo.setProjectid(Integer.parseInt(projectID));
			}
			request.setAttribute("vo", vo);
			request.setAttribute("maintainID",
					(String) resultMap.get("maintainID"));
			request.setAttribute("projectName",
					(String) resultMap.get("projectName"));
			request.setAttribute("projectType",
					(String) resultMap.get("projectType"));
			request.setAttribute("currentPage", String
					.valueOf(currentPage));
			request.setAttribute("budgetType", budgetType);
			request.setAttribute("maintenancodeFlag",
					(String) resultMap.get("maintenancodeFlag"));
			request.setAttribute("userID", userInfo.getUserID());
			request.setAttribute("userName", userInfo.getUserName());
			request.setAttribute("fromType", fromType);
			request.setAttribute("pageUrl", pageUrl);

			request.setAttribute("newadd", (String) resultMap.get("newadd"));
			request.setAttribute("convertflag", (String) resultMap.get("convertflag"));
			request.setAttribute("statlist", (ArrayList) resultMap
					.get("statlist"));
			request.setAttribute("typelist", (ArrayList) resultMap
					.get("typelist"));
			request.setAttribute("varilist", (ArrayList) resultMap
					.get("varilist"));
			request.setAttribute("domainHM", (HashMap) resultMap
					.get("domainHM"));
			// 变更类型
			request.setAttribute("variType", variType);
			
			// 流程变更，需要流程处理信息
			if (Integer.parseInt(variType) > 3)
				request.setAttribute("demandDealer", (DemandDealer) resultMap.get("demandDealer"));
          
			request.setAttribute("displayFlag", String.valueOf(out.getDisplayFlag()));

			request.setAttribute(
					"traitList",
					(ArrayList) out.getData().get("traitList"));

			request.setAttribute("retMap", retMap);
			// A success message already set as an attribute, or a "message" parameter in the
			// request, keeps the service's return message from being shown.
			if ((request.getAttribute("successMessage") == null)
					&& (request.getParameter("message") == null))
				request.setAttribute("successMessage", out.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
