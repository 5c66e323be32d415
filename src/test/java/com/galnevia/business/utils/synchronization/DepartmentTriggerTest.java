/*
 * Drives the department synchronization end to end. Each test creates the pm_sync.vo_dept_curr
 * source table if needed and inserts source rows with its own department codes. It then fires
 * departmentTrigger through runScheduledJob, waiting for a query on dpt_department or
 * dpt_departmentaccess to answer. Every test removes its source rows, the created departments and
 * their access rows in finally, so reruns start clean. The usual trigger time passed back is
 * second 0, minute 10, hour 0, any day of month.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * Department synchronization from the outside database pm_sync (vo_dept_curr, dataSynchronization's
 * weekreportConfig): a new department of the source is added with its manager in the department role
 * 部门经理.
 */
public class DepartmentTriggerTest extends WebTestCase {

	/** The manager gets the live role 部门经理: a removed role of that name, made again, is not taken. */
	public void testManagerGetsTheLiveRole() throws Exception {
		login();
		// This is the shipped live role's id, which is set back to delflag 0 in finally.
		String seeded = queryOne("select roleid from org_role where rolename='部门经理' and delflag=0");
		get("/org/removeRoleAction.do?componentType=5&roleName=x&roleID=" + seeded);
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "部门经理", "description", "", "roleTypeID", "5");
		// After the remove and re-add, only the new role is live, so this is the id the
		// synchronized manager must receive.
		String r = queryOne("select roleid from org_role where rolename='部门经理' and delflag=0");
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_dept_curr(department_id varchar2(100), parent_dept_id varchar2(100), manager_eployee_id varchar2(100),"
				+ " department_name varchar2(200), cost_center_number varchar2(100), valid_flag number)");
		exec("insert into pm_sync.vo_dept_curr values('SYNCD1','HQ','admin','同步部门',null,1)");
		try {
			// runScheduledJob polls 60 times 150 ms apart, about nine seconds. If no access row
			// appears it returns null, which fails against the role id.
			assertEquals(r, runScheduledJob("departmentTrigger", new String[] { "0", "10", "0", "*" },
					"select roleid from dpt_departmentaccess where departmentid=(select departmentid from dpt_department where departmentcode='SYNCD1')"));
		} finally {
			exec("delete from pm_sync.vo_dept_curr where department_id='SYNCD1'");
			exec("delete from dpt_departmentaccess where departmentid in (select departmentid from dpt_department where departmentcode='SYNCD1')");
			exec("delete from dpt_department where departmentcode='SYNCD1'");
			get("/org/removeRoleAction.do?componentType=5&roleName=x&roleID=" + r);
			exec("update org_role set delflag=0 where roleid=?", seeded);
		}
	}

	/** The manager's employee code names the live user, not a deleted one that kept the code. */
	public void testManagerIsTheLiveUserOfItsCode() throws Exception {
		login();
		// Two users share employee code SYNCU, and syncu0 is deleted before syncu1 is added, so
		// the code belongs to one deleted and one live user. workItemID[] is a bracketed name that
		// the startup resolver treats as unindexed.
		for (int i = 0; i < 2; i++) {
			post("/org/addUserInfoAction.do", "userID", "0", "userName", "SYNCU" + i, "description", "", "userFrom", "1", "offlineusr", "1", "loginName", "syncu" + i,
					"password", "p", "employeeCode", "SYNCU", "email", "", "phoneNumber", "", "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0",
					"resourceTypeID", "1");
			if (i == 0) post("/org/delUserAction.do", "objectID", "7", "workItemID[]", queryOne("select userid from org_userinfo where loginname='syncu0'"));
		}
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_dept_curr(department_id varchar2(100), parent_dept_id varchar2(100), manager_eployee_id varchar2(100),"
				+ " department_name varchar2(200), cost_center_number varchar2(100), valid_flag number)");
		exec("insert into pm_sync.vo_dept_curr values('SYNCLIVE','HQ','SYNCU','同步部门三',null,1)");
		try {
			// The expected value is syncu1's id. The deleted syncu0 still carries the same code,
			// which is exactly what this assertion tells apart.
			assertEquals(queryOne("select userid from org_userinfo where loginname='syncu1'"), runScheduledJob("departmentTrigger", new String[] { "0", "10", "0", "*" },
					"select userid from dpt_departmentaccess where departmentid=(select departmentid from dpt_department where departmentcode='SYNCLIVE')"));
		} finally {
			exec("delete from pm_sync.vo_dept_curr where department_id='SYNCLIVE'");
			exec("delete from dpt_departmentaccess where departmentid in (select departmentid from dpt_department where departmentcode='SYNCLIVE')");
			exec("delete from dpt_department where departmentcode='SYNCLIVE'");
		}
	}

	/** The schema ships the department role 部门经理 that the synchronization looks up, so a new department's manager gets it. */
	public void testManagerGetsTheShippedRole() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_dept_curr(department_id varchar2(100), parent_dept_id varchar2(100), manager_eployee_id varchar2(100),"
				+ " department_name varchar2(200), cost_center_number varchar2(100), valid_flag number)");
		exec("insert into pm_sync.vo_dept_curr values('SYNCD2','HQ','admin','同步部门二',null,1)");
		try {
			// This joins to org_role and compares by name, not id, so it passes whatever id the
			// shipped role has. It reads the access row of user 1.
			assertEquals("部门经理", runScheduledJob("departmentTrigger", new String[] { "0", "10", "0", "*" },
					"select r.rolename from dpt_departmentaccess a, org_role r where a.roleid=r.roleid and a.userid=1"
							+ " and a.departmentid=(select departmentid from dpt_department where departmentcode='SYNCD2')"));
		} finally {
			exec("delete from pm_sync.vo_dept_curr where department_id='SYNCD2'");
			exec("delete from dpt_departmentaccess where departmentid in (select departmentid from dpt_department where departmentcode='SYNCD2')");
			exec("delete from dpt_department where departmentcode='SYNCD2'");
		}
	}

	/** A department moved and a new one added in one run: the new child of the old parent takes a key under that parent, not under the moved one's new parent. */
	public void testNewChildKeyedUnderItsParentBesideAMove() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_dept_curr(department_id varchar2(100), parent_dept_id varchar2(100), manager_eployee_id varchar2(100),"
				+ " department_name varchar2(200), cost_center_number varchar2(100), valid_flag number)");
		// SYNCP and SYNCQ sit under HQ and SYNCC1 under SYNCP. None has a manager.
		exec("insert into pm_sync.vo_dept_curr values('SYNCP','HQ',null,'同步甲',null,1),('SYNCQ','HQ',null,'同步乙',null,1),('SYNCC1','SYNCP',null,'同步甲一',null,1)");
		try {
			// The having clause returns no row while the count is 0, so the poll keeps waiting
			// until SYNCC1 exists instead of reading 0.
			assertEquals("1", runScheduledJob("departmentTrigger", new String[] { "0", "10", "0", "*" },
					"select count(*) from dpt_department where departmentcode='SYNCC1' having count(*)>0"));
			// Input for the second run: SYNCC1 moves under SYNCQ while a new SYNCC2 appears under
			// SYNCP, so both happen in one synchronization.
			exec("update pm_sync.vo_dept_curr set parent_dept_id='SYNCQ' where department_id='SYNCC1'");
			exec("insert into pm_sync.vo_dept_curr values('SYNCC2','SYNCP',null,'同步甲二',null,1)");
			// Its answer is not asserted, because the sequence-key check below decides the test.
			runScheduledJob("departmentTrigger", new String[] { "0", "10", "0", "*" },
					"select count(*) from dpt_department where departmentcode='SYNCC2' having count(*)>0");
			// A child's sequencekey must be its parent's key plus exactly four characters (the
			// '____' pattern). The expected parents are 同步乙 for SYNCC1 and 同步甲 for SYNCC2.
			// queryOne reads only the first matching row.
			assertEquals("同步乙|同步甲", queryOne("select q.departmentname||'|'||p.departmentname from dpt_department c1, dpt_department q, dpt_department c2, dpt_department p"
					+ " where c1.departmentcode='SYNCC1' and c2.departmentcode='SYNCC2'"
					+ " and c1.sequencekey like concat(q.sequencekey,'____') and c2.sequencekey like concat(p.sequencekey,'____')"));
		} finally {
			// All four codes are cleaned up, including SYNCC2 when the second run created it.
			String codes = "('SYNCP','SYNCQ','SYNCC1','SYNCC2')";
			exec("delete from pm_sync.vo_dept_curr where department_id in " + codes);
			exec("delete from dpt_departmentaccess where departmentid in (select departmentid from dpt_department where departmentcode in " + codes + ")");
			exec("delete from dpt_department where departmentcode in " + codes);
		}
	}
}
