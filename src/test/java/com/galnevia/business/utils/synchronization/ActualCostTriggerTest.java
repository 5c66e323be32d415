package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * Actual costs from the finance system's databases (dataSynchronization's three actual-cost sources,
 * all pm_sync on this machine): a project's costs of a period are summed into its budget row of the
 * finance type the account name maps to ("...人工" is on-site labour).
 */
public class ActualCostTriggerTest extends WebTestCase {

	public void testActualCostsImported() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 300000000L;
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.v_ppg_file(gja01 varchar2(100), gja02 varchar2(200), aag02 varchar2(200), tc_pjq02 number, tc_pjq03 number, tc_pjq11 number)");
		exec("delete from pm_sync.v_ppg_file");
		exec("insert into pm_sync.v_ppg_file values (?, '成本项目', '现场人工', 2026, 11, 1200), (?, '成本项目', '现场人工', 2026, 11, 300)", "C" + p, "C" + p);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag)"
				+ " values(?,?,'成本项目',1,0,'9306',1,1,1,0)", p, "C" + p);
		exec("insert into cfg_financeaccountpara(financetypeid,name,payback,delflag,paraid) select 930960,'客户现场人工',0,0,0 from dual"
				+ " where not exists(select 1 from cfg_financeaccountpara where financetypeid=930960)");
		exec("insert into pj_financerefence(projectid,financetypeid,isused) values(?,930960,2)", p);

		try {
			assertEquals("1500", runScheduledJob("actualCostTrigger", new String[] { "0", "0", "0", "*" },
					"select actualbudget from pj_financebudget where projectid=? and financetypeid=930960 and fiscalyear=2026 and fiscalnumber=11", p));
		} finally {
			// the finance type is for this import only: the account screens read a full row
			exec("delete from pj_financerefence where financetypeid=930960");
			exec("delete from cfg_financeaccountpara where financetypeid=930960");
		}
	}
}
