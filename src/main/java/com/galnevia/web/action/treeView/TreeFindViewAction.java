/*
 * Serves Struts dispatch requests for running tree views. Three of the four public methods read
 * request parameters and the session's userInfo, pass them as a HashMap to TranUtil.doProcess with
 * a method name and a service name, and then either forward to a page or write the reply body
 * themselves. isError checks each CommandResponse before its data is read; on failure it stores an
 * errorMessage request attribute for the error forward. doPortTreeViewData returns a filePath and
 * fileName, and downloadTreeViewData streams a file named by those two values from the download
 * directory under GlobalVariable.realRootPath.
 */
package com.galnevia.web.action.treeView;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.util.EntityOtherMsg;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class TreeFindViewAction extends DispatchAction{
	/**
	 * Static, so it is built once by getDownloadPath and shared by every instance; the value
	 * always ends with "download/" and has backslashes turned into forward slashes.
	 */
	private static String downloadPath = null;
	
	/**
	 * 获取待创建的树视图的显示信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getShowColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{		
		
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String treeViewId = request.getParameter("treeViewID");
		// A missing treeViewID becomes an empty string, so the service never receives null for it.
		treeViewId = (treeViewId==null?"":treeViewId);
		HashMap param = new HashMap();
		param.put("treeViewID", treeViewId);		
		try {
			CommandResponse cr = tu.doProcess(param, "getShowColumn", "treeViewRunService", user);
			if(isError(cr, request)) {
				return mapping.findForward("error");
			}
			TreeViewBaseInfo tvbi = (TreeViewBaseInfo)cr.getData().get("tvbi");
			request.setAttribute("tvbi", tvbi);
			int entityId = tvbi.getMainEntityID();
			EntityOtherMsg eom = new EntityOtherMsg();
			eom.getOtherEntityMsg(entityId, mapping, form, request, response);
			// The forward name is the main entity ID as text, so the mapping must define a forward
			// for each entity; e.g. entity 12 uses the forward "12".
			return mapping.findForward(entityId+"");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}		
		
	}
	
	/**
	 * 获取视图类型
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getfindviewType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{		
		
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String objectId = request.getParameter("objectID");
		HashMap param = new HashMap();
		param.put("objectID", objectId);		
		StringBuffer result = new StringBuffer();
		try {
			CommandResponse cr = tu.doProcess(param, "getfindviewType", "treeFindViewService", user);
			if(isError(cr, request)) {
				return mapping.findForward("error");
			}
			HashMap resultMap = cr.getData();
			String viewtype = (String)resultMap.get("viewType");
			String sjsid = (String)resultMap.get("treeid");
			// The reply is hand-built object text, not strict JSON: viewType goes in unquoted as
			// the success value and treeid goes in single quotes; e.g. "true" and "5" give
			// {success:true,root:[{treeid:'5'}]}.
			result.append("{success:"+viewtype+",root:[{treeid:'"+sjsid+"'}]}");
			try {
				// write2Page closes the writer; a write failure is only printed and the empty
				// forward is still returned.
				write2Page(result.toString(), response);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}		
		return mapping.findForward("");
	}
	
	/**
	 * 导出查看数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward doPortTreeViewData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		StringBuffer result = new StringBuffer();
		JSONObject jo = new JSONObject();
		PrintWriter out = response.getWriter();
		try {
			HashMap param = new HashMap();
			// All values of the repeated treeID[] parameter are passed as a String array, which is
			// null when none were sent.
			param.put("treeID", request.getParameterValues("treeID[]"));
			CommandResponse cr = tu.doProcess(param, "doPortTreeViewData", "treeFindViewService", user);
			if (isError(cr, request)) {
				return mapping.findForward("error");
			}
			HashMap data = cr.getData();
			jo.element("success", true);
			jo.element("msg", "导出成功！");
			// downloadTreeViewData appends filePath to getDownloadPath(), so a path relative to
			// the download directory is what it can use.
			jo.element("filePath", (String) data.get("filePath"));
			jo.element("fileName", (String) data.get("fileName"));
		} catch (Exception e) {
			jo.element("success", false);
			jo.element("msg", e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		try {
			out.print(jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "页面写入异常！");
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 下载导出的数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward downloadTreeViewData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		OutputStream fos = null;
		try {
			// getRequiredStringParameter throws when the parameter is missing, which lands in the
			// catch and forwards to error.
			String fileName = RequestUtils.getRequiredStringParameter(
					request, "fileName");
			String filePath = RequestUtils.getRequiredStringParameter(
					request, "filePath");
			String downFilePath = getDownloadPath() + filePath;						
			// Both paths are made canonical so ".." segments are resolved before the prefix test,
			// and the added separator keeps a sibling such as "download2" from matching
			// "download"; e.g. filePath "../x.txt" resolves outside basePath and is rejected.
			String basePath = new File(getDownloadPath()).getCanonicalPath();
			File myFile = new File(downFilePath).getCanonicalFile();
			if (!myFile.getPath().startsWith(basePath + File.separator)) {
				throw new IOException("文件路径无效: " + filePath);
			}
            //set headers
			response.setContentType("application/Disposition");
			response.setContentLength((int) myFile.length());
			// The name is URL-encoded as UTF-8 for the header, so URLEncoder turns spaces into
			// "+".
			String newFileName = URLEncoder.encode(fileName, "UTF-8");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + newFileName);
			
			fis = new FileInputStream(myFile);
			bis = new BufferedInputStream(fis);
		    int i;
		    byte[] data = new byte[1024];
		    fos = response.getOutputStream();
		    // Copies in 1 KB chunks until read returns -1 at end of stream.
		    while ((i = bis.read(data)) > 0) {
		    	fos.write(data, 0, i);
		    }
		    fos.flush();
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
	    }finally{
	    	try {if (fos != null) fos.close();}catch (IOException e) {}
	    	try {if (bis != null) bis.close();}catch (IOException e) {}
    		try {if (fis != null) fis.close();}catch (IOException e) {}
	    }
	    // Returning null tells Struts the response is already written and no forward follows.
	    return null;
	}
	
	/**
	 * 获取下载路径
	 * @return
	 */
	private String getDownloadPath(){
		if(downloadPath!=null) return downloadPath;
		// Computed on the first call and reused afterwards.
		downloadPath = GlobalVariable.realRootPath.concat("download/").replaceAll("\\\\", "/");
		return downloadPath;
	}
	
	private void write2Page(String content, HttpServletResponse response)
	throws IOException
	{
		PrintWriter out = response.getWriter();
		out.write(content);
		// Closing the writer ends the body, so nothing can be written after this call.
		out.close();
	}
	
	private boolean isError(CommandResponse cr, HttpServletRequest request) {
		// The checks stop at the first hit, in order: null response, then fail flag, then
		// exception flag; because the null test comes first, the later calls on cr do not run when
		// it is null.
		boolean flag = false;
		if (!flag && cr == null) {
			flag = true;
			request.setAttribute("errorMessage", "没有完成调用");
		}
		if (!flag && cr.getFailFlag()) {
			flag = true;
			request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
		}
		if (!flag && cr.getIsException()) {
			flag = true;
			request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
		}		
		return flag;
	}
}
