/*
 * Unpacks a semicolon-delimited assignment record from the info parameter into separate request
 * attributes for the next page, without calling any service. Whether the page confirms cancelling
 * a deletion or cancelling an update depends only on whether a type parameter is present, and the
 * matching submit key is stored under sub.
 */
package com.galnevia.web.action.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CancelUpOrcancelDelAction extends Action {
	public CancelUpOrcancelDelAction() {
	}

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

	   String info=request.getParameter("info");
	 String projectID=request.getParameter("projectID");
	 String verified=request.getParameter("verified");

	  // info must be present and yield at least 15 fields. String.split drops trailing empty
	  // fields, so a record whose last fields are blank can fail at index 14 before any attribute
	  // is set.
	  String[] infos=info.split(";");
	  String resourceName=infos[1];
	  String forecastStartDate=infos[8];
	  String forecastEndDate=infos[9];
	  String AssignmentID=infos[0];
	  String precentage=infos[4];
	  String resourceTeamName=infos[14];
	  String statustype=infos[2];

	   request.setAttribute("info",info);
	   request.setAttribute("projectID",projectID);
	   request.setAttribute("verified",verified);
	   request.setAttribute("userName",resourceName);
	   request.setAttribute("forecastStartDate",forecastStartDate);
	   request.setAttribute("forecastEndDate",forecastEndDate);
	   request.setAttribute("assignmentid",AssignmentID);
	   request.setAttribute("percent",precentage);
	   request.setAttribute("teamName",resourceTeamName);
	   request.setAttribute("status",statustype);


	   // Only presence is tested, so type with any value, even an empty one, selects the update
	   // branch.
	   if(request.getParameter("type")==null){
		   request.setAttribute("type","取消删除");
		   request.setAttribute("sub","canceldeletesub");
	   }else{
		   request.setAttribute("type","取消修改");
		   request.setAttribute("sub","cancelupdatesub");
	   }
		 return mapping.findForward("success");
  }
}
