/*
 * Migrates role permissions by collecting SQL from three migraters in a fixed order (simple
 * object, work item, summation) and executing it as one batch. Every statement is built before any
 * of them runs, so each migrater reads the data as it was before the migration. dependenceCheck
 * always passes, and rollBack does nothing, so undoing the work is left to the database rollback
 * in UpdateMgr.invoke.
 */
package com.galnevia.update.migration;

import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.Updater;
import com.galnevia.update.mgr.DBM4Update;
import com.galnevia.update.migration.bean.SimpObjMigrater;
import com.galnevia.update.migration.bean.SummationMigrater;
import com.galnevia.update.migration.bean.WorkItemMigrater;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色规则迁移程序
 */
public class RoleMigration implements Updater {
	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(RoleMigration.class);

	private DBM4Update dbm = null;
	
	public String getUUID() {
		return "ROLE_MIGRATE_TO_VP4.1";
	}
	
	/**
	 * 设置dbm
	 */
	public void setDBUtil(DBM4Update dbUtil) {
		this.dbm = dbUtil;
	}

	public boolean dependenceCheck() {
		return true;
	}

	public void update() throws Exception {
		try {
			List results = new ArrayList();

			results.addAll(new SimpObjMigrater(dbm).migrate());
			results.addAll(new WorkItemMigrater(dbm).migrate());
			results.addAll(new SummationMigrater(dbm).migrate());

			dbm.executeBatch(results);	//执行所有的导入
		} catch (Exception e) {
			log.error("update", e);
			//无论任何Exception都需要进行回滚操作
			throw e;
		}
	}

	public void rollBack() throws Exception {
		//不做回滚
	}

}
