package com.galnevia.web.action.wbs.quality;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The quality plan of a project. Items are written as the insert writes them: the code's own save
 * writes the row and then stops at Oracle's "delete obj_charac where ..." without FROM, which MariaDB refuses.
 */
public class QualityViewTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	public void testPlanList() throws Exception {
		for (int n = 1; n <= 2; n++)
			exec("insert into pj_quality(qualityid,projectid,principalid,qualitytype,qualitystate,ranktype,remark,step,identifyperson,identifydate,"
					+ "modifyperson,modifydate,delflag) values(?,?,1,1,1,1,?,'评审',1,sysdate,1,sysdate,0)",
					next("pj_quality", "qualityid"), projectid, n == 1 ? "代码评审" : "单元测试");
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

	/**
	 * Closing a plan (the dictionary's state described 已关闭状态) records who closed it and when. The save goes on to
	 * the characteristics and stops there (Oracle's delete without FROM), after the plan's row is written.
	 */
	public void testClosingAPlanRecordsItsCloser() throws Exception {
		long id = next("pj_quality", "qualityid");
		exec("insert into pj_quality(qualityid,projectid,principalid,qualitytype,qualitystate,ranktype,remark,step,identifyperson,identifydate,"
				+ "modifyperson,modifydate,delflag) values(?,?,1,1,1,1,'验收评审','评审',1,sysdate,1,sysdate,0)", id, projectid);
		String closed = queryOne("select paravalue from cfg_dictionarypara where paratypename='PJ_QUALITY_STATUS' and paraname='关闭'");
		post("/wbs/quality/updateQualityAction.do", "qualityid", String.valueOf(id), "projectid", projectid, "ranktype", "1",
				"qualitystate", closed, "qualitytype", "1", "principalid", "1", "remark", "验收评审", "step", "评审");
		assertEquals("1", queryOne("select count(*) from pj_quality where qualityid=? and qualitystate=? and closeperson=1 and closedate is not null", id, closed));
	}

	/** A search by the responsible person's name counts the plans it lists. */
	public void testSearchByPrincipalCountsThePlans() throws Exception {
		exec("insert into pj_quality(qualityid,projectid,principalid,qualitytype,qualitystate,ranktype,remark,step,identifyperson,identifydate,"
				+ "modifyperson,modifydate,delflag) values(?,?,1,1,1,1,'接口评审','评审',1,sysdate,1,sysdate,0)", next("pj_quality", "qualityid"), projectid);
		String page = post("/wbs/quality/viewQualityAction.do", "projectid", projectid, "viewType", "searchQualityfirst", "principalName", "系统管理员");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("接口评审"));
	}

	/** A search goes on with the view type and pageUrl the list hands on, and keeps its state condition. */
	public void testSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		for (int state = 1; state <= 2; state++)
			exec("insert into pj_quality(qualityid,projectid,principalid,qualitytype,qualitystate,ranktype,remark,step,identifyperson,identifydate,"
					+ "modifyperson,modifydate,delflag) values(?,?,1,1,?,1,?,'评审',1,sysdate,1,sysdate,0)", next("pj_quality", "qualityid"), projectid, state, "状态" + state + "评审");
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
