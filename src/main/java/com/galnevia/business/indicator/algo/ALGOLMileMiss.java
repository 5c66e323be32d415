/*
 * Computes, for each project, the share of milestone phases flagged late (indicator1 = 2) as a
 * percentage. The result is stored as a string in the inherited map hm, keyed by project id. init
 * runs this only for object types 0, 1 and 3, and with realtime set only the current project is
 * queried.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 中视图指标-节点准时率算法类
 */
public class ALGOLMileMiss extends ALGOLBase {	
	private void initProject() {
		// 延误节点数 * 100 / 总节点数 = 节点偏差率
		hm = new HashMap();
		
		try {
			String sql = "";
			if(realtime) {
				sql = " and a.projectid=" + String.valueOf(obj.objectid) + " ";
			}
			
			sql = "select a.type, a.projectid OBJECTID, "
				+ "(select count(b.phaseid) from pj_phase b where b.projectid=a.projectid and b.phaseorstep=3 and b.delflag=0) TOTALNUM, "
				+ "(select count(c.objectid) from indicator_rpt c where c.objecttype=23 and c.objectid in (select d.phaseid from pj_phase d where d.delflag = 0 and d.phaseorstep=3 and d.projectid=a.projectid) and c.indicator1=2) MISSNUM "
				+ " from pj_baseinfo a where a.delflag=0 " 
				+ sql;
			
			Vector plist = dbm.executeQueryVector3(sql);
			for(int i=0;i<plist.size();i++) {
				Hashtable temp = (Hashtable)plist.get(i);
				
				int total = Integer.parseInt(temp.get("TOTALNUM").toString());
				int miss = Integer.parseInt(temp.get("MISSNUM").toString());
				
				// A project with no milestone phases gets 0 instead of a division by zero. For
				// example, 3 late out of 12 gives 25.0, stored as "25.0".
				double variance = (total == 0) ? 0 : miss * 100.0D / total;
				hm.put(temp.get("OBJECTID").toString(), String.valueOf(variance));
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void init() {
		if(obj.objecttype == 0 || 
				obj.objecttype == 1 || 
				obj.objecttype == 3) {
			initProject();
		}
	}
}
