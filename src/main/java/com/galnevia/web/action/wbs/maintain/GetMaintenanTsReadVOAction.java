/*
 * Loads one maintenance item for read-only display. The object and project IDs come from the
 * request and default to "0" when missing or empty. They are sent with the user's ID and name, and
 * with flow and step IDs fixed at "0", as the "getMaintenanTsVo" command of
 * "wbsmaintenanTsService". The response is checked in order for null, fail flag and exception
 * flag, and each of these leads to "error". On success, the value object, lookup lists, domain
 * map, step list and file list are copied from the response map into request attributes for the
 * "success" view.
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
 * 取维护项目信息（只读）的Action.
 */
public class GetMaintenanTsReadVOAction extends Action {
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
		// The page supplies the item ID as "objectID", but it is sent to the service under the key
		// "maintainID". A missing or empty value becomes "0".
		String objectID = request.getParameter("objectID");
		if ((objectID == null) || (objectID.equals("")))
			objectID = "0";

		String projectID = request.getParameter("projectID");
		if ((projectID == null) || (projectID.equals("")))
			projectID = "0";

		// 创建输入参数
		HashMap params = new HashMap();
		params.put("maintainID", objectID); // 要维护项目ID
		params.put("projectID", projectID);
		params.put("userID", userInfo.getUserID());
		params.put("userName", userInfo.getUserName());
		// Flow and step are pinned to "0" whatever the request carries, so this read-only call
		// sends no workflow context.
		params.put("flowid", "0"); // 流程ID
		params.put("stepid", "0"); // 步骤ID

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

			// Attributes are filled by key lookups on this map, and a key the response lacks gives
			// a null attribute rather than an error.
			HashMap resultMap = out.getData();
			// The file list, stored under "filelist" in the response, is wrapped in a separate map
			// under "fileInfoList". The page therefore reaches it through the "retMap" attribute
			// rather than as a top-level attribute.
			HashMap retMap = new HashMap();
			retMap.put("fileInfoList",
					(ArrayList) resultMap.get("filelist"));

			// 取返回信息
			request.setAttribute("vo", (MaintenanceVO) resultMap.get("vo"));
			// maintainID is taken from the response here, not from the objectID that was sent.
			request.setAttribute("maintainID",
					(String) resultMap.get("maintainID"));
			request.setAttribute("projectName",
					(String) resultMap.get("projectName"));
			request.setAttribute("projectType",
					(String) resultMap.get("projectType"));
			request.setAttribute("maintenancodeFlag",
					(String) resultMap.get("maintenancodeFlag"));
			request.setAttribute("userID", userInfo.getUserID());
			request.setAttribute("userName", userInfo.getUserName());
			request.setAttribute("newadd", (String) resultMap.get("newadd"));
			request.setAttribute("convertflag", (String) resultMap.get("convertflag"));

			request.setAttribute("statlist", (ArrayList) resultMap.get("statlist"));
			request.setAttribute("typelist", (ArrayList) resultMap.get("typelist"));
			request.setAttribute("domainHM", (HashMap) resultMap.get("domainHM"));
			// 获取可修改域，步骤ID
			request.setAttribute("componentid", resultMap.get("componentid"));
			// The flowid attribute is the response's value, not the fixed "0" that was sent.
			request.setAttribute("flowid", resultMap.get("flowid"));
			// 获取可操作按钮
			request.setAttribute("steplist", resultMap.get("steplist"));

			request.setAttribute(
					"traitList",
					(ArrayList) out.getData().get("traitList"));

			request.setAttribute("retMap", retMap);

			// The service's return message is shown only when no earlier success message and no
			// "message" parameter exist.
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
