/*
 * Submits a phase approval through the "execphaseapprovalproc" command of flowManageService and
 * picks the "success" or "error" forward. The phase, project, remark and every selected userid are
 * taken from the request and packed into a map with numeric types. That map goes to
 * TranUtil.doProcess together with the session's UserInfo. The flags on the returned
 * CommandResponse then choose the forward, and any error text is placed in the request attribute
 * "errorMessage".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExecPhaseApprovalProcAction extends Action{

	  public ActionForward execute(ActionMapping mapping, ActionForm form,
			      HttpServletRequest request, HttpServletResponse response) {

			    UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			    TranUtil util = new TranUtil();
		        String phaseid = request.getParameter("phaseID");     
		      	
		        String projectID = request.getParameter("projectID");
		      	String remark =request.getParameter("remark");
		      	ArrayList userlist = new ArrayList();
		        // Each userid value must parse as an int, and the values are added to userlist in
		        // the order the request sends them.
		        String[] flag = request.getParameterValues("userid");
		        for(int i=0; i<flag.length;i++){
		        	String userid = flag[i];
		        	userlist.add(new Integer(userid));
		        }
		      	HashMap param = new HashMap();
		      	// phaseID and projectID are converted to Long before the try block. A missing or
		      	// non-numeric value therefore throws NumberFormatException here instead of
		      	// reaching the error forward.
		      	param.put("phaseid",new Long(phaseid));
		      	param.put("projectid",new Long(projectID));		      	
		      	param.put("remark",remark);
		      	param.put("userlist",userlist);
			    try {
			      CommandResponse cmdResponse = util.doProcess(param, "execphaseapprovalproc", "flowManageService", userInfo);
			      if (cmdResponse != null) {
			        // The fail flag is tested before the exception flag, so a response with both
			        // flags set is reported with the first message prefix.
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
			          // The success page learns that the call went through from the "return"
			          // attribute set to "true".
			          request.setAttribute("return", "true");
			          return mapping.findForward("success");
			        }
			      }
			      else {
			        // A null response means the command gave no reply at all, and it is reported
			        // with its own message.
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
