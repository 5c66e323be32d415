/*
 * Looks up one number for a project in a domain: the largest flag among the access rows (access
 * type 1) whose object matches the project's type and whose id matches the project's current
 * status. The SQL is built by appending, with single quotes in the project id doubled, and run as
 * one aggregate query through the DBManager.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

public class AccessObjStatFlag {

    /**
     * 获取某个工作对象的状态的flag值
     * @param dbm
     * @param ProjectID
     * @param domainId
     * @return
     */
    public static int getObjFlag(DBManager dbm,String ProjectID ,int domainId){
        
        int result = 0;
        StringBuffer buf = new StringBuffer();
        
        
        // Yields 0 when no status row matches; a failed query is raised as an unchecked exception.
        buf.append("select max(sf.flag) as  islock from pj_baseinfo bi,workprocess_access sf ")
        .append(" where sf.objectid=bi.type and sf.accesstype = 1")
        .append(" and bi.currentstatus=sf.accessid ")
        .append(" and bi.projectid='").append(String.valueOf(ProjectID).replace("'", "''")).append("' and sf.domainid=")
        .append(domainId);

        
        
        try {
            result = dbm.executeQueryInt(buf.toString());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
            
        }catch(Exception e1){
            // Runtime exceptions from the query land here too, so every failure reaches the caller
            // as IllegalStateException.
            throw new IllegalStateException(e1);
            
        }
       
        
        return result;
        
        
    }
    
}
