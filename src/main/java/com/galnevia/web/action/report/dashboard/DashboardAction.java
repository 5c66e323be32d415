/*
 * Serves dashboard data as text written straight to the response, choosing an operation from the
 * "themethod" request parameter. For "loadMeters" it asks the "dashboardservice" backend through
 * TranUtil for a dashboard, then turns its left and right meter lists into JSON, marking each
 * meter with whether its report ID is in the permitted ID arrays the service returned. For
 * "loadRptIconType" it returns one report's icon type. Both branches write the body and return
 * null, so Struts renders no forward, and any exception inside the dispatch goes to the "error"
 * forward.
 */
package com.galnevia.web.action.report.dashboard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.report.vo.DashboardListVO;
import com.galnevia.process.system.report.vo.DashboardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DashboardAction extends Action {

	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	/**
	 * The session must hold a "userInfo" whose user ID parses as an int; these reads sit outside
	 * the try, so a missing user or a non-numeric ID is thrown out of execute instead of reaching
	 * the error forward.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Encoding has to be set before the first getParameter call, because the container decodes
		// parameters once, when they are first read.
		this.setCharSet(request);

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		UserInfo theUserInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		tranUtil = new TranUtil();

		HashMap result = new HashMap();
		String userID = userInfo.getUserID();
		String method = request.getParameter("themethod");
		int userId = Integer.parseInt(userID);
		String message = null;

		try {
			if (method.equalsIgnoreCase("loadMeters")) {
				int type = Integer.valueOf(request.getParameter("type"));
				int projectId = Integer.valueOf(request.getParameter("projectId"));

				String scope = "";
				// Type 1 selects the user scope; any other value, such as 2, selects the project
				// scope.
				if (type == 1) {
					scope = "user";
				} else {
					scope = "project";
				}

				result.put("scope", scope);
				result.put("projectId", projectId);
				result.put("userId", userId);

				// The service's data map is expected to carry "dashboard", "reportsId" and
				// "reportsPreId"; a value of another type fails these casts and ends in the catch.
				CommandResponse scr = tranUtil.doProcess(result, "loadMeters",
						"dashboardservice", theUserInfo);
				String json = convertDashboard2Json(
						(DashboardListVO) scr.getData().get("dashboard"),
						(int[]) scr.getData().get("reportsId"),
						(int[]) scr.getData().get("reportsPreId")).toString();
				Write2Page(json, response);
				return null;
			} else if (method.equalsIgnoreCase("loadRptIconType")) {
				result.put("rptid",
						Integer.valueOf(request.getParameter("rptid")));
				CommandResponse scr = tranUtil.doProcess(result, "loadRptIconType",
						"dashboardservice", theUserInfo);
				int iconType = Integer.valueOf(scr.getData().get("iconType")
						.toString());
				// The body is an object literal with an unquoted key, so an icon type of 3 writes
				// {iconType:3}.
				Write2Page("{iconType:" + iconType + "}", response);
				return null;
			} else
				return null;
		} catch (Exception ex) {
			return mapping.findForward("error");
		}
	}

	private void setCharSet(HttpServletRequest request) {
		try {
			request.setCharacterEncoding("utf-8"); // request编码设置
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only report types -2 and -1 can be granted access: type -2 meters are matched against
	 * reportIds, type -1 against preReportIds, and every other type gets false. Example: a type -2
	 * meter with report ID 7 and reportIds {3, 7} stops at the second element with access true.
	 */
	private JSONArray convertMeters2JA(List<DashboardVO> meters,
									   int[] reportIds, int[] preReportIds) {
		JSONArray ja = new JSONArray();

		for (DashboardVO meter : meters) {
			boolean allowAccess = false;
			if (meter.getRptType() == -2) {
				for (int id : reportIds) {
					if (meter.getRptID() == id) {
						allowAccess = true;
						break;
					}
				}
			} else if (meter.getRptType() == -1) {
				for (int id : preReportIds) {
					if (meter.getRptID() == id) {
						allowAccess = true;
						break;
					}
				}
			}
			ja.add(convertMeter2Json(meter, allowAccess));
		}

		return ja;
	}

	private JSONObject convertMeter2Json(DashboardVO dashboard,
			boolean allowAccess) {
		JSONObject jo = new JSONObject();

		jo.put("id",  dashboard.getDashboardID());
		// Position 0 maps to "left"; every other value, such as 1, maps to "right".
		jo.put("position", dashboard.getPosition() == 0 ? "left" : "right");
		jo.put("url", dashboard.getRptUrl());
		jo.put("reportId", dashboard.getRptID());
		jo.put("title", dashboard.getRptName());
		jo.put("type", dashboard.getRptType());
		jo.put("sequence", dashboard.getSequence());
		jo.put("allowAccess", allowAccess);
		jo.put("desc", dashboard.getDescription());

		return jo;
	}

	private JSONObject convertDashboard2Json(DashboardListVO dashboard,
			int[] reportIds, int[] preReportIds) {
		JSONObject jo = new JSONObject();

		jo.put("type", dashboard.getType());
		jo.put("userId", dashboard.getUserID());

		jo.put("lMeters",
				convertMeters2JA(dashboard.getLeftList(), reportIds,
						preReportIds));
		jo.put("rMeters",
				convertMeters2JA(dashboard.getRightList(), reportIds,
						preReportIds));

		return jo;
	}

	/**
	 * Each check runs only while no earlier one fired, so a null response sets the first message
	 * and the later checks never dereference it.
	 */
	private boolean isError(CommandResponse scr, HttpServletRequest request) {
		boolean errorFlag = false;
		if (!errorFlag && scr == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			errorFlag = true;
		}
		if (!errorFlag && scr.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + scr.getRetMsg());
			errorFlag = true;
		}
		if (!errorFlag && scr.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + scr.getRetMsg());
			errorFlag = true;
		}
		return errorFlag;
	}

	/**
	 * 输出到页面
	 * 
	 * @param page
	 * @param response
	 * @throws IOException
	 */
	private void Write2Page(String page, HttpServletResponse response)
			throws IOException {
		// Closing the writer commits the response, so nothing can be written or forwarded after
		// this call.
		PrintWriter out = response.getWriter();
		out.write(page);
		out.close();
	}
}
