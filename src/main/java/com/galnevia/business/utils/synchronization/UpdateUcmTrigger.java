/*
 * Quartz job that, on each run, creates a GetCRChangeFile and calls its getTaskList.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.linkalm.ucm.GetCRChangeFile;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class UpdateUcmTrigger extends QuartzJobBean {
	
	private int timeout;
	private DataSynchronization dataSyn = null;
 

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext ctx)
			throws JobExecutionException {
		ApplicationContext ac = null;

		try {
	 new GetCRChangeFile().getTaskList();
			 
		} catch (Exception e) {
			// The exception is only printed to standard output and not rethrown, so Quartz records
			// the run as finished normally.
			System.out.print( "同步ucm失败:[message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:");
	 
		}
	}
}
