package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.wbs.phase.vo.PhaseMilestoneVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 项目任务的相关操作
 */
public class PhaseManageDAO {

    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());


    private List sqlBatch = new ArrayList();

    HashMap<String,HashMap<String,String>> updateMsg = new HashMap<String,HashMap<String,String>>();

    /**
     * 修改任务自定义信息
     */
    public String uptPhaseCustomField(WorkItemFormVO wfvo, String strLoginID, DBManager dbManager) throws Exception {
        updateMsg = new HashMap<String,HashMap<String,String>>();
        String backmsg = "";
        try {
            StringBuffer sb = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            List list = wfvo.getFieldList();
            Date dcur = new Date();
            String field_str = "[fieldName] = '[fieldValue]'";
            for (int i = 0; i < list.size(); i++) {
                WorkItemFieldVO fvo = (WorkItemFieldVO) list.get(i);

                if (fvo.getSystype() == 1) {
                    if (!sb2.toString().equals("")) {
                        sb2.append(",");
                    }

                    if (fvo.getDataType() == 8 && !fvo.getValue().equals("")) {
                        sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "to_date('" + escapeSql(fvo.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    } else {
                        String value=fvo.getValue();
                        if("departmentid".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("projectid".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("actualfinishdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("actualstartdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("actualworktime".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("closedate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("opendate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("planfinishdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("planstartdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("completepercent".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("planworktime".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("reqfinishdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("reqstartdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("reqworktime".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else{
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("[fieldValue]", escapeSql(fvo.getValue())));
                        }
                    }
                } else
                {
                    if (!sb.toString().equals("")) {
                        sb.append(",");
                    }

                    if (fvo.getDataType() == 8 && !fvo.getValue().equals("")) {
                        sb.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "to_date('" + escapeSql(fvo.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    } else if (fvo.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(wfvo.getEntityID()), fvo.getName(), " where itemid = " + wfvo.getWorkItemID(), fvo.getValue(), updateMsg);
                        sb.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'",
                                UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
                    } else {
                        sb.append(field_str.replace("[fieldName]", fvo.getName()).replace("[fieldValue]", escapeSql(fvo.getValue())));
                    }
                }

            }
            String tmpitemid = dbManager.executeQueryString("select itemid from " + EntityUtils.getTableFieldName(wfvo.getEntityID()) + " where itemid=" + wfvo.getWorkItemID());
            if (tmpitemid == null || tmpitemid.trim().length() == 0) {
                dbManager.insert("insert into " + EntityUtils.getTableFieldName(wfvo.getEntityID())+" (itemid) values ("+wfvo.getWorkItemID()+")");
            }
            String sql = "UPDATE " + EntityUtils.getTableFieldName(wfvo.getEntityID()) + " SET [values] WHERE itemid = '[idValue]'";
            if (!sb.toString().equals("")) {
                sql = sql.replace("[xxx]", String.valueOf(wfvo.getEntityID())).replace("[values]", sb.toString()).replace("[idValue]", String.valueOf(wfvo.getWorkItemID()));
                log.info("更新工作项自定义信息[sql]：" + sql);
            } else {
                sql = "";
            }
            backmsg = sql;
        } catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        return backmsg;
    }


    /**
     * 功能:获取指定阶段的里程碑列表
     */
    public ArrayList getPhaseMilestoneList(DBManager dbManager, long phaseid) throws Exception {
        ArrayList list = new ArrayList(0);
        StringBuffer sql = new StringBuffer();
        sql.append(
                "select * from pj_phasemilestone where phaseid=").append(
                phaseid).append(" order by sequencekey");
        try {
            Iterator ite = dbManager.executeQueryVector3(sql.toString()).iterator();
            while (ite.hasNext()) {
                PhaseMilestoneVO vo = new PhaseMilestoneVO();
                Hashtable row = (Hashtable) ite.next();
                vo.phasemilestoneid = Integer.parseInt(row.get(
                        "phasemilestoneid".toUpperCase()).toString());
                vo.milestonename = row.get("milestonename".toUpperCase()).
                        toString();
                vo.sequencekey = row.get("sequencekey".toUpperCase()).
                        toString();
                vo.description = row.get("description".toUpperCase()).
                        toString();
                vo.remark = row.get("remark".toUpperCase()).toString();
                vo.modifydate = row.get("modifydate".toUpperCase()).toString();
                vo.modifyperson = Integer.parseInt(row.get(
                        "modifyperson".toUpperCase()).toString());
                vo.delflag = Integer.parseInt(row.get("delflag".toUpperCase()).
                        toString());
                vo.phaseid = Long.parseLong(row.get("phaseid".toUpperCase()).
                        toString());
                vo.projectid = Integer.parseInt(row.get("projectid".toUpperCase()).
                        toString());
                vo.plandate = row.get("plandate".toUpperCase()).toString();
                vo.forecastdate = row.get("forecastdate".toUpperCase()).toString();
                vo.actualdate = row.get("actualdate".toUpperCase()).toString();
                vo.firstdate = row.get("firstdate".toUpperCase()).toString();
                vo.previousdate = row.get("previousdate".toUpperCase()).toString();
                vo.basedate = row.get("basedate".toUpperCase()).toString();
                vo.draftflag = Integer.parseInt(row.get(
                        "draftflag".toUpperCase()).toString());
                vo.methodtemplateid = Integer.parseInt(row.get(
                        "methodtemplateid".toUpperCase()).toString());
                list.add(vo);
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return list;
    }


    public int addPhaseMilestone(DBManager dbManager, PhaseMilestoneVO vo) throws
            Exception {
        long MaxID = -1;
        try {
            UIDGenerator uidg = new UIDGenerator();
            MaxID = uidg.getNewID(dbManager, "phasemilestoneid");
        } catch (Exception ex) {
        }
        StringBuffer sql = new StringBuffer();
        sql.append(
                "insert into pj_phasemilestone (phasemilestoneid,milestonename,").append(
                "sequencekey,description,remark,modifydate,modifyperson,").append(
                "delflag,phaseid,projectid,plandate,forecastdate,actualdate,").append(
                "draftflag,methodtemplateid,basedate,firstdate,previousdate) values (").
                append(MaxID).append(",'").append(escapeSql(vo.milestonename)).
                append("','").
                append(escapeSql(nullToEmpty(vo.sequencekey))).append("','").
                append(escapeSql(nullToEmpty(vo.description))).append("',").
                append("'").append("',").append("null,").append("0,").
                append("0,").append(vo.phaseid).append(",").
                append(vo.projectid).
                append(",").
                append(getDateSql(vo.plandate)).append(",").
                append("null,").append(getDateSql(vo.actualdate)).append(",").append("0,").
                append("0,").append("null,").append("null,").append("null)");

        int msg = -1;
        try {
            msg = dbManager.update(sql.toString());
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return msg;
    }

    public int delPhaseMilestone(DBManager dbManager, long phasemilestoneid) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("delete from pj_phasemilestone where phasemilestoneid=").
                append(phasemilestoneid);

        int msg = -1;
        try {
            msg = dbManager.update(sql.toString());
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return msg;
    }

    public void chgMilestoneSequence(DBManager dbManager,
                                     long phaseSequenceIDA, String sequencekeyA,
                                     long phaseSequenceIDB, String sequencekeyB) throws
            Exception {
        StringBuffer sql1 = new StringBuffer();
        sql1.append(
                "update pj_phasemilestone set sequencekey='").append(escapeSql(sequencekeyA)).
                append("' where phasemilestoneid=").
                append(phaseSequenceIDA);
        sqlBatch.add(sql1.toString());
        StringBuffer sql2 = new StringBuffer();
        sql2.append(
                "update pj_phasemilestone set sequencekey='").append(escapeSql(sequencekeyB)).
                append("' where phasemilestoneid=").
                append(phaseSequenceIDB);
        sqlBatch.add(sql2.toString());
        try {
            dbManager.executeBatch(getSqlBatch());
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

    }

    public void updatePhaseMilestone(DBManager dbManager, ArrayList vector) throws
            Exception {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        StringBuffer sql;
        for (int l = 0; l < vector.size(); l++) {
            PhaseMilestoneVO vo = (PhaseMilestoneVO) vector.get(l);

            sql = new StringBuffer();
            sql.append("update pj_phasemilestone set milestonename='").
                    append(escapeSql(vo.milestonename)).
                    append("',").

                    append("description='").append(escapeSql(vo.description)).append("',").

                    append("plandate=").append(getDateSql(vo.plandate)).
                    append(",").
                    append("actualdate=").append(getDateSql(vo.actualdate)).
                    append(",").
                    append("modifydate=").append(getDateSql(DateUtil.
                    convertDateToString(now))).append(",").
                    append("modifyperson=").append(vo.modifyperson).
                    append(" where phasemilestoneid=").append(vo.
                    phasemilestoneid);
            sqlBatch.add(sql.toString());
        }

        dbManager.executeBatch(getSqlBatch());
    }


    private String nullToEmpty(String para) {
        if (para == null) {
            para = "";
        }
        return para;
    }


    private String escapeSql(String para) {
        if (para == null) {
            return null;
        }
        return para.replace("'", "''");
    }


    private StringBuffer getDateSql(String para) {
        StringBuffer sql = new StringBuffer();
        if (para != null && !para.equals("")) {
            sql.append("").append(DateUtil.convertDate(para)).append("");
        } else {
            sql.append("null");
        }
        return sql;
    }


    public String getPhaseplanworkload(DBManager dbManager, long projectid) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        String msg = "0";
        sql.append("select sum(planworkload) as planworkload,sum(actualworkload) from pj_phase where projectid=" +
                projectid + " and delflag=0 and phaseorstep=0");
        try {
            Iterator ite = dbManager.executeQueryVector3(sql.toString()).iterator();
            if (ite.hasNext()) {
                Hashtable row = (Hashtable) ite.next();
                msg = row.get("planworkload".toUpperCase()).toString();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }
        return msg;
    }

    public String getPhaseactualworkload(DBManager dbManager, long projectid) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        String msg = "0";
        sql.append("select sum(actualworkload) as actualworkload from pj_phase where projectid=" +
                projectid + " and delflag=0 and phaseorstep=0");
        try {
            Iterator ite = dbManager.executeQueryVector3(sql.toString()).iterator();
            if (ite.hasNext()) {
                Hashtable row = (Hashtable) ite.next();
                msg = row.get("actualworkload".toUpperCase()).toString();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }
        return msg;
    }

    public float getPhaseActualWorkload(DBManager dbManager,int phaseID) throws Exception {
        StringBuffer sql = new StringBuffer();
        if(phaseID==0) return 0.0f;
        float msg = 0.0f;
        sql.append("select sum(wtd.manhour+wtd.manovertime) as workload from wk_timesheet wt,wk_timesheetdetail wtd" );
        sql.append(" where wt.taskphase = "+phaseID+" and wt.timesheetid = wtd.timesheetid and wtd.submitstate = 1 and wtd.APPROVALSTATE = 1");
        try{
            msg = dbManager.executeQueryFloat(sql.toString())/8;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return msg;
    }

    public void updatePhasepercent(DBManager dbManager, long projectid) throws Exception {
        String actualworkload = "0";
        String planworkload = "0";
        try {
            planworkload = getPhaseplanworkload(dbManager, projectid);
            actualworkload = getPhaseactualworkload(dbManager, projectid);
            if (planworkload == null || planworkload.equals("")) {
                planworkload = "0";
            }
            if (actualworkload == null || actualworkload.equals("")) {
                actualworkload = "0";
            }
            getSql4DataBase(dbManager,actualworkload, planworkload, projectid);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

    }


}
