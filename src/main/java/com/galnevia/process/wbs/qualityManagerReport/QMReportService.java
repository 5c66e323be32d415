/*
 * Runs one quality-manager report action, chosen by the request's action name, reading inputs from
 * the request's data map and answering with a HashMap set as the response data. Query branches
 * load the main QualityReportVO by qtyreportid, then add its child lists from the matching DAO.
 * Edit branches hand a report and its child lists to a single DAO edit call and, on success,
 * return the report ID read back from that same DAO. DAO lookups and edits take the inherited dbm
 * field. Any exception inside the try is logged and turned into a failed response carrying its
 * message.
 */
package com.galnevia.process.wbs.qualityManagerReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.projectManagerTerm.dao.PMAssignmentDAO;
import com.galnevia.process.wbs.qualityManagerReport.bean.TestAnalysisXML;
import com.galnevia.process.wbs.qualityManagerReport.dao.ConfigManageDAO;
import com.galnevia.process.wbs.qualityManagerReport.dao.QMReportDAO;
import com.galnevia.process.wbs.qualityManagerReport.dao.SyndicTestDAO;
import com.galnevia.process.wbs.qualityManagerReport.dao.WholeCircsDAO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QualityReportVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 质量经理报告人员事务逻辑
 * </p>
 */
public class QMReportService extends AbstractService {

    /**
     * One static logger named after this class; only the catch block writes to it.
     */
    private static ILogger log = LoggerManager.getInstance()
            .create(QMReportService.class.getName());

