/*
 * Recomputes the resource workload report tables as a scheduled task, then records the run date
 * for the matching report schedule rows. It reads rpt_schdinfo for eight fixed report ids and
 * builds one update statement per row. Next it runs calcUserLoad on six report table classes in a
 * fixed order, all sharing the caller's DBManager. The updates are executed as one batch only
 * after every calculation has returned. Failures are logged and rethrown with
 * COMMAND_CONTINUE_QUEUE.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.report.resource.ResLoadDay2Table;
import com.galnevia.report.resource.ResLoadDayTable;
import com.galnevia.report.resource.ResLoadTable;
import com.galnevia.report.resource.ResMonthHisTable;
import com.galnevia.report.resource.ResMonthTable;
import com.galnevia.report.resource.ResWeekHisTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResourceCountTask implements ScheduleTask {

	private ILogger log = LoggerManager.getInstance().create("Schedule");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnevia.process.schedule.beans.ScheduleTask#process(com.galnevia.business.utils.DBManager
	 * )
	 */
	public TaskResponse process(DBManager dbm) throws TaskProcessException {

		System.out.println("Start ResourceCountSchedule ......");
		log.info("ResourceCountSchedule:Start");
		try {
			System.out.println("Start ResourceCountSchedule");

			Calendar calendar = DateUtil.getToday();
			Date date = calendar.getTime();

			List sqlL = new ArrayList();
			Vector v = dbm.executeQueryVector3("select rptid, fromdate from rpt_schdinfo where rptid in (177,178,179,180,181,182,183,184)");
			for (Iterator iter = v.iterator(); iter.hasNext();) {
				Hashtable element = (Hashtable) iter.next();
				// A FROMDATE whose text is empty or reads "null" in any letter case is treated as
				// never run. That row gets both fromdate and lastdate set to today, while other
				// rows only get lastdate moved to today.
				if (element.get("FROMDATE").toString() == null
						|| element.get("FROMDATE").toString().length() == 0
						|| element.get("FROMDATE").toString().equalsIgnoreCase("null")) {
					sqlL.add("update rpt_schdinfo set fromdate="
							+ DateUtil.convertDate(date) + ", lastdate="
							+ DateUtil.convertDate(date) + " where rptid="
							+ element.get("RPTID").toString());
				} else {
					sqlL.add("update rpt_schdinfo set lastdate="
							+ DateUtil.convertDate(date) + " where rptid="
							+ element.get("RPTID").toString());
				}
			}

			// These calculations run before the collected updates are executed. If any of them
			// throws, the batch is never sent and the schedule dates stay unchanged.
			new ResLoadTable(dbm).calcUserLoad();
			new ResLoadDayTable(dbm).calcUserLoad();
			new ResMonthHisTable(dbm).calcUserLoad();
			new ResWeekHisTable(dbm).calcUserLoad();
			new ResLoadDay2Table(dbm).calcUserLoad();
			new ResMonthTable(dbm).calcUserLoad();

			// The statements were only collected during the loop above. This single call is what
			// writes today's date into rpt_schdinfo.
			dbm.executeBatch(sqlL);

			System.out.println("End ResourceCountSchedule");
		}
		catch (Exception e) {
			log.fatal(e.getMessage(), e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
		}

		log.info("ResourceCountSchedule:End");
		return null;
	}

}
