/*
 * Loads the access-control data for a file or folder and hands it to the view as request
 * attributes. The single execute method looks for each id in the request parameters first and the
 * request attributes second, so it works when called directly and when another action forwards
 * here after setting attributes. It packs the ids and the session user's id into a map and runs
 * the "getFileAcl" command through TranUtil. A null, failed or exceptional response leads to the
 * "error" forward; otherwise the group list, folder ACL and display flag are copied into the
 * request before "success".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFileAclAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    // The session must hold a UserInfo under "userInfo", because userInfo.getUserID() dereferences
    // it further down.
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String objectType = request.getParameter("objecttype");
    String objectId = request.getParameter("objectid");
    // Both spellings "objectid" and "objectID" are accepted; the lowercase one wins when both are
    // present.
    if (objectId == null) {
      objectId = request.getParameter("objectID");
    }
    String projectid = request.getParameter("projectID");
    // When objecttype is not a parameter, both objecttype and objectID are taken from request
    // attributes, overwriting any objectid parameter read above.
    if (objectType == null) {
      objectType = (String)request.getAttribute("objecttype");
      objectId = (String)request.getAttribute("objectID");
    }
    String foldeID = request.getParameter("foldeID");
    String from = request.getParameter("from");
    // Same pattern: a missing foldeID parameter makes foldeID and from both come from attributes
    // together.
    if (foldeID == null) {
      foldeID = (String)request.getAttribute("foldeID");
      from = (String)request.getAttribute("from");
    }
    String fileinfoid = request.getParameter("fileinfoid");
    if (fileinfoid == null) {
      fileinfoid = (String)request.getAttribute("fileinfoid");
    }
    // Lookup order for the file id is the fileinfoid parameter, the fileinfoid attribute, the
    // fileid parameter, then the fileid attribute; the first non-null value wins.
    if (fileinfoid == null) {
      fileinfoid = request.getParameter("fileid");
      if (fileinfoid == null)
        fileinfoid = (String)request.getAttribute("fileid");
    }
    HashMap txnData = new HashMap();
    if (projectid == null)
      projectid = "0";
    if (objectType == null)
      objectType = "0";
    // A missing or empty from defaults to "file", so the view always receives a value.
    if (from == null || from.equals("")) {
      from = "file";
    }
    txnData.put("foldeID", foldeID);
    txnData.put("fileinfoid", fileinfoid);
    txnData.put("objecttype", objectType);
    txnData.put("objectID", objectId);
    txnData.put("userID", userInfo.getUserID());
    String servicename = "ACLManageService";
    // Object type "40" routes the same "getFileAcl" command to ACLManageService_common; any other
    // value, including the "0" default, uses ACLManageService.
    if (objectType.equals("40")) {
      servicename = "ACLManageService_common";
    }
    try {
      CommandResponse res = tranUtil.doProcess(txnData, "getFileAcl", servicename, userInfo);
      if (res == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (res.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
        return mapping.findForward("error");
      }
      if (res.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
        return mapping.findForward("error");
      }
      ArrayList groupList = (ArrayList)res.getData().get("groupList");
      String folderAcl = (String)res.getData().get("folderacl");
      request.setAttribute("objecttype", objectType);
      request.setAttribute("objectID", objectId);
      request.setAttribute("groupList", groupList);
      request.setAttribute("foldeID", foldeID);
      request.setAttribute("fileinfoid", fileinfoid);
      request.setAttribute("folderacl", folderAcl);
      request.setAttribute("from", from);
      // displayFlag arrives as a String in the response data and is converted to an Integer; null
      // or non-numeric text makes the constructor throw NumberFormatException.
      request.setAttribute("displayFlag", new Integer((String)res.getData().get("displayFlag")));
      // The service's retMsg becomes the success message only if no earlier action set one and no
      // message parameter was sent, so an upstream message is kept.
      if ((request.getAttribute("successMessage") == null && request.getParameter("message") == null))
        request.setAttribute("successMessage", res.getRetMsg());
      return mapping.findForward("success");
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
