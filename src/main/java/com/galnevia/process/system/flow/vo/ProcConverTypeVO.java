/*
 * Maps flow condition type IDs to their display names and back, using the CFG_PROCESS_TYPENAME
 * dictionary of the DictionaryPara parameter. Both static lookups fetch the list on each call,
 * scan it in order and return an empty string when nothing matches.
 */
package com.galnevia.process.system.flow.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;

import java.util.List;

/**
 *流程限制条件名称到中文 
 */
public class ProcConverTypeVO {
	
	private String typeName = "";

	/**
	 *根据条件ID返回条件名称
	 */
	public static String getTypeChineseName(String typeValue) {
		DictionaryPara dictParam = (DictionaryPara) ParameterManager
				.getInstance().getPara("DictionaryPara");
		List conversionTypeList = dictParam.getValue("CFG_PROCESS_TYPENAME");
		ParaInfo parainfo;
		for (int i = 0; i < conversionTypeList.size(); i++) {
			parainfo = (ParaInfo) conversionTypeList.get(i);
			// A null typeValue matches no entry, so the call falls through to the empty string.
			// Among entries with the same value, the first one in list order wins.
			if (parainfo.value.equals(typeValue)) {
				return parainfo.name;
			}
		}
		return "";
	}

	/**
	 *根据条件名称返回条件ID
	 */
	public static String getTypeID(String chineseName) {
		DictionaryPara dictParam = (DictionaryPara) ParameterManager
				.getInstance().getPara("DictionaryPara");
		List conversionTypeList = dictParam.getValue("CFG_PROCESS_TYPENAME");
		ParaInfo parainfo;
		for (int i = 0; i < conversionTypeList.size(); i++) {
			parainfo = (ParaInfo) conversionTypeList.get(i);
			if (parainfo.name.equals(chineseName)) {
				return parainfo.value;
			}
		}
		return "";
	}


}
