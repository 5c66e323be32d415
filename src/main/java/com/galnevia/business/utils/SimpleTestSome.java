/*
 * Command-line entry point that opens a DBManager connection, runs ProjectDAO.trackProject for
 * every pj_baseinfo row with delflag=0, and prints how many were processed. It has no date filter
 * and no per-project catch, so the first failing project ends the loop and only that project id is
 * printed with the error.
 */
package com.galnevia.business.utils;

import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class SimpleTestSome {

	public static void main(String[] args) {
		System.out.println("开始执行所有项目的自动计算功能，当前时间："+(new Date()).toString());        
        DBManager dbManager = new DBManager();
        String projectid = null;
        
        try {
        	dbManager.newConnection();
        	/*按项目代码自动计算*/
        	Iterator it = dbManager.executeQueryVector3("select projectid,projectname from pj_baseinfo where delflag=0").iterator();                      
        	
        	int i=0;
        	while(it.hasNext()){
        		Hashtable record = (Hashtable)it.next();
        		projectid = (String)record.get("projectid".toUpperCase());
        		ProjectDAO projectDAO = new ProjectDAO();

        		projectDAO.trackProject(dbManager,Long.parseLong(projectid));
        		i++;
        		
        	}
        	System.out.println("完成了  "+i+" 个项目的自动汇总计算");
        } catch (Exception e) {
        	System.out.println(projectid+",自动汇总计算时出现了错误"+e.getMessage());
        }finally{
        	// Runs on success and failure alike, so the connection is released even after an
        	// exception.
        	dbManager.closeConnection();
        }

	}


}
