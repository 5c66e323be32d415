/*
 * Settles an operation record's success flag from a command response and, when the ObjectOprLog
 * setting enables it, passes the record to ObjectOperationRecord.
 */
package com.galnevia.process.system.tools.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;

public class ObjectOperationRecordProcess {
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	
	public void doProcess(DBManager dbm, ObjectOperationRecordVO ovo, CommandResponse res){
		try {
			// Only an unset flag of -1 is resolved. A null response, a fail flag or an exception
			// gives 1, a clean response gives 0, and an error while checking also gives 1.
			if(ovo.getIsSuccess() == -1){
				if(res==null){ // 有些地方没返回response
					ovo.setIsSuccess(1);
				}else if(res.getFailFlag()) {			//自定义的失败状态的标记
					ovo.setIsSuccess(1);
				}else if(res.getIsException()){ // 发生系统异常		
					ovo.setIsSuccess(1);
				}else{
					ovo.setIsSuccess(0);
				}
			}
		} catch (Exception e) {
			ovo.setIsSuccess(1);
			e.printStackTrace();
			log.error("记录操作日志出错:", e);
		}
		try{
			String s = "0";
			try {
				s = Environment.getInstance().getParameter("ObjectOprLog").getValue();
				// A missing, empty or unreadable setting falls back to "0". Only exactly "1"
				// enables recording, and records with entity id -1 are never passed on.
				if(s == null || "".equals(s)){
					s = "0";
				}
			} catch (Exception e) {
				log.error("systemconfig.xml中配置是否记录对象操作日志标记出错[ObjectOprLog]！", e);
				s = "0";
			}
			if(ovo.getEntityID() != -1 && "1".equals(s)){
				new ObjectOperationRecord(dbm, ovo).run();
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("记录操作日志出错:", e);
		}
	} 
	
	/**
	 * Maps operation types 0 to 3 onto 21, 24, 22 and 23; any other value returns 0.
	 */
	public int getPhaseEntityID(int opType){
		int entityID=0;
		if(opType==0)
			entityID=21;
		else if(opType==1)
			entityID=24;
		else if(opType==2)
			entityID=22;
		else if(opType==3)
			entityID=23;
		return entityID;
	}
	
}
