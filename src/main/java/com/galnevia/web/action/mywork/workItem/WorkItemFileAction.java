/*
 * Lists the files attached to one work item for a paged grid. The action turns start and limit
 * into a page number, asks myWorkItemService's getWorkItemFile for that page, and builds the reply
 * text by hand from each FIleInfoVO. The reply uses unquoted keys and single-quoted values, and
 * the parent path is URL-encoded. The text is written directly to the response, and every path
 * then returns findForward("").
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemFileAction extends Action{

  public ActionForward execute( ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response ) {
    HttpSession session = request.getSession();
    TranUtil tran = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute( "userInfo" );
    String objectId = request.getParameter( "objectID" );
    String workItemId = request.getParameter( "workItemID" );
    
    String sort = request.getParameter( "sort" )==null?"":request
    .getParameter( "sort" );
    String dir = request.getParameter( "dir" )==null?"":request.getParameter( "dir" );
    String pageStart  = request.getParameter("start");
    String pageSize  = request.getParameter("limit");
    // Integer division maps an offset to a one-based page: start=30 and limit=10 give 30/10+1 = 4.
    // A missing or non-numeric value throws here, before the try block.
    String pageNo = String.valueOf( Integer.parseInt( pageStart ) / Integer.parseInt( pageSize ) + 1 );
    
    
    HashMap<String, Object> input = new HashMap<String, Object>();
    input.put( "objectID", objectId);//对象id
    input.put( "workItemID", workItemId );//工作项id
    input.put( "pageNo", pageNo );
    input.put( "pageSize", pageSize );
    input.put( "sortName", sort );
    input.put( "sortDir", dir );
    
    try {
      CommandResponse result = null;
      result = tran.doProcess( input, "getWorkItemFile",
          "myWorkItemService", userInfo );
      if ( result.getFailFlag() == true ) {
      }
      if ( result.getIsException() == true ) {
      }
      
      HashMap outputData = result.getData();
      // The unchecked cast assumes every element of fileList is a FIleInfoVO.
      List<FIleInfoVO> fis = (List<FIleInfoVO>) result.getData().get( "fileList" );

      StringBuffer sb = new StringBuffer();
      
      FIleInfoVO fileInfo = null;
      for ( int i = 0; i < fis.size(); i++ ) {
        fileInfo = fis.get( i );
        // Puts a comma before every object except the first, so the list has no leading comma, and
        // an empty list yields root:[].
        if ( i == 0 ) {
          sb.append( "{" );
        } else {
          sb.append( ",{" );
        }
      
        sb.append( "fileInfoID:'" + fileInfo.getFileinfoid() + "'," );
        sb.append( "originalFileName:'"
            + fileInfo.getOriginalFileName() + "'," );
        sb.append( "remark:'"
            + fileInfo.getRemark() + "'," );
        
        sb.append( "uploadTime:'"
            + fileInfo.getUploadTime() + "'," );

        sb.append( "uploadUser:'" + fileInfo.getUploadUserName()
            + "'," );
        sb.append( "fileSize:'" + fileInfo.getFilesize()
            + "'," );
        String pp = fileInfo.getParentpath();
        // The one-argument URLEncoder.encode uses the platform default charset, so '/' becomes %2F
        // and spaces become +, and the path fits inside the single quotes.
        pp = URLEncoder.encode(pp);
        sb.append( "parentPath:'" + pp + "'" );

        sb.append( "}" );
      }
      
      StringBuffer sb2 = new StringBuffer();
      // Writes totalProperty as a bare number taken from rowTotal.
      sb2.append("{totalProperty:"+result.getData().get( "rowTotal" ).toString());
      sb2.append(",successProperty:true,root:[" + sb + "]}");
      
      try {
        // 去掉换行符
        String sJson = sb2.toString().replaceAll( "\n", "" )
            .replaceAll( "\r", "" );
        response.getWriter().write( sJson );
        response.getWriter().close();
      } catch ( IOException e ) {
        e.printStackTrace();
      }

    } catch ( CommandException e ) {
// A CommandException from doProcess skips writing and returns the same empty-named forward as the
// normal path.
return mapping.findForward( "" );
    }catch ( Exception e ) {
      e.printStackTrace();
    }
    return mapping.findForward( "" );
    
   
  }
}
