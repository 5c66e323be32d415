package com.galnevia.web.action.system.tasks;

import com.galnevia.WebTestCase;

/**
 * Task-request types: two types, a repeated code refused (one differing only in case taken), the list, a type switched off and deleted.
 */
public class TaskRequestTypeTest extends WebTestCase {

	public void testTypes() throws Exception {
		login();
		String c = "T" + (System.currentTimeMillis() % 100000);
		post("/system/tasks/insertTsTypeAction.do", "tstypeid", "0", "tscode", c, "tsname", "技术支持", "remark", "r", "tsaction", "", "staction", "");
		post("/system/tasks/insertTsTypeAction.do", "tstypeid", "0", "tscode", c + "b", "tsname", "咨询", "remark", "r", "tsaction", "", "staction", "");
		String first = queryOne("select tstypeid from ts_tstype where tscode=?", c);
		String second = queryOne("select tstypeid from ts_tstype where tscode=?", c + "b");
		assertEquals("技术支持", queryOne("select tsname from ts_tstype where tstypeid=?", first));
		String page = post("/system/tasks/insertTsTypeAction.do", "tstypeid", "0", "tscode", c, "tsname", "重复", "remark", "r");
		assertTrue(page, page.contains("任务单ID出现重复"));
		page = post("/system/tasks/insertTsTypeAction.do", "tstypeid", second, "tscode", c, "tsname", "咨询", "remark", "r");
		assertTrue(page, page.contains("任务单ID出现重复"));
		// a code that differs only in letter case is another type's
		post("/system/tasks/insertTsTypeAction.do", "tstypeid", "0", "tscode", c.toLowerCase(), "tsname", "小写", "remark", "r", "tsaction", "", "staction", "");
		String lower = queryOne("select tstypeid from ts_tstype where tsname='小写' and tscode=?", c.toLowerCase());
		assertNotNull(lower);
		exec("delete from ts_tstype where tstypeid=?", lower);
		page = post("/system/tasks/getTstypeViewAction.do");
		assertTrue(page, page.contains("咨询"));

		post("/system/tasks/updateTsTypeFlagAction.do", "tstypeid", second, "flag", "1");
		post("/system/tasks/delTsTypeInfoAction.do", "tstypeid", second);
		assertNull(queryOne("select tstypeid from ts_tstype where tstypeid=?", second));
		assertNotNull(queryOne("select tstypeid from ts_tstype where tstypeid=?", first));
	}

	public void testNewTypeIsTakenAsATaskRequestObject() throws Exception {
		login();
		String c = "U" + (System.currentTimeMillis() % 100000);
		post("/system/tasks/insertTsTypeAction.do", "tstypeid", "0", "tscode", c, "tsname", "外包评审" + c, "remark", "r", "tsaction", "", "staction", "");
		String id = queryOne("select tstypeid from ts_tstype where tscode=?", c);
		String page = post("/system/workflow/getTypeInfoAction.do", "classid", "0", "objectid", id);
		assertTrue(id + ": " + page, page.contains("外包评审" + c));
	}
}
