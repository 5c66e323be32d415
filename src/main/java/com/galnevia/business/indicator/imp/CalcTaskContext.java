/*
 * Gathers rows from tk_baseinfo that are not deleted and registers each one through the inherited
 * addObject. The metatype maps to object type 32 when it is 1 and to 31 otherwise, the status type
 * is fixed at 1, and ctlstat is the current status. The full list keeps only rows with timesheet
 * flag 0 and a planned end date that are either unfinished or finished within the last 90 days,
 * using date syntax chosen from the configured database type. The lookups by one task id or by the
 * id set from getIDSQL skip those filters.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.indicator.inf.AbstractCalcObjectContext;
import com.galnevia.business.utils.DBManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CalcTaskContext extends AbstractCalcObjectContext {
    public CalcTaskContext() {
    }

    public void getRelatedObjectList(DBManager dbm) throws Exception {
        int index_objecttype = -1;
        int index_projectid = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        // Oracle form: subtracting dates gives days, so a task that ended 30 days ago gives -30
        // and is kept, while one that ended 100 days ago gives -100 and is dropped.
        String dateCondition = " a.actualenddate-sysdate>-90 "; //周期性任务完成后信息显示3个月
        String dbname = getDBName();

        // SQL Server and MySQL express the same 90-day window with their own date functions; any
        // other database type keeps the Oracle form.
        if (dbname.equalsIgnoreCase("sqlserver")) {
            dateCondition = " getdate()<DATEADD(dd, 90, a.actualenddate)";
        } else if (dbname.equalsIgnoreCase("mysql")) {
            dateCondition = " curdate()<DATE_ADD(a.actualenddate,interval 90 day)";
        }

        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.milestoneortask, a.metatype type, a.taskid projectid, a.ctlstat stat").append(" from tk_baseinfo a where a.delflag = 0")
              .append(" and a.timesheetflag=0")
              .append(" and a.planenddate is not null")
              .append(" and (a.actualenddate is null or ").append(dateCondition).append(")")
              .append(" order by a.milestoneortask DESC, a.taskid"); //里程碑排在任务之前
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            //0-任务; 1-里程碑
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = 1;
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            // Example: metatype 1 becomes 32 and metatype 0 becomes 31; any other value also
            // becomes 31.
            addObject((objecttype == 1) ? 32 : 31, projectid, projectstatusid, currentstatus);
        }
    }

    /**
     * Reads the jdbc.dbtype parameter from Environment and returns "oracle" when reading it
     * throws, so the date condition then uses the Oracle form.
     */
    private String getDBName(){
        try{
            return Environment.getInstance().getParameter(
                    "jdbc.dbtype").getValue();
        } catch(Exception e){
        }
        return "oracle";
    }

    /**
     * Both arguments are ignored and the call goes to the full list, so tasks are not filtered by
     * type or status type.
     */
    public void getRelatedObjectList(DBManager dbm, int objecttype,
                                     int projectstatusid) throws
            Exception {
        getRelatedObjectList(dbm);
    }

    /**
     * Loads one task by id without the timesheet, planned end or date filters, so a finished task
     * of any age is still registered.
     */
    public void getRelatedObject(DBManager dbm, int projectid) throws Exception {
        int index_objecttype = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.milestoneortask, a.metatype TYPE, a.taskid projectid, a.ctlstat stat").append(
                " from tk_baseinfo a where a.delflag = 0")
                .append(" and a.taskid=").append(projectid);
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            //0-任务; 1-里程碑
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid_tmp = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = 1;
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            addObject((objecttype == 1) ? 32 : 31, projectid_tmp, projectstatusid, currentstatus);
        }

    }

    /**
     * Loads the ids matched by the inherited getIDSQL on a.taskid, ordered like the full list but
     * without its filters.
     */
    public void getRelatedObject(DBManager dbm) throws Exception {
        int index_objecttype = -1;
        int index_projectid = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.milestoneortask, a.metatype TYPE, a.taskid projectid, a.ctlstat stat").append(
                " from tk_baseinfo a where a.delflag = 0")
                .append(" and ").append(getIDSQL("a.taskid"))
                .append(" order by a.milestoneortask DESC, a.taskid"); //里程碑排在任务之前
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
      Hashtable h = null;
        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            //0-任务; 1-里程碑
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = 1;
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            addObject((objecttype == 1) ? 32 : 31, projectid, projectstatusid, currentstatus);
        }
    }
}
