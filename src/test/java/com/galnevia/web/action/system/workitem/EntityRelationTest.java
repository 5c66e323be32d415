package com.galnevia.web.action.system.workitem;

import com.galnevia.WebTestCase;

/**
 * Entity relations and field mapping rules (this screen posts UTF-8, so plain names): two relations of work-item type 1001, the list, the name check,
 * deleting one, and a mapping rule between the related fields.
 */
public class EntityRelationTest extends WebTestCase {

	public void testRelationsAndMapping() throws Exception {
		login();
		String name = "ReqTask" + (System.currentTimeMillis() % 100000);
		String[] rel = { "themethod", "saveRealtion", "mEntityId", "1001", "relationType", "1", "allowRelatedREntity", "1",
				"allowRelatedMEntity", "1", "mNavDisplay", "1" };
		String page = post("/system/workitem/entityRelationAction.do", with(rel, "rEntityId", "31", "relationName", name, "mNavDisplayName", "Tasks"));
		assertTrue(page, page.contains("\"relationName\":\"" + name + "\""));
		post("/system/workitem/entityRelationAction.do", with(rel, "rEntityId", "41", "relationName", name + "Doc", "mNavDisplayName", "Docs"));
		String task = queryOne("select relationid from entity_rel_entityrelation where relationname=?", name);
		String doc = queryOne("select relationid from entity_rel_entityrelation where relationname=?", name + "Doc");
		assertNotNull(doc);
		page = post("/system/workitem/entityRelationAction.do", "themethod", "loadRelations", "eid", "1001", "rtype", "1", "start", "0", "limit", "50");
		assertTrue(page, page.contains(name));
		assertEquals("1", post("/system/workitem/entityRelationAction.do", "themethod", "rNameExist", "rName", name).trim());
		assertEquals("0", post("/system/workitem/entityRelationAction.do", "themethod", "rNameExist", "rName", name + "x").trim());
		assertEquals("0", post("/system/workitem/entityRelationAction.do", "themethod", "rNameExist", "rName", name.toUpperCase()).trim());

		post("/system/workitem/entityRelationAction.do", "themethod", "delRealtions", "ids[]", doc);
		assertNull(queryOne("select relationid from entity_rel_entityrelation where relationid=? and delflag=0", doc));
		assertNotNull(queryOne("select relationid from entity_rel_entityrelation where relationid=?", task));

		page = post("/system/workitem/entityRelRegulationMappingAction.do", "submitFlag", "save", "relationID", task, "desEntityID", "1001",
				"srcEntityID", "31", "isMainEntity", "1", "desEntityName", "Req", "srcEntityName", "Task", "regtype", "1", "regclass", "",
				"desEntityFieldName", "name", "desEntityFieldDataType", "1", "srcEntityFieldName", "taskname", "srcEntityFieldDataType", "1");
		assertTrue(page, page.contains("entityRelMappedVector"));
		assertEquals("taskname", queryOne("select srcentityfieldname from entity_rel_regulationmapping where relationid=? and desentityfieldname='name'", task));
	}

	/** A relation saved with the related side's regulation type keeps it, stored and reopened (loadSigleRealtion). */
	public void testRelationKeepsTheRelatedSideRegulationType() throws Exception {
		login();
		String page = post("/system/workitem/entityRelationAction.do", "themethod", "saveRealtion", "mEntityId", "1001", "rEntityId", "31",
				"relationType", "1", "relationName", "RegNew", "rEntityDataReguType", "0");
		assertTrue(page, page.contains("\"rEntityDataReguType\":0"));
		assertEquals("0", queryOne("select rentitydataregutype from entity_rel_entityrelation where relationname='RegNew'"));
		String rid = queryOne("select max(relationid) from entity_rel_entityrelation where relationname='RegNew'");
		page = post("/system/workitem/entityRelationAction.do", "themethod", "loadSigleRealtion", "rid", rid);
		assertTrue(page, page.contains("\"mEntityDataReguType\":1,\"rEntityDataReguType\":0,"));
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}
