/*
 * Builds the phase toolbar page for a Struts request. If projectID is "0" and phaseID is positive,
 * it first calls initPhaseInfoPre on phaseManageService to resolve the real project id. It then
 * stores that id on the shared TranUtil and calls initPhaseInfo, on initMainPagePhaseInfo when
 * fromType is "mywork" and on phaseManageService otherwise. phaseInfo, isNowStat, flag,
 * phaseOrStep and displayFlag are copied into request attributes for the "success" view. A null
 * response, a fail or exception flag, or a CommandException sets errorMessage and forwards to
 * "error" instead.
 */
package com.galnevia.web.action.phase;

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

/**
 * 阶段信息action
 */
public class PhaseInfoToolbarAction extends Action
{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tc = new TranUtil();
		UserInfo ui = (UserInfo)session.getAttribute("userInfo");
		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String phaseOrStep = request.getParameter("phaseOrStep");
		String fromType = request.getParameter("fromType");
		String objectID = request.getParameter("objecttype");
		// A missing fromType becomes "", so only an explicit "mywork" selects the main-page
		// service further down.
		if(fromType == null)fromType = "";
		HashMap paramMap = new HashMap();
		paramMap.put("projectID", projectID);
		paramMap.put("phaseID", phaseID);
		paramMap.put("phaseOrStep", phaseOrStep);
		paramMap.put("objecttype", objectID);
		try
		{
			// 当前工程判断
			if("0".equals(projectID) && Integer.parseInt(phaseID) > 0)
			{
				// This branch runs only for projectID "0"; phaseID is parsed only then, because
				// the && short-circuits, and it must be an integer string.
				CommandResponse rps = null;
				rps = tc.doProcess(paramMap, "initPhaseInfoPre", "phaseManageService", ui);
				if(rps == null)// 没有处理结果
				{
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}
				if(rps.getFailFlag())// 调用返回失败
				{
					request.setAttribute("errorMessage", "调用错误信息!" + rps.getRetMsg());
					return mapping.findForward("error");
				}
				if(rps.getIsException())// 调用返回异常
				{
					request.setAttribute("errorMessage", "调用异常信息!" + rps.getRetMsg());
					return mapping.findForward("error");
				}
				// The resolved id replaces both the local and the map entry, so setProjectId and
				// the second service call see it; for example, "0" becomes "12" when the phase
				// belongs to project 12.
				projectID  = rps.getData().get("projectID").toString(); // 重新定位当前项目ID
				paramMap.put("projectID", projectID);
			}
			// This runs on every request, so projectID must be an integer string by now, either
			// from the request or resolved above.
			tc.setProjectId(Integer.parseInt(projectID));
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// 得到前端所需信息
		try
		{
			CommandResponse rps = null;
			// fromType is never null here, so the choice depends only on whether it equals
			// "mywork".
			if(fromType != null && fromType.equals("mywork"))
			{
				rps = tc.doProcess(paramMap, "initPhaseInfo", "initMainPagePhaseInfo", ui);
			}
			else
			{
				rps = tc.doProcess(paramMap, "initPhaseInfo", "phaseManageService", ui);
			}
			if(rps == null)// 没有处理结果
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(rps.getFailFlag())// 调用返回失败
			{
				request.setAttribute("errorMessage", "调用错误信息!" + rps.getRetMsg());
				return mapping.findForward("error");
			}
			if(rps.getIsException())// 调用返回异常
			{
				request.setAttribute("errorMessage", "调用异常信息!" + rps.getRetMsg());
				return mapping.findForward("error");
			}
			// The data map must hold flag and isNowStat, because toString() on a missing entry
			// throws.
			HashMap rdataMap = rps.getData();
			String flag = rdataMap.get("flag").toString();
			String isNowStat = rdataMap.get("isNowStat").toString();
			request.setAttribute("phaseInfo", rdataMap.get("phaseInfo"));
			request.setAttribute("isNowStat", rdataMap.get("isNowStat").toString());
			request.setAttribute("flag", rdataMap.get("flag").toString());
			request.setAttribute("phaseOrStep", phaseOrStep);
			if(fromType != null && fromType.equals("mywork"))
			{
				// Requests from "mywork" always get display flag 1; the others take the flag the
				// service returned.
				request.setAttribute("displayFlag", new Integer(1));
			}
			else
			{
				request.setAttribute("displayFlag", new Integer(rps.getDisplayFlag()));
			}
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
