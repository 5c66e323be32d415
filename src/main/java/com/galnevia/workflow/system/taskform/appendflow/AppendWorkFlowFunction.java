/*
 * Starts workflow instances for a business object and lists the flows that object can start.
 * returnFlowID and getStartFlows read the workflow configuration for an object type, using
 * numericLiteral to turn the type into a SQL number. The six-argument startTaskFlow first records
 * the next-step users through setNextStepUser, then starts the flow, then uses startFirstTaskFlow
 * to run the new instance's active step with the chosen submit mode. All database work goes
 * through the caller's DBManager.
 */
package com.galnevia.workflow.system.taskform.appendflow;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.util.VPWorkFlowAct;
import com.galnevia.workflow.vo.StepUserDefVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 发起新的流程
 */

public class AppendWorkFlowFunction {

    /**
     * 查询定义的流程的流程定义的id
     */
    public int returnFlowID(DBManager dbm,String objecttype) throws SQLException, Exception{
        int flowid=0;
        // The configured flow must be active (status 1) and not deleted, and rownum<2 keeps only
        // the first match.
        flowid=dbm.executeQueryInt("select flowid from cfg_workflow where objecttype="+numericLiteral(objecttype)+" and status=1 and rownum<2 and delflag=0");
        return flowid;
    }

    /**
     * Parses the value as a BigDecimal, so the result is a plain numeric literal, for example " 12
     * " becomes 12. Text that is not a number throws NumberFormatException. Null becomes the SQL
     * word null, and a comparison with null matches no rows.
     */
    private static String numericLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * 发起流程
     * @param dbm
     * objectid --选定对象id
     */
    public String startTaskFlow(DBManager dbm, String objectid, int cattype, int stepid, int nextId) throws Exception{
        String wfId="";
        VPWFExcutor workflow=new VPWFExcutor(objectid,dbm);
        wfId=workflow.startAction(cattype ,stepid ,nextId );
        return wfId;
    }

    /**
     * 发起流程，并按提交方式执行第一步
     * @param dbm
     * objectid --选定对象id
     * submitMode --提交方式
     */
    public String startTaskFlow(DBManager dbm, String objectid, int cattype, int stepid, int actionid,String submitMode) throws Exception{
        String wfId="";
        // The next-step user string is passed to dbm.insert before the flow starts.
        String nextUser=setNextStepUser(dbm, objectid, cattype, stepid, actionid);
        dbm.insert(nextUser);
        VPWFExcutor workflow=new VPWFExcutor(objectid,dbm);
        // startAction returns comma-separated text whose first part is the workflow instance id,
        // such as "120,5".
        String wfIdstepId=workflow.startAction(cattype ,stepid ,actionid );
        String[] vwfIdstepId=wfIdstepId.split(",");
        String objectId=vwfIdstepId[0];
        int wfstepidFlow=0;
        // Only a two-part result runs the first step. For "120,5" the method returns "120," plus
        // the step id that startFirstTaskFlow returns, while a bare "120" returns "120,0".
        if(vwfIdstepId.length==2){
            wfstepidFlow=startFirstTaskFlow(dbm, objectid, objectId, submitMode);
        }

        return objectId+","+wfstepidFlow;
    }

    public String setNextStepUser(DBManager dbm, String objectid, int cattype, int stepid, int actionid) throws Exception{
        String wfId="";
        List nextuserList=null;
        int startStepID=0;
        // Looks up the custom start step for the action id, then passes it to
        // VPWorkFlowAct.setNextStepUser together with the parsed object id.
        startStepID=new CustomFlowStepFunction().returnCustomStartStepID(String.valueOf(actionid),dbm);
        VPWorkFlowAct workflow=new VPWorkFlowAct(objectid,dbm);
        nextuserList=new ArrayList();
        if(nextuserList.size()==1){
            StepUserDefVO stepUserDefVO=(StepUserDefVO)nextuserList.get(0);
            wfId=workflow.setNextStepUser(0,cattype, stepid,actionid,startStepID,Integer.parseInt(objectid));
        }else{
            wfId=workflow.setNextStepUser(0,cattype, stepid,actionid,startStepID,Integer.parseInt(objectid));
        }
        return wfId;
    }


