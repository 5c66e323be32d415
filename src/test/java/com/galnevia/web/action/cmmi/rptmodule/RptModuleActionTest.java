package com.galnevia.web.action.cmmi.rptmodule;

import com.galnevia.WebTestCase;

/**
 * The report module list (rptModuleService): the organisation reports the user's role may open, under
 * their group, with a keyword search.
 */
public class RptModuleActionTest extends WebTestCase {

	private static final String LIST = "/cmmi/rptmodule/rptModuleAction.do?method=list&moduleType=1";

	public void testReportList() throws Exception {
		exec("insert into rpt_reginfo(rptid, id, name, description, url, typeid, statusid, isgroup, groupid, iscustomrpt, datatypeid, styletypeid) values "
				+ "(9860, 9860, '模块报表组', '', '', 1, 1, 1, 0, 0, 1, 1), (9861, 9861, '模块报表甲', '说明甲', '/r/a.jsp', 1, 1, 0, 9860, 0, 1, 1), "
				+ "(9862, 9862, '模块报表乙', '说明乙', '/r/b.jsp', 1, 1, 0, 9860, 0, 1, 1), (9863, 9863, '模块报表丙', '无权', '/r/c.jsp', 1, 1, 0, 9860, 0, 1, 1), "
				+ "(9864, 9864, '模块报表停', '停用', '/r/d.jsp', 1, 0, 0, 9860, 0, 1, 1)");
		// the administrator's role (1) may open the first two, and the disabled fourth (status 0), which is not listed
		exec("insert into rpt_rptaccess(componentid, rptid, typeid) values (1, 9861, 1), (1, 9862, 1), (1, 9864, 1)");
		login();
		String r = get(LIST);
		assertTrue(r, r.contains("{_id:9860, _parent:null, _is_leaf:false, isGroup:true, name:'模块报表组'"));
		assertTrue(r, r.contains("{_id:9861, _parent:9860, _is_leaf:true, isGroup:false, name:'模块报表甲', code:'', desc:'说明甲', state:1, stateName:'启用', type:1, typeName:'组织级报表'"));
		assertTrue(r, r.contains("name:'模块报表乙'") && !r.contains("模块报表丙") && !r.contains("模块报表停"));

		r = post(LIST, "searchCondition", "乙");
		assertTrue(r, r.contains("name:'模块报表乙'") && !r.contains("模块报表甲"));

		// a module type other than organisation (1) or project (2) is refused
		r = get("/cmmi/rptmodule/rptModuleAction.do?method=list&moduleType=3");
		assertTrue(r, r.contains("root:[{_errMessage:'不支持的报表类别！"));
	}
}
