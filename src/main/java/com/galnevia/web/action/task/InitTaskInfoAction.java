/*
 * A Struts action that loads one task's details for a page. It reads taskID and projectID from the
 * request, chooses a service name from queryType and fromType, and has TranUtil run the
 * "initTaskInfo" command as the session user. A null, failed or exception response, a
 * CommandException, or a non-numeric ID sends the request to the "error" forward with a message.
 * Otherwise it copies the response data into request attributes and forwards to "myWork" or
 * "initTaskInfo", depending on queryType.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.TaskForcastVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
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

public class InitTaskInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		String taskID = request.getParameter("taskID");
		String projectID = request.getParameter("projectID");
		
		HashMap map = new HashMap();
		map.put("taskID", taskID);
		map.put("projectID", projectID);
		
		try {
			// Integer.parseInt rejects a null or non-numeric ID, such as "12a", with
			// NumberFormatException, which the second catch turns into the error forward.
			tran.setTaskId(Integer.parseInt(taskID));
			tran.setProjectId(Integer.parseInt(projectID));
			String serviceName="taskManageService";
			if(request.getParameter("queryType")!=null)
			{
				serviceName="taskManageService_for_mywork";
			}
			// fromType is checked after queryType, so it wins: queryType=x with fromType=mywork
			// runs taskMainPageManageService.
			String fromType = request.getParameter("fromType");
			if(fromType!=null&&fromType.equals("mywork")){
				serviceName="taskMainPageManageService";
			}
			CommandResponse cr = tran.doProcess(map, "initTaskInfo",
					serviceName, userinfo);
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
			
			HashMap m = cr.getData();
			
			request.setAttribute("taskInfo", (TaskInfoVO) m.get("taskInfo"));
			request.setAttribute("swb", (String) m.get("swb"));
			request.setAttribute("characList",(ArrayList)m.get("characList"));
			request.setAttribute("userID", userinfo.getUserID());
			request.setAttribute("tracktype", (String)m.get("tracktype"));
			request.setAttribute("tforcast",(TaskForcastVO) m.get("tfor"));
			
			
			// Any queryType that is present and is neither "mywork1" nor empty goes to the myWork
			// page, and only that page gets the assignment dates.
			if(request.getParameter("queryType")!=null&&(!request.getParameter("queryType").equals("mywork1"))&&
					(!request.getParameter("queryType").equals(""))){
				
				request.setAttribute("assignstartdate", (Date) m.get("assignstartdate") );
				request.setAttribute("assignenddate", (Date) m.get("assignenddate") );
				return mapping.findForward("myWork");
				
			}else{
			
				// The initTaskInfo page always gets queryType as either "mywork1" or an empty
				// string, never null.
				if(request.getParameter("queryType")!=null&&request.getParameter("queryType").equals("mywork1"))
				{
					request.setAttribute("queryType", request.getParameter("queryType"));
				}else
				{
					request.setAttribute("queryType", "");
				}
				// When the request came from mywork, displayFlag is fixed at 1; otherwise it comes
				// from the command response.
				if(fromType!=null&&fromType.equals("mywork")){
					request.setAttribute("displayFlag",new Integer(1));
				}else{
					request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
				}
				request.setAttribute("pptype",m.get("pptype"));
				return mapping.findForward("initTaskInfo");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException e) {
			// A bad ID ends here with the same message prefix as a command failure.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
