package com.galnevia.web.action.wbs.publish;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Release records: the list and its search. Records are written as PublishDAO's insert writes them:
 * the code's own save stops at Oracle's "delete obj_charac where ..." without FROM, which MariaDB refuses.
 */
public class PublishListTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	private void publish(String code, String name) throws Exception {
		exec("insert into publish_baseinfo(publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate,modifyperson,modifydate,delflag)"
				+ " values(?,?,?,'说明',1,1,1,1,sysdate,1,sysdate,0)", next("publish_baseinfo", "publishid"), code, name);
	}

	public void testListAndSearch() throws Exception {
		publish("R" + projectid + "-1", "一期发布" + projectid);
		publish("R" + projectid + "-2", "二期发布" + projectid);

		String page = post("/wbs/publish/viewPublishAction.do");
		assertTrue(page, page.contains("一期发布" + projectid) && page.contains("二期发布" + projectid));
		page = post("/wbs/publish/searchPublishListAction.do", "publishname", "二期发布" + projectid);
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("R" + projectid + "-2") && !page.contains("R" + projectid + "-1"));
	}

	/** A release number in use is refused, and no second record is written. */
	public void testDuplicateNumberIsRefused() throws Exception {
		publish("R" + projectid + "-3", "三期发布");
		String page = post("/wbs/publish/insertPublishAction.do", "publishid", "0", "publishcode", "R" + projectid + "-3", "publishname", "重复",
				"description", "说明", "ptype", "1", "stat", "1", "departmentid", "1");
		assertTrue(page, page.contains("编号出现重复"));
		assertEquals(1, count("select count(*) from publish_baseinfo where publishcode=?", "R" + projectid + "-3"));
	}
}
