/*
 * Streams one of three fixed spreadsheet templates from the download folder under the application
 * root as an attachment. The template is chosen from the filetype1 request parameter together with
 * the start day of week found in the SystemPara parameter list. The file's length sets both the
 * content length and the size of a single read buffer. Any exception is printed and, if the
 * response is not yet committed, answered with status 500.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DownloadFileAction extends DispatchAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo uInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil transaction = new TranUtil();
		try {
			String filetype = request.getParameter("filetype1");
			// Backslashes become forward slashes so Windows-style roots give the same path form;
			// replaceAll takes a regex, so the four-backslash literal matches one backslash.
			String path = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\","/");
			
			String name="";
			String startdayofweek = "";
			SystemPara sPara = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
			List systemlist = sPara.getAllValue();
			// Each entry overwrites startdayofweek, so only the last SystemInfo decides, and a
			// null or empty value counts as "0". An empty list leaves the empty string, which
			// selects the second weekly template.
			for(int k=0;k<systemlist.size();k++){
				SystemInfo info = (SystemInfo)systemlist.get(k);
				 if(null != info.startdayofweek && !info.startdayofweek.equals("")){
					 startdayofweek = info.startdayofweek;
				 }else{
					 startdayofweek = "0";
				 }
			}
			// "1" selects a weekly template chosen by start day, and any other value selects the
			// monthly one. A missing parameter throws, and the client gets an error status.
			if(filetype.equals("1")){
				if(startdayofweek.equals("0")){
					name="离线批量报工模板(按周).xls";
				}else{
					name="离线批量报工模板1(按周).xls";
				}
			}else{
				name="离线批量报工模板(按月).xls";
			}
			File file = new File(path+"/"+name);
			//使用URLEncoder.encode进行转码
			String filename = URLEncoder.encode(
					name,
					"UTF-8");
			//解决文件名有. 获取文件名和后缀名
			String extent = file.getName()
					.split("\\.")[file.getName()
					.split("\\.").length - 1];
			//设置下载表头信息.
			response.setContentType("application/Disposition");
			// A file that does not exist reports length 0 here, and the FileInputStream below then
			// throws, which leads to the 500 path.
			response.setContentLength((int) file.length());
			//设置下载文件名和保存模式
			response.setHeader("Content-Disposition",	"attachment;filename=" + filename);
			//输入流
			FileInputStream ins = new FileInputStream(file);
			//过滤输入流
			BufferedInputStream bis = new BufferedInputStream(ins);
			try {
			//缓冲区
			byte[] buff = new byte[(int) file.length()];
			int pos = 0;
			OutputStream fous = response.getOutputStream();
			// pos counts the bytes copied so far; each read fills the buffer from index 0, and
			// only the bytes just read are written.
			while (pos < file.length()) {
				int size = bis.read(buff, 0, (int) file.length());
				pos += size;
				fous.write(buff, 0, size);
			}
			fous.flush();
			fous.close();
			} finally {
				// Closing in finally releases the file even when writing to the client fails.
				bis.close();
			}
		} catch (Exception e) {		
			e.printStackTrace();
			// Once bytes have reached the client the status can no longer change, so the error is
			// sent only before commit.
			if (!response.isCommitted()) {
				try {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return mapping.findForward("");
	}
	
	private int write(String path) throws Exception{
		File file = new File(path,"iso-8859-1");
		FileInputStream is = new FileInputStream(file);
		return is.read(new byte[(int)file.length()]);
	}

}
