/*
 * Reads and updates task rows in tk_baseinfo and loads two lookup tables, all by building SQL text
 * and running it through the DBManager given to the constructor. Task ids pass through toIdLiteral
 * before reaching SQL, and free text passes through escapeLiteral. updateTaskInfo also checks each
 * column name against a pattern. The read methods print and swallow query failures and return an
 * empty or partly filled Hashtable, whereas updateTaskInfo rethrows. getFlags loads one task's
 * indicator row and hands it to MyTaskTreeDao for the final string.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TaskTrackDao {
	private DBManager dbm = null;

	public TaskTrackDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Returns one task's row with its creator's user name looked up, both workload columns divided
	 * by 60 in SQL and the dates formatted yyyy-MM-dd. Tasks whose delflag is not 0 are excluded.
	 * On a query failure the stack trace is printed and an empty Hashtable is returned.
	 */
	public Hashtable getTaskTrackInfo(String taskid) throws Exception {
		String retSql = "select tb.taskid,tb.taskname,tb.metatype,tb.taskstatus,tb.workstat,tb.completepercent,tb.mspwbsid,"
				+ "tb.creator,tb.forecastworkload/60 forecastworkload,tb.planworkload/60 planworkload,"
				+ "(select username from org_userinfo where userid=tb.creator) creatname,"
				+ "to_char(tb.createdate,'yyyy-MM-dd') createdate,to_char(tb.planstartdate,'yyyy-MM-dd') planstartdate,"
				+ "to_char(tb.planenddate,'yyyy-MM-dd') planenddate,"
				+ "to_char(tb.actualstartdate,'yyyy-MM-dd') actualstartdate,to_char(tb.actualenddate,'yyyy-MM-dd') actualenddate,"
				+ "to_char(tb.forecaststartdate,'yyyy-MM-dd') forecaststartdate,"
				+ "to_char(tb.forecastenddate,'yyyy-MM-dd') forecastenddate  " +

				"from tk_baseinfo tb " + "where tb.delflag=0 and tb.taskid=" + toIdLiteral(taskid);
		Hashtable retHah = new Hashtable();

		try {
			retHah = dbm.executeQueryHashtableLowerCase(retSql);
		} catch (Exception se) {
			se.printStackTrace();
		}

		return retHah;
	}

	/**
	 * Builds a map from PARAVALUE to PARANAME over the WBS_WORKSTAT dictionary entries, so a
	 * stored workstat code can be turned into its name. A repeated value keeps the last row's
	 * name, and a failure part way leaves only the entries added so far.
	 */
	public Hashtable getTaskWorkStat() throws Exception {
		String sql = "select cd.paraname,cd.paravalue from cfg_dictionarypara cd where cd.delflag=0 and cd.paratypename='WBS_WORKSTAT'";
		Vector vec = new Vector();
		Hashtable table = new Hashtable();

		try {
			vec = dbm.executeQueryVector3(sql);
			for (int i = 0; i < vec.size(); i++) {
				Hashtable tab = (Hashtable) vec.get(i);
				table.put(tab.get("PARAVALUE"), tab.get("PARANAME"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return table;
	}

	public void updateTaskInfo(HashMap map, String taskid) throws SQLException,
			Exception {
		Iterator it = map.keySet().iterator();
		String key = "";
		int i = 0;
		StringBuffer sb = new StringBuffer("update tk_baseinfo set ");
		while (it.hasNext()) {
			key = (String) it.next();
			// Column names are appended to the SQL unquoted, so each must start with a letter and
			// hold only letters, digits, _, $ or #. Anything else, including a null key, aborts
			// the whole update before any SQL runs.
			if (key == null || !key.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
				throw new SQLException("Invalid column name: " + key);
			}
			// A key counts as a date column only when "date" appears after its first character, as
			// in planenddate. Its value then goes through DateUtil.convertDate instead of being
			// quoted.
			if (key.indexOf("date") > 0) {
				sb.append(" " + key + "=" + DateUtil.convertDate(escapeLiteral((String) map.get(key))));
			} else {
				// Other values become quoted literals with their quotes doubled, so O'Neil becomes
				// 'O''Neil', and a null value becomes SQL null.
				sb.append(" " + key + "=" + (map.get(key) == null ? "null" : "'" + escapeLiteral(String.valueOf(map.get(key))) + "'") + " ");
			}
			// i counts the keys written so far, so a comma follows every assignment but the last;
			// with three keys, commas go after the first and second only.
			if (i != map.size() - 1) {
				sb.append(",");
			}
			i++;
		}
		sb.append(" where taskid=" + toIdLiteral(taskid));
		try {
			dbm.update(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Maps each MSGTYPE to its TEXTTEMPLATE from msg_typelist, with the same
	 * print-and-return-partial handling of failures as getTaskWorkStat.
	 */
	public Hashtable getMsgType() {
		String sql = "select mt.msgtype,mt.texttemplate from msg_typelist mt";
		Vector vec = new Vector();
		Hashtable table = new Hashtable();

		try {
			vec = dbm.executeQueryVector3(sql);
			for (int i = 0; i < vec.size(); i++) {
				Hashtable tab = (Hashtable) vec.get(i);
				table.put(tab.get("MSGTYPE"), tab.get("TEXTTEMPLATE"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return table;
	}
	
	/**
	 * Selects the task's workstat name, status, schedule indicator with type 1, attachment count,
	 * option2 and metatype, using nvl to put 0 where a value or subquery result is missing.
	 * MyTaskTreeDao.getFlags then turns that row into the returned string.
	 */
	public String getFlags(String taskid) throws java.sql.SQLException,
			Exception {
		String retSql = 
			"select " +
				"(select PARANAME from cfg_dictionarypara where delflag=0 " +
				"and paratypename = 'WBS_WORKSTAT' " +
				"and paravalue=tk.workstat)workstatname,"+
				
				//工作信息
				"nvl(tk.taskstatus,0) as flag1,"+
				
				//任务预警信息
				"nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type = 1),0) as flag2,"+
				
				//任务附件
				"nvl((select count(tf.fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,"+
				
				"nvl(tk.workstat,0) as flag4,"+
				
				"'' as flags,"+
				
				"tk.option2 as flag5, " +
				
				"tk.taskid," +
				"tk.metatype as metatype2 " +
				"from tk_baseinfo tk "+
				"where tk.taskid=" + toIdLiteral(taskid);

		Hashtable ht = new Hashtable();
		try {
			ht = dbm.executeQueryHashtable(retSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyTaskTreeDao ttDao = new MyTaskTreeDao(dbm);
			
		// Marks the row as coming from this base-info query before it is passed on.
		ht.put("absBaseInfo", true);

		return ttDao.getFlags(ht, dbm);
	}

	/**
	 * Renders an id as a plain integer literal, so " 42 " gives 42. A null or non-numeric id gives
	 * the word null, and a where clause comparing taskid to null matches no row.
	 */
	private static String toIdLiteral(String id) {
		try {
			return String.valueOf(Long.parseLong(id.trim()));
		} catch (RuntimeException e) {
			return "null";
		}
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
