package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * Staff synchronization from the outside database pm_sync (vo_employeeList, dataSynchronization's
 * weekreportConfig): a person already here, matched by email, is updated and gets the listed value of
 * each characteristic named by the source (员工类型 from status).
 */
public class UserInfoTriggerTest extends WebTestCase {

	public void testStaffTypeTakesItsOwnValue() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_employeeList(eployee_id varchar2(100), department_name varchar2(200), name varchar2(200),"
				+ " grade_name varchar2(100), email varchar2(200), telephone varchar2(100), userID varchar2(100), valid_flag number, status varchar2(100),"
				+ " online_status varchar2(100), base varchar2(100), online_date varchar2(100), offline_date varchar2(100), tech_flag varchar2(100))");
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,offlineusr,delflag) values(96841,'u96841','U96841','同步员工','u96841@example.com',1,0)");
		exec("insert into cfg_charac(charaid,name,datatype,modulename,delflag) values(96842,'员工类型','L','SKILL',0),(96843,'岗位','L','SKILL',0)");
		exec("insert into cfg_characvalue(characvalueid,charaid,characvalue,stringvalue) values(96844,96842,3,'正式'),(96845,96843,4,'正式')");
		exec("insert into pm_sync.vo_employeeList(eployee_id,department_name,name,email,valid_flag,status) values('U96841','总部','同步员工','u96841@example.com',1,'正式')");
		try {
			assertEquals("3", runScheduledJob("userInfoTrigger", new String[] { "0", "50", "0", "*" },
					"select group_concat(characvalueid) from org_userinfocharac where userid=96841 and characid=96842"));
		} finally {
			exec("delete from pm_sync.vo_employeeList where eployee_id='U96841'");
			exec("delete from cfg_characvalue where charaid in (96842,96843)");
			exec("delete from cfg_charac where charaid in (96842,96843)");
			exec("delete from org_userinfocharac where userid=96841");
			exec("delete from org_userinfo where userid=96841");
		}
	}

	/** A person new here (added disabled, as no licence admits another online user) is stored as an online user, offlineusr 0, which the user counts and pickers compare. */
	public void testNewPersonIsOnlineUser() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_employeeList(eployee_id varchar2(100), department_name varchar2(200), name varchar2(200),"
				+ " grade_name varchar2(100), email varchar2(200), telephone varchar2(100), userID varchar2(100), valid_flag number, status varchar2(100),"
				+ " online_status varchar2(100), base varchar2(100), online_date varchar2(100), offline_date varchar2(100), tech_flag varchar2(100))");
		exec("insert into pm_sync.vo_employeeList(eployee_id,department_name,name,email,valid_flag) values('U96851','总部','新同步员工','u96851@example.com',0)");
		try {
			assertEquals("0", runScheduledJob("userInfoTrigger", new String[] { "0", "50", "0", "*" },
					"select offlineusr from org_userinfo where email='u96851@example.com'"));
		} finally {
			exec("delete from pm_sync.vo_employeeList where eployee_id='U96851'");
		}
	}
}
