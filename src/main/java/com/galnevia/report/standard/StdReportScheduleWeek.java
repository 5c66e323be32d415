/*
 * Runs as a Spring-managed Quartz job: creates a StdReportMgr, hands it the ETL file lists and
 * last-week flag, and runs its no-argument start. Exceptions that escape start are logged as fatal
 * and rethrown as JobExecutionException.
 */
package com.galnevia.report.standard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class StdReportScheduleWeek extends QuartzJobBean {
    private int timeout;
    String panFile4Month;
    String panFile4Week;

    private ILogger log = LoggerManager.getInstance().create("Schedule");
    /**
     * Kept as text and converted when the job runs: new Boolean gives true only for "true" in any
     * case, and false for null or any other value.
     */
    private String isLastWeek;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    protected void executeInternal(JobExecutionContext context)
            throws JobExecutionException {
        System.out.println("Start StdReportScheduleWeek ......");
        log.info("StdReportScheduleWeek:Start");
        StdReportMgr stdReportMgr = new StdReportMgr();
        stdReportMgr.setLastWeek(new Boolean(isLastWeek));

        stdReportMgr.setPanFile4Month(panFile4Month);
        stdReportMgr.setPanFile4Week(panFile4Week);

        try {
            setTimeout(timeout);
            System.out.println("Start StdReportScheduleWeek");
            stdReportMgr.start();
            System.out.println("End StdReportScheduleWeek");
        } catch (Exception e) {
            log.fatal(e.getMessage(), e);
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new JobExecutionException(e.getMessage());
        }

        log.info("StdReportScheduleWeek:end");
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

    public void setIsLastWeek(String isLastWeek) {
        this.isLastWeek = isLastWeek;

    }

}
