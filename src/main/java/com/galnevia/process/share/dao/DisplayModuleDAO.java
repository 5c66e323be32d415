/*
 * Reads the ids of locked function components from org_functioncomponent through the supplied
 * DBManager.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 已锁定的功能模块
 *
 */
public class DisplayModuleDAO {
    //声明一个全局传进来的变量
    DBManager dbm = null;
    private static ILogger log = LoggerManager.getInstance().create(DisplayModuleDAO.class.getName());
    public DisplayModuleDAO(DBManager dbm) {
        this.dbm = dbm;
    }
    
    /**
     * 得到已经锁定了的模块
     * 
     * @return 被锁定模块的componentid列表
     */
    public List getDisplayModule() {
    	// Returns each COMPONENTID of the rows with islock=1, or an empty list when none match; a
    	// query failure is logged and rethrown unchecked, so callers never receive a partial list.
    	String sql = "select componentid from org_functioncomponent where islock=1";
    	List list = new ArrayList();
    	try{
    		Vector vect = dbm.executeQueryVector3(sql);
			Enumeration contentHt = vect.elements();
			while(contentHt.hasMoreElements()){
				Hashtable mmap = (Hashtable)contentHt.nextElement();
				list.add((String)mmap.get("COMPONENTID"));
			}
    	}catch(Exception e){
    		log.error("获取显示模块是出现错误："+e.getMessage());
    		throw new RuntimeException(e);
    	}
    	return list;
    }
}
