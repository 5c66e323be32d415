/*
 * Reads and writes a contract's receipt/payment schedule: planned entries in fin_cbs_track, the
 * actual amounts recorded against each entry in fin_cbs_track_actual, and contract totals and
 * related project ids used around them. Each method builds a complete SQL string and runs it
 * through the shared DBManager passed to the constructor, so all calls use that caller's
 * connection handling. The write methods insert, update or delete first and, only when rows were
 * affected, post an InteractAddMsg describing the change, often with a recomputed progress
 * percentage clamped to 0..100. Most query methods catch their own exceptions, log them and return
 * null, empty or zero results instead of throwing. getIncomeEntryList, getSumContractFee and
 * getContractInfo feed getRemindInfo and getRelProjectNames, which only work on maps and lists
 * already loaded.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.finance.bean.ContractTrack;
import com.galnevia.process.finance.vo.ContractProjectVO;
import com.galnevia.process.mywork.bean.InteractAddMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no per-request state apart from the DBManager, so one instance can serve several calls
 * made with the same connection manager.
 */
public class ContractTrackDAO {
    private ILogger log;
    private DBManager dbm;
    private int userid;

    /**
     * The logger is named after this class; userid starts at -1 and no method here changes it.
     */
    public ContractTrackDAO(DBManager dbm) {
        this.log = LoggerManager.getInstance().create(ContractTrackDAO.class.getName());
        this.userid = -1;
        this.dbm = dbm;
    }

    /**
     * Returns one Hashtable per non-deleted plan entry of the contract, ordered by plan date, with
     * keys in lower case because the LowerCase query variant is used. Dates come back as
     * 'yyyy-MM-dd' text, and the scalar sub-selects add the linked project's name and type and the
     * linked milestone's name, type, status name and completion percent, or null when nothing is
     * linked. On a query error the exception is logged and null is returned.
     */
    public Vector getIncomePlanEntryList(String contractId) throws Exception {
        String sql = "select fc.contractid,fc.eventid,fc.eventname,fc.description,to_char(fc.plandate,'yyyy-MM-dd') plandate,fc.planpercent,fc.planfee,to_char(fc.actualdate,'yyyy-MM-dd') actualdate,fc.actualpercent,fc.actualfee,to_char(fc.forecastdate,'yyyy-MM-dd') forecastdate,fc.forecastpercent,fc.forecastfee,fc.sumwarppercent,fc.sumwarpfee,fc.delflag,to_char(fc.modifydate,'yyyy-MM-dd') modifydate,fc.modifyperson,fc.warpfee,fc.relproject,fc.relmilestone,fc.reldelay,(select projectname from pj_baseinfo where projectid=fc.relproject) projectname,(select type from pj_baseinfo where projectid=fc.relproject) projecttype,(select phasename from pj_phase where phaseid = fc.relmilestone) taskname, (select phasetype from pj_phase where phaseid = fc.relmilestone) metatype, (SELECT statname FROM Workprocess_Stat WHERE objectid=23 AND statid=(SELECT phasestatus FROM pj_phase WHERE delflag=0 AND phaseid=fc.relmilestone)) statname, (select completepercent from pj_phase where phaseid=fc.relmilestone) completepercent  from fin_cbs_track fc where delflag=0 and contractid=" + contractId + " order by fc.plandate";
        Vector rtnValue = null;

        try {
            rtnValue = this.dbm.executeQueryVector3LowerCase(sql);
        } catch (Exception e) {
            this.log.error("获取收付款计划信息异常!", e);
            e.printStackTrace();
        }

        return rtnValue;
    }

    /**
     * A null or empty id list is replaced by "0" so the IN clause stays syntactically valid and
     * simply matches whatever has id 0. Example: "12,15" yields one ContractProjectVO for each of
     * projects 12 and 15 that exist.
     */
    public List<ContractProjectVO> getContractProjectVO(String projectIds) throws Exception {
        if ("".equals(projectIds) || projectIds == null) {
            projectIds = "0";
        }

        List<ContractProjectVO> list = new ArrayList();
        String sql = "select projectid,projectname,type from pj_baseinfo where projectid in (" + projectIds + ")";
        // Rows from executeQueryVector3 are read with upper-case keys, which is why every key
        // below is upper-cased before lookup.
        Vector vt = this.dbm.executeQueryVector3(sql);
        int size = vt.size();
        if (size == 0) {
            // With no matching rows an empty Vector is returned, which callers receive as an empty
            // List.
            return new Vector();
        } else {
            for(int i = 0; i < size; ++i) {
                Hashtable ht = (Hashtable)vt.get(i);
                ContractProjectVO entry = new ContractProjectVO();
                String projectid = (String)ht.get("projectid".toUpperCase());
                String projectname = (String)ht.get("projectname".toUpperCase());
                String projecttype = (String)ht.get("type".toUpperCase());
                entry.setProjectid(projectid);
                entry.setProjectname(projectname);
                entry.setProjecttype(projecttype);
                list.add(entry);
            }

            return list;
        }
    }

