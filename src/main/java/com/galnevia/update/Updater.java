package com.galnevia.update;

import com.galnevia.update.mgr.DBM4Update;

import java.io.Serializable;

/**
 * 更新程序需要实现该接口
 */
public interface Updater extends Serializable {
	
	/**
	 * 设置执行更新程序的数据库对象
	 * @param dbUtil
	 */
	void setDBUtil(DBM4Update dbUtil);
	
	/**
	 * 获取uuid
	 * @return
	 */
	String getUUID();
	
	/**
	 * 依赖检查方法
	 * @return
	 */
	boolean dependenceCheck();
	
	/**
	 * 执行更新程序
	 */
	void update() throws Exception;
	
	/**
	 * 回滚程序需执行的操作
	 */
	void rollBack() throws Exception;
	
}
