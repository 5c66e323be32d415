package com.galnevia.web.action.mywork.monitor;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * The monitor settings: the departments I watch, each named (outer join to dpt_department); the administrator's
 * shipped setting watches the head office.
 */
public class MonitorSettingActionTest extends MyWorkTestCase {

	public void testWatchedDepartmentIsNamed() throws Exception {
		login();
		String page = get("/mywork/monitor/monitorSettingAction.do");
		assertTrue(page, page.contains("<th>departmentname</th><td>总部</td>"));
	}
}
