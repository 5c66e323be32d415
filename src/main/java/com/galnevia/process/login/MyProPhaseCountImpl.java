/*
 * Counts the phases a user has access to where the phase and its project are not deleted and the
 * project's current status does not carry flag 2. Failures are logged and give 0.
 */
package com.galnevia.process.login;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

/**
 * 未处理阶段总数
 *
 *
 */
public class MyProPhaseCountImpl implements IWorkItem{
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public int initWorkItemCount(DBManager dbm, int userID) {
		try {
			// If the status subquery finds no row, the <> 2 test is unknown in SQL and the phase
			// is left out. If it finds several rows the query fails, which is reported as 0.
			return dbm.executeQueryInt("SELECT COUNT(A.ID) FROM PJ_PHASE_ACCESS A " +
	        "LEFT JOIN PJ_PHASE B ON A.ID = B.PHASEID " +
	        "LEFT JOIN PJ_BASEINFO C ON B.PROJECTID = C.PROJECTID " +
	        "WHERE  (SELECT FLAG FROM WORKPROCESS_STAT WHERE STATID = C.CURRENTSTATUS AND OBJECTID IN(0, 1)) <> 2 " +
	        "AND A.USERID = "+userID +
	        " AND B.DELFLAG=0 "+
	        "AND C.DELFLAG=0"); 
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
		} catch (Exception ioe) {
			log.error(ioe.getMessage(), ioe);
		}
		return 0;
	}
}