    /**
     * Collects every project or project-group id tied to the contract and returns them as one
     * comma-separated string, e.g. "12,15,40", or "" when the id is empty or nothing matches. Four
     * relation-name lists are read first because relation names double as column names in the
     * field tables queried later.
     */
    public String getRelateObjects(String contractId) throws Exception {
        String relobjs = "";
        if (!"".equals(contractId) && contractId != null) {
            List<String> p91List = new ArrayList();
            // Relation names defined from entity 9 to entity 1; each name is later used as a
            // column of pj_field that holds the contract id.
            Vector vt1 = this.dbm.executeQueryVector3("select distinct relationname from entity_rel_entityrelation where mentityid=9 and rentityid=1 and relationtype=1");
            int size1 = vt1.size();
            String relationname;
            if (size1 != 0) {
                for(int i = 0; i < size1; ++i) {
                    Hashtable ht1 = (Hashtable)vt1.get(i);
                    relationname = (String)ht1.get("relationname".toUpperCase());
                    p91List.add(relationname);
                }
            }

            List<String> p19List = new ArrayList();
            // Relation names defined from entity 1 to entity 9; each is later selected as a column
            // from the contract's row in contract_field.
            vt1 = this.dbm.executeQueryVector3("select distinct relationname from entity_rel_entityrelation where mentityid=1 and rentityid=9 and relationtype=1");
            size1 = vt1.size();
            if (size1 != 0) {
                for(int i = 0; i < size1; ++i) {
                    Hashtable ht1 = (Hashtable)vt1.get(i);
                    relationname = (String)ht1.get("relationname".toUpperCase());
                    p19List.add(relationname);
                }
            }

            List<String> pg09List = new ArrayList();
            // Same as the first list but towards entity 0; these names become columns of
            // pjgrp_field.
            vt1 = this.dbm.executeQueryVector3("select distinct relationname from entity_rel_entityrelation where mentityid=9 and rentityid=0 and relationtype=1");
            size1 = vt1.size();
            if (size1 != 0) {
                for(int i = 0; i < size1; ++i) {
                    Hashtable ht1 = (Hashtable)vt1.get(i);
                    relationname = (String)ht1.get("relationname".toUpperCase());
                    pg09List.add(relationname);
                }
            }

            List<String> pg90List = new ArrayList();
            // Reverse direction of the previous list; these names are again selected from
            // contract_field.
            vt1 = this.dbm.executeQueryVector3("select distinct relationname from entity_rel_entityrelation where mentityid=0 and rentityid=9 and relationtype=1");
            size1 = vt1.size();
            if (size1 != 0) {
                for(int i = 0; i < size1; ++i) {
                    Hashtable ht1 = (Hashtable)vt1.get(i);
                    relationname = (String)ht1.get("relationname".toUpperCase());
                    pg90List.add(relationname);
                }
            }

            // The base query unions instance relations in both directions, once for the entity 1
            // pairing and once for the entity 0 pairing, taking whichever side is not the
            // contract. The outer distinct removes ids found by more than one branch.
            StringBuffer sql = new StringBuffer();
            sql.append(" select distinct projectid from (select minstanceid projectid from entity_rel_instancerelation");
            sql.append(" where relationid in (select relationid from entity_rel_entityrelation where ");
            sql.append("(mentityid=1 and rentityid=9))");
            sql.append(" and rinstanceid=" + contractId + " union all");
            sql.append(" select rinstanceid projectid from entity_rel_instancerelation where relationid in ");
            sql.append("(select relationid from entity_rel_entityrelation where (mentityid=9 and rentityid=1))");
            sql.append(" and minstanceid=" + contractId);
            sql.append("union all");
            sql.append(" select distinct projectid from (select minstanceid projectid from entity_rel_instancerelation");
            sql.append(" where relationid in (select relationid from entity_rel_entityrelation where (mentityid=0 and rentityid=9))");
            sql.append(" and rinstanceid=" + contractId + " union all");
            sql.append(" select rinstanceid projectid from entity_rel_instancerelation where relationid in ");
            sql.append("(select relationid from entity_rel_entityrelation where (mentityid=9 and rentityid=0))");
            sql.append(" and minstanceid=" + contractId);
            int pjssize = p91List.size();
            int pjsgsize = pg09List.size();
            // Adds one union branch matching any pj_field row whose relation column equals the
            // contract id. The loop writes "name=id or " for all but the last name and the last
            // name without " or ", so two names give "a=7 or b=7".
            if (pjssize != 0) {
                sql.append(" union all select itemid projectid from pj_field where ");

                int i;
                for(i = 0; i < pjssize - 1; ++i) {
                    relationname = p91List.get(i);
                    sql.append(relationname + "=" + contractId + " or ");
                }

                relationname = p91List.get(pjssize - 1);
                sql.append(relationname + "=" + contractId);
            }

            // Same pattern for project-group field rows, using the names read towards entity 0.
            if (pjsgsize != 0) {
                sql.append(" union all select itemid projectid from pjgrp_field where ");

                int i;
                for(i = 0; i < pjsgsize - 1; ++i) {
                    relationname = pg09List.get(i);
                    sql.append(relationname + "=" + contractId + " or ");
                }

                relationname = pg09List.get(pjsgsize - 1);
                sql.append(relationname + "=" + contractId);
            }

            int i;
            String r;
            // One union branch per name, each reading that column of the contract's own
            // contract_field row as a project id.
            if (p19List.size() > 0) {
                for(i = 0; i < p19List.size(); ++i) {
                    r = p19List.get(i);
                    sql.append(" union all select " + r + " projectid from contract_field where itemid=" + contractId);
                }
            }

            if (pg90List.size() > 0) {
                for(i = 0; i < pg90List.size(); ++i) {
                    r = pg90List.get(i);
                    sql.append(" union all select " + r + " projectid from contract_field where itemid=" + contractId);
                }
            }

            // Closes the derived tables opened by the two "select distinct projectid from ("
            // fragments above.
            sql.append("))");
            Vector vt = this.dbm.executeQueryVector3(sql.toString());
            size1 = vt.size();
            if (size1 == 0) {
                return relobjs;
            }

            // Joins the ids with trailing commas, then the last comma is cut off below; the
            // earlier size check keeps substring from running on an empty string.
            for(i = 0; i < size1; ++i) {
                Hashtable ht = (Hashtable)vt.get(i);
                r = (String)ht.get("projectid".toUpperCase());
                relobjs = relobjs + r + ",";
            }

            relobjs = relobjs.substring(0, relobjs.length() - 1);
            return relobjs;
        } else {
            return relobjs;
        }
    }

    /**
     * Lists the actual amounts recorded against one plan entry, ordered by actual date, with
     * lower-case keys. On a query error it logs and returns null.
     */
    public List getIncomeActualEntryList(String eventid) throws Exception {
        String sql = "select fa.uuid,fa.eventid,fa.DESCRIPTION,to_char(fa.ACTUALDATE,'yyyy-MM-dd') actualdate,fa.ACTUALFEE,fa.ACTUALPERCENT,fa.modifyperson,fa.remark,to_char(fa.modifydate,'yyyy-MM-dd') modifydate  from fin_cbs_track_actual fa where fa.eventid=" + eventid + " order by fa.actualdate";
        Vector rtnValue = null;

        try {
            rtnValue = this.dbm.executeQueryVector3LowerCase(sql);
        } catch (Exception e) {
            this.log.error("获取收付款实际信息异常!", e);
            e.printStackTrace();
        }

        return rtnValue;
    }

