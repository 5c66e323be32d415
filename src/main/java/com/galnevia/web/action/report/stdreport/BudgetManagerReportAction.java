/*
 * Serves the budget-manager report screens: each request names a report in the themethod
 * parameter, and execute routes it to a handler that copies the needed request parameters into a
 * map and runs the matching operation of budgetManagerReportService through TranUtil. isError
 * turns a missing or failed service reply into an errorMessage attribute and the error forward.
 * Report handlers then either write the service's JSON rows back as a grid reply, or, when
 * dumpExcel is not "0", build an ExportExcelUtilVO column layout, produce the Excel file and reply
 * with its name. The tree and list handlers instead turn the service's rows into JSON text by hand
 * and print it straight to the response.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.standard.service.BudgetManagerReportService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for the budget reports; helpers such as setRequest, Write2Page, genChart,
 * getExelName and getData come from GenReportAction.
 */
public class BudgetManagerReportAction extends GenReportAction {

	/**
	 * Class-wide logger, created once from this class's name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(BudgetManagerReportAction.class.getName());

	/**
	 * Dispatches on themethod; every handler that writes its own reply returns null so Struts does
	 * no forward, while failures return the "error" forward with errorMessage set on the request.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			// Hands the request to the base action first, so it is set before any handler or
			// base-class helper below runs.
			this.setRequest(request);

			// Matched case-insensitively below, so "initprojectcostreport" and
			// "INITPROJECTCOSTREPORT" reach the same handler.
			String theMethod = request.getParameter("themethod");

			if ("initProjectCostReport".equalsIgnoreCase(theMethod)) {
				return projectCostReport(mapping, form, request, response);
			} else if ("initProjectCostPlan".equalsIgnoreCase(theMethod)) {
				return projectCostPlan(mapping, form, request, response);
			} else if ("initPeriodProjectCostReport".equalsIgnoreCase(theMethod)) {
				return periodProjectCostReport(mapping, form, request, response);
			} else if ("initCapitationPlan".equalsIgnoreCase(theMethod)) {
				return capitationPlan(mapping, form, request, response);
			} else if ("initperiodCapitationPlan".equalsIgnoreCase(theMethod)) {
				// Although this key is spelled with a lower-case p, equalsIgnoreCase still matches
				// it, and the handler calls the service operation "initPeriodCapitationPlan".
				return periodCapitationPlan(mapping, form, request, response);
			} else if ("initBudgetSumReport".equalsIgnoreCase(theMethod)) {
				return BudgetSumReport(mapping, form, request, response);
			} else if ("initFeeSumReport".equalsIgnoreCase(theMethod)) {
				return FeeSumReport(mapping, form, request, response);
			} else if ("initProjectCostReportCon".equalsIgnoreCase(theMethod)) {
				return projectCostReportCon(mapping, form, request, response);
			} else if ("initProjectCostReportCon1".equalsIgnoreCase(theMethod)) {
				return projectCostReportCon1(mapping, form, request, response);
			} else if ("initProjectCostReportCon2".equalsIgnoreCase(theMethod)) {
				return projectCostReportCon2(mapping, form, request, response);
			} else if ("getDeptObj".equalsIgnoreCase(theMethod)) {
				return getDeptObj(mapping, form, request, response);
			} else if ("costPlan".equalsIgnoreCase(theMethod)) {
				// Inline handler that sends the same six parameters to the same service operation
				// as projectCostPlan, but replies with a different entry of the result.
				TranUtil tu = new TranUtil();
				HashMap<String, String> thePara = new HashMap<String, String>();
	    		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
	    		
	    		String costTypeId = request.getParameter("costtypeid"); // 成本类型ID
	    		String projectId = request.getParameter("projectID"); // 项目ID
	    		String dumpExcel = request.getParameter("dumpExcel");
	    		String dataClass = request.getParameter("dataclass");
	    		String financeYear = request.getParameter("financeyear");
	    		String amount = request.getParameter("amount");
				
	    		thePara.put("costtypeid", costTypeId);
	    		thePara.put("projectid", projectId);
	    		thePara.put("dumpExcel", dumpExcel);
	    		thePara.put("dataclass", dataClass);
	    		thePara.put("financeyear", financeYear);
	    		thePara.put("amount", amount);
				// Runs the cost-plan operation as the session user; the result's data map must
				// hold a "json2" entry, or the toString call below throws and the catch forwards
				// to error.
				CommandResponse result = tu.doProcess(thePara, "initProjectCostPlan", "budgetManagerReportService", theUser);
				String jsonStr = (result.getData().get("json2")).toString();
				// Writes the json2 text as it is, with no grid wrapper, chart or Excel branch,
				// unlike the path through returnDataforprojectcost.
				Write2Page(jsonStr, response);
	    		// Null tells Struts the response has already been written.
	    		return null;
			}
		} catch (Exception ex) {
			// Any exception from a branch, including a missing parameter or an absent data entry,
			// ends here with its message added to the error text.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		// Reached when themethod is absent or matches no branch; nothing is written and no forward
		// is chosen.
		return null;
	}

	/**
	 * Shared output step for the five project reports; type picks the Excel layout (1 cost report,
	 * 2 cost plan, 3 period cost, 4 capitation plan, 5 period capitation) and only types 2 and 4
	 * use years and calyear, which is why the other callers pass an empty Vector and 0.
	 */
	protected void returnDataforprojectcost(HttpServletRequest request, HttpServletResponse response, String jsonStr, int pageSize, int type, Vector years, int calyear) throws Exception {

		// The dumpExcel parameter must be present, since calling equals on null throws; "0" means
		// show on screen, and any other value means export.
		if (request.getParameter("dumpExcel").equals("0")) {
			// 将页面所需的JSON数据返回到前台
			StringBuffer sb = new StringBuffer();
			// Wraps the rows in a JavaScript-style object literal with single-quoted keys and
			// values; each caller passes 5, so totalProperty always reads '5' whatever the row
			// count.
			sb.append("{'successProperty':true,'totalProperty':'" + pageSize + "',root:[" + jsonStr + "]}");
			String successJson = sb.toString();
			// The chart is built from the same rows before the grid reply is written.
			genChart(request, jsonStr);
			Write2Page(successJson, response);
		} else {
			// Only type 1 reads isBase; with "true" the sheet gets eight columns, and otherwise
			// four.
			if (type == 1) {
				// 组装Excel的标题
				String isBase = request.getParameter("isBase");
				ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForProjectCostReport(isBase);
				dumpExceldumpExcelForProjectCostReport(excelUtilShowLogo, jsonStr, response);
			}
			// Types are checked one by one; a type outside 1 to 5 in export mode writes nothing at
			// all.
			if (type == 2) {
				ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForProjectCostPlan(years, calyear);
				dumpExceldumpExcelForProjectCostReport(excelUtilShowLogo, jsonStr, response);
			}
			if (type == 3) {
				ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForPeriodProjectCostReport();
				dumpExceldumpExcelForProjectCostReport(excelUtilShowLogo, jsonStr, response);
			}
			if (type == 4) {
				ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForCapitation(years, calyear);
				dumpExceldumpExcelForProjectCostReport(excelUtilShowLogo, jsonStr, response);
			}
			if (type == 5) {
				ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForPeriodCapitationPlan();
				dumpExceldumpExcelForProjectCostReport(excelUtilShowLogo, jsonStr, response);
			}
		}
	}

