/*
 * Builds an XML task tree (a WBS root holding Tasks) that shows equipment usage over a date range.
 * Each equipment in the list gets a top-level task carrying its free-day rate. Under it come an
 * optional application-period group and an optional allocation-period group, with one child task
 * per usage period. A single index counter is shared across all tasks, so UID and TaskID values
 * stay unique in the whole document. getDuration supplies the day counts, and customFields turns a
 * fixed-position value array into CustomField elements.
 */
package com.galnevia.process.equipment.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.process.equipment.EquipAnalyse;
import com.galnevia.process.equipment.vo.EquipmentUseVO;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EquipUseUtils {
	 public static String getReqTransFollowXML(DBManager dbm, EquipmentDAO dao, List list, String startTime, String endTime) throws DocumentException, Exception, SQLException {
		 Document doc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"gb2312\"?><WBS readonly=\"3\" interval=\"0\" style=\"7\"><Tasks/></WBS>");
		 Element xrtasks = doc.getRootElement().element("Tasks");
		 // Each task takes two numbers from this counter, an odd UID and the following even
		 // TaskID, and the counter runs on across equipment rows rather than restarting.
		 int index = 1;
		 DateUtil.convertDateToString2(new Date());
		 Tools tools = new Tools();
		 for(int i=0; i<list.size(); i++) {
			 EquipmentUseVO vo = (EquipmentUseVO)list.get(i);
			 Element xrtask = xrtasks.addElement("Task");
			 // The 1-based position in the list is the root of this row's WBS codes; for the third
			 // equipment the codes are "3", "3.1", "3.1.<eqreqid>", "3.2" and "3.2.<eqreqid>".
			 String index_total = Integer.toString(i+1); 
			 xrtask.addElement("UID").addText(Integer.toString(index++));
			 xrtask.addElement("TaskID").addText(Integer.toString(index++));
			 xrtask.addElement("Name").addText(vo.getEquipmentname());
			 xrtask.addElement("WBSCode").addText(index_total);
			 // These defaults survive when the total day count is zero: the status shows "100%"
			 // and the flag stays "0".
			 String status = "100";//默认常规设备
			 double rate = 100;
			 String flag = "0";
			 Date beg = DateUtil.convertStringToDate(startTime + " 00:00:00");
			 Date end = DateUtil.convertStringToDate(endTime + " 00:00:00");
			 EquipAnalyse analyse = new EquipAnalyse(dbm);
			 // Both range ends are taken at midnight of the given days before the free days are
			 // counted for this equipment.
			 int freeDays = analyse.getFreeDays(vo.getEquipmentid(), beg, end);
			 long totDays = getDuration(dbm, tools, startTime, endTime);
			 // getDuration returns 0 when either date string is null or empty, so this guard
			 // prevents a division by zero.
			 if(totDays != 0) {
				 // With 20 free days out of 30 the rate is 66.666…, formatted to one decimal as
				 // "66.7".
				 rate = freeDays*100.0/totDays;
				 NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
				 nf.setMinimumFractionDigits(1);
				 nf.setMaximumFractionDigits(1);
				 // Removes the grouping separator the format may insert, so a value like
				 // "1,234.5" becomes "1234.5".
				 status = nf.format(freeDays*100.0/totDays).replaceAll(",","" );
			 }
			 // The bounds are strict, so a rate of exactly 50 or exactly 100 leaves the flag at
			 // "0"; 66.7 gives "1" and 30 gives "2".
			 if(rate < 100 && rate > 50) flag = "1"; //日期长、空闲
			 else if(rate < 50) flag = "2";//日期短、繁忙
			 // The positions map to TEXT1–TEXT7, NUMBER1 and NUMBER10; the last value is "0" on
			 // equipment rows and "1" on period rows.
			 customFields(
					 xrtask,
					 new String[]{
							 vo.getEquipmentcode(), vo.getEquipmentgroupName(), vo.getEquipmenttypeName(),
							 vo.getEquipmentmodelName(), String.valueOf(status+"%"), vo.getRepeat()==0?"否":"是",
							 String.valueOf(vo.getEquipmentid()), flag, "0"
					 }
			 );//自定义字段值
			 // Type 0 rows are listed under the group named 申请时段 (application periods); the group
			 // header is written only when at least one row exists.
			 ArrayList apply = dao.getEquipmentUser(vo.getEquipmentid(), 0);
			 if(apply!=null && apply.size()>0) {
				 Element xrtask_apply = xrtasks.addElement("Task");
				 String applyWbsCode = index_total + ".1";
				 xrtask_apply.addElement("UID").addText(Integer.toString(index++));
				 xrtask_apply.addElement("TaskID").addText(Integer.toString(index++));
				 xrtask_apply.addElement("Name").addText("申请时段");
				 xrtask_apply.addElement("WBSCode").addText(applyWbsCode);
				 for(int j=0; j<apply.size(); j++) {
					 EquipmentUseVO applyVO = (EquipmentUseVO)apply.get(j);
					 String wbsCode = applyWbsCode + "." + applyVO.getEqreqid();
					 Element task = xrtasks.addElement("Task");
					 task.addElement("UID").addText(Integer.toString(index++));
					 task.addElement("TaskID").addText(Integer.toString(index++));
					 // The name is the start and finish dates with dashes turned into dots, joined
					 // by a single dash.
					 task.addElement("Name").addText(applyVO.getStartdate().replaceAll("-", ".")+"-"+applyVO.getFinishdate().replaceAll("-", "."));
					 task.addElement("WBSCode").addText(wbsCode);
					 task.addElement("Phase").addText(applyVO.getProjectName());
					 // The duration is an inclusive day count and is 0 if either date is missing.
					 long days = getDuration(dbm, tools, applyVO.getStartdate(), applyVO.getFinishdate());
					 task.addElement("Plan")
					 .addElement("Start").addText(applyVO.getStartdate())
					 .getParent().addElement("Finish").addText(applyVO.getFinishdate())
					 .getParent().addElement("Duration").addText(Long.toString(days));
					 // Only the project code (TEXT1) and NUMBER10 = "1" are written, because
					 // customFields skips the empty slots.
					 customFields(//自定义项目号
							 task, 
							 new String[]{
									 applyVO.getProjectCode(), "", "", "", "", "", "", "", "1"
							 }
					 );
				 }
			 }
			 // Type 1 rows are listed under 分配时段 (allocation periods), and the same steps as the
			 // application branch are repeated with the ".2" WBS suffix.
			 ArrayList assign = dao.getEquipmentUser(vo.getEquipmentid(), 1);
			 if(assign!=null && assign.size()>0) {
				 Element xrtask_assign = xrtasks.addElement("Task");
				 String assignWbsCode = index_total + ".2";
				 xrtask_assign.addElement("UID").addText(Integer.toString(index++));
				 xrtask_assign.addElement("TaskID").addText(Integer.toString(index++));
				 xrtask_assign.addElement("Name").addText("分配时段");
				 xrtask_assign.addElement("WBSCode").addText(assignWbsCode);
				 for(int j=0; j<assign.size(); j++) {
					 EquipmentUseVO assignVO = (EquipmentUseVO)assign.get(j);
					 String wbsCode = assignWbsCode + "." + assignVO.getEqreqid();
					 Element task = xrtasks.addElement("Task");
					 task.addElement("UID").addText(Integer.toString(index++));
					 task.addElement("TaskID").addText(Integer.toString(index++));
					 task.addElement("Name").addText(assignVO.getStartdate().replaceAll("-", ".")+"-"+assignVO.getFinishdate().replaceAll("-", "."));
					 task.addElement("WBSCode").addText(wbsCode);
					 task.addElement("Phase").addText(assignVO.getProjectName());
					 long days = getDuration(dbm, tools, assignVO.getStartdate(), assignVO.getFinishdate());
					 task.addElement("Plan")
					 .addElement("Start").addText(assignVO.getStartdate())
					 .getParent().addElement("Finish").addText(assignVO.getFinishdate())
					 .getParent().addElement("Duration").addText(Long.toString(days));
					 customFields(//自定义项目号
							 task, 
							 new String[]{
									 assignVO.getProjectCode(), "", "", "", "", "", "", "", "1"
							 }
					 );
				 }
			 }
		 }
		 // The range bounds are appended after the Tasks element, as siblings inside the root.
		 doc.getRootElement().addElement("StartDate").addText(startTime);
		 doc.getRootElement().addElement("EndDate").addText(endTime);
		 
		 return doc.asXML();
	 }
	 /**
	  * Parses both strings as yyyy-MM-dd only so that bad input fails with a ParseException, then
	  * adds one to DateUtil.getDays(endTime, startTime) to count both end days; if getDays yields
	  * 9, the duration is 10.
	  */
	 private static long getDuration(DBManager dbm, Tools tools, String startTime, String endTime) throws ParseException {
		 if(startTime==null||startTime.equals("")||endTime==null||endTime.equals("")) return 0;
		 // parse both dates so malformed input raises a ParseException
		 DateUtil.convertStringToDate("yyyy-MM-dd",startTime);
		 DateUtil.convertStringToDate("yyyy-MM-dd", endTime);
		 long days = DateUtil.getDays(endTime, startTime);
		 return days+1;
	 }
	 /**
	  * Each array slot is written only when present and non-empty, so a slot's field name depends
	  * solely on its index. Entries past index 8 are ignored, and a shorter array just yields
	  * fewer fields.
	  */
	 private static Element customFields(Element task, String[] value) {
		Element customfields = task.addElement("CustomFields");
		if(value.length>0 && value[0]!=null && !value[0].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT1")
			.getParent().addElement("Value").addText(value[0]);
		if(value.length>1 && value[1]!=null && !value[1].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT2")
			.getParent().addElement("Value").addText(value[1]);
		if(value.length>2 && value[2]!=null && !value[2].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT3")
			.getParent().addElement("Value").addText(value[2]);
		if(value.length>3 && value[3]!=null && !value[3].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT4")
			.getParent().addElement("Value").addText(value[3]);
		if(value.length>4 && value[4]!=null && !value[4].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT5")
			.getParent().addElement("Value").addText(value[4]);
		if(value.length>5 && value[5]!=null && !value[5].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT6")
			.getParent().addElement("Value").addText(value[5]);
		if(value.length>6 && value[6]!=null && !value[6].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("TEXT7")
			.getParent().addElement("Value").addText(value[6]);
		if(value.length>7 && value[7]!=null && !value[7].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("NUMBER1")
			.getParent().addElement("Value").addText(value[7]);
		if(value.length>8 && value[8]!=null && !value[8].equals("")) 
			customfields.addElement("CustomField").addElement("Name").addText("NUMBER10")
			.getParent().addElement("Value").addText(value[8]);
		return customfields;
	}
}
