/*
 * Supplies a completion percentage for the current obj from workload figures in index_rpt_work:
 * the ACTUAL value of indextype 1258 divided by the BASE value of indextype 1256. initCP loads
 * both once into a map keyed "<objecttype>_<objectid>_<indextype>", and hasCP and getCP then read
 * it.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorCPCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CPWorkCalc extends IndicatorCPCalc {

  private HashMap hm = null;

  private void init() {
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID=" +
            obj.objectid;
      Vector v = dbm.executeQueryVector3(
          "select objecttype, objectid, sorttype, indextype, actual from index_rpt_work where sorttype = 1 and indextype = 1258" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_" + 1258,
               ht.get("ACTUAL").toString());
      }

      v = dbm.executeQueryVector3(
          "select objecttype, objectid, sorttype, indextype, BASE from index_rpt_work where sorttype = 1 and indextype = 1256" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_" + 1256,
               ht.get("BASE").toString());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Missing entries, empty strings and the text "null" read as 0, while other non-numeric text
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
    // Availability depends only on the baseline entry, so without an actual entry getCP yields 0.
    if (hm.get(obj.objecttype + "_" + obj.objectid + "_" + 1256) == null) {
      return false;
    } else {
      return true;
    }
  }

  protected double getCP() {
    double actual = getNumber(obj.objecttype + "_" + obj.objectid + "_" + 1258);
    double base = getNumber(obj.objecttype + "_" + obj.objectid + "_" + 1256);
    double cp = 0;
    // A zero base gives 0 instead of dividing; e.g. actual 45 over base 60 gives 75, and 90 over
    // 60 is capped to 100.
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
