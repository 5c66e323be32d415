/*
 * Unpublishes project-dynamic rows: every id in the "iids" request parameter gets isusestatus 0,
 * the change is committed, and the request forwards to "success".
 */
package com.galnevia.vocation.pjdynamic;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnfabuPjdynamicAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DBManager db = null;
		try {
			db = new DBManager();
			db.newConnection();
			/**
			 * iids 主键id
			 */
			String[] iids = request.getParameterValues("iids");
			String id = "";
			 // Builds the IN list from the ids, so ["7","8"] becomes '7','8'. Each id is escaped
			 // with sqlText.
			 for(int i=0;i<iids.length;i++){
                 if(i==0){
                	 id = id + "'" + sqlText(iids[i]) + "'";
                  }else{
                	 id = id + "," + "'" + sqlText(iids[i]) + "'";
                  }
              }
			 String sql = "update pj_dynamic set isusestatus=0 where iid in ("+id+")";
	            // The UPDATE is run through db.delete, then committed explicitly.
	            db.delete(sql);
				db.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			// An SQLException is rethrown after finally closes the connection. Any other exception
			// is only printed, and the request still forwards to "success".
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeConnection();
		}
		return mapping.findForward("success");
	}
	
	/**
	 * null becomes "" and each ' is doubled, so an id stays inside its quoted literal.
	 */
	private static String sqlText(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	public String getStringValue(String str) {
		str = StringUtils.isBlank(str) ? "" : str;
		return str;
	}

	public int getIntValue(String str) {
		str = StringUtils.isBlank(str) ? "0" : str;
		return Integer.parseInt(str);
	}
}
