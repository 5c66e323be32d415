/*
 * Routes contract-tracking requests by action name to handlers that read or change a contract's
 * planned and actual income entries through ContractTrackDAO, then recompute contract-level
 * figures through ContractIncomeDAO. Each write action fills an ObjectOperationRecordVO with the
 * contract id, the caller's IP, the user and a per-action operation code. It runs its handler,
 * then passes the record and the response to ObjectOperationRecordProcess. Every handler takes and
 * returns a HashMap and uses the dbm connection inherited from AbstractService. Any exception
 * inside service is turned into an exception-flagged response rather than thrown.
 */
package com.galnevia.process.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.ContractIncomeDAO;
import com.galnevia.process.finance.dao.ContractTrackDAO;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ContractTrackService extends AbstractService{
    private static ILogger log = LoggerManager.getInstance().create(ContractTrackService.class.getName());
    public ContractTrackService() {
        super();
    }

    /**
     * Picks one branch by exact action name; an unknown action returns a response with no data
     * set. The vo and instancesId objects are created per call, and only the write branches fill
     * them.
     */
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse cr = new CommandResponse();
        request.getUserInfo();
        String actionType = request.getActionName();
        String userid=request.getUserInfo().getUserID();
        HashMap data1 = new HashMap();
        HashMap data = request.getData();
        ObjectOperationRecordVO vo=new ObjectOperationRecordVO();
        ObjectOperationRecordProcess oopro=new ObjectOperationRecordProcess();
        List instancesId=new ArrayList();
       // Stays 0 unless the getIncomeEntryList branch runs the access check, so getContractInfo
       // always reports displayFlag 0.
       int displayFlag = 0;
        try {
            if (actionType.equals("getIncomeEntryList")){
                // accessCheck throws CommandException below level 1; that is an Exception, so the
                // catch block below turns it into an error response instead of letting it leave
                // the method.
                displayFlag =accessCheck(1);//查看权限检查
                HashMap resultMap =getIncomeEntryList(data);
                resultMap.put("displayFlag", displayFlag);
                cr.setData(resultMap);
            }else if(actionType.equals("getContractInfo")){
                HashMap resultMap =getContractInfo(data);
                resultMap.put("displayFlag", displayFlag);
                cr.setData(resultMap);
            }else if(actionType.equals("getTaskforecastDate")){
                cr.setData(getTaskforecastDate(data));
            }else if(actionType.equals("getPjphaseforecastDate")){
                cr.setData(getPjphaseforecastDate(data));
            }
            else if(actionType.equals("getContractProjectList")){
                cr.setData(getContractProjectList(data));
            }
            
            else if(actionType.equals("savePlanIncome")){
                // All six write branches follow this pattern: entity 9, the contract id as the
                // only instance, and an operation type that differs per action (16 to 21 across
                // the plan and actual branches). The recorder runs after cr.setData, so it
                // receives the handler's result.
                vo.setEntityID(9);  
                // A request without contractid fails here with NullPointerException, which the
                // catch block reports.
                String stakeobjectId=data.get("contractid").toString();
                instancesId.add(stakeobjectId);
                vo.setEntityInstanceID(instancesId);
                vo.setOprIP(request.getUserInfo().getIPAddr());
                vo.setOprType(16);
                // The user id must parse as an int; a non-numeric id throws NumberFormatException
                // into the catch block.
                vo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
                // userid is added to the request map before the handler runs, so the DAO call
                // receives it alongside the form fields.
                data.put("userid", userid);
                cr.setData(savePlanIncome(data));
                oopro.doProcess(dbm, vo, cr);
            }else if(actionType.equals("uptPlanIncome")){
                vo.setEntityID(9);  
                String stakeobjectId=data.get("contractid").toString();
                instancesId.add(stakeobjectId);
                vo.setEntityInstanceID(instancesId);
                vo.setOprIP(request.getUserInfo().getIPAddr());
                vo.setOprType(17);
                vo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
                data.put("userid", userid);
                cr.setData(uptPlanIncome(data));
                oopro.doProcess(dbm, vo, cr);
            }
            else if(actionType.equals("delPlanIncome")){
                vo.setEntityID(9);  
                String stakeobjectId=data.get("contractid").toString();
                instancesId.add(stakeobjectId);
                vo.setEntityInstanceID(instancesId);
                vo.setOprIP(request.getUserInfo().getIPAddr());
                vo.setOprType(18);
                vo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
                data.put("userid", userid);
                cr.setData(delPlanIncome(data));
                oopro.doProcess(dbm, vo, cr);
            }
            
            else if(actionType.equals("saveActualIncome")){
                vo.setEntityID(9);  
                String stakeobjectId=data.get("contractid").toString();
                instancesId.add(stakeobjectId);
                vo.setEntityInstanceID(instancesId);
                vo.setOprIP(request.getUserInfo().getIPAddr());
                vo.setOprType(19);
                vo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
                data.put("userid", userid);
                cr.setData(saveActualIncome(data));
                oopro.doProcess(dbm, vo, cr);
            }
            else if(actionType.equals("uptActualIncome")){
                vo.setEntityID(9);  
                String stakeobjectId=data.get("contractid").toString();
                instancesId.add(stakeobjectId);
                vo.setEntityInstanceID(instancesId);
                vo.setOprIP(request.getUserInfo().getIPAddr());
                vo.setOprType(20);
                vo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
                data.put("userid", userid);
                cr.setData(uptActualIncome(data));
                oopro.doProcess(dbm, vo, cr);
            }
            else if(actionType.equals("delActualIncome")){
                vo.setEntityID(9);  
                String stakeobjectId=data.get("contractid").toString();
                instancesId.add(stakeobjectId);
                vo.setEntityInstanceID(instancesId);
                vo.setOprIP(request.getUserInfo().getIPAddr());
                vo.setOprType(21);
                vo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
                data.put("userid", userid);
                cr.setData(delActualIncome(data));
                oopro.doProcess(dbm, vo, cr);
            }
            else if(actionType.equals("getSumContractFee")){
                data.put("userid", userid);
                cr.setData(getSumContractFee(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            data1.put("errorMsg", e);
            cr.setData(data1);
            cr.setIsException(true);
            cr.setErrorCode(e.getMessage());
            cr.setRetMsg(e.getMessage());
            oopro.doProcess(dbm, vo, cr);
        }

        return cr;
    }
    
    /*获取自制合同总额*/
    public HashMap getSumContractFee(HashMap data) throws Exception {
        String contractid=(String)data.get("contractid");
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        HashMap result = new HashMap();
        Hashtable sumContractFeeHsh =ctd.getSumContractFee(contractid);
        result.put("sumContractFee",sumContractFeeHsh);
        return result;
    }
    
    /*删除计划收款*/
    public HashMap delPlanIncome(HashMap data) throws Exception {
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        HashMap result = new HashMap();
        ctd.delPlanIncome(data);
        new ContractIncomeDAO().updateWarp(dbm, data.get("contractid").toString());
        return result;
    }
    /*更新计划收款*/
    public HashMap uptPlanIncome(HashMap data) throws Exception {
        String eventname=data.get("eventname").toString();
        String contractid=data.get("contractid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        // updateNum is the DAO's returned count; updateWarp runs after the update so the
        // recomputation uses the new values.
        int updateNum =ctd.uptPlanIncome(data);
        new ContractIncomeDAO().updateWarp(dbm, contractid);
        HashMap result = new HashMap();
        result.put("updateNum", updateNum);
        return result;
    }
    
    /*保存计划收款*/
    public HashMap savePlanIncome(HashMap data) throws Exception {
        String planName=data.get("planName").toString();
        String contractid=data.get("contractid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        boolean planNameIsExists=ctd.planNameIsExists(planName, contractid); 
        HashMap result = new HashMap();
        result.put("nameIsExists", planNameIsExists); 
        if(planNameIsExists){
            return result;
        }
        long contractIncomeID =ctd.savePlanIncome(data);  
        new ContractIncomeDAO().updateWarp(dbm, contractid);
        result.put("contractIncomeID", contractIncomeID);
        return result;
    }
    
    /*删除实际收款*/
    public HashMap delActualIncome(HashMap data) throws Exception {
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        HashMap result = new HashMap();
        ctd.delActualIncome(data);
        syncTrack(data);
        return result;
    }

    /*更新实际收款*/
    public HashMap uptActualIncome(HashMap data) throws Exception {
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        int num =ctd.uptActualIncome(data);  
        syncTrack(data);
        HashMap result = new HashMap();
        result.put("num", num);
        return result;
    }
    
    /*保存实际收款*/
    public HashMap saveActualIncome(HashMap data) throws Exception {
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        int num =ctd.saveActualIncome(data);  
        syncTrack(data);
        HashMap result = new HashMap();
        result.put("num", num);
        return result;
    }

    /*实际收款变动后汇总到收付款计划并重算偏差，合同列表按计划行读取实际收付款*/
    private void syncTrack(HashMap data) throws Exception {
        ContractIncomeDAO cid = new ContractIncomeDAO();
        dbm.update(cid.syscActual2Track((String)data.get("eventid")));
        cid.updateWarp(dbm, data.get("contractid").toString());
    }
    
    /*获取当前录入收款项的任务预计完成时间*/
    public HashMap getTaskforecastDate(HashMap data) throws Exception {
        String taskid=data.get("taskid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        Object forecastDate=ctd.getTaskforecastDate(taskid);  
        HashMap result = new HashMap();
        result.put("forecastDate", forecastDate);
        return result;
    }  
    
    /*获取当前录入收款项的项目阶段预计完成时间*/
    public HashMap getPjphaseforecastDate(HashMap data) throws Exception {
        String phaseid=data.get("phaseid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        String contractid=data.get("contractid").toString();
        List cpList=new  Vector();
        String relObjstring=ctd.getRelateObjects(contractid);
        if(!"".equals(relObjstring)){
            cpList =ctd.getContractProjectVO(relObjstring); 
        } 
        Object forecastDate=ctd.getPjphaseforecastDate(phaseid);  
        HashMap result = new HashMap();
        result.put("forecastDate", forecastDate);
        result.put("cpList", cpList);
        return result;
    }  
    
    /*获取合同关联项目*/
    public HashMap getContractProjectList(HashMap data) throws Exception {
        String contractid=data.get("contractid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        List cpList =new  Vector();
        String relObjstring=ctd.getRelateObjects(contractid);
        if(!"".equals(relObjstring)){
            cpList =ctd.getContractProjectVO(relObjstring); 
        } 
        HashMap result = new HashMap();
        result.put("cpList", cpList);
        return result;
    }
    /*获取所有录入的收款信息*/
    public HashMap getIncomeEntryList(HashMap data) throws Exception {

        String contractid=data.get("contractid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        HashMap result = new HashMap();
        result.put("incomeList", ctd.getIncomeEntryList(contractid));
        result.put("contractInfo", ctd.getContractInfo(contractid));
        result.put("sumContractFee", ctd.getSumContractFee(contractid));
        return result;
    }
    
    /*获取合同信息*/
    public HashMap getContractInfo(HashMap data) throws Exception {

        String contractid=data.get("contractid").toString();
        ContractTrackDAO ctd=new ContractTrackDAO(dbm);
        Hashtable sumContractFeeHsh =ctd.getSumContractFee(contractid);
        Hashtable contractInfo=ctd.getContractInfo(contractid);
        Vector list =ctd.getIncomeEntryList(contractid);
        Map remindInfo=ctd.getRemindInfo(contractInfo,sumContractFeeHsh,list);
        
       List relProjectname=ctd.getRelProjectNames(list);
        HashMap result = new HashMap();
        result.put("remindInfo", remindInfo);
        result.put("relProjectNames", relProjectname);
        result.put("contractInfo", contractInfo);
        result.put("sumContractFee", sumContractFeeHsh);
        return result;
    }

    
    /**
     * 检查当前的SessionUser是否有权利访问此服务。
     * @param level int 可以访问此服务所需要的最小权限等级。如果小于此权限等级，将抛出异常。
     */
    private int accessCheck(int level) throws CommandException {
        int realLevel = getDisplayFlag();
        if (realLevel < level)
            throw new CommandException("没有足够的权限！");

        return realLevel;
    }
}
