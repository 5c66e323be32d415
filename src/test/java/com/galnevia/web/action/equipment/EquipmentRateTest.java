package com.galnevia.web.action.equipment;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 设备小时费率：按会计期新增、查看、删除；期间重叠与起止颠倒被拒绝。
 */
public class EquipmentRateTest extends FinanceTestCase {

	private String rate(long e, String from, String to, String hourRate) throws Exception {
		return get("/equipment/updateEquipmentRateAction.do?rateId=0&type=0&startData=" + from + "&endData=" + to
				+ "&hourRate=" + hourRate + "&typeValue=" + e);
	}

	public void testRatesByFiscalPeriod() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("费率设备池");
		long e = EquipmentRegisterTest.addEquipment(g, "示波器", "EQ-R" + g);
		assertTrue(rate(e, "2026-01", "2026-06", "12.5").contains("<title>success"));
		rate(e, "2026-07", "2026-12", "15");
		assertEquals("12.5", queryOne("select hourrate from eq_rate where equipmentid=? and startnumber=1 and endnumber=6", e));

		String page = get("/equipment/viewEquipmentRateAction.do?currentPage=1&pageSize=20&equipmentgroupID=" + g + "&typeValue=" + e);
		assertTrue(page, page.contains("id=\"resourceRateList\"") && page.contains("2026-07"));

		String r = queryOne("select rateid from eq_rate where equipmentid=? and startnumber=7", e);
		get("/equipment/delEquipmentRateAction.do?radiobutton=" + r);
		assertEquals("1", queryOne("select count(*) from eq_rate where equipmentid=? and delflag=0", e));
	}

	public void testOverlappingOrReversedPeriodsAreRefused() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("费率设备池二");
		long e = EquipmentRegisterTest.addEquipment(g, "万用表", "EQ-S" + g);
		rate(e, "2026-01", "2026-06", "10");
		assertTrue(rate(e, "2026-03", "2026-04", "11").contains("插入的时间段有重叠"));
		assertTrue(rate(e, "2026-06", "2026-08", "11").contains("插入的时间段有重叠"));
		assertTrue(rate(e, "2026-09", "2026-08", "11").contains("插入的时间中开始时间和结束时间不符"));
		assertEquals("1", queryOne("select count(*) from eq_rate where equipmentid=?", e));
	}

	/** 费率页带出设备的管理标志(委托管理为1)，记在 managerflag 名下(原名带尾随空格)。 */
	public void testRatePageShowsTheManagerFlag() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("费率设备池三");
		long e = EquipmentRegisterTest.addEquipment(g, "委托示波器", "EQ-M" + g);
		exec("update eq_equipmentinfo set managerflag=1 where equipmentid=?", e);
		String page = get("/equipment/viewEquipmentRateAction.do?currentPage=1&pageSize=20&equipmentgroupID=" + g + "&typeValue=" + e);
		assertTrue(page, page.contains("id=\"managerflag\">1<"));
	}

	/**
	 * 设备台账列出设备当日的小时费率，当日的会计期间取有效日历的期间：会计日历删除后按季重建(会计年 Y+1 自 Y-01-01 起)，
	 * 当季 40 的费率照列，已删除的期间不算。
	 */
	public void testListedRateIsTheRateOfTodaysPeriodInTheLiveCalendar() throws Exception {
		login();
		String live = queryOne("select group_concat(fiscalyearid) from cfg_fiscalyearpara where delflag=0");
		String max = queryOne("select max(fiscalyearid) from cfg_fiscalyearpara");
		java.util.Calendar now = java.util.Calendar.getInstance();
		int y = now.get(java.util.Calendar.YEAR);
		long g = EquipmentGroupTest.addGroup("当期费率设备池");
		long e = EquipmentRegisterTest.addEquipment(g, "频谱仪", "EQ-T" + g);
		try {
			get("/system/financecalendar/delFinanceCalendarAction.do");
			post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "12", "startyear", "" + y, "startday", y + "-01-01", "produceyear", "1");
			get("/system/financecalendar/delFinanceCalendarAction.do");
			post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "" + (y + 1), "startday", y + "-01-01", "produceyear", "1");
			String q = "FY" + String.format("%02d", (y + 1) % 100) + "-0" + (now.get(java.util.Calendar.MONTH) / 3 + 1);
			rate(e, q, q, "40");
			String page = get("/equipment/equipmentViewAction.do?equipmentname=&equipmentcode=&viewType=&equipmentgroupID=" + g);
			assertTrue(page, page.contains("频谱仪") && page.contains(">rate</th><td>40.0<"));
		} finally {
			exec("delete from cfg_fiscalyearpara where fiscalyearid>?", max);
			exec("update cfg_fiscalyearpara set delflag=0 where find_in_set(fiscalyearid,?)>0", live);
			reloadParameters();
		}
	}
}
