/*
 * Loads the actual-cost view for one project and fiscal period. It calls the "getActualCost"
 * command through TranUtil and copies the returned fields into request attributes. It also builds
 * the fiscal year choices from the FiscalYearPara parameter. Input comes from request parameters,
 * or from request attributes when no projectID parameter exists. Any null, failed or exceptional
 * reply, or a CommandException, forwards to "error".
 */
package com.galnevia.web.action.finance.actualcost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetActualCostAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo ui = (com.galnevia.web.action.UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil control = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String fiscalMonth = request.getParameter("fiscalMonth");
		String paraid = request.getParameter("paraid");
		String currentPage = request.getParameter("currentPage");
		// All five values are switched to request attributes only when the projectID parameter is
		// null. If projectID is present, any other missing parameter simply stays null.
		if (projectID == null) {
			projectID = (String) request.getAttribute("projectID");
			fiscalYear = (String) request.getAttribute("fiscalYear");
			fiscalMonth = (String) request.getAttribute("fiscalMonth");
			paraid = (String) request.getAttribute("paraid");
			currentPage = (String) request.getAttribute("currentPage");
		}
		// A null or empty year or month is sent as "0"; for example "" becomes "0".
		if (fiscalYear == null || fiscalYear.equals("")) {
			fiscalYear = "0";
		}
		if (fiscalMonth == null || fiscalMonth.equals("")) {
			fiscalMonth = "0";
		}
		String methodName="costMainViewService";
		// "1".equals(paraid) is false for a null paraid, so null keeps the default service name.
		if("1".equals(paraid)){
			methodName="costMainViewService1";
		}
		HashMap hashMap = new HashMap();
		hashMap.put("projectID", projectID);
		hashMap.put("fiscalYear", fiscalYear);
		hashMap.put("fiscalMonth", fiscalMonth);
		hashMap.put("paraid", paraid);
		try {
			CommandResponse cResponse = control.doProcess(hashMap, "getActualCost", methodName, ui);
			if (cResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (cResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cResponse.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap resultMap = cResponse.getData();
			// Year and month shown on the page are the values the command returned, which may
			// differ from the "0" defaults sent.
			request.setAttribute("fiscalYear", (String) resultMap.get("fiscalYear"));
			request.setAttribute("fiscalMonth", (String) resultMap.get("fiscalMonth"));
			request.setAttribute("paraid", paraid);
			request.setAttribute("accountValue", (List) resultMap.get("accountValue"));
			request.setAttribute("projectID", projectID);
			request.setAttribute("displayFlag", String.valueOf(cResponse.getDisplayFlag()));
			FiscalYearPara fiscalYearPara = (FiscalYearPara) ParameterManager.getInstance()
					.getPara("FiscalYearPara");
			List fiscalYearList = fiscalYearPara.getAllValue();
			List fynumberList = null;
			List fyList = new ArrayList();
			List fynumberListtemp = new ArrayList();
			FiscalYearParaInfo fiscalYearParaInfo = null;
			// A non-empty fiscal year list needs this value to be non-null, because the comparison
			// inside the loop calls equals on it.
			String fiscalyear = (String) resultMap.get("fiscalYear");
			// fyList gets each distinct year as a string, in order of first appearance.
			// fynumberListtemp keeps every entry whose year matches the returned year. For
			// example, entries with years A, A, B and returned year A give fyList [A, B] and two
			// matching entries.
			for (int i = 0; i < fiscalYearList.size(); i++) {
				fiscalYearParaInfo = (FiscalYearParaInfo) fiscalYearList.get(i);
				String Tfiscalyear = String.valueOf(fiscalYearParaInfo.fiscalyear);
				if (!fyList.contains(Tfiscalyear)) {
					fyList.add(Tfiscalyear);
				}
				if (fiscalyear.equals(Tfiscalyear)) {
					fynumberListtemp.add(fiscalYearParaInfo);
				}
			}
			request.setAttribute("fyList", fyList);
			request.setAttribute("fynumberList", fynumberListtemp);
			request.setAttribute("projectName", (String) resultMap.get("projectName"));
			request.setAttribute("projectCode", (String) resultMap.get("projectCode"));
			request.setAttribute("typeID", (String) resultMap.get("typeID"));
			// The page number is returned as received and may be null.
			request.setAttribute("currentPage", currentPage);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
