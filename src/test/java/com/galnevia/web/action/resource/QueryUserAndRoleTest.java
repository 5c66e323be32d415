package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 访问对话框的角色选择：按对象类型列出访客类（命名）角色；合同访客角色须能访问合同功能。
 */
public class QueryUserAndRoleTest extends FinanceTestCase {

	static long addRole(String name, int type) throws Exception {
		// 远在角色编号计数器之上, 不与经页面新增的角色冲突
		long id = Long.parseLong(queryOne("select greatest(nvl(max(roleid),0),9200)+1 from org_role"));
		exec("insert into org_role(roleid,rolename,description,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag)"
				+ " values(?,?,'',?,1,0,0,0,?,0)", id, name, type, "R" + id);
		return id;
	}

	public void testNamedRolesPerObjectType() throws Exception {
		login();
		long reader = addRole("合同读者", 7);
		exec("insert into org_roleaccess(roleid,componentid,accesslevel,modifyperson,modifydate) values(?,70101,1,1,sysdate)", reader);
		long stranger = addRole("无合同功能的访客", 7), visitor = addRole("设备访客", 14), project = addRole("项目访客", 3);

		try {
			String page = get("/resource/queryUserAndRoleAction.do?typeID=7&contractID=5");
			assertTrue(page, page.contains("合同读者") && !page.contains("无合同功能的访客") && page.contains("id=\"contractID\">5"));
			page = get("/resource/queryUserAndRoleAction.do?typeID=14&equipmentgroupID=3");
			assertTrue(page, page.contains("设备访客") && page.contains("id=\"equipmentgroupID\">3"));
			page = get("/finance/visitoraccesscontrol/getvisitorContractAccessListAction.do?type=7");
			assertTrue(page, page.contains("合同读者") && !page.contains("无合同功能的访客"));

			// a project's dialog (typeID 0) lists the project visitor roles (type 3)
			assertTrue(get("/resource/queryUserAndRoleAction.do?typeID=0&projectID=5").contains("项目访客"));
			page = get("/resource/queryUserAndRoleAction.do?typeID=99");
			assertTrue(page, page.contains("类型错误"));
		} finally {
			exec("delete from org_roleaccess where roleid=?", reader);
			exec("delete from org_role where roleid in (?, ?, ?, ?)", reader, stranger, visitor, project);
		}
	}
}
