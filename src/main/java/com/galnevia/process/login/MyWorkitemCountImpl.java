/*
 * Counts the work items assigned to one user for one element type through the given DBManager; any
 * exception is logged and yields 0, so a failed query reads the same as no items.
 */
package com.galnevia.process.login;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

/**
 * 用户待办事项类
 *
 */
public class MyWorkitemCountImpl implements IWorkItemCount{

    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    /**
     * 初始化代办事项数量
     *
     * @param dbm
     * @param userId
     * @param elementType
     * @return
     */
    public int initWorkItemCount(DBManager dbm, int userId, String elementType) {
        StringBuffer sql = new StringBuffer();
        // elementType is appended unquoted as both the table suffix and the objectid value: type 5
        // and user 12 give workitem_5 ... assignto=12 ... objectid=5, counting only statuses with
        // delflag 0 and flag other than 2.
        sql.append("select count(id) from workitem_").append(elementType);
        sql.append(" where assignto=").append(userId);
        sql.append(" and objstat in (select statid from workprocess_stat where delflag=0 and flag<>2 and objectid=");
        sql.append(elementType).append(")");
        log.info(sql.toString());
        try {
            return dbm.executeQueryInt(sql.toString());
        } catch (SQLException e) {
            log.error(e.getMessage(),e);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return 0;
    }
}
