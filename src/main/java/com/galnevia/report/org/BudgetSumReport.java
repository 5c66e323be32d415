/*
 * Builds a monthly budget summary from BUDGETDETAILS with one SUM query per month: one row for the
 * labor cost types, one for all non-labor types together, and one per non-labor type found in
 * CFG_COSTTYPE. A grand-total row is placed ahead of these rows. The ID strings and month list
 * must be set before getData, since every query builder reads them. toIdList turns the IDs into
 * numeric IN lists, and formatValue prints each cell to two decimals.
 */
package com.galnevia.report.org;

import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 预算一览表 编码，名称各代表一个科目
 * 
 * 预算项下 每个月的、每个科目的、预算合计（人工和非人工） 按月汇总 汇总行之下，按每个科目 非人工科目按科目类别进行合计
 * 人工按人工一个科目显示 通过日期--按月汇总
 * 
 */
public class BudgetSumReport extends AbstractReportGenerator
{
	// 非人工科目，默认取所有
	private String unp_costTypeID = "10001,10002,10003,10004,10005,10006,10007,10008,10009,10010";
	// 人工科目
	private String p_costTypeID = "1,2,3,4,5,6,7,8,9,10";

	/**
	 * Comma-separated yyyy-mm months; entry i becomes column MONTH(i+1).
	 */
	private String monthList = "";

	/** 设置非人工科目的id，逗号隔开 */
	public void setUNPcostTypeID(String muCosttyid)
	{
		// "0" makes getData skip the non-labor rows; any other value must be numeric IDs, or
		// toIdList throws while a query is built.
		this.unp_costTypeID = muCosttyid;
	}

	public void setPcostType(String pcostType)
	{
		this.p_costTypeID = pcostType;
	}

	/**
	 * 设置月份 ，例如：2013-01,2013-02,2013-03,2013-04,2013-05,2013-06
	 * 
	 * @param monthList
	 */
	public void setMonthList(String monthList)
	{
		this.monthList = monthList;
	}

	@Override
	protected IResult crtResult()
	{
		ListResult result = new ListResult();

		// getData writes these names in upper case as row keys: TYPE, MONTH1 to MONTH12,
		// ISCHARTDATA and ISSPACE.
		result.setColNameList("type,month1,month2,month3,month4,month5,month6,month7,month8,month9,month10,month11,month12,isChartData,isSpace");

		return result;
	}

	@Override
	protected Vector getData(String condstr) throws Exception
	{
		Vector v = new Vector();
		String[] months = monthList.split(",");
		// One slot per month column, so more than twelve months throws
		// ArrayIndexOutOfBoundsException; an empty monthList still splits into one empty month.
		double[] sumMonthTotal = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		{ // **************人工**************/
			if (!"0".equals(p_costTypeID))
			{
				Hashtable pTotalHt = new Hashtable();
				pTotalHt.put("TYPE", "人工成本");
				for (int i = 0; i < months.length; i++)
				{
					String month = months[i];
					double standMonthBudget = this.getPBudget2(month, condstr);
					pTotalHt.put("MONTH" + (i + 1), formatValue(standMonthBudget));
					// Only the labor row and the non-labor total feed the grand total, because
					// each per-type row covers an ID the non-labor total already sums. For
					// example, labor 100 plus non-labor 50 gives a total of 150.
					sumMonthTotal[i] += standMonthBudget;
				}
				pTotalHt.put("ISCHARTDATA", false);// 合计行不参与图表的显示
				pTotalHt.put("ISSPACE", 1);// 子级别
				v.add(pTotalHt);
			}
		}

		if (!"0".equals(unp_costTypeID))
		{// 非人工

			{
				// 非人工计划统计
				Hashtable unpTotalHt = new Hashtable();
				unpTotalHt.put("TYPE", "非人工成本");
				for (int i = 0; i < months.length; i++)
				{
					String month = months[i];
					// Zero makes getUnPBudget2 cover every non-labor ID in one IN list.
					double noBudget = this.getUnPBudget2(0, month, condstr);
					unpTotalHt.put("MONTH" + (i + 1), formatValue(noBudget));// 保留两位小数
					sumMonthTotal[i] += noBudget;
				}
				unpTotalHt.put("ISCHARTDATA", false);// 合计行不参与图表的显示
				unpTotalHt.put("ISSPACE", 1);// 子级别
				v.add(unpTotalHt);
			}

			// ID and NAME must be non-null because toString is called on them, and ID must parse
			// as an int.
			Vector vectors = this.getCostType2();
			if (vectors != null && vectors.size() != 0)
			{
				for (int i = 0; i < vectors.size(); i++)
				{
					Hashtable hashtable = (Hashtable) vectors.get(i);
					String id = hashtable.get("ID").toString();
					String name = hashtable.get("NAME").toString();
					Hashtable ht = new Hashtable();
					ht.put("TYPE", name);
					for (int j = 0; j < months.length; j++)
					{
						String month = months[j];
						double noBudget = this.getUnPBudget2(Integer.parseInt(id), month, condstr);
						ht.put("MONTH" + (j + 1), formatValue(noBudget));// 保留两位小数
					}
					ht.put("ISCHARTDATA", false);// 不参与图表显示
					ht.put("ISSPACE", 2);// 子级别
					v.add(ht);
				}
			}
		}

		// 合计
		Hashtable totalHt = new Hashtable();
		totalHt.put("TYPE", "总计");
		for (int i = 0; i < months.length; i++)
		{
			totalHt.put("MONTH" + (i + 1), formatValue(sumMonthTotal[i]));
		}
		totalHt.put("ISCHARTDATA", true);// 参与图表显示
		totalHt.put("ISSPACE", 0);// 总计合的行不加空格
		Vector sumVt = new Vector();
		sumVt.add(totalHt);
		// The total row comes first, ahead of the detail rows.
		sumVt.addAll(v);
		return sumVt;
	}

	
	/**
	 * 非人工计划
	 * 
	 * @param costtyid
	 *            科目类别的id
	 * @param month
	 *            月份
	 * @param condstr
	 *            从界面获取的查询条件
	 * @return
	 * @throws Exception
	 */
	private double getUnPBudget2(int costtyid, String month, String condstr) throws Exception
	{
		double returnDouble = 0;

		StringBuffer sqls = new StringBuffer();
		sqls.append("SELECT SUM(MONEY) MONEY FROM BUDGETDETAILS BASE ");
		sqls.append("WHERE ");

		// 1、估算科目
		if (costtyid != 0)
		{
			sqls.append(" COSTTYPE = ");
			sqls.append(costtyid);
		}
		else
		{
			sqls.append(" COSTTYPE in (");
			sqls.append(toIdList(unp_costTypeID));
			sqls.append(")");
		}
		// 2、估算月
		sqls.append(" AND TO_CHAR(OCCURDATE,'yyyy-mm') = '");
		// The month must be in yyyy-mm form, e.g. 2013-01, to match TO_CHAR(OCCURDATE,'yyyy-mm').
		// condstr follows the closing quote directly, so it must be empty or start with a space
		// and AND.
		sqls.append(escapeLiteral(month));
		sqls.append("'");

		// 3、额外的条件
		sqls.append(condstr);

		returnDouble = dbm.executeQueryDouble(sqls.toString());

		return returnDouble;
	}
	
