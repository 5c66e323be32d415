/*
 * Builds a project assumption record and saves it through the "insertPjSuppose" command of
 * "projectSupposeService", called via TranUtil. The record takes the "content" and "projectID"
 * request parameters, the current time and the session user's numeric ID, and is passed under the
 * "vo" key. A null response, a fail flag, an exception flag or a CommandException each set
 * errorMessage on the request and forward to "error". Any other outcome forwards to "success".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectSupposeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * @description 添加项目假设(约束)的Action
 */
public class InsertPjSupposeAction extends Action{

		public ActionForward execute(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
			UserInfo user = (UserInfo)(request.getSession().getAttribute("userInfo"));
			TranUtil tran = new TranUtil();
			DateUtil date = new DateUtil();
			String modifydate = date.getTimeNow(new Date());
			// UserInfo holds the user ID as a string but the VO needs an int, so a non-numeric ID
			// throws NumberFormatException here, before any service call.
			int modifyperson = Integer.parseInt(user.getUserID());
			String content = request.getParameter("content");
			String projectID = request.getParameter("projectID");

			HashMap dataMap = new HashMap();
			ProjectSupposeVO psVO = new ProjectSupposeVO();
			psVO.setContent(content);
			psVO.setProjectID(Integer.parseInt(projectID));
			psVO.setModifydate(modifydate);
			psVO.setModifyperson(modifyperson);
			
			dataMap.put("vo", psVO);
			try{
				CommandResponse res = tran.doProcess(dataMap,"insertPjSuppose","projectSupposeService",user);
				if (res == null) {
					request.setAttribute("errorMessage","没有完成调用");
					return mapping.findForward("error");
				}
				// The fail flag is checked before the exception flag, so when both are set the
				// message uses the error-info prefix.
				if (res.getFailFlag()) {
					request.setAttribute("errorMessage","调用错误信息!"+res.getRetMsg());
					return mapping.findForward("error");
				}

				if (res.getIsException()) {
					request.setAttribute("errorMessage","调用异常信息!"+res.getRetMsg());
					return mapping.findForward("error");
				}
				res.getData();
			}catch (CommandException ce) {
				request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
				return mapping.findForward("error");
			}
			return mapping.findForward("success");
		}
}