    /**
     * 事务入口
     */
    public CommandResponse service(Command command) throws CommandException {

        // The cast runs before the try, so a Command that is not a CommandRequest throws
        // ClassCastException out to the caller rather than becoming a failed response.
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        // A null action name fails on the first equals call inside the try and comes back as a
        // failed response.
        String actionName = request.getActionName();
        // Values are read through toString and Integer.parseInt, so a missing key gives a
        // NullPointerException and a non-numeric value a NumberFormatException, both caught below.
        HashMap data = request.getData();
        Integer pageNo;// 当前页码
        Integer pageSize;// 页大小
        Integer pageTotal; // 总页数
        Integer projectID;
        // Declared once and shared by the two edit branches that stamp the report with a modifier
        // and the current time.
        int modifyPerson; //修改人
        DateUtil timeUtil; //时间工具

        try {

            /* 分页查询 */
            if (actionName.equals("searchQMReportList")) {
                QMReportDAO dao = new QMReportDAO();
                pageNo = Integer.parseInt(data.get("pageNo").toString());
                pageSize = Integer.parseInt(data.get("pageSize").toString());
                projectID = Integer.parseInt(data.get("projectID").toString());
                List qmReportList = new ArrayList();
                // A projectID of 0 skips the search and returns an empty list, yet pageTotal is
                // still read below.
                if (projectID != 0) {
                    qmReportList = dao.searchQMReportList(dbm, projectID,
                            pageNo.intValue(), pageSize.intValue());
                }
                HashMap pageMap = new HashMap();
                pageMap.put("qmReportList", qmReportList);
                // Read from the same dao instance that ran searchQMReportList, so this must stay
                // after the search call.
                pageTotal = new Integer(dao.getPageTotal());
                // Clamps an out-of-range page: pageNo 7 with pageTotal 4 is returned as 4. Pages
                // are never raised, so a pageTotal of 0 turns any positive pageNo into 0.
                if (pageNo.intValue() > pageTotal.intValue())
                    pageNo = pageTotal;
                pageMap.put("pageTotal", pageTotal);
                pageMap.put("pageNo", pageNo);
                response.setData(pageMap);
                return response;
            }

            /* 质量经理报告整体状况查询 */
            else if (actionName.equals("queryWholeCircs")) {

                //取主对象
                int projectManageId = Integer.parseInt(data.get("qtyreportid")
                        .toString());
                QMReportDAO qmReportDAO = new QMReportDAO();
                QualityReportVO qualityReportVO = qmReportDAO.SearchQMReport(
                        dbm, projectManageId);
                //取关联质量经理报告风险列表
                WholeCircsDAO wcDAO = new WholeCircsDAO();
                // The risk list and the improvement list are both keyed by the same report ID as
                // the main object.
                List qtyRiskList = wcDAO.searchQTYRiskList(dbm, projectManageId);
                //取关联质量经理报告改进列表
                List qtyImproveList = wcDAO.searchQTYImproveList(dbm,
                        projectManageId);

                HashMap returnMap = new HashMap();
                returnMap.put("qualityReportVO", qualityReportVO);
                returnMap.put("qtyRiskList", qtyRiskList);
                returnMap.put("qtyImproveList", qtyImproveList);
                PMAssignmentDAO pmDAO = new PMAssignmentDAO();
                // The role ID is looked up by the role name 質量经理 and returned boxed under roleID.
                returnMap.put("roleID", new Integer(pmDAO.getRole(dbm,
                        "质量经理"))); //添加角色ID值
                response.setData(returnMap);
                return response;
            }

            /* 编辑质量经理报告整体状况 */
            else if (actionName.equals("editWholeCircs")) {

                // Unlike the other two edit branches, the report comes whole from the caller and
                // is not reloaded or stamped with modifier or date here, so every field it carries
                // is passed on as given.
                QualityReportVO qualityReportVO = (QualityReportVO) data
                        .get("qualityReportVO");
                List qtyRiskList = (List) data.get("qtyRiskList");
                List qtyImproveList = (List) data.get("qtyImproveList");
                WholeCircsDAO wcDAO = new WholeCircsDAO();
                //更新质量经理报告基本信息
                if (!wcDAO.EditWholeCircs(dbm, qualityReportVO, qtyRiskList,
                                          qtyImproveList)) {
                    response.setRetMsg("处理质量经理报告整体状况所有涉及对象或列表错误！");
                    response.setFailFlag(true);
                    return response;
                }

                HashMap returnMap = new HashMap();
                // Read from the same WholeCircsDAO instance after EditWholeCircs has run on it.
                int backQtyreportid = wcDAO.getBackQtyreportid();
                returnMap.put("backQtyreportid", new Integer(backQtyreportid));
                response.setData(returnMap);
                return response;
            }

            /* 质量经理报告配置管理查询 */
            else if (actionName.equals("queryConfigManage")) {

                //取主对象
                int projectManageId = Integer.parseInt(data.get("qtyreportid")
                        .toString());
                QMReportDAO qmReportDAO = new QMReportDAO();
                QualityReportVO qualityReportVO = qmReportDAO.SearchQMReport(
                        dbm, projectManageId);
                //取关联阶段配置状态列表
                ConfigManageDAO cmDAO = new ConfigManageDAO();
                // Status rows are fetched per report, while the configuration list below takes
                // only dbm and is not tied to any report.
                List qtyItemStatusList = cmDAO.searchQTYItemStatusList(dbm,
                        projectManageId);
                //取配置表
                List cfg_qtyStatusList = cmDAO.searchCfg_QTYStatusList(dbm);
                //取关联配置变更状况列表
                List qtyChangeList = cmDAO.searchQTYChangeList(dbm,
                        projectManageId);
                //取关联配置库媒体介质状况列表
                List qtyMediaList = cmDAO.searchQTYMediaList(dbm,
                        projectManageId);

                HashMap returnMap = new HashMap();
                returnMap.put("qualityReportVO", qualityReportVO);
                returnMap.put("qtyItemStatusList", qtyItemStatusList);
                returnMap.put("cfg_qtyStatusList", cfg_qtyStatusList);
                returnMap.put("qtyChangeList", qtyChangeList);
                returnMap.put("qtyMediaList", qtyMediaList);
                response.setData(returnMap);
                return response;
            }

            /* 编辑质量经理报告配置管理 */
            else if (actionName.equals("editConfigManage")) {

                //更新质量经理报告基本信息
                int projectManageId = Integer.parseInt(data.get("qtyreportid")
                        .toString());
                QMReportDAO qmReportDAO = new QMReportDAO();
                // Reloads the stored report and overwrites just configstatus, modifyperson and
                // modifydate, so its other saved fields reach EditConfigManage unchanged; a
                // missing configstatus or modifyPerson key throws before any write.
                QualityReportVO qualityReportVO = qmReportDAO.SearchQMReport(
                        dbm, projectManageId);
                qualityReportVO.setConfigstatus(data.get("configstatus")
                        .toString()); //配置状况
                modifyPerson = Integer.parseInt(data.get("modifyPerson")
                        .toString()); //取修改人
                qualityReportVO.setModifyperson(modifyPerson);
                timeUtil = new DateUtil();
                // The modification time is the server's current time formatted by DateUtil, never
                // a value from the request.
                qualityReportVO.setModifydate(timeUtil
                        .getTimeNow(new Date()));
                // Raw casts of request values; a value of another type throws ClassCastException,
                // which the catch turns into a failed response.
                List qtyItemStatusList = (List) data.get("qtyItemStatusList");
                List qtyChangeList = (List) data.get("qtyChangeList");
                List qtyMediaList = (List) data.get("qtyMediaList");
                ConfigManageDAO cmDAO = new ConfigManageDAO();
                // Report and all three lists go to one DAO call; a false return yields the error
                // message and no data.
                if (!cmDAO.EditConfigManage(dbm, qualityReportVO,
                                            qtyItemStatusList, qtyChangeList,
                                            qtyMediaList)) {
                    response.setRetMsg("处理质量经理报告配置管理所有涉及对象或列表错误！");
                    response.setFailFlag(true);
                    return response;
                }

                HashMap returnMap = new HashMap();
                int backQtyreportid = cmDAO.getBackQtyreportid();
                returnMap.put("backQtyreportid", new Integer(backQtyreportid));
                response.setData(returnMap);
                return response;
            }

            /* 质量经理报告联合评审测试查询 */
            else if (actionName.equals("querySyndicTest")) {

                //取主对象
                int projectManageId = Integer.parseInt(data.get("qtyreportid")
                        .toString());
                QMReportDAO qmReportDAO = new QMReportDAO();
                QualityReportVO qualityReportVO = qmReportDAO.SearchQMReport(
                        dbm, projectManageId);
                //取关联缺陷矩阵列表
                SyndicTestDAO stDAO = new SyndicTestDAO();
                // Bug matrix and bug status lists are both keyed by the same report ID as the main
                // object.
                List qtyBugMatrixList = stDAO.searchQTYBugMatrixList(dbm,
                        projectManageId);
                //取关联缺陷状况列表
                List qtyBugStatList = stDAO.searchQTYBugStatList(dbm,
                        projectManageId);
                // 取缺陷状况描述 阶段定义
                ParameterManager paraManager = ParameterManager
                        .getInstance();
                // Phase names come from the DictionaryPara parameter under PJ_QTYBUGSTAT_NAME, not
                // from a DAO, and are returned as phaseList next to the bug status list.
                DictionaryPara dicPara = (DictionaryPara) paraManager
                        .getPara("DictionaryPara");
                List phaseList = dicPara
                        .getValue("PJ_QTYBUGSTAT_NAME");

                HashMap returnMap = new HashMap();
                returnMap.put("qualityReportVO", qualityReportVO);
                returnMap.put("qtyBugMatrixList", qtyBugMatrixList);
                returnMap.put("qtyBugStatList", qtyBugStatList);
                returnMap.put("phaseList", phaseList);
                response.setData(returnMap);
                return response;
            }

            /* 编辑质量经理报告联合评审测试 */
            else if (actionName.equals("editSyndicTest")) {

                //更新质量经理报告基本信息
                int projectManageId = Integer.parseInt(data.get("qtyreportid")
                        .toString());
                QMReportDAO qmReportDAO = new QMReportDAO();
                // Same reload-and-patch order as the configuration edit, but only buganalyse is
                // taken from the request besides the modifier.
                QualityReportVO qualityReportVO = qmReportDAO.SearchQMReport(
                        dbm, projectManageId);
                qualityReportVO.setBuganalyse(data.get("buganalyse").toString()); //缺陷分析
                modifyPerson = Integer.parseInt(data.get("modifyPerson")
                        .toString()); //取修改人
                qualityReportVO.setModifyperson(modifyPerson);
                timeUtil = new DateUtil();
                qualityReportVO.setModifydate(timeUtil
                        .getTimeNow(new Date()));
                List qtyBugMatrixList = (List) data.get("qtyBugMatrixList");
                List qtyBugStatList = (List) data.get("qtyBugStatList");
                SyndicTestDAO stDAO = new SyndicTestDAO();
                // The patched report and both bug lists go to one DAO call; failure returns a
                // message and no data.
                if (!stDAO.EditSyndicTest(dbm, qualityReportVO,
                                          qtyBugMatrixList, qtyBugStatList)) {
                    response.setRetMsg("处理质量经理报告评审测试所有涉及对象或列表错误！");
                    response.setFailFlag(true);
                    return response;
                }

                HashMap returnMap = new HashMap();
                int backQtyreportid = stDAO.getBackQtyreportid();
                returnMap.put("backQtyreportid", new Integer(backQtyreportid));
                response.setData(returnMap);
                return response;
            }

            /* 质量经理报告联合评审测试图形化 */
            else if (actionName.equals("querySyndicTestGraph")) {

                int projectManageId = Integer.parseInt(data.get("qtyreportid")
                        .toString());
                projectID = Integer.parseInt(data.get("projectID").toString());
                //取关联缺陷状况列表
                SyndicTestDAO stDAO = new SyndicTestDAO();
                // No report object is loaded in this branch; the graphs are built only from the
                // bug status rows and their sum.
                List qtyBugStatList = stDAO.searchQTYBugStatList(dbm,
                        projectManageId);
                // 取缺陷状况描述 阶段定义
                ParameterManager paraManager = ParameterManager
                        .getInstance();
                DictionaryPara dicPara = (DictionaryPara) paraManager
                        .getPara("DictionaryPara");
                List phaseList = dicPara
                        .getValue("PJ_QTYBUGSTAT_NAME");
                //组织缺陷状况图形
                TestAnalysisXML tAXML = new TestAnalysisXML();
                // The histogram XML pairs each bug status row with the dictionary phase names.
                String histogramXmlStr = tAXML.organizeHistogramGraph(
                        qtyBugStatList, phaseList);
                // The summed status VO feeds the second XML string, built by organizeCakyGraph.
                com.galnevia.process.wbs.qualityManagerReport.vo.QTYBugStatVO qtyBugStatSUM = stDAO.searchQTYBugStatSUM(dbm,
                        projectManageId);
                String cakyXmlStr = tAXML.organizeCakyGraph(qtyBugStatSUM);

                HashMap returnMap = new HashMap();
                // Only the two XML strings are returned, not the lists they were built from.
                returnMap.put("histogramXmlStr", histogramXmlStr);
                returnMap.put("cakyXmlStr", cakyXmlStr);
                response.setData(returnMap);
                return response;
            }

            /* 配置状态项列表查询 */
            else if (actionName.equals("queryCtg_QTYStatus")) {

                //取配置状态项列表
                ConfigManageDAO canDAO = new ConfigManageDAO();
                // Same call as in queryConfigManage, returned under a different key for the
                // configuration editing screen.
                List ctg_QTYStatusList = canDAO.searchCfg_QTYStatusList(dbm);
                HashMap returnMap = new HashMap();
                returnMap.put("ctg_QTYStatusList", ctg_QTYStatusList);
                response.setData(returnMap);
                return response;
            }

            /* 编辑配置状态项列表 */
            else if (actionName.equals("editCtg_QTYStatus")) {

                List ctg_QTYStatusList = (List) data.get("ctg_QTYStatusList");
                ConfigManageDAO canDAO = new ConfigManageDAO();
                // On success the data is an empty map, so callers get data set but with no keys.
                if (!canDAO.EditCfg_QTYStatus(dbm, ctg_QTYStatusList)) {
                    response.setRetMsg("处理质量经理报告配置项对象列表错误！");
                    response.setFailFlag(true);
                    return response;
                }
                else {
                    HashMap returnMap = new HashMap();
                    response.setData(returnMap);
                    return response;
                }
            }

            /*删除质量经理报告对象*/
            else if (actionName.equals("deleteQMReportList")) {

                // Here qtyreportid must be a String array of report IDs, not a single value as in
                // the other branches; any other type throws ClassCastException, caught below.
                String[] projectIdArray = (String[]) data.get("qtyreportid");
                QMReportDAO qmReportDAO = new QMReportDAO();
                // A false return fails the whole batch with one message; no per-ID result is
                // returned.
                if (!qmReportDAO.DeleteQMReport(dbm, projectIdArray)) {
                    response.setRetMsg("批量删除质量经理报告对象错误！");
                    response.setFailFlag(true);
                    return response;
                }
                else {
                    HashMap returnMap = new HashMap();
                    response.setData(returnMap);
                    return response;
                }
            }
        } catch (Exception e) {
            // Both the message and toString are logged, but the response carries only getMessage,
            // which can be null, for example for some NullPointerExceptions.
            log.error("QMReportService [message]" + e.getMessage()
                      + " [String]" + e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        }
        // Reached only when the action name matches no branch; the response then has no data and
        // no fail flag set.
        return response;
    }
}
