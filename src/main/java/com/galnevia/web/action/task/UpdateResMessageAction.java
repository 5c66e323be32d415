/*
 * Sends a message about a resource request task through updateResMessage on resqTaskService and
 * shows the result. It builds a ResqTaskInfoVO from taskID, the message text, the current time,
 * the session user as modifier, the email and SMS settings and the recipient ids. It passes that
 * VO with objecttype in the parameter map. On success, the smss value from the response data plus
 * taskID, objecttype, projectID and type 3 are set on the request for the success view. A null
 * response, fail flag, exception flag or CommandException forwards to error with an errorMessage.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * updateResMessage
 */
public class UpdateResMessageAction  extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		String newDate = dateUtil.getTimeNow(new Date());
		
		String taskID = request.getParameter("taskID");
		// projectID is not sent to the service; it is only passed back to the view on success.
		String projectID = request.getParameter("projectID");
		String sendEmail = request.getParameter("sendEmail");
		String sendSMS = request.getParameter("sendSMS");
		String message = request.getParameter("message");
		String objecttype = request.getParameter("objecttype");
		
		ResqTaskInfoVO resqVO = new ResqTaskInfoVO();
		// taskID must be numeric and the session must hold a userInfo with a numeric id, or the VO
		// cannot be built.
		resqVO.setTaskID(Integer.parseInt(taskID));
		resqVO.setMessage(message);
		resqVO.setModifyDate(newDate);
		resqVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
		
		// sendEmail works as a presence flag: any value gives 1 and absence gives 0.
		if(sendEmail==null){
			resqVO.setSend(0);
		}else{
			resqVO.setSend(1);
		}
		// sendSMS is parsed as a number and stored as given, so unlike sendEmail its value
		// matters. For example, sendSMS=2 stores 2, absence stores 0, and a non-numeric value
		// throws NumberFormatException.
		if(sendSMS==null){
			resqVO.setSendSMS(0);
		}else{
			resqVO.setSendSMS(Integer.parseInt(sendSMS));
		}
		String[] sendUserID = request.getParameterValues("sendUserID");
		
		// Without sendUserID values the recipient list is not set on the VO, and ids are otherwise
		// kept as strings in posted order.
		if(sendUserID!=null){
			ArrayList sendUser = new ArrayList();
			for (int i=0; i < sendUserID.length; i++){
				sendUser.add(sendUserID[i]);
			}
			resqVO.setSendEmaliUserID(sendUser);
		}
		HashMap hm = new HashMap();
		hm.put("vo",resqVO);
		hm.put("objecttype",objecttype);
		
		try {
			CommandResponse commandResposne = null;
			commandResposne = cmdUtil.doProcess(hm, "updateResMessage", "resqTaskService",userInfo);
			if (commandResposne == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResposne.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResposne.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResposne.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResposne.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap results = commandResposne.getData();
			// smss is passed to the view as returned, without a cast, so any type or null is
			// accepted.
			request.setAttribute("smss", results.get("smss"));
			request.setAttribute("taskID",taskID);
			request.setAttribute("objecttype",objecttype);
			request.setAttribute("projectID",projectID);
			request.setAttribute("type","3");
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
