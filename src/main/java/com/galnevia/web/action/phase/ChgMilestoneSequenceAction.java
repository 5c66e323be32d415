/*
 * Changes milestone order. execute passes two milestone id/key pairs from the request to the
 * "chgMilestoneSequence" command of phaseManageService. On success it returns phaseID, projectID
 * and the service's "return" value to the "success" view. Null responses, failure or exception
 * flags, and CommandException set errorMessage and forward to "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChgMilestoneSequenceAction extends Action {
	public ChgMilestoneSequenceAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		// phaseID and projectID are not sent to the service; they are only echoed back as request
		// attributes.
		String phaseID = request.getParameter("phaseID");
		String projectID = request.getParameter("projectID");
		
		String id1 = request.getParameter("id1");
		String key1 = request.getParameter("key1");
		String id2 = request.getParameter("id2");
		String key2 = request.getParameter("key2");
		
		HashMap retParaMap = new HashMap();
		// All four values go in as raw strings, null when a parameter is missing; nothing is
		// parsed here.
		retParaMap.put("id1", id1);
		retParaMap.put("key1", key1);
		retParaMap.put("id2", id2);
		retParaMap.put("key2", key2);
		try {
			CommandResponse response1 = tran.doProcess(retParaMap,"chgMilestoneSequence","phaseManageService",userInfo);
			if (response1 == null) {
				//没有完成调用
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (response1.getFailFlag()) {
					//调用错误信息 
					request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
					return mapping.findForward("error");
				} else if (response1.getIsException()) {
					//调用异常信息
					request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
					return mapping.findForward("error");
				}
				// getData must be non-null; its "return" entry passes to the page unchanged.
				HashMap hmq = response1.getData();
				request.setAttribute("phaseID", phaseID);
				request.setAttribute("projectID", projectID);
				request.setAttribute("return", hmq.get("return"));
				
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			//未知的错误信息
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
	}
}
