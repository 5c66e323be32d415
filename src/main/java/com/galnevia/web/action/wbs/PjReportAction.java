/*
 * Triggers a project weekly report through the "pjReport" command of "mainViewService", passing
 * the project ID and type. A missing or empty projectID is replaced by "0", so parseInt and the
 * service always get a number. On success, a deptID other than the text "null" goes to the "dept"
 * forward with a confirmation message. Otherwise "0" is written straight to the response and the
 * method returns null, so Struts forwards nowhere and the caller reads that body.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * @description 触发周报
 */
public class PjReportAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		UserInfo user = (UserInfo) (request.getSession()
				.getAttribute("userInfo"));
		TranUtil tran = new TranUtil();
		String viewType = request.getParameter("viewType");
		// viewType is copied back to the request before the call, so whichever page is shown next
		// can read it, including the error page.
		request.setAttribute("viewType", viewType);
		String projectID = request.getParameter("projectID");
		if (projectID == null || projectID.equals("")) {
			projectID = "0";
		}
		
		String type = request.getParameter("typeID");
		String deptid = request.getParameter("deptID");

		HashMap dataMap = new HashMap();
		dataMap.put("projectID", projectID);
		dataMap.put("type", type);
		try {
			tran.setProjectId(Integer.parseInt(projectID));
			CommandResponse res = tran.doProcess(dataMap, "pjReport",
					"mainViewService", user);

			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {

				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}

			request.setAttribute("successMessage", res.getRetMsg());
			String forward = "success";
			// The comparison is with the four-letter text "null". Only that exact text keeps the
			// forward at "success", which leads to the direct "0" response below.
			if (!deptid.equals("null"))
				forward = "dept";
				
			//部门触发周报时直接返回
			if(forward.equals("dept")){
				request.setAttribute("pjReportSuccess", "项目周报触发成功");
				return mapping.findForward(forward);
			}else{
				response.getWriter().print("0");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
