/*
 * Sends one file from the download/workItem folder under the application root as an attachment.
 * The fileName parameter is appended to that folder, and isWithin compares canonical paths so that
 * only files inside it are sent. Any other name is refused with 400 before a header is set. The
 * file is read into a buffer sized to its length and copied to the servlet output stream, and
 * failures map to 400, 404 or 500 while the response is still uncommitted. Null is returned so
 * Struts forwards nowhere, since the body is already written.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.GlobalVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DownloadFileAction extends DispatchAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
	{
		String fileName = request.getParameter("fileName");
		BufferedInputStream bis = null;
		try
		{
			// The regex "\\\\" matches a single backslash, so a Windows-style root path becomes
			// forward-slash form before the folder names are appended.
			String path = GlobalVariable.realRootPath.concat("/").concat(
					"download").replaceAll("\\\\", "/");

			String filePath = path + "/workItem/"+fileName;

			File file = new File(filePath);
			if (!isWithin(new File(path + "/workItem"), file))
			{
				throw new IllegalArgumentException("文件路径无效: " + fileName);
			}
			// Encoding happens only after the path check, so the check sees the raw name; the
			// encoded form is used just for the Content-Disposition header, where URLEncoder turns
			// spaces into "+".
			fileName = URLEncoder.encode(fileName, "UTF-8");
			File downloadFile = file;

			String realName = downloadFile.getName();
			String[] fileNames = realName.split("\\.");
			response.setContentType("application/Disposition");
			response.setContentLength((int) downloadFile.length());

			response.setHeader("Content-Disposition", "attachment;filename="
					+ fileName);
			FileInputStream fds = new FileInputStream(downloadFile);
			bis = new BufferedInputStream(fds);

			byte[] buffer = new byte[(int) file.length()];
			int current = 0;
			OutputStream os = response.getOutputStream();
			while (current < file.length())
			{
				int byteRead = bis.read(buffer, 0, (int) file.length());
				current = current + byteRead;
				os.write(buffer, 0, byteRead);
			}
			os.flush();
			os.close();

			bis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Once bytes have been committed, sendError would throw IllegalStateException, so a
			// failure in the middle of streaming only leaves the stack trace.
			if (!response.isCommitted())
			{
				try
				{
					// A path outside the folder gives 400, a missing file, raised by
					// FileInputStream, gives 404, and anything else gives 500.
					response.sendError(e instanceof IllegalArgumentException ? HttpServletResponse.SC_BAD_REQUEST
							: e instanceof FileNotFoundException ? HttpServletResponse.SC_NOT_FOUND
							: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				catch (IOException ignored)
				{
				}
			}
		}
		finally
		{
			// The finally block closes the stream on the error paths too, where the close after
			// the copy was never reached.
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}

		return null;
	}

	private static boolean isWithin(File baseDir, File file) throws IOException
	{
		// Canonical paths resolve "..", "." and symbolic links, so "x/../../secret" is compared by
		// where it really points.
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is added so that a sibling such as ".../workItemOld/a" does not match the
		// base ".../workItem"; a name that resolves to the folder itself, such as an empty one,
		// fails as well.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private int write(String strFile) throws Exception
	{
		File objFile = new File(strFile, "iso-8859-1");
		int nReadFileByte = new FileInputStream(objFile)
				.read(new byte[(int) (objFile.length())]);
		return nReadFileByte;
	}

}
