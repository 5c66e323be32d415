/*
 * Builds a tree-shaped cost plan report for one project, with a total row followed by one row per
 * selected cost type. The setters take request values as strings, where "0" means not chosen.
 * crtResult sizes the column list from the period count in cfg_system. getData fills in defaults
 * for costtypeid, financeyear and dataclass, picks the source table and amount column from
 * dataclass, and hands off to same. same walks every cost type, computes its amounts through
 * inherited helpers, and adds both the rows and the summed total. getData writes its defaults back
 * into the fields, so later calls on the same object no longer see "0" there.
 */
package com.galnevia.report.finance;

import com.galnevia.report.org.AbstractCostReportGenerator;
import com.galnevia.report.result.CostListResult;
import com.galnevia.report.result.inf.IResult;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ProjectCostPlan extends AbstractCostReportGenerator {
	private String dumpExcel = "0";
	private String projectid = "0";
	private String dataclass = "0";
	private String financeyear = "0";
	private String amount = "0";
	private String costtypeid = "0";

	public void setDumpExcel(String dumpExcel) {
		this.dumpExcel = dumpExcel;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public void setDataclass(String dataclass) {
		this.dataclass = dataclass;
	}

	public void setFinanceyear(String financeyear) {
		this.financeyear = financeyear;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCosttypeid(String costtypeid) {
		this.costtypeid = costtypeid;
	}

	/**
	 * The columns are eight fixed names, one revolution column per period, five nextrevolution
	 * columns and then Cumulativefiscalyear2; for example, periodyear 12 gives 8+12+5+1 = 26
	 * columns. The names must line up with the upper-case keys that same puts in each row.
	 */
	protected IResult crtResult() throws SQLException, Exception {
		CostListResult result = new CostListResult();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select periodyear from cfg_system");
		int periodyear = dbm.executeQueryInt(sqlBuffer.toString());
		result.setColNameList("type,id,_id,_parent,_is_leaf,Calendaryeartotal,Cumulativefiscalyear,fiscalyeartotal");
		for (int i = 0; i < periodyear; i++) {
			result.setColNameList("revolution" + i);
		}
		for (int i = 0; i < 5; i++) {
			result.setColNameList("nextrevolution" + i);
		}
		result.setColNameList("Cumulativefiscalyear2");
		return result;
	}

	protected Vector getData(String param) throws Exception {
		Vector modeleleve = new Vector();
		// With no type chosen, costtypeid becomes every FINANCETYPEID joined by commas, so types
		// 3, 7 and 9 give "3,7,9" and every type passes the membership test in same. If
		// getCostType returns null or nothing, costtypeid stays "0".
		if (costtypeid.equals("0")) {
			Vector costTypeVector = this.getCostType();
			StringBuilder sqlBuilder = new StringBuilder();
			if (costTypeVector != null && costTypeVector.size() != 0) {
				for (int i = 0; i < costTypeVector.size(); i++) {

					Hashtable costType = new Hashtable();
					costType = (Hashtable) costTypeVector.get(i);
					sqlBuilder.append(costType.get("FINANCETYPEID").toString());
					if (i != costTypeVector.size() - 1) {
						sqlBuilder.append(",");
					}
				}
				costtypeid = sqlBuilder.toString();
			}
		}
		if (financeyear.equals("0")) {
			financeyear = getstartyear(projectid);
		}
		if (dataclass.equals("0")) {
			dataclass = "1";

		}
		if (amount.equals("0")) {
			amount = "0";
		}

		// Doubling single quotes lets the project id sit inside the quoted SQL literals below, so
		// a'b becomes a''b.
		String quotedProjectid = String.valueOf(projectid).replace("'", "''");
		// dataclass picks the source: 1 uses budgetdetails money, 2 the highest projectver of
		// pj_budget_his, 3 the highest version below that one, 4 the lowest version, and 5
		// feedetails money with a last argument of 1. Any other value returns the empty vector.
		if (dataclass.equals("1")) {
			modeleleve = same("budgetdetails where delflag=0 and  ", "money",
					" costsubject =", "manhour, timesheetdate,timesheetid", 0, 0);

		}
		if (dataclass.equals("2")) {
			modeleleve = same(
					"pj_budget_his where projectver = (select max(projectver) from pj_budget_his where projectid='"
							+ quotedProjectid + "'" + ") and ", "planbudget",
					" costsubject =", "manhour, timesheetdate,timesheetid", 0,
					0);

		}
		if (dataclass.equals("3")) {
			modeleleve = same(
					"pj_budget_his where projectver = (select max(projectver) from pj_budget_his  where projectver < (select max(projectver) from pj_budget_his where projectid='"
							+ quotedProjectid + "') and projectid ='"
							+ quotedProjectid + "'" + ") and ", "planbudget",
					" costsubject =", "manhour, timesheetdate,timesheetid", 0,
					0);

		}
		if (dataclass.equals("4")) {
			modeleleve = same(
					"pj_budget_his where projectver = (select min(projectver) from pj_budget_his where projectid='"
							+ quotedProjectid + "'" + ") and ", "planbudget",
					" costsubject =", "manhour, timesheetdate,timesheetid", 0,
					0);

		}
		if (dataclass.equals("5")) {
			modeleleve = same("feedetails where delflag=0 and ", "money",
					" costsubject =", "manhour, timesheetdate,timesheetid", 0,
					1);

		}
		return modeleleve;
	}

	/**
	 * Produces the total row at index 0, then one row per selected type in getCostType order. Each
	 * type gets a cumulative amount (getbudget2), a current-year amount (getbudget3), a per-period
	 * amount, five following-year amounts and a getbudget4 amount. Only types whose parent is "0"
	 * feed the totals.
	 */
	@SuppressWarnings("unchecked")
	private Vector<Hashtable<String, Comparable>> same(
			String tablename, String columnName, String designatedcolumn,
			String designatedcolumn1, int AjustCoef, int timetoSql)
			throws Exception {
		Vector modeleleve = new Vector();
		// 【总计】
		Hashtable AllCountData = new Hashtable();
		// The total row is added before it is filled, and because the vector holds the same
		// Hashtable, the values put at the end still show up at index 0.
		modeleleve.add(AllCountData);
		String sqlFormula = "0";
		// 成本类型与叶子信息对应的哈希表
		HashMap leaf = getleaf2();
		// 周期 -> 期间数
		int periodyear = Integer.parseInt(getFiscalyearconfig());
		// 项目启动年
		String startyear = getstartyear(projectid);
		String allhours = "0";
		double allhours2 = 0;
		int inityear = Integer.parseInt(financeyear);
		double SubjectGross = 0;
		double CumulativefiscalyearTotal = 0;
		double TheFiscalyearTotal = 0;
		double NextFiscalyearTotal = 0;
		// 项目历史基线 -> 周期遍历
		double[] revolution = new double[periodyear];
		// 本财年 -> 下一财年年总额遍历
		double[] nextrevolution = new double[5];
		Hashtable fiscalyear = new Hashtable();
		Hashtable isfiscalyear = new Hashtable();
		Vector costTypeVector = this.getCostType();
		if (costTypeVector != null && costTypeVector.size() != 0) {
			for (int i = 0; i < costTypeVector.size(); i++) {
				Hashtable CMEinfo = new Hashtable();// 某个成本子类型的信息
				CMEinfo = (Hashtable) costTypeVector.get(i);

				String costiname = CMEinfo.get("NAME").toString();
				String costitypeid = CMEinfo.get("FINANCETYPEID").toString();
				String costtparentid = CMEinfo.get("PARENTFINANCETYPEID")
						.toString();
				String costtparentid2 = costtparentid;
				// Top-level types get _PARENT "1", which is the ID of the total row, so they hang
				// under it in the tree.
				if (costtparentid.equals("0")) {
					costtparentid2 = "1";
				}
				Vector leaf3 = (Vector) leaf.get(costitypeid);

				// A type is not a leaf when any of its child ids is in the selected list. The
				// commas around both sides stop a partial match: with the list "3,12", child 1
				// tests ",3,12," for ",1," and finds nothing.
				boolean get_is_leaf = true;
				if (leaf3.size() > 0) {
					for (int j = 0; j < leaf3.size(); j++) {
						if (("," + costtypeid + ",").contains("," + leaf3.get(j).toString() + ",")) {
							get_is_leaf = false;
							break;
						}
					}
				} else {
					get_is_leaf = true;
				}
				// 项目历史基线 -> <累计至财年>
				allhours2 = getbudget2(costitypeid, periodyear, startyear,
						inityear, tablename, columnName, designatedcolumn,
						projectid, designatedcolumn1, AjustCoef,
						timetoSql, sqlFormula, costtypeid);
				double budgetdetails = getbudget3(costitypeid, periodyear,
						financeyear, tablename, columnName,
						designatedcolumn, projectid, designatedcolumn1,
						AjustCoef, timetoSql, sqlFormula, costtypeid);
				// The fiscalyear and isfiscalyear tables are shared across types, but each loop
				// overwrites every key from 0 up before the row reads it, so no values carry over
				// from the previous type.
				for (int k = 0; k < periodyear; k++) {
					double each = getbudgetfinancialperiod(k, costitypeid,
							financeyear, tablename, columnName,
							designatedcolumn, projectid, designatedcolumn1,
							AjustCoef, timetoSql, sqlFormula, this.costtypeid);
					fiscalyear.put(k, each);
					if (costtparentid.equals("0")) {
						revolution[k] += (Double) fiscalyear.get(k);
					}
				}
				for (int l = 0; l < 5; l++) {
					double eack = getFiscalyear(periodyear, costitypeid,
							inityear, l, tablename, columnName,
							designatedcolumn, projectid, designatedcolumn1,
							AjustCoef, timetoSql, sqlFormula, costtypeid);
					isfiscalyear.put(l, eack);
					if (costtparentid.equals("0")) {
						nextrevolution[l] += (Double) isfiscalyear.get(l);
					}
				}
				double countcostamount = getbudget4(costitypeid, inityear,
						periodyear, tablename, columnName, designatedcolumn,
						projectid, designatedcolumn1, AjustCoef, timetoSql,
						sqlFormula, costtypeid);
				// The calendar-year total is the cumulative amount plus the current-year amount
				// plus the getbudget4 amount; for example, 100 + 40 + 60 = 200.
				double totalamount = allhours2 + budgetdetails
						+ countcostamount;
				if (costtparentid.equals("0")) {
					SubjectGross += totalamount;
					CumulativefiscalyearTotal += allhours2;
					TheFiscalyearTotal += budgetdetails;
					NextFiscalyearTotal += countcostamount;
				}
				// The totals above are added before this filter, so a top-level type left out of
				// the list still counts in the total row.
				if (("," + this.costtypeid + ",").contains("," + costitypeid + ",")) {
					Hashtable period = new Hashtable();
					period.put("TYPE", costiname);
					period.put("ID", costitypeid);
					period.put("_ID", costitypeid);
					period.put("_PARENT", costtparentid2);
					period.put("_IS_LEAF", get_is_leaf);
					period.put("CALENDARYEARTOTAL", formatValue(totalamount,
							amount));
					period.put("CUMULATIVEFISCALYEAR", formatValue(allhours2,
							amount));
					period.put("FISCALYEARTOTAL", formatValue(budgetdetails,
							amount));
					for (int z = 0; z < periodyear; z++) {
						double ct = Double.parseDouble(fiscalyear.get(z)
								.toString());
						period.put("REVOLUTION" + z, formatValue(ct, amount));
					}
					for (int k = 0; k < 5; k++) {
						double nextorate1 = Double
								.parseDouble(isfiscalyear.get(k).toString());
						period.put("NEXTREVOLUTION" + k, formatValue(nextorate1,
								amount));
					}
					period.put("CUMULATIVEFISCALYEAR2", formatValue(countcostamount, amount));
					modeleleve.add(period);
				}
			}
		}
		Hashtable roundup = new Hashtable();// 周期总计
		Hashtable nextroundup = new Hashtable();// 年下周期总计
		// The per-period sums are copied into Integer-keyed tables, then read back through
		// toString and parseDouble when the total row is filled.
		for (int m = 0; m < periodyear; m++) {
			double mrate = 0;
			mrate = revolution[m];
			roundup.put(m, mrate);
		}
		for (int x = 0; x < 5; x++) {
			double nextperiodyear = 0;
			nextperiodyear = nextrevolution[x];
			nextroundup.put(x, nextperiodyear);
		}
		AllCountData.put("TYPE", "总计");
		AllCountData.put("ID", 1);
		AllCountData.put("_ID", 1);
		AllCountData.put("_PARENT", "0");
		// costtypeid is still "0" here only when getData found no cost types, so no type rows
		// follow and the total row is marked as a leaf.
		if (this.costtypeid.equals("0") || null == this.costtypeid) {
			AllCountData.put("_IS_LEAF", true);
		} else {
			AllCountData.put("_IS_LEAF", false);
		}
		AllCountData.put("CALENDARYEARTOTAL", formatValue(SubjectGross, amount));
		AllCountData.put("CUMULATIVEFISCALYEAR", formatValue(
				CumulativefiscalyearTotal, amount));
		AllCountData.put("FISCALYEARTOTAL", formatValue(TheFiscalyearTotal,
				amount));
		for (int n = 0; n < periodyear; n++) {
			double Drate = Double.parseDouble(roundup.get(n).toString());
			AllCountData.put("REVOLUTION" + n, formatValue(Drate, amount));
		}
		for (int y = 0; y < 5; y++) {
			double ywase = Double.parseDouble(nextroundup.get(y).toString());
			AllCountData.put("NEXTREVOLUTION" + y, formatValue(ywase, amount));
		}
		AllCountData.put("CUMULATIVEFISCALYEAR2",
				formatValue(NextFiscalyearTotal, amount));
		return modeleleve;
	}
}
