/*
 * Runs the custom action attached to a workflow transition. The class name stored in
 * WORKPROCESS_VARI.VARIACTION for the transition id is loaded by reflection, cast to
 * VariActionInterface and executed with this DAO's DBManager. Failures are logged and not passed
 * on.
 */
package com.galnevia.process.system.workflow.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.workflow.inf.VariActionInterface;

public class VariDAO {
	
	private static ILogger log = LoggerManager.getInstance().create(VariDAO.class.getName());//日志
	
	private DBManager dbm = null;

	public VariDAO(DBManager dbm){
		this.dbm = dbm;
	}
	
	/**
	 * Nothing runs when the stored name is null or empty; a missing class, a class that is not a
	 * VariActionInterface, or an exception inside execute is caught and logged, so the caller
	 * always continues.
	 */
	public void executeCustomFunction(int objectid,int statid,int variid,int processid) throws Exception{
		try{
			String classname = getVariAction(variid);
			if(classname!=null && classname.length()>0){
				VariActionInterface vf = (VariActionInterface)Class.forName(classname).newInstance();
				vf.execute(dbm,objectid,statid,variid,processid);
			}
		}catch(Exception e){
			log.error("[变迁自定义动作异常]:"+e.getMessage());
		}
	}
	
	/**
	 * Returns "" when the query throws, which executeCustomFunction treats as having no action.
	 */
	private String  getVariAction(int variid){
		String action = "";
		try {
			String sql = "SELECT VARIACTION FROM WORKPROCESS_VARI WHERE VARIID=" + variid;
			action = dbm.executeQueryString(sql);
		} catch (Exception e) {
			log.error("[变迁自定义动作异常]:"+e.getMessage());
		} 
		return action;
	}
}
