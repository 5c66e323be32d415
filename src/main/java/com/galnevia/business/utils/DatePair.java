/*
 * Holds a start and finish date by reference, plus a work-day count that stays 0 until calWorkDays
 * computes it from a calendar list through Tools. Getters give the dates as Date, epoch
 * milliseconds, or DateUtil's SQL string forms.
 */
package com.galnevia.business.utils;

import java.util.Date;
import java.util.List;

public class DatePair
{

    private Date start;
    private Date finish;
    private long dur;
    private List calList;

    public DatePair(Date _start, Date _finish)
    {
        this.init(_start, _finish);
    }

    private void init(Date _start, Date _finish)
    {
        this.start = _start;
        this.finish = _finish;
    }

    public void calWorkDays(List calList)
    {
        this.calList = calList;
        Tools tool = new Tools();
        // Recomputes on every call, replacing the stored list and count.
        this.dur = tool.getWorkDaysFromCalendar(this.calList, this.start, this.finish, 0L);
    }


    public Date getStart()
    {
        return this.start;
    }

    public String getStartSQL()
    {
        return DateUtil.convertDate(this.start);
    }

    public String getStartSQLShort()
    {
        return DateUtil.convertDateShort(this.start);
    }

    /**
     * Throws NullPointerException if the pair was built with a null start.
     */
    public long getStartLong()
    {
        return this.start.getTime();
    }

    public Date getFinish()
    {
        return this.finish;
    }

    public String getFinishSQL()
    {
        return DateUtil.convertDate(this.finish);
    }

    public String getFinishSQLShort()
    {
        return DateUtil.convertDateShort(this.finish);
    }

    public long getFinishLong()
    {
        return this.finish.getTime();
    }

    public long getWorkDays()
    {
        return this.dur;
    }
}
