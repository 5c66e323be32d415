/*
 * Quartz job, run through Spring's QuartzJobBean, that starts the weekly CMMI report run by
 * calling CMMIReportMgr.start with "w". It prints start lines to standard output beforehand and
 * the end line only when the call returns normally.
 */
package com.galnevia.process.cmmi;

import com.galnevia.process.cmmi.report.CMMIReportMgr;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class CMMIReportScheduleWeek extends  QuartzJobBean{

	private int timeout;
	
	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * 定时执行：生成CMMI周报表
	 * @see org.springframework.scheduling.quartz.QuartzJobBean#executeInternal
	 * (org.quartz.JobExecutionContext)
	 */

	protected void executeInternal(JobExecutionContext context)
	throws JobExecutionException {
		
		System.out.println("Start CMMIReportScheduleWeek ......");
		CMMIReportMgr cmmiReportMgr = new CMMIReportMgr();
		try {
			// QuartzJobBean applies JobDataMap entries to bean setters before this method runs, so
			// this call replaces any configured timeout.
			this.setTimeout(10800);
			
			System.out.println("Start CMMIReportScheduleWeek");
			
			cmmiReportMgr.start("w");
			System.out.println("End CMMIReportScheduleWeek");
			
		} catch (Exception e) {
			// Only the message is passed on; the original exception is not attached as cause.
			throw new JobExecutionException(e.getMessage());
		}
	}
	
	

}
