/*
 * Writes a list of work-item rows to a new .xls file with the jxl library and returns the
 * generated file name. The target directory is created if missing; otherwise every file in it last
 * modified more than 100 minutes before the call is deleted first. A header row comes from the
 * fields of the named view, and each data row is written below it in list order. Any failure is
 * logged and rethrown as a plain Exception carrying only the original message.
 */
package com.galnevia.process.wbs.phase;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportPhaseRelExcel {
	private ILogger logger = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());
	
	/**
	 * Expects list to hold one List of WorkitemFormField per data row; values are placed by their
	 * position in that inner list, not matched to the header columns.
	 */
	public String exportExcel(List list,String filePath, WorkItem wi,String viewCode) throws Exception{
		WritableWorkbook wwb = null;
		try{
			
			Date d = new Date();
			// Captured before d is shifted back below, so the file name stamp is the call time.
			long time = d.getTime();
			
			File f = new File(filePath);
			if(!f.exists()){
				f.mkdirs();
			}else{
				File[]  files = f.listFiles();
				// Date normalises the negative minute offset, so d becomes the call time minus 100
				// minutes and serves as the cleanup cutoff.
				d.setMinutes(d.getMinutes()-100);
				for(int i=0;i<files.length;i++){
					if(d.getTime()>files[i].lastModified()){
						files[i].delete();
					}
				}
			}
			// Slashes and backslashes in the display name become underscores so the name cannot
			// create subdirectories; the millisecond stamp keeps repeated exports distinct, e.g.
			// "Plan 1700000000000.xls".
			String fileName = wi.getDisplayname().replaceAll("[\\\\/]", "_")+" "+time+ ".xls";
			wwb = Workbook.createWorkbook(new File(filePath + "/"+fileName));
			WritableSheet Sheet1 = wwb.createSheet(wi.getDisplayname(), 0);
			
			ExcelUtil eu = new ExcelUtil();
			//设置Excel标题样式
			WritableCellFormat titleWcf = eu.getBoldFontStyle("宋体",10);
			titleWcf.setBorder(Border.ALL, BorderLineStyle.THIN);
			titleWcf.getBackgroundColour();
			titleWcf.setBackground(Colour.GREY_25_PERCENT);
			titleWcf.getAlignment();
			titleWcf.setAlignment(Alignment.CENTRE);
			
			//内容样式
			WritableCellFormat fristCol = eu.getFontStyle("宋体",10);
			fristCol.getAlignment();
			fristCol.setAlignment(Alignment.CENTRE);
			fristCol.setBorder(Border.ALL, BorderLineStyle.THIN);
			fristCol.getBackgroundColour();
			fristCol.setBackground(Colour.LIGHT_GREEN);
			
			int row = 0;
			List fieldList = wi.getView(viewCode).getFieldList();//需要显示的列,用于列的遍历显示
			int cells = fieldList.size();//需要被展示的列个数
			List listCol = new ArrayList(0);//问题数据的每一行
			for(int i=0;i<cells;i++){
				WorkitemFormField wff_ = (WorkitemFormField)fieldList.get(i); 
				eu.write(i, row,wff_.getDisplayName(), Sheet1, titleWcf);
				// The width string must be a number with an optional "px" suffix, or parseInt
				// throws. A width of 100px gives (100+30)/7 = 18 characters; a width of 0 is
				// treated as 120 and gives 21. The fallback of 80 applies when the division
				// truncates to zero.
				int width = Integer.parseInt(wff_.getWidth().replace("px",""));
				width = width==0?120:width;
				width  =  (width+30)/7;
				width = width==0?80:width;
				Sheet1.setColumnView(i,width);  
			}
			Hashtable wif = wi.getField();
			for(int j=0;j<list.size();j++){
				// Data starts at row 1, since row 0 holds the headers.
				row++;
				listCol = (List)list.get(j);
				for(int i=0;i<listCol.size();i++){
					WorkitemFormField wff_ = (WorkitemFormField)listCol.get(i); 
					
					WorkitemFieldType type = ((WorkitemField)wif.get(wff_.getName())).getType();
					eu.write(i, row,wff_.getValue(), Sheet1, fristCol);
				}
			}
			wwb.write();
			wwb.close();
			// Cleared after a successful close so the finally block does not close the workbook a
			// second time.
			wwb = null;
			return fileName;
		}catch(IOException e){
			e.printStackTrace();
			logger.error("makePWarpExcel() [message]:"
					+ e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}catch(BiffException e){
			e.printStackTrace();
			logger.error("makePWarpExcel() [message]:"
					+ e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			logger.error("makePWarpExcel() [message]:"
					+ e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}finally{
			// Only reached with a non-null workbook when an exception occurred after it was
			// created; close errors are logged, not thrown, so they do not hide the original
			// exception.
			if(wwb != null){
				try{
					wwb.close();
				}catch(Exception ce){
					logger.error("makePWarpExcel() close [message]:" + ce.getMessage());
				}
			}
		}
	}
}
