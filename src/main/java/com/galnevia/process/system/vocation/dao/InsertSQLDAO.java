/*
 * Runs the given SQL statements as one batch through the caller's DBManager, returning true on
 * success and false after printing any exception.
 */
package com.galnevia.process.system.vocation.dao;

import com.galnevia.business.utils.DBManager;

import java.util.List;

/**
 * @文件名称:InsertSQLDAO.java
 * @功能概要: 导入业务对象 DAO
 */
public class InsertSQLDAO {
    public boolean InsertSQL(DBManager dbManager, List sqls) {
        try {
            dbManager.executeBatch(sqls);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
