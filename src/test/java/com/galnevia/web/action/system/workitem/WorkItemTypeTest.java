package com.galnevia.web.action.system.workitem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * Custom work-item types: the seeded type 1001 is renamed, given two fields, a form with a section holding
 * them, a list view, a status bound to the form and an Excel import view, then published. Publishing is
 * refused while a mandatory field is missing from a form; once published the snapshot tables hold the
 * configuration and the Excel import template can be downloaded. The type list keeps the number order of
 * the types' sequence keys (151 before 1001).
 */
public class WorkItemTypeTest extends WebTestCase {

	public void testConfigureAndPublish() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36);
		String page = post("/system/workitem/entityAction.do", "method", "saveEntityInfo", "entityID", "1001", "entityName", "req",
				"displayName", "需求", "description", "d", "openState", "1", "autoCode", "1", "codePrefix", "REQ", "codeClass", "", "etype", "4");
		assertEquals("{totalProperty:1,success:true,root:[true]}", page.trim());
		assertEquals("需求", queryOne("select displayname from entity_info where entityid=1001"));
		page = post("/system/workitem/entityAction.do", "method", "getEntityList");
		assertTrue(page, page.contains("\"displayName\":\"需求\""));
		assertTrue(page, page.indexOf("\"entityID\":\"151\"") > 0 && page.indexOf("\"entityID\":\"151\"") < page.indexOf("\"entityID\":\"1001\""));

		String detail = "detail" + s, cost = "cost" + s, form = "newform", view = "view" + s;
		String[] field = { "method", "saveFieldInfo", "entityID", "1001", "fieldOldName", "", "requestLevel", "0", "searchable", "1",
				"description", "d", "defaultVal", "", "displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "" };
		post("/system/workitem/entityFieldAction.do", with(field, "fieldName", detail, "displayName", "详细", "dataType", "1"));
		post("/system/workitem/entityFieldAction.do", with(field, "fieldName", cost, "displayName", "费用", "dataType", "3"));
		assertEquals("1", queryOne("select mustinit from field_sel where entityid=1001 and name=?", cost));
		assertEquals("3", queryOne("select datatype from field_type where entityid=1001 and name=?", cost));

		post("/system/workitem/formAction.do", "method", "saveFormInfo", "entityID", "1001", "formName", form, "formOldName", "",
				"displayName", "新建", "description", "d", "sysType", "0");
		assertEquals("新建", queryOne("select displayname from form_info where entityid=1001 and name=?", form));
		post("/system/workitem/formAction.do", "method", "savaSectionInfo", "entityID", "1001", "formName", form, "secName", "base",
				"secOldName", "", "displayName", "基本", "description", "d", "wrapable", "1", "viewable", "1", "defaultwrap", "1",
				"sysType", "0", "sequencekey", "1");
		String[] formField = { "method", "saveFormFieldInfo", "entityID", "1001", "formName", form, "secName", "base", "secOldName", "",
				"fieldOldName", "", "description", "", "inputType", "1", "holdColNum", "1" };
		post("/system/workitem/formAction.do", with(formField, "fieldName", detail, "displayName", "详细", "lableName", "详细", "sequencekey", "1"));
		assertTrue(post("/system/workitem/formAction.do", "method", "getFormList", "entityID", "1001").contains(form));

		post("/system/workitem/entityViewAction.do", "method", "saveEntityView", "entityID", "1001", "viewName", view, "viewOldName", "",
				"description", "d", "displayName", "全部", "sysType", "0", "sortField", detail, "sortRule", "asc", "showType", "0",
				"relationID", "", "fieldArr", detail + ",10,120<P>" + cost + ",9,80", "fieldArr2", "x,y,详细<P>x,y,费用");
		assertEquals("2", queryOne("select count(*) from entity_view_field where entityid=1001 and name=?", view));
		page = get("/system/workitem/entityViewAction.do?method=getEntityViewBaseIno&entityID=1001&viewName=" + view);
		assertTrue(page, page.indexOf("<td>" + cost + "</td>") < page.indexOf("<td>" + detail + "</td>"));

		post("/system/workflow/addStatusAction.do", "name", "打开" + s, "description", "d", "statid", "-1", "objectid", "1001",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		assertTrue(post("/system/workitem/entityStateAction.do", "method", "getEntityStateList", "entityID", "1001").contains("打开" + s));
		post("/system/workitem/entityStateAction.do", "method", "saveEntityRelationForm", "entityID", "1001", "paramArr", "x,打开" + s + ",1," + form);
		assertEquals(form, queryOne("select formname from entity_stat_form where entityid=1001 and statname=?", "打开" + s));

		page = post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "1001", "type", "1");
		assertTrue(page, page.contains("字段[费用]为新建表单必选字段"));
		post("/system/workitem/formAction.do", with(formField, "fieldName", cost, "displayName", "费用", "lableName", "费用", "sequencekey", "2"));
		post("/system/workitem/entityExcelViewAction.do", "method", "saveEntityView", "entityID", "1001", "viewName", view, "viewOldName", "",
				"description", "d", "displayName", "全部", "sysType", "0", "fieldArr", detail + ",10,120,0", "fieldArr2", "x,y,详细");
		page = post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "1001", "type", "1");
		assertTrue(page, page.contains("字段[费用]为EXCEL导入模板必选字段"));
		post("/system/workitem/entityExcelViewAction.do", "method", "saveEntityView", "entityID", "1001", "viewName", view, "viewOldName", view,
				"description", "d", "displayName", "全部", "sysType", "0",
				"fieldArr", detail + ",10,120,0<P>" + cost + ",9,80,0", "fieldArr2", "x,y,详细<P>x,y,费用");
		assertEquals("2", queryOne("select count(*) from entity_excelview_field where entityid=1001 and name=?", view));
		page = get("/system/workitem/entityExcelViewAction.do?method=getEntityViewBaseIno&entityID=1001&viewName=" + view);
		assertTrue(page, page.indexOf("<td>" + cost + "</td>") > 0 && page.indexOf("<td>" + cost + "</td>") < page.indexOf("<td>" + detail + "</td>"));
		page = post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "1001", "type", "1");
		assertEquals("{success:true,root:[],msg:''}", page.trim());
		assertEquals("1", queryOne("select pubstat from entity_publish where entityid=1001"));
		assertEquals("需求", queryOne("select displayname from entity_info_his where entityid=1001"));
		assertEquals("2", queryOne("select count(*) from form_field_his where entityid=1001 and name=?", form));
		assertNotNull(queryOne("select fldname from entity_excelview_field_his where entityid=1001 and fldname=?", cost));

		page = get("/system/workitem/entityExcelViewAction.do?method=downloadTemplate&entityID=1001");
		assertTrue(page.startsWith(new String(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11 }, "GBK")));
	}

	/** Deleting a form and another form's section in one request deletes both. */
	public void testFormAndSectionDeletedTogether() throws Exception {
		login();
		exec("insert into form_info(entityid,name) values (98701,'F1'),(98701,'F2')");
		exec("insert into form_section(entityid,name,secname,sequencekey) values (98701,'F1','S1','1'),(98701,'F2','S1','1'),(98701,'F2','S2','2')");
		try {
			post("/system/workitem/formAction.do", "method", "deleteFormInfo", "formArr", "98701,F1", "secArr", "98701,F2,S1");
			assertEquals("0", queryOne("select count(*) from form_info where entityid=98701 and name='F1'"));
			assertEquals("S2", queryOne("select secname from form_section where entityid=98701"));
		} finally {
			exec("delete from form_section where entityid=98701");
			exec("delete from form_info where entityid=98701");
		}
	}

	/** A form's field editor, single and batch, shows the form's sections on the views the action names; the name checks take form and section names as written. */
	public void testFieldEditorShowsTheFormsSections() throws Exception {
		login();
		exec("insert into form_info(entityid,name) values (98703,'F1')");
		exec("insert into form_section(entityid,name,secname,sequencekey,displayname) values (98703,'F1','S1','1','基本段')");
		try {
			String f = "/system/workitem/formAction.do";
			assertEquals("{count:1,success:true}", post(f, "method", "checkFormIsExist", "entityID", "98703", "formName", "F1").trim());
			assertEquals("{count:0,success:true}", post(f, "method", "checkFormIsExist", "entityID", "98703", "formName", "f1").trim());
			assertEquals("{count:1,success:true}", post(f, "method", "checkSectionIsExist", "entityID", "98703", "formName", "F1", "secName", "S1").trim());
			assertEquals("{count:0,success:true}", post(f, "method", "checkSectionIsExist", "entityID", "98703", "formName", "F1", "secName", "s1").trim());
			assertEquals("{count:0,success:true}", post(f, "method", "checkSectionIsExist", "entityID", "98703", "formName", "f1", "secName", "S1").trim());
			String page = post("/system/workitem/formAction.do", "method", "getFieldAndSection", "entityID", "98703", "formName", "F1");
			assertEquals(page, 200, status);
			assertTrue(page, page.contains("<th>displayName</th><td>基本段</td>"));
			page = post("/system/workitem/formAction.do", "method", "getFieldAndSection", "entityID", "98703", "formName", "F1", "type", "1");
			assertEquals(page, 200, status);
			assertTrue(page, page.contains("<th>displayName</th><td>基本段</td>"));
		} finally {
			exec("delete from form_section where entityid=98703");
			exec("delete from form_info where entityid=98703");
		}
	}

	/** Two list views, and two Excel import views, whose names differ only in letter case are kept apart: saving one neither clears the other's fields nor renames it. */
	public void testViewsDifferingInCaseAreKeptApart() throws Exception {
		login();
		String[] view = { "method", "saveEntityView", "entityID", "98704", "description", "d", "sysType", "0", "sortField", "", "sortRule", "",
				"showType", "0", "relationID", "", "fieldArr2", "x,y,A" };
		try {
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "all", "viewOldName", "", "displayName", "小", "fieldArr", "f1,1,100"));
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "ALL", "viewOldName", "", "displayName", "大", "fieldArr", "f2,1,100"));
			assertEquals("2", queryOne("select count(*) from entity_view_field where entityid=98704"));
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "all", "viewOldName", "all", "displayName", "小2", "fieldArr", "f1,1,100"));
			String list = post("/system/workitem/entityViewAction.do", "method", "getEntityViewList", "entityID", "98704");
			assertTrue(list, list.contains("\"viewName\":\"ALL\",\"displayName\":\"大\"") && list.contains("\"viewName\":\"all\",\"displayName\":\"小2\""));
			String[] xl = { "method", "saveEntityView", "entityID", "98704", "viewOldName", "", "description", "d", "displayName", "x", "sysType", "0", "fieldArr2", "x,y,A" };
			post("/system/workitem/entityExcelViewAction.do", with(xl, "viewName", "all", "fieldArr", "f1,1,100,0"));
			post("/system/workitem/entityExcelViewAction.do", with(xl, "viewName", "ALL", "fieldArr", "f2,1,100,0"));
			assertEquals("f1", queryOne("select fldname from entity_excelview_field where entityid=98704 and name='all'"));
		} finally {
			exec("delete from entity_excelview_field where entityid=98704");
			exec("delete from entity_view_field where entityid=98704");
			exec("delete from entity_view where entityid=98704");
		}
	}

	/** A list view deleted (deleteEntityView) leaves with its fields; the type's other view stays listed with its own. */
	public void testListViewDeleted() throws Exception {
		login();
		String[] view = { "method", "saveEntityView", "entityID", "98705", "viewOldName", "", "description", "d", "sysType", "0", "sortField", "",
				"sortRule", "", "showType", "0", "relationID", "", "fieldArr", "f1,1,100", "fieldArr2", "x,y,A" };
		try {
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "v1", "displayName", "一"));
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "v2", "displayName", "二"));
			assertEquals("{success:true,root:[]}", post("/system/workitem/entityViewAction.do", "method", "deleteEntityView", "paramArr", "98705,v1").trim());
			assertEquals("v2", queryOne("select group_concat(name) from entity_view where entityid=98705"));
			assertEquals("v2", queryOne("select group_concat(name) from entity_view_field where entityid=98705"));
			String list = post("/system/workitem/entityViewAction.do", "method", "getEntityViewList", "entityID", "98705");
			assertTrue(list, list.startsWith("{totalProperty:1,") && list.contains("\"viewName\":\"v2\""));
		} finally {
			exec("delete from entity_view_field where entityid=98705");
			exec("delete from entity_view where entityid=98705");
		}
	}

	/** A list view renamed takes its sort along: the sort row is renamed and changed, none is left under the old name. */
	public void testRenamedViewKeepsItsSort() throws Exception {
		login();
		String[] view = { "method", "saveEntityView", "entityID", "98706", "description", "d", "displayName", "一", "sysType", "0", "sortField", "f1",
				"showType", "0", "relationID", "", "fieldArr", "f1,1,100", "fieldArr2", "x,y,A" };
		try {
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "v1", "viewOldName", "", "sortRule", "asc"));
			post("/system/workitem/entityViewAction.do", with(view, "viewName", "v2", "viewOldName", "v1", "sortRule", "desc"));
			assertEquals("v2|desc", queryOne("select group_concat(concat_ws('|',viewname,sortrule)) from entity_view_sortfield where entityid=98706"));
		} finally {
			exec("delete from entity_view_sortfield where entityid=98706");
			exec("delete from entity_view_field where entityid=98706");
			exec("delete from entity_view where entityid=98706");
		}
	}

	/** Renaming a type's status carries its own form binding along, not that of a status whose name differs only in letter case. */
	public void testStatusRenameKeepsTheOtherStatusForm() throws Exception {
		login();
		exec("insert into workprocess_stat(statid,statname,objectid,flag,delflag) values (987051,'Open',98705,0,0),(987052,'OPEN',98705,0,0)");
		try {
			post("/system/workitem/entityStateAction.do", "method", "saveEntityRelationForm", "entityID", "98705", "paramArr", "x,Open,1,fa<P>x,OPEN,1,fb");
			post("/system/workflow/addStatusAction.do", "name", "Opened", "description", "d", "statid", "987051", "objectid", "98705",
					"firperson", "2", "lastperson", "0", "startwfperson", "0");
			String page = post("/system/workitem/entityStateAction.do", "method", "getEntityStateList", "entityID", "98705");
			assertTrue(page, page.contains("<td>fb</td></tr><tr><th>statID</th><td>987052</td>"));
			assertEquals("1", queryOne("select count(*) from entity_stat_form where entityid=98705 and statname='Opened'"));
		} finally {
			exec("delete from entity_stat_form where entityid=98705");
			exec("delete from workprocess_stat where objectid=98705");
		}
	}

	/** A field just added to a type is offered to the type's Excel import view (its field_sel row is not read-only); its display name is taken as written, not in other letter case. */
	public void testNewFieldIsOfferedToTheExcelView() throws Exception {
		login();
		String f = "xl" + Long.toString(System.currentTimeMillis() % 100000, 36);
		try {
			post("/system/workitem/entityFieldAction.do", "method", "saveFieldInfo", "entityID", "1001", "fieldOldName", "", "fieldName", f,
					"displayName", "导入" + f, "dataType", "1", "requestLevel", "1", "searchable", "1", "description", "d", "defaultVal", "",
					"displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "");
			String page = get("/system/workitem/entityExcelViewAction.do?method=getEntityViewBaseIno&entityID=1001&viewName=");
			assertTrue(page, page.contains("<th>fieldName</th><td>" + f + "</td>"));
			String[] check = { "method", "checkFieldIsExist", "entityID", "1001", "fieldName", "x", "type", "1", "displayName" };
			assertEquals("{count:1,success:true}", post("/system/workitem/entityFieldAction.do", with(check, "导入" + f)).trim());
			assertEquals("{count:0,success:true}", post("/system/workitem/entityFieldAction.do", with(check, "导入" + f.toUpperCase())).trim());
		} finally {
			for (String t : new String[] { "field_sel", "field_dsp", "field_type", "field_info" })
				exec("delete from " + t + " where entityid=1001 and name=?", f);
		}
	}

	/** The seeded phase work-item types 151-155 are listed on the type screen, and 151 is switched on from it: the save answers true and the switch is kept. */
	public void testSeededPhaseTypeIsSwitchedOn() throws Exception {
		login();
		String list = post("/system/workitem/entityAction.do", "method", "getEntityList");
		for (int id = 151; id <= 155; id++)
			assertTrue(list, list.contains("\"entityID\":\"" + id + "\""));
		try {
			String page = post("/system/workitem/entityAction.do", "method", "saveEntityInfo", "entityID", "151", "entityName", "phaseworkitem151",
					"displayName", "阶段工作项1", "description", "", "openState", "1", "autoCode", "1", "codePrefix", "PW", "codeClass", "", "etype", "4");
			assertEquals("{totalProperty:1,success:true,root:[true]}", page.trim());
			assertEquals("1", queryOne("select openstat from entity_stat where entityid=151"));
		} finally {
			exec("update entity_stat set openstat=0 where entityid=151");
		}
	}

	/** The seeded milestone type (23, phaseorstep 3) names its Excel import template as a milestone, not a deliverable. */
	public void testMilestoneTemplateIsNamedMilestone() throws Exception {
		login();
		exec("insert into entity_excelview_field_his(hisver,entityid,name,fldname,displayname,mustinit,sequencekey,width) values (-1,23,'v','phasename','名称','0',1,120)");
		try {
			post("/system/workitem/entityExcelViewAction.do", "method", "exportTemplate", "entityID", "23");
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/system/workitem/entityExcelViewAction.do?method=downloadTemplate&entityID=23").openConnection();
			assertEquals("attachment;filename=" + URLEncoder.encode("里程碑导入模板.xls", "UTF-8"), c.getHeaderField("Content-Disposition"));
		} finally {
			exec("delete from entity_excelview_field_his where entityid=23");
			File dir = new File("src/main/webapp/download/entityExcelTemplate/23");
			for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	/** A work-item type is opened (getEntityInfo), and a field saved on it is listed (getFieldList) and opened (getFieldInfo). */
	public void testTypeAndFieldOpened() throws Exception {
		login();
		String f = "fo" + Long.toString(System.currentTimeMillis() % 100000, 36), a = "/system/workitem/entityFieldAction.do";
		String page = post("/system/workitem/entityAction.do", "method", "getEntityInfo", "entityID", "1001");
		assertTrue(page, page.contains("\"entityID\":\"1001\"") && page.contains("\"displayName\":\"" + queryOne("select displayname from entity_info where entityid=1001") + "\""));
		post(a, "method", "saveFieldInfo", "entityID", "1001", "fieldOldName", "", "fieldName", f, "displayName", "标记", "dataType", "1",
				"requestLevel", "0", "searchable", "1", "description", "d", "defaultVal", "", "displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "");
		try {
			page = post(a, "method", "getFieldList", "entityID", "1001");
			assertTrue(page, page.contains("\"fieldName\":\"" + f + "\",\"fieldSelectList\":[],\"sysType\":\"0\",\"displayName\":\"标记\""));
			page = post(a, "method", "getFieldInfo", "entityID", "1001", "fieldName", f);
			assertTrue(page, page.contains("published:false") && page.contains("\"fieldName\":\"" + f + "\"") && page.contains("\"displayName\":\"标记\""));
		} finally {
			exec("delete from field_type where entityid=1001 and name=?", f);
			exec("delete from field_sel where entityid=1001 and name=?", f);
			exec("delete from field_info where entityid=1001 and name=?", f);
		}
	}

	/** A form is copied with its sections (copyForm), and the copy and its section are opened (getFormInfo, getFormSectionInfo). */
	public void testFormCopiedAndOpened() throws Exception {
		login();
		String f = "fc" + Long.toString(System.currentTimeMillis() % 100000, 36), a = "/system/workitem/formAction.do";
		post(a, "method", "saveFormInfo", "entityID", "1001", "formName", f, "formOldName", "", "displayName", "原表单", "description", "d", "sysType", "0");
		post(a, "method", "savaSectionInfo", "entityID", "1001", "formName", f, "secName", "base", "secOldName", "", "displayName", "基本",
				"description", "d", "wrapable", "1", "viewable", "1", "defaultwrap", "1", "sysType", "0", "sequencekey", "1");
		try {
			assertEquals("{success:true,root:[]}", post(a, "method", "copyForm", "entityID", "1001", "formName", f, "copyName", f + "c").trim());
			assertEquals("基本|1", queryOne("select concat_ws('|',displayname,sequencekey) from form_section where entityid=1001 and name=? and secname='base'", f + "c"));
			String page = post(a, "method", "getFormInfo", "entityID", "1001", "formName", f + "c");
			assertTrue(page, page.contains("\"formName\":\"" + f + "c\"") && page.contains("\"entityID\":\"1001\""));
			page = post(a, "method", "getFormSectionInfo", "entityID", "1001", "formName", f + "c", "secName", "base");
			assertTrue(page, page.contains("\"secnNme\":\"base\"") && page.contains("\"displayName\":\"基本\""));
		} finally {
			exec("delete from form_section where entityid=1001 and name in (?,?)", f, f + "c");
			exec("delete from form_info where entityid=1001 and name in (?,?)", f, f + "c");
		}
	}

	/** A form renamed keeps a display name and description with an apostrophe, and opens under its new name. */
	public void testFormRenamedWithApostrophe() throws Exception {
		login();
		String f = "fr" + Long.toString(System.currentTimeMillis() % 100000, 36), a = "/system/workitem/formAction.do";
		post(a, "method", "saveFormInfo", "entityID", "1001", "formName", f, "formOldName", "", "displayName", "原表单", "description", "d", "sysType", "0");
		try {
			post(a, "method", "saveFormInfo", "entityID", "1001", "formName", f + "n", "formOldName", f, "displayName", "O'Neil", "description", "it's", "sysType", "0");
			assertEquals("O'Neil|it's", queryOne("select concat_ws('|',displayname,description) from form_info where entityid=1001 and name=?", f + "n"));
			assertTrue(post(a, "method", "getFormInfo", "entityID", "1001", "formName", f + "n").contains("\"displayName\":\"O'Neil\""));
		} finally {
			exec("delete from form_info where entityid=1001 and name in (?,?)", f, f + "n");
		}
	}

	/** A form's sections and fields are put in another order (updateSectionSequence, updateFieldSequence), and a field's width and another's input type changed (updateHoldColWidth). */
	public void testFormLayoutRearranged() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36), f = "fl" + s, a = "/system/workitem/formAction.do";
		post(a, "method", "saveFormInfo", "entityID", "1001", "formName", f, "formOldName", "", "displayName", "布局", "description", "d", "sysType", "0");
		for (String sec : new String[] { "s1", "s2" })
			post(a, "method", "savaSectionInfo", "entityID", "1001", "formName", f, "secName", sec, "secOldName", "", "displayName", sec,
					"description", "d", "wrapable", "1", "viewable", "1", "defaultwrap", "1", "sysType", "0", "sequencekey", sec.substring(1));
		for (String fld : new String[] { "x" + s, "y" + s })
			post(a, "method", "saveFormFieldInfo", "entityID", "1001", "formName", f, "secName", "s1", "secOldName", "", "fieldOldName", "",
					"description", "", "inputType", "1", "holdColNum", "1", "fieldName", fld, "displayName", fld, "lableName", fld, "sequencekey", fld.startsWith("x") ? "1" : "2");
		try {
			post(a, "method", "updateSectionSequence", "secParamList", "1001," + f + ",s1,2<P>1001," + f + ",s2,1");
			assertEquals("s2,s1", queryOne("select group_concat(secname order by sequencekey) from form_section where entityid=1001 and name=?", f));
			post(a, "method", "updateFieldSequence", "secParamList", "1001," + f + ",s1,x" + s + ",2<P>1001," + f + ",s1,y" + s + ",1");
			assertEquals("y" + s + ",x" + s, queryOne("select group_concat(fldname order by sequencekey) from form_field where entityid=1001 and name=?", f));
			assertEquals("{success:true,root:[]}", post(a, "method", "updateHoldColWidth", "secParamList", "1001," + f + ",s1,x" + s + ",2",
					"secParamList2", "1001," + f + ",s1,y" + s + ",3").trim());
			assertEquals("2|1,3", queryOne("select group_concat(concat_ws('|',case fldname when ? then dspcol end,inputtype) order by fldname) from form_field where entityid=1001 and name=?", "x" + s, f));
		} finally {
			exec("delete from form_field where entityid=1001 and name=?", f);
			exec("delete from form_section where entityid=1001 and name=?", f);
			exec("delete from form_info where entityid=1001 and name=?", f);
		}
	}

	/** A form's load event is saved (saveFormEventInfo), opened (getFormEventInfo) and shown switched on in the form's event list (getFormEventList). */
	public void testFormEventSavedAndOpened() throws Exception {
		login();
		String f = "fe" + Long.toString(System.currentTimeMillis() % 100000, 36), a = "/system/workitem/formAction.do";
		post(a, "method", "saveFormInfo", "entityID", "1001", "formName", f, "formOldName", "", "displayName", "事件", "description", "d", "sysType", "0");
		try {
			post(a, "method", "saveFormEventInfo", "entityID", "1001", "formName", f, "eventInfo", "init();", "openstat", "1", "type", "0");
			assertEquals("1|init();", queryOne("select concat_ws('|',openstat,eventinfo) from form_event where entityid=1001 and name=? and eventid=0", f));
			String page = post(a, "method", "getFormEventInfo", "entityID", "1001", "formName", f, "type", "0");
			assertTrue(page, page.contains("\"eventInfo\":\"init();\"") && page.contains("\"openstat\":\"1\""));
			page = post(a, "method", "getFormEventList", "entityID", "1001", "formName", f);
			assertTrue(page, page.contains("{'eventID':'0','openstat':'1'},{'eventID':'1','openstat':'0'}"));
		} finally {
			exec("delete from form_event where entityid=1001 and name=?", f);
			exec("delete from form_info where entityid=1001 and name=?", f);
		}
	}

	/** The opened types list (getOpenedEntityList) holds an opened type of the free range, not a closed one nor an opened one outside the platform's types. */
	public void testOpenedTypesListed() throws Exception {
		login();
		String out = queryOne("select greatest(nvl(max(entityid),0),3000)+1000 from entity_info");
		try {
			for (String id : new String[] { "1890", "1891", out })
				exec("insert into entity_info(entityid,etype,name,displayname,systype,sequencekey,autocode,delflag) values(?,4,?,'x',0,?,0,0)", id, "op" + id, id);
			exec("insert into entity_stat(entityid,openstat) values(1890,1),(1891,0),(?,1)", out);
			String page = post("/system/workitem/entityAction.do", "method", "getOpenedEntityList");
			assertTrue(page, page.contains("\"entityID\":\"1890\"") && page.contains("\"entityID\":\"1001\""));
			assertFalse(page, page.contains("\"entityID\":\"1891\"") || page.contains("\"entityID\":\"" + out + "\""));
		} finally {
			exec("delete from entity_stat where entityid in (1890,1891,?)", out);
			exec("delete from entity_info where entityid in (1890,1891,?)", out);
		}
	}

	/** A list field saved with its options; they are read with the field's default (getFieldSelect), those of another field are not. */
	public void testFieldOptionsListed() throws Exception {
		login();
		String f = "fs" + Long.toString(System.currentTimeMillis() % 100000, 36);
		exec("insert into field_list(entityid,name,intval,dspval) values(1001,?,'3','Other')", f + "x");
		try {
			// a list field saved with its options (its old options are deleted first)
			post("/system/workitem/entityFieldAction.do", "method", "saveFieldInfo", "entityID", "1001", "fieldOldName", "", "fieldName", f,
					"displayName", f, "dataType", "11", "requestLevel", "1", "searchable", "1", "description", "d", "defaultVal", "2",
					"displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "a,1,High<p>b,2,Low");
			assertEquals("2", queryOne("select count(*) from field_list where entityid=1001 and name=?", f));
			String page = post("/system/workitem/entityFieldAction.do", "method", "getFieldSelect", "entityID", "1001", "fieldName", f);
			assertTrue(page, page.contains("{\"displayVal\":\"High\",\"defaultVal\":\"2\",\"fieldName\":\"" + f + "\",\"inputVal\":\"1\"")
					&& page.contains("\"displayVal\":\"Low\"") && !page.contains("Other"));
		} finally {
			exec("delete from field_list where entityid=1001 and name in (?,?)", f, f + "x");
			for (String t : new String[] { "field_sel", "field_dsp", "field_type", "field_info" })
				exec("delete from " + t + " where entityid=1001 and name=?", f);
		}
	}

	/** A form field is found in its form (checkSectionFieldIsExist), and its change event is saved, opened (getFormFieldEventInfo) and shown switched on (getFormFieldEventList). */
	public void testFormFieldEventSavedAndOpened() throws Exception {
		login();
		String f = "ff" + Long.toString(System.currentTimeMillis() % 100000, 36), a = "/system/workitem/formAction.do";
		post(a, "method", "saveFormInfo", "entityID", "1001", "formName", f, "formOldName", "", "displayName", "字段事件", "description", "d", "sysType", "0");
		post(a, "method", "savaSectionInfo", "entityID", "1001", "formName", f, "secName", "s1", "secOldName", "", "displayName", "s1",
				"description", "d", "wrapable", "1", "viewable", "1", "defaultwrap", "1", "sysType", "0", "sequencekey", "1");
		post(a, "method", "saveFormFieldInfo", "entityID", "1001", "formName", f, "secName", "s1", "secOldName", "", "fieldOldName", "",
				"description", "", "inputType", "1", "holdColNum", "1", "fieldName", "memo", "displayName", "memo", "lableName", "memo", "sequencekey", "1");
		try {
			String[] check = { "method", "checkSectionFieldIsExist", "entityID", "1001", "secName", "s1" };
			assertEquals("{count:1,success:true}", post(a, with(check, "formName", f, "fieldName", "memo")).trim());
			assertEquals("{count:0,success:true}", post(a, with(check, "formName", f, "fieldName", "other")).trim());
			assertEquals("{count:0,success:true}", post(a, with(check, "formName", f + "x", "fieldName", "memo")).trim());
			post(a, "method", "saveFormFieldEventInfo", "entityID", "1001", "formName", f, "fieldName", "memo", "eventInfo", "check();", "openstat", "1", "type", "0");
			String page = post(a, "method", "getFormFieldEventInfo", "entityID", "1001", "formName", f, "fieldName", "memo", "type", "0");
			assertTrue(page, page.contains("\"eventID\":\"0\",\"eventInfo\":\"check();\",\"fieldName\":\"memo\"") && page.contains("\"openstat\":\"1\""));
			page = post(a, "method", "getFormFieldEventList", "entityID", "1001", "formName", f, "fieldName", "memo");
			assertTrue(page, page.contains("{'eventID':'0','openstat':'1'}"));
			page = post(a, "method", "getFormFieldEventList", "entityID", "1001", "formName", f, "fieldName", "other");
			assertTrue(page, page.contains("{'eventID':'0','openstat':'0'}"));
		} finally {
			exec("delete from form_field_event where entityid=1001 and name=?", f);
			exec("delete from form_field where entityid=1001 and name=?", f);
			exec("delete from form_section where entityid=1001 and name=?", f);
			exec("delete from form_info where entityid=1001 and name=?", f);
		}
	}

	/** The change matrix of a type: a change from Open to Fixed stands in the cell of that row and column, only for the types it belongs to. */
	public void testChangeMatrix() throws Exception {
		login();
		for (String s : new String[] { "Open", "Fixed" })
			post("/system/workflow/addStatusAction.do", "name", s, "description", "d", "statid", "-1", "objectid", "98707",
					"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String open = queryOne("select statid from workprocess_stat where objectid=98707 and statname='Open'");
		String fixed = queryOne("select statid from workprocess_stat where objectid=98707 and statname='Fixed'");
		for (String t : new String[] { "Bug", "Idea" })
			post("/system/workflow/addTypeAction.do", "name", t, "description", "d", "defaultstatid", open, "classid", "0", "objectid", "98707");
		String bug = queryOne("select classid from workprocess where objectid=98707 and classname='Bug'");
		String idea = queryOne("select classid from workprocess where objectid=98707 and classname='Idea'");
		post("/system/workflow/addVariAction.do", "name", "Fix", "description", "d", "startstatid", open, "arrivestatid", fixed,
				"variid", "0", "objectid", "98707", "typeid", bug);
		String page = get("/system/workitem/entityStateAction.do?method=getVariMatrixDiagram&entityID=98707&classID=" + bug);
		assertTrue(page, page.contains("<tr><th>01</th><td><table border=\"1\"><tr><td><table border=\"1\"><tr><th>variid</th>")
				&& page.contains("<th>variname</th><td>Fix</td>") && page.contains("<tr><th>10</th><td><table border=\"1\"></table>")
				&& page.contains("<th>" + idea + "</th><td>Idea</td>"));
		page = get("/system/workitem/entityStateAction.do?method=getVariMatrixDiagram&entityID=98707&classID=" + idea);
		assertTrue(page, page.contains("<th>statName</th><td>Fixed</td>") && !page.contains("Fix</td>"));
	}
}
