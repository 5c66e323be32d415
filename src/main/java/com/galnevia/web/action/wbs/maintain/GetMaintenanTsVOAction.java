/*
 * Loads one maintenance item for editing. The maintainID, projectID and budgetType parameters
 * default to "0" when missing or empty; fromType defaults to "project" and flowid to "0" only when
 * absent. The IDs, flow ID and user identity are sent as "getMaintenanTsVo" to
 * "wbsmaintenanTsService", and a null response, a fail or exception flag, or a CommandException
 * leads to "error". On success, when the request came from a project with a real project ID, that
 * ID is written into the returned value object before it is exposed. The remaining response
 * entries and the normalized request values are then copied into attributes for "success".
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 取维护项目信息的Action.
 */
public class GetMaintenanTsVOAction extends Action {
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

		// budgetType is never sent to the service; it is only echoed back to the page as the
		// "budgetType" attribute.
		String budgetType = request.getParameter("budgetType");
		if ((budgetType == null) || (budgetType.equals("")))
			budgetType = "0";

		// Only a null fromType falls back to "project". An empty string stays empty and then fails
		// the later "project" comparison.
		if (fromType == null)
			fromType = "project";

		// 要维护的项目ID
		String maintainID = request.getParameter("maintainID");
		if ((maintainID == null) || (maintainID.equals("")))
			maintainID = "0";

		String projectID = request.getParameter("projectID");
		if ((projectID == null) || (projectID.equals("")))
			projectID = "0";

		// 创建输入参数
		HashMap params = new HashMap();
		// Unlike the IDs, an empty flowid is kept as it is, and only an absent one becomes "0". No
		// step ID is sent on this path.
		String flowid = request.getParameter("flowid");
		if (flowid == null)
			flowid = "0";

		params.put("flowid", flowid); // 流程ID
		params.put("maintainID", maintainID); // 要维护项目ID
		params.put("projectID", projectID);
		params.put("userID", userInfo.getUserID());
		params.put("userName", userInfo.getUserName());

		// 执行过程交易
		try {
			CommandResponse out = tran.doProcess(params, "getMaintenanTsVo",
					"wbsmaintenanTsService", userInfo);
			// 处理返回信息
			if (out == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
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
			// The response's "filelist" entry reaches the page only as "fileInfoList" inside the
			// "retMap" attribute.
			retMap.put("fileInfoList",
					(ArrayList) resultMap.get("filelist"));

			// 取返回信息
			MaintenanceVO vo = (MaintenanceVO) resultMap.get("vo");
			// The request's project ID overrides the one in the returned object only when both
			// conditions hold. For example, fromType "project" with projectID "15" sets the value
			// object's project ID to 15. A projectID of "0", or any other fromType, leaves the
			// service's value untouched.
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
			request.setAttribute("budgetType", budgetType);
			request.setAttribute("maintenancodeFlag",
					(String) resultMap.get("maintenancodeFlag"));
			request.setAttribute("userID", userInfo.getUserID());
			request.setAttribute("userName", userInfo.getUserName());
			request.setAttribute("fromType", fromType);

			request.setAttribute("newadd", (String) resultMap.get("newadd"));
			request.setAttribute("convertflag", (String) resultMap.get("convertflag"));
			request.setAttribute("statlist", (ArrayList) resultMap.get("statlist"));
			request.setAttribute("typelist", (ArrayList) resultMap.get("typelist"));
			request.setAttribute("domainHM", (HashMap) resultMap.get("domainHM"));
			// 获取可修改域，步骤ID
			request.setAttribute("componentid", resultMap.get("componentid"));
			// The flowid attribute comes from the response and replaces, on the page, the flowid
			// that was sent.
			request.setAttribute("flowid", resultMap.get("flowid"));
			// 获取可操作按钮
			request.setAttribute("steplist", resultMap.get("steplist"));
			request.setAttribute(
					"traitList",
					(ArrayList) out.getData().get("traitList"));
			
			request.setAttribute("retMap", retMap);

			// An earlier success message or a "message" parameter takes precedence over the
			// service's return message.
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
