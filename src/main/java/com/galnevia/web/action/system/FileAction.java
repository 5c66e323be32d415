/*
 * Sends one file from the Upload directory under GlobalVariable.realRootPath to the browser as an
 * attachment, named by the fileName parameter and located by filePath. Overriding execute bypasses
 * DispatchAction's method dispatch, and null is returned whether or not the download succeeds,
 * because the response body is written here and no forward is needed.
 */
package com.galnevia.web.action.system;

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

import com.galnevia.business.utils.GlobalVariable;

public class FileAction extends DispatchAction {

	@Override
	public ActionForward execute(final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) {
		final String fileName = request.getParameter("fileName");
		final String filepath = request.getParameter("filePath");
		try {
			final File f = new File(filepath);
			// 只允许下载上传目录中的文件
			if (!f.getCanonicalPath().startsWith(new File(GlobalVariable.realRootPath + "Upload").getCanonicalPath() + File.separator)) {
				throw new Exception("文件路径无效");
			}
			// URL-encoded so non-ASCII names survive the header; a space becomes '+'.
			final String name = URLEncoder.encode(fileName, "UTF-8");
			final String fileNameType = f.getName();
			fileNameType.split("\\.");
			response.setContentType("application/Disposition");
			response.setContentLength((int) f.length());
			response.setHeader("Content-Disposition", "attachment;filename="
					+ name);

			final FileInputStream filein = new FileInputStream(f);
			final BufferedInputStream buffer = new BufferedInputStream(filein);
			try {
			// The buffer holds the whole file, so each read may fetch everything that is left.
			final byte[] bt = new byte[(int) f.length()];
			int iread = 0;
			int counts = 0;
			final OutputStream outstr = response.getOutputStream();
			while (counts < f.length()) {
				iread = buffer.read(bt, 0, (int) f.length());
				counts += iread;
				outstr.write(bt, 0, iread);
			}
			outstr.flush();
			outstr.close();
			} finally {
				buffer.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private int write(final String filepath) throws Exception {
		final File f = new File(filepath, "iso-8859-1");
		final FileInputStream filein = new FileInputStream(f);
		return filein.read(new byte[(int) f.length()]);
	}

}
