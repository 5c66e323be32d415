package com.galnevia.web.action.system.fileManage;

import com.galnevia.WebTestCase;

/**
 * 文件柜浏览: 文件夹树、文件列表(两种页面)、检索。
 */
public class GetFilesActionTest extends WebTestCase {

	private static final String B = UploadFileInfoActionTest.B;

	public void testBrowseFoldersAndFiles() throws Exception {
		login();
		String folder = "brw" + System.currentTimeMillis();
		String id = UploadFileInfoActionTest.publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String a = UploadFileInfoActionTest.addFile(path, "fa", "aaa");
		String b = UploadFileInfoActionTest.addFile(path, "fb", "bbbb");

		String tree = post(B + "fileManageTreeAction.do", "viewType", "tree");
		assertTrue(tree, tree.contains(folder) && tree.contains("xmlStr"));
		String treeData = post(B + "docMgrAction.do", "method", "treeDate");
		assertTrue(treeData, treeData.contains("\"folderId\":" + id + ",") && treeData.contains("\"folderName\":\"" + folder + "\""));

		// the file list's toolbar offers writing to a user with the write right on the folder
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", id, "filetype", "1", "grouporuser", "2", "aclid", "1", "fileacl", "2", "fileacl", "8", "foldeID", id);
		assertEquals("{successProperty:true, data:{displayFlag:'2', fileconfig:'0'}}", post(B + "docMgrAction.do", "method", "changeFileList", "folderID", id));
		String page = post(B + "getFilesAction.do", "folderPath", path, "foldeID", id);
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("<th>fileinfoid</th><td>" + a + "</td>") && page.contains("<th>fileinfoid</th><td>" + b + "</td>"));
		String list = post(B + "docMgrAction.do", "method", "fileList", "viewType", "", "folderPath", path, "folderID", id);
		assertTrue(list, list.startsWith("{totalProperty:2,") && list.contains("\"fileName\":\"fb.txt\",\"fileSize\":\"4\""));

