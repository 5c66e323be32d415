/*
 * Builds a per-project cost variance map. Three queries on index_rpt_cost load figures into hm
 * under "objectid_indextype" keys. A final pass over every undeleted project in pj_baseinfo then
 * stores a percent under the bare objectid. The percent measures the 4024 actual against the 4001
 * figure, or against the 4006 figure when 4001 is not positive. init must run first to fill the
 * map; calc and calcStandard do nothing here.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ALGOLCostVari extends ALGOLBase {
	/**
	 * Reads an entry of hm as a number and gives 0 when the key is absent, so a project missing
	 * one of the cost rows is treated as zero.
	 */
	private double getVari(String key) {
		double vari = 0.0D;
		Object val = this.hm.get(key);
		if (val != null) {
			vari = Double.parseDouble(val.toString());
		}
		return vari;
	}

	/**
	 * Stores one column of a query row as a string under OBJECTID_indextype. A null or non-numeric
	 * column is printed and that entry is skipped, instead of stopping the whole load.
	 */
	private void putValue(Hashtable hashtable, String column, int indextype) {
		try {
			double val = Double.parseDouble(hashtable.get(column).toString());
			this.hm.put(hashtable.get("OBJECTID").toString() + "_" + indextype, String.valueOf(val));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initProject() {
		this.hm = new HashMap();
		try {
			String filter = "";
			// In realtime mode only the rows of the current object are read, and later only the
			// current project.
			if (this.realtime) {
				filter = " and OBJECTTYPE=" + String.valueOf(this.obj.objecttype) + " and OBJECTID="
						+ String.valueOf(this.obj.objectid);
			}
			String sql = "select objecttype, objectid, PLAN from index_rpt_cost where sorttype=4 and indextype=4006"
					+ filter;

			Vector v = this.dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable hashtable = (Hashtable) iterator.next();
				putValue(hashtable, "PLAN", 4006);
			}
			sql = "select objecttype, objectid, ACTUAL from index_rpt_cost where sorttype=4 and indextype=4024"
					+ filter;

			v = this.dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable hashtable = (Hashtable) iterator.next();
				putValue(hashtable, "ACTUAL", 4024);
			}

			sql = "select objecttype, objectid, PLAN from index_rpt_cost where sorttype=4 and indextype=4001"
					+ filter;

			v = this.dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable hashtable = (Hashtable) iterator.next();
				putValue(hashtable, "PLAN", 4001);
			}

			if (this.realtime) {
				filter = " and projectid=" + String.valueOf(this.obj.objectid) + " ";
			}
			sql = "select type, PROJECTID objectid from pj_baseinfo where delflag = 0" + filter;

			v = this.dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable hashtable = (Hashtable) iterator.next();

				double mubd = getVari(hashtable.get("OBJECTID").toString() + "_" + 4006);

				double exebd = getVari(hashtable.get("OBJECTID").toString() + "_" + 4024);

				double contractfee = getVari(hashtable.get("OBJECTID").toString() + "_" + 4001);

				// Example: 4001 = 200 and 4024 = 250 give 25.0. With 4001 = 0, 4006 = 100 and 4024
				// = 90 the result is -10.0. When both bases are zero the result is 0.
				double percent = contractfee > 0.0D ? (exebd - contractfee) * 100.0D / contractfee
						: mubd > 0.0D ? (exebd - mubd) * 100.0D / mubd : 0.0D;

				this.hm.put(hashtable.get("OBJECTID").toString(), String.valueOf(percent));
			}
		} catch (Exception e) {
			// On any failure the map is set to null rather than left half filled.
			e.printStackTrace();
			this.hm = null;
		}
	}

	protected void init() {
		// Only object types 0, 1 and 4 are handled; other types leave hm as it was.
		if ((this.obj.objecttype == 0) || (this.obj.objecttype == 1) || (this.obj.objecttype == 4))
			initProject();
	}

	@Override
	public void calc() {

	}

	@Override
	public void calcStandard(int indicator) {

	}
}
