/*
 * Lists the files attached to a business object. The identifiers come from the parameters, or from
 * the attributes when forwarded. They are sent with the configured FileManagerPath, the workflow
 * values and the session user's ID to the getObjectFiles operation of fileManageService. The
 * returned file list and the identifiers are stored for the "success" view, and the workflow
 * values are stored before the call so they also reach the error page. No project id is set on
 * TranUtil here.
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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetObjectFilesAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// 获取系统配置信息
		TranUtil tranUtil = new TranUtil();

		// 获取上一步的传过来的参数
		String busiobjectid = request.getParameter("busiobjectid");
		String displayFlag = request.getParameter("displayFlag");
		String infoobjectid = request.getParameter("infoobjectid");
		String detailobjectid = request.getParameter("detailobjectid");
		String relateobjecttype = request.getParameter("relateobjecttype");
		String flag = request.getParameter("flag");

		// Only an absent or empty busiobjectid triggers the fallback. In that case all six values
		// are replaced from the attributes, and any of them given as parameters are dropped.
		if (busiobjectid == null || busiobjectid.equals("")) {
			busiobjectid = (String) request.getAttribute("busiobjectid");
			relateobjecttype = (String) request.getAttribute("relateobjecttype");
			infoobjectid = (String) request.getAttribute("infoobjectid");
			detailobjectid = (String) request.getAttribute("detailobjectid");
			displayFlag = (String) request.getAttribute("displayFlag");
			flag = (String) request.getAttribute("flag");
		}

		// Defaults keep these two values from reaching the service as null: a missing flag becomes
		// "", and an absent or empty detailobjectid becomes "0".
		if (flag == null) {
			flag = "";
		}

		if (detailobjectid == null || detailobjectid.equals(""))
			detailobjectid = "0";

		HashMap paramsMap = new HashMap();

		// If the FileManagerPath setting cannot be read, the stack trace is printed and an empty
		// path is sent instead of failing the request.
		String systempath = "";
		try {
            systempath = (Environment.getInstance().getParameter("FileManagerPath")).getValue();
        } catch (SystemConfigException e) {
            e.printStackTrace();
        }

		paramsMap.put("detailobjectid", detailobjectid);
		paramsMap.put("busiobjectid", busiobjectid);
		paramsMap.put("infoobjectid", infoobjectid);
		paramsMap.put("detailobjectid", detailobjectid);
		paramsMap.put("relateobjecttype", relateobjecttype);

		paramsMap.put("systempath", systempath);
		paramsMap.put("flag", flag);

		paramsMap.put("userID", userInfo.getUserID());

		// 流程中访问文件的参数
		String channel = request.getParameter("channel");
		if (channel == null)
			channel = "";
		paramsMap.put("channel", channel);
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		paramsMap.put("stepid", stepid);
		paramsMap.put("flowid", flowid);
		// domainID is a fixed value for this operation and is not taken from the request.
		paramsMap.put("domainID", "70102");
		request.setAttribute("flowid", flowid);
		request.setAttribute("stepid", stepid);
		request.setAttribute("channel", channel);
		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getObjectFiles", "fileManageService", userInfo);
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
			request.setAttribute("filesList", (List) response1.getData().get("filesList"));
			// Without a displayFlag from the request or attributes, "2" is used. Here the flag is
			// a String, not the Integer from the response that the group actions store.
			if (displayFlag == null) {
				displayFlag = "2";
			}
			request.setAttribute("displayFlag", displayFlag);

			// 传递下一个页面的参数
			request.setAttribute("detailobjectid", detailobjectid);
			request.setAttribute("busiobjectid", busiobjectid);
			request.setAttribute("infoobjectid", infoobjectid);
			request.setAttribute("relateobjecttype", relateobjecttype);
			// The service's message is always set here and overwrites any successMessage from an
			// earlier action.
			request.setAttribute("successMessage", response1.getRetMsg());

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