		String search = post(B + "searchFileAction.do", "fileName", "fa");
		assertTrue(search, search.contains("seaechString") && search.contains(";fileName=fa;"));
		search = post(B + "docMgrAction.do", "method", "fileList", "viewType", "searchFile", "folderPath", path, "folderID", id, "fileName", "fa");
		assertTrue(search, search.startsWith("{totalProperty:1,") && search.contains("\"fileName\":\"fa.txt\""));
	}

	/** The cabinet search by modifier runs its condition on pj_fileinfo.modifyPerson as the code names it. */
	public void testSearchByModifierRuns() throws Exception {
		login();
		String folder = "mod" + System.currentTimeMillis();
		String id = UploadFileInfoActionTest.publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		UploadFileInfoActionTest.addFile(path, "ma", "aaa");
		String list = post(B + "docMgrAction.do", "method", "fileList", "viewType", "searchFile", "folderPath", path, "folderID", id,
				"fileName", "ma", "modifyPerson", "2", "modifyPersonValue", "系统");
		assertTrue(list, list.startsWith("{totalProperty:0, successProperty:true, root:[]}"));
	}

	/** The documents of a task opened from my work may be managed by the task's person in charge only. */
	public void testDisplayFlagOfMyTask() throws Exception {
		login();
		exec("insert into tk_baseinfo(taskid,projectid,taskname,inchargepersonid,delflag) values(930601,0,'我的任务',1,0),(930602,0,'别人的任务',2,0)");
		String page = post(B + "getDisplayFlagAction.do", "type", "1", "object", "11", "from", "mywork", "detailobjectid", "930601", "projectID", "0");
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>"));
		page = post(B + "getDisplayFlagAction.do", "type", "1", "object", "11", "from", "mywork", "detailobjectid", "930602", "projectID", "0");
		assertTrue(page, page.contains("<td id=\"displayFlag\">1</td>"));
	}

	/** A project's library lists the files under it (objDocMgrService). */
	public void testProjectLibraryListsItsFiles() throws Exception {
		login();
		exec("insert into pj_baseinfo (projectid,projectname,type,delflag) values (979101,'库',1,0)");
		exec("insert into cfg_folde (foldeid,foldename,parentfoldeid,foldepath,objecttype,objectid,ismantory,sequencekey,remark,delflag) values (979101,'项目文档库',0,'项目文档库',1,979101,0,'9791','',0)");
		try {
			String path = "/文档管理/项目/979101/项目文档库";
			String a = UploadFileInfoActionTest.addFile(path, "pa", "aaa");
			String b = UploadFileInfoActionTest.addFile(path, "pb", "bbbb");
			String list = post(B + "objDocMgrAction.do", "method", "pjListData", "projectID", "979101", "start", "0", "limit", "20");
			assertTrue(list, list.startsWith("{totalProperty:2,") && list.contains("\"id\":" + a + ",\"folderpath\":\"项目/979101/项目文档库\",\"foldename\":\"pa.txt\"")
					&& list.contains("\"id\":" + b + ",\"folderpath\":\"项目/979101/项目文档库\",\"foldename\":\"pb.txt\""));
		} finally {
			exec("delete from pj_fileinfo where parentpath like '/文档管理/项目/979101/%'");
			exec("delete from cfg_folde where foldeid=979101");
			exec("delete from pj_baseinfo where projectid=979101");
		}
	}

	/** A project's file list by a saved filter lists only the files of its file name, or of its work type. */
	public void testProjectFilesBySavedFilter() throws Exception {
		login();
		exec("insert into pj_baseinfo (projectid,projectname,type,delflag) values (979102,'名',1,0)");
		exec("insert into cfg_folde (foldeid,foldename,parentfoldeid,foldepath,objecttype,objectid,ismantory,sequencekey,remark,delflag) values (979102,'项目文档库',0,'项目文档库',1,979102,0,'9792','',0)");
		try {
			String path = "/文档管理/项目/979102/项目文档库";
			exec("update pj_fileinfo set fileworktype=2 where fileinfoid=?", UploadFileInfoActionTest.addFile(path, "na", "a"));
			UploadFileInfoActionTest.addFile(path, "nb", "b");
			for (String[] c : new String[][] { { "fileName", "na" }, { "fileworktype", "2" } }) {
				post(B + "getObjectPJFilesAction.do", "projectID", "979102", "searchviewType", "searchFlie", "isFilter", "1", "filterid", "0", "filtername", "n" + c[0], c[0], c[1]);
				String f = queryOne("select max(filterid) from userfilter where filtername=?", "n" + c[0]);
				String list = post(B + "getObjectPJFilesAction.do", "projectID", "979102", "searchByFilterid", f);
				assertTrue(c[0] + list, list.contains("na.txt") && !list.contains("nb.txt"));
			}
		} finally {
			exec("delete from pj_fileinfo where parentpath like '/文档管理/项目/979102/%'");
			exec("delete from cfg_folde where foldeid=979102");
			exec("delete from pj_baseinfo where projectid=979102");
		}
	}

	/** The project's folder tree counts the files of each folder. */
	public void testProjectFolderTreeCountsFiles() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname in ('projectid','foldeID')");
		String p = queryOne("select uidvalue from uidgenerator where uidname='projectid'"), root = queryOne("select uidvalue from uidgenerator where uidname='foldeID'");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,departmentid,delflag) values(?,?,'柜',1,0,1,0)", p, "C" + p);
		// the library folder as the project's creation writes it (FolderManageDAO.addObjectFloders)
		exec("insert into cfg_folde(foldeid,foldename,remark,sequencekey,ismantory,delflag,parentfoldeid,objectid,modifyperson,objecttype,foldepath) values(?,'项目文档库','','1014',0,0,0,?,1,1,'项目文档库')", root, p);
		post(B + "insertFolderAction.do", "folderPath", "/文档管理/项目/" + p + "/项目文档库", "foldename", "计划", "foldeID", root);
		UploadFileInfoActionTest.addFile("/文档管理/项目/" + p + "/项目文档库", "r1", "a");
		UploadFileInfoActionTest.addFile("/文档管理/项目/" + p + "/项目文档库/计划", "s1", "b");
		UploadFileInfoActionTest.addFile("/文档管理/项目/" + p + "/项目文档库/计划", "s2", "c");
		// folders whose names differ only in letter case are two folders, each with its own file
		for (String f : new String[] { "Doc", "doc" }) {
			post(B + "insertFolderAction.do", "folderPath", "/文档管理/项目/" + p + "/项目文档库", "foldename", f, "foldeID", root);
			UploadFileInfoActionTest.addFile("/文档管理/项目/" + p + "/项目文档库/" + f, "d1", f);
		}
		String tree = post(B + "getObjectFolderTreeAction.do", "projectID", p, "objecttype", "1");
		assertTrue(tree, tree.contains("\"folderPath\":\"项目文档库\",\"sequencekey\":\"1014\",\"filecount\":1,")
				&& tree.contains("\"folderPath\":\"项目文档库/计划\",\"sequencekey\":\"10140001\",\"filecount\":2,")
				&& tree.contains("\"folderPath\":\"项目文档库/Doc\",\"sequencekey\":\"10140002\",\"filecount\":1,")
				&& tree.contains("\"folderPath\":\"项目文档库/doc\",\"sequencekey\":\"10140003\",\"filecount\":1,"));
	}

	/** The tree view lists each folder whole, on any page of the screen (a page of 20). */
	public void testProjectTreeViewOnPageTwo() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname in ('projectid','foldeID')");
		String p = queryOne("select uidvalue from uidgenerator where uidname='projectid'"), root = queryOne("select uidvalue from uidgenerator where uidname='foldeID'");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,departmentid,delflag) values(?,?,'树',1,0,1,0)", p, "T" + p);
		exec("insert into cfg_folde(foldeid,foldename,remark,sequencekey,ismantory,delflag,parentfoldeid,objectid,modifyperson,objecttype,foldepath) values(?,'项目文档库','','1014',0,0,0,?,1,1,'项目文档库')", root, p);
		for (int i = 10; i < 31; i++) {
			UploadFileInfoActionTest.addFile("/文档管理/项目/" + p + "/项目文档库", "t" + i, "x");
		}
		exec("delete from userfilter_last where userid=1 and objecttype=191"); // no saved filter of another test
		String tree = post(B + "getObjectPJFilesAction.do", "projectID", p, "viewType", "tree", "currentPage", "2");
		assertTrue(tree, tree.contains("<td id=\"pageTotal\">2</td>") && tree.contains("t10.txt") && tree.contains("t30.txt"));
	}

	/** A project's 其他附件 lists the files of that project only, not those of a project whose id begins with its id. */
	public void testOtherAttachmentsListOnlyTheirProject() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='projectid'");
		String p = queryOne("select uidvalue from uidgenerator where uidname='projectid'"), q = p + "0";
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,departmentid,delflag) values(?,?,'附',1,0,1,0),(?,?,'附',1,0,1,0)", p, "O" + p, q, "O" + q);
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,9575,1),(?,9575,1)", p, q);
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9575,40418,1)");
		try {
			String own = UploadFileInfoActionTest.addFile("/文档管理/项目/" + p + "/风险", "o1", "a");
			UploadFileInfoActionTest.addFile("/文档管理/项目/" + q + "/风险", "o2", "b");
			String path = "/文档管理/项目/" + p + "/其他附件";
			String page = post(B + "getFilesAction.do", "folderPath", path, "foldeID", "-" + p);
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("<th>fileinfoid</th><td>" + own + "</td>"));
			String list = post(B + "docMgrAction.do", "method", "fileList", "viewType", "", "folderPath", path, "folderID", "-" + p);
			assertTrue(list, list.startsWith("{totalProperty:1,") && list.contains("\"fileInfoId\":" + own + ","));
		} finally {
			exec("delete from org_roleaccess where roleid=9575");
		}
	}

	/**
	 * Picking what a file belongs to: for a project the project plan (40201) is offered, and under it the project's
	 * tasks; for a contract its basic information (70101).
	 */
	public void testProjectPlanAndContractInfoAreOffered() throws Exception {
		login();
		long p = 620000 + System.currentTimeMillis() % 100000, t = p + 1;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,departmentid,delflag) values(?,?,'挂',1,0,1,0)", p, "A" + p);
		exec("insert into tk_baseinfo(taskid,taskname,projectid,sequencekey,delflag) values(?,'挂任务',?,'0001',0)", t, p);
		exec("insert into fin_cbs_baseinfo(contractid,contractcode,contractname,departmentid,parentcontractid,delflag) values(?,?,'挂合同',1,0,0)", p, "C" + p);
		try {
			String c = post(B + "searchObjectAction.do", "relateobjecttype", "2", "busiobjectid", "" + p, "infoobjectid", "", "detailobjectid", "0", "searchObject", "infoobject");
			assertTrue(c, c.contains("<th>name</th><td>合同基本信息</td>") && c.contains("<th>value</th><td>70101</td>"));
			String info = post(B + "searchObjectAction.do", "relateobjecttype", "1", "busiobjectid", "" + p, "infoobjectid", "", "detailobjectid", "0", "searchObject", "infoobject");
			assertTrue(info, info.contains("<th>name</th><td>项目计划</td>") && info.contains("<th>value</th><td>40201</td>"));
			String detail = post(B + "searchObjectAction.do", "relateobjecttype", "1", "busiobjectid", "" + p, "infoobjectid", "40201", "detailobjectid", "0", "searchObject", "detailobject");
			assertTrue(detail, detail.contains("<th>name</th><td>挂任务</td>") && detail.contains("<th>value</th><td>" + t + "</td>"));
		} finally {
			exec("delete from tk_baseinfo where taskid=?", t);
			exec("delete from pj_baseinfo where projectid=?", p);
			exec("delete from fin_cbs_baseinfo where contractid=?", p);
		}
	}

	public void testEmptyFolderListsNothing() throws Exception {
		login();
		String folder = "emp" + System.currentTimeMillis();
		String id = UploadFileInfoActionTest.publicFolder(folder);
		assertTrue(post(B + "getFilesAction.do", "folderPath", "/文档管理/公共文档/" + folder, "foldeID", id).contains("成功查询0条记录"));
	}

	/** A folder holding a document that a WBS template brought into the project (the copy names no work type) still lists. */
	public void testFolderWithATemplateDocumentLists() throws Exception {
		login();
		long p = 610000 + System.currentTimeMillis() % 100000;
		exec("insert into tk_baseinfo(taskid,taskname,wbscode,metatype,parenttaskid,sequencekey,projectid,milestoneortask,planworkload,delflag,planstartdate,planenddate)"
				+ " values(?,'设计','1',0,0,'0001',?,0,10,0,sysdate,sysdate)", p, p);
		post("/system/wbstemplate/wbstemplateAction.do", "action", "add", "originid", "" + p, "name", "文" + p, "description", "d", "departmentID", "1", "pjtype", "1");
		String t = queryOne("select templateid from wbs_template where templatename=?", "文" + p);
		// the document as the template's save writes it (WbstemplateService, relateobjecttype 301)
		exec("insert into obj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,Stage,url,status,"
				+ "busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag) values('t.txt',301,'',sysdate,1,?,0,0,0,'',0,?,0,?,'/t.txt',1,0)", p, t, p);
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,departmentid) values(?,'文档','D" + p + "',1,1)", p + 1);
		post("/system/wbstemplate/wbstemplateAction.do", "action", "copy", "id", t, "projectid", "" + (p + 1));
		String path = "/文档管理/项目文档/文档(D" + p + ")";
		String a = UploadFileInfoActionTest.addFile(path, "own", "aaa");
		String page = post(B + "getFilesAction.do", "folderPath", path, "foldeID", "0");
		assertTrue(page, page.contains("<th>fileinfoid</th><td>" + a + "</td>"));
	}

	/** A saved cabinet filter counts, for a method template, only the files it matches (ta.txt of ta.txt and tb.txt). */
	public void testTemplateFileCountByFilter() throws Exception {
		login();
		exec("insert into cfg_method(methodtemplateid,templatename,type,delflag) values(979301,'tplcount',0,0)");
		UploadFileInfoActionTest.addFile("/文档管理/生命周期模板/979301", "ta", "a");
		UploadFileInfoActionTest.addFile("/文档管理/生命周期模板/979301", "tb", "b");
		post(B + "fileManageTreeAction.do", "viewType", "searchFlie", "isFilter", "1", "filterid", "0", "filtername", "tplta", "fileName", "ta");
		String f = queryOne("select max(filterid) from userfilter where filtername='tplta'");
		String tree = post(B + "fileManageTreeAction.do", "viewType", "tree", "searchByFilterid", f);
		post(B + "fileManageTreeAction.do", "viewType", "tree", "searchByFilterid", "190"); // the cabinet lists again without the filter
		assertTrue(tree, tree.contains("979301*0*4\" nodetypeid=\"-4-0\" image=\"09\" /&gt;&lt;CellData&gt;&lt;Cell colid=\"filecount\" align=\"right\"&gt;1&lt;"));
	}
}
