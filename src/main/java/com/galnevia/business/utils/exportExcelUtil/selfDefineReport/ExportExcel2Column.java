/*
 * Fills a dashboard .xls template with one table and saves it under a timestamped name in the
 * self-defined report download folder. export opens the template, gets a stream from getFileOs,
 * and runs genFirstRow and then genContent on the chosen sheet. The header goes at row 0, and
 * genContent advances the shared row field, which starts at 0 on each new instance. When
 * isContentType is set, both writers hide the columns and rows just past the table. The name built
 * by getFileOs is kept in filename and returned.
 */
package com.galnevia.business.utils.exportExcelUtil.selfDefineReport;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.exportExcelUtil.ExcelFormatter;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/***
 * 导出Excel主程序
 * @description 用于导出自定义报表数据
 */
public class ExportExcel2Column {

	private int row = 0; //当前写入行，段与段之间通过row跳过空行
	/**
	 * getFileOs sets it, and export returns it even when a later step throws, since failures here
	 * only print a trace.
	 */
	private String filename = "";
	/**
	 * Dashboard templates live here; each single backslash is turned into '/' once, at class load.
	 */
	public static String templatepath = GlobalVariable.realRootPath
						.concat("/report/dashboard/template/")
						.replaceAll("\\\\", "/");

	/**
	 * sheetNum selects the sheet to fill, while sheet 0 is always renamed to noteName. With
	 * sheetNum 1 the table goes on the second sheet and the first sheet only gets the new name.
	 */
	public String export(String templateId, String noteName, int sheetNum,
			LinkedList<ExportExcelTitleVO> titleList, Vector<HashMap<String,String>> dataList,
			boolean isContentType){
		try {
			File templateFile = new File(templatepath+templateId+".xls");
			// Rejects template ids whose canonical path leaves the template folder before any file
			// is opened.
			if(!isInsideFolder(new File(templatepath), templateFile)){
				throw new IOException("Invalid template: " + templateId);
			}
			FileInputStream in = new FileInputStream(templateFile);
			Workbook w = null;
			OutputStream os = null;
			WritableWorkbook wwb = null;
			// The inner finally closes the workbooks, the stream and the template input whether or
			// not writing succeeded; the outer catch only prints.
			try {
			w = Workbook.getWorkbook(in);
			os = getFileOs(noteName);
			wwb = Workbook.createWorkbook(os, w);
    		WritableSheet sheet = wwb.getSheet(sheetNum);
			wwb.getSheet(0).setName(noteName);
			ExcelUtil eu = new ExcelUtil();
			//生成首行标题
    		genFirstRow(titleList,eu,sheet,isContentType);
    		//填充内容
    		genContent(titleList,dataList,eu,sheet,isContentType);
			wwb.write();
    		wwb.close();
			// Clearing wwb after close keeps the finally block from closing it twice.
			wwb = null;
			} finally {
				if(wwb != null){
					try { wwb.close(); } catch (Exception ex) { }
				}
				if(os != null){
					os.close();
				}
				if(w != null){
					w.close();
				}
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return filename;
	}
	
	private void genFirstRow(LinkedList<ExportExcelTitleVO> titleList,ExcelUtil eu,WritableSheet sheet,boolean isContentType) throws Exception{
		WritableCellFormat fontb = getBoldFont(eu);
		int j = 0;
		// j is declared outside the loop because its final value, the number of titles, is where
		// column hiding starts.
		for (j = 0; j < titleList.size(); j++) {
			//获取标题对象
			ExportExcelTitleVO tvo = titleList.get(j);
			String tdname = tvo.getDisplayName();
			String columnWidth = tvo.getWidth() + "";
			if (tdname == null) {
				tdname = "";
			}
			if (columnWidth == null) {
				columnWidth = "0";
			}
			
			//写入标题单元格
			sheet.getWritableCell(j, row);
	        sheet.addCell(ExcelFormatter.cloneCellWithValue(j, row, tdname, fontb));
			
			// Width 0 becomes 120, and (120+30)/7 gives 21 characters. Only a negative width from
			// -36 to -24 yields 0 and the 80 fallback.
			int width = Integer.parseInt(columnWidth);
			width = (width == 0) ? 120 : width;
			int w = (width + 30) / 7;
			w = (w == 0) ? 80 : w;
			sheet.setColumnView(j, w);//设置列宽度
		}
		// Sets width 0 on the 50 columns right after the last title; with 3 titles, columns 3 to
		// 52 are hidden.
		if(isContentType){
			for(int m= j;m< j+50;m++){
				sheet.setColumnView(m,0);//隐藏多余的列
			}
		}
	}
	
	private void genContent(LinkedList<ExportExcelTitleVO> titleList,Vector<HashMap<String,String>> dataList,
			ExcelUtil eu,WritableSheet sheet,boolean isContentType) throws Exception{
		
		String columnName = null;
		int dataType;
		String fieldValue = null;
		
		WritableCellFormat font = getNormalFont(eu);
		WritableCellFormat fontLeft = getDataAndNumberFont(eu);
		
		if(dataList != null && dataList.size() != 0){
			for (int i = 0; i < dataList.size(); i++) {
				// row is bumped first, so with a fresh instance the data starts at row 1, under
				// the header.
				row++;
				HashMap map = (HashMap)dataList.get(i);
				for (int j = 0; j < titleList.size(); j++) {
					//获取标题对象
					ExportExcelTitleVO tvo = titleList.get(j);
					columnName = tvo.getName();
					dataType = tvo.getDataType();
					if(columnName == null){
						throw new Exception("字段名不能为空，请设置字段名！");
					}else{
						// The lookup uses the title name exactly as given, so it must match the
						// map key's case; a missing value becomes "".
						fieldValue = (map.get(columnName) == null) ? "" : map.get(columnName).toString();
					}
					WritableCell cell = sheet.getWritableCell(j, row);
					
					// For type 4, empty text stays text and anything else goes through
					// Double.valueOf. Non-numeric text throws, ending the export with only a
					// printed trace.
					if(dataType==4){//数字
						if("".equals(fieldValue)){
							cell = ExcelFormatter.cloneCellWithValue(j, row, fieldValue, fontLeft);
						}else{
							Double d = Double.valueOf(fieldValue);
							cell = ExcelFormatter.cloneCellWithValue(j, row, d, fontLeft);	
						}
					}else{
						cell = ExcelFormatter.cloneCellWithValue(j, row, fieldValue, font);	
					}
					sheet.addCell(cell);
				}
			}
			// With last data row L, row becomes L+5.
			row += 5; //在一段内容结尾处留上5行空白
		}else{
			// With no data, row still moves from 0 to 5, so the hidden rows below start after the
			// header.
			row += 5;
		}
		if(isContentType){
			// Hides rows row-4 through row+49, which are the 54 rows right after the last data
			// row. With no data, that is rows 1 to 54.
			for(int m= row-4;m< row+50;m++){
				sheet.setRowView(m,0);//隐藏多余的行
			}
		}
	}
	
	/**
	 * Builds a fresh bold, grey, centred header format. If styling throws, the partly set format,
	 * or null, is returned after printing.
	 */
	private WritableCellFormat getBoldFont(ExcelUtil eu){
		WritableCellFormat wcfFB = null;
		try {
			wcfFB = eu.getBoldFontStyle("宋体", 10);
			wcfFB.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			wcfFB.getBackgroundColour();
			wcfFB.setBackground(Colour.GREY_25_PERCENT); 
			wcfFB.getAlignment();
			wcfFB.setAlignment(Alignment.CENTRE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfFB;
	}
	
	private WritableCellFormat getNormal2LeftFont(ExcelUtil eu){
		WritableCellFormat wcfFR = null;
		try {
			wcfFR = eu.getFontStyle("宋体", 10);
			wcfFR.getAlignment();
			wcfFR.setAlignment(Alignment.LEFT);
			wcfFR.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			wcfFR.getBackgroundColour();
			wcfFR.setBackground(Colour.LIGHT_GREEN); //设置单元格背景颜色
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfFR;
	}
	
	/**
	 * Centred format for text cells; numbers use the right-aligned variant below.
	 */
	private WritableCellFormat getNormalFont(ExcelUtil eu){
		WritableCellFormat wcfFC = null;
		try {
			wcfFC = eu.getFontStyle("宋体", 10);
			wcfFC.getAlignment();
			wcfFC.setAlignment(Alignment.CENTRE);
			wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			wcfFC.getBackgroundColour();
			wcfFC.setBackground(Colour.LIGHT_GREEN); //设置单元格背景颜色
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfFC;
	}
	
	private WritableCellFormat getDataAndNumberFont(ExcelUtil eu){
		WritableCellFormat wcfRC = null;
		try {
			wcfRC = eu.getFontStyle("宋体", 10);
			wcfRC.getAlignment();
			wcfRC.setAlignment(Alignment.RIGHT);
			wcfRC.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			wcfRC.getBackgroundColour();
			wcfRC.setBackground(Colour.LIGHT_GREEN); //设置单元格背景颜色
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfRC;
	}
	
	/**
	 * Prepares the self-defined report folder, deleting files last modified more than 100 minutes
	 * ago, then creates the file and records its name.
	 */
	private OutputStream getFileOs(String noteName) {
		Date date = new Date();
		long dateTime = date.getTime();
			
		String fileName = GlobalVariable.realRootPath.concat("/download/selfDifineReport").replaceAll("\\\\", "/");
		File fd = new File(fileName);
        
        if(!fd.exists()){
        	fd.mkdirs();
        }
        else
        {
        	//删除100分钟前生成的临时文件
        	File[] fileNameList = fd.listFiles();
        	// dateTime was taken before this shift, so only the sweep cutoff moves back 100
        	// minutes, not the name's stamp.
        	date.setMinutes(date.getMinutes() - 100);
	        for(int i=0; i<fileNameList.length; i++){
	        	if(date.getTime() > fileNameList[i].lastModified()){
	        		fileNameList[i].delete();
	        	}
	        }
        }
        
        // noteName "sales" gives "sales <millis>.xls", which stays distinct across repeated
        // exports.
        filename = noteName + " " + dateTime + ".xls";
       
        File f = new File(fileName  + "/" + filename);
		OutputStream os = null;
		try {
			// A noteName with segments such as "../" is refused. The IOException is caught and a
			// null stream is returned.
			if(!isInsideFolder(fd, f)){
				throw new IOException("Invalid file name: " + filename);
			}
			f.createNewFile();
			os = new FileOutputStream(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * Adds a trailing separator before comparing canonical paths, so a sibling folder whose name
	 * merely starts with the base name is not treated as inside it.
	 */
	private static boolean isInsideFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return f.getCanonicalPath().startsWith(basePath);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	private String convert2Money(double dMoneyValue) {
        String sMoneyValue = DecimalFormat.getNumberInstance().format(dMoneyValue);
        
        if(!"0".equals(sMoneyValue)) {
            int index = sMoneyValue.indexOf(".");
            if(index > 0) {
                //如果只有一位小数就在后面补一个0
                String sDec = sMoneyValue.substring(index,sMoneyValue.length()-1);
                
                if(sDec.length() == 1)
                    sMoneyValue =  sMoneyValue +"0";
                }
            else
                sMoneyValue =  sMoneyValue +".00";
            }
        else
            sMoneyValue = "";
        
        return sMoneyValue;
    }
}
