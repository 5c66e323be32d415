/*
 * Manages user groups that belong to an (objecttype, objectid) pair, and their members, by
 * building SQL text and running it through the shared DBManager. Group rows live in filemgr_group
 * and membership rows in filemgr_group_user, which the read methods join to org_userinfo to show
 * names and employee codes. New group ids come from UIDGenerator under the "groupID" key. String
 * values pass through escapeSql while numeric arguments are appended as they are. delGroupFlag
 * reports whether any file or folder ACL row still refers to a group, and delGroup removes the
 * group row together with its file ACL rows.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.fileManage.vo.GroupInfo;
import com.galnevia.process.system.fileManage.vo.GroupUserInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupUserService {
	/**
	 * Supplied once by the constructor and used by every query, so the instance cannot work
	 * without it.
	 */
	private DBManager dbm = null;

	public GroupUserService(DBManager dbm) {
		this.dbm = dbm;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote keeps a value such as O'Neil inside its quoted SQL literal as
		// O''Neil; null is returned as null, which StringBuffer.append then writes as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 方法说明：produce new id.
	 * 
	 * @return int: new id.
	 */
	private int getNewID() throws Exception {
		UIDGenerator idGen = new UIDGenerator();
		StringBuffer temp = new StringBuffer();
		// The generated id goes through a buffer and Integer.parseInt, so a value that is not
		// numeric or that exceeds the int range throws NumberFormatException before anything is
		// inserted.
		temp.append(idGen.getNewID(dbm, "groupID"));
		return Integer.parseInt(temp.toString());
	}

	/**
	 * 方法说明：增加用户组一条记录.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupname 		
	 * @param description 		
	 * @return int 				插入数据组ID
	 */
	public int addGroup(int objecttype, int objectid, String groupname, String description) throws Exception {
		// The id is taken before the insert and returned so that the caller can attach members to
		// the new group.
		int groupid = getNewID();
		StringBuffer temp = new StringBuffer();
		temp.append("insert into filemgr_group(objecttype,objectid,groupid,groupname,description,delflag)");
		temp.append(" values(");
		temp.append(objecttype);
		temp.append(",").append(objectid);
		temp.append(",").append(groupid);
		temp.append(",").append("'").append(escapeSql(groupname)).append("'");
		temp.append(",").append("'").append(escapeSql(description)).append("'");
		// delflag is always written as 1 for new groups; the list query sorts on this column
		// first.
		temp.append(",1");
		temp.append(")");
		dbm.insert(temp.toString());
		return groupid;
	}

	/**
	 * 方法说明：删除用户组一条记录.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupid 			
	 * @return none
	 */
	public void delGroup(int objecttype, int objectid, int groupid) throws Exception {
		// 删除用户组
		List sqls = new ArrayList();
		// Both deletes go into one batch: the group row, and the file ACL rows that grant to this
		// group, marked by grouporuser=1 with aclid holding the group id.
		sqls.add("delete from filemgr_group where objecttype=" + objecttype + " and objectid=" + objectid
				+ " and groupid=" + groupid);
		sqls.add("delete from filemgr_acl where objecttype=" + objecttype + " and objectid=" + objectid
				+ " and grouporuser=1 and aclid=" + groupid);
		dbm.executeBatch(sqls);
	}

	/**
	 * 方法说明：更新用户组一条记录.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupid 			
	 * @param groupname	 		
	 * @param description 		
	 * @return none
	 */
	public void uptGroup(int objecttype, int objectid, int groupid, String groupname, String description)
			throws Exception {
		StringBuffer temp = new StringBuffer();
		temp.append("update filemgr_group set groupname='").append(escapeSql(groupname)).append("'");
		temp.append(",description='").append(escapeSql(description)).append("'");
		temp.append(" where objecttype=").append(objecttype);
		temp.append(" and objectid=").append(objectid);
		temp.append(" and groupid=").append(groupid);
		dbm.update(temp.toString());
	}

	/**
	 * 方法说明：用户组列表.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @return ArrayList 		用户组列表
	 */
	public List getGroupList(int objecttype, int objectid) throws Exception {
		List glist = new ArrayList();
		StringBuffer temp = new StringBuffer();
		// Rows whose objectid is -1 are listed for every object of the given type, next to the
		// object's own groups.
		temp.append(
				"select groupid,groupname,description,delflag from filemgr_group where objecttype=").append(
				objecttype).append(" and (objectid=-1 or objectid=").append(objectid).append(")");
		temp.append(" order by delflag,groupname");
		// Each row comes back as a Hashtable, and the code reads it with upper-case column names
		// as keys.
		Vector group = dbm.executeQueryVector3(temp.toString());
		for (Object row : group) {
			Hashtable ht = (Hashtable) row;
			GroupInfo groupInfo = new GroupInfo();

			groupInfo.groupid = Integer.parseInt(ht.get("GROUPID").toString());
			groupInfo.groupname = ht.get("GROUPNAME").toString();
			groupInfo.description = ht.get("DESCRIPTION").toString();
			groupInfo.delflag = Integer.parseInt(ht.get("DELFLAG").toString());
			StringBuffer groupMember = new StringBuffer();
			StringBuffer temp_s = new StringBuffer();
			// The member query filters on the passed objectid, not -1, so a group stored under -1
			// shows only the members recorded for this particular object.
			temp_s
					.append(
							"select b.userid,b.username,b.EmployeeCode,NVL((SELECT d.departmentowner FROM dpt_department d WHERE d.departmentid=b.AttachDepartmentID),'') depart")
					.append(
							", NVL((SELECT r.name from cfg_resourcetype r where r.resourcetypeid=b.resourcetypeid),'') name from filemgr_group_user a, org_userinfo b")
					.append(" where a.objecttype=").append(objecttype).append(" and a.objectid=")
					.append(objectid);
			temp_s.append(" and a.groupid=").append(groupInfo.groupid);
			temp_s.append(" and b.userid=a.userid ");
			temp_s.append(" order by b.username,b.EmployeeCode");
			Vector member = dbm.executeQueryVector3(temp_s.toString());
			for (Object memberRow : member) {
				Hashtable m_ht = (Hashtable) memberRow;
				GroupUserInfo userInfo = new GroupUserInfo();
				userInfo.userid = Integer.parseInt(m_ht.get("USERID").toString());
				userInfo.name = m_ht.get("USERNAME").toString();
				userInfo.code = m_ht.get("EMPLOYEECODE").toString();
				userInfo.department = m_ht.get("DEPART").toString();
				userInfo.restype = m_ht.get("NAME").toString();
				// Members are joined as name(code) with commas, in username then code order; users
				// A with code 001 and B with code 002 give "A(001),B(002)".
				if (groupMember.length() > 0)
					groupMember.append(",");
				groupMember.append(userInfo.name).append("(");
				groupMember.append(userInfo.code).append(")");
			}
			groupInfo.member = groupMember.toString();
			glist.add(groupInfo);
		}

		return glist;
	}

	/**
	 * 方法说明：取得某一用户组信息.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupid 			
	 * @return GroupInfo		用户组信息
	 */
	public GroupInfo getGroupInfo(int objecttype, int objectid, int groupid) throws Exception {
		// When no row matches, this empty GroupInfo with default field values is returned instead
		// of null.
		GroupInfo groupInfo = new GroupInfo();

		StringBuffer temp = new StringBuffer();
		temp.append("select groupid,groupname,description,delflag from filemgr_group where objecttype=").append(
				objecttype).append(" and objectid=").append(objectid);
		temp.append(" and groupid=").append(groupid);
		temp.append(" order by delflag,groupname");
		// Unlike getGroupList, this query matches objectid exactly, so a group stored under -1 is
		// found only when -1 is passed.
		Vector group = dbm.executeQueryVector3(temp.toString());
		for (Object row : group) {
			Hashtable ht = (Hashtable) row;
			groupInfo.groupid = Integer.parseInt(ht.get("GROUPID").toString());
			groupInfo.groupname = ht.get("GROUPNAME").toString();
			groupInfo.description = ht.get("DESCRIPTION").toString();
			groupInfo.delflag = Integer.parseInt(ht.get("DELFLAG").toString());

			StringBuffer groupMember = new StringBuffer();
			StringBuffer temp_s = new StringBuffer();
			temp_s
					.append(
							"select b.userid,b.username,b.EmployeeCode,NVL((SELECT d.departmentowner FROM dpt_department d where d.departmentid=b.AttachDepartmentID),'') depart")
					.append(
							", NVL((SELECT r.name from cfg_resourcetype r where r.resourcetypeid=b.resourcetypeid),'') name from filemgr_group_user a, org_userinfo b")
					.append(" where a.objecttype=").append(objecttype).append(" and a.objectid=")
					.append(objectid);
			temp_s.append(" and a.groupid=").append(groupInfo.groupid);
			temp_s.append(" and b.userid=a.userid ");
			temp_s.append(" order by b.username,b.EmployeeCode");

			Vector member = dbm.executeQueryVector3(temp_s.toString());
			for (Object memberRow : member) {
				Hashtable m_ht = (Hashtable) memberRow;
				GroupUserInfo userInfo = new GroupUserInfo();
				userInfo.userid = Integer.parseInt(m_ht.get("USERID").toString());
				userInfo.name = m_ht.get("USERNAME").toString();
				userInfo.code = m_ht.get("EMPLOYEECODE").toString();
				userInfo.department = m_ht.get("DEPART").toString();
				userInfo.restype = m_ht.get("NAME").toString();
				if (groupMember.length() > 0)
					groupMember.append(",");
				groupMember.append(userInfo.name).append("(");
				groupMember.append(userInfo.code).append(")");
				// Unlike the list method, this one also fills the group's member objects as well
				// as the summary string.
				groupInfo.addMember(userInfo);
			}
			groupInfo.member = groupMember.toString();
		}

		return groupInfo;
	}

	/**
	 * 方法说明：增加用户组用户关系.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupid	 		
	 * @param userids 			
	 * @return  none				
	 */
	public void addGroupUser(int objecttype, int objectid, int groupid, List userids) throws Exception {
		List sqls = new ArrayList();
		Iterator ite = userids.iterator();
		while (ite.hasNext()) {
			// Each element of userids must be a String holding an integer; any other type throws
			// ClassCastException and text that is not numeric throws NumberFormatException.
			int userid = Integer.parseInt((String) ite.next());
			// 判断用户是否已加入用户组
			StringBuilder check_sql = new StringBuilder();
			check_sql.append("select count(1) from filemgr_group_user where objecttype=")
					.append(objecttype).append(" and objectid=").append(objectid).append("")
					.append(" and groupid=").append(groupid).append(" and userid=").append(userid);
			int user_count = dbm.executeQueryInt(check_sql.toString());
			// Users who are already members and ids below 1 are skipped. The inserts run only
			// after the loop, so an id repeated in userids passes this check each time and
			// produces one insert per occurrence.
			if (user_count > 0 || userid < 1) {
				continue;
			}
			StringBuffer temp = new StringBuffer();
			temp.append(
					"insert into filemgr_group_user(objecttype,objectid,groupid,userid)").append(" values(");
			temp.append(objecttype);
			temp.append(",").append(objectid);
			temp.append(",").append(groupid);
			temp.append(",").append(userid);
			temp.append(")");
			sqls.add(temp.toString());
		}
		// Runs every insert together; the list is empty when all the users were skipped.
		dbm.executeBatch(sqls);
	}

	/**
	 * 方法说明：删除用户组用户关系.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupid	 		
	 * @param userids 			
	 * @return  none				
	 */
	public void delGroupUser(int objecttype, int objectid, int groupid, List userids) throws Exception {
		List sqls = new ArrayList();
		for (Iterator i = userids.iterator(); i.hasNext();) {
			// Same String requirement as addGroupUser; a user who is not a member matches no row,
			// so the delete changes nothing.
			int userid = Integer.parseInt((String) i.next());
			StringBuffer temp = new StringBuffer();
			temp.append("delete from filemgr_group_user");
			temp.append(" where objecttype=").append(objecttype);
			temp.append(" and objectid=").append(objectid);
			temp.append(" and groupid=").append(groupid);
			temp.append(" and userid=").append(userid);
			sqls.add(temp.toString());
		}
		dbm.executeBatch(sqls);
	}

	/**
	 * 方法说明：能否删除用户组判断.
	 * 
	 * @param objecttype		
	 * @param objectid 			
	 * @param groupid	 		
	 * @return boolean 			是否可删除
	 */
	public boolean delGroupFlag(int objecttype, int objectid, int groupid) throws Exception {
		boolean flag = false;
		// 检查文件ACL关系
		StringBuffer temp = new StringBuffer();
		// Counts the file ACL rows that grant access to this group.
		temp.append("select count(*) from filemgr_acl where objecttype=").append(objecttype);
		temp.append(" and objectid=").append(objectid);
		temp.append(" and grouporuser=1 and aclid=").append(groupid);
		int acl_count = dbm.executeQueryInt(temp.toString());
		temp.setLength(0);
		// 检查文件夹ACL关系
		temp.append("select count(*) from foldemgr_acl where objecttype=").append(objecttype);
		temp.append(" and objectid=").append(objectid);
		temp.append(" and grouporuser=1 and aclid=").append(groupid);
		int folderacl_count = dbm.executeQueryInt(temp.toString());
		// Deletion is allowed only when neither table has a row that refers to the group.
		if (acl_count == 0 && folderacl_count == 0) {
			flag = true;
		}
		return flag;
	}
}
