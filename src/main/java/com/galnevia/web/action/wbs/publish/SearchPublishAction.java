/*
 * Loads the lists that a publish search page needs for the signed-in user. It sends the session
 * user's ID to the publishService command getPublishCharac through TranUtil, then copies the
 * traitList, statlist and typelist entries of the returned data into request attributes. A null
 * response, a set fail flag, a set exception flag or a CommandException each store an errorMessage
 * attribute and forward to "error"; every other case forwards to "success".
 */
package com.galnevia.web.action.wbs.publish;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchPublishAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		HashMap parameters=new HashMap();
		parameters.put("userID", userInfo.getUserID());
		try {
			// The checks below run in order, so a response with both flags set is reported with
			// the fail-flag message.
			CommandResponse comresponse=tranUtil.doProcess(parameters,"getPublishCharac","publishService",userInfo);
			if (comresponse==null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (comresponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else if (comresponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else {
				HashMap result=comresponse.getData();
				request.setAttribute("traitList", (ArrayList)comresponse.getData().get("traitList"));
				request.setAttribute("statlist", (ArrayList)result.get("statlist"));
				request.setAttribute("typelist", (ArrayList)result.get("typelist"));
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
