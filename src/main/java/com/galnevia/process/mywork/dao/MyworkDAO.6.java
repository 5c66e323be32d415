package com.galnevia.process.mywork.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.linkalm.defect.IBug;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.task.TaskManager;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyworkDAO {
	private DBManager dbm;
	private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class
			.getName());

	/**
	 * Lists the user's leaf tasks in the project that have no timesheet and no approved assignment
	 * for the user in the period. Type 1 keeps tasks whose plan dates overlap startay..endday,
	 * type 2 keeps tasks entirely outside it, and any other type applies no date filter to the
	 * task or to either exclusion.
	 */
	private ArrayList getOtherRemainTask(int userid, long projectid,
			Date startay, Date endday, String taskname, int type) throws Exception {
		ArrayList tasklist = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select A.taskid, A.taskname, A.description, A.planstartdate, A.planenddate");
		sql.append(" from tk_baseinfo  A");
		sql.append(" where A.delflag = 0");
		sql.append(" and A.timesheetflag = 0");
		sql.append(" and A.projectid = " + projectid);
		switch (type) {
		case 1:
			sql.append(" and (");
			sql.append(" A.planstartdate <= "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" and A.planenddate >= "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		case 2:
			sql.append(" and (");
			sql.append(" A.planstartdate > "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" or A.planenddate < "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		}
		// Tasks that are some task's parent are excluded, so only leaf tasks are returned.
		sql.append(" and A.taskid not in(");
		sql
				.append("select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid = "
						+ projectid);
		sql.append(")");
		sql.append(" and A.taskid not in(");
		sql.append("select taskid from wk_timesheet where userid = " + userid);
		switch (type) {
		case 1:
			sql.append(" and (");
			sql.append(" timestartdate <= "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" and timeenddate >= "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		case 2:
			sql.append(" and (");
			sql.append(" timestartdate > "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" or timeenddate < "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		}
		sql.append(")");
		// A null or empty name applies no filter. Quotes are doubled, but % and _ in the name
		// still act as LIKE wildcards.
		if (taskname != null && taskname.length() > 0) {
			sql.append(" and A.taskname like '%" + taskname.replace("'", "''") + "%'");
		}
		sql.append(" and A.taskid not in(");
		sql.append(" select taskid from tk_assignment where userid = " + userid);
		sql.append(" and projectid = " + projectid);
		sql.append(" and approvalstatus = 1");
		switch (type) {
		case 1:
			sql.append(" and (");
			sql.append(" planstartdate <= "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" and planenddate >= "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		case 2:
			sql.append(" and (");
			sql.append(" planstartdate > "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" or planenddate < "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		}
		sql.append(")");
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TaskInfoVO vo = new TaskInfoVO();
				vo.taskID = rs.getLong(1);
				vo.taskName = rs.getString(2) == null ? "" : rs.getString(2);
				vo.description = rs.getString(3) == null ? "" : rs.getString(3);
				vo.setPlanStartDate(rs.getString(4));
				vo.setPlanEndDate(rs.getString(5));
				tasklist.add(vo);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw (ex);
		}
		rs.close();
		return tasklist;
	}
	/**
	 * Unlike getOtherRemainTask, this excludes only timesheets whose start and end match the
	 * period exactly. It applies no plan-date or assignment filter and also returns parent tasks.
	 */
	private ArrayList getPubTask(int userid, long projectid, Date startay,
			Date endday, String taskname) throws Exception {
		ArrayList tasklist = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select A.taskid, A.taskname, A.description, NVL(A.planstartdate, ''), NVL(A.planenddate, '')");
		sql.append(" from tk_baseinfo  A");
		sql.append(" where A.delflag = 0");
		sql.append(" and A.timesheetflag = 0");
		sql.append(" and A.projectid = " + projectid);
		sql.append(" and A.taskid not in(");
		sql.append("select taskid from wk_timesheet where userid = " + userid);
		sql.append(" and (");
		sql.append(" timeenddate = "
				+ DateUtil.convertDate(DateUtil2.toString(endday, false)) + "");
		sql.append(" and timestartdate = "
				+ DateUtil.convertDate(DateUtil2.toString(startay, false)) + "");
		sql.append(")");
		sql.append(")");
		if (taskname != null && taskname.length() > 0) {
			sql.append(" and A.taskname like '%" + taskname.replace("'", "''") + "%'");
		}
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TaskInfoVO vo = new TaskInfoVO();
				vo.taskID = rs.getLong(1);
				vo.taskName = rs.getString(2) == null ? "" : rs.getString(2);
				vo.description = rs.getString(3) == null ? "" : rs.getString(3);
				vo.setPlanStartDate(rs.getString(4));
				vo.setPlanEndDate(rs.getString(5));
				tasklist.add(vo);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw (ex);
		}
		rs.close();
		return tasklist;
	}

	public ArrayList searchOtherWork(int userid, Date startdate, Date enddate,
			String strParam, String taskname, int type) throws Exception {
		ArrayList list = new ArrayList();
		ArrayList projectlist = getOtherProjectList(userid, DateUtil2.toString(
				startdate, false), DateUtil2.toString(enddate, false),
				true, strParam, false);
		Iterator it = projectlist.iterator();
		while (it.hasNext()) {
			MyTaskVO vo = (MyTaskVO) it.next();
			vo.setTasklist(getOtherRemainTask(userid, vo.projectid,
					startdate, enddate, taskname, type));
			list.add(vo);
		}
		return list;
	}

	public ArrayList searchPubWork(int userid, Date startdate, Date enddate,
			String strParam, String taskname) throws Exception {
		ArrayList list = new ArrayList();
		ArrayList projectlist = getOtherProjectList(userid, DateUtil2.toString(
				startdate, false), DateUtil2.toString(enddate, false),
				true, strParam, true);
		Iterator it = projectlist.iterator();
		while (it.hasNext()) {
			MyTaskVO vo = (MyTaskVO) it.next();
			vo.setTasklist(getPubTask(userid, vo.projectid, startdate,
					enddate, taskname));
			list.add(vo);
		}
		return list;
	}

	/**
	 * Builds but does not run the header update. State 2 always sets submitstate 2 and ignores
	 * new_sstatus. A blank remark leaves the stored remark unchanged. The b* values are copied
	 * into the a* columns.
	 */
	private String approvalTaskTimesheet(int approvalUserid,int userid, Date startdate,
			Date enddate, long taskid, int approvalstate,String remark, int new_astatus,int new_sstatus) {
		StringBuffer sql = new StringBuffer();
		if(remark==null)remark="";
		sql.append("update wk_timesheet set");
		sql.append(" approvalstate = " + new_astatus);
		if(approvalstate==2){
			sql.append(" , submitstate = 2");
		}else{
			sql.append(" , submitstate = " + new_sstatus);
		}
		if(remark!=null && !remark.trim().equals("")){
			sql.append(" , remark = '"	+ remark.replace("'", "''") + "'");
		}
     	sql.append(" , approvaluserid = "+approvalUserid);
		sql.append(" , approvaldate = sysdate");
		sql.append(",acompletepercent=bcompletepercent,aforecastremainwork=bforecastremainwork,aforecastfinish=bforecastfinish where taskid = " + taskid);
		sql.append("  and userid = " + userid);
		sql
				.append(" and timestartdate = "
						+ DateUtil.convertDate(DateUtil2.toString(startdate,
								false)) + "");
		sql.append(" and timeenddate = "
				+ DateUtil.convertDate(DateUtil2.toString(enddate, false)) + "");
		log.debug(sql);
		return sql.toString();
	}

	/**
	 * Example: "1, 3,,5" gives "1,3,5". Blank entries are skipped, and a non-numeric entry throws
	 * NumberFormatException.
	 */
	private String toDetailIdList(String days) {
		StringBuffer ids = new StringBuffer();
		String[] parts = days.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() == 0) continue;
			if (ids.length() > 0) ids.append(",");
			ids.append(Integer.parseInt(p));
		}
		return ids.toString();
	}

	/**
	 * Example: [5, 9] gives "5,9", and an empty list gives "". Elements must be Long.
	 */
	private String getTaskid2(ArrayList taskidlist) {
		StringBuffer ids = new StringBuffer();
		Iterator it = taskidlist.iterator();
		while (it.hasNext()) {
			ids.append("," + ((Long) it.next()).longValue());
		}
		return ids.toString().replaceFirst(",", "");
	}

	/**
	 * Runs the per-user approval once for each Integer in uset. Each call executes its own
	 * batches, so a failure for one user leaves earlier users' changes in place.
	 */
	public boolean approvalTimesheet(int approvalUserid,Set uset,Date startdate,
			Date enddate, ArrayList taskidlist,ArrayList projectid,int approvalstate,String remark,
			List dAtys) throws Exception{
		boolean bool = true;
		Iterator approvalUserids=uset.iterator();
		while(approvalUserids.hasNext()){
			int userid=((Integer)approvalUserids.next()).intValue();
			boolean flag=approvalTimesheet(approvalUserid,userid,startdate,
					 enddate,  taskidlist,  projectid,  approvalstate,remark,
					 dAtys);
			bool=bool||flag;
		}
		return bool;
	}

	/**
	 * taskidlist, projectid and dAtys are read in step. A task id already handled is skipped
	 * before the other two lists advance, so it consumes no project or days entry.
	 */
	public boolean approvalTimesheet(int approvalUserid,int userid, Date startdate,
			Date enddate, ArrayList taskidlist,ArrayList projectid,int approvalstate,String remark,
			List dAtys) throws Exception {
		List sql = new ArrayList();
		Iterator tasks=taskidlist.iterator();
		Iterator projects=projectid.iterator();
		Iterator tksheet=dAtys.iterator();
		int timesheetcycle = dbm.executeQueryInt("select timesheetcycle from cfg_system");
		int defaultPday=dbm.executeQueryInt("select paravalue from CFG_DICTIONARYPARA where paraid=801102");
		int defaultNday=dbm.executeQueryInt("select paravalue from CFG_DICTIONARYPARA where paraid=801103");
		
		// Detail rows are numbered by day of the period, 1 to 7. The update and the per-day
		// marking are limited to start..end.
		int td = 7;
		int sD=1;
		int start = sD;
		int end = td;
		// for weekly timesheets, narrow the day range of the week to the allowed window around today
		if(timesheetcycle == 1){

			String currentDate = DateUtil.convertDateToString2(DateUtil.getToday().getTime());
			Date toDay = DateUtil.convertStringToDate("yyyy-MM-dd",currentDate);

            // The allowed window is today minus defaultNday to today plus defaultPday. A negative
            // setting leaves that side at the period boundary.
            Date sD_ = defaultNday >= 0 ? DateUtil.addDays(toDay,-defaultNday) : startdate;
            Date eD_ = defaultPday >= 0 ? DateUtil.addDays(toDay,defaultPday) : enddate;

			int sSce =DateUtil.getDays(sD_, startdate);
			int eSce =DateUtil.getDays(enddate, eD_);
			// Only an offset of 1 to 6 days narrows the range. Example: sSce = 2 gives start = 3
			// and eSce = 1 gives end = 6, so days 3..6 are processed.
			if(sSce > 0 && sSce < 7){
				start = start +sSce;
			}
			if(eSce > 0 && eSce < 7){
				end = end - eSce;
			}
		}
		ArrayList tuprojectid2a=new ArrayList();
		// Keyed by "taskid_userid". Tasks without an entry are skipped and are not added to tus.
		HashMap hm=getTimesheetStat2(getTaskid2(taskidlist),userid,startdate,enddate);
		Set tus=new HashSet();
		Set ppOKday=new HashSet();
		while (tasks.hasNext()) {
			Long taskid = (Long) tasks.next();
			long longTaskID=taskid.longValue();
			if (!tuprojectid2a.contains(String.valueOf(longTaskID)))  tuprojectid2a.add(String.valueOf(longTaskID));
			if(tus.contains(taskid)) continue;
			long pid=((Long)projects.next()).longValue();
			String days=(String)tksheet.next();
			MyTaskTimesheetVO vo_;
			int sstatus=approvalstate;
			int astatus=approvalstate;
			if(hm.get(String.valueOf(longTaskID)+"_"+String.valueOf(userid))==null) continue;
			if(approvalstate!=2){
				vo_=(MyTaskTimesheetVO)hm.get(String.valueOf(longTaskID)+"_"+String.valueOf(userid));
					for(int i=start;i<=end;i++){
                        // A null or empty days value marks every day in range. Otherwise a
                        // substring match on the single-digit day number is used.
                        if(days==null||days.equals("")||days.indexOf(String.valueOf(i))>=0){
				        	vo_.addTimeSheet(i, 0., 0., approvalstate,1,"");
                        }
                    }
                // The header states are derived from the per-day states just set on vo_.
                astatus=vo_.getApprovalstate();
                sstatus=vo_.getSubmitstate();
			}
			String tmp=approvalTaskTimesheet(approvalUserid,userid,startdate,enddate,longTaskID,approvalstate,remark,astatus,sstatus);
			sql.add(tmp);

			StringBuffer s=new StringBuffer();
			s.append("update wk_timesheetdetail set approvalstate="+approvalstate+",approvaluserid="+approvalUserid+",approvaldate=sysdate");
			if (remark!=null && !remark.equals("")){
				// The new remark is prepended with a newline to the stored one, and the result is
				// cut to 256 characters.
				s.append(" , remark = SUBSTR(CONCAT('" + remark.replace("'", "''") + "\n',remark),1,256)");
			}
			if(approvalstate==2){
				s.append(" , submitstate = 2");
			}else{
				s.append(" , submitstate = 1");
			}
			s.append(" where timesheetid in (select timesheetid from wk_timesheet where taskid = " + longTaskID);
			s.append("  and userid = " + userid);
			s.append(" and timestartdate = "+ DateUtil.convertDate(DateUtil2.toString(startdate,false)));
			s.append(" and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(enddate,false))+")");
			s.append(" and timesheetdetailid <= "+end+" and timesheetdetailid >= "+start+"");
			if(timesheetcycle==1){
			    // For weekly cycles the listed days narrow the detail rows further, within
			    // start..end.
			    if(days!=null&&!days.equals("")){
       			    s.append("  and timesheetdetailid in ( " + toDetailIdList(days)+")");
		    	}								
			}
			// Only detail rows with submitstate 1 or 2 are changed.
			s.append(" and ( submitstate = 1 or submitstate = 2)");

			sql.add(s.toString());

			tus.add(taskid);
			if(approvalstate==2) {
				Hashtable htValues = new Hashtable();
				// Example: start = 3 and end = 6 give startdate + 2 to enddate - 1.
				htValues.put("\u62A5\u5DE5\u65F6\u6BB5",DateUtil2.getDateDayFormat(DateUtil.addDays(startdate,start-1))+"\u81F3"+DateUtil2.getDateDayFormat(DateUtil.addDays(enddate,end-td)));
				htValues.put("\u62A5\u5DE5\u5F52\u96C6\u5BF9\u8C61",dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+pid));
				htValues.put("\u62A5\u5DE5\u4EFB\u52A1",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+taskid.longValue()));
				htValues.put("\u62A5\u5DE5\u5BA1\u6279\u8005", dbm.executeQueryString("select username from org_userinfo where userid="+approvalUserid));
				htValues.put("\u62A5\u5DE5\u5BA1\u6279\u610F\u89C1",remark);
				SystemMsgManager mgr=new SystemMsgManager();
				List MsgSql = mgr.addSystemMsg(dbm,approvalUserid,"\u62A5\u5DE5",102,taskid.longValue(),pid,0L, 0L,String.valueOf(userid),htValues);
				// The message batch runs right away for each task, before the main batch below, so
				// messages remain even if that batch fails.
				dbm.executeBatch(MsgSql);
			} else{
				// Projects are collected only for states other than 2 and are rescheduled after
				// the batch when jhsjly is 1.
				ppOKday.add(pid);
			}
		}
		try {
			dbm.executeBatch(sql);
			IBug bug = LifeCycleLinkFactory.getBugImp("BugImp");
			if(bug!=null)bug.achiveBug(dbm,tuprojectid2a);

			int jhsj=dbm.executeQueryInt("select jhsjly from cfg_system");
			if(jhsj==1){
			TaskManager taskmanager = new TaskManager(dbm);
			Iterator iter = ppOKday.iterator();
				while(iter.hasNext()){
					Long ppdownid=(Long)iter.next();
				// The project id is narrowed to int before scheduling.
				taskmanager.ScheduleProject(ppdownid.intValue());	
				}
			}

			return true;

		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw (ex);
		}
	}



	private Set getMyApprovalProject(int approvalUserid, int userid, ArrayList projectlist) throws Exception{
		Set projectset = new HashSet();
		AccessChecker checker=AccessChecker.getInstance();
		checker.setDBM(dbm);
	    ArrayList plist=checker.getAllPJWKCol(dbm,approvalUserid,"project",true,projectlist);
	    for(int i=0;i<plist.size();i++){
					projectset.add(plist.get(i));
	    }
	    return projectset;
	}
	/**
	 * Adds each project from allProject whose id, as a string, is in currentProjectID and for
	 * which the user has access level 1 on the component. The entries in currentProjectID must
	 * therefore be Strings, while allProject holds Longs.
	 */
	public static void addProjectByComponentID(DBManager dbm,int userid,Set result,AccessChecker checker,int componentID,ArrayList allProject, ArrayList currentProjectID)throws SQLException,Exception{
	FunctionListItem fli=new FunctionListItem();
	fli.setComponentID(componentID);
	fli.setAccessLevel(1);
	ArrayList functionList=new ArrayList();
		functionList.add(fli);
			Iterator allproject=allProject.iterator();
			while(allproject.hasNext()){
				HashMap paramMap=new HashMap();
				Long aProject=(Long)allproject.next();
				if(currentProjectID.contains(String.valueOf(aProject))){
					paramMap.put("project",aProject);
					if ( checker.isPermit(userid,functionList,paramMap) ) result.add(aProject);
				}
			}
	}
}
