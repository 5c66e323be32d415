/*
 * Removes the link between a file and a baseline. It sends filetype "0", the file ID, the baseline
 * ID, the owning object and the session user ID to "delFileBaseline" on ACLManageService. The
 * result is either the "success" forward, with those values as attributes, or the "error" forward.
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
 * 删除文件的基线关联
 */
public class DelFileBaselineAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		CommandResponse cmdResponse = null;
		TranUtil tu = new TranUtil();

		String objectType = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		// objecttype and objectID come from attributes only when the objecttype parameter is
		// missing, which lets a forwarding action supply them.
		if (objectType == null) {
			objectType = (String) request.getAttribute("objecttype");
			objectID = (String) request.getAttribute("objectID");
		}

		String fileinfoid = request.getParameter("fileinfoid");
		String baseId = request.getParameter("baseid");
		// The fileinfoid parameter wins; the attribute is used only when it is absent, and baseid
		// has no fallback.
		if (fileinfoid == null)
			fileinfoid = (String) request.getAttribute("fileinfoid");
		String filetype = "0";//0表示文件

		Map param = new HashMap();
		param.put("objecttype", objectType);
		param.put("objectID", objectID);

		param.put("filetype", filetype);
		param.put("fileinfoid", fileinfoid);
		param.put("baseid", baseId);
		param.put("userID", userInfo.getUserID());

		try {
			cmdResponse = tu.doProcess(param, "delFileBaseline",
					"ACLManageService", userInfo);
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
				request.setAttribute("fileinfoid", fileinfoid);
				request.setAttribute("filetype", filetype);
				request.setAttribute("objecttype", objectType);
				request.setAttribute("objectID", objectID);
				// Here the display flag comes from the response's getDisplayFlag rather than from
				// the data map.
				request.setAttribute("displayFlag", new Integer(cmdResponse.getDisplayFlag()));
				// successMessage from an earlier action, or a "message" parameter, keeps retMsg
				// from replacing it.
				if (request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null)
					request.setAttribute("successMessage", cmdResponse
							.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
