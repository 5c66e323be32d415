package com.galnevia.web.action.mywork.workItem;

import com.galnevia.WebTestCase;

/**
 * A remark added to a work item (saveRemarkAction, uptWorkItemRemark): written to the record table of the
 * item's type (entity_table), and the writer gets the access row of a phase work item (role 9). A change of
 * owner or assignee in the same request reads the work-item configuration, which holds no published phase work item here.
 */
public class WorkItemRemarkTest extends WebTestCase {

	public void testRemarkOnAPhaseWorkItem() throws Exception {
		login();
		exec("insert into phaseworkitem_151(id, name, delflag, objstat) values (930881, '需求评审', 0, 1)");
		try {
			String r = post("/mywork/workItem/saveRemarkAction.do", "objectID", "151", "workItemID", "930881", "userFieldName", "",
					"userID", "1", "remark", "review notes");
			assertTrue(r, r.startsWith("{'success':true,'remark':'") && r.contains("review notes"));
			assertEquals("review notes/1", queryOne("select concat(remark,'/',opuser) from phaseworkitem_151_rec where itemid=930881"));
			assertEquals("9/2", queryOne("select concat(roleid,'/',accesstype) from phaseworkitem_151_access where id=930881 and userid=1"));
		} finally {
			exec("delete from phaseworkitem_151_access where id=930881");
			exec("delete from phaseworkitem_151_rec where itemid=930881");
			exec("delete from phaseworkitem_151 where id=930881");
		}
	}
}
