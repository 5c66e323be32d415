/*
 * Shows one page of detail for a risk in a project. Paging values are read from the request with
 * fallbacks, and the project and risk numbers go into a RiskVO. One of three "riskService"
 * commands is chosen from the "typeID" and "fromType" parameters. The response's risk list, trait
 * list, total page count and display flag are copied onto the request, and the forward depends on
 * whether the call came from the main page.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.risk.vo.RiskVO;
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

public class GetRiskDetailAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 得到session
		HttpSession session = request.getSession();
		// 取得保存在session中的用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();

		HashMap requestParamMap = new HashMap();
		// 得到当前页数
		int currentPage = 1;
		String currentPageStr = request.getParameter("currentPage");
		if (currentPageStr != null)
			currentPage = Integer.parseInt(currentPageStr);
		if (currentPage <= 0) {
			currentPage = 1;
		}

		// 要显示的行数（默认为5）
		int pageSize = 5;
		String pageSizeStr = request.getParameter("pageSize");
		if (pageSizeStr != null)
			pageSize = Integer.parseInt(pageSizeStr);
		if (pageSize <= 0) {
			pageSize = 5;
		}
		RiskVO riskvo = new RiskVO();
		String projectId = request.getParameter("projectid");
		String riskId = request.getParameter("riskid");
		riskvo.setProjectId(Integer.parseInt(projectId));
		riskvo.setRiskId(Integer.parseInt(riskId));
		String from = request.getParameter("from");
		// Arriving from the main page always restarts at page 1, overriding any currentPage
		// parameter.
		if (from != null && from.equals("main")) {
			// 如果是从main页面出来的
			currentPage = 1;
		}

		// Paging values travel to the service as Strings, not ints.
		requestParamMap.put("currentPage", String.valueOf(currentPage));
		requestParamMap.put("pageSize", String.valueOf(pageSize));
		requestParamMap.put("vo", riskvo);
		tranUtil.setProjectId(Integer.parseInt(projectId));
		String processerName = "";
		// typeID must be present because equals is called on it; fromType is defaulted to an empty
		// string so its comparison cannot throw.
		String topPID = request.getParameter("typeID");
		String fromType = request.getParameter("fromType");
		if (fromType == null) {
			fromType = "";
		}
		// typeID "0" picks getRiskDetailofPjCb and any other value picks getRiskDetail, then
		// fromType "request" overrides either choice; for example typeID "0" with fromType
		// "request" runs getRiskDetailrequest.
		if (topPID.equals("0")) {
			processerName = "getRiskDetailofPjCb";
		} else {
			processerName = "getRiskDetail";
		}
		if (fromType.equals("request")) {
			processerName = "getRiskDetailrequest";
		}

		try {
			// 得到调用结果
			CommandResponse res = tranUtil.doProcess(requestParamMap, processerName, "riskService",
					userInfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// 如果调用时发生错误
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// 如果调用时发生异常
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// 得到调用结果
			HashMap responseInfoMap = res.getData();

			request.setAttribute("fromType", fromType);
			request.setAttribute("riskList", (ArrayList) responseInfoMap.get("riskList"));
			request.setAttribute("totalPage", (String) responseInfoMap.get("totalPage"));
			// The page number sent back is the adjusted one, so a request for page -3 reports page
			// 1.
			request.setAttribute("currentPage", String.valueOf(currentPage));

			// 将traitList传到页面上
			request.setAttribute("traitList", (ArrayList) responseInfoMap.get("traitList"));

			// 返回资源权限信息
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
			// The service's return message becomes the success message only if no earlier step set
			// one and no "message" parameter came with the request.
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", res.getRetMsg());
			}
			// The main page gets the "successP" forward; every other caller gets "success"
			// together with its from value, which may be null.
			if (from != null && from.equals("main")) {
				return mapping.findForward("successP");
			} else {
				request.setAttribute("from", from);
				return mapping.findForward("success");
			}
			

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
