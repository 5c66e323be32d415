/*
 * Serves project manager term queries: action=list returns one page of terms filtered by a
 * condition built from the search form, and action=one returns a single term by id. Both branches
 * send a parameter map through TranUtil.doProcess to pmAssignmentService with the session's
 * userInfo. They check the CommandResponse for null, then the fail flag, then the exception flag,
 * and copy the returned data map into request attributes for the list or one forward.
 * validateQueryCondition assembles the where clause text that the list branch passes as
 * queryCondition.
 */
package com.galnevia.web.action.wbs.projectManagerTerm;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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
 * 查询项目经理任期
 */
public class SearchPMTermAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (request.getParameter("action").equals("list")) {
			try {

				HttpSession session = request.getSession();
				TranUtil tu = new TranUtil();
				UserInfo ui = (UserInfo) session.getAttribute("userInfo");

				HashMap params = new HashMap();
				String queryCondition = validateQueryCondition(request);
				// Paging defaults to page 1 with a fixed page size of 10, and only pageNo can come
				// from the request. A non-numeric value throws NumberFormatException, which is not
				// a CommandException and so propagates out of execute.
				int pageNo = 1;
				int pagesize = 10;
				if (request.getParameter("pageNo") != null
						&& !request.getParameter("pageNo").equals("")) {
					pageNo = Integer.parseInt(request.getParameter("pageNo"));

				}
				params.put("queryCondition", queryCondition);
				params.put("pageNo", new Integer(pageNo));
				params.put("pageSize", new Integer(pagesize));

				// 调用类的方法
				CommandResponse rs = tu.doProcess(params,
						"searchPMAssignmentList", "pmAssignmentService", ui);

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
					HashMap map = rs.getData();
					
					// pageTotal, pageNo and roleID are cast to Integer, so a value of another type
					// in the data map throws ClassCastException here.
					request.setAttribute("pmassignmentList", map
							.get("pmassignmentList"));
					request.setAttribute("pageTotal", (Integer) map.get("pageTotal"));
					request.setAttribute("pageNo", (Integer) map.get("pageNo"));
					request.setAttribute("roleID", (Integer) map.get("roleID"));
					// displayFlag comes from the response itself rather than from its data map.
					request.setAttribute("displayFlag", new Integer(rs.getDisplayFlag()));
				}
			} catch (CommandException e) {
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ e.getMessage());
				return mapping.findForward("error");
			}
			return mapping.findForward("list");
		} else if (request.getParameter("action").equals("one")) {
			try {

				HttpSession session = request.getSession();
				TranUtil tu = new TranUtil();
				UserInfo ui = (UserInfo) session.getAttribute("userInfo");

				HashMap params = new HashMap();
				int pmassignmentid = 0;
				// An absent or empty id is sent as 0 rather than rejected.
				if (request.getParameter("pmassignmentid") != null
						&& !request.getParameter("pmassignmentid").equals("")) {
					pmassignmentid = Integer.parseInt(request
							.getParameter("pmassignmentid"));
				}
				params.put("pmassignmentid", new Integer(pmassignmentid));

				// 调用类的方法
				CommandResponse rs = tu.doProcess(params,
						"searchPMAssignmentOne", "pmAssignmentService", ui);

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
					HashMap map = rs.getData();
					request.setAttribute("pmAssignmentVO", map
							.get("pmAssignmentVO"));
					request.setAttribute("displayFlag", new Integer(rs.getDisplayFlag()));
				}
			} catch (CommandException e) {
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ e.getMessage());
				return mapping.findForward("error");
			}
			return mapping.findForward("one");
		}

		else {
			request.setAttribute("errorMessage", "方法不存在!");
			return mapping.findForward("error");
		}
	}

	public String validateQueryCondition(HttpServletRequest request)
			throws Exception {
		String querycondition = "";
		try {
			String pjname = "";
			String name = "";
			String start1 = "";
			String start2 = "";
			String end1 = "";
			String end2 = "";
			
			pjname = request.getParameter("pjname");
			name = request.getParameter("name");
			start1 = request.getParameter("start1");
			start2 = request.getParameter("start2");
			end1 = request.getParameter("end1");
			end2 = request.getParameter("end2");

			if (pjname != null) {
				// The literal text "null" is treated like an empty field, so a form that echoes a
				// null value back adds no filter.
				if (!pjname.equals("null") && !pjname.equals("")) {
					querycondition += " and projectid in (select projectid from pj_baseinfo where projectname like '%"
						+ escapeSql(pjname) + "%')";
				}
			}

			if (name != null) {
				if (!name.equals("null") && !name.equals("")) {
					// The name filter matches pmname against the userIDs of users whose userName
					// contains the text, so pmname is compared as a user ID here.
					querycondition += " and pmname in (select userID from org_userInfo where userName like '%"
						+ escapeSql(name) + "%')";
				}
			}

			if (start1 != null) {
				if (!start1.equals("null") && !start1.equals("")) {
					// The four date fields are passed to TO_DATE with the YYYY-MM-DD pattern, so
					// they must arrive in that form. start1 and start2 bound startdate from below
					// and above, and end1 and end2 bound enddate the same way.
					querycondition += " and startdate >= TO_DATE('" + escapeSql(start1) + "','YYYY-MM-DD') ";
				}
			}

			if (start2 != null) {
				if (!start2.equals("null") && !start2.equals("")) {
					querycondition += " and startdate <= TO_DATE('" + escapeSql(start2) + "','YYYY-MM-DD') ";
				}
			}

			if (end1 != null) {
				if (!end1.equals("null") && !end1.equals("")) {
					querycondition += " and enddate >= TO_DATE('" + escapeSql(end1) + "','YYYY-MM-DD') ";
				}
			}

			if (end2 != null) {
				if (!end2.equals("null") && !end2.equals("")) {
					querycondition += " and enddate <= TO_DATE('" + escapeSql(end2) + "','YYYY-MM-DD') ";
				}
			}

			// 去掉开头的 " and"
			if (!querycondition.equals("")) {
				// With one name filter the text is " and pmname in (...)". Cutting the first four
				// characters leaves " pmname in (...)", so the result reads "where  pmname in
				// (...)" with a double space. With no filters the empty string is returned and no
				// where is added.
				querycondition = querycondition.substring(4, querycondition
						.length());
				querycondition = "where " + querycondition;
			}

		} catch (Exception e) {
			throw new Exception("获取查询条件错误！");
		}
		return querycondition;
	}

	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Each single quote is doubled, so the input it's becomes it''s inside the quoted literal;
		// escapeSql is only called on non-null values.
		return value.replace("'", "''");
	}
}
