/*
 * Supplies a completion percentage for the current obj as the ratio of a cost actual to a cost
 * base, both read from index_rpt_cost. initCP loads the map once, on the first call while hm is
 * null. hasCP and getCP then read it with "<objecttype>_<objectid>_<indextype>" keys, so initCP
 * must run before either.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorCPCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CPCostCalc extends IndicatorCPCalc {

  private HashMap hm = null;

  private void init() {
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID=" +
            obj.objectid;
      Vector v = dbm.executeQueryVector3(
          "select objecttype, objectid, sorttype, indextype, actual from index_rpt_cost where sorttype = 4 and indextype = 4024" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_" + 4024,
               ht.get("ACTUAL").toString());
      }

      v = dbm.executeQueryVector3(
          "select objecttype, objectid, sorttype, indextype, BASE from index_rpt_cost where sorttype = 4 and indextype = 4006" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_" + 4006,
               ht.get("BASE").toString());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Missing entries, empty strings and the text "null" all read as 0, while other non-numeric text
   * throws NumberFormatException.
   */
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
    // Only the base (4006) entry decides availability, so a missing actual still lets getCP run
    // and yield 0.
    if (hm.get(obj.objecttype + "_" + obj.objectid + "_" + 4006) == null) {
      return false;
    } else {
      return true;
    }
  }

  protected double getCP() {
    double actual = getNumber(obj.objecttype + "_" + obj.objectid +
                              "_" + 4024);
    double base = getNumber(obj.objecttype + "_" + obj.objectid +
                            "_" + 4006);
    double cp = 0;
    // Guarded against division by zero; e.g. actual 30 over base 120 gives 25. Only the upper
    // bound is clamped, so a negative actual gives a negative result.
    if (base == 0) {
      cp = 0;
    } else {
      cp = 100.0 * actual / base;
    }
    if (cp > 100) {
      cp = 100;
    }
    return cp;
  }
}
