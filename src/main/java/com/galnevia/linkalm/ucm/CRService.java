/*
 * Handles the callback in which the CQ side writes task progress back. updateCRInfo parses a
 * TaskScheInfo document and, for the first TaskSche, stores the mapped attributes and status as
 * tk_ucmmsg rows. It also turns the TimeSheets into timesheet and weekly-note statements.
 * Statements are collected in sqlList and run only at the end, inside one manual transaction on a
 * single DBManager connection, so an early return or an exception before that point leaves them
 * unexecuted. Replies are GB2312 result XML built by returnFailStr or the success literal. Private
 * helpers escape SQL text, check numbers and look up users and projects on the same connection.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.eis.EisUtils;
import com.galnevia.process.mywork.TimesheetUtil;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CRService {
	
	private static ILogger log = LoggerManager.getInstance().create(CRService.class.getName());
	
	/**
	 * 服务入口(任务执行状态回写专用接口)
	 * <TaskScheInfo>
	 *	 <TaskSches> 
	 *	 	<TaskSche trid="" vpid="" oprtype="" recordtype="">
	 *		    <Attrs>
	 *			   <Attr name="">attrvalue</Attr>
	 *		    </Attrs> 
	 *		    <TimeSheets>
	 *			   <TimeSheet loginname=""> 
	 *				  <TimeSheet weekstart="" weekend="" complete="" worklog="" forecastdate="">
	 *				     <Day tsdate="" worktime="" addworktime=""/>
	 *				  </TimeSheet>
	 *				</TimeSheet>
	 *		    </TimeSheets> 
	 *	   </TaskSche>
	 *    </TaskSches>
	 * </TaskScheInfo>
	 * @param xml
	 * @return 处理结果XML
	 */
	public String updateCRInfo(String xml) {
		// Every outcome is returned as result XML rather than thrown; the caller must inspect the
		// type attribute to tell success from failure.
		log.info("[接口输入参数][updateCRInfo][" + xml + "]");
		try {
			// 按ISO-8859-1取字节后以gb2312重新解码
			xml=new String(xml.getBytes("ISO-8859-1"), "gb2312");
			System.out.println(xml);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String xmls = EisUtils.legalXMLStr(xml);		
		List sqlList = new ArrayList(); // 准备执行插入KT sql语句
		Document doc = null;
		// 解析XML字符串
		try {
			doc = DocumentHelper.parseText(xmls);
		} catch (DocumentException e) {
			log.error("[接口调用异常][" + e.fillInStackTrace() + "]");
			// Escaping the echoed input keeps the msg attribute well-formed when it contains
			// quotes, ampersands or angle brackets.
			return "<result type=\"fail\" msg=\"接口调用异常 "+xmls.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")+"\"/>";
		}
		DBManager dbManager = null;
		try {
			dbManager = new DBManager();
			dbManager.newConnection();
			
			Element rootElement = doc.getRootElement();
			// Only the first TaskSche is handled; a missing TaskSche or Attrs node raises
			// NullPointerException, which the generic catch turns into a fail reply.
			Element taskSche = (Element) rootElement.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche");
			String ucmCode = taskSche.attributeValue("trid");          // 任务号
			String vpid = taskSche.attributeValue("vpid");             // BUG/TASK ID
			String oprtype = taskSche.attributeValue("oprtype");
			String recordType = taskSche.attributeValue("recordtype");
			// 属性信息
			List attrs = ((Element) rootElement.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche/Attrs")).elements();
			String loginname = "";
			// 实际开始时间
			String ucmstarttime = "-1";
			// 实际结束时间
			String ucmendtime = "-1";
			// 状态
			String opprotname = "";
			// 插入KT记录的时间
			String optdate = DateUtil.getTimeNow(new java.util.Date());
			// 生成一个TK_UcmMsg的主键
			UIDGenerator generator = new UIDGenerator();
			// ucmid links the tk_ucmmsg row to every tk_ucmmsg_charac row queued below.
			long ucmid = generator.getNewID(dbManager, "ucmID");
			HashMap fldCollator = new HashMap();
			GetCRRecordFile getCRRecordFile = new GetCRRecordFile();
			// fldCollator maps incoming attribute names to TK field codes; unmapped attributes are
			// ignored, and State is taken as the status instead of being stored as an attribute
			// row.
			fldCollator=getCRRecordFile.getFldCollator(dbManager, "TK", recordType);
			if (rootElement != null && attrs.size() > 0) {
				for (int i = 0; i < attrs.size(); i++) {
					Element field = (Element) attrs.get(i);
					if (field.attributeValue("name").equals("State")) {
						opprotname = field.getText();
					} else if (fldCollator.containsKey(field.attributeValue("name"))){
						String tkucmconfig = fldCollator.get(field.attributeValue("name")).toString();
						// 实际开始时间
						if (tkucmconfig.equals("ACTUALSTARTDATE") && field.getText() != null && !field.getText().equals("null") && !field.getText().equals("")) {
							// Empty text and the literal string null keep the -1 marker; otherwise
							// the date is stored as epoch milliseconds in text form.
							ucmstarttime = String.valueOf(DateUtil.convertStringToDate(field.getText()).getTime());
						}
						// 实际结束时间
						if (tkucmconfig.equals("ACTUALENDDATE") && field.getText() != null && !field.getText().equals("null") && !field.getText().equals("")) {
							ucmendtime = String.valueOf(DateUtil.convertStringToDate(field.getText()).getTime());
						}
						// 联系人信息
						if (tkucmconfig.equals("INCHARGEPERSONID")) {
							loginname = field.getText();
						}
						// escapeSql doubles quotes, so a value such as it's is written as it''s
						// inside the literal.
						String sql = "insert into tk_ucmmsg_charac(id,ucmfield,ucmvalue) values ("+
									 ucmid+",'"+escapeSql(field.attributeValue("name"))+"','"+escapeSql(field.getText())+"')";
						sqlList.add(sql);
					}
				}
			}
			// 状态为激活的时候,更新激活的标记值
			if(opprotname.equals("Opened")){
				BugImpl bugImpl = new BugImpl();
				// acceptBug runs immediately on the connection instead of being queued in sqlList;
				// a non-numeric vpid makes parseInt throw, which ends in a fail reply.
				bugImpl.acceptBug(dbManager,Integer.parseInt(vpid));
			}
			
			// sqlNumber rejects a non-integer vpid or oprtype; a missing one is concatenated as
			// the text null, which becomes SQL NULL. ucmcp is always written as '0'.
			String msgsql = "insert into tk_ucmmsg(id,vpid,ucmcode,ucmstat,ucmcontact,ucmactualstart,ucmactualend,ucmcp,oprtype,msgdate)"+
							"values("+ucmid+","+sqlNumber(vpid)+",'"+escapeSql(ucmCode)+"','"+escapeSql(opprotname)+"','"+escapeSql(loginname)+"','"+ucmstarttime+"','"+
							ucmendtime+"','0',"+sqlNumber(oprtype)+","+DateUtil.convertDate(optdate)+")";
			sqlList.add(msgsql);
			
			// 工时信息 
			ArrayList timeSheetList = new ArrayList();
			// A missing TimeSheets node makes selectSingleNode return null, and the cast call then
			// fails with NullPointerException before this check runs.
			List timeSheetElements = ((Element) rootElement.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche/TimeSheets")).elements();
			//添加判断，如果TimeSheets 标签下面为空，则不进行解析
			if (timeSheetElements != null && timeSheetElements.size() > 0) {
				
				for (int i = 0; i < timeSheetElements.size(); i++) {
					Element timeSheetElement = (Element) timeSheetElements.get(i);
					// 判断，如果loginname节点的值为null的话，继续解析下一个节点
					if(timeSheetElement.attributeValue("loginname")!=null){
						// 用户登录名
						String loginName = timeSheetElement.attributeValue("loginname");
						// 根据用户登录名得到用户id
						int userID = getUserID(dbManager, loginName);
						// An unknown login ends the whole request; the statements queued so far
						// are discarded without being run.
						if(userID==0){
							return "<result type=\"fail\" msg=\"" + "报工用户:" + loginName + "不存在 " + "\"" + "/>";
						}
						// This only checks that some nested TimeSheet exists; the loop below then
						// treats every child element as a week.
						if(timeSheetElement.element("TimeSheet")!=null){
							//获得所有的周信息节点
							List timeElements = timeSheetElement.elements();
							for (int j = 0; j < timeElements.size(); j++) {
								Element timeElement = (Element) timeElements.get(j);
								MyTaskTimesheetVO myTaskTimesheetVO = new MyTaskTimesheetVO();
								// 周开始日期
								String weekstart = timeElement.attributeValue("weekstart");
								// 周结束日期
								String weekend = timeElement.attributeValue("weekend");
								// 完成进度
								String process = timeElement.attributeValue("complete");
								// 预计完成时间
								String forecastdate = timeElement.attributeValue("forecastdate");
								// 周备忘录
								String worklog = timeElement.attributeValue("worklog");
								//校验信息
								if(weekstart==null||weekstart.equals("")){
									// Validation failures return at once with errornumber 0000 and
									// discard everything queued.
									return returnFailStr("周开始日期不能为空", "0000");
								}
								if(weekend==null||weekend.equals("")){
									return returnFailStr("周结束日期不能为空", "0000");
								}
								if(forecastdate==null||forecastdate.equals("")){
									return returnFailStr("预测结束日期不能为空", "0000");
								}
								if(process==null||process.equals("")){
									// A missing completion percentage counts as 0.
									process = "0";
								}
								
								// 生成一个MyTaskTimesheetVO对象
								myTaskTimesheetVO.userid = userID;
								myTaskTimesheetVO.taskid = Integer.parseInt(vpid);
								myTaskTimesheetVO.projectid = getProjectID(dbManager,vpid);
								myTaskTimesheetVO.percent = Double.parseDouble(process);
								if(forecastdate.length()>10){
									// Values with a time part are cut to their first ten
									// characters before 00:00:00 is appended for parsing.
									forecastdate=forecastdate.substring(0, 10);
								}
								myTaskTimesheetVO.forecastfinish = DateUtil.convertStringToDate(forecastdate+" 00:00:00");
								myTaskTimesheetVO.remark = worklog;
								// planstartdate and planenddate keep the untrimmed strings; only
								// the local weekstart is trimmed before weekDay is parsed.
								myTaskTimesheetVO.planstartdate = weekstart;
								myTaskTimesheetVO.planenddate = weekend;
								if(myTaskTimesheetVO.planstartdate.length()>10){
									weekstart=weekstart.substring(0, 10);
								}
								
								// 周开始日期
								Date weekDay = DateUtil.convertStringToDate(weekstart+" 00:00:00");
								// 获得一周当中的每天的信息节点
								List dayElements = timeElement.elements();
								if (dayElements != null && dayElements.size() > 0) {
									for (int k = 0; k < dayElements.size(); k++) {
										Element dayElement = (Element) dayElements.get(k);
										// 日期
										String tsdate = dayElement.attributeValue("tsdate");
										// 工时
										String worktime = dayElement.attributeValue("worktime");
										// 加班工时
										String addworktime = dayElement.attributeValue("addworktime");
										if(tsdate.length()>10){
											tsdate=tsdate.substring(0, 10);
										}
										// Missing normal or overtime hours count as zero, so a Day
										// with only tsdate adds an empty entry.
										if (worktime == null || worktime.equals("")) {
											worktime = "0";
										}
										if (addworktime == null || addworktime.equals("")) {
											addworktime = "0";
										}
										// 向timesheet中增加日信息
										myTaskTimesheetVO.addTimeSheet(getDays(dbManager,weekDay, DateUtil.convertStringToDate(tsdate+" 00:00:00")), Double.parseDouble(worktime), Double.parseDouble(addworktime), 1, "");
									}
								}
								timeSheetList.add(myTaskTimesheetVO);
							}
						}
					}
					
				}
			}
			// 获得一个timesheetid
			UIDGenerator uidGenerator = new UIDGenerator();
			// One id request covers the batch, with a count of the list size plus one; the same
			// base id then goes to importTimesheet together with the list size and the index i.
			long timesheetid = uidGenerator.getNewID(dbManager,"timesheetid",timeSheetList.size()+1);
			TimesheetUtil util = new TimesheetUtil();
			// 根据TimesheetList组成insert sql语句
			for (int i = 0; i < timeSheetList.size(); i++) {
				MyTaskTimesheetVO myTaskTimesheetVO = (MyTaskTimesheetVO) timeSheetList.get(i);
				// Both flags come from TimesheetUtil; for the notebook, 0 or -1 means no entry
				// exists for this user and week, so a row is inserted, and any other value updates
				// the existing remark.
				int flag = util.getFlag(dbManager, myTaskTimesheetVO);
				// 查询周备忘录是否已存在
				int flagworkLog = util.getFlagworkLog(dbManager, myTaskTimesheetVO);
				if(flag==0||flag==-1){
					sqlList.addAll(util.importTimesheet(myTaskTimesheetVO, timesheetid, timeSheetList.size(), i, flag));
				}else{
					sqlList.addAll(util.importTimesheet(myTaskTimesheetVO, timesheetid, timeSheetList.size(), i, flag));
				}
				// 根据 标志值进行不同的SQL插入操作
				if(flagworkLog==0||flagworkLog==-1){// 不存在
					StringBuffer sb = new StringBuffer();
					sb.append("insert into comm_notebook(userid, remark, startdate, enddate)");
					sb.append(" values(");
					sb.append(myTaskTimesheetVO.userid);
					sb.append(" , '" + escapeSql(myTaskTimesheetVO.remark) + "'");
					sb.append(" , " + DateUtil.convertDate(myTaskTimesheetVO.planstartdate) + "");
					sb.append(" , " + DateUtil.convertDate(myTaskTimesheetVO.planenddate) + "");
					sb.append(")");
					sqlList.add(sb.toString());
				}else{// 存在
					StringBuffer sb = new StringBuffer();
					sb.append("update comm_notebook set");
					sb.append(" remark = '" + escapeSql(myTaskTimesheetVO.remark) + "'");
					sb.append(" where startdate = " + DateUtil.convertDate(myTaskTimesheetVO.planstartdate) + "");
					sb.append(" and enddate = " + DateUtil.convertDate(myTaskTimesheetVO.planenddate) + "");
					sb.append(" and userid = " + myTaskTimesheetVO.userid);
					sqlList.add(sb.toString());
				}
			}
			
			// 对于sqlList里面的sql语句进行批量处理，也就是KT信息
			if (sqlList.size() > 0) {
				// 手工提交事务
				dbManager.setAutoCommit(false);
				// Statements run in queue order: attribute rows, the message row, then timesheet
				// and notebook statements.
				for (int i = 0; i < sqlList.size(); i++) {
					System.out.println(sqlList.get(i));
					dbManager.insert(sqlList.get(i).toString());
				}
				// 提交事务
				dbManager.commit();
				// 事务提交之后，自动提交还原
				dbManager.setAutoCommit(true);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// 事务发生回滚
			try {
				// Rollback errors are swallowed so that the original failure is the one reported.
				dbManager.rollback();
			} catch (Exception ex) {
			}
			return returnFailStr(e.toString(), "0000");
		} catch (Exception e) {
			e.printStackTrace();
			// 事务发生回滚
			try {
				dbManager.rollback();
			} catch (Exception ex) {
			}
			return returnFailStr(e.toString(), "0000");
		} finally {
			// 关闭数据库连接状态
			dbManager.closeConnection(dbManager.conn);
		}
		// Reached only after the queued statements have been committed.
		return "<?xml version=\"1.0\" encoding=\"GB2312\"?><result type=\"success\" msg=\"\"/>";
	}

	// SQL字符串值中的单引号转义
	private String escapeSql(String value) {
		// Doubles single quotes, e.g. it's becomes it''s; null passes through and is concatenated
		// as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// SQL数值型参数，非整数时抛出NumberFormatException
	private String sqlNumber(String value) {
		// Trims and parses as a long, so " 42 " gives 42 and "4a" throws NumberFormatException;
		// null passes through.
		return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
	}

	private String returnFailStr(String errormsg, String code) {
		StringBuffer result = new StringBuffer();
		// The code argument fills errornumber, while the code attribute is always empty; the
		// message is XML-escaped so that quotes cannot break the attribute.
		result.append("<?" + "xml version=\"1.0\" encoding=\"GB2312\"" + "?>")
				.append("<result type=\"fail\" >").append(
						"<errormsg code=\"" + "" + "\" errornumber=\"" + code + "\"  " + "msg=\"" + errormsg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"></errormsg>").append(
						"</result>");
		return result.toString();
	}
	
	private int getUserID(DBManager dbManager, String loginname){
		int userid = 0;
		try {
			// Returns 0 when the query throws; updateCRInfo treats 0 as an unknown user.
			userid = dbManager.executeQueryInt("select userid from org_userinfo where delflag=0 and loginname='" + escapeSql(loginname) + "'");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userid;
	}
	
	private int getProjectID(DBManager dbManager, String vpid){
		int projectid = 0;
		try {
			// Failures are rethrown unchecked so that updateCRInfo's catch rolls back and reports
			// them.
			projectid = dbManager.executeQueryInt("select projectid from tk_baseinfo where delflag=0 and taskid=" + sqlNumber(vpid));
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return projectid;
	}
	
	// 根据日期得到其在一周中的序号，0换算为7
	private int getDays(DBManager dbManager, Date weekday, Date fromDt) {
		// Shifts the weekday value down by one and maps 0 to 7: a value of 1 from getDayOfWeek
		// becomes 7, and 2 becomes 1.
		int day = DateUtil.getDayOfWeek(fromDt)-1;
		return day==0?7:day;
	}
	
	private int getFlag(DBManager dbManager,MyTaskTimesheetVO myTaskTimesheetVO){
		int count = 0;
		
		try {
			StringBuffer sql = new StringBuffer();
			// Counts wk_Timesheet rows for the same user, project and task whose start and end
			// fall on the same days; the to_char and to_date pair drops the time part. Returns 0
			// if the query throws.
			sql.append("select count(*) from wk_Timesheet where userid=" + myTaskTimesheetVO.userid + " and projectid=" + myTaskTimesheetVO.projectid + " and taskid=" + myTaskTimesheetVO.taskid);
			sql.append("");
			sql.append(" and to_date(to_char(timestartdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(myTaskTimesheetVO.planstartdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
			sql.append(" and to_date(to_char(timeenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(myTaskTimesheetVO.planenddate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
			count = dbManager.executeQueryInt(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public String updateCRInfo1(String xml) {
		try {
			// Diagnostic variant: prints the input's GB2312 bytes and its re-decoded form, then
			// returns the re-decoded string, or an empty string if the charset is unsupported.
			byte[] btxml=xml.getBytes("gb2312");
			for(int i=0;i<btxml.length;i++){
				System.out.print(btxml[i]+" ");
			}
			System.out.println("\n");
			System.out.println(new String(xml.getBytes("ISO-8859-1"), "gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			return new String(xml.getBytes("ISO-8859-1"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
