/*
 * Receives a multipart upload through a Struts dispatch method and stores large parts in a temp
 * directory under the configured file-management path. It then hands the parsed items to the
 * "uploadFile" transaction of "fileUploadService". The memory threshold comes from the dictionary
 * parameter CFG_FILETEMPSIZE, and the size cap comes from FileInfoTools. Each outcome is written
 * to the response as a single-quoted object literal. Temporary items are deleted after the
 * transaction returns, so the service must be done with the files by then.
 */
package com.galnevia.web.action.document.attachments;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.FileUploadProgressListener;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 对象相关的附件上传控制操作动作类
 * 
 */
public class ObjectAttachmentsUploadAction extends DispatchAction {
    /**
     * Holds the formatted size cap, starting as "0"; it is set at the start of each upload so that
     * the size-limit handler can put it in its message.
     */
    private String UPLOADFILE_MAX_SIZE = "0";

    /**
     * 上传文档或模板
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward uploader(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();

        TranUtil tranUtil = new TranUtil();

        // The session attribute is passed to the transaction as is, so a session without it gives
        // a null user.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        String result = "";
        List fileList = null;

        try {

            // Read before parsing; a failed parameter lookup ends up in the generic Exception
            // handler.
            int fileTempSize = getFielTempSize();
            int fileSize = FileInfoTools.getFileSize();
            // The text describes the same byte cap given to setSizeMax, fileSize times 1024; for
            // example, a fileSize of 2048 gives 2097152 bytes.
            UPLOADFILE_MAX_SIZE = FileInfoTools
                    .getFileSizeStr(Double.valueOf((fileSize * 1024) + ""));

            // 获取系统设置中附件的保存路径
            String systemFilePath = this.getSystemFilePath();

            // 获取文件上传进度的fileid
            String fileId = request.getParameter("fileid");

            // 			创建DiskFileItemFactory对象，设置缓存区大小
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // Parts larger than fileTempSize megabytes are written to the repository directory,
            // and smaller ones stay in memory; a value of 2 gives 2097152 bytes.
            factory.setSizeThreshold(1024 * 1024 * fileTempSize);
            // The temp directory and its parents are created when absent, before the factory is
            // pointed at it.
            String tempPath = systemFilePath + "/documentTemp";
            File directory = new File(tempPath);
            Date date = new Date();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // 设置临时目录
            factory.setRepository(directory);
            // 自定义的文件上传进度监听器对象
            FileUploadProgressListener listener = new FileUploadProgressListener(
                    request, fileId);
            //		 构造ServletFileUpload对象时需要DiskFileItemFactory对象
            ServletFileUpload upload = new ServletFileUpload(factory);
            // 设置文件上传大小
            upload.setSizeMax(fileSize * 1024);
            //设置上传文件名的编码格式
            upload.setHeaderEncoding("GBK");
            upload.setProgressListener(listener);
            /*
             * ServletFileUpload对象实现了FileUpload 的parseRequest方法，该方法接受一个
             * httpServletRequest实例，所有提交的表单都包含一个List item(包括文件类型和其他类型的) 对于上传的文件（文件类型和文件名都存在），我们需要处理
             * 在这里我们用的是 FileItem.isFormField()进行判断，如果是普通表单字段，则该方法返回true
             */
            fileList = upload.parseRequest(request);
            // Any file part of zero bytes aborts the whole upload before the transaction runs;
            // form fields are not checked.
            Iterator iterator = fileList.iterator();
            while (iterator.hasNext()) {
                FileItem item = (FileItem) iterator.next();
                if (!item.isFormField()) {
                    // Only a size of exactly 0 matches, because the long is turned into text and
                    // compared with "0".
                    if ("0".equals(item.getSize() + "")) {
                        throw new Exception("\u4e0d\u80fd\u4e0a\u4f20\u5927\u5c0f\u4e3a0\u5b57\u8282\u7684\u6587\u4ef6\uff01");

                    }
                }
            }
            String entityID = request.getParameter("entityID");
            String entityInstanceID = request.getParameter("entityInstanceID");
            String type = request.getParameter("type");
            // 上传文件信息
            HashMap param = new HashMap();

            // The service receives the raw FileItem list, form fields included, together with the
            // type parameter.
            param.put("fileList", fileList);
            param.put("type", type);
            // 执行相应的交易
            CommandResponse cr = null;

            cr = tranUtil.doProcess(param, "uploadFile", "fileUploadService",
                    userInfo);

