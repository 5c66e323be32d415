/*
 * Reads a project's status through the getprojectstatus command of flowManageService and exposes
 * it as pjstatus for the success view. The projectID parameter is converted to a Long and passed
 * under the lower-case key projectid. The response goes through the same null, fail flag and
 * exception flag checks as the other actions in this package.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectStatusVO;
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

public class GetProjectStatusAction extends Action {
	
	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {


		// get session
		HttpSession session = request.getSession();

		// get user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		// 初始化class TranUtil
		TranUtil tranUtil = new TranUtil();
		
		String projectid = request.getParameter("projectID");
		
		// 声明需要的变量
		HashMap varMap = new HashMap();
		// new Long runs outside the try, so a missing or non-numeric projectID throws
		// NumberFormatException out of execute instead of forwarding to error.
		varMap.put("projectid", new Long(projectid));
		
		try{
			// 输入varMap和command name调用service方法
			CommandResponse cmdResponse = tranUtil.doProcess(varMap,
				    				"getprojectstatus", "flowManageService",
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
				HashMap resultMap = cmdResponse.getData();
				// A pjstatus entry of another type throws ClassCastException, which the
				// CommandException catch does not handle.
				request.setAttribute("pjstatus", (ProjectStatusVO) resultMap.get("pjstatus"));
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		} 
		// Reached only when the response has passed all three checks.
		return (mapping.findForward("success"));
	}
}
