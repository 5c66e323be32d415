/*
 * Writes a vocation's navigation settings: one vocation_navi row holding its picture and config
 * URL, plus one vocation_links_custom row for each custom link. Any upgrade value other than "0"
 * first queues deletes from both tables for this id. Statements run in one executeBatch call. On
 * failure, doConfig logs a fixed message, without the exception text, and returns false.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.vo.VocationCustomLinksVO;
import com.galnevia.process.system.vocation.vo.VocationNaviVO;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.util.ArrayList;
import java.util.List;

public class NaviConfigImpl implements IVocationConfig {

	private VocationVO vo = null;

	private DBManager dbm = null;

	private String id = null;

	private List sqls = new ArrayList();
	LogManage vclog=null; 
	public NaviConfigImpl(VocationVO vo, DBManager dbm, String id) {
		this.vo = vo;
		this.dbm = dbm;
		this.id = id;
		vclog=LogManageFactory.getLogManage(this.id,this.dbm);
	}

	public boolean doConfig() {
		boolean b = false;
		try {
			vclog.writeLog("[INFO]配置行业组件导航信息开始");
			if ("0".equals(vo.getVocationInfoVO().getUpgrade()))
				getVocationNaviVOSQL(vo.getVocationNaviVO(), id);
			else {
				deleteNaviSQL(id);
				getVocationNaviVOSQL(vo.getVocationNaviVO(), id);
			}
			dbm.executeBatch(sqls);
			sqls.clear();
			b = true;
			vclog.writeLog("[INFO]配置行业组件导航信息结束");
		} catch (Exception e) {
			e.printStackTrace();
			vclog.writeLog("[ERROR]配置行业组件导航信息失败");
		}
		return b;
	}

	private void deleteNaviSQL(String vocationid) {
		String sql = "delete from vocation_navi where id=" + vocationid;
		sqls.add(sql);
		sql = "delete from vocation_links_custom where id=" + vocationid;
		sqls.add(sql);
	}

	private void getVocationNaviVOSQL(VocationNaviVO vnvo, String vocationid)
			throws Exception {
		// A new generator is created on each call; the ids come from getNewID rather than from any
		// state kept in this object.
		UIDGenerator idGen=new UIDGenerator();  
		// A null navi VO queues no inserts. In an upgrade the deletes still run, so the vocation
		// is left with no navigation rows.
		if (vnvo != null) {
			StringBuffer nSql = new StringBuffer("");
			nSql.append(
					"insert into vocation_navi (id,navipic,cfgurl) values(")
					.append(vocationid).append(",").append("'").append(
							esc(vnvo.getNavipic())).append("','").append(
							esc(vnvo.getCfgurl())).append("')");
			sqls.add(nSql.toString());
			List list = vnvo.getVocationCustomLinksVO();
			if (list != null && list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					// A fresh id is fetched through dbm under the key vocationLinksCustomID for
					// each link while the SQL is built, narrowed to int, and stored in the iid
					// column.
					int layout_ID=(int)idGen.getNewID(dbm,"vocationLinksCustomID");
					VocationCustomLinksVO vclvo = (VocationCustomLinksVO) list
							.get(i);
					String ncSql = "insert into vocation_links_custom (id,name,url,position_icon,iid) values ("
							+ vocationid
							+ ",'"
							+ esc(vclvo.getName())
							+ "','"
							+ esc(vclvo.getUrl())
							+ "','"
							+ esc(vclvo.getPositon_icon())
							+"',"+layout_ID+")";
					sqls.add(ncSql);
				}
			}
		}
	}

	/**
	 * Doubles single quotes; null stays null and is appended as the text null inside the quotes.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}
}
