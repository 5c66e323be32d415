/*
 * Finds the access rights that a user has on a work item and hands them to the toolbar view. The
 * action picks one of myWorkItemService's access commands based on the numeric objectID, passing
 * objectID, workItemID, channel and an always-empty projectID. A good reply puts access and
 * displayFlag on the request and forwards to success. A null reply, a set fail flag or a set
 * exception flag forwards to error with a message.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemFileToolbarAction extends Action {

  public ActionForward execute( ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response ) {
    HttpSession session = request.getSession();
    TranUtil tran = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute( "userInfo" );
    
    String objectId = request.getParameter( "objectID" );
    String workItemId = request.getParameter( "workItemID" );
    // projectID is always sent as an empty string.
    String projectId = "";
    String channel =  request.getParameter( "channel");
    // A missing channel is sent as an empty string, so the map never carries a null channel.
    if(channel==null)
    	channel = "";
    HashMap<String, String> input = new HashMap<String, String>();

    input.put( "objectID", objectId );
    input.put( "projectID", projectId );
    input.put( "workItemID", workItemId );
    input.put( "channel", channel );
    try {
      CommandResponse resp = null;
      // A non-numeric objectID throws NumberFormatException, which is not a CommandException, so
      // it is not caught below and leaves execute.
      int objectid = Integer.parseInt(objectId);
      // Each id from 2001 to 2010 selects its own numbered command; for example, 2004 calls
      // getWorkItemAccessForsimp4. Every branch sets the object id on tran before doProcess.
      if(objectid==2001){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp1",
            "myWorkItemService", userInfo );
      }else if(objectid==2002){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp2",
            "myWorkItemService", userInfo );
      }else if(objectid==2003){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp3",
            "myWorkItemService", userInfo );
      }else if(objectid==2004){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp4",
            "myWorkItemService", userInfo );
      }else if(objectid==2005){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp5",
            "myWorkItemService", userInfo );
      }else if(objectid==2006){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp6",
            "myWorkItemService", userInfo );
      }else if(objectid==2007){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp7",
            "myWorkItemService", userInfo );
      }else if(objectid==2008){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp8",
            "myWorkItemService", userInfo );
      }else if(objectid==2009){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp9",
            "myWorkItemService", userInfo );
      }else if(objectid==2010){ 
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp10",
            "myWorkItemService", userInfo );
      }else if(objectid>2010){
        tran.setObjectId(objectid);
        resp = tran.doProcess( input, "getWorkItemAccessForsimp",
            "myWorkItemService", userInfo );
      }else{
        tran.setObjectId(objectid);
	      resp = tran.doProcess( input, "getWorkItemAccess",
	          "myWorkItemService", userInfo );
      }
      // The checks run in order, and the first one that matches sets errorMessage and forwards to
      // error.
      if ( resp == null ) {
        request.setAttribute( "errorMessage", "没有完成调用" );
        return mapping.findForward( "error" );
      }
      if ( resp.getFailFlag() == true ) {
        request.setAttribute( "errorMessage", "调用错误信息!" + resp.getRetMsg() );
        return mapping.findForward( "error" );
      }
      if ( resp.getIsException() == true ) {
        request.setAttribute( "errorMessage", "调用异常信息!" + resp.getRetMsg() );
        return mapping.findForward( "error" );
      }
      // 向前台返回数据信息
      HashMap outData = resp.getData();
      // The cast throws ClassCastException if access holds some other type, and that exception is
      // not caught here.
      WorkitemAccess access = (WorkitemAccess) outData.get( "access" );
      // 设置权限信息
      request.setAttribute( "access", access );
      // displayFlag is passed to the view without any conversion.
      request.setAttribute( "displayFlag", outData.get( "displayFlag" ) );

      return mapping.findForward( "success" );
    } catch ( CommandException e ) {
      request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
      return mapping.findForward( "error" );
    }

  }

}
