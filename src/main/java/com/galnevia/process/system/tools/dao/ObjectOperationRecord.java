/*
 * Holds one operation record with a connection; run only prints the record's entity id, instance
 * id, operation type and success flag to standard output.
 */
package com.galnevia.process.system.tools.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;

/**
 * 功能：记录所有可操作对象所做的新建，修改，删除，引用
 */
public class ObjectOperationRecord  {
	public ObjectOperationRecordVO ovo = null;
	public DBManager dbm = null;
	
	public ObjectOperationRecord(DBManager dbm, ObjectOperationRecordVO ovo) {
		super();
		this.ovo = ovo;
		this.dbm=dbm;
	}

	public void run() {
		System.out.println("entityID="+ovo.getEntityID()+";EntityInstanceID="+ovo.getEntityInstanceID()+";OprType="+ovo.getOprType()+";isSuccess="+ovo.getIsSuccess());
	}
}
