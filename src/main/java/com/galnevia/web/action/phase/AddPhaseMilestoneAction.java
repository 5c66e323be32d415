/*
 * Adds a milestone to a phase. execute builds a PhaseMilestoneVO from request fields and sends it
 * under "phaseMilestone" to the "addPhaseMilestone" command of phaseManageService. On success it
 * echoes phaseID and projectID back, with the service's "return" value, for the "success" view.
 * Null responses, failure or exception flags, and CommandException all set errorMessage and
 * forward to "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseMilestoneVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPhaseMilestoneAction extends Action {
	public AddPhaseMilestoneAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String phaseID = request.getParameter("phaseID");
		String projectID = request.getParameter("projectID");
		
		PhaseMilestoneVO newPhaseMilestone = new PhaseMilestoneVO();
		
		// phaseID and projectID must parse as longs; these conversions sit outside the try block,
		// which only catches CommandException.
		newPhaseMilestone.phaseid = Long.parseLong(phaseID);
		newPhaseMilestone.projectid = Long.parseLong(projectID);
		newPhaseMilestone.sequencekey = request.getParameter("sequencekey");
		newPhaseMilestone.milestonename = request.getParameter("milestoneName");
		newPhaseMilestone.description = request.getParameter("description");
		// Plan and actual dates are stored as the raw request strings; nothing here parses or
		// checks them.
		newPhaseMilestone.plandate = request.getParameter("plandate");
		newPhaseMilestone.actualdate = request.getParameter("actualdate");
		
		HashMap retParaMap = new HashMap();
		retParaMap.put("phaseMilestone", newPhaseMilestone);
		try {
			CommandResponse response1 = tran.doProcess(retParaMap,"addPhaseMilestone","phaseManageService",userInfo);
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
				// The service data map must be non-null; its "return" entry is handed to the page
				// unchanged.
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
