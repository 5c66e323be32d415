/*
 * Saves a resource rate built from the submitted form. It copies the fiscal start and end names,
 * hour rate, type, type value and resource type id into a ResourceRateVO. It stamps the VO with
 * the current time and the session user's id as modifier, then calls saveResourceRate on
 * resourceRateService. Errors set errorMessage and forward to error; success forwards to sucess.
 */
package com.galnevia.web.action.system.resourcerate;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveResourceRateAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		// The modify timestamp comes from DateUtil.getTimeNow for the current time, so it reflects
		// the server clock at the moment of the request.
		String timeNow = dateUtil.getTimeNow(new Date());
		// Parsed before the try block, so a non-numeric user id throws out of execute instead of
		// reaching the error forward.
		int modifyPerson = Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();
		HashMap params = new HashMap();
		String startData = request.getParameter("startData");
		String endData = request.getParameter("endData");
		String hourRate = request.getParameter("hourRate");
		String resourceTypeId = request.getParameter("resourcetypeId");
		String type = request.getParameter("type");
		String typeValue = request.getParameter("typeValue");

		ResourceRateVO vo = new ResourceRateVO();
		// The fiscal start and end names are stored as raw strings with no parsing, so null values
		// pass through unchanged.
		vo.setEndFiscalName(endData);
		vo.setStartFiscalName(startData);
		try {
			// Any missing or non-numeric hourRate, typeValue or resourcetypeId throws
			// NumberFormatException here, and the partly filled VO is discarded through the error
			// forward.
			vo.setHourRate(Double.parseDouble(hourRate));
			vo.setModifydate(timeNow);
			vo.setModifyperson(modifyPerson);
			vo.setType(type);
			vo.setTypeValue(Integer.parseInt(typeValue));
			vo.setResourcetypeId(Integer.parseInt(resourceTypeId));
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// The service reads the rate to save under the same resourceRateVo key that the delete
		// action uses.
		params.put("resourceRateVo", vo);
		CommandResponse resp;
		try {
			resp = tranUtil.doProcess(params, "saveResourceRate", "resourceRateService", userInfo);

			// A null response, failure flag or exception flag each stops the flow with its own
			// message before the success forward.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			}

			return mapping.findForward("sucess");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
