/*
 * Loads the approvers and approval results of one project process. The project, phase, process and
 * optional contract ids go to the getprojectapprovalprocinfo command of flowManageService. The
 * returned approvallist and retMap go on the request with the incoming parameters, so the success
 * page can echo them. Missing or non-numeric required ids raise NumberFormatException, which is
 * caught and forwarded to error like a failed command.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取项目流程的审批人和审批结果
 * */
public class RestartGetApprovalProcInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo=(UserInfo) session.getAttribute("userInfo");
		TranUtil util = new TranUtil();
		
		String projectid=request.getParameter("projectID");    
	    String phaseid=request.getParameter("phaseID");
	    String contractid=request.getParameter("contractID");
	    String pjprocessid=request.getParameter("pjprocessid");
	    String flowType=request.getParameter("flowType");
	    // flowType and subtype are never sent to the command; they are only handed back to the
	    // page.
	    String subtype= request.getParameter("subtype");
	    
	    HashMap inputMap = new HashMap();
		// Parsing happens inside the try, so malformed ids take the same error path as a failed
		// command.
		try {
	    inputMap.put("projectid", new Long(projectid));
	    inputMap.put("phaseid", new Long(phaseid));
	    inputMap.put("pjprocessid", new Long(pjprocessid));
	    if(contractid != null){
	    	inputMap.put("contractid", new Long(contractid));
	    }
			CommandResponse commandRsp = null;

			commandRsp = util.doProcess(inputMap, "getprojectapprovalprocinfo", "flowManageService", userInfo);
			if (commandRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				ActionForward af = mapping.findForward("error");

				return af;
			} else if (commandRsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandRsp.getRetMsg());
				ActionForward af = mapping.findForward("error");

				return af;
			} else if (commandRsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandRsp.getRetMsg());

				ActionForward af = mapping.findForward("error");

				return af;

			}
			HashMap responseMap = commandRsp.getData();
			
			// The value is cast without a check, so the command must return an ArrayList or null
			// under approvallist.
			ArrayList approvallist = (ArrayList)responseMap.get("approvallist");
			
			request.setAttribute("approvallist", approvallist);
			request.setAttribute("flowType", flowType);
			request.setAttribute("pjprocessid", pjprocessid);
			request.setAttribute("projectID", projectid);
			request.setAttribute("phaseID", phaseid);
			// contractID is echoed even when absent; per the servlet API, setting a null value
			// removes the attribute.
			request.setAttribute("contractID", contractid);
			request.setAttribute("subtype", subtype);
			request.setAttribute("retMap",responseMap.get("retMap"));			
			return mapping.findForward("success");

		}  catch (CommandException cmdEx) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ cmdEx.getMessage());

			return mapping.findForward("error");
		}  catch (NumberFormatException nfEx) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ nfEx.getMessage());

			return mapping.findForward("error");
		}

	}

}