	/**
	 * 按成本类型分类的项目预算
	 */
	public ActionForward projectCostReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Each call makes a new TranUtil; the user comes from the "userInfo" session attribute,
		// and a null user is passed on as it is.
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			String costTypeId = request.getParameter("costtypeid"); // 成本类型ID
			String projectId = request.getParameter("projectID"); // 项目ID
			String dumpExcel = request.getParameter("dumpExcel");
			String amount = request.getParameter("amount");

			// Keys in thePara are lower case even where the request parameter name differs, as
			// with projectID becoming "projectid".
			thePara.put("costtypeid", costTypeId);
			thePara.put("projectid", projectId);
			thePara.put("dumpExcel", dumpExcel);
			thePara.put("amount", amount);
			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initProjectCostReport", "budgetManagerReportService", theUser);
			// Stops before reading the data map, so a null or failed reply never reaches the
			// jsonStr lookup.
			if (isError(response1, request))
				return mapping.findForward("error");

			// 返回前台数据
			String jsonStr = (response1.getData().get("jsonStr")).toString();

			// Type 1 picks the cost-type layout; the empty Vector and 0 are ignored for this type.
			this.returnDataforprojectcost(request, response, jsonStr, 5, 1, new Vector(), 0);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 分类项目成本计划
	 */
	public ActionForward projectCostPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Same parameter set as the costPlan branch of execute, but reads jsonStr and the year
		// settings so that it can label the exported columns.
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			String costTypeId = request.getParameter("costtypeid"); // 成本类型ID
			String projectId = request.getParameter("projectID"); // 项目ID
			String dumpExcel = request.getParameter("dumpExcel");
			String dataClass = request.getParameter("dataclass");
			String financeYear = request.getParameter("financeyear");
			String amount = request.getParameter("amount");

