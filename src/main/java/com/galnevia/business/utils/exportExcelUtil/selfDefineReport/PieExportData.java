/*
 * Builds the two columns and data rows for a pie chart export from JSON and hands them to
 * ExportExcel2Table. generateTitelList must run before exportExcel, since export reads titleList
 * as it is.
 */
package com.galnevia.business.utils.exportExcelUtil.selfDefineReport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Two-column pie export written to template sheet 1. Each generate call clears its list first.
 */
public class PieExportData implements ExportDataAbstract{

	/** This export's own rows; the interface's static lists would be shared by every export running at once. */
	private LinkedList<ExportExcelTitleVO> titleList = new LinkedList<ExportExcelTitleVO>();
	private Vector<HashMap<String,String>> dataList = new Vector<HashMap<String,String>>();

	@Override
	public void generateTitelList(JSONArray jArray) {
		this.titleList.clear();
		// Only the first object is read; its "group" and "value" strings name the data keys for
		// the two columns.
		JSONObject jobj=jArray.getJSONObject(0);
		ExportExcelTitleVO vo1=new ExportExcelTitleVO();
		vo1.setDisplayName("分组");
		// Data keys are upper-cased in generateDataList, so this name matches only if it is upper
		// case already.
		vo1.setName(jobj.getString("group"));
		vo1.setDataType(0);
		this.titleList.add(vo1);
		
		ExportExcelTitleVO vo2=new ExportExcelTitleVO();
		vo2.setDisplayName("切片大小");
		vo2.setName(jobj.getString("value"));
		// Type 4 makes the slice value a right-aligned numeric cell.
		vo2.setDataType(4);
		this.titleList.add(vo2);
	}

	@Override
	public void generateDataList(JSONArray jArray) {
		this.dataList.clear();
		for(int i=0;i<jArray.size();i++){
			JSONObject jobj=jArray.getJSONObject(i);
			Iterator it = jobj.keys();
			HashMap<String,String> hmap1=new HashMap<String,String>();
			while(it.hasNext()){
				String key = (String)it.next();
				// Every value is stored as a string; the key is upper-cased for the lookup in
				// genContent.
				hmap1.put(key.toUpperCase(), jobj.getString(key));
				
			}
			this.dataList.add(hmap1);
		}
	}

	@Override
	public String exportExcel(String filePrefix,String fileName) {
		String result="";
		// Fills sheet 1 of the template.
		result=(new ExportExcel2Table()).export(filePrefix,fileName,1,titleList,dataList);
		return result;
	}

}
