/*
 * Serves the panel behind the "todayMsgPanel" view: execute picks a handler from the "method"
 * request parameter, and each handler sends a parameter map to the "todayMsgPanelService" backend
 * through TranUtil along with the session's "userInfo". The default handler puts the returned
 * work, approval, new-work, message and report lists on the request and forwards to the view,
 * while the settings handlers write small JSON-like text straight to the response and return null.
 * Every handler runs the same isError check before reading the service data, and exceptions end at
 * the "error" forward with an "errorMessage" attribute.
 */
package com.galnevia.web.action.report.prereport;

import com.galnevia.command.CommandResponse;
import com.galnevia.report.prereport.vo.TodayMsgPanelVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class TodayMsgPanelAction extends DispatchAction {

	/**
	 * 加载今日信息面板
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			String method = request.getParameter("method");
			// A missing parameter or the literal text "null" both load the panel itself; an
			// unrecognised method returns null with nothing written.
			if (method == null || "null".equals(method)) {
				return getTodayMsgPanel(mapping, form, request, response);
			} else if ("getPanelSettings".equals(method)) {
				return getPanelSettings(mapping, form, request, response);
			} else if ("setUserWorkPanel".equals(method)) {
				return setUserWorkPanel(mapping, form, request, response);
			} else if ("setFilter".equals(method))
				return setFilter(mapping, form, request, response);

			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error");
		}
	}

	private ActionForward setFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap result = new HashMap();
		try {
			// The entity ID is passed on as the raw string, unparsed.
			result.put("entityID", request.getParameter("entityID"));

			CommandResponse scr = tranUtil.doProcess(result, "setFilter",
					"todayMsgPanelService", userInfo);
			if (isError(scr, request)) {
				return mapping.findForward("error");
			}

			String returnVal = (String) scr.getData().get("returnVal");

			// returnVal is spliced in unquoted, so a service value of "true" produces
			// {success:true}.
			Write2Page("{success:" + returnVal + "}", response);
			return null;

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	private ActionForward setUserWorkPanel(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap result = new HashMap();
		try {

			// Each array holds every value sent under that bracketed name, converted to int by
			// Spring's RequestUtils; all five go to the service under the same names without the
			// brackets.
			int[] workArr = RequestUtils.getIntParameters(request,"workArr[]");
			int[] approveArr = RequestUtils.getIntParameters(request,"approveArr[]");
			int[] newWorkArr = RequestUtils.getIntParameters(request,"newWorkArr[]");
			int[] messageArr = RequestUtils.getIntParameters(request,"messageArr[]");
			int[] reportArr = RequestUtils.getIntParameters(request,"reportArr[]");
			
			result.put("workArr", workArr);
			result.put("approveArr", approveArr);
			result.put("newWorkArr", newWorkArr);
			result.put("messageArr", messageArr);
			result.put("reportArr", reportArr);

			CommandResponse scr = tranUtil.doProcess(result,
					"setUserWorkPanel", "todayMsgPanelService", userInfo);
			if (isError(scr, request)) {
				return mapping.findForward("error");
			}

			String returnVal = (String) scr.getData().get("returnVal");

			Write2Page("{success:" + returnVal + "}", response);
			return null;

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	private ActionForward getPanelSettings(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap result = new HashMap();
		try {

			// The map goes out empty, so the userInfo argument is the only input this call gives
			// the service.
			CommandResponse scr = tranUtil.doProcess(result,
					"getPanelSettings", "todayMsgPanelService", userInfo);
			if (isError(scr, request)) {
				return mapping.findForward("error");
			}

			JSONObject json = new JSONObject();
			LinkedList<TodayMsgPanelVO> todaymsgpanel = (LinkedList<TodayMsgPanelVO>) scr
					.getData().get("list");
			StringBuffer sb = new StringBuffer();
			StringBuffer sb1 = new StringBuffer();
			sb.append("{success:true,root:[");
			// Each element is serialised and followed by a comma, which the step below trims off
			// the end.
			for (TodayMsgPanelVO t : todaymsgpanel) {
				sb1.append(JSONObject.fromObject(t).toString()).append(",");
			}
			// Two items "{a}," and "{b}," leave "{a},{b}" after the trim; an empty list appends
			// nothing and the body becomes {success:true,root:[]}.
			sb.append((sb1.length() > 0 ? sb1.substring(0, sb1.length() - 1)
					: sb1));
			sb.append("]}");
			Write2Page(sb.toString(), response);
			return null;

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	private ActionForward getTodayMsgPanel(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap result = new HashMap();
		try {

			CommandResponse scr = tranUtil.doProcess(result,
					"getTodayMsgPanel", "todayMsgPanelService", userInfo);
			if (isError(scr, request)) {
				return mapping.findForward("error");
			}

			HashMap rst = scr.getData();

			// The casts assume the service stored LinkedList and HashMap values under these keys;
			// a missing key just becomes a null attribute for the view.
			LinkedList workList = (LinkedList) (rst.get("workList"));
			LinkedList approveList = (LinkedList) (rst.get("approveList"));
			LinkedList newWorkList = (LinkedList) (rst.get("newWorkList"));
			LinkedList messageList = (LinkedList) (rst.get("messageList"));
			LinkedList reportList = (LinkedList) (rst.get("reportList"));

			HashMap rpthm = (HashMap) (rst.get("rpthm"));
			
			request.setAttribute("workList", workList);
			request.setAttribute("approveList", approveList);
			request.setAttribute("newWorkList", newWorkList);
			request.setAttribute("messageList", messageList);
			request.setAttribute("reportList", reportList);
			request.setAttribute("rpthm", rpthm);
			
			// Set before the forward so the rendered view is encoded as UTF-8.
			response.setCharacterEncoding("UTF-8");
			
			return mapping.findForward("todayMsgPanel");

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Checks run in order null, fail flag, exception flag, each only while none has fired, so a
	 * null response never reaches getFailFlag and only the first message is kept on the request.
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
		// Closing the writer commits the response, which is why callers return null and never
		// forward afterwards.
		PrintWriter out = response.getWriter();
		out.write(page);
		out.close();
	}

}
