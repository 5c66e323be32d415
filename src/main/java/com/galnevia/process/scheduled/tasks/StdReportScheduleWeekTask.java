/*
 * Runs the standard report generation as a scheduled task. It configures a new StdReportMgr from
 * this object's three settings: the last-week flag, the monthly transformation file and the weekly
 * one. It then starts the manager. The setters let the scheduler override the defaults before
 * process is called, since each run reads the fields at that moment.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.report.standard.StdReportMgr;

public class StdReportScheduleWeekTask implements ScheduleTask {
	private static ILogger log = LoggerManager.getInstance().create(
			"Schedule");
	String panFile4Month = "/etl/vp38-月报.ktr";
	String panFile4Week = "";
	/**
	 * Kept as text and turned into a Boolean when a run begins. Boolean parsing gives true only
	 * for "true" in any letter case; any other text, null included, gives false.
	 */
	private String isLastWeek = "false";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnevia.process.schedule.beans.ScheduleTask#process(com.galnevia.business.utils.DBManager
	 * )
	 */
	public TaskResponse process(DBManager dbm) throws TaskProcessException {		
		
		System.out.println("Start StdReportScheduleWeek ......");
		log.info("StdReportScheduleWeek:Start");
		StdReportMgr stdM=new StdReportMgr();
		// The manager must be fully configured here before start is called.
		stdM.setLastWeek(new Boolean(isLastWeek));
		stdM.setPanFile4Month(panFile4Month);
		stdM.setPanFile4Week(panFile4Week);

		try {
			System.out.println("Start StdReportScheduleWeek");

			
			stdM.start();
			
			System.out.println("End StdReportScheduleWeek");
		}
		catch (Exception e) {
			log.fatal(e.getMessage(), e);
			e.printStackTrace();
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
		}

		log.info("StdReportScheduleWeek:end");
		return null;
	}
	public String getPanFile4Month() {
		return panFile4Month;
	}
	public void setPanFile4Month(String panFile4Month) {
		this.panFile4Month = panFile4Month;
	}
	public String getPanFile4Week() {
		return panFile4Week;
	}
	public void setPanFile4Week(String panFile4Week) {
		this.panFile4Week = panFile4Week;
	}
	
	/**
	 * The value takes effect on the next call to process.
	 */
	public void setIsLastWeek(String lastweek) {
		isLastWeek = lastweek;
	}
	
}
