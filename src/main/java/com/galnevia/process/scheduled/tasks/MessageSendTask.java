/*
 * Scans the message queue through SystemMsgManager, then runs DocumentDataHandlerTask's attachment
 * cleanup in the same pass, returning TaskResponse(1, 1) on success. Exceptions are rethrown as
 * TaskProcessException with COMMAND_CONTINUE_QUEUE without logging here.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

public class MessageSendTask implements ScheduleTask {

	private static ILogger log = LoggerManager.getInstance().create(
			MessageSendTask.class.getName());

	public TaskResponse process(DBManager dbMgr) throws TaskProcessException {
		SystemMsgManager msgManager = new SystemMsgManager();
		try {
			log.debug("开始对消息队列进行扫描");
			msgManager.generateMsg();
			log.debug("消息队列扫描完成");
			// The cleanup catches its own exceptions, so its failures never reach this catch and
			// the response is still returned.
			new DocumentDataHandlerTask().process(dbMgr);
		} catch (Exception e) {
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
		}
		return new TaskResponse(1, 1);
	}
	
}
