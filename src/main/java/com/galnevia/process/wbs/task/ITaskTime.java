/*
 * Working-time contract: init loads calendar data for a key, after which the getters measure
 * working time for given dates.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DBManager;

import java.util.Date;

public interface ITaskTime
{
  public abstract void init(DBManager dbm, long key);

  public abstract long getFirstDayTime(Date dateFrom);

  public abstract long getLastDayTime(Date dateTo);

  public abstract long getOneDayTime(Date dateFrom, Date dateTo);

  public abstract long getDayTime(Date dateTime);
}
