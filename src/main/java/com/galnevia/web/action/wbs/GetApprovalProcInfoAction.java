/*
 * Loads the approval-process data for a project, phase and optional contract from
 * flowManageService's getapprovalprocinfo command. On success it exposes retMap and approvallist
 * to the view, along with the raw request parameters, and forwards to "success". A null, failed or
 * exception response, or a CommandException, stores an errorMessage attribute and forwards to
 * "error".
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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 初始化审批流程
 */
public class GetApprovalProcInfoAction
		extends Action
{

	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{

		UserInfo userinfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String contractID = request.getParameter("contractID");
		String processId = request.getParameter("processID");
		String approvalType = request.getParameter("approvalType");
		CommandResponse res;
		HashMap ps = new HashMap();
		// projectID, processID and phaseID must be numeric. A missing or bad value throws
		// NumberFormatException before the try, and the CommandException handler below does not
		// catch it.
		ps.put("projectid", new Long(projectID));
		ps.put("processid", new Integer(processId));
		ps.put("phaseid", new Long(phaseID));
		// contractID is optional; it is only added when the parameter is present.
		if (contractID != null)
		{
			ps.put("contractid", new Long(contractID));
		}

		try
		{
			res = tranUtil.doProcess(ps, "getapprovalprocinfo",
					"flowManageService", userinfo);
			if (res == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			else if (res.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			else
			{
				HashMap nbMap = res.getData();
				request.setAttribute("retMap", nbMap.get("retMap"));
				request.setAttribute("approvallist", (ArrayList) nbMap.get("approvallist"));
				request.setAttribute("flowType", approvalType);
				request.setAttribute("processID", processId);
				request.setAttribute("projectID", projectID);
				request.setAttribute("phaseID", phaseID);
				// The echoed parameters are the raw strings, so contractID may be null here.
				request.setAttribute("contractID", contractID);
				return mapping.findForward("success");
			}
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
