/*
 * Struts action that gathers the selected report IDs and sends them, with the session user's ID
 * and the main page ID, to the "addReportList" transaction of "mainPageService" through TranUtil.
 * A null response, a fail flag, an exception flag or a thrown exception each store a message under
 * "errorMessage" and forward to "error". Otherwise the main page ID and a "close" marker are set
 * on the request and control forwards to "success".
 */
package com.galnevia.web.action.mywork;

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

public class AddReportListAction extends Action {

		public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			TranUtil tranUtil = new TranUtil();
			HashMap dataMap = new HashMap();

			String mainPageID = request.getParameter("mainPageID");
			// getParameterValues gives null when no reportID was sent, so the guard below leaves
			// the list empty instead of failing; IDs 3 and 7 give the list ["3","7"] as strings.
			String[] reportID = request.getParameterValues("reportID");

			ArrayList reportIdArrList = new ArrayList();

			if (reportID != null) {
				for (int i = 0; i < reportID.length; i++) {
					reportIdArrList.add(reportID[i]);
				
				}
			}
			dataMap.put("userID", userInfo.getUserID());
			dataMap.put("list", reportIdArrList);
			dataMap.put("mainPageID", mainPageID);

			try {
				CommandResponse response1 = tranUtil.doProcess(dataMap, "addReportList", "mainPageService", userInfo);

				if (response1 == null) {

					request.setAttribute("errorMessage", "没有完成调用");

					return mapping.findForward("error");

				}
				// The fail flag is tested before the exception flag, so a response with both set
				// reports the fail-flag message.
				if (response1.getFailFlag()) {

					request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());

					return mapping.findForward("error");

				}
				if (response1.getIsException()) {

					request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());

					return mapping.findForward("error");

				}
				request.setAttribute("mainPageID", mainPageID);

				request.setAttribute("close", "close");

				return mapping.findForward("success");

			} catch (CommandException ce) {

				request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());

				return mapping.findForward("error");

			} catch (Exception e) {

				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

				return mapping.findForward("error");

			}

		}

	}
