/*
 * Builds SQL over workitem_92 to report risks as a grid of counts by probability and after-effect,
 * and to page through the risk rows behind one grid cell. Both public methods build the same
 * filter text from the date range, object types and department, then pass it to private builders
 * that add the cell, optional field test, scope by query type and delflag=0. getStatisticList
 * turns each row into a RiskVO, looking up person names and the project type one query at a time,
 * then counts the cell's rows to set pageTotal. getPageTotal only reflects the most recent
 * getStatisticList call on this instance. Small helpers escape quotes and check ids, number lists
 * and column names before they are spliced into SQL text.
 */
package com.galnevia.report.standard.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.risk.vo.RiskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StatisticRiskReportDAO {

	private ILogger log = LoggerManager.getInstance().create(
			StatisticRiskReportDAO.class.getName());

	private DBManager dbm;

	public StatisticRiskReportDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Shared state written by setPageTotal; stays 0 until getStatisticList has run.
	 */
	private int pageTotal = 0;

	public int getPageTotal() {
		return this.pageTotal;
	}

	/**
	 * Doubles each single quote so the value stays inside a SQL string literal, e.g. O'Neil
	 * becomes O''Neil.
	 */
	private static String sqlStr(String s) {
		return s.replaceAll("'", "''");
	}

	/**
	 * Round-trips through long, so " 0042 " becomes "42"; non-numeric text throws
	 * NumberFormatException and null throws NullPointerException.
	 */
	private static String toId(String s) {
		return String.valueOf(Long.parseLong(s.trim()));
	}

	/**
	 * Accepts only digits, commas and whitespace such as "1, 3,5"; anything else throws
	 * IllegalArgumentException before a query runs.
	 */
	private static String numList(String s) {
		if (!s.matches("[0-9,\\s]+"))
			throw new IllegalArgumentException("objType");
		return s;
	}

	/**
	 * Accepts only word characters and dots such as "w.probability"; anything else throws
	 * IllegalArgumentException.
	 */
	private static String column(String s) {
		if (!s.matches("[\\w.]+"))
			throw new IllegalArgumentException("field");
		return s;
	}

	/**
	 * Ceiling division: 25 items with page size 10 give 3 pages, 20 give 2; a pageSize of 0 throws
	 * ArithmeticException.
	 */
	private void setPageTotal(int itemTotal, int pageSize) {
		if (itemTotal % pageSize == 0) {
			pageTotal = itemTotal / pageSize;
		} else {
			pageTotal = itemTotal / pageSize + 1;
		}
	}

	/**
	 * 获得指定条件下的风险统计结果。
	 * 
	 * @param startDate
	 *            开始时间。
	 * @param endDate
	 *            结束时间。
	 * @param objType
	 *            风险类型。
	 * @param deptId
	 *            部门ID。
	 * @param deptFlag
	 *            部门标志。
	 * @param projectId
	 *            项目ID。
	 * @param type
	 *            查询类型。
	 * @param field
	 *            统计方式。
	 * @param potential
	 *            潜在性。
	 * @param userId
	 *            用户ID。
	 * @return 指定条件下的风险统计结果。
	 */
	public int[][] getStatisticCount(String startDate, String endDate,
			String objType, String deptId, String deptFlag, String projectId,
			String type, String field, String potential, String userId) throws Exception {
		// Row index i is passed as probability and column index j as after-effect, and the SQL
		// compares with i-1 and j-1, so rows cover probability -1..4 and columns after-effect
		// -1..3, one count query per cell (30 in all).
		int[][] intReturn = new int[6][5];
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++) {
				// The filter depends only on the arguments, so each pass builds the same text;
				// with deptFlag "1" the sequence key lookup also runs once per cell.
				StringBuffer condition = new StringBuffer("");
				// Both dates give a between range, only a start gives >=, only an end gives <=,
				// neither adds no date filter; dates must be yyyy-MM-dd, and createdate is cut to
				// its day so rows from any time on the end date still match.
				if (startDate != null && startDate.trim().length() != 0) {
					if (endDate != null && endDate.trim().length() != 0)
						condition
								.append(" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') between to_date('")
								.append(sqlStr(startDate))
								.append("','yyyy-MM-dd') and to_date('")
								.append(sqlStr(endDate)).append("','yyyy-MM-dd')");
					else {
						condition
								.append(" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=to_date('")
								.append(sqlStr(startDate))
								.append("','yyyy-MM-dd')");
					}
				} else {
					if (endDate != null && endDate.trim().length() != 0) {
						condition
								.append(" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=to_date('")
								.append(sqlStr(endDate)).append("','yyyy-MM-dd')");
					}
				}

				if (objType != null && objType.trim().length() != 0) {
					condition.append("  and objtype in (" + numList(objType) + ")");
				}

				if (deptId != null && deptId.trim().length() != 0
						&& deptFlag != null && deptFlag.trim().length() != 0) {
					// Flag "1" widens to sub-departments by matching every department whose
					// sequencekey starts with this department's key; any other non-empty flag
					// matches the department exactly.
					if ("1".equals(deptFlag)) {
						String sequenceKey = dbm
								.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = "
										+ toId(deptId));
						condition
								.append(" and exists (select dd.departmentid from dpt_department dd where dd.sequencekey like '")
								.append(sequenceKey)
								.append("%' and w.departmentid=dd.departmentid)");
					} else
						condition.append(" and departmentid = " + toId(deptId));
				}

				String StatisticCountSQL = getStatisticCountSQL(condition
						.toString(), i, j, field, potential, projectId,
						type, userId);
				int value = dbm.executeQueryInt(StatisticCountSQL
						.toString());
				intReturn[i][j] = value;
			}
		}
		return intReturn;
	}

	/**
	 * 获得指定条件下的风险统计数量sql。
	 * 
	 * @param condition
	 *            查询条件。
	 * @param i
	 *            概率。
	 * @param j
	 *            影响。
	 * @param field
	 *            栏位。
	 * @param potential
	 *            潜在性。
	 * @param projectId
	 *            项目ID。
	 * @param type
	 *            查询类型。
	 * @param userId
	 *            用户ID。
	 * @return 指定条件下的风险统计数量sql。
	 */
	private String getStatisticCountSQL(String condition, int i, int j,
			String field, String potential, String projectId, String type,
			String userId) {
		StringBuffer SQL = new StringBuffer();
		// With "all" no extra column test is added; otherwise potential is appended directly after
		// the checked column name, so it must carry the operator and value, e.g. "=1".
		if (field.equals("all")) {
			SQL.append("select count(id) from workitem_92 w where ").append(
					" probability=").append(i - 1).append(" and aftereffect=")
					.append(j - 1);
		} else {
			SQL.append("select count(id) from workitem_92 w where ").append(
					" probability=").append(i - 1).append(" and aftereffect=")
					.append(j - 1).append(" and ").append(column(field)).append(
							potential);
		}
		// "project" always restricts to projectId and throws if it is not numeric; "myrisk" keeps
		// rows owned by or assigned to userId and adds the project only for a real id (not empty,
		// "0", "null" or "-1"); "bzbb" adds only that project rule; other types add no scope.
		if ("project".equals(type))
			SQL.append(" and projectID=" + toId(projectId));
		else if ("myrisk".equals(type)) {
			SQL.append(" and (owner=" + userId).append(
					" or assignto=" + userId + ")");
			if (projectId != null && projectId.trim().length() != 0
					&& !"0".equals(projectId) && !"null".equals(projectId)
					&& !"-1".equals(projectId))
				SQL.append(" and projectID=" + toId(projectId));
		} else {
			if ("bzbb".equals(type)) {
				if (projectId != null && projectId.trim().length() != 0
						&& !"0".equals(projectId) && !"null".equals(projectId)
						&& !"-1".equals(projectId)) {
					SQL.append(" and projectID=" + toId(projectId));
				}
			}
		}
		// The caller's condition begins with " and", so it joins cleanly after this clause.
		SQL.append(" and delflag=0").append(condition);
		return SQL.toString();
	}

	/**
	 * 获得指定风险的详细数据sql。
	 * 
	 * @param condition
	 *            查询条件。
	 * @param i
	 *            概率。
	 * @param j
	 *            影响。
	 * @param field
	 *            栏位。
	 * @param potential
	 *            潜在性。
	 * @param projectId
	 *            项目ID。
	 * @param type
	 *            查询类型。
	 * @param userId
	 *            用户ID。
	 * @return 指定风险的详细数据sql。
	 */
	private String getStatisticListSQL(String condition, int i, int j,
			String field, String potential, String projectId, String type,
			String userId) {
		// Mirrors getStatisticCountSQL clause for clause but selects whole rows, so the count used
		// for paging matches the listed rows; a change to one must be copied to the other.
		StringBuffer SQL = new StringBuffer();
		if (field.equals("all")) {
			SQL.append("select * from workitem_92 w where ").append(
					" probability=").append(i - 1).append(" and aftereffect=")
					.append(j - 1);
		} else {
			SQL.append("select * from workitem_92 w where").append(
					" probability=").append(i - 1).append(" and aftereffect=")
					.append(j - 1).append(" and ").append(column(field)).append(
							potential);
		}
		if ("project".equals(type))
			SQL.append(" and projectID=" + toId(projectId));
		else if ("myrisk".equals(type)) {
			SQL.append(" and (owner=" + userId).append(
					" or assignto=" + userId + ")");
			if (projectId != null && projectId.trim().length() != 0
					&& !"0".equals(projectId) && !"null".equals(projectId)
					&& !"-1".equals(projectId))
				SQL.append(" and projectID=" + toId(projectId));
		} else {
			if ("bzbb".equals(type)) {
				if (projectId != null && projectId.trim().length() != 0
						&& !"0".equals(projectId) && !"null".equals(projectId)
						&& !"-1".equals(projectId)) {
					SQL.append(" and projectID=" + toId(projectId));
				}
			}
		}
		SQL.append(" and delflag=0").append(condition);
		return SQL.toString();
	}

	/**
	 * 从姓名ID获得姓名。
	 * 
	 * @param id
	 *            用户ID。
	 * @return 用户姓名。
	 */
	private String getPersonName(String id) {
		// Returns an empty string when the lookup fails; the error is logged and not rethrown.
		String result = new String("");
		try {
			result = dbm
					.executeQueryString("select UserName from org_userinfo where userid="
							+ id);
		} catch (Exception e) {
			log
					.info("getPersonName Erroe on statisticRiskDao,error message  is:"
							+ e);
		}
		return result;
	}

	/**
	 * 获得统计风险的列表。
	 * 
	 * @param potential
	 *            潜在性。
	 * @param startDate
	 *            开始时间。
	 * @param endDate
	 *            结束时间。
	 * @param objType
	 *            风险类型。
	 * @param deptId
	 *            部门ID。
	 * @param deptFlag
	 *            部门标志。
	 * @param projectId
	 *            项目ID。
	 * @param type
	 *            查询类型。
	 * @param field
	 *            栏位。
	 * @param potential1
	 *            潜在性。
	 * @param probability
	 *            概率。
	 * @param affect
	 *            影响。
	 * @param startRow
	 *            开始行。
	 * @param pageSize
	 *            页面大小。
	 * @param userId
	 *            用户ID。
	 * @return 统计风险的列表。
	 */
	public List getStatisticList(String potential, String startDate,
			String endDate, String objType, String deptId, String deptFlag,
			String projectId, String type, String field, String potential1,
			int probability, int affect, int startRow, int pageSize,
			String userId) throws SQLException, Exception {
		// The first potential only chooses the effect level set on each RiskVO, while potential1
		// is what filters the SQL; probability and affect map to cells the same way as i and j in
		// getStatisticCount.
		List returnList = new ArrayList();
		String statisticListSQL = new String();
		StringBuffer condition = new StringBuffer("");
		if (startDate != null && startDate.trim().length() != 0) {
			if (endDate != null && endDate.trim().length() != 0)
				condition
						.append(" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd') between to_date('")
						.append(sqlStr(startDate)).append("','yyyy-MM-dd') and to_date('")
						.append(sqlStr(endDate)).append("','yyyy-MM-dd')");
			else {
				condition
						.append(" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=to_date('")
						.append(sqlStr(startDate)).append("','yyyy-MM-dd')");
			}
		} else {
			if (endDate != null && endDate.trim().length() != 0) {
				condition
						.append(" and to_date(to_char(createdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=to_date('")
						.append(sqlStr(endDate)).append("','yyyy-MM-dd')");
			}
		}

		if (objType != null && objType.trim().length() != 0) {
			condition.append("  and objtype in (" + numList(objType) + ")");
		}

		if (deptId != null && deptId.trim().length() != 0 && deptFlag != null
				&& deptFlag.trim().length() != 0) {
			if ("1".equals(deptFlag)) {
				String sequenceKey = dbm
						.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = "
								+ toId(deptId));
				condition
						.append(" and exists (select dd.departmentid from dpt_department dd where dd.sequencekey like '")
						.append(sequenceKey)
						.append("%' and w.departmentid=dd.departmentid)");
			} else
				condition.append(" and departmentid = " + toId(deptId));
		}
		statisticListSQL = getStatisticListSQL(condition.toString(),
				probability, affect, field, potential1, projectId, type,
				userId);
		try {
			Vector vector = new Vector();
			// Fetches only the requested page; each row is a Hashtable read by upper-case column
			// names, and a missing key makes toString throw, which the catch logs and rethrows.
			vector = dbm.executeQueryVector4(statisticListSQL, startRow,
					pageSize);
			Iterator iter = vector.iterator();
			while (iter.hasNext()) {
				RiskVO rVO = new RiskVO();
				Hashtable hash = (Hashtable) iter.next();
				rVO.setCloseDate(hash.get("CloseDate".toUpperCase())
						.toString());
				String closer = hash.get("closer".toUpperCase()).toString();
				// Empty strings are treated as no person, so the id and name lookups are skipped.
				if (closer != null && closer.length() > 0) {
					rVO.setClosepersonId(Integer.parseInt(closer));
					rVO.setClosepersonidName(getPersonName(closer));
				}
				rVO.setDescription(hash.get("Description".toUpperCase())
						.toString());
				// "red" gives 2, "yellow" 1 and any other non-empty value 0; null or empty leaves
				// the effect unset.
				if (potential != null && potential.length() > 0) {
					if ("red".equals(potential)) {
						rVO.setEffect(2);
					} else if ("yellow".equals(potential)) {
						rVO.setEffect(1);
					} else {
						rVO.setEffect(0);
					}
				}
				rVO.setIdentifyDate(hash.get("opendate".toUpperCase())
						.toString());
				String opener = hash.get("opener".toUpperCase()).toString();
				if (opener != null && opener.length() > 0) {
					rVO.setIdentifyperson(Integer.parseInt(opener));
					rVO.setIdentifypersonName(getPersonName(opener));
				}
				String assignto = hash.get("assignto".toUpperCase()).toString();
				if (assignto != null && assignto.length() > 0) {
					rVO.setPrincipaId(Integer.parseInt(assignto));
					rVO.setPrincipalidName(getPersonName(assignto));
				}
				// Project id and type come from the argument, not the row, and only for a real
				// project id; each row then costs one more query.
				if (projectId != null && projectId.trim().length() != 0
						&& !"0".equals(projectId) && !"null".equals(projectId)
						&& !"-1".equals(projectId)) {
					rVO.setProjectId(Integer.parseInt(projectId));
					rVO.setTypeID(dbm
							.executeQueryString("select type from pj_baseinfo where projectid="
									+ projectId));
				}
				rVO.setRiskstateId(Integer
						.parseInt(hash.get("objstat".toUpperCase()).toString()));
				String probability1 = hash.get("probability".toUpperCase())
						.toString();
				if (probability1 != null && probability1.length() > 0) {
					rVO.setRiskprobabilityId(Integer.parseInt(probability1));
				}
				rVO.setTitle(hash.get("name".toUpperCase()).toString());
				// After-effect is taken from the requested cell, the same value the SQL filtered
				// on, rather than read from the row.
				rVO.setAfterEffectID(affect - 1);
				rVO.setRiskType(Integer.parseInt(hash.get("objtype".toUpperCase())
						.toString()));
				rVO.setTimeFrameWork(hash.get("TimeFrameWork".toUpperCase())
						.toString());
				rVO.setRiskId(Integer
						.parseInt(hash.get("id".toUpperCase()).toString()));

				returnList.add(rVO);
			}
		} catch (Exception e) {
			log
					.info("Erroe occur while getPjSupposeByID:sql String is:"
							+ statisticListSQL.toString()
							+ " and Exception info is:" + e.toString());
			throw e;
		}

		int statisticCount = 0;
		try {
			statisticListSQL = getStatisticCountSQL(
					condition.toString(), probability, affect, field,
					potential1, projectId, type, userId);
			statisticCount = dbm.executeQueryInt(statisticListSQL.toString());
		} catch (Exception e) {
			log
					.info("Erroe occur while getPjSupposeByID:sql String is:"
							+ statisticListSQL.toString()
							+ " and Exception info is:" + e.toString());
		}
		// E.g. 23 matching rows with pageSize 10 set pageTotal to 3.
		this.setPageTotal(statisticCount, pageSize);
		return returnList;
	}
}
