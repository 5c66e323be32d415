package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Self-defined reports (selfDefineReportService): a table report on the workflow entity (16), its
 * column configuration, description and rows. Reports on other entities read the entity from the
 * work-item configuration; the Excel export needs a template under report/dashboard/template/.
 */
public class SelfDefineReportActionTest extends WebTestCase {

	private static final String R = "/report/stdreport/selfDefineReportAction.do?reportId=9921&projectId=0&drillDown=0";

	public void testTableReportOnFlows() throws Exception {
		exec("insert into rpt_reginfo(rptid, id, name, description, typeid, statusid, isgroup, groupid, iscustomrpt, datatypeid, styletypeid, dataobject) "
				+ "values (9921, 9921, '流程一览', '按流程', 1, 1, 0, 0, 1, 1, 1, '16')");
		exec("insert into rpt_output(rptid, type, contents) values (9921, 0, '{count:20}')");
		exec("insert into report_entity_field(entityid, fldname, fldtype, displayname, valsql, rptid) values (16, 'flowname', 1, '流程名称', 'flowname', 9921), "
				+ "(16, 'startdate', 8, '开始日期', 'startdate', 9921), (16, 'entityid', 2, '实体', 'entityid', 9921), (16, 'objectid', 2, '对象', 'objectid', 9921), "
				+ "(16, 'flowid', 2, '流程', 'flowid', 9921), (16, 'wfid', 2, '实例', 'wfid', 9921)");
		exec("insert into rpt_usefield(rptid, entityid, fldname, displayname, type, sequence, width, sort) values (9921, 16, 'flowname', '名称', 0, 1, 120, 0), "
				+ "(9921, 16, 'startdate', '日期', 0, 2, 80, 0), (9921, 16, 'entityid', '实体', 0, 3, 0, 0), (9921, 16, 'objectid', '对象', 0, 4, 0, 0), "
				+ "(9921, 16, 'flowid', '流程', 0, 5, 0, 0), (9921, 16, 'wfid', '实例', 0, 6, 0, 0)");
		exec("insert into cfg_wf_info(entityid, flowid, flowcode, flowname, delflag) values (9921, 9921, 'F1', '请假流程', 0), (9921, 9922, 'F2', '报销流程', 0)");
		exec("insert into obj_wf_info(wfid, entityid, flowid, itemid, initperson, startdate, status, delflag) values "
				+ "(9921, 9921, 9921, 1, 1, date'2026-03-02', 1, 0), (9922, 9921, 9922, 2, 1, date'2026-03-05', 1, 0), (9923, 9921, 9922, 3, 1, date'2026-03-06', 1, 1)");
		login();
		String r = get(R + "&themethod=getReportConfig");
		assertTrue(r, r.startsWith("{\"grid\":{\"columns\":[{\"header\":\"名称\",\"width\":120,\"id\":\"flowname\",\"dataType\":1},{\"header\":\"日期\",\"width\":80,\"id\":\"startdate\",\"dataType\":8}"));
		assertEquals("{\"desc\":\"按流程\"}", get(R + "&themethod=loadRptInfo"));

		r = get(R + "&themethod=loadReportData&curPage=1");
		assertTrue(r, r.contains("{\"flowname\":\"请假流程\",\"startdate\":\"2026-03-02 00:00:00\",\"entityid\":\"9921\",\"objectid\":\"1\",\"flowid\":\"9921\",\"wfid\":\"9921\""));
		assertTrue(r, r.contains("{\"flowname\":\"报销流程\",\"startdate\":\"2026-03-05 00:00:00\"") && !r.contains("\"objectid\":\"3\""));

		// a configuration saved with a descending sort (the page sends asc/desc) lists the higher object first
		assertEquals("{success:true}", post("/system/report/rptConfigAction.do", "method", "saveTableCon", "rptid", "9921", "entityid", "16",
				"contents", "{count:20}", "nameStr", "flowname:1:N,objectid:2:O,entityid:3,flowid:4,wfid:5", "widthStr", "",
				"sortStr", "objectid:1:desc", "groupStr", "", "selectOutputType", "0"));
		r = get(R + "&themethod=loadReportData&curPage=1");
		assertTrue(r, r.indexOf("\"wfid\":\"9922\"") > 0 && r.indexOf("\"wfid\":\"9922\"") < r.indexOf("\"wfid\":\"9921\""));

		// the page to show is a number
		r = get(R + "&themethod=loadReportData&curPage=x");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}

	/** A table report on departments (6) reads the department table named by the work-item configuration; a row links to its department. */
	public void testTableReportOnDepartments() throws Exception {
		exec("insert into rpt_reginfo(rptid, id, name, typeid, statusid, isgroup, groupid, iscustomrpt, datatypeid, styletypeid, dataobject) "
				+ "values (9926, 9926, '部门一览', 1, 1, 0, 0, 1, 1, 1, '6')");
		exec("insert into rpt_output(rptid, type, contents) values (9926, 0, '{count:20}')");
		// a report field of a configured entity, with its system type as the configuration's reload reads it
		exec("insert into report_entity_field(entityid, fldname, fldtype, displayname, valsql, rptid, systype) values (6, 'departmentname', 1, '部门名称', 'departmentname', 9926, 1)");
		exec("insert into rpt_usefield(rptid, entityid, fldname, displayname, type, sequence, width, sort) values (9926, 6, 'departmentname', '名称', 0, 1, 120, 0)");
		try {
			login();
			String r = get("/report/stdreport/selfDefineReportAction.do?reportId=9926&projectId=0&drillDown=0&themethod=loadReportData&curPage=1");
			assertTrue(r, r.contains("{\"departmentname\":\"总部\",\"rpt_url\":\"/project/vframe/openWindowAction.do?winTitle=")
					&& r.contains("rightFrame=/project/org/deptInfoToolbarAction.do?objectID=6;projectID=;workItemID=1\""));
		} finally {
			exec("delete from report_entity_field where entityid=6 and rptid=9926");
		}
	}

