/*
 * Records a file name against a vocation id in the database.
 */
package com.galnevia.process.system.vocation.inf;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

public interface IFilePath {
    public void insertFilePath(DBManager dbm,String vid,String filename)throws SQLException;
}
