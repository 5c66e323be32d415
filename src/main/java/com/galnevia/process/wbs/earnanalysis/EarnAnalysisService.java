/*
 * Builds the data for the earned value analysis screen, choosing the work by the request's action
 * name. "prepareAnalysis" and "prepareAnalysisOfBar" return only the current finance year and the
 * project name. "analysis" walks the project's fiscal periods and uses ProjectPerformance to
 * collect one PV, EV, AC and EAC value per period. It then passes those series, and per-WBS rows
 * from EarnAnalysisDAO, to EarnAnalysisXML, which returns a summary tree table and a line chart as
 * XML strings. Failures are reported through the response's fail flag and message.
 */
package com.galnevia.process.wbs.earnanalysis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.system.financecalendar.vo.FinanceCalendarVO;
import com.galnevia.process.wbs.earnanalysis.bean.EarnAnalysisXML;
import com.galnevia.process.wbs.earnanalysis.dao.EarnAnalysisDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class EarnAnalysisService extends AbstractService {
	
	private static ILogger log = LoggerManager.getInstance().create(EarnAnalysisService.class.getName());
	
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap hashMap = request.getData();
		try {
			EarnAnalysisDAO dao = new EarnAnalysisDAO();
			if (action.equals("prepareAnalysis") || action.equals("prepareAnalysisOfBar")) {
				String typeFlag = (String)hashMap.get("type");
				String projectId = (String)hashMap.get("projectID");
				String currFiscalYear = dao.getCurrentFinanceYear(dbm);
				
				String projectName = null;  
				// Without a projectID, projectName stays null and is still put in the map.
				if (projectId != null)
					projectName = dao.getProjectName(dbm, projectId);
				
				HashMap m = new HashMap();
				m.put("financeYear", currFiscalYear);
				m.put("projectName", projectName);
				response.setData(m);
			} else if (action.equals("analysis")) {
				// projectID, costoption and eac go through Integer.parseInt, and planOption is
				// compared with equals. A missing or non-numeric value therefore throws, which the
				// outer catch turns into a failure response.
				String projectIDF = (String) hashMap.get("projectID");
				String eacflag = (String) hashMap.get("eac");
				String costoption = (String) hashMap.get("costoption");
				String planOption = (String) hashMap.get("planOption");
				String startData = (String) hashMap.get("startData");

				EarnAnalysisXML earnAnalysisXML = new EarnAnalysisXML();
				List columnName = new ArrayList();
				// Line names line up by position with lineData: PV, EV, AC, EAC.
				String[] lineName = { "PV", "EV", "AC", "EAC" };
				List pvData = new ArrayList();
				List evData = new ArrayList();
				List acData = new ArrayList();

				List eacList = new ArrayList();
				// lineData holds the same list objects, so values added later to pvData, evData,
				// acData and eacList show up here without copying.
				List[] lineData = new List[4];
				lineData[0] = pvData;
				lineData[1] = evData;
				lineData[2] = acData;
				lineData[3] = eacList;

				// These keep the AC and EV of the selected fiscal month. They stay 0 if that month
				// is never reached, which hides the EAC line when eac is 1.
				double currentAC = 0;
				double currentEV = 0;

				int paraId = 0;
				ProjectPerformance performance = new ProjectPerformance(dbm,
						Integer.parseInt(projectIDF));

				// Any planOption other than 0, 1, 3 or 4 leaves paraId at 0.
				if (planOption.equals("1"))
					paraId = ProjectPerformance.BUDGET_PLAN;
				if (planOption.equals("0"))
					paraId = ProjectPerformance.BUDGET_BASE;
				if (planOption.equals("4"))
					paraId = ProjectPerformance.BUDGET_PRE;
				if (planOption.equals("3")) {
					paraId = ProjectPerformance.BUDGET_FIRST;
				}

				// Number of fiscal periods in a year, used to roll the period counter over into
				// the next year.
				int periodsPerYear = dbm
						.executeQueryInt("select periodyear from cfg_system");

				// 取所选财务月对应的财务年度和期数
				String fiscalName = startData == null ? null : startData.replace("'", "''");
				int nowFiscalYear = dbm
						.executeQueryInt("select fiscalyear from cfg_fiscalyearpara where fiscalname='"
								+ fiscalName + "' and delflag=0");
				int nowFiscalNumber = dbm
						.executeQueryInt("select fiscalnumber from cfg_fiscalyearpara where fiscalname='"
								+ fiscalName + "' and delflag=0");

				// With costoption 0 the figures use cost (costFlag true), and with 1 they do not
				// (false). Any other non-2 value keeps the default true.
				if (Integer.parseInt(costoption) != 2) { // 非工作量挣值分析

					boolean costFlag = true;
					if (costoption.equals("0"))
						costFlag = true;
					if (costoption.equals("1"))
						costFlag = false;

					// The earliest budget row (paraid 0, by start date) gives the first column,
					// and the latest row, from the descending query below, gives the last.
					Iterator beginIterator = dbm
							.executeQueryVector3("select a.*  from pj_financebudget a,cfg_fiscalyearpara b where a.fiscalyear=b.fiscalyear and a.fiscalnumber=b.fiscalnumber and a.projectid='"
									+ projectIDF
									+ "' and a.paraid=0 order by b.startdate asc").iterator();
					int begincolum_fiscalyear = 0;
					int begincolum_fiscalnumber = 0;
					if (beginIterator.hasNext()) {
						Hashtable t2 = (Hashtable) beginIterator.next();

						// The row keys are upper-case column names.
						begincolum_fiscalyear = Integer.parseInt((String) t2
								.get("fiscalyear".toUpperCase()));
						begincolum_fiscalnumber = Integer.parseInt((String) t2
								.get("fiscalnumber".toUpperCase()));
					}
					Iterator finishIterator = dbm
							.executeQueryVector3("select a.*  from pj_financebudget a,cfg_fiscalyearpara b where a.fiscalyear=b.fiscalyear and a.fiscalnumber=b.fiscalnumber and a.projectid='"
									+ projectIDF
									+ "' and a.paraid=0 order by b.startdate desc").iterator();
					int finishcolum_fiscalyear = 0;
					int finishcolum_fiscalnumber = 0;
					if (finishIterator.hasNext()) {
						Hashtable t2 = (Hashtable) finishIterator.next();

						finishcolum_fiscalyear = Integer.parseInt((String) t2
								.get("fiscalyear".toUpperCase()));
						finishcolum_fiscalnumber = Integer.parseInt((String) t2
								.get("fiscalnumber".toUpperCase()));
					}
					// whiteFlag stays true through the selected month itself and turns false only
					// after that month has been added.
					boolean whiteFlag = true; //尚未越过所选财务月
					int i = begincolum_fiscalyear;
					int igeshu = begincolum_fiscalnumber;
					// Walks year and period pairs from start to finish inclusive. With no budget
					// rows, both bounds are 0-0, so the loop runs exactly once and produces the
					// column "0-00".
					while (true) {
						if (!(i < finishcolum_fiscalyear || i == finishcolum_fiscalyear
								&& igeshu <= finishcolum_fiscalnumber))
							break;
						// Periods below 10 are zero-padded: year 2024, period 3 gives "2024-03".
						if (igeshu < 10)
							columnName.add(String.valueOf(i) + "-0"
									+ String.valueOf(igeshu));
						else
							columnName.add(String.valueOf(i) + "-"
									+ String.valueOf(igeshu));

						// init loads the period that the following getPV, getEV, getAC and getEAC
						// calls read, so it must come first.
						performance.init(i, igeshu, paraId, costFlag);

						pvData.add(String.valueOf(performance.getPV()));
						//所选财务月之后的EV、AC值为 -10
						if (whiteFlag) {
							evData.add(String.valueOf(performance.getEV()));
							acData.add(String.valueOf(performance.getAC()));
						} else {
							evData.add(String.valueOf("-10"));
							acData.add(String.valueOf("-10"));
						}

						if (nowFiscalYear == i && nowFiscalNumber == igeshu) {
							currentAC = performance.getAC();
							currentEV = performance.getEV();
							whiteFlag = false;
						}

						// The EAC series is -10 before the selected month, that month's AC at the
						// month itself, and getEAC(eacflag) after it. The chart line therefore
						// starts from actual cost.
						if (whiteFlag) {
							eacList.add(String.valueOf("-10"));
						} else {
							if (nowFiscalYear == i && nowFiscalNumber == igeshu) {
								eacList.add(String.valueOf(performance.getAC()));
							} else {
								eacList.add(String.valueOf(performance
										.getEAC(Integer.parseInt(eacflag))));
							}
						}

						// Example with 12 periods: 2023-12 moves on to 2024-01.
						if (igeshu != periodsPerYear) {
							igeshu++;
						} else {
							igeshu = 1;
							i++;
						}
					}

				} else { // 工作量挣值分析
					// 取得起始财务月list
					List fyMonthList = dao.getfyMonthList(dbm, projectIDF);
					// The workload branch takes its columns and fiscal names directly from the
					// DAO's month list and applies the same EV, AC and EAC cut-off rules as the
					// cost branch.
					boolean whiteFlag = true; //尚未越过所选财务月
					for (int i = 0; i < fyMonthList.size(); i++) {
						FinanceCalendarVO fcvo = (FinanceCalendarVO) fyMonthList
								.get(i);
						
						columnName.add(fcvo.getFiscalName());
						performance.initWorkload(fcvo.getFiscalYear(), fcvo
								.getFiscalNumber(), paraId);

						pvData.add(String.valueOf(performance.getPV()));
						if (whiteFlag) {
							evData.add(String.valueOf(performance.getEV()));
							acData.add(String.valueOf(performance.getAC()));
						} else {
							evData.add(String.valueOf("-10"));
							acData.add(String.valueOf("-10"));
						}

						if (nowFiscalYear == fcvo.getFiscalYear()
								&& nowFiscalNumber == fcvo.getFiscalNumber()) {
							currentAC = performance.getAC();
							currentEV = performance.getEV();
							whiteFlag = false;
						}

						if (whiteFlag) {
							eacList.add(String.valueOf("-10"));
						}else{
							if (nowFiscalYear == fcvo.getFiscalYear()
									&& nowFiscalNumber == fcvo.getFiscalNumber()) {
								eacList.add(String.valueOf(performance.getAC()));
							} else {
								eacList.add(String.valueOf(performance.getEAC(Integer.parseInt(eacflag))));
							}
						}
						 
					}
				}

				String secondTreeXML = null;
				String analysisTreeXML = null;

				// A failure while building the XML returns at once, with the exception's toString
				// as the message.
				try {
					/** 准备压头xml数据 * */
					List openLeverList = dao.getLeverOfSecondTree(dbm, projectIDF, costoption); // 得到压头树的级别列表

					List data = dao.getSecondTreeInfo(dbm, projectIDF, planOption, costoption, startData); // 组织将要显示在压头树上的数据
					String decimalLength = dao.getDecimalLength(dbm);
					secondTreeXML = earnAnalysisXML.getXMLofSecondTree(openLeverList, data,
							Integer.parseInt(eacflag), decimalLength);

					/** 准备挣值分析图xml数据 * */
					String[] tmpLineName = null;

					// EAC选项为1且当前EV或AC为0时图表里不显示EAC线
					if (Integer.parseInt(eacflag) == 1 && (currentEV == 0 || currentAC == 0)) {
						// With eac 1 and a zero current EV or AC, only the first three series are
						// charted.
						tmpLineName = new String[] { "PV", "EV", "AC" };
						List[] lineDataTmp = new List[3];
						lineDataTmp[0] = lineData[0];
						lineDataTmp[1] = lineData[1];
						lineDataTmp[2] = lineData[2];

						analysisTreeXML = earnAnalysisXML.getAnalysisTree(columnName,
								lineDataTmp, tmpLineName);
					} else {
						analysisTreeXML = earnAnalysisXML.getAnalysisTree(columnName,
								lineData, lineName);
					}

				} catch (Exception pce) {
					response.setRetMsg(pce.toString());
					response.setFailFlag(true);
					return response;
				}
				// With no columns, or only the "0-00" column from the no-budget case, a fixed
				// one-column all-zero chart replaces the generated one. getAnalysisTree returns ""
				// when there are no columns.
				if (columnName.isEmpty()
						|| (columnName.size() == 1 && columnName.get(0).equals(
								"0-00"))) {
					analysisTreeXML = "<?xml version=\"1.0\" encoding=\"gb2312\"?><GridReport xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"GridReport.xsd\" Associate=\"0\" DisMode=\"2\" Click=\"0\" Legend=\"1\" AddUp=\"0\"><Columns><Column Name=\"0-00\" /></Columns><Lines><Line Name=\"PV\"><Series Value=\"0.0\" Index=\"1\" /></Line><Line Name=\"EV\"><Series Value=\"0.0\" Index=\"1\" /></Line><Line Name=\"AC\"><Series Value=\"0.0\" Index=\"1\" /></Line><Line Name=\"EAC\" ><Series Value=\"0.0\" Index=\"1\" /></Line></Lines></GridReport>";
				}
				HashMap returnMap = new HashMap();
				// num is the column count: 1 for the "0-00" case and 0 when the list is empty.
				returnMap.put("num", String.valueOf(columnName.size()));
				returnMap.put("xmlTop", secondTreeXML);
				returnMap.put("xmlBottom", analysisTreeXML);

				response.setData(returnMap);
			}
		} catch (Exception e) {
			// Catches failures outside the inner XML try, such as parse errors or database errors.
			// They are logged and returned with getMessage as the message.
			log.error("RiskService [message]" + e.getMessage() + " [String]"
					+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

}
