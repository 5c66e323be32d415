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

	/**
	 * Every migrated folder gets a key of its own under its parent's: the public folders 甲 and 乙 and 丙 under 甲, the
	 * folders A and B of a project's library (project step, type 1, and program step, type 0) and the folders of two contracts.
	 */
	public void testMigratedSiblingsTakeKeysOfTheirOwn() throws Exception {
		login();
		addProject(990730, "migkey", "K");
		String[][] folders = { { "990801", "甲", "40", "40", "0", "公共文档/甲" }, { "990802", "乙", "40", "40", "0", "公共文档/乙" },
				{ "990803", "丙", "990801", "40", "0", "公共文档/甲/丙" }, { "990810", "项目文档库", "0", "1", "990730", "项目文档库" },
				{ "990811", "A", "990810", "1", "990730", "项目文档库/A" }, { "990812", "B", "990810", "1", "990730", "项目文档库/B" },
				{ "990820", "项目文档库", "0", "0", "990730", "项目文档库" }, { "990821", "A", "990820", "0", "990730", "项目文档库/A" },
				{ "990822", "B", "990820", "0", "990730", "项目文档库/B" } };
		for (String[] f : folders)
			exec("insert into cfg_folde(foldeid, foldename, parentfoldeid, foldepath, objecttype, objectid, sequencekey, modifyperson, delflag) values (?, ?, ?, ?, ?, ?, ?, 1, 0)",
					f[0], f[1], f[2], f[5], f[3], f[4], f[0]);
		for (int c = 990841; c <= 990842; c++)
			exec("insert into fin_cbs_baseinfo(contractid, contractcode, contractname, parentcontractid, delflag) values (?, ?, 'migkey', 0, 0)", c, "C" + c);
		String keys = "select group_concat(f.name, '=', f.sequencekey order by f.sequencekey) from container_folder f where f.delflag=0 and ";
		try {
			migrate();
			assertEquals("甲=10010001,丙=100100010001,乙=10010002", queryOne(keys + "f.containtype=2 and f.parentid<>0 and f.containid=(select max(id) from doc_store where name='公共文档')"));
			assertEquals("A=10010001,B=10010002", queryOne(keys + "f.containtype=1 and f.containid=990730 and f.parentid<>0"));
			assertEquals("Kmigkey=10010001,A=100100010001,B=100100010002", queryOne(keys + "f.containtype=2 and f.parentid<>0 and f.containid=(select max(id) from doc_store where name='项目群')"));
			assertEquals("2", queryOne("select count(distinct f.sequencekey) from container_folder f where f.name like 'C99084_migkey' and f.containid=(select max(id) from doc_store where name='合同')"));
		} finally {
			exec("delete from container_folder where name in ('甲', '乙', '丙', 'A', 'B', 'Kmigkey') or name like 'C99084_migkey' or (containtype=1 and containid=990730)");
			exec("delete from fin_cbs_baseinfo where contractid between 990841 and 990842");
			exec("delete from cfg_folde where foldeid between 990801 and 990822");
			exec("delete from pj_baseinfo where projectid=990730");
		}
	}

	/** The shipped document object has its types and states, so the migration does not ask for them. */
	public void testConfiguredDocumentObjectIsNotAskedFor() throws Exception {
		login();
		String page = migrate();
		assertFalse(page, page.contains("请配置文档对象的状态和类别"));
	}

	/** A public file whose name has no extension becomes a document of its whole name. */
	public void testFileWithoutExtensionIsMigrated() throws Exception {
		login();
		exec("insert into cfg_folde(foldeid, foldename, parentfoldeid, foldepath, objecttype, objectid, sequencekey, modifyperson, delflag) values (990860, 'migdot', 40, '公共文档/migdot', '40', 0, '990860', 1, 0)");
		exec("insert into pj_fileinfo(fileinfoid, foldeid, projectid, relateobjecttype, busiobjectid, infoobjectid, detailobjectid, filetypeid, status, originalfilename, parentpath, filesize, remark, uploaduser, uploadtime) "
				+ "values (990860, 990860, 0, '40', 0, 0, 0, '1', 1, 'README990860', '/文档管理/公共文档/migdot', 5, 'r', 1, timestamp'2020-01-02 03:04:05')");
		String docs = "select docid from doc_baseinfo where name='README990860'";
		String files = "select fileid from fileinfo_rel_document where entityid=41 and entityinstanceid in (" + docs + ")";
		try {
			migrate();
			assertEquals("1", queryOne("select count(*) from doc_baseinfo where name='README990860'"));
		} finally {
			exec("delete from fileinfo_document where fileid in (" + files + ")");
			exec("delete from fileinfo_version where fileid in (" + files + ")");
			exec("delete from fileinfo_rel_document where entityid=41 and entityinstanceid in (" + docs + ")");
			for (String t : new String[] { "doc_field where itemid", "doc_stat where itemid", "doc_access where id" })
				exec("delete from " + t + " in (" + docs + ")");
			exec("delete from doc_baseinfo where name='README990860'");
			exec("delete from container_folder where name='migdot'");
			exec("delete from pj_fileinfo where fileinfoid=990860");
			exec("delete from cfg_folde where foldeid=990860");
		}
	}

	/** Runs the migration with the document relations it requires (entities 0, 22 and 9, and the WBS file field). */
	private String migrate() throws Exception {
		for (int e : new int[] { 0, 22, 9 })
			exec("insert into entity_rel_entityrelation(id, mentityid, rentityid, delflag, relationtype, rpropname) values (?, ?, 41, 0, 1, 'itemid')", 990100 + e, e);
		exec("insert into field_type_his(hisver, entityid, name, datatype) values (990100, 31, 'migfiles', 85)");
		try {
			return post("/system/docMigrateAction.do", "str", "x");
		} finally {
			exec("delete from entity_rel_entityrelation where id between 990100 and 990122");
			exec("delete from field_type_his where hisver=990100");
		}
	}
}
