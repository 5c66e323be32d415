/*
 * Extends SearchConditionParser to turn numeric search conditions into SQL fragments. Day and hour
 * fields are rewritten as minute expressions, and taskstat is renamed to taskstatus before
 * delegating.
 */
package com.galnevia.process.wbs.task.bean;

import java.math.BigDecimal;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.beans.SearchConditionParser;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.util.HashMap;
import java.util.Map;

public class WBSConditionPaser extends SearchConditionParser {
	/**
	 * Keys are lowercase field names, and values are the converters into minutes.
	 */
	private static Map TIMECONVERTION = new HashMap();
	public WBSConditionPaser(DBManager dbm, Integer timeUnit) {
		super(dbm, timeUnit);
	}
	/**
	 * Units are 1 for minute, 2 for hour and 3 for day, with larger values clamped to 3. couvert
	 * appends the factors as text instead of computing them, e.g. "2" from day to minute with 8
	 * hours a day becomes "2*8*60".
	 */
	private static class TimeConverter{
		private int origType,destType;
		private int[] weight;
		public TimeConverter(int origType, int destType){
			this.origType = origType > 3 ? 3 : origType;
			this.destType = destType > 3 ? 3 : destType;
			// This runs inside the static initializer, so hoursofday that does not parse as an int
			// stops the class from loading.
			SystemInfo info = (SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);
			//类型 1:分钟,2:小时,3:天
			weight = new int[]{60,60,Integer.parseInt(info.hoursofday)};
		}
		public String couvert(String value){
			String v = value;
			int c = origType;
			while(c!=destType){
				if(c>destType){
					v +=  "*" + weight[c -- - 1];
				}else{
					v +=  "/" + weight[c ++];
				}
			}
			return v;
		}
	}
	static{
		TimeConverter dayCon = new TimeConverter(3,1);
		TimeConverter hourCon = new TimeConverter(2,1);
		TIMECONVERTION.put("planduration", dayCon);
		TIMECONVERTION.put("planworkload", hourCon);
		TIMECONVERTION.put("forecastduration", dayCon);
		TIMECONVERTION.put("forecastworkload", hourCon);
		TIMECONVERTION.put("actualduration", dayCon);
		TIMECONVERTION.put("actualworkload", hourCon);
	}
	private static Map<String, String> FIELDNAMEMAP = new HashMap<String, String>();
	static{
		FIELDNAMEMAP.put("taskstat", "taskstatus");
	}
	protected String[] parseNumCondition(String fieldName, String type,String value){
		// The appended "_Temp" keeps trailing empty fields, e.g. "7_1_3_1_" still yields an empty
		// segs[4]; values need the form relation_type_value_type_value.
		String[] segs = (value + "_Temp").split("_");
		int relation = parseInt(segs[0]);
		int pType = parseInt(segs[1], -1);
		String mode1 = segs[2];
		StringBuffer sbuffer = null;
		// Type 2 is a column reference: the text up to the first dot is dropped, and the name is
		// collected for the third result element.
		if(pType == 2){
			mode1 =  mode1.substring(mode1.indexOf(".") + 1);
			if(!isColumnName(mode1))
				return null;
			sbuffer = new StringBuffer(mode1);
		}else if(!isNumber(mode1)){
			return null;
		}else if(TIMECONVERTION.containsKey(fieldName.toLowerCase())){
			TimeConverter converter = (TimeConverter) TIMECONVERTION.get(fieldName.toLowerCase());
			mode1 = converter.couvert(mode1);
		}
		pType = parseInt(segs[3], -1);
		String mode2 = segs[4];
		if(pType == 2){
			mode2 =  mode2.substring(mode2.indexOf(".") + 1);
			if(!isColumnName(mode2))
				return null;
			if(sbuffer == null)
				sbuffer = new StringBuffer(mode2);
			else
				sbuffer.append("," + mode2);
		}else if(relation == 7 && !isNumber(mode2)){
			return null;
		}else if(TIMECONVERTION.containsKey(fieldName.toLowerCase())){
			TimeConverter converter = (TimeConverter) TIMECONVERTION.get(fieldName.toLowerCase());
			mode2 = converter.couvert(mode2);
		}
		String relStr = "";
		if (relation == 1) {
			relStr = " >" + mode1;
		} else if (relation == 2) {
			relStr = " >=" + mode1;
		} else if (relation == 3) {
			relStr = " <" + mode1;
		} else if (relation == 4) {
			relStr = " <=" + mode1;
		} else if (relation == 5) {
			// For field f and value 3 this produces "(f" and " =3 or (f is null and 3 is null))",
			// so nulls compare equal.
			relStr = " =" + mode1 + " or (" + fieldName + " is null and "+mode1+" is null))";
			fieldName = "("  + fieldName;
		} else if (relation == 6) {
			relStr = "!=" + mode1 + " or (" + fieldName + " is null and "+mode1+" is not null) or ("+fieldName + " is not null and "+ mode1 +" is null))";
			fieldName = "(" + fieldName;
		} else if (relation == 7) {
			relStr = " between " + mode1 + " and " + mode2;
		} else {
			return null;
		}
		// A null result rejects the condition; otherwise it returns the field, the relation text
		// and the comma-separated column references.
		return new String[]{fieldName,relStr,sbuffer==null?"":sbuffer.toString()};
	}
	private static boolean isNumber(String s){
		try{
			new BigDecimal(s.trim());
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
	/**
	 * Only letters and digits pass, so underscores and empty names are rejected.
	 */
	private static boolean isColumnName(String s){
		if(s.length() == 0)
			return false;
		for(int i = 0; i < s.length(); i++){
			if(!Character.isLetterOrDigit(s.charAt(i)))
				return false;
		}
		return true;
	}
	/**
	 * The renaming matches exact case only, so "TaskStat" is passed on unchanged.
	 */
	public String[] parse(String fieldName, String type, String value)
			throws Exception {
		if(FIELDNAMEMAP.containsKey(fieldName)){
			return super.parse(FIELDNAMEMAP.get(fieldName), type, value);
		}
		return super.parse(fieldName, type, value);
	}
}
