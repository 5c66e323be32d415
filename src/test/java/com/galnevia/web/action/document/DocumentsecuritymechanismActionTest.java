package com.galnevia.web.action.document;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 文档安全机制: 规则位(文档 101-104)的列表、编辑、停用、排序、删除; 附件规则位上的监听器在上传附件时运行。
 */
public class DocumentsecuritymechanismActionTest extends WebTestCase {

	private static final String URL = "/document/documentsecuritymechanismAction.do";

	public void testEditDisableSortAndDeleteARule() throws Exception {
		login();
		String list = post(URL, "method", "getRules", "type", "doc");
		assertTrue(list, list.startsWith("{\"totalProperty\":4,"));
		list = post(URL, "method", "getRules", "type", "accessories");
		assertTrue(list, list.contains("\"id\":111") && !list.contains("\"id\":101"));

		assertEquals("{success: true}", post(URL, "method", "edit", "id", "103", "name", "ip", "desc", "same net",
				"inUse", "1", "className", "com.galnevia.process.document.listeners.IpChecker"));
		assertEquals("ip", queryOne("select name from event_listener where id=103"));
		assertEquals("{success: true}", post(URL, "method", "disable", "id", "103", "inUse", "0"));
		assertEquals("0", queryOne("select inuse from event_listener where id=103"));

		assertEquals("{success: true}", post(URL, "method", "sort", "idArr[]", "103", "idArr[]", "101", "idArr[]", "102", "idArr[]", "104"));
		list = post(URL, "method", "getRules", "type", "doc");
		assertTrue(list, list.indexOf("\"id\":103") < list.indexOf("\"id\":101") && list.contains("\"className3\":\"com.galnevia.process.document.listeners.IpChecker\""));

		assertEquals("{success: true}", post(URL, "method", "delete", "id", "103"));
		assertEquals("2", queryOne("select inuse from event_listener where id=103"));
		post(URL, "method", "sort", "idArr[]", "101", "idArr[]", "102", "idArr[]", "103", "idArr[]", "104");
	}

	public void testRuleSetOnASlotRunsOnTheAttachmentUpload() throws Exception {
		login();
		assertEquals("{success: true}", post(URL, "method", "edit", "id", "111", "name", "net", "desc", "upload net",
				"inUse", "1", "className", "com.galnevia.process.document.attachments.event.EventHandler"));
		post(URL, "method", "edit", "id", "112", "name", "ip", "desc", "same net", "inUse", "1", "className", "com.galnevia.process.document.listeners.IpChecker");
		String f = ObjectAttachmentsUploadActionTest.uploadId("1", "net.txt", "net");
		// 上传时记下上传者的网段(definSubnetMask.properties): 同一网段可下载, 另一网段上传的不可
		String r = get("/event/eventManagerAction.do?method=fireEvent&entityId=5001&eventName=beforedownload&instanceId=" + f);
		String net = queryOne("select netname from external_file_obj where fileid=?", f);
		exec("update external_file_obj set netname='branch' where fileid=?", f);
		String refused = get("/event/eventManagerAction.do?method=fireEvent&entityId=5001&eventName=beforedownload&instanceId=" + f);
		post(URL, "method", "delete", "id", "111");
		post(URL, "method", "delete", "id", "112");
		assertEquals("local", net);
		assertEquals("{success: true}", r.trim());
		assertTrue(refused, refused.startsWith("{success: false"));
	}

	/** Disabling a rule records the user who did it as its modifier. */
	public void testDisableRecordsTheUserWhoDidIt() throws Exception {
		exec("insert into org_userinfo(userid,loginname,username,password,delflag,offlineusr,attachdepartmentid,pwdlastdate)"
				+ " select 2,'zhang','张三','YWRtaW4=',0,0,attachdepartmentid,sysdate from org_userinfo u where userid=1 and not exists(select 1 from org_userinfo where userid=2)");
		assertEquals("success", post("/loginAction.do", "loginName", "zhang", "password", "admin").trim());
		assertEquals("{success: true}", post(URL, "method", "disable", "id", "102", "inUse", "0"));
		assertEquals("2", queryOne("select modifyperson from event_listener where id=102"));
		post(URL, "method", "disable", "id", "102", "inUse", "2");
	}

	public void testWrongTypeAndForeignSlotAreRefused() throws Exception {
		login();
		assertTrue(post(URL, "method", "getRules", "type", "bad").contains("root:[{_errMessage:'参数错误！type=bad"));
		assertTrue(post(URL, "method", "sort", "idArr[]", "101", "idArr[]", "107", "idArr[]", "102", "idArr[]", "104").contains("参数错误，idArr[1]: 107"));
	}
}
