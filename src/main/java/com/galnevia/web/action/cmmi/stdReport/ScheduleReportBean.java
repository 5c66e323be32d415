/*
 * scheduleReportXML writes the whole Progress document into one StringBuffer and returns it.
 * text() escapes the string values taken from each ScheduleReportVO and MilestoneInfo. The header
 * carries today's date and a range from the first to the last day of the given year. A null list
 * still yields a complete document with an empty Datas element.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.process.cmmi.stdReport.vo.MilestoneInfo;
import com.galnevia.process.cmmi.stdReport.vo.ScheduleReportVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 生成进度报表的XML（与里程碑图同样的Progress格式）：每个项目一行，
 * 一条项目计划进度线（Type 1），每个里程碑一个标靶（Type为里程碑状态）
 */
public class ScheduleReportBean {

	public String scheduleReportXML(List scheduleList, String year) {
		StringBuffer xml = new StringBuffer();
		// The declared encoding is GB2312, so whoever writes this string out must use that charset
		// for the bytes to match.
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xml.append("<Progress xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"Progress.xsd\">");
		xml.append("<Today>").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).append("</Today>");
		// The year is appended without checks; a null year becomes the text "null".
		xml.append("<Start>").append(year).append("-01-01</Start>");
		xml.append("<End>").append(year).append("-12-31</End>");
		xml.append("<Titles>").append("名称|编号|所属部门|管理者").append("</Titles>");
		xml.append("<ShowMode>1</ShowMode>");
		xml.append("<Datas>");
		if (scheduleList != null) {
			for (int i = 0; i < scheduleList.size(); i++) {
				// Each element must be a ScheduleReportVO, or the cast throws a
				// ClassCastException.
				ScheduleReportVO vo = (ScheduleReportVO) scheduleList.get(i);
				xml.append("<RowData>");
				xml.append("<Data>").append(text(vo.getProjectName())).append("|").append(text(vo.getProjectCode()))
						.append("|").append(text(vo.getDepartment())).append("|").append(text(vo.getPm())).append("</Data>");
				// 项目计划进度线
				xml.append("<Chart Start=\"").append(text(vo.getStartDate())).append("\" Finish=\"")
						.append(text(vo.getEndDate())).append("\" Type=\"1\"/>");
				// 里程碑
				for (MilestoneInfo mi : vo.getMilestones()) {
					// Start and Finish are both the plan date, so each milestone is drawn as a
					// single point. The status is appended unescaped as Type, and getMilestones
					// must not return null.
					xml.append("<Chart Start=\"").append(text(mi.getPlanDate())).append("\" Finish=\"")
							.append(text(mi.getPlanDate())).append("\" Type=\"").append(mi.getStatus())
							.append("\" Des=\"").append(text(mi.getMilestoneName())).append("|")
							.append(text(mi.getPlanDate())).append("|").append(text(mi.getActualDate())).append("\"/>");
				}
				xml.append("</RowData>");
			}
		}
		xml.append("</Datas>");
		xml.append("</Progress>");
		return xml.toString();
	}

	private String text(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first so the entities added by the later steps are not escaped again:
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
}
