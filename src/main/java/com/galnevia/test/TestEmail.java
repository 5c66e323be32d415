/*
 * Manual mail test: a Spring context is built from an XML file on local disk, and the testEmail
 * bean is fetched. Its MailHandler, which stays null unless the context calls setMailHandler,
 * sends one message.
 */
package com.galnevia.test;

import com.galnevia.business.utils.mail.MailHandler;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class TestEmail {
	private MailHandler mailHandler = null;
	public static void main(String[] args) {
		ApplicationContext ac = new FileSystemXmlApplicationContext(
							new String[] { "D:/project/sample_VisualProject3.0/VisualProject/galnevia/galnevia/project/WEB-INF/tranconfig.xml" });
		try {
			TestEmail email = (TestEmail)ac.getBean("testEmail");
			MailHandler mh = email.getMailHandler();
			mh.sendMail("hssssi","good test","user@mail.example");
			System.out.println("hi,this is a test");
		} catch (Exception e) {
			// Failures while building the context are not caught here, because the context is
			// created before the try block.
			e.printStackTrace();
		}
	}

	public MailHandler getMailHandler() {
		return mailHandler;
	}

	public void setMailHandler(MailHandler mailHandler) {
		this.mailHandler = mailHandler;
	}
}
