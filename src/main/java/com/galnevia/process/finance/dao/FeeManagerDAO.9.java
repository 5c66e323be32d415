package com.galnevia.process.finance.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.finance.vo.RoleAccrssBudgetVO;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.indicator.vo.ResAndCostVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FeeManagerDAO {

	private ILogger log = LoggerManager
			.getInstance().create(FeeManagerDAO.class
					.getName());

	/**
	 * Reparses the value as a long, so only a decimal integer reaches the SQL text. " 007 "
	 * becomes "7", while null, blank or non-numeric input throws before any query runs.
	 */
	private static String numericId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	public String getUserName(DBManager manager, String userid)
			throws Exception {
		StringBuffer strBuf = new StringBuffer();
		try {
			strBuf.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
			strBuf.append(numericId(userid));
			return manager.executeQueryString(strBuf.toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Skips deleted types and types whose name is blank after trimming. The list is ordered by
	 * RESOURCETYPEID and is empty when no row matches.
	 */
	public ArrayList getCostType(DBManager manager) throws Exception {
		ArrayList list = new ArrayList();
		String sql = "SELECT RESOURCETYPEID,NAME FROM CFG_RESOURCETYPE WHERE delflag!=1 and LENGTH(TRIM(NAME)) > 0 ORDER BY RESOURCETYPEID";
		Vector v = manager.executeQueryVector3(sql);
		for(int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable)v.get(i);
			ResAndCostVO resAndCostVO = new ResAndCostVO();
			resAndCostVO.setId(Integer.parseInt(ht.get("RESOURCETYPEID").toString()));
			resAndCostVO.setName(ht.get("NAME").toString());
			list.add(resAndCostVO);
		}
		return list;
	}
	
	public double getFee(DBManager manager, String costid)
			throws Exception {
		String sql ="";
		double fee = 0.0;
		StringBuffer strBuf = new StringBuffer();
		
		// A null costid throws here, and an empty one is looked up as id 0.
		if(costid.length() <= 0) {
			costid = "0";
		}
		
		// Length is checked on the raw string. So a five-character id such as "10001" is read from
		// CFG_COSTTYPE, and any other length, e.g. "12", from CFG_RESOURCETYPE.
		if(costid.length() == 5) {
			strBuf.append("SELECT FEERATE FROM CFG_COSTTYPE WHERE COSTID = ");
			strBuf.append(numericId(costid));
		} else {
			strBuf.append("SELECT FEERATE FROM CFG_RESOURCETYPE WHERE RESOURCETYPEID = ");
			strBuf.append(numericId(costid));
		}
		
		sql = strBuf.toString();
		
		fee = manager.executeQueryDouble(sql);
		
		return fee;
	}
	
	
	/**
	 * 功能：根据业务ID 和 角色 查询用户的对象权限
	 * @param manager
	 * @param roleType
	 * @param column
	 * @param processid
	 * @param userid
	 * @return
	 * @throws Exception 
	 */
	public int getObjAccess(DBManager manager, int roleType, String column, String processid, int userid) throws Exception {
		//查询所有用户对象权限（0=无  1=普通关联 2=负责关联）

		int access = 0;
		// Returns 2, the level of the user's role-type-8 role, or 1. No path after the "0"
		// shortcut yields 0, so a user with no object role still gets 1.
		try{
			//0=无权限 1=普通关联拥有提请费用支出的权限 2=负责关联拥有审批权限
			if(processid.equals("0")) {
				// Only the exact text "0" takes this path; "00" is parsed and queried as object 0.
				return getViewAccess(manager, roleType, userid);
			}
			processid = numericId(processid);
			String function ="select max(ACCESSLEVEL) from org_roleaccess where ROLEID in " +
					"(select ROLEID from FeeDetails_access f where f.userid="
					+userid+" and f.ID="+processid+")"; 
			//0=无权限  1=拥有修改删除提请费用支出的权限 2=拥有审批权限
			access = manager.executeQueryInt(function);
			
			// An object-level 2 wins outright, so the department search below runs only for lower
			// levels.
			if(access == 2) {
				return access;
			}
			
			//判断是否财务负责人,如果有对象级负责人关联 则且有审核权限
			String resourcetypeid ="select departmentid from "+getSysTableName(manager, roleType)+" where id="+processid;
			int financedepartmentid = manager.executeQueryInt(resourcetypeid);	
			
			Vector vecpersondeparmentid = new Vector();
			String rolename="select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment o1 where o1.userid='"+userid+"')";

			String rolename2="select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo o2 " +
					"where o2.userid='"+userid+"' and roleid in " +
					"(select roleid from org_role where roletypeid=8)) and componentid = " +
					((roleType == 45) ? "80450" : "80460");
			// Role type 45 reads component 80450, all other types 80460. Only a level above 0
			// leads to the department search.
			int result=manager.executeQueryInt(rolename2);
			if(result>0){ // 有权限
				vecpersondeparmentid = manager.executeQueryVector3(rolename);
				// A user with the department role but no work department gets 1, not the role's
				// level.
				if (vecpersondeparmentid==null||vecpersondeparmentid.size()==0){
					return 1;
				}

				int isfindepartmentFlag=0;
				for(int i=0;i<vecpersondeparmentid.size();i++){

					String DepAllKey = ((Hashtable)vecpersondeparmentid.get(i)).get("sequencekey".toUpperCase()).toString();
					// Matches every department whose sequencekey starts with the user's department
					// key, so the department itself and every one whose key extends it.
					String  allperdepid = "select departmentid from dpt_department where sequencekey like '"+DepAllKey+"%'";

					Vector alldepartmentid = new Vector();
					alldepartmentid = manager.executeQueryVector3(allperdepid);
					if (alldepartmentid==null||alldepartmentid.size()==0) continue;

					for(int k=0;k<alldepartmentid.size();k++){
						if(Integer.parseInt(((Hashtable)alldepartmentid.get(k)).get("departmentid".toUpperCase()).toString())==financedepartmentid){
							isfindepartmentFlag=1;
							break;
						}
					}
					// The flag also ends the outer loop once the fee's department is found.
					if(isfindepartmentFlag==1){
						break;
					}
				}
				// The role's own level is returned only when the fee's department lies under one
				// of the user's department key prefixes.
				if (isfindepartmentFlag==1) return result;
			}
		
			access = 1;
		}
		catch (Exception e) {
			throw e;
		}
		
		return access;
	}
	
	/**
	 * Lists named-role (NamedRole=1) assignments for one fee, leaving out deleted users and roles.
	 * The list is empty when there are none.
	 */
	public ArrayList getVisitorAccess(DBManager manager, String id)
			throws SQLException, Exception {
				

		ArrayList list = new ArrayList();
		
		Vector result = null;
		StringBuffer strBuf = new StringBuffer();
		String sql = null;
		
		strBuf.append("select A.roleid, A.userid, B.username, C.rolename from feedetails_access  A, org_userinfo  B, org_role  C");
		strBuf.append(" where A.id = " + numericId(id));
		strBuf.append(" and A.userid = B.userid");
		strBuf.append(" and B.delflag = 0");
		strBuf.append(" and A.roleid = C.roleid");
		strBuf.append(" and C.NamedRole = 1");
		strBuf.append(" and C.delflag = 0");
		
		sql = strBuf.toString();
		log.debug(strBuf);
		
		result = manager.executeQueryVector3(sql);
		
		for(int i=0; i<result.size(); i++) {
			
			Hashtable table = (Hashtable)result.get(i);
			RoleAccrssBudgetVO roleAccrssBudgetVO= new RoleAccrssBudgetVO();
			
			roleAccrssBudgetVO.setRoleID(Integer.parseInt(table.get("ROLEID").toString()));
			roleAccrssBudgetVO.setRoleName(table.get("ROLENAME").toString());
			roleAccrssBudgetVO.setUserID(Integer.parseInt(table.get("USERID").toString()));
			roleAccrssBudgetVO.setUserName(table.get("USERNAME").toString());
			
			list.add(roleAccrssBudgetVO);
		}
		return list;
		
	}
	
	/*
	 * 返回json格式的用户名列表，用于前台显示一个新的Tree
	 */
	public String getuserVistorAccess(DBManager manager, String id)
			throws SQLException, Exception {

		// A non-numeric id throws here, before the role-type-7 check.
		id = numericId(id);
		String resourceVOList="";
		// 如果表org_rols中存在识别级角色那么就用新的方法处理.
		int flag = manager
				.executeQueryInt("select count(*) from org_role where roletypeid=7 and sequencekey is not null");
		// When any role of type 7 has a sequencekey, the whole tree comes from Teamlistchangejson
		// and the queries below are skipped.
		if (flag > 0) {

			Teamlistchangejson teamjsonlistchange = new Teamlistchangejson();
			resourceVOList = teamjsonlistchange.returnnewjson(manager,
					"feedetails_access", "id",Integer.parseInt(id));
			return resourceVOList;
		}

		StringBuffer strSql = new StringBuffer();
		StringBuffer strbuffer = new StringBuffer();

		strSql
				.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from feedetails_access A,org_role B,org_userinfo C where A.id="
						+ id + " and B.namedrole=0  and A.roleid =B.roleid");
		strSql.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename");
		Vector list = manager.executeQueryVector3(strSql.toString());
		
		StringBuffer strSql2 = new StringBuffer();
		strSql2
				.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from feedetails_access A,org_role B,org_userinfo C where A.id="
						+ id + " and B.namedrole=1 and A.roleid =B.roleid");
		strSql2.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename");
		Vector list2 = manager.executeQueryVector3(strSql2.toString());
		
		
		// The output uses single-quoted values and an unquoted root key, so it is a JavaScript
		// object literal rather than strict JSON.
		strbuffer.append("{'successProperty':true,'totalProperty':'5',root:[");
		// Unnamed roles (namedrole=0) come first, then named ones. Each role with users gives a
		// header entry with empty userid, resource and department, followed by one entry per user
		// ordered by name.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				StringBuffer sql = new StringBuffer();
				Hashtable hashtable = (Hashtable) list.get(i);
				sql
						.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,feedetails_access C where A.roleid = ")
						.append(hashtable.get("ROLEID"))
						.append(" and C.roleid = "
								+ hashtable.get("ROLEID")
								+ " and B.userid = C.userid and A.namedrole=0  and B.delflag=0 and C.id=")
						.append(id).append(" order by B.username");
				Vector v2 = manager.executeQueryVector3(sql.toString());
				
				// A header is written only when the role has users, so its trailing comma is
				// always followed by a user entry.
				if (v2.size() > 0) {
					strbuffer.append("{operation:'").append(
							hashtable.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							hashtable.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(hashtable.get("ROLENAME")).append("',");
					strbuffer.append("roleid:'").append(
							hashtable.get("ROLEID")).append("',");
					strbuffer.append("userid:'").append("'").append(",");
					strbuffer.append("resource:'").append("'").append(",");
					strbuffer.append("department:'").append("'").append("},");
				}

				for (int j = 0; j < v2.size(); j++) {
					Hashtable ht = (Hashtable) v2.get(j);

					StringBuffer departmentsql = new StringBuffer();

					departmentsql
							.append(
									"select A.departmentname from dpt_department A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.departmentid=B.attachdepartmentid")
							.append(" and A.delflag=0");

					String depName = manager.executeQueryString(departmentsql
							.toString());

					StringBuffer resourcetypesql = new StringBuffer();

					resourcetypesql
							.append(
									"select A.name from cfg_resourcetype A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.resourcetypeid =B.resourcetypeid")
							.append(" and A.delflag=0");

					String resourcetypeName = manager
							.executeQueryString(resourcetypesql.toString());
					strbuffer.append("{operation:'").append(
							ht.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							ht.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(ht.get("USERNAME")).append("',");
					strbuffer.append("roleid:'")
							.append(ht.get("ROLEID")).append("',");
					strbuffer.append("userid:'")
							.append(ht.get("USERID")).append("',");
					strbuffer.append("resource:'");
					// A user without a department or resource type gets an empty string, not
					// "null".
					if (resourcetypeName != null) {
						strbuffer.append(resourcetypeName);
					}
					strbuffer.append("',");
					strbuffer.append("department:'");
					if (depName != null) {
						strbuffer.append(depName);
					}
					strbuffer.append("'}");
					
					// The closing "]}" is written here only when no named roles follow. Otherwise
					// the second loop or the check below closes the array.
					if ((list2.size() == 0) && j==(v2.size()-1) && i==(list.size()-1)){
						strbuffer.append("]}");
					}else {
						strbuffer.append(",");
					}
				}
			}

		}
		
		if (list2.size() > 0) {
			for (int i = 0; i < list2.size(); i++) {
				StringBuffer sql = new StringBuffer();
				Hashtable hashtable = (Hashtable) list2.get(i);
				sql
						.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,feedetails_access C where A.roleid = ")
						.append(hashtable.get("ROLEID"))
						.append(" and  C.roleid = "
								+ hashtable.get("ROLEID")
								+ " and  B.userid = C.userid  and A.namedrole=1 and B.delflag=0  and C.id=")
						.append(id).append(" order by B.username");
				Vector v2 = manager.executeQueryVector3(sql
						.toString());
				if (v2.size() > 0) {
					strbuffer.append("{operation:'").append(
							hashtable.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							hashtable.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(hashtable.get("ROLENAME")).append("',");
					strbuffer.append("roleid:'")
							.append(hashtable.get("ROLEID")).append("',");
					strbuffer.append("userid:'").append("'").append(",");
					strbuffer.append("resource:'").append("'").append(",");
					strbuffer.append("department:'").append("'").append("},");
				}
				for (int j = 0; j < v2.size(); j++) {
					Hashtable ht = (Hashtable) v2.get(j);

					StringBuffer departmentsql = new StringBuffer();

					departmentsql
							.append(
									"select A.departmentname from dpt_department A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.departmentid=B.attachdepartmentid")
							.append(" and A.delflag=0");

					String depName = manager.executeQueryString(departmentsql
							.toString());

					StringBuffer resourcetypesql = new StringBuffer();

					resourcetypesql
							.append(
									"select A.name from cfg_resourcetype A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.resourcetypeid =B.resourcetypeid")
							.append(" and A.delflag=0");

					String resourcetypeName = manager
							.executeQueryString(resourcetypesql.toString());
					strbuffer.append("{operation:'").append(
							ht.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							ht.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(ht.get("USERNAME")).append("',");
					strbuffer.append("roleid:'")
							.append(ht.get("ROLEID")).append("',");
					strbuffer.append("userid:'")
							.append(ht.get("USERID")).append("',");
					strbuffer.append("resource:'");
					if (resourcetypeName != null) {
					strbuffer.append(resourcetypeName);
					}
					strbuffer.append("',");
					strbuffer.append("department:'");
					if (depName != null) {
					strbuffer.append(depName);
					}
					strbuffer.append("'}");
					
					if (j==(v2.size()-1) && i==(list2.size()-1)){
						strbuffer.append("]}");
					}else {
						strbuffer.append(",");
					}
					
					
				}
			}
		}		

		// With no roles at all the result is an empty root array.
		if ((list.size()==0) && (list2.size()==0)){
			strbuffer.append("]}");
		}
		
		resourceVOList = strbuffer.toString();

		return resourceVOList;

	}
	
	
	/**
	 * Grants one user a role on a fee. If a row with the same id, role and user already exists,
	 * nothing is written and no message is sent.
	 */
	public void addVisitorAccess(DBManager manager, String id,
			RoleAccrssBudgetVO roleAccrssBudgetVO) throws Exception {

		Date nowdate = Calendar.getInstance().getTime();
		

		StringBuffer strBuf = new StringBuffer();
		String strSql = null;
		int flag = 0;
		// 用户数限制
		long users = roleAccrssBudgetVO.getUserID();
		LicenseVO licenseVO = new SystemDAO().getusers(manager);
		String str = "0";
		// The limit comes from the module whose name matches; with no match it stays "0".
		for (int i = 0; i < GlobalVariable.global_moudlelist.size(); i++) {
			LicenseModuleVO m = (LicenseModuleVO)GlobalVariable.global_moudlelist.get(i);
			if (m.moduleName.equals("项目采购管理")) {
				str = m.moduleNum;
				break;
			}
		}
		// Example: a limit of 10 with 10 users already counted gives 10 < 11, so a new user is
		// refused. A user already in the stock-user vector still passes.
		if (Integer.parseInt(str) < licenseVO.getPjStockUser() + 1
				&& !licenseVO.getStockUserIdVector().contains(String.valueOf(users))) {
			throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");
		}
		
		//查询是否已经存在
		id = numericId(id);
		strBuf.append("select count(*) from feedetails_access where id=" + id);
		strBuf.append(" and roleid=" + roleAccrssBudgetVO.getRoleID());
		strBuf.append(" and userid=" + roleAccrssBudgetVO.getUserID());
		strSql = strBuf.toString();
		
		flag = manager.executeQueryInt(strSql);
		if(flag > 0) {
			return;
		}
		
		strBuf.delete(0, strBuf.length());
		
		strBuf.append("insert into feedetails_access(id, roleid, userid, accesstype, modifydate, modifyperson)");
		strBuf.append(" VALUES(");
		strBuf.append(id);
		strBuf.append(" ," + roleAccrssBudgetVO.getRoleID());
		strBuf.append(" ," + roleAccrssBudgetVO.getUserID());
		strBuf.append(" ," + roleAccrssBudgetVO.getAccessType());
		strBuf.append(" , " + DateUtil.convertDate(DateUtil2.toString(nowdate, true)) + "");
		strBuf.append(" ," + roleAccrssBudgetVO.getModifyPerson());
		strBuf.append(")");
		
		strSql = strBuf.toString();
		log.debug(strBuf);
		
		List sqlList = new ArrayList();
		sqlList.add(strSql);
			
		//发送系统消息
		Hashtable msgInfo = new Hashtable();
		String roleName = manager
				.executeQueryString("select roleName from org_role where roleid='"
						+ roleAccrssBudgetVO.getRoleID() + "'");
		String feeName = manager.executeQueryString("select name from feedetails where id='"
				+ id + "'");
		msgInfo.put("角色类型", "访客");
		msgInfo.put("角色", roleName);
		msgInfo.put("业务对象", feeName);
		// The insert and the message statements go to one executeBatch call, with the insert
		// first.
		sqlList.addAll(new SystemMsgManager()
				.addSystemMsg(manager, (int)roleAccrssBudgetVO.getModifyPerson(),
						"权限变动", 56, roleAccrssBudgetVO.getUserID(), (long)0,
						Long.parseLong(id), (long)0, String.valueOf(roleAccrssBudgetVO.getUserID()),
						msgInfo));
		manager.executeBatch(sqlList);
		
	}
	
	/**
	 * Each entry is "userid;roleid". An entry without ';' or with a non-numeric part throws while
	 * the list is built, before any delete is sent.
	 */
	public void delVisitorAccess(DBManager manager, String feeid,
			String[] access) throws SQLException, Exception {
		List list = new ArrayList();
		StringBuffer strBuf = new StringBuffer();
		String sql = null;
		
		for(int i=0; i<access.length; i++) {
			strBuf.append("delete from feedetails_access where id=" + numericId(feeid));
			String[] s = access[i].split(";");
			
			strBuf.append(" and roleid=" + numericId(s[1]));
			strBuf.append(" and userid=" + numericId(s[0]));
			
			sql = strBuf.toString();
			list.add(sql);
			
			// The buffer is cleared so that each statement holds a single id, role and user
			// condition.
			strBuf.delete(0, strBuf.length());
		}

		manager.executeBatch(list);
		
	}
	
	/**
	 * Returns 2 when an undeleted role of this type grants 2, or when the type-8 role grants
	 * exactly 2 on the component. Every other case gives 1, never 0.
	 */
	public int getViewAccess(DBManager manager, int roleType,  int userid) throws Exception {
		//查询所有用户对象权限（0=无  1=普通关联 2=负责关联）
		int access = 0;
		try{
			//0=无权限 1=普通关联拥有提请费用支出的权限 2=负责关联拥有审批权限
			String function ="select max(ACCESSLEVEL) from org_roleaccess where ROLEID in " +
					"(select ROLEID from ORG_USERROLEINFO o1 where o1.userid="
					+userid+" and roleid in (select roleid from org_role where ROLETYPEID="+roleType+" and delflag=0))"; 
			access = manager.executeQueryInt(function);
			if(access == 2) {
				return access;
			}			
			String rolename2="select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo o2 " +
					"where o2.userid='"+userid+"' and roleid in " +
					"(select roleid from org_role where roletypeid=8)) and componentid = " + 
					((roleType == 45) ? "80450" : "80461");
			// For types other than 45 this reads component 80461, not the 80460 used in
			// getObjAccess.
			int result=manager.executeQueryInt(rolename2);
			if(result ==2){ // 有部门浏览权限
				access = result;
			}
			else{
				access = 1;
			}
		}
		catch (Exception e) {
			throw e;
		}
		
		return access;
	}
	
	/**
	 * An id of "0" returns an empty BudgetVO without a query. No row also leaves it empty, and
	 * with several rows the last one wins.
	 */
	public BudgetVO getCostType(DBManager manager,String id) throws Exception{
		Hashtable ht;
		BudgetVO budgetVO = new BudgetVO();
		if(id.equals("0")){
			return budgetVO;
		}
		String sql = "SELECT costtype,costsubject,RESOURCESTYPE FROM feedetails where id="+numericId(id);
		log.info("[getCostType:]"+sql);
		Vector v = manager.executeQueryVector3(sql);
		for(int i=0;i<v.size();i++){
			ht = (Hashtable)v.get(i);
			budgetVO.setCosttype(ht.get("COSTTYPE").toString());
			budgetVO.setRid(ht.get("RESOURCESTYPE").toString());
			budgetVO.setFid(ht.get("COSTSUBJECT").toString());
		}
		return budgetVO;
	}
	
	/**
	 * 获取RowList中每一行的操作权限
	 * @param manager
	 * @param roleType
	 * @param column
	 * @param userid
	 * @param rowdatas
	 * @return
	 * @throws Exception
	 */
	public HashMap<String,String> getIsOption(DBManager manager, int roleType, String column, int userid, List rowdatas) throws Exception {
		// Maps each row's ID field value to its access level as text. Rows without an ID field add
		// nothing, and a non-numeric ID throws.
		HashMap<String,String> result = new HashMap<String,String>();
		FinanceAccessChecker checker = new FinanceAccessChecker();
		int operate = 0;
		// 注意此类性能的优化
		for (int c = 0; c < rowdatas.size(); c++) {
			List fields = (List) rowdatas.get(c);
			for (int f = 0; f < fields.size(); f++) {
				WorkitemFormField field = (WorkitemFormField) fields.get(f);
				if ("ID".equals(field.getName().toUpperCase())) {
					operate = checker.getAccessLevel(manager, roleType, userid, new Integer(field.getValue()),
							70407, false);
					result.put(field.getValue(), String.valueOf(operate));
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns named, undeleted roles of the given type that hold a level above 0 on some component
	 * whose sequencekey starts with "704", ordered by sequencekey. Rows are Hashtables keyed by
	 * upper-case column names.
	 */
	public Vector getfeeteamlist(DBManager manager, String roletypeid)
			throws Exception {
		Vector vecRoleID = new Vector();
        
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select \ta.roleid ,a.rolename,sequencekey from org_role a where a.namedrole=1 and a.delflag=0");
		strBuf.append(" and a.roletypeid=").append(numericId(roletypeid));
		strBuf.append(" and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where ");
		strBuf.append("b.roleid=a.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '704%')" );
		strBuf.append(" order by a.sequencekey");
		
		String sql = strBuf.toString();
		
		vecRoleID = manager.executeQueryVector3(sql);
		
		return vecRoleID;
	}

}
