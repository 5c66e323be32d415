/*
 * Counts, per project, workitem_92 rows that are not deleted, have influence 18, 19 or 20, and
 * whose objstat is not a flag-2 status in workprocess_stat for object 92. The count goes into hm
 * as a string keyed by project id. Projects with no matching rows get no entry, and init runs the
 * count for object types 0, 1, 3 and 4.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ALGOLHighRisk extends ALGOLBase {
	
	private void initProject() {
		hm = new HashMap<String,String>();

		try {
			String sql = "";

			// 实时取数时，使用过滤条件
			if (realtime) {
				sql = " and a.projectid=" + obj.objectid + " ";
			}
			
			@SuppressWarnings("unchecked")
			Vector<Hashtable<String, Object>> data = dbm
					.executeQueryVector3("select a.projectid objectid, count(a.id) EFFECT from workitem_92 a where a.delflag = 0 and a.influence in (18,19,20)"
							+ sql
							+ " and not exists(select B.statid from workprocess_stat b where b.objectid=92 and b.delflag = 0 and b.flag=2 and b.statid=a.objstat)"+" group by a.projectid");

			for (Hashtable<String, Object> one : data) {
				// The count is parsed to double, so it is stored in a form such as "3.0".
				double obj=Double.parseDouble(one.get("EFFECT").toString());
	
				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void init() {
		if(obj.objecttype==0||
				obj.objecttype==1||
				obj.objecttype==3 ||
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
