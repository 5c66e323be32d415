package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 资源组成员的空闲时间、未释放资源、连续空闲天数与使用状态。
 */
public class ResourceStatTest extends FinanceTestCase {

	public void testFreeTimeAndStatistics() throws Exception {
		login();
		long t = ResTeamTest.addTeam("统计资源组");
		long u = ResteamMgrTest.addUser("zl", "赵六");
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2027-12-31&teamID=" + t + "&userID=" + u);

		String page = get("/resource/showFreeresAction.do?startdate=2026-03-01&enddate=2026-03-31&flag=0&showall=1&teamID=" + t);
		assertTrue(page, page.contains("id=\"xmlTreeStr\"") && page.contains("赵六"));
		page = get("/resource/showNotReleasedResAction.do?teamID=" + t);
		assertTrue(page, page.contains("id=\"xmlTreeStr\""));
		page = get("/resource/showResRreeDayAction.do?sorttype=0&teamID=" + t);
		assertTrue(page, page.contains("id=\"maxFreeDay\"") && page.contains("赵六"));
		page = get("/resource/showResUserateAction.do?startDate=2026-03-01&endDate=2026-03-31&sorttype=0&teamID=" + t);
		assertTrue(page, page.contains("id=\"xmlTreeStr\"") && page.contains("赵六"));
		// a period before the membership leaves the member out
		assertFalse(get("/resource/showResUserateAction.do?startDate=2025-03-01&endDate=2025-03-31&sorttype=0&teamID=" + t).contains("赵六"));
		page = get("/resource/showResStatAction.do?showall=1&teamID=" + t);
		assertTrue(page, page.contains("id=\"xmlTreeStr\"") && page.contains("赵六"));
	}

	public void testAverageFreeDaysKeepsTheFraction() throws Exception {
		login();
		long t = ResTeamTest.addTeam("平均空闲组");
		get("/resource/addResourceTeamMemberAction.do?startDate=2020-01-01&endDate=2099-12-31&teamID=" + t + "&userID=" + ResteamMgrTest.addUser("kx", "空闲甲"));
		get("/resource/addResourceTeamMemberAction.do?startDate=2020-01-02&endDate=2099-12-31&teamID=" + t + "&userID=" + ResteamMgrTest.addUser("kx", "空闲乙"));
		String page = get("/resource/showResRreeDayAction.do?sorttype=0&teamID=" + t);
		assertTrue(page, page.matches("(?s).*id=\"avgFreeDay\">\\d+\\.5<.*"));
	}
}
