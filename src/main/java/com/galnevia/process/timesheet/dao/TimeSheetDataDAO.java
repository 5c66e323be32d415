package com.galnevia.process.timesheet.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.timesheet.vo.ApprovalInfo;
import com.galnevia.process.timesheet.vo.SearchVO;
import com.galnevia.process.timesheet.vo.SelectVO;
import com.galnevia.process.timesheet.vo.TimeSheetTypeVO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;

/**
 * 数据处理的dao层<br>
 */
public class TimeSheetDataDAO {
	/**
	 * Shared by all instances. Most methods catch their own exceptions, log the message here and
	 * return an empty string, an empty collection or "false" instead of rethrowing, so callers see
	 * a failure only as missing output.
	 */
	private static ILogger log = LoggerManager.getInstance().create(TimeSheetDataDAO.class.getName());

	/**
	 * 保存时间类型code和选项表id的映射上下文描述表
	 */
	private HashMap<Integer, Integer> typeMap = new HashMap<Integer, Integer>();

	/**
	 * 保存时间类型code和wk_timesheet表字段的映射关系上下文描述表
	 */
	private HashMap<Integer, String> typeField = new HashMap<Integer, String>();

	/**
	 * 初始化typeMap,typeField
	 */
	 public TimeSheetDataDAO() {
		 //groupID,ctrlId
		 typeMap.put(839, -1);
		 // Code 839 is the phase column and is read from and written to TASKPHASE. Its option id
		 // -1 still reaches getTypeList through getSelectList, but getActionTypeName never uses
		 // that list for 839 and builds the choices from the project's phases through getPashList
		 // instead.
		 typeField.put(839, "TASKPHASE");
		 // Code 920 maps to option id 150 and the TASKTYPE column. When an incoming row carries no
		 // value for this column, saveTimeSheetData writes -1 into TASKTYPE for new rows.
		 typeMap.put(920, 150);
		 typeField.put(920, "TASKTYPE");

		 // Codes 146101 to 146110 map to consecutive option ids 1462 to 1471 and to the columns
		 // WORKTIME_USERDEFINE01 to 10. Every OPTIONID in CFG_OPTIONTABLE needs an entry in both
		 // maps: getSelectList unboxes the typeMap lookup, and the save and load paths take column
		 // names from typeField.
		 typeMap.put(146101, 1462);
		 typeField.put(146101, "WORKTIME_USERDEFINE01");
		 typeMap.put(146102, 1463);
		 typeField.put(146102, "WORKTIME_USERDEFINE02");
		 typeMap.put(146103, 1464);
		 typeField.put(146103, "WORKTIME_USERDEFINE03");
		 typeMap.put(146104, 1465);
		 typeField.put(146104, "WORKTIME_USERDEFINE04");
		 typeMap.put(146105, 1466);
		 typeField.put(146105, "WORKTIME_USERDEFINE05");
		 typeMap.put(146106, 1467);
		 typeField.put(146106, "WORKTIME_USERDEFINE06");
		 typeMap.put(146107, 1468);
		 typeField.put(146107, "WORKTIME_USERDEFINE07");
		 typeMap.put(146108, 1469);
		 typeField.put(146108, "WORKTIME_USERDEFINE08");
		 typeMap.put(146109, 1470);
		 typeField.put(146109, "WORKTIME_USERDEFINE09");
		 typeMap.put(146110, 1471);
		 typeField.put(146110, "WORKTIME_USERDEFINE10");
	 }

	/**
	 * 校验数值型参数，返回原值
	 */
	private static String toNumber(String value) {
		// Validation only. The BigDecimal constructor throws NumberFormatException for anything
		// that is not a decimal number, and the caller gets back its original, untrimmed string.
		// Signed values such as "-15" pass, which the work-item paths rely on, and so do forms
		// like "1.5" or "1e3". A null throws IllegalArgumentException.
		if (value == null) {
			throw new IllegalArgumentException("number expected");
		}
		// The parsed BigDecimal is discarded; the call is made only so that it can throw.
		new BigDecimal(value.trim());
		return value;
	}

	/**
	 * 校验yyyy-MM-dd格式的日期参数，返回原值
	 */
	private static String toDateText(String value) {
		// Accepts only a complete yyyy-MM-dd date and returns the caller's string unchanged; the
		// trimmed copy is used only for the check.
		if (value == null) {
			throw new IllegalArgumentException("date expected");
		}
		String text = value.trim();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects impossible values such as month 13, or a thirty-first day in
		// a thirty-day month, instead of rolling them into the next month.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// parse with a ParsePosition returns null instead of throwing on bad text, and it stops
		// after a valid prefix. Comparing the end index with the text length therefore also
		// rejects trailing characters after an otherwise valid date.
		if (sdf.parse(text, pos) == null || pos.getIndex() != text.length()) {
			throw new IllegalArgumentException("date expected");
		}
		return value;
	}

