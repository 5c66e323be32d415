/*
 * Replaces the resource assignments of a task through updateAssignment on taskManageService. It
 * builds a ResqTaskInfoVO from taskID, the current time and the session user's id as modifier.
 * When userID values are posted, it also builds a resource list of ResqTKAssigmentVO entries,
 * pairing each userID with the percent at the same index, and flags the person in charge. On
 * success, the task id, the service return message and its display flag go to the request for the
 * success view. Failures forward to error with an errorMessage.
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
 * updateAssignment
 */
public class UpdateAssignmentAction  extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		// newDate is the timestamp text from DateUtil.getTimeNow and is stored on the VO as
		// modifyDate.
		String newDate = dateUtil.getTimeNow(new Date());
		
		String taskID = request.getParameter("taskID");
		String incharge = request.getParameter("incharge");
		
		ResqTaskInfoVO resqVO = new ResqTaskInfoVO();
		resqVO.setTaskID(Integer.parseInt(taskID));
		resqVO.setModifyDate(newDate);
		// userInfo must be in the session and its user id must be numeric; otherwise this line
		// throws before any service call.
		resqVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
		String[] userID = request.getParameterValues("userID");
		String[] percent= request.getParameterValues("percent");
		// With no userID values, neither incharge nor a resource list is set, and the VO goes to
		// the service with only task and modifier data.
		if(userID!=null){
			ArrayList inchargelist = new ArrayList();
			ArrayList assignmentlist = new ArrayList();
			
			// A missing incharge parameter becomes 0, so no user is flagged unless a user id of 0
			// is posted.
			if(incharge==null){
				resqVO.setIncharge(0);
			}else{
				resqVO.setIncharge(Integer.parseInt(incharge));
			}
			
			// the person in charge goes first in the resource list
			for (int i=0; i < userID.length; i++){
				ResqTKAssigmentVO reVO = new ResqTKAssigmentVO();
				reVO.setUserID(Integer.parseInt(userID[i]));
				// percent must have at least as many values as userID, because each percent is
				// matched to its user by position.
				reVO.setPercent(Double.parseDouble(percent[i]));
				// Example: incharge 7 and userID [3,7,9] give inchargelist [7] and assignmentlist
				// [3,9]. A user id posted twice is added twice.
				if(resqVO.getIncharge()==reVO.getUserID()){
					reVO.setIncharge(1);
					inchargelist.add(reVO);
				}
				else{
					reVO.setIncharge(0);
					assignmentlist.add(reVO);
				}
			}
			
			// Appending keeps the other users in posted order after the in-charge entries, so the
			// example above ends as [7,3,9] with only 7 flagged 1.
			if(assignmentlist.size()>0)
				inchargelist.addAll(assignmentlist);
			resqVO.setResourcelist(inchargelist);
		}
		HashMap hm = new HashMap();
		hm.put("vo",resqVO);
		
		try {
			CommandResponse commandResposne = null;
			commandResposne = cmdUtil.doProcess(hm, "updateAssignment", "taskManageService",userInfo);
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
			request.setAttribute("successMessage", commandResposne.getRetMsg());
			// displayFlag is wrapped as an Integer so it can be stored as a request attribute
			// object.
			request.setAttribute("displayFlag",new Integer(commandResposne.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
