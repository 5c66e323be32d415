/*
 * Copies a user's unfinished timesheet entries from their most recent earlier period into a new
 * period between startDay and endDay. The method finds the last qualifying timesheets, inserts a
 * copy of each under a fresh id with the new dates, then clones their detail rows with zero hours.
 * All inserts run on one connection in a single transaction, committed at the end.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 个人工作开发商定制类
 */
public class MyworkAddonDAO
{
	private ILogger      log               = LoggerManager.getInstance().create(MyworkAddonDAO.class.getName());
    /**************************************************************************
     * 抄写最后一次的信息，
     * excludeTaskIds : 排除的任务ID
     * 返回：抄写记录数量
     */
    public String copyTimesheet(DBManager dbm, int intUserID, String excludeTaskIds, String startDay, String endDay) throws SQLException, Exception
    {
        // 事务控制开始
        dbm.setAutoCommit(false);
        // Only rows from one period are picked: those whose end date equals the latest end date
        // more than five days before endDay. For example, with endDay on a Friday, only periods
        // ending before the preceding Sunday count. Rows must also be under 100 percent complete,
        // not in excludeTaskIds, and have submitstate of at least 0. excludeTaskIds goes straight
        // into the IN list, so it must be a non-empty, comma-separated list.
        String sql = "select wt.userid,wt.completepercent,projectid,taskid  "
				   + ",timesheetid  ,wt.timestartdate,wt.timeenddate  "
				   + ",taskphase,tasktype,remark,remark2  "
				   + ",wt.worktime_userdefine01,wt.worktime_userdefine02,wt.worktime_userdefine03  "
				   + ",wt.worktime_userdefine04,wt.worktime_userdefine05,wt.worktime_userdefine06  "
				   + ",wt.worktime_userdefine07,wt.worktime_userdefine08,wt.worktime_userdefine09,wt.worktime_userdefine10  "
				   + "from wk_timesheet wt where wt.userid=" + intUserID 
				   + " and wt.timeenddate = "
				   + " (select max(wt.timeenddate) from wk_timesheet wt where wt.userid="
				   + intUserID + " and wt.timeenddate < to_date('"+endDay+"','yyyy-MM-dd')-5 ) "
				   + " and wt.completepercent<100 "
				   + "and wt.taskid not in (" + excludeTaskIds + ")"
				   + " and wt.submitstate>=0";
        // The row map keys are read below by their lowercase column names.
        List list = dbm.executeQueryVector3LowerCase(sql);
        UIDGenerator uidg = new UIDGenerator();    
        for (int i = 0; i < list.size(); i++)
        {
        	Map m = (Map) list.get(i);
        	String oldTimeSheetID = (String) m.get("timesheetid");
			// Each copied timesheet gets its own new id from the generator.
			long tusid = uidg.getNewID(dbm, "timesheetid");
			String timesheet = "insert into wk_timesheet(userid,completepercent,projectid,taskid,timesheetid,timestartdate,timeenddate,taskphase,tasktype,remark,remark2,worktime_userdefine01,worktime_userdefine02,worktime_userdefine03,worktime_userdefine04,worktime_userdefine05,worktime_userdefine06,worktime_userdefine07,worktime_userdefine08,worktime_userdefine09,worktime_userdefine10) "
					+ "values('"+intUserID+"','"+m.get("completepercent")+"','"+m.get("projectid")+"','"+m.get("taskid")+"'," + tusid
					+ ",to_date('"+startDay+"','yyyy-MM-dd')"
					+ ",to_date('"+endDay+"','yyyy-MM-dd')"                                                              //time
					+ ",'"+ m.get("taskphase")
					+"','"+ m.get("tasktype")
					+"','"+ m.get("remark")
					+"','"+ m.get("remark2")                                                                //remark
					+"','"+ m.get("worktime_userdefine01")
					+"','"+ m.get("worktime_userdefine02")
					+"','"+ m.get("worktime_userdefine03")
				    +"','"+ m.get("worktime_userdefine04")        //worktime_userdefine
					+"','"+ m.get("worktime_userdefine05")
					+"','"+ m.get("worktime_userdefine06")
					+"','"+ m.get("worktime_userdefine07")
					+"','"+ m.get("worktime_userdefine08")
					+"','"+ m.get("worktime_userdefine09")
					+"','"+ m.get("worktime_userdefine10")
					+"')";
			dbm.insert(timesheet);
			// Detail rows keep their detail ids, with hours and overtime set to 0. Each date is
			// startDay plus the detail id minus one, so detail 1 falls on startDay and detail 3
			// two days later.
			sql = "insert into wk_timesheetdetail(timesheetid,timesheetdetailid,manhour,manovertime,remark,timesheetdate) "
				+ " select "+tusid+",wtd.timesheetdetailid,0,0,''"
				+ " ,(to_date('"+startDay+"','yyyy-MM-dd')"
				+ "+wtd.timesheetdetailid-1)"
				+ " from wk_timesheetdetail wtd where wtd.timesheetid="+oldTimeSheetID;
			dbm.insert(sql);
		}
		
        // 事务控制结束
        dbm.commit();
		// Autocommit is turned back on so later work on this connection is not left inside the
		// transaction.
		dbm.setAutoCommit(true);
		// The count is the number of timesheet rows copied, or "0" when none qualified.
		return Integer.toString(list.size());
    }

}
