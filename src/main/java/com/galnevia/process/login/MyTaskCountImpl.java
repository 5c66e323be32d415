/*
 * Counts a user's unfinished tasks: assigned, not deleted, with no actual end date and
 * timesheetflag 0, in a project whose current status is not a flag-2 status for object type 1.
 * Failures are logged and give 0.
 */
package com.galnevia.process.login;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

/**
 * 未完成任务总数
 *
 */
public class MyTaskCountImpl implements IWorkItem{
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public int initWorkItemCount(DBManager dbm, int userID) {
		try {
			// DISTINCT keeps a task with several matching assignment rows from being counted more
			// than once, and an actual end date that is empty or null both mean unfinished.
			return dbm.executeQueryInt("select count(distinct(ta.taskid)) from tk_assignment ta,tk_baseinfo tb "+
			 " where ta.taskid=tb.taskid and  tb.delflag=0 and "+
			 " (tb.actualenddate = '' or tb.actualenddate is null )"+
			 " and tb.timesheetflag=0 and ta.userid="+userID+" and " +
			 " not EXISTS (select pj.projectid from pj_baseinfo pj where pj.projectid=tb.projectid"+
			 " and pj.currentstatus in (select ws.statid"+
			 " from workprocess_stat ws where ws.objectid=1 and ws.delflag=0 and ws.flag=2))");
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
		} catch (Exception ioe) {
			log.error(ioe.getMessage(), ioe);
		}
		return 0;
	}

}
