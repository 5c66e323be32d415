/*
 * For each project, computes what percentage of the contract budget belongs to milestone-linked
 * tracking entries whose plan date falls before the milestone phase's plan start plus the entry's
 * delay. Only contracts with contracttypeid 0 in fin_cbs_baseinfo are summed. initProject fills hm
 * in three passes that share it: totals go under "<projectid>_total", the tracked sums under
 * "<projectid>_forecast", and the final percentage under the bare project id. getVari reads the
 * first two back in the last pass.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 预测完工超期状况，以金额交付物计算
 */

public class ALGOLForcastDelay extends ALGOLBase {
	/**
	 * Returns 0 when the key is absent, so a project with no summed rows yields 0 instead of
	 * failing.
	 */
	private double getVari(String key) {
		double ret = 0;
		
		Object o=hm.get(key);
		if(o!=null)
			ret=Double.parseDouble(o.toString());
		
		return ret;
	}
	
	private void initProject() {
		hm = new HashMap<String,String>();

		try {
			String sql = "";

			// 实时取数时，使用过滤条件
			if (realtime) {
				sql = " and b.projectid=" + obj.objectid + " ";
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3("select b.projectid, sum(a.sumfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_baseinfo a where a.delflag = 0 and a.contractid = b.contractid"
							+ sql
							+ " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)"
							+ " group by b.projectid");

			for (Hashtable<String, Object> one : data) {
	
				hm.put(one.get("PROJECTID").toString() + "_total", one.get(
						"BUDGET").toString());
				
			}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data2 = dbm
					.executeQueryVector3("select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track a where a.delflag = 0 and a.contractid = b.contractid"
							+ sql
							+ " and exists(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)"+" and a.relmilestone>0 and a.plandate<(select p.planstartdate from pj_phase p where p.phaseid=a.relmilestone)+a.reldelay"
							+ " group by b.projectid");

			for (Hashtable<String, Object> one : data2) {
	
				hm.put(one.get("PROJECTID").toString() + "_forecast", one.get(
						"BUDGET").toString());
				
			}
			
			//计算
			if(realtime){
				// sql is rebuilt because pj_baseinfo is filtered on its own projectid column,
				// without the b. alias used above.
				sql=" and projectid="+ obj.objectid+" ";}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> plans=dbm.executeQueryVector3("select type, PROJECTID objectid from pj_baseinfo where delflag = 0"+sql);
						
			for(Hashtable<String,Object> one:plans){
				double plan=getVari(one.get("OBJECTID").toString()+"_total");
				double course=getVari(one.get("OBJECTID").toString()+"_forecast");
				
				// For example, a total of 200 and a forecast of 50 give 50*100/200 = 25. A total
				// that is 0 or missing leaves 0 and skips the division.
				double obj=0;
				if(plan>0)
					obj=course*100/plan;
				
				// The _total and _forecast helper keys stay in hm alongside the results.
				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init() {
		if(obj.objecttype==0||obj.objecttype==1)
			initProject();
	}

	@Override
	public void calc() {

	}

	@Override
	public void calcStandard(int standard) {

	}
}
