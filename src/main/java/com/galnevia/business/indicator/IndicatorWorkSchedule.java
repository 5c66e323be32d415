/*
 * Quartz job that runs the general indicator calculation for code 1 through
 * IndicatorService.calcAuto on one database connection. It logs failures at fatal level and
 * rethrows them as a JobExecutionException, and the finally block closes the connection either
 * way.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 一般类指标的计算
 * 
 *
 */
public class IndicatorWorkSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log;
	
	public IndicatorWorkSchedule() {
		log = LoggerManager.getInstance().create("Schedule");
		
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		System.out.println("Start IndicatorWorkSchedule ......");
		log.info("IndicatorWorkSchedule:Start");
		
		DBManager dbm = new DBManager();
		
		try {
			setTimeout(10800);
			System.out.println("Start IndicatorWorkSchedule");
			
			// Built before the connection opens, which works because the constructor only stores
			// dbm and reads the clock; the connection is first used inside calcAuto.
			IndicatorService service = new IndicatorService(dbm);
			dbm.newConnection();
			service.calcAuto(1);
			dbm.closeConnection();
			System.out.println("End IndicatorWorkSchedule");
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			throw new JobExecutionException(ex.getMessage());	
		} finally {
			dbm.closeConnection();
		}
		
		log.info("IndicatorWorkSchedule:End");
	}
}
