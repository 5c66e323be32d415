/*
 * Builds SQL for user, department, resource-type, role, project and custom-group lookups, runs it
 * through the supplied DBManager, and returns rows either as SearchUserVO lists or as raw
 * Hashtable rows. The paged searches fetch one page, then run a count query with the same filters
 * and store the page count in pageTotal, so getPageTotal reports the most recent paged call on
 * this instance. The department-scoped searches first read two system settings and turn department
 * sequence-key prefixes into an extra attachDepartmentID condition. getUserList routes department,
 * project, resource, group and explicit-user selections into one shared ID list, which
 * getUserInfoList then turns into user rows filtered by role and permission.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.resource.vo.TeamMemberVO;
import com.galnevia.process.share.vo.SearchUserVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SearchUserDAO {
	/**
	 * Every catch block below logs the message, the exception text and the SQL being run before
	 * rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(SearchUserDAO.class.getName());
	/**
	 * Overwritten by each paged search through setPageTotal and left as it was by the non-paged
	 * methods; it stays 0 until a paged search has run on this instance.
	 */
	private int pageTotal;
	/**
	 * Instance helper whose convertInStatement receives a column name and a comma-separated ID
	 * string and supplies the matching list condition for the queries below.
	 */
	SQLUtils sqlUtils = new SQLUtils();

	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal: a'b becomes a''b.
	 * Percent and underscore are left unchanged, so they still act as LIKE wildcards. A null
	 * passes through, and string concatenation then writes the text null into the pattern.
	 */
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Ceiling division of rows by page size. For 45 rows and size 20, 45 % 20 is 5, so the result
	 * is 45 / 20 + 1 = 3; for 40 rows it is exactly 2; for 0 rows it is 0. A page size of 0 throws
	 * ArithmeticException.
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		if (rowTotal % pageSize == 0) {
			pageTotal = rowTotal / pageSize;
		} else {
			pageTotal = (rowTotal / pageSize) + 1;
		}
	}

	/**
	 * Runs caller-built SQL and returns the single Hashtable that executeQueryHashtable produces.
	 * The result is never null.
	 */
	public Hashtable getProjectFromDateAndEndDate(DBManager conn, String strSql) throws Exception {
		Hashtable rst = new Hashtable();
		try {
			// The empty Hashtable created above is discarded here; the null check below restores
			// an empty one when the query yields nothing.
			rst = conn.executeQueryHashtable(strSql);
			if (rst == null)
				rst = new Hashtable();
			return rst;
		} catch (Exception e) {
			log.error("getProjectFromDateAndEndDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			// Only the message is carried into the new exception, so the original type and stack
			// trace survive only in the log line.
			throw new Exception(e.getMessage());
		}
	}
	
	/**鼠标点击团队成员/资源主管/资源访问控制——列出所有内部用户*/
	public List getResourceTeamAccessControlUser(DBManager conn,SearchUserVO userVO, String strSql,String countStrSql) throws Exception{
		// Pages through caller-supplied user SQL and builds one SearchUserVO per row, attaching
		// each user's assignment list. countStrSql must count the same rows as strSql without
		// paging, because its result alone sets pageTotal.
		Vector vec = null;
		List userVOList = new ArrayList();
		try {
			// The ordering clause is appended here, so strSql must end with its WHERE part and
			// must not carry its own ORDER BY. The page number and size come from userVO.
			vec = conn.executeQueryVector4(strSql + " order by userName ",userVO.getPageNo(),userVO.getPageSize());
			Iterator it = vec.iterator();
			while (it.hasNext()) {
				SearchUserVO eachVO = new SearchUserVO();
				Hashtable rst = (Hashtable) it.next();
				// Row lookups use upper-case column names. These four columns are read without a
				// null check: Hashtable cannot hold null values, so a missing column returns null
				// and toString throws NullPointerException, which the generic catch below logs and
				// rethrows.
				eachVO.setUserID(rst.get("userID".toUpperCase()).toString());
				eachVO.setUserName(rst.get("userName".toUpperCase()).toString());
				eachVO.setEmployeeCode(rst.get("employeeCode".toUpperCase()).toString());
				eachVO.setDescription(rst.get("description".toUpperCase()).toString());
				// Runs one extra query per listed user, so a page of 20 users costs 20 assignment
				// queries on top of the page and count queries.
				eachVO.setUserMember(getUserMember(Integer.parseInt(rst.get("userID".toUpperCase()).toString()),conn));
				// Optional columns fall back to an empty string when absent from the row.
				eachVO.setDepartmentowner(rst.get("departmentowner".toUpperCase())==null?"":rst.get("departmentowner".toUpperCase()).toString());
				eachVO.setDepartmentName(rst.get("departmentname".toUpperCase())==null?"":rst.get("departmentname".toUpperCase()).toString());
				eachVO.setEmail(rst.get("email".toUpperCase())==null?"":rst.get("email".toUpperCase()).toString());
				eachVO.setPhoneNumber(rst.get("phonenumber".toUpperCase())==null?"":rst.get("phonenumber".toUpperCase()).toString());
				eachVO.setResourceTypeName(rst.get("resourcetypename".toUpperCase())==null?"":rst.get("resourcetypename".toUpperCase()).toString());
				userVOList.add(eachVO);
			}
			// The count runs only after the whole page was mapped; if mapping fails, pageTotal
			// keeps its previous value.
			int rowtotal = conn.executeQueryInt(countStrSql);
			setPageTotal(rowtotal, userVO.getPageSize());
			return userVOList;
		} catch (SQLException e) {
			log.error("getResourceTeamAccessControlUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			// Unlike the generic branch, this keeps the SQLException type for callers that catch
			// it separately.
			throw new SQLException(e.getMessage());
		} catch (Exception e) {
			log.error("getResourceTeamAccessControlUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Pages through users matching role, permission, inside/outside, code, name, login and
	 * department-name filters, then counts the same set to set pageTotal. When admintrackmode is 1
	 * and attend is 1, 0 or 3, the user given by commonUserID also limits which attachDepartmentID
	 * values are visible; any other attend value, or another admintrackmode, adds no department
	 * scope.
	 */
	public List searchDeptRoleUser(DBManager conn, SearchUserVO pageVO,String attend,String commonUserID) throws Exception {
		List userList = new ArrayList();
		String layerStr = "";
		// Read before the try block, so a failure here propagates without the log line the catch
		// blocks write.
		int admintrackmode = conn.executeQueryInt("select admintrackmode from cfg_system");
		// The setting's paraname column is read as an int; it sets how many four-character blocks
		// of a sequence key form the shared prefix in modes 0 and 3.
		int layer = conn.executeQueryInt("select paraname from cfg_dictionarypara where paratypename='CFG_SEARCHLAY' and paravalue='1'");
		if(admintrackmode==1){//按受设查询级数限制
			// Mode 1 scopes by every department listed for the user in ORG_USERWORKDEPARTMENT,
			// widened to each department whose sequence key begins with that department's key.
			if(attend.equals("1"))//按分管部门查询下属人员
			{
				//按分管部门查询       下属部门的权限设置
				//查询部门的下级部门
				String sql = "select departmentid from ORG_USERWORKDEPARTMENT where userid="+commonUserID;
				// The list is seeded with 0, so the IN condition always includes department 0 and
				// is never empty, even when the user has no work departments.
				String departmentidstr = "0,",sequencekey="";
				Vector departmentidVec = conn.executeQueryVector3(sql);
				Iterator departmentidIT = departmentidVec.iterator();
				while(departmentidIT.hasNext()) {
					Hashtable itemHST = (Hashtable)departmentidIT.next();
					// Throws NumberFormatException if a departmentid value is not an integer,
					// which ends the search.
					int departmentid = Integer.parseInt(itemHST.get("departmentid".toUpperCase()).toString());

					sql = "select sequencekey from dpt_department where departmentid="+departmentid;
					// One key lookup per listed department; the LIKE below then matches that key
					// and every longer key that starts with it.
					sequencekey = conn.executeQueryString(sql);
					

					// Deleted departments (delFlag other than 0) are excluded. A department
					// reached from two work departments is appended twice, which leaves the IN
					// result unchanged.
					sql = "select departmentID from dpt_department where delFlag=0 and sequencekey like '" + sequencekey + "%'";
					Vector tempDepartmentidVec = conn.executeQueryVector3(sql);
					Iterator tempDepartmentidIT = tempDepartmentidVec.iterator();
					while(tempDepartmentidIT.hasNext()) {
						Hashtable tempDepartmentidHST = (Hashtable)tempDepartmentidIT.next();
						String tempDepartmentidStr = tempDepartmentidHST.get("departmentID".toUpperCase()).toString();
						departmentidstr += tempDepartmentidStr + ",";
					};//end of while
				};//end of while
				// Strips the trailing comma: "0,12,15," becomes "0,12,15". In this branch the seed
				// makes the string non-empty, so the condition is always added.
				if(!departmentidstr.equals("")) {
					departmentidstr = departmentidstr.substring(0,departmentidstr.length()-1);
					layerStr = layerStr + " and " + sqlUtils.convertInStatement("attachDepartmentID",departmentidstr);//层次模式条件串
				};
			}
			else if(attend.equals("0"))//查询部门的上级部门
			{
				//层次权限
				String sql = "select b.sequencekey from org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and  userid='"+commonUserID+"'";
				// Mode 0 takes the key of the user's own attached department and widens it to
				// every department that shares its first layer*4 characters.
				Vector departmentidVec = conn.executeQueryVector3(sql);
				Iterator departmentidIT = departmentidVec.iterator();
				// Seeded empty, unlike modes 1 and 3: if no key qualifies, no department condition
				// is added and the search is not scoped at all.
				String departmentidstr = "",sequencekeyParent="";
				while(departmentidIT.hasNext()) {
					Hashtable itemHST = (Hashtable)departmentidIT.next();
					String sequencekey = itemHST.get("sequencekey".toUpperCase()).toString();
					// With layer 2, a key shorter than 8 characters is skipped; substring below
					// would otherwise throw StringIndexOutOfBoundsException.
					if(sequencekey.length()<layer*4){
						//部门序列键长度不足layer*4时跳过
						continue;
					}
					int startPoint = layer*4;
					// With layer 2, only the first 8 characters are kept, so the LIKE matches
					// every non-deleted department whose key starts with those 8 characters.
					sequencekeyParent = sequencekey.substring(0,startPoint);
					sql = "select departmentID from dpt_department where delFlag=0 and sequencekey like '" + sequencekeyParent + "%'";
					Vector tempDepartmentidVec = conn.executeQueryVector3(sql);
					Iterator tempDepartmentidIT = tempDepartmentidVec.iterator();
					while(tempDepartmentidIT.hasNext()) {
						Hashtable tempDepartmentidHST = (Hashtable)tempDepartmentidIT.next();
						String tempDepartmentidStr = tempDepartmentidHST.get("departmentID".toUpperCase()).toString();
						departmentidstr += tempDepartmentidStr + ",";
					};//end of while
				}
				// Reached with a non-empty string only when at least one department matched the
				// prefix.
				if(!departmentidstr.equals("")) {
					departmentidstr = departmentidstr.substring(0,departmentidstr.length()-1);
					layerStr += " and " + sqlUtils.convertInStatement("attachDepartmentID",departmentidstr);//层次模式条件串
				};
			}
			else if(attend.equals("3"))//按所属部门权限控制
			{
				//按所属部门的层级查询下属部门
				String sql = "select b.sequencekey from org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and  userid='"+commonUserID+"'";
				// Mode 3 uses the same prefix rule as mode 0 but seeds the list with 0, so if no
				// key qualifies the user sees only department 0 instead of everyone.
				Vector departmentidVec = conn.executeQueryVector3(sql);
				Iterator departmentidIT = departmentidVec.iterator();
				// The seed is what separates this branch from mode 0: with no qualifying key the
				// condition becomes department 0 alone rather than being left out.
				String departmentidstr = "0,",sequencekey="";
				while(departmentidIT.hasNext()) {
					Hashtable itemHST = (Hashtable)departmentidIT.next();
					String sequencekeyP = itemHST.get("sequencekey".toUpperCase()).toString();
					if(sequencekeyP.length()<layer*4){
						//部门序列键长度不足layer*4时跳过
						continue;
					}
					int startPoint = layer*4;
					sequencekeyP = sequencekeyP.substring(0,startPoint);
					
					sequencekey = sequencekeyP;
					

					sql = "select departmentID from dpt_department where delFlag=0 and sequencekey like '" + sequencekey + "%'";
					Vector tempDepartmentidVec = conn.executeQueryVector3(sql);
					Iterator tempDepartmentidIT = tempDepartmentidVec.iterator();
					while(tempDepartmentidIT.hasNext()) {
						Hashtable tempDepartmentidHST = (Hashtable)tempDepartmentidIT.next();
						String tempDepartmentidStr = tempDepartmentidHST.get("departmentID".toUpperCase()).toString();
						departmentidstr += tempDepartmentidStr + ",";
					};//end of while
				};//end of while
				if(!departmentidstr.equals("")) {
					departmentidstr = departmentidstr.substring(0,departmentidstr.length()-1);
					layerStr = layerStr + " and " + sqlUtils.convertInStatement("attachDepartmentID",departmentidstr);//层次模式条件串
				};
			}
		}
		
		// The list query starts here; the count query in the try block must repeat every filter
		// added from here on so that pageTotal matches the listed rows.
		StringBuffer strSql = new StringBuffer();
		// The column aliased departmentName holds dpt_department.departmentowner of the attached,
		// non-deleted department, not its name.
		strSql.append("select nvl(offlineusr,0) offlineusr,userID,userName,(select departmentowner from dpt_department where departmentID=attachDepartmentID and delFlag=0) as departmentName,employeeCode,email,phoneNumber,description,resourceTypeID from org_userInfo ");
		// "where 1=1" gives each later clause a WHERE to attach to with a leading "and".
		if (pageVO.getRoleID().equals("0"))//未指定角色
			strSql.append("where 1=1 ");
		else {
			// With functionID "0", users holding the given role match. Otherwise, users in any
			// role granting one of the listed component IDs at or above the requested access level
			// match, and the chosen roleID itself is not part of that filter.
			if (pageVO.getFunctionID().equals("0"))//指定"全部"操作权
				strSql.append("where userID in (select userID from org_userRoleInfo where roleID=" + pageVO.getRoleID() + ") ");
			else//指定某种操作权或"无"操作权（表示可以查看）
				strSql.append("where userID in (select userID from org_userRoleInfo where roleID in (select roleID from org_roleAccess where componentID in (" + pageVO.getFunctionID()
						+ ") and accesslevel >=" + pageVO.getAccessLevel() + ")) ");
		}
		//是否是内部人员：2表示两个都要
		if(pageVO.getUserFrom()!=2)
			strSql.append(" and isInside="+pageVO.getUserFrom());
	
		// Each text filter wraps the escaped value in % on both sides, so an empty value matches
		// every row; NVL makes a null employee code compare as 0.
		strSql.append("and delFlag=0 and NVL(employeeCode,0) like '%" + escapeSql(pageVO.getEmployeeCode()) + "%' and userName like '%" + escapeSql(pageVO.getUserName()) + "%' and loginname like '%"+escapeSql(pageVO.getLoginName())+"%' ");
		
		// getDepartmentName must not be null here, because trim is called on it directly.
		if (!pageVO.getDepartmentName().trim().equals("")){
			strSql.append("and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%" + escapeSql(pageVO.getDepartmentName()) + "%') ");
		}
		// Adds the department scope built above, or nothing when layerStr is empty.
		strSql.append(layerStr);//层次模式
		strSql.append("order by userName");
		SearchUserVO tmpPageVO = null;
		Vector userVec = null;
		try {
			// Fetches one page using the page number and page size from pageVO.
			userVec = conn.executeQueryVector4(strSql.toString(),pageVO.getPageNo(),pageVO.getPageSize());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				tmpPageVO = new SearchUserVO();
				Hashtable userHST = (Hashtable) it.next();
				// nvl in the SELECT makes offlineusr 0 rather than absent, so this parse only
				// fails on non-numeric data.
				tmpPageVO.setOfflineusr(Integer.parseInt(userHST.get("offlineusr".toUpperCase()).toString()));
				tmpPageVO.setUserID(userHST.get("userID".toUpperCase()).toString());
				tmpPageVO.setUserName(userHST.get("userName".toUpperCase()).toString());
				// Stores the departmentowner value selected under the departmentName alias.
				tmpPageVO.setDepartmentName(userHST.get("departmentName".toUpperCase()).toString());
				tmpPageVO.setEmployeeCode(userHST.get("employeeCode".toUpperCase()).toString());
				tmpPageVO.setEmail(userHST.get("email".toUpperCase()).toString());
				tmpPageVO.setPhoneNumber(userHST.get("phoneNumber".toUpperCase()).toString());
				tmpPageVO.setDescription(userHST.get("Description".toUpperCase()).toString());
				// A missing or non-numeric resourceTypeID throws, and the whole search fails
				// through the generic catch.
				tmpPageVO.setResourceTypeID(Integer.parseInt(userHST.get("resourceTypeID".toUpperCase()).toString()));
				userList.add(tmpPageVO);
			};
			// Rebuilds the same filters without ORDER BY. The exact paging total depends on this
			// block staying in step with the list query above.
			strSql = new StringBuffer();
			strSql.append("select count(userID) as rowTotal from org_userInfo ");
			if (pageVO.getRoleID().equals("0"))//未指定角色
				strSql.append("where 1=1 ");
			else {
				if (pageVO.getFunctionID().equals("0"))//指定"全部"操作权
					strSql.append("where userID in (select userID from org_userRoleInfo where roleID=" + pageVO.getRoleID() + ") ");
				else//指定某种操作权或"无"操作权（表示可以查看）
					strSql.append("where userID in (select userID from org_userRoleInfo where roleID in (select roleID from org_roleAccess where componentID in (" + pageVO.getFunctionID()
					+ ") and accesslevel >=" + pageVO.getAccessLevel() + ")) ");}
			if(pageVO.getUserFrom()!=2)
				strSql.append(" and isInside="+pageVO.getUserFrom()+" ");
			strSql.append("and delFlag=0 and NVL(employeeCode,0) like '%" + escapeSql(pageVO.getEmployeeCode()) + "%' and userName like '%" + escapeSql(pageVO.getUserName()) + "%'  and loginname like '%"+escapeSql(pageVO.getLoginName())+"%' ");
			if (!pageVO.getDepartmentName().trim().equals("")){
				strSql.append("and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%" + escapeSql(pageVO.getDepartmentName()) + "%') ");
			}
			strSql.append(layerStr);
			// pageTotal is updated only after both queries succeed; any earlier failure leaves the
			// previous value.
			setPageTotal(conn.executeQueryInt(strSql.toString()), pageVO.getPageSize());
			return userList;
		} catch (SQLException e) {
			log.error("searchDeptRoleUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			// Here an SQLException is rethrown as a plain Exception, so callers cannot tell it
			// from other failures by type.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchDeptRoleUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
	}
	/*获得用户的任务安排信息*/
	private List getUserMember(int userid,DBManager conn) throws SQLException, Exception {
	   	// Returns one TeamMemberVO per pj_assignment row of the user, carrying the forecast start
	   	// and end values as strings; an empty list when the user has none.
	   	List userMemberList = new ArrayList();
	   	// Ordered by assignmentid, so the list follows assignment order, not date order.
	   	String strSql = "select * from pj_assignment where userid="+userid+" order by assignmentid";
	   	Vector userVec = conn.executeQueryVector3(strSql);
	   	Iterator it = userVec.iterator();
	   	while(it.hasNext()){
	   		TeamMemberVO temamemberVO = new TeamMemberVO();
	   		Hashtable userHST = (Hashtable) it.next();
	   		temamemberVO.setUserid(userid);
	   		// Both forecast columns must be present; a missing one makes toString throw and fails
	   		// the caller's whole search.
	   		temamemberVO.setUserstart(userHST.get("forecaststartdate".toUpperCase()).toString());
	   		temamemberVO.setUserend(userHST.get("forecastenddate".toUpperCase()).toString());
	   		userMemberList.add(temamemberVO);
	   	}
	   	return userMemberList;
	  }
	/**查询文档订阅人*/
	public List getAnnotUsers(DBManager conn,SearchUserVO userVO, String strSql,String countStrSql) throws Exception{
		// Same paging and mapping as getResourceTeamAccessControlUser but without department owner
		// and resource type, and strSql is run exactly as given, so any ordering must already be
		// part of it. countStrSql sets pageTotal.
		Vector vec = null;
		List userVOList = new ArrayList();
		try {      
			// toString on a String returns the same text.
			vec = conn.executeQueryVector4(strSql.toString(),userVO.getPageNo(),userVO.getPageSize());
			Iterator it = vec.iterator();
			while (it.hasNext()) {
				SearchUserVO eachVO = new SearchUserVO();
				Hashtable rst = (Hashtable) it.next();
				eachVO.setUserID(rst.get("userID".toUpperCase()).toString());
				eachVO.setUserName(rst.get("userName".toUpperCase()).toString());
				eachVO.setEmployeeCode(rst.get("employeeCode".toUpperCase()).toString());
				eachVO.setDescription(rst.get("description".toUpperCase()).toString());
				eachVO.setUserMember(getUserMember(Integer.parseInt(rst.get("userID".toUpperCase()).toString()),conn));
				eachVO.setDepartmentName(rst.get("departmentname".toUpperCase())==null?"":rst.get("departmentname".toUpperCase()).toString());
				eachVO.setEmail(rst.get("email".toUpperCase())==null?"":rst.get("email".toUpperCase()).toString());
				eachVO.setPhoneNumber(rst.get("phonenumber".toUpperCase())==null?"":rst.get("phonenumber".toUpperCase()).toString());
				userVOList.add(eachVO);
			}
			// As above, pageTotal comes only from the caller's count SQL and is set after the page
			// is mapped.
			int rowtotal = conn.executeQueryInt(countStrSql);
			setPageTotal(rowtotal, userVO.getPageSize());
			return userVOList;
		} catch (SQLException e) {
			log.error("getResourceTeamAccessControlUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new SQLException(e.getMessage());
		} catch (Exception e) {
			log.error("getResourceTeamAccessControlUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
	}
	/**查询文档订阅人*/
	public ArrayList getAnnotSUsers(DBManager conn,String subscribeUsers) throws Exception{
		// Resolves a comma-separated list of user IDs to non-deleted users without paging, so
		// pageTotal is not touched.
		ArrayList list = new ArrayList();
		// An empty string returns at once without querying; a null argument throws
		// NullPointerException here.
		if(subscribeUsers.length()==0)
			return list;
		Vector vec = null;
		// The department name comes from a correlated subquery and is absent for users whose
		// attached department has no row, which the null check below turns into "".
		String strSql = "select userID,UserName,Description,EmployeeCode,PHONENUMBER,EMAIL,(select departmentname from dpt_department where departmentid=org_userinfo.attachDepartmentID) departmentname from org_userinfo where org_userinfo.delflag=0 and "+ sqlUtils.convertInStatement("userid",subscribeUsers);
		try {      
			vec = conn.executeQueryVector3(strSql.toString());
			Iterator it = vec.iterator();
			while (it.hasNext()) {
				SearchUserVO eachVO = new SearchUserVO();
				Hashtable rst = (Hashtable) it.next();
				
				eachVO.setUserID(rst.get("userID".toUpperCase()).toString());
				eachVO.setUserName(rst.get("userName".toUpperCase()).toString());
				eachVO.setEmployeeCode(rst.get("employeeCode".toUpperCase()).toString());
				eachVO.setDescription(rst.get("description".toUpperCase()).toString());
				// As in the paged variants, each returned user costs one more query for
				// assignments.
				eachVO.setUserMember(getUserMember(Integer.parseInt(rst.get("userID".toUpperCase()).toString()),conn));
				eachVO.setDepartmentName(rst.get("departmentname".toUpperCase())==null?"":rst.get("departmentname".toUpperCase()).toString());
				eachVO.setEmail(rst.get("email".toUpperCase())==null?"":rst.get("email".toUpperCase()).toString());
				eachVO.setPhoneNumber(rst.get("phonenumber".toUpperCase())==null?"":rst.get("phonenumber".toUpperCase()).toString());
				list.add(eachVO);
			}
			return list;
		} catch (SQLException e) {
			log.error("getAnnotSUsers() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new SQLException(e.getMessage());
		} catch (Exception e) {
			log.error("getAnnotSUsers() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Same search as searchDeptRoleUser, including the scope modes driven by attend and
	 * commonUserID, with one more department filter. When departmentid is positive, deptCon true
	 * matches that department and every department whose sequence key starts with its key; deptCon
	 * false matches only users attached to exactly that department. When departmentid is 0 or
	 * less, the department-name filter applies instead.
	 */
	public List searchDeptRoleUserWithInSubDeptCondition(DBManager conn, SearchUserVO pageVO,String attend,String commonUserID,int departmentid,boolean deptCon) throws Exception {
		List userList = new ArrayList();
		String layerStr = "";
		int admintrackmode = conn.executeQueryInt("select admintrackmode from cfg_system");
		int layer = conn.executeQueryInt("select paraname from cfg_dictionarypara where paratypename='CFG_SEARCHLAY' and paravalue='1'");
		// The three attend branches below build layerStr exactly as in searchDeptRoleUser,
		// including the 0 seed in modes 1 and 3 and the empty seed in mode 0.
		if(admintrackmode==1){//按受设查询级数限制
			if(attend.equals("1"))//按分管部门查询下属人员
			{
				//按分管部门查询       下属部门的权限设置
				//查询部门的下级部门
				String sql = "select departmentid from ORG_USERWORKDEPARTMENT where userid="+commonUserID;
				// Seeded with 0, so the condition always contains department 0.
				String departmentidstr = "0,",sequencekey="";
				Vector departmentidVec = conn.executeQueryVector3(sql);
				Iterator departmentidIT = departmentidVec.iterator();
				while(departmentidIT.hasNext()) {
					Hashtable itemHST = (Hashtable)departmentidIT.next();
					int tmpdepartmentid = Integer.parseInt(itemHST.get("departmentid".toUpperCase()).toString());

					sql = "select sequencekey from dpt_department where departmentid="+tmpdepartmentid;
					sequencekey = conn.executeQueryString(sql);
					

					sql = "select departmentID from dpt_department where delFlag=0 and sequencekey like '" + sequencekey + "%'";
					Vector tempDepartmentidVec = conn.executeQueryVector3(sql);
					Iterator tempDepartmentidIT = tempDepartmentidVec.iterator();
					while(tempDepartmentidIT.hasNext()) {
						Hashtable tempDepartmentidHST = (Hashtable)tempDepartmentidIT.next();
						String tempDepartmentidStr = tempDepartmentidHST.get("departmentID".toUpperCase()).toString();
						departmentidstr += tempDepartmentidStr + ",";
					};//end of while
				};//end of while
				if(!departmentidstr.equals("")) {
					departmentidstr = departmentidstr.substring(0,departmentidstr.length()-1);
					layerStr = layerStr + " and " + sqlUtils.convertInStatement("attachDepartmentID",departmentidstr);//层次模式条件串
				};
			}
			else if(attend.equals("0"))//查询部门的上级部门
			{
				//层次权限
				String sql = "select b.sequencekey from org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and  userid='"+commonUserID+"'";
				Vector departmentidVec = conn.executeQueryVector3(sql);
				Iterator departmentidIT = departmentidVec.iterator();
				// Empty seed: no qualifying key means no department scope at all.
				String departmentidstr = "",sequencekeyParent="";
				while(departmentidIT.hasNext()) {
					Hashtable itemHST = (Hashtable)departmentidIT.next();
					String sequencekey = itemHST.get("sequencekey".toUpperCase()).toString();
					if(sequencekey.length()<layer*4){
						//部门序列键长度不足layer*4时跳过
						continue;
					}
					int startPoint = layer*4;
					sequencekeyParent = sequencekey.substring(0,startPoint);
					sql = "select departmentID from dpt_department where delFlag=0 and sequencekey like '" + sequencekeyParent + "%'";
					Vector tempDepartmentidVec = conn.executeQueryVector3(sql);
					Iterator tempDepartmentidIT = tempDepartmentidVec.iterator();
					while(tempDepartmentidIT.hasNext()) {
						Hashtable tempDepartmentidHST = (Hashtable)tempDepartmentidIT.next();
						String tempDepartmentidStr = tempDepartmentidHST.get("departmentID".toUpperCase()).toString();
						departmentidstr += tempDepartmentidStr + ",";
					};//end of while
				}
				if(!departmentidstr.equals("")) {
					departmentidstr = departmentidstr.substring(0,departmentidstr.length()-1);
					layerStr += " and " + sqlUtils.convertInStatement("attachDepartmentID",departmentidstr);//层次模式条件串
				};
			}
			else if(attend.equals("3"))//按所属部门权限控制
			{
				//按所属部门的层级查询下属部门
				String sql = "select b.sequencekey from org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and  userid='"+commonUserID+"'";
				Vector departmentidVec = conn.executeQueryVector3(sql);
				Iterator departmentidIT = departmentidVec.iterator();
				// Seed 0: no qualifying key narrows the scope to department 0.
				String departmentidstr = "0,",sequencekey="";
				while(departmentidIT.hasNext()) {
					Hashtable itemHST = (Hashtable)departmentidIT.next();
					String sequencekeyP = itemHST.get("sequencekey".toUpperCase()).toString();
					if(sequencekeyP.length()<layer*4){
						//部门序列键长度不足layer*4时跳过
						continue;
					}
					int startPoint = layer*4;
					sequencekeyP = sequencekeyP.substring(0,startPoint);
					
					sequencekey = sequencekeyP;
					

					sql = "select departmentID from dpt_department where delFlag=0 and sequencekey like '" + sequencekey + "%'";
					Vector tempDepartmentidVec = conn.executeQueryVector3(sql);
					Iterator tempDepartmentidIT = tempDepartmentidVec.iterator();
					while(tempDepartmentidIT.hasNext()) {
						Hashtable tempDepartmentidHST = (Hashtable)tempDepartmentidIT.next();
						String tempDepartmentidStr = tempDepartmentidHST.get("departmentID".toUpperCase()).toString();
						departmentidstr += tempDepartmentidStr + ",";
					};//end of while
				};//end of while
				if(!departmentidstr.equals("")) {
					departmentidstr = departmentidstr.substring(0,departmentidstr.length()-1);
					layerStr = layerStr + " and " + sqlUtils.convertInStatement("attachDepartmentID",departmentidstr);//层次模式条件串
				};
			}
		}
		
		StringBuffer strSql = new StringBuffer();
		strSql.append("select nvl(offlineusr,0) offlineusr,userID,userName,(select departmentowner from dpt_department where departmentID=attachDepartmentID and delFlag=0) as departmentName,employeeCode,email,phoneNumber,description,resourceTypeID from org_userInfo ");
		if (pageVO.getRoleID().equals("0"))//未指定角色
			strSql.append("where 1=1 ");
		else {
			if (pageVO.getFunctionID().equals("0"))//指定"全部"操作权
				strSql.append("where userID in (select userID from org_userRoleInfo where roleID=" + pageVO.getRoleID() + ") ");
			else//指定某种操作权或"无"操作权（表示可以查看）
				strSql.append("where userID in (select userID from org_userRoleInfo where roleID in (select roleID from org_roleAccess where componentID in (" + pageVO.getFunctionID()
						+ ") and accesslevel >=" + pageVO.getAccessLevel() + ")) ");
		}
		//是否是内部人员：2表示两个都要
		if(pageVO.getUserFrom()!=2)
			strSql.append(" and isInside="+pageVO.getUserFrom());
	
		// Starts with a space, so it joins cleanly after either the role clause or the isInside
		// clause.
		strSql.append(" and delFlag=0 and NVL(employeeCode,0) like '%" + escapeSql(pageVO.getEmployeeCode()) + "%' and userName like '%" + escapeSql(pageVO.getUserName()) + "%' and loginname like '%"+escapeSql(pageVO.getLoginName())+"%' ");
		
		//部门条件：本部门，或者本部门及下面的部门
		if(departmentid>0){
			// deptCon chooses between the department with everything under its key prefix and the
			// department alone.
			if(deptCon){
				// Looks up the selected department's key; the EXISTS subquery then keeps users
				// whose attached department's key begins with it.
				String tmpSequencKey = conn.executeQueryString("select sequencekey from dpt_department where departmentid="+departmentid);
				strSql.append(" and exists(select aaa.departmentid from dpt_department aaa "+
							"\t\t\twhere aaa.departmentid=attachdepartmentid and aaa.sequencekey like '"+tmpSequencKey+"%')"
						);
			}
			else{
				// Exact match only; users in departments below it are not included.
				strSql.append(" and attachDepartmentID = " + departmentid);
			}
		}else if (pageVO.getDepartmentName() != null && !"".equals(pageVO.getDepartmentName()))//departmentName
			layerStr +=" and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%" + escapeSql(pageVO.getDepartmentName()) + "%' and delFlag=0)";

		// layerStr now also carries the department-name filter when departmentid is 0 or less; the
		// name filter here also excludes deleted departments, unlike the one in
		// searchDeptRoleUser.
		strSql.append(layerStr);//层次模式
		strSql.append("order by userName");
		SearchUserVO tmpPageVO = null;
		Vector userVec = null;
		try {
			// Fetches the page using pageVO's page number and size; the row mapping below matches
			// searchDeptRoleUser field for field.
			userVec = conn.executeQueryVector4(strSql.toString(),pageVO.getPageNo(),pageVO.getPageSize());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				tmpPageVO = new SearchUserVO();
				Hashtable userHST = (Hashtable) it.next();
				tmpPageVO.setOfflineusr(Integer.parseInt(userHST.get("offlineusr".toUpperCase()).toString()));
				tmpPageVO.setUserID(userHST.get("userID".toUpperCase()).toString());
				tmpPageVO.setUserName(userHST.get("userName".toUpperCase()).toString());
				tmpPageVO.setDepartmentName(userHST.get("departmentName".toUpperCase()).toString());
				tmpPageVO.setEmployeeCode(userHST.get("employeeCode".toUpperCase()).toString());
				tmpPageVO.setEmail(userHST.get("email".toUpperCase()).toString());
				tmpPageVO.setPhoneNumber(userHST.get("phoneNumber".toUpperCase()).toString());
				tmpPageVO.setDescription(userHST.get("Description".toUpperCase()).toString());
				tmpPageVO.setResourceTypeID(Integer.parseInt(userHST.get("resourceTypeID".toUpperCase()).toString()));
				userList.add(tmpPageVO);
			};
			// The count query repeats the role, isInside, text and department filters so pageTotal
			// matches the list.
			strSql = new StringBuffer();
			strSql.append("select count(userID) as rowTotal from org_userInfo ");
			if (pageVO.getRoleID().equals("0"))//未指定角色
				strSql.append("where 1=1 ");
			else {
				if (pageVO.getFunctionID().equals("0"))//指定"全部"操作权
					strSql.append("where userID in (select userID from org_userRoleInfo where roleID=" + pageVO.getRoleID() + ") ");
				else//指定某种操作权或"无"操作权（表示可以查看）
					strSql.append("where userID in (select userID from org_userRoleInfo where roleID in (select roleID from org_roleAccess where componentID in (" + pageVO.getFunctionID()
					+ ") and accesslevel >=" + pageVO.getAccessLevel() + ")) ");}
			if(pageVO.getUserFrom()!=2)
				strSql.append(" and isInside="+pageVO.getUserFrom()+" ");
			strSql.append("and delFlag=0 and NVL(employeeCode,0) like '%" + escapeSql(pageVO.getEmployeeCode()) + "%' and userName like '%" + escapeSql(pageVO.getUserName()) + "%'  and loginname like '%"+escapeSql(pageVO.getLoginName())+"%' ");
			// Repeats the department choice, running the key lookup a second time when deptCon is
			// set.
			if(departmentid>0){
				if(deptCon){
					String tmpSequencKey = conn.executeQueryString("select sequencekey from dpt_department where departmentid="+departmentid);
					strSql.append(" and exists(select aaa.departmentid from dpt_department aaa "+
								"\t\t\twhere aaa.departmentid=attachdepartmentid and aaa.sequencekey like '"+tmpSequencKey+"%')"
							);
				}
				else{
					strSql.append(" and attachDepartmentID = " + departmentid);
				}
			}
			else if (pageVO.getDepartmentName() != null && !"".equals(pageVO.getDepartmentName()))//departmentName
				layerStr +=" and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%" + escapeSql(pageVO.getDepartmentName()) + "%' and delFlag=0)";
			
			strSql.append(layerStr);
			// pageTotal is set only after both queries succeed.
			setPageTotal(conn.executeQueryInt(strSql.toString()), pageVO.getPageSize());
			return userList;
		} catch (SQLException e) {
			// Each failure is written to standard error as well as to the log.
			e.printStackTrace();
			log.error("searchDeptRoleUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("searchDeptRoleUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Returns the non-deleted departments whose superior is departmentID, ordered by sequence key,
	 * as raw Hashtable rows with every column.
	 */
	public ArrayList getDepartmentTree(DBManager conn,
			String departmentID, 
			String isChargerNeed) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		// departmentID is placed into the SQL unquoted, so it must be numeric text; an empty value
		// makes the query fail.
		strSql.append("select * from dpt_department where delflag = 0 and superiordepartmentid = " + departmentID + " order by sequencekey");
		try {
			Vector departmentVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = departmentVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getDepartmentTree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}

	/**
	 * Returns every resource type row with the listed columns, ordered by ID, as raw Hashtables.
	 */
	public ArrayList getResourceTree(DBManager conn, 
			String isChargerNeed) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		strSql.append("select name,remark,resourcetypeid,hoursofday,hoursofweek,modifyperson," );
		strSql.append("financetypeid,modifydate,resourceTypeCode from cfg_resourcetype  order by resourcetypeid");
		try {
			Vector resourceVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = resourceVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getResouceTree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}

	public ArrayList getRoleList(DBManager conn, 
			String isChargerNeed) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		// Returns all non-deleted roles, grouped by role type and then sorted by role name.
		strSql.append("select * from org_role where delflag = 0 order by roletypeid,rolename");
		try {
			Vector resourceVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = resourceVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getRoleList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}
	
	
	/**
	 * Lists non-deleted users attached to one department, optionally narrowed by role and
	 * permission, as raw rows.
	 */
	public ArrayList getDepartmentUser(
			DBManager conn,
			String departmentID,
			String contrlFlag,
			String roleID,
			String functionID) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		// "0" means no department was chosen, and the result is an empty list without querying.
		if(departmentID.equals("0")){//在选择树形节点之前取空
			return dataList;
		}
		// "100" stands for users attached to department 0.
		if(departmentID.equals("100")){
			departmentID="0";
		};
		strSql.append("select * from org_userinfo");
		strSql.append( " where delflag = 0 and attachdepartmentid = " + departmentID);
		//是否存在角色限制，如果存在限制，根据 角色类型限制
		if (!roleID.equals("") && !roleID.equals("0")){
			// roleID may be a comma-separated list because it goes into an IN clause; empty or "0"
			// skips this filter.
			strSql.append(" and userid in (select userid  from org_userroleinfo ur where ur.roleID in ( " + roleID + "))");
		}
		//根据操作权限进行限制
		if (!functionID.equals("") && !functionID.equals("0")){
			// Keeps users with a role that grants any listed component at access level 1 or more;
			// empty or "0" skips it.
			strSql.append(" and userid in (select userid  from org_userroleinfo ur where ur.roleID in (select roleid from org_roleaccess ra where accesslevel>=1 and ra.componentid in (" + functionID.toString() + ")))");
		}
		strSql.append(" order by username");
		try {
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getDepartmentTree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}
	
	/**
	 * Lists userid and username of non-deleted users with one resource type, with the same role
	 * and permission narrowing as getDepartmentUser.
	 */
	public ArrayList getResourceUser(
			DBManager conn,
			String resourceTypeID,
			String contrlFlag,
			String roleID,
			String functionID) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		if(resourceTypeID.equals("0")){//在选择树形节点之前取空
			return dataList;
		}
		// "100" selects users whose resourcetypeid is 0.
		if(resourceTypeID.equals("100")){
			resourceTypeID="0";
		};
		strSql.append("select userid,username from org_userinfo where");
		strSql.append( " delflag = 0 and resourcetypeid = " + resourceTypeID);
		//是否存在角色限制，如果存在限制，根据 角色类型限制
		if (!roleID.equals("") && !roleID.equals("0")){
			strSql.append(" and userid in (select userid  from org_userroleinfo ur where ur.roleID in ( " + roleID + "))");
		}
		//根据操作权限进行限制
		if (!functionID.equals("") && !functionID.equals("0")){
			strSql.append(" and userid in (select userid  from org_userroleinfo ur where ur.roleID in (select roleid from org_roleaccess ra where accesslevel>=1 and ra.componentid in (" + functionID.toString() + ")))");
		}
		strSql.append(" order by username");
		try {
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getDepartmentTree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}

	/**
	 * Lists users assigned to a project through rows with ismatch = 1, narrowed by role and
	 * permission.
	 */
	public ArrayList getProjectUser(DBManager conn, 
			String projectID,
			String contrlFlag,
			String roleID,
			String functionID) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		if(projectID.equals("0")){//在选择树形节点之前取空
			return dataList;
		}
		// DISTINCT collapses several matching assignments of one user into a single row.
		strSql.append("SELECT distinct b.username, b.userid");
		strSql.append(" FROM pj_assignment a, org_userinfo b");
		strSql.append(" WHERE a.projectid = " + projectID + " AND a.ismatch = 1 AND b.userid = a.userid AND b.delflag = 0");
		//是否存在角色限制，如果存在限制，根据 角色类型限制
		if (!roleID.equals("") && !roleID.equals("0")){
			strSql.append(" and a.userid in (select userid  from org_userroleinfo ur where ur.roleID in ( " + roleID + "))");
		}
		//根据操作权限进行限制
		if (!functionID.equals("") && !functionID.equals("0")){
			strSql.append(" and a.userid in (select userid  from org_userroleinfo ur where ur.roleID in (select roleid from org_roleaccess ra where accesslevel>=1 and ra.componentid in (" + functionID.toString() + ")))");
		}
		strSql.append(" order by b.username");
		try {
			Vector resourceVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = resourceVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}
	
	/**
	 * 按部门、项目、资源、自定义组和用户收集用户ID，返回符合角色和操作权限条件的用户信息
	 * @param datalist: HashMap dataID = ?, dataType = ?
	 */
	public ArrayList getUserList(DBManager conn, 
			ArrayList datalist,
			String roleID,
			String functionID) throws Exception {
		// Sorts each {dataID, dataType} map into per-type ID lists, gathers matching user IDs into
		// userIDList and returns their info rows filtered by role and permission. Explicit "user"
		// entries are added first, before any helper runs; unknown dataType values are ignored.
		// Every map must contain both keys, or toString throws.
		ArrayList dataList = new ArrayList(0);
		String dataID = "";
		String dataType = "";
		HashMap itemHM = new HashMap();
		ArrayList deptIDList = new ArrayList(0);
		// Holds dept selections with ID "100", which mean users attached to department 0.
		ArrayList deptIDListFull = new ArrayList(0);//100节点的部门
		ArrayList projectIDList = new ArrayList(0);
		ArrayList resourceIDList = new ArrayList(0);
		// Holds resource selections with ID "100", which mean users whose resourcetypeid is 0.
		ArrayList resourceIDListFull = new ArrayList(0);//100节点的资源
		ArrayList groupIDList = new ArrayList(0);
		ArrayList userIDList = new ArrayList(0);
		try{
			for(int i=0;i<datalist.size();i++){
				itemHM = (HashMap)datalist.get(i);
				dataID = itemHM.get("dataID").toString();
				dataType = itemHM.get("dataType").toString();
				if(dataType.equals("dept")){
					// Each "100" entry lands in the Full list instead of the regular one, so it is
					// never used as a real department or resource type ID.
					if(dataID.equals("100"))
						deptIDListFull.add(dataID);
					else
						deptIDList.add(dataID);
				}else if(dataType.equals("project")){
					projectIDList.add(dataID);
				}else if(dataType.equals("resource")){
					if(dataID.equals("100"))
						resourceIDListFull.add(dataID);
					else
						resourceIDList.add(dataID);
				}else if(dataType.equals("group")){
					groupIDList.add(dataID);
				}else if(dataType.equals("user")){
					userIDList.add(dataID);
				}
			}
			// The four helpers share userIDList and run in this order; each excludes IDs already
			// collected, so the list stays free of duplicates.
			getDeptUserList(conn,deptIDList,deptIDListFull,userIDList);
			getProjectUserList(conn,projectIDList,userIDList);
			getResourceUserList(conn,resourceIDList,resourceIDListFull,userIDList);
			getGroupUserList(conn,groupIDList,userIDList);
			
			// With no collected IDs, an empty list is returned without querying.
			if(userIDList.size()>0){
				dataList = getUserInfoList(conn,userIDList,roleID,functionID);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return dataList;
	}
	
	/**
	 * 获取部门的用户ID
	 */
	private void getDeptUserList(DBManager conn,
			ArrayList deptIDList,
			ArrayList deptIDListFull,
			ArrayList userIDList) throws Exception {
		// Adds to userIDList the non-deleted users attached to each selected department or any
		// department whose key starts with its key, plus, for a "100" selection, users attached to
		// department 0.
		StringBuffer strSql = new StringBuffer();
		if(deptIDList.size()==0 && deptIDListFull.size()==0){
			return;
		}
		try{
			if(deptIDList.size()>0){//除去0
				strSql.append("SELECT distinct userid FROM org_userinfo");
				strSql.append(" WHERE delflag = 0 AND attachdepartmentid IN (");
				// Seeding the OR chain with 1<>1, which is never true, lets each department append
				// " or (...)" with no special case for the first one.
				strSql.append(" SELECT departmentid  FROM dpt_department WHERE delflag = 0 AND (1<>1" );
				for(int i=0;i<deptIDList.size();i++){
					// The subquery returns the selected department's key, and || joins it with %
					// to form a prefix pattern.
					strSql.append(" or (sequencekey LIKE (SELECT sequencekey  FROM dpt_department  WHERE departmentid = " + deptIDList.get(i) + ") || '%')");
				}
				// userIDList.toString gives "[3, 8]", and removing the brackets leaves "3, 8" for
				// the NOT IN list, so users already collected are not fetched again.
				if(userIDList.size()>0){
					strSql.append(")) and userid not in (" + userIDList.toString().replace("[","").replace("]","") + ")");
				}else{
					strSql.append("))");
				}
				Vector userVec = conn.executeQueryVector3(strSql.toString());
				Iterator it = userVec.iterator();
				while (it.hasNext()) {
					Hashtable itemHST = (Hashtable)it.next();
					String old_userID = itemHST.get("userid".toUpperCase()).toString();
					// A second guard against duplicates within this query's own result.
					if(!userIDList.contains(old_userID))
						userIDList.add(old_userID);
				};
			}
			strSql = new StringBuffer();
			// Runs on its own and can add users attached to department 0 regardless of the branch
			// above.
			if(deptIDListFull.size()>0){//只取挂在0节点的人员
				strSql.append("SELECT distinct userid FROM org_userinfo");
				strSql.append(" WHERE delflag = 0 AND attachdepartmentid = 0" );
				
				Vector userVec = conn.executeQueryVector3(strSql.toString());
				Iterator it = userVec.iterator();
				while (it.hasNext()) {
					Hashtable itemHST = (Hashtable)it.next();
					String old_userID = itemHST.get("userid".toUpperCase()).toString();
					if(!userIDList.contains(old_userID))
						userIDList.add(old_userID);
				};
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("getDeptUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return;
	}
	
	/**
	 * 获取项目配置的用户ID
	 */
	private void getProjectUserList(DBManager conn,
			ArrayList projectIDList,
			ArrayList userIDList) throws Exception {
		// Adds to userIDList each user with a matching assignment (ismatch = 1) on any selected
		// project.
		StringBuffer strSql = new StringBuffer();
		if(projectIDList.size()==0){
			return;
		}
		try{
			strSql.append("SELECT a.userid");
			strSql.append(" FROM pj_assignment a");
			// projectIDList [4, 9] becomes "4, 9" inside the IN clause; there is no DISTINCT here,
			// so repeats are dropped by the contains check below.
			strSql.append(" WHERE a.projectid in (" + projectIDList.toString().replace("[","").replace("]","") + ") AND a.ismatch = 1" );
			if(userIDList.size()>0){
				strSql.append(" and a.userid not in (" + userIDList.toString().replace("[","").replace("]","") + ")");
			}
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				String old_userID = itemHST.get("userid".toUpperCase()).toString();
				if(!userIDList.contains(old_userID))
					userIDList.add(old_userID);
			};
		}catch(Exception e){
			e.printStackTrace();
			log.error("getProjectUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return;
	}
	
	/**
	 * 获取自定义组的用户ID
	 */
	private void getGroupUserList(DBManager conn,
			ArrayList groupIDList,
			ArrayList userIDList) throws Exception {
		// Adds to userIDList the relateid of every member row of the selected custom groups.
		StringBuffer strSql = new StringBuffer();
		if(groupIDList.size()==0){
			return;
		}
		try{
			strSql.append("select * from cfg_customgrouprelate " );
			strSql.append(" WHERE groupid in (" + groupIDList.toString().replace("[","").replace("]","") + ")" );
			if(userIDList.size()>0){
				strSql.append(" and relateid not in (" + userIDList.toString().replace("[","").replace("]","") + ")");
			}
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				// Member user IDs are read from the relateid column.
				String old_userID = itemHST.get("relateid".toUpperCase()).toString();
				if(!userIDList.contains(old_userID))
					userIDList.add(old_userID);
			};
		}catch(Exception e){
			e.printStackTrace();
			log.error("getGroupUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return;
	}
	
	/**
	 * 获取资源中的用户ID
	 */
	private void getResourceUserList(DBManager conn,
			ArrayList resourceIDList,
			ArrayList resourceIDListFull,
			ArrayList userIDList) throws Exception {
		// Adds users of the selected resource types, then users with resourcetypeid 0 for a "100"
		// selection. With both lists empty no query runs, even without an early return.
		StringBuffer strSql = new StringBuffer();
		try{
			if(resourceIDList.size()>0){//去掉100节点
				strSql.append("select userid from org_userinfo where delflag = 0");
				strSql.append(" and resourcetypeid in (" + resourceIDList.toString().replace("[","").replace("]","") + ")");
				if(userIDList.size()>0){
					strSql.append(" and userid not in (" + userIDList.toString().replace("[","").replace("]","") + ")");
				}
				Vector userVec = conn.executeQueryVector3(strSql.toString());
				Iterator it = userVec.iterator();
				while (it.hasNext()) {
					Hashtable itemHST = (Hashtable)it.next();
					String old_userID = itemHST.get("userid".toUpperCase()).toString();
					if(!userIDList.contains(old_userID))
						userIDList.add(old_userID);
				};
			}
			// Users already added by the first query are skipped here only by the contains check,
			// since this query has no NOT IN clause.
			if(resourceIDListFull.size()>0){//节点100：未关联资源类型的人员
				strSql = new StringBuffer();
				strSql.append("select userid from org_userinfo where delflag = 0" );
				strSql.append(" and resourcetypeid = 0");
				
				Vector userVec = conn.executeQueryVector3(strSql.toString());
				Iterator it = userVec.iterator();
				while (it.hasNext()) {
					Hashtable itemHST = (Hashtable)it.next();
					String old_userID = itemHST.get("userid".toUpperCase()).toString();
					if(!userIDList.contains(old_userID))
						userIDList.add(old_userID);
				};
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("getResourceUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return;
	}
	
	/**
	 * Resolves collected user IDs to non-deleted user rows with resource type name, department
	 * name and department owner, narrowed by role and permission and sorted by user name.
	 */
	public ArrayList getUserInfoList(DBManager conn, 
			ArrayList userIDList,
			String roleID,
			String functionID) throws Exception {
		StringBuffer strSql = new StringBuffer();
		ArrayList userInfoList = new ArrayList();
		try{
			strSql.append("SELECT u.userid,u.username,u.resourcetypeid,u.employeeCode,u.phonenumber ,");
			strSql.append("(select name from cfg_resourcetype a where a.resourcetypeid = u.resourcetypeid) as resourcetypename,");
			strSql.append("(select departmentname from dpt_department a where a.departmentid = u.attachdepartmentid) as departmentname,");
			strSql.append("(select departmentowner from dpt_department a where a.departmentid = u.attachdepartmentid) as departmentowner");
			strSql.append(" FROM org_userinfo u WHERE delflag = 0");
			// The ID list is flattened to "3, 8" and handed to convertInStatement for the u.userid
			// condition.
			strSql.append(" and " + sqlUtils.convertInStatement("u.userid", userIDList.toString().replace("[","").replace("]","")));
			//是否存在角色限制，如果存在限制，根据 角色类型限制
			if (!roleID.equals("") && !roleID.equals("0")){
				// Empty or "0" roleID or functionID skips the matching filter, as in the tree
				// lookups.
				strSql.append(" and u.userid in (select userid  from org_userroleinfo ur where ur.roleID in ( " + roleID + "))");
			}
			//根据操作权限进行限制
			if (!functionID.equals("") && !functionID.equals("0")){
				strSql.append(" and u.userid in (select userid  from org_userroleinfo ur where ur.roleID in (select roleid from org_roleaccess ra where accesslevel>=1 and ra.componentid in (" + functionID.toString() + ")))");
			}
			strSql.append(" order by u.username");
			
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				userInfoList.add(itemHST);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getResourceUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return userInfoList;
	}

	public ArrayList getInitUserInfoList(DBManager conn, 
			ArrayList userIDList) throws Exception {
	// Same columns and ordering as getUserInfoList, but with no role or permission filter.
	StringBuffer strSql = new StringBuffer();
	ArrayList userInfoList = new ArrayList();
	try{
		strSql.append("SELECT u.userid,u.username,u.resourcetypeid,u.employeeCode,u.phonenumber ,");
		strSql.append("(select name from cfg_resourcetype a where a.resourcetypeid = u.resourcetypeid) as resourcetypename,");
		strSql.append("(select departmentname from dpt_department a where a.departmentid = u.attachdepartmentid) as departmentname,");
		strSql.append("(select departmentowner from dpt_department a where a.departmentid = u.attachdepartmentid) as departmentowner");
		strSql.append(" FROM org_userinfo u WHERE delflag = 0");
		strSql.append(" and " + sqlUtils.convertInStatement("u.userid", userIDList.toString().replace("[","").replace("]","")));
		strSql.append(" order by u.username");

		Vector userVec = conn.executeQueryVector3(strSql.toString());
		Iterator it = userVec.iterator();
		while (it.hasNext()) {
			Hashtable itemHST = (Hashtable)it.next();
			userInfoList.add(itemHST);
		}
	} catch (Exception e) {
		e.printStackTrace();
		log.error("getResourceUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
		throw new Exception(e.getMessage());
	}
	return userInfoList;
}
	/**
	 * 获取符合条件的用户数据：每次最多返回200条数据
	 */
	public ArrayList getUserInfoList(DBManager conn, 
			String userName,
			Hashtable conditionHst,
			String roleID,
			String functionID) throws Exception {
		// Searches non-deleted users whose name, login name or employee code contains userName,
		// adds role, permission and caller conditions, and returns at most 200 rows sorted by user
		// name.
		StringBuffer strSql = new StringBuffer();
		ArrayList userInfoList = new ArrayList();
		try{
			strSql.append("SELECT u.userid,u.username,u.resourcetypeid,u.employeeCode,u.phonenumber,");
			strSql.append("(select name from cfg_resourcetype a where a.resourcetypeid = u.resourcetypeid) as resourcetypename,");
			strSql.append("(select departmentname from dpt_department a where a.departmentid = u.attachdepartmentid) as departmentname,");
			strSql.append("(select departmentowner from dpt_department a where a.departmentid = u.attachdepartmentid) as departmentowner");
			strSql.append(" FROM org_userinfo u WHERE delflag = 0");
			// One escaped value is tested against all three columns with OR, so a match on any of
			// them keeps the user.
			strSql.append(" and (u.username like '%" + escapeSql(userName) + "%' or u.LOGINNAME like '%" + escapeSql(userName) + "%' or u.EMPLOYEECODE like '%" + escapeSql(userName) + "%')");
			//是否存在角色限制，如果存在限制，根据 角色类型限制
			if (!roleID.equals("") && !roleID.equals("0")){
				strSql.append(" and u.userid in (select userid  from org_userroleinfo ur where ur.roleID in ( " + roleID + "))");
			}
			//根据操作权限进行限制
			if (!functionID.equals("") && !functionID.equals("0")){
				strSql.append(" and u.userid in (select userid  from org_userroleinfo ur where ur.roleID in (select roleid from org_roleaccess ra where accesslevel>=1 and ra.componentid in (" + functionID.toString() + ")))");
			}
			// Caller conditions are appended after the role and permission filters and before
			// ORDER BY.
			makeSearchCondition(conditionHst,strSql);
			strSql.append(" order by u.username");
			
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			int count=0;
			while (it.hasNext()) {
				count=count+1;
				Hashtable itemHST = (Hashtable)it.next();
				userInfoList.add(itemHST);
				// count is raised before the check, so the loop stops once the 200th row is added:
				// 250 matching rows yield 200, 150 yield all 150. The database still returns the
				// full result.
				if(count>=200)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getResourceUserList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return userInfoList;
	}

	/**
	 * Returns the custom groups owned by groupUser with the given groupType; both go into the SQL
	 * unquoted, so they must be numeric text.
	 */
	public ArrayList getGroupTree(DBManager conn, 
			String groupUser,
			String groupType) throws Exception {
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		strSql.append("select * from cfg_customgroup where groupuser = " + groupUser + " and groupType = " + groupType);
		try {
			Vector moduleVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = moduleVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getGroupTree() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}

	public ArrayList getGroupUser(DBManager conn, 
			String groupID,
			String contrlFlag,
			String roleID,
			String functionID) throws Exception {
		// Lists userid and username of non-deleted members of one custom group, narrowed by role
		// and permission.
		ArrayList dataList = new ArrayList(0);
		StringBuffer strSql = new StringBuffer();
		// "0" means no group was chosen, and the result is empty without querying.
		if(groupID.equals("0")){//在选择树形节点之前取空
			return dataList;
		}
		strSql.append("select u.userid,u.username from cfg_customgrouprelate g,org_userinfo u ");
		// Joins member rows to user rows on relateid, so a member without a non-deleted user row
		// is left out.
		strSql.append(" where groupid = " + groupID + " and u.userid = g.relateid and u.delflag = 0");
		//是否存在角色限制，如果存在限制，根据 角色类型限制
		if (!roleID.equals("") && !roleID.equals("0")){
			strSql.append(" and u.userid in (select userid  from org_userroleinfo ur where ur.roleID in ( " + roleID + "))");
		}
		//根据操作权限进行限制
		if (!functionID.equals("") && !functionID.equals("0")){
			strSql.append(" and u.userid in (select userid  from org_userroleinfo ur where ur.roleID in (select roleid from org_roleaccess ra where accesslevel>=1 and ra.componentid in (" + functionID.toString() + ")))");
		}
		strSql.append(" order by u.username");
		try {
			Vector resourceVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = resourceVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				dataList.add(itemHST);
			};
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getGroupUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return dataList;
	}
	/**
	 * Adds to a group each ID in userNameList that is not yet a member; existing members are never
	 * removed.
	 */
	public void updateGroupUser(DBManager conn,
			String groupID,
			ArrayList userNameList) throws Exception {
		StringBuffer strSql = new StringBuffer();
		ArrayList sqlList = new ArrayList();
		try{
			strSql.append("select relateid from cfg_customgrouprelate where groupid = " + groupID);
			Vector userVec = conn.executeQueryVector3(strSql.toString());
			Iterator it = userVec.iterator();
			while (it.hasNext()) {
				Hashtable itemHST = (Hashtable)it.next();
				String old_userID = itemHST.get("relateid".toUpperCase()).toString();
				// Removes from the caller's own list, so that list changes. Matching uses equals
				// against the relateid string, so the list must hold Strings for current members
				// to be skipped; remove drops only the first copy, so a duplicated ID still gets
				// inserted once.
				if(userNameList.contains(old_userID))
					userNameList.remove(old_userID);
			};
			// Each remaining ID becomes an unquoted insert value, so it must be numeric text.
			for(int i=0;i<userNameList.size();i++){
				strSql = new StringBuffer();
				strSql.append("insert into cfg_customgrouprelate (groupid, relateid) values (");
				strSql.append(groupID + ",");
				strSql.append(userNameList.get(i) + ")");
				sqlList.add(strSql.toString());
			}
			// All inserts go through one executeBatch call; with no new members the batch is
			// empty.
			conn.executeBatch(sqlList);
		}catch(Exception e){
			e.printStackTrace();
			log.error("updateGroupUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return;
	}
	
	/**
	 * Creates a custom group named newGroupName for groupUser and groupType, then inserts one
	 * member row per ID in userNameList, all in one batch.
	 */
	public void addGroupUser(DBManager conn,
			String newGroupName,
			ArrayList userNameList, 
			String groupUser, 
			String groupType) throws Exception {
		StringBuffer strSql = new StringBuffer();
		ArrayList sqlList = new ArrayList();
		long configID = 0;
		try{
			// groupUser is bound through the ? parameter; a count above 0 means this owner already
			// has a group of this type with the same name.
			int sizeUser = conn.executeQueryInt("select count(groupid) from cfg_customgroup where groupType = " + groupType + " and groupName = '" + escapeSql(newGroupName) + "' and groupuser = ?", groupUser);
			if(sizeUser>0){
				// The duplicate-name message goes to the catch below, which logs it and rethrows
				// with the same message.
				throw new Exception("组名称已存在");
			}
			UIDGenerator uidgen = new UIDGenerator();
			// The new group ID comes from UIDGenerator with key "groupID" before any insert is
			// queued, so the member rows can refer to it.
			configID = uidgen.getNewID(conn,"groupID");
			strSql.append("insert into cfg_customgroup (groupid, groupname, groupuser, groupType) values (");
			strSql.append(configID + ",");
			strSql.append("'"+escapeSql(newGroupName) + "',");
			strSql.append(groupUser + ",");
			strSql.append(groupType + ")");
			// The group row goes first in the batch, ahead of the member rows that refer to its
			// ID.
			sqlList.add(strSql.toString());
			for(int i=0;i<userNameList.size();i++){
				strSql = new StringBuffer();
				strSql.append("insert into cfg_customgrouprelate (groupid, relateid) values (");
				strSql.append(configID + ",");
				strSql.append(userNameList.get(i) + ")");
				sqlList.add(strSql.toString());
			}
			conn.executeBatch(sqlList);
		}catch(Exception e){
			e.printStackTrace();
			log.error("addGroupUser() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return;
	}
	/**这是与getUserInfoList(DBManager conn,String userName,Hashtable conditionHst,String roleID,String functionID)搭配的使用的方法*/
	private void makeSearchCondition(Hashtable conditionHst,StringBuffer sbstrSql) throws Exception {
		try {
			// Appends " and " followed by the key and then its value, so each value must begin
			// with its own operator: key "u.isinside" with value "=1" gives " and u.isinside=1".
			// Hashtable key order is not fixed, which does not matter because every condition is
			// joined with AND.
			Enumeration en = conditionHst.keys();
			while (en.hasMoreElements()) {
				String field = en.nextElement().toString();
				sbstrSql.append(" and " + field + conditionHst.get(field).toString());
			}
		} catch (Exception e) {
			// Rethrows the same exception object with nothing added.
			throw (e);
		}
	}
}
