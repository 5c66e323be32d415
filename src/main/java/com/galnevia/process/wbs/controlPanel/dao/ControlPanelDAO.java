/*
 * Stores and reads a project's progress control panel across three tables: a per-project
 * requirement and budget header in pj_ctlpanelrequire, report periods in pj_ctlpanel, and
 * per-period indicator values in pj_ctlPanelItem, whose indicator IDs and names come from
 * cfg_ctlPanelItem. Write methods append SQL strings to the shared sqlBatch list and run them in
 * stages through DBManager.executeBatch. Each stage depends on the one before: save the rows,
 * renumber report versions by report date, then recompute the derived indicators across all
 * periods in version order. Read methods build one header, one report with its indicator map, or
 * per-period chart series as LineItem lists padded to a requested period count.
 */
package com.galnevia.process.wbs.controlPanel.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelItem;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelReportVO;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelVO;
import com.galnevia.process.wbs.controlPanel.vo.LineItem;
import com.galnevia.process.wbs.project.dao.IndicatorDAO;
import com.galnevia.web.utils.StringConvert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for one control panel. Every method takes the DBManager to use, and the class keeps
 * no connection of its own.
 */
public class ControlPanelDAO {

    private static ILogger log = LoggerManager.getInstance().create(ControlPanelDAO.class.getName());

    /**
     * Holds pending SQL statements between a write method and its executeBatch call. It is an
     * instance field, and only the explicit clear() calls empty it, so statements left in it by an
     * earlier call on the same instance are sent along with the next batch.
     */
    List sqlBatch = new ArrayList();

    // 日期数据处理工具类
    private DateUtil dateUtil = new DateUtil();