	/**
	 * 获取时间表初始化异步加载数据<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId,用户id
	 * @return String json，返回数据
	 */
	public String getTimeSheetData(DBManager manager, String startDate, String endDate, int userId)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		String json = "";
		Vector<Hashtable> rs = new Vector();
		StringBuffer str = new StringBuffer();
		String projectID = "";//ProjectId
		try{
			// The week bounds are checked before any SQL is built. A bad date jumps to the catch,
			// which logs it and returns the initial empty string, not "[]".
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			// Selects non-operations projects (ISOPITEM<>2) linked to the user in any of four
			// ways. These are an assignment on a project whose status row has FLAG<>2, a
			// non-deleted Workitem_91 item assigned to the user, a Workitem_92 item assigned to
			// the user, or a WK_TIMESHEET row for exactly this start and end date. Operations
			// projects are appended later by getOtherProject.
			sql.append("SELECT * FROM PJ_BASEINFO ");
			sql.append(" WHERE ISOPITEM<>2");
			sql.append(" AND (");
			sql.append("PROJECTID IN (");
			sql.append("SELECT DISTINCT A.PROJECTID FROM PJ_BASEINFO A");
			sql.append(" LEFT JOIN PJ_ASSIGNMENT B");
			sql.append(" ON A.PROJECTID = B.PROJECTID");
			sql.append(" LEFT JOIN WORKPROCESS_STAT C");
			sql.append(" ON A.CURRENTSTATUS = C.STATID");
			sql.append(" WHERE B.USERID = ");
			sql.append(userId);
			sql.append(" AND C.FLAG <> 2");
			sql.append(")");
			sql.append(" OR ");
			sql.append(" PROJECTID IN (SELECT DISTINCT PROJECTID FROM WORKITEM_91");
			sql.append(" WHERE ASSIGNTO = ");
			sql.append(userId);
			sql.append(" AND DELFLAG=0)");
			sql.append(" OR ");
			sql.append(" PROJECTID IN (SELECT DISTINCT PROJECTID FROM WORKITEM_92");
			sql.append(" WHERE ASSIGNTO = ");
			sql.append(userId);
			sql.append(" AND DELFLAG=0)");
			sql.append(" OR ");
			sql.append(" PROJECTID IN (SELECT DISTINCT PROJECTID FROM WK_TIMESHEET");
			sql.append(" WHERE USERID = ");
			sql.append(userId);
			sql.append(" AND TIMESTARTDATE ");
			sql.append(" = TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND TIMEENDDATE ");
			sql.append(" = TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD'))");
			sql.append(")");
			sql.append(" ORDER BY PROJECTID");
			// Rows come back as Hashtables keyed by upper-case column names, which is why every
			// lookup below uses names such as PROJECTID and PROJECTNAME.
			rs = (Vector<Hashtable>) manager.executeQueryVector3(sql.toString());
			str.append("[");
			// Each project yields a header object with timeSheetType '0', whose day fields come
			// from isHaveWorkLog (0, 1 or 2). Its task objects follow, then its work-item objects,
			// all in the same flat list.
			for(Hashtable temp : rs) {
				String projectId = temp.get("PROJECTID").toString();
				str.append("{'name':'");
				str.append(WebUITools.escapeJs(temp.get("PROJECTNAME")));
				str.append("','mon':'");
				// The mon..sun keys take startDate as the first day of the week: offsets 0 to 6
				// are added to it, so the seven calls cover seven consecutive days beginning with
				// startDate.
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 0)));
				str.append("','tue':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 1)));
				str.append("','wed':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 2)));
				str.append("','thu':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 3)));
				str.append("','fri':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 4)));
				str.append("','sat':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 5)));
				str.append("','sun':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 6)));
				str.append("','timeSheetType':'0','projectID':'");
				str.append(projectId);
				str.append("'},");

				//任务Json
				str.append(getTaskData(manager, startDate, endDate, userId, projectId, 0));

				//问题、风险Json
				str.append(getWorkItemData(manager, startDate, endDate, userId, projectId));
			}

			//非项目相关工作
			str.append(getOtherProject(manager, startDate, endDate, userId));
			// Every object ends with "},", so the regex strips the one trailing comma before the
			// closing bracket. "[{a},{b}," becomes "[{a},{b}]", and with no rows at all "["
			// becomes "[]".
			json = str.toString().replaceAll(",$", "") + "]";
		} catch (Exception e){
			// Only logged; json keeps its empty initial value, so a failure anywhere in the loop
			// discards the rows already built.
			log.error("[message]:" + e.getMessage(), e);
		}
		return json;
	}

	/**
	 * 获取项目中的任务Json<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId,用户id
	 * @param String projectId，ProjectId
	 * @param int taskType，5---非项目相关工作
	 * @return String json
	 */
	public String getTaskData(DBManager manager, String startDate,
			String endDate, int userId, String projectId, int taskType) throws Exception {
		StringBuffer str = new StringBuffer();//结果
		StringBuffer sql = new StringBuffer();
		Vector<Hashtable> rs = new Vector();
		try {
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			// Type 5 is the operations path called from getOtherProject. It lists every
			// non-deleted task of the project, with no filter on user, assignment or dates.
			if (taskType == 5) {//非项目相关工作
				sql.append("SELECT * FROM TK_BASEINFO ");
				sql.append("WHERE PROJECTID = ");
				sql.append(projectId);
				sql.append(" AND DELFLAG = 0");
			} else {
				//90天内任务，30天内任务
				sql.append(" SELECT DISTINCT A.* FROM TK_BASEINFO A");
				// For normal projects a task is shown if any of three cases holds. In the first,
				// it is not deleted, is assigned to the user, its planned or forecast window
				// overlaps the week, and no hide row (FLAG=1) exists for it this week. In the
				// second, the user logged non-zero hours or overtime on it this week. In the
				// third, a user-added row (FLAG=0) exists for it. The LEFT JOIN to the TYPE=1 show
				// rows supplies the FLAG tested in the first and third cases.
				sql.append(" LEFT JOIN TK_ASSIGNMENT B ON A.TASKID = B.TASKID ");
				sql.append(" LEFT JOIN (SELECT * FROM WK_TIMESHEETSHOW");
				sql.append(" 	WHERE USERID = " + userId);
				sql.append(" 	AND PROJECTID = " + projectId);
				sql.append(" 	AND STARTDATE = TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 	AND ENDDATE = TO_DATE('" + endDate + "','YYYY-MM-DD')");
				sql.append(" 	AND TYPE = 1) C ON C.TASKID = A.TASKID");
				sql.append(" WHERE A.PROJECTID = " + projectId);
				sql.append(" AND ((A.DELFLAG = 0 AND B.USERID = " + userId);//参与人
				sql.append(" 		AND ((A.PLANENDDATE  >= TO_DATE('" + startDate + "','YYYY-MM-DD')");//任务在某周之间
				// Appending 23:59:59 makes the last day inclusive for start times later that day;
				// a bare TO_DATE means midnight and would miss a task starting at noon on endDate.
				sql.append(" 				AND A.PLANSTARTDATE <= TO_DATE('" + endDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS'))");
				sql.append(" 			OR (A.FORECASTENDDATE >= TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 				AND A.FORECASTSTARTDATE <= TO_DATE('" + endDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS')))");
				sql.append(" 		AND (C.TASKID IS NULL OR C.FLAG <> 1)");//有用户选择清除
				// Logged time keeps a task visible even after it was hidden or after its dates
				// moved outside the week, so hours already entered stay on the grid.
				sql.append(" 	) OR EXISTS (SELECT TASKID FROM WK_TIMESHEET TS");//存在工作日志
				sql.append("		JOIN WK_TIMESHEETDETAIL TSD ON TSD.TIMESHEETID = TS.TIMESHEETID");
				sql.append(" 		WHERE TS.USERID = " + userId);
				sql.append(" 		AND TS.TASKID = A.TASKID");
				sql.append(" 		AND TS.TIMESTARTDATE  = TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 		AND TS.TIMEENDDATE = TO_DATE('" + endDate + "','YYYY-MM-DD')");
				sql.append("		AND (TSD.MANHOUR>0 OR TSD.MANOVERTIME>0)");
				// A task added by hand appears even when it is deleted, unassigned or outside the
				// week, because this case tests only the show row.
				sql.append(" 	) OR (C.TASKID IS NOT NULL AND C.FLAG = 0)");//此条任务用户手动选择添加
				sql.append(")");
				// Tasks are ordered by WBS code; with Oracle's default ascending order, tasks
				// without one (such as those made by addPlanOutTask) come after the coded ones,
				// and MODIFYDATE breaks ties.
				sql.append(" ORDER BY A.WBSCODE ASC,A.MODIFYDATE");
			}
			rs = (Vector<Hashtable>) manager.executeQueryVector3(sql.toString());
			// Rows go to the seven-argument getTaskJson, which writes access level 2 into every
			// object.
			str = getTaskJson(manager, startDate, endDate, userId, projectId, taskType, rs);
		} catch(Exception e){
			log.error("[message]:" + e.getMessage(), e);
		}
		// After a failure str is still the empty buffer, so the caller's project header is emitted
		// with no tasks beneath it.
		return str.toString();
	}

	/**
	 * 获取非参与项目相关的任务Json<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId,用户id
	 * @param String projectId，ProjectId
	 * @param int taskType，5---非项目相关工作
	 * @return String json
	 */
	public String getTaskDataOut(DBManager manager, String startDate, String endDate,
			int userId, String projectId, int taskType) throws Exception {
		StringBuffer str = new StringBuffer();//结果
		StringBuffer sql = new StringBuffer();
		Vector<Hashtable> rs = new Vector();
		try{
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			//非参与项目
			sql.append("SELECT * FROM TK_BASEINFO A");
			// Lists exactly the tasks the user added to this week by hand (FLAG=0, TYPE=1 show
			// rows), whether or not they are assigned to the task and whether or not its dates
			// overlap the week.
			sql.append(" WHERE A.TASKID IN (");
			sql.append("SELECT TASKID FROM WK_TIMESHEETSHOW");
			sql.append(" WHERE USERID = ");
			sql.append(userId);
			sql.append(" AND PROJECTID = ");
			sql.append(projectId);
			sql.append(" AND STARTDATE ");
			sql.append(" = TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND ENDDATE ");
			sql.append(" = TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND FLAG = 0 AND TYPE = 1)");
			rs = (Vector<Hashtable>) manager.executeQueryVector3(sql.toString());
			// Same JSON shape as getTaskData; with taskType 5 every row is typed 5, otherwise the
			// WBS code decides between 1 and 3.
			str = getTaskJson(manager, startDate, endDate, userId, projectId, taskType, rs);
		} catch(Exception e){
			log.error("[message]:" + e.getMessage(), e);
		}
		return str.toString();
	}

	/**
	 * 处理并获取30天内任务和90的任务<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId,用户id
	 * @param String projectId，ProjectId
	 * @param int taskType，5---非项目相关工作
	 * @param Vector tasks，获得的任务数据
	 * @return StringBuffer json
	 */
	public StringBuffer getTaskJson(DBManager manager, String startDate, String endDate, int userId,
			String projectId, int taskType, Vector tasks) throws Exception {
		// The six-argument form fixes the access level written into each object at 2.
		return getTaskJson(manager, startDate, endDate, userId, projectId, taskType, tasks, 2);
	}

	/**
	 * Turns task rows into grid objects and skips rows with a null or empty TASKNAME. The buffer
	 * holds comma-terminated objects with no brackets, so callers trim the final comma. Each kept
	 * row costs one timesheet lookup, seven man-hour lookups, one state lookup and, for a phase
	 * column, phase-list queries. There is no catch here, so a failure in those helpers propagates
	 * to the caller.
	 */
	public StringBuffer getTaskJson(DBManager manager, String startDate, String endDate, int userId,
			String projectId, int taskType, Vector tasks, int defaultAccesLevel) throws Exception {
		StringBuffer str = new StringBuffer();
		// Custom columns are loaded once per call, with their option lists. The map's 0-based keys
		// decide which column fills actionType, actionType1 and actionType2.
		HashMap timeSheetType = getTimeSheetType(manager, true);//获得用户自定义列
		for (Hashtable temp : (Vector<Hashtable>) tasks) {
			String taskname = (String) (temp.get("TASKNAME") == null ? "" : temp.get("TASKNAME"));
			if (!"".equals(taskname)) {
				String taskId = temp.get("TASKID").toString();
				String wbsCode = (String) (temp.get("WBSCODE") == null ? "" : temp.get("WBSCODE"));
				// The row type sent out is 5 for operations tasks, 3 for tasks without a WBS code
				// and 1 for tasks with one. Type 3 is what addPlanOutTask produces, and
				// delTimeSheetData deletes such tasks outright when "3" comes back.
				String type = "";
				if (taskType == 5) {//非项目相关工作
					type = "5";
				} else {
					if ("".equals(wbsCode)) {//90内
						type = "3";
					} else {//30内
						type = "1";
					}
				}
				// This is the week's WK_TIMESHEET row for this user, project and task, or an empty
				// Hashtable when none exists or the lookup failed. Its TIMESHEETID, states and
				// custom column values feed the fields below, and absent values are written as
				// empty strings.
				Hashtable timeSheet = getTimeSheetID(manager, userId, projectId, taskId, startDate, endDate);
				str.append("{'name':'");
				str.append(WebUITools.escapeJs(taskname));
				// actionType is left unquoted because getActionTypeName returns its position-0
				// value already quoted, and for the phase column it also appends a comboBoxData
				// field; actionType1 and actionType2 are quoted here instead. Example: a stored
				// value 7 at position 0 becomes 'actionType':'7'.
				if (timeSheetType.size()>0) {
					str.append("','actionType':");
					str.append(getActionTypeName(manager, projectId, timeSheet, 0, timeSheetType));
					str.append(",'actionType1':'");
					str.append(getActionTypeName(manager, projectId, timeSheet, 1, timeSheetType));
					str.append("','actionType2':'");
					str.append(getActionTypeName(manager, projectId, timeSheet, 2, timeSheetType));
				}
				str.append("','mon':'");
				// Detail ids 1 to 7 are the seven days in order, matching saveTimeSheetData, which
				// writes TIMESHEETDETAILID j for startDate plus j-1 days. Each value is text such
				// as {n: 8, o:0} for hours and overtime, or empty when no detail row exists.
				str.append(getManHour(manager, userId, projectId, taskId, 1, startDate, endDate));
				str.append("','tue':'");
				str.append(getManHour(manager, userId, projectId, taskId, 2, startDate, endDate));
				str.append("','wed':'");
				str.append(getManHour(manager, userId, projectId, taskId, 3, startDate, endDate));
				str.append("','thu':'");
				str.append(getManHour(manager, userId, projectId, taskId, 4, startDate, endDate));
				str.append("','fri':'");
				str.append(getManHour(manager, userId, projectId, taskId, 5, startDate, endDate));
				str.append("','sat':'");
				str.append(getManHour(manager, userId, projectId, taskId, 6, startDate, endDate));
				str.append("','sun':'");
				str.append(getManHour(manager, userId, projectId, taskId, 7, startDate, endDate));
				str.append("','timeSheetType':'");
				str.append(type);
				str.append("','projectID':'");
				// projectID comes from the task row, not from the projectId argument.
				str.append(temp.get("PROJECTID").toString());
				str.append("','taskID':'");
				str.append(taskId);
				str.append("','userID':'");
				str.append(userId);
				str.append("','timeSheetID':'");
				str.append((String) (timeSheet.get("TIMESHEETID") == null ? "" : timeSheet.get("TIMESHEETID")));
				str.append("','submitState':'");
				str.append((String) (timeSheet.get("SUBMITSTATE") == null ? "" : timeSheet.get("SUBMITSTATE")));
				str.append("','approvalState':'");
				str.append((String) (timeSheet.get("APPROVALSTATE") == null ? "" : timeSheet.get("APPROVALSTATE")));
				// accessLevel and flags are appended without quotes, so the text carries a number
				// and an object literal. flags is getState's output, for example {dptsp:1,
				// pjsp:0}.
				str.append("','accessLevel':" + defaultAccesLevel);
				str.append(",'flags':" + getState(manager, userId, projectId, taskId, startDate, endDate));
				str.append("},");
			}
		}
		return str;
	}

	/**
	 * 获取问题和风险数据(参与的未关闭)Json<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId，用户id
	 * @param String projectId，ProjectId
	 * @return String json
	 */
	public String getWorkItemData(DBManager manager, String startDate,
			String endDate, int userId, String projectId) throws Exception {
		StringBuffer str = new StringBuffer();
		// Workitem_91 and Workitem_92 are queried in turn with the same statement and their
		// objects concatenated. In WK_TIMESHEET an item is keyed by its negated ID (TS.TASKID =
		// A.ID * -1), while WK_TIMESHEETSHOW rows use the positive ID (C.TASKID = A.ID).
		String[] tableName = {"Workitem_91","Workitem_92"};
		Vector<Hashtable> rs = new Vector();
		try{
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			for (int i = 0; i < tableName.length; i++) {
				StringBuffer sql = new StringBuffer();
				// Applies the same three visibility cases as the task query. In the first, the
				// item is assigned to the user, not deleted, its status row has FLAG<>2, its
				// planned or required window overlaps the week and it is not hidden. In the
				// second, non-zero time was logged on it. In the third, it was added by hand
				// through a TYPE=2 show row.
				sql.append("SELECT DISTINCT A.* FROM " + tableName[i] + " A");
				sql.append(" LEFT JOIN WORKPROCESS_STAT B ON A.OBJSTAT = B.STATID");
				sql.append(" LEFT JOIN (SELECT * FROM WK_TIMESHEETSHOW");
				sql.append(" 	WHERE USERID = " + userId);
				sql.append(" 	AND PROJECTID = " + projectId);
				sql.append(" 	AND STARTDATE = TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 	AND ENDDATE = TO_DATE('" + endDate + "','YYYY-MM-DD')");
				sql.append(" 	AND TYPE = 2) C ON C.TASKID = A.ID");
				sql.append(" WHERE A.PROJECTID = " + projectId);
				sql.append(" AND ((B.FLAG <> 2 ");//没有关闭的问题、风险
				sql.append(" 		AND A.ASSIGNTO = " + userId);//用户经办
				sql.append(" 		AND A.DELFLAG = 0");
				// Unlike the task query, endDate is compared at midnight here, with no 23:59:59
				// suffix.
				sql.append("		AND ((A.PLANFINISHDATE >= TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 				AND A.PLANSTARTDATE <= TO_DATE('" + endDate + "','YYYY-MM-DD'))");
				sql.append(" 			OR (A.REQFINISHDATE >= TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 				AND A.REQSTARTDATE <= TO_DATE('" + endDate + "','YYYY-MM-DD')))");
				sql.append(" 		AND (C.TASKID IS NULL OR C.FLAG <> 1)");
				sql.append(" 	)OR EXISTS (SELECT TASKID FROM WK_TIMESHEET TS");
				sql.append("		JOIN WK_TIMESHEETDETAIL TSD ON TSD.TIMESHEETID = TS.TIMESHEETID");
				sql.append(" 		WHERE TS.USERID = " + userId);
				// The timesheet is matched by the negated item ID, since items are booked under
				// negative TASKIDs.
				sql.append(" 		AND TS.TASKID = (A.ID * -1)");
				sql.append(" 		AND TS.TIMESTARTDATE  = TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 		AND TS.TIMEENDDATE = TO_DATE('" + endDate + "','YYYY-MM-DD')");
				sql.append("		AND (TSD.MANHOUR>0 OR TSD.MANOVERTIME>0)");
				sql.append(" 	) OR (C.TASKID IS NOT NULL AND C.FLAG = 0)");
				sql.append(" )");
				// isSpr 0 marks the regular items. Each table's rows are converted right away, so
				// all Workitem_91 objects come before any Workitem_92 ones.
				str.append(getWorkItemJson(manager, startDate, endDate, userId, projectId, manager.executeQueryVector3(sql.toString()), 0));
			}
		} catch(Exception e){
			log.error("[message]:" + e.getMessage(), e);
		}
		return str.toString();
	}

	/**
	 * 获取项目的未关闭问题和风险数据(未参与的未关闭,用户新增)Json<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId，用户id
	 * @param String projectId，ProjectId
	 * @return String json
	 */
	public String getWorkItem4ProOutData(DBManager manager, String startDate, String endDate,
			int userId, String projectId) throws Exception {
		StringBuffer str = new StringBuffer();
		String[] tableName = {"Workitem_91","Workitem_92"};
		Vector<Hashtable> rs = new Vector();
		try{
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			for (int i = 0; i < tableName.length; i++) {
				StringBuffer sql = new StringBuffer();
				// Starts from the user's WK_TIMESHEET rows for this week with a negative TASKID,
				// that is, time booked against an item. It keeps the items still assigned to the
				// user and not deleted that fall outside the regular set: their windows miss the
				// week, or a hide row exists for them. These rows are emitted with isSpr=1.
				sql.append("SELECT * FROM WK_TIMESHEET C");//手动新增
				sql.append(" LEFT JOIN " + tableName[i] + " D ON (C.TASKID * -1) = D.ID");
				sql.append(" WHERE C.TASKID < 0");
				sql.append(" AND C.PROJECTID = " + projectId);
				sql.append(" AND D.ASSIGNTO = " + userId);
				sql.append(" AND C.USERID = " + userId);
				sql.append(" AND D.DELFLAG = 0");
				sql.append(" AND C.TIMESTARTDATE = TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" AND C.TIMEENDDATE = TO_DATE('" + endDate + "','YYYY-MM-DD')");
				// The NOT IN subquery is the regular set: assigned, undeleted items that overlap
				// the week and have no FLAG=1 hide row of TYPE 2.
				sql.append(" AND D.ID NOT IN (SELECT ID FROM " + tableName[i] + " A");
				sql.append(" 	LEFT JOIN WORKPROCESS_STAT B ON A.OBJSTAT = B.STATID");
				sql.append(" 	WHERE A.PROJECTID = " + projectId);
				sql.append(" 	AND A.ASSIGNTO = " + userId);
				sql.append(" 	AND A.DELFLAG = 0");
				sql.append(" 	AND ((A.PLANFINISHDATE >= TO_DATE('" + startDate + "','YYYY-MM-DD')");//任务在某周之间
				sql.append(" 			AND A.PLANSTARTDATE <= TO_DATE('" + endDate + "','YYYY-MM-DD'))");
				sql.append(" 		OR (A.REQFINISHDATE >= TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 			AND A.REQSTARTDATE <= TO_DATE('" + endDate + "','YYYY-MM-DD')))");
				sql.append(" 	AND A.ID NOT IN (SELECT TASKID FROM WK_TIMESHEETSHOW");
				sql.append(" 		WHERE USERID = " + userId);
				sql.append(" 		AND PROJECTID = " + projectId);
				sql.append(" 		AND STARTDATE = TO_DATE('" + startDate + "','YYYY-MM-DD')");
				sql.append(" 		AND ENDDATE = TO_DATE('" + endDate + "','YYYY-MM-DD')");
				sql.append(" 		AND FLAG = 1 AND TYPE = 2))");
				str.append(getWorkItemJson(manager, startDate, endDate, userId, projectId, manager.executeQueryVector3(sql.toString()), 1));
			}
		} catch(Exception e){
			log.error("[message]:" + e.getMessage(), e);
		}
		return str.toString();
	}

	/**
	 * 获取问题和风险（用户新增的任务）Json<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId，用户id
	 * @param String projectId，ProjectId
	 * @return String json
	 */
	public String getWorkItemDataOut(DBManager manager, String startDate,
			String endDate, int userId, String projectId) throws Exception {
		StringBuffer str = new StringBuffer();
		String[] tableName = {"Workitem_91","Workitem_92"};
		Vector<Hashtable> rs = new Vector();
		try{
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			for (int i = 0; i < tableName.length; i++) {
				StringBuffer sql = new StringBuffer();
				// Lists items added by hand this week (FLAG=0, TYPE=2 show rows), with no check on
				// assignment, status or dates. Show rows of both tables share TYPE=2, so each ID
				// is looked up in each table in turn.
				sql.append("SELECT * FROM ");
				sql.append(tableName[i]);
				sql.append(" A");
				sql.append(" WHERE A.ID IN (");
				sql.append("SELECT TASKID FROM WK_TIMESHEETSHOW");
				sql.append(" WHERE USERID = ");
				sql.append(userId);
				sql.append(" AND PROJECTID = ");
				sql.append(projectId);
				sql.append(" AND STARTDATE ");
				sql.append(" = TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND ENDDATE ");
				sql.append(" = TO_DATE('");
				sql.append(endDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND FLAG = 0 AND TYPE = 2)");
				str.append(getWorkItemJson(manager, startDate, endDate, userId, projectId, manager.executeQueryVector3(sql.toString()), 0));
			}
		} catch(Exception e){
			log.error("[message]:" + e.getMessage(), e);
		}
		return str.toString();
	}

	/**
	 * 处理并获取问题和风险<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId，用户id
	 * @param String projectId，ProjectId
	 * @param Vector 从数据库获取的问题或风险数据
	 * @param int isSpr，0---表示非下入的问题或风险，1---表示下入的问题或风险
	 * @return StringBuffer json
	 */
	public StringBuffer getWorkItemJson(DBManager manager, String startDate,
			String endDate, int userId, String projectId, Vector rs, int isSpr) throws Exception {
		// The seven-argument form fixes the access level written into each object at 2.
		return getWorkItemJson(manager, startDate, endDate, userId, projectId, rs, isSpr, 2);
	}

	/**
	 * Mirrors getTaskJson for Workitem_91 and Workitem_92 rows and skips rows with an empty NAME.
	 * timeSheetType is fixed at 2, and isSpr and entityID are added. With no catch, helper
	 * failures propagate to the caller.
	 */
	public StringBuffer getWorkItemJson(DBManager manager, String startDate,
			String endDate, int userId, String projectId, Vector rs, int isSpr, int defaultAccesLevel) throws Exception {
		StringBuffer str = new StringBuffer();
		HashMap timeSheetType = getTimeSheetType(manager, true);//获得用户自定义列
		for (Hashtable temp : (Vector<Hashtable>) rs) {
			String name = (String) (temp.get("NAME") == null ? "" : temp.get("NAME"));
			if (!"".equals(name)) {
				// The ID is negated by prefixing a minus sign: item 15 becomes "-15". That is the
				// TASKID form stored in WK_TIMESHEET, toNumber accepts it, and it is what the
				// lookups below and the taskID field receive.
				String id = "-" + temp.get("ID").toString();
				Hashtable timeSheet = getTimeSheetID(manager, userId, projectId, id, startDate, endDate);
				str.append("{'name':'");
				str.append(WebUITools.escapeJs(temp.get("NAME")));
				if (timeSheetType.size()>0) {
					str.append("','actionType':");
					str.append(getActionTypeName(manager, projectId, timeSheet, 0, timeSheetType));
					str.append(",'actionType1':'");
					str.append(getActionTypeName(manager, projectId, timeSheet, 1, timeSheetType));
					str.append("','actionType2':'");
					str.append(getActionTypeName(manager, projectId, timeSheet, 2, timeSheetType));
				}
				str.append("','mon':'");
				str.append(getManHour(manager, userId, projectId, id, 1, startDate, endDate));
				str.append("','tue':'");
				str.append(getManHour(manager, userId, projectId, id, 2, startDate, endDate));
				str.append("','wed':'");
				str.append(getManHour(manager, userId, projectId, id, 3, startDate, endDate));
				str.append("','thu':'");
				str.append(getManHour(manager, userId, projectId, id, 4, startDate, endDate));
				str.append("','fri':'");
				str.append(getManHour(manager, userId, projectId, id, 5, startDate, endDate));
				str.append("','sat':'");
				str.append(getManHour(manager, userId, projectId, id, 6, startDate, endDate));
				str.append("','sun':'");
				str.append(getManHour(manager, userId, projectId, id, 7, startDate, endDate));
				str.append("','timeSheetType':'");
				str.append(2);
				str.append("','projectID':'");
				str.append(temp.get("PROJECTID").toString());
				str.append("','taskID':'");
				str.append(id);
				str.append("','userID':'");
				str.append(userId);
				str.append("','timeSheetID':'");
				str.append((String) (timeSheet.get("TIMESHEETID") == null ? "" : timeSheet.get("TIMESHEETID")));
				str.append("','submitState':'");
				str.append((String) (timeSheet.get("SUBMITSTATE") == null ? "" : timeSheet.get("SUBMITSTATE")));
				str.append("','approvalState':'");
				str.append((String) (timeSheet.get("APPROVALSTATE") == null ? "" : timeSheet.get("APPROVALSTATE")));
				//自动下入的问题和风险
				str.append("','isSpr':'");
				str.append(isSpr);
				str.append("','entityID':'");
				str.append((String) (temp.get("ENTITYID") == null ? "" : temp.get("ENTITYID")));
				str.append("','accessLevel':" + defaultAccesLevel);
				str.append(",'flags':" + getState(manager, userId, projectId, id, startDate, endDate));
				str.append("},");
			}
		}
		return str;
	}

	/**
	 * 获取非项目(运营)相关项目及其任务<br>
	 * @param DBManager manager，DBmanager对象
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param int userId，用户id
	 * @return String json
	 */
	public String getOtherProject(DBManager manager, String startDate,
			String endDate, int userId) throws Exception {
		StringBuffer sql = new StringBuffer();
		String json = "";
		Vector<Hashtable> rs = new Vector();
		StringBuffer str = new StringBuffer();
		try{
			// Lists every non-deleted operations project (ISOPITEM=2), not only those the user
			// belongs to. Each gets a header with timeSheetType '4' and work-log flags, followed
			// by all of its tasks from getTaskData with type 5. The dates are not checked here;
			// getTaskData checks them, while getWeekDayStr parses them leniently.
			sql.append("SELECT * FROM PJ_BASEINFO ");
			sql.append("WHERE ISOPITEM = 2 AND DELFLAG = 0 ORDER BY PROJECTID");
			// Unlike getTimeSheetData, the project list does not depend on the user; only the day
			// flags and logged values do.
			for (Hashtable<String, String> pro : (Vector<Hashtable>) manager.executeQueryVector3(sql.toString())) {
				String projectId = pro.get("PROJECTID").toString();
				str.append("{'name':'");
				str.append(WebUITools.escapeJs(pro.get("PROJECTNAME")));
				//工作日志
				str.append("','mon':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 0)));
				str.append("','tue':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 1)));
				str.append("','wed':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 2)));
				str.append("','thu':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 3)));
				str.append("','fri':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 4)));
				str.append("','sat':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 5)));
				str.append("','sun':'");
				str.append(isHaveWorkLog(manager, userId, projectId, getWeekDayStr(startDate, 6)));
				str.append("','timeSheetType':'4','projectID':'");
				str.append(projectId);
				str.append("'},");
				//Task
				str.append(getTaskData(manager, startDate, endDate, userId, projectId, 5));
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage(), e);
		}
		return str.toString();
	}

	/**
	 * Reads the week-level approval record (TIMESHEETDETAILID=-1) and returns it as an object
	 * literal built in SQL, such as {dptsp:1, pjsp:2}. With no record it returns a default holding
	 * quoted zeros. There is no catch, so a bad id or date propagates to the caller.
	 */
	public String getState(DBManager manager, int userId, String projectId, String taskId, String start, String end) throws Exception {
		projectId = toNumber(projectId);
		taskId = toNumber(taskId);
		start = toDateText(start);
		end = toDateText(end);
		// taskId may be negative here because work items pass their negated ID; the timesheet
		// stores it in that form.
		String sql = "select '{dptsp:' || dptMgrApproval || ', pjsp:' || pjMgrApproval || '}'  from wk_timesheet ts join wk_timesheetapproval ta on ta.timesheetid=ts.timesheetid and ta.timesheetdetailid=-1 where ts.projectid=" + projectId + " and ts.taskid=" + taskId + " and ts.userid=" + userId + " and ts.timestartdate = to_date('" + start + "', 'yyyy-mm-dd')" + " and ts.timeenddate = to_date('" + end + "', 'yyyy-mm-dd')";
		String retstr = manager.executeQueryString(sql);
		if (retstr == null || "".equals(retstr)) {
			retstr = "{dptsp: '0', pjsp: '0'}";
		}
		return retstr;
	}

	/**
	 * Returns hours and overtime for one day of one timesheet as SQL-built text such as {n: 8,
	 * o:0}; type is the TIMESHEETDETAILID, 1 to 7. A null result, the literal string "null" and
	 * any error all give an empty string.
	 */
	public String getManHour(DBManager manager, int userId, String projectId,
			String taskId, int type, String startDate, String endDate) throws Exception {
		StringBuffer sql = new StringBuffer();
		String hour = "";
		try{
			projectId = toNumber(projectId);
			taskId = toNumber(taskId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			sql.append("SELECT '{n: ' || MANHOUR || ', o:' || manovertime || '}' FROM WK_TIMESHEET A");
			sql.append(" LEFT JOIN WK_TIMESHEETDETAIL B ");
			sql.append(" ON A.TIMESHEETID = B.TIMESHEETID ");
			sql.append(" WHERE A.USERID = ");
			sql.append(userId);
			sql.append(" AND A.PROJECTID = ");
			sql.append(projectId);
			sql.append(" AND A.TASKID = ");
			sql.append(taskId);
			// The filter on B in WHERE makes the LEFT JOIN act as an inner match, so a header
			// without that day's detail row returns nothing.
			sql.append(" AND B.TIMESHEETDETAILID = ");
			sql.append(type);
			sql.append(" AND A.TIMESTARTDATE = ");
			sql.append("TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND A.TIMEENDDATE = TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD')");
			hour = manager.executeQueryString(sql.toString());
			// Both a Java null and the text "null" are tested, since either can come back when no
			// row matches.
			if ("null".equals(hour) || null == hour) {
				hour = "";
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage(), e);
		}
		return hour;
	}

	/**
	 * 获取该周任务的工作日志记录
	 * @param manager
	 * @param userId
	 * @param projectId
	 * @param taskId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Hashtable getTimeSheetID(DBManager manager, int userId, String projectId, String taskId, String startDate, String endDate)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		Hashtable timeSheetId = new Hashtable();
		try{
			projectId = toNumber(projectId);
			taskId = toNumber(taskId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			// Returns every column of the matching row, including the custom columns that
			// getActionTypeName reads through typeField.
			sql.append("SELECT * FROM WK_TIMESHEET A");
			sql.append(" WHERE A.USERID = ");
			sql.append(userId);
			sql.append(" AND A.PROJECTID = ");
			sql.append(projectId);
			sql.append(" AND A.TASKID = ");
			sql.append(taskId);
			sql.append(" AND A.TIMESTARTDATE = ");
			sql.append("TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND A.TIMEENDDATE = TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD')");
			// On a validation or query failure the empty Hashtable created above is returned and
			// only the message is logged, without the stack trace.
			timeSheetId = manager.executeQueryHashtable(sql.toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
		}
		return timeSheetId;
	}

	/**
	 * 后台保存当前一周的所有任务的工作日志
	 * 保存操作
	 * @param manager
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public String saveTimeSheetData(DBManager manager, String startDate,
			String endDate, int userId, String datas, String type) throws Exception {
		Vector rs = new Vector();
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		// Loaded outside the try and without option lists, so a failure here propagates. Its
		// 0-based order decides which incoming field, from index 10 on, feeds which custom column.
		HashMap timeSheetType = getTimeSheetType(manager, false);//获得用户自定义列
		try{
			// Null or empty input counts as nothing to save and reports success without touching
			// the database.
			if (datas == null || datas.length() <= 0) {
				return "true";
			}
			type = toNumber(type);
			// Rows are separated by "<p>" and fields by commas. Fields 0 to 6 are the days as
			// hours{split}overtime, 7 is the project id, 8 the timesheet id (blank for a new row),
			// 9 the task id, and 10 onward the custom values. Example:
			// "8{split}1,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,101,,5001,3"
			// inserts a sheet for task 5001 in project 101, with the first custom column set to 3.
			String[] data = datas.split("<p>");
			for (int i = 0; i < data.length; i++) {
				String[] temp = data[i].split(",");
				// zeroFlag stays true only if every day reads exactly "0" for both hours and
				// overtime; "0.0" counts as non-zero. An all-zero row is still saved but never
				// submitted.
				boolean zeroFlag = true;//标示是否全为0
				for (int j = 0; j < 7; j++) {
					String[] d = temp[j].split("\\{split\\}");
					if (!"0".equals(d[0]) || !"0".equals(d[1])) {
						zeroFlag = false;
						break;
					}
				}
				// A non-blank field 8 means an existing sheet: its custom columns and its seven
				// detail rows are updated in place, keyed only by that id.
				if (!"".equals(temp[8].trim())) {//timesheetid
					temp[8] = toNumber(temp[8]);
					sql.setLength(0);
					StringBuffer sqlTemp = new StringBuffer();
					for (int ii=0; ii<timeSheetType.size(); ii++) {
						// String.split drops trailing empty fields, so a row whose last custom
						// values are blank is shorter than 10 plus the column count. The bound
						// check stops reads past its end, and a blank value leaves its stored
						// column unchanged.
						if (10+ii < temp.length) {
							if (!temp[10+ii].equals("")) {
								if (sqlTemp.length() > 0) {
									sqlTemp.append(",");
								}
								// timeSheetType is keyed by position 0, 1, 2 and so on; the type
								// code at that position picks the WK_TIMESHEET column from
								// typeField.
								sqlTemp.append(typeField.get(((TimeSheetTypeVO)timeSheetType.get(ii)).getTypeID()));
								sqlTemp.append(" = ");
								sqlTemp.append(toNumber(temp[10+ii]));
							}
						}
					}
					// When no custom value was sent, no header UPDATE is queued at all.
					if (sqlTemp.length() > 0) {
						sql.append("UPDATE WK_TIMESHEET SET ").append(sqlTemp).append(" WHERE TIMESHEETID = ").append(temp[8]);
						list.add(sql.toString());
					}

					for (int j = 1; j <= 7; j++) {
						// Each day is split into hours and overtime: "8{split}1" gives 8 and 1. A
						// day text without {split} leaves detail[1] out of range, which ends in
						// the catch and returns "false".
						String[] detail = temp[j-1].trim().split("\\{split\\}");
						sql.setLength(0);
						sql.append("UPDATE WK_TIMESHEETDETAIL SET MANHOUR = ");
						sql.append(toNumber(detail[0]));
						sql.append(", MANOVERTIME = ");
						sql.append(toNumber(detail[1]));
						sql.append(",SUBMITSTATE=");
						sql.append(type);
						sql.append(" WHERE TIMESHEETID = ");
						sql.append(temp[8]);
						sql.append(" AND TIMESHEETDETAILID = ");
						sql.append(j);
						// Days whose APPROVALSTATE is 1 are left untouched, and NVL makes a null
						// state count as 0 so those days are updated. SUBMITSTATE takes the
						// request's type, so a save with type 0 writes 0 there.
						sql.append(" AND NVL(APPROVALSTATE, 0) <> 1");
						list.add(sql.toString());
					}
					// Submitting (type "1") a row with any non-zero value also clears earlier
					// approval data, sets the approval state back to 0 and stamps the current
					// submit date. clearApprovalInfo appends its statements to the same list, so
					// they run in this batch before the updates below.
					if ("1".equals(type) && !zeroFlag) {
						String currentDate = DateUtil.convertDateToString(new java.util.Date());
						/**
						 * 清除该时间表的审批信息
						 */
						TimeSheetApprover approver = new TimeSheetApprover(null, null);
						// The approver is built without a database manager or DAO and is used only
						// to add statements to the list. temp[8] already passed toNumber, but
						// Integer.parseInt also needs a whole number in int range, otherwise the
						// save returns "false".
						approver.clearApprovalInfo(Integer.parseInt(temp[8]), list);
						// approvalState=0 ==> 待审核
						sql.setLength(0);
						sql.append("UPDATE WK_TIMESHEETDETAIL SET SUBMITSTATE = 1, approvalstate=0, SUBMITDATE = ");
						sql.append(DateUtil.convertDate(currentDate));
						sql.append(" WHERE TIMESHEETID = ");
						sql.append(temp[8]);
						// This detail UPDATE reads the header's SUBMITSTATE through a subquery, so
						// it must sit in the list before the header UPDATE that sets that state to
						// 1; in the other order the subquery would already see 1 and skip every
						// detail row. When the sheet was already submitted, neither statement
						// changes anything.
						sql.append(" AND (SELECT WT.SUBMITSTATE FROM WK_TIMESHEET WT WHERE WT.TIMESHEETID = " + temp[8] + ") <> 1");
						list.add(sql.toString());

						sql.setLength(0);
						sql.append("UPDATE WK_TIMESHEET SET SUBMITSTATE = 1, approvalstate=0, SUBMITDATE = ");
						sql.append(DateUtil.convertDate(currentDate));
						sql.append(" WHERE TIMESHEETID = ");
						sql.append(temp[8]);
						sql.append(" AND SUBMITSTATE <> 1");
						list.add(sql.toString());
					}
				} else {//TIMESHEETID为空
					// New sheet: the dates are checked only on this branch, because the update
					// branch keys everything on the timesheet id alone.
					startDate = toDateText(startDate);
					endDate = toDateText(endDate);
					sql.setLength(0);
					StringBuffer sqlTemp = new StringBuffer();
					StringBuffer sqlTemp2 = new StringBuffer();
					for (int ii=0; ii<timeSheetType.size(); ii++) {
						if (10+ii < temp.length) {
							if (!temp[10+ii].equals("")) {
								// Each custom column name and its value get a leading comma, so
								// both buffers can follow the fixed column and value lists
								// directly and stay aligned by position.
								sqlTemp.append(",");
								sqlTemp.append(typeField.get(((TimeSheetTypeVO)timeSheetType.get(ii)).getTypeID()));
								sqlTemp2.append(",");
								sqlTemp2.append(toNumber(temp[10+ii]));
							}
						}
					}
					// TASKTYPE is always written on insert; when the incoming row gave no value
					// for it, -1 is used.
					if (sqlTemp.indexOf(",TASKTYPE") < 0) {
						sqlTemp.append(",TASKTYPE");
						sqlTemp2.append(",-1");
					}
					// One new id per incoming row, fetched before the batch runs. The seven detail
					// inserts below reuse it as their TIMESHEETID, and the submit updates target
					// it.
					long newId = new UIDGenerator().getNewID(manager, "timesheetid");//生成一个新的
					sql.append("INSERT INTO WK_TIMESHEET(USERID");
					sql.append(",SUBMITSTATE");
					sql.append(",APPROVALSTATE");
					sql.append(",APPROVALUSERID");
					sql.append(",TASKID");
					sql.append(",TIMESHEETID");
					sql.append(",PROJECTID");
					sql.append(",TIMESTARTDATE");
					sql.append(",TIMEENDDATE");
					sql.append(sqlTemp);
					sql.append(") VALUES(");
					sql.append(userId);
					// New headers start at SUBMITSTATE 0, APPROVALSTATE 0 and APPROVALUSERID -1
					// whatever type says; a submission is applied by the updates queued further
					// down.
					sql.append(",0");
					sql.append(",0");
					sql.append(",-1");
					sql.append(",");
					sql.append(toNumber(temp[9]));
					sql.append(",");
					sql.append(newId);
					sql.append(",");
					sql.append(toNumber(temp[7]));
					sql.append(",TO_DATE('");
					sql.append(startDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(",TO_DATE('");
					sql.append(endDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(sqlTemp2);
					sql.append(")");
					list.add(sql.toString());
					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd");
					for (int j = 1; j <= 7; j++) {
						String[] detail = temp[j-1].trim().split("\\{split\\}");
						sql.setLength(0);
						sql.append("INSERT INTO WK_TIMESHEETDETAIL(TIMESHEETID");
						sql.append(",TIMESHEETDETAILID");
						sql.append(",MANHOUR,MANOVERTIME");
						sql.append(",TIMESHEETDATE");
						sql.append(",SUBMITSTATE");
						sql.append(",APPROVALSTATE");
						sql.append(",APPROVALUSERID) VALUES (");
						sql.append(newId);
						sql.append(",");
						sql.append(j);
						sql.append(",");
						sql.append(toNumber(detail[0]));
						sql.append(",");
						sql.append(toNumber(detail[1]));
						sql.append(",");
						// TIMESHEETDATE for detail j is startDate plus j-1 days: j=1 is the start
						// day and j=7 is six days later, matching the mon..sun order used on load.
						sql.append(DateUtil.convertDate(DateUtil2.toString(DateUtil.addDays(sdf.parse(startDate), j-1), false)));
						sql.append(",0");
						sql.append(",0");
						sql.append(",-1)");
						list.add(sql.toString());
					}
					// Submitting a new non-zero row only sets SUBMITSTATE and SUBMITDATE on the
					// header and details. Nothing needs clearing, since those rows are created in
					// this same batch with an approval state of 0.
					if ("1".equals(type) && !zeroFlag) {
						String currentDate = DateUtil.convertDateToString(new java.util.Date());
						sql.setLength(0);
						sql.append("UPDATE WK_TIMESHEETDETAIL SET SUBMITSTATE = 1, SUBMITDATE = ");
						sql.append(DateUtil.convertDate(currentDate));
						sql.append(" WHERE TIMESHEETID = ");
						sql.append(newId);
						sql.append(" AND SUBMITSTATE <> 1");
						list.add(sql.toString());

						sql.setLength(0);
						sql.append("UPDATE WK_TIMESHEET SET SUBMITSTATE = 1, SUBMITDATE = ");
						sql.append(DateUtil.convertDate(currentDate));
						sql.append(" WHERE TIMESHEETID = ");
						sql.append(newId);
						sql.append(" AND SUBMITSTATE <> 1");
						list.add(sql.toString());
					}
				}
			}
			// All statements from every row run in one executeBatch. A validation or parse error
			// while the list is built returns "false" before anything runs.
			manager.executeBatch(list);
			return "true";
		} catch(Exception e){
			e.printStackTrace();
			log.error("[message]:" + e.getMessage());
			return "false";
		}
	}

	/**
	 * 删除工作日志
	 * @param manager
	 * @param TimeSheetId
	 * @return
	 * @throws Exception
	 */
	public String removeTimeSheetData(DBManager manager, String TimeSheetId) throws Exception {
		List list = new ArrayList();
		try{
			TimeSheetId = toNumber(TimeSheetId);
			// Header and details are deleted together in a batch of their own. A non-numeric id
			// returns "false" and runs nothing.
			list.add("DELETE FROM WK_TIMESHEET WHERE TIMESHEETID = " + TimeSheetId);
			list.add("DELETE FROM WK_TIMESHEETDETAIL WHERE TIMESHEETID = " + TimeSheetId);
			manager.executeBatch(list);
			return "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			return "false";
		}
	}

	/**
	 * 删除任务<br>
	 * 先删除工作日志，如果有的话；
	 * 非回滚时，插补任务直接删除相关数据，其他任务取消该周的显示
	 * @param manager
	 * @param startDate
	 * @param endDate
	 * @param TimeSheetId
	 * @param projectId
	 * @param taskId
	 * @param taskType
	 * @param userId
	 * @param rollBackFlag
	 * @return
	 * @throws Exception
	 */
	public String delTimeSheetData(DBManager manager, String startDate,
			String endDate, String TimeSheetId, String projectId, String taskId, String taskType,
			int userId, String rollBackFlag) throws Exception {
		ArrayList list = new ArrayList();
		try {
			//删除工作日志
			if (!"".equals(TimeSheetId) && !"null".equals(TimeSheetId)) {
				// The hours are deleted right away by removeTimeSheetData in its own batch, so
				// they stay deleted even if the show-row steps below fail. An empty string and the
				// literal "null" both mean there is no sheet.
				if (!"true".equals(removeTimeSheetData(manager, TimeSheetId))) {
					return "false";
				}
			}
			// With rollBackFlag "1" only the sheet is removed, and the task's visibility for the
			// week stays as it was.
			if (!"1".equals(rollBackFlag)) {
				if (!"3".equals(taskType)) {
					// isDelete with flag 0 and type -1 checks whether any user-added show row
					// exists for this task and week. If none does, the task appeared on its own,
					// so its show rows are cleared and a hide row (FLAG=1) of the task's type is
					// queued to keep it off this week.
					if (!isDelete(manager, startDate, endDate, projectId, taskId, userId, 0, -1)) {//该任务是否为该周手动添加
						delTimeSheetShow(manager, startDate, endDate, taskId, userId, list, "", projectId);
						//标记该任务在该周不显示
						setTimeSheetData(manager, startDate, endDate, projectId, taskId, taskType, userId, 1, list);
					} else {
						// The task was added by hand this week, so removing its show rows is
						// enough to drop it from the grid.
						delTimeSheetShow(manager, startDate, endDate, taskId, userId, list, "", projectId);
					}
				}
				// Type 3 marks a task without a WBS code, as created by addPlanOutTask. It is
				// deleted outright together with the user's assignment instead of being hidden.
				if ("3".equals(taskType)) {
					delPlanOutTask(manager, taskId, userId, list);
				}
			}
			// Runs the show-row or task deletions queued above; on a rollback the list is empty.
			manager.executeBatch(list);
			return "true";
		} catch(Exception e) {
			log.error("[message]:" + e.getMessage());
			return "false";
		}
	}

	/**
	 * Queues one DELETE of show rows for the user, task, project and week; an empty type removes
	 * rows of every type. Minus signs are stripped because show rows store items under their
	 * positive ID, so "-15" deletes the rows for 15. On a validation error nothing is queued and
	 * only a log entry remains.
	 */
	public void delTimeSheetShow(DBManager manager, String startDate,
			String endDate, String taskId, int userId, List list, String type, String projectId) throws Exception {
		StringBuffer sql = new StringBuffer();
		try{
			taskId = toNumber(taskId);
			projectId = toNumber(projectId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			if (!"".equals(type)) {
				type = toNumber(type);
			}
			sql.append("DELETE FROM WK_TIMESHEETSHOW");
			sql.append(" WHERE USERID = ");
			sql.append(userId);
			sql.append(" AND TASKID = ");
			// After toNumber the id holds only digits and at most a leading sign, so removing "-"
			// yields the positive form.
			sql.append(taskId.replace("-", ""));
			sql.append(" AND PROJECTID = ");
			sql.append(projectId);
			sql.append(" AND STARTDATE ");
			sql.append(" = TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND ENDDATE ");
			sql.append(" = TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD')");
			if (!"".equals(type)) {
				sql.append(" AND TYPE = ");
				sql.append(type);
			}
			list.add(sql.toString());
		} catch(Exception e){
			log.error("[message]:" + e.getMessage());
		}
	}

	/**
	 * Queues an INSERT of a show row unless an identical row (same user, project, task, week, flag
	 * and type) already exists. The existence check runs now against the table as it stands, not
	 * against statements already waiting in list.
	 */
	public void setTimeSheetData(DBManager manager, String startDate,
			String endDate, String projectId, String taskId, String taskType, int userId, int flag, List list)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		try{
			projectId = toNumber(projectId);
			taskId = toNumber(taskId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			taskType = toNumber(taskType);
			sql2.append("SELECT * FROM WK_TIMESHEETSHOW");
			sql2.append(" WHERE USERID = ");
			sql2.append(userId);
			sql2.append(" AND PROJECTID = ");
			sql2.append(projectId);
			sql2.append(" AND TASKID = ");
			sql2.append(taskId.replace("-", ""));
			sql2.append(" AND STARTDATE = TO_DATE('");
			sql2.append(startDate);
			sql2.append("','YYYY-MM-DD')");
			sql2.append(" AND ENDDATE = TO_DATE('");
			sql2.append(endDate);
			sql2.append("','YYYY-MM-DD') AND FLAG = ");
			sql2.append(flag);
			sql2.append(" AND TYPE = ");
			sql2.append(taskType);
			// Fewer than one matching row means none exists, so the insert is queued.
			if (manager.executeQueryVector3(sql2.toString()).size()<1) {
				// The VALUES list is positional. It depends on WK_TIMESHEETSHOW's columns being
				// ordered user, project, task, start date, end date, flag, type, the same fields
				// the check above filters on.
				sql.append("INSERT INTO WK_TIMESHEETSHOW VALUES(");
				sql.append(userId);
				sql.append(",");
				sql.append(projectId);
				sql.append(",");
				sql.append(taskId.replace("-", ""));
				sql.append(",TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(",TO_DATE('");
				sql.append(endDate);
				sql.append("','YYYY-MM-DD'),");
				sql.append(flag);
				sql.append(",");
				sql.append(taskType);
				sql.append(")");
				list.add(sql.toString());
			}
		} catch (Exception e){
			log.error("[message]:" + e.getMessage());
		}
	}

	/**
	 * 判断该周是否存在该任务指定标记的显示记录
	 * @param manager
	 * @param startDate
	 * @param endDate
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	public boolean isDelete(DBManager manager, String startDate, String endDate, String projectId, String taskId,
		int userId, int flag, int type) throws Exception {
		// Returns true when a show row with the given flag exists for the user, the task with its
		// sign stripped, and the week. A single existing row is enough, and validation failures
		// propagate.
		taskId = toNumber(taskId);
		startDate = toDateText(startDate);
		endDate = toDateText(endDate);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM WK_TIMESHEETSHOW");
		sql.append(" WHERE USERID = ");
		sql.append(userId);
		sql.append(" AND TASKID = ");
		sql.append(taskId.replace("-", ""));
		sql.append(" AND STARTDATE ");
		sql.append(" = TO_DATE('");
		sql.append(startDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND ENDDATE ");
		sql.append(" = TO_DATE('");
		sql.append(endDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND FLAG = ");
		sql.append(flag);
		// A type above 0 adds a TYPE filter; callers pass -1 to match any type.
		if (type > 0) {
			sql.append(" AND TYPE = ");
			sql.append(type);
		}
		// A null or empty result both count as no row.
		Hashtable vc = manager.executeQueryHashtable(sql.toString());
		if (vc != null && vc.size()>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Queues deletion of the task row and then of this user's assignment to it; assignments of
	 * other users to the task are not touched.
	 */
	public void delPlanOutTask(DBManager manager, String taskStr, int userId, List list) throws Exception {
		//删除操作
		StringBuffer sql = new StringBuffer();
		//删除资源安排信息
		StringBuffer sql1 = new StringBuffer();
		try{
			taskStr = toNumber(taskStr);
			sql.append("DELETE FROM TK_BASEINFO");
			sql.append(" WHERE TASKID = ");
			sql.append(taskStr);
			sql1.append("DELETE FROM TK_ASSIGNMENT");
			sql1.append(" WHERE USERID = ");
			sql1.append(userId);
			sql1.append(" AND TASKID = ");
			sql1.append(taskStr);
			list.add(sql.toString());
			list.add(sql1.toString());
		} catch(Exception e){
			log.error("[message]:" + e.getMessage());
		}
	}

	/**
	 * 像数据库中30天内任务或90天内任务相应的表中添加新的记录
	 * @param manager
	 * @param startDate
	 * @param endDate
	 * @param projectId
	 * @param planOutTask，插补任务名称，以;;;分隔
	 * @param planTask，任务IDs形式：1,2,3
	 * @param planTask2，问题和风险IDs形式：1,2,3
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String addTimeSheetData(DBManager manager, String startDate, String endDate,
			String projectId, String planOutTask, String planTask, String planTask2, int userId)
			throws Exception {
		// Builds one list in three steps: show-row toggles for tasks (type "1"), new hand-made
		// tasks, then toggles for work items (type "2"). The batch runs only after all three steps
		// succeed.
		ArrayList list = new ArrayList();
		try{
			addTask(manager, startDate, endDate, projectId, planTask, userId, list, "1");//30天内的任务
			String result = addPlanOutTask(manager, startDate, endDate, projectId, planOutTask, userId, list);//添加插补任务
			// A duplicate name makes addPlanOutTask return the bracketed name list. It is returned
			// here and the whole list, including the task toggles already queued, is discarded
			// unexecuted.
			if (!"true".equals(result)) {
				return result;
			}
			addTask(manager, startDate, endDate, projectId, planTask2, userId, list, "2");//添加项目相关的问题和风险
			manager.executeBatch(list);
			return "true";
		} catch(Exception e){
			log.error("[message]:" + e.getMessage());
			return "false";
		}
	}

	/**
	 * 添加该周显示的任务
	 * @param manager
	 * @param startDate
	 * @param endDate
	 * @param taskStr，任务IDs形式：1,2,3
	 * @throws Exception
	 */
	public void addTask(DBManager manager, String startDate, String endDate,
			String projectId, String taskStr, int userId, List list, String type)
			throws Exception {
		// Each listed id toggles. An existing hide row (FLAG=1) of this type is deleted; otherwise
		// a user-added row (FLAG=0) is queued unless one is already present. Example: "12,15" with
		// 12 hidden unhides 12 and adds 15. An empty string or "null" instead deletes every
		// user-added row of this type for the project and week. taskStr must not be null, since it
		// is split before the check.
		String[] str = taskStr.split(",");
		if (!"".equals(taskStr.trim()) && !"null".equals(taskStr.trim())) {
			for(int i=0; i<str.length; i++){
				// type is parsed as an int; addTimeSheetData passes "1" for tasks and "2" for work
				// items, so the hide-row lookup matches only rows of that kind.
				if (isDelete(manager, startDate, endDate, projectId, str[i], userId, 1, Integer.parseInt(type))) {
					delTimeSheetShow(manager, startDate, endDate, str[i], userId, list, type, projectId);
				} else {
					setTimeSheetData(manager, startDate, endDate, projectId, str[i], type, userId, 0, list);
				}
			}
		} else {
			//清空该周选中的taskId
			projectId = toNumber(projectId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			type = toNumber(type);
			StringBuffer sql2 = new StringBuffer();
			sql2.append("DELETE FROM WK_TIMESHEETSHOW");
			sql2.append(" WHERE USERID = ");
			sql2.append(userId);
			sql2.append(" AND PROJECTID = ");
			sql2.append(projectId);
			sql2.append(" AND STARTDATE ");
			sql2.append(" = TO_DATE('");
			sql2.append(startDate);
			sql2.append("','YYYY-MM-DD')");
			sql2.append(" AND ENDDATE ");
			sql2.append(" = TO_DATE('");
			sql2.append(endDate);
			sql2.append("','YYYY-MM-DD')");
			sql2.append(" AND FLAG=0 AND TYPE=");
			sql2.append(type);
			list.add(sql2.toString());
		}
	}

	/**
	 * Each name separated by ";;;" becomes a new TK_BASEINFO task planned over the week, plus an
	 * assignment of the user, both queued in list. The result is "true", or the duplicate names as
	 * "[A],[B]".
	 */
	public String addPlanOutTask(DBManager manager, String startDate,
			String endDate, String projectId, String str, int userId, List list) throws Exception {
		String[] taskName = str.split(";;;");
		String msg = "";
		UIDGenerator uid = new UIDGenerator();
		long taskId = 0l;
		long assignmentId = 0l;

		java.util.Date date = new java.util.Date();
		String currentTime = DateUtil.convertDateToString(date);
		for(int i=0; i<taskName.length; i++){
			// Entries equal to the fixed placeholder text are skipped and create no task.
			if (!"输入名称".equals(taskName[i])) {
				projectId = toNumber(projectId);
				startDate = toDateText(startDate);
				endDate = toDateText(endDate);
				int num = isHavePlanOutTask(manager, taskName[i], startDate, endDate, userId, projectId);//判断添加任务是否重复
				// A name already used by a matching task is added to msg, but its insert is still
				// queued; addTimeSheetData then discards the whole list.
				if (num >= 1) {
					msg += "[" + taskName[i] + "],";
				}
				StringBuffer sql = new StringBuffer();
				StringBuffer sql2 = new StringBuffer();
				// Ids come from UIDGenerator before the batch runs. The task is inserted without a
				// WBS code, which makes it type 3 in getTaskJson and a match for
				// isHavePlanOutTask.
				taskId = uid.getNewID(manager, "taskid");
				sql.append("INSERT INTO TK_BASEINFO(TASKID,PROJECTID,");
				sql.append("TASKNAME,MODIFYDATE,MODIFYPERSON,");
				sql.append("PLANSTARTDATE,PLANENDDATE,CONSTRAINTTYPE,");
				sql.append("TIMESHEETFLAG,TASKTYPE,CREATOR) VALUES(");
				sql.append(taskId);
				sql.append(",");
				sql.append(projectId);
				sql.append(",'");
				// Single quotes are doubled so the name stays inside its SQL string literal.
				sql.append(taskName[i].replace("'", "''"));
				sql.append("',");
				sql.append(DateUtil.convertDate(currentTime));
				sql.append(",");
				sql.append(userId);
				sql.append(",TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(",TO_DATE('");
				sql.append(endDate);
				sql.append("','YYYY-MM-DD')");
				// Fixed values for CONSTRAINTTYPE, TIMESHEETFLAG, TASKTYPE and CREATOR, in that
				// order: 0, 1, 0, 0.
				sql.append(",0,1,0,0)");
				list.add(sql.toString());
				//添加资源安排信息
				assignmentId = uid.getNewID(manager, "tk_assignmentid");
				sql2.append("INSERT INTO TK_ASSIGNMENT");
				sql2.append("(ASSIGNMENTID,USERID,TASKID,PROJECTID)");
				sql2.append(" VALUES(");
				sql2.append(assignmentId);
				sql2.append(",");
				sql2.append(userId);
				sql2.append(",");
				sql2.append(taskId);
				sql2.append(",");
				sql2.append(projectId);
				sql2.append(")");
				list.add(sql2.toString());
			}
		}
		// Drops the last comma: "[A],[B]," becomes "[A],[B]".
		if (msg.length()>0) {
			return msg.substring(0, msg.length()-1);
		}
		return "true";
	}

	/**
	 * Counts joined rows for tasks in the project that have no WBS code, are assigned to the user,
	 * have plan dates exactly equal to the week and have exactly this name. projectId is used as
	 * given, so callers check it first, as addPlanOutTask does.
	 */
	public int isHavePlanOutTask(DBManager manager, String taskName, String startDate,
			String endDate, int userId, String projectId) throws Exception {
		startDate = toDateText(startDate);
		endDate = toDateText(endDate);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM TK_BASEINFO A");
		sql.append(" LEFT JOIN TK_ASSIGNMENT B");
		sql.append(" ON A.TASKID = B.TASKID");
		sql.append(" WHERE A.WBSCODE IS NULL");
		sql.append(" AND A.PROJECTID = ");
		sql.append(projectId);
		sql.append(" AND B.USERID = ");
		sql.append(userId);
		sql.append(" AND A.PLANSTARTDATE ");
		sql.append(" = TO_DATE('");
		sql.append(startDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND A.PLANENDDATE ");
		sql.append(" = TO_DATE('");
		sql.append(endDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND A.TASKNAME = '");
		sql.append(String.valueOf(taskName).replace("'", "''"));
		sql.append("'");
		return manager.executeQueryVector3(sql.toString()).size();
	}

	/**
	 * 点击添加按钮显示的可以添加任务列表（包括90天内任务）
	 * @param manager
	 * @param startDate，要添加的周的周开始日期
	 * @param endDate，添加周的周结束日期
	 * @return json，返回的任务json串
	 * @throws Exception
	 */
	public String getTaskList(DBManager manager, String startDateCurrent,
			String endDateCurrent, String startDate, String endDate,
			String projectId, String taskName, String beLink, int userId, String taskType)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		StringBuffer json = new StringBuffer();
		try{
			// Builds the candidate list for adding tasks to a target week (startDate..endDate)
			// while the grid shows the current week (startDateCurrent..endDateCurrent). Objects
			// carry name, id, assignee names and plan range, comma-separated, without brackets or
			// a final comma. An error returns whatever was built up to that point.
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyPattern("yyyy-MM-dd");
			// taskType "2" lists only the tasks already added by hand to the target week (FLAG=0,
			// TYPE=1); the current-week dates are neither checked nor used on this path.
			if ("2".equals(taskType)) {//运营工作选中列表
				sql.append("SELECT * FROM WK_TIMESHEETSHOW a");
				sql.append(" LEFT JOIN TK_BASEINFO B");
				sql.append(" ON A.TASKID = B.TASKID");
				sql.append(" WHERE A.USERID = ");
				sql.append(userId);
				sql.append(" AND A.PROJECTID = ");
				sql.append(projectId);
				sql.append(" AND A.STARTDATE ");
				sql.append(" = TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND A.ENDDATE ");
				sql.append(" = TO_DATE('");
				sql.append(endDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND A.FLAG = 0 AND A.TYPE = 1");
			} else {
				startDateCurrent = toDateText(startDateCurrent);
				endDateCurrent = toDateText(endDateCurrent);
				//默认选中当前周的所有任务
				if (startDateCurrent.equals(startDate) && endDateCurrent.equals(endDate)) {
					StringBuffer sql3 = new StringBuffer();
					sql3.append("SELECT * FROM WK_TIMESHEETSHOW a");
					sql3.append(" LEFT JOIN TK_BASEINFO B");
					sql3.append(" ON A.TASKID = B.TASKID");
					sql3.append(" WHERE A.USERID = ");
					sql3.append(userId);
					sql3.append(" AND A.PROJECTID = ");
					sql3.append(projectId);
					sql3.append(" AND A.STARTDATE ");
					sql3.append(" = TO_DATE('");
					sql3.append(startDate);
					sql3.append("','YYYY-MM-DD')");
					sql3.append(" AND A.ENDDATE ");
					sql3.append(" = TO_DATE('");
					sql3.append(endDate);
					sql3.append("','YYYY-MM-DD')");
					sql3.append(" AND A.FLAG = 1 AND A.TYPE = 1");//显示（用户选择显示的）
					sql3.append(" AND B.DELFLAG=0");

					// The name filter is skipped for an empty value, the literal "null" and a
					// fixed placeholder string. Otherwise it is a substring LIKE with single
					// quotes doubled.
					if (!"".equals(taskName)  &&  !"null".equals(taskName) && !"快速查找".equals(taskName)) {
						sql3.append(" AND B.TASKNAME LIKE '%" + String.valueOf(taskName).replace("'", "''") + "%'");
					}

					for (Hashtable<String, String> temp : (Vector<Hashtable>) manager.executeQueryVector3(sql3.toString())) {
						String taskId = temp.get("TASKID").toString();
						json.append("{'name':'");
						json.append(WebUITools.escapeJs(temp.get("TASKNAME")));
						json.append("','taskid':'");
						json.append(taskId);
						json.append("','resources':'");
						json.append(getTaskResources(manager, userId, taskId));
						json.append("','sedate':'");
						// parse(String) reads only the leading yyyy-MM-dd and ignores any time
						// part that follows in the stored text.
						json.append(DateUtil2.toString(sdf.parse(temp.get("PLANSTARTDATE").toString()), false));
						json.append("至");
						json.append(DateUtil2.toString(sdf.parse(temp.get("PLANENDDATE").toString()), false));
						json.append("'},");
					}
				}
				// The main list covers tasks of the project assigned to the user whose plan or
				// forecast window overlaps the current week. The conditions after it narrow the
				// set.
				sql.append("SELECT * FROM TK_BASEINFO A");
				sql.append(" LEFT JOIN TK_ASSIGNMENT B ");
				sql.append(" ON A.TASKID = B.TASKID  ");
				sql.append(" WHERE A.PROJECTID = ");
				sql.append(projectId);
				sql.append(" AND B.USERID = ");
				sql.append(userId);
				sql.append(" AND ((A.PLANENDDATE ");
				sql.append(" >= TO_DATE('");
				sql.append(startDateCurrent);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND A.PLANSTARTDATE ");
				sql.append(" <= TO_DATE('");
				sql.append(endDateCurrent);
				sql.append(" 23:59:59','YYYY-MM-DD HH24:MI:SS'))");
				sql.append(" OR (A.FORECASTENDDATE ");
				sql.append(" >= TO_DATE('");
				sql.append(startDateCurrent);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND A.FORECASTSTARTDATE ");
				sql.append(" <= TO_DATE('");
				sql.append(endDateCurrent);
				sql.append(" 23:59:59','YYYY-MM-DD HH24:MI:SS')))");
				// Excludes tasks already added by hand to the target week, so they are not offered
				// twice.
				sql.append(" AND A.TASKID NOT IN (");
				//没选中该周任务
				sql.append(" SELECT TASKID FROM WK_TIMESHEETSHOW");
				sql.append(" WHERE USERID = ");
				sql.append(userId);
				sql.append(" AND PROJECTID = ");
				sql.append(projectId);
				sql.append(" AND STARTDATE ");
				sql.append(" = TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND ENDDATE ");
				sql.append(" = TO_DATE('");
				sql.append(endDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND FLAG = 0 AND TYPE = 1)");
				// Excludes tasks that already overlap the target week, since those show there
				// without being added. Only tasks with a WBS code that are not deleted remain.
				sql.append(" AND A.TASKID NOT IN (");
				//当前周和该周查找到的任务相同
				sql.append(" SELECT A.TASKID FROM TK_BASEINFO A");
				sql.append(" LEFT JOIN TK_ASSIGNMENT B ");
				sql.append(" ON A.TASKID = B.TASKID  ");
				sql.append(" WHERE A.PROJECTID = ");
				sql.append(projectId);
				sql.append(" AND B.USERID = ");
				sql.append(userId);
				sql.append(" AND ((A.PLANENDDATE ");
				sql.append(" >= TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND A.PLANSTARTDATE ");
				sql.append(" <= TO_DATE('");
				sql.append(endDate);
				sql.append(" 23:59:59','YYYY-MM-DD HH24:MI:SS'))");
				sql.append(" OR (A.FORECASTENDDATE ");
				sql.append(" >= TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND A.FORECASTSTARTDATE ");
				sql.append(" <= TO_DATE('");
				sql.append(endDate);
				sql.append(" 23:59:59','YYYY-MM-DD HH24:MI:SS'))))");
				sql.append(" AND A.WBSCODE IS NOT NULL");
				sql.append(" AND A.DELFLAG=0");
				if (!"".equals(taskName)  &&  !"null".equals(taskName) && !"快速查找".equals(taskName)) {
					sql.append(" AND A.TASKNAME LIKE '%" + String.valueOf(taskName).replace("'", "''") + "%'");
				}
			}
			for (Hashtable<String, String> temp : (Vector<Hashtable>) manager.executeQueryVector3(sql.toString())) {
				String taskId = temp.get("TASKID").toString();
				json.append("{'name':'");
				json.append(WebUITools.escapeJs(temp.get("TASKNAME")));
				json.append("','taskid':'");
				json.append(taskId);
				json.append("','resources':'");
				json.append(getTaskResources(manager, userId, taskId));
				json.append("','sedate':'");
				json.append(DateUtil2.toString(sdf.parse(temp.get("PLANSTARTDATE").toString()), false));
				json.append("至");
				json.append(DateUtil2.toString(sdf.parse(temp.get("PLANENDDATE").toString()), false));
				json.append("'},");
			}
		} catch (Exception e){
			log.error("[message]:" + e.getMessage());
		}
		// Trims the last comma; an empty result stays empty.
		if (json.length()>0) {
			return json.substring(0, json.length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * 获取任务的资源
	 * @param manager
	 * @param taskId任务Id
	 * @return String 返回资源名称串
	 * @throws Exception
	 */
	public String getTaskResources(DBManager manager, int userId, String taskId) throws Exception {
		// Returns the escaped names of every user assigned to the task, comma-joined, or an empty
		// string when there are none.
		taskId = toNumber(taskId);
		StringBuffer resou = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		sql2.append("SELECT USERNAME FROM TK_ASSIGNMENT A");
		sql2.append(" LEFT JOIN ORG_USERINFO B");
		sql2.append(" ON A.USERID = B.USERID");
		sql2.append(" WHERE TASKID = ");
		sql2.append(taskId);
		for(Hashtable<String, String> temp : (Vector<Hashtable>) manager.executeQueryVector3(sql2.toString())){
			resou.append(WebUITools.escapeJs(temp.get("USERNAME")));
			resou.append(",");
		}
		if (resou.length()>0) {
			resou.deleteCharAt(resou.length()-1);
		}
		return resou.toString();
	}

	/**
	 * 获取用户相关的问题和风险List
	 * @param manager
	 * @param startDate，要添加的周的周开始日期
	 * @param endDate，添加周的周结束日期
	 * @return String json，返回的问题和风险json串
	 * @throws Exception
	 */
	public String getWorkItemList(DBManager manager, String startDateCurrent,
			String endDateCurrent, String startDate, String endDate,
			String projectId, String beName, String beType, int userId, String taskType)
			throws Exception {
		StringBuffer json = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		String[] tableName = {"Workitem_91","Workitem_92"};
		// beType picks the table: one literal limits the query to Workitem_91, the other to
		// Workitem_92, and any other value queries both.
		if ("问题".equals(beType)) {
			tableName = new String[]{"Workitem_91"};
		} else if("风险".equals(beType)){
			tableName = new String[]{"Workitem_92"};
		}
		Vector<Hashtable> rs = new Vector();
		try{
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			projectId = toNumber(projectId);
			for (int i = 0; i < tableName.length; i++) {
				sql.setLength(0);
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern("yyyy-MM-dd");
				// taskType "4" lists only items added by hand to the target week (FLAG=0, TYPE=2);
				// other values follow the same pattern as getTaskList.
				if ("4".equals(taskType)) {
					sql.append("SELECT * FROM WK_TIMESHEETSHOW A");
					sql.append(" LEFT JOIN ");
					sql.append(tableName[i]);
					sql.append(" B");
					sql.append(" ON A.TASKID = B.ID");
					sql.append(" WHERE A.USERID = ");
					sql.append(userId);
					sql.append(" AND A.PROJECTID = ");
					sql.append(projectId);
					sql.append(" AND A.STARTDATE ");
					sql.append(" = TO_DATE('");
					sql.append(startDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND A.ENDDATE ");
					sql.append(" = TO_DATE('");
					sql.append(endDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND A.FLAG = 0 AND A.TYPE = 2");
				} else {
					startDateCurrent = toDateText(startDateCurrent);
					endDateCurrent = toDateText(endDateCurrent);
					// For the current week, hidden items (FLAG=1, TYPE=2) are listed first so they
					// can be added again.
					if (startDateCurrent.equals(startDate) && endDateCurrent.equals(endDate)) {//显示用户当前选中的问题和风险资源安排
						StringBuffer sql3 = new StringBuffer();
						sql3.append("SELECT * FROM WK_TIMESHEETSHOW A");
						sql3.append(" LEFT JOIN ");
						sql3.append(tableName[i]);
						sql3.append(" B");
						sql3.append(" ON A.TASKID = B.ID");
						sql3.append(" WHERE A.USERID = ");
						sql3.append(userId);
						sql3.append(" AND A.PROJECTID = ");
						sql3.append(projectId);
						sql3.append(" AND A.STARTDATE ");
						sql3.append(" = TO_DATE('");
						sql3.append(startDate);
						sql3.append("','YYYY-MM-DD')");
						sql3.append(" AND A.ENDDATE ");
						sql3.append(" = TO_DATE('");
						sql3.append(endDate);
						sql3.append("','YYYY-MM-DD')");
						sql3.append(" AND A.FLAG = 1 AND A.TYPE = 2");
						if (!"".equals(beName)  &&  !"null".equals(beName) && !"快速查找".equals(beName)) {
							sql3.append(" AND NAME LIKE '%" + String.valueOf(beName).replace("'", "''") + "%'");
						}

						Vector rs3 = manager.executeQueryVector3(sql3.toString());
						String workname = "";
						int type = 0;
						if (tableName[i].equals("Workitem_91")) {
							workname = "问题";
							type = 0;
						} else if(tableName[i].equals("Workitem_92")){
							workname = "风险";
							type = 1;
						}
						for (Hashtable<String, String> temp : (Vector<Hashtable>) rs3) {
							String id = (temp.get("ID") == null ? "" : temp.get("ID"));
							// Show rows of both tables share TYPE=2, so joining one table leaves
							// rows whose ID belongs to the other table without a match. Those rows
							// come back with no ID and are skipped.
							if ("".equals(id) || "null".equals(id)) {
								continue;
							}
							String createDate = (temp.get("CREATEDATE") == null ? "" : temp.get("CREATEDATE"));
							// The planfinishdate field is filled from REQFINISHDATE. Date texts
							// are cut to yyyy-MM-dd by parse, and empty ones are left blank.
							String planFinishDate = (temp.get("REQFINISHDATE") == null ? "" : temp.get("REQFINISHDATE"));
							String assignTo = (temp.get("ASSIGNTO") == null ? "" : temp.get("ASSIGNTO"));
							json.append("{'name':'");
							json.append(WebUITools.escapeJs(temp.get("NAME")));
							json.append("','taskid':'");
							json.append(id);
							json.append("','workitemtype':'");
							json.append(type);
							json.append("','workitemtypeName':'");
							json.append(workname);
							json.append("','createdate':'");
							if (!"".equals(createDate)) {
								json.append(DateUtil2.toString(sdf.parse(createDate), false));
							}
							json.append("','planfinishdate':'");
							if (!"".equals(planFinishDate)) {
								json.append(DateUtil2.toString(sdf.parse(planFinishDate), false));
							}
							json.append("','owner':'");
							if (!"".equals(assignTo)) {
								// Looked up per item. getUserName throws when the id has no
								// ORG_USERINFO row, which ends the whole list in the catch below.
								json.append(getUserName(manager, assignTo));
							}
							json.append("'},");
						}
					}
					// The main list covers undeleted items of the project, assigned to anyone,
					// whose planned or required window overlaps the current week. It excludes
					// items added by hand to the target week and items assigned to the user that
					// overlap the target week.
					sql.append("SELECT * FROM ");
					sql.append(tableName[i]);
					sql.append(" A");
					sql.append(" LEFT JOIN WORKPROCESS_STAT B");
					sql.append(" ON A.OBJSTAT = B.STATID");
					sql.append(" WHERE A.PROJECTID = ");
					sql.append(projectId);
					sql.append(" AND A.DELFLAG = 0");
					sql.append(" AND ((A.PLANFINISHDATE ");
					sql.append(" >= TO_DATE('");
					sql.append(startDateCurrent);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND A.PLANSTARTDATE ");
					sql.append(" <= TO_DATE('");
					sql.append(endDateCurrent);
					sql.append("','YYYY-MM-DD'))");
					sql.append(" OR (A.REQFINISHDATE ");
					sql.append(" >= TO_DATE('");
					sql.append(startDateCurrent);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND A.REQSTARTDATE ");
					sql.append(" <= TO_DATE('");
					sql.append(endDateCurrent);
					sql.append("','YYYY-MM-DD')))");
					sql.append(" AND A.ID NOT IN (");
					sql.append("SELECT TASKID FROM WK_TIMESHEETSHOW");
					sql.append(" WHERE USERID = ");
					sql.append(userId);
					sql.append(" AND PROJECTID = ");
					sql.append(projectId);
					sql.append(" AND STARTDATE ");
					sql.append(" = TO_DATE('");
					sql.append(startDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND ENDDATE ");
					sql.append(" = TO_DATE('");
					sql.append(endDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND FLAG = 0 AND TYPE = 2)");
					sql.append(" AND A.ID NOT IN (");
					sql.append("SELECT A.ID FROM ");
					sql.append(tableName[i]);
					sql.append(" A");
					sql.append(" LEFT JOIN WORKPROCESS_STAT B");
					sql.append(" ON A.OBJSTAT = B.STATID");
					sql.append(" WHERE A.PROJECTID = ");
					sql.append(projectId);
					sql.append(" AND A.ASSIGNTO = ");
					sql.append(userId);
					sql.append(" AND A.DELFLAG = 0");
					sql.append(" AND ((A.PLANFINISHDATE ");
					sql.append(" >= TO_DATE('");
					sql.append(startDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND A.PLANSTARTDATE ");
					sql.append(" <= TO_DATE('");
					sql.append(endDate);
					sql.append("','YYYY-MM-DD'))");
					sql.append(" OR (A.REQFINISHDATE ");
					sql.append(" >= TO_DATE('");
					sql.append(startDate);
					sql.append("','YYYY-MM-DD')");
					sql.append(" AND A.REQSTARTDATE ");
					sql.append(" <= TO_DATE('");
					sql.append(endDate);
					sql.append("','YYYY-MM-DD'))))");
					if (!"".equals(beName)  &&  !"null".equals(beName) && !"快速查找".equals(beName)) {
						sql.append(" AND NAME LIKE '%" + String.valueOf(beName).replace("'", "''") + "%'");
					}
				}
				// Both paths end here. On the current-week path the hidden items were already
				// appended, so they come before the candidates in the output.
				rs = manager.executeQueryVector3(sql.toString());
				String workname = "";
				int type = 0;
				if (tableName[i].equals("Workitem_91")) {
					workname = "问题";
					type = 0;
				} else if(tableName[i].equals("Workitem_92")){
					workname = "风险";
					type = 1;
				}
				for (Hashtable<String, String> temp : rs) {
					String id = (temp.get("ID") == null ? "" : temp.get("ID"));
					if ("".equals(id) || "null".equals(id)) {
						continue;
					}
					String createDate = (temp.get("CREATEDATE") == null ? "" : temp.get("CREATEDATE"));
					String planFinishDate = (temp.get("REQFINISHDATE") == null ? "" : temp.get("REQFINISHDATE"));
					String assignTo = (temp.get("ASSIGNTO") == null ? "" : temp.get("ASSIGNTO"));
					json.append("{'name':'");
					json.append(WebUITools.escapeJs(temp.get("NAME")));
					json.append("','taskid':'");
					json.append(id);
					json.append("','workitemtype':'");
					json.append(type);
					json.append("','workitemtypeName':'");
					json.append(workname);
					json.append("','createdate':'");
					if (!"".equals(createDate)) {
						json.append(DateUtil2.toString(sdf.parse(createDate), false));
					}
					json.append("','planfinishdate':'");
					if (!"".equals(planFinishDate)) {
						json.append(DateUtil2.toString(sdf.parse(planFinishDate), false));
					}
					json.append("','owner':'");
					if (!"".equals(assignTo)) {
						json.append(getUserName(manager, assignTo));
					}
					json.append("'},");
				}
			}
		} catch (Exception e){
			log.error("[message]:" + e.getMessage());
		}
		if (json.length()>0) {
			return json.substring(0, json.length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * 根据userId获取用户名称
	 * @param manager
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getUserName(DBManager manager, String userId) throws Exception {
		// When no user row matches, the missing USERNAME is dereferenced and a
		// NullPointerException is thrown.
		userId = toNumber(userId);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT USERNAME FROM ORG_USERINFO");
		sql.append(" WHERE USERID = ");
		sql.append(userId);
		return manager.executeQueryHashtable(sql.toString()).get("USERNAME").toString();
	}

	/**
	 * 获取项目经理的审批信息List<br>
	 * @param DBManager manager，DBmanager对象
	 * @param int userId，用户id
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @param String typeCode，为"project"时只查询projectID对应的项目
	 * @param String projectID，ProjectId
	 * @return String json
	 */
	public String getApproveTimeSheetForPjMgr(DBManager manager, int userId, String startDate,
			String endDate, String typeCode, String projectID, Integer mode, SearchVO searchVO) throws Exception {
		// Component id passed to AccessChecker.getAccessLevel together with each project.
		int prjstr = 40901;
		StringBuffer json = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(manager);
		sql.append("SELECT * FROM PJ_BASEINFO ");
		// With typeCode "project" only that project is listed. Otherwise the set comes from
		// getProjectIds for the given mode and search filter, turned into a PROJECTID IN clause.
		if ("project".equals(typeCode)) {
			sql.append("WHERE PROJECTID = ");
			sql.append(toNumber(projectID));
		} else {
			String tmp = getProjectIds(manager, userId, startDate, endDate, mode, searchVO);
			tmp = new SQLUtils().convertInStatement("PROJECTID", tmp);
			sql.append("WHERE " + tmp);
		}
		sql.append(" ORDER BY ISOPITEM,PROJECTID");
		for (Hashtable temp : (Vector<Hashtable>) manager.executeQueryVector3(sql.toString())) {
			HashMap tempMap = new HashMap();
			String projectId = temp.get("PROJECTID").toString();
			String projectName = temp.get("PROJECTNAME").toString();
			String isOpItem = temp.get("ISOPITEM").toString();
			//获得用户对项目的权限等级
			tempMap.put("project", Long.valueOf(projectId));
			// The user's access level on each project is computed once and copied into the
			// project, user, task and item objects for it.
			int accessLevel = accessChecker.getAccessLevel(userId, prjstr, tempMap);

			// 4 marks an operations project (ISOPITEM "2") and 0 any other; the same code is sent
			// as the header's timeSheetType.
			int type = 0;//非运营工作标示
			if ("2".equals(isOpItem)) {
				type = 4;//运营工作标示
			}

			//返回工作日志统计信息
			ArrayList userAL = getUserIds(manager, projectId, startDate, endDate, type, userId, searchVO);

			//项目
			json.append("{'name':'");
			// Project header with empty day fields and no user; the user rows beneath it carry
			// timeSheetType 6.
			json.append(WebUITools.escapeJs(projectName));
			json.append("','mon':'");
			json.append("','tue':'");
			json.append("','wed':'");
			json.append("','thu':'");
			json.append("','fri':'");
			json.append("','sat':'");
			json.append("','sun':'");
			json.append("','timeSheetType':'");
			json.append(type);
			json.append("','projectID':'");
			json.append(projectId);
			json.append("','accessLevel':");
			json.append(accessLevel);
			json.append("},");

			// Each submitting user gets a row with work-log flags for this project, followed by
			// their approval rows fetched with priv 1.
			for (int i=0; i<userAL.size(); i++) {
				String id = userAL.get(i).toString();
				//审批数据
				json.append("{'name':'");
				json.append(getUserName(manager, id));
				json.append("','mon':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 0)));
				json.append("','tue':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 1)));
				json.append("','wed':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 2)));
				json.append("','thu':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 3)));
				json.append("','fri':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 4)));
				json.append("','sat':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 5)));
				json.append("','sun':'");
				json.append(isHaveWorkLog(manager, Integer.parseInt(id), projectId, getWeekDayStr(startDate, 6)));
				json.append("','timeSheetType':'");
				json.append(6);//用户标示
				json.append("','projectID':'");
				json.append(projectId);
				json.append("','userID':'");
				json.append(id);
				json.append("','accessLevel':");
				json.append(accessLevel);
				json.append("},");

				// Operations projects get only tasks, typed 5; other projects get tasks typed 1
				// and then work items.
				if (type == 4) {
					//Task
					json.append(getApproveTask(manager, startDate, endDate, Integer.parseInt(id), projectId, 5, 1, accessLevel));
				} else {
					//Task
					json.append(getApproveTask(manager, startDate, endDate, Integer.parseInt(id), projectId, 1, 1, accessLevel));
					//WorkItem
					json.append(getApproveWorkItem(manager, startDate, endDate, Integer.parseInt(id), projectId, 1, accessLevel));
				}
			}
		}
		// Trims the final comma; callers receive the objects without brackets.
		if (json.length()>0) {
			return json.substring(0, json.length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * 获得部门经理拥有权限的所有项目List<br>
	 * @param DBManager manager，DBmanager对象
	 * @param int userId，用户id
	 * @param String startDate，开始时间
	 * @param String endDate，结束时间
	 * @return String json
	 */
	public String getApproveTimeSheetForDptMgr(DBManager manager, int userId, String startDate,
			String endDate, SearchVO searchVO) throws Exception {
		// The dates are checked up front. The method has no catch, so errors propagate.
		startDate = toDateText(startDate);
		endDate = toDateText(endDate);
		SystemInfo systemInfo = (SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);
		String queryCondition = "";
		// Mode 1 limits department approval to operations projects. Mode 3 also admits sheets with
		// a non-zero approval state where PJMGRAPPROVAL is 1, or the state is 1, or the state is 2
		// and PJMGRAPPROVAL is not 2. SQL AND binds before OR, so the state test applies only to
		// non-operations alternatives. Other modes add nothing here.
		int approvalMode = Integer.parseInt(systemInfo.singleTimeSheetApprovalMode);
		if (approvalMode == 1) {
			queryCondition = " AND P.ISOPITEM=2";
		}
		if (approvalMode == 3) {
			queryCondition = " AND (P.ISOPITEM=2 OR TS.APPROVALSTATE<>0 AND (TSA.PJMGRAPPROVAL=1 OR TS.APPROVALSTATE=1 OR (TSA.PJMGRAPPROVAL<>2 AND TS.APPROVALSTATE=2)))";
		}

		// Maps department id to access level. An empty map means the user may approve no
		// department, and the result is an empty string.
		Map<Integer, Integer> dptAccessMap = getAllowedDpts(manager, userId);
		if (dptAccessMap.size() == 0) {
			return "";
		}
		String mgrDptIds = CommonUtils.StringUtil.concatSequence(dptAccessMap.keySet(), ",");
		String mgrDptIdsCond = new SQLUtils().convertInStatement("U.ATTACHDEPARTMENTID", mgrDptIds);

		StringBuffer sql = new StringBuffer();
		// One row per distinct user and project that has a submitted sheet (SUBMITSTATE 1 or 2)
		// this week, among users attached to a permitted department, optionally filtered by
		// project and user name.
		sql.append("SELECT DISTINCT u.userid, u.username, U.ATTACHDEPARTMENTID, p.projectid, p.projectname, p.isopitem FROM WK_TIMESHEET TS")
			.append(" LEFT JOIN WK_TIMESHEETAPPROVAL TSA ON TS.TIMESHEETID=TSA.TIMESHEETID AND TSA.TIMESHEETDETAILID=-1")
			.append(" JOIN ORG_USERINFO U ON TS.USERID=U.USERID AND " + mgrDptIdsCond + " ")
			.append(" JOIN PJ_BASEINFO P ON P.PROJECTID = TS.PROJECTID")
			.append(" WHERE TS.TIMESTARTDATE = TO_DATE('")
			.append(startDate)
			.append("','YYYY-MM-DD')")
			.append(" AND TS.TIMEENDDATE = TO_DATE('")
			.append(endDate)
			.append("','YYYY-MM-DD')")
			.append(" AND TS.SUBMITSTATE IN (1,2)" + queryCondition);

		if (searchVO.getProjectname() != null && searchVO.getProjectname().trim().length() != 0) {
			sql.append(" AND p.projectname LIKE '%" + searchVO.getProjectname().replace("'", "''") + "%'");
		}

		if (searchVO.getUsername() != null && searchVO.getUsername().trim().length() != 0) {
			sql.append(" AND u.username LIKE '%" + searchVO.getUsername().replace("'", "''") + "%'");
		}

		sql.append(" ORDER BY U.USERNAME, U.USERID, P.ISOPITEM, P.PROJECTID");

		Vector result = manager.executeQueryVector3(sql.toString());
		JSONArray jsonArr = new JSONArray();

		int prevUid = 0;
		int prevPid = 0;
		for (int i = 0; i < result.size(); i++) {
			Hashtable tmp = (Hashtable) result.get(i);
			int uid = MapUtils.getInteger(tmp, "USERID");
			int pid = MapUtils.getInteger(tmp, "PROJECTID");
			int dptId = MapUtils.getInteger(tmp, "ATTACHDEPARTMENTID");
			int opProject = MapUtils.getInteger(tmp, "ISOPITEM");

			// This lookup always succeeds, because the join admits only users whose
			// ATTACHDEPARTMENTID is a key of dptAccessMap. Each row uses its own department's
			// level.
			int accessLevel = dptAccessMap.get(dptId);
			int isOpItem = (opProject == 2) ? 4 : 0;

			// The sort keeps each user's rows together, so headers are emitted on change: a new
			// user gives a user object and a project object, and a new project for the same user
			// gives a project object. Rows (7,3),(7,5),(9,3) yield user 7, project 3 and its rows,
			// project 5 and its rows, then user 9, project 3 and its rows. Resetting prevPid lets
			// project 3 appear again under user 9.
			if (uid != prevUid) {
				prevUid = uid;
				jsonArr.add(newJsonUserForApproval(manager, tmp, accessLevel).toString());

				prevPid = pid;
				jsonArr.add(newJsonPjForApproval(manager, tmp, startDate, accessLevel).toString());
			} else if (pid != prevPid) {
				prevPid = pid;
				jsonArr.add(newJsonPjForApproval(manager, tmp, startDate, accessLevel).toString());
			}

			StringBuffer retsb = new StringBuffer();
			if (isOpItem == 4) {
				// The comma-terminated fragment is wrapped in brackets after its last comma is
				// dropped; an empty fragment leaves "[", which becomes "[]". json-lib then parses
				// the single-quoted text, and the elements are appended one at a time.
				retsb.append("[").append(getApproveTask(manager, startDate, endDate, uid, String.valueOf(pid), 5, 2, accessLevel));
				if (retsb.length() > 1) retsb.deleteCharAt(retsb.length() - 1);
				jsonArr.addAll(JSONArray.fromObject(retsb.append("]").toString()));
			} else {
				retsb.append("[").append(getApproveTask(manager, startDate, endDate, uid, String.valueOf(pid), 1, 2, accessLevel));
				retsb.append(getApproveWorkItem(manager, startDate, endDate, uid, String.valueOf(pid), 2, accessLevel));
				if (retsb.length() > 1) retsb.deleteCharAt(retsb.length() - 1);
				jsonArr.addAll(JSONArray.fromObject(retsb.append("]").toString()));
			}
		}

		// The outer brackets are removed so callers get a comma-separated list like the other
		// builders; with no rows the result is an empty string.
		String jsonString = jsonArr.toString();
		return jsonString.substring(1, jsonString.length() - 1);
	}

	/**
	 * User header for the department view, with blank day fields and timeSheetType 6.
	 */
	private JSONObject newJsonUserForApproval(DBManager manager, Hashtable tmp, int accessLevel) {
		int uid = MapUtils.getInteger(tmp, "USERID");
		int pid = MapUtils.getInteger(tmp, "PROJECTID");

		JSONObject json = new JSONObject();
		json.element("name", MapUtils.getString(tmp, "USERNAME"));
		json.element("mon", "");
		json.element("tue", "");
		json.element("wed", "");
		json.element("thu", "");
		json.element("fri", "");
		json.element("sat", "");
		json.element("sun", "");
		json.element("timeSheetType", 6);
		json.element("userID", uid);
		json.element("accessLevel", accessLevel);
		return json;
	}

	/**
	 * Project header under a user, with that user's work-log flag for each day and timeSheetType 4
	 * for operations projects or 0 otherwise.
	 */
	private JSONObject newJsonPjForApproval(DBManager manager, Hashtable tmp, String startDate, int accessLevel) throws Exception {
		int uid = MapUtils.getInteger(tmp, "USERID");
		int pid = MapUtils.getInteger(tmp, "PROJECTID");

		JSONObject json = new JSONObject();
		json.element("name", MapUtils.getString(tmp, "PROJECTNAME"));
		json.element("mon", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 0)));
		json.element("tue", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 1)));
		json.element("wed", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 2)));
		json.element("thu", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 3)));
		json.element("fri", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 4)));
		json.element("sat", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 5)));
		json.element("sun", isHaveWorkLog(manager, uid, String.valueOf(pid), getWeekDayStr(startDate, 6)));
		json.element("timeSheetType", MapUtils.getInteger(tmp, "ISOPITEM") == 2 ? 4 : 0);
		json.element("userID", uid);
		json.element("projectID", pid);
		json.element("accessLevel", accessLevel);

		return json;
	}

	/**
	 * Maps each department to the highest access level the user has for approving it.
	 * Department-specific role grants for component 50105 give one set of levels. If the user's
	 * highest level for component 80202 is positive, that level also covers every department in
	 * the subtree of each department the user works in. Example: a grant of 1 on a department that
	 * such a role level of 3 also covers leaves 3.
	 */
	private Map<Integer, Integer> getAllowedDpts(DBManager manager, int uid) throws Exception {
		int componentId1 = 50105;
		int componentId2 = 80202;
		Map<Integer, Integer> daMap = new HashMap<Integer, Integer>();

		StringBuffer sql = new StringBuffer();
		sql.append("select da.departmentid, ra.accesslevel from dpt_departmentaccess da join org_roleaccess ra on da.roleid = ra.roleid where da.userid = ").append(uid).append(" and ra.componentid=").append(componentId1).append(" and ra.accesslevel>0");
		Vector result = manager.executeQueryVector3(sql.toString());
		for (int i = 0, j = result.size(); i < j; ++i) {
			Hashtable tmp = (Hashtable) result.get(i);
			int dptId = MapUtils.getInteger(tmp, "DEPARTMENTID");
			int acLvl = MapUtils.getInteger(tmp, "ACCESSLEVEL");

			// Keeps the highest level when several roles grant the same department; -1 stands for
			// no entry yet.
			if (acLvl > MapUtils.getInteger(daMap, dptId, -1)) {
				daMap.put(dptId, acLvl);
			}
		}

		sql.setLength(0);
		sql.append("select max(accesslevel) from org_userroleinfo uri join org_roleaccess ra on uri.roleid = ra.roleid where ra.componentid=").append(componentId2).append(" and ra.accesslevel>0 and uri.userid=").append(uid);
		// The maximum over the user's roles for that component; a result of 0 or less skips the
		// subtree step.
		int acLvl2 = manager.executeQueryInt(sql.toString());
		if (acLvl2 > 0) {
			sql.setLength(0);
			sql.append("select d.departmentid, d.sequencekey from org_userworkdepartment uwd join dpt_department d on d.departmentid=uwd.departmentid where uwd.userid = ").append(uid);
			result = manager.executeQueryVector3(sql.toString());
			for (int i = 0, j = result.size(); i < j; ++i) {
				Hashtable tmp = (Hashtable) result.get(i);

				String seqkey = MapUtils.getString(tmp, "SEQUENCEKEY");

				sql.setLength(0);
				// Matching on the sequencekey prefix gathers the department itself and every
				// department below it.
				sql.append("select departmentid from dpt_department where sequencekey like '").append(seqkey).append("%'");
				Vector result2 = manager.executeQueryVector3(sql.toString());

				for (int m = 0, n = result2.size(); m < n; ++m) {
					int did = MapUtils.getInteger((Hashtable) result2.get(m), "DEPARTMENTID");
					if (acLvl2 > MapUtils.getInteger(daMap, did, -1)) {
						daMap.put(did, acLvl2);
					}
				}
			}
		}

		return daMap;
	}

	public String getApproveTask(DBManager manager, String startDate, String endDate, int userId, String projectId, int timeSheetType, int priv, int accessLevel) throws Exception {
		SystemInfo systemInfo = (SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);

		String szCondition = "";
		// priv 1 is passed by the project-manager view and priv 2 by the department-manager view.
		// Mode 1 limits department managers to operations projects, and mode 2 gives project
		// managers nothing.
		int approvalMode = Integer.parseInt(systemInfo.singleTimeSheetApprovalMode);
		// Mode 3 lets department managers see operations projects, or sheets with a non-zero
		// approval state where PJMGRAPPROVAL is 1, or the state is 1, or the state is 2 and
		// PJMGRAPPROVAL is not 2. Combinations not listed add no filter.
		if (approvalMode == 1 && priv == 2) {
			szCondition = " AND P.ISOPITEM=2";
		} else if (approvalMode == 2 && priv == 1) {
			return "";
		} else if (approvalMode == 3 && priv == 2) {
			szCondition = " AND (P.ISOPITEM=2 OR A.APPROVALSTATE<>0 AND (TSA.PJMGRAPPROVAL=1 OR A.APPROVALSTATE=1 or (A.APPROVALSTATE=2 AND TSA.PJMGRAPPROVAL<>2)))";
		} else if (approvalMode == 4 && priv == 1) {
			// Mode 4 applies, for project managers, the same test on DPTMGRAPPROVAL, but not to
			// operations rows (type 5).
			if (timeSheetType != 5) {
				szCondition = " AND A.APPROVALSTATE<>0 AND (TSA.DPTMGRAPPROVAL=1 OR A.APPROVALSTATE=1 or (A.APPROVALSTATE=2 AND TSA.DPTMGRAPPROVAL<>2))";
			}
		}

		StringBuffer json = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		Vector<Hashtable> rs = new Vector();
		try{
			projectId = toNumber(projectId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			sql.append("SELECT * FROM WK_TIMESHEET A");//对项目的
			sql.append(" LEFT JOIN WK_TIMESHEETAPPROVAL TSA ON A.TIMESHEETID=TSA.TIMESHEETID AND TSA.TIMESHEETDETAILID=-1");
			sql.append(" JOIN PJ_BASEINFO P ON P.PROJECTID = A.PROJECTID");
			// Task names come from TK_BASEINFO and the five phaseworkitem tables combined, with a
			// null project id in those tables replaced by the fixed value 400. The inner join
			// drops sheets whose TASKID matches no row.
			sql.append(" JOIN " +
					"( select taskid, taskname, projectid,delflag from tk_baseinfo" +
					" union all " +
					" select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_151 " +
					" union all" +
					" select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_152 " +
					" union all" +
					" select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_153 " +
					" union all" +
					" select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_154 " +
					" union all" +
					" select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_155 " +
					" ) B ON A.TASKID = B.TASKID ");
			sql.append(" WHERE A.PROJECTID = ");
			sql.append(projectId);
			sql.append(" and A.USERID = ");
			sql.append(userId);
			sql.append(" AND A.TIMESTARTDATE ");
			sql.append(" = TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND A.TIMEENDDATE ");
			sql.append(" = TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND A.SUBMITSTATE IN (1,2)");
			sql.append(szCondition);
			sql.append(" ORDER BY B.TASKNAME");
			rs = manager.executeQueryVector3(sql.toString());
			// Rows are WK_TIMESHEET joined with the name source and go to getTaskJson with the
			// caller's access level.
			json = getTaskJson(manager, startDate, endDate, userId, projectId, timeSheetType, rs, accessLevel);
		} catch(Exception e){
			log.error("[message]:" + e.getMessage());
		}
		return json.toString();
	}

	/**
	 * The seven-argument form fixes the access level at 2.
	 */
	public String getApproveTask(DBManager manager, String startDate, String endDate, int userId, String projectId, int timeSheetType, int priv) throws Exception {
		return getApproveTask(manager, startDate, endDate, userId, projectId, timeSheetType, priv, 2);
	}

	public String getApproveWorkItem(DBManager manager, String startDate, String endDate, int userId, String projectId, int priv) throws Exception {
		return getApproveWorkItem(manager, startDate, endDate, userId, projectId, priv, 2);
	}

	/**
	 * Lists submitted Workitem_91 and Workitem_92 items for approval, found through sheets keyed
	 * by the negated item ID, with the caller's access level in each object.
	 */
	public String getApproveWorkItem(DBManager manager, String startDate, String endDate, int userId, String projectId, int priv, int accessLevel) throws Exception {
		SystemInfo systemInfo = (SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);

		String szCondition = "";
		int approvalMode = Integer.parseInt(systemInfo.singleTimeSheetApprovalMode);
		// Mode 1 hides items from department managers entirely and mode 2 hides them from project
		// managers. Modes 3 and 4 apply the approval tests without any operations exception.
		if ((approvalMode == 1 && priv == 2) || (approvalMode == 2 && priv == 1)) {
			return "";
		} else if (approvalMode == 3 && priv == 2) {
			szCondition = " AND TS.APPROVALSTATE<>0 AND (TSA.PJMGRAPPROVAL=1 OR TS.APPROVALSTATE=1 OR (TSA.PJMGRAPPROVAL<>2 AND TS.APPROVALSTATE=2))";
		} else if (approvalMode == 4 && priv == 1) {
			szCondition = " AND TS.APPROVALSTATE<>0 AND (TSA.DPTMGRAPPROVAL=1 OR TS.APPROVALSTATE=1 OR (TSA.DPTMGRAPPROVAL<>2 AND TS.APPROVALSTATE=2))";
		}

		StringBuffer json = new StringBuffer();
		String[] tableName = {"Workitem_91","Workitem_92"};
		Vector<Hashtable> rs = new Vector();
		try{
			projectId = toNumber(projectId);
			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			for (int i = 0; i < tableName.length; i++) {
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT * FROM ");
				sql.append(tableName[i]);
				sql.append(" A WHERE EXISTS (");
				sql.append("SELECT 1");
				sql.append(" FROM WK_TIMESHEET TS");
				sql.append(" LEFT JOIN WK_TIMESHEETAPPROVAL TSA ON TS.TIMESHEETID=TSA.TIMESHEETID AND TSA.TIMESHEETDETAILID=-1");
				sql.append(" WHERE TS.PROJECTID = ");
				sql.append(projectId);
				// Items are matched to sheets by the negated TASKID, as they are stored.
				sql.append(" AND A.ID = (TS.TASKID * -1) ");
				sql.append(" AND TS.USERID = ");
				sql.append(userId);
				sql.append(" AND TS.TIMESTARTDATE ");
				sql.append(" = TO_DATE('");
				sql.append(startDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND TS.TIMEENDDATE ");
				sql.append(" = TO_DATE('");
				sql.append(endDate);
				sql.append("','YYYY-MM-DD')");
				sql.append(" AND TS.SUBMITSTATE IN (1,2)");
				// szCondition is empty or starts with " AND", so the extra space only separates
				// it.
				sql.append(" " + szCondition);
				sql.append(")");
				sql.append(" ORDER BY A.NAME");
				rs = manager.executeQueryVector3(sql.toString());
				json.append(getWorkItemJson(manager, startDate, endDate, userId, projectId, rs, 0, accessLevel));
			}
		} catch(Exception e){
			log.error("[message]:" + e.getMessage());
		}
		return json.toString();
	}

	public String getProjectIds(DBManager manager, int userId, String startDate, String endDate, Integer priv, SearchVO vo) throws Exception {
		// priv 1 returns operations projects with submissions from users in the departments the
		// caller approves; priv must not be null, since it is unboxed.
		if (priv == 1) {
			return getOpitemPjIds(manager, userId, startDate, endDate);
		} else {
			SystemInfo systemInfo = (SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);
			String szCondition = "";
			int approvalMode = Integer.parseInt(systemInfo.singleTimeSheetApprovalMode);
			// Mode 2 returns "0" for the project-manager view. Mode 4 requires the
			// department-manager approval test on DPTMGRAPPROVAL before a project qualifies.
			if (approvalMode == 2) {
				return "0";
			} else if (approvalMode == 4) {
				szCondition = " AND TS.APPROVALSTATE<>0 AND (TSA.DPTMGRAPPROVAL=1 OR TS.APPROVALSTATE=1 or (TS.APPROVALSTATE=2 and TSA.DPTMGRAPPROVAL<>2))";
			}

			startDate = toDateText(startDate);
			endDate = toDateText(endDate);
			StringBuffer str = new StringBuffer();
			ArrayList al = new ArrayList();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT DISTINCT TS.PROJECTID FROM WK_TIMESHEET TS");
			sql.append(" LEFT JOIN WK_TIMESHEETAPPROVAL TSA ON TS.TIMESHEETID=TSA.TIMESHEETID AND TSA.TIMESHEETDETAILID=-1");
			sql.append(" WHERE TS.TIMESTARTDATE=");
			sql.append(" TO_DATE('");
			sql.append(startDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND TS.TIMEENDDATE = ");
			sql.append(" TO_DATE('");
			sql.append(endDate);
			sql.append("','YYYY-MM-DD')");
			sql.append(" AND TS.SUBMITSTATE IN (1,2)" + szCondition);

			Vector rs = manager.executeQueryVector3(sql.toString());
			for (int i=0; i<rs.size(); i++) {
				String projectId = (String) (((Hashtable) rs.get(i)).get("PROJECTID"));
				al.add(projectId);
			}

			AccessChecker accessChecker = AccessChecker.getInstance();
			accessChecker.setDBM(manager);
			// Distinct projects with submitted sheets this week pass through
			// AccessChecker.getAllPJWKCol, which narrows them to projects the user has rights on.
			ArrayList analRole = accessChecker.getAllPJWKCol(manager, userId, "project", true, al);

			List _projectid = new Vector();
			// This name query runs on every call. A null name becomes the text "null" through
			// String.valueOf, and when no name is given the loop below does not use the result.
			Vector projectid = manager.executeQueryVector3("SELECT projectid FROM pj_baseinfo WHERE projectname LIKE '%" + String.valueOf(vo.getProjectname()).replace("'", "''") + "%'");
			if (projectid != null && projectid.size()!=0) {
				for(int i=0; i<projectid.size(); i++) {
					_projectid.add(((Hashtable) projectid.get(i)).get("PROJECTID").toString());
				}
			}
			// With a non-blank project name only projects whose id appears in the name matches are
			// kept; otherwise every permitted project is kept.
			for (int i=0; i<analRole.size(); i++) {
				if (vo.getProjectname() != null && vo.getProjectname().trim().length() != 0) {
					if (_projectid.contains(analRole.get(i).toString())) {
						str.append(analRole.get(i).toString()).append(",");
					}
				} else {
					str.append(analRole.get(i).toString()).append(",");
				}
			}

			// When nothing qualifies the result is "0", so the IN clause the caller builds is
			// never empty.
			if(str.length()<=0){
				str.append("0");
			} else {
				str.deleteCharAt(str.length() - 1);
			}
			return str.toString();
		}
	}

	/**
	 * Chains three lookups: departments the user can approve, then the users attached to them,
	 * then the operations projects those users submitted sheets for this week. Each step yields
	 * "0" when empty.
	 */
	public String getOpitemPjIds(DBManager manager, int userId, String startDate, String endDate) throws Exception {
		return getProStr(manager, getDeptUserStr(manager, getMyApprovalDeptStr(manager, userId)), startDate, endDate);
	}

	/**
	 * 查询该周提交了该项目时间表的用户ID
	 * @param manager
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public ArrayList getUserIds(DBManager manager, String projectId, String startDate, String endDate, int type, int userId, SearchVO vo) throws Exception {
		// Returns the submitters of this project for the week as user id strings, sorted by name.
		// For operations projects (type 4) only users in departments the caller approves are kept,
		// and a non-blank username filter keeps only ids whose name contains it.
		ArrayList al = new ArrayList();
		SystemInfo systemInfo = (SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0);
		String szCondition = "";
		int approvalMode = Integer.parseInt(systemInfo.singleTimeSheetApprovalMode);
		// Mode 2 returns an empty list; mode 4 adds the department-manager approval test.
		if (approvalMode == 2) {
			return al;
		} else if (approvalMode == 4) {
			szCondition = " AND TS.APPROVALSTATE<>0 AND (TSA.DPTMGRAPPROVAL=1 OR TS.APPROVALSTATE=1 OR (TS.APPROVALSTATE=2 AND TSA.DPTMGRAPPROVAL<>2))";
		}

		projectId = toNumber(projectId);
		startDate = toDateText(startDate);
		endDate = toDateText(endDate);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT TS.USERID, U.USERNAME FROM WK_TIMESHEET TS");
		sql.append(" LEFT JOIN WK_TIMESHEETAPPROVAL TSA ON TS.TIMESHEETID=TSA.TIMESHEETID AND TSA.TIMESHEETDETAILID=-1");
		sql.append(" LEFT JOIN ORG_USERINFO U ON U.USERID = TS.USERID");
		sql.append(" JOIN PJ_BASEINFO P ON P.PROJECTID = TS.PROJECTID");
		sql.append(" WHERE TS.PROJECTID = ");
		sql.append(projectId);
		sql.append(" AND TS.TIMESTARTDATE = TO_DATE('");
		sql.append(startDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND TS.TIMEENDDATE = TO_DATE('");
		sql.append(endDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND TS.SUBMITSTATE IN (1,2)" + szCondition);

		// Operations projects are limited to users attached to departments the caller may approve,
		// through an IN clause on TS.USERID.
		if (type == 4) {
			String myDeptStr = getMyApprovalDeptStr(manager, userId);
			String mydeptUser = getDeptUserStr(manager, myDeptStr);
			SQLUtils sqlUtils = new SQLUtils();

			mydeptUser = sqlUtils.convertInStatement("TS.USERID", mydeptUser);
			sql.append(" AND ");
			sql.append(mydeptUser);
			sql.append("");
		}
		sql.append(" ORDER BY USERNAME");

		Vector rs = manager.executeQueryVector3(sql.toString());

		List userName = new ArrayList();
		Vector username = manager.executeQueryVector3("SELECT userid FROM org_userinfo WHERE username LIKE '%" + String.valueOf(vo.getUsername()).replace("'", "''") + "%'");
		if (username != null) {
			for(int i=0; i<username.size(); i++) {
				userName.add(((Hashtable) username.get(i)).get("USERID").toString());
			}
		}
		// Ids are kept in query order, that is, by user name.
		for (int i=0; i<rs.size(); i++) {
			String userId_ = (String)((Hashtable) rs.get(i)).get("USERID");
			if (vo.getUsername() != null && vo.getUsername().trim().length() != 0) {
				if (userName.contains(userId_)) {
					al.add(userId_);
				}
			} else {
				al.add(userId_);
			}
		}
		return al;
	}

	/**
	 * Joins the department ids from AccessChecker.getAllCol for "department" into a comma list, or
	 * returns "0" when there are none.
	 */
	public String getMyApprovalDeptStr(DBManager manager, int loginId) throws Exception {
		StringBuffer str = new StringBuffer();
		String myApprovalDeptStr = "";

		AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(manager);
		Iterator it = accessChecker.getAllCol(manager, loginId, "department", false).iterator();
		int i=0;
		while (it.hasNext()) {
			HashMap tempMap = new HashMap();
			Integer deptId = (Integer) it.next();
			tempMap.put("department", deptId);

			if (i==0) {
				str.append(deptId);
			} else {
				str.append(",").append(deptId);
			}
			i++;
		}

		myApprovalDeptStr = str.toString();
		if (myApprovalDeptStr == null || myApprovalDeptStr.trim().equals("")) {
			myApprovalDeptStr = "0";
		}

		return myApprovalDeptStr;
	}

	/**
	 * 返回指定部门下所有用户ID串
	 * @param manager
	 * @param deptIds，部门ID串
	 * @return
	 * @throws Exception
	 */
	public String getDeptUserStr(DBManager manager, String deptIds) throws Exception {
		// Returns the user ids attached to the given departments as a comma list. deptIds goes
		// straight into the IN clause; null, an empty string or no match all give "0".
		String userids = "";
		if(deptIds != null && !"".equals(deptIds)){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT DISTINCT USERID FROM ORG_USERINFO");
			sql.append(" WHERE ATTACHDEPARTMENTID IN (");
			sql.append(deptIds);
			sql.append(")");

			Vector<Hashtable> rs = manager.executeQueryVector3(sql.toString());
			for(int i=0; i<rs.size(); i++){
				String userId = (String) (rs.get(i).get("USERID"));
				userids += userId + ",";
			}

			if(userids.length() > 0){
				userids = userids.substring(0, userids.length()-1);
			} else {
				userids = "0";
			}
		} else {
			userids = "0";
		}

		return userids;
	}

	/**
	 * 返回指定用户该周已提交时间表的运营工作项目ID串
	 * @param manager
	 * @param userids，用户ID串
	 * @return String
	 * @throws Exception
	 */
	private String getProStr(DBManager manager, String userids, String startDate, String endDate)
			throws Exception {
		// Returns the distinct operations projects that the given users submitted a sheet for
		// (SUBMITSTATE 1 or 2) this week, or "0" when there are none.
		String projectIds = "";
		SQLUtils sqlUtils = new SQLUtils();

		userids = sqlUtils.convertInStatement("userid", userids);
		startDate = toDateText(startDate);
		endDate = toDateText(endDate);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT PROJECTID FROM WK_TIMESHEET");
		sql.append(" WHERE " + userids);
		sql.append(" AND TIMESTARTDATE = TO_DATE('");
		sql.append(startDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND TIMEENDDATE = TO_DATE('");
		sql.append(endDate);
		sql.append("','YYYY-MM-DD')");
		sql.append(" AND PROJECTID IN (SELECT PROJECTID");
		sql.append(" FROM PJ_BASEINFO WHERE ISOPITEM=2 )");
		sql.append(" AND SUBMITSTATE IN (1,2)");
		Vector<Hashtable> rs = manager.executeQueryVector3(sql.toString());

		for(int i=0; i<rs.size(); i++){
			String projectId = (String) (rs.get(i).get("PROJECTID"));
			projectIds += projectId + ",";
		}

		if (projectIds.length()>0) {
			projectIds = projectIds.substring(0, projectIds.length()-1);
		} else {
			projectIds = "0";
		}
		return projectIds;
	}

	/**
	 * 审批操作
	 * @param manager
	 * @param ids
	 * @param appNote
	 * @param startDate
	 * @param endDate
	 * @throws Exception
	 */
	public void approve(DBManager manager, int userId, String startDate, String endDate, String ids, String appNote, int type) throws Exception {
		// Ids are comma-separated. Empty entries stay 0 in the array, so "5,,7" gives 5, 0, 7,
		// while trailing commas are dropped by split. A non-numeric entry throws
		// NumberFormatException to the caller.
		String[] temp = ids.split(",");
		int[] timeSheetIds = new int[temp.length];
		for(int i=0; i<temp.length; i++){
			if (!"".equals(temp[i])) {
				timeSheetIds[i] = Integer.parseInt(temp[i]);
			}
		}
		TimeSheetApprover approver = new TimeSheetApprover(manager, this);
		// appNote "0" approves and any other value refuses; type and the caller's user id are
		// passed through to TimeSheetApprover.
		if ("0".equals(appNote)) {//同意
			approver.agree(type, timeSheetIds, userId, null);
		} else {//拒绝
			approver.refuse(type, timeSheetIds, userId, null);
		}
	}

	/**
	 * 审批操作
	 * @param manager
	 * @param ids
	 * @param appNote
	 * @param startDate
	 * @param endDate
	 * @throws Exception
	 */
	public String approveTimeSheet(DBManager manager, int userId, String startDate, String endDate, String ids, String appNote, int type) throws Exception {
		// Wraps approve, logs any exception and turns it into "false".
		try {
			approve(manager, userId, startDate, endDate, ids, appNote, type);
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[message]:" + e.getMessage());
			return "false";
		}
	}

	/**
	 * 判断当前用户当天有没有提交工作日志
	 * @param manager
	 * @param projectId
	 * @param noteDate
	 * @return 0：没有提交工作日志，1：提交工作日志，2：提交工作日志已被经理反馈
	 * @throws Exception
	 */
	public int isHaveWorkLog(DBManager manager, int userId, String projectId, String noteDate) throws Exception {
		// Returns 0 when no WORKLOG row exists for that user, project and day, 1 when one does,
		// and 2 when a WORKLOGMSGREPLY also exists for that day's messages. noteDate is appended
		// unquoted, so it must already be SQL date text, as getWeekDayStr returns.
		projectId = toNumber(projectId);
		int flag = 0;
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		sql.append("SELECT * FROM WORKLOG ");
		sql.append(" WHERE USERID = ");
		sql.append(userId);
		sql.append(" AND PROJECTID = ");
		sql.append(projectId);
		sql.append(" AND NOTEDATE = ");
		sql.append(noteDate);
		// The reply check runs only when a log exists, so a reply without a log still gives 0.
		if (manager.executeQueryVector3(sql.toString()).size()>0) {
			flag = 1;

			//查询时间表日志是否已被反馈
			sql2.append("SELECT * FROM WORKLOGMSGREPLY ");
			sql2.append("WHERE WORKLOGMSGID IN ");
			sql2.append("(SELECT WORKLOGMSGID FROM WORKLOGMSG ");
			sql2.append(" WHERE USERID = ");
			sql2.append(userId);
			sql2.append(" AND PROJECTID = ");
			sql2.append(projectId);
			sql2.append(" AND NOTEDATE = ");
			sql2.append(noteDate);
			sql2.append(")");
			if (manager.executeQueryVector3(sql2.toString()).size()>0) {
				flag = 2;
			}
		}

		return flag;
	}

	/**
	 * 返回从指定日期开始N天之后的日期<br>
	 * 例如返回周一到周日的日期
	 * @param startDate，开始时间
	 * @param index，开始时间后N天，用以确定是周几
	 * @return String
	 */
	public String getWeekDayStr(String startDate, int index) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd");
		// Parses leniently, adds index days, formats the result with DateUtil2 and turns it into
		// SQL date text with DateUtil.convertDate. Index 0 gives startDate itself and index 6 the
		// sixth day after it.
		return DateUtil.convertDate(DateUtil2.toString(DateUtil.addDays(sdf.parse(startDate), index), false));
	}


	/**
	 * 判断登录用户是否是项目的项目经理
	 * @param projectId项目Id
	 * @param userId用户id
	 * @return "false"：是经理，"true"：不是经理
	 * @throws Exception
	 */
	public String getApproveAccess(DBManager manager, String projectId, int userId) throws Exception {
		// Returns "false" when the user holds a principal, non-deleted role on the project, and
		// "true" otherwise; a non-numeric project id throws.
		projectId = toNumber(projectId);
		String flag = "true";
		StringBuffer sql2 = new StringBuffer();
		sql2.append("SELECT * FROM PJ_PROJECTACCESS ");
		sql2.append(" WHERE ROLEID IN (SELECT ROLEID FROM ORG_ROLE WHERE PRINCIPAL = 1 AND DELFLAG = 0) ");
		sql2.append(" AND PROJECTID = ");
		sql2.append(projectId);
		sql2.append(" AND USERID = ");
		sql2.append(userId);
		if (manager.executeQueryVector3(sql2.toString()).size()>0) {
			flag = "false";
		}
		return flag;
	}

	/**
	 * 根据项目Id获取阶段<br>
	 * @param projectId，项目Id
	 * @param DBManager，数据库连接
	 * @return vc，该项目的阶段
	 */
	private LinkedList<SelectVO> getPashList(String projectId, DBManager manager) throws Exception {
		// Returns the project's phases (PHASEORSTEP 0, not deleted) in sequence order. PHASEID and
		// PHASENAME are aliased to PARAVAL and PARANAME so genSelectVO can read them, and errors
		// are logged and rethrown.
		LinkedList<SelectVO> vc = new LinkedList<SelectVO>();
		try{
			Vector rs = manager.executeQueryVector3("SELECT PHASEID PARAVAL,PHASENAME PARANAME FROM PJ_PHASE WHERE PROJECTID = "
					+ toNumber(projectId) + " AND PHASEORSTEP = 0 AND DELFLAG = 0 ORDER BY SEQUENCEKEY");
			for(int i=0; i<rs.size(); i++){
				vc.add(genSelectVO((Hashtable)rs.get(i)));
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}

		return vc;
	}

	/**
	 * 根据活动类型选项表中的ctrlId获取下拉列表数据<br>
	 * @param ctrlId，控件集合Id
	 * @param DBManager，数据库连接
	 * @return vc，活动类型列表
	 */
	private LinkedList<SelectVO> getTypeList(int ctrlId, DBManager manager) throws Exception {
		// Returns the dictionary values for one option id, in PARAID order; PARAVALUE is aliased
		// to PARAVAL for genSelectVO. Errors are logged and rethrown.
		LinkedList<SelectVO> vc = new LinkedList<SelectVO>();
		StringBuffer sql = new StringBuffer();
		try{
			sql.append("SELECT PARAID,PARANAME,PARAVALUE PARAVAL,DESCRIPTION,ISREAD,CFG_DICTIONARYPARA.PARATYPENAME AS PARATYPENAME,");
	        sql.append("(SELECT INITSTATUSID FROM CFG_PROJECTTYPESTATUS WHERE TYPEID=CFG_DICTIONARYPARA.PARAID) INITSTATUSID,");
	        sql.append("(SELECT CLOSESTATUSID FROM CFG_PROJECTTYPESTATUS WHERE CFG_PROJECTTYPESTATUS.TYPEID=CFG_DICTIONARYPARA.PARAID) CLOSESTATUSID ");
	        sql.append("FROM CFG_DICTIONARYPARA,CFG_DICTIONARYCONFIG ");
	        sql.append("WHERE DELFLAG=0 AND CFG_DICTIONARYPARA.PARATYPENAME=CFG_DICTIONARYCONFIG.PARATYPENAME AND CFG_DICTIONARYCONFIG.ID=");
	        sql.append(ctrlId);
	        sql.append(" ORDER BY PARAID");
			Vector rs = manager.executeQueryVector3(sql.toString());
			for(int i=0; i<rs.size(); i++){
				vc.add(genSelectVO((Hashtable)rs.get(i)));
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vc;
	}

	private SelectVO genSelectVO(Hashtable res)
			throws Exception {
		SelectVO svo = new SelectVO();
		// PARAVAL must be integer text; any other value makes Integer.parseInt throw, which ends
		// the whole list.
		svo.setValue(Integer.parseInt(res.get("PARAVAL").toString()));
		svo.setName(res.get("PARANAME").toString());
		return svo;
	}

	/**
	 * 在选项控件表中的获取自定义类型<br>
	 * @param manager，数据库连接
	 * @return HashMap
	 */
	public HashMap<Integer, TimeSheetTypeVO> getTimeSheetType(DBManager manager, boolean isQueryVlaueSet) throws Exception {
		// Keys are positions 0, 1, 2 and so on in OPTIONID order, not option codes. That order
		// decides the actionType columns on load and the field positions from 10 on in
		// saveTimeSheetData. The local map hides the typeMap field of the same name.
		HashMap<Integer, TimeSheetTypeVO> typeMap = new HashMap<Integer, TimeSheetTypeVO>();
		JSONArray json = new JSONArray();
		Vector<Hashtable> rs = manager.executeQueryVector3("SELECT * FROM CFG_OPTIONTABLE ORDER BY OPTIONID");
		for (int i=0; i<rs.size(); i++) {
			TimeSheetTypeVO vo = new TimeSheetTypeVO();
			int ctrlId = Integer.parseInt(rs.get(i).get("OPTIONID").toString());
			vo.setTypeID(ctrlId);
			vo.setTypeName(getTypeName(manager, ctrlId));

			// With isQueryVlaueSet false, as on the save path, the option lists and their JSON are
			// skipped and only code and name are set.
			if (isQueryVlaueSet) {
				LinkedList vc = getSelectList(manager, ctrlId);
				vo.setTypeSelect(vc);
				json = JSONArray.fromObject(vc);
				vo.setSelectStr(json.toString());
			}

			// Position i is the row index, so adding or reordering rows in CFG_OPTIONTABLE shifts
			// every column after it.
			typeMap.put(i, vo);
		}
		return typeMap;
	}

	/**
	 * 在选项控件表中的获取自定义类型的值<br>
	 * @param manager，数据库连接
	 * @param typeIndex，自定义类型Id
	 * @return
	 */
	private LinkedList<SelectVO> getSelectList(DBManager manager, int typeIndex) throws Exception {
		LinkedList<SelectVO> vc = null;
		// Looks up the field typeMap by option code, so 920 gives 150; a code missing from the map
		// makes the unboxing throw.
		vc = getTypeList(typeMap.get(typeIndex), manager);
		return vc;
	}

	/**
	 * 在控件配置表中的获取自定义类型的名称<br>
	 * @param manager，数据库连接
	 * @param groupID，控件集合对应Id
	 * @return
	 */
	private String getTypeName(DBManager manager, int groupID) throws Exception {
		// Codes 839 and 920 have fixed labels; other codes use the dictionary name whose PARAID
		// equals the code.
		String typeName = "";
		if (groupID == 839) {
			typeName = "阶段";
		} else if (groupID == 920) {
			typeName = "活动类型";
		} else {
			typeName = manager.executeQueryString("SELECT PARANAME FROM CFG_DICTIONARYPARA WHERE PARAID = " + groupID);
		}
		return typeName;
	}

	/**
	 * 获得自定义列的值
	 * @param manager
	 * @param projectId
	 * @param rs，任务/问题和风险信息
	 * @param typeIndex
	 * @return
	 */
	private String getActionTypeName(DBManager manager, String projectId,
			Hashtable rs, int typeIndex, HashMap<Integer, TimeSheetTypeVO> predicateMap) throws Exception {
		// Reads the stored value for the column at position typeIndex through typeField and keeps
		// it only if it matches an option value, otherwise it returns an empty value. The phase
		// column comes back quoted, with a comboBoxData field holding the project's phases. Other
		// columns are quoted only at position 0. Example: TASKTYPE 7 at position 0 with 7 among
		// the options gives '7', and a value not in the list gives ''.
		String actionType = "";
		// Positions beyond the configured count give an empty string.
		if (typeIndex < predicateMap.size()) {
			TimeSheetTypeVO vo = predicateMap.get(typeIndex);
			String _type = rs.get(typeField.get(vo.getTypeID())) == null ? "" : rs.get(typeField.get(vo.getTypeID())).toString();
			// A column the row does not carry, or an empty Hashtable, yields an empty value.
			if (vo.getTypeID() == 839) {
				//阶段列
				LinkedList vc = getPashList(projectId, manager);
				for (int j=0; j<vc.size(); j++) {
					if (_type.equals(String.valueOf(((SelectVO)vc.get(j)).getValue()))) {
						actionType = _type;
					}
				}
				JSONArray json = new JSONArray();
				json = JSONArray.fromObject(vc);
				// The phase list is embedded as a string with its double quotes turned into single
				// ones, so it fits inside the double-quoted comboBoxData value.
				actionType = "'" + actionType + "'";
				actionType += ",'comboBoxData':\"" + json.toString().replaceAll("\"", "'") + "\"";
			} else {
				//阶段列之外的自定义列
				LinkedList vc = vo.getTypeSelect();
				for (int j=0; j<vc.size(); j++) {
					if (_type.equals(String.valueOf(((SelectVO)vc.get(j)).getValue()))) {
						actionType = _type;
					}
				}
				// Only position 0 is quoted here, because the builders quote actionType1 and
				// actionType2 themselves.
				if (typeIndex == 0) {
					actionType = "'" + actionType + "'";
				}
			}
		}
		return actionType;
	}

	@SuppressWarnings("unchecked")
	public void saveApprovalInfo(DBManager manager, ApprovalInfo aInfo, List list) throws Exception
	{
		String sql;
		// Upserts the approval row keyed by timesheet id and detail id. The count query runs now,
		// while the UPDATE or INSERT is queued in list or, when list is null, run immediately
		// through insert.
		if (manager.executeQueryInt("SELECT count(1) FROM wk_timesheetapproval WHERE timesheetid=" + aInfo.getTimesheetid() + " AND timesheetdetailid=" + aInfo.getTimesheetdetailid()) > 0)
		{
			sql = "UPDATE wk_timesheetapproval SET pjMgrApproval=" + aInfo.getPjMgrApproval() + ", pjMgrApprovalPerson=" + aInfo.getPjMgrApprovalPerson() + ", pjMgrApprovalDate=" + DateUtil.convertDate(aInfo.getPjMgrApprovalDate()) + ", dptMgrApproval=" + aInfo.getDptMgrApproval() + ", dptMgrApprovalPerson=" + aInfo.getDptMgrApprovalPerson() + ", dptMgrApprovalDate=" + DateUtil.convertDate(aInfo.getDptMgrApprovalDate()) +
				" WHERE timesheetid=" + aInfo.getTimesheetid() + " AND timesheetdetailid=" + aInfo.getTimesheetdetailid();
		}
		else
		{
			sql = "INSERT INTO wk_timesheetapproval(timeSheetId, timeSheetDetailId, pjMgrApproval, pjMgrApprovalPerson, pjMgrApprovalDate, dptMgrApproval, dptMgrApprovalPerson, dptMgrApprovalDate) VALUES(" + aInfo.getTimesheetid() + ", " + aInfo.getTimesheetdetailid() + ", " + aInfo.getPjMgrApproval() + ", " + aInfo.getPjMgrApprovalPerson() + ", " + DateUtil.convertDate(aInfo.getPjMgrApprovalDate()) + ", " + aInfo.getDptMgrApproval() + ", " + aInfo.getDptMgrApprovalPerson() + ", " + DateUtil.convertDate(aInfo.getDptMgrApprovalDate()) + ")";
		}

		// With a list the statement joins the caller's batch, so it runs together with the
		// caller's other statements.
		if (list != null)
			list.add(sql);
		else
			manager.insert(sql);
	}

	/** 将Map转换成PO; Map应该包含ApprovalInfo中各域所对应的表字段名及其对应的值; 需要用该方法构建PO的时候, 调用人必须自己确保
	 * Map中包含各个域对应的值, PO转换时不会判断各个必要域的值是否存在，如果必要域对应的值不存在，会被置成赋初值；
	 * @param aMap
	 * @return
	 */
	public ApprovalInfo map2ApprovalInfo(Map<String, String> aMap) throws ParseException
	{
		// A null or empty map gives null. Missing fields fall back to detail id -1, approval
		// values and persons 0 and empty date text; TIMESHEETID and APPROVALSTATE have no
		// fallback.
		if (aMap != null && aMap.size() != 0)
		{
			ApprovalInfo aInfo = new ApprovalInfo();
			aInfo.setTimesheetid(MapUtils.getInteger(aMap, "TIMESHEETID"));
			aInfo.setApprovalState(MapUtils.getInteger(aMap, "APPROVALSTATE"));
			aInfo.setTimesheetdetailid(MapUtils.getInteger(aMap, "TIMESHEETDETAILID", -1));
			aInfo.setPjMgrApproval(MapUtils.getInteger(aMap, "PJMGRAPPROVAL", 0));
			aInfo.setPjMgrApprovalPerson(MapUtils.getInteger(aMap, "PJMGRAPPROVALPERSON", 0));
			aInfo.setPjMgrApprovalDate(MapUtils.getString(aMap, "PJMGRAPPROVALDATE", ""), null);
			aInfo.setDptMgrApproval(MapUtils.getInteger(aMap, "DPTMGRAPPROVAL", 0));
			aInfo.setDptMgrApprovalPerson(MapUtils.getInteger(aMap, "DPTMGRAPPROVALPERSON", 0));
			aInfo.setDptMgrApprovalDate(MapUtils.getString(aMap, "DPTMGRAPPROVALDATE", ""), null);

			return aInfo;
		}
		else
		{
			return null;
		}
	}

	public ApprovalInfo getApprovalInfo(DBManager manager, int timesheetid, Integer timesheetdetailid) throws Exception
	{
		if (timesheetdetailid == null)
		{
			timesheetdetailid = -1;
		}

		// The right join keeps a sheet with no approval row; its approval columns are then absent
		// and take map2ApprovalInfo's fallbacks.
		String qry = "select ts.timesheetid, ts.approvalstate, tsa.PJMGRAPPROVAL, tsa.PJMGRAPPROVALPERSON, tsa.PJMGRAPPROVALDATE, " +
				"tsa.DPTMGRAPPROVAL, tsa.DPTMGRAPPROVALPERSON, tsa.DPTMGRAPPROVALDATE from wk_timesheetapproval tsa " +
				"right join wk_timesheet ts on ts.timesheetid = tsa.timesheetid where ts.timesheetid=" + timesheetid;
		return map2ApprovalInfo(manager.executeQueryHashtable(qry));
	}

	/**
	 * Returns approval info keyed by timesheet id. When one sheet has several approval rows, the
	 * later row overwrites the earlier one, and an empty or null result gives an empty map.
	 */
	public Map<Integer, ApprovalInfo> getApprovalInfos(DBManager manager, int[] timesheetid) throws Exception
	{
		Map<Integer, ApprovalInfo> aInfoMap = new HashMap<Integer, ApprovalInfo>();
		String qry = "select ts.timesheetid, ts.approvalstate, tsa.PJMGRAPPROVAL, tsa.PJMGRAPPROVALPERSON, tsa.PJMGRAPPROVALDATE, " +
			"tsa.DPTMGRAPPROVAL, tsa.DPTMGRAPPROVALPERSON, tsa.DPTMGRAPPROVALDATE from wk_timesheetapproval tsa " +
			"right join wk_timesheet ts on ts.timesheetid = tsa.timesheetid where ts.timesheetid in (" + CommonUtils.StringUtil.concatSequence(timesheetid, ",")  + ")";

		Vector<Map<String, String>> aInfos = manager.executeQueryVector3(qry);
		if (aInfos == null || aInfos.size() == 0)
		{
			return aInfoMap;
		}

		int aInfoCount = aInfos.size();
		for(int i = 0; i < aInfoCount; i++)
		{
			ApprovalInfo aInfo = this.map2ApprovalInfo(aInfos.get(i));
			if (aInfo != null)
			{
				aInfoMap.put(aInfo.getTimesheetid(), aInfo);
			}
		}

		return aInfoMap;
	}

	/**
	 * Returns the sheet's project id and ISOPITEM, in that order, with -1 for either when no row
	 * matches.
	 */
	public int[] getOpItem(DBManager manager, int timesheetid) throws Exception
	{
		String qry = "select p.projectid, p.isopitem from wk_timesheet ts join pj_baseinfo p on p.projectid=ts.projectid where ts.timesheetid=" + timesheetid;
		Hashtable ret = manager.executeQueryHashtable(qry);

		return new int[]
		   {
		    MapUtils.getInteger(ret, "PROJECTID", -1),
		    MapUtils.getInteger(ret, "ISOPITEM", -1)
		   };
	}

}
