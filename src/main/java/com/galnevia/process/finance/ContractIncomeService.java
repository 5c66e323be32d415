/*
 * Dispatches contract receivable requests by action name. The list and detail reads gather rows
 * from ContractIncomeDAO, the contract base info and several flags into a map, which is set as the
 * response data. The add, update and delete actions write through the DAO and then publish a
 * contract event through ProjectIndicator. Every DAO call and query shares the same dbm handle.
 * Type 4 entries also keep an "actual" record in fin_cbs_track_actual, which this class reads and
 * writes with hand-built SQL whose string values first pass through escapeSql. An unknown action
 * or any exception ends in a response with the fail flag set and a message.
 */
package com.galnevia.process.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.ContractAccessDAO;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.finance.dao.ContractIncomeDAO;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.ContractIncomeVO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.utils.StringConvert;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractIncomeService extends AbstractService {
    /**
     * Shared by all calls and used only to log errors from service.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            ContractIncomeService.class.getName());

    /**
     * The cast to CommandRequest happens before the try, so a command of another type throws out
     * of this method instead of producing a fail response. A null action name fails on the first
     * equals inside the try and is caught.
     */
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest) cmd;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        HashMap dataMap = request.getData();
        try {
            if (actionName.equals("getContractIncomeList") || actionName.equals("getContractIncomeListA") || actionName.equals("getMainPagecontractIncome")) { //获取合同应收款信息列表
                // contractID and type must both be present and type must parse as an int;
                // otherwise the exception lands in the catch below.
                String infoID = dataMap.get("contractID").toString(); //合同信息编号
                ContractIncomeDAO dao = new ContractIncomeDAO();
                String type = dataMap.get("type").toString(); //请求类型
                List infoList = dao.getContractIncomeList(dbm,infoID, Integer.parseInt(type));	    
                ContractBaseInfoDAO contractBaseInfoDAO = new ContractBaseInfoDAO();
                ContractBaseInfoVO contractBaseInfoVO = contractBaseInfoDAO.getContractInfo(dbm,infoID);
                HashMap dataHashMap = new HashMap();
                String flag = (String)dataMap.get("flag");
                // Only a flag of "project" after trimming runs the in-process check; null or any
                // other value stores false.
                if(flag!=null && flag.trim().equals("project")){//项目中调用判断合同是否在过程中
                  // 是否处于过程中的合同标识
                  boolean flag4ContractInProcess = dao.isContractInProcess(dbm,infoID);
                  dataHashMap.put("flag4ContractInProcess", new Boolean(flag4ContractInProcess));
                }else{//主页面中调用(不需判断合同是否处于过程中)
                  dataHashMap.put("flag4ContractInProcess", new Boolean(false));    
                }
                dataHashMap.put("contractIncomeList", infoList);
                dataHashMap.put("contractInfo", contractBaseInfoVO);
                ContractAccessDAO accessdao= new ContractAccessDAO();
                String wfid = (String)dataMap.get("flowid");
                String nodeid = (String)dataMap.get("stepid");
                String conuuid = (String)dataMap.get("domainID");
                String cmpcode = (String)dataMap.get("channel");
                //主界面调用时取显示标识
                if(cmpcode!=null&&cmpcode.equals("mainpage")){
                  String amount = accessdao.getDisplayFlag(dbm,infoID,Integer.parseInt(wfid),Integer.parseInt(nodeid),conuuid);
                  amount =  amount==null ? "0" : amount;
                  dataHashMap.put("displayFlag", amount);
                }
                response.setData(dataHashMap);
                response.setRetMsg("");
                return response;
            }
            
            else if (actionName.equals("getContractIncomeInfo") || actionName.equals("getContractIncomeInfoA")) { //获取某个应收款信息信息
                String contractIncomeID = dataMap.get("contractIncomeID").toString(); //应收款信息编号
                String contractID = dataMap.get("contractID").toString(); //合同信息编号
                // Unlike the list branch, type must arrive here as an Integer object rather than a
                // string. A missing type fails at intValue below and is caught.
                Integer type = (Integer) dataMap.get("type");
                String flag = (String)dataMap.get("flag");
                String uuid = (String)dataMap.get("uuid");
                ContractIncomeDAO dao = new ContractIncomeDAO();
                ContractIncomeVO contractIncomeVO = dao.getContractIncomeInfo(dbm,contractIncomeID, contractID, type);
                double sumFee = dao.getContractSumFee(dbm,contractID);
                double balance = dao.getContractBalance(dbm,contractID, contractIncomeID);
                HashMap dataHashMap = new HashMap();
                if(flag!=null && flag.trim().equals("project")){//项目中调用判断合同是否在过程中
                  // 是否处于过程中的合同标识
                  boolean flag4ContractInProcess = dao.isContractInProcess(dbm,contractID);
                  dataHashMap.put("flag4ContractInProcess", new Boolean(flag4ContractInProcess));
                }else{//主页面中调用(不需判断合同是否处于过程中)
                  dataHashMap.put("flag4ContractInProcess", new Boolean(false));    
                }
                // Type 4 forms carry the actual fields. With no uuid they are reset to empty and
                // zero so a new entry starts blank; with a uuid they are loaded from the stored
                // row.
                if(type.intValue()==4){
                  if(uuid==null||uuid.equals("")){//第一次
                    contractIncomeVO.setActualDate("");
                    contractIncomeVO.setActualPercent(0.00f);
                    contractIncomeVO.setActualFee(0.00);
                    contractIncomeVO.setAdescription("");
                  }else{
                    // Single quotes in uuid are doubled before quoting, so a'b becomes 'a''b'.
                    String sql = "select * from fin_cbs_track_actual where uuid='"+escapeSql(uuid)+"'";
                    Map rows = dbm.executeQueryHashtableLowerCase(sql);
                    // An empty result leaves the DAO's values untouched. The columns are read as
                    // strings under lowercase keys and parsed, so a missing percent or fee fails
                    // in the parse and ends in the catch.
                    if(rows.size()>0){
                      contractIncomeVO.setActualDate(com.galnevia.web.utils.StringConvert.formatDateString2short((String)rows.get("actualdate"),"-"));
                      contractIncomeVO.setActualPercent(Float.parseFloat((String)rows.get("actualpercent")));
                      contractIncomeVO.setActualFee(Double.parseDouble((String)rows.get("actualfee")));
                      contractIncomeVO.setAdescription((String)rows.get("description"));
                    }
                  }
                }
                dataHashMap.put("contractIncomeInfo", contractIncomeVO);
                // Both totals are sent as strings, so 1500 becomes "1500.0".
                dataHashMap.put("sumFee", String.valueOf(sumFee));
                dataHashMap.put("balance", String.valueOf(balance));

                //系统配置中的里程碑设置
                String finmilstone = dbm.executeQueryString("select finmilstone from cfg_system");
                dataHashMap.put("finmilstone", finmilstone);
                response.setData(dataHashMap);
                response.setRetMsg("");
                return response;
            }
            
            else if (actionName.equals("addContractIncomeInfo")) { //添加合同应收款信息
                ContractIncomeVO contractIncomeVO = (ContractIncomeVO) dataMap.get("contractIncomeInfo");
                // The editor is always the session user, overriding any value in the submitted
                // object.
                contractIncomeVO.setModifyPerson(request.getUserInfo().getUserID());
                ContractIncomeDAO dao = new ContractIncomeDAO();
                dao.addContractIncomeInfo(dbm,contractIncomeVO);
                //触发合同状态指示器
                (new ProjectIndicator(dbm)).publish(Integer.parseInt(contractIncomeVO.getContractID()), ProjectIndicator.TYPE_CONTRACT);
                HashMap dataHashMap = new HashMap();
                response.setData(dataHashMap);
                return response;
            }
            
            else if (actionName.equals("updateContractIncomeInfo")) { //修改合同应收款信息
                ContractIncomeVO contractIncomeVO = (ContractIncomeVO) dataMap.get("contractIncomeInfo");
                UserInfo userInfo = request.getUserInfo();
                contractIncomeVO.setModifyPerson(userInfo.getUserID());
                ContractIncomeDAO dao = new ContractIncomeDAO();
                // Type 4 updates write the actual record in one batch and skip
                // updateContractIncomeInfo; other types go only through the DAO.
                if(contractIncomeVO.getType()==4) {
                  List sql = new ArrayList();
                  // With no uuid there is no stored actual record yet, so a new one is inserted;
                  // otherwise the row with that uuid is updated.
                  if(contractIncomeVO.getUuid()==null||contractIncomeVO.getUuid().equals("")){
                    StringBuffer buff = new StringBuffer("insert into fin_cbs_track_actual(EVENTID,DESCRIPTION,ACTUALDATE,ACTUALPERCENT,ACTUALFEE,MODIFYDATE,MODIFYPERSON) values"+
                                                         "("+contractIncomeVO.getEventID()+",'"+escapeSql(contractIncomeVO.getAdescription())+"',");
                    // The form gives only a day, so midnight is appended before the value is
                    // converted into a SQL date expression.
                    buff.append(DateUtil.convertDate(DateUtil.convertStringToString(contractIncomeVO.getActualDate()+" 00:00:00"))+",");
                    buff.append(contractIncomeVO.getActualPercent()+",");
                    buff.append(contractIncomeVO.getActualFee()+",");
                    // The modify date is the current time when the statement is built.
                    buff.append(DateUtil.convertDate(DateUtil.convertDateToString(new Date()))+",");
                    buff.append(contractIncomeVO.getModifyPerson()+")");
                    sql.add(buff.toString());
                  }else{
                    // This path parses the day with the yyyy-MM-dd pattern and uses
                    // convertDateShort, while the insert path appends a midnight time instead.
                    sql.add("update fin_cbs_track_actual set MODIFYPERSON="+userInfo.getUserID()+",MODIFYDATE="+DateUtil.convertDate(DateUtil.convertDateToString(new Date()))+
                            ",ACTUALDATE="+DateUtil.convertDateShort(DateUtil.convertStringToDate("yyyy-MM-dd",contractIncomeVO.getActualDate()))+
                            ",ACTUALPERCENT="+contractIncomeVO.getActualPercent()+",ACTUALFEE="+contractIncomeVO.getActualFee()+
                            ",DESCRIPTION='"+escapeSql(contractIncomeVO.getAdescription())+"' where uuid='"+escapeSql(contractIncomeVO.getUuid())+"'");
                  }
                  // The DAO's sync statement for the event is added last, so in the batch it
                  // follows the insert or update.
                  sql.add(dao.syscActual2Track(contractIncomeVO.getEventID()));
                  dbm.executeBatch(sql);
                  //保存后更新合同的临时表中实际完成百分比   
                  dao.updateWarp(dbm,contractIncomeVO.getContractID());
                }
                else
                {
                // Non-type-4 entries are saved entirely by the DAO.
                dao.updateContractIncomeInfo(dbm,contractIncomeVO);
                }
                //触发合同状态指示器
                (new ProjectIndicator(dbm)).publish(Integer.parseInt(contractIncomeVO.getContractID()), ProjectIndicator.TYPE_CONTRACT);
                HashMap dataHashMap = new HashMap();                
                response.setData(dataHashMap);
                return response;
            }
            
            else if (actionName.equals("deleteContractIncomeInfo")) { //删除合同应收款信息
                // Here contractIncomeID holds a list of IDs, so several entries can be removed in
                // one call. type and uuid are passed through as strings for the DAO to use.
                List infoList = (List) dataMap.get("contractIncomeID");
                String contractID = dataMap.get("contractID").toString();
                String type = (String)dataMap.get("type");
                String uuid = (String)dataMap.get("uuid");
                ContractIncomeDAO dao = new ContractIncomeDAO();
                dao.deleteContractIncomeInfo(dbm,infoList, contractID,type,uuid);
                //触发合同状态指示器
                (new ProjectIndicator(dbm)).publish(Integer.parseInt(contractID), ProjectIndicator.TYPE_CONTRACT);
                HashMap dataHashMap = new HashMap();                
                response.setData(dataHashMap);
                return response;
            }
            
            else {
                // The message echoes the unknown name to both the log and the caller, and control
                // falls through to the final return.
                log.error("无效的动作名称[" + actionName + "]");
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            // Both the message and toString are logged because getMessage can be null. In that
            // case retMsg is null too, while the fail flag still marks the error.
            log.error("ContractIncomeService [message]" + e.getMessage()
                    + " [String]" + e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        // Reached only by the unknown-action and exception paths; every successful branch returns
        // earlier.
        return response;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote for use inside a quoted SQL literal; null is returned
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
