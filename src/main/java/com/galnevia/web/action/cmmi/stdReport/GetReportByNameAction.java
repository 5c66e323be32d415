/*
 * Looks up a stored report by its rpname through the "getReportByName" command of
 * stdReportService. It then forwards the request to a page under /cmmi/stdReport/, passing the
 * report file and the project, department and contract id lists from the response as query
 * parameters. For some report files it also puts status and type lists, and in one group object
 * ids, on the request for the page. The pagename parameter must pass isReportPage before it is
 * joined into the forward path. Any failure goes to the "error" forward, while a successful
 * forward returns null so Struts does no further forwarding.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * Title: 报表
 * <p>
 * Description:数据统计---报表---通过rpname(存储报表对应的名字)来确定目标页面
 * 
 */

public class GetReportByNameAction extends Action {

	/**
	 * One logger shared by all requests; it records each forward URL built below.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			GetReportByNameAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil t = new TranUtil();

		String rpn = request.getParameter("rpname");
		String pgn = request.getParameter("pagename");
		String departmentName = request.getParameter("department");
		String departmentID = request.getParameter("departmentID");
		// Defaults keep URLEncoder.encode from getting null: a missing department name becomes
		// empty and a missing id becomes "0".
		if (departmentName == null)
			departmentName = "";
		if (departmentID == null)
			departmentID = "0";

		HashMap requestData = new HashMap();
		requestData.put("rpname", rpn);
		// objtype falls back to "0" when the request does not carry it.
		requestData.put("objtype", RequestUtils.getStringParameter(request,
				"objtype", "0"));
		try {

			CommandResponse commandResponse = t.doProcess(requestData,
					"getReportByName", "stdReportService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = commandResponse.getData();

				/** 拿到项目、部门、外包单位下面所有id */
				String pjIds = (String) data.get("pjids");
				// These id lists and scopes are appended to the URL as returned, without encoding.
				// A null value would appear as the text "null".
				String dptIds = (String) data.get("dptids");
				String cbsIds = (String) data.get("cbsids");
				String monitorscope = (String) data.get("monitorscope");
				String monitorscopeC = (String) data.get("monitorscopeC");
				// Today's date, in DateUtil2's day format, serves as both begin and end, so the
				// page opens on a one-day range.
				String begin = DateUtil2.getDateDayFormat(new Date());

				/** report name */
				request.setAttribute("rpname", rpn);

				/** 项目变更列表 */
				if (rpn.equals("/std/pjChange37.raq")
						|| rpn.equals("/std/pjProblem.raq")
						|| rpn.equals("/std/pjBaseinfoList.raq")
						|| rpn.equals("/std/cbsInfo.raq")
						|| rpn.equals("/std/rpt_cbsInfo_track.raq")) {
					// Both report-file groups put statlist and typelist on the request. Only the
					// second group also adds objids, and a file outside both groups adds neither.
					ArrayList statlist = (ArrayList) data.get("statlist");
					ArrayList typelist = (ArrayList) data.get("typelist");
					request.setAttribute("statlist", statlist);
					request.setAttribute("typelist", typelist);
				}
				/** Bug修复列表 */
				if (rpn.equals("/std/reqChange37.raq")
						|| rpn.equals("/std/reqProblem.raq")
						|| rpn.equals("/std/buganalyse.raq")
						|| rpn.equals("/std/pjEvAnalyse.raq")) {
					ArrayList statlist = (ArrayList) data.get("statlist");
					ArrayList typelist = (ArrayList) data.get("typelist");
					String objids = (String) data.get("objids");
					request.setAttribute("statlist", statlist);
					request.setAttribute("typelist", typelist);
					request.setAttribute("objids", objids);
				}

				// The page name is checked after the service call and before it becomes part of
				// the dispatcher path.
				if (!isReportPage(pgn)) {
					request.setAttribute("errorMessage", "调用错误信息!");
					return mapping.findForward("error");
				}

				try {
					// Only rpn, departmentID and departmentName are URL-encoded, using GBK; the
					// page must decode them the same way.
					String fURL = "/cmmi/stdReport/" + pgn + "?begin=" + begin
							+ "&end=" + begin + "&projectids=" + pjIds
							+ "&departmentids=" + dptIds + "&contractids="
							+ cbsIds + "&reportFileName="
							+ URLEncoder.encode(rpn, "GBK") + "&departmentID="
							+ URLEncoder.encode(departmentID, "GBK") + "&department="
							+ URLEncoder.encode(departmentName, "GBK")
							+ "&monitorscope=" + monitorscope
							+ "&monitorscopeC=" + monitorscopeC;
					// The session must hold a userInfo here, since its user id is appended to
					// every default URL.
					fURL += "&userID=" + userInfo.getUserID();

					// 有资源名称时使用另一组参数
					String resNames = (String) data.get("resNames");
					// A non-empty resNames rebuilds the URL from scratch with resNames first. The
					// department, monitorscope and userID parameters are not carried into this
					// form.
					if (resNames != null && !resNames.equals("")) {
						fURL = "/cmmi/stdReport/" + pgn + "?resNames="
								+ URLEncoder.encode(resNames, "GBK")
								+ "&begin=" + begin + "&end=" + begin
								+ "&projectids=" + pjIds + "&departmentids="
								+ dptIds + "&contractids=" + cbsIds
								+ "&reportFileName="
								+ URLEncoder.encode(rpn, "GBK");
					}
					log.info("[forward url][" + fURL + "]");
					request.getRequestDispatcher(fURL).forward(request,
							response);
					// Returning null tells Struts the response was already handled by the forward.
					return null;

				} catch (ServletException ef) {
					request.setAttribute("errorMessage", "调用异常信息!" + ef);
					return mapping.findForward("error");
				} catch (IOException ei) {
					request.setAttribute("errorMessage", "调用异常信息!" + ei);
					return mapping.findForward("error");
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Accepts a page name only if it is non-null, has no backslash or percent sign, and has no
	 * ".." path segment. Before that test, any query string is cut off and any ";" parameter part
	 * is stripped from each segment. Example: "a/..;x/b.jsp" gives segment "..;x", which becomes
	 * ".." and is rejected, while "rpt.jsp?x=1" is accepted.
	 */
	private static boolean isReportPage(String pgn) {
		if (pgn == null)
			return false;
		if (pgn.indexOf('\\') >= 0 || pgn.indexOf('%') >= 0)
			return false;
		String path = pgn;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		String[] segments = path.split("/");
		for (int i = 0; i < segments.length; i++) {
			String seg = segments[i];
			int sc = seg.indexOf(';');
			if (sc >= 0)
				seg = seg.substring(0, sc);
			if (seg.equals(".."))
				return false;
		}
		return true;
	}
}
