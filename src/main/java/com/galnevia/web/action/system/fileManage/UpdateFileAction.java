/*
 * Updates one file record's category, status, remark and uploader from request parameters, using
 * the user held in the session. It reads the file-manager root path from configuration, packs it
 * with the record into a map and runs the "editfile" command on "fileManageService". Each failure
 * path stores an errorMessage attribute and forwards to "error".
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

public class UpdateFileAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Calling getSession() with no argument creates a session if none exists.
		request.getSession();
		TranUtil util = new TranUtil();
		UserInfo u = (UserInfo) request.getSession().getAttribute("userInfo");
		String categoryID = request.getParameter("categoryID");
		String statusID = request.getParameter("statusID");
		String fileinfoid = request.getParameter("fileinfoid");
		String remark = request.getParameter("remark");
		String folderPath = request.getParameter("folderPath");
		String fromType = request.getParameter("fromtype");
		String systempath="";
		try {
			// A configuration failure returns before any request parameter is parsed or the
			// service is called.
			systempath=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e1.getMessage());
			return mapping.findForward("error");
		}
		FIleInfoVO fileinfo=new FIleInfoVO();
		// parseInt throws NumberFormatException for a missing or non-numeric parameter, and this
		// method catches only SystemConfigException and CommandException.
		fileinfo.setCategoryID(Integer.parseInt(categoryID));
		fileinfo.setStatusID(Integer.parseInt(statusID));
		fileinfo.setFileinfoid(Integer.parseInt(fileinfoid));
		fileinfo.setUploadUser(Integer.parseInt(u.getUserID()));
		fileinfo.setUploadUserName(u.getUserName());
		
		fileinfo.setRemark(remark);
		// The command receives the record under "fileinfo" and the root path under "systempath".
		HashMap h = new HashMap();
		h.put("fileinfo",fileinfo);
		h.put("systempath",systempath );
		try {
			CommandResponse cr = util.doProcess(h, "editfile", "fileManageService",
					u);
			// The checks run in order (null response, fail flag, then exception flag), and the
			// first one that matches picks the message prefix.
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
			// On success, the original folderPath, fromtype and fileinfoid go back to the success
			// view unchanged.
			request.setAttribute("folderPath", folderPath);
			request.setAttribute("fromtype", fromType);
			request.setAttribute("fileinfoid", fileinfoid);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	}
}
