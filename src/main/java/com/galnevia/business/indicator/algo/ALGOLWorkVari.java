/*
 * Computes, for each project row with delflag 0, how far workload progress deviates from its
 * reported completion percentage, and stores the results in the inherited map hm. init runs
 * initProject only for object type 1. initProject first loads actual workload, baseline workload
 * and completion figures into hm under "objectid_indextype" keys, then derives one variance per
 * project, keyed by the bare project id. In realtime mode every query is narrowed to obj.objectid.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ALGOLWorkVari extends ALGOLBase {
  /**
   * A missing key yields 0, so an absent metric row counts as zero in the variance.
   */
  private double getVari(String key) {
    double value = 0;
    Object oValue = hm.get(key);
    if (oValue != null)
      value = Double.parseDouble(oValue.toString());
    return value;
  }

  private void initProject() {
    // actual workload (1258) and baseline workload (1256)
    hm = new HashMap();
    try {
      String sql = "";
      if (realtime)
        sql = " and OBJECTTYPE=" + obj.objecttype + " and OBJECTID=" +
            obj.objectid;
      Vector v = dbm.executeQueryVector3(
          "select objecttype, objectid, actual from index_rpt_work where sorttype=1 and indextype=1258" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        double actual = Double.parseDouble(ht.get("ACTUAL").toString());
        // Keys join the object id and index type, e.g. "42_1258", so one project's three metrics
        // don't collide with each other or with its variance stored under "42".
        hm.put(ht.get("OBJECTID").toString() + "_" + 1258, String.valueOf(actual));
      }
      v = dbm.executeQueryVector3(
          "select objecttype, objectid, base from index_rpt_work where sorttype=1 and indextype=1256" +
          sql);
      for (Iterator it = v.iterator();
           it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        double base = Double.parseDouble(ht.get("BASE").toString());
        hm.put(ht.get("OBJECTID").toString() + "_" + 1256, String.valueOf(base));
      }
      // completion percentage (3256)
      v = dbm.executeQueryVector3(
          "select objecttype, objectid, actual from index_rpt_cp where sorttype=3 and indextype=3256" +sql);
      for(Iterator it = v.iterator(); it.hasNext(); ){
        Hashtable ht = (Hashtable) it.next();
        double actual = Double.parseDouble(ht.get("ACTUAL").toString());
        hm.put(ht.get("OBJECTID").toString()+"_"+3256, String.valueOf(actual));
      }
      // variance of workload progress against completion percentage, per project
      sql = "";
      if(realtime){
        sql=" and projectid="+obj.objectid+" ";
      }
      v = dbm.executeQueryVector3("select type, PROJECTID objectid from pj_baseinfo where delflag = 0"+sql);
      for(Iterator it = v.iterator(); it.hasNext(); ){
        Hashtable ht = (Hashtable) it.next();
        double actual = getVari((ht.get("OBJECTID").toString()+"_"+1258));
        double base = getVari((ht.get("OBJECTID").toString()+"_"+1256));
        double cp = getVari((ht.get("OBJECTID").toString()+"_"+3256));
        // Progress as a percentage of baseline; without a positive baseline it is taken as 100.
        double actualcp = (base>0)? 100.0*actual/base : 100.0;
        double vari = 0;
        if(cp > 0){
          // Relative deviation: actual 30 and base 60 give actualcp 50; with cp 40, vari =
          // (50-40)*100/40 = 25.
          vari = (actualcp-cp)*100.0/cp;
        } else if(actualcp>0){
          vari = 100;
        } else
          vari = 0;
        hm.put(ht.get("OBJECTID").toString(), String.valueOf(vari));
      }
    } catch (Exception ex) {
      // A failed query or parse is only printed, and hm keeps whatever was stored before it.
      ex.printStackTrace();
    }
  }

  protected void init() {
    // Other object types skip loading entirely.
    if (obj.objecttype == 1) {
      initProject();
    }
  }

  public void calc() {
  }

  public void calcStandard(int index) {

  }
}
