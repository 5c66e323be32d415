/*
 * Loads the column and filter setup for the fee work-item list view through the feeManagerService
 * "getWorkViewField" command. It then exposes the fields, filters, field configuration and tree
 * views as request attributes. Once these are set, FeeManagerListToolbarAction.setProperties is
 * given the same request before the forward to "success".
 */
package com.galnevia.web.action.finance.feeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FeeManagerListAction extends Action {
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

    HttpSession session = request.getSession();
    com.galnevia.web.controller.TranUtil tUtil = new com.galnevia.web.controller.TranUtil();
    com.galnevia.command.CommandResponse rep = null;
    com.galnevia.web.action.UserInfo userInfo = (com.galnevia.web.action.UserInfo)session.getAttribute("userInfo");
    String viewFilter = request.getParameter("viewFilter");
    if(viewFilter == null){
      viewFilter = "";
    }
    String objectID = request.getParameter("objectID");
    String loadmenudata = request.getParameter("loadmenudata");
    // A missing loadmenudata defaults to an empty string here, not to "0" as in the other fee
    // manager actions.
    if(loadmenudata == null){
      loadmenudata = "";
    }
    HashMap hash = new HashMap();
    hash.put("objectID", objectID);
    hash.put("viewFilter", viewFilter);
    hash.put("loadmenudata", loadmenudata);
    try {
      // A null or non-numeric objectID throws NumberFormatException before any service call. The
      // broad catch below turns it into an error forward.
      Integer.parseInt(objectID);
      tUtil.setObjectId(Integer.parseInt(objectID));
      rep = tUtil.doProcess(hash,"getWorkViewField","feeManagerService", userInfo);
      if(rep == null){
        request.setAttribute("errorMessage", "没有完成调用");
		return (mapping.findForward("error"));
      }else if(rep.getFailFlag()){
        request.setAttribute("errorMessage","调用错误信息!" + rep.getRetMsg());
		return (mapping.findForward("error"));
      }else if(rep.getIsException()){
        request.setAttribute("errorMessage","调用异常信息!" + rep.getRetMsg());
		return (mapping.findForward("error"));
      }else{
        HashMap data = rep.getData();
        List fieldList = (List)data.get("fieldList");

        request.setAttribute("fieldList", fieldList);
        request.setAttribute("lastFilter", data.get("lastFilter"));
        request.setAttribute("userFilters", (List)data.get("userFilters"));
        request.setAttribute("viewFilterList", (List)data.get("viewFilterList"));
        // The viewFilter attribute comes from the service response and replaces nothing read from
        // the request parameter above.
        request.setAttribute("viewFilter", (String)data.get("viewFilter"));
        request.setAttribute("fieldConfig", data.get("fieldConfig"));
        ArrayList treeViewList = (ArrayList)data.get("treeViewList");
        request.setAttribute("treeViewList", treeViewList);
        FeeManagerListToolbarAction.setProperties( request);
        return (mapping.findForward("success"));
      }
    }catch(Exception ex) {
        request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
		return (mapping.findForward("error"));
    }
  }

}
