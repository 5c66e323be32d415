/*
 * Deletes a main page by sending its ID to the "delmainpage" transaction of "wkMainPageService".
 * It forwards to "success", or sets "errorMessage" and forwards to "error" when the response is
 * null, failed or flagged as an exception, or when the call throws.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelMainPageInfoAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String mainPageID = "";

		mainPageID = request.getParameter("mainPageID");

		HashMap dataMap = new HashMap();
		// mainPageID must be an integer string; a missing or non-numeric value throws here, before
		// the try block, so it does not become an error forward.
		dataMap.put("mainpageid",new Integer(mainPageID));

		try {
			CommandResponse response1 = tranUtil.doProcess(dataMap, "delmainpage", "wkMainPageService", userInfo);

			if (response1 == null) {

				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");

			}
			if (response1.getFailFlag()) {

				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());

				return mapping.findForward("error");

			}
			if (response1.getIsException()) {

				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());

				return mapping.findForward("error");

			}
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
