/*
 * Builds one cost-indicator row for the current object. On first use it loads per-project budget
 * sums from three queries into a map, then calc reads this object's three sums. It then fills the
 * context with a delete clause, a table name, a field list and a value list for index_rpt_cost.
 * Only cost subjects whose labor value is in context.getCostType() are summed. When realtime is
 * set, only the current object's project is loaded.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CostPlanCalc extends AbstractCalc {
	/**
	 * Keys are the project id plus "_plan", "_first" or "_base", mapped to the sum as a string;
	 * null means not loaded yet or loading failed.
	 */
	private HashMap hm =null;
	
	private void init(){
		hm = new HashMap();
		try {
			String cond = "";
			if(realtime)
			cond = " and a.projectid=" + obj.objectid + " ";
			Vector vt=dbm.executeQueryVector3("select a.projectid, sum(a.MONEY) BUDGET from BUDGETDETAILS a where a.delflag = 0 " +
					cond +
					" and exists(select d.financetypeid " +
					" from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor in (" + context.getCostType() +  "))" +
					" group by a.projectid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("PROJECTID").toString() + "_plan", ht.get("BUDGET").toString());
			}
			// "_first" sums planbudget at each project's lowest projectVer in pj_budget_his.
			vt=dbm.executeQueryVector3("select a.projectid, sum(a.planbudget) BUDGET from pj_budget_his a where a.projectVer=(select min(b.projectVer) from pj_budget_his b where b.projectid = a.projectid ) " +
					cond +
					" and exists(select d.financetypeid " +
					" from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor in (" + context.getCostType() + "))" +
					" group by a.projectid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("PROJECTID").toString() + "_first", ht.get("BUDGET").toString());
			}
			// "_base" uses each project's highest projectVer instead.
			vt=dbm.executeQueryVector3("select a.projectid, sum(a.planbudget) BUDGET from pj_budget_his a where a.projectVer=(select max(b.projectVer) from pj_budget_his b where b.projectid = a.projectid ) " +
					cond +
					" and exists(select d.financetypeid " +
					" from cfg_financeaccountpara d where  d.paraid = 0 and d.financetypeid = a.COSTSUBJECT and d.labor in (" + context.getCostType() + "))" +
					" group by a.projectid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("PROJECTID").toString() + "_base", ht.get("BUDGET").toString());
			}
		} catch (Exception e) {
			// A failed query leaves the map null, so calc writes nothing and tries init again on
			// its next call.
			hm = null;
			e.printStackTrace();
		}			
	}
	
	/**
	 * A missing, empty or "null" value reads as 0, so a project with no history gets first and
	 * base of 0.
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
		if(hm==null)
			return;
		// Without a "_plan" entry no BUDGETDETAILS rows matched, so no row is prepared; for
		// example, object 42 needs key "42_plan".
		if(hm.get(String.valueOf(obj.objectid)+"_plan")==null){
			return;
		}
		//申请费用
		double first = getNumber(String.valueOf(obj.objectid)+"_first");
		//项目基准费用
		double base = getNumber(String.valueOf(obj.objectid)+"_base");
		//项目计划费用
		double plan = getNumber(String.valueOf(obj.objectid)+"_plan");
		//目前实际费用
		int actual = 0;
		//预测完工费用
		int forcast = 0;
		
		// Clearing the object's old row for this sort and indicator type keeps the insert from
		// duplicating it; actual and forcast are always written as 0.
		context.setClrClause("delete from  index_rpt_cost where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid +
			" and sorttype = " + sorttype + " and indextype=" + indicatortype);
		context.setSrcName("index_rpt_cost");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		StringBuffer sb = new StringBuffer();
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		sb.append(",").append(first).append(",").append(base).append(",").append(plan).append(",").append(actual).append(",").append(forcast);
		context.setValList(sb.toString());
	}

	/**
	 * Does nothing for any id.
	 */
	@Override
	public void calcStandard(int id) {
	}
}
