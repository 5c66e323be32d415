/*
 * Receives a multipart upload and hands the parsed items to fileUploadService. uploader first
 * resolves the session, optionally by the vpsessionid parameter through MySessionContext, and
 * rejects the request when that session has no userInfo. It then reads the memory threshold and
 * temp directory from configuration, parses the request with Commons FileUpload under a size cap
 * and refuses zero-byte files. Next it calls the service and replies with a single-quoted object
 * holding success, id, fileName and errMessage. Once parsing has produced a list, every parsed
 * item is deleted before the reply is written.
 */
package com.galnevia.web.action.document.attachments;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.MySessionContext;

import java.io.File;
import java.io.IOException;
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
 * 文件上传Action
 * 
 */

public class ObjectAttachmentsMultiUploadAction extends DispatchAction {
	/**
	 * Holds the readable size limit shown in the size-exceeded message; it stays "0" until an
	 * upload recomputes it.
	 */
	private String UPLOADFILE_MAX_SIZE = "0";

	/**
	 * 文件多附件上传显示
	 */
	public ActionForward uploader(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		String sessionid = request.getParameter("vpsessionid");
		// A session found by vpsessionid replaces the container session; a blank or unknown id
		// keeps the request's own session.
		if (sessionid != null && sessionid.trim().length() != 0) {
			HttpSession session1 = MySessionContext.getInstance().getSession(sessionid);
			if (session1 != null) {
				session = session1;
			}
		}
		if (session.getAttribute("userInfo") == null) {
			String sessionTimeoutInfo = "{'success':false,'id':'','fileName':'','errMessage':'错误信息:session超时,请重新登录!'}";
			try {
				response.setCharacterEncoding("utf-8");
				response.getWriter().write(sessionTimeoutInfo);
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse tResponse = null;
		String returnMsg = "";
		List fileList = null;
		try {
			int fileTempSize = getFielTempSize();
			int fileSize = FileInfoTools.getFileSize();
			// getFileSize is multiplied by 1024 both for this readable text and for setSizeMax
			// below; for fileSize 2048 the cap is 2,097,152 bytes.
			UPLOADFILE_MAX_SIZE = FileInfoTools.getFileSizeStr(Double
					.valueOf(fileSize * 1024 + ""));
			String systemFilePath = getSystemFilePath();

			
			String fileid = request.getParameter("fileid");
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 缓存区大小按配置的兆数设置
			factory.setSizeThreshold(1024 * 1024 * fileTempSize);
			// Items above the memory threshold are spooled to documentTemp under the configured
			// file path, which is created if absent.
			String ufileDir = systemFilePath + "/" + "documentTemp";
			File file = new File(ufileDir);
			Date currentTime = new Date();
			if (!file.exists()) {
				file.mkdirs();
			}
			factory.setRepository(file);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(1024 * fileSize);
			upload.setHeaderEncoding("utf-8");
			
			// The whole request is measured against the size cap; going over raises
			// SizeLimitExceededException, which has its own catch.
			fileList = upload.parseRequest(request);

			Iterator it = fileList.iterator();
			FileItem item = null;
			while(it.hasNext()){
				item = (FileItem)it.next();
				// Form fields are skipped; any file part of size 0 aborts the upload before the
				// service is called.
				if(!item.isFormField() && "0".equals(item.getSize()+"")){
					throw new Exception("不能上传大小为0字节的文件！");
				}
			}
			String entityID = request.getParameter("entityID");
			String entityInstanceID = request.getParameter("entityInstanceID");
			String type = request.getParameter("type");
			HashMap hashMap = new HashMap();
			hashMap.put("fileList", fileList);
			hashMap.put("type", type);
			tResponse = tranUtil.doProcess(hashMap,
					"uploadFile", "fileUploadService", userInfo);
			if (tResponse == null) {
				throw new Exception("没有完成调用!");
			}
			if (tResponse.getFailFlag()) {
				throw new Exception("调用错误!" + tResponse.getRetMsg());
			}
			if (tResponse.getIsException()) {
				throw new Exception("调用错误!" + tResponse.getRetMsg());
			}
			FileInfoVO fileInfoVO = (FileInfoVO)tResponse.getData().get("fileInfoVO");
			// Name and extension are joined with a dot and escaped for the single-quoted reply.
			String fileName = ObjectAttachmentsUploadAction.escapeJsString(fileInfoVO.getFileName() + "." + fileInfoVO.getFileType());
			returnMsg = "{'success':true,'id':'"+fileInfoVO.getFileID()+"','fileName':'"+fileName+"','errMessage':''}";
		} catch (FileUploadBase.IOFileUploadException e) {
			// IOFileUploadException and SizeLimitExceededException are subclasses of
			// FileUploadException, so their catches must come before its general one.
			returnMsg = "{'success':false,'id':'','fileName':'','errMessage':'错误信息:"
					+ e.getMessage() + "'}";
		} catch (FileUploadBase.SizeLimitExceededException e) {
			e.printStackTrace();
			returnMsg = "{'success':false,'id':'','fileName':'','errMessage':'错误信息:最大允许上传"
					+ UPLOADFILE_MAX_SIZE + "大小的文件，此文件过大！'}";
		} catch (FileUploadException e) {
			e.printStackTrace();
			returnMsg = "{'success':false,'id':'','fileName':'','errMessage':'错误信息:"
					+ e.getMessage() + "'}";
		} catch (Exception e) {
			e.printStackTrace();
			returnMsg = "{'success':false,'id':'','fileName':'','errMessage':'错误信息:"
					+ e.getMessage() + "'}";
		} finally {
			// Deleting each FileItem removes its temp file; this runs after the service call, so
			// the service must be finished with the items by then.
			if (fileList != null) {
				Iterator it = fileList.iterator();
				while (it.hasNext()) {
					((FileItem) it.next()).delete();
				}
			}
		}

		try {
			response.setCharacterEncoding("utf-8");
			response.getWriter().write(returnMsg);
			response.getWriter().close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 获取文件上传参数 临时大小
	 * 
	 * @return 临时缓存大小(兆)
	 * @throws Exception
	 */
	private int getFielTempSize() throws Exception {
		int fileTempSize = 0;
		try {
			List cfg_filetempsizes = ((DictionaryPara) ParameterManager
					.getInstance().getPara("DictionaryPara"))
					.getValue("CFG_FILETEMPSIZE");
			// Only the first CFG_FILETEMPSIZE entry is used, as a whole number of megabytes; an
			// empty list or non-numeric value throws to the caller.
			fileTempSize = Integer.parseInt(((ParaInfo) cfg_filetempsizes.get(0)).value);
		} catch (Exception e) {
			throw e;
		}
		return fileTempSize;
	}

	/**
	 * 获取文件管理存放位置路径
	 * 
	 * @return 文件管理存放位置路径
	 * @throws Exception
	 */
	private String getSystemFilePath() throws Exception {
		String systemFilePath = "";
		try {
			systemFilePath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			// A missing FileManagerPath setting becomes a message asking for it in
			// systemconfig.xml.
			throw new Exception("请联系管理员在systemconfig.xml中配置文档管理路径！");
		}
		return systemFilePath;
	}
}
