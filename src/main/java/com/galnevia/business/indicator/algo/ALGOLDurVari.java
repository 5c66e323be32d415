/*
 * Builds duration variance percentages keyed by object id for projects, phases or tasks; init
 * picks which from the object type. Project rows come from index_rpt_schd with baseline, plan and
 * actual dates. Phase rows come from pj_phase with forecast dates in the actual slots. Both go
 * through getVari. Task rows from tk_baseinfo use a simpler plan-versus-forecast ratio. Durations
 * come from the inherited getDur, and a negative duration is read here as unavailable. calc and
 * calcStandard are empty.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.vo.SchdVO;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ALGOLDurVari extends ALGOLBase
{
  /**
   * Taken once when the object is built, so a long-lived instance keeps measuring elapsed time
   * against that day.
   */
  private Date now = SchdVO.getToday();

  /**
   * The estimate at completion is the actual duration when known; otherwise it is the larger of
   * the planned duration and the time from plan start to now. It is compared with the baseline
   * when the baseline is not negative, and with the plan otherwise. A zero base yields the raw
   * difference times 100, and a negative plan with no baseline yields 0. Example: baseline 10 and
   * actual 12 give 20.0; no baseline, plan 0 and estimate 3 give 300.0.
   */
  private double getVari(String sbl, String ebl, String spl, String epl, String sal, String eal)
  {
    double variance = 0.0D;

    double barl = getDur(sbl, ebl);
    double plan = getDur(spl, epl);
    double actual = getDur(sal, eal);
    double demon = getDur(spl, this.now);
    double eacdur = actual >= 0.0D ? actual : Math.max(plan, demon);
    if (barl < 0.0D) {
      if (plan <= 0.0D) {
        if (plan < 0.0D)
          variance = 0.0D;
        else
          variance = (eacdur - plan) * 100.0D;
      }
      else variance = (eacdur - plan) * 100.0D / plan;
    }
    else {
      variance = barl == 0.0D ? (eacdur - barl) * 100.0D : (eacdur - barl) * 100.0D / barl;
    }

    return variance; }

  private void initProject() {
    this.hm = new HashMap();
    try {
      String filter = "";
      if (this.realtime) {
        filter = " and OBJECTTYPE=" + String.valueOf(this.obj.objecttype) + " and OBJECTID=" + String.valueOf(this.obj.objectid);
      }

      String sql = "select objecttype, objectid, sbase, ebase, splan, eplan, sactual, eactual from index_rpt_schd where sorttype=2 and indextype=2256" + 
        filter;

      Vector v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        // Each row has its own try, so a row with a null column or bad date is skipped without
        // losing the rest.
        try {
        double val = getVari(hashtable.get("SBASE").toString(), hashtable.get("EBASE").toString(), hashtable.get("SPLAN").toString(), hashtable.get("EPLAN").toString(), hashtable.get("SACTUAL").toString(), hashtable.get("EACTUAL").toString());

        this.hm.put(hashtable.get("OBJECTID").toString(), String.valueOf(val));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      // Unlike the other indicators, a query failure here keeps the map built so far instead of
      // setting it to null.
      e.printStackTrace();
    }
  }

  private void initPhase() {
    this.hm = new HashMap();
    try {
      String filter = "";
      if (this.realtime) {
        filter = " and a.phaseid=" + String.valueOf(this.obj.objectid) + " ";
      }

      String sql = "select a.phaseid objectid, a.planstartdate splan, a.planenddate eplan, a.forecastdate sactual, a.forecastenddate eactual from pj_phase a where a.delflag = 0" + 
        filter + " and a.projectid is not null";

      Vector v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        try {
        // Phases have no baseline columns, so empty strings are passed in their place.
        double val = getVari("", "", hashtable.get("SPLAN").toString(), hashtable.get("EPLAN").toString(), hashtable.get("SACTUAL").toString(), hashtable.get("EACTUAL").toString());

        this.hm.put(hashtable.get("OBJECTID").toString(), String.valueOf(val));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initTask() {
    this.hm = new HashMap();
    try {
      String filter = "";
      if (this.realtime) {
        filter = " and a.taskid=" + String.valueOf(this.obj.objectid) + " ";
      }
      // Only tasks with timesheetflag 0 are measured.
      String sql = "select a.taskid objectid, a.planstartdate splan, a.planenddate eplan, a.forecaststartdate sactual, a.forecastenddate eactual from tk_baseinfo a where a.delflag = 0" + 
        filter + " and a.timesheetflag = 0";

      Vector v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        try {
        double plan = getDur(hashtable.get("SPLAN").toString(), hashtable.get("EPLAN").toString());

        double actual = getDur(hashtable.get("SACTUAL").toString(), hashtable.get("EACTUAL").toString());

        // Example: plan 10 and forecast 15 give 50.0. A non-positive duration on either side gives
        // 0, and no elapsed-time estimate is used.
        double val = actual <= 0.0D || plan <= 0.0D ? 0.0D : (actual - plan) * 100.0D / plan;
        this.hm.put(hashtable.get("OBJECTID").toString(), String.valueOf(val));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void init() {
    // Types 0, 1 and 3 map to projects, 21 to 24 to phases, and 31 or 32 to tasks; any other type
    // leaves hm untouched.
    if ((this.obj.objecttype == 0) || (this.obj.objecttype == 1) || (this.obj.objecttype == 3)) {
      initProject();
    }
    else if ((this.obj.objecttype == 21) || (this.obj.objecttype == 22) || (this.obj.objecttype == 23) || (this.obj.objecttype == 24)) {
      initPhase();
    }
    else if ((this.obj.objecttype == 31) || (this.obj.objecttype == 32))
      initTask();
  }

  public void calc()
  {
  }

  public void calcStandard(int indicator)
  {
  }
}
