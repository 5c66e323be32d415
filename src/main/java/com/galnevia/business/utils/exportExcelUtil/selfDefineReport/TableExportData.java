/*
 * Turns a JSON column definition and JSON rows into the title and data lists for
 * ExportExcel2Table, writing to template sheet 0. generateTitelList must run before
 * generateDataList, which reads the first title's name to find the column to indent, and both
 * before exportExcel. The two spaces added per tree level are what make the export shade rows by
 * depth.
 */
package com.galnevia.business.utils.exportExcelUtil.selfDefineReport;

import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class TableExportData implements ExportDataAbstract{

	/** This export's own rows; the interface's static lists would be shared by every export running at once. */
	private LinkedList<ExportExcelTitleVO> titleList = new LinkedList<ExportExcelTitleVO>();
	private Vector<HashMap<String,String>> dataList = new Vector<HashMap<String,String>>();

	@Override
	public void generateTitelList(JSONArray jArray) {
		this.titleList.clear();
		for(int i=0;i<jArray.size();i++){
			JSONObject jobj=jArray.getJSONObject(i);
			ExportExcelTitleVO vo=new ExportExcelTitleVO();
			// Each column object must supply header, id, width and dataType.
			vo.setDisplayName(jobj.getString("header"));
			vo.setName(jobj.getString("id"));
			vo.setWidth(jobj.getInt("width"));
			vo.setDataType(jobj.getInt("dataType"));
			this.titleList.add(vo);
		}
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
				// Compared exactly, so only an upper-case first-column id is indented.
				if(key.toUpperCase().equals(titleList.get(0).getName())){
					// indent the first column by tree depth, taken from the "_id" segments
					int level=jobj.getString("_id").split("_").length-1;
					String prefix="";
					for(int j=0;j<level;j++){
						prefix+="  ";
					}
					hmap1.put(key.toUpperCase(), prefix+jobj.getString(key));
				}else{
					hmap1.put(key.toUpperCase(), jobj.getString(key));
				}
			}
			this.dataList.add(hmap1);
		}
	}
	@Override
	public String exportExcel(String filePrefix, String fileName) {
		String result="";
		result=new ExportExcel2Table().export(filePrefix, fileName, 0, titleList, dataList);
		return result;
	}
}
