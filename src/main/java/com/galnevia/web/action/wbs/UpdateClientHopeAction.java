/*
 * Updates one client expectation record from form fields. It builds a clientHopeVO that carries
 * the expectation and project IDs, the customer fields, the current time from DateUtil and the
 * session user's ID. It then sends that object under the key "vo" through the "updateClientHope"
 * command of "ClientHopeService". A null response, a set fail flag, a set exception flag or a
 * CommandException forwards to "error"; otherwise it forwards to "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.clientHopeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <br>用途：修改客户期望值
*/
public class UpdateClientHopeAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
                         throws UnsupportedEncodingException {
		UserInfo myUser = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		
		//设置更新时间
		DateUtil dateUtil = new DateUtil();
		// The modification time comes from the server clock when the request is handled, not from
		// the form.
		String modifyDate = dateUtil.getTimeNow(new Date());
		// The session user's ID is parsed to int for the modify-person field. This happens outside
		// the try, so a missing session user or a non-numeric ID ends execute with a runtime
		// exception instead of an error forward.
		int userID = Integer.parseInt(myUser.getUserID());
		
		String expectID = request.getParameter("expectID");
		String customerName = request.getParameter("customername");
		String customerDuty = request.getParameter("customerduty");
		String projectRole = request.getParameter("projectrole");
		String expect = request.getParameter("expect");
		String planAction = request.getParameter("planaction");
		String projectID = request.getParameter("projectID");

		HashMap reqMap = new HashMap();
		clientHopeVO aEntity = new clientHopeVO();
		aEntity.setCustomerName(customerName);
		aEntity.setCustomerDuty(customerDuty);
		aEntity.setProjectRole(projectRole);
		aEntity.setExpect(expect);
		aEntity.setPlanAction(planAction);
		// projectID and expectID are parsed outside the try as well, so a missing or non-numeric
		// value propagates as NumberFormatException rather than reaching the error page.
		aEntity.setProjectID(Integer.parseInt(projectID));
		aEntity.setExpectID(Integer.parseInt(expectID ));

		aEntity.setModifydate(modifyDate);
		aEntity.setModifyperson(userID);
		// The service reads the whole record from this single "vo" entry.
		reqMap.put("vo", aEntity);
		// The project ID is set on the TranUtil before doProcess runs.
		tranUtil.setProjectId(Integer.parseInt(projectID));
		try {
			CommandResponse resCmd = tranUtil.doProcess(reqMap,	"updateClientHope", "ClientHopeService", myUser);
			// resCmd must be checked for null before its flag getters are called.
			if (resCmd == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} 
			if (resCmd.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resCmd.getRetMsg());
				return mapping.findForward("error");
			}
			if (resCmd.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resCmd.getRetMsg());
				return mapping.findForward("error");
			}
			resCmd.getData();
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}	
	}
}
