/*
 * Supplies RoleMigrateDao with one old component, 80106, so only roles holding access to it are
 * read and migrated.
 */
package com.galnevia.update.migration.dao;

import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;

import java.util.ArrayList;
import java.util.List;

public class SummationMigraterDao extends RoleMigrateDao {

	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(SummationMigraterDao.class);
	
	public SummationMigraterDao(DBM4Update dbm) {
		super(dbm);
	}

	
	protected CommonUtils.LogUtils getLog() {
		return log;
	}

	
	public List getOldComps() {
		List list = new ArrayList();
		list.add(80106); //汇总
		return list;
	}

	
	
}
