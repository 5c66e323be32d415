/*
 * Quartz job that recomputes indicator sort rankings on one database connection by calling
 * IndicatorService.calcLightAuto, which sorts departments, declared nodes and then projects.
 * Failures are logged at fatal level and rethrown as a JobExecutionException, and the connection
 * is closed in finally.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 项目指标排序计算
 * 
 *
 */
public class IndicatorLightSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log;
	
	public IndicatorLightSchedule() {
		log = LoggerManager.getInstance().create("Schedule");
		
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		System.out.println("Start IndicatorLightSchedule ......");
		log.info("IndicatorLightSchedule:Start");
		
		DBManager dbm = new DBManager();
		
		try {
			setTimeout(10800);
			System.out.println("Start IndicatorLightSchedule");
			dbm.newConnection();
			IndicatorService service = new IndicatorService(dbm);
			// Loads the system indicator config itself before sorting, so the job needs no setup
			// beyond an open connection.
			service.calcLightAuto();
			dbm.closeConnection();
			System.out.println("End IndicatorLightSchedule");
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			throw new JobExecutionException(ex.getMessage());	
		} finally {
			dbm.closeConnection();
		}
		
		log.info("IndicatorLightSchedule:End");
	}
}
