/*
 * Deletes a directory in file management. It reads the "FileManagerPath" setting from the system
 * configuration and passes it with the folder path, folder id, view type and user id to the
 * "deletefolder" command of "fileManageService". On success it sets the view type and message,
 * then drops a cached search list from the session so it is rebuilt. Failures set "errorMessage"
 * and go to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除指定的目录
 */
public class DeletefolderAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session
				.getAttribute("userInfo");
		TranUtil trancontrol = new TranUtil();

		String viewType = request.getParameter("viewType");
		String folderPath = request.getParameter("folderPath");
		String foldeID = request.getParameter("foldeID");
		// 取得文件管理的系统路径
		String systemPath = "";
		// If the config lookup throws SystemConfigException, the stack trace is printed and the
		// call goes ahead with systemPath as "".
		try {
			systemPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		HashMap hmpara = new HashMap();
		hmpara.put("folderPath", folderPath);
		hmpara.put("systemPath", systemPath);
		// The service reads the view type under the lowercase key "viewtype", while the request
		// parameter and attribute use "viewType".
		hmpara.put("viewtype", viewType);
		hmpara.put("foldeID", foldeID);
		hmpara.put("userID", userinfo.getUserID());
		try {
			CommandResponse resp = trancontrol.doProcess(hmpara, "deletefolder",
					"fileManageService", userinfo);

			// The null response, the fail flag and the exception flag are checked in turn; any one
			// stops before the session cache is cleared.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("viewType", viewType);
			//如果请不存在successMessage并且也不存在message，则设置操作成功消息
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
			{
				// The cache entry "characList_by_searchProject" is removed only after a successful
				// delete, so a failed call keeps the cached list.
				request.setAttribute("successMessage", resp.getRetMsg());
			}
			// 清除CACHE
			session.removeAttribute("characList_by_searchProject");
			return mapping.findForward("success");
		} catch (CommandException e) {
			// A CommandException from doProcess is reported with its message; config errors were
			// already handled above.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
