package com.galnevia.web.action.wbs.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Release records: saved through the release form, the list and its search.
 */
public class PublishListTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	/** Saves a new release through the form. */
	private void publish(String code, String name) throws Exception {
		String page = post("/wbs/publish/insertPublishAction.do", "publishid", "0", "publishcode", code, "publishname", name,
				"description", "说明", "ptype", "1", "stat", "1", "departmentid", "1");
		assertTrue(page, page.contains("成功保存"));
	}

	/**
	 * A release saved with a characteristic keeps it, and an edit replaces it: the save clears the release's characteristics
	 * ("delete obj_charac where ..." without FROM, which MariaDB refused) before writing the form's.
	 */
	public void testSavedReleaseKeepsItsEditedCharacteristic() throws Exception {
		publish("E" + projectid, "特性发布");
		String id = queryOne("select publishid from publish_baseinfo where publishcode=?", "E" + projectid);
		String page = post("/wbs/publish/insertPublishAction.do", "publishid", id, "publishcode", "E" + projectid, "publishname", "特性发布二",
				"description", "说明", "ptype", "1", "stat", "1", "departmentid", "1", "charac_S_1", "正式版");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("特性发布二", queryOne("select publishname from publish_baseinfo where publishid=?", id));
		page = post("/wbs/publish/insertPublishAction.do", "publishid", id, "publishcode", "E" + projectid, "publishname", "特性发布二",
				"description", "说明", "ptype", "1", "stat", "1", "departmentid", "1", "charac_S_1", "补丁版");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("补丁版", queryOne("select group_concat(stringvalue) from obj_charac where modulename='PUBLISH' and objectid=?", id));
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
		// numbers are compared as written: r<n>-3 is another number
		try {
			page = post("/wbs/publish/insertPublishAction.do", "publishid", "0", "publishcode", "r" + projectid + "-3", "publishname", "小写",
					"description", "说明", "ptype", "1", "stat", "1", "departmentid", "1");
			assertFalse(page, page.contains("编号出现重复"));
			assertEquals(1, count("select count(*) from publish_baseinfo where publishcode=?", "r" + projectid + "-3"));
		} finally {
			exec("delete from publish_baseinfo where publishcode in (?,?)", "R" + projectid + "-3", "r" + projectid + "-3");
		}
	}

	/**
	 * Two releases deleted together under the right to delete all (80106, the administrator's): the owner check reads the releases' own rows;
	 * it read the changes of those ids, so a change of another user's with the first release's id refused the delete.
	 * Under that right a release another user made is deleted too (the service hands on 2); it was refused (没有权限删除).
	 */
	public void testDeleteTwoNotRefusedByAChangeOfTheSameId() throws Exception {
		post("/org/addUserInfoAction.do", "userID", "0", "userName", "发布他人", "userFrom", "1", "offlineusr", "1", "loginName", "pub" + projectid,
				"password", "x", "employeeCode", "PUB" + projectid, "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		String other = queryOne("select userid from org_userinfo where loginname=?", "pub" + projectid);
		// both counters moved forward to the same value, so the next change and the next release take one id
		exec("update uidgenerator set uidvalue=? where uidname in ('changeid','publishid')",
				queryOne("select max(uidvalue) from uidgenerator where uidname in ('changeid','publishid')"));
		String form = post("/wbs/change/getChangeVOAction.do", "projectID", projectid, "changeID", "0", "fromType", "project", "variType", "0");
		String change = form.replaceAll("(?s).*id=\"changeID\">(\\d+)<.*", "$1");
		List<String> p = new ArrayList<String>(Arrays.asList("changeID", change, "projectID", projectid, "changeName", "他人的变更", "owner", other,
				"changeStatus", "1", "variType", "0", "newadd", "1", "fromType", "project", "quanxian", "2_2_1"));
		for (String f : new String[] { "planstartdate", "planenddate", "actualstartdate", "actualenddate", "reqstartdate", "reqenddate",
				"completedate", "identifydate", "planWorkLoad", "actualWorkLoad", "actualcost" })
			p.addAll(Arrays.asList(f, ""));
		post("/wbs/change/insertChangeAction.do", p.toArray(new String[0]));
		assertEquals(other, queryOne("select owner from pj_change where changeid=?", change));
		for (int n = 1; n <= 3; n++)
			post("/wbs/publish/insertPublishAction.do", "publishid", "0", "publishcode", "D" + projectid + "-" + n, "publishname", "发布" + n,
					"description", "说明", "ptype", "1", "stat", "1", "departmentid", "1");
		assertEquals("D" + projectid + "-1", queryOne("select publishcode from publish_baseinfo where publishid=?", change));
		login();
		post("/wbs/publish/delPublishAction.do", "publishid", change, "publishid", String.valueOf(Long.parseLong(change) + 2));
		assertEquals("D" + projectid + "-1,D" + projectid + "-3", queryOne("select group_concat(publishcode order by publishid) from publish_baseinfo"
				+ " where publishcode like ? and delflag=1", "D" + projectid + "-%"));
		assertEquals("0", queryOne("select delflag from publish_baseinfo where publishcode=?", "D" + projectid + "-2"));
		long others = next("publish_baseinfo", "publishid");
		exec("insert into publish_baseinfo(publishid,publishcode,publishname,description,ptype,stat,departmentid,crtuserid,crtdate,modifyperson,modifydate,delflag)"
				+ " values(?,?,'他人的发布','说明',1,1,1,?,sysdate,?,sysdate,0)", others, "O" + projectid, other, other);
		String page = post("/wbs/publish/delPublishAction.do", "publishid", String.valueOf(others));
		assertEquals(page, "1", queryOne("select delflag from publish_baseinfo where publishid=?", others));
	}
}