            // A null response is checked first, so the later getters never run on null; the fail
            // flag and the exception flag each raise an error carrying getRetMsg.
            if (cr != null) {
                if (cr.getFailFlag()) {
                    throw new Exception("\u8c03\u7528\u9519\u8bef!" + cr.getRetMsg());
                }
            } else {
                throw new Exception("\u6ca1\u6709\u5b8c\u6210\u8c03\u7528!");
            }
            if (cr.getIsException()) {
                throw new Exception("\u8c03\u7528\u9519\u8bef!" + cr.getRetMsg());
            }
            // The response data must hold a FileInfoVO under "fileInfoVO"; if it is absent, the
            // dereference throws and the generic handler reports it.
            FileInfoVO fileInfoVO = (FileInfoVO) (cr.getData())
                    .get("fileInfoVO");
            // Name and type are joined with a dot and then escaped, because the result wraps each
            // value in single quotes.
            String fileName = escapeJsString(fileInfoVO.getFileName() + "."
                    + fileInfoVO.getFileType());
            result = "{'success':true,'id':'" + fileInfoVO.getFileID()
                    + "','fileName':'" + fileName + "','errMessage':''}";
        } catch (FileUploadBase.IOFileUploadException ioe) {
            // Java requires the two FileUploadBase subclasses to be caught before
            // FileUploadException, and that one before Exception; otherwise the later clauses
            // would not compile.
            result = "{'success':false,'id':'','fileName':'','errMessage':'\u9519\u8bef\u4fe1\u606f:"
                    + ioe.getMessage() + "'}";
        } catch (FileUploadBase.SizeLimitExceededException sle) {
            sle.printStackTrace();
            result = "{'success':false,'id':'','fileName':'','errMessage':'\u9519\u8bef\u4fe1\u606f:\u6700\u5927\u5141\u8bb8\u4e0a\u4f20"
                    + UPLOADFILE_MAX_SIZE + "\u5927\u5c0f\u7684\u6587\u4ef6\uff0c\u6b64\u6587\u4ef6\u8fc7\u5927\uff01'}";
        } catch (FileUploadException e) {
            e.printStackTrace();
            result = "{'success':false,'id':'','fileName':'','errMessage':'\u9519\u8bef\u4fe1\u606f:"
                    + e.getMessage() + "'}";
        } catch (Exception e) {
            e.printStackTrace();
            result = "{'success':false,'id':'','fileName':'','errMessage':'\u9519\u8bef\u4fe1\u606f:"
                    + e.getMessage() + "'}";
        } finally {
            // Runs on success and failure alike and removes the temp files of every part. If
            // parseRequest threw, fileList is still null and nothing is deleted.
            if (fileList != null) {
                Iterator it = fileList.iterator();
                while (it.hasNext()) {
                    ((FileItem) it.next()).delete();
                }
            }
        }

        // Written after the finally block, so the response carries whichever result the try or
        // catch branches set.
        try {
            response.getWriter().write(result);
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returning null tells Struts that the response is already written, so no forward follows.
        return null;
    }

    /**
     * 检索系统参数 CFG_FILETEMPSIZE的值，该值用于设置上传文件的缓存区大小（MB）。
     * 
     * @return
     * @throws Exception
     */
    private int getFielTempSize() throws Exception {
        int fileTempSize = 0;
        DictionaryPara paraDic = null;
        List paraInfoList = new ArrayList();
        try {
            paraDic = (DictionaryPara) ParameterManager.getInstance().getPara(
                    "DictionaryPara");

            // Only the first entry of CFG_FILETEMPSIZE is used. An empty list or a non-numeric
            // value throws, and the catch passes that exception on to the caller unchanged.
            paraInfoList = paraDic.getValue("CFG_FILETEMPSIZE");
            ParaInfo para = (ParaInfo) paraInfoList.get(0);
            fileTempSize = Integer.parseInt(para.value);
        } catch (Exception e) {
            throw e;
        }
        return fileTempSize;
    }

    static String escapeJsString(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c < 0x20) {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //得到系统管理路径
    private String getSystemFilePath() throws Exception {
        String filePath = "";
        try {
            //从系统配置中获取FileManagerPath的参数
            filePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            return filePath;
        } catch (SystemConfigException e) {
            // A SystemConfigException is turned into a plain Exception with a fixed message, which
            // uploader reports through its generic handler.
            throw new Exception("\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u5728systemconfig.xml\u4e2d\u914d\u7f6e\u6587\u6863\u7ba1\u7406\u8def\u5f84\uff01");
        }
    }
}
