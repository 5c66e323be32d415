package com.galnevia.web.action.bpm.monitor;

import com.galnevia.WebTestCase;

/**
 * Job "delegate my steps to others": grants are saved with their flow/step objects and can be stopped; a step
 * that was delegated to me cannot be delegated on. A grant of all my flows shows in my grants to others.
 */
public class WFGrantActionTest extends WebTestCase {

	private static final String G = "/bpm/monitor/wFGrantAction.do";

	private String grant(String from, String to, String type, String flowid, String stepid, String endDate) throws Exception {
		return post(G, "method", "saveWFGrant", "grantuserid", from, "granteduserid", to, "granttype", type,
				"flowid", flowid, "stepid", stepid, "startDate", "", "endDate", endDate, "id", "", "objid", "");
	}

	public void testSaveAndStopGrants() throws Exception {
		login();
		assertEquals("{'success':true}", grant("1", "21", "1", "", "", "2099-12-31"));
		assertEquals("{'success':true}", grant("1", "22", "1", "", "", ""));
		String id = queryOne("select max(id) from obj_wf_grant where grantuserid=1 and granteduserid='21'");
		assertEquals("2099-12-31 23:59:59", queryOne("select to_char(enddate,'yyyy-mm-dd hh24:mi:ss') from obj_wf_grant where id=?", id));
		assertEquals("1", queryOne("select granttype from obj_wf_grant_flowobj where grantid=?", id));
		assertEquals("0", queryOne("select stopflag from obj_wf_grant where id=?", id));

		assertEquals("{'success':true}", post(G, "method", "stopWFGrant", "workItemID[]", id));
		assertEquals("1", queryOne("select stopflag from obj_wf_grant where id=?", id));
		assertEquals("0", queryOne("select stopflag from obj_wf_grant where grantuserid=1 and granteduserid='22'"));
	}

	/** A deleted grant goes with its flow/step object (posted as the list's id and fobjid); another grant stays. */
	public void testDeleteGrant() throws Exception {
		login();
		assertEquals("{'success':true}", grant("1", "23", "1", "", "", ""));
		assertEquals("{'success':true}", grant("1", "24", "1", "", "", ""));
		String id = queryOne("select max(id) from obj_wf_grant where grantuserid=1 and granteduserid='23'");
		String objid = queryOne("select id from obj_wf_grant_flowobj where grantid=?", id);
		assertEquals("{'success':true}", post(G, "method", "deleteWFGrant", "workItemID[]", id + "," + objid));
		assertEquals("0", queryOne("select count(*) from obj_wf_grant where id=?", id));
		assertEquals("0", queryOne("select count(*) from obj_wf_grant_flowobj where grantid=?", id));
		assertEquals("1", queryOne("select count(*) from obj_wf_grant where grantuserid=1 and granteduserid='24'"));
	}

	public void testAStepDelegatedToMeCannotBeDelegatedOn() throws Exception {
		login();
		assertEquals("{'success':true}", grant("2", "1", "4", "7701", "7702", ""));
		String r = grant("1", "3", "4", "7701", "7702", "");
		assertTrue(r, r.contains("'success':false") && r.contains("不允许转授权"));
		assertEquals("0", queryOne("select count(*) from obj_wf_grant where grantuserid=1 and granteduserid='3'"));
		// another step of the same flow can still be delegated
		assertEquals("{'success':true}", grant("1", "4", "4", "7701", "7703", ""));
		exec("delete from obj_wf_grant_flowobj where grantid in (select id from obj_wf_grant where grantuserid=1 and granteduserid='4')");
		exec("delete from obj_wf_grant where grantuserid=1 and granteduserid='4'");
	}

	public void testAGrantOfAllFlowsIsListed() throws Exception {
		login();
		assertEquals("{'success':true}", grant("1", "23", "0", "", "", ""));
		String id = queryOne("select max(id) from obj_wf_grant where grantuserid=1 and granteduserid='23'");
		String r = get(G + "?method=getGrantListData&fromtype=me2other&limit=1000");
		assertTrue(r, r.contains("{'id':'" + id + "','fobjid'") && r.contains("'granttype':'0','granttypeStr':'所有'"));
	}

	/** Grants saved in the same second each come on one page of one grant. */
	public void testPagesListEachGrantOnce() throws Exception {
		login();
		java.util.Set<String> made = new java.util.HashSet<String>(), listed = new java.util.HashSet<String>();
		for (int i = 0; i < 5; i++) {
			grant("1", "6" + i, "0", "", "", "");
			made.add(queryOne("select max(id) from obj_wf_grant where grantuserid=1 and granteduserid=?", "6" + i));
		}
		for (int n = 0; n < 5; n++) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{'id':'(\\d+)'").matcher(get(G + "?method=getGrantListData&fromtype=me2other&limit=1&start=" + n));
			while (m.find()) listed.add(m.group(1));
		}
		assertEquals(made, listed);
	}

	/** The flow picker of a grant of chosen flows lists each object with its flows. */
	public void testFlowPickerListsObjectsWithTheirFlows() throws Exception {
		login();
		try {
			exec("insert into entity_info(entityid,name,displayname,delflag) values (2901,'grantobj','授权单',0)");
			exec("insert into entity_stat(entityid,openstat) values (2901,1)");
			exec("insert into cfg_wf_info (entityid,flowid,flowcode,flowname,flowver,description,status,delflag,modifydate,modifyperson) values (2901,96721,'GR96721','授权流程','1.0','',1,0,sysdate,1)");
			exec("insert into cfg_wf_cond (flowid,\"repeat\",testflag,departmentid,objtype,objstat,modifydate,modifyperson) values (96721,1,0,0,'','',sysdate,1)");
			String r = get(G + "?method=searchFlowData&granttype=1");
			assertTrue(r, r.contains("{\"_id\":\"2901\",\"_parent\":\"-1\",\"_is_leaf\":false,\"name\":\"授权单\""));
			assertTrue(r, r.contains("{\"_id\":\"flow_96721\",\"_parent\":\"2901\",\"_is_leaf\":true,\"name\":\"授权流程\",\"flowid\":\"96721\",\"stepid\":\"0\",\"flowandstep\":\"授权单/授权流程\""));
		} finally {
			exec("delete from cfg_wf_cond where flowid=96721");
			exec("delete from cfg_wf_info where flowid=96721");
			exec("delete from entity_stat where entityid=2901");
			exec("delete from entity_info where entityid=2901");
		}
	}
}
