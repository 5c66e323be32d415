/*
 * Contract for building an entity's code; a null return makes CodeUtils use the code already in
 * the form or map.
 */
package com.galnevia.process.entity.code.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFormVO;

import java.util.Map;

public interface CodeGenerator {
	String newCode(DBManager dbm, int workitemId, long entityId, 
			WorkItemFormVO form, Map data);
}
