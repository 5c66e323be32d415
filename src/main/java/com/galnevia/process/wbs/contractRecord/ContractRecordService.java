/*
 * Routes contract-record commands to ContractRecordDAO by action name and packs each result into a
 * HashMap on the returned CommandResponse. Each branch reads its inputs from the request's data
 * map, parsing numeric ones from their toString form. It then calls the DAO with the inherited dbm
 * and returns at once. Write actions stamp the current user's ID as modifyPerson on the incoming
 * VO before the DAO sees it. Unknown action names and any exception thrown inside the dispatch end
 * in a logged error and a response with the fail flag set, not a thrown exception.
 */
package com.galnevia.process.wbs.contractRecord;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.contractRecord.dao.ContractRecordDAO;
import com.galnevia.process.wbs.contractRecord.vo.ContractInterestVO;
import com.galnevia.process.wbs.contractRecord.vo.ContractRecordVO;

import java.util.HashMap;
import java.util.List;

/**
 * 合同记录Service层
 */
public class ContractRecordService extends AbstractService {
    /**
     * A single static logger, named after this class, is shared by every instance.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            ContractRecordService.class.getName());

    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        // Sits outside the try, so a command that is not a CommandRequest throws
        // ClassCastException to the caller rather than becoming a failed response.
        CommandRequest cmdreq = (CommandRequest) cmd;
        CommandResponse cmdRes = new CommandResponse();
        String actionName = cmdreq.getActionName();
        HashMap dataMap = cmdreq.getData();
        try {
            // A new DAO is created per call; the connection handle dbm comes from AbstractService.
            ContractRecordDAO lDao = new ContractRecordDAO();
            if (actionName.equals("getContractRecord")) {
                // A missing key throws NullPointerException and a non-numeric value throws
                // NumberFormatException; both land in the catch below and come back as a failed
                // response.
                int projectID = Integer.parseInt(dataMap.get("projectID").toString());
                int budgetType = Integer.parseInt(dataMap.get("budgetType").toString());

                ContractRecordVO contractInfo = lDao.getContractRecord(dbm,projectID,budgetType);

                // The user ID is held as a String on the user info and is parsed to int here, so a
                // non-numeric user ID also ends in the catch.
                int displayFlag = lDao.getDisplayFlag(dbm,projectID, Integer.parseInt(cmdreq.getUserInfo().getUserID()));
                HashMap retMap = new HashMap();
                retMap.put("contractInfo",contractInfo);
                retMap.put("displayFlag",new Integer(displayFlag));
                cmdRes.setData(retMap);
                // Only the two read branches clear retMsg explicitly; the other successful
                // branches leave it at whatever CommandResponse starts with.
                cmdRes.setRetMsg("");
                return cmdRes;
            } else if (actionName.equals("addContractRecord")) {
                ContractRecordVO contractInfo = (ContractRecordVO)dataMap.get("contractInfo");
                // Overwrites any modifyPerson the caller set, so the stored modifier is always the
                // requesting user.
                contractInfo.setModifyPerson(cmdreq.getUserInfo().getUserID());
                int contractID = lDao.addContractRecord(dbm,contractInfo);
                HashMap reData = new HashMap();
                // The new ID is returned as a String, not an Integer, so callers must read it as
                // text.
                reData.put("contractID",String.valueOf(contractID));
                cmdRes.setData(reData);
                return cmdRes;
            } else if (actionName.equals("getContractInterestList")){
                int contractID = Integer.parseInt(dataMap.get("contractID").toString());
                String interestDate = dataMap.get("interestDate").toString();
                //取出合同利息数据
                List contractInterestList = lDao.getContractInterestList(dbm,contractID);
                // An empty interestDate means read the stored date and return it. Any other value
                // is saved for the contract and echoed back, so the response always carries a date
                // string. The interest list was already fetched above, before any update.
                if(interestDate.equals("")){
                    interestDate = lDao.getInteresDate(dbm,contractID);
                } else {
                    lDao.updateInterestDate(dbm,contractID,interestDate);
                }
                HashMap contractMap = new HashMap();
                contractMap.put("contractInterestList",contractInterestList);
                contractMap.put("interestDate",interestDate);
                cmdRes.setData(contractMap);
                return cmdRes;
            } else if (actionName.equals("getContractInterestInfo")) {
                // Here interestID is a single value parsed to int; in the delete branch the same
                // key must carry a List.
                int interestID = Integer.parseInt(dataMap.get("interestID").toString());

                ContractInterestVO interestInfo = lDao.getContractInterestInfo(dbm,interestID);
                HashMap reData = new HashMap();
                reData.put("interestInfo",interestInfo);
                cmdRes.setData(reData);
                return cmdRes;
            } else if (actionName.equals("addContractInterest")) {
                ContractInterestVO interestInfo = (ContractInterestVO)dataMap.get("interestInfo");
                // Same stamping as for contract records: the caller's modifyPerson is replaced by
                // the current user ID.
                interestInfo.setModifyPerson(cmdreq.getUserInfo().getUserID());
                lDao.addContractInterest(dbm,interestInfo);
                cmdRes.setData(new HashMap());
                return cmdRes;
            } else if (actionName.equals("deleteContractInterest")){
                // Expects a List under interestID; a single value makes the cast throw
                // ClassCastException, which the catch turns into a failure.
                List interestIDList = (List)dataMap.get("interestID");
                lDao.deleteContractInterest(dbm,interestIDList);
                cmdRes.setData(new HashMap());
                return cmdRes;
            } else if (actionName.equals("getContractReport")){
                ContractRecordVO contractInfo = (ContractRecordVO)dataMap.get("contractInfo");
                // Unlike the other reads, the report is driven by a whole ContractRecordVO from
                // the request plus the user ID as a String.
                HashMap reportData = lDao.getContractReport(dbm,contractInfo,cmdreq.getUserInfo().getUserID());

                HashMap reData = new HashMap();
                reData.put("reportData",reportData);
                cmdRes.setData(reData);
                return cmdRes;
            } else if (actionName.equals("getContractRecordDept")) {
                int projectID = Integer.parseInt(dataMap.get("projectID").toString());
                int budgetType = Integer.parseInt(dataMap.get("budgetType").toString());

                ContractRecordVO contractInfo = lDao.getContractRecordDept(dbm,projectID,budgetType);
                // The base record is fetched at one budget type lower. For example, budgetType 2
                // also loads type 1 as contractInfoBase, while budgetType 0 stays 0, so both
                // lookups run with the same arguments.
                int baseType = budgetType;
                if(budgetType!=0){
                    baseType--;
                }

                ContractRecordVO contractInfoBase = lDao.getContractRecordDept(dbm,projectID,baseType);

                int displayFlag = lDao.getDisplayFlag(dbm,projectID, Integer.parseInt(cmdreq.getUserInfo().getUserID()));
                HashMap retMap = new HashMap();
                retMap.put("contractInfo",contractInfo);
                retMap.put("contractInfoBase",contractInfoBase);
                retMap.put("displayFlag",new Integer(displayFlag));
                cmdRes.setData(retMap);
                cmdRes.setRetMsg("");
                return cmdRes;
            }
            else {
                // No data is set on this path, so the response returned at the end carries only
                // the message and the fail flag.
                log.error("无效的动作名称[" + actionName + "]");
                cmdRes.setRetMsg("无效的动作名称[" + actionName + "]");
                cmdRes.setFailFlag(true);
            }
        } catch (Exception e) {
            // Catches every Exception; getMessage() may be null for some exceptions, and that null
            // is what goes into retMsg.
            log.error("ContractRecordService [message]"+e.getMessage()+" [String]"+e.toString());
            cmdRes.setRetMsg(e.getMessage());
            cmdRes.setFailFlag(true);
        }
        return cmdRes;
    }


}
