package com.galnevia.web.action.wbs.risk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The Excel export of a project's risks and the import of that file into another project.
 */
public class RiskExcelTest extends RecordTestSupport {

	/** The exported risks are imported into another project, a free-text characteristic (T) with its text as a fixed string's (S). */
	public void testExportAndImportRisks() throws Exception {
		String t = riskCharac("组X", "风险备注", "T");
		try {
			exportAndImport(t);
		} finally {
			dropCharac(t);
		}
	}

	/** A characteristic of risks of the given data type in a new group of its own; its id. */
	private String riskCharac(String group, String name, String dataType) throws Exception {
		post("/system/characGroupAction.do", "characGroupID", "0", "name", group, "description", "d");
		String g = queryOne("select max(characgroupid) from cfg_characgroup where name=?", group);
		post("/system/characAction.do", "charaID", "0", "name", name, "dataType", dataType, "isMulti", "0", "characGroupID", g, "modulenName", "RISK");
		return queryOne("select charaid from cfg_charac where name=?", name);
	}

	private void dropCharac(String id) throws Exception {
		exec("delete from cfg_characgroup where characgroupid=(select characgroupid from cfg_charac where charaid=?)", id);
		exec("delete from cfg_charac where charaid=?", id);
	}

	private void exportAndImport(String t) throws Exception {
		for (String title : new String[] { "服务器交付延迟", "需求频繁变更" })
			post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", title, "description", "说明",
					"riskprobabilityid", "2", "effect", "3", "dealstrategy", "规避", "dealstep", "步骤",
					"principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "1", "charac_T_" + t + "_0", "外包方" + title);

		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/risk/exportRiskinfoAction.do?projectid=" + projectid).openConnection();
		assertTrue(c.getHeaderField("Content-Disposition"), c.getHeaderField("Content-Disposition").endsWith(".xls"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) file.write(b, 0, n);
		in.close();
		Sheet sheet = Workbook.getWorkbook(new java.io.ByteArrayInputStream(file.toByteArray())).getSheet(0);
		assertEquals("风险标题", sheet.getCell(0, 0).getContents());
		assertEquals("中", sheet.getCell(5, 1).getContents());
		assertEquals(3, sheet.getRows());

		String source = projectid;
		setUp();
		upload("/wbs/risk/importRiskAction.do", "risks.xls", file.toByteArray(), "projectID", projectid, "type", "1");
		assertEquals(200, status);
		assertFalse(source.equals(projectid));
		assertEquals(2, count("select count(*) from pj_riskinfo where projectid=?", projectid));
		assertEquals("2", queryOne("select riskprobabilityid from pj_riskinfo where projectid=? and title='需求频繁变更'", projectid));
		assertEquals("1", queryOne("select principalid from pj_riskinfo where projectid=? and title='需求频繁变更'", projectid));
		assertEquals("外包方需求频繁变更", queryOne("select stringvalue from pj_riskcharac c, pj_riskinfo r where c.riskid=r.riskid and projectid=? and title='需求频繁变更'", projectid));
	}

	/** Risks closed with the dictionary's closed state (已关闭) are exported with the open ones; none is dropped. */
	public void testExportHoldsTheClosedRisks() throws Exception {
		String closed = queryOne("select paravalue from cfg_dictionarypara where paratypename='PJ_RISK_STATUS' and description='已关闭状态'");
		String[][] risks = { { "开放风险", "1" }, { "关闭风险甲", closed }, { "关闭风险乙", closed } };
		for (int i = 0; i < risks.length; i++)
			exec("insert into pj_riskinfo(riskid,projectid,title,risktype,riskstateid,riskprobabilityid,effect,identifydate,delflag,subscribeflag,principalid,identifyperson,closepersonid,aftereffectid,modifyperson)"
					+ " values(?,?,?,1,?,1,5,sysdate,0,0,1,1,0,1,1)", Integer.parseInt(projectid) * 10 + i, projectid, risks[i][0], risks[i][1]);
		InputStream in = new URL(BASE + "/wbs/risk/exportRiskinfoAction.do?projectid=" + projectid).openConnection().getInputStream();
		Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
		in.close();
		assertEquals(4, sheet.getRows());
		assertEquals("开放风险", sheet.getCell(0, 1).getContents());
		assertEquals("关闭风险乙", sheet.getCell(0, 3).getContents());
	}

	/** The publish state (发布状态) is read from the publish flags the export writes it from (PJ_RISK_SUBSCRIBEFLAG); a risk state's name there is no publish flag. */
	public void testPublishStateIsReadAsAPublishFlag() throws Exception {
		importRow(new String[] { "发布状态风险", "说明", "", "2025-03-04", "系统管理员", "高", "较大", "7", "长期", "", "步骤", "跟踪", "系统管理员", "跟踪",
				"", "", "", "", "", "", "", "" });
		assertEquals("2", queryOne("select riskstateid from pj_riskinfo where projectid=? and title='发布状态风险'", projectid));
		assertEquals("0", queryOne("select subscribeflag from pj_riskinfo where projectid=? and title='发布状态风险'", projectid));
	}

	/** A closed risk's close date and closer (columns 16 and 17) are imported as the screen's close writes them, so the list's close-date filter finds it; dates typed in Excel (date cells) keep their day. */
	public void testImportKeepsTheCloseDate() throws Exception {
		importRow(new String[] { "已关闭风险", "说明", "", "2025-03-04", "系统管理员", "高", "较大", "7", "长期", "", "步骤", "已关闭", "系统管理员", "",
				"", "", "2025-03-20", "系统管理员", "", "", "", "" });
		assertEquals("1", queryOne("select closepersonid from pj_riskinfo where projectid=? and title='已关闭风险'", projectid));
		assertEquals("2025-03-04", queryOne("select to_char(identifydate,'yyyy-mm-dd') from pj_riskinfo where projectid=? and title='已关闭风险'", projectid));
		String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1", "viewType", "searchRiskfirst",
				"closedDate", "3", "date5", "2025-03-20");
		assertTrue(page, page.contains("成功查询1条记录"));
	}

