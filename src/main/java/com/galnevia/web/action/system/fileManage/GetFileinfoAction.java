/*
 * Loads one file's details for a Struts view. It takes the file id, folder path and caller type
 * from request parameters, or from request attributes when a value is set there. It adds the
 * configured FileManagerPath and the session user's id, then sends the map to the getfileinfo
 * operation of fileManageService through TranUtil. A null response, a fail flag, an exception flag
 * or a CommandException sets errorMessage and forwards to error. On success the returned vo and
 * displayFlag, plus the inputs, become request attributes, and fromtype picks the edit, upload or
 * success forward.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFileinfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 所需参数
		String folderPath = request.getParameter("folderPath");
		String fileinfoid = request.getParameter("fileinfoid");
		String fromtype = request.getParameter("fromtype"); // 来自于编辑(edit),上传(upload)
		// A fromtype request attribute overrides the parameter. For fileinfoid and folderPath
		// below it is the other way round: the attribute is read only when the parameter is
		// absent.
		if (request.getAttribute("fromtype") != null) {
			fromtype = (String)request.getAttribute("fromtype");
		}
		if(fileinfoid == null){
			fileinfoid = (String)request.getAttribute("fileinfoid");
		}
		if(folderPath == null) {
			folderPath = (String)request.getAttribute("folderPath");
		}
		// Defaulting to empty strings keeps folderPath and fromtype non-null, so the
		// fromtype.equals checks near the end need no null check.
		if(folderPath == null){
			folderPath = "";
		}
		if(fromtype == null){
			fromtype = "";
		}
		String systemPath="";
		// If the FileManagerPath setting cannot be read, the exception is only printed and
		// systemPath stays empty, so the service still runs with an empty path.
		try {
			systemPath=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		// 参数封装
		HashMap parameters = new HashMap();
		parameters.put("fileinfoid", fileinfoid);
		parameters.put("systempath", systemPath);
		parameters.put("userID", userInfo.getUserID());
		parameters.put("folderPath", folderPath);
		try {
			CommandResponse scmResponse = tranUtil.doProcess(parameters,"getfileinfo","fileManageService",userInfo);
			if (scmResponse == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (scmResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (scmResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				FIleInfoVO fileinfovo = (FIleInfoVO)scmResponse.getData().get("vo");
				request.setAttribute("fileinfo", fileinfovo);
				request.setAttribute("folderPath", folderPath);
				request.setAttribute("systempath", systemPath);
				request.setAttribute("displayFlag", (String)scmResponse.getData().get("displayFlag"));
				// The service message is shown only when no earlier step set successMessage and
				// the request carries no message parameter, so an existing message is kept.
				if(request.getAttribute("successMessage")== null && request.getParameter("message")== null){
					request.setAttribute("successMessage", scmResponse.getRetMsg());
				}
				request.setAttribute("fromtype",fromtype);
				if (fromtype.equals("edit")) {
					return mapping.findForward("edit");
				} else if (fromtype.equals("upload") || fromtype.equals("upload1")) {
					// Both upload and upload1 share the upload view; any other value, including
					// the empty default, falls through to success.
					return mapping.findForward("upload");
				} else {
					return mapping.findForward("success");
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
