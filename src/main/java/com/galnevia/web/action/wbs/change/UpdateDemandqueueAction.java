/*
 * Saves a project's demand-queue settings by parsing projectID and pubstat as integers and turning
 * four optional parameters into 0/1 flags on a DemandqueueVO. The VO, projectID and userID then go
 * to changeService's updateDemandqueue command, and TranUtil is given the project ID before the
 * call. Errors forward to "error" as in the other change actions, and success returns projectID
 * and a successMessage to the view.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.change.vo.DemandqueueVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @info 更新需求队列设置的Action
 */
public class UpdateDemandqueueAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
					
		String projectID = request.getParameter("projectID");
		String pubstat = request.getParameter("pubstat");
		String change = request.getParameter("change");
		String bug =request.getParameter("bug");
		String maintain = request.getParameter("maintain");
		String problem =request.getParameter("problem");

		HashMap paraMap = new HashMap();
		paraMap.put("projectID", projectID);

		DemandqueueVO vo = new DemandqueueVO();
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric projectID or
		// pubstat; this runs outside the try block, so it is not turned into an error forward.
		vo.setProjectID(Integer.parseInt(projectID));
		vo.setPubstat(Integer.parseInt(pubstat));
		// Each flag is 1 for any non-empty value and 0 when the parameter is absent or empty; for
		// example, change=on gives 1, and no change parameter gives 0.
		if (change != null && (!change.equals(""))){
			vo.setChange(1);
		}else{
			vo.setChange(0);
		}
		if (bug != null && (!bug.equals(""))){
			vo.setBug(1);
		}else{
			vo.setBug(0);
		}

		if (maintain != null && (!maintain.equals(""))){
			vo.setMaintain(1);
		}else{
			vo.setMaintain(0);
		}
		
		if (problem != null && (!problem.equals(""))){
			vo.setProblem(1);
		}else{
			vo.setProblem(0);
		}
				
		paraMap.put("userID", userInfo.getUserID());
		paraMap.put("vo", vo);
		
		// The project ID is set on the TranUtil instance before doProcess, so that call sees it.
		tran.setProjectId(Integer.parseInt(projectID));
		CommandResponse commandResponse;
		try {
			commandResponse = tran
					.doProcess(paraMap, "updateDemandqueue", "changeService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			commandResponse.getData();
			request.setAttribute("projectID",projectID);
			// An existing successMessage attribute is kept; the command's message fills it only
			// when none is set.
			request.setAttribute("successMessage", request.getAttribute("successMessage")!=null ? request
					.getAttribute("successMessage")
					: commandResponse.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
