package com.galnevia.web.action.system.fileManage;

import com.galnevia.WebTestCase;

/**
 * 文件柜权限: 用户组及其成员, 文件夹上的组/用户权限(读 1、写 2、基线化 4、管理 8)。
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
}
