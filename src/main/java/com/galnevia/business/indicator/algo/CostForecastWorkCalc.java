/*
 * Produces a work-breakdown cost forecast from stored indicator rows. It takes the base column of
 * index_rpt_cost rows with sorttype 4 and indextype 4004, and the cpi of index_rpt_ev rows with
 * sorttype 15 and indextype 15256. Both are loaded into hm on the first calc call under object
 * type, object id and code. The staged forecast is the 4004 value divided by the CPI.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CostForecastWorkCalc extends AbstractCalc {
	private HashMap hm =null;
	
	private void init(){
		hm = new HashMap();
		try {
			String cond = "";
			if(realtime)
			cond = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID=" + obj.objectid;
			//工作分解预测
			Vector vt=dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, base from index_rpt_cost where sorttype = 4 and indextype = 4004" +
					cond
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_4004", ht.get("BASE").toString());
			}
			//CPI
			vt=dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, cpi from index_rpt_ev where sorttype = 15 and indextype = 15256" +
					cond
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_15256", ht.get("CPI").toString());
			}
		} catch (Exception e) {
			// A failure in the CPI query keeps the 4004 values, so forecasts then fall back to the
			// undivided value.
			e.printStackTrace();
		}			
	}
	
	private double getNumber(String key){
		double result = 0;
		Object obj_result = null;
		obj_result = hm.get(key);
		if (obj_result != null && !obj_result.toString().equals("") && !obj_result.toString().equalsIgnoreCase("null")) {
			result = Double.parseDouble(obj_result.toString());
		}
		return result;
	}

	@Override
	public void calc() {
		if(hm==null)
			init();
		// Objects without a 4004 row stage no row at all.
		if(hm.get(obj.objecttype + "_" + obj.objectid + "_4004")==null){
			return;
		}
		//工作分解预测
		double first = getNumber(obj.objecttype + "_" + obj.objectid + "_4004");
		//项目基准费用
		int base = 0;
		//项目计划费用
		int plan = 0;
		//目前实际费用
		int actual = 0;
		//CPI
		double cpi = getNumber(obj.objecttype + "_" + obj.objectid + "_15256");
		// Example: 900 with CPI 1.5 gives 600. A zero or absent CPI keeps 900.
		double forcast = cpi==0?first:first/cpi;
		
		context.setClrClause("delete from  index_rpt_cost where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid +
			" and sorttype = " + sorttype + " and indextype=" + indicatortype);
		context.setSrcName("index_rpt_cost");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer sb = new StringBuffer();
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		// The 4004 value goes only into forcast; the first column is written as 0.
		sb.append(",").append(0).append(",").append(base).append(",").append(plan).append(",").append(actual).append(",").append(forcast);
		context.setValList(sb.toString());
	}

	@Override
	public void calcStandard(int id) {
	}
}
