/*
 * Tracks a week's planned, current-plan and actual work, together with per-phase forecast and
 * actual work kept in a map keyed by phase id. A phase must be registered with add(phase) before
 * add(phase, forcast, actual) adds to it; amounts for unregistered phases are dropped. Merging a
 * week through addAll sums plan and actual work, copies the baseline dates, merges every phase
 * entry and sets curplanwork to that week's curbcws. addAllEnd then subtracts a given week's
 * curbcws.
 */
package com.galnevia.process.cmmi.report.msp;

import com.galnevia.process.cmmi.report.CMMIWeekObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class CMMIActMSPInfo extends CMMIWeekObject
{
  public double planwork = 0.0;
  public Date basedate;//基线日期
  public double curplanwork = 0.0;
  public Date curbasedate;//当前基线日期

  public double actualwork = 0.0;

  public double curbcws = 0.0;

  /**
   * Keys are Integer phase ids and values are ActInfo entries; each id has at most one entry.
   */
  private HashMap actworkhm = new HashMap();

  private class ActInfo
  {
    int id = 0;
    double forcastwork = 0.0;
    double actualwork = 0.0;

    ActInfo()
    {
    }
  }

  public int size()
  {
    return actworkhm.size();
  }

  public double getPlanWork(int id)
  {
    Object rhm = actworkhm.get(new Integer(id));

    // An unknown phase returns 0.0, the same as a registered phase with no work.
    if (rhm == null)
      return 0.0;

    ActInfo info = (ActInfo)rhm;

    return info.forcastwork;
  }

  public double getActualWork(int id)
  {
    Object rhm = actworkhm.get(new Integer(id));

    if (rhm == null)
      return 0.0;

    ActInfo info = (ActInfo)rhm;

    return info.actualwork;
  }

  public void add(int phase)
  {
    // Registering an existing phase again keeps its totals instead of resetting them.
    if (actworkhm.get(new Integer(phase)) != null)
      return;

    ActInfo info = new ActInfo();
    info.id = phase;
    info.forcastwork = 0.0;
    info.actualwork = 0.0;

    actworkhm.put(new Integer(phase), info);
  }

  public void add(int phase, double forcast, double actual)
  {
    Object rhm = actworkhm.get(new Integer(phase));

    // With no entry for the phase, the amounts are discarded without error.
    if (rhm != null)
    {
      ActInfo info = (ActInfo)rhm;

      info.forcastwork += forcast;
      info.actualwork += actual;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  //  周信息相加
  ////////////////////////////////////////////////////////////////////////////
  private void addAll(CMMIActMSPInfo weekinfo)
  {
     basedate = weekinfo.basedate ;
     this.curbasedate = weekinfo.curbasedate;

    this.planwork += weekinfo.planwork;
    // Replaced rather than summed, so after several merges it holds the last merged week's
    // curbcws.
    this.curplanwork = weekinfo.curbcws;

    this.actualwork += weekinfo.actualwork;

    for (Iterator ite = weekinfo.actworkhm.values().iterator();
         ite.hasNext(); )
    {
      ActInfo info = (ActInfo)ite.next();

      // Registers the phase first so the next call has an entry to add to. A phase in both objects
      // with forecasts 3 and 5 ends at 8.
      add(info.id);
      add(info.id, info.forcastwork, info.actualwork);
    }
  }
  //在类内部转型
    protected void addAll(CMMIWeekObject weekobject)
    {
     // Casts the argument, so another CMMIWeekObject subtype throws ClassCastException.
     addAll((CMMIActMSPInfo)weekobject);
    }
    ////////////////////////////////////////////////////////////////////////////
    //  周累计信息相加
    ////////////////////////////////////////////////////////////////////////////

  protected void addAllEnd()
  {

  }
  private void addAllEnd(CMMIActMSPInfo weekobject)
  {
      // For example, curplanwork 40 and a curbcws of 15 leave 25.
      this.curplanwork-=weekobject.curbcws;
  }
  protected void addAllEnd(CMMIWeekObject weekobject){
      // A null object leaves curplanwork unchanged.
      if(weekobject!=null)
      addAllEnd((CMMIActMSPInfo)weekobject);
  }
  public CMMIActMSPInfo()
  {

  }

}
