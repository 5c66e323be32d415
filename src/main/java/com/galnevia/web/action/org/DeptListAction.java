/*
 * Sets up the department list view. It reads the chosen view filter, the object ID and the
 * relation context from the request, echoes the context back as attributes, and asks deptService
 * for the view's field definitions. The command is getDeptViewField, or getDeptViewField2 when
 * fromType is "relation". The response supplies the columns, user filters, view filters, tree
 * views, the selected view filter and the field configuration, each copied to a request attribute.
 * Failures forward to "error" with an errorMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeptListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// A missing viewFilter becomes an empty string before it goes to the service.
		String viewFilterID = request.getParameter("viewFilter");
		if (viewFilterID == null) {
			viewFilterID = "";
		}

		String objectID = request.getParameter("objectID");
		String fromType=request.getParameter("fromType");
		if(fromType == null) fromType="";
		
		String isMainEntity = request.getParameter("isMainEntity");
		String mainEntityID=request.getParameter("mainEntityID");
		if(mainEntityID == null){mainEntityID="";}
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID == null){mainEntityInstanseID="";}
		String relationID=request.getParameter("relationID");
		if(relationID == null){relationID="";}
		
		request.setAttribute("isMainEntity", isMainEntity);
		
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID",mainEntityID);
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);
		request.setAttribute("relationID",relationID);
		
		// Only objectID, viewFilter and fromType reach the service; the main-entity and relation
		// values are set for the page only.
		HashMap inputdata = new HashMap();
		inputdata.put("objectID", objectID);
		inputdata.put("viewFilter", viewFilterID);
		inputdata.put("fromType", fromType);
		try {
			String cmd = "";
			// 设置TranUtil的相关属性
			int i_objectID = Integer.parseInt(objectID);
			// objectID must be an integer string; a NumberFormatException here is not caught by
			// the CommandException handler.
			tranUtil.setObjectId(Integer.parseInt(objectID));
			cmd = cmd + "getDeptViewField";
			if("relation".equals(fromType)){
				// Appending "2" selects the relation form of the command.
				cmd = cmd + "2";
			}
			CommandResponse cmdResp = tranUtil.doProcess(inputdata, cmd,
					"deptService", userInfo);
			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			}

			if (cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			 HashMap workViewField=cmdResp.getData();
			 request.setAttribute("fieldList", (List)workViewField.get("fieldList"));
			 request.setAttribute("userFilters", (List)workViewField.get("userFilters"));
			
			 request.setAttribute("viewFilterList", (List)workViewField.get("viewFilterList"));
			 request.setAttribute("treeViewList", (ArrayList)workViewField.get("treeViewList"));
			 // The page's viewFilter attribute takes the service's value, not the raw request
			 // parameter, so an empty request value still shows the filter the service returns.
			 request.setAttribute("viewFilter", (String)workViewField.get("viewFilter"));
			 request.setAttribute("fieldConfig", (Hashtable)workViewField.get("fieldConfig"));
			
		 } catch (CommandException e) {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");

			}
		return mapping.findForward("success");
	}

}
