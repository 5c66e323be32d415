/*
 * Prepares the task-plan tracking page. It echoes the parent page's objectID, projectID, taskID
 * and projectName back as request attributes. It then calls getTaskPlanTrackView on
 * taskPlanService with the project, object, view filter and display depth. The returned field
 * list, filters, counts and field configuration are published for the success view. Each failed
 * response sets errorMessage and forwards to error directly, and only CommandException is caught.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskPlanTrackViewAction extends Action {
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {		
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		HashMap data = new HashMap();
		
		String viewFilter = request.getParameter("viewFilter");
		// A missing viewFilter, and below a missing showDepth, is sent as an empty string rather
		// than null, so the service always receives both keys with a value.
		if (viewFilter == null)
			viewFilter = "";		
		
		String objectID = request.getParameter("objectID");	
		String projectID = request.getParameter("projectID");
		String taskID = request.getParameter("taskID");
		
		//保存父界面的相关信息,以便在界面中显示
		request.setAttribute("objectID", objectID);
		request.setAttribute("projectID", projectID);
		request.setAttribute("taskID", taskID);
		request.setAttribute("projectName", request.getParameter("projectName"));

		data.put("projectID", projectID);
		data.put("objectID", objectID);
		data.put("viewFilter", viewFilter);
	
		String showDepth = request.getParameter("showDepth");
		if (showDepth == null)
			showDepth = "";	
	
		data.put("showDepth", showDepth);			
		
		try {
			CommandResponse cmdResp = null;
			
			// setObjectId runs before doProcess. objectID must be a decimal integer: a missing or
			// non-numeric value makes parseInt throw NumberFormatException, which the
			// CommandException catch does not handle.
			tran.setObjectId(Integer.parseInt(objectID));
			
			cmdResp = tran.doProcess(data, "getTaskPlanTrackView", "taskPlanService", userInfo);			
			
			if (null == cmdResp) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap resultData = cmdResp.getData();
			request.setAttribute("fieldList", (List) resultData.get("fieldList"));
			request.setAttribute("lastFilter", resultData.get("lastFilter"));
			request.setAttribute("userFilters", (List) resultData.get("userFilters"));
			request.setAttribute("viewFilterList", (List)resultData.get("viewFilterList"));
			// viewFilter and projectName, set earlier from the request, are replaced here by the
			// service's values. showDepth comes back as an Integer even though it was sent as a
			// String.
			request.setAttribute("viewFilter", (String)resultData.get("viewFilter"));
			request.setAttribute("tkcount", (String)resultData.get("tkcount"));
			request.setAttribute("maxSequencekey", (String)resultData.get("maxSequencekey"));
			request.setAttribute("fieldConfig", (Hashtable)resultData.get("fieldConfig"));
			request.setAttribute("showDepth", (Integer)resultData.get("showDepth"));
			
			String pptype = (String)resultData.get("pptype");
			request.setAttribute("pptype", pptype);
			String projectName = (String)resultData.get("projectName");
			request.setAttribute("projectName", projectName);
			
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}	
	}
}
