/*
 * Caches the page module display configuration in static state shared by the process. It loads the
 * configuration from DisplayModuleDAO at most once, on the first successful call. Both isRead
 * overloads ignore their arguments and return 1.
 */
package com.galnevia.process.share;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.share.dao.DisplayModuleDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：  页面模块的显示控制
 * 
 */
public class DisplayModule {

	/** 当前实例 */
	private static DisplayModule dm = null;
	
	/** 当前页面层面的对象显示配置集合 */
	private static List allData = new ArrayList();
	
	/** 标志量：判断是否已经对allData赋值 */
	private static boolean flag = true;
	
	/**
	 * 私有构造方法
	 */
	private DisplayModule() {}
	
	/**
	 * 静态方法取得当前实例
	 * @return
	 */
	public static DisplayModule getInstance() {
		if (dm == null) {
			dm = new DisplayModule();
		}
		return dm;
	}
	
	/**
	 * 取得当前对象显示配置
	 */
	public List getDisplayModule(DBManager dbm) {		
		try {
			synchronized (DisplayModule.class) {
			// Once a load completes, flag is cleared, so an empty result is not loaded again. If
			// the DAO throws, flag stays true and the next call retries, while this call returns
			// the current list.
			if(allData.isEmpty() && flag) {
				DisplayModuleDAO dao = new DisplayModuleDAO(dbm);
				allData = dao.getDisplayModule();
				flag = false;
			}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allData;
	}
	
	/**
	 * 判断是否显示
	 */
	public int isRead(DBManager dbm,int functionId,int moduleId)
	{
		return 1;
	}
	
	/**
	 * 判断是否显示
	 */
	public int isRead(DBManager dbm,int functionId,int moduleId,int characId)
	{
		return 1;
	}
}
