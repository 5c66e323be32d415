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

	/** A property relation's main type is found by its property (loadmentityid), and an edit changes its navigation and remark and sets it back to unpublished (updateRelation). */
	public void testPropertyRelationFoundAndUpdated() throws Exception {
		login();
		String a = "/system/workitem/entityRelationAction.do", p = "rp" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "saveRealtion", "mEntityId", "1001", "rEntityId", "31", "relationType", "1", "relationName", p, "rPropName", p,
				"rPropDisplayName", "Req", "allowRelatedREntity", "1", "allowRelatedMEntity", "1", "mNavDisplay", "1", "mNavDisplayName", "Tasks");
		String rid = queryOne("select relationid from entity_rel_entityrelation where relationname=?", p);
		assertEquals("1001", post(a, "themethod", "loadmentityid", "pname", p, "rentityid", "31").trim());
		assertEquals("", post(a, "themethod", "loadmentityid", "pname", p + "x", "rentityid", "31").trim());
		exec("update entity_rel_entityrelation set published=1 where relationid=?", rid);
		String page = post(a, "themethod", "updateRelation", "relationId", rid, "allowRelatedREntity", "0", "allowRelatedMEntity", "1", "mNavDisplay", "0",
				"mNavDisplayName", "Tasks2", "rNavDisplay", "1", "rNavDisplayName", "Reqs2", "rPropDisplayName", "Req2", "remark", "edited");
		assertTrue(page, page.contains("\"mNavDisplayName\":\"Tasks2\""));
		assertEquals("0|0|Tasks2|Reqs2|Req2|edited|0|" + p, queryOne("select concat_ws('|',allowrelatedrentity,mnavdisplay,mnavdisplayname,rnavdisplayname,"
				+ "rpropdisplayname,remark,published,rpropname) from entity_rel_entityrelation where relationid=?", rid));
	}

	/** Instances attached through a relation (attachInstances) are stored once each, also when one is attached again. */
	public void testInstancesAttached() throws Exception {
		login();
		String a = "/system/workitem/entityRelationAction.do", n = "ri" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "saveRealtion", "mEntityId", "1001", "rEntityId", "31", "relationType", "2", "relationName", n, "allowRelatedREntity", "1",
				"allowRelatedMEntity", "1", "mNavDisplay", "1", "mNavDisplayName", "T", "rNavDisplay", "1", "rNavDisplayName", "R");
		String rid = queryOne("select relationid from entity_rel_entityrelation where relationname=?", n);
		assertEquals("{\"existNames\":\"\",\"existNums\":\"0\"}", post(a, "themethod", "attachInstances", "relationId", rid, "curEId", "1001", "curIId", "5", "ids", "7,8").trim());
		post(a, "themethod", "attachInstances", "relationId", rid, "curEId", "1001", "curIId", "5", "ids", "8");
		assertEquals("5:7,5:8", queryOne("select group_concat(concat(minstanceid,':',rinstanceid) order by rinstanceid) from entity_rel_instancerelation where relationid=?", rid));
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}
