package com.galnevia.web.action.system.wbstemplate;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.DocumentViewActionTest;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * WBS templates taken from a project's WBS (saved, switched, deleted) and document-folder templates
 * (saved, switched into use, deleted, applied to a project's folder with its documents).
 */
public class TemplateTest extends WebTestCase {

	public void testWbsTemplateFromAProject() throws Exception {
		login();
		long p = 600000 + System.currentTimeMillis() % 100000;
		exec("insert into tk_baseinfo(taskid,taskname,wbscode,metatype,parenttaskid,sequencekey,projectid,milestoneortask,planworkload,delflag,planstartdate,planenddate) values("
				+ p + ",'设计','1',0,0,'0001'," + p + ",0,10,0,sysdate,sysdate),(" + (p + 1) + ",'编码','2',0,0,'0002'," + p + ",0,20,0,sysdate,sysdate),("
				+ (p + 2) + ",'已移出','3',0,0,'0003'," + p + ",0,30,1,sysdate,sysdate)");
		String name = "模板t" + p;
		String page = post("/system/wbstemplate/wbstemplateAction.do", "action", "add", "originid", "" + p, "name", name, "description", "d",
				"departmentID", "1", "pjtype", "1", "pjtype", "2");
		assertTrue(page, page.contains("成功更新记录"));
		String t = queryOne("select templateid from wbs_template where templatename=?", name);
		assertEquals("1_2", queryOne("select pjtype from wbs_template where templateid=?", t));
		assertEquals("编码", queryOne("select wbsname from wbs_template_info where templateid=? and wbsid=?", t, p + 1));
		// a task taken out of the plan (delflag 1, kept for its timesheets) is not part of the template
		assertEquals("2", queryOne("select count(*) from wbs_template_info where templateid=?", t));
		// a template saved under the name in other letter case is another one: this one stays
		post("/system/wbstemplate/wbstemplateAction.do", "action", "add", "originid", "" + p, "name", name.toUpperCase(), "description", "d",
				"departmentID", "1", "pjtype", "1");
		post("/system/wbstemplate/wbstemplateAction.do", "action", "delete", "id", queryOne("select templateid from wbs_template where templatename=?", name.toUpperCase()));
		assertEquals(t, queryOne("select templateid from wbs_template where templatename=?", name));
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,departmentid) values(?,'目标','T',1,1)", p + 1);
		try {
			post("/system/wbstemplate/wbstemplateAction.do", "action", "copy", "id", t, "projectid", "" + (p + 1));
			assertEquals("设计", queryOne("select taskname from tk_baseinfo where projectid=? and parenttaskid=0 and wbscode='1'", p + 1));
			assertEquals("20", queryOne("select planworkload from tk_baseinfo where projectid=? and wbscode='2'", p + 1));
		} finally {
			exec("delete from tk_baseinfo where projectid=?", p + 1);
			exec("delete from pj_baseinfo where projectid=?", p + 1);
		}
		post("/system/wbstemplate/wbstemplateAction.do", "action", "stat", "tid", t);
		assertEquals("1", queryOne("select stat from wbs_template where templateid=?", t));
		post("/system/wbstemplate/wbstemplateAction.do", "action", "delete", "id", t);
		assertNull(queryOne("select templateid from wbs_template where templateid=?", t));
		assertEquals("0", queryOne("select count(*) from wbs_template_info where templateid=?", t));
	}

	/** A task's edit refused for a file named as one kept changes nothing: the attachment taken off stays (it was deleted before the refusal). */
	public void testRefusedTaskEditKeepsItsAttachments() throws Exception {
		login();
		long p = 400000 + System.currentTimeMillis() % 100000;
		exec("insert into tk_baseinfo(taskid,taskname,wbscode,metatype,parenttaskid,sequencekey,projectid,milestoneortask,planworkload,delflag,planstartdate,planenddate) values(?,'设计','1',0,0,'0001',?,0,10,0,sysdate,sysdate)", p, p);
		String name = "附" + p, a = "/system/wbstemplate/wbstemplateAction.do", f = "fileTemp[0]";
		try {
			post(a, "action", "add", "originid", "" + p, "name", name, "description", "d", "departmentID", "1", "pjtype", "1");
			String t = queryOne("select templateid from wbs_template where templatename=?", name), q = "select fileinfoid from obj_fileinfo where relateobjecttype=301 and busiobjectid=? and originalfilename=?";
			upload(a, f, "a.txt", "text/plain", "a".getBytes(), "action", "edit", "id", t, "wbsid", "" + p, "description", "d");
			upload(a, f, "b.txt", "text/plain", "b".getBytes(), "action", "edit", "id", t, "wbsid", "" + p, "description", "d", "fileinfoid", queryOne(q, t, "a.txt"));
			String page = upload(a, f, "b.txt", "text/plain", "b".getBytes(), "action", "edit", "id", t, "wbsid", "" + p, "description", "e", "fileinfoid", queryOne(q, t, "b.txt"));
			assertTrue(page, page.contains("存在同名文件(b.txt)"));
			assertNotNull(queryOne(q, t, "a.txt"));
			assertEquals("d", queryOne("select description from wbs_template_info where templateid=? and wbsid=?", t, p));
		} finally {
			exec("delete from obj_fileinfo where relateobjecttype=301 and detailobjectid=?", p);
			exec("delete from wbs_template_info where templateid in (select templateid from wbs_template where templatename=?)", name);
			exec("delete from wbs_template where templatename=?", name);
			exec("delete from tk_baseinfo where projectid=?", p);
		}
	}

	/** A template's links come into the project it is copied to with their type and lag (the type went in unquoted, so the copy failed). */
	public void testCopiedWbsTemplateKeepsItsLinks() throws Exception {
		login();
		long p = 700000 + System.currentTimeMillis() % 100000;
		exec("insert into tk_baseinfo(taskid,taskname,wbscode,metatype,parenttaskid,sequencekey,mspwbsid,projectid,milestoneortask,planworkload,delflag,planstartdate,planenddate) values("
				+ p + ",'设计','1',0,0,'0001',1," + p + ",0,10,0,sysdate,sysdate),(" + (p + 1) + ",'编码','2',0,0,'0002',2," + p + ",0,20,0,sysdate,sysdate)");
		exec("insert into tk_taskrelation(taskrelationid,projectid,preprojectid,pretaskid,postprojectid,posttaskid,taskrelation,bufferdays,relatetype) values(?,?,?,1,?,2,'SS',2,0)", p, p, p, p);
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,departmentid) values(?,'目标','T',1,1)", p + 1);
		String name = "模板" + p;
		try {
			post("/system/wbstemplate/wbstemplateAction.do", "action", "add", "originid", "" + p, "name", name, "description", "d",
					"departmentID", "1", "pjtype", "1");
			String t = queryOne("select templateid from wbs_template where templatename=?", name);
			post("/system/wbstemplate/wbstemplateAction.do", "action", "copy", "id", t, "projectid", "" + (p + 1));
			assertEquals("编码", queryOne("select taskname from tk_baseinfo where projectid=? and mspwbsid=2", p + 1));
			assertEquals("SS 2", queryOne("select taskrelation || ' ' || bufferdays from tk_taskrelation where projectid=? and pretaskid=1 and posttaskid=2", p + 1));
			post("/system/wbstemplate/wbstemplateAction.do", "action", "delete", "id", t);
			exec("delete from wbs_template_relation where templateid=?", t);
		} finally {
			exec("delete from tk_taskrelation where projectid in (?,?)", p, p + 1);
			exec("delete from tk_baseinfo where projectid in (?,?)", p, p + 1);
			exec("delete from pj_baseinfo where projectid=?", p + 1);
		}
	}

	/** A template whose tasks start after today is copied to start today, as one that started before today is (it started a day late). */
	public void testCopiedWbsTemplateStartsToday() throws Exception {
		login();
		long p = 900000 + System.currentTimeMillis() % 100000;
		exec("insert into tk_baseinfo(taskid,taskname,wbscode,metatype,parenttaskid,sequencekey,mspwbsid,projectid,milestoneortask,planworkload,delflag,planstartdate,planenddate) values("
				+ p + ",'设计','1',0,0,'0001',1," + p + ",0,10,0,trunc(sysdate)+interval 5 day,trunc(sysdate)+interval 6 day)");
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,departmentid) values(?,'目标','T',1,1)", p + 1);
		String name = "模板" + p, a = "/system/wbstemplate/wbstemplateAction.do";
		try {
			post(a, "action", "add", "originid", "" + p, "name", name, "description", "d", "departmentID", "1", "pjtype", "1");
			String t = queryOne("select templateid from wbs_template where templatename=?", name);
			post(a, "action", "copy", "id", t, "projectid", "" + (p + 1));
			post(a, "action", "delete", "id", t);
			assertEquals(queryOne("select to_char(sysdate,'yyyy-mm-dd')"),
					queryOne("select to_char(planstartdate,'yyyy-mm-dd') from tk_baseinfo where projectid=?", p + 1));
		} finally {
			exec("delete from tk_baseinfo where projectid in (?,?)", p, p + 1);
			exec("delete from pj_baseinfo where projectid=?", p + 1);
		}
	}

	/** A template made for one project category (4102, as the first category made gets) is not offered to a project of category 1. */
	public void testTemplatesOfferedByTheProjectsCategory() throws Exception {
		login();
		int p = 800000 + (int) (System.currentTimeMillis() % 100000);
		String name = "类" + p, a = "/system/wbstemplate/wbstemplateAction.do";
		addProject(p, "一般", "G" + p);
		addProject(p + 1, "新类", "N" + p);
		exec("update pj_baseinfo set projectstatusid=decode(projectid,?,1,4102) where projectid in (?,?)", p, p, p + 1);
		try {
			post(a, "action", "add", "originid", "" + p, "name", name, "description", "d", "departmentID", "1", "pjtype", "4102");
			String t = queryOne("select templateid from wbs_template where templatename=?", name);
			post(a, "action", "stat", "tid", t);
			assertTrue(post(a, "action", "list4copy", "projectid", "" + (p + 1)).contains(name));
			assertFalse(post(a, "action", "list4copy", "projectid", "" + p).contains(name));
		} finally {
			exec("delete from wbs_template where templatename=?", name);
			exec("delete from pj_baseinfo where projectid in (?,?)", p, p + 1);
		}
	}

	/** A template's task list gives its days at the configured hours a day: 900 minutes at 7.5 hours are 2 days (2.14 read at 7). */
	public void testTemplateTaskDaysAtFractionalHoursADay() throws Exception {
		login();
		long p = 500000 + System.currentTimeMillis() % 100000;
		exec("insert into tk_baseinfo(taskid,taskname,wbscode,metatype,parenttaskid,sequencekey,projectid,milestoneortask,planduration,planworkload,delflag,planstartdate,planenddate) values(?,'设计','1',0,0,'0001',?,0,900,900,0,sysdate,sysdate)", p, p);
		String name = "时" + p, a = "/system/wbstemplate/wbstemplateAction.do";
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "7.5", "hourofweek", "37.5", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		try {
			post(a, "action", "add", "originid", "" + p, "name", name, "description", "d", "departmentID", "1", "pjtype", "1");
			String page = post(a, "action", "list4edit", "tid", queryOne("select templateid from wbs_template where templatename=?", name));
			assertTrue(page, page.contains("t3\"&gt;2.0&lt;"));
		} finally {
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
			exec("delete from wbs_template_info where templateid in (select templateid from wbs_template where templatename=?)", name);
			exec("delete from wbs_template where templatename=?", name);
			exec("delete from tk_baseinfo where projectid=?", p);
		}
	}

	public void testFolderTemplates() throws Exception {
		login();
		String name = "目录" + System.currentTimeMillis() % 100000;
		String page = post("/system/template/folderTemplateAction.do", "method", "saveFolderTemplate", "name", name, "description", "d");
		assertTrue(page, page.contains(name));
		post("/system/template/folderTemplateAction.do", "method", "saveFolderTemplate", "name", name + "b", "description", "d");
		String id = queryOne("select iid from foldertemplate where tname=?", name);
		String other = queryOne("select iid from foldertemplate where tname=?", name + "b");
		post("/system/template/folderTemplateAction.do", "method", "doUse", "chooseID", id, "iscanuse", "0");
		assertEquals("1", queryOne("select iscanuse from foldertemplate where iid=?", id));
		post("/system/template/folderTemplateAction.do", "method", "delTemplate", "chooseID", other);
		assertNull(queryOne("select iid from foldertemplate where iid=?", other));
	}

	/** The folder template picker (searchFolderTemplate) lists the enabled templates with their descriptions, not the disabled ones. */
	public void testEnabledFolderTemplatesListed() throws Exception {
		login();
		String a = "/system/template/folderTemplateAction.do", name = "选" + System.currentTimeMillis() % 100000;
		post(a, "method", "saveFolderTemplate", "name", name + "on", "description", "d1");
		post(a, "method", "saveFolderTemplate", "name", name + "off", "description", "d2");
		String on = queryOne("select iid from foldertemplate where tname=?", name + "on");
		post(a, "method", "doUse", "chooseID", on, "iscanuse", "0");
		String page = post(a, "method", "searchFolderTemplate", "start", "0", "limit", "500");
		assertTrue(page, page.contains("{iid:'" + on + "',tname:'" + name + "on',description:'d1'}"));
		assertFalse(page, page.contains(name + "off"));
		assertTrue(page, page.startsWith("{totalProperty:" + queryOne("select count(*) from foldertemplate where iscanuse=1") + ","));
	}

	/** A folder template keeps a description of 600 characters, as the WBS templates do. */
	public void testLongFolderTemplateDescriptionIsKept() throws Exception {
		login();
		String name = "长说明" + System.currentTimeMillis() % 100000, text = new String(new char[100]).replace("\0", "目录模板说明");
		String page = post("/system/template/folderTemplateAction.do", "method", "saveFolderTemplate", "name", name, "description", text);
		assertTrue(page, page.contains(name));
		assertEquals(text, queryOne("select tdescription from foldertemplate where tname=?", name));
	}

	public void testUseFolderTemplate() throws Exception {
		login();
		String name = "用" + System.currentTimeMillis() % 100000;
		post("/system/template/folderTemplateAction.do", "method", "saveFolderTemplate", "name", name, "description", "d");
		String t = queryOne("select iid from foldertemplate where tname=?", name);
		exec("insert into container_folder(id, name, parentid, containid, containtype, delflag) values (990001, 'root', 0, ?, 3, 0), "
				+ "(990002, 'sub', 990001, ?, 3, 0), (990003, 'root', 0, 990009, 1, 0)", t, t);
		exec("insert into doc_baseinfo(docid, name, code, folderid, containid, containtype) values (990001, 'tdoc', 'c', 990002, ?, 3)", t);
		String page = post("/system/template/folderTemplateAction.do", "method", "useFolderTemplate", "containerType", "1",
				"containerId", "990009", "templateid", t);
		assertEquals("0", page.trim());
		assertEquals("tdoc", queryOne("select name from doc_baseinfo where containtype=1 and containid=990009"));
		page = post("/system/template/folderTemplateAction.do", "method", "useFolderTemplate", "containerType", "1",
				"containerId", "990009", "templateid", t);
		assertTrue(page, page.contains("已经有文件夹结构"));
	}

	/** A template folder moved under a folder made after it is copied under that folder's copy. */
	public void testUseFolderTemplateKeepsAMovedFolderUnderItsNewParent() throws Exception {
		login();
		String name = "mv" + System.currentTimeMillis();
		String[] tr = newFolderTemplate(name);
		String t = tr[0], root = tr[1];
		post("/document/folderAction.do", "method", "add", "containerType", "3", "containerId", t, "parentId", root, "name", "p");
		post("/document/folderAction.do", "method", "add", "containerType", "3", "containerId", t, "parentId", root, "name", "q");
		String p = queryOne("select id from container_folder where containid=? and containtype=3 and name='p'", t);
		String q = queryOne("select id from container_folder where containid=? and containtype=3 and name='q'", t);
		post("/document/folderAction.do", "method", "move", "folderId", p, "parentId", root, "targetId", q, "targetParentId", q, "point", "append");
		post("/document/docStoreManageAction.do", "themethod", "addDocStore", "storeid", "0", "ownerid", "1", "storename", name);
		String store = queryOne("select max(id) from doc_store where name=?", name);
		post("/document/folderAction.do", "method", "getTree", "containerType", "2", "containerId", store);
		assertEquals("0", post("/system/template/folderTemplateAction.do", "method", "useFolderTemplate", "containerType", "2",
				"containerId", store, "templateid", t).trim());
		assertEquals(queryOne("select id from container_folder where containid=? and containtype=2 and name='q'", store),
				queryOne("select parentid from container_folder where containid=? and containtype=2 and name='p'", store));
	}

	/** A document whose file has two versions is copied with its newest version, once, and downloads as the source does, its newest file. */
	public void testUseFolderTemplateKeepsTheNewestVersionOfADocument() throws Exception {
		login();
		String name = "ver" + System.currentTimeMillis();
		String[] tr = newFolderTemplate(name);
		String t = tr[0], root = tr[1];
		String f1 = ObjectAttachmentsUploadActionTest.uploadId("3", "v1.txt", "one");
		String doc = DocumentViewActionTest.newDoc(name, true, f1);
		exec("update doc_baseinfo set folderid=?, containid=?, containtype=3 where docid=?", root, t, doc);
		java.sql.Timestamp dayBefore = new java.sql.Timestamp(System.currentTimeMillis() - 86400000L);
		exec("update fileinfo_version set uploaddate=? where fileid=?", dayBefore, f1);
		exec("update fileinfo_document set uploaddate=? where fileid=?", dayBefore, f1);
		String f2 = ObjectAttachmentsUploadActionTest.uploadId("3", "v2.txt", "two");
		String v = "/document/attachments/fileVersionAction.do";
		post(v, "method", "saveNewFileVersion", "entityID", "41", "entityInstanceID", doc, "version", "2.0", "remark", "", "sendMsg", "false",
				"sendMe", "false", "sendType", "", "tids", "", "types", "", "fileListLen", "1", "fileid0", f2, "isOver0", "true", "isSuccess0", "true");
		String p = "" + (700000 + System.currentTimeMillis() % 100000);
		addProject(Integer.parseInt(p), name, name);
		post("/document/folderAction.do", "method", "getTree", "containerType", "1", "containerId", p);
		assertEquals("0", post("/system/template/folderTemplateAction.do", "method", "useFolderTemplate", "containerType", "1",
				"containerId", p, "templateid", t).trim());
		String copy = queryOne("select docid from doc_baseinfo where containtype=1 and containid=?", p);
		assertEquals("1", queryOne("select count(*) from doc_fileinfo where itemid=?", copy));
		String page = post(v, "method", "newFileVersion", "entityID", "41", "entityInstanceID", copy);
		assertTrue(page, page.contains("<td id=\"newVersion\">2.1</td>"));
		assertEquals("two", get("/document/documentDownLoadAction.do?method=downloadDocument&enableDocumentID=" + copy));
	}

	/** A folder template saved on its screen, with its root folder made by opening its tree: {template id, root id}. */
	private static String[] newFolderTemplate(String name) throws Exception {
		post("/system/template/folderTemplateAction.do", "method", "saveFolderTemplate", "name", name, "description", "d");
		String t = queryOne("select iid from foldertemplate where tname=?", name);
		post("/document/folderAction.do", "method", "getTree", "containerType", "3", "containerId", t);
		return new String[] { t, queryOne("select id from container_folder where containid=? and containtype=3 and parentid=0", t) };
	}

	/** A project's plan is checked out to the user (no local MS Project file: flag 2) and checked in again. */
	public void testPlanCheckedOutAndIn() throws Exception {
		login();
		int p = 810000 + (int) (System.currentTimeMillis() % 100000);
		String a = "/system/wbstemplate/wbstemplateAction.do";
		addProject(p, "检出", "C" + p);
		try {
			post(a, "action", "checkout", "projectid", "" + p);
			assertEquals(302, status);
			assertEquals("2|1", queryOne("select concat_ws('|',checkoutflag,checkoutuserid) from pj_baseinfo where projectid=?", p));
			post(a, "action", "checkin", "projectid", "" + p);
			assertNull(queryOne("select checkoutuserid from pj_baseinfo where projectid=?", p));
			assertNull(queryOne("select checkoutflag from pj_baseinfo where projectid=?", p));
		} finally {
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}
}
