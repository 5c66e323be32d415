/*
 * Produces the XML replies for editing a project's work breakdown. It covers check-out and
 * check-in of the plan, saving task data through MSPService and answering with the task ID map,
 * and building the full project tree with tasks, resources, assignments and subprojects. Every
 * method works on a caller-supplied DBManager, builds its SQL text inline and returns XML made
 * with string buffers or dom4j. initTaskTreeGanter drives most of the file: it derives a read-only
 * status from the check-out columns, then hands each task to addTaskEls, which chooses one of
 * three wbsDateGroup variants and appends flags, custom fields and predecessor links. condition
 * builds a WHERE fragment over the alias ctb that the tree methods accept as limitTaskCondition to
 * show only matching tasks, and the only instance state is the message texts, language flag and
 * DateUtil set at construction.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.Tools;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.task.dao.MSPDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class VPWBSFunc {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	/**
	 * Default texts for the retstr descriptions; the constructor overwrites all four with whatever
	 * SystemConfig.getMsg returns for the same keys.
	 */
	private String MSG_DBERR = "数据库异常，请稍后再试! 如果问题仍然存在，请与系统管理员联系";
	private String MSG_CINOOERR = "项目还没有检出，不能检入";
	private String MSG_CICTERR = "项目已被他人检出，不能检入";
	private String MSG_COCTERR = "项目已被他人检出";	
	public static int TOOL_INNER = 1;
	public static int TOOL_MSP = 0;
	/**
	 * One formatter per instance, used for every yyyy-MM-dd and yyyy-MM-dd HH:mm:ss rendering in
	 * the tree XML.
	 */
	private DateUtil dateUtil=new DateUtil();
	/**
	 * Empty for the zh_CN bundle and "1" for any other bundle; sent unchanged as the lang
	 * attribute of the WBS element.
	 */
	private String slang = "";
	
	public VPWBSFunc(){
		MSG_DBERR = SystemConfig.getMsg("MSG_DBERR");
		MSG_CINOOERR = SystemConfig.getMsg("MSG_CINOOERR");
		MSG_CICTERR = SystemConfig.getMsg("MSG_CICTERR");
		MSG_COCTERR = SystemConfig.getMsg("MSG_COCTERR");
		// SystemConfig.getBundle must not return null here, or equals throws and construction
		// fails.
		if (!SystemConfig.getBundle().equals("zh_CN"))
			slang = "1";
	}
	
	/**
	 * Returns the project's pptype, with nvl turning a null column into 1; the extra type query
	 * decides which row the pptype is read from.
	 */
	public static int getToolType(DBManager dm, long projectid) throws SQLException, Exception{
		int type = dm.executeQueryInt("select type from pj_baseinfo where projectid="+projectid);
		int pptype = 1;
		// Projects of type 3 read pptype from the row of their parentprojectid instead of their
		// own row.
		if (type != 3)
			pptype = dm.executeQueryInt("select nvl(pptype,1) from pj_baseinfo where projectid="+projectid);
		else
			pptype = dm.executeQueryInt("select nvl(pptype,1) from pj_baseinfo where projectid=(select pb.parentprojectid from pj_baseinfo pb where pb.projectid="+projectid+")"); 
		return pptype;
	}
	
	/**
	 * Releases the caller's check-out and answers with a GB2312 ReturnString whose retstr code is
	 * 0 on success, 104 when nothing is checked out, 103 when another user holds it and 99 on any
	 * exception.
	 */
	public String checkIn(DBManager dm, long projectid, int userid)
	{
		StringBuffer sb = new StringBuffer();
		
		String code = "0", des = "";

		MSPDAO msp = new MSPDAO();

		try {
			
			// The map carries the check-out flag and the holder's id as strings under "flag" and
			// "userid".
			HashMap hm = msp.getPjCheckOutStatus(dm, projectid);
			String flag = (String)hm.get("flag");
			// Parsing happens before any flag test, so a missing or non-numeric holder id throws
			// and the reply carries code 99, even for a project that is not checked out.
			int cid = Integer.parseInt((String)hm.get("userid"));

			if ((flag == null) || (flag.length() == 0) || flag.equals("0")) {
				code = "104";
				des = MSG_CINOOERR;
			} else {
				// Flags "1" and "2" both count as checked out and only their holder may check in;
				// any other non-zero flag value falls through and is checked in.
				if ((flag.equals("1")) || (flag.equals("2"))) {
					if (cid != userid) {
						code = "103";
						des = MSG_CICTERR;
					}
				}
			}

			// Only code 0 writes: checkoutflag returns to 0 and checkoutuserid records the caller.
			if (code.equals("0"))
				dm.update("update pj_baseinfo set checkoutflag=0,checkoutuserid=" + userid + " where projectid=" + projectid);
		}
		catch (Exception e) {
			log.error(e.getMessage());
			code = "99";
			des = MSG_DBERR;
		} finally {
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<ReturnString>").append("<retstr code=\"").append(code).append("\" description=\"").append(des).append("\"/> ")
					.append("</ReturnString>");
		}

		return sb.toString();
	}

	/**
	 * Marks the project checked out by the caller with flag 2 unless another user holds it,
	 * answering with the same ReturnString form as checkIn. A null flag is not tested here, so
	 * equals throws and the reply carries code 99; a user who already holds the project succeeds
	 * and the row is rewritten.
	 */
	public String checkOut(DBManager dm, long projectid, int userid) {
		StringBuffer sb = new StringBuffer();

		String code = "0", des = "";
		MSPDAO msp = new MSPDAO();

		try {
			HashMap hm = msp.getPjCheckOutStatus(dm, projectid);

			String flag = (String)hm.get("flag");
			int cid = Integer.parseInt((String)hm.get("userid"));

			// Example: flag "1" held by user 5 and caller 9 gives code 103; caller 5 gives 0 and
			// the update runs.
			if (((flag.equals("1")) || (flag.equals("2"))) && 
					(cid != userid)) {
				code = "103";
				des = MSG_COCTERR;
			}

			// Code 0 covers both a free project and one already held by the caller.
			if (code.equals("0"))
				dm.update("update pj_baseinfo set checkoutflag=2,checkoutuserid=" + userid + " where projectid=" + projectid);
		}
		catch (Exception e) {
			log.error(e.getMessage());
			code = "99";
			des = MSG_DBERR;
		} finally {
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<ReturnString>").append("<retstr code=\"").append(code).append("\" description=\"").append(des).append("\"/> ")
					.append("</ReturnString>");
		}

		return sb.toString();
	}

	/**
	 * Returns a bare status: "0" when the caller holds the check-out, "2" when another user holds
	 * it, "1" when the flag is anything other than "1" or "2", and "3" when reading or parsing the
	 * status fails.
	 */
	public String getCheckFlag(DBManager dm, long projectid, int userid)
	{
		String code = "3";

		MSPDAO msp = new MSPDAO();

		try {
			HashMap hm = msp.getPjCheckOutStatus(dm, projectid);

			String flag = (String)hm.get("flag");
			int cid = Integer.parseInt((String)hm.get("userid"));

			// Example: flag "2", holder 7, caller 7 gives "0"; the same row asked by caller 8
			// gives "2".
			if ((flag.equals("1")) || (flag.equals("2"))) {
				if (cid != userid)
					code = "2";
				else
					code = "0";
			}
			else {
				code = "1";
			}
		} catch (Exception e) {
			// The catch leaves code at its initial "3", so a null flag or unparsable holder id
			// reads as status 3.
			log.error(e.getMessage());
		}

		return code;
	}

	/**
	 * Saves task content through MSPService and answers with a UTF-8 ReturnString holding the
	 * service status and the current task ID map from returnTaskInfo.
	 */
	public String setTaskInfo(DBManager dm, long projectid, int userid, String content)
	{
		StringBuffer sb = new StringBuffer();

		MSPService msp = new MSPService();

		String code = msp.setTaskInfo(dm, projectid, userid, content);
		log.info("setTaskInfo projectid="+projectid+",userid="+userid+",code="+code);
		

		// On non-Windows hosts CR and LF are stripped from the status before it is split, so a
		// trailing line break does not end up in the code or the description.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0){
			code = code.replaceAll("\r","");
			code = code.replaceAll("\n","");
		}
		String des = "";

		// Status form: "0" is success, "99" a database error, anything else a two-character code,
		// one separator character and a description; e.g. "12:Bad row" gives code "12" and
		// description "Bad row". Such a status must be at least three characters long or substring
		// throws.
		if (code.equals("99"))
			des = MSG_DBERR;
		else if (!code.equals("0")) {
			des = code.substring(3);
			code = code.substring(0, 2);
		}
		// On non-Windows hosts the description goes into the attribute URL-encoded in GBK; if the
		// charset is rejected the unencoded text is kept.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0){
			String tmp = des;			
			try {
				des = URLEncoder.encode(des, "gbk");
			} catch (UnsupportedEncodingException e) {
				log.error(e.fillInStackTrace());
				e.printStackTrace();
			}
			log.info("setTaskInfo URLEncoder.encode("+tmp+")="+des);
		}
		// returnTaskInfo runs after the header and retstr are already appended, so a failure there
		// is answered through appendDbError, which discards that partial text.
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<ReturnString>").append("<retstr code=\"").append(code).append("\" description=\"").append(des).append("\"/> ").
					append(returnTaskInfo(dm, projectid)).
					append("</ReturnString>");
		} catch (SQLException e) {
			e.printStackTrace();
			appendDbError(sb, "UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
			appendDbError(sb, "UTF-8");
		}

		log.info("setTaskInfo os="+System.getProperty("os.name")+",projectid="+projectid+",userid="+userid+",code="+code+",des="+des+",ret="+sb);
		
		
		return sb.toString();
	}

	/**
	 * Same flow as setTaskInfo through MSPService.setDefTaskInfo, but the reply declares GB2312
	 * and the status gets neither line-break stripping nor URL encoding.
	 */
	public String setDefTaskInfo(DBManager dm, long projectid, int userid, String content)
	{
		StringBuffer sb = new StringBuffer();
		
		MSPService msp = new MSPService();

		String code = msp.setDefTaskInfo(dm, projectid, userid, content);

		String des = "";

		// Same status split as setTaskInfo, with the same three-character minimum for any code
		// other than "0" and "99".
		if (code.equals("99"))
			des = MSG_DBERR;
		else if (!code.equals("0")) {
			des = code.substring(3);
			code = code.substring(0, 2);
		}
		
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<ReturnString>").append("<retstr code=\"").append(code).append("\" description=\"").append(des).append("\"/> ").append(returnTaskInfo(dm,
					projectid)).append("</ReturnString>");
		} catch (SQLException e) {
			e.printStackTrace();
			appendDbError(sb, "GB2312");
		}
		catch (Exception e) {
			e.printStackTrace();
			appendDbError(sb, "GB2312");
		}

		return sb.toString();
	}
	
	/**
	 * Replaces whatever the buffer holds with a complete code 99 reply in the given encoding
	 * declaration, so callers never return half-built XML after an exception.
	 */
	private void appendDbError(StringBuffer sb, String encoding) {
		// Clearing first matters because the failing append chain has already written part of the
		// normal reply.
		sb.setLength(0);
		sb.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>").append("<ReturnString>").append("<retstr code=\"99\" description=\"").append(MSG_DBERR).append("\"/> ")
				.append("</ReturnString>");
	}

	/**
	 * Lists every undeleted task of the project as a Task element pairing taskid with MSPWBSID as
	 * taskuid, e.g. <Task taskid="15" taskuid="3" />; an empty project yields "<Tasks></Tasks>".
	 */
	public String returnTaskInfo(DBManager dm, long projectid) throws SQLException, Exception{
		String returnTaskInfo = "";
		returnTaskInfo = "<Tasks>";
		// Values are concatenated into the string without XML escaping.
		Vector v =dm.executeQueryVector3(new StringBuffer("select taskid,MSPWBSID from tk_baseinfo ")
			.append(" where delflag=0 and projectid=").append(projectid)
			.toString());
		for(int i=0;i<v.size();i++){
			Hashtable ht=(Hashtable)v.get(i);			
			returnTaskInfo=returnTaskInfo+"<Task taskid=\"" + (String)ht.get("TASKID") +"\" taskuid=\"" +(String) ht.get("MSPWBSID") +"\" />";
		}
		returnTaskInfo=returnTaskInfo+"</Tasks>";
		return returnTaskInfo;
	}
	
	/**
	 * Builds a TaskEditInfo document for one task from its tk_baseinfo row plus computed Stat,
	 * Document, Milestone and Flow columns.
	 */
	public String getTaskInfo(DBManager dm, long taskid) 			throws SQLException, Exception
	{

	
		ParameterManager pm = ParameterManager.getInstance();
		DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");
		String dayWork = "0";
	    // 一天工时		
		SystemPara sPara = (SystemPara) pm.getPara("SystemPara");
		List list = sPara.getAllValue();
		// Every SystemPara entry overwrites dayWork in turn, so the last entry alone decides: its
		// hoursofday, or "0" when that is blank.
		for (int i = 0; i < list.size(); i++) {
			SystemInfo item = (SystemInfo) list.get(i);
			if ((item.hoursofday != null) && (!item.hoursofday.equals("")))
				dayWork = item.hoursofday;
			else
				dayWork = "0";
		}
		Document document = DocumentHelper.createDocument();
		// Stat defaults to 0 when no type 1 indicator exists, Document counts any file linked to
		// the task, Milestone counts relations with this task as posttaskid, and Flow is fixed at
		// 0.
		String sql_task="select tb.*,"+
				"NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tb.taskID and psi.type=1),0) Stat ,"
				+ "(select count(*) from pj_fileinfo pf where pf.detailobjectid=tb.taskID ) Document ,"
				+ "(select count(*) from tk_taskrelation tt where tt.posttaskid=tb.taskID ) Milestone ,"
				+"0 Flow "
				+"from tk_baseinfo tb where tb.taskid="+taskid;
		Hashtable ht=dm.executeQueryHashtable(sql_task);
		
			// When the task row is missing the document is returned with no root element.
			if (ht != null) {
				// create
				// element
				Element TaskEditInfo=document.addElement("TaskEditInfo").
						addAttribute("UID", (String) ht.get("MSPWBSID")).
						addAttribute("TaskID", (String) ht.get("TASKID"));
			
				Element Detail = TaskEditInfo.addElement("Detail");
				// The stored value goes out unscaled here, whereas refreshTaskInfo and addTaskEls
				// multiply it by 100.
				Detail.addElement("PercentComplete").addText(
							(String) ht.get("COMPLETEPERCENT"));
				// Add wbs date group
				wbsDateGroup(Detail, ht, "Plan", dayWork);
				wbsDateGroup(Detail, ht, "Actual", dayWork);
				// Children appear in call order: Plan, Actual and CustomFields under Detail, then
				// PrecessorLinks and Flag under TaskEditInfo.
				addTaskCustomFields(dm, ht, Detail);
				addTaskPrecessorLinks(dm, ht , TaskEditInfo);
				addTaskFlag(ht, TaskEditInfo);
							
		
			}
			return document.asXML();
	}
	
	/**
	 * Unfiltered tree: the empty condition also turns on predecessor links, stored WBS codes and
	 * the list of subprojects not linked to any task.
	 */
	public String initTaskTreeGanter(DBManager dm, long projectid,
			String taskver, int userid, String readOnly) throws SQLException, Exception {
		return initTaskTreeGanter(dm, projectid, taskver, userid, readOnly, "");
	}

	/**
	 * Builds the whole WBS document for the editor: project header attributes and elements,
	 * calendar, tasks, resources, assignments and subprojects. A non-empty limitTaskCondition, a
	 * WHERE fragment over alias ctb such as the one condition returns, restricts tasks,
	 * assignments and linked subprojects to matching tasks.
	 */
	public String initTaskTreeGanter(DBManager dm, long projectid,
			String taskver, int userid, String readOnly, String limitTaskCondition)
			throws SQLException, Exception {

		Hashtable ht = dm
				.executeQueryHashtable("select * from pj_baseinfo pb where pb.projectid="
						+ projectid);
		Document document = DocumentHelper.createDocument();

		ParameterManager pm = ParameterManager.getInstance();
		DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");
		// The first WBS_AUTOUPDATE entry becomes the interval attribute; the list must not be
		// empty.
		ParaInfo autosche = (ParaInfo) dp.getValue("WBS_AUTOUPDATE").get(0);

		// 根据项目类型,判断项目是否允许检出
		int pp = dm.executeQueryInt("select type from pj_baseinfo where projectid="
				+ projectid);
		String status = "1";
		String sql = "select checkoutflag,checkoutuserid,pptype from pj_baseinfo where projectid="
				+ projectid;
		// Type 3 projects take pptype from their parent row but the check-out columns from their
		// own row.
		if (pp == 3) {
			sql = "select a.checkoutflag,a.checkoutuserid,(select pptype from pj_baseinfo where projectid =a.parentprojectid) pptype from pj_baseinfo a where a.projectid="
					+ projectid;
		}
		
		Vector vt=dm.executeQueryVector3(sql);
		// The project row must exist; an empty result makes get(0) throw.
		Hashtable ht_project=(Hashtable)vt.get(0);
		
		String flag = (String)ht_project.get("CHECKOUTFLAG");
		String cuid = (String)ht_project.get("CHECKOUTUSERID");

		String pptype = (String)ht_project.get("PPTYPE");
		// Status trace: flag "2" held by the caller with readOnly "2" gives "0", with any other
		// readOnly "2"; another holder always gives "2"; flag "0" or empty gives "1" with readOnly
		// "2" and "2" otherwise. A holder id is parsed only when the flag is "1" or "2".
		if ((!flag.equals("null")) && (!flag.equals("0")) && (!flag.equals(""))) {
			if (((flag.equals("1")) || (flag.equals("2"))) && (Integer.parseInt(cuid) != userid))
				status = "2";
			else if (readOnly.equals("2"))
				status = "0";
			else {
				status = "2";
			}
		} else {
			status = "1";
			if (!readOnly.equals("2")){
				status = "2";
			}
		}
		
		// pptype "0" overrides every case above with status 3.
		if(pptype.equals("0")){
			status="3";
		}
		
		// create element
		Element WBS = document.addElement("WBS")
				.addAttribute("readonly", status)
				.addAttribute("interval",
						autosche.value);

		// The row of userid -1 holds the default column setting; the NVL inside the second query
		// substitutes that default for a null showcol of the caller's row.
		String defColShow = dm.executeQueryString("select NVL(showcol, '') from usr_custom where userid=-1");
		String showCol = dm.executeQueryString("select NVL(showcol, '"+defColShow+"') from usr_custom where userid="+userid);
		
		// A null result, as when the caller has no usr_custom row, also falls back to the default.
		if(showCol == null)
			showCol = defColShow;
		WBS.addAttribute("showcol", showCol);

		WBS.addAttribute("lang", slang);
		
		WBS.addAttribute("ver", "EPM3.D");// 版本

		// When another user holds the check-out, their username is added as the info attribute.
		if (((flag.equals("1")) || (flag.equals("2"))) && (Integer.parseInt(cuid) != userid)) {
			String sqlExam = "select username from org_userinfo where userid="+cuid;
			String stExam = dm.executeQueryString(sqlExam);
			WBS.addAttribute("info", "检出者:" + stExam);
		}
		WBS.addAttribute("autosche", "false");
		// TRACKTYPE must be present in the project row, since toString on a null value throws.
		WBS.addAttribute("tracktype", ht.get("TRACKTYPE").toString());
		// style 3 marks a tree built with a filter.
		if (limitTaskCondition.length() > 0)
			WBS.addAttribute("style", "3");// 是否过滤过的
		
		// taskver "0" means the current plan and makes addTaskEls read the COMPARED columns of
		// each task; any other value must be numeric and selects a tk_baseinfo_his version.
		if (taskver.equals("0")) // 是否基线任务
			WBS.addElement("Type").addText("0");
		else
			WBS.addElement("Type").addText("1");
		// 项目ID
		WBS.addElement("id").addText((String) ht.get("PROJECTID"));
		// 项目名称
		WBS.addElement("Name").addText((String) ht.get("PROJECTNAME"));
		// 项目计划开始
		String planstartdate = ht.get("PLANSTARTDATE".toUpperCase())
				.toString();
		// Project dates keep only the day, yyyy-MM-dd; task dates further down keep the time as
		// well.
		String planstartdate_2 = this.dateUtil.getDateTime("yyyy-MM-dd",
				this.dateUtil.convertStringToDate(planstartdate));
		WBS.addElement("StartDate").addText(
				planstartdate_2);
		// 项目计划结束
		String planenddate = ht.get("PLANENDDATE".toUpperCase()).toString();
		String planenddate_2 = this.dateUtil.getDateTime("yyyy-MM-dd",
				this.dateUtil.convertStringToDate(planenddate));
		WBS.addElement("EndDate").addText(
				planenddate_2);
		// 每日工作工时
		String dayWork = "0";
		SystemPara sPara = (SystemPara) pm.getPara("SystemPara");
	    List list = sPara.getAllValue();
		// Same rule as in getTaskInfo: the last SystemPara entry decides dayWork, and "0" when its
		// hoursofday is blank.
		for (int i = 0; i < list.size(); i++) {
			SystemInfo item = (SystemInfo) list.get(i);
			if ((item.hoursofday != null) && (!item.hoursofday.equals("")))
				dayWork = item.hoursofday;
			else
				dayWork = "0";
		}
		WBS.addElement("DayWork").addText(dayWork);
		// EFFORTMODE steers addTaskEls: "2" switches to timesheet-based dates and work, "0" forces
		// CompleteWorkPercent to 0 and TaskType to 1.
		String mode = (String) ht.get("EFFORTMODE");// 人力投入模式
		WBS.addAttribute("Mode", mode);
		// 估计工时
		WBS.addElement("estimate").addText("1");

		// Undeleted TASKTYPE names are joined with commas for the tasktypelist element.
		String sql_tasktypelist = "select PARANAME from CFG_DICTIONARYPARA " 
				+ "where PARATYPENAME = 'TASKTYPE' and delflag = 0";

		String tasktypelist = "";
		Vector vt_tasktypelist = dm.executeQueryVector3(sql_tasktypelist);
		for (int i = 0; i < vt_tasktypelist.size(); i++) {
			Hashtable htTmp = (Hashtable)vt_tasktypelist.get(i);
			tasktypelist += htTmp.get("PARANAME").toString() + ",";
		}
		// Drops the trailing comma: rows A and B build "A,B," and end as "A,B"; no rows leave "".
		if (tasktypelist.length() > 0) {
			tasktypelist = tasktypelist.substring(0, tasktypelist.length() -1);
		}

		WBS.addElement("tasktypelist").addText(tasktypelist);
		
		// 项目日历
		String sql_calendar = "select * from cfg_calendaritem where calendarid in (select calendarid from cfg_calendar where " +
				"projectid="+projectid+")";
		// WeekDays appears only when the project has calendar items; each item becomes one WeekDay
		// with its working type and date range.
		vt=dm.executeQueryVector3(sql_calendar);
		if(vt.size()>0)
		{
			Element WeekDays = WBS.addElement("WeekDays");	
			for(int i=0;i<vt.size();i++)
			{
				Hashtable htDay=(Hashtable)vt.get(i);
				Element WeekDay = WeekDays.addElement("WeekDay");
				WeekDay.addElement("DayWorking").addText(
						(String) htDay.get("DAYWORKTYPE"));
				WeekDay.addElement("FromDate").addText(
						(String) htDay.get("STARTDATE"));
				WeekDay.addElement("ToDate").addText(
						(String) htDay.get("ENDDATE"));
			}
		}
		Element Tasks = WBS.addElement("Tasks");
		// Task elements come from addTaskEls using the project's effort mode, tracking type,
		// version, dayWork and filter.
		this.addTaskEls(dm, projectid, mode, ht.get("TRACKTYPE").toString(), Tasks,
				taskver, dayWork, limitTaskCondition);

		Element Resources =	WBS.addElement("Resources");	
		StringBuffer sqlAll=new StringBuffer();
		// Resources are the approved assignments of real users plus the project's undeleted
		// virtual resources, merged with union all.
		sqlAll.append("select distinct ou.userid, ou.username,ou.employeecode,pa.assignmentpercent,")
			.append("NVL((select name from cfg_resourcetype where resourcetypeid=ou.resourcetypeid),'') restype, ")
			.append("NVL((select DepartmentName from dpt_department where departmentid=ou.attachdepartmentid),'') dptname ")
			.append("from pj_assignment pa,org_userinfo ou ")
			.append("where pa.submitstatus =1 and pa.approvalstatus = 1 and pa.projectid=")
			.append(projectid)
			.append(" and ou.userid=pa.userid");
		//  虚拟人数据
		sqlAll.append(" union all ");
		sqlAll.append("select distinct vr.userid, vr.name username, vr.employeeCode, vr.vrpercent assignmentpercent,")
			.append("NVL((select name from cfg_resourcetype where resourcetypeid=vr.restype),'') restype, ")
			.append("NVL((select DepartmentName from dpt_department where departmentid=vr.departmentid),'') dptname ")
			.append("from pj_virtual_res vr where vr.projectid=")
			.append(projectid)
			.append(" and vr.delflag=0");
		
		//根据项目类型，取出当前项目的资源字段
		if(pp==3){
			// Type 3 projects replace the query: the parent's approved user assignments, the
			// project's own virtual resources and the parent's virtual resources.
			sqlAll=new StringBuffer();
			String sql1=new StringBuilder("select distinct ou.userid, ou.username,ou.employeecode,pa.assignmentpercent,")
				.append("NVL((select name from cfg_resourcetype where resourcetypeid=ou.resourcetypeid),'') restype, ")
				.append("NVL((select DepartmentName from dpt_department where departmentid=ou.attachdepartmentid),'') dptname ")
				.append("from pj_assignment pa,org_userinfo ou ")
				.append("where pa.submitstatus =1 and pa.approvalstatus = 1 and pa.projectid=")
				.append("(select parentprojectid from pj_baseinfo where projectid=").append(projectid).append(") ")
				.append("and ou.userid=pa.userid").toString();
			sqlAll.append(sql1);
			sqlAll.append(" union all ");
			sqlAll.append("select distinct vr.userid, vr.name username, vr.employeeCode, vr.vrpercent assignmentpercent,")
				.append("NVL((select name from cfg_resourcetype where resourcetypeid=vr.restype),'') restype, ")
				.append("NVL((select DepartmentName from dpt_department where departmentid=vr.departmentid),'') dptname ")
				.append("from pj_virtual_res vr where vr.projectid=")
				.append(projectid)
				.append(" and vr.delflag=0");
			sqlAll.append(" union all ");
			sqlAll.append("select distinct vr.userid, vr.name username, vr.employeeCode, vr.vrpercent assignmentpercent,")
				.append("NVL((select name from cfg_resourcetype where resourcetypeid=vr.restype),'') restype, ")
				.append("NVL((select DepartmentName from dpt_department where departmentid=vr.departmentid),'') dptname ")
				.append("from pj_virtual_res vr where vr.projectid=")
				.append("(select parentprojectid from pj_baseinfo where projectid=").append(projectid).append(")")
				.append(" and vr.delflag=0");
		}
		// union all can return one USERID in several parts; userAdded keeps the first row in query
		// order and skips later ones.
		HashMap userAdded = new HashMap();
		vt=dm.executeQueryVector3(sqlAll.toString());
		for(int i=0;i<vt.size();i++){
			Hashtable htRes=(Hashtable)vt.get(i);	
			if(userAdded.containsKey((String) htRes.get("USERID"))) continue; //避免资源重复显示
			
			Element Resource = Resources.addElement("Resource");
			Resource.addElement("Name").addText(
					(String) htRes.get("USERNAME"));//显示的姓名
			Resource.addElement("Code").addText(	
					(String) htRes.get("EMPLOYEECODE"));//显示的工号
			Resource.addElement("Units").addText(	
					(String) htRes.get("ASSIGNMENTPERCENT"));//分配比例
			Resource.addElement("USERID").addText(	
					(String) htRes.get("USERID"));//人员编号
			Resource.addElement("ResType").addText(	
					(String) htRes.get("RESTYPE"));//人员类型
			Resource.addElement("DeptName").addText(	
					(String) htRes.get("DPTNAME"));//部门名称
			userAdded.put((String) htRes.get("USERID"), (String) htRes.get("USERID"));
		}
		
		HashMap timesheetCp = new HashMap();
		// Only effort mode "2" reports cpwork, the sum of approved manhour per task and user from
		// timesheets.
		if(mode.equals("2")) {
			StringBuffer sbsql=new StringBuffer();
			sbsql.append("select a.taskid, a.userid, sum(b.manhour) cpwork")
				.append(" from wk_timesheet a, wk_timesheetdetail b where a.projectid=")
				.append(projectid)
				.append(" and b.timesheetid = a.timesheetid and b.submitstate=1 and b.approvalstate=1 group by a.taskid, a.userid");		
	
			vt=dm.executeQueryVector3(sbsql.toString());
			for(int i=0;i<vt.size();i++){
				Hashtable htTs=(Hashtable)vt.get(i);
				
				// Key is TASKID and USERID joined with "_", e.g. task 15 and user 8 give "15_8";
				// the assignment loop builds the same key.
				timesheetCp.put((String) htTs.get("TASKID") + "_" + (String) htTs.get("USERID"), (String) htTs.get("CPWORK"));
			}
		}
		
		Element Assignments = WBS.addElement("Assignments");
		// Assignments are the approved tk_assignment rows, workinbudget divided by 60 in SQL, with
		// dates rendered to the second.
		sql = "select ou.employeecode,ta.taskid,ta.workinbudget/60 workinbudget,ta.loadrate,ta.remark,ta.planstartdate,"+
			"ta.planenddate, ta.mspid, ta.userid from tk_assignment ta,"+
			"org_userinfo ou where ta.projectid= "+projectid+" and "+
			"ou.userid=ta.userid and ta.submitstatus=1 and ta.approvalstatus=1";
		
		// With a filter, only assignments whose task matches the condition are listed.
		if (limitTaskCondition.length() > 0)
			sql += " and exists (select ctb.taskid from tk_baseinfo ctb where " + limitTaskCondition + " and ctb.taskid = ta.taskid) ";
		vt=dm.executeQueryVector3(sql);
		for (int i=0;i<vt.size();i++)
		{
			Hashtable htAsg=(Hashtable)vt.get(i);
			Element Assignment = Assignments.addElement("Assignment");	
			Assignment.addElement("ResouceCode").addText((String) htAsg.get("EMPLOYEECODE"));
			Assignment.addElement("TaskID").addText((String) htAsg.get("TASKID"));
			Assignment.addElement("Work").addText((String) htAsg.get("WORKINBUDGET"));
			Assignment.addElement("Units").addText((String) htAsg.get("LOADRATE"));
			Assignment.addElement("Notes").addText((String) htAsg.get("REMARK"));
			String planstartdate_1 = htAsg.get("PLANSTARTDATE".toUpperCase()).toString();
			
			String planstartdate_12 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					this.dateUtil.convertStringToDate(planstartdate_1));
			Assignment.addElement("Start").addText(planstartdate_12);
			String planenddate_1 = htAsg.get("PLANENDDATE".toUpperCase()).toString();
			String planenddate_12 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					this.dateUtil.convertStringToDate(planenddate_1));
			Assignment.addElement("Finish").addText(planenddate_12);
			
			// In mode "2" a cpwork element is added only when timesheet hours exist for that task
			// and user.
			if(mode.equals("2")) {
				String cv = "-1";
				Object o = timesheetCp.get((String)htAsg.get("TASKID") + "_" + (String)htAsg.get("USERID")); 
					if(o != null) {
						cv = (String)o;
						Assignment.addElement("cpwork").addText(cv);
					}
			}
		}

		// add subp tasks
		Element SubpTasks = WBS.addElement("SubpTasks");
		// Tasks linked to a subproject become SubpTask entries with the linking task's id as ID
		// and the subproject's name, planned dates and id.
		sql = "SELECT tb.taskid,tb.RELATESUBPROJECTID,pb.projectname,pb.planstartdate,pb.planenddate FROM TK_BASEINFO TB,pj_baseinfo pb WHERE TB.projectid=" +projectid+" and tb.RELATESUBPROJECTID = pb.projectid and tb.delflag=0";
		if (limitTaskCondition.length() > 0)
			sql += " and exists (select ctb.taskid from tk_baseinfo ctb where " + limitTaskCondition + " and ctb.taskid = tb.taskid) ";

		vt=dm.executeQueryVector3(sql);
		for (int i=0 ; i<vt.size() ; i++){
			Hashtable htSub = (Hashtable)vt.get(i);
			
			Element SubpTasks_element = SubpTasks.addElement("SubpTask").addAttribute("ID",(String)htSub.get("TASKID")).addAttribute("Name",(String)htSub.get("PROJECTNAME"));
			String startdate = htSub.get("PLANSTARTDATE".toUpperCase()).toString();
			
			SubpTasks_element.addAttribute("Start", this.dateUtil.getDateTime("yyyy-MM-dd",this.dateUtil.convertStringToDate(startdate)));
			
			String finishdate = htSub.get("PLANENDDATE".toUpperCase()).toString();  
			SubpTasks_element.addAttribute("Finish", this.dateUtil.getDateTime("yyyy-MM-dd",this.dateUtil.convertStringToDate(finishdate)));
			
			SubpTasks_element.addAttribute("projid",(String)htSub.get("RELATESUBPROJECTID"));
		}	
		
		// Without a filter, child projects that no undeleted task links to are also listed, with
		// ID "-1" since no task stands for them.
		if (limitTaskCondition.length() == 0)	{
			sql = "SELECT pb.projectid,pb.projectname,pb.planstartdate,pb.planenddate FROM pj_baseinfo pb WHERE pb.PARENTPROJECTID=" +projectid+" and " + " pb.projectid not in (select RELATESUBPROJECTID from tk_baseinfo where projectid=" +projectid+" and RELATESUBPROJECTID is not null and delflag=0)";
			vt=dm.executeQueryVector3(sql);
			for (int i=0 ; i<vt.size() ; i++){
				Hashtable htSub = (Hashtable)vt.get(i);
				
				Element SubpTasks_element = SubpTasks.addElement("SubpTask").addAttribute("ID","-1").addAttribute("Name",(String)htSub.get("PROJECTNAME"));
				String startdate = htSub.get("PLANSTARTDATE".toUpperCase()).toString();
				
				SubpTasks_element.addAttribute("Start", this.dateUtil.getDateTime("yyyy-MM-dd",this.dateUtil.convertStringToDate(startdate)));
				
				String finishdate = htSub.get("PLANENDDATE".toUpperCase()).toString();  
				SubpTasks_element.addAttribute("Finish", this.dateUtil.getDateTime("yyyy-MM-dd",this.dateUtil.convertStringToDate(finishdate)));
				
				SubpTasks_element.addAttribute("projid",(String)htSub.get("PROJECTID"));
			}
		}

		// Empty Phase element is always emitted, as for each task.
		WBS.addElement("Phase");
		
		WBS.addElement("projecttype").addText((String)ht.get("TYPE"));
		
		return document.asXML();
	}

	/**
	 * Rebuilds one task's TaskEditInfo with the same Stat, Document, Milestone and Flow columns
	 * that addTaskEls uses, so a refreshed task matches its row in the tree.
	 */
	public String refreshTaskInfo(DBManager dm, int taskid)
			throws SQLException, Exception {
		ParameterManager pm = ParameterManager.getInstance();
		DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");
		String dayWork = "0";
        // 一天工时
        SystemPara sPara = (SystemPara) pm.getPara("SystemPara");
        List list = sPara.getAllValue();
		for (int i = 0; i < list.size(); i++) {
			SystemInfo item = (SystemInfo) list.get(i);
			if ((item.hoursofday != null) && (!item.hoursofday.equals("")))
				dayWork = item.hoursofday;
			else
				dayWork = "0";
		}

		Hashtable ht ;
		// Stat defaults to 3 and accepts indicator types 1 and 3; Document counts files of
		// INFOOBJECTID 40201; Milestone counts relations without TASKRELATION of relatetype 0 or 1
		// in the task's own project; Flow counts object_process entries of typeid 21 whose status
		// is not 4 or 6.
		String sql = "select tb.*,NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where "+
			" psi.id=tb.taskID and (psi.type=1 or psi.type=3)),3) Stat ,"+
			"(select count(*) from pj_fileinfo pf where pf.INFOOBJECTID=40201 and pf.detailobjectid=tb.taskID ) Document "+			
			",(select count(*) from tk_taskrelation tt where tt.posttaskid=tb.taskid and tt.TASKRELATION is null and "+
			"tt.relatetype in (0,1) and tt.postprojectid=tb.projectid) Milestone "+
			",(select count(*) from object_process where typeid=21 and processstatus!=4 and processstatus!=6 and objectid=tb.taskid) Flow "+
			"from tk_baseinfo tb where tb.taskID="+taskid;

		// There is no null check: a missing task makes the first ht.get throw.
		ht = dm.executeQueryHashtable(sql);

		// Create the document
		Document document = DocumentHelper.createDocument();

		// create element
		Element TaskEditInfo = document.addElement("TaskEditInfo")
				.addAttribute("UID", (String)ht.get("MSPWBSID"))
				.addAttribute("TaskID", (String)ht.get("TASKID"));

		Element Detail = TaskEditInfo.addElement("Detail");

		// Scaled to percent: a stored 0.35 becomes "35.0".
		Detail.addElement("PercentComplete").addText(
				String.valueOf(Double.parseDouble((String)ht.get("COMPLETEPERCENT")) * 100.0D));
		
		wbsDateGroup(Detail, ht, "Plan", dayWork);

		wbsDateGroup(Detail, ht, "Actual", dayWork);

		addTaskCustomFields(dm, ht, Detail);

		// Flag is added before PrecessorLinks here, the reverse of getTaskInfo.
		addTaskFlag(ht, TaskEditInfo);

		addTaskPrecessorLinks(dm, ht, TaskEditInfo);

		return document.asXML();
	}

	/**
	 * Appends one Task element per undeleted, non-timesheet task in sequencekey order, choosing
	 * the date and completion source per task: subproject totals for linked subprojects, timesheet
	 * data in effort mode "2", or the stored columns otherwise.
	 */
	private void addTaskEls(DBManager dm, 
			long projectId, String mode, String trackType, Element Tasks, String taskver, String dayWork, String limitTaskCondition) throws SQLException, Exception {
		// Collects assignment plans and approved timesheet rows for effort mode "2"; the per-task
		// getters used below read from it.
		VPWBSTimesheet timesheet = new VPWBSTimesheet();
		
		Hashtable ht;
		Vector vt;
		// Both loads below must finish before the task loop, which reads the collected data.
		if(mode.equals("2")) {
			StringBuffer sbsql=new StringBuffer();
			sbsql.append("select ta.* from tk_assignment ta where ta.projectid=")
				.append(projectId)
				.append(" and ta.submitstatus=1 and ta.approvalstatus=1 ");

			if (limitTaskCondition.length() > 0)
				sbsql.append(" and exists (select ctb.taskid from tk_baseinfo ctb where " + limitTaskCondition + " and ctb.taskid = ta.taskid) ");
			sbsql.append(" order by ta.taskid, ta.userid");

			vt=dm.executeQueryVector3(sbsql.toString());
			for (int i=0;i<vt.size();i++)
			{
				ht=(Hashtable)vt.get(i);
				// Assignment work is WORKINBUDGET divided by 60, the same scale every workload in
				// this file gets.
				timesheet.addAssignInfo((String)ht.get("TASKID"), (String)ht.get("USERID"), DateUtil.convertStringToDate((String)ht.get("PLANSTARTDATE")), 
						DateUtil.convertStringToDate((String)ht.get("PLANENDDATE")), Double.parseDouble((String)ht.get("WORKINBUDGET"))/60);
			}

			// Dictionary parameter 801111 set to "true" in any letter case adds overtime to the
			// summed work; anything else sums manhour alone.
			String workColumn = "true".equalsIgnoreCase(dm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111")) ? "b.MANHOUR+b.MANOVERTIME" : "b.MANHOUR";
			sbsql=new StringBuffer();
			sbsql.append("select a.taskid, a.userid")
				.append(", a.acompletepercent, a.aforecastfinish FINISH, a.aforecastremainwork REMAINWORK")
				.append(", (select min(b.timesheetdate)  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and (b.manhour <> 0 or b.manovertime <> 0) and b.approvalstate=1) STARTDATE")
				.append(", (select max(b.timesheetdate)  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and (b.manhour <> 0 or b.manovertime <> 0) and b.approvalstate=1) ENDDATE")
				.append(", (select sum(" + workColumn + ")  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and b.approvalstate=1 ) WORK1")
				.append(" from wk_timesheet a where projectid=")
				.append(projectId)
				.append(" and exists (select timesheetid from wk_timesheetdetail wtd where wtd.timesheetid = a.timesheetid and wtd.submitstate=1 and wtd.approvalstate=1) ");
			if (limitTaskCondition.length() > 0)
				sbsql.append(" and exists (select ctb.taskid from tk_baseinfo ctb where " + limitTaskCondition + " and ctb.taskid = a.taskid) ");
			// Rows reach the collector grouped by task and user and ordered by timestartdate
			// within each pair.
			sbsql.append(" order by taskid, userid, timestartdate");
			
			vt=dm.executeQueryVector3(sbsql.toString());
			for (int i=0;i<vt.size();i++)
			{
				ht=(Hashtable)vt.get(i);
				// A row at 100 percent or more passes its last approved working day as the end
				// date; otherwise the forecast finish is passed.
				if (Double.parseDouble((String)ht.get("ACOMPLETEPERCENT")) >= 100)
					timesheet.addTimesheetInfo((String)ht.get("TASKID"), (String)ht.get("USERID"), DateUtil.convertStringToDate((String)ht.get("STARTDATE")), 
							DateUtil.convertStringToDate((String)ht.get("ENDDATE")), Double.parseDouble((String)ht.get("WORK1")), 
							Double.parseDouble((String)ht.get("ACOMPLETEPERCENT")), Double.parseDouble((String)ht.get("REMAINWORK")));
				else
					timesheet.addTimesheetInfo((String)ht.get("TASKID"), (String)ht.get("USERID"), DateUtil.convertStringToDate((String)ht.get("STARTDATE")), 
							DateUtil.convertStringToDate((String)ht.get("FINISH")), Double.parseDouble((String)ht.get("WORK1")), 
							Double.parseDouble((String)ht.get("ACOMPLETEPERCENT")), Double.parseDouble((String)ht.get("REMAINWORK")));
			}

		}
		
		// Tracking type "4" loads tk_forcast per task into TaskInfoVO, reusing its fields:
		// actualStartDate, planEndDate, actualWorkload, forecastWorkload and completePercent hold
		// the forecast start, finish, work, remaining work and percent.
		HashMap ForecastVector = new HashMap();
		if(trackType.equals("4")) {
			StringBuffer sbsql=new StringBuffer();
			sbsql.append("select taskid, startdate, finishdate, NVL(worktime, 0) worktime, NVL(remainwork, 0) remainwork, NVL(completepercent, 0) CP from tk_forcast where projectid = ")
				.append(projectId);		
			vt=dm.executeQueryVector3(sbsql.toString());
			for (int i=0;i < vt.size();i++)
			{
				ht=(Hashtable)vt.get(i);
				TaskInfoVO vo = new TaskInfoVO();
				vo.actualStartDate = ht.get("STARTDATE").toString();
				vo.planEndDate = ht.get("FINISHDATE").toString();
				vo.actualWorkload = Double.parseDouble(ht.get("WORKTIME").toString());
				vo.forecastWorkload = Double.parseDouble(ht.get("REMAINWORK").toString());
				vo.completePercent = Double.parseDouble(ht.get("CP").toString());				
				ForecastVector.put(ht.get("TASKID").toString(), vo);
			}
		}
		// Both maps are loaded once per call: child projects keyed by project id, and estimated
		// workload keyed by task id.
		HashMap subProject = getSubProject(dm, projectId);
		HashMap taskWorkLoad = getTaskWorkLoad(dm, projectId);
		// Flow here counts open workflows of objecttype 31, and tasktypenew maps tasktype to the
		// TASKTYPE dictionary name.
		String sql = "select tb.*,NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tb.taskID and (psi.type=1 or psi.type=3)),3) Stat ,"
				+ "(select count(*) from pj_fileinfo pf where pf.INFOOBJECTID=40201 and pf.detailobjectid=tb.taskID ) Document ,"
				+ "(select count(*) from tk_taskrelation tt where tt.posttaskid=tb.taskid and tt.TASKRELATION is null and tt.relatetype in (0,1) and tt.postprojectid="
				+ projectId + ") Milestone "
				+",(select count(*) from obj_workflow where objecttype=31 and status=1 and delflag=0 and objectid=tb.taskid) Flow"
				+", NVL((select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME = 'TASKTYPE' and trunc(to_number(PARAVALUE))=tb.tasktype),'') tasktypenew"
				+",NVL((select ou.EmployeeCode from org_userinfo ou where ou.userid=tb.INCHARGEPERSONID),'') contact"
				+" from tk_baseinfo tb where tb.timesheetflag=0 and tb.delflag=0 and tb.projectid="
				+projectId;
		if (limitTaskCondition.length() > 0)
			sql += " and exists (select ctb.taskid from tk_baseinfo ctb where " + limitTaskCondition + " and ctb.taskid = tb.taskid) ";
		
		// sequencekey order gives the tree order; with a filter, WBSCode below is the position in
		// this order.
		Vector v = dm.executeQueryVector3(sql + " order by tb.sequencekey ");
		for (int i = 0; i < v.size(); i++) {
			ht = (Hashtable)v.get(i);
			
			TaskInfoVO tiVO = null;
			
			// RELATESUBPROJECTID must arrive as a string; "" and "0" mean no link. A linked id
			// missing from the subProject map, meaning not an undeleted type 3 child of this
			// project, drops the task from the tree.
			String subProjectId = (String)ht.get("RELATESUBPROJECTID");
			if ((!subProjectId.equals("")) && (!subProjectId.equals("0"))) {
				Object o = subProject.get(subProjectId);
				if (o == null)
					continue;
				tiVO = (TaskInfoVO)o;
			}
			Element Task = Tasks.addElement("Task");

			Task.addElement("UID").addText((String)ht.get("MSPWBSID"));

			Task.addElement("TaskID").addText((String)ht.get("TASKID"));

			Task.addElement("Name").addText((String)ht.get("TASKNAME"));
			
			// estimate carries the tk_field estimate, or stays empty when the task has no row
			// there.
			if(taskWorkLoad.containsKey(ht.get("TASKID"))){
				Task.addElement("estimate").addText(taskWorkLoad.get(ht.get("TASKID")).toString());
			}else{
				Task.addElement("estimate").addText("");
			}
			

			// A positive LINKUCMSTAT adds read=true; the same value also forces the Flow flag to 1
			// in addTaskFlag.
			if (ht.get("LINKUCMSTAT") != null) {
				String finishTag = ht.get("LINKUCMSTAT").toString();
				if ((!finishTag.equals("")) && (Integer.parseInt(finishTag) > 0)) {
					Task.addElement("read").addText("true");
				}
			}
			// A filtered tree numbers tasks 1, 2, 3 in result order because stored codes would
			// show gaps; e.g. the third matching task gets "3".
			if (limitTaskCondition.length() > 0)
				Task.addElement("WBSCode").addText(String.valueOf(i + 1));
			else
				Task.addElement("WBSCode").addText((String)ht.get("WBSCODE"));

			// Dates and work come from the subproject totals, the timesheet collector in mode "2",
			// or the task row otherwise.
			if ((!subProjectId.equals("")) && (!subProjectId.equals("0")))
			{
				wbsDateGroup(Task, tiVO, "Plan", dayWork);

				wbsDateGroup(Task, tiVO, "Actual", dayWork);
			}
			else if(mode.equals("2")) {
				wbsDateGroup(Task, ht, dayWork, timesheet, dm, projectId);
			} else {
				wbsDateGroup(Task, ht, "Plan", dayWork);
				
				wbsDateGroup(Task, ht, "Actual", dayWork);
			}
			// Compared reads the task row's COMPARED columns for the current version, or the
			// stored plan values of the chosen baseline from history.
			if (taskver.equals("0"))
				wbsDateGroup(Task, ht, "Compared", dayWork);
			else {
				wbsDateGroupCompared(dm, Task, (String)ht.get("TASKID"), projectId, "PLAN", taskver, dayWork);
			}

			// TaskType is "1" for effort mode "0" and "2" for any other mode.
			Task.addElement("TaskType").addText(
					mode.equals("0") ? "1" : "2");
			// Linked subprojects report their own completepercent and remaining work as plan minus
			// actual from their top-level tasks, both already divided by 60 in SQL.
			if ((!subProjectId.equals("")) && (!subProjectId.equals("0"))) {
				Task.addElement("CompletePercent").addText(
						String.valueOf(tiVO.completePercent));
				Task.addElement("CompleteWorkPercent").addText(
						mode.equals("0") ? "0" : 
						String.valueOf(tiVO.completePercent));
				Task.addElement("RemainWork").addText(Double.toString(
						tiVO.planWorkload - tiVO.actualWorkload));
			} else if(mode.equals("2")) {
				// In mode "2" the stored percent times 100 is handed to the collector along with
				// the task id, and the result is formatted with at most two decimals, e.g. 33.3333
				// shows as "33.33".
				String tid = (String)ht.get("TASKID");
				double cpw = timesheet.getCompletePercent(tid, String.valueOf(Double.parseDouble((String)ht.get("COMPLETEPERCENT"))*100.0D));
				DecimalFormat df = new DecimalFormat("#.##");
				Task.addElement("CompletePercent").addText(String.valueOf(df.format(cpw)));
				Task.addElement("CompleteWorkPercent").addText(String.valueOf(df.format(cpw)));
				// Remaining work handed to the collector is (PLANWORKLOAD - ACTUALWORKLOAD) / 60,
				// formatted the same way.
				double rw = timesheet.getRemainwork(tid, Double.toString((Double.parseDouble((String)ht.get("PLANWORKLOAD")) - 
						Double.parseDouble((String)ht.get("ACTUALWORKLOAD")))/60.0D));
				Task.addElement("RemainWork").addText(String.valueOf(df.format(rw)));
			} else {
				// Stored fraction times 100; effort mode "0" reports CompleteWorkPercent as 0.
				Task.addElement("CompletePercent").addText(
						String.valueOf(Double.parseDouble((String)ht.get("COMPLETEPERCENT")) * 100.0D));
				Task.addElement("CompleteWorkPercent").addText(
						mode.equals("0") ? "0" : 
						String.valueOf(Double.parseDouble((String)ht.get("COMPLETEPERCENT")) * 100.0D));
				// Example: PLANWORKLOAD 600 and ACTUALWORKLOAD 150 give RemainWork 7.5.
				Task.addElement("RemainWork").addText(Double.toString(
						(Double.parseDouble((String)ht.get("PLANWORKLOAD")) - Double.parseDouble((String)ht.get("ACTUALWORKLOAD")))/60.0D));
			}

			addTaskFlag(ht, Task);

			if ((!subProjectId.equals("")) && (!subProjectId.equals("0")))
				Task.addElement("isSubp").addText("true");
			else {
				Task.addElement("isSubp").addText("false");
			}
			Task.addElement("Phase");
			
			if(ht.get("CONTACT")!=null){
				String contact = (String)ht.get("CONTACT");
				if(contact.length() >0 && !contact.equals("null"))
					Task.addElement("Contact").addText(contact);
			}
			

			addTaskCustomFields(dm, ht, Task);

			// Predecessor links are written only for unfiltered trees.
			if (limitTaskCondition.length() == 0)
				addTaskPrecessorLinks(dm, ht, Task);
			if (ht.get("TASKTYPENEW")!=null)
			Task.addElement("seltasktype").addText(ht.get("TASKTYPENEW").toString());
			
			// Forecast elements appear only for tracking type "4" and only when tk_forcast has a
			// row for the task.
			if(trackType.equals("4")) {
				//TimesheetStart,TimesheetEnd,TimesheetWork,TimesheetRemain,TimesheetCP
				Object o = ForecastVector.get((String)ht.get("TASKID"));
				if(o != null) {
					TaskInfoVO tiVO1 = (TaskInfoVO)o;
					Task.addElement("TimesheetStart").addText(tiVO1.actualStartDate);
					Task.addElement("TimesheetEnd").addText(tiVO1.planEndDate);
					DecimalFormat df = new DecimalFormat("#.##");//TimesheetWork,TimesheetRemain,TimesheetCP
					Task.addElement("TimesheetWork").addText((tiVO1.actualWorkload>0)?df.format(tiVO1.actualWorkload):"");
					Task.addElement("TimesheetRemain").addText(tiVO1.forecastWorkload>0?df.format(tiVO1.forecastWorkload):"");
					// Work and remaining work stay empty unless positive; percent gets a "%"
					// suffix, e.g. 42.5 shows as "42.5%", and 0 shows as "".
					Task.addElement("TimesheetCP").addText((tiVO1.completePercent>0)?(df.format(tiVO1.completePercent)+"%"):"");
				}
			}
		}
	}

	/**
	 * Loads each undeleted type 3 child of the project into a TaskInfoVO keyed by its project id
	 * string, the same form as RELATESUBPROJECTID in the task rows.
	 */
	private HashMap getSubProject(DBManager dm, long projectId) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select projectid, projectname, planstartdate, planenddate ");
		sql.append(", actualstartdate, actualenddate, nvl(completepercent,0) completepercent ");
		sql.append(", NVL((select sum(planworkload)/60 from tk_baseinfo where projectid = a.projectid and delflag = 0 and tasktypeid = 0 and parenttaskid = 0), 0) planwork");
		sql.append(", NVL((select sum(actualworkload)/60 from tk_baseinfo where projectid = a.projectid and delflag = 0 and tasktypeid = 0  and parenttaskid = 0), 0) actualwork");
		sql.append(" from pj_baseinfo a where type = 3 and delflag = 0");
		sql.append(" and parentprojectid = ");
		sql.append(projectId);
		sql.append(" order by projectid");

		Tools t = new Tools();
		 
		List calList = new ArrayList();
		// One calendar list of the parent project serves every child's duration count.
		calList = t.getCalList(dm, projectId);

		HashMap subProject = new HashMap();
		Vector spVector = dm.executeQueryVector3(sql.toString());
		for (int i = 0; i < spVector.size(); i++) {
			Hashtable ht = (Hashtable)spVector.get(i);
			TaskInfoVO tVO = new TaskInfoVO();
			tVO.projectID = Long.parseLong(ht.get("projectid".toUpperCase()).toString());
			
			tVO.planStartDate = ht.get("planstartdate".toUpperCase()).toString();
			tVO.planEndDate = ht.get("planenddate".toUpperCase()).toString();
			// Planned duration is the working-day count between the planned dates under that
			// calendar.
			tVO.planDuration = t.getWorkDaysFromCalendar(calList, DateUtil.convertStringToDate(tVO.planStartDate), DateUtil.convertStringToDate(tVO.planEndDate),projectId);
			
			tVO.actualStartDate = ht.get("actualstartdate".toUpperCase()).toString();
			tVO.actualEndDate =ht.get("actualenddate".toUpperCase()).toString();
			// Actual duration is counted only when both actual dates are non-empty; otherwise it
			// is 0.
			if ((tVO.actualStartDate!=null)&&(tVO.actualEndDate!=null)&&(!tVO.actualStartDate.equals(""))&&(!tVO.actualEndDate.equals(""))){
			tVO.actualDuration = t.getWorkDaysFromCalendar(calList, DateUtil.convertStringToDate(tVO.actualStartDate), DateUtil.convertStringToDate(tVO.actualEndDate),projectId);
			}else {
				tVO.actualDuration=0.0d;
			}
			// Work totals cover top-level tasks only (parenttaskid 0, tasktypeid 0), summed and
			// divided by 60 in SQL and defaulting to 0.
			tVO.planWorkload = Double.parseDouble(ht.get("planwork".toUpperCase()).toString());
			tVO.actualWorkload = Double.parseDouble(ht.get("actualwork".toUpperCase()).toString());

			tVO.completePercent = Double.parseDouble(ht.get("completepercent".toUpperCase()).toString());
			// Child projects are read in projectid order; each id appears once, so no entry is
			// overwritten.
			subProject.put(String.valueOf(tVO.projectID), tVO);
		}

		return subProject;
	}

	/**
	 * Adds the Flag element with the Stat value and four 0/1 flags, each "1" when its numeric
	 * column is at least 1.
	 */
	private Element addTaskFlag(Hashtable ht, Element Task) {
		Element Flag = Task.addElement("Flag");
		Flag.addElement("Stat").addText((String)ht.get("STAT"));
		// Complete is "1" only when the stored fraction reaches 1.0, so 0.99 gives "0".
		Flag.addElement("Complete").addText(
				Double.parseDouble((String)ht.get("COMPLETEPERCENT")) >= 1.0D ? "1" : "0");
		Flag.addElement("Document").addText(
				Double.parseDouble((String)ht.get("DOCUMENT")) >= 1.0D ? "1" : "0");
		Flag.addElement("Milestone").addText(
				Double.parseDouble((String)ht.get("MILESTONE")) >= 1.0D ? "1" : "0");
		// Flow is "1" for at least one open workflow or for a positive LINKUCMSTAT.
		String tmp = Double.parseDouble((String)ht.get("FLOW")) >= 1.0D ? "1" : "0";
		if (ht.get("LINKUCMSTAT") != null) {
			String finishTag = ht.get("LINKUCMSTAT").toString();
			if ((!finishTag.equals("")) && (Integer.parseInt(finishTag) > 0)) {
				tmp = "1";
			}
		}
		Flag.addElement("Flow").addText(tmp);

		return Flag;
	}

	/**
	 * Lists each characteristic stored for the task as a Name and Value pair; a task without any
	 * still gets an empty CustomFields element.
	 */
	private void addTaskCustomFields(DBManager dm, Hashtable ht, Element Task)throws SQLException, Exception {
		
		Element CustomFields = Task.addElement("CustomFields");
		
		Vector v = dm.executeQueryVector3("select cc.name,ttc.stringvalue from tk_taskcharac ttc,cfg_charac cc where ttc.taskid =" + (String)ht.get("TASKID")
						+" and ttc.characid=cc.charaid");
		for (int i=0;i<v.size();i++){
			Hashtable sv=(Hashtable)v.get(i);
			Element CustomField = CustomFields.addElement("CustomField");
			CustomField.addElement("Name").addText(
					(String)sv.get("NAME"));
			CustomField.addElement("Value").addText(
					(String)sv.get("STRINGVALUE"));
		}
	}

	/**
	 * Relations are stored by mspwbsid, so the query turns this task's TASKID into its mspwbsid to
	 * match posttaskid and maps each pretaskid back to an undeleted task's TASKID. Only relatetype
	 * 0 rows within the task's own project are listed.
	 */
	private void addTaskPrecessorLinks(DBManager dm, Hashtable ht, Element Task)throws SQLException, Exception {
		Element PrecessorLinks = Task.addElement("PrecessorLinks");
		StringBuffer sb=new StringBuffer();
		sb.append("select pretaskid,taskrelation,bufferdays,(select taskid from tk_baseinfo where delflag=0 and projectid=")
			.append((String) ht.get("PROJECTID"))
			.append(" and mspwbsid=tt.pretaskid) taskid ")
			.append("from tk_taskrelation tt where tt.postprojectid=")
			.append((String) ht.get("PROJECTID"))
			.append(" and tt.RELATETYPE=0 and  tt.posttaskid =")
			.append("(select mspwbsid from tk_baseinfo where delflag=0 and projectid=")
			.append((String)ht.get("PROJECTID"))
			.append(" and taskid=")
			.append((String)ht.get("TASKID"))
			.append(
					")");
		Vector v= dm.executeQueryVector3(sb.toString());
		
		
		for(int i=0; i< v.size(); i++){
			Hashtable sv= (Hashtable) v.get(i);
			Element PrecessorLink = PrecessorLinks.addElement("PrecessorLink");
			PrecessorLink.addElement("PrecessorTaskID").addText(
					(String)sv.get("TASKID"));
			
			String relation = (String)sv.get("TASKRELATION");
			// Codes 1, 0, 2 and 3 become FS, FF, SF and SS; any other value is written as stored.
			// A null TASKRELATION makes equals throw.
			if (relation.equals("1"))
				PrecessorLink.addElement("Type").addText("FS");
			else if (relation.equals("0"))
				PrecessorLink.addElement("Type").addText("FF");
			else if (relation.equals("2"))
				PrecessorLink.addElement("Type").addText("SF");
			else if (relation.equals("3"))
				PrecessorLink.addElement("Type").addText("SS");
			else
			PrecessorLink.addElement("Type").addText(relation);
			PrecessorLink.addElement("LinkLag").addText(
					(String)sv.get("BUFFERDAYS"));
		}
	}

	/**
	 * Fills a Plan, Actual or Compared element from the row columns named by the upper-cased type
	 * plus a suffix, so "Plan" reads PLANSTARTDATE, PLANENDDATE, PLANWORKLOAD and PLANDURATION.
	 */
	private void wbsDateGroup(Element Task, Hashtable ht, String type, String dayWork) {
		
		Element Plan = Task.addElement(type);
		

		try {
			
			// Dates are parsed and rendered again to the second, giving every date the same text
			// form.
			String PlanStart = (String)ht.get(type.toUpperCase() + "STARTDATE");
			
			String PlanStart2 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					this.dateUtil.convertStringToDate(PlanStart));
			Plan.addElement("Start").addText(
					PlanStart2);
			
			String PlanFinish = (String)ht.get(type.toUpperCase() + "ENDDATE");
			
			String PlanFinish2 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					this.dateUtil.convertStringToDate(PlanFinish));
			Plan.addElement("Finish").addText(
					PlanFinish2);
			// Work is the stored value divided by 60, e.g. 480 becomes "8.0".
			Plan.addElement("Work")
					.addText(
							String.valueOf(Double.parseDouble((String)ht.get(type.toUpperCase()+ "WORKLOAD")) / 60.0D));
			
			// Duration divides by dayWork and 60, e.g. 960 with dayWork "8" gives "2.0". With
			// dayWork "0" the double division yields Infinity, or NaN for a zero duration, instead
			// of throwing.
			Plan.addElement("Duration")
					.addText(
							String.valueOf(
							Double.parseDouble((String)ht.get(type.toUpperCase() + "DURATION")) / Double.parseDouble(dayWork) / 60.0D));
																										
		}
		catch (ParseException e) {
			// A ParseException stops filling at the failing child and the element keeps what was
			// added; number parsing errors are not caught and reach the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Fills Plan or Actual for a linked subproject from its TaskInfoVO; work and duration are
	 * already scaled, so no division by 60 or dayWork happens here.
	 */
	private void wbsDateGroup(Element Task, TaskInfoVO tVO, String type,
			String dayWork) {
		
		Element Plan = Task.addElement(type);
		

		String tmp;
		try {
			
			// For a type other than Plan or Actual the start is "", and the later steps keep the
			// previous tmp value.
			if (type.equalsIgnoreCase("PLAN")) tmp = tVO.planStartDate;
			else if (type.equalsIgnoreCase("ACTUAL")) tmp = tVO.actualStartDate;
			else tmp = "";
			String PlanStart = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",this.dateUtil.convertStringToDate(tmp));
			Plan.addElement("Start").addText(PlanStart);
			if (type.equalsIgnoreCase("PLAN")) tmp = tVO.planEndDate;
			else if (type.equalsIgnoreCase("ACTUAL")) tmp = tVO.actualEndDate;
			String PlanFinish = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",this.dateUtil.convertStringToDate(tmp));
			Plan.addElement("Finish").addText(PlanFinish);
			if (type.equalsIgnoreCase("PLAN")) tmp = String.valueOf(tVO.planWorkload);
			else if (type.equalsIgnoreCase("ACTUAL")) tmp = String.valueOf(tVO.actualWorkload);
			Plan.addElement("Work").addText(String.valueOf(Double.parseDouble(tmp)));
			if (type.equalsIgnoreCase("PLAN")) tmp = String.valueOf(tVO.planDuration);
			else if (type.equalsIgnoreCase("ACTUAL")) tmp = String.valueOf(tVO.actualDuration);
			// Duration is the working-day count from getSubProject, passed through
			// Double.parseDouble only to normalise its text.
			Plan.addElement("Duration").addText(String.valueOf(Double.parseDouble(tmp)));
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Effort mode "2" variant: adds both Plan and Actual for one task, asking the timesheet
	 * collector for each value and passing the stored column value as its fallback argument.
	 */
	private void wbsDateGroup(Element Task, Hashtable ht, String dayWork, VPWBSTimesheet timesheet, DBManager dm, long projectid) {
		
		Element PlanElem = Task.addElement("Plan");
		Element ActualElem = Task.addElement("Actual");

		try {
			String tid = (String)ht.get("TASKID");
			// Runs for the task before any of the per-task getters below.
			timesheet.getTimesheet(tid);
			
			// Plan start and finish are kept as Date objects because getDuration needs them
			// besides the stored duration.
			Date PlanStart = timesheet.getPlanStartdate(tid, DateUtil.convertStringToDate((String)ht.get("PLANSTARTDATE")));
			String PlanStart2 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					(PlanStart));
			PlanElem.addElement("Start").addText(
					PlanStart2);
			
			Date PlanFinish = timesheet.getPlanEnddate(tid, DateUtil.convertStringToDate((String)ht.get("PLANENDDATE")));
			
			String PlanFinish2 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					(PlanFinish));
			PlanElem.addElement("Finish").addText(
					PlanFinish2);
			DecimalFormat df = new DecimalFormat("#.##");
			PlanElem.addElement("Work")
					.addText(
							String.valueOf(df.format(timesheet.getPlanWork(tid, String.valueOf(Double.parseDouble((String)ht.get("PLANWORKLOAD")) / 60.0D)))));
			PlanElem.addElement("Duration")
					.addText(
							String.valueOf(df.format(timesheet.getDuration(dm, projectid, tid, PlanStart, PlanFinish, Double.parseDouble((String)ht.get("PLANDURATION")) / Double.parseDouble(dayWork) / 60.0D))));
																										
			// 实际
			Date PlanStart0 = timesheet.getActualStartdate(tid, DateUtil.convertStringToDate((String)ht.get("ACTUALSTARTDATE")));
			String PlanStart3 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					(PlanStart0));
			ActualElem.addElement("Start").addText(
					PlanStart3);

			Date PlanFinish0 = null;
			String PlanFinish3 = null;
			// Milestones (MILESTONEORTASK "1") and tasks of METATYPE 2 or 4 keep their stored
			// actual finish and duration; all other tasks take both from the collector. These
			// three columns must not be null.
			if (ht.get("MILESTONEORTASK").toString().equals("1") ||
					ht.get("METATYPE").toString().equals("2") ||
					ht.get("METATYPE").toString().equals("4")) {
				PlanFinish0 = DateUtil.convertStringToDate((String)ht.get("ACTUALENDDATE"));
				
				PlanFinish3 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
						(PlanFinish0));
			} else {
				PlanFinish0 = timesheet.getActualEnddate(tid, DateUtil.convertStringToDate((String)ht.get("ACTUALENDDATE")));
				
				PlanFinish3 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
					(PlanFinish0));
			}
			ActualElem.addElement("Finish").addText(
					PlanFinish3);
			ActualElem.addElement("Work")
					.addText(
							String.valueOf(df.format(timesheet.getActualWork(tid, String.valueOf(Double.parseDouble((String)ht.get("ACTUALWORKLOAD")) / 60.0D)))));

			double ald = 0;
			if (ht.get("MILESTONEORTASK").toString().equals("1") ||
					ht.get("METATYPE").toString().equals("2") ||
					ht.get("METATYPE").toString().equals("4")) {
				// Same duration scale as elsewhere: stored value / dayWork / 60.
				ald = Double.parseDouble((String)ht.get("ACTUALDURATION")) / Double.parseDouble(dayWork) / 60.0D;
			} else {
				ald = timesheet.getDuration(dm, projectid, tid, PlanStart0, PlanFinish0, Double.parseDouble((String)ht.get("ACTUALDURATION")) / Double.parseDouble(dayWork) / 60.0D);
			}
			ActualElem.addElement("Duration").addText(
					String.valueOf(df.format(ald)));
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills Compared from the tk_baseinfo_his row of the given version, reading the columns named
	 * by type, which the caller passes as "PLAN".
	 */
	private void wbsDateGroupCompared(DBManager dm, Element Task, String taskid,
			long projectid, String type, String taskver, String dayWork) {
		
		Element Compared = Task.addElement("Compared");
		try {
			// numeric rejects a non-numeric version with NumberFormatException, which the generic
			// catch logs, leaving Compared with no children.
			String sql = "select * from tk_baseinfo_his where projectid=" +projectid+ " and taskid=" + taskid + " and taskver=" + numeric(taskver);
			Iterator it = dm.executeQueryVector3(
					sql).iterator();

			
			// Only the first matching history row is used.
			if (it.hasNext()) {
				Hashtable ht = (Hashtable)it.next();
				
				String PlanStart = (String)ht.get(type.toUpperCase() + "STARTDATE");
				
				String PlanStart2 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
						this.dateUtil.convertStringToDate(PlanStart));
				Compared.addElement("Start").addText(
						PlanStart2);
				
				String PlanFinish = (String)ht.get(type.toUpperCase() + "ENDDATE");
				
				String PlanFinish2 = this.dateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
						this.dateUtil.convertStringToDate(PlanFinish));
				Compared.addElement("Finish").addText(
						PlanFinish2);
				Compared.addElement("Work").addText(
						String.valueOf(Double.parseDouble((String)ht.get(type.toUpperCase()
								+ "WORKLOAD")) / 60.0D));
				Compared.addElement("Duration")
						.addText(
								String.valueOf((Double.parseDouble((String)ht.get(type.toUpperCase()
										+ "DURATION")) / Double.parseDouble(dayWork) / 60.0D)));
			} else {
				// A task absent from the baseline gets empty Start, Finish, Work and Duration
				// children, so the element shape stays the same.
				Compared.addElement("Start");
				Compared.addElement("Finish");
				Compared.addElement("Work");
				Compared.addElement("Duration");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Number and query errors are logged here and the children added so far remain.
			log.error("Erroe ocure while getProjectName:message is:"
					+ e.getMessage());
		}
	}

	/**
	 * Builds a WHERE fragment over alias ctb from the editor's filter choices; each clause begins
	 * with " and " so they chain after the leaf-task clause. Codes "0" for the person and "-100"
	 * for the task type add nothing.
	 */
	public String condition(DBManager dm, String filterType, String scheduleCondition,
			String inchargePerson, String projectId, 
			String userId, String scheTimeFrom, String scheTimeEnd, String taskType) {
		StringBuffer sb = new StringBuffer();
		
		// Normalised before the try block, so a non-numeric project id throws to the caller
		// instead of being logged.
		projectId = numeric(projectId);
		// Every fragment first keeps only tasks that are no undeleted, non-timesheet task's
		// parent, so summary tasks never match.
		sb.append(" ctb.taskid not in (select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and timesheetflag = 0 and projectid=" +projectId+ ")");
		try {
			// Filter codes: 1 key tasks, 2 METATYPE 1, 3 finished, 4 unfinished, 5 not overdue, 6
			// overdue (planned end passed with no actual end), 7 linked tasks, 8 open processes of
			// typeid 21, 9 tasks with files of INFOOBJECTID 40201, 10 to 14 a sequencekey length
			// of 4 and then at most 8, 12, 16 or 20, 15 planned end today.
			if (filterType.equals("1"))
				sb.append(" and ctb.keytask=1");
			else if (filterType.equals("2"))
				sb.append(" and ctb.METATYPE=1");
			else if (filterType.equals("3"))
				sb.append(" and ctb.ACTUALENDDATE is not null");
			else if (filterType.equals("4"))
				sb.append(" and ctb.ACTUALENDDATE is null");
			else if (filterType.equals("5"))
				sb.append(" and ctb.taskid not in (select taskid from tk_baseinfo where PLANENDDATE <sysdate and ACTUALENDDATE is null and projectid="+projectId+")");
			else if (filterType.equals("6"))
				sb.append(" and ctb.PLANENDDATE <sysdate and ctb.ACTUALENDDATE is null");
			else if (filterType.equals("7")) {
				// 前置或后置任务
				sb.append(" and (ctb.taskid in " +
						"(select posttaskid from tk_taskrelation tt where tt.TASKRELATION is null and tt.relatetype in (0,1) and " +
						"tt.postprojectid="+projectId+")");
				
				// The second half of code 7 adds tasks that are pretaskid of relations of
				// relatetype 2 or 4 in this project; both halves sit in one bracket.
				sb.append(" or ctb.taskid in " +
						"(select pretaskid from tk_taskrelation tt where tt.TASKRELATION is null and tt.relatetype in (2,4) and " +
						"tt.preprojectid="+projectId+"))");
			}
			else if (filterType.equals("8"))
				sb.append(" and ctb.taskid in (select OBJECTID from object_process where typeid=21 and processstatus != 4 and processstatus != 6)");
			else if (filterType.equals("9"))
				sb.append(" and ctb.taskid in (select detailobjectid from pj_fileinfo pf where pf.INFOOBJECTID=40201)");
			// 按层级过滤
			else if (filterType.equals("10"))
				sb.append(" and length(ctb.sequencekey)=4");
			else if (filterType.equals("11"))
				sb.append(" and length(ctb.sequencekey)<=8");
			else if (filterType.equals("12"))
				sb.append(" and length(ctb.sequencekey)<=12");
			else if (filterType.equals("13"))
				sb.append(" and length(ctb.sequencekey)<=16");
			else if (filterType.equals("14"))
				sb.append(" and length(ctb.sequencekey)<=20");
			else if (filterType.equals("15"))
				sb.append(" and to_date(to_char(ctb.PLANENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd')= to_date(to_char(" + this.dateUtil.convertDate(Calendar.getInstance().getTime())+",'yyyy-MM-dd'),'yyyy-MM-dd')");

			// Date ranges are measured from the current time.
			Date dt1 = null, dt2 = null;
			Date delDt = Calendar.getInstance().getTime();

			// Ranges: 1 this week, 2 and 3 the same week shifted 7 days back or forward, 4 this
			// month, 5 and 6 the previous or next month, 7 the three whole months before this one,
			// 8 the three after.
			if (scheduleCondition.equals("1")) {
				dt1 = DateUtil2.getFirstDayOfWeek(delDt);
				dt2 = DateUtil2.getLastDayOfWeek(delDt);
				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("2")) {
				dt1 = DateUtil.addDays(DateUtil2.getFirstDayOfWeek(delDt), -7);
				dt2 = DateUtil.addDays(DateUtil2.getLastDayOfWeek(delDt), -7);
				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("3")) {
				dt1 = DateUtil.addDays(DateUtil2.getFirstDayOfWeek(delDt), 7);
				dt2 = DateUtil.addDays(DateUtil2.getLastDayOfWeek(delDt), 7);
				
				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("4")) {
				dt1 = DateUtil2.getFirstDayOfMonth(delDt);
				dt2 = DateUtil2.getLastDayOfMonth(delDt);
				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("5")) {
				dt1 = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(delDt, -1));
				dt2 = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(
								delDt, -1));
				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("6")) {
				dt1 = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(delDt, 1));
				dt2 = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(delDt, 1));
				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("7")) {
				dt1 = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(delDt, -3));
				dt2 = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(delDt, -1));

				sb.append(dateString(dt1, dt2));
			} else if (scheduleCondition.equals("8")) {
				dt1 = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(delDt, 1));
				dt2 = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(delDt, 3));
				sb.append(dateString(dt1, dt2));
			}
			else if (scheduleCondition.equals("9"))
			{
			    // Code 9 uses the caller's two day strings with midnight appended and adds nothing
			    // when either is empty; any other code adds no date clause.
			    if(!scheTimeFrom.equals("") && !scheTimeEnd.equals(""))
			    {
			    	dt1 = DateUtil.convertStringToDate(scheTimeFrom+" 00:00:00");
				    dt2 = DateUtil.convertStringToDate(scheTimeEnd+" 00:00:00");
				    sb.append(dateString(dt1, dt2));
			    }
			    
			} 
			
			
			// Person codes: -1 tasks with an approved assignment, -2 tasks without one limited to
			// METATYPE 0, 1 or 3, -3 tasks the given user is in charge of, -4 tasks assigned to
			// that user but led by someone else, any other non-zero value tasks assigned to that
			// person id.
			if (inchargePerson.equals("-1")) {
				sb.append(" and ctb.taskid in (select taskid from tk_assignment where projectid="+projectId+"" +
						" and approvalstatus=1 and taskid is not null)");
			} else if (inchargePerson.equals("-2")) {
				sb.append(" and ctb.taskid not in (select taskid from tk_assignment where projectid="+projectId+" " +
						"and approvalstatus=1 and taskid is not null) and (ctb.metatype=0 or ctb.metatype=1 or ctb.metatype=3)");
			} else if (inchargePerson.equals("-3")) {
				String uid = numeric(userId);
				sb.append(" and ctb.INCHARGEPERSONID="+uid);
			} else if (inchargePerson.equals("-4")) {
				String uid = numeric(userId);
				sb.append("  and ctb.INCHARGEPERSONID!="+uid+" and ctb.taskid in (select taskid from tk_assignment where projectid="+projectId+" " +
						"and approvalstatus=1 and userID="+uid+" and taskid is not null)");
			} else if (!inchargePerson.equals("0")) {
				String person = numeric(inchargePerson);
				sb.append(" and ctb.taskid in (select taskid from tk_assignment where projectid="+projectId+" " +
						"and approvalstatus=1  and taskid is not null and userID="+person+")");
			}
			// Any value but "-100" must be numeric and limits tasktype to it.
			if (!taskType.equals("-100")) {
				String type = numeric(taskType);
				sb.append(" and ctb.tasktype=" + type);
			}
			
		} catch (Exception e) {
			// A failure after the leaf clause is logged and the fragment built so far is returned.
			log.error("Erroe ocure while getProjectName:message is:"
					+ e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * Trims and parses as a long before printing it again, so " 0042 " becomes "42" and
	 * non-numeric text throws NumberFormatException.
	 */
	private static String numeric(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Returns three ORed day-level tests over the range dt1 to dt2: planned start inside it,
	 * planned end inside it, or start before and end after it. Together they match every task
	 * whose planned span overlaps the range, given start is not after end.
	 */
	private String dateString(Date dt1, Date dt2) {
		StringBuffer sb = new StringBuffer();
		try {
			// Both sides are truncated to whole days with to_char and to_date; the bound literals
			// come from convertDateShort.
			sb.append(" and ((")
				.append("to_date(to_char(ctb.PLANSTARTDATE,'yyyy-MM-dd'), 'yyyy-MM-dd') >= ")
				.append(this.dateUtil.convertDateShort(dt1));
			
			sb.append(" and to_date(to_char(ctb.PLANSTARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= ")
				.append(this.dateUtil.convertDateShort(dt2))
				.append(") or ");
			
			sb.append("(to_date(to_char(ctb.PLANENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <=")
				.append(this.dateUtil.convertDateShort(dt2));
			sb.append(" and to_date(to_char(ctb.PLANENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= ")		
				.append(this.dateUtil.convertDateShort(dt1))
				.append(") or ");
			
			sb.append("(to_date(to_char(ctb.PLANSTARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <=")
				.append(this.dateUtil.convertDateShort(dt1));
			sb.append(" and to_date(to_char(ctb.PLANENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >=")		
				.append(this.dateUtil.convertDateShort(dt2))
				.append("))");

		} catch (Exception e) {
			log.error("Erroe ocure while getProjectName:message is:"
					+ e.getMessage());
		}
		return sb.toString();
	}

	/**
	 * Replaces the caller's column setting and returns "" when the batch succeeds; failures from
	 * executeBatch reach the caller.
	 */
	public String setShowCol(DBManager dm, long projectid, int userid,String showcol) throws Exception {
		StringBuffer sb = new StringBuffer();
		
		// 转义单引号，防止SQL注入
		String safeShowcol = showcol == null ? null : showcol.replace("'", "''");
		List bsql=new ArrayList();
		// Delete then insert in one executeBatch call leaves the user with a single usr_custom
		// row; a null showcol is concatenated as the text null inside the quotes.
		bsql.add("delete from usr_custom where userid="+userid);
		bsql.add("insert into usr_custom(userid, showcol) values("+userid+",'"+safeShowcol+"')");
		dm.executeBatch(bsql);
		try {
			sb.append("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Maps task id to the estimateworkload text of the project's tk_field rows, for the estimate
	 * element of each task.
	 */
	private HashMap getTaskWorkLoad(DBManager dm, long projectId) throws SQLException, Exception{
		HashMap hm = new HashMap();
		   
		Vector vt = dm.executeQueryVector3("select estimateworkload,taskid from tk_field tb where tb.projectid="+projectId);
		for (int i=0;i<vt.size();i++){
			Hashtable sv=(Hashtable)vt.get(i);

			String estimateworkload=(String)sv.get("ESTIMATEWORKLOAD");
			
			// A task with several rows keeps the value of the last row read.
			hm.put((String) sv.get("TASKID"),estimateworkload);
		}
		
		return hm;
	}
}
