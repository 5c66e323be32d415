/*
 * Writes an operation log row to sys_log_temp through a lazily created shared instance. It uses
 * the caller's DBManager when one is given, and otherwise opens and closes its own.
 */
package com.galnevia.business.logger;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.web.action.UserInfo;

import java.util.Date;

/**
 * 
 * 类BizLogger.java的实现描述：业务日志记录器，将操作日志写入sys_log_temp表
 */
public class BizLogger {
	private static BizLogger bizLog = null;
	private static ILogger log = LoggerManager.getInstance().create(BizLogger.class.getName());
	private BizLogger(){
		
	}

	public static BizLogger getInstance(){
		if (bizLog == null){
			bizLog = new BizLogger();
		}
		return bizLog;
	}
	
	//转义SQL字符串中的单引号
	private static String escape(Object value){
		// Doubles each single quote so values stay inside their SQL literals, e.g. it's becomes
		// it''s; null becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	public void info(String moduleType, String moduleName, String content, UserInfo info, DBManager db){
		boolean tranFlag = false;
		try{
			// Only a connection opened here is closed in finally; a DBManager passed in stays open
			// for the caller.
			if (db == null){
				tranFlag = true;
				db = new DBManager();
				db.newConnection();
			}
			StringBuffer sql = new StringBuffer();
			sql.append("insert into sys_log_temp(moduleType,moduleName,content,employeecode,username,ipaddress,modifydate,id) values(")
			   .append("'").append(escape(moduleType)).append("',")
			   .append("'").append(escape(moduleName)).append("',")
			   .append("'").append(escape(content)).append("',")
			   .append("'").append(escape(info.getEmployeeCode())).append("',")
			   .append("'").append(escape(info.getUserName())).append("',")
			   .append("'").append(escape(info.getIPAddr())).append("',")
			   .append(DateUtil.convertDate(new Date())).append(",")
			   .append("'").append(System.currentTimeMillis()).append("')");
			db.update(sql.toString());
		}catch(Exception e){
			log.error(moduleType + " " + moduleName +"写日志时出现错误");
		}finally{
			if (tranFlag){
				db.closeConnection();
			}
		}
	}
}
