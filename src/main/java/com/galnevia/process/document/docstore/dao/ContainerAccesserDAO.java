/*
 * Maintains the container_access table, whose rows grant a role on a container to a user (usertype
 * 0), a group (1) or a department (2), and answers permission questions from it. Writers build one
 * SQL statement per row, send them through DBManager.executeBatch, then record the modifier on the
 * container via DocStoreDAO. Permission queries join container_access to container_role_access and
 * match the user in three ways: directly, through filemgr_group_user membership with objecttype
 * 40, or through the department id list that getUserDptIds derives from the user's department
 * sequencekey. Most read methods print and swallow database errors, returning 0, an empty list or
 * a partial result.
 */
package com.galnevia.process.document.docstore.dao;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.docstore.model.ContainerAccesser;
import com.galnevia.process.document.docstore.model.DocStore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds no database state of its own; every method works on the DBManager passed in.
 */
public class ContainerAccesserDAO {

	/**
	 * Log entries from this class are written under AccessCheckerDAO's class name.
	 */
	private ILogger log = LoggerManager.getInstance().create(AccessCheckerDAO.class.getName());
	public ContainerAccesserDAO() {
		
	}
	/**
	 * 加入一或多条访问权限
	 * @param dbMgr
	 * @param cas
	 * @param modifier
	 */
	public void addAccessers(DBManager dbMgr,List cas,String modifier){
		try {
			// Deletes and inserts go in separate lists so the batch runs every delete before any
			// insert, and an existing row equal to an entry is removed and re-added instead of
			// duplicated.
			List sqlList = new ArrayList();
			List sqlList2 = new ArrayList();
			for(int i=0;i<cas.size();i++){
				ContainerAccesser temp = (ContainerAccesser)cas.get(i);
				//删除以前的相同项
				String str = "delete from container_access" +
				" where containerid=" + temp.getContainerId() +
				" and roleid=" + temp.getRoleId() +
				" and usertype=" + temp.getUserType() +
				" and userid=" + temp.getUserId();
				sqlList.add(str);
				
				String str2 = "insert into container_access(containerid,roleid,usertype,userid)" +
				" values (" + temp.getContainerId() +
				"," + temp.getRoleId() +
				"," + temp.getUserType() +
				"," + temp.getUserId() + ")";
				
				sqlList2.add(str2);
			}
			// For two entries the batch order is delete1, delete2, insert1, insert2.
			sqlList.addAll(sqlList2);
			dbMgr.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			// Because the failure is rethrown, a failed batch skips the last-updater update below.
			throw new RuntimeException(e);
		}
		
		// The list must be non-empty, since get(0) supplies the container id; only the first
		// entry's container has its last updater set, so callers pass entries for one container.
		int containerId = ((ContainerAccesser)cas.get(0)).getContainerId();
		//更新资料夹的修改者
		DocStoreDAO sdao = new DocStoreDAO();
		sdao.setLastUpdator(dbMgr, containerId, modifier);
	}

