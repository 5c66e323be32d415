/*
 * Holds two integer counters and a class-wide logger taken from the shared LoggerManager instance.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

public class EntityRelationDAO {
	private int pageTotal;
	private int rowTotal1;
	private static ILogger log = LoggerManager.getInstance().create(EntityDAO.class.getName());
}
