/*
 * Writes tabular data into a one-sheet .xls file in a temp download folder with the JXL library
 * and returns the generated file name. Each export path first sweeps that folder, deleting entries
 * last modified more than 100 minutes ago. It then names the file after a display name plus the
 * current millisecond time, writes a grey bold header row and fills data rows beneath it. Rows
 * come either from a caller-supplied Vector of Hashtables or from getDate, which wraps the SQL
 * from IGetSql with search, filter, paging, role and sort clauses and runs it through DBManager.
 * Each cell value is looked up by upper-cased field name and written as a date, a number or text
 * according to its column's type code.
 */
package com.galnevia.business.utils.exportExcelUtil;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.exportExcelUtil.inf.IFilterCondition;
import com.galnevia.business.utils.exportExcelUtil.inf.IGetSql;
import com.galnevia.business.utils.exportExcelUtil.inf.IPageCondition;
import com.galnevia.business.utils.exportExcelUtil.inf.IRoleCondition;
import com.galnevia.business.utils.exportExcelUtil.inf.ISearchCondition;
import com.galnevia.business.utils.exportExcelUtil.inf.ISortCondition;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportExcelUtil {
    /**
     * Per-instance logger obtained from LoggerManager under this class's name; every export method
     * logs its failure through it before rethrowing.
     */
    private ILogger log = LoggerManager.getInstance().create(ExportExcelUtil.class.getName());
    
    /**
     * 将数据导出为excel，返回生成的文件名
     * @param vo ExportExcelUtilVO
     * @param vector Vector
     * @return String
     * @throws Exception
     */
    public String exportExcel(ExportExcelUtilVO vo,
                              Vector vector) throws Exception {
        // Declared outside the try so the catch blocks can pass both to discard, which closes the
        // workbook and deletes the partly written file when any step fails.
        WritableWorkbook book = null;
        File xlsFile = null;
        try {
            Date nowDate = new Date();
            // Millisecond timestamp read before nowDate is shifted back below; it goes into the
            // file name, so repeated exports under the same name normally get different files.
            long nwoDateSet = nowDate.getTime();
            // Temp folder under the web root; backslashes are turned into forward slashes so the
            // path has one separator style, e.g. a root of C:\app gives C:/app/download/excelTemp.
            String tempPath =
                    GlobalVariable.realRootPath.concat("/download/excelTemp").replaceAll("\\\\","/");
            File file = new File(tempPath);
            if(!file.exists()){//路径不存则创建
              file.mkdirs();
            }else{
              File[] tempFileS = file.listFiles();
              // Moves nowDate 100 minutes into the past to form the cut-off, and every folder
              // entry modified before that moment is deleted, so earlier export files live about
              // 100 minutes. This runs after nwoDateSet is taken, so the file name still carries
              // the current time.
              nowDate.setMinutes(nowDate.getMinutes() - 100);
              for (int i = 0;i<tempFileS.length;i++){
                  if(nowDate.getTime() > tempFileS[i].lastModified()){
                      tempFileS[i].delete();
                  }
              }
            }
            // File name is the caller's name, a space, the timestamp and .xls, e.g. report
            // 123456789.xls.
            String filename = vo.getFilename() + " " + nwoDateSet + ".xls";
            xlsFile = new File(tempPath + "/" + filename);
            // Nothing reaches the file as a finished workbook until book.write() and book.close()
            // run, which is why every successful return path calls both.
            book =
                Workbook.createWorkbook(xlsFile);
            // The sheet takes the caller's name without the timestamp and sits at index 0 as the
            // only sheet.
            WritableSheet sheet = book.createSheet(vo.getFilename(), 0);
            ExcelUtil excelUtil = new ExcelUtil();
    //表头样式
            WritableCellFormat wcfFC = excelUtil.getBoldFontStyle("宋体", 10);
            wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);
            wcfFC.getBackgroundColour();
            wcfFC.setBackground(Colour.GREY_25_PERCENT); //背景色
            wcfFC.getAlignment();
            wcfFC.setAlignment(Alignment.CENTRE); //居中
    //文字
            WritableCellFormat wCFormat = excelUtil.getFontStyle("宋体", 10);
            wCFormat.getAlignment();
            wCFormat.setAlignment(Alignment.CENTRE);
            wCFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat.getBackgroundColour();
            wCFormat.setBackground(Colour.LIGHT_GREEN); //背景色
    //数字
            WritableCellFormat wCFormat2 = excelUtil.getFontStyle("宋体", 10);
            wCFormat2.getAlignment();
            wCFormat2.setAlignment(Alignment.RIGHT); //居右
            wCFormat2.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat2.getBackgroundColour();
            wCFormat2.setBackground(Colour.LIGHT_GREEN); //背景色
    //金额
            WritableCellFormat wMoneyFormat = excelUtil.getMoneyFontStyle("宋体", 10);
            wMoneyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wMoneyFormat.setBackground(Colour.LIGHT_GREEN); //背景色
            // i is the sheet row and j the column of the cell being written; row 0 holds the
            // header and each record bumps i before writing, so the first record lands on row 1.
            int i = 0;
            int j = 0;
            ExportExcelTitleVO subtitleVO = null;
            String displayName = "";
            String width = "";
            //设置表头
            for (int ct = 0; ct < vo.getTitleVOList().size(); ct++) {
                subtitleVO = (ExportExcelTitleVO)vo.getTitleVOList().get(ct);
                displayName = subtitleVO.getDisplayName();
                width = subtitleVO.getWidth()+"";
                if(displayName==null) displayName= "";
                if(width==null) width= "0";
                // Header text goes into column ct of row 0 in title-list order, and the data loop
                // below uses the same order, so that list fixes the column layout.
                excelUtil.write(ct, i, displayName, sheet, wcfFC);
                // Width conversion: 0 becomes 120, then (wd + 30) / 7 gives the JXL column width
                // in characters, e.g. 120 gives 150 / 7 = 21 and 200 gives 230 / 7 = 32; the 80
                // fallback applies only when the integer result is 0, i.e. a width from -36 to
                // -24.
                int wd = Integer.parseInt(width);
                wd = wd==0?120:wd;
                wd = (wd + 30) / 7;
                sheet.setColumnView(ct,wd == 0 ? 80 : wd);
            }
            //如果查询结果没有记录，返回导出文件名字
            if (vector==null||vector.size()==0) {
                book.write();
                book.close();
                return filename;
            }
            String value = "";
            Hashtable hs = null;
            //设置值
            for (int r = 0; r < vector.size(); r++) {  
                i++;
                j = 0;
                subtitleVO = null;
                // Each record must be a Hashtable keyed by upper-cased column names; any other
                // element type fails the cast and ends the export through the catch blocks.
                hs = (Hashtable)vector.get(r);
                for (int l = 0; l < vo.getTitleVOList().size(); l++) {
                    subtitleVO = (ExportExcelTitleVO)vo.getTitleVOList().get(l);
                  	
                    String fieldName = subtitleVO.getName();
                    int dataType = subtitleVO.getDataType();
                    // A title without a field name aborts the whole export; the generic catch
                    // below discards the partial file and rethrows this message.
                    if (fieldName==null){
                      throw new Exception("字段名不能为空，请设置字段名！");
                    }else{
                        // Type code 8 is a date: the stored string is reformatted by
                        // DateUtil.convertStringToString2, while a missing value becomes empty
                        // text and never reaches DateUtil.
                        if(dataType == 8){//日期类型
                            excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":DateUtil.convertStringToString2(hs.get(fieldName.toUpperCase()).toString()), sheet, wCFormat2);
                        }else if(dataType == 4){//字符类型
                            // Type code 4 writes the value's toString as text, right-aligned in
                            // wCFormat2 like dates.
                            excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat2);
                        }else if(dataType == 2){//数字类型
                            // Type code 2: a missing value gives an empty text cell, a value
                            // NumberUtils accepts is parsed with Double.parseDouble and written as
                            // a number in the money format, and anything else, e.g. N/A, is
                            // written as right-aligned text.
                            if(hs.get(fieldName.toUpperCase())==null)//数字未传入默认为空
                                excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat2 );
                            else{
                                if(NumberUtils.isNumber(hs.get(fieldName.toUpperCase()).toString()))//判断该值是否为数字类型
                                    excelUtil.writeNumber(j,i,Double.parseDouble(hs.get(fieldName.toUpperCase())==null?"0":hs.get(fieldName.toUpperCase()).toString()),sheet,wMoneyFormat);
                                else//非数字做其他类型处理
                                    excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat2 );
                            }
                            
                        }else{
                            // Any other type code is plain text in the centred format, with each
                            // &nbsp; entity turned into a space, e.g. A&nbsp;B becomes A B.
                            value = hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString().replaceAll("&nbsp;"," ");
                            excelUtil.write(j, i, value, sheet, wCFormat);
                        }
                    }
                    // j advances once per title, so each title keeps its column even when its cell
                    // is empty.
                    j++;
                }       
            }
            book.write();
            book.close();
            return filename;
        } catch (IOException e) {
            e.printStackTrace();
            // Each catch closes and deletes the partial file, logs, then rethrows a new Exception
            // carrying only the message, so callers see neither the original exception type nor
            // its stack trace.
            discard(book, xlsFile);
            log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage()); 
        } catch (BiffException ex) {
            ex.printStackTrace();
            discard(book, xlsFile);
            log.error("exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        } catch(Exception ex){
            ex.printStackTrace();
            discard(book, xlsFile);
            log.error("exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        }
    }
    
    
    
    /**
     * 在同一张表中依次导出多组数据，每组之后空出5行，vo和vector需按顺序一一对应
     * @param vo
     * @param vector
     * @return
     * @throws Exception
     */
    public String exportExcel(ExportExcelUtilVO[] vo,
                              Vector[] vector) throws Exception {
        // Same temp-folder sweep, file naming and cell formats as the single-group overload, but
        // all groups share one sheet, stacked top to bottom.
        try {
            Date nowDate = new Date();
            long nwoDateSet = nowDate.getTime();
            String tempPath =
                    GlobalVariable.realRootPath.concat("/download/excelTemp").replaceAll("\\\\","/");
            File file = new File(tempPath);
            if(!file.exists()){//路径不存则创建
              file.mkdirs();
            }else{
              File[] tempFileS = file.listFiles();
              nowDate.setMinutes(nowDate.getMinutes() - 100);
              for (int i = 0;i<tempFileS.length;i++){
                  if(nowDate.getTime() > tempFileS[i].lastModified()){
                      tempFileS[i].delete();
                  }
              }
            }
            // File and sheet names come from the first group only; vo needs at least one element,
            // and vector must be at least as long as vo because both are indexed by the same b.
            String filename = vo[0].getFilename() + " " + nwoDateSet + ".xls";
            WritableWorkbook book =
                Workbook.createWorkbook(new File(tempPath + "/" + filename));
            WritableSheet sheet = book.createSheet(vo[0].getFilename(), 0);
            ExcelUtil excelUtil = new ExcelUtil();
    //表头样式
            WritableCellFormat wcfFC = excelUtil.getBoldFontStyle("宋体", 10);
            wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);
            wcfFC.getBackgroundColour();
            wcfFC.setBackground(Colour.GREY_25_PERCENT); //背景色
            wcfFC.getAlignment();
            wcfFC.setAlignment(Alignment.CENTRE); //居中
    //文字
            WritableCellFormat wCFormat = excelUtil.getFontStyle("宋体", 10);
            wCFormat.getAlignment();
            wCFormat.setAlignment(Alignment.CENTRE);
            wCFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat.getBackgroundColour();
            wCFormat.setBackground(Colour.LIGHT_GREEN); //背景色
    //数字
            WritableCellFormat wCFormat2 = excelUtil.getFontStyle("宋体", 10);
            wCFormat2.getAlignment();
            wCFormat2.setAlignment(Alignment.RIGHT); //居右
            wCFormat2.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat2.getBackgroundColour();
            wCFormat2.setBackground(Colour.LIGHT_GREEN); //背景色
    //金额
            WritableCellFormat wMoneyFormat = excelUtil.getMoneyFontStyle("宋体", 10);
            wMoneyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wMoneyFormat.setBackground(Colour.LIGHT_GREEN); //背景色
            int i = 0;
            int j = 0;
            ExportExcelTitleVO subtitleVO = null;
            String displayName = "";
            String width = "";
            //设置表头
            for(int b=0;b<vo.length;b++){
                // Each group writes its own header at the current row i starting from column 0;
                // setColumnView on a column already sized by an earlier group replaces that width,
                // so the last group reaching a column decides it.
                for (int c = 0; c < vo[b].getTitleVOList().size(); c++) {//遍历同一表头
                    subtitleVO = (ExportExcelTitleVO)vo[b].getTitleVOList().get(c);
                    displayName = subtitleVO.getDisplayName();
                    width = subtitleVO.getWidth()+"";
                    if(displayName==null) displayName= "";
                    if(width==null) width= "0";
                    excelUtil.write(c, i, displayName, sheet, wcfFC);
                    int wd = Integer.parseInt(width);
                    wd = wd==0?120:wd;
                    wd = (wd + 30) / 7;
                    sheet.setColumnView(c,wd == 0 ? 80 : wd);
                }
                //有记录时才写入数据
                if (vector[b]!=null && vector[b].size()!=0) {
                    String value = "";
                    Hashtable hs = null;
                    //设置值
                    for (int r = 0; r < vector[b].size(); r++) {  
                        // i is bumped before each record, so a group's records fill the rows right
                        // after its header; after the group i += 5 puts the next header five rows
                        // below the last record, e.g. header on row 0, records on rows 1 to 3,
                        // next header on row 8 with rows 4 to 7 empty.
                        i++;
                        j = 0;
                        subtitleVO = null;
                        hs = (Hashtable)vector[b].get(r);
                       
                        for (int l = 0; l < vo[b].getTitleVOList().size(); l++) {
                            subtitleVO = (ExportExcelTitleVO)vo[b].getTitleVOList().get(l);
                            String fieldName = subtitleVO.getName();
                            int dataType = subtitleVO.getDataType();
                            if (fieldName==null){
                              throw new Exception("字段名不能为空，请设置字段名！");
                            }else{
                                if(dataType == 8){//日期类型
                                    excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":DateUtil.convertStringToString2(hs.get(fieldName.toUpperCase()).toString()), sheet, wCFormat2);
                                }else if(dataType == 4){//字符类型
                                    excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat2);
                                }else if(dataType == 2){//数字类型
                                    if(hs.get(fieldName.toUpperCase())==null)//数字未传入默认为空
                                        excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat2 );
                                    else{
                                        if(NumberUtils.isNumber(hs.get(fieldName.toUpperCase()).toString()))//判断该值是否为数字类型
                                            excelUtil.writeNumber(j,i,Double.parseDouble(hs.get(fieldName.toUpperCase())==null?"0":hs.get(fieldName.toUpperCase()).toString()),sheet,wMoneyFormat);
                                        else//非数字做其他类型处理
                                            excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat2 );
                                    }
                                    
                                }else{
                                    value = hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString().replaceAll("&nbsp;"," ");
                                    excelUtil.write(j, i, value, sheet, wCFormat);
                                }
                            }
                            j++;
                        } 
                    }
                }
                //每组数据之后空出5行
                i = i+5;
            }
            // One write and close cover all groups; this method's catch blocks call no discard, so
            // on failure the workbook is neither closed nor deleted here.
            book.write();
            book.close();
            return filename;
        } catch (IOException e) {
            e.printStackTrace();
            log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage()); 
        } catch (BiffException ex) {
            ex.printStackTrace();
            log.error("exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        } catch(Exception ex){
            ex.printStackTrace();
            log.error("exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        }
    }
    
    
    /**
     * Single-sheet export that uses the supplied records when vector is non-empty and otherwise
     * queries them through getDate with all given conditions. Its formats differ from the first
     * overload: dates are centred, while text, numbers failing the numeric check and other types
     * are right-aligned in wCFormat4.
     */
    public String exportExcel(Vector vector,ExportExcelUtilVO vo,IGetSql sql,ISortCondition sortCondition,
                              DBManager manager,IFilterCondition filterCondition,
                              IPageCondition pageCondition,ISearchCondition searchCondition,
                              IRoleCondition roleCondition) throws Exception {
        try {
            Date nowDate = new Date();
            long nwoDateSet = nowDate.getTime();
            String tempPath =
                    GlobalVariable.realRootPath.concat("/download/excelTemp").replaceAll("\\\\","/");
            File file = new File(tempPath);
            if(!file.exists()){//路径不存则创建
              file.mkdirs();
            }else{
              File[] tempFileS = file.listFiles();
              nowDate.setMinutes(nowDate.getMinutes() - 100);
              for (int i = 0;i<tempFileS.length;i++){
                  if(nowDate.getTime() > tempFileS[i].lastModified()){
                      tempFileS[i].delete();
                  }
              }
            }
            String filename = vo.getFilename() + " " + nwoDateSet + ".xls";
            WritableWorkbook book =
                Workbook.createWorkbook(new File(tempPath + "/" + filename));
            WritableSheet sheet = book.createSheet(vo.getFilename(), 0);
            ExcelUtil excelUtil = new ExcelUtil();
    //表头样式
            WritableCellFormat wcfFC = excelUtil.getBoldFontStyle("宋体", 10);
            wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);
            wcfFC.getBackgroundColour();
            wcfFC.setBackground(Colour.GREY_25_PERCENT); //背景色
            wcfFC.getAlignment();
            wcfFC.setAlignment(Alignment.CENTRE); //居中
    //文字
            WritableCellFormat wCFormat = excelUtil.getFontStyle("宋体", 10);
            wCFormat.getAlignment();
            wCFormat.setAlignment(Alignment.CENTRE);
            wCFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat.getBackgroundColour();
            wCFormat.setBackground(Colour.LIGHT_GREEN); //背景色
            WritableCellFormat wCFormat2 = excelUtil.getFontStyle("宋体", 10);
            wCFormat2.getAlignment();
            wCFormat2.setAlignment(Alignment.LEFT); //居左
            wCFormat2.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat2.getBackgroundColour();
            wCFormat2.setBackground(Colour.LIGHT_GREEN); //背景色
    //数字
            WritableCellFormat wCFormat4 = excelUtil.getFontStyle("宋体", 10);
            wCFormat4.getAlignment();
            wCFormat4.setAlignment(Alignment.RIGHT); //居右
            wCFormat4.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat4.getBackgroundColour();
            wCFormat4.setBackground(Colour.LIGHT_GREEN); //背景色
    //金额
            WritableCellFormat wMoneyFormat = excelUtil.getMoneyFontStyle("宋体", 10);
            wMoneyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wMoneyFormat.setBackground(Colour.LIGHT_GREEN); //背景色
            int i = 0;
            int j = 0;
            ExportExcelTitleVO subtitleVO = null;
            String displayName = "";
            String width = "";
            //设置表头
            for (int ct = 0; ct < vo.getTitleVOList().size(); ct++) {
                subtitleVO = (ExportExcelTitleVO)vo.getTitleVOList().get(ct);
                displayName = subtitleVO.getDisplayName();
                width = subtitleVO.getWidth()+"";
                if(displayName==null) displayName= "";
                if(width==null) width= "0";
                excelUtil.write(ct, i, displayName, sheet, wcfFC);
                int wd = Integer.parseInt(width);
                wd = wd==0?120:wd;
                wd = (wd + 30) / 7;
                sheet.setColumnView(ct,wd == 0 ? 80 : wd);
            }
            // A non-empty vector wins, so the query conditions only take effect when the caller
            // passes no records.
            Vector records = new Vector();
            if(vector!=null && vector.size()!=0)
                records = vector;
            else
                records = getDate(sql,sortCondition,searchCondition,filterCondition,
                                                       pageCondition,roleCondition,manager);
          //如果查询结果没有记录，返回导出文件名字
          if (records==null||records.size()==0) {
            // Header-only file when neither source yields a row.
            book.write();
            book.close();
            return filename;
          }
          
            String value = "";
            Hashtable hs = null;
            //设置值
            for (int r = 0; r < records.size(); r++) {
                i++;
                j = 0;
                subtitleVO = null;
                hs = (Hashtable)records.get(r);
                for (int l = 0; l < vo.getTitleVOList().size(); l++) {
                    subtitleVO = (ExportExcelTitleVO)vo.getTitleVOList().get(l);
                    String fieldName = subtitleVO.getName();
                    int dataType = subtitleVO.getDataType();
                    if (fieldName==null){
                      throw new Exception("字段名不能为空，请设置字段名！");
                    }else{
                        // Same type codes as the first overload (8 date, 4 text, 2 number); only
                        // the dates use the centred wCFormat here.
                        if(dataType == 8){//日期类型
                            excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":DateUtil.convertStringToString2(hs.get(fieldName.toUpperCase()).toString()), sheet, wCFormat);
                        }else if(dataType == 4){//字符类型
                            excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat4);
                        }else if(dataType == 2){//数字类型
                            if(hs.get(fieldName.toUpperCase())==null)//数字未传入默认为空
                                excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat4 );
                            else{
                                if(NumberUtils.isNumber(hs.get(fieldName.toUpperCase()).toString()))//判断该值是否为数字类型
                                    excelUtil.writeNumber(j,i,Double.parseDouble(hs.get(fieldName.toUpperCase())==null?"0":hs.get(fieldName.toUpperCase()).toString()),sheet,wMoneyFormat);
                                else//非数字做其他类型处理
                                    excelUtil.write(j, i, hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString(), sheet, wCFormat4 );
                            }
                            
                        }else{
                            // &nbsp; entities become spaces, as in the other exports.
                            value = hs.get(fieldName.toUpperCase())==null?"":hs.get(fieldName.toUpperCase()).toString().replaceAll("&nbsp;"," ");
                            excelUtil.write(j, i, value, sheet, wCFormat4);
                        }
                    }
                    j++;
                }       
            }
            book.write();
            book.close();
            return filename;
        } catch (IOException e) {
            e.printStackTrace();
            log.error("exportExcel() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage()); 
        } catch (BiffException ex) {
            ex.printStackTrace();
            log.error("exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        } catch(Exception ex){
            ex.printStackTrace();
            log.error("exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        }
    }
    
    
     /**
      * Entity export using a filter condition: the configuration for entityId supplies the work
      * item, its view named viewName and its field map, and doExport then runs with the filter
      * condition and no search condition. The view's field list decides which columns are exported
      * and in what order.
      */
     public String exportExcel(IGetSql sql,ISortCondition sortCondition,
                               int entityId,
                               List invisibleFields,List mustParseFields,
                               String viewName,
                               DBManager manager, IFilterCondition filterCondition,
                               IPageCondition pageCondition,
                               IRoleCondition roleCondition) throws Exception {
        try {
            
              WorkitemConfiguration config = new WorkitemConfiguration();
              // The work item is fetched from a newly built WorkitemConfiguration on each call,
              // keyed by the numeric entity id.
              WorkItem workitem = config.getWorkitem(entityId);
              
              WorkitemView view = workitem.getView(viewName);
              Hashtable<String,WorkitemField> fieldNames = workitem.getField();
              view.setEntityid(entityId);
              return doExport(view,workitem,sql,sortCondition,null,filterCondition,
                                 pageCondition,roleCondition,manager,view.getFieldList(),
                                 invisibleFields,mustParseFields,fieldNames);
        } catch(Exception ex){
            ex.printStackTrace();
            log.error("导出实体为excel时报错：exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        }
    }
    
    
    /**
     * Same as the overload above but passes the search condition and no filter condition, so
     * getDate adds the search terms as and-clauses instead of a raw filter string.
     */
    public String exportExcel(IGetSql sql,ISortCondition sortCondition,
                              int entityId,
                              List invisibleFields,List mustParseFields,
                              String viewName,
                              DBManager manager,
                              ISearchCondition searchCondition,
                              IPageCondition pageCondition,
                              IRoleCondition roleCondition) throws Exception {
        try {

            WorkitemConfiguration config = new WorkitemConfiguration();
            WorkItem workitem = config.getWorkitem(entityId);
            
            WorkitemView view = workitem.getView(viewName);
            Hashtable<String,WorkitemField> fieldNames = workitem.getField();
            view.setEntityid(entityId);
            return doExport(view,workitem,sql,sortCondition,searchCondition,null,
                               pageCondition,roleCondition,manager,view.getFieldList(),
                               invisibleFields,mustParseFields,fieldNames);
    } catch(Exception ex){
        ex.printStackTrace();
        log.error("导出实体为excel时报错：exportExcel() [message]:" + ex.getMessage() + " [String]:" +
                  ex.toString());
        throw new Exception(ex.getMessage()); 
    }
}
    
    /**
     * 获取导出的数据
     * @return
     * @throws Exception
     */
    private Vector getDate(IGetSql sql,ISortCondition sortCondition,ISearchCondition searchCondition,
                           IFilterCondition filterCondition,IPageCondition pageCondition,
                           IRoleCondition roleCondition,DBManager manager) throws Exception{
          // Builds the export query and runs it; the returned Vector's elements are cast to
          // Hashtables by the callers. A null result is replaced by an empty Vector, and any
          // failure is logged and rethrown unchanged.
          Vector records = new Vector();
          try{
              
                // 开始组装数据
              StringBuffer query = new StringBuffer(); // 查询用的SQL
              
              // Clauses are appended straight onto the buffer IGetSql returns; when search terms
              // are present its SQL must end inside a WHERE clause, since each term begins with
              // and.
              StringBuffer sqlText = sql.getSql();
              if(sqlText ==null || sqlText.toString().trim().length()==0)
                  throw new Exception("导出excel出错，没有可执行的sql脚本语句！");
              //判断是否存在搜索条件，如果存在需要组装搜索条件
              if(searchCondition!=null){
                // Search terms come as a Hashtable from the condition object and are turned into
                // and-clauses by makeSearchCondition; an empty table adds nothing.
                Hashtable searchTb = searchCondition.getSearchCondition(manager);
                if (searchTb != null && searchTb.size() != 0)
                    makeSearchCondition(searchTb, sqlText);
              }
              //判断是否有过滤条件，如果存在需要组装过滤条件
              if(filterCondition!=null){
                // Filter, page and role texts are appended verbatim in that order when non-blank;
                // nothing is inserted between them, so each must bring its own leading space and
                // keywords.
                String filterCondi = filterCondition.getFilterCondition(manager);
                if( filterCondi != null && filterCondi.trim().length()!=0 )
                  sqlText.append(filterCondition.getFilterCondition(manager));
              }
              if(pageCondition!=null){
                  String page = pageCondition.getPageCondition(manager);
                  if(page!= null && page.trim().length()!=0)
                    sqlText.append(page);
              }
              if(roleCondition!=null){
                  String roleCond = roleCondition.getRoleCondition(manager);
                  if(roleCond != null && roleCond.trim().length()!=0)
                    sqlText.append(roleCond);
              }
              //获得返回所有需要字段的sql
              //组装外围语句
              query.append("select *");
              // The built SQL is wrapped as a derived table aliased wi, e.g. select * from (select
              // ... where a=1 and b=2) wi where 1=1 order by NAME desc; the where 1=1 keeps the
              // wrapper valid without further conditions.
              query.append(" from (" + sqlText.toString()+ ") wi where 1=1");
              // Each sort entry is a Hashtable with sortName and sortDir keys; both must be
              // present because toString is called on them.
              List condition = sortCondition==null?null:sortCondition.getSortCondition();//获得收集到的排序需要的集合
              //判断是否有排序条件
              if(condition != null && condition.size() != 0){
                StringBuffer sort = new StringBuffer(" order by ");
                for(int i=0;i<condition.size();i++){
                    Hashtable order =(Hashtable)condition.get(i);
                    String sName = order.get("sortName").toString();//排序字段名称
                    String sDir = order.get("sortDir").toString().trim();//排序字段方向
                    // Entries whose name or direction fails the checks are logged and left out, so
                    // only identifier-like names with asc, desc or an empty direction reach the
                    // ORDER BY.
                    if(!isSortName(sName) || !isSortDir(sDir)){
                        log.error("忽略无效的排序条件：" + sName + " " + sDir);
                        continue;
                    }
                    sort.append(sName+" "+sDir+",");
                }
                // Drops the trailing comma, or the trailing space of " order by " when every entry
                // was skipped; e.g. entries NAME desc and ID asc give order by NAME desc,ID asc.
                sort.delete(sort.length()-1,sort.length());
                // " order by " is 10 characters and becomes 9 after the delete when nothing was
                // added, so the clause is appended only when at least one valid entry remains.
                if(sort.length() > 9)
                    query.append(sort.toString());
              }
              log.info("导出[sql]："+query.toString());
              //用executeQueryVector3传入sql生成vector类型数据
              records = manager.executeQueryVector3(query.toString());
              // Keeps the no-null result so every caller can call size() straight away.
              if (records==null) records = new Vector();
              
          }catch(Exception ex){
              log.error("获取导出数据出错：",ex);
              throw ex;
          }
          return records;
    }
    
    
    
    
    
    /**
     * Entity export: writes one header per visible form field, queries the rows through getDate
     * and writes one row per record, taking each column's type from the field definitions. Names
     * in invisibleFields are dropped and later columns shift left, so no blank column is left
     * behind.
     */
    private String doExport(WorkitemView view,WorkItem workitem,
                                IGetSql sql,ISortCondition sortCondition,
                                ISearchCondition searchCondition,
                                IFilterCondition filterCondition,
                                IPageCondition pageCondition,
                                IRoleCondition roleCondition,DBManager manager,
                                List fields,List invisibleFields,List mustParseFields,
                                Hashtable<String,WorkitemField> fieldNames) throws Exception{
        // Set only after the workbook is written and closed; every failure is rethrown by the
        // catch blocks, so the final return is reached only on success.
        String xName = "";
        try {
            Date nowDate = new Date();
            long nwoDateSet = nowDate.getTime();
            String tempPath =
                    GlobalVariable.realRootPath.concat("/download/excelTemp").replaceAll("\\\\","/");
            File file = new File(tempPath);
            if(!file.exists()){//路径不存则创建
              file.mkdirs();
            }else{
              File[] tempFileS = file.listFiles();
              nowDate.setMinutes(nowDate.getMinutes() - 100);
              for (int i = 0;i<tempFileS.length;i++){
                  if(nowDate.getTime() > tempFileS[i].lastModified()){
                      tempFileS[i].delete();
                  }
              }
            }
            // Backslashes and slashes in the display name become underscores because they would
            // act as separators in tempPath + "/" + filename, e.g. A/B gives A_B; the sheet name
            // below uses the unchanged display name.
            String filename = workitem.getDisplayname().replaceAll("[\\\\/]", "_") + " " + nwoDateSet + ".xls";
            WritableWorkbook book =
                Workbook.createWorkbook(new File(tempPath + "/" + filename));
            WritableSheet sheet = book.createSheet(workitem.getDisplayname(), 0);
            ExcelUtil excelUtil = new ExcelUtil();
    //表头样式
            WritableCellFormat wcfFC = excelUtil.getBoldFontStyle("宋体", 10);
            wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);
            wcfFC.getBackgroundColour();
            wcfFC.setBackground(Colour.GREY_25_PERCENT); //背景色
            wcfFC.getAlignment();
            wcfFC.setAlignment(Alignment.CENTRE); //居中


    //文字
            WritableCellFormat wCFormat = excelUtil.getFontStyle("宋体", 10);
            wCFormat.getAlignment();
            wCFormat.setAlignment(Alignment.CENTRE);
            wCFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wCFormat.getBackgroundColour();
            wCFormat.setBackground(Colour.LIGHT_GREEN); //背景色

    //数字
            WritableCellFormat wMoneyFormat = excelUtil.getMoneyFontStyle("宋体", 10);
            wMoneyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            wMoneyFormat.setBackground(Colour.LIGHT_GREEN); //背景色
            int i = 0;
            int j = 0;
            // invisibleIndex counts the hidden fields met so far in the header pass; subtracting
            // it from ri packs the visible columns together.
            int invisibleIndex = 0;
            WorkitemFormField displayV = null;
            //设置字段名称
            fieldLoop:
            for (int ri=0;ri<fields.size();ri++) {
                displayV = (WorkitemFormField)fields.get(ri);
                if(invisibleFields!=null && invisibleFields.size()!=0){
                    for(int ii=0;ii<invisibleFields.size();ii++){
                        // Hidden fields match by name ignoring case, e.g. an entry amount hides
                        // the field AMOUNT.
                        if(displayV.getName().toUpperCase().equals(invisibleFields.get(ii).toString().toUpperCase())){
                            invisibleIndex++;
                            continue fieldLoop;
                        }
                    }
                }
                
                // Example: fields A, B, C with B hidden put A in column 0 and C in column 2 - 1 =
                // 1; with invisibleIndex 0 both branches write to column ri.
                if(invisibleIndex>0){
                    excelUtil.write(ri-invisibleIndex,i,displayV.getDisplayName(),sheet,wcfFC);
                    // Width strings may carry a px suffix, stripped before parsing, e.g. 120px
                    // gives 120 and then (120 + 30) / 7 = 21 characters; a width that is not an
                    // integer after stripping throws and ends the export.
                    int wd = Integer.parseInt(displayV.getWidth().replace("px",""));
                    wd = wd==0?120:wd;
                    wd = (wd + 30) / 7;
                    sheet.setColumnView(ri-invisibleIndex,wd == 0 ? 80 : wd);
                }else{
                    excelUtil.write(ri,i,displayV.getDisplayName(),sheet,wcfFC);
                    int wd = Integer.parseInt(displayV.getWidth().replace("px",""));
                    wd = wd==0?120:wd;
                    wd = (wd + 30) / 7;
                    sheet.setColumnView(ri,wd == 0 ? 80 : wd);
                }
            }
            //获取查询数据集    
             Vector records = getDate(sql,sortCondition,searchCondition,filterCondition,
                                        pageCondition,roleCondition,manager);
             // Here the rows always come from the database, fetched after the header is in place;
             // getDate never returns null, so records.size() is always callable.
             Hashtable hs = null;
            //设置查询数据集，形成表格数据
            for (int r = 0; r < records.size(); r++) {
                i++;
                j = 0;
                String fieldDataType ="";//字段类型
                // skipJ counts the hidden fields passed in this row; writing at j - skipJ keeps
                // each value under the header placed by the same shift in the header pass.
                int skipJ = 0;
                hs = (Hashtable)records.get(r);
                cellLoop:
                for (int l=0; l < fields.size(); l++) {
                    displayV = (WorkitemFormField)fields.get(l);
                    // The field definition is looked up by the exact form-field name while the row
                    // value uses the upper-cased name; every listed field, hidden ones included,
                    // needs an entry in fieldNames because its type is read before the hidden
                    // check.
                    WorkitemField field= fieldNames.get(displayV.getName());
                    fieldDataType = field.getType().getDatatype()+"";
                    String cellValue = hs.get(displayV.getName().toUpperCase())==null?"":hs.get(displayV.getName().toUpperCase()).toString();
                    if(invisibleFields!=null && invisibleFields.size()!=0){
                        for(int ii=0;ii<invisibleFields.size();ii++){
                            if(displayV.getName().toUpperCase().equals(invisibleFields.get(ii).toString().toUpperCase())){
                                skipJ++;
                                j++;
                                continue cellLoop;
                            }
                        }
                    }
                    // A column is written as a reformatted date when its type code is 8 or its
                    // exact name is in mustParseFields, which therefore must not be null; empty
                    // values stay empty instead of going to DateUtil.
                    if(fieldDataType.equals("8") || mustParseFields.contains(displayV.getName())){
                        if(skipJ>0)
                            excelUtil.write(j-skipJ, i, cellValue.length()==0?"":DateUtil.convertStringToString2(cellValue), sheet, wCFormat);
                        else
                            excelUtil.write(j, i, cellValue.length()==0?"":DateUtil.convertStringToString2(cellValue), sheet, wCFormat);
                    }else if(fieldDataType.equals("2")){
                        // Type 2 values that NumberUtils accepts become numeric cells in the money
                        // format and anything else is written as text; when skipJ is 0, j - skipJ
                        // equals j, so the branches target the same column.
                        if(!NumberUtils.isNumber(cellValue))//非数字做其他类型处理
                            excelUtil.write(j-skipJ, i, cellValue, sheet, wCFormat);
                        else if(skipJ>0)
                            excelUtil.writeNumber(j-skipJ,i,Double.parseDouble(cellValue),sheet,wMoneyFormat);
                        else
                            excelUtil.writeNumber(j,i,Double.parseDouble(cellValue),sheet,wMoneyFormat);
                    }else{
                        // Every other type is centred text with &nbsp; entities replaced by
                        // spaces.
                        if(skipJ>0)
                            excelUtil.write(j-skipJ, i, cellValue.replaceAll("&nbsp;"," "), sheet, wCFormat);
                        else
                            excelUtil.write(j, i, cellValue.replaceAll("&nbsp;"," "), sheet, wCFormat);
                    }
                    // j advances for every field, hidden ones inside the skip branch as well, and
                    // skipJ tracks those, so j - skipJ is always the next visible column.
                    j++;
                }       
            }
            book.write();
            book.close();
            xName = filename;
        } catch (IOException e) {
            e.printStackTrace();
            log.error("doExport() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage()); 
        } catch (BiffException ex) {
            ex.printStackTrace();
            log.error("doExport() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        } catch(Exception ex){
            ex.printStackTrace();
            log.error("doExport() [message]:" + ex.getMessage() + " [String]:" +
                      ex.toString());
            throw new Exception(ex.getMessage()); 
        }
        
        return xName;
    }
    
    /**
     * 关闭并删除未完成的导出文件
     */
    private void discard(WritableWorkbook book, File xlsFile){
        // Close failures are only logged so the delete below still runs; the file is removed
        // whether or not closing worked.
        try{
            if(book!=null) book.close();
        }catch(Exception e){
            log.error("discard() [message]:" + e.getMessage());
        }
        if(xlsFile!=null) xlsFile.delete();
    }

    /**
     * 判断排序字段名称是否为字段标识符
     */
    private boolean isSortName(String name){
        // Accepts a non-empty name made only of letters, digits and _ . $ #, e.g. wi.CREATE_DATE
        // passes while NAME desc or NAME;x fails on the space or semicolon;
        // Character.isLetterOrDigit also accepts non-ASCII letters.
        if(name == null || name.length() == 0)
            return false;
        for(int k = 0; k < name.length(); k++){
            char c = name.charAt(k);
            if(!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '#'))
                return false;
        }
        return true;
    }

    /**
     * 判断排序方向是否为asc或desc
     */
    private boolean isSortDir(String dir){
        // An empty direction passes and leaves the keyword out of the ORDER BY; matching ignores
        // case, so ASC and Desc pass. The caller trims first, so surrounding spaces do not matter,
        // and dir must not be null.
        return dir.length() == 0 || dir.equalsIgnoreCase("asc") || dir.equalsIgnoreCase("desc");
    }

    /**
     * 设置搜索条件
     * @param searchTb
     * @param query
     * @throws Exception
     */
    private void makeSearchCondition(Hashtable searchTb,StringBuffer query) throws Exception{
         // Appends one and-clause per entry as the key immediately followed by its value with no
         // operator added, so each value must start with its own operator, e.g. key NAME with
         // value = 'x' gives and NAME = 'x'; clauses follow the Hashtable's enumeration order, not
         // insertion order.
         try {
            Enumeration enu = searchTb.keys();
            Object tempKey;
            // 将查询条件组装
            while (enu.hasMoreElements()) {
                tempKey = enu.nextElement();
                query.append(" and " + tempKey.toString() +
                                                searchTb.get(tempKey.toString()).toString());
            }
          } catch (Exception ex) {
            // Rethrows the same exception unchanged; getDate's catch then logs and rethrows it.
            throw ex;
          }  
    }
}
