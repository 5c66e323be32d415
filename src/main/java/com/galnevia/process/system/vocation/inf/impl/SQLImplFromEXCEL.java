/*
 * Collects SQL statements from Excel workbooks in the install folder and runs them as one batch.
 * readSQL walks path/sql/install in sorted name order. It opens each .xls file with HSSF and each
 * .xlsx file with XSSF, and hands the workbook to getSQLList. All files feed one list, so
 * statements keep file order and then row order, and the whole list goes to InsertSQLDAO in a
 * single call whose result is returned.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.dao.InsertSQLDAO;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.SQLInterface;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SQLImplFromEXCEL implements SQLInterface {
	
	public boolean readSQL(String path, DBManager ds,String id, VocationVO vo) {
		LogManage vclog = LogManageFactory.getLogManage(id, ds);
		vclog.writeLog("[INFO]开始读取"+path+"/sql/install/中SQL信息");
		boolean flag = false;

		FileInputStream in = null;
		Workbook wb = null;
		List list = new ArrayList();
		try {
			File f = new File(path + "/sql/install");
			File[] files = f.listFiles();
			// A missing or empty folder is not an error: nothing runs and the method reports true.
			if (files == null || files.length == 0) {
				flag = true;
				vclog.writeLog("[INFO]"+path+"/sql/install/下没有EXCEL，没有可执行的SQL脚本信息");
			} else {
				// Sorting gives a fixed run order, so a file named 01_a.xls runs before 02_b.xlsx.
				Arrays.sort(files);				
				for (int i = 0; i < files.length; i++) {
					String fileName = files[i].getName();
					// Directories and names without a dot are skipped before any stream is opened.
					if (files[i].isDirectory() || fileName.lastIndexOf(".") < 0) {
						continue;
					}
					// The extension is compared case-sensitively, so a file ending in .XLS is
					// opened and closed but not read.
					String type = fileName.substring(fileName.lastIndexOf("."));
					in = new FileInputStream(files[i]);
					if (".xls".equals(type)) {
						vclog.writeLog("[INFO]开始读取"+path+"/sql/install/"+fileName+"中SQL信息");
						wb = new HSSFWorkbook(in);
						list.addAll(getSQLList(wb));
					} else if (".xlsx".equals(type)) {
						vclog.writeLog("[INFO]开始读取"+path+"/sql/install/"+fileName+"中SQL信息");
						wb = new XSSFWorkbook(in);
						list.addAll(getSQLList(wb));
					}
					// The stream is closed for each file, and nulling it keeps the finally block
					// from closing it a second time.
					in.close();
					in = null;
				}

				InsertSQLDAO insert = new InsertSQLDAO();
				flag = insert.InsertSQL(ds, list);
				vclog.writeLog("[INFO]读取"+path+"/sql/install/下EXCEL中SQL脚本信息并执行脚本成功");
			}
		} catch (Exception e) {
			// Any exception from listing, parsing or the insert makes the result false, and a
			// failure before the insert means nothing gathered so far is run.
			e.printStackTrace();
			String info = e.getMessage();
			flag = false;
			vclog.writeLog("[ERROR]读取"+path+"/sql/install/下SQL信息失败");
		}finally{
			// Only a stream left open by an exception inside the loop reaches this close.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * Returns one string per non-blank first-column cell of sheet 0, in row order; other sheets
	 * and columns are ignored.
	 */
	public List getSQLList(Workbook wb) {
		List list = new ArrayList();

		Sheet sheet = wb.getSheetAt(0);

		int num = sheet.getPhysicalNumberOfRows();
		Row row = null;
		Cell cell = null;
		String sql = null;
		for (int i = 0; i < num; i++) {
			row = sheet.getRow(i);
			if (row != null) {
				int cnum = row.getPhysicalNumberOfCells();
				for (int j = 0; j < 1; j++) {
					cell = row.getCell(j);
					if (cell != null) {
						sql = cell.getStringCellValue();
						if (sql == null || sql.trim().length() == 0) {
							continue;
						} else {
							// One trailing ; or / is stripped, so 'drop table t;' becomes 'drop
							// table t' and 'END;/' becomes 'END;'. The check runs on the untrimmed
							// text, so a space after the semicolon keeps it.
							if (sql.substring(sql.length() - 1, sql.length())
									.equals(";")
									|| sql.substring(sql.length() - 1,
											sql.length()).equals("/")) {
								sql = sql.substring(0, sql.length() - 1);
							}
							list.add(sql);
						}
					}
				}
			}
		}
		return list;
	}
}
