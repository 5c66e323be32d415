/*
 * Counts the slides in a PowerPoint file as its pages. getPageNum sends a ppt suffix to the binary
 * HSLF reader and any other suffix to the XML XSLF reader. If either reader throws, getPageNum
 * prints the stack trace and returns 0. The binary path reads through a stream that it closes in
 * finally, while the XML path opens the package by its path and reverts it in finally.
 */
package com.galnevia.process.document.preview.fileInfotool;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.xslf.XSLFSlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.xmlbeans.XmlException;

public class PPTTool extends DocTool {

	@Override
	public int getPageNum(String src) {
		int pageNum = 0;
		String currSuffix = getSuffix(src);
		// A null suffix, a missing file or an unreadable deck ends in the catch, so the result
		// stays 0.
		try{//以防万一有的文件损坏
			// The suffix check ignores case, so "PPT" is binary and everything else, pptx
			// included, is parsed as OOXML.
			if(currSuffix.toLowerCase().equals("ppt")){
				pageNum = getPPTPageNum(src);
			}else{
				pageNum = getPPTXPageNum(src);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return pageNum;
	}
	
	
	/*********************************************
	 * 获取office2003的ppt页数
	 * @param src
	 * @return
	 * @throws IOException
	 */
	private int getPPTPageNum(String src) throws IOException{
		FileInputStream fis = new FileInputStream(src); 
		try{
        HSLFSlideShow hss = new HSLFSlideShow(fis);
        SlideShow ss = new SlideShow(hss);
        //get slide
        return ss.getSlides().length;
		}finally{
			fis.close();
		}
	}
	
	
	/*********************************************
	 * 获取office2007的ppt页数
	 * @param src
	 * @return
	 * @throws IOException 
	 * @throws OpenXML4JException 
	 * @throws XmlException 
	 */
	private int getPPTXPageNum(String src) throws XmlException, OpenXML4JException, IOException{
		XSLFSlideShow xss = new XSLFSlideShow(src);
		try{
        XMLSlideShow xs = new XMLSlideShow(xss);
        //get slide
        
        XSLFSlide[] slides = xs.getSlides();
        return slides.length;
		}finally{
			// Reverting closes the package without saving it, so counting slides leaves the source
			// file unchanged.
			xss.getPackage().revert();
		}
	}
	
	
	/**
	 * Prints the slide counts for one pptx path and one ppt path.
	 */
	public static void main(String[] args) {
		 PPTTool tool = new PPTTool();
		 System.out.println(tool.getPageNum("d:/a.pptx"));
		 System.out.println(tool.getPageNum("D:/c盘/administrator/桌面/1621.ppt"));
	}

	
	

}
