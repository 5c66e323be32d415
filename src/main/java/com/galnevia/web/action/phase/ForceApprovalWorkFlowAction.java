/*
 * Forces a phase workflow to a given state through the "forceapprovalphaseworkflow" command of
 * flowManageService. The process id, project id, remark and stat are read from the request and
 * converted to Long or Integer. They are passed with the session's UserInfo to TranUtil.doProcess,
 * and the response flags choose between the "success" and "error" forwards. Failure text is stored
 * in the request attribute "errorMessage".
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

public class ForceApprovalWorkFlowAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		      HttpServletRequest request, HttpServletResponse response) {

		    UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		    TranUtil util = new TranUtil();
	        String pjprocessid = request.getParameter("pjprocessid");     
	      	String projectID = request.getParameter("projectID");
	      	String remark =request.getParameter("remark");
	      	String stat =request.getParameter("stat");
		    HashMap param = new HashMap();
	      	// These numeric conversions run outside the try block. A missing or non-numeric
	      	// pjprocessid or projectID throws NumberFormatException instead of producing the error
	      	// forward.
	      	param.put("pjprocessid",new Long(pjprocessid));
	      	param.put("projectid",new Long(projectID));		      	
	      	param.put("remark",remark);
	      	// stat must parse as an int and is passed to the command as the target state value.
	      	param.put("stat",new Integer(stat));
		    try {
		      CommandResponse cmdResponse = util.doProcess(param, "forceapprovalphaseworkflow", "flowManageService", userInfo);
		      if (cmdResponse != null) {
		        // The fail flag is checked first, so a response with both flags set is reported
		        // with the first message prefix.
		        if (cmdResponse.getFailFlag()) {
		          request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
		          return mapping.findForward("error");
		        }
		        else if (cmdResponse.getIsException()) {
		          request.setAttribute("errorMessage", "调用异常信息!" +
		                               cmdResponse.getRetMsg());
		          return mapping.findForward("error");
		        }
		        else {
		          cmdResponse.getData();
		          request.setAttribute("return", "true");
		          return mapping.findForward("success");
		        }
		      }
		      else {
		        // A null CommandResponse means doProcess returned nothing, and it is routed to the
		        // error forward with its own text.
		        request.setAttribute("errorMessage", "没有完成调用");
		        return mapping.findForward("error");
		      }
		    }
		    catch (CommandException e) {
		      request.setAttribute("errorMessage", "未知的错误信息!" +
		                           e.getMessage());
		      return mapping.findForward("error");
		    }
		  } 
}
