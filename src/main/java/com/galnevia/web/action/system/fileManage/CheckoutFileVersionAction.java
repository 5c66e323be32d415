/*
 * Locks a historical file version by sending the file ID, checkout type, remark and session user
 * ID to the "checkoutfile" command on fileManageService, then forwarding to "success" or "error".
 * It never writes Ajax text and catches only CommandException; any other exception propagates to
 * Struts.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 锁定文件的历史版本
 */
public class CheckoutFileVersionAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		CommandResponse cmdResponse = null;
		request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		// 组织参数
		String fileinfoid = request.getParameter("fileinfoid");
		// 描述
		String remark = request.getParameter("remark");
		// remark defaults to "" and foldeID to "0", while fileinfoid and checkoutType are passed
		// on as given, null included.
		if (remark == null)
			remark = "";
		// 3,位置
		String folderPath = request.getParameter("folderPath");
		// 4,文件夹位置
		String foldeID = request.getParameter("foldeID");
		if (foldeID == null)
			foldeID = "0";
		// 5,签出方式
		String checkoutType = request.getParameter("checkoutType");

		Map param = new HashMap();
		param.put("fileinfoid", fileinfoid);
		param.put("checkoutType", checkoutType);
		param.put("remark", remark);
		param.put("userid", userInfo.getUserID());
		String manageService = "fileManageService";
		try {
			cmdResponse = tu.doProcess(param, "checkoutfile", manageService,
					userInfo);
			// A null response, the fail flag and the exception flag are checked in that order, and
			// each one ends at the "error" forward with its own message prefix.
			if (cmdResponse == null) { 
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else { 
				// The file ID, folder path and folder ID are handed back so the success page can
				// show where the file sits.
				request.setAttribute("fileinfoid", fileinfoid);
				request.setAttribute("folderPath", folderPath);
				request.setAttribute("foldeID", foldeID);

				request.setAttribute("successMessage", cmdResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
