/*
 * Computes a forecast figure per object as an income plan minus a cost forecast, both read from
 * index rows already stored in index_rpt_income and index_rpt_cost. The first calc call runs init,
 * which caches both inputs in hm, keyed by object type, object id and index type. calc then writes
 * one index_rpt_income row whose only nonzero column is forcast. Those input rows must be present
 * before calc runs.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IncomeForecastProfitCalc extends AbstractCalc{
	

	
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
					"select objecttype, objectid, sorttype, indextype, plan" +
					" from index_rpt_income where sorttype = 8 and indextype = 8256" +
					extsql);
			for (Iterator it = sl.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				// The key is "<objecttype>_<objectid>_8256", holding the plan. The cost rows use
				// suffix 4256, so an object's two inputs never share a key.
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+8256,h.get("PLAN").toString());
			}
			Vector sl1 = dbm.executeQueryVector3(
					"select objecttype, objectid, sorttype, indextype, forcast" +
					" from index_rpt_cost where sorttype = 4 and indextype = 4256" +
					extsql);
			for (Iterator it = sl1.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("OBJECTTYPE").toString()+"_"+h.get("OBJECTID").toString()+"_"+4256,h.get("FORCAST").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			hm = null;
		}
	}
	
	private double getNumber(String md5)
	{
		double d = 0;
		Object v=hm.get(md5);
		if (v!=null&&!v.toString().equals("")&&!v.toString().equalsIgnoreCase("null")) d=Double.parseDouble(v.toString());
		
		return d;		
	}
	
	public void calc()
	{
		// Only a failed load returns early. An object with neither input row still gets a row with
		// forcast 0.
		if (hm==null) init();
		if (hm==null) return;
		
		// zi is the income plan and li the cost forecast. With zi 500 and li 320, forcast is
		// written as 180.0.
		double zi = getNumber(obj.objecttype+"_"+obj.objectid+"_"+8256);
		double li = getNumber(obj.objecttype+"_"+obj.objectid+"_"+4256);
		
		context.setClrClause("delete from  index_rpt_income where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid + " and sorttype = " + sorttype+" and indextype="+indicatortype);
		context.setSrcName("index_rpt_income");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer values = new StringBuffer();
		values.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		values.append(",").append(0);
		values.append(",").append(0);
		values.append(",").append(0);
		values.append(",").append(0);
		values.append(",").append(zi-li);
		context.setValList(values.toString());
	}
	
	/**
	 * Does nothing and leaves context unchanged.
	 */
	public void calcStandard(int t)
	{
	}
}
