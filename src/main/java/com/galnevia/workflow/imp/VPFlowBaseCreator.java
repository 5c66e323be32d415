package com.galnevia.workflow.imp;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.finance.dao.BudgetBaseCreator;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Only exec is overridden from AbstractWFFunction; every other member is a private SQL builder or
 * lookup that exec calls.
 */
public class VPFlowBaseCreator extends AbstractWFFunction {
	/**
	 * Used only in exec's catch block, to record the failure message before the exception is
	 * rethrown.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			VPFlowBaseCreator.class.getName());

	/**
	 * 获得表字段名
	 * 
	 * @param dbManager
	 * @param mainTable
	 * @return String
	 */
	private String getColumnName(DBManager dbManager, String mainTable) {
		// Builds an upper-cased, comma-separated list of the table's columns from result-set
		// metadata; for example, columns id and name give "ID,NAME". On any exception the error is
		// printed and whatever was gathered so far is returned, possibly "", so callers never see
		// the failure.
		String columnName = "";
		// The query runs against the whole table, but only its metadata is read; no rows are
		// fetched.
		String sql = "select * from " + mainTable;
		java.sql.ResultSet rs = null;
		try {
			rs = dbManager.read(sql);
			ResultSetMetaData rm = rs.getMetaData();
			int colnum = rm.getColumnCount();
			for (int i = 0; i < colnum; i++) {
				columnName += rm.getColumnName(i + 1).toUpperCase();
				columnName += ",";
			}
			// Drops the trailing comma; the guard matters because "".substring(0, -1) would throw
			// if no columns were read.
			if (!columnName.equals("")) {
				columnName = columnName.substring(0, columnName.length() - 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The result set is closed even after a failure; an error on close is only printed.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return columnName;
	}

	/**
	 * Produces "insert into T_his(cols,verType) select cols, 'ver' from T where projectid = id".
	 * For example, T=pj_suppose, cols "A,B", ver 123 and id 42 give: insert into
	 * pj_suppose_his(A,B,projectver) select A,B, '123' from pj_suppose where projectid = 42. The
	 * history table must have every source column plus the verType column.
	 */
	private String getHisSQL(long id, String tablename, long ver,
			String columnName, String verType) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into " + tablename + "_his(" + columnName + ","
				+ verType + ")");
		sb.append(" select " + columnName + ", '" + ver + "' from "
				+ tablename);
		sb.append(" where projectid = " + id);
		return sb.toString();
	}

	/**
	 * Same insert shape as getHisSQL, but the where clause is the caller's condition text,
	 * appended as given.
	 */
	private String getHisSQLCon(long id, String tablename, long ver,
			String columnName, String verType, String condition)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into " + tablename + "_his(" + columnName + ","
				+ verType + ")");
		sb.append(" select " + columnName + ", '" + ver + "' from "
				+ tablename);
		sb.append(" where " + condition);
		return sb.toString();
	}

	/**
	 * First baseline: for the project's non-deleted phases, plan dates are copied into both the
	 * first* and base* columns, and modifydate and modifyperson are stamped. exec picks this when
	 * no phase yet has a firststartdate.
	 */
	private String getPjPhaseSQL(long projectid, int personid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update pj_phase set");
		sb.append(" firststartdate = planstartdate");
		sb.append(" , ");
		sb.append(" basestartdate = planstartdate");
		sb.append(" , ");
		sb.append(" firstenddate = planenddate");
		sb.append(" , ");
		sb.append(" baseenddate = planenddate");
		// The date text from DateUtil.convertDate is concatenated straight into the statement, so
		// it must already be a valid SQL expression.
		sb.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sb.append(" , modifyperson = " + personid);
		sb.append(" where projectid = " + projectid);
		sb.append(" and delflag <> 1");
		return sb.toString();
	}

	/**
	 * Rebaseline: previous* takes the current base* and base* takes plan, while first* is left
	 * untouched so the original baseline survives. previous* is listed before base* in the SET
	 * clause, so it gets the old base value even on databases that apply assignments left to
	 * right.
	 */
	private String getPjPhase2SQL(long projectid, int personid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update pj_phase set");
		sb.append(" previousstartdate = basestartdate");
		sb.append(" , ");
		sb.append(" basestartdate = planstartdate");
		sb.append(" , ");
		sb.append(" previousenddate = baseenddate");
		sb.append(" , ");
		sb.append(" baseenddate = planenddate");
		sb.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sb.append(" , modifyperson = " + personid);
		sb.append(" where projectid = " + projectid);
		sb.append(" and delflag <> 1");
		return sb.toString();
	}

	/**
	 * Inserts one trend row for each non-deleted phase with phaseorstep='3', all sharing
	 * milestonetrendid as the first value; phaseid is selected twice. With no column list, the
	 * insert is positional, so pj_milestonetrend's column order must match these eight values.
	 */
	private String getPjPhaseTrendSQL(long projectid, long milestonetrendid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb
				.append("insert into pj_milestonetrend select "
						+ milestonetrendid
						+ ", projectid, phaseid, planstartdate, actualstartdate, phaseid, modifydate, modifyperson from pj_phase"
						+ " where phaseorstep='3' and delflag <> 1 and projectid = "
						+ projectid + "");
		return sb.toString();
	}

	/**
	 * Project-row counterpart of getPjPhaseSQL: the first baseline on pj_baseinfo, setting the
	 * first* and base* dates from plan.
	 */
	private String getPjbaseinfoSQL(long projectid, int personid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update pj_baseinfo set");
		sb.append(" firststartdate = planstartdate");
		sb.append(" , ");
		sb.append(" basestartdate = planstartdate");
		sb.append(" , ");
		sb.append(" firstenddate = planenddate");
		sb.append(" , ");
		sb.append(" baseenddate = planenddate");
		sb.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sb.append(" , modifyperson = " + personid);
		sb.append(" where projectid = " + projectid);
		sb.append(" and delflag <> 1");
		return sb.toString();
	}

	/**
	 * Project-row counterpart of getPjPhase2SQL: old base dates move to previous* and base* takes
	 * plan.
	 */
	private String getPjbaseinfo2SQL(long projectid, int personid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update pj_baseinfo set");
		sb.append(" previousstartdate = basestartdate");
		sb.append(" , ");
		sb.append(" basestartdate = planstartdate");
		sb.append(" , ");
		sb.append(" previousenddate = baseenddate");
		sb.append(" , ");
		sb.append(" baseenddate = planenddate");
		sb.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sb.append(" , modifyperson = " + personid);
		sb.append(" where projectid = " + projectid);
		sb.append(" and delflag <> 1");
		return sb.toString();
	}

	/**
	 * Task counterpart of the first baseline, which also copies planworkload and planduration into
	 * the first and base workload and duration columns.
	 */
	private String getTkbaseinfoSQL(long projectid, int personid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update tk_baseinfo set");
		sb.append(" firststartdate = planstartdate");
		sb.append(" , ");
		sb.append(" basestartdate = planstartdate");
		sb.append(" , ");
		sb.append(" firstenddate = planenddate");
		sb.append(" , ");
		sb.append(" baseenddate = planenddate");
		sb.append(" , firstworkload = planworkload");
		sb.append(" , baseworkload = planworkload");
		sb.append(" , firstduration = planduration");
		sb.append(" , baseduration = planduration");
		sb.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sb.append(" , modifyperson = " + personid);
		sb.append(" where projectid = " + projectid);
		sb.append(" and delflag <> 1");
		return sb.toString();
	}

	/**
	 * Task rebaseline: each of the dates, workload and duration shifts base to previous before
	 * taking plan, in the same left-to-right order as the phase version.
	 */
	private String getTkbaseinfo2SQL(long projectid, int personid)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update tk_baseinfo set");
		sb.append(" previousstartdate = basestartdate");
		sb.append(" , ");
		sb.append(" basestartdate = planstartdate");
		sb.append(" , ");
		sb.append(" previousenddate = baseenddate");
		sb.append(" , ");
		sb.append(" baseenddate = planenddate");
		sb.append(" , previousworkload = baseworkload");
		sb.append(" , baseworkload = planworkload");
		sb.append(" , previousduration = baseduration");
		sb.append(" , baseduration= planduration");
		sb.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(
						DateUtil.getToday().getTime(), true)) + "");
		sb.append(" , modifyperson = " + personid);
		sb.append(" where projectid = " + projectid);
		sb.append(" and delflag <> 1");
		return sb.toString();
	}

	/**
	 * Sets base = plan for one object's indicator rows of the given indextype, limited to sorttype
	 * 1 and object types 0, 1, 3 and 4.
	 */
	private String getPjEstimateSQL(long scopeid, int indextype)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update index_rpt_work set");
		sb.append(" base = plan");
		sb.append(" where objectid = " + scopeid);
		sb.append(" and objecttype in (0,1,3,4)");
		sb.append(" and sorttype=1");
		sb.append(" and indextype=" + indextype);
		return sb.toString();
	}

	/**
	 * emmParam's first element must be the acting user's id as int-parsable text, and iposInO
	 * holds the template conversion ids. Object types other than 0, 1, 3, 4 and 9 return at once
	 * with nothing written.
	 */
	@Override
	public void exec(DBManager dbManager, int objectType, int objectId,
			List emmParam, List iposInO) {
		if (!(objectType == 0 || objectType == 1 || objectType == 3
				|| objectType == 4 || objectType == 9)) {
			return;
		}
		// Statements run in the order they are added, so each history insert placed before its
		// baseline update captures the values as they were before the update.
		List _vectorSql = new ArrayList();
		Calendar cl = Calendar.getInstance();
		java.util.Date dt = cl.getTime();
		// The current time in milliseconds becomes the version shared by every history row in this
		// run, so one snapshot can be read back by a single value.
		long ver = dt.getTime();
		// Maps the object type to the config code: 9 becomes "4" and 4 becomes "5", while 0, 1 and
		// 3 stay as they are. So types 0, 1 and 4 take the project branch below, and types 3 and 9
		// take the else branch.
		String relatedobject = String.valueOf(objectType);
		if(relatedobject.equals("9")){
			relatedobject="4";
		}else if(relatedobject.equals("4")){
			relatedobject="5";
		}
		long projectId = objectId;
		// This runs before the try block, so a missing or non-numeric user id escapes as a plain
		// exception, without the logging done in the catch.
		int user = Integer.parseInt(emmParam.get(0).toString());
		java.sql.ResultSet m_rs = null;
		StringBuffer sb_sql = new StringBuffer();
		StringBuffer sb_sqlposInO = new StringBuffer();
		// Seeding with -1 keeps the IN list valid when no ids are passed: [7,8] gives "-1,7,8",
		// and [] gives "-1".
		sb_sqlposInO.append("-1");
		for (int i = 0; i < iposInO.size(); i++) {
			sb_sqlposInO.append(",").append(iposInO.get(i).toString());
		}
		sb_sql.append(
				"SELECT distinct cfg_proc.objtablename ").append(
				" FROM cfg_procconverttemp cfg_proc").append(
				" WHERE  cfg_proc.relatedobject= ").append(relatedobject).append(" and cfg_proc.TEMPCONVERTID in (")
				.append(sb_sqlposInO.toString()).append(")")
				.append(" and cfg_proc.objtablename is not null");
		java.util.Vector v = null;
		Vector v2 = null;
		try {
			// Each row comes back as a Hashtable read by the upper-case key OBJTABLENAME; v2 then
			// holds the names, and contains() below matches them exactly, case included.
			v = dbManager.executeQueryVector3(sb_sql.toString());
			v2 = new Vector();
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				v2.add((String) ((Hashtable) (e.nextElement()))
						.get("OBJTABLENAME"));
			}
			if (relatedobject.equals("0") || relatedobject.equals("1")||relatedobject.equals("5")) {
				// The id is fetched whenever this branch runs, even if pj_phase is not configured;
				// only its value minus two is used, in the milestone trend insert.
				long milestonetrendid = (new UIDGenerator()).getNewID(dbManager,
						"milestonetrendid", 3);
				
				// Each block below is independent and keyed by a config name. Some names differ
				// from the table they archive: tk_baseinfo_scope archives tk_taskscopeinfo,
				// pj_financebudget archives pj_budget, and pj_financebudget_1 archives
				// pj_financebudget.
				if (v2.contains("pj_customerexpect")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_customerexpect"));
					_vectorSql.add(getHisSQL(projectId, "pj_customerexpect",
							ver, sb.toString(), "projectver"));
				}

				if (v2.contains("pj_suppose")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_suppose"));
					_vectorSql.add(getHisSQL(projectId, "pj_suppose", ver, sb
							.toString(), "projectver"));
				}
				if (v2.contains("pj_phase")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_phase"));
					_vectorSql.add(getHisSQL(projectId, "pj_phase", ver, sb
							.toString(), "projectver"));
					// A non-empty firststartdate means a baseline already exists, so the
					// rebaseline that keeps previous values is chosen; otherwise the first
					// baseline is set.
					String firststartdate = dbManager.executeQueryString("select firststartdate from pj_phase where projectid='"+projectId+"' and (firststartdate is not null)");
					if(firststartdate !=null&&!firststartdate.equals("")){
						_vectorSql.add(getPjPhase2SQL(projectId, user));
					}else{
						_vectorSql.add(getPjPhaseSQL(projectId, user));
					}
					// The trend rows are queued after the phase update, so they are read from
					// pj_phase after that update has run.
					_vectorSql.add(getPjPhaseTrendSQL(projectId,
							milestonetrendid - 2));
				}
				if (v2.contains("tk_baseinfo_scope")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "tk_taskscopeinfo"));
					_vectorSql.add(getHisSQL(projectId, "tk_taskscopeinfo",
							ver, sb.toString(), "taskver"));
				}
				if (v2.contains("pj_financebudget")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_budget"));
					// Unlike the queued statements, the indicator calculation and budget
					// generation act on the database right away, before any history insert in the
					// batch runs.
					new IndicatorService(dbManager).calcManual(4,Integer.parseInt(String.valueOf(projectId)), 0);									
					// 生成預算数据
					new BudgetBaseCreator().GenerateBudgetData(dbManager,
								projectId, user);
					// The condition compares projectid with a quoted value, unlike getHisSQL,
					// which uses a bare number.
					_vectorSql.add(getHisSQLCon(projectId, "pj_budget", ver, sb
							.toString(), "projectver", " projectid = '"
							+ projectId + "'"));
				}
				if (v2.contains("pj_financebudget_1")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_financebudget"));
					// Archives finance budget rows with paraid=1 that belong either to the project
					// itself or to any task of the project.
					_vectorSql
							.add(getHisSQLCon(
									projectId,
									"pj_financebudget",
									ver,
									sb.toString(),
									"projectver",
									" paraid=1 and  (projectid = '"
											+ projectId
											+ "' or taskid in (select taskid from tk_baseinfo where projectid='"
											+ projectId + "')) "));
				}
				if (v2.contains("pj_backgroud")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_backgroud"));
					_vectorSql.add(getHisSQL(projectId, "pj_backgroud", ver, sb
							.toString(), "projectver"));
				}
				if (v2.contains("pj_orgwbs")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_orgwbs"));
					_vectorSql.add(getHisSQL(projectId, "pj_orgwbs", ver, sb
							.toString(), "projectver"));

					// Child rows of pj_orguser are archived through the orgwbsid values of this
					// project's pj_orgwbs rows, using the same version number.
					StringBuffer sb_orguser = new StringBuffer();
					sb_orguser.append(getColumnName(dbManager, "pj_orguser"));
					StringBuffer sb_sqluser = new StringBuffer();
					sb_sqluser.append("insert into pj_orguser_his("
							+ sb_orguser.toString() + ",projectver) select "
							+ sb_orguser.toString() + "," + ver
							+ " from pj_orguser where orgwbsid in ");
					sb_sqluser
							.append("(select orgwbsid from pj_orgwbs where projectid='"
									+ projectId + "')");
					_vectorSql.add(sb_sqluser.toString());
				}
				if (v2.contains("pj_productcost")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_productcost"));
					_vectorSql.add(getHisSQL(projectId, "pj_productcost", ver,
							sb.toString(), "projectver"));
				}
				if (v2.contains("pj_stockplan")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_stockplan"));
					_vectorSql.add(getHisSQL(projectId, "pj_stockplan", ver, sb
							.toString(), "projectver"));
				}
				if (v2.contains("pj_resourcebudget_inspur")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager,
							"pj_resourcebudget_inspur"));
					_vectorSql.add(getHisSQL(projectId,
							"pj_resourcebudget_inspur", ver, sb.toString(),
							"projectver"));

					// The workload, subsidy and address tables have no projectid of their own, so
					// each is archived through the budgetid values of the project's
					// pj_resourcebudget_inspur rows.
					StringBuffer workload = new StringBuffer();
					workload.append(getColumnName(dbManager,
							"pj_resworkload_inspur"));
					StringBuffer sb_sqlworkload = new StringBuffer();
					sb_sqlworkload
							.append(" insert into pj_resworkload_inspur_his ("
									+ workload.toString() + ",projectver)"
									+ " select " + workload.toString() + ","
									+ ver
									+ " from pj_resworkload_inspur "
									+ "where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid='"
									+ projectId + "')");
					_vectorSql.add(sb_sqlworkload.toString());

					StringBuffer sb_sub = new StringBuffer();
					sb_sub.append(getColumnName(dbManager,
							"pj_ressubsidy_inspur"));
					StringBuffer sb_sqlsub = new StringBuffer();
					sb_sqlsub
							.append(" insert into pj_ressubsidy_inspur_his ("
									+ sb_sub.toString() + ",projectver)"
									+ " select " + sb_sub.toString() + ","
									+ ver
									+ " from pj_ressubsidy_inspur "
									+ "where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid='"
									+ projectId + "')");
					_vectorSql.add(sb_sqlsub.toString());

					StringBuffer sb_address = new StringBuffer();
					sb_address.append(getColumnName(dbManager,
							"pj_resaddress_inspur"));
					StringBuffer sb_sqladdress = new StringBuffer();
					sb_sqladdress
							.append(" insert into pj_resaddress_inspur_his ("
									+ sb_address.toString() + ",projectver)"
									+ " select " + sb_address.toString() + ","
									+ ver
									+ " from pj_resaddress_inspur "
									+ "where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid='"
									+ projectId + "')");
					_vectorSql.add(sb_sqladdress.toString());
				}
				if (v2.contains("pj_resourcebudget")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_resourcebudget"));

					_vectorSql.add(getHisSQL(projectId, "pj_resourcebudget",
							ver, sb.toString(), "projectver"));
				}
				if (v2.contains("pj_initrisk")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_initrisk"));

					StringBuffer detailsb = new StringBuffer();
					detailsb.append(getColumnName(dbManager, "pj_initriskdetail"));
					StringBuffer sb_detailsql = new StringBuffer();
					sb_detailsql.append(" insert into pj_initriskdetail_his(")
							.append(detailsb).append(",projectver) select ")
							.append(detailsb + "," + ver)
							.append(" from pj_initriskdetail")
							.append(" where initriskid in (select initriskid from pj_initrisk where projectid='"
											+ projectId + "')");
					// The parent risk rows are queued before their detail rows, which are found
					// through initriskid.
					_vectorSql.add(getHisSQL(projectId, "pj_initrisk", ver, sb
							.toString(), "projectver"));
					_vectorSql.add(sb_detailsql.toString());
				}
				
				// Contract tables use their own version column names: contractver for contracts
				// and accounts, and interestver for interest rows.
				if(v2.contains("pj_contract")){					
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_contract"));
					
					StringBuffer acountsb = new StringBuffer();
					acountsb.append(getColumnName(dbManager, "pj_contractaccount"));
					StringBuffer sb_accountsql = new StringBuffer();
					sb_accountsql.append(" insert into pj_contractaccount_his(")
							.append(acountsb).append(",contractver) select ")
							.append(acountsb + "," + ver)
							.append(" from pj_contractaccount")
							.append(" where contractid in (select contractid from pj_contract where projectid='"
											+ projectId + "')");
					
					StringBuffer interestsb = new StringBuffer();
					interestsb.append(getColumnName(dbManager, "pj_contractinterest"));
					StringBuffer sb_interestsql = new StringBuffer();
					sb_interestsql.append(" insert into pj_contractinterest_his(")
							.append(interestsb).append(",interestver) select ")
							.append(interestsb + "," + ver)
							.append(" from pj_contractinterest")
							.append(" where contractid in (select contractid from pj_contract where projectid='"
											+ projectId + "')");
					
					_vectorSql.add(getHisSQL(projectId, "pj_contract", ver, sb
							.toString(), "contractver"));
					_vectorSql.add(sb_accountsql.toString());	
					_vectorSql.add(sb_interestsql.toString());
				}
				if (v2.contains("pj_meetcommplan")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_meetcommplan"));
					// pj_reportcommplan has no config entry of its own; it is archived under the
					// pj_meetcommplan entry.
					StringBuffer reportsb = new StringBuffer();
					reportsb.append(getColumnName(dbManager, "pj_reportcommplan"));
					_vectorSql.add(getHisSQL(projectId, "pj_meetcommplan", ver,
							sb.toString(), "projectver"));
					_vectorSql.add(getHisSQL(projectId, "pj_reportcommplan", ver,
							reportsb.toString(), "projectver"));
				}
				if (v2.contains("pj_transfer")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "pj_transfer"));
					_vectorSql.add(getHisSQL(projectId, "pj_transfer", ver, sb
							.toString(), "projectver"));
				}
				if (v2.contains("pj_baseinfo")) {
					// Reads this project's sequencekey, then every non-deleted project whose key
					// begins with it; for example, key "001" matches both "001" and "001002". Each
					// matched project gets its own history row and its own choice of baseline
					// update.
					String baseinfoSQL = dbManager
							.executeQueryString("select sequencekey from pj_baseinfo where projectid='"
									+ projectId + "'");
					java.util.Vector v_baseinfo = dbManager
							.executeQueryVector3("select projectid from pj_baseinfo where delflag=0 and sequencekey like '"
									+ baseinfoSQL + "%'");
					Enumeration e_baseinfo = v_baseinfo.elements();
					while (e_baseinfo.hasMoreElements()) {
						Hashtable h_baseinfo = (Hashtable) (e_baseinfo
								.nextElement());
						long Projectid = Long.parseLong((String) h_baseinfo
								.get("PROJECTID"));
						StringBuffer sb = new StringBuffer();
						// The column list is read again on every iteration, which costs one
						// full-table query per matched project.
						sb.append(getColumnName(dbManager, "pj_baseinfo"));
						_vectorSql.add(getHisSQL(Projectid, "pj_baseinfo", ver,
								sb.toString(), "projectver"));
						String firststartdate = dbManager.executeQueryString("select firststartdate from pj_baseinfo where projectid='"+Projectid+"'");
						if(firststartdate !=null&&!firststartdate.equals("")){
							_vectorSql.add(getPjbaseinfo2SQL(Projectid, user));
						}else{
							_vectorSql.add(getPjbaseinfoSQL(Projectid, user));
						}
					}
				}
				if (v2.contains("tk_baseinfo")) {
					// Uses the same sequencekey prefix lookup as the pj_baseinfo block, so tasks
					// of every matched project are archived and rebaselined.
					String baseinfoSQL = dbManager
							.executeQueryString("select sequencekey from pj_baseinfo where projectid='"
									+ projectId + "'");
					java.util.Vector v_baseinfo = dbManager
							.executeQueryVector3("select projectid from pj_baseinfo where delflag=0 and sequencekey like '"
									+ baseinfoSQL + "%'");
					Enumeration e_baseinfo = v_baseinfo.elements();
					while (e_baseinfo.hasMoreElements()) {
						Hashtable h_baseinfo = (Hashtable) (e_baseinfo
								.nextElement());
						long Projectid = Long.parseLong((String) h_baseinfo
								.get("PROJECTID"));
						StringBuffer sb = new StringBuffer();
						sb.append(getColumnName(dbManager, "tk_baseinfo"));
						_vectorSql.add(getHisSQL(Projectid, "tk_baseinfo", ver,sb.toString(), "taskver"));

						String tk_timephasedwkdata = "";
						StringBuffer sb_timephaseddata = new StringBuffer();
						sb_timephaseddata
								.append(getColumnName(dbManager,
										"TK_TIMEPHASEDDATA"));
						// Time-phased task data is archived per project under the same taskver
						// version, before the task baseline update is queued.
						_vectorSql.add(getHisSQL(Projectid,
								"TK_TIMEPHASEDDATA", ver, sb_timephaseddata
										.toString(), "taskver"));

						// The check is per project: one task with a firststartdate switches all of
						// that project's tasks to the rebaseline form.
						String firststartdate = dbManager.executeQueryString("select firststartdate from tk_baseinfo where projectid='"+Projectid+"' and firststartdate is not null");
						if(firststartdate !=null&&!firststartdate.equals("")){
							_vectorSql.add(getTkbaseinfo2SQL(Projectid, user));
						}else{
							_vectorSql.add(getTkbaseinfoSQL(Projectid, user));
						}
					}
				}
			} else {
				// other object types only archive the CBS tracking rows of the contract
				if (v2.contains("fin_cbs_track")) {
					StringBuffer sb = new StringBuffer();
					sb.append(getColumnName(dbManager, "fin_cbs_track"));
					StringBuffer sb_tracksql = new StringBuffer();
					// In this branch the object id is used as a contract id, and the version is
					// written as a quoted literal.
					sb_tracksql.append("insert into fin_cbs_track_his(" + sb
							+ ",contractver) select " + sb + ", '" + ver
							+ "' from fin_cbs_track where contractid = "
							+ projectId);
					_vectorSql.add(sb_tracksql.toString());
				}
			}
			
			// Every queued statement runs here in list order; the indicators are published only
			// after the batch completes without throwing.
			dbManager.executeBatch(_vectorSql);
			new ProjectIndicator(dbManager).publish(Integer.parseInt(String.valueOf(projectId)), ProjectIndicator.TYPE_BASE);
		} catch (Exception e) {
			// Any failure is printed, logged and rethrown unchecked, so the workflow caller sees
			// the step fail. This method does nothing to reverse the direct indicator and budget
			// calls made earlier.
			e.printStackTrace();
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
	}

}
