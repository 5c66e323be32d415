/*
 * Seeds entity relations for master entities 0, 22 and 9 and one field history row, then runs the
 * document migration. It checks that the store named as the shipped public folder exists with
 * creator 1, and removes the seeded rows afterwards.
 */
package com.galnevia.web.action.system;

import com.galnevia.WebTestCase;

public class DocMigrateActionTest extends WebTestCase {

	public void testShippedPublicFolderBecomesAStore() throws Exception {
		login();
		for (int e : new int[] { 0, 22, 9 })
			exec("insert into entity_rel_entityrelation(id, mentityid, rentityid, delflag, relationtype, rpropname) values (?, ?, 41, 0, 1, 'itemid')", 990100 + e, e);
		exec("insert into field_type_his(hisver, entityid, name, datatype) values (990100, 31, 'migfiles', 85)");
		try {
			post("/system/docMigrateAction.do", "str", "x");
			assertEquals("1", queryOne("select creator from doc_store where name='公共文档'"));
		} finally {
			exec("delete from entity_rel_entityrelation where id between 990100 and 990122");
			exec("delete from field_type_his where hisver=990100");
		}
	}
}
