/*
 * Supplies each project's completion percentage as the highest percent among its pj_phase rows
 * that have phaseorstep 3, are not deleted and have an actual start date. The grouped query fills
 * a map keyed by project id once, through initCP. hasCP and getCP then read it by obj.objectid.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorCPCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CPMilestoneCalc extends IndicatorCPCalc {

  private HashMap hm = null;

  private void init() {
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " and projectid=" + obj.objectid + " ";
      // In realtime mode only the current project is queried, and the filter goes before the group
      // by clause.
      Vector v = dbm.executeQueryVector3(
          "select projectid, max(percent) MILESTONE from pj_phase where phaseorstep = 3 " +
          "and delflag = 0 and actualstartdate is not null " + sql +
          " group by projectid");
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("PROJECTID").toString(),
               ht.get("MILESTONE").toString());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private double getNumber(String key) {
    double value = 0;
    Object oValue = hm.get(key);
    if (oValue != null && !oValue.toString().equals("") &&
        !oValue.toString().equalsIgnoreCase("null")) {
      value = Double.parseDouble(oValue.toString());
    }
    return value;
  }

  protected void initCP() {
    if (hm == null)
      init();
  }

  protected boolean hasCP() {
    if (hm.get(obj.objectid + "") == null) {
      return false;
    } else {
      return true;
    }
  }

  protected double getCP() {
    double cp = getNumber(obj.objectid + "");
    // Capped at 100; e.g. a stored 120 reports 100.
    if (cp > 100) {
      cp = 100;
    }
    return cp;
  }

}
