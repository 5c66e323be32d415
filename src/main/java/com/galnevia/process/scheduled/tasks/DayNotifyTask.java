/*
 * Runs the daily reminder job: it opens a connection on the passed DBManager, then has
 * SystemMsgManager add each kind of reminder in a fixed sequence, all through that same DBManager.
 * Any exception stops the remaining calls, is logged, and is rethrown as a TaskProcessException
 * carrying COMMAND_CONTINUE_QUEUE.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

/**
 * 定时提醒消息进行处理：周报、月报、任务、阶段、里程碑、合同、设备提醒
 */
public class DayNotifyTask implements ScheduleTask {
	private static ILogger log = LoggerManager.getInstance().create("Schedule");

	public TaskResponse process(DBManager connection) throws TaskProcessException {

		SystemMsgManager sm = new SystemMsgManager();

		try {
			// The connection is opened first because every call below is handed this same
			// DBManager.
			connection.newConnection();
			log.info("CronScheduleDayNotify:开始对定时提醒消息进行处理");
			// The weekly and monthly reminders share one method and differ only in the numeric
			// code and title passed in.
			sm.addWeekMonthNotify(21, "项目周报定时提醒", connection);
			sm.addWeekMonthNotify(22, "项目月报定时提醒", connection);
			sm.addTaskNotify(connection);
			sm.addPhaseMsg(connection);
			sm.addMilestoneDelayNotify(connection);
			sm.addMilestoneEndNotify(connection);
			sm.addContractMsg(connection);
			sm.addEquipMsg(connection);
			log.info("CronScheduleDayNotify:定时提醒消息处理完成 ");
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
		}
		return null;

	}

}
