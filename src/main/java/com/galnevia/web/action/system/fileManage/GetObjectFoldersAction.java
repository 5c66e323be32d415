/*
 * Lists a project's folders. The projectID parameter, the FileManagerPath setting and the session
 * user's ID go to the getObjectFolders operation of fileManageService. The returned list is stored
 * as foldelist for the "success" view. This action reads no request attributes and sets no project
 * id on TranUtil.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetObjectFoldersAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// 获取系统配置信息
		TranUtil tranUtil = new TranUtil();

		// 获取上一步传过来的值
		String projectID = request.getParameter("projectID");

		// projectID comes only from the request parameter, with no fallback, so it is sent as null
		// when absent.
		HashMap paramsMap = new HashMap();

		String systempath = "";
		try {
            // If the setting cannot be read, the stack trace is printed and an empty path is sent.
            systempath = (Environment.getInstance().getParameter("FileManagerPath")).getValue();
        } catch (SystemConfigException e) {
            e.printStackTrace();
        }

		paramsMap.put("projectID", projectID);
		paramsMap.put("systempath", systempath);

		paramsMap.put("userID", userInfo.getUserID());

		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getObjectFolders", "fileManageService",
					userInfo);
			// The failure checks run in order: no response, then the fail flag, then the exception
			// flag. Each one forwards to "error" with a message.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			// 得到的返回参数
			request.setAttribute("foldelist", (ArrayList) response1.getData().get("foldelist"));

			// 处理jsp页面参数
			request.setAttribute("projectID", projectID);
			// The service's return message is always shown and replaces any earlier
			// successMessage.
			request.setAttribute("successMessage", response1.getRetMsg());

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
