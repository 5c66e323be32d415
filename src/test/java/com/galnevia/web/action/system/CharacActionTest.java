package com.galnevia.web.action.system;

import com.galnevia.WebTestCase;

/**
 * Project characteristics: a group, a list characteristic with its values, and the empty-value check.
 */
public class CharacActionTest extends WebTestCase {

	public void testGroupAndCharacteristicWithValues() throws Exception {
		login();
		String page = post("/system/characGroupAction.do", "characGroupID", "0", "name", "组A", "description", "d");
		assertTrue(page, page.contains("组A添加成功"));
		String groupId = queryOne("select max(characgroupid) from cfg_characgroup where name='组A'");
		page = post("/system/characAction.do", "charaID", "0", "name", "颜色", "description", "x", "dataType", "L",
				"characGroupID", groupId, "modulenName", "PROJECT",
				"characValueID", "0", "characValue", "1", "stringValue", "红",
				"characValueID", "0", "characValue", "2", "stringValue", "蓝");
		assertTrue(page, page.contains("颜色添加成功"));
		String charaId = queryOne("select max(charaid) from cfg_charac where name='颜色'");
		assertEquals("select", queryOne("select inputtype from cfg_charac where charaid=?", charaId));
		assertEquals("2", queryOne("select count(*) from cfg_characvalue where charaid=?", charaId));
		page = post("/system/initCharacAction.do", "charaID", charaId);
		assertTrue(page, page.contains("蓝"));
	}

	/** The MS Project columns the screen offers (mppField) are the MPP列名 entered on the dictionary screen (id 137). */
	public void testMppColumnsAreFilledOnTheDictionaryScreen() throws Exception {
		login();
		post("/system/paramanager/updateParaAction.do", "ID", "137", "paraID", "-1000", "paraName", "文本1", "paraValue", "pjCustomTaskText1");
		try {
			String page = post("/system/initCharacAction.do", "charaID", "0");
			page = page.substring(page.indexOf("id=\"mppField\""));
			assertTrue(page, page.substring(0, page.indexOf("</td></tr>\n")).contains("<th>name</th><td>文本1</td></tr><tr><th>paratypename</th><td>MPP_FIELD</td></tr><tr><th>value</th><td>pjCustomTaskText1</td>"));
		} finally {
			exec("delete from cfg_dictionarypara where paratypename='MPP_FIELD'");
			reloadParameters();
		}
	}

	public void testEmptyValueIsRefused() throws Exception {
		login();
		String page = post("/system/characAction.do", "charaID", "0", "name", "空值", "dataType", "L", "characGroupID", "1",
				"characValueID", "0", "characValue", "", "stringValue", "红");
		assertTrue(page, page.contains("中不允许出现空值"));
		assertNull(queryOne("select charaid from cfg_charac where name='空值'"));
	}

	public void testHundredthValueKeepsOrderInProjectPicker() throws Exception {
		login();
		post("/system/characGroupAction.do", "characGroupID", "0", "name", "组B", "description", "d");
		String groupId = queryOne("select max(characgroupid) from cfg_characgroup where name='组B'");
		java.util.List<String> p = new java.util.ArrayList<String>(java.util.Arrays.asList("charaID", "0", "name", "百值",
				"dataType", "L", "characGroupID", groupId, "modulenName", "PJ"));
		for (int i = 1; i <= 101; i++)
			p.addAll(java.util.Arrays.asList("characValueID", "0", "characValue", "" + i, "stringValue", "v" + (1000 + i)));
		assertTrue(post("/system/characAction.do", p.toArray(new String[0])).contains("百值添加成功"));
		String page = post("/wbs/initSearchProjectAction2.do", "type", "1");
		assertTrue(page, page.indexOf("v1099") < page.indexOf("v1100") && page.indexOf("v1010") > 0);
		assertEquals("0100", queryOne("select sequencekey from cfg_characvalue where characvalue='100'"));
	}

	public void testRemarkNamesTraitWithParentheses() throws Exception {
		login();
		post("/system/characGroupAction.do", "characGroupID", "0", "name", "组C", "description", "d");
		String groupId = queryOne("select max(characgroupid) from cfg_characgroup where name='组C'");
		post("/system/characAction.do", "charaID", "0", "name", "金额(万元)", "dataType", "I", "characGroupID", groupId,
				"modulenName", "PJ");
		post("/system/characAction.do", "charaID", "0", "name", "合计", "dataType", "I", "characGroupID", groupId,
				"modulenName", "PJ", "remark", "onchange=\"document.all.{金额(万元)}.value=1\"");
		String page = post("/wbs/initSearchProjectAction2.do", "type", "1");
		assertTrue(page, page.contains("document.all.charac_I_") && !page.contains("{金额(万元)}"));
		// moving the second one up puts it before the first
		String seq = "select sequencekey from cfg_charac where charaid=(select max(charaid) from cfg_charac where name=?)";
		post("/system/charac/updateCharacStructrueDownUp.do", "id", queryOne("select max(charaid) from cfg_charac where name='合计'"), "pos", "up");
		assertTrue(queryOne(seq, "合计").compareTo(queryOne(seq, "金额(万元)")) < 0);
	}

	/** A text characteristic's default value with an apostrophe stays whole in its field (the plain view escapes '&' once more). */
	public void testDefaultValueWithApostropheStaysInItsField() throws Exception {
		login();
		post("/system/characGroupAction.do", "characGroupID", "0", "name", "组D", "description", "d");
		String groupId = queryOne("select max(characgroupid) from cfg_characgroup where name='组D'");
		post("/system/characAction.do", "charaID", "0", "name", "联系人", "dataType", "S", "characGroupID", groupId,
				"modulenName", "PJ", "defaultValue", "O'Brien");
		String page = post("/wbs/initSearchProjectAction2.do", "type", "1");
		assertTrue(page, page.contains("value='O&amp;#39;Brien'"));
	}

	/** An empty characteristic group is deleted (flagged, its key cleared). */
	public void testEmptyGroupDeleted() throws Exception {
		login();
		String n = "空组" + System.currentTimeMillis() % 100000;
		post("/system/characGroupAction.do", "characGroupID", "0", "name", n, "description", "d");
		String group = queryOne("select max(characgroupid) from cfg_characgroup where name=?", n);
		String page = post("/system/delCharacAction.do", "id", group, "delType", "CG");
		assertTrue(page, page.contains("/project/system/charac/characTreeAction.do"));
		assertEquals("1", queryOne("select delflag from cfg_characgroup where characgroupid=?", group));
		assertNull(queryOne("select sequencekey from cfg_characgroup where characgroupid=?", group));
	}
}
