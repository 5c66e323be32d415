/*
 * Loads an access list for a project and chooses between two commands by the type id. projectID
 * and typeID come from request parameters, and fall back to request attributes set earlier in the
 * same request when a parameter is missing. The chosen command runs on projectProcessService. The
 * access list, project id and type id are then stored for the success view, while every failure
 * logs or sets an errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetProjectAccessControlAction extends Action {

	/**
	 * Used only by the catch block below to record the exception message.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	/**
	 * Override 生存期方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil transtil = new TranUtil();
		HashMap varMap = new HashMap();
		String projectID = request.getParameter("projectID");
		String typeID = request.getParameter("typeID");
		if(typeID == null){
			typeID = (String)request.getAttribute("typeID");
		}
		
		// A projectID equal to the literal string null is treated like a missing one.
		if ((projectID == null) || (projectID.equals("null"))){
			projectID = (String)request.getAttribute("projectID");
		}
		
		int type = 1;
		String commandName = "getProjectAccess";//to get project access
		// With type 1 the compared string is 0, so a typeID of 0 selects getCompagesProjectAccess
		// and any other value keeps getProjectAccess. A typeID missing from both parameter and
		// attribute throws NullPointerException here, before the try block.
		if(typeID.equals(new Integer(type - 1).toString())){
			commandName = "getCompagesProjectAccess";//to get compages access
		}
		
		
		// 设置varMap公共数据
		varMap.put("projectID", projectID);
		// obj becomes user when the request has no obj parameter.
		varMap.put("obj", RequestUtils.getStringParameter(request, "obj", "user"));
		transtil.setProjectId(Integer.parseInt(projectID));

		try {
			// 输入varMap和command name调用service方法
			CommandResponse cmdResponse = transtil.doProcess(varMap,
					commandName, "projectProcessService",
					userInfo);
			
			// 对executeResult进行判断
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return (mapping.findForward("error"));
			} else if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return (mapping.findForward("error"));
			} else {
				request.setAttribute("pageDisplayFlag", cmdResponse.getDisplayFlag()+"");
				HashMap resultMap = cmdResponse.getData();
				ArrayList list = (ArrayList)resultMap.get("accesslist");
				request.setAttribute("projectID",projectID);
				request.setAttribute("accesslist",list);
				request.setAttribute("typeID",typeID);
				return (mapping.findForward("success"));
			}

		} catch (Exception e) {
			// Exception is caught, so cast failures on the result also end in the error forward
			// after the message is logged.
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}

	}
}
