/*
 * Turns each role that holds access to the old work-item components into two new roles and returns
 * the SQL for them, without running it. For each old role, migrate builds a create role and a
 * named role from a reserved block of ids. parseRoleAccess splits the old role's accesses between
 * the two by the last digit of the component id. A final statement flags the old components as
 * deleted.
 */
package com.galnevia.update.migration.bean;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.vo.EntityAccess;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;
import com.galnevia.update.migration.dao.WorkItemMigraterDao;
import com.galnevia.update.migration.vo.Role;
import com.galnevia.update.migration.vo.RoleAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkItemMigrater implements Migrater {

	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(WorkItemMigrater.class);

	private DBM4Update dbm;

	/**
	 * Taken once at construction, so every row generated by this instance carries the same
	 * timestamp.
	 */
	private Date nowDate;

	private WorkItemMigraterDao dao;

	public WorkItemMigrater(DBM4Update dbm) {
		this.dbm = dbm;
		this.nowDate = new Date();
		this.dao = new WorkItemMigraterDao(dbm);
	}

	public List migrate() throws Exception {
		List sqls = new ArrayList();
		try {
			Map roleMap = this.dao.getRoles();
			UIDGenerator uidGen = new UIDGenerator();
			// allocate 2 role each old role
			long roleId = uidGen.getNewID(this.dbm.getDBManager(), "roleid", roleMap.size() * 2);
			// The id from getNewID is treated as the last of the reserved block: with 3 old roles
			// and 106 returned, initId is 101 and the pairs are 101/102, 103/104 and 105/106.
			long initId = roleId - roleMap.size() * 2 + 1;
			long crtId = initId;
			long namedId;
			for (Iterator it = roleMap.keySet().iterator(); it.hasNext();) {
				Integer key = (Integer) it.next();
				Role oldRole = (Role) roleMap.get(key);
				// Each old role uses two consecutive ids even when neither new role gets written.
				Role newRole = this.mapCrtRole(oldRole, new Long(crtId++).intValue());
				namedId = crtId++;
				Role namedRole = this.mapNamedRole(oldRole, new Long(namedId).intValue());
				this.parseRoleAccess(oldRole, newRole, namedRole);

				// A role with no component access is skipped; otherwise its inserts are followed
				// by a copy of each org_userroleinfo row of the old role under the new id.
				if (newRole.getRoleAccess().size() > 0) {
					sqls.addAll(this.dao.roleInsertSql(newRole));
					// user role info
					sqls
							.add("insert into org_userroleinfo select " + newRole.getRoleId()
									+ ", ur.departmentid" + ", 1, " + DateUtil.convertDate(this.nowDate)
									+ ", ur.userid from org_userroleinfo ur where ur.roleid=" + oldRole.getRoleId());
				}

				if (namedRole.getRoleAccess().size() > 0) {
					sqls.addAll(this.dao.roleInsertSql(namedRole));
					// user role info
					sqls.add("insert into org_userroleinfo select " + namedRole.getRoleId()
							+ ", ur.departmentid" + ", 1, " + DateUtil.convertDate(this.nowDate)
							+ ", ur.userid from org_userroleinfo ur where ur.roleid=" + oldRole.getRoleId());
				}

			}

			List oldComps = this.dao.getOldComps();
			sqls.add("update org_functioncomponent set delflag=1 where componentid in ("
					+ CommonUtils.StringUtil.concatSequence(oldComps, ",") + ")");
			return sqls;
		}
		catch (Exception e) {
			log.error("migrate", e);
			throw e;
		}

	}

	/**
	 * Same fields as the create role, but with another name suffix and NAMEDROLE 0 instead of 3.
	 */
	private Role mapNamedRole(Role old, int newId) {
		Role newRole = this.mapCrtRole(old, newId);
		newRole.setRoleName(old.getRoleName() + "(命名)");
		newRole.setNamedRole(0);
		return newRole;
	}

	private Role mapCrtRole(Role old, int newId) {
		Role newRole = new Role();
		newRole.setRoleId(newId);
		newRole.setRoleName(old.getRoleName() + "(创建)");
		newRole.setDescription(old.getDescription());
		newRole.setRoletypeId(21);
		newRole.setSystemrole(0);
		newRole.setRemark(old.getRemark());
		newRole.setNamedRole(3);
		newRole.setIsMandtory(0);
		newRole.setModifypersonId(1);
		newRole.setModifyDate(this.nowDate);
		newRole.setDelflag(old.getDelflag());
		newRole.setPrincipal(0);
		return newRole;
	}

	private void parseRoleAccess(Role old, Role crtRole, Role namedRole) {
		// The list is wrapped in commas and membership is a substring search on the decimal key.
		String accesss = "," + CommonUtils.StringUtil.concatSequence(this.dao.getOldComps(new int[] { 1, 2, 3 }), ",") + ",";
		Map roleAccessMap = old.getRoleAccess();
		for (Iterator it = roleAccessMap.keySet().iterator(); it.hasNext();) {
			Integer key = (Integer) it.next();
			RoleAccess oldAccess = (RoleAccess) roleAccessMap.get(key);
			if (accesss.contains(key.intValue() + "")) {
				// Key 121002 gives type 2 and old entity 1210, mapped to new entity 1001; a bare
				// entity id such as 1210 has type 0, matches no branch and is dropped.
				int type = key.intValue() % 10;
				int oldEntityId = (key.intValue() - type) / 100;
				int newEntityId = oldEntityId - 209;
				EntityAccess newEn = new EntityAccess();;
				if (type == 1) { // create
					newEn.setRoleId(crtRole.getRoleId());
					newEn.setEntityId(newEntityId);
					newEn.setAccessAble(1);
					newEn.setIsMandatory(0);
					newEn.setPrincipal(0);
					crtRole.addEntity(newEn);
					setRoleAccess(crtRole, DefaultVCComponent.getCreate(newEntityId), oldAccess.getAccessLeval());
				}
				else if (type == 2 || type == 3) { // delete or property
					// Delete and property accesses of one entity share one entity row, added only
					// when the lookup by new entity id finds none.
					if (namedRole.getEntityAccess().get(newEntityId) == null) {
						newEn = new EntityAccess();
						newEn.setRoleId(namedRole.getRoleId());
						newEn.setEntityId(newEntityId);
						newEn.setAccessAble(1);
						newEn.setIsMandatory(0);
						newEn.setPrincipal(0);
						namedRole.addEntity(newEn);
					}
					if (type == 2) { // delete
						setRoleAccess(namedRole, DefaultVCComponent.getDelete(newEntityId), oldAccess.getAccessLeval());
					}
					else { // property
						setRoleAccess(namedRole, DefaultVCComponent.getProperty(newEntityId), oldAccess.getAccessLeval());
					}

				}
			}
		}
	}

	private void setRoleAccess(Role role, int componentId, int roleLevel) {
		RoleAccess ra = new RoleAccess(componentId, roleLevel);
		ra.setRoleId(role.getRoleId());
		ra.setModifyPerson(1);
		ra.setModifyDate(this.nowDate);
		role.addAccess(ra);
	}

}
