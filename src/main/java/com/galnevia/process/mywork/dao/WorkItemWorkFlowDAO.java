/*
 * Looks up the workflow ID and the highest step ID recorded in obj_wfstep for one object, and
 * returns them in a map under flowid and stepid.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.HashMap;

public class WorkItemWorkFlowDAO {
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemWorkFlowDAO.class.getName());

	/**
	 * Both IDs are validated outside the try, so a missing or non-numeric value throws
	 * IllegalArgumentException. A null result becomes an empty string. The puts come after both
	 * queries, so if either query fails, both SQL texts are logged and an empty map is returned.
	 */
	public HashMap getWorkItemWorkFlowData(DBManager dbm, HashMap param) {
		HashMap map = new HashMap();
		String objecttype = checkNumber(param.get("objecttype"));
		String objectid = checkNumber(param.get("objectid"));
		String sql = "select distinct(wfid)flowid from obj_wfstep where objecttype="
				+ objecttype
				+ " and objectid = "
				+ objectid;
		String sqlMaxStep = "select max(stepid)stepid from obj_wfstep where objecttype="
				+ objecttype
				+ " and objectid = "
				+ objectid;
		try {
			String flowid = dbm.executeQueryString(sql);
			String stepid = dbm.executeQueryString(sqlMaxStep);
			if (flowid == null)
				flowid = "";
			if (stepid == null)
				stepid = "";
			map.put("flowid", flowid);
			map.put("stepid", stepid);
		} catch (Exception e) {
			log.error("getWorkItemWorkFlowData error sql:" + sql);
			log.error("getWorkItemWorkFlowData error sql:" + sqlMaxStep);
		}
		return map;
	}

	/**
	 * String.valueOf turns a missing key into the text null, which fails the pattern.
	 */
	private static String checkNumber(Object value) {
		String s = String.valueOf(value);
		if (!s.matches("-?\\d+"))
			throw new IllegalArgumentException("Invalid numeric value: " + s);
		return s;
	}
}
