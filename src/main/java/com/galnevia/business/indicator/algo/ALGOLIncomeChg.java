/*
 * For each project, computes the percentage change from the FIRST column to the PLAN column of
 * index_rpt_income rows with indextype 8256. Both values are first stored in hm, PLAN under
 * "<id>_8256" and FIRST under "<id>_8257". The project loop over pj_baseinfo reads them back
 * through getVari and writes the result under the bare id. init runs this for object types 0, 1
 * and 4.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ALGOLIncomeChg extends ALGOLBase {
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
			
			// This query reads the same indextype as the one above but takes the FIRST column; the
			// 8257 suffix keeps its key apart in hm.
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data1 = dbm
					.executeQueryVector3("select objecttype, objectid, FIRST from index_rpt_income where sorttype=8 and indextype=8256"
							+ sql);

			for (Hashtable<String, Object> one : data1) {
				double obj = Double.parseDouble(one.get("FIRST").toString());
	
				hm.put(one.get("OBJECTID").toString()+"_"+8257, String.valueOf(obj));
			}

			//计算
			if(realtime){
				// pj_baseinfo is filtered on its projectid column, so the earlier filter is
				// replaced.
				sql=" and projectid="+ obj.objectid+" ";}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> plans=dbm.executeQueryVector3("select type, PROJECTID objectid from pj_baseinfo where delflag = 0"+sql);
						
			for(Hashtable<String,Object> one:plans){
				double first=getVari(one.get("OBJECTID").toString()+"_"+8257);
				double plan=getVari(one.get("OBJECTID").toString()+"_"+8256);
				
				double obj=0;
				// For example, first=80 and plan=100 give (100-80)*100/80 = 25. A FIRST value that
				// is 0 or missing yields 0.
				if(first>0)
					obj=(plan-first)*100/first;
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
