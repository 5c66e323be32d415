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
}
