package com.galnevia.web.action.system.newplan;

import com.galnevia.WebTestCase;

/**
 * New plan work-item configuration: the edited tree is checked into the copy table, saved as the model with
 * the chosen work-item types, and read back; a tree without the root node is not stored.
 */
public class NewPlanWorkitemConfigTest extends WebTestCase {

	public void testArrangeAndSave() throws Exception {
		login();
		String a = "/system/newplan/config/newPlanWorkitemConfigAction.do";
		String page = post(a, "method", "getmodel");
		assertTrue(page, page.contains("阶段工作项1") && page.contains("阶段工作项5"));
		String tree = "[{\"id\":\"-1\",\"sequencekey\":\"0001\",\"usable\":\"1\"},{\"id\":\"151\",\"sequencekey\":\"00010001\",\"usable\":\"1\"},"
				+ "{\"id\":\"152\",\"sequencekey\":\"00010002\",\"usable\":\"1\"}]";
		post(a, "method", "checkandcopy", "data", tree);
		assertEquals("00010002", queryOne("select sequencekey from newplanworkitemconfigseq_copy where entityid=152"));
		assertEquals("{success:true}", post(a, "method", "addmodel", "data", tree, "str1", "", "str2", "151,152").trim());
		assertEquals("151,152", queryOne("select workitemstr from newplanworkitemconfig"));
		assertEquals("00010001", queryOne("select sequencekey from newplanworkitemconfigseq where entityid=151"));
		page = post(a, "method", "getmodel");
		assertTrue(page, page.contains("<td>151,152</td>"));

		post(a, "method", "checkandcopy", "data", "[{\"id\":\"153\",\"sequencekey\":\"0001\",\"usable\":\"1\"}]");
		assertNull(queryOne("select entityid from newplanworkitemconfigseq_copy where entityid=153"));
	}
}
