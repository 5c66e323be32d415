/*
 * Writes and reads vocation configuration log entries through LogDAO, using the database manager
 * set on the instance.
 */
package com.galnevia.process.system.vocation.factory;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.dao.LogDAO;

import java.util.List;

public class LogManage {
    public String id="";

    public DBManager dbm=null;
    LogDAO dao=new LogDAO();
    /**
     * Each entry is tagged with the id field, so set id and dbm before the first write.
     */
    public void writeLog(String info){
        dao.writeLog(info,id,dbm);
    }
    /**
     * Reads entries by the id argument, not by the id field.
     */
    public List getLog(String id){
        return dao.getLog(id,dbm);
    }
}
