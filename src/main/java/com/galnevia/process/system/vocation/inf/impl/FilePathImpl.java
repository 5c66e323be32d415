/*
 * Stores a vocation's file name in vocation_file with one immediate insert.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.inf.IFilePath;

import java.sql.SQLException;

public class FilePathImpl implements IFilePath {
  public void insertFilePath(DBManager dbm,String vid,String filename)throws SQLException {
    StringBuffer sql = new StringBuffer("insert into vocation_file (id,filename) values (");
    sql.append(vid).append(",'");
    // Doubles single quotes for the SQL literal; a null name becomes the text null.
    sql.append(String.valueOf(filename).replace("'", "''")).append("')");
    dbm.insert(sql.toString());
  }
}
