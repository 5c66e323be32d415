/*
 * Loads a phase's workflow list and the details of its first workflow through two calls to
 * flowManageService made in sequence on one TranUtil. getworkflowlist is called with projectid and
 * phaseid, then getworkflowinfo with projectid and the first entry's pjprocessid. The results are
 * stored as processList and processInfoList for the "success" view. A null response, a fail or
 * exception flag, or any exception sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * PhaseWorkFlowAction 阶段流程信息的Action
 */
public class PhaseWorkFlowAction extends Action
{
	/*
	 * 取得阶段下的流程列表及第一条流程的信息
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tc = new TranUtil();

		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");

		HashMap inputMap = new HashMap();
		// new Long runs before the try, so a missing or non-numeric projectID or phaseID throws
		// NumberFormatException out of execute.
		inputMap.put("projectid", new Long(projectID));
		inputMap.put("phaseid", new Long(phaseID));
		try
		{
			CommandResponse rps = tc.doProcess(inputMap, "getworkflowlist", "flowManageService", ui);
			// 没有处理结果
			if (rps == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// 调用返回失败
			if (rps.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + rps.getRetMsg());
				return mapping.findForward("error");
			}
			// 调用返回异常
			if (rps.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + rps.getRetMsg());
				return mapping.findForward("error");
			}
			ArrayList processList = (ArrayList) rps.getData().get("processList");
			request.setAttribute("processList", processList);

			// The id stays -1 when the list is empty, and the second call is still made with -1.
			long pjprocessid = -1;
			int size = processList.size();
			if (size <= 0)
			{
				// 找不到流程，没有选择数据
			}
			else
			{
				// The list must hold ProjectProcessTableVO entries; only the first one is used.
				ProjectProcessTableVO vo = (ProjectProcessTableVO) processList.get(0);
				pjprocessid = vo.pjprocessid;
			}

			HashMap inputMap2 = new HashMap();
			inputMap2.put("projectid", new Long(projectID));
			inputMap2.put("pjprocessid", new Long(pjprocessid));
			// The second call reuses the same TranUtil and the same user as the first.
			CommandResponse rps2 = tc.doProcess(inputMap2, "getworkflowinfo", "flowManageService", ui);
			// 没有处理结果
			if (rps2 == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// 调用返回失败
			if (rps2.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + rps2.getRetMsg());
				return mapping.findForward("error");
			}
			// 调用返回异常
			if (rps2.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + rps2.getRetMsg());
				return mapping.findForward("error");
			}
			// The info list is passed to the view without a cast, so its type is left to the page.
			Object processinfolist = rps2.getData().get("processInfoList");
			request.setAttribute("processInfoList", processinfolist);
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		catch (Exception e)
		{
			// This broader catch also turns runtime failures such as ClassCastException or missing
			// data entries into the error page.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
