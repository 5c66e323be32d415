/*
 * Loads one task's plan properties for display. It sends objectID, projectID and taskID with the
 * session's userInfo to the taskPlanService command getTaskPlanProperty through TranUtil. It then
 * copies the returned taskInfo, resource list, predecessor list and phase list into request
 * attributes for the success view. Every failure is turned into an exception, so one catch sets
 * errorMessage and forwards to error.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskPlanPropertyAction extends Action {
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {		
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();

		// Read from the session without a check; whatever is stored there, including null, is
		// handed to doProcess.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");	
		String projectID = request.getParameter("projectID");
		String taskID = request.getParameter("taskID");
		
		try {			
			HashMap data = new HashMap();
			data.put("objectID", objectID);	
			data.put("projectID",projectID );
			data.put("taskID", taskID);
			
			CommandResponse resp = null;	
			resp = tran.doProcess(data, "getTaskPlanProperty", "taskPlanService", userInfo);
			// A null response, a fail flag and an exception flag are all thrown as exceptions, so
			// the catch below treats them the same way; the last two carry the service's retMsg.
			if (null == resp)
				throw new Exception("没有完成调用");
			else if (resp.getFailFlag())
				throw new Exception("调用错误信息!" + resp.getRetMsg());
			else if (resp.getIsException())
				throw new Exception("调用错误信息!" + resp.getRetMsg());

			HashMap vector = resp.getData();
			// The casts expect exactly these collection types from the service; a mismatch throws
			// ClassCastException, which the catch also routes to error.
			request.setAttribute("taskInfo", (Hashtable) vector.get("taskInfo"));
			request.setAttribute("resList", (Vector)vector.get("resList"));
			request.setAttribute("preTaskList", (Vector)vector.get("preTaskList"));
			request.setAttribute("phaseList", (List)vector.get("phaseList"));		
		}catch(Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}	
	
	
}
