/*
 * Wraps jxl for reading and writing .xls sheets. Factory methods build cell formats (plain, bold,
 * and money with two decimals), write helpers add label or number cells, and read helpers return a
 * cell as text, double or date. exportExcel ties these together: it prunes old files in the
 * download folder, creates a workbook named after the work item, writes one header row from a
 * view's field list and one row per result entry, and returns the file name. On failure, the
 * instance methods log the error and rethrow a plain Exception carrying the original message.
 */
package com.galnevia.web.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFormField;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelUtil {
    private static ILogger log = LoggerManager.getInstance().create(ExcelUtil.class.getName());

    /**
     * 输出Excel文件,设定字体
     * 
     * @throws Exception
     */
    public WritableCellFormat getFontStyle(String fontName, int fontSize) throws Exception {
        try {
            // Each call builds a new font and format, so exportExcel can add borders and
            // backgrounds to one format without changing the others.
            WritableFont wf = new WritableFont(WritableFont.createFont(fontName), fontSize);
            return new WritableCellFormat(wf);
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("getFontStyle() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }
    /**
     * 输出Excel文件,设定字体
     * 
     * @throws Exception
     */
    public WritableCellFormat getMoneyFontStyle(String fontName, int fontSize) throws Exception {
        try {
            WritableFont wf = new WritableFont(WritableFont.createFont(fontName), fontSize);
            // The pattern groups thousands and keeps two decimals, so 1234.5 shows as 1,234.50,
            // and the cell is right-aligned.
            NumberFormat nf1 = new NumberFormat("#,##0.00");
            WritableCellFormat wcf = new WritableCellFormat(wf,nf1);
            wcf.setAlignment(Alignment.RIGHT);
            return wcf;
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("getFontStyle() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }
    /**
     * 输出Excel文件,设定粗体字体
     * 
     * @throws Exception
     */
    public WritableCellFormat getBoldFontStyle(String fontName, int fontSize) throws Exception {
        try {
            WritableFont wf = new WritableFont(WritableFont.createFont(fontName), fontSize, WritableFont.BOLD);
            return new WritableCellFormat(wf);
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("getBoldFontStyle() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }
    /**
     * 输出Excel文件,设定粗体字体
     * 
     * @throws Exception
     */
    public WritableCellFormat getMoneyBoldFontStyle(String fontName, int fontSize) throws Exception {
        try {
            WritableFont wf = new WritableFont(WritableFont.createFont(fontName), fontSize, WritableFont.BOLD);
            NumberFormat nf1 = new NumberFormat("#,##0.00");
            // This is the same money pattern in bold, but the alignment is left at the default.
            return new WritableCellFormat(wf,nf1);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getBoldFontStyle() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 输出Excel文件,设定字体并向Excel文件输出
     * 
     * @throws Exception
     */
    public void write(int col, int row, String content,WritableSheet wSheet,WritableCellFormat wcf) throws Exception {

        try {
           
            // A Label stores its content as text even if it looks numeric, so "0012" keeps its
            // leading zeros.
            wSheet.addCell(new Label(col, row, content,wcf));

           
        } catch (WriteException e) {
        	e.printStackTrace();
            log.error("write() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } 
    }
    /**
     * 输出Excel文件,设定字体并向Excel文件输出
     * 
     * @throws Exception
     */
    public void writeNumber(int col, int row, double content,WritableSheet wSheet,WritableCellFormat wcf) throws Exception {

        try {
           
            // Writes a numeric cell, so the format's number pattern applies and Excel treats the
            // value as a number.
            wSheet.addCell(new jxl.write.Number(col, row, content,wcf));

           
        } catch (WriteException e) {
        	e.printStackTrace();
            log.error("writeNumber() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } 
    }

    /**
     * 输出Excel文件
     * 
     * @throws Exception
     */
    public void write(int col, int row, String content,WritableSheet wSheet) throws Exception {

        try {
           
            // No format is given, so the cell gets jxl's default style.
            wSheet.addCell(new Label(col, row, content));

           
        } catch (WriteException e) {
        	e.printStackTrace();
            log.error("write() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } 
    }

    /**
     * 读取Excel单元格的文本
     * 
     * @param wSheet
     *            工作表
     * @return 单元格的文本或数字,其他类型返回空字符串
     * @throws Exception
     */
    public String getText(int col, int row,Sheet wSheet) throws Exception {
        // Any cell type other than text or number, including dates, blanks and formulas, yields
        // this empty string.
        String value = "";
        if (wSheet == null) {
            log.error("getText() [message]:" + "无效的Sheet对象");
            throw new Exception("无效的Sheet对象");
        }
        try {
            
            Cell cell = wSheet.getCell(col, row);
            if(cell.getType() == CellType.LABEL){
            	value = ((LabelCell)cell).getString();
            }else if(cell.getType() == CellType.NUMBER){
            	// The double goes through BigDecimal so that whole numbers lose their ".0" and no
            	// exponent appears: 100.0 becomes "100" and 12.50 becomes "12.5".
            	value  = java.math.BigDecimal.valueOf(((NumberCell)cell).getValue()).stripTrailingZeros().toPlainString();
            }

        } catch (Exception e) {
        	e.printStackTrace();
            log.error("getText() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return value;
        
    }
    /**
     * 读取Excel单元格的数字
     * 
     * @param wSheet
     *            工作表
     * @return 单元格的数字
     * @throws Exception
     */
    public double getDouble(int col, int row,Sheet wSheet) throws Exception {
        double value = 0;
        if (wSheet == null) {
            log.error("getText() [message]:" + "无效的Sheet对象");
            throw new Exception("无效的Sheet对象");
        }
        try {
            Cell cell = wSheet.getCell(col, row);
            // Only plain number cells pass. Text such as "12" or a numeric formula fails, and the
            // message includes the cell's contents.
            if (cell.getType() != CellType.NUMBER) {
                log.error("getText() [message]:" + "无效的数字类型");
                throw new Exception("无效的数字类型"+" value:"+cell.getContents());
            }
            value  = ((NumberCell)cell).getValue();
        
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("getDouble() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } 
        return value;
    }
    /**
     * A date cell's date in the pattern given; any other cell's text as it stands. A date typed into Excel is a date
     * cell, whose text is jxl's short form in the server's locale (11/2/26).
     */
    public static String getDateText(Cell cell, String pattern) {
        return cell.getType() == CellType.DATE ? com.galnevia.business.utils.DateUtil.getDateTime(pattern, ((DateCell) cell).getDate()) : cell.getContents();
    }

    /**
     * 读取Excel单元格的日期
     * 
     * @param wSheet
     *            工作表
     * @return 单元格的日期
     * @throws Exception
     */
    public Date getDate(int col, int row,Sheet wSheet) throws Exception {
        Date value = null;
        if (wSheet == null) {
            log.error("getText() [message]:" + "无效的Sheet对象");
            throw new Exception("无效的Sheet对象");
        }
        try {
            Cell cell = wSheet.getCell(col, row);
            // Only date cells pass. A date typed as text fails here with its contents in the
            // message, whereas getDateText would return that text.
            if (cell.getType() != CellType.DATE) {
                log.error("getText() [message]:" + "无效的日期类型");
                throw new Exception("无效的日期类型"+" value:"+cell.getContents());
            }
            value  = ((DateCell)cell).getDate();
        
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("getDate() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } 
        return value;
    }
    /**
     * 生成 Excel 文件
     *
     * @return 生成的文件名
     * @throws Exception
     */
    public String exportExcel(List result, String downloadPath, WorkItem wi,String relatedView,List<String> relateFields) throws Exception {
       try{

	    // nowLong is taken before now is shifted below, so the file name keeps the real current
	    // time.
	    Date now = new Date();
	   	long nowLong = now.getTime();
	   	File downloadFile = new File(downloadPath);
	   	// On first use, mkdirs creates the whole folder path.
	   	if(!downloadFile.exists()){
	   		downloadFile.mkdirs();
	   	}else{
	   		File[] downloadedFiles = downloadFile.listFiles();
	   		// now moves back 100 minutes, and every file in the folder last modified before that
	   		// is deleted, so each export clears files older than 100 minutes.
	   		now.setMinutes(now.getMinutes()-100);
	   		for(int i=0;i<downloadedFiles.length;i++){
	   			File temp = downloadedFiles[i];
	   			if(now.getTime() > temp.lastModified()){
	   				temp.delete();
	   			}
	   		}
	   		
	   	}
		// Slashes and backslashes in the display name become underscores so the name cannot point
		// into another folder. For example, "A/B" gives "A_B", followed by a space, the
		// millisecond time and ".xls".
		String fileName=wi.getDisplayname().replaceAll("[\\\\/]", "_")+" "+ nowLong +".xls";
		WritableWorkbook wwb = Workbook.createWorkbook(new File(downloadPath+"/"+fileName));
		try {
		WritableSheet wSheet = wwb.createSheet(wi.getDisplayname(), 0);
		ExcelUtil eu = new ExcelUtil();
		// Headers are bold on a grey background. Data cells are light green, and money cells also
		// get the two-decimal pattern. Each is a fresh format object, so these settings do not
		// leak between them.
		WritableCellFormat headerWcf = eu.getBoldFontStyle("宋体", 10);
		headerWcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		headerWcf.setBackground(Colour.GREY_25_PERCENT);
		headerWcf.setAlignment(Alignment.CENTRE);
		WritableCellFormat wcf = eu.getFontStyle("宋体", 10);
		wcf.setAlignment(Alignment.CENTRE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		wcf.setBackground(Colour.LIGHT_GREEN);
		WritableCellFormat moneywcf = eu.getMoneyFontStyle("宋体", 10);
		moneywcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		moneywcf.setBackground(Colour.LIGHT_GREEN);
		// i is the row index: row 0 holds the headers, and each result entry moves it down one.
		int i =0;//行标
		
		List headers = wi.getView(relatedView).getFieldList();
		int hiddenNumber = 0;
		for(int j=0;j<headers.size();j++){
			WorkitemFormField cell = (WorkitemFormField)headers.get(j);
			if (relateFields!=null){
				// Fields named in relateFields get no column, and hiddenNumber counts them so
				// later columns shift left. With headers a, b and c and b listed, a goes to column
				// 0 and c to column 1.
				if (relateFields.contains(cell.getName())){ 
					hiddenNumber++;
					continue;
				}
			}
			eu.write(j-hiddenNumber, i, cell.getDisplayName(), wSheet,headerWcf);
			//根据预设的长度自动计算列宽
			int width = Integer.parseInt(cell.getWidth().replace("px", ""));
			//虽然显示宽度字符小于Excel中宽度，但Excel却自动很多字符的宽度
			//这个参数也是随着Excel默认的字体不同而不同的，
			//我这里选用宋体，10号字体
			int columnwidth = ((width==0?120:width)+30) /7 ;
			// The width comes from the field's pixel string: "150px" gives (150+30)/7 = 25, and a
			// width of 0 counts as 120 and gives 21. A quotient of 0 falls back to 80. The string
			// must parse as an integer once "px" is removed, or the export fails.
			wSheet.setColumnView(j-hiddenNumber, columnwidth==0?80:columnwidth);
		}
	        
        // Field definitions keyed by name, used to pick each value's cell type.
        Hashtable<String, WorkitemField> fieldInfo = wi.getField();
        for(int num=0;num<result.size();num++){
        	i++;
			List rv = (List)result.get(num);
			int hiddenNumber1 = 0;
			for(int m=0;m<rv.size();m++){
					// Each row is a list of WorkitemFormField values in the same order and with
					// the same names as the view's headers. The same relateFields skipping keeps
					// the data columns aligned with the header columns.
					WorkitemFormField ca =(WorkitemFormField)rv.get(m);
					if (relateFields!=null){
						if (relateFields.contains(ca.getName())){ 
						    hiddenNumber1++;
							continue;
						}
					}
					// Every value's name must exist in the work item's fields, and datatype 2
					// marks a number column.
					WorkitemField wr = fieldInfo.get(ca.getName());
					if(wr.getType().getDatatype() == 2){
						String number =ca.getValue();
						// Values that NumberUtils does not accept as numbers are written as 0, so
						// a blank shows as 0.00.
						if(!NumberUtils.isNumber(ca.getValue())){
							number = "0";
						}
							
						eu.writeNumber(m-hiddenNumber1, i, Double.parseDouble(number), wSheet, moneywcf);	
					}else{
						eu.write(m-hiddenNumber1, i, ca.getValue(), wSheet, wcf);	
					}
			}
			
		}
		// write() puts the content into the file and close() finishes it. Only the file name is
		// returned, relative to downloadPath.
		wwb.write();
		wwb.close();
		return fileName;
		} catch (Exception ex) {
			// After any failure the workbook is still closed. A close error is only logged, so the
			// first exception is the one rethrown.
			try {
				wwb.close();
			} catch (Exception closeEx) {
				log.error("exportExcel() [message]:" + closeEx.getMessage() + " [String]:" + closeEx.toString(),closeEx);
			}
			throw ex;
		}
       } catch (IOException excepio) {
	        	// The outer handlers log with the stack trace and rethrow a plain Exception
	        	// holding only the message.
	        	log.error("exportExcel() [message]:" + excepio.getMessage() + " [String]:" + excepio.toString(),excepio);
	             throw new Exception(excepio.getMessage());
	        } catch (BiffException bifexcept) {
	        	log.error("exportExcel() [message]:" + bifexcept.getMessage() + " [String]:" + bifexcept.toString(),bifexcept);
	        	throw new Exception(bifexcept.getMessage());
	        } 
	         catch (Exception e) {
	        	log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" + e.toString(),e);
	            throw new Exception(e.getMessage());
	        } 
    }

   
}
