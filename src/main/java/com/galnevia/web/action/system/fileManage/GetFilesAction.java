/*
 * Lists the files of one folder. The view type, folder path and folder id from the request, the
 * configured FileManagerPath and the session user id go to the fileview operation of
 * fileManageService through TranUtil. A null, failed or exceptional response, or a
 * CommandException, puts a message in errorMessage and forwards to error. On success the returned
 * filesList and displayFlag, together with the request's src, type and folder values, are stored
 * as request attributes for the success view, and the characList_by_searchProject session entry is
 * dropped.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFilesAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		// 获取用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 所需参数
		String viewtype = request.getParameter("viewType");
		String folderPath = request.getParameter("folderPath"); // 此参数为文件夹的Path
		// foldeID is read under that exact parameter name, passed on as folderID in the service
		// map, then echoed back as the foldeID attribute.
		String foldeid  = request.getParameter("foldeID"); // 此参数为文件夹的ID
		String type = request.getParameter("type");
		String src = request.getParameter("src");
		String systemPath="";
		// A SystemConfigException is only printed, leaving systemPath empty; the path is still
		// sent to the service.
		try {
			systemPath=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		// 参数封装
		if(request.getAttribute("viewType") != null) {
			// Unlike the other inputs, a viewType request attribute, when present, takes
			// precedence over the parameter of the same name.
			viewtype = (String)request.getAttribute("viewType");
		}
		HashMap parameters = new HashMap();
		parameters.put("viewtype", viewtype);
		parameters.put("folderPath", folderPath);
		parameters.put("folderID", foldeid);
		parameters.put("systempath", systemPath);
		parameters.put("userID", userInfo.getUserID());
		try {
			CommandResponse scmResponse = tranUtil.doProcess(parameters, "fileview",
					"fileManageService", userInfo);
			if (scmResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (scmResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (scmResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				List filesList = (List)scmResponse.getData().get("filesList");
				request.setAttribute("filesList", filesList);
				request.setAttribute("src", src);
				request.setAttribute("foldeID", foldeid);
				request.setAttribute("folderPath", folderPath);
				request.setAttribute("viewType", viewtype);
				request.setAttribute("displayFlag", (String)scmResponse.getData().get("displayFlag"));
				request.setAttribute("type",type);
				// Keeps any successMessage already set, and skips the service message when a
				// message parameter exists.
				if(request.getAttribute("successMessage")== null && request.getParameter("message")== null) {
					request.setAttribute("successMessage", scmResponse.getRetMsg());
				}
				// Removed only on the success path; every error forward leaves this session entry
				// in place.
				session.removeAttribute("characList_by_searchProject");
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
