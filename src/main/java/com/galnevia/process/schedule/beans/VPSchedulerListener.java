/*
 * Quartz scheduler listener that acts only in triggerFinalized; every other callback is empty.
 */
package com.galnevia.process.schedule.beans;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.ScheduleMgr;

import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;

/**
 * 定时控制调度程序监听器
 */
public class VPSchedulerListener implements SchedulerListener {

	private static ILogger log = LoggerManager.getInstance().create(VPSchedulerListener.class.getName());
	
	public void jobScheduled(Trigger trigger) {}
	
	public void jobUnscheduled(String triggerName, String triggerGroup) {}
	
	/**
	 * 触发器不再触发时，同步定时计划的状态
	 */
	public void triggerFinalized(Trigger trigger) {
		
		// Each finalized trigger gets its own connection, handed to ScheduleMgr to bring the
		// plan's stored state in line with the finished trigger.
		DBManager dbm = new DBManager();
		try {
			dbm.newConnection();
			new ScheduleMgr(dbm).syncCompleteTriggerState(trigger);
		} catch (Exception e) {
			e.printStackTrace();
			//出现异常不再抛出，直接记入日志
			log.error("定时计划过期监听器出现异常："+e.getMessage());
		} finally {
			// closeConnection runs whether or not the sync succeeded.
			dbm.closeConnection();
		}
	}

	public void triggersPaused(String triggerName, String triggerGroup) {}

	public void triggersResumed(String triggerName, String triggerGroup) {}
	
	public void jobsPaused(String jobName, String jobGroup) {}
	
	public void jobsResumed(String jobName, String jobGroup) {}

	public void schedulerError(String msg, SchedulerException cause) {}

	public void schedulerShutdown() {}

}
