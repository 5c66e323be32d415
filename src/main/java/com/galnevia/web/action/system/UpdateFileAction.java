/*
 * Updates one file attachment record through the "updatefile" command of "searchFileService",
 * sending its wbsid, system file name, status ID and remark in a FIleInfoVO. On success it
 * forwards to "success" with projectID, type and wbsid copied from the request. A null response, a
 * fail flag, an exception flag or a CommandException forwards to "error" with a message instead.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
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
 * 更新文件附件信息
 */
public class UpdateFileAction extends Action {

	/**
	 * wbsid and statusID must be present and numeric, or Integer.parseInt throws
	 * NumberFormatException before the service is called; the UserInfo from "userInfo" is handed
	 * to doProcess.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();

		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		
		String fileInfo = request.getParameter("fileInfo");
		String wbsid = request.getParameter("wbsid");
		String statusID = request.getParameter("statusID");
		String remark = request.getParameter("remark");
		
		FIleInfoVO fileVO = new FIleInfoVO();
		fileVO.setWbsid(Integer.parseInt(wbsid));
		fileVO.setSystemFileName(fileInfo);	
		fileVO.setStatusID(Integer.parseInt(statusID));
		fileVO.setRemark(remark);
		HashMap params = new HashMap();
		CommandResponse cmdRsp;
		params.put("fileinfo", fileVO);
		
		try { 
			FIleInfoVO retFileVO =null;
			cmdRsp = tranUtil.doProcess(params, "updatefile", "searchFileService",user);
			if (cmdRsp == null) {
				// 调用未完成
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断本次调用状态
				if (cmdRsp.getFailFlag()) {
					// 失败
					request.setAttribute("errorMessage","调用错误信息!" + cmdRsp.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cmdRsp.getIsException()) {
						// 异常
						request.setAttribute("errorMessage","调用异常信息!" + cmdRsp.getRetMsg());
						return mapping.findForward("error");
					} else {
						// The raw parameters, not the parsed values, are forwarded, so the success
						// page gets what the form sent, and null for any missing one.
						request.setAttribute("projectID", request.getParameter("projectID"));
						request.setAttribute("type", request.getParameter("type"));
						request.setAttribute("wbsid", request.getParameter("wbsid"));
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage());
			return mapping.findForward("error");
		}

	}

}
