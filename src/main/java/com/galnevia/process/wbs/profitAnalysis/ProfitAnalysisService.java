/*
 * Handles profit-analysis commands, choosing the work by the request's action name. The actions
 * are: load a project's profit analysis with a display type, an access level and a
 * project-code-change flag; save one analysis; look up a project's code and status before an
 * import; and save a list of imported analyses, copying the matching contract and account rows
 * into history tables. Each branch reads its parameters from the request data map, works through
 * dbm and a ProfitAnalysisDAO created for each call, and returns a CommandResponse. An unknown
 * action or any exception gives a response with the fail flag set and a message.
 */
package com.galnevia.process.wbs.profitAnalysis;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.profitAnalysis.dao.ProfitAnalysisDAO;
import com.galnevia.process.wbs.profitAnalysis.vo.ProfitAnalysisVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 利润分析相关请求的处理
 */
public class ProfitAnalysisService extends AbstractService {
    /**
     * A single static logger, shared by all instances; it records unknown actions and caught
     * exceptions.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            ProfitAnalysisService.class.getName());

    public ProfitAnalysisService() {
    }

    /**
     * 控制方法
     */
    public CommandResponse service(Command com) throws
            CommandException {
        // This cast happens before the try block, so a Command that is not a CommandRequest throws
        // ClassCastException to the caller instead of becoming a fail response.
        CommandRequest cmdReq = (CommandRequest) com;
        CommandResponse cmdRes = new CommandResponse();
        String actionName = cmdReq.getActionName();
        HashMap hmpData = cmdReq.getData();
        try {
            // 取得数据访问接口
            ProfitAnalysisDAO pa = new ProfitAnalysisDAO();

            // Both action names take this branch and are handled in exactly the same way.
            if (actionName.equals("getProfitAnalysis") || actionName.equals("getProfitAnalysisofPF")) {
                //取得项目ID
            	int projectID = Integer.parseInt(hmpData.get("projectID").toString());

                // Always overwritten by the status check below before use.
                int rpttp = 0;

                // A projectID of 0 with a projectCode present means the project is resolved by
                // code; without a code, 0 is used as is in the queries that follow.
                if (projectID == 0 && (hmpData.get("projectCode") != null)) {

                    // 单引号转义，防止SQL注入
                    Vector listCM = dbm.executeQueryVector("select projectid from pj_baseinfo where projectcode='" + hmpData.get("projectCode").toString().replace("'", "''") + "'");
                    // The first column of the first row is trimmed and parsed. With no row, a
                    // fresh response is returned with projectID still 0, so the message is always
                    // "error_no_project_0"; neither data nor the fail flag is set.
                    if (listCM.size() > 0) {
                        projectID = Integer.parseInt(listCM.get(0).toString().trim());
                    } else {
                        CommandResponse cmdResponse = new CommandResponse();
                        cmdResponse.setRetMsg("error_no_project_" + projectID);
                        return cmdResponse;
                    }
                }
                // budgetType and allorhappen are required; a missing key throws inside the try and
                // ends as a fail response.
                int budgettype = Integer.parseInt(hmpData.get("budgetType").toString());
                int budgettypeAll = Integer.parseInt(hmpData.get("allorhappen").toString());

                // isCal is optional and defaults to 0 when absent.
                int trunCastfalg = 0;

                if (hmpData.get("isCal") != null) {
                    trunCastfalg = Integer.parseInt(hmpData.get("isCal").toString());
                }

                //根据项目ID取得项目状态
                String pjstatus = dbm.executeQueryString("select  wp.classname from workprocess wp, pj_baseinfo pj where wp.objectid = pj.type and wp.classid=pj.projectstatusid and pj.projectid=" + projectID);
                // The status class name is compared with three fixed values: a match gives report
                // type 0, anything else gives 1. The add and Excel-import branches repeat this
                // same test, so change all three together.
                if (pjstatus.equals("A \u96c6\u6210") || pjstatus.equals("B \u786c\u4ef6\u4f9b\u8d27") || pjstatus.equals("E \u8f6f\u4ef6\u4f9b\u8d27")) {
                    rpttp = 0; //报价信息表
                } else {
                    rpttp = 1; //生成计划表
                }
                ProfitAnalysisVO pavo = pa.getProfitAnalysis(dbm, projectID, budgettype, rpttp, budgettypeAll, trunCastfalg);
                AccessCheckerDAO ac = new AccessCheckerDAO(dbm);
                //取得用户访问权限
                HashMap userFuncList = ac.getUserFuncList(Integer.parseInt(cmdReq.getUserInfo().getUserID()));

                //explain:返回值
                int newDisplayFlag = -1;

                // Looks up the user's entry for this function id; the map is keyed by the id as a
                // string.
                int accessID = 40215;
                FunctionListItem accessInfoItem = (FunctionListItem) userFuncList.get(String.valueOf(accessID));

                if (accessInfoItem != null) {
                    // newDisplayFlag starts at -1, so any level of -1 or more replaces it.
                    // Example: level 2 gives "2", and no entry leaves "-1".
                    if (accessInfoItem.getAccessLevel() >= newDisplayFlag) {
                        newDisplayFlag = accessInfoItem.getAccessLevel();
                    }
                }

                //判断项目编号是否改变
                String pjCodeUrl1 = dbm.executeQueryString("select projectcode from pj_baseinfo_his where projectid=" + pavo.getProjectID() + " and projectVer=(select min(projectVer) from pj_baseinfo_his where projectID=" + projectID + ")");
                // Current project code, compared below with the code of the earliest history
                // version.
                String pjCodeUrl2 = dbm.executeQueryString("select projectcode from pj_baseinfo where projectid=" + pavo.getProjectID());

                String flag = "0";

                // The flag is "1" only when the earliest history code is non-empty and differs
                // from the current code. Example: history "P001" and current "P002" give "1"; a
                // null or empty history code gives "0".
                if (pjCodeUrl1 != null && !pjCodeUrl1.equals("")) {
                    if (!pjCodeUrl1.equals(pjCodeUrl2)) {
                        flag = "1";
                    }
                }
                // rptType is stored as an Integer, while newDisplayFlag and changprojectcode are
                // stored as strings.
                HashMap hmp = new HashMap();

                //用户画面显示标志 0：报价信息表 1：生成计划
                hmp.put("rptType", new Integer(rpttp));

                //用户画面数据取得
                hmp.put("profitInfo", pavo);

                //访问权限
                hmp.put("newDisplayFlag", String.valueOf(newDisplayFlag));
                //项目编号変更有効标志 1:有効
                hmp.put("changprojectcode", String.valueOf(flag));

                cmdRes.setData(hmp);

                // Only this branch sets "success" as the return message.
                cmdRes.setRetMsg("success");

                return cmdRes;
            }
            else if (actionName.equals("addProfitAnalysis")) {
                // 取得用户面录入数据
                ProfitAnalysisVO pavo = (ProfitAnalysisVO) hmpData.get("profitInfo");

                // An ID of 0 is resolved from projectCode; the long query result is narrowed to
                // int.
                if (pavo.getProjectID() == 0) {
                    pavo.setProjectID((int) dbm.executeQueryLong("select projectid from pj_baseinfo where projectcode='" + hmpData.get("projectCode").toString().replace("'", "''") + "'"));
                }

                //修改者
                pavo.setModifyPerson(cmdReq.getUserInfo().getUserID());
                //项目状态
                String pjstatus = dbm.executeQueryString("select  wp.classname from pj_baseinfo pj, workprocess wp where wp.objectid = pj.type and wp.classid=pj.projectstatusid and pj.projectid=" + pavo.getProjectID());
                int rpttp = 0;
                if (pjstatus.equals("A \u96c6\u6210") || pjstatus.equals("B \u786c\u4ef6\u4f9b\u8d27") || pjstatus.equals("E \u8f6f\u4ef6\u4f9b\u8d27")) {
                    rpttp = 0; //报价信息表
                } else {
                    rpttp = 1; //生成计划表
                }
                // The user's allorhappen value is passed here, whereas the Excel-import branch
                // always passes 0.
                int budgettypeAll = Integer.parseInt(hmpData.get("allorhappen").toString());

                // The DAO's returned contractID is sent back as a string; no return message is
                // set.
                int contractID = pa.addProfitAnalysis(dbm, pavo, rpttp, budgettypeAll);

                HashMap hmp = new HashMap();

                hmp.put("contractID", String.valueOf(contractID));

                cmdRes.setData(hmp);

                return cmdRes;
            }
            else if (actionName.equals("importProfitAnalysis")) {
                // 取得用户面录入数据
                ProfitAnalysisVO bvo = (ProfitAnalysisVO) hmpData.get("profitInfo");

                String projecjtcode = "";

                //项目status
                String currentstatus = "";
                // With projectID 0, no query runs and both values come back as empty strings.
                if (bvo.getProjectID() != 0) {
                    projecjtcode = dbm.executeQueryString("select projectcode from pj_baseinfo where projectid=" + bvo.getProjectID());
                    currentstatus = dbm.executeQueryString("select currentstatus from pj_baseinfo where projectid=" + bvo.getProjectID());
                }

                HashMap hmp = new HashMap();
                // Callers must read the key under exactly this spelling.
                hmp.put("projecjtcode", projecjtcode);
                hmp.put("currentstatus", currentstatus);

                cmdRes.setData(hmp);
                return cmdRes;
            }
            else if (actionName.equals("importexcelprofitAnalysis")) {
                //取得用户面录入数据
                ArrayList lstProfitPersonAnalysis = (ArrayList) hmpData.get("profitAnalysisList");

                // Items are saved one by one; an exception on any item stops the loop, leaves
                // later items unprocessed and ends in a fail response.
                for (int i = 0; i < lstProfitPersonAnalysis.size(); i++) {
                    ProfitAnalysisVO pvo = (ProfitAnalysisVO) lstProfitPersonAnalysis.get(i);

                    //修改者
                    pvo.setModifyPerson(cmdReq.getUserInfo().getUserID());

                    //项目状态
                    String pjstatus = dbm.executeQueryString("select  wp.classname from pj_baseinfo pj, workprocess wp where wp.objectid = pj.type and wp.classid=pj.projectstatusid and pj.projectid=" + pvo.getProjectID());
                    int rpttp = 0;
                    if (pjstatus.equals("A \u96c6\u6210") || pjstatus.equals("B \u786c\u4ef6\u4f9b\u8d27") || pjstatus.equals("E \u8f6f\u4ef6\u4f9b\u8d27")) {
                        rpttp = 0; //报价信息表
                    } else {
                        rpttp = 1; //生成计划表
                    }
                    // The allorhappen argument is fixed at 0 for imported rows.
                    pa.addProfitAnalysis(dbm, pvo, rpttp, 0);

                    List sqllist = new ArrayList();

                    sqllist.clear();
                    // This millisecond timestamp is written as contractver in both history
                    // inserts, so the contract copy and the account copy of one item share the
                    // same version value.
                    long date = Calendar.getInstance().getTime().getTime();
                    //合同信息历史表备份
                    String operatorHis = "insert into pj_contract_his(CONTRACTID,CONTRACTTYPE,PROJECTID,VERSION,DEPARTMENTID,COSTCENTER,MAINPM,SUBPM,CUSTOMERPM1,INCOME1,"
                            + "PROFIT1,CUSTOMER2,INCOME2,PROFIT2,CUSTOMER3,INCOME3,PROFIT3,SOLUTIONTYPE,OTHERSOLUTIONTYPE,MAINTAINYEARS,SERVICEDEPT,TAXRATE,";

                    operatorHis += "HANDINPROFIT,MODIFYDATE,MODIFYPERSON,FEESTARTDATE,SIGNUP,CUSTOMERTYPE1,CUSTOMERTYPE2,CUSTOMERTYPE3,SELFSOLUTION,";
                    operatorHis += "FISCAL,ALLORHAPPEN,contractver) "
                            + "select "
                            + "CONTRACTID,CONTRACTTYPE,PROJECTID,VERSION,DEPARTMENTID,COSTCENTER,MAINPM,";

                    operatorHis += "SUBPM,CUSTOMERPM1,INCOME1,PROFIT1,CUSTOMER2,INCOME2,PROFIT2,CUSTOMER3,INCOME3,PROFIT3,SOLUTIONTYPE,";
                    operatorHis += "OTHERSOLUTIONTYPE,MAINTAINYEARS,SERVICEDEPT,TAXRATE,HANDINPROFIT,MODIFYDATE,MODIFYPERSON,FEESTARTDATE,";

                    // Copies every pj_contract row of the project, with the timestamp literal as
                    // the last selected column.
                    operatorHis += "SIGNUP,CUSTOMERTYPE1,CUSTOMERTYPE2,CUSTOMERTYPE3,SELFSOLUTION,FISCAL,ALLORHAPPEN, '" + date + "' "
                            + "from pj_contract "
                            + "where projectid =" + pvo.getProjectID();
                    sqllist.add(operatorHis);

                    //备份结算金额
                    String operatorOwesMoneyHis = "insert into PJ_CONTRACTACCOUNT_HIS(accountid,accountname,rate,feesum,contractid,contractver)"
                            + " select accountid,accountname,rate,feesum,contractid";
                    // Copies the account rows of every contract that belongs to the project.
                    operatorOwesMoneyHis = operatorOwesMoneyHis + ", '" + date + "' "
                            + "from PJ_CONTRACTACCOUNT "
                            + "where contractid in (select contractid from pj_contract "
                            + "where projectid=" + pvo.getProjectID() + ")";
                    sqllist.add(operatorOwesMoneyHis);
                    // Runs after the DAO save, so the history rows copy the contract data as it
                    // stands after this item was saved.
                    dbm.executeBatch(sqllist);

                }

                // The import returns an empty data map and no return message.
                cmdRes.setData(new HashMap());

                return cmdRes;

            } else {
                // 根据action name的有效性
                log.error("\u65e0\u6548\u7684\u52a8\u4f5c\u540d\u79f0[" + actionName + "]");
                // The same message that was logged is returned to the caller, and control falls
                // through to the final return.
                cmdRes.setRetMsg("\u65e0\u6548\u7684\u52a8\u4f5c\u540d\u79f0[" + actionName + "]");
                cmdRes.setFailFlag(true);
            }
        } catch (Exception ex) {
            // Logs both the message and toString; getMessage may be null, and that null becomes
            // the return message.
            log.error("ProfitAnalysisService [message]" + ex.getMessage() + " [String]" + ex.toString());
            cmdRes.setRetMsg(ex.getMessage());
            cmdRes.setFailFlag(true);
        }

        // Reached only for an unknown action or after an exception, because every successful
        // branch returns earlier.
        return cmdRes;
    }
}
