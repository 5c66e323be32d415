/*
 * Timesheet integration methods that ignore their arguments; both getTimeSheetInfo and
 * udpateTimeSheetInfo always return null.
 */
package com.galnevia.eis;

public class TimesheetService {

	public TimesheetService() {

	}

	/**
	 * 集成接口获取工时计划的接口函数
	 * 
	 */
	public String getTimeSheetInfo(String strProjectCode, String reportType,
			String strDate, String userid) {
		return null;
	}

	/**
	 * 集成接口更新工时计划的接口函数
	 * 
	 */
	public String udpateTimeSheetInfo(String strXML) {

		return null;
	}

}
