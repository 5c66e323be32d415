/*
 * Supplies a schedule-based completion percentage for the current obj. It compares SchdVO.getDays
 * from the start value to today with getDays from the start value to the end value, both read from
 * index_rpt_schd rows of indextype 2256. The map is loaded lazily by initCP and keyed
 * "<objecttype>_<objectid>_2256" plus "_s" or "_e".
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorCPCalc;
import com.galnevia.business.indicator.vo.SchdVO;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CPDurCalc extends IndicatorCPCalc {

  private HashMap hm = null;

  /**
   * Taken once at construction, so one instance keeps the same reference date for every object it
   * evaluates.
   */
  private Date now = null;

  public CPDurCalc() {
    now = SchdVO.getToday();
  }

  private void init() {
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID=" +
            obj.objectid;
      Vector v = dbm.executeQueryVector3(
          "select objecttype, objectid, sorttype, indextype, sbase, ebase from index_rpt_schd where sorttype = 2 and indextype = 2256" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_" + 2256 + "_s",
               ht.get("SBASE").toString());
        hm.put(ht.get("OBJECTTYPE").toString() + "_" + ht.get("OBJECTID").toString() + "_" + 2256 + "_e",
               ht.get("EBASE").toString());
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected void initCP() {
    if (hm == null)
      init();
  }

  /**
   * An absent or empty start value means no percentage. getCP relies on this check, because it
   * calls toString on the map values without null checks.
   */
  protected boolean hasCP() {
    if (hm.get(obj.objecttype + "_" + obj.objectid + "_" + 2256 + "_s") == null)
      return false;
    if (hm.get(obj.objecttype + "_" + obj.objectid + "_" + 2256 + "_s").toString().
        length() == 0) {
      return false;
    } else {
      return true;
    }
  }

  protected double getCP() {
    double actual = SchdVO.getDays(hm.get(obj.objecttype + "_" + obj.objectid +
                                          "_" + 2256 + "_s").toString(), now);
    double base = SchdVO.getDays(hm.get(obj.objecttype + "_" + obj.objectid +
                                        "_" + 2256 + "_s").toString(), hm.get(
        obj.objecttype + "_" + obj.objectid +
        "_" + 2256 + "_e").toString());
    double cp = 0;
    // The result is clamped to 0..100; e.g. getDays values 30 and 60 give 50, and a zero base
    // gives 0.
    if (base == 0) {
      cp = 0;
    } else {
      cp = 100.0 * actual / base;
    }
    if (cp < 0) {
      cp = 0;
    }
    if (cp > 100) {
      cp = 100;
    }
    return cp;
  }

}
