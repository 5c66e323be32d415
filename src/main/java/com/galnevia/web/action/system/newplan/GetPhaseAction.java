/*
 * Serves tree and work-item requests for the phase planning screens as a Struts DispatchAction, so
 * the request picks which public handler runs. Each handler copies request parameters into a
 * HashMap and calls TranUtil.doProcess on "newphaseManageService", using the handler's own name as
 * the command and the session's "userInfo" as the user. It then writes a hand-built JSON-like
 * string straight to the response through Write2Page. isError checks the CommandResponse and
 * stores an "errorMessage" request attribute before a handler forwards to "error".
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class GetPhaseAction extends DispatchAction {
  /**
   * 得到最顶层的单据
   * 
   * @param mapping
   * @param form
   * @param request
   * @param response
   * @return
   * @throws IOException
   */
  public ActionForward getTopWorkitem(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    HashMap map = new HashMap();
    /*得到parameter*/
    String workitemidTopXQName = request.getParameter("workitemid");
    String id = request.getParameter("id");
    // A missing id is sent to the service as "0".
    if (id == null) {
      id = "0";
    }
    /*放入传出的Map中*/
    map.put("workitemid", workitemidTopXQName);
    map.put("id", id);
    CommandResponse respone = null;
    try {
      respone = tranUtil.doProcess(map, "getTopWorkitem",
          "newphaseManageService", userInfo);
      // isError has already set "errorMessage" when this forwards to "error".
      if (isError(respone, request)) {
        return mapping.findForward("error");
      } else {
        HashMap retMap = respone.getData();
        String afterid = (String) retMap.get("afterid");
        String delQx = (String) retMap.get("delqx");
        // Only afterid gets a default; delqx is appended as returned, and string concatenation
        // turns a null into the text null.
        if (afterid == null) {
          afterid = "0";
        }

        // Keys and values use single quotes, for example
        // {'success':'true','afterid':'12','delqx':'1'}.
        StringBuffer json = new StringBuffer();
        json.append("{'success':'true',");
        json.append("'afterid':'" + afterid + "',");
        json.append("'delqx':'" + delQx + "'");
        json.append("}");
        Write2Page(json.toString(), response);
      }
    } catch (Exception e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
    // Returning null tells Struts the body is already written, so no forward is made.
    return null;
  }

  /**
   * 取得单据信息
   * 
   * @param mapping
   * @param form
   * @param request
   * @param response
   * @return
   * @throws IOException
   */
  public ActionForward getWorkitemInfo(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    HashMap map = new HashMap();
    /* 得到parameter*/
    String strId = request.getParameter("id");
    // A missing id is sent to the service as "0".
    if (strId == null) {
      strId = "0";
    }

    map.put("id", strId);
    CommandResponse respone = null;
    try {
      respone = tranUtil.doProcess(map, "getWorkitemInfo",
          "newphaseManageService", userInfo);
      if (isError(respone, request)) {
        return mapping.findForward("error");
      } else {
        HashMap retMap = respone.getData();
        // Each JSON key below repeats the key read from retMap, whatever the local variable is
        // called.
        String wid = (String) retMap.get("wid");
        String type = (String) retMap.get("phaseworkitemid");
        String flag = (String) retMap.get("wkentityid");
        String title = (String) retMap.get("name");
        String useType = (String) retMap.get("phaseID");

        StringBuffer json = new StringBuffer();
        json.append("{'success':'true',");
        json.append("'wid':'" + wid + "',");
        json.append("'phaseworkitemid':'" + type + "',");
        json.append("'wkentityid':'" + flag + "',");
        // Only name goes through WebUITools.escapeJs before it is placed inside the quotes; the
        // other values are appended as they are.
        json.append("'name':'" + WebUITools.escapeJs(title) + "',");
        json.append("'phaseID':'" + useType + "'");
        json.append("}");

        Write2Page(json.toString(), response);
      }
    } catch (Exception e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
    return null;
  }

  /**
   * 拖动后, 保存Tree信息
   * 
   * @param mapping
   * @param form
   * @param request
   * @param response
   * @return
   */
  public ActionForward drayTree(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

    String parentNodeId = request.getParameter("npId");
    // The tree sends "root" for its top node, and the service gets parent id "0" for it.
    if ("root".equals(parentNodeId)) {
      parentNodeId = "0";
    }
    String curId = request.getParameter("id");
    String orderString = request.getParameter("orderString");
    String curType = request.getParameter("phaseorsteps");
    String parentType = request.getParameter("newParententityid");
    String projectId = request.getParameter("projectID");

    HashMap map = new HashMap();
    map.put("npId", parentNodeId);
    map.put("id", curId);
    map.put("orderString", orderString);
    map.put("phaseorsteps", curType);
    map.put("newParententityid", parentType);
    map.put("projectID", projectId);

    StringBuffer json = new StringBuffer();
    CommandResponse respone = null;
    try {
      respone = tranUtil.doProcess(map, "drayTree", "newphaseManageService", userInfo);
      if (isError(respone, request)) {
        return mapping.findForward("error");
      } else {
        HashMap retMap = respone.getData();
        String strPhaseCard = (String) retMap.get("returnVal");
        // returnVal is inserted without quotes, so a service value of "true" yields
        // {success:true}.
        json.append("{success:" + strPhaseCard + "}");
      }
    } catch (CommandException e) {
      e.printStackTrace();
      json.append("{successProperty:false,"+"_errMessage:\'"+e.getMessage()+"\'}");
    }catch (Exception e) {
      e.printStackTrace();
      json.append("{successProperty:false,"+"_errMessage:\'"+e.getMessage()+"\'}");
    }

    // A failed write is only printed; the method returns whatever mapping.findForward("") gives.
    try{
    Write2Page(json.toString(), response);
    }catch(IOException e){
      e.printStackTrace();
    }
    return mapping.findForward("");
  }

  /**
   * 检查错误信息
   * 
   * @param respone
   * @param request
   * @return
   */
  private boolean isError(CommandResponse respone, HttpServletRequest request) {
    // The checks run in order, and once one sets isError the later ones are skipped.
    boolean isError = false;
    String strMessage = "";
    // When respone is null this sets isError, and the short-circuit && then keeps the later checks
    // from calling methods on it.
    if (!isError && respone == null) {
      strMessage = "没有完成调用";
      request.setAttribute("errorMessage",
          strMessage);
      isError = true;
    }
    if (!isError && respone.getFailFlag()) {
      strMessage = "调用错误信息!" + respone.getRetMsg();
      isError = true;
      request.setAttribute("errorMessage",
          strMessage);
    }
    if (!isError && respone.getIsException()) {
      strMessage = "调用异常信息!" + respone.getRetMsg();
      isError = true;
      request.setAttribute("errorMessage",
          strMessage);
    }
    return isError;
  }

  private void Write2Page(String s, HttpServletResponse response)
      throws IOException {
    // Closing the writer ends the body, so each handler writes exactly one string.
    PrintWriter pw = response.getWriter();
    pw.write(s);
    pw.close();
  }

}
