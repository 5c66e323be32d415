/*
 * Checks folder templates stored in cfg_folde with objecttype -1: each new template gets a
 * sequencekey, moving one up swaps its key with the one above, the tree action renders, and delete
 * only marks the row with delflag 1.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.WebTestCase;

/**
 * 文件夹模板(对象类型 -1): 新建、上移、删除, 以及模板树。
 */
public class FloderUpdateActionTest extends WebTestCase {

	private static final String B = UploadFileInfoActionTest.B;

	/**
	 * Adds a template under parent 0 and returns the largest foldeid with that name, as the
	 * action's page does not report the new id.
	 */
	private String add(String name) throws Exception {
		post(B + "floderUpdateAction.do", "parentfloderID", "0", "foldename", name, "objecttype", "-1", "remark", "r", "ismantory", "0", "projectID", "0");
		return queryOne("select max(foldeid) from cfg_folde where foldename=? and objecttype=-1", name);
	}

	public void testTemplateFolders() throws Exception {
		login();
		String t = "t" + System.currentTimeMillis();
		String c = add(t + "c");
		String d = add(t + "d");
		String keyC = queryOne("select sequencekey from cfg_folde where foldeid=?", c);
		String keyD = queryOne("select sequencekey from cfg_folde where foldeid=?", d);
		// The later folder must sort after the earlier one by sequencekey, string-wise.
		assertTrue(keyC + " " + keyD, keyC.compareTo(keyD) < 0);

		post(B + "stageUpAction.do", "flodeID", d, "objecttype", "-1", "projectID", "0");
		// Moving d up exchanges the two keys, so each folder ends with the other's key.
		assertEquals(keyC, queryOne("select sequencekey from cfg_folde where foldeid=?", d));
		assertEquals(keyD, queryOne("select sequencekey from cfg_folde where foldeid=?", c));

		String tree = post(B + "folderManageTreeAction.do");
		assertTrue(tree, tree.contains("xmlStr"));

		post(B + "delFloderAction.do", "flodeID", d, "objecttype", "-1", "projectID", "0");
		assertEquals("1", queryOne("select delflag from cfg_folde where foldeid=?", d));
	}
}
