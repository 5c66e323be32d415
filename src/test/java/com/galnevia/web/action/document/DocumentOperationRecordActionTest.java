package com.galnevia.web.action.document;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * 文档操作记录: 查看(全部、按操作类型)、导出 Excel、清除。
 */
public class DocumentOperationRecordActionTest extends WebTestCase {

	private static final String URL = "/document/documentOperationRecordAction.do";

	public void testViewExportAndClear() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("oprA", true, null);
		post("/document/documentSummaryAction.do", "themethod", "updateDoc", "docId", doc, "docName", "oprA2", "owner", "1", "ownerName", "admin", "desc", "");
		post("/document/documentSummaryAction.do", "themethod", "updateDoc", "docId", doc, "docName", "oprA3", "owner", "1", "ownerName", "admin", "desc", "");
		post("/document/documentAuthAction.do", "themethod", "addAccessers", "docId", doc, "das",
				java.net.URLEncoder.encode("[{\"roleid\":\"4\",\"usertype\":\"2\",\"userid\":\"1\",\"username\":\"总部\",\"rolename\":\"查阅者\"}]", "utf-8"));

		String all = post(URL, "method", "documentOperationRecordData", "docid", doc, "start", "0", "limit", "10");
		assertTrue(all, all.startsWith("{totalProperty:3,") && all.contains("oprtypename:'编辑基本信息'"));
		String some = post(URL, "method", "documentOperationRecordData", "docid", doc, "start", "0", "limit", "10", "filter", "search", "oprtypes", "10");
		assertTrue(some, some.startsWith("{totalProperty:1,") && some.contains("oprtypename:'添加访问者'"));

		String exp = post(URL, "method", "expDocumentOperationRecordData", "docid", doc, "start", "0", "limit", "10");
		String name = exp.replaceAll(".*'fileName':'([^']+)'.*", "$1");
		assertTrue(exp, name.startsWith("oprA3 ") && name.endsWith(".xls"));
		File xls = new File("src/main/webapp/download/excelTemp/" + name);
		assertTrue(xls.getPath(), xls.length() > 0);
		xls.delete();

		exec("insert into doc_operation_record(docid,userid,oprtype,oprdate,content) values (92851,1,6,sysdate,'kept')");
		assertEquals("{'success':true}", post(URL, "method", "clearOprRecord", "docid", doc));
		assertEquals("0", queryOne("select count(*) from doc_operation_record where docid=? and oprtype<>12", doc));
		String kept = queryOne("select count(*) from doc_operation_record where docid=92851");
		exec("delete from doc_operation_record where docid=92851");
		assertEquals("1", kept);
	}

	/** A reader of the document, who may not see its history, cannot clear it either. */
	public void testReaderCannotClearTheRecord() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92855,'记录读者','opr_rd',?,'OPR_RD',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("opr_rd"));
		try {
			login();
			String doc = DocumentViewActionTest.newDoc("oprR", true, null);
			post("/document/documentAuthAction.do", "themethod", "addAccessers", "docId", doc, "das",
					java.net.URLEncoder.encode("[{\"roleid\":\"4\",\"usertype\":\"0\",\"userid\":\"92855\",\"username\":\"记录读者\",\"rolename\":\"查阅者\"}]", "utf-8"));

			setUp();
			assertEquals("success", post("/loginAction.do", "loginName", "opr_rd", "password", "opr_rd").trim());
			String r = post(URL, "method", "clearOprRecord", "docid", doc);
			assertTrue(r, r.startsWith("{'success':false,"));
			assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=10", doc));
		} finally {
			exec("delete from org_userinfo where userid=92855");
		}
	}

	/** The export of a list filtered by operation type holds the rows the list shows (newest first). */
	public void testExportMatchesTheFilteredList() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("oprB", true, null);
		String[][] rows = { { "3", "2026-12-01 10:00:00", "手工改" }, { "4", "2026-12-02 10:00:00", "流程改" }, { "6", "2026-12-03 10:00:00", "查看" }, { "7", "2026-12-04 10:00:00", "下载" } };
		for (String[] r : rows)
			exec("insert into doc_operation_record(docid,userid,oprtype,oprdate,content) values (?,1,?,?,?)", doc, r[0], r[1], r[2]);
		String list = post(URL, "method", "documentOperationRecordData", "docid", doc, "filter", "search", "oprtypes", "6,3", "fieldName", "", "fieldType", "", "fieldValue", "", "start", "0", "limit", "10");
		assertTrue(list, list.startsWith("{totalProperty:3,") && list.indexOf("'手工改'") < list.indexOf("'流程改'") && list.indexOf("'流程改'") < list.indexOf("'查看'"));

		String name = post(URL, "method", "expDocumentOperationRecordData", "docid", doc, "filter", "search", "oprtypes", "6,3", "fieldName", "", "fieldType", "", "fieldValue", "").replaceAll(".*'fileName':'([^']+)'.*", "$1");
		File xls = new File("src/main/webapp/download/excelTemp/" + name);
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
		assertEquals(4, sheet.getRows());
		assertEquals("查看|流程改|手工改", sheet.getCell(3, 1).getContents() + "|" + sheet.getCell(3, 2).getContents() + "|" + sheet.getCell(3, 3).getContents());
		xls.delete();
	}

	/** A search whose last fields are left empty still filters by the filled ones. */
	public void testSearchWithEmptyLastFields() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("oprC", true, null);
		post("/document/documentSummaryAction.do", "themethod", "updateDoc", "docId", doc, "docName", "oprC2", "owner", "1", "ownerName", "admin", "desc", "");
		String list = post(URL, "method", "documentOperationRecordData", "docid", doc, "filter", "search", "oprtypes", "-1", "fieldName", "CONTENT;;;USERNAME;;;OPRTYPENAME",
				"fieldType", "0;;;0;;;0", "fieldValue", "1_1_oprC2;;;;;;", "start", "0", "limit", "10");
		assertTrue(list, list.startsWith("{totalProperty:1,"));
	}

	/** Filtering by manual status changes (3) alone or listed first also shows flow status changes (4). */
	public void testStatusChangeFilterListedFirst() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("oprD", true, null);
		exec("insert into doc_operation_record(docid,userid,oprtype,oprdate,content) values (?,1,3,sysdate,'a'),(?,1,4,sysdate,'b'),(?,1,6,sysdate,'c')", doc, doc, doc);
		String list = post(URL, "method", "documentOperationRecordData", "docid", doc, "filter", "search", "oprtypes", "3,6", "fieldName", "", "fieldType", "", "fieldValue", "", "start", "0", "limit", "10");
		assertTrue(list, list.startsWith("{totalProperty:3,") && list.contains("content:'b'"));
	}
}
