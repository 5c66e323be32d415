/*
 * Writes a list of row maps into a new .xls workbook under the application's download/report
 * folder and returns the relative path for downloading it. Each call first deletes files in that
 * folder that were last modified more than 100 minutes ago. The new file is named from des plus
 * the current time in milliseconds. RCNInfo.getReportCol supplies a two-row table: row 1 holds the
 * header captions and row 0 holds the field names, which are looked up in upper case in each map.
 * Any failure is logged and rethrown as a plain Exception carrying the message.
 */
package com.galnevia.report.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.collections.MapUtils;

/**
 * 扩展报表excel生成工具
 *
 */
public class ExportExcelForExtReport {
	
	private ILogger log = LoggerManager.getInstance().create(
			ExportExcelForExtReport.class.getName());
	private static final String extName=".xls";
	public ExportExcelForExtReport() {
	}
	
    /**
     * des serves as both the file-name prefix and the sheet name, and the returned path is
     * relative to GlobalVariable.realRootPath.
     */
    public String exportExcel(List list,String des,String rcn_info)throws Exception{
    	String downloadpath="";
        try{
            // Backslashes become forward slashes so that later path joins use one separator style.
            // "download" is appended directly, so realRootPath must end with a separator.
            String fileposition = GlobalVariable.realRootPath.concat("download").replaceAll("\\\\","/");
            String tPath= fileposition+"/report";
            Date contrastDate = new Date();
            File file=new File(tPath);
            if(!file.exists()){
                file.mkdirs();
            }
            else{
                // 删除100分钟前生成的文件
                File[] files=file.listFiles();
                // Sets the cutoff 100 minutes back; Date rolls negative minutes into earlier
                // hours. A file modified 101 minutes ago is deleted, while one modified 99 minutes
                // ago is kept.
                contrastDate.setMinutes(contrastDate.getMinutes()-100);
                for(int i=0;i<files.length;i++){
                    if(contrastDate.getTime()>files[i].lastModified()){
                        files[i].delete();
                    }
                }
            }
            
            // The millisecond timestamp separates files with the same des; two calls within the
            // same millisecond would produce the same name.
            String rid=new Date().getTime()+"";
            String filePath= tPath+"/"+des+rid+extName;
            downloadpath="download/report/"+des+rid+extName;
            File objFile=new File(filePath);
            
            // Creates the target file now, but its contents are written only by write() below.
            WritableWorkbook dataExpWorkBook =Workbook.createWorkbook(objFile);
            try{
            WritableSheet expSheet = dataExpWorkBook.createSheet(des, 0);
            ExcelUtil objExcelUtil=new ExcelUtil();
            WritableCellFormat cellformat=objExcelUtil.getBoldFontStyle("宋体", 10);  //汉字始终以unicode 格式存储数据。
            /*定义样式*/
            cellformat.setBorder(Border.ALL,BorderLineStyle.THIN);
            Colour colorSet=cellformat.getBackgroundColour();
            cellformat.setBackground(Colour.GREY_25_PERCENT);
            Alignment alignment=cellformat.getAlignment();
            cellformat.setAlignment(Alignment.CENTRE);
            
            WritableCellFormat contentformat=objExcelUtil.getFontStyle("宋体", 10);  //汉字始终以unicode 格式存储数据。
            /*定义内容样式*/
            alignment=contentformat.getAlignment();
            contentformat.setAlignment(Alignment.CENTRE);
            contentformat.setBorder(Border.ALL,BorderLineStyle.THIN);
            colorSet=contentformat.getBackgroundColour();
            contentformat.setBackground(Colour.LIGHT_GREEN);
            int startrowindex=0;
            // The header loop uses rcn_infos[1] and the data loop uses rcn_infos[0], so both rows
            // should have the same length for the columns to line up.
            String[][]rcn_infos = RCNInfo.getReportCol(rcn_info);
            for(int i=0;i<rcn_infos[1].length;i++){
                String headerName=rcn_infos[1][i];
                objExcelUtil.write(i, startrowindex,headerName, expSheet,cellformat);
                expSheet.setColumnView(i,20);//调整列宽
            }
            
            //写入每一行的数据
            String value="";
            for(int i=0;i<list.size();i++){
                // Data starts on row 1, directly below the header in row 0.
                startrowindex++;
                Map m=(Map)list.get(i);
                for(int j=0;j<rcn_infos[0].length;j++){
                    String fieldname=rcn_infos[0][j];
                    // Field names are upper-cased before lookup; a missing or null value becomes
                    // an empty cell.
                    objExcelUtil.write(j, startrowindex, MapUtils.getString(m, fieldname.toUpperCase(), ""), expSheet,contentformat);
                }
            }
            // Must run before close so the sheet contents reach the file; the finally block closes
            // the workbook even when writing fails.
            dataExpWorkBook.write();
            }
            finally{
                dataExpWorkBook.close();
            }
            
        }
        catch(IOException ie){
            ie.printStackTrace();
            log.error("ExportExcelForReport() [message]:"+ie.getMessage() +" [String]:"+ie.toString());
            // Callers receive a plain Exception built from the message; the stack trace is printed
            // and the error logged here first.
            throw new Exception(ie.getMessage());
        }
        catch (BiffException e) {
            e.printStackTrace();
            log.error("ExportExcelForReport() [message]:"+e.getMessage() +" [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
        catch(Exception e){
            e.printStackTrace();
            log.error("ExportExcelForReport() [message]:"+e.getMessage() +" [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
        return downloadpath;
    }
	
}