    /**
     * Attaches each plan entry's actual rows under the key "actualInfo", producing the nested
     * structure that getRemindInfo walks. Costs one extra query per plan entry.
     */
    public Vector getIncomeEntryList(String contractId) throws Exception {
        Vector maingroup = this.getIncomePlanEntryList(contractId);
        Vector mymaingroup = new Vector();

        for(int i = 0; i < maingroup.size(); ++i) {
            Hashtable vo = (Hashtable)maingroup.get(i);
            // The eventid is read with a lower-case key because getIncomePlanEntryList uses the
            // LowerCase query.
            vo.put("actualInfo", this.getIncomeActualEntryList((String)vo.get("eventid")));
            mymaingroup.add(vo);
        }

        return mymaingroup;
    }

    /**
     * Returns the contract's base row with lower-case keys, plus its department name and the user
     * name found through the contract access role table. On error the initial empty Hashtable is
     * returned, so callers must handle missing keys.
     */
    public Hashtable getContractInfo(String contractId) throws Exception {
        String sql = "select fb.CONTRACTID,fb.CONTRACTCODE,fb.taskid,fb.projectid,fb.contractname,fb.CONTRACTNAME,fb.contractsortid,fb.contracttypeid,fb.subscribename,to_char(fb.subscribedate,'yyyy-MM-dd') subscribedate,fb.sumfee,fb.DESCRIPTION,fb.REMARK,fb.TOTALCURRENT,fb.PARENTCONTRACTID,fb.MODIFYDATE,fb.MODIFYPERSON,fb.A_PART,fb.B_PART,fb.ORIGIALCAPITAL,fb.CURRENCYRATE,fb.DEPARTMENTID,fb.SEQUENCEKEY,fb.FINSTATUS,fb.ENDUSER,fb.AREA,fb.CALLING,(select departmentname from dpt_department where departmentid=fb.departmentid) departmentname,(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess  where ROLEID=(select roleid from org_role where ROLETYPEID=7  and delflag=0 and PRINCIPAL=1 and CONTRACTID=fb.contractID))) owner  from fin_cbs_baseinfo fb where delflag=0 and contractid=" + contractId;
        Hashtable vo = new Hashtable();

        try {
            vo = this.dbm.executeQueryHashtableLowerCase(sql);
        } catch (Exception e) {
            this.log.error("获取合同信息异常!", e);
            e.printStackTrace();
        }

        return vo;
    }

    /**
     * Returns a single row with keys "planfee" and "actualfee". The inner query takes each live
     * plan entry's planned fee and the sum of its actual rows, and the outer query totals both.
     * Example: entries planned at 500 and 300, with actuals 200 and 100 on the first and none on
     * the second, give planfee 800 and actualfee 300, because SQL SUM skips the null of the second
     * entry.
     */
    public Hashtable getSumContractFee(String contractId) throws Exception {
        String sql = "select sum(m.planfee) planfee, sum(m.actualfee) actualfee from (select f.planfee planfee, (select sum(fc.actualfee) actualfee from fin_cbs_track_actual fc where fc.EVENTID=f.EVENTID) actualfee  from fin_cbs_track f where f.delflag=0 and  f.contractid=" + contractId + ") m";
        Hashtable vo = new Hashtable();

        try {
            vo = this.dbm.executeQueryHashtableLowerCase(sql);
        } catch (Exception e) {
            this.log.error("获取合同计划及实际收付款总金额异常!", e);
            e.printStackTrace();
        }

        return vo;
    }

    /**
     * Returns the task's planned end date as 'yyyy-MM-dd' text, or "" if the query fails; whatever
     * executeQueryString yields for no row is returned unchanged.
     */
    public String getTaskforecastDate(String taskId) throws Exception {
        String sql = "select to_char(planenddate,'yyyy-MM-dd') forecastenddate from tk_baseinfo where taskid=" + taskId;
        String rtnValue = "";

        try {
            rtnValue = this.dbm.executeQueryString(sql);
        } catch (Exception e) {
            this.log.error(" 获得任务的预测完成日期异常!", e);
            e.printStackTrace();
        }

        return rtnValue;
    }

    /**
     * Unlike the task variant, a null result is turned into "", so callers always get a string.
     */
    public String getPjphaseforecastDate(String phaseid) throws Exception {
        String sql = "select to_char(forecastenddate,'yyyy-MM-dd') forecastenddate from pj_phase where phaseid=" + phaseid;
        String rtnValue = "";

        try {
            rtnValue = this.dbm.executeQueryString(sql);
        } catch (Exception e) {
            this.log.error(" 获得高层计划里程碑的预测完成日期异常!", e);
            e.printStackTrace();
        }

        if (rtnValue == null || "".equals(rtnValue)) {
            rtnValue = "";
        }

        return rtnValue;
    }

    /**
     * Apostrophes in the name are doubled so it stays within the SQL string literal. Only
     * non-deleted entries of the same contract count.
     */
    public boolean planNameIsExists(String eventname, String contractId) throws Exception {
        String sql = "select count(*) from  fin_cbs_track where eventname='" + quoteText(eventname) + "' and delflag=0 and contractID=" + contractId;

        int count;
        try {
            count = 0;
            count = this.dbm.executeQueryInt(sql);
            return count > 0;
        } catch (Exception e) {
            this.log.error(" 查询计划收付款名称是否存在异常!", e);
            e.printStackTrace();
            // When the count query fails the name is reported as existing, so a caller that checks
            // this first will refuse the save rather than risk a duplicate.
            return true;
        }
    }

