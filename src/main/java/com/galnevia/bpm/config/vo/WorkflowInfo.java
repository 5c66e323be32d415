/*
 * Holds one workflow definition in two parts, the base info and its start condition, and builds
 * the SQL strings that store it in cfg_wf_info and cfg_wf_cond; nothing is executed here. Each
 * write method returns one statement per table, keyed by info.flowid and stamped with the same
 * time and user. The read builders fetch a definition or its versions, and toInfo fills both parts
 * back from a fetched row.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class WorkflowInfo {

    /**
     * Columns of the cfg_wf_info row; flowid must be set before any instance SQL builder runs,
     * since each statement keys on it.
     */
    public WorkflowBaseInfo info = new WorkflowBaseInfo();

    public WorkflowCondition cond = new WorkflowCondition();

    public WorkflowInfo() {
    }

    /**
     * Sets only the entity id; flowid and the other fields stay at their defaults until the caller
     * or toInfo fills them.
     */
    public WorkflowInfo(int ie) {

        info.entityid = ie;

    }

    /**
     * Returns the info insert first and the condition insert second, sharing one flowid; delflag
     * always starts at 0. Example: entityid 3 and flowid 42 give values(3,42,...) and
     * values(42,...).
     */
    public List<String> toInsSQL(int userid) {
        java.util.Date today = getNow();

        List<String> list = new ArrayList<String>();

        StringBuffer sql = new StringBuffer();

        sql.append(
                "insert into cfg_wf_info(entityid,flowid,flowcode,flowname,flowver,description,status,delflag,modifydate,modifyperson)");
        sql.append(" values(");
        sql.append(info.entityid).append(",").append(info.flowid);
        sql.append(",'").append(quote(info.flowcode)).append("'");
        sql.append(",'").append(quote(info.flowname)).append("'");
        sql.append(",'").append(quote(info.flowver)).append("'");
        sql.append(",'").append(quote(info.description)).append("'");
        sql.append(",").append(info.status).append(",").append(0);
        sql.append(",").append(DateUtil.convertDate(today)).append(",").append(userid);
        sql.append(")");

        list.add(sql.toString());

        sql = new StringBuffer();

        sql.append(
                "insert into cfg_wf_cond(flowid,repeat,testflag,departmentid,objtype,objstat,modifydate,modifyperson)");
        sql.append(" values(");
        sql.append(info.flowid);

        sql.append(",").append(cond.repeat);
        sql.append(",").append(cond.testflag);
        sql.append(",").append(cond.departmentid);
        sql.append(",'").append(quote(cond.objtype)).append("'");
        sql.append(",'").append(quote(cond.objstat)).append("'");

        sql.append(",").append(DateUtil.convertDate(today)).append(",").append(userid);
        sql.append(")");

        list.add(sql.toString());

        return list;

    }

    /**
     * Returns two updates matched on flowid alone; entityid and delflag are left untouched.
     */
    public List<String> toUptSQL(int userid) {
        java.util.Date today = getNow();

        List<String> list = new ArrayList<String>();

        StringBuffer sql = new StringBuffer();

        sql.append("update cfg_wf_info set ");
        sql.append("flowcode='").append(quote(info.flowcode)).append("'");
        sql.append(",flowname='").append(quote(info.flowname)).append("'");
        sql.append(",flowver='").append(quote(info.flowver)).append("'");
        sql.append(",description='").append(quote(info.description)).append("'");
        sql.append(",status=").append(info.status);
        sql.append(",modifydate=").append(DateUtil.convertDate(today)).append(",modifyperson=").append(userid);
        sql.append(" where flowid=").append(info.flowid);

        list.add(sql.toString());

        //cond

        sql = new StringBuffer();

        sql.append("update cfg_wf_cond set ");
        sql.append("repeat=").append(cond.repeat);
        sql.append(",testflag=").append(cond.testflag);
        sql.append(",departmentid=").append(cond.departmentid);
        sql.append(",objtype='").append(quote(cond.objtype)).append("'");
        sql.append(",objstat='").append(quote(cond.objstat)).append("'");

        sql.append(",modifydate=").append(DateUtil.convertDate(today)).append(",modifyperson=").append(userid);
        sql.append(" where flowid=").append(info.flowid);

        list.add(sql.toString());

        return list;

    }

    /**
     * Publishing sets status 1 and takes flowver from the argument, not from info, so no filled
     * instance is needed; only flowid selects the row.
     */
    public String toPubSQL(int userid,int entityid,int flowid ,String flowver) {
        java.util.Date today = getNow();

        StringBuffer sql = new StringBuffer();

        //update flow
        sql.append("update cfg_wf_info set ");
        sql.append("status=1");
        sql.append(", modifyperson=").append(userid).append(",modifydate=").append(DateUtil.convertDate(today));
        sql.append(",flowver='").append(quote(flowver)).append("'");
        sql.append(" where flowid=").append(flowid);

        return sql.toString();
    }

    /**
     * Removes the info row outright by flowid; the cfg_wf_cond row is not touched here.
     */
    public static String toDelSQL(int entityid, int flowid) {
        return "delete from cfg_wf_info where flowid=" + flowid;
    }

    /**
     * Soft-deletes every version sharing the flowcode by setting delflag 1, which hides them from
     * toGetSQL and toGetHisSQL.
     */
    public static String toDelSQL(int entityid, String flowcode) {
        return "update cfg_wf_info set delflag= 1 where flowcode='" + quote(flowcode) + "'";
    }

    /**
     * Joins the info and condition rows on flowid, skips soft-deleted rows, and swaps the modifier
     * id for a username, or '' when none matches. The column names match the uppercase keys toInfo
     * reads.
     */
    public static String toGetSQL(int entityid, int flowid) {

        StringBuffer sql = new StringBuffer();

        sql.append(
                "select a.entityid,a.flowcode,a.flowname,a.flowver,a.description,a.status,a.modifydate,nvl((select u.username from org_userinfo u where u.userid=a.modifyperson),'') modifyperson,b.repeat,b.testflag,b.departmentid,b.objtype,b.objstat");

        sql.append(" from cfg_wf_info a, cfg_wf_cond b ");
        sql.append(" where a.delflag=0 and a.flowid=").append(flowid);
        sql.append(" and b.flowid=a.flowid");

        return sql.toString();
    }

    public static String toGetHisSQL(int entityid, String flowcode) {

        StringBuffer sql = new StringBuffer();

        sql.append(
                "select a.entityid,a.flowid,a.flowcode,a.flowname,a.flowver,a.description,a.status");

        sql.append(" from cfg_wf_info a ");
        sql.append(" where a.delflag=0 and a.flowcode='").append(quote(flowcode)).append("'");


        return sql.toString();
    }

    /**
     * Each uppercase key must be present, since toString on a missing one throws, and numeric
     * columns throw NumberFormatException on non-numeric text.
     */
    public void toInfo(Hashtable ht, int entityid, int flowid) {
        info.entityid = entityid;
        info.flowid = flowid;

        info.flowcode = ht.get("FLOWCODE").toString();
        
        info.flowname = ht.get("FLOWNAME").toString();
        info.flowver = ht.get("FLOWVER").toString();
        info.description = ht.get("DESCRIPTION").toString();

        info.status = Integer.parseInt(ht.get("STATUS").toString());
        // A non-empty flowver marks a published flow, so its last change counts as the publish
        // date and user.
        if (info.flowver.length() > 0) {
            info.publishDate = ht.get("MODIFYDATE").toString();
            info.publishuser = ht.get("MODIFYPERSON").toString();
        }

        cond.repeat = Integer.parseInt(ht.get("REPEAT").toString());
        cond.testflag = Integer.parseInt(ht.get("TESTFLAG").toString());

        cond.departmentid = Integer.parseInt(ht.get("DEPARTMENTID").toString());
        cond.objtype = ht.get("OBJTYPE").toString();
        cond.objstat = ht.get("OBJSTAT").toString();

    }

    /**
     * Doubles each single quote so the value stays inside the SQL literal, e.g. O'Neil becomes
     * O''Neil; null stays null.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the current date, or null after printing the stack trace if DateUtil throws
     * ParseException.
     */
    private Date getNow() {
        java.util.Date today = null;

        try {
            today = DateUtil.getToday().getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return today;
    }

}
