/*
 * Prepares the relation list page. fromType, the main entity ids, relationID and isMainEntity are
 * echoed back as request attributes, with null turned into "". The object id is then set on
 * TranUtil and getPhaseRelationList is called on phaseManageService. fieldList, lastFilter,
 * fieldConfig and treeViewList are exposed for the "toList" view. Null responses, fail or
 * exception flags and CommandExceptions set errorMessage and forward to "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
	 * 阶段或里程碑相关关系的Action
	 */
public class PhaseRelationListActoin extends Action
{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tc = new TranUtil();
		UserInfo ui = (UserInfo)session.getAttribute("userInfo");
		String fromType = request.getParameter("fromType");
		// The request parameter is spelled mainEntityInstanseID; it is published again under that
		// same spelling below.
		String mainEntityInstanceID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		String mainEntityID = request.getParameter("mainEntityID");
		String isMainEntity = request.getParameter("isMainEntity");
		if (fromType == null) 
			fromType = "";
		if (mainEntityInstanceID == null) 
			mainEntityInstanceID = "";
		if (relationID == null) 
			relationID = "";
		if (mainEntityID == null) 
			mainEntityID = "";
		if (isMainEntity == null) 
			isMainEntity = "";
		// These attributes are set before the service call, so they are present on the error page
		// too.
		request.setAttribute("isMainEntity", isMainEntity);
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", mainEntityID);
		request.setAttribute("mainEntityInstanseID", mainEntityInstanceID);
		request.setAttribute("relationID", relationID);
		String objectID = request.getParameter("objectID");
		HashMap paramMap = new HashMap();
		paramMap.put("objectID", objectID);
		paramMap.put("fromType", fromType);
		// 得到前端所需信息
		try
		{
			// objectID must parse as an int. Otherwise a NumberFormatException is thrown, which
			// the CommandException handler below does not catch.
			Integer tempID = null;
			tempID = Integer.parseInt(objectID);
			tc.setObjectId(Integer.parseInt(objectID));
			CommandResponse rps = null;
			rps = tc.doProcess(paramMap, "getPhaseRelationList", "phaseManageService", ui);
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
			HashMap returnData = rps.getData();
			// Each value is cast to the type the view expects; an entry of another type throws
			// ClassCastException.
			request.setAttribute("fieldList",(List) returnData.get("fieldList"));
			request.setAttribute("lastFilter", (String) returnData.get("lastFilter"));
			request.setAttribute("fieldConfig",returnData.get("fieldConfig"));
			request.setAttribute("treeViewList", (ArrayList)returnData.get("treeViewList"));
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// A successful call forwards to "toList", not "success".
		return mapping.findForward("toList");
	}
}
