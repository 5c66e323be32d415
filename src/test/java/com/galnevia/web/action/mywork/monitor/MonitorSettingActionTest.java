package com.galnevia.web.action.mywork.monitor;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * The monitor settings: the departments I watch, each named (outer join to dpt_department).
 */
public class MonitorSettingActionTest extends MyWorkTestCase {

	public void testWatchedDepartmentIsNamed() throws Exception {
		login();
		exec("insert into monitor_setting(userid,departmentids) values(1,'1')");
		try {
			String page = get("/mywork/monitor/monitorSettingAction.do");
			assertTrue(page, page.contains("<th>departmentname</th><td>总部</td>"));
		} finally {
			exec("delete from monitor_setting where userid=1 and departmentids='1'");
		}
	}
}
