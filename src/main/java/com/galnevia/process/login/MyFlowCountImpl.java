/*
 * Counts the status-1 workflow steps assigned to a user, using direct SQL on obj_wfstep under the
 * old engine and WFProductor otherwise. Failures are logged and give 0.
 */
package com.galnevia.process.login;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

/**
 * 我的流程总数
 *
 *
 */
public class MyFlowCountImpl implements IWorkItem {
    
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public int initWorkItemCount(DBManager dbm, int userID) {
		try {
			// The old-engine query leaves out steps of type 10.
			return WFUtils.isUseOldWF()
						? dbm.executeQueryInt("select count(wfstepid) from obj_wfstep where userid = "+userID+" and status=1 and steptype!=10")
						: new WFProductor(String.valueOf(userID), dbm).getMyStepCount(userID);
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return 0;
	}
}
