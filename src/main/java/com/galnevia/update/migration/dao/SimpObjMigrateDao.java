/*
 * Supplies RoleMigrateDao with twenty old simple-object components, built by appending "01" to
 * each number from 2001 to 2020.
 */
package com.galnevia.update.migration.dao;

import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;

import java.util.ArrayList;
import java.util.List;

public class SimpObjMigrateDao extends RoleMigrateDao {

	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(SimpObjMigrateDao.class);

	public SimpObjMigrateDao(DBM4Update dbm) {
		super(dbm);
	}

	public List getOldComps() {
		return this.getOldComps(2001, 2020);
	}

	private List getOldComps(int start, int end) {
		List comps = new ArrayList();
		for (int i = start; i <= end; i++) {
			// String concatenation, so the entries are text such as "200101", not integers.
			comps.add(i + "01");
		}
		return comps;
	}

	
	protected CommonUtils.LogUtils getLog() {
		return log;
	}
	
	
}
