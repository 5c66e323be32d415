/*
 * Builds a single-sheet .xls report of project manager assignments and returns the generated file
 * name. The output directory is created if missing, or else cleared of files older than 100
 * minutes. The sheet has two note rows and then two header rows: quarter labels across the top
 * and, under them, the three months of each quarter followed by a subtotal column, plus a
 * yearly-total column after each fourth quarter. Each manager then gets one data row, built by
 * walking the same quarter range as the header so that values line up with their month labels. On
 * any failure the partial file is deleted and the error is rethrown.
 */
package com.galnevia.web.action.wbs.projectManagerTerm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 根据项目经理任命统计结果导出Excel
 */
public class CreatExcel {
	/**
	 * Shared by the three catch blocks to record the failure before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(CreatExcel.class.getName());
	/**
	 * 根据项目经理任命统计结果导出Excel
	 * @param wbsMap 统计结果
	 * @param pathName 文件导出路径
	 * @return 生成的文件名
	 * */
	public String makePMAssignmentExcel(HashMap wbsMap,String pathName) throws Exception{
		// Declared outside the try so the finally block can close the workbook and remove the
		// half-written file when something fails.
		WritableWorkbook wwb = null;
		File excelFile = null;
		try {
			Date today = new Date();
			// Taken before today is shifted back, so the file name carries the current millisecond
			// time.
			long fileDatetime = today.getTime();
			File file = new File(pathName);
			if(!file.exists())
				file.mkdirs();
			else{
				//删除目录下100分钟之前的旧文档
				File[] filelst = file.listFiles();
				// Date normalises out-of-range minutes, so subtracting 100 turns 10:30 into 08:50
				// as the cleanup cutoff.
				today.setMinutes(today.getMinutes()-100);
				for(int i=0;i<filelst.length;i++){
					// Anything last modified before the cutoff is removed; File.delete silently
					// fails on non-empty subdirectories.
					if(today.getTime()>filelst[i].lastModified())
						filelst[i].delete();
				}
			}				
			String filename = "项目经理任命统计表"+fileDatetime+".xls";
			excelFile = new File(pathName+"/"+filename);
				wwb = Workbook.createWorkbook(excelFile);
				// 以"项目经理任期月数统计"作为名称新建工作表
				WritableSheet sheet = wwb.createSheet("项目经理任期月数统计", 0);
				// Font name and size are passed to the helper, then borders, background and
				// alignment are adjusted per use.
				ExcelUtil tools = new ExcelUtil();
				WritableCellFormat cellleftTitleStyle = tools.getFontStyle(
						"宋体", 10);
				// Bold, bordered, grey and centred, used for the quarter labels, the name header
				// and the subtotal and year-total headers.
				WritableCellFormat cellcenterTitleStyle = tools.getBoldFontStyle(
						"宋体", 10);
				cellcenterTitleStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
				cellcenterTitleStyle.getBackgroundColour();
				cellcenterTitleStyle.setBackground(Colour.GREY_25_PERCENT);
				cellcenterTitleStyle.getAlignment();
				cellcenterTitleStyle.setAlignment(Alignment.CENTRE);
				cellcenterTitleStyle.getVerticalAlignment();
				cellcenterTitleStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
				// Bordered grey cells for month labels, manager names and padding cells.
				WritableCellFormat cellTableStyle = tools.getFontStyle(
						"宋体", 10);
				cellTableStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
				cellTableStyle.getBackgroundColour();
				cellTableStyle.setBackground(Colour.GREY_25_PERCENT);
				cellTableStyle.getVerticalAlignment();
				cellTableStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
				// Right-aligned without border, used for the per-month values in data rows.
				WritableCellFormat cellrightTitleStyle = tools.getFontStyle(
						"宋体", 10);
				cellrightTitleStyle.getAlignment();
				cellrightTitleStyle.setAlignment(Alignment.RIGHT);
				// Bordered light-green right-aligned cells for quarter subtotals and year totals
				// in data rows.
				WritableCellFormat cellsubTotalTitleStyle = tools.getFontStyle(
						"宋体", 10);
				cellsubTotalTitleStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
				cellsubTotalTitleStyle.getBackgroundColour();
				cellsubTotalTitleStyle.setBackground(Colour.LIGHT_GREEN);
				cellsubTotalTitleStyle.getAlignment();
				cellsubTotalTitleStyle.setAlignment(Alignment.RIGHT);
				
				//为项目经理任期月数统计创建标题行
				int PMWriteRow = 0;
				// Expects a list of per-manager maps, a map with the quarter range bounds and the
				// fiscal start month as a string; a missing start month makes parseInt throw.
				List pmList = (List)wbsMap.get("creatExcellist");
				HashMap quarterMap = (HashMap)wbsMap.get("quarter");
				int startDate = Integer.parseInt((String)wbsMap.get("startmonth"));
				//设置标题行
				tools.write(PMWriteRow, 0, "注:1、“每月明细”中统计数值为项目经理当月负责项目个数。",sheet,cellleftTitleStyle);
				tools.write(PMWriteRow, 1, "   2、“月数小计”中统计数值为项目经理在一段期间内的有效任命月数。",sheet,cellleftTitleStyle);
				// Without all four range bounds no header is drawn and data rows get only the
				// manager name.
				if (quarterMap.get("minYear") != null && quarterMap.get("minQuarter") != null && quarterMap.get("maxYear") != null && quarterMap.get("maxQuarter") != null) {
					// Row 2 holds quarter labels and row 3 month labels; the name header cell is
					// merged across both rows at the end.
					int headRow = 2;
					tools.write(0, headRow, "人员姓名", sheet, cellcenterTitleStyle);
					tools.write(0, headRow + 1, "", sheet, cellTableStyle);
					tools.write(0, headRow + 1, "", sheet, cellTableStyle);
					int minYear = Integer.parseInt(quarterMap.get("minYear").toString());
					int minQuarter = Integer.parseInt(quarterMap.get("minQuarter").toString());
					int maxYear = Integer.parseInt(quarterMap.get("maxYear").toString());
					int maxQuarter = Integer.parseInt(quarterMap.get("maxQuarter").toString());
					// Each quarter uses four columns (three months plus subtotal) and Q4 adds a
					// fifth for the year total, so starting at Q1 gives columns 1–4, 5–8, 9–12,
					// 13–17, and the next Q1 starts at 18.
					int writeCol = 1;
					// Runs while (minYear, minQuarter) has not passed (maxYear, maxQuarter); in
					// earlier years the quarter climbs to 5 and is rolled over below.
					while ((minYear == maxYear && minQuarter <= maxQuarter) || minYear < maxYear) {
						if(minQuarter == 5){
							minYear = minYear + 1;
							minQuarter = 1;
						}
						tools.write(writeCol, headRow, "FY"+minYear+" "+minQuarter+"Q", sheet, cellcenterTitleStyle);
						tools.write(writeCol + 1, headRow, "", sheet, cellTableStyle);
						tools.write(writeCol + 2, headRow, "", sheet, cellTableStyle);
						tools.write(writeCol + 3, headRow, "", sheet, cellTableStyle);
						// Spreads the quarter label over its three month columns; the subtotal
						// column stays unmerged.
						sheet.mergeCells(writeCol, headRow, writeCol + 2, headRow);
						int tempYear = 0;
						//按财年起始月推算本季度的三个月份,第4季度的月份记入次年
						if (minQuarter == 1) {

							// Months are counted from the fiscal start month, with 0 mapped back
							// to 12: startmonth 4 gives 4, 5, 6 for Q1, and startmonth 12 gives
							// 12, 1, 2.
							int tempMonth1 = startDate % 12;
							tempMonth1 = tempMonth1 == 0 ? 12:tempMonth1;
							tools.write(writeCol, headRow + 1, minYear + "-" + tempMonth1,
									sheet, cellTableStyle);
							int tempMonth2 = (startDate+1)%12;
							tempMonth2 = tempMonth2 == 0 ? 12 : tempMonth2;
							tools.write(writeCol + 1, headRow + 1, minYear + "-" + tempMonth2,
									sheet, cellTableStyle);
							int tempMonth3 = (startDate+2)%12;
							tempMonth3 = tempMonth3 == 0 ? 12 : tempMonth3;
							tools.write(writeCol + 2, headRow + 1, minYear + "-" + tempMonth3,
									sheet, cellTableStyle);
						} else if (minQuarter == 2) {
							int tempMonth1 = (startDate+3)%12;
							tempMonth1 = tempMonth1 == 0 ? 12 : tempMonth1;
							tools.write(writeCol, headRow + 1, minYear + "-" + tempMonth1, sheet,
									cellTableStyle);
							int tempMonth2 = (startDate+4)%12;
							tempMonth2 = tempMonth2 == 0 ? 12 : tempMonth2;
							tools.write(writeCol + 1, headRow + 1, minYear + "-" + tempMonth2,
									sheet, cellTableStyle);
							int tempMonth3 = (startDate+5)%12;
							tempMonth3 = tempMonth3 == 0 ? 12 : tempMonth3;
							tools.write(writeCol + 2, headRow + 1, minYear + "-" + tempMonth3,
									sheet, cellTableStyle);
						} else if (minQuarter == 3) {
							int tempMonth1 = (startDate+6)%12;
							tempMonth1 = tempMonth1 == 0 ? 12 : tempMonth1;
							tools.write(writeCol, headRow + 1, minYear + "-" + tempMonth1, sheet,
									cellTableStyle);
							int tempMonth2 = (startDate+7)%12;
							tempMonth2 = tempMonth2 == 0 ? 12 : tempMonth2;
							tools.write(writeCol + 1, headRow + 1, minYear + "-" + tempMonth2,
									sheet, cellTableStyle);
							int tempMonth3 = (startDate+8)%12;
							tempMonth3 = tempMonth3==0?12:tempMonth3;
							tools.write(writeCol + 2, headRow + 1, minYear + "-" + tempMonth3,
									sheet, cellTableStyle);
						} else {
							// Fourth-quarter months are labelled with the following year: with
							// startmonth 4, FY2010 Q4 shows 2011-1, 2011-2, 2011-3.
							int tempMonth1 = (startDate+9)%12;
							tempMonth1 = tempMonth1==0 ? 12:tempMonth1;
							tools.write(writeCol, headRow + 1, (minYear + 1) + "-"
									+ tempMonth1, sheet, cellTableStyle);
							int tempMonth2 = (startDate+10)%12;
							tempMonth2 = tempMonth2==0 ? 12: tempMonth2;
							tools.write(writeCol + 1, headRow + 1, (minYear + 1) + "-"
									+ tempMonth2, sheet, cellTableStyle);
							int tempMonth3 = (startDate+11)%12;
							tempMonth3 = tempMonth3==0 ? 12:tempMonth3;
							tools.write(writeCol + 2, headRow + 1, (minYear + 1) + "-"
									+ tempMonth3, sheet, cellTableStyle);
						}
						tools.write(writeCol + 3, headRow + 1, "月数小计",
								sheet, cellcenterTitleStyle);
						// After Q4 an extra column headed as the yearly total is added before the
						// next year's quarters.
						if(minQuarter == 4){
							tools.write(writeCol + 4, headRow , "", sheet,
									cellTableStyle);
							tools.write(writeCol + 4, headRow + 1, "年合计",
									sheet, cellcenterTitleStyle);						
							writeCol = writeCol + 5;
						}else
						writeCol=writeCol + 4;
						minQuarter++;
					}
					
				}
				//为项目经理名字和对应任期添加数据
				PMWriteRow = PMWriteRow + 4;
				// Data starts at row 4, below the two note rows and two header rows; manager n
				// goes on row 4 + n.
				if (pmList.isEmpty() || pmList.size()<=0) {
					
				}else{
					for (int pmRow = 0; pmRow < pmList.size(); pmRow++) {
						// Each map carries pmName plus values keyed by "year-month" strings
						// matching the header labels.
						HashMap pmMap = (HashMap)pmList.get(pmRow);
						//设置项目经理的名字
						tools.write(0,PMWriteRow + pmRow, pmMap.get("pmName").toString(),sheet, cellTableStyle);
						//设置该项目经理对应的月数统计
						if (quarterMap.get("minYear") != null && quarterMap.get("minQuarter") != null
								&& quarterMap.get("maxYear") != null && quarterMap.get("maxQuarter") != null) {
							int minYear = Integer.parseInt(quarterMap.get("minYear").toString());
							int minQuarter = Integer.parseInt(quarterMap.get("minQuarter").toString());
							int maxYear = Integer.parseInt(quarterMap.get("maxYear").toString());
							int maxQuarter = Integer.parseInt(quarterMap.get("maxQuarter").toString());
							// Repeats the header walk exactly so each value falls under its month
							// label; any change to one loop's column arithmetic must be made in
							// the other.
							int writeCol = 1;
							// Sums quarter subtotals until a Q4 is written, then resets; if the
							// range starts at Q2, the first year total covers only Q2–Q4.
							int yearCount =0;
							while ((minYear == maxYear && minQuarter <= maxQuarter) || minYear < maxYear) {
								int quarterCount = 0;
								String month1 = "";
								String month2 = "";
								String month3 = "";
								if(minQuarter == 5){
									minYear = minYear+1;
									minQuarter = 1;
								}
								int tempYear = 0;
								if (minQuarter == 1) {
									int tempMonth1 = startDate % 12;
									tempMonth1 = tempMonth1==0?12:tempMonth1;
									// Keys use an unpadded month, such as "2010-4"; a missing key
									// leaves the cell empty.
									if (pmMap.get(minYear + "-"+ tempMonth1) != null)
										month1 = pmMap.get(minYear
												+ "-" + tempMonth1).toString();
									int tempMonth2 = (startDate+1)%12;
									tempMonth2 = tempMonth2==0?12:tempMonth2;
									if (pmMap.get(minYear + "-"+ tempMonth2) != null)
										month2 = pmMap.get(minYear
												+ "-" + tempMonth2).toString();
									int tempMonth3 = (startDate+2)%12;
									tempMonth3 = tempMonth3==0?12:tempMonth3;
									if (pmMap.get(minYear + "-"+ tempMonth3) != null)
										month3 = pmMap.get(minYear
												+ "-" + tempMonth3).toString();
									tools.write(writeCol, PMWriteRow + pmRow, month1, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 1, PMWriteRow + pmRow, month2, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 2, PMWriteRow + pmRow, month3, sheet,
											cellrightTitleStyle);
								} else if (minQuarter == 2) {
									int tempMonth1 = (startDate+3)%12;
									tempMonth1 = tempMonth1==0?12:tempMonth1;
									if (pmMap.get(minYear + "-"+ tempMonth1) != null)
										month1 = pmMap.get(minYear
												+ "-" + tempMonth1).toString();
									int tempMonth2 = (startDate+4)%12;
									tempMonth2 = tempMonth2==0?12:tempMonth2;
									if (pmMap.get(minYear + "-"+ tempMonth2) != null)
										month2 = pmMap.get(minYear
												+ "-" + tempMonth2).toString();
									int tempMonth3 = (startDate+5)%12;
									tempMonth3 = tempMonth3==0?12:tempMonth3;
									if (pmMap.get(minYear + "-"+ tempMonth3) != null)
										month3 = pmMap.get(minYear
												+ "-" + tempMonth3).toString();
									tools.write(writeCol, PMWriteRow + pmRow, month1, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 1, PMWriteRow + pmRow, month2, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 2, PMWriteRow + pmRow, month3, sheet,
											cellrightTitleStyle);
								} else if (minQuarter == 3) {
									int tempMonth1 = (startDate+6)%12;
									tempMonth1 = tempMonth1==0?12:tempMonth1;
									if (pmMap.get(minYear + "-"+ tempMonth1) != null)
										month1 = pmMap.get(minYear
												+ "-" + tempMonth1).toString();
									int tempMonth2 = (startDate+7)%12;
									tempMonth2 = tempMonth2==0?12:tempMonth2;
									if (pmMap.get(minYear + "-"+ tempMonth2) != null)
										month2 = pmMap.get(minYear
												+ "-" + tempMonth2).toString();
									int tempMonth3 = (startDate+8)%12;
									tempMonth3 = tempMonth3==0?12:tempMonth3;
									if (pmMap.get(minYear + "-"+ tempMonth3) != null)
										month3 = pmMap.get(minYear
												+ "-" + tempMonth3).toString();
									tools.write(writeCol, PMWriteRow + pmRow, month1, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 1, PMWriteRow + pmRow, month2, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 2, PMWriteRow + pmRow, month3, sheet,
											cellrightTitleStyle);
								} else {
									int tempMonth1 = (startDate+9)%12;
									tempMonth1 = tempMonth1==0?12:tempMonth1;
									// Q4 lookups use minYear + 1, as the header labels do.
									if (pmMap.get((minYear+1) + "-"+ tempMonth1) != null)
										month1 = pmMap.get((minYear+1)
												+ "-" + tempMonth1).toString();
									int tempMonth2 = (startDate+10)%12;
									tempMonth2 = tempMonth2==0?12:tempMonth2;
									if (pmMap.get((minYear+1) + "-"+ tempMonth2) != null)
										month2 = pmMap.get((minYear+1)
												+ "-" + tempMonth2).toString();
									int tempMonth3 = (startDate+11)%12;
									tempMonth3 = tempMonth3==0?12:tempMonth3;
									if (pmMap.get((minYear+1) + "-"+ tempMonth3) != null)
										month3 = pmMap.get((minYear+1)
												+ "-" + tempMonth3).toString();
									tools.write(writeCol, PMWriteRow + pmRow, month1, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 1, PMWriteRow + pmRow, month2, sheet,
											cellrightTitleStyle);
									tools.write(writeCol + 2, PMWriteRow + pmRow, month3, sheet,
											cellrightTitleStyle);					
								}
								// A month counts as an assigned month when its value is neither
								// empty nor "0": values "2", "" and "0" give a subtotal of 1.
								if(month1 != null && !month1.equals("") && !month1.equals("0"))
									quarterCount++;
								if(month2 != null && !month2.equals("") && !month2.equals("0"))
									quarterCount++;
								if(month3 != null && !month3.equals("") && !month3.equals("0"))
									quarterCount++;
								yearCount = yearCount+quarterCount;
								tools.write(writeCol + 3, PMWriteRow + pmRow, quarterCount+"", sheet,
										cellsubTotalTitleStyle);
								// Writes the accumulated year total under the header's
								// yearly-total column and moves five columns on instead of four.
								if(minQuarter == 4){
									tools.write(writeCol + 4, PMWriteRow + pmRow, yearCount+"", sheet,
											cellsubTotalTitleStyle);
									yearCount = 0;
									writeCol = writeCol + 5;
								}else
								writeCol = writeCol + 4;
								minQuarter++;
							}
						}					
					}
				}
				// Merges the name header across the two header rows; it is done after all writes.
				sheet.mergeCells(0, 2, 0, 3);
				wwb.write();
				wwb.close();
				// Nulled after a successful close so the finally block neither closes it again nor
				// deletes the finished file.
				wwb = null;
			
			// Only the bare name is returned; the caller joins it with pathName to read the file.
			return filename;
		} catch (IOException e) {
			e.printStackTrace();
			log.error("makePMAssignmentExcel() [message]:"+e.getMessage()+" [String]:"+e.toString());
			// Each handler logs and then rethrows a plain Exception carrying only the original
			// message.
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("makePMAssignmentExcel() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("makePMAssignmentExcel() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			// Reached with a live workbook only when an exception interrupted the build, so the
			// incomplete file is discarded.
			if (wwb != null) {
				try {
					wwb.close();
				} catch (Exception ignore) {
				}
				if (excelFile != null)
					excelFile.delete();
			}
		}
	}
}
