/*
 * Fills an .xls template from the report template folder with one or more segments of rows and
 * saves the result under a timestamped name in the download temp folder. export opens the template
 * and gets an output stream from getFileOs. Then, for each VO, it writes a header row with
 * genFirstRow and the data rows below it with genContent. Both writers share the row field:
 * genFirstRow writes at row, and genContent advances row before each data row and skips ahead
 * afterwards, so segments stack down the first sheet. getFileOs sets the filename field, and
 * export returns it.
 */
package com.galnevia.business.utils.exportExcelUtil;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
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

public class ExportExByTemplate {

	private int row = 0; //当前写入行，段与段之间通过row跳过空行
	/**
	 * Name of the last generated workbook. getFileOs sets it, export resets it to "" on any
	 * failure, and export returns it.
	 */
	private String filename = "";
	/**
	 * Resolved once at class load. The regex replaces each single backslash with '/', so a root
	 * written with backslashes still yields a forward-slash path.
	 */
	public static String templatepath = GlobalVariable.realRootPath
						.concat("/report/stdreport/exceltemplate/")
						.replaceAll("\\\\", "/");
	
	/**
	 * 初始化startRow
	 * @param startRow
	 */
	public void setFirstRow(int startRow){
		this.row = startRow;
	}

	/**
	 * Only the first VO sets the start row and the output file name. The VO at index i is paired
	 * with dataVector[i], so both arrays need the same length. Exceptions are printed and "" is
	 * returned; otherwise the generated name is returned.
	 */
	public String export(ExportExcelUtilVO[] exportExVO, Vector[] dataVector,String templateId,
			String colDisplayNames,String columnLength){
		FileInputStream is = null;
		Workbook w = null;
		OutputStream os = null;
		WritableWorkbook wwb = null;
		try {
			// Only the first VO decides where writing starts; each later segment continues from
			// wherever the previous one left row.
			setFirstRow(exportExVO[0].getFirstRow());
			File templateFile = new File(templatepath+templateId+".xls");
			// Rejects template ids whose canonical path falls outside the template folder, such as
			// one starting with "../".
			if(!isInsideFolder(new File(templatepath), templateFile)){
				throw new IOException("Invalid template: " + templateId);
			}
			is = new FileInputStream(templateFile);
			w = Workbook.getWorkbook(is);
			// getFileOs also sets filename, so it must run before export returns a name. It
			// returns null when the file cannot be created.
			os = getFileOs(exportExVO[0],dataVector[0]);
			// Copies the template into a writable workbook bound to os; nothing reaches the file
			// until write().
			wwb = Workbook.createWorkbook(os, w);
    		WritableSheet sheet = wwb.getSheet(0);
			ExcelUtil eu = new ExcelUtil();
			//生成内容
    		for (int i=0;i<exportExVO.length;i++){//采用for循环可以一下全部生成，也可以循环单独生成
    			//生成首行标题
        		genFirstRow(exportExVO[i],eu,sheet);
        		genContent(exportExVO[i],dataVector[i],eu,colDisplayNames,columnLength,sheet);
    		}
			// write followed by close flushes the workbook into os. Clearing wwb keeps the finally
			// block from closing it a second time.
			wwb.write();
    		wwb.close();
    		wwb = null;
		} catch (Exception e) {
			// Any failure, such as a null title name or an unparsable number in genContent, is
			// only printed; the empty filename is what tells the caller the export failed.
			e.printStackTrace();
			filename = "";
		} finally {
			// Cleanup runs in the reverse order of opening, so the writable workbook is closed
			// before the stream it writes to.
			if(wwb != null){
				try {
					wwb.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if(os != null){
				try {
					os.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if(w != null){
				w.close();
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return filename;
	}
	
	/**
	 * Writes one bold, grey, centred header cell per title at the current row without moving row,
	 * and sizes each column from the title's width.
	 */
	private void genFirstRow(ExportExcelUtilVO exportExVO,ExcelUtil eu,WritableSheet sheet) throws Exception{
		WritableCellFormat fontb = getBoldFont(eu);
		for (int j = 0; j < exportExVO.getTitleVOList().size(); j++) {
			//获取标题对象
			ExportExcelTitleVO tvo = (ExportExcelTitleVO) exportExVO.getTitleVOList().get(j);
			String tdname=tvo.getDisplayName();
			String columnWidth=tvo.getWidth()+"";
			if (tdname == null){
				tdname = "";}
			if(columnWidth == null){
				columnWidth = "0";}
			
			//写入标题单元格
			sheet.getWritableCell(j, row);
	        sheet.addCell(ExcelFormatter.cloneCellWithValue(j, row, tdname, fontb));
			
			// Column width in characters is (width+30)/7, with 0 treated as 120. Width 0 gives
			// 150/7 = 21 and width 70 gives 14. Only a width from -36 to -24 makes the result 0
			// and reaches the 80 fallback.
			int width = Integer.parseInt(columnWidth);
			width = (width == 0) ? 120 : width;
			int w = (width + 30) / 7;
			w = (w == 0) ? 80 : w;
			sheet.setColumnView(j,w);//设置列宽度
		}
	}
	
	/**
	 * colType is a comma-separated list of field names whose values are converted to doubles,
	 * matched ignoring case.
	 */
	private void genContent(ExportExcelUtilVO exportExVO,Vector dataVector,ExcelUtil eu,
			String colname,String colType,WritableSheet sheet) throws Exception{
		
		Hashtable hash = null;
		String columnName = null;
		int dataType;
		Object fieldValue = null;
		//需要按数字处理的字段名列表
		String[] colNameList = colType.split(",");
		
		WritableCellFormat font = getNormalFont(eu);
		WritableCellFormat fontLeft=getDataAndNumberFont(eu);
		WritableCellFormat wcfMoneyFC=eu.getMoneyFontStyle("宋体", 10);
		wcfMoneyFC.setBorder(Border.ALL, BorderLineStyle.THIN);
		
		wcfMoneyFC.setBackground(Colour.LIGHT_GREEN); //设置单元格背景颜色
		
		// An empty or null vector leaves row untouched, so the next segment's header overwrites
		// this segment's header row.
		if(dataVector != null && dataVector.size() != 0){
			for (int i = 0; i < dataVector.size(); i++) {
				// row is bumped before writing, so the first data row sits directly under the
				// header.
				row++;
				hash = (Hashtable)dataVector.get(i);
				for (int j = 0; j < exportExVO.getTitleVOList().size(); j++) {
					//获取标题对象
					ExportExcelTitleVO tvo = (ExportExcelTitleVO) exportExVO.getTitleVOList().get(j);
					columnName = tvo.getName();
					dataType = tvo.getDataType();
					if(columnName == null){
						throw new Exception("字段名不能为空，请设置字段名！");
					}else{
						// Rows are keyed by upper-case field names and a missing value becomes "".
						// For a listed numeric column that empty text makes the Double parse
						// throw, which aborts the whole export.
						fieldValue = (hash.get(columnName.toUpperCase()) == null)? "" : hash.get(columnName.toUpperCase()).toString();
						for(int k=0;k<colNameList.length;k++)
						{
							if(columnName.equalsIgnoreCase(colNameList[k]))//对数字做特殊处理
							{
								fieldValue=new Double(fieldValue.toString()).doubleValue();
							}
						}
					}
					WritableCell cell = sheet.getWritableCell(j, row);
					// Type 8 reads the raw value from the row again and reformats it through
					// DateUtil, so a missing date value throws instead of falling back to "".
					if(dataType==8){//日期
						cell =ExcelFormatter.cloneCellWithValue(j, row, DateUtil.convertStringToString2(hash.get(columnName.toUpperCase()).toString()), fontLeft);
					}else{
						if(dataType==4){//数字
							cell =ExcelFormatter.cloneCellWithValue(j, row, fieldValue, fontLeft);	
						}else{
							// Type 2 text that NumberUtils accepts is written as a double in the
							// money format; anything else, including "", keeps the plain
							// right-aligned format.
							if(dataType==2){//金额
								if(fieldValue==null){
									cell =ExcelFormatter.cloneCellWithValue(j, row, "", fontLeft);
								}else if(NumberUtils.isNumber(fieldValue.toString())){	
									cell =ExcelFormatter.cloneCellWithValue(j, row, Double.parseDouble(fieldValue.toString()),wcfMoneyFC);
								}else{
									cell =ExcelFormatter.cloneCellWithValue(j, row, fieldValue, fontLeft);	
								}
							}else{
								cell =ExcelFormatter.cloneCellWithValue(j, row, fieldValue, font);	
							}
						}
					}
					sheet.addCell(cell);
				}
			}
			// With last data row L, row becomes L+5, so the next segment's header lands at L+5 and
			// rows L+1 to L+4 stay empty.
			row += 5; //在一段内容结尾处留上5行空白
		}
	}
	
	/**
	 * Each format builder asks ExcelUtil for a fresh format. If styling throws, the error is
	 * printed and the format is returned as far as it got, or null if creation itself failed.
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
	
	/**
	 * Right-aligned variant, used for number, date and non-numeric money cells.
	 */
	private WritableCellFormat getDataAndNumberFont(ExcelUtil eu){
		WritableCellFormat wcfFC = null;
		try {
			wcfFC = eu.getFontStyle("宋体", 10);
			wcfFC.getAlignment();
			wcfFC.setAlignment(Alignment.RIGHT);
			wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			wcfFC.getBackgroundColour();
			wcfFC.setBackground(Colour.LIGHT_GREEN); //设置单元格背景颜色
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wcfFC;
	}
	
	/**
	 * Prepares the download temp folder, deleting files last modified more than 100 minutes ago,
	 * then creates the target file and stores its name in filename.
	 */
	private OutputStream getFileOs(ExportExcelUtilVO exportExVO,Vector dataVector) {
		Date date = new Date();
		long dateTime = date.getTime();
			
		String fileName = GlobalVariable.realRootPath.concat("/download/excelTemp").replaceAll("\\\\", "/");
       
		File fd = new File(fileName);
        
        if(!fd.exists()){
        	fd.mkdirs();
        }else{
        	//删除100分钟前生成的临时文件
        	File[] fileNameList = fd.listFiles();
        	// dateTime was captured first, so moving date back 100 minutes changes only the sweep
        	// cutoff, not the timestamp in the name.
        	date.setMinutes(date.getMinutes() - 100);
	        for(int i=0; i<fileNameList.length; i++){
	        	if(date.getTime() > fileNameList[i].lastModified()){
	        		fileNameList[i].delete();
	        	}
	        }
        }
        
        // The millisecond stamp keeps names distinct across exports that share a VO name; a name
        // "sales" becomes "sales <millis>.xls".
        filename = exportExVO.getFilename()+" "+dateTime + ".xls";
       
        File f = new File(fileName  + "/" + filename);
		OutputStream os = null;
		try {
			// Stops a VO name containing path segments such as "../" from writing outside the
			// folder. The IOException is caught below and a null stream is returned.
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
	 * Compares canonical paths and adds a trailing separator, so a sibling folder such as
	 * exceltemplate2 does not pass as being inside exceltemplate.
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

}
