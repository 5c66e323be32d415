package com.galnevia.web.action.system;

import com.galnevia.WebTestCase;

public class DocMigrateActionTest extends WebTestCase {

	public void testShippedPublicFolderBecomesAStore() throws Exception {
		login();
		migrate();
		assertEquals("1", queryOne("select creator from doc_store where name='公共文档'"));
	}

	/** A project's other attachments (outside its library) are its own: 990710's, whose id begins with 99071, stay out. */
	public void testProjectOtherAttachmentsAreItsOwn() throws Exception {
		login();
		for (int id : new int[] { 99071, 990710 }) {
			addProject(id, "mig" + id, "M" + id);
			exec("insert into pj_fileinfo(fileinfoid, foldeid, projectid, relateobjecttype, busiobjectid, infoobjectid, originalfilename, parentpath, filesize, remark, uploaduser, uploadtime) "
					+ "values (?, 0, ?, '1', ?, 0, ?, ?, 5, 'r', 1, timestamp'2020-01-02 03:04:05')", id, id, id, "other" + id + ".txt", "/文档管理/项目/" + id + "/其他附件");
		}
		// 99071 alone has a library, read by the project step (type 1) and the program step (type 0)
		for (int t = 0; t < 2; t++)
			exec("insert into cfg_folde(foldeid, foldename, parentfoldeid, foldepath, objecttype, objectid, sequencekey, modifyperson, delflag) values (?, '项目文档库', 0, '项目文档库', ?, 99071, '99071', 1, 0)", 990720 + t, String.valueOf(t));
		try {
			migrate();
			assertEquals("other99071,other99071", queryOne("select group_concat(f.filename order by f.fileid) from fileinfo_rel_object r join fileinfo_object f on f.fileid=r.fileid where r.entityid=1 and r.entityinstanceid=99071"));
		} finally {
			exec("delete from fileinfo_object where fileid in (select fileid from fileinfo_rel_object where entityid=1 and entityinstanceid=99071)");
			exec("delete from fileinfo_object_remark where fileid in (select fileid from fileinfo_rel_object where entityid=1 and entityinstanceid=99071)");
			exec("delete from fileinfo_rel_object where entityid=1 and entityinstanceid=99071");
			exec("delete from container_folder where (containtype=1 and containid=99071) or name='M99071mig99071'");
			exec("delete from cfg_folde where foldeid in (990720, 990721)");
			exec("delete from pj_fileinfo where fileinfoid in (99071, 990710)");
			exec("delete from pj_baseinfo where projectid in (99071, 990710)");
		}
	}

	/** Runs the migration with the document relations it requires (entities 0, 22 and 9, and the WBS file field). */
	private void migrate() throws Exception {
		for (int e : new int[] { 0, 22, 9 })
			exec("insert into entity_rel_entityrelation(id, mentityid, rentityid, delflag, relationtype, rpropname) values (?, ?, 41, 0, 1, 'itemid')", 990100 + e, e);
		exec("insert into field_type_his(hisver, entityid, name, datatype) values (990100, 31, 'migfiles', 85)");
		try {
			post("/system/docMigrateAction.do", "str", "x");
		} finally {
			exec("delete from entity_rel_entityrelation where id between 990100 and 990122");
			exec("delete from field_type_his where hisver=990100");
		}
	}
}