	/** A flow row links to its instance, opened on the work item the flow runs on (its own entity and object). */
	public void testFlowRowLinksToItsInstance() throws Exception {
		exec("insert into rpt_reginfo(rptid, id, name, typeid, statusid, isgroup, groupid, iscustomrpt, datatypeid, styletypeid, dataobject) "
				+ "values (9924, 9924, '流程链接', 1, 1, 0, 0, 1, 1, 1, '16')");
		exec("insert into rpt_output(rptid, type, contents) values (9924, 0, '{count:20}')");
		// fields of their own names over the flow's columns, apart from the other reports' fields of entity 16
		exec("insert into report_entity_field(entityid, fldname, fldtype, displayname, valsql, rptid) values (16, 'LNKENT', 2, '实体', 'entityid', 9924), "
				+ "(16, 'LNKOBJ', 2, '对象', 'objectid', 9924), (16, 'LNKFLOW', 2, '流程', 'flowid', 9924), (16, 'LNKWF', 2, '实例', 'wfid', 9924)");
		exec("insert into rpt_usefield(rptid, entityid, fldname, displayname, type, sequence, width) values (9924, 16, 'LNKENT', '实体', 0, 1, 0), "
				+ "(9924, 16, 'LNKOBJ', '对象', 0, 2, 0), (9924, 16, 'LNKFLOW', '流程', 0, 3, 0), (9924, 16, 'LNKWF', '实例', 0, 4, 0)");
		exec("insert into cfg_wf_info(entityid, flowid, flowcode, flowname, delflag) values (9924, 9924, 'F4', '变更流程', 0)");
		exec("insert into obj_wf_info(wfid, entityid, flowid, itemid, initperson, startdate, status, delflag) values (9925, 9924, 9924, 5, 1, date'2026-03-02', 1, 0)");
		try {
			login();
			String r = get("/report/stdreport/selfDefineReportAction.do?reportId=9924&projectId=0&drillDown=0&themethod=loadReportData&curPage=1");
			assertTrue(r, r.contains("\"rpt_url\":\"/project/vframe/openWindowAction.do?winTitle=变更流程&topFrame=objTitle=流程实例;objName=变更流程;objType=信息;"
					+ "objIcon=wf_flow_l.gif&leftFrame=fileName=wfInsInfo;objectid=5;objecttype=9924;flowInsId=9925;flowid=9924\""));
		} finally {
			exec("delete from report_entity_field where rptid = 9924");
			exec("delete from obj_wf_info where wfid = 9925");
		}
	}

	/** A report's saved filter is offered as its query conditions, in their order; a condition not asked of the user is hidden. */
	public void testConditionsOfSavedFilter() throws Exception {
		login();
		String n = "cond" + System.currentTimeMillis() % 100000;
		assertTrue(post("/system/report/rptMgrAction.do", "method", "saveCustomRpt", "rptId", "0", "name", n, "id", "r" + n, "code", "C" + n,
				"styleTypeId", "1", "typeId", "1", "statusId", "1", "groupId", "0", "dataTypeId", "1", "selectAll", "16", "description", "d").contains("success:true"));
		String rpt = queryOne("select rptid from rpt_reginfo where name=?", n);
		// a report without a saved filter offers no conditions
		assertEquals("{\"singleColumn\":true,\"fieldList\":[]}", get("/report/stdreport/selfDefineReportAction.do?themethod=getCondition&reportId=" + rpt));
		exec("insert into report_entity_field(entityid, fldname, fldtype, displayname, valsql) values (16, 'CONDFLOW', 1, '流程名称', 'flowname'), "
				+ "(16, 'CONDSTART', 8, '开始日期', 'startdate')");
		try {
			assertEquals("{success:true}", post("/system/report/rptFilterAction.do", "method", "saveRptFilter", "rptid", rpt, "entityid", "16",
					"fldNameArr[]", "CONDSTART", "valueArr[]", "3_2026-03-01", "showJsonArr[]", "{\"text\":\"2026-03-01\"}", "isParamArr[]", "0", "sequenceArr[]", "2",
					"fldNameArr[]", "CONDFLOW", "valueArr[]", "1_1_leave", "showJsonArr[]", "{\"text\":\"leave\"}", "isParamArr[]", "1", "sequenceArr[]", "1").trim());
			assertEquals("{\"singleColumn\":true,\"entityId\":16,\"entityName\":\"流程统计\",\"fieldList\":["
					+ "{\"id\":\"CONDFLOW\",\"dspName\":\"流程名称\",\"hide\":false,\"fieldType\":1,\"data\":{\"text\":\"leave\"}},"
					+ "{\"id\":\"CONDSTART\",\"dspName\":\"开始日期\",\"hide\":true,\"fieldType\":8,\"data\":{\"text\":\"2026-03-01\"}}]}",
					get("/report/stdreport/selfDefineReportAction.do?themethod=getCondition&reportId=" + rpt));
		} finally {
			exec("delete from report_entity_field where fldname in ('CONDFLOW', 'CONDSTART')");
		}
	}

	/** The report filter offers the project types (initSifterService). */
	public void testFilterOffersProjectTypes() throws Exception {
		login();
		String r = get("/report/stdreport/initSifterAcion.do?themethod=initProjectTypes");
		assertTrue(r, r.startsWith("{\"projecttypes\":[") && r.contains("{\"id\":1,\"name\":\"一般项目\"}"));
	}
}
