/*
 * Reads and writes the department tree in dpt_department together with its role-access and
 * characteristic rows. Departments nest by sequenceKey: each level adds a four-digit segment to
 * the parent's key, so sorting by key gives a depth-first tree order, and a LIKE prefix match
 * selects a whole subtree. Some writers run SQL at once through DBManager. Others append
 * statements to the instance's sqlBatch list for the caller to fetch with getSqlBatch and run, so
 * one instance collects the statements of one unit of work. Access-granting methods also gather
 * notification SQL from SystemMsgManager, and readers turn DBManager's row hashtables, read by
 * upper-case column names, into value objects.
 */
package com.galnevia.process.org.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.org.vo.DeptLevelVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.resource.dao.ResteamMgrDAO;
import com.galnevia.process.resource.vo.ResourceTeamVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeptStructrueDAO {
	private static ILogger log = LoggerManager.getInstance().create( DeptStructrueDAO.class.getName() );
	/**
	 * Statements queued for the caller to run. updateDept, updateDeptRoleList,
	 * updateDeptCharacList, deleteDept and the batch-mode adds append here instead of executing.
	 * Nothing in this class clears the list, so statements from earlier calls on the same instance
	 * stay queued. The order of appends is the order the caller receives them in.
	 */
	private List sqlBatch=new ArrayList();	
	private List sqlBatch2=new ArrayList();	

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
	 * becomes O''Brien. A null argument becomes the four-character text null through
	 * String.valueOf.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * Removes the one grant matching department, role and user. The IDs are concatenated unquoted,
	 * so all three must be numeric. Unlike the add path, no notification is written.
	 */
	public void delDepartmentAccess(DBManager dbm, String departmentID, DeptAccessVO vo)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from dpt_departmentaccess where departmentid=");
		sql.append(departmentID);
		sql.append(" and roleid=");
		sql.append(vo.getRoleID());
		sql.append(" and userid=");
		sql.append(vo.getUserID());
		log.debug(sql);		
		dbm.delete(sql.toString());
	}	
	
	/**
	 * Grants a user a role on a department. It first enforces the licensed count for the
	 * organization-level module, then writes the grant and its notification in one batch.
	 */
	public void addDepartmentAccess(DBManager dbm, String departmentID, DeptAccessVO vo) throws Exception {
		
		//组织级管理人数的判断		
		SystemDAO syDao = new SystemDAO();
		LicenseVO licenseVO = syDao.getusers(dbm);//获取授权数
		// Stays "0" when the module is absent from the global module list, which makes the limit
		// zero and rejects every user not already counted.
		String moudlenum = "0";
		for(int i=0;i<GlobalVariable.global_moudlelist.size();i++){
			LicenseModuleVO lmv = (LicenseModuleVO) GlobalVariable.global_moudlelist.get(i);
			if(lmv.moduleName.equals("组织级管理")){
				moudlenum = lmv.moduleNum;
				break;
			}
		}
		// Allows the grant only if one more user still fits. With a limit of 10 and 10 current
		// users, 10 < 11 holds, so the grant is refused unless the user is already one of the
		// counted users, who may receive further grants.
		if(Integer.parseInt(moudlenum) <(licenseVO.getOrganizeUser()+1)){
			if(!licenseVO.getOrganizeUserIdVector().contains(String.valueOf(vo.getUserID()))){
				throw new Exception("组织级管理用户总数超过允许最大组织级管理用户数.");
			}
		}
		Date date = Calendar.getInstance().getTime();
		// An existing identical grant ends the call quietly, before any insert or notification, so
		// repeating a grant is harmless.
		int n=dbm.executeQueryInt("select count(*) from  dpt_departmentaccess where roleid="+vo.getRoleID()+" and userid="+vo.getUserID()+" and departmentid="+departmentID);
		if(n>0)
			return;
		StringBuffer sql = new StringBuffer();
		sql.append("insert into dpt_departmentaccess(departmentid, roleid, userid, accesstype, modifydate, modifyperson)");
		sql.append(" values(");
		sql.append(departmentID);
		sql.append(" ," + vo.getRoleID());
		sql.append(" ,"+vo.getUserID()+"");
		sql.append(" ," + vo.getAccessType());
		// The modification time is the current time, formatted by DateUtil2 and turned into a SQL
		// date expression by DateUtil.convertDate.
		sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(date, true))+ "");
		sql.append(" ," + vo.getModifyPerson());
		sql.append(")");
		log.debug(sql);
		// The insert and the notification statements share one list, so executeBatch writes them
		// together.
		List SQLList=new ArrayList();
		SQLList.add(sql.toString());
		
		Hashtable param = new Hashtable();
		// Role and department names feed the notification parameters only. The IDs are compared as
		// quoted literals here but as bare numbers in the insert.
		String roleName=dbm.executeQueryString("select roleName from org_role where roleid='"+vo.getRoleID()+"'");	
		String departmentName=dbm.executeQueryString("select departmentname from dpt_department where departmentid='"+departmentID+"'");	
		param.put("角色类型", "访客");
		param.put("角色", roleName);
		param.put("业务对象", departmentName);
		SystemMsgManager smManager = new SystemMsgManager();
		// The statements returned by addSystemMsg are appended so that the notification goes out
		// in the same executeBatch call as the grant. The numeric arguments are passed through as
		// given.
		SQLList.addAll(smManager.addSystemMsg(
													dbm,
													new Long(vo.getModifyPerson()).intValue(),
													"权限变动",
													56,vo.getUserID(),Long.parseLong(departmentID),0,0,String.valueOf(vo.getUserID()),param,
													3));
		dbm.executeBatch(SQLList);
		
	}
	
	/**
	 * Lists who holds which role on the department. It drops users whose delflag is set and roles
	 * that are deleted or not named (NamedRole must be 1). A department with no grants yields an
	 * empty list.
	 */
	public ArrayList getDepartmentAccess(DBManager dbm, String departmentID)throws Exception {
		ArrayList deptAccessListVO = new ArrayList();
				
		StringBuffer sql = new StringBuffer();
		sql.append("select A.roleid, A.userid, B.username, C.rolename from dpt_departmentaccess A, org_userinfo B, org_role C");
		sql.append(" where A.departmentid = " + departmentID);
		sql.append(" and A.userid = B.userid");

		// 过滤掉离职的员工
		sql.append(" and B.delflag = 0");

		sql.append(" and A.roleid = C.roleid");

		//如果角色已删除则不显示
		sql.append(" and C.NamedRole = 1");
		sql.append(" and C.delflag = 0");

		log.debug(sql);
		Vector list = dbm.executeQueryVector3(sql.toString());
		Hashtable hash = null;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			hash = (Hashtable) iter.next();
			DeptAccessVO deptAccessVO = new DeptAccessVO();
			deptAccessVO.setRoleID(Integer.parseInt(hash.get("ROLEID").toString()));
			deptAccessVO.setRoleName(hash.get("ROLENAME").toString());
			deptAccessVO.setUserID(Integer.parseInt(hash.get("USERID").toString()));
			deptAccessVO.setUserName(hash.get("USERNAME").toString());
			deptAccessListVO.add(deptAccessVO);
		}

		

		return deptAccessListVO;
	}
	

	/**
	 * Builds the department's access grid as a JavaScript-style object string with single quotes
	 * and bare keys. Each role gets a header entry with empty user fields, followed by one entry
	 * per user holding it. Roles with namedrole 0 come before roles with namedrole 1.
	 */
	public String getuserProjectAccess(DBManager dbm, String departmentID) throws Exception{
		String teamStr = "";
		int namequaliflySequencekeyCount = 0;
		//部门角色已设置sequencekey时，由Teamlistchangejson生成列表
		namequaliflySequencekeyCount = dbm.executeQueryInt("select count(*) from org_role where roletypeid=5 and sequencekey is not null");
		
		if(namequaliflySequencekeyCount>0){
			teamStr = new Teamlistchangejson().returnnewjson(dbm, "dpt_departmentaccess", "departmentid", Integer.parseInt(departmentID));
		}else{		
	
		StringBuffer teamSQL = new StringBuffer();
		StringBuffer json = new StringBuffer();
		// Distinct roles with namedrole 0 that have at least one active user in this department,
		// sorted by role name.
		teamSQL.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from dpt_departmentaccess A,org_role B ," +
				"org_userinfo C where A.departmentid="+departmentID+" and B.namedrole=0 ");
		teamSQL.append(" and A.roleid =B.roleid");
	    teamSQL.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0 order by B.rolename");
		Vector role = dbm.executeQueryVector3(teamSQL.toString());//找到不是命名角色人员角色集
		
		StringBuffer roleSQL = new StringBuffer();
		// The same query for roles with namedrole 1. Its row count decides how the earlier loop
		// ends its entries.
		roleSQL.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from dpt_departmentaccess A,org_role B," +
				"org_userinfo C where A.departmentid="+departmentID+" and B.namedrole=1 ");
		roleSQL.append(" and A.roleid =B.roleid");
        roleSQL.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0 order by B.rolename");
		Vector roles = dbm.executeQueryVector3(roleSQL.toString());//找到命名角色人员
		// The totalProperty value is written as a fixed '5' whatever the number of rows.
		json.append("{'successProperty':true,'totalProperty':'5',root:[");
		int roleLen = role.size();
		int rolesLen = roles.size();
		if(roleLen>0){
			for(int i=0;i<roleLen;i++){
				StringBuffer roleuserSql = new StringBuffer();
				Hashtable roleTable = (Hashtable)role.get(i);
				// Users holding this role in the department, alphabetical, excluding users with
				// delflag set.
				roleuserSql.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B").append(
					",dpt_departmentaccess C where A.roleid = "+roleTable.get("ROLEID")+
					" and C.roleid = "+roleTable.get("ROLEID")+
					" and B.userid = C.userid  and A.namedrole=0  and B.delflag=0  and C.departmentid="+departmentID).append(
					" order by B.username");
				Vector roleusers = dbm.executeQueryVector3(roleuserSql.toString());
				int roleusersLen = roleusers.size();
				if(roleusersLen>0){
					// A header is written only when the role has users. Its trailing comma is
					// therefore always followed by a user entry.
					json.append("{").append("operation:'").append(roleTable.get("NAMEDROLE")).append("',").append(
									"accesstype:'").append(roleTable.get("ACCESSTYPE")).append("',").append(
									"name:'").append(WebUITools.escapeJs(roleTable.get("ROLENAME"))).append("',").append(
									"roleid:'").append(roleTable.get("ROLEID"))
							.append("',").append("userid:''").append(",").append(
									"resource:''").append(",").append(
									"department:''").append("},");
					for(int n=0;n<roleusersLen;n++){
						Hashtable roleuserTable = (Hashtable)roleusers.get(n);
						StringBuffer departmentNameSQL = new StringBuffer();
						// The user's home department comes from attachdepartmentid, and only a
						// non-deleted department counts. When none is found the entry's department
						// field is left empty.
						departmentNameSQL.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+roleuserTable.get("USERID")).append(
								" and A.departmentid=B.attachdepartmentid  and A.delflag=0"
								);
						String departmentName = dbm.executeQueryString(departmentNameSQL.toString());
						StringBuffer user_resourceTypeNameSQL = new StringBuffer();
						user_resourceTypeNameSQL.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+roleuserTable.get("USERID")).append(
								" and A.resourcetypeid =B.resourcetypeid  and A.delflag=0"
						);
						// The resource-type name comes the same way from cfg_resourcetype. A null
						// result leaves the resource field empty.
						String user_resourceTypeName = dbm.executeQueryString(user_resourceTypeNameSQL.toString());
						json.append("{").append("operation:'").append(roleuserTable.get("NAMEDROLE")).append("',").append(
								"accesstype:'").append(roleuserTable.get("ACCESSTYPE")).append("',").append(
								"name:'").append(roleuserTable.get("USERNAME")).append("',").append(
								"roleid:'").append(roleuserTable.get("ROLEID")).append("',").append(
								"userid:'").append(roleuserTable.get("USERID")).append("',").append(
								"resource:'");
								if(user_resourceTypeName!=null){
									json.append(user_resourceTypeName);
								}
								json.append("',").append("department:'");
								if(departmentName!=null){
									json.append(departmentName);
								}
								json.append("'}");
								// With no namedrole-1 roles to follow, the last user of the last
								// role closes the array. Otherwise every entry gets a comma. For
								// example, roles holding 1 and 2 users give header, user, comma,
								// header, user, comma, user, then ]}.
								if(rolesLen==0){
									if(n==roleusersLen-1 && i==roleLen-1){
										json.append("]}");
									}else{
										json.append(",");
									}	
								}else{
									json.append(",");
								}
					}
				}
			}
		}
		// Same layout for roles with namedrole 1. These are always last, so their final user entry
		// closes the array.
		if(rolesLen>0){
			for(int j=0;j<rolesLen;j++){
				StringBuffer rolesuserSql = new StringBuffer();
				Hashtable rolesTable = (Hashtable)roles.get(j);
				rolesuserSql.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B")
				.append(",dpt_departmentaccess C where A.roleid = "+rolesTable.get("ROLEID")+
					" and  C.roleid = "+rolesTable.get("ROLEID")+" and  B.userid = C.userid and A.namedrole=1 and B.delflag=0").append(
					" and C.departmentid="+departmentID+" order by B.username");
				Vector rolesusers = dbm.executeQueryVector3(rolesuserSql.toString());
				int rolesusersLen = rolesusers.size();
				if(rolesusersLen>0){
					json.append("{").append("operation:'").append(rolesTable.get("NAMEDROLE")).append("',").append(
									"accesstype:'").append(rolesTable.get("ACCESSTYPE")).append("',").append(
									"name:'").append(WebUITools.escapeJs(rolesTable.get("ROLENAME"))).append("',").append(
									"roleid:'").append(rolesTable.get("ROLEID")).append("',").append(
									"userid:''").append(",").append(
									"resource:''").append(",").append(
									"department:''").append("},");
					for(int m=0;m<rolesusersLen;m++){
						Hashtable rolesuserTable = (Hashtable)rolesusers.get(m);
						StringBuffer departmentNameSQL = new StringBuffer();
						departmentNameSQL.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+rolesuserTable.get("USERID")
								+" and A.departmentid=B.attachdepartmentid  and A.delflag=0"
								);
						String departmentName = dbm.executeQueryString(departmentNameSQL.toString());
						StringBuffer user_resourceTypeNameSQL = new StringBuffer();
						user_resourceTypeNameSQL.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+rolesuserTable.get("USERID")
								+" and A.resourcetypeid =B.resourcetypeid  and A.delflag=0"
						);
						String user_resourceTypeName = dbm.executeQueryString(user_resourceTypeNameSQL.toString());
						json.append("{").append("operation:'").append(rolesuserTable.get("NAMEDROLE")).append("',").append(
								"accesstype:'").append(rolesuserTable.get("ACCESSTYPE")).append("',").append(
								"name:'").append(rolesuserTable.get("USERNAME")).append("',").append(
								"roleid:'").append(rolesuserTable.get("ROLEID")).append("',").append(
								"userid:'").append(rolesuserTable.get("USERID")).append("',").append(
								"resource:'");
								if(user_resourceTypeName!=null){
									json.append(user_resourceTypeName);
								}
								json.append("',").append("department:'");
								if(departmentName!=null){
									json.append(departmentName);
								}
								json.append("'}");
								if(m==rolesusersLen-1 && j==rolesLen-1){
									json.append("]}");
								}else{
									json.append(",");
								}
					}
				}	
			}
		}
		// With no roles at all the result is just the header plus ]}, an empty root array.
		if(roleLen==0 && rolesLen==0){
			json.append("]}");
		}
		teamStr = json.toString();
		}
		return teamStr;	
}
	
	/**
	 * Pairs each superior department ID with the depth of its child rows, computed from key
	 * length. The query has no delete filter, so deleted departments count too.
	 */
	public List getDeptLevel(DBManager dbm) throws Exception {
		List listVO = new ArrayList();
		// Depth is length/4 - 1, truncated. The root key 1000 gives 0, and 10000001 (length 8)
		// gives 1.
		String strSql = "select distinct(SuperiorDepartmentID) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela from dpt_department order by SuperiorDepartmentID";
		try {
			Vector list = dbm.executeQueryVector3(strSql);
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				DeptLevelVO vo = new DeptLevelVO();
				Hashtable hash = (Hashtable) iter.next();
				vo.setDeptID(hash.get("ID").toString());
				vo.setDeptLevel(hash.get("LEVELA").toString());
				listVO.add(vo);
			}
		} catch (SQLException e) {
			// Both catch blocks log the SQL and rethrow a plain Exception carrying only the
			// message, so callers cannot tell a SQL failure from a parsing failure.
			log.error("getDeptLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getDeptLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return listVO;
	}
	
	/**
	 * Returns all non-deleted departments in tree order, since each child key extends its parent's
	 * key.
	 */
	public List getDeptInfo(DBManager dbm) throws Exception {
		List list = new ArrayList();
		// Lexical key order gives 1000, 10000001, 100000010001, 10000002: each parent comes before
		// its children. The key is used only for sorting and is not copied into the value objects.
		String sql = "select departmentID,superiorDepartmentID,departmentName,sequenceKey from dpt_department where delFlag=0 order by sequenceKey";
		try {
			Vector aList = dbm.executeQueryVector3(sql);
			for(Iterator iter = aList.iterator();iter.hasNext();){
				DeptInfoVO departmentVO = new DeptInfoVO();
				Hashtable hash = (Hashtable)iter.next();
				departmentVO.setDepartmentID(Long.parseLong(hash.get("departmentID".toUpperCase()).toString()));
				departmentVO.setSuperiorDepartmentID(Long.parseLong(hash.get("SuperiorDepartmentID".toUpperCase()).toString()));
				departmentVO.setDepartmentName(hash.get("departmentName".toUpperCase()).toString());
				list.add(departmentVO);			
			}
		} catch (SQLException e) {
			log.error("getDeptInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getDeptInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		
		return list;
	}
	/**
	 * Builds no query. It returns a single placeholder entry with ID 0 and superior 0, labelled
	 * with the unassigned-department text.
	 */
	public List getNoDeptInfo() throws Exception {
		List list = new ArrayList();
				DeptInfoVO departmentVO = new DeptInfoVO();
				departmentVO.setDepartmentID(0L);
				departmentVO.setSuperiorDepartmentID(0L);
				departmentVO.setDepartmentName("未指定部门");					
				list.add(departmentVO);			
		return list;
	}
	/**
	 * Returns the departments where the user holds a role with namedrole 0, plus every ancestor
	 * needed to show them as a tree. The list is in tree order, and ancestors added only for
	 * context carry isRead 1.
	 */
	public List getMyDeptList(DBManager dbm, int userID) throws Exception {
		List l = new ArrayList(0);
		String sql = "select departmentid from dpt_departmentaccess dpt,org_role org where dpt.roleid=org.roleid and  org.namedrole=0 and org.delflag=0 and userid=" + userID;
		try {
			Vector aList = dbm.executeQueryVector3(sql);
			for(Iterator iter = aList.iterator();iter.hasNext();){
				Hashtable hash = (Hashtable)iter.next();

				// The list holds Integer objects, so the contains check below must also box an
				// Integer; a Long would never match.
				l.add(new Integer(hash.get("departmentid".toUpperCase()).toString()));		
			}
		} catch (SQLException e) {
			log.error("getMyDeptList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getMyDeptList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		// Walking the ordered full list keeps the user's departments in tree order. hash indexes
		// every live department by ID for the parent lookups.
		List allList = getDeptInfo(dbm);
		List aList = new ArrayList();
		HashMap hash = new HashMap();
		HashMap appearMap = new HashMap();
		for(int i=0; i<allList.size(); i++){
			DeptInfoVO vo = (DeptInfoVO)allList.get(i);
			if(l.contains(new Integer((int)vo.getDepartmentID()))){
				aList.add(vo);
				appearMap.put(String.valueOf(vo.getDepartmentID()), "");
			}
			hash.put(String.valueOf(vo.getDepartmentID()), vo);
		}
		for(int i=0; i<aList.size(); i++){
			DeptInfoVO vo = (DeptInfoVO)aList.get(i);
			// When an entry's parent is missing from the list but exists among live departments,
			// the parent is inserted in front of it and i steps back so the parent's own parent is
			// checked next. For example, with C under B under A: [C] becomes [B,C], then [A,B,C].
			// A has superior 0, so the walk stops there.
			if(vo.getSuperiorDepartmentID()!=0 && (appearMap.get(String.valueOf(vo.getSuperiorDepartmentID()))==null) && hash.get(String.valueOf(vo.getSuperiorDepartmentID()))!=null){//不是一级部门			
				DeptInfoVO upVo = (DeptInfoVO)hash.get(String.valueOf(vo.getSuperiorDepartmentID()));
				// This sets the flag on the shared value object from hash, the same object that
				// was read from getDeptInfo.
				upVo.setIsRead(1);
				aList.add(i, upVo);
				appearMap.put(String.valueOf(upVo.getDepartmentID()), "");
				i--;
			}
		}
		
		return aList;
	}
	
	/**
	 * Keeps, in tree order, the live departments whose IDs AccessChecker reports for the user.
	 * Unlike getMyDeptList, no ancestors are added.
	 */
	public List getAllDeptList(DBManager dbm, int userID) throws Exception {
		AccessChecker checker = AccessChecker.getInstance();
		// The checker is a shared instance, so it is pointed at this call's DBManager before use.
		checker.setDBM(dbm);
		List l = checker.getAllCol(dbm, userID, "department", false);
		List allList = getDeptInfo(dbm);
		List aList = new ArrayList();
		for(int i=0; i<allList.size(); i++){
			DeptInfoVO vo = (DeptInfoVO)allList.get(i);
			if(l.contains(new Integer((int)vo.getDepartmentID()))){
				aList.add(vo);
			}
		}
		return aList;
	}
	


	/**
	 * Creates a department with a generated ID and a sequenceKey that places it last under its
	 * parent. The department row, its role grants and its characteristics are committed together,
	 * and the new ID is returned as a string.
	 */
	public String addDept(DBManager dbm, DeptInfoVO departmentVO,List roleAccessList,List teamCharacList) throws Exception {
		StringBuffer sql = new StringBuffer();
		UIDGenerator uid = new UIDGenerator();
		departmentVO.setDepartmentID((int)uid.getNewID(dbm, "departmentid"));
	
		// Auto-commit is switched off before the key is computed. The key lookup, the insert and
		// the role and characteristic rows then share one transaction.
		dbm.conn.setAutoCommit(false);
		
		departmentVO.setSequenceKey(newSequenceKey(dbm, departmentVO.getSuperiorDepartmentID()));			
		// The owner path is the parent's departmentOwner plus "/" and the new name. For example,
		// parent owner HQ/Sales and name East give HQ/Sales/East. Without a parent row it is just
		// the name.
		String owner=dbm.executeQueryString("select departmentOwner from dpt_department where departmentID="+ departmentVO.getSuperiorDepartmentID());
		if(owner==null)
			owner=departmentVO.getDepartmentName();
		else
			owner=owner+"/"+departmentVO.getDepartmentName();
		
		try {			
			sql.append("insert into dpt_department (departmentID,departmentName,superiorDepartmentID,sequenceKey,departmentOwner,description,departmentCode,accountCode,modifyPerson,modifyDate,delFlag) ");
			sql.append("values (" + departmentVO.getDepartmentID());
			sql.append(",'" + escapeSql(departmentVO.getDepartmentName()));
			sql.append("'," + departmentVO.getSuperiorDepartmentID());
			sql.append(",'" + departmentVO.getSequenceKey());
			sql.append("','" + escapeSql(owner));
			sql.append("','" + escapeSql(departmentVO.getDescription()));
			sql.append("','" + escapeSql(departmentVO.getDepartmentCode()));
			sql.append("','" + escapeSql(departmentVO.getAccountCode()));
			sql.append("'," + departmentVO.getModifyPerson());
			sql.append(",sysdate");
			sql.append("," + departmentVO.getDelFlag());
			sql.append(")");
			dbm.insert(sql.toString());
			// batch=false makes the role and characteristic rows insert immediately inside this
			// transaction. addDeptRoleList also runs its notification SQL directly.
			addDeptRoleList(dbm,roleAccessList,String.valueOf(departmentVO.getDepartmentID()),false);
			addDeptCharacList(dbm,departmentVO.getDepartmentID(),teamCharacList,false);
			
			dbm.commit();
			dbm.conn.setAutoCommit(true);
		} catch (Exception e) {
			// Any failure in the insert steps rolls back the department row together with its
			// grants and characteristics before rethrowing.
			dbm.rollback();
			log.error("addDept() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return String.valueOf(departmentVO.getDepartmentID());
	}
		
	
	/**
	 * Edits a department. Only the subtree re-key runs immediately. Sibling renumbering, the field
	 * update and the owner-path rebuilds are queued in sqlBatch, so the caller must run
	 * getSqlBatch afterwards.
	 */
	public void updateDept(DBManager dbm, DeptInfoVO departmentVO) throws Exception {
		StringBuffer sql = new StringBuffer();
		try {
			//原部门名称
			String oldDeptName=dbm.executeQueryString("select departmentName from dpt_department where departmentID="+ departmentVO.getDepartmentID());
			//父部门全称
			String owner=dbm.executeQueryString("select departmentOwner from dpt_department where departmentID=(select superiorDepartmentID from dpt_department where departmentID="+ departmentVO.getDepartmentID()+")");
			 //原上级部门ID
			String superiorDepartmentID=dbm.executeQueryString("select superiorDepartmentID from dpt_department where departmentID="+ departmentVO.getDepartmentID());
			// The stored superior ID is parsed here, so a department ID with no row fails at this
			// point with a parse error.
			long oldSuperiorDepartmentID=Long.parseLong(superiorDepartmentID);
			
			//拼接部门名称
			if(owner==null)
				owner=departmentVO.getDepartmentName();
			else
				owner=owner+"/"+departmentVO.getDepartmentName();
			
			
			//取顶层部门的不处理，如果父部门有改动，才重设sequenceKey			
			if(!superiorDepartmentID.equals("0") && departmentVO.getSuperiorDepartmentID() != oldSuperiorDepartmentID){
				//原sequenceKey
				String oldSequenceKey=dbm.executeQueryString("select sequenceKey from dpt_department where departmentID="+ departmentVO.getDepartmentID());
				//新父部门sequenceKey
				String oldSuperiorSequenceKey=dbm.executeQueryString("select sequenceKey from dpt_department where departmentID="+ departmentVO.getSuperiorDepartmentID());
				//新的部门sequenceKey
				String newSequenceKey=dbm.executeQueryString("select max(sequenceKey) sequenceKey from dpt_department where superiorDepartmentID="+ departmentVO.getSuperiorDepartmentID());
				int oldSequenceKeyLength=oldSequenceKey.length();
				int oldSuperiorSequenceKeyLength=oldSuperiorSequenceKey==null?0:oldSuperiorSequenceKey.length();		
				// The new key follows the largest key already under the new parent, with the last
				// four digits plus one. For example, 10000003 becomes 10000004. With no children
				// it is the parent key plus 0001, and with no parent key it is 1000.
				if(newSequenceKey==null){
					if(oldSuperiorSequenceKey!=null){
						newSequenceKey=oldSuperiorSequenceKey+"0001";
					}else{
						newSequenceKey="1000";
					}						
				}else{
					int p = newSequenceKey.length();
					if(p>3){
						int q = Integer.parseInt(newSequenceKey.substring(p-4));
							if((q+1)<10){
								newSequenceKey=newSequenceKey.substring(0,p-4)+"000"+(q+1);
							}else if((q+1)<100 && (q+1)>=10){
								newSequenceKey=newSequenceKey.substring(0,p-4)+"00"+(q+1);
							}else if((q+1)<1000 && (q+1)>=100){
								newSequenceKey=newSequenceKey.substring(0,p-4)+"0"+(q+1);
							}else{
								newSequenceKey=newSequenceKey.substring(0,p-4)+(q+1);
							}
					}
				}
				List alist=new ArrayList();
				// Rewrites the department and all its descendants by swapping the old key prefix
				// for the new one. With old key 10000002 and new key 10000104, a descendant
				// 100000020003 becomes 100000010040003 after the prefix swap, i.e. 10000104
				// followed by its own suffix 0003.
				for(Iterator iter1 = dbm.executeQueryVector3("select sequenceKey,departmentID from dpt_department where sequenceKey like '"+oldSequenceKey+"%'").iterator();iter1.hasNext();){
					StringBuffer updateBuf1=new StringBuffer();
					StringBuffer sbsql=new StringBuffer();
					Hashtable hash = (Hashtable)iter1.next();//本部门及下级部门						
					String seqKey=hash.get("sequenceKey".toUpperCase()).toString();
					int seqKeyLen=seqKey.length();
					String newseqKey=seqKey.substring(oldSequenceKeyLength,seqKeyLen);
					newseqKey=newSequenceKey+newseqKey;
					updateBuf1.append("update dpt_department set sequenceKey='"+newseqKey+"'");
					updateBuf1.append(" where departmentID="+hash.get("departmentID".toUpperCase())
							.toString());
					alist.add(updateBuf1.toString());
				}
				// These moves run at once, not through sqlBatch. They are already in the database
				// when the sibling query below runs.
				for (int j = 0; j < alist.size(); j++) {
					dbm.update((String) alist.get(j));
				}
				//同级的部门
				for(Iterator xtIter = dbm.executeQueryVector3("select sequenceKey,departmentID from dpt_department  where substr(sequenceKey,1,length(sequenceKey)-4) like '"+oldSequenceKey.substring(0,oldSequenceKey.length()-4)+"%' and  substr(sequenceKey,1,"+oldSequenceKey.length()+") > '"+oldSequenceKey+"' order by sequenceKey").iterator();xtIter.hasNext();){
					StringBuffer updateBuf1=new StringBuffer();					
					Hashtable sjHash=(Hashtable)xtIter.next();
					String sjsequenceKey=sjHash.get("sequenceKey".toUpperCase()).toString();//同级部门的sequenceKey
					int jnlen=sjsequenceKey.length();//同级部门的sequenceKey长度
					if(jnlen>=oldSequenceKeyLength){//同级部门的sequenceKey长度不小于原部门的sequenceKey长度
							String sjsequencekey="";
							String ex="";//同级部门的未变的sequenceKey的后几位
							if(jnlen!=oldSequenceKeyLength){
								ex=sjsequenceKey.substring(oldSequenceKeyLength,jnlen);	//下级部门sequenceKey			
							}
							// The segment at the old department's depth is the four characters
							// before oldLen. Any longer tail (ex) is carried over unchanged.
							int sjexid=Integer.parseInt(sjsequenceKey.substring(oldSequenceKeyLength-4,oldSequenceKeyLength));//同级部门的序号
							sjexid=sjexid-1;//序号减1
							if(sjexid<10){
								sjsequencekey=sjsequenceKey.substring(0,oldSequenceKeyLength-4)+"000"+sjexid+ex;
							}else if(sjexid<100 && sjexid>=10){
								sjsequencekey=sjsequenceKey.substring(0,oldSequenceKeyLength-4)+"00"+sjexid+ex;
							}else if(sjexid<1000 && sjexid>=100){
								sjsequencekey=sjsequenceKey.substring(0,oldSequenceKeyLength-4)+"0"+sjexid+ex;
							}else{
								sjsequencekey=sjsequenceKey.substring(0,oldSequenceKeyLength-4)+sjexid+ex;
							}
							updateBuf1.append("update dpt_department set sequenceKey='"+sjsequencekey+"'");
							updateBuf1.append(" where departmentID="+sjHash.get("departmentID".toUpperCase())
									.toString());					
							sqlBatch.add(updateBuf1.toString());
					}
				}
			}
			// The field update is queued after the sibling renumbering. superiorDepartmentID is
			// written as a quoted literal.
			sql.append(
			"update dpt_department set departmentName='"
								+ escapeSql(departmentVO.getDepartmentName()) + "',");
			sql.append(
			"description='"
								+ escapeSql(departmentVO.getDescription())
								+ "',");
			sql.append(
			"departmentCode='"
								+ escapeSql(departmentVO.getDepartmentCode())
								+ "',");
			sql.append(
			"superiorDepartmentID='"
								+ departmentVO.getSuperiorDepartmentID()
								+ "',");
			sql.append(
			"accountCode='"
							+ escapeSql(departmentVO.getAccountCode())
							+ "',");			
			sql.append("modifyPerson="
							+ departmentVO.getModifyPerson()
							+ ",");
			sql.append("delFlag="
							+ departmentVO.getDelFlag()
							+ ",");
			sql.append("modifyDate=sysdate,");
			sql.append("dirty="
					+ departmentVO.getDirty());
				sql.append(" where departmentID=" + departmentVO.getDepartmentID());
				sqlBatch.add(sql.toString());
				// The stored owner path of this row has the old name replaced by the new name
				// wherever it occurs.
				if(!owner.equals(""))
					sqlBatch.add("update dpt_department set departmentOwner=replace(departmentOwner,'"+escapeSql(oldDeptName)+"','"+escapeSql(departmentVO.getDepartmentName())+"') where departmentID="+departmentVO.getDepartmentID());
			
			
				// Then, for every department below the top level, a rebuild is queued that sets
				// the owner path to the parent's path plus "/" and the department's own name. The
				// parent is the row whose key equals this key minus its last four characters. Key
				// order puts a parent's statement before its children's.
				Vector ad=dbm.executeQueryVector3("select departmentid from dpt_department where length(dpt_department.sequencekey)<>4 order by sequencekey");
				for(Enumeration et=ad.elements();et.hasMoreElements();){
					String departmentid = (String)((Hashtable)et.nextElement()).get("departmentid".toUpperCase());
					StringBuffer strBuf=new StringBuffer();					
					strBuf.append("update dpt_department set departmentowner=nvl((select cast(b.departmentowner as varchar(512)) || '/' || cast(dpt_department.departmentname as varchar(80)) from dpt_department b ")					
					.append(" where substr(dpt_department.sequencekey,1,length(dpt_department.sequencekey)-4)=b.sequencekey ),'') where length(dpt_department.sequencekey)<>4 and dpt_department.departmentid='"+departmentid+"'");
					sqlBatch.add(strBuf.toString());
				}
				
				
				
		} catch (Exception e) {
			log.error("updateDept() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
					+ sql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Loads one non-deleted department, including the modifier's user name and the parent's code
	 * through subqueries. If no row matches, the object stays at its defaults except for the
	 * parent name.
	 */
	public DeptInfoVO searchDept(DBManager dbm, String deptID) throws Exception {
		String sql = "select departmentID,departmentName,superiorDepartmentID,dpt.sequenceKey,departmentOwner,description,departmentCode,accountCode,";
		         sql+="(select userName from org_userInfo where userID=dpt.modifyPerson) as modifyPerson,";
		         sql+="(select departmentcode from dpt_department where departmentid=dpt.superiorDepartmentID and delflag=0) as parentDepartmentCode,";
				 sql+="modifyDate,delFlag,dirty from dpt_department dpt where departmentID=" + deptID
				+ " and delFlag="
				+ 0;
		
		DeptInfoVO deptInfoVO = new DeptInfoVO();
		DateUtil dateUtil = new DateUtil();

		try {
			Vector aList = dbm.executeQueryVector3(sql);
			Iterator iter = aList.iterator();
			if (iter.hasNext()) {
				Hashtable hash = (Hashtable) iter.next();
				deptInfoVO.setDepartmentID(Long.parseLong(hash.get("departmentID".toUpperCase()).toString()));
				deptInfoVO.setDepartmentName(hash.get("departmentName".toUpperCase()).toString());
				deptInfoVO.setSuperiorDepartmentID(Long.parseLong(hash.get("SuperiorDepartmentID".toUpperCase()).toString()));
				deptInfoVO.setSequenceKey(hash.get("sequenceKey".toUpperCase()).toString());
				deptInfoVO.setDepartmentOwner(hash.get("departmentOwner".toUpperCase()).toString());
				deptInfoVO.setDescription(hash.get("description".toUpperCase()).toString());
				deptInfoVO.setDepartmentCode(hash.get("departmentCode".toUpperCase()).toString());
				deptInfoVO.setAccountCode(hash.get("accountCode".toUpperCase()).toString());
				deptInfoVO.setModifyPerson(hash.get("modifyPerson".toUpperCase()).toString());
				deptInfoVO.setModifyDate(DateUtil.convertStringToString(hash.get("modifyDate".toUpperCase()).toString()));
			    deptInfoVO.setParentDepartmentCode(hash.get("parentDepartmentCode".toUpperCase()).toString());													
				deptInfoVO.setDirty(hash.get("DIRTY").toString());				
			}			
			// The parent name is looked up even when the department row was not found. getDeptName
			// then returns an empty string.
			deptInfoVO.setParentDepartmentName(this.getDeptName(dbm,deptID,"parent"));			
		} catch (SQLException e) {
			log.error("searchDept() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("searchDept() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

		return deptInfoVO;
	}

	/**
	 * Computes the key for a new last child of the given parent. It takes the largest existing
	 * child key with its last segment plus one, or the parent's key plus 0001 for a first child,
	 * or 1000 when the parent has no row.
	 */
	private String newSequenceKey(DBManager dbm, long superiorDepartmentID) throws Exception {
		String strSql = "select max(sequenceKey) sequenceKey from dpt_department where superiorDepartmentID="
				+ superiorDepartmentID + " order by sequenceKey desc";
		String seqKey = "";
		try {
			Vector aList = dbm.executeQueryVector3(strSql);
			Iterator iter = aList.iterator();
			if (iter.hasNext()) {
				Hashtable hash = (Hashtable) iter.next();

				// When the parent has no children, the aggregate row's value is empty. seqKey then
				// stays empty and the fallback below builds the key.
				seqKey = hash.get("sequenceKey".toUpperCase()).toString();
				int p = seqKey.length();
				if(p>3){
					// The last four digits are incremented and zero-padded back to four
					// characters. For example, 10000009 gives 9+1=10, padded to 0010, so the
					// result is 10000010.
					int q = Integer.parseInt(seqKey.substring(p-4));
						if((q+1)<10){
							seqKey=seqKey.substring(0,p-4)+"000"+(q+1);
						}else if((q+1)<100 && (q+1)>=10){
							seqKey=seqKey.substring(0,p-4)+"00"+(q+1);
						}else if((q+1)<1000 && (q+1)>=100){
							seqKey=seqKey.substring(0,p-4)+"0"+(q+1);
						}else{
							seqKey=seqKey.substring(0,p-4)+(q+1);
						}
				}
			}
			// First child: the parent key 1000 gives 10000001. A superior ID with no row, such as
			// 0, gives 1000, the key getDept looks for.
			if (seqKey.equals("")) {
				strSql = "select sequenceKey from dpt_department where departmentID="
						+ superiorDepartmentID;
				String supSeqKey = dbm.executeQueryString(strSql);
				if (supSeqKey != null)
					seqKey = supSeqKey + "0001";
				else
					seqKey = "1000";
			}
		} catch (SQLException e) {
			log.error("newSequenceKey() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("newSequenceKey() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
			throw new Exception(e.getMessage());
		}
		return String.valueOf(seqKey);
	}
	
	/**
	 * Lists the non-deleted type-5 roles with namedrole 0, ordered by ID. These are the roles each
	 * department fills with one user.
	 */
	public List getDeptRoleList(DBManager dbm) throws Exception{	
		List roleInfoVOList = new ArrayList();
		String sql = "select roleID,roleName,isMandatory from org_role where roleTypeID=5 and namedRole=0 and delFlag=0 order by roleID";
		try {
			Vector aList = dbm.executeQueryVector3(sql);
			for (Iterator iter = aList.iterator(); iter.hasNext();) {
				RoleSummaryVO vo = new RoleSummaryVO();
				Hashtable hash = (Hashtable)iter.next();
				vo.setRoleID(Integer.parseInt(hash.get("roleID".toUpperCase()).toString()));
				vo.setRoleName(hash.get("roleName".toUpperCase()).toString());
				vo.setMandatory(Integer.parseInt(hash.get("isMandatory".toUpperCase()).toString()));
				roleInfoVOList.add(vo);
			}
		} catch (SQLException e) {
			log.error("getDeptRoleList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getDeptRoleList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return roleInfoVOList;
	}	
	
	/**
	 * Returns every such role together with the user assigned to it in this department. Unassigned
	 * roles carry userID 0 and empty name and code, which updateDeptRole later treats as "skip".
	 */
	public List getDeptRoleInfo(DBManager dbm, String departmentId) throws Exception {
		List deptAccessList = new ArrayList();				
		StringBuffer sql = new StringBuffer();
		sql.append("select roleID,roleName,isMandatory,");
		// Each scalar subquery must return at most one row. Two access rows for the same role and
		// department make the query fail.
		sql.append(
		"NVL((select userID from dpt_departmentAccess dpt where departmentID="
							+ departmentId
							+ " and dpt.roleID=role.roleID),'0') as userID,");
		sql.append(
		"NVL((select (select userName from org_userInfo where org_userInfo.userID=dpt.userID) from dpt_departmentAccess dpt where departmentID="
							+ departmentId
							+ " and dpt.roleID=role.roleID),'') as userName,");
		sql.append(
		"NVL((select (select employeeCode from org_userInfo where org_userInfo.userID=dpt.userID) from dpt_departmentAccess dpt where departmentID="
							+ departmentId
							+ " and dpt.roleID=role.roleID),'') as employeeCode ");
		sql.append("from org_role role where roleTypeID=5 and namedRole=0 and delFlag=0 order by role.roleID");
		
		try {
			Vector aList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = aList.iterator(); iter.hasNext();) {
				DeptAccessVO deptAccessVO = new DeptAccessVO();
				Hashtable hash = (Hashtable) iter.next();
				deptAccessVO.setRoleID(Integer.parseInt(hash.get("roleID".toUpperCase()).toString()));
				deptAccessVO.setRoleName(hash.get("roleName".toUpperCase()).toString());
				deptAccessVO.setIsMandatory(Integer.parseInt(hash.get("isMandatory".toUpperCase()).toString()));
				deptAccessVO.setUserID(Long.parseLong(hash.get("userID".toUpperCase()).toString()));
				deptAccessVO.setUserName(hash.get("userName".toUpperCase()).toString());				
				deptAccessVO.setUserCode(hash.get("employeeCode".toUpperCase()).toString());
				deptAccessList.add(deptAccessVO);
			}
		} catch (SQLException e) {
			log.error("getDeptRoleInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getDeptRoleInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}		
		return deptAccessList;
	}
	
	/**
	 * Writes one access row with accessType 1. When batch is true the statement is queued in
	 * sqlBatch; otherwise it is inserted immediately.
	 */
	private void addDeptRole(DBManager dbm, DeptAccessVO deptAccessVO, String departmentID, boolean batch) throws Exception {
		StringBuffer sql = new StringBuffer();		
		try {
			sql.append("insert into dpt_departmentAccess (departmentID,roleID,accessType,ModifyPerson,modifyDate,userID) ");
			sql.append("values(" + departmentID);				
			sql.append("," + deptAccessVO.getRoleID());
			sql.append(",1");
			sql.append("," + deptAccessVO.getModifyPerson());
			sql.append(",sysdate");
			sql.append("," + deptAccessVO.getUserID());
			sql.append(")");
			if(batch){
				sqlBatch.add(sql.toString());
			}else{
				dbm.insert(sql.toString());
			}
		} catch (Exception e) {
			log.error("addDeptRole() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}		
	}
	
	/**
	 * Inserts each role grant, queued or direct as batch says, and gathers one notification per
	 * grant. The notifications always execute directly at the end, even in batch mode, so there
	 * they reach the database before the queued inserts.
	 */
	public void addDeptRoleList(DBManager dbm, List deptAccessList, String departmentID, boolean batch) throws Exception {
		List msgList = new ArrayList();
		for (int i=0; i < deptAccessList.size(); i++) {
			try {
				DeptAccessVO deptAccessVO = (DeptAccessVO) deptAccessList.get(i);
				addDeptRole(dbm,deptAccessVO,departmentID,batch);
				Hashtable param = new Hashtable();
				// Names are looked up per grant for the notification parameters. The department
				// name reads the row, which addDept has already inserted.
				String roleName=dbm.executeQueryString("select roleName from org_role where roleid='"+deptAccessVO.getRoleID()+"'");	
				String departmentName=dbm.executeQueryString("select departmentname from dpt_department where departmentid='"+departmentID+"'");	
				param.put("角色类型", "命名");
				param.put("角色", roleName);
				param.put("业务对象", departmentName);
				SystemMsgManager smManager = new SystemMsgManager();
				
				msgList.addAll(smManager.addSystemMsg(
															dbm,
															new Long(deptAccessVO.getModifyPerson()).intValue(),
															"权限变动",
															157,deptAccessVO.getUserID(),Long.parseLong(departmentID),0,0,String.valueOf(deptAccessVO.getUserID()),param));
	
	
		} catch (Exception e) {
			log.error("addDeptRoleList() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
				
	}
		// Notifications run only after every grant succeeded. A failure part way throws before any
		// of them is written.
		for (int j = 0; j < msgList.size(); j++) {
			dbm.update((String) msgList.get(j));
		}
	}
	
	
	/**
	 * Queues a grant only when a user is chosen. A userID of 0, as getDeptRoleInfo reports for an
	 * unfilled role, writes nothing.
	 */
	private void updateDeptRole(DBManager dbm, DeptAccessVO deptAccessVO) throws Exception {
		StringBuffer sql = new StringBuffer();		
		try {			
			if(deptAccessVO.getUserID() != 0){				
				addDeptRole(dbm,deptAccessVO, String.valueOf(deptAccessVO.getDepartmentID()),true);
			}			
		} catch (SQLException e) {
			log.error("updateDeptRole() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Replaces the department's namedrole-0 grants. A delete of all of them is queued first, then
	 * each chosen user's grant, so the caller must run sqlBatch in order.
	 */
	public void updateDeptRoleList(DBManager dbm, List deptAccessList, long departmentID) throws Exception {
		StringBuffer sql = new StringBuffer();		
		sql.append("delete from dpt_departmentAccess");
		sql.append(" where departmentID="+departmentID+" and roleid in (select roleid from org_role where namedrole=0)");
		sqlBatch.add(sql.toString());
		for (int i=0; i < deptAccessList.size(); i++) {
			try {
				DeptAccessVO deptAccessVO = (DeptAccessVO) deptAccessList.get(i);
				updateDeptRole(dbm,deptAccessVO);
				// The count reads the table as it stands, because the queued delete has not run
				// yet. n==0 means the user did not hold this role here before, so only new
				// assignments are notified. For example, keeping user 7 on role 3 gives n=1 and no
				// message, while switching to user 8 gives n=0 and one message.
				int n = dbm.executeQueryInt("select count(*) from dpt_departmentAccess where departmentID="+departmentID+" and roleid in (select roleid from org_role where namedrole=0) and userid="+deptAccessVO.getUserID()+" and roleid="+deptAccessVO.getRoleID());
				if (n==0){
					
					Hashtable param = new Hashtable();
					String roleName=dbm.executeQueryString("select roleName from org_role where roleid='"+deptAccessVO.getRoleID()+"'");	
					String departmentName=dbm.executeQueryString("select departmentname from dpt_department where departmentid='"+departmentID+"'");	
					param.put("角色类型", "命名");
					param.put("角色", roleName);
					param.put("业务对象", departmentName);
					SystemMsgManager smManager = new SystemMsgManager();
					sqlBatch.addAll(smManager.addSystemMsg(
																dbm,
																new Long(deptAccessVO.getModifyPerson()).intValue(),
																"权限变动",
																157,deptAccessVO.getUserID(),departmentID,0,0,String.valueOf(deptAccessVO.getUserID()),param));

												
								
					
				}

			} catch (Exception e) {
				log.error("updateDeptRoleList() [message]:" + e.getMessage() + " [String]:" + e.toString());
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * deptOrSup "self" returns the department's own name. Any other value returns its parent's
	 * name. A missing row gives an empty string.
	 */
	public String getDeptName(DBManager dbm, String departmentID, String deptOrSup)throws Exception {
		String deptName="";
		String ownerName="";
		String sql="";
		if(deptOrSup.equals("self"))
			sql="select departmentName from dpt_department where departmentID="+ departmentID;
		else
			sql="select departmentName from dpt_department where departmentID=(select superiorDepartmentID from dpt_department where departmentID="+ departmentID+")";

		try {
			deptName=dbm.executeQueryString(sql);
			if(deptName==null)
				deptName="";
			return deptName;
		} catch (SQLException e) {
			log.error("getDeptName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getDeptName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}	    
	}
	
	/**
	 * Returns the ID of the department keyed 1000, the root that newSequenceKey creates for a
	 * department without a parent row, or "-2" when no such row exists.
	 */
	public String getDept(DBManager dbm)throws Exception {
		String deptName="";
		String ownerName="";

		String sql="select departmentid from dpt_department where sequencekey='1000'";
		

		try {
			deptName=dbm.executeQueryString(sql);
			if(deptName==null)
				deptName="-2";
			return deptName;
		} catch (SQLException e) {
			log.error("getDept() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getDept() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}	    
	}
		
	/**
	 * Refuses to delete while projects are linked. Otherwise it queues a delete of the whole
	 * subtree plus the statement from SequenceKeyTools, and returns the department's name. Nothing
	 * is executed here except the checks.
	 */
	public String deleteDept(DBManager dbm, String departmentID) throws Exception {
		String sequenceKey = "";
		String departmentName = "";
		String sql = "select departmentName,sequenceKey from dpt_department where departmentID="
				+ departmentID;
		int projectCount = 0;
		try {
			StringBuffer sb = new StringBuffer();
			
			// Counts non-deleted projects of type 0, 1 or 4 in this department whose current
			// status is not one of the workprocess_stat states with flag 2 for that project type.
			sb.append("select  count(distinct a.projectid) from pj_baseinfo a where (a.type=1 or a.type=0 or a.type=4) ");			
			sb.append(" and a.delflag=0 and departmentid='"+departmentID+"' and a.currentstatus " +
			"not in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 2 " +
					"and ws.objectid = a.type) ");
	
			projectCount = dbm.executeQueryInt(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		// Any such project blocks the delete with an exception, before anything is queued.
		if(projectCount > 0)
		{
			throw new Exception("当前部门有关联项目，请先修改项目隶属部门");
		}
		
		try {
			Vector aList = dbm.executeQueryVector3(sql);
			Iterator iter = aList.iterator();
			if (iter.hasNext()) {
				Hashtable hash = (Hashtable) iter.next();
				sequenceKey = hash.get("sequenceKey".toUpperCase())
						.toString();
				departmentName = hash.get("departmentName"
						.toUpperCase()).toString();
			}
			
			// 部门不存在时不删除，否则like '%'会匹配全部部门
			if (sequenceKey == null || sequenceKey.equals("")) {
				return "";
			}
			
			// The prefix match removes the department and every descendant as real row deletes,
			// not by setting delFlag.
			sql = "delete from dpt_department where sequenceKey like '"
					+ sequenceKey + "%'";
			sqlBatch.add(sql);
			SequenceKeyTools skt = new SequenceKeyTools();
			// The key-repair statement is queued right after the delete, so it runs once the
			// subtree is gone.
			sqlBatch.add(skt.updateSequenceKey(dbm,sequenceKey,"dpt_department"));
		} catch (SQLException e) {
			log.error("deleteDept() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("deleteDept() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

		return departmentName;
	}	
	
	
	
	
	//for department charac entity
	private int addDeptCharac(DBManager dbm,long departmentId,TeamCharacVO teamCharacVO,boolean batch) throws Exception {
		// Builds one dpt_departmentCharac insert. When batch is true it is queued in sqlBatch and
		// 0 is returned; otherwise it executes now and the row count from insert is returned.
		int count = 0;
		Date date = Calendar.getInstance().getTime();
		StringBuffer sql = new StringBuffer();
		
		// An empty date string leaves dateTimeValue null, which ends up in the SQL as the bare
		// word null, i.e. a NULL column.
		String dateTimeValue = null;
		if(!teamCharacVO.getDateTimeValue().equals(""))
			dateTimeValue = "'" + teamCharacVO.getDateTimeValue() + "'";
			
		sql.append("insert into dpt_departmentCharac(departmentID,characid,stringvalue,");
		sql.append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ");
		// Except for the two dates, values go in as quoted literals, numeric ones included.
		sql.append("values('");
		sql.append(departmentId);
		sql.append("','"+ teamCharacVO.getCharacID());
		sql.append("','"+ escapeSql(teamCharacVO.getStringValue()));			
		sql.append("','"+ teamCharacVO.getIntValue());
		// The quotes added above are stripped again, so convertDate receives the raw date text.
		// StringBuffer.append(null) writes the text null.
		sql.append("',").append(dateTimeValue==null?null:DateUtil.convertDate(dateTimeValue.substring(1,dateTimeValue.length()-1)));
		sql.append(",'"+teamCharacVO.getCharacValueID());		
		sql.append("',").append(DateUtil.convertDate(date));		
		sql.append(",'"+ teamCharacVO.getModifyPerson());
		sql.append("','"+ escapeSql(teamCharacVO.getRemark()));
		sql.append("')");
		
		try {			
			if(batch){				
					sqlBatch.add(sql.toString());
			}else{
				count += dbm.insert(sql.toString());				
			}
		} catch (Exception e) {
			log.error("addDeptCharac() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		
		return count;
	}
	
	/**
	 * Adds each characteristic in list order and sums the rows inserted, which stays 0 in batch
	 * mode. The first failure stops the loop and rethrows; in direct mode earlier rows remain
	 * unless the caller rolls back.
	 */
	public int addDeptCharacList(DBManager dbm,long departmentId,List aList,boolean batch) throws Exception {
		int count = 0;		
		for (int i=0; i < aList.size(); i++) {
			try {
				count += addDeptCharac(dbm,departmentId,(TeamCharacVO)aList.get(i),batch);
			} catch (Exception e) {
				log.error("addDeptCharacList() [message]:" + e.getMessage() + " [String]:" + e.toString());
				throw new Exception(e.getMessage());
			}
		}
		return count;
	}
	
	private void updateDeptCharac(DBManager dbm,long departmentId,TeamCharacVO teamCharacVO) throws Exception {
		StringBuffer sql = new StringBuffer();		
		try {			
			// Decides between insert and update by looking up the characID of an existing row.
			// executeQueryLong returning 0 is read as "no row".
			sql.append("select characID from dpt_departmentCharac");
			sql.append(" where departmentID="+departmentId);
			sql.append(" and characID="+teamCharacVO.getCharacID());
			if(dbm.executeQueryLong(sql.toString()) == 0){				
				addDeptCharac(dbm,departmentId,teamCharacVO,true);
			}else{
				Date date = Calendar.getInstance().getTime();
				String dateTimeValue = null;
				// In the update path the date text is kept in quotes and written as given. The
				// insert path passes it through DateUtil.convertDate instead.
				if(!teamCharacVO.getDateTimeValue().equals(""))
					dateTimeValue = "'" + teamCharacVO.getDateTimeValue() + "'";
					
				sql = new StringBuffer();
				sql.append("update dpt_departmentCharac set ");		
				sql.append("intValue="+teamCharacVO.getIntValue());
				sql.append(",dateTimeValue="+dateTimeValue);
				sql.append(",characValueID='"+teamCharacVO.getCharacValueID());
				sql.append("',modifyPerson="+teamCharacVO.getModifyPerson());
				sql.append(",modifyDate='"+DateUtil.convertDate(date));
				sql.append("',remark='"+escapeSql(teamCharacVO.getRemark()));
				sql.append("',stringValue='"+escapeSql(teamCharacVO.getStringValue()));
				sql.append("'");			
				sql.append(" where departmentID="+departmentId);
				sql.append(" and characID="+teamCharacVO.getCharacID());
				sqlBatch.add(sql.toString());				
			}			
		} catch (SQLException e) {
			log.error("updateDeptCharac() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	public void updateDeptCharacList(DBManager dbm,long departmentId,List aList) throws Exception {
		
		// Replace-all semantics: a delete of every characteristic row of the department is queued
		// ahead of the queued inserts, so the batch must run in this order.
		sqlBatch.add("delete from dpt_departmentCharac where departmentID="+departmentId);
		
		for (int i=0; i < aList.size(); i++) {
			try {
				addDeptCharac(dbm,departmentId,(TeamCharacVO)aList.get(i),true);
			} catch (Exception e) {
				log.error("updateDeptCharacList() [message]:" + e.getMessage() + " [String]:" + e.toString());
				throw new Exception(e.getMessage());
			}
		}
	}
	
	/**
	 * 管理员管理的部门列表
	 */
	public List getAdminDeptList(DBManager dbm, String userId) throws Exception{
		// Collects the department IDs an administrator may manage, then returns them in tree order
		// with context ancestors added, as getMyDeptList does.
		List deptList=new ArrayList(0);
		String sql = "";
		try {
			//admintrackmode 1:跟踪管理员管理范围 其他:所有部门
			int modeint=dbm.executeQueryInt("select admintrackmode from cfg_system");
			if(modeint==1){
				sql="select departmentid from ORG_USERWORKDEPARTMENT where userid="+userId;
				Vector aList = dbm.executeQueryVector3(sql);
				for(Iterator iter = aList.iterator();iter.hasNext();){
					Hashtable hash = (Hashtable)iter.next();
					int curdeptId=Integer.parseInt(hash.get("departmentid".toUpperCase()).toString());
					// Each assigned department's key selects its subtree by prefix. Overlapping
					// subtrees can add an ID twice, but the final list is filtered against the
					// full list, so each department appears once.
					String SK=dbm.executeQueryString("select sequencekey from dpt_department where departmentid="+curdeptId);
					String sql2="select departmentID from dpt_department where delFlag=0 and sequencekey like '"+SK+"%'";
					Vector aList2 = dbm.executeQueryVector3(sql2);
					for(Iterator iter2 = aList2.iterator();iter2.hasNext();){
						Hashtable hash2 = (Hashtable)iter2.next();
						deptList.add(new Integer(hash2.get("departmentID".toUpperCase()).toString()));		
					}
				}
			}else{
				sql = "select departmentID " +
						"from dpt_department where delFlag=0";
				Vector aList = dbm.executeQueryVector3(sql);
				for(Iterator iter = aList.iterator();iter.hasNext();){
					Hashtable hash = (Hashtable)iter.next();
					deptList.add(new Integer(hash.get("departmentID".toUpperCase()).toString()));		
				}
			}
			
		} catch (SQLException e) {
			log.error("getAdminDeptList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getAdminDeptList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}
		List allList = getDeptInfo(dbm);
		List aList = new ArrayList();
		HashMap hash = new HashMap();
		HashMap appearMap = new HashMap();
		for(int i=0; i<allList.size(); i++){
			DeptInfoVO vo = (DeptInfoVO)allList.get(i);
			if(deptList.contains(new Integer((int)vo.getDepartmentID()))){
				aList.add(vo);
				appearMap.put(String.valueOf(vo.getDepartmentID()), "");
			}
			hash.put(String.valueOf(vo.getDepartmentID()), vo);
		}
		// Same ancestor-filling walk as in getMyDeptList: a missing parent is inserted before its
		// child, marked isRead 1, and i steps back to check that parent's own parent.
		for(int i=0; i<aList.size(); i++){
			DeptInfoVO vo = (DeptInfoVO)aList.get(i);
			if(vo.getSuperiorDepartmentID()!=0 && (appearMap.get(String.valueOf(vo.getSuperiorDepartmentID()))==null)){//不是一级部门
				if(hash.get(String.valueOf(vo.getSuperiorDepartmentID()))!=null){
					DeptInfoVO upVo = (DeptInfoVO)hash.get(String.valueOf(vo.getSuperiorDepartmentID()));
					upVo.setIsRead(1);
					aList.add(i, upVo);
					appearMap.put(String.valueOf(upVo.getDepartmentID()), "");
					i--;
				}
			}
		}
		return aList;
	}
	/**
	 * 获取所在部门的资源团队
	 */
	public ArrayList getDeptResTeamList(DBManager dbm, int deptId, int did)throws Exception{
		// Lists the resource teams whose departmentid matches deptId. Each team is passed to
		// ResteamMgrDAO.getResTeamInfo, and the object it returns is what the list holds.
		ArrayList teamList = new ArrayList();
		StringBuffer sql = new StringBuffer();		
		sql.append("select teamid, teamname, description from res_team ")
			.append("where departmentid = ").append(deptId);	
		try {
			Vector list=dbm.executeQueryVector3(sql.toString());
		    Hashtable hash=null;
		    for(Iterator iter=list.iterator();iter.hasNext();){
		    	hash=(Hashtable)iter.next();
		    	ResourceTeamVO vo = new ResourceTeamVO();
				vo.setTeamid(Integer.parseInt(hash.get("teamid".toUpperCase()).toString()));
				vo.setTeamname(hash.get("teamname".toUpperCase()).toString());
				vo.setDescription(hash.get("description".toUpperCase()).toString());
				
				// A new ResteamMgrDAO is built for every team row on the same DBManager.
				ResteamMgrDAO resteamMgrDAO = new ResteamMgrDAO(dbm);
				teamList.add(resteamMgrDAO.getResTeamInfo(vo));
				
		    }
		    return teamList;
		} catch (Exception e) {			
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		} 
	}
	/**
	 * Returns the field itself, not a copy. Running it and then reusing this instance would run
	 * the same statements again.
	 */
	public List getSqlBatch(){
		return sqlBatch;
	}
	public List getSqlBatch2(){
		return sqlBatch2;
	}
	
	/**
	 * 部门结构下移
	 */
	public void deptStructrueDown(DBManager dbm, int curDepartmentId){
		// Swaps a department with its next sibling (key segment plus one), moving both subtrees
		// with them in one transaction. Failures are rolled back and logged, not thrown, so the
		// caller is not told.
		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("select sequencekey from dpt_department where delflag=0 and departmentid=").append(curDepartmentId);
		try {
			dbm.setAutoCommit(false);
			String curSequencekey = dbm.executeQueryString(tmpSql.toString());
			// The next sibling's key is the current key with its last four digits plus one,
			// zero-padded. For example, 10000002 gives 10000003.
			int tmpid = Integer.parseInt(curSequencekey.substring(curSequencekey.length()-4, curSequencekey.length()))+1;
			String str = "";
			if(tmpid<10){
				str = "000"+tmpid;
			}else if(tmpid>=10 && tmpid<100){
				str = "00"+tmpid;
			}else if(tmpid>=100 && tmpid<1000){
				str = "0"+tmpid;
			}else{
				str = tmpid+"";
			}
			String newSequencekey = curSequencekey.substring(0,curSequencekey.length()-4)+str;
			
			StringBuffer newSql = new StringBuffer();
			newSql.append("select departmentid from dpt_department where delflag=0").append(" and sequencekey=")
			.append("'").append(newSequencekey).append("'");
			
			String newDepartmentId = dbm.executeQueryString(newSql.toString());
			// With no live department at that key, the method returns without changing anything.
			if(newDepartmentId == null){
				return;
			}
			
			StringBuffer newdeptsql = new StringBuffer();
			StringBuffer curdeptsql = new StringBuffer();
			StringBuffer curSelfSql = new StringBuffer();
			StringBuffer curChildsql = new StringBuffer();
			StringBuffer curChildSql = new StringBuffer();
			StringBuffer oldChildsql = new StringBuffer();
			
			StringBuffer tmpsql1 = new StringBuffer();
			StringBuffer tmpsql2 = new StringBuffer();
			
			// Descendants of the next sibling, found by its key prefix and a key longer than the
			// current key. Both ID lists are read before any update, so the later updates do not
			// change which rows they cover.
			tmpsql1.append("select departmentid from dpt_department where 1=1")
			.append(" and sequencekey like ").append("'").append(newSequencekey).append("%").append("'")
			.append("and length(sequencekey)>").append(curSequencekey.length());
						
			// Descendants of the current department, found the same way under its own key.
			tmpsql2.append("select departmentid from dpt_department where 1=1")
			.append(" and sequencekey like ").append("'").append(curSequencekey).append("%").append("'")
			.append("and length(sequencekey)>").append(newSequencekey.length());
			
			// The next sibling is first parked on the current key with an 8 in front. Keys grown
			// from the root 1000 start with 1, so parked keys stay apart from real ones.
			newdeptsql.append("update dpt_department set sequencekey=").append("'").append("8"+curSequencekey).append("'").
			append(" where departmentid=").append(Integer.parseInt(newDepartmentId));
			
			curdeptsql.append("update dpt_department set sequencekey=").append("'").append(newSequencekey).append("'").
			append(" where departmentid=").append(curDepartmentId);
			
			// The parked sibling then takes the current department's old key.
			curSelfSql.append("update dpt_department set sequencekey=").append("'").append(curSequencekey).append("'").
			append(" where departmentid=").append(Integer.parseInt(newDepartmentId));
			
			// Current descendants move under the next key. For example, 100000020005 becomes
			// 10000003 plus the suffix after the first eight characters, i.e. 100000030005.
			curChildsql.append("update dpt_department set sequencekey=").append("'").append(newSequencekey).append("'").
			append(" || ").append("substr(sequencekey,length(")
			.append("'").append(newSequencekey).append("'")
			.append(")+1,length(sequencekey)) ")
			.append(" where departmentid in (");
			
			// Next-sibling descendants are parked as 8 plus the current key plus their own suffix.
			// For example, 100000030001 becomes 8100000020001, and oldChildsql then drops the
			// leading 8 to give 100000020001.
			curChildSql.append("update dpt_department set sequencekey=").append("'").append("8"+curSequencekey).append("'").
			append(" || ").append("substr(sequencekey,length(")
			.append("'").append("8"+curSequencekey).append("'")
			.append("),length(sequencekey)) ")
			.append(" where departmentid in (");
			
			oldChildsql.append("update dpt_department set sequencekey=").append("substr(sequencekey,2,length(sequencekey))")
			.append(" where departmentid in (");
			
			Vector v = new Vector();
			Vector v1 = dbm.executeQueryVector3(tmpsql1.toString());
			Iterator it = v1.iterator();
			String deptid = "";
			int tag = 0;
			while(it.hasNext()){
				deptid = ((Hashtable)it.next()).get("departmentid".toUpperCase()).toString();
				if(tag == 0){
					curChildSql.append(deptid);
					oldChildsql.append(deptid);
					tag = 1;
				}else{
					curChildSql.append(",").append(deptid);
					oldChildsql.append(",").append(deptid);
				}
			}
			curChildSql.append(")");
			oldChildsql.append(")");
			
			Vector vb = new Vector();
			Vector vb1 = dbm.executeQueryVector3(tmpsql2.toString());
			Iterator it1 = vb1.iterator();
			String deptid1 = "";
			int tag1 = 0;
			while(it1.hasNext()){
				deptid1 = ((Hashtable)it1.next()).get("departmentid".toUpperCase()).toString();
				if(tag1 == 0){
					curChildsql.append(deptid1);
					tag1 = 1;
				}else{
					curChildsql.append(",").append(deptid1);
				}
			}
			curChildsql.append(")");
						
			// The order matters. Parking moves the sibling's descendants out of the next-key
			// prefix before the current descendants take it, and un-parking comes last.
			dbm.update(newdeptsql.toString());
			dbm.update(curdeptsql.toString());
			dbm.update(curSelfSql.toString());
			// Each IN list update runs only when its ID list is non-empty, because an empty IN ()
			// is not valid SQL.
			if(v1.size()>0)
				dbm.update(curChildSql.toString());
			if(vb1.size()>0)
				dbm.update(curChildsql.toString());
			if(v1.size()>0)
			dbm.update(oldChildsql.toString());
			
			dbm.commit();
			dbm.setAutoCommit(true);
		}catch (Exception e) {
			try {
				dbm.rollback();
				dbm.setAutoCommit(true);
				
			} catch (Exception e1) {
			}
			log.error("deptStructrueDown() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}	
	}
	
	/**
	 * 部门结构上移
	 */
	public void deptStructrueUp(DBManager dbm, int curDepartmentId){
		// Swaps a department with its previous sibling (key segment minus one), moving both
		// subtrees in one transaction. The steps mirror deptStructrueDown, and errors are likewise
		// rolled back and logged, not thrown.
		StringBuffer tmpsql = new StringBuffer();
		tmpsql.append("select sequencekey from dpt_department where departmentid=").append(curDepartmentId);
		try {
			dbm.setAutoCommit(false);
			String curSequencekey = dbm.executeQueryString(tmpsql.toString());
			// For example, 10000003 gives the previous sibling key 10000002.
			int tmpid = Integer.parseInt(curSequencekey.substring(curSequencekey.length()-4, curSequencekey.length()))-1;
			String str = "";
			if(tmpid<10){
				str = "000"+tmpid;
			}else if(tmpid>=10 && tmpid<100){
				str = "00"+tmpid;
			}else if(tmpid>=100 && tmpid<1000){
				str = "0"+tmpid;
			}else{
				str = tmpid+"";
			}
			String newSequencekey = curSequencekey.substring(0,curSequencekey.length()-4)+str;
			
			StringBuffer newSql = new StringBuffer();
			newSql.append("select departmentid from dpt_department where delflag=0").append(" and sequencekey=")
			.append("'").append(newSequencekey).append("'");
			String newDepartmentId = dbm.executeQueryString(newSql.toString());
			
			if(newDepartmentId == null){
				return;
			}
			
			StringBuffer newdeptsql = new StringBuffer();
			StringBuffer curdeptsql = new StringBuffer();
			StringBuffer curSelfSql = new StringBuffer();
			StringBuffer curChildsql = new StringBuffer();
			StringBuffer curChildSql = new StringBuffer();
			StringBuffer oldChildsql = new StringBuffer();
			
			StringBuffer tmpsql1 = new StringBuffer();
			StringBuffer tmpsql2 = new StringBuffer();
			
			// Descendants of the previous sibling, i.e. the previous key prefix with a key longer
			// than the current key. Both lists are read before any update.
			tmpsql1.append("select departmentid from dpt_department where 1=1")
			.append(" and  sequencekey like ").append("'").append(newSequencekey).append("%").append("'")
			.append("and length(sequencekey)>").append(curSequencekey.length());
			
			tmpsql2.append("select departmentid from dpt_department where 1=1")
			.append(" and sequencekey like ").append("'").append(curSequencekey).append("%").append("'")
			.append("and length(sequencekey)>").append(newSequencekey.length());
						
			newdeptsql.append("update dpt_department set sequencekey=").append("'").append("8"+curSequencekey).append("'").
			append(" where departmentid=").append(Integer.parseInt(newDepartmentId));
			
			curSelfSql.append("update dpt_department set sequencekey=").append("'").append(curSequencekey).append("'").
			append(" where departmentid=").append(Integer.parseInt(newDepartmentId));
			
			// Previous-sibling descendants are parked as 8 plus the current key plus their suffix.
			// Since 8 plus the previous key has the same length, the substr starts right after the
			// previous key. For example, 100000020004 becomes 8100000030004, and oldChildsql turns
			// it into 100000030004.
			curChildsql.append("update dpt_department set sequencekey=").append("'").append("8"+curSequencekey).append("'").
			append(" || ").append("substr(sequencekey,length(")
			.append("'").append("8"+newSequencekey).append("'")
			.append("),length(sequencekey)) ")
			.append(" where departmentid in (");
			
			oldChildsql.append("update dpt_department set sequencekey=").append("substr(sequencekey,2,length(sequencekey))")
			.append(" where departmentid in (");
			
			Vector v = new Vector();
			Vector v1 = dbm.executeQueryVector3(tmpsql1.toString());
			Iterator it = v1.iterator();
			String deptid = "";
			int tag = 0;
			while(it.hasNext()){
				deptid = ((Hashtable)it.next()).get("departmentid".toUpperCase()).toString();
				if(tag++ == 0){
					curChildsql.append(deptid);
					oldChildsql.append(deptid);
				}else{
					curChildsql.append(",").append(deptid);
					oldChildsql.append(",").append(deptid);
				}
			}
			curChildsql.append(")");
			oldChildsql.append(")");
			
			curdeptsql.append("update dpt_department set sequencekey=").append("'").append(newSequencekey).append("'").
			append(" where departmentid=").append(curDepartmentId);
			
			// Current descendants take the previous key. For example, 100000030001 becomes
			// 100000020001.
			curChildSql.append("update dpt_department set sequencekey=").append("'").append(newSequencekey).append("'").
			append(" || ").append("substr(sequencekey,length(")
			.append("'").append(curSequencekey).append("'")
			.append(")+1,length(sequencekey)) ")
			.append("where departmentid in (");
			
			Vector vb = new Vector();
			Vector vb1 = dbm.executeQueryVector3(tmpsql2.toString());
			Iterator it1 = vb1.iterator();
			String deptid1 = "";
			int tag1 = 0;
			while(it1.hasNext()){
				deptid1 = ((Hashtable)it1.next()).get("departmentid".toUpperCase()).toString();
				if(tag1++ == 0){
					curChildSql.append(deptid1);
				}else{
					curChildSql.append(",").append(deptid1);
				}
			}
			curChildSql.append(")");
						
			// As in the downward move, the previous sibling's descendants are parked before the
			// current ones take the freed prefix, then un-parked, and empty ID lists skip their IN
			// updates.
			dbm.update(newdeptsql.toString());
			dbm.update(curdeptsql.toString());
			dbm.update(curSelfSql.toString());
			if(v1.size()>0)
				dbm.update(curChildsql.toString());
			if(vb1.size()>0)
				dbm.update(curChildSql.toString());
			if(v1.size()>0)
			dbm.update(oldChildsql.toString());
			dbm.commit();
			dbm.setAutoCommit(true);
		}catch (Exception e) {
			try {
				dbm.rollback();
				dbm.setAutoCommit(true);
			} catch (Exception e1) {
			}
			
			log.error("deptStructrueUp() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}	
	}
	
	//获取用户的组件权限组件号
	public Map getReportsByUserid(DBManager manager, int userid) throws Exception {
		
		// Finds the components under parent component 520 that any of the user's roles grants,
		// highest access level first, then by component ID.
		Vector vect = manager.executeQueryVector3("select distinct oa.componentid,ofc.componentname,oa.accesslevel "
				+" from org_userinfo ou ,org_roleaccess oa ,org_userroleinfo our,org_functioncomponent ofc "
				+" where ofc.delflag=0 and ofc.parentcomponentid = 520 and ou.userid=our.userid and our.roleid=oa.roleid "
				+" and ofc.componentid=oa.componentid and ou.userid="+userid+" order by oa.accesslevel desc,oa.componentid");
		
		// A component granted at several levels comes back once per level. LinkedHashMap keeps its
		// first, highest-level position, because putting an existing key again does not reorder
		// it.
		Map map = new LinkedHashMap();
		Hashtable htable;
		String tempstr;
		for (int i = 0; i < vect.size(); i++) {
			htable = (Hashtable) vect.get(i);
			tempstr = (String) htable.get("COMPONENTID");			
			// The map uses each component ID as both key and value, so callers can test membership
			// with containsKey or get.
			map.put(tempstr, tempstr);
			
		}
		
		return map;
	}
	
	public Vector getdptteamlist(DBManager dbm,String roletypeid) throws Exception {
		Vector list = new Vector();
		
		StringBuffer sql = new StringBuffer();
		// Returns the raw row hashtables of non-deleted roles with namedrole 1 of the given type,
		// ordered by sequencekey. roletypeid is concatenated unquoted, so it must be a numeric
		// string.
		sql.append("select \troleid ,rolename,sequencekey from org_role where namedrole=1 and delflag=0");
		sql.append(" and roletypeid="+roletypeid).append(" order by sequencekey");
		list = dbm.executeQueryVector3(sql.toString());		
		
		return list;
	}
}
