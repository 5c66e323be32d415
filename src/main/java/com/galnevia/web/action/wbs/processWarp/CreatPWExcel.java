/*
 * Writes a list of ProcessWarpVO records from a map, under the key creatPWarpExcellist, into a new
 * single-sheet .xls file in a given directory and returns the file's name. Before writing, it
 * creates the directory if it is absent. Otherwise it deletes every file there last modified more
 * than 100 minutes ago. The sheet has one styled header row and then one row per record, and
 * ExcelUtil supplies the three cell formats.
 */
package com.galnevia.web.action.wbs.processWarp;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.wbs.processWarp.vo.ProcessWarpVO;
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
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CreatPWExcel {
	
	private static ILogger log =  LoggerManager.getInstance().create(CreatPWExcel.class.getName());
	
	/**
	 * Takes the data map returned by the export service and the target directory. It returns only
	 * the file name, so the caller must join it with savePath to reach the file.
	 */
	public String makePWarpExcel(HashMap map, String savePath) throws Exception {
		try {
			java.util.Date now = new java.util.Date();
			// The timestamp is taken before now is shifted back below, so the file name carries
			// the current time, not the cutoff.
			long nt = now.getTime();
	        File file = new File(savePath);
	        if (!file.exists()) {
	            file.mkdirs();
	        } else {
	            // remove files in the directory older than 100 minutes
	            File fileList[] = file.listFiles();
	            // Date normalises the negative minute offset, so now moves 100 minutes earlier.
	            // For example, at 10:30 the cutoff is 08:50, so a file modified at 08:49 is
	            // deleted and one modified at 08:51 is kept.
	            now.setMinutes(now.getMinutes() - 100);
	            for(int i=0; i<fileList.length; i++){
	                long lastModified =fileList[i].lastModified();
	                if(now.getTime()>lastModified){
	                	fileList[i].delete();
	                }
	            }
	        }
	        // The millisecond suffix gives exports made at different moments different names in
	        // the shared directory.
	        String fileName = "项目过程偏差系数表" + nt + ".xls";
			WritableWorkbook wwb = Workbook.createWorkbook(new File(savePath+"/"+fileName));
			WritableSheet ws = wwb.createSheet("项目过程偏差系数统计", 0);
			ExcelUtil eu = new ExcelUtil();
			// Header cells are bold, bordered on all sides, filled 25% grey and centred.
			WritableCellFormat boldF = eu.getBoldFontStyle("宋体", 10);
			boldF.setBorder(Border.ALL, BorderLineStyle.THIN);
			boldF.getBackgroundColour();
			boldF.setBackground(Colour.GREY_25_PERCENT);
			boldF.getAlignment();
			boldF.setAlignment(Alignment.CENTRE);
			
			
			// cf centres the text columns without a border. cf_2 is right-aligned, bordered and
			// light green, and is used only for the coefficient column.
			WritableCellFormat cf = eu.getFontStyle("宋体", 10);
			cf.getAlignment();
			cf.setAlignment(Alignment.CENTRE);
			WritableCellFormat cf_2 = eu.getFontStyle("宋体", 10);
			cf_2.getAlignment();
			cf_2.setAlignment(Alignment.RIGHT);
			cf_2.setBorder(Border.ALL, BorderLineStyle.THIN);
			cf_2.getBackgroundColour();
			cf_2.setBackground(Colour.LIGHT_GREEN);
			
			int row = 0;
			
			List list = (List)map.get("creatPWarpExcellist");
			row=0;
			// Each firCol++ writes at the current column and then advances, so firCol-1 in
			// setColumnView names the column just written. The widths run 15, 40, 15, 5, 5 and 10.
			int firCol = 0;
			eu.write(firCol++, row, "项目编号", ws, boldF);
			ws.setColumnView(firCol-1, 15);
			eu.write(firCol++, row, "项目名称", ws, boldF);
			ws.setColumnView(firCol-1, 40);
			eu.write(firCol++, row, "项目经理名称", ws, boldF);
			ws.setColumnView(firCol-1, 15);
			eu.write(firCol++, row, "年份", ws, boldF);
			ws.setColumnView(firCol-1, 5);
			eu.write(firCol++, row, "季度", ws, boldF);
			ws.setColumnView(firCol-1, 5);
			eu.write(firCol++, row, "偏差系数", ws, boldF);
			ws.setColumnView(firCol-1, 10);
			// Data starts at row 1 because row is advanced before each write. An empty list leaves
			// a sheet with the header row only.
			if(!list.isEmpty()&&list.size()>0){
				for(int i=0;i<list.size();i++){
					firCol=0;
					row++;
					ProcessWarpVO v = (ProcessWarpVO)list.get(i);
					eu.write(firCol++, row, v.getProjectCode(), ws, cf);
					eu.write(firCol++, row, v.getProjectName(), ws, cf);
					eu.write(firCol++, row, v.getXmjl(), ws, cf);
					eu.write(firCol++, row, v.getYear(), ws, cf);
					eu.write(firCol++, row, v.getQuarter(), ws, cf);
					// Only this column goes through writeNumber; the other five use write.
					eu.writeNumber(firCol++, row, v.getWarpMod(), ws, cf_2);
					
				}
			}
			// The content is produced by write, and close finishes the file. Both must run before
			// the caller can stream the file.
			wwb.write();
			wwb.close();
			return fileName;
		} catch (IOException e) {
			// Each catch logs the error and throws a plain Exception carrying only the message, so
			// callers see neither the original exception type nor its stack.
			e.printStackTrace();
			
			log.error("makePWarpExcel() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			
			log.error("makePWarpExcel() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			
			log.error("makePWarpExcel() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
	}
}
