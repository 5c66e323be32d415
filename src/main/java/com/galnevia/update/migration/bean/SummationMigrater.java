/*
 * Builds the SQL that moves users whose roles hold the work item summation component into two new
 * roles, one for read and one for write. migrate reserves two role ids and gives each new role
 * entity and access entries for the work item entities from EntityUtils. It then scans the dao's
 * roles and grants each role's users to the read or write role, according to the level
 * parseRoleAccess finds. Each new role's insert statements are added once, before its first grant.
 */
package com.galnevia.update.migration.bean;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.vo.EntityAccess;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.update.mgr.DBM4Update;
import com.galnevia.update.migration.dao.SummationMigraterDao;
import com.galnevia.update.migration.vo.Role;
import com.galnevia.update.migration.vo.RoleAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 迁移包含“工作项汇总”权限的角色：按原权限级别将其人员加入新建的工作项汇总读、写角色，
 * 并删除旧的工作项汇总权限组件。
 */
public class SummationMigrater implements Migrater {
	private static CommonUtils.LogUtils log = new CommonUtils.LogUtils(SummationMigrater.class);

	private DBM4Update dbm;

	private Date nowDate;

	private SummationMigraterDao dao;

	public SummationMigrater(DBM4Update dbm) {
		this.dbm = dbm;
		this.nowDate = new Date();
		this.dao = new SummationMigraterDao(dbm);
	}

	public List migrate() throws Exception {
		List results = new ArrayList();

		try {
			boolean bReadRole = false;
			boolean bWriteRole = false;

			//step 1 创建汇总的读写角色
			long lNewId = new UIDGenerator().getNewID(this.dbm.getDBManager(), "roleid", 2);
			// The two ids end at getNewID's result: for a result of 500 the read role gets 499 and
			// the write role gets 500. Both ids are used up even if a role is never inserted.
			Role readRole = this.mapSumRole(new Long(lNewId - 1).intValue(), "读");
			Role writeRole = this.mapSumRole(new Long(lNewId).intValue(), "写");

			// 为汇总的读写角色增读、写权限
			this.addAllAccess(EntityUtils.getWorkitem4specialvoc(), readRole, 1);
			this.addAllAccess(EntityUtils.getWorkitem4specialvoc(), writeRole, 2);

			//将含汇总权限的角色人员放入定义的两个角色中
			Map roles = dao.getRoles();
			Iterator it = roles.keySet().iterator();
			while (it.hasNext()) {

				Integer roleid = (Integer) it.next();

				Role oldRole = (Role) roles.get(roleid);

				int level = this.parseRoleAccess(oldRole);
				// Level 0 means the role lacks the summation component; levels other than 1 and 2
				// also add nothing.
				if (level == 0) {
					continue;
				} else if (level == 1) {
					// The flag makes the read role's insert statements appear once, ahead of the
					// first grant that uses its id.
					if (!bReadRole) {
						results.addAll(dao.roleInsertSql(readRole));
						bReadRole = true;
					}

					// The not exists clause skips users who already have the read role, so a user
					// reached through several old roles is inserted only once, because each
					// statement runs after the earlier ones.
					results.add("insert into org_userroleinfo select "
							+ readRole.getRoleId()
							+ ", ur.departmentid, 1, "
							+ DateUtil.convertDate(nowDate) + ", ur.userid"
							+ " from org_userroleinfo ur where ur.roleid="
							+ oldRole.getRoleId()
							+ " and not exists (select 1 from org_userroleinfo where roleid = "
							+ readRole.getRoleId() + " and userid = ur.userid)");
				} else if (level == 2) {
					if (!bWriteRole) {
						results.addAll(dao.roleInsertSql(writeRole));
						bWriteRole = true;
					}

					// The same grant for the write role, with the same duplicate guard.
					results
							.add("insert into org_userroleinfo select "
									+ writeRole.getRoleId()
									+ ", ur.departmentid, 1, "
									+ DateUtil.convertDate(nowDate)
									+ ", ur.userid"
									+ " from org_userroleinfo ur where ur.roleid="
									+ oldRole.getRoleId()
									+ " and not exists (select 1 from org_userroleinfo where roleid = "
									+ writeRole.getRoleId()
									+ " and userid = ur.userid)");
				}
			}

			results.add("update org_functioncomponent set delflag=1 where componentid in ("
					+ CommonUtils.StringUtil.concatSequence(dao.getOldComps(), ",") + ")");//清除旧的工作项汇总权限

			return results;
		} catch (Exception e) {
			log.error("migrate", e);
			throw e;
		}
	}

