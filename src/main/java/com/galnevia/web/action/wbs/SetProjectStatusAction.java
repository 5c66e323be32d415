/*
 * Changes a project's status. The projectID, status and relateFlow parameters, each required as a
 * number, go to the setprojectstatus command of flowManageService. The relateFlow value in the
 * reply decides what the page is told. Command failures forward to error, and any reply that
 * passes the checks forwards to success.
 */
package com.galnevia.web.action.wbs;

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

public class SetProjectStatusAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
				HttpSession session = request.getSession();
				UserInfo userInfo=(UserInfo) session.getAttribute("userInfo");
				
				TranUtil util = new TranUtil();
				
				String projectid = request.getParameter("projectID");
				String status = request.getParameter("status");
				String relateFlowParam = request.getParameter("relateFlow");
				// The three conversions sit outside the try, so a missing or non-numeric parameter
				// throws NumberFormatException out of execute instead of forwarding to error.
				HashMap inputMap = new HashMap();
			    inputMap.put("projectid", new Long(projectid));
			    inputMap.put("status",new Integer(status));
			    inputMap.put("relateFlow", new Integer(relateFlowParam));
			    
			    try {
					CommandResponse commandRsp = null;
					commandRsp = util.doProcess(inputMap, "setprojectstatus", "flowManageService", userInfo);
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
					
					// The reply must contain relateFlow for toString to work; comparing it as text
					// means an Integer 0 and a String "0" behave alike.
					String relateFlow = responseMap.get("relateFlow").toString();
					
					// 0 sets result to ok, and -1 sets result to no with the command's message,
					// which must then be present. Any other value sets neither, leaving only
					// relateFlow for the page.
					if(relateFlow.equals("0")){
						request.setAttribute("result","ok");		
				    }else if(relateFlow.equals("-1")){
					    request.setAttribute("message",responseMap.get("message").toString());
					    request.setAttribute("result","no");
				    }
					
					request.setAttribute("relateFlow", relateFlow);
					
					ActionForward af = mapping.findForward("success");

					return af;

				}  catch (CommandException cmdEx) {
					request.setAttribute("errorMessage", "未知的错误信息!"
							+ cmdEx.getMessage());

					ActionForward af = mapping.findForward("error");

					return af;
				}

	}

}
