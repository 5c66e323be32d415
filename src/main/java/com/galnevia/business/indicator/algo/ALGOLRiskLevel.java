/*
 * Sums the influence of each project's undeleted workitem_92 rows, skipping rows whose objstat is
 * a status marked flag 2 in workprocess_stat for object 92. The total is stored as a string in the
 * inherited map hm, keyed by project id. init runs this for object types 0, 1, 3 and 4.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 中视图指标-风险等级算法类
 */
public class ALGOLRiskLevel extends ALGOLBase {
	private void initProject() {
		// 项目的风险等级
		hm = new HashMap();
		
		try {
			String sql = "";
			if(realtime) {
				sql = " and a.projectid=" + String.valueOf(obj.objectid) + " ";
			}
			
			sql = "select a.projectid objectid, sum(a.influence) EFFECT "
					+ "from workitem_92 a "
					+ "where a.delflag = 0" + sql
					+ " and not exists(select B.statid from workprocess_stat b where b.objectid=92 and b.delflag = 0 and b.flag=2 and b.statid=a.objstat) "
					+ "group by a.projectid";
			
			Vector plist = dbm.executeQueryVector3(sql);
			for(int i=0;i<plist.size();i++) {
				Hashtable temp = (Hashtable)plist.get(i);
				
				double effect = Double.parseDouble(temp.get("EFFECT").toString());
				// Projects without counted rows get no entry. Influences of 2 and 3 are stored as
				// "5.0".
				hm.put(temp.get("OBJECTID").toString(), String.valueOf(effect));
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void init() {
		if(obj.objecttype == 0 || 
			obj.objecttype == 1 || 
			obj.objecttype == 3 || 
			obj.objecttype == 4) {
			initProject();
		}
	}
	
	public void calc() {
	}
	
	public void calcStandard(int indicator) {
	}
}
