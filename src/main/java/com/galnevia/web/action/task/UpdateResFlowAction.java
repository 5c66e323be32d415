/*
 * Changes the flow state of a resource request task through updateResFlow on resqTaskService,
 * sending taskID and flow as strings. For flows 2 and 4 it also builds a ResqTaskInfoVO and adds
 * it under vo; other flows send no vo. That VO holds the message text, the current time, the
 * session user as modifier, an email send flag and the list of recipient ids. On success, taskID
 * and type 1 are set for the success view; failures forward to error with an errorMessage.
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
 * updateResFlow
 */
public class UpdateResFlowAction  extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		String newDate = dateUtil.getTimeNow(new Date());
		
		String taskID = request.getParameter("taskID");
		// flow must be present, because flow.equals is called on it and a missing parameter throws
		// NullPointerException before the service call.
		String flow = request.getParameter("flow");
		
		HashMap hm = new HashMap();
		hm.put("taskID",taskID);
		hm.put("flow",flow);
		// flows 2 and 4 carry a notification message
		if(flow.equals("2") || flow.equals("4")){
			String sendEmail = request.getParameter("sendEmail");
			String message = request.getParameter("message");
			
			ResqTaskInfoVO resqVO = new ResqTaskInfoVO();
			// Inside this branch taskID must be numeric and userInfo must be in the session; other
			// flows pass taskID through as text only.
			resqVO.setTaskID(Integer.parseInt(taskID));
			resqVO.setMessage(message);
			resqVO.setModifyDate(newDate);
			resqVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
			
			// Any sendEmail value, even an empty one, sets send to 1; only an absent parameter
			// gives 0.
			if(sendEmail==null){
				resqVO.setSend(0);
			}else{
				resqVO.setSend(1);
			}
			
			// Recipient ids are copied as strings in posted order; without any, the recipient list
			// is never set on the VO.
			String[] sendUserID = request.getParameterValues("sendUserID");
			
			if(sendUserID!=null){
				ArrayList sendUser = new ArrayList();
				for (int i=0; i < sendUserID.length; i++){
					sendUser.add(sendUserID[i]);
				}
				resqVO.setSendEmaliUserID(sendUser);
			}
			hm.put("vo",resqVO);
		}
		try {
			CommandResponse commandResposne = null;
			commandResposne = cmdUtil.doProcess(hm, "updateResFlow", "resqTaskService",userInfo);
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
			commandResposne.getData();
			request.setAttribute("taskID",taskID);
			request.setAttribute("type","1");
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
