package com.galnevia.web.action.mywork;

import com.galnevia.WebTestCase;

/**
 * Base of the personal-work tests: statements for the rows a test needs before it starts, and a
 * second user to send to.
 */
public abstract class MyWorkTestCase extends WebTestCase {

	/** User 2 (zhang), in the administrator's department. */
	protected static void secondUser() throws Exception {
		exec("insert into org_userinfo(userid,loginname,username,password,delflag,offlineusr,email,attachdepartmentid,pwdlastdate)"
				+ " select 2,'zhang','张三','YWRtaW4=',0,0,'zhang@example.com',attachdepartmentid,sysdate from org_userinfo u"
				+ " where userid=1 and not exists(select 1 from org_userinfo where userid=2)");
	}
}
