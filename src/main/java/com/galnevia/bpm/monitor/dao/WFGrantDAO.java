/*
 * Manages workflow authorization grants, which let a grantor pass flow work to one or more
 * grantees, stored as a grant row in obj_wf_grant plus a flow-object row in obj_wf_grant_flowobj.
 * Every operation builds a SQL string and runs it through the DBManager given to the constructor.
 * The status queries compute a CANUSE column (1 usable, 2 not yet started, 3 stopped, expired or
 * finished) from the JVM clock. Listing, lookup and the forced-grant follow-up in saveWFGrantInfo
 * all read through those status queries. getPageTotal and getRowTotal only reflect a listing after
 * getGrantListData has run on the same instance.
 */
package com.galnevia.bpm.monitor.dao;

import com.galnevia.bpm.monitor.vo.GrantInfoVO;
import com.galnevia.bpm.monitor.vo.SearchGrantVO;
import com.galnevia.bpm.monitor.vo.WFGrantObjVO;
import com.galnevia.bpm.monitor.vo.WFGrantVO;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.WFEventHelper;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.web.action.UserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the DBManager and the paging counters of the last getGrantListData call, so the counters
 * belong to whichever listing ran last on this instance.
 */
public class WFGrantDAO {

    private ILogger log = LoggerManager.getInstance().create(WFGrantDAO.class.getName());
    /**
     * Allowed sort columns for getGrantListData; toSortColumn returns one of these or CREATEDATE,
     * so a client-supplied column name never reaches the ORDER BY clause as typed.
     */
    private static final String[] SORT_COLUMNS = {"ID", "GRANTUSERID", "GRANTEDUSERID", "STARTDATE", "ENDDATE",
            "CREATEUSERID", "CREATEDATE", "STOPFLAG", "FOBJID", "FLOWID", "STEPID", "GRANTTYPE", "GRANTUSERNAME",
            "CREATEUSERNAME", "FLOWNAME", "STEPNAME", "OBJECTNAME", "OBJECTTYPE", "CANUSE"};
    /**
     * Supplied by the constructor; every query, batch and id generation in this class goes through
     * it.
     */
    private DBManager dbm;
    /**
     * Number of pages, computed by setPageTotal from the row count and the page size.
     */
    private int pageTotal;//页数
    /**
     * Total matching rows counted by the last getGrantListData call.
     */
    private int rowTotla;//数据个数

    public WFGrantDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public int getRowTotal() {
        return rowTotla;
    }

    /**
     * The second parameter is the page size, not a page count; the result is the row count divided
     * by it and rounded up. Example: 23 rows at 10 per page gives 23 % 10 = 3, so 2 + 1 = 3 pages;
     * 20 rows gives exactly 2; 0 rows gives 0. A page size of zero throws ArithmeticException.
     */
    private void setPageTotal(int rowTotla, int pageTotal) {
        this.rowTotla = rowTotla;
        if (rowTotla % pageTotal == 0) {
            this.pageTotal = rowTotla / pageTotal;
        } else {
            this.pageTotal = rowTotla / pageTotal + 1;
        }
    }

    /**
	 * 功能：进程监控 -挂起
	 */
    public void stopWFGrant(List wfgrantlist) throws Exception {
        // Each list element's toString is split on commas and only the first field, the grant id,
        // is used.
        List sqlList = new ArrayList();
        try {
            for (int i = 0; i < wfgrantlist.size(); i++) {
                // toNumber parses the id as a long, so a non-numeric entry throws while the list
                // is still being built and no update is sent.
                String[] infos = wfgrantlist.get(i).toString().split(",");
                // Setting stopflag to 1 makes the first WHEN of every CANUSE expression return 3,
                // so the grant drops out of every canUse=1 query.
                sqlList.add("update obj_wf_grant set stopflag=1 where id=" + toNumber(infos[0]));
            }
            // All updates go to the database as a single batch after the whole list has been
            // converted.
            dbm.executeBatch(sqlList);
        } catch (Exception e) {
            // The exception is printed and rethrown unchanged, so callers still see the failure.
            e.printStackTrace();
            throw e;
        }

    }

