/*
 * Counts the sheets in an Excel workbook and reports that count as its pages. getPageNum sends an
 * xls suffix to the binary HSSF reader and any other suffix to the XML XSSF reader. Each reader
 * closes its input stream in a finally block.
 */
package com.galnevia.process.document.preview.fileInfotool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTool  extends DocTool {

	@Override
	public int getPageNum(String src){
		int pageNum = 0;
		String currSuffix = getSuffix(src);
		// Any failure, including a missing file, a null suffix or a corrupt workbook, is swallowed
		// silently, and pageNum keeps its starting 0.
		try{//以防万一有的文件损坏
			// The suffix check ignores case, so "XLS" also takes the binary path, while xlsx, xlsm
			// or any unknown suffix goes to XSSF.
			if(currSuffix.toLowerCase().equals("xls")){
				pageNum = getXLSPageNum(src);
			}else{
				pageNum = getXLSXPageNum(src);
			}
		}catch(Exception e){
		}
		return pageNum;
	}
	
	
	/*********************************************
	 * 获取office2003的excel页数
	 * @param src
	 * @return
	 * @throws IOException
	 */
	private int getXLSPageNum(String src) throws IOException{
		FileInputStream ins = new FileInputStream(src);
		try{
			POIFSFileSystem fs = new POIFSFileSystem(ins);
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			return wb.getNumberOfSheets();
		}finally{
			// The stream is closed even when parsing throws.
			ins.close();
		}
	}
	
	/*********************************************
	 * 获取office2007的excel页数
	 * @param src
	 * @return
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	private int getXLSXPageNum(String src) throws FileNotFoundException, IOException{
		FileInputStream ins = new FileInputStream(src);
		try{
			XSSFWorkbook wb = new XSSFWorkbook(ins);    
			return wb.getNumberOfSheets();    
		}finally{
			ins.close();
		}
	}
	
	
	/**
	 * Prints the sheet counts for two local sample workbooks; a missing file prints 0.
	 */
	public static void main(String[] args) {
		ExcelTool tool = new ExcelTool();
		System.out.println(tool.getPageNum("D:\\c盘\\administrator\\桌面\\工作\\sample-00000000000\\sample-00000000000\\文档管理.xlsx"));
		System.out.println(tool.getPageNum("D:\\c盘\\administrator\\桌面\\工作\\sample-00000000000\\sample-00000000000\\文档管理_流程配置.xlsx"));
	}
	

}
