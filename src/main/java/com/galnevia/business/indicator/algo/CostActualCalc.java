/*
 * Sums FEEDETAILS money per project and stages one index_rpt_cost row with that sum in the actual
 * column. Only cost subjects whose cfg_financeaccountpara entry with paraid 0 has a labor value in
 * context.getCostType() are counted. The sums are loaded into hm on the first calc call and looked
 * up by project id plus "_actual".
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CostActualCalc extends AbstractCalc {
	private HashMap hm =null;
	
	private void init(){
		hm = new HashMap();
		try {
			String cond = "";
			if(realtime)
			cond = " and a.projectid=" + obj.objectid + " ";
			Vector vt=dbm.executeQueryVector3("select a.projectid, sum(a.MONEY) BUDGET from FEEDETAILS a where a.delflag = 0" +
					cond +
					" and exists(select d.financetypeid " +
					" from cfg_financeaccountpara d where  d.paraid = 0 and  d.financetypeid = a.COSTSUBJECT and d.labor in (" + context.getCostType() + "))" +
					" group by a.projectid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("PROJECTID").toString() + "_actual", ht.get("BUDGET").toString());
			}
		} catch (Exception e) {
			// On failure hm keeps whatever was loaded before it, and projects without an entry are
			// skipped by calc.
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
		// A project without fee rows stages nothing: no clear clause, table, fields or values are
		// set.
		if(hm.get(String.valueOf(obj.objectid)+"_actual")==null){
			return;
		}
		//申请费用
		int first = 0;
		//项目基准费用
		int base = 0;
		//项目计划费用
		int plan = 0;
		//目前实际费用
		double actual = getNumber(String.valueOf(obj.objectid)+"_actual");
		//预测完工费用
		int forcast = 0;
		
		context.setClrClause("delete from  index_rpt_cost where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid +
			" and sorttype = " + sorttype + " and indextype=" + indicatortype);
		context.setSrcName("index_rpt_cost");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer sb = new StringBuffer();
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		// Only actual carries data here; first, base, plan and forcast are written as 0.
		sb.append(",").append(first).append(",").append(base).append(",").append(plan).append(",").append(actual).append(",").append(forcast);
		context.setValList(sb.toString());
	}

	@Override
	public void calcStandard(int id) {
	}
}
