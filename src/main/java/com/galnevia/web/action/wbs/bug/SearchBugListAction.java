/*
 * Runs a bug search from the submitted form. Multi-select type and status values are joined into
 * comma-separated strings, and the text and date criteria and characteristic list are gathered
 * into one request map. The map goes to bugService's searchBug command. On success the bug list,
 * display flags, status and type lists and possibly a success message become request attributes
 * for the "success" view. A null response, failure flag, exception flag or CommandException
 * forwards to "error" with a message.
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Bug列表查询Action
 */

public class SearchBugListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();
		// 从session取得当前用户
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap reqData = new HashMap();

		// 多选的类型和状态以逗号连接
		String ptype[] = request.getParameterValues("ptype");
		// Joins selected values, e.g. {"1","3"} gives "1,3" and no selection gives "". Because
		// "first value" is detected by the accumulator still being empty, a leading empty value is
		// absorbed: {"","2"} gives "2".
		String ptypeValues = "";
		if (ptype != null) {
			for (int i = 0; i < ptype.length; i++) {
				if (ptypeValues.equals(""))
					ptypeValues = ptype[i];
				else
					ptypeValues += "," + ptype[i];
			}
		}
		reqData.put("ptype", ptypeValues);
		String stat[] = request.getParameterValues("stat");
		String statValues = "";
		if (stat != null) {
			for (int i = 0; i < stat.length; i++) {
				if (statValues.equals(""))
					statValues = stat[i];
				else
					statValues += "," + stat[i];
			}
		}
		reqData.put("stat", statValues);
		// These criteria are passed as raw parameters, so an absent field arrives at the service
		// as null rather than "".
		reqData.put("bugcode", request.getParameter("bugcode"));
		reqData.put("bugname", request.getParameter("bugname"));
		reqData.put("crtuserName", request.getParameter("crtuserName"));
		reqData.put("crtdate", request.getParameter("crtdate"));
		reqData.put("date3", request.getParameter("date3"));
		reqData.put("date4", request.getParameter("date4"));
		reqData.put("date5", request.getParameter("date5"));
		reqData.put("date6", request.getParameter("date6"));
		reqData.put("modifyPersonName", request.getParameter("modifyPersonName"));
		reqData.put("modifyDate", request.getParameter("modifyDate"));
		
		// Unlike the criteria above, a missing isCharac is sent as an empty string.
		reqData.put("isCharac",request.getParameter("isCharac")==null?"":request.getParameter("isCharac"));
		List characList = ObjectCharac.getCharacListFromRequest(request,user);
		
		// The characteristic list is saved in the session before the service call, so it stays
		// stored for later requests even when the search then fails.
		session.setAttribute("characList_by_searchProject", characList);
		reqData.put("characList", characList);

		reqData.put("userID", user.getUserID());

		// 调用服务，返回数据
		try {
			CommandResponse response2 = tu.doProcess(reqData, "searchBug", "bugService", user);

			if (response2 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			if (response2.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response2.getRetMsg());
				return (mapping.findForward("error"));
			}
			if (response2.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response2.getRetMsg());
				return (mapping.findForward("error"));
			}
			
			response2.getData();
			HashMap resData = response2.getData();

			request.setAttribute("bugList", (ArrayList) resData.get("bugList"));
			// A success message set earlier in the request, or a "message" parameter, takes
			// precedence; only when neither exists is the service's return text shown.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
				request.setAttribute("successMessage", response2.getRetMsg());
			// Display flags come from the service response as strings and are passed to the view
			// unchanged; a flag missing from the response becomes a null attribute.
			request.setAttribute("newDisplayFlag", (String) resData.get("newDisplayFlag"));
			request.setAttribute("delDisplayFlag", (String) resData.get("delDisplayFlag"));
			request.setAttribute("seeDisplayFlag", (String) resData.get("seeDisplayFlag"));
			request.setAttribute("jDisplayFlag", (String) resData.get("jDisplayFlag"));
			request.setAttribute("statlist", (ArrayList) resData.get("statlist"));
			request.setAttribute("typelist", (ArrayList) resData.get("typelist"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));

		}

		return (mapping.findForward("success"));

	}

}
