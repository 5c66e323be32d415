/*
 * Builds and runs Oracle-style SQL for a workflow engine that keeps process instances in
 * obj_wf_info and their step rows in obj_wfs_info, with configuration in the cfg_wf and cfg_wfs
 * tables. Read methods run their SQL through the shared DBManager and return row lists, turning a
 * null result into an empty list. No insert, update or delete is executed here: write methods
 * return the SQL text, or an ordered list of statements, for the caller to run. Every timestamp
 * written comes from the one `now` captured in the constructor, user, group and role names are
 * cached per instance after the first lookup, and private helpers build the comma-list clauses
 * that match steps to a user.
 */
package com.galnevia.bpm.process.dao;

import com.galnevia.bpm.config.vo.WFGroupInfo;
import com.galnevia.bpm.config.vo.WStepBaseInfo;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.workflow.util.VPObjectUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class WorkflowDAO
{
	/**
	 * Runs every query in this class; the data-changing statements built below are only returned
	 * as text and never passed to it here.
	 */
	private DBManager dbm;
	
	/**
	 * Lazy caches of id-to-name lookups, each filled with a whole table on the first call of its
	 * getter and never refreshed, so names changed in the database afterwards are not seen by this
	 * instance.
	 */
	private Map<Integer, String> userMap = null;
	private Map<Integer, String> grpMap = null;
	private Map<Integer, String> roleMap = null;
	
	/**
	 * 当前日期及时间：每个实例只获取一次
	 */
	private Date now;
	
	public WorkflowDAO(DBManager dbm)
	{
		this.dbm = dbm;
		// The timestamp is taken once here, so every statement this instance builds carries the
		// same start, finish and modify time, and an instance kept for a long time keeps writing
		// its construction time. If getNow fails, now stays null.
		now = getNow();
	}
	
	/**
	 * 获取对象所涉及的部门信息
	 * @param entityID
	 * @param objectID
	 * @return
	 * @throws Exception
	 */
	public List getObjectDept(int entityID, int objectID)
			throws Exception
	{
		List deptInfoList = null;
		
		// The inner query takes the distinct department IDs stored on the object's rows in the
		// entity's own table, whose table and column names come from VPObjectUtil; the left join
		// keeps each ID even when dpt_department has no matching row.
		StringBuffer deptInfoSQL = new StringBuffer();
		deptInfoSQL.append("select m.departid, nvl(b.sequencekey,'') sequencekey");
		deptInfoSQL.append(",nvl(b.departmentname,'') departmentname");
		deptInfoSQL.append(",nvl(b.departmentowner,'') departmentowner");
		deptInfoSQL.append(" from (");
		deptInfoSQL.append("select distinct ").append(VPObjectUtil.getDeptIDName(entityID));
		deptInfoSQL.append(" from ").append(VPObjectUtil.getTableName(entityID)).append(" a");
		deptInfoSQL.append(" where a.").append(VPObjectUtil.getIDName(entityID));
		deptInfoSQL.append(" = ").append(objectID);
		deptInfoSQL.append(" ) m");
		deptInfoSQL.append(" left join dpt_department b");
		deptInfoSQL.append(" on b.departmentid=m.departid");
		deptInfoList = dbm.executeQueryVector3(deptInfoSQL.toString());
		// A null result from the manager becomes an empty list so callers can iterate without a
		// null check; the other list-returning queries in this class follow the same pattern.
		if (deptInfoList == null)
		{
			deptInfoList = new ArrayList();
		}
		
		return deptInfoList;
	}
	
	/**
	 * 获取对象所属项目
	 * @param entityID
	 * @param objectID
	 * @return
	 * @throws Exception
	 */
	public int getObjectProject(int entityID, int objectID)
			throws Exception
	{
		int projectID = 0;
		
		// nvl turns a null projectid into 0, so an object that has no project yields 0 rather than
		// a null value.
		String getProjectIDSQL = "select nvl(projectid,0) projectid from " + VPObjectUtil.getTableName(entityID) + " where " + VPObjectUtil.getIDName(entityID) + "=" + objectID; 
		projectID = dbm.executeQueryInt(getProjectIDSQL);
		
		return projectID;
	}
	
	/**
	 * 获取全部时限限制
	 * @return
	 * @throws Exception
	 */
	public List getTimeLimit()
		throws Exception
	{
		List timeLimitVPList = null;
		
		StringBuffer getTimeLimitSQL = new StringBuffer();
		getTimeLimitSQL.append("select a.flowid, a.stepid, a.limittype, a.limitnum");
		getTimeLimitSQL.append(" from cfg_wfs_limit a");
		getTimeLimitSQL.append(" where a.limitflag=1");
		timeLimitVPList = dbm.executeQueryVector3(getTimeLimitSQL.toString());
		if (timeLimitVPList == null)
		{
			timeLimitVPList = new ArrayList();
		}
		
		return timeLimitVPList;
	}
	
	/**
	 * 获取全部时限提醒
	 * @return
	 * @throws Exception
	 */
	public List getTimeLimitMsg()
		throws Exception
	{
		List timeLimitMsgVPList = null;
		
		StringBuffer getTimeLimitMsgSQL = new StringBuffer();
		getTimeLimitMsgSQL.append("select a.flowid, a.stepid, a.limittype, a.limitnum, a.infomode");
		getTimeLimitMsgSQL.append(" from cfg_wfs_limit a");
		getTimeLimitMsgSQL.append(" where a.limitflag=1 and a.infoflag=1");
		// Compared with getTimeLimit this also needs infoflag 1 and at least one step row in
		// status 1 for the same flow and step, so limits on steps that no instance is currently on
		// are skipped.
		getTimeLimitMsgSQL.append(" and exists(select b.wfstepid from obj_wfs_info b where b.status=1 and b.flowid=a.flowid and b.stepid=a.stepid)");
		timeLimitMsgVPList = dbm.executeQueryVector3(getTimeLimitMsgSQL.toString());
		if (timeLimitMsgVPList == null)
		{
			timeLimitMsgVPList = new ArrayList();
		}
		
		return timeLimitMsgVPList;
	}
	
	/**
	 * 获取可用工作流及起始步骤
	 * @param entityID
	 * @param objectID
	 * @return
	 */
	public List getUsableList(int entityID, int objectID)
			throws Exception
	{
		List usableListVPList = null;
		
		StringBuffer usableListSQL = new StringBuffer();
		// The outer query adds department details to each flow and department pair from the inner
		// query; departmentid is repeated under the alias departid, the same alias getObjectDept
		// returns.
		usableListSQL.append("select a.*, a.departmentid departid, d.sequencekey, d.departmentname, d.departmentowner from (");
		// Each active, undeleted flow of the entity is joined with its cfg_wf_cond rows (b), so a
		// flow with several condition departments yields one row per department and repeat value.
		usableListSQL.append("select distinct a.flowid, a.flowname, a.flowver, a.description, b.departmentid, b.repeat");
		usableListSQL.append(" from cfg_wf_info a, cfg_wf_cond b");
		usableListSQL.append(" where a.entityid = ").append(entityID);
		usableListSQL.append(" and a.delflag = 0");
		usableListSQL.append(" and a.status = 1");
		// Drops a flow when this object already has an undeleted instance of that same flow in
		// status 1 or 2 and the condition row has repeat 0; for any other repeat value the
		// subquery is empty and the flow stays.
		usableListSQL.append(" and not exists (select distinct c.flowid from obj_wf_info c where c.entityid = a.entityid and c.itemid = ").append(objectID).append(" and c.flowid = a.flowid and c.delflag = 0 and c.status in (1,2) and b.repeat = 0)");
		// Drops every flow while this object has any undeleted instance in status 1, whatever its
		// flow, so nothing is offered until that instance leaves status 1.
		usableListSQL.append(" and not exists (select distinct c.flowid from obj_wf_info c where c.entityid = a.entityid and c.itemid = ").append(objectID).append(" and c.delflag = 0 and c.status = 1)");
		if(VPObjectUtil.hasType(entityID)){
			String typeFields=VPObjectUtil.getType(entityID,objectID);
			// A value longer than two characters is treated as SQL and run to fetch the real type
			// value; a shorter one, such as "3", is used as it stands. The result must then equal
			// one entry of a condition's comma-separated objtype, as getLikeOtherSQL tests.
			if(typeFields.length()>2){
				typeFields=dbm.executeQueryString(typeFields);
			}
			usableListSQL.append(" and exists (select distinct c.flowid from cfg_wf_cond c where c.flowid = a.flowid and ").append(getLikeOtherSQL("c.objtype", typeFields)).append(")");
		}
		
		if(VPObjectUtil.hasStat(entityID)){
			String statFields=VPObjectUtil.getStat(entityID,objectID);
			// Same two-way handling as the type value above, matched against the objstat column of
			// the conditions.
			if(statFields.length()>2){
				statFields=dbm.executeQueryString(statFields);
			}
			usableListSQL.append(" and exists (select distinct d.flowid from cfg_wf_cond d where d.flowid = a.flowid and ").append(getLikeOtherSQL("d.objstat", statFields)).append(")");
		}
		// Keeps only rows whose modifydate equals the latest modifydate among active rows with the
		// same flowcode, so older versions of a flow code are left out; two versions sharing that
		// latest date would both remain.
		usableListSQL.append(" and a.modifydate in (select max(c.modifydate) from cfg_wf_info c where c.flowcode=a.flowcode and c.status=1)");
		usableListSQL.append(" and b.flowid=a.flowid");
		usableListSQL.append(") a");
		usableListSQL.append(" left join dpt_department d on d.departmentid=a.departmentid");
		usableListSQL.append(" order by a.flowname");
		usableListVPList = dbm.executeQueryVector3(usableListSQL.toString());
		if (usableListVPList == null)
		{
			usableListVPList = new ArrayList();
		}
		
		return usableListVPList;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example it's
	 * becomes it''s; null passes through unchanged, so callers deal with it themselves, as
	 * uptWorkflowStepOpinion does.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Negation of getLikeOtherSQL: true only when fieldVal is not one whole entry of the column's
	 * comma list. For userid '3,12' the value 12 fails the second test, so the row is excluded,
	 * while 5 passes all four. A null column matches neither this nor getLikeOtherSQL, by SQL null
	 * rules.
	 */
	private String getNotLikeOtherSQL(String sqlFieldName, String fieldVal){
		StringBuffer likeOtherSQL = new StringBuffer();

		likeOtherSQL.append("(");
		likeOtherSQL.append(sqlFieldName).append(" not like '").append(fieldVal).append(",%'");
		likeOtherSQL.append(" and ");
		likeOtherSQL.append(sqlFieldName).append(" not like '%,").append(fieldVal).append("'");
		likeOtherSQL.append(" and ");
		likeOtherSQL.append(sqlFieldName).append(" not like '%,").append(fieldVal).append(",%'");
		likeOtherSQL.append(" and ");
		likeOtherSQL.append(sqlFieldName).append("<>'").append(fieldVal).append("'");
		likeOtherSQL.append(")");
		
		return likeOtherSQL.toString();
	}
	
	/**
	 * True when fieldVal is one whole entry of a comma-separated column: first, last, middle or
	 * only value. For 5 it matches '5,7', '3,5', '3,5,7' and '5' but not '15' or '3,51', since
	 * each pattern anchors the value to a comma or to the edge. Entries must be separated by bare
	 * commas; '3, 5' with a space would not match 5.
	 */
	private String getLikeOtherSQL(String sqlFieldName, String fieldVal){
		StringBuffer likeOtherSQL = new StringBuffer();
	
		likeOtherSQL.append("(");
		likeOtherSQL.append(sqlFieldName).append(" like '").append(fieldVal).append(",%'");
		likeOtherSQL.append(" or ");
		likeOtherSQL.append(sqlFieldName).append(" like '%,").append(fieldVal).append("'");
		likeOtherSQL.append(" or ");
		likeOtherSQL.append(sqlFieldName).append(" like '%,").append(fieldVal).append(",%'");
		likeOtherSQL.append(" or ");
		likeOtherSQL.append(sqlFieldName).append("='").append(fieldVal).append("'");
		likeOtherSQL.append(")");
		
		return likeOtherSQL.toString();
	}
	
	/**
	 * Matches a step for a user in two ways: the user is one entry of the list in sqlFieldName
	 * while the real-user column is null, 0 or -1, or the user's ID equals the real-user column as
	 * text. For userid '3,12' and user 12, a realuserid of -1 matches; once realuserid is 7 only
	 * user 7 matches. grab sets that column to the claimer and backGrab resets it to -1.
	 */
	private String getLikeUserSQL(String sqlRealFieldName, String sqlFieldName, String fieldVal){
		StringBuffer likeUserSQL = new StringBuffer();
	
		likeUserSQL.append("(");
		
		likeUserSQL.append("(");
		likeUserSQL.append("(");
		likeUserSQL.append(sqlFieldName).append(" like '").append(fieldVal).append(",%'");
		likeUserSQL.append(" or ");
		likeUserSQL.append(sqlFieldName).append(" like '%,").append(fieldVal).append("'");
		likeUserSQL.append(" or ");
		likeUserSQL.append(sqlFieldName).append(" like '%,").append(fieldVal).append(",%'");
		likeUserSQL.append(" or ");
		likeUserSQL.append(sqlFieldName).append("='").append(fieldVal).append("'");
		likeUserSQL.append(")");
		likeUserSQL.append(" and ");
		likeUserSQL.append("(").append(sqlRealFieldName).append(" is null or ").append(sqlRealFieldName).append(" in (0,-1))");
		likeUserSQL.append(")");
		
		likeUserSQL.append(" or ");		
		likeUserSQL.append("to_char(").append(sqlRealFieldName).append(")='").append(fieldVal).append("'");
		
		likeUserSQL.append(")");
		
		return likeUserSQL.toString();
	}
	
	/**
	 * 获取步骤默认执行人信息
	 * @param flowID
	 * @return
	 * @throws Exception
	 */
	public List getStepUserList(int flowID)
			throws Exception
	{
		List stepUserVPList = null;
		
		StringBuffer getStepUserSQL = new StringBuffer();
		// Joins each step's user configuration with its step definition across the whole flow;
		// unlike getStepUser it also returns mustinput and sorts by step code then name. A step
		// with several distinct cfg_wfs_user rows yields several rows.
		getStepUserSQL.append("select distinct a.stepid, a.initusertype, a.inituserid, a.inituserflag, a.lastuserflag, a.startuserflag, a.usermode, a.usermodepara, c.stepname, c.stepcode,c.steptype,a.mustinput");
		getStepUserSQL.append(" from cfg_wfs_user a, cfg_wfs_info c");
		getStepUserSQL.append(" where a.flowid = ").append(flowID);
		getStepUserSQL.append(" and c.flowid = a.flowid");
		getStepUserSQL.append(" and c.stepid = a.stepid");
		getStepUserSQL.append(" order by c.stepcode, c.stepname");
		stepUserVPList = dbm.executeQueryVector3(getStepUserSQL.toString());
		if (stepUserVPList == null)
		{
			stepUserVPList = new ArrayList();
		}
		
		return stepUserVPList;
	}
	
	/**
	 * 获取步骤默认执行人信息
	 * @param flowID
	 * @param stepID
	 * @return
	 * @throws Exception
	 */
	public List getStepUser(int flowID, int stepID)
			throws Exception
	{
		List stepUserVPList = null;
		
		StringBuffer getStepUserSQL = new StringBuffer();
		getStepUserSQL.append("select distinct a.stepid, a.initusertype, a.inituserid, a.inituserflag, a.lastuserflag, a.startuserflag, a.usermode, a.usermodepara, c.stepname, c.stepcode,c.steptype");
		getStepUserSQL.append(" from cfg_wfs_user a, cfg_wfs_info c");
		getStepUserSQL.append(" where a.flowid = ").append(flowID);
		// Same join as getStepUserList narrowed to one step, without mustinput and without any
		// ordering.
		getStepUserSQL.append(" and a.stepid = ").append(stepID);
		getStepUserSQL.append(" and c.flowid = a.flowid");
		getStepUserSQL.append(" and c.stepid = a.stepid");
		stepUserVPList = dbm.executeQueryVector3(getStepUserSQL.toString());
		if (stepUserVPList == null)
		{
			stepUserVPList = new ArrayList();
		}
		
		return stepUserVPList;
	}
	
	/**
	 * 获取用户姓名
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public String getUserName(int userID)
			throws Exception
	{
		String userName = "";
		
		// The first call loads every row of org_userinfo into userMap and later calls only read
		// the map; keys are the USERID text parsed as int and values the USERNAME text, both read
		// under upper-case keys.
		if (userMap == null)
		{
			userMap = new HashMap<Integer, String>();
			String getUserNameSQL = "select userid, username from org_userinfo";
			List userVPList = dbm.executeQueryVector3(getUserNameSQL);
			Hashtable userVP = null;
			for (int i = 0; i < userVPList.size(); i++)
			{
				userVP = (Hashtable)userVPList.get(i);
				userMap.put(Integer.parseInt(userVP.get("USERID").toString()), userVP.get("USERNAME").toString());
			}
		}
		// An ID that is not in the table yields null here, not the empty string the variable
		// started with.
		userName = userMap.get(userID);
		
		return userName;
	}
	
	/**
	 * 获取用户组名称
	 * @param groupID
	 * @return
	 * @throws Exception
	 */
	public String getUserGroupName(int groupID)
			throws Exception
	{
		String grpName = "";
		
		// Same lazy load as getUserName, over the table named by WFGroupInfo.GRP_TABLE_NAME.
		if (grpMap == null)
		{
			grpMap = new HashMap<Integer, String>();
			String getGrpNameSQL = "select groupid, groupname from " + WFGroupInfo.GRP_TABLE_NAME;
			List grpVPList = dbm.executeQueryVector3(getGrpNameSQL);
			Hashtable grpVP = null;
			for (int i = 0; i < grpVPList.size(); i++)
			{
				grpVP = (Hashtable)grpVPList.get(i);
				grpMap.put(Integer.parseInt(grpVP.get("GROUPID").toString()), grpVP.get("GROUPNAME").toString());
			}
		}
		grpName = grpMap.get(groupID);
		
		return grpName;
	}
	
	/**
	 * 获取角色名称
	 * @param roleID
	 * @return
	 * @throws Exception
	 */
	public String getUserRoleName(int roleID)
			throws Exception
	{
		String roleName = "";
		
		// These two negative IDs are answered with fixed labels before the cache is touched;
		// getFlowRole emits ROLEID -2012 and getTaskRole emits -2013, so their names resolve
		// without any org_role row.
		if (roleID == -2012)
		{
			return "流程发起者";
		}
		
		if (roleID == -2013)
		{
			return "任务创建者";
		}
		
		// Any other ID goes through the same one-time load from org_role that getUserName uses.
		if (roleMap == null)
		{
			roleMap = new HashMap<Integer, String>();
			String getRoleNameSQL = "select roleid, rolename from org_role";
			List roleVPList = dbm.executeQueryVector3(getRoleNameSQL);
			Hashtable roleVP = null;
			for (int i = 0; i < roleVPList.size(); i++)
			{
				roleVP = (Hashtable)roleVPList.get(i);
				roleMap.put(Integer.parseInt(roleVP.get("ROLEID").toString()), roleVP.get("ROLENAME").toString());
			}
		}
		roleName = roleMap.get(roleID);
		
		return roleName;
	}
	
	/**
	 * 获取工作流对象信息
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public List getFlowObjectInfo(int wfID)
			throws Exception
	{
		List objectVPList = null;
		
		StringBuffer getObjInfoSQL = new StringBuffer();
		getObjInfoSQL.append("select distinct a.entityid, a.itemid, a.flowid");
		getObjInfoSQL.append(" from obj_wf_info a");
		getObjInfoSQL.append(" where a.wfid = ").append(wfID);
		objectVPList = dbm.executeQueryVector3(getObjInfoSQL.toString());
		if (objectVPList == null)
		{
			objectVPList = new ArrayList();
		}
		
		return objectVPList;
	}
	
	/**
	 * 获取工作流步骤对象信息
	 * @param wfID
	 * @param wfStepID
	 * @return
	 * @throws Exception
	 */
	public List getFlowObjectInfo(int wfID, int wfStepID)
			throws Exception
	{
		List objectVPList = null;
		
		StringBuffer getObjInfoSQL = new StringBuffer();
		// Adds the configured stepid of one step row; nothing comes back unless that step row
		// belongs to the same instance.
		getObjInfoSQL.append("select distinct a.entityid, a.itemid, a.flowid, b.stepid");
		getObjInfoSQL.append(" from obj_wf_info a, obj_wfs_info b");
		getObjInfoSQL.append(" where a.wfid = ").append(wfID);
		getObjInfoSQL.append(" and b.wfid = a.wfid");
		getObjInfoSQL.append(" and b.wfstepid = ").append(wfStepID);
		objectVPList = dbm.executeQueryVector3(getObjInfoSQL.toString());
		if (objectVPList == null)
		{
			objectVPList = new ArrayList();
		}
		
		return objectVPList;
	}
	
	/**
	 * 获取工作流
	 * @param entityID
	 * @param objectID
	 * @param filterStatus
	 * @return
	 * @throws Exception
	 */
	public List getFlowList(int entityID, int objectID, String filterStatus)
			throws Exception
	{
		List flowListVPList = null;
		
		StringBuffer getFlowListSQL = new StringBuffer();
		// Initiator and last-modifier names come from scalar subqueries that skip deleted users,
		// and the join with cfg_wf_info adds the flow version.
		getFlowListSQL.append("select distinct a.entityid,a.itemid,a.wfid, a.flowid, a.flowname, a.status, a.startdate, a.finishdate");
		getFlowListSQL.append(" , NVL((select b.username from org_userinfo b where b.userid = a.initperson and b.delflag = 0), '') username");
		getFlowListSQL.append(", a.initperson userid,b.flowver");
		getFlowListSQL.append(", NVL((select b.username from org_userinfo b where b.userid = a.modifyperson and b.delflag = 0), '') stopusername");
		getFlowListSQL.append(" from obj_wf_info a,cfg_wf_info b");
		getFlowListSQL.append(" where ");
		// Each optional filter ends with ' and ' and the fixed a.delflag = 0 term always follows,
		// so the where clause stays valid whichever filters are skipped; an ID of zero or less
		// means no filter.
		if (entityID > 0)
		{
			getFlowListSQL.append(" a.entityid = ").append(entityID).append(" and ");
		}
		if (objectID > 0)
		{
			getFlowListSQL.append(" a.itemid = ").append(objectID).append(" and ");
		}
		getFlowListSQL.append(" a.delflag = 0");
		// filterStatus is pasted into an in list as it stands, so it has to be a comma list of
		// numbers such as "1,2"; null or empty means every status.
		if (filterStatus != null && filterStatus.length() > 0)
		{
			getFlowListSQL.append(" and a.status in (").append(filterStatus).append(")");		
		}
		getFlowListSQL.append(" and b.flowid=a.flowid");
		// With descending order Oracle puts a null finishdate first, so instances without a finish
		// date come before finished ones, each group newest start first.
		getFlowListSQL.append(" order by a.finishdate desc,a.startdate DESC");
		flowListVPList = dbm.executeQueryVector3(getFlowListSQL.toString());
		if (flowListVPList == null)
		{
			flowListVPList = new ArrayList();
		}
		
		return flowListVPList;
	}
	
	/**
	 * Same query as getFlowList, except that the optional third filter is one instance ID instead
	 * of a status list and rows are ordered by start date only.
	 */
	public List getFlowInfo(int entityID, int objectID,int wfID)
	throws Exception
	{
		List flowListVPList = null;
		
		StringBuffer getFlowListSQL = new StringBuffer();
		getFlowListSQL.append("select distinct a.entityid,a.itemid,a.wfid, a.flowid, a.flowname, a.status, a.startdate, a.finishdate");
		getFlowListSQL.append(" , NVL((select b.username from org_userinfo b where b.userid = a.initperson and b.delflag = 0), '') username");
		getFlowListSQL.append(", a.initperson userid,b.flowver");
		getFlowListSQL.append(", NVL((select b.username from org_userinfo b where b.userid = a.modifyperson and b.delflag = 0), '') stopusername");
		getFlowListSQL.append(" from obj_wf_info a,cfg_wf_info b");
		getFlowListSQL.append(" where ");
		if (entityID > 0)
		{
			getFlowListSQL.append(" a.entityid = ").append(entityID).append(" and ");
		}
		if (objectID > 0)
		{
			getFlowListSQL.append(" a.itemid = ").append(objectID).append(" and ");
		}
		getFlowListSQL.append(" a.delflag = 0");
		if (wfID > 0)
		{
			getFlowListSQL.append(" and a.wfid =").append(wfID);		
		}
		getFlowListSQL.append(" and b.flowid=a.flowid");
		getFlowListSQL.append(" order by a.startdate DESC");
		flowListVPList = dbm.executeQueryVector3(getFlowListSQL.toString());
		if (flowListVPList == null)
		{
			flowListVPList = new ArrayList();
		}
		
		return flowListVPList;
	}
	
	/**
	 * 获取工作流步骤
	 * @param entityID
	 * @param objectID
	 * @param wfID
	 * @param filterStatus
	 * @return
	 * @throws Exception
	 */
	public List getFlowStepList(int entityID, int objectID, int wfID, String filterStatus)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowStepListSQL = new StringBuffer();
		// Joins each step row with its instance and with the step's cfg_wfs_user row to add
		// initusertype and usermode; a step without a cfg_wfs_user row is left out by this inner
		// join.
		getFlowStepListSQL.append("select distinct a.wfstepid, a.stepid, a.stepname, a.steptype, a.startdate, a.finishdate");
		getFlowStepListSQL.append(" , a.status, a.oper, a.modifydate, a.userid, a.realuserid");
		getFlowStepListSQL.append(", c.initusertype, c.usermode");
		getFlowStepListSQL.append(" from obj_wfs_info a, obj_wf_info aw, cfg_wfs_user c");
		getFlowStepListSQL.append(" where ");
		if (entityID > 0)
		{
			getFlowStepListSQL.append(" aw.entityid = ").append(entityID).append(" and ");
		}
		if (objectID > 0)
		{
			getFlowStepListSQL.append(" aw.itemid = ").append(objectID).append(" and ");
		}
		// The instance ID is always applied, even when zero, unlike the entity and object filters
		// above it.
		getFlowStepListSQL.append(" aw.wfid = ").append(wfID);
		getFlowStepListSQL.append(" and a.wfid = aw.wfid");
		if (filterStatus != null && filterStatus.length() > 0)
		{
			getFlowStepListSQL.append(" and a.status in (").append(filterStatus).append(")");
		}
		getFlowStepListSQL.append(" and c.flowid=a.flowid and c.stepid=a.stepid");
		// Ascending modifydate lists steps in the order they were last written, with stepid and
		// then name breaking ties.
		getFlowStepListSQL.append(" order by a.modifydate, a.stepid, a.stepname");
		flowStepVPList = dbm.executeQueryVector3(getFlowStepListSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取工作流步骤默认执行人信息
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStepUser(int wfID)
			throws Exception
	{
		List stepUserVPList = null;
		
		StringBuffer getFlowUserListSQL = new StringBuffer();
		// Reads the per-instance assignments that setStepUser inserts, oldest first; setStepUser
		// never deletes, so one step can appear several times and its last row is the newest.
		getFlowUserListSQL.append("select  a.stepid, a.userid");
		getFlowUserListSQL.append(" from obj_wfs_user a");
		getFlowUserListSQL.append(" where a.wfid=").append(wfID);
		getFlowUserListSQL.append(" order by a.modifydate");
		stepUserVPList = dbm.executeQueryVector3(getFlowUserListSQL.toString());
		if (stepUserVPList == null)
		{
			stepUserVPList = new ArrayList();
		}
		
		return stepUserVPList;
	}
	/**
	 * 获取工作流步骤默认执行人信息
	 * @param wfID
	 * @param stepID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStepUser(int wfID,int stepID)
			throws Exception
	{
		List stepUserVPList = null;
		
		StringBuffer getFlowUserListSQL = new StringBuffer();
		// Newest first for one step, so the first row is the latest assignment written by
		// setStepUser.
		getFlowUserListSQL.append("select  a.stepid, a.userid");
		getFlowUserListSQL.append(" from obj_wfs_user a");
		getFlowUserListSQL.append(" where a.wfid=").append(wfID);
		getFlowUserListSQL.append(" and a.stepid=").append(stepID);
		getFlowUserListSQL.append(" order by a.modifydate desc");
		stepUserVPList = dbm.executeQueryVector3(getFlowUserListSQL.toString());
		if (stepUserVPList == null)
		{
			stepUserVPList = new ArrayList();
		}
		
		return stepUserVPList;
	}
	
	/**
	 * 获取工作流步骤临时默认执行人信息
	 * @param wfID
	 * @param wfStepID
	 * @param stepID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStepUserTmp(int wfID, int wfStepID, int stepID)
			throws Exception
	{
		List stepUserVPList = null;
		
		StringBuffer getFlowUserListSQL = new StringBuffer();
		// Reads the temporary assignments setStepUserTmp writes for one source step row and target
		// step; distinct folds identical user lists stored by different setters.
		getFlowUserListSQL.append("select distinct a.stepid, a.userid");
		getFlowUserListSQL.append(" from obj_wfs_user_tmp a");
		getFlowUserListSQL.append(" where a.wfid=").append(wfID);
		getFlowUserListSQL.append(" and a.wfstepid=").append(wfStepID);
		getFlowUserListSQL.append(" and a.stepid=").append(stepID);
		stepUserVPList = dbm.executeQueryVector3(getFlowUserListSQL.toString());
		if (stepUserVPList == null)
		{
			stepUserVPList = new ArrayList();
		}
		
		return stepUserVPList;
	}
	
	/**
	 * 获取将由指定用户处理的工作流
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public List getFlow(int realUserID)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowListSQL = new StringBuffer();
		getFlowListSQL.append("select a.entityid, a.itemid, a.wfid, a.flowname, a.flowid, b.flowver, a.status, a.initperson, a.startdate, a.finishdate");
		getFlowListSQL.append(",nvl((select c.username from org_userinfo c where c.userid=a.initperson),'') username");
		getFlowListSQL.append(" from obj_wf_info a, cfg_wf_info b");
		getFlowListSQL.append(" where a.delflag=0 and a.status=1 and a.wfid in (");
		// Lists undeleted instances in status 1 that have at least one step in status 1 matching
		// the user through getLikeUserSQL, either as an entry of the assigned list while no real
		// user is set or as the real user.
		getFlowListSQL.append("select distinct a.wfid from obj_wfs_info a where a.status=1 and ").append(getLikeUserSQL("a.realuserid", "a.userid", String.valueOf(realUserID)));
		getFlowListSQL.append(") and b.flowid=a.flowid");
		getFlowListSQL.append(" order by a.startdate desc");
		flowStepVPList = dbm.executeQueryVector3(getFlowListSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取包含指定工作流步骤的工作流
	 * @param realUserID
	 * @param wfStepIds
	 * @return
	 * @throws Exception
	 */
	public List getFlow(int realUserID,String wfStepIds)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowListSQL = new StringBuffer();
		getFlowListSQL.append("select a.entityid, a.itemid, a.wfid, a.flowname, a.flowid, b.flowver, a.status, a.initperson, a.startdate, a.finishdate");
		getFlowListSQL.append(",nvl((select c.username from org_userinfo c where c.userid=a.initperson),'') username");
		getFlowListSQL.append(" from obj_wf_info a, cfg_wf_info b");
		getFlowListSQL.append(" where a.delflag=0 and a.status=1 and a.wfid in (");
		// wfStepIds goes inside in ( ), so it may be a comma list of step row IDs or a one-column
		// select such as those getFlowStepList(int,int) and its ByFlow, ByStep, ByFlowIns and
		// ByStepIns variants return.
		getFlowListSQL.append("select distinct a.wfid from obj_wfs_info a where a.status=1 and wfstepid in ("+wfStepIds+")");
		getFlowListSQL.append(") and b.flowid=a.flowid");
		// PlatformUtils.getEnableEntitySQL supplies a condition on the given entity column; the
		// same term is appended to the other user-facing lists and counts in this class.
		getFlowListSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		getFlowListSQL.append(" order by a.startdate desc");
		flowStepVPList = dbm.executeQueryVector3(getFlowListSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取已经由指定用户处理过的工作流
	 * @param realUserID
	 * @param filterStatus
	 * @return
	 * @throws Exception
	 */
	public List getPastFlow(int realUserID, String filterStatus)
			throws Exception
	{
		List pastFlowVPList = null;
		
		StringBuffer getPastFlowListSQL = new StringBuffer();
		getPastFlowListSQL.append("select a.entityid, a.itemid, a.wfid, a.flowname, a.flowid, b.flowver, a.status, a.initperson, a.startdate, a.finishdate");
		getPastFlowListSQL.append(",nvl((select c.username from org_userinfo c where c.userid=a.initperson),'') username");
		getPastFlowListSQL.append(" from obj_wf_info a, cfg_wf_info b");
		getPastFlowListSQL.append(" where a.delflag=0 ");
		if (filterStatus != null && filterStatus.length() > 0)
		{
			getPastFlowListSQL.append(" and a.status in (").append(filterStatus).append(")");
		}
		getPastFlowListSQL.append(" and a.wfid in (");
		// An instance counts as past for the user when any of its steps is in status 2 with a
		// finish date and matches the user through getLikeUserSQL; filterStatus then narrows the
		// instance status, so running instances appear too unless filtered out.
		getPastFlowListSQL.append("select distinct a.wfid from obj_wfs_info a where a.status=2 and a.finishdate is not null and ").append(getLikeUserSQL("a.realuserid", "a.userid", String.valueOf(realUserID)));
		getPastFlowListSQL.append(") and b.flowid=a.flowid");
		getPastFlowListSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		getPastFlowListSQL.append(" order by a.finishdate desc");
		pastFlowVPList = dbm.executeQueryVector3(getPastFlowListSQL.toString());
		if (pastFlowVPList == null)
		{
			pastFlowVPList = new ArrayList();
		}
		
		return pastFlowVPList;
	}
	
	/**
	 * 获取我发起的流程
	 * @param initPerson
	 * @param filterStatus
	 * @return
	 * @throws Exception
	 */
	public List getMyStartFlow(int initPerson, String filterStatus)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowListSQL = new StringBuffer();
		getFlowListSQL.append("select a.entityid, a.itemid, a.wfid, a.flowname, a.flowid, b.flowver, a.status, a.initperson, a.startdate, a.finishdate");
		getFlowListSQL.append(",nvl((select c.username from org_userinfo c where c.userid=a.initperson),'') username");
		getFlowListSQL.append(" from obj_wf_info a, cfg_wf_info b");
		getFlowListSQL.append(" where a.delflag=0 ");
		if (filterStatus != null && filterStatus.length() > 0)
		{
			getFlowListSQL.append(" and a.status in (").append(filterStatus).append(")");
		}		
		// Selects by initiator alone; no step table takes part.
		getFlowListSQL.append(" and a.initperson=").append(initPerson);
		getFlowListSQL.append(" and b.flowid=a.flowid");
		getFlowListSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		getFlowListSQL.append(" order by a.startdate desc");
		flowStepVPList = dbm.executeQueryVector3(getFlowListSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取工作流步骤流程图信息
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStep(int wfID)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select a.wfid,a.wfstepid,a.stepid,a.stepname,a.steptype,a.status,a.startdate,a.finishdate,a.oper");
		// Open steps (status 1) of one instance, newest first; description and usermode come from
		// scalar subqueries, which need at most one configuration row per flow and step.
		getFlowStepSQL.append(",nvl((select b.description from cfg_wfs_info b where b.flowid=a.flowid and b.stepid=a.stepid),'') description");
		getFlowStepSQL.append(",nvl((select b.usermode from cfg_wfs_user b where b.flowid=a.flowid and b.stepid=a.stepid),'') usermode");
		getFlowStepSQL.append(" from obj_wfs_info a where a.status=1 ");
		getFlowStepSQL.append(" and a.wfid=").append(wfID);
		getFlowStepSQL.append(" order by a.startdate desc");
		flowStepVPList = dbm.executeQueryVector3(getFlowStepSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取工作流步骤流程图信息
	 * @param realUserID
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStep(int realUserID,int wfID)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select a.wfid,a.wfstepid,a.flowid,a.stepid,a.stepname,a.steptype,a.status,a.startdate,a.finishdate,a.oper,a.realuserid,a.userid");
		getFlowStepSQL.append(",nvl((select b.description from cfg_wfs_info b where b.flowid=a.flowid and b.stepid=a.stepid),'') description");
		getFlowStepSQL.append(",nvl((select b.usermode from cfg_wfs_user b where b.flowid=a.flowid and b.stepid=a.stepid),'') usermode");
		getFlowStepSQL.append(" from obj_wfs_info a  where a.status=1 ");
		// Same as getFlowStep(int) but restricted to steps matching the user through
		// getLikeUserSQL, with flowid, realuserid and userid added to the columns.
		getFlowStepSQL.append(" and ").append(getLikeUserSQL("a.realuserid", "a.userid", String.valueOf(realUserID)));
		getFlowStepSQL.append(" and a.wfid="+wfID);
		getFlowStepSQL.append(" order by a.startdate desc");
		flowStepVPList = dbm.executeQueryVector3(getFlowStepSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取工作流步骤流程图信息
	 * @param realUserID
	 * @param wfID
	 * @param wfStepIds
	 * @return
	 * @throws Exception
	 */
	public List getFlowStep(int realUserID,int wfID,String wfStepIds)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select a.wfid,a.wfstepid,a.flowid,a.stepid,a.stepname,a.steptype,a.status,a.startdate,a.finishdate,a.oper,a.realuserid,a.userid");
		getFlowStepSQL.append(",nvl((select b.description from cfg_wfs_info b where b.flowid=a.flowid and b.stepid=a.stepid),'') description");
		getFlowStepSQL.append(",nvl((select b.usermode from cfg_wfs_user b where b.flowid=a.flowid and b.stepid=a.stepid),'') usermode");
		getFlowStepSQL.append(" from obj_wfs_info a  where a.status=1 ");
		getFlowStepSQL.append(" and a.wfid="+wfID);
		// The step list alone picks the rows within the instance; like in getFlow(int,String) it
		// may be a comma list or a one-column select built by getFlowStepList(int,int) or its
		// variants.
		getFlowStepSQL.append(" and a.wfstepid in ("+wfStepIds+")");
		getFlowStepSQL.append(" order by a.startdate desc");
		flowStepVPList = dbm.executeQueryVector3(getFlowStepSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}

	
	/**
	 * 获取工作流步骤流程图信息
	 * @param realUserID
	 * @param wfID
	 * @param wfStepID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStep(int realUserID,int wfID,int wfStepID)
			throws Exception
	{
		List flowStepVPList = null;
		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select a.wfid,a.wfstepid,a.stepid,a.stepname,a.steptype,a.status,a.startdate,a.finishdate,a.oper,a.realmode,a.prewfstepid");
		getFlowStepSQL.append(",a.realuserid, a.userid");
		getFlowStepSQL.append(",b.opinion, b.note");
		getFlowStepSQL.append(" from obj_wfs_info a");
		// Returns one step row whatever its status, with opinion and note from obj_wfs_opinion
		// through a left join, so a step that has no opinion row still comes back with null
		// opinion and note; uptWorkflowStepOpinion writes those rows.
		getFlowStepSQL.append(" left join obj_wfs_opinion b on a.wfid=b.wfid and a.wfstepid=b.wfstepid");
		getFlowStepSQL.append(" where a.wfid=").append(wfID).append(" and a.wfstepid=").append(wfStepID);
		flowStepVPList = dbm.executeQueryVector3(getFlowStepSQL.toString());
		if (flowStepVPList == null)
		{
			flowStepVPList = new ArrayList();
		}
		
		return flowStepVPList;
	}
	
	/**
	 * 获取工作流步骤流程图转向
	 * @param realUserID
	 * @param wfID
	 * @param wfStepID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStepLine(int realUserID, int wfID, int wfStepID)
			throws Exception
	{
		List flowStepLineVPList = null;
		
		StringBuffer getFlowStepLineSQL = new StringBuffer();
		getFlowStepLineSQL.append("select a.wfid,a.wfstepid,a.stepid,a.stepname,a.steptype,a.status,a.startdate,a.finishdate,a.oper,a.realmode");
		getFlowStepLineSQL.append(",a.realuserid, a.userid");
		getFlowStepLineSQL.append(" from obj_wfs_info a");
		// The wfStepID argument is compared with stepid, the configured step, not with wfstepid,
		// so this lists every finished (status 2) row of that step in the instance, latest finish
		// first; rows with steptype 3, which startPFlowStep writes, are left out.
		getFlowStepLineSQL.append(" where a.wfid=").append(wfID).append(" and a.stepid=").append(wfStepID);
		getFlowStepLineSQL.append(" and a.status=2");
		getFlowStepLineSQL.append(" and steptype<>3");
		getFlowStepLineSQL.append(" order by a.finishdate desc");
		flowStepLineVPList = dbm.executeQueryVector3(getFlowStepLineSQL.toString());
		if (flowStepLineVPList == null)
		{
			flowStepLineVPList = new ArrayList();
		}
		
		return flowStepLineVPList;
	}
	
	/**
	 * 获取指定用户要处理的工作流步骤
	 * @param realUserID
	 * @param wfID
	 * @param wfStepID
	 * @return
	 * @throws Exception
	 */
	public List getFlowStepByUser(int realUserID, int wfID, int wfStepID)
			throws Exception
	{
		List stepVPList = null;
		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select a.wfid,a.wfstepid,a.stepid,a.stepname,a.steptype,a.status,a.startdate,a.finishdate,a.oper,a.realmode");
		getFlowStepSQL.append(",a.realuserid, a.userid");
		getFlowStepSQL.append(" from obj_wfs_info a");
		getFlowStepSQL.append(" where a.wfid=").append(wfID).append(" and a.wfstepid=").append(wfStepID);
		// Unlike getLikeUserSQL this needs realuserid to equal the user exactly, so a step still
		// assigned only through the userid list returns nothing.
		getFlowStepSQL.append(" and realuserid=").append(realUserID);
		stepVPList = dbm.executeQueryVector3(getFlowStepSQL.toString());
		if (stepVPList == null)
		{
			stepVPList = new ArrayList();
		}
		
		return stepVPList;
	}
	
	/**
	 * 获取业务实体附加函数
	 * @param entityID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public List getFuncSQL(int entityID, int itemID)
			throws Exception
	{
		List funcVPList = null;
		
		StringBuffer getFuncSQL = new StringBuffer();
		getFuncSQL.append("select a.funccode, a.classname");
		getFuncSQL.append(" from cfg_wfs_func a");
		// Rows stored with entityid -1 are returned for every entity alongside the entity's own
		// rows; only functype 1 is read.
		getFuncSQL.append(" where a.entityid in (-1," + entityID + ")");
		getFuncSQL.append(" and a.functype=1");
		funcVPList = dbm.executeQueryVector3(getFuncSQL.toString());
		if (funcVPList == null)
		{
			funcVPList = new ArrayList();
		}
		
		return funcVPList;
	}
	
	/**
	 * 获取工作流步骤后续注册动作列表
	 * @param flowID
	 * @param stepID
	 * @return
	 * @throws Exception
	 */
	public List getPostStepList(int flowID, int stepID)
			throws Exception
	{
		List postVPList = null;
		
		StringBuffer getPostStepSQL = new StringBuffer();
		getPostStepSQL.append("select distinct a.condcode, a.sequencekey, a.funccode, a.funcpara");
		getPostStepSQL.append(" from cfg_wfs_action a");
		getPostStepSQL.append(" where a.flowid = ").append(flowID);
		getPostStepSQL.append(" and a.stepid = ").append(stepID);
		// Rows come in sequencekey order and then condcode, so a caller that walks the list in
		// order follows that sequence.
		getPostStepSQL.append(" order by a.sequencekey, a.condcode");
		postVPList = dbm.executeQueryVector3(getPostStepSQL.toString());
		if (postVPList == null)
		{
			postVPList = new ArrayList();
		}
		
		return postVPList;
	}
	
	/**
	 * 计算由指定用户处理的工作流步骤的数目
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public String getFlowStepCount(int realUserID)
			throws Exception
	{
		StringBuffer getFlowStepSQL = new StringBuffer();
		// Returns the count query as text instead of running it; it counts open steps matching the
		// user through getLikeUserSQL across all instances, without the entity condition the list
		// builders below add.
		getFlowStepSQL.append("select count(wfstepid) from obj_wfs_info where status=1 and ").append(getLikeUserSQL("realuserid", "userid", String.valueOf(realUserID)));
		
		return getFlowStepSQL.toString();
	}
	
	/**
	 * 获取由指定用户处理的工作流步骤
	 * @param realUserID
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public String getFlowStepList(int realUserID, int wfID)
			throws Exception
	{		
		StringBuffer getFlowStepSQL = new StringBuffer();
		// Builds, without running it, a one-column select of open step row IDs for the user that
		// fits inside an in ( ) list such as getFlow(int,String) takes; a wfID of zero or less
		// drops the instance filter.
		getFlowStepSQL.append("select b.wfstepid from obj_wfs_info b left join obj_wf_info a on a.wfid = b.wfid where b.status=1");
		getFlowStepSQL.append(wfID>0 ? " and b.wfid="+wfID:"");
		getFlowStepSQL.append(" and ").append(getLikeUserSQL("realuserid", "userid", String.valueOf(realUserID)));
		getFlowStepSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		
		return getFlowStepSQL.toString();
	}
	
	/**
	 * 获取由指定用户处理的工作流步骤
	 * @param realUserID
	 * @param flowIds
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public String getFlowStepListByFlow(int realUserID,String flowIds,int wfID)
			throws Exception
	{		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select b.wfstepid from obj_wfs_info b left join obj_wf_info a on a.wfid = b.wfid where b.status=1");
		getFlowStepSQL.append(wfID>0 ? " and b.wfid="+wfID:"");
		// flowIds limits the result to configured flows given as a comma list such as "4,9"; the
		// rest is as in getFlowStepList(int,int).
		getFlowStepSQL.append(" and b.flowid in ("+flowIds+")");
		getFlowStepSQL.append(" and ").append(getLikeUserSQL("realuserid", "userid", String.valueOf(realUserID)));
		getFlowStepSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		
		return getFlowStepSQL.toString();
	}
	/**
	 * 获取由指定用户处理的工作流步骤
	 * @param realUserID
	 * @param flowIds
	 * @param stepIds
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public String getFlowStepListByStep(int realUserID,String flowIds,String stepIds,int wfID)
			throws Exception
	{		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select b.wfstepid from obj_wfs_info b left join obj_wf_info a on a.wfid = b.wfid where b.status=1");
		getFlowStepSQL.append(wfID>0 ? " and b.wfid="+wfID:"");
		getFlowStepSQL.append(" and b.flowid in ("+flowIds+")");
		// Adds a configured stepid list on top of the flow list; both are comma lists inserted as
		// they stand.
		getFlowStepSQL.append(" and b.stepid in ("+stepIds+")");
		getFlowStepSQL.append(" and ").append(getLikeUserSQL("realuserid", "userid", String.valueOf(realUserID)));
		getFlowStepSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		
		return getFlowStepSQL.toString();
	}
	/**
	 * 获取由指定用户处理的工作流步骤
	 * @param realUserID
	 * @param wfIds
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public String getFlowStepListByFlowIns(int realUserID,String wfIds,int wfID)
			throws Exception
	{		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select b.wfstepid from obj_wfs_info b left join obj_wf_info a on a.wfid = b.wfid where b.status=1");
		getFlowStepSQL.append(wfID>0 ? " and b.wfid="+wfID:"");
		// wfIds limits the result to instance IDs; when wfID is also positive both conditions must
		// hold, so wfID 7 with wfIds "3,5" returns no rows.
		getFlowStepSQL.append(" and b.wfid in ("+wfIds+")");
		getFlowStepSQL.append(" and ").append(getLikeUserSQL("realuserid", "userid", String.valueOf(realUserID)));
		getFlowStepSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));

		return getFlowStepSQL.toString();
	}
	
	/**
	 * 获取由指定用户处理的工作流步骤
	 * @param realUserID
	 * @param wfIds
	 * @param wfStepIds
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public String getFlowStepListByStepIns(int realUserID,String wfIds,String wfStepIds,int wfID)
			throws Exception
	{		
		StringBuffer getFlowStepSQL = new StringBuffer();
		getFlowStepSQL.append("select b.wfstepid from obj_wfs_info b left join obj_wf_info a on a.wfid = b.wfid where b.status=1");
		getFlowStepSQL.append(wfID>0 ? " and b.wfid="+wfID:"");
		getFlowStepSQL.append(" and b.wfid in ("+wfIds+")");
		// Narrows further to explicit step row IDs within the given instances.
		getFlowStepSQL.append(" and b.wfstepid in ("+wfStepIds+")");	
		getFlowStepSQL.append(" and ").append(getLikeUserSQL("realuserid", "userid", String.valueOf(realUserID)));
		getFlowStepSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));

		return getFlowStepSQL.toString();
	}
	
	/**
	 * 计算发起的工作流步骤的数目
	 * @param initPerson
	 * @return
	 * @throws Exception
	 */
	public String getFlowCount(int initPerson)
			throws Exception
	{
		StringBuffer getFlowSQL = new StringBuffer();
		// Returns the count text for the initiator's undeleted instances in status 1; it counts
		// instance rows, one per wfid, not step rows.
		getFlowSQL.append("select count(wfid) from obj_wf_info a where delflag=0 and status=1 and initperson=").append(initPerson);
		getFlowSQL.append(" and ").append(PlatformUtils.getEnableEntitySQL("a.entityid"));
		
		return getFlowSQL.toString();
	}
	
	/**
	 * 根据流程id获取流程的相关信息
	 * @param lProcessID
	 * @return
	 * @throws Exception
	 */
	public List getFlowByID(int lProcessID)
		throws Exception
	{
		List flowVPLst = null;
		
		StringBuffer getFlowSQL = new StringBuffer();
		getFlowSQL.append("select wfid from obj_wf_info ");
		getFlowSQL.append("where status = 1 and flowid=").append(lProcessID);
		
		return flowVPLst;
	}
	
	/**
	 * 流程发起
	 * @param entityID
	 * @param itemID
	 * @param wfID
	 * @param initPerson
	 * @param lProcessID
	 * @param strProcessName
	 * @return
	 * @throws Exception
	 */
	public String startFlow(int entityID, int itemID, int wfID, int initPerson, int lProcessID, String strProcessName)
		throws Exception
	{
		StringBuffer startFlowSQL = new StringBuffer();
		// Builds the insert for a new instance row: status 1, null finish date, delflag 0, start
		// and modify times both set to now, and the initiator also recorded as modifier; only the
		// process name is quoted, after escapeLiteral.
		startFlowSQL.append("insert into obj_wf_info(entityid,itemid,wfid,flowid,flowname,status,initperson,startdate,finishdate,delflag,modifydate,modifyperson) values(");
		startFlowSQL.append(entityID);	//业务项目ID
		startFlowSQL.append(",").append(itemID);	//业务对象ID
		startFlowSQL.append(",").append(wfID);		//流程ID
		startFlowSQL.append(",").append(lProcessID);	//流程类型ID
		startFlowSQL.append(",'").append(escapeLiteral(strProcessName)).append("'");	//流程名称
		startFlowSQL.append(",1,").append(initPerson);	//流程处于运行状态
		startFlowSQL.append(",").append(DateUtil.convertDate(now));	//流程发起时间
		startFlowSQL.append(",null,0");
		startFlowSQL.append(",").append(DateUtil.convertDate(now));	//修改时间
		startFlowSQL.append(",").append(initPerson);	//修改人员
		startFlowSQL.append(")");
		
		return startFlowSQL.toString();
	}
	
	/**
	 * 流程步骤发起
	 * @param realUserID 真实执行用户
	 * @param entityID 实体
	 * @param itemID 对象
	 * @param wfID 流程
	 * @param wfStepID 流程步骤
	 * @param strSet 需执行用户
	 * @param flowID 流程类型
	 * @param wfsbVP 步骤基本信息
	 * @return
	 * @throws Exception
	 */
	public String startFlowStep(int realUserID, int entityID, int itemID, int wfID, int wfStepID, String strSet, int flowID, WStepBaseInfo wfsbVP)
		throws Exception
	{
		// Delegates with status 1, previous step 0, user mode 0 and previous user -1, so the new
		// step row gets prewfstepid 0 and realuserid -1.
		return startFlowStep(realUserID, entityID, itemID, wfID, wfStepID, 1, 0, 0, strSet, flowID, wfsbVP, -1);
	}
	/**
	 * 流程步骤发起
	 * @param realUserID 真实执行用户
	 * @param entityID 实体
	 * @param itemID 对象
	 * @param wfID 流程
	 * @param wfStepID 流程步骤
	 * @param iState 步骤状态
	 * @param iPreStepID 上一步骤ID
	 * @param userModel 用户模式
	 * @param strSet 需执行用户
	 * @param flowID 流程类型
	 * @param wfsbVP 步骤基本信息
	 * @return
	 * @throws Exception
	 */
	public String startFlowStep(int realUserID, int entityID, int itemID, int wfID, int wfStepID, int iState, int iPreStepID, int userModel, String strSet, int flowID, WStepBaseInfo wfsbVP, int iPreUserID)
			throws Exception
	{
		// Looks for an earlier finished (status 2) row of the same configured step in this
		// instance through executeQueryInt; a result of zero or less counts as none found, and the
		// new row then refers to itself through wfStepID.
		String getRealStepSQL = "select wfstepid from obj_wfs_info where wfid=" + wfID + " and status=2 and stepid=" + wfsbVP.stepid + " order by modifydate";
		int iPreWfStepID = dbm.executeQueryInt(getRealStepSQL);
		if(iPreWfStepID<=0){
			iPreWfStepID = wfStepID;
		}
		
		String strOper = "";
		
		StringBuffer startFlowStepSQL = new StringBuffer();
		// Values map to columns by position, not by parameter name: iPreStepID goes to
		// prewfstepid, the looked-up iPreWfStepID to refwfstepid, iPreUserID to realuserid, the
		// user-mode text to realmode and realUserID to modifyperson.
		startFlowStepSQL.append("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,startdate,finishdate,oper,prewfstepid,refwfstepid,realuserid,realmode,modifydate,modifyperson) values(");
		startFlowStepSQL.append(wfID);
		startFlowStepSQL.append(",").append(wfStepID);
		startFlowStepSQL.append(",").append(flowID);
		startFlowStepSQL.append(",").append(wfsbVP.stepid);
		// A null or empty step name is stored as a single space; otherwise the name is written
		// with its quotes doubled.
		startFlowStepSQL.append(",'").append(wfsbVP.stepname!=null&&wfsbVP.stepname.length()>0?escapeLiteral(wfsbVP.stepname):" ").append("'");
		startFlowStepSQL.append(",").append(wfsbVP.steptype);
		// strSet becomes the userid column that getLikeUserSQL later searches, so it has to be a
		// bare comma list of user IDs such as "3,12".
		startFlowStepSQL.append(",").append(iState).append(",'").append(strSet).append("'");
		startFlowStepSQL.append(",").append(DateUtil.convertDate(now));
		// finishdate starts null and oper starts empty; uptWorkflowStep and the other closing
		// methods fill both when the step ends.
		startFlowStepSQL.append(",null,'").append(strOper).append("'");
		startFlowStepSQL.append(",").append(iPreStepID);
		startFlowStepSQL.append(",").append(iPreWfStepID);
		startFlowStepSQL.append(",").append(iPreUserID);
		startFlowStepSQL.append(",'").append(StepUserVO.getUserModeStr(userModel)).append("'");
		startFlowStepSQL.append(",").append(DateUtil.convertDate(now));
		startFlowStepSQL.append(",").append(realUserID);
		startFlowStepSQL.append(")");
		
		return startFlowStepSQL.toString();
	}
	
	/**
	 * 流程步骤发起（多实例的父节点）
	 * @param realUserID 真实执行用户
	 * @param entityID 实体
	 * @param itemID 对象
	 * @param wfID 流程
	 * @param wfStepID 流程步骤
	 * @param iState 步骤状态
	 * @param iPreStepID 上一步骤ID
	 * @param userModel 用户模式
	 * @param strSet 需执行用户
	 * @param flowID 流程类型
	 * @param wfsbVP 步骤基本信息
	 * @return
	 * @throws Exception
	 */
	public String startPFlowStep(int realUserID, int entityID, int itemID, int wfID, int wfStepID, int iState, int iPreStepID, int userModel, String strSet, int flowID, WStepBaseInfo wfsbVP, int iPreUserID)
			throws Exception
	{
		// Same lookup and column layout as startFlowStep; the differences are a fixed steptype of
		// 3 and the fixed oper text marking a multi-instance parent. getChild, getChildUser,
		// getChildOper and uptChild find its children through their prewfstepid.
		String getRealStepSQL = "select wfstepid from obj_wfs_info where wfid=" + wfID + " and status=2 and stepid=" + wfsbVP.stepid + " order by modifydate";
		int iPreWfStepID = dbm.executeQueryInt(getRealStepSQL);
		if(iPreWfStepID<=0){
			iPreWfStepID = wfStepID;
		}
		
		String strOper = "多实例的父节点";
		
		StringBuffer startFlowStepSQL = new StringBuffer();
		startFlowStepSQL.append("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,startdate,finishdate,oper,prewfstepid,refwfstepid,realuserid,realmode,modifydate,modifyperson) values(");
		startFlowStepSQL.append(wfID);
		startFlowStepSQL.append(",").append(wfStepID);
		startFlowStepSQL.append(",").append(flowID);
		startFlowStepSQL.append(",").append(wfsbVP.stepid);
		startFlowStepSQL.append(",'").append(wfsbVP.stepname!=null&&wfsbVP.stepname.length()>0?wfsbVP.stepname:" ").append("'");
		startFlowStepSQL.append(",").append(3);
		startFlowStepSQL.append(",").append(iState).append(",'").append(strSet).append("'");
		startFlowStepSQL.append(",").append(DateUtil.convertDate(now));
		startFlowStepSQL.append(",null,'").append(strOper).append("'");
		startFlowStepSQL.append(",").append(iPreStepID);
		startFlowStepSQL.append(",").append(iPreWfStepID);
		startFlowStepSQL.append(",").append(iPreUserID);
		startFlowStepSQL.append(",'").append(StepUserVO.getUserModeStr(userModel)).append("'");
		startFlowStepSQL.append(",").append(DateUtil.convertDate(now));
		startFlowStepSQL.append(",").append(realUserID);
		startFlowStepSQL.append(")");
		
		return startFlowStepSQL.toString();
	}
	
	/**
	 * 设置流程步骤临时默认处理人
	 * @param wfID
	 * @param wfStepID
	 * @param setUserID
	 * @param desStepID
	 * @param desUserIDs
	 * @return
	 * @throws Exception
	 */
	public List<String> setStepUserTmp(int wfID, int wfStepID, int setUserID, int desStepID, String desUserIDs)
			throws Exception
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		// The delete comes first and removes the earlier entry by the same setter for the same
		// source step row and target step, so running the two statements in list order replaces
		// the setting instead of adding a second row.
		StringBuffer delFlowStepSQL = new StringBuffer();
		delFlowStepSQL.append("delete from obj_wfs_user_tmp where ");
		delFlowStepSQL.append("wfid=").append(wfID);
		delFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		delFlowStepSQL.append(" and setuserid=").append(setUserID);
		delFlowStepSQL.append(" and stepid=").append(desStepID);
		lstRtnSQLStr.add(delFlowStepSQL.toString());
		
		StringBuffer setFlowStepSQL = new StringBuffer();
		setFlowStepSQL.append("insert into obj_wfs_user_tmp(wfid,wfstepid,setuserid,stepid,userid,modifydate,modifyperson) values(");
		setFlowStepSQL.append(wfID);
		setFlowStepSQL.append(",").append(wfStepID);
		setFlowStepSQL.append(",").append(setUserID);
		setFlowStepSQL.append(",").append(desStepID);
		// desUserIDs is stored as text in userid and read back by getFlowStepUserTmp.
		setFlowStepSQL.append(",'").append(desUserIDs).append("'");
		setFlowStepSQL.append(",").append(DateUtil.convertDate(now));
		setFlowStepSQL.append(",").append(setUserID);
		setFlowStepSQL.append(")");
		lstRtnSQLStr.add(setFlowStepSQL.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 设置流程步骤默认处理人
	 * @param wfID
	 * @param wfStepID
	 * @param setUserID
	 * @param desStepID
	 * @param desUserIDs
	 * @return
	 * @throws Exception
	 */
	public String setStepUser(int wfID, int wfStepID, int setUserID, int desStepID, String desUserIDs)
		throws Exception
	{
		StringBuffer setFlowStepSQL = new StringBuffer();
		// Unlike setStepUserTmp there is no delete, so each call adds a row to obj_wfs_user;
		// getFlowStepUser(int,int) returns them newest first.
		setFlowStepSQL.append("insert into obj_wfs_user(wfid,wfstepid,setuserid,stepid,userid,modifydate,modifyperson) values(");
		setFlowStepSQL.append(wfID);
		setFlowStepSQL.append(",").append(wfStepID);
		setFlowStepSQL.append(",").append(setUserID);
		setFlowStepSQL.append(",").append(desStepID);
		setFlowStepSQL.append(",'").append(desUserIDs).append("'");
		setFlowStepSQL.append(",").append(DateUtil.convertDate(now));
		setFlowStepSQL.append(",").append(setUserID);
		setFlowStepSQL.append(")");
		
		return setFlowStepSQL.toString();
	}
	
	/**
	 * 结束对象相应的工作流
	 * @param realUserID
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public List<String> uptWorkflow(int realUserID, int wfID)
		throws Exception
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer overFlowSQL = new StringBuffer();
		// Two statements: the instance goes to status 2 with a finish time, then every step of it
		// still in status 1 goes to status 3 with the acting user and the fixed end text in both
		// oper and realmode; steps already finished keep their values.
		overFlowSQL.append("update obj_wf_info set status=2");
		overFlowSQL.append(",finishdate=").append(DateUtil.convertDate(now));
		overFlowSQL.append(" where wfid=").append(wfID);
		lstRtnSQLStr.add(overFlowSQL.toString());
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		overFlowStepSQL.append("update obj_wfs_info set status=3");
		overFlowStepSQL.append(",finishdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(",oper='流程结束'");
		overFlowStepSQL.append(",realuserid=").append(realUserID);
		overFlowStepSQL.append(",realmode='流程结束'");
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and status=1");
		lstRtnSQLStr.add(overFlowStepSQL.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 获取指定步骤下仍在运行的子步骤
	 */
	public String getChild(int realUserID, int wfID, int wfStepID)
		throws Exception
	{
		StringBuffer getChildSQL = new StringBuffer();
		// Returns, as SQL text, the open (status 1) step rows whose prewfstepid is wfStepID, which
		// are the rows created with that step as their previous one.
		getChildSQL.append("select wfstepid from obj_wfs_info ");
		getChildSQL.append(" where wfid=").append(wfID);
		getChildSQL.append(" and status=1");
		getChildSQL.append(" and prewfstepid=").append(wfStepID);
		
		return getChildSQL.toString();
	}
	
	/**
	 * 获取指定步骤下已完成子步骤的处理人
	 */
	public List getChildUser(int realUserID, int wfID, int wfStepID)
		throws Exception
	{
		List getChildSQL = null;
		
		StringBuffer getChildSQlBuffer = new StringBuffer();
		// Finished children, earliest finish first, each with the user recorded in realuserid.
		getChildSQlBuffer.append("select wfstepid, realuserid from obj_wfs_info ");
		getChildSQlBuffer.append(" where wfid=").append(wfID);
		getChildSQlBuffer.append(" and status=2");
		getChildSQlBuffer.append(" and prewfstepid=").append(wfStepID);
		getChildSQlBuffer.append(" order by finishdate");
		getChildSQL = dbm.executeQueryVector3(getChildSQlBuffer.toString());
		if (getChildSQL == null)
		{
			getChildSQL = new ArrayList();
		}
				
		return getChildSQL;
	}
	
	/**
	 * 统计指定步骤下已完成子步骤的意见
	 */
	public String getChildOper(int realUserID, int wfID, int wfStepID)
		throws Exception
	{
		StringBuffer getChildSQL = new StringBuffer();
		// Counts finished children whose oper is one of the listed decision texts, grouped by
		// their stored opinion, which is exposed as CONDCODE; ordering by count puts the most
		// common opinion first. Example: opinions A, A, B on three children give (A,2) then (B,1);
		// between tied opinions the order is not fixed.
		getChildSQL.append("select b.opinion CONDCODE, count(a.wfstepid) cw from obj_wfs_info a, obj_wfs_opinion b");
		getChildSQL.append(" where a.wfid=").append(wfID);
		getChildSQL.append(" and a.status=2");
		getChildSQL.append(" and a.prewfstepid=").append(wfStepID);
		getChildSQL.append(" and a.oper in ('处理','同意','拒绝','通过','不通过','有条件通过')");
		getChildSQL.append(" and b.wfid=a.wfid and b.wfstepid=a.wfstepid");
		getChildSQL.append(" group by b.opinion");
		getChildSQL.append(" order by cw desc");
		
		return getChildSQL.toString();
	}
	
	/**
	 * 结束指定步骤下仍在运行的子步骤
	 */
	public String uptChild(int realUserID, int wfID, int wfStepID)
		throws Exception 
	{
		StringBuffer getChildSQL = new StringBuffer();
		// Closes every still-open child of wfStepID with status 3, the acting user, the fixed
		// step-done text and a finish time; finished children keep their values.
		getChildSQL.append("update obj_wfs_info set status=3");
		getChildSQL.append(",realuserid=").append(realUserID);
		getChildSQL.append(",realmode='步骤完成'");
		getChildSQL.append(",oper='步骤完成'");
		getChildSQL.append(",finishdate=").append(DateUtil.convertDate(now));
		getChildSQL.append(" where wfid=").append(wfID);
		getChildSQL.append(" and status=1");
		getChildSQL.append(" and prewfstepid=").append(wfStepID);
		
		return getChildSQL.toString();
	}
	
	/**
	 * 强制结束工作流
	 * @param wfID
	 * @return
	 * @throws Exception
	 */
	public String stopWorkflow(int wfID)
		throws Exception
	{
		StringBuffer stopFlowSQL = new StringBuffer();
		// Touches only the instance row, setting status 3 whatever its current status; open steps
		// are closed separately, for example by stopWorkflowStep.
		stopFlowSQL.append("update obj_wf_info set status=3");
		stopFlowSQL.append(",finishdate=").append(DateUtil.convertDate(now));
		stopFlowSQL.append(" where wfid=").append(wfID);
		
		return stopFlowSQL.toString();
	}
	
	/**
	 * 删除工作流
	 * @param entityID
	 * @param itemID
	 * @param itemIDs
	 * @return
	 * @throws Exception
	 */
	public List<String> delWorkflow(String entityID, int itemID, String itemIDs)
			throws Exception
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer delFlowSQL = new StringBuffer();
		// entityID is a string placed in an in list, so it may be one ID or several such as
		// "12,13"; a positive itemID and a non-empty itemIDs can both apply, and then an item must
		// satisfy both.
		delFlowSQL.append("update obj_wf_info set delflag=1");
		delFlowSQL.append(",finishdate=").append(DateUtil.convertDate(now));
		delFlowSQL.append(" where entityid in (").append(entityID).append(")");
		if (itemID > 0)
		{
			delFlowSQL.append(" and itemid=").append(itemID);
		}
		if (itemIDs != null && itemIDs.length() > 0)
		{
			delFlowSQL.append(" and itemid in (").append(itemIDs).append(")");
		}
		// This statement only flags instances not in status 1; the second one flags status 1
		// instances and also sets them to status 3, so the two touch disjoint rows and together
		// cover every matching instance.
		delFlowSQL.append(" and status<>1");
		lstRtnSQLStr.add(delFlowSQL.toString());
		
		StringBuffer stopFlowSQL = new StringBuffer();
		stopFlowSQL.append("update obj_wf_info set status=3,delflag=1");
		stopFlowSQL.append(",finishdate=").append(DateUtil.convertDate(now));
		stopFlowSQL.append(" where entityid in (").append(entityID).append(")");
		if (itemID > 0)
		{
			stopFlowSQL.append(" and itemid=").append(itemID);
		}
		if (itemIDs != null && itemIDs.length() > 0)
		{
			stopFlowSQL.append(" and itemid in (").append(itemIDs).append(")");
		}
		stopFlowSQL.append(" and status=1");
		lstRtnSQLStr.add(stopFlowSQL.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 删除工作流步骤
	 * @param entityID
	 * @param itemID
	 * @param itemIDs
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public List<String> delWorkflowStep(String entityID, int itemID, String itemIDs, int realUserID)
			throws Exception
	{
		List<String> lstRtnSQLStr = new ArrayList();
		
		StringBuffer delFlowStepSQL = new StringBuffer();
		delFlowStepSQL.append("update obj_wfs_info");
		delFlowStepSQL.append(" set status=3");
		delFlowStepSQL.append(", realuserid=").append(realUserID);
		delFlowStepSQL.append(", finishdate=").append(DateUtil.convertDate(now));
		delFlowStepSQL.append(", oper='关联删除'");
		// Closes open steps (status 1) of every instance matching the entity and item filters,
		// whether or not that instance is already flagged deleted, recording the acting user, a
		// finish time and the fixed related-delete text; realmode is left as it was.
		delFlowStepSQL.append(" where wfid in (select wfid from obj_wf_info where entityid in (").append(entityID).append(")");
		if (itemID > 0)
		{
			delFlowStepSQL.append(" and itemid=").append(itemID);
		}
		if (itemIDs != null && itemIDs.length() > 0)
		{
			delFlowStepSQL.append(" and itemid in (").append(itemIDs).append(")");
		}
		delFlowStepSQL.append(")");
		delFlowStepSQL.append(" and status=1");
		lstRtnSQLStr.add(delFlowStepSQL.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 结束工作流步骤
	 * @param wfID
	 * @return
	 */
	public String uptWorkflowStep(int wfID, int wfStepID, int realUserID, String strOper)
	{
		StringBuffer overFlowStepSQL = new StringBuffer();
		overFlowStepSQL.append("update obj_wfs_info");
		// Ends one step row with status 2, the acting user, a finish time and the escaped oper
		// text; no other step row is touched.
		overFlowStepSQL.append(" set status=2");
		overFlowStepSQL.append(", realuserid=").append(realUserID);
		overFlowStepSQL.append(", finishdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(", oper='").append(escapeLiteral(strOper)).append("'");
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		
		return overFlowStepSQL.toString();
	}
	
	/**
	 * 结束工作流步骤
	 * @param wfID
	 * @return
	 */
	public List<String> uptWorkflowStep2(int wfID, int wfStepID, int realUserID, String strOper)
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		overFlowStepSQL.append("update obj_wfs_info");
		overFlowStepSQL.append(" set status=2");
		overFlowStepSQL.append(", realuserid=").append(realUserID);
		overFlowStepSQL.append(", finishdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(", oper='").append(escapeLiteral(strOper)).append("'");
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		lstRtnSQLStr.add(overFlowStepSQL.toString());
		
		StringBuffer overFlowStepSQL2 = new StringBuffer();
		overFlowStepSQL2.append("update obj_wfs_info");
		// The second statement appends the fixed authorization marker to realmode only when the
		// acting user is not one entry of the step's userid list, tested with getNotLikeOtherSQL.
		// Example: userid '3,12' with user 5 gets the marker, with user 12 it does not.
		overFlowStepSQL2.append(" set realmode=concat(realmode,'|授权')");
		overFlowStepSQL2.append(" where wfid=").append(wfID);
		overFlowStepSQL2.append(" and wfstepid=").append(wfStepID);
		overFlowStepSQL2.append(" and ").append(getNotLikeOtherSQL("userid", String.valueOf(realUserID)));
		lstRtnSQLStr.add(overFlowStepSQL2.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 记录工作流步骤意见
	 * @param wfID
	 * @param wfStepID
	 * @param strOpinion
	 * @param strNote
	 * @return
	 * @throws Exception
	 */
	public String uptWorkflowStepOpinion(int wfID, int wfStepID, String strOpinion, String strNote)
			throws Exception
	{
		// A null note means no note assignment in the update, so the stored note is kept, and an
		// explicit null in the insert; any non-null note, even an empty one, is written with
		// quotes doubled.
		String uptStr = ", note='" + escapeLiteral(strNote) + "'";
		String insStr = ", '" + escapeLiteral(strNote) + "'";
		if(strNote==null){
			uptStr = "";
			insStr = ", null";
		}
		// The count decides between update and insert, so a step that already has an opinion row
		// gets it overwritten instead of a second row being added.
		int count = dbm.executeQueryInt("select count(1) from obj_wfs_opinion where wfid="+wfID+" and wfstepid="+wfStepID);
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		if(count>0){
			overFlowStepSQL.append("update obj_wfs_opinion set opinion='").append(escapeLiteral(strOpinion)).append("'");
			overFlowStepSQL.append(uptStr);
			overFlowStepSQL.append(" where wfid=").append(wfID);
			overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		}
		else{
			overFlowStepSQL.append("insert into obj_wfs_opinion(wfid, wfstepid, opinion, note) values(");
			overFlowStepSQL.append(wfID);
			overFlowStepSQL.append(", ").append(wfStepID);
			overFlowStepSQL.append(", '").append(escapeLiteral(strOpinion)).append("'");
			overFlowStepSQL.append(insStr);
			overFlowStepSQL.append(")");
		}
		
		return overFlowStepSQL.toString();
	}
	
	/**
	 * 强制结束工作流步骤
	 * @param wfID
	 * @return
	 */
	public String stopWorkflowStep(int wfID, int realUserID, String strOper)
	{
		StringBuffer overFlowStepSQL = new StringBuffer();
		overFlowStepSQL.append("update obj_wfs_info");
		// Closes every open step of the instance at once with status 3; stopWorkflow ends the
		// instance row itself.
		overFlowStepSQL.append(" set status=3");
		overFlowStepSQL.append(", realuserid=").append(realUserID);
		overFlowStepSQL.append(", finishdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(", oper='").append(escapeLiteral(strOper)).append("'");
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and status=1");
		
		return overFlowStepSQL.toString();
	}
	
	/**
	 * 获取流程
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @param strOper
	 * @return
	 */
	public List<String> grab(int wfID, int wfStepID, int realUserID, String strOper)
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		overFlowStepSQL.append("update obj_wfs_info");
		// The realuserid<=0 guard lets the update claim the step only while no real user is set,
		// such as the -1 written by backGrab or by the short startFlowStep; a step already held
		// keeps its holder. A successful claim appends the fixed claim marker to realmode.
		overFlowStepSQL.append(" set status=1");
		overFlowStepSQL.append(", realuserid=").append(realUserID);
		overFlowStepSQL.append(", realmode=concat(realmode,'|领用')");
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		overFlowStepSQL.append(" and realuserid<=0");
		lstRtnSQLStr.add(overFlowStepSQL.toString());
		
		StringBuffer overFlowStepSQL2 = new StringBuffer();
		// The second statement opens a claim record with getdate now and null backdate and
		// finishdate; hasGrab treats a record as open while both stay null, and completeGrab or
		// backGrab set one of them.
		overFlowStepSQL2.append("insert into obj_wfs_collar(wfid,wfstepid,userid,getdate,backdate,finishdate) values(");
		overFlowStepSQL2.append(wfID);
		overFlowStepSQL2.append(",").append(wfStepID);
		overFlowStepSQL2.append(", ").append(realUserID);
		overFlowStepSQL2.append(", ").append(DateUtil.convertDate(now));
		overFlowStepSQL2.append(",").append("null");
		overFlowStepSQL2.append(",").append("null");
		overFlowStepSQL2.append(" )");
		lstRtnSQLStr.add(overFlowStepSQL2.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 验证是否为获取用户的用户
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public boolean isGrab(int wfID, int wfStepID, int realUserID)
			throws Exception
	{
		StringBuffer isGrabSQL = new StringBuffer();
		// True when the step's realuserid equals the user, whichever method in this class wrote
		// that value.
		isGrabSQL.append("select count(wfstepid) from obj_wfs_info");
		isGrabSQL.append(" where wfid=").append(wfID);
		isGrabSQL.append(" and wfstepid=").append(wfStepID);
		isGrabSQL.append(" and realuserid=").append(realUserID);
		int count = dbm.executeQueryInt(isGrabSQL.toString());
		
		return count>0 ?true:false;
	}
	/**
	 * 验证是否获取用户
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public boolean hasGrab(int wfID, int wfStepID, int realUserID)
			throws Exception
	{
		StringBuffer isGrabSQL = new StringBuffer();
		// Stricter than isGrab: it also needs an obj_wfs_collar row for the same user with neither
		// backdate nor finishdate set, which is the state grab inserts.
		isGrabSQL.append("select count(a.wfstepid) from obj_wfs_info a, obj_wfs_collar b");
		isGrabSQL.append(" where a.wfid=").append(wfID);
		isGrabSQL.append(" and a.wfstepid=").append(wfStepID);
		isGrabSQL.append(" and a.realuserid=").append(realUserID);
		isGrabSQL.append(" and b.wfid=a.wfid and b.wfstepid=a.wfstepid");
		isGrabSQL.append(" and b.userid=a.realuserid");
		isGrabSQL.append(" and b.backdate is null and b.finishdate is null");
		int count = dbm.executeQueryInt(isGrabSQL.toString());
		
		return count>0 ?true:false;
	}
	
	/**
	 * 退出流程处理
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @return
	 */
	public List<String> rmGrab(int wfID, int wfStepID, int realUserID)
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		// Deletes this user's claim records on the step outright and leaves obj_wfs_info
		// unchanged, so realuserid still names the user afterwards.
		overFlowStepSQL.append("delete from obj_wfs_collar where");
		overFlowStepSQL.append( " wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		overFlowStepSQL.append(" and userid=").append(realUserID);
		lstRtnSQLStr.add(overFlowStepSQL.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 完成处理
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public String completeGrab(int wfID, int wfStepID, int realUserID)
		throws Exception
	{
		StringBuffer overFlowStepSQL = new StringBuffer();
		// Stamps finishdate on the user's claim records, which ends them for hasGrab; the step row
		// itself is not changed here.
		overFlowStepSQL.append("update obj_wfs_collar set finishdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		overFlowStepSQL.append(" and userid=").append(realUserID);
		
		return overFlowStepSQL.toString();
	}
	
	/**
	 * 退回流程
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public List<String> backGrab(int wfID, int wfStepID, int realUserID)
		throws Exception
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		// First the claim gets a backdate, then the step returns to status 1 with realuserid -1
		// and the fixed return marker appended to realmode; with realuserid at -1, getLikeUserSQL
		// again matches every listed user and grab can claim the step anew.
		overFlowStepSQL.append("update obj_wfs_collar set backdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		overFlowStepSQL.append(" and userid=").append(realUserID);
		lstRtnSQLStr.add(overFlowStepSQL.toString());
		
		StringBuffer overFlowStepSQL2 = new StringBuffer();
		overFlowStepSQL2.append("update obj_wfs_info");
		overFlowStepSQL2.append(" set status=1");
		overFlowStepSQL2.append(", realuserid=").append(-1);
		overFlowStepSQL2.append(", realmode=concat(realmode,'|退回')");
		overFlowStepSQL2.append(" where wfid=").append(wfID);
		overFlowStepSQL2.append(" and wfstepid=").append(wfStepID);
		lstRtnSQLStr.add(overFlowStepSQL2.toString());
		
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 获取与对象相关人员的权限信息
	 * @param entityID
	 * @param itemID
	 * @param wfID
	 * @param realUserID
	 * @return
	 * @throws Exception
	 */
	public List getFlowRole(int entityID, int itemID, int wfID, int realUserID)
		throws Exception
	{
		List flowRoleVPList = null;
		
		StringBuffer getFlowRoleSQL = new StringBuffer();
		// With an instance ID the row is that instance's initiator, provided that user is not
		// deleted; without one the given realUserID is returned in the same initiator role
		// whatever its delflag. ROLEID is the text '-2012', which getUserRoleName maps to the same
		// label.
		if (wfID > 0)
		{
			getFlowRoleSQL.append("select distinct a.initperson USERID, b.username, '-2012' ROLEID, '流程发起者' ROLENAME");
			getFlowRoleSQL.append(" from obj_wf_info a, org_userinfo b");
			getFlowRoleSQL.append(" where a.entityid = ").append(entityID).append(" and a.itemid=").append(itemID);
			getFlowRoleSQL.append(" and a.wfid=").append(wfID);
			getFlowRoleSQL.append(" and b.userid = a.initperson and b.delflag = 0");
		}
		else
		{
			getFlowRoleSQL.append("select distinct b.userid USERID, b.username, '-2012' ROLEID, '流程发起者' ROLENAME");
			getFlowRoleSQL.append(" from org_userinfo b");
			getFlowRoleSQL.append(" where b.userid=").append(realUserID);
		}
		flowRoleVPList = dbm.executeQueryVector3(getFlowRoleSQL.toString());
		if (flowRoleVPList == null)
		{
			flowRoleVPList = new ArrayList();
		}
		
		return flowRoleVPList;
	}
	
	/**
	 * 获取与任务相关人员的权限信息
	 * @param entityID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public List getTaskRole(int entityID, int itemID)
		throws Exception
	{
		// Starting with an empty list means entities other than the task entity get an empty list
		// rather than null.
		List taskRoleVPList = new ArrayList();
		
		//仅任务实体（31）有任务创建者，itemID即任务的taskid
		if (entityID != 31)
		{
			return taskRoleVPList;
		}
		
		StringBuffer getTaskRoleSQL = new StringBuffer();
		// ROLEID -2013 is the constant getUserRoleName answers for; creators whose user row is
		// deleted are left out.
		getTaskRoleSQL.append("select distinct a.creator USERID, b.username, '-2013' ROLEID, '任务创建者' ROLENAME");
		getTaskRoleSQL.append(" from tk_baseinfo a, org_userinfo b");
		getTaskRoleSQL.append(" where a.taskid = ").append(itemID);
		getTaskRoleSQL.append(" and b.userid = a.creator and b.delflag = 0");
		taskRoleVPList = dbm.executeQueryVector3(getTaskRoleSQL.toString());
		if (taskRoleVPList == null)
		{
			taskRoleVPList = new ArrayList();
		}
		
		return taskRoleVPList;
	}
	
	/**
	 * 获取部门相关人员
	 * @param departmentID
	 * @return
	 * @throws Exception
	 */
	public List getDeptRole(int departmentID)
		throws Exception
	{
		List deptRoleVPList = null;
		
		StringBuffer getDeptRoleSQL = new StringBuffer();
		// Users holding a role on the department, leaving out deleted users and roles and keeping
		// only roles with NamedRole 0; getProjectRole and getContractRole run the same query over
		// the project and contract access tables.
		getDeptRoleSQL.append("select distinct a.RoleID, a.userid, b.username, c.rolename");
		getDeptRoleSQL.append(" from dpt_departmentaccess a, org_userinfo b, org_role c");
		getDeptRoleSQL.append(" where a.departmentid = ").append(departmentID);
		getDeptRoleSQL.append(" and b.userid = a.userid and b.delflag = 0");
		getDeptRoleSQL.append(" and c.roleid = a.roleid and c.delflag = 0");
		getDeptRoleSQL.append(" and c.NamedRole = 0");
		deptRoleVPList = dbm.executeQueryVector3(getDeptRoleSQL.toString());
		if (deptRoleVPList == null)
		{
			deptRoleVPList = new ArrayList();
		}
		
		return deptRoleVPList;
	}
	
	/**
	 * 获取项目相关人员
	 * @param projectID
	 * @return
	 * @throws Exception
	 */
	public List getProjectRole(int projectID)
		throws Exception
	{
		List projectRoleVPList = null;
		
		StringBuffer getProjectRoleSQL = new StringBuffer();
		getProjectRoleSQL.append("select distinct a.RoleID, a.userid, b.username, c.rolename");
		getProjectRoleSQL.append(" from pj_projectaccess a, org_userinfo b, org_role c");
		getProjectRoleSQL.append(" where a.projectid = ").append(projectID);
		getProjectRoleSQL.append(" and b.userid = a.userid and b.delflag = 0");
		getProjectRoleSQL.append(" and c.roleid = a.roleid and c.delflag = 0");
		getProjectRoleSQL.append(" and c.NamedRole = 0");
		projectRoleVPList = dbm.executeQueryVector3(getProjectRoleSQL.toString());
		if (projectRoleVPList == null)
		{
			projectRoleVPList = new ArrayList();
		}
		
		return projectRoleVPList;
	}
	
	/**
	 * 获取合同相关人员
	 * @param contractID
	 * @return
	 * @throws Exception
	 */
	public List getContractRole(int contractID)
		throws Exception
	{
		List contractRoleVPList = null;
		
		StringBuffer getContractRoleSQL = new StringBuffer();
		getContractRoleSQL.append("select distinct a.RoleID, a.userid, b.username, c.rolename");
		getContractRoleSQL.append(" from fin_contractaccess a, org_userinfo b, org_role c");
		getContractRoleSQL.append(" where a.contractid = ").append(contractID);
		getContractRoleSQL.append(" and b.userid = a.userid and b.delflag = 0");
		getContractRoleSQL.append(" and c.roleid = a.roleid and c.delflag = 0");
		getContractRoleSQL.append(" and c.NamedRole = 0");
		contractRoleVPList = dbm.executeQueryVector3(getContractRoleSQL.toString());
		if (contractRoleVPList == null)
		{
			contractRoleVPList = new ArrayList();
		}
		
		return contractRoleVPList;
	}
	
	/**
	 * 工作流审批--转交
	 * @param wfID
	 * @param wfStepID
	 * @param realUserID
	 * @param strOper
	 * @return
	 */
	public List<String> chgOwner(int wfID, int wfStepID, int realUserID, String strOper,int stepID,String userIDs)
	{
		List<String> lstRtnSQLStr = new ArrayList<String>();
		
		StringBuffer overFlowStepSQL = new StringBuffer();
		// The first statement finishes the current step row with status 2 and the acting user, as
		// uptWorkflowStep does.
		overFlowStepSQL.append("update obj_wfs_info");
		overFlowStepSQL.append(" set status=2");
		overFlowStepSQL.append(", realuserid=").append(realUserID);
		overFlowStepSQL.append(", finishdate=").append(DateUtil.convertDate(now));
		overFlowStepSQL.append(", oper='").append(escapeLiteral(strOper)).append("'");
		overFlowStepSQL.append(" where wfid=").append(wfID);
		overFlowStepSQL.append(" and wfstepid=").append(wfStepID);
		lstRtnSQLStr.add(overFlowStepSQL.toString());
		
		StringBuffer overFlowStepSQL2 = new StringBuffer();
		// The second copies that row, by position since no column list is given, into a new step
		// row whose wfstepid is the stepID argument: status 1, userid set to userIDs, prewfstepid
		// pointing at the old wfstepid and the fixed delegation marker added to realmode. A single
		// ID such as "12" becomes realuserid 12; a list such as "12,15" gives -1, leaving the step
		// open to each listed user.
		overFlowStepSQL2.append("insert into obj_wfs_info select wfid,").append(stepID);
		overFlowStepSQL2.append(",flowid,stepid,stepname,steptype,1,'").append(userIDs).append("'");
		overFlowStepSQL2.append(",").append(DateUtil.convertDate(now));
		overFlowStepSQL2.append(",null,'',wfstepid,refwfstepid,").append(userIDs.indexOf(",")>0?"-1":userIDs);
		overFlowStepSQL2.append(",concat(realmode,'|代理'),").append(DateUtil.convertDate(now)).append(",").append(realUserID);
		overFlowStepSQL2.append(" from obj_wfs_info where wfid=").append(wfID).append(" and wfstepid=").append(wfStepID);
		lstRtnSQLStr.add(overFlowStepSQL2.toString());
		
		return lstRtnSQLStr;
	}
	
	/**
	 * 获取当前系统日期和时间
	 * @return
	 */
	public java.util.Date getNow()
	{
		java.util.Date date = null;
		
		try
		{
			// The time comes from DateUtil.getToday(); on a ParseException the trace is printed
			// and null is returned, which leaves the constructor's now null.
			date = DateUtil.getToday().getTime();
		}
		catch (ParseException pe)
		{
			pe.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * 类型16返回流程信息查询，其余返回步骤信息查询
	 */
	public String getFlowInfo(int objInfoType){
		// Type 16 selects the instance-level query and every other value selects the step-level
		// one.
		if(objInfoType==16){
			return getFlowInfo();		
		}
		else{
			return getStepInfo();
		}
	}
	
	/**
	 * Undeleted instances with flow code and name from cfg_wf_info, joined on both entity and
	 * flow; the left join keeps instances whose flow configuration is missing, and itemid is
	 * exposed as objectid.
	 */
	private String getFlowInfo(){
		StringBuffer flowInfoSQL = new StringBuffer();
		flowInfoSQL.append("select m.wfid,m.entityid,m.itemid objectid,m.initperson,m.startdate,m.finishdate,m.status");
		flowInfoSQL.append(",e.flowid,e.flowcode,e.flowname");
		flowInfoSQL.append(" from obj_wf_info m");
		flowInfoSQL.append(" left join cfg_wf_info e");
		flowInfoSQL.append(" on e.entityid=m.entityid and e.flowid=m.flowid");
		flowInfoSQL.append(" where m.delflag=0");
		return flowInfoSQL.toString();
	}
	
	private String getStepInfo(){
		StringBuffer flowInfoSQL = new StringBuffer();
		flowInfoSQL.append("select m.wfid,m.wfstepid,m.flowid,m.startdate,nvl(m.finishdate,'') finishdate,m.status,m.realuserid");
		// delaytime is the whole hours a step has taken: the date difference in days times 24,
		// truncated, with sysdate in place of a missing finish date so open steps count up to now.
		// Example: a step started 1.5 days ago and still open gives 36.
		flowInfoSQL.append(",trunc(24*to_number(nvl(m.finishdate,sysdate)-m.startdate)) delaytime");
		flowInfoSQL.append(",e.stepid,e.stepcode,e.stepname");
		flowInfoSQL.append(",o.entityid, o.itemid objectid,o.flowname");
		// limitnum is 0 when limitflag is 0, the stored number times 24 when limittype is 0, the
		// same factor delaytime applies to days, and the stored number otherwise; a step with no
		// limit row gets null through the left join.
		flowInfoSQL.append(",(case when w.limitflag=0 then 0 else (case when w.limittype=0 then w.limitnum*24 else w.limitnum end) end) limitnum");
		flowInfoSQL.append(" from obj_wfs_info m");
		flowInfoSQL.append(" left join cfg_wfs_info e");
		flowInfoSQL.append(" on e.flowid=m.flowid and e.stepid=m.stepid");
		flowInfoSQL.append(" left join cfg_wfs_limit w");
		flowInfoSQL.append(" on w.flowid=m.flowid and w.stepid=m.stepid");
		flowInfoSQL.append(" left join obj_wf_info o");
		flowInfoSQL.append(" on o.wfid=m.wfid");
		flowInfoSQL.append(" where m.realuserid is not null and m.steptype in (4,6,8)");
		return flowInfoSQL.toString();
	}
}
