/*
 * Serves two kinds of list request, chosen by whether the loadFieldList parameter is present. With
 * it, the action asks wbsElementService for the field list, filters, tree view and field
 * configuration, puts them on the request and forwards to the success view. Without it, the action
 * gathers search, paging, sort and relation parameters, loads the matching rows and writes them
 * straight to the response as a JSON object, returning null so that no view is rendered. Both
 * paths share one check on the CommandResponse, and any exception forwards to error with its
 * message attached.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no fields; a new TranUtil is built for each request, so nothing is shared between calls.
 */
public class WbsElementListAction extends Action {

  public ActionForward execute( ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response ) {
    HttpSession session = request.getSession();
    TranUtil util = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute( "userInfo" );
    String objectID = request.getParameter( "objectID" );
    String loadMenuData = request.getParameter( "loadmenudata" );

    HashMap<String, Serializable> input = new HashMap<String, Serializable>();

    try {
      CommandResponse resp = null;
      // Parses objectID before either branch runs, so a missing or non-numeric id throws
      // NumberFormatException here and the catch block turns it into the error forward.
      Integer oid = Integer.parseInt( objectID );
      if ( request.getParameter( "loadFieldList" ) != null ) {
        // 装载
        input.put( "objectID", objectID );
        // The object id is set on this TranUtil before doProcess is called, and the other branch
        // keeps the same order.
        util.setObjectId( Integer.parseInt( objectID ) );
        resp = util.doProcess( input,
            "getRelSearchFeildList", "wbsElementService", userInfo );

      } else {

        // 从参数中得到数据信息
        String fName = request.getParameter( "fieldName" );
        String fType = request.getParameter( "fieldType" );
        String fValue = request.getParameter( "fieldValue" );

        // 搜索字段设置
        Hashtable<String, String> paraMap = new Hashtable<String, String>();
        // Null parameters become empty strings because Hashtable rejects null values, and putting
        // a null here would throw NullPointerException.
        paraMap.put( "fieldName", ( fName == null ) ? "" : fName );
        paraMap.put( "fieldType", ( fType == null ) ? "" : fType );
        paraMap.put( "fieldValue", ( fValue == null ) ? "" : fValue );
        input.put( "searchFieldMap", paraMap );
        // This may be null, which is allowed because input is a HashMap rather than a Hashtable.
        String quickSearchText = request.getParameter( "quickSearchText" );// 快速查询内容
        input.put( "quickSearchText", quickSearchText );
        // 过滤条件
        String searchByFilterid = request.getParameter( "searchByFilterid" );
        input.put( "searchByFilterid", searchByFilterid );
        
        // 关联的id
        String relationId = request.getParameter( "relationID" );
        String isMainEntity = request.getParameter( "isMainEntity" );
        String workitem = request.getParameter( "workItemID" );
        
        String sort = request.getParameter( "sort" ) == null ? ""
            : request.getParameter( "sort" );
        String dir = request.getParameter( "dir" ) == null ? ""
            : request.getParameter( "dir" );
        String pageStart = request.getParameter( "start" );
        String pageSize = request.getParameter( "limit" );
        // Converts a row offset into a one-based page number with integer division: start=40 and
        // limit=20 give 40/20+1 = 3, start=0 gives 1, and start=45 also gives 3. A missing value
        // throws NumberFormatException and limit=0 throws ArithmeticException, and the catch block
        // handles both.
        String pageNo = String.valueOf( Integer.parseInt( pageStart )
            / Integer.parseInt( pageSize ) + 1 );
        String createFilter = request.getParameter( "display" ) == null ? ""
            : "1";
        input.put( "objectID", objectID );
        input.put( "pageNo", pageNo );
        input.put( "pageSize", pageSize );
        input.put( "sortName", sort );
        input.put( "sortDir", dir );
        
        input.put( "relationID", relationId );
        input.put( "workItemID", workitem );
        input.put( "isMainEntity", isMainEntity );
        util.setObjectId( Integer.parseInt( objectID ) );
        // The command name must match the service method exactly as it is spelled here.
        resp = util.doProcess( input, "loadRelationInatances",
            "wbsElementService", userInfo );
        
      }
      // The three checks run in order: null response, then fail flag, then exception flag. The
      // first one that matches sets errorMessage and forwards to error.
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
      // Re-reads the same parameter as the first branch, so the output format matches the call
      // that was made.
      if ( request.getParameter( "loadFieldList" ) != null ) {
        // 设置字段列表
        request.setAttribute( "fieldList", (List) outData.get( "fieldList" ) );
        // 设置视图过滤
        request.setAttribute( "viewFilter", (String) outData.get( "viewFilter" ) );
        // 用户过滤查询
        request.setAttribute( "userFilters", outData.get( "userFilters" ) );
        // 用户左边导航数据
        request.setAttribute( "treeViewList",
            (ArrayList) outData.get( "treeViewList" ) );
        // 字段配置
        request.setAttribute( "fieldConfig", outData.get( "fieldConfig" ) );
 
        // 设置properties信息
        WorkItemListToolbarAction.setProperties( request );
        return mapping.findForward( "success" );
      }
      // 向页面输出参数

      String json = convert2Json( resp );

      Write2Page( json, response );
      // Returning null tells Struts that the response is already written, so no forward is
      // followed.
      return null;
    } catch ( Exception e ) {
      // Catches every exception, including the parse failures above and a missing rowTotal in
      // convert2Json, and shows its message on the error view.
      request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
      return mapping.findForward( "error" );
    }

  }