	/**
	 * 人工计划
	 * 
	 * @param month
	 *            月份
	 * @param condstr
	 *            从界面获取的查询条件
	 * @return
	 * @throws Exception
	 */
	private double getPBudget2(String month, String condstr) throws Exception
	{

		double returnDouble = 0;

		StringBuffer sqls = new StringBuffer();
		sqls.append("SELECT SUM(MONEY) MONEY FROM BUDGETDETAILS BASE ");
		sqls.append("WHERE COSTTYPE IN (");
		sqls.append(toIdList(p_costTypeID));
		sqls.append(")");
		// 2、估算月
		sqls.append(" AND TO_CHAR(OCCURDATE,'yyyy-mm') = '");
		sqls.append(escapeLiteral(month));
		sqls.append("'");
		// 3、额外的条件
		sqls.append(condstr);

		returnDouble = dbm.executeQueryDouble(sqls.toString());

		return returnDouble;
	}

	private Vector getCostType2() throws Exception
	{
		Vector v = null;

		StringBuffer sqls = new StringBuffer();
		sqls.append("SELECT COSTID AS ID,NAME FROM CFG_COSTTYPE WHERE costid in (" + toIdList(unp_costTypeID) + ")");
		v = dbm.executeQueryVector3(sqls.toString());

		return v;
	}

	private String toIdList(String ids)
	{
		// Each part is trimmed and parsed as a long, so " 10001, 10002" becomes "10001,10002"; an
		// empty or non-numeric part throws NumberFormatException.
		String[] parts = ids.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(parts[i].trim()));
		}
		return sb.toString();
	}

	private String escapeLiteral(String value)
	{
		// Doubles each single quote so the value stays inside a quoted SQL literal; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * double 保留两位小数
	 * 
	 * @param dv
	 * @return
	 */
	public double rounds(double dv)
	{
		// new BigDecimal(double) keeps the exact binary value, which is then rounded half-up to
		// two places; 1.125 gives 1.13.
		BigDecimal bd = new BigDecimal(dv);
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private String isLTZero(double money)
	{
		// -12.5 gives "超预算：12.5" with every minus sign stripped; zero or above gives "".
		String mark = "";
		if (money < 0)
		{
			mark = "超预算：" + money;
		}
		return mark.replace("-", "");
	}

	/**
	 * 保留两位小数
	 * 
	 * @param value
	 * @return
	 */
	private String formatValue(double value)
	{
		String val = "";
		DecimalFormat formatf = new DecimalFormat("0.00");
		// -0.0 also equals 0, so it prints "0.00"; other values use half-even rounding with no
		// grouping, e.g. 1234.5 gives "1234.50".
		if (value == 0)
		{
			val = "0.00";
		}
		else
		{
			val = formatf.format(value);
		}
		return val;
	}

}
