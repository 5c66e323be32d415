package com.galnevia.web.action.wbs;

/**
 * Client expectations, customer satisfaction contacts and project assumptions of one project.
 */
public class ClientHopeTest extends ProjectTestCase {

	public void testClientExpectations() throws Exception {
		String pid = String.valueOf(newProject("客户期望项目"));
		post("/wbs/insertClientHopeAction.do", "projectID", pid, "customername", "张三", "customerduty", "总监", "projectrole", "发起人",
				"expect", "按期交付", "planaction", "每周汇报");
		post("/wbs/insertClientHopeAction.do", "projectID", pid, "customername", "李四", "customerduty", "经理", "projectrole", "用户",
				"expect", "质量", "planaction", "评审");
		String first = queryOne("select expectid from pj_customerexpect where projectid=? and customername='张三'", pid);
		post("/wbs/updateClientHopeAction.do", "projectID", pid, "expectID", first, "customername", "张三", "customerduty", "副总",
				"projectrole", "发起人", "expect", "提前交付", "planaction", "每周汇报");
		assertEquals("提前交付", queryOne("select expect from pj_customerexpect where expectid=?", first));
		String form = post("/wbs/getClientHopeByIDAction.do", "projectID", pid, "expectID", first);
		assertTrue(form, form.contains("<th>customerDuty</th><td>副总</td>") && form.contains("<th>expect</th><td>提前交付</td>"));

		String page = post("/wbs/getClientHopeAction.do", "projectID", pid, "currentPage", "1");
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("李四"));

