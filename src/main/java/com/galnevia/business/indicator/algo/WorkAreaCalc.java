/*
 * Loads each project's workhour from pj_estimate into a map keyed by the project id as a string.
 * getNumber reads a value back as a number, and treats a missing key, empty text or the text
 * "null" as 0. calc and calcStandard have empty bodies, so they put nothing into context.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class WorkAreaCalc extends AbstractCalc {
	private HashMap hm = null;

	private void init() {
		hm = new HashMap();

		try {
			String realflag = "";

			if (realtime) {
				// Uses "where" because the query has no other condition; without realtime every
				// estimate row is loaded.
				realflag = " where projectid=" + obj.objectid + " ";
			}

			Vector vec = dbm
					.executeQueryVector3("select projectid, workhour from pj_estimate"
							+ realflag);

			Iterator it = vec.iterator();
			Hashtable pref = null;

			while (it.hasNext()) {
				pref = (Hashtable) it.next();

				hm.put(pref.get("PROJECTID").toString(), pref.get("WORKHOUR")
						.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private double getNumber(String strKey) {
		double dret = 0;

		Object obj = hm.get(strKey);

		// Checking for empty and "null" text before parsing keeps parseDouble from throwing when
		// those strings are stored.
		if (obj != null && !obj.toString().equals("")
				&& !obj.toString().equalsIgnoreCase("null")) 
		{
			dret = Double.parseDouble(obj.toString());
		}

		return dret;
	}

	@Override
	public void calc() 
	{
	}

	@Override
	public void calcStandard(int nShowStandard) {
	}
}
