/*
 * Returns a project's folder tree as JSON. projectID and objecttype come from the parameters, or
 * from the attributes when forwarded, and go with the FileManagerPath setting and the session
 * user's ID to the getObjectFolderTree operation of fileManageService. The JSON string from the
 * response is written straight to the HTTP response and the action returns null, so Struts
 * forwards nowhere. Only failures forward to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetObjectFolderTreeAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// 获取系统配置信息
		TranUtil tranUtil = new TranUtil();

		// 获取上一步传过来的值
		String projectID = request.getParameter("projectID");
		String objecttype = request.getParameter("objecttype");

		// An absent or empty projectID means the request was forwarded, so both values are read
		// from the attributes.
		if (projectID == null || projectID.equals("")) {
			projectID = (String) request.getAttribute("projectID");
			objecttype = (String) request.getAttribute("objecttype");
		}

		HashMap paramsMap = new HashMap();

		String systempath = "";
		try {
            // An unreadable FileManagerPath setting is printed and replaced by an empty path.
            systempath = (Environment.getInstance().getParameter("FileManagerPath")).getValue();
        } catch (SystemConfigException e) {
            e.printStackTrace();
        }

		paramsMap.put("projectID", projectID);
		paramsMap.put("systempath", systempath);
		paramsMap.put("objecttype", objecttype);

		paramsMap.put("userID", userInfo.getUserID());

		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getObjectFolderTree", "fileManageService",
					userInfo);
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
			String foldeID = (String) response1.getData().get("foldeID");// 目录ID

			// 处理jsp页面参数
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("displayFlag", "2");
			request.setAttribute("projectID", projectID);
			request.setAttribute("foldeID", foldeID);
			request.setAttribute("successMessage", response1.getRetMsg());
			// 通过response把目录树json写回到页面
			PrintWriter pt = response.getWriter();
			pt.write((String) response1.getData().get("json"));
			pt.close();
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
