/*
 * Searches the baselines related to a file or object and hands the resulting group list to the
 * view. The search criteria are a baseline name, a date flag with start and end dates, a user
 * name, code and radio choice, and a search flag. They are read straight from request parameters
 * and passed on unchanged, nulls included, together with the ids and the session user's id, as the
 * "getFileBaselines" command on ACLManageService. Object type, object id and file id fall back to
 * request attributes so that another action can forward here. Failure cases go to "error"; on
 * success the group list, ids, file type and display flag become request attributes before the
 * "success" forward.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFileBaselinesAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String objectType = request.getParameter("objecttype");
    String objectId = request.getParameter("objectID");
    // When objecttype is not a parameter, both it and objectID are taken from attributes,
    // discarding any objectID parameter.
    if (objectType == null) {
      objectType = (String)request.getAttribute("objecttype");
      objectId = (String)request.getAttribute("objectID");
    }
    String foldeID = request.getParameter("foldeID");
    // None of these criteria has a default; absent fields reach the service as null values in the
    // map.
    String basename = request.getParameter("basename");
    String basedatefalg = request.getParameter("basedatefalg");
    String startdate = request.getParameter("startdate");
    String enddate = request.getParameter("enddate");
    String username = request.getParameter("username");
    String usercode = request.getParameter("usercode");
    String userradio = request.getParameter("userradio");
    String searchflag = request.getParameter("searchflag");
    String fileinfoid = request.getParameter("fileinfoid");
    String from = request.getParameter("fromtype");
    // A fromtype attribute overrides the fromtype parameter, the reverse of the id lookups, which
    // prefer the parameter.
    if (request.getAttribute("fromtype") != null)
      from = (String)request.getAttribute("fromtype");
    if (fileinfoid == null) {
      fileinfoid = (String)request.getAttribute("fileinfoid");
    }
    if (from == null)
      from = "";
    // The file type is fixed to "0" for both the command and the view.
    String filetype = "0";
    HashMap txnData = new HashMap();
    txnData.put("objecttype", objectType);
    txnData.put("objectID", objectId);
    txnData.put("foldeID", foldeID);
    txnData.put("basename", basename);
    txnData.put("filetype", filetype);
    txnData.put("fileinfoid", fileinfoid);
    txnData.put("basedatefalg", basedatefalg);
    txnData.put("startdate", startdate);
    txnData.put("enddate", enddate);
    txnData.put("username", username);
    txnData.put("usercode", usercode);
    txnData.put("userradio", userradio);
    txnData.put("searchflag", searchflag);
    txnData.put("userID", userInfo.getUserID());
    try {
      CommandResponse res = tranUtil.doProcess(txnData, "getFileBaselines", "ACLManageService", userInfo);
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
      List groupList = (List)res.getData().get("groupList");
      request.setAttribute("groupList", groupList);
      request.setAttribute("fileinfoid", fileinfoid);
      request.setAttribute("filetype", filetype);
      request.setAttribute("objecttype", objectType);
      request.setAttribute("objectID", objectId);
      // displayFlag is read from the data map as a String and boxed into an Integer; null or
      // non-numeric text makes the constructor throw NumberFormatException.
      request.setAttribute("displayFlag", new Integer((String)res.getData().get("displayFlag")));
      // The service's retMsg is used only when there is neither an earlier successMessage
      // attribute nor a message parameter.
      if ((request.getAttribute("successMessage") == null && request.getParameter("message") == null))
        request.setAttribute("successMessage", res.getRetMsg());
      return mapping.findForward("success");
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
