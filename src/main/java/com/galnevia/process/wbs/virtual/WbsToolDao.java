/*
 * Reads and updates rows of tk_baseinfo for one project, matched by mspwbsid, through a DBManager
 * passed in by the caller. Project and task IDs arrive as strings and are parsed to long before
 * they go into the SQL text. The flag update and the name map log failures and return a default,
 * while the single-name lookup rethrows.
 */
package com.galnevia.process.wbs.virtual;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class WbsToolDao {
    /**
     * Logs under the service class's name, so these messages appear alongside WbsToolService's.
     */
    private final static ILogger log = LoggerManager.getInstance().create(
            WbsToolService.class.getName());
    
    /**
     * Sets option2 to 0 on the matching task row and returns dbm.update's count. A bad ID or an
     * SQL error is logged and yields 0, which WbsToolService treats as no name to report.
     */
    public int updateCutt(String projectid, String taskid, DBManager dbm){
        String sql = "";
        int k = 0;
        try {
            sql = "update tk_baseinfo set option2=0 where projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid);
            k = dbm.update(sql);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            log.error(e.getMessage());
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage()+"---"+sql);
        }
        return k;
    }
    
    /**
     * Returns the name from executeQueryString. Unlike the other two methods, any failure,
     * including a non-numeric ID, is rethrown wrapped in a RuntimeException.
     */
    public String getTaskName(String projectid, String taskid, DBManager dbm){
        String sql = "";
        String taskname = "";
        try {
            sql = "SELECT taskname FROM tk_baseinfo where projectid="+Long.parseLong(projectid)+" and mspwbsid="+Long.parseLong(taskid);
            taskname = dbm.executeQueryString(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage()+"---"+sql);
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage()+"---"+sql);
            throw new RuntimeException(e);
        }
        return taskname;
    }
    
    /**
     * Maps each task's mspwbsid, as text, to its name for the whole project. On a parse or SQL
     * error it logs and returns the map filled so far.
     */
    @SuppressWarnings("unchecked")
    public HashMap getTaskNameByProjectId(String projectId, DBManager dbm){
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT mspwbsid taskid,taskname FROM tk_baseinfo ");
        HashMap hm = new HashMap();
        try {
            sql.append("where projectid="+Long.parseLong(projectId));
            Vector v = dbm.executeQueryVector3(sql.toString());
            for(int i = 0; i<v.size();i++){
                Hashtable h = (Hashtable)v.get(i);
                // Each row is read under the keys TASKID and TASKNAME. A null in either throws,
                // and the catch below logs it, so only the earlier rows are kept.
                hm.put(h.get("TASKID").toString(), h.get("TASKNAME").toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage()+"---"+sql);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage()+"---"+sql);
        }
        return hm;
    }
    
    
}
