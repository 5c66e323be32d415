package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.WebTestCase;

/**
 * Resource types and their rates over fiscal periods (overlap refused), and a user's own rate.
 */
public class ResourceTypeAndRateTest extends WebTestCase {

	public void testTypesAndRates() throws Exception {
		login();
		int y = newFiscalYear();
		String p = "FY" + String.format("%02d", y % 100) + "-0";

		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "开发", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "DEV");
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "测试", "hoursofDay", "7.5", "hourofWeek", "37.5", "resourceTypeCode", "QA");
		String dev = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='开发'");
		assertNotNull(queryOne("select resourcetypeid from cfg_resourcetype where name='测试'"));
		// the virtual-resource page offers the saved type at once
		assertTrue(get("/wbs/initVirtualResourcePageAction.do?projectID=1").contains("<td>测试</td>"));

		post("/system/resourcetypeview/insertResourceTypeRateAction.do", "resourceTypeId", dev, "startData", p + "1", "endData", p + "2", "hourRate", "33.3");
		post("/system/resourcetypeview/insertRateForUpdateAction.do", "resourceTypeId", dev, "startData", p + "3", "endData", p + "4", "hourRate", "7.2");
		assertEquals("2", queryOne("select count(*) from res_rate where resourcetypeid=? and startyear=? and userid is null and departmentid is null", dev, y));
		assertEquals("33.3", queryOne("select hourrate from res_rate where resourcetypeid=? and startyear=? and startnumber=1", dev, y));
		assertEquals("7.2", queryOne("select hourrate from res_rate where resourcetypeid=? and startyear=? and startnumber=3", dev, y));
		String page = post("/system/resourcetypeview/insertResourceTypeRateAction.do", "resourceTypeId", dev, "startData", p + "2", "endData", p + "3", "hourRate", "90");
		assertTrue(page, page.contains("插入的时间段有重叠"));

		post("/system/resourcerate/saveResourceRateAction.do", "startData", p + "1", "endData", p + "4", "hourRate", "150",
				"resourcetypeId", dev, "type", "userid", "typeValue", "1");
		assertEquals("150", queryOne("select hourrate from res_rate where userid=1 and startyear=?", y));
		page = post("/system/resourcerate/viewResourceRateAction.do", "type", "userid", "typeValue", "1");
		assertTrue(page, page.contains(p + "4"));
	}

	/** A type's hours keep their decimals: listed as saved, and shown and stored at the system's 7.2 hours a day. */
	public void testTypeHoursKeepTheirDecimals() throws Exception {
		login();
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "设计", "hoursofDay", "7.3", "hourofWeek", "36.6", "resourceTypeCode", "DSN");
		String dsn = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='设计'");
		String page = post("/system/resourcetypeview/viewResourceTypeAction.do", "pageSize", "1000");
		assertTrue(page, page.contains("<th>hoursofDay</th><td>7.3</td>"));
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "7.2", "hourofweek", "36.7", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
		try {
			page = post("/system/resourcetypeview/getViewVOByIDAction.do", "resourceTypeId", dsn);
			assertTrue(page, page.contains("<th>hoursofDay</th><td>7.2</td>"));
			post("/system/resourcetypeview/commonsetUpdateAction.do", "resourceTypeId", dsn, "name", "设计", "resourceTypeCode", "DSN");
			assertEquals("7.2", queryOne("select hoursofday from cfg_resourcetype where resourcetypeid=?", dsn));
			assertEquals("36.7", queryOne("select hoursofweek from cfg_resourcetype where resourcetypeid=?", dsn));
		} finally {
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
		}
	}

	/** A new type takes a top-level finance account (parent 0): the shipped types hold no account, as the screen saves a type without one. */
	public void testTypeTakesTopLevelAccount() throws Exception {
		login();
		// the system's labor account is 开发人工 (a common-settings save without one stores 0, the parent of every top-level account)
		String labor = queryOne("select laborfinancetypeid from cfg_system");
		exec("update cfg_system set laborfinancetypeid=3");
		try {
			String page = post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "差旅岗", "hoursofDay", "8", "hourofWeek", "40",
					"resourceTypeCode", "TRV", "financeTypeId", "2");
			assertEquals(page, "2", queryOne("select max(financetypeid) from cfg_resourcetype where name='差旅岗' and delflag=0"));
		} finally {
			String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='差旅岗'");
			if (type != null) post("/system/resourcetypeview/delResourceTypeAction.do", "radiobutton", type);
			exec("update cfg_system set laborfinancetypeid=?", labor);
		}
	}

	/** The system log of a deleted rate names its start and end periods. */
	public void testDeletedRateIsLoggedWithItsPeriods() throws Exception {
		login();
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "运维", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "OPS");
		String ops = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='运维'");
		String rate = queryOne("select nvl(max(rateid),0)+1000 from res_rate");
		exec("insert into res_rate(rateid,resourcetypeid,startyear,startnumber,endyear,endnumber,hourrate) values(?,?,2040,2,2041,3,80)", rate, ops);
		post("/system/resourcetypeview/delResourceTypeRateAction.do", "radiobutton", rate + "-" + ops);
		assertNull(queryOne("select rateid from res_rate where rateid=?", rate));
		assertEquals("1", queryOne("select count(*) from sys_log_temp where content=?", "删除资源类型费率：运维  2040-2--2041-3"));
	}

	/** A user's own rate over the same periods does not block a rate of the user's resource type. */
	public void testUserRateDoesNotBlockItsTypesRate() throws Exception {
		login();
		int y = newFiscalYear();
		String p = "FY" + String.format("%02d", y % 100) + "-0";
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "架构", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "ARC");
		String arc = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='架构'");
		post("/system/resourcerate/saveResourceRateAction.do", "startData", p + "1", "endData", p + "4", "hourRate", "150",
				"resourcetypeId", arc, "type", "userid", "typeValue", "1");
		String page = post("/system/resourcetypeview/insertResourceTypeRateAction.do", "resourceTypeId", arc, "startData", p + "1", "endData", p + "2", "hourRate", "100");
		assertFalse(page, page.contains("插入的时间段有重叠"));
		assertEquals("100", queryOne("select hourrate from res_rate where resourcetypeid=? and userid is null and startyear=?", arc, y));
	}

	/** A department's rate without a resource type (-100) is refused over the periods of its other such rate. */
	public void testDepartmentRateWithoutTypeOverlapIsRefused() throws Exception {
		login();
		int y = newFiscalYear();
		String p = "FY" + String.format("%02d", y % 100) + "-0";
		post("/system/resourcerate/saveResourceRateAction.do", "startData", p + "1", "endData", p + "2", "hourRate", "100",
				"resourcetypeId", "-100", "type", "departmentid", "typeValue", "1");
		String page = post("/system/resourcerate/saveResourceRateAction.do", "startData", p + "2", "endData", p + "3", "hourRate", "120",
				"resourcetypeId", "-100", "type", "departmentid", "typeValue", "1");
		try {
			assertTrue(page, page.contains("插入的时间段有重叠"));
			assertEquals("100", queryOne("select hourrate from res_rate where departmentid=1 and resourcetypeid is null and startyear=?", y));
		} finally {
			exec("delete from res_rate where departmentid=1 and resourcetypeid is null and startyear=?", y);
		}
	}

	public void testDepartmentRateEditedToNoType() throws Exception {
		login();
		int y = newFiscalYear();
		String p = "FY" + String.format("%02d", y % 100) + "-0";
		post("/system/resourcerate/saveResourceRateAction.do", "startData", p + "1", "endData", p + "2", "hourRate", "100",
				"resourcetypeId", "1", "type", "departmentid", "typeValue", "1");
		String rate = queryOne("select rateid from res_rate where departmentid=1 and startyear=?", y);
		try {
			post("/system/resourcerate/updateResourceRateAction.do", "rateId", rate, "startData", p + "1", "endData", p + "2", "hourRate", "90",
					"resourcetypeId", "-100", "type", "departmentid", "typeValue", "1");
			assertEquals("90", queryOne("select hourrate from res_rate where rateid=?", rate));
			assertNull(queryOne("select resourcetypeid from res_rate where rateid=?", rate));
		} finally {
			exec("delete from res_rate where rateid=?", rate);
		}
	}

	/** A type's rate is edited (refused where it would overlap the type's other rate); a user's rate is deleted. */
	public void testTypeRateEditedAndUserRateDeleted() throws Exception {
		login();
		int y = newFiscalYear();
		String p = "FY" + String.format("%02d", y % 100) + "-0";
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "实施", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "IMP");
		String imp = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='实施'");
		post("/system/resourcetypeview/insertResourceTypeRateAction.do", "resourceTypeId", imp, "startData", p + "1", "endData", p + "2", "hourRate", "20");
		post("/system/resourcetypeview/insertResourceTypeRateAction.do", "resourceTypeId", imp, "startData", p + "4", "endData", p + "4", "hourRate", "30");
		String rate = queryOne("select rateid from res_rate where resourcetypeid=? and startyear=? and startnumber=1", imp, y);
		String page = post("/system/resourcetypeview/updateResourceTypeRateAction.do", "rateId", rate, "resourceTypeId", imp,
				"startData", p + "2", "endData", p + "3", "hourRate", "22.5");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2|3|22.5", queryOne("select concat_ws('|',startnumber,endnumber,hourrate) from res_rate where rateid=?", rate));
		page = post("/system/resourcetypeview/updateResourceTypeRateAction.do", "rateId", rate, "resourceTypeId", imp,
				"startData", p + "2", "endData", p + "4", "hourRate", "22.5");
		assertTrue(page, page.contains("插入的时间段有重叠"));
		assertEquals("3", queryOne("select endnumber from res_rate where rateid=?", rate));

		post("/system/resourcerate/saveResourceRateAction.do", "startData", p + "1", "endData", p + "4", "hourRate", "150",
				"resourcetypeId", imp, "type", "userid", "typeValue", "1");
		String user = queryOne("select rateid from res_rate where userid=1 and startyear=?", y);
		post("/system/resourcerate/delResourceRateAction.do", "radiobutton", user);
		assertNull(queryOne("select rateid from res_rate where rateid=?", user));
		assertEquals("2", queryOne("select count(*) from res_rate where resourcetypeid=? and userid is null", imp));
	}

	/** A quarterly fiscal calendar for the year after the last one, saved through the calendar screen. */
	private int newFiscalYear() throws Exception {
		String max = queryOne("select max(fiscalyear) from cfg_fiscalyearpara where delflag=0");
		int y = max == null ? 2030 : Integer.parseInt(max) + 1;
		post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "" + y, "startday", y + "-01-01", "produceyear", "1");
		return y;
	}
}
