/*
 * Returns the current user's access list for a work item as the raw response body. It takes
 * workItemID, objectID and type from the request and passes them to the getuseraccesscontrol
 * command of workItemAccessservice. On success the string under "accesslist" is written and the
 * writer closed, and null is returned so Struts forwards nowhere. Each failure writes a text
 * message, stores it as the errorMessage request attribute and returns the forward named by the
 * empty destPage.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for get workitem access
 * 
 */
public class GetworkItemAccessAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		
		String destPage = "";
		// Set before getWriter is first called, so the writer encodes the output in GBK.
		response.setContentType("text/html;charset=gbk");
		TranUtil tranaction = new TranUtil();
		CommandResponse res = null;
        HashMap htparam = new HashMap();

        String workitemID = request.getParameter("workItemID");
        String objectid = request.getParameter("objectID");
        String type = request.getParameter("type");
        
        htparam.put("workItemID", workitemID);
        htparam.put("objectID", objectid);
        htparam.put("type", type);
		PrintWriter out = null;
       
		try {
			
			// The writer is taken before the command runs, so the catch blocks can write the error
			// text to it.
			out = response.getWriter();
			
			res = tranaction.doProcess(htparam, "getuseraccesscontrol", "workItemAccessservice", userInfo);
			
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				// getWriter returns the same writer as out, so this line goes into the same body.
				response.getWriter().println("没有完成调用");
				return mapping.findForward(destPage);
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				response.getWriter().println(res.getRetMsg());
				return mapping.findForward(destPage);
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				response.getWriter().println(res.getRetMsg());
				return mapping.findForward(destPage);
			} else {
				// The access list must be a String in the response data, or the cast fails and the
				// generic catch reports it.
				String workItemAccessList = (String) res.getData().get("accesslist");
				out.write(workItemAccessList);
				out.close();
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			if (out != null) {
				out.println("未知的错误信息!" + e.getMessage());
			}
			return mapping.findForward(destPage);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			if (out != null) {
				out.println("未知的错误信息!" + e.getMessage());
			}
			return mapping.findForward(destPage);
		}
		
		// Reached only on success; a null forward tells Struts the response is already complete.
		return null;
	}

}
