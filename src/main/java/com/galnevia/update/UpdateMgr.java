/*
 * Runs each pending update listed in the cfg_update table, one Updater class per row, on a single
 * shared connection. Update reads the rows with status 0, turns auto-commit off and passes each
 * row through readFromMap to invoke. invoke commits each successful updater on its own; any
 * failure rolls back that updater and ends the whole run.
 */
package com.galnevia.update;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.update.mgr.DBM4Update;
import com.galnevia.update.mgr.vo.UpdateCfg;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class UpdateMgr {

	private static ILogger log = LoggerManager.getInstance().create(
			UpdateMgr.class.getName());

	public DBManager dbm = null;

	public UpdateMgr() {
		dbm = new DBManager();
	}

	public void Update() throws Exception {
		try {
			try {
				dbm.newConnection();
				Vector vecCfg = dbm.executeQueryVector3("select * from cfg_update where status=0");
				// Auto-commit is turned off after the query so each updater's changes stay open
				// until invoke commits or rolls them back.
				dbm.setAutoCommit(false);
				
				for (int i = 0; i < vecCfg.size(); i++) {
					invoke(readFromMap((Hashtable) vecCfg.get(i)));
				}

			} catch (Exception e) {
				e.printStackTrace();
				log.error("Exception occur during UpdateMgr! Msg:"
						+ e.getMessage());
				// Any failure, including one rethrown from invoke, ends the loop, so later rows
				// stay at status 0 for the next run.
				throw new Exception("更新程序出现错误，启动失败！详细信息请擦看日志。");
			}
		} finally {
			// The nested finally closes the connection even if restoring auto-commit throws.
			try {
				dbm.setAutoCommit(true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbm.closeConnection();
			}
		}

	}

	/**
	 * 从数据载体中构造更新结构
	 * 
	 * @param resultMap
	 * @return
	 */
	private UpdateCfg readFromMap(Map resultMap) {
		UpdateCfg cfg = null;

		if (resultMap == null || resultMap.size() == 0)
			return cfg;

		cfg = new UpdateCfg();
		cfg.setUuid(MapUtils.getString(resultMap, "UUID"));
		cfg.setUpdateName(MapUtils.getString(resultMap, "UPDATENAME"));
		cfg.setDescription(MapUtils.getString(resultMap, "DESCRIPTION"));
		cfg.setStatus(MapUtils.getInteger(resultMap, "STATUS"));
		try {
			String strDate = MapUtils.getString(resultMap, "UPDATEDATE");
			// An empty date is stored as null; a date that fails to parse is only printed, leaving
			// the date unset without stopping the row.
			if (strDate == null || "".equals(strDate))
				cfg.setUpdateDate(null);
			else
				cfg.setUpdateDate(DateUtil.convertStringToDate(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cfg.setNewVersion(MapUtils.getString(resultMap, "NEWVERSION"));
		cfg.setClassName(MapUtils.getString(resultMap, "CLASSNAME"));
		cfg.setFingerPrint(MapUtils.getString(resultMap, "FINGERPRINT"));

		return cfg;
	}

	/**
	 * 执行更新程序
	 * 
	 * @param cfg
	 * @throws Exception
	 */
	private void invoke(UpdateCfg cfg) throws Exception {
		if (cfg.getStatus() != 0) {
			return; // nothing to do
		}

		try {

			Updater updater = (Updater) Class.forName(cfg.getClassName())
				.newInstance();
			
			// The class is loaded by the name in the row, and the UUID it reports must match the
			// row's; on a mismatch the row is skipped and left at status 0.
			if (!cfg.getUuid().equals(updater.getUUID())) {
				log.warn("更新程序["+cfg.getUuid()+"]异常，UUID与更新程序提供的UUID不符！跳过更新程。");
				return;
			}

			DBM4Update dbUtil = new DBM4Update(this.dbm);

			try {
				updater.setDBUtil(dbUtil);

				boolean dcPass = false;
				// A check that throws counts as not passed, so the row stays pending and nothing
				// is committed.
				try {
					dcPass = updater.dependenceCheck();
				} catch (Exception e) {
					e.printStackTrace();
					log.error("更新程序["+cfg.getUuid()+"]异常，检查更新程条件出错！跳过更新。");
				}

				if (dcPass) {
					updater.update();
					// Apostrophes in the UUID are doubled to keep the SQL literal intact; marking
					// the row done shares the updater's transaction and is committed with it.
					dbm.insert("update cfg_update set status=1, updatedate=sysdate where uuid='"+cfg.getUuid().replace("'", "''")+"'");
					dbm.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("更新程序["+cfg.getUuid()+"]异常，更新过程出现异常，执行回滚！异常信息："+e.getMessage());
				try {
					updater.rollBack();
				} catch (Exception ee) {
					ee.printStackTrace();
					log.error("更新程序["+cfg.getUuid()+"]异常，回滚过程出现异常！异常信息："+ee.getMessage());
				} finally {
					// The connection rollback sits in finally so it runs even when the updater's
					// own rollBack throws.
					dbm.rollback();
				}
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur during invoke! Msg:" + e.getMessage());
			throw new Exception("更新程序["+cfg.getUuid()+"]异常！详细信息请查看日志。");
		}

	}

}
