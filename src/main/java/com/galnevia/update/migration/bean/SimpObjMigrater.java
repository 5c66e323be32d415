/*
 * Builds SQL that splits each role's access to the old simple configuration objects into a new
 * named role and a new create role, and returns the statements without running them. migrate reads
 * all roles through the DAO, reserves two role IDs per role, creates both roles and copies the old
 * role's user grants to them. parseRoleAccess turns each old object component into per-entity
 * rights on the two roles and strips it from the old role. Roles left empty, and the old
 * components themselves, are then soft-deleted.
 */
package com.galnevia.update.migration.bean;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.vo.EntityAccess;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;
import com.galnevia.update.migration.dao.SimpObjMigrateDao;
import com.galnevia.update.migration.vo.Role;
import com.galnevia.update.migration.vo.RoleAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 普通配置对象迁移
 * 权限迁移规则：
 * 	1. 如原角色有XX对象的访问权限，则加入该对象的XX对象(命名角色)和XX对象(创建角色);
 * 	2. 原XX对象的浏览权限转为命名角色的浏览权限，原XX对象的更改权限转为命名角色的属性和删除权限，
 * 	3. 加入该对象的文档，流程，访问控制三个子权限;
 * 	4. 原XX对象的创建权限转为创建角色的创建权限
 */
public class SimpObjMigrater implements Migrater {
	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(SimpObjMigrater.class);

	private DBM4Update dbm;
	/**
	 * Taken once in the constructor, so every row produced by one instance carries the same date.
	 */
	private Date nowDate;

	private SimpObjMigrateDao dao;

	public SimpObjMigrater(DBM4Update dbm) {
		this.dbm = dbm;
		this.nowDate = new Date();
		this.dao = new SimpObjMigrateDao(this.dbm);
	}

	public List migrate() throws Exception {
		List result = new ArrayList();

		try {
			//step 1 获得所有角色
			Map roles = dao.getRoles();

			//获得角色ID
			long lNewId = new UIDGenerator().getNewID(this.dbm.getDBManager(),
					"roleid", 2 * roles.size())
					- 2 * roles.size() + 1;

			//循环导入权限，同时生成临时对象
			Iterator it = roles.keySet().iterator();
			// lNewId starts at the first ID of the reserved block: the returned value minus 2n
			// plus 1, so with 3 roles and a returned 106 the loop uses 101 through 106, two per
			// role.
			while (it.hasNext()) {
				Integer roleid = (Integer) it.next();
				Role oldRole = (Role) roles.get(roleid);

				// Post-increment gives the named role the current ID and the create role the next;
				// both exist before parseRoleAccess, which needs their IDs.
				Role namedRole = this.mapNamedRole(oldRole, new Long(lNewId++).intValue());
				Role crtRole = this.mapCrtRole(oldRole, new Long(lNewId++).intValue());
				// parseRoleAccess removes from oldRole's access map every old object component key, so the
				// size check below sees the map after that removal.
				List accessSqls = parseRoleAccess(oldRole, namedRole, crtRole);

				result.addAll(dao.roleInsertSql(namedRole));
				result.addAll(dao.roleInsertSql(crtRole));

				// 为原角色的用户授予这两个角色
				result
					.add("insert into org_userroleinfo select "
						+ namedRole.getRoleId()
						+ ", ur.departmentid, 1, "
						+ DateUtil.convertDate(nowDate) + ", ur.userid"
						+ " from org_userroleinfo ur where ur.roleid="
						+ oldRole.getRoleId());
				// Both grant statements copy every user row of the old role, keeping its
				// department and user, with flag 1 and the migration date.
				result
					.add("insert into org_userroleinfo select "
						+ crtRole.getRoleId()
						+ ", ur.departmentid, 1, "
						+ DateUtil.convertDate(nowDate) + ", ur.userid"
						+ " from org_userroleinfo ur where ur.roleid="
						+ oldRole.getRoleId());

				//将原角色上所有属于配置对象的权限都设置到这个临时对象上
				result.addAll(accessSqls);

				// A role whose only access was on old object components is empty by now and gets
				// soft-deleted; roles with other rights are kept.
				if (oldRole.getRoleAccess().size() == 0) {
					//去除不需要的原角色，即上面没有剩余权限的角色
					result.add("update org_role set delflag=1 where roleid = "
							+ oldRole.getRoleId());
				}
			}

			//删除旧的配置对象权限组件
			result.add("update org_functioncomponent set delflag=1 where componentid in (" + 
					CommonUtils.StringUtil.concatSequence(dao.getOldComps(), ",") + ")");

			return result;
		} catch (Exception e) {
			log.error("migrate", e);
			throw e;
		}
	}

