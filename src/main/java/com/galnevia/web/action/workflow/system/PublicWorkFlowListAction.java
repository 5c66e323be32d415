/*
 * Sends the object id and type to getWorkFlowsListService under the same action path the list
 * action uses, then echoes both values on the request for the "success" view. The service's
 * returned data is never read; only its null, fail and exception states decide the outcome. The
 * map holds just these two entries, and the user reaches doProcess only as a separate argument.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicWorkFlowListAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		//get the session and user of it
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

		response.setContentType("text/html;charset=gbk");

		TranUtil tu = new TranUtil();

		HashMap map = new HashMap();
		String objectID =request.getParameter("objectID");
		String objecttype=request.getParameter("objecttype");
		// A missing objectID parameter replaces both values with request attributes, so an
		// objecttype sent as a parameter is dropped in that case.
		if(objectID==null){
			objectID =(String)request.getAttribute("objectID");
			objecttype=(String)request.getAttribute("objecttype");
		}
		map.put("objectID",objectID);
		map.put("objecttype",objecttype);
		try {

			CommandResponse commandResponse =tu.doProcess(map,
					"/flow/getWorkFlowsListAction",
					"getWorkFlowsListService", userInfo);

			// Each failure writes text to the response and forwards under the empty name, while a
			// thrown exception only sets errorMessage.
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");

				return mapping.findForward("");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				response.getWriter().println(commandResponse.getRetMsg());

				return mapping.findForward("");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				response.getWriter().println(commandResponse.getRetMsg());

				return mapping.findForward("");
			}

			request.setAttribute("objectID",objectID);
            request.setAttribute("objecttype",objecttype);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}

	}
}