    /**
     * 转义SQL字符串常量中的单引号
     */
    private String escapeLiteral(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal, for example
        // a'b becomes a''b. A null value passes through as null, and string concatenation then
        // writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 增加项目进度控制面板基本信息
     * 
     * @param dbManager
     * @param vo
     * @throws Exception
     */
    public void addControlPanelBaseInfo(DBManager dbManager, ControlPanelVO vo) throws Exception {
        StringBuffer sql = new StringBuffer();
        UIDGenerator uid = new UIDGenerator();
        try {
            // A panel ID of 0 means the project has no header row yet, so a new row is inserted.
            // Any other value updates the existing row in place.
            if (vo.getCtlPanelID() == 0) {
                // 新增操作
                sql.append("INSERT INTO pj_ctlpanelrequire (ctlpanelid, modifydate, modifyperson, totalinitrequire,");
                sql.append("requirebudget, projectid, projectrequire) VALUES (");
                // The new ID comes from UIDGenerator under the key ctlPanelID and goes straight
                // into the SQL. It is not written back to vo, so after an insert the caller's VO
                // still holds 0.
                sql.append(uid.getNewID(dbManager, "ctlPanelID") + ",");
                // The result of convertDate is appended without quotes, so it must already be a
                // complete SQL date expression. The same holds wherever convertDate output is
                // concatenated in this class.
                sql.append(dateUtil.convertDate(new Date()) + ",");
                // Person, counts, budget and project ID are written as bare numbers from the
                // getters, with no quoting or escaping.
                sql.append(vo.getModifyPerson() + ",");
                sql.append(vo.getTotalInitRequire() + ",");
                sql.append(vo.getRequireBudget() + ",");
                sql.append(vo.getProjectID() + ",");
                sql.append(vo.getProjectRequire());
                sql.append(")");

                dbManager.insert(sql.toString());
            } else {
                // 更新操作
                sql.append("update pj_ctlpanelrequire set ");
                sql.append("modifydate=" + dateUtil.convertDate(new Date()) + ",");
                sql.append("modifyperson=" + vo.getModifyPerson() + ",");
                sql.append("totalinitrequire=" + vo.getTotalInitRequire() + ",");
                sql.append("requirebudget=" + vo.getRequireBudget() + ",");
                sql.append("projectrequire=" + vo.getProjectRequire());
                sql.append(" where ctlpanelid = " + vo.getCtlPanelID());

                // The update runs immediately instead of being queued. updateDemandRate reads
                // totalInitRequire back from this table, so the new value must be stored before
                // the rate is recomputed.
                dbManager.update(sql.toString());

                // 累计需求变更率按新的基本需求数重新计算
                updateDemandRate(dbManager, vo);

                // 更新 复杂度完成度
                updateCompletePercent(dbManager, vo);
            }

            // In the update branch this runs the rate and carry-over updates queued by the two
            // recalculations. In the insert branch this method queued nothing, so only statements
            // already in sqlBatch are sent.
            dbManager.executeBatch(sqlBatch);

        } catch (SQLException e) {
            log.error("addControlPanelBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            // Both catch blocks log the message together with the SQL text built so far, then
            // rethrow a plain Exception that carries only the message. The original exception type
            // and stack trace are not passed on.
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("addControlPanelBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 增加项目进度控制面板报表文件
     * 
     * @param dbManager
     * @param vo
     * @throws Exception
     */
    public void addControlPanelReportInfo(DBManager dbManager, ControlPanelReportVO vo, List indicatorList)
            throws Exception {
        StringBuffer sql = new StringBuffer();
        UIDGenerator uid = new UIDGenerator();
        try {
            // A period ID of 0 marks a new report. The new ID is stored back into vo before the
            // SQL is built, so the item step and the later recalculation use the same ID.
            if (vo.getCtlPeriodID() == 0) {
                // 新增操作
                vo.setCtlPeriodID((int) uid.getNewID(dbManager, "ctlPeriodID"));

                sql.append("INSERT INTO pj_ctlpanel (ctlperiodid, reportname, reportdate, modifydate,");
                sql.append("modifyperson, reportversion, ctlpanelid, begindate, enddate) VALUES (");
                sql.append(vo.getCtlPeriodID() + ",");
                // The report name is the begin and end date text joined by " 至 ". Both parts are
                // escaped because they sit inside a quoted literal.
                sql.append("'" + escapeLiteral(vo.getBeginDate()) + " 至 " + escapeLiteral(vo.getEndDate())
                        + "'" + ",");
                // The report date is the first day of the fiscal month, built with no zero
                // padding. Fiscal year Y and number 7 give "Y-7-01", which differs from the padded
                // form used by getControlPanelReportInfo.
                sql.append(dateUtil.convertDate(vo.getFiscalYear() + "-" + vo.getFiscalNumber() + "-01") + ",");
                sql.append(dateUtil.convertDate(new Date()) + ",");
                sql.append(vo.getModifyPerson() + ",");
                // Written as 0 only as a placeholder. updateReportVersion renumbers every report
                // of the panel after this batch has run.
                sql.append(0 + ","); // ReportVersion--由其他增删方法更新
                sql.append(vo.getCtlPanelID() + ",");
                // The dates are escaped before convertDate sees them, so convertDate receives the
                // escaped string.
                sql.append(dateUtil.convertDate(escapeLiteral(vo.getBeginDate())) + ",");
                sql.append(dateUtil.convertDate(escapeLiteral(vo.getEndDate())));
                sql.append(")");

                // Only queued at this point. The pj_ctlpanel row does not exist until the
                // executeBatch call below.
                sqlBatch.add(sql.toString());

                // 添加指标
                this.addControlPanelReportItem(dbManager, vo.getCtlPeriodID(), indicatorList);
            } else {
                // 更新操作
                sql.append("update pj_ctlpanel set ");
                sql.append("modifydate=" + dateUtil.convertDate(new Date()) + ",");
                sql.append("modifyperson=" + vo.getModifyPerson() + ",");
                sql.append("reportname='" + escapeLiteral(vo.getBeginDate()) + " 至 "
                        + escapeLiteral(vo.getEndDate()) + "'" + ",");
                sql.append("reportdate=" + dateUtil.convertDate(vo.getFiscalYear() + "-" + vo.getFiscalNumber() + "-01")
                        + ",");
                sql.append("begindate=" + dateUtil.convertDate(escapeLiteral(vo.getBeginDate())) + ",");
                sql.append("enddate=" + dateUtil.convertDate(escapeLiteral(vo.getEndDate())));
                // Existing reports are identified by ctlperiodid alone. ctlpanelid is not changed
                // on update.
                sql.append(" where ctlperiodid = " + vo.getCtlPeriodID());

                // This report update is only queued. The parameterized statement that follows runs
                // at once and moves the stored items to the new fiscal year and number, so the
                // existence check in addControlPanelReportItem can find them when the list items
                // carry the new year and number.
                sqlBatch.add(sql.toString());

                // 报表的指标随报表移到新的年期
                dbManager.update("update pj_ctlPanelItem set fiscalYear = ?, fiscalNumber = ? where ctlPeriodID = ?",
                        vo.getFiscalYear(), vo.getFiscalNumber(), vo.getCtlPeriodID());

                // 添加指标
                this.addControlPanelReportItem(dbManager, vo.getCtlPeriodID(), indicatorList);

            }

            // First stage: the report row plus the item inserts and updates. Renumbering has to
            // come after this so that a newly added report is included and given a version.
            dbManager.executeBatch(sqlBatch);

            // 更新报表版本
            sqlBatch.clear();
            // Versions are assigned 1..n by report date. The recalculations below walk periods in
            // version order, so they must run after this batch.
            updateReportVersion(dbManager, vo.getCtlPanelID());
            dbManager.executeBatch(sqlBatch);

            // 变化率的更新
            sqlBatch.clear();
            // A bare ControlPanelVO is enough here because updateDemandRate and
            // updateCompletePercent read only ctlPanelID from it.
            ControlPanelVO controlPanelVO = new ControlPanelVO();
            controlPanelVO.setCtlPanelID(vo.getCtlPanelID());
            updateDemandRate(dbManager, controlPanelVO);

            // 复杂度完成度
            updateCompletePercent(dbManager, controlPanelVO);
            // Runs the recomputed cumulative demand rate and carried-over task values for every
            // period of the panel.
            dbManager.executeBatch(sqlBatch);

        } catch (SQLException e) {
            log.error("addControlPanelBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("addControlPanelBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 新增报表指标
     * 
     * @param dbManager
     * @param ctlPeriodID
     * @param indicatorList
     * @throws Exception
     */
    private void addControlPanelReportItem(DBManager dbManager, int ctlPeriodID, List indicatorList) throws Exception {
        try {
            List itemList = null;
            ControlPanelItem item = null;
            // An empty list queues nothing. A null list throws NullPointerException, which the
            // catch below logs and rethrows as a plain Exception.
            for (int i = 0; i < indicatorList.size(); i++) {
                item = (ControlPanelItem) indicatorList.get(i);

                // 检查是否存在
                itemList = dbManager
                        .executeQueryVector3("select * from pj_ctlPanelItem where ctlPeriodID = "
                                + ctlPeriodID + " and ctlItemID = " + item.getCtlItemID() + " and fiscalYear = "
                                + item.getFiscalYear() + " and fiscalNumber = " + item.getFiscalNumber());
                // Each item is matched on period, indicator, fiscal year and fiscal number. Queued
                // inserts are not visible to this query, so two list entries with the same key are
                // both queued as inserts.
                Iterator i1 = itemList.iterator();
                if (i1.hasNext()) {
                    // 更新操作
                    StringBuffer sql = new StringBuffer();
                    sql.append("UPDATE pj_ctlPanelItem ");
                    // The item value is appended as a bare number, so a double such as 12.5 is
                    // written as 12.5.
                    sql.append("SET itemValue = " + item.getItemValue());
                    sql.append(" where ctlPeriodID = " + ctlPeriodID);
                    sql.append(" and ctlItemID = " + item.getCtlItemID());
                    sql.append(" and fiscalYear = " + item.getFiscalYear());
                    sql.append(" and fiscalNumber = " + item.getFiscalNumber());

                    sqlBatch.add(sql.toString());
                } else {
                    // 新增操作
                    StringBuffer sql = new StringBuffer();
                    // The column list and the value list follow the same order: indicator, period,
                    // year, number, value.
                    sql.append("INSERT INTO pj_ctlPanelItem ");
                    sql.append("(ctlItemID, ctlPeriodID, fiscalYear, fiscalNumber, itemValue");
                    sql.append(")");
                    sql.append(" VALUES (");
                    sql.append(item.getCtlItemID() + ",");
                    sql.append(ctlPeriodID + ",");
                    sql.append(item.getFiscalYear() + ",");
                    sql.append(item.getFiscalNumber() + ",");
                    sql.append(item.getItemValue());
                    sql.append(")");

                    sqlBatch.add(sql.toString());
                }
            }

        } catch (SQLException e) {
            log.error("addControlPanelReportItem() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("addControlPanelReportItem() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获得项目进度控制面板基本信息
     * 
     * @param dbManager
     * @param projectID
     * @return
     * @throws Exception
     */
    public ControlPanelVO getControlPanelBaseInfo(DBManager dbManager, int projectID) throws Exception {
        // Returns the project's panel header, creating one with zero counts when the project has
        // none, along with its list of saved reports.
        ControlPanelVO cpVO = new ControlPanelVO();
        StringBuffer sql = new StringBuffer();
        UIDGenerator uid = new UIDGenerator();
        try {
            sql
                    .append("select ctlPanelID,projectRequire,totalInitRequire,requireBudget from pj_ctlPanelRequire where projectID = "
                            + projectID);
            // DBManager returns each row as a Hashtable keyed by upper-case column names. For that
            // reason every lookup in this class upper-cases the name it asks for.
            List projectList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = projectList.iterator();
            // If several header rows exist for the project, the last row returned is the one that
            // remains in cpVO.
            while (i.hasNext()) {
                h = (Hashtable) i.next();
                cpVO.setCtlPanelID(Integer.parseInt(h.get("ctlPanelID".toUpperCase()).toString()));
                cpVO.setProjectRequire(Integer.parseInt(h.get("projectRequire".toUpperCase()).toString()));
                // totalInitRequire is parsed as a double and then cast to int, so a stored 12.7 or
                // 12.0 both become 12.
                cpVO.setTotalInitRequire((int) Double.parseDouble(h.get("totalInitRequire".toUpperCase()).toString()));
                cpVO.setRequireBudget(Double.parseDouble(h.get("requireBudget".toUpperCase()).toString()));
            }

            // Still 0 after the loop means no row matched. A header is then inserted so the panel
            // always has an ID before reports are looked up.
            if (cpVO.getCtlPanelID() == 0) {
                // 新增操作

                sql = new StringBuffer();

                // Unlike addControlPanelBaseInfo, the new ID is stored in the VO, because the
                // report query below filters on it.
                cpVO.setCtlPanelID((int) uid.getNewID(dbManager, "ctlPanelID"));

                sql.append("INSERT INTO pj_ctlpanelrequire (ctlpanelid, modifydate, modifyperson, totalinitrequire,");
                sql.append("requirebudget, projectid, projectrequire) VALUES (");
                sql.append(cpVO.getCtlPanelID() + ",");
                sql.append(dateUtil.convertDate(new Date()) + ",");
                // No user is known at this point, so the modifying person is written as 0.
                sql.append(0 + ","); // modifyPerson
                sql.append(cpVO.getTotalInitRequire() + ",");
                sql.append(cpVO.getRequireBudget() + ",");
                sql.append(projectID + ",");
                sql.append(cpVO.getProjectRequire());
                sql.append(")");

                dbManager.insert(sql.toString());
            }

            // 取BAC--最新的BAC
            IndicatorDAO indicatorDAO = new IndicatorDAO(dbManager);
            // The budget returned to the caller is always the BAC from IndicatorDAO. Whatever
            // value the header row stores is replaced here.
            cpVO.setRequireBudget(indicatorDAO.getBAC(projectID));

            // 项目进度报表文件
            sql = new StringBuffer("select ctlPeriodID,reportName,modifyDate from pj_ctlPanel where ctlPanelID = "
                    + cpVO.getCtlPanelID() + " order by reportDate");
            List controlPanelReportList = new ArrayList();
            ControlPanelReportVO cpReportVO = null;
            // Reports are listed in report date order, the same order updateReportVersion uses to
            // number them.
            projectList = dbManager.executeQueryVector3(sql.toString());
            i = projectList.iterator();
            while (i.hasNext()) {
                h = (Hashtable) i.next();
                cpReportVO = new ControlPanelReportVO();
                cpReportVO.setCtlPeriodID(Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString()));
                cpReportVO.setReportName(h.get("reportName".toUpperCase()).toString());
                // The stored modify date is parsed and then reformatted to yyyy-MM-dd for display.
                cpReportVO.setModifyDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(h.get(
                        "modifyDate".toUpperCase()).toString())));

                controlPanelReportList.add(cpReportVO);
            }

            cpVO.setControlPanelReportList(controlPanelReportList);

            return cpVO;
        } catch (SQLException e) {
            log.error("getControlPanelBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getControlPanelBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获取面板报表文件信息
     * 
     * @param dbManager
     * @param ctlPanelID
     * @param ctlPeriodID
     * @return
     * @throws Exception
     */
    public ControlPanelReportVO getControlPanelReportInfo(DBManager dbManager, int projectID, int ctlPanelID,
            int ctlPeriodID, int fiscalYear, int fiscalNumber, int reportVersion) throws Exception {
        // Chooses the report in one of three ways. A non-zero fiscal year selects the panel report
        // dated the first of that fiscal month. Otherwise a non-zero reportVersion selects that
        // version. If both are 0, the ctlPeriodID is used.
        ControlPanelReportVO controlPanelReportVO = new ControlPanelReportVO();
        StringBuffer sql = new StringBuffer();
        try {
            if (fiscalYear != 0) {
                // The month is zero padded here, so number 3 gives "-03-01" and number 11 gives
                // "-11-01". convertDateSQL then builds the date condition on the reportDate
                // column.
                String reportDate = fiscalYear + "-" + (fiscalNumber < 10 ? "0" : "") + fiscalNumber + "-01";
                sql
                        .append("select ctlPanelID,ctlPeriodID,reportName,reportDate,beginDate,endDate,modifyDate,modifyPerson,reportVersion from pj_ctlPanel where ctlPanelID = "
                                + ctlPanelID
                                + " and "
                                + dateUtil.convertDateSQL("reportDate", reportDate)
                                + " order by reportVersion desc");

            } else {
                // With no fiscal year, an explicit version takes priority over the period ID.
                if (reportVersion != 0) {
                    // 版本优先
                    sql
                            .append("select ctlPanelID,ctlPeriodID,reportName,reportDate,beginDate,endDate,modifyDate,modifyPerson,reportVersion from pj_ctlPanel where ctlPanelID = "
                                    + ctlPanelID + " and reportVersion = " + reportVersion
                                    + " order by reportVersion desc");
                } else {
                    sql
                            .append("select ctlPanelID,ctlPeriodID,reportName,reportDate,beginDate,endDate,modifyDate,modifyPerson,reportVersion from pj_ctlPanel where ctlPeriodID = "
                                    + ctlPeriodID + " order by reportVersion desc");
                }
            }

            // 保存按节查询条件的结果
            controlPanelReportVO.setFiscalYear(fiscalYear);
            // The requested year and number are set first. If no row matches they remain, and
            // getControlPanelReportItem uses them. When they are 0, it resolves the current fiscal
            // period instead.
            controlPanelReportVO.setFiscalNumber(fiscalNumber);

            List projectList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = projectList.iterator();
            // Each row overwrites every field. With rows sorted by reportVersion descending, the
            // values left behind are those of the lowest version among the matches.
            while (i.hasNext()) {
                h = (Hashtable) i.next();

                controlPanelReportVO.setCtlPanelID(Integer.parseInt(h.get("ctlPanelID".toUpperCase()).toString()));

                controlPanelReportVO.setCtlPeriodID(Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString()));
                controlPanelReportVO.setReportName(h.get("reportName".toUpperCase()).toString());

                controlPanelReportVO.setReportDate(dateUtil.convertStringToString(h.get("reportDate".toUpperCase())
                        .toString()));

                // The stored report date replaces the requested year and number. getYear is offset
                // from 1900 and getMonth counts from 0, so a report in month 7 gives fiscal number
                // 7.
                Date reportDate = dateUtil.convertStringToDate(controlPanelReportVO.getReportDate());
                controlPanelReportVO.setFiscalYear(reportDate.getYear() + 1900);
                controlPanelReportVO.setFiscalNumber(reportDate.getMonth() + 1);

                // Begin and end dates are parsed and reformatted to yyyy-MM-dd. The modify date is
                // instead converted with convertStringToString.
                controlPanelReportVO.setBeginDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(h
                        .get("beginDate".toUpperCase()).toString())));
                controlPanelReportVO.setEndDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(h.get(
                        "endDate".toUpperCase()).toString())));

                controlPanelReportVO.setModifyDate(dateUtil.convertStringToString(h.get("modifyDate".toUpperCase())
                        .toString()));
                controlPanelReportVO.setModifyPerson(h.get("modifyPerson".toUpperCase()).toString());

                controlPanelReportVO.setReportVersion(Integer.parseInt(h.get("reportVersion".toUpperCase()).toString()));
            }

            // Runs after the header fields are filled, because the item query uses this report's
            // ctlPeriodID and fiscal year and number.
            this.getControlPanelReportItem(dbManager, controlPanelReportVO, projectID);

            // 上期延迟到下期的任务
            float previousTask = this.getPreviousTaks(dbManager, controlPanelReportVO.getCtlPanelID(),
                    controlPanelReportVO.getReportVersion());
            // Reads '延迟到下期的任务数' from the version just before this one. For version 1, or when no
            // row matched and the version is 0, the query finds nothing and the result is 0.
            controlPanelReportVO.setPreviousTask(previousTask);

            // 上期累计需求变更数
            float previousDemand = this.getPreviousDemand(dbManager, controlPanelReportVO.getCtlPanelID(),
                    controlPanelReportVO.getReportVersion());
            // Sum of '期间变化点数' over every lower version. For versions 1 and 2 holding 10 and 30, a
            // version 3 report gets 40.
            controlPanelReportVO.setPreviousDemand(previousDemand);

            // 检查最大的version
            int maxVersion = dbManager
                    .executeQueryInt("select max(reportVersion) as reportVersion from pj_ctlPanel where ctlPanelID = "
                            + ctlPanelID);
            // Uses the ctlPanelID argument, not the one read from the row, so the maximum version
            // is always taken over the panel the caller named.
            controlPanelReportVO.setMaxVersion(maxVersion);

            return controlPanelReportVO;
        } catch (SQLException e) {
            log.error("getControlPanelReportInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getControlPanelReportInfo() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获取面板报表指标
     * 
     * @param dbManager
     * @param controlPanelReportVO
     * @throws Exception
     */
    private void getControlPanelReportItem(DBManager dbManager, ControlPanelReportVO controlPanelReportVO, int projectID)
            throws Exception {
        // Fills the report's indicator map and ID list. It first resolves the fiscal period when
        // none is set, then computes live PV, EV and AC for that period.
        StringBuffer sql = new StringBuffer();
        StringConvert stringConvert = new StringConvert();

        // PV,EV,AV
        IndicatorDAO indicatorDAO = new IndicatorDAO(dbManager);
        double pv = 0.0;
        double ev = 0.0;
        double av = 0.0;

        try {
            // 未指定年期时取当前财年
            if (controlPanelReportVO.getFiscalYear() == 0) {
                // 获取当前的财年
                sql.append("select fiscalYear,fiscalNumber from cfg_fiscalYearPara ");
                // Selects the active fiscal-period row whose start and end dates enclose today.
                sql.append("where delflag=0 and startDate <=" + dateUtil.convertDateShort(new Date()));
                sql.append(" and endDate >= " + dateUtil.convertDateShort(new Date()));
                List timeList = dbManager.executeQueryVector3(sql.toString());
                Hashtable h = null;

                Iterator i = timeList.iterator();
                // Only the first matching fiscal row is used. If none matches, year and number
                // stay 0.
                if (i.hasNext()) {
                    h = (Hashtable) i.next();
                    controlPanelReportVO.setFiscalYear(Integer.parseInt(h.get("fiscalYear".toUpperCase()).toString()));
                    controlPanelReportVO.setFiscalNumber(Integer.parseInt(h.get("fiscalNumber".toUpperCase())
                            .toString()));
                }

                // 当前年期不在项目期间内时，取项目开始的年期
                String projectSql = "select b.projectid,b.projectname,b.planstartdate,a.projectrequire,c.fiscalyear,c.fiscalnumber from pj_ctlpanelrequire a,pj_baseinfo b,cfg_fiscalyearpara c where c.delflag=0 and a.projectid=b.projectid and b.planstartdate>=c.startdate and b.planstartdate<=c.enddate and a.projectid='"
                        + projectID + "'";

                // Finds the fiscal year and number that contain the project's planned start date,
                // along with projectRequire, which the test below uses as a length in periods. The
                // project ID is compared as a quoted string.
                List projectList = dbManager.executeQueryVector3(projectSql);
                Hashtable hashtable = null;
                int year = 0;
                int number = 0;
                int projectRequire = 0;

                // 获得系统日历的周期数
                String sPeriodYear = dbManager.executeQueryString("select periodyear from cfg_system");

                // A missing or empty period-per-year setting becomes "0". Years then drop out of
                // the comparison and only the period numbers are compared.
                if (sPeriodYear == null || sPeriodYear.equals("")) {
                    sPeriodYear = "0";
                }

                i = projectList.iterator();
                // Each row whose start period does not cover the current period overwrites the
                // year and number. The last such row is the one that remains.
                while (i.hasNext()) {
                    hashtable = (Hashtable) i.next();

                    year = Integer.parseInt((String) hashtable.get("fiscalyear".toUpperCase()));
                    number = Integer.parseInt((String) hashtable.get("fiscalnumber".toUpperCase()));
                    projectRequire = Integer.parseInt((String) hashtable.get("projectRequire".toUpperCase()));

                    // Both sides map to a period index, year × periodsPerYear + number. With 12
                    // periods, current Y/5, start Y/3 and projectRequire 6, the range runs from
                    // 12Y+3 to 12Y+9. 12Y+5 falls inside and is kept. Y/11, at 12Y+11, is outside,
                    // so the start period Y/3 is used.
                    if (controlPanelReportVO.getFiscalYear() * Integer.parseInt(sPeriodYear)
                            + controlPanelReportVO.getFiscalNumber() <= year * Integer.parseInt(sPeriodYear) + number
                            + projectRequire
                            && controlPanelReportVO.getFiscalYear() * Integer.parseInt(sPeriodYear)
                                    + controlPanelReportVO.getFiscalNumber() >= year * Integer.parseInt(sPeriodYear)
                                    + number) {
                        continue;
                    }

                    controlPanelReportVO.setFiscalYear(year);
                    controlPanelReportVO.setFiscalNumber(number);
                }
            }

            // 生成观测时点的面板数据信息
            // 1-获取项目的PV,EV和AC
            ProjectPerformance projectPerformance = new ProjectPerformance(dbManager, projectID);
            // PV, EV and AC are computed for the resolved fiscal period, using
            // ProjectPerformance.BUDGET_BASE and the flag true.
            projectPerformance.init(controlPanelReportVO.getFiscalYear(), controlPanelReportVO.getFiscalNumber(),
                    ProjectPerformance.BUDGET_BASE, true);
            pv = projectPerformance.getPV();
            ev = projectPerformance.getEV();
            av = projectPerformance.getAC();

            sql = new StringBuffer();

            // 过滤所有参数时
            sql.append("select item.ctlItemID,item.itemName,fiscalYear,fiscalNumber,NVL(itemValue,0) as itemValue from cfg_ctlPanelItem item ");
            // The left join keeps every configured indicator, even those with no stored value for
            // this period. NVL turns a missing value into 0. Stored items are matched by period
            // and indicator only, not by fiscal year or number.
            sql.append(" left join pj_ctlPanelItem pci ");
            sql.append(" on pci.ctlPeriodID = " + controlPanelReportVO.getCtlPeriodID()
                    + " and item.ctlItemID = pci.ctlItemID ");

            List vectorList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = vectorList.iterator();
            ControlPanelItem cpItem = null;
            while (i.hasNext()) {
                h = (Hashtable) i.next();
                cpItem = new ControlPanelItem();

                // Every item is tagged with the report's period ID, including indicators that have
                // no stored row.
                cpItem.setCtlPeriodID(controlPanelReportVO.getCtlPeriodID());

                cpItem.setCtlItemID(Integer.parseInt(h.get("ctlItemID".toUpperCase()).toString()));

                cpItem.setItemName(h.get("itemName".toUpperCase()).toString());
                // 对 PV,EV,AV进行赋值
                if (cpItem.getItemName().equals("BCWS(计划完成预算)")) {
                    // The three earned-value indicators, matched by exact item name, take the live
                    // figures computed above instead of any stored value.
                    cpItem.setItemValue(pv);
                } else if (cpItem.getItemName().equals("BCWP(实际完成预算)")) {
                    cpItem.setItemValue(ev);
                } else if (cpItem.getItemName().equals("ACWP(实际成本)")) {
                    cpItem.setItemValue(av);
                } else {
                    // All other indicators use the stored value, or 0 when none exists.
                    cpItem.setItemValue(Double.parseDouble(h.get("itemValue".toUpperCase()).toString()));
                }
                // Every value, live or stored, is passed through StringConvert.convertLongDouble_B
                // before it is kept.
                cpItem.setItemValue(stringConvert.convertLongDouble_B(cpItem.getItemValue()));

                // The map is keyed by item name, so two indicators with the same name keep only
                // the last one there. The ID list still receives both IDs.
                controlPanelReportVO.getReportItem().put(cpItem.getItemName(), cpItem);
                controlPanelReportVO.getItemIDList().add(h.get("ctlItemID".toUpperCase()).toString());
            }

        } catch (SQLException e) {
            log.error("getControlPanelReportItem() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getControlPanelReportItem() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 删除面板报表文件，并自动更新版本
     * 
     * @param dbManager
     * @throws Exception
     */
    public void deleteControlPanelReport(DBManager dbManager, int ctlPanelID, List ctlPeriodIDList) throws Exception {
        // This buffer is never filled, so the error log for this method shows empty SQL.
        StringBuffer sql = new StringBuffer();
        try {
            for (int i = 0; i < ctlPeriodIDList.size(); i++) {
                // A period's item rows are queued for deletion before its report row.
                sqlBatch.add("delete from pj_ctlPanelItem where ctlPeriodID =" + ctlPeriodIDList.get(i));
                sqlBatch.add("delete from pj_ctlPanel where ctlPeriodID= " + ctlPeriodIDList.get(i));
            }

            // Deletes run first so that renumbering and recalculation see only the reports that
            // remain.
            dbManager.executeBatch(sqlBatch);

            // 更新报表版本
            sqlBatch.clear();
            // The remaining reports are renumbered 1..n by report date, which closes any gaps left
            // by the deleted versions.
            updateReportVersion(dbManager, ctlPanelID);
            dbManager.executeBatch(sqlBatch);

            // 累计需求变更变化率（重新计算）
            sqlBatch.clear();
            ControlPanelVO controlPanelVO = new ControlPanelVO();
            controlPanelVO.setCtlPanelID(ctlPanelID);

            // Cumulative rates and carried-over tasks depend on the earlier periods, so both are
            // recomputed after a period is removed.
            updateDemandRate(dbManager, controlPanelVO);

            updateCompletePercent(dbManager, controlPanelVO);
            dbManager.executeBatch(sqlBatch);
        } catch (SQLException e) {
            log.error("deleteControlPanelReport() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("deleteControlPanelReport() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 更新累计需求变化率
     * 
     * @param dbManager
     * @throws Exception
     */
    private void updateDemandRate(DBManager dbManager, ControlPanelVO controlPanelVO) throws Exception {
        StringBuffer sql = new StringBuffer();
        try {
            // 找累计需求变更率指标
            int demandItemID = dbManager
                    .executeQueryInt("select ctlItemID from cfg_ctlPanelItem where itemName = '累计需求变更率'");

            // 找基本需求数
            int totalInitRequire = dbManager
                    .executeQueryInt("select totalInitRequire from pj_ctlPanelRequire where ctlPanelID = "
                            + controlPanelVO.getCtlPanelID());

            // 找出所有时点
            sql.append("select ctlPeriodID from pj_ctlPanel where ctlPanelID = " + controlPanelVO.getCtlPanelID()
                    + "  order by reportVersion");

            // Periods are read in ascending version order, so the running total below accumulates
            // from the earliest report. This is why renumbering has to run first.
            List reportList = dbManager.executeQueryVector3(sql.toString());
            String ctlPeriodID = null;
            Iterator i = reportList.iterator();

            Hashtable reportItemHtable = null;
            Hashtable h = null;

            // The running sum of change points over all periods processed so far. It is never
            // reset between periods.
            float totalDemand = 0;

            while (i.hasNext()) {
                h = (Hashtable) i.next();

                ctlPeriodID = h.get("ctlPeriodID".toUpperCase()).toString();

                // 计算 本版本变化点数-全项目
                sql = new StringBuffer();

                // Only the '期间变化点数' value of the period is read. A period without that row queues
                // no rate update at all.
                sql.append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('期间变化点数')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    String itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    float demandThisVersion = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase())
                            .toString());

                    // The rate is cumulative. With a base of 200 and change points of 10 and then
                    // 30, the first period gets 5.0 and the second gets 20.0.
                    totalDemand += demandThisVersion;
                    float demandRate = 0;
                    // When the base requirement count is 0, the rate is written as 0 rather than
                    // divided. The update changes only an existing '累计需求变更率' row of that period
                    // and never inserts one.
                    if (totalInitRequire != 0) {
                        demandRate = totalDemand / (float) totalInitRequire * (float) 100;
                    }

                    // 修改数据库中此版本的总需求变化率
                    sqlBatch.add("update pj_ctlPanelItem set itemValue = " + demandRate + " where ctlPeriodID = "
                            + ctlPeriodID + " and ctlItemID=" + demandItemID);

                }
            }
        } catch (SQLException e) {
            log.error("updateDemandRate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("updateDemandRate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 复杂度完成度的计算
     * 
     * @param dbManager
     * @param controlPanelVO
     * @throws Exception
     */
    private void updateCompletePercent(DBManager dbManager, ControlPanelVO controlPanelVO) throws Exception {
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql.append("select ctlPeriodID from pj_ctlPanel where ctlPanelID = " + controlPanelVO.getCtlPanelID()
                    + "  order by reportVersion");

            List reportList = dbManager.executeQueryVector3(sql.toString());
            String ctlPeriodID = null;
            Iterator i = reportList.iterator();

            Hashtable reportItemHtable = null;
            Hashtable h = null;

            // sumDelay carries the unfinished task count from one period to the next in version
            // order.
            float sumDelay = 0;
            float planFinish = 0;
            float finishOnTime = 0;
            float finishDelay = 0;
            int finishPlanID = 0;
            int finishDelayID = 0;

            String itemname = "";
            float itemvalue = 0;

            while (i.hasNext()) {
                h = (Hashtable) i.next();

                ctlPeriodID = h.get("ctlPeriodID".toUpperCase()).toString();

                // 取本期的任务完成指标
                sql = new StringBuffer();

                sql.append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql
                        .append(" and item.itemName in ('本期计划完成数','本期按时完成数','本期延迟完成数','本期需要完成数','延迟到下期的任务数')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                reportItemHtable = null;
                Iterator j = vector.iterator();
                // The per-period values and IDs are reset, so a period missing an indicator uses 0
                // for its value. A missing ID also stays 0.
                planFinish = 0;
                finishOnTime = 0;
                finishDelay = 0;
                finishPlanID = 0;
                finishDelayID = 0;
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemname = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemvalue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());
                    if (itemname.equals("本期计划完成数")) {
                        planFinish = itemvalue;
                    } else if (itemname.equals("本期按时完成数")) {
                        finishOnTime = itemvalue;
                    } else if (itemname.equals("本期延迟完成数")) {
                        finishDelay = itemvalue;
                    } else if (itemname.equals("本期需要完成数")) {
                        // For '本期需要完成数' and '延迟到下期的任务数' only the indicator IDs are captured. Their
                        // stored values are not read, because both are recomputed here.
                        finishPlanID = Integer.parseInt(reportItemHtable.get("ctlItemID".toUpperCase()).toString());
                    } else if (itemname.equals("延迟到下期的任务数")) {
                        finishDelayID = Integer.parseInt(reportItemHtable.get("ctlItemID".toUpperCase()).toString());
                    }
                }

                // 修改数据库中此版本的复杂度完成度：本期需要完成数 = 上期延迟 + 本期计划完成数
                sqlBatch.add("update pj_ctlPanelItem set itemValue = " + (sumDelay + planFinish)
                        + " where ctlPeriodID = " + ctlPeriodID + " and ctlItemID=" + finishPlanID);
                // Carried over equals previous carry plus planned minus on-time minus delayed.
                // Period 1 with plan 10, on-time 6 and delayed 1 gets need 10 and carry 3. Period
                // 2 with plan 8, on-time 7 and delayed 2 gets need 11 and carry 2.
                sqlBatch.add("update pj_ctlPanelItem set itemValue = "
                        + (sumDelay + planFinish - finishOnTime - finishDelay) + " where ctlPeriodID = "
                        + ctlPeriodID + " and ctlItemID=" + finishDelayID);

                // The carry is updated only after both statements for this period are queued, so
                // each statement uses the previous period's carry.
                sumDelay = sumDelay + planFinish - finishOnTime - finishDelay;

            }
        } catch (SQLException e) {
            log.error("updateCompletePercent() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("updateCompletePercent() [message]:" + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 自动修改版本
     * 
     * @param dbManager
     * @param ctlPanelID
     * @throws Exception
     */
    private void updateReportVersion(DBManager dbManager, int ctlPanelID) throws Exception {
        // Queues one update per report of the panel, setting versions 1, 2, 3 … in report date
        // order. Reports with equal dates are numbered in whatever order the database returns
        // them.
        StringBuffer sql = new StringBuffer();
        try {
            sql
                    .append("select ctlPeriodID,reportVersion from pj_ctlPanel where ctlPanelID = "
                            + ctlPanelID + " order by reportDate");
            List reportList = dbManager.executeQueryVector3(sql.toString());
            int version = 0;
            int ctlPeriodID = 0;
            Hashtable h = null;
            Iterator i = reportList.iterator();
            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // Numbering starts at 1. The version stored before this step is read but not used.
                version++;

                sqlBatch
                        .add("update pj_ctlPanel set reportVersion = " + version + " where ctlPeriodID="
                                + ctlPeriodID);
            }
        } catch (SQLException e) {
            log.error("updateReportVersion() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("updateReportVersion() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获得项目开始时间
     * 
     * @param dbManager
     * @param projectID
     * @return
     * @throws Exception
     */
    public String getProjectStartDate(DBManager dbManager, int projectID) throws Exception {
        String startDate = "";

        try {
            // Returns the planned start date exactly as the string DBManager.executeQueryString
            // produces, with no reformatting.
            startDate = dbManager.executeQueryString("select planStartDate from pj_baseInfo where projectID = "
                    + projectID);
            return startDate;
        } catch (SQLException e) {
            log.error("getProjectStartDate() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectStartDate() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获得已经添加的报表日期
     * 
     * @param dbManager
     * @param ctlPanelID
     * @return
     * @throws Exception
     */
    public List getAddedReportDate(DBManager dbManager, int ctlPanelID) throws Exception {
        StringBuffer sql = new StringBuffer();
        Hashtable h = null;
        Date reportDate = null;

        // Returns one key per saved report in report date order, built from year and month number.
        List dateList = new ArrayList();
        try {
            sql.append("select reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                    + " order by reportDate");
            List reportList = dbManager.executeQueryVector3(sql.toString());
            Iterator i = reportList.iterator();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                reportDate = dateUtil.convertStringToDate(h.get("reportDate".toUpperCase()).toString());
                // The year and month are joined with no padding. Year Y with month 1 gives "Y1"
                // and with month 11 gives "Y11".
                dateList.add((reportDate.getYear() + 1900) + "" + (reportDate.getMonth() + 1));
            }

            return dateList;
        } catch (SQLException e) {
            log.error("getAddedReportDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getAddedReportDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 上期延迟到本期的任务数
     * 
     * @param dbManager
     * @param ctlPanelID
     * @param reportVersion
     * @return
     * @throws Exception
     */
    private float getPreviousTaks(DBManager dbManager, int ctlPanelID, int reportVersion) throws Exception {
        StringBuffer sql = new StringBuffer();
        float previousTasks = 0;
        try {
            // The query joins the report, its items and the configuration to find the '延迟到下期的任务数'
            // value stored on version reportVersion − 1 of the panel.
            sql.append("select pc.ctlPeriodID,itemValue from pj_ctlPanel pc,pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
            sql.append(" where ctlPanelID = " + ctlPanelID + " and reportVersion = " + (reportVersion - 1));
            sql.append(" and pc.ctlPeriodID = pci.ctlPeriodID and pci.ctlItemID = item.ctlItemID");
            sql.append(" and item.itemName = '延迟到下期的任务数'");

            List reportList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = reportList.iterator();
            // If several rows match, the last value read is returned. No match returns 0.
            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                previousTasks = Float.parseFloat(h.get("itemValue".toUpperCase()).toString());
            }

            return previousTasks;
        } catch (SQLException e) {
            log.error("getPreviousTaks() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getPreviousTaks() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 上期累计需求变更数
     * 
     * @param dbManager
     * @param ctlPanelID
     * @param reportVersion
     * @return
     * @throws Exception
     */
    private float getPreviousDemand(DBManager dbManager, int ctlPanelID, int reportVersion) throws Exception {
        StringBuffer sql = new StringBuffer();
        float previousDemand = 0;
        try {
            // Change points are summed per period in SQL and then added together in Java across
            // every version below reportVersion. A version of 0 or 1 finds no rows and returns 0.
            sql
                    .append("select pc.ctlPeriodID,sum(itemValue) as itemValue from pj_ctlPanel pc,pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
            sql.append(" where ctlPanelID = " + ctlPanelID + " and reportVersion < " + reportVersion);
            sql.append(" and pc.ctlPeriodID = pci.ctlPeriodID and pci.ctlItemID = item.ctlItemID");
            sql.append(" and item.itemName = '期间变化点数'");
            sql.append(" group by pc.ctlPeriodID");

            List reportList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = reportList.iterator();
            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                previousDemand += Float.parseFloat(h.get("itemValue".toUpperCase()).toString());
            }

            return previousDemand;
        } catch (SQLException e) {
            log.error("getPreviousDemand() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getPreviousDemand() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 以下为各个面板的折线数据源
     * 
     * @param dbManager
     * @param projectID
     * @param ctlPanelID
     * @param periodCount
     * @return
     * @throws Exception
     */
    public HashMap getScheduleWarp(DBManager dbManager, int projectID, int ctlPanelID, int periodCount)
            throws Exception {
        // Builds two lines over the panel's periods in version order: EAC recomputed from each
        // period's stored BCWP and ACWP, and the current BAC repeated for every period.
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        double EAC = 0;
        try {
            // 先找BAC
            IndicatorDAO indicatorDAO = new IndicatorDAO(dbManager);
            // BAC is fetched once and applied to every period, so earlier periods are projected
            // against today's budget.
            double BAC = indicatorDAO.getBAC(projectID);

            // 找出所有时点
            sql.append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                    + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            double BCWP = 0;
            double ACWP = 0;
            Hashtable reportItemHtable = null;

            LineItem EACItem = new LineItem();
            LineItem BACItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 计算EAC
                sql = new StringBuffer();

                sql.append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('BCWP(实际完成预算)','ACWP(实际成本)')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // BCWP and ACWP are reset for each period, so a period missing one of them uses 0.
                BCWP = 0;
                ACWP = 0;
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    String itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    double itemValue = Double.parseDouble(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("BCWP(实际完成预算)")) {
                        BCWP = itemValue;
                    } else if (itemName.equals("ACWP(实际成本)")) {
                        ACWP = itemValue;
                    }
                }

                EAC = 0.0;
                // EAC = BAC × ACWP ÷ BCWP. With BAC 1000, ACWP 300 and BCWP 250 it is 1200. When
                // BCWP is 0 the point is 0 rather than a division.
                if (BCWP != 0) {
                    EAC = BAC * ACWP / BCWP;
                }

                EACItem.setName("EAC (预计完工成本)");
                // Every period adds exactly one point to each line, so both lines always have the
                // same length.
                EACItem.getValues().add(new Double(EAC));

                BACItem.setName("BAC (项目预算)");
                BACItem.getValues().add(new Double(BAC));
            }

            // 不足的补0
            int j = periodCount - EACItem.getValues().size();
            // Pads both lines with zeros up to periodCount. With 12 periods requested and 5 saved,
            // 7 zeros are added. If more periods are saved than requested, the loop does not run
            // and the lines stay longer.
            for (int k = 0; k < j; k++) {
                EACItem.getValues().add(new Double(0.0));
                BACItem.getValues().add(new Double(0.0));
            }

            List lineList = new ArrayList();
            lineList.add(EACItem);
            lineList.add(BACItem);
            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getScheduleWarp() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getScheduleWarp() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds three lines of stored BCWS, BCWP and ACWP values, one point per period in version
     * order.
     */
    public HashMap getCostWarp(DBManager dbManager, int projectID, int ctlPanelID, int periodCount) throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql.append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                    + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            double BCWS = 0;
            double BCWP = 0;
            double ACWP = 0;
            Hashtable reportItemHtable = null;

            LineItem BCWSItem = new LineItem();
            LineItem BCWPItem = new LineItem();
            LineItem ACWPItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql.append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql
                        .append(" and item.itemName in ('BCWS(计划完成预算)','BCWP(实际完成预算)','ACWP(实际成本)')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // Values are reset for each period, so an indicator a period lacks is charted as
                // 0.
                BCWP = 0;
                BCWS = 0;
                ACWP = 0;
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    String itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    double itemValue = Double.parseDouble(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("BCWP(实际完成预算)")) {
                        BCWP = itemValue;
                    } else if (itemName.equals("ACWP(实际成本)")) {
                        ACWP = itemValue;
                    } else if (itemName.equals("BCWS(计划完成预算)")) {
                        BCWS = itemValue;
                    }
                }

                BCWSItem.setName("BCWS (计划完成预算)");
                BCWSItem.getValues().add(new Double(BCWS));

                BCWPItem.setName("BCWP (实际完成预算)");
                BCWPItem.getValues().add(new Double(BCWP));

                ACWPItem.setName("ACWP (实际成本)");
                ACWPItem.getValues().add(new Double(ACWP));
            }

            // 不足的补空空
            int j = periodCount - BCWSItem.getValues().size();
            // The missing periods are padded with null rather than 0, so the chart receives empty
            // points for them.
            for (int k = 0; k < j; k++) {
                BCWSItem.getValues().add(null);
                BCWPItem.getValues().add(null);
                ACWPItem.getValues().add(null);
            }

            List lineList = new ArrayList();
            lineList.add(BCWSItem);
            lineList.add(BCWPItem);
            lineList.add(ACWPItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getCostWarp() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCostWarp() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds CPI and SPI lines from each period's stored BCWS, BCWP and ACWP, ordered by report
     * version.
     */
    public HashMap getCostPerformance(DBManager dbManager, int projectID, int ctlPanelID, int periodCount)
            throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            double BCWS = 0;
            double BCWP = 0;
            double ACWP = 0;
            Hashtable reportItemHtable = null;

            LineItem CPIItem = new LineItem();
            LineItem SPIItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 计算数据
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql
                        .append(" and item.itemName in ('BCWS(计划完成预算)','BCWP(实际完成预算)','ACWP(实际成本)')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                BCWP = 0;
                BCWS = 0;
                ACWP = 0;
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    String itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    double itemValue = Double.parseDouble(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("BCWP(实际完成预算)")) {
                        BCWP = itemValue;
                    } else if (itemName.equals("ACWP(实际成本)")) {
                        ACWP = itemValue;
                    } else if (itemName.equals("BCWS(计划完成预算)")) {
                        BCWS = itemValue;
                    }
                }

                double CPIValue = 1.0;
                // CPI = BCWP ÷ ACWP. BCWP 250 and ACWP 300 give about 0.833. With ACWP 0 the value
                // is left at the neutral 1.0.
                if (ACWP != 0) {
                    CPIValue = BCWP / ACWP;
                }

                double SPIValue = 1.0;
                // SPI = BCWP ÷ BCWS. BCWP 250 and BCWS 200 give 1.25. With BCWS 0 the value stays
                // 1.0.
                if (BCWS != 0) {
                    SPIValue = BCWP / BCWS;
                }

                CPIItem.setName("成本绩效指数 (CPI)");
                CPIItem.getValues().add(new Double(CPIValue));

                SPIItem.setName("进度绩效指数 (SPI)");
                SPIItem.getValues().add(new Double(SPIValue));
            }

            // 不足的补空空
            int j = periodCount - CPIItem.getValues().size();
            // Both index lines are padded with null up to periodCount.
            for (int k = 0; k < j; k++) {
                CPIItem.getValues().add(null);
                SPIItem.getValues().add(null);
            }

            List lineList = new ArrayList();
            lineList.add(CPIItem);
            lineList.add(SPIItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getCostPerformance() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCostPerformance() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds two cumulative lines, planned completions and on-time completions, summed across
     * periods in version order.
     */
    public HashMap getCompletDegree(DBManager dbManager, int projectID, int ctlPanelID, int periodCount)
            throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            // These totals are declared outside the loop and never reset, so each point is a
            // running sum. Plans of 10 and then 8 give points 10 and 18.
            float finishPlan = 0;
            float finishOnTime = 0;
            Hashtable reportItemHtable = null;

            LineItem finishPlanItem = new LineItem();
            LineItem finishOnTimeItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('本期计划完成数','本期按时完成数')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                float itemvalue = 0;
                String itemname = "";
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemname = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemvalue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());
                    if (itemname.equals("本期计划完成数")) {
                        finishPlan = finishPlan + itemvalue;
                    } else if (itemname.equals("本期按时完成数")) {
                        finishOnTime = finishOnTime + itemvalue;
                    }
                }

                finishPlanItem.setName("累计计划完成数量");
                finishPlanItem.getValues().add(new Double(finishPlan));

                finishOnTimeItem.setName("累计按时完成数量");
                finishOnTimeItem.getValues().add(new Double(finishOnTime));
            }

            // 不足补折线终点值
            int j = periodCount - finishPlanItem.getValues().size();
            // The padding repeats the final totals, so the lines stay level after the last saved
            // period instead of dropping to 0 or leaving gaps.
            for (int k = 0; k < j; k++) {
                finishPlanItem.getValues().add(new Double(finishPlan));
                finishOnTimeItem.getValues().add(new Double(finishOnTime));
            }

            List lineList = new ArrayList();
            lineList.add(finishPlanItem);
            lineList.add(finishOnTimeItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getCompletDegree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCompletDegree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds per-period lines of '期初点数' and '期间变化点数', each read from that period's stored items.
     */
    public HashMap getDemand(DBManager dbManager, int projectID, int ctlPanelID, int periodCount) throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;

            float basicDemand = 0;
            float changeDemand = 0;

            LineItem basicDemandItem = new LineItem();
            LineItem changeDemandItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('期初点数','期间变化点数')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // Both values are reset for each period, so these lines are not cumulative.
                basicDemand = 0;
                changeDemand = 0;

                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("期初点数")) {
                        basicDemand = itemValue;
                    } else if (itemName.equals("期间变化点数")) {
                        changeDemand = itemValue;
                    }
                }

                basicDemandItem.setName("期初点数");
                basicDemandItem.getValues().add(new Double(basicDemand));

                changeDemandItem.setName("期间变化点数 (含增、删、改)");
                changeDemandItem.getValues().add(new Double(changeDemand));

            }

            // 不足的补空空
            int j = periodCount - basicDemandItem.getValues().size();
            // Both demand lines are padded with null up to periodCount.
            for (int k = 0; k < j; k++) {
                basicDemandItem.getValues().add(null);
                changeDemandItem.getValues().add(null);
            }

            List lineList = new ArrayList();
            lineList.add(basicDemandItem);
            lineList.add(changeDemandItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getDemand() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getDemand() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds lines of the per-period change rate and the cumulative rate. The cumulative values
     * are the ones stored by updateDemandRate.
     */
    public HashMap getDemandSum(DBManager dbManager, int projectID, int ctlPanelID, int periodCount) throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;

            float changeRateThisPeriod = 0;
            float changeRateTotal = 0;

            LineItem changeRateThisPeriodItem = new LineItem();
            LineItem changeRateTotalItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('本期需求变更率','累计需求变更率')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // Only the per-period rate is reset. changeRateTotal keeps its last value, so a
                // period with no cumulative row repeats the previous period's rate.
                changeRateThisPeriod = 0;

                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("本期需求变更率")) {
                        changeRateThisPeriod = itemValue;
                    } else if (itemName.equals("累计需求变更率")) {
                        changeRateTotal = itemValue;
                    }
                }

                changeRateThisPeriodItem.setName("本期需求变更率");
                changeRateThisPeriodItem.getValues().add(new Double(changeRateThisPeriod));

                changeRateTotalItem.setName("累计需求变更率");
                changeRateTotalItem.getValues().add(new Double(changeRateTotal));

            }

            // 不足的补0并且与周期符合
            int j = periodCount - changeRateThisPeriodItem.getValues().size();
            // Padding adds 0 for the per-period rate but repeats the last cumulative rate, which
            // keeps the cumulative line level to the end.
            for (int k = 0; k < j; k++) {
                changeRateThisPeriodItem.getValues().add(new Double(0.0));
                changeRateTotalItem.getValues().add(new Double(changeRateTotal));
            }

            List lineList = new ArrayList();
            lineList.add(changeRateThisPeriodItem);
            lineList.add(changeRateTotalItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getDemandSum() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getDemandSum() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds lines of starting headcount and departures, one point per period in version order.
     */
    public HashMap getPersonnel(DBManager dbManager, int projectID, int ctlPanelID, int periodCount) throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;

            float startNumber = 0;
            float exitNumber = 0;

            LineItem startNumberItem = new LineItem();
            LineItem exitNumberItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('期初员工人数','期间离职人数')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // Both counts are reset for each period, so a missing indicator is charted as 0.
                startNumber = 0;
                exitNumber = 0;

                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("期初员工人数")) {
                        startNumber = itemValue;
                    } else if (itemName.equals("期间离职人数")) {
                        exitNumber = itemValue;
                    }
                }

                startNumberItem.setName("期初员工人数");
                startNumberItem.getValues().add(new Double(startNumber));

                exitNumberItem.setName("期间离职人数");
                exitNumberItem.getValues().add(new Double(exitNumber));

            }

            // 不足补空空
            int j = periodCount - startNumberItem.getValues().size();
            // Both headcount lines are padded with null up to periodCount.
            for (int k = 0; k < j; k++) {
                startNumberItem.getValues().add(null);
                exitNumberItem.getValues().add(null);
            }

            List lineList = new ArrayList();
            lineList.add(startNumberItem);
            lineList.add(exitNumberItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getPersonnel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getPersonnel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds a single line of the stored '人员流失率' value for each period.
     */
    public HashMap getPersonnelRate(DBManager dbManager, int projectID, int ctlPanelID, int periodCount)
            throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;

            float exitRate = 0;

            LineItem exitRateItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('人员流失率')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // Reset for each period, so a period with no stored rate shows 0.
                exitRate = 0;
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("人员流失率")) {
                        exitRate = itemValue;
                    }
                }

                exitRateItem.setName("人员流失率(%)");
                exitRateItem.getValues().add(new Double(exitRate));

            }

            // 不足折线
            int j = periodCount - exitRateItem.getValues().size();
            // Unlike the headcount lines, this line is padded with 0 rather than null.
            for (int k = 0; k < j; k++) {
                exitRateItem.getValues().add(new Double(0.0));
            }

            List lineList = new ArrayList();
            lineList.add(exitRateItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getPersonnelRate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getPersonnelRate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds lines of regular hours and overtime hours for each period. The variable timeTotal
     * holds the '期间加班工时总计' value.
     */
    public HashMap getOvertiem(DBManager dbManager, int projectID, int ctlPanelID, int periodCount) throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;

            float timeThisPeriod = 0;
            float timeTotal = 0;

            LineItem totalTimeThisPeriodItem = new LineItem();
            LineItem totalTimeItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('本期正常工时总计','期间加班工时总计')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                // Both hour values are reset for each period, so these lines are not running
                // totals.
                timeThisPeriod = 0;
                timeTotal = 0;
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("本期正常工时总计")) {
                        timeThisPeriod = itemValue;
                    } else if (itemName.equals("期间加班工时总计")) {
                        timeTotal = itemValue;
                    }
                }

                totalTimeThisPeriodItem.setName("本期正常工时总计");
                totalTimeThisPeriodItem.getValues().add(new Double(timeThisPeriod));

                totalTimeItem.setName("期间加班工时总计");
                totalTimeItem.getValues().add(new Double(timeTotal));

            }

            // 不足补空空
            int j = periodCount - totalTimeThisPeriodItem.getValues().size();
            // Both hour lines are padded with null up to periodCount.
            for (int k = 0; k < j; k++) {
                totalTimeThisPeriodItem.getValues().add(null);
                totalTimeItem.getValues().add(null);
            }

            List lineList = new ArrayList();
            lineList.add(totalTimeThisPeriodItem);
            lineList.add(totalTimeItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getOvertiem() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getOvertiem() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds a single line of the stored '本期加班率' value for each period.
     */
    public HashMap getOvertimeRate(DBManager dbManager, int projectID, int ctlPanelID, int periodCount)
            throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {

            // 找出所有时点
            sql
                    .append("select ctlPeriodID,reportDate from pj_ctlPanel where ctlPanelID = " + ctlPanelID
                            + " order by reportVersion");
            List periodIDList = dbManager.executeQueryVector3(sql.toString());
            Hashtable h = null;
            Iterator i = periodIDList.iterator();
            int ctlPeriodID = 0;

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;

            float extraTimeRate = 0;

            LineItem extraTimeRateItem = new LineItem();

            while (i.hasNext()) {
                h = null;
                h = (Hashtable) i.next();

                ctlPeriodID = Integer.parseInt(h.get("ctlPeriodID".toUpperCase()).toString());

                // 取本期指标
                sql = new StringBuffer();

                sql
                        .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
                sql.append(" where ");
                sql.append(" pci.ctlPeriodID = " + ctlPeriodID + " and pci.ctlItemID = item.ctlItemID");
                sql.append(" and item.itemName in ('本期加班率')");

                List vector = dbManager.executeQueryVector3(sql.toString());

                extraTimeRate = 0;
                reportItemHtable = null;
                Iterator j = vector.iterator();
                while (j.hasNext()) {
                    reportItemHtable = (Hashtable) j.next();
                    itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                    itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                    if (itemName.equals("本期加班率")) {
                        extraTimeRate = itemValue;
                    }
                }

                extraTimeRateItem.setName("本期加班率(%)");
                extraTimeRateItem.getValues().add(new Double(extraTimeRate));

            }

            // 不足折线--与周期数相符合
            int j = periodCount - extraTimeRateItem.getValues().size();
            // Padded with 0 so the line has periodCount points.
            for (int k = 0; k < j; k++) {
                extraTimeRateItem.getValues().add(new Double(0.0));
            }

            List lineList = new ArrayList();
            lineList.add(extraTimeRateItem);

            dataSource.put("lineList", lineList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getOvertimeRate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getOvertimeRate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                    + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns the defect counts of a single report version as two bar series, open and closed,
     * together with the four phase names used as the category axis.
     */
    public HashMap getBug(DBManager dbManager, int reportVersion, int ctlPanelID) throws Exception {
        HashMap dataSource = new HashMap();
        StringBuffer sql = new StringBuffer();
        try {
            LineItem openLineItem = new LineItem();
            LineItem closedLineItem = new LineItem();

            // 取本版本各阶段的缺陷指标
            sql = new StringBuffer();

            sql
                    .append("select item.ctlItemID,item.itemName,itemValue from pj_ctlPanel pc,pj_ctlPanelItem pci,cfg_ctlPanelItem item ");
            sql.append(" where ");
            sql.append(" pc.ctlPanelID = " + ctlPanelID + " and pc.reportVersion = " + reportVersion
                    + " and pci.ctlPeriodID = pc.ctlPeriodID and pci.ctlItemID = item.ctlItemID");
            sql
                    .append(" and item.itemName in ('需求-待解决','需求-关闭','设计-待解决','设计-关闭','编码-待解决','编码-关闭','测试-待解决','测试-关闭') order by item.ctlItemID");

            // Rows come back ordered by ctlItemID. The split below is right only when that order
            // alternates a '待解决' item and a '关闭' item for each phase, in the same order as
            // nameList.
            List vector = dbManager.executeQueryVector3(sql.toString());

            float itemValue = 0;
            String itemName = "";
            Hashtable reportItemHtable = null;
            Iterator j = vector.iterator();
            // Position decides the series: even rows go to open and odd rows to closed. If one
            // indicator row is missing, every later value shifts into the other series or the
            // wrong phase.
            int t = 0; // 用于判断打开还是关闭中的奇偶

            while (j.hasNext()) {
                reportItemHtable = (Hashtable) j.next();
                itemName = reportItemHtable.get("itemName".toUpperCase()).toString();
                itemValue = Float.parseFloat(reportItemHtable.get("itemValue".toUpperCase()).toString());

                // A series name is set only once a value is added to it, so an empty result
                // returns both lines unnamed.
                if (t % 2 == 0) {
                    openLineItem.setName("open");
                    openLineItem.getValues().add(new Double(itemValue));
                } else {
                    closedLineItem.setName("closed");
                    closedLineItem.getValues().add(new Double(itemValue));
                }
                t++;
            }
            List lineList = new ArrayList();
            lineList.add(openLineItem);
            lineList.add(closedLineItem);

            // The phase labels are fixed in the order 需求, 设计, 编码, 测试 and must match the order in
            // which the item rows arrive.
            List nameList = new ArrayList();
            nameList.add("需求");
            nameList.add("设计");
            nameList.add("编码");
            nameList.add("测试");

            dataSource.put("lineList", lineList);
            dataSource.put("nameList", nameList);
            return dataSource;
        } catch (SQLException e) {
            log.error("getBug() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getBug() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }
}
