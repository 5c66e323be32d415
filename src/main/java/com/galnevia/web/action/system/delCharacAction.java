/*
 * Deletes an item through the delCharac command on characManageService, passing the id and delType
 * parameters as raw strings. A null, failed or exception result, or a CommandException, sets
 * errorMessage and forwards to error.
 */
package com.galnevia.web.action.system;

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

public class delCharacAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();

		TranUtil cmdTran = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String id = request.getParameter("id");
		
		String delType = request.getParameter("delType");

		HashMap<String, Object> params = new HashMap<String, Object>();

		// id and delType go into the map unchecked and may be null when absent.
		params.put("id", id);
		
		params.put("delType", delType);

		try {

			CommandResponse commandRes = null;

			commandRes = cmdTran.doProcess(params, "delCharac",
					"characManageService", userInfo);

			if (commandRes == null) {

				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");

			}

			if (commandRes.getFailFlag()) {

				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandRes.getRetMsg());

				return mapping.findForward("error");

			}

			if (commandRes.getIsException()) {

				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandRes.getRetMsg());

				return mapping.findForward("error");

			}
			
			// On success the request carries values for the delCharac page: c1 as * and c2 as 0,
			// with the characTreeAction.do and characMenuCard.jsp paths for middle and right. The
			// right value ends in url= with nothing appended.
			request.setAttribute("c1", "*");
			request.setAttribute("c2", "0");

			request.setAttribute("middle", "/project/system/charac/characTreeAction.do");

			request.setAttribute("right", "/project/system/charac/characMenuCard.jsp?url=");

			return mapping.findForward("delCharac");

		} catch (CommandException ce) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());

			return mapping.findForward("error");

		}

	}

}
