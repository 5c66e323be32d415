/*
 * Decides whether a document counts as big: isBig reads its size from disk and, for office types,
 * asks a format-specific subclass chosen by suffix for a page count; exceeding either limit makes
 * it big.
 */
package com.galnevia.process.document.preview.fileInfotool;

import com.galnevia.process.document.preview.PreviewTool;

import java.io.File;

public abstract class DocTool{
	
	/*******************************************
	 * 默认一个页数大于300页的文档
	 * 默认文档容量大于5M的文档
	 */
	private static double size = 5.0;
	/**
	 * Both limits are strict, so exactly 300 pages or exactly 5.0 MB is not big.
	 */
	private static long page = 300;
	

	/******************************************************
	 * 获取文件的页数
	 * @param src
	 * @return
	 */
	protected abstract  int getPageNum(String src);
	
	/*************************************************
	 * 超过300页或者超过5M判定为大文件
	 * @param src
	 * @return
	 */
	public static boolean isBig(String src){
		// Starts at 1 so files outside the office types are judged on size alone.
		int pageNum = 1;
		File file = new File(src);
		if(!file.exists()){
			return false;
		}
		//1.获取文档的页数
		String suffix = getSuffix(src);
		if(PreviewTool.basedoc.matcher(suffix.toLowerCase()).matches()){//是基本文件，word excel ppt ，才拿出来判断
			DocTool tool = getToolByFile(src);
			pageNum = tool.getPageNum(src);
		}
		
		//2.获取文档的容量
		double docSize = getSize(file);

		if(pageNum > page || docSize > size){
			return true;
		}else{
			return false;
		}
	}

	
	//获取后缀
	protected static String getSuffix(String src){
		// With no dot, lastIndexOf gives -1 and the whole path comes back as the suffix.
		return src.substring(src.lastIndexOf(".") + 1);
	}
	
	//获取容量
	private static double getSize(File file){
		  // Bytes to megabytes: 6,291,456 bytes gives 6.0, which exceeds the 5.0 limit.
		  return (double) file.length()/(1024*1024);
	}

	
	
	private static DocTool getToolByFile(String src){
		DocTool tool = null;
		String currSuffix = getSuffix(src).toLowerCase();
		// Substring match tested in this order, so pptx, xlsx and docx map here too; any other
		// suffix yields null.
		if(currSuffix.indexOf("ppt")!=-1){
			tool = new PPTTool();
		}else if(currSuffix.indexOf("xls")!=-1){
			tool = new ExcelTool();
		}else if(currSuffix.indexOf("doc")!=-1){
			tool = new WordTool();
		}
		return tool;
	}
	
	
	public static void main(String[] args) {
		String src = "D:/c盘/administrator/桌面/1621.ppt";
		DocTool tool = DocTool.getToolByFile(src);
		System.out.println(DocTool.isBig(src));
		
	}
	
}
