/*
 * Queues SQL statements that record an id's dependency versions in the vocation_version table,
 * then runs them as one batch. doConfig fills the shared sqls list with an insert per entry of the
 * VP and VC version lists, optionally preceded by a delete of the id's existing rows. Any
 * exception is logged and reported as false instead of being thrown.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.vo.VocationVO;
import com.galnevia.process.system.vocation.vo.VocationVersionVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VocationVersionConfigImpl implements IVocationConfig {
	
	private VocationVO vo = null;
	
	private DBManager dbm = null;
	
	private String id = null;
	
	/**
	 * Execution order is insertion order, so a queued delete always runs before the inserts.
	 */
	private List sqls = new ArrayList();
	
	LogManage vclog = null;
	
	public VocationVersionConfigImpl(VocationVO vo, DBManager dbm, String id) {
		this.vo = vo;
		this.dbm = dbm; 
		this.id = id;
		vclog = LogManageFactory.getLogManage(this.id, this.dbm);
	}

	public boolean doConfig() throws SQLException {
		boolean flag = false;
		try {
			vclog.writeLog("[INFO]配置行业组件依赖版本信息开始");
			// When the upgrade flag is "0", only inserts are queued; any other value, null
			// included, first deletes the id's rows.
			if("0".equals(this.vo.getVocationInfoVO().getUpgrade())) {
				getVersionSQL(this.vo.getVocationVersionVPList(), this.id);
				getVersionSQL(this.vo.getVocationVersionVCList(), this.id);
			} else {
				deleteVersionSQL(this.id);
				getVersionSQL(this.vo.getVocationVersionVPList(), this.id);
				getVersionSQL(this.vo.getVocationVersionVCList(), this.id);
			}
			this.dbm.executeBatch(sqls);
			sqls.clear();
			flag = true;
			vclog.writeLog("[INFO]配置行业组件依赖版本信息结束");
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			vclog.writeLog("[ERROR]配置行业组件依赖版本信息失败");
		}
		return flag;
	}
	
	private void deleteVersionSQL(String id) throws SQLException {
		String sql = "delete from vocation_version where id = '" + escape(id) + "'";
		this.sqls.add(sql);
	}

	private void getVersionSQL(List list, String id) throws SQLException {
		if(list != null) {
			// A null list queues nothing; two VP entries plus one VC entry yield three inserts.
			for(int i=0;i<list.size();i++) {
				VocationVersionVO vo = (VocationVersionVO)list.get(i);
				StringBuffer sql = new StringBuffer("");
				sql.append("insert into vocation_version (id,code,version) values (")
				.append("'").append(escape(id)).append("',")
				.append("'").append(escape(vo.getCode())).append("',")
				.append("'").append(escape(vo.getVersion())).append("')");
				this.sqls.add(sql.toString());
			}
		}
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
