/*
 * Builds a weekly resource-load table for every user with delflag 0, covering the 21 weeks from 12
 * weeks before the current week to 8 weeks after, and rewrites each user's rows in res_load.
 * calcUserLoad runs the steps in a fixed order: it resets the instance maps, builds the week
 * calendar and date windows, and fills per-user, per-week maps from approved timesheets,
 * assignment plans and task completion percentages. It then turns each user and week into one
 * insert. All intermediate results live in instance HashMaps keyed by "userid_week" strings, so
 * later steps read what earlier ones stored and the order matters.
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResLoadTable {
    
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
    private DBManager dbm = null;
    /**
     * User ids from org_userinfo as strings, in query order. Only users in this list get res_load
     * rows or assignment work.
     */
    private List usrlist = new ArrayList();
    /**
     * Maps a week index as a string, such as "-3", to that week's working days times hours per
     * day. It is shared by all users.
     */
    private HashMap calendarWorkHM = new HashMap();
    /**
     * Keyed by genKey(userid, week). Holds the summed approved timesheet hours, booked to the week
     * in which each timesheet ends.
     */
    private HashMap timesheetWorkHM = new HashMap();
    /**
     * Same key and sums as timesheetWorkHM, but only for rows whose project is a public activity.
     * genSQL subtracts it to get project work.
     */
    private HashMap timesheetWorkHM2 = new HashMap();
    /**
     * Keyed "userid_taskid_week". Holds each timesheet row object after calcWeekCP; getTaskAchive
     * reads weeks i-1 and i from it.
     */
    private HashMap timesheetTaskWorkHM = new HashMap();
    /**
     * Keyed "userid_taskid". Starts with the latest approved timesheet before the main window,
     * then serves getTimesheet as the previous row for that pair.
     */
    private HashMap timesheetLastWorkHM = new HashMap();
    /**
     * Keyed by genKey. Holds assigned hours per user and week; both getFZMppProject and
     * calAssignwork add to it.
     */
    private HashMap assignWorkHM = new HashMap();
    /**
     * Keyed by genKey. Holds achieved hours per user and week, filled by getTaskAchive.
     */
    private HashMap achiveWorkHM = new HashMap();
    private CalendarDateUtil dateUtil = null;
    /**
     * Main window, from getStartToFinish(firstweek-1, 9). Timesheets, timephased data and
     * assignment plans are filtered by its start and finish.
     */
    private DatePair sf = null;
    /**
     * Earlier window from firstweek-5. Only its start is used, as the lower bound of the look-back
     * query in getLastTimesheet.
     */
    private DatePair sf7 = null;
    /**
     * Statements for one batch. completeSQL creates the list and genSQL appends to it, so genSQL
     * only works when called from completeSQL.
     */
    private List sqllist = null;
    /**
     * SQL expression that both timesheet queries sum as work. init may widen it to include
     * overtime.
     */
    private String workstr = "b.MANHOUR";
    private final int firstweek = -12; // 起始周（相对本周）
    private final int lastweek = 8; // 结束周（相对本周）
    
    public ResLoadTable(DBManager dbm) {
        this.dbm = dbm;
    }
    
    private void init() {
        // Every map is recreated so a second calcUserLoad on the same object starts empty.
        // getUserList and the aggregations only ever add to these maps.
        usrlist = new ArrayList();
        calendarWorkHM = new HashMap();
        timesheetWorkHM = new HashMap();
        timesheetWorkHM2 = new HashMap();
        timesheetTaskWorkHM = new HashMap();
        timesheetLastWorkHM = new HashMap();
        assignWorkHM = new HashMap();
        achiveWorkHM = new HashMap();
        
        try {
            String sql = "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111";
            // A PARAVALUE of "true", in any case, adds MANOVERTIME to the summed work; any other
            // value, including null, keeps MANHOUR only. workstr is not reset before this, so if
            // the query throws, the choice made by an earlier run stays.
            workstr = "true".equalsIgnoreCase(dbm.executeQueryString(sql)) ? "b.MANHOUR+b.MANOVERTIME" : "b.MANHOUR";
        } catch (Exception e) {
            // 保留默认的工时字段
        }
    }
    
    /**
     * Int and string user ids produce the same key text, e.g. 1001 and week -3 give "1001_-3".
     * Every per-week map relies on this.
     */
    private String genKey(int userid, int week) {
        return genKey(String.valueOf(userid), week);
    }
    
    private String genKey(String userid, int week) {
        StringBuffer sb = new StringBuffer();
        sb.append("").append(userid).append("_").append(week);
        return sb.toString();
    }
    
    private double getDblVal(Object dbl) {
        double d = 0;
        if(dbl != null) {
            // Every value put into these maps is a Double, so the cast holds. A missing key yields
            // 0.
            d = ((Double)dbl).doubleValue();
        }
        return d;
    }
    
    // 将小数形式的完成比例转为百分比
    private double getDblValFromString(Object dbl) {
        double d = 0;
        if(dbl != null) {
            // The string holds a fraction, so "0.4" becomes 40.0. Null gives 0.
            d = ((Double)Double.parseDouble((String)dbl)).doubleValue() * 100;
        }
        return d;
    }
    
    private double getDblValFromString(Object dbl, double dblbase) {
        double d = 0;
        if(dbl != null) {
            // Returns the percentage minus dblbase, e.g. "0.4" with base 25 gives 15. A null
            // current value gives 0, not -dblbase.
            d = ((Double)Double.parseDouble((String)dbl)).doubleValue() * 100 - dblbase;
        }
        return d;
    }
    
    private double getDblValFromTimesheet(Object obj) {
        double d = 0;
        if(obj != null) {
            // Reads the week CP that calcWeekCP computed. A missing row counts as 0.
            d = ((UserTimesheetVO)obj).getWeekCP(); 
        }
        return d;
    }
    
    private double getDblValFromTimesheet(Object obj, double dblbase) {
        double d = 0;
        if(obj != null) {
            // Current week CP minus the previous week's. The result is 0, not negative, when the
            // current week has no row.
            d = ((UserTimesheetVO)obj).getWeekCP() - dblbase; 
        }
        return d;
    }
    
    // 取21周的时间维度
    private void getTimeList() throws Exception {
        // 获取日历和周数序列
        List timelist = new Tools().getCalList(dbm, 0);
        dateUtil = new CalendarDateUtil(timelist);
        // Prepares week dates from -17 to 9, which covers sf7 starting at firstweek-5 and every
        // week the later loops request.
        dateUtil.initWeekDate(-17, 9);
        // sf starts at week -13, so timesheets of the week before firstweek are loaded and can act
        // as week i-1 for firstweek in getTaskAchive.
        sf = dateUtil.getStartToFinish(firstweek-1, 9);
        sf7 = dateUtil.getStartToFinish(firstweek-5, 9);
        
        // Hours per working day come from the system parameters.
        double hourofday = getHourOfDay();
        for(int i = firstweek; i <= lastweek; i++) {
            DatePair dp = dateUtil.getWeekDate(i);
            // get the calendar working days of user by week
            double calWorkDays = dp.getWorkDays();
            // For example, 5 working days at 8 hours give 40.0 for that week.
            calWorkDays = calWorkDays * hourofday;
            // Keyed by week number alone because the calendar is the same for every user.
            calendarWorkHM.put(String.valueOf(i), new Double(calWorkDays));
        }
    }
    
    private void genSQL(int userid, int week, UserLoadVO vo) {
        StringBuffer sb = new StringBuffer();
        DatePair dp = dateUtil.getWeekDate(week);
        String startDate = dp.getStartSQL();
        String endDate = dp.getFinishSQL();
        String lr = vo.getLoadrate();
        String st = vo.getSaturation();
        String pf = vo.getPerformance();
        
        sb.append("insert into res_load(userid, startdate, finishdate, lr, st, pf, calendarwork, assignwork, timesheetwork, pjtswork)");
        sb.append(" values(");
        // Numbers and dates are appended bare, while lr, st and pf are wrapped in single quotes.
        // The getStartSQL and getFinishSQL results go in as ready SQL fragments.
        sb.append(userid);
        sb.append(", ").append(startDate);
        sb.append(", ").append(endDate);
        sb.append(", '").append(lr).append("'");
        sb.append(", '").append(st).append("'");
        sb.append(", '").append(pf).append("'");
        sb.append(", ").append(vo.getCalendarWork());
        sb.append(", ").append(vo.getAssignWork());
        sb.append(", ").append(vo.getTimesheetWork());
        // Project work excludes public activities. For example, 38 timesheet hours with 6 on
        // public-activity projects stores 32 in pjtswork.
        double pjts = vo.getTimesheetWork()-vo.getTimesheetWork2();
        sb.append(", ").append(pjts);
        sb.append(")");
        
        sqllist.add(sb.toString());
    }
    
    private void completeSQL() throws Exception {
        sqllist = new ArrayList();
        
        for(int i = 0; i < usrlist.size(); i++) {
            int userid = Integer.parseInt(usrlist.get(i).toString());
            // Each user's old rows are deleted in the same batch just before that user's 21
            // inserts, so rerunning replaces rows rather than duplicating them.
            String sql = "delete from res_load where userid = " + userid;
            sqllist.add(sql);
            
            for(int k = firstweek; k <= lastweek; k++) {
                String ukey = genKey(userid, k);

                UserLoadVO vo = new UserLoadVO();
                vo.userid = userid;
                // A week or user with no entry in a map gets 0 through getDblVal, so each user
                // still gets all 21 rows. Achieved work is set on the object, but genSQL writes no
                // column for it directly.
                vo.setCalendarWork(getDblVal(calendarWorkHM.get(String.valueOf(k))));
                vo.setTimesheetWork(getDblVal(timesheetWorkHM.get(ukey)));
                vo.setTimesheetWork2(getDblVal(timesheetWorkHM2.get(ukey)));
                vo.setAssignWork(getDblVal(assignWorkHM.get(ukey)));
                vo.setAchiveWork(getDblVal(achiveWorkHM.get(ukey)));
                genSQL(userid, k, vo);
            }
        }
        // All deletes and inserts run together here at the end. No res_load change is made if an
        // earlier step threw.
        dbm.executeBatch(sqllist);
    }
    
    private List getUserList() throws Exception {
        StringBuffer sql = new StringBuffer();
        // Rows are appended to the field, which init emptied, and the same list is returned.
        sql.append("select userid from org_userinfo where delflag = 0");

        Vector vec = dbm.executeQueryVector3(sql.toString());
        for (Iterator it = vec.iterator(); it.hasNext();) {
            Hashtable ht = (Hashtable) it.next();
            usrlist.add(ht.get("USERID").toString());
        }
        return usrlist;
    }
    
    // completepercent, forecastremainwork from the approved timesheets in [firstweek-5, firstweek-1]
    private void getLastTimesheet() throws Exception {
        // Look-back query for approved and submitted timesheets that start on or after sf7's start
        // and end before sf's start.
        StringBuffer sb = new StringBuffer();
        sb.append("select a.userid, a.projectid, a.taskid, a.acompletepercent CP, a.aforecastremainwork REMAINWORK, a.timestartdate, a.timeenddate");
        sb.append(", sum(").append(workstr).append(") work");
        sb.append(" from wk_timesheet a, wk_timesheetdetail b");
        sb.append(" where b.timesheetid = a.timesheetid and b.approvalstate = 1 and b.SUBMITSTATE=1 ");
        sb.append(" and a.timestartdate>=").append(sf7.getStartSQL());
        sb.append(" and a.timeenddate<").append(sf.getStartSQL());
        sb.append(" group by a.userid, a.projectid, a.taskid, a.timestartdate, a.timeenddate, a.acompletepercent, a.aforecastremainwork");
        // Rows are ordered by user, task and end date, so for each userid_taskid the last put
        // wins. The map keeps the latest row before the window.
        sb.append(" order by a.userid, a.taskid, a.timeenddate");
        
        Vector vec2loop = null;
        vec2loop = dbm.executeQueryVector3(sb.toString());

        for (Iterator it = vec2loop.iterator(); it.hasNext();) {
            Hashtable ht = (Hashtable) it.next();
            String key = "";
            
            key = ht.get("USERID").toString() + "_" + ht.get("TASKID").toString();
            
            UserTimesheetVO vo = new UserTimesheetVO();
            vo.setUserid(ht.get("USERID").toString());
            vo.setTaskid(ht.get("TASKID").toString());
            vo.setProjectid(ht.get("PROJECTID").toString());
            vo.setCompletepercent(ht.get("CP").toString());
            vo.setRemainwork(ht.get("REMAINWORK").toString());
            vo.setWork(ht.get("WORK").toString());
            timesheetLastWorkHM.put(key, vo);
        }
    }
    
    private UserTimesheetVO getLastUserTimesheet(String key) {
        UserTimesheetVO vo = null;
        Object obj = timesheetLastWorkHM.get(key);
        if(obj != null) {
            vo = (UserTimesheetVO)obj;
        } else {
            // When a user and task had no earlier timesheet, an empty object is created and
            // stored. Later rows of the same pair then get this same object rather than a new one.
            vo = new UserTimesheetVO();
            timesheetLastWorkHM.put(key, vo);
        }
        return vo;
    }
    
    // 获得公共活动列表
    private HashMap getPubActivityList()  throws Exception {
        HashMap hm = new HashMap();
        
        StringBuffer sb = new StringBuffer();
        // Projects with isopitem 2 count as public activities. Callers use only the key set; the
        // value is the same id.
        sb.append("select projectid from pj_baseinfo where isopitem = 2");
        Vector vec2loop = null;
        vec2loop = dbm.executeQueryVector3(sb.toString());

        for (Iterator it = vec2loop.iterator(); it.hasNext();) {
            Hashtable ht = (Hashtable) it.next();
            String key = "";
            key = ht.get("PROJECTID").toString();  
            hm.put(key, ht.get("PROJECTID").toString());
        }
        return hm;
    }
    
    private void getTimesheet() throws Exception {
        // Must run first, because getLastUserTimesheet below reads the map it fills.
        getLastTimesheet();

        // 增加对公共活动的过滤
        HashMap pubprjhm = getPubActivityList();
        
        StringBuffer sb = new StringBuffer();
        sb.append("select a.userid, a.projectid, a.taskid, a.acompletepercent CP, a.aforecastremainwork REMAINWORK, a.timestartdate, a.timeenddate");
        sb.append(", sum(").append(workstr).append(") work");
        sb.append(" from wk_timesheet a, wk_timesheetdetail b");
        sb.append(" where b.timesheetid = a.timesheetid and b.approvalstate = 1 and b.SUBMITSTATE=1 ");
        sb.append(" and a.timestartdate>=").append(sf.getStartSQL());
        // Same grouping as the look-back query, but limited to timesheets that start and end
        // inside sf.
        sb.append(" and a.timeenddate<=").append(sf.getFinishSQL());
        sb.append(" group by a.userid, a.projectid, a.taskid, a.timestartdate, a.timeenddate, a.acompletepercent, a.aforecastremainwork");
        sb.append(" order by a.userid, a.taskid, a.timeenddate");

        Vector vec2loop = null;
        vec2loop = dbm.executeQueryVector3(sb.toString());

        for (Iterator it = vec2loop.iterator(); it.hasNext();) {
            Hashtable ht = (Hashtable) it.next();
            String key = "";
            
            key = ht.get("USERID").toString() + "_" + ht.get("TASKID").toString();
            
            String userkey = "";
            // The week comes from the timesheet's end date, so each timesheet row is booked
            // entirely to the week it ends in.
            userkey = genKey(ht.get("USERID").toString(), dateUtil.getWeekNumber(ht.get("TIMEENDDATE").toString()));
            
            // Every row of this user and task gets the same stored object, and rows arrive in
            // end-date order. Any state addWeekWork records on it is therefore seen by the next
            // row of that pair.
            UserTimesheetVO lastvo = getLastUserTimesheet(key);
            
            UserTimesheetVO vo = new UserTimesheetVO();
            vo.setUserid(ht.get("USERID").toString());
            vo.setTaskid(ht.get("TASKID").toString());
            vo.setProjectid(ht.get("PROJECTID").toString());
            vo.setCompletepercent(ht.get("CP").toString());
            vo.setRemainwork(ht.get("REMAINWORK").toString());
            vo.setWork(ht.get("WORK").toString());
            vo.calcWeekCP(lastvo);  // 相对上一条工时计算本周CP
            
            // 每一周的活动级别工时
            lastvo.addWeekWork(vo);
            // Stored per user, task and week so getTaskAchive can look up weeks i-1 and i for
            // effortmode 2.
            timesheetTaskWorkHM.put(key + "_" + dateUtil.getWeekNumber(ht.get("TIMEENDDATE").toString()), vo);
            
            // 每一周的工时汇总
            Object obj = timesheetWorkHM.get(userkey);
            if(obj == null) {
                // The first row for a user and week parses WORK. Later rows add vo.getWork(),
                // which setWork filled from the same column.
                timesheetWorkHM.put(userkey, new Double(ht.get("WORK").toString()));
            } else {
                double d = ((Double)obj).doubleValue();
                timesheetWorkHM.put(userkey, new Double(d+vo.getWork()));
            }
            
            // 如果是公共活动
            if(pubprjhm.containsKey(ht.get("PROJECTID").toString())) {
                // Public-activity work is counted in this map in addition to timesheetWorkHM, not
                // instead of it.
                obj = timesheetWorkHM2.get(userkey);
                if(obj == null) {
                    timesheetWorkHM2.put(userkey, new Double(ht.get("WORK").toString()));
                } else {
                    double d = ((Double)obj).doubleValue();
                    timesheetWorkHM2.put(userkey, new Double(d+vo.getWork()));
                }
            }
        }   // end for
    }
    
  //去获得资源计划模块和配置模块中的MSP一体化模式值
    private boolean getMspFlag(){
        List datalist =((SystemPara) ParameterManager.getInstance()
				.getPara("SystemPara")).getAllValue();
		SystemInfo systemInfo = new SystemInfo();
        for (int i = 0; i < datalist.size(); i++) {
        	// Each iteration overwrites systemInfo, so only the last entry of the parameter list
        	// counts.
        	systemInfo = (SystemInfo)datalist.get(i);
         }
        return systemInfo.mspmode.equals("3");
    }
    
    //去获得系统配信息确定每天工时的值
    private double getHourOfDay(){
        List datalist =((SystemPara) ParameterManager.getInstance()
				.getPara("SystemPara")).getAllValue();
		SystemInfo systemInfo = new SystemInfo();
        for (int i = 0; i < datalist.size(); i++) {
        	systemInfo = (SystemInfo)datalist.get(i);
         }
        // The same last-entry rule applies. hoursofday must parse as a number, or getTimeList
        // throws.
        return Double.parseDouble(systemInfo.hoursofday);
    }
    
    //从tk_timephaseddata表中取出来的值是分钟，所以要/60转为小时
    private void getFZMppProject()throws Exception {
		StringBuffer sb = new StringBuffer();
		// planworkload is summed per user and day, then divided by 60. Days inside sf are then
		// bucketed by week below.
		sb.append("select tt.userid, tt.taskdate, sum(tt.planworkload)/60 work from tk_timephaseddata tt");
		sb.append(" where exists(");
		sb.append("select pb.projectid from pj_baseinfo pb where pb.delflag = 0 and pb.type in (1,3,4) and pb.pptype=0 and pb.projectid=tt.projectid");
		sb.append(")");
        sb.append(" and exists(");
        // Only leaf tasks count. The task must exist with timesheetflag 0, and no such task may
        // name it as parent.
        sb.append("select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag=0 and tb.taskid = tt.taskid");
        sb.append(")");
        sb.append(" and not exists(");
        sb.append("select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag=0 and tb.parenttaskid = tt.taskid");
        sb.append(")");
        sb.append(" and exists(");
        sb.append("select ou.userid from org_userinfo ou where ou.delflag = 0 and ou.userid = tt.userid");
        sb.append(")");
		sb.append(" and tt.taskdate<=").append(sf.getFinishSQL());
		sb.append(" and tt.taskdate>=").append(sf.getStartSQL());
		sb.append(" group by tt.userid, tt.taskdate");
		Vector vec2loop = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vec2loop.iterator(); it.hasNext();) {
            Hashtable ht = (Hashtable) it.next();
            String userkey = "";
            // All days of one week map to the same key, so their hours add up.
            userkey = genKey(ht.get("USERID").toString(), dateUtil.getWeekNumber(ht.get("TASKDATE").toString()));
            Object obj = assignWorkHM.get(userkey);
            if(obj == null) {
                assignWorkHM.put(userkey, new Double(ht.get("WORK").toString()));
            } else {
            	double d = ((Double)obj).doubleValue();
            	assignWorkHM.put(userkey, new Double(d+Double.parseDouble(ht.get("WORK").toString())));
            }
		}
    }
	
	// 只取出计划时间与统计时间范围重叠的活动列表
	private void getTaskAssign(boolean ismsp) throws Exception {
		HashMap taskhm = new HashMap();
		HashMap prjhm = new HashMap();
		HashMap userhm = new HashMap();

		StringBuffer sb = new StringBuffer();
		sb.append("select ta.projectid, ta.taskid, ta.userid from tk_assignment ta");
		sb.append(" where ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1");
		sb.append(" and exists(select tb.taskid from tk_baseinfo tb");
		sb.append(" where tb.projectid = ta.projectid and tb.timesheetflag = 0 and tb.delflag=0 and tb.taskid=ta.taskid)");
		sb.append(" and not exists(");
		// Uses the same leaf-task test as getFZMppProject, applied to approved assignments.
		sb.append("select tb.taskid from tk_baseinfo tb where tb.projectid = ta.projectid and tb.timesheetflag = 0 and tb.delflag=0 and tb.parenttaskid = ta.taskid");
		sb.append(")");
		
		// In MSP mode only pptype 1 projects come from here; getFZMppProject has already added
		// pptype 0 projects from timephased data. Otherwise every matching approved assignment is
		// taken.
		if(ismsp)
		    sb.append(" and exists(select pb.projectid from pj_baseinfo pb where pb.projectid = ta.projectid and pb.delflag=0 and pb.type in (1,3,4) and pb.pptype=1)");
		// Overlap test: the plan starts by sf's finish and ends on or after sf's start.
		sb.append(" and ta.planstartdate<=").append(sf.getFinishSQL());
		sb.append(" and ta.planenddate>=").append(sf.getStartSQL());
		
		Vector vec2loop = null;
		vec2loop = dbm.executeQueryVector3(sb.toString());
		
		for (Iterator it = vec2loop.iterator(); it.hasNext();) {
			Hashtable ht = (Hashtable) it.next();
			Long taskid = new Long(ht.get("TASKID").toString());
			Long projectid = new Long(ht.get("PROJECTID").toString());
			// Hash maps drop duplicate task and project ids, leaving the sets passed to ExactWBS.
			taskhm.put(taskid, taskid);
			prjhm.put(projectid, projectid);

			String key = ht.get("USERID").toString();
			Object obj = userhm.get(key);
			Vector vec = null;
			if(obj == null) {
				// Each user's task ids are kept in query order. A task appears once per matching
				// assignment row.
				vec = new Vector();
				vec.add(taskid);
				userhm.put(key, vec);
			} else {
				vec = (Vector)obj;
				vec.add(taskid);
			}
		}
		
		ExactWBS ewbs = new ExactWBS(dbm);
		// Loads work data for the collected tasks and projects before any getUserTaskWork call
		// below.
		ewbs.getTaskWorks(taskhm, prjhm);
		
		// 循环计算每个任务在每个时间的累计分配工时
		for(int i = 0; i < usrlist.size(); i++) {
			int userid = Integer.parseInt((String)usrlist.get(i));
			
			// Users missing from usrlist are never computed, even if they have assignments.
			Object obj = userhm.get((String)usrlist.get(i));
			if(obj != null) {
				Vector vec = (Vector)obj;
				for(Iterator it = vec.iterator(); it.hasNext();) {
					long taskid = (Long)it.next();
					calAssignwork(ewbs, userid, taskid);
				}
			}
		}
	}

	/**
	 * Turns cumulative work at each week's finish date into per-week increments, added to
	 * assignWorkHM under the user and week.
	 */
	private void calAssignwork(ExactWBS ewbs, int userid, long taskid) throws Exception {
		// 计算起始周之前一周（第-13周）的累计work
		TaskInfoVO vo = ewbs.getUserTaskWork(userid, taskid, dateUtil.getWeekDate(firstweek-1).getFinish());
		double before_work = 0;
		// The baseline is the rounded cumulative work at the end of week -13. Missing data counts
		// as 0.
		if(vo != null) before_work = Math.round(vo.actualWorkload);

		for(int k = firstweek; k <= lastweek; k++) {
			TaskInfoVO vok = ewbs.getUserTaskWork(userid, taskid, dateUtil.getWeekDate(k).getFinish());
			
			double curr_work = 0;
			// Cumulative work of 10 at week -13, then 18, 18 and 30 at weeks -12 to -10, gives 8,
			// 0 and 12. A null vok adds 0 and leaves the baseline as it was. Adding curr_work
			// below keeps before_work equal to the latest rounded cumulative total.
			if(vok != null) curr_work = Math.round(vok.actualWorkload) - before_work;

			// Integer.valueOf is unboxed back to int, giving the same key as genKey(userid, k).
			String key = genKey(String.valueOf(userid), Integer.valueOf(k));

			Object obj = assignWorkHM.get(key);
			if(obj == null) {
				assignWorkHM.put(key, new Double(curr_work));
			} else {
				double d = ((Double)obj).doubleValue();
				assignWorkHM.put(key, new Double(d+curr_work));
			}
			
			// 换新的基数
			before_work += curr_work;
		}
	}

	private HashMap getTaskRecentCP() throws Exception {
		List tabsqllist = new ArrayList();
		HashMap hm = new HashMap();
		
		DatePair dp = dateUtil.getWeekDate(firstweek-1);
		
		// 删除早于起始周之前一周结束日的历史数据
		String sql = "delete from tk_cp_his where recdate<" + dp.getFinishSQL();
		// The deletes and inserts here are only collected; they run in one batch after all reads.
		// History read for the negative weeks below is not affected in this run.
		tabsqllist.add(sql);
		// 删除本周已存储的历史数据，本周数据下面重新写入
		DatePair dp0 = dateUtil.getWeekDate(0);
		// Removes rows already stored for this week, so a second run in the same week leaves one
		// set of rows.
		tabsqllist.add("delete from tk_cp_his where recdate>=" + dp0.getStartSQL() + " and recdate<=" + dp0.getFinishSQL());
		
		// [-13, 8]周的完成比例，本周存储到历史表
		for(int i = firstweek-1; i <= lastweek; i++) {
			dp = dateUtil.getWeekDate(i);
			
			StringBuffer sb = new StringBuffer();
			// Past weeks read stored history. The current and future weeks read the live CP from
			// TK_BASEINFO, so they all get today's value.
			if(i<0) {
				// If a task has several history rows in one week, whichever is put last into hm
				// wins, since the query has no order.
				sb.append("select a.taskid, a.COMPLETEPERCENT CP from tk_cp_his a");
				sb.append(" where a.recdate<=").append(dp.getFinishSQL());
				sb.append(" and a.recdate>=").append(dp.getStartSQL());
			} else {
				sb.append("select a.taskid, a.COMPLETEPERCENT CP from TK_BASEINFO a");
				sb.append(" where a.delflag=0");
				sb.append(" and exists(");
				sb.append("select pb.projectid from pj_baseinfo pb where pb.projectid = a.projectid and pb.delflag=0");
				sb.append(")");
		
				// "2=1" is always false and only starts the OR chain. A task is selected when
				// either following condition holds.
				sb.append(" and (2=1");//这里不去约束了。
				//当任务或活动在本周展开（该对象的计划开始和结束日期跨越本周开始和结束日期）
				sb.append(" or (");
				sb.append(" a.planstartdate<=").append(dp.getFinishSQL());
				sb.append(" and a.planenddate>=").append(dp.getStartSQL());
				sb.append(")");
				//该对象有周工时数据。
				sb.append(" or exists(");
				sb.append("select wk.taskid from wk_timesheet wk, wk_timesheetdetail wtd where wk.projectid=a.projectid and wk.taskid=a.taskid");
				sb.append(" and wk.timestartdate>=").append(dp.getStartSQL());
				sb.append(" and wk.timeenddate<=").append(dp.getFinishSQL());
				sb.append(" and wtd.timesheetid=wk.timesheetid and wtd.APPROVALSTATE=1");
				sb.append(")");
				sb.append(")");
				sb.append(" and a.timesheetflag=0");		// 非审批活动
			}

			Vector vec2loop = dbm.executeQueryVector3(sb.toString());
			for (Iterator it = vec2loop.iterator(); it.hasNext();) {
				Hashtable ht = (Hashtable) it.next();
				
				String timehm_key = ht.get("TASKID").toString() + "_" + String.valueOf(i);
				// Keyed "taskid_week". CP stays a string; getDblValFromString parses it later.
				hm.put(timehm_key, ht.get("CP").toString());
				
				// 本周有效
				if(i == 0) {
					// Week 0 values are stored with the week's finish date, so later runs read
					// them back as a past week.
					sql = "insert into tk_cp_his(taskid,recdate,completepercent) values(" + ht.get("TASKID").toString() + ",";
					sql = sql + dp.getFinishSQL() + ",";
					sql = sql + ht.get("CP").toString() + ")";
					tabsqllist.add(sql);
				}
			}
		}
		
		dbm.executeBatch(tabsqllist);
		return hm;
	}

	private void getTaskAchive() throws Exception {
		// Must run after getTimesheet, because effortmode 2 reads timesheetTaskWorkHM.
		HashMap hm = getTaskRecentCP();
		double achieveworkdbl = 0;
		
		for(int i = firstweek; i <= lastweek; i++) {
			DatePair dp = dateUtil.getWeekDate(i);

			//求[firstweek, lastweek]各周的
			StringBuffer sb = new StringBuffer();
			// WORKINBUDGET is divided by 60 into hours. Each week selects approved leaf-task
			// assignments whose task plan overlaps the week or that have approved timesheet rows
			// inside it.
			sb.append("select ta.projectid, ta.taskid, ta.userid, ta.WORKINBUDGET/60 work, pb.effortmode from tk_assignment ta, pj_baseinfo pb");
			sb.append(" where ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1");
			sb.append(" and exists(select tb.taskid from tk_baseinfo tb");
			sb.append(" where tb.projectid=ta.projectid and tb.timesheetflag = 0 and tb.delflag = 0 and tb.taskid=ta.taskid)");
			sb.append(" and not exists(");
			sb.append("select tb.taskid from tk_baseinfo tb where tb.projectid=ta.projectid and tb.timesheetflag = 0 and tb.delflag = 0 and tb.parenttaskid = ta.taskid");
			sb.append(")");
			sb.append(" and (");
			sb.append(" exists(");
			sb.append("select c.taskid from TK_BASEINFO c where c.projectid=ta.projectid and c.timesheetflag = 0 and c.delflag = 0 and c.taskid=ta.taskid");
			sb.append(" and c.planstartdate<=").append(dp.getFinishSQL());
			sb.append(" and c.planenddate>=").append(dp.getStartSQL());
			sb.append(")");
			sb.append(" or exists(");
			sb.append("select wk.taskid from wk_timesheet wk, wk_timesheetdetail wtd where wk.projectid=ta.projectid and wk.taskid=ta.taskid ");
			sb.append(" and wk.timestartdate>=").append(dp.getStartSQL());//本周的
			sb.append(" and wk.timeenddate<=").append(dp.getFinishSQL());//本周的
            sb.append(" and wtd.timesheetid=wk.timesheetid and wtd.APPROVALSTATE=1");
			sb.append(")");
			sb.append(")");
			sb.append(" and pb.projectid = ta.projectid");

			Vector vec2loop = dbm.executeQueryVector3(sb.toString());
			for (Iterator it = vec2loop.iterator(); it.hasNext();) {
				Hashtable ht = (Hashtable) it.next();
				String userkey = ht.get("USERID").toString();
				
				String effortmode = ht.get("EFFORTMODE").toString();
				double work = Double.parseDouble(ht.get("WORK").toString());

				double start_achivecp = 0;
				// effortmode = 2 按周工时中的CP计算，否则按任务CP计算
				if(effortmode.equals("2")) {
					// 前周的CP
					start_achivecp = getDblValFromTimesheet(timesheetTaskWorkHM.get(
							ht.get("USERID").toString() + "_" + 
							ht.get("TASKID").toString() + "_" + 
							String.valueOf(i-1)));

					// Week i's CP minus week i-1's, both taken from this user's own timesheet rows
					// for the task.
					start_achivecp = getDblValFromTimesheet(timesheetTaskWorkHM.get(
							ht.get("USERID").toString() + "_" + 
							ht.get("TASKID").toString() + "_" + 
							String.valueOf(i)), start_achivecp);
				} else {
					// Task CP is a fraction. For example, 0.25 at week i-1 and 0.40 at week i give
					// 40 - 25 = 15 points.
					start_achivecp = getDblValFromString(hm.get(
							ht.get("TASKID").toString() + "_" + 
							String.valueOf(i-1)));
					start_achivecp = getDblValFromString(hm.get(
							ht.get("TASKID").toString() + "_" + 
							String.valueOf(i)), start_achivecp);
				}

				// With 40 budget hours, a 15-point rise gives 40 * 15 / 100 = 6 achieved hours. A
				// missing week i value gives 0. A missing week i-1 value counts as 0, so the full
				// current percentage is used. A drop in CP gives negative hours.
				achieveworkdbl = (work * start_achivecp) / 100;
				// 每一周的达成工时汇总
				String key = genKey(userkey, i);
				// Sums all of the user's assignments for that week.
				Object obj = achiveWorkHM.get(key);
				if(obj == null) {
					achiveWorkHM.put(key, new Double(achieveworkdbl));
				} else {
					double d = ((Double)obj).doubleValue();
					achiveWorkHM.put(key, new Double(d + achieveworkdbl));
				}
			}	// end for
		}	// end k
	}
	
	public void calcUserLoad() throws Exception {
		try {
			// init runs first so maps from a previous call are discarded and workstr is read
			// again.
			init();
			// Must come before every step that uses dateUtil, sf, sf7 or calendarWorkHM.
			getTimeList();
			// 用户列表
			getUserList();
			// 工时KEY
			getTimesheet();
			
			// 如果是MSP一体化模式，那么从分配工时表中取数据(去掉活动的预定工时字段值的使用)
			if(getMspFlag()) {
	            // MSP mode first adds timephased hours, then ExactWBS hours for pptype 1 projects,
	            // into the same assignWorkHM.
	            getFZMppProject();
	            getTaskAssign(true);
	        } else {
	            getTaskAssign(false);
	        }

			// 按周计算任务/活动的达成工时:[-12,8]
			getTaskAchive();
			
			// 全部补全sql
			completeSQL();
			
		} catch (Exception e) {
			// The message is logged and the same exception is rethrown, so callers still see the
			// failure.
			log.error(e.getMessage());
			throw e;
		}
	}
}
