/*
 * Serves AJAX requests for per-document access rights. execute dispatches on "themethod" and
 * passes the document ID, user ID and decoded JSON to operations of "documentauthservice" through
 * TranUtil.doProcess, then writes the service's JSON straight to the response. When isError flags
 * a service result, the branch forwards to "error" without writing a body, leaving the message in
 * the "errorMessage" request attribute. A thrown exception instead writes
 * {"success":false,"failMsg":...} and returns null.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DocumentAuthAction extends Action
{
  private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
  
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    // Encoding is set before any parameter is read so that multi-byte values decode as UTF-8.
    setCharSet(request);
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    


    TranUtil tranUtil = new TranUtil();
    


    HashMap param = new HashMap();
    
    String userID = userInfo.getUserID();
    
    String themeMethod = request.getParameter("themethod");
    

    String forwardPath = "";
    try
    {
      if (themeMethod.equalsIgnoreCase("getDocAccess"))
      {
        param.put("docId", request.getParameter("docId"));
        // A missing pageName is sent as "" rather than null.
        param.put("pageName", request.getParameter("pageName") == null ? "" : request.getParameter("pageName"));
        param.put("userId", userInfo.getUserID());
        
        CommandResponse commandResponse = tranUtil.doProcess(param, "getDocAccess", "documentauthservice", userInfo);
        
        if (isError(commandResponse, request)) {
          return mapping.findForward("error");
        }
        JSONObject json = (JSONObject)commandResponse.getData().get("access");
        Write2Page(json.toString(), response);
        
        return null;
      }
      if (themeMethod.equalsIgnoreCase("addAccessers"))
      {
        param.put("docId", request.getParameter("docId"));
        param.put("userId", userInfo.getUserID());
        // "das" holds a URL-encoded JSON array, decoded as UTF-8 and passed as a JSONArray without
        // converting its elements.
        param.put("users", 
        

          JSONArray.fromObject(URLDecoder.decode(request.getParameter("das"), "utf-8")));
        
        CommandResponse commandResponse = tranUtil.doProcess(param, "addAccessers", "documentauthservice", userInfo);
        
        if (isError(commandResponse, request)) {
          return mapping.findForward("error");
        }
        JSONObject json = new JSONObject();
        // Only the service's "done" value is copied into the reply, unchanged.
        json.put("done", commandResponse.getData().get("done"));
        Write2Page(json.toString(), response);
        
        return null;
      }
      if (themeMethod.equalsIgnoreCase("loadAccessers"))
      {
        param.put("docId", request.getParameter("docId"));
        param.put("userId", userInfo.getUserID());
        
        // The request value "loadAccessers" maps to the service operation "loadDocAccessers".
        CommandResponse commandResponse = tranUtil.doProcess(param, "loadDocAccessers", "documentauthservice", userInfo);
        
        if (isError(commandResponse, request)) {
          return mapping.findForward("error");
        }
        // The service's array is written bare, with no "root" wrapper.
        JSONArray json = (JSONArray)commandResponse.getData().get("accessers");
        Write2Page(json.toString(), response);
        
        return null;
      }
      if (themeMethod.equalsIgnoreCase("delAceesers"))
      {
        // Reads the "ddas" parameter, unlike addAccessers, which reads "das".
        List das = getDAs(request);
        
        param.put("userId", userID);
        param.put("das", das);
        
        // Success is reported only when the response passes isError.
        CommandResponse commandResponse = tranUtil.doProcess(param, "delAceesers", "documentauthservice", userInfo);
        
        if (isError(commandResponse, request)) {
          return mapping.findForward("error");
        }
        
        Write2Page("{\"successful\":true}", response);
        
        return null;
      }
    }
    catch (Exception e)
    {
      if (!forwardPath.equals("")) {
        return new ActionForward(forwardPath);
      }
      // On an exception the failure body is written and null returned; the "error" forward is
      // reached only if writing the body throws IOException.
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      try
      {
        JSONObject failure = new JSONObject();
        failure.put("success", Boolean.valueOf(false));
        failure.put("failMsg", request.getAttribute("errorMessage").toString());
        Write2Page(failure.toString(), response);
        return null;
      }
      catch (IOException e1)
      {
        e1.printStackTrace();
      }
      return mapping.findForward("error");
    }
    return null;
  }
  

  /**
   * Returns the decoded JSONArray itself as the List, since json-lib's JSONArray implements List;
   * its elements stay JSONObjects rather than typed objects.
   */
  private List getDAs(HttpServletRequest request)
    throws UnsupportedEncodingException
  {
    String pcas = request.getParameter("ddas");
    
    JSONArray array = JSONArray.fromObject(URLDecoder.decode(pcas, "utf-8"));
    
    return array;
  }
  
  /**
   * Checks a null response, then the fail flag, then the exception flag; only the first match sets
   * "errorMessage", because later checks are guarded by !isError.
   */
  private boolean isError(CommandResponse commandResponse, HttpServletRequest request)
  {
    boolean isError = false;
    if ((!isError) && (commandResponse == null))
    {
      request.setAttribute("errorMessage", "没有完成调用");
      isError = true;
    }
    if ((!isError) && (commandResponse.getFailFlag()))
    {
      request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
      isError = true;
    }
    if ((!isError) && (commandResponse.getIsException()))
    {
      request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
      isError = true;
    }
    return isError;
  }
  
  /**
   * The writer is closed after one write, so a request gets a single body.
   */
  private void Write2Page(String json, HttpServletResponse response) throws IOException
  {
    PrintWriter writer = response.getWriter();
    writer.write(json);
    writer.close();
  }
  
  /**
   * An unsupported encoding is only printed, and processing continues.
   */
  private void setCharSet(HttpServletRequest request)
  {
    try
    {
      request.setCharacterEncoding("utf-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
  }
}
