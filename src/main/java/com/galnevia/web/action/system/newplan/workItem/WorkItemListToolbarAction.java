/*
 * Loads the current user's access rights for one work-item object type and forwards to a view. It
 * calls "getWorkItemAccess" on "workItemService4phase" through TranUtil with the object and
 * project IDs. It then puts the returned displayFlag and access into request attributes and copies
 * the menu and relation parameters through setProperties before forwarding to "success". Any
 * failed response, command exception or bad object ID sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemListToolbarAction  extends Action {
	public WorkItemListToolbarAction(){
		
	}
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil=new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");	
		
		String objectID = request.getParameter("objectID");
		// The parameter is read under the name "projctID"; when it is absent, an empty project is
		// sent.
		String projectID = request.getParameter("projctID");
		if(projectID == null) projectID = "";
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("objectID", objectID);
		params.put("projectID", projectID);
		params.put("workItemID", "");
		
		CommandResponse cs=null;
		
		try{
		          // A missing or non-numeric objectID throws NumberFormatException here, which is
		          // handled by the last catch.
		          tranUtil.setObjectId(Integer.parseInt(objectID)); 
		          cs=tranUtil.doProcess(params, "getWorkItemAccess", "workItemService4phase", userInfo);
				   // Each failure case sets its own message and stops before any access attributes
				   // are set.
				   if(cs==null){
					   request.setAttribute("errorMessage","没有完成调用");
					   return mapping.findForward("error");
				   }
				   else if( cs.getFailFlag()== true){
					   request.setAttribute("errorMessage","调用错误信息!"+cs.getRetMsg());
					   return mapping.findForward("error");
				   }
				   else if( cs.getIsException()== true){
					   request.setAttribute("errorMessage","调用异常信息!"+cs.getRetMsg());
					   return mapping.findForward("error");
				   }					   
				   HashMap data=cs.getData();		    	 
				   // The response data must contain displayFlag, since it is converted with
				   // toString.
				   request.setAttribute("displayFlag", data.get("displayFlag").toString());
				   request.setAttribute("access", (WorkitemAccess)data.get("access"));
				   
				   cs.getDisplayFlag();
				   // This copies the same menu and relation parameters that WorkItemListDataAction
				   // reads.
				   setProperties(request);
				    return mapping.findForward("success");
		}
		catch(CommandException e){
			   request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			   return mapping.findForward("error");
		   }
		catch(NumberFormatException e){
			   request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			   return mapping.findForward("error");
		   }
	  }
/**
 * Only parameters present on the request are copied, so absent ones leave their attribute unset.
 * relationid keeps its request name here, while the data action passes it on as "rid".
 */
public static void setProperties(HttpServletRequest request) 
{
	if (request.getParameter("isMainEntity") != null ){
		request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
	}
	if (request.getParameter("loadmenudata") != null ){
		request.setAttribute("loadmenudata", request.getParameter("loadmenudata"));
	}
	if (request.getParameter("menupageNo") != null ){
		request.setAttribute("menupageNo", request.getParameter("menupageNo"));
	}
	if (request.getParameter("menupageSize") != null ){
		request.setAttribute("menupageSize", request.getParameter("menupageSize"));
	}
	if (request.getParameter("eid") != null ){
		request.setAttribute("eid", request.getParameter("eid"));
	}
	if (request.getParameter("iid") != null ){
		request.setAttribute("iid", request.getParameter("iid"));
	}
	if (request.getParameter("reid") != null ){
		request.setAttribute("reid", request.getParameter("reid"));
	}
	if (request.getParameter("rtype") != null ){
		request.setAttribute("rtype", request.getParameter("rtype"));
	}
	if (request.getParameter("display") != null ){
		request.setAttribute("display", request.getParameter("display"));
	}
	if (request.getParameter("relationid") != null ){
		request.setAttribute("relationid", request.getParameter("relationid"));
	}
	if (request.getParameter("searchData") != null ){
		request.setAttribute("searchData", request.getParameter("searchData"));
	}
}
}
