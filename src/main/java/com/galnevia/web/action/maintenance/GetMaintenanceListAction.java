/*
 * Searches maintenance records by turning request parameters into a string of SQL conditions, each
 * beginning with and. That string is sent, with an identifyperson value, to the getMaintenanceList
 * command of maintenanceService, and the returned list and display flag go onto the request. The
 * three private helpers guard the string. Text filters go inside quoted LIKE patterns after
 * escapeSql. Numeric and date filters are inserted unquoted and are added only when isNumber or
 * isDate accepts them.
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMaintenanceListAction extends Action {
	public GetMaintenanceListAction() {
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// For input a'b the result is a''b. Percent and underscore are left untouched, so they
		// still act as LIKE wildcards inside the pattern.
		return value.replace("'", "''");
	}

	// only plain integers may go into the unquoted numeric conditions
	private static boolean isNumber(String value) {
		// Accepts an optional leading minus followed by one or more digits and nothing else. So -1
		// and 42 pass, while 4.2, 12a and the empty string fail.
		return value.matches("-?\\d+");
	}

	// only a plain year, month and day may go into the unquoted date conditions
	private static boolean isDate(String value) {
		// Only the first ten characters are checked, so a date followed by a time still passes.
		// They must be four digits, two and two, separated by a hyphen, slash or dot. The length
		// test keeps substring from throwing on shorter input; month and day ranges are not
		// checked.
		return value.length() >= 10
				&& value.substring(0, 10).matches("\\d{4}[-/.]\\d{2}[-/.]\\d{2}");
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		// Without a type the search defaults to 1, the only value under which any filter is built.
		String type = request.getParameter("type");
		if(type==null)
		{
			type="1";
		}
		String maintenancename = request.getParameter("maintenancename");;
		String maintenancecode =request.getParameter("maintenancecode");
		String departmentfrom =request.getParameter("departmentfrom");
		String systemtype =request.getParameter("systemtype");
		String responsedepartmentid =request.getParameter("responsedepartmentid");
		String status = request.getParameter("status");
		String identifyperson =request.getParameter("identifyperson");
		// A missing identifyperson becomes empty, so the command always receives a string under
		// that key.
		if(identifyperson==null){identifyperson="";}
		String planStartDate = request.getParameter("planStartDate");
		String planEndDate = request.getParameter("planEndDate");
		String regStartDate = request.getParameter("regStartDate");
		String regEndDate = request.getParameter("regEndDate");
		
		String whereToString = "";
		// Filters are built only when type is 1 and maintenancename is present. The other
		// parameters in this block are dereferenced without null checks, so they must be sent
		// whenever maintenancename is.
		if(maintenancename!=null&&type.equals("1"))
		{
			if (!(maintenancename.equals(""))){
				whereToString = whereToString
						+ "  and maintenancename like '%" + escapeSql(maintenancename) + "%'";
			}
			if (!(maintenancecode.equals(""))) {
				whereToString = whereToString
						+ " and maintenancecode like '%" + escapeSql(maintenancecode) + "%'";
			}		
			// The value -1 means no selection for the department, system type and status lists, as
			// 0 or empty does for the responsible department. Such values add no condition.
			if (!(departmentfrom.equals("-1")) && isNumber(departmentfrom)) {
				whereToString = whereToString
						+ " and departmentfrom ="
						+ departmentfrom;
			}
			if (!(systemtype.equals("-1")) && isNumber(systemtype)) {
				whereToString = whereToString
						+ " and systemtype ="
						+ systemtype;
			}
			if (!(responsedepartmentid.equals("0"))&&!(responsedepartmentid.equals("")) && isNumber(responsedepartmentid)) {
				whereToString = whereToString
						+ " and responsedepartmentid ="
						+ responsedepartmentid;
			}
			if (!(status.equals("-1")) && isNumber(status)) {
				whereToString = whereToString
						+ " and status ="
						+ status;
			}
			
			// Each date bound keeps only its first ten characters, adds a time of day and goes
			// through DateUtil.convertDate, whose result is appended as it is. The plan bounds
			// filter on deliverydate.
			if (!(planStartDate.equals("")) && isDate(planStartDate)) {
				String planstartdate = DateUtil.convertDate(planStartDate.substring(0,10)+" 00:00:00");
				whereToString = whereToString
						+ " and deliverydate >="
						+ planstartdate;
			}
			if (!(planEndDate.equals("")) && isDate(planEndDate)) {
				String planenddate = DateUtil.convertDate(planEndDate.substring(0,10)+" 00:00:00");
				whereToString = whereToString
						+ " and deliverydate <="
						+ planenddate;
			}
			if (!(regStartDate.equals("")) && isDate(regStartDate)) {
				String regstartdate = DateUtil.convertDate(regStartDate.substring(0,10)+" 00:00:00");
				whereToString = whereToString
						+ " and regdate >="
						+ regstartdate;
			}
			if (!(regEndDate.equals("")) && isDate(regEndDate)) {
				// The registration end bound uses 23:59:59, so records registered at any time on
				// the end day match. The plan end bound uses 00:00:00 and so matches only up to
				// the start of its day.
				String regenddate = DateUtil.convertDate(regEndDate.substring(0,10)+" 23:59:59");
				whereToString = whereToString
						+ " and regdate <="
						+ regenddate;
			}
				
		}
		else
		{
			// Outside a filtered search both values sent to the command are empty: the where
			// string was never extended and identifyperson is cleared here.
			identifyperson="";
		}
		
		HashMap data = new HashMap();
		data.put("whereToString",whereToString);
		data.put("identifyperson",identifyperson);
		try {
			CommandResponse cr = tranUtil.doProcess(data, "getMaintenanceList", "maintenanceService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap rs = cr.getData();
			// The list comes back under maintenanceList in the response data and is placed on the
			// request under the same name.
			request.setAttribute("maintenanceList",(ArrayList)rs.get("maintenanceList"));
			request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
