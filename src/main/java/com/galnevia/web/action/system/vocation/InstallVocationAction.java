/*
 * Installs a vocation package from an uploaded file. The upload is copied to upload/vocation under
 * the web root with a generated name. Its path and name, together with the request's fromType, are
 * then passed to the installVocation command through TranUtil, and the request forwards to
 * "success" or "error".
 */
package com.galnevia.web.action.system.vocation;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.jfree.util.Log;

public class InstallVocationAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			HttpSession session = request.getSession();
			TranUtil util = new TranUtil();
			UserInfo user = (UserInfo) session.getAttribute("userInfo");
			// The upload runs first; if it fails, its wrapped message reaches the catch below.
			Map resultMap = upLoadFile((UploadFileForm) form);

			HashMap messageMap = new HashMap();
			String filePath = resultMap.get("filePath").toString();
			// On Windows a leading slash is dropped, so "/C:/web/upload/vocation/1700.zip" becomes
			// "C:/web/upload/vocation/1700.zip".
			String OSname = System.getProperties().getProperty("os.name");// 操作系统名
			if ((OSname.startsWith("win") || OSname.startsWith("Win"))
					&& filePath.startsWith("/")) {// Windows
				filePath = filePath.substring(1, filePath.length());
			}
			messageMap.put("fromType", request.getParameter("fromType"));
			messageMap.put("filePath", filePath);
			messageMap.put("fileName", resultMap.get("fileName").toString());

			CommandResponse response1 = util.doProcess(messageMap, "installVocation",
					"vocationService", user);
			// When VocationUtils.isError reports an error for the command response, the request
			// forwards to "error".
			if (VocationUtils.isError(response1, request)) {
				return mapping.findForward("error");
			}
			response1.getData();
		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}

	/**
	 * Copies the uploaded file to disk and returns a map holding the stored file name and its full
	 * path.
	 */
	private Map upLoadFile(UploadFileForm uploadFileForm) throws Exception {
		Map resultMap = new HashMap();
		String filePath = "";
		String fileName = "";
		try {
			FormFile file = uploadFileForm.getFile();
			String tfileName = file.getFileName();
			String tfileType = "";
			// The extension runs from the last dot and keeps the dot: "pkg.v2.zip" gives ".zip",
			// and a name with no dot gives "".
			if (tfileName.indexOf(".") != -1) {
				tfileType = tfileName
						.substring(tfileName.lastIndexOf("."));
			}
			// 上传目录在web根目录下，可在服务器端执行的页面扩展名不保留
			if (tfileType.toLowerCase().matches("\\.(jsp|jspx|jspf|jsw|jsv|xsp)")) {
				// The check is made on the lowercased extension, so ".JSP" is also cleared and the
				// file is stored with no extension.
				tfileType = "";
			}
			// The regex replaces each single backslash with "/", so the path uses one separator
			// throughout.
			String filedir = GlobalVariable.realRootPath

			.concat("upload/vocation").replaceAll("\\\\", "/");
			WebUtil webUtil = new WebUtil();
			// The stored name is the current epoch milliseconds followed by the value of
			// webUtil.getRandom(10000).
			String fileName1 = String.valueOf(new Date().getTime())
					+ webUtil.getRandom(10000);
			if (file != null) {
				File f = new File(filedir);
				if (!f.exists()) {
					f.mkdirs();
				}
				filePath = filedir + "/" + fileName1 + tfileType;
				fileName = fileName1 + tfileType;
				File serverFile = new File(filePath);
				FileOutputStream os = new FileOutputStream(serverFile);
				// Nested finally blocks close the input stream first and then always close the
				// output stream, even when the copy fails.
				try {
					InputStream stream = file.getInputStream();
					try {
						byte b[] = new byte[1024];
						int n;
						// Copies in 1024-byte chunks and writes only the n bytes read on each
						// pass.
						while ((n = stream.read(b)) != -1) {
							os.write(b, 0, n);
						}
						os.flush();
					} finally {
						stream.close();
					}
				} finally {
					os.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("上传行业组件文件包失败！", e);
			// The cause is logged; the new exception carries only the prefixed message text.
			throw new Exception("上传行业组件文件包失败！" + e.getMessage());
		}
		resultMap.put("fileName", fileName);
		resultMap.put("filePath", filePath);

		return resultMap;

	}
}
