/*
 * Writes a department's user-access list directly into the HTTP response through the
 * "getuserDepartmentAccess" command on "deptManageService". The department id comes from the
 * departmentID parameter, or from a request attribute of the same name when the parameter is
 * missing or the literal text "null". On success the list string is written and the writer is
 * closed. The method then returns null, which tells Struts the response is already complete. A
 * null, failed or exception response, and any exception in the try block, set errorMessage and
 * forward to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class GetDeptmentAccessControlAction extends Action
{
	/**
	 * Records the message of any exception caught in execute.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		ActionForward forward = null;
		HashMap requestMap = new HashMap();
		String departmentID = request.getParameter("departmentID");
		// The literal "null" string is treated the same as an absent parameter.
		if (departmentID == null || departmentID.equals("null")){
			departmentID = (String) request.getAttribute("departmentID");
		}
		requestMap.put("departmentID", departmentID);
		// This runs before the try, so a null or non-numeric id throws NumberFormatException out
		// of execute rather than reaching the error forward.
		tranUtil.setDepartmentId(Integer.parseInt(departmentID));
		try
		{
			// The writer is taken before the service call, but it is only written to on the
			// success path.
			PrintWriter writer = response.getWriter();					
			CommandResponse response1 = tranUtil.doProcess(requestMap,"getuserDepartmentAccess", "deptManageService", userInfo);
			
			if (response1 == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			
			request.setAttribute("pageDisplayFlag",
					response1.getDisplayFlag() + "");
			// The value is cast to String and written as-is; if it is absent, write throws
			// NullPointerException and the catch-all forwards to "error".
			String useraccesslist = (String) response1.getData().get(
					"useraccesslist");
			request.setAttribute("departmentID",
					departmentID);
			writer.write(useraccesslist);
			writer.close();				
		}		
		catch (Exception e)
		{
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// Returning null stops Struts from forwarding, because the body has already been written.
		return null;
	}

}
