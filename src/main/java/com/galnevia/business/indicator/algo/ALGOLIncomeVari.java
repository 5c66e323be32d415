/*
 * For each project, computes in percent how far ACTUAL income (indextype 8257) differs from PLAN
 * income (indextype 8256) in index_rpt_income. Both values are staged in hm under "<id>_8256" and
 * "<id>_8257". The pj_baseinfo loop then reads them through getVari and stores the percentage
 * under the bare project id. init runs this for object types 0, 1 and 4.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ALGOLIncomeVari extends ALGOLBase {
/**
 * Absent keys read as 0, so a project with no income rows falls into the zero case below.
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
					.executeQueryVector3("select objecttype, objectid, PLAN from index_rpt_income where sorttype=8 and indextype=8256"
							+ sql);

			for (Hashtable<String, Object> one : data) {
				double obj = Double.parseDouble(one.get("PLAN").toString());
	
				hm.put(one.get("OBJECTID").toString()+"_"+8256, String.valueOf(obj));
			}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data1 = dbm
					.executeQueryVector3("select objecttype, objectid, ACTUAL from index_rpt_income where sorttype=8 and indextype=8257"
							+ sql);

			for (Hashtable<String, Object> one : data1) {
				double obj = Double.parseDouble(one.get("ACTUAL").toString());
	
				hm.put(one.get("OBJECTID").toString()+"_"+8257, String.valueOf(obj));
			}

			//计算
			if(realtime){
				// pj_baseinfo is filtered on projectid, so the OBJECTTYPE/OBJECTID filter used
				// above is replaced.
				sql=" and projectid="+ obj.objectid+" ";}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> plans=dbm.executeQueryVector3("select type, PROJECTID objectid from pj_baseinfo where delflag = 0"+sql);
						
			for(Hashtable<String,Object> one:plans){
				double plan=getVari(one.get("OBJECTID").toString()+"_"+8256);
				double actual=getVari(one.get("OBJECTID").toString()+"_"+8257);
				
				double base=0;
				
				// With base at 0, the plan branch decides: actual=90 and plan=100 give
				// (90-100)*100/100 = -10. A plan that is 0 or missing yields 0.
				double obj=0;
				if(base>0)
					obj=(actual-base)*100/base;
				else if(plan>0)
					obj=(actual-plan)*100/plan;
				else
					obj=0;
	
				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init() {
		if(obj.objecttype==0||
				obj.objecttype==1 ||
				obj.objecttype==4)
			initProject();
	}

	@Override
	public void calc() {

	}

	@Override
	public void calcStandard(int standard) {

	}
}