			thePara.put("costtypeid", costTypeId);
			thePara.put("projectid", projectId);
			thePara.put("dumpExcel", dumpExcel);
			thePara.put("dataclass", dataClass);
			thePara.put("financeyear", financeYear);
			thePara.put("amount", amount);

			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initProjectCostPlan", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");

			// Expects "jsonStr", "yearconfig" (a Vector of past-year labels) and, when financeyear
			// is "0", "projectyear" in the service data.
			HashMap data = response1.getData();
			String jsonStr = data.get("jsonStr").toString();
			Vector years = (Vector) data.get("yearconfig");
			int projectyear = 0;
			// financeyear must be present; "0" means the service picks the year, e.g. projectyear
			// 10 gives calyear 10, while financeyear "12" is parsed as 12; non-numeric text throws
			// NumberFormatException, caught below.
			if (financeYear.equals("0")) {
				projectyear = Integer.parseInt(data.get("projectyear").toString());
			} else {
				projectyear = Integer.parseInt(financeYear);
			}
			// calyear is the base for the five future-year columns added in
			// getExcelTitlesForProjectCostPlan.
			this.returnDataforprojectcost(request, response, jsonStr, 5, 2, years, projectyear);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 项目阶段报表
	 */
	public ActionForward periodProjectCostReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Same four parameters as projectCostReport, sent to the period operation, and exported
		// with the eight-column period layout.
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			String costTypeId = request.getParameter("costtypeid"); // 成本类型ID
			String projectId = request.getParameter("projectID"); // 项目ID
			String dumpExcel = request.getParameter("dumpExcel");
			String amount = request.getParameter("amount");

			thePara.put("costtypeid", costTypeId);
			thePara.put("projectid", projectId);
			thePara.put("dumpExcel", dumpExcel);
			thePara.put("amount", amount);
			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initPeriodProjectCostReport", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");

			// 返回前台数据
			String jsonStr = (response1.getData().get("jsonStr")).toString();

			// Type 3 has a fixed layout, so years and calyear are unused.
			this.returnDataforprojectcost(request, response, jsonStr, 5, 3, new Vector(), 0);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 分类项目人头计划
	 */
	public ActionForward capitationPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Mirrors projectCostPlan step for step, but runs initCapitationPlan and exports with the
		// capitation title set (type 4).
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			String costTypeId = request.getParameter("costtypeid"); // 成本类型ID
			String projectId = request.getParameter("projectID"); // 项目ID
			String dumpExcel = request.getParameter("dumpExcel");
			String dataClass = request.getParameter("dataclass");
			String financeYear = request.getParameter("financeyear");
			String amount = request.getParameter("amount");

			thePara.put("costtypeid", costTypeId);
			thePara.put("projectid", projectId);
			thePara.put("dumpExcel", dumpExcel);
			thePara.put("dataclass", dataClass);
			thePara.put("financeyear", financeYear);
			thePara.put("amount", amount);

			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initCapitationPlan", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");

			HashMap data = response1.getData();
			String jsonStr = data.get("jsonStr").toString();
			Vector years = (Vector) data.get("yearconfig");
			int projectyear = 0;
			// As in projectCostPlan, "0" takes the service's projectyear, and any other value must
			// parse as an int.
			if (financeYear.equals("0")) {
				projectyear = Integer.parseInt(data.get("projectyear").toString());
			} else {
				projectyear = Integer.parseInt(financeYear);
			}
			this.returnDataforprojectcost(request, response, jsonStr, 5, 4, years, projectyear);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 项目阶段人头汇总
	 */
	public ActionForward periodCapitationPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Mirrors periodProjectCostReport, but runs initPeriodCapitationPlan and exports with type
		// 5.
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			String costTypeId = request.getParameter("costtypeid"); // 成本类型ID
			String projectId = request.getParameter("projectID"); // 项目ID
			String dumpExcel = request.getParameter("dumpExcel");
			String amount = request.getParameter("amount");

			thePara.put("costtypeid", costTypeId);
			thePara.put("projectid", projectId);
			thePara.put("dumpExcel", dumpExcel);
			thePara.put("amount", amount);

			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initPeriodCapitationPlan", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");

			// 返回前台数据
			String jsonStr = (response1.getData().get("jsonStr")).toString();

			this.returnDataforprojectcost(request, response, jsonStr, 5, 5, new Vector(), 0);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Parses the JSON rows with getData, has getExelName build the workbook from the column
	 * layout, and replies with only the produced file name, so the page can fetch the file by that
	 * name.
	 */
	protected void dumpExceldumpExcelForProjectCostReport(ExportExcelUtilVO excelUtilShowLogo, String jsonStr, HttpServletResponse response) {
		String fileName = this.getExelName(excelUtilShowLogo, getData(jsonStr));
		StringBuffer sb = new StringBuffer();
		sb.append("{'success':true,'fileName':'" + fileName + "'}");
		String successJson = sb.toString();

		try {
			// Removes line breaks so the reply reaches the page as a single line.
			response.getWriter().write(successJson.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			// A write failure is only printed; the method returns normally and the client gets no
			// reply body.
			e.printStackTrace();
		}
	}

	// 设置Excel文件的标题
	protected ExportExcelUtilVO getExcelTitlesForProjectCostReport(String isBase) {
		// Each ExportExcelTitleVO maps a row key (setName) to a column header (setDisplayName);
		// dataType 2 is set on every value column and never on the TYPE label column.
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("项目成本类型");
		ExportExcelTitleVO titleVOAsRank;
		ExportExcelTitleVO titleVO1;
		ExportExcelTitleVO titleVO2;
		ExportExcelTitleVO titleVO3;
		ExportExcelTitleVO titleVO4;
		ExportExcelTitleVO titleVO5;
		ExportExcelTitleVO titleVO6;
		ExportExcelTitleVO titleVO7;

		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		// TYPE is the row-label column and carries an empty header.
		titleVOAsRank.setDisplayName("");
		// Only the exact string "true" selects the baseline columns; null or "TRUE" falls to the
		// shorter layout.
		if ("true".equals(isBase)) {
			titleVO1 = new ExportExcelTitleVO();
			titleVO1.setName("FIRSTBASEBUDGET");
			titleVO1.setDisplayName("初次基准");
			titleVO1.setDataType(2);

			titleVO2 = new ExportExcelTitleVO();
			titleVO2.setName("LASTBASEBUDGET");
			titleVO2.setDisplayName("前次基准");
			titleVO2.setDataType(2);

			titleVO3 = new ExportExcelTitleVO();
			titleVO3.setName("BASEBUDGET");
			titleVO3.setDisplayName("批准");
			titleVO3.setDataType(2);

			titleVO4 = new ExportExcelTitleVO();
			titleVO4.setName("BUDGET");
			titleVO4.setDisplayName("预算");
			titleVO4.setDataType(2);

			titleVO5 = new ExportExcelTitleVO();
			titleVO5.setName("BASEMINUSBUD");
			titleVO5.setDisplayName("批准-预算");
			titleVO5.setDataType(2);

			titleVO6 = new ExportExcelTitleVO();
			titleVO6.setName("FEE");
			titleVO6.setDisplayName("实际");
			titleVO6.setDataType(2);

			titleVO7 = new ExportExcelTitleVO();
			titleVO7.setName("BUDMINUSFEE");
			titleVO7.setDisplayName("预算-实际");
			titleVO7.setDataType(2);

			// The order of the adds fixes the left-to-right column order: TYPE, three baselines,
			// budget, approved minus budget, actual, budget minus actual.
			excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);
			excelUtilShowLogo.getTitleVOList().add(titleVO1);
			excelUtilShowLogo.getTitleVOList().add(titleVO2);
			excelUtilShowLogo.getTitleVOList().add(titleVO3);
			excelUtilShowLogo.getTitleVOList().add(titleVO4);
			excelUtilShowLogo.getTitleVOList().add(titleVO5);
			excelUtilShowLogo.getTitleVOList().add(titleVO6);
			excelUtilShowLogo.getTitleVOList().add(titleVO7);
		} else {
			// Short layout: TYPE, budget, actual, and budget minus actual, for four columns in
			// all.
			titleVO4 = new ExportExcelTitleVO();
			titleVO4.setName("BUDGET");
			titleVO4.setDisplayName("预算");
			titleVO4.setDataType(2);

			titleVO6 = new ExportExcelTitleVO();
			titleVO6.setName("FEE");
			titleVO6.setDisplayName("实际");
			titleVO6.setDataType(2);

			titleVO7 = new ExportExcelTitleVO();
			titleVO7.setName("BUDMINUSFEE");
			titleVO7.setDisplayName("预算-实际");
			titleVO7.setDataType(2);

			excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);
			excelUtilShowLogo.getTitleVOList().add(titleVO4);
			excelUtilShowLogo.getTitleVOList().add(titleVO6);
			excelUtilShowLogo.getTitleVOList().add(titleVO7);
		}

		return excelUtilShowLogo;
	}

	/**
	 * Column count is years.size() + 10; for example three configured years give TYPE, three
	 * totals, three year columns, five future years and one closing total, making 13.
	 */
	protected ExportExcelUtilVO getExcelTitlesForProjectCostPlan(Vector years, int baseyear) throws Exception {
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("项目成本计划");
		ExportExcelTitleVO titleVOAsRank;
		ExportExcelTitleVO titleVO1;
		ExportExcelTitleVO titleVO2;
		ExportExcelTitleVO titleVO3;
		ExportExcelTitleVO titleVO4;
		ExportExcelTitleVO titleVO5;
		ExportExcelTitleVO titleVO6;
		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		titleVOAsRank.setDisplayName("");
		// Unlike the fixed layouts, each column is added at once, so the add order here is the
		// column order.
		excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);

		titleVO1 = new ExportExcelTitleVO();
		titleVO1.setName("CALENDARYEARTOTAL");
		titleVO1.setDisplayName("历年总计");
		titleVO1.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO1);

		titleVO2 = new ExportExcelTitleVO();
		titleVO2.setName("CUMULATIVEFISCALYEAR");
		titleVO2.setDisplayName("财年前累计");
		titleVO2.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO2);

		titleVO3 = new ExportExcelTitleVO();
		titleVO3.setName("FISCALYEARTOTAL");
		titleVO3.setDisplayName("财年小计");
		titleVO3.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO3);

		// One column per configured year, keyed REVOLUTION0, REVOLUTION1, and so on, with the year
		// value's toString as header; an empty Vector adds none, and a null one throws.
		for (int i = 0; i < years.size(); i++) {
			titleVO4 = new ExportExcelTitleVO();
			titleVO4.setName("REVOLUTION" + i);
			titleVO4.setDisplayName(years.get(i).toString());
			titleVO4.setDataType(2);
			excelUtilShowLogo.getTitleVOList().add(titleVO4);
		}
		// Always five future-year columns after baseyear: with baseyear 10 the headers read 11,
		// 12, 13, 14 and 15, keyed NEXTREVOLUTION0 to NEXTREVOLUTION4.
		for (int i = 0; i < 5; i++) {
			titleVO5 = new ExportExcelTitleVO();
			titleVO5.setName("NEXTREVOLUTION" + i);
			titleVO5.setDisplayName(Integer.toString((baseyear + 1) + i));
			titleVO5.setDataType(2);
			excelUtilShowLogo.getTitleVOList().add(titleVO5);
		}

		// Closes the sheet with the after-fiscal-year total, keyed with a trailing 2 to keep it
		// apart from CUMULATIVEFISCALYEAR.
		titleVO6 = new ExportExcelTitleVO();
		titleVO6.setName("CUMULATIVEFISCALYEAR2");
		titleVO6.setDisplayName("财年后累计");
		titleVO6.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO6);

		return excelUtilShowLogo;
	}

	/**
	 * The same eight columns as the baseline branch of the cost report, under the same file name;
	 * only the row data differs.
	 */
	protected ExportExcelUtilVO getExcelTitlesForPeriodProjectCostReport() {
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("项目成本类型");
		ExportExcelTitleVO titleVOAsRank;
		ExportExcelTitleVO titleVO1;
		ExportExcelTitleVO titleVO2;
		ExportExcelTitleVO titleVO3;
		ExportExcelTitleVO titleVO4;
		ExportExcelTitleVO titleVO5;
		ExportExcelTitleVO titleVO6;
		ExportExcelTitleVO titleVO7;

		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		titleVOAsRank.setDisplayName("");

		titleVO1 = new ExportExcelTitleVO();
		titleVO1.setName("FIRSTBASEBUDGET");
		titleVO1.setDisplayName("初次基准");
		titleVO1.setDataType(2);

		titleVO2 = new ExportExcelTitleVO();
		titleVO2.setName("LASTBASEBUDGET");
		titleVO2.setDisplayName("前次基准");
		titleVO2.setDataType(2);

		titleVO3 = new ExportExcelTitleVO();
		titleVO3.setName("BASEBUDGET");
		titleVO3.setDisplayName("批准");
		titleVO3.setDataType(2);

		titleVO4 = new ExportExcelTitleVO();
		titleVO4.setName("BUDGET");
		titleVO4.setDisplayName("预算");
		titleVO4.setDataType(2);

		titleVO5 = new ExportExcelTitleVO();
		titleVO5.setName("BASEMINUSBUD");
		titleVO5.setDisplayName("批准-预算");
		titleVO5.setDataType(2);

		titleVO6 = new ExportExcelTitleVO();
		titleVO6.setName("FEE");
		titleVO6.setDisplayName("实际");
		titleVO6.setDataType(2);

		titleVO7 = new ExportExcelTitleVO();
		titleVO7.setName("BUDMINUSFEE");
		titleVO7.setDisplayName("预算-实际");
		titleVO7.setDataType(2);

		excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);
		excelUtilShowLogo.getTitleVOList().add(titleVO1);
		excelUtilShowLogo.getTitleVOList().add(titleVO2);
		excelUtilShowLogo.getTitleVOList().add(titleVO3);
		excelUtilShowLogo.getTitleVOList().add(titleVO4);
		excelUtilShowLogo.getTitleVOList().add(titleVO5);
		excelUtilShowLogo.getTitleVOList().add(titleVO6);
		excelUtilShowLogo.getTitleVOList().add(titleVO7);
		return excelUtilShowLogo;
	}

	/**
	 * Builds the same keys and order as getExcelTitlesForProjectCostPlan, so the capitation rows
	 * must use those key names; only the file name differs.
	 */
	protected ExportExcelUtilVO getExcelTitlesForCapitation(Vector years, int baseyear) throws Exception {
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("人头计划");
		ExportExcelTitleVO titleVOAsRank;
		ExportExcelTitleVO titleVO1;
		ExportExcelTitleVO titleVO2;
		ExportExcelTitleVO titleVO3;
		ExportExcelTitleVO titleVO4;
		ExportExcelTitleVO titleVO5;
		ExportExcelTitleVO titleVO6;

		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		titleVOAsRank.setDisplayName("");
		excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);

		titleVO1 = new ExportExcelTitleVO();
		titleVO1.setName("CALENDARYEARTOTAL");
		titleVO1.setDisplayName("历年总计");
		titleVO1.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO1);

		titleVO2 = new ExportExcelTitleVO();
		titleVO2.setName("CUMULATIVEFISCALYEAR");
		titleVO2.setDisplayName("财年前累计");
		titleVO2.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO2);

		titleVO3 = new ExportExcelTitleVO();
		titleVO3.setName("FISCALYEARTOTAL");
		titleVO3.setDisplayName("财年小计");
		titleVO3.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO3);

		for (int i = 0; i < years.size(); i++) {
			titleVO4 = new ExportExcelTitleVO();
			titleVO4.setName("REVOLUTION" + i);
			titleVO4.setDisplayName(years.get(i).toString());
			titleVO4.setDataType(2);
			excelUtilShowLogo.getTitleVOList().add(titleVO4);
		}
		// Future years again start one after baseyear, so baseyear 0 from a service would give
		// headers 1 to 5.
		for (int i = 0; i < 5; i++) {
			titleVO5 = new ExportExcelTitleVO();
			titleVO5.setName("NEXTREVOLUTION" + i);
			titleVO5.setDisplayName(Integer.toString((baseyear + 1) + i));
			titleVO5.setDataType(2);
			excelUtilShowLogo.getTitleVOList().add(titleVO5);
		}

		titleVO6 = new ExportExcelTitleVO();
		titleVO6.setName("CUMULATIVEFISCALYEAR2");
		titleVO6.setDisplayName("财年后累计");
		titleVO6.setDataType(2);
		excelUtilShowLogo.getTitleVOList().add(titleVO6);

		return excelUtilShowLogo;
	}

	/**
	 * Period capitation export reuses the eight baseline and budget columns with its own file
	 * name.
	 */
	protected ExportExcelUtilVO getExcelTitlesForPeriodCapitationPlan() {
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("项目阶段人力汇总");
		ExportExcelTitleVO titleVOAsRank;
		ExportExcelTitleVO titleVO1;
		ExportExcelTitleVO titleVO2;
		ExportExcelTitleVO titleVO3;
		ExportExcelTitleVO titleVO4;
		ExportExcelTitleVO titleVO5;
		ExportExcelTitleVO titleVO6;
		ExportExcelTitleVO titleVO7;

		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		titleVOAsRank.setDisplayName("");

		titleVO1 = new ExportExcelTitleVO();
		titleVO1.setName("FIRSTBASEBUDGET");
		titleVO1.setDisplayName("初次基准");
		titleVO1.setDataType(2);

		titleVO2 = new ExportExcelTitleVO();
		titleVO2.setName("LASTBASEBUDGET");
		titleVO2.setDisplayName("前次基准");
		titleVO2.setDataType(2);

		titleVO3 = new ExportExcelTitleVO();
		titleVO3.setName("BASEBUDGET");
		titleVO3.setDisplayName("批准");
		titleVO3.setDataType(2);

		titleVO4 = new ExportExcelTitleVO();
		titleVO4.setName("BUDGET");
		titleVO4.setDisplayName("预算");
		titleVO4.setDataType(2);

		titleVO5 = new ExportExcelTitleVO();
		titleVO5.setName("BASEMINUSBUD");
		titleVO5.setDisplayName("批准-预算");
		titleVO5.setDataType(2);

		titleVO6 = new ExportExcelTitleVO();
		titleVO6.setName("FEE");
		titleVO6.setDisplayName("实际");
		titleVO6.setDataType(2);

		titleVO7 = new ExportExcelTitleVO();
		titleVO7.setName("BUDMINUSFEE");
		titleVO7.setDisplayName("预算-实际");
		titleVO7.setDataType(2);

		// TYPE goes first, so row labels fill the leftmost column.
		excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);
		excelUtilShowLogo.getTitleVOList().add(titleVO1);
		excelUtilShowLogo.getTitleVOList().add(titleVO2);
		excelUtilShowLogo.getTitleVOList().add(titleVO3);
		excelUtilShowLogo.getTitleVOList().add(titleVO4);
		excelUtilShowLogo.getTitleVOList().add(titleVO5);
		excelUtilShowLogo.getTitleVOList().add(titleVO6);
		excelUtilShowLogo.getTitleVOList().add(titleVO7);
		return excelUtilShowLogo;
	}

	/**
	 * Output step for the budget sum report; it mirrors returnDataforprojectcost but has a single
	 * export layout, built from the months the user picked.
	 */
	protected void returnDataForBudgetSumReport(HttpServletRequest request, HttpServletResponse response, String jsonStr, int pageSize) throws IOException {

		// As in the project reports, dumpExcel must be present and "0" means an on-screen reply.
		if (request.getParameter("dumpExcel").equals("0")) {
			// 将页面所需的JSON数据返回到前台
			StringBuffer sb = new StringBuffer();
			sb.append("{'successProperty':true,'totalProperty':'" + pageSize + "',root:[" + jsonStr + "]}");
			String successJson = sb.toString();

			genChart(request, jsonStr);

			Write2Page(successJson, response);
		} else {
			// Re-read from the request instead of passed in, so the headers match the months that
			// were sent to the service.
			String monthList = request.getParameter("monthList");
			// 根据所选月份组装Excel的标题
			ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForBudgetSumReport(monthList);
			dumpExceldumpExcelForBudgetSumReport(excelUtilShowLogo, jsonStr, response);
		}
	}

	/**
	 * Sends the filters to the budget sum operation; each value is put into thePara as it arrived,
	 * and absent ones go in as null.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward BudgetSumReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		HashMap<String, String> thePara = new HashMap<String, String>();

		try {
			String costType = request.getParameter("costtype"); //费用类型
			String unCostType = request.getParameter("uncosttype"); //成本类型
			String monthList = request.getParameter("monthList"); //期间
			String departmentId = request.getParameter("departmentid"); //部门
			String containSub = request.getParameter("containsub"); //包含子部门
			String dumpExcel = request.getParameter("dumpExcel");

			thePara.put("uncosttype", unCostType);
			thePara.put("costtype", costType);
			thePara.put("monthList", monthList);
			thePara.put("departmentid", departmentId);
			thePara.put("containsub", containSub);
			thePara.put("dumpExcel", dumpExcel);
			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initBudgetSumReport", "budgetManagerReportService", theUser);
			// On failure errorMessage is already set by isError, so only the forward is needed
			// here.
			if (isError(response1, request))
				return mapping.findForward("error");
			String jsonStr = (response1.getData().get("jsonStr")).toString();
			// 5 is again the fixed totalProperty value for the grid reply.
			this.returnDataForBudgetSumReport(request, response, jsonStr, 5);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Same reply path as the project-cost export, except that this layout's first row is set to
	 * 28, which the project-cost export never sets.
	 */
	protected void dumpExceldumpExcelForBudgetSumReport(ExportExcelUtilVO excelUtilShowLogo, String jsonStr, HttpServletResponse response) {
		excelUtilShowLogo.setFirstRow(28);

		String fileName = this.getExelName(excelUtilShowLogo, getData(jsonStr));
		StringBuffer sb = new StringBuffer();
		sb.append("{'success':true,'fileName':'" + fileName + "'}");
		String successJson = sb.toString();

		try {
			response.getWriter().write(successJson.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 设置Excel文件的标题
	protected ExportExcelUtilVO getExcelTitlesForBudgetSumReport(String monthList) {
		// monthList must be present, since split on null throws NullPointerException, which the
		// handler's catch turns into the error forward.
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("未来12月预算汇总");

		// For example "1,2,3" gives three headers "1", "2" and "3", keyed MONTH1 to MONTH3; an
		// empty string gives one column with an empty header.
		String months[] = monthList.split(",");
		ExportExcelTitleVO monthVO;
		ExportExcelTitleVO titleVOAsRank;

		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		titleVOAsRank.setDisplayName("");
		excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);

		for (int i = 0; i < months.length; i++) {
			monthVO = new ExportExcelTitleVO();
			// Keys count from 1, not 0, so row data must use MONTH1 for the first month.
			monthVO.setName("MONTH" + (i + 1));
			monthVO.setDisplayName(months[i]);
			monthVO.setDataType(2);
			excelUtilShowLogo.getTitleVOList().add(monthVO);
		}

		return excelUtilShowLogo;
	}

	/**
	 * Same as returnDataForBudgetSumReport, except that the export uses the fee-sum file name.
	 */
	protected void returnDataForFeeSumReport(HttpServletRequest request, HttpServletResponse response, String jsonStr, int pageSize) throws IOException {

		if (request.getParameter("dumpExcel").equals("0")) {
			// 将页面所需的JSON数据返回到前台
			StringBuffer sb = new StringBuffer();
			sb.append("{'successProperty':true,'totalProperty':'" + pageSize + "',root:[" + jsonStr + "]}");
			String successJson = sb.toString();

			genChart(request, jsonStr);

			Write2Page(successJson, response);
		} else {
			String monthList = request.getParameter("monthList");
			// 根据所选月份组装Excel的标题
			ExportExcelUtilVO excelUtilShowLogo = getExcelTitlesForFeeSumReport(monthList);
			dumpExceldumpExcelForFeeSumReport(excelUtilShowLogo, jsonStr, response);
		}
	}

	/**
	 * Same six filters as BudgetSumReport, sent to initFeeSumReport; the reply path differs only
	 * in the export file name.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward FeeSumReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		HashMap<String, String> thePara = new HashMap<String, String>();

		try {
			String costType = request.getParameter("costtype");
			String unCostType = request.getParameter("uncosttype");
			String monthList = request.getParameter("monthList");
			String departmentId = request.getParameter("departmentid");
			String containSub = request.getParameter("containsub");
			String dumpExcel = request.getParameter("dumpExcel");

			thePara.put("uncosttype", unCostType);
			thePara.put("costtype", costType);
			thePara.put("monthList", monthList);
			thePara.put("departmentid", departmentId);
			thePara.put("containsub", containSub);
			thePara.put("dumpExcel", dumpExcel);

			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initFeeSumReport", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");
			// The data map must hold jsonStr here, or toString on null throws and the catch
			// forwards to error.
			String jsonStr = (response1.getData().get("jsonStr")).toString();
			this.returnDataForFeeSumReport(request, response, jsonStr, 5);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Same first-row value as the budget sum export before the file is built.
	 */
	protected void dumpExceldumpExcelForFeeSumReport(ExportExcelUtilVO excelUtilShowLogo, String jsonStr, HttpServletResponse response) {
		excelUtilShowLogo.setFirstRow(28);

		String fileName = this.getExelName(excelUtilShowLogo, getData(jsonStr));
		StringBuffer sb = new StringBuffer();
		sb.append("{'success':true,'fileName':'" + fileName + "'}");
		String successJson = sb.toString();

		try {
			response.getWriter().write(successJson.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 设置Excel文件的标题
	protected ExportExcelUtilVO getExcelTitlesForFeeSumReport(String monthList) {
		// Column building matches getExcelTitlesForBudgetSumReport, so both sum reports share the
		// MONTHn key scheme.
		ExportExcelUtilVO excelUtilShowLogo = new ExportExcelUtilVO();
		excelUtilShowLogo.setFilename("最近12月费用汇总");

		String months[] = monthList.split(",");
		ExportExcelTitleVO monthVO;

		ExportExcelTitleVO titleVOAsRank;

		titleVOAsRank = new ExportExcelTitleVO();
		titleVOAsRank.setName("TYPE");
		titleVOAsRank.setDisplayName("");
		excelUtilShowLogo.getTitleVOList().add(titleVOAsRank);

		for (int i = 0; i < months.length; i++) {
			monthVO = new ExportExcelTitleVO();
			monthVO.setName("MONTH" + (i + 1));
			monthVO.setDisplayName(months[i]);
			monthVO.setDataType(2);
			excelUtilShowLogo.getTitleVOList().add(monthVO);
		}
		return excelUtilShowLogo;
	}

	/** 成本类型树 **/
	public ActionForward projectCostReportCon1(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Prints a cost-type tree for a tree grid, with each row's id, name, parent id and whether
		// it has children.
		TranUtil tu = new TranUtil();
		BudgetManagerReportService bs = new BudgetManagerReportService();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initProjectCostReportCon1", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");
			// Rows are Hashtables; each must have non-null ID, NAME and PARENTID, or toString
			// throws and the request ends at the error forward.
			Vector costTypeVO = (Vector) response1.getData().get("costTypeVO");// 成本类型表
			// 收集所有父节点ID，用于判断叶子节点
			StringBuilder sbVal = new StringBuilder();
			// First pass: collects every row's parent id into a comma list, so a row is a branch
			// exactly when its own id appears there.
			if (costTypeVO == null || costTypeVO.size() == 0) {
			} else {
				for (int j = 0; j < costTypeVO.size(); j++) {
					Hashtable costType2 = (Hashtable) costTypeVO.get(j);
					sbVal.append(costType2.get("PARENTID").toString());
					sbVal.append(",");
				}
			}
			String str = "";
			// The leading comma puts commas on both sides of every parent id; e.g. rows (1 parent
			// 0), (3 parent 1), (5 parent 3) give ",0,1,3,".
			str = "," + sbVal.toString();
			StringBuffer sb = new StringBuffer();
			sb.append("{totalProperty:1,successProperty:true,root:[");

			if (costTypeVO == null || costTypeVO.size() == 0) {
			} else {
				for (int i = 0; i < costTypeVO.size(); i++) {
					Hashtable costType1 = (Hashtable) costTypeVO.get(i);
					boolean leaf = true;
					// Output is built by hand, so quotes in ID or NAME values go into the text as
					// they are.
					String id = costType1.get("ID").toString();
					String name = costType1.get("NAME").toString();
					String parent = costType1.get("PARENTID").toString();
					if (parent.equals("0")) {
						parent = "0";
					}
					// Matching ",id," on the delimited list avoids partial hits: with ",0,1,3," id
					// 3 finds ",3," and is a branch, id 5 does not and is a leaf, and an id 1
					// would not match a parent 13.
					if (str.contains("," + id + ",")) {
						leaf = false;
					} else {
						leaf = true;
					}
					// Only the last row skips the trailing comma, so the array has no dangling
					// separator; an empty list gives "root:[]".
					if (i == costTypeVO.size() - 1) {
						// _parent is written without quotes, so it appears as a number in the
						// reply.
						sb.append("{\"_id\":\'" + id + "\',\"name\":\'" + name + "\',\"_parent\":" + parent + ",\"_is_leaf\":" + leaf + "}");
					} else {
						sb.append("{\"_id\":\'" + id + "\',\"name\":\'" + name + "\',\"_parent\":" + parent + ",\"_is_leaf\":" + leaf + "}");
						sb.append(",");
					}
				}
			}
			sb.append("]}");
			// Prints straight to the response writer; the null return means no forward.
			response.getWriter().print(sb);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/** 资源类型 **/
	public ActionForward projectCostReportCon2(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Flat list of resource types in the same root wrapper, with no parent or leaf fields.
		TranUtil tu = new TranUtil();
		new BudgetManagerReportService();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initProjectCostReportCon2", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");
			// Read from "resourcetypevo", not "costTypeVO"; a missing entry yields an empty root
			// array.
			Vector costTypeVO = (Vector) response1.getData().get("resourcetypevo");// 资源类型表
			StringBuffer sb = new StringBuffer();
			sb.append("{totalProperty:1,successProperty:true,root:[");

			if (costTypeVO == null || costTypeVO.size() == 0) {
			} else {
				for (int j = 0; j < costTypeVO.size(); j++) {
					Hashtable costType1 = (Hashtable) costTypeVO.get(j);
					String id = costType1.get("ID").toString();
					String name = costType1.get("NAME").toString();
					// Same last-row rule as the tree: every element but the last is followed by a
					// comma.
					if (j == costTypeVO.size() - 1) {
						sb.append("{\"_id\":\'" + id + "\',\"name\":\'" + name + "\'}");
					} else {
						sb.append("{\"_id\":\'" + id + "\',\"name\":\'" + name + "\'}");
						sb.append(",");
					}
				}
			}
			sb.append("]}");
			response.getWriter().print(sb);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/** 成本类型 **/
	public ActionForward projectCostReportCon(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		// Cost types as a flat option list for a selector, using an "options" wrapper and "id"
		// instead of "_id".
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			// 调用服务
			CommandResponse response1 = tu.doProcess(thePara, "initProjectCostReportCon", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");
			Vector costTypeVO = (Vector) response1.getData().get("costTypeVO");// 成本类型表
			StringBuffer sb = new StringBuffer();
			sb.append("{options:[");

			if (costTypeVO == null || costTypeVO.size() == 0) {
			} else {
				for (int j = 0; j < costTypeVO.size(); j++) {
					Hashtable costType1 = (Hashtable) costTypeVO.get(j);
					String id = costType1.get("ID").toString();
					String name = costType1.get("NAME").toString();
					if (j == costTypeVO.size() - 1) {
						sb.append("{\"id\":\'" + id + "\',\"name\":\'" + name + "\'}");
					} else {
						// Here the comma is folded into the same append, which gives the same text
						// as a separate append.
						sb.append("{\"id\":\'" + id + "\',\"name\":\'" + name + "\'},");
					}
				}
			}
			sb.append("]}");
			response.getWriter().print(sb);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Passes the service's department reply through to the page unchanged.
	 */
	public ActionForward getDeptObj(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// 获取当前的用户
		UserInfo theUser = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		// 封装数据到Map中
		HashMap<String, String> thePara = new HashMap<String, String>();
		try {
			// No request parameters are sent; the service works from the user alone.
			CommandResponse response1 = tu.doProcess(thePara, "getDeptObj", "budgetManagerReportService", theUser);
			if (isError(response1, request))
				return mapping.findForward("error");

			// 返回前台数据
			String theStr = (String) response1.getData().get("returnVal");
			// The returnVal entry is cast to String and printed as it is; a null entry prints
			// "null".
			response.getWriter().print(theStr);
			return null;
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Checks the reply in three steps and records the first problem found: no reply, fail flag, or
	 * exception flag, each with its own errorMessage prefix.
	 */
	@Override
	public boolean isError(CommandResponse response, HttpServletRequest request) {
		boolean isError = false;
		// Checked first so the later getFailFlag and getIsException calls are never made on a null
		// reply; the !isError guards skip them once an error is found.
		if (!isError && response == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}

		// A failed call reports its retMsg; with the flag set, the exception check below is
		// skipped, so its message cannot replace this one.
		if (!isError && response.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
			isError = true;
		}

		// Reached only for a reply that exists and has no fail flag; with neither flag set, the
		// method returns false.
		if (!isError && response.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
			isError = true;
		}
		return isError;
	}
}
