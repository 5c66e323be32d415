/*
 * Writes a tree view's column headings and JSON rows into a one-sheet .xls file using the jxl
 * library, and returns the generated file name. export gets the target file from getFileOs, which
 * also removes stale downloads and records filename. genFirstRow then writes the headings and
 * column widths, and genContent writes one row per JSON object below them. The two writers share
 * the row field: headings go on its current value, and genContent advances it once per record and
 * leaves it five rows past the data.
 */
package com.galnevia.process.treeView.util;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.exportExcelUtil.ExcelFormatter;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.process.treeView.vo.TreeViewShowColumn;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.LinkedList;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ExportExcel {
	
	/**
	 * Current sheet row index, kept on the instance; export does not reset it.
	 */
	private int row = 0;
	/**
	 * Set by getFileOs as "title millis.xls" and returned by export.
	 */
	private String filename = "";
	/**
	 * Backslashes from the root path are turned into forward slashes so the path uses a single
	 * separator style.
	 */
	public static String templatepath = GlobalVariable.realRootPath.concat("/report/treeView/template/").replaceAll("\\\\", "/");
	
	/** 用默认字体,字号导出excel，返回生成的文件名 */
	public String export(TreeViewBaseInfo info, JSONArray data) {
		WritableWorkbook wwb = null;
		File file = null;
		try {
			String title = info.getName();
			LinkedList<TreeViewShowColumn> displayCols = info.getColumns();
			// 创建输出流，用于输出excel
			file = getFileOs(title);
			wwb = Workbook.createWorkbook(file);
			WritableSheet sheet = wwb.createSheet(title, 0); // 以标题作为excel中的表格名称
			ExcelUtil eu = new ExcelUtil();
			
			// 生成第一行
			genFirstRow(displayCols, eu, sheet);

			// 填充数据
			genContent(displayCols, data, eu, sheet);
			
			// jxl only puts cell data into the file on write(), so write must come before close.
			wwb.write();
			wwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (wwb != null) {
				try {
					wwb.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			if (file != null) {
				file.delete();
			}
		}

		return filename;
	}

	// 生成第一行
	private void genFirstRow(LinkedList<TreeViewShowColumn> list,ExcelUtil eu, WritableSheet sheet) throws Exception {
		WritableCellFormat wcf_boldArial10 = getBoldFont(eu);
		// 生成第一行 - begin
		int len = 0;
		for(TreeViewShowColumn column : list) {
			String varStr = column.getDisplayName();
			String width = column.getWidth() + "";                               // 列宽，属性表中
			varStr = (varStr == null) ? "" : varStr; // 保持空白
			width = (width == null) ? "0" : width;
			sheet.getWritableCell(len, row);
			sheet.addCell(ExcelFormatter.cloneCellWithValue(len, row, (varStr),
					wcf_boldArial10));
			// 设置字符宽度, px除以10为excel列宽
			int w = (Integer.parseInt(width) / 10) == 0 ? 16 : (Integer
					.parseInt(width) / 10);
			sheet.setColumnView(len, w == 0 ? 16 : w);
			len++;
		}
		// 生成第一行 - end
	}

	private void genContent(LinkedList<TreeViewShowColumn> list, JSONArray data,
			ExcelUtil eu, WritableSheet sheet) throws Exception{
		// 生成数据区域
		WritableCellFormat wcf_normalArial10 = getNormalFont(eu);
		WritableCellFormat wcfLeft_normalArial10 = getNormal2LeftFont(eu);
		WritableCellFormat wcfR_ArialN10 = getDataAndNumberFont(eu);

		// Each JSON object becomes one row below the header, and cells follow the order of the
		// display columns.
		for (int i = 0; i < data.size(); i++) {
			row++;
			JSONObject obj = data.getJSONObject(i);
			String id = obj.getString("id");
			for(int j = 0; j < list.size(); j++) {
				WritableCell cell ;
				TreeViewShowColumn column = list.get(j);
				String fieldName = column.getFieldName();         // 字段名
				int fieldType = column.getFieldType();
				// A column without a field name aborts the export, and export then deletes the
				// file.
				if(fieldName == null) {
					throw new Exception("字段名不能为空，请设置字段名！");
				}
				// A field missing from the object is written as an empty cell.
				String value = obj.get(fieldName) == null ? "" : obj.getString(fieldName);  
				sheet.getWritableCell(j, row);
				// The first column is always left-aligned and indented by tree depth, whatever its
				// field type.
				if (j == 0){
					cell = ExcelFormatter.cloneCellWithValue(j,row,
							genSpace2FirstColumnStr(id, value), wcfLeft_normalArial10);
				}else if(fieldType == 4 || fieldType == 8){
					cell = ExcelFormatter.cloneCellWithValue(j,row,value, wcfR_ArialN10);
				}else if(fieldType == 2){
					if("".equals(value)){
						cell = ExcelFormatter.cloneCellWithValue(j,row,value, wcfR_ArialN10);
					} else {
						Double keyValue = Double.valueOf(value);
						cell = ExcelFormatter.cloneCellWithValue(j,row,convert2Money(keyValue), wcfR_ArialN10);
					}
				}else {
					cell = ExcelFormatter.cloneCellWithValue(j, row,value, wcf_normalArial10);
				}
				sheet.addCell(cell);
			}
		}
		// Leaves a gap of rows after the data.
		row = row + 5;
	}
	
	/**
	 * Counts the '-'-separated segments of the id: "1-2-3" gives 3. split drops trailing empty
	 * segments, so "1-2-" gives 2, and if split throws the count stays 0.
	 */
	private int getSpaceCount (String id){
		int count = 0;
		try {
			String idArr[] = id.split("-");
			count = idArr.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Prefixes three spaces per level below the top: id "1-2-3" gives six spaces, while an id with
	 * no dash, or a count of 0, gives none.
	 */
	private String genSpace2FirstColumnStr(String id, String value){
		String tempStr = value;
		int spaceCount = getSpaceCount(id);
		spaceCount = spaceCount - 1;
		String space = "   ";
		for (int k = 0 ; k < spaceCount ; k++) {
			tempStr = space + tempStr;
		}
		return tempStr;
	}
	
	/**
	 * Header format: bold, centred, thin border on all sides, grey fill. If any step throws, the
	 * trace is printed and the format built so far, possibly null, is returned.
	 */
	private WritableCellFormat getBoldFont(ExcelUtil eu){
		WritableCellFormat wcf_boldArial10 = null; 
		try {
			// 设置第一行的显示格式(加粗10号宋体，左右居中，四边框细线，灰色背景填充)
			wcf_boldArial10 = eu.getBoldFontStyle("宋体", 10);
			wcf_boldArial10.setBorder(jxl.format.Border.ALL,jxl.format.BorderLineStyle.THIN);
			wcf_boldArial10.getBackgroundColour();
			wcf_boldArial10.setBackground(Colour.GREY_25_PERCENT);
			wcf_boldArial10.getAlignment();
			wcf_boldArial10.setAlignment(Alignment.CENTRE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcf_boldArial10;
	}
	
	/** 
	 * 普通字体，字号，左对齐，周围有边框（T,B,L,R），浅绿背景 
	 */
	private WritableCellFormat getNormal2LeftFont(ExcelUtil eu){
		WritableCellFormat wcfLeft_normalArial10 = null; 
		try {
			wcfLeft_normalArial10 = eu.getFontStyle("宋体", 10);
			wcfLeft_normalArial10.getAlignment();
			wcfLeft_normalArial10.setAlignment(Alignment.LEFT);
			wcfLeft_normalArial10.setBorder(jxl.format.Border.ALL,jxl.format.BorderLineStyle.THIN);
			wcfLeft_normalArial10.getBackgroundColour();
			wcfLeft_normalArial10.setBackground(Colour.LIGHT_GREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfLeft_normalArial10;
	}
	
	/** 
	 * 普通字体，字号，居中，周围有边框（T,B,L,R），浅绿背景 
	 */
	private WritableCellFormat getNormalFont(ExcelUtil eu){
		WritableCellFormat wcf_normalArial10 = null; 
		try {
			wcf_normalArial10 = eu.getFontStyle("宋体", 10);
			wcf_normalArial10.getAlignment();
			wcf_normalArial10.setAlignment(Alignment.CENTRE);
			wcf_normalArial10.setBorder(jxl.format.Border.ALL,jxl.format.BorderLineStyle.THIN);
			wcf_normalArial10.getBackgroundColour();
			wcf_normalArial10.setBackground(Colour.LIGHT_GREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcf_normalArial10;
	}	
	
	/** 
	 * 该方法生成日期跟数字的字体样式，默认10号，宋体，右对齐，周围有边框，浅绿色底（数字）
	 * 大家如果需要自定义可以改变该方法中的参数 
	 * @param eu 
	 * @return WritableCellFormat 
	 */
	private WritableCellFormat getDataAndNumberFont(ExcelUtil eu){
		// 浅绿色底.日期或数字靠右对齐
		WritableCellFormat wcfR_ArialN10 = null; 
		try {
			wcfR_ArialN10 = eu.getFontStyle("宋体", 10);
			wcfR_ArialN10.getAlignment();
			wcfR_ArialN10.setAlignment(Alignment.RIGHT);
			wcfR_ArialN10.setBorder(Border.ALL,BorderLineStyle.THIN);
			wcfR_ArialN10.getBackgroundColour();
			wcfR_ArialN10.setBackground(Colour.LIGHT_GREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfR_ArialN10;
	}
	
	/** 获取导出路径，名称 */
	private File getFileOs(String title){
		// 获取系统当前时间,当作文件名称
		Date now = new Date();
		long msTime = now.getTime();
		
		String downLoadPath = GlobalVariable.realRootPath.concat("/download/treeView").replaceAll("\\\\", "/");
		
		// Old files are pruned only when the folder already exists: any file last modified over
		// 100 minutes ago is deleted, so at 10:30 the cutoff is 08:50.
		File path = new File(downLoadPath);
		if (!path.exists()) {
			path.mkdirs();
		} else {
			File[] files = path.listFiles();
			now.setMinutes(now.getMinutes() - 100);   // (系统当前时间减去一百分钟)
			for (int i = 0; i < files.length; i++) {
				if (now.getTime() > files[i].lastModified()) {
					files[i].delete();                // 文件lastModified属性，表示文件最后一次被修改的时间
				}
			}
		}
		// Sets the filename field as a side effect; export returns it.
		filename = title + " " + msTime + ".xls";
		return new File(downLoadPath + "/" + filename);
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	
	
	/**
	 * 将输入的金额转化为金额格式
	 *
	 * @param keyValue 需要格式化的金额数值
	 * @return 金额格式的字符串,如#,##0.00
	 */
	private String convert2Money(double keyValue) {
		// The default-locale number format adds grouping and keeps at most two decimals. The code
		// below pads the result: 1234.5 gives "1,234.5", then "1,234.50"; 1234 gives "1,234.00"; 0
		// gives "0.00".
		NumberFormat nf = DecimalFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		String s = nf.format(keyValue);
		if(!"0".equals(s)){
			int index = s.indexOf(".");
			if (index > 0) {
				// The substring runs from the dot to just before the last character, so its length
				// is 1 only when there is a single decimal digit.
				if (s.substring(index, s.length() - 1).length() == 1) {
					s = s + "0";
				}
			} else {
				s = s + ".00";
			}
		}else {
			s = "0.00";
		}
		return s;
	}
	
}