    /**
     * Inserts one plan entry and returns its new eventid. The id is allocated before the insert,
     * so it is returned even if only the notification step fails afterwards. Expected keys include
     * contractid, planName, planDate, planFee, planPercent, userid and objectID, with description,
     * forecastDate, relProject, relTask and instructions optional.
     */
    public long savePlanIncome(HashMap rtnHashMap) throws Exception {
        long lnewid = (new UIDGenerator()).getNewID(this.dbm, "eventid");
        StringBuffer sbf = new StringBuffer();
        sbf.append("insert into fin_cbs_track (");
        sbf.append("contractID,eventID,eventName,description,planDate,planFee,planPercent,");
        sbf.append("forecastdate,forecastfee,forecastpercent,actualDate,actualFee,actualPercent,warpFee,sumWarpFee,sumWarpPercent,");
        sbf.append("modifyPerson,modifyDate,relproject,relmilestone,reldelay,delFlag");
        sbf.append(") values (");
        sbf.append(rtnHashMap.get("contractid") + ",");
        sbf.append(lnewid + ",");
        sbf.append("'" + quoteText(rtnHashMap.get("planName")) + "',");
        if (rtnHashMap.get("description") != null && !"".equals(rtnHashMap.get("description"))) {
            sbf.append("'" + quoteText(rtnHashMap.get("description")) + "',");
        } else {
            sbf.append("'',");
        }

        // planDate is required here: midnight is appended and DateUtil converts the result into
        // the value written straight into the SQL.
        sbf.append("" + DateUtil.convertDate(rtnHashMap.get("planDate") + " 00:00:00") + ",");
        sbf.append(rtnHashMap.get("planFee") + ",");
        sbf.append(rtnHashMap.get("planPercent") + ",");
        if (rtnHashMap.get("forecastDate") != null && !"".equals(rtnHashMap.get("forecastDate"))) {
            sbf.append(DateUtil.convertDate(rtnHashMap.get("forecastDate") + " 00:00:00") + ",");
        } else {
            sbf.append("null,");
        }

        // A new entry starts with zero forecast fee and percent, no actual date, and zero actual,
        // warp and summed-warp values.
        sbf.append("0,0,null,0,0,0,0,0,");
        sbf.append(rtnHashMap.get("userid") + ",");
        sbf.append(DateUtil.convertDate(DateUtil.convertDateToString(new Date())) + ",");
        // A missing project or task link is stored as 0 rather than null.
        if (rtnHashMap.get("relProject") != null && !"".equals(rtnHashMap.get("relProject"))) {
            sbf.append(rtnHashMap.get("relProject") + ",");
        } else {
            sbf.append("0,");
        }

        if (rtnHashMap.get("relTask") != null && !"".equals(rtnHashMap.get("relTask"))) {
            sbf.append(rtnHashMap.get("relTask") + ",");
        } else {
            sbf.append("0,");
        }

        sbf.append("0,0)");
        StringBuffer iareastrBuff = new StringBuffer();
        // The message text names the entry, its planned date and its planned fee.
        iareastrBuff.append("新建收/付款节点 " + rtnHashMap.get("planName") + " ").append("计划日期为 " + rtnHashMap.get("planDate") + " ").append("计划金额为 " + rtnHashMap.get("planFee") + " ");
        int contentType = 12;
        // Content type stays 12 unless instructions are supplied, in which case they are appended
        // and type 9 is used; every write method here follows the same rule.
        if (rtnHashMap.get("instructions") != null && !"".equals(rtnHashMap.get("instructions"))) {
            iareastrBuff.append(" 并说明:" + rtnHashMap.get("instructions") + ".");
            contentType = 9;
        }

        int insnum = 0;
        try {
            // The message is posted only after a positive insert count, using the same DBManager.
            insnum = this.dbm.insert(sbf.toString());
            if (insnum > 0) {
                InteractAddMsg iam = new InteractAddMsg(contentType);
                iam.addAutotext("#{p}", iareastrBuff.toString());
                iam.setObjectID(Integer.parseInt(rtnHashMap.get("objectID").toString()), Long.parseLong(rtnHashMap.get("contractid").toString()));
                iam.setSender(Integer.parseInt(rtnHashMap.get("userid").toString()));
                iam.sendMsg(this.dbm);
            }
        } catch (Exception e) {
            this.log.error(" 添加收付款计划异常!", e);
            e.printStackTrace();
            // A failed insert is rethrown; a failure after a successful insert (such as a
            // non-numeric objectID) is only logged and the new id is still returned.
            if (insnum <= 0) {
                throw e;
            }
        }

        return lnewid;
    }

    /**
     * Updates one plan entry by eventid, setting only the fields present in the map, and returns
     * the updated row count, which is 0 if the statement failed. A message is sent only when plan
     * date, plan fee or forecast date changed.
     */
    public int uptPlanIncome(HashMap rtnVO) throws Exception {
        StringBuffer sbf = new StringBuffer();
        sbf.append("update fin_cbs_track set ");
        StringBuffer iareastrBuff = new StringBuffer("更改收/付款节点 " + rtnVO.get("eventname") + " ");
        boolean isSendMsg = false;
        int contentType = 12;
        // Every optional clause ends with ", ", which is valid because modifyDate and modifyPerson
        // are always appended last.
        if (rtnVO.get("eventname") != null && !"".equals(rtnVO.get("eventname"))) {
            sbf.append(" eventname='" + quoteText(rtnVO.get("eventname")) + "', ");
        }

        // Description is written whenever the key is present, even when empty, so an empty value
        // clears it.
        if (rtnVO.get("description") != null) {
            sbf.append(" description='" + quoteText(rtnVO.get("description")) + "', ");
        }

        if (rtnVO.get("plandate") != null && !"".equals(rtnVO.get("plandate"))) {
            sbf.append(" plandate=" + DateUtil.convertDate(rtnVO.get("plandate") + " 00:00:00") + ", ");
            iareastrBuff.append("计划日期为 " + rtnVO.get("plandate") + ".");
            isSendMsg = true;
        }

        if (rtnVO.get("planfee") != null && !"".equals(rtnVO.get("planfee"))) {
            sbf.append(" planfee=" + rtnVO.get("planfee") + ", ");
            iareastrBuff.append("计划金额为 " + rtnVO.get("planfee") + ".");
            isSendMsg = true;
        }

        if (rtnVO.get("planpercent") != null && !"".equals(rtnVO.get("planpercent"))) {
            sbf.append(" planpercent=" + rtnVO.get("planpercent") + ", ");
        }

        // Project and milestone links are written as quoted text, and only when the key is
        // present.
        if (rtnVO.get("relproject") != null) {
            sbf.append(" relproject='" + rtnVO.get("relproject") + "', ");
        }

        if (rtnVO.get("relmilestone") != null) {
            sbf.append(" relmilestone='" + rtnVO.get("relmilestone") + "', ");
        }

        if (rtnVO.get("forecastdate") != null && !"".equals(rtnVO.get("forecastdate"))) {
            sbf.append(" forecastdate=" + DateUtil.convertDate(rtnVO.get("forecastdate") + " 00:00:00") + ", ");
            iareastrBuff.append("预测日期为 " + rtnVO.get("forecastdate") + ".");
            isSendMsg = true;
        }

        // Modification date and person are set on every update regardless of which fields changed.
        sbf.append(" modifyDate=" + DateUtil.convertDate(DateUtil.convertDateToString(new Date())) + ", ");
        sbf.append(" modifyPerson=" + rtnVO.get("userid"));
        sbf.append(" where eventid=" + rtnVO.get("eventid"));
        if (rtnVO.get("instructions") != null && !"".equals(rtnVO.get("instructions"))) {
            iareastrBuff.append(" 并说明:" + rtnVO.get("instructions") + ".");
            contentType = 9;
        }

        // Errors in either the update or the notification are logged and swallowed, so callers see
        // only the returned count.
        int updnum = 0;

        try {
            updnum = this.dbm.update(sbf.toString());
            if (updnum > 0 && isSendMsg) {
                InteractAddMsg iam = new InteractAddMsg(contentType);
                iam.addAutotext("#{p}", iareastrBuff.toString());
                iam.setObjectID(Integer.parseInt(rtnVO.get("objectID").toString()), Long.parseLong(rtnVO.get("contractid").toString()));
                iam.setSender(Integer.parseInt(rtnVO.get("userid").toString()));
                iam.sendMsg(this.dbm);
            }
        } catch (Exception e) {
            this.log.error(" 更新收付款计划异常!", e);
            e.printStackTrace();
        }

        return updnum;
    }

