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

		String list = post(B + "getFileBaselinesAction.do", "objecttype", "40", "objectID", "0", "fileinfoid", file);
		assertTrue(list, list.contains("<th>name</th><td>" + n + "1</td>") && list.contains("<th>name</th><td>" + n + "2</td>"));

		String info = post(B + "getFolderBaselineInfoAction.do", "objecttype", "40", "objectID", "0", "baselineID", b1);
		assertTrue(info, info.contains("baselineinfo") && info.contains("BaselineFile"));

		post(B + "delFileBaselineAction.do", "objecttype", "40", "objectID", "0", "fileinfoid", file, "baseid", b2);
		assertNull(queryOne("select baselineid from scm_baseline_info where baselineid=?", b2));
		assertNull(queryOne("select baselineid from scm_baseline_file where baselineid=?", b2));
		assertNotNull(queryOne("select baselineid from scm_baseline_file where baselineid=?", b1));
		list = post(B + "getFileBaselinesAction.do", "objecttype", "40", "objectID", "0", "fileinfoid", file);
		assertTrue(list, list.contains("<th>name</th><td>" + n + "1</td>") && !list.contains("<th>name</th><td>" + n + "2</td>"));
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

	/** A project folder's baseline holds the files of the folder and its subfolders, not those of a sibling whose name begins with its name. */
	public void testFolderBaselineHoldsOnlyItsOwnFiles() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname in ('projectid','foldeID')");
		String p = queryOne("select uidvalue from uidgenerator where uidname='projectid'"), root = queryOne("select uidvalue from uidgenerator where uidname='foldeID'");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,departmentid,delflag) values(?,?,'基线',1,0,1,0)", p, "B" + p);
		// the library folder as the project's creation writes it (FolderManageDAO.addObjectFloders)
		exec("insert into cfg_folde(foldeid,foldename,remark,sequencekey,ismantory,delflag,parentfoldeid,objectid,modifyperson,objecttype,foldepath) values(?,'项目文档库','','1014',0,0,0,?,1,1,'项目文档库')", root, p);
		String lib = "/文档管理/项目/" + p + "/项目文档库";
		post(B + "insertFolderAction.do", "folderPath", lib, "foldename", "计划", "foldeID", root);
		post(B + "insertFolderAction.do", "folderPath", lib, "foldename", "计划书", "foldeID", root);
		String folder = queryOne("select foldeid from cfg_folde where objectid=? and foldename='计划'", p);
		post(B + "insertFolderAction.do", "folderPath", lib + "/计划", "foldename", "细", "foldeID", folder);
		String own = UploadFileInfoActionTest.addFile(lib + "/计划", "p1", "a");
		String sub = UploadFileInfoActionTest.addFile(lib + "/计划/细", "s1", "b");
		UploadFileInfoActionTest.addFile(lib + "/计划书", "q1", "c");
		post(B + "addFolderBaselineAction.do", "objecttype", "1", "objectID", p, "foldeID", folder, "basename", "基线" + p, "remark", "r");
		String id = queryOne("select baselineid from scm_baseline_info where blviewname=?", "基线" + p);
		assertEquals(own + "," + sub, queryOne("select group_concat(fileid order by fileid) from scm_baseline_file where baselineid=? and filetype=0", id));
		// taking one file out keeps the baseline that still holds others
		post(B + "delFileBaselineAction.do", "objecttype", "1", "objectID", p, "fileinfoid", own, "baseid", id);
		assertNotNull(queryOne("select baselineid from scm_baseline_info where baselineid=?", id));
	}

	/** The folder baseline search by last week, last month and last year takes whole days (weeks from Monday, startdayofweek 1). */
	public void testBaselineSearchByPeriodTakesWholeDays() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname in ('projectid','foldeID')");
		String p = queryOne("select uidvalue from uidgenerator where uidname='projectid'"), f = queryOne("select uidvalue from uidgenerator where uidname='foldeID'");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,departmentid,delflag) values(?,?,'基线',1,0,1,0)", p, "S" + p);
		exec("insert into cfg_folde(foldeid,foldename,remark,sequencekey,ismantory,delflag,parentfoldeid,objectid,modifyperson,objecttype,foldepath) values(?,'项目文档库','','1014',0,0,0,?,1,1,'项目文档库')", f, p);
		java.time.LocalDate today = java.time.LocalDate.now();
		Object[] at = { today.with(java.time.DayOfWeek.MONDAY).minusWeeks(1), today.withDayOfMonth(1), today.minusDays(365) };
		for (int i = 0; i < 3; i++) {
			post(B + "addFolderBaselineAction.do", "objecttype", "1", "objectID", p, "foldeID", f, "basename", "bl" + i + "x" + p, "remark", "r");
			exec("update scm_baseline_info set createdate=? where blviewname=?", at[i] + " 00:00:01", "bl" + i + "x" + p);
		}
		String[] page = new String[3];
		for (int i = 0; i < 3; i++)
			page[i] = post(B + "getFolderBaselinesAction.do", "objecttype", "1", "objectID", p, "foldeID", f, "searchflag", "1", "basename", "", "basedatefalg", "" + (i + 1));
		assertTrue(page[0], page[0].contains("bl0x" + p));
		assertFalse(page[1], page[1].contains("bl1x" + p));
		assertTrue(page[2], page[2].contains("bl2x" + p));
	}
}
