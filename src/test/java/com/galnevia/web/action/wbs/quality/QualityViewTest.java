package com.galnevia.web.action.wbs.quality;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The quality plan of a project, its items saved through the plan form.
 */
public class QualityViewTest extends RecordTestSupport {

	/** Saves a new plan item of the project through the form, in the given state; returns its id. */
	private String plan(String remark, int state) throws Exception {
		String page = post("/wbs/quality/insertQualityAction.do", "qualityid", "0", "projectid", projectid, "principalid", "1", "qualitytype", "1",
				"qualitystate", String.valueOf(state), "ranktype", "1", "remark", remark, "step", "评审");
		assertFalse(page, page.contains("errorMessage\">"));
		return queryOne("select max(qualityid) from pj_quality where projectid=? and remark=?", projectid, remark);
	}

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	public void testPlanList() throws Exception {
		plan("代码评审", 1);
		plan("单元测试", 1);
		String page = post("/wbs/quality/viewQualityAction.do", "projectid", projectid);
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("代码评审") && page.contains("单元测试"));
		assertTrue(page, page.contains("principalidName</th><td>系统管理员"));

		// the ticked plan is marked deleted and leaves the list
		String review = queryOne("select qualityid from pj_quality where projectid=? and remark='代码评审'", projectid);
		page = post("/wbs/quality/delQualityAction.do", "projectid", projectid, "radiobutton", review);
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("1", queryOne("select count(*) from pj_quality where qualityid=? and delflag=1", review));
		page = post("/wbs/quality/viewQualityAction.do", "projectid", projectid);
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("单元测试") && !page.contains("代码评审"));
	}

	/** Closing a plan (the dictionary's state described 已关闭状态) records who closed it and when. */
	public void testClosingAPlanRecordsItsCloser() throws Exception {
		String id = plan("验收评审", 1);
		String closed = queryOne("select paravalue from cfg_dictionarypara where paratypename='PJ_QUALITY_STATUS' and paraname='关闭'");
		post("/wbs/quality/updateQualityAction.do", "qualityid", id, "projectid", projectid, "ranktype", "1",
				"qualitystate", closed, "qualitytype", "1", "principalid", "1", "remark", "验收评审", "step", "评审");
		assertEquals("1", queryOne("select count(*) from pj_quality where qualityid=? and qualitystate=? and closeperson=1 and closedate is not null", id, closed));
	}

	/**
	 * An edited plan keeps the characteristic of its last save: the save clears the plan's characteristics
	 * ("delete obj_charac where ..." without FROM, which MariaDB refused) before writing the form's.
	 */
	public void testEditedPlanKeepsItsLastCharacteristic() throws Exception {
		String id = plan("集成评审", 1);
		for (String value : new String[] { "外部评审", "内部评审" }) {
			String page = post("/wbs/quality/updateQualityAction.do", "qualityid", id, "projectid", projectid, "ranktype", "1", "qualitystate", "1",
					"qualitytype", "1", "principalid", "1", "remark", "集成评审二", "step", "评审", "charac_S_1", value);
			assertTrue(page, page.contains("成功更新"));
		}
		assertEquals("集成评审二", queryOne("select remark from pj_quality where qualityid=?", id));
		assertEquals("内部评审", queryOne("select group_concat(stringvalue) from obj_charac where modulename='QUALITY' and objectid=?", id));
	}

	/** A list characteristic whose values are not entered yet, left blank on the form, does not stop the plan's save (its audit failed on the missing value list). */
	public void testListCharacteristicWithoutValuesDoesNotStopTheSave() throws Exception {
		String id = plan("架构评审", 1);
		String page = post("/system/characAction.do", "charaID", "0", "name", "评审级别", "description", "x", "dataType", "L",
				"characGroupID", "1", "modulenName", "QUALITY");
		assertTrue(page, page.contains("评审级别添加成功"));
		String charaId = queryOne("select max(charaid) from cfg_charac where name='评审级别'");
		try {
			page = post("/wbs/quality/updateQualityAction.do", "qualityid", id, "projectid", projectid, "ranktype", "1", "qualitystate", "1",
					"qualitytype", "1", "principalid", "1", "remark", "架构评审二", "step", "评审", "charac_L_" + charaId, "");
			assertTrue(page, page.contains("成功更新"));
			assertEquals("架构评审二", queryOne("select remark from pj_quality where qualityid=?", id));
		} finally {
			post("/system/delCharacAction.do", "id", charaId, "delType", "C");
		}
	}

	/** A search by the responsible person's name counts the plans it lists. */
	public void testSearchByPrincipalCountsThePlans() throws Exception {
		plan("接口评审", 1);
		String page = post("/wbs/quality/viewQualityAction.do", "projectid", projectid, "viewType", "searchQualityfirst", "principalName", "系统管理员");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("接口评审"));
	}

	/** A search goes on with the view type and pageUrl the list hands on, and keeps its state condition. */
	public void testSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		for (int state = 1; state <= 2; state++)
			plan("状态" + state + "评审", state);
		String page = post("/wbs/quality/viewQualityAction.do", "projectid", projectid, "viewType", "searchQualityfirst", "remark", "", "qualitystate", "1",
				"principalName", "", "date3", "", "date4", "", "date5", "", "date6", "", "identifyPersonName", "", "identifyDate", "", "modifyPersonName", "", "modifyDate", "");
		assertTrue(page, page.contains("成功查询1条记录"));
		page = post("/wbs/quality/viewQualityAction.do", handedOn(page, "projectid", projectid, "currentPage", "1"));
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("状态1评审") && !page.contains("状态2评审"));
	}

	/** A search with the content left empty lists a plan saved without content, as the filter saved from it does. */
	public void testEmptyContentSearchAndItsSavedFilterListTheSamePlans() throws Exception {
		long id = next("pj_quality", "qualityid");
		exec("insert into pj_quality(qualityid,projectid,principalid,qualitytype,qualitystate,ranktype,remark,step,identifyperson,identifydate,"
				+ "modifyperson,modifydate,delflag) values(?,?,1,1,1,1,null,'无内容评审',1,sysdate,1,sysdate,0)", id, projectid);
		String[] form = { "remark", "", "qualitytype", "1", "principalName", "", "date3", "", "date4", "", "date5", "", "date6", "",
				"identifyPersonName", "", "identifyDate", "", "modifyPersonName", "", "modifyDate", "" };
		try {
			String page = post("/wbs/quality/viewQualityAction.do", with(form, "projectid", projectid, "viewType", "searchQualityfirst"));
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("无内容评审"));
			post("/wbs/quality/viewQualityAction.do", with(form, "projectid", projectid, "viewType", "updateFilter", "filterid", "0",
					"filtername", "无内容", "filterdescription", ""));
			String filterid = queryOne("select filterid from userfilter where filtername='无内容' and objecttype=13");
			page = post("/wbs/quality/viewQualityAction.do", "projectid", projectid, "viewType", "searchByFilterid", "searchByFilterid", filterid);
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("无内容评审"));
		} finally {
			exec("delete from userfilter_last where objecttype=13");
			exec("delete from userfilter where filtername='无内容' and objecttype=13");
			exec("delete from pj_quality where qualityid=?", id);
		}
	}

	private static String[] with(String[] form, String... more) {
		String[] all = java.util.Arrays.copyOf(more, more.length + form.length);
		System.arraycopy(form, 0, all, more.length, form.length);
		return all;
	}

	/** The search page of the quality plans, with the characteristics to search by. */
	public void testSearchPage() throws Exception {
		String page = post("/wbs/quality/searchQualityAction.do", "projectid", projectid);
		assertTrue(page, page.contains("id=\"traitList\"") && page.contains("id=\"projectid\">" + projectid + "<"));
	}
}
