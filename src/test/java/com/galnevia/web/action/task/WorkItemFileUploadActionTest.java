package com.galnevia.web.action.task;

/**
 * Files attached to a task work item: upload (the file kept under the row's path), list, and a second file of the same name refused
 * (one differing only in letter case taken).
 */
public class WorkItemFileUploadActionTest extends TaskWebTestCase {

	public void testUploadAndListWorkItemFiles() throws Exception {
		login();
		int p = newProject("FileProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Draft", "2027-01-04", "2027-01-05");
		String q = "?objectID=31&workItemID=" + task + "&remark=first";
		String page = upload("/task/workItemFileUploadAction.do" + q + "&fileName=spec", "notes.txt", "hello".getBytes("GBK"));
		assertFalse(page, page.contains("errorMessage"));
		upload("/task/workItemFileUploadAction.do" + q + "&fileName=plan", "plan.txt", "plan".getBytes("GBK"));
		assertEquals("2", queryOne("select count(*) from tk_fileinfo where itemid = ?", task));
		assertEquals("/文档管理/工作项/31/" + task, queryOne("select parentpath from tk_fileinfo where itemid = ? and originalfilename = 'spec.txt'", task));
		assertEquals("hello", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/files/文档管理/工作项/31/" + task + "/spec.txt")), "GBK"));

		String list = get("/task/workItemFileAction.do?objectID=31&workItemID=" + task + "&start=0&limit=20");
		assertTrue(list, list.contains("originalFileName:'spec.txt'"));
		assertTrue(list, list.contains("originalFileName:'plan.txt'"));

		page = upload("/task/workItemFileUploadAction.do" + q + "&fileName=spec", "again.txt", "x".getBytes("GBK"));
		assertTrue(page, page.contains("文件名称重复"));
		assertEquals("2", queryOne("select count(*) from tk_fileinfo where itemid = ?", task));
		// the name is checked within its work item: another task takes it
		int other = newTask(p, 2, "Review", "2027-01-04", "2027-01-05");
		page = upload("/task/workItemFileUploadAction.do?objectID=31&workItemID=" + other + "&fileName=spec", "notes.txt", "x".getBytes("GBK"));
		assertFalse(page, page.contains("文件名称重复"));

		// a name that differs only in letter case is another file (on disk and in the code's SQL)
		page = upload("/task/workItemFileUploadAction.do" + q + "&fileName=Spec", "again.txt", "x".getBytes("GBK"));
		assertFalse(page, page.contains("文件名称重复"));
		assertEquals("3", queryOne("select count(*) from tk_fileinfo where itemid = ?", task));
	}

	/** A file without extension is kept under the name given, as the my-work upload keeps it. */
	public void testUploadOfAFileWithoutExtension() throws Exception {
		login();
		int p = newProject("NoExtProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Draft", "2027-01-04", "2027-01-05");
		String page = upload("/task/workItemFileUploadAction.do?objectID=31&workItemID=" + task + "&fileName=readme", "README", "x".getBytes("GBK"));
		assertFalse(page, page.contains("begin -1"));
		assertEquals("readme", queryOne("select originalfilename from tk_fileinfo where itemid = ?", task));
	}

	/** A file named with an apostrophe is kept under its name. */
	public void testUploadOfAFileNamedWithAnApostrophe() throws Exception {
		login();
		int p = newProject("QuoteFileProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Draft", "2027-01-04", "2027-01-05");
		upload("/task/workItemFileUploadAction.do?objectID=31&workItemID=" + task + "&fileName=O%27Brien", "notes.txt", "x".getBytes("GBK"));
		assertEquals("O'Brien.txt", queryOne("select originalfilename from tk_fileinfo where itemid = ?", task));
	}

	/** A file named with an apostrophe is listed under its name (the apostrophe ended the list's string). */
	public void testListOfAFileNamedWithAnApostrophe() throws Exception {
		login();
		int p = newProject("QuoteListProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Draft", "2027-01-04", "2027-01-05");
		upload("/task/workItemFileUploadAction.do?objectID=31&workItemID=" + task + "&fileName=O%27Brien", "notes.txt", "x".getBytes("GBK"));
		String list = get("/task/workItemFileAction.do?objectID=31&workItemID=" + task + "&start=0&limit=20");
		assertTrue(list, list.contains("originalFileName:'O\\'Brien.txt'"));
	}
}
