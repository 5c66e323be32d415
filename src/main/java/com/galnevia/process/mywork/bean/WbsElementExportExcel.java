/*
 * Writes a work item's rows to a new .xls file under a given directory and returns the file's
 * name. Before writing, any file in that directory last modified more than 100 minutes ago is
 * deleted. The header row comes from the chosen view's field list, minus the fields named
 * accessories, taskid and flags. Each data row is then matched to those header columns by field
 * name. If anything fails after the workbook is created, the finally block closes the workbook and
 * deletes the partial file.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class WbsElementExportExcel {
	/**
	 * The logger is created under the WorkItemDAO class name, so this class's errors are logged
	 * under that category.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());

	/**
	 * Each element of list is one row, given as a List of WorkitemFormField whose names and values
	 * fill the cells. path is the output directory and view selects which of the work item's field
	 * lists forms the columns. The returned value is the bare file name, without the directory.
	 */
	public String exportExcel(List list, String path, WorkItem workItem,
			String view) throws Exception {
		WritableWorkbook workbook = null;
		File xlsFile = null;
		try {
			Date date = new Date();
			// The timestamp is taken before date is shifted back, so the file name uses the
			// current time rather than the cleanup cutoff.
			long times = date.getTime();
			// 删除路径中多余的文件
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			} else {
				File[] oldlist = file.listFiles();
				// Moves date back 100 minutes to form the cutoff: any entry in the directory
				// modified before that moment is deleted.
				date.setMinutes(date.getMinutes() - 100);
				for (int i = 0; i < oldlist.length; i++) {
					if (date.getTime() > oldlist[i].lastModified()) {
						oldlist[i].delete();
					}
				}
			}
			// Slashes and backslashes in the display name become underscores so the name cannot
			// leave the directory. For example, "Plan A/B" gives "Plan A_B <millis>.xls".
			String fileName = workItem.getDisplayname().replaceAll("[\\\\/]", "_") + " " + times + ".xls";
			xlsFile = new File(path + "/" + fileName);
			workbook = Workbook.createWorkbook(xlsFile);
			// 创建一个工作表
			WritableSheet sheet = workbook.createSheet(workItem
					.getDisplayname(), 0);
			// 设置表格格式
			ExcelUtil e = new ExcelUtil();
			WritableCellFormat quantityFF = e.getBoldFontStyle("宋体", 10);
			quantityFF.setBorder(Border.ALL, BorderLineStyle.THIN);
			quantityFF.getBackgroundColour();
			quantityFF.setBackground(Colour.GREY_25_PERCENT);
			quantityFF.getAlignment();
			quantityFF.setAlignment(Alignment.CENTRE);
			WritableCellFormat personnelFF = e.getFontStyle("宋体", 10);
			personnelFF.getAlignment();
			personnelFF.setAlignment(Alignment.CENTRE);
			personnelFF.setBorder(Border.ALL, BorderLineStyle.THIN);
			personnelFF.getBackgroundColour();
			personnelFF.setBackground(Colour.LIGHT_GREEN);
			WritableCellFormat numberFF = e.getMoneyFontStyle("宋体", 10);

			numberFF.setBorder(Border.ALL, BorderLineStyle.THIN);
			numberFF.getBackgroundColour();
			numberFF.setBackground(Colour.LIGHT_GREEN);
			int rownumberTNum = 0;
			List fieldList = workItem.getView(view).getFieldList();
			List listd = new ArrayList();
			// 页面要导出的字段

			int n = 0;
			// n counts the skipped fields seen so far (accessories, taskid, flags), and later
			// fields shift left by n so header columns stay contiguous.
			for (int i = 0; i < fieldList.size(); i++) {
				WorkitemFormField workitemFormField = (WorkitemFormField) fieldList.get(i);
				if (workitemFormField.getName().equals("accessories")) {
					n++;
					continue;
				} else if (workitemFormField.getName().equals("taskid")) {
					n++;
					continue;
				} else if (workitemFormField.getName().equalsIgnoreCase("flags")) {
					n++;
					continue;
				} else if (n == 1) {
					// listd collects the exported field names in header order, so a field's index
					// in listd is also its header column. The data loop below relies on this.
					listd.add(workitemFormField.getName());
					e.write(i - 1, rownumberTNum, workitemFormField
							.getDisplayName(), sheet, quantityFF);
					// 列宽
					String colwidth = workitemFormField.getWidth().replace(
							"px", "");
					// The width is read as pixels with "px" removed. For example, "200px" gives
					// (200+30)/7 = 32 sheet units, and a width of 0 is treated as 120, giving
					// 150/7 = 21. A result of zero falls back to 80. A width that is not an
					// integer throws NumberFormatException.
					int iwidth = Integer.parseInt(colwidth);
					iwidth = iwidth == 0 ? 120 : iwidth;
					iwidth = (iwidth + 30) / 7;
					iwidth = iwidth == 0 ? 80 : iwidth;
					sheet.setColumnView(i - 1, iwidth);
				} else if (n >= 2) {
					listd.add(workitemFormField.getName());
					e.write(i - n, rownumberTNum, workitemFormField
							.getDisplayName(), sheet, quantityFF);
					// 列宽
					String colwidth = workitemFormField.getWidth().replace(
							"px", "");
					int iwidth = Integer.parseInt(colwidth);
					iwidth = iwidth == 0 ? 120 : iwidth;
					iwidth = (iwidth + 30) / 7;
					iwidth = iwidth == 0 ? 80 : iwidth;
					sheet.setColumnView(i - n, iwidth);
				}

				else if (n == 0) {
					listd.add(workitemFormField.getName());
					e.write(i, rownumberTNum, workitemFormField
							.getDisplayName(), sheet, quantityFF);
					// 列宽
					String colwidth = workitemFormField.getWidth().replace(
							"px", "");
					int iwidth = Integer.parseInt(colwidth);
					iwidth = iwidth == 0 ? 120 : iwidth;
					iwidth = (iwidth + 30) / 7;
					iwidth = iwidth == 0 ? 80 : iwidth;
					sheet.setColumnView(i, iwidth);
				}

			}
			// Maps field names to field definitions. The definition's datatype decides whether a
			// cell is written as a number or as text.
			Hashtable map = workItem.getField();
			for (int j = 0; j < list.size(); j++) {
				rownumberTNum = rownumberTNum + 1;
				List a = (List) list.get(j);
				// For each exported column k, every field in the row with the same name writes to
				// column k, so the cells line up under the header whatever order the row's fields
				// come in.
				for (int k = 0; k < listd.size(); k++) {
					String d = (String) listd.get(k);
					for (int l = 0; l < a.size(); l++) {
						WorkitemFormField b = (WorkitemFormField) a.get(l);
						// Fields of datatype 2 are written as numbers and must parse as doubles;
						// an empty one is left blank. All other fields are written as text.
						if (d.equals(b.getName()))
							if (((WorkitemField) (map.get(b.getName()) == null ? null
									: map.get(b.getName()))).getType()
									.getDatatype() == 2
									&& b.getValue() != null && b.getValue().length() > 0)
								e.writeNumber(k, rownumberTNum, Double
										.parseDouble(b.getValue()), sheet,
										numberFF);
							else {
								String px = b.getValue();
								// Maps the schedule indicator codes to colour words: 0 is green, 1
								// is yellow and 2 is red. Any other value, including null, becomes
								// grey.
								if ("schdindicator".equals(b.getName())) {
									if ("0".equals(px)) {
										px = "绿";
									} else if ("1".equals(px)) {
										px = "黄";
									} else if ("2".equals(px)) {
										px = "红";
									} else {
										px = "灰";
									}
								}

								e.write(k, rownumberTNum, px, sheet,
										personnelFF);
							}

					}
				}
			}

			workbook.write();
			workbook.close();
			// Setting workbook to null tells the finally block that the write succeeded, so the
			// finished file is kept.
			workbook = null;
			return fileName;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			// Every failure is logged and rethrown as a plain Exception that carries only the
			// original message.
			throw new Exception(e.getMessage());
		} catch (jxl.read.biff.BiffException ex) {
			ex.printStackTrace();
			log.error("makePWarpExcel() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception exc) {
			exc.printStackTrace();
			log.error("makePWarpExcel() [message]:" + exc.getMessage()
					+ " [String]:" + exc.toString());
			throw new Exception(exc.getMessage());
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception ignore) {
				}
				// Runs only when workbook is still non-null, that is, when a failure left it open.
				// The partial file is then removed.
				xlsFile.delete();
			}
		}
	}

}
