package com.galnevia.web.action.mywork.workItem;

import com.galnevia.WebTestCase;

/**
 * The "assign to" choices of a work item: the users set for the statuses that the status changes of its
 * class lead to (workprocess_type_vari joined with workprocess_vari), and the users who wrote remarks on it.
 */
public class StatUserListTest extends WebTestCase {

	public void testUsersOfTheNextStatuses() throws Exception {
		login();
		exec("insert into workprocess_stat(objectid,statid,statname,description,flag,delflag) values(930701,930721,'新建','',1,0),(930701,930722,'已提交','',0,0)");
		exec("insert into workprocess(objectid,classid,classname,description,defaultstatid,delflag) values(930701,930731,'缺陷','',930721,0)");
		exec("insert into workprocess_vari(objectid,variid,variname,startstatid,arrivestatid,delflag) values(930701,930711,'提交',930721,930722,0)");
		exec("insert into workprocess_type_vari(objectid,variid,classid) values(930701,930711,930731)");
		exec("insert into cfg_stat_user(entityid,statid,initusertype,inituserid,inituserflag,lastuserflag,startsetflag) values(930701,930722,1,'1',0,1,1)");
		String page = get("/mywork/workItem/getStatUserListAction.do?objectID=930701&objtype=930731");
		assertTrue(page, page.contains("<th>statname</th><td>已提交</td>") && page.contains("<th>userid</th><td>1</td>"));
	}

	/** The users who wrote remarks on an item (here a budget entry, budgetdetails_rec) are offered as its assignees, each once. */
	public void testUsersWhoRemarkedTheItem() throws Exception {
		login();
		exec("insert into budgetdetails_rec(itemid,remark,opdate,opuser,opname,opresult) values(930741,'核对',sysdate,1,'添加备注',''),(930741,'补充',sysdate,1,'添加备注','')");
		try {
			String r = get("/mywork/workItem/getAssignToListAction.do?objectID=45&workItemID=930741").trim();
			assertTrue(r, r.startsWith("{'success':true,'assignList':[{userid:1,username:'") && r.endsWith("'}]}"));
			assertEquals(r, 1, r.split("userid:").length - 1);
			r = get("/mywork/workItem/getAssignToListAction.do?objectID=45&workItemID=930742");
			assertEquals("{'success':true,'assignList':false}", r.trim());
		} finally {
			exec("delete from budgetdetails_rec where itemid=930741");
		}
	}
}
