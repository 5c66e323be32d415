/*
 * Lists the old work-item components used both by RoleMigrateDao's query and by WorkItemMigrater's
 * access split.
 */
package com.galnevia.update.migration.dao;

import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;

import java.util.ArrayList;
import java.util.List;

public class WorkItemMigraterDao extends RoleMigrateDao {

	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(WorkItemMigraterDao.class);

	public WorkItemMigraterDao(DBM4Update dbm) {
		super(dbm);
	}

	public List getOldComps(int[] levels) {
		List comps = new ArrayList();
		// Each of the 30 numbers is shifted by 209 to an entity id and listed bare and once per
		// level; with levels {1,2,3}, 1001 yields 1210, 121001, 121002 and 121003, 120 entries in
		// all.
		for (int i = 1001; i <= 1030; i++) {
			int entityId = i + 209;
			comps.add(entityId);
			for (int j = 0; j < levels.length; j++) {
				comps.add(entityId * 100 + levels[j]);
			}
		}
		return comps;
	}

	public List getOldComps() {
		return this.getOldComps(new int[] { 1, 2, 3 });
	}

	
	protected CommonUtils.LogUtils getLog() {
		return log;
	}
 

}
