package com.galnevia.web.action.finance.actualcost;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 项目实际成本录入：按科目保存某期的实际成本，再次保存改写同一行。
 */
public class ActualCostTest extends FinanceTestCase {

	public void testSaveAndReadActualCost() throws Exception {
		login();
		long p = addProject("成本项目");
		exec("insert into pj_financerefence(projectid,financetypeid) values(?,1)", p);
		exec("insert into pj_financerefence(projectid,financetypeid) values(?,2)", p);
		String page = post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026",
				"fiscalMonth", "3", "paraid", "0", "finanID", "1", "finanID", "2", "finan_3_1", "1,200", "finan_3_2", "");
		assertTrue(page, page.contains("<title>success"));
		String sql = "select actualbudget from pj_financebudget where projectid=? and financetypeid=? and fiscalyear=2026 and fiscalnumber=3";
		assertEquals("1200", queryOne(sql, p, 1));
		assertEquals("0", queryOne(sql, p, 2));

		post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026",
				"fiscalMonth", "3", "paraid", "0", "finanID", "2", "finan_3_2", "80");
		assertEquals("80", queryOne(sql, p, 2));
		assertEquals("2", queryOne("select count(*) from pj_financebudget where projectid=?", p));

		page = get("/finance/actualcost/getActualCostAction.do?fiscalYear=2026&fiscalMonth=3&paraid=0&projectID=" + p);
		assertTrue(page, page.contains("成本项目") && page.contains("id=\"accountValue\""));
		page = get("/finance/actualcost/getProjectInfoAction.do?projectID=" + p);
		assertTrue(page, page.contains("PJ" + p));
	}

	/** 缺省的差旅费科目属其他成本（labor 4）：项目管控它时，实际成本录入页与人工成本一同列出它以供录入。 */
	public void testTravelAccountIsListedForEntry() throws Exception {
		login();
		long p = addProject("录入科目项目");
		try {
			exec("insert into pj_financerefence(projectid,financetypeid) values(?,1),(?,2),(?,3)", p, p, p);
			String page = get("/finance/actualcost/getActualCostAction.do?fiscalYear=2026&fiscalMonth=3&paraid=0&projectID=" + p);
			// 人工成本 has its sub-account 开发人工 in the project: only the sub-account takes entries
			assertTrue(page, page.contains(">开发人工<") && !page.contains(">人工成本<") && page.contains(">差旅费<"));
		} finally {
			exec("delete from pj_financerefence where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** 保存后的页面带回所存的财年与期号（与读取实际成本的页面同名），以便再次显示该期。 */
	public void testSaveAnswersTheSavedPeriod() throws Exception {
		login();
		long p = addProject("成本期号项目");
		String page = post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026",
				"fiscalMonth", "5", "paraid", "0", "finanID", "1", "finan_5_1", "700");
		assertTrue(page, page.contains("id=\"fiscalYear\">2026<") && page.contains("id=\"fiscalMonth\">5<"));
	}

	/** 按单价计费的科目（fixfee 1，费率 150）：首次录入 3000 即记 20 个单位，与再次保存时按费率折算一致。 */
	public void testUnitsOfARatedAccount() throws Exception {
		login();
		long p = addProject("单价成本项目");
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,feerate,fixfee,labor,ismodify,delflag) values(0,93479001,0,'测试工时',93479001,150,1,4,1,0)");
		try {
			exec("insert into pj_financerefence(projectid,financetypeid) values(?,93479001)", p);
			post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026",
					"fiscalMonth", "4", "paraid", "0", "finanID", "93479001", "finan_4_93479001", "3,000");
			String sql = "select actualbudgetunit from pj_financebudget where projectid=? and financetypeid=93479001 and fiscalyear=2026 and fiscalnumber=4";
			assertEquals("20", queryOne(sql, p));
			post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026",
					"fiscalMonth", "4", "paraid", "0", "finanID", "93479001", "finan_4_93479001", "4,500");
			assertEquals("30", queryOne(sql, p));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid=93479001");
		}
	}

	/** 在一个项目上担任两个角色的用户，成本项目列表“我的项目”（351）仍只列出该项目一次，如项目树的同一列表。 */
	public void testMyProjectsListAProjectOnce() throws Exception {
		login();
		int id = costListProject("双角色成本");
		String tag = "双角色成本" + id;
		for (String role : new String[] { "2", "3" })
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", "" + id, "typeID", "1", "userstr", role, "idstr", "1");
		String url = "/finance/actualcost/costProjectTreeAction.do?viewType=searchByFilterid&searchByFilterid=351&currentPage=";
		String page = get(url + 1);
		int pages = Integer.parseInt(page.replaceAll("(?s).*id=\"pageTotal\">(\\d+)<.*", "$1")), found = 0;
		for (int n = 1; n <= pages; n++)
			found += (n == 1 ? page : get(url + n)).split(tag + "&lt;/name&gt;", -1).length - 1;
		assertEquals(1, found);
	}

	/** 成本项目列表按保存的特征过滤：查询表单里未选的列表特征（空选项 -32767）不作条件，如项目树的同一查询。 */
	public void testBlankListCharacteristicIsNoCondition() throws Exception {
		login();
		int id = costListProject("特征成本");
		String tag = "特征成本" + id;
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", "" + id, "typeID", "1", "userstr", "2", "idstr", "1");
		post("/system/characGroupAction.do", "characGroupID", "0", "name", "组" + tag, "description", "d");
		String g = queryOne("select max(characgroupid) from cfg_characgroup where name=?", "组" + tag);
		post("/system/characAction.do", "charaID", "0", "name", "文" + tag, "dataType", "S", "characGroupID", g, "modulenName", "PJ");
		post("/system/characAction.do", "charaID", "0", "name", "列" + tag, "dataType", "L", "characGroupID", g, "modulenName", "PJ",
				"characValueID", "0", "characValue", "1", "stringValue", "红");
		String s = queryOne("select charaid from cfg_charac where name=?", "文" + tag), l = queryOne("select charaid from cfg_charac where name=?", "列" + tag);
		exec("insert into pj_projectcharac(projectid,characid,stringvalue,intvalue,characvalueid) values(?,?,?,0,'')", id, s, tag);
		post("/rightAction.do", "charac_S_" + s + "_0", tag, "charac_L_" + l + "_0", "-32767");
		post("/finance/actualcost/costProjectTreeAction.do", "viewType", "searchproject", "isCharac", "1", "isFilter", "1", "filterid", "0",
				"filtername", tag, "filterdescription", "", "projectCode", "", "projectName", "", "departmentid", "", "parentProjectCode", "",
				"parentProjectName", "", "description", "", "projectStatus", "", "projectType", "", "startYear", "", "type", "");
		String f = queryOne("select filterid from userfilter where filtername=?", tag);
		String page = get("/finance/actualcost/costProjectTreeAction.do?viewType=searchByFilterid&currentPage=1&searchByFilterid=" + f);
		assertTrue(page, page.contains(tag + "&lt;/name&gt;"));
	}

	/** A project the cost list shows (its status, priority and indicator row, which the list reads), named tag + its id. */
	private int costListProject(String tag) throws Exception {
		int id = Integer.parseInt(queryOne("select nvl(max(projectid),0)+1 from pj_baseinfo"));
		addProject(id, tag + id, "PJ" + id);
		exec("update pj_baseinfo set projectstatusid=1, prioritytypeid=1 where projectid=?", id);
		exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) values(?,0,0,0,0)", id);
		return id;
	}
}
