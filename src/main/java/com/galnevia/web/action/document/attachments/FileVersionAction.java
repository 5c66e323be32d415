/*
 * Struts dispatch handlers for file versions of an entity instance: each one reads request
 * parameters, packs them into a HashMap and calls an operation of fileVersionService. Saving goes
 * through ServiceUtils.processService, and the other handlers go through TranUtil.doProcess. Page
 * handlers pass the response to isError. On success they copy entityID and entityInstanceID into
 * request attributes and forward to the mapping named after the operation; on failure they forward
 * to "error" with an errorMessage attribute. Ajax handlers write text straight to the response,
 * and fileVersionListData uses getJSON to turn the version list into grid rows.
 */
package com.galnevia.web.action.document.attachments;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.report.DecorderRequest;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 文件版本管理
 */
public class FileVersionAction extends DispatchAction {
	/**
	 * 保存文件新版本
	 */
	public ActionForward saveNewFileVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		DecorderRequest httpRequest = null;
		PrintWriter out = null;
		CommandResponse tResponse = null;
		try {
			// The charset is set on the wrapper before the first parameter read, so every read
			// below goes through it with UTF-8.
			httpRequest = new DecorderRequest(request);
			httpRequest.setCharSet("UTF-8");
			out = response.getWriter();
			HttpSession session = httpRequest.getSession();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			String entityID = httpRequest.getParameter("entityID");
			String entityInstanceID = httpRequest.getParameter("entityInstanceID");
			String version = httpRequest.getParameter("version");
			String remark = httpRequest.getParameter("remark");
			String sendMsg = httpRequest.getParameter("sendMsg");
			String sendMe = httpRequest.getParameter("sendMe");
			String sendType = httpRequest.getParameter("sendType");
			String tids = httpRequest.getParameter("tids");
			String types = httpRequest.getParameter("types");
			String totelStr 	= httpRequest.getParameter("fileListLen");
			// fileListLen gives how many file entries the page posted; a missing or non-numeric
			// value throws NumberFormatException here, which the catch turns into a success:false
			// reply before any service call.
			int fileListLen	= Integer.parseInt(totelStr);
			
			FileInfoTools fileInfoTools = new FileInfoTools();
			// FileInfoTools collects fileListLen file entries from the wrapped request into the
			// list the service receives under fileList.
			List fileList = fileInfoTools.getFileListFromPage(fileListLen,httpRequest);
			
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", entityInstanceID);
			hashMap.put("version", version);
			hashMap.put("remark", remark);
			hashMap.put("sendMsg", sendMsg);
			hashMap.put("sendMe", sendMe);
			hashMap.put("sendType", sendType);
			hashMap.put("tids", tids);
			hashMap.put("types", types);
			hashMap.put("fileList", fileList);
			// The returned value is not inspected, so a failure here reaches the client only as an
			// exception; the success reply below is printed whenever this call returns.
			ServiceUtils.processService(hashMap, "saveNewFileVersion", "fileVersionService", userInfo);
			out.print("{success:true, msg:''}");
		} catch (Exception e) {
			e.printStackTrace();
			// out is still null when the exception came before getWriter was reached, so the
			// writer is fetched before printing the error.
			if (out == null) {
				out = response.getWriter();
			}
			// The message goes through escapeJs because it is placed inside a single-quoted
			// literal in the reply.
			out.print("{success:false, msg:'错误信息："+WebUITools.escapeJs(e.getMessage())+"'}");
		}
		return null;
	}
	/**
	 * 检查文件版本
	 */
	public ActionForward checkVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// This handler answers in GBK, unlike the UTF-8 handlers, and its body is a bare code
		// rather than an object.
		response.setContentType("text/html;charset=gbk");
		CommandResponse tResponse = null;
		String version = request.getParameter("version");
		String entityID = request.getParameter("entityID");
		String entityInstanceID	 = request.getParameter("entityInstanceID");
		try {
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", entityInstanceID);
			hashMap.put("version", version);
			
			tResponse = tranUtil.doProcess(hashMap, "checkVersion",
					"fileVersionService", userInfo);
			boolean error = this.isError(tResponse, request);
			// Reply codes: "1" means the call failed, "0" means the version cannot be used, and an
			// empty body means it can.
			if (error) {
				response.getWriter().print("1");
			} else {
				// Unboxing throws NullPointerException when the service returns no canUse entry;
				// the catch below then answers "1".
				boolean canUse = (Boolean)tResponse.getData().get("canUse");
				if(!canUse){
					response.getWriter().print("0");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				response.getWriter().print("1");
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 文件新版本工具栏
	 */
	public ActionForward newFileVersionToolbar(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse tResponse = null;
		try {
			String entityID = request.getParameter("entityID"); 
			String entityInstanceID  = request.getParameter("entityInstanceID");
			
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", entityInstanceID);
			
			tResponse = tranUtil.doProcess(hashMap,"newFileVersionToolbar","fileVersionService", userInfo);
			boolean error = this.isError(tResponse, request);
			if (error) {
				return mapping.findForward("error");
			}
			
			tResponse.getData();
			
			request.setAttribute("entityID",entityID);
			request.setAttribute("entityInstanceID",entityInstanceID);
			return mapping.findForward("newFileVersionToolbar");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
	}
	/**
	 * 新建文件新版本
	 */
	public ActionForward newFileVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse tResponse = null;
		try {
			String entityID = request.getParameter("entityID"); 
			String entityInstanceID  	= request.getParameter("entityInstanceID");
			
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", entityInstanceID);
			
			tResponse = tranUtil.doProcess(hashMap,"newFileVersion","fileVersionService", userInfo);
			boolean error = this.isError(tResponse, request);
			if (error) {
				return mapping.findForward("error");
			}
			HashMap data = tResponse.getData();
			
			request.setAttribute("entityID",entityID);
			request.setAttribute("entityInstanceID",entityInstanceID);
			// A missing newVersion entry throws NullPointerException, which is not a
			// CommandException and so escapes this handler.
			request.setAttribute("newVersion",data.get("newVersion").toString());
			request.setAttribute("roleList",data.get("list"));
			
			return mapping.findForward("newFileVersion");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	
	/**
	 * 文件版本列表工具条
	 */
	public ActionForward fileVersionListToolbar(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse tResponse = null;
		try {			
			// The entity ID is fixed to "41" and docId is sent as the instance ID, so this toolbar
			// reads no entityID parameter.
			String entityID = "41";
			String docId = request.getParameter("docId");
			String pageName = request.getParameter("pageName") == null ? "" : request.getParameter("pageName");
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", docId);
			hashMap.put("pageName", pageName);
			tResponse = tranUtil.doProcess(hashMap,"fileVersionListToolbar","fileVersionService", userInfo);
			
			boolean error = this.isError(tResponse, request);
			if (error) {
				return mapping.findForward("error");
			}
			HashMap data = tResponse.getData();
			
			request.setAttribute("entityID", entityID);
			request.setAttribute("entityInstanceID", docId);
			// A missing displayFlag entry throws NullPointerException outside the CommandException
			// catch.
			request.setAttribute("displayFlag", data.get("displayFlag").toString());
			
			request.setAttribute("pageName", pageName);
			return mapping.findForward("fileVersionListToolbar");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	
	}
	
	
	public ActionForward fileVersionList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse tResponse = null;
		try {
			String entityID = request.getParameter("entityID"); 
			String entityInstanceID  	= request.getParameter("entityInstanceID");
			String pageName = request.getParameter("pageName") == null ? "" : request.getParameter("pageName");
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", entityInstanceID);

			tResponse = tranUtil.doProcess(hashMap,"fileVersionList","fileVersionService", userInfo);
			boolean error = this.isError(tResponse, request);
			if (error) {
				return mapping.findForward("error");
			}
			HashMap data = tResponse.getData();
			
			request.setAttribute("entityID",entityID);
			request.setAttribute("entityInstanceID",entityInstanceID);
			request.setAttribute("pageName",pageName);
			return mapping.findForward("fileVersionList");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}


	
	
	public ActionForward fileVersionListData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse tResponse = null;
		StringBuffer returnMsg = new StringBuffer();
		try {
			String entityID = request.getParameter("entityID");
			String entityInstanceID  	= request.getParameter("entityInstanceID");
			String sort=request.getParameter("sort")==null?"":request.getParameter("sort");
			String dir=request.getParameter("dir")==null?"":request.getParameter("dir");
		    String start = request.getParameter("start");
		    String limit = request.getParameter("limit");
		    String pageName = request.getParameter("pageName") == null ? "" : request.getParameter("pageName");
			// start is a zero-based row offset and limit the page size, giving a one-based page
			// number: start=40, limit=20 gives 40/20+1=3, and start=30 gives 2 because integer
			// division drops the remainder. A non-numeric value or a zero limit throws and comes
			// back as an _errMessage row.
			String pageNo = String.valueOf((Integer.parseInt(start)/Integer.parseInt(limit))+1);
			HashMap hashMap = new HashMap();
			hashMap.put("entityID", entityID);
			hashMap.put("entityInstanceID", entityInstanceID);
			hashMap.put("pageNo", pageNo);
			hashMap.put("pageSize", limit);
			hashMap.put("sortName", sort);
			hashMap.put("sortDir", dir);
			hashMap.put("pageName", pageName);
			tResponse = tranUtil.doProcess(hashMap,"fileVersionListData","fileVersionService", userInfo);
			// These checks mirror isError but throw instead, so the failure text reaches the grid
			// through the catch as _errMessage.
			if(tResponse==null){
				throw new Exception("没有完成调用");
			}
			if(tResponse.getFailFlag()){
				throw new Exception("调用错误信息!"+tResponse.getRetMsg());
			}
			if(tResponse.getIsException()){
				throw new Exception("调用错误信息!"+tResponse.getRetMsg());
			}
			List fileVersionList = (List) tResponse.getData().get("fileVersionList");
			String subData = getJSON(fileVersionList,tResponse.getData().get("downloadAccess").toString());
			returnMsg.append("{totalProperty:"+tResponse.getData().get("rowTotal").toString());
			// Example: rowTotal 57 with two rows yields
			// {totalProperty:57,successProperty:true,root:[{...},{...}]}.
			returnMsg.append(",successProperty:true,root:[" + subData + "]}");
		} catch (CommandException e) {
			// Errors still report successProperty:true, with a single row carrying _errMessage for
			// the grid to show.
			returnMsg.append("{successProperty:true,root:[{_errMessage:'");
			returnMsg.append(WebUITools.escapeJs(e.getMessage()));
			returnMsg.append("'}]}");
		}catch(Exception e){
			e.printStackTrace();
			returnMsg.append("{successProperty:true,root:[{_errMessage:'");
			returnMsg.append(WebUITools.escapeJs(e.getMessage()));
			returnMsg.append("'}]}");
		}
		
		try {
			// Line breaks are stripped from the whole reply, including any inside remarks, so it
			// stays on one line.
			response.getWriter().write(returnMsg.toString().replaceAll("\n","").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is already written and the writer closed before this forward is looked up.
		return mapping.findForward("");
	}
	/**
	 * 生成json数据
	 * @param fileVersionList 文件版本列表
	 * @param downloadAccess 下载权限
	 */
	private String getJSON(List fileVersionList,String downloadAccess){
		StringBuffer buffer =  new StringBuffer();
		for(int i=0;i<fileVersionList.size();i++){
			FileVersionInfo info = (FileVersionInfo)fileVersionList.get(i);
			// The first row opens with "{" and each later one with ",{", so n rows give n
			// comma-separated objects and an empty list gives an empty string.
			if(i==0){
				buffer.append("{");
			}else{
				buffer.append(",{");
			}
			buffer.append("fileid:'"+info.getFileid()+"',");
			buffer.append("filesize:'"+info.getFilesize()+"',");
			buffer.append("filesizestr:'"+info.getFilesizeStr()+"',");
			buffer.append("filetype:'"+info.getFiletype()+"',");
			buffer.append("img:'"+info.getImg()+"',");
			// Only remark and the uploader name go through escapeJs; the other fields are placed
			// inside the quotes exactly as their getters return them.
			buffer.append("remark:'"+WebUITools.escapeJs(info.getRemark())+"',");
			buffer.append("uploaddate:'"+info.getUploaddate()+"',");
			buffer.append("uploaduser:'"+info.getUploaduser()+"',");
			buffer.append("uploadusername:'"+WebUITools.escapeJs(info.getUploaduserName())+"',");
			// The same downloadAccess value from the service is repeated on every row.
			buffer.append("downloadAccess:'"+downloadAccess+"',");
			buffer.append("version:'"+info.getVersion()+"'");
			buffer.append("}");
		}
		return buffer.toString();
	}
	
	/**
	 * Checks the response in the order null, fail flag, exception flag. The first match sets the
	 * errorMessage request attribute and returns true, and the !err guards skip the later checks,
	 * so a null response is never dereferenced.
	 */
	private boolean isError(CommandResponse res, HttpServletRequest request){
		boolean err=false;
		if (!err && res == null) {
            request
                    .setAttribute("errorMessage", "没有完成调用");

            err=true;
        }
        if (!err && res.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!"
                            + res.getRetMsg());
            err=true;
        }
        if (!err && res.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!"
                            + res.getRetMsg());
            err=true;
        }
        return err;
	}
}
