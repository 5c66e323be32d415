/*
 * Builds one project that the logged-in user may see, gives it one problem row and one risk row,
 * then checks that the problem view and the risk view each render their row. Both views are read
 * with filter 385. The checks match the HTML cells that the views print as th/td pairs.
 */
package com.galnevia.web.action.wbs;

/**
 * The project board's problem view (viewType 1, work items of entity 91) and risk view (entity 92) of the
 * projects of the chosen filter that the user may see.
 */
public class ProjectViewProblemActionTest extends ProjectTestCase {

	public void testBoardListsProblemsAndRisksOfAVisibleProject() throws Exception {
		long p = newProject("看板" + System.nanoTime() % 100000);
		exec("update pj_baseinfo set prioritytypeid=1 where projectid=?", p);
		exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) values(?,0,0,0,0)", p);
		// Grants access to the project through the access-control action, so that it is among the
		// projects the user may see, which the views list.
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "2", "idstr", "1");
		// Picks the next id, but never below 800000: an empty table gives greatest(1,800000) =
		// 800000, and a top id of 800500 gives 800501.
		long id = Long.parseLong(queryOne("select greatest(nvl(max(id),0)+1,800000) from workitem_91"));
		// Inserts a problem row with delflag 0 that is tied to the project; its name and
		// description are the texts asserted below.
		exec("insert into workitem_91(id,entityid,name,projectid,objstat,objtype,assignto,owner,departmentid,code,description,creator,createdate,delflag)"
				+ " values(?,1,'接口超时',?,1,2,1,1,1,'Q1','网关超时',1,sysdate,0)", id, p);
		// Uses the same id for the risk row; user 1 is its owner, opener and creator.
		exec("insert into workitem_92(id,entityid,name,projectid,objstat,objtype,assignto,owner,opener,closer,probability,aftereffect,timeframework,"
				+ "description,creator,opendate,closedate,createdate,delflag) values(?,1,'人员流失',?,1,1,1,1,1,0,2,1,1,'说明',1,sysdate,sysdate,sysdate,0)", id, p);

		// viewType 1 is the problem view.
		String page = get("/wbs/projectViewProblemAction.do?viewType=1&searchByFilterid=385");
		assertTrue(page, page.contains("<th>problemname</th><td>接口超时</td>") && page.contains("<th>description</th><td>网关超时</td>"));
		// viewType 2 is the risk view.
		page = get("/wbs/projectViewProblemAction.do?viewType=2&searchByFilterid=385");
		// The identifying person is shown by name rather than by id, here the name of user 1.
		assertTrue(page, page.contains("<th>title</th><td>人员流失</td>") && page.contains("<th>identifypersonName</th><td>系统管理员</td>"));
	}
}
