/*
 * Sends two fixed requests to CostService through the inherited testService helper. One is an
 * account lookup by project code, type and fiscal year; the other is an account update with one
 * long cost XML document. main runs only the update.
 */
package com.galnevia.test.testWebServer;

import org.dom4j.DocumentException;

public class TestCostService extends TestService {
	
	
	public void getAccount(){
		// The name and value arrays line up by index: projectcode gets testA, type gets the second
		// value and fiscalYear gets 2008.
		testService("CostService", "getAccount",
				new String[]{"projectcode","type","fiscalYear"},
				new String[]{"testA","计划","2008"});
	}
	public void udpateAccount() throws DocumentException{
		// The payload lists many accounts under one project and type, most with an empty code and
		// no items. Only the accounts coded jeehoo and jncl carry accountitem children, and every
		// item has id 1. The jncl account holds two items for the same fiscal year and month with
		// different amounts, so the server receives duplicate periods within one account.
		testService("CostService", "udpateAccount",
				new String[]{"xml"},
				new String[]{"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
						"<cost><project projectcode=\"testA\"><accounts type=\"实际\"><account name=\"工程成本\" code=\"\"/>"+
						"<account name=\"人力成本\" code=\"jeehoo\"><accountitem id=\"1\" fiscalYear=\"2008\" fiscalMonth=\"1\" money=\"2321.0\"/>"+
						"<accountitem id=\"1\" fiscalYear=\"2008\" fiscalMonth=\"2\" money=\"22321.0\"/></account><account name=\"差旅费\" code=\"\"/>"+
						"<account name=\"境内差旅费\" code=\"jncl\"><accountitem id=\"1\" fiscalYear=\"2008\" fiscalMonth=\"1\" money=\"2321.0\"/>"+
						"<accountitem id=\"1\" fiscalYear=\"2008\" fiscalMonth=\"1\" money=\"235454.0\"/></account><account name=\"境外差旅费\" code=\"\"/>"+
						"<account name=\"住宿费/租房费用\" code=\"\"/><account name=\"加班餐费\" code=\"\"/><account name=\"劳务费\" code=\"\"/>"+
						"<account name=\"其他\" code=\"\"/><account name=\"市内交通费\" code=\"\"/><account name=\"员工福利/活动费\" code=\"\"/><account name=\"办公费\" code=\"\"/>"+
						"<account name=\"公用电话费\" code=\"\"/><account name=\"场地租金\" code=\"\"/><account name=\"内部设备租借费用\" code=\"\"/><account name=\"会议费\" code=\"\"/>"+
						"<account name=\"设备维修费\" code=\"\"/><account name=\"低值易耗品\" code=\"\"/><account name=\"研发材料\" code=\"\"/><account name=\"移动通讯费\" code=\"\"/>"+
						"<account name=\"邮寄费\" code=\"\"/><account name=\"培训费/书籍费\" code=\"\"/><account name=\"招待费\" code=\"\"/><account name=\"租车费\" code=\"\"/><account name=\"其他间接营运费用\" code=\"\"/><account name=\"外包\" code=\"\"/>"+
						"<account name=\"外包项＃1\" code=\"\"/><account name=\"外包项＃2\" code=\"\"/><account name=\"外包项＃3\" code=\"\"/><account name=\"外包项＃4\" code=\"\"/>"+
						"<account name=\"外包项＃5\" code=\"\"/><account name=\"外包项＃6\" code=\"\"/><account name=\"外包项＃7\" code=\"\"/><account name=\"外包项＃8\" code=\"\"/><account name=\"外包项＃9\" code=\"\"/><account name=\"项目经理奖\" code=\"\"/>"+
						"<account name=\"项目经理岗位津贴\" code=\"\"/><account name=\"项目经理业绩奖\" code=\"\"/><account name=\"项目组成员奖\" code=\"\"/>"+
						"</accounts></project></cost>"
				});
	}
	public static void main(String[] args) throws Exception {
		new TestCostService().udpateAccount();

	}

}
