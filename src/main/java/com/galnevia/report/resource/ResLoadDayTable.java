/*
 * Builds a per-user, per-day workload table for the 94 day numbers -62 through 31 and rewrites
 * res_day_load with it. calcUserLoad drives everything in a fixed order: reset state, build the
 * working calendar and the date spans sf and sf7, load active users, and sum approved timesheet
 * hours. It then adds planned assignment hours and earned value into HashMaps keyed
 * "userid_dayno", and finally turns every user-day into delete/insert statements run as one batch.
 * getTimeList must run before any step that uses dateUtil, sf or sf7. getUserList must precede
 * getTaskAssign and completeSQL, and getTimesheet must precede getTaskAchive, which reads
 * timesheetTaskWorkHM.
 */
package com.galnevia.report.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.Tools;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.report.resource.vo.UserLoadVO;
import com.galnevia.report.resource.vo.UserTimesheetVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResLoadDayTable {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	/**
	 * Supplies every query and both batch executions; it is set once by the constructor and never
	 * replaced.
	 */
	private DBManager dbm;

	/**
	 * User ids are kept as strings and parsed back to int where an int key is needed.
	 */
	private List usrlist = new ArrayList(); // 用户列表

	/**
	 * Keyed by the bare day number as a string, e.g. "-5"; values are Double hours.
	 */
	private HashMap calendarWorkHM = new HashMap(); // 日历工时

	private HashMap timesheetWorkHM = new HashMap(); // 日工时表 key:userid_dayno
														// 不区分项目类型

	private HashMap timesheetWorkHM2 = new HashMap(); // 日公共活动工时表
														// key:userid_dayno

	private HashMap timesheetTaskWorkHM = new HashMap(); // Task工时表
															// key:userid_taskid_dayno

	private HashMap timesheetLastWorkHM = new HashMap(); // 上次提交工时

	/**
	 * Both getFZMppProject and calAssignwork add into this map, so a user-day can receive hours
	 * from both sources.
	 */
	private HashMap assignWorkHM = new HashMap(); // 计划工时

	/**
	 * Each value is budgeted hours times that day's completion gain, summed over the user's
	 * assignments; it can be negative when completion drops.
	 */
	private HashMap achiveWorkHM = new HashMap(); // 预估挣值

	private CalendarDateUtil dateUtil; // 日历工时

	/**
	 * Built from day arguments -63 and 32; its start and finish bound the timesheet, timephased
	 * and assignment queries.
	 */
	private DatePair sf;

	/**
	 * Starts four day numbers earlier than sf and only serves as the lower bound for timesheets
	 * that end before sf begins.
	 */
	private DatePair sf7;

	private List sqllist;

	/**
	 * SQL expression summed into the "work" column of both timesheet queries; init may widen it to
	 * include overtime.
	 */
	private String workstr = "b.MANHOUR";

	/**
	 * All per-day loops run firstweek..lastweek inclusive, i.e. 94 days.
	 */
	private final int firstweek = -2 * 31;// -62;

	private final int lastweek = 31;

	public ResLoadDayTable(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Recreates every map so repeated calcUserLoad calls on the same instance do not accumulate
	 * totals from an earlier run. If reading parameter 801111 throws, the exception is swallowed
	 * and workstr keeps its previous value.
	 */
	private void init() {
		this.usrlist = new ArrayList(); // 用户列表
		this.calendarWorkHM = new HashMap(); // 日历工时
		this.timesheetWorkHM = new HashMap(); // 日工时表
		this.timesheetWorkHM2 = new HashMap(); // 日公共活动工时表
		this.timesheetTaskWorkHM = new HashMap(); // Task工时表
		this.timesheetLastWorkHM = new HashMap(); // 上次提交工时
		this.assignWorkHM = new HashMap(); // 计划工时
		this.achiveWorkHM = new HashMap(); // 预估挣值
		try {
			String isOverTime = dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
			if("true".equalsIgnoreCase(isOverTime)){
				workstr = "b.MANHOUR+b.MANOVERTIME";
			}
			else{
				workstr = "b.MANHOUR";
			}
		}
		catch (Exception ex) {
		}
	}

	private String genKey(int userid, int dayno)
	{
		return genKey(String.valueOf(userid), dayno);
	}
	
	/**
	 * Produces the shared "userid_dayno" key, e.g. user 15 and day -3 give "15_-3".
	 */
	private String genKey(String userid, int dayno) {
		StringBuffer sb = new StringBuffer();
		sb.append("").append(userid).append("_").append(dayno);
		return sb.toString();
	}

	/**
	 * A missing map entry counts as 0; any stored value must be a Double.
	 */
	private double getDblVal(Object obj) {
		double d = 0.0;
		if (obj != null)
			d = (Double) obj;

		return d;
	}

	/**
	 * Scales a stored completion string by 100, e.g. "0.4" gives 40.0; a missing value gives 0.
	 */
	private double getDblValFromString(Object obj) {
		double d = 0.0;
		if (obj != null)
			d = Double.parseDouble((String) obj) * 100.0;

		return d;
	}

	/**
	 * Returns the scaled value minus the previous day's, e.g. "0.5" with ls 40 gives 10. A missing
	 * value yields 0, not -ls, so a day without data adds nothing.
	 */
	private double getDblValFromString(Object obj, double ls) {
		double d = 0.0;
		if (obj != null)
			d = Double.parseDouble((String) obj) * 100.0 - ls;

		return d;
	}

	private double getDblValFromTimesheet(Object obj) {
		double d = 0.0;
		if (obj != null)
			d = ((UserTimesheetVO) obj).getWeekCP();

		return d;
	}

	/**
	 * Same day-over-day difference as the string form, but reading the completion already computed
	 * on a timesheet row; null again yields 0.
	 */
	private double getDblValFromTimesheet(Object obj, double ls) {
		double d = 0.0;
		if (obj != null)
			d = ((UserTimesheetVO) obj).getWeekCP() - ls;

		return d;
	}

	/**
	 * Initialises days -67 to 32 so that sf7, sf and the day -63 lookups in calAssignwork and
	 * getTaskRecentCP all resolve. Each day's calendar hours are working days times hours per day,
	 * e.g. 1 × 8.0 = 8.0, and 0 on a non-working day.
	 */
	private void getTimeList() throws Exception {
		// 获取工作日历
		List cal = (new Tools()).getCalList(dbm, 0);
		dateUtil = new CalendarDateUtil(cal);
		dateUtil.initDayDate(-(2 * 31 + 5), lastweek + 1);
		sf = dateUtil.getStartToFinish4Day(-(2 * 31 + 1), lastweek + 1);
		sf7 = dateUtil.getStartToFinish4Day(-(2 * 31 + 5), lastweek + 1);

		double hd = getHourOfDay();
		
		// The literal bounds match firstweek and lastweek.
		for (int i = -62; i <= 31; i++) {

			// 当天工作日数乘以每日工时
			double wd = dateUtil.getDayDate(i).getWorkDays();
			double fd = wd * hd;
			calendarWorkHM.put(String.valueOf(i), new Double(fd));
		}
	}


	/**
	 * lr, st and pf come from UserLoadVO getters and are quoted as strings; the numeric columns
	 * are appended unquoted.
	 */
	private void genSQL(int userid, int dayno, UserLoadVO uvo) {
		StringBuffer sql = new StringBuffer();

		DatePair dp = dateUtil.getDayDate(dayno);
		String datestr2 = dp.getFinishSQL();
		String datestr3 = dp.getStartSQL();
		String lr = uvo.getLoadrate();
		String st = uvo.getSaturation();
		String pf = uvo.getPerformance();
		
		sql.append("insert into res_day_load(userid, startdate, finishdate, lr, st, pf, calendarwork, assignwork, timesheetwork, pjtswork)");
		sql.append(" values(");
		sql.append(userid);
		sql.append(", ").append(datestr3);
		sql.append(", ").append(datestr2);
		sql.append(", '").append(lr).append("'");
		sql.append(", '").append(st).append("'");
		sql.append(", '").append(pf).append("'");
		sql.append(", ").append(uvo.getCalendarWork());
		sql.append(", ").append(uvo.getAssignWork());
		sql.append(", ").append(uvo.getTimesheetWork());
		// pjtswork is total timesheet hours minus public-activity hours, i.e. project hours only.
		sql.append(", ").append(uvo.getTimesheetWork() - uvo.getTimesheetWork2());
		sql.append(")");
		sqllist.add(sql.toString());
	}

	/**
	 * Each user gets one delete followed by 94 inserts, so 10 users produce 950 statements in a
	 * single executeBatch call.
	 */
	private void completeSQL() throws Exception {
		sqllist = new ArrayList();
		for (int i = 0; i < usrlist.size(); i++) {
			int userid = Integer.parseInt(usrlist.get(i).toString());

			// The delete removes all of the user's rows, not just those inside the window, so only
			// the freshly computed days remain.
			sqllist.add("delete from res_day_load where userid = " + userid);
			for (int j = firstweek; j <= lastweek; j++) {
				String key = genKey(userid, j);
				UserLoadVO uvo = new UserLoadVO();
				uvo.userid = userid;
				// Every user-day gets a row, and absent entries become 0 through getDblVal.
				uvo.setCalendarWork(getDblVal(calendarWorkHM.get(String.valueOf(j))));
				uvo.setTimesheetWork(getDblVal(timesheetWorkHM.get(key)));
				uvo.setTimesheetWork2(getDblVal(timesheetWorkHM2.get(key)));
				uvo.setAssignWork(getDblVal(assignWorkHM.get(key)));
				uvo.setAchiveWork(getDblVal(achiveWorkHM.get(key)));
				genSQL(userid, j, uvo);
			}
		}
		dbm.executeBatch(sqllist);
	}

	/**
	 * Appends to usrlist, which init has just emptied, and returns that same list.
	 */
	private List getUserList() throws Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("select userid from org_userinfo where delflag = 0");

		List list = dbm.executeQueryVector3(sql.toString());

		for (Object obj : list) {
			Hashtable item = (Hashtable) obj;
			usrlist.add(item.get("USERID").toString());
		}
		return usrlist;
	}

	/**
	 * Loads approved, submitted timesheets from periods that start at or after sf7's start and end
	 * before sf starts, giving each user-task a baseline from before the window.
	 */
	private void getLastTimesheet() throws Exception {

		StringBuffer sql = new StringBuffer();

		sql.append("select a.userid, a.projectid, a.taskid, a.acompletepercent CP, a.aforecastremainwork REMAINWORK, a.timestartdate, a.timeenddate");
		sql.append(", sum(").append(workstr).append(") work");
		sql.append(" from wk_timesheet a, wk_timesheetdetail b");
		sql.append(" where b.timesheetid = a.timesheetid and b.approvalstate = 1 and b.SUBMITSTATE=1 ");
		sql.append(" and a.timestartdate>=").append(sf7.getStartSQL());
		sql.append(" and a.timeenddate<").append(sf.getStartSQL());
		sql.append(" group by a.userid, a.projectid, a.taskid, a.timestartdate, a.timeenddate, a.acompletepercent, a.aforecastremainwork");
		// Rows are ordered by timeenddate, so when a user-task has several periods, later puts
		// overwrite earlier ones and the latest period remains.
		sql.append(" order by a.userid, a.taskid, a.timeenddate");

		List list = null;

		list = dbm.executeQueryVector3(sql.toString());
		Hashtable item = null;
		for (Object obj : list) {
			item = (Hashtable) obj;
			String key = item.get("USERID").toString() + "_" + item.get("TASKID").toString();
			UserTimesheetVO uvo = new UserTimesheetVO();
			uvo.setUserid(item.get("USERID").toString());
			uvo.setTaskid(item.get("TASKID").toString());
			uvo.setProjectid(item.get("PROJECTID").toString());
			uvo.setCompletepercent(item.get("CP").toString());
			uvo.setRemainwork(item.get("REMAINWORK").toString());
			uvo.setWork(item.get("WORK").toString());

			timesheetLastWorkHM.put(key, uvo);
		}

	}

	/**
	 * Returns the baseline for a "userid_taskid" key, or creates an empty one and stores it. Later
	 * rows for the same key then share and update that one object.
	 */
	private UserTimesheetVO getLastUserTimesheet(String key) {
		UserTimesheetVO uvo = null;

		Object obj = timesheetLastWorkHM.get(key);
		if (obj != null) {
			uvo = (UserTimesheetVO) obj;
		} else {
			uvo = new UserTimesheetVO();
			timesheetLastWorkHM.put(key, uvo);
		}

		return uvo;
	}

	/**
	 * Projects with isopitem = 2 count as public activities; the map of id to itself serves as a
	 * set.
	 */
	private HashMap getPubActivityList() throws Exception {
		HashMap map = new HashMap();

		StringBuffer sql = new StringBuffer();

		sql.append("select projectid from pj_baseinfo where isopitem = 2");

		List list = dbm.executeQueryVector3(sql.toString());

		for (Object obj : list) {
			Hashtable item = (Hashtable) obj;

			map.put(item.get("PROJECTID").toString(), item.get("PROJECTID").toString());
		}
		return map;
	}

	/**
	 * The baseline must be loaded first so that each row inside the window can be measured against
	 * it.
	 */
	private void getTimesheet() throws Exception {
		getLastTimesheet();

		HashMap pubmap = getPubActivityList();

		StringBuffer sql = new StringBuffer();

		sql.append("select a.userid, a.projectid, a.taskid, a.acompletepercent CP, a.aforecastremainwork REMAINWORK, a.timestartdate, a.timeenddate, b.timesheetdate");
		sql.append(", sum(").append(workstr).append(") work");
		sql.append(" from wk_timesheet a, wk_timesheetdetail b");
		sql.append(" where b.timesheetid = a.timesheetid and b.approvalstate = 1 and b.SUBMITSTATE=1 ");
		sql.append(" and b.timesheetdate>=").append(sf.getStartSQL());
		sql.append(" and b.timesheetdate<=").append(sf.getFinishSQL());
		sql.append(" group by a.userid, a.projectid, a.taskid, a.timestartdate, a.timeenddate, b.timesheetdate, a.acompletepercent, a.aforecastremainwork");
		// The ordering by task, period end and date makes each row compared with a baseline that
		// already holds every earlier row for that user-task.
		sql.append(" order by a.userid, a.taskid, a.timeenddate, b.timesheetdate");
		
		List list = null;

		list = dbm.executeQueryVector3(sql.toString());
		Hashtable item = null;
		for (Object obj : list) {
			item = (Hashtable) obj;

			String key = item.get("USERID").toString() + "_" + item.get("TASKID").toString();
			String keyday = key + "_" + dateUtil.getDayNumber(item.get("TIMESHEETDATE").toString());

			UserTimesheetVO uvo = getLastUserTimesheet(key);

			UserTimesheetVO ncv = new UserTimesheetVO();
			ncv.setUserid(item.get("USERID").toString());
			ncv.setTaskid(item.get("TASKID").toString());
			ncv.setProjectid(item.get("PROJECTID").toString());
			ncv.setCompletepercent(item.get("CP").toString());
			ncv.setRemainwork(item.get("REMAINWORK").toString());
			ncv.setWork(item.get("WORK").toString());

			// The new row's completion is computed against the shared baseline, and the baseline
			// is then updated with this row, so the two calls must stay in this order.
			ncv.calcWeekCP(uvo);
			uvo.addWeekWork(ncv);

			// Rows from different periods that land on the same user, task and day overwrite one
			// another here, while the daily totals below add them.
			timesheetTaskWorkHM.put(keyday, ncv);

			// key is reused here as the user-day key for the daily totals.
			key = genKey(item.get("USERID").toString(), dateUtil.getDayNumber(item.get("TIMESHEETDATE").toString()));
			Object obj2 = timesheetWorkHM.get(key);
			if (obj2 == null) {
				timesheetWorkHM.put(key, new Double(item.get("WORK").toString()));
			} else {
				double d = (Double) obj2;

				timesheetWorkHM.put(key, new Double(d + ncv.getWork()));
			}

			// 公共活动工时
			if (pubmap.containsKey(item.get("PROJECTID").toString())) {
				obj2 = timesheetWorkHM2.get(key);
				if (obj2 == null) {
					timesheetWorkHM2.put(key, new Double(item.get("WORK").toString()));
				} else {
					double d = (Double) obj2;

					timesheetWorkHM2.put(key, new Double(d + ncv.getWork()));
				}
			}

		}
	}

	/**
	 * Keeps the last SystemInfo in the parameter list and reports whether its mspmode is "3".
	 */
	private boolean getMspFlag() {
		SystemPara p = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
		List list = p.getAllValue();
		SystemInfo info = new SystemInfo();

		for (int i = 0; i < list.size(); i++) {
			info = (SystemInfo) list.get(i);
		}

		return info.mspmode.equals("3");
	}

	/**
	 * Uses the same last SystemInfo entry; hoursofday must parse as a number, or getTimeList
	 * fails.
	 */
	private double getHourOfDay() {
		SystemPara p = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
		List list = p.getAllValue();
		SystemInfo info = new SystemInfo();

		for (int i = 0; i < list.size(); i++) {
			info = (SystemInfo) list.get(i);
		}

		return Double.parseDouble(info.hoursofday);
	}

	/**
	 * Sums timephased planned work per user and date, divided by 60, for projects of type 1, 3 or
	 * 4 with pptype 0. Only leaf tasks with timesheetflag 0, users not deleted and dates inside sf
	 * are counted, and the result is added into assignWorkHM.
	 */
	private void getFZMppProject() throws Exception {
		Vector list = null;
		StringBuffer sql = new StringBuffer();

		sql.append("select tt.userid, tt.taskdate, sum(tt.planworkload)/60 work from tk_timephaseddata tt");
		sql.append(" where exists(");
		sql.append("select pb.projectid from pj_baseinfo pb where pb.delflag = 0 and pb.type in (1,3,4) and pb.pptype=0 and pb.projectid=tt.projectid");
		sql.append(")");
		sql.append(" and exists(");
		sql.append("select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag=0 and tb.taskid = tt.taskid");
		sql.append(")");
		sql.append(" and not exists(");
		sql.append("select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag=0 and tb.parenttaskid = tt.taskid");
		sql.append(")");
		sql.append(" and exists(");
		sql.append("select ou.userid from org_userinfo ou where ou.delflag = 0 and ou.userid = tt.userid"); // 去掉离职人员
		sql.append(")");
		// 时间安排上进行过滤
		sql.append(" and tt.taskdate<=").append(sf.getFinishSQL());
		sql.append(" and tt.taskdate>=").append(sf.getStartSQL());
		sql.append(" group by tt.userid, tt.taskdate");

		list = dbm.executeQueryVector3(sql.toString());

		for (int i = 0; i < list.size(); i++) {
			Hashtable item = (Hashtable) list.get(i);
			String key = genKey(item.get("USERID").toString(), dateUtil.getDayNumber(item.get("TASKDATE").toString()));
			Object obj = assignWorkHM.get(key);
			if (obj == null)
				assignWorkHM.put(key, new Double(item.get("WORK").toString()));
			else {
				double d = (Double) obj;
				assignWorkHM.put(key, new Double(d + Double.parseDouble(item.get("WORK").toString())));
			}
		}
	}

	/**
	 * Collects approved, submitted assignments on leaf tasks whose planned span overlaps sf. With
	 * onlyByPPProject, only pptype 1 projects are kept, which leaves the pptype 0 projects to
	 * getFZMppProject.
	 */
	private void getTaskAssign(boolean onlyByPPProject) throws Exception {
		HashMap xTask = new HashMap();
		HashMap xProject = new HashMap();
		HashMap yTask = new HashMap();
		Vector task = null;
		StringBuffer sql = new StringBuffer();

		sql.append("select ta.projectid, ta.taskid, ta.userid from tk_assignment ta");
		sql.append(" where ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1");
		sql.append(" and exists(select tb.taskid from tk_baseinfo tb");
		sql.append(" where tb.projectid = ta.projectid and tb.timesheetflag = 0 and tb.delflag=0 and tb.taskid=ta.taskid)");
		sql.append(" and not exists(");
		sql.append("select tb.taskid from tk_baseinfo tb where tb.projectid = ta.projectid and tb.timesheetflag = 0 and tb.delflag=0 and tb.parenttaskid = ta.taskid");
		sql.append(")");
		if (onlyByPPProject) {
			sql.append(" and exists(select pb.projectid from pj_baseinfo pb where pb.projectid = ta.projectid and pb.delflag=0 and pb.type in (1,3,4) and pb.pptype=1)");
		}
		// 时间安排交叉
		sql.append(" and ta.planstartdate<=").append(sf.getFinishSQL());
		sql.append(" and ta.planenddate>=").append(sf.getStartSQL());

		task = dbm.executeQueryVector3(sql.toString());

		for (int i = 0; i < task.size(); i++) {
			Hashtable item = (Hashtable) task.get(i);
			Long taskid = new Long(item.get("TASKID").toString());
			Long projid = new Long(item.get("PROJECTID").toString());

			// xTask and xProject act as sets of the task and project ids passed to ExactWBS in one
			// call.
			xTask.put(taskid, taskid);
			xProject.put(projid, projid);

			// yTask maps a user id string to its task ids; a task appears once per returned
			// assignment row.
			String key = item.get("USERID").toString();
			Object obj = yTask.get(key);
			if (obj == null) {
				Vector v = new Vector();
				v.add(taskid);

				yTask.put(key, v);
			} else {
				Vector v = (Vector) obj;
				v.add(taskid);
			}
		}

		ExactWBS wb = new ExactWBS(dbm);
		wb.getTaskWorks(xTask, xProject);
		// Only users loaded by getUserList are processed, so assignments of other users are
		// dropped.
		for (int i = 0; i < usrlist.size(); i++) {
			int userid = Integer.parseInt(usrlist.get(i).toString());
			Object obj = yTask.get(usrlist.get(i).toString());
			if (obj != null) {
				Vector v = (Vector) obj;
				for (Long taskid : (Vector<Long>) v) {
					calAssignwork(wb, userid, taskid);
				}
			}
		}
	}

	/**
	 * Turns cumulative task work up to each day's finish into per-day increments. pv starts as the
	 * rounded total up to day -63, and each day adds round(cumulative) - pv, then pv catches up.
	 * Example: 10 before the window and 18 by day -62 give 8 on day -62; 18 again on day -61 gives
	 * 0. A null result adds 0 and leaves pv unchanged.
	 */
	private void calAssignwork(ExactWBS wb, int userid, long taskid) throws Exception {
		// 先读取统计范围之前的任务工时
		TaskInfoVO prevvo = wb.getUserTaskWork(userid, taskid, dateUtil.getDayDate(-63).getFinish());
		double pv = 0.0;
		if (prevvo != null)
			pv = Math.round(prevvo.actualWorkload);

		for (int j = firstweek; j <= lastweek; j++) {
			TaskInfoVO cv = wb.getUserTaskWork(userid, taskid, dateUtil.getDayDate(j).getFinish());
			double cvw = 0.0;
			if (cv != null) {
				cvw = Math.round(cv.actualWorkload) - pv;
			}

			String key = genKey(String.valueOf(userid), j);
			Object obj = assignWorkHM.get(key);
			if (obj == null) {
				assignWorkHM.put(key, new Double(cvw));
			} else {
				double d = (Double) obj;
				assignWorkHM.put(key, new Double(d + cvw));
			}

			pv += cvw;
		}
	}

	// 获取任务每日完成度 key taskid_dayno
	private HashMap getTaskRecentCP() throws Exception {
		List sql2 = new ArrayList();
		HashMap map = new HashMap();
		DatePair dp = dateUtil.getDayDate(-63);
		// Archive rows older than day -63's finish are queued for deletion, because no later run
		// looks back that far.
		sql2.add("delete from tk_cp_day_his where recdate<" + dp.getFinishSQL());
		for (int i = -63; i <= 31; i++) {
			dp = dateUtil.getDayDate(i);
			StringBuffer sql = new StringBuffer();
			if (i < 0) {
				sql.append("select a.taskid, a.COMPLETEPERCENT CP from tk_cp_day_his a");
				sql.append(" where a.recdate<=").append(dp.getFinishSQL());
				sql.append(" and a.recdate>=").append(dp.getStartSQL());
			} else
			{
				sql.append("select a.taskid, a.COMPLETEPERCENT CP from TK_BASEINFO a");
				sql.append(" where a.delflag=0");
				sql.append(" and exists(");
				sql.append("select pb.projectid from pj_baseinfo pb where pb.projectid = a.projectid and pb.delflag=0");
				sql.append(")");
				// 2=1 is always false, so only the OR'd alternatives after it decide which tasks
				// match.
				sql.append(" and (2=1");
				sql.append(" or (");
				sql.append(" a.planstartdate<=").append(dp.getFinishSQL());
				sql.append(" and a.planenddate>=").append(dp.getStartSQL());
				sql.append(")");
				sql.append(" or exists(");
				sql.append("select wk.taskid from wk_timesheet wk, wk_timesheetdetail wtd where wk.projectid=a.projectid and wk.taskid=a.taskid");
				sql.append(" and wtd.timesheetdate>=").append(dp.getStartSQL());
				sql.append(" and wtd.timesheetdate<=").append(dp.getFinishSQL()).append(" and wtd.timesheetid=wk.timesheetid and wtd.APPROVALSTATE=1");
				sql.append(")");
				sql.append(")");
				sql.append(" and a.timesheetflag=0");
				// On day 0 the existing archive rows for today are replaced, so a later run finds
				// today's completion as history.
				if (i == 0)
					sql2.add("delete from tk_cp_day_his where recdate>=" + dp.getStartSQL() + " and recdate<=" + dp.getFinishSQL());
			}

			List list = dbm.executeQueryVector3(sql.toString());

			for (Object obj : list) {
				Hashtable cp = (Hashtable) obj;
				map.put(cp.get("TASKID").toString() + "_" + i, cp.get("CP").toString());
				if (i == 0)
					sql2.add("insert into tk_cp_day_his(taskid,recdate,completepercent) values(" + cp.get("TASKID").toString() + "," + dp.getFinishSQL() + "," + cp.get("CP").toString() + ")");
			}
		}
		// 归档完成度
		dbm.executeBatch(sql2);

		return map;
	}

	/**
	 * For each day and each approved leaf assignment that is planned or has approved hours that
	 * day, earned value is budget hours (WORKINBUDGET/60) times the day's completion gain divided
	 * by 100. Example: 40 hours with completion "0.5" today and "0.4" yesterday gives 40 × 10 /
	 * 100 = 4.
	 */
	private void getTaskAchive() throws Exception {

		HashMap map = getTaskRecentCP();

		for (int i = firstweek; i <= lastweek; i++) {

			DatePair dp = dateUtil.getDayDate(i);

			StringBuffer sql = new StringBuffer();

			sql.append("select ta.projectid, ta.taskid, ta.userid, ta.WORKINBUDGET/60 work, pb.effortmode from tk_assignment ta, pj_baseinfo pb");
			sql.append(" where ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1");
			sql.append(" and exists(select tb.taskid from tk_baseinfo tb");
			sql.append(" where tb.projectid=ta.projectid and tb.timesheetflag = 0 and tb.delflag = 0 and tb.taskid=ta.taskid)");
			sql.append(" and not exists(");
			sql.append("select tb.taskid from tk_baseinfo tb where tb.projectid=ta.projectid and tb.timesheetflag = 0 and tb.delflag = 0 and tb.parenttaskid = ta.taskid");
			sql.append(")");
			sql.append(" and (");
			sql.append(" exists(");
			sql.append("select c.taskid from TK_BASEINFO c where c.projectid=ta.projectid and c.timesheetflag = 0 and c.delflag = 0 and c.taskid=ta.taskid");
			sql.append(" and c.planstartdate<=").append(dp.getFinishSQL());
			sql.append(" and c.planenddate>=").append(dp.getStartSQL());
			sql.append(")");
			sql.append(" or exists(");
			sql.append("select wk.taskid from wk_timesheet wk, wk_timesheetdetail wtd where wk.projectid=ta.projectid and wk.taskid=ta.taskid ");
			sql.append(" and wtd.timesheetdate>=").append(dp.getStartSQL());
			sql.append(" and wtd.timesheetdate<=").append(dp.getFinishSQL()).append(" and wtd.timesheetid=wk.timesheetid and wtd.APPROVALSTATE=1");
			sql.append(")");
			sql.append(")");
			sql.append(" and pb.projectid = ta.projectid");

			List list = dbm.executeQueryVector3(sql.toString());

			for (Object obj : list) {
				Hashtable item = (Hashtable) obj;

				double d = 0.0;
				String userid = item.get("USERID").toString();
				String edm = item.get("EFFORTMODE").toString();
				double rioi = 0.0; 
				rioi = Double.parseDouble(item.get("WORK").toString());
				double cp = 0.0;
				// effortmode "2" takes the gain from timesheet-derived completion; any other mode
				// uses the archived or current task completion.
				if (edm.equals("2")) {
					// 人力驱动：完成度取自工时填报
					double ls = getDblValFromTimesheet(timesheetTaskWorkHM.get(userid + "_" + item.get("TASKID").toString() + "_" + String.valueOf((i - 1))));
					cp = getDblValFromTimesheet(timesheetTaskWorkHM.get(userid + "_" + item.get("TASKID").toString() + "_" + String.valueOf(i)), ls);
				} else {
					// 任务驱动
					double ls = 0.0;
					ls = getDblValFromString(map.get(item.get("TASKID").toString() + "_" + String.valueOf((i - 1))));
					cp = getDblValFromString(map.get(item.get("TASKID").toString() + "_" + String.valueOf(i)), ls);
				}
				d = rioi * cp / 100;
				String key = genKey(userid, i);

				Object obj2 = achiveWorkHM.get(key);
				if (obj2 == null) {
					achiveWorkHM.put(key, new Double(d));
				} else {
					double dd = (Double) obj2;

					achiveWorkHM.put(key, new Double(dd + d));
				}

			}
		}
	}

	// 计算用户每日负荷
	public void calcUserLoad() throws Exception {
		try {
			init();
			getTimeList();
			getUserList(); 
			getTimesheet();
			
			// 处理分配的任务
			
			if (getMspFlag()) {
				getFZMppProject();
				getTaskAssign(true);
			} else {
				getTaskAssign(false);
			}
			
			getTaskAchive();
			completeSQL();
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}
}
