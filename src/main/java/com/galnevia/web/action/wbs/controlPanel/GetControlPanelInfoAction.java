/*
 * Loads one control panel report for a project and builds the list of fiscal years a page needs to
 * display it. Request parameters are copied into a map and sent to the "getControlPanelReport"
 * operation of "controlPanelService" through TranUtil. A successful response is unpacked into
 * request attributes. The project start date is then compared with the fiscal year table from
 * ParameterManager to choose the years to show. Every failure sets an "errorMessage" attribute and
 * returns the "error" forward instead of throwing.
 */
package com.galnevia.web.action.wbs.controlPanel;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelReportVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查询控制面板明细数据
 * 
 */
public class GetControlPanelInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// The session user is not checked for null here and is passed to the service call as it
		// is.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tranUtil = new TranUtil();

		String projectID = request.getParameter("projectID");
		// projectID is parsed before the try block. A missing or non-numeric value is
		// sent to the error forward.
		try {
			tranUtil.setProjectId(Integer.parseInt(projectID));
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		String reportID = request.getParameter("reportID");
		String ctlPanelID = request.getParameter("ctlPanelID");
		String fiscalYear = request.getParameter("fiscalYear");
		// Missing fiscal year, fiscal number and report version each default to the string "0".
		// reportID and ctlPanelID may stay null.
		if (fiscalYear == null) {
			fiscalYear = "0";
		}

		String fiscalNumber = request.getParameter("fiscalNumber");
		if (fiscalNumber == null) {
			fiscalNumber = "0";
		}

		String reportVersion = request.getParameter("reportVersion");
		if (reportVersion == null) {
			reportVersion = "0";
		}

		HashMap data = new HashMap();

		data.put("reportID", reportID);
		// The raw projectID string goes into the map, not the parsed integer given to tranUtil.
		data.put("projectID", projectID);
		data.put("fiscalYear", fiscalYear);
		data.put("fiscalNumber", fiscalNumber);
		data.put("reportVersion", reportVersion);
		data.put("ctlPanelID", ctlPanelID);

		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(data,
					"getControlPanelReport", "controlPanelService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {

				// The fail flag is checked before the exception flag, so a response with both set
				// reports the "调用错误信息!" message.
				if (commandResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}

				request.setAttribute("displayFlag", String
						.valueOf(commandResponse.getDisplayFlag()));
				request.setAttribute("panelInfo", (ControlPanelReportVO) commandResponse
						.getData().get("panelInfo"));
				request.setAttribute("addFiscalList", (List) commandResponse.getData().get("addFiscalList"));

				// 项目开始时间
				DateUtil dateUtil = new DateUtil();
				// If "startDate" is absent, toString throws a NullPointerException, and the
				// generic catch below turns it into the error forward.
				Date projectStartDate = dateUtil
						.convertStringToDate(commandResponse.getData().get(
								"startDate").toString());

				// 根据项目开始时间和项目要求的会计年数，找到需要的会计年度
				List<FiscalYearParaInfo> fiscalYearInfoList = new ArrayList<FiscalYearParaInfo>();
				List dataList = ((FiscalYearPara) ParameterManager.getInstance()
						.getPara("FiscalYearPara")).getAllValue();
				// A missing or non-numeric projectRequire throws NumberFormatException, which
				// reaches the generic catch. A value of 0 or less leaves the fiscal list empty.
				int requireCount = Integer.parseInt(request
						.getParameter("projectRequire"));
				int jj = 0;
				// This takes the fiscal year that contains the start date and the years that begin
				// on or after it, in table order, up to requireCount of them. For example, with
				// years A (ended before the start), B (contains it), C and D, and requireCount 2,
				// the result is B and C.
				for (int i = 0; i < dataList.size(); i++) {
					FiscalYearParaInfo fiscalYearParaInfo = (FiscalYearParaInfo) dataList
							.get(i);
					if ((fiscalYearParaInfo.startdate.getTime() <= projectStartDate
							.getTime() && fiscalYearParaInfo.enddate.getTime() >= projectStartDate
							.getTime())
							|| fiscalYearParaInfo.startdate.getTime() >= projectStartDate
									.getTime()) {
						if (jj >= requireCount) {
							break;
						} else {
							fiscalYearInfoList.add(fiscalYearParaInfo);
							jj++;
						}
					}
				}

				request.setAttribute("fiscalList", fiscalYearInfoList);

				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			// CommandException is caught before the general Exception handler, but both produce
			// the same message prefix.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
