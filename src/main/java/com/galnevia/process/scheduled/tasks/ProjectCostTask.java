/*
 * Runs the cost indicator pass: one IndicatorService built on dm runs calcAuto(4) and then
 * calcAuto(8).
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
 * 依据各种与成本相关的子指标计算成本主指标
*/

public class ProjectCostTask implements ScheduleTask {
	private ILogger log = LoggerManager.getInstance().create("Schedule");

	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		System.out.println("Start IndicatorCostSchedule ......");
		log.info("IndicatorCostSchedule:Start");
		try {			
			System.out.println("Start IndicatorCostSchedule");
			IndicatorService service = new IndicatorService(dm);
			service.calcAuto(4);
			// Runs only if calcAuto(4) returned without throwing.
			service.calcAuto(8);
			System.out.println("End IndicatorCostSchedule");
		} catch (Exception e) {
			// The exception is logged at fatal level with its stack trace and rethrown with
			// COMMAND_CONTINUE_QUEUE.
			log.fatal(e.getMessage(),e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		log.info("IndicatorCostSchedule:End");
		// Null is returned on success.
		return null;
	}
}
