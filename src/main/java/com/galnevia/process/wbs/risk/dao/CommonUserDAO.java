/*
 * Searches non-deleted users by login name, employee code, user name and department name,
 * returning one page as CommonUserVO objects, and counts the same matches so callers can page.
 * Both methods build the same WHERE clause from the VO's fields, each passed through escapeSql. A
 * filter changed in one method must change in the other, or the count and the pages drift apart.
 * The caller owns the DBManager; only the static logger is shared.
 */
package com.galnevia.process.wbs.risk.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.risk.vo.CommonUserVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CommonUserDAO {
	
	private static ILogger log = LoggerManager.getInstance().create(CommonUserDAO.class.getName());
	
	public CommonUserDAO()
	{
		
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public List searchDeptRoleUser(DBManager dbm, CommonUserVO vo,int pageNo,int pageSize)throws Exception
	{
		List userList = new ArrayList();
		StringBuffer querySql = new StringBuffer();
		querySql.append("select userID,userName,(select departmentName from dpt_department where departmentID=attachDepartmentID and delFlag=0) as departmentName,");
		querySql.append("employeeCode,email,phoneNumber from org_userInfo ");
		// Login name matches anywhere in the column, while employee code, user name and department
		// name below match only as prefixes. An empty field gives the pattern '%', which leaves
		// that filter open.
		querySql.append("where delFlag=0 and loginname like '%").append(escapeSql(vo.getLonginName())).append("%'");
		querySql.append("and employeeCode like '").append(escapeSql(vo.getEmployeeCode())).append("%' ");
		querySql.append("and userName like '").append(escapeSql(vo.getUserName())).append("%' ");
		// Users whose attachDepartmentID is 0 pass this test whatever department name is given.
		querySql.append("and (attachDepartmentID in (select departmentID from dpt_department where departmentName like '").append(escapeSql(vo.getDepartmentName())).append("%')");
		querySql.append(" or attachDepartmentID=0) order by userName");
		try {
			Vector userVec = dbm.executeQueryVector4(querySql.toString(), pageNo, pageSize);
			Iterator iter = userVec.iterator();
			while(iter.hasNext()){
				CommonUserVO userVo = new CommonUserVO();
				Hashtable userHash = (Hashtable)iter.next();
				
				// Row keys are looked up upper-cased. A missing key or null value makes toString
				// throw, and the catch below logs it and rethrows.
				userVo.setUserid(Integer.parseInt(userHash.get("userID".toUpperCase()).toString()));
				userVo.setUserName(userHash.get("userName".toUpperCase()).toString());
				userVo.setDepartmentName(userHash.get("departmentName".toUpperCase()).toString());
				userVo.setEmployeeCode(userHash.get("employeeCode".toUpperCase()).toString());
				userVo.setEmail(userHash.get("email".toUpperCase()).toString());
				userVo.setPhoneNumber(userHash.get("phoneNumber".toUpperCase()).toString());
				userList.add(userVo);
			}
			
			
		} catch (SQLException e) {
			log.error("searchDeptRoleUser() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+querySql);
			// The rethrown Exception carries only the message, not the original type or cause. The
			// logged SQL is where the failing query can be seen.
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			log.error("searchDeptRoleUser() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+querySql);
			throw new Exception(e.getMessage());
		}
		return userList;
	}
	
	/**
	 * Counts with the same filters as searchDeptRoleUser, without ordering or paging, so the
	 * result is the total that page controls need.
	 */
	public int getTotalCount(DBManager dbm, CommonUserVO vo)throws Exception
	{
		StringBuffer querySql = new StringBuffer();
		querySql.append("select count(userID) as rowTotal from org_userInfo ");
		querySql.append("where delFlag=0 and loginname like '%").append(escapeSql(vo.getLonginName())).append("%' ");
		querySql.append("and employeeCode like '").append(escapeSql(vo.getEmployeeCode())).append("%' ");
		querySql.append("and userName like '").append(escapeSql(vo.getUserName())).append("%' ");
		querySql.append("and (attachDepartmentID in (select departmentID from dpt_department where departmentName like '").append(escapeSql(vo.getDepartmentName())).append("%')");
		querySql.append(" or attachDepartmentID =0)");
		return dbm.executeQueryInt(querySql.toString());
	}
}
