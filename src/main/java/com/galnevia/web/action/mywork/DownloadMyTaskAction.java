/*
 * Streams a file named by the fileName request parameter from the download/excelMyTask folder
 * under the application root as an attachment. The name is cut down to its last path element. The
 * file's length sets the content length and the read buffer size, and the bytes are copied to the
 * response output stream. Exceptions are only printed, and the null return tells Struts the
 * response is already handled.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.GlobalVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DownloadMyTaskAction extends DispatchAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String name = request.getParameter("fileName");

		//取出待下载文件路径
		try {

			String path = GlobalVariable.realRootPath.concat(
					"/download/excelMyTask").replaceAll("\\\\", "/");
			// keep only the bare file name so no other directory can be reached
			if (name != null) {
				name = new File(name).getName();
			}
			// A null name becomes the text "null" in this concatenation.
			path += "/" + name;

			File file = new File(path);

			//使用URLEncoder.encode进行转码
			String filename = URLEncoder.encode(name, "UTF-8");
			//解决文件名有. 获取文件名和后缀名
			String extent = file.getName().split("\\.")[file.getName().split(
					"\\.").length - 1];

			//设置下载表头信息.
			response.setContentType("application/Disposition");
			// A file that does not exist reports length 0 here, and opening it below then throws.
			response.setContentLength((int) file.length());
			//设置下载文件名和保存模式
			response.setHeader("Content-Disposition", "attachment;filename="
					+ filename);
			//输入流
			FileInputStream ins = new FileInputStream(file);
			//过滤输入流
			BufferedInputStream bis = new BufferedInputStream(ins);
			try {
			//缓冲区
			byte[] buff = new byte[(int) file.length()];
			int pos = 0;
			OutputStream fous = response.getOutputStream();
			// Each read fills the buffer from index 0, and only the bytes just read are written.
			while (pos < file.length()) {
				int size = bis.read(buff, 0, (int) file.length());
				pos += size;
				fous.write(buff, 0, size);
			}
			fous.flush();
			fous.close();
			} finally {
				// Closing in finally releases the file even if the client write fails.
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private int write(String path) throws Exception {
		File file = new File(path, "iso-8859-1");
		FileInputStream is = new FileInputStream(file);
		return is.read(new byte[(int) file.length()]);
	}

}
