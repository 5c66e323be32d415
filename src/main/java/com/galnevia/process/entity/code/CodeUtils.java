/*
 * Gives a work item's entity its code. It uses the configured generator's result when there is
 * one, and otherwise falls back to the code already supplied in the form or in the data map.
 */
package com.galnevia.process.entity.code;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.entity.code.beans.CodeGenerator;
import com.galnevia.process.mywork.vo.WorkItemFormVO;

import java.util.Map;

public class CodeUtils {
	public static String newCode(DBManager dbm, int workitemId,
			long entityId, WorkItemFormVO form) throws Exception {
		return newCode(dbm, workitemId, entityId, form, null);
	}
	public static String newCode(DBManager dbm, int workitemId,
			long entityId, Map data) throws Exception {
		return newCode(dbm, workitemId, entityId, null, data);
	}
	/**
	 * Through the public overloads, exactly one of form and data is non-null. Example: autoCode 0
	 * yields no generator, so a form carrying code X returns X.
	 */
	private static String newCode(DBManager dbm, int workitemId,
			long entityId, WorkItemFormVO form, Map data) throws Exception {
		CodeGenerator cg = new CodeGeneratorFactory().getCodeGenerator(workitemId);
		String code = (cg==null)?null:cg.newCode(dbm, workitemId, entityId, form, data);
		if (code==null && form!=null) code = form.getCode();
		// The map value is cast to String, so a code stored as any other type throws
		// ClassCastException.
		if (code==null && data!=null) code = (String)data.get("code");
		return code;
	}
}
