/*
 * Prepares the form for a resource assignment from two semicolon-separated strings, info and
 * info2, without calling any service. It takes fields from both strings by position, copies team
 * and project details from the request, and stores everything as request attributes for the
 * "success" page. Any failure while parsing, such as a missing parameter or too few fields, is
 * caught and sent to the "error" forward with the exception message.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VerifyResreqConvertAction extends Action {

	  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try{
			
			String info = request.getParameter("info");
			String info2 = request.getParameter("info2");
       
			// info needs at least 10 fields, because indexes 8 and 9 are read below. info2 needs
			// at least 4 fields, because index 3 is read. With fewer fields an index exception
			// sends the request to "error".
			String[] infoParts = info.split(";");
			
			String[] info2Parts = info2.split(";");
			
			String userName = info2Parts[3];
			
			// Drops the first 7 characters of info2's first field, so a field of length 10 leaves
			// its last 3 characters as the user id.
			String userId = info2Parts[0].substring(7, info2Parts[0].length());
			
			String planStartDate = infoParts[8];
			String planEndDate = infoParts[9];
			// The forecast dates start equal to the plan dates, taken from the same fields 8 and
			// 9. The percent starts at a fixed "100".
			String forecastStartDate = infoParts[8];
			String forecastEndDate = infoParts[9];
			String percent = "100";
            String teamId = request.getParameter("teamID");
            String teamName = request.getParameter("teamName");
            String projectId = request.getParameter("projectID");
            String projectName = request.getParameter("projectName");
            // Drops the first 5 characters of info's first field; for example, "abcde42" would
            // give "42". virtualAssignresAction reads the ids with the same offsets, so the two
            // must stay in step.
            String requirementId =infoParts[0].substring(5);
			
			request.setAttribute("info", info);
			request.setAttribute("info2", info2);
			request.setAttribute("userName", userName);
			request.setAttribute("userID", userId);
			request.setAttribute("planStartDate", planStartDate);
			request.setAttribute("planEndDate", planEndDate);
			request.setAttribute("forecastStartDate", forecastStartDate);
			request.setAttribute("forecastEndDate", forecastEndDate);
			request.setAttribute("percent", percent);
			request.setAttribute("teamID", teamId);
			request.setAttribute("teamName", teamName);
			request.setAttribute("projectID", projectId);
			request.setAttribute("requirementid", requirementId);
			request.setAttribute("projectName", projectName);
		     request.setAttribute("panduan", "panduan");
		      
		     return mapping.findForward("success");
			
		}catch(Exception e){
			 log.error(e);
			 request.setAttribute("errorMessage", "调用错误信息!" + e.getMessage());
	    	 return mapping.findForward("error");
		}
	  }
}
