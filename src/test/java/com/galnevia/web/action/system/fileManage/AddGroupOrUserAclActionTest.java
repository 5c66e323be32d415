package com.galnevia.web.action.system.fileManage;

import com.galnevia.WebTestCase;

/**
 * 文件柜权限: 用户组及其成员(打开一个组列出其成员), 文件夹上的组/用户权限(读 1、写 2、基线化 4、管理 8)。
 */
public class AddGroupOrUserAclActionTest extends WebTestCase {

	private static final String B = UploadFileInfoActionTest.B;

	private String group(String name) throws Exception {
		String page = post(B + "addGroupInfoAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "groupID", "", "groupname", name, "remark", "r");
		assertTrue(page, page.contains("success"));
		return queryOne("select max(groupid) from filemgr_group where groupname=? and objecttype=40", name);
	}

	public void testGroupsMembersAndFolderAcl() throws Exception {
		login();
		String n = "g" + System.currentTimeMillis();
		String folder = UploadFileInfoActionTest.publicFolder(n);
		String g1 = group(n + "a");
		String g2 = group(n + "b");
		post(B + "addGroupUserAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "groupID", g1, "grpuserid", "1");
		assertEquals("1", queryOne("select userid from filemgr_group_user where groupid=? and objecttype=40", g1));
		String members = post(B + "getGroupInfoAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "groupID", g1);
		assertTrue(members, members.contains("<th>name</th><td>系统管理员</td>") && members.contains("<th>code</th><td>admin</td>"));
		assertTrue(post(B + "getGroupsAction.do", "objecttype", "40", "objectID", "0").contains("id=\"groupList\""));

		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "1", "aclid", g1,
				"fileacl", "1", "fileacl", "2", "fileacl", "4", "fileacl", "8", "foldeID", folder);
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "0", "aclid", "1",
				"fileacl", "1", "fileacl", "8", "foldeID", folder);
		assertEquals("15", queryOne("select fileacl from foldemgr_acl where fileid=? and grouporuser=1 and aclid=?", folder, g1));
		assertEquals("9", queryOne("select fileacl from foldemgr_acl where fileid=? and grouporuser=0 and aclid=1", folder));
		String acl = post(B + "getGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "1", "aclid", g1, "foldeID", folder);
		assertTrue(acl, acl.contains("读,写,基线化,管理"));
		String page = post(B + "delGroupInfoAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "groupID", g1);
		assertTrue(page, page.contains("用户组已经被引用,不能删除"));

		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "2", "aclid", "1",
				"fileacl", "1", "fileacl", "8", "foldeID", folder);
		String left = post(B + "delFolderAclAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "grouporuser", "1", "aclid", g1, "foldeID", folder);
		assertTrue(left, left.contains("读,管理") && !left.contains("读,写,基线化,管理"));
		assertNull(queryOne("select fileacl from foldemgr_acl where fileid=? and grouporuser=1 and aclid=?", folder, g1));
		post(B + "delGroupUserAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "groupID", g1, "userID", "1");
		assertNull(queryOne("select userid from filemgr_group_user where groupid=? and objecttype=40", g1));
		post(B + "delGroupInfoAction.do", "objecttype", "40", "objectID", "0", "projectID", "0", "groupID", g2);
		assertNull(queryOne("select groupid from filemgr_group where groupid=? and objecttype=40", g2));
	}

	public void testAclWithoutManageRightIsRefused() throws Exception {
		login();
		String folder = UploadFileInfoActionTest.publicFolder("nm" + System.currentTimeMillis());
		String page = post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "0", "aclid", "1",
				"fileacl", "1", "foldeID", folder);
		assertTrue(page, page.contains("请至少为一个用户或组勾选“管理”权限"));
		assertNull(queryOne("select fileacl from foldemgr_acl where fileid=?", folder));
	}

	/** Once a folder has a manager, a user who does not manage it cannot change its rights. */
	public void testAclByNonManagerIsRefused() throws Exception {
		login();
		String folder = UploadFileInfoActionTest.publicFolder("nb" + System.currentTimeMillis());
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "2", "aclid", "2",
				"fileacl", "1", "fileacl", "8", "foldeID", folder);
		String page = post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "2", "aclid", "1",
				"fileacl", "1", "fileacl", "8", "foldeID", folder);
		assertTrue(page, page.contains("当前用户没有管理权限"));
		assertNull(queryOne("select fileacl from foldemgr_acl where fileid=? and grouporuser=2 and aclid=1", folder));
	}

	/** A folder's and a file's own access (1 inherit, 2 open, 3 closed) is set only while someone manages it; a file's grant is dropped alone. */
	public void testFolderAndFileAccessSetting() throws Exception {
		login();
		String n = "ih" + System.currentTimeMillis();
		String folder = UploadFileInfoActionTest.publicFolder(n);
		String file = UploadFileInfoActionTest.addFile("/文档管理/公共文档/" + n, "ih", "aaa");
		String page = post(B + "editFolderAclAction.do", "objecttype", "40", "objectID", "0", "foldeID", folder, "folderacl", "3");
		assertTrue(page, page.contains("请至少为一个用户或组勾选“管理”权限"));
		post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", folder, "filetype", "1", "grouporuser", "2", "aclid", "1",
				"fileacl", "1", "fileacl", "8", "foldeID", folder);
		post(B + "editFolderAclAction.do", "objecttype", "40", "objectID", "0", "foldeID", folder, "folderacl", "3");
		assertEquals("3", queryOne("select acltype from folder_acl where fileid=?", folder));

		assertTrue(post(B + "editFileAclAction.do", "objecttype", "40", "objectID", "0", "foldeID", folder, "fileinfoid", file, "folderacl", "3")
				.contains("请至少为一个用户或组勾选“管理”权限"));
		assertEquals("1", queryOne("select acltype from file_acl where fileid=?", file));
		for (String user : new String[] { "1", "2" })
			post(B + "addGroupOrUserAclAction.do", "objecttype", "40", "objectID", "0", "fileid", file, "filetype", "0", "grouporuser", "2", "aclid", user,
					"fileacl", "1", "fileacl", "8", "foldeID", folder);
		post(B + "editFileAclAction.do", "objecttype", "40", "objectID", "0", "foldeID", folder, "fileinfoid", file, "folderacl", "3");
		assertEquals("3", queryOne("select acltype from file_acl where fileid=? and parentfoldeid=?", file, folder));
		page = post(B + "getFileAclAction.do", "objecttype", "40", "objectID", "0", "foldeID", folder, "fileinfoid", file);
		assertTrue(page, page.contains("<td id=\"folderacl\">3</td>") && page.contains("<td id=\"displayFlag\">2</td>") && page.contains("读,管理"));

		page = post(B + "delFileAclAction.do", "objecttype", "40", "objectID", "0", "grouporuser", "2", "aclid", "1", "fileinfoid", file, "foldeID", folder);
		assertTrue(page, page.contains("<td id=\"displayFlag\">0</td>"));
		assertEquals("2", queryOne("select aclid from filemgr_acl where fileid=? and filetype=0", file));
		assertEquals("9", queryOne("select fileacl from foldemgr_acl where fileid=? and grouporuser=2 and aclid=1", folder));
	}
}
