/*
 * Prepares the task plan tracking toolbar. It normalises the object, project and task identifiers
 * from the request and exposes them as request attributes. It then sets the object id on TranUtil
 * and runs getTaskPlanTrackViewToolbar on taskPlanService, with only projectID in the map. The
 * response data is read but not used, so the view gets only the attributes set before the call.
 * Error handling follows the order of null response, fail flag, exception flag, then
 * CommandException, and each case forwards to error with an errorMessage.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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
 * getTaskPlanTrackViewToolbar
 */
public class TaskPlanTrackViewToolbarAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		
		HashMap hm =new HashMap();
		
		// An absent or empty wbsObjectID falls back to 31, and so does any value for which
		// EntityUtils.isWBSObject returns true. Any other value must be numeric for
		// Integer.parseInt.
		String objectID = request.getParameter("wbsObjectID");
		if(objectID == null || "".equals(objectID))
			objectID="31";
		if(EntityUtils.isWBSObject(Integer.parseInt(objectID)))
			objectID="31";
		String projectID= request.getParameter("projectID");
		// A missing parameter and the literal text "null" both become an empty projectID.
		if (projectID == null || "null".equals(projectID))
			projectID="";
		String taskID= request.getParameter("wbsObjId");
		String win = request.getParameter("winType");
		// taskID is kept only for the wbs_task_std and wbs_task_std2 window types. For any other
		// winType, including none, it is cleared, and the next check also clears a literal "null".
		if(!"wbs_task_std".equals(win) && !"wbs_task_std2".equals(win))
			taskID = "";
		if (taskID == null || "null".equals(taskID))
			taskID="";
		request.setAttribute("objectID", objectID);
		request.setAttribute("projectID", projectID);
		request.setAttribute("projectName",  request.getParameter("projectName"));
		request.setAttribute("taskID", taskID);
		hm.put("projectID",projectID);
		
		try {
			CommandResponse response_loc = null;
			// The object id is set on cmdUtil before doProcess so that the call carries it. For
			// example, a missing wbsObjectID reaches here as 31.
			cmdUtil.setObjectId(Integer.parseInt(objectID));
			response_loc = cmdUtil.doProcess(hm, "getTaskPlanTrackViewToolbar", "taskPlanService",userInfo);
			if (response_loc == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response_loc.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response_loc.getRetMsg());
				return mapping.findForward("error");
			}
			if (response_loc.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response_loc.getRetMsg());
				return mapping.findForward("error");
			}
			response_loc.getData();
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
