/*
 * Counts projects, earned-value bands, risks and problems for the projects whose department is in
 * a comma-separated id list, such as the one getMonitorDepartmentids returns. Every query turns
 * that list into bound parameters through in(). in() first applies checkIds, so any list
 * containing other than digits, minus signs and commas collapses to the single id -1. scope and
 * period build where-clause fragments and append their parameters to a shared args list in the
 * same order as their placeholders. count then folds the grouped rows into maps supplied by the
 * caller.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 全局状态监视：监视范围内（monitor_setting设置的部门）项目的指标、风险、问题统计
 */
public class MonitorDAO {
	private static ILogger log = LoggerManager.getInstance().create(MonitorDAO.class.getName());

	/**
	 * 用户设置的监视部门，逗号分隔；未设置时为"-1"
	 */
	public String getMonitorDepartmentids(DBManager dbm, String userid) throws Exception {
		// Each row's value is trimmed and joined. For example, rows "3,5" and "7" give "3,5,7",
		// while no rows at all give "-1".
		Vector v = dbm.executeQueryVector3LowerCase("select departmentids from monitor_setting where userid=?",
				Integer.parseInt(userid.trim()));
		return joinIds(v, "departmentids");
	}

	/**
	 * 用户的工作部门，逗号分隔，追加到sb
	 */
	public void getOrgUserworkdepartment(DBManager dbm, String userid, StringBuffer sb) throws Exception {
		Vector v = dbm.executeQueryVector3LowerCase("select departmentid from org_userworkdepartment where userid=?",
				Integer.parseInt(userid.trim()));
		for (int i = 0; i < v.size(); i++) {
			Object id = ((Map) v.get(i)).get("departmentid");
			if (id != null && id.toString().length() > 0) {
				// The separator depends on sb's current length, so ids are added after whatever
				// the caller already put in sb. These ids are not passed through checkIds.
				sb.append(sb.length() > 0 ? "," : "").append(id);
			}
		}
	}

	/**
	 * 监视范围内各状态的项目数：状态--项目数
	 */
	public Map getMt(DBManager dbm, String departmentids) throws Exception {
		// Keys and counts are the raw column values, so a status that has no projects is absent
		// from the map.
		Map map = new java.util.HashMap();
		List args = new ArrayList();
		Vector v = dbm.executeQueryVector3LowerCase("select currentstatus, count(*) cc from pj_baseinfo where delflag=0 and departmentid in ("
				+ in(departmentids, args) + ") group by currentstatus", args.toArray());
		for (int i = 0; i < v.size(); i++) {
			Map m = (Map) v.get(i);
			map.put(m.get("currentstatus"), m.get("cc"));
		}
		return map;
	}

	/**
	 * 按各项目最近一期挣值（rpt_projectev）的SPI、CPI分段计数：
	 * [0] &lt;0.8, [1] 0.8~0.9, [2] 0.9~1.0, [3] 1.0~1.1, [4] &gt;=1.1
	 */
	public void getEV(DBManager dbm, String departmentids, int[] spi, int[] cpi) throws Exception {
		List args = new ArrayList();
		// The subquery keeps, for each project, only the evtype 0 rows that carry that project's
		// highest rptid.
		String sql = "select ev.spi, ev.cpi from rpt_projectev ev, pj_baseinfo pb where ev.evtype=0"
				+ " and ev.projectid=pb.projectid and pb.delflag=0 and pb.departmentid in (" + in(departmentids, args) + ")"
				+ " and ev.rptid=(select max(e2.rptid) from rpt_projectev e2 where e2.evtype=0 and e2.projectid=ev.projectid)";
		Vector v = dbm.executeQueryVector3LowerCase(sql, args.toArray());
		for (int i = 0; i < v.size(); i++) {
			Map m = (Map) v.get(i);
			// Both arrays need at least five slots, and the counts are added onto their existing
			// contents rather than reset.
			spi[section(m.get("spi"))]++;
			cpi[section(m.get("cpi"))]++;
		}
	}

	/**
	 * 数据库当前日期相对本机当前日期的偏移天数
	 */
	public int getSysdateoffset(DBManager dbm) throws Exception {
		String s = dbm.executeQueryString("select to_char(sysdate,'yyyy-MM-dd') from dual");
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		long db = sdf.parse(s.trim()).getTime();
		long local = sdf.parse(sdf.format(new java.util.Date())).getTime();
		// Both dates are parsed to local midnight and the difference is rounded. A daylight-saving
		// hour therefore still yields whole days, and a database date one day ahead gives 1.
		return (int) Math.round((db - local) / 86400000.0);
	}

	/**
	 * 风险统计：按类型、状态计数，返回总数
	 * @param projectid 0为监视范围内所有项目
	 * @param sysdateoffset、throughdays 不为null时只统计识别日期在 [sysdate+offset-throughdays, sysdate+offset] 内的风险
	 */
	public int getRisk(DBManager dbm, String departmentids, Map typemap, Map statusmap, int projectid,
			Integer sysdateoffset, Integer throughdays) throws Exception {
		List args = new ArrayList();
		// scope appends its parameters first (department ids, then the project id) and period
		// appends its two second. This matches the order of the placeholders in the joined clause.
		String where = scope("r", departmentids, projectid, args)
				+ period("r.identifydate", sysdateoffset, throughdays, args);
		return count(dbm, "pj_riskinfo r", "r.risktype", "r.riskstateid", where, args, typemap, statusmap);
	}

