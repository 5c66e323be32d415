/*
 * Quartz job, run through Spring's QuartzJobBean, that starts the monthly CMMI report run by
 * calling CMMIReportMgr.start with "m". Any exception is rethrown as a JobExecutionException built
 * from its message alone, without the original exception as cause.
 */
package com.galnevia.process.cmmi;

import com.galnevia.process.cmmi.report.CMMIReportMgr;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class CMMIReportScheduleMonth extends  QuartzJobBean{

	private int timeout;	
	
	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * 定时执行：生成CMMI月报表
	 * @see org.springframework.scheduling.quartz.QuartzJobBean#executeInternal
	 * (org.quartz.JobExecutionContext)
	 */
	protected void executeInternal(JobExecutionContext context)
	throws JobExecutionException {
		
		CMMIReportMgr cmmiReportMgr = new CMMIReportMgr();
		try {
			this.setTimeout(10800);
			cmmiReportMgr.start("m");
			
		} catch (Exception e) {
			throw new JobExecutionException(e.getMessage());
		}
	}

}
