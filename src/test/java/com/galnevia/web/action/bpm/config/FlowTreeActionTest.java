package com.galnevia.web.action.bpm.config;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "flow catalogue": stopping, starting and deleting flows and their versions; a flow that has run is kept, with its message settings.
 * (New flows: see BpmTestCase.)
 */
public class FlowTreeActionTest extends BpmTestCase {

	private static final String T = "/bpm/config/flowTreeAction.do";

	public void testStopStartAndDelete() throws Exception {
		login();
		String code = "C" + System.currentTimeMillis();
		int draft = newFlow(code, null, -1);
		int v1 = newFlow(code, "1.0", 1);
		assertEquals("success", get(T + "?method=stopUsing&parentid=1&id=" + draft).trim());
		assertEquals("0", queryOne("select status from cfg_wf_info where flowid=?", v1));
		assertEquals("0", queryOne("select status from cfg_wf_info where flowid=?", draft));
		assertEquals("success", get(T + "?method=startUsing&parentid=1&id=" + draft).trim());
		assertEquals("1", queryOne("select status from cfg_wf_info where flowid=?", v1));
		assertEquals("0", queryOne("select status from cfg_wf_info where flowid=?", draft));

		int other = newFlow("D" + System.currentTimeMillis(), null, -1);
		assertEquals("{success:true}", get(T + "?method=deleteFlow&parentid=1&id=" + other).trim());
		assertEquals("0", queryOne("select count(*) from cfg_wf_info where flowid=?", other));
	}

	public void testAFlowThatHasRunIsNotDeleted() throws Exception {
		login();
		String code = "R" + System.currentTimeMillis();
		int flowid = newFlow(code, "1.0", 1);
		post("/bpm/config/updateflowmesconfigAction.do", "flowcode", code, "description1", "待办", "sendtype1", "1", "description2", "完成",
				"sendtype2", "0", "description3", "抄送", "sendtype3", "1", "description4", "退回", "sendtype4", "0");
		int wfid = Math.max(90000, Integer.parseInt(queryOne("select NVL(max(wfid),0) from obj_wf_info"))) + 1;
		exec("insert into obj_wf_info (wfid,entityid,flowid,itemid,delflag) values (?,1,?,1,0)", wfid, flowid);
		assertEquals("{success:false,errorMsg:'此流程已运行过，不能删除'}", get(T + "?method=deleteFlow&parentid=1&id=" + flowid).trim());
		assertEquals("1", queryOne("select count(*) from cfg_wf_info where flowid=?", flowid));
		assertEquals("4", queryOne("select count(*) from cfg_wf_mes where flowcode=?", code));
	}

	/** Flow codes are compared as written: bx and BX are two flows, each with its own state and message settings. */
	public void testFlowCodesDifferingInCaseAreKeptApart() throws Exception {
		login();
		String code = "c" + System.currentTimeMillis(), upperCode = code.toUpperCase();
		int lower = newFlow(code, "1.0", 1), upper = 0;
		try {
			assertEquals("流程ID已经存在!", post("/bpm/config/workFlowStartnewAction.do", "checks", "1", "entityid", "1", "flowcode", code).trim());
			assertEquals("", post("/bpm/config/workFlowStartnewAction.do", "checks", "1", "entityid", "1", "flowcode", upperCode).trim());
			upper = newFlow(upperCode, "1.0", 1);
			for (String c : new String[] { code, upperCode })
				post("/bpm/config/updateflowmesconfigAction.do", "flowcode", c, "description1", c, "sendtype1", "1", "description2", "完成",
						"sendtype2", "0", "description3", "抄送", "sendtype3", "1", "description4", "退回", "sendtype4", "0");
			assertEquals("success", get(T + "?method=stopUsing&parentid=1&id=" + lower).trim());
			assertEquals("{success:true}", get(T + "?method=deleteFlow&parentid=1&id=" + lower).trim());
			assertEquals("1 0", queryOne("select concat(concat(status,' '),delflag) from cfg_wf_info where flowid=?", upper));
			assertEquals(upperCode, queryOne("select mescontent from cfg_wf_mes where flowcode=? and mestype=1", upperCode));
		} finally {
			exec("delete from cfg_wf_mes where flowcode in (?,?)", code, upperCode);
			exec("delete from cfg_wf_cond where flowid in (?,?)", lower, upper);
			exec("delete from cfg_wf_info where flowid in (?,?)", lower, upper);
		}
	}

