/*
 * Counts the workflows a user started that are still at status 1. Under the current engine
 * WFProductor does the counting, and under the old one direct SQL on obj_workflow does it.
 * Failures are logged and give 0.
 */
package com.galnevia.process.login;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

/**
 * 我发起的流程总数
 *
 *
 */
public class MyCrtFlowCountImpl implements IWorkItem {
    private ILogger log = LoggerManager.getInstance()
            .create(this.getClass().getName());

    public int initWorkItemCount(DBManager dbm, int userID) {
        try {
        	// Under the old engine, the user's status-1 flows are first set to status 3 when their
        	// object has no row with delflag=0. That object is a project for types 0 and 1, a
        	// contract for type 9, and a phase for types 21 to 24. These updates run before the
        	// count, so such flows are not counted.
        	if (WFUtils.isUseOldWF()) {
	        	//清理流程
	        	dbm.update("update obj_workflow set status=3 where initperson="+userID+" and status=1 and objecttype in (0,1) and objectid not in (select projectid from pj_baseinfo where delflag=0)");
	        	dbm.update("update obj_workflow set status=3 where initperson="+userID+" and status=1 and objecttype in (9) and objectid not in (select contractid from fin_cbs_baseinfo where delflag=0)");
	        	dbm.update("update obj_workflow set status=3 where initperson="+userID+" and status=1 and objecttype in (21,22,23,24) and objectid not in (select phaseid from pj_phase where delflag=0)");

				return dbm.executeQueryInt("select count(wfid) from obj_workflow where initperson = "
                    + userID+" and status=1");
        	} else {
            return new WFProductor(String.valueOf(userID), dbm).getMyFlowCount(userID);
        	}
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return 0;
    }
}
