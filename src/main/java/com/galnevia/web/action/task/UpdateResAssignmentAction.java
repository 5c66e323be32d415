/*
 * Updates the resource assignments of a task through updateResAssignment on resqTaskService. The
 * ResqTaskInfoVO carries taskID, the current time from DateUtil and the session user as modifier.
 * When userID values are posted, it also carries one ResqTKAssigmentVO per user, with the percent
 * at the same index and an in-charge flag. Unlike the taskManageService variant in
 * UpdateAssignmentAction, the list keeps the posted order and does not move the person in charge
 * to the front. On success, taskID and type 2 go to the request for the success view; errors
 * forward to error with an errorMessage.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTKAssigmentVO;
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
 * updateResAssignment
 */
public class UpdateResAssignmentAction  extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		String newDate = dateUtil.getTimeNow(new Date());
		
		String taskID = request.getParameter("taskID");
		String incharge = request.getParameter("incharge");
		
		ResqTaskInfoVO resqVO = new ResqTaskInfoVO();
		// taskID must be present and numeric, and the session must hold a userInfo with a numeric
		// user id, before the service is reached.
		resqVO.setTaskID(Integer.parseInt(taskID));
		resqVO.setModifyDate(newDate);
		resqVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
		String[] userID = request.getParameterValues("userID");
		String[] percent= request.getParameterValues("percent");
		if(userID!=null){
			ArrayList inchargelist = new ArrayList();
			// A missing incharge parameter leaves incharge at 0, so only a posted user id of 0
			// would be flagged.
			if(incharge==null){
				resqVO.setIncharge(0);
			}else{
				resqVO.setIncharge(Integer.parseInt(incharge));
			}
			
			for (int i=0; i < userID.length; i++){
				ResqTKAssigmentVO reVO = new ResqTKAssigmentVO();
				reVO.setUserID(Integer.parseInt(userID[i]));
				// percent is read by the same index as userID, so it needs at least as many
				// values.
				reVO.setPercent(Double.parseDouble(percent[i]));
				// Example: incharge 7 and userID [3,7,9] give the list [3,7,9] with flags 0,1,0.
				// If 7 is posted twice, both entries are flagged.
				if(resqVO.getIncharge()==reVO.getUserID()){
					reVO.setIncharge(1);
				}
				else{
					reVO.setIncharge(0);
				}
				inchargelist.add(reVO);
			}
			resqVO.setResourcelist(inchargelist);
		}
		HashMap hm = new HashMap();
		hm.put("vo",resqVO);
		
		try {
			CommandResponse commandResposne = null;
			commandResposne = cmdUtil.doProcess(hm, "updateResAssignment", "resqTaskService",userInfo);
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
			// type 2 tells the success view which update ran, alongside type 1 from the flow
			// update and type 3 from the message update.
			request.setAttribute("type","2");
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
