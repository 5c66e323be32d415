/*
 * Handles a request that adds one period's report to a control panel. It builds a
 * ControlPanelReportVO from the panel, period, fiscal and date parameters and collects one
 * ControlPanelItem for each submitted itemID. Both are sent under "panelInfo" and "itemList" to
 * the "addControlPanelReport" command of "controlPanelService" via TranUtil. The command's result
 * becomes the "success" or "error" forward, with any message stored in the request attribute
 * "errorMessage".
 */
package com.galnevia.web.action.wbs.controlPanel;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelItem;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelReportVO;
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

/**
 * 新增计划挣值报告数据Action
 *
 */
public class AddControlPanelReportAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();
		
		String projectID = request.getParameter("projectID");
		
		ControlPanelReportVO cpReport = new ControlPanelReportVO();
		
		// All parsing, including the item values below, runs before the try block, so a bad number
		// throws out of execute rather than giving the error forward.
		cpReport.setCtlPanelID(Integer.parseInt(request.getParameter("ctlPanelID")));
		// The period ID arrives in the parameter named "reportID".
		cpReport.setCtlPeriodID(Integer.parseInt(request.getParameter("reportID")));
		cpReport.setFiscalYear(Integer.parseInt(request.getParameter("fiscalYear")));
		cpReport.setFiscalNumber(Integer.parseInt(request.getParameter("fiscalNumber")));
		// The begin and end dates are stored as the raw request strings, without parsing.
		cpReport.setBeginDate(request.getParameter("beginDate"));
		cpReport.setEndDate(request.getParameter("endDate"));
		
		String[] itemIDList = request.getParameterValues("itemID");
		List itemList = new ArrayList();
		
		// When no itemID is sent, itemList stays empty and is still passed to the command.
		if (itemIDList != null)
		{
			for (int i=0; i<itemIDList.length; i++)
			{
				ControlPanelItem item = new ControlPanelItem();
				item.setCtlItemID(Integer.parseInt(itemIDList[i]));
				item.setFiscalYear(cpReport.getFiscalYear());
				item.setFiscalNumber(cpReport.getFiscalNumber());
				// Each item's value comes from a parameter named by the item ID itself. For
				// example, itemID=12 with parameter 12=3.5 gives an item with ID 12 and value 3.5,
				// stamped with the report's fiscal year and number.
				item.setItemValue(Double.parseDouble(request.getParameter(itemIDList[i])));
				
				itemList.add(item);
			}
		}
		
		HashMap map = new HashMap();
		map.put("panelInfo", cpReport);
		map.put("itemList", itemList);
		
		try {
			CommandResponse response1 = tranUtil.doProcess(map, "addControlPanelReport", "controlPanelService", userInfo);

			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (response1.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			if (response1.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
