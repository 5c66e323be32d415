/*
 * Runs the status light pass by calling calcLightAuto once on a new IndicatorService bound to dm,
 * logging start and end.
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
 * 计算各项状态灯指标
 *
 */
public class ProjectIndicatorTask   implements ScheduleTask {
	private ILogger log = LoggerManager.getInstance().create("Schedule");

	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		System.out.println("Start IndicatorLightSchedule ......");
		log.info("IndicatorLightSchedule:Start");
		try {			
			System.out.println("Start IndicatorLightSchedule");
			IndicatorService service = new IndicatorService(dm);
			service.calcLightAuto();
			System.out.println("End IndicatorLightSchedule");
		} catch (Exception e) {
			// Any exception from calcLightAuto is logged at fatal level and rethrown with
			// COMMAND_CONTINUE_QUEUE.
			log.fatal(e.getMessage(),e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		log.info("IndicatorLightSchedule:End");
		// Null is returned on success.
		return null;
	}
}
