/*
 * Turns chart JSON into the title and row lists that ExportExcel2Column needs, then hands them
 * over for export. generateTitelList and generateDataList each rebuild one list. Both must run
 * before exportExcel, which reads the lists as they stand.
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
 * @description :  导出柱状图
 */
public class ColumnExportData implements ExportDataAbstract{

	/** This export's own rows; the interface's static lists would be shared by every export running at once. */
	private LinkedList<ExportExcelTitleVO> titleList = new LinkedList<ExportExcelTitleVO>();
	private Vector<HashMap<String,String>> dataList = new Vector<HashMap<String,String>>();

	@Override
	public void generateTitelList(JSONArray title) {
		// Each call clears the lists before refilling.
		titleList.clear();
		
		// Element 0 holds series display names and element 1 the matching field names, paired by
		// index. Element 2 names the category column, which gets a blank header and type 0 so it
		// is written as text.
		JSONArray series = title.getJSONArray(0);
		JSONArray nameList = title.getJSONArray(1);
		ExportExcelTitleVO initVO = new ExportExcelTitleVO();
		initVO.setDisplayName(" ");
		initVO.setName(title.getString(2));
		initVO.setDataType(0);
		titleList.add(initVO);
		
		for(int i=0;i<series.size();i++){
			ExportExcelTitleVO evo = new ExportExcelTitleVO();
			evo.setDisplayName(series.getString(i));
			evo.setName(nameList.getString(i));
			evo.setDataType(4);
			titleList.add(evo);
		}
	}

	@Override
	public void generateDataList(JSONArray data) {
		dataList.clear();
		
		for(int i=0;i<data.size();i++){
			JSONObject row = data.getJSONObject(i);
			Iterator it = row.keys();
			HashMap map = new HashMap();
			while(it.hasNext()){
				String key = (String) it.next();
				// Keys are upper-cased and every value is taken as a string, so numeric series
				// reach their columns as text and are parsed there.
				map.put(key.toUpperCase(), row.getString(key));
		    }
			dataList.add(map);
		}
	}

	@Override
	public String exportExcel(String templateId, String filename) {
		// Only the single-series template keeps the surplus rows and columns visible; every other
		// id hides them. Both paths fill sheet index 1.
		if("columnSingleSeries".equals(templateId))
			return new ExportExcel2Column().export(templateId, filename, 1, titleList, dataList, false);
		else
			return new ExportExcel2Column().export(templateId, filename, 1, titleList, dataList, true);
	}

}
