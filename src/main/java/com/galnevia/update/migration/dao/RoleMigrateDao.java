/*
 * Reads the roles that hold access to a set of old components and turns Role objects back into
 * insert statements. Subclasses supply the component list through getOldComps and the logger
 * through getLog. getRoles queries org_role joined with org_roleAccess, and parseVector groups the
 * rows into one Role per role id, with one RoleAccess per row. roleInsertSql only builds
 * statements and never executes them.
 */
package com.galnevia.update.migration.dao;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.org.vo.EntityAccess;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;
import com.galnevia.update.migration.vo.Role;
import com.galnevia.update.migration.vo.RoleAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public abstract class RoleMigrateDao {

	protected DBM4Update dbm = null;

	public RoleMigrateDao(DBM4Update dbm) {
		this.dbm = dbm;
	}

	protected abstract CommonUtils.LogUtils getLog();
	
	public abstract List getOldComps();

	/**
	 * Returns role id to Role in the order ids first appear in the result; any exception is logged
	 * and rethrown.
	 */
	public Map getRoles() throws Exception {
		Vector rs = null;
		try {
			StringBuffer sql = new StringBuffer("select r.*, ra.*");
			sql.append(" from org_role r");
			sql.append(" join org_roleAccess ra on r.roleid = ra.roleid");
			sql.append(" where ra.componentid in (").
				append(CommonUtils.StringUtil.concatSequence(this.getOldComps(), ",")).append(")");
			rs = this.dbm.queryForVector(sql.toString());
			return this.parseVector(rs);
		}
		catch (Exception e) {
			this.getLog().error("getRoles", e);
			throw e;
		}
	}

	/**
	 * The role insert comes first, then one org_entity_role insert per entity access and one
	 * org_roleaccess insert per component access, so the role row precedes the rows that refer to
	 * it. Name, description and remark are quoted and escaped, while all other values are written
	 * as bare literals.
	 */
	public List roleInsertSql(Role role) {
		List list = new ArrayList();
		StringBuilder sb = new StringBuilder();
		sb.append(
			"insert into org_role "
				+ "(ROLEID,ROLENAME,DESCRIPTION,ROLETYPEID,SYSTEMROLE,REMARK,NAMEDROLE,ISMANDATORY,MODIFYPERSON,MODIFYDATE,DELFLAG,PRINCIPAL) "
				+ "values(").append(role.getRoleId()).append(",'").append(escapeSql(role.getRoleName())).append("','").append(
			escapeSql(role.getDescription())).append("'").append(",").append(role.getRoletypeId()).append(",").append(
			role.getSystemrole()).append(",'").append(escapeSql(role.getRemark())).append("'").append(",").append(
			role.getNamedRole()).append(",").append(role.getIsMandtory()).append(",").append(
			role.getModifypersonId()).append(",").append(DateUtil.convertDate(role.getModifyDate())).append(
			",").append(role.getDelflag()).append(",").append(role.getPrincipal()).append(")");
		list.add(sb.toString());
		
		if(role.getEntityAccess() != null && role.getEntityAccess().size() > 0) {
			Collection enAccess = role.getEntityAccess().values();
			for(Iterator it = enAccess.iterator(); it.hasNext();) {
				EntityAccess ea = (EntityAccess)it.next();
				list.add(this.entityRoleInsertSql(ea));
			}
		}
		
		if(role.getRoleAccess() != null && role.getRoleAccess().size() > 0) {
			Collection roAccess = role.getRoleAccess().values();
			for(Iterator it = roAccess.iterator(); it.hasNext();) {
				RoleAccess ra = (RoleAccess)it.next();
				list.add(this.roleAccessInsertSql(ra));
			}
		}
		
		return list;
	}

	// doubles single quotes so text can sit inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Every value is written unquoted, as a number.
	 */
	private String entityRoleInsertSql(EntityAccess ea) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into org_entity_role").append("(ENTITYID,ROLEID,ACCESSABLE,ISMANDATORY,PRINCIPAL) ").append("values(").append(
			ea.getEntityId()).append(", ").append(ea.getRoleId()).append(", ").append(ea.getAccessAble()).append(
			"").append(",").append(ea.getIsMandatory()).append(", ").append(ea.getPrincipal()).append(")");
		return sb.toString();
	}

	private String roleAccessInsertSql(RoleAccess ra) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into org_roleaccess").append(
			" (ACCESSLEVEL,MODIFYPERSON,MODIFYDATE,ROLEID,COMPONENTID) ").append("values(").append(
			ra.getAccessLeval()).append(",").append(ra.getModifyPerson()).append(",").append(
			DateUtil.convertDate(ra.getModifyDate())).append(",").append(ra.getRoleId()).append(",").append(
			ra.getComponentId()).append(")");
		return sb.toString();
	}

	
	/**
	 * Each row is one role-component pair from the join, so a role matching three components
	 * arrives as three rows and becomes one Role with three accesses.
	 */
	private Map parseVector(Vector rs) throws Exception{
		Map roleMap = new LinkedHashMap();
		for(Iterator it = rs.iterator(); it.hasNext();) {
			Hashtable row = (Hashtable)it.next();
			Role role = this.findRole(roleMap, row);
			
			RoleAccess access = new RoleAccess(MapUtils.getInteger(row, "COMPONENTID"),MapUtils.getInteger(row,"ACCESSLEVEL"));
			access.setRoleId(role.getRoleId());
			role.addAccess(access);
		}
		
		return roleMap;
		
	}
	
	/**
	 * Reuses the Role already collected for the row's ROLEID, or builds one and registers it so
	 * later rows of that role attach to it.
	 */
	private Role findRole(Map roleMap, Hashtable row) {
		
		Integer roleId = MapUtils.getInteger(row, "ROLEID");
		Role role = (Role)roleMap.get(roleId);
		if(role == null) {
			role = this.parseHt(row);
			roleMap.put(role.getRoleId(), role);
		}
		return role;
	}
	
	/**
	 * Reads only role columns; DESCRIPTION and REMARK fall back to an empty string when absent,
	 * and the other values are taken as MapUtils returns them.
	 */
	private Role parseHt(Map row) {
		Role role = new Role();

		role.setRoleId(MapUtils.getInteger(row, "ROLEID"));
		role.setRoleName(MapUtils.getString(row, "ROLENAME"));
		role.setDescription(MapUtils.getString(row, "DESCRIPTION", ""));
		role.setRoletypeId(MapUtils.getInteger(row, "ROLETYPEID"));
		role.setSystemrole(MapUtils.getInteger(row, "SYSTEMROLE"));
		role.setRemark(MapUtils.getString(row, "REMARK", ""));
		role.setNamedRole(MapUtils.getInteger(row, "NAMEDROLE"));
		role.setIsMandtory(MapUtils.getInteger(row, "ISMANDATORY"));
		role.setDelflag(MapUtils.getInteger(row, "DELFLAG"));
		role.setPrincipal(MapUtils.getInteger(row, "PRINCIPAL"));

		return role;
	}

}
