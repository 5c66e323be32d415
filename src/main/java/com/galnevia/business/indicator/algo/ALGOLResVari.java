/*
 * Computes a resource variance for each project from two plan figures: indicator 1064 from
 * index_base_work and indicator 1256 from index_rpt_work, both for sorttype 1. Both figures are
 * staged in the inherited map hm under "<objectid>_1064" and "<objectid>_1256". Each undeleted
 * project then gets its percentage stored as a string under its plain id. init runs this only for
 * object types 1 and 4.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 中视图指标-资源偏差率算法类
 */
public class ALGOLResVari extends ALGOLBase {
	private double getVari(String indicator) {
		double rtn = 0;
		
		// A missing figure counts as 0.
		Object obj = hm.get(indicator);
		if(obj != null) {
			rtn = Double.parseDouble(obj.toString());
		}
		
		return rtn;
	}
	
	private void initProject() {
		// 偏差率=(1064指标值-1256指标值)*100/1256指标值，1256指标值不大于0时为100
		hm = new HashMap();
		
		try {
			String where = "";
			// In realtime mode, the first two queries are narrowed to the current object type and
			// id, and the project query further down is narrowed to the current project id.
			if(realtime) {
				where = " and OBJECTTYPE=" + String.valueOf(obj.objecttype) + 
					" and OBJECTID=" + String.valueOf(obj.objectid);
			}
			
			String sql = "select objecttype, objectid, plan from index_base_work where sorttype=1 and indextype=1064" + where;
			Vector plist = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<plist.size();i++) {
				Hashtable temp = (Hashtable)plist.get(i);
				
				double ans = Double.parseDouble(temp.get("PLAN").toString());
				hm.put(temp.get("OBJECTID").toString() + "_" + 1064, String.valueOf(ans));
			}
			
			sql = "select objecttype, objectid, plan from index_rpt_work where sorttype=1 and indextype=1256" + where;
			plist = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<plist.size();i++) {
				Hashtable temp = (Hashtable)plist.get(i);
				
				double ans = Double.parseDouble(temp.get("PLAN").toString());
				hm.put(temp.get("OBJECTID").toString() + "_" + 1256, String.valueOf(ans));
			}
			
			if(realtime) {
				where = " and projectid=" + String.valueOf(obj.objectid) + " ";
			}
			
			sql = "select type, PROJECTID objectid from pj_baseinfo where delflag = 0" + where;
			
			Vector list = dbm.executeQueryVector3(sql);
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				double d1064 = getVari(temp.get("OBJECTID").toString() + "_" + 1064);
				double d1256 = getVari(temp.get("OBJECTID").toString() + "_" + 1256);
				
				// Example: 1064 = 120 and 1256 = 100 give 20.0. A 1256 value that is 0, negative
				// or missing gives 100, whatever the 1064 value.
				double variance = (d1256 > 0) ? (d1064 - d1256) * 100 / d1256 : 100;
				hm.put(temp.get("OBJECTID").toString(), String.valueOf(variance));
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void init() {
		if(obj.objecttype == 1 || 
				obj.objecttype == 4) {
			initProject();
		}
	}
	
	public void calc() {
	}
	
	public void calcStandard(int indicator) {
	}
}
