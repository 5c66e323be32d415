/*
 * Builds an entity code from the workitem's code prefix, today's date and the entity id, for
 * example "PO" + an 8-digit date + "42".
 */
package com.galnevia.process.entity.code.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DefaultGenerator implements CodeGenerator {
	
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is only used while holding its
	 * lock.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
	public String newCode(DBManager dbm, int workitemId, long entityId, 
			WorkItemFormVO form, Map data) {
		WorkItem wi = new WorkitemConfiguration().getWorkitem(workitemId);		
		return wi.getCodePrefix() + genDateStr() + entityId;
	}
	
	private synchronized String genDateStr() {
		synchronized (sdf) {
			return sdf.format(new Date());
		}
	}
	
}
