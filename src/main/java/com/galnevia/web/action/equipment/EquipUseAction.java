/*
 * Loads usage data for one piece of equipment over a date range. equipmentID, startdate,
 * finishdate and type are sent through TranUtil to the equipmentService equipUse command. On
 * success, the equipListXML string from the response data is exposed as xmlStr for the success
 * page, along with the echoed query values, the display flag and the return message.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 设备使用图
 */
public class EquipUseAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		
		TranUtil tranUtil = new TranUtil();
		String equipmentID = request.getParameter("equipmentID");
		String startdate = request.getParameter("startdate");
        String finishdate = request.getParameter("finishdate");
        String type = request.getParameter("type");
        // A missing type parameter falls back to "5", and the value actually used is echoed back
        // to the page.
        if(type == null)
        	type = "5";
        
		HashMap dataHash = new HashMap();
		dataHash.put("equipmentID",equipmentID);
		dataHash.put("startdate",startdate);
		dataHash.put("finishdate",finishdate);
		dataHash.put("type",type);

		try {
			CommandResponse commandRes = tranUtil.doProcess(dataHash,
					"equipUse", "equipmentService",
					userInfo);
			if (commandRes == null) {
				request.setAttribute("errorMessage",
						"没有完成调用");
				return mapping.findForward("error");
			} else if (commandRes.getFailFlag()) {
				request.setAttribute("errorMessage",
						"调用错误信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			} else if (commandRes.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			}
			// Reached only when none of the three failure checks returned. The response data's
			// equipListXML entry must be a String, or the cast throws ClassCastException.
			request.setAttribute("xmlStr",(String)commandRes.getData().get("equipListXML"));
			request.setAttribute("equipmentID",equipmentID);
			request.setAttribute("startdate",startdate);
			request.setAttribute("finishdate",finishdate);
			request.setAttribute("type",type);
			// getDisplayFlag() is stored as text through String.valueOf, so the page reads a
			// String attribute.
			request.setAttribute("displayFlag",String.valueOf(commandRes.getDisplayFlag()));
			request.setAttribute("successMessage", commandRes.getRetMsg());
		} catch (CommandException ce) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}

}
