/*
 * Struts action that copies project search fields from the request into a SearchProjectVO and
 * sends it, with paging and filter values, through TranUtil.doProcess to the searchRequestProject
 * operation of searchProjectService. A null response, a fail flag, an exception flag or a thrown
 * CommandException each end at the error forward with an errorMessage. Otherwise the project list
 * and page total from the response data go onto the request along with the echoed search terms.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.SearchProjectVO;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 连接前台，查询项目信息，产生项目列表
 * 
 */
public class SearchRequestProjectsAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    // The user stored in the session under userInfo is passed to doProcess with the call.
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    CommandResponse response1 = null;
    HashMap param = new HashMap();

    SearchProjectVO searchProject = new SearchProjectVO();
    searchProject
      .setProjectCode(request.getParameter("projectCode"));
    searchProject.setProjectName(request.getParameter("projectName"));
    searchProject.setParentProjectCode(request
      .getParameter("parentProjectCode"));
    searchProject.setParentProjectName(request
      .getParameter("parentProjectName"));
    searchProject.setDescription(request.getParameter("description"));

    // searchprojectid and searchprojectname are never sent to the service; they are defaulted to
    // empty strings only so the result page can echo them without null checks.
    String searchprojectid = request
      .getParameter("searchprojectid");
    String searchprojectname = request
      .getParameter("searchprojectname");
    if (searchprojectid == null) searchprojectid = "";
    if (searchprojectname == null) searchprojectname = "";

    param.put("projectInfo", searchProject);
    // pageNo and pageSize go in as raw strings and may be null, because nothing here parses them.
    param.put("pageNo", request.getParameter("pageNo"));
    param.put("pageSize", request.getParameter("pageSize"));

    param.put("typeID", request.getParameter("typeID"));
    param.put("isopItem", request.getParameter("isopItem"));
    String from = request.getParameter("from");
    // A missing from parameter becomes an empty string, so the service always receives a non-null
    // value under this key.
    if (from == null) from = "";
    param.put("from", from);

    try {

      response1 = tranUtil.doProcess(param, "searchRequestProject",
        "searchProjectService", userInfo);

      // Null is tested first because the later checks call methods on the response. The fail flag
      // is tested before the exception flag, so a response with both set reports the call error
      // message.
      if (response1 == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (response1.getFailFlag() == true) {
        request.setAttribute("errorMessage", "调用错误信息!"
          + response1.getRetMsg());
        return mapping.findForward("error");
      } else if (response1.getIsException() == true) {
        request.setAttribute("errorMessage", "调用异常信息!"
          + response1.getRetMsg());
        return mapping.findForward("error");
      } else {
        HashMap hs = response1.getData();
        request.setAttribute("searchprojectid", searchprojectid);
        request.setAttribute("searchprojectname", searchprojectname);
        // Both values are looked up by key in the response data; a missing key leaves the request
        // attribute null.
        request.setAttribute("projectList",
          (List) hs.get("projectList"));
        request.setAttribute("pageTotal",
          (Integer) hs.get("pageTotal"));
        return mapping.findForward("success");
      }
    } catch (CommandException e) {
      // A CommandException from doProcess lands on the same error forward, with the exception
      // message appended.
      request.setAttribute("errorMessage", "未知的错误信息!"
        + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