	/** A member who may see the open risks (40501) but not the subscribers' (40418) exports the risks his list shows, not the others. */
	public void testExportHoldsOnlyTheRisksTheMemberMaySee() throws Exception {
		exec("update pj_baseinfo set currentstatus=978 where projectid=?", projectid);
		exec("insert into workprocess_access(objectid,accessid,domainid,flag) values(1,978,40501,2)");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9784,'风险导出',1,0,0,0,0,'9784',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9784,40501,1)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9784,'风险导出人','rx9784',?,'RX9784',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("rx9784"));
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,9784,9784)", projectid);
		try {
			for (int i = 0; i < 3; i++)
				exec("insert into pj_riskinfo(riskid,projectid,title,risktype,riskstateid,riskprobabilityid,effect,identifydate,delflag,subscribeflag,principalid,identifyperson,closepersonid,aftereffectid,modifyperson)"
						+ " values(?,?,?,1,1,1,5,sysdate,0,?,1,1,0,1,1)", Integer.parseInt(projectid) * 10 + i, projectid, "风险" + i, i / 2);
			assertEquals("success", post("/loginAction.do", "loginName", "rx9784", "password", "rx9784").trim());
			String page = post("/wbs/risk/viewRiskAction.do", "projectid", projectid, "typeID", "1");
			assertTrue(page, page.contains("风险1") && !page.contains("风险2"));
			InputStream in = new URL(BASE + "/wbs/risk/exportRiskinfoAction.do?projectid=" + projectid).openConnection().getInputStream();
			Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
			in.close();
			assertEquals(3, sheet.getRows());
			assertEquals("风险1", sheet.getCell(0, 2).getContents());
		} finally {
			exec("delete from pj_projectaccess where userid=9784");
			exec("delete from org_userinfo where userid=9784");
			exec("delete from org_roleaccess where roleid=9784");
			exec("delete from org_role where roleid=9784");
			exec("delete from workprocess_access where accessid=978");
		}
	}
	/** The risk types (风险类别), strategies (应对策略) and publish states (发布状态) are filled on the dictionary screen; the export names them and the import maps the names back. */
	public void testRiskTypeAndStrategyComeFromTheDictionaryScreen() throws Exception {
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("风险类别-109;应对策略-110;发布状态-119;"));
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "109", "paraID", "-1000", "paraName", "类别甲", "paraValue", "7");
			post("/system/paramanager/updateParaAction.do", "ID", "110", "paraID", "-1000", "paraName", "策略甲", "paraValue", "7");
			post("/system/paramanager/updateParaAction.do", "ID", "119", "paraID", "-1000", "paraName", "订阅甲", "paraValue", "1");
			post("/wbs/risk/insertRiskAction.do", "projectid", projectid, "title", "类别风险", "description", "说明", "riskType", "7", "riskprobabilityid", "2",
					"effect", "3", "dealstrategy", "7", "dealstep", "步骤", "principalid", "1", "riskstateid", "1", "afterEffectID", "1", "timeFrameWork", "1");
			exec("update pj_riskinfo set subscribeflag=1 where projectid=? and title='类别风险'", projectid);
			InputStream in = new URL(BASE + "/wbs/risk/exportRiskinfoAction.do?projectid=" + projectid).openConnection().getInputStream();
			Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
			in.close();
			assertEquals("类别甲", sheet.getCell(2, 1).getContents());
			assertEquals("策略甲", sheet.getCell(9, 1).getContents());
			assertEquals("订阅甲", sheet.getCell(13, 1).getContents());
			importRow(new String[] { "导入类别风险", "说明", "类别甲", "2025-03-04", "系统管理员", "高", "较大", "7", "长期", "策略甲", "步骤", "跟踪", "系统管理员", "订阅甲",
					"", "", "", "", "", "", "", "" });
			assertEquals("7 7 1", queryOne("select concat(risktype,' ',dealstrategy,' ',subscribeflag) from pj_riskinfo where projectid=? and title='导入类别风险'", projectid));
		} finally {
			exec("delete from cfg_dictionarypara where paraname in ('类别甲','策略甲','订阅甲')");
			reloadParameters();
		}
	}

	/** A risk imported with a principal's name goes to the live user of that name as written, not to a deleted user who had it nor to one whose name differs in letter case. */
	public void testImportTakesTheLiveUserOfTheName() throws Exception {
		String live = liveNamesake("重名负责人", "DUPNAME");
		importRow(new String[] { "重名风险", "说明", "", "2025-03-04", "系统管理员", "高", "较大", "7", "长期", "", "步骤", "已关闭", "重名负责人", "",
				"", "", "2025-03-20", "系统管理员", "", "", "", "" });
		assertEquals(live, queryOne("select principalid from pj_riskinfo where projectid=? and title='重名风险'", projectid));
		// a name differing only in letter case is another user's
		String s = Long.toString(System.currentTimeMillis() % 100000, 36);
		liveNamesake("Case" + s, "CSA" + s);
		String upper = liveNamesake("CASE" + s, "CSB" + s);
		importRow(new String[] { "大写风险", "说明", "", "2025-03-04", "系统管理员", "高", "较大", "7", "长期", "", "步骤", "已关闭", "CASE" + s, "",
				"", "", "2025-03-20", "系统管理员", "", "", "", "" });
		assertEquals(upper, queryOne("select principalid from pj_riskinfo where projectid=? and title='大写风险'", projectid));
	}

	/** A date characteristic (D) typed as a date in Excel, a date cell, keeps its day. */
	public void testImportKeepsADateCharacteristic() throws Exception {
		String d = riskCharac("组D", "风险日期", "D");
		try {
			importRow(new String[] { "日期特性风险", "说明", "", "2025-03-04", "系统管理员", "高", "较大", "7", "长期", "", "步骤", "跟踪", "系统管理员", "",
					"", "", "", "", "2025-03-10", "", "", "", "" }, "风险日期");
			assertEquals("2025-03-10", queryOne("select to_char(datetimevalue,'yyyy-mm-dd') from pj_riskcharac c, pj_riskinfo r where c.riskid=r.riskid and projectid=? and characid=?", projectid, d));
		} finally {
			dropCharac(d);
		}
	}

	/** Imports a sheet of one risk row (the export's columns) into the project; a date as Excel keeps a typed one, a date cell. Characteristic columns from 18 on are headed by the names given. */
	private void importRow(String[] row, String... traits) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("风险", 0);
		for (int c = 0; c < row.length; c++) {
			sheet.addCell(new Label(c, 0, c >= 18 && c - 18 < traits.length ? traits[c - 18] : "h" + c));
			sheet.addCell(row[c].matches("\\d{4}-\\d\\d-\\d\\d") ? new DateTime(c, 1, java.sql.Date.valueOf(row[c]), new WritableCellFormat(DateFormats.FORMAT1))
					: new Label(c, 1, row[c]));
		}
		book.write();
		book.close();
		upload("/wbs/risk/importRiskAction.do", "risks.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
	}
}
