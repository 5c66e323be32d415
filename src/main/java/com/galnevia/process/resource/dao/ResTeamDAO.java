/*
 * A data-access class for resource teams that creates, lists, reads, updates and deletes team rows
 * together with their access rows and characteristic values. The write methods do not run SQL at
 * once: each helper appends statement text to the shared sqlBatch list. The public entry point
 * then runs the whole list with executeBatch. Queries run straight away through DBManager, and the
 * results come back as Hashtable rows that are copied into value objects. Callers pass in the
 * DBManager and so control which connection is used.
 */
package com.galnevia.process.resource.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.resource.vo.TeamAccessVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TeamVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResTeamDAO {
	
	private static ILogger log = LoggerManager.getInstance().create(ResTeamDAO.class.getName());

	
	/**
	 * Pending SQL statements, in the order they were queued; the public add, change and delete
	 * methods hand this whole list to executeBatch, so the helpers must be called in the order the
	 * statements have to run.
	 */
	private List sqlBatch = new ArrayList();

	public List getSqlBatch() {
		return sqlBatch;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Doubles each single quote so the value stays inside one SQL string literal, e.g. O'Brien
		// becomes O''Brien; callers still supply the surrounding quotes themselves.
		return value.replace("'", "''");
	}

/*======================================================================================
 * 新建团队相关操作
 *======================================================================================*/	
	
	/**
	 * 新建初始化团队权限信息列表
	 * @param dbManager
	 * @return
	 */
	public ArrayList initTeamAccess(DBManager dbManager)throws Exception{
		ArrayList accessList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// Returns only rows with role type 6 that are not named roles and not deleted; these
		// become the default access entries for a new team.
		sql.append("SELECT roleID,roleName,roleTypeID,isMandatory FROM org_role ")
		   .append("WHERE RoleTypeID = 6 AND NamedRole = 0  and delflag=0");
		try {
			for (Iterator iter = dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				RoleSummaryVO teamAccessVO = new RoleSummaryVO();
			    Hashtable ht = (Hashtable)iter.next();
				// Row maps are read by upper-case column names; a missing or non-numeric value
				// throws here and the loop stops.
				teamAccessVO.setRoleID(Integer.parseInt(ht.get("ROLEID").toString()));
				teamAccessVO.setRoleName(ht.get("ROLENAME").toString());
				teamAccessVO.setRoleTypeID(Integer.parseInt(ht.get("ROLETYPEID").toString()));
				teamAccessVO.setMandatory(Integer.parseInt(ht.get("ISMANDATORY").toString()));
				accessList.add(teamAccessVO);
			}
			return accessList;
		}catch (Exception e) {
			log.error(e.getMessage());
			// Only the message is carried into the new exception, so the original exception type
			// and stack trace are not passed on.
			throw new Exception(e.getMessage());
		}
		 	
	}

/**
 * 获取人员姓名
 * @param dbManager
 * @param teamID
 * @return
 */
	public HashMap getUserName(DBManager dbManager,int teamID)throws Exception{
		// Maps each role ID, as a string, to the user holding it in the given team, with that
		// user's ID and name.
		HashMap usernameMap = new HashMap();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.roleID,A.userID,B.userName ").append("FROM res_teamaccess A,org_userinfo B ")
		   .append("where A.userID = B.userID ").append("and A.teamID="+teamID);
		try {
			for (Iterator iter = dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				TeamAccessVO teamAccessVO = new TeamAccessVO();
			    Hashtable ht = (Hashtable)iter.next();
				teamAccessVO.setUserID(Integer.parseInt(ht.get("USERID").toString()));
				teamAccessVO.setUsername(ht.get("USERNAME").toString());
				// If two rows share a role ID, the later row replaces the earlier one, so only one
				// user per role is kept.
				usernameMap.put(ht.get("ROLEID").toString(),teamAccessVO);
			}
			return usernameMap;
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		 	
	}
	
/**
 * 新建团队
 * @param dbManager
 * @param dataMap
 * @return
 */
	public long addResTeam(DBManager dbManager, HashMap dataMap)throws Exception {
		TeamVO teamVO = (TeamVO)dataMap.get("team");
		ArrayList accessList = (ArrayList)dataMap.get("accessList");
		ArrayList teamCharacList = (ArrayList)dataMap.get("teamCharacList");		
		long teamID = 0;
		try {
			//生成ID唯一号
			UIDGenerator uid = new UIDGenerator();
			// The new ID is taken before any statement is queued, because every insert below
			// embeds it.
			teamID = uid.getNewID(dbManager, "teamid");
			
			addTeam(dbManager, teamID, teamVO);			
			addTeamAccess(dbManager, teamID, accessList,teamVO,false);	
			addTeamCharac(dbManager, teamID, teamCharacList);
			// Called with the same characteristic list as addTeamCharac, tagged "RES" and the new
			// team ID.
			ObjectCharac.addCharac("RES", teamID, teamCharacList, dbManager);
					
			// Only here do the queued team, access, characteristic and message statements reach
			// the database, in the order they were added.
			dbManager.executeBatch(getSqlBatch());
			return teamID;			
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 新建团队
	 * @param dbManager
	 * @param teamID
	 * @param teamVO
	 */
	private void addTeam(DBManager dbManager, long teamID, TeamVO teamVO)throws Exception{
		
		Date now = Calendar.getInstance().getTime();
		StringBuffer sql = new StringBuffer();	
		// The date values from DateUtil.convertDate are appended without quotes, so they must
		// already be complete SQL date expressions; CRTUSERID is filled with the modify person.
		sql.append("insert into res_team(teamid,departmentid,teamname,")
			  .append("description,modifydate,modifyperson,delflag,isinside,CRTUSERID,CRTDATE) ")
			  .append("values('")
			  .append(teamID).append("','")
			  .append(teamVO.getDepartmentID()).append("','")
			  .append(quoteLiteral(teamVO.getTeamName())).append("','")
			  .append(quoteLiteral(teamVO.getDescription())).append("',")
			  .append(DateUtil.convertDate(now)).append(",'")
			  .append(teamVO.getModifyPerson()).append("','")
			  .append(teamVO.getDelFlag()).append("','")
			  .append(teamVO.getIsInside()).append("',")
			  .append(teamVO.getModifyPerson()).append(",")
			  .append(DateUtil.convertDate(now)).append(")");
			  
		try {
			sqlBatch.add(sql.toString());
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}

	}
	
	/**
	 * 新建团队权限信息
	 * @param dbManager
	 * @param teamID
	 * @param accessList
	 * @param teamVO
	 * @param flag
	 */
	private void addTeamAccess(DBManager dbManager, long teamID, ArrayList accessList, TeamVO teamVO,boolean flag)throws Exception{
		
		// One timestamp is shared by every access row queued in this call.
		Date now = Calendar.getInstance().getTime();	
		try {	
			for(int i=0;i<accessList.size();i++){			
				TeamAccessVO accessVO = (TeamAccessVO)accessList.get(i);
				StringBuffer sql = new StringBuffer();
				sql.append("insert into res_teamaccess(roleid,userid,accesstype,")
				   .append("modifydate,modifyperson,teamid) ")
				   .append("values('")
				   .append(accessVO.getRoleID()).append("','")
				   .append(accessVO.getUserID()).append("','")
				   .append(accessVO.getAccessType()).append("',")
				   .append(DateUtil.convertDate(now)).append(",'")
				   .append(accessVO.getModifyPerson()).append("','")
				   .append(teamID).append("')");
				// The insert is only queued here, so the count query below does not see it in this
				// call.
				sqlBatch.add(sql.toString());
				
				//修改时，已存在的权限不再发送消息
				int count = 0;
				// On change, this query runs before the batch, so the delete that changeResTeam
				// queued has not yet run and existing rows are still visible; an access that
				// already existed gives a count above zero and sends no message.
				if(flag){
					count = dbManager.executeQueryInt("select count(*) from res_teamaccess where teamid="+teamID+" and roleid in (select roleid from org_role where namedrole=0) and userid="+accessVO.getUserID()+" and roleid="+accessVO.getRoleID());
				}
				// When flag is false the count stays 0, so every entry on a new team produces a
				// notification.
				if(count==0){
					Hashtable sendObj = new Hashtable();
					String roleName = dbManager.executeQueryString("select roleName from org_role where roleid='"
		 			 			+accessVO.getRoleID()+"'");
					sendObj.put("角色类型", "命名"); //消息替换关键字
					sendObj.put("角色", roleName); //消息替换关键字
					sendObj.put("业务对象", teamVO.getTeamName()); //消息替换关键字
					SystemMsgManager systemMsgManager = new SystemMsgManager();
					// The sender is the entry's modify person and the recipient is its user; the
					// team ID is passed as the related object.
					List sql_list =systemMsgManager.addSystemMsg(dbManager,new Long(accessVO.getModifyPerson()).intValue(),
							"权限变动", 157,
							accessVO.getUserID(),0L,0L,
							teamID,String.valueOf(accessVO.getUserID()),sendObj);
				// The message statements join the same batch, so they are written only if the
				// whole batch runs.
				sqlBatch.addAll(sql_list); //处理sendMsg	
				}
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	
	}
	
	/**
	 * 新建团队特征值关系表
	 * @param dbManager
	 * @param teamID
	 * @param teamCharacList
	 */
	private void addTeamCharac(DBManager dbManager, long teamID, ArrayList teamCharacList)throws Exception{
			
		Date now = Calendar.getInstance().getTime();		
		for(int i=0;i<teamCharacList.size();i++){
			TeamCharacVO characVO = (TeamCharacVO)teamCharacList.get(i);
			StringBuffer sql = new StringBuffer();		
			//使用String拼接	
			String date=null;
			// An empty date string leaves date null; getDateTimeValue must not return null, or
			// this throws.
			if(!characVO.getDateTimeValue().equals("")){
				date = "" + DateUtil.convertDate(characVO.getDateTimeValue()) + "";
			}
			
			// The date is appended without quotes, so a null date writes the bare word null and
			// the column gets SQL NULL.
			sql.append("insert into res_teamcharac(teamid,characid,stringvalue,")
			   .append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
			   .append("values('")
			   .append(teamID).append("','")
			   .append(characVO.getCharacID()).append("','")
			   .append(quoteLiteral(characVO.getStringValue())).append("','")
			   .append(characVO.getIntValue()).append("',")
			   .append(date).append(",'")
			   .append(characVO.getCharacValueID()).append("',")
			   .append(DateUtil.convertDate(now)).append(",'")
			   .append(characVO.getModifyPerson()).append("','")
			   .append(quoteLiteral(characVO.getRemark())).append("')");
			try {
				sqlBatch.add(sql.toString());				
			}catch (Exception e) {
				log.error(e.getMessage());
				throw new Exception(e.getMessage());
			}
		}
		
	
	}
	
/*======================================================================================
 * 团队查询相关方法
 *======================================================================================*/	
	
	/**
	 * 查询删选条件下的资源团队
	 * @param dbManager
	 * @param userID
	 * @return
	 */
	public ArrayList getTeamList(DBManager dbManager,String userID)throws Exception{
		ArrayList teamList = new ArrayList();
		String condition="";
		// Department filtering applies only when admintrackmode is 1; with any other value all
		// undeleted teams are returned.
		if(dbManager.executeQueryInt("select admintrackmode from cfg_system")==1){
			String dpids="";
			Vector v_dept = dbManager.executeQueryVector3("select departmentid from ORG_USERWORKDEPARTMENT where userid="+userID);
			for(Iterator it = v_dept.iterator();it.hasNext();){
				Hashtable ht_d = (Hashtable)it.next();
				// Each department the user works in is expanded to that department and every
				// undeleted department whose sequence key starts with its key.
				int dp=Integer.parseInt(ht_d.get("departmentid".toUpperCase()).toString());
				String seqkey = dbManager.executeQueryString("select sequencekey from dpt_department where departmentid="+dp);
				// Prefix match on the sequence key: a key of 001 also matches 001002 and
				// 001002003, so the whole subtree is included.
				Vector v_child = dbManager.executeQueryVector3("select departmentID from dpt_department where delFlag=0 and sequencekey like '"+seqkey+"%'");
				for(Iterator it_c = v_child.iterator();it_c.hasNext();){
					Hashtable ht_c = (Hashtable)it_c.next();
					String cp=ht_c.get("departmentID".toUpperCase()).toString();
					dpids+=cp+",";
				}
			}
			// If the user has no departments, or they have no undeleted children, no filter is
			// added and all teams are listed.
			if(!dpids.equals("")){
				// Drops the trailing comma, e.g. "5,7," becomes "5,7"; the same ID may appear more
				// than once when subtrees overlap, which IN accepts.
				dpids=dpids.substring(0,dpids.length()-1);
				condition+=" and A.departmentID in ("+dpids+")";	
			}					
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select A.teamID,A.teamName,A.description,A.isInside,B.departmentName ")
		   .append("from res_team A,dpt_department B ").append("where A.departmentid=B.departmentid "+condition)
		   .append("and A.delflag=0");
		try {
			// Each row is copied into a TeamVO; a null column throws on toString and ends the
			// whole query with an exception.
			for (Iterator iter = dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				TeamVO teamVO = new TeamVO();
			    Hashtable ht = (Hashtable)iter.next();
			    teamVO.setTeamID(Integer.parseInt(ht.get("TEAMID").toString()));
				teamVO.setTeamName(ht.get("TEAMNAME").toString());
				teamVO.setDescription(ht.get("DESCRIPTION").toString());
				teamVO.setIsInside(Integer.parseInt(ht.get("ISINSIDE").toString()));
				teamVO.setDepartmentName(ht.get("DEPARTMENTNAME").toString());	
				teamList.add(teamVO);
			}
			return teamList;
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 取得团队信息
	 * @return
	 */
	public TeamVO getTeam(DBManager dbManager, int teamID)throws Exception{
		TeamVO teamVO = new TeamVO();
		StringBuffer sql = new StringBuffer();
		// The inner join on modifyPerson means a team whose modify person has no org_userinfo row,
		// or whose department is deleted, is not found.
		sql.append("select A.teamID,A.teamName,A.departmentID,")
		   .append("A.description,A.modifyDate,A.modifyPerson,")
		   .append("A.isInside,B.departmentName,C.userName ")
		   .append("from res_team A,dpt_department B,org_userinfo C ")
		   .append("where A.departmentID=B.departmentID ")
		   .append("and A.modifyPerson = C.userID ")
		   .append("and A.delflag=0 and B.delflag=0 ")
		   .append("and A.teamID="+teamID);
		try {
			Iterator iter = dbManager.executeQueryVector3(sql.toString()).iterator();
			// With no matching row the method returns an empty TeamVO rather than null, so callers
			// must check its fields.
			if (iter.hasNext()) {
				 Hashtable ht = (Hashtable)iter.next();
				 
				 teamVO.setTeamID(Integer.parseInt(ht.get("TEAMID").toString()));
			     teamVO.setTeamName(ht.get("TEAMNAME").toString());
			     teamVO.setDepartmentID(Integer.parseInt(ht.get("DEPARTMENTID").toString()));
			     teamVO.setDepartmentName(ht.get("DEPARTMENTNAME").toString());
			     teamVO.setDescription(ht.get("DESCRIPTION").toString());
			     teamVO.setModifyDate(ht.get("MODIFYDATE").toString());
			     teamVO.setModifyPerson(Integer.parseInt(ht.get("MODIFYPERSON").toString()));
			     teamVO.setManagerName(ht.get("USERNAME").toString());
			     teamVO.setIsInside(Integer.parseInt(ht.get("ISINSIDE").toString()));
			     
			     
			     // The modifier's user name fills both the manager name and the modify person
			     // name.
			     teamVO.setModifyPersonName(ht.get("USERNAME").toString());
			}
			return teamVO;
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		 	
	}
	
/*======================================================================================
 * 团队修改相关方法
 *======================================================================================*/	
	/**
	 * 修改团队
	 * @param dbManager
	 * @param dataMap
	 * @return
	 */
	public boolean changeResTeam(DBManager dbManager,HashMap dataMap)throws Exception{
		
		TeamVO teamVO = (TeamVO)dataMap.get("team");
		ArrayList accessList = (ArrayList)dataMap.get("accessList");
		ArrayList teamCharacList = (ArrayList)dataMap.get("teamCharacList");

		try {
			// The deletes are queued before the update and re-inserts, so in the batch the old
			// access and characteristic rows are removed before the new ones go in.
			delTeamAccess(dbManager, teamVO.getTeamID());
			delTeamCharac(dbManager, teamVO.getTeamID());
			changeTeam(dbManager, teamVO);
			// Passing true makes addTeamAccess skip messages for accesses that already exist in
			// the database.
			addTeamAccess(dbManager, teamVO.getTeamID(), accessList,teamVO,true);
			addTeamCharac(dbManager,teamVO.getTeamID(), teamCharacList);
			ObjectCharac.addCharac("RES", teamVO.getTeamID(), teamCharacList, dbManager);
			// Returns true when the batch runs; any failure is thrown, never returned as false.
			dbManager.executeBatch(getSqlBatch());
			return true;
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
	}
	
	/**
	 * 修改团队
	 * @param dbManager
	 * @param teamVO
	 */
	private void changeTeam(DBManager dbManager,TeamVO teamVO)throws Exception{
		Date now = Calendar.getInstance().getTime();		
		StringBuffer sql = new StringBuffer();
		sql.append("update res_team set ")
		   .append("teamName='").append(quoteLiteral(teamVO.getTeamName()))
		   .append("',departmentID='").append(teamVO.getDepartmentID())
		   .append("',description='").append(quoteLiteral(teamVO.getDescription()))
		   .append("',modifyDate=").append(DateUtil.convertDate(now))
		   .append(",modifyPerson='").append(teamVO.getModifyPerson())
		   .append("',isInside='").append(teamVO.getIsInside())
		   .append("' where teamID='").append(teamVO.getTeamID()).append("'");
		try {
			sqlBatch.add(sql.toString());
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
	}		
	
/*======================================================================================
 * 删除团队相关方法
 *======================================================================================*/		
	
	/**
	 * 删除团队及与团队相关数据
	 * @param dbManager
	 * @param teamID
	 * @return
	 */
	public int[] delResTeam(DBManager dbManager, int teamID)throws Exception{
		
				
		try {
			delTeam(dbManager, teamID);
			delTeamAccess(dbManager, teamID);
			delTeamCharac(dbManager, teamID);
			// Unlike the other deletes, the team members are removed at once, before the batch
			// runs.
			dbManager.update("delete from res_teammember where teamid=?", teamID);
		
			// Returns the array that executeBatch gives for the statements queued by the three
			// helpers above.
			return dbManager.executeBatch(getSqlBatch());
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
		
	}
	
	/**
	 * 删除团队
	 * @param dbManager
	 * @param teamID
	 * @return
	 */
	private int delTeam(DBManager dbManager, int teamID)throws Exception{
		
		int result = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("delete from res_team where teamID="+teamID);
		try {
			sqlBatch.add(sql.toString());
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
		// Nothing updates result, so this always returns 0; the delete is only queued.
		return result;
	}
	
	/**
	 * 删除团队关联权限
	 * @param dbManager
	 * @param teamID
	 */
	private void delTeamAccess(DBManager dbManager, int teamID)throws Exception{
		
		StringBuffer sql = new StringBuffer();
		// Only access rows for non-named roles are removed, so access rows for named roles stay
		// with the team ID.
		sql.append("delete from res_teamaccess where teamID="+teamID+" and roleid in (select roleid from org_role where namedrole=0)");
		try {
			sqlBatch.add(sql.toString());
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
	}
	
	/**
	 * 删除团队关联特征值
	 * @param dbManager
	 * @param teamID
	 */
	private void delTeamCharac(DBManager dbManager, int teamID)throws Exception{
		
		int result=0;
		StringBuffer sql = new StringBuffer();
		// Removes every characteristic row of the team; the ObjectCharac records are not touched
		// by this statement.
		sql.append("delete from res_teamcharac where teamID="+teamID);
		try {
			sqlBatch.add(sql.toString());
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
	}
	
}
