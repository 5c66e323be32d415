/*
 * Stages an index_rpt_cost row whose base column comes from hm under the bare object id, with the
 * other cost columns written as 0. init only creates an empty map. calc therefore stages a row
 * only when hm holds an entry for obj.objectid.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;

public class CostBudgetCalc extends AbstractCalc {
	private HashMap hm =null;
	
	private void init(){
		hm = new HashMap();
	}
	
	/**
	 * Missing, empty or "null" values read as 0. Other non-numeric text throws
	 * NumberFormatException.
	 */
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
		// Unlike the other cost calculators, this key carries no suffix.
		if(hm.get(String.valueOf(obj.objectid))==null){
			return;
		}
		//申请费用
		int first = 0;
		//项目基准费用
		double base = getNumber(String.valueOf(obj.objectid));
		//项目计划费用
		int plan = 0;
		//目前实际费用
		int actual = 0;
		//预测完工费用
		int forcast = 0;
		
		context.setClrClause("delete from  index_rpt_cost where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid +
			" and sorttype = " + sorttype + " and indextype=" + indicatortype);
		context.setSrcName("index_rpt_cost");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer sb = new StringBuffer();
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		sb.append(",").append(first).append(",").append(base).append(",").append(plan).append(",").append(actual).append(",").append(forcast);
		context.setValList(sb.toString());
	}

	@Override
	public void calcStandard(int id) {
	}
}