	/** Without a licence the catalogue lists the custom objects (ids 2500-2999) alone, each with its flow's latest version; a flow's versions list every version of its code. */
	public void testCatalogueListsObjectFlowsAndVersions() throws Exception {
		login();
		int entity = 2900, v1 = 0, v2 = 0, draft = 0;
		String code = "V" + System.currentTimeMillis();
		try {
			exec("insert into entity_info(entityid,name,displayname,delflag) values (?,'wfobj','报销单',0)", entity);
			exec("insert into entity_stat(entityid,openstat) values (?,1)", entity);
			v1 = newFlow(code, "1.0", 0);
			v2 = newFlow(code, "2.0", 1);
			draft = newFlow(code, null, 2);
			exec("update cfg_wf_info set entityid=? where flowid in (?,?,?)", entity, v1, v2, draft);
			String r = get(T + "?method=getFlowListNew");
			assertTrue(r, r.contains("{\"_id\":" + entity + ",\"_parent\":-1,\"_is_leaf\":false,\"name\":\"报销单\""));
			assertTrue(r, r.contains("{\"_id\":" + v2 + ",\"_parent\":" + entity + ",\"_is_leaf\":true,"));
			r = get(T + "?method=getEntityFlowVisionList&parent=" + entity + "&id=" + draft);
			assertTrue(r, r.startsWith("{\"totalProperty\":3,"));
			assertTrue(r, r.contains("\"id\":" + v1 + ",") && r.contains("\"vision\":\"1.0\"") && r.contains("\"vision\":\"2.0\""));
		} finally {
			exec("delete from cfg_wf_cond where flowid in (?,?,?)", v1, v2, draft);
			exec("delete from cfg_wf_info where flowid in (?,?,?)", v1, v2, draft);
			exec("delete from entity_stat where entityid=?", entity);
			exec("delete from entity_info where entityid=?", entity);
		}
	}

	/** A test-state delete drops the flow's to-do message settings; a single draft goes, a flow with versions is flagged deleted in all of them. */
	public void testTestStateDelete() throws Exception {
		login();
		String single = "S" + System.currentTimeMillis(), versioned = "W" + System.currentTimeMillis();
		int only = newFlow(single, null, -1), v1 = newFlow(versioned, "1.0", 1), draft = newFlow(versioned, null, 2);
		try {
			exec("insert into cfg_wf_mes(delflag,flowcode,mescontent,mestype,sendtype,type) values (0,?,'待办',1,1,1),(0,?,'完成',2,1,2)", single, single);
			assertEquals("{success:true}", get(T + "?method=deleteFlowCs&parentid=1&id=" + only).trim());
			assertEquals("0", queryOne("select count(*) from cfg_wf_info where flowid=?", only));
			assertEquals("2", queryOne("select group_concat(type) from cfg_wf_mes where flowcode=?", single));
			assertEquals("{success:true}", get(T + "?method=deleteFlowCs&parentid=1&id=" + draft).trim());
			assertEquals("1,1", queryOne("select group_concat(delflag) from cfg_wf_info where flowid in (?,?)", v1, draft));
		} finally {
			exec("delete from cfg_wf_mes where flowcode=?", single);
			exec("delete from cfg_wf_cond where flowid in (?,?,?)", only, v1, draft);
			exec("delete from cfg_wf_info where flowid in (?,?,?)", only, v1, draft);
		}
	}

	/** The catalogue's quick search finds flows by a part of their code or name, each code once in its latest version, under its object. */
	public void testQuickSearchByCodeOrName() throws Exception {
		login();
		int entity = 2903, v1 = 0, v2 = 0, other = 0;
		String code = "Q" + System.currentTimeMillis();
		try {
			exec("insert into entity_info(entityid,name,displayname,delflag) values (?,'qsobj','搜索单',0)", entity);
			exec("insert into entity_stat(entityid,openstat) values (?,1)", entity);
			v1 = newFlow(code, "1.0", 0);
			v2 = newFlow(code, "2.0", 1);
			other = newFlow("Z" + code, "1.0", 1);
			exec("update cfg_wf_info set entityid=? where flowid in (?,?,?)", entity, v1, v2, other);
			exec("update cfg_wf_info set flowname='快速审批' where flowid=?", v2);
			String r = get(T + "?method=quickSearch&searchName=" + code.substring(0, 8));
			assertTrue(r, r.startsWith("{\"totalProperty\":3,") && r.contains("{\"_id\":" + entity + ",\"_parent\":-1,\"_is_leaf\":false,\"name\":\"搜索单\"")
					&& r.contains("{\"_id\":" + v2 + ",\"_parent\":" + entity + ",\"_is_leaf\":true,\"name\":\"快速审批\"") && r.contains("{\"_id\":" + other + ",") && !r.contains("\"_id\":" + v1 + ","));
			r = post(T, "method", "quickSearch", "searchName", "快速");
			assertTrue(r, r.startsWith("{\"totalProperty\":2,") && r.contains("\"flowcode\":\"" + code + "\"") && !r.contains("\"_id\":" + other + ","));
		} finally {
			exec("delete from cfg_wf_cond where flowid in (?,?,?)", v1, v2, other);
			exec("delete from cfg_wf_info where flowid in (?,?,?)", v1, v2, other);
			exec("delete from entity_stat where entityid=?", entity);
			exec("delete from entity_info where entityid=?", entity);
		}
	}
}
