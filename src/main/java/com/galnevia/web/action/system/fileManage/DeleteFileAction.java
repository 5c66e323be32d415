/*
 * Deletes one file, identified by "fileinfoid", through the "deletefile" command. The service is
 * chosen by the "channel" parameter, and the command's "flag" comes from "fromtype". When "isAjax"
 * is true, results are written straight to the response as a small result/msg object and a null
 * forward is returned, so Struts renders no page. Otherwise the usual "success" and "error"
 * forwards are used. doAjaxError writes the failure body for each Ajax error path.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 删除指定的文件
 */
public class DeleteFileAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil trancontrol = new TranUtil();

		UserInfo userinfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		String fileinfoid = request.getParameter("fileinfoid");
		String folderPath = request.getParameter("folderPath");
		String foldeID = request.getParameter("foldeID");
		// Without a folder parameter the folder id defaults to "0", which is echoed back on
		// success.
		if (foldeID == null) {
			foldeID = "0";
		}
		// 读写标记
		String rwFlag = request.getParameter("rwFlag");
		if (rwFlag == null) {
			rwFlag = "";
		}
		// rwFlag and wbsObjectID are stored before the service call, so they reach the error page
		// as well as the success page.
		request.setAttribute("rwFlag", rwFlag);
		String wbsObjectId = request.getParameter("wbsObjectID");
		if (wbsObjectId == null) {
			wbsObjectId = "";
		}
		request.setAttribute("wbsObjectID", wbsObjectId);
		String from = request.getParameter("from");
		if (from == null) {
			from = "";
		}
		String seaechString = request.getParameter("seaechString");
		if (seaechString == null) {
			seaechString = "";
		}
		
		// 根据传人的参数判断要删除的文件是属于项目还是对象上
		String fromtype = request.getParameter("fromtype");
		if (fromtype == null)
			fromtype = "";
		HashMap hmpara = new HashMap();

		hmpara.put("fileinfoid", fileinfoid);
		String channel=request.getParameter("channel");
		if(channel==null)
			channel="";
		String service="fileManageService";
		// Example: channel=mainpage&fromtype=object uses "fileMainPageManageService" and forces
		// flag to "mywork". Because fromtype is now "mywork", seaechString is not echoed later.
		if(channel!=null && channel.equals("mainpage")){
			service="fileMainPageManageService";
			fromtype="mywork";
		}
		hmpara.put("flag", fromtype);
		hmpara.put("userID", userinfo.getUserID());

		// Spring's RequestUtils returns false when "isAjax" is missing, so ordinary form posts
		// take the forward path.
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax", false);

		try {
			ActionForward forward = null;
			CommandResponse resp = trancontrol
					.doProcess(hmpara, "deletefile", service, userinfo);

			// In each failure check the Ajax branch sends the raw message without the prefix. The
			// page branch adds the prefix and forwards to "error".
			if (resp == null) {
				if (isAjax) {
					return doAjaxError(mapping, request, response, "没有完成调用");
				} else {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}
			}

			if (resp.getFailFlag()) {
				if (isAjax) {
					return doAjaxError(mapping, request, response, resp.getRetMsg());
				} else {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ resp.getRetMsg());
					return mapping.findForward("error");
				}
			}

			if (resp.getIsException()) {
				if (isAjax) {
					return doAjaxError(mapping, request, response, resp.getRetMsg());
				} else {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ resp.getRetMsg());
					return mapping.findForward("error");
				}
			}

			request.setAttribute("folderPath", folderPath);
			request.setAttribute("fromtype", fromtype);
			request.setAttribute("foldeID", foldeID);
			request.setAttribute("from", from);
			// The search string is kept only when the file belonged to an object ("object" or
			// "pjobject"), so that list view can rerun its search.
			if(fromtype.equals("object") || fromtype.equals("pjobject"))
				request.setAttribute("seaechString", seaechString);
			
			// Unlike the other delete actions, successMessage is set unconditionally here,
			// replacing any message set earlier in the forward chain.
			request.setAttribute("successMessage", resp.getRetMsg());

			// Ajax 请求直接写回结果，不跳转页面
			if (isAjax) {
				// The body uses unquoted keys, "result" set to "success" and "msg" holding retMsg.
				// The forward stays null, so the servlet writes nothing after it.
				response.getWriter().write("{result:\"success\", msg:\"" + resp.getRetMsg() + "\"}");
			} else {
				forward = mapping.findForward("success");
			}

			// Null in the Ajax case, which tells Struts the response is already complete.
			return forward;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			if (isAjax) {
				return doAjaxError(mapping, request, response, e.getMessage());
			} else {
				return mapping.findForward("error");
			}
		}
	}

	/**
	 * Writes the failure body and returns null so Struts does no forward. If the writer cannot be
	 * obtained, it falls back to the "error" forward with the IOException message.
	 */
	private ActionForward doAjaxError(ActionMapping mapping, HttpServletRequest request,  HttpServletResponse response, String msg)
	{
		try {
			response.getWriter().write("{result:\"fail\", msg:\"" + msg + "\"}");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "服务器发生错误:" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
