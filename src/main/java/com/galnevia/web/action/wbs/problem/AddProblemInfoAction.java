/*
 * Turns a submitted problem form into a ProblemVO plus attachment records, stores the uploaded
 * files on disk, and passes everything to the "addProblemInfo" command of "problemService" through
 * TranUtil. execute gathers request parameters into one HashMap. It writes each named upload below
 * the configured FileManagerPath, in a folder keyed by the problem id, or by addnewid for a new
 * problem, and adds one FIleInfoVO per stored file. Any upload error ends the request on the error
 * page before the command runs. After a good response, "from" and "fromType" choose the forward,
 * and isWithin keeps each target under the problem folder.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.springframework.web.bind.RequestUtils;

public class AddProblemInfoAction extends Action {

    /*
 * (non-Javadoc)
 * 
 * @see
 * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
 *      org.apache.struts.action.ActionForm,
 *      javax.servlet.http.HttpServletRequest,
 *      javax.servlet.http.HttpServletResponse)
 */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response ) {
        // Read from the session without a null check; when any file is stored its getUserID is
        // parsed as an int, so an upload needs a logged-in session.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo" );

        TranUtil tranUtil = new TranUtil();

        // The literal text "null" is handled like a missing value so that Integer.parseInt below
        // gets "0"; any other non-numeric value makes parseInt throw.
        String projectId = RequestUtils.getStringParameter( request,
                "projectID", "0" );
        if ( projectId.equals( "null" ) )
            projectId = "0";
        String fromType = request.getParameter( "fromType" );
        String addNewId = request.getParameter( "addnewid" );
        String typeId = request.getParameter( "typeID" );
        String from = request.getParameter( "from" ); // 是从这个问题管理后来的，还是从summary后来的.是从summary的话，要返回到summary页.
        HashMap addProblemArgs = new HashMap(); // 向后台传递参数就是用这个hashmap填充的

        // Kept as text in the argument map, but parsed as an int in the principal check below.
        String variType = RequestUtils.getStringParameter( request, "variType",
                "0" ); // 0表示普通的修改
        addProblemArgs.put( "variType", variType ); // 普通修改，加入修改，状态修改，指定下一步处理人，BUG关闭时修改
        if ( from == null )
            from = "";

        String flowId = request.getParameter( "flowid" ); // 流程实例ID
        String stepId = request.getParameter( "stepid" ); // 流程步骤ID
        // The raw values, which may be null, go into the map and request attributes; the "0"
        // defaults set just below only reach the "mywork" forward URI.
        addProblemArgs.put( "flowid", flowId );
        addProblemArgs.put( "stepid", stepId );
        request.setAttribute( "flowid", flowId );
        request.setAttribute( "stepid", stepId );

        if ( flowId == null ) {
            flowId = "0";
            stepId = "0";
        }

        tranUtil.setProjectId( Integer.parseInt( projectId ) );

        ProblemVO problemInfo = new ProblemVO();
        problemInfo.setProblemCode( request.getParameter( "problemcode" ) );
        // A problemID of "0" marks a new problem: it selects oldremark as the remark, the addnewid
        // upload folder, and the toList or toMenu forwards.
        String problemId = RequestUtils.getStringParameter( request,
                "problemID", "0" );
        problemInfo.setProblemID( Integer.parseInt( problemId ) );
        problemInfo.setProblemType( RequestUtils.getIntParameter( request,
                "problemType", 0 ) );
        problemInfo.setDescription( RequestUtils.getStringParameter( request,
                "description", "" ) );
        problemInfo.setSuggestSolution( RequestUtils.getStringParameter(
                request, "suggestSolution", "" ) );
        problemInfo.setPrincipalID( RequestUtils.getIntParameter( request,
                "principalID", 0 ) );
        problemInfo.setPrincipalDate( RequestUtils.getStringParameter( request,
                "principalDate", "" ) );
        problemInfo.setStatus( RequestUtils.getIntParameter( request, "status",
                0 ) );

        problemInfo.setSeriousrank( RequestUtils.getIntParameter( request,
                "seriousrank", 0 ) );
        problemInfo.setRemark( problemId.equals( "0" ) ? RequestUtils
                .getStringParameter( request, "oldremark", "" ) : RequestUtils
                .getStringParameter( request, "remark", "" ) ); // 是否为新建,是则remark为oldremark
        problemInfo.setEffectanalyse( RequestUtils.getStringParameter( request,
                "effectanalyse", "" ) );
        problemInfo.setProblemname( RequestUtils.getStringParameter( request,
                "problemname", "" ) );
        problemInfo.setDepartid( RequestUtils.getIntParameter( request,
                "departid", 0 ) );
        problemInfo.setProjectid( RequestUtils.getIntParameter( request,
                "projectid", 0 ) );
        problemInfo.setOwner( RequestUtils.getIntParameter( request, "owner", 0 ) );
        problemInfo.setPriority( RequestUtils.getIntParameter( request,
                "priority", 0 ) );
        problemInfo.setReqenddate( RequestUtils.getStringParameter( request,
                "reqenddate", "" ) );
        problemInfo.setReqstartdate( RequestUtils.getStringParameter( request,
                "reqstartdate", "" ) );

        // Worked case: variType "7" parses to 7, which is above 5, so principalID is replaced by
        // newassignuser, as it is for "1". Any non-numeric variType other than "1" makes parseInt
        // throw here.
        if ( variType.equals( "1" ) || Integer.parseInt( variType ) > 5 ) { // 分配给新的主管人员
            problemInfo.setPrincipalID( RequestUtils.getIntParameter( request,
                    "newassignuser", 0 ) );
        }
        // Only for "3" is the owner taken from newowner instead of the owner parameter.
        if ( variType.equals( "3" ) ) {// BUG指派
            problemInfo.setOwner( CommonUtilFunction.parseInt( request
                    .getParameter( "newowner" ) ) );
        }

        addProblemArgs.put( "problemInfo", problemInfo );
        addProblemArgs.put( "addnewid", addNewId );

        List characList = ObjectCharac.getCharacListFromRequest( request,
                userInfo );
        addProblemArgs.put( "characList", characList );

        // The cast assumes the mapping binds an UploadFileArrayForm.
        FormFile[] fileTemp = ( (UploadFileArrayForm) form ).getFileTemp();

        WebUtil webUtil = new WebUtil();
        // Both parts are joined as text and each file index is appended later. For example,
        // randKey "123457" with index 2 gives the stored name "project1234572".
        String randKey = String.valueOf( new Date().getTime() )
                + webUtil.getRandom( 10000 );

        // 新增加与已有文件列表里文件的更新反映
        String[] fileInfoId = request.getParameterValues( "fileinfoid" ); // 页面提交的文件ID列表
        List fileTempList = null;
        List fileInfoList = new ArrayList();

        // If the lookup fails the error is only printed and baseDir stays empty, so the paths
        // built below start at "/".
        String baseDir = "";
        try {
            baseDir = Environment.getInstance().getParameter(
                    "FileManagerPath" ).getValue();
        } catch ( SystemConfigException e1 ) {
            e1.printStackTrace();
        }

        // Any exception in this block, including the path check and a failed write, sends the
        // request to the error page before the command runs.
        try {
            // 解决文件中部有空文件引起数组空指针的问题
            List tempList = new ArrayList();
            // Null slots are dropped first, so index i counts only the non-null uploads, and it is
            // this index that makes the stored names differ.
            if ( fileTemp != null )

                for ( int jj = 0; jj < fileTemp.length; jj++ ) {
                    if ( fileTemp[jj] != null )
                        tempList.add( fileTemp[jj] );
                }

            if ( fileTemp != null )
                for ( int i = 0; i < tempList.size(); i++ ) {
                    FormFile file = (FormFile) tempList.get( i );
                    // Skips file inputs left empty on the page.
                    if ( file == null || file.getFileName() == null
                            || file.getFileName().equals( "" ) )
                        continue;

                    // Drops any client folder part. For example, "C:\docs\a.txt" becomes
                    // "C:/docs/a.txt" and then "a.txt".
                    String fileName = file.getFileName();
                    // 处理IE和mozila中不同通路后缀格式
                    String fileA = fileName.replaceAll( "\\\\", "/" );
                    fileName = fileA.substring(
                            fileA.lastIndexOf( "/" ) + 1, fileA.length() );

                    if ( fileName == null || fileName.equals( "" ) )
                        continue;

                    String fileSuffix = "";
                    // The suffix runs from the last dot and keeps it: "report.v2.pdf" gives
                    // ".pdf", and a name with no dot gives "".
                    if ( fileName.indexOf( "." ) != -1 ) {
                        fileSuffix = fileName.substring( fileName
                                .lastIndexOf( "." ) );
                    }

                    // 生产一个唯一的名字
                    String fileEName = "project" + randKey + i;

                    // This relative folder is reused below as the disk location, the filePath
                    // field and the start of the url.
                    String savePath = "文档管理/问题文档/Problem/"
                            + ( problemId.equals( "0" ) ? addNewId : problemId );

                    // The original name is not used on disk; it is kept only as originalFileName
                    // in the record.
                    String filePath = fileEName + fileSuffix;

                    // Both paths are made canonical inside isWithin. For example, an addnewid of
                    // "../x" resolves to a folder beside Problem, so the check fails and the
                    // IOException reaches the error page.
                    File problemRoot = new File( baseDir
                            + "/文档管理/问题文档/Problem" );
                    File saveTarget = new File( baseDir + "/" + savePath
                            + "/" + fileName );
                    if ( !isWithin( problemRoot, saveTarget ) ) {
                        throw new IOException( "无效的文件路径: " + savePath );
                    }

                    try {

                        if ( fileTemp != null ) {
                            // The folder is created on demand. The file is stored under the
                            // generated unique name, so uploads with the same name do not
                            // replace each other.
                            File savePathFile = new File( baseDir + "/"
                                    + savePath );
                            if ( !savePathFile.exists() ) {
                                savePathFile.mkdirs();
                            }

                            File saveFile = new File( baseDir + "/" + savePath
                                    + "/" + filePath );
                            // The inner finally closes the upload stream and the outer one closes
                            // the file, so both are closed even when a read or write fails.
                            FileOutputStream fos = new FileOutputStream(
                                    saveFile );
                            try {
                                InputStream is = file.getInputStream();
                                try {
                                    int len = 0;
                                    while ( ( len = is.read() ) != -1 ) {
                                        fos.write( len );
                                    }
                                } finally {
                                    is.close();
                                }
                            } finally {
                                fos.close();
                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        throw e;
                    }

                    // filePath holds only the folder, while url holds the folder plus the
                    // generated name. wbsid is 0 for a new problem because it comes from the
                    // submitted problemID.
                    FIleInfoVO fileInfoVO = new FIleInfoVO();
                    fileInfoVO.setFilePath( savePath );
                    fileInfoVO.setFileVersion( 0 ); // 0:初始版本
                    fileInfoVO.setOriginalFileName( fileName );
                    fileInfoVO.setStage( 0 ); // 0表示申请阶段，1表示批准阶段，2表示综合评审阶段
                    fileInfoVO.setUploadTime( new Date() );
                    fileInfoVO.setUploadUser( Integer.parseInt( userInfo
                            .getUserID() ) );
                    fileInfoVO.setUrl( "/" + savePath + "/" + filePath );// 这个保存与文件路径是不同的
                    fileInfoVO.setWbsid( Integer.parseInt( problemId ) );
                    fileInfoVO.setProjectid( Integer.parseInt( projectId ) );
                    fileInfoList.add( fileInfoVO );

                }

        } catch ( Exception e ) {
            e.printStackTrace();
            request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
            return mapping.findForward( "error" );
        }

        addProblemArgs.put( "fileInfoList", fileInfoList );
        // Null when the page submits no fileinfoid values.
        addProblemArgs.put( "fileinfoid", fileInfoId ); // 上传过来的文件ID列表
        try {
            // A null response, the fail flag and the exception flag are each checked in that order
            // and lead to the error page with their own message.
            CommandResponse response1 = tranUtil.doProcess( addProblemArgs,
                    "addProblemInfo", "problemService", userInfo );
            if ( response1 == null ) {
                request.setAttribute( "errorMessage", "没有完成调用" );
                return mapping.findForward( "error" );
            }
            if ( response1.getFailFlag() ) {
                request.setAttribute( "errorMessage", "调用错误信息!"
                        + response1.getRetMsg() );
                return mapping.findForward( "error" );
            } else if ( response1.getIsException() ) {
                request.setAttribute( "errorMessage", "调用异常信息!"
                        + response1.getRetMsg() );
                return mapping.findForward( "error" );
            }

            request.setAttribute( "typeID", typeId );
            request.setAttribute( "projectID", projectId );

            request.setAttribute( "successMessage", response1.getRetMsg() );
            // The summary forward returns before problemID and fromType are set on the request.
            if ( from.equals( "summary" ) ) {
                return mapping.findForward( "summary" );
            }
            // For a new problem this is the id sent back by the command, not the submitted "0".
            request.setAttribute( "problemID", response1.getData().get(
                    "retproblemid" ) );
            request.setAttribute( "fromType", fromType ); // 标识从哪里做的修改
            if ( fromType != null && fromType.equals( "project" ) )
                request.setAttribute( "projectID", projectId );
            // Forwards: a new problem from "project" goes to toList, a new problem from "request"
            // goes to toMenu with bugid, "mywork" dispatches itself, and every other case goes to
            // toVO.
            if ( problemId.equals( "0" ) && fromType != null
                    && fromType.equals( "project" ) )
                return mapping.findForward( "toList" );
            else if ( problemId.equals( "0" ) && fromType != null
                    && fromType.equals( "request" ) ) {
                request
                        .setAttribute( "bugid", response1.getData().get(
                                "retproblemid" ) );
                return mapping.findForward( "toMenu" );
            }
            // The "mywork" path forwards directly with the submitted problemID, and the flow ids
            // default to "0". It returns null so Struts adds no forward of its own. Dispatch
            // errors are printed and sent to the error page.
            if ( fromType != null && fromType.equals( "mywork" ) ) {
                // Worked case: problemID 15, flowid 8 and stepid 3 give
                // "getProblemInfoAction.do?fromType=mywork&variType=0&problemID=15&flowid=8&stepid=3".
                // The servlet container resolves this relative path against the current request.
                String nextURI = "getProblemInfoAction.do?fromType=mywork&variType=0&"
                        + "problemID="
                        + problemId
                        + "&flowid=" + flowId + "&stepid=" + stepId;

                try {
                    request.getRequestDispatcher( nextURI ).forward( request,
                            response );

                } catch ( ServletException e ) {
                    e.printStackTrace();
                    request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
                    return mapping.findForward( "error" );
                } catch ( IOException e ) {
                    e.printStackTrace();
                    request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
                    return mapping.findForward( "error" );
                }

                return null; // 已经通过request.getRequestDispatcher转发，不再返回action的forward

            }
            return mapping.findForward( "toVO" );
        } catch ( CommandException e ) {
            request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
            return mapping.findForward( "error" );
        }
    }

    /**
     * The separator is appended so that a sibling such as ".../ProblemX" does not match
     * ".../Problem", and the base folder itself returns false. getCanonicalPath resolves ".."
     * parts and may throw IOException, which goes to the caller's catch.
     */
    private static boolean isWithin( File base, File target )
            throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith( basePath + File.separator );
    }
}
