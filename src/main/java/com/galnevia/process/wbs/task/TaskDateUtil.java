/*
 * Converts task dates and amounts between their stored form and the form sent to and received from
 * the front end. Durations and workloads are stored as minutes. In JSON, durations are days and
 * workloads are hours, with days scaled by hoursofday. Date-only strings get a start-of-day or
 * end-of-day time appended. Finish timestamps move one second forward going out and one second
 * back coming in.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;

import java.text.ParseException;
import java.util.Calendar;

public class TaskDateUtil {
	/**
	 * Read once when the class loads and shared by every duration conversion.
	 */
	public static double hoursofday = GlobalVariable.hoursOfDay();
	/*
		取得发送到前台系统的时间串。
	*/
	public static String convertToJsonDate(String dateStr){
		//这里不对日期进行变化
		return dateStr;
	}
	
	/*
		将结束日期由标准化的时间转换到JS适用的时间格式。注意，JS中结束日期应该获取的是次日的日期，因此，需要对其偏移量1秒处理。
	*/
	public static String convertToJsonFinishDate(String dateStr){
		// Strings of ten characters or fewer, and unparseable ones, come back unchanged.
		if (dateStr.length()>10){
			try{
				Calendar cal=Calendar.getInstance();
				cal.setTime(DateUtil.convertStringToDate(dateStr));
				cal.add(Calendar.SECOND,1);
				dateStr=DateUtil.convertDateToString(cal.getTime());
			}catch(Exception ex){}
		}
		return dateStr;
	}
	
	
	/*
		工期与工作量在存储用的分钟数与JSON使用的天数、小时数之间进行换算。
	*/
	public static double convertToJsonDuration(String v){
		// With 8 hours a day, 960 stored minutes gives 960/8/60 = 2 days.
		return format(v)/hoursofday/60;
	}
	public static double convertToJsonDuration(double v){
		return v/hoursofday/60;
	}
	public static double convertToJsonWorkload(String v){
		// Workload ignores the day length, so 90 minutes gives 1.5 hours.
		return format(v)/60;
	}
	public static double convertToJsonWorkload(double v){
		return v/60;
	}
	public static double convertFromJsonDuration(String v){
		return format(v)*hoursofday*60;
	}
	public static double convertFromJsonDuration(double v){
		return v*hoursofday*60;
	}
	public static double convertFromJsonWorkload(String v){
		return format(v)*60;
	}
	public static double convertFromJsonWorkload(double v){
		return v*60;
	}
	/**
	 * Null or empty counts as 0, and any other non-numeric text throws NumberFormatException.
	 */
	public static double format(String v){
		if (v==null || v.length()==0)
			v="0";
		return Double.parseDouble(v);
	}
	/*
		只有日期部分时补齐时间部分。
	*/
	public static String convertStartDate(String dateStr){
		if (dateStr==null) dateStr="";
		StringBuffer ret=new StringBuffer(dateStr);
		// A one-character string gets no time appended.
		if (dateStr.length()>1 && dateStr.length()<=10){
			ret.append(" 00:00:00");
		}
		return ret.toString();
	}
	public static String convertFinishDateFromJson(String dateStr){
		if (dateStr==null) dateStr="";
		StringBuffer ret=new StringBuffer(dateStr);
		if (dateStr.length()>1 && dateStr.length()<=10){
			ret.append(" 23:59:59");
		} 
		// Tests the original length, so a padded date-only value keeps 23:59:59 unshifted.
		if (dateStr.length()>10){
			Calendar calendar=Calendar.getInstance();
			try {
				calendar.setTime(DateUtil.convertStringToDate(ret.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
				return ret.toString();
			}
			calendar.add(Calendar.SECOND,-1);
			return DateUtil.convertDateToString(calendar.getTime());
		}
		return ret.toString();
	}
	public static String convertFinishDate(String dateStr){
		if (dateStr==null) dateStr="";
		StringBuffer ret=new StringBuffer(dateStr);
		if (dateStr.length()>1 && dateStr.length()<=10){
			 ret.append(" 23:59:59");
		}
		return ret.toString();
	}
	
}
