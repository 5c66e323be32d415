/*
 * Turns browser requests for workflow step actions into calls on the "WFStepActionManagerService"
 * service. Each handler copies request parameters into a HashMap and sends it, with the session's
 * "userInfo", to a named operation. The list, delete and reorder handlers go through
 * ServiceUtils.processService and isError, then write the returned string straight to the response
 * body with Write2Page. The info and add handlers go through TranUtil.doProcess, check the
 * response inline and copy results into request attributes for a named forward. Any failure leaves
 * a text under the "errorMessage" request attribute.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WFStepActionManagerAction extends DispatchAction
{
  /**
   * Sends flowID, stepID and entityID to "getWFStepActionList" and writes the "actionsJson" value
   * of the result as the whole response body.
   */
  public ActionForward getWFStepActionList(ActionMapping mapping,
                                           ActionForm form,
                                           HttpServletRequest req,
                                           HttpServletResponse res) throws
      IOException
  {

    CommandResponse cmdRes = null;
    UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
    String retMsg = "";
    String flowID = req.getParameter("flowID");
    String stepID = req.getParameter("stepID");
    String entityID = req.getParameter("entityID");
    HashMap hsmPara = new HashMap();
    hsmPara.put("flowID", flowID);
    hsmPara.put("stepID", stepID);
    hsmPara.put("entityID", entityID);
    try
    {
      cmdRes = ServiceUtils.processService(hsmPara, "getWFStepActionList",
                                                  "WFStepActionManagerService", userInfo);
      // isError tests for a null response, then the fail flag, then the exception flag; on any of
      // them it has already set "errorMessage", and no body is written.
      if (isError(cmdRes, req))
      {
        return mapping.findForward("error");
      }
      HashMap hsmRet = cmdRes.getData();
      retMsg = (String) hsmRet.get("actionsJson");
    }
    catch (CommandException ex1)
    {
      ex1.printStackTrace();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // The write runs after both catch blocks, so a thrown exception still sends a reply, with an
    // empty body because retMsg keeps its initial "".
    try
    {
      Write2Page(retMsg, res);
    }
    catch (IOException ex2)
    {
      ex2.printStackTrace();
    }

    // The body is already written and closed; unless a forward is configured under the empty name,
    // findForward gives null and Struts forwards nowhere.
    return mapping.findForward("");

  }

  /**
   * Fetches what the step-action form page needs and puts it into request attributes, then
   * forwards to "newStepAction"; every failure path forwards under the empty name instead.
   */
  public ActionForward getWFStepActionInfo(ActionMapping mapping,
                                           ActionForm form,
                                           HttpServletRequest req,
                                           HttpServletResponse res) throws
      IOException
  {
    UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
    // The charset is set before any getWriter call below, because a writer obtained earlier would
    // keep the default encoding.
    res.setContentType("text/html;charset=gbk");
    TranUtil util = new TranUtil();
    HashMap hashmap = new HashMap();
    // Needs a "userInfo" object in the session; without one this line throws before the try block
    // and the exception leaves the method.
    hashmap.put("userID", userInfo.getUserID());
    String objecttype = req.getParameter("objecttype");
    String flowid = req.getParameter("flowid");
    String stepid = req.getParameter("stepid");
    hashmap.put("objecttype", objecttype);
    hashmap.put("flowid", flowid);
    hashmap.put("stepid", stepid);
    String condcode = req.getParameter("condcode"); //优先级
    hashmap.put("condcode", condcode);
    String sequencekey = req.getParameter("sequencekey"); //序列key
    hashmap.put("sequencekey", sequencekey);
    hashmap.put("steptype", req.getParameter("steptype"));

    try
    {
      CommandResponse cmdRes = null;
      cmdRes = util.doProcess(hashmap, "getWFStepActionInfo",
                              "WFStepActionManagerService", userInfo);

      // The checks run in a fixed order: null response, then the fail flag, then the exception
      // flag. Each one both sets "errorMessage" and prints the message into the body.
      if (cmdRes == null)
      {
        req.setAttribute("errorMessage", "没有完成调用");
        res.getWriter().println("没有完成调用");
        return mapping.findForward("");
      }
      else if (cmdRes.getFailFlag())
      {
        req.setAttribute("errorMessage",
                         "调用错误信息!" + cmdRes.getRetMsg());
        res.getWriter().println(cmdRes.getRetMsg());
        return mapping.findForward("");
      }
      else if (cmdRes.getIsException())
      {
        req.setAttribute("errorMessage",
                         "调用异常信息!" + cmdRes.getRetMsg());
        res.getWriter().println(cmdRes.getRetMsg());
        return mapping.findForward("");
      }
      // The casts assume the service returns Vectors and a List under these keys; a
      // ClassCastException lands in the generic catch below.
      HashMap hsmRet = cmdRes.getData();
      req.setAttribute("postInfo", (Vector) hsmRet.get("postInfo"));
      req.setAttribute("ls", (Vector) hsmRet.get("ls"));
      req.setAttribute("stv", (List) hsmRet.get("stv"));
      Vector base = (Vector) hsmRet.get("base");
      Vector wcond = (Vector) hsmRet.get("wcond");
      req.setAttribute("wcond", wcond);
      // steptype, condcode and status are echoed from the request itself, not taken from the
      // service result.
      req.setAttribute("steptype", req.getParameter("steptype"));
      req.setAttribute("condcode", req.getParameter("condcode"));
      req.setAttribute("objecttype", objecttype);
      req.setAttribute("flowid", flowid);
      req.setAttribute("stepid", stepid);
      req.setAttribute("displayFlag", String.valueOf(cmdRes.getDisplayFlag()));
      req.setAttribute("status", req.getParameter("status"));
      req.setAttribute("base", base);

    }
    catch (CommandException ex1)
    {
      req.setAttribute("errorMessage", "未知的错误信息!" + ex1.getMessage());
      return mapping.findForward("");
    }
    catch (Exception ex)
    {
      req.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("");
    }

    return mapping.findForward("newStepAction");
  }

  /**
   * Sends the step-action form fields to "addWFStepAction". On success it marks the request with
   * "toParent" and the saved stepID and forwards to "saveStepAction".
   */
  public ActionForward addWFStepAction(ActionMapping mapping,
                                                 ActionForm form,
                                                 HttpServletRequest req,
                                                 HttpServletResponse res) throws
      IOException
  {
    UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
    res.setContentType("text/html;charset=gbk");
    TranUtil util = new TranUtil();
    HashMap hashmap = new HashMap();
    hashmap.put("userID", userInfo.getUserID());
    String objecttype = req.getParameter("objecttype");
    String flowid = req.getParameter("flowid");
    String stepid = req.getParameter("stepid");
    hashmap.put("objecttype", objecttype);
    hashmap.put("flowid", flowid);
    hashmap.put("stepid", stepid);
    // baseobject and statuschange can repeat, so they go in as String arrays from
    // getParameterValues, which gives null when the field is absent.
    hashmap.put("baseobject",req.getParameterValues("baseobject"));
    hashmap.put("statuschange",req.getParameterValues("statuschange"));
    hashmap.put("cho",req.getParameter("cho"));
    hashmap.put("condcode",req.getParameter("condcode"));
    // The value stored under "sequencekey" is read from the request parameter named "sequenctkey",
    // so callers must send that spelling.
    hashmap.put("sequencekey",req.getParameter("sequenctkey"));
    hashmap.put("update",req.getParameter("update"));
    hashmap.put("procho",req.getParameter("procho"));// 用来标志事件性的表
    hashmap.put("shapeid",req.getParameter("shapeid"));//用来标志是不是手续表

    try
    {
      CommandResponse cmdRes = null;
      cmdRes = util.doProcess(hashmap, "addWFStepAction",
                              "WFStepActionManagerService", userInfo);

      if (cmdRes == null)
      {
        req.setAttribute("errorMessage", "没有完成调用");
        res.getWriter().println("没有完成调用");
        return mapping.findForward("");
      }
      else if (cmdRes.getFailFlag())
      {
        req.setAttribute("errorMessage",
                         "调用错误信息!" + cmdRes.getRetMsg());
        res.getWriter().println(cmdRes.getRetMsg());
        return mapping.findForward("");
      }
      else if (cmdRes.getIsException())
      {
        req.setAttribute("errorMessage",
                         "调用异常信息!" + cmdRes.getRetMsg());
        res.getWriter().println(cmdRes.getRetMsg());
        return mapping.findForward("");
      }
      HashMap hsmRet = cmdRes.getData();
      req.setAttribute("toParent", "true");
      // If the result has no "stepID" entry, toString throws a NullPointerException. The generic
      // catch turns that into an "errorMessage" and the empty forward.
      req.setAttribute("stepID", hsmRet.get("stepID").toString());
    }
    catch (CommandException ex1)
    {
    	req.setAttribute("errorMessage", "未知的错误信息!" + ex1.getMessage());
        return mapping.findForward("");
    }
    catch (Exception ex)
    {
    	req.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
        return mapping.findForward("");
    }

    return mapping.findForward("saveStepAction");
  }

  /**
   * Sends flowID, stepID and sequencekey to "delWFStepAction" and writes the result's "success"
   * string as the body.
   */
  public ActionForward delWFStepAction(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest req,
                                       HttpServletResponse res) throws
      IOException
  {

    CommandResponse cmdRes = null;
    UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
    String retMsg = "";
    String flowID = req.getParameter("flowID");
    String stepID = req.getParameter("stepID");
    String sequecekey = req.getParameter("sequencekey");
    HashMap hsmPara = new HashMap();
    hsmPara.put("flowID", flowID);
    hsmPara.put("stepID", stepID);
    hsmPara.put("sequencekey", sequecekey);
    try
    {
      cmdRes = ServiceUtils.processService(hsmPara, "delWFStepAction",
                                                  "WFStepActionManagerService", userInfo);
      if (isError(cmdRes, req))
      {
        return mapping.findForward("error");
      }
      HashMap hsmRet = cmdRes.getData();
      retMsg = (String) hsmRet.get("success");
    }
    catch (CommandException ex1)
    {
      ex1.printStackTrace();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    try
    {
      Write2Page(retMsg, res);
    }
    catch (IOException ex2)
    {
      ex2.printStackTrace();
    }

    return mapping.findForward("");
  }

  /**
   * Like delWFStepAction, but also passes "opt" unchanged to "upOrDownWFStepAction". The service
   * decides what the values of "opt" mean.
   */
  public ActionForward upOrDownWFStepAction(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest req,
                                       HttpServletResponse res) throws
      IOException
  {

    CommandResponse cmdRes = null;
    UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");
    String retMsg = "";
    String flowID = req.getParameter("flowID");
    String stepID = req.getParameter("stepID");
    String sequecekey = req.getParameter("sequencekey");
    String opt = req.getParameter("opt");

    HashMap hsmPara = new HashMap();
    hsmPara.put("flowID", flowID);
    hsmPara.put("stepID", stepID);
    hsmPara.put("sequencekey", sequecekey);
    hsmPara.put("opt", opt);


    try
    {
      cmdRes = ServiceUtils.processService(hsmPara, "upOrDownWFStepAction",
                                                  "WFStepActionManagerService", userInfo);
      if (isError(cmdRes, req))
      {
        return mapping.findForward("error");
      }
      HashMap hsmRet = cmdRes.getData();
      retMsg = (String) hsmRet.get("success");
    }
    catch (CommandException ex1)
    {
      ex1.printStackTrace();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    try
    {
      Write2Page(retMsg, res);
    }
    catch (IOException ex2)
    {
      ex2.printStackTrace();
    }

    return mapping.findForward("");
  }

  /**
   * Returns true and sets "errorMessage" for the first failure found. Each later test runs only
   * while isError is still false, so a null response never reaches getFailFlag.
   */
  private boolean isError(CommandResponse cmdRes,HttpServletRequest request)
  {
    boolean isError = false;
    if (!isError)
    {
      if (cmdRes == null)
      {
        request.setAttribute("errorMessage", "没有完成调用");
        isError = true;
      }
    }
    if (!isError)
    {
      if (cmdRes.getFailFlag())
      {
        request.setAttribute("errorMessage",
                                 "调用错误信息!" + cmdRes.getRetMsg());
        isError = true;
      }
    }
    if (!isError)
    {
      if (cmdRes.getIsException())
      {
        request.setAttribute("errorMessage",
                                 "调用异常信息!" + cmdRes.getRetMsg());
        isError = true;
      }
    }
    return isError;
  }

  /**
   * Writes the text and then closes the writer, so each handler can call this only once and
   * nothing more can be sent after it.
   */
  private void Write2Page(String outInfo,
                                HttpServletResponse res) throws IOException
  {
    PrintWriter writer = res.getWriter();
    writer.write(outInfo);
    writer.close();
  }

}
