package com.galnevia.web.action.system.fileManage;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * 文件柜: 建文件夹、上传、改名、编辑、替换、下载、删文件夹。
 */
public class UploadFileInfoActionTest extends WebTestCase {

	static final String B = "/system/fileManage/";

	static final String ROOT = new File("target/files").getAbsolutePath();

	/** 在公共文档下建一个文件夹, 返回 foldeid。 */
	static String publicFolder(String name) throws Exception {
		String page = post(B + "insertFolderAction.do", "folderPath", "/文档管理/公共文档", "foldename", name, "foldeID", "0");
		assertTrue(page, page.contains("success"));
		return queryOne("select max(foldeid) from cfg_folde where foldename=? and delflag=0", name);
	}

	static String addFile(String folderPath, String name, String content) throws Exception {
		String page = upload(B + "uploadFileInfoAction.do", "file", name + ".txt", "text/plain", content.getBytes("GBK"), "parentpath", folderPath, "filename", name,
				"categoryID", "0", "statusID", "0", "remark", "r1");
		assertTrue(page, page.contains("成功保存"));
		return queryOne("select max(fileinfoid) from pj_fileinfo where parentpath=? and originalfilename=?", folderPath, name + ".txt");
	}

	/** 删除文件柜里的一个文件: 它的记录删去, 同夹的其他文件留下。 */
	public void testFileDeleted() throws Exception {
		login();
		String folder = "del" + System.currentTimeMillis();
		publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String a = addFile(path, "d1", "to delete"), b = addFile(path, "d2", "to keep");
		String page = post(B + "deleteFileAction.do", "fileinfoid", a, "folderPath", path, "foldeID", "0");
		assertTrue(page, page.contains("成功删除1条记录"));
		assertEquals(b, queryOne("select group_concat(fileinfoid) from pj_fileinfo where parentpath=?", path));
	}

	public void testCabinetFilesAndFolders() throws Exception {
		login();
		String folder = "cab" + System.currentTimeMillis();
		String id = publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String a = addFile(path, "a1", "first file");
		String b = addFile(path, "b1", "second file");
		assertTrue(upload(B + "uploadFileInfoAction.do", "file", "b1.txt", "text/plain", "x".getBytes("GBK"), "parentpath", path, "filename", "b1",
				"categoryID", "0", "statusID", "0", "remark", "r1").contains("该文件名已经存在"));
		assertEquals("first file", new String(java.nio.file.Files.readAllBytes(new File(ROOT + path + "/a1.txt").toPath()), "GBK"));

		post(B + "updateFileNameAction.do", "fileinfoid", a, "filename", "a2", "folderPath", path);
		assertEquals("a2.txt", queryOne("select originalfilename from pj_fileinfo where fileinfoid=?", a));
		assertTrue(new File(ROOT + path + "/a2.txt").exists());
		post(B + "updateFileAction.do", "fileinfoid", b, "categoryID", "0", "statusID", "0", "remark", "edited", "folderPath", path);
		assertEquals("edited", queryOne("select remark from pj_fileinfo where fileinfoid=?", b));
		String page = upload(B + "updateUploadFileInfoAction.do", "file", "new.txt", "text/plain", "second file, again".getBytes("GBK"), "parentpath", path, "filename", "b1",
				"fileinfoid", b, "remark", "v2");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("18", queryOne("select filesize from pj_fileinfo where fileinfoid=?", b));

		String file = post(B + "fileAction.do", "fileName", "b1.txt", "filePath", ROOT + path);
		assertEquals("second file, again", file);

		post(B + "insertFolderAction.do", "folderPath", path, "foldename", "sub", "foldeID", id);
		String sub = queryOne("select foldeid from cfg_folde where parentfoldeid=? and foldename='sub'", id);
		assertEquals(folder + "/sub", queryOne("select foldepath from cfg_folde where foldeid=?", sub));
		String again = post(B + "insertFolderAction.do", "folderPath", path, "foldename", "sub", "foldeID", id);
		assertTrue(again, again.contains("文件夹名称重复"));
		post(B + "deletefolderAction.do", "folderPath", path + "/sub", "foldeID", sub);
		assertEquals("1", queryOne("select delflag from cfg_folde where foldeid=?", sub));
	}

