package com.galnevia.web.action.wbs.risk;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Recording, editing, assessing and deleting the risks of a project.
 */
public class RiskActionTest extends RecordTestSupport {

	private String insert(String title, String effect) throws Exception {
		return post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", title, "description", "说明",
				"riskprobabilityid", "2", "effect", effect, "dealstrategy", "规避", "dealstep", "步骤",
				"principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "1");
	}

	public void testRecordEditAssessAndDeleteRisks() throws Exception {
		assertTrue(insert("服务器交付延迟", "3").contains("成功保存"));
		assertTrue(insert("人员流失", "12").contains("成功保存"));
		assertEquals(2, count("select count(*) from pj_riskinfo where projectid=? and delflag=0", projectid));
		String first = queryOne("select riskid from pj_riskinfo where projectid=? and title='服务器交付延迟'", projectid);
		String second = queryOne("select riskid from pj_riskinfo where projectid=? and title='人员流失'", projectid);

		String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1");
		assertTrue(page, page.contains("成功查询2条记录"));
		assertTrue(page, page.indexOf("人员流失") < page.indexOf("服务器交付延迟"));

		page = post("/wbs/risk/updateRiskAction.do", "projectid", projectid, "riskid", first, "title", "服务器到货延迟",
				"description", "说明", "riskprobabilityid", "2", "effect", "3", "dealstrategy", "规避", "dealstep", "催货",
				"principalid", "1", "riskstateid", "2", "afterEffectID", "1", "timeFrameWork", "1", "subscribeFlag", "0");
		assertTrue(page, page.contains("id=\"close\""));
		assertEquals("服务器到货延迟", queryOne("select title from pj_riskinfo where riskid=?", first));
		assertEquals("2", queryOne("select riskstateid from pj_riskinfo where riskid=?", first));

		page = post("/wbs/risk/saveAssessAction.do", "projectid", projectid, "riskid", first, "titleOfRiskassess", "第一次评估", "remark", "可控");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("可控", queryOne("select remark from pj_riskassess where riskid=?", first));
		// the assessment's form names the risk it belongs to
		page = post("/wbs/risk/getAssessByIDAction.do", "riskassessid", queryOne("select riskassessid from pj_riskassess where riskid=?", first));
		assertTrue(page, page.contains("<th>riskId</th><td>" + first + "</td>"));
		page = post("/wbs/risk/getRiskDetailAction.do", "projectid", projectid, "riskid", first, "typeID", "1");
		assertTrue(page, page.contains("第一次评估") && page.contains("服务器到货延迟"));
		// an assessment is edited and deleted on its own, the risk's other one stays
		String assess = queryOne("select riskassessid from pj_riskassess where riskid=?", first);
		post("/wbs/risk/saveAssessAction.do", "projectid", projectid, "riskid", first, "titleOfRiskassess", "第二次评估", "remark", "待定");
		String other = queryOne("select riskassessid from pj_riskassess where riskid=? and title='第二次评估'", first);
		page = post("/wbs/risk/updateAssessAction.do", "projectid", projectid, "riskid", first, "riskassessid", assess,
				"titleOfRiskassess", "第一次复评", "remark", "已缓解");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("第一次复评/已缓解", queryOne("select title||'/'||remark from pj_riskassess where riskassessid=?", assess));
		assertEquals("第二次评估", queryOne("select title from pj_riskassess where riskassessid=?", other));
		post("/wbs/risk/delAssessAction.do", "projectid", projectid, "riskid", first, "riskassessid", other);
		assertEquals(assess, queryOne("select group_concat(riskassessid) from pj_riskassess where riskid=?", first));

		post("/wbs/risk/delRiskAction.do", "projectid", projectid, "riskid", second);
		assertEquals(0, count("select count(*) from pj_riskinfo where riskid=?", second));
		assertTrue(post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1").contains("成功查询1条记录"));
	}

	/** An edit leaves its trail (hisaudit, keyed by the audited fields' column names as the reads give them): the history page lists the old title's change, and the status by its name. */
	public void testEditShowsInTheHistory() throws Exception {
		insert("机房搬迁", "2");
		String id = queryOne("select riskid from pj_riskinfo where projectid=?", projectid);
		post("/wbs/risk/updateRiskAction.do", "projectid", projectid, "riskid", id, "title", "机房延期搬迁", "description", "说明",
				"riskprobabilityid", "2", "effect", "2", "principalid", "1", "riskstateid", "6", "afterEffectID", "1", "timeFrameWork", "1", "subscribeFlag", "0");
		assertEquals("机房搬迁", queryOne("select oldvalue from hisaudit where objecttypeid=5 and objectid=? and operation=0 and fieldname='标题'", id));
		// the status is kept by its name in PJ_RISK_STATUS, not by its code
		assertEquals("识别>已关闭", queryOne("select oldvalue||'>'||newvalue from hisaudit where objecttypeid=5 and objectid=? and operation=0 and fieldname='状态'", id));
		String page = post("/searchHistoryAction.do", "objectid", id, "objecttypeid", "5", "budgetType", "0");
		assertTrue(page, page.contains("机房延期搬迁") && page.contains("系统管理员"));
	}

	/** The risk list is filtered by a characteristic's value, read from pj_riskcharac (which holds no charaid of its own beside cfg_charac's); a list left at its blank option (-32767) is no condition. */
	public void testListFilteredByCharacteristic() throws Exception {
		exec("insert into cfg_charac(charaid,name,datatype,inputtype,modulename,delflag) values(88901,'风险来源','S','text','RISK',0)");
		exec("insert into cfg_charac(charaid,name,datatype,inputtype,modulename,delflag) values(88902,'风险级别','L','select','RISK',0)");
		try {
			post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", "来源外包", "description", "说明", "riskprobabilityid", "2",
					"effect", "3", "principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "1", "charac_S_88901_0", "外包方");
			assertEquals("外包方", queryOne("select stringvalue from pj_riskcharac where characid=88901"));
			String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1", "viewType", "searchRiskfirst",
					"isCharac", "1", "charac_S_88901_0", "外包", "charac_L_88902_0", "-32767");
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("来源外包"));
		} finally {
			exec("delete from cfg_charac where charaid in (88901,88902)");
		}
	}

	/** The search by time frame (PJ_RISK_TIMEFRAMEWORK) lists only the risks of the frames checked. */
	public void testSearchByTimeFrame() throws Exception {
		insert("短期风险", "3");
		post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", "长期风险", "description", "说明",
				"riskprobabilityid", "2", "effect", "3", "principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "2");
		String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1", "viewType", "searchRiskfirst", "timeFrameWork", "2");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("长期风险") && !page.contains("短期风险"));
	}

	/** A checkbox characteristic's values are kept joined by '_': searching value 1 does not find a risk checked only with 11. */
	public void testCheckboxSearchMatchesWholeValues() throws Exception {
		post("/system/characGroupAction.do", "characGroupID", "0", "name", "组R", "description", "d");
		String g = queryOne("select max(characgroupid) from cfg_characgroup where name='组R'");
		post("/system/characAction.do", "charaID", "0", "name", "风险渠道", "description", "x", "dataType", "C", "isMulti", "1",
				"characGroupID", g, "modulenName", "RISK", "characValueID", "0", "characValue", "1", "stringValue", "外包",
				"characValueID", "0", "characValue", "11", "stringValue", "内部");
		String c = "charac_C_" + queryOne("select charaid from cfg_charac where name='风险渠道'") + "_0";
		try {
			post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", "内部来源", "description", "说明", "riskprobabilityid", "2",
					"effect", "3", "principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "1", c, "11");
			String a = "/wbs/risk/viewRiskAction.do";
			assertTrue(post(a, "projectid", projectid, "typeID", "1", "viewType", "searchRiskfirst", "isCharac", "1", c, "11").contains("成功查询1条记录"));
			String page = post(a, "projectid", projectid, "typeID", "1", "viewType", "searchRiskfirst", "isCharac", "1", c, "1");
			assertTrue(page, page.contains("成功查询0条记录"));
		} finally {
			exec("delete from cfg_characvalue where charaid in (select charaid from cfg_charac where name='风险渠道')");
			exec("delete from cfg_charac where name='风险渠道'");
			exec("delete from cfg_characgroup where characgroupid=?", g);
		}
	}

	/** The risk needs a numeric probability; a missing one stops the action before anything is written. */
	public void testRiskWithoutProbabilityIsNotSaved() throws Exception {
		post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", "无概率", "effect", "1",
				"principalid", "", "riskstateid", "1", "afterEffectID", "1");
		assertEquals(500, status);
		assertEquals(0, count("select count(*) from pj_riskinfo where projectid=?", projectid));
	}

	/** A member who may see the open risks (40501) but not the subscribers' (40418) is told the count of the risks listed. */
	public void testListTotalCountsOnlyTheRisksTheMemberMaySee() throws Exception {
		exec("update pj_baseinfo set currentstatus=979 where projectid=?", projectid);
		exec("insert into workprocess_access(objectid,accessid,domainid,flag) values(1,979,40501,2)");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9793,'风险查看',1,0,0,0,0,'9793',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9793,40501,1)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9793,'风险查看人','rv9793',?,'RV9793',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("rv9793"));
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,9793,9793)", projectid);
		for (int i = 0; i < 3; i++)
			exec("insert into pj_riskinfo(riskid,projectid,title,risktype,riskstateid,riskprobabilityid,effect,identifydate,delflag,subscribeflag,principalid,identifyperson,closepersonid,aftereffectid,modifyperson)"
					+ " values(?,?,?,1,1,1,5,sysdate,0,?,1,1,0,1,1)", Integer.parseInt(projectid) * 10 + i, projectid, "风险" + i, i / 2);
		assertEquals("success", post("/loginAction.do", "loginName", "rv9793", "password", "rv9793").trim());
		String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1", "currentPage", "1", "pageSize", "2");
		assertTrue(page, page.contains("风险0") && page.contains("风险1") && !page.contains("风险2"));
		assertTrue(page, page.contains("成功查询2条记录"));
	}

	/** The risk owner picker's total counts the users of the login name searched, as its list does. */
	public void testOwnerPickerTotalFollowsLoginName() throws Exception {
		String ins = "insert into org_userinfo(userid,username,loginname,employeecode,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid) values (?,?,?,?,1,1,0,0,0)";
		exec(ins, 930021, "风险人甲", "rcu930021", "RCU1");
		exec(ins, 930022, "风险人乙", "rcu930022", "RCU2");
		try {
			String page = post("/wbs/risk/searchCommonUserAction.do", "userName", "", "employeeCode", "", "departmentName", "",
					"loginName", "rcu9300", "currentPage", "1", "pageSize", "10");
			assertTrue(page, page.contains("风险人甲") && page.contains("风险人乙") && page.contains("<td id=\"totalPage\">2</td>"));
		} finally {
			exec("delete from org_userinfo where userid in (930021,930022)");
		}
	}

	/** A text characteristic typed in its text area keeps its whole text; past 500 characters it was dropped while the risk was saved. */
	public void testLongTextCharacteristicIsKept() throws Exception {
		exec("insert into cfg_charac(charaid,name,datatype,inputtype,modulename,delflag) values(88905,'应对说明','T','textarea','RISK',0)");
		try {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				text.append("应对第").append(i).append("条：外包方需求频繁变更，需每周评审并冻结范围，超出部分走变更流程。");
			}
			String page = post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", "需求变更", "description", "说明", "riskprobabilityid", "2",
					"effect", "3", "principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "1", "charac_T_88905_0", text.toString());
			assertTrue(page, page.contains("成功保存"));
			assertEquals(text.toString(), queryOne("select stringvalue from pj_riskcharac where characid=88905"));
		} finally {
			exec("delete from cfg_charac where charaid=88905");
		}
	}

	/** The next request of a risk search (refresh, next page) replays what the list hands on and keeps its conditions. */
	public void testSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		insert("续查甲", "3");
		insert("他项乙", "3");
		String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1", "viewType", "searchRiskfirst", "title", "续查");
		assertTrue(page, page.contains("成功查询1条记录"));
		page = post("/wbs/risk/viewRiskAction.do", handedOn(page, "typeID", "1", "currentPage", "1"));
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("续查甲") && !page.contains("他项乙"));
	}
}
