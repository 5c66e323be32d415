/*
 * Builds and runs the SQL that stores a component's report groups in vocation_rpt under the id
 * given to the constructor. doConfig has the two private builders queue statements in the shared
 * sqls list, sends that list to DBManager as one batch, then clears it. On a fresh install only
 * inserts are queued; otherwise a delete of the id's existing rows is queued first. Progress and
 * errors go to the log obtained for the same id.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.vo.VocationReportVO;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReportConfigImpl implements IVocationConfig {
	private VocationVO vo = null;
	private DBManager dbm = null;
	private String id = null;
	/**
	 * Holds statements only between queuing and the batch call, and is shared by the builders and
	 * doConfig.
	 */
	private List sqls = new ArrayList();
	LogManage vclog = null;

	public ReportConfigImpl(VocationVO vo, DBManager ds, String id) {
		this.vo = vo;
		this.id = id;
		this.dbm = ds;
		vclog = LogManageFactory.getLogManage(id, ds);
	}

	public boolean doConfig() throws SQLException {
		boolean flag = false;
		try {
			vclog.writeLog("[INFO]配置行业组件报表信息开始");
			// An upgrade flag of "0" means a fresh install; any other value, null included, takes
			// the delete-then-insert path.
			if ("0".equals(vo.getVocationInfoVO().getUpgrade())) {
				getVocationReportVOSQL4Add(vo.getVocationReportVOList(), id);
			} else{
				// The delete is queued before the inserts so the batch removes the old rows for
				// this id and then writes the new list; reversed, it would wipe the rows just
				// inserted.
				getVocationReportVOSQL4Update(vo.getVocationReportVOList(), id);
				getVocationReportVOSQL4Add(vo.getVocationReportVOList(), id);
			}

			dbm.executeBatch(sqls);
			// Emptying the buffer after a successful batch lets a later doConfig on the same
			// object start with nothing queued.
			sqls.clear();
			flag = true;
			vclog.writeLog("[INFO]配置行业组件报表信息结束");
		} catch (Exception e) {
			e.printStackTrace();
			vclog.writeLog("[ERROR]配置行业组件报表信息失败" + e.getMessage());
		}
		// Returns true only when the batch returned without throwing; any exception is logged and
		// reported as false rather than propagated.
		return flag;
	}

	/**
	 * 行业组件报表关系信息
	 * 
	 * @param reports
	 * @throws SQLException
	 */
	private void getVocationReportVOSQL4Update(List reports, String reportId)throws SQLException, Exception {
		String sql = "delete from vocation_rpt where id = " + reportId;

		sqls.add(sql);
	}

	/**
	 * Queues one insert per VocationReportVO, all with the same id; a null or empty list queues
	 * nothing. Example: id 7 and grpname a'b give insert into vocation_rpt (id,grpname) values
	 * (7,'a''b').
	 */
	private void getVocationReportVOSQL4Add(List reports, String reportId) throws SQLException {
		if (reports != null) {
			int length = reports.size();
			StringBuffer sb = null;
			VocationReportVO rep = null;

			for (int i = 0; i < length; i++) {
				rep = (VocationReportVO) reports.get(i);
				sb = new StringBuffer("");
				sb
						.append(
								"insert into vocation_rpt (id,grpname) values (")
						.append(reportId).append(",'")
						.append(escapeLiteral(rep.getGrpname())).append("')");
				sqls.add(sb.toString());
			}
		}
	}

	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal, e.g. a'b becomes a''b;
	 * null stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