    /**
     * Deletes a plan entry and all its actual rows in one batch, then may send a message with the
     * recomputed progress and any instructions. Caller-supplied sumfee and sumActualFee must be
     * present, as toString is called on them.
     */
    public void delPlanIncome(HashMap vo) throws Exception {
        String eventname = (String)vo.get("planName");
        String sql1 = "delete from fin_cbs_track where eventid=" + vo.get("eventid");
        String sql2 = "delete from fin_cbs_track_actual where eventid=" + vo.get("eventid");
        List<String> sqls = new ArrayList();
        sqls.add(sql1);
        sqls.add(sql2);

        try {
            // The batch result holds one count per statement: index 0 for the plan row and index 1
            // for its actual rows.
            int[] delret = this.dbm.executeBatch(sqls);
            StringBuffer iareastrBuff = new StringBuffer();
            double cbsWarpFee;
            double trackSumFee;
            // Progress is only recomputed when actual rows were removed, since only then can the
            // paid or received total change.
            if (delret[1] > 0) {
                cbsWarpFee = 0.0D;
                trackSumFee = 0.0D;
                if (!"".equals(vo.get("sumfee").toString())) {
                    trackSumFee = Double.parseDouble(vo.get("sumfee").toString());
                }

                double sumActualFee = 0.0D;
                if (!"".equals(vo.get("sumActualFee").toString())) {
                    sumActualFee = Double.parseDouble(vo.get("sumActualFee").toString());
                }

                // Read after the delete, so actualFee is the total of actuals still remaining on
                // the contract.
                Hashtable sumFee = this.getSumContractFee(vo.get("contractid").toString());
                double actualFee = 0.0D;
                if (!"".equals(sumFee.get("actualfee").toString())) {
                    actualFee = Double.parseDouble(sumFee.get("actualfee").toString());
                }

                // Example: contract sum 1000, previous actual total 600, remaining 450 after the
                // delete; 450/1000*100 = 45 is reported as "45.0%". If the totals are equal
                // nothing about progress is added.
                if (sumActualFee != actualFee) {
                    // Rounds to at most two decimals before the clamp, so 1/3 of the total becomes
                    // 33.33.
                    DecimalFormat df = new DecimalFormat("##0.##");
                    if (trackSumFee != 0.0D || trackSumFee != 0.0D) {
                        cbsWarpFee = Double.parseDouble(df.format(actualFee / trackSumFee * 100.0D));
                    }

                    if (cbsWarpFee < 0.0D) {
                        cbsWarpFee = 0.0D;
                    }

                    if (cbsWarpFee > 100.0D) {
                        cbsWarpFee = 100.0D;
                    }

                    iareastrBuff.append("本合同的收/付款进度更新为 " + cbsWarpFee + "% ");
                }
            }

            int contentType = 12;
            if (vo.get("instructions") != null && !"".equals(vo.get("instructions"))) {
                iareastrBuff.append("删除收/付款节点  " + eventname + " 说明:" + vo.get("instructions") + ".");
                contentType = 9;
            }

            // A message goes out only when progress changed or instructions were given; otherwise
            // the delete is silent.
            if (iareastrBuff != null && !"".equals(iareastrBuff.toString())) {
                InteractAddMsg iam = new InteractAddMsg(contentType);
                iam.addAutotext("#{p}", iareastrBuff.toString());
                iam.setObjectID(Integer.parseInt(vo.get("objectID").toString()), Long.parseLong(vo.get("contractid").toString()));
                iam.setSender(Integer.parseInt(vo.get("userid").toString()));
                iam.sendMsg(this.dbm);
            }
        } catch (Exception e) {
            this.log.error(" 删除收付款计划异常!", e);
            e.printStackTrace();
        }

    }

