/*
 * Loads qualifying rows from pj_baseinfo and hands each one to the inherited addObject, so the
 * context holds type, project id, status id and current status for later calculation. All four
 * loaders share one filter: delflag is 0, both status columns are non-null, and either the current
 * status is listed in workprocess_stat with flag 2 for that row's type or timesheetmode is 2. They
 * differ only in scope: every row, one type plus status id, one project id, or the ids rendered by
 * getIDSQL. Rows are passed to addObject in the order the query returns them.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.inf.AbstractCalcObjectContext;
import com.galnevia.business.utils.DBManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Declares no fields; every loaded row ends up in the parent's state through addObject.
 */
public class CalcProjectWorkRateContext extends AbstractCalcObjectContext {
    public CalcProjectWorkRateContext() {
    }

    /**
     * Unscoped load; every record that passes the shared filter is added.
     */
    public void getRelatedObjectList(DBManager dbm) throws Exception {
        int index_objecttype = -1;
        int index_projectid = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        // Rows are read back by the upper-case keys TYPE, PROJECTID, PROJECTSTATUSID and STAT, so
        // renaming a selected column or the stat alias means changing those lookups too.
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat").append(
                " from pj_baseinfo a where a.delflag = 0")
                .append(" and a.projectstatusid is not null and a.currentstatus is not null")
                .append(" and (a.currentstatus in (select statid from workprocess_stat ws where ws.objectid = a.type and ws.delflag = 0 and ws.flag = 2)")
                .append(" or a.timesheetmode=2)")
              .append(" order by a.type DESC, a.projectid"); //项目排在阶段之前
      Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            // The SQL excludes null projectstatusid and currentstatus but not null type or
            // projectid; a null value throws NullPointerException here, and a non-integer throws
            // NumberFormatException. Either one leaves the rows added so far in place.
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = Integer.parseInt(h.get("PROJECTSTATUSID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            addObject(objecttype, projectid, projectstatusid, currentstatus);
        }
    }

    /**
     * Both arguments are ints appended straight into the SQL text, so only digits reach the query.
     */
    public void getRelatedObjectList(DBManager dbm, int objecttype,
                                     int projectstatusid) throws Exception {
        int index_projectid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat").append(
                " from pj_baseinfo a where a.delflag = 0")
                .append(" and a.projectstatusid is not null and a.currentstatus is not null")
                .append(" and (a.currentstatus in (select statid from workprocess_stat ws where ws.objectid = a.type and ws.delflag = 0 and ws.flag = 2)")
                .append(" or a.timesheetmode=2)")
                .append(" and a.type=").append(objecttype)
                .append(" and a.projectstatusid=").append(projectstatusid)
                .append(" order by a.type DESC, a.projectid"); //项目排在阶段之前
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            // TYPE and PROJECTSTATUSID are not read back; the where clause forces them to equal
            // the arguments, which are passed to addObject instead.
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            addObject(objecttype, projectid, projectstatusid, currentstatus);
        }

    }

    /**
     * Can add several entries for one project, one per distinct type, status id and current status
     * combination. The query has no order by clause, so rows come in whatever order the database
     * returns.
     */
    public void getRelatedObject(DBManager dbm, int projectid) throws Exception {
        int index_objecttype = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat").append(
                " from pj_baseinfo a where a.delflag = 0")
                .append(" and a.projectid=").append(projectid)
                .append(" and a.projectstatusid is not null and a.currentstatus is not null")
                .append(" and (a.currentstatus in (select statid from workprocess_stat ws where ws.objectid = a.type and ws.delflag = 0 and ws.flag = 2)")
                .append(" or a.timesheetmode=2)");
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            // This equals the projectid argument because of the where clause; it is still read
            // from the row.
            int projectid_tmp = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = Integer.parseInt(h.get("PROJECTSTATUSID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            addObject(objecttype, projectid_tmp, projectstatusid, currentstatus);
        }
    }

    /**
     * The scope comes from the inherited getIDSQL. Its result is placed between two and clauses,
     * so it must be a complete SQL condition on a.projectid.
     */
    public void getRelatedObject(DBManager dbm) throws Exception {
        int index_objecttype = -1;
        int index_projectid = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat").append(
                " from pj_baseinfo a where a.delflag = 0")
                .append(" and ").append(getIDSQL("a.projectid"))
                .append(" and a.projectstatusid is not null and a.currentstatus is not null")
                .append(" and (a.currentstatus in (select statid from workprocess_stat ws where ws.objectid = a.type and ws.delflag = 0 and ws.flag = 2)")
                .append(" or a.timesheetmode=2)")
                .append(" order by a.type DESC, a.projectid"); //项目排在阶段之前
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;
        // The loop is the same as in the other loaders. Each Vector element is cast to a Hashtable
        // of column values, and a row that fails to parse stops the load with an exception.
        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
          int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = Integer.parseInt(h.get("PROJECTSTATUSID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            addObject(objecttype, projectid, projectstatusid, currentstatus);
        }
    }
}