	/** 已有授权的文件夹: 没有写权限的用户不能删除它。 */
	public void testFolderWithoutWriteRightIsNotDeleted() throws Exception {
		login();
		String folder = "wd" + System.currentTimeMillis();
		String id = publicFolder(folder);
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", id, "filetype", "1", "grouporuser", "2", "aclid", "2",
				"fileacl", "1", "fileacl", "2", "fileacl", "8", "foldeID", id);
		String page = post(B + "deletefolderAction.do", "folderPath", "/文档管理/公共文档/" + folder, "foldeID", id);
		assertTrue(page, page.contains("你没有权限删除该目录"));
		assertEquals("0", queryOne("select delflag from cfg_folde where foldeid=?", id));
	}

	public void testRenameToATakenNameIsRefused() throws Exception {
		login();
		String folder = "dup" + System.currentTimeMillis();
		publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String a = addFile(path, "a1", "first");
		addFile(path, "b1", "second");
		String page = post(B + "updateFileNameAction.do", "fileinfoid", a, "filename", "b1", "folderPath", path);
		assertTrue(page, page.contains("文件名重复"));
		assertEquals("a1.txt", queryOne("select originalfilename from pj_fileinfo where fileinfoid=?", a));

		// a name differing only in letter case is another file, on disk as in the code's SQL
		page = post(B + "updateFileNameAction.do", "fileinfoid", a, "filename", "B1", "folderPath", path);
		assertFalse(page, page.contains("文件名重复"));
		assertEquals("B1.txt", queryOne("select originalfilename from pj_fileinfo where fileinfoid=?", a));
	}

	/** 无扩展名的文件(上传时不加后缀)也能改名。 */
	public void testRenameOfAFileWithoutExtension() throws Exception {
		login();
		String folder = "ne" + System.currentTimeMillis();
		publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String page = upload(B + "uploadFileInfoAction.do", "file", "noext", "text/plain", "plain".getBytes("GBK"), "parentpath", path, "filename", "c1",
				"categoryID", "0", "statusID", "0", "remark", "r1");
		assertTrue(page, page.contains("成功保存"));
		String c = queryOne("select fileinfoid from pj_fileinfo where parentpath=? and originalfilename='c1'", path);
		post(B + "updateFileNameAction.do", "fileinfoid", c, "filename", "c2", "folderPath", path);
		assertEquals("c2", queryOne("select originalfilename from pj_fileinfo where fileinfoid=?", c));
		assertTrue(new File(ROOT + path + "/c2").exists());
	}

	/** 改名时名字不变(对话框原样确认): 文件仍在, 下载到原内容。 */
	public void testRenameToItsOwnNameKeepsTheFile() throws Exception {
		login();
		String folder = "sn" + System.currentTimeMillis();
		publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String a = addFile(path, "s1", "kept");
		post(B + "updateFileNameAction.do", "fileinfoid", a, "filename", "s1", "folderPath", path);
		assertEquals("kept", post(B + "fileAction.do", "fileName", "s1.txt", "filePath", ROOT + path));
	}

	public void testBadNameAndPathOutsideTheCabinetAreRefused() throws Exception {
		login();
		String page = upload(B + "uploadFileInfoAction.do", "file", "x.txt", "text/plain", "x".getBytes("GBK"), "parentpath", "/文档管理/公共文档/../..", "filename", "x",
				"categoryID", "0", "statusID", "0");
		assertTrue(page, page.contains("文件名或路径不合法"));
		get(B + "fileAction.do?fileName=passwd&filePath=/etc");
		assertEquals(404, status);
	}

	/** 别人检出的文件不能由另一个用户检入, 拒绝的原因回到页面。 */
	public void testCheckInByAnotherUserIsRefused() throws Exception {
		login();
		String folder = "co" + System.currentTimeMillis();
		publicFolder(folder);
		String file = addFile("/文档管理/公共文档/" + folder, "c1", "checked out");
		assertEquals("{result:success, msg:\"\"}", post(B + "checkoutFileAction.do", "fileinfoid", file, "checkoutType", "2", "isAjax", "true"));
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (77011, '检入用户', 'ci77011', 'Y2k3NzAxMQ==', 'CI77011', 1, 0, 0, 0, 0, sysdate)");
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "ci77011", "password", "ci77011").trim());
		String page = post(B + "checkoutFileAction.do", "fileinfoid", file, "checkoutType", "4", "isAjax", "true");
		assertTrue(page, page.contains("检入人与检出人不一致无法检入"));
		assertEquals("1", queryOne("select checkoutflag from pj_fileinfo where fileinfoid=?", file));
	}

	/** 公共文档库(文件夹 40)下建的文件夹里上传的文件属于该文件夹, 继承它的权限: 有写权限的用户可以编辑该文件。 */
	public void testUploadedFileTakesItsFoldersRights() throws Exception {
		login();
		String folder = "fr" + System.currentTimeMillis();
		post(B + "insertFolderAction.do", "folderPath", "/文档管理/公共文档", "foldename", folder, "foldeID", "40");
		String id = queryOne("select foldeid from cfg_folde where parentfoldeid=40 and foldename=?", folder);
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", id, "filetype", "1", "grouporuser", "2", "aclid", "1",
				"fileacl", "1", "fileacl", "2", "fileacl", "8", "foldeID", id);
		String path = "/文档管理/公共文档/" + folder;
		String file = addFile(path, "fr", "rights");
		assertEquals(id, queryOne("select foldeid from pj_fileinfo where fileinfoid=?", file));
		String page = post(B + "getFileinfoAction.do", "folderPath", path, "fileinfoid", file);
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>"));
	}

	/** 删除后同名重建的文件夹: 上传的文件属于新文件夹, 取它的权限, 不取已删的那个。 */
	public void testFileOfAFolderMadeAgainTakesTheNewOne() throws Exception {
		login();
		String folder = "ra" + System.currentTimeMillis(), path = "/文档管理/公共文档/" + folder;
		post(B + "insertFolderAction.do", "folderPath", "/文档管理/公共文档", "foldename", folder, "foldeID", "40");
		post(B + "deletefolderAction.do", "folderPath", path, "foldeID", queryOne("select foldeid from cfg_folde where foldename=?", folder));
		post(B + "insertFolderAction.do", "folderPath", "/文档管理/公共文档", "foldename", folder, "foldeID", "40");
		String id = queryOne("select foldeid from cfg_folde where foldename=? and delflag=0", folder);
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", id, "filetype", "1", "grouporuser", "2", "aclid", "1",
				"fileacl", "1", "fileacl", "2", "fileacl", "8", "foldeID", id);
		String file = addFile(path, "ra", "again");
		assertEquals(id, queryOne("select foldeid from pj_fileinfo where fileinfoid=?", file));
		String page = post(B + "getFileinfoAction.do", "folderPath", path, "fileinfoid", file);
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>"));
	}

	/** 用另一扩展名的文件替换: 新内容写进记录的文件(doc.txt), 其他用户下载到的是替换后的内容。 */
	public void testReplaceWithAnotherExtensionIsWhatIsDownloaded() throws Exception {
		login();
		String folder = "rx" + System.currentTimeMillis();
		publicFolder(folder);
		String path = "/文档管理/公共文档/" + folder;
		String id = addFile(path, "doc", "version one");
		String page = upload(B + "updateUploadFileInfoAction.do", "file", "d3.csv", "text/plain", "version three".getBytes("GBK"), "parentpath", path, "filename", "doc",
				"fileinfoid", id, "remark", "v3");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("doc.txt", queryOne("select originalfilename from pj_fileinfo where fileinfoid=?", id));
		assertEquals("version three", post(B + "fileAction.do", "fileName", "doc.txt", "filePath", ROOT + path));
	}
}
