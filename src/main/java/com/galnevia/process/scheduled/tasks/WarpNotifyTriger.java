/*
 * Generates deviation messages as a scheduled task. It opens a new connection on the given
 * DBManager and then calls SystemMsgManager to add cost, benefit, task deviation and scope
 * messages, in that order. The first failure stops the remaining steps and is rethrown with
 * COMMAND_CONTINUE_QUEUE.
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
 * 偏差信息的定时操作
 * 
 */
public class WarpNotifyTriger implements ScheduleTask {
	private static ILogger log = LoggerManager.getInstance().create("Schedule");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnevia.process.schedule.beans.ScheduleTask#process(com.galnevia.business.utils.DBManager
	 * )
	 */
	public TaskResponse process(DBManager dbm) throws TaskProcessException {
		SystemMsgManager dto = new SystemMsgManager();

		try {
			dbm.newConnection();
			log.info("CronScheduleWarpNotify:开始对偏差消息进行处理");

			// All four calls share the connection opened just above. An exception in an earlier
			// call means the later message types are not produced on that run.
			dto.addCostMsg(dbm);
			dto.addBenefitMsg(dbm);
			dto.addTaskWarpMsg(dbm);
			dto.addScopeMsg(dbm);

			log.info("CronScheduleWarpNotify:偏差消息处理结束");
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
		}

		return null;
	}
}
