package com.galnevia.web.action.treeView;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.WebTestCase;

/**
 * Excel export of a tree view (treeViewRunAction?method=exportExcel): the rows the page sends are
 * written under the view's display columns into download/treeView, the first column indented by
 * tree depth and currency columns formatted. The export builds a new workbook (no template). Both exports are
 * read back through their downloads.
 */
public class TreeViewExportActionTest extends WebTestCase {

	public void testExportExcel() throws Exception {
		exec("insert into treeview_baseinfo(id, name, mainentityid, showlevel, description, viewtype) values (9977, '导出树', 1, 2, '', 0)");
		exec("insert into treeview_entitylevel(id, treeid, entityid, parentid, sequencekey, oneselflevel, relationid, fluctuaterelationid) values (9977, 9977, 1, 0, 1, 0, 0, 0)");
		exec("insert into treeview_showfield(id, treeid, name, width, sequencekey, fieldtype) values (9977, 9977, '名称', 200, 1, 1), (9978, 9977, '金额', 100, 2, 2)");
		login();
		String r = post("/org/treeView/treeViewRunAction.do", "method", "exportExcel", "treeViewID", "9977",
				"data", "[{\"id\":\"1\",\"a1\":\"root\",\"a2\":\"1234.5\"},{\"id\":\"1-2\",\"a1\":\"child\",\"a2\":\"\"}]");
		assertTrue(r, r.matches("导出树 \\d+\\.xls"));
		File xls = new File("src/main/webapp/download/treeView/" + r);
		assertTrue(xls.exists());
		// the user gets the sheet through the download
		Sheet s = Workbook.getWorkbook(new URL(BASE + "/org/treeView/treeViewRunAction.do?method=downLoadFile&fileName="
				+ URLEncoder.encode(r, "GBK")).openStream()).getSheet(0);
		xls.delete();
		assertEquals("导出树", s.getName());
		assertEquals("名称", s.getCell(0, 0).getContents());
		assertEquals("金额", s.getCell(1, 0).getContents());
		assertEquals("root", s.getCell(0, 1).getContents());
		assertEquals("1,234.50", s.getCell(1, 1).getContents());
		assertEquals("   child", s.getCell(0, 2).getContents());
		assertEquals("", s.getCell(1, 2).getContents());
	}

	/**
	 * Export of tree view definitions (treeFindViewAction?method=doPortTreeViewData): the install sheet writes
	 * each row back with its values as stored (whole ids, null, the description) and names a level's relation.
	 */
	public void testExportDefinition() throws Exception {
		exec("insert into entity_rel_entityrelation(relationid, relationname) values (9975, '导出关系')");
		exec("insert into treeview_baseinfo(id, name, mainentityid, showlevel, description, viewtype) values (9976, '定义树', 1, null, '说明', 0)");
		exec("insert into treeview_entitylevel(id, treeid, entityid, parentid, sequencekey, oneselflevel, relationid, fluctuaterelationid) values "
				+ "(9976, 9976, 1, 0, 1, 0, 0, 0), (9974, 9976, 1, 9976, 10001, 0, 9975, 0)");
		exec("insert into treeview_showfield(id, treeid, name, width, sequencekey, fieldtype) values (9976, 9976, '名称', 200, 1, '1')");
		File xls = null;
		try {
			login();
			String r = post("/treeView/treeFindViewAction.do", "method", "doPortTreeViewData", "treeID[]", "9976");
			String path = r.replaceAll(".*\"filePath\":\"([^\"]+)\".*", "$1").trim();
			xls = new File("src/main/webapp/download/" + path);
			assertTrue(xls.exists());
			Sheet s = Workbook.getWorkbook(new URL(BASE + "/treeView/treeFindViewAction.do?method=downloadTreeViewData&fileName=x.xls&filePath="
					+ URLEncoder.encode(path, "GBK")).openStream()).getSheet("install");
			StringBuilder sql = new StringBuilder();
			for (int i = 0; i < s.getRows(); i++) {
				sql.append(s.getCell(0, i).getContents()).append('\n');
			}
			assertTrue(sql.toString(), sql.indexOf("values(9976,'定义树',1,null,'说明','0');") >= 0);
			assertTrue(sql.toString(), sql.indexOf("values(9976,9976,1,0,1,0,0,0);") >= 0);
			assertTrue(sql.toString(), sql.indexOf("values(9974,9976,1,9976,10001,0,"
					+ "(select relationid from entity_rel_entityRelation where relationname = '导出关系'),0);") >= 0);
		} finally {
			exec("delete from treeview_showfield where treeid=9976");
			exec("delete from treeview_entitylevel where treeid=9976");
			exec("delete from treeview_baseinfo where id=9976");
			exec("delete from entity_rel_entityrelation where relationid=9975");
			if (xls != null) {
				xls.delete();
			}
		}
	}
}
