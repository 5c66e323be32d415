/*
 * Starts a phase workflow form by passing the flow id, object type and id, project, description,
 * chosen step ids and processing user ids to the startPhaseForm command of phaseWorkFlowService.
 * On failure it both sets errorMessage and prints a message as the response body, then returns the
 * forward named "". On success it returns "success". writeError is shared with
 * StartPhaseStepAction for printing exception messages.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StartPhaseFormAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse reponse) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// The reply is sent as GBK-encoded HTML, which covers the Chinese messages printed on
		// failure.
		reponse.setContentType("text/html;charset=gbk");
		
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
		hashMap.put("userID", userInfo.getUserID());
		
		String objecttype= request.getParameter("objecttype");
		String flowid = request.getParameter("flowid");
		String arrayStepid[]= request.getParameterValues("ustepid");
		String arrayUserid[]= request.getParameterValues("productpm");
		String description = request.getParameter("description");
		
		
		
		String projectid = request.getParameter("projectID");
		String objectid = request.getParameter("objectID");
		// With no ustepid or productpm values the service still receives a one-element array {"0"}
		// instead of null.
		if(arrayStepid==null){
			arrayStepid= new String[]{"0"};
		}
		
		if(arrayUserid==null){
			arrayUserid = new String[]{"0"};
		}
		
		String zx= request.getParameter("zx");

		
		hashMap.put("projectID", projectid);
		hashMap.put("zx", zx);
		// The step and user lists are passed as String arrays, not joined strings.
		hashMap.put("stepid", arrayStepid);
		hashMap.put("processUserID", arrayUserid);
		hashMap.put("flowid", flowid);
		hashMap.put("objecttype", objecttype);
		hashMap.put("objectID", objectid);
		hashMap.put("description", description);
		hashMap.put("userID", userInfo.getUserID());
		
		try {
			CommandResponse commandResponse = null;
			commandResponse = tranUtil.doProcess(hashMap, "startPhaseForm",
					"phaseWorkFlowService", userInfo); //$NON-NLS-1$
			// Each failure prints only the service message to the body, while errorMessage also
			// carries a Chinese prefix.
			if(commandResponse == null){
				request.setAttribute("errorMessage","没有完成调用");
				reponse.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}
			if(commandResponse.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commandResponse.getRetMsg());
				reponse.getWriter().println(commandResponse.getRetMsg());
				return mapping.findForward("");
			}
			if(commandResponse.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commandResponse.getRetMsg());
				reponse.getWriter().println(commandResponse.getRetMsg());
				return mapping.findForward("");
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			writeError(reponse, "未知的错误信息!"+e.getMessage());
			return mapping.findForward("");
		}catch(Exception e){
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			writeError(reponse, "未知的错误信息!"+e.getMessage());
			return mapping.findForward("");
		}

		// Reached only when the command returned with neither flag set.
		return mapping.findForward("success");
	}

	/** Writes the message as the reply body; StartPhaseStepAction and StartPhaseTaskFormAction use it too. */
	static void writeError(HttpServletResponse reponse, String message) {
		try {
			reponse.getWriter().println(message);
		} catch (IOException ioe) {
			// The response cannot be written; errorMessage is still set.
			ioe.printStackTrace();
		}
	}

}
