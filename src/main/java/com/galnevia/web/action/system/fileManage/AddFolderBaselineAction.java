/*
 * Creates a baseline for a folder. The folder ID, the owning object's type and ID, and the
 * baseline name and remark come only from request parameters. They are joined by the session
 * user's ID and passed to the addFolderBaseline command of ACLManageService. On success the object
 * and folder identifiers go back on the request for the success view; every failure path sets
 * errorMessage and goes to the error forward.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 创建文件夹基线
 */
public class AddFolderBaselineAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		HashMap map = null;
		// 对象类型
		String objecttype = request.getParameter("objecttype");
		//对象ID
		String objectID = request.getParameter("objectID");
		//文件夹ID
		String foldeID = request.getParameter("foldeID");
		// 基线名称
		String basename = request.getParameter("basename");
		// 备注
		String remark = request.getParameter("remark");
		
		map = new HashMap();
		map.put("basename",basename);
		// The request parameter, the map key and the request attribute are all named foldeID. The
		// three must stay identical for the service and the view to find the value.
		map.put("foldeID",foldeID);
		map.put("objecttype",objecttype);
		map.put("objectID",objectID);
		map.put("remark",remark);	
		map.put("userID", userInfo.getUserID());

		try {
			CommandResponse commandResponse = tran.doProcess(map,"addFolderBaseline", "ACLManageService", userInfo);

			// Error checks run null first, then the fail flag, then the exception flag. Because
			// the first branch returns, a null response is never dereferenced.
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("foldeID", foldeID);
			// The display flag is boxed into an Integer so it can be stored as a request
			// attribute.
			request.setAttribute("displayFlag", new Integer(commandResponse
					.getDisplayFlag()));
			// The service message is set only when no successMessage attribute exists yet and no
			// message parameter came with the request.
			if (request.getAttribute("successMessage") == null&&request.getParameter("message")==null) {
				request.setAttribute("successMessage", commandResponse.getRetMsg());
		}
			return mapping.findForward("success");
		} catch (CommandException cex) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ cex.getMessage());
			return mapping.findForward("error");
		}
	}
}
