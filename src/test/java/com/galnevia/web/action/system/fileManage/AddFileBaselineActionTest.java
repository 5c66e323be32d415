package com.galnevia.web.action.system.fileManage;

import com.galnevia.WebTestCase;

/**
 * 文件柜基线: 文件基线(两个)、基线内容、删除; 非项目文件夹的文件夹基线不收文件。
 */
public class AddFileBaselineActionTest extends WebTestCase {

	private static final String B = UploadFileInfoActionTest.B;

	public void testFileBaselines() throws Exception {
		login();
		String n = "bl" + System.currentTimeMillis();
		UploadFileInfoActionTest.publicFolder(n);
		String file = UploadFileInfoActionTest.addFile("/文档管理/公共文档/" + n, "base", "baseline me");

		post(B + "addFileBaselineAction.do", "objecttype", "40", "objectID", "0", "fileinfoid", file, "basename", n + "1", "remark", "r", "fileversion", "1");
		post(B + "addFileBaselineAction.do", "objecttype", "40", "objectID", "0", "fileinfoid", file, "basename", n + "2", "remark", "r", "fileversion", "2");
		String b1 = queryOne("select baselineid from scm_baseline_info where blviewname=?", n + "1");
		String b2 = queryOne("select baselineid from scm_baseline_info where blviewname=?", n + "2");
		assertFalse(b1.equals(b2));
		assertEquals("base.txt", queryOne("select filename from scm_baseline_file where baselineid=? and fileid=?", b1, file));
		assertEquals("2", queryOne("select filever from scm_baseline_file where baselineid=?", b2));

		String info = post(B + "getFolderBaselineInfoAction.do", "objecttype", "40", "objectID", "0", "baselineID", b1);
		assertTrue(info, info.contains("baselineinfo") && info.contains("BaselineFile"));

		post(B + "delFileBaselineAction.do", "objecttype", "40", "objectID", "0", "fileinfoid", file, "baseid", b2);
		assertNull(queryOne("select baselineid from scm_baseline_info where baselineid=?", b2));
		assertNull(queryOne("select baselineid from scm_baseline_file where baselineid=?", b2));
		assertNotNull(queryOne("select baselineid from scm_baseline_file where baselineid=?", b1));
	}

	public void testFolderBaselineOutsideAProjectHoldsNoFiles() throws Exception {
		login();
		String n = "fb" + System.currentTimeMillis();
		String folder = UploadFileInfoActionTest.publicFolder(n);
		UploadFileInfoActionTest.addFile("/文档管理/公共文档/" + n, "x", "x");
		post(B + "addFolderBaselineAction.do", "objecttype", "40", "objectID", "0", "foldeID", folder, "basename", n, "remark", "r");
		String id = queryOne("select baselineid from scm_baseline_info where blviewname=?", n);
		assertNotNull(id);
		assertEquals("0", queryOne("select count(*) from scm_baseline_file where baselineid=?", id));
	}
}
