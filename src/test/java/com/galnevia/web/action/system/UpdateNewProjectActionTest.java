package com.galnevia.web.action.system;

import com.galnevia.WebTestCase;

/**
 * The upgrade of projects made before the indicator queue: every project gets a request to compute its
 * indicators (pj_indicator_msg, type 1), which the project indicator job answers later.
 */
public class UpdateNewProjectActionTest extends WebTestCase {

	public void testEveryProjectIsQueued() throws Exception {
		login();
		int p = Integer.parseInt(queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo"));
		String last = queryOne("select nvl(max(id),0) from pj_indicator_msg");
		addProject(p, "升级项目", "SJ" + p);
		try {
			assertEquals("升级成功", post("/system/updateNewProjectAction.do").trim());
			assertEquals("1", queryOne("select count(*) from pj_indicator_msg where projectid=? and type=1 and id>?", p, last));
		} finally {
			exec("delete from pj_indicator_msg where id>?", last);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}
}
