/*
 * Updates one task assignment. taskid, userid, load rate, budgeted work and assignment ID are
 * parsed into a TkAssignmentVO and sent as updateAssignment to taskManageService. On success the
 * taskID is set for the "success" forward. A null response, a fail or exception flag, or a
 * CommandException forwards to "error" with a message.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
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

/**
 * 修改任务分配信息
 */
public class SaveTaskAssignmentInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		
		
		String taskID = request.getParameter("taskID");
		String assignmentid=request.getParameter("assignmentid");
		String userid=request.getParameter("userid");
		String loadrate=request.getParameter("loadrate");
		// A blank or missing loadrate or workinbudget defaults to "0" so parseDouble always gets a
		// number. taskID, userid and assignmentid have no default and are parsed outside the try,
		// so a parse error there is not caught.
		if(loadrate==null || loadrate.equals("")) loadrate="0";
		String workinbudget=request.getParameter("workinbudget");
		if(workinbudget==null || workinbudget.equals("")) workinbudget="0";
		
		
		TkAssignmentVO vo=new TkAssignmentVO();
		vo.taskid = Integer.parseInt(taskID);
		vo.userid = Integer.parseInt(userid);
		vo.loadrate = Double.parseDouble(loadrate);
		vo.workinbudget = Double.parseDouble(workinbudget);
		// The assignment ID is parsed as a long, while the task and user IDs are ints.
		vo.assignmentid = Long.parseLong(assignmentid);
		
		
		final HashMap map = new HashMap();
		map.put("vo", vo);
		

		try {
			CommandResponse cr = tran.doProcess(map, "updateAssignment",
					"taskManageService", userinfo);
			
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			cr.getData();
			
			// The page gets back the posted taskID, not a value from the response data.
			request.setAttribute("taskID", taskID);
		
			
			return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
