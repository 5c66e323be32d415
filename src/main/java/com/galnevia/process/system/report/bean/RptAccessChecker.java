package com.galnevia.process.system.report.bean;

import com.galnevia.business.utils.DBManager;

/**
 * <p>
 * <b>报表权限检查器接口</b>
 * </p>
 * 
 * <p>
 * 报表权限检查器的接口,针对实际权限表结构编写,对于不同权限数据表结构的应用需要进行复合开发
 * </p>
 * 
 * 
 */
public interface RptAccessChecker {

	/**
	 * <p>检查用户是否有访问特定报表的权限</p>
	 * @param dbmgr
	 * @param rptID
	 * @param userID
	 * @param rptType
	 * @param projectID
	 * @return
	 * @throws Exception
	 */
	public boolean accessCheck(DBManager dbmgr,int rptID,int userID,int rptType,int projectID)throws Exception;
	
	
	/**
	 * <P>获取用户可访问的所有(可管理和普通访问)报表ID数组</P>
	 * @param dbmgr
	 * @param userID
	 * @param rptType
	 * @return
	 * @throws Exception
	 */
	public int[] getAllArrive(DBManager dbmgr,int userID,int rptType,int projectID)throws Exception;
	
	
	/**
	 * <P>获取用户可管理的报表ID数组</P>
	 * @param dbmgr
	 * @param userID
	 * @param rptType
	 * @param projectID
	 * @return
	 * @throws Exception
	 */
	public int[] getAllPreArrive(DBManager dbmgr,int userID,int rptType,int projectID)throws Exception;

	/**
	 * <p>获取特定报表关联的组件</p>
	 * @param dbmgr
	 * @param rptID
	 * @return
	 * @throws Exception
	 */
	public int[] getComponents(DBManager dbmgr,int rptID)throws Exception;
}