		post("/wbs/deleteClientHopeAction.do", "projectID", pid, "expectID", first);
		assertEquals("1", queryOne("select count(*) from pj_customerexpect where projectid=?", pid));
	}

	/** An expectation and a planned action longer than a line or two are kept whole. */
	public void testLongExpectationAndPlannedActionAreKept() throws Exception {
		String pid = String.valueOf(newProject("长期望项目"));
		StringBuilder expect = new StringBuilder(), plan = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			expect.append("客户希望系统在三月底前上线，并保证核心业务流程稳定运行，");
			plan.append("每周向客户汇报进度，重大问题当天通报并给出解决方案，");
		}
		post("/wbs/insertClientHopeAction.do", "projectID", pid, "customername", "张三", "customerduty", "总监", "projectrole", "发起人",
				"expect", expect.toString(), "planaction", plan.toString());
		assertEquals(expect.toString(), queryOne("select expect from pj_customerexpect where projectid=?", pid));
		assertEquals(plan.toString(), queryOne("select planaction from pj_customerexpect where projectid=?", pid));
	}

	public void testCustomerSatisfactionContacts() throws Exception {
		String pid = String.valueOf(newProject("客户满意度项目"));
		post("/wbs/insertCustomerSatisfyAction.do", "projectID", pid, "customerName", "王五", "customerType", "1", "duty", "处长",
				"departmentName", "信息处", "email", "w5@example.com", "phoneNumber", "123");
		post("/wbs/insertCustomerSatisfyAction.do", "projectID", pid, "customerName", "赵六", "customerType", "2", "duty", "科员",
				"departmentName", "信息处", "email", "z6@example.com", "phoneNumber", "010-456");
		assertEquals("010-456", queryOne("select phonenumber from pj_customersatisfy where projectid=? and customername='赵六'", pid));
		String page = post("/wbs/getCustomerSatisfyListAction.do", "projectID", pid);
		assertTrue(page, page.contains("王五") && page.contains("赵六"));
		// the project information summary (type 3: as it stands now) carries the contacts and the phases, each shown with its fields
		exec("update pj_phase set planworkload=8 where phaseid=?", newPhase(Long.parseLong(pid), "蓝图阶段", 1, "2026-01-05", "2026-02-27", 0));
		page = get("/wbs/projectInformationAction.do?type=3&projectID=" + pid);
		assertTrue(page, page.contains("<th>projectId</th><td>" + pid + "</td>") && page.contains("<th>customerName</th><td>王五</td>")
				&& page.contains("<th>customerName</th><td>赵六</td>") && page.contains("<th>phaseName</th><td>蓝图阶段</td>"));

		String id = queryOne("select id from pj_customersatisfy where projectid=? and customername='王五'", pid);
		post("/wbs/updateCustomerSatisfyAction.do", "projectID", pid, "id", id, "customerName", "王五", "customerType", "1", "duty", "副处长",
				"departmentName", "信息处", "email", "w5@example.com", "phoneNumber", "010-789");
		page = post("/wbs/getCustomerSatisfyByIDAction.do", "projectID", pid, "id", id);
		assertTrue(page, page.contains("<th>duty</th><td>副处长</td>") && page.contains("<th>phoneNumber</th><td>010-789</td>"));
		assertEquals("010-456", queryOne("select phonenumber from pj_customersatisfy where projectid=? and customername='赵六'", pid));
		post("/wbs/delCustomerSatisfyAction.do", "projectID", pid, "ids", id);
		assertEquals("1", queryOne("select count(*) from pj_customersatisfy where projectid=? and delflag=0", pid));
	}

	public void testProjectAssumptions() throws Exception {
		String pid = String.valueOf(newProject("假设项目"));
		post("/wbs/insertPjSupposeAction.do", "projectID", pid, "content", "需求在三月冻结");
		post("/wbs/insertPjSupposeAction.do", "projectID", pid, "content", "测试环境由客户提供");
		String first = queryOne("select suposeid from pj_suppose where projectid=? and content='需求在三月冻结'", pid);
		post("/wbs/updatePjSupposeAction.do", "projectID", pid, "suposeID", first, "content", "需求在四月冻结");
		assertTrue(post("/wbs/getPjSupposeByIDAction.do", "projectID", pid, "suposeID", first).contains("<th>content</th><td>需求在四月冻结</td>"));
		String page = post("/wbs/getPjSupposeAction.do", "projectID", pid);
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("需求在四月冻结"));

		post("/wbs/deletePjSupposeAction.do", "projectID", pid, "suposeID", first);
		assertEquals("1", queryOne("select count(*) from pj_suppose where projectid=?", pid));

		// the newest baseline version (type 3), as the approval's baseline copies it into pj_suppose_his
		exec("insert into pj_suppose_his(projectid,projectver,content,suposeid) values(?,1,'基线假设',?)", pid, first);
		page = post("/wbs/getPjSupposeAction.do", "projectID", pid, "type", "3");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("基线假设"));
	}

	/** The first baseline's assumptions (type 1) are counted in that baseline alone, not with those added for a later one. */
	public void testAssumptionsOfTheFirstBaselineCounted() throws Exception {
		String pid = String.valueOf(newProject("假设基准项目"));
		for (String c : new String[] { "需求在三月冻结", "测试环境由客户提供" }) {
			post("/wbs/insertPjSupposeAction.do", "projectID", pid, "content", c);
			baseline(pid, "pj_suppose");
		}
		String page = post("/wbs/getPjSupposeAction.do", "projectID", pid, "type", "1");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("需求在三月冻结"));
	}

	/** The first baseline's expectations (type 0) are paged by that baseline's rows, not by the project's current ones. */
	public void testExpectationsOfTheFirstBaselinePaged() throws Exception {
		String pid = String.valueOf(newProject("客户期望基准项目"));
		post("/wbs/insertClientHopeAction.do", "projectID", pid, "customername", "张三", "customerduty", "总监", "projectrole", "发起人",
				"expect", "按期交付", "planaction", "每周汇报");
		baseline(pid, "pj_customerexpect");
		post("/wbs/deleteClientHopeAction.do", "projectID", pid, "expectID", queryOne("select expectid from pj_customerexpect where projectid=?", pid));
		String page = post("/wbs/getClientHopeAction.do", "projectID", pid, "type", "0");
		assertTrue(page, page.contains("按期交付") && page.contains("<td id=\"pageTotal\">1</td>"));
	}

	/** The first baseline's contacts (type 1) are paged by that baseline's rows, not by every id of all baselines. */
	public void testContactsOfTheFirstBaselinePaged() throws Exception {
		String pid = String.valueOf(newProject("客户满意度基准项目"));
		exec("insert into pj_customersatisfy_his(projectid,projectver,id,customername,delflag,itemnumber) values(?,1,1,'首版联系人',0,1)", pid);
		for (int i = 1; i <= 11; i++)
			exec("insert into pj_customersatisfy_his(projectid,projectver,id,customername,delflag,itemnumber) values(?,2,?,'次版联系人',0,?)", pid, i, i);
		String page = post("/wbs/getCustomerSatisfyListAction.do", "projectID", pid, "type", "1");
		assertTrue(page, page.contains("首版联系人") && page.contains("<td id=\"pageTotal\">1</td>"));
	}
}
