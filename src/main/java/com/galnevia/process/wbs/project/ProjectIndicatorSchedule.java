/*
 * Quartz job that runs one ProjectIndicator.monitor pass on its own database connection, and skips
 * the tick while a pass is marked running.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.utils.DBManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class ProjectIndicatorSchedule extends QuartzJobBean {

	private int timeout;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		// Checked before the connection is opened, so an overlapping tick does no database work.
		if (ProjectIndicator.isRunning()) {
			return;
		}
		System.out.println("Start ProjectIndicatorSchedule ......");

		DBManager dbm = new DBManager();
		ProjectIndicator indicator;
		try {
			this.setTimeout(10800);

			System.out.println("Start ProjectIndicatorSchedule");
			dbm.newConnection();

			indicator = new ProjectIndicator(dbm);
			indicator.monitor();
			dbm.closeConnection();

			System.out.println("End ProjectIndicatorSchedule");
		} catch (Exception e) {
			throw new JobExecutionException(e.getMessage());
		} finally {
			dbm.closeConnection();
		}
	}
}
