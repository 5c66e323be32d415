/*
 * Supplies the completion percentage entered on each project, reading pj_baseinfo.completepercent
 * into a map keyed by project id. initCP loads it once while hm is null, and hasCP and getCP look
 * up obj.objectid as a string.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorCPCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CPManualCalc extends IndicatorCPCalc {

  private HashMap hm = null;

  private void init() {
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " where projectid=" + obj.objectid + " ";
      Vector v = dbm.executeQueryVector3(
          "select projectid, completepercent CP from pj_baseinfo" + sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("PROJECTID").toString(),
               ht.get("CP").toString());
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

  /**
   * A stored empty or "null" value still counts as present, and getCP then reports it as 0.
   */
  protected boolean hasCP() {
    if (hm.get(obj.objectid + "") == null) {
      return false;
    } else {
      return true;
    }
  }

  protected double getCP() {
    double cp = getNumber(obj.objectid + "");
    // Values above 100 are capped, while lower values, including negatives, pass through
    // unchanged.
    if (cp > 100) {
      cp = 100;
    }
    return cp;
  }

}
