/*
 * Fills a copy of an .xls template with a header row and one row per data map, saves it in the
 * download folder and returns the saved file name. export opens the template named by the prefix
 * and gets the output stream from getFileOs, which also sets the filename field and deletes old
 * downloads. It then runs genFirstRow and genContent on the chosen sheet and writes the workbook.
 * The row field is shared by the two generators and is never reset, so a second export on the same
 * instance would put its header five rows below the previous data. The style builders, isGroup and
 * getSpaceCount pick the font, alignment and background of each cell.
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
import java.io.InputStream;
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

public class ExportExcel2Table{
	/**
	 * Next sheet row to write: the header uses its starting value 0, each record adds one before
	 * writing, and genContent adds 5 when it finishes.
	 */
	private int row=0;
	/**
	 * Set by getFileOs to the name of the output file and cleared to "" when export fails; export
	 * returns it.
	 */
	private String filename = "";
	/**
	 * Template folder under the application root, with backslashes turned into forward slashes so
	 * that the string concatenation below works on Windows paths.
	 */
	public static String templatepath	=	  GlobalVariable.realRootPath.concat("/report/dashboard/template/").replaceAll("\\\\", "/");
	/**
	 * Returns the generated file name, or "" if the export fails.
	 * Errors are printed, not thrown.
	 */
	public String export(String filePrefix,String fileName,int sheetIndex,LinkedList<ExportExcelTitleVO> titles,Vector<HashMap<String,String>> objs ){
		Workbook templatewb = null;
		InputStream istream = null;
		OutputStream fileOs = null;
		WritableSheet targetSheet = null;
		WritableWorkbook targetwb = null;
		try {
			// The prefix names the template, e.g. "pie" gives templatepath + "pie.xls"; a prefix
			// whose canonical path falls outside the template folder, such as "../x", is rejected.
			File templateFile = new File(templatepath+filePrefix+".xls");
			if (!isWithin(new File(templatepath), templateFile)) {
				throw new IOException("Invalid template: " + filePrefix);
			}
			istream = new FileInputStream(templateFile);
			templatewb = Workbook.getWorkbook(istream);
			fileOs = getFileOs(fileName);
			// The writable workbook is a copy of the template, so the template's sheets and
			// formats carry over into the output stream.
			targetwb = Workbook.createWorkbook(fileOs, templatewb);
			targetSheet = targetwb.getSheet(sheetIndex);
			// Sheet 0 is renamed after the file even when sheetIndex is 1, so the pie export
			// renames a sheet other than the one it fills.
			targetwb.getSheet(0).setName(fileName);
			ExcelUtil excelUtil = new ExcelUtil();
			genFirstRow(titles,excelUtil,targetSheet);
			genContent(titles,objs,excelUtil,targetSheet);
			targetwb.write();
			targetwb.close();
			// Nulled after a normal close so that the finally block does not close it a second
			// time.
			targetwb = null;
		} catch (Exception e) {
			e.printStackTrace();
			filename = "";
		} finally {
			// Streams and workbooks are closed in reverse order of opening, and each close failure
			// is only printed so the remaining closes still run.
			if (targetwb != null) {
				try { targetwb.close(); } catch (Exception e) { e.printStackTrace(); }
			}
			if (fileOs != null) {
				try { fileOs.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (templatewb != null) {
				templatewb.close();
			}
			if (istream != null) {
				try { istream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		
		return filename;
	}
	
	
	private void genFirstRow(LinkedList<ExportExcelTitleVO> titles,ExcelUtil excelUtil,WritableSheet targetSheet)throws Exception{
		WritableCellFormat  additionFontStyle = null;
		String showTitle="";
		String titleWidth = "";
		additionFontStyle = getBoldFont(excelUtil );
		// Each column gets this padding twice before the width is converted to Excel character
		// units.
		int cutWidth = 15;
		for (int i=0;i<titles.size();i++ ) {
			ExportExcelTitleVO vo = titles.get(i);
			showTitle = vo.getDisplayName();
			titleWidth = "" + vo.getWidth();
			if(showTitle == null){
				showTitle = "";
			}
			if(titleWidth == null){
				titleWidth = "0";
			}
			//用写入值的方式写title
			targetSheet.getWritableCell(i, row); //模板的单元格
			// Header cells use the bold, grey, centred style from getBoldFont.
			targetSheet.addCell(ExcelFormatter.cloneCellWithValue (i, row, showTitle, additionFontStyle)); //写
			// Width in pixels turned into characters: a width of 0 counts as 120, giving
			// (120+30)/7 = 21; a width of 100 gives 130/7 = 18 after integer division.
			int colWith = Integer.parseInt(titleWidth)==0 ? 120: Integer.parseInt(titleWidth);
			colWith=colWith+cutWidth*2;
			colWith = colWith/7;
			// The fallback of 80 applies only when the sum is under 7, which happens only for
			// negative widths such as -30.
			targetSheet.setColumnView(i, colWith==0?80:colWith);
		}
	}
	private void genContent(LinkedList<ExportExcelTitleVO> titles,Vector<HashMap<String,String>> objs,ExcelUtil excelUtil,WritableSheet targetSheet)throws Exception{
		// With no records only the header row is written and row stays unchanged.
		if (objs == null || objs.size()==0) {
			return;
		}
		WritableCellFormat additionFontStyle = null;
		WritableCellFormat additionFontStyle2left = null;
		WritableCellFormat additionFontStyleRight = null;
		HashMap obj;
		String showTitle="";
		String fileName="";
		int dataType;
		String temp ="";
		Double num = 0.00;
		
		for (int s = 0; s < objs.size(); s++) {
			// New formats are built for each record because setRowColor changes them in place;
			// sharing them would let one row's shade change the cells of other rows.
			additionFontStyle = getNormalFont(excelUtil);
			additionFontStyle2left = getNormal2LeftFont(excelUtil);
			additionFontStyleRight = getDataAndNumberFont(excelUtil);
			
			++row;

			obj = objs.get(s);

			for (int i=0;i<titles.size();i++ ) {
				ExportExcelTitleVO vo = titles.get(i);
				fileName = vo.getName();
				dataType = vo.getDataType();
				if(fileName == null){
					throw new Exception("字段名不能为空，请设置字段名！");
				}
				// Values are looked up by the column's name exactly, so a key stored under a
				// different case gives an empty cell.
				showTitle = obj.get(fileName)==null?"":((String)obj.get(fileName)).toString();
				targetSheet.getWritableCell(i, row); //模板的单元格
				WritableCell cell = null;
				// The first column sets the row's background on all three formats, so every later
				// cell in the row is shaded the same.
				if(i == 0){//第一列
					// Scans all records, so every row uses the same grouped or flat colouring.
					boolean isGroup = isGroup(titles,objs);//判断是树状或是分组表格
					if(isGroup) {
						// Depth comes from the padding: two spaces is depth 1 (sky blue), four is
						// depth 2 (light turquoise), six is depth 3 (white); no padding or deeper
						// levels get light blue.
						int space = getSpaceCount(showTitle);
						if(space==1){
							additionFontStyle.getBackgroundColour();
							setRowColor(additionFontStyle,Colour.SKY_BLUE );
							additionFontStyle2left.getBackgroundColour();
							setRowColor(additionFontStyle2left,Colour.SKY_BLUE );
							additionFontStyleRight.getBackgroundColour();
							setRowColor(additionFontStyleRight,Colour.SKY_BLUE );
						}else if(space==2){
							additionFontStyle.getBackgroundColour();
							setRowColor(additionFontStyle,Colour.LIGHT_TURQUOISE );
							additionFontStyle2left.getBackgroundColour();
							setRowColor(additionFontStyle2left,Colour.LIGHT_TURQUOISE );
							additionFontStyleRight.getBackgroundColour();
							setRowColor(additionFontStyleRight,Colour.LIGHT_TURQUOISE );
						}else if(space==3){
							additionFontStyle.getBackgroundColour();
							setRowColor(additionFontStyle,Colour.WHITE );
							additionFontStyle2left.getBackgroundColour();
							setRowColor(additionFontStyle2left,Colour.WHITE );
							additionFontStyleRight.getBackgroundColour();
							setRowColor(additionFontStyleRight,Colour.WHITE );
						}else{
							additionFontStyle.getBackgroundColour();
							setRowColor(additionFontStyle,Colour.LIGHT_BLUE );
							additionFontStyle2left.getBackgroundColour();
							setRowColor(additionFontStyle2left,Colour.LIGHT_BLUE );
							additionFontStyleRight.getBackgroundColour();
							setRowColor(additionFontStyleRight,Colour.LIGHT_BLUE );
						}
					}else {
						additionFontStyle.getBackgroundColour();
						setRowColor(additionFontStyle,Colour.WHITE );
						additionFontStyle2left.getBackgroundColour();
						setRowColor(additionFontStyle2left,Colour.WHITE );
						additionFontStyleRight.getBackgroundColour();
						setRowColor(additionFontStyleRight,Colour.WHITE );
					}
					// For type 110 only the text after the first "#" is shown, e.g. "12#North"
					// shows "North"; a value without "#" or starting with "#" shows empty.
					if (dataType == 110) {
						String val = "";
						if (showTitle.indexOf("#") > 0) {
							val = showTitle.split("#", -1)[1];
						}
						cell = ExcelFormatter.cloneCellWithValue (i, row, val, additionFontStyle2left);
					} else {
						cell = ExcelFormatter.cloneCellWithValue (i, row, showTitle, additionFontStyle2left);
					}
				} else {
					if (dataType == 8) {//日期
						cell = ExcelFormatter.cloneCellWithValue (i, row, showTitle, additionFontStyleRight);
					} else if (dataType == 4) {//数值
						// Empty numeric values stay empty text; any other value must parse as a
						// double or the whole export fails.
						if("".equals(showTitle)){
							cell = ExcelFormatter.cloneCellWithValue (i, row, showTitle, additionFontStyleRight);
						}else{
							num = Double.valueOf(showTitle);
							cell = ExcelFormatter.cloneCellWithValue (i, row, num, additionFontStyleRight);
						}
					} else if(dataType==2 ){//货币
						num = Double.valueOf("".equals(showTitle)? "0" : showTitle);
						temp = convert2Money(num.doubleValue());
						cell = ExcelFormatter.cloneCellWithValue (i, row, temp, additionFontStyleRight);
					} else if(dataType==0 || dataType==1){
						// Types 0 and 1 are left-aligned text; unknown types fall to the centred
						// style below.
						cell = ExcelFormatter.cloneCellWithValue (i, row, showTitle, additionFontStyle2left);
					} else if (dataType == 110) {
						String val = "";
						if (showTitle.indexOf("#") > 0) {
							val = showTitle.split("#", -1)[1];
						}
						cell = ExcelFormatter.cloneCellWithValue (i, row, val, additionFontStyle);
					} else {
						cell = ExcelFormatter.cloneCellWithValue (i, row, showTitle, additionFontStyle);
					}
				}
				targetSheet.addCell(cell);
			}
		}
		// Leaves five blank rows after the data for anything written later on the same instance.
		row = row+5;
	}
	
	/**
	 * Counts leading plus trailing whitespace and halves it, e.g. "    Sub" gives 4/2 = 2; a
	 * single space gives 0; a null name is caught and gives 0.
	 */
	private int getSpaceCount(String name){
		int space = 0;
		try{
			space = name.length()-name.trim().length();
			space = space>0?(space/2):0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return space;
	}
	
	/**
	 * True as soon as any record's first-column value has at least two surrounding spaces, the
	 * padding TableExportData adds for tree levels.
	 */
	private boolean isGroup(LinkedList<ExportExcelTitleVO> titles,Vector<HashMap<String,String>> objs){
		boolean isGroup = false;
		try {
		HashMap obj;
		String fileName="";
		String showTitle="";
		for (int s = 0; s < objs.size(); s++) {
			obj = objs.get(s);
			for (int i=0;i<titles.size();i++ ) {
				ExportExcelTitleVO vo = titles.get(i);
				fileName = vo.getName();
				showTitle = obj.get(fileName)==null?"":((String)obj.get(fileName)).toString();
				if(i==0){
					int space = getSpaceCount(showTitle);
					if(space>0){
						isGroup = true;
						break;
					}
				}
			}
			if(isGroup)break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isGroup;
	}
	
	
	private void setRowColor(WritableCellFormat formatStyle ,Colour color){
		try {
			formatStyle.setBackground(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Header style: bold 10-point 宋体, thin border on all sides, 25% grey and centred; a failure is
	 * printed and may leave null.
	 */
	private WritableCellFormat getBoldFont(ExcelUtil excelUtil ){
		WritableCellFormat  boldFont=null;
		try {
			boldFont=excelUtil.getBoldFontStyle("宋体",10);
			boldFont.setBorder(Border.ALL, BorderLineStyle.THIN);
			boldFont.getBackgroundColour();
			boldFont.setBackground(Colour.GREY_25_PERCENT);
			boldFont.getAlignment();
			boldFont.setAlignment(Alignment.CENTRE);//居中       
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boldFont;
	}
	
	/**
	 * Left-aligned body style with a light green default that genContent always replaces in column
	 * 0.
	 */
	private WritableCellFormat getNormal2LeftFont(ExcelUtil excelUtil ){
		WritableCellFormat normalFont2Left=null;
		try {
			normalFont2Left=excelUtil.getFontStyle("宋体",10);
			normalFont2Left.getAlignment();
			normalFont2Left.setAlignment(Alignment.LEFT);//居左
			normalFont2Left.setBorder(Border.ALL, BorderLineStyle.THIN);
			normalFont2Left.getBackgroundColour();
			normalFont2Left.setBackground(Colour.LIGHT_GREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return normalFont2Left;
	}
	
	private WritableCellFormat getNormalFont(ExcelUtil excelUtil ){
		WritableCellFormat normalFont=null;
		try{
			normalFont=excelUtil.getFontStyle("宋体",10);
			normalFont.getAlignment();
			normalFont.setAlignment(Alignment.CENTRE);
			normalFont.setBorder(Border.ALL, BorderLineStyle.THIN);
			normalFont.getBackgroundColour();
			normalFont.setBackground(Colour.LIGHT_GREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return normalFont;
	}
	
	/**
	 * Right-aligned style used for dates, numbers and currency.
	 */
	private WritableCellFormat getDataAndNumberFont(ExcelUtil excelUtil ){
		WritableCellFormat additionFontStyleRight=null;
		try{
			additionFontStyleRight=excelUtil.getFontStyle("宋体",10);
			additionFontStyleRight.getAlignment();
			additionFontStyleRight.setAlignment(Alignment.RIGHT);//居右
			additionFontStyleRight.setBorder(Border.ALL, BorderLineStyle.THIN);
			additionFontStyleRight.getBackgroundColour();
			additionFontStyleRight.setBackground(Colour.LIGHT_GREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return additionFontStyleRight;
	}
	
	private  OutputStream getFileOs(String fileName) {
		Date date = new Date();
		long time = date.getTime();
		FileOutputStream oswb = null;
		// Output goes to the download folder under the application root, created on first use.
		String Path = GlobalVariable.realRootPath.concat("/download/selfDifineReport").replaceAll("\\\\", "/");
		File downloadPath = new java.io.File(Path);
		if (!downloadPath.exists()) {
			downloadPath.mkdirs();
		} else {//delete before 100 minute file
			// Only when the folder already existed: files last modified more than 100 minutes ago
			// are deleted.
			File[] files = downloadPath.listFiles();
			date.setMinutes(date.getMinutes() - 100);
			for(int f=0;f<files.length;f++){
				if(date.getTime() > files[f].lastModified()){
					files[f].delete();
				}
			}
		}
		// The current time in milliseconds keeps names apart, e.g. "Sales" at time 12345 becomes
		// "Sales 12345.xls".
		filename = fileName + " "+time+".xls";
		File wbFile = new java.io.File(Path+"/"+filename);
		try {
			if (!isWithin(downloadPath, wbFile)) {
				// Not an IOException, so it skips the catch below and reaches export's handler,
				// which clears filename.
				throw new IllegalArgumentException("Invalid file name: " + fileName);
			}
			wbFile.createNewFile();
			oswb = new FileOutputStream(wbFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oswb;
	}
	
	private static boolean isWithin(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is appended so that a base of "/a/b" does not accept "/a/bc/x".
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	public String getFilename() {
		return filename;
	}


	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Formats with the default locale's grouping and up to three decimals, then pads: 1234.5 gives
	 * "1,234.50", 1234 gives "1,234.00", 2.25 stays "2.25", and zero gives "".
	 */
	private String convert2Money(double value){
		String temp = "";
		temp = DecimalFormat.getNumberInstance().format(value);
		if(!"0".equals(temp)){
			int i = temp.indexOf(".");
			if(i>0){
				// The substring runs from the dot to one before the end, so its length is 1
				// exactly when one digit follows the dot.
				if(temp.substring(i, temp.length()-1).length()==1){
					temp = temp+"0";
				}
			}else{
				temp = temp+".00";
			}
		}else{
			temp="";
		}
		
		return temp;
	}
}
