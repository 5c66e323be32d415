/*
 * Splits the semicolon-separated info parameter and republishes selected fields as request
 * attributes, together with the original info, projectID and verified, then forwards to success
 * without calling any service.
 */
package com.galnevia.web.action.wbs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VerifyResAssignConvertAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form
			, HttpServletRequest req, HttpServletResponse res)
	{
		String info = req.getParameter("info");
        String projectid = req.getParameter("projectID");
        String verified = req.getParameter("verified");
        // Fields are taken by position: 0 assignment ID, 1 user name, 4 percent, 7 and 8 forecast
        // start and end dates, 13 team name. info therefore needs at least 14 fields, and since
        // split drops trailing empty strings, empty fields at the end do not count toward that.
        String[] s = info.split(";");
        String userName = s[1];
        String forecastStartDate = s[7];
        String forecastEndDate = s[8];
        String assignmentid = s[0];
        String percent = s[4];
        String teamName = s[13];
        req.setAttribute("info",info);
        req.setAttribute("projectID",projectid);
        req.setAttribute("verified",verified);
        req.setAttribute("userName",userName);
        req.setAttribute("forecastStartDate",forecastStartDate);
        req.setAttribute("forecastEndDate",forecastEndDate);
        req.setAttribute("assignmentid",assignmentid);
        req.setAttribute("percent",percent);
        req.setAttribute("teamName",teamName);  	  

        return mapping.findForward("success");
	}
}