    /**
     * 按提交方式执行流程的当前步骤
     * @param dbm
     * objectid --选定对象id
     * objectidValue --流程实例id
     * actionCode --提交方式
     */
    private int startFirstTaskFlow(DBManager dbm, String objectid, String objectidValue, String actionCode) throws Exception{
        VPWFExcutor workflow=new VPWFExcutor(objectid,dbm);
        // Finds the instance's step that is currently active (status 1).
        int wfstepid=dbm.executeQueryInt("select wfstepid from obj_wfstep where wfid="+objectidValue+" and status=1");
        if(wfstepid!=0){
             // The codes are compared as strings and each matches at most one branch: 1 agree, 2
             // refuse, 3 plain execute, 4 pass, 5 pass with condition, 6 no pass. A null or
             // unknown code runs no action.
             if(actionCode!=null&&actionCode.equals("3")){
                 workflow.execAction(Integer.parseInt(objectidValue) ,wfstepid);
             }
            if(actionCode!=null&&actionCode.equals("2")){
                workflow.execRefuseAction(Integer.parseInt(objectidValue) ,wfstepid);
            }
            if(actionCode!=null&&actionCode.equals("1")){
                workflow.execAgreeAction(Integer.parseInt(objectidValue) ,wfstepid);
            }
            if(actionCode!=null&&actionCode.equals("4")){
                workflow.execPassAction(Integer.parseInt(objectidValue) ,wfstepid);
                // After a pass, every annotation of this instance whose status is not 1 is set to
                // status 3. Codes 5 and 6 do the same.
                dbm.update("update obj_annotateinfo set status=3 where wfid="+objectidValue+" and status!=1");
            }
            if(actionCode!=null&&actionCode.equals("5")){
                workflow.execPasswithcondAction(Integer.parseInt(objectidValue) ,wfstepid);
                dbm.update("update obj_annotateinfo set status=3 where wfid="+objectidValue+" and status!=1");
            }
            if(actionCode!=null&&actionCode.equals("6")){
                workflow.execNopassAction(Integer.parseInt(objectidValue) ,wfstepid);
                dbm.update("update obj_annotateinfo set status=3 where wfid="+objectidValue+" and status!=1");
            }
        }else{
            int startStepID=0;
            // With no active step, the method instead returns the id of the status-2 step at the
            // custom start step.
            startStepID=new CustomFlowStepFunction().returnCustomStartStepID(String.valueOf(objectidValue),dbm);
            wfstepid=dbm.executeQueryInt("select wfstepid from obj_wfstep where wfid="+objectidValue+" and status=2 and stepid="+startStepID);
        }
        return wfstepid;
    }

    /**
     * 获得该对象可以启动的流程列表
     * @param dbm
     * @param objectid
     */
    public ArrayList getStartFlows(DBManager dbm, String objectid)throws SQLException, Exception{
        ArrayList startflows=new ArrayList();
        StringBuffer sb=new StringBuffer();
        // For each active, undeleted flow of the given object type, fetches the input form URL of
        // the step that follows the flow's start step (steptype 1), taking the first such next
        // step.
        sb.append("select cw.flowid,cf.INPUTFORMURL,cw.flowname from cfg_workflow cw,cfg_wfstep_form  cf " +
                "where cw.objecttype="+numericLiteral(objectid)+" and cw.status=1 and cw.delflag=0 and cf.flowid=cw.flowid " +
                "and cf.STEPID=" +
                "(select nextstep from cfg_wfstep_next where flowid=cw.flowid " +
                "and stepid=" +
                "(select stepid from cfg_wfstep where flowid=cw.flowid and steptype=1) " +
                "and rownum=1)");
        CustomFlowStepFunction cfSF=new CustomFlowStepFunction();
        int startstepID=0;
        List dblist=(List)dbm.executeQueryVector3(sb.toString());
        for(Object obj:dblist){
            Hashtable vlist=(Hashtable)obj;
            TSTypeVO tstypeVO=new TSTypeVO();;
            // Row keys are the upper-case column names.
            String flowId=vlist.get("flowid".toUpperCase()).toString();
            String url=vlist.get("INPUTFORMURL".toUpperCase()).toString();
            String tstypename=vlist.get("flowname".toUpperCase()).toString();
            // Rows with an empty form URL are skipped. Each kept row becomes a TSTypeVO whose type
            // id is the flow id.
            if(url!=null&&!url.equals("")){
                tstypeVO.setStaction(url);
                tstypeVO.setTstypeid(Integer.parseInt(flowId));
                tstypeVO.setTsname(tstypename);
                startflows.add(tstypeVO);
            }
        }
        return startflows;
    }

}
