/*
 * Saves assessment details from a submitted form through the "saveAssessInfo" operation of
 * "assessManageService". The form bean is cast directly to AssessModule. On success the request
 * continues to the assess info action with the same id.
 */
package com.galnevia.web.action.wbs.assess;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.assess.bean.AssessModule;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveAssessInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Throws ClassCastException if the mapping is configured with a form bean of another type.
		AssessModule theForm = (AssessModule) form;

		// 获得存入session中的用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tranUtil = new TranUtil();

		// The id is sent to the service as given and is reused in the follow-up path.
		String id = request.getParameter("id");
		HashMap theData = new HashMap();
		theData.put("id",id);
		theData.put("theForm", theForm);
		
		CommandResponse theResponse = null;
		try {
			theResponse = tranUtil.doProcess(theData,
					"saveAssessInfo", "assessManageService", userInfo);
			if (theResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (theResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ theResponse.getRetMsg());
				return mapping.findForward("error");
			}

			if (theResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ theResponse.getRetMsg());

				return mapping.findForward("error");
			}

		} catch (CommandException e2) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e2.getMessage());
			return mapping.findForward("error");
		}
		
		// The path is built here rather than looked up in the mapping; e.g. id "42" gives
		// "/assess/assessInfoAction.do?id=42".
		return new ActionForward("/assess/assessInfoAction.do?id="+id);
	}

}
