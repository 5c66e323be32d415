package com.galnevia.business.utils.exportExcelUtil.selfDefineReport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * @description : 导出自定义报表接口，根据图表数据解析出excel文件需要的标题行及数据行
 */
public interface ExportDataAbstract {
	/**
	 * excel文件的标题行 
	 */
	public static LinkedList<ExportExcelTitleVO> titleList = new LinkedList<ExportExcelTitleVO>();
	/**
	 * excel文件从第二行开始的数据内容 
	 */
	public static Vector<HashMap<String,String>> dataList = new Vector<HashMap<String,String>>();
	/**
	 * dataType(excel文件标题行列中区分数字和文本用) 
	 */
	public static HashMap<Integer,Integer> dataType = new HashMap<Integer,Integer>();
	
	/**
	 * 生成excel标题行内容
	 * @param titleArr 页面传递进来的excel标题行内容
	 */
	public void generateTitelList(JSONArray titleArr);
	/**
	 * 生成excel数据内容
	 * @param dataArr 页面传递进来的excel数据内容
	 */
	public void generateDataList(JSONArray dataArr);
	
	/**
	 * 使用File导出excel文件
	 * @param templateId excel模板名称
	 * @param filename 导出文件名
	 * @return 生成的文件名
	 */
	public String exportExcel(String templateId, String filename);
}
