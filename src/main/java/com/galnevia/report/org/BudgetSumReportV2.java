/*
 * Builds a monthly summary from BUDGETDETAILS or FEEDETAILS, depending on tableName, with one row
 * per finance account ID in unp_costTypeID. For each ID, getData reads the account's name and
 * sequencekey from cfg_financeaccountpara. It then gathers every undeleted account whose key
 * starts with that sequencekey, minus those in uncosttype, and sums MONEY per month over that set.
 * Only four-character keys add to the grand total, and the grand-total row is returned first.
 */
package com.galnevia.report.org;

import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class BudgetSumReportV2 extends AbstractReportGenerator
{
	// 非人工科目，默认取所有
	private String unp_costTypeID = "10001,10002,10003,10004,10005,10006,10007,10008,10009,10010";
	// 人工科目
	private String p_costTypeID = "1,2,3,4,5,6,7,8,9,10";

	private String monthList = "";
	
	// 不显示的科目Id
	private String uncosttype;
	/**
	 * Goes into the FROM clause as is; after the no-argument constructor it stays empty until
	 * setTableName is called.
	 */
	private String tableName = "";
	public BudgetSumReportV2(){
		
	}
	public BudgetSumReportV2(int costmanageType)
	{
		// 45 selects BUDGETDETAILS; any other value selects FEEDETAILS.
		if(costmanageType==45)//预算
		{
			tableName="BUDGETDETAILS";
		}else//实际
		{
			tableName="FEEDETAILS";
		}
	}

	/** 设置非人工科目的id，逗号隔开 */
	public void setUNPcostTypeID(String muCosttyid)
	{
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

		result.setColNameList("type,month1,month2,month3,month4,month5,month6,month7,month8,month9,month10,month11,month12,isChartData,isSpace");

		return result;
	}

	@Override
	protected Vector getData(String condstr) throws Exception
	{
		Vector v = new Vector();
		String[] months = monthList.split(",");
		// One slot per MONTH column, so more than twelve months throws
		// ArrayIndexOutOfBoundsException.
		double[] sumMonthTotal = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		// 取有多少个非人工科目类型
		String[] unpcosttype=  unp_costTypeID.split(",");
		
		for(int a=0;a<unpcosttype.length;a++)
		{
			Hashtable unpTotalHt = new Hashtable();
			String unp=unpcosttype[a];
			// 非人工计划
			if(!unp.equals("0"))
			{
				String child="";
				Vector cos = this.getFinancetypeId(unp);
				for(Iterator itc = cos.iterator();itc.hasNext();)
		        {
					Hashtable cosT = (Hashtable)itc.next();
					// TYPE takes the NAME of the last row returned; if nothing matches, the row
					// has no TYPE key.
					unpTotalHt.put("TYPE", cosT.get("NAME").toString());
					
		        }
				String sequencekey=getSequencekey(unp);
				// Feeds getPBudget2's IN clause, so each month covers this account and every
				// account under its key prefix.
				String fnanceid=getAllFinancetypeid(sequencekey);
				for (int i = 0; i < months.length; i++)
				{
					String month = months[i];
					double noBudget = this.getPBudget2(month, condstr,fnanceid); 
					// 只有顶级科目计入总计
					if(sequencekey.length()==4){
						sumMonthTotal[i] += noBudget;
					}		
					unpTotalHt.put("MONTH" + (i + 1), formatValue(noBudget));// 保留两位小数					
					
				}
				unpTotalHt.put("ISCHARTDATA", false);// 合计行不参与图表的显示
				if(null!=sequencekey){
					// One indent level per four key characters, e.g. "00010002" gives 2.
					unpTotalHt.put("ISSPACE", new Integer(sequencekey.length()/4));// 子级别
				}else{
					unpTotalHt.put("ISSPACE",0);
				}				
				v.add(unpTotalHt);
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
		sumVt.addAll(v);
		return sumVt;
	}
	/*
	 * 根据财务科目ID查询其科目层次
	 * @param costid 财务科目ID
	 * @return
	 */
	public String getSequencekey(String costid)
	{
		// Every exception, SQLException included, is rethrown unchecked, so getData stops on any
		// lookup error.
		String sql="select sequencekey from cfg_financeaccountpara where FINANCETYPEID='"+escapeLiteral(costid)+"'";
		String result="";
		try {
			result=dbm.executeQueryString(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	/*
	 * 根据财务层次查询包含的财务科目ID
	 * @param sequencekey 科目层次
	 * @return
	 */
	public String getAllFinancetypeid(String sequencekey)
	{
		// LIKE key% matches the key itself and every longer key with that prefix, e.g. "0001"
		// matches "00010003".
		String sql="SELECT FINANCETYPEID,sequencekey FROM cfg_financeaccountpara  cfg where cfg.delflag=0 and cfg.sequencekey like '"+escapeLiteral(sequencekey)+"%'";
		Vector result=null;
		// Starting from -1 keeps the IN list non-empty even when every match is excluded.
		String all="-1";
		try {
			result=dbm.executeQueryVector3(sql);
			for(Iterator itf = result.iterator();itf.hasNext();)
			{
				Hashtable h = (Hashtable)itf.next();
				String fs_text = (String)h.get("FINANCETYPEID");
				// Commas on both sides match whole IDs only: with uncosttype "7,9", ID 9 is
				// skipped but 19 is kept.
				if(null!=uncosttype && ("," + uncosttype + ",").contains("," + fs_text + ",")){
					
				}else{
					String sk_text = (String)h.get("SEQUENCEKEY");
					all+=","+fs_text;
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return all;
	}
	/*
	 * 科目分类
	 * @param costtyid 科目类别
	 * @return
	 */
	private Vector getFinancetypeId(String costtyid) throws Exception
	{
		Vector v = null;

		StringBuffer sqls = new StringBuffer();
		sqls.append("SELECT FINANCETYPEID AS ID,NAME FROM cfg_financeaccountpara WHERE delflag=0 and  FINANCETYPEID in (" + toIdList(costtyid) + ")");
		v = dbm.executeQueryVector3(sqls.toString());

		return v;
	}
	
	private double getPBudget2(String month, String condstr,String id) throws Exception
	{		
		double returnDouble = 0;

		StringBuffer sqls = new StringBuffer();
		// id is inserted as given, and condstr follows the month quote directly, so condstr must
		// be empty or start with a space and AND.
		sqls.append("SELECT SUM(MONEY) MONEY FROM "+tableName+" BASE ");
		sqls.append("WHERE costsubject IN (");
		sqls.append(id);
		sqls.append(") AND TO_CHAR(OCCURDATE,'yyyy-mm') = '");
		sqls.append(escapeLiteral(month));
		sqls.append("'");
		// 3、额外的条件
		sqls.append(condstr);

		returnDouble = dbm.executeQueryDouble(sqls.toString());

		return returnDouble;
	}

	/**
	 * 非人工计划统计
	 * @param costtyid 科目
	 * @param month 时间
	 * @param condstr 查询sql
	 * @return
	 * @throws Exception
	 */
	private double getUnPBudget2(int costtyid, String month, String condstr) throws Exception
	{
		double returnDouble = 0;

		StringBuffer sqls = new StringBuffer();
		// Reads BUDGETDETAILS whatever tableName holds; costtyid 0 covers every ID in
		// unp_costTypeID.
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
		// Each part is trimmed and parsed as a long, so " 7, 9" becomes "7,9"; a non-numeric part
		// throws NumberFormatException.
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
		BigDecimal bd = new BigDecimal(dv);
		// The exact binary value is rounded half-up to two places; 1.125 gives 1.13.
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private String isLTZero(double money)
	{
		// -12.5 gives "超预算：12.5"; zero or above gives "".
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
		// -0.0 also equals 0 and prints "0.00"; other values use half-even rounding, e.g. 1234.5
		// gives "1234.50".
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
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		// Replaces the table chosen by the constructor.
		this.tableName = tableName;
	}
	public String getUncosttype() {
		return uncosttype;
	}
	public void setUncosttype(String uncosttype) {
		// Comma-separated account IDs, compared as whole strings against FINANCETYPEID.
		this.uncosttype = uncosttype;
	}

}
