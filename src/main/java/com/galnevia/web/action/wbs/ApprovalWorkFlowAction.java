/*
 * Starts or performs a step of an approval flow through the approvalworkflow command on
 * flowManageService. Request parameters are converted to Long or Integer and put under lower-case
 * keys. On success the page gets result "ok" and the service message; otherwise it forwards to
 * "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.wbs;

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

/************************************************************************
 * 审批流程,发起/审批----
 ***********************************************************************/

public class ApprovalWorkFlowAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		/*
		 * 参数的取得
		 */
		String projectid =request.getParameter("projectID");
		String phaseid =request.getParameter("phaseID");
		String contractid =request.getParameter("contractID");
		String pjprocessid = request.getParameter("pjprocessid");
		String stepnum = request.getParameter("stepnum");
		String stat = request.getParameter("stat");
		String remark = request.getParameter("remark");
		String userid = request.getParameter("userID");		// 指定的用户				
		
		String commandstr = "approvalworkflow";
		
		HashMap input = new HashMap();
		
		// These conversions run before the try block. A missing or non-numeric parameter raises
		// NumberFormatException out of execute rather than reaching the error forward, and every
		// listed parameter is required.
		input.put("projectid", new Long(projectid));
		input.put("pjprocessid",new Long(pjprocessid));
		input.put("stepnum",new Integer(stepnum));
		input.put("stat", new Integer(stat));
		input.put("remark", remark);
		input.put("phaseid", new Long(phaseid));
		input.put("contractid", new Long(contractid));
		// The chosen user is sent as the approver for the next step.
		input.put("nextapprovaluserid", new Integer(userid));
		
		try {
			CommandResponse  cmdResp = tran.doProcess(input , commandstr, "flowManageService", userInfo);
			
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if(cmdResp.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}else if(cmdResp.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				
				cmdResp.getData();
				
				// The success page can test for result "ok" to see that the step was accepted.
				request.setAttribute("result", "ok");
				
				// 格式化字串的返回信息
				request.setAttribute("successMessage", cmdResp.getRetMsg());
				
			}
				
			// Success is reached only when the response exists and neither the fail flag nor the
			// exception flag is set.
			return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
