/*
 * Builds one row per project of planned budget totals and writes it through the inherited context
 * as delete, field and value text. The first calc or calcStandard call runs init, which sums
 * planbudget for paraid 1 three ways: current budget, the earliest project version in history and
 * the latest. The sums are cached in hm for every later object. calc writes only projects that
 * have a current total, to index_base_income. calcStandard writes any object, using a caller-given
 * index type, to index_rpt_income.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IncomePlanCalc extends AbstractCalc{
	

	
	/**
	 * Stays null until the first calc or calcStandard call, then is reused for every later object.
	 * A failed load leaves it null.
	 */
	private HashMap hm = null;
	
	private void init()
	{
		hm = new HashMap();
		try {
			String extsql="";
			if (realtime){
				// In realtime mode every query is limited to the current object's project, so the
				// cache holds only that project.
				extsql=" and a.projectid="+String.valueOf(obj.objectid)+" ";
			}
			// Current plan: planbudget summed per project from pj_financebudget. It counts only
			// finance types listed in cfg_financeaccountpara for paraid 1 that are not the parent
			// of any other paraid-1 type.
			Vector sl = dbm.executeQueryVector3(
					"select a.projectid, sum(a.planbudget) BUDGET from pj_financebudget a " +
					"where a.delflag = 0 and a.paraid = 1" + extsql +
					" and not exists(select c.financetypeid from cfg_financeaccountpara c where  c.paraid = 1 and c.PARENTFINANCETYPEID = a.FINANCETYPEID)" +
					" and exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 1 and d.financetypeid = a.FINANCETYPEID )" +
					" group by a.projectid");
			for (Iterator it = sl.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("PROJECTID").toString()+"_plan",h.get("BUDGET").toString());
			}
			// First: the same filters over pj_financebudget_his at each project's lowest
			// projectVer among its paraid-1 rows.
			Vector sl1 = dbm.executeQueryVector3(
					"select a.projectid, sum(a.planbudget) BUDGET from pj_financebudget_his a " +
					"where a.projectVer=(select min(b.projectVer) from pj_financebudget_his b where b.projectid = a.projectid and b.paraid = 1)" +
					" and a.delflag = 0 and a.paraid = 1" + extsql +
					" and not exists(select c.financetypeid from cfg_financeaccountpara c where  c.paraid = 1 and c.PARENTFINANCETYPEID = a.FINANCETYPEID)" +
					" and exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 1 and d.financetypeid = a.FINANCETYPEID )" +
					" group by a.projectid");
			for (Iterator it = sl1.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("PROJECTID").toString()+"_first",h.get("BUDGET").toString());
			}
			
			// Base: the same filters at each project's highest projectVer. A project with one
			// history version gets equal first and base.
			Vector sl11 = dbm.executeQueryVector3(
					"select a.projectid, sum(a.planbudget) BUDGET from pj_financebudget_his a " +
					"where a.projectVer=(select max(b.projectVer) from pj_financebudget_his b where b.projectid = a.projectid and b.paraid = 1)" +
					" and a.delflag = 0 and a.paraid = 1" + extsql +
					" and not exists(select c.financetypeid from cfg_financeaccountpara c where  c.paraid = 1 and c.PARENTFINANCETYPEID = a.FINANCETYPEID)" +
					" and exists(select d.financetypeid  from cfg_financeaccountpara d where  d.paraid = 1 and d.financetypeid = a.FINANCETYPEID )" +
					" group by a.projectid");
			for (Iterator it = sl11.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("PROJECTID").toString()+"_base",h.get("BUDGET").toString());
			}
		} catch (Exception e) {
			// A failed query is printed, and whatever was loaded is dropped. hm is left null, so
			// nothing is written and the next call loads it again.
			hm = null;
			e.printStackTrace();
		}		
	}
	
	/**
	 * A missing key, empty text or the text "null" gives 0. Other text is parsed, so "2000"
	 * becomes 2000.0.
	 */
	private double getNumber(String md5)
	{
		double d = 0;
		Object v=hm.get(md5);
		if (v!=null&&!v.toString().equals("")&&!v.toString().equalsIgnoreCase("null")) d=Double.parseDouble(v.toString());
		
		return d;		
	}
	
	public void calc()
	{
		if (hm==null) init();
		if (hm==null) return;
		
		// Projects with no current budget total are skipped and nothing is set on context. A
		// missing first or base is written as 0.
		if (hm.get(String.valueOf(obj.objectid)+"_plan")==null) return;
		
		double f = getNumber(String.valueOf(obj.objectid)+"_first");
		double b = getNumber(String.valueOf(obj.objectid)+"_base");
		double p = getNumber(String.valueOf(obj.objectid)+"_plan");
		
		// The delete matches the written row by objecttype, objectid, sorttype and indextype.
		context.setClrClause("delete from  index_base_income where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid + " and sorttype = " + sorttype+" and indextype="+indicatortype);
		context.setSrcName("index_base_income");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual");
		StringBuffer values = new StringBuffer();
		// Values follow the field list order. For type 1, id 42, sorttype 3, indicatortype 7, f
		// 800, b 900 and p 950 the list is "1,42,3,7,800.0,900.0,950.0,0".
		values.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		values.append(",").append(f);
		values.append(",").append(b);
		values.append(",").append(p);
		values.append(",").append(0);
		context.setValList(values.toString());
	}
	
	/**
	 * Unlike calc, this has no _plan check, so objects without budget rows get zeros. t replaces
	 * indicatortype in both the delete and the values.
	 */
	public void calcStandard(int t)
	{
		if (hm==null) init();
		if (hm==null) return;
		
		double f = getNumber(String.valueOf(obj.objectid)+"_first");
		double b = getNumber(String.valueOf(obj.objectid)+"_base");
		double p = getNumber(String.valueOf(obj.objectid)+"_plan");
		
		context.setClrClause("delete from  index_rpt_income where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid + " and sorttype = " + sorttype+" and indextype="+t);
		context.setSrcName("index_rpt_income");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer values = new StringBuffer();
		values.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(t);
		values.append(",").append(f);
		values.append(",").append(b);
		values.append(",").append(p);
		values.append(",").append(0);
		// Actual and forcast are written as 0.
		values.append(",").append(0);
		context.setValList(values.toString());
	}
}
