/*
 * Saves a task's characteristic values. It scans every request parameter and turns each one named
 * charac_<type>_<characID> into a TaskCharacVO carrying the task, project, characteristic and
 * modifying user. The type letter decides which value field is filled. The list is sent with
 * taskID and projectID to the updatetaskCharac command of taskManageService through TranUtil. The
 * usual null, fail and exception checks forward to error with a message, and success forwards
 * without setting attributes.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.TaskCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateTaskCharacAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		
		TranUtil tranUtil = new TranUtil();
		
		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
		
		String taskID = request.getParameter("taskID");
		String projectID = request.getParameter("projectID");
		String queryType = request.getParameter("queryType");
		
		Enumeration enu = request.getParameterNames();
		
		ArrayList<TaskCharacVO> characList = new ArrayList<TaskCharacVO>();
		
		// parameter names have the form charac_<type>_<characID>
		while(enu.hasMoreElements())
		{
			String requestParamName = (String)enu.nextElement();
			// A name starting with charac must have at least three underscore-separated parts, or
			// reading index 2 throws; the characID part itself cannot contain an underscore.
			String[] interfaceStrs = requestParamName.split("_");
			if(interfaceStrs[0].equals("charac"))
			{
				TaskCharacVO vo = new TaskCharacVO();
				
				vo.setTaskID(Integer.parseInt(taskID));
				vo.setProjectID(Integer.parseInt(projectID));
				vo.setCharacID(Integer.parseInt(interfaceStrs[2]));
				vo.setModifyPersonID(Integer.parseInt(userInfo.getUserID()));
				
				// S and T keep the text as sent; getParameter returns only the first value if
				// several were submitted.
				if(interfaceStrs[1].equals("S") || interfaceStrs[1].equals("T"))
				{
					vo.setStringValue(request.getParameter(requestParamName));
				}
				else if(interfaceStrs[1].equals("I"))
				{
					if(request.getParameter(requestParamName)!=null && !request.getParameter(requestParamName).equals(""))
					{
						vo.setIntValue(Integer.parseInt(request.getParameter(requestParamName)));
					}
					else
					{
						vo.setIntValue(0);
					}
				}
				else if(interfaceStrs[1].equals("D"))
				{
					vo.setDateTimeValue(request.getParameter(requestParamName));
				}
				else if(interfaceStrs[1].equals("L"))
				{
					String value = "";
					String[] values = request.getParameterValues(requestParamName);
					// Multiple selected values are joined with underscores, so values 3 and 7 give
					// "3_7"; an empty value at the start is replaced by the next one, so "" and 5
					// give "5".
					for(int i=0; i<values.length; i++)
					{
						if(value.equals(""))
						{
							value = values[i];
						}
						else
						{
							value = value + "_" + values[i];
						}
					}
					vo.setCharacValueID(value);
				}
				else if(interfaceStrs[1].equals("C"))
				{
					String value = "";
					String[] values = request.getParameterValues(requestParamName);
					for(int i=0; i<values.length; i++)
					{
						if(value.equals(""))
						{
							value = values[i];
						}
						else
						{
							value = value + "_" + values[i];
						}
					}
					vo.setCharacValueID(value);
				}
				// A type letter other than S, T, I, D, L or C still adds the VO, with only its IDs
				// set.
				characList.add(vo);
			}
		}
		
		HashMap param = new HashMap();
		param.put("taskID", taskID);
		param.put("projectID", projectID);
		param.put("characList", characList);
		
		try {
			CommandResponse resp = tranUtil.doProcess(param, "updatetaskCharac", "taskManageService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = resp.getData();
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
