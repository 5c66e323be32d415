/*
 * Builds a Lucene Document for an Excel workbook. The stream is read with POI's HSSFWorkbook, the
 * text of numeric and string cells from every sheet is joined, and the result is added as the
 * contents field beside the same stored metadata the Word handler writes. A reading error does not
 * stop indexing: the document still gets its metadata and whatever text was collected before the
 * error.
 */
package com.galnevia.business.utils.searchengine.msxls;

import com.galnevia.business.utils.searchengine.framework.DocumentHandler;
import com.galnevia.business.utils.searchengine.framework.DocumentHandlerException;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 提取Xls文件内容的类
 */
public class XLSDocHandler implements DocumentHandler {
     private   StringBuffer   m_buffer;

    /**
     * 实现DocumentHandler的getDocument函数
     * @param is InputStream 文件的流环境
     * @return Document 封装了文件基本信息
     * @throws DocumentHandlerException
     */
    @Override
    public Document getDocument(InputStream is,File file,String strScope,String strRela,String strFileType,String strFiletatus,String used) throws DocumentHandlerException {
        String documentContent=null;
      //提取内容
      StringBuffer buffer=new StringBuffer();
      try{
        // 打开工作簿
        HSSFWorkbook workbook= new HSSFWorkbook(is);

        for    (int   s=0;s <workbook.getNumberOfSheets();s++){//遍历所有工作表
          if   (null ==workbook.getSheetAt(s)){
            continue;
          }
          HSSFSheet   sheet=workbook.getSheetAt(s);//得到所在工作表
          // 遍历所有行
          for(int   r=0;r <=sheet.getLastRowNum();r++){
            // getRow returns null for rows that were never written, so such gaps are skipped; the
            // row bound is inclusive because getLastRowNum is an index, not a count.
            if   (null ==sheet.getRow(r)){
              continue;
            }
            HSSFRow   row=sheet.getRow(r);//得到所在行
            // 遍历所有单元格
            for(short   c=0;c <=row.getLastCellNum();c++){
              if   (null ==row.getCell(c)){
                continue;
              }
              HSSFCell   cell=row.getCell(c);
              // Numeric cells are appended as double text, so 5 becomes "5.0"; cells of other
              // types, such as formulas or booleans, add nothing. Values are appended with no
              // separator, so neighbouring cells "ab" and "cd" become the single token "abcd".
              if   (cell.getCellType()==HSSFCell.CELL_TYPE_NUMERIC){
                buffer.append(cell.getNumericCellValue());
              }
              if   (cell.getCellType()==HSSFCell.CELL_TYPE_STRING){
                buffer.append(cell.getStringCellValue());
              }

            }
          }
        }
      }catch   (Exception   e){
        // The inner try only guards getCanonicalPath, and a failure there is ignored.
        try{
          System.out.println("为文件"+file.getCanonicalPath()+"建立索引失败");
        }catch(Exception ex){
        }
      }
      documentContent=buffer.toString();
      // 添加文档字段信息
      Document doc = new Document();
      try {
          // 文件名
          doc.add(new Field("filename", file.getCanonicalPath(), Field.Store.YES,Field.Index.TOKENIZED));
          // 文件大小
          String fileSize = String.valueOf(file.length());
          // Ten-digit padding (2048 bytes becomes "0000002048") keeps string range queries on size
          // in numeric order.
          while(fileSize.length() < 10){
              fileSize = "0" + fileSize;
          }
          doc.add(new Field("size", fileSize,Field.Store.YES, Field.Index.TOKENIZED));
          doc.add(new Field("filetype",strFileType,Field.Store.YES, Field.Index.TOKENIZED));
          doc.add(new Field("filestatus",strFiletatus,Field.Store.YES, Field.Index.TOKENIZED));
          doc.add(new Field("modifyperson",used,Field.Store.YES, Field.Index.TOKENIZED));
          doc.add(new Field("relateobj",strRela,Field.Store.YES, Field.Index.TOKENIZED));
          doc.add(new Field("scopeobj", strScope,Field.Store.YES, Field.Index.TOKENIZED));
          // 创建时间
          SimpleDateFormat sdform = new SimpleDateFormat("yyyyMMdd");
          // The last-modified time is written as yyyyMMdd, which SearchFiles compares against its
          // hyphen-free date bounds.
          doc.add(new Field("modifydate", sdform.format(new Date(file.lastModified())),
                            Field.Store.YES, Field.Index.TOKENIZED));
      } catch (Exception ex) {
          ex.printStackTrace();
      }


      // 判断文件内容是否为空
      if (documentContent != null && documentContent.trim().length() > 0) {
          // Added from a Reader, so the text is indexed and tokenized but not stored; a workbook
          // with no numeric or string cells adds no contents field.
          doc.add(new Field("contents", new StringReader(documentContent)));
      }
        return doc;
    }
}