    /**
     * Inserts one actual amount for a plan entry, reusing the plan-style keys planDate,
     * planPercent and planFee for the actual values, and returns the insert count, or 0 on
     * failure.
     */
    public int saveActualIncome(HashMap vo) throws Exception {
        StringBuffer sql = new StringBuffer("insert into fin_cbs_track_actual(EVENTID,ACTUALDATE,ACTUALPERCENT,ACTUALFEE,remark,MODIFYPERSON,MODIFYDATE)  values(").append(vo.get("eventid") + ",").append(DateUtil.convertDate(DateUtil.convertStringToString(vo.get("planDate") + " 00:00:00")) + ",").append(vo.get("planPercent") + ",").append(vo.get("planFee") + ",").append("'" + (vo.get("remark") == null ? "" : quoteText(vo.get("remark"))) + "',").append(vo.get("userid") + ",").append(DateUtil.convertDate(DateUtil.convertDateToString(new Date()))).append(" )");
        StringBuffer iareastrBuff = new StringBuffer();
        // These three values are parsed before the try block, so a missing or non-numeric value
        // throws before anything is inserted.
        double trackSumFee = Double.parseDouble(vo.get("sumfee").toString());
        double sumActualFee = Double.parseDouble(vo.get("sumActualFee").toString());
        double planFee = Double.parseDouble(vo.get("planFee").toString());
        iareastrBuff.append("填报收/付款节点 " + vo.get("eventname") + " ").append("实际日期为 " + vo.get("planDate") + " ").append("实际金额为 " + vo.get("planFee") + " ");
        // Progress is computed from the caller's totals plus the new amount before the insert
        // runs. Example: sum 1000, existing actuals 300, new amount 200 gives (300+200)/1000*100 =
        // 50, shown as "50.0%". A zero contract sum yields 0.
        if (planFee > 0.0D) {
            DecimalFormat df = new DecimalFormat("##0.##");
            double cbsWarpFee = trackSumFee == 0.0D ? 0.0D : Double.parseDouble(df.format((sumActualFee + planFee) / trackSumFee * 100.0D));
            if (cbsWarpFee < 0.0D) {
                cbsWarpFee = 0.0D;
            }

            if (cbsWarpFee > 100.0D) {
                cbsWarpFee = 100.0D;
            }

            iareastrBuff.append("本合同的收/付款进度更新为 " + cbsWarpFee + "% ");
        }

        int contentType = 12;
        if (vo.get("instructions") != null && !"".equals(vo.get("instructions"))) {
            iareastrBuff.append(" 并说明:" + vo.get("instructions") + ".");
            contentType = 9;
        }

        int insnum = 0;

        // The notification is sent only when the insert reports at least one row; errors in either
        // step are logged and not rethrown.
        try {
            insnum = this.dbm.insert(sql.toString());
            if (insnum > 0) {
                InteractAddMsg iam = new InteractAddMsg(contentType);
                iam.addAutotext("#{p}", iareastrBuff.toString());
                iam.setObjectID(Integer.parseInt(vo.get("objectID").toString()), Long.parseLong(vo.get("contractid").toString()));
                iam.setSender(Integer.parseInt(vo.get("userid").toString()));
                iam.sendMsg(this.dbm);
            }
        } catch (Exception e) {
            this.log.error(" 添加实际收付款异常!", e);
            e.printStackTrace();
        }

        return insnum;
    }

    /**
     * Updates one actual row identified by its uuid and returns the updated row count. A message,
     * with progress when the contract's actual total changed, is sent only when the date or amount
     * changed.
     */
    public int uptActualIncome(HashMap vo) throws Exception {
        double sumFee = 0.0D;
        double actualFee = 0.0D;
        StringBuffer iareastrBuff = new StringBuffer("更改收/付款节点 " + vo.get("eventname") + " ");
        boolean isSendMsg = false;
        int contentType = 12;
        StringBuffer sql = new StringBuffer("update fin_cbs_track_actual set ");
        // The remark is always rewritten: to the given text, or to empty when the key is absent.
        if (vo.get("remark") != null) {
            sql.append(" remark='" + quoteText(vo.get("remark")) + "', ");
        } else {
            sql.append(" remark='', ");
        }

        if (vo.get("actualdate") != null && !"".equals(vo.get("actualdate"))) {
            sql.append(" actualdate=" + DateUtil.convertDate(vo.get("actualdate") + " 00:00:00") + ", ");
            iareastrBuff.append("实际日期为 " + vo.get("actualdate") + " ");
            isSendMsg = true;
        }

        if (vo.get("actualfee") != null && !"".equals(vo.get("actualfee"))) {
            sql.append(" actualfee=" + vo.get("actualfee") + ", ");
            iareastrBuff.append("实际金额为 " + vo.get("actualfee") + " ");
            isSendMsg = true;
        }

        if (vo.get("actualpercent") != null && !"".equals(vo.get("actualpercent"))) {
            sql.append(" actualpercent=" + vo.get("actualpercent") + ", ");
        }

        sql.append(" modifydate=" + DateUtil.convertDate(DateUtil.convertDateToString(new Date())) + ", ");
        sql.append(" modifyPerson=" + vo.get("userid"));
        sql.append(" where uuid='" + vo.get("uuid") + "'");
        int updnum = 0;

        try {
            updnum = this.dbm.update(sql.toString());
            // The totals are parsed only after a successful update, so missing sumfee or
            // sumActualFee is caught and logged here instead of stopping the update.
            if (updnum > 0 && isSendMsg) {
                sumFee = Double.parseDouble(vo.get("sumfee").toString());
                double sumActualFee = Double.parseDouble(vo.get("sumActualFee").toString());
                // Re-reads the contract totals after the update, so actualFee already includes the
                // new amount; the comparison with the caller's earlier total decides whether
                // progress is reported.
                Hashtable sumContractFee = this.getSumContractFee(vo.get("contractid").toString());
                actualFee = Double.parseDouble(sumContractFee.get("actualfee").toString());
                if (sumActualFee != actualFee) {
                    double accumulationValue = 0.0D;
                    DecimalFormat df = new DecimalFormat("##0.##");
                    // Example: contract sum 2000, new actual total 500, gives 500/2000*100 = 25,
                    // shown as "25.0%"; a zero sum gives 0.
                    accumulationValue = sumFee == 0.0D ? 0.0D : Double.parseDouble(df.format(actualFee / sumFee * 100.0D));
                    if (accumulationValue < 0.0D) {
                        accumulationValue = 0.0D;
                    }

                    if (accumulationValue > 100.0D) {
                        accumulationValue = 100.0D;
                    }

                    iareastrBuff.append("本合同的收/付款进度更新为 " + accumulationValue + "% ");
                }

                if (vo.get("instructions") != null && !"".equals(vo.get("instructions"))) {
                    iareastrBuff.append(" 并说明:" + vo.get("instructions") + ".");
                    contentType = 9;
                }

                InteractAddMsg iam = new InteractAddMsg(contentType);
                iam.addAutotext("#{p}", iareastrBuff.toString());
                iam.setObjectID(Integer.parseInt(vo.get("objectID").toString()), Long.parseLong(vo.get("contractid").toString()));
                iam.setSender(Integer.parseInt(vo.get("userid").toString()));
                iam.sendMsg(this.dbm);
            }
        } catch (Exception e) {
            this.log.error(" 更新收付款计划异常!", e);
            e.printStackTrace();
        }

        return updnum;
    }

