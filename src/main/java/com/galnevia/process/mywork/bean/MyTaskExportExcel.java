/*
 * Writes a project-grouped task list into a new .xls file under the server's download directory
 * and returns the file's name. exportExcel first deletes files in that directory last modified
 * more than 100 minutes ago, then builds four cell formats and writes a header row from the map's
 * values. After that it writes, for each project, a name row followed by one row per task. Both
 * the header and the task columns follow the map's key order and skip the "flags" key, so the two
 * passes stay aligned.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class MyTaskExportExcel {
	/**
	 * Every failure path in exportExcel logs through this before rethrowing.
	 */
	private ILogger log = LoggerManager.getInstance().create(MyTaskExportExcel.class.getName());

	/**
	 * 
	 * 导出Excel.
	 * 
	 * @param map设置表内容和字段
	 * @param list要导出的数据信息
	 * @param alignRight需要右对齐的字段
	 * @return 生成的文件名
	 * @throws Exception
	 */
	public String exportExcel(LinkedHashMap map, List list, List alignRight) throws Exception {
		WritableWorkbook wwb = null;
		try {
			Date tDate = new Date();
			// 文件名字
			long filename = tDate.getTime();
			// 文件在服务器生成的路径
			String path = GlobalVariable.realRootPath.concat("/download/excelMyTask").replaceAll("\\\\", "/");
			// 判断文件目录是否存在，如果不存在则创建目录
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			} else {
				// 如果目录存在，则将生成时间大于100分钟的文件进行删除
				File[] listFile = file.listFiles();
				// Moves tDate back 100 minutes, so 10:30 becomes 8:50, and anything modified
				// before that point is deleted.
				tDate.setMinutes(tDate.getMinutes() - 100);
				for (int i = 0; i < listFile.length; i++) {
					if (tDate.getTime() > listFile[i].lastModified()) {
						listFile[i].delete();
					}
				}
			}
			// The name joins a fixed label with the millisecond timestamp taken at the start.
			String name = "我的任务 " + filename + ".xls";
			wwb = Workbook.createWorkbook(new File(path + "/" + name));
			WritableSheet sheet = wwb.createSheet("我的任务", 0);
			ExcelUtil excelUtil = new ExcelUtil();
			// 生成表头字体格式
			WritableCellFormat wc = excelUtil.getBoldFontStyle("宋体", 10);
			wc.setBorder(Border.ALL, BorderLineStyle.THIN);
			wc.getBackgroundColour();
			wc.setBackground(Colour.GREY_25_PERCENT);
			wc.getAlignment();
			wc.setAlignment(jxl.format.Alignment.CENTRE);
			// 生成表内容字体格式
			WritableCellFormat cc = excelUtil.getFontStyle("宋体", 10);
			cc.getAlignment();
			cc.setAlignment(jxl.format.Alignment.CENTRE);
			// 项目内容格式
			WritableCellFormat wi = excelUtil.getFontStyle("宋体", 10);
			wi.getAlignment();
			wi.setAlignment(jxl.format.Alignment.LEFT);
			// 数字右对齐格式
			WritableCellFormat ww = excelUtil.getFontStyle("宋体", 10);
			ww.getAlignment();
			ww.setAlignment(jxl.format.Alignment.RIGHT);
			String str = null;
			// 生成Excel表头
			int row = 0;
			int column = 0;
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				str = (String) it.next();
				if ("flags".equals(str)) {
					continue;
				}
				String strHead = (String) map.get(str);
				excelUtil.write(column, row, strHead, sheet, wc);
				// Width is (len + 30) / 7, so the first column gets (200 + 30) / 7 = 32 and every
				// other column gets (120 + 30) / 7 = 21.
				int len = 120;
				if (column == 0) {
					len = 200;
				}
				len = (len + 30) / 7;
				sheet.setColumnView(column, len == 0 ? 80 : len);
				column++;
			}
			// A null or empty list yields a file with the header row only.
			if (list != null && list.size() != 0) {
				row = row + 1;
				// 生成excel表格内容
				for (int a = 0; a < list.size(); a++) {
					// 获取项目基本信息
					HashMap project = (HashMap) list.get(a);
					// The project name takes column 0 of its own row, left-aligned with two
					// leading spaces; a missing projectname key throws and is rethrown by the
					// catch below.
					excelUtil.write(0, row, "  " + project.get("projectname").toString(), sheet, wi);
					row = row + 1;
					// 获取项目任务信息
					List taskList = (List) project.get("tasklist");
					for (int i = 0; i < taskList.size(); i++) {
						HashMap taskMap = (HashMap) taskList.get(i);
						String sequenceKey = taskMap.get("sequencekey").toString();
						long countsize = 0;
						// Indentation grows with the key's length, so an 8-character sequencekey
						// gives 8 / 4 = 2 extra groups, for 3 + 6 = 9 leading spaces in column 0.
						countsize = Long.valueOf(sequenceKey.length()) / 4;
						String Tempstr = "   ";
						for (int k = 0; k < countsize; k++) {
							Tempstr = Tempstr + "   ";
						}
						column = 0;
						Iterator itTask = map.keySet().iterator();
						while (itTask.hasNext()) {// 遍历字段名称
							str = (String) itTask.next();
							if (str == null) {
								throw new Exception("字段名不能为空，请设置字段名！");
							} else {
								if ("flags".equals(str)) {
									continue;
								}
								// Keys listed in alignRight take the right-aligned format and no
								// indentation, even in column 0; alignRight must be non-null once
								// any task row is written.
								if (alignRight.contains(str)) {
									excelUtil.write(column, row, taskMap.get(str).toString(), sheet, ww);
								} else {
									// 如果是列表中第一列信息，则进行格式处理
									if (column == 0) {
										excelUtil.write(column, row, Tempstr + taskMap.get(str).toString(), sheet, wi);
									} else {
										excelUtil.write(column, row, taskMap.get(str).toString(), sheet, cc);
									}
								}
								column++;
							}
						}
						row = row + 1;
					}
				}
			}
			// Writes the buffered sheet to disk; the file is complete only after the close that
			// follows.
			wwb.write();
			WritableWorkbook done = wwb;
			// Clearing wwb before close keeps the finally block from closing the same workbook a
			// second time if close throws.
			wwb = null;
			done.close();
			return name;
		} catch (IOException e) {
			e.printStackTrace();
			log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} finally {
			// Still set only when an exception was thrown before the workbook was handed to done.
			if (wwb != null) {
				try {
					wwb.close();
				} catch (Exception ce) {
					log.error("exportExcel() close [message]:" + ce.getMessage() + " [String]:" + ce.toString());
				}
			}
		}
	}

}
