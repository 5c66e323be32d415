/*
 * Builds tables of date ranges, each a DatePair keyed by the string form of an int, around the
 * current day or across a given span, and looks them up by key or by a date string. The
 * constructor keeps the work calendar list and captures the current time. An init method must fill
 * a table before the getters are used. Week, month and year ranges share one map and day ranges
 * use another.
 */
package com.galnevia.business.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CalendarDateUtil
{

    private Date today = new Date();
    private Date now = new Date();
    private long nowstamp = -1;
    /**
     * Shared by initWeekDate, initMonthDate and initYearDate. None of them clears it, so a later
     * call overwrites matching keys and leaves any higher keys from an earlier call in place.
     */
    private HashMap weekdateHM = new HashMap();
    private HashMap daydateHM = new HashMap();
    private List calList;

    public CalendarDateUtil(List calList)
    {
        this.calList = calList;
        this.init();
    }

    private void init()
    {
        try
        {
            // Calendar.getTime returns a new Date on each call, so now keeps the full time while
            // today, a separate object, has hour, minute and second set to zero. A failure is only
            // printed, and the defaults stay: now and today from construction, nowstamp at -1.
            Calendar ca = DateUtil.getToday();
            this.now = ca.getTime();
            this.nowstamp = ca.getTimeInMillis();
            this.today = ca.getTime();
            this.today.setHours(0);
            this.today.setMinutes(0);
            this.today.setSeconds(0);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void initWeekDate(int weekbegin, int weekend)
    {
        Date todayBegin = DateUtil.getFirstDayOfWeek(this.today);
        Date todayEnd = DateUtil.getLastDayOfWeek(this.today);
        DatePair dp = new DatePair(todayBegin, todayEnd);
        dp.calWorkDays(this.calList);
        // The current week is stored under "0" even when the range excludes 0. Example: weekbegin
        // -1 and weekend 2 give keys "-1", "0", "1" and "2", each moved by a multiple of seven
        // days.
        weekdateHM.put("0", dp);
        for (int i = weekbegin; i <= weekend; i++)
        {
            if (i == 0)
            { // the current week is already stored
                continue;
            }
            Date begin = DateUtil.addDays(todayBegin, i * 7);
            Date end = DateUtil.addDays(todayEnd, i * 7);
            dp = new DatePair(begin, end);
            dp.calWorkDays(this.calList);
            weekdateHM.put(String.valueOf(i), dp);
        }
    }

    public void initWeekDate(Date s, Date f)
    {
        Date todayBegin = DateUtil.getFirstDayOfWeek(s);
        Date todayEnd = DateUtil.getLastDayOfWeek(f);
        int i = 0;
        // Keys count up from 0, one per week from the week holding s through the week holding f,
        // and each range ends six days after its start.
        for (Date day = todayBegin; !day.after(todayEnd); day = DateUtil.addDays(day, 7))
        {
            Date begin = day;
            Date end = DateUtil.addDays(day, 6);
            DatePair dp = new DatePair(begin, end);
            dp.calWorkDays(this.calList);
            weekdateHM.put(String.valueOf(i), dp);
            i++;
        }
    }

    public void initMonthDate(Date s, Date f, boolean calWeekDay)
    {
        Date todayBegin = DateUtil2.getFirstDayOfMonth(s);
        Date todayEnd = DateUtil2.getLastDayOfMonth(f);
        int i = 0;
        for (Date day = todayBegin; !day.after(todayEnd); day = DateUtil2.getFirstDayOfNextMonth(day))
        {
            Date begin = day;
            Date end = DateUtil2.getLastDayOfMonth(day);
            DatePair dp = new DatePair(begin, end);
            // Without calWeekDay the pair keeps a work-day count of 0.
            if (calWeekDay)
            {
                dp.calWorkDays(this.calList);
            }
            weekdateHM.put(String.valueOf(i), dp);
            i++;
        }
    }

    public void initYearDate(Date s, Date f, boolean calWeekDay)
    {
        Date todayBegin = DateUtil2.getFirstDayOfYear(s);
        Date todayEnd = DateUtil2.getLastDayOfYear(f);
        int i = 0;
        for (Date day = todayBegin; !day.after(todayEnd); day = DateUtil2.getFirstDayOfNextYear(day))
        {
            Date begin = day;
            Date end = DateUtil2.getLastDayOfYear(day);
            DatePair dp = new DatePair(begin, end);
            if (calWeekDay)
            {
                dp.calWorkDays(this.calList);
            }
            weekdateHM.put(String.valueOf(i), dp);
            i++;
        }
    }

    public void initDayDate(int daybegin, int dayend)
    {
        Date todayBegin = this.today;
        Date todayEnd = this.today;
        // A day pair starts and finishes on the same Date: today for key "0" and today moved i
        // days for key i. As with weeks, "0" is stored whatever the range.
        DatePair dp = new DatePair(todayBegin, todayEnd);
        dp.calWorkDays(this.calList);
        daydateHM.put("0", dp);
        for (int i = daybegin; i <= dayend; i++)
        {
            if (i == 0)
            { // today is already stored
                continue;
            }
            Date begin = DateUtil.addDays(todayBegin, i);
            Date end = DateUtil.addDays(todayEnd, i);
            dp = new DatePair(begin, end);
            dp.calWorkDays(this.calList);
            daydateHM.put(String.valueOf(i), dp);
        }
    }

    public int getWeekCount()
    {
        return weekdateHM.size();
    }

    public DatePair getWeekDate(int weeknum)
    {
        return (DatePair) weekdateHM.get(String.valueOf(weeknum));
    }

    public DatePair getDayDate(int daynum)
    {
        return (DatePair) daydateHM.get(String.valueOf(daynum));
    }

    public DatePair getStartToFinish(int startweek, int endweek)
    {
        DatePair s = this.getWeekDate(startweek);
        DatePair e = this.getWeekDate(endweek);
        // Both keys must already be in the table, or the null from getWeekDate is dereferenced.
        // The combined pair has no work-day count computed.
        return new DatePair(s.getStart(), e.getFinish());
    }

    public DatePair getStartToFinish4Day(int startday, int endday)
    {
        DatePair s = this.getDayDate(startday);
        DatePair e = this.getDayDate(endday);
        return new DatePair(s.getStart(), e.getFinish());
    }

    /**
     * Returns the key of the range that contains the parsed day, start and finish included. A day
     * in no range returns 0.
     */
    public int getWeekNumber(String day) throws Exception
    {
        Date d = null;
        DatePair dp;
        Date finishday;
        Date startday;
        int val = 0;
        // The day must be in yyyy-MM-dd form. HashMap key order is unspecified, so with
        // overlapping ranges the key returned is not fixed.
        d = DateUtil.convertStringToDate("yyyy-MM-dd", day);
        Iterator it = weekdateHM.keySet().iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            dp = (DatePair) weekdateHM.get(key);
            finishday = dp.getFinish();
            startday = dp.getStart();
            // && binds tighter than ||, so this reads: finish equals d, or finish is after d and
            // start is not after d. That puts d within start to finish, both ends included.
            if (finishday.equals(d) || finishday.after(d) && !startday.after(d))
            {
                val = Integer.parseInt(key);
                break;
            }
        }
        return val;
    }

    public int getDayNumber(String day) throws Exception
    {
        Date d = null;
        DatePair dp;
        Date finishday;
        Date startday;
        int val = 0;
        d = DateUtil.convertStringToDate("yyyy-MM-dd", day);
        Iterator it = daydateHM.keySet().iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            dp = (DatePair) daydateHM.get(key);
            finishday = dp.getFinish();
            startday = dp.getStart();
            // The start side is strict here, so d equal to start but before finish does not match.
            // A one-day pair matches only when finish equals d.
            if (finishday.equals(d) || finishday.after(d) && startday.before(d))
            {
                val = Integer.parseInt(key);
                break;
            }
        }
        return val;
    }

    public Date getNow()
    {
        return this.now;
    }

    public long getNowstamp()
    {
        return this.nowstamp;
    }
}
