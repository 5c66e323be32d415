/*
 * Computes, per project, what share of the contract budget is tied to delayed cost events. Three
 * grouped queries write sums into hm under "projectid_total", "projectid_actual" and
 * "projectid_forecast"; each query counts only undeleted contracts with contracttypeid 0. A final
 * pass over undeleted projects then stores (actual + forecast) * 100 / total under the bare
 * project id. init chooses the object types this runs for; calc and calcStandard are empty.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ALGOLDelayScale extends ALGOLBase
{
  /**
   * Returns 0 for a missing key, so a project with no matching events counts as 0 in that bucket.
   */
  private double getVari(String key)
  {
    double vari = 0.0D;
    Object val = this.hm.get(key);
    if (val != null) {
      vari = Double.parseDouble(val.toString());
    }

    return vari;
  }

  private void initProject() {
    this.hm = new HashMap();
    try {
      String filter = "";
      if (this.realtime) {
        // The b. prefix is needed because this filter is spliced into two-table joins; the filter
        // is replaced before the plain project query.
        filter = " and b.projectid=" + String.valueOf(this.obj.objectid) + " ";
      }

      // Total budget is the sum of sumfee over each qualifying contract linked to the project
      // through fin_cbs_wbs_relation.
      String sql = "select b.projectid, sum(a.sumfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_baseinfo a where a.delflag = 0" + 
        filter + " and a.contractid = b.contractid" + 
        " and exists" + 
        "(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" + 
        " group by b.projectid";

      Vector v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        // An empty BUDGET string is not stored, so the later lookup falls back to 0. A row with no
        // BUDGET value at all throws, and the outer catch then sets hm to null.
        if (hashtable.get("BUDGET").toString().length() > 0)
          this.hm.put(hashtable.get("PROJECTID").toString() + "_total", 
            hashtable.get("BUDGET").toString());
      }

      // This query sums events already recorded late: some actual date in FIN_CBS_TRACK_ACTUAL
      // falls after the plan date. Each event must also either have no milestone or be planned no
      // earlier than that milestone's plan start plus reldelay.
      sql = "select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track a where a.delflag = 0" + 
        filter + " and a.contractid = b.contractid" + 
        " and exists" + 
        "(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" + 
        " and exists(select c.eventid from FIN_CBS_TRACK_ACTUAL c where c.eventid=a.eventid and c.ACTUALDATE>a.plandate)" + 
        " and (a.relmilestone=0 or a.plandate>=(select p.planstartdate from pj_phase p where p.phaseid=a.relmilestone)+a.reldelay)" + 
        " group by b.projectid";

      v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        if (hashtable.get("BUDGET").toString().length() > 0)
          this.hm.put(hashtable.get("PROJECTID").toString() + "_actual", 
            hashtable.get("BUDGET").toString());
      }

      // This query sums events that have a milestone and are planned earlier than its plan start
      // plus reldelay, whether or not they have an actual date.
      sql = "select b.projectid, sum(a.planfee) BUDGET from fin_cbs_wbs_relation b, fin_cbs_track a where a.delflag = 0" + 
        filter + " and a.contractid = b.contractid" + 
        " and exists" + 
        "(select d.contractid  from fin_cbs_baseinfo d where  d.delflag = 0 and d.contracttypeid = 0 and d.contractid=a.contractid)" + 
        " and a.relmilestone>0 and a.plandate<(select p.planstartdate from pj_phase p where p.phaseid=a.relmilestone)+a.reldelay" + 
        " group by b.projectid";

      v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        if (hashtable.get("BUDGET").toString().length() > 0)
          this.hm.put(hashtable.get("PROJECTID").toString() + "_forecast", 
            hashtable.get("BUDGET").toString());
      }

      if (this.realtime) {
        filter = " and projectid=" + String.valueOf(this.obj.objectid) + " ";
      }
      sql = "select type, PROJECTID objectid from pj_baseinfo where delflag = 0" + filter;

      v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        double total = getVari(hashtable.get("OBJECTID").toString() + "_total");

        double actual = getVari(hashtable.get("OBJECTID").toString() + "_actual");
        double forecast = getVari(hashtable.get("OBJECTID").toString() + "_forecast");
        // Example: total 1000, actual 150 and forecast 50 give 20.0; a project with no positive
        // total gets 0.
        double percent = total > 0.0D ? (actual + forecast) * 100.0D / total : 0.0D;
        this.hm.put(hashtable.get("OBJECTID").toString(), String.valueOf(percent));
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.hm = null;
    }
  }

  protected void init() {
    // Only object types 0 and 1 are handled; other types keep the current map.
    if ((this.obj.objecttype == 0) || (this.obj.objecttype == 1))
      initProject();
  }

  public void calc()
  {
  }

  public void calcStandard(int indicator)
  {
  }
}
