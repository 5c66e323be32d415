/*
 * Unpacks a semicolon-separated info parameter describing a resource team member into separate
 * request attributes for the member update page, without calling any service.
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

public class ConversionDataForUpdateResourceTeamMemberAction extends
		Action {
	
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public ConversionDataForUpdateResourceTeamMemberAction() {
	}

	  public ActionForward execute(ActionMapping mapping, ActionForm form,
	                               HttpServletRequest request,
	                               HttpServletResponse response) {
	
		try{
			String info=request.getParameter("info");
			// Fields are read by position: team id, member id, user name, description, start date,
			// end date, user id. Fewer than seven fields throws inside the try and routes to the
			// error forward; because split drops trailing empty strings, "1;2;a;b;s;e;" yields six
			// fields and fails.
			String[] infos=info.split(";");
			String teamID=infos[0];
			String teamMemberID=infos[1];
			String userName=infos[2];	
			String description=infos[3];	
			String startDate=infos[4];
			String endDate=infos[5];
			String userID=infos[6];
			// The literal text null for the end date is turned into an empty string.
			if(endDate.equals("null")){
				endDate="";
			}
			
			request.setAttribute("teamID",teamID);
			request.setAttribute("userID",userID);
			request.setAttribute("userName",userName);	
			request.setAttribute("description",description);	
			request.setAttribute("startDate",startDate);
			request.setAttribute("endDate",endDate);
			request.setAttribute("teamMemberID",teamMemberID);	
			return mapping.findForward("success");
		}catch (Exception ex) {
		      log.error(ex.getMessage());
		      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
		      return mapping.findForward("error");
		    }
	 
	
	  }

}
