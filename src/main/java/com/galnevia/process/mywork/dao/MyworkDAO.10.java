package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MyworkDAO {

	private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());
	
	private DBManager dbm;
	
	/**
	 * Fills vo with one phase list per project, keyed by the project id as a string.
	 */
	public void getPhaseList(MyTimesheetVO vo)throws Exception {
		try {
			ArrayList list = (ArrayList) vo.getProjectArray();
			for(int i = 0; i < list.size(); i++) {
				MyProjectTimesheetVO pjvo = (MyProjectTimesheetVO)list.get(i);
				long projectid = pjvo.projectid;
				List phases = getPhaseList(projectid);
				vo.addPhaseList(String.valueOf(projectid), phases);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
	}
	
	/**
	 * Returns only undeleted phases, those with phaseOrStep = 0. Row keys are read in upper case
	 * because that is how the row hashtables hold column names.
	 */
	public List getPhaseList(long projectid)throws Exception  {
		List<PhaseVO> phaseList = new ArrayList<PhaseVO>();
		String sql = "select phaseID,phaseName from pj_phase where projectID = " +projectid + " and phaseOrStep = 0 and delFlag = 0";
		try {
			Vector v = dbm.executeQueryVector3(sql);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				PhaseVO phase = new PhaseVO();
				phase.phasename = ht.get("phaseName".toUpperCase()).toString();
				phase.phaseid = Long.parseLong(ht.get("PHASEID").toString());
				phaseList.add(phase);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
		// Only an empty result triggers the parent lookup. Each type-3 level recurses once more up
		// the parent chain.
		if (phaseList.isEmpty()){
			// a project of type 3 without its own phases uses the phases of its parent project
			Hashtable parenthash = dbm.executeQueryHashtable("select type,sequencekey,parentprojectid from pj_baseinfo where projectid="+"'"+projectid+"'");
		    String type = (String)parenthash.get("TYPE");
		    String s = (String)parenthash.get("SEQUENCEKEY");
		    if (type != null && type.equals("3"))
		    {
		    	// PARENTPROJECTID must be a numeric string here; a null value or text makes
		    	// parseLong throw.
		    	phaseList.addAll(getPhaseList(Long.parseLong((String)parenthash.get("PARENTPROJECTID"))));
		    }
		}
		return phaseList;
		
	}
	
	/**
	 * operationType 1 lists type 1 or 3 projects with isopitem 0. Type 2 lists type 1 or 4 with
	 * isopitem 1. Any other value lists type 0 with isopitem 2, using description in place of
	 * projectcode.
	 */
	public ArrayList getProjectList(int operationType,String userid)throws Exception {
		ArrayList<MyTaskVO> ret = new ArrayList<MyTaskVO>(0);
		String sql = "";
		String originalProjectid="";
		if (operationType == 1) {
			sql = "select projectid,projectname,planstartdate,planenddate,projectcode,isopitem from pj_baseinfo where (type=1 or type=3) and delflag=0 and isopitem=0";

		} else if (operationType == 2) {
			sql = "select projectid,projectname,planstartdate,planenddate,projectcode,isopitem from pj_baseinfo where (type=1 or type=4)and delflag=0 and isopitem=1";
		} else {
			sql = "select projectid,projectname,planstartdate,planenddate,description as projectcode,isopitem from pj_baseinfo where type=0 and delflag=0 and isopitem=2";
		}
		try {
			List productAndMarketList = new ProjectDAO().getProjectList(dbm, Integer.parseInt(userid), "allproject", "3");
			Vector v = dbm.executeQueryVector3(sql);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				MyTaskVO vo = new MyTaskVO();
				
				 vo.projectid = Long.parseLong(ht.get("projectid".toUpperCase()).toString());
				 vo.projectname = ht.get("projectname".toUpperCase()).toString();
				 if (ht.get("projectcode".toUpperCase()) == null) 
				 	vo.description = "";				 
				 else
					 vo.description = ht.get("projectcode".toUpperCase()).toString();
				 // An empty date string leaves the date null instead of being parsed.
				 if (ht.get("planstartdate".toUpperCase()).toString() == null || ht.get("planstartdate".toUpperCase()).toString().equals(""))
					 vo.planstartdate = null;
				 else
					 vo.planstartdate = DateUtil.convertStringToDate(ht.get("planstartdate".toUpperCase()).toString());
				if (ht.get("planenddate".toUpperCase()).toString() == null || ht.get("planenddate".toUpperCase()).toString().equals(""))
					 vo.planenddate = null;
				 else
					 vo.planenddate = DateUtil.convertStringToDate(ht.get("planenddate".toUpperCase()).toString());
				// For types 1 and 2, a project is kept only if it also appears in the user's
				// project list. An empty or null list therefore yields no rows. Other types keep
				// every row without that check.
				if(operationType==1||operationType==2){
					if(productAndMarketList!=null&&productAndMarketList.size()>0){
						for(int i=0;i<productAndMarketList.size();i++){
							if(((ProjectVO)productAndMarketList.get(i)).projectid==vo.projectid){
								ret.add(vo);
								break;
							}
						}
					}
				}else{
					ret.add(vo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
		return ret;
	}
	/**
	 * Returns a comma-joined list of ids for timesheet-mode projects, for example "12,15,30". An
	 * empty projectID means all such projects; otherwise the id must parse as a long.
	 */
	public String getProjectList(String projectID) throws Exception {
		String projectList="";
		String proCondition="";
		String sql="";
		if(!projectID.equals("")){
			proCondition=" and projectid="+Long.parseLong(projectID.trim());
		}
		sql = "select projectid from pj_baseinfo where timesheetmode=1"+proCondition;
	
		try {
			Vector v = dbm.executeQueryVector3(sql);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				if (projectList.equals(""))
					projectList = ht.get("projectid".toUpperCase()).toString();
				else 
					projectList = projectList + "," +ht.get("projectid".toUpperCase()).toString();
			}
			// "-1" stands in for no match, so the IN clause built from this list is never empty.
			if (projectList.equals(""))
				projectList = "-1";
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
		return projectList;
	}
	public void deleteTimesheet(DBManager dmb, String reserved, String startDate, String endDate, String projectid, String userid, int roleintaskflow) throws Exception {
		ArrayList sqlList = new ArrayList();
		try {
			String DELETE_TIME_SHEET_SQL_TODEL = "";
			String SELECT_TIME_SHEET_SQL_TODEL = "";
			String DELETE_TIME_SHEET_DETAIL_SQL_TODEL = "";
			// Long.parseLong turns the ids into plain digits, or throws NumberFormatException
			// before any SQL is built. For example, " 42 " becomes "42".
			if (!projectid.equals(""))
				projectid = String.valueOf(Long.parseLong(projectid.trim()));
			if (!userid.equals(""))
				userid = String.valueOf(Long.parseLong(userid.trim()));
			// The project list is read through the field dbm, while the counts and the batch go
			// through the dmb argument.
			String allproject =getProjectList(projectid);
			
			SQLUtils sqlu = new SQLUtils();
			allproject = sqlu.convertInStatement("projectid", allproject);
			
			String projectScSQL = "";
			String timeSheetScSQL = "";
			String deleteTimeSheetScSQL = "";
			// Scope by which filters were given. With neither, only timesheet-mode projects bound
			// the tasks. With a project only, that project's ids bound everything. With a user
			// only, tasks are bound by both project list and user. With both, rows must match that
			// user and project.
			if (projectid.equals("") && userid.equals("")) {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = "";
				deleteTimeSheetScSQL = allproject + " and ";
			} else if (!projectid.equals("") && userid.equals("")) {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = allproject + " and ";
				deleteTimeSheetScSQL = allproject + " and ";
			} else  if (projectid.equals("") && !userid.equals("")) {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = "userid=" + userid + " and ";
				deleteTimeSheetScSQL = allproject + " and  userid=" + userid + " and ";
			} else {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = "userid=" + userid + " and projectid=" + projectid + " and ";
				deleteTimeSheetScSQL = "userid=" + userid + " and projectid=" + projectid + " and ";
			}			
			
			// Tasks are selected through wk_timesheet.taskid using deleteTimeSheetScSQL. Detail
			// and summary rows use timeSheetScSQL, which may be empty and then limits only by the
			// date range.
			StringBuffer alldeleteTask = new StringBuffer();//删除任务
			alldeleteTask.append("delete from tk_baseinfo where ");
			alldeleteTask.append(projectScSQL);
			alldeleteTask.append(" taskid in(");
			alldeleteTask.append("select taskid from wk_timesheet where ");
			alldeleteTask.append(deleteTimeSheetScSQL);
			alldeleteTask.append(" timestartdate=");
			// Start and end dates are expected without a time part, because " 00:00:00" is
			// appended before parsing.
			alldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			alldeleteTask.append(" and timeenddate=");
			alldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			alldeleteTask.append(")");
			sqlList.add(alldeleteTask.toString());
			
			StringBuffer deleteTimesheetDetail = new StringBuffer();//删除明细
			deleteTimesheetDetail.append("delete from wk_timesheetdetail ");
			deleteTimesheetDetail.append("where timesheetid in (");
			deleteTimesheetDetail.append("select timesheetid from wk_timesheet where ");
			deleteTimesheetDetail.append(timeSheetScSQL);
			deleteTimesheetDetail.append(" timestartdate=");
			deleteTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			deleteTimesheetDetail.append(" and timeenddate=");
			deleteTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			deleteTimesheetDetail.append(")");
			sqlList.add(deleteTimesheetDetail.toString());
			
			StringBuffer deleteTimesheet = new StringBuffer();//删除汇总表
			deleteTimesheet.append("delete from wk_timesheet where ");
			deleteTimesheet.append(timeSheetScSQL);
			deleteTimesheet.append(" timestartdate=");
			deleteTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			deleteTimesheet.append(" and timeenddate=");
			deleteTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			deleteTimesheet.append("");
			sqlList.add(deleteTimesheet.toString());
			
			StringBuffer selectAlldeleteTask = new StringBuffer();
			selectAlldeleteTask.append("select count(taskid) from tk_baseinfo where ");
			selectAlldeleteTask.append(projectScSQL);
			selectAlldeleteTask.append(" taskid in(");
			selectAlldeleteTask.append("select taskid from wk_timesheet where ");
			selectAlldeleteTask.append(deleteTimeSheetScSQL);
			selectAlldeleteTask.append(" timestartdate=");
			selectAlldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			selectAlldeleteTask.append(" and timeenddate=");
			selectAlldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			selectAlldeleteTask.append(")");
			
			StringBuffer selectTimesheetDetail = new StringBuffer();
			selectTimesheetDetail.append("select count(timesheetid) from wk_timesheetdetail ");
			selectTimesheetDetail.append("where timesheetid in (");
			selectTimesheetDetail.append("select timesheetid from wk_timesheet where ");
			selectTimesheetDetail.append(timeSheetScSQL);
			selectTimesheetDetail.append(" timestartdate=");
			selectTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			selectTimesheetDetail.append(" and timeenddate=");
			selectTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			selectTimesheetDetail.append(")");
			
			StringBuffer selectTimesheet = new StringBuffer();
			selectTimesheet.append("select count(*) from wk_timesheet where ");
			selectTimesheet.append(timeSheetScSQL);
			selectTimesheet.append(" timestartdate=");
			selectTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			selectTimesheet.append(" and timeenddate=");
			selectTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			selectTimesheet.append("");
			// The three counts are summed, so the run fails with an exception only when tasks,
			// details and timesheets are all empty for the range; if any one has rows, all three
			// deletes still run.
			if (dmb.executeQueryInt(selectAlldeleteTask.toString()) + dmb.executeQueryInt(selectTimesheetDetail.toString()) +dmb.executeQueryInt(selectTimesheet.toString()) == 0)
				throw new Exception("没有需要删除的数据");
			// The batch order matters. Tasks and details are picked by subqueries on wk_timesheet,
			// so they must be deleted before the wk_timesheet rows those subqueries read.
			dmb.executeBatch(sqlList);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			// Any non-SQL failure, including the nothing-to-delete case, is rethrown as a plain
			// Exception that keeps only the message.
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Returns a map from project id string to project info. Errors are only printed, so a failure
	 * yields an empty or partly filled map. A row whose principal, parent name or code is null
	 * throws on toString and stops the filling there.
	 */
	private HashMap getprojectinfo(String condition){
			HashMap ret = new HashMap();
			try {
			StringBuffer sql = new StringBuffer();
			sql.append("select projectname,projectid,projectcode,");
			sql.append("(select projectname from pj_baseinfo where delflag=0 and projectid=pj.parentprojectid) parentname");
			// rownum=1 keeps a single principal name when several users hold a principal role.
			sql.append(",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=pj.projectid and rownum=1) priname");
			sql.append(" from pj_baseinfo pj where ");
			// condition is appended as raw SQL and must begin with a valid predicate.
			sql.append("delflag=0 and "+condition+"");
			Vector v = dbm.executeQueryVector3(sql.toString());
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				MyProjectTimesheetVO vo = new MyProjectTimesheetVO();
				vo.principal=ht.get("priname".toUpperCase()).toString();
				vo.pjname=ht.get("projectname".toUpperCase()).toString();
				vo.parentprojectname=ht.get("parentname".toUpperCase()).toString();
				vo.projectcode=ht.get("projectcode".toUpperCase()).toString();
				ret.put(ht.get("projectid".toUpperCase()).toString(),vo);
			}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
	}
	private HashMap getTimeSheetprojectinfo(String condition){
			HashMap ret = new HashMap();
			try {
			StringBuffer sql = new StringBuffer();
			sql.append("select projectname,pj.projectid,projectcode,");
			sql.append("(select projectname from pj_baseinfo where delflag=0 and projectid=pj.parentprojectid) parentname");
			sql.append(",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=pj.projectid and rownum=1) priname");
			// pj_baseinfo is joined with pj_assignment, so condition must also state how the two
			// tables relate.
			sql.append(" from pj_baseinfo pj,pj_assignment pa where ");
			sql.append("delflag=0 and "+condition+"");
			Vector v = dbm.executeQueryVector3(sql.toString());
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				MyProjectTimesheetVO vo = new MyProjectTimesheetVO();
				vo.principal=ht.get("priname".toUpperCase()).toString();
				vo.pjname=ht.get("projectname".toUpperCase()).toString();
				vo.parentprojectname=ht.get("parentname".toUpperCase()).toString();
				vo.projectcode=ht.get("projectcode".toUpperCase()).toString();
				ret.put(ht.get("projectid".toUpperCase()).toString(),vo);
			}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
	}
	
	/**
	 * Maps a task id to its whole row hashtable. Top-level tasks, those with a null PARENTTASKID,
	 * are never included.
	 */
	private HashMap getTaskinfo(String condition){
		HashMap ret = new HashMap();
		try {
		StringBuffer sql = new StringBuffer();
		sql.append("select taskid,taskname,wbscode,parenttaskid");
		sql.append(" from tk_baseinfo tk where delflag=0 and PARENTTASKID is not null and "+condition);
		Vector v = dbm.executeQueryVector3(sql.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable ht = (Hashtable)e.nextElement();
			ret.put(ht.get("taskid".toUpperCase()).toString(),ht);
		}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
}
	private HashMap getTaskForecastfinish(String condition){
		HashMap ret = new HashMap();
		try {
		StringBuffer sql = new StringBuffer();
		sql.append("select taskid,userid,projectid,FORECASTFINISH,COMPLETEPERCENT from wk_timesheet pj where "+condition);
		Vector v = dbm.executeQueryVector3(sql.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable ht = (Hashtable)e.nextElement();
			// The key is taskid + "_" + userid, for example "101_7". A later row with the same
			// pair replaces the earlier one.
			ret.put(ht.get("taskid".toUpperCase()).toString()+"_"+ht.get("userid".toUpperCase()).toString(),ht);
		}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
}
