/*
 * Computes per object the difference between income figures and cost figures for the first, base
 * and plan columns. Both are read from index rows already stored in index_rpt_income and
 * index_rpt_cost. The first calc call runs init, which caches three values per source row in hm.
 * calc subtracts cost from income column by column and writes one index_rpt_income row.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IncomePlanProfitCalc extends AbstractCalc{
	

	
	private HashMap hm = null;
	
	private void init()
	{
		hm = new HashMap();
		try {
			String extsql="";
			if (realtime){
				// In realtime mode only the current object's rows are loaded.
				extsql=" and OBJECTTYPE="+String.valueOf(obj.objecttype)+" and OBJECTID="+String.valueOf(obj.objectid);
			}
			Vector sl = dbm.executeQueryVector3(
					"select objecttype, objectid, sorttype, indextype, first, base, plan" +
					" from index_rpt_income where sorttype = 8 and indextype = 8256" +
					extsql);
			for (Iterator it = sl.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				// Each income row yields three keys, "<objecttype>_<objectid>_8256_FIRST", "_BASE"
				// and "_PLAN".
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+8256+"_FIRST",h.get("FIRST").toString());
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+8256+"_BASE",h.get("BASE").toString());
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+8256+"_PLAN",h.get("PLAN").toString());
			}
			Vector sl1 = dbm.executeQueryVector3(
					"select objecttype, objectid, sorttype, indextype, first, base, plan" +
					" from index_rpt_cost where sorttype = 4 and indextype = 4006" +
					extsql);
			for (Iterator it = sl1.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				// Cost rows use 4006 in place of 8256, keeping them apart from an object's income
				// keys.
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+4006+"_FIRST",h.get("FIRST").toString());
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+4006+"_BASE",h.get("BASE").toString());
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+4006+"_PLAN",h.get("PLAN").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			hm = null;
		}
	}
	
	/**
	 * A missing key, empty text or the text "null" gives 0, so an absent side counts as zero.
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
		// Only a failed load returns early. Missing inputs count as 0, so an object with no rows
		// gets all zeros.
		if (hm==null) init();
		if (hm==null) return;
		
		double zfir = getNumber(obj.objecttype+"_"+obj.objectid+"_"+8256+"_FIRST");
		double cfir = getNumber(obj.objecttype+"_"+obj.objectid+"_"+4006+"_FIRST");
		double zbas = getNumber(obj.objecttype+"_"+obj.objectid+"_"+8256+"_BASE");
		double cbas = getNumber(obj.objecttype+"_"+obj.objectid+"_"+4006+"_BASE");
		double zpla = getNumber(obj.objecttype+"_"+obj.objectid+"_"+8256+"_PLAN");
		double cpla = getNumber(obj.objecttype+"_"+obj.objectid+"_"+4006+"_PLAN");
		
		context.setClrClause("delete from  index_rpt_income where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid + " and sorttype = " + sorttype+" and indextype="+indicatortype);
		context.setSrcName("index_rpt_income");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer values = new StringBuffer();
		values.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		// Each column is income minus cost. With zpla 1000 and cpla 700, plan is written as 300.0,
		// and with no cost rows the income values pass through unchanged.
		values.append(",").append(zfir-cfir);
		values.append(",").append(zbas-cbas);
		values.append(",").append(zpla-cpla);
		values.append(",").append(0);
		values.append(",").append(0);
		context.setValList(values.toString());
	}
	
	/**
	 * Does nothing and leaves context unchanged.
	 */
	public void calcStandard(int t)
	{
	}
}
