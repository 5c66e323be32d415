/*
 * Saves an edit to a ProjectSupposeVO record. execute fills the VO with the suposeID, content and
 * projectID parameters, plus the current time and the session user as modifier. It wraps the VO
 * under "vo" and sends it to the updatePjSuppose command of projectSupposeService via
 * TranUtil.doProcess. A null response, fail flag, exception flag or thrown CommandException sets
 * errorMessage and forwards to "error". Otherwise the flow forwards to "success".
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePjSupposeAction extends Action {
    public UpdatePjSupposeAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
				 HttpServletRequest request,
				 HttpServletResponse response) throws UnsupportedEncodingException {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil util = new TranUtil();
		DateUtil dateUtil = new DateUtil();		
		// The modification time is taken as a string from DateUtil.getTimeNow at the moment the
		// request is handled.
		String systemDate = DateUtil.getTimeNow(new Date());
        int userid=Integer.parseInt(userInfo.getUserID());
		String suporseID=request.getParameter("suposeID");
		String content=request.getParameter("content");
		String projectID=request.getParameter("projectID");
		HashMap map = new HashMap();
		ProjectSupposeVO vo = new ProjectSupposeVO();
		vo.setContent(content);
		vo.setProjectID(Integer.parseInt(projectID));
		// The three numeric values are parsed before the try, and only CommandException is caught.
		// So a missing or non-numeric suposeID, projectID or user ID (e.g. "") leaves execute as a
		// NumberFormatException.
		vo.setSuposeID(Integer.parseInt(suporseID));
		vo.setModifydate(systemDate);
		vo.setModifyperson(userid);

		map.put("vo", vo);
		try {
			CommandResponse retMap = util.doProcess(map,
					"updatePjSuppose", "projectSupposeService", userInfo);
			if (retMap == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (retMap.getFailFlag()) {
				request.setAttribute("errorMessage",
						"调用错误信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			if (retMap.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			retMap.getData();
		} catch (CommandException e) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
    }
}
