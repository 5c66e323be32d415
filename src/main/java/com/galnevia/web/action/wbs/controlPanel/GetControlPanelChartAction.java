/*
 * Builds the chart XML strings for one control panel report view. It sends the request parameters
 * to the controlPanelService getData call and checks the response for failure. It then picks the
 * fiscal years the charts cover, using the project start date and the requested year count. The
 * dataType parameter decides which ControlPanelXML calls run and which of xmlStr, xmlStr1 and
 * xmlStr2 get content. All three strings become request attributes before the success forward,
 * while every reported or thrown failure sets errorMessage and forwards to error.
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
 * 查询控制面板数据图表
 * 
 */
public class GetControlPanelChartAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tranUtil = new TranUtil();

		String projectID = request.getParameter("projectID");

		String reportID = request.getParameter("reportID");
		String ctlPanelID = request.getParameter("ctlPanelID");
		String reportVersion = request.getParameter("reportVersion");
		String projectRequire = request.getParameter("projectRequire");
		String dataType = request.getParameter("dataType");

		// All six parameters go into the map as raw strings, null when absent; projectRequire is
		// also parsed locally below to size the fiscal-year list.
		HashMap data = new HashMap();

		data.put("reportID", reportID);
		data.put("projectID", projectID);
		data.put("projectRequire", projectRequire);
		data.put("dataType", dataType);
		data.put("reportVersion", reportVersion);
		data.put("ctlPanelID", ctlPanelID);

		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil
					.doProcess(data, "getData", "controlPanelService", userInfo);
			// Checks run in the order null response, fail flag, exception flag; when both flags
			// are set, the fail-flag message is the one shown because its return comes first.
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {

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

				ControlPanelReportVO panelInfo = (ControlPanelReportVO) commandResponse
						.getData().get("panelInfo");
				HashMap<String, Float> reportData1 = (HashMap<String, Float>) commandResponse
						.getData().get("data1");
				HashMap<String, Float> reportData2 = (HashMap<String, Float>) commandResponse
						.getData().get("data2");

				// 项目开始时间
				DateUtil dateUtil = new DateUtil();
				// The service response must hold a startDate entry, whose toString form is parsed
				// back into a Date; a missing entry throws inside the try and ends at the error
				// forward.
				Date projectStartDate = dateUtil
						.convertStringToDate(commandResponse.getData().get(
								"startDate").toString());

				// 根据项目开始时间和项目要求的会计年数，找到需要的会计年度
				List<FiscalYearParaInfo> fiscalYearInfoList = new ArrayList<FiscalYearParaInfo>();
				List dataList = ((FiscalYearPara) ParameterManager.getInstance()
						.getPara("FiscalYearPara")).getAllValue();
				// An absent or non-numeric projectRequire throws NumberFormatException here, which
				// the general catch turns into an error forward.
				int requireCount = Integer.parseInt(projectRequire);
				int jj = 0;
				List<String> fiscalName = new ArrayList<String>();
				for (int i = 0; i < dataList.size(); i++) {
					FiscalYearParaInfo fiscalYearParaInfo = (FiscalYearParaInfo) dataList
							.get(i);
					// A fiscal year qualifies if it contains the project start date, inclusive at
					// both ends, or begins on or after it; years that ended before the start are
					// skipped.
					if ((fiscalYearParaInfo.startdate.getTime() <= projectStartDate
							.getTime() && fiscalYearParaInfo.enddate.getTime() >= projectStartDate
							.getTime())
							|| fiscalYearParaInfo.startdate.getTime() >= projectStartDate
									.getTime()) {
						// Qualifying years are taken in dataList order until requireCount are
						// held. E.g. with requireCount 2 and the start date inside FY2, FY1 is
						// skipped, FY2 and FY3 are added, and FY4 qualifies but hits the break. A
						// count of zero or less yields no names.
						if (jj >= requireCount) {
							break;
						} else {
							fiscalName.add(fiscalYearParaInfo.fiscalname);
							fiscalYearInfoList.add(fiscalYearParaInfo);
							jj++;
						}
					}
				}

				ControlPanelXML controlPanelXML = new ControlPanelXML();
				String xmlStr = "";
				String xmlStr1 = "";
				String xmlStr2 = "";
				// Only the 控制面板 type fills xmlStr, and only it reads requireBudget, which must
				// parse as a float. A dataType matching no branch leaves all three strings empty
				// yet still forwards to success, and a null dataType throws here and ends at the
				// error forward.
				if (dataType.equals("控制面板")) {
					xmlStr = controlPanelXML.getControlPanelXML(panelInfo,
							Float.parseFloat(request
									.getParameter("requireBudget")),
							requireCount);
					xmlStr1 = controlPanelXML.getReportXML("任务完成度",
							reportData1, fiscalName);
					xmlStr2 = controlPanelXML.getReportXML("缺陷", reportData2,
							fiscalName);
				} else if (dataType.equals("挣值分析")) {
					xmlStr1 = controlPanelXML.getReportXML("挣值分析",
							reportData1, fiscalName);
					xmlStr2 = controlPanelXML.getReportXML("挣值分析",
							reportData2, fiscalName);
				} else if (dataType.equals("绩效")) {
					// Single-chart types fill only xmlStr1, so xmlStr2 stays an empty string for
					// the view.
					xmlStr1 = controlPanelXML.getReportXML("绩效", reportData1,
							fiscalName);
				} else if (dataType.equals("完成度")) {
					xmlStr1 = controlPanelXML.getReportXML("完成度",
							reportData1, fiscalName);
				} else if (dataType.equals("需求")) {
					xmlStr1 = controlPanelXML.getReportXML("需求", reportData1,
							fiscalName);
					xmlStr2 = controlPanelXML.getReportXML("需求", reportData2,
							fiscalName);
				} else if (dataType.equals("流失率")) {
					xmlStr1 = controlPanelXML.getReportXML("流失率",
							reportData1, fiscalName);
					xmlStr2 = controlPanelXML.getReportXML("流失率",
							reportData2, fiscalName);
				} else if (dataType.equals("加班率")) {
					xmlStr1 = controlPanelXML.getReportXML("加班率",
							reportData1, fiscalName);
					xmlStr2 = controlPanelXML.getReportXML("加班率",
							reportData2, fiscalName);
				} else if (dataType.equals("缺陷")) {
					xmlStr1 = controlPanelXML.getReportXML("缺陷", reportData1,
							fiscalName);
				}
				// All three attributes are set even when empty, so the success view always finds
				// them.
				request.setAttribute("xmlStr", xmlStr);
				request.setAttribute("xmlStr1", xmlStr1);
				request.setAttribute("xmlStr2", xmlStr2);
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
