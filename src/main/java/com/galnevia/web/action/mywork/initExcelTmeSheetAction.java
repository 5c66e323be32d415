/*
 * Prepares the timesheet Excel page. It resolves a type, reads the week start day from the system
 * parameters and asks the access checker for the user's level on a fixed function id. It then
 * forwards to one of three views and stores the level as displayFlag. A database connection is
 * opened for the access check and closed in the finally block on every path, including the
 * returns.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class initExcelTmeSheetAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		AccessChecker accessChecker = AccessChecker.getInstance();
		HashMap otherParam = new HashMap();
		DBManager dbm = new DBManager();
		try {
			String type = request.getParameter("type");

			// Falls back to a type attribute set earlier on the request; if neither the parameter
			// nor the attribute exists, toString throws and the error view is used.
			if (type == null){
				type = request.getAttribute("type").toString();
			}

			// All four id-type entries passed to the access check are zero.
			otherParam.put("IDTYPE_PROJECT", new Long(0));//项目
			otherParam.put("IDTYPE_DEPARTMENT", new Long(0));//部门
			otherParam.put("IDTYPE_RES_TEAM", new Long(0));//资源组
			otherParam.put("IDTYPE_FINANCE", new Long(0));//成本中心

			String startdayofweek = "";
			ParameterManager parameterManager = ParameterManager.getInstance();
			SystemPara systemPara = (SystemPara)parameterManager.getPara("SystemPara");

			List list = systemPara.getAllValue();

			// Only the last SystemInfo in the list decides the value: a blank one yields "0", and
			// an empty list leaves "".
			for (int i = 0; i < list.size(); i++) {
				SystemInfo sf = (SystemInfo) list.get(i);
				if (sf.startdayofweek != null && !sf.startdayofweek.equals("")) {
					startdayofweek = sf.startdayofweek;
				} else {
					startdayofweek = "0";
				}
			}

			// The connection must be opened and handed to the checker before getAccessLevel runs.
			dbm.newConnection();
			accessChecker.setDBM(dbm);
			int i = accessChecker.getAccessLevel(Integer.parseInt(userInfo.getUserID()), 20601, otherParam);
			request.setAttribute("displayFlag", new Integer(i));

			// Type 1 goes to success, type 2 to success2 with startdayofweek set, and any other
			// value to success3.
			if (type.equals("1")){
				return mapping.findForward("success");
			} else if (type.equals("2")){
				request.setAttribute("startdayofweek", startdayofweek);
				return mapping.findForward("success2");
			} else {
				return mapping.findForward("success3");
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage" , "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} finally{
			dbm.closeConnection(dbm.conn);
		}
	}
}
