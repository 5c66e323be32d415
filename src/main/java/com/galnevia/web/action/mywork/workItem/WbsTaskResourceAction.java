/*
 * Returns the resource list of one task as JSON. The objectID and taskid parameters go to
 * getWbsTaskResourceList on wbsTaskResourceService, and the ready-made JSON string found under
 * json in the reply is written to the response unchanged. Only themethod=wbsTaskResourceList does
 * any work; any other value writes nothing and returns null.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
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

public class WbsTaskResourceAction extends Action {

  public ActionForward execute( ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response ) {
    HttpSession session = request.getSession();
    TranUtil tran = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute( "userInfo" );

    // Selects the operation; a null or unknown value skips the try body and falls through to
    // return null.
    String theMethod = request.getParameter( "themethod" );
    String objectID = request.getParameter("objectID");
    String taskid = request.getParameter("taskid");
    

    HashMap<String, Object> input = new HashMap<String, Object>();
    input.put( "objectID", objectID );
    input.put( "taskid", taskid );
    

    try {
      CommandResponse result = null;
      if ( "wbsTaskResourceList".equals( theMethod ) ) {
       
        result = tran.doProcess( input, "getWbsTaskResourceList",
            "wbsTaskResourceService", userInfo );
        // When isError returns true, it has already set errorMessage on the request for the error
        // view.
        boolean isError = isError( result, request );
        if ( isError ) {
          return mapping.findForward( "error" );
        }
        HashMap outputData = result.getData();
        String json = (String) outputData.get( "json" );
        Write2Page( json, response );
      }

    } catch ( Exception e ) {
      request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
      e.printStackTrace();
      return mapping.findForward( "error" );
    }

    // A null forward means the response was already written, or left empty when no method matched.
    return null;

  }

  /**
   * Each check runs only while no earlier check has fired, so the first failing condition sets the
   * message. The !isError guard short-circuits, so a null resp never reaches getFailFlag.
   */
  private boolean isError( CommandResponse resp, HttpServletRequest request ) {
    boolean isError = false;
    
    if ( !isError && resp == null ) {
      request.setAttribute( "errorMessage", "没有完成调用" );
      isError = true;
    }
    if ( !isError && resp.getFailFlag() == true ) {
      request.setAttribute( "errorMessage", "调用错误信息!" + resp.getRetMsg() );
      isError = true;
    }
    if ( !isError && resp.getIsException() == true ) {
      request.setAttribute( "errorMessage", "调用异常信息!" + resp.getRetMsg() );
      isError = true;
    }
    return isError;
  }

  /**
   * Closing the writer commits the response after the JSON is written.
   */
  private void Write2Page( String outString, HttpServletResponse response )
      throws IOException {
    PrintWriter out = response.getWriter();
    out.write( outString );
    out.close();
  }
}
