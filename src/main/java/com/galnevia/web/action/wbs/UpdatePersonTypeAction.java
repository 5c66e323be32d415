/*
 * Updates a project's resource reference data and replies in the response body. It puts the
 * project, WBS type and finance type IDs in a map, adds the value that FinanceXML.setPersonData
 * builds from the request under resourceRefValue, and sends the map to the changeRefResource
 * command of projectResourceService1. The body is "success" after the three response checks pass,
 * empty after a null, failed or exception response, and the exception text when the try throws.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePersonTypeAction extends Action {
	public UpdatePersonTypeAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil util = new TranUtil();
        String projectID = request.getParameter("projectID");
        String wbsType = request.getParameter("wbsType");
        String financeTypeID = request.getParameter("financeTypeID");		
		HashMap map = new HashMap();
		// projectID stays a string in the map. It is parsed to a long only for setPersonData,
		// inside the try, so a non-numeric value ends up as exception text in the body.
		map.put("projectID", projectID);
	    map.put("wbstype", wbsType);
		map.put("financeTypeID",financeTypeID);
		FinanceXML fa = new FinanceXML();
		try{
         map.put("resourceRefValue",fa.setPersonData(request,Long.parseLong(projectID),userInfo.getUserID()));
 		 CommandResponse retMap = util.doProcess(map, "changeRefResource",
					"projectResourceService1", userInfo);
			if (retMap == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				 response.getWriter().print("");
				return mapping.findForward("");
			}
			if (retMap.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + retMap.getRetMsg());
				 response.getWriter().print("");
				return mapping.findForward("");
			}
			if (retMap.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + retMap.getRetMsg());
				 response.getWriter().print("");
				return mapping.findForward("");
			}
			response.getWriter().print("success");
			
		}
		catch(Exception e){
		try
		{
		   response.getWriter().print(e.toString());			
		}
		catch(IOException ee)
		{}
		}
 		return mapping.findForward("");
	}
}
