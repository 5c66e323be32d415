/*
 * Computes task working time from an hours-per-day value and a calendar list that init loads
 * through Tools for the given key. The first- and last-day methods return minutes from clock
 * times, and getDayTime returns whole hours chosen by the calendar's day type.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.Tools;

import java.util.Date;
import java.util.List;

public class MSPTaskTime
  implements ITaskTime
{
  private Tools pcal;
  private List pcalList;
  private double hoursofday;

  public MSPTaskTime(double hoursofday, DBManager dbm, long key)
  {
    this.hoursofday = hoursofday;
    init(dbm, key);
  }

  public void init(DBManager dbm, long key)
  {
    this.pcal = new Tools();
    this.pcalList = this.pcal.getCalList(dbm, key);
  }

  public long getOneDayTime(Date dateFrom, Date dateTo)
  {
    return (long) (this.hoursofday * (dateTo.getTime() - dateFrom.getTime()) / 540000L);
  }

  public long getFirstDayTime(Date dateFrom)
  {
    long minutes = 0L;
    if (dateFrom.getHours() > 12)
      minutes = (long) (this.hoursofday * 60L) - (dateFrom.getHours() * 60 + dateFrom.getMinutes() - 780) - 240L;
    else {
      minutes = (long) (this.hoursofday * 60L) - (dateFrom.getHours() * 60 + dateFrom.getMinutes() - 480);
    }
    if (minutes < 0L) minutes = 0L;

    return minutes;
  }

  public long getLastDayTime(Date dateTo)
  {
    long minutes = 0L;
    if (dateTo.getHours() > 12)
      minutes = 240 + (dateTo.getHours() * 60 + dateTo.getMinutes() - 780) + (dateTo.getSeconds() > 0 ? 1 : 0);
    else {
      minutes = 0 + (dateTo.getHours() * 60 + dateTo.getMinutes() - 480) + (dateTo.getSeconds() > 0 ? 1 : 0);
    }
    if (minutes < 0L) minutes = 0L;

    return minutes;
  }

  public long getDayTime(Date dateTime)
  {
    int caltype = this.pcal.getWorkDayFromCalendar(this.pcalList, dateTime);

    // Types -1 and 2 give a full day and type 1 gives zero; any unlisted type also falls through
    // to a full day.
    if ((caltype == -1) || (caltype == 2))
      return (long) this.hoursofday;
    if (caltype == 1)
      return 0L;
    // half-day calendar entries
    if ((caltype == 3) || (caltype == 4)) {
      // The cast happens before dividing, so 7.5 hours a day gives 7 / 2 = 3.
      return (long) this.hoursofday / 2L;
    }
    return (long) this.hoursofday;
  }
}
