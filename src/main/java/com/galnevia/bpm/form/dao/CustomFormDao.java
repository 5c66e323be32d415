/*
 * Stores a class logger and the DBManager passed to its constructor, and defines no methods that
 * use either of them.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

public class CustomFormDao {

	private static ILogger log = LoggerManager.getInstance().create(
			CustomFormDao.class.getName());

	DBManager dbm = null;

	public CustomFormDao(DBManager conn){
		this.dbm = conn;
	}
	
}
