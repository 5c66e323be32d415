/*
 * Builds the XML for a yearly progress chart of projects and their milestones. initXMLStr returns
 * a skeleton Progress document. It is built once per class and cached in a static buffer, and it
 * holds Today, a Start–End span widened to whole weeks around the current year, column titles and
 * an empty Datas element. toXMLStr takes an element with that structure plus an MGTableData,
 * resets Start and End to the data's year, and appends one RowData per project. Each row holds
 * title text, an indicator, a plan bar and milestone markers. The data is stored in a field first
 * because the milestone type codes read its thresholds.
 */
package com.galnevia.report.project;

import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.cmmi.report.CMMIDateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.jdom.Element;

public class MGXMLCreator implements XMLCreator{
	/**
	 * Shared by all instances and filled only on the first initXMLStr call, so Today and the year
	 * reflect that first moment.
	 */
	private static StringBuffer inittablexmlstr = null;
	private static XMLUtils xml = new XMLUtils();
	private MGTableData mgdata; 
	
	/**
	 * Widens a yyyy-MM-dd day back to the first day of its week, so the chart span begins on a
	 * week boundary.
	 */
	private String getStartDay(String strDate){
		return DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek(DateUtil2.parseDateDayFormat(strDate)));
	}

	private String getEndDay(String strDate){
		return DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfWeek(DateUtil2.parseDateDayFormat(strDate)));
	}

	@Override
	public String initXMLStr() {
		// The class lock keeps concurrent first calls from building the buffer twice.
		synchronized(MGXMLCreator.class){
		if(inittablexmlstr==null){
			Date now = CMMIDateUtil.getNow();
			// Date.getYear() counts from 1900
			String strYear = String.valueOf(now.getYear()+1900);
			inittablexmlstr = new StringBuffer();
			inittablexmlstr.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
			inittablexmlstr.append("<Progress xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"Progress.xsd\">");
			inittablexmlstr.append("<Today>").append(DateUtil2.getDateDayFormat(now)).append("</Today>");
			inittablexmlstr.append("<Start>").append(getStartDay(strYear+"-01-01")).append("</Start>");
			inittablexmlstr.append("<End>").append(getEndDay(strYear+"-12-31")).append("</End>");
			// Five pipe-separated column titles, one for each field getTitleData writes per
			// project.
			inittablexmlstr.append("<Titles>").append("名称|编号|标志|所属部门|管理者").append("</Titles>");
			inittablexmlstr.append("<IndicatorTitle>").append("指示器|偏差").append("</IndicatorTitle>");
			inittablexmlstr.append("<ShowMode>").append("1").append("</ShowMode>");
			inittablexmlstr.append("<Datas>").append("</Datas>");
			inittablexmlstr.append("</Progress>");
		}
		}
		return inittablexmlstr.toString();
	}
	
	/**
	 * Builds one milestone marker whose Start and Finish are both the basedate day, with Des
	 * holding name|basedate|plandate|actualdate| and Type holding a colour code.
	 */
	private Element crtMilestoneData(MGTableData.MGMilestoneInfo milestone){
		String planstr = DateUtil2.getDateDayFormat(milestone.basedate);
		String basestr = milestone.plandate==null?"":DateUtil2.getDateDayFormat(milestone.plandate);
		String actualstr = milestone.actualdate==null?"":DateUtil2.getDateDayFormat(milestone.actualdate);
		StringBuffer buffer = new StringBuffer();
		buffer.append(milestone.name);
		buffer.append("|").append(planstr).append("|").append(basestr).append("|").append(actualstr).append("|");
		
		// 计算颜色
		int type = 2;
		Date now = CMMIDateUtil.getNow(); 
		// Without an actual date, the later of plandate and now is used. With one, the date is
		// re-read from its day string, so any time of day is dropped.
		Date date = milestone.actualdate==null? CMMIDateUtil.getMaxDate(milestone.plandate, now):DateUtil2.parseDateDayFormat(actualstr);
		if(milestone.actualdate==null) type = type+4;
		// Type is 2, plus 4 when not yet done, plus 0, 1 or 2 as the day count exceeds maxvalue,
		// lies in (minvalue, maxvalue], or is at most minvalue. For example, with a finished
		// milestone, idv 3, min 0 and max 5, the type is 3; an unfinished one with idv 10 gets 6.
		int idv = DateUtil1.getDays(DateUtil2.parseDateDayFormat(planstr),date);
		if(idv>mgdata.maxvalue){
			type = type + 0;
		}else if((idv>mgdata.minvalue)&&(idv<=mgdata.maxvalue)){
			type = type +1;
		}else if(idv<=mgdata.minvalue){
			type = type +2;
		}
		// A delete flag of 1 overrides every computed code.
		if(milestone.delflag==1) type = 9;
		  
		Element marker = xml.createElement("Chart");
		xml.setAttribute(marker, "Start", planstr);
		xml.setAttribute(marker, "Finish", planstr);
		xml.setAttribute(marker, "Type",   String.valueOf(type));
		xml.setAttribute(marker, "Des" ,  buffer.toString());
		return marker;
	}
	
	private String getTitleData(MGTableData.MGProjectInfo project){
		StringBuffer buffer = new StringBuffer();
		String strprojecttype = project.type==0?"项目群组":"项目";
		buffer.append(project.projectname);
		buffer.append("|").append(project.projectcode);
		buffer.append("|").append(strprojecttype);
		buffer.append("|").append(project.deptname);
		buffer.append("|").append(project.username);
		
		return buffer.toString();  
	}
	
	@Override
	public Element toXMLStr(Element progressnode, Object data) {
		// Must be set before crtMilestoneData runs, since that method reads the thresholds from
		// it.
		mgdata = (MGTableData)data;
		
		Element startnode= xml.getChild(progressnode,"Start");
		Element endnode = xml.getChild(progressnode,"End");
		
		String strYear = String.valueOf(mgdata.year);
		// Replaces the cached current-year span with the span of the requested year.
		xml.setText(startnode, getStartDay(strYear+"-01-01"));
		xml.setText(endnode, getEndDay(strYear+"-12-31"));
		
		Element datasnode = xml.getChild(progressnode,"Datas");
		
		// 填充数据
		for(int i=0;i<mgdata.pjinfolist.size();i++){
			MGTableData.MGProjectInfo project = (MGTableData.MGProjectInfo)mgdata.pjinfolist.get(i);
			Element Row = xml.createElement("RowData");
			// 填充标题数据
			Element Data = xml.createElement("Data");
			xml.setText(Data, getTitleData(project));
			xml.addContent(Row, Data);
			
			// 填充指示器数据
			Element indicator = xml.createElement("Indicator");
			xml.setAttribute(indicator, "val", String.valueOf(project.indicator));
			xml.setAttribute(indicator, "vari", String.valueOf(project.variance));
			// Project groups (type 0) take the group indicator mode, and other projects take the
			// project mode.
			xml.setAttribute(indicator, "mode", String.valueOf((project.type==0?mgdata.pfindicatormode:mgdata.pjindicatormode)));
			xml.addContent(Row, indicator);
		
			// 填充项目进度线 
			Element chart = xml.createElement("Chart");
			// When planstartdate is null, both Start and Finish fall back to 1900-01-01.
			xml.setAttribute(chart, "Start" ,  project.planstartdate==null?"1900-01-01":DateUtil2.getDateDayFormat(project.planstartdate));
			xml.setAttribute(chart, "Finish", project.planstartdate==null?"1900-01-01":DateUtil2.getDateDayFormat(project.planenddate));
			xml.setAttribute(chart, "Type" , "1" );
			xml.addContent(Row,chart);
			
			// 填充标靶 
			ArrayList list = (ArrayList)mgdata.pjmslist.get(project.projectid);
			if(list!=null){
				for(int s=0;s<list.size();s++){
					Element marker = crtMilestoneData((MGTableData.MGMilestoneInfo)list.get(s));
					xml.addContent(Row, marker);
				}
			}

			xml.addContent(datasnode, Row);
		}

		return progressnode;
	}
}
