/*
 * Returns the page count stored in a Word file's metadata, not one worked out from layout. A doc
 * suffix reads the summary information through WordExtractor, closing the stream in finally. Other
 * suffixes open the OOXML package and read the Pages extended property, reverting the package in
 * finally. Any exception is printed and 0 is returned.
 */
package com.galnevia.process.document.preview.fileInfotool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class WordTool extends DocTool {

	@Override
	public int getPageNum(String src) {
		int pageNum = 0;
		String currSuffix = getSuffix(src);
		try {
			// The suffix check ignores case, so only doc uses the binary reader; docx, docm and
			// unknown suffixes go to the package reader.
			if(currSuffix.toLowerCase().equals("doc")){
				pageNum = getDocPageNum(src);
			}else{
				pageNum = getDocxPageNum(src);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageNum;
	}
	
	
	/*********************************************
	 * 获取office2003的word页数
	 * @param src
	 * @return
	 * @throws IOException
	 */
	private int getDocPageNum(String src) throws FileNotFoundException, IOException{
		FileInputStream in = new FileInputStream(src);
		try {
			WordExtractor ex = new WordExtractor(in);    
			return ex.getSummaryInformation().getPageCount(); 
		} finally {
			in.close();
		}
	}
	
	
	/*********************************************
	 * 获取office2007的word页数
	 * @param src
	 * @return
	 * @throws IOException 
	 */
	private int getDocxPageNum(String src) throws IOException{
		OPCPackage pack = POIXMLDocument.openPackage(src);    
		try {
			XWPFDocument docx = new XWPFDocument(pack);    
			return docx.getProperties().getExtendedProperties().getUnderlyingProperties().getPages();
		} finally {
			// Reverting closes the package without saving, so the source file is never rewritten.
			pack.revert();
		}
	}
	
	
	/**
	 * Prints the stored page counts for one docx path and one doc path.
	 */
	public static void main(String[] args) {
		WordTool tool = new WordTool();
		System.out.println(tool.getPageNum("D:/c盘/administrator/桌面/VP-V4.3-业务需求-文档管理-V0.9.docx"));
		System.out.println(tool.getPageNum("D:/c盘/administrator/桌面/文档管理模块性能测试报告.doc"));
	}

}
