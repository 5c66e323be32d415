/*
 * Loads the report menu by sending an empty parameter map as the mainMenu command to
 * stdReportService. The returned "menus" map is then exposed to the view. A failure at any stage
 * sets errorMessage and forwards to "error". Only a clean response falls out of the try block to
 * the "success" forward.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetReportMenuAction extends Action
{

	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private static ILogger log = LoggerManager.getInstance().create(GetReportMenuAction.class.getName());


	public ActionForward execute(ActionMapping mapping, ActionForm from,
			HttpServletRequest request, HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();	
		
		// The mainMenu command is given no input, so the map stays empty.
		HashMap mapping1 = new HashMap();
		try
		{
			//---------------------------调用后台功能--------------------------//
			CommandResponse cr = tu.doProcess(mapping1, "mainMenu", "stdReportService", userInfo);
			// Checked in order: null response, then fail flag, then exception flag. The first that
			// holds decides the message and the error forward.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}

			//---------------------------返回页面数据--------------------------//
			request.setAttribute("menus",  (Map)cr.getData().get("menus"));			
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		//--------------------------返回正确页面-------------------------------//
		return mapping.findForward("success");
	}
	
}
