package com.galnevia.web.action.system.fileManage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.galnevia.WebTestCase;

/**
 * 文件柜的版本控制: 版本库、公共文档的版本控制配置, 受控文件上传后复制到工作副本, svn add 和 svn ci 提交到版本库,
 * svn info 的版本号记入 scm_file_ver, 文件的版本列表列出它(中文文件名经 scripts/bin/svn 按程序的 GBK 交给 svn)。版本库和工作副本由 scripts/svn.sh 建立(svn://127.0.0.1/pm, /var/tmp/pm-svn-wc/pm)。
 */
public class UpdateScmConfigureActionTest extends WebTestCase {

	private static final String B = UploadFileInfoActionTest.B;

	public void testControlledUploadGoesIntoTheRepository() throws Exception {
		login();
		String n = "repo" + System.currentTimeMillis();
		String id = null;
		try {
			post(B + "updateDbAction.do", "ids", "0", "dbname", n + "a", "host", "127.0.0.1", "port", "3690", "description", "", "loginname", "u", "password", "p",
					"ids", "0", "dbname", n + "b", "host", "127.0.0.1", "port", "3691", "description", "", "loginname", "u", "password", "p");
			String db = queryOne("select dbid from pj_dbinfo where dbname=?", n + "a");
			assertEquals("3691", queryOne("select port from pj_dbinfo where dbname=?", n + "b"));
			assertTrue(post(B + "getDbAction.do").contains("dblist"));

			post(B + "updateScmConfigureAction.do", "projectID", "0", "folderpath", "/var/tmp/pm-svn-wc/pm", "scmpath", "pm", "dbid", db, "folderacl", "1");
			assertEquals(db, queryOne("select dbid from pj_scmconfigure where projectid=0"));

			String folder = "scm" + System.currentTimeMillis();
			post(B + "insertFolderAction.do", "folderPath", "/文档管理/公共文档", "foldename", folder, "foldeID", "40");
			String page = upload(B + "uploadFileInfoAction.do", "file", "受控.txt", "text/plain", "controlled".getBytes("GBK"), "parentpath", "/文档管理/公共文档/" + folder,
					"filename", "受控", "categoryID", "0", "statusID", "0", "remark", "r", "control", "1");
			assertTrue(page, page.contains("成功保存"));
			id = queryOne("select fileinfoid from pj_fileinfo where parentpath=?", "/文档管理/公共文档/" + folder);
			assertEquals("已受控", queryOne("select statstr from scm_file_stat where filetype=0 and fileid=?", id));
			String ver = queryOne("select filever from scm_file_ver where filetype=0 and fileid=? and filename='受控.txt'", id);
			assertEquals(ver, queryOne("select fileversion2 from pj_fileinfo where fileinfoid=? and controlflag=1", id));
			Process svn = new ProcessBuilder("svn", "cat", "-r", ver, "svn://127.0.0.1/pm/" + folder + "/%E5%8F%97%E6%8E%A7.txt").start();
			InputStream in = svn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;) out.write(c);
			assertEquals("controlled", out.toString("GBK"));
			page = post(B + "getFileVersionsAction.do", "fileinfoid", id);
			assertTrue(page, page.contains("<th>filever</th><td>" + ver + "</td>") && page.contains("<th>fileuser</th><td>系统管理员</td>"));
		} finally {
			exec("delete from pj_scmconfigure where projectid=0");
			exec("delete from pj_dbinfo where dbname like ?", n + "%");
			if (id != null) exec("delete from cfg_fileflag where fileid=?", id);
		}
	}

	/** 受控文件首次签入后解锁(cfg_fileflag 无行), 替换它的内容再签入一个新版本, 版本库里是新内容。 */
	public void testReplacedControlledFileIsCheckedInAgain() throws Exception {
		login();
		String n = "rep2" + System.currentTimeMillis(), folder = "scm2" + System.currentTimeMillis(), path = "/文档管理/公共文档/" + folder;
		String id = null;
		try {
			post(B + "updateDbAction.do", "ids", "0", "dbname", n, "host", "127.0.0.1", "port", "3690", "description", "", "loginname", "u", "password", "p");
			post(B + "updateScmConfigureAction.do", "projectID", "0", "folderpath", "/var/tmp/pm-svn-wc/pm", "scmpath", "pm", "dbid",
					queryOne("select dbid from pj_dbinfo where dbname=?", n), "folderacl", "1");
			post(B + "insertFolderAction.do", "folderPath", "/文档管理/公共文档", "foldename", folder, "foldeID", "40");
			upload(B + "uploadFileInfoAction.do", "file", "v.txt", "text/plain", "first".getBytes("GBK"), "parentpath", path, "filename", "v",
					"categoryID", "0", "statusID", "0", "remark", "r1", "control", "1");
			id = queryOne("select fileinfoid from pj_fileinfo where parentpath=?", path);
			assertNull(queryOne("select lockflag from cfg_fileflag where fileid=?", id));
			String page = upload(B + "updateUploadFileInfoAction.do", "file", "v.txt", "text/plain", "second".getBytes("GBK"), "parentpath", path, "filename", "v",
					"fileinfoid", id, "remark", "r2", "control", "1");
			assertTrue(page, page.contains("成功保存"));
			String ver = queryOne("select filever from scm_file_ver where filetype=0 and fileid=? and fileremark='r2'", id);
			assertEquals(ver, queryOne("select fileversion2 from pj_fileinfo where fileinfoid=?", id));
			assertEquals("已检入", queryOne("select statstr from scm_file_stat where filetype=0 and fileid=?", id));
			Process svn = new ProcessBuilder("svn", "cat", "-r", ver, "svn://127.0.0.1/pm/" + folder + "/v.txt").start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int c; (c = svn.getInputStream().read()) != -1;) out.write(c);
			assertEquals("second", out.toString("GBK"));
		} finally {
			exec("delete from pj_scmconfigure where projectid=0");
			exec("delete from pj_dbinfo where dbname=?", n);
		}
	}
}
