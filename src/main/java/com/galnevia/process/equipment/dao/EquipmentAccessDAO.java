/*
 * Maintains visitor rows of eq_equipmentaccess for one equipment group: batch deletion, guarded
 * insertion that also queues a notification message, and a listing joined with user and role data.
 * Every SQL statement is built by string concatenation, with group ids parsed through toId.
 * Non-numeric ids therefore fail before any statement runs.
 */
package com.galnevia.process.equipment.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.equipment.vo.RoleAccessVO;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class EquipmentAccessDAO {
	private static ILogger log = LoggerManager.getInstance().create(EquipmentAccessDAO.class.getName());
	private List sqlBatch = new ArrayList();
	
	/**
	 * Each entry must look like "userid;roleid"; an entry without a ';' throws
	 * ArrayIndexOutOfBoundsException, and all deletes run together in one batch.
	 */
	public void delVisitorAccess(DBManager dbm, String equipmentGroupID, String[] roleAccesses) throws SQLException, Exception {
		List sql=new ArrayList();
		StringBuffer buf = new StringBuffer();
		long groupId = toId(equipmentGroupID);
		for(int index=0; index<roleAccesses.length; index++)
		{
			buf.append("delete from eq_equipmentaccess where equipmentgroupID="+groupId );
			String[] str = roleAccesses[index].split(";");
			buf.append(" and roleid="+toId(str[1]));
			buf.append(" and userid="+toId(str[0]));
			sql.add(buf.toString());
			// Clearing the buffer keeps each entry a separate delete statement instead of
			// concatenating them.
			buf.delete(0, buf.length());
		}
		dbm.executeBatch(sql);
	}
	public void addVisitorAccess(DBManager dbm, String equipmentGroupID, RoleAccessVO access) throws Exception
	{
		Date currDate= Calendar.getInstance().getTime();
		StringBuffer buf = new StringBuffer();
		LicenseVO vo = new SystemDAO().getusers(dbm);
		String modulenum="0";
		// Looks up the licensed user count for the 设备资源管理 (equipment resource management) module,
		// and if no module matches, the limit stays "0".
		for(int i=0;i<GlobalVariable.global_moudlelist.size();i++)
		{
			LicenseModuleVO licenseModuleVO = (LicenseModuleVO)GlobalVariable.global_moudlelist.get(i);
			if(licenseModuleVO.moduleName.equals("设备资源管理"))
			{
				modulenum=licenseModuleVO.moduleNum;
				break;
			}
		}
			// With a limit of 5 and 5 users already counted, 5 < 6 throws, unless this user is
			// already in the device-user list and so adds nothing to the count.
			if(Integer.parseInt(modulenum)<vo.getDeviceUser()+1&&!vo.getDeviceUserIdVector().contains(String.valueOf(access.getUserID()))){
				throw new Exception("设备资源管理用户总数超过允许最大设备资源管理用户数.");
		}
		long groupId = toId(equipmentGroupID);
		// An existing identical group/role/user row makes the call return silently, so nothing is
		// inserted and no message is sent.
		if (dbm.executeQueryInt("select count(*) from eq_equipmentaccess where equipmentgroupID="+groupId
				+ " and roleid="+access.getRoleID()+" and userid="+access.getUserID())>0){
			return;
		}
		buf.append("insert into eq_equipmentaccess(equipmentgroupID, roleid, userid, accesstype, modifydate, modifyperson)");
		buf.append(" VALUES(");
		buf.append(groupId);
		buf.append(" ,"+access.getRoleID());
		buf.append(" ,"+access.getUserID());
		buf.append(" ,"+access.getAccessType());
		buf.append(" , "+DateUtil.convertDate(DateUtil2.toString(currDate, true))+"");
		buf.append(" ,"+access.getModifyPerson());
		buf.append(")");
		log.debug(buf);
		List sql=new ArrayList();
		sql.add(buf.toString());
		// The message parameters give the grantee a role type of visitor, the role name and the
		// equipment group name.
		Hashtable param=new Hashtable(); //向被授予者发送一条消息
		String rolename = dbm.executeQueryString("select roleName from org_role where roleid='"+access.getRoleID()+"'");
		param.put("角色类型", "访客");
		param.put("角色", rolename);
		rolename = dbm.executeQueryString("select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupid='"+groupId+"'");
		param.put("业务对象", rolename);
		// The message statements join the insert in the same batch, so both are submitted in a
		// single executeBatch call.
		sql.addAll(new SystemMsgManager().addSystemMsg(
				dbm, (int)access.getModifyPerson(), "权限变动", 56, 
				access.getUserID(), 0L, groupId, 0L, String.valueOf(access.getUserID()), param
			)
		);
		dbm.executeBatch(sql);
	}
	public ArrayList getVisitorAccess(DBManager dbm, String equipmentGroupID) throws SQLException, Exception{
		ArrayList authorities = new ArrayList();
		StringBuffer buf = new StringBuffer(); 
		buf.append("select A.roleid, A.userid, B.username, C.rolename from eq_equipmentaccess  A, org_userinfo  B, org_role  C");
		buf.append(" where A.equipmentgroupid = "+toId(equipmentGroupID));
		buf.append(" and A.userid = B.userid");
		buf.append(" and B.delflag = 0");
		buf.append(" and A.roleid = C.roleid");
		buf.append(" and C.NamedRole = 1");
		buf.append(" and C.delflag = 0");
		log.debug(buf);	
		// The result rows are read by upper-case column keys, and every one of the four columns
		// must be non-null or toString throws.
		Vector vector=dbm.executeQueryVector3(buf.toString());{
			Hashtable hashtable;
			RoleAccessVO vo;
			for (int i=0;i<vector.size();i++){
				hashtable=(Hashtable)vector.get(i);
				vo = new RoleAccessVO();
				vo.setRoleID(Integer.parseInt(hashtable.get("ROLEID").toString()));
				vo.setRoleName(hashtable.get("ROLENAME").toString());
				vo.setUserID(Integer.parseInt(hashtable.get("USERID").toString()));
				vo.setUserName(hashtable.get("USERNAME").toString());
				authorities.add(vo);
			}
		}
		return authorities;
	}
	/**
	 * Trims surrounding spaces before parsing, so " 12 " gives 12; null throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	private static long toId(String value) {
		return Long.parseLong(value.trim());
	}
}
