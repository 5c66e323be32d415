/*
 * Deletes one or more equipment use records picked on a list page. The checked eqreqID values are
 * joined into a comma-separated string and sent with the user id through TranUtil to the
 * equipmentService delEquipmentUse command. On success, budgetType, projectID and currentPage are
 * copied into request attributes under the same names EquipmentUseViewAction reads when its
 * parameters are absent.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelEquipmentUseAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		DateUtil du = new DateUtil();
		String dtstr = du.getTimeNow(new Date());
		// As with the other actions, a non-numeric session user id makes parseInt throw before any
		// command is sent.
		int userid = Integer.parseInt(userInfo.getUserID());

		TranUtil tranUtil = new TranUtil();
		HashMap dataHash = new HashMap();
		String[] strlist = null;
		String eqreqids = "";
		String projectID="";
		String currentPage="";
		String url="";
		String budgetType="";
		
		strlist = request.getParameterValues("eqreqID");
		projectID=request.getParameter("projectID");
		currentPage=request.getParameter("currentPage");
		url=request.getParameter("pageUrl");
		budgetType=request.getParameter("budgetType");
		
		// budgetType comes from the parameter, else from a request attribute, else it defaults to
		// "0".
		if(budgetType==null){
			budgetType=(String)request.getAttribute("budgetType");
		}
		if(budgetType==null){
			budgetType="0";
		}
		// Joins the values with commas and no trailing separator, e.g. ["3", "7", "9"] gives
		// "3,7,9". With no eqreqID parameter the string stays empty and is still sent.
		if (strlist != null) {
			for (int i = 0; i < strlist.length; i++) {
				if (i == 0) {
					eqreqids = eqreqids + strlist[i];
				} else {
					eqreqids = eqreqids + "," + strlist[i];
				}
			}
		}
		dataHash.put("eqreqID", eqreqids);
		dataHash.put("userID", userInfo.getUserID());
		try {
			CommandResponse commandRes = tranUtil.doProcess(dataHash,
					"delEquipmentUse", "equipmentService",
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
			}else {

				HashMap hash = commandRes.getData();

				// projectID and currentPage may be null here when their parameters were not sent.
				request.setAttribute("budgetType", budgetType);
				request.setAttribute("projectID", projectID);
				request.setAttribute("currentPage", currentPage);
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
