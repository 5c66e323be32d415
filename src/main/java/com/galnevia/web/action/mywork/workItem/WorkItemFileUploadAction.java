/*
 * Stores an uploaded work item file through myWorkItemService's uploadWorkItemFile command. The
 * stored name is the fileName parameter plus the uploaded file's extension, with runs of spaces
 * collapsed. The action rejects a name or id that contains a slash or is a dot segment, checks the
 * size against the CFG_FILESIZE dictionary limit in KB, and then sends a FIleInfoVO, the file
 * itself and the FileManagerPath base directory. Every outcome forwards to success, and the view
 * tells results apart by whether errorMessage or successMessage is set.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 文件管理-上传文件action
 */
public class WorkItemFileUploadAction extends Action {

  /**
   * Any exception, including a missing configuration entry or a bad number, becomes an
   * errorMessage rather than an error forward.
   */
  public ActionForward execute( ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response ) {
    UploadFileForm frm = (UploadFileForm) form;
    FormFile file = frm.getFile();
    HttpSession session = request.getSession();
    UserInfo userInfo = (UserInfo) session.getAttribute( "userInfo" );
    String objectID = request.getParameter( "objectID" );
    String workItemID = request.getParameter( "workItemID" );
    String fileName = request.getParameter( "fileName" );
    String remark = request.getParameter( "remark" );
    String fileNameTemp = "";

    try {
      String systemPath = "";
 
      Environment env = Environment.getInstance();
      // The FileManagerPath setting is passed on as systemPath, the base directory for the stored
      // file.
      com.galnevia.business.configmanager.datatype.Parameter para = env.getParameter( "FileManagerPath" );
      systemPath = para.getValue();
      fileNameTemp = file.getFileName();
      // 没有扩展名时不追加
      int dotIndex = fileNameTemp.lastIndexOf( "." );
      String type = dotIndex < 0 ? "" : fileNameTemp.substring( dotIndex,
          fileNameTemp.length() );
      // If the fileName parameter is missing, string concatenation puts the text null before the
      // extension.
      fileNameTemp = fileName + type;
     
      //上传文件时将文件名中的“  ”变成“ ”
      while(fileNameTemp.contains( "  " )){
        // Loops because a single replaceAll pass leaves some pairs behind: three spaces become two
        // on the first pass and one on the second.
        fileNameTemp = fileNameTemp.replaceAll("  ", " ");
      }
      // The ids are checked along with the name because all three become parts of the stored path.
      if ( !isPathSegment( fileNameTemp ) || !isPathSegment( objectID )
          || !isPathSegment( workItemID ) ) {
        throw new Exception( "文件名或路径不合法" );
      }
     
      ParameterManager paramanage = ParameterManager.getInstance();
      DictionaryPara dictionaryPara = (DictionaryPara) paramanage
          .getPara("DictionaryPara");
      // Only the first entry of CFG_FILESIZE is read, and it is parsed as an int number of KB.
      List valueList = dictionaryPara.getValue("CFG_FILESIZE");
      ParaInfo info = (ParaInfo) valueList.get( 0 );
      int sizelimit = Integer.parseInt(info.value);
      // Integer division truncates the size: with a limit of 500, a 512,000-byte file gives 500
      // and passes, while 513,024 bytes gives 501 and is rejected.
      if ( ( file.getFileSize() / 1024 ) > sizelimit ) {
        throw new Exception( "上传文件过大,文件大小不能大于"+sizelimit+"KB" );
      }
      FIleInfoVO fileInfo = new FIleInfoVO();
      fileInfo
          .setParentpath( "/文档管理/工作项/" + objectID + "/" + workItemID );
      fileInfo.setOriginalFileName( fileNameTemp );
      // userID must be numeric; otherwise NumberFormatException is caught below and reported as an
      // error message.
      fileInfo.setUploadUser( Integer.parseInt( userInfo.getUserID() ) );
      fileInfo.setRemark( remark );
      // Records the truncated KB count, so a file smaller than 1024 bytes is stored with size 0.
      fileInfo.setFilesize( String.valueOf( ( file.getFileSize() / 1024 )));//KB
      TranUtil tran = new TranUtil();
      HashMap<String, Object> input = new HashMap<String, Object>();
      input.put( "objectID", objectID );
      input.put( "workItemID", workItemID );
      input.put( "fileInfo", fileInfo );// 文件对象
      input.put( "upload", file );
      input.put( "systemPath", systemPath );
      CommandResponse result = null;
      result = tran.doProcess( input, "uploadWorkItemFile",
          "myWorkItemService", userInfo );
      if ( result == null ) {
        request.setAttribute( "errorMessage", "没有完成调用" );
        // Failures still forward to success, with the message on the request telling the view that
        // the call failed.
        return mapping.findForward( "success" );
      }
      if ( result.getFailFlag() == true ) {
        request.setAttribute( "errorMessage", "调用错误信息!" + result.getRetMsg() );
        return mapping.findForward( "success" );
      }
      if ( result.getIsException() == true ) {
        request
            .setAttribute( "errorMessage", "调用异常信息!" + result.getRetMsg() );
        return mapping.findForward( "success" );
      }
      HashMap outputData = result.getData();
      // The service's return message is shown to the user as the success text.
      request.setAttribute( "successMessage", result.getRetMsg() );

    } catch ( CommandException e ) {

      request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );

    } catch ( Exception e ) {

      request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );

    }
    return mapping.findForward( "success" );
  }

  /**
   * Returns true for null, and false when the name contains / or \ anywhere or trims to . or ..;
   * for example, " .. " is rejected while a..b is accepted.
   */
  private static boolean isPathSegment( String name ) {
    if ( name == null ) {
      return true;
    }
    return name.indexOf( '/' ) < 0 && name.indexOf( '\\' ) < 0
        && !".".equals( name.trim() ) && !"..".equals( name.trim() );
  }
}
