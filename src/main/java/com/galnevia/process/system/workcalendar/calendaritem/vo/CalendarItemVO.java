/*
 * Holds one calendar item as a plain bean passed between CalendarItemDAO and its callers. Start
 * and end dates are kept as strings, in whatever form the database row or the caller supplies.
 * modifyDate is a Date that the DAO converts before writing.
 */
package com.galnevia.process.system.workcalendar.calendaritem.vo;

import java.util.Date;

public class CalendarItemVO
{
    private String endDate;
    /**
     * Parsed from the calendartype column; stays 0 when the row has no value or an empty one.
     */
    private int calendarType;
    private String remark;
    private String startDate;
    /**
     * CalendarItemDAO never reads or writes this; insertCalendarItem looks the id up itself.
     */
    private int calendarId;
    private String itemName;
    /**
     * Declared as a long, but CalendarItemDAO parses ids with Integer.parseInt, so values it reads
     * back always fit in an int.
     */
    private long itemId;
    /**
     * Not filled by the DAO reads; the update and insert pass it through DateUtil.getTimeNow
     * before writing.
     */
    private Date modifyDate;
    private int modifyPerson;
    private String calendarName;
    private String setCalendarState;
    public CalendarItemVO()
    {
    }
    public String getEndDate()
    {
        return endDate;
    }
    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }
    public int getCalendarType()
    {
        return calendarType;
    }
    public void setCalendarType(int calendarType)
    {
        this.calendarType = calendarType;
    }
    public String getRemark()
    {
        return remark;
    }
    public void setRemark(String remark)
    {
        this.remark = remark;
    }
    public String getStartDate()
    {
        return startDate;
    }
    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }
    public int getCalendarId()
    {
        return calendarId;
    }
    public void setCalendarId(int calendarId)
    {
        this.calendarId = calendarId;
    }
    public String getItemName()
    {
        return itemName;
    }
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }
    public long getItemId()
    {
        return itemId;
    }
    public void setItemId(long itemId)
    {
        this.itemId = itemId;
    }
    public Date getModifyDate()
    {
        return modifyDate;
    }
    public void setModifyDate(Date modifyDate)
    {
        this.modifyDate = modifyDate;
    }
    public int getModifyPerson()
    {
        return modifyPerson;
    }
    public void setModifyPerson(int modifyPerson)
    {
        this.modifyPerson = modifyPerson;
    }
    public String getCalendarName()
    {
        return calendarName;
    }
    public void setCalendarName(String calendarName)
    {
        this.calendarName = calendarName;
    }
    public String getSetCalendarState()
    {
        return setCalendarState;
    }
    public void setSetCalendarState(String setCalendarState)
    {
        this.setCalendarState = setCalendarState;
    }

}