    /**
	 * 功能：进程监控 - 删除
	 */
    public void deleteWFGrant(List wfgrantlist) throws Exception {
        // Each element is expected as "grantId,flowObjId"; both fields are needed, and a shorter
        // element throws ArrayIndexOutOfBoundsException before anything runs.
        List sqlList = new ArrayList();
        try {
            for (int i = 0; i < wfgrantlist.size(); i++) {
                String[] infos = wfgrantlist.get(i).toString().split(",");
                // Two deletes per element remove the grant row and its flow-object row, paired in
                // the batch in list order.
                String sql1 = "delete from obj_wf_grant where id=" + toNumber(infos[0]);
                String sql2 = "delete from obj_wf_grant_flowobj where id=" + toNumber(infos[1]);
                sqlList.add(sql1);
                sqlList.add(sql2);
            }
            // The whole list of deletes is sent in one executeBatch call.
            dbm.executeBatch(sqlList);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
	 * 功能：获取进程授权信息
	 */
    public GrantInfoVO getGrantInfoVOById(GrantInfoVO grantInfoVO, String title, String editid) throws Exception {
        try {
            java.util.Date date = new java.util.Date(); //本地当前时间
            java.text.SimpleDateFormat d = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentSysDate = d.format(date);
            StringBuffer sqlstr = new StringBuffer("");
            // The title argument is the grant id. CANUSE!=3 skips stopped, expired or finished
            // grants, so for those no row comes back and the VO is returned untouched.
            sqlstr.append(getBaseSql()).append(" AND CANUSE!=3 AND ID=" + toNumber(title));
            Hashtable ht = dbm.executeQueryHashtable(sqlstr.toString());
            // When no row is found the passed-in VO is returned as it came in, with none of its
            // fields changed.
            if (ht != null && ht.size() != 0) {
                grantInfoVO.setCreatedateStr(DateUtil.convertStringToString2(ht.get("CREATEDATE").toString()));
                grantInfoVO.setCreateuserid(ht.get("CREATEUSERID").toString());
                grantInfoVO.setCreateuserName(ht.get("CREATEUSERNAME").toString());
                grantInfoVO.setEnddateStr(DateUtil.convertStringToString2(ht.get("ENDDATE").toString()));
                grantInfoVO.setFlowid(ht.get("FLOWID").toString());
                grantInfoVO.setFlowidStr(ht.get("FLOWNAME").toString());
                grantInfoVO.setGranteduserid(ht.get("GRANTEDUSERID").toString());
                // GRANTEDUSERID holds a comma-separated id list, which getUsersName turns into a
                // comma-separated list of user names.
                grantInfoVO.setGranteduserName(getUsersName(ht.get("GRANTEDUSERID").toString()));
                // FOBJID is the id of the obj_wf_grant_flowobj row, kept so a later delete can
                // remove both rows.
                grantInfoVO.setGrantflowid(ht.get("FOBJID").toString());
                grantInfoVO.setGrantid(ht.get("ID").toString());
                grantInfoVO.setGranttype(ht.get("GRANTTYPE").toString());
                grantInfoVO.setGrantuserid(ht.get("GRANTUSERID").toString());
                grantInfoVO.setGrantuserName(ht.get("GRANTUSERNAME").toString());
                grantInfoVO.setStartdateStr(DateUtil.convertStringToString2(ht.get("STARTDATE").toString()));
                grantInfoVO.setStepid(ht.get("STEPID").toString());
                grantInfoVO.setStepidStr(ht.get("STEPNAME").toString());
                grantInfoVO.setStopflag(ht.get("STOPFLAG").toString());
                grantInfoVO.setCanuse(ht.get("CANUSE").toString());
                // The display path is built from the same row by getFlowandstep, according to the
                // grant type.
                grantInfoVO.setFlowandstep(getFlowandstep(ht, ht.get("GRANTTYPE").toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return grantInfoVO;
    }

    public String getFlowandstep(Hashtable ht, String granttype) throws SQLException, Exception {
        // Builds a slash-separated path from the row's name columns. Example: type 2 with
        // OBJECTNAME "Order", FLOWNAME "Approve" and STEPNAME "Review" gives
        // "Order/Approve/Review". Type 0 or any other value returns "".
        String Flowandstep = "";
        String flowid = ht.get("FLOWID").toString();
        String entityname = "";
        // Only types 3 and 4 look up an entity name, from the flow instance's entityid and itemid
        // in obj_wf_info; types 1 and 2 carry no instance item.
        if ("3".equals(granttype) || "4".equals(granttype)) {
            String sql = "SELECT entityid,itemid FROM obj_wf_info WHERE wfid=" + flowid;
            Hashtable ht1 = dbm.executeQueryHashtable(sql);
            String entityid = ht1.get("ENTITYID").toString();
            String itemid = ht1.get("ITEMID").toString();
            entityname = EntityUtils.getNameByID(dbm, Integer.valueOf(entityid).intValue(), Integer.valueOf(itemid).intValue());
        }
        if ("1".equals(granttype)) {
            Flowandstep = ht.get("OBJECTNAME").toString() + "/" + ht.get("FLOWNAME").toString();
        } else if ("2".equals(granttype)) {
            Flowandstep = ht.get("OBJECTNAME").toString() + "/" + ht.get("FLOWNAME").toString() + "/" + ht.get("STEPNAME").toString();
        } else if ("3".equals(granttype)) {
            // The entity name is placed between the object name and the flow name, giving
            // object/entity/flow, and for type 4 also the step.
            Flowandstep = ht.get("OBJECTNAME").toString() + "/" + entityname + "/" + ht.get("FLOWNAME").toString();
        } else if ("4".equals(granttype)) {
            Flowandstep = ht.get("OBJECTNAME").toString() + "/" + entityname + "/" + ht.get("FLOWNAME").toString() + "/" + ht.get("STEPNAME").toString();
        }
        return Flowandstep;
    }

    /**
     * Builds the four-part object/entity/flow/step path for a flow instance and step id, reading
     * each part with its own query instead of from a status row.
     */
    public String getFlowandstep(String flowid, String stepid) throws SQLException, Exception {
        String Flowandstep = "";
        String entityname = "";
        String sql = "SELECT entityid,itemid FROM obj_wf_info WHERE wfid=" + flowid;
        Hashtable ht = dbm.executeQueryHashtable(sql);
        String entityid = ht.get("ENTITYID").toString();
        String itemid = ht.get("ITEMID").toString();
        String flowname = dbm.executeQueryString("SELECT flowname FROM obj_wf_info WHERE wfid=" + flowid);
        // The step name comes from obj_wfs_info, matched on both the flow instance id and the step
        // id.
        String stepname = dbm.executeQueryString("SELECT stepname FROM obj_wfs_info WHERE wfid=" + flowid + " AND wfstepid=" + stepid);
        String sql2 = "SELECT a.displayname FROM entity_info a WHERE a.entityid =" + entityid;
        String objectname = dbm.executeQueryString(sql2);
        entityname = EntityUtils.getNameByID(dbm, Integer.valueOf(entityid).intValue(), Integer.valueOf(itemid).intValue());
        Flowandstep = objectname + "/" + entityname + "/" + flowname + "/" + stepname;
        return Flowandstep;
    }

    /**
     * Takes a comma-separated id list, which is placed as typed inside the IN clause.
     */
    public String getUsersName(String granteduserids) throws SQLException, Exception {
        String sql = "select username from org_userinfo where userid in (" + granteduserids + ")";
        Vector vt = dbm.executeQueryVector3(sql);
        StringBuffer usersname = new StringBuffer("");
        for (int i = 0; i < vt.size(); i++) {
            Hashtable ht = (Hashtable) vt.get(i);
            String username = ht.get("USERNAME").toString();
            // Only names after the first get a leading comma. Example: two rows give "A,B", and no
            // rows gives "". Names follow the row order the query returns, since it has no ORDER
            // BY.
            if (i == 0) {
                usersname.append("").append(username);
            } else {
                usersname.append(",").append(username);
            }
        }
        return usersname.toString();
    }

    /**
	 * 功能：保存进程授权信息
	 */
    public void saveWFGrantInfo(GrantInfoVO grantInfoVO, String operto) throws Exception {
        try {
            List sqllist = new ArrayList();
            long grantid = -1;
            long grantflowid = -1;
            // A null or blank grant id means a new grant: two ids are generated and two rows
            // inserted. Otherwise only the start and end dates of the existing grant are updated;
            // grantees, flow, step and type stay as stored.
            if (grantInfoVO.getGrantid() == null || grantInfoVO.getGrantid().trim().length() == 0) {
                UIDGenerator uig = new UIDGenerator();
                grantid = uig.getNewID(dbm, "obj_wf_grantid");
                grantflowid = uig.getNewID(dbm, "obj_wf_grant_flowobjid");
                // The grantee list is stored as quoted text because it may hold several
                // comma-separated ids; quoteLiteral doubles any quote in it. operto is recorded as
                // the creator, the creation date is now, and stopflag starts at 0.
                String sql1 = "INSERT INTO obj_wf_grant (ID,grantuserid,granteduserid,startdate,enddate,createuserid,createdate,stopflag) VALUES (" + grantid + "," + toNumber(grantInfoVO.getGrantuserid()) + ",'" +
                        quoteLiteral(grantInfoVO.getGranteduserid()) + "'," + DateUtil.convertDate(grantInfoVO.getStartdate()) + "," +
                        DateUtil.convertDate(grantInfoVO.getEnddate()) + "," + operto + "," + DateUtil.convertDate(new Date()) + ",0)";
                // Flow and step may be null, written as SQL null by toNullableNumber, while the
                // grant type must be numeric.
                String sql2 = "INSERT INTO obj_wf_grant_flowobj (id,grantid,flowid,stepid,granttype) VALUES (" + grantflowid + "," + grantid + "," + toNullableNumber(grantInfoVO.getFlowid()) +
                        "," + toNullableNumber(grantInfoVO.getStepid()) + "," + toNumber(grantInfoVO.getGranttype()) + ")";
                sqllist.add(sql1);
                sqllist.add(sql2);
            } else {
                String sql1 = "update obj_wf_grant set startdate=" + DateUtil.convertDate(grantInfoVO.getStartdate()) +
                        ",enddate=" + DateUtil.convertDate(grantInfoVO.getEnddate()) + " where id=" + toNumber(grantInfoVO.getGrantid());
                sqllist.add(sql1);
            }
            // The batch runs before the forced-grant lookup below, so a newly inserted grant is
            // already visible to that query.
            dbm.executeBatch(sqllist);
            // Forced grants (type 4) notify the grantees through WFProductor, but only if the
            // status query finds the grant currently usable (canUse=1).
            if (grantInfoVO.getGranttype().equals("4")) { //强制授权
                SearchGrantVO vo = new SearchGrantVO();
                vo.isMe2Other = true;
                vo.canUse = 1;
                // On the update path grantid is still -1, so the filter becomes id in (-1) and no
                // message is sent; only a newly inserted type-4 grant reaches sendMsgForAuth.
                vo.grantid = "" + grantid;
                // With isMe2Other set, the query also requires GRANTUSERID to equal operto, so the
                // message goes out only when the operator is the grantor.
                String sql = getBaseSql(operto, vo);
                Vector vec = dbm.executeQueryVector3(sql);
                if (vec != null && vec.size() != 0) {
                    Hashtable ht = (Hashtable) vec.get(0);
                    String granteduserid = ht.get("GRANTEDUSERID").toString();
                    // Flow and step ids are parsed as ints, and the first matching row's grantee
                    // list goes to sendMsgForAuth as stored.
                    int flowid = Integer.valueOf(ht.get("FLOWID").toString()).intValue();
                    int stepid = Integer.valueOf(ht.get("STEPID").toString()).intValue();
                    new WFProductor(operto + "", dbm).sendMsgForAuth(flowid, stepid, granteduserid);
                }
            }
            
            //强制授权时触发授权事件
            if("3".equals(grantInfoVO.getGranttype()) || "4".equals(grantInfoVO.getGranttype())){
            	// The event receives a UserInfo that carries only the operator id.
            	UserInfo userInfo = new UserInfo();
            	userInfo.setUserID(operto);
            	// Fired for types 3 and 4 on both insert and update; the flow id must parse as an
            	// int, and a null step id is passed as -1.
            	WFEventHelper.fireGrant(dbm, 
            			Integer.parseInt(grantInfoVO.getFlowid()), 
            			grantInfoVO.getStepid() == null ? -1 : Integer.parseInt(grantInfoVO.getStepid()), 
            			grantInfoVO, userInfo);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
	 * 功能：支持进程授权时检查是否重复授权
	 */
    public boolean checkGrant(GrantInfoVO grantInfoVO, String operto) throws Exception {
        // Only forced grants (type 4) are checked; every other type returns false without
        // querying.
        boolean flag = false;
        try {
            StringBuffer sb = new StringBuffer("");
            if (grantInfoVO.getGranttype().equals("4")) {
                // Finds type-4 grants on the same flow and step in which operto is one of the
                // grantees and not the grantor himself.
                sb.append("SELECT * FROM obj_wf_grant a LEFT JOIN obj_wf_grant_flowobj b ON a.id=b.grantid WHERE b.granttype=4 AND b.flowid=" + toNullableNumber(grantInfoVO.getFlowid()) + " AND b.stepid=" + toNullableNumber(grantInfoVO.getStepid()));
                // The four LIKE patterns match the id at the start, in the middle, at the end, or
                // as the whole of the comma list. Example: for operto 7, "3,7,9" matches '%,7,%',
                // while "17" matches none of the four.
                sb.append(" and (a.granteduserid LIKE '" + operto + ",%' OR a.granteduserid LIKE '%," + operto + ",%' OR a.granteduserid LIKE '%," + operto + "' OR a.granteduserid LIKE '" + operto + "')" + " and a.grantuserid!=" + operto);
                Hashtable ht = dbm.executeQueryHashtable(sb.toString());
                // Any row found means operto already holds a forced grant on that step.
                if (ht.size() != 0) {
                    flag = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return flag;
    }

    /**
	 * 功能：显示授权定单权限
	 */
    public List<WFGrantVO> getGrantListByUserId(String userId, boolean isMe2Other) {
        // Returns only grants that are usable now (canUse=1), either those userId granted or those
        // userId received, depending on isMe2Other.
        List<WFGrantVO> WFGrantVOlist = new ArrayList<WFGrantVO>();
        try {
            java.util.Date date = new java.util.Date(); //本地当前时间
            java.text.SimpleDateFormat d = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentSysDate = d.format(date);
            SearchGrantVO vo = new SearchGrantVO();
            vo.isMe2Other = isMe2Other;
            vo.canUse = 1;
            String sql = getBaseSql(userId, vo);
            Vector vec = dbm.executeQueryVector3(sql);
            if (vec != null && vec.size() != 0) {
                for (int i = 0; i < vec.size(); i++) {
                    Hashtable hs = (Hashtable) vec.get(i);
                    WFGrantVO wfgrantVO = new WFGrantVO();
                    wfgrantVO.id = Integer.valueOf(hs.get("ID").toString());
                    wfgrantVO.grantuserid = Integer.valueOf(hs.get("GRANTUSERID").toString());
                    wfgrantVO.granteduserid = hs.get("GRANTEDUSERID").toString();
                    //日期字段为空时置为 null
                    String tmpEndDate = hs.get("ENDDATE").toString();
                    // Empty date text becomes null; any other text is parsed with the yyyy-MM-dd
                    // HH:mm:ss pattern. A ParseException ends the loop in the catch below, and the
                    // rows built so far are still returned.
                    if (!"".equals(tmpEndDate)) {
                        wfgrantVO.enddate = d.parse(tmpEndDate);
                    } else {
                        wfgrantVO.enddate = null;
                    }
                    String tmpStartDate = hs.get("STARTDATE").toString();
                    if (!"".equals(tmpStartDate)) {
                        wfgrantVO.startdate = d.parse(tmpStartDate);
                    } else {
                        wfgrantVO.startdate = null;
                    }
                    String tmpCreateDate = hs.get("CREATEDATE").toString();
                    if (!"".equals(tmpCreateDate)) {
                        wfgrantVO.createdate = d.parse(tmpCreateDate);
                    } else {
                        wfgrantVO.createdate = null;
                    }
                    wfgrantVO.createuserid = Integer.valueOf(hs.get("CREATEUSERID").toString());
                    // Each result row pairs one grant with one flow-object row, so every WFGrantVO
                    // gets a one-element list; a grant with several flow-object rows shows up as
                    // several WFGrantVOs.
                    List<WFGrantObjVO> WFGrantObjVOlist = new ArrayList<WFGrantObjVO>();
                    WFGrantObjVO wfgrantobjVO = new WFGrantObjVO();
                    //流程、步骤为空时置为 0
                    String tmpFlowId = hs.get("FLOWID").toString();
                    // Empty flow and step ids become 0, as for type 0 grants that have neither.
                    if (!"".equals(tmpFlowId)) {
                        wfgrantobjVO.flowid = Integer.valueOf(tmpFlowId);
                    } else {
                        wfgrantobjVO.flowid = 0;
                    }
                    String tmpStepId = hs.get("STEPID").toString();
                    if (!"".equals(tmpStepId)) {
                        wfgrantobjVO.stepid = Integer.valueOf(tmpStepId);
                    } else {
                        wfgrantobjVO.stepid = 0;
                    }
                    wfgrantobjVO.grantid = Integer.valueOf(hs.get("ID").toString());
                    wfgrantobjVO.granttype = Integer.valueOf(hs.get("GRANTTYPE").toString());
                    // FOBJID is the obj_wf_grant_flowobj row id, while grantid repeats the grant's
                    // own id.
                    wfgrantobjVO.id = Integer.valueOf(hs.get("FOBJID").toString());
                    WFGrantObjVOlist.add(wfgrantobjVO);
                    wfgrantVO.wfGrantObjVO = WFGrantObjVOlist;
                    WFGrantVOlist.add(wfgrantVO);
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so callers get an empty or partial list instead of an
            // exception.
            e.printStackTrace();
        }
        return WFGrantVOlist;
    }

    /**
	 * 功能：在后台显示授权
	 */
    private String getBaseSql(String userid, SearchGrantVO vo) {
        // Builds the status query: a UNION of four selects split by grant type (0, 1 and 2, 3, 4).
        // Each select computes CANUSE, and the order of its WHEN branches decides the result.
        // Example: a grant with no stop flag, a start in the future and an end in the past reaches
        // the start check first and gets 2, not 3.
        java.util.Date date = new java.util.Date(); //本地当前时间
        java.text.SimpleDateFormat d = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time comes from the JVM clock, formatted to fit the TO_DATE mask, so
        // validity is judged by application server time.
        String currentSysDate = d.format(date);
        StringBuffer sqlStr = new StringBuffer("");
        sqlStr.append("SELECT * FROM (");
        sqlStr.append(" SELECT A.ID,A.GRANTUSERID,A.GRANTEDUSERID,A.STARTDATE,A.ENDDATE,A.CREATEUSERID,A.CREATEDATE,A.STOPFLAG,B.ID AS FOBJID,B.FLOWID,");
        sqlStr.append(" B.STEPID,B.GRANTTYPE,");
        // Stopped grants are checked first; a grant with neither date set is always usable while
        // not stopped.
        sqlStr.append(" (CASE WHEN A.STOPFLAG=1 THEN 3 WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        //备注：当非空为有，空为无,以下是当非空情况下，若开始时间大于当前时间，则返回2，如果结束时间小于当前时间则返回3
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2");
        sqlStr.append(" WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3");
        sqlStr.append(" ELSE 1 END)CANUSE");
        // The WHERE on B.GRANTTYPE drops grants that have no flow-object row, even though the join
        // is a LEFT JOIN.
        sqlStr.append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE=0");
        sqlStr.append(" UNION ");
        sqlStr.append(" SELECT A.ID,A.GRANTUSERID,A.GRANTEDUSERID,A.STARTDATE,A.ENDDATE,A.CREATEUSERID,A.CREATEDATE,A.STOPFLAG,B.ID AS FOBJID,B.FLOWID,");
        sqlStr.append(" B.STEPID,B.GRANTTYPE,");
        sqlStr.append(" (CASE WHEN A.STOPFLAG=1 THEN 3 WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2");
        sqlStr.append(" WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3");
        sqlStr.append(" ELSE 1 END)CANUSE");
        sqlStr.append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE IN (1,2)");
        sqlStr.append(" UNION ");
        sqlStr.append(" SELECT A.ID,A.GRANTUSERID,A.GRANTEDUSERID,A.STARTDATE,A.ENDDATE,A.CREATEUSERID,A.CREATEDATE,A.STOPFLAG,B.ID AS FOBJID,B.FLOWID,");
        sqlStr.append(" B.STEPID,B.GRANTTYPE,");
        sqlStr.append(" (CASE WHEN A.STOPFLAG=1 THEN 3");
        // For type 3 the grant also ends (3) once the flow instance has a finish date, whatever
        // its own dates say.
        sqlStr.append(" WHEN (SELECT F.FINISHDATE FROM OBJ_WF_INFO F WHERE F.WFID=B.FLOWID) IS NOT NULL THEN 3");
        sqlStr.append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL  THEN 1 ");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2");
        sqlStr.append(" WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3");
        sqlStr.append(" ELSE 1 END)CANUSE");
        sqlStr.append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE=3");
        sqlStr.append(" UNION ");
        sqlStr.append(" SELECT A.ID,A.GRANTUSERID,A.GRANTEDUSERID,A.STARTDATE,A.ENDDATE,A.CREATEUSERID,A.CREATEDATE,A.STOPFLAG,B.ID AS FOBJID,B.FLOWID,");
        sqlStr.append(" B.STEPID,B.GRANTTYPE,");
        sqlStr.append(" (CASE WHEN A.STOPFLAG=1 THEN 3");
        // For type 4 the grant ends once the specific step instance has a finish date.
        sqlStr.append(" WHEN (SELECT S.FINISHDATE FROM OBJ_WFS_INFO S WHERE S.WFID=B.FLOWID AND S.WFSTEPID=B.STEPID) IS NOT NULL THEN 3");
        sqlStr.append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL THEN 1 ");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1");
        sqlStr.append(" WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2");
        sqlStr.append(" WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3");
        sqlStr.append(" ELSE 1 END)CANUSE");
        sqlStr.append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE=4");
        // WHERE 1=1 lets getConStr append every condition with a leading AND.
        sqlStr.append(" ) WHERE 1=1 ");
        sqlStr.append(this.getConStr(vo, userid));
        sqlStr.append(" ORDER BY GRANTTYPE");

        return sqlStr.toString();
    }

    private String getConStr(SearchGrantVO vo, String operto) {
        // isMe2Other filters by grantor; otherwise it matches userid inside the grantee comma list
        // with the same four LIKE patterns as checkGrant and leaves out grants the user made to
        // himself.
        StringBuffer sb = new StringBuffer();
        if (vo.isMe2Other) {
            sb.append(" AND GRANTUSERID in (" + operto + ")");
        } else {
            sb.append(" AND (GRANTEDUSERID LIKE '" + operto + ",%' OR GRANTEDUSERID LIKE '%," + operto + ",%' OR GRANTEDUSERID LIKE '%," + operto + "' OR GRANTEDUSERID LIKE '" + operto + "') AND GRANTUSERID!=" + operto);
        }
        // grantid is placed as given inside an IN list, so it may hold several ids.
        if (vo.grantid != null && vo.grantid.length() != 0) {
            sb.append(" AND id in (" + vo.grantid + ")");
        }
        // A canUse of -1 skips the status filter; other values keep only that CANUSE status.
        if (vo.canUse != -1) {
            sb.append(" AND CANUSE=" + vo.canUse);
        }
        return sb.toString();
    }

    private StringBuffer getBaseSql() {
        // Builds the display version of the status query with the grantor and creator names, flow,
        // step and object names, and OBJECTTYPE. It is returned open after WHERE 1=1 so callers
        // can append AND clauses and an ORDER BY.
        java.util.Date date = new java.util.Date(); //本地当前时间
        java.text.SimpleDateFormat d = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentSysDate = d.format(date);
        // The grantor and creator names are scalar subqueries on ORG_USERINFO, so a missing user
        // yields a null name rather than dropping the row.
        String commonSql = "SELECT A.ID,A.GRANTUSERID,A.GRANTEDUSERID,A.STARTDATE,A.ENDDATE,A.CREATEUSERID,A.CREATEDATE,A.STOPFLAG,B.ID AS FOBJID,B.FLOWID,B.STEPID,B.GRANTTYPE,(SELECT USERNAME FROM ORG_USERINFO OU WHERE OU.USERID=A.GRANTUSERID)GRANTUSERNAME,(SELECT USERNAME FROM ORG_USERINFO OU WHERE OU.USERID=A.CREATEUSERID)CREATEUSERNAME,";
        String stateCanUse = " (CASE WHEN A.STOPFLAG=1 THEN 3 WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL THEN 1 WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1"
                + " WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1"
                + " WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1"
                + " WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2"
                + " WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3"
                + " ELSE 1 END)CANUSE";
        StringBuffer sb = new StringBuffer("");
        // Type 0 rows get empty names and OBJECTTYPE -1. Types 1 and 2 read names from the CFG_
        // tables keyed by flow definition id, while types 3 and 4 read OBJ_ tables keyed by flow
        // instance id. Types 3 and 4 also add the finish-date checks to CANUSE.
        sb.append("select * from (").append(commonSql).append("'' AS FLOWNAME,'' AS STEPNAME,'' AS OBJECTNAME,-1 AS OBJECTTYPE,").append(stateCanUse).append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE=0").append(" UNION ").append(
                commonSql).append(" (SELECT C.FLOWNAME FROM CFG_WF_INFO C WHERE C.FLOWID=B.FLOWID) AS FLOWNAME,(SELECT CS.STEPNAME FROM CFG_WFS_INFO CS WHERE CS.FLOWID=B.FLOWID AND CS.STEPID=B.STEPID) AS STEPNAME,(SELECT EI.DISPLAYNAME FROM ENTITY_INFO EI WHERE EI.ENTITYID=(SELECT WFI.ENTITYID FROM CFG_WF_INFO WFI WHERE WFI.FLOWID=B.FLOWID)) AS OBJECTNAME,(SELECT WFI.ENTITYID FROM CFG_WF_INFO WFI WHERE WFI.FLOWID=B.FLOWID) AS OBJECTTYPE,").append(
                stateCanUse).append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE IN (1,2)").append(" UNION ").append(
                commonSql).append(" (SELECT o.flowname FROM obj_wf_info o WHERE o.wfid=b.flowid) as flowname,(SELECT ci.stepname FROM obj_wfs_info ci WHERE ci.wfid=b.flowid AND ci.wfstepid=b.stepid) as stepname,(SELECT ei.displayname FROM entity_info ei WHERE ei.entityid=(SELECT wfi.entityid FROM obj_wf_info wfi WHERE wfi.wfid=b.flowid)) as objectname,(SELECT wfi.entityid FROM obj_wf_info wfi WHERE wfi.wfid=b.flowid) AS OBJECTTYPE,").append(
                " (CASE WHEN A.STOPFLAG=1 THEN 3 ").append(" WHEN (SELECT F.FINISHDATE FROM OBJ_WF_INFO F WHERE F.WFID=B.FLOWID) IS NOT NULL THEN 3").append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL  THEN 1 ").append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1").append(
                " WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1").append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1").append(" WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2").append(
                " WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3").append(" ELSE 1 END)CANUSE").append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE=3").append(" UNION ").append(
                commonSql).append(" (SELECT o.flowname FROM obj_wf_info o WHERE o.wfid=b.flowid) as flowname,(SELECT ci.stepname FROM obj_wfs_info ci WHERE ci.wfid=b.flowid AND ci.wfstepid=b.stepid) as stepname,(SELECT ei.displayname FROM entity_info ei WHERE ei.entityid=(SELECT wfi.entityid FROM obj_wf_info wfi WHERE wfi.wfid=b.flowid)) as objectname,(SELECT wfi.entityid FROM obj_wf_info wfi WHERE wfi.wfid=b.flowid) AS OBJECTTYPE,").append(
                " (CASE WHEN A.STOPFLAG=1 THEN 3 ").append(" WHEN (SELECT S.FINISHDATE FROM OBJ_WFS_INFO S WHERE S.WFID=B.FLOWID AND S.WFSTEPID=B.STEPID) IS NOT NULL THEN 3").append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NULL THEN 1 ").append(" WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NOT NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1").append(
                " WHEN A.STARTDATE IS NOT NULL AND A.ENDDATE IS NULL AND A.STARTDATE <= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1").append(" WHEN A.STARTDATE IS NULL AND A.ENDDATE IS NOT NULL AND A.ENDDATE >= TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 1").append(" WHEN A.STARTDATE IS NOT NULL AND A.STARTDATE > TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 2").append(
                " WHEN A.ENDDATE IS NOT NULL AND A.ENDDATE < TO_DATE('" + currentSysDate + "','yyyy-mm-dd hh24:mi:ss') THEN 3").append(" ELSE 1 END)CANUSE").append(" FROM OBJ_WF_GRANT A LEFT JOIN OBJ_WF_GRANT_FLOWOBJ B ON A.ID=B.GRANTID WHERE B.GRANTTYPE=4").append(")").append(" WHERE 1=1");

        return sb;
    }

    /**
     * 功能：查询进程授权数据对象
     */
    public Vector getGrantListData(String pso, String pso1, String start,
            String limit, String userId, SearchGrantVO grantVO)
            throws Exception {
        // pso is the sort column, pso1 the direction, and start and limit are the paging arguments
        // passed to executeQueryVector4.
        Vector vec = new Vector();
        try {
            StringBuffer sql = getBaseSql();
            sql.append(getCon(grantVO, userId));
            
            // objecttype=-1 keeps type 0 grants, which have no entity; other rows must pass the
            // platform's enabled-entity condition.
            sql.append(" and (objecttype=-1 or " + PlatformUtils.getEnableEntitySQL("objecttype") + ")");
            
            //以上代码是查询要用sql
			//以下代码是分页用sql
            StringBuffer comsql = new StringBuffer("");
            // The count query wraps the statement before any ORDER BY is appended, so it counts
            // every row matching the filters.
            comsql.append("select count(*) from (").append(sql.toString()).append(")");
            if (!pso.equals("")) {
            	// GRANTTYPESTR is a display column name, sorted by the numeric GRANTTYPE column.
            	if ("GRANTTYPESTR".equalsIgnoreCase(pso)) {
					pso = "GRANTTYPE";
				}
                // The column and direction pass through toSortColumn and toSortOrder, so only
                // listed columns and asc or desc reach the query.
                sql.append(" order by " + toSortColumn(pso) + " " + toSortOrder(pso1));
            } else {
                // Without a sort column the newest grants come first, with fobjid breaking ties
                // between equal creation dates.
                sql.append(" order by createdate desc, fobjid desc");
            }
            vec = dbm.executeQueryVector4(sql.toString(),
                    Integer.valueOf(start).intValue(),
                    Integer.valueOf(limit).intValue());
            int rowTotal = dbm.executeQueryInt(comsql.toString());
            // The page count uses limit as the page size; a limit of 0 throws ArithmeticException
            // here, after the page has been fetched.
            this.setPageTotal(rowTotal, Integer.valueOf(limit).intValue());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return vec;
    }

    private static String toSortColumn(String column) {
        // The match ignores case and surrounding spaces and returns the canonical upper-case name.
        // Example: " flowname " gives FLOWNAME, while an unknown name falls back to CREATEDATE.
        for (int i = 0; i < SORT_COLUMNS.length; i++) {
            if (SORT_COLUMNS[i].equalsIgnoreCase(column.trim())) {
                return SORT_COLUMNS[i];
            }
        }
        return "CREATEDATE";
    }

    private static String toSortOrder(String order) {
        // Only "desc" in any case, with spaces trimmed, gives descending; null or any other value
        // gives asc.
        return order != null && "desc".equalsIgnoreCase(order.trim()) ? "desc" : "asc";
    }

    private static String quoteLiteral(String value) {
        // Doubles each single quote so the value stays inside one SQL string literal; for example
        // it's becomes it''s. A null value throws NullPointerException.
        return value.replace("'", "''");
    }

    private static String toNumber(String value) {
        // Parses and reprints the value as a long, so the result holds only digits and an optional
        // minus sign. Example: " 042 " gives "42"; empty or non-numeric text throws
        // NumberFormatException.
        return String.valueOf(Long.parseLong(value.trim()));
    }

    private static String toNullableNumber(String value) {
        // Null becomes the SQL literal null, but an empty string still goes to toNumber and
        // throws.
        return value == null ? "null" : toNumber(value);
    }

    private String getCon(SearchGrantVO grantVO, String userId) {
        // Each non-empty search field adds one AND clause against the columns of the outer select
        // from getBaseSql().
        StringBuffer sb = new StringBuffer("");
        if (grantVO.filterid != null && !grantVO.filterid.equals("")) {
            // filterid selects a CANUSE status: 1 usable, 2 not yet started, 3 stopped, expired or
            // finished.
            sb.append(" and canuse=" + toNumber(grantVO.filterid));
        }
        if (grantVO.flowName != null && !grantVO.flowName.equals("")) {
            // Flow and step names are matched as substrings, with quotes escaped by quoteLiteral.
            sb.append(" and flowname like '%" + quoteLiteral(grantVO.flowName) + "%'");
        }
        if (grantVO.stepName != null && !grantVO.stepName.equals("")) {
            sb.append(" and stepname like '%" + quoteLiteral(grantVO.stepName) + "%'");
        }
        if (grantVO.granteduserid != null && !grantVO.granteduserid.equals("")) {
            // Exact equality on the stored grantee list, so a grant shared by several users
            // matches only if its whole list equals this single id.
            sb.append(" and granteduserid=" + toNumber(grantVO.granteduserid));
        }
        if (grantVO.sstartDate != null && !grantVO.sstartDate.equals("")) {
            // The s, e and c date pairs bound startdate, enddate and createdate from below and
            // above; each value is spliced in as the SQL expression DateUtil.convertDate returns.
            sb.append(" and startdate >=" + DateUtil.convertDate(grantVO.sstartDate));
        }
        if (grantVO.sendDate != null && !grantVO.sendDate.equals("")) {
            sb.append(" and startdate <=" + DateUtil.convertDate(grantVO.sendDate));
        }
        if (grantVO.estartDate != null && !grantVO.estartDate.equals("")) {
            sb.append(" and enddate >=" + DateUtil.convertDate(grantVO.estartDate));
        }
        if (grantVO.eendDate != null && !grantVO.eendDate.equals("")) {
            sb.append(" and enddate <=" + DateUtil.convertDate(grantVO.eendDate));
        }
        if (grantVO.cstartDate != null && !grantVO.cstartDate.equals("")) {
            sb.append(" and createdate >=" + DateUtil.convertDate(grantVO.cstartDate));
        }
        if (grantVO.cendDate != null && !grantVO.cendDate.equals("")) {
            sb.append(" and createdate <=" + DateUtil.convertDate(grantVO.cendDate));
        }
        if (grantVO.createuserid != null && !grantVO.createuserid.equals("")) {
            sb.append(" and createuserid=" + toNumber(grantVO.createuserid));
        }
        if (grantVO.fromtype != null && !grantVO.fromtype.equals("")) {
            // me2other keeps the user's own grants and other2me keeps grants received from others;
            // any other fromtype adds no clause.
            if ("me2other".equals(grantVO.fromtype)) {
                sb.append(" and grantuserid=" + userId);
            } else if ("other2me".equals(grantVO.fromtype)) {
                sb.append(" and (granteduserid LIKE '" + userId + ",%' OR granteduserid LIKE '%," + userId + ",%' OR granteduserid LIKE '%," + userId + "' OR granteduserid LIKE '" + userId + "') and grantuserid!=" + userId);
            }
        }
        if (grantVO.granttype != null && grantVO.granttype.trim().length() != 0) {
            // The grant type must be numeric, as toNumber parses it.
            sb.append(" and granttype=" + toNumber(grantVO.granttype));
        }
        return sb.toString();
    }
}
