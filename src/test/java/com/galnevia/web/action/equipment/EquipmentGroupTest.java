package com.galnevia.web.action.equipment;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 设备池：新建、列表、查看、菜单、查询。
 */
public class EquipmentGroupTest extends FinanceTestCase {

	static long addGroup(String name) throws Exception {
		long id = Long.parseLong(queryOne("select nvl(max(equipmentgroupid),0)+100 from eq_equipmentgroupinfo"));
		exec("insert into eq_equipmentgroupinfo(equipmentgroupid,equipmentgroupname,departmentid,description,crtuserid,crtdate,modifyperson,modifydate,delflag)"
				+ " values(?,?,1,'d',1,sysdate,1,sysdate,0)", id, name);
		return id;
	}

	public void testGroupsAreAddedListedAndShown() throws Exception {
		login();
		String page = post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "机房设备",
				"departmentID", "1", "description", "一楼机房");
		assertTrue(page, page.contains("<title>success"));
		String g1 = queryOne("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupname='机房设备'");
		assertEquals("一楼机房", queryOne("select description from eq_equipmentgroupinfo where equipmentgroupid=?", g1));
		long g2 = addGroup("测试设备");

		page = post("/equipment/requestViewAction.do", "equipmentgroupname", "设备");
		assertTrue(page, page.contains("id=\"equipmentList\"") && page.contains("机房设备") && page.contains("测试设备"));
		page = get("/equipment/getEquipmentGroupInfoAction.do?equipmentgroupID=" + g1);
		assertTrue(page, page.contains("一楼机房") && page.contains("总部"));
		assertTrue(get("/equipment/getEquipmentGroupNameAction.do?equipmentgroupID=" + g2).contains("测试设备"));
		page = get("/equipment/getEquipmentGroupMenuAction.do?from=x&equipmentgroupID=" + g2);
		assertTrue(page, page.contains("id=\"displayFlag\">2"));

		// 设备池中还有设备时不能删除
		EquipmentRegisterTest.addEquipment(g2, "池中设备", "EQ-G2");
		page = post("/equipment/delEquipmentGroupAction.do?currentPage=1&pageUrl=x&budgetType=0&fromType=x", "equipmentGroupIDs", "" + g2);
		assertTrue(page, page.contains("设备池中具有设备"));
		assertEquals("0", queryOne("select delflag from eq_equipmentgroupinfo where equipmentgroupid=?", g2));

