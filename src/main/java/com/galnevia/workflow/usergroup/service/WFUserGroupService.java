/*
 * Handles workflow user-group commands: the request's action name selects a handler that checks
 * the caller's display flag, reads parameters from the request map, runs SQL through the inherited
 * dbm and puts results or an error message on a CommandResponse. Groups are rows of obj_wfgroup
 * that are soft-deleted by setting delflag to 1, and members are rows of obj_wfgroupuser whose
 * sequencekey orders them. Handlers that change data require a display flag of at least 2, and
 * read handlers require at least 1. Group deletion and member add and remove turn off auto-commit
 * on dbm, commit or roll back, and switch auto-commit back on in finally, so the shared connection
 * returns to auto-commit mode for the next call.
 */
package com.galnevia.workflow.usergroup.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class WFUserGroupService extends AbstractService {
	public static String SEARCHCONDITION_ALL = "all";
	/**
	 * The in-use and unused values are matched against the isUsed search parameter in
	 * searchUserGroup.
	 */
	public static String SEARCHCONDITION_INUSE = "inUse";
	public static String SEARCHCONDITION_UNUSE = "unUse";
	/**
	 * Logger named after this class; handlers log the message here as well as printing the stack
	 * trace.
	 */
	private ILogger iLogger = LoggerManager.getInstance().create(WFUserGroupService.class.getName());


	/**
	 * Dispatches on the exact, case-sensitive action name. An unknown name does not throw: it
	 * returns a response with an empty data map, the name in the message and the fail flag set,
	 * whereas handler failures set the exception flag instead.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();

		String actionName = req.getActionName();
		if ("getGroupInfoById".equals(actionName)) {
			return getGroupInfoById(cmd);
		} else if ("addOrUpdateGroup".equals(actionName)) {
			return addOrUpdateGroup(cmd);
		} else if ("getGroupList".equals(actionName)) {
			return getGroupList(cmd);
		} else if ("getGroupUsersByGroupId".equals(actionName)) {
			return getGroupUsersByGroupId(cmd);
		} else if ("addGroupUsers".equals(actionName)) {
			return addGroupUsers(cmd);
		} else if ("removeGroupUsers".equals(actionName)) {
			return removeGroupUsers(cmd);
		} else if ("delGroups".equals(actionName)) {
			return delGroups(cmd);
		} else if ("toSearchPage".equals(actionName)) {
			return toSearchPage(cmd);
		} else if ("searchGroup".equals(actionName)) {
			return searchGroup(cmd);
		} else if ("sortUserList".equals(actionName)) {
			return sortUserList(cmd);
		} else {
			res.setData(new HashMap());
			res.setRetMsg("命令不存在:" + actionName);
			res.setFailFlag(true);
		}
		return res;
	}

	/**
	 * Reorders the members of one group from a "userId:position" list. This action reads the group
	 * id under the lower-case key "groupid", unlike the other handlers, which use "groupId".
	 */
	private CommandResponse sortUserList(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();

		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}
			if (getDisplayFlag() < 2) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			String sequenceStr = (String) data.get("sequenceStr");
			String groupId = (String) data.get("groupid");
			HashMap resultMap = new HashMap();
			String retVal = "false";
			// Any failure in sortUser jumps to the catch, so setData is skipped and "returnVal" is
			// only ever seen as "true".
			retVal = sortUser(this.dbm, sequenceStr, groupId);
			res.setData(resultMap);
			resultMap.put("returnVal", retVal);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("排序失败！" + e.getMessage());
		}
		return res;
	}

	private CommandResponse getGroupInfoById(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			// A missing groupId defaults to 0, which makes getGroupBaseInfo return an empty table
			// instead of querying.
			int groupId = MapUtils.getInteger(data, "groupId", new Integer(0)).intValue();

			HashMap resultMap = new HashMap();
			resultMap.put("GroupBaseInfoMap", getGroupBaseInfo(this.dbm, groupId));
			res.setData(resultMap);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("流程用户组信息获取失败！" + e.getMessage());
		}
		return res;
	}

	private CommandResponse getGroupUsersByGroupId(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			int groupId = MapUtils.getInteger(data, "groupId", new Integer(0)).intValue();

			HashMap resultMap = new HashMap();
			res.setData(resultMap);

			// Group 0 short-circuits to an empty list, so the caller always gets a list and never
			// a null.
			List rs = null;
			if (groupId == 0) {
				rs = new Vector();
			} else {
				rs = getGroupUsersList(this.dbm, groupId);
			}

			resultMap.put("groupUsersList", rs);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error("查询失败！" + e.getMessage());
			res.setIsException(true);
			res.setRetMsg("获得组成员列表失败！" + e.getMessage());
		}
		return res;
	}

	private CommandResponse delGroups(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}
			if (getDisplayFlag() < 2) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			// The list is expected to hold Integer group ids; delGroupsFromDB casts each element.
			List groupList = (List) data.get("groupList");
			// Auto-commit is switched off so the reference checks and the soft delete run in one
			// transaction that the catch can roll back.
			this.dbm.setAutoCommit(false);
			delGroupsFromDB(this.dbm, groupList);
			if (!this.dbm.conn.getAutoCommit())
				this.dbm.commit();
		} catch (Exception e) {
			// Rollback happens only when auto-commit is off, since a failure before
			// setAutoCommit(false) leaves nothing to undo.
			try {
				if (!this.dbm.conn.getAutoCommit())
					this.dbm.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
				this.iLogger.error("事务回滚失败！" + e1.getMessage());
			}
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("删除流程用户组失败！" + e.getMessage());
		} finally {
			try {
				// Auto-commit is restored only on an open connection, because dbm outlives this
				// call and later handlers expect auto-commit mode.
				if ((!this.dbm.conn.isClosed()) && (!this.dbm.conn.getAutoCommit()))
					this.dbm.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
				this.iLogger.error("重置autoCommit失败！" + e.getMessage());
			}
		}
		return res;
	}

	private CommandResponse addOrUpdateGroup(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}
			if (getDisplayFlag() < 2) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			UserInfo userInfo = req.getUserInfo();

			// groupId 0, the default when the key is absent, means create a new group; any other
			// value updates that group.
			int groupId = MapUtils.getInteger(data, "groupId", new Integer(0)).intValue();
			String groupName = MapUtils.getString(data, "groupName", "");
			String remark = MapUtils.getString(data, "remark", "");

			Map gVO = new HashMap();
			gVO.put("groupId", Integer.valueOf(groupId));
			gVO.put("groupname", groupName);
			gVO.put("remark", remark);
			// The modifying user's id is parsed from UserInfo as an int; a non-numeric id throws
			// NumberFormatException, which the catch turns into an exception response.
			gVO.put("modifyperson", Integer.valueOf(Integer.parseInt(userInfo.getUserID())));
			// For a new group the returned id is the freshly generated one, which is sent back so
			// the caller can go on editing that group.
			groupId = insertOrUpdateUserGroup(this.dbm, gVO);
			HashMap resultMap = new HashMap();
			resultMap.put("groupId", Integer.valueOf(groupId));
			res.setData(resultMap);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("流程组保存失败！" + e.getMessage());
		}
		return res;
	}

	private CommandResponse removeGroupUsers(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}
			if (getDisplayFlag() < 2) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			int groupId = MapUtils.getInteger(data, "groupId", Integer.valueOf(0)).intValue();
			// Member changes need an existing group, so id 0 is rejected before any SQL runs.
			if (groupId == 0)
				throw new CommandException("无法获取流程用户组信息，请重新编辑！");

			List userList = (List) data.get("userList");
			// A null userList throws NullPointerException and ends in the catch; an empty list
			// does no database work and opens no transaction.
			if (userList.size() > 0) {
				this.dbm.setAutoCommit(false);
				deleteGroupUsers(this.dbm, groupId, userList);

				if (!this.dbm.conn.getAutoCommit())
					this.dbm.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (!this.dbm.conn.getAutoCommit())
					this.dbm.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
				this.iLogger.error("事务回滚失败！" + e1.getMessage());
			}
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("删除失败！" + e.getMessage());
		} finally {
			try {
				if ((!this.dbm.conn.isClosed()) && (!this.dbm.conn.getAutoCommit()))
					this.dbm.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
				this.iLogger.error("重置autoCommit失败！" + e.getMessage());
			}
		}
		return res;
	}

	private CommandResponse addGroupUsers(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}
			if (getDisplayFlag() < 2) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			int groupId = MapUtils.getInteger(data, "groupId", Integer.valueOf(0)).intValue();
			if (groupId == 0)
				throw new CommandException("无法获取流程用户组信息，请重新编辑！");

			List userList = (List) data.get("userList");
			// Only a non-empty list opens a transaction, so an empty selection returns success
			// without touching dbm.
			if (userList.size() > 0) {
				this.dbm.setAutoCommit(false);
				saveNewGroupUsers(this.dbm, groupId, userList);

				if (!this.dbm.conn.getAutoCommit())
					this.dbm.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (!this.dbm.conn.getAutoCommit())
					this.dbm.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
				this.iLogger.error("事务回滚失败！" + e1.getMessage());
			}
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("保存失败！" + e.getMessage());
		} finally {
			try {
				if ((!this.dbm.conn.isClosed()) && (!this.dbm.conn.getAutoCommit()))
					this.dbm.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
				this.iLogger.error("重置autoCommit失败！" + e.getMessage());
			}
		}
		return res;
	}

	/**
	 * Only checks read permission; the empty data map is set even after a failure, so the page
	 * always receives a map.
	 */
	private CommandResponse toSearchPage(Command cmd) throws CommandException {
		CommandResponse res = new CommandResponse();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("保存失败！" + e.getMessage());
		}

		res.setData(new HashMap());
		return res;
	}

	private CommandResponse searchGroup(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			// Each absent filter becomes an empty string, which searchUserGroup treats as no
			// condition.
			HashMap paramsVO = new HashMap();
			paramsVO.put("groupName", MapUtils.getString(data, "groupName", ""));
			paramsVO.put("containUserName", MapUtils.getString(data, "containUserName", ""));
			paramsVO.put("containUserCode", MapUtils.getString(data, "containUserCode", ""));
			paramsVO.put("isUsed", MapUtils.getString(data, "isUsed", ""));

			// The results are added to the request's own map and that map is returned, so the
			// submitted filters come back alongside groupList.
			data.put("groupList", searchUserGroup(this.dbm, paramsVO));
			res.setData(data);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("查询失败！" + e.getMessage());
		}
		return res;
	}

	private CommandResponse getGroupList(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		HashMap data = req.getData();
		try {
			if (getDisplayFlag() < 1) {
				throw new CommandException("您没有该模块的操作权限！请与管理员联系。");
			}

			// As with searchGroup, the request map is reused as the response data with the full
			// list of non-deleted groups added.
			data.put("groupList", getUserGroupList(this.dbm));
			res.setData(data);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage());
			res.setIsException(true);
			res.setRetMsg("查询失败！" + e.getMessage());
		}

		return res;
	}

	/**
	 * Adds members one by one, skipping any user already in the group, so resubmitting an existing
	 * member is harmless. Each inserted row gets sequencekey i+1, its position in the submitted
	 * list: for userIds [4, 9] with 4 already a member, only 9 is inserted, with sequencekey 2.
	 */
	private void saveNewGroupUsers(DBManager dbm, int groupId, List userIds) throws Exception {
		String sqlSt = "";
		try {
			for (int i = 0; i < userIds.size(); i++) {
				// Elements must be Integer objects; any other type throws ClassCastException,
				// which is logged and rethrown.
				int userId = ((Integer) userIds.get(i)).intValue();
				sqlSt = "select count(1) from obj_wfgroupuser where groupid=" + groupId + " and userid=" + userId;
				int rowCount = dbm.executeQueryInt(sqlSt);
				if (rowCount <= 0) {
					sqlSt = "insert into obj_wfgroupuser (groupid,userid,sequencekey) values(" + groupId + "," + userId + "," + (i + 1) + ")";
					dbm.insert(sqlSt);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error("Erroe occur while saveNewGroupUsers.Sql String is:" + sqlSt + ", and Exception info is:" + e.toString());
			throw e;
		}
	}

	/**
	 * Soft-deletes groups, but only when none of them is referenced by a workflow step. A step
	 * refers to groups when initusertype is 3 and inituserid holds a comma-separated id list.
	 */
	private void delGroupsFromDB(DBManager dbm, List groupList) throws Exception {
		String sqlStr = "";
		StringBuffer canDelGroupIds = new StringBuffer();
		StringBuffer cannotDelGroupIds = new StringBuffer();
		StringBuffer groupNames = new StringBuffer();
		try {
			for (int i = 0; i < groupList.size(); i++) {
				int groupId = 0;
				groupId = ((Integer) groupList.get(i)).intValue();
				// Both the stored list and the id are wrapped in commas before matching, so id 5
				// matches ",3,5,7," but not ",15,", which a plain substring test would.
				sqlStr = "select count(1) from cfg_wfstep_user where initusertype=3 and  concat(concat(',', inituserid), ',') like concat(concat('%,', '" + groupId + "'), ',%')";
				int rowCount = dbm.executeQueryInt(sqlStr);
				if (rowCount > 0)
					cannotDelGroupIds.append(groupId + ",");
				else {
					canDelGroupIds.append(groupList.get(i).toString() + ",");
				}
			}
			// If any selected group is referenced, their names are gathered and an exception is
			// thrown before the update, so none of the selected groups is deleted, not even the
			// unreferenced ones.
			if (cannotDelGroupIds.length() > 0) {
				// Drops the trailing comma: "3,8," becomes "3,8", ready for the IN list.
				cannotDelGroupIds.deleteCharAt(cannotDelGroupIds.length() - 1);
				sqlStr = "select groupname from obj_wfgroup where groupid in (" + cannotDelGroupIds + ")";
				Vector rs = dbm.executeQueryVector3(sqlStr);
				String groupName = null;
				for (int i = 0; i < rs.size(); i++) {
					Hashtable ht = (Hashtable) rs.get(i);
					// Each result row is read under the upper-case column key, and every name is
					// quoted, giving for example "A","B" in the message.
					groupNames.append("\"" + MapUtils.getString(ht, "groupName".toUpperCase(), "") + "\",");
				}
				groupNames.deleteCharAt(groupNames.length() - 1);
				throw new RuntimeException("删除失败！名称为：" + groupNames + "的组已经被流程引用，无法删除。请重新选择！");
			}
			if (canDelGroupIds.length() > 0) {
				canDelGroupIds.deleteCharAt(canDelGroupIds.length() - 1);
			}
			// Setting delflag to 1 keeps the row; every read query filters on delflag=0, so the
			// group simply disappears from lists.
			sqlStr = "update obj_wfgroup set delflag=1 where groupid in(" + canDelGroupIds + ")";
			dbm.delete(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error("Erroe occur while delGroupsFromDB:sql String is:" + sqlStr + "; and Exception info is:" + e.toString());
			throw e;
		}
	}

	/**
	 * Removes the listed users from one group in a single statement; each element's toString forms
	 * the IN list, so users [3, 8] give "userid in(3,8)".
	 */
	private void deleteGroupUsers(DBManager dbm, int groupId, List userList) throws Exception {
		StringBuffer userIds = new StringBuffer();
		for (int i = 0; i < userList.size(); i++) {
			userIds.append(userList.get(i).toString() + ",");
		}
		// Removes the trailing comma left by the loop.
		if (userIds.length() > 0)
			userIds.deleteCharAt(userIds.length() - 1);
		try {
			dbm.delete("delete from obj_wfgroupuser where groupid=" + groupId + " and userid in(" + userIds + ")");
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error("Erroe occur while deleteGroupUsers.Sql String is:" + "delete from obj_wfgroupuser where groupid=" + groupId + " and userid in(" + userIds + ")" + ", and Exception info is:" + e.toString());
			throw e;
		}
	}

	/**
	 * Returns the group's row, including the modifier's user name from org_userinfo, as a
	 * Hashtable. Id 0 gives an empty table; a deleted or unknown id leaves result null.
	 */
	private Hashtable getGroupBaseInfo(DBManager dbm, int groupId) throws Exception {
		Hashtable result = null;

		if (groupId == 0) {
			return new Hashtable();
		}

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select groupid, groupname, remark, modifydate, modifyperson, ");
		sqlBuffer.append("(select username from org_userinfo where userid=obj_wfgroup.modifyperson) modifypersonName, ");
		sqlBuffer.append("delflag from obj_wfgroup where groupid=" + groupId + " and delflag=0");
		try {
			Vector rs = dbm.executeQueryVector3(sqlBuffer.toString());
			if (rs != null) {
				Iterator iterator = rs.iterator();
				Hashtable hb = null;
				// At most one row is expected per group id; if several came back, the last one
				// would win.
				while (iterator.hasNext()) {
					hb = (Hashtable) iterator.next();
					result = hb;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error("Erroe occur while getGroupBaseInfo:sql String is:" + sqlBuffer.toString() + " and Exception info is:" + e.toString());
			throw e;
		}
		return result;
	}

	/**
	 * Lists a group's members with user name, employee code and their attached department's name
	 * and owner. Members of a soft-deleted group are not returned, because the join also filters
	 * on the group's delflag.
	 */
	private List getGroupUsersList(DBManager dbm, int groupId) throws Exception {
		List result = null;
		if (groupId == 0) {
			return new Vector();
		}

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(" select c.userid, c.username, c.employeecode ");

		sqlBuffer.append(",(select departmentname from dpt_department where departmentid=c.attachdepartmentid) departmentname ");

		sqlBuffer.append(",(select departmentowner from dpt_department where departmentid=c.attachdepartmentid) departmentowner ");

		sqlBuffer.append(" ,sequencekey ");

		sqlBuffer.append(" from obj_wfgroup a ");
		sqlBuffer.append(" inner join obj_wfgroupuser b on a.groupid=b.groupid");
		sqlBuffer.append(" inner join org_userInfo c on b.userid=c.userid");
		sqlBuffer.append(" where a.groupid=" + groupId + " and a.delflag=0");
		// Sorted first by sequencekey, then by user name, so members sharing a key still appear in
		// a stable order.
		sqlBuffer.append(" order by sequencekey,c.username");
		try {
			result = dbm.executeQueryVector3(sqlBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error("Erroe occur while getGroupUsersList:sql String is:" + sqlBuffer.toString() + " and Exception info is:" + e.toString());
			throw e;
		}
		return result;
	}

	/**
	 * Inserts a new group when groupId is 0 and otherwise updates the existing one, returning the
	 * group id either way. Group names must be unique among non-deleted groups.
	 */
	private int insertOrUpdateUserGroup(DBManager dbm, Map map) throws Exception {
		int groupId = MapUtils.getInteger(map, "groupId", new Integer(0)).intValue();
		String groupName = MapUtils.getString(map, "groupname", "");
		String remark = MapUtils.getString(map, "remark", "");
		int modifyPerson = MapUtils.getInteger(map, "modifyperson", new Integer(0)).intValue();

		int rowCount = 0;
		String sqlStr = "";

		if (groupId == 0) {
			// Single quotes are doubled for the SQL literal, so O'Neil is compared as 'O''Neil'.
			sqlStr = "select count(1) from obj_wfgroup where delflag=0 and groupname='" + groupName.replace("'", "''") + "'";
			rowCount = dbm.executeQueryInt(sqlStr);

			if (rowCount > 0) {
				throw new RuntimeException("组名：\"" + groupName + "\"已经存在。");
			}
			// The insert and the update both take their four parameters in the same order, name,
			// remark, modifier and group id, so one binding block below serves both statements.
			sqlStr = "insert into obj_wfgroup(groupname, remark, modifydate, modifyperson, delflag, groupid) values(?,?,sysdate,?,0,?)";
		} else {
			// On update the group's own row is excluded, so saving a group under its current name
			// is not a clash.
			sqlStr = "select count(1) from obj_wfgroup where delflag=0 and groupid!=" + groupId + " and groupname='" + groupName.replace("'", "''") + "'";
			rowCount = dbm.executeQueryInt(sqlStr);
			if (rowCount > 0) {
				throw new RuntimeException("组名：\"" + groupName + "\"已经存在。");
			}
			// The update also resets delflag to 0, so saving a soft-deleted group id brings it
			// back.
			sqlStr = "update obj_wfgroup set groupname=?, remark=?, modifydate=sysdate, modifyperson=?, delflag=0  where groupid=?";
		}
		try {
			if (groupId == 0) {
				// A new id is fetched from UIDGenerator under the "wf_usergroup" key only after
				// the duplicate check has passed.
				groupId = new Long(new UIDGenerator().getNewID(dbm, "wf_usergroup")).intValue();
			}
			dbm.creatPrepareStatement(sqlStr);
			dbm.prepstmt.setString(1, groupName);
			dbm.prepstmt.setString(2, remark);
			dbm.prepstmt.setInt(3, modifyPerson);
			dbm.prepstmt.setInt(4, groupId);
			dbm.prepstmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			this.iLogger.error("Erroe occur while insertOrUpdateUserGroup.Sql String is:" + sqlStr.toString() + ", and Exception info is:" + e.toString());
			throw e;
		} finally {
			// The statement is closed whether the execute succeeded or failed.
			closeStatement(dbm.prepstmt);
		}
		return groupId;
	}

	private void saveGroupUsers(DBManager dbm, int groupId, List userIds) throws Exception {
		if (groupId == 0) {
			throw new RuntimeException("groupid can not be 0!");
		}

		String sql = "delete from obj_wfgroupuser where groupid=" + groupId;
		try {
			dbm.delete(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			this.iLogger.debug("删除原有数据失败！" + e.getMessage() + " SQL: " + sql);
			throw e;
		}

		sql = "insert into obj_wfgroupuser(groupid, userid) values(" + groupId + ",?)";
		try {
			dbm.creatPrepareStatement(sql);
			int userId = 0;
			Iterator iterator = userIds.iterator();
			while (iterator.hasNext()) {
				userId = ((Integer) iterator.next()).intValue();
				dbm.prepstmt.setInt(1, userId);
				dbm.prepstmt.execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage() + " SQL: " + sql);
			throw e;
		} finally {
			closeStatement(dbm.prepstmt);
		}
	}

	/**
	 * Builds an optional filter for each non-empty parameter and returns matching non-deleted
	 * groups ordered by name. An isUsed value other than the in-use or unused constants adds no
	 * usage filter.
	 */
	private List searchUserGroup(DBManager dbm, Map paramsVO) throws Exception {
		List rs = null;

		StringBuffer conditionStr = new StringBuffer();
		String groupName = MapUtils.getString(paramsVO, "groupName", "");
		String containUserName = MapUtils.getString(paramsVO, "containUserName", "");
		String containUserCode = MapUtils.getString(paramsVO, "containUserCode", "");
		String isUsed = MapUtils.getString(paramsVO, "isUsed", "");

		if (!"".equals(groupName)) {
			// Name filters are substring matches; quotes are doubled just as in
			// insertOrUpdateUserGroup.
			conditionStr.append(" and a.groupName like '%" + groupName.replace("'", "''") + "%'");
		}

		if (!"".equals(containUserName)) {
			// The member filters test b.userid from the left join, so once either is set, groups
			// with no members cannot match.
			conditionStr.append(" and b.userid in(select userid from org_userinfo where userName like '%" + containUserName.replace("'", "''") + "%')");
		}

		if (!"".equals(containUserCode)) {
			conditionStr.append(" and b.userid in(select userid from org_userinfo where employeecode like '%" + containUserCode.replace("'", "''") + "%')");
		}

		if (SEARCHCONDITION_UNUSE.equals(isUsed)) {
			// Uses the same comma-wrapped matching as delGroupsFromDB, with the group id converted
			// by to_char, to keep only groups that no workflow step references.
			conditionStr.append(" and not exists(select null from cfg_wfstep_user  where initusertype=3 and concat(concat(',', inituserid), ',') like concat(concat('%,', to_char(a.groupid)), ',%'))");
		}

		if (SEARCHCONDITION_INUSE.equals(isUsed)) {
			conditionStr.append(" and exists(select null from cfg_wfstep_user  where initusertype=3 and concat(concat(',', inituserid), ',') like concat(concat('%,', to_char(a.groupid)), ',%'))");
		}

		String sql = "";
		try {
			// The left join yields one row per member, so distinct collapses them back to one row
			// per group; groups with no members still appear through the left join.
			sql = "select distinct a.groupid, a.groupname, a.remark, a.modifydate, a.modifyperson, (select username from org_userinfo where userid=a.modifyperson) modifypersonName, a.delflag from obj_wfgroup a left join obj_wfgroupuser b on b.groupid=a.groupid where a.delflag=0 " + conditionStr + " order by a.groupname asc";
			rs = dbm.executeQueryVector3(sql);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage() + " SQL: " + sql);
			throw e;
		}
		return rs;
	}

	private List getUserGroupList(DBManager dbm) throws Exception {
		List result = null;

		String sql = "";
		try {
			// Returns all non-deleted groups with the modifier's user name, ordered by group name.
			sql = "select groupid, groupname, remark, modifydate, modifyperson, (select username from org_userinfo where userid=obj_wfgroup.modifyperson) modifypersonName, delflag from obj_wfgroup where delflag=0 order by groupname asc";
			result = dbm.executeQueryVector3(sql);
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage() + " SQL: " + sql);
			throw e;
		}
		return result;
	}

	/**
	 * Rewrites each member's sequencekey from the order decoded by resolveSequenceStr and runs all
	 * updates as one batch. Keys written here start at 0, while saveNewGroupUsers starts at 1;
	 * both sort the same way.
	 */
	private String sortUser(DBManager dbm, String sequenceStr, String groupId) throws Exception {
		String result = "false";
		String sql = "update obj_wfgroupuser set sequencekey=[sequencekey] where groupid=[groupid] and userid=[userid]";
		List sqlList = new ArrayList();
		try {
			// A null or non-numeric groupId throws before any SQL is built.
			int numericGroupId = Integer.parseInt(groupId.trim());
			int[] sequence = resolveSequenceStr(sequenceStr);
			for (int i = 0; i < sequence.length; i++) {
				// Array index i becomes the new sequencekey: for the order [7, 12], user 7 gets 0
				// and user 12 gets 1.
				sqlList.add(sql.replace("[sequencekey]", String.valueOf(i)).replace("[groupid]", String.valueOf(numericGroupId)).replace("[userid]", String.valueOf(sequence[i])));
			}
			dbm.executeBatch(sqlList);
			result = "true";
		} catch (Exception e) {
			e.printStackTrace();
			this.iLogger.error(e.getMessage() + " SQL: " + sql);
			throw e;
		}
		return result;
	}

	/**
	 * Decodes "userId:position" pairs into an array indexed by position minus 1. For "12:2,7:1"
	 * the array has length 2, user 12 is placed at index 1 and user 7 at index 0, giving [7, 12].
	 * Positions must be distinct and between 1 and the pair count: a larger value throws
	 * ArrayIndexOutOfBoundsException, and a repeated one overwrites a slot and leaves another at
	 * 0.
	 */
	private int[] resolveSequenceStr(String sequence) throws Exception {
		String[] s_sequence = sequence.split(",");
		String[] userSValue = null;
		int[] userIds = new int[s_sequence.length];
		int userId = 0;
		int sequenceKey = 0;

		for (int i = 0; i < userIds.length; i++) {
			userSValue = s_sequence[i].split(":");
			userId = Integer.parseInt(userSValue[0]);
			sequenceKey = Integer.parseInt(userSValue[1]);
			userIds[(sequenceKey - 1)] = userId;
		}
		return userIds;
	}

	private int getNewId(DBManager dbm, String uidName, int count) throws Exception {
		dbm.update("update uidgenerator set uidvalue=uidvalue+" + count + " where uidname like '" + uidName + "'");
		return dbm.executeQueryInt("select uidvalue from uidgenerator where uidname like '" + uidName + "'");
	}

	/**
	 * Closes a statement quietly; a close failure is logged rather than thrown, so a call from a
	 * finally block cannot replace the exception already being thrown.
	 */
	private void closeStatement(Statement stmt) {
		try {
			// A null statement, or one whose connection is already closed, is skipped.
			if ((stmt == null) || (stmt.getConnection().isClosed()))
				return;
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			this.iLogger.error("Close PreparedStatement false! Reason: " + e.getMessage());
		}
	}
}
