/*
 * Builds alert records: a pj_alert row plus name/value rows in pj_msgvariable, each switched on
 * and worded by the cfg_msgschedule row whose title matches the trigger code. The addSystemMsg
 * overloads execute nothing; they return insert statements. Most scheduled scanners gather those
 * statements across many projects, tasks, contracts or equipment allocations, then pass the whole
 * list to one executeBatch call, so a failure while building writes nothing. The scanners read
 * their thresholds or notify-day offsets from the same config table. The delete and update helpers
 * also return only SQL text, generateMsg lets only one MsgBoardGenerator run proceed at a time,
 * and getNotifyUser finds the recipients of an existing alert through the role tables.
 */
package com.galnevia.process.system.msgConfig.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Trigger codes are written to pj_alert.trigerType and matched as text against
 * cfg_msgschedule.title. The values are not contiguous, so use the constant and never assume a
 * neighbouring number. Codes below 500 take their titles from the SYSTEM_MSG_TITLE dictionary,
 * codes from 500 up take them from cfg_workflow, and 66 has its own duplicate rule in
 * addSystemMsg.
 */
public class SystemMsgManager {
	public static final int COST_BUDGET_20 = 10; //成本预算超过20%
	public static final int COST_BUDGET_15 = 11; //成本预算超过15%
	public static final int PROBLEM_CHANGE = 12; //问题关联变更
	public static final int PROBLEM_SCHEDULE = 13; //问题产生进度影响
	public static final int PROBLEM_COST = 14; //问题产生成本影响
	public static final int PROBLEM_RESOURCE = 15; //问题产生资源需求
	public static final int ACCIDENT_LEVEL_1 = 16; //事故等级1
	public static final int ACCIDENT_LEVEL_2 = 17; //事故等级2
	public static final int ACCIDENT_LEVEL_3 = 18; //事故等级3
	public static final int ACCIDENT_LEVEL_4 = 19; //事故等级4
	public static final int ACCIDENT_LEVEL_5 = 20; //事故等级5
	public static final int REPORT_WEEK = 21; //周报告提醒
	public static final int REPORT_MONTH = 22; //月报告提醒
	public static final int REPORT_MILESTONE = 23; //里程碑报告
	public static final int SCOPE_CHANGE = 24; //范围变更
	public static final int SCOPE_CHANGESTATUS = 59; //范围变更
	public static final int SCOPE_MATRIX = 60; //范围矩阵
	public static final int SCOPE_SCOPEWARP = 27;//范围偏差度提醒
	public static final int SCOPE_SCOPEALERT = 28;//范围偏差度警告
	public static final int SCHEDULE_PHASECHANGE = 61;//进度计划阶段变更申请
	public static final int SCHEDULE_PHASESTART = 30;//高层计划阶段开始提醒
	public static final int SCHEDULE_PHASEEND = 31;//高层计划阶段结束提醒
	public static final int SCHEDULE_PHASEWARP = 32;//高层计划进度偏差度提醒
	public static final int SCHEDULE_PHASEALERT = 33;//高层计划进度偏差度警告
	public static final int SCHEDULE_PHASEMILESTONEEND = 34; //阶段里程碑完成提醒
	public static final int SCHEDULE_PHASEMILESTONEDELAY = 35; //阶段里程碑标志延期
	public static final int SCHEDULE_TASKSTART = 36;//任务计划任务开始提醒
	public static final int SCHEDULE_TASKEND = 37;//任务计划任务结束提醒
	public static final int SCHEDULE_TASKCHANGE = 38;//任务计划变更申请 
	public static final int SCHEDULE_TASKWARP = 39;//任务计划进度偏差度提醒
	public static final int SCHEDULE_TASKALERT = 40;//任务计划进度偏差度警告
	public static final int COST_BUDGETWARP = 41;//成本预算偏差度提醒
	public static final int COST_BUDGETALERT = 42;//成本预算偏差度警告
	public static final int BENEFIT_BUDGETWARP = 43;//效益预算偏差度提醒
	public static final int BENEFIT_BUDGETALERT = 44;//效益预算偏差度警告
	public static final int RISK_ADD = 45;//新的风险添加
	public static final int RISK_CHANGESTATUS = 46;//风险状态变更
	public static final int PROBLEM_CHANGESTATUS = 57;//问题状态变更
	public static final int ACCIDENT_CHANGESTATUS = 58;//事故状态变更
	public static final int CONTRACT_PAYMENTCHANGE = 47;//收付款变更预警
	public static final int CONTRACT_PAYMENTEND = 48;//收付款提醒
	public static final int CONTRACT_WITHDRAWL = 49;//质保金提醒
	public static final int REPORT_GENREPORT = 50;//报告生成提醒
	public static final int PROJECT_REPORT = 51;//报告生成提醒
	public static final int RES_SELFMANAGE = 52;//资源自我管理提醒
	public static final int RES_ASSIGNPROJECT = 53;//资源分配提醒
	public static final int RES_ASSIGNTASK = 54;//资源分配提醒
	public static final int RIGHT_ROLECHANGE = 55;//权限角色变更提醒
	public static final int RIGHT_ACCESSCLIENT = 56;//分配客户权限提醒
	public static final int SCHEDULE_TASKMILESTONEEND = 63; //任务里程碑完成提醒
	public static final int SCHEDULE_TASKMILESTONEDELAY = 64; //任务里程碑延期提醒
	public static final int PROCESS_START = 66; //流程引擎中的开始节点提醒
	
	public static final int EQUIPMENT_APPROVEL_PASS = 71; //设备审批通过
	public static final int EQUIPMENT_APPROVEL_DEL = 72; //设备审批删除
	public static final int EQUIPMENT_APPROVEL_Release = 73; //设备释放提醒
	
