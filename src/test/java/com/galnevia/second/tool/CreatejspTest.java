package com.galnevia.second.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * The report generator (Createjsp) started by its page second/rpttool/createjsp.jsp: a list report defined
 * in cdm_reporttool / cdm_reportcol / cdm_reportper gets its pages under second/report/; the data page
 * answers the grid's rows, the export page writes them to an .xls (AllExcel) and hands the file back.
 */
public class CreatejspTest extends WebTestCase {

	public void testGeneratedReportPages() throws Exception {
		login();
		int r = (int) (System.currentTimeMillis() % 1000000L) + 7000000;
		String name = "rptTest" + r;
		addProject(r, "报表项目甲", "CJ" + r + "a");
		addProject(r + 1, "报表项目乙", "CJ" + r + "b");
		exec("insert into cdm_reporttool(rptid,rptname,rptfilename,rpttype,datasql) values(?,'项目清单',?,1,?)", r, name,
				"select projectcode, projectname from pj_baseinfo where projectcode like 'CJ" + r + "%' $where$ order by projectcode");
		exec("insert into cdm_reportcol(rptid,sequence,zuanqu,displayname,valuename,iwidth,sformat,smethod,merger) values"
				+ "(?,1,0,'项目编号','projectcode',100,1,0,0),(?,2,0,'项目名称','projectname',0,1,0,0)", r, r);
		exec("insert into cdm_reportper(rptid,sequence,itype,displayname,valuename) values(?,1,1,'项目名称','projectname')", r);
		File xls = null;
		try {
			assertTrue(get("/second/rpttool/createjsp.jsp?rptid=" + r).contains("/second/report/" + name + "DumpExcel.jsp"));
			assertEquals("{'successProperty':true,'totalProperty':'2',root:[{projectcode:'CJ" + r + "a',projectname:'报表项目甲'},"
					+ "{projectcode:'CJ" + r + "b',projectname:'报表项目乙'}]}", get("/second/report/" + name + "Handle.jsp?start=0&limit=10").trim());
			// a name with an apostrophe is a value of the filter, not part of the SQL
			assertEquals("{'successProperty':true,'totalProperty':'0',root:[]}",
					get("/second/report/" + name + "Handle.jsp?start=0&limit=10&projectnametype=2&projectname=O%27Neil").trim());
			// the export answers "file name,path" (a file of the webapp's download/excelTemp); the page fetches the file back with method=download
			String data = get("/second/report/" + name + "DumpExcel.jsp?method=dumpExcel").trim();
			xls = new File(data.split(",")[1]);
			assertEquals(new File("src/main/webapp/download/excelTemp").getCanonicalFile(), xls.getParentFile().getCanonicalFile());
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/second/report/" + name + "DumpExcel.jsp?method=download&data="
					+ URLEncoder.encode(data, "UTF-8")).openConnection();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			for (int b; (b = in.read()) >= 0;) buf.write(b);
			byte[] bytes = buf.toByteArray();
			assertEquals("d0cf11e0", String.format("%02x%02x%02x%02x", bytes[0], bytes[1], bytes[2], bytes[3]));
			jxl.Sheet sheet = jxl.Workbook.getWorkbook(new ByteArrayInputStream(bytes)).getSheet(0);
			assertEquals("项目名称 报表项目甲 报表项目乙", sheet.getCell(1, 0).getContents() + " " + sheet.getCell(1, 1).getContents() + " "
					+ sheet.getCell(1, 2).getContents());
			// an unknown report writes no page
			assertTrue(get("/second/rpttool/createjsp.jsp?rptid=-1").contains("没有编号为-1的报表"));
		} finally {
			exec("delete from cdm_reporttool where rptid=?", r);
			exec("delete from cdm_reportcol where rptid=?", r);
			exec("delete from cdm_reportper where rptid=?", r);
			exec("delete from pj_baseinfo where projectid in (?,?)", r, r + 1);
			for (String s : new String[] { "", "Sub", "Handle", "Zuanqu", "DumpExcel" })
				new File("src/main/webapp/second/report/" + name + s + ".jsp").delete();
			if (xls != null) xls.delete();
		}
	}
}
