/*
 * Stores and reads roles, their per-component access levels, user-role links and entity-role links
 * through a DBManager, building each SQL statement as a string. Most write paths do not run
 * statements right away: private helpers append them to the shared sqlBatch list, and removeRole,
 * addRole, changeRole and saveVocationRole then hand the whole list to db.executeBatch, so the
 * order of the helper calls is the order the statements run. Nothing in this class removes entries
 * from sqlBatch, so statements stay in it for the life of the instance. Read methods turn rows
 * from executeQueryVector3, which are Hashtables keyed by upper-case column names, into VOs, and
 * getRoleInfoTree nests flat component rows into a tree through convert and getRootOrg.
 */
package com.galnevia.process.org.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.org.vo.EntityAccess;
import com.galnevia.process.org.vo.EntityComponentVO;
import com.galnevia.process.org.vo.RoleInfoVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.SqlUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class RoleManageDAO
{

	private static ILogger log = LoggerManager.getInstance()
		.create(
		com.galnevia.process.org.dao.RoleManageDAO.class.getName());
	/**
	 * Pending SQL statements in queue order. The del*, add* and update* helpers only append to it,
	 * and the public write methods run it with db.executeBatch.
	 */
	private List sqlBatch;
	/**
	 * Created once per DAO. Only saveVocationRole uses it, to turn entity id lists into WorkItem
	 * lists.
	 */
	private WorkitemConfiguration wcfg;

	/**
	 * Returns the live list itself, so anything a caller appends runs with the next executeBatch
	 * on this instance.
	 */
	public List getSqlBatch()
	{
		return sqlBatch;
	}

	public RoleManageDAO()
	{
		sqlBatch = new ArrayList();
		wcfg = new WorkitemConfiguration();
	}

	/**
	 * isNamed is a role type code as text. "45", "46" and "7" all select RoleTypeID 7 and add an
	 * EXISTS filter. That filter keeps only roles with a positive access level on a component
	 * whose sequencekey starts with 703, 704 or 701 in that order. Any other value must parse as
	 * an integer. For example, "45" gives "RoleTypeID=7 and exists(... like '703%')", while " 12 "
	 * gives "RoleTypeID=12". Results are named, non-deleted roles ordered by name.
	 */
	public ArrayList getNamedRoleList(DBManager db, String isNamed)
		throws Exception
	{
		ArrayList roleList = new ArrayList();
		com.galnevia.process.org.vo.RoleSummaryVO tempObject = null;
		java.util.Vector roleListTemp = null;
		String role = isNamed;
		if (isNamed.equals("45"))
		{
			role = "7 and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=org_role.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '703%')";
		}
		else if (isNamed.equalsIgnoreCase("46"))
		{
			role = "7 and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=org_role.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '704%')";
		}
		else if (isNamed.equalsIgnoreCase("7"))
		{
			role = "7 and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=org_role.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '701%')";
		}
		else
		{
			// Parsing and re-printing lets only integer text into the SQL in this branch.
			// Non-numeric input throws NumberFormatException, which the generic catch below wraps.
			role = String.valueOf(Integer.parseInt(isNamed.trim()));
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select roleID,roleName,description,isMandatory,systemRole,namedRole ")
			.append("from org_role where namedRole = 1 and RoleTypeID=" +
			role).append(" and delFlag =0 ").append(
			"order by rolename");
		try
		{
			roleListTemp = db.executeQueryVector3(sb.toString());
			// The update clause of this for loop adds tempObject to roleList after each body pass,
			// so every row is appended once its fields are set.
			for (Iterator iterator = roleListTemp.iterator(); iterator
				.hasNext(); roleList.add(tempObject))
			{
				java.util.Hashtable roleTemp = (java.util.Hashtable)iterator
					.next();
				tempObject = new com.galnevia.process.org.vo.RoleSummaryVO();
				// A column absent from the row Hashtable makes get return null and toString throw
				// NullPointerException. The catch blocks then wrap it with only its message.
				tempObject.setRoleID(Integer.parseInt(roleTemp
					.get("ROLEID".toUpperCase()).toString()));
				tempObject.setRoleName(roleTemp
					.get("ROLENAME".toUpperCase()).toString());
				tempObject.setDescription(roleTemp
					.get("DESCRIPTION".toUpperCase()).toString());
				tempObject.setMandatory(Integer.parseInt(roleTemp
					.get("ISMANDATORY".toUpperCase()).toString()));
				tempObject.setSystemRole(Integer.parseInt(roleTemp
					.get("SYSTEMROLE".toUpperCase()).toString()));
				tempObject.setNamedRole(Integer.parseInt(roleTemp
					.get("NAMEDROLE".toUpperCase()).toString()));
			}

		}
		catch (SQLException se)
		{
			log.error(se.getMessage());
			// Both catches log and throw a new plain Exception carrying only the message, so
			// callers see neither the original exception type nor its stack trace.
			throw new Exception(se.getMessage());
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return roleList;
	}

	/**
	 * Same mapping as getNamedRoleList, but it takes every non-deleted role of one type without
	 * the namedRole filter. It also fills principal and sequencekey, and orders rows by
	 * sequencekey, so the list follows the order changeroleseq and getnewseq maintain.
	 */
	public ArrayList getRoleList(DBManager db, int roleType)
		throws Exception
	{
		ArrayList roleList = new ArrayList();
		com.galnevia.process.org.vo.RoleSummaryVO tempObject = null;
		java.util.Vector roleListTemp = null;
		StringBuffer sb = new StringBuffer();
		sb
			.append(
			"select roleID,roleName,description,isMandatory,systemRole,namedRole,principal,sequencekey ")
			.append("from org_role where delFlag='0' and roletypeid = ")
			.append(roleType).append(" ").append(
			"order by sequencekey");
		try
		{
			roleListTemp = db.executeQueryVector3(sb.toString());
			for (Iterator iterator = roleListTemp.iterator(); iterator
				.hasNext(); roleList.add(tempObject))
			{
				java.util.Hashtable roleTemp = (java.util.Hashtable)iterator
					.next();
				tempObject = new com.galnevia.process.org.vo.RoleSummaryVO();
				tempObject.setRoleID(Integer.parseInt(roleTemp
					.get("ROLEID".toUpperCase()).toString()));
				tempObject.setRoleName(roleTemp
					.get("ROLENAME".toUpperCase()).toString());
				tempObject.setDescription(roleTemp
					.get("DESCRIPTION".toUpperCase()).toString());
				tempObject.setMandatory(Integer.parseInt(roleTemp
					.get("ISMANDATORY".toUpperCase()).toString()));
				tempObject.setSystemRole(Integer.parseInt(roleTemp
					.get("SYSTEMROLE".toUpperCase()).toString()));
				tempObject.setNamedRole(Integer.parseInt(roleTemp
					.get("NAMEDROLE".toUpperCase()).toString()));
				tempObject.setPrincipal(Integer.parseInt(roleTemp
					.get("PRINCIPAL".toUpperCase()).toString()));
				tempObject.setSequencekey(roleTemp.get("SEQUENCEKEY".toUpperCase())
					.toString());
			}

		}
		catch (SQLException se)
		{
			log.error(se.getMessage());
			throw new Exception(se.getMessage());
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return roleList;
	}

	/**
	 * First queues a soft delete of the role (delFlag set to '1'), then a hard delete of its
	 * org_roleaccess rows, and runs both in one batch. Only SQLException is caught and wrapped
	 * here; other exceptions from the queued helpers propagate unchanged.
	 */
	public boolean removeRole(DBManager db, int RoleID)
		throws Exception
	{
		try
		{
			delRole(RoleID);
			delRoleAccess(RoleID);
			db.executeBatch(getSqlBatch());
		}
		catch (SQLException e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * Only queues the statement; it runs when the caller executes sqlBatch.
	 */
	private void delRole(int RoleID)
		throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("update org_role set delFlag='1' where roleid=" + RoleID);
		sqlBatch.add(sb.toString());
	}

	/**
	 * Removes every access row of the role, not just one component.
	 */
	private void delRoleAccess(int RoleID)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("delete from org_roleaccess where roleid = " + RoleID);
		sqlBatch.add(sb.toString());
	}

	/**
	 * Joins org_role to org_userInfo on ModifyPerson. A role whose modifying user has no
	 * org_userInfo row therefore returns no rows, and the method returns a fresh VO with default
	 * fields rather than null. Each row overwrites the same VO, so with several rows the last one
	 * wins.
	 */
	public com.galnevia.process.org.vo.RoleSummaryVO getRoleBasicInfo(DBManager db, int RoleID)
		throws Exception
	{
		com.galnevia.process.org.vo.RoleSummaryVO tempObject = new com.galnevia.process.org.vo.RoleSummaryVO();
		StringBuffer sb = new StringBuffer();
		sb.append("select A.*,B.userName ");
		sb.append("from org_role A,org_userInfo B ");
		sb.append("where A.ModifyPerson = B.userID ");
		sb.append("and RoleID=");
		sb.append(RoleID);
		try
		{
			java.util.Vector roleInfoListTemp = db
				.executeQueryVector3(sb.toString());
			for (Iterator iterator = roleInfoListTemp.iterator(); iterator
				.hasNext();)
			{
				java.util.Hashtable roleInfo = (java.util.Hashtable)iterator
					.next();
				tempObject.setRoleID(Integer.parseInt(roleInfo
					.get("ROLEID".toUpperCase()).toString()));
				tempObject.setRoleName(roleInfo
					.get("ROLENAME".toUpperCase()).toString());
				tempObject.setDescription(roleInfo
					.get("DESCRIPTION".toUpperCase()).toString());
				tempObject.setNamedRole(Integer.parseInt(roleInfo
					.get("NAMEDROLE".toUpperCase()).toString()));
				tempObject.setRoleTypeID(Integer.parseInt(roleInfo
					.get("ROLETYPEID".toUpperCase()).toString()));
				tempObject.setMandatory(Integer.parseInt(roleInfo
					.get("ISMANDATORY".toUpperCase()).toString()));
				tempObject.setPrincipal(Integer.parseInt(roleInfo
					.get("PRINCIPAL".toUpperCase()).toString()));
				tempObject.setModifyPersonID(Integer.parseInt(roleInfo
					.get("MODIFYPERSON".toUpperCase()).toString()));
				tempObject.setModifyPerson(roleInfo
					.get("USERNAME".toUpperCase()).toString());
				tempObject.setModifyDate(roleInfo
					.get("MODIFYDATE".toUpperCase()).toString());
				tempObject.setSystemRole(Integer.parseInt(roleInfo
					.get("SYSTEMROLE".toUpperCase()).toString()));
			}

		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return tempObject;
	}

	/**
	 * Returns the sequence keys of non-deleted components of one type, in ascending sequencekey
	 * order, after the same global-id filter getRoleInfoTree applies. That shared filter keeps
	 * both methods' results aligned.
	 */
	public ArrayList getSequencekeyList(DBManager db, int componentType)
		throws Exception
	{
		ArrayList orgList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		sb.append("select COMPONENTID,sequencekey from org_functioncomponent ")
			.append("where componentType=" + componentType)
			.append(" and delflag=0").append(" order by sequencekey");
		try
		{
			java.util.Vector orgListTemp = db
				.executeQueryVector3(sb.toString());
			for (Iterator iterator = orgListTemp.iterator(); iterator
				.hasNext();)
			{
				java.util.Hashtable org = (java.util.Hashtable)iterator
					.next();
				// skip components that are known globally but not enabled
				if (GlobalVariable.global_componentid.contains(org
					.get("COMPONENTID".toUpperCase()).toString()) || !GlobalVariable.global_allcomponentid
					.contains(org
					.get("COMPONENTID".toUpperCase()).toString()))
				{
					// A row is kept when its component id is in global_componentid, or when it is
					// absent from global_allcomponentid. The ids are compared as strings.
					orgList
						.add(
						org.get("SEQUENCEKEY".toUpperCase())
						.toString());
				}
			}

		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return orgList;
	}

	/**
	 * Builds the tree in three steps. It loads the filtered components into a map keyed by
	 * sequence key, asks getSequencekeyList for the same keys in ascending order, and lists the
	 * VOs in that order. convert then nests them under a root named rootName. The component table
	 * is queried twice: once here and once inside getSequencekeyList.
	 */
	public RoleInfoVO getRoleInfoTree(DBManager db, int componentType,
		String rootName)
		throws Exception
	{
		java.util.Hashtable rowObjectList = null;
		java.util.HashMap rm = new HashMap();
		StringBuffer sb = new StringBuffer();
		sb
			.append(
			"select componentID,componentName,parentComponentID,description,componentType,")
			.append("sequencekey,modifyPerson,modifydate,islock from org_functioncomponent ")
			.append("where componentType=").append(componentType).append(
			" and delflag=0");
		try
		{
			java.util.Vector roleInfoListTemp = db
				.executeQueryVector3(sb.toString());
			for (Iterator iterator = roleInfoListTemp.iterator(); iterator
				.hasNext();)
			{
				rowObjectList = (java.util.Hashtable)iterator
					.next();
				if (GlobalVariable.global_componentid.contains(rowObjectList
					.get("COMPONENTID".toUpperCase()).toString()) || !GlobalVariable.global_allcomponentid
					.contains(rowObjectList
					.get("COMPONENTID".toUpperCase()).toString()))
				{
					com.galnevia.process.org.vo.RoleInfoVO roleInfo = new com.galnevia.process.org.vo.RoleInfoVO();
					roleInfo.setComponentID(Integer
						.parseInt(rowObjectList.get("COMPONENTID".toUpperCase())
						.toString()));
					roleInfo
						.setComponentName(rowObjectList.get("COMPONENTNAME".toUpperCase())
						.toString());
					roleInfo
						.setParentComponentID(Integer
						.parseInt(rowObjectList.get("PARENTCOMPONENTID".toUpperCase())
						.toString()));
					roleInfo
						.setSequenceKey(rowObjectList.get("SEQUENCEKEY".toUpperCase())
						.toString());
					roleInfo
						.setIsLock(Integer
						.parseInt(rowObjectList.get("ISLOCK".toUpperCase())
						.toString()));
					// Keyed by sequence key, so two components sharing a key collapse to the later
					// row. The sorted key list then returns that one VO once for each occurrence
					// of the key.
					rm.put(roleInfo.getSequenceKey(), roleInfo);
				}
			}

			java.util.List rList = new ArrayList();
			ArrayList seqList = getSequencekeyList(db, componentType);
			for (int i = 0; i < seqList.size(); i++)
			{
				// seqList is sorted by sequencekey, so this list, and therefore the child order
				// under each tree node, follows sequence key order.
				rList.add((RoleInfoVO)rm.get((String)seqList.get(i)));
			}

			return convert(rList, rootName);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns componentID to AccessLevel for one role and component type. Both keys and values are
	 * strings, so callers must look up with the component id as text. Components the role has no
	 * access row for are simply absent.
	 */
	public HashMap getRoleAccessLevel(DBManager db, int RoleID, int componentType)
		throws Exception
	{
		java.util.Hashtable rowObjectList = null;
		java.util.HashMap RoleAccessList = new HashMap();
		StringBuffer sb = new StringBuffer();
		sb
			.append("select A.componentID,B.AccessLevel ")
			.append(
			"from org_functioncomponent A,org_roleaccess B,org_role C ")
			.append("where A.componentID=B.componentID ").append(
			" and A.delflag = 0")
			.append("and B.roleID=C.roleID ")
			.append("and componentType=").append(componentType).append(" ")
			.append(
			"and B.roleID=").append(RoleID);
		try
		{
			java.util.Vector roleInfoListTemp = db
				.executeQueryVector3(sb.toString());
			for (Iterator iterator = roleInfoListTemp.iterator(); iterator
				.hasNext();)
			{
				rowObjectList = (java.util.Hashtable)iterator
					.next();
				RoleAccessList
					.put(
					rowObjectList.get("COMPONENTID".toUpperCase())
					.toString(), rowObjectList.get("ACCESSLEVEL".toUpperCase())
					.toString());
			}

		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return RoleAccessList;
	}

	/**
	 * The synthetic root has componentID 0, so components whose parentComponentID is 0 become its
	 * direct children. Its popedom and isLock are set to 0.
	 */
	private com.galnevia.process.org.vo.RoleInfoVO convert(List orgList, String rootName)
	{
		com.galnevia.process.org.vo.RoleInfoVO rootOrg = new com.galnevia.process.org.vo.RoleInfoVO();
		rootOrg.setComponentID(0);
		rootOrg.setComponentName(rootName);
		rootOrg.setPopedom(0);
		rootOrg.setIsLock(0);
		rootOrg = getRootOrg(rootOrg, orgList);
		return rootOrg;
	}

	/**
	 * Recursive nesting. For each list entry whose parent id equals the current node's id, it
	 * copies the entry, fills the copy's children by recursing, and adds it to allChild. Each node
	 * scans the whole list, so work grows with the square of the list size. Parent ids must not
	 * form a cycle, or the recursion would not end.
	 */
	private com.galnevia.process.org.vo.RoleInfoVO getRootOrg(com.galnevia.process.org.vo.RoleInfoVO parentOrg, List orgList)
	{
		for (int i = 0; i < orgList.size(); i++)
		{
			RoleInfoVO tempOrg = (RoleInfoVO)orgList.get(i);
			if (parentOrg.getComponentID() == tempOrg.getParentComponentID())
			{
				// Children are fresh copies, so the flat list entries are never changed and a
				// node's children come only from this recursion.
				RoleInfoVO tempOrgEntity = new RoleInfoVO();
				tempOrgEntity.setComponentID(tempOrg.getComponentID());
				tempOrgEntity.setComponentName(tempOrg.getComponentName());
				tempOrgEntity.setParentComponentID(tempOrg
					.getParentComponentID());
				tempOrgEntity.setPopedom(tempOrg.getPopedom());
				tempOrgEntity.setSequenceKey(tempOrg.getSequenceKey());
				tempOrgEntity.setIsLock(tempOrg.getIsLock());
				RoleInfoVO eachOrg = getRootOrg(tempOrgEntity, orgList);
				parentOrg.allChild.add(eachOrg);
			}
		}

		return parentOrg;
	}

	/**
	 * Shared insert path. A null or 0 roleId1 makes it draw a new id from UIDGenerator under the
	 * "roleid" key; otherwise it uses the id given. It then queues the role insert and the access
	 * inserts. The batch runs only when executeBatch is true, which lets saveVocationRole add more
	 * statements first.
	 */
	private boolean addRole(DBManager db, Integer roleId1,
		com.galnevia.process.org.vo.RoleSummaryVO roleInfoObject, ArrayList roleAccessObject,
		boolean executeBatch)
		throws Exception
	{
		Integer roleId = roleId1;
		try
		{
			if (roleId1 == null || roleId1.intValue() == 0)
			{
				com.galnevia.business.utils.UIDGenerator idg = new UIDGenerator();
				// getNewID returns a long and intValue keeps its low 32 bits, so the role id is an
				// int.
				roleId = Integer.valueOf((new Long(idg
					.getNewID(db, "roleid"))).intValue());
			}
			boolean access = false;
			// Each element is cast to RoleAccessVO, so a list holding any other type fails here
			// before any statement is queued.
			for (int i = 0; i < roleAccessObject.size(); i++)
			{
				com.galnevia.process.org.vo.RoleAccessVO roleAccessTempObject = (com.galnevia.process.org.vo.RoleAccessVO)roleAccessObject
					.get(i);
				access = true;
			}

			if (!access && !roleAccessObject.isEmpty())
			{
				throw new Exception("权限位未被许可");
			}
		}
		catch (Exception e)
		{
			// Logged as fatal and rewrapped with the cause kept, unlike the message-only wraps in
			// the read methods.
			log.fatal(e.getMessage());
			throw new Exception(e);
		}
		log.debug("新生成的角色ID是" + roleId);
		// The role insert is queued before its access inserts, so within the batch the org_role
		// row exists before its org_roleaccess rows.
		addRoleProperty(db, roleId.intValue(), roleInfoObject);
		addRoleAccess(roleId.intValue(), roleAccessObject);
		try
		{
			if (executeBatch)
			{
				db.executeBatch(getSqlBatch());
			}
		}
		catch (SQLException se)
		{
			log.error(se.getMessage());
			throw new Exception(se);
		}
		return true;
	}

	/**
	 * Always generates a new role id and runs the batch immediately.
	 */
	public boolean addRole(DBManager db, com.galnevia.process.org.vo.RoleSummaryVO roleInfoObject,
		ArrayList roleAccessObject)
		throws Exception
	{
		return addRole(db, null, roleInfoObject, roleAccessObject, true);
	}

	/**
	 * Queues the org_role insert. When the new role is principal, it first queues a statement that
	 * clears principal on every role of the same type, so the new role ends up the only principal
	 * of that type. Every value is wrapped in quotes except the date and principal. Text fields go
	 * through escapeLiteral, and a negative namedRole is stored as 0.
	 */
	private boolean addRoleProperty(DBManager db, long roleID,
		com.galnevia.process.org.vo.RoleSummaryVO roleInfoObject)
		throws Exception
	{
		java.util.Date modifyDate = java.util.Calendar.getInstance().getTime();
		if (roleInfoObject.getPrincipal() == 1)
		{
			sqlBatch
				.add("update org_role set principal = 0 where RoleTypeID = " +
				roleInfoObject.getRoleTypeID() +
				" and principal = 1");
		}
		// getnewseq queries the database now, while the insert is only queued. The key is
		// therefore based on rows already committed, not on earlier inserts still waiting in
		// sqlBatch.
		String seqstr = getnewseq(db, roleInfoObject);
		StringBuffer sb = new StringBuffer();
		sb.append("insert into org_role(RoleID,RoleName,Description,").append(
			"SystemRole,RoleTypeID,NamedRole,IsMandatory,Remark,").append(
			"ModifyPerson,ModifyDate,delFlag,principal,sequencekey) ")
			.append("values('").append(roleID).append("','").append(
			escapeLiteral(roleInfoObject.getRoleName())).append("','").append(
			escapeLiteral(roleInfoObject.getDescription())).append("','").append(
			roleInfoObject.getSystemRole()).append("','").append(
			roleInfoObject.getRoleTypeID()).append("','").append(
			roleInfoObject.getNamedRole() >= 0
			? roleInfoObject.getNamedRole()
			: 0).append("','").append(roleInfoObject.getMandatory()).append(
			"','").append(escapeLiteral(roleInfoObject.getRemark())).append("','").append(
			roleInfoObject.getModifyPersonID()).append("',").append(
			com.galnevia.business.utils.DateUtil.convertDate(modifyDate)).append(
			",'").append(0).append("', ").append(
			roleInfoObject.getPrincipal()).append(",'" + seqstr + "')");
		sqlBatch.add(sb.toString());
		return true;
	}

	/**
	 * Queues one org_roleaccess insert per RoleAccessVO, each stamped with its own current time.
	 * An empty list queues nothing.
	 */
	private void addRoleAccess(long roleid, ArrayList roleAccessObject)
	{
		for (int i = 0; i < roleAccessObject.size(); i++)
		{
			com.galnevia.process.org.vo.RoleAccessVO roleAccess = (com.galnevia.process.org.vo.RoleAccessVO)roleAccessObject
				.get(i);
			java.util.Date modifyDate = java.util.Calendar.getInstance()
				.getTime();
			StringBuffer sb = new StringBuffer();
			sb.append("insert into org_roleaccess(roleID,componentID,").append(
				"AccessLevel,ModifyPerson,ModifyDate) values('").append(
				roleid).append("','").append(roleAccess.getComponentID())
				.append("','").append(roleAccess.getAccessLevel()).append(
				"','").append(roleAccess.getModifyPerson()).append("',").append(
				com.galnevia.business.utils.DateUtil.convertDate(modifyDate)).append(
				")");
			sqlBatch.add(sb.toString());
		}

	}

	/**
	 * Replaces a role's properties and its whole access set in one batch: the update (with an
	 * optional principal reset first), then a delete of all access rows, then one insert per list
	 * entry. Because the delete precedes the inserts, an empty list leaves the role with no access
	 * rows.
	 */
	public boolean changeRole(DBManager db, com.galnevia.process.org.vo.RoleSummaryVO roleInfoObject,
		ArrayList roleAccessObject)
		throws SQLException, Exception
	{
		try
		{
			boolean access = false;
			for (int i = 0; i < roleAccessObject.size(); i++)
			{
				com.galnevia.process.org.vo.RoleAccessVO roleAccessTempObject = (com.galnevia.process.org.vo.RoleAccessVO)roleAccessObject
					.get(i);
				access = true;
			}

			if (!access && !roleAccessObject.isEmpty())
			{
				throw new Exception("权限位未被许可");
			}
			updateRoleProperty(roleInfoObject);
			delRoleFunclist(roleInfoObject.getRoleID());
			addRoleAccess(roleInfoObject.getRoleID(), roleAccessObject);
			db.executeBatch(getSqlBatch());
		}
		catch (SQLException se)
		{
			log.error(se.getMessage());
			throw new Exception(se);
		}
		return true;
	}

	/**
	 * Queues the org_role update. namedRole is set only when it is 0 or more, so a negative value
	 * leaves the stored column unchanged. delflag is written as '0', so updating a soft-deleted
	 * role also restores it.
	 */
	private void updateRoleProperty(com.galnevia.process.org.vo.RoleSummaryVO roleInfoObject)
		throws Exception
	{
		java.util.Date modifyDate = java.util.Calendar.getInstance().getTime();
		StringBuffer sb = new StringBuffer();
		sb.append("Update org_role set ").append("roleName='").append(
			escapeLiteral(roleInfoObject.getRoleName())).append("',").append("description='")
			.append(escapeLiteral(roleInfoObject.getDescription())).append("',").append(
			"roleTypeID='").append(roleInfoObject.getRoleTypeID());
		if (roleInfoObject.getNamedRole() >= 0)
		{
			sb.append("',namedRole='").append(roleInfoObject.getNamedRole());
		}
		sb.append("',").append("isMandatory='").append(
			roleInfoObject.getMandatory()).append("',").append(
			"remark='").append(escapeLiteral(roleInfoObject.getRemark())).append("',").append(
			"modifyperson='").append(roleInfoObject.getModifyPersonID()).append(
			"',").append("ModifyDate=").append(
			com.galnevia.business.utils.DateUtil.convertDate(modifyDate)).append(
			",").append("principal=").append(roleInfoObject.getPrincipal()).append(
			",").append(
			"delflag='").append(0).append("' ").append("where roleID=").append(
			roleInfoObject.getRoleID());
		try
		{
			// The reset must come before the update. The reset clears principal on all roles of
			// the type, including this one, and the update that follows sets it back to this
			// role's value.
			if (roleInfoObject.getPrincipal() == 1)
			{
				sqlBatch
					.add(
					"update org_role set principal = 0 where RoleTypeID = " +
					roleInfoObject.getRoleTypeID() +
					" and principal = 1");
			}
			sqlBatch.add(sb.toString());
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e);
		}
	}

	/**
	 * Same statement as delRoleAccess, but logged at debug level before it is queued.
	 */
	private void delRoleFunclist(int roleid)
		throws Exception
	{
		String delSQL = "delete from org_roleaccess where roleid = " + roleid;
		log.debug(delSQL);
		try
		{
			sqlBatch.add(delSQL);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new Exception(e);
		}
	}

	/**
	 * userRolesList maps an employee code to a List of UserRoleInfoVO. For each code it finds the
	 * userID, deletes that user's existing org_userRoleInfo rows, and resolves each role name to a
	 * non-deleted roleID before inserting. Each employee's statements run as their own batch
	 * before the next employee is read. A later failure therefore does not undo earlier employees'
	 * batches, and the error message lists those codes.
	 */
	public void importUserRoleInfo(DBManager db, HashMap userRolesList)
		throws Exception
	{
		String employeecodeInsert = "";
		try
		{
			com.galnevia.process.org.vo.UserRoleInfoVO ur = null;
			for (Iterator it = userRolesList.keySet().iterator(); it.hasNext();)
			{
				List sqllist = new ArrayList();
				String employeecode = (String)it.next();
				StringBuffer selectSQL = new StringBuffer();
				int userID = 0;
				selectSQL.append("select userID from org_userinfo where employeeCode='").append(escapeLiteral(employeecode)).append("'");
				Iterator res = db.executeQueryVector3(selectSQL.toString()).iterator();
				// Only the first matching user is used. With no match, userID stays 0, which skips
				// both the delete and every insert for this employee.
				if (res.hasNext())
				{
					userID = Integer.parseInt(((java.util.Hashtable)res.next()).get("userID"
						.toUpperCase())
						.toString());
				}

				if (userID != 0)
				{
					StringBuffer delsql = new StringBuffer();
					delsql.append("delete from org_userRoleInfo where userID=")
						.append(userID);
					sqllist.add(delsql.toString());
				}
				List rolelist = (List)userRolesList.get(employeecode);
				for (int i = 0; i < rolelist.size(); i++)
				{
					ur = (com.galnevia.process.org.vo.UserRoleInfoVO)rolelist.get(i);
					ur.setUserID(userID);
					StringBuffer sql = new StringBuffer();
					sql
						.append("select roleID from org_role where roleName='")
						.append(escapeLiteral(ur.getRoleName())).append(
						"'  and delflag=0 ");
					java.util.Iterator roleids = db.executeQueryVector3(
						sql.toString()).iterator();
					// Only the first matching role is used. If no role has that name, the VO keeps
					// the roleID it already held.
					if (roleids.hasNext())
					{
						ur
							.setRoleID(Integer
							.parseInt(((java.util.Hashtable)roleids
							.next()).get("roleID"
							.toUpperCase())
							.toString()));
					}

					com.galnevia.process.org.dao.UserManageDAO um = new UserManageDAO();
					List RoleList = new ArrayList();
					com.galnevia.parameter.ParaInfo paraInfo = new ParaInfo();
					paraInfo.id = String.valueOf(ur.getRoleID());
					paraInfo.value = ur.getRoleName();
					RoleList.add(paraInfo);
					// Only when getOffLineUser() is 0, UserManageDAO.isRoleName is called with a
					// one-item list holding a ParaInfo (id set to roleID, value set to roleName),
					// an empty list and the userID.
					if (ur.getOffLineUser() == 0)
					{
						um
							.isRoleName(db, RoleList, new ArrayList(), ur
							.getUserID());
					}
					if (ur.getUserID() != 0 && ur.getRoleID() != 0)
					{
						StringBuffer insertSQL = new StringBuffer();
						// departmentID and modifyPerson are always 1, and getModifyDate is
						// appended without quotes, so its text goes into the SQL as it stands.
						insertSQL
							.append(
							"insert into org_userRoleInfo (roleID,departmentID,modifyPerson,modifyDate,userID) values (")
							.append(ur.getRoleID()).append(
							",").append(
							"1").append(",").append(
							1).append(",").append(
							ur.getModifyDate()).append(
							",").append(ur.getUserID())
							.append(")");
						log.info("----insertSQL:=" + insertSQL.toString());
						sqllist.add(insertSQL.toString());
					}
				}

				db.executeBatch(sqllist);
				// Appended only after this employee's batch succeeds. With codes A and B where B
				// fails, the message carries ";A".
				employeecodeInsert = employeecodeInsert + ";" + employeecode;
			}

			log.info("导入用户角色成功");
		}
		catch (SQLException ex)
		{
			// Both catches build the same message from the codes completed so far and throw a new
			// Exception without the cause.
			ex.printStackTrace();
			log.error("importUserRoleInfo() [message]:员工编号：" +
				employeecodeInsert + " 导入成功 <p> " + ex.getMessage() +
				"" + " [String]:" + ex.toString());
			throw new Exception("员工编号：" + employeecodeInsert +
				" 导入成功 <p> " + ex.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("importUserRoleInfo() [message]:员工编号：" +
				employeecodeInsert + " 导入成功 <p> " + ex.getMessage() +
				"" + " [String]:" + ex.toString());
			throw new Exception("员工编号：" + employeecodeInsert +
				" 导入成功 <p> " + ex.getMessage());
		}
	}

	/**
	 * Returns vocation_info rows whose id matches the componenttype of at least one
	 * org_functioncomponent row, minus those whose CODE fails GlobalVariable.hasVocation. It
	 * returns the Vector itself, or an empty ArrayList when the query returns null.
	 */
	public List getVocations(DBManager db)
		throws Exception
	{
		try
		{
			java.util.Vector vocations = db
				.executeQueryVector3("select id, code, name, displayname from vocation_info where exists (select distinct componenttype from org_functioncomponent where componenttype=id)");
			if (vocations == null)
			{
				return new ArrayList();
			}
			for (int i = 0; i < vocations.size(); i++)
			{
				java.util.Hashtable h = (java.util.Hashtable)vocations.get(i);
				// The key is "CODE" exactly, as the row keys are upper-case column names. The
				// value is cast to String.
				String code = (String)h.get("CODE");
				if (!GlobalVariable.hasVocation(code))
				{
					vocations.remove(i);
					// After remove, the next element shifts into index i. Stepping i back makes
					// the loop check that element. For example, after removing index 2, the former
					// index 3 is at 2, and i goes to 1 and then back to 2.
					i--;
				}
			}

			return vocations;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("getVocations() [message]:" + ex.getMessage() +
				",[stacktrace]:" + ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Returns entity id to EntityAccess for one role. Missing ACCESSABLE, ISMANDATORY or PRINCIPAL
	 * values default to 0. If the same entity appears on two rows, the later row replaces the
	 * earlier one in the map.
	 */
	public Map getEntitysAccess(DBManager db, int roleId)
		throws Exception
	{
		Map accessMap = new HashMap();
		try
		{
			Vector rows = db
				.executeQueryVector3("select er.entityid, er.accessable, er.ismandatory, er.principal from org_entity_role er join org_role r on r.roleid = er.roleid where r.roleid = "
				+ roleId);
			if (rows == null)
			{
				return accessMap;
			}
			for (int i = 0; i < rows.size(); i++)
			{
				Hashtable row = (Hashtable)rows.get(i);
				EntityAccess access = new EntityAccess();
				access.setEntityId(MapUtils.getInteger(row, "ENTITYID"));
				access.setRoleId(roleId);
				access.setAccessAble(MapUtils.getInteger(row, "ACCESSABLE",
					Integer.valueOf(0)));
				access.setIsMandatory(MapUtils.getInteger(row, "ISMANDATORY",
					Integer.valueOf(0)));
				access.setPrincipal(MapUtils.getInteger(row, "PRINCIPAL",
					Integer.valueOf(0)));
				accessMap.put(Integer.valueOf(access.getEntityId()), access);
			}

			return accessMap;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("getEntitysAccess() [message]:" + ex.getMessage() +
				",[stacktrace]:" + ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Collects the entity ids of the work items into an IN list and returns componentid to
	 * EntityComponentVO. For items with entity ids 5 and 8, the text "5,8," loses its last comma
	 * and becomes "in (5,8)". An empty item list returns early, so no query with an empty IN list
	 * is built.
	 */
	public Map getEntitysComponents(DBManager db, List workItems)
		throws Exception
	{
		Map componentMap = new HashMap();
		if (workItems.isEmpty())
		{
			return componentMap;
		}
		StringBuffer entityIds = new StringBuffer();
		for (Iterator it = workItems.iterator(); it.hasNext();)
		{
			WorkItem item = (WorkItem)it.next();
			entityIds.append(item.getEntityid() + ",");
		}

		if (entityIds.length() > 0)
		{
			entityIds.deleteCharAt(entityIds.length() - 1);
		}
		try
		{
			Vector rows = db
				.executeQueryVector3("select ec.componentid, ec.entityid, ec.accessType from org_entity_component ec join org_functionComponent f on f.componentid=ec.componentid where f.delflag=0 and ec.entityId in ("
				+ entityIds + ")");
			if (rows == null)
			{
				return componentMap;
			}
			for (int i = 0; i < rows.size(); i++)
			{
				Hashtable row = (Hashtable)rows.get(i);
				EntityComponentVO component = new EntityComponentVO();
				component.setComponentid(MapUtils.getInteger(row, "COMPONENTID"));
				component.setEntityid(MapUtils.getInteger(row, "ENTITYID"));
				component.setAccessType(MapUtils.getInteger(row, "ACCESSTYPE"));
				// Keyed by component id alone, so a component linked to several of the entities
				// keeps only the VO from the last row read.
				componentMap.put(component.getComponentid(), component);
			}

			return componentMap;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("getEntitysComponents() [message]:" + ex.getMessage() +
				",[stacktrace]:" + ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Saves a role together with its org_entity_role rows. A new role (id 0) gets an id, and its
	 * role and access inserts are queued without running. An existing role first has all its
	 * entity-role rows deleted. One insert is then queued per work item for the role type. Finally
	 * a new role runs the batch directly, while an existing role goes through changeRole, which
	 * appends its own statements and runs everything as one batch.
	 */
	public void saveVocationRole(DBManager db, RoleSummaryVO roleInfoObject,
		Map entityAccessMap, Map roleAccessMap)
		throws Exception
	{
		try
		{
			boolean isNewRole = false;
			if (roleInfoObject.getRoleID() == 0)
			{
				isNewRole = true;
				// The new id is written into roleInfoObject, so the entity inserts below and the
				// caller both see it.
				roleInfoObject.setRoleID((new Long(new UIDGenerator()
					.getNewID(db, "roleid"))).intValue());
				// queue the role statements only; the batch runs once the entity rows are added
				addRole(db, Integer.valueOf(roleInfoObject.getRoleID()),
					roleInfoObject, new ArrayList(roleAccessMap.values()), false);
			}
			else
			{
				String delSQL = "delete from org_entity_role where roleid=" +
					roleInfoObject.getRoleID();
				sqlBatch.add(delSQL);
			}
			List workItems;
			// Role types 19 and 21 use fixed work item sets: type 19 uses EntityUtils' workitem4vn
			// and simp4vn lists, and type 21 uses six numeric ids plus three string lists. Every
			// other type asks EntityUtils.getVCEntitiesId for its entity ids.
			if (roleInfoObject.getRoleTypeID() == 19)
			{
				workItems = new ArrayList();
				List workitem4vn = EntityUtils.getWorkitem4vn();
				workItems.addAll(wcfg.getWorkItemsCfg((String[])workitem4vn
					.toArray(new String[workitem4vn.size()])));
				List simp4vn = EntityUtils.getSimp4vn();
				workItems.addAll(wcfg.getWorkItemsCfg((String[])simp4vn
					.toArray(new String[simp4vn.size()])));
			}
			else if (roleInfoObject.getRoleTypeID() == 21)
			{
				workItems = wcfg.getWorkItemsCfg(new int[] {10, 11, 12, 90, 91, 92});
				List workitem = EntityUtils.getWorkitem();
				workItems.addAll(wcfg.getWorkItemsCfg((String[])workitem
					.toArray(new String[workitem.size()])));
				List simpleObject = EntityUtils.getSimpleObject();
				workItems.addAll(wcfg.getWorkItemsCfg((String[])simpleObject
					.toArray(new String[simpleObject.size()])));
				List workitem4phase = EntityUtils.getWorkitem4phase();
				workItems.addAll(wcfg.getWorkItemsCfg((String[])workitem4phase
					.toArray(new String[workitem4phase.size()])));
			}
			else
			{
				workItems = wcfg.getWorkItemsCfg(EntityUtils.getVCEntitiesId(
					roleInfoObject.getRoleTypeID(), db));
			}
			// One map is reused for every item. Each pass overwrites all five keys, so no value
			// carries over from the previous item.
			Map fieldMap = new HashMap();
			for (Iterator it = workItems.iterator(); it.hasNext();)
			{
				WorkItem item = (WorkItem)it.next();
				EntityAccess access = (EntityAccess)entityAccessMap.get(item
					.getEntityid());
				// A work item with no entry in entityAccessMap still gets a row, using the default
				// field values of a new EntityAccess.
				if (access == null)
				{
					access = new EntityAccess();
				}
				fieldMap.put("entityid", item.getEntityid());
				fieldMap.put("roleId", roleInfoObject.getRoleID());
				fieldMap.put("accessable", access.getAccessAble());
				fieldMap.put("ismandatory", access.getIsMandatory());
				fieldMap.put("principal", access.getPrincipal());
				// The principal reset for this entity is queued just before the insert, so after
				// the batch this role is the only principal for that entity.
				if (access.getPrincipal() == 1)
				{
					String resetSQL = "update org_entity_role set principal = 0 where entityid=" +
						item.getEntityid();
					sqlBatch.add(resetSQL);
				}
				// SqlUtils turns the field map into a column list at index 0 and a matching values
				// list at index 1.
				String[] insertExps = SqlUtils.fieldExpMap2InsertSqlExpArr(fieldMap);
				String insertSQL = "insert into org_entity_role (" +
					insertExps[0] + ") values(" + insertExps[1] + ")";
				sqlBatch.add(insertSQL);
			}

			if (isNewRole)
			{
				db.executeBatch(sqlBatch);
			}
			else
			{
				changeRole(db, roleInfoObject, new ArrayList(roleAccessMap
					.values()));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("saveVocationRole() [message]:" + ex.getMessage() +
				",[stacktrace]:" + ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Expects upper-case keys, as executeQueryVector3 rows have. DESCRIPTION defaults to "", and
	 * ISMANDATORY and PRINCIPAL default to 0. ROLEID and NAMEDROLE have no default.
	 */
	public static com.galnevia.process.org.vo.RoleSummaryVO map2Vo(java.util.Map map)
	{
		com.galnevia.process.org.vo.RoleSummaryVO role = new com.galnevia.process.org.vo.RoleSummaryVO();
		role.setRoleID(org.apache.commons.collections.MapUtils.getInteger(
			map, "ROLEID"));
		role.setRoleName(org.apache.commons.collections.MapUtils.getString(
			map, "ROLENAME"));
		role.setDescription(org.apache.commons.collections.MapUtils.getString(
			map, "DESCRIPTION", ""));
		role.setNamedRole(org.apache.commons.collections.MapUtils.getInteger(
			map, "NAMEDROLE"));
		role.setMandatory(org.apache.commons.collections.MapUtils.getInteger(
			map, "ISMANDATORY", Integer.valueOf(0)));
		role.setPrincipal(org.apache.commons.collections.MapUtils.getInteger(
			map, "PRINCIPAL", Integer.valueOf(0)));
		return role;
	}

	/**
	 * Each element is cast to Hashtable, so the list must hold query rows such as those from
	 * executeQueryVector3.
	 */
	public static List mapList2VoList(List mapList)
	{
		List voList = new ArrayList();
		for (int i = 0; i < mapList.size(); i++)
		{
			voList
				.add(map2Vo((java.util.Hashtable)mapList.get(i)));
		}

		return voList;
	}


	/**
	 * Uses the default namedRole set "0,1,2,3".
	 */
	public List getEntitiesRoles(DBManager db, int entityId)
		throws Exception
	{
		return getEntitiesRoleInNamedType(db, entityId, null);
	}

	/**
	 * Returns non-deleted roles linked to the entity with accessAble 1, restricted to the given
	 * namedRole values. A null or empty array falls back to "0,1,2,3"; otherwise the values are
	 * joined with commas by concatSequence. Each row becomes a RoleSummaryVO with its ismandatory
	 * and principal taken from the entity-role link.
	 */
	public List getEntitiesRoleInNamedType(DBManager db, int entityId,
		int namedRoleTypes[])
		throws Exception
	{
		java.util.Vector list = null;
		try
		{
			String rteString = "0,1,2,3";
			if (namedRoleTypes != null && namedRoleTypes.length != 0)
			{
				rteString = CommonUtils.StringUtil
					.concatSequence(namedRoleTypes, ",");
			}
			list = db
				.executeQueryVector3(
				"select r.roleid, r.rolename, r.description, r.namedrole, "
				+
				"\t\ter.ismandatory, er.principal " +
				" from  org_role r join org_entity_role er on r.roleid = er.roleid where r.delflag=0 and er.accessAble=1 and r.namedrole in"
				+ "(" + rteString + ") and er.entityid = " +
				entityId);
			return mapList2VoList(list);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log
				.error("Error occur on getEntityRoleByNamedType! Message: " +
				ex.getMessage() + " " + "Stack trace: " +
				ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * oldseq holds role ids and newseq holds new sequence keys, paired by position. With "12,15"
	 * and "0002,0001", role 12 gets '0002' and role 15 gets '0001'. newseq needs at least as many
	 * entries as oldseq. If either string is empty, nothing runs. Only non-deleted roles of
	 * roletypeid are updated.
	 */
	public void changeroleseq(DBManager dbManager, String oldseq,
		String newseq, int roletypeid)
		throws Exception
	{
		if (oldseq.length() > 0 && newseq.length() > 0)
		{
			List<String> sqllist = new ArrayList();
			String[] oldseqs = oldseq.split(",");
			String[] newseqs = newseq.split(",");
			for (int i = 0; i < oldseqs.length; i++)
			{
				sqllist.add("update org_role set sequencekey='" +
					escapeLiteral(newseqs[i]) + "'" + " where delflag=0" +
					" and roletypeid=" + roletypeid + " and " +
					"roleid=" + Integer.parseInt(oldseqs[i].trim()));
			}
			dbManager.executeBatch(sqllist);
		}

	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
	 * it's becomes it''s. A null input returns null, which StringBuffer appends as the text
	 * "null".
	 */
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	// next sequence key for the role type, zero-padded to four digits
	private String getnewseq(DBManager dbManager,
		com.galnevia.process.org.vo.RoleSummaryVO roleInfoObject)
		throws Exception
	{
		// Returned when the role type has no non-deleted role with a sequence key.
		String rstr = "0001";
		String sqlExpString = "";
		// Only non-null keys are counted, so a count above 0 means the max query below returns a
		// value.
		int rc = dbManager
			.executeQueryInt("select count(*) from org_role where roletypeid="
				+ roleInfoObject.getRoleTypeID() +
				" and delflag=0 " + sqlExpString +
				" and sequencekey is not null");
		if (rc > 0)
		{
			// The max is taken over key text. With equal-width zero-padded keys, the text order
			// matches numeric order. A non-numeric key makes parseInt throw.
			int nrc = Integer.parseInt(dbManager
				.executeQueryString("select max(sequencekey) from  org_role where roletypeid="
					+ roleInfoObject.getRoleTypeID() + "" +
					" and delflag=0 " + sqlExpString));
			// The branch decides the padding. For example, 7 gives "0008", 9 gives "0010", 99
			// gives "0100" and 999 gives "1000". A max of 0 falls to the last branch and gives
			// "1".
			if (nrc >= 1 && nrc <= 8)
			{
				rstr = "000" + (nrc + 1);
			}
			else if (nrc >= 9 && nrc < 99)
			{
				rstr = "00" + (nrc + 1);
			}
			else if (nrc < 999 && nrc >= 99)
			{
				rstr = "0" + (nrc + 1);
			}
			else
			{
				rstr = (nrc + 1) + "";
			}
		}
		return rstr;
	}
}
