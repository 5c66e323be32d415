package com.galnevia.web.action.system.newplan;

import com.galnevia.WebTestCase;

/**
 * Work items of the new plan (workItemService4phase): they live in the entity's phaseworkitem_ table.
 */
public class NewPlanWorkItemTest extends WebTestCase {

	/** The assignee settings of a work item's status are found from the status the item has in phaseworkitem_151. */
	public void testAssigntoInfoOfTheItemsStatus() throws Exception {
		exec("insert into phaseworkitem_151(id, name, delflag, objstat) values (958151, '分配工作项', 0, 958151)");
		exec("insert into cfg_stat_user(entityid, statid, initusertype, inituserid, inituserflag, lastuserflag, startsetflag) values (151, 958151, 1, '1', 1, 0, 1)");
		try {
			login();
			String r = get("/system/newplan/workItem/getAssigntoInfoAction.do?objectID=151&workItemID=958151");
			assertEquals("{'success':true,'initUserType':'1','initUserID':'1','initUserFlag':'1','lastUserFlag':'0','startSetFlag':'1'}", r.trim());
		} finally {
			exec("delete from cfg_stat_user where entityid=151 and statid=958151");
			exec("delete from phaseworkitem_151 where id=958151");
		}
	}
}
