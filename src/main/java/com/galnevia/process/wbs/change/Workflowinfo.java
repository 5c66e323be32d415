/*
 * Finds the workflow instance attached to an object, and that instance's step whose status is 1.
 * It returns their ids as strings in a map under "flowid" and "stepid". It opens a workflow
 * executor for the given user and queries instances by numeric object type and object id.
 */
package com.galnevia.process.wbs.change;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.inf.WorkFlowVO;
import com.galnevia.workflow.inf.WorkStepVO;

import java.util.HashMap;
import java.util.List;

/**
 * 工作流信息类
 */
public class Workflowinfo {	
	private static ILogger log = LoggerManager.getInstance().create(Workflowinfo.class.getName());
	/** 
	* 根据对象获得零时工作流
	 * @param dbm
	 * @param objid
	 * @param objtype
	 * @param userID
	 * @return
	 */
	public HashMap getTsFlowID(DBManager dbm,String objid,String objtype,String userID) throws Exception{
		    HashMap retMap=new HashMap();
            try{
                VPWFExcutor vpwfExc = new VPWFExcutor(userID, dbm);
                List instanceList = vpwfExc.getInstanceList(Integer
                                .parseInt(objtype), Integer.parseInt(objid));
                for(int i=0;i<instanceList.size();i++){
                    WorkFlowVO workflowVO = (WorkFlowVO) instanceList.get(0);
                    List slist = vpwfExc.getStepList(workflowVO.flowInsID);
                     retMap.put("flowid",String.valueOf(workflowVO.flowInsID));
                     for(int j=0;j<slist.size();j++){
                        WorkStepVO stepVO = (WorkStepVO) slist.get(j);
                        if(stepVO.status==1){
                        	 retMap.put("stepid",String.valueOf(stepVO.stepInsID));
                        	
                        }
                     }
                }
                return retMap;
            }catch(Exception e){
            	    // The error is logged and then rethrown as a plain Exception carrying only the
            	    // message, so the original type and stack trace are not passed on.
            	    log.error("getTsFlowID() [message]:" + e.getMessage()+" [String]:"+e.toString());
                    throw new Exception(e.getMessage());
           }
	}
}