    /**
     * Deletes one actual row by uuid and, if a row went, sends a message with the progress after
     * removing that amount plus any instructions. The message is sent even when both parts are
     * empty.
     */
    public void delActualIncome(HashMap vo) throws Exception {
        String sql = "delete from fin_cbs_track_actual where uuid='" + vo.get("uuid") + "'";

        try {
            int delret = this.dbm.delete(sql);
            if (delret > 0) {
                StringBuffer iareastrBuff = new StringBuffer();
                double cbsWarpFee = 0.0D;
                double sumFee = Double.parseDouble(vo.get("sumfee").toString());
                double sumActualFee = Double.parseDouble(vo.get("sumActualFee").toString());
                double actualFee = Double.parseDouble(vo.get("actualfee").toString());
                // Progress is computed from the caller's figures rather than re-queried. Example:
                // sum 1000, previous actual total 700, removed amount 200 gives (700-200)/1000*100
                // = 50; a result below 0 is clamped to 0.
                if (actualFee > 0.0D) {
                    DecimalFormat df = new DecimalFormat("##0.##");
                    cbsWarpFee = sumFee == 0.0D ? 0.0D : Double.parseDouble(df.format((sumActualFee - actualFee) / sumFee * 100.0D));
                    if (cbsWarpFee < 0.0D) {
                        cbsWarpFee = 0.0D;
                    }

                    if (cbsWarpFee > 100.0D) {
                        cbsWarpFee = 100.0D;
                    }

                    iareastrBuff.append("本合同的收/付款进度更新为 " + cbsWarpFee + "% ");
                }

                int contentType = 12;
                if (vo.get("instructions") != null && !"".equals(vo.get("instructions"))) {
                    iareastrBuff.append(" 说明:" + vo.get("instructions") + ".");
                    contentType = 9;
                }

                InteractAddMsg iam = new InteractAddMsg(contentType);
                iam.addAutotext("#{p}", iareastrBuff.toString());
                iam.setObjectID(Integer.parseInt(vo.get("objectID").toString()), Long.parseLong(vo.get("contractid").toString()));
                iam.setSender(Integer.parseInt(vo.get("userid").toString()));
                iam.sendMsg(this.dbm);
            }
        } catch (Exception e) {
            this.log.error(" 删除收付款计划异常!", e);
            e.printStackTrace();
        }

    }

