/*
 * Derives each project's completion percentage from its leaf tasks in tk_baseinfo: those not
 * deleted, not timesheet-flagged and without a child matching the same flags. During init, the
 * sums of planned and actual duration and workload become one percentage per project. hasCP and
 * getCP then only look up that stored value by obj.objectid, after initCP has run once.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorCPCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CPTaskCalc extends IndicatorCPCalc {

  private HashMap hm = null;

  private void init() {
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " and a.projectid=" + obj.objectid + " ";
      // The not-exists clause keeps only leaf tasks, so parent tasks' own duration and workload
      // values stay out of the sums.
      Vector v = dbm.executeQueryVector3(
          "select a.projectid," +
          " (select c.effortmode from pj_baseinfo c where c.projectid = a.projectid) effortmode, sum(a.planduration) PLANDUR, " +
          "sum(a.actualduration) ACTUALDUR, sum(a.planworkload) PLANWORK, sum(a.actualworkload) ACTUALWORK " +
          "from tk_baseinfo a where a.delflag = 0 and a.timesheetflag = 0 " +
          sql +
          " and not exists (select b.taskid from tk_baseinfo b where b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid=a.taskid) " +
          "group by projectid");
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        // A null sum or unparseable value throws here, and the catch below then ends loading for
        // all remaining projects.
        double plandur = Double.parseDouble(ht.get("PLANDUR").toString());
        double actualdur = Double.parseDouble(ht.get("ACTUALDUR").toString());
        double planwork = Double.parseDouble(ht.get("PLANWORK").toString());
        double actualwork = Double.parseDouble(ht.get("ACTUALWORK").toString());
        double cp = 0;
        // effort mode 0 measures by duration, otherwise by workload
        if (ht.get("EFFORTMODE").toString().equalsIgnoreCase("0"))
          cp = (plandur == 0) ? 0 : (100.0 * actualdur / plandur);
        else
          cp = (planwork == 0) ? 0 : (100.0 * actualwork / planwork);
        // E.g. actual duration 10 over planned 40 gives 25. A zero plan gives 0, and results over
        // 100 are stored as 100.
        if (cp > 100) {
          cp = 100;
        }
        hm.put(ht.get("PROJECTID").toString(), String.valueOf(cp));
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
    if (cp > 100) {
      return 100;
    }
    return cp;
  }

}
