/*
 * Reads three per-project views: customer-satisfaction contacts, resource budget per fiscal
 * period, and finance budget in five fixed cost categories. Each public method uses the same type
 * code to pick its source. Type 0 reads the lowest projectVer in the history table, 1 the largest
 * projectVer below the newest, 2 the newest, and 3 the current table. The SQL is built by
 * concatenating the project ID and run through DBManager.executeQueryVector3, and each returned
 * Hashtable row is read by upper-case column name into a bean. Query and mapping errors are only
 * logged, so callers get whatever list was built before the failure.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.project.bean.FinanceBudget;
import com.galnevia.process.wbs.project.bean.ResourceBudget;
import com.galnevia.process.wbs.project.vo.CustomerSatisfyVO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class ProjectInformationDAO {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	
	/**
	 * Returns one CustomerSatisfyVO per undeleted contact row of the chosen version, with
	 * customerType turned from its stored code into its dictionary display name.
	 */
	public ArrayList getProjectSatisfyList(DBManager dbm, long projectID, long type){
		ArrayList list= new ArrayList(0);
		StringBuffer querySql = new StringBuffer();
		querySql.append("select id,customername,customertype,duty,departmentname ");
		if (type == 0) {//手工原始记录
			querySql.append(" FROM pj_customersatisfy_his where delflag=0 and projectID="+projectID);
			querySql.append(" and projectVer=(select min(projectVer) from " +
				"pj_customersatisfy_his where projectID="+projectID+")");
		}
		// Picks the second-newest version, the largest projectVer strictly below the maximum: with
		// versions 1, 2 and 5 this picks 2. With a single version the subquery yields null, which
		// matches no row, so the list comes back empty.
		if (type == 1) {	//	自动回退
			querySql.append(" FROM pj_customersatisfy_his where delflag=0 and projectID="+projectID);
			querySql.append(" and projectVer=(select max(projectVer) from " +
				"pj_customersatisfy_his his where projectID="+projectID);
			querySql.append(" and his.projectVer<(select max(projectVer) from " +
				"pj_customersatisfy_his where projectID="+projectID+"))");
		}
		if (type == 2) {
			querySql.append(" FROM pj_customersatisfy_his where delflag=0 and projectID="+projectID);
			querySql.append(" and projectVer=(select max(projectVer) from " +
				"pj_customersatisfy_his where projectID="+projectID+")");
		}
		if(type==3){
			querySql.append(" FROM pj_customersatisfy where delflag=0 and projectID="+projectID);
		}
		// A type outside 0–3 leaves the query without a FROM clause, so it fails, is logged, and
		// an empty list is returned.
		try {
			Vector 	rvec = null;
			rvec=dbm.executeQueryVector3(querySql.toString()) ;
			Iterator iterator = rvec.iterator();
			while (iterator.hasNext()) {
				CustomerSatisfyVO customerSatisfyVO = new CustomerSatisfyVO();
				Hashtable hashtable = (Hashtable) iterator.next();
				// A null column makes toString throw; reading stops there, and the rows already
				// added are still returned.
				customerSatisfyVO.setCustomerName(hashtable.get("customername".toUpperCase()).toString());
				customerSatisfyVO.setId(Integer.parseInt(hashtable.get("id".toUpperCase()).toString()));
				customerSatisfyVO.setCustomerType(hashtable.get("customertype".toUpperCase()).toString());
				customerSatisfyVO.setDuty(hashtable.get("duty".toUpperCase()).toString());
				customerSatisfyVO.setDepartmentName(hashtable.get("departmentname".toUpperCase()).toString());
				list.add(customerSatisfyVO);
			}
		} catch (Exception err) {
			log.info("Erroe occur while getCustomerSatisfy:sql String is:" + querySql.toString()
					+ " and Exception info is:" + err.toString());
		}
		// The PJ_CUSTOMER_SATISFY dictionary pairs a stored code (ParaInfo.value) with display
		// text (ParaInfo.name); a type with no matching entry keeps its raw code.
		ArrayList datalist = (ArrayList) ((DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara")).getValue("PJ_CUSTOMER_SATISFY");
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			CustomerSatisfyVO customerSatisfyVO = (CustomerSatisfyVO) iter.next();
			for (Iterator i = datalist.iterator(); i.hasNext();) {
				ParaInfo paraInfo = (ParaInfo) i.next();
				if (customerSatisfyVO.getCustomerType().equals(paraInfo.value)) {
					customerSatisfyVO.setCustomerType(paraInfo.name);
				}
			}
		}
		return list;
	}
	
	
	 
	/**
	 * Sums workload and cost per fiscal year and period across the chosen version's budget lines,
	 * in period order, and gives each period its share of the total workload as a percent string.
	 */
	public ArrayList getResourceBudgetList(DBManager dbm, long projectID, long type) {
		ArrayList list = new ArrayList(0);
		StringBuffer querySql = new StringBuffer();
		double sum = 0;

		querySql.append("SELECT  b.fiscalyear as year, b.fiscalnumber as month, SUM (b.workload) as workload , SUM (b.COST) as cost,");
		// This correlated subquery supplies the period's display name, which fills the bean's
		// year. A period with no undeleted entry yields null, which fails at toString and ends the
		// reading.
		querySql.append("(select fiscalName from cfg_FiscalYearPara para where para.fiscalYear = b.fiscalYear and para.fiscalNumber = b.fiscalNumber and para.delFlag = 0) as fiscalName");

		if (type == 0) { // 手工原始记录
			querySql.append(" FROM pj_resourcebudget_dc_his a, pj_resourcebudgetfiscal_dc_his b");
			querySql.append(" WHERE a.budgetid = b.budgetid AND a.projectid = " + projectID);
			querySql.append(" and a.projectVer=(select min(projectVer) from pj_resourcebudget_dc_his where projectID="+projectID+")");
		}
		if (type == 1) { // 自动回退
			querySql.append(" FROM pj_resourcebudget_dc_his a, pj_resourcebudgetfiscal_dc_his b");
			querySql.append(" WHERE a.budgetid = b.budgetid AND a.projectid = " + projectID );
			querySql.append(" and a.projectVer=(select max(projectVer) from "
							+ "pj_resourcebudget_dc_his his where projectID="+projectID);
			querySql.append(" and his.projectVer<(select max(projectVer) from "
							+ "pj_resourcebudget_dc_his where projectID="+projectID+"))");
		}
		if (type == 2) {
			querySql.append(" FROM pj_resourcebudget_dc_his a, pj_resourcebudgetfiscal_dc_his b");
			querySql.append(" WHERE a.budgetid = b.budgetid AND a.projectid = " + projectID);
			querySql.append(" and a.projectVer=(select max(projectVer) from "
							+ "pj_resourcebudget_dc_his where projectID="+projectID+")");
		}
		if (type == 3) {
			querySql.append(" FROM pj_resourcebudget_dc a, pj_resourcebudgetfiscal_dc b");
			querySql.append(" WHERE a.budgetid = b.budgetid AND a.projectid = "+ projectID);
		}
		// sql is the same buffer as querySql, not a copy, so GROUP BY and ORDER BY are appended
		// after whichever FROM/WHERE branch ran.
		StringBuffer sql = querySql;
		sql.append(" GROUP BY b.fiscalyear, b.fiscalnumber ");
		sql.append(" ORDER BY b.fiscalyear, b.fiscalnumber");
		try {
			Vector vec = null;
			vec = dbm.executeQueryVector3(sql.toString());
			Iterator i = vec.iterator();
			ResourceBudget resourceBudget = null;
			while (i.hasNext()) {
				resourceBudget = new ResourceBudget();
				Hashtable t = (Hashtable) i.next();
				resourceBudget.setYear(t.get("fiscalName".toUpperCase())
						.toString());
				resourceBudget.setWorkload(Double.parseDouble(t.get(
						"workload".toUpperCase()).toString()));
				resourceBudget.setCost(Double.parseDouble(t.get(
						"cost".toUpperCase()).toString()));
				list.add(resourceBudget);
				sum += resourceBudget.getWorkload();

			}
		} catch (Exception err) {
			log.info("Erroe occur while getResourceBudgetList:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ err.toString());
		}

		// The ".##" pattern keeps at most two decimals and forces no integer digit. Workloads 1
		// and 2 give a sum of 3, so the percents 33.333… and 66.666… print as "33.33" and "66.67",
		// and 0.5 would print as ".5". If every workload is 0, the division yields NaN.
		DecimalFormat df = new DecimalFormat(".##");
		for (Iterator i = list.iterator(); i.hasNext();) {
			ResourceBudget r = (ResourceBudget) i.next();
			r.setPercent(df.format((r.getWorkload() / sum) * 100));

		}
		return list;
	}
	
	
	/**
	 * Always returns the five FinanceBudget entries built below, in key order 221 to 225, each
	 * costed from the chosen version's budget lines that roll up to it.
	 */
	public ArrayList getFinanceBudgetList(DBManager dbm, long projectID, long type) {
		ArrayList list = new ArrayList(0);
		TreeMap map = new TreeMap();

		// The numeric prefix makes the TreeMap iterate in 221…225 order. The beans are created up
		// front, so a category with no budget rows is still returned, with its constructor values.
		map.put("221客户现场人工", new FinanceBudget("-2-2-1","客户现场人工" ));
		map.put("222项目非人工成本", new FinanceBudget("-2-2-2","项目非人工成本" ));
		map.put("223工程外包", new FinanceBudget("-2-2-3","工程外包" ));
		map.put("224基地分包人工", new FinanceBudget("-2-2-4","基地分包人工" ));
		map.put("225项目组奖金", new FinanceBudget("-2-2-5","项目组奖金" ));

		StringBuffer querySql = new StringBuffer();
		querySql.append("select cc.name,sum(cc.planbudget) cost from  (select * from  (SELECT pj.planbudget, cfg.financetypeid, cfg.sequencekey,cfg.PARENTFINANCETYPEID ");
		if (type == 0) {
			querySql.append(" FROM pj_financebudget_his pj, cfg_financeaccountpara cfg ");
			querySql.append(" WHERE pj.financetypeid = cfg.financetypeid and pj.projectid="+ projectID);
			querySql.append(" and pj.projectVer=(select min(projectVer) from pj_financebudget_his where projectID="+projectID+")) aa ");

		}
		if (type == 1) {
			querySql.append(" FROM pj_financebudget_his pj, cfg_financeaccountpara cfg ");
			querySql.append(" WHERE pj.financetypeid = cfg.financetypeid and pj.projectid="+ projectID);
			querySql.append(" and pj.projectVer=(select max(projectVer) from pj_financebudget_his his where projectID="+projectID);
			querySql.append(" and  his.projectVer<(select max(projectVer) from pj_financebudget_his"
					+ " where projectID="+projectID+"))) aa ");
		}
		if (type == 2) {
			querySql.append(" FROM pj_financebudget_his pj, cfg_financeaccountpara cfg ");
			querySql.append(" WHERE pj.financetypeid = cfg.financetypeid and pj.projectid="+ projectID);
			querySql.append(" and pj.projectVer=(select max(projectVer) from pj_financebudget_his where projectID="+projectID+")) aa ");
		}
		if (type == 3) {
			// The ")" that closes subquery aa comes right after the project filter here because
			// there is no version subquery to close.
			querySql.append(" FROM pj_financebudget pj, cfg_financeaccountpara cfg WHERE pj.financetypeid = cfg.financetypeid and pj.projectid="+ projectID+")") ;
			querySql.append(" aa ");
		}
		StringBuffer sql = querySql;

		// bb lists the five category accounts with payback = 0 and delflag = 0. INSTR > 0 pairs
		// each budget line with every category whose key occurs inside the line's sequencekey, so
		// sub-account lines roll up into their category before grouping by name.
		sql.append(",     (SELECT sequencekey AS KEY,name");
		sql.append(" FROM cfg_financeaccountpara");
		sql.append(" WHERE NAME IN ('客户现场人工','项目非人工成本','工程外包','基地分包人工','项目组奖金' )");
		sql.append("  AND payback = 0 AND delflag = 0) bb ");
		sql.append("where INSTR (aa.sequencekey, bb.key) > 0 )cc ");
		sql.append(" group by cc.name ");
		try {
			Vector vec = null;
			vec = dbm.executeQueryVector3(sql.toString());
			Iterator i = vec.iterator();
			while (i.hasNext()) {
				Hashtable t = (Hashtable) i.next();
				FinanceBudget financeBudget = null;
				String name = t.get("name".toUpperCase()).toString();
				if (name.equals("客户现场人工")) {
					financeBudget = (FinanceBudget) map.get("221" + name);
				} else if (name.equals("项目非人工成本")) {
					financeBudget = (FinanceBudget) map.get("222" + name);
				} else if (name.equals("工程外包")) {
					financeBudget = (FinanceBudget) map.get("223" + name);
				} else if (name.equals("基地分包人工")) {
					financeBudget = (FinanceBudget) map.get("224" + name);
				} else if (name.equals("项目组奖金")) {
					financeBudget = (FinanceBudget) map.get("225" + name);
				} else {
					continue;
				}
				// The cost is set on the bean held in the map, so the list built afterwards sees
				// it. A failure here leaves the remaining categories with their constructor
				// values.
				financeBudget.setCost(Double.parseDouble(t.get(
						"cost".toUpperCase()).toString()));

			}
		} catch (Exception err) {
			log.info("Erroe occur while getResourceBudgetList:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ err.toString());
		}

		for (Iterator i = map.values().iterator(); i.hasNext();) {
			list.add((FinanceBudget) i.next());
		}
		return list;
	}

	private String getWBSCodeBySequencekey(String sequencekey) {
		String temp = "";
		int end = 8;
		String value = "";
		if (sequencekey.length() > 4) {
			for (int i = 4; i < sequencekey.length(); i++) {
				int flag = Integer.parseInt(sequencekey.substring(i, end));
				temp += String.valueOf(flag) + ".";
				i += 3;
				end += 4;
			}
			value = temp.substring(2, temp.length() - 1);
		} else
			value = String.valueOf(Integer.parseInt(sequencekey.substring(1)));

		return "-2-2-" + value;
	}

	/**
	 * A null or empty value becomes the SQL word null; otherwise the text from
	 * DateUtil.convertDate is used.
	 */
	private StringBuffer getDateSql(String value) {
		StringBuffer temp = new StringBuffer();
		if (value != null && !value.equals("")) {
			temp.append("").append(DateUtil.convertDate(value)).append("");
		} else
			temp.append("null");
		return temp;
	}

	/**
	 * Strings longer than 9 characters are parsed and reprinted as yyyy-MM-dd, while shorter ones
	 * are returned unchanged. A parse failure is logged and returns an empty string.
	 */
	private String convertStringToDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String workDate = "";
		try {
			if (date.length() > 9) {
				Date workDat = sdf.parse(date);
				workDate = sdf.format(workDat).toString();
			} else
				workDate = date;
			return workDate;
		} catch (Exception e) {
			log.error(e.getMessage());
			return "";
		}
	}

}
