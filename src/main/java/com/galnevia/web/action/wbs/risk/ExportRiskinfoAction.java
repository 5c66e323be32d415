/*
 * Builds a risk information export for a project and sends the resulting file to the browser as an
 * attachment. The project number comes from the request or, when the request has none, from the
 * one remembered in the session, and a value taken from the request is stored back into the
 * session for later calls. TranUtil runs "exportRiskinfo" on "riskService" with the project and
 * the target directory. The service's response names the file, which is read from that directory
 * and copied to the response output stream.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportRiskinfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		// 得到TranUtil对象
		TranUtil tranUtil = new TranUtil();
		String projID = request.getParameter("projectid");
		// Backslashes become forward slashes so the whole path uses one separator; for example a
		// root of C:\app gives C:/app/download, then C:/app/download/exportRiskInfoList.
		String filePath = GlobalVariable.realRootPath.concat("/download").replaceAll(
				"\\\\", "/");
		filePath = filePath + "/exportRiskInfoList";
		if (projID != null) {
			session.setAttribute("projectID", projID);
		}

		// If neither the request nor the session holds a project number, projID stays null and the
		// parseInt below throws NumberFormatException before the service is called.
		if (projID == null) {
			projID = (String) session.getAttribute("projectID");
		}

		tranUtil.setProjectId(Integer.parseInt(projID));
		// 生成一个HashMap用于保存要传到服务端的属性
		HashMap requestParamMap = new HashMap();
		requestParamMap.put("projectID", projID);
		requestParamMap.put("filePath", filePath);
		try {
			CommandResponse res = tranUtil.doProcess(requestParamMap, "exportRiskinfo",
					"riskService", userInfo);

			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().print("");
				return mapping.findForward("error");
			}
			// 如果调用时发生错误
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// 如果调用时发生异常
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			// 得到调用结果
			HashMap responseInfoMap = res.getData();
			request.setAttribute("projectid", projID);

			// The service must return the generated file's name under "fileName"; the file is
			// looked up inside filePath, the same directory that was sent in the request map.
			String fileName = (String) responseInfoMap.get("fileName");
			File outFile = new File(filePath + "/" + fileName);
			// 输出文件
			// 下面的方法处理文件名的中文问题

			fileName = java.net.URLEncoder.encode(fileName, "UTF-8");

			response.setContentType(new String(
					"application/Disposition".getBytes("ISO8859-1"), "ISO8859-1"));
			response.setContentLength((int) outFile.length());
			// 设定输出文件头
			response.setHeader("Content-Disposition", "attachment;filename="
					+ fileName);
			FileInputStream inputstream = new FileInputStream(outFile);
			BufferedInputStream bufferedis = new BufferedInputStream(
					inputstream);
			try {
			// The buffer is as large as the file, so a single read may return every byte; the loop
			// adds up the bytes read until the total reaches the file length.
			byte[] b = new byte[(int) outFile.length()];
			// 定义一个临时累加器
			int length = 0;
			OutputStream outprint = response.getOutputStream();
			// 循环读取文件
			// 读取一部分，输出存入指定文件
			while (length < outFile.length()) {
				int writesize = bufferedis.read(b, 0, (int) outFile.length());
				length += writesize;
				outprint.write(b, 0, writesize);
			}
			outprint.flush();
			outprint.close();
			} finally {
				bufferedis.close();
			}

			// The file has already been written through the response stream; the forward is looked
			// up by an empty name.
			return mapping.findForward("");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				response.getWriter().print("");
			} catch (IOException e1) {

			}
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				response.getWriter().print("");
			} catch (IOException e1) {

			}
			return mapping.findForward("");
		}
	}
}
