/*
 * Builds a LogManage bound to one vocation id and database manager, as a new instance on each
 * call.
 */
package com.galnevia.process.system.vocation.factory;

import com.galnevia.business.utils.DBManager;

public class LogManageFactory {
    public static LogManage getLogManage(String id,DBManager dbm){
        LogManage lm=new LogManage();
        lm.id=id;
        lm.dbm=dbm;
        return lm;
    }
}
