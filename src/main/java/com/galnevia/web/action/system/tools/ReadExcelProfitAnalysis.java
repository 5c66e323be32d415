/*
 * Reads a profit-analysis spreadsheet from an Excel stream and turns each data row of its first
 * sheet into a ProfitAnalysisVO. Each VO carries project, tax, contract and fiscal settings plus a
 * list of ProfitAccountVO amounts. The constructor parses the stream into a jxl Workbook held in a
 * field, and getfitAnalysisInfo then reads that workbook once and closes it. The first sheet's
 * name selects one of two column layouts: row 1 holds the headers, and every later row is matched
 * to them column by column. Cell problems are appended as ErrorVO entries to a list the caller
 * supplies rather than thrown, and project codes are resolved through the passed DBManager.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.ErrorVO;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAccountVO;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAnalysisVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * State is per instance: getfitAnalysisInfo reads the workbook parsed by the constructor and then
 * closes it, so every uploaded file needs a new instance.
 */
public class ReadExcelProfitAnalysis {
	/**
	 * Shared by all instances. The constructor and getfitAnalysisInfo both log failures here,
	 * after printing a stack trace to standard error, and then rethrow.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ReadExcelProfitAnalysis.class.getName());

	private ExcelUtil util = new ExcelUtil();

	/**
	 * Assigned only by the constructor and closed in the finally block of getfitAnalysisInfo, so
	 * calling that method a second time would read a workbook that has already been closed.
	 */
	private Workbook book = null;

