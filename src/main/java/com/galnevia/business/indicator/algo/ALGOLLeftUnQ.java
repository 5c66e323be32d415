/*
 * Counts, per project, non-deleted pj_quality rows whose QUALITYSTATE does not match a
 * PJ_QUALITY_STATUS dictionary value described as 已关闭状态. The count is stored in hm as a string
 * keyed by project id, and projects with no such rows get no entry. init runs this only for object
 * types 0 and 1.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ALGOLLeftUnQ extends ALGOLBase {
	/**
	 * An empty string gives 0. Any other text must parse as a number; otherwise the exception ends
	 * initProject through its catch, and the entries already put are kept.
	 */
	private double getVari(String str){
		double ret=0;
		
		if(str.length()>0)
			ret=Double.parseDouble(str);
		
		return ret;
	}
	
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
					.executeQueryVector3("select a.projectid objectid, count(a.QUALITYID) WRAPMOD from pj_quality a where a.delflag = 0 "
							+sql
							+" and not exists(select B.PARAID from cfg_dictionarypara b where b.paratypename='PJ_QUALITY_STATUS' and b.delflag = 0 and a.QUALITYSTATE=b.paravalue and b.description='已关闭状态')"+" group by a.projectid");

			for (Hashtable<String, Object> one : data) {
				double obj = getVari(one.get("WRAPMOD").toString());
	
				hm.put(one.get("OBJECTID").toString(), String.valueOf(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void init() {
		if(obj.objecttype==0||
				obj.objecttype==1)
			initProject();
	}

	@Override
	public void calc() {
	}

	@Override
	public void calcStandard(int standard) {
	}
}
