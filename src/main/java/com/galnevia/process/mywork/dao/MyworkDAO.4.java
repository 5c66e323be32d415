package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.StringUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.timesheet.dao.TimeSheetApprover;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * my work dao
 *
 */
public class MyworkDAO {
    //logger
    private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());
    private DBManager dbm;

    /**
     * get remark
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @return remark String
     * @throws SQLException
     */
    public String getWorkRemark(int iUserid, Date dtStartDate, Date dtEndDate) throws
            SQLException {
        String remark = null;
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("select remark");
        sbSQL.append(" from comm_notebook");
        sbSQL.append(" where startdate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) + "");
        sbSQL.append(" and enddate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) + "");
        sbSQL.append(" and userid = " + iUserid);
        log.debug(sbSQL);

        ResultSet rs = null;
        try {
            rs = dbm.read(sbSQL.toString());
            while (rs.next()) {
                remark = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;

        }
        rs.close();

        return remark;
    }

    /**
     * ins remark
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param remark String
     * @return boolean
     * @throws SQLException
     */
    public boolean insWorkRemark(int iUserid, Date dtStartDate, Date dtEndDate,
                                 String remark) throws SQLException {
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append(
                "insert into comm_notebook(userid, remark, startdate, enddate)");
        sbSQL.append(" values(");
        sbSQL.append(iUserid);
        sbSQL.append(" , '" + escapeLiteral(remark) + "'");
        sbSQL.append(" , " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) + "");
        sbSQL.append(" , " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) + "");
        sbSQL.append(")");
        log.debug(sbSQL);

        try {
            dbm.insert(sbSQL.toString());
        } catch (SQLException e2) {
            e2.printStackTrace();
            log.fatal(e2.getMessage());
            throw e2;
        }

        return true;
    }

    /**
     * upt remark
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param remark String
     * @return boolean
     * @throws SQLException
     */
    public boolean uptWorkRemark(int iUserid, Date dtStartDate, Date dtEndDate,
                                 String remark) throws SQLException {
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("update comm_notebook set");
        sbSQL.append(" remark = '" + escapeLiteral(remark) + "'");
        sbSQL.append(" where startdate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) + "");
        sbSQL.append(" and enddate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) + "");
        sbSQL.append(" and userid = " + iUserid);
        log.debug(sbSQL);

        try {
            dbm.update(sbSQL.toString());
        } catch (SQLException e1) {
            e1.printStackTrace();
            log.fatal(e1.getMessage());
            throw e1;
        }

        return true;

    }

    /**
     * insert timesheet
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @param bSubmit boolean
     * @param bApprove boolean
     * @throws Exception
     */
    private void insTimeSheetSql(int iUserid, Date dtStartDate, Date dtEndDate,
                                 MyTaskTimesheetVO vo, List lstExecSql,
                                 boolean bSubmit, boolean bApprove, int mode,
                                 int iFromDay, int iToday) throws Exception {
        UIDGenerator uid;

        /* Initialize */
        uid = new UIDGenerator();

        if (vo.remark == null) {
            vo.remark = "";
        }

        /** Obtain a number of the next timesheetid from sequence */
        long iLastTimesheetid = uid.getNewID(dbm, "timesheetid");
        /** Construct SQL to register the status information of timesheet */
        StringBuffer sbTimesheetSQL = new StringBuffer();
        Map mapUserDefine = vo.worktimeUserdefine;
        Iterator itrField = mapUserDefine.entrySet().iterator();
        String sField = "";
        String sValue = "";
        while (itrField.hasNext()) {
            Map.Entry entryField = (Map.Entry) itrField.next();
            String key = (String) entryField.getKey();
            String value = (String) entryField.getValue();
            sField = sField + "," + key;
            sValue = sValue + ",'" + escapeLiteral(value) + "'";
        }

        sbTimesheetSQL.append(
                "insert into wk_Timesheet(timesheetid, projectid, taskid, userid, completepercent, forecastremainwork, forecastfinish, timestartdate, timeenddate, submitstate, approvalstate, approvaldate, approvaluserid,taskType,taskPhase,remark,submitdate" +
                sField +
                ")");
        sbTimesheetSQL.append(" values(");
        sbTimesheetSQL.append(iLastTimesheetid);
        sbTimesheetSQL.append(" ," + vo.projectid);
        sbTimesheetSQL.append(" ," + vo.taskid);
        sbTimesheetSQL.append(" ," + iUserid);
        sbTimesheetSQL.append(" ," + vo.percent);
        sbTimesheetSQL.append(" ,'" + vo.remainwork).append("'");
        if (vo.forecastfinish == null) {
            sbTimesheetSQL.append(" , null");
        } else {
            sbTimesheetSQL.append(" ," +
                                  DateUtil.convertDate(DateUtil2.toString(vo.forecastfinish,
                    false)) +
                                  "");
        }
        sbTimesheetSQL.append(" ," +
                              DateUtil.convertDate(DateUtil2.toString(dtStartDate,
                false)) +
                              "");
        sbTimesheetSQL.append(" ," +
                              DateUtil.convertDate(DateUtil2.toString(dtEndDate,
                false)) +
                              "");
        if (bSubmit) {
            sbTimesheetSQL.append(" , 1");
        } else {
            sbTimesheetSQL.append(" , 0");
        }
        if (bApprove) {
            sbTimesheetSQL.append(" , 1");
            sbTimesheetSQL.append(" , sysdate");
            sbTimesheetSQL.append(" , " + iUserid);
        } else {
            sbTimesheetSQL.append(" , 0");
            sbTimesheetSQL.append(" , null");
            sbTimesheetSQL.append(" , -1");
        }
        sbTimesheetSQL.append(" , " + vo.taskType);
        sbTimesheetSQL.append(" , " + vo.taskPhase);
        sbTimesheetSQL.append(" , '" + escapeLiteral(vo.remark)).append("',sysdate");
        sbTimesheetSQL.append(sValue).append(")");

        log.debug(sbTimesheetSQL);
        lstExecSql.add(sbTimesheetSQL.toString());

        if (bSubmit) {
            /** Copy the submitted values into the b* columns */
            sbTimesheetSQL = new StringBuffer();
            sbTimesheetSQL.append(
                    "update wk_Timesheet set bcompletepercent=completepercent, bforecastremainwork=forecastremainwork, bforecastfinish=forecastfinish where timesheetid=" +
                    iLastTimesheetid);
            lstExecSql.add(sbTimesheetSQL.toString());
        }
        if (bApprove) {
            /** Copy the approved values into the a* columns */
            sbTimesheetSQL = new StringBuffer();
            sbTimesheetSQL.append(
                    "update wk_Timesheet set acompletepercent=completepercent, aforecastremainwork=forecastremainwork, aforecastfinish=forecastfinish where timesheetid=" +
                    iLastTimesheetid);
            lstExecSql.add(sbTimesheetSQL.toString());
        }

        /** Register detailed information of timesheet */
        for (int i = 1; i <= 7; i++) {

            StringBuffer sbTimesheetdetailSQL = new StringBuffer();
            /* Newly regist man-hour information for one week */
            sbTimesheetdetailSQL.append(
                    "insert into wk_timesheetdetail(timesheetid, timesheetdate, manhour, manovertime, timesheetdetailid,remark,submitstate,approvalstate, approvaldate, approvaluserid,submitdate)");
            sbTimesheetdetailSQL.append(" values(");
            sbTimesheetdetailSQL.append(iLastTimesheetid);
            sbTimesheetdetailSQL.append(" ," +
                                        DateUtil.convertDate(DateUtil2.toString(DateUtil.
                    addDays(dtStartDate,
                            i - 1), false)) + "");
            sbTimesheetdetailSQL.append(" ," + vo.getNormalTime(i));
            sbTimesheetdetailSQL.append(" ," + vo.getOverTime(i));
            sbTimesheetdetailSQL.append(" , " + i);
            sbTimesheetdetailSQL.append(" ,'" +
                                        escapeLiteral(StringUtils.substring(vo.getRemark(i),
                    502))).append("'");

            if (i >= iFromDay && i <= iToday) {
                /** Day inside the reported range */
                if (mode == 1 && vo.getNormalTime(i) == 0 &&
                    vo.getOverTime(i) == 0) {
                    sbTimesheetdetailSQL.append(" , -1"); // submitstate
                    sbTimesheetdetailSQL.append(" , -1"); // approvalstate
                    sbTimesheetdetailSQL.append(" , null"); // approvaldate
                    sbTimesheetdetailSQL.append(" , -1"); // approvaluserid
                } else { // Other than the above cases

                    /* If both man-hours is 0 */
                    if (vo.getNormalTime(i) == 0 && vo.getOverTime(i) == 0) {
                        /* TimeSheetdetail */

                        sbTimesheetdetailSQL.append(" , -1"); // submitstate
                        sbTimesheetdetailSQL.append(" , -1"); // approvalstate
                        sbTimesheetdetailSQL.append(" , null"); // approvaldate
                        sbTimesheetdetailSQL.append(" , -1"); // approvaluserid
                    }
                    /* Man-hours are not 0 */
                    else {
                        /* Initialize the value to TimeSheetDetail table */
                        if (bSubmit) {
                            sbTimesheetdetailSQL.append(" , 1");
                        } else {
                            sbTimesheetdetailSQL.append(" , 0");
                        }

                        /* Initialize the value to TimeSheetDetail table */
                        if (bApprove) {
                            sbTimesheetdetailSQL.append(" , 1");
                            sbTimesheetdetailSQL.append(" , sysdate");
                            sbTimesheetdetailSQL.append(" , " + iUserid);
                        } else {
                            sbTimesheetdetailSQL.append(" , 0");
                            sbTimesheetdetailSQL.append(" , null");
                            sbTimesheetdetailSQL.append(" , -1");
                        }
                    }
                }
            } else {
                sbTimesheetdetailSQL.append(" , -1"); // submitstate
                sbTimesheetdetailSQL.append(" , -1"); // approvalstate
                sbTimesheetdetailSQL.append(" , null"); // approvaldate
                sbTimesheetdetailSQL.append(" , -1"); // approvaluserid
            }


            sbTimesheetdetailSQL.append(",sysdate)");
            log.debug(sbTimesheetdetailSQL);
            lstExecSql.add(sbTimesheetdetailSQL.toString());
        }
    }

    /**
     * upt timesheet
     *
     * @param lTimesheetid long
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @throws Exception
     */
    private void uptTimeSheetSql(long lTimesheetid, MyTaskTimesheetVO vo,
                                 List lstExecSql, boolean bSubmit,
                                 boolean bApprove, int mode, int userid,
                                 int iFromDay, int iToday,
                                 HashMap hashMyTimeSheet) throws Exception {
        StringBuffer sbTimesheetSQL;
        StringBuffer sbTimesheetDetailSQL;

        int iApprovalstate = 0;
        int iSubmitstate = 0;

        // 多重计算检查
        boolean bCheckValue = false;

        MyTaskTimesheetVO originVO;

        originVO = (MyTaskTimesheetVO) hashMyTimeSheet.get(String.valueOf(
                lTimesheetid));
        iApprovalstate = originVO.getApprovalstate();
        iSubmitstate = originVO.getSubmitstate();
        for (int i = iFromDay; i <= iToday; i++) {
            /** Obtain man hour which has already been registered */
            double dOriginalNormalTime = originVO.getNormalTime(i);
            double dOriginalOverTime = originVO.getOverTime(i);

            /** Obtain the man-hour which is input this time */
            double dRequestingNormalTime = vo.getNormalTime(i);
            double dRequestingOverTime = vo.getOverTime(i);

            /** When the original value was 0 and a man-hour value is now entered */
            if ((dOriginalNormalTime == 0 && dOriginalOverTime == 0 &&
                 (dRequestingNormalTime != 0 || dRequestingOverTime != 0))) {
                bCheckValue = true;
            }
            if (bApprove) {
                originVO.addTimeSheet(i, originVO.getNormalTime(i),
                                      originVO.getOverTime(i), 1, 1, "");
            } else if (bSubmit) {
                originVO.addTimeSheet(i, originVO.getNormalTime(i),
                                      originVO.getOverTime(i),
                                      originVO.getApprovalstate(i), 1, "");
            } else {
                originVO.addTimeSheet(i, originVO.getNormalTime(i),
                                      originVO.getOverTime(i),
                                      originVO.getApprovalstate(i), 0, "");
            }
        }
        // multiple computation check
        if (!bCheckValue && iApprovalstate == 1) {
            return;
        }
        if (bSubmit && !bCheckValue && (iSubmitstate == 1)) {
            return;
        }

        String approval = ((SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara"))
                .getAllValue().get(0)).singleTimeSheetApprovalMode;
        // the approver who sets up by the timesheet is reset
        if (!"0".equals(approval)) {
            TimeSheetApprover mssTimeSheetApprover = new TimeSheetApprover(dbm,
                    null);
            if (bSubmit) {
                mssTimeSheetApprover.clearApprovalInfo( (new Long(lTimesheetid)).intValue(), lstExecSql);
            }

        }
        sbTimesheetSQL = new StringBuffer();
        Map mapUserDefine = vo.worktimeUserdefine;
        Iterator itrField = mapUserDefine.entrySet().iterator();
        String sUserDefine = "";
        while (itrField.hasNext()) {
            Map.Entry entryField = (Map.Entry) itrField.next();
            String key = (String) entryField.getKey();
            String value = (String) entryField.getValue();
            sUserDefine = sUserDefine + "," + key + "='" + escapeLiteral(value) + "'";
        }

        if (vo.remark == null) {
            vo.remark = "";
        }
        //update message of timesheet from this
        sbTimesheetSQL.append("update wk_Timesheet set");
        sbTimesheetSQL.append(" completepercent = " + vo.percent);
        sbTimesheetSQL.append(" ,forecastremainwork = " + vo.remainwork);
        sbTimesheetSQL.append(" ,submitdate = sysdate ");
        if (vo.forecastfinish == null) {
            sbTimesheetSQL.append(" ,forecastfinish = null");
        } else {
            sbTimesheetSQL.append(" ,forecastfinish = " +
                                  DateUtil.convertDate(DateUtil2.toString(vo.
                    forecastfinish, false)) +
                                  "");
        }

        /* Record the submitted values */
        if (bSubmit) {
            sbTimesheetSQL.append(" ,bcompletepercent = " + vo.percent);
            sbTimesheetSQL.append(" ,bforecastremainwork = " + vo.remainwork);
            if (vo.forecastfinish == null) {
                sbTimesheetSQL.append(" ,bforecastfinish = null");
            } else {
                sbTimesheetSQL.append(" ,bforecastfinish = " +
                                      DateUtil.convertDate(DateUtil2.toString(vo.
                        forecastfinish, false)) + "");
            }
        }

        /* Submit state */
        if (bApprove) {
            sbTimesheetSQL.append(" , submitstatE = 1");
        } else if (!bSubmit) {
            sbTimesheetSQL.append(" , submitstate = 0");
        } else {
            sbTimesheetSQL.append(" , submitstate = " +
                                  originVO.getSubmitstate());
        }

        if (bApprove) {
            sbTimesheetSQL.append(" ,approvaldate=sysdate, approvalstate = 1, approvaluserid= " +
                                  userid);
            sbTimesheetSQL.append(", acompletepercent = " + vo.percent);
            sbTimesheetSQL.append(" ,aforecastremainwork = " + vo.remainwork);
            if (vo.forecastfinish == null) {
                sbTimesheetSQL.append(" ,aforecastfinish = null");
            } else {
                sbTimesheetSQL.append(" ,aforecastfinish = " +
                                      DateUtil.convertDate(DateUtil2.toString(vo.
                        forecastfinish, false)) + "");
            }

        }
        else if (originVO.getSubmitstate() == 1) {
            sbTimesheetSQL.append(" , approvalstate = 0");
        }
        sbTimesheetSQL.append(" , taskType = " + vo.taskType);
        sbTimesheetSQL.append(" , taskPhase = " + vo.taskPhase);
        sbTimesheetSQL.append(" , remark = '" + escapeLiteral(vo.remark)).append("'").
                append(sUserDefine);

        sbTimesheetSQL.append(" where timesheetid = " + lTimesheetid);
        log.debug(sbTimesheetSQL);
        lstExecSql.add(sbTimesheetSQL.toString());

        for (int i = 1; i <= 7; i++) {
            /** Update man-hour information for one week */
            sbTimesheetDetailSQL = new StringBuffer();
            sbTimesheetDetailSQL.append("update wk_timesheetdetail set");
            sbTimesheetDetailSQL.append(" manhour = " + vo.getNormalTime(i));
            sbTimesheetDetailSQL.append(" ,manovertime = " + vo.getOverTime(i));
            sbTimesheetDetailSQL.append(" ,remark = '" +
                                        escapeLiteral(StringUtils.substring(vo.getRemark(i),
                    502))).append("' ");
            double dManHour = vo.getNormalTime(i) + vo.getOverTime(i);
            int iDetailSubmitstate = 0;

            if (dManHour == 0) {
                iDetailSubmitstate = -1;
            } else {
                iDetailSubmitstate = 1;
            }

            /** Initialize status of data which can be edited by the submitted time sheet */
            if (bApprove) {
                sbTimesheetDetailSQL.append(" ,submitdate=sysdate, submitstate = " +
                                            iDetailSubmitstate);
            } else {
                sbTimesheetDetailSQL.append(" ,submitdate=sysdate, submitstate = " +
                        (iDetailSubmitstate == -1 ? -1 : (bSubmit ? 1 : 0)));

            }

            /* When approving, set the approval information */
            if (bApprove) {
                if (iDetailSubmitstate == -1) {
                    sbTimesheetDetailSQL.append(" ,approvalstate = -1");
                } else {
                    sbTimesheetDetailSQL.append(" ,approvaldate=sysdate, approvalstate = 1, approvaluserid= " +
                                                userid);
                }

            }
            /* Otherwise reset the approval state */
            else {
                if (iDetailSubmitstate == -1) {
                    sbTimesheetDetailSQL.append(" , approvalstate = -1");
                } else {
                    sbTimesheetDetailSQL.append(" , approvalstate = 0");
                }
            }

            sbTimesheetDetailSQL.append(" where timesheetid = " + lTimesheetid);
            sbTimesheetDetailSQL.append(" and timesheetdetailid = " + i);
            if (!bSubmit) {
                sbTimesheetDetailSQL.append(" and submitstate <> 1");
            }
            sbTimesheetDetailSQL.append(" and approvalstate != 1");

            log.debug(sbTimesheetDetailSQL);

            if (i < iFromDay || i > iToday) {
                continue;
            }
            lstExecSql.add(sbTimesheetDetailSQL.toString());
        }
    }

    /**
     * get timesheet SQL
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @param bSubmit boolean
     * @param bApprove boolean
     * @throws Exception
     */
    private void getTimeSheetSql(int iUserid, Date dtStartDate, Date dtEndDate,
                                 MyTaskTimesheetVO vo, List lstExecSql,
                                 boolean bSubmit, boolean bApprove, int mode,
                                 HashMap hashMyTimeSheet, int iToDay,
                                 int iFromDay) throws Exception {
        ResultSet rs = null;
        long lTimesheetid = -1;
        int iApprovalstate = 0;
        int iSubmitstate = 0;
        /** SQL to determine existence of a week timesheet */
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append(
                "select A.timesheetid, A.approvalstate, B.isopitem, A.submitstate from wk_Timesheet  A, pj_baseinfo  B");
        sbSQL.append(" where ");
        sbSQL.append(" A.projectid = " + vo.projectid);
        sbSQL.append(" and A.taskid = " + vo.taskid);
        sbSQL.append(" and A.userid = " + iUserid);
        sbSQL.append(" and A.timestartdate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) +
                     "");
        sbSQL.append(" and A.timeenddate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) +
                     "");
        sbSQL.append(" and B.projectid = A.projectid");

        log.debug(sbSQL);
        /** Execution of search SQL for timesheetid */
        try {
            rs = dbm.read(sbSQL.toString());
            if (rs.next()) {
                lTimesheetid = rs.getLong(1);
                iApprovalstate = rs.getInt(2);
                iSubmitstate = rs.getInt(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs.close();
        /** If timesheet of the relevant week is not registered */
        if (lTimesheetid == -1) {
            insTimeSheetSql(iUserid, dtStartDate, dtEndDate, vo, lstExecSql,
                            bSubmit, bApprove, mode, iFromDay, iToDay);
        } else {
            uptTimeSheetSql(lTimesheetid, vo, lstExecSql, bSubmit, bApprove,
                            mode, iUserid, iFromDay, iToDay, hashMyTimeSheet);
        }
    }

    /**
     * delete timesheet
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @throws Exception
     */
    private void delTimeSheetSql(int iUserid, Date dtStartDate, Date dtEndDate,
                                 MyTaskTimesheetVO vo, List lstExecSql) throws
            Exception {
        StringBuffer sbTimesheetSQL = new StringBuffer();
        StringBuffer sbTimesheetSQL2;

        /** Delete SQL of TimeSheet table */
        sbTimesheetSQL2 = new StringBuffer();
        sbTimesheetSQL2.append("delete wk_Timesheet");
        sbTimesheetSQL2.append(" where ");
        sbTimesheetSQL2.append(" timesheetid = " + vo.timesheetid);
        log.debug(sbTimesheetSQL2);
        lstExecSql.add(sbTimesheetSQL2.toString());
        /** Delete SQL of TimeSheet Detail table */
        sbTimesheetSQL2 = new StringBuffer();
        sbTimesheetSQL2.append("delete wk_timesheetdetail");
        sbTimesheetSQL2.append(" where ");
        sbTimesheetSQL2.append(" timesheetid = " + vo.timesheetid);
        log.debug(sbTimesheetSQL2);
        lstExecSql.add(sbTimesheetSQL2.toString());
    }

    /**
     * get taskid
     *
     * @param lstVO ArrayList
     * @return taskid String
     */
    private String getTaskid(ArrayList lstVO) {
        StringBuffer sbTaskid = new StringBuffer();
        MyTaskTimesheetVO vo;
        /** Join the task ids with commas */
        for (Iterator ite = lstVO.iterator(); ite.hasNext(); ) {
            vo = (MyTaskTimesheetVO) ite.next();

            sbTaskid.append("," + vo.taskid);
        }
        return sbTaskid.toString().replaceFirst(",", "");
    }

    /**
     * double the single quotes of a value placed in a SQL string literal
     *
     * @param value String
     * @return String
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("'", "''");
    }
}
