/*
 * Quartz job that runs the general indicator calculation for codes 4 and then 8 on one database
 * connection. Both runs go through one IndicatorService, so they share its version stamp and
 * cached contexts. Failures are logged at fatal level with the stack trace and rethrown as a
 * JobExecutionException that carries only the message.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 成本类指标计算
 * 
 *
 */
public class IndicatorCostSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log;
	
	public IndicatorCostSchedule() {
		log = LoggerManager.getInstance().create("Schedule");
		
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		
		System.out.println("Start IndicatorCostSchedule ......");
		log.info("IndicatorCostSchedule:Start");
		
		DBManager dbm = new DBManager();
		
		try {
			setTimeout(10800);
			System.out.println("Start IndicatorCostSchedule");
			dbm.newConnection();
			IndicatorService service = new IndicatorService(dbm);
			service.calcAuto(4);
			service.calcAuto(8);
			dbm.closeConnection();
			System.out.println("End IndicatorCostSchedule");
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			throw new JobExecutionException(ex.getMessage());	
		} finally {
			// Runs on success and failure alike, so the connection opened above is closed even
			// when calcAuto throws.
			dbm.closeConnection();
		}
		
		log.info("IndicatorCostSchedule:End");
	}
}
