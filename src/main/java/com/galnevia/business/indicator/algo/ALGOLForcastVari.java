/*
 * For each project, reports in percent how far the forecast (indextype 1259, FORCAST) exceeds the
 * plan (indextype 1256, PLAN) in index_rpt_work. initProject first stores both values in hm under
 * "<id>_1259" and "<id>_1256". It then walks the pj_baseinfo projects, reads the values back
 * through getVari and writes the percentage under the bare id. init runs this only for object type
 * 1.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 预测完工超额状况
 */
public class ALGOLForcastVari extends ALGOLBase {

	/**
	 * Absent keys read as 0, which sends a project without rows into the plan-not-positive branch
	 * below.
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
				sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID="
						+ obj.objectid;
			}

			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3("select objecttype, objectid, forcast from index_rpt_work where sorttype=1 and indextype=1259"
							+ sql);

			for (Hashtable<String, Object> one : data) {
				double obj = Double.parseDouble(one.get("FORCAST").toString());
	
				hm.put(one.get("OBJECTID").toString()+"_"+1259, String.valueOf(obj));
			}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data2 = dbm
					.executeQueryVector3("select objecttype, objectid, plan from index_rpt_work where sorttype=1 and indextype=1256"
							+ sql);

			for (Hashtable<String, Object> one : data2) {
				double obj=Double.parseDouble(one.get("PLAN").toString());
	
				hm.put(one.get("OBJECTID").toString()+"_"+1256, String.valueOf(obj));
			}
			
			//计算
			if(realtime){
				// pj_baseinfo is filtered by its projectid column, so the earlier
				// OBJECTTYPE/OBJECTID filter is replaced.
				sql=" and projectid="+ obj.objectid+" ";}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> plans=dbm.executeQueryVector3("select type, PROJECTID objectid from pj_baseinfo where delflag = 0"+sql);
						
			for(Hashtable<String,Object> one:plans){
				double fore=getVari(one.get("OBJECTID").toString()+"_"+1259);
				double plan=getVari(one.get("OBJECTID").toString()+"_"+1256);
				
				double obj=0;
				// For example, a forecast of 120 and a plan of 100 give (120-100)*100/100 = 20. A
				// plan that is 0 or missing yields 100.
				if(plan>0)
					obj=(fore-plan)*100/plan;
				else
					obj=100;

				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void init() {
		if(obj.objecttype==1)
			initProject();
	}

	@Override
	public void calc() {

	}

	@Override
	public void calcStandard(int standard) {

	}
}
