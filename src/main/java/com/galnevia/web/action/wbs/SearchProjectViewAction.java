/*
 * Sends objectID and a field name, type and value, taken straight from the request, to
 * "mainViewService" as the "searchProView" command through TranUtil. On success only the objectID
 * is put back, as workItemID, before forwarding to "success". A null response, a fail or exception
 * flag, or a CommandException forwards to "error" with an errorMessage.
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

public class SearchProjectViewAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

		 HttpSession session = request.getSession();
		 TranUtil    util    = new TranUtil();
		 UserInfo userInfo=(UserInfo) session.getAttribute("userInfo");
		 
		 HashMap inputMap = new HashMap();
		 
		 String objID = request.getParameter("objectID");
		 
		 // All four parameters are passed as raw strings, possibly null, with no parsing in this
		 // action.
		 inputMap.put("objectID",objID);
		
		 String fieldName=request.getParameter("fieldName");
		 String fieldType=request.getParameter("fieldType");
		 String fieldValue=request.getParameter("fieldValue");
		 
		 inputMap.put("fieldName", fieldName);
		 inputMap.put("fieldType", fieldType);
		 
		 inputMap.put("fieldValue", fieldValue);
		
		 try {
				CommandResponse commandRsp = null;
				commandRsp = util.doProcess(inputMap, "searchProView",
						"mainViewService", userInfo);
				// The three checks run in order, so a response that has both the fail flag and the
				// exception flag set reports the fail message.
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
				commandRsp.getData();
				
				// The page receives the request's own objectID under the name workItemID, not a
				// value from the response.
				request.setAttribute("workItemID",objID);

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
