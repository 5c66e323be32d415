/*
 * Handles a Struts upload of a file attached to a work item. It builds a stored file name from the
 * request's fileName and the uploaded file's extension, then rejects path-like segments and files
 * over a configured size limit. It passes a file record and the upload to the "uploadWorkItemFile"
 * command of "taskFileService" through TranUtil. Every outcome forwards to "success", so the
 * result shows only in the errorMessage or successMessage request attribute.
 */
package com.galnevia.web.action.task;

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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class WorkItemFileUploadAction  extends Action {
    public WorkItemFileUploadAction() {
    }
    public ActionForward execute(ActionMapping actionmapping,
                                 ActionForm actionform, HttpServletRequest request,
                                 HttpServletResponse response) {
        FormFile formFile = ((UploadFileForm) actionform).getFile();
        UserInfo userInfo = (UserInfo) (request.getSession().getAttribute("userInfo"));
        String objectID = request.getParameter("objectID");
        String workItemID = request.getParameter("workItemID");
        String fileName =request.getParameter("fileName");
        String remark = request.getParameter("remark");
        try {
            String RecordFileName ="";
            // The configured root directory is not used here; it is passed on unchanged as
            // systemPath.
            String relativePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            
            String name = formFile.getFileName();
            
            // 没有扩展名时不追加
            RecordFileName += fileName + (name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."), name.length()));
            // 去除文件名中的两个空格
            while(RecordFileName.contains("  ")){
            	RecordFileName = RecordFileName.replaceAll("  ", " ");
            }
            // objectID and workItemID go into the parent path built below, so all three segments
            // are checked before any record is built.
            checkPathSegment(objectID);
            checkPathSegment(workItemID);
            checkPathSegment(RecordFileName);
            
            //文件上传大小控制，dictionary中CFG_FILESIZE单位KB
            DictionaryPara dp=(DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
            List lst=dp.getValue("CFG_FILESIZE");
            int ifilesize=0;
			// Only the first CFG_FILESIZE entry counts, read as a limit in KB.
			int intFileSize=Integer.parseInt(((ParaInfo)lst.get(ifilesize)).value);
			// Integer division rounds down: with a limit of 2048, 2,100,000 bytes gives 2050 and
			// is rejected, but 2048*1024+1023 bytes gives 2048 and passes.
			if(formFile.getFileSize()/1024>intFileSize)
			{
				throw new Exception("上传文件过大,文件大小不能大于" + intFileSize + "KB");
			}
            FIleInfoVO fileInfo = new FIleInfoVO();
            fileInfo.setParentpath("/文档管理/工作项/"+objectID+"/"+workItemID);
            fileInfo.setOriginalFileName(RecordFileName);
            fileInfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
            fileInfo.setRemark(remark);
            
            // The recorded size is in whole KB, so a 500-byte file records "0".
            fileInfo.setFilesize(String.valueOf(formFile.getFileSize()/1024));//添加文件大小记录
            TranUtil tranUtil = new TranUtil();
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("objectID", objectID);
            parameters.put("workItemID", workItemID);
            parameters.put("fileInfo", fileInfo);
            parameters.put("upload", formFile);
            parameters.put("systemPath", relativePath);
            CommandResponse response1 = null;
            response1 = tranUtil.doProcess(parameters, "uploadWorkItemFile", "taskFileService", userInfo);
            // A null response, a fail flag and an exception flag are each reported with their own
            // message prefix but forward to the same mapping.
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionmapping.findForward("success");
            }
            // 判断是否存在错误
            if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                return actionmapping.findForward("success");
            }
            if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                return actionmapping.findForward("success");
            }
            response1.getData();
            request.setAttribute("successMessage", response1.getRetMsg());
        } catch (com.galnevia.command.CommandException e) {
            // A missing session user or form file also fails inside the try and ends here as an
            // error message.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        }
        return actionmapping.findForward("success");
    }

    /**
     * Throws if the segment contains '/', '\\' or NUL, or is exactly "." or "..", and execute
     * turns that into an error message. A null segment passes unchecked.
     */
    private static void checkPathSegment(String segment) throws Exception {
        if (segment != null && (segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0
                || segment.indexOf('\0') >= 0 || segment.equals("..") || segment.equals("."))) {
            throw new Exception("文件名或路径无效");
        }
    }
}
