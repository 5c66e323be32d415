package com.galnevia.web.action.document;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.vo.DownloadDocumentVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 下载文档连接.
 */
public class DocumentDownLoadAction extends DispatchAction {

	/**
	 * 到文档下载页面
	 */
	public ActionForward toDownloadDocumentPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");

		String documentID = request.getParameter("documentID");
		// A missing pageName is sent to the service as an empty string rather than null.
		String pageName = request.getParameter("pageName") == null ? ""
				: request.getParameter("pageName");

		HashMap data = new HashMap();
		data.put("pageName", pageName);
		data.put("documentID", documentID);

		try {
			CommandResponse cs = null;

			tu.setObjectId(41);

			cs = tu.doProcess(data, "toDownloadDocumentPage",
					"downloadDocumentService", uInfo);

			if (this.isError(cs, request))
				return mapping.findForward("error");

			// The vo is read only after isError has passed, so cs is known to be non-null here.
			request.setAttribute("vo", (DownloadDocumentVO) cs.getData().get("vo"));

			return mapping.findForward("toDownloadDocumentPage");

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}

	/**
	 * 下载文档
	 */
	public ActionForward downloadDocument(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");

		InputStream fis = null;

		try{
			String enableDocumentID = request.getParameter("enableDocumentID");
			
			// Null and empty enableDocumentID are rejected before any service call, so the service
			// is never asked for a blank ID.
			if(enableDocumentID==null||enableDocumentID.length()==0){
				request.setAttribute("errorMessage", "没有可下载的文件");
				
				return mapping.findForward("error");
			}
			
			
			
			HashMap data = new HashMap();
			data.put("enableDocumentID", enableDocumentID);
			
			CommandResponse cs = tu.doProcess(data, "downloadDocument", "downloadDocumentService", uInfo);
			
			Map map = (HashMap)cs.getData().get("map");
			
			String filename = map.get("filename").toString();
			String filepath = map.get("filepath").toString();
			
			// The regex "\\\\" matches one backslash, so a stored path like C:\docs\a.txt becomes
			// C:/docs/a.txt before the File is built.
			filepath=filepath.replaceAll("\\\\", "/");
			
			File file = new File(filepath);
			
			if(!file.exists()){
				request.setAttribute("errorMessage", "文件不存在");
				
				return mapping.findForward("error");
			}
			
			
			fis=new FileInputStream(file);
			
			response.setContentType("application/Disposition");
			
			response.setContentLength((int)file.length());
			
			// URLEncoder applies form encoding with UTF-8: non-ASCII characters become %XX byte
			// sequences and a space becomes '+', so "a b.doc" is sent as a+b.doc.
			String name = URLEncoder.encode(filename, "UTF-8");
			
			response.setHeader("Content-Disposition", "attachment;filename=" + name);
			
			FileInputStream fs = new FileInputStream(file);
			
			BufferedInputStream bis = new BufferedInputStream(fs);
			
			// The buffer is sized to the whole file, so a single read may take everything; the
			// loop adds each chunk's length and stops once the running total reaches
			// file.length().
			byte[] data1 = new byte[(int)file.length()];
			
			int length = 0;
			int len = 0;
			
			OutputStream os = response.getOutputStream();
			
			while(length<file.length()){
				len = bis.read(data1, 0, (int)file.length());
				
				length += len;
				
				os.write(data1,0,len);
			}
			
			os.flush();
			os.close();
			bis.close();
			fis.close();
			
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage());
			
			return mapping.findForward("error");
		}finally{
			try{
				if(fis!=null)
					fis.close();
			}catch(Exception e){
				request.setAttribute("errorMessage", e.getMessage());
				
				return mapping.findForward("error");
			}
		}
		
		// Returning null tells Struts not to forward, because the response body already holds the
		// file.
		return null;
	}

	/**
	 * 是否操作处理错误
	 */
	private boolean isError(CommandResponse rst, HttpServletRequest request) {
		boolean isErr = false;

		// The checks run in the order null, fail flag, exception. The !isErr guard makes only the
		// first match set errorMessage, and it keeps a null rst from being dereferenced.
		if (!isErr && rst == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isErr = true;
		}

		if (!isErr && rst.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + rst.getRetMsg());
			isErr = true;
		}

		if (!isErr && rst.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + rst.getRetMsg());
			isErr = true;
		}

		return isErr;
	}

}
