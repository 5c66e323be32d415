/*
 * Publishes the pj_dynamic rows listed in the repeated iids parameter by setting isusestatus to 1,
 * using the same quoted id list as the delete action. A database error makes it answer HTTP 500;
 * other errors are printed and the request still forwards to "success".
 */
package com.galnevia.vocation.pjdynamic;

import com.galnevia.business.utils.DBManager;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FabuPjdynamicAction extends Action {
	public FabuPjdynamicAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		DBManager manager = null;
		// Set only by an SQLException and checked after the connection is closed.
		boolean failed = false;
		try {
			manager = new DBManager();
			manager.newConnection();
			String[] iids = request.getParameterValues("iids");
			String iid = "";
			// A single id 7 gives '7'; several are joined with commas.
			for (int i = 0; i < iids.length; i++) {
				// 以转义后的字符串常量拼接
				String quoted = "'" + String.valueOf(iids[i]).replace("'", "''") + "'";
				if (i == 0) {
					iid += quoted;
				}else{
					iid +=","+quoted;
				}
			}
			manager.delete("update pj_dynamic set isusestatus=1 where iid in ("+iid+")");
			manager.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			failed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeConnection();
		}

		if (failed) {
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// Returning null tells Struts the response is already complete, so no forward is
			// followed.
			return null;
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