	/**
	 * 问题统计：按类型、状态计数，返回总数
	 */
	public int getProblem(DBManager dbm, String departmentids, Map typemap, Map statusmap, int projectid,
			Integer sysdateoffset, Integer throughdays) throws Exception {
		List args = new ArrayList();
		String where = scope("r", departmentids, projectid, args)
				+ period("r.reqstartdate", sysdateoffset, throughdays, args);
		return count(dbm, "pj_problem r", "r.probletype", "r.status", where, args, typemap, statusmap);
	}

	/**
	 * 风险矩阵：matrix[可能性][后果等级] 的风险数
	 */
	public void getRiskMatrix(DBManager dbm, int[][] matrix, String departmentids, Integer sysdateoffset,
			Integer throughdays) throws Exception {
		List args = new ArrayList();
		// Passing project id 0 makes scope apply no project filter, so the matrix always covers
		// every project in the department scope.
		String sql = "select r.riskprobabilityid p, r.aftereffectid e, count(*) cc from pj_riskinfo r, pj_baseinfo pb where "
				+ scope("r", departmentids, 0, args) + period("r.identifydate", sysdateoffset, throughdays, args)
				+ " group by r.riskprobabilityid, r.aftereffectid";
		Vector v = dbm.executeQueryVector3LowerCase(sql, args.toArray());
		for (int i = 0; i < v.size(); i++) {
			Map m = (Map) v.get(i);
			int p = toInt(m.get("p"));
			int e = toInt(m.get("e"));
			// toInt turns a null probability or consequence into -1. Such rows, like ids beyond
			// the array bounds, are dropped instead of counted.
			if (p >= 0 && p < matrix.length && e >= 0 && e < matrix[p].length) {
				matrix[p][e] += toInt(m.get("cc"));
			}
		}
	}

	/**
	 * Groups the rows by type and status, adds each group's count to both maps and returns the
	 * sum. For example, groups (A, open)=2 and (A, closed)=3 put A=5 in typemap and open=2,
	 * closed=3 in statusmap, and the method returns 5.
	 */
	private int count(DBManager dbm, String table, String typeCol, String statusCol, String where, List args,
			Map typemap, Map statusmap) throws Exception {
		int total = 0;
		Vector v = dbm.executeQueryVector3LowerCase("select " + typeCol + " t, " + statusCol + " s, count(*) cc from "
				+ table + ", pj_baseinfo pb where " + where + " group by " + typeCol + ", " + statusCol, args.toArray());
		for (int i = 0; i < v.size(); i++) {
			Map m = (Map) v.get(i);
			int cc = toInt(m.get("cc"));
			add(typemap, m.get("t"), cc);
			add(statusmap, m.get("s"), cc);
			total += cc;
		}
		return total;
	}

	private void add(Map map, Object key, int cc) {
		Object old = map.get(key);
		// Any existing map values must be Integer, because the count is added to them. Maps passed
		// in therefore accumulate rather than being replaced.
		map.put(key, new Integer((old == null ? 0 : ((Integer) old).intValue()) + cc));
	}

	private String scope(String alias, String departmentids, int projectid, List args) {
		String where = alias + ".delflag=0 and " + alias + ".projectid=pb.projectid and pb.delflag=0 and pb.departmentid in ("
				+ in(departmentids, args) + ")";
		if (projectid > 0) {
			args.add(new Integer(projectid));
			where += " and pb.projectid=?";
		}
		return where;
	}

	private String period(String col, Integer sysdateoffset, Integer throughdays, List args) {
		if (sysdateoffset == null || throughdays == null) {
			return "";
		}
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		// The window starts from the current local instant shifted by the offset, so it keeps the
		// time of day. For example, offset 0 with throughdays 7 covers exactly the last 7×24
		// hours.
		args.add(new Timestamp(now + (sysdateoffset.intValue() - throughdays.intValue()) * day));
		args.add(new Timestamp(now + sysdateoffset.intValue() * day));
		return " and " + col + ">=? and " + col + "<=?";
	}

	private static int section(Object o) {
		double d = o == null || o.toString().length() == 0 ? 0 : Double.parseDouble(o.toString());
		// A null or empty ratio counts as 0 and falls in band 0. For example, 0.9 lands in band 2
		// and 1.1 in band 4.
		return d < 0.8 ? 0 : d < 0.9 ? 1 : d < 1.0 ? 2 : d < 1.1 ? 3 : 4;
	}

	private static int toInt(Object o) {
		if (o == null || o.toString().trim().length() == 0) {
			return -1;
		}
		// Fractions are truncated, so "2.7" gives 2, while a blank value or null returns -1.
		return (int) Double.parseDouble(o.toString().trim());
	}

	private static String joinIds(List v, String col) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			Object id = ((Map) v.get(i)).get(col);
			if (id != null && id.toString().trim().length() > 0) {
				sb.append(sb.length() > 0 ? "," : "").append(id.toString().trim());
			}
		}
		return sb.length() == 0 ? "-1" : checkIds(sb.toString());
	}

	// 逗号分隔的ID逐个作参数，返回对应的?占位
	private static String in(String ids, List args) {
		String checked = checkIds(ids);
		args.addAll(Arrays.asList(checked.split(",")));
		// Each run of non-comma characters becomes one placeholder. For example, "3,17" adds "3"
		// and "17" as String arguments and returns "?,?", while a rejected list yields "?" bound
		// to "-1".
		return checked.replaceAll("[^,]+", "?");
	}

	// 只允许数字和逗号
	private static String checkIds(String ids) {
		// Rejected lists are logged and replaced by "-1". This includes lists containing spaces,
		// such as "3, 5".
		if (ids == null || !ids.matches("-?\\d+(,-?\\d+)*")) {
			log.error("非法的部门ID列表：" + ids);
			return "-1";
		}
		return ids;
	}
}
