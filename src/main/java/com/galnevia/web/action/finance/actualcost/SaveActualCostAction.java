/*
 * Saves one month of actual cost amounts for a project by building a ProjectCostVO for each
 * submitted finanID and sending the list to saveActualCost on costMainViewService. Each amount is
 * read from a form field whose name combines the month and the finance type id. On success, the
 * fiscal year and month returned by the service, plus paraid and projectID, are set as attributes
 * for the next view; failures forward to "error".
 */
package com.galnevia.web.action.finance.actualcost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveActualCostAction extends Action {
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String fiscalMonth = request.getParameter("fiscalMonth");
		String paraid = request.getParameter("paraid");
		String[] financeInfo = request.getParameterValues("finanID");
		
		List list = new ArrayList();
		
		// With no finanID values the list stays empty, and the call is still made with an empty
		// list.
		if(null != financeInfo)
		{
			for(int i = 0; i < financeInfo.length; ++i)
			{
				ProjectCostVO vo = new ProjectCostVO();
				// projectID, fiscalYear and fiscalMonth are parsed again for each item. A
				// non-numeric value throws NumberFormatException, which the CommandException
				// handler below does not catch.
				vo.projectId = Long.parseLong(projectID);
				vo.financeTypeId = Long.parseLong(financeInfo[i]);
				vo.fiscalyear = Integer.parseInt(fiscalYear);
				vo.fiscalnumber = Integer.parseInt(fiscalMonth);
				// The amount field is named "finan_" + month + "_" + type id, so month 3 and
				// finance type 12 read "finan_3_12".
				String fvalue = request.getParameter("finan_" + fiscalMonth + "_" + financeInfo[i]);
				// Thousands separators are stripped and a blank field counts as zero, so "1,250.5"
				// becomes 1250.5 and "" becomes 0.0.
				fvalue = fvalue.replaceAll(",","");
				if(fvalue.equals(""))
				{
					fvalue = "0";
				}
				vo.postTotalFinValue = Double.parseDouble(fvalue);
				list.add(vo);
			}
		}
		
		HashMap param = new HashMap();
		
		param.put("projectID", projectID);
		param.put("fiscalYear", fiscalYear);
		param.put("fiscalMonth", fiscalMonth);
		param.put("paraid", paraid);
		param.put("list", list);
		
		try {
			CommandResponse res = tu.doProcess(param, "saveActualCost",
					"costMainViewService", userinfo);

			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			;
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap hs = res.getData();
			// The year and month shown next come from the service's data map, cast to String, not
			// from the request.
			request.setAttribute("fiscalYear",(String)hs.get("fiscalYear"));
			request.setAttribute("fiscalMonth", (String)hs.get("fiscalMonth"));
			request.setAttribute("paraid", paraid);
			request.setAttribute("projectID", projectID);
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		
		return mapping.findForward("success");
	}
}
