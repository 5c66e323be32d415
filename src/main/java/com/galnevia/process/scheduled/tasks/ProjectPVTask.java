/*
 * Runs calcAuto(15) on a new IndicatorService bound to dm; its log and console text use the
 * IndicatorEVSchedule name.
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
 * 计算PV相关指标
 *
 */
public class ProjectPVTask  implements ScheduleTask {
	private ILogger log = LoggerManager.getInstance().create("Schedule");

	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		System.out.println("Start IndicatorEVSchedule ......");
		log.info("IndicatorEVSchedule:Start");
		try {			
			System.out.println("Start IndicatorEVSchedule");
			IndicatorService service = new IndicatorService(dm);
			service.calcAuto(15);
			System.out.println("End IndicatorEVSchedule");
		} catch (Exception e) {
			// Any exception from calcAuto is logged at fatal level and rethrown with
			// COMMAND_CONTINUE_QUEUE.
			log.fatal(e.getMessage(),e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		log.info("IndicatorEVSchedule:End");
		// Null is returned on success.
		return null;
	}
}
