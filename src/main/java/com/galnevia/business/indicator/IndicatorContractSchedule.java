/*
 * Quartz job that opens one database connection and runs the general calculation for indicator
 * codes 32 and then 16 through a single IndicatorService. It then re-analyses contract base
 * information on the same connection. Any failure is logged at fatal level and rethrown as a
 * JobExecutionException, and the finally block closes the connection whatever happens.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 合同类指标计算
 * 
 *
 */
public class IndicatorContractSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log;
	
	public IndicatorContractSchedule() {
		log = LoggerManager.getInstance().create("Schedule");
		
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		System.out.println("Start IndicatorContractSchedule ......");
		log.info("IndicatorContractSchedule:Start");
		
		DBManager dbm = new DBManager();
		
		try {
			setTimeout(10800);
			System.out.println("Start IndicatorContractSchedule");
			dbm.newConnection();
			// One service serves all three calls, so they share its version stamp and the contexts
			// it builds on the first calcAuto.
			IndicatorService service = new IndicatorService(dbm);
			service.calcAuto(32);
			service.calcAuto(16);
			service.calcContractInfo();
			dbm.closeConnection();
			System.out.println("End IndicatorContractSchedule");
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			throw new JobExecutionException(ex.getMessage());	
		} finally {
			dbm.closeConnection();
		}
		
		log.info("IndicatorContractSchedule:End");
	}
}
