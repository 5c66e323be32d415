/*
 * Provides three single-value lookups over a DBManager: a department name, a flow rendered by
 * FlowMap.toEngFlow, and a flow's code. Each lookup catches any exception, logs it under the label
 * getDeptName, and rethrows a plain Exception carrying only the message.
 */
package com.galnevia.bpm.config.dao;

import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

public class FlowTreeDao {
    
    private static ILogger log = LoggerManager.getInstance().create(FlowTreeDao.class.getName());
    
    
    /**
     * The flowcode argument is used as the departmentid.
     */
    public String getDeptName(DBManager p_Dbm,int flowcode) throws Exception{
        String rtu="";
        try {
            rtu =p_Dbm.executeQueryString("select departmentname from dpt_department where departmentid="+flowcode);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getDeptName() [message]:" + e.getMessage() +
                                " [String]:" + e.toString());
                throw new Exception(e.getMessage());
        }
        
        
        
        return rtu;
    }
    public String getModel(DBManager p_Dbm,int flowid) throws Exception{
        String rtu="";
        try {
            // FlowMap is built on the caller's DBManager, so the conversion uses the same
            // connection.
            FlowMap fpm=new FlowMap(p_Dbm);
            rtu =fpm.toEngFlow(flowid);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getDeptName() [message]:" + e.getMessage() +
                                " [String]:" + e.toString());
                throw new Exception(e.getMessage());
        }
        
        
        
        return rtu;
    }
    public String getFlowCode(DBManager p_Dbm,int flowid) throws Exception{
        String rtu="";
        try {
            // Because flowid is an int, only a number can be placed in the query.
            rtu=p_Dbm.executeQueryString("select flowcode from cfg_wf_info where flowid="+flowid);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getDeptName() [message]:" + e.getMessage() +
                                " [String]:" + e.toString());
                throw new Exception(e.getMessage());
        }
        
        
        
        return rtu;
    }
}
