/*
 * Lists one page of resource rates for a department, project or user scope. It normalises the
 * paging parameters and builds a ResourceRateVO holding the type and numeric type value. The type
 * then picks the service command, and for department and project scope the id is also set on the
 * TranUtil. On success, the list, total pages, display flag, current page and service message go
 * into request attributes for the sucess view.
 */
package com.galnevia.web.action.system.resourcerate;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewResourceRateAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		HashMap params = new HashMap();
		// A missing page number or one that is zero or negative falls back to 1, for example
		// currentPage=-3 becomes 1. A non-numeric value throws, because this parse is outside any
		// try.
		String currentPageToSet = request.getParameter("currentPage");
		int currentPage = 1;
		if (currentPageToSet != null) {
			currentPage = Integer.parseInt(currentPageToSet);
		}
		if (currentPage <= 0) {
			currentPage = 1;
		}
		// The page size follows the same rule with a default of 20: missing, 0 or -5 all give 20.
		String pageSizeToSet = request.getParameter("pageSize");
		int pageSize = 20;
		if (pageSizeToSet != null) {
			pageSize = Integer.parseInt(pageSizeToSet);
		}
		if (pageSize <= 0) {
			pageSize = 20;
		}
		String type = request.getParameter("type");
		String typeValue = request.getParameter("typeValue");

		ResourceRateVO vo = new ResourceRateVO();
		vo.setType(type);
		try {
			// typeValue is required; if it is missing or non-numeric, the request goes to the
			// error forward before any service call.
			vo.setTypeValue(Integer.parseInt(typeValue));
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		// Paging values are passed to the service as strings, not integers.
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("vo", vo);

		String command = "";

		// Only the exact strings departmentid, projectid or userid choose a command; any other
		// type leaves command empty and that empty name is still sent to doProcess.
		if ("departmentid".equals(type)) {
			// The department id and project id are also set on tranUtil before doProcess is
			// called, which the user scope does not do.
			tranUtil.setDepartmentId(Integer.parseInt(typeValue));
			command = "getResourceRateListOfDept";
		}
		if ("projectid".equals(type)) {
			tranUtil.setProjectId(Integer.parseInt(typeValue));
			command = "getResourceRateListOfPj";
		}
		if ("userid".equals(type)) {
			command = "getResourceRateListOfUsr";
		}
		CommandResponse resp;
		try {
			resp = tranUtil.doProcess(params, command, "resourceRateService", userInfo);

			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			}
			// The list and totalPage are cast straight from the data map; currentPage is echoed
			// from the normalised value, not from the service.
			HashMap map = resp.getData();
			request.setAttribute("resourceRateList", (ArrayList) map.get("resourceRateList"));
			request.setAttribute("totalPage", (String) map.get("totalPage"));
			request.setAttribute("displayFlag", new Integer(resp.getDisplayFlag()));
			request.setAttribute("currentPage", String.valueOf(currentPage));
			request.setAttribute("successMessage", resp.getRetMsg());
			return mapping.findForward("sucess");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
