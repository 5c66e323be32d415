/*
 * Struts action that runs the feeManagerService command "getuserVisitorAccess" for one work item
 * and either writes the command's text straight into the response or forwards to a page. The work
 * item id comes from the "workItemID" parameter, or from the "contractID" request attribute when
 * that parameter is absent. With method=get it writes the "accessList" value and returns no
 * forward. Otherwise it checks the CommandResponse flags, writes "str" if present, and else
 * forwards to "success", "error" or "user".
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetVisitorAccessControlAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		CommandResponse cr = null;
		HashMap params = new HashMap();
		String method = request.getParameter("method");
		String commandName = "getuserVisitorAccess";
		String workItemId = request.getParameter("workItemID");
		// The literal text "null" is handled the same as a missing parameter.
		if(workItemId ==null || workItemId.equals("null")){
			workItemId = (String)request.getAttribute("contractID");
		}
		params.put("workItemID", workItemId);
//		获取权限信息
		if(method != null && method.equals("get")){
			try {
				PrintWriter out = response.getWriter();				
				// The data map's "accessList" entry is cast to String, so the command must put
				// text there.
				HashMap hp = tran.doProcess(params, commandName, "feeManagerService", userInfo).getData();
				String accessList = (String)hp.get("accessList");
				request.setAttribute("accessList", accessList);
				out.write(accessList);
				out.close();
			} catch (CommandException e) {
				e.printStackTrace();
				// A CommandException becomes an HTTP 500 whose message is the exception text.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
			request.setAttribute("workItemID", workItemId);
			// A null forward tells Struts the response is already complete.
			return null;
		}
		else
		{
			String typeId = request.getParameter("typeID");
			if(typeId == null){
				typeId = (String)request.getAttribute("typeID");
		    }
			try {				
				cr = tran.doProcess(params, commandName, "feeManagerService", userInfo);
				// The null check must come first because the later branches dereference cr.
				if (cr == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				} else if(cr.getFailFlag() == true) {
					request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
					return mapping.findForward("error");
				}
				else if(cr.getIsException() == true) {
					request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
					return mapping.findForward("error");
				}
				else {
					String result = (String)cr.getData().get("str");					
					// A non-null "str" is written as the whole response and takes precedence over
					// the success forward.
					if(result!=null)
					{
						response.getWriter().write(result);
						response.getWriter().close();
						return null;
					}
					request.setAttribute("workItemID", workItemId);
					request.setAttribute("typeID", typeId);					
					return mapping.findForward("success");
				}			
			} catch (Exception e) {
				log.error(e.getMessage());
				// Any exception, including writer failures, is logged by message only and sends
				// the user to the "user" forward.
				return mapping.findForward("user");
			}
		}
	}
}
