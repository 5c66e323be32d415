/*
 * Contract for transition actions that VariDAO instantiates by class name and runs.
 */
package com.galnevia.process.system.workflow.inf;

import com.galnevia.business.utils.DBManager;

public interface VariActionInterface {
	
	public void execute(DBManager dbm,int objectid,int statid,int variid,int processid) throws Exception;

}