		// the pool search lists all its pools on one page, and its page total says one page
		for (int i = 3; i <= 21; i++)
			addGroup("设备池" + i);
		page = post("/equipment/requestViewAction.do", "budgetType", "6", "viewType", "searchEquip", "equipmentgroupname", "设备");
		assertTrue(page, page.contains("设备池21") && page.contains("<td id=\"pageTotal\">1</td>"));
	}

	/** An empty pool is deleted with its characteristics ("delete obj_charac where ..."): its row is gone. */
	public void testEmptyPoolIsDeleted() throws Exception {
		login();
		post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "空设备池", "departmentID", "1", "description", "d");
		String g = queryOne("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupname='空设备池'");
		String page = post("/equipment/delEquipmentGroupAction.do?currentPage=1&pageUrl=x&budgetType=0&fromType=x", "equipmentGroupIDs", g);
		assertTrue(page, page.contains("<title>success"));
		assertNull(queryOne("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupid=?", g));
	}

	/** The next request of a pool search (refresh, sort, next page) gets back the searched name C++ from the pageUrl the list hands on. */
	public void testSearchHandsOnItsNameAsSearched() throws Exception {
		login();
		addGroup("C++池");
		String page = post("/equipment/requestViewAction.do", "budgetType", "6", "viewType", "searchEquipfirst", "equipmentgroupname", "C++池", "departmentID", "0");
		assertTrue(page, page.contains("成功查询1条记录"));
		page = post("/equipment/requestViewAction.do", handedOn(page, "budgetType", "6", "currentPage", "1"));
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("C++池"));
	}

	/** A pool's name must be unique as written: beside a pool Pool<n>, POOL<n> is another name and is added. */
	public void testNameDifferingOnlyInCaseIsFree() throws Exception {
		login();
		addGroup("Pool9229");
		try {
			String page = post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "POOL9229", "departmentID", "1", "description", "d");
			assertFalse(page, page.contains("名称出现重复"));
			assertEquals("2", queryOne("select count(*) from eq_equipmentgroupinfo where upper(equipmentgroupname)='POOL9229' and delflag=0"));
			page = post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "Pool9229", "departmentID", "1", "description", "d");
			assertTrue(page, page.contains("名称出现重复"));
		} finally {
			exec("delete from eq_equipmentgroupinfo where upper(equipmentgroupname)='POOL9229'");
		}
	}

	/** A pool whose name and description hold a quote (Tom's, 5') is added as written. */
	public void testNameWithAQuoteIsSaved() throws Exception {
		login();
		try {
			String page = post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "Tom's 设备池", "departmentID", "1",
					"description", "5' 机柜");
			assertTrue(page, page.contains("<title>success"));
			assertEquals("5' 机柜", queryOne("select description from eq_equipmentgroupinfo where equipmentgroupname=?", "Tom's 设备池"));
		} finally {
			exec("delete from eq_equipmentgroupinfo where equipmentgroupname=?", "Tom's 设备池");
		}
	}

	/** A new pool records who created it and when, as its detail page shows. */
	public void testNewGroupKeepsItsCreator() throws Exception {
		login();
		String name = "池" + System.currentTimeMillis();
		post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", name, "departmentID", "1", "description", "d");
		String g = queryOne("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupname=?", name);
		assertEquals("1", queryOne("select crtuserid from eq_equipmentgroupinfo where equipmentgroupid=?", g));
		String page = get("/equipment/getEquipmentGroupInfoAction.do?equipmentgroupID=" + g);
		assertTrue(page, page.contains("<th>crtuserName</th><td>系统管理员</td>"));
	}

	/** 设备池列表保存的筛选器记在设备池的类型(121)下，列表随即列出它(原记在变更的21下)。 */
	public void testSavedFilterIsListedWithThePools() throws Exception {
		login();
		String page = post("/equipment/requestViewAction.do", "isFilter", "1", "filterid", "0", "filtername", "池筛选", "filterdescription", "d",
				"viewType", "searchEquip", "equipmentgroupname", "机房", "departmentID", "1", "budgetType", "7");
		assertTrue(page, page.contains("<th>FILTERNAME</th><td>池筛选</td>"));
		assertEquals("121", queryOne("select objecttype from userfilter where filtername='池筛选'"));
	}

	/** 兼有日常运作设备管理(80141)与设备池授权的用户，列表是所属部门的设备池加上授权的设备池（原只列部门的）。 */
	public void testPoolListOfADailyManagerAddsHisGrantedPools() throws Exception {
		login();
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(9229,'设备科','10009229',1,0)");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9229,'日常设备管理',1,0,0,0,0,'9229',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9229,80141,2)");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9230,'设备池查看',4,0,0,0,0,'9230',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9230,140103,1)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9229,'设备员','eq9229',?,'EQ9229',9229,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("eq9229"));
		exec("insert into org_userroleinfo(roleid,departmentid,userid) values(9229,9229,9229)");
		exec("insert into org_userworkdepartment(userid,departmentid,modifyperson,modifydate,delflag) values(9229,9229,1,sysdate,0)");
		try {
			post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "科室池", "departmentID", "9229", "description", "d");
			post("/equipment/addEquipmentGroupInfoAction.do", "equipmentgroupID", "0", "equipmentgroupname", "总部授权池", "departmentID", "1", "description", "d",
					"roleID", "9230", "userID9230", "9229");
			String g1 = queryOne("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupname='科室池'");
			String g2 = queryOne("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupname='总部授权池'");
			assertEquals("9229", queryOne("select userid from eq_equipmentaccess where equipmentgroupid=?", g2));
			assertEquals("success", post("/loginAction.do", "loginName", "eq9229", "password", "eq9229").trim());
			String page = post("/equipment/requestViewAction.do", "budgetType", "0");
			assertTrue(page, page.contains("equipmentgroupid</th><td>" + g1 + "<") && page.contains("equipmentgroupid</th><td>" + g2 + "<"));
		} finally {
			exec("delete from eq_equipmentaccess where userid=9229");
			exec("delete from eq_equipmentgroupinfo where equipmentgroupname in ('科室池','总部授权池')");
			exec("delete from org_userworkdepartment where userid=9229");
			exec("delete from org_userroleinfo where userid=9229");
			exec("delete from org_user_login where userid=9229");
			exec("delete from org_userinfo where userid=9229");
			exec("delete from org_roleaccess where roleid in (9229,9230)");
			exec("delete from org_role where roleid in (9229,9230)");
			exec("delete from dpt_department where departmentid=9229");
		}
	}
}