    /**
     * Intended for when the contract's total amount is being changed: it compares the new total
     * with the stored one and, if they differ and some amount has already been paid or received,
     * posts progress measured against the new total. Exceptions are only printed, never logged or
     * rethrown.
     */
    public void changeContractSumFeeSendMsg(String sumFee, int objectID, int contractID, int userid) throws Exception {
        String iareastr = "本合同的收/付款进度更新为 ";

        try {
            boolean isFlag = false;
            double cbsSumFee = 0.0D;
            cbsSumFee = Double.parseDouble(sumFee);
            // Reads the stored contract row before any change, so the comparison is between old
            // and new totals; a missing stored sum counts as 0.
            Hashtable cbsVO = this.getContractInfo(String.valueOf(contractID));
            double cSumFee = cbsVO.get("sumfee") != null && !"".equals(cbsVO.get("sumfee")) ? Double.parseDouble(cbsVO.get("sumfee").toString()) : 0.0D;
            if (cbsSumFee != cSumFee) {
                Hashtable sumContractFee = this.getSumContractFee(String.valueOf(contractID));
                // The stored actual total is read as text, with null or empty treated as "0".
                double actualFee = Double.parseDouble(sumContractFee.get("actualfee") != null && !"".equals(sumContractFee.get("actualfee")) ? (String)sumContractFee.get("actualfee") : "0");
                if (actualFee > 0.0D) {
                    double accumulationValue = 0.0D;
                    DecimalFormat df = new DecimalFormat("##0.##");
                    // Example: new total 4000 with 1000 already recorded gives 1000/4000*100 = 25,
                    // shown as "25.0%"; a new total of 0 gives 0.
                    accumulationValue = cbsSumFee == 0.0D ? 0.0D : Double.parseDouble(df.format(actualFee / cbsSumFee * 100.0D));
                    if (accumulationValue < 0.0D) {
                        accumulationValue = 0.0D;
                    }

                    if (accumulationValue > 100.0D) {
                        accumulationValue = 100.0D;
                    }

                    iareastr = iareastr + accumulationValue + "% ";
                    isFlag = true;
                }

                if (isFlag) {
                    InteractAddMsg iam = new InteractAddMsg(12);
                    iam.addAutotext("#{p}", iareastr.toString());
                    iam.setObjectID(objectID, contractID);
                    iam.setSender(userid);
                    iam.sendMsg(this.dbm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Propagates a milestone's new forecast date to every live plan entry linked to it. Entries
     * whose plan date text differs from the new date get their forecast date updated and a message
     * per entry; entries already planned for that day are skipped.
     */
    public void changeContractForecastDateAndSendIncomeMsg(String phaseid, String userid, Date forecastDate) throws Exception {
        boolean isupt = false;
        int contentType = 12;
        // pfenStr is compared with the 'yyyy-MM-dd' plan date text and is also parsed by to_date
        // below, so DateUtil.convertDateToString2 must produce text that works for both.
        String pfenStr = DateUtil.convertDateToString2(forecastDate);
        String sql = "select contractid,eventid,eventname,to_char(plandate,'yyyy-MM-dd') plandate from fin_cbs_track where delflag=0 and relmilestone=" + phaseid;

        try {
            Vector vt = this.dbm.executeQueryVector3LowerCase(sql);
            List<String> sqlList = new ArrayList();

            for(int i = 0; i < vt.size(); ++i) {
                Hashtable vo = (Hashtable)vt.get(i);
                String contractid = (String)vo.get("contractid");
                String eventid = (String)vo.get("eventid");
                String eventname = (String)vo.get("eventname");
                String plandate = (String)vo.get("plandate");
                isupt = false;
                // The comparison uses the plan date, not the current forecast date, so an entry
                // already forecast for the new date is updated and messaged again.
                if (!plandate.equals(pfenStr)) {
                    String forecastsql = "update fin_cbs_track set forecastdate=to_date('" + pfenStr + "','yyyy-MM-dd hh24:mi:ss') where eventid=" + eventid;
                    sqlList.add(forecastsql);
                    isupt = true;
                }

                if (isupt) {
                    String iareastr = "因关联工作的变动,收/付款节点 " + eventname + " 预测日期更新为 " + pfenStr;
                    InteractAddMsg iam = new InteractAddMsg(contentType);
                    iam.addAutotext("#{p}", iareastr);
                    // Messages are sent inside the loop, before the collected updates run, so they
                    // go out even if the batch later fails.
                    iam.setObjectID(9, Long.parseLong(contractid));
                    iam.setSender(Integer.parseInt(userid));
                    iam.sendMsg(this.dbm);
                    isupt = false;
                }
            }

            // All forecast updates run in one batch at the end, and only when at least one entry
            // needs a change.
            if (sqlList.size() > 0) {
                this.dbm.executeBatch(sqlList);
            }
        } catch (Exception e) {
            this.log.error("更新合同收付款计划预测日期异常!", e);
            e.printStackTrace();
        }

    }

    /**
     * Builds three lists of warning texts, keyed "highList", "middleList" and "lowList", from the
     * contract row, the totals from getSumContractFee and the plan list from getIncomeEntryList.
     * Missing or empty numbers count as 0, and contract type "1" switches the wording from receipt
     * to payment.
     */
    public Map getRemindInfo(Map cbsMap, Map sumFee, List planlist) {
        String typeStr = "";
        String word = "收";
        double planFee = 0.0D;
        double sumContractFee = 0.0D;
        double actualFee = 0.0D;
        sumContractFee = cbsMap.get("sumfee") != null && !"".equals(cbsMap.get("sumfee")) ? Double.parseDouble(cbsMap.get("sumfee").toString()) : 0.0D;
        planFee = sumFee.get("planfee") != null && !"".equals(sumFee.get("planfee")) ? Double.parseDouble(sumFee.get("planfee").toString()) : 0.0D;
        actualFee = sumFee.get("actualfee") != null && !"".equals(sumFee.get("actualfee")) ? Double.parseDouble(sumFee.get("actualfee").toString()) : 0.0D;
        typeStr = (String)cbsMap.get("contracttypeid");
        if ("1".equals(typeStr)) {
            word = "付";
        }

        List<String> lowLY = new ArrayList();
        List<String> middleLY = new ArrayList();
        List<String> highLY = new ArrayList();
        // The missing-plan warning is raised only when the contract has a positive total but no
        // plan entries at all.
        if (planlist.size() == 0 && sumContractFee > 0.0D) {
            lowLY.add(word + "款计划未编制");
        }

        ContractTrack ct;
        // Example: contract total 1000, planned 800, actual 900 gives a middle warning that 200 is
        // not planned and a middle warning that actual exceeds planned; no high warning follows
        // because neither figure passes 1000.
        if (planFee < sumContractFee) {
            ct = new ContractTrack();
            middleLY.add("合同款 " + ct.getDecimalFormat(String.valueOf(sumContractFee - planFee)) + " 未纳入" + word + "款计划");
        }

        if (planFee > sumContractFee) {
            highLY.add("计划" + word + "款超出合同总额");
        }

        if (actualFee > sumContractFee) {
            highLY.add("实际" + word + "款超出合同总额");
        }

        if (actualFee > planFee) {
            middleLY.add("实际" + word + "款超出计划" + word + "款");
        }

        double entryPlanFee = 0.0D;
        double entryactualMoney = 0.0D;

        // Sums each entry's actual rows and stops at the first entry whose actuals exceed its
        // plan, so this warning appears at most once. Each entry must carry a non-null
        // "actualInfo" Vector.
        for(int i = 0; i < planlist.size(); ++i) {
            Hashtable entryvo = (Hashtable)planlist.get(i);
            entryPlanFee = entryvo.get("planfee") != null && !"".equals(entryvo.get("planfee")) ? Double.parseDouble(entryvo.get("planfee").toString()) : 0.0D;
            entryactualMoney = 0.0D;
            Vector actualInfo = (Vector)entryvo.get("actualInfo");

            for(int m = 0; m < actualInfo.size(); ++m) {
                Hashtable vo = (Hashtable)actualInfo.get(m);
                entryactualMoney += vo.get("actualfee") != null && !"".equals(vo.get("actualfee")) ? Double.parseDouble(vo.get("actualfee").toString()) : 0.0D;
            }

            if (entryactualMoney > entryPlanFee) {
                middleLY.add(word + "款条目实际金额超出计划金额");
                break;
            }
        }

        Map<String, List> lowMap = new HashMap();
        lowMap.put("highList", highLY);
        lowMap.put("middleList", middleLY);
        lowMap.put("lowList", lowLY);
        return lowMap;
    }

    /**
     * Reduces plan rows to distinct linked projects, each as a map with type, id and name. Rows
     * without a project name are skipped, and a project linked by several entries is kept only
     * once, at its first occurrence.
     */
    public List getRelProjectNames(List pnlist) {
        List<HashMap> projectList = new ArrayList();
        List<String> ystrList = new ArrayList();

        for(int i = 0; i < pnlist.size(); ++i) {
            Hashtable pvo = (Hashtable)pnlist.get(i);
            if (pvo.get("projectname") != null && !"".equals(pvo.get("projectname"))) {
                HashMap vo = new HashMap();
                vo.put("type", pvo.get("projecttype"));
                vo.put("id", pvo.get("relproject"));
                vo.put("name", pvo.get("projectname"));
                // Deduplication uses the id's string form, so the row's relproject must not be
                // null once a project name is present.
                String thisID = pvo.get("relproject").toString();
                if (!ystrList.contains(thisID)) {
                    projectList.add(vo);
                    ystrList.add(thisID);
                }
            }
        }

        return projectList;
    }

    /**
     * Doubles every apostrophe so the value can sit inside a single-quoted SQL literal; a null
     * value becomes the text "null".
     */
    private static String quoteText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}
