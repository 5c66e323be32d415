/*
 * Reads problem records from the first sheet of an uploaded Excel workbook and turns them into
 * ProblemVO objects, each carrying a list of ProblemProcessVO follow-up entries. The constructor
 * opens the workbook, and getProblemInfoList walks the rows, checks codes against the pj_problem
 * table through the supplied DBManager, and closes the workbook when it finishes. Display names in
 * the sheet are mapped to numeric codes through the problem-type list and the DictionaryPara
 * entries. Every date cell goes through getDateString, which accepts only year-first or day-first
 * dates.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.problem.vo.ProblemProcessVO;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.web.action.system.tools.ReadExcelFileBean;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ReadExcelFile {
	// 日志
	private static ILogger log = LoggerManager.getInstance().create(ReadExcelFileBean.class.getName());
	private ExcelUtil util = new ExcelUtil();
	/**
	 * Opened by the constructor and closed in the finally block of getProblemInfoList, so each
	 * instance supports a single read of the sheet.
	 */
	private Workbook book = null;

	/**
	 * Both jxl failures are logged and rethrown as a plain Exception that keeps only the message
	 * text, so callers cannot tell a malformed file from an I/O error.
	 */
	public ReadExcelFile(InputStream excelFile) throws Exception {
		try {
			book = Workbook.getWorkbook(excelFile);
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("ReadExcelFile() " + "[message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			log.error("ReadExcelFile() " + "[message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * A row with text in any of columns 0-2 starts a new problem, and a row with all three empty
	 * adds a follow-up entry to the current one. For example, rows A, blank, blank, B give two
	 * problems: A with up to three process entries and B with up to one. Any bad row aborts the
	 * whole import and no partial list is returned.
	 */
	public List getProblemInfoList(DBManager dbm) throws Exception {
		List problemList = new ArrayList(0);
		try {
			// Only the first sheet is read, and row 0 is treated as a header: the loop starts at
			// 1, so a sheet with one row or none returns an empty list.
			Sheet sheet = this.book.getSheet(0);
			int rows = sheet.getRows();
			sheet.getColumns();
			List problemProcessList = new ArrayList();
			ProblemVO problemVO = new ProblemVO();
			ProblemProcessVO problemProcessVO = null;
			for (int i = 1; i < rows; i++) {
				// Row 1 always starts the first problem. From row 2 on, the current problem is
				// flushed whenever a new one begins.
				if (i > 1) {
					if ((sheet.getCell(0, i).getContents().equals("")) && (sheet.getCell(1, i).getContents().equals("")) && (sheet.getCell(2, i).getContents().equals(""))) {
						problemProcessVO = new ProblemProcessVO();
						// A follow-up entry is kept only when remark, handler name and date
						// (columns 10-12) are all filled. A partly filled row is dropped without
						// an error.
						if ((!sheet.getCell(10, i).getContents().equals("")) && (!sheet.getCell(11, i).getContents().equals("")) && (!sheet.getCell(12, i).getContents().equals(""))) {
							problemProcessVO.setRemark(sheet.getCell(10, i).getContents());
							problemProcessVO.setProcessPersonName(sheet.getCell(11, i).getContents());
							// Cell text is read in yyyy-MM-dd form, slashes become dashes and a
							// trailing ";@" format marker is removed before getDateString
							// validates it.
							problemProcessVO.setProcessDate(getDateString(ExcelUtil.getDateText(sheet.getCell(12, i), "yyyy-MM-dd").trim().replaceAll("/", "-").replaceAll(";@", "")));
							problemProcessList.add(problemProcessVO);
						}

						// The final row closes the open problem. Without this, the last problem
						// would never be added, because no later row triggers the flush.
						if (i == rows - 1) {
							problemVO.setProblemProcess(problemProcessList);
							problemList.add(problemVO);
						}
					} else {
						// The previous problem is added here before a new ProblemVO and a new
						// process list are created, so entries never leak between problems.
						problemVO.setProblemProcess(problemProcessList);
						problemList.add(problemVO);
						problemVO = new ProblemVO();
						problemProcessList = new ArrayList();

						problemVO.setProblemCode(sheet.getCell(0, i).getContents());

						if (problemVO.getProblemCode().equals("")) {
							throw new Exception("编号不能为空");
						} else {
							// Quotes are doubled to form a valid SQL literal. Only codes already
							// stored in the database are rejected; two identical codes inside the
							// same sheet are not compared with each other.
							String str = dbm.executeQueryString("select problemcode from pj_problem where problemcode='" + problemVO.getProblemCode().replace("'", "''") + "'");
							if ((str != null) && (!str.equals(""))) {
								throw new Exception("编号出现重复，请确认该变更编号是否唯一");
							}
						}

						// The text in column 1 is matched against each type's display name. No
						// match leaves 0, and if several entries share a name, the last one wins.
						// Status and severity below follow the same rule.
						List problemTypes = problemVO.getProblemTypeList();
						int problemType = 0;
						for (int j = 0; j < problemTypes.size(); j++) {
							ParaInfo para = (ParaInfo) problemTypes.get(j);
							if (sheet.getCell(1, i).getContents().equals(para.name)) {
								problemType = Integer.parseInt(para.value);
							}
						}
						problemVO.setProblemType(problemType);

						problemVO.setDescription(sheet.getCell(2, i).getContents());

						int status = 0;
						DictionaryPara pkb = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
						List problemStatus = pkb.getValue("PJ_PROBLEM_STATUS");
						for (int j = 0; j < problemStatus.size(); j++) {
							ParaInfo nums = (ParaInfo) problemStatus.get(j);
							if (sheet.getCell(3, i).getContents().equals(nums.name)) {
								status = Integer.parseInt(nums.value);
							}
						}
						problemVO.setStatus(status);

						problemVO.setSuggestSolution(sheet.getCell(4, i).getContents());
						problemVO.setEffectanalyse(sheet.getCell(5, i).getContents());
						problemVO.setPrincipalName(sheet.getCell(6, i).getContents());
						// Column 7 is the responsible person's date. An empty cell yields an empty
						// string, and an unrecognised format aborts the import.
						problemVO.setPrincipalDate(getDateString(ExcelUtil.getDateText(sheet.getCell(7, i), "yyyy-MM-dd").trim().replaceAll("/", "-").replaceAll(";@", "")));
						int seriousrank = 0;
						List seriousranks = pkb.getValue("PJ_PROBLEM_SERIOUSRANK");
						for (int j = 0; j < seriousranks.size(); j++) {
							ParaInfo srank = (ParaInfo) seriousranks.get(j);
							if (sheet.getCell(8, i).getContents().equals(srank.name)) {
								seriousrank = Integer.parseInt(srank.value);
							}
						}
						problemVO.setSeriousrank(seriousrank);

						problemVO.setRemark(sheet.getCell(9, i).getContents());

						problemProcessVO = new ProblemProcessVO();
						if ((!sheet.getCell(10, i).getContents().equals("")) && (!sheet.getCell(11, i).getContents().equals("")) && (!sheet.getCell(12, i).getContents().equals(""))) {
							problemProcessVO.setRemark(sheet.getCell(10, i).getContents());
							problemProcessVO.setProcessPersonName(sheet.getCell(11, i).getContents());
							problemProcessVO.setProcessDate(getDateString(ExcelUtil.getDateText(sheet.getCell(12, i), "yyyy-MM-dd").trim().replaceAll("/", "-").replaceAll(";@", "")));
							problemProcessList.add(problemProcessVO);
						}

						if (i == rows - 1) {
							problemVO.setProblemProcess(problemProcessList);
							problemList.add(problemVO);
						}

					}
				} else {
					// This branch repeats the new-problem handling for row 1. There is nothing to
					// flush yet, so it fills the initial ProblemVO directly.
					problemVO.setProblemCode(sheet.getCell(0, i).getContents());

					if (problemVO.getProblemCode().equals("")) {
						throw new Exception("编号不能为空");
					} else {
						String str = dbm.executeQueryString("select problemcode from pj_problem where problemcode='" + problemVO.getProblemCode().replace("'", "''") + "'");
						if ((str != null) && (!str.equals(""))) {
							throw new Exception("编号出现重复，请确认该变更编号是否唯一");
						}
					}

					List problemTypes = problemVO.getProblemTypeList();
					int problemType = 0;
					for (int j = 0; j < problemTypes.size(); j++) {
						ParaInfo para = (ParaInfo) problemTypes.get(j);
						if (sheet.getCell(1, i).getContents().equals(para.name)) {
							problemType = Integer.parseInt(para.value);
						}
					}
					problemVO.setProblemType(problemType);

					problemVO.setDescription(sheet.getCell(2, i).getContents());

					int status = 0;
					DictionaryPara pkb = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
					List problemStatus = pkb.getValue("PJ_PROBLEM_STATUS");
					for (int j = 0; j < problemStatus.size(); j++) {
						ParaInfo nums = (ParaInfo) problemStatus.get(j);
						if (sheet.getCell(3, i).getContents().equals(nums.name)) {
							status = Integer.parseInt(nums.value);
						}
					}
					problemVO.setStatus(status);

					problemVO.setSuggestSolution(sheet.getCell(4, i).getContents());
					problemVO.setEffectanalyse(sheet.getCell(5, i).getContents());
					problemVO.setPrincipalName(sheet.getCell(6, i).getContents());
					problemVO.setPrincipalDate(getDateString(ExcelUtil.getDateText(sheet.getCell(7, i), "yyyy-MM-dd").trim().replaceAll("/", "-").replaceAll(";@", "")));
					int seriousrank = 0;
					List seriousranks = pkb.getValue("PJ_PROBLEM_SERIOUSRANK");
					for (int j = 0; j < seriousranks.size(); j++) {
						ParaInfo srank = (ParaInfo) seriousranks.get(j);
						if (sheet.getCell(8, i).getContents().equals(srank.name)) {
							seriousrank = Integer.parseInt(srank.value);
						}
					}
					problemVO.setSeriousrank(seriousrank);

					problemVO.setRemark(sheet.getCell(9, i).getContents());

					problemProcessVO = new ProblemProcessVO();
					if ((!sheet.getCell(10, i).getContents().equals("")) && (!sheet.getCell(11, i).getContents().equals("")) && (!sheet.getCell(12, i).getContents().equals(""))) {
						problemProcessVO.setRemark(sheet.getCell(10, i).getContents());
						problemProcessVO.setProcessPersonName(sheet.getCell(11, i).getContents());
						problemProcessVO.setProcessDate(getDateString(ExcelUtil.getDateText(sheet.getCell(12, i), "yyyy-MM-dd").trim().replaceAll("/", "-").replaceAll(";@", "")));
						problemProcessList.add(problemProcessVO);
					}

					if (i == rows - 1) {
						problemVO.setProblemProcess(problemProcessList);
						problemList.add(problemVO);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserInfoList() " + "[message]:" + e.getMessage() + " [String]:" + e.toString());
			// Any failure, including the empty or duplicate code messages, is rethrown with its
			// message only. Those messages are what the caller sees.
			throw new Exception(e.getMessage());
		} finally {
			// The workbook is closed even on failure, which is why a second call on the same
			// instance cannot reread it.
			this.book.close();
		}

		return problemList;
	}

	/**
	 * Returns "" for null or empty input, and otherwise normalises slashes and ";@" before
	 * matching. "2021/3/5;@" becomes "2021-3-5" and is returned unchanged, while "5/3/2021"
	 * matches the day-first pattern and is reparsed as dd-MM-yyyy and formatted by DateUtil.
	 */
	public String getDateString(String date) throws Exception {
		String resultString = "";
		try {
			if ((date == null) || (date.equals("")))
				return resultString;
			// The year-first form requires a year from 1000 to 2999, with one- or two-digit month
			// and day.
			String reg1 = "^[12]\\d{3}-(0?\\d|1[012])-(0?\\d|[12]\\d|3[01])$";
			// The day-first form uses the same ranges in reverse order. Day-first is assumed over
			// month-first, so "03/05/2021" is read as 3 May.
			String reg2 = "^(0?\\d|[12]\\d|3[01])-(0?\\d|1[012])-[12]\\d{3}$";

			if (Pattern.matches(reg1, date.replaceAll("/", "-").replaceAll(";@", ""))) {
				resultString = date.replaceAll("/", "-").replaceAll(";@", "");
			} else if (Pattern.matches(reg2, date.replaceAll("/", "-").replaceAll(";@", ""))) {
				new Date();
				resultString = DateUtil.convertDateToString(DateUtil.convertStringToDate("dd-MM-yyyy", date.replaceAll("/", "-").replaceAll(";@", "")));
			} else {
				// Anything else, including a numeric serial or text, fails with the
				// required-format message.
				throw new Exception("日期格式不正确.日期格式为YYYY-MM-DD");
			}

			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getDateString() " + "[message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

}
