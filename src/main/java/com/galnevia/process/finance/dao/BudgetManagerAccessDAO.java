/*
 * Handles data access for budget and contract access rights. It links contracts to projects (WBS)
 * and unlinks them, clearing the tracking records tied to that project's phases. It also grants,
 * revokes and lists visitor access to budget details. Each public method builds SQL text and runs
 * it through the DBManager passed in as a parameter, with caller-supplied IDs passed through
 * idValue before concatenation and names placed into hand-built JSON text passed through jsonText.
 * Adding a visitor is gated by the purchasing-management license count, and its access row and
 * system message statements go to one executeBatch call.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.finance.vo.ContractAccessVO;
import com.galnevia.process.finance.vo.RoleAccrssBudgetVO;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * 预算管理访问权限数据操作类
 */
public class BudgetManagerAccessDAO {

	private static ILogger log = LoggerManager.getInstance().create(
			ContractBaseInfoDAO.class.getName());
	private List sqlBatch = new ArrayList();
	private DBManager dbm;
	public BudgetManagerAccessDAO(DBManager _dbm)
	{
		this.dbm=_dbm;
	}

	/**
	 * Parses the value as a long after trimming, so only a number reaches the SQL text. For
	 * example, " 42 " yields 42, while a non-numeric or null value throws NumberFormatException.
	 */
	private static long idValue(Object value) {
		return Long.parseLong(String.valueOf(value).trim());
	}

