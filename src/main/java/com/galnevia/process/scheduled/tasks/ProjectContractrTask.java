/*
 * Runs the contract indicator pass. An IndicatorService built on dm runs calcAuto(32), then
 * calcAuto(16), then calcContractInfo, in that order on the same service.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;

/**
 * 依据项目合同计算合同相关指标
 */
public class ProjectContractrTask implements ScheduleTask {
	/**
	 * Instance logger under the shared "Schedule" name.
	 */
	private ILogger log = LoggerManager.getInstance().create("Schedule");
	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		System.out.println("Start IndicatorContractSchedule ......");
		log.info("IndicatorContractSchedule:Start");
		try {			
			System.out.println("Start IndicatorContractSchedule");
			IndicatorService service = new IndicatorService(dm);
			service.calcAuto(32);
			service.calcAuto(16);
			service.calcContractInfo();			
			System.out.println("End IndicatorContractSchedule");
		} catch (Exception e) {
			// An exception from any of the three calls skips the rest. It is logged at fatal level
			// with its stack trace and rethrown with COMMAND_CONTINUE_QUEUE.
			log.fatal(e.getMessage(),e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		log.info("IndicatorContractSchedule:End");
		// Null is returned on success.
		return null;
	}
}