	/**
	 * Parses the whole stream into a Workbook before any sheet is read. Both kinds of parse
	 * failure become a plain Exception that carries only the original message, so a caller cannot
	 * tell a malformed file from an I/O error by type. The log line keeps the message and toString
	 * for that purpose.
	 */
	public ReadExcelProfitAnalysis(InputStream excelFile) throws Exception {
		try {
			book = Workbook.getWorkbook(excelFile);
		} catch (BiffException e) {
			// A BiffException means jxl could not read the bytes as an .xls workbook.
			e.printStackTrace();
			log.error("ReadExcelProfitAnalysis() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			// The new exception has no cause attached, so the original stack trace survives only
			// in the output printed and logged just above.
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			// Handled the same way as the parse failure above, for errors raised while reading the
			// stream itself.
			log.error("ReadExcelProfitAnalysis() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Converts the first sheet into one ProfitAnalysisVO for each data row that supplies a project
	 * code, and appends every validation problem to error. A row with errors is still returned as
	 * long as a project code was read, so the caller must check error and not just the result.
	 * dbManager has to be usable, because each non-blank project code triggers one query. Any
	 * exception that is not a number-format error is logged and rethrown as a plain Exception, and
	 * the workbook is closed in every case.
	 */
	public List getfitAnalysisInfo(DBManager dbManager, List error)
			throws Exception {
		// Starts with capacity 0. It is returned empty when the sheet name matches no template or
		// when no rows follow the header.
		List l_ProfitAnalysisVO = new ArrayList(0);
		try {
			// 读取第一个sheet
			Sheet sheet = book.getSheet(0);
			// With fewer than three rows (rows 0 and 1 plus at least one data row), neither row
			// loop below runs and the empty list is returned.
			int totalRow = sheet.getRows();// 获取Sheet表总行数
			// Gives the upper bound for the column loop. A single row can still be shorter than
			// this, which is why each access below also checks the row array lengths.
			int cloumCnt = sheet.getColumns();
			// The template is chosen by exact sheet name with no trimming, so a renamed first
			// sheet, or a different sheet moved into first place, falls through to the template
			// error at the end.
			String sheetName = sheet.getName();
			// 检查模板
			if (sheetName.equals("服务类")) {
				// Data starts at index 2: row 1 is the header row read into cell1, and row 0 is
				// never examined. Error row numbers are i + 1 so they match the 1-based numbering
				// Excel shows; for example, index 2 is reported as row 3.
				for (int i = 2; i < totalRow; i++) {
					// A new VO, project id and account list are built for every row, so values
					// from one row never carry into the next.
					ProfitAnalysisVO l_analysisVO = new ProfitAnalysisVO();
					l_analysisVO.setFromInteface(false);
					int projectId = 0;
					// Collects one ProfitAccountVO for each recognised amount column that holds a
					// valid number. Blank amount cells add nothing.
					List accounts = new ArrayList();
					// Columns are handled left to right, and each is dispatched by its header
					// text, so column order in the template does not matter. If a header appears
					// twice, the later column overwrites scalar fields and adds a second account
					// entry with the same ID.
					for (int j = 0; j < cloumCnt; j++) {
						// The header row and data row are fetched again for every column; the
						// arrays are the same throughout a row.
						Cell[] cell1 = sheet.getRow(1);
						Cell[] cell = sheet.getRow(i);
						// The try covers a single column, so a number-format failure in one cell
						// is recorded and the loop goes on to the next column of the same row.
						try {
						// A jxl row array can be shorter than the sheet's column count, so a
						// column index beyond the end of either the data row or the header row is
						// skipped instead of read out of bounds.
						if (j < cell.length && j < cell1.length) {
							// A row whose first two cells are blank is treated as empty. The
							// continue fires for every column, nothing is set, and the project
							// code stays null, so the row is dropped below. The empty-string tests
							// make the decision, because String.trim returns a non-null string.
							if (cell.length < 2 || cell[0].getContents().trim() == null
									|| cell[0].getContents().trim()
											.equals("")
									|| cell[1].getContents().trim() == null
									|| cell[1].getContents().trim()
											.equals("")) {
								continue;
							}
							// Headers are matched exactly after trimming, including full-width
							// punctuation such as the dash in the amount headers, so the template
							// text must be reproduced character for character. A header that
							// matches none of these branches is ignored, with no error entry.
							if (cell1[j].getContents().trim().equals("项目号")) {
								// A blank project number adds an error. The code stays null, so
								// this row is also left out of the result.
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
									ErrorVO vo = new ErrorVO();
									// Stored as text. Callers read rowNumber and info directly as
									// fields.
									vo.rowNumber = String.valueOf(i + 1);
									vo.info = "项目号不能为空";
									error.add(vo);
								} else {
									// Looks up a project with delflag=0 by its code. Single quotes
									// are doubled before the value is concatenated into the SQL
									// literal, so a code such as AB'C is sent as 'AB''C'.
									projectId = dbManager
											.executeQueryInt("select projectid from pj_baseinfo where delflag=0 and projectcode='"
													+ cell[j].getContents()
															.trim().replace("'", "''") + "'");
									// Zero is taken to mean the project was not found. The row is
									// still kept: its code is set and project id 0 is stored, and
									// only the error entry tells the caller the project is
									// unknown.
									if (projectId == 0) {

										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);

										vo.info = "项目不存在";
										error.add(vo);

									}
									l_analysisVO.setProjectID(projectId);
									// The trimmed code is stored, so it is the same text used in
									// the lookup even when the cell had surrounding spaces.
									l_analysisVO.setProjectCode(cell[j]
											.getContents().trim());
								}
							} else if (cell1[j].getContents().trim()
									.equals("税率")) {
								// Tax rate is required. A blank cell adds an error, but the row is
								// still returned, with no tax rate set from the sheet.
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
									ErrorVO vo = new ErrorVO();
									vo.rowNumber = String.valueOf(i + 1);
									vo.info = "税率不能为空";
									error.add(vo);
								} else {
									// The tax text is matched exactly and turned into a code: 5%
									// gives 2, 3% gives 3, 17% gives 1, and 征17%退14% gives 14. The
									// comparison uses the text getContents returns, so a value
									// written as 0.05 or as 5 % does not match.
									if (cell[j].getContents().trim()
											.equals("5%")) {
										l_analysisVO
												.setTaxRate(2);
									} else if (cell[j].getContents().trim()
											.equals("3%")) {
										l_analysisVO
												.setTaxRate(3);
									} else if (cell[j].getContents().trim()
											.equals("17%")) {
										l_analysisVO
												.setTaxRate(1);
									} else if (cell[j].getContents().trim()
											.equals("征17%退14%")) {
										l_analysisVO
												.setTaxRate(14);
									} else {
										// Any other non-blank text, for example 6%, is stored as
										// code 0 without an error entry.
										l_analysisVO
												.setTaxRate(0);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"维护期")) {

								// The maintenance period is optional; a blank cell leaves the VO
								// unchanged.
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									// Integer.parseInt accepts only whole numbers. A cell holding
									// 12 is stored, but 12.0 or 12个月 throws NumberFormatException,
									// which the catch below reports as the header followed by
									// 必须为数字.
									l_analysisVO.setMaintenance(Integer
											.parseInt(cell[j].getContents()
													.trim()));
								}
							} else if (cell1[j].getContents().trim().equals(
									"是否签定合同")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									// Any non-blank value other than exactly 是 counts as not
									// signed, so 否, yes and Y all set 2. Only a blank cell leaves
									// isSub unset.
									if (cell[j].getContents().trim().equals(
											"是")) {
										l_analysisVO.setIsSub(1);
									} else {
										l_analysisVO.setIsSub(2);
									}
								}
							} else if (cell1[j].getContents().trim()
									.equals("财年")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									// The fiscal year goes through the same integer parse as the
									// maintenance period, so a value with a decimal point ends up
									// in the catch below.
									l_analysisVO.setFiscal(Integer
											.parseInt(cell[j].getContents()
													.trim()));
								}
							} else if (cell1[j].getContents().trim().equals(
									"1.合同签约总额")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									// Pattern.matches requires the whole trimmed text to fit one
									// of two forms. The first is all digits, such as 7 or 1200.
									// The second is digits, then one optional character of any
									// kind, then digits, such as 12.5 or 0.75. Negative numbers, a
									// leading point such as .5, a trailing point such as 5. and a
									// value like 1,200,000 fail the pattern and produce the error
									// entry below.
									if (Pattern
											.matches("^(\\d+)|(\\d+(.?)\\d+)$",
													cell[j].getContents()
															.trim())) {
										// Account 1 receives the contract total. Text that passes
										// the pattern but is not a valid double makes parseDouble
										// throw. An example is 1,200, where the comma counts as
										// the one allowed character. The catch then records an
										// error and no account entry is added.
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(1);
										accountVO.setFee(Double
												.parseDouble(cell[j]
														.getContents().trim()));
										accounts.add(accountVO);
									} else {
										// Rejected text adds an error naming the column. The row
										// keeps every other field and account already read.
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "合同签约总额必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"自有实施收入金额")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Own implementation income is account 2 in both
										// templates.
										accountVO.setAccountID(2);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "自有实施收入金额必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.费用－a、人工")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// From here on, the service template uses its own account
										// IDs. The five 6.费用 columns map to 10 through 14, the
										// seven 7.销售成本 columns to 17 through 23, the nine 8.工程成本
										// columns to 26 through 34, and 14.财务费用 to 40. The
										// integration template numbers the same-looking columns
										// differently, so an ID only has meaning together with the
										// sheet type.
										accountVO.setAccountID(10);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－a、人工必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.费用－b、差旅")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Travel under 6.费用 is account 11. The integration
										// template uses 11 for its 6.销售费用 其他 column instead.
										accountVO.setAccountID(11);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－b、差旅必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.费用－c、招待 / 礼品")) {
								// This header has a space on each side of the slash. A template
								// written without them will not match, and the column is skipped
								// without an error.
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(12);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－c、招待 / 礼品必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.费用－d、中标服务费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(13);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.售费用－d、中标服务费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.费用－e、其他")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(14);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－e、其他必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－a、预留支出")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// IDs 15 and 16 are not used in this template; 预留支出 starts
										// the cost-of-sales block at 17.
										accountVO.setAccountID(17);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－a、预留支出必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－b、培训费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(18);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－b、培训费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－c、委托安装费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(19);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－c、委托安装费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－d、维护基金")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Maintenance fund under cost of sales is account 20 here.
										// In the integration template, 20 belongs to 签约奖金.
										accountVO.setAccountID(20);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－d、维护基金必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－e、销售外包")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(21);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－e、销售外包必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－f、产品资本化成本")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(22);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－f、产品资本化成本必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－g、签约奖金")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(23);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－g、签约奖金必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－人工")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// The engineering-cost block starts at 26, which leaves 24
										// and 25 unused by this sheet type. The eight a-subcolumns
										// take 26 to 33, and the outsourcing column takes 34.
										accountVO.setAccountID(26);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－人工必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－差旅")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(27);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－差旅必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－住宿")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(28);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－住宿必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－加班餐费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(29);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－加班餐费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－其他")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(30);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－其他必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－项目经理奖")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(31);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－项目经理奖必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－项目组成员奖")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Team member bonus is account 32 here and 29 in the
										// integration template.
										accountVO.setAccountID(32);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－项目组成员奖必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－劳务费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(33);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－劳务费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－b、工程外包")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Outsourcing closes the engineering block at 34. The
										// service template has no purchase columns, so the next ID
										// it uses is 40, for financial expense.
										accountVO.setAccountID(34);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－b、工程外包必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"14.财务费用")) {
								
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Financial expense is account 40 here. The integration
										// template reads its financial expense from a 16.财务费用
										// header into account 49.
										accountVO.setAccountID(40);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "14.财务费用必须为数字";
										error.add(vo);
									}
								}
							}
						}
						} catch (NumberFormatException e) {
							// Reached from the parseInt and parseDouble calls above. The message
							// is the trimmed header of the failing column plus 必须为数字. For a 维护期
							// cell holding 1.5, the error reads 维护期必须为数字, with the spreadsheet row
							// number.
							ErrorVO vo = new ErrorVO();
							vo.rowNumber = String.valueOf(i + 1);
							vo.info = cell1[j].getContents().trim() + "必须为数字";
							error.add(vo);
						}
					}
					// An empty list is attached when no amount column held a value.
					l_analysisVO.setPlanAccount(accounts);
					// Only rows with a non-blank code in the 项目号 column are returned. If the
					// template lacks that header, every row is dropped and only the error entries
					// reach the caller.
					if (l_analysisVO.getProjectCode() != null)
						l_ProfitAnalysisVO.add(l_analysisVO);
				}
			}
			// 检查模板
			else if (sheetName.equals("集成类")) {
				// The integration template follows the same row and column flow. It differs in
				// four ways: it reads an exchange rate, its expense headers say 6.销售费用, it adds
				// domestic (9.) and foreign (11.) purchase columns, and it assigns different IDs
				// to every shared column except the first two amounts.
				for (int i = 2; i < totalRow; i++) {
					ProfitAnalysisVO l_analysisVO = new ProfitAnalysisVO();
					l_analysisVO.setFromInteface(false);
					int projectId = 0;
					List accounts = new ArrayList();
					for (int j = 0; j < cloumCnt; j++) {
						Cell[] cell1 = sheet.getRow(1);
						Cell[] cell = sheet.getRow(i);
						try {
						if (j < cell.length && j < cell1.length) {
							// The same blank-row rule applies: a blank first or second cell skips
							// every column of the row and leaves the project code null.
							if (cell.length < 2 || cell[0].getContents().trim() == null
									|| cell[0].getContents().trim()
											.equals("")
									|| cell[1].getContents().trim() == null
									|| cell[1].getContents().trim()
											.equals("")) {
								continue;
							}
							if (cell1[j].getContents().trim().equals("项目号")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
									ErrorVO vo = new ErrorVO();
									vo.rowNumber = String.valueOf(i + 1);
									vo.info = "项目号不能为空";
									error.add(vo);
								} else {
									// The lookup and quote doubling are the same as in the service
									// template. Here the id is stored before the zero check, which
									// gives the same result, since the row is kept either way.
									projectId = dbManager
											.executeQueryInt("select projectid from pj_baseinfo where delflag=0 and projectcode='"
													+ cell[j].getContents()
															.trim().replace("'", "''") + "'");
									l_analysisVO.setProjectID(projectId);
									if (projectId == 0) {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "项目不存在";
										error.add(vo);

									}
									l_analysisVO.setProjectCode(cell[j]
											.getContents().trim());
								}
							} else if (cell1[j].getContents().trim()
									.equals("税率")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
									ErrorVO vo = new ErrorVO();
									vo.rowNumber = String.valueOf(i + 1);
									vo.info = "税率不能为空";
									error.add(vo);
								} else {
									// The tax-rate codes are the same as in the service template,
									// and unknown non-blank text again becomes 0 without an error.
									if (cell[j].getContents().trim()
											.equals("5%")) {
										l_analysisVO
												.setTaxRate(2);
									} else if (cell[j].getContents().trim()
											.equals("3%")) {
										l_analysisVO
												.setTaxRate(3);
									} else if (cell[j].getContents().trim()
											.equals("17%")) {
										l_analysisVO
												.setTaxRate(1);
									} else if (cell[j].getContents().trim()
											.equals("征17%退14%")) {
										l_analysisVO
												.setTaxRate(14);
									} else {
										l_analysisVO
												.setTaxRate(0);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"维护期")) {

								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									// The integer parse matches the service branch; a decimal such
									// as 1.5 is reported through the catch.
									l_analysisVO.setMaintenance(Integer
											.parseInt(cell[j].getContents()
													.trim()));
								}
							} else if (cell1[j].getContents().trim().equals(
									"汇率")) {
								// Only this template has an exchange rate. The value must pass the
								// same numeric pattern and is then parsed as a float, so 6.83 is
								// stored as the nearest float value. A blank cell leaves the rate
								// unset.
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										l_analysisVO.setExchangeRate(Float
												.parseFloat(cell[j]
														.getContents().trim()));
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "汇率必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"财年")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									l_analysisVO.setFiscal(Integer
											.parseInt(cell[j].getContents()
													.trim()));
								}
							} else if (cell1[j].getContents().trim().equals(
									"是否签定合同")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {
								} else {
									// For the contract flag, exactly 是 sets 1 and any other
									// non-blank text sets 2.
									if (cell[j].getContents().trim().equals(
											"是")) {
										l_analysisVO.setIsSub(1);
									} else {
										l_analysisVO.setIsSub(2);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"1.合同签约总额")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(1);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "合同签约总额必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"自有实施收入金额")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(2);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "自有实施收入金额必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.销售费用－a、人工")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Integration IDs are as follows. The five 6.销售费用 columns
										// map to 7 through 11 and the seven 7.销售成本 columns to 14
										// through 20. The nine 8.工程成本 columns map to 23 through
										// 31, domestic purchases to 33 through 37, foreign
										// purchases to 40 through 44, and 16.财务费用 to 49. So
										// account 10 here is the bid service fee, while in the
										// service template it is labour.
										accountVO.setAccountID(7);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－a、人工必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.销售费用－b、差旅")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(8);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－b、差旅必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.销售费用－c、招待 / 礼品")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(9);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－c、招待 / 礼品必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.销售费用－d、中标服务费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(10);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.售费用－d、中标服务费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"6.销售费用－e、其他")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(11);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "6.费用－e、其他必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－a、预留支出")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Cost of sales begins at 14 in this template, three below
										// the service template's 17 for the same 预留支出 header.
										accountVO.setAccountID(14);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－a、预留支出必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－b、培训费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(15);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－b、培训费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－c、委托安装费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(16);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－c、委托安装费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－d、维护基金")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) { // 维护基金

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(17);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－d、维护基金必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－e、销售外包")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(18);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－e、销售外包必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－f、产品资本化成本")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(19);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－f、产品资本化成本必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"7.销售成本－g、签约奖金")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(20);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "7.销售成本－g、签约奖金必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－人工")) { // 工程成本
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Engineering labour is account 23 here and 26 in the
										// service template. The offset of three holds for the
										// whole 8. block, which ends with outsourcing at 31.
										accountVO.setAccountID(23);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－人工必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－差旅")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(24);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－差旅必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－住宿")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(25);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－住宿必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－加班餐费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(26);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－加班餐费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－其他")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(27);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－其他必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－项目经理奖")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(28);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－项目经理奖必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－项目组成员奖")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(29);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－项目组成员奖必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－a、自有实施成本－劳务费")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(30);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－a、自有实施成本－劳务费必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"8.工程成本－b、工程外包")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(31);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "8.工程成本－b、工程外包必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"9.国内采购金额－a、hp")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Domestic purchase columns (9.) appear only in this
										// template and fill accounts 33 to 37. Account 32 is not
										// assigned in this template.
										accountVO.setAccountID(33);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "9.国内采购金额－a、hp必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"9.国内采购金额－b、ibm")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(34);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "9.国内采购金额－b、ibm必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"9.国内采购金额－c、cisco")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(35);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "9.国内采购金额－c、cisco必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"9.国内采购金额－d、sun")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(36);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "9.国内采购金额－d、sun必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"9.国内采购金额－e、其他")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(37);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "9.国内采购金额－e、其他必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"11.国外采购金额－a、hp")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Foreign purchase columns (11.) take accounts 40 to 44,
										// leaving 38 and 39 unused here. In the service template,
										// 40 means financial expense.
										accountVO.setAccountID(40);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "11.国外采购金额－a、hp必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"11.国外采购金额－b、ibm")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(41);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "11.国外采购金额－b、ibm必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"11.国外采购金额－c、cisco")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(42);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "11.国外采购金额－c、cisco必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"11.国外采购金额－d、sun")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(43);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "11.国外采购金额－d、sun必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"11.国外采购金额－e、其他")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										accountVO.setAccountID(44);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "11.国外采购金额－e、其他必须为数字";
										error.add(vo);
									}
								}
							} else if (cell1[j].getContents().trim().equals(
									"16.财务费用")) {
								if (cell[j].getContents().trim() == null
										|| cell[j].getContents().trim()
												.equals("")) {

								} else {
									if (Pattern.matches(
											"^(\\d+)|(\\d+(.?)\\d+)$", cell[j]
													.getContents().trim())) {
										ProfitAccountVO accountVO = new ProfitAccountVO();
										// Financial expense is account 49 in this template, the
										// highest ID either layout assigns.
										accountVO.setAccountID(49);
										accountVO.setFee(Double.parseDouble(cell[j]
												.getContents().trim()));
										accounts.add(accountVO);
									} else {
										ErrorVO vo = new ErrorVO();
										vo.rowNumber = String.valueOf(i + 1);
										vo.info = "财务费用必须为数字";
										error.add(vo);
									}
								}
							}
						}
						} catch (NumberFormatException e) {
							// Recovery works per column, as in the service branch: the bad cell is
							// reported under its header and the remaining columns of the row are
							// still read.
							ErrorVO vo = new ErrorVO();
							vo.rowNumber = String.valueOf(i + 1);
							vo.info = cell1[j].getContents().trim() + "必须为数字";
							error.add(vo);
						}
					}
					// As in the service branch, rows without a project code are discarded after
					// the column loop.
					l_analysisVO.setPlanAccount(accounts);
					if (l_analysisVO.getProjectCode() != null)
						l_ProfitAnalysisVO.add(l_analysisVO);
				}
			} else {
				// Any other first-sheet name produces one error with row number 0, which refers to
				// the workbook rather than a data row, and no rows are parsed.
				ErrorVO vo = new ErrorVO();
				vo.rowNumber = String.valueOf(0);
				vo.info = "模版不正确";
				error.add(vo);
			}
		} catch (Exception e) {
			// Catches anything not handled per column, such as a database failure during the
			// project lookup. Entries already added to error stay in the caller's list, but the
			// partly built result is lost, because only the message is rethrown.
			e.printStackTrace();
			log.error("getfitAnalysisInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} finally {
			// Runs on both success and failure, so the caller never has to close the workbook
			// itself.
			book.close();
		}

		// The VOs follow sheet row order, and each one's plan accounts follow column order rather
		// than account ID order.
		return l_ProfitAnalysisVO;
	}

}