	/**
	 * 迁移原有配置对象权限
	 * 
	 * @param oldRole
	 * @param namedRole
	 * @param crtRole
	 * @return 返回更新的SQL语句
	 */
	private List parseRoleAccess(Role oldRole, Role namedRole, Role crtRole) {
		List result = new ArrayList();

		// Wrapping in commas makes contains match whole IDs only: for ",101,201," the key 101
		// matches but 10 does not.
		String strOldComp = "," + CommonUtils.StringUtil.concatSequence(dao.getOldComps(), ",") + ",";

		Map access = oldRole.getRoleAccess();
		Iterator it = access.keySet().iterator();

		List liDelAccess = new ArrayList();	//将准备删除掉的权限组件ID放入这个数组中，待离开循环后统一删除该权限组件。若在循环中删除会引起异常，难以修复
		//循环所有权限含有的组件ID，若其是在旧对象上的组件，则做权限转移
		while (it.hasNext()) {
			Integer compId = (Integer) it.next();

			// Only the old object components are queued for removal.
			if (strOldComp.contains("," + compId + ",")) {
				liDelAccess.add(compId.intValue());
			}
			
			// Read for every key, but used only for old object components, whose access level
			// carries over to each new right.
			RoleAccess ra = (RoleAccess) access.get(compId);

			// The entity ID comes from integer division of compId minus 1 by 100, so components
			// 1201 through 1300 all map to entity 12.
			if (strOldComp.contains("," + compId + ",")) {
				/**
				 * strOldComp为一串以逗号分隔的普通配置对象组件ID，若roleAccess的组件ID在该字符串中，
				 * 则根据其组件ID算出其所对应的实体ID，进而增加临时对象的实体与装入其对应的一些组件权限
				 */
				int entityId = (compId - 1) / 100;
				// 原权限实体对象转移(迁移权限中都只出现XX对象命名角色，不会出现XX对象创建角色)
				result.add("update simpobj_" + entityId + "_access set roleid="
						+ namedRole.getRoleId() + " where roleid="
						+ oldRole.getRoleId());

				//增加一个临时的权限实体对象，关联上处理中的Name角色，即原角色的新的(命名)对象操作权限
				EntityAccess entityAccess = new EntityAccess();
				// The named role's entity row inherits its mandatory and principal flags; the
				// create role's row has both set to 0.
				entityAccess.setRoleId(namedRole.getRoleId());
				entityAccess.setEntityId(entityId);
				entityAccess.setAccessAble(1);
				entityAccess.setIsMandatory(namedRole.getIsMandtory());
				entityAccess.setPrincipal(namedRole.getPrincipal());
				namedRole.addEntity(entityAccess);

				//增加一个临时的权限实体对象，关联上Create角色，即原角色的Create对象操作权限
				entityAccess = new EntityAccess();
				entityAccess.setRoleId(crtRole.getRoleId());
				entityAccess.setEntityId(entityId);
				entityAccess.setAccessAble(1);
				entityAccess.setIsMandatory(0);
				entityAccess.setPrincipal(0);
				crtRole.addEntity(entityAccess);

				// 根据已获取的实体ID和原组件按照著名规则迁移权限
				setRoleAccess(crtRole, DefaultVCComponent.getCreate(entityId),
						ra.getAccessLeval());

				// Every right from here on goes to the named role at the old level; only the
				// create right goes to the create role.
				setRoleAccess(namedRole, DefaultVCComponent.getDelete(entityId),
						ra.getAccessLeval());
				setRoleAccess(namedRole, DefaultVCComponent
					.getProperty(entityId), ra.getAccessLeval());
				
				setRoleAccess(namedRole, DefaultVCComponent
						.getDocument(entityId), ra.getAccessLeval());
				setRoleAccess(namedRole, DefaultVCComponent.getFlow(entityId),
						ra.getAccessLeval());

				setRoleAccess(namedRole, DefaultVCComponent
					.getAccessControl(entityId), ra.getAccessLeval());
				
				setRoleAccess(namedRole, DefaultVCComponent.getRelation(entityId), ra
						.getAccessLeval());
			}
		}

		// Queued int values were autoboxed to Integer, matching the map's key type, so remove
		// finds each key.
		Integer[] ids = new Integer[liDelAccess.size()];
		liDelAccess.toArray(ids);
		for (int i = 0; i < ids.length; i++) {
			access.remove(ids[i]);
		}
		return result;
	}

	/**
	 * 将权限转移到某个权限实体上
	 * @param role 转移到的角色实体
	 * @param compId 组件ID
	 * @param leval 权限级别
	 */
	private void setRoleAccess(Role role, int compId, int leval) {
		RoleAccess ra = new RoleAccess(compId, leval);
		ra.setRoleId(role.getRoleId());
		ra.setModifyPerson(1);
		ra.setModifyDate(this.nowDate);
		role.addAccess(ra);
	}

	/**
	 * 映射出新的命名角色
	 * @param roleId 新的角色ID
	 * @return
	 */
	private Role mapNamedRole(Role role, int roleId) {
		Role namedRole = new Role();
		namedRole.setRoleId(roleId);
		namedRole.setRoleName(role.getRoleName() + "(命名)");
		namedRole.setDescription(role.getDescription());
		// Named roles get role type 21 and are never system roles.
		namedRole.setRoletypeId(21);
		namedRole.setSystemrole(0);

		namedRole.setRemark(role.getRemark());
		namedRole.setNamedRole(0);
		namedRole.setIsMandtory(role.getIsMandtory());
		namedRole.setModifypersonId(1);
		namedRole.setModifyDate(this.nowDate);
		namedRole.setDelflag(role.getDelflag());
		namedRole.setPrincipal(role.getPrincipal());
		return namedRole;
	}

	/**
	 * 映射出新的创建角色
	 * @param roleId 新的角色ID
	 * @return
	 */
	private Role mapCrtRole(Role role, int roleId) {
		// Reuses the named-role mapping, then changes the name suffix, sets the named-role flag to
		// 3 and clears mandatory and principal, so the two roles differ only in these fields.
		Role createRole = this.mapNamedRole(role, roleId);
		createRole.setRoleName(role.getRoleName() + "(创建)");
		createRole.setNamedRole(3);
		createRole.setIsMandtory(0);
		createRole.setPrincipal(0);
		return createRole;
	}
}
