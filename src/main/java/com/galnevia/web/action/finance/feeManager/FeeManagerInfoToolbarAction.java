/*
 * Fetches the available state changes and access rights for one fee work item through the
 * feeManagerService "getWorkItemChangeStat" command. Request parameters are defaulted and echoed
 * back as attributes. The session's UserInfo channel is set from fromType, and the object ID is
 * both set on TranUtil and sent in the parameter map. The response is checked the same way as in
 * FeeManagerInfoAction before statList, access and displayFlag are exposed for the "success" view.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FeeManagerInfoToolbarAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    HttpSession session = request.getSession();
    com.galnevia.web.controller.TranUtil tUtil = new com.galnevia.web.controller.TranUtil();
    UserInfo userinfo = (UserInfo)session.getAttribute("userInfo");
    String objectid = request.getParameter("objectID");
    String workItemID = request.getParameter("workItemID");
    String projectID = request.getParameter("projectID");
    String eid = null;
    String iid = null;
    String relationid = null;
    String occurdate = request.getParameter("occurdate");
    // Unlike FeeManagerInfoAction, a missing projectID is sent to the service as an empty string
    // rather than null.
    if(projectID==null) projectID = "";
    if(workItemID == null || workItemID.equals("")) {
    	workItemID = "0";
    }
    String loadmenudata = request.getParameter("loadmenudata");
    if(loadmenudata == null) {
      loadmenudata = "0";
    }
    String isMainEntity = request.getParameter("isMainEntity");
    eid = request.getParameter("eid");
    iid = request.getParameter("iid");
    relationid = request.getParameter("relationid");
    request.setAttribute("loadmenudata", loadmenudata);
    request.setAttribute("eid", eid);
 	request.setAttribute("iid", iid);
    request.setAttribute("relationid", relationid);
    request.setAttribute("isMainEntity", isMainEntity);
    request.setAttribute("occurdate", occurdate);
    com.galnevia.command.CommandResponse rep = null;
    HashMap hash = new HashMap();
    
    
	String fromType = request.getParameter("fromType");
	if(fromType==null) fromType = "";
	String mainEntityID = request.getParameter("mainEntityID");
	if(mainEntityID==null) mainEntityID = "";
	String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
	if(mainEntityInstanseID==null) mainEntityInstanseID = "";
	String relationID = request.getParameter("relationID");
	if(relationID==null) relationID = "";
	request.setAttribute("fromType", fromType);
	request.setAttribute("mainEntityID", mainEntityID);
	request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
	request.setAttribute("relationID", relationID);
    
    String channel = request.getParameter("channel");
    // Coming from "mywork" forces channel to "mainPage", overriding any channel parameter, and
    // adds channel and fromType to the service map. Otherwise the channel is cleared, so the
    // request's own channel parameter never reaches the service.
    if(fromType!=null && fromType.equals("mywork")){
    	//表示从首页进入
    	channel = "mainPage";
    	// userinfo is the object held in the session, so the channel set here stays on it for
    	// later requests in the same session.
    	userinfo.setChannel(channel);
    	hash.put("channel", channel);
	   	hash.put("fromType", fromType);
    }else{
    	userinfo.setChannel("");
    }
    
    hash.put("objectID", objectid);
    hash.put("workItemID", workItemID);
    hash.put("projectID", projectID);
    try {
      // objectID must be a decimal integer. A null or non-numeric value throws
      // NumberFormatException, which the CommandException handler below does not catch.
      tUtil.setObjectId(Integer.parseInt(objectid));
      rep = tUtil.doProcess(hash,"getWorkItemChangeStat","feeManagerService", userinfo);
      if(rep == null){
        request.setAttribute("errorMessage", "没有完成调用");
		return (mapping.findForward("error"));
      }else if(rep.getFailFlag()){
        request.setAttribute("errorMessage","调用错误信息!" + rep.getRetMsg());
		return (mapping.findForward("error"));
      }else if(rep.getIsException()){
        request.setAttribute("errorMessage","调用异常信息!" + rep.getRetMsg());
		return (mapping.findForward("error"));
      }

      HashMap data = rep.getData();
      List statList = (List)data.get("statList");
      WorkitemAccess access = (WorkitemAccess)data.get("access");
      // displayFlag is passed through untyped, as whatever object the service returned.
      Object displayFlag = data.get("displayFlag");
      request.setAttribute("statList", statList);
      request.setAttribute("access", access);
      request.setAttribute("displayFlag", displayFlag);
     
      return (mapping.findForward("success"));
    }catch(com.galnevia.command.CommandException e) {
     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	 return (mapping.findForward("error"));
    }
  }
}
