/*
 * Builds the home-page to-do task list as JSON text for the session user. getTaskList reads the
 * task scope and calls the myWorkService "getalltasklist" command through processService. It hands
 * each returned project to convert2Json, which renders that project's assigned tasks. The pieces
 * are joined into one data array and written directly to the response.
 */
package com.galnevia.web.action.mywork.task;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 类描述：获取待办任务列表(主页)
 */

public class MainPageTaskListAction extends DispatchAction
{
	public ActionForward getTaskList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		PrintWriter out=null;
		try
		{
			out=response.getWriter();
	        UserInfo userinfo = (UserInfo) request.getSession()
					.getAttribute("userInfo");
			// taskScope wins, then taskScopeType, then "2". A non-integer value makes the Integer
			// constructor throw, which produces the failure reply.
			String taskscope = RequestUtils.getStringParameter(request,
					"taskScope",RequestUtils.getStringParameter(request, "taskScopeType", "2"));//工作代办
			HashMap params = new HashMap();
			params.put("taskscope", new Integer(taskscope));
			List pjtasklist = null;
			// processService throws on any unsuccessful call, so execution only continues here
			// with a successful response.
			pjtasklist = (ArrayList) processService(params, "getalltasklist", "myWorkService", userinfo).getData().get("pjtasklist");
			int resultCount=0;
			StringBuffer sbf = null;
			sbf = new StringBuffer("{success:true, msg:'',data:[");
			if(pjtasklist!=null && pjtasklist.size()>0)
			{
				for (int i = 0; i <pjtasklist.size(); i++)
				{
					MyTaskVO my = (MyTaskVO) pjtasklist.get(i);				
					String taskjson =convert2Json(my, new Integer(userinfo.getUserID()));
					
					// A project with no assigned tasks yields an empty string and is left out.
					// resultCount therefore counts appended projects, and the trailing comma is
					// removed only when at least one was appended.
					if(!"".equals(taskjson))
					{
						sbf.append(taskjson + ",");
						resultCount++;
					}
				}
				if(resultCount>0)
				{
					sbf.deleteCharAt(sbf.length()-1);
				}
			}
			sbf.append("]}");
			out.write(sbf.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String errMsg = e.getMessage() == null ? "" : e.getMessage();
			// Single quotes in the message become ’ so they cannot close the quoted msg value.
			out.write("{success:false, msg:'列表获取失败！"+errMsg.replaceAll("'", "’")+"', root:[]}");
		}
		finally
		{
			out.close();
		}
		return null;
	}
	
	/**
	 * Turns each failure outcome of TranUtil.doProcess (a null response, the fail flag or the
	 * exception flag) into a CommandException carrying the service message.
	 */
	private CommandResponse processService(HashMap params, String method,
			String ServiceName, UserInfo info) throws CommandException 
	{
		TranUtil util = new TranUtil();
		CommandResponse comres = null;
		comres = util.doProcess(params, method, ServiceName, info);
		if (comres == null) {
			throw new CommandException("");
		}
		else if (comres.getFailFlag())
		{
			throw new CommandException(comres.getRetMsg());
		}
		else if (comres.getIsException()) 
		{
			throw new CommandException(comres.getRetMsg());
		}
		return comres;
	}

   // 返回json数据
	private String convert2Json(MyTaskVO task, int userID) {
		int projectId = (new Long(task.projectid)).intValue();
		String projectName = task.pjname;

		List taskList = task.getTasklist();
		// 获取每一个项目下所有已被分配的任务列表
		if (taskList != null && taskList.size() != 0) {
			StringBuffer json = new StringBuffer();
			for (int i = 0; i < taskList.size(); i++) {
				TaskInfoVO taskInfo = (TaskInfoVO) taskList.get(i);
				// Only tasks the project reports as assigned are emitted, each as one object
				// followed by a comma.
				if (task.isAssigned(taskInfo.getTaskID()))
				{
					json.append("{pjId:" + projectId + ",pjName:'"
							+ WebUITools.escapeJs(projectName) + "',id:" + taskInfo.getTaskID()
							+ "").append(",taskName:'" + WebUITools.escapeJs(taskInfo.getTaskName())
							+ "'").append(
							",planStartDate:'" + taskInfo.planStartDate + "'")
							.append(",planEndDate:'" + taskInfo.planEndDate + "'")
							.append("},");
				}
			}
			// Drops the last comma, so two assigned tasks give "{...},{...}". When none are
			// assigned the result is empty and the caller skips it.
			if (json.length() > 0)
				json.deleteCharAt(json.length() - 1);
			return json.toString();
		}
		return "";
	}
	
	
	
}
