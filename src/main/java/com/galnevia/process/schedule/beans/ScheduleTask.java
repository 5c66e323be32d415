package com.galnevia.process.schedule.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.exception.TaskProcessException;

/**
 * 定时任务:定时任务的执行者的接口
 */
public interface ScheduleTask {
	/**
	 * 定时任务的执行接口
	 */
	public TaskResponse process(DBManager dbm) throws TaskProcessException;	//定时任务的执行接口
}
