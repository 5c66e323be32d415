/*
 * Quartz job that runs the general indicator calculation for code 255 through
 * IndicatorService.calcAuto on one database connection. Failures are logged at fatal level with
 * the stack trace and rethrown as a JobExecutionException with the message only. The finally block
 * closes the connection on both the success and failure paths.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 效益类指标计算
 * 
 *
 */
public class IndicatorPointSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log;
	
	public IndicatorPointSchedule() {
		log = LoggerManager.getInstance().create("Schedule");
		
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		
		System.out.println("Start IndicatorPointSchedule ......");
		log.info("IndicatorPointSchedule:Start");
		
		DBManager dbm = new DBManager();
		
		try {
			setTimeout(10800);
			System.out.println("Start IndicatorPointSchedule");
			dbm.newConnection();
			IndicatorService service = new IndicatorService(dbm);
			// Only one call is made, so the contexts built in initContext are built with indicator
			// 255.
			service.calcAuto(255);
			dbm.closeConnection();
			System.out.println("End IndicatorPointSchedule");
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			throw new JobExecutionException(ex.getMessage());	
		} finally {
			dbm.closeConnection();
		}
		
		log.info("IndicatorPointSchedule:End");
	}
}