	private static ILogger log = LoggerManager.getInstance().create(SystemMsgManager.class.getName());
	/**
	 * Static, so every instance shares it. generateMsg reads and sets it only while holding the
	 * class lock, so a second call made while a run is in progress returns at once instead of
	 * waiting.
	 */
	private static boolean running=false;
	/**
	 * Formats the current time for createdate columns. Its convertDate output is appended to the
	 * SQL without quotes, so it must already be a complete SQL date expression.
	 */
	DateUtil dateUtil = new DateUtil();
	//邮件发送对象组
	List mailList=new ArrayList(0);

	
  /**
   * 添加系统通知消息 (系统调用)
   * @dbManger 数据库管理者
   * @content 消息内容
   * @triggerType 消息触发类型
   * @relatedId 相关记录的主键ID
   * @projectId 项目ID
   * @return 空字符串
   */
	public String addSystemMsg(DBManager dbManger,String content,String moduleName,int triggerType,long relatedId,long projectId)throws Exception{
        return "";
	}
  /**
   * 添加系统通知消息 (系统调用)
   * @dbManger 数据库管理者
   * @userId 触发消息用户
   * @moduleName 触发消息的模块名称
   * @triggerType 消息触发类型
   * @relatedId 相关记录的主键ID
   * @projectId 项目ID
   * @contractId 合同ID
   * @resId 资源ID
   * @relatePerson 相关人员
   * @variables 变量
   * @objType 业务对象类型
   * @return 待执行的SQL列表
   */
	public List addSystemMsg(DBManager dbManger,int userId,String moduleName,int triggerType,long relatedId,long projectId
			,long contractId,long resId,String relatePerson,Hashtable variables,int objType)throws Exception{
		StringBuffer sql = new StringBuffer();
		List list=new ArrayList();
		// objId stays 0 for every object type other than 3, 11, 12, 90 and 91, and is written to
		// the objid column as 0.
		long objId=0;
		//这些对象类型的关联ID加上对象类型前缀
		if(objType==11 || objType==12 || objType==90 || objType==91){
			objId=relatedId;
			relatedId=objType*1000000+relatedId;
		}if(objType==3){
			objId=projectId;
		}
		
		try {
			// A disabled code (isuse 0) yields an empty list, which callers can add to their batch
			// with no effect. The code is quoted because title is compared as text.
			int okflag=dbManger.executeQueryInt("select isuse from cfg_msgschedule where title='"+triggerType+"'");
			if(okflag==0){
				return list;
			}
			
			//相同触发类型和关联记录已有提醒时不重复添加
			if(triggerType<500 && triggerType != 66){
				int count = dbManger.executeQueryInt("select count(*) from pj_alert where trigerType = " + triggerType + " and relatedID = " + relatedId+" and projectid='"+projectId+"' and contractid='"+contractId+"' and resid='"+resId+"'");
				if(count != 0){
					return list;
				}
			}
			// For every code except 66 the ID is taken only after the duplicate check, so disabled
			// or duplicate triggers use no IDs. The same ID links the alert row to each variable
			// row below.
			long alertID = new UIDGenerator().getNewID(dbManger, "alertID");
			String title = "";
			String content = "";
			
			//title和content的获取，现在已经使用字典项来管理
			//当title<500时，表示从字典表中获取，否则从流程表中获取
			if(triggerType < 500){
				Vector vector = dbManger.executeQueryVector3("select a.paraname,b.content from cfg_dictionarypara a,cfg_msgschedule b where a.paravalue=b.title and a.paratypename='SYSTEM_MSG_TITLE' and b.title='"+triggerType+"'");
				Hashtable tmp = null;
				for(int i=0;i<vector.size();i++){
					tmp = (Hashtable)vector.get(i);
					title = (String)tmp.get("PARANAME");
					content = (String)tmp.get("CONTENT");
				}
			}else{
				// For workflow codes the trigger code is the flowid, and the flow name becomes the
				// alert title.
				Vector vector = dbManger.executeQueryVector3("select a.flowname processname,b.content from cfg_workflow a, cfg_msgschedule b where a.flowid=b.title and b.title='"+triggerType+"'");
				Hashtable tmp = null;
				for(int i=0;i<vector.size();i++){
					tmp = (Hashtable)vector.get(i);
					title = (String)tmp.get("PROCESSNAME");
					content = (String)tmp.get("CONTENT");
				}
			}
			//PROCESS_START提醒：关联记录、项目、objtype、objid和相关人员都相同时才不重复提醒
			if(triggerType == 66){
				int count = dbManger.executeQueryInt("select count(*) from pj_alert where trigerType = " + triggerType + " and relatedID = " + relatedId+" and projectid='"+projectId+"' and contractid='"+contractId+"' and resid='"+resId+"'" + " and objtype=" + objType + " and objid=" + objId + " and relatePerson='" + escapeSql(relatePerson) + "'");
				if(count != 0){
					return list;
				}
			}
			// Every alert starts with levelid 1 and status 0. getNotifyUser later reads levelid
			// back as the notify role.
			sql.append("insert into pj_alert (alertid, title, remark, createdate,createuserid, relatedid, modulename,levelid, trigertype,status,projectID,contractid,resid,relatePerson,objtype,objid) ");
			sql.append("values (");
			sql.append(alertID+",");
			sql.append("'"+escapeSql(title)+"',");
			sql.append("'"+escapeSql(content)+"',");
			sql.append(dateUtil.convertDate(new Date())+",");
			sql.append(""+userId+",");
			sql.append(relatedId+",");
			sql.append("'"+escapeSql(moduleName)+"',");
			sql.append("1,");
			sql.append(triggerType);
			sql.append(",0,"+projectId);
			sql.append(","+contractId);
			sql.append(","+resId);
			sql.append(",'"+escapeSql(relatePerson)+"'");
			sql.append(","+objType);
			sql.append(","+objId);
			sql.append(")");
			
			// The alert insert goes into the list first, so in batch order it comes before the
			// variable rows that carry its ID.
			list.add(sql.toString());
			//插入内容的变量(变量名和变量的值)
			Enumeration en = variables.keys();
			while(en.hasMoreElements()){
				String key = (String)en.nextElement();
				String value = (String)variables.get(key);
				list.add("insert into pj_msgvariable(alertid,variablename,variablevalue) values('"+alertID+"','"+escapeSql(key)+"','"+escapeSql(value)+"') ");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("addSystemMsg() [message]:"+e.getMessage()
					+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception (e.getMessage());
		}
		// An empty list means the code was disabled or the alert was a duplicate. Otherwise the
		// list holds one alert insert followed by one insert per variable.
		return list;
	}
	
	/**
	 * Follows the same flow as the overload above, but writes no objtype or objid, adds no type
	 * prefix to relatedId, and also compares relatePerson in its duplicate check. Trigger 66 skips
	 * that check and has no later one here, so each call for it creates a new alert.
	 */
	public List addSystemMsg(DBManager dbManger,int userId,String moduleName,int triggerType,long relatedId,long projectId
			,long contractId,long resId,String relatePerson,Hashtable variables)throws Exception{
		StringBuffer sql = new StringBuffer();
		List list=new ArrayList();
		
		try {
			int okflag=dbManger.executeQueryInt("select isuse from cfg_msgschedule where title='"+triggerType+"'");
			if(okflag==0){
				return list;
			}
			
			//相同触发类型、关联记录和相关人员已有提醒时不重复添加
			if(triggerType<500 && triggerType != 66){
				// String.valueOf turns a null relatePerson into the string "null" before it is
				// bound, which matches the text null that the insert below writes. NVL maps a
				// stored null to a single space, which only a single-space argument can match.
				int count = dbManger.executeQueryInt("select count(*) from pj_alert where trigerType = " + triggerType + " and relatedID = " + relatedId+" and projectid='"+projectId+"' and contractid='"+contractId+"' and resid='"+resId+"' and NVL(relatePerson,' ')=NVL(?,' ')", String.valueOf(relatePerson));
				if(count != 0){
					return list;
				}
			}
			long alertID = new UIDGenerator().getNewID(dbManger, "alertID");
			String title = "";
			String content = "";
			
			//title和content的获取，现在已经使用字典项来管理
			//当title<500时，表示从字典表中获取，否则从流程表中获取
			if(triggerType < 500){
				Vector vector = dbManger.executeQueryVector3("select a.paraname,b.content from cfg_dictionarypara a,cfg_msgschedule b where a.paravalue=b.title and a.paratypename='SYSTEM_MSG_TITLE' and b.title='"+triggerType+"'");
				Hashtable tmp = null;
				for(int i=0;i<vector.size();i++){
					tmp = (Hashtable)vector.get(i);
					title = (String)tmp.get("PARANAME");
					content = (String)tmp.get("CONTENT");
				}
			}else{
				Vector vector = dbManger.executeQueryVector3("select a.flowname processname,b.content from cfg_workflow a, cfg_msgschedule b where a.flowid=b.title and b.title='"+triggerType+"'");
				Hashtable tmp = null;
				for(int i=0;i<vector.size();i++){
					tmp = (Hashtable)vector.get(i);
					title = (String)tmp.get("PROCESSNAME");
					content = (String)tmp.get("CONTENT");
				}
			}
			
			sql.append("insert into pj_alert (alertid, title, remark, createdate,createuserid, relatedid, modulename,levelid, trigertype,status,projectID,contractid,resid,relatePerson) ");
			sql.append("values (");
			sql.append(alertID+",");
			sql.append("'"+escapeSql(title)+"',");
			sql.append("'"+escapeSql(content)+"',");
			sql.append(dateUtil.convertDate(new Date())+",");
			sql.append(""+userId+",");
			sql.append(relatedId+",");
			sql.append("'"+escapeSql(moduleName)+"',");
			sql.append("1,");
			sql.append(triggerType);
			sql.append(",0,"+projectId);
			sql.append(","+contractId);
			sql.append(","+resId);
			sql.append(",'"+escapeSql(relatePerson)+"'");
			sql.append(")");
			
			list.add(sql.toString());
			//插入内容的变量(变量名和变量的值)
			Enumeration en = variables.keys();
			while(en.hasMoreElements()){
				String key = (String)en.nextElement();
				String value = (String)variables.get(key);
				list.add("insert into pj_msgvariable(alertid,variablename,variablevalue) values('"+alertID+"','"+escapeSql(key)+"','"+escapeSql(value)+"') ");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("addSystemMsg() [message]:"+e.getMessage()
					+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception (e.getMessage());
		}
		return list;
	}
	
  /**
   * 删除系统通知消息 (系统调用)
   * @triggerType 系统消息线发条件ID
   * @return 执行的SQL
   * @throws Exception
   */
	public String deleteSystemMsg(int triggerType) throws Exception {
		String sql = "";
		try {
			// Only the SQL text is built; the caller must run it. It removes every alert with this
			// code across all projects and records.
			sql = "delete from pj_alert where trigerType = " + triggerType;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteSystemMsg() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return sql;
	}
	
  /**
   * 删除相关的系统通知消息
   * @relatedId 记录ID
   * @triggerType 系统消息线发条件ID
   * @return 执行的SQL
   * @throws Exception
   */	
	public String deleteSystemMsg(long relatedId,int triggerType) throws Exception {
		String sql = "";
		try {
			// Limits the delete to one record. For object types whose relatedID was prefixed in
			// addSystemMsg, relatedId must be the prefixed value, such as 12000345 rather than
			// 345.
			sql = "delete from pj_alert where relatedID = " + relatedId + " and trigerType = " + triggerType;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteSystemMsg() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return sql;
	}

	/**
	   * 删除相关的系统通知消息
	   * @relatedId 记录ID
	   * @moduleName 模块名称
	   * @return 执行的SQL
	   * @throws Exception
	   */	
	public String deleteSystemMsg(long relatedId,String moduleName) throws Exception {
		String sql = "";
		try {
			// Matches on module name instead of trigger code, so it clears every trigger type
			// raised for the record under that module. The name is escaped because it sits inside
			// a quoted literal.
			sql = "delete from pj_alert where relatedID = " + relatedId + " and moduleName = '" + escapeSql(moduleName) + "'";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteSystemMsg() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return sql;
	}
	
  /**
   * 更新相关的系统通知消息的生命周期
   * @relatedId 记录ID
   * @moduleName 模块名称
   * @return 执行的SQL
   * @throws Exception
   */	
	public String updateSystemMsgLifecycle(long relatedId,String moduleName) throws Exception {
		String sql = "";
		try {
			// Sets createdate to now on every alert of the record in that module and leaves title,
			// text and status as they were. The same relatedID prefix rule applies.
			sql = "update pj_alert set createdate=" + dateUtil.convertDate(new Date()) 
						+ " where relatedID = " + relatedId + " and moduleName = '" + escapeSql(moduleName) + "'";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("updateSystemMsgLifecycle() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return sql;
	}
	
  /**
   * 定时触发系统消息提醒
   * @throws Exception
   */
	public void generateMsg()throws Exception {
		// The check and the set happen together under the class lock, so two threads cannot both
		// see false and both start a run.
		synchronized(SystemMsgManager.class){
			if(running){
				return;
			}
			running =true;
		}
		StringBuffer sql = new StringBuffer();
		// This DBManager is created only so that finally can close it; MsgBoardGenerator is not
		// given it.
		DBManager dbManager = new DBManager();
		try {
			MsgBoardGenerator msgBoardGenerator = new MsgBoardGenerator();
			msgBoardGenerator.gen();
		} catch (Exception e) {
			e.printStackTrace();
			// sql is never filled in this method, so the logged [sql] part is blank.
			log.error("系统消息通知触发异常: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("系统消息通知触发异常: " + e.getMessage());
		}finally{
			// Runs on success and on failure, so the flag is cleared and the next scheduled call
			// can proceed.
			dbManager.closeConnection(dbManager.conn);
			synchronized(SystemMsgManager.class){
				running=false;
			}
		}
	}
	
  /**
   * 查询所有项目周报和月报
   * @dbManger 数据库管理者
   * @triggerTyp 消息线发条件ID
   * @notifyTarget 通知对象
   * @throws Exception
   */
	public void addWeekMonthNotify(int triggerType,String notifyTarget,DBManager dbManger)throws Exception{
		StringBuffer sql = new StringBuffer();
		try {
			// The notify day for the given report code sets how many whole days before the end of
			// the period the reminder fires.
			int notifyDay = dbManger.executeQueryInt("select notifyday from cfg_msgschedule where title = '" + triggerType + "'");
			// Only active projects are read: not deleted, and with a current status outside the
			// flag-2 states that WORKPROCESS_STAT defines for the project's type.
			Vector vector = dbManger.executeQueryVector3("select * from pj_baseinfo where delflag=0 and currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=pj_baseinfo.type and flag=2 and delflag=0)");
			
			//判断月报
			Date toDate = new DateUtil().getLastDayOfMonth(new Date());
			
			// Moving the deadline to 23:59:59 on the last day makes the day count below include
			// the whole final day.
			toDate.setHours(23);
			toDate.setSeconds(59);
			toDate.setMinutes(59);
			// Integer division truncates toward zero, so monthDif is the number of whole days left
			// minus notifyDay. With notifyDay 3 and the month ending 3 days 14 hours from now, 3 -
			// 3 = 0 and the reminder fires. A run one day earlier gives 4 - 3 = 1 and nothing
			// happens. Two runs on the qualifying day both get 0, and the second relies on the
			// duplicate check.
			long monthDif = (toDate.getTime() - new Date().getTime()) / (24*60*60*1000) - notifyDay;
			
			//判断周报
			Date toWeekDate = DateUtil.getLastDayOfWeek(new Date());
			
			toWeekDate.setHours(23);
			toWeekDate.setMinutes(59);
			toWeekDate.setSeconds(59);
			// The same calculation is made against the last day of the current week, as
			// DateUtil.getLastDayOfWeek defines it.
			long weekDif = (toWeekDate.getTime() - new Date().getTime()) / (24*60*60*1000) - notifyDay;
			
			Iterator iter = vector.iterator();
			List list = new ArrayList();
			while(iter.hasNext()){
				Hashtable obj = (Hashtable) iter.next();
				String projectID = (String)obj.get("PROJECTID");
				String projectName = (String)obj.get("PROJECTNAME");
				// Only the branch for the passed code runs. Any code other than REPORT_MONTH or
				// REPORT_WEEK scans every project but collects nothing.
				if(triggerType == SystemMsgManager.REPORT_MONTH){
					if(monthDif == 0){
						Hashtable variables = new Hashtable();
						variables.put("项目", projectName);
						variables.put("月报提交日期", toDate.toLocaleString());
						SystemMsgManager sysMsg = new SystemMsgManager();
						// With relatedId 0 and relatePerson "0", the duplicate check matches any
						// earlier alert of this code for the project that is still in pj_alert,
						// not only one from this period. A non-numeric PROJECTID makes parseLong
						// throw, which stops the whole batch.
						list.addAll(sysMsg.addSystemMsg(dbManger, 0, "报告", triggerType, 0, Long.parseLong(projectID), 0, 0,"0",variables));
					}
				}
				
				if(triggerType == SystemMsgManager.REPORT_WEEK){
					if(weekDif == 0){
						Hashtable variables = new Hashtable();
						variables.put("项目", projectName);
						variables.put("周报提交日期", toWeekDate.toLocaleString());
						SystemMsgManager sysMsg = new SystemMsgManager();
						list.addAll(sysMsg.addSystemMsg(dbManger, 0, "报告", triggerType, 0, Long.parseLong(projectID), 0, 0,"0",variables));
					}	
				}
			}

			// One batch covers every project, so nothing is written if building the statements for
			// any project fails.
			dbManger.executeBatch(list);
			
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("系统消息提醒触发异常: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("系统消息提醒触发异常: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("系统消息提醒触发异常: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("系统消息提醒触发异常: " + e.getMessage());
		}
	}
	
	
  /**
   * 获得相关记录通知人
   * @dbManger 数据库管理者
   * @notifyRole 通知关系
   * @projectId 项目ID
   * @title 消息标题
   * @throws Exception
   */
	private List getNotifyUserList(DBManager dbManager,int notifyRole,int projectId,int title) throws Exception{
		// Collects user IDs as strings from three sources in turn and skips any ID already
		// present, so the list has no duplicates and keeps first-seen order. notifyRole and title
		// select which cfg_msgNotifyRole rows apply.
		StringBuffer sql = new StringBuffer();
		List userList = new ArrayList();
		try {
			/* 1.1项目经理所关联的项目经理角色 */
			sql.append("select o.roleID,o.roleName,p.userID from org_role o,cfg_msgNotifyRole c,pj_projectAccess p");
			sql.append(" where o.roleID = c.roleID and c.roleID = p.roleID");
			sql.append(" and o.ROLETYPEID = 4 and p.projectID=" + projectId);
			sql.append(" and c.TITLE=" + title + " and c.NOTIFYROLE=" + notifyRole);
			
			Vector roleUserVec = dbManager.executeQueryVector3(sql.toString());
			Iterator roleUserIter = roleUserVec.iterator();
			
			while(roleUserIter.hasNext()){
				Hashtable roleUserHt = (Hashtable)roleUserIter.next();
				// Columns are read by upper-case key. If USERID is missing, get returns null and
				// toString throws NullPointerException.
				String userID = roleUserHt.get("userID".toUpperCase()).toString();
				if(!userList.contains(userID)){
					userList.add(userID);
				}
			}
			
			//节点项目的上一级项目ID
			String szParentProjectID=dbManager.executeQueryString("select parentProjectID from pj_baseInfo where projectID="+projectId);
			/* 1.2项目节点经理所关联的项目节点经理角色 */
			sql=new StringBuffer();
			sql.append("select o.roleID,o.roleName,p.userID from org_role o,cfg_msgNotifyRole c,pj_projectAccess p");
			sql.append(" where o.roleID = c.roleID and c.roleID = p.roleID");
			// Second source: the same join with role type 3, run against the parent project read
			// from pj_baseInfo. The parent ID is inserted without quotes, exactly as the lookup
			// returned it.
			sql.append(" and o.ROLETYPEID = 3 and p.projectID=" + szParentProjectID);
			sql.append(" and c.TITLE=" + title + " and c.NOTIFYROLE=" + notifyRole);
			
			Vector roleUserVec1 = dbManager.executeQueryVector3(sql.toString());
			Iterator roleUserIter1 = roleUserVec1.iterator();
			
			while(roleUserIter1.hasNext()){
				Hashtable roleUserHt1 = (Hashtable)roleUserIter1.next();
				String sz2UserID = roleUserHt1.get("userID".toUpperCase()).toString();
				if(!userList.contains(sz2UserID)){
					userList.add(sz2UserID);
				}
			}
			/* 2项目经理 */
			sql = new StringBuffer();
			// Third source: every user holding a role of role type 8 configured for this title and
			// notify role, whatever the project. The loop below filters them by project
			// visibility.
			sql.append("select o.roleID,u.userID from org_role o,org_userRoleInfo u,cfg_msgNotifyRole c");
			sql.append(" where o.roleTypeID = 8 and o.roleID=u.roleID and o.roleID = c.roleID ");
			sql.append(" and c.TITLE=" + title + " and c.NOTIFYROLE=" + notifyRole);
			
			Iterator userIter = dbManager.executeQueryVector3(sql.toString()).iterator();
			AccessChecker ac = AccessChecker.getInstance();
			while(userIter.hasNext()){
				Hashtable userIDHt = (Hashtable)userIter.next();
				String userID = userIDHt.get("userID".toUpperCase()).toString();
				// Keeps the user only if the project IDs AccessChecker returns for them contain
				// this project. projectId is boxed as a Long so it can equal Long elements; an
				// Integer never equals a Long. Each candidate user costs one access lookup.
				if(ac.getAllCol(dbManager, Integer.parseInt(userID), "project", true).contains(new Long(projectId))){
					if(!userList.contains(userID)){
						userList.add(userID);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("getNotifyUserList: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("getNotifyUserList: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("getNotifyUserList: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("getNotifyUserList: " + e.getMessage());
		}
		
		return userList;
	}
	
  /**
   * 删除或处理总的通告
   * @dbManger 数据库管理者
   * @relatedId 相关记录ID
   * @moduleName 模块名称
   * @throws Exception
   */
	public List deleteNotify(DBManager dbManger,long relatedId,String moduleName) throws Exception {
		List messages=new ArrayList();
		try {
			// Only the two module names below do anything. Any other name returns an empty list,
			// and a null name throws NullPointerException, which is rethrown as a plain Exception.
			// For this module, every board message with the relatedid is removed, whatever its
			// trigger type.
			if(moduleName.equals("问题")){
				Vector msgVec = dbManger.executeQueryVector3("select msgID from comm_msgboard where relatedid=" + relatedId);
				Iterator msgIter = msgVec.iterator();
				while(msgIter.hasNext()){
					Hashtable msgHt = (Hashtable) msgIter.next();
					String msgID = msgHt.get("msgID".toUpperCase()).toString();
					
					// Each message's subscriptions are listed before the message itself, so the
					// batch removes dependent rows first.
					messages.add("delete from comm_msgSubscribe where msgID=" + msgID);
					messages.add("delete from comm_msgboard where msgID=" + msgID);
				}
			}
			if(moduleName.equals("事故")){
				// Here only board messages raised by codes 16 to 20 and 58 are removed, which are
				// the ACCIDENT_LEVEL constants and ACCIDENT_CHANGESTATUS.
				Vector msgVec = dbManger.executeQueryVector3("select msgID from comm_msgboard where relatedid=" + relatedId + " and trigertype in (16,17,18,19,20,58)");
				Iterator msgIter = msgVec.iterator();
				while(msgIter.hasNext()){
					Hashtable msgHt = (Hashtable) msgIter.next();
					String msgID = msgHt.get("msgID".toUpperCase()).toString();
					
					messages.add("delete from comm_msgSubscribe where msgID=" + msgID);
					messages.add("delete from comm_msgboard where msgID=" + msgID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteNotify() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() );
			throw new Exception(e.getMessage());
		}
		
		return messages;
	}
	
  /**
   * 获得所有相关记录通知人
   * @dbManger 数据库管理者
   * @relatedId 相关记录ID
   * @moduleName 模块名称
   * @throws Exception
   */
	public List getNotifyUser(DBManager dbManger,int relatedId,String moduleName) throws Exception{
		StringBuffer sql = new StringBuffer();
		List userList = new ArrayList();
		
		try {
			//获得触发通知的消息
			sql.append("select alertID,a.title,createDate,relatedID,moduleName,levelID,trigerType,status,projectID,");
			sql.append("content,isuse,timeTriger,time1,notifyRole1,time2,notifyRole2,time3,notifyRole3,notifyRole4");
			sql.append(" from pj_alert a,cfg_msgSchedule c");
			sql.append(" where a.trigerType = c.title and isUse = 1");
			sql.append(" and moduleName='" + escapeSql(moduleName) + "' and relatedID=" + relatedId);
			Iterator alertIter = dbManger.executeQueryVector3(sql.toString()).iterator();
			
			int levelID = 0;
			int triggerType = 0;
			int projectID = 0;
			// Only the last matching row's values survive the loop. With no rows, all three stay 0
			// and the lookup below still runs with project 0 and title 0. levelID is passed as the
			// notify role and the trigger code as the title; alerts inserted by this class always
			// carry levelid 1.
			while(alertIter.hasNext()){
				Hashtable alertHt = (Hashtable)alertIter.next();
				levelID = Integer.parseInt(alertHt.get("levelID".toUpperCase()).toString());
				triggerType = Integer.parseInt(alertHt.get("trigerType".toUpperCase()).toString());
				projectID = Integer.parseInt(alertHt.get("projectID".toUpperCase()).toString());
			}
			//获得相关通知的用户
			return getNotifyUserList(dbManger,levelID,projectID,triggerType);
			
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("getNotifyUser: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("getNotifyUserList: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("getNotifyUser: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("getNotifyUserList: " + e.getMessage());
		}
	}
	
	//添加成本预算消息
	public void addCostMsg(DBManager dbManager) throws Exception{
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			// Reads active, non-deleted projects joined to their non-deleted indicator rows.
			// costvariance must be non-null, or the toString below throws and stops the batch.
			sql.append("select a.projectid,a.projectname,b.costvariance from pj_baseinfo a,pj_indicatorinfo b where a.projectid=b.projectid and a.delflag=0 and b.delflag=0 and a.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=a.type and flag=2 and delflag=0)");
			// Reads two thresholds from warpscope: the alert bound under COST_BUDGETALERT, and the
			// lower warning bound under COST_BUDGETWARP, which is held in costBudget15.
			double costBudgetAlert = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.COST_BUDGETALERT + "'");
			double costBudget15 = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.COST_BUDGETWARP + "'");
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				String projectname = (String)tmp.get("PROJECTNAME");
				String projectid = (String)tmp.get("PROJECTID");
				double costVariance = Double.parseDouble(tmp.get("costvariance".toUpperCase()).toString());
				// The bands use the absolute variance, so overruns and underruns count the same.
				// With a warning bound of 15 and an alert bound of 20: -18 gives a warning, 25
				// gives the stronger alert, and exactly 15 gives nothing. If the warning bound is
				// not below the alert bound, the first band is empty.
				if(Math.abs(costVariance) > costBudget15 && Math.abs(costVariance) <= costBudgetAlert){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象",projectname);
					variables.put("成本偏差",String.valueOf(costVariance));
					// With relatedId 0 and relatePerson "0", the duplicate check blocks a second
					// alert of the same code for the project while the first one remains, even if
					// the variance changes.
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "成本", SystemMsgManager.COST_BUDGETWARP, 0, Long.parseLong(projectid), 0, 0, "0",variables));	
				}else if(Math.abs(costVariance) > costBudgetAlert){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象",projectname);
					variables.put("成本偏差",String.valueOf(costVariance));
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "成本", SystemMsgManager.COST_BUDGETALERT, 0, Long.parseLong(projectid), 0, 0, "0",variables));	
				}
			}
			dbManager.executeBatch(list);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("addCostMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addCostMsg: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addCostMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addCostMsg: " + e.getMessage());
		}
		
	}
	
	//添加效益预算消息
	public void addBenefitMsg(DBManager dbManager) throws Exception{
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			sql.append("select a.projectid,a.projectname,b.benefitvariance from pj_baseinfo a,pj_indicatorinfo b where a.projectid=b.projectid and a.delflag=0 and b.delflag=0 and a.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=a.type and flag=2 and delflag=0)");
			// Follows the same scheme as addCostMsg. Here costBudgetAlert and costBudget15 hold
			// the benefit thresholds read under BENEFIT_BUDGETALERT and BENEFIT_BUDGETWARP.
			double costBudgetAlert = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.BENEFIT_BUDGETALERT + "'");
			double costBudget15 = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.BENEFIT_BUDGETWARP + "'");
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				String projectname = (String)tmp.get("PROJECTNAME");
				String projectid = (String)tmp.get("PROJECTID");
				double benefitVariance = Double.parseDouble(tmp.get("benefitvariance".toUpperCase()).toString());
				// A project can receive both a warning and an alert over time, because the two
				// codes are de-duplicated separately.
				if(Math.abs(benefitVariance) > costBudget15 && Math.abs(benefitVariance) <= costBudgetAlert){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象",projectname);
					variables.put("收益偏差",String.valueOf(benefitVariance));
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "收益", SystemMsgManager.BENEFIT_BUDGETWARP, 0, Long.parseLong(projectid), 0, 0, "0",variables));
				}else if(Math.abs(benefitVariance) > costBudgetAlert){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象",projectname);
					variables.put("收益偏差",String.valueOf(benefitVariance));
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "收益", SystemMsgManager.BENEFIT_BUDGETALERT, 0, Long.parseLong(projectid), 0, 0, "0",variables));
				}
			}
			dbManager.executeBatch(list);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("addBenefitMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addBenefitMsg: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addBenefitMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addBenefitMsg: " + e.getMessage());
		}
		
	}
	
	//添加进度偏差消息(任务)
	public void addTaskWarpMsg(DBManager dbManager) throws Exception{
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			// Uses schedulevariance from the indicator row. The thresholds come from
			// SCHEDULE_TASKALERT and SCHEDULE_TASKWARP.
			sql.append("select a.projectid,a.projectname,b.schedulevariance from pj_baseinfo a,pj_indicatorinfo b where a.projectid=b.projectid and a.delflag=0 and a.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=a.type and flag=2 and delflag=0)");
			double taskAlert = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.SCHEDULE_TASKALERT + "'");
			double taskWarp = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.SCHEDULE_TASKWARP + "'");
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				double variance = 0;
				Hashtable tmp = (Hashtable)vector.get(i);
				String projectname = (String)tmp.get("PROJECTNAME");
				String projectid = (String)tmp.get("PROJECTID");
				variance = Double.parseDouble(tmp.get("schedulevariance".toUpperCase()).toString());
				// Uses the same bands as the cost check: above taskWarp up to and including
				// taskAlert gives a warning, above taskAlert gives an alert.
				if(Math.abs(variance) > taskWarp && Math.abs(variance) <=taskAlert){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象",projectname);
					variables.put("任务计划偏差",String.valueOf(variance));
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "任务", SystemMsgManager.SCHEDULE_TASKWARP, 0, Long.parseLong(projectid), 0, 0, "0",variables));
				}else if(Math.abs(variance) > taskAlert){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象",projectname);
					variables.put("任务计划偏差",String.valueOf(variance));
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "任务", SystemMsgManager.SCHEDULE_TASKALERT, 0, Long.parseLong(projectid), 0, 0, "0",variables));
				}
			}
			dbManager.executeBatch(list);
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addTaskWarpMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addTaskWarpMsg: " + e.getMessage());
		}
		
	}
	
	//添加任务进度提醒
	public void addTaskNotify(DBManager dbManager) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			double notifyDay = dbManager.executeQueryDouble("select notifyday from cfg_msgschedule where title='" + SystemMsgManager.SCHEDULE_TASKSTART + "'");
			// Adding 1 makes the window below select tasks whose planned start is more than
			// notifyDay and at most notifyDay + 1 days from now. With notifyDay 2, the value
			// becomes 3, so a task starting 2.5 days from now is picked and one starting 1.5 days
			// from now is not.
			notifyDay += 1;
			// Selects only undeleted tasks with timesheetflag 0 and milestoneortask '0' in active
			// projects. The grouping below needs the ordering by project, since it assumes each
			// project's tasks come together.
			Vector vector = dbManager.executeQueryVector3("select a.taskid,a.wbscode,a.taskname,a.projectid,b.projectname,a.planstartdate,a.planenddate from tk_baseinfo a,pj_baseinfo b where b.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=b.type and flag=2 and delflag=0) and  a.projectid=b.projectid and a.delflag=0 and a.timesheetflag=0 and a.milestoneortask='0' and a.planstartdate-(" + notifyDay + ")<=sysdate and a.planstartdate-(" + (notifyDay-1) + ")>sysdate order by b.projectid");
			String previousProjectID = "";
			String previousProjectName = "";
			String tmpTaskName= "";
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				String taskid = (String)tmp.get("TASKID");
				String projectid = (String)tmp.get("PROJECTID");
				// When the project changes, the tasks collected so far are sent as one alert for
				// the previous project and the buffer is reset. Without the ordering, one
				// project's tasks would split into several alerts, and the duplicate check would
				// drop all but the first.
				if(!previousProjectID.equals("") && !previousProjectID.equals(projectid)){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象", previousProjectName);
					variables.put("任务", tmpTaskName);
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "任务", SystemMsgManager.SCHEDULE_TASKSTART, 0, Long.parseLong(previousProjectID), 0, 0, "0",variables));
					tmpTaskName = "";
				}
				String wbscode = (String)tmp.get("WBSCODE");
				String taskName = (String)tmp.get("TASKNAME");
				String projectName = (String)tmp.get("PROJECTNAME");
				String startDate = (String)tmp.get("PLANSTARTDATE");
				String finishDate = (String)tmp.get("PLANENDDATE");
				previousProjectID = projectid ;
				previousProjectName = projectName;
				// Each task adds ";wbscode|name|start|end", so two tasks give
				// ";1.1|A|s1|e1;1.2|B|s2|e2" with a leading separator. The text is never empty
				// after a row, which the final flush depends on.
				tmpTaskName  += ";" + wbscode + "|" + taskName + "|" + startDate + "|" + finishDate ;
			}
			// Sends the last project, which has no following project change to trigger it.
			if(!tmpTaskName.equals("")){
				Hashtable tmp = new Hashtable();
				tmp.put("归属业务对象", previousProjectName);
				tmp.put("任务", tmpTaskName);
				list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "任务", SystemMsgManager.SCHEDULE_TASKSTART, 0, Long.parseLong(previousProjectID), 0, 0, "0", tmp));
				tmpTaskName = "";
			}
			
			//任务结束提醒
			notifyDay = dbManager.executeQueryDouble("select notifyday from cfg_msgschedule where title='" + SystemMsgManager.SCHEDULE_TASKEND + "'");
			notifyDay += 1;
			vector = dbManager.executeQueryVector3("select a.taskid,a.wbscode,a.taskname,a.projectid,b.projectname,a.planstartdate,a.planenddate from tk_baseinfo a,pj_baseinfo b where b.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=b.type and flag=2 and delflag=0) and a.projectid=b.projectid and a.delflag=0 and a.timesheetflag=0 and a.milestoneortask='0' and a.planenddate-(" + notifyDay + ")<=sysdate and a.planenddate-(" + (notifyDay-1) + ")>sysdate order by b.projectid");
			previousProjectID = "";
			previousProjectName = "";
			tmpTaskName= "";
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				String taskid = (String)tmp.get("TASKID");
				String projectid = (String)tmp.get("PROJECTID");
				if(!previousProjectID.equals("") && !previousProjectID.equals(projectid)){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象", previousProjectName);
					variables.put("任务", tmpTaskName);
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "任务", SystemMsgManager.SCHEDULE_TASKEND, 0, Long.parseLong(previousProjectID), 0, 0, "0",variables));
					tmpTaskName = "";
				}
				String wbscode = (String)tmp.get("WBSCODE");
				String taskName = (String)tmp.get("TASKNAME");
				String projectName = (String)tmp.get("PROJECTNAME");
				String startDate = (String)tmp.get("PLANSTARTDATE");
				String finishDate = (String)tmp.get("PLANENDDATE");
				previousProjectID = projectid ;
				previousProjectName = projectName;
				tmpTaskName  += ";" + wbscode + "|" + taskName + "|" + startDate + "|" + finishDate ;
			}
			if(!tmpTaskName.equals("")){
				Hashtable tmp = new Hashtable();
				tmp.put("归属业务对象", previousProjectName);
				tmp.put("任务", tmpTaskName);
				list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "任务", SystemMsgManager.SCHEDULE_TASKEND, 0, Long.parseLong(previousProjectID), 0, 0, "0", tmp));
			}
			//添加消息提醒
			
			dbManager.executeBatch(list);
			
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("addTaskMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addTaskMsg: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addTaskMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addTaskMsg: " + e.getMessage());
		}
	}
	
	//添加高层计划消息提醒(阶段)
	public void addPhaseMsg(DBManager dbManager) throws Exception{
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			// There is no +1 here, so the start window covers phases more than notifyday - 1 and
			// at most notifyday days ahead. With notifyday 2, a phase starting 1.5 days from now
			// is picked and one 2.5 days away is not.
			double notifyday = dbManager.executeQueryDouble("select notifyday from cfg_msgschedule where title='" + SystemMsgManager.SCHEDULE_PHASESTART + "'");
			// Only rows with phaseorstep '0' are selected, so the code appended to each entry is
			// always 0. Rows are ordered by project for the grouping below.
			Vector vector = dbManager.executeQueryVector3("select a.phaseid,a.phaseorstep,a.phasename,a.projectid,b.projectname,a.planstartdate,a.planenddate from pj_phase a,pj_baseinfo b where b.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=b.type and flag=2 and delflag=0) and a.projectid=b.projectid and a.delflag=0 and  a.phaseorstep='0' and a.planstartdate-(" + notifyday + ")<=sysdate and a.planstartdate-(" + (notifyday-1) + ")>sysdate order by b.projectid");
			String previousProjectID = "";
			String previousProjectName = "";
			String tmpPhaseName= "";
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				String taskid = (String)tmp.get("TASKID");
				String projectid = (String)tmp.get("PROJECTID");
				// Uses the same flush-on-project-change grouping as addTaskNotify, with entries of
				// the form ";name|phaseorstep|start|end" gathered under one variable.
				if(!previousProjectID.equals("") && !previousProjectID.equals(projectid)){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象", previousProjectName);
					variables.put("高层计划元素", tmpPhaseName);
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "进度", SystemMsgManager.SCHEDULE_PHASESTART, 0, Long.parseLong(previousProjectID), 0, 0, "0",variables));
					tmpPhaseName = "";
				}
				String phaseOrStep = (String)tmp.get("PHASEORSTEP");
				String phaseName = (String)tmp.get("PHASENAME");
				String projectName = (String)tmp.get("PROJECTNAME");
				String startDate = (String)tmp.get("PLANSTARTDATE");
				String finishDate = (String)tmp.get("PLANENDDATE");
				previousProjectID = projectid ;
				previousProjectName = projectName;
				String phaseType="";
				if(phaseOrStep.equals("0")){
					phaseType = "阶段";
				}
				if(phaseOrStep.equals("1")){
					phaseType = "活动";
				}
				if(phaseOrStep.equals("2")){
					phaseType = "交付物";
				}
				if(phaseOrStep.equals("3")){
					phaseType = "里程碑";
				}
				tmpPhaseName  += ";" + phaseName + "|" + phaseOrStep + "|" + startDate + "|" + finishDate ;
			}
			if(!tmpPhaseName.equals("")){
				Hashtable tmp = new Hashtable();
				tmp.put("归属业务对象", previousProjectName);
				tmp.put("高层计划元素", tmpPhaseName);
				list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "进度", SystemMsgManager.SCHEDULE_PHASESTART, 0, Long.parseLong(previousProjectID), 0, 0, "0", tmp));
				tmpPhaseName = "";
			}
			
			// End reminders use their own notify day from SCHEDULE_PHASEEND and separate grouping
			// variables, but add to the same list, so both sets go out in one batch.
			double notifyday2 = dbManager.executeQueryDouble("select notifyday from cfg_msgschedule where title='" + SystemMsgManager.SCHEDULE_PHASEEND + "'");
			Vector vector2 = dbManager.executeQueryVector3("select a.phaseid,a.phaseorstep,a.phasename,a.projectid,b.projectname,a.planstartdate,a.planenddate from pj_phase a,pj_baseinfo b where b.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=b.type and flag=2 and delflag=0) and a.projectid=b.projectid and a.delflag=0 and  a.phaseorstep='0' and a.planenddate-(" + notifyday2 + ")<=sysdate and a.planenddate-(" + (notifyday2-1) + ")>sysdate order by b.projectid");
			String previousProjectID2 = "";
			String previousProjectName2 = "";
			String tmpPhaseName2= "";
			for(int i=0;i<vector2.size();i++){
				Hashtable tmp = (Hashtable)vector2.get(i);
				String taskid = (String)tmp.get("TASKID");
				String projectid = (String)tmp.get("PROJECTID");
				if(!previousProjectID2.equals("") && !previousProjectID2.equals(projectid)){
					Hashtable variables = new Hashtable();
					variables.put("归属业务对象", previousProjectName2);
					variables.put("高层计划元素", tmpPhaseName2);
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "进度", SystemMsgManager.SCHEDULE_PHASEEND, 0, Long.parseLong(previousProjectID2), 0, 0, "0",variables));
					tmpPhaseName2 = "";
				}
				String phaseOrStep = (String)tmp.get("PHASEORSTEP");
				String phaseName = (String)tmp.get("PHASENAME");
				String projectName = (String)tmp.get("PROJECTNAME");
				String startDate = (String)tmp.get("PLANSTARTDATE");
				String finishDate = (String)tmp.get("PLANENDDATE");
				previousProjectID2 = projectid ;
				previousProjectName2 = projectName;
				String phaseType="";
				if(phaseOrStep.equals("0")){
					phaseType = "阶段";
				}
				if(phaseOrStep.equals("1")){
					phaseType = "活动";
				}
				if(phaseOrStep.equals("2")){
					phaseType = "交付物";
				}
				if(phaseOrStep.equals("3")){
					phaseType = "里程碑";
				}
				tmpPhaseName2  += ";" + phaseName + "|" + phaseOrStep + "|" + startDate + "|" + finishDate ;
				
			}
			if(!tmpPhaseName2.equals("")){
				Hashtable tmp = new Hashtable();
				tmp.put("归属业务对象", previousProjectName2);
				tmp.put("高层计划元素", tmpPhaseName2);
				list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "进度", SystemMsgManager.SCHEDULE_PHASEEND, 0, Long.parseLong(previousProjectID2), 0, 0, "0", tmp));
				tmpPhaseName2 = "";
			}
			//添加消息提醒
			
			dbManager.executeBatch(list);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("addPhaseMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addPhaseMsg: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addPhaseMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addPhaseMsg: " + e.getMessage());
		}
	}
	
	//范围偏差计提醒
	public void addScopeMsg(DBManager dbManager) throws Exception{
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			// For each active project, c sums the current planned workload of rows that have a
			// phase or whose WBS code starts with '2'. d sums the same kind of rows from the
			// history table. The outer join keeps projects with no history, and NVL turns their
			// missing baseline into 0.
			sql.append("  select c.projectid,c.projectname,NVL(c.planworkload,0) planworkload,NVL(d.baseworkload,0) baseworkload from ( ");
			sql.append(" select a.projectid,sum(a.planworkload) planworkload,b.projectname from tk_taskscopeinfo a,pj_baseinfo b  where ");
			sql.append(" a.projectid=b.projectid and (a.phaseid!=0 or substr(a.wbscode,1,1)='2') ");
			sql.append(" and b.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=b.type and flag=2 and delflag=0) group by a.projectid,b.projectname) c left outer join" 
					+ " (select a.projectid,sum(a.planworkload) baseworkload from tk_taskscopeinfo_his a  where ");
			// For each history row, the subquery finds the highest taskver of that task in that
			// project, so only the newest version of each task counts toward the baseline.
			sql.append(" a.taskver in (select max(b.taskver) from tk_taskscopeinfo_his b where b.projectid=a.projectid and b.taskid=a.taskid ) ");
			sql.append(" and (a.phaseid!=0 or substr(a.wbscode,1,1)='2') group by a.projectid) d on c.projectid=d.projectid");
			// Reads the percentage bands from warpscope: the warning bound under SCOPE_SCOPEWARP
			// and the alert bound under SCOPE_SCOPEALERT.
			double scopeAlert = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.SCOPE_SCOPEALERT + "'");
			double scopeWarp = dbManager.executeQueryDouble("select warpscope from cfg_msgschedule where title='" + SystemMsgManager.SCOPE_SCOPEWARP + "'");
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				double plan = 0;
				double base = 0;
				double variance = 0;
				Hashtable tmp = (Hashtable)vector.get(i);
				String projectid = (String)tmp.get("PROJECTID");
				String projectname = (String)tmp.get("PROJECTNAME");
				plan = Double.parseDouble(tmp.get("PLANWORKLOAD".toUpperCase()).toString());
				base = Double.parseDouble(tmp.get("BASEWORKLOAD".toUpperCase()).toString());
				variance = plan - base; //范围偏差 = 当前计划量 - 基线值
				// A zero baseline, including a project with no history, skips the project entirely
				// instead of dividing by zero.
				if(base!=0){
					// With plan 120 and baseline 100, (20 / 100) * 100 = 20; with a warning bound
					// of 10 and an alert bound of 30, that is a warning. Plan 70 gives -30, whose
					// absolute value 30 is still only a warning because the upper bound is
					// inclusive.
					variance = (variance/base)*100;//范围偏差百分比 =  范围偏差 / 基线 * 100
					if(Math.abs(variance) > scopeWarp && Math.abs(variance) <= scopeAlert){
						Hashtable variables = new Hashtable();
						variables.put("归属业务对象", projectname);
						variables.put("范围偏差",String.valueOf(variance));
						list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "范围", SystemMsgManager.SCOPE_SCOPEWARP, 0, Long.parseLong(projectid), 0, 0, "0",variables));
					}else if(Math.abs(variance) > scopeAlert){
						Hashtable variables = new Hashtable();
						variables.put("归属业务对象", projectname);
						variables.put("范围偏差",String.valueOf(variance));
						list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "范围", SystemMsgManager.SCOPE_SCOPEALERT, 0, Long.parseLong(projectid), 0, 0, "0",variables));
					}
				}
			}
			dbManager.executeBatch(list);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("addScopeMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addScopeMsg: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addScopeMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addScopeMsg: " + e.getMessage());
		}
	}
	
	//收付款提醒
	public void addContractMsg(DBManager dbManager) throws Exception{
		// There is no try block here, so query and parse errors propagate unchanged instead of
		// being logged and wrapped. Every tracking event of every contract is read, with no status
		// or deletion filter.
		Vector cbsVector = dbManager.executeQueryVector3("select a.contractid,a.contractname,b.eventid,a.contracttypeid,b.eventname,b.plandate,b.planpercent,b.planfee  from fin_cbs_baseinfo a, fin_cbs_track b where a.contractid=b.contractid");
		// The number of days before the planned date on which the reminder fires.
		int day = dbManager.executeQueryInt("select notifyday from cfg_msgschedule where title = '" + SystemMsgManager.CONTRACT_PAYMENTEND + "'");
		Iterator iter = cbsVector.iterator();
		List list = new ArrayList();
		while(iter.hasNext()){
			Hashtable row = (Hashtable) iter.next();
			String contractname = (String)row.get("CONTRACTNAME");
			String contracttypeid = (String)row.get("CONTRACTTYPEID");
			String eventName = (String)row.get("EVENTNAME");
			String plandate = (String)row.get("PLANDATE");
			String planpercent = (String)row.get("PLANPERCENT");
			String planfee = (String)row.get("PLANFEE");
			String trackID = (String)row.get("EVENTID");
			String contractID = (String)row.get("CONTRACTID");
			
			// Events with no planned date are skipped before any date arithmetic.
			if(plandate == null || plandate.equals("")){
				continue;
			}else{
				/**
				 * 递推式，由系统自动触发至收付款计划日期(提醒日期)
				 */
				long dif = ((DateUtil.convertStringToDate(plandate).getTime() - DateUtil2.parseDateDayFormat(DateUtil2.getDateDayFormat()).getTime()) / (24*60*60*1000)) - day;
				
				/**
				 * 相关下属项目
				 */
				String projectNames = "";
				// The related project names are looked up for every dated event, before it is
				// known whether the event fires. They are joined with a leading "|", as in
				// "|P1|P2".
				Vector projectVector = dbManager.executeQueryVector3("select a.projectname from pj_baseinfo a,fin_cbs_wbs_relation b where a.projectid=b.projectid and b.contractid='" + escapeSql(contractID) + "'");
				Iterator projectIter = projectVector.iterator();
				while(projectIter.hasNext()){
					Hashtable projectHt = (Hashtable)projectIter.next();
					String projectName = (String)projectHt.get("PROJECTNAME");
					projectNames +="|"+projectName;
				}
				
				// dif is the number of whole days from today's midnight to the planned date, minus
				// day; formatting and reparsing today's date drops the time of day. With day 5, a
				// plan date 5 days after today gives 0 and fires; the day before, it gives 1.
				if(dif == 0){
					Hashtable variables = new Hashtable();
					variables.put("合同", contractname);
					variables.put("合同关联对象", projectNames);
					// Contract type "0" is labelled as a receipt and any other type as a payment.
					// A null type throws NullPointerException.
					if(contracttypeid.equals("0")){
						variables.put("收付款标志", "收款");
					}else{
						variables.put("收付款标志", "付款");
					}
					variables.put("收付款计划", eventName);
					variables.put("收付款计划日期", plandate);
					variables.put("收付款计划比例", planpercent);
					variables.put("收付款计划金额", planfee);
					// The event ID goes in as relatedId and the contract ID as contractId, with
					// project 0, so each event gets at most one reminder while its alert remains.
					// parseInt throws for IDs beyond int range.
					list.addAll(new SystemMsgManager().addSystemMsg(dbManager, 0, "合同", SystemMsgManager.CONTRACT_PAYMENTEND, Integer.parseInt(trackID), 0, Integer.parseInt(contractID), 0,"",variables));	
				}
			}
		}
		dbManager.executeBatch(list);
	}
	
	//报告生成提醒
	public void addSystemReport(DBManager dbManager,String reportName,long relatedId) throws Exception{
		// Creates one REPORT_GENREPORT alert and executes it at once. relatedId is passed in the
		// projectId position, so it is stored as projectID and relatedID is 0. The date variable
		// uses the JVM default locale format.
		Hashtable variables = new Hashtable();
		variables.put("报表名称",reportName);
		variables.put("报表生成日期",new Date().toLocaleString());		
		dbManager.executeBatch(new SystemMsgManager().addSystemMsg(dbManager, 0, "报告", SystemMsgManager.REPORT_GENREPORT, 0, relatedId, 0, 0,"",variables));	
	}
	
	
	
	public void addMilestoneDelayNotify(DBManager dbManager)throws Exception{
		StringBuffer sql = new StringBuffer();
		// Selects milestone rows (phaseorstep 3) in active projects that have no actual start and
		// a planned start day before today. Comparing yyyy-MM-dd strings orders them the same way
		// as the dates.
		Vector v=dbManager.executeQueryVector3("select pb.projectname,pp.phasename,pp.planstartdate,pp.phaseid,pp.projectid,pp.modifyperson " +
				" from pj_phase pp,pj_baseinfo pb where pp.delflag=0 and pb.currentstatus not in (select STATID from WORKPROCESS_STAT where objectid=pb.type and flag=2 and delflag=0) and pp.projectid=pb.projectid " +
				" and pp.phaseorstep=3 and pp.actualstartdate is null  and to_char(pp.planstartdate,'yyyy-MM-dd') < to_char(sysdate,'yyyy-MM-dd')");
		for(int i=0; i<v.size();i++){
			Hashtable ht=(Hashtable) v.get(i);
			Hashtable variables = new Hashtable();
			variables.put("归属业务对象", (String) ht.get("PROJECTNAME"));
			variables.put("里程碑", (String) ht.get("PHASENAME"));
			variables.put("里程碑计划日期", (String)ht.get("PLANSTARTDATE"));	
			// Each milestone runs in its own batch instead of being collected. Code 101 is below
			// 500, so its title comes from the dictionary and it is de-duplicated by phase ID and
			// project. The last modifier becomes the creating user. A null MODIFYPERSON makes
			// parseInt throw, which stops the remaining rows.
			dbManager.executeBatch(new SystemMsgManager().addSystemMsg(dbManager, Integer.parseInt((String)ht.get("MODIFYPERSON")), "阶段", 101, Integer.parseInt((String)ht.get("PHASEID")), Integer.parseInt((String)ht.get("PROJECTID")), 0, 0,"0",variables));
		}
	}
	
	public void addMilestoneEndNotify(DBManager dbManager)throws Exception{
		
	}
	
	//添加设备消息通知
	public void addEquipMsg(DBManager dbManager) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try {
			// One notify day, read under EQUIPMENT_APPROVEL_Release, drives the reminder window.
			double notifyDay = dbManager.executeQueryDouble("select notifyday from cfg_msgschedule where title='" + SystemMsgManager.EQUIPMENT_APPROVEL_Release + "'");
			
			sql = new StringBuffer();
			sql.append("SELECT eq_pjinfo.*");
			sql.append(",(select equipmentcode from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentcode");
			sql.append(",(select equipmentname from eq_equipmentinfo where equipmentid=eq_pjinfo.equipmentid) equipmentname");
			sql.append(",(select projectname from pj_baseinfo where projectid=eq_pjinfo.projectid) projectname");
			sql.append(" FROM eq_pjinfo where delflag=0 and stat in (4,5)");
			// Selects allocations in state 4 or 5 whose finish date is within notifyDay days from
			// now. There is no lower bound, so allocations already past their finish still qualify
			// until their state changes. The duplicate check on eqreqid limits each allocation to
			// one alert.
			sql.append(" and finishdate-(" + notifyDay + ")<=sysdate");
			
			Vector vector = dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				// STARTDATE and FINISHDATE are reparsed and cut to yyyy-MM-dd before they go into
				// the message.
				String startDate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate((String) tmp.get("STARTDATE")));
				String finishDate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate((String) tmp.get("FINISHDATE")));
				String projectid = tmp.get("projectid".toUpperCase()).toString();
				String eqreqid = tmp.get("eqreqid".toUpperCase()).toString();
				Hashtable variables = new Hashtable();
				variables.put("使用设备的项目/日常运作", tmp.get("projectname".toUpperCase()).toString());
				variables.put("设备编号", tmp.get("equipmentcode".toUpperCase()).toString());
				variables.put("设备名称", tmp.get("equipmentname".toUpperCase()).toString());
				variables.put("分配开始日期", startDate);
				variables.put("分配结束日期", finishDate);
				list.addAll(new SystemMsgManager().addSystemMsg(dbManager, Integer.parseInt((String) tmp.get("MODIFYPERSON")), "设备", SystemMsgManager.EQUIPMENT_APPROVEL_Release, Integer.parseInt(eqreqid), Integer.parseInt(projectid), 0, 0, "0", variables));	
			}
			String today = DateUtil.getTimeNow(new Date());
			sql = new StringBuffer();
			sql.append("SELECT eq_pjinfo.*");
			sql.append(" FROM eq_pjinfo where delflag=0 and stat in (4,5)");
			// today becomes a SQL expression through convertDate. Both sides are cut to the day
			// through to_char and to_date, and allocations whose finish day is before today are
			// marked -1.
			sql.append(" and to_date(to_char(finishdate,'yyyy-MM-dd'),'yyyy-MM-dd') <to_date(to_char(" + dateUtil.convertDate(today) + ",'yyyy-MM-dd'),'yyyy-MM-dd')" );
			vector =dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				String eqreqid = tmp.get("eqreqid".toUpperCase()).toString();
				list.add("update eq_pjinfo set stat=-1 where eqreqid=" + eqreqid );
			}
			sql = new StringBuffer();
			sql.append("SELECT eq_pjinfo.*");
			sql.append(" FROM eq_pjinfo where delflag=0 and stat in (4)");
			// State 4 allocations whose start day is today or earlier are set to state 5, unless
			// they have already ended and are set to state -1 above.
			sql.append(" and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') <=to_date(to_char(" + dateUtil.convertDate(today) + ",'yyyy-MM-dd'),'yyyy-MM-dd')" );
			vector =dbManager.executeQueryVector3(sql.toString());
			for(int i=0;i<vector.size();i++){
				Hashtable tmp = (Hashtable)vector.get(i);
				// The -1 statement is found by exact string equality, so both update strings must
				// keep identical formatting for this exclusion to work.
				String eqreqid = tmp.get("eqreqid".toUpperCase()).toString();
				if (!list.contains("update eq_pjinfo set stat=-1 where eqreqid=" + eqreqid))
					list.add("update eq_pjinfo set stat=5 where eqreqid=" + eqreqid );
			}
			// The list holds the alerts first, then the -1 updates, then the 5 updates, all sent
			// in one batch.
			dbManager.executeBatch(list);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("addPhaseMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addPhaseMsg: " + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			log.error("addPhaseMsg: " + "[message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception("addPhaseMsg: " + e.getMessage());
		}
	}
	
	//SQL字符串常量中的单引号转义
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a '...' literal: it's becomes it''s.
		// A null stays null, and string concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public static void main(String[] args) {
		
		// Manual entry point: opens a connection, creates one report alert with relatedId 0, and
		// closes the connection. Failures are only printed, and an exception skips the close.
		SystemMsgManager sysMsg = new SystemMsgManager();
		try {
			DBManager dbManager = new DBManager();
			dbManager.newConnection();
			sysMsg.addSystemReport(dbManager,"报告",0);
			dbManager.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
