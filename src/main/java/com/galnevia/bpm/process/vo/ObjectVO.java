/*
 * Holds one business object's entity id, object id, name and code, and fills the code from the
 * database. init stores the ids and name and then calls initObjCode, which reads the entity's main
 * table from entity_table and, by that table name, picks the key and code columns for a second
 * lookup by objectid. The code starts as the empty string and keeps its current value when a
 * lookup throws.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DBManager;

/**
 * 业务实体对象.
 */
public class ObjectVO
{
    /** entityid 实体ID. */
    public int entityid;

    /** objectid 对象ID. */
    public int objectid;

    /** objectCode 对象编码. */
    public String objectCode;

    /** objectname 对象名称. */
    public String objectname;

    /**
     * ObjectVO.
     */
    public ObjectVO()
    {
        this.objectCode = "";
    }

    /**
     * init.
     *
     * @param entityid int
     * @param objectid int
     * @param objectname String
     * @param dbm DBManager
     */
    public void init(final int entityid, final int objectid, final String objectname, final DBManager dbm)
    {
        // The ids must be set before initObjCode, which reads entityid and objectid to build both
        // queries; its returned code is also left in objectCode.
        this.entityid = entityid;
        this.objectid = objectid;
        this.objectname = objectname;
        this.initObjCode(dbm);
    }

    /**
     * initObjCode.
     *
     * @param dbm DBManager
     * @return String
     */
    public String initObjCode(final DBManager dbm)
    {
        // Stays "" if the lookup fails or finds no entity, and then the method returns without querying.
        String maintable = "";
        String primarykey = "";
        String fieldcode = "";
        try
        {
            // An error from this lookup is printed and ends the method.
            maintable = dbm.executeQueryString("select maintable from entity_table " + "where entityid=" + this.entityid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Returns whatever objectCode already holds; it is not reset, so a later init whose
            // lookup fails keeps the previous code.
            return this.objectCode;
        }
        if (maintable == null)
        {
            return this.objectCode;
        }

        // Each known table name maps to its key and code columns, e.g. dpt_department with
        // objectid 40 queries departmentcode where departmentid=40.
        if (maintable.equals("pj_baseinfo"))
        {
            primarykey = "projectId";
            fieldcode = "projectCode";
        }
        else if (maintable.equals("dpt_department"))
        {
            primarykey = "departmentid";
            fieldcode = "departmentcode";
        }
        else if (maintable.equals("org_userinfo"))
        {
            primarykey = "userid";
            fieldcode = "employeecode";
        }
        else if (maintable.equals("fin_cbs_baseinfo"))
        {
            primarykey = "contractid";
            fieldcode = "contractcode";
        }
        else if (maintable.equals("doc_baseinfo"))
        {
            primarykey = "docid";
            fieldcode = "code";
        }
        else if (maintable.equals("tk_baseinfo") || maintable.equals("pj_phase"))
        {
            // These tables take the entity id as the code, e.g. entityid 12 gives "12", before the
            // second query below runs.
            this.objectCode = this.entityid + "";
        }
        else if (maintable.equals("req1_baseinfo") || maintable.equals("req2_baseinfo")
                || maintable.equals("req3_baseinfo") || maintable.equals("req4_baseinfo")
                || maintable.equals("req5_baseinfo") || maintable.equals("rs_baseinfo")
                || maintable.equals("BudgetDetails") || maintable.equals("FeeDetails")
                || maintable.indexOf("cr_baseinfo") == 0 || maintable.indexOf("ce_baseinfo") == 0
                || maintable.indexOf("vnworkitem") == 0 || maintable.indexOf("simpobj_") == 0
                || maintable.indexOf("workitem_") == 0 || maintable.indexOf("phaseworkitem_") == 0)
        {
            // The indexOf(...) == 0 tests match by prefix, so a table such as workitem_7 also
            // reads the id and code columns.
            primarykey = "id";
            fieldcode = "code";
        }
        try
        {
            this.objectCode =
                dbm.executeQueryString("select " + fieldcode + "  from " + maintable + " where " + primarykey
                                           + "=" + this.objectid);
        }
        catch (Exception e)
        {
            // A failed second query leaves objectCode as it stood before that query.
            e.printStackTrace();
        }
        return this.objectCode;

    }
}
