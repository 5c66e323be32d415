/*
 * Runs the automatic indicator calculation as a scheduled task. It builds an IndicatorService on
 * the caller's DBManager and calls calcAuto(1). It logs the start and end to the "Schedule" logger
 * and returns null.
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
 * 计算自动计算的指标
 * 
 * 
 */
public class ProjectWorkLoad implements ScheduleTask {

	private ILogger log = LoggerManager.getInstance().create("Schedule");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnevia.process.schedule.beans.ScheduleTask#process(com.galnevia.business.utils.DBManager
	 * )
	 */
	public TaskResponse process(DBManager dbm) throws TaskProcessException {

		System.out.println("Start IndicatorWorkSchedule ......");
		log.info("IndicatorWorkSchedule:Start");

		try {
			System.out.println("Start IndicatorWorkSchedule");

			IndicatorService dto = new IndicatorService(dbm);
			// 计算自动计算的指标
			dto.calcAuto(1);

			System.out.println("End IndicatorWorkSchedule");
		}
		catch (Exception e) {
			log.fatal(e.getMessage(), e);
			// Any failure is logged as fatal and rethrown as a TaskProcessException carrying
			// COMMAND_CONTINUE_QUEUE and the original message. The end log line is then skipped.
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
		}

		log.info("IndicatorWorkSchedule:End");
		return null;
	}
}
