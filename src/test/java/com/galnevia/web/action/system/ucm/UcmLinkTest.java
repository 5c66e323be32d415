package com.galnevia.web.action.system.ucm;

import com.galnevia.WebTestCase;

/**
 * ClearQuest/UCM link configuration (stored here; the ClearQuest host itself is not on this machine):
 * two record links saved and listed, a field mapping saved under one and shown in its field view;
 * a record type saved and listed.
 */
public class UcmLinkTest extends WebTestCase {

	public void testRecordLinksAndFieldMapping() throws Exception {
		login();
		String n = "Defect" + System.currentTimeMillis() % 100000;
		String page = post("/system/ucm/updatUcmRecordAction.do", "ids", "0", "linkname", n, "objecttype", "41", "recordtype", "1",
				"description", "d", "ids", "0", "linkname", n + "C", "objecttype", "11", "recordtype", "2", "description", "d");
		assertTrue(page, page.contains("保存成功"));
		String link = queryOne("select id from ucm_recordlink where name=?", n);
		assertEquals("2", queryOne("select recordtype from ucm_recordlink where name=?", n + "C"));
		assertTrue(post("/system/ucm/getUcmRecordAction.do").contains(n + "C"));

		post("/system/ucm/insertUcmFieldAction.do", "fieldid", "0", "vpfield", "name", "ucmfield", "Headline", "fieldtype", "1",
				"inputtype1", "1", "inputtype2", "1", "objectid", link);
		assertEquals("Headline", queryOne("select ucmfield from ucm_fieldlink where objectid='41' and recordtype='1' and vpfield='name' order by fieldid desc limit 1"));
		page = post("/system/ucm/getUcmFieldViewAction.do", "objectid", link);
		assertTrue(page, page.contains("Headline"));
		String field = queryOne("select max(fieldid) from ucm_fieldlink where objectid='41' and recordtype='1' and ucmfield='Headline'");
		page = post("/system/ucm/getUcmFieldAction.do", "fieldid", field, "objectid", link);
		assertTrue(page, page.contains("<th>fieldid</th><td>" + field + "</td>") && page.contains("<th>ucmfield</th><td>Headline</td>"));
		post("/system/ucm/delUcmFieldAction.do", "fieldid", field, "objectid", link);
		assertNull(queryOne("select fieldid from ucm_fieldlink where fieldid=?", field));
	}

	/** A record link whose name holds an apostrophe is saved as typed. */
	public void testRecordLinkNameWithApostrophe() throws Exception {
		login();
		String n = "O'Link" + System.currentTimeMillis() % 100000;
		try {
			String page = post("/system/ucm/updatUcmRecordAction.do", "ids", "0", "linkname", n, "objecttype", "41", "recordtype", "1", "description", "d");
			assertTrue(page, page.contains("保存成功"));
			assertEquals("1", queryOne("select count(*) from ucm_recordlink where name=?", n));
		} finally {
			exec("delete from ucm_recordlink where name=?", n);
		}
	}

	public void testRecordType() throws Exception {
		login();
		String n = "Type" + System.currentTimeMillis() % 100000;
		String page = post("/system/ucm/updatUcmRecordtypeAction.do", "ids", "0", "linkname", n, "dbname", "CQ", "recordtype", "Defect",
				"description", "d");
		assertTrue(page, page.contains("保存成功"));
		assertEquals("Defect", queryOne("select recordtype from ucm_recordinfo where name=?", n));
		assertTrue(post("/system/ucm/getUcmRecordtypeAction.do").contains(n));
	}

	/** A task's UCM activity shows with the task, and unlinking leaves other tasks linked. */
	public void testTaskUnlinked() throws Exception {
		login();
		exec("insert into tk_baseinfo(taskid,projectid,taskname,inchargepersonid,delflag,linkucmstat) values(981701,0,'UCM甲',1,0,1),(981702,0,'UCM乙',1,0,1)");
		exec("insert into tk_ucminfo(taskid,ucmcode,ucmstat,ucmcontact,ucmcp,ucmactualstart,ucmactualend) values(981701,'ACT00042','Active','u','cp','','')");
		String page = post("/system/ucm/getUcmInfoAction.do", "taskID", "981701", "projectID", "0");
		assertTrue(page, page.contains("<th>ucmcode</th><td>ACT00042</td>") && page.contains("UCM甲"));
		post("/system/ucm/delUcmInfoAction.do", "taskID", "981701", "projectID", "0");
		assertEquals("0", queryOne("select linkucmstat from tk_baseinfo where taskid=981701"));
		assertEquals("1", queryOne("select linkucmstat from tk_baseinfo where taskid=981702"));
	}

	/** An object's UCM progress mapping saved again replaces the one before. */
	public void testProgressSavedOver() throws Exception {
		login();
		try {
			post("/system/ucm/insertUcmPercentAction.do", "percentlink", "2", "objectid", "981", "flag", "1",
					"statname", "Open", "vpname", "进行", "percent", "30", "statname", "Closed", "vpname", "完成", "percent", "100");
			assertEquals("2", queryOne("select count(*) from ucm_percentstat where objectid=981"));
			String page = post("/system/ucm/insertUcmPercentAction.do", "percentlink", "2", "objectid", "981", "flag", "1",
					"statname", "Open", "vpname", "进行", "percent", "40");
			assertTrue(page, page.contains("<title>success</title>"));
			assertEquals("1 Open:40", queryOne("select count(*)||' '||max(statname||':'||percent) from ucm_percentstat where objectid=981"));
			assertEquals("1", queryOne("select count(*) from ucm_percent where objectid=981"));
		} finally {
			exec("delete from ucm_percent where objectid=981");
			exec("delete from ucm_percentstat where objectid=981");
		}
	}
}
