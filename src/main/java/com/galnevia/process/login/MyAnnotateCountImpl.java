/*
 * Counts a user's annotation rows at status 0, reading def_reviewper under the current workflow
 * engine and obj_annotateinfo when WFUtils reports the old one. Both queries are limited by the
 * enabled-entity condition that PlatformUtils builds for the objecttype column. Failures are
 * logged and give 0.
 */
package com.galnevia.process.login;

import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.PlatformUtils;

import java.sql.SQLException;

/**
 * 我的批注总数
 *
 *
 */
public class MyAnnotateCountImpl implements IWorkItem {

    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public int initWorkItemCount(DBManager dbm, int userID) {
        try {
            // Only the table and counted column differ between the engines, while the user, status
            // and entity filters stay the same.
            if (!WFUtils.isUseOldWF()) {
                return dbm.executeQueryInt(
                        "select count(reviewPerid) from def_reviewper where userID=" + userID +
                        " and status=0 and " + PlatformUtils.getEnableEntitySQL("objecttype"));
            } else {
                return dbm.executeQueryInt(
                        "select count(annotateid) from obj_annotateinfo where userID=" + userID +
                        " and status=0 and " + PlatformUtils.getEnableEntitySQL("objecttype"));
            }
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return 0;
    }
}
