/*
 * Handles a Struts file upload by reading the request parameters, building a stored name from a
 * timestamp, a random number and the original extension, and choosing a subdirectory under the
 * Upload root from the type parameter. It then confirms the target path resolves inside that root,
 * writes the uploaded bytes, and records the metadata through the "addfile" command on
 * "searchFileService". It forwards to "success" or "error" accordingly.
 */
package com.galnevia.web.action.system;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 文档信息Action
 */
public class UploadFileInfoAction extends Action {

	/**
	 * 页面装载时执行的Action
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UploadFileForm uploadFileForm = (UploadFileForm) form;

		FormFile file = uploadFileForm.getFile();

		HttpSession session = request.getSession();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String type = request.getParameter("type");

		String projectID = request.getParameter("projectID");

		String categoryID = request.getParameter("categoryID");

		String remark = request.getParameter("remark");

		String wbsid = request.getParameter("wbsid");

		String statusID = request.getParameter("statusID");

		// The URI starts with "/", so for "/app/x.do" the split gives ["", "app", "x.do"] and
		// index 1 is "app".
		String system_name = request.getRequestURI().split("/")[1]; // 获得当前系统名称

		String fileNameTemp = request.getParameter("fileNameTemp");

		// Backslashes become slashes so lastIndexOf("/") also finds Windows separators; for
		// example, "C:\docs\plan.v2.txt" yields "plan.v2.txt".
		fileNameTemp = fileNameTemp.replaceAll("\\\\", "/");

		String original_filename = fileNameTemp.substring(fileNameTemp
				.lastIndexOf("/") + 1, fileNameTemp.length());// 文件原始名称

		String fileExt = "";// 文件原始扩展名

		// The extension runs from the last dot, so "plan.v2.txt" gives ".txt"; a name without a
		// dot keeps an empty extension.
		if (original_filename.indexOf(".") != -1)

			fileExt = original_filename.substring(original_filename
					.lastIndexOf("."));

		// 上传目录在web根目录下，可在服务器端执行的页面扩展名不保留
		if (fileExt.toLowerCase().matches("\\.(jsp|jspx|jspf|jsw|jsv|xsp)"))
			fileExt = "";

		String newFileName = GlobalVariable.realRootPath.concat("/Upload")
				.replaceAll("\\\\", "/");// 上传根目录

		String rand = "";// 随机数

		WebUtil webUtil = new WebUtil();

		// The stored name is the millisecond timestamp followed by the text of
		// webUtil.getRandom(10000).
		rand = String.valueOf(new Date().getTime()) + webUtil.getRandom(10000);

		String filepath = newFileName + "/";// 文件路径

		String system_filename = "";// 系统文件名

		// Every branch replaces filepath with a path relative to newFileName: types 0 and 1 go to
		// Project/Project{projectID}, 4 to Contract, 5 to Wbs, 6 to
		// MethodTemplate/MethodTemplate{projectID}, and any other type to
		// Project/Project{projectID}/other.
		if (type.equals("0") || type.equals("1")) {

			system_filename = system_filename + rand;

			filepath = "Project/Project" + projectID;

		} else {

			if (type.equals("4")) {

				system_filename = system_filename + rand;

				filepath = "Contract";

			} else {

				if(type.equals("5")){
					
					//0自定义，1需求文档，2技术文档，3测试文档，4合同文档，5WBS附件,6项目级方法剪裁附件,7任务级方法剪裁附件
					
					system_filename = system_filename + rand;
					
					filepath = "Wbs";
					
				}
				else{
					
					if(type.equals("6")){
						
						system_filename = system_filename + rand;
						
						filepath = "MethodTemplate/MethodTemplate" + projectID;
						
					}
					else{
					
						system_filename = system_filename + rand;
	
						filepath = "Project/Project" + projectID + "/"
							+ "other";
					}
				}

			}

		}

		// For example, a rand of "17000000000001234" with ".txt" gives "17000000000001234.txt".
		system_filename = system_filename + fileExt;

		try {

			// projectID comes straight from the request and forms part of the path, so the
			// canonical check runs before any directory is created or written; a rejected path
			// forwards to error.
			if (!isInsideDirectory(new File(newFileName), new File(newFileName
					+ "/" + filepath + "/" + system_filename))) {

				request.setAttribute("errorMessage", "文件路径无效");

				return mapping.findForward("error");

			}

			// With no uploaded file, nothing is written, but the metadata below is still recorded.
			if (file != null) {

				File f = new File(newFileName + "/" + filepath);

				if (!f.exists()) {

					f.mkdirs();

				}

				f = new File(newFileName + "/" + filepath + "/" + system_filename);

				// Try-with-resources closes both streams; the loop copies one byte per read until
				// read returns -1.
				try (FileOutputStream os = new FileOutputStream(f);
						InputStream is = file.getInputStream()) {

					int bytesRead = 0;

					while ((bytesRead = is.read()) != -1) {

						os.write(bytesRead);

					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

			request.setAttribute("errorMessage", "文件上传失败!" + e.getMessage());

			return mapping.findForward("error");

		}

		FIleInfoVO fileinfo = new FIleInfoVO();

		// categoryID, type, wbsid, statusID and the user ID must be numeric, because parseInt here
		// sits outside both try blocks.
		fileinfo.setCategoryID(Integer.parseInt(categoryID));

		fileinfo.setFilePath(filepath);

		fileinfo.setFileVersion(0);

		fileinfo.setOriginalFileName(original_filename);

		fileinfo.setRemark(remark);

		fileinfo.setStage(0);

		fileinfo.setSystemFileName(system_filename);

		fileinfo.setType(Integer.parseInt(type));

		fileinfo.setUploadTime(new Date());

		fileinfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));

		// FilePath keeps the relative directory, while Url holds the full path under the Upload
		// root.
		fileinfo.setUrl(newFileName + "/" + filepath + "/" + system_filename);

		fileinfo.setWbsid(Integer.parseInt(wbsid));
		
		fileinfo.setStatusID(Integer.parseInt(statusID));

		TranUtil cmdTran = new TranUtil();

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("fileinfo", fileinfo);

		try {

			CommandResponse commandRes = null;

			commandRes = cmdTran.doProcess(params, "addfile",
					"searchFileService", userInfo);

			// A null response, the fail flag and the exception flag are checked in that order, and
			// each forwards to error with its own message.
			if (commandRes == null) {

				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");

			}

			if (commandRes.getFailFlag()) {

				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandRes.getRetMsg());

				return mapping.findForward("error");

			}

			if (commandRes.getIsException()) {

				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandRes.getRetMsg());

				return mapping.findForward("error");

			}

			commandRes.getData();

			// The type is passed on to the success view.
			request.setAttribute("type", type);
			
			return mapping.findForward("success");

		} catch (CommandException ce) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());

			return mapping.findForward("error");

		}

	}

	/**
	 * getCanonicalPath resolves ".." and symbolic links before comparing. A separator is appended
	 * to the base, so "/x/Upload2" does not count as inside "/x/Upload". The base itself counts as
	 * inside.
	 */
	private boolean isInsideDirectory(File base, File target) throws IOException {

		String basePath = base.getCanonicalPath();

		String targetPath = target.getCanonicalPath();

		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath
						: basePath + File.separator);

	}

}
