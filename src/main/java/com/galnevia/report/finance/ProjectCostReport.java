/*
 * Builds a fixed-layout comparison of baseline budgets, current budget and spend for one project.
 * getData outputs a total row first, then labour, non-labour and three non-labour subcategories.
 * Each row carries first baseline, last baseline, baseline, budget, baseline minus budget, fee and
 * budget minus fee, all formatted by formatValue with amount. Figures come from inherited getters
 * keyed by a category code: 1 labour, 0 non-labour, and 2, 4 and 8 for the subcategories. Only the
 * labour and non-labour rows are summed into the total.
 */
package com.galnevia.report.finance;

import com.galnevia.report.org.AbstractCostReportGenerator;
import com.galnevia.report.result.CostListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class ProjectCostReport extends AbstractCostReportGenerator {
	private String dumpExcel = "0";
	private String projectid = "0";
	/**
	 * Comma-separated ids passed to every getter; "0" is replaced by the full list in getData.
	 */
	private String costtypeid = "0";
	/**
	 * Format setting handed to formatValue for every figure.
	 */
	private String amount = "0";

	public void setPorjectID(String projectid) {
		this.projectid = projectid;
	}
	public void setCosttypeid(String costtypeid) {
		this.costtypeid = costtypeid;
	}

	public void setDumpExcel(String dumpExcel) {
		this.dumpExcel = dumpExcel;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * One comma-separated list defines all ten columns; getData writes the matching keys in upper
	 * case.
	 */
	protected IResult crtResult() {
		CostListResult result = new CostListResult();

		result
				.setColNameList("type,firstbaseBudget,lastbasebudget,baseBudget,budget,baseMinusBud,fee,budMinusFee,isChartData,isSpace");
		return result;
	}

	protected Vector getData(String param) throws Exception {
		// Joins all FINANCETYPEID values, for example "3,5,7". With no cost types returned,
		// costtypeid stays "0".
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
		if (amount.equals("0")) {
			amount = "0";
		}
		Vector vector = new Vector();
		Vector vectorsubj = new Vector();
		double allfirstbase = 0;
		double alllastbase = 0;
		double allbase = 0;
		double allbudget = 0;
		double allfee = 0;
		Hashtable htValues;
		// 人工成本
		if (!costtypeid.equals("")) {

			// Labour reads its budget and fee through getPBudget and getPFee, which take no
			// category code. Non-labour rows use getUnPBudget and getUnPFee with a code.
			double firstbasedate = getFirstbasebudget(1, projectid, costtypeid);
			double lastbasedate = getLastbasebudget(1, projectid, costtypeid);
			double basedate = getBaseBudget(1, projectid, costtypeid);
			double budgetdate = getPBudget(projectid, costtypeid);
			double feedate = getPFee(projectid, costtypeid);

			// Totals accumulate here and in the non-labour block only.
			allfirstbase = allfirstbase + firstbasedate;
			alllastbase = alllastbase + lastbasedate;
			allbase = allbase + basedate;
			allbudget = allbudget + budgetdate;
			allfee = allfee + feedate;

			htValues = new Hashtable();
			htValues.put("TYPE", "人工成本");
			htValues.put("FIRSTBASEBUDGET", formatValue(firstbasedate, amount));
			htValues.put("LASTBASEBUDGET", formatValue(lastbasedate, amount));
			htValues.put("BASEBUDGET", formatValue(basedate, amount));
			htValues.put("BUDGET", formatValue(budgetdate, amount));
			// Derived columns: baseline 100 with budget 80 gives BASEMINUSBUD 20; budget 80 with
			// fee 95 gives BUDMINUSFEE -15.
			htValues.put("BASEMINUSBUD", formatValue(basedate - budgetdate,
					amount));
			htValues.put("FEE", formatValue(feedate, amount));
			htValues
					.put("BUDMINUSFEE", formatValue(budgetdate - feedate, amount));
			htValues.put("ISCHARTDATA", true);
			// ISSPACE records row level: 0 for the total, 1 for labour and non-labour, 2 for
			// subcategories.
			htValues.put("ISSPACE", 1);
			vectorsubj.add(htValues);
		}
		// 非人工成本
		if (!costtypeid.equals("")) {
			// Code 0 requests the non-labour aggregate; its row has ISCHARTDATA false, unlike
			// labour and the three subcategories.
			double firstbasedate = getFirstbasebudget(0, projectid, costtypeid);
			double lastbasedate = getLastbasebudget(0, projectid, costtypeid);
			double basedate = getBaseBudget(0, projectid, costtypeid);
			double budgetdate = getUnPBudget(0, projectid, costtypeid);
			double feedate = getUnPFee(0, projectid, costtypeid);

			allfirstbase = allfirstbase + firstbasedate;
			alllastbase = alllastbase + lastbasedate;
			allbase = allbase + basedate;
			allbudget = allbudget + budgetdate;
			allfee = allfee + feedate;

			htValues = new Hashtable();
			htValues.put("TYPE", "非人工成本");
			htValues.put("FIRSTBASEBUDGET", formatValue(firstbasedate, amount));
			htValues.put("LASTBASEBUDGET", formatValue(lastbasedate, amount));
			htValues.put("BASEBUDGET", formatValue(basedate, amount));
			htValues.put("BUDGET", formatValue(budgetdate, amount));
			htValues.put("BASEMINUSBUD", formatValue(basedate - budgetdate,
					amount));
			htValues.put("FEE", formatValue(feedate, amount));
			htValues
					.put("BUDMINUSFEE", formatValue(budgetdate - feedate, amount));
			htValues.put("ISCHARTDATA", false);
			htValues.put("ISSPACE", 1);
			vectorsubj.add(htValues);
			// Labels for the subcategory codes used below.
			Map map = new HashMap();
			map.put("2", "材料成本");
			map.put("4", "一般费用");
			map.put("8", "设备费用");
			// 材料成本
			double mfirstbasedate = getFirstbasebudget(2, projectid, costtypeid);
			double mlastbasedate = getLastbasebudget(2, projectid, costtypeid);
			double mbasedate = getBaseBudget(2, projectid, costtypeid);
			double mbudgetdate = getUnPBudget(2, projectid, costtypeid);
			double mfeedate = getUnPFee(2, projectid, costtypeid);

			htValues = new Hashtable();
			htValues.put("TYPE", map.get("2"));
			htValues.put("FIRSTBASEBUDGET", formatValue(mfirstbasedate, amount));
			htValues.put("LASTBASEBUDGET", formatValue(mlastbasedate, amount));
			htValues.put("BASEBUDGET", formatValue(mbasedate, amount));
			htValues.put("BUDGET", formatValue(mbudgetdate, amount));
			htValues.put("BASEMINUSBUD", formatValue(mbasedate - mbudgetdate,
					amount));
			htValues.put("FEE", formatValue(mfeedate, amount));
			htValues.put("BUDMINUSFEE", formatValue(mbudgetdate - mfeedate,
					amount));
			htValues.put("ISCHARTDATA", true);
			htValues.put("ISSPACE", 2);
			vectorsubj.add(htValues);
			// 一般费用
			double gfirstbasedate = getFirstbasebudget(4, projectid, costtypeid);
			double glastbasedate = getLastbasebudget(4, projectid, costtypeid);
			double gbasedate = getBaseBudget(4, projectid, costtypeid);
			double gbudgetdate = getUnPBudget(4, projectid, costtypeid);
			double gfeedate = getUnPFee(4, projectid, costtypeid);

			htValues = new Hashtable();
			htValues.put("TYPE", map.get("4"));
			htValues.put("FIRSTBASEBUDGET", formatValue(gfirstbasedate, amount));
			htValues.put("LASTBASEBUDGET", formatValue(glastbasedate, amount));
			htValues.put("BASEBUDGET", formatValue(gbasedate, amount));
			htValues.put("BUDGET", formatValue(gbudgetdate, amount));
			htValues.put("BASEMINUSBUD", formatValue(gbasedate - gbudgetdate,
					amount));
			htValues.put("FEE", formatValue(gfeedate, amount));
			htValues.put("BUDMINUSFEE", formatValue(gbudgetdate - gfeedate,
					amount));
			htValues.put("ISCHARTDATA", true);
			htValues.put("ISSPACE", 2);
			vectorsubj.add(htValues);
			// 设备费用
			double efirstbasedate = getFirstbasebudget(8, projectid, costtypeid);
			double elastbasedate = getLastbasebudget(8, projectid, costtypeid);
			double ebasedate = getBaseBudget(8, projectid, costtypeid);
			double ebudgetdate = getUnPBudget(8, projectid, costtypeid);
			double efeedate = getUnPFee(8, projectid, costtypeid);

			htValues = new Hashtable();
			htValues.put("TYPE", map.get("8"));
			htValues.put("FIRSTBASEBUDGET", formatValue(efirstbasedate, amount));
			htValues.put("LASTBASEBUDGET", formatValue(elastbasedate, amount));
			htValues.put("BASEBUDGET", formatValue(ebasedate, amount));
			htValues.put("BUDGET", formatValue(ebudgetdate, amount));
			htValues.put("BASEMINUSBUD", formatValue(ebasedate - ebudgetdate,
					amount));
			htValues.put("FEE", formatValue(efeedate, amount));
			htValues.put("BUDMINUSFEE", formatValue(ebudgetdate - efeedate,
					amount));
			htValues.put("ISCHARTDATA", true);
			htValues.put("ISSPACE", 2);
			vectorsubj.add(htValues);
		}
		// The total row is built last but placed first by adding it before the category rows. If
		// costtypeid is empty, only this row is returned, with all figures zero.
		htValues = new Hashtable();
		htValues.put("TYPE", "总计");
		htValues.put("FIRSTBASEBUDGET", formatValue(allfirstbase, amount));
		htValues.put("LASTBASEBUDGET", formatValue(alllastbase, amount));
		htValues.put("BASEBUDGET", formatValue(allbase, amount));
		htValues.put("BUDGET", formatValue(allbudget, amount));
		htValues.put("BASEMINUSBUD", formatValue(allbase - allbudget, amount));
		htValues.put("FEE", formatValue(allfee, amount));
		htValues.put("BUDMINUSFEE", formatValue(allbudget - allfee, amount));
		htValues.put("ISCHARTDATA", false);
		htValues.put("ISSPACE", 0);
		vector.add(htValues);
		vector.addAll(vectorsubj);
		return vector;
	}
}
