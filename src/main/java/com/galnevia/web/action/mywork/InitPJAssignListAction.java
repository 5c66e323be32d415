/*
 * Lists one project's resources for assignment. The projectID parameter is sent as a Long under
 * projectid to the getprojectres operation of myWorkService, and the returned pjreslist goes to
 * the initPJAssignList view. Null, failed or exception responses and a CommandException go to the
 * error forward with a message.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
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

public class InitPJAssignListAction extends Action {

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo users = (UserInfo)session.getAttribute("userInfo");
		String projectID = request.getParameter("projectID");
		HashMap map = new HashMap();
		// projectID must be present and numeric. It is parsed before the try block, so a bad value
		// does not reach the error page.
		map.put("projectid",new Long(projectID));
		try{
			CommandResponse resp = tran.doProcess(map,"getprojectres","myWorkService",users);
			if (resp==null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
				return mapping.findForward("error");
			}
			// pjreslist is passed to the view as returned, null included.
			request.setAttribute("pjreslist",(ArrayList)resp.getData().get("pjreslist"));
			return mapping.findForward("initPJAssignList");
		}catch(CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}

}
