package com.galnevia.web.action.system.tools;

import com.galnevia.WebTestCase;

/**
 * Data import tools: projects read from an Excel sheet whose header row names the columns (项目编号, 项目名称,
 * 所属部门 by department code, ...). Rows are checked first; any row problem (a code already taken, an unknown
 * department) is listed back and nothing is imported. A clean sheet is imported with the project's demand queue.
 */
public class ImportProjectInfoTest extends WebTestCase {

	public void testImportProjectsRowChecks() throws Exception {
		login();
		addProject(873001, "已有项目", "XM873001");
		String page = upload("/system/tools/importProjectInfoAction.do", "file", "projects.xls", "application/vnd.ms-excel",
				sheet(new String[][] { { "XM873001", "重复编号项目", "HQ" }, { "XM873003", "导入项目丙", "NO_DEPT" } }));
		assertTrue(page, page.contains("项目编号重复不允许导入"));
		assertTrue(page, page.contains("所属部门不存在,无法导入"));
		assertEquals("已有项目", queryOne("select group_concat(projectname) from pj_baseinfo where projectcode='XM873001'"));
		assertEquals("0", queryOne("select count(*) from pj_baseinfo where projectcode='XM873003'"));
	}

	/** A new project may be imported in the project type's start status (未开始): the row check takes it. */
	public void testNewProjectInTheStartStatus() throws Exception {
		login();
		String page = upload("/system/tools/importProjectInfoAction.do", "file", "projects.xls", "application/vnd.ms-excel",
				ImportUserInfoTest.sheet("项目", new String[] { "项目编号", "项目名称", "所属部门", "项目状态" },
						new String[][] { { "XM873005", "导入项目戊", "HQ", "未开始" }, { "XM873006", "导入项目己", "NO_DEPT", "未开始" } }));
		assertTrue(page, page.contains("所属部门不存在,无法导入") && !page.contains("项目状态不存在"));
		// a status that is not the start status (执行中) is refused for a new project
		page = upload("/system/tools/importProjectInfoAction.do", "file", "projects.xls", "application/vnd.ms-excel", ImportUserInfoTest.sheet("项目",
				new String[] { "项目编号", "项目名称", "所属部门", "项目状态" }, new String[][] { { "XM873007", "导入项目庚", "NO_DEPT", "执行中" } }));
		assertTrue(page, page.contains("项目状态不存在"));
	}

	/**
	 * A clean sheet's project is written with its demand-queue row. The projects other tests left open are set
	 * aside meanwhile (delflag 9): the unlicensed limit of 10 open projects counts them.
	 */
	public void testCleanSheetImported() throws Exception {
		login();
		exec("update pj_baseinfo set delflag=9 where delflag=0");
		try {
			String page = upload("/system/tools/importProjectInfoAction.do", "file", "projects.xls", "application/vnd.ms-excel",
					sheet(new String[][] { { "XM873010", "导入项目癸", "HQ" } }));
			assertFalse(page, page.contains("无法导入") || page.contains("<title>error</title>"));
			String id = queryOne("select projectid from pj_baseinfo where projectcode='XM873010' and delflag=0");
			assertEquals("导入项目癸", queryOne("select projectname from pj_baseinfo where projectid=?", id));
			assertEquals("1 1", queryOne("select concat_ws(' ',bug,`change`) from pj_demandqueue where projectid=?", id));
		} finally {
			exec("update pj_baseinfo set delflag=0 where delflag=9");
		}
	}

	private static byte[] sheet(String[][] rows) throws Exception {
		return ImportUserInfoTest.sheet("项目", new String[] { "项目编号", "项目名称", "所属部门" }, rows);
	}
}
