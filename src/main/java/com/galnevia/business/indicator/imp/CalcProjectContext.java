/*
 * Reads rows of pj_baseinfo that are not deleted and have both a status type and a current status,
 * and hands each one to the inherited addObject as object type, project id, status type and
 * current status. The four entry points share the same select list and loop and differ only in the
 * filter: every row, one type with one status type, one project id, or the id set produced by the
 * inherited getIDSQL. Rows of type 3 are registered with their parent project's status type and
 * status. The same query fetches these through correlated subqueries, so no extra query is run per
 * row. The class keeps no state of its own; each call only adds to whatever addObject collects.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.inf.AbstractCalcObjectContext;
import com.galnevia.business.utils.DBManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CalcProjectContext extends AbstractCalcObjectContext {
    public CalcProjectContext() {
    }

    /**
     * Loads every eligible row; the order by hands rows to addObject in descending type and then
     * ascending project id.
     */
    public void getRelatedObjectList(DBManager dbm) throws Exception {
        int index_objecttype = -1;
        int index_projectid = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        // NVL turns a missing parent, or a parent whose value is null, into 0, so a type 3 row
        // without a usable parent is registered with status type 0 and status 0 rather than
        // failing in parseInt.
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat, ")
            .append("NVL((select b.projectstatusid from pj_baseinfo b where b.projectid = a.parentprojectid and b.projectstatusid is not null), 0) pptype, ")
            .append("NVL((select b.currentstatus from pj_baseinfo b where b.projectid = a.parentprojectid and b.currentstatus is not null), 0) ppstat ")
            .append(" from pj_baseinfo a where a.delflag = 0").append(" and a.projectstatusid is not null")
            .append(" and a.currentstatus is not null").append(" order by a.type DESC, a.projectid"); //项目排在阶段之前

        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            // Column keys are read in upper case to match the aliases TYPE and STAT in the query;
            // parseInt throws NumberFormatException on a value that is not a plain integer, which
            // ends the loop after the earlier rows were already added.
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = Integer.parseInt(h.get("PROJECTSTATUSID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            // type 3 takes status type and status from its parent project
            if (objecttype == 3) {
                projectstatusid = Integer.parseInt(h.get("PPTYPE").toString());
                currentstatus = Integer.parseInt(h.get("PPSTAT").toString());
            }
            addObject(objecttype, projectid, projectstatusid, currentstatus);
        }
    }

    /**
     * Both arguments are concatenated into the SQL as integers, and the rows' own type and status
     * type columns are never read, so every row is registered with the arguments, except that type
     * 3 takes its values from the parent.
     */
    public void getRelatedObjectList(DBManager dbm, int objecttype,
                                     int projectstatusid) throws Exception {
        int index_projectid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat , ")
            .append("NVL((select b.projectstatusid from pj_baseinfo b where b.projectid = a.parentprojectid and b.projectstatusid is not null), 0) pptype, ")
            .append("NVL((select b.currentstatus from pj_baseinfo b where b.projectid = a.parentprojectid and b.currentstatus is not null), 0) ppstat ")
            .append(" from pj_baseinfo a where a.delflag = 0").append(" and a.projectstatusid is not null")
            .append(" and a.currentstatus is not null").append(" and a.type=").append(objecttype);

        // Rows other than type 3 must carry the requested status type themselves; type 3 rows are
        // kept when their parent row has it, through the exists clause.
        if (objecttype != 3) {
            sqlBuf.append(" and a.projectstatusid=").append(projectstatusid);
        } else {
            sqlBuf.append(" and exists(select b.projectstatusid from pj_baseinfo b where b.projectid = a.parentprojectid and b.projectstatusid=").append(projectstatusid).append(")");
        }

        // With a single type selected, the order reduces to ascending project id.
        sqlBuf.append(" order by a.type DESC, a.projectid");

        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            // type 3 takes status type and status from its parent project
            if (objecttype == 3) {
                // This reassigns the parameter on each row; because the exists clause keeps only
                // rows whose parent carries the requested status type, the PPTYPE read here is
                // that same value, while PPSTAT varies with the parent.
                projectstatusid = Integer.parseInt(h.get("PPTYPE").toString());
                currentstatus = Integer.parseInt(h.get("PPSTAT").toString());
            }
            addObject(objecttype, projectid, projectstatusid, currentstatus);
        }

    }

    /**
     * Loads the rows for one project id, without ordering; if nothing matches, nothing is added,
     * and if distinct leaves several rows for the id, each one is added.
     */
    public void getRelatedObject(DBManager dbm, int projectid) throws Exception {
        int index_objecttype = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat , ")
            .append("NVL((select b.projectstatusid from pj_baseinfo b where b.projectid = a.parentprojectid and b.projectstatusid is not null), 0) pptype, ")
            .append("NVL((select b.currentstatus from pj_baseinfo b where b.projectid = a.parentprojectid and b.currentstatus is not null), 0) ppstat ")
            .append(" from pj_baseinfo a where a.delflag = 0")
            .append(" and a.projectid=").append(projectid)
            .append(" and a.projectstatusid is not null")
            .append(" and a.currentstatus is not null");

        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;

        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid_tmp = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = Integer.parseInt(h.get("PROJECTSTATUSID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            // type 3 takes status type and status from its parent project
            if (objecttype == 3) {
                projectstatusid = Integer.parseInt(h.get("PPTYPE").toString());
                currentstatus = Integer.parseInt(h.get("PPSTAT").toString());
            }
            addObject(objecttype, projectid_tmp, projectstatusid, currentstatus);
        }
    }

    /**
     * Loads the rows whose id satisfies the condition the inherited getIDSQL builds for column
     * a.projectid, in the same order as the full list.
     */
    public void getRelatedObject(DBManager dbm) throws Exception {
        int index_objecttype = -1;
        int index_projectid = -1;
        int index_projectstatusid = -1;
        int index_currentstatus = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.type, a.projectid, a.projectstatusid, a.currentstatus stat , ")
            .append("NVL((select b.projectstatusid from pj_baseinfo b where b.projectid = a.parentprojectid and b.projectstatusid is not null), 0) pptype, ")
            .append("NVL((select b.currentstatus from pj_baseinfo b where b.projectid = a.parentprojectid and b.currentstatus is not null), 0) ppstat ")
            .append(" from pj_baseinfo a where a.delflag = 0")
            .append(" and ").append(getIDSQL("a.projectid"))
            .append(" and a.projectstatusid is not null")
            .append(" and a.currentstatus is not null")
            .append(" order by a.type DESC, a.projectid");
        Vector tmpResult = dbm.executeQueryVector3(sqlBuf.toString());
        Hashtable h = null;
        for (Enumeration e = tmpResult.elements(); e.hasMoreElements(); ) {
            h = (Hashtable) e.nextElement();
            int objecttype = Integer.parseInt(h.get("TYPE").toString());
            int projectid = Integer.parseInt(h.get("PROJECTID").toString());
            int projectstatusid = Integer.parseInt(h.get("PROJECTSTATUSID").toString());
            int currentstatus = Integer.parseInt(h.get("STAT").toString());
            // type 3 takes status type and status from its parent project
            if (objecttype == 3) {
                projectstatusid = Integer.parseInt(h.get("PPTYPE").toString());
                currentstatus = Integer.parseInt(h.get("PPSTAT").toString());
            }
            addObject(objecttype, projectid, projectstatusid, currentstatus);
        }
    }
}
