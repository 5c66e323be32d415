/*
 * Runs calcAuto(255) on a new IndicatorService bound to dm, logging start and end under the
 * IndicatorPointSchedule name.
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
 * 依据各种与特殊因素相关的子指标计算特殊因素的主指标
 *
 */
public class ProjectSpecialTask  implements ScheduleTask {
	private ILogger log = LoggerManager.getInstance().create("Schedule");

	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		System.out.println("Start IndicatorPointSchedule ......");
		log.info("IndicatorPointSchedule:Start");
		try {			
			System.out.println("Start IndicatorPointSchedule");
			IndicatorService service = new IndicatorService(dm);
			service.calcAuto(255);
			System.out.println("End IndicatorPointSchedule");
		} catch (Exception e) {
			// Any exception from calcAuto is logged at fatal level and rethrown with
			// COMMAND_CONTINUE_QUEUE.
			log.fatal(e.getMessage(),e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		log.info("IndicatorPointSchedule:End");
		// Null is returned on success.
		return null;
	}
}
