/*
 * Loads one fee work item for display by passing the request parameters as a single map to the
 * feeManagerService "getWorkItem" command through TranUtil, then copying the response's data map
 * into request attributes for the "success" view. A null response, a failed or exception-flagged
 * response, or a CommandException sets errorMessage and forwards to "error". Context parameters
 * such as fromType and mainEntityID are only echoed back as attributes and never reach the
 * service.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FeeManagerInfoAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  {

    HttpSession session = request.getSession();
    com.galnevia.web.controller.TranUtil tUtil = new com.galnevia.web.controller.TranUtil();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    String eid = null;
    String iid = null;
    String relationid = null;
    String objectID = request.getParameter("objectID");
    String workItemID = request.getParameter("workItemID");
    String occurdate = request.getParameter("occurdate");
    String projectID = request.getParameter("projectID");
    // A missing or empty workItemID becomes "0". loadmenudata below only defaults on null, so an
    // empty string passes through unchanged.
    if(workItemID == null || workItemID.equals("")) {
    	workItemID = "0";
    }
    String loadmenudata = request.getParameter("loadmenudata");
    if(loadmenudata == null) {
      loadmenudata = "0";
    }
    eid = request.getParameter("eid");
    iid = request.getParameter("iid");
    relationid = request.getParameter("relationID");
    // Accepts either the relationID or the relationid spelling, preferring relationID. The result
    // may still be null and is sent to the service as it is.
    if(relationid==null){
    	relationid = request.getParameter("relationid");
    }
    String isMainEntity = request.getParameter("isMainEntity");
    request.setAttribute("loadmenudata", loadmenudata);
    request.setAttribute("mentityid", eid);
    request.setAttribute("mentityinstid", iid);
    request.setAttribute("relationid", relationid);
	// Parameter map for the service call. Values may be null, since only workItemID and
	// loadmenudata are defaulted.
	HashMap hash = new HashMap();
	
	
	String fromType = request.getParameter("fromType");
	if(fromType==null) fromType = "";
	String mainEntityID = request.getParameter("mainEntityID");
	if(mainEntityID==null) mainEntityID = "";
	String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
	if(mainEntityInstanseID==null) mainEntityInstanseID = "";
	// relationID is read again here, separately from relationid above. This copy defaults to an
	// empty string and is only set as a request attribute, never put in the service map.
	String relationID = request.getParameter("relationID");
	if(relationID==null) relationID = "";
	request.setAttribute("isMainEntity", isMainEntity);
	request.setAttribute("fromType", fromType);
	request.setAttribute("mainEntityID", mainEntityID);
	request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
	request.setAttribute("relationID", relationID);
	hash.put("projectID",projectID);
    hash.put("objectID", objectID);
    hash.put("workItemID", workItemID);
    hash.put("loadmenudata", loadmenudata);
    hash.put("eid", eid);
	hash.put("iid", iid);
	hash.put("relationid", relationid);
    hash.put("isMainEntity", isMainEntity);
    hash.put("occurdate", occurdate);
    	try {
      		CommandResponse rep = null;
      		rep = tUtil.doProcess(hash,"getWorkItem","feeManagerService", userInfo);
      		// Checked in order: no response, then the fail flag, then the exception flag. Each
      		// case sets errorMessage, appending the response's message where there is one, and
      		// forwards to "error".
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
      		// projectName is read unless projectID is exactly the empty string. A missing
      		// parameter (null) also takes this branch, because "".equals(null) is false.
      		if(!"".equals(projectID)){
      			String projectName = (String)data.get("projectName");
        		request.setAttribute("projectName",projectName);
      		}
      		ArrayList statlist = (ArrayList)data.get("statlist");
      		ArrayList typelist = (ArrayList)data.get("typelist");
      		WorkitemForm workitemForm = (WorkitemForm)data.get("workItemData");
      		Hashtable fieldConfig = (Hashtable)data.get("fieldConfig");
      		WorkitemAccess access = (WorkitemAccess)data.get("access");
      		Hashtable statCfgList = (Hashtable)data.get("statCfgList");
			Hashtable iniStatCfg = (Hashtable)data.get("initStatCfg");
			Vector roleList = (Vector)data.get("roleVector");
			Vector simpObjRoleList = (Vector)data.get("simpobjRoleVector");
			ArrayList resourcesTypeList = (ArrayList) data.get("resourcestype");
			ArrayList costSubjectList = (ArrayList) data.get("costsubject");
			ArrayList stageidList = (ArrayList) data.get("stageid");
			request.setAttribute("statlist",statlist);
			request.setAttribute("typelist",typelist);
			request.setAttribute("workItemData",workitemForm);
      		request.setAttribute("fieldConfig",fieldConfig);
      		request.setAttribute("access",access);
      		request.setAttribute("statCfgList",statCfgList);
	  		request.setAttribute("initStatCfg",iniStatCfg);
      		request.setAttribute("roleVector",roleList);
      		request.setAttribute("simpobjRoleVector", simpObjRoleList);
      		request.setAttribute("resourcestype", resourcesTypeList);
      		request.setAttribute("costsubject", costSubjectList);
      		request.setAttribute("stageid", stageidList);
      		// Only the literal "1" loads the simple-object details. The data map must then hold
      		// "simpobj" with all three keys, because each value is dereferenced with toString().
      		// Any other value, including the default "0", sets simpobjID to "-1" with empty names.
      		if("1".equals(loadmenudata)){
				HashMap simpobj = (HashMap)data.get("simpobj");
      			request.setAttribute("simpobjID", simpobj.get("simpobjID").toString());
	  			request.setAttribute("simpobjName", simpobj.get("simpobjName").toString());
	  			request.setAttribute("propertyName", simpobj.get("propertyName").toString());
      		}else{
      			request.setAttribute("simpobjID", "-1");
	  			request.setAttribute("simpobjName", "");
	  			request.setAttribute("propertyName", "");
      		}
			ArrayList costtype = (ArrayList)data.get("costtype");
			request.setAttribute("costtype", costtype);
      		return (mapping.findForward("success"));
    	}catch(com.galnevia.command.CommandException e){
      		request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      		return (mapping.findForward("error"));
    	}
	}
}
