/*
 * Handles edit and delete requests for a project manager term, and the action request parameter
 * chooses which. For modif it builds a PMAssignmentVO from the form fields with
 * validatePMAssignmentVO. For delete it collects the submitted ids. Each branch then calls
 * TranUtil.doProcess on pmAssignmentService with the session's userInfo and checks the
 * CommandResponse the same way: any failure sets an errorMessage request attribute and forwards to
 * error, and success forwards to the forward named after the action.
 */
package com.galnevia.web.action.wbs.projectManagerTerm;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectManagerTerm.vo.PMAssignmentVO;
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
 * 编辑项目经理任期
 */
public class EditPMTermAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only the values modif and delete are handled; any other value ends in the error forward
		// with a method-not-found message.
		if (request.getParameter("action").equals("modif")) {
			try {

				HttpSession session = request.getSession();
				TranUtil tu = new TranUtil();
				UserInfo ui = (UserInfo) session.getAttribute("userInfo");

				HashMap params = new HashMap();
				// The VO is built before doProcess is called, so a bad form throws the plain
				// Exception from validatePMAssignmentVO, which the CommandException catch below
				// does not take and which propagates out of execute.
				params
						.put("pmAssignmentVO", validatePMAssignmentVO(request));

				// 调用类的方法
				CommandResponse rs = tu.doProcess(params,
						"modifPMAssignment", "pmAssignmentService", ui);

				// Null is checked before the fail flag and the fail flag before the exception
				// flag, so a response with both flags set reports the fail message.
				if (rs == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				} else if (rs.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ rs.getRetMsg());
					return mapping.findForward("error");
				} else if (rs.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ rs.getRetMsg());
					return mapping.findForward("error");
				} else {
					rs.getData();
				}
			} catch (CommandException e) {
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ e.getMessage());
				return mapping.findForward("error");
			}
			return mapping.findForward("modif");
		} else if (request.getParameter("action").equals("delete")) {
			try {

				HttpSession session = request.getSession();
				TranUtil tu = new TranUtil();
				UserInfo ui = (UserInfo) session.getAttribute("userInfo");

				HashMap params = new HashMap();
				// getParameterValues passes every submitted id as a String array, so one request
				// can carry several ids; the value is null if the field is absent.
				params.put("pmAssignmentid",
						request.getParameterValues("pmAssignmentid"));

				// 调用类的方法
				CommandResponse rs = tu.doProcess(params,
						"deletePMAssignment", "pmAssignmentService", ui);

				if (rs == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				} else if (rs.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ rs.getRetMsg());
					return mapping.findForward("error");
				} else if (rs.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ rs.getRetMsg());
					return mapping.findForward("error");
				} else {
					rs.getData();
				}
			} catch (CommandException e) {
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ e.getMessage());
				return mapping.findForward("error");
			}
			return mapping.findForward("delete");
		}

		else {
			request.setAttribute("errorMessage", "方法不存在!");
			return mapping.findForward("error");
		}
	}

	public PMAssignmentVO validatePMAssignmentVO(HttpServletRequest request)
			throws Exception {
		PMAssignmentVO pmAssignmentVO = new PMAssignmentVO();
		try {

			// Optional text fields stay empty strings when their parameter is missing; the two ids
			// have no such fallback because they are parsed unconditionally.
			int pmassignmentid = 0;
			int projectid = 0;
			String projectname = "";
			String pmname = "";
			String startdate = "";
			String enddate = "";
			String pmid = "";

			// A missing or non-numeric pmassignmentid or projectid makes parseInt throw (for
			// example "12a" fails), and the catch below turns that into the fixed-message
			// Exception.
			pmassignmentid = Integer.parseInt(request
					.getParameter("pmassignmentid"));
			projectid = Integer.parseInt(request.getParameter("projectid"));

			if (request.getParameter("projectname") != null) {
				projectname = request.getParameter("projectname");
			}

			if (request.getParameter("pmname") != null) {
				pmname = request.getParameter("pmname");
			}

			if (request.getParameter("pmid") != null) {
				pmid = request.getParameter("pmid");
			}

			if (request.getParameter("startdate") != null) {
				startdate = request.getParameter("startdate");
			}

			if (request.getParameter("enddate") != null) {
				enddate = request.getParameter("enddate");
			}

			pmAssignmentVO.setPmassignmentid(pmassignmentid);
			pmAssignmentVO.setProjectid(projectid);
			pmAssignmentVO.setPmname(pmname);
			pmAssignmentVO.setPmID(pmid);
			pmAssignmentVO.setProjectname(projectname);
			pmAssignmentVO.setStartdate(startdate);
			pmAssignmentVO.setEnddate(enddate);

		} catch (Exception e) {
			throw new Exception("获取项目经理任期对象表单信息错误！");
		}
		return pmAssignmentVO;
	}
}
