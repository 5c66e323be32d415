/*
 * Loads one project's details for display. execute reads type and projectID from the request and
 * passes them, with the session's userInfo, to the getProjectInformation command of
 * projectInformationService through TranUtil. On success it exposes the ProjectInformation found
 * under "project" in the same data map as the projectInfoForm request attribute, then forwards to
 * success. A null response, a set fail or exception flag, or a CommandException sets errorMessage
 * and forwards to error.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.ProjectInformation;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectInformationAction extends Action {
	
	private ProjectInformation projectInfoForm;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo user = (UserInfo)(request.getSession().getAttribute("userInfo"));
		TranUtil tran = new TranUtil();
		String type = request.getParameter("type");
		String projectID = request.getParameter("projectID");
		// Integer.parseInt throws NumberFormatException when projectID is missing or not numeric;
		// only CommandException is caught below, so that exception leaves execute.
		tran.setProjectId(Integer.parseInt(projectID));
		
		HashMap data = new HashMap();
		data.put("type", type);
		data.put("projectID", projectID);
		try{
			CommandResponse res = tran.doProcess(data,"getProjectInformation","projectInformationService",user);
			if (res == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}

			if (res.getIsException()) {
				
				request.setAttribute("errorMessage","调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");	
			}
		}catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
		// The project is read back from the request map passed to doProcess, not from
		// res.getData(), so it is only found if the call put it into that map.
		ProjectInformation pj = (ProjectInformation)data.get("project");
		projectInfoForm = pj;
		request.setAttribute("projectInfoForm", pj);
		return mapping.findForward("success");
	}

	/**
	 * @return the projectInfoForm
	 */
	public ProjectInformation getProjectInfoForm() {
		return projectInfoForm;
	}

	/**
	 * @param projectInfoForm the projectInfoForm to set
	 */
	public void setProjectInfoForm(ProjectInformation projectInfoForm) {
		this.projectInfoForm = projectInfoForm;
	}
	
	
}
