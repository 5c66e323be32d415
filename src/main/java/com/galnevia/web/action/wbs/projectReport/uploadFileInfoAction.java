/*
 * Stores an uploaded file under the Upload root and registers its metadata through the addfile
 * command of searchReportFileService. The original name is the last segment of the client-supplied
 * path. Its extension is kept only if it is a dot followed by letters or digits and not a
 * JSP-family type. The stored name is the current time in milliseconds plus a random value from
 * WebUtil, followed by that extension. The request's type picks the subdirectory. The bytes are
 * written before the record is added, so when the command fails the file stays on disk.
 */
package com.galnevia.web.action.wbs.projectReport;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectReport.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class uploadFileInfoAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {
        FormFile file = ((UploadFileForm)form).getFile();
        UserInfo userInfo =
        (UserInfo)request.getSession().getAttribute("userInfo");//操作人
        String type = request.getParameter("type");//文件类型
        String projectID = request.getParameter("projectID");//项目标识
        String categoryID = request.getParameter("categoryID");//文档分类标识
        String status = request.getParameter("status");//文件状态
        String remark = request.getParameter("remark");
        String wbsid = request.getParameter("wbsid");
        String fileUrl = request.getRequestURI();
        String moduleName = fileUrl.split("/")[1];
        // Turning backslashes into slashes lets the next line split Windows paths too, e.g.
        // "C:\docs\plan.v2.PDF" gives the name "plan.v2.PDF" and the extension ".PDF".
        String xxpath = request.getParameter("fileNameTemp").replaceAll("\\\\", "/");
        
        String originalFileName = xxpath.substring(xxpath.lastIndexOf("/")+1,xxpath.length());
        String   fileExt = "";
        if (originalFileName.indexOf(".")!=-1){
         fileExt = originalFileName.substring(originalFileName.lastIndexOf("."));
        }
        // Only the part after the last dot is tested: ".PDF" passes, "." alone fails the pattern,
        // and ".JSP" is dropped because it is lower-cased before the second match. A dropped
        // extension leaves the stored file without one.
        if (!fileExt.matches("\\.[A-Za-z0-9]+") || fileExt.toLowerCase().matches("\\.(jsp|jspx|jspf|jsw|jsv|xsp)")){
         fileExt = "";
        }
        String filePath = GlobalVariable.realRootPath.concat("/Upload").replaceAll("\\\\", "/");
              WebUtil webUtil = new WebUtil();
              String systemFileName="";
              String fileUrlSub = "";
          String timeStamp = String.valueOf(new Date().getTime())+webUtil.getRandom(10000);
                  fileUrl = filePath+"/";
        //按文件类型确定子目录
        if (type.equals("0") || type.equals("1")){
            systemFileName=systemFileName+timeStamp;
            fileUrlSub = "Project/Project" + projectID;
        }else if(type.equals("4")){
            systemFileName=systemFileName+timeStamp;
            fileUrlSub = "Contract";
        }else if(type.equals("5")){
            systemFileName=systemFileName+timeStamp;
            fileUrlSub = "Wbs";
        }else{
            if(type.equals("2")){
                systemFileName=systemFileName + timeStamp;
                
            }else if(type.equals("3")){
                systemFileName=systemFileName + timeStamp;
            }else if(type.equals("5")){
                systemFileName=systemFileName + timeStamp;
            }
            fileUrlSub = "Project/Project" + projectID+"/"+"other";
        }
        systemFileName=systemFileName+fileExt;
        // projectID is copied from the request into the path, so any ".." there is refused before
        // a folder or file is created.
        if (fileUrlSub.contains("..")){
            request.setAttribute("errorMessage", "\u9879\u76ee\u7f16\u53f7\u65e0\u6548!");
            return mapping.findForward("error");
        }
        
        try{
            // With no uploaded file nothing is written, yet the record below is still added.
            if(file !=null){
                File folder = new File(filePath+"/"+fileUrlSub);
                // mkdirs also creates missing parent directories, such as Project above Project12.
                if(!folder.exists()){
                    folder.mkdirs();
                }
            File file1 = new File(filePath+"/"+fileUrlSub+"/"+systemFileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file1);
            try {
            InputStream in = file.getInputStream();
            try {
            int b = 0;
            // Copies one byte at a time until read returns -1. The nested finally blocks close the
            // input, then the output, even if the copy fails.
            while( (b=in.read()) != -1){
                fileOutputStream.write(b);
            }
            } finally {
                in.close();
            }
            } finally {
                fileOutputStream.close();
            }
            }
        }catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25!" + e.getMessage());
            return mapping.findForward("error");
        }
        FIleInfoVO fileinfo = new FIleInfoVO();
        // categoryID, type, wbsid, status and the user id are parsed here, outside any try, so a
        // non-numeric value throws NumberFormatException.
        fileinfo.setCategoryID(Integer.parseInt(categoryID));
        // filePath holds only the subdirectory relative to the Upload root, while url below holds
        // the full path of the stored file.
        fileinfo.setFilePath(fileUrlSub);
        fileinfo.setFileVersion(0);
        fileinfo.setOriginalFileName(originalFileName);
        fileinfo.setRemark(remark);
        fileinfo.setStage(0);
        fileinfo.setSystemFileName(systemFileName);
        fileinfo.setType(Integer.parseInt(type));
        fileinfo.setUploadTime(new Date());
        fileinfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
        fileinfo.setUrl( filePath+"/" +fileUrlSub+"/"+systemFileName);
        fileinfo.setWbsid(Integer.parseInt(wbsid));
        fileinfo.setStatus(Integer.parseInt(status));
        TranUtil chiefUtil = new TranUtil();
        HashMap paramMap = new HashMap();
        paramMap.put("fileinfo", fileinfo);
        try {
            Object touchResp = null;
            String subsystemName = "searchReportFileService";
            String command_name = "addfile";
            CommandResponse cliResp = chiefUtil.doProcess(paramMap, command_name, subsystemName, userInfo);
            // Same three checks as the query action: no response, a failure flag, then an
            // exception flag, each forwarding to "error".
            if (cliResp == null) {
                request.setAttribute("errorMessage", "\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
                return mapping.findForward("error");
            }
            if (cliResp.getFailFlag()) {
                request.setAttribute("errorMessage", "\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + cliResp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cliResp.getIsException()) {
                request.setAttribute("errorMessage", "\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + cliResp.getRetMsg());
                return mapping.findForward("error");
            }
            cliResp.getData();          
              return mapping.findForward("success");
        } catch (CommandException e) {
             request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!"+ e.getMessage());
            return mapping.findForward("error");
        }

      
    }

}
