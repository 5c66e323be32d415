/*
 * Struts action that renames a stored file. It collapses runs of spaces in the submitted name. It
 * then sends the name, fileinfoid, the configured file manager root and the session user's ID to
 * the updatefilename command of fileManageService. The outcome selects the error forward, the
 * success forward or, for fromtype upload1, success1.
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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateFileNameAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TranUtil util = new TranUtil();
		UserInfo u = (UserInfo) request.getSession().getAttribute("userInfo");
		String fileinfoid = request.getParameter("fileinfoid");
		String otherName = request.getParameter("filename");
		String folderPath = request.getParameter("folderPath");
		String fromType = request.getParameter("fromtype");
		// Defaulting to empty lets the later equals call run when fromtype is absent.
		if(fromType==null){
			fromType="";
		}
		String systempath="";
		try {
			systempath=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
		}
		// The filename parameter must be present. Each pass halves runs of spaces until no double
		// space remains; for example, four spaces between words become two and then one.
		while(otherName.contains("  ")){
			otherName = otherName.replaceAll("  ", " ");
		}
		
		HashMap h = new HashMap();
		h.put("filename", otherName);
		h.put("fileinfoid", fileinfoid);
		h.put("systempath",systempath );
		h.put("userID",u.getUserID());

		try {
			CommandResponse cr = util.doProcess(h, "updatefilename",
					"fileManageService", u);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("fileinfoid", fileinfoid);
			request.setAttribute("folderPath", folderPath);
			request.setAttribute("successMessage", cr.getRetMsg());
			// fromtype is reset to empty for the next view, whatever value was received.
			request.setAttribute("fromtype", "");
			// Only the exact value upload1 chooses success1. Any other value, including empty,
			// goes to success.
			if(fromType.equals("upload1")){
				return mapping.findForward("success1");				
			}

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	}

}
