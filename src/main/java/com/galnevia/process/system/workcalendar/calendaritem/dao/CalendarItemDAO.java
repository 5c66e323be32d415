/*
 * Reads and writes rows of cfg_calendaritem that belong to the system calendar, meaning the
 * cfg_calendar row whose projectid and userid are both null. Each method builds one SQL string by
 * concatenation and hands it to the caller's DBManager. For queries, it turns each returned
 * Hashtable row into a CalendarItemVO, looking columns up by upper-case name. The caller owns the
 * DBManager; no state is kept between calls beyond the shared logger. The write methods log
 * failures and rethrow them as a plain Exception with the original message, while getTotalCount
 * only logs and returns 0.
 */
package com.galnevia.process.system.workcalendar.calendaritem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *用于获取系统日历所属的日历日期项信息
 */
public class CalendarItemDAO
{
    /**
     * One logger shared by all instances; write failures and count failures are reported to it at
     * fatal level.
     */
    private static ILogger log = LoggerManager.getInstance().create(CalendarItemDAO.class.getName());

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL literal.
     */
    private static String escapeSql(String value)
    {
        // Example: it's becomes it''s. A null value passes through as null, and
        // StringBuffer.append then writes the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Removes the row outright by itemid rather than setting delflag, so it disappears from every
     * delflag=0 query below. Returns whatever count DBManager.delete reports, and only getItemId
     * is read from the VO.
     */
    public int delCalendarItem(DBManager dbm, CalendarItemVO obj1) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        sb.append("delete from cfg_calendaritem ");
        sb.append("where itemid=").append(obj1.getItemId());
        int result = 0;

        try
        {
            result=dbm.delete(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            // The new Exception carries only the message, so callers see neither the original
            // exception type nor its cause; the full trace goes only to standard error.
            throw new Exception(e.getMessage());
        }

        return result;
    }
    /**
     * Overwrites the dates, type, remark and modifier of the row with the given itemid, leaving
     * itemname and calendarid untouched. Dates are appended with no quotes around them, so
     * DateUtil.convertDate must return text that is already a complete SQL expression.
     */
    public int updateCalendarItem(DBManager dbm, CalendarItemVO obj1) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE  cfg_calendaritem  SET ");
        sb.append("startdate=").append("").append(DateUtil.convertDate(obj1.getStartDate())).append("");
        sb.append(",enddate=").append("").append(DateUtil.convertDate(obj1.getEndDate())).append("");
        sb.append(",calendartype=").append(obj1.getCalendarType());
        // Remark is the only quoted value, so it is the only one passed through escapeSql.
        sb.append(",remark=").append("'").append(escapeSql(obj1.getRemark())).append("'");
        sb.append(",modifyperson=").append(obj1.getModifyPerson());
        // The modify date first goes through DateUtil.getTimeNow with the VO's modifyDate, then is
        // converted. The trailing space keeps it apart from the following where.
        sb.append(",modifydate=").append("").append(DateUtil.convertDate(DateUtil.getTimeNow(obj1.getModifyDate()))).append(" ");
        sb.append("where  itemid=").append(obj1.getItemId());
        int result = 0;

        try
        {
            result=dbm.update(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return result;
    }
    /**
     * 获得日历总记录数
     * @return int 日历总记录数
     */
    public int getTotalCount(DBManager dbm)
    {
        // Stays 0 when the query fails, because both catch blocks only log; a caller cannot tell
        // an empty calendar from an error.
        int totalCount = 0;

        try
        {
            StringBuffer sb=new StringBuffer();
            sb.append("select count(*) from cfg_calendaritem ");
            sb.append(" where delflag=0");
            // The subquery used by every read here: the system calendar is the cfg_calendar row
            // with no projectid and no userid. This filter does not check delflag on cfg_calendar.
            sb.append(" and calendarid in (select calendarid from cfg_calendar");
            sb.append(" where projectid is null and userid is null) ");
            totalCount=dbm.executeQueryInt(sb.toString());
        }
        catch (SQLException e)
        {
            log.fatal(e.getMessage());
        }
        catch (Exception e)
        {
            log.fatal(e.getMessage());
        }

        return totalCount;
    }

    /**
     * 获得系统日历项列表
     * @param beginIdx 开始记录数
     * @param pageSize 页面显示的记录数
     * @return ArrayList 系统日历列表
     */
    public ArrayList getCalendarItem(DBManager dbm, int beginIdx, int pageSize) throws Exception
    {
        ArrayList aResult = new ArrayList();
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT itemid,itemname,startdate,enddate,remark,calendartype ");
        sb.append("FROM cfg_calendaritem ");
        sb.append(" where delflag=0");
        sb.append(" and calendarid in (select calendarid from cfg_calendar ");
        sb.append("where projectid is null and userid is null)");

        try
        {
            // Paging is delegated to executeQueryVector4 with beginIdx and pageSize. The SQL has
            // no ORDER BY, so the order of rows across pages is whatever the database returns.
            Vector rvalue=dbm.executeQueryVector4(sb.toString(),beginIdx,pageSize);
            Iterator objVector=rvalue.iterator();
            while(objVector.hasNext())
            {
                CalendarItemVO calendarObj = new CalendarItemVO();
                Hashtable obj1 = (Hashtable)objVector.next();
                // Keys are looked up in upper case, for example CalendarType becomes CALENDARTYPE,
                // so DBManager rows must be keyed that way. An absent or empty calendartype leaves
                // the VO default of 0.
                if (obj1.get("CalendarType".toUpperCase()) != null)
                {
                    if (!obj1.get("CalendarType".toUpperCase()).toString().equals(""))
                    {
                        calendarObj.setCalendarType(Integer.parseInt(obj1.get("CalendarType".toUpperCase()).toString()));
                    }
                }
                if (obj1.get("ItemId".toUpperCase()) != null)
                {
                    // Integer.parseInt throws on a non-numeric id or one outside int range, and
                    // the catch below turns that into a plain Exception. The int is widened to the
                    // VO's long.
                    calendarObj.setItemId(Integer.parseInt(obj1.get("ItemId".toUpperCase()).toString()));
                }
                if (obj1.get("EndDate".toUpperCase()) != null)
                {
                    calendarObj.setEndDate(obj1.get("EndDate".toUpperCase()).toString());
                }
                if (obj1.get("ItemName".toUpperCase()) != null)
                {
                    calendarObj.setItemName(obj1.get("ItemName".toUpperCase()).toString());
                }
                if (obj1.get("Remark".toUpperCase()) != null)
                {
                    calendarObj.setRemark(obj1.get("Remark".toUpperCase()).toString());
                }
                if (obj1.get("StartDate".toUpperCase()) != null)
                {
                    calendarObj.setStartDate(obj1.get("StartDate".toUpperCase()).toString());
                }
                aResult.add(calendarObj);
            }
        }
        catch (Exception e)
        {
            // Unlike the write methods, read failures are not logged; they are only printed and
            // rethrown with the message.
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        return aResult;
    }
    /**
     * Returns every undeleted system-calendar item except the one whose itemid matches the VO. The
     * result is unpaged, since executeQueryVector3 takes the SQL alone.
     */
    public List getPartCalendarItemVO(DBManager dbm, CalendarItemVO obj1) throws Exception
    {
        List aResult = new ArrayList();
        StringBuffer sb = new StringBuffer();
        // itemid is not in this select list, so VOs from this method carry itemId 0.
        sb.append("SELECT itemname,startdate,enddate,remark,calendartype ");
        sb.append("FROM cfg_calendaritem ");
        sb.append(" where delflag=0").append(" and  ");
        sb.append(" itemid!=").append(obj1.getItemId());
        sb.append(" and calendarid in (select calendarid from cfg_calendar ");
        sb.append("where projectid is null and userid is null)");

        try
        {
            // Rows are mapped exactly as in getCalendarItem: upper-case keys, null checks, and an
            // empty calendartype skipped.
            Vector rvalue=dbm.executeQueryVector3(sb.toString());
            Iterator objVector=rvalue.iterator();
            while(objVector.hasNext())
            {
                CalendarItemVO calendarObj = new CalendarItemVO();
                Hashtable obj2 = (Hashtable)objVector.next();
                if (obj2.get("CalendarType".toUpperCase()) != null)
                {
                    if (!obj2.get("CalendarType".toUpperCase()).toString().equals(""))
                    {
                        calendarObj.setCalendarType(Integer.parseInt(obj2.get("CalendarType".toUpperCase()).toString()));
                    }
                }
                if (obj2.get("ItemId".toUpperCase()) != null)
                {
                    calendarObj.setItemId(Integer.parseInt(obj2.get("ItemId".toUpperCase()).toString()));
                }
                if (obj2.get("EndDate".toUpperCase()) != null)
                {
                    calendarObj.setEndDate(obj2.get("EndDate".toUpperCase()).toString());
                }
                if (obj2.get("ItemName".toUpperCase()) != null)
                {
                    calendarObj.setItemName(obj2.get("ItemName".toUpperCase()).toString());
                }
                if (obj2.get("Remark".toUpperCase()) != null)
                {
                    calendarObj.setRemark(obj2.get("Remark".toUpperCase()).toString());
                }
                if (obj2.get("StartDate".toUpperCase()) != null)
                {
                    calendarObj.setStartDate(obj2.get("StartDate".toUpperCase()).toString());
                }
                aResult.add(calendarObj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        return aResult;
    }

    /**
     * Lists all undeleted system-calendar items, unpaged, with the same row-to-VO mapping as
     * getCalendarItem.
     */
    public List getAllCalendarItem(DBManager dbm, CalendarItemVO obj1) throws Exception
    {
        List aResult = new ArrayList();
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT itemid,itemname,startdate,enddate,remark,calendartype ");
        sb.append("FROM cfg_calendaritem ");
        sb.append(" where delflag=0");
        sb.append("  and calendarid in (select calendarid from cfg_calendar ");
        sb.append("where projectid is null and userid is null) ");

        try
        {
            Vector rvalue=dbm.executeQueryVector3(sb.toString());
            Iterator objVector=rvalue.iterator();
            while(objVector.hasNext())
            {
                CalendarItemVO calendarObj = new CalendarItemVO();
                Hashtable obj2 = (Hashtable)objVector.next();
                if (obj2.get("CalendarType".toUpperCase()) != null)
                {
                    if (!obj2.get("CalendarType".toUpperCase()).toString().equals(""))
                    {
                        calendarObj.setCalendarType(Integer.parseInt(obj2.get("CalendarType".toUpperCase()).toString()));
                    }
                }
                if (obj2.get("ItemId".toUpperCase()) != null)
                {
                    calendarObj.setItemId(Integer.parseInt(obj2.get("ItemId".toUpperCase()).toString()));
                }
                if (obj2.get("EndDate".toUpperCase()) != null)
                {
                    calendarObj.setEndDate(obj2.get("EndDate".toUpperCase()).toString());
                }
                if (obj2.get("ItemName".toUpperCase()) != null)
                {
                    calendarObj.setItemName(obj2.get("ItemName".toUpperCase()).toString());
                }
                if (obj2.get("Remark".toUpperCase()) != null)
                {
                    calendarObj.setRemark(obj2.get("Remark".toUpperCase()).toString());
                }
                if (obj2.get("StartDate".toUpperCase()) != null)
                {
                    calendarObj.setStartDate(obj2.get("StartDate".toUpperCase()).toString());
                }
                aResult.add(calendarObj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        return aResult;
    }
    /**
     * Adds an item to the system calendar. The calendarid is looked up first, then one insert is
     * built with delflag 0, so the new row shows up in the delflag=0 reads. itemId comes from the
     * caller; nothing here generates it.
     */
    public int insertCalendarItem(DBManager dbm, CalendarItemVO cvo) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        String calendarId = "0";

        try
        {
            // Unlike the read filters, this lookup also requires delflag=0 on cfg_calendar. The
            // result is spliced unquoted into the values list, so it must be a numeric id. The
            // initial "0" is replaced whenever the query returns normally.
            calendarId = dbm.executeQueryString("select calendarid from cfg_calendar "
                    + "where delflag=0 and projectid is null and userid is null ");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw new Exception(e.getMessage());
        }

        sb.append("insert into cfg_calendaritem");
        // The appended values must follow this column order: calendarid, enddate, calendartype,
        // remark, startdate, itemid, delflag, modifydate, modifyperson.
        sb.append("(calendarid,endDate,calendarType,remark,startDate,itemId,delflag,modifydate,modifyperson) values(");
        sb.append(calendarId).append(",");
        sb.append("").append(DateUtil.convertDate(cvo.getEndDate())).append("").append(",");
        sb.append(cvo.getCalendarType()).append(",");
        sb.append("'").append(escapeSql(cvo.getRemark())).append("'").append(",");
        sb.append("").append(DateUtil.convertDate(cvo.getStartDate())).append(" ").append(",");
        sb.append(cvo.getItemId()).append(",");
        sb.append("0").append(",");
        // Same modify-date handling as in updateCalendarItem: getTimeNow on the VO's modifyDate,
        // then convertDate, unquoted.
        sb.append(" ").append(DateUtil.convertDate(DateUtil.getTimeNow(cvo.getModifyDate()))).append(" ").append(",");
        sb.append(cvo.getModifyPerson()).append(")");
        int result = 0;

        try
        {
            result=dbm.insert(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return result;
    }

}
