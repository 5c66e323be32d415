package com.galnevia.test.testWebServer;

import com.galnevia.WebTestCase;

/**
 * The eis facades published in server-config.wsdd, called by the code's own SOAP client TestService with its
 * endpoint set to the running webapp: what each writes is read back through the same service.
 */
public class EisServicesSoapTest extends WebTestCase {

	private static String call(String service, String operation, String[] names, String... values) {
		TestService client = new TestService();
		client.url = BASE + "/services/";
		return client.testService(service, operation, names, values);
	}

	/** A user's roles are listed as "(category)role", the form addUsers takes back. */
	public void testUserRolesNameTheirCategory() throws Exception {
		String r = call("UserService", "getUsers", new String[] { "param" }, "admin");
		assertTrue(r, r.contains("<employeecode>admin</employeecode>"));
		assertTrue(r, r.contains("<userroles><role>(管理)系统管理员</role></userroles>"));
	}

	/** A user read with getUsers and sent back unchanged to addUsers stays in his department: departmentfrom is its code, as addUsers reads it, not the screen's "(code)name". */
	public void testUserReadIsTakenBackInHisDepartment() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate,isselfmanage,rank,resourcetypeid)"
				+ " values(9731,'往返用户','soaprt1',?,'SOAPRT1',1,0,1,0,0,sysdate,0,0,1)", com.galnevia.business.utils.Base64Encode.encode("p"));
		try {
			String r = call("UserService", "getUsers", new String[] { "param" }, "SOAPRT1");
			assertTrue(r, r.contains("<departmentfrom>HQ</departmentfrom>"));
			assertEquals("<result type=\"success\" msg=\"error:成功更新\"/>", call("UserService", "addUsers", new String[] { "param" }, r));
			assertEquals("1", queryOne("select attachdepartmentid from org_userinfo where userid=9731"));
		} finally {
			exec("delete from org_userworkdepartment where userid=9731");
			exec("delete from org_userinfo where userid=9731");
		}
	}

	/** A user row without one of the required fields (here employeecode) is refused by name, as copyStringAttr words it; it ended in a NullPointerException. */
	public void testUserWithoutEmployeeCodeRefused() throws Exception {
		String r = call("UserService", "addUsers", new String[] { "param" }, "<userinfo><row><username>无编号</username><password>p</password>"
				+ "<loginname>soapnocode</loginname><departmentfrom>HQ</departmentfrom><inside/><rank/><isSelfManage/></row></userinfo>");
		assertEquals("<result type=\"fail\" msg=\"employeecode不能为空\"/>", r);
		assertEquals("0", queryOne("select count(*) from org_userinfo where loginname = 'soapnocode'"));
	}

	/** Accounts sent for an unknown project code are refused (they were answered with success and written under project 0). */
	public void testAccountOfUnknownProjectRefused() throws Exception {
		String r = call("CostService", "udpateAccount", new String[] { "xml" }, "<cost><project projectcode=\"SOAPNONE\"><accounts type=\"计划\">"
				+ "<account name=\"a\" code=\"Z0\"><accountitem id=\"1\" fiscalYear=\"2026\" fiscalMonth=\"1\" money=\"1.0\"/></account></accounts></project></cost>");
		assertEquals("<result type=\"fail\" msg=\"exception:[项目不存在][SOAPNONE]\"/>", r);
	}

	/** Plan amounts of a cost account and of a benefit account, per month, written and read back. */
	public void testCostAndBenefitAccounts() throws Exception {
		try {
			addProject(9711, "接口科目项目", "SOAPZ1");
			exec("insert into cfg_financeaccountpara(paraid, financetypeid, parentfinancetypeid, name, sequencekey, delflag, accountcode, labor, ismodify, isedit) "
					+ "values (0, 9711, 0, '接口成本', '0971', 0, 'Z1C', 0, 1, 0), (1, 9712, 0, '接口收益', '0972', 0, 'Z1B', 0, 1, 0)");
			exec("insert into pj_financerefence(projectid, paraid, financetypeid, isused) values (9711, 0, 9711, 2), (9711, 1, 9712, 2)");
			String items = "<accountitem id=\"1\" fiscalYear=\"2026\" fiscalMonth=\"2\" money=\"100.5\"/>"
					+ "<accountitem id=\"2\" fiscalYear=\"2026\" fiscalMonth=\"5\" money=\"300.0\"/>";
			String r = call("CostService", "udpateAccount", new String[] { "xml" }, "<cost><project projectcode=\"SOAPZ1\"><accounts type=\"计划\">"
					+ "<account name=\"接口成本\" code=\"Z1C\">" + items + "</account></accounts></project></cost>");
			assertEquals("<result type=\"success\" msg=\"维护科目信息成功\"/>", r);
			r = call("BenfitService", "udpateAccount", new String[] { "xml" }, "<benfit><project projectcode=\"SOAPZ1\"><accounts type=\"计划\">"
					+ "<account name=\"接口收益\" code=\"Z1B\">" + items.replace("300.0", "70.0") + "</account></accounts></project></benfit>");
			assertEquals("<result type=\"success\" msg=\"维护科目信息成功\"/>", r);

			r = call("CostService", "getAccount", new String[] { "projectcode", "type", "fiscalYear" }, "SOAPZ1", "计划", "2026");
			assertTrue(r, r.contains("<cost><project projectcode=\"SOAPZ1\"><accounts type=\"计划\"><account name=\"接口成本\" code=\"Z1C\">" + items + "</account></accounts>"));
			r = call("BenfitService", "getAccount", new String[] { "projectcode", "type", "fiscalYear" }, "SOAPZ1", "计划", "2026");
			assertTrue(r, r.contains("<account name=\"接口收益\" code=\"Z1B\">" + items.replace("300.0", "70.0") + "</account></accounts>"));
			// the base amounts (基准, type 13) go into basebudget of the same rows
			r = call("CostService", "udpateAccount", new String[] { "xml" }, "<cost><project projectcode=\"SOAPZ1\"><accounts type=\"基准\">"
					+ "<account name=\"接口成本\" code=\"Z1C\">" + items + "</account></accounts></project></cost>");
			assertEquals("<result type=\"success\" msg=\"维护科目信息成功\"/>", r);
			assertEquals("100.5,300", queryOne("select group_concat(basebudget order by fiscalnumber) from pj_financebudget where projectid = 9711 and paraid = '0'"));
		} finally {
			exec("delete from pj_financebudget where projectid = 9711");
			exec("delete from pj_financerefence where projectid = 9711");
			exec("delete from pj_indicator_msg where projectid = 9711");
			exec("delete from cfg_financeaccountpara where financetypeid in (9711, 9712)");
			exec("delete from pj_baseinfo where projectid = 9711");
		}
	}

	/** A contract sent with a new code is added; sent again it is updated; getContract gives it back, the rate as stored (6.83, not the float widened to 6.829999923706055). */
	public void testContractAddedUpdatedAndRead() throws Exception {
		String xml = "<contracts><contract code=\"SOAPC1\" name=\"接口合同\" subscribeDate=\"2026-04-14\" origialCapital=\"5000.0\" currencyRate=\"6.83\" "
				+ "sumFee=\"1234.5\" partA=\"甲方\" partB=\"乙方\" description=\"说明\" departmentcode=\"HQ\" moneyType=\"美元\" contractType=\"支出类\"/></contracts>";
		try {
			assertEquals("<result type=\"success\" msg=\"\"/>", call("ContractService", "updateContract", new String[] { "xml" }, xml));
			assertEquals("<result type=\"success\" msg=\"\"/>",
					call("ContractService", "updateContract", new String[] { "xml" }, xml.replace("1234.5", "999.25").replace("乙方", "丙方")));
			// one sent without its fee is refused and changes nothing
			String r = call("ContractService", "updateContract", new String[] { "xml" }, xml.replace("sumFee=\"1234.5\" ", ""));
			assertTrue(r, r.startsWith("<result type=\"fail\""));
			assertEquals("1", queryOne("select count(*) from fin_cbs_baseinfo where contractcode = 'SOAPC1'"));
			r = call("ContractService", "getContract", new String[] { "contractCode" }, "SOAPC1");
			assertTrue(r, r.contains("<contract code=\"SOAPC1\" name=\"接口合同\" subscribeDate=\"2026-04-14\" origialCapital=\"5000.0\" currencyRate=\"6.83\" "
					+ "sumFee=\"999.25\" partA=\"甲方\" partB=\"丙方\" description=\"说明\" remark=\"\" departmentcode=\"HQ\" contractSort=\"\" moneyType=\"美元\" contractType=\"支出类\">"));
		} finally {
			exec("delete from fin_contractcharac where contractid in (select contractid from fin_cbs_baseinfo where contractcode = 'SOAPC1')");
			exec("delete from fin_contractaccess where contractid in (select contractid from fin_cbs_baseinfo where contractcode = 'SOAPC1')");
			exec("delete from fin_cbs_baseinfo where contractcode = 'SOAPC1'");
		}
	}

	/** A department sent with a new code is added under its parent and read back. */
	public void testDepartmentAddedAndRead() throws Exception {
		try {
			String r = call("DepartmentService", "updateDepartment", new String[] { "inputStr" }, "<departments><department code=\"SOAPD1\">"
					+ "<parentDepartmentCode>HQ</parentDepartmentCode><departmentname>接口部门</departmentname><description>说明</description>"
					+ "<accountcode>A71</accountcode><roles/><characs/></department></departments>");
			assertEquals("<result type=\"success\" msg=\"成功保存\"/>", r);
			r = call("DepartmentService", "getDepartment", new String[] { "departmentCode" }, "SOAPD1");
			assertTrue(r, r.contains("<department code=\"SOAPD1\"><parentDepartmentCode>HQ</parentDepartmentCode><departmentname>接口部门</departmentname>"
					+ "<description>说明</description><accountcode>A71</accountcode>"));
		} finally {
			exec("delete from dpt_department where departmentcode = 'SOAPD1'");
		}
	}

	/** A week's hours reported to a project land on the seven days of that week. */
	public void testTimesheetWeekReportedToProject() throws Exception {
		StringBuilder days = new StringBuilder();
		for (int i = 1; i <= 7; i++) days.append("<Normal Id=\"" + i + "\" Value=\"" + i + ".5\"/><Over Id=\"" + i + "\" Value=\"0.0\"/>");
		try {
			addProject(9713, "接口报工项目", "SOAPZ3");
			String r = call("TimesheetService", "udpateTimeSheetInfo", new String[] { "xml" }, "<timesheet><resource code=\"admin\" startDate=\"2026-12-14\" "
					+ "endDate=\"2026-12-20\"><item id=\"1\" wbscode=\"\" taskname=\"\" projectcode=\"SOAPZ3\" projectname=\"接口报工项目\" remark=\"\" "
					+ "tasktype=\"\" taskphase=\"\" submitstat=\"已提交\" approvalstat=\"\" pjmode=\"报工到项目\" Complete=\"\" EndDate=\"\" Remain=\"\" "
					+ "Remark=\"\">" + days + "</item></resource></timesheet>");
			assertEquals("<result type=\"success\" msg=\"\"/>", r);
			String week = "select d.manhour from wk_timesheetdetail d, wk_timesheet t where d.timesheetid = t.timesheetid and t.projectid = 9713 and t.userid = 1 ";
			assertEquals(7, Integer.parseInt(queryOne("select count(*) from (" + week + ") w")));
			assertEquals(1.5, Double.parseDouble(queryOne(week + "and d.timesheetdate = date'2026-12-14'")));
			assertEquals(3.5, Double.parseDouble(queryOne(week + "and d.timesheetdate = date'2026-12-16'")));
			assertEquals(7.5, Double.parseDouble(queryOne(week + "and d.timesheetdate = date'2026-12-20'")));
			// a week without an activity type counts under 未指定活动类型 in the activity-type report
			login();
			assertTrue(get("/report/stdreport/workTimeUnsteadyAction.do?method=project&resourcename=&timesheetexamine=&dumpExcel=0&projectid=9713").contains("num:'31.5'"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid = 9713)");
			exec("delete from wk_timesheet where projectid = 9713");
			exec("delete from tk_baseinfo where projectid = 9713");
			exec("delete from pj_baseinfo where projectid = 9713");
		}
	}

	/** The defect tracker's hook (BugCRService) sets a change's status by the status name; an unknown name is refused. */
	public void testChangeStatusSetByTheTracker() throws Exception {
		exec("insert into workprocess_stat(objectid, statid, statname, flag, delflag) values (11, 971301, '跟踪已解决', 0, 0)");
		exec("insert into pj_change(changeid, projectid, changestatus, delflag) values (971301, 0, 0, 0)");
		org.apache.axis.client.Call c = (org.apache.axis.client.Call) new org.apache.axis.client.Service().createCall();
		c.setTargetEndpointAddress(new java.net.URL(BASE + "/services/BugCRService"));
		c.setOperationName("updateBugStat");
		c.addParameter("bugtype", org.apache.axis.Constants.XSD_INT, javax.xml.rpc.ParameterMode.IN);
		c.addParameter("bugid", org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
		c.addParameter("state", org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
		c.setReturnType(org.apache.axis.Constants.XSD_STRING);
		String r = (String) c.invoke(new Object[] { 2, "971301", "跟踪已解决" });
		assertTrue(r, r.contains("type=\"success\""));
		assertEquals("971301", queryOne("select changestatus from pj_change where changeid=971301"));
		r = (String) c.invoke(new Object[] { 2, "971301", "没有的状态" });
		assertTrue(r, r.contains("状态不存在"));
	}

	/** A profit plan sent by updateProfit writes the project's contract rows (all and happened), as the profit import does. */
	public void testProfitPlanWritesTheProjectContract() throws Exception {
		try {
			addProject(9714, "接口利润项目", "SOAPZ4");
			exec("update pj_baseinfo set projectstatusid = 1 where projectid = 9714");
			String r = call("ProfitService", "updateProfit", new String[] { "strXML", "userid" },
					"<project projectcode=\"SOAPZ4\"><profits type=\"x\"><profit accountname=\"a\" wbs=\"1.1\" type=\"t\" fee=\"100\"/></profits></project>", "1");
			assertEquals("<result type=\"success\" msg=\"null\"/>", r);
			assertEquals("2", queryOne("select count(*) from pj_contract where projectid = 9714 and allorhappen in (0, 1)"));
		} finally {
			exec("delete from pj_contract where projectid = 9714");
			exec("delete from pj_baseinfo where projectid = 9714");
		}
	}

	/** A profit plan for an unknown project code, which the profit service fails, is answered as failed (it was answered with success). */
	public void testProfitPlanOfUnknownProjectAnswersFail() throws Exception {
		String r = call("ProfitService", "updateProfit", new String[] { "strXML", "userid" },
				"<project projectcode=\"SOAPNONE\"><profits type=\"x\"><profit accountname=\"a\" wbs=\"1.1\" type=\"t\" fee=\"100\"/></profits></project>", "1");
		assertTrue(r, r.startsWith("<result type=\"fail\""));
	}

	/** An equipment code to delete that does not exist is answered with a fail result holding its closed errormsg element (it was left open, so the answer did not parse). */
	public void testDeleteOfUnknownEquipmentAnswersParsableFail() throws Exception {
		String r = call("EquipmentService", "deleteEquip", new String[] { "xml" }, "<equipments><equipment code=\"SOAPNOEQ\"/></equipments>");
		org.dom4j.Element e = org.dom4j.DocumentHelper.parseText(r).getRootElement().element("errormsg");
		assertEquals("2001", e.attributeValue("errornumber"));
		assertEquals("SOAPNOEQ", e.attributeValue("code"));
	}

	/**
	 * A profit plan sent by updateProfit for a project whose contract the profit screen already saved changes that
	 * contract's account (found by its WBS) as the screen does: the fee of the whole and of the happened view alike,
 * to the cent (a fee of 12345678.91 was taken as a float and saved as 12345679).
	 * The accounts were looked up under contract 0 (updateProfit names no contract), so the whole kept its old fee.
	 * The project's type A 集成 (made on the type screen) takes the accounts of contract type 0: 1.合同签约总额, WBS 1.
	 */
	public void testProfitPlanUpdatesTheSavedContractAccount() throws Exception {
		try {
			login();
			addProject(9718, "接口利润项目", "SOAPZ8");
			post("/system/workflow/addTypeAction.do", "name", "A 集成", "description", "d", "defaultstatid", "1", "classid", "0", "objectid", "1");
			exec("update pj_baseinfo set projectstatusid = (select max(classid) from workprocess where objectid = 1 and classname = 'A 集成') where projectid = 9718");
			post("/wbs/profitAnalysis/addProfitAnalysisAction.do", "projectID", "9718", "contractID", "0", "allorhappen", "0", "accountID", "1", "fee", "100.0");
			assertEquals("<result type=\"success\" msg=\"null\"/>", call("ProfitService", "updateProfit", new String[] { "strXML", "userid" },
					"<project projectcode=\"SOAPZ8\"><profits type=\"x\"><profit accountname=\"1.合同签约总额\" wbs=\"1\" type=\"t\" fee=\"12345678.91\"/></profits></project>", "1"));
			assertEquals("12345678.91,12345678.91", queryOne("select group_concat(a.feesum order by c.allorhappen) from pj_contract c, pj_contractaccount a "
					+ "where a.contractid = c.contractid and c.projectid = 9718"));
		} finally {
			exec("delete from pj_contractaccount where contractid in (select contractid from pj_contract where projectid = 9718)");
			exec("delete from workprocess where objectid = 1 and classname = 'A 集成'");
			exec("delete from pj_contract where projectid = 9718");
			exec("delete from pj_baseinfo where projectid = 9718");
		}
	}

	/**
	 * A change type of its own (status and type screens, object 11) and a ClearQuest record type linked to changes
	 * (UCM screens) whose fields map to the given program fields (vpfield, ucmfield pairs); returns the record type's id.
	 */
	private String trackerLink(String... fields) throws Exception {
		post("/system/workflow/addStatusAction.do", "name", "接口提出", "description", "", "statid", "-1", "objectid", "11", "firperson", "2",
				"lastperson", "0", "startwfperson", "0");
		post("/system/workflow/addTypeAction.do", "name", "接口需求", "description", "", "classid", "0", "objectid", "11", "defaultstatid",
				queryOne("select max(statid) from workprocess_stat where objectid=11 and statname='接口提出'"));
		post("/system/ucm/updatUcmRecordtypeAction.do", "ids", "0", "linkname", "接口CQ", "dbname", "CQ", "recordtype", "Req", "description", "");
		String type = queryOne("select max(id) from ucm_recordinfo where name='接口CQ'");
		post("/system/ucm/updatUcmRecordAction.do", "ids", "0", "linkname", "接口需求链接", "objecttype", "CHANGE", "recordtype", type, "description", "");
		String link = queryOne("select max(id) from ucm_recordlink where name='接口需求链接'");
		for (int i = 0; i < fields.length; i += 2)
			post("/system/ucm/insertUcmFieldAction.do", "fieldid", "0", "vpfield", fields[i], "ucmfield", fields[i + 1], "fieldtype", "1",
					"inputtype1", "1", "inputtype2", "1", "objectid", link);
		return type;
	}

	private void dropTrackerLink(String type) throws Exception {
		exec("delete from ucm_fieldlink where recordtype=?", type);
		exec("delete from ucm_recordlink where name='接口需求链接'");
		exec("delete from ucm_recordinfo where id=?", type);
		exec("delete from workprocess where objectid=11 and classname='接口需求'");
		exec("delete from cfg_stat_user where statid in (select statid from workprocess_stat where objectid=11 and statname='接口提出')");
		exec("delete from workprocess_stat where objectid=11 and statname='接口提出'");
	}

	private static String tracked(String attrs) {
		return "<TaskScheInfo><TaskSches><TaskSche trid=\"CQ0715\" recordtype=\"Req\" dbname=\"CQ\" objecttype=\"CHANGE\"><Attrs>" + attrs
				+ "</Attrs></TaskSche></TaskSches></TaskScheInfo>";
	}

	/**
	 * A change request sent by the defect tracker (BugCRService.InsertBugInfo) is written by the adapter that the LINKALM
	 * dictionary names BUGInfoImpl, as a change of the project its code names; without that row the answer was
	 * "没有配置UCM适配器" and nothing was written.
	 */
	public void testTrackerRequestBecomesAChangeOfItsProject() throws Exception {
		login();
		addProject(9715, "接口需求项目", "SOAPZ5");
		String type = trackerLink("CHANGENAME", "Headline", "PROJECTCODE", "Project", "OWNER", "Owner");
		try {
			String r = call("BugCRService", "InsertBugInfo", new String[] { "str_xml" },
					tracked("<Attr name=\"Headline\">Export</Attr><Attr name=\"Project\">SOAPZ5</Attr><Attr name=\"Owner\">admin</Attr>"));
			assertTrue(r, r.contains("type=\"success\""));
			assertEquals("Export", queryOne("select changename from pj_change where projectid=9715"));
			assertEquals("1", queryOne("select owner from pj_change where projectid=9715"));
		} finally {
			exec("delete from change_ucminfo where ucmcode='CQ0715'");
			exec("delete from pj_change where projectid=9715");
			exec("delete from pj_baseinfo where projectid=9715");
			dropTrackerLink(type);
		}
	}

	/**
	 * A tracked request's field mapped to a change characteristic (Attr_<id>) is stored as the change's characteristic
	 * (obj_charac module CHANGE), which the change's page shows; it was stored under module BUG, so the change showed it
	 * empty and the defect with the change's id got it.
	 */
	public void testTrackerRequestKeepsItsChangeCharacteristic() throws Exception {
		login();
		addProject(9716, "接口特性项目", "SOAPZ6");
		post("/system/characGroupAction.do", "characGroupID", "0", "name", "接口组", "description", "");
		post("/system/characAction.do", "charaID", "0", "name", "来源单号", "description", "", "dataType", "S", "modulenName", "CHANGE",
				"characGroupID", queryOne("select max(characgroupid) from cfg_characgroup where name='接口组'"));
		String charac = queryOne("select max(charaid) from cfg_charac where name='来源单号'");
		String type = trackerLink("CHANGENAME", "Headline", "PROJECTCODE", "Project", "Attr_" + charac, "SourceNo");
		try {
			call("BugCRService", "InsertBugInfo", new String[] { "str_xml" },
					tracked("<Attr name=\"Headline\">Import</Attr><Attr name=\"Project\">SOAPZ6</Attr><Attr name=\"SourceNo\">SRC-7</Attr>"));
			String change = queryOne("select changeid from pj_change where projectid=9716");
			String page = post("/wbs/change/getChangeVOAction.do", "projectID", "9716", "changeID", change, "fromType", "project", "variType", "0");
			assertTrue(page, page.contains("value='SRC-7'"));
		} finally {
			exec("delete from obj_charac where characid=?", charac);
			exec("delete from change_ucminfo where ucmcode='CQ0715'");
			exec("delete from pj_change where projectid=9716");
			exec("delete from pj_baseinfo where projectid=9716");
			exec("delete from cfg_charac where charaid=?", charac);
			exec("delete from cfg_characgroup where name='接口组'");
			dropTrackerLink(type);
		}
	}

	/**
	 * An instalment that updateContractIncoming marks for removal is the one of the contract the call names; the look-up
	 * by name and plan date took the first instalment of that name and date of any contract, so removing contract B's
	 * instalment deleted contract A's and left B's.
	 */
	public void testRemovedInstalmentIsTheNamedContracts() throws Exception {
		String contract = "<contracts><contract code=\"SOAPI%s\" name=\"接口回款%s\" subscribeDate=\"2026-04-14\" origialCapital=\"5000.0\" "
				+ "currencyRate=\"1.0\" sumFee=\"1000\" partA=\"甲方\" partB=\"乙方\" description=\"\" departmentcode=\"HQ\" moneyType=\"美元\" contractType=\"支出类\"/></contracts>";
		String incoming = "<contractincomings contractcode=\"SOAPI%s\"><contractincoming action=\"%s\" name=\"首付款\" planDate=\"2026-05-01\" description=\"\" "
				+ "planFee=\"100\" planPercent=\"10\" actualDate=\"\" actualFee=\"0\" actualPercent=\"0\"/></contractincomings>";
		try {
			for (String c : new String[] { "A", "B" }) {
				call("ContractService", "updateContract", new String[] { "xml" }, String.format(contract, c, c));
				call("ContractService", "updateContractIncoming", new String[] { "xml" }, String.format(incoming, c, "add"));
			}
			assertEquals("<result type=\"success\" msg=\"\"/>", call("ContractService", "updateContractIncoming", new String[] { "xml" }, String.format(incoming, "B", "del")));
			String left = "select count(*) from fin_cbs_track t, fin_cbs_baseinfo c where t.contractid = c.contractid and c.contractcode = ?";
			assertEquals("1", queryOne(left, "SOAPIA"));
			assertEquals("0", queryOne(left, "SOAPIB"));
		} finally {
			String ids = "(select contractid from fin_cbs_baseinfo where contractcode in ('SOAPIA', 'SOAPIB'))";
			exec("delete from fin_cbs_track where contractid in " + ids);
			exec("delete from fin_contractcharac where contractid in " + ids);
			exec("delete from fin_contractaccess where contractid in " + ids);
			exec("delete from fin_cbs_baseinfo where contractcode in ('SOAPIA', 'SOAPIB')");
		}
	}

	/** An added instalment without its fee and percent attributes is kept with none; it ended in a NullPointerException after the removals of the same call were committed. */
	public void testInstalmentWithoutFeesAddedAfterTheRemoval() throws Exception {
		try {
			call("ContractService", "updateContract", new String[] { "xml" }, "<contracts><contract code=\"SOAPIC\" name=\"接口回款C\" subscribeDate=\"2026-04-14\" origialCapital=\"5000.0\" "
					+ "currencyRate=\"1.0\" sumFee=\"1000\" partA=\"甲方\" partB=\"乙方\" description=\"\" departmentcode=\"HQ\" moneyType=\"美元\" contractType=\"支出类\"/></contracts>");
			call("ContractService", "updateContractIncoming", new String[] { "xml" }, "<contractincomings contractcode=\"SOAPIC\"><contractincoming action=\"add\" name=\"首付款\" planDate=\"2026-05-01\" "
					+ "description=\"\" planFee=\"100\" planPercent=\"10\" actualDate=\"\" actualFee=\"0\" actualPercent=\"0\"/></contractincomings>");
			String both = "<contractincomings contractcode=\"SOAPIC\"><contractincoming action=\"del\" name=\"首付款\" planDate=\"2026-05-01\"/>"
					+ "<contractincoming action=\"add\" name=\"尾款\" planDate=\"2026-06-01\" description=\"\" actualDate=\"\"/></contractincomings>";
			assertEquals("<result type=\"success\" msg=\"\"/>", call("ContractService", "updateContractIncoming", new String[] { "xml" }, both));
			assertEquals("1", queryOne("select count(*) from fin_cbs_track t, fin_cbs_baseinfo c where t.contractid = c.contractid and c.contractcode = 'SOAPIC'"));
		} finally {
			String ids = "(select contractid from fin_cbs_baseinfo where contractcode = 'SOAPIC')";
			exec("delete from fin_cbs_track where contractid in " + ids);
			exec("delete from fin_contractcharac where contractid in " + ids);
			exec("delete from fin_contractaccess where contractid in " + ids);
			exec("delete from fin_cbs_baseinfo where contractcode = 'SOAPIC'");
		}
	}

	/** A week of 1 hour a day reported by the administrator to task 2 of project SOAPZ7 (reported to the task). */
	private static String weekOfTask2(String start, String end) {
		StringBuilder days = new StringBuilder();
		for (int i = 1; i <= 7; i++) days.append("<Normal Id=\"" + i + "\" Value=\"1.0\"/><Over Id=\"" + i + "\" Value=\"0.0\"/>");
		return call("TimesheetService", "udpateTimeSheetInfo", new String[] { "xml" }, "<timesheet><resource code=\"admin\" startDate=\"" + start
				+ "\" endDate=\"" + end + "\"><item id=\"1\" wbscode=\"2\" taskname=\"\" projectcode=\"SOAPZ7\" projectname=\"\" remark=\"\" tasktype=\"\" "
				+ "taskphase=\"\" submitstat=\"\" approvalstat=\"\" pjmode=\"报工到任务\" Complete=\"\" EndDate=\"\" Remain=\"\" Remark=\"\">" + days + "</item></resource></timesheet>");
	}

	/**
	 * A week reported to a task by its WBS code lands on the plan's live task of that code: once a task with
	 * timesheets is taken out of the plan (kept with delflag 1, as the plan upload keeps it) and another task takes
	 * its code, the next week goes to the new task; the look-up took the removed task, found first.
	 */
	public void testWeekReportedToTheLiveTaskOfItsCode() throws Exception {
		try {
			addProject(9717, "接口任务项目", "SOAPZ7");
			exec("update uidgenerator set uidvalue = uidvalue + 2 where uidname = 'taskid'");
			long live = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname = 'taskid'")), removed = live - 1;
			String task = "insert into tk_baseinfo(taskid, projectid, taskname, wbscode, sequencekey, parenttaskid, delflag, timesheetflag) values (?, 9717, ?, '2', '0002', 0, 0, 0)";
			exec(task, removed, "编码");
			assertEquals("<result type=\"success\" msg=\"\"/>", weekOfTask2("2027-01-04", "2027-01-10"));
			exec("update tk_baseinfo set delflag = 1 where taskid = ?", removed);
			exec(task, live, "联调");
			assertEquals("<result type=\"success\" msg=\"\"/>", weekOfTask2("2027-01-11", "2027-01-17"));
			assertEquals(String.valueOf(live), queryOne("select taskid from wk_timesheet where projectid = 9717 and timestartdate = date'2027-01-11'"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid = 9717)");
			exec("delete from wk_timesheet where projectid = 9717");
			exec("delete from tk_baseinfo where projectid = 9717");
			exec("delete from pj_baseinfo where projectid = 9717");
		}
	}

	/** A task's forecast finish sent with a week (EndDate) is given back by getTimeSheetInfo as that item's EndDate; it gave the week's last day. */
	public void testWeekGivesBackTheTaskForecastFinish() throws Exception {
		StringBuilder days = new StringBuilder();
		for (int i = 1; i <= 7; i++) days.append("<Normal Id=\"" + i + "\" Value=\"1.0\"/><Over Id=\"" + i + "\" Value=\"0.0\"/>");
		try {
			addProject(9719, "接口预测项目", "SOAPZ9");
			exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname = 'taskid'");
			String task = queryOne("select uidvalue from uidgenerator where uidname = 'taskid'");
			exec("insert into tk_baseinfo(taskid, projectid, taskname, wbscode, sequencekey, parenttaskid, delflag, timesheetflag) values (?, 9719, '编码', '2', '0002', 0, 0, 0)", task);
			assertEquals("<result type=\"success\" msg=\"\"/>", call("TimesheetService", "udpateTimeSheetInfo", new String[] { "xml" }, "<timesheet><resource "
					+ "code=\"admin\" startDate=\"2027-02-01\" endDate=\"2027-02-07\"><item id=\"1\" wbscode=\"2\" taskname=\"\" projectcode=\"SOAPZ9\" "
					+ "projectname=\"\" remark=\"\" tasktype=\"\" taskphase=\"\" submitstat=\"\" approvalstat=\"\" pjmode=\"报工到任务\" Complete=\"40\" "
					+ "EndDate=\"2027-03-31\" Remain=\"\" Remark=\"\">" + days + "</item></resource></timesheet>"));
			String r = call("TimesheetService", "getTimeSheetInfo", new String[] { "date", "usercode" }, "2027-02-03", "admin");
			assertTrue(r, r.contains("EndDate=\"2027-03-31\""));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid = 9719)");
			exec("delete from wk_timesheet where projectid = 9719");
			exec("delete from tk_baseinfo where projectid = 9719");
			exec("delete from pj_baseinfo where projectid = 9719");
		}
	}

	/** A department role's usercode names the live user, not a removed one that kept the employee code. */
	public void testDepartmentRoleGoesToTheLiveUserOfItsCode() throws Exception {
		login();
		String live = liveNamesake("接口用户", "SOAPU1");
		assertEquals("<result type=\"success\" msg=\"成功保存\"/>", call("DepartmentService", "updateDepartment", new String[] { "inputStr" },
				"<departments><department code=\"SOAPD2\"><parentDepartmentCode>HQ</parentDepartmentCode><departmentname>接口部门</departmentname>"
				+ "<description></description><accountcode></accountcode><roles><role rolename=\"部门经理\" usercode=\"SOAPU1\"/></roles><characs/></department></departments>"));
		assertEquals(live, queryOne("select a.userid from dpt_departmentaccess a, dpt_department d where a.departmentid=d.departmentid and d.departmentcode='SOAPD2'"));
	}

	private static String contract(String code, String department, String roles) {
		return call("ContractService", "updateContract", new String[] { "xml" }, "<contracts><contract code=\"" + code + "\" name=\"接口合同\" "
				+ "subscribeDate=\"2026-04-14\" origialCapital=\"1.0\" currencyRate=\"1.0\" sumFee=\"1.0\" departmentcode=\"" + department
				+ "\" moneyType=\"美元\" contractType=\"支出类\">" + roles + "</contract></contracts>");
	}

	/** A contract's role usercode and department code name the live user and department, not removed ones that kept the codes. */
	public void testContractTakesTheLiveUserAndDepartmentOfTheirCodes() throws Exception {
		login();
		String live = liveNamesake("接口用户", "SOAPU2");
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "合同经理", "description", "", "roleTypeID", "7");
		post("/org/addDeptStructrueInfoAction.do", "deptID", "1", "departmentName", "旧部门", "departmentCode", "SOAPD3", "description", "", "accountCode", "");
		post("/org/delDeptAction.do", "objectID", "6", "deptids[]", queryOne("select departmentid from dpt_department where departmentcode='SOAPD3'"));
		post("/org/addDeptStructrueInfoAction.do", "deptID", "1", "departmentName", "新部门", "departmentCode", "SOAPD3", "description", "", "accountCode", "");
		assertEquals("<result type=\"success\" msg=\"\"/>", contract("SOAPC2", "SOAPD3", "<roles><role rolename=\"合同经理\" usercode=\"SOAPU2\"/></roles>"));
		assertEquals(live, queryOne("select a.userid from fin_contractaccess a, fin_cbs_baseinfo c where a.contractid=c.contractid and c.contractcode='SOAPC2'"));
		assertEquals(queryOne("select departmentid from dpt_department where departmentcode='SOAPD3' and delflag=0"),
				queryOne("select departmentid from fin_cbs_baseinfo where contractcode='SOAPC2'"));
	}

	/**
	 * A contract read with getContract and sent back unchanged is taken back: its unset date characteristic, read as "",
	 * passes as no date (it was refused as a bad date), and its remark, which updateContract reads, is read too (it was
	 * left out, so the round trip cleared it).
	 */
	public void testContractReadIsTakenBackUnchanged() throws Exception {
		exec("insert into cfg_characgroup(characgroupid, name, sequencekey, delflag) values (971801, '接口合同组', '971801', 0)");
		exec("insert into cfg_charac(charaid, name, datatype, inputtype, ismandatory, ismulti, multisize, calculated, characgroupid, modulename, sequencekey, delflag) "
				+ "values (971801, '交付日期', 'D', 'text', 0, 0, 0, 0, 971801, 'CONTRACT', '1', 0)");
		try {
			assertEquals("<result type=\"success\" msg=\"\"/>", contract("SOAPC3", "HQ", ""));
			exec("update fin_cbs_baseinfo set remark = '备注' where contractcode = 'SOAPC3'");
			String r = call("ContractService", "getContract", new String[] { "contractCode" }, "SOAPC3");
			assertTrue(r, r.contains("<charac key=\"交付日期\" value=\"\"/>"));
			assertEquals("<result type=\"success\" msg=\"\"/>", call("ContractService", "updateContract", new String[] { "xml" }, r));
			assertEquals("备注", queryOne("select remark from fin_cbs_baseinfo where contractcode = 'SOAPC3'"));
		} finally {
			exec("delete from fin_contractcharac where contractid in (select contractid from fin_cbs_baseinfo where contractcode = 'SOAPC3')");
			exec("delete from fin_cbs_baseinfo where contractcode = 'SOAPC3'");
			exec("delete from cfg_charac where charaid = 971801");
			exec("delete from cfg_characgroup where characgroupid = 971801");
		}
	}

	/** A week reported under a resource code goes to the live user of that employee code, not a removed one. */
	public void testWeekGoesToTheLiveUserOfItsCode() throws Exception {
		login();
		String live = liveNamesake("接口用户", "SOAPU3");
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='projectid'");
		String id = queryOne("select uidvalue from uidgenerator where uidname='projectid'");
		addProject(Integer.parseInt(id), "接口报工项目", "SK" + id);
		StringBuilder days = new StringBuilder();
		for (int i = 1; i <= 7; i++) days.append("<Normal Id=\"" + i + "\" Value=\"1.0\"/><Over Id=\"" + i + "\" Value=\"0.0\"/>");
		assertEquals("<result type=\"success\" msg=\"\"/>", call("TimesheetService", "udpateTimeSheetInfo", new String[] { "xml" }, "<timesheet><resource "
				+ "code=\"SOAPU3\" startDate=\"2026-12-14\" endDate=\"2026-12-20\"><item id=\"1\" wbscode=\"\" taskname=\"\" projectcode=\"SK" + id
				+ "\" projectname=\"\" remark=\"\" tasktype=\"\" taskphase=\"\" submitstat=\"已提交\" approvalstat=\"\" pjmode=\"报工到项目\" Complete=\"\" "
				+ "EndDate=\"\" Remain=\"\" Remark=\"\">" + days + "</item></resource></timesheet>"));
		assertEquals(live, queryOne("select group_concat(distinct userid) from wk_timesheet where projectid=?", id));
	}
}
