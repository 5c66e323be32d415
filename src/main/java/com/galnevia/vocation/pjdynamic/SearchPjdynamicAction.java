/*
 * Struts action that loads one page of pj_dynamic rows with idelflag 0, joined with the user name,
 * plus the total page count, into the request attributes vt, pageTotal and pageNo. The submitFlag
 * parameter picks between two forwards.
 */
package com.galnevia.vocation.pjdynamic;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchPjdynamicAction extends Action {
	public SearchPjdynamicAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		DBManager manager = null;
		try {
			manager = new DBManager();
			manager.newConnection();
			// A missing or blank pageNo becomes 0 and then page 1; each page holds 15 rows.
			int pageNo = getIntValue(request.getParameter("pageNo"));
			if (pageNo == 0)
				pageNo = 1;
			int pageSize = 15;
			// Rows with no matching user keep a null username because of the left join; the date
			// is formatted yyyy-mm-dd, and status 1 gets the first label while any other value
			// gets the second.
			String sql = "SELECT dw.*,ou.username,to_char(dw.isusedate,'yyyy-mm-dd') usedate," +
					"decode(dw.isusestatus,1,'已发布','未发布') usestatus FROM pj_dynamic dw LEFT JOIN " +
					"org_userinfo ou ON dw.isuser=ou.userid where idelflag =0 ORDER BY iid ";

			String sqlCount = "select count(*) count from (" + sql + ")";
			int count = manager.executeQueryInt(sqlCount);
			Vector vt = manager.executeQueryVector4LowerCase(sql, pageNo, pageSize);
			// Float division then ceiling: 31 rows give 31/15 = 2.07, so 3 pages; 0 rows give 0.
			int pageTotal = (int) Math.ceil(count / Float.parseFloat(String.valueOf(pageSize)));
			request.setAttribute("vt", vt);
			request.setAttribute("pageTotal", pageTotal);
			request.setAttribute("pageNo", pageNo);

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeConnection();
		}

		String submitFlag = request.getParameter("submitFlag");
		if ("toDynamicLi".equals(submitFlag)) {
			return mapping.findForward("toDynamicLi");
		}
		return mapping.findForward("success");
	}

	public String getStringValue(String value) {
		return StringUtils.isBlank(value) ? "" : value;
	}

	public int getIntValue(String value) {
		return Integer.parseInt(StringUtils.isBlank(value) ? "0" : value);
	}

}
