package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * Data synchronization from an outside database: the CRM source named in the Spring settings
 * (dataSynchronization's crmConfig) is the database pm_sync on this machine. Its job is set to fire
 * in a moment through the trigger screen; projects in state 4 whose codes are new are copied into
 * pj_salesBaseInfo, a code already there is left as it is, and other states are not copied.
 */
public class CRMProjectTriggerTest extends WebTestCase {

	public void testCrmProjectsCopied() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.v_crm_sellproject(project_number varchar2(100), project_name varchar2(200),"
				+ " cost_center varchar2(100), custom_ad varchar2(200), state_id number)");
		String p = "CRM" + System.currentTimeMillis() % 100000000L + "-";
		exec("delete from pm_sync.v_crm_sellproject");
		exec("insert into pm_sync.v_crm_sellproject values (?, '销售项目甲', 'CC01', '客户甲', 4)", p + "1");
		exec("insert into pm_sync.v_crm_sellproject values (?, 'O''Neil项目', null, '客户乙', 4)", p + "2");
		exec("insert into pm_sync.v_crm_sellproject values (?, '未签项目', 'CC03', '客户丙', 2)", p + "3");
		exec("insert into pm_sync.v_crm_sellproject values (?, '新名称', 'CC04', '客户丁', 4)", p + "4");
		exec("insert into pj_salesbaseinfo(projectcode, projectname, customername, costcenter) values (?, '旧名称', '客户丁', 'CC04')", p + "4");

		assertEquals("O'Neil项目", runScheduledJob("crmProjectTrigger", new String[] { "0", "5", "0", "*" },
				"select projectname from pj_salesbaseinfo where projectcode=?", p + "2"));
		assertEquals("销售项目甲|客户甲|CC01", queryOne("select projectname||'|'||customername||'|'||costcenter from pj_salesbaseinfo where projectcode=?", p + "1"));
		assertEquals("0", queryOne("select count(*) from pj_salesbaseinfo where projectcode=?", p + "3"));
		assertEquals("1", queryOne("select count(*) from pj_salesbaseinfo where projectcode=?", p + "4"));
		assertEquals("旧名称", queryOne("select projectname from pj_salesbaseinfo where projectcode=?", p + "4"));
	}

	/** A code the CRM sends with trailing spaces is stored trimmed and is known as that code on the next run: one row, not one per run. */
	public void testPaddedCodeCopiedOnce() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.v_crm_sellproject(project_number varchar2(100), project_name varchar2(200),"
				+ " cost_center varchar2(100), custom_ad varchar2(200), state_id number)");
		String p = "CRMP" + System.currentTimeMillis() % 100000000L;
		exec("delete from pm_sync.v_crm_sellproject");
		exec("insert into pm_sync.v_crm_sellproject values (?, '定长编号项目', 'CC05', '客户戊', 4)", p + "  ");
		assertEquals("1", runScheduledJob("crmProjectTrigger", new String[] { "0", "5", "0", "*" },
				"select count(*) from pj_salesbaseinfo where projectcode=? having count(*)>0", p));
		// the second run is seen through a code added after the first
		exec("insert into pm_sync.v_crm_sellproject values (?, '第二次项目', 'CC06', '客户己', 4)", p + "B");
		assertEquals("第二次项目", runScheduledJob("crmProjectTrigger", new String[] { "0", "5", "0", "*" },
				"select projectname from pj_salesbaseinfo where projectcode=?", p + "B"));
		assertEquals("1", queryOne("select count(*) from pj_salesbaseinfo where projectcode=?", p));
	}
}
