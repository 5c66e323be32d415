/*
 * Writes one work item's rows into a new .xls file under the given folder and returns that file's
 * name. exportExcel first deletes files in the folder that are older than 100 minutes. It then
 * builds a header row from the named view's form fields and writes one data row per Hashtable in
 * the first Vector of the list. Four fields (paras, indicator, namerole, projectid) are never
 * written, and every later column is shifted left by the number of those fields seen so far, so
 * data cells line up under their headers. Failures are logged and rethrown as a plain Exception,
 * and the finally block closes a workbook left open by an error.
 */
package com.galnevia.process.wbs.projectTree.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ProjectTreeExprotExcel {

	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());

	public ProjectTreeExprotExcel() {

	}

	/**
	 * Preconditions: list.get(0) must be a Vector of Hashtables keyed by upper-case field names,
	 * ViewName must name a view of workItem, and each field width must parse as an int once "px"
	 * is removed. Only the file name is returned, not the folder path.
	 */
	public String exportExcel(List list, String path, WorkItem workItem,
			String ViewName) throws Exception {
		WritableWorkbook workbook = null;
		try {
			// 对100分钟以前生成的文件进行删除
			Date d = new Date();
			// The timestamp is taken before d is moved back, so the file name carries the current
			// time in milliseconds.
			long name = d.getTime();
			File file = new File(path);
			// 先检查文件夹，不存在则创建
			if (!file.exists()) {
				file.mkdirs();
			} else {
				File[] fil = file.listFiles();
				// Date is lenient, so subtracting 100 minutes rolls back across hours. Any entry
				// last modified before that moment is deleted, and the code does not check whether
				// it is a file or a directory.
				d.setMinutes(d.getMinutes() - 100);
				for (int i = 0; i < fil.length; i++) {
					if (d.getTime() > fil[i].lastModified()) {
						fil[i].delete();
					}
				}
			}
			// Slashes and backslashes become underscores so the display name cannot add path
			// levels, e.g. "A/B" at time 123 gives "A_B 123.xls".
			String fileName = workItem.getDisplayname().replaceAll("[\\\\/]", "_") + " " + name + ".xls";

			// 生成工作簿对象
			workbook = Workbook.createWorkbook(new File(path
					+ "/" + fileName));
			// 生成以工作项显示名命名的工作表，参数0表示这是第一页
			WritableSheet sheet = workbook.createSheet(workItem
					.getDisplayname(), 0);

			ExcelUtil excel = new ExcelUtil();
			// The header style is bold, with a thin border on all sides, a grey background and
			// centred text.
			WritableCellFormat boldFontStyle = excel.getBoldFontStyle("宋体", 10);// 设置字体
			boldFontStyle.setBorder(Border.ALL, BorderLineStyle.THIN);// 设置边框
			boldFontStyle.getBackgroundColour();
			boldFontStyle.setBackground(Colour.GREY_25_PERCENT);// 设置背景颜色
			boldFontStyle.getAlignment();
			boldFontStyle.setAlignment(Alignment.CENTRE);

			WritableCellFormat fontStyle = excel.getFontStyle("宋体", 10);
			fontStyle.getAlignment();
			fontStyle.setAlignment(Alignment.CENTRE);
			fontStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
			fontStyle.getBackgroundColour();
			fontStyle.setBackground(Colour.LIGHT_GREEN);

			// Numeric cells use the money style with a border and a green background, but unlike
			// text cells they are not set to centre.
			WritableCellFormat moneyFontStyle = excel.getMoneyFontStyle("宋体",
					10);
			moneyFontStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
			moneyFontStyle.getBackgroundColour();
			moneyFontStyle.setBackground(Colour.LIGHT_GREEN);
			int row = 0;
			Hashtable hsField;
			List fieldList = workItem.getView(ViewName).getFieldList();
			// 写入标题
			WorkitemFormField field = null;
			int datatype = 0;
			WorkitemFieldType type = null;
			Hashtable tempht = null;
			// info counts the skipped fields seen so far, and the header column is m - info. For
			// fields [name, paras, cost, indicator, owner], name goes to column 0, cost to column
			// 1 (m=2, info=1) and owner to column 2 (m=4, info=2). A header is written only while
			// info is between 0 and 4.
			int info = 0;
			for (int m = 0; m < fieldList.size(); m++) {
				field = (WorkitemFormField) fieldList.get(m);
				if (field.getName().equals("paras")) {
					info++;
				} else if (field.getName().equals("indicator")) {
					info++;
				} else if (field.getName().equals("namerole")) {
					info++;
				} else if (field.getName().equals("projectid")) {
					info++;
				} else {
					if (info == 1) {
						excel.write(m - 1, row, field.getDisplayName(), sheet,
								boldFontStyle);
						int fieldwidth = 0;
						String wdh = field.getWidth();

						// 解析
						fieldwidth = Integer.parseInt(wdh.replace("px", ""));
						// A width of "0px" becomes 120, and the column is set to (width + 30) / 7
						// characters, e.g. "100px" gives 130 / 7 = 18. A result of 0 is replaced
						// by 80. A non-numeric width such as "auto" throws and ends the export.
						fieldwidth = fieldwidth == 0 ? 120 : fieldwidth;
						int fieldheight = (fieldwidth + 30) / 7;
						sheet.setColumnView(m - 1, fieldheight == 0 ? 80
								: fieldheight);
					}
					if (info == 2) {
						excel.write(m - 2, row, field.getDisplayName(), sheet,
								boldFontStyle);
						int fieldwidth = 0;
						String wdh = field.getWidth();

						// 解析
						fieldwidth = Integer.parseInt(wdh.replace("px", ""));
						fieldwidth = fieldwidth == 0 ? 120 : fieldwidth;
						int fieldheight = (fieldwidth + 30) / 7;
						sheet.setColumnView(m - 2, fieldheight == 0 ? 80
								: fieldheight);
					}
					if (info == 3) {
						excel.write(m - 3, row, field.getDisplayName(), sheet,
								boldFontStyle);
						int fieldwidth = 0;
						String wdh = field.getWidth();

						// 解析
						fieldwidth = Integer.parseInt(wdh.replace("px", ""));
						fieldwidth = fieldwidth == 0 ? 120 : fieldwidth;
						int fieldheight = (fieldwidth + 30) / 7;
						sheet.setColumnView(m - 3, fieldheight == 0 ? 80
								: fieldheight);
					}
					if (info == 4) {
						excel.write(m - 4, row, field.getDisplayName(), sheet,
								boldFontStyle);
						int fieldwidth = 0;
						String wdh = field.getWidth();

						// 解析
						fieldwidth = Integer.parseInt(wdh.replace("px", ""));
						fieldwidth = fieldwidth == 0 ? 120 : fieldwidth;
						int fieldheight = (fieldwidth + 30) / 7;
						sheet.setColumnView(m - 4, fieldheight == 0 ? 80
								: fieldheight);
					}
					if (info == 0) {
						excel.write(m, row, field.getDisplayName(), sheet,
								boldFontStyle);
						int fieldwidth = 0;
						String wdh = field.getWidth();

						// 解析
						fieldwidth = Integer.parseInt(wdh.replace("px", ""));
						fieldwidth = fieldwidth == 0 ? 120 : fieldwidth;
						int fieldheight = (fieldwidth + 30) / 7;
						sheet.setColumnView(m, fieldheight == 0 ? 80
								: fieldheight);
					}
				}
			}
			// 写入数据
			hsField = workItem.getField();
			// Fields with these names are written as converted date text whatever their datatype,
			// just like fields of datatype 8.
			List fieldname = new ArrayList(0);
			fieldname.add("requirestartdate");
			fieldname.add("requireenddate");
			fieldname.add("planstartdate");
			fieldname.add("planenddate");
			fieldname.add("actualstartdate");
			fieldname.add("actualenddate");
			fieldname.add("modifydate");
			// Only the first element of list is read, so an empty list throws before any data row
			// is written.
			Vector v = (Vector) list.get(0);
			for (int j = 0; j < v.size(); j++) {
				// row is incremented first, so the first data row is row 1, right under the header
				// in row 0.
				row++;
				tempht = (Hashtable) v.get(j);
				// infood plays the same role as info in the header loop, so each value lands in
				// its header's column.
				int infood = 0;
				for (int k = 0; k < fieldList.size(); k++) {
					field = (WorkitemFormField) fieldList.get(k);
					// The type is looked up before the skip checks, so every view field, including
					// the skipped ones, must be present in hsField or this throws
					// NullPointerException.
					type = ((WorkitemField) hsField.get(field.getName()))
							.getType();
					if (field.getName().equals("paras")) {
						infood++;
					} else if (field.getName().equals("indicator")) {
						infood++;
					} else if (field.getName().equals("namerole")) {
						infood++;
					} else if (field.getName().equals("projectid")) {
						infood++;
					} else if (type.getDatatype() == 8
							|| fieldname.contains(field.getName())) {
						if (infood == 1) {
							// Values are looked up by the upper-cased field name. A missing key
							// makes toString() throw, which ends the export.
							excel
									.write(k - 1, row, DateUtil
											.convertStringToString2(tempht
													.get(
															field.getName()
																	.toUpperCase())
													.toString()), sheet,
											fontStyle);
						} else if (infood == 2) {
							excel
									.write(k - 2, row, DateUtil
											.convertStringToString2(tempht
													.get(
															field.getName()
																	.toUpperCase())
													.toString()), sheet,
											fontStyle);
						} else if (infood == 3) {
							excel
									.write(k - 3, row, DateUtil
											.convertStringToString2(tempht
													.get(
															field.getName()
																	.toUpperCase())
													.toString()), sheet,
											fontStyle);
						} else if (infood == 4) {
							excel
									.write(k - 4, row, DateUtil
											.convertStringToString2(tempht
													.get(
															field.getName()
																	.toUpperCase())
													.toString()), sheet,
											fontStyle);
						} else {
							excel
									.write(k, row, DateUtil
											.convertStringToString2(tempht
													.get(
															field.getName()
																	.toUpperCase())
													.toString()), sheet,
											fontStyle);
						}
					} else {
						// Datatype 2 values are parsed as doubles and written as numeric cells, so
						// a blank or non-numeric value throws NumberFormatException.
						datatype = type.getDatatype();
						if (datatype == 2) {
							if (infood == 1) {
								excel.writeNumber(k - 1, row, Double
										.parseDouble(tempht.get(
												field.getName().toUpperCase())
												.toString()), sheet,
										moneyFontStyle);
							} else if (infood == 2) {
								excel.writeNumber(k - 2, row, Double
										.parseDouble(tempht.get(
												field.getName().toUpperCase())
												.toString()), sheet,
										moneyFontStyle);
							} else if (infood == 3) {
								excel.writeNumber(k - 3, row, Double
										.parseDouble(tempht.get(
												field.getName().toUpperCase())
												.toString()), sheet,
										moneyFontStyle);
							} else if (infood == 4) {
								excel.writeNumber(k - 4, row, Double
										.parseDouble(tempht.get(
												field.getName().toUpperCase())
												.toString()), sheet,
										moneyFontStyle);
							} else {
								excel.writeNumber(k, row, Double
										.parseDouble(tempht.get(
												field.getName().toUpperCase())
												.toString()), sheet,
										moneyFontStyle);
							}
						} else {
							String fieldnamestr = "";
							// These three fields take their text from a matching name column in
							// the row instead of their own value.
							if ("currentstatus".equals(field.getName())) {
								fieldnamestr = "currentstatusname";
							} else if ("parentprojectid".equals(field
									.getName())) {
								fieldnamestr = "parentprojectname";
							} else if ("departmentid".equals(field.getName())) {
								fieldnamestr = "departmentidname";
							} else {
								fieldnamestr = field.getName();
							}
							if (infood == 1) {
								excel.write(k - 1, row, tempht.get(
										fieldnamestr.toUpperCase()).toString(),
										sheet, fontStyle);
							} else if (infood == 2) {
								excel.write(k - 2, row, tempht.get(
										fieldnamestr.toUpperCase()).toString(),
										sheet, fontStyle);
							} else if (infood == 3) {
								excel.write(k - 3, row, tempht.get(
										fieldnamestr.toUpperCase()).toString(),
										sheet, fontStyle);
							} else if (infood == 4) {
								excel.write(k - 4, row, tempht.get(
										fieldnamestr.toUpperCase()).toString(),
										sheet, fontStyle);
							} else {
								excel.write(k, row, tempht.get(
										fieldnamestr.toUpperCase()).toString(),
										sheet, fontStyle);
							}
						}
					}

				}
			}
			// 写入Exel工作簿
			workbook.write();
			// The workbook is closed and then set to null, so the finally block does not close it
			// a second time.
			workbook.close();
			workbook = null;
			return fileName;
		} catch (IOException e) {
			// All three handlers log the same way and rethrow a new Exception that carries only
			// the message, so the original type and stack trace are not passed to the caller.
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} finally {
			// This block is reached with a non-null workbook only when an error happened after
			// creation. Errors from close are logged and not thrown, so they do not replace the
			// exception already on its way out.
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception ex) {
					log.error("makePWarpExcel() [message]:" + ex.getMessage()
							+ " [String]:" + ex.toString());
				}
			}
		}
	}
}
