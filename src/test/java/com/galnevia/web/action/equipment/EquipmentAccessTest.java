package com.galnevia.web.action.equipment;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 设备池访客权限：未购买设备资源管理模块时授权被许可检查拒绝；已有授权可以查看、删除。
 */
public class EquipmentAccessTest extends FinanceTestCase {

	public void testVisitorAccess() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("访客设备池");
		String page = get("/equipment/addVisitorAccessEquipmentAction.do?typeID=3&roleID=1&userID=1&equipmentgroupID=" + g);
		assertTrue(page, page.contains("设备资源管理用户总数超过允许最大设备资源管理用户数"));
		assertEquals("0", queryOne("select count(*) from eq_equipmentaccess where equipmentgroupid=?", g));

		exec("insert into eq_equipmentaccess(equipmentgroupid,roleid,userid,accesstype,modifyperson,modifydate) values(?,2,1,1,1,sysdate)", g);
		page = get("/equipment/getVisitorAccessEquipmentAction.do?typeID=3&equipmentgroupID=" + g);
		assertTrue(page, page.contains("id=\"accesslist\"") && page.contains("项目经理"));
		exec("insert into eq_equipmentaccess(equipmentgroupid,roleid,userid,accesstype,modifyperson,modifydate) values(?,3,1,1,1,sysdate)", g);
		get("/equipment/deleteVisitorAccessEquipmentAction.do?typeID=3&info=1;2&equipmentgroupID=" + g);
		// only the chosen role's grant is deleted
		assertEquals("3", queryOne("select roleid from eq_equipmentaccess where equipmentgroupid=?", g));
	}
}
