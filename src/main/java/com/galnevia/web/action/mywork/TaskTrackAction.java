/*
 * Dispatches task-tracking requests on the themethod parameter to one of four taskTrackService
 * commands through TranUtil. Each command gets the objectID and the workItemID (sent as taskid),
 * plus any extra fields it needs. Three of the branches copy named entries of the result map into
 * request attributes and forward to a view. addprogressmsg instead writes a small JSON-like reply
 * carrying the new msgid straight to the response and returns null. isError turns a null, failed
 * or exception-flagged CommandResponse into an errorMessage attribute, and any exception thrown
 * inside a branch also ends at the error forward.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskTrackAction
  extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    HttpSession se = request.getSession();
    TranUtil tran = new TranUtil();
    
    UserInfo userInfo = (UserInfo)se.getAttribute("userInfo");
    
    String theMethod = request.getParameter("themethod");
    String objectID = request.getParameter("objectID");
    String taskid = request.getParameter("workItemID");
    
    // objectID and taskid go into the map for every branch; the addprogressmsg and getTaskInfo
    // branches add projectID on top.
    HashMap map = new HashMap();
    map.put("objectID", objectID);
    map.put("taskid", taskid);
    try
    {
      CommandResponse commandresponse;
      // Method names are compared constant-first, so a missing themethod just matches no branch
      // instead of throwing.
      if ("getTaskSummaryInfo".equals(theMethod))
      {
        commandresponse = tran.doProcess(map, "getTaskSummaryInfo", "taskTrackService", userInfo);
        if (isError(commandresponse, request)) {
          return mapping.findForward("error");
        }
        HashMap resultMap4 = commandresponse.getData();
        request.setAttribute("resname", resultMap4.get("resname"));
        request.setAttribute("flags", resultMap4.get("flags"));
        request.setAttribute("taskTrackInfo", resultMap4.get("taskTrackInfo"));
        
        return mapping.findForward("taskSummaryInfo");
      }
      if ("getTaskTrackInfo".equals(theMethod))
      {
        commandresponse = tran.doProcess(map, "getTaskTrackInfo", "taskTrackService", userInfo);
        if (isError(commandresponse, request)) {
          return mapping.findForward("error");
        }
        HashMap resultMap3 = commandresponse.getData();
        
        request.setAttribute("taskWorkStat", resultMap3.get("taskWorkStat"));
        request.setAttribute("taskTrackInfo", resultMap3.get("taskTrackInfo"));
        
        return mapping.findForward("taskTrackProgress");
      }
      if ("addprogressmsg".equals(theMethod))
      {
        map.put("projectID", request.getParameter("projectID"));
        
        map.put("msgcontent", request.getParameter("msgcontent"));
        
        map.put("taskstatus", request.getParameter("taskstatus"));
        
        map.put("workstat", request.getParameter("workstat"));
        
        map.put("planstartdate", request.getParameter("planstartdate"));
        map.put("planenddate", request.getParameter("planenddate"));
        
        map.put("actualstartdate", request.getParameter("actualstartdate"));
        map.put("actualenddate", request.getParameter("actualenddate"));
        
        map.put("completepercent", request.getParameter("completepercent"));
        
        // fileListLen must be a numeric string, and it tells FileInfoTools how many file entries
        // to read from the request. A missing or non-numeric value throws NumberFormatException,
        // which the catch below turns into the error forward.
        int total = Integer.parseInt(request.getParameter("fileListLen"));
        java.util.List fileList = new FileInfoTools().getFileListFromPage(total, request);
        map.put("fileList", fileList);
        
        commandresponse = tran.doProcess(map, "addProgressmsg", "taskTrackService", userInfo);
        if (isError(commandresponse, request)) {
          return mapping.findForward("error");
        }
        HashMap resultMap2 = commandresponse.getData();
        
        // msgid must be present in the result data because toString is called on it directly. If
        // it is absent, the resulting exception is handled by the catch below.
        String theMessageId = commandresponse.getData().get("msgid").toString();
        // The reply uses single quotes, so for a msgid of 42 the body is
        // {'success':true,'msgid':'42'}.
        Write2Page("{'success':true,'msgid':'" + theMessageId + "'}", response);
        // Returning null tells Struts that the response has already been written and no forward
        // follows.
        return null;
      }
      if ("getTaskInfo".equals(theMethod))
      {
        map.put("projectID", request.getParameter("projectID"));
        
        commandresponse = tran.doProcess(map, "getTaskInfo", "taskTrackService", userInfo);
        if (isError(commandresponse, request)) {
          return mapping.findForward("error");
        }
        HashMap resultMap1 = commandresponse.getData();
        request.setAttribute("resname", resultMap1.get("resname"));
        request.setAttribute("pretaskname", resultMap1.get("pretaskname"));
        request.setAttribute("taskTrackInfo", resultMap1.get("taskTrackInfo"));
        return mapping.findForward("taskTrackRight");
      }
    }
    catch (Exception e)
    {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      e.printStackTrace();
      return mapping.findForward("error");
    }
    // An unknown or missing themethod reaches this point and returns null without writing anything
    // to the response.
    return null;
  }
  
  /**
   * The checks run in order, and each is skipped once resbool is true. A null response therefore
   * never has getFailFlag or getIsException called on it, and only the first problem's message is
   * set.
   */
  private boolean isError(CommandResponse commandR, HttpServletRequest request)
  {
    boolean resbool = false;
    if (!resbool)
    {
      if (commandR == null)
      {
        request.setAttribute("errorMessage", "没有完成调用");
        resbool = true;
      }
    }
    if (!resbool)
    {
      if (commandR.getFailFlag())
      {
        request.setAttribute("errorMessage", "调用错误信息!" + commandR.getRetMsg());
        resbool = true;
      }
    }
    if (!resbool)
    {
      if (commandR.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" + commandR.getRetMsg());
        resbool = true;
      }
    }
    return resbool;
  }
  
  /**
   * Closing the writer ends the response body, so nothing more can be written after this call.
   */
  private void Write2Page(String msg, HttpServletResponse response)
    throws IOException
  {
    PrintWriter out = response.getWriter();
    out.write(msg);
    out.close();
  }
}