	/**
	 * Escapes backslashes first and then single quotes, so the backslashes added for quotes are
	 * not doubled again; for example, O'Neil becomes O\'Neil. This is needed because each value
	 * sits inside a single-quoted field of the JSON text built in getuserVistorAccess.
	 */
	private static String jsonText(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	/**
	 * 根据合同id从查询该合同挂靠的WBS
	 * 
	 * @param contractid
	 *            合同ID
	 * @return 合同挂靠WBS list(存放ContractAccessVO)
	 * @throws Exception
	 */
	public List getContractAccessList(DBManager dbm, String contractid)
			throws Exception {
		List rtnlist = new ArrayList();
		ContractAccessVO contractAccessVO = null;
		String sql = "";

		// The correlated subquery counts actual tracking events for this contract whose tracked
		// milestone is a phase of the listed project, giving COUNT_TRACK_ACTUAL per linked
		// project.
		sql = "select f.projectID,p.projectName,p.type,(select count(*) from fin_cbs_track_actual fta,fin_cbs_track ft,pj_phase pp where fta.eventid=ft.eventid and ft.relmilestone=pp.phaseid and ft.contractid=f.contractid and pp.projectid=p.projectid ) count_track_actual from fin_cbs_wbs_relation f,pj_baseInfo p where contractID="
				+ idValue(contractid) + " and f.projectID=p.projectID";
		try {
			Vector vector = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = vector.iterator();
			while (iterator.hasNext()) {
				contractAccessVO = new ContractAccessVO();
				Hashtable ht = (Hashtable) iterator.next();

				// Column keys are read in upper case, the same form used for COUNT_TRACK_ACTUAL
				// and in the other readers of query results here.
				contractAccessVO.setProjectID(ht.get("projectID".toUpperCase())
						.toString());
				contractAccessVO.setProjectName(ht
						.get("projectName".toUpperCase()).toString());

				contractAccessVO.setCountTrackActual(Integer.parseInt((String) ht.get("COUNT_TRACK_ACTUAL")));
				// A type of "0" is labelled as a project group; any other value is labelled as a
				// plain project.
				if (ht.get("type".toUpperCase()).toString().equals("0")) {
					contractAccessVO.setProjectTypeName("项目群组");
				} else {
					contractAccessVO.setProjectTypeName("项目");
				}
				rtnlist.add(contractAccessVO);
			}

		} catch (SQLException e) {
			// Both catch branches log the SQL and rethrow a plain Exception carrying only the
			// message, so callers lose the original exception type and stack.
			log.error("getContractAccessList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractAccessList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return rtnlist;
	}

	/**
	 * 为合同增加wbs关联
	 * 
	 * @param dbm
	 * @param vo
	 * @throws Exception
	 */
	public void addContractAccess(DBManager dbm, ContractAccessVO vo)
			throws Exception {

		String sql = "";
		try {
			// Both IDs are parsed before the insert, so a non-numeric ID fails inside the try and
			// is logged and rethrown like a database error.
			sql = "insert into fin_cbs_wbs_relation (contractID,projectID) values ("
					+ idValue(vo.getContractID()) + "," + idValue(vo.getProjectID()) + ")";

			dbm.insert(sql);

		} catch (SQLException e) {
			log.error("getContractAccessList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getContractAccessList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * 删除合同挂靠WBS数据
	 * 
	 * @param projectid
	 *            项目ID
	 * @param contractid
	 *            合同ID
	 * @return 始终为0
	 * @throws Exception
	 */
	public int deleteContractAccess(DBManager dbm, String projectid,
			String contractid) throws Exception {

		String sqls[] = new String[2];
		int count = 0;
		try {
			sqls[0] = "delete from fin_cbs_wbs_relation where projectID="
					+ idValue(projectid) + " and contractid=" + idValue(contractid);
			// Runs in the same batch as the delete. Tracking rows of this contract that point at a
			// milestone of this project get their project, milestone and delay links reset, so
			// none keeps pointing into a project the contract is no longer attached to.
			sqls[1] = "update fin_cbs_track set relproject=null,relmilestone=null,reldelay=0 where contractid="+idValue(contractid)+" and relmilestone in (select phaseid from pj_phase where projectid="+idValue(projectid)+")";
			
			dbm.executeBatch(sqls);

		} catch (SQLException e) {
			log.error("deleteContractAccess() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqls);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("deleteContractAccess() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqls);
			throw new Exception(e.getMessage());
		}
		return count;
	}
	
	/**
	 * @param budgetdetailsId
	 * @param array
	 * @throws SQLException
	 * @throws Exception
	 */
	public void delVisitorAccess(DBManager dbm,String budgetdetailsId, String[] array)throws SQLException, Exception{
		List list = new ArrayList();
		StringBuffer sbf=new StringBuffer();
		for(int i=0;i<array.length;i++){	
			// Each array entry has the form "userid;roleid"; for example, "15;3" deletes the
			// access row for user 15 in role 3. An entry without a semicolon throws
			// ArrayIndexOutOfBoundsException before any statement is executed.
			sbf.append("delete from budgetdetails_access where id="+idValue(budgetdetailsId));
			String[] str = array[i].split(";");
			sbf.append(" and roleid="+idValue(str[1]));
			sbf.append(" and userid="+idValue(str[0]));
			list.add(sbf.toString());
			// The buffer is reused, so it is cleared after each statement is copied into the list.
			sbf.delete(0, sbf.length());
		}
		dbm.executeBatch(list);
	}
	/**
	 * 增加访客
	 * 
	 * @param dbm
	 * @param vo
	 * @throws Exception
	 */
	public void addVisitorAccess(DBManager dbm,String budgetdetailsId, RoleAccrssBudgetVO vo)throws Exception{
		Date time = java.util.Calendar.getInstance().getTime();
		StringBuffer sql = new StringBuffer();
		SystemDAO sysdao=new SystemDAO();	
		LicenseVO licensevo=sysdao.getusers(dbm);
		String useNum = "0";
		// Takes the licensed user limit from the module named 项目采购管理 (project purchasing
		// management); if no such module is in the list, the limit stays 0.
		for (int i = 0; i < GlobalVariable.global_moudlelist.size(); i++) {
			LicenseModuleVO module = (LicenseModuleVO) GlobalVariable.global_moudlelist.get(i);
			if (module.moduleName.equals("项目采购管理")) {
				useNum =module.moduleNum;
				break;
			}
		}	
		// Rejects the grant when one more purchasing user would exceed the limit, unless the user
		// is already counted among purchasing users. For example, a limit of 10 with 10 current
		// users gives 10 < 11, which throws for a new user but passes for a listed one. With a
		// limit of 0 and no current users, 0 < 1 still rejects.
		if((Integer.parseInt(useNum)<(licensevo.getPjStockUser()+1))&&!licensevo.getStockUserIdVector().contains(String.valueOf(vo.getUserID())))
		{
			throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");
		}
		// If an identical id/role/user row already exists, the call returns silently without
		// inserting or sending a message.
		int count = dbm.executeQueryInt("select count(*) from budgetdetails_access where id="+idValue(budgetdetailsId)+" and roleid="+vo.getRoleID()+" and userid="+vo.getUserID());
		if (count > 0) {
			return;
		}
		
		sql.append("insert into budgetdetails_access(id, roleid, userid, accesstype, modifydate, modifyperson)");
		sql.append(" VALUES(");
		sql.append(idValue(budgetdetailsId));
		sql.append(" ,"+vo.getRoleID());
		sql.append(" ,"+vo.getUserID());
		sql.append(" ,"+vo.getAccessType());
		sql.append(" , "+DateUtil.convertDate(DateUtil2.toString(time,true))+"");
		sql.append(" ,"+vo.getModifyPerson());			
		sql.append(")");
		log.debug(sql);
		// The access insert and the message statements returned by addSystemMsg are collected into
		// one list and run through a single executeBatch call.
		List vec = new ArrayList();
		vec.add(sql.toString());	
		Hashtable paramsTab = new Hashtable();
		// The role name and the budget detail's name are read before the batch runs and placed
		// into the message parameters, with the role type fixed to visitor.
		String roleName= dbm.executeQueryString("select roleName from org_role where roleid='"+vo.getRoleID()+"'");//通过人员角色获得角色的名称
		paramsTab.put("角色类型", "访客");
		paramsTab.put("角色",roleName);
		String name=dbm.executeQueryString("select name from budgetdetails where id='"+idValue(budgetdetailsId)+"'");
		paramsTab.put("业务对象",name);
		SystemMsgManager sysMgr= new SystemMsgManager();
	    // Here budgetdetailsId is parsed with Long.parseLong, which unlike idValue does not trim.
	    // An ID with surrounding spaces therefore passes the earlier queries but throws here,
	    // before the batch runs.
	    List vSql = sysMgr.addSystemMsg(dbm, vo.getModifyPerson(), "权限变动", 56, vo.getUserID(), 0, Long.parseLong(budgetdetailsId), 0, String.valueOf(vo.getUserID()), paramsTab);
	    vec.addAll(vSql);		    
	    dbm.executeBatch(vec);
	}


	/**
	 * 获得预算中增加的访客
	 * @param budgetdetailsId 预算ID
	 * @return 权限关联数据VO
	 * @throws SQLException
	 * @throws Exception
	 */
	public ArrayList getVisitorAccess(DBManager dbm,String budgetdetailsId) throws SQLException, Exception {
		ArrayList listRole = new ArrayList();
		RoleAccrssBudgetVO vo = null;
		
		StringBuffer sql = new StringBuffer();
		// Lists only visitors in named roles (NamedRole = 1) whose user and role are both not
		// flagged deleted. Rows that fail the joins are left out rather than reported.
		sql.append("select A.roleid, A.userid, B.username, C.rolename from budgetdetails_access  A, org_userinfo  B, org_role  C");
		sql.append(" where A.id = "+idValue(budgetdetailsId));
		sql.append(" and A.userid = B.userid");
		sql.append(" and B.delflag = 0");
		sql.append(" and A.roleid = C.roleid");
		sql.append(" and C.NamedRole = 1");
		sql.append(" and C.delflag = 0");
		log.debug(sql);
		
		Vector vTemp = dbm.executeQueryVector3(sql.toString());
		
		for (Iterator iterator = vTemp.iterator(); iterator.hasNext();) {
        	vo = new RoleAccrssBudgetVO();
			Hashtable hash = (Hashtable) iterator.next();
			vo.setRoleID(Integer.parseInt(hash.get("ROLEID").toString()));
			vo.setRoleName(hash.get("ROLENAME").toString());
			vo.setUserID(Integer.parseInt(hash.get("USERID").toString()));
			vo.setUserName(hash.get("USERNAME").toString());
			listRole.add(vo);
		}
		return listRole;
	}
	/**
	 * @param budgetdetailsId
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public String getuserVistorAccess(DBManager dbm,String budgetdetailsId)throws SQLException, Exception
	{
		String json="";		
		// When any role of type 7 has a sequence key, the whole result comes from
		// Teamlistchangejson instead of the queries below.
		if(dbm.executeQueryInt("select count(*) from org_role where roletypeid=7 and sequencekey is not null")>0){
			Teamlistchangejson team=new Teamlistchangejson();
			return team.returnnewjson(dbm, "budgetdetails_access", "id", Integer.parseInt(budgetdetailsId));
		}
		
		StringBuffer sqlBuf = new StringBuffer();
		StringBuffer jsonBuf = new StringBuffer();
		// rolevec2 holds the distinct unnamed roles (namedrole 0) and rolevec1 the named roles
		// (namedrole 1) that are not deleted and have at least one non-deleted user with access.
		// Unnamed roles are emitted first, and each group is ordered by role name.
		sqlBuf.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from budgetdetails_access A,org_role B ,org_userinfo C where A.id="+idValue(budgetdetailsId)+" and B.namedrole=0");
		sqlBuf.append(" and A.roleid =B.roleid  and B.delflag=0 and A.userid=C.userid and C.delflag=0 order by B.rolename");
		Vector rolevec2 = dbm.executeQueryVector3(sqlBuf.toString());
		StringBuffer sbf=new StringBuffer();
		sbf.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from budgetdetails_access A,org_role B ,org_userinfo C "
	             +" where A.id="+idValue(budgetdetailsId)+" and B.namedrole=1");
	    sbf.append(" and A.roleid =B.roleid  and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename");
	    Vector rolevec1 = dbm.executeQueryVector3(sbf.toString());
		
		// Builds JSON-style text with single-quoted strings. Each role with users adds a header
		// entry whose userid, resource and department are empty, followed by one entry per user.
		jsonBuf.append("{'successProperty':true,'totalProperty':'5',root:[");
		if(rolevec2.size()>0){
			for(int i=0;i<rolevec2.size();i++){
				StringBuffer sqlBuf1 = new StringBuffer();
				Hashtable hashroleone = (Hashtable) rolevec2.get(i);
				sqlBuf1.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,budgetdetails_access C")
					.append(" where A.roleid = ").append(hashroleone.get("ROLEID"))
					.append(" and C.roleid = "+hashroleone.get("ROLEID"))
					.append(" and B.userid = C.userid  and A.namedrole=0  and B.delflag=0 and C.id="+idValue(budgetdetailsId)+" order by B.username");
				// The users of each role are fetched again per role, ordered by user name. A role
				// whose query returns no users writes nothing, not even its header.
				Vector vector = dbm.executeQueryVector3(sqlBuf1.toString());
				if(vector.size()>0){
					// The header is always followed by a comma because at least one user entry
					// comes after it. The operation field carries the role's namedrole value.
					jsonBuf.append("{operation:'").append(hashroleone.get("NAMEDROLE"))
						.append("',").append("accesstype:'").append(hashroleone.get("ACCESSTYPE"))
						.append("',").append("name:'").append(jsonText(hashroleone.get("ROLENAME")))
						.append("',").append("roleid:'").append(hashroleone.get("ROLEID"))
						.append("',").append("userid:''").append(",")
						.append("resource:''").append(",").append("department:''").append("},");
					for(int k=0;k<vector.size();k++){
						Hashtable table=(Hashtable)vector.get(k);
		                StringBuffer sbDpt=new StringBuffer();
		                // Department and resource type names are looked up with one query each per
		                // user; a null result leaves that field empty.
		                sbDpt.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+table.get("USERID")+"  and A.departmentid=B.attachdepartmentid")
	                     .append(" and A.delflag=0");
		                String departmentname=dbm.executeQueryString(sbDpt.toString());
		                StringBuffer sbfCfg=new StringBuffer();
				        sbfCfg.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+table.get("USERID")+" and A.resourcetypeid =B.resourcetypeid")
		                       .append(" and A.delflag=0");
				        String resourcetypename=dbm.executeQueryString(sbfCfg.toString());
				        jsonBuf.append("{operation:'").append(table.get("NAMEDROLE"))
				               .append("',").append("accesstype:'").append(table.get("ACCESSTYPE"))
				               .append("',").append("name:'").append(jsonText(table.get("USERNAME")))
				               .append("',").append("roleid:'").append(table.get("ROLEID"))
				               .append("',").append("userid:'").append(table.get("USERID"))
				               .append("',").append("resource:'");
				        if(resourcetypename!=null)
				        	jsonBuf.append(jsonText(resourcetypename));
				        jsonBuf.append("',").append("department:'");
	                    if(departmentname!=null)
	                    	jsonBuf.append(jsonText(departmentname));
	                    jsonBuf.append("'}");
					    // Closes the list only after the last user of the last unnamed role, and
					    // only when no named roles follow; otherwise a comma separates it from the
					    // next entry. For example, one unnamed role with two users and no named
					    // roles gives the header, user1, user2 and then "]}".
					    if(rolevec1.size()==0&&k==(vector.size()-1)&&i==(rolevec2.size()-1)){
					    	jsonBuf.append("]}");
					    }
					    else jsonBuf.append(",");
					}
				}
			}
		}
		if(rolevec1.size()>0){
			for(int m=0;m<rolevec1.size();m++){
				StringBuffer sbf1=new StringBuffer();
				Hashtable hashrole=(Hashtable)rolevec1.get(m);
				sbf1.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,budgetdetails_access C")
			        .append(" where A.roleid = ").append(hashrole.get("ROLEID"))
			        .append(" and  C.roleid = "+hashrole.get("ROLEID"))
			        .append(" and  B.userid = C.userid and A.namedrole=1  and B.delflag=0 and C.id="+idValue(budgetdetailsId)+" order by  B.username");
				Vector vect = dbm.executeQueryVector3(sbf1.toString());
				if(vect.size()>0){
					jsonBuf.append("{operation:'").append(hashrole.get("NAMEDROLE"))
	                    .append("',").append("accesstype:'").append(hashrole.get("ACCESSTYPE"))
	                    .append("',").append("name:'").append(jsonText(hashrole.get("ROLENAME")))
	                    .append("',").append("roleid:'").append(hashrole.get("ROLEID"))
	                    .append("',").append("userid:''").append(",")
	                    .append("resource:''").append(",").append("department:''").append("},");
					for(int n=0;n<vect.size();n++){
						Hashtable table=(Hashtable)vect.get(n);
					    StringBuffer sbDpt=new StringBuffer();
					    sbDpt.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+table.get("USERID")+" and A.departmentid=B.attachdepartmentid")
				             .append(" and A.delflag=0");
					    String departmentname=dbm.executeQueryString(sbDpt.toString());
					    StringBuffer sbfCfg=new StringBuffer();
					    sbfCfg.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+table.get("USERID")+" and A.resourcetypeid =B.resourcetypeid")
			                  .append(" and  A.delflag=0");
					    String resourcetypename=dbm.executeQueryString(sbfCfg.toString());
					    jsonBuf.append("{operation:'").append(table.get("NAMEDROLE"))
			                   .append("',").append("accesstype:'").append(table.get("ACCESSTYPE"))
			                   .append("',").append("name:'").append(jsonText(table.get("USERNAME")))
			                   .append("',").append("roleid:'").append(table.get("ROLEID"))
			                   .append("',").append("userid:'").append(table.get("USERID"))
			                   .append("',").append("resource:'");
                        if(resourcetypename!=null)
                        	jsonBuf.append(jsonText(resourcetypename));
                        jsonBuf.append("',").append("department:'");
                        if(departmentname!=null){
                        	jsonBuf.append(jsonText(departmentname));
                        }
                        jsonBuf.append("'}");
				        // The last user of the last named role closes the list; since named roles
				        // are emitted last, no check on rolevec2 is needed here.
				        if(n==(vect.size()-1)&&m==(rolevec1.size()-1)){
				    	   jsonBuf.append("]}");
				        }else{
				    	   jsonBuf.append(",");
					    }
					}
				}
			}
		}
		// With no roles of either kind nothing was appended after the prefix, so "]}" closes it
		// into an empty root list.
		if(rolevec2.size()==0&&rolevec1.size()==0){
			jsonBuf.append("]}");
		}
		
		json=jsonBuf.toString();
		return json;
	}
	
}