	/**
	 * 删除一或多条访问权限
	 * @param dbMgr
	 * @param cas
	 * @param modifier
	 */
	public void delAceesers(DBManager dbMgr,List cas,String modifier) {
		try {
			List sqlList = new ArrayList();
			// Each entry deletes only rows matching all four of container, role, user type and
			// user id; other roles of the same user stay.
			for(int i=0;i<cas.size();i++){
				ContainerAccesser temp = (ContainerAccesser)cas.get(i);
				String str = "delete from container_access" +
				" where containerid=" + temp.getContainerId() +
				" and roleid=" + temp.getRoleId() +
				" and usertype=" + temp.getUserType() +
				" and userid=" + temp.getUserId();
				sqlList.add(str);
			}
			dbMgr.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// As in addAccessers, an empty list fails here and only the first entry's container is
		// marked as updated.
		int containerId = ((ContainerAccesser)cas.get(0)).getContainerId();
		//更新资料夹的修改者
		DocStoreDAO sdao = new DocStoreDAO();
		sdao.setLastUpdator(dbMgr, containerId, modifier);
	}



	/**
	 * 加载指定资料夹的所有访问权限（不含roleid为1的项）
	 * @param dbMgr
	 * @param containerId
	 * @return
	 */
	public List loadAccessers(DBManager dbMgr,int containerId){
		//cas -- container_access表
		String sqlUser = "select ca.*,u.username,u.employeecode code,dpt.departmentname" +
		" from container_access ca left join org_userinfo u on ca.userid=u.userid" +
		" ,org_userinfo u1" +
		" left join dpt_department dpt on u1.attachdepartmentid =dpt.departmentid" +
		" where  u.userid =u1.userid and ca.containerid=" + containerId + " and ca.usertype=0 and ca.roleid>1" +
				" order by u.username";
		
		// The three queries split grants by usertype: users (0) with employee code and department,
		// groups (1) restricted to objecttype 40, and departments (2); each aliases its display
		// name as username so convert2CA fills the same field, and roleid>1 leaves out role 1,
		// which setStoreMgr gives to the owner.
		String sqlGroup = "select ca.*,ug.groupname username" +
		" from container_access ca left join filemgr_group ug on ca.userid=ug.groupid" +
		" where   ug.objecttype=40 and ca.usertype=1 and ca.containerid=" + containerId + "  and ca.roleid>1 " +
				" order by username";
		
		// Department rows alias departmentcode as code, matching the employeecode alias in the
		// user query.
		String sqlDept = "select ca.*,dpt.departmentname username,dpt.departmentcode code" +
		" from container_access ca left join dpt_department dpt on ca.userid=dpt.departmentid" +
		" where ca.usertype=2 and ca.containerid=" + containerId + "  and ca.roleid>1" +
				" order by dpt.departmentname";
		
		List rtn = new ArrayList();
		try {
			// All three queries run before any row is converted, so a query failure yields an
			// empty list, while a conversion failure returns the rows converted so far.
			Vector vc = dbMgr.executeQueryVector3(sqlUser);
			Vector vcGroup = dbMgr.executeQueryVector3(sqlGroup);
			Vector vcDept = dbMgr.executeQueryVector3(sqlDept);
			
			//User
			for(Iterator it = vc.iterator();it.hasNext();){
				// The result lists users, then groups, then departments, each sorted by name
				// within its own query.
				Hashtable hs = (Hashtable)it.next();
				ContainerAccesser ca = this.convert2CA(hs);
				rtn.add(ca);
			}
			//Group
			for(Iterator it = vcGroup.iterator();it.hasNext();){
				Hashtable hs = (Hashtable)it.next();
				ContainerAccesser ca = this.convert2CA(hs);
				rtn.add(ca);
			}
			//Dept
			for(Iterator it = vcDept.iterator();it.hasNext();){
				Hashtable hs = (Hashtable)it.next();
				ContainerAccesser ca = this.convert2CA(hs);
				rtn.add(ca);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rtn;
	}

	/**
	 * 判断用户是否有仓库管理权限
	 * @param dbMgr
	 * @param userId
	 * @return
	 */
	public int hasDocStoreOperPM(DBManager dbMgr,String userId){
		//统计用户对功能20302拥有accesslevel=2的有效角色数
		String sql = "select count(*)" +
		" from org_userinfo u " + 
		" join org_userroleinfo ur on ur.userid = u.userid" + 
		" join org_role r on r.roleid = ur.roleid" +
		" join org_roleaccess ra on ra.roleid = ur.roleid" + 
		" join org_functioncomponent fc on fc.componentid = ra.componentid" +
		" where u.delflag = 0 and r.delflag=0 and fc.delflag=0 and u.userid=" + userId + " and ra.componentid=20302 and ra.accesslevel=2";
		
		int count = 0;
		try {
			// A result above zero means at least one undeleted role of the user grants component
			// 20302 at level 2; a failed query leaves 0.
			count = dbMgr.executeQueryInt(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}

	@SuppressWarnings("unchecked")
	private ContainerAccesser convert2CA(Hashtable hs) throws ParseException{
		ContainerAccesser rtn = new ContainerAccesser();
		// Columns are looked up by their upper-cased names, so the row map must use upper-case
		// keys; a missing column leaves that field at its default.
		if(hs.get("containerId".toUpperCase())!=null){
			// Integer.parseInt throws NumberFormatException if the column text is not a plain
			// integer, for example "3.0".
			rtn.setContainerId(Integer.parseInt(hs.get("containerId".toUpperCase()).toString()));
		}
		
		if(hs.get("roleId".toUpperCase())!=null){
			rtn.setRoleId(Integer.parseInt(hs.get("roleId".toUpperCase()).toString()));
		}
		
		if(hs.get("userType".toUpperCase())!=null){
			rtn.setUserType(Integer.parseInt(hs.get("userType".toUpperCase()).toString()));
		}
		
		if(hs.get("userId".toUpperCase())!=null){
			rtn.setUserId(Integer.parseInt(hs.get("userId".toUpperCase()).toString()));
		}
		
		if(hs.get("username".toUpperCase())!=null){
			rtn.setUserName(hs.get("username".toUpperCase()).toString());
		}
		
		if(hs.get("departmentname".toUpperCase())!=null){
			rtn.setDptName(hs.get("departmentname".toUpperCase()).toString());
		}
		
		if(hs.get("code".toUpperCase())!=null){
			rtn.setCode(hs.get("code".toUpperCase()).toString());
		}
		
		return rtn;
	}

	/**
	 * 删除指定资料夹的权限
	 * @param dbMgr
	 * @param ids
	 * @param noDelIds
	 */
	public void delAccessersByContainer(DBManager dbMgr,String ids,String noDelIds){
		// Blank lists become "0" so the IN clauses stay valid SQL.
		if(ids.trim().equals("")){
			ids = "0";
		}
		if(noDelIds.trim().equals("")){
			noDelIds = "0";
		}
		// A row is deleted only when its container id appears in both ids and noDelIds; errors are
		// printed and swallowed.
		String str = "delete from container_access ca where ca.containerid in(" + ids + ") and ca.containerid in(" + noDelIds + ")";
		List sqlList = new ArrayList();
		sqlList.add(str);
		try {
			dbMgr.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HashMap getUserContainerFuncList(DBManager dbMgr, int userId, long containerId)
	    throws SQLException
	  {
		//用户对文件夹的权限=角色对文件夹的最大权限
		//container_access是文件夹权限中间表
	    String userDptIds = getUserDptIds(dbMgr, userId + "");
	    // Replacing an empty string with "0" keeps the department IN clause valid; getUserDptIds
	    // returns an empty string when its department query finds no rows.
	    if (userDptIds.trim().equals(""))
	      userDptIds = "0";
	    // Grants are grouped per component and max(accesslevel) is taken across every matching
	    // role, so the strongest grant wins: level 1 through the user row and level 3 through the
	    // department give level 3.
	    String sql = 
	    	"select cra.componentid ,max(cra.accesslevel) as accesslevel " +
				"from container_access ca join container_role_access cra on ca.roleid=cra.roleid " +
				"where ca.containerid=" + containerId + " and  (" +
				" (ca.usertype=0 and  ca.userid=" + userId + " )or " +
				" (ca.usertype=1 and ca.userid in( " +
						"select ug.groupid from filemgr_group ug " +
						"where ug.groupid in(" +
								"select distinct(gu.groupid) from filemgr_group_user gu " +
										"where gu.objecttype=40 and gu.userid=" + userId + "" +
												"))) or " +
				" (ca.usertype=2 and ca.userid in(" + userDptIds + "))) " +
			"group by cra.componentid ";
	    HashMap containerFuncList = new HashMap();
	    ResultSet rs = null;
	    log.debug(sql);
	    try {
	      rs = dbMgr.read(sql);
	      while (rs.next())
	      {
	        FunctionListItem fli = new FunctionListItem();
	        fli.setComponentID(rs.getInt(1));
	        fli.setAccessLevel(rs.getInt(2));
	        // Keys are the component id as a string; grouping by componentid makes each key appear
	        // once.
	        containerFuncList.put(String.valueOf(fli.getComponentID()), fli);
	      }
	    } catch (SQLException e) {
	      e.printStackTrace();
	      log.fatal(e.getMessage());
	      // The exception is logged and rethrown, and the finally block still closes the result
	      // set and the DBManager's current statement.
	      throw e;
	    } finally {
	      if (rs != null)
	        rs.close();
	      if (dbMgr.getStatement() != null)
	        dbMgr.getStatement().close();
	    }
	    
	    return containerFuncList;
	  }
	
	
	/***
	 * 判断用户对资料夹所拥有的功能权限
	 * @param dbMgr
	 * @param userId
	 * @param containerId
	 * @param componentId
	 * @param accessLevel ---比传入权限大才可以返回>0
	 * @return
	 */
	public int hasContainerRight(DBManager dbMgr,String userId,String containerId,String componentId,String accessLevel){
		//用户对文件夹的权限=角色对文件夹的最大权限
		//container_access是文件夹权限中间表
		String userDptIds = getUserDptIds(dbMgr, userId + "");
	    if (userDptIds.trim().equals(""))
	      userDptIds = "0";
	    // Counts matching grants whose accesslevel is strictly greater than accessLevel, so a
	    // grant equal to it does not count; accessLevel "1" needs a grant of 2 or more.
	    String sql = 
    	"select count(*) " +
			"from container_access ca join container_role_access cra on ca.roleid=cra.roleid " +
			"where cra.componentid=" + componentId + " and " +
					"cra.accesslevel>"+accessLevel+" and " +
					" ca.containerid=" + containerId + " and  " +
				"(" +
					" (ca.usertype=0 and  ca.userid=" + userId + " )or " +
					" (ca.usertype=1 and ca.userid in( " +
							"select ug.groupid from filemgr_group ug " +
							"where ug.groupid in(" +
									"select distinct(gu.groupid) from filemgr_group_user gu " +
											"where gu.objecttype=40 and gu.userid=" + userId + "" +
													"))) or " +
					" (ca.usertype=2 and ca.userid in(" + userDptIds + ")" +
				"))";
	    
	    // Zero means no right, and is also the result of a failed query.
	    int count = 0;
	    try {
			count = dbMgr.executeQueryInt(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return count;
	}
	
	/***
	 * 取得用户对资料夹所拥有的权限
	 * 容器/资料夹权限=角色的权限
	 * @param dbMgr
	 * @param userId
	 * @param containerId
	 * @param componentId
	 * @return
	 */
	public int getAccessLevel(DBManager dbMgr,int userId,int containerId,int componentId){
		String userDptIds = getUserDptIds(dbMgr, userId + "");
	    if (userDptIds.trim().equals(""))
	      userDptIds = "0";
	    // Yields the highest level any matching role grants for the one component on this
	    // container; 0 is returned when the query throws.
	    String sql = 
    	"select max(accessLevel) accessLevel " +
			"from container_access ca join container_role_access cra on ca.roleid=cra.roleid " +
			"where cra.componentid=" + componentId + " and " +
					"ca.containerid=" + containerId + " and  " +
				"(" +
					" (ca.usertype=0 and  ca.userid=" + userId + " )or " +
					" (ca.usertype=1 and ca.userid in( " +
							"select ug.groupid from filemgr_group ug " +
							"where ug.groupid in(" +
									"select distinct(gu.groupid) from filemgr_group_user gu " +
											"where gu.objecttype=40 and gu.userid=" + userId + "" +
													"))) or " +
					" (ca.usertype=2 and ca.userid in(" + userDptIds + ")" +
				"))";
	    
	    int level = 0;
	    try {
	    	level = dbMgr.executeQueryInt(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return level;
	}

	/**
	 * 将资料夹的建立者设为仓库管理者，所有者设为仓库拥有者
	 * @param dbMgr
	 * @param ds
	 * @param modifier
	 */
	public void setStoreMgr(DBManager dbMgr,DocStore ds,String modifier){
		//建立者作为仓库管理者
		ContainerAccesser ca1 = new ContainerAccesser();
		ca1.setContainerId(ds.getId());
		// Role 2 goes to the creator and role 1 to the owner, both as user type 0; if creator and
		// owner are the same user, that user gets two rows.
		ca1.setRoleId(2);
		ca1.setUserType(0);
		ca1.setUserId(ds.getCreator());
		//所有者作为仓库拥有者
		ContainerAccesser ca2 = new ContainerAccesser();
		ca2.setContainerId(ds.getId());
		ca2.setRoleId(1);
		ca2.setUserType(0);
		ca2.setUserId(ds.getOwner());
		
		List casList = new ArrayList();
		casList.add(ca1);
		casList.add(ca2);
		// Going through addAccessers removes identical earlier rows first and records the modifier
		// as last updater.
		addAccessers(dbMgr, casList, modifier);
	}
	
	/**
	 * 更新资料夹的所有者
	 * @param dbMgr
	 * @param ds
	 */
	public void updateContainerOwner(DBManager dbMgr,DocStore ds){
		// Only the role-1 user row, the one setStoreMgr creates for the owner, is rewritten; the
		// last updater is not changed and failures are swallowed.
		String str = "update container_access set userid=" + ds.getOwner() + " where containerid=" + ds.getId() + " and usertype=0 and roleid=1";
		List sqlList = new ArrayList();
		sqlList.add(str);
		try {
			dbMgr.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得用户所在部门及其上级部门的ID
	 * 格式：parentid,parentid,parentid,departmentid
	 * @param dbMgr
	 * @param userId
	 * @return
	 */
	public String getUserDptIds(DBManager dbMgr,String userId){
		//dpt_department表
		String sqlUser2Dpt = "select dpt.sequencekey" +
		" from org_userinfo u" +
		" join dpt_department dpt" +
		" on u.attachdepartmentid = dpt.departmentid" +
		" where u.userid=" + userId + " and dpt.delflag=0 ";
		
		String seq = "";
		
		//取得部门的sequencekey
		try {
			// Each 4-character prefix of this sequencekey is later looked up as another
			// department's key; per the method comment these are the parent departments.
			seq = dbMgr.executeQueryString(sqlUser2Dpt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// No department, a deleted department or a failed query all give "0".
		if(seq==null||seq.equals("")){
			return "0";
		}else{
			//取得当前部门的上级部门
			int seqLen = seq.length()+1;
			StringBuilder sb1 = new StringBuilder();
			// Prefixes grow by 4 characters, so "00010002" yields 0001,00010002; characters past
			// the last full multiple of 4 are not used, so a 10-character key yields only its 4-
			// and 8-character prefixes.
			for (int i = 4; i < seqLen; i+=4) {
				if(i!=4){
					sb1.append(",");
				}
				sb1.append(seq.substring(0,i));
			}
			//上级部门--包括当前部门
			String sqlDpts = "select dpt.departmentid" +
					" from dpt_department dpt" +
					" where dpt.sequencekey in(" + sb1.toString() + ")";
			
			Vector userDptVc = null;
			try {
				userDptVc = dbMgr.executeQueryVector3(sqlDpts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Iterator it = userDptVc.iterator();
			StringBuilder sb2 = new StringBuilder();
			for(int i=0;it.hasNext();i++){
				if(i!=0){
					sb2.append(",");
				}
				Hashtable hs = (Hashtable)it.next();
				// Rows are read by the upper-case key DEPARTMENTID; the result lists ids
				// comma-separated, or is empty when no rows match.
				String dptId = hs.get("DEPARTMENTID").toString();
				sb2.append(dptId);
			}
			
			
			return sb2.toString();
		}
	}
	
	/**
	 * Runs the prefix loop of getUserDptIds on a sample key; "0001" has length 4, so only i=4 runs
	 * and it prints 0001.
	 */
	public static void main(String[] arg){
		String seq = "0001";
		
		int seqLen = seq.length()+1;
		StringBuilder sb = new StringBuilder();
		for (int i = 4; i < seqLen; i+=4) {
			if(i!=4){
				sb.append(",");
			}
			sb.append(seq.substring(0,i));
		}
		System.out.println(sb.toString());
	}
	
	/**
	 * 取得有指定权限的资料夹ID的查询语句
	 * @param dbMgr
	 * @param userId
	 * @param accessLevel 大于此权限
	 * @param componentId
	 * @return
	 */
	public String getContainerIds(DBManager dbMgr,String userId,int accessLevel,int componentId){
		//用户对文件夹的权限=角色对文件夹的最大权限
		//container_access是文件夹权限中间表
		String userDptIds = getUserDptIds(dbMgr, userId + "");
	    if (userDptIds.trim().equals(""))
	      userDptIds = "0";
	    // Builds and returns the SQL text rather than running it; there is no container filter,
	    // and distinct is used because one container can match through the user, group and
	    // department paths at once, while department ids are still read from the database to build
	    // the string.
	    String sql = 
    	"select distinct(ca.containerid) " +
			"from container_access ca join container_role_access cra on ca.roleid=cra.roleid " +
			"where cra.componentid=" + componentId + " and " +
					"cra.accesslevel>"+accessLevel+" and  " +
				"(" +
					" (ca.usertype=0 and  ca.userid=" + userId + " )or " +
					" (ca.usertype=1 and ca.userid in( " +
							"select ug.groupid from filemgr_group ug " +
							"where ug.groupid in(" +
									"select distinct(gu.groupid) from filemgr_group_user gu " +
											"where gu.objecttype=40 and gu.userid=" + userId + "" +
													"))) or " +
					" (ca.usertype=2 and ca.userid in(" + userDptIds + ")" +
				"))";
	    // The returned text selects the single column containerid.
	    return sql;
	}

}
