package com.galnevia.web.action.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.scheduling.quartz.CronTriggerBean;

import com.galnevia.WebTestCase;
import com.galnevia.business.utils.mail.MailHandler;

/**
 * Saving a trigger's schedule and the mail server rewrites tranconfig.xml (dom4j, with the DTD beside it,
 * in GB2312): the rewritten file still loads as the Spring context that the start reads, with the saved
 * values, and keeps its comments.
 */
public class TranconfigSaveTest extends WebTestCase {

	private static final File CONFIG = new File("src/main/webapp/WEB-INF/tranconfig.xml");

	public void testSavedConfigStillLoads() throws Exception {
		login();
		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		try {
			String page = post("/system/updateTriggerAction.do", "triggerName", "stdETLWeekTrigger", "seconds", "0", "minutes", "0", "hours", "6",
					"dayofmonth", "?", "month", "*", "dayofweek", "SUN", "year", "2099");
			assertTrue(page, page.contains("修改定时处理设置成功"));
			post("/system/updateMailAction.do", "mailSmtpHost", "127.0.0.1", "mailSmtpPort", "2525", "mail_smtp_auth", "false",
					"userName", "", "userPassword", "", "userAddr", "trig@localhost", "mailflag", "true");
			assertEquals(200, status);
			page = get("/system/getMailAction.do");
			assertTrue(page, page.contains("trig@localhost"));

			String text = new String(Files.readAllBytes(CONFIG.toPath()), "GB2312");
			assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"gb2312\"?>") && text.contains("<!-- 邮件服务器: 本机SMTP -->"));
			XmlBeanFactory beans = new XmlBeanFactory(new FileSystemResource(CONFIG));
			assertEquals("0 0 6 ? * SUN 2099", ((CronTriggerBean) beans.getBean("stdETLWeekTrigger")).getCronExpression());
			assertEquals("trig@localhost", ((MailHandler) beans.getBean("mailHandler")).getFromaddr());
		} finally {
			post("/system/updateTriggerAction.do", "triggerName", "stdETLWeekTrigger", "seconds", "0", "minutes", "0", "hours", "6",
					"dayofmonth", "?", "month", "*", "dayofweek", "SUN", "year", "*");
			Files.write(CONFIG.toPath(), saved);
		}
	}

	/**
	 * The mail server saved on the mail screen, on the outside-system screen (updateHandlerAction) or restored by the module
	 * data import (importModuleDataAction) is the one the next mail goes to, not the one the start read into the mailHandler bean.
	 */
	public void testSavedMailServerTakesTheNextMail() throws Exception {
		login();
		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		try {
			post("/system/updateMailAction.do", "mailSmtpHost", "127.0.0.1", "mailSmtpPort", "2527", "mail_smtp_auth", "false",
					"userName", "", "userPassword", "", "userAddr", "pm@localhost", "mailflag", "true");
			assertTrue(nextMailReaches(2527));
			post("/system/updateHandlerAction.do", "mailHandler_mail_smtp_host_null", "127.0.0.1", "mailHandler_mail_smtp_port_null", "2528",
					"mailHandler_mail_smtp_auth_null", "false", "mailHandler_username_null", "", "mailHandler_pswd_null", "",
					"mailHandler_fromaddr_null", "pm@localhost", "mailHandler_mailflag_null", "true");
			assertTrue(nextMailReaches(2528));
			importSettings(new HashMap(), "2529");
			assertTrue(nextMailReaches(2529));
		} finally {
			post("/system/updateMailAction.do", "mailSmtpHost", "127.0.0.1", "mailSmtpPort", "2525", "mail_smtp_auth", "false",
					"userName", "", "userPassword", "", "userAddr", "pm@localhost", "mailflag", "true");
			Files.write(CONFIG.toPath(), saved);
		}
	}

	/** Whether the next mail (a forgotten password) reaches a local server listening on the given port. */
	private boolean nextMailReaches(int port) throws Exception {
		ServerSocket server = new ServerSocket(port);
		server.setSoTimeout(10000);
		try {
			new Thread() {
				public void run() {
					try {
						post("/forgetPasswordAction.do", "loginName", "admin", "action", "sendPassword");
					} catch (Exception e) {
					}
				}
			}.start();
			server.accept().close();
			return true;
		} catch (java.net.SocketTimeoutException e) {
			return false;
		} finally {
			server.close();
		}
	}

	/** The same holds for a trigger's schedule the module data import restores: the job runs at the imported time. */
	public void testImportedScheduleFiresTheJob() throws Exception {
		login();
		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		long c = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into fin_cbs_baseinfo(contractid,contractname,contractsortid,finstatus,delflag) values(?,'导入定时合同',1,1,0)", c);
		exec("insert into fin_cbs_track(eventid,contractid,eventname,plandate,planfee,modifydate,delflag) values(?,?,'首付款','2026-11-20',500,sysdate,0)", c, c);
		HashMap timer = new HashMap();
		timer.put("indicatorContractTrigger", new SimpleDateFormat("s m H").format(new Date(System.currentTimeMillis() + 5000)) + " * * ? *");
		try {
			importSettings(timer, "2525");
			String money = null;
			for (int i = 0; i < 100 && money == null; i++) {
				Thread.sleep(150);
				money = queryOne("select money from rpt_cbs_rec where contractid=? and paytype=1 and years='2026' and months='11'", c);
			}
			assertEquals("500", money);
		} finally {
			post("/system/updateTriggerAction.do", "triggerName", "indicatorContractTrigger", "seconds", "0", "minutes", "0", "hours", "3",
					"dayofmonth", "*", "month", "*", "dayofweek", "?", "year", "*");
			Files.write(CONFIG.toPath(), saved);
		}
	}

	/** Imports a settings file (system/tools) holding the given trigger schedules and a local mail server on the given port. */
	private void importSettings(HashMap timer, String port) throws Exception {
		LinkedHashSet properties = new LinkedHashSet();
		String[] values = { "mail_smtp_host", "127.0.0.1", "mail_smtp_port", port, "mail_smtp_auth", "false", "username", "", "pswd", "",
				"fromaddr", "pm@localhost", "mailflag", "true" };
		for (int i = 0; i < values.length; i += 2) {
			HashMap property = new HashMap();
			property.put("name", values[i]);
			property.put("value", values[i + 1]);
			properties.add(property);
		}
		HashMap bean = new HashMap();
		bean.put("id", "mailHandler");
		bean.put("property", properties);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(file);
		out.writeObject(new ArrayList(Arrays.asList("version:1", timer, new LinkedHashSet(Arrays.asList(bean)))));
		out.close();
		upload("/system/tools/getImportModuleDataAction.do", "importdata.vp", file.toByteArray());
		assertEquals("success", post("/system/tools/importModuleDataAction.do", "moduleID", "0").trim());
	}
}