  /**
   * Closing the writer commits the response, so nothing more can be written to it after this call.
   */
  private void Write2Page( String outString, HttpServletResponse response )
      throws IOException {
    PrintWriter out = response.getWriter();
    out.write( outString );
    out.close();
  }

  /**
   * Reads a Vector of Hashtables under vector and turns each Hashtable into a JSON object with
   * lower-cased keys and string values. For example, TaskName=5 becomes taskname:"5". Hashtable
   * cannot hold null values, so every toString call has a value to work on.
   */
  @SuppressWarnings("unchecked")
  private String convert2JsonConservation( CommandResponse resp ) {

    Vector vector = (Vector) resp.getData().get( "vector" );
    Iterator it = vector.iterator();
    JSONArray jsonArray = new JSONArray();
    while ( it.hasNext() ) {
      Hashtable<String, Object> ht = (Hashtable<String, Object>) it.next();
      Enumeration<String> ke = ht.keys();
      JSONObject json = new JSONObject();
      while ( ke.hasMoreElements() ) {
        String key = String.valueOf( ke.nextElement() );

        json.put( String.valueOf( key ).toLowerCase(), ht.get( key ).toString() );
      }
      jsonArray.add( json );

    }
    JSONObject js = new JSONObject();
    js.put( "root", jsonArray );
    js.put( "totalProperty", resp.getData().get( "rowTotal" ).toString() );
    js.put( "successProperty", true );

    return js.toString();

  }

  /**
   * Reads result as a list of rows, where each row is a list of WorkitemFormField. Each field's
   * name becomes a key in that row's JSON object, with the field's value as the value.
   */
  @SuppressWarnings("unchecked")
  private String convert2Json( CommandResponse resp ) {

    List<List> vector = (List<List>) resp.getData().get( "result" );
    Iterator it = vector.iterator();
    JSONArray jsonArray = new JSONArray();
    while ( it.hasNext() ) {
      List list = (List) it.next();
      JSONObject json = new JSONObject();
      for ( int i = 0; i < list.size(); i++ ) {
        WorkitemFormField field = (WorkitemFormField) list.get( i );
        json.put( field.getName(), field.getValue() );
      }

      jsonArray.add( json );

    }
    JSONObject js = new JSONObject();
    js.put( "root", jsonArray );
    // rowTotal must be present in the response data; if it is absent, toString throws
    // NullPointerException, which execute turns into the error forward.
    js.put( "totalProperty", resp.getData().get( "rowTotal" ).toString() );
    js.put( "successProperty", true );

    return js.toString();

  }

}
