/*
 * Quartz job, run through Spring's QuartzJobBean, that builds the monthly standard reports for all
 * projects by calling StdReportMgr.start with model "m" and today at 00:00:00. Unlike
 * StdReportMgr.start(), it runs no Kettle ETL and no weekly batch. It opens the DAO itself and
 * closes it in finally.
 */
package com.galnevia.report.standard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.report.standard.dao.StdReportDAO;

import java.util.Calendar;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class StdReportScheduleMonth extends QuartzJobBean {
    private int timeout;
    private ILogger log = LoggerManager.getInstance().create("Schedule");

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    protected void executeInternal(JobExecutionContext context)
            throws JobExecutionException {
        System.out.println("Start StdReportScheduleMonth ......");
        log.info("StdReportScheduleMonth:Start");
        StdReportMgr stdReportMgr = new StdReportMgr();
        try {
        	// Only stores the value; nothing in this class reads timeout.
        	setTimeout(10800);
			System.out.println("Start StdReportScheduleMonth");
			Calendar calen = Calendar.getInstance();
			Date date = calen.getTime();
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);

			// Must be assigned before start, because init loads all its lists through this DAO.
			stdReportMgr.dao = new StdReportDAO();
			stdReportMgr.start("m", false, "", date);
			System.out.println("End StdReportScheduleMonth");
		} catch (Exception e) {
			log.fatal(e.getMessage(), e);
			// Rethrown as JobExecutionException so that Quartz sees the run as failed.
			throw new JobExecutionException(e.getMessage());
		} finally {
			if (stdReportMgr.dao != null)
				stdReportMgr.dao.close();
		}

        log.info("StdReportScheduleMonth:End");
    }
}
