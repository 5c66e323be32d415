/*
 * Builds one row per project of contract plan totals and writes it through the inherited context
 * as delete, field and value text. The first calc or calcStandard call runs init, which sums
 * planfee three ways: current tracking, the earliest version in history and the latest version in
 * history. It caches the three sums in hm, and later objects are served from that cache. calc and
 * calcStandard read the current object's three sums and set the clear clause, target table, field
 * list and value list on context.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IncomeContractPlanCalc extends AbstractCalc{
	

	
	/**
	 * Maps "<projectid>_plan", "_first" and "_base" to the summed value as text. The key carries
	 * only the project id, not the object type.
	 */
	private HashMap hm = null;
	
	private void init()
	{
		hm = new HashMap();
		try {
			String extsql="";
			// In realtime mode every query is limited to the current object's project, so the
			// cached map holds only that project.
			if (realtime){
				extsql=" and b.projectid="+String.valueOf(obj.objectid)+" ";
			}

			// Current plan: planfee from fin_cbs_track summed per project, over contracts linked
			// through fin_cbs_wbs_relation whose fin_cbs_baseinfo row is undeleted with
			// contracttypeid 0.
			Vector sl0 = dbm.executeQueryVector3(
					"select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track a " +
					"where a.delflag = 0 and a.contractid = b.contractid" + extsql +
					" and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
					" group by b.projectid");
			for (Iterator it = sl0.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("PROJECTID").toString()+"_plan",h.get("BUDGET").toString());
			}
			// First: the same sum over fin_cbs_track_his rows at each contract's lowest
			// contractver.
			Vector sl11 = dbm.executeQueryVector3(
					"select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track_his a " +
					"where a.contractver=(select min(h.contractver) from fin_cbs_track_his h where h.contractid = a.contractid)" +
					" and a.delflag = 0 and a.contractid = b.contractid" + extsql +
					" and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
					" group by b.projectid");
			for (Iterator it = sl11.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("PROJECTID").toString()+"_first",h.get("BUDGET").toString());
			}
			// Base: the same sum at each contract's highest contractver. For a contract with a
			// single history version, first and base are equal.
			Vector sl12 = dbm.executeQueryVector3(
					"select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track_his a " +
					"where a.contractver=(select max(h.contractver) from fin_cbs_track_his h where h.contractid = a.contractid)" +
					" and a.delflag = 0 and a.contractid = b.contractid" + extsql +
					" and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" +
					" group by b.projectid");
			for (Iterator it = sl12.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("PROJECTID").toString()+"_base",h.get("BUDGET").toString());
			}
		} catch (Exception e) {
			// A failed query is printed, and rows loaded before the failure are dropped. hm is left
			// null, so nothing is written and the next call loads it again.
			hm = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key, empty text or the text "null" gives 0. Anything else is parsed, so "1500.5"
	 * becomes 1500.5.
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

		// Projects with no current tracking total are skipped, and nothing is set on context for
		// them. A missing first or base is written as 0.
		if (hm.get(String.valueOf(obj.objectid)+"_plan")==null) return;
		
		double f = getNumber(String.valueOf(obj.objectid)+"_first");
		double b = getNumber(String.valueOf(obj.objectid)+"_base");
		double p = getNumber(String.valueOf(obj.objectid)+"_plan");
		
		// The clear clause matches the written row by objecttype, objectid, sorttype and
		// indextype.
		context.setClrClause("delete from  index_base_income where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid + " and sorttype = " + sorttype+" and indextype="+indicatortype);
		context.setSrcName("index_base_income");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual");
		StringBuffer values = new StringBuffer();
		// Values follow the field list order. For type 1, id 42, sorttype 3, indicatortype 7, f
		// 100, b 120 and p 150 the list is "1,42,3,7,100.0,120.0,150.0,0".
		values.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		values.append(",").append(f);
		values.append(",").append(b);
		values.append(",").append(p);
		values.append(",").append(0);
		context.setValList(values.toString());
	}
	
	/**
	 * Unlike calc, this has no _plan check, so an object with no data still gets a row of zeros. t
	 * is used as indextype in both the delete and the values.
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
		// Actual and forcast are both written as 0.
		values.append(",").append(0);
		values.append(",").append(0);
		context.setValList(values.toString());
	}
}
