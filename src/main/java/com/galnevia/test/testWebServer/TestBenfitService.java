/*
 * Sends two fixed requests to BenfitService through the inherited testService helper. One is an
 * account lookup by project code, type and fiscal year; the other is an account update carrying
 * one XML document with a single account item. main runs only the update.
 */
package com.galnevia.test.testWebServer;

import org.dom4j.DocumentException;

public class TestBenfitService extends TestService {
	public void getAccount(){
		testService("BenfitService", "getAccount",
				new String[]{"projectcode","type","fiscalYear"},
				new String[]{"testA","计划","2008"});
	}
	public void udpateAccount() throws DocumentException{
		testService("BenfitService", "udpateAccount",
				new String[]{"xml"},
				new String[]{"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
						"<benfit><project projectcode=\"testA\">"+
						"<accounts type=\"计划\">"+
						"<account name=\"jeehoo\" code=\"jeehoo\">"+
						"<accountitem id=\"1\" fiscalYear=\"2008\" " +
						"fiscalMonth=\"2\" money=\"6621.0\"/>"+
						"</account>"+
						"</accounts>"+
						"</project>"+
						"</benfit>"
				});
	}
	public static void main(String[] args) throws Exception {
		new TestBenfitService().udpateAccount();

	}

}
