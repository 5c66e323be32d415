/*
 * Writes one info log entry carrying the current System.currentTimeMillis value each time execute
 * is called.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

public class SimpleSchedule {
	private static ILogger log = LoggerManager.getInstance().create(SimpleSchedule.class.getName());
	
	public void execute(){
		   
		   log.info("定时调用应用程序"+System.currentTimeMillis());
	}

}