	/**
	 * The two summation roles differ only in id and in the read or write word in the name;
	 * namedRole is 2 here.
	 */
	private Role mapSumRole(int roleId, String descr) {
		Role role = new Role();
		role.setRoleId(roleId);
		role.setRoleName("工作项汇总角色(" + descr + ")");
		role.setDescription("原“决策”类角色中包含“工作项汇总”权限的角色均迁移至此。");
		role.setRoletypeId(21);
		role.setSystemrole(0);
		role.setRemark("");
		role.setNamedRole(2);
		role.setIsMandtory(0);
		role.setModifypersonId(1);
		role.setModifyDate(this.nowDate);
		role.setDelflag(0);
		role.setPrincipal(0);

		return role;
	}

	/**
	 * 取得原工作项汇总权限级别
	 * 
	 * @param role 角色对象
	 * @return 工作项汇总的权限级别，没有工作项汇总权限时返回0
	 */
	private int parseRoleAccess(Role role) {
		// The key loop stops at component 80106 and returns that entry's access level.
		int componentId = 80106;	//“工作项汇总”权限组件ID

		Map hshAccess = role.getRoleAccess();
		Iterator it = hshAccess.keySet().iterator();

		/**
		 * 遍历权限涉及的权限组件 若其组件ID与我们希望的“工作项汇总”的组件ID 返回其权限级别
		 */
		while (it.hasNext()) {
			Integer key = (Integer) it.next();
			if (componentId == key.intValue()) {
				RoleAccess ra = (RoleAccess) role.getRoleAccess().get(key);

				return ra.getAccessLeval();
			}
		}

		return 0;
	}

	/**
	 * 给刚刚创建的角色增加本角色实体属于的配置对象的浏览、更改等权限
	 * @param allEntityId 朝向哪些配置对象
	 * @param role 所属角色
	 * @param level 权限级别
	 */
	private void addAllAccess(java.util.List allEntityId, Role role, int level) {
		for (int i = 0; i < allEntityId.size(); i++) {
			// Entity ids arrive as strings and are parsed here, so a non-numeric entry throws
			// NumberFormatException out of migrate.
			Integer entityId = Integer.parseInt((String) allEntityId.get(i));
			EntityAccess ea = new EntityAccess();
			ea.setRoleId(role.getRoleId());
			ea.setEntityId(entityId);
			ea.setAccessAble(1);
			ea.setIsMandatory(0);
			ea.setPrincipal(0);
			role.addEntity(ea);

			// Every entity gets the delete, property and relation components at the given level;
			// document, flow and access control are added only for entities that
			// isSimpObj4SpecialVoc accepts.
			setRoleAccess(role, DefaultVCComponent.getDelete(entityId), level);
			setRoleAccess(role, DefaultVCComponent.getProperty(entityId), level);
			setRoleAccess(role, DefaultVCComponent.getRelation(entityId), level);
			if (EntityUtils.isSimpObj4SpecialVoc(entityId)) {
				setRoleAccess(role, DefaultVCComponent.getDocument(entityId), level);
				setRoleAccess(role, DefaultVCComponent.getFlow(entityId), level);
				setRoleAccess(role, DefaultVCComponent.getAccessControl(entityId), level);
			}
		}
	}
	
	/**
	 * Same as the simple object version: a new entry on the role, modified by person 1 at nowDate.
	 */
	private void setRoleAccess(Role role, int compId, int leval) {
		RoleAccess ra = new RoleAccess(compId, leval);
		ra.setRoleId(role.getRoleId());
		ra.setModifyPerson(1);
		ra.setModifyDate(this.nowDate);
		role.addAccess(ra);
	}

}
