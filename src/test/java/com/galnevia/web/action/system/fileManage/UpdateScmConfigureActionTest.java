package com.galnevia.web.action.system.fileManage;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * 文件柜的版本控制: 版本库、公共文档的版本控制配置, 受控文件上传后复制到工作目录并执行 svn add。
 * 这台机器没有 Subversion 命令行(也没有 svn 服务器), 所以停在 svn 命令上, 错误记入 scm_file_stat。
 */
public class UpdateScmConfigureActionTest extends WebTestCase {

	private static final String B = UploadFileInfoActionTest.B;

	public void testControlledUploadStopsAtTheSvnCommand() throws Exception {
		login();
		String n = "repo" + System.currentTimeMillis();
		post(B + "updateDbAction.do", "ids", "0", "dbname", n + "a", "host", "127.0.0.1", "port", "3690", "description", "", "loginname", "u", "password", "p",
				"ids", "0", "dbname", n + "b", "host", "127.0.0.1", "port", "3691", "description", "", "loginname", "u", "password", "p");
		String db = queryOne("select dbid from pj_dbinfo where dbname=?", n + "a");
		assertEquals("3691", queryOne("select port from pj_dbinfo where dbname=?", n + "b"));
		assertTrue(post(B + "getDbAction.do").contains("dblist"));

		File work = new File("target/scmwork/" + n);
		work.mkdirs();
		post(B + "updateScmConfigureAction.do", "projectID", "0", "folderpath", work.getAbsolutePath(), "scmpath", "svn://127.0.0.1/" + n, "dbid", db, "folderacl", "1");
		assertEquals(db, queryOne("select dbid from pj_scmconfigure where projectid=0"));

		String folder = "scm" + System.currentTimeMillis();
		UploadFileInfoActionTest.publicFolder(folder);
		String page = upload(B + "uploadFileInfoAction.do", "file", "ctl.txt", "text/plain", "controlled".getBytes("GBK"), "parentpath", "/文档管理/公共文档/" + folder,
				"filename", "ctl", "categoryID", "0", "statusID", "0", "remark", "r", "control", "1");
		assertTrue(page, page.contains("成功保存"));
		String id = queryOne("select fileinfoid from pj_fileinfo where parentpath=?", "/文档管理/公共文档/" + folder);
		assertTrue(new File(work, "ctl.txt").exists());
		String stat = queryOne("select statstr from scm_file_stat where filetype=0 and fileid=?", id);
		assertTrue(stat, stat.startsWith("在添加到源控制过程中出现错误") && stat.contains("svn"));
	}
}
