package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * A phase's documents (getDocumentListAction): the files of one phase (object 40202) that the user may
 * see through his project role, as a JSON page sorted as asked.
 */
public class PhaseDocumentListTest extends ProjectTestCase {

	public void testDocumentsOfThePhase() throws Exception {
		long pid = newProject("阶段文档项目");
		long phase = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0), other = newPhase(pid, "设计", 2, "2026-03-02", "2026-04-30", 0);
		exec("insert into org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, delflag) "
				+ "values (88441, '阶段文档八八', '', 4, 1, 0, 0, 0, '88441', 0)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) values (88441, 40202, 2, 1, sysdate)");
		exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 88441)", pid);
		try {
			file(pid, phase, "需求说明书.doc", 2048, "2026-02-01 10:00:00");
			file(pid, phase, "评审记录.txt", 512, "2026-02-02 10:00:00");
			file(pid, other, "设计说明书.doc", 100, "2026-03-02 10:00:00");
			String q = "/phase/getDocumentListAction.do?infoobjectid=40202&relateobjecttype=1&projectID=" + pid + "&phaseID=" + phase;

			String r = get(q + "&start=0&limit=10");
			assertTrue(r, r.startsWith("{totalProperty:2,successProperty:true,root:[{'originalFileName':'需求说明书.doc',"));
			assertTrue(r, r.contains("'fileSize':'2048'") && r.contains("'originalFileName':'评审记录.txt'") && r.contains("'uploadUserName':'系统管理员','uploadTime':'2026-02-02 10:00:00'"));
			assertFalse(r, r.contains("设计说明书"));

			// one a page, smallest first
			r = get(q + "&start=0&limit=1&sort=filesize&dir=asc");
			assertTrue(r, r.startsWith("{totalProperty:2,successProperty:true,root:[{'originalFileName':'评审记录.txt',") && !r.contains("需求说明书"));

			// the file's category is named as the dictionary screen's 文档类型 names it
			r = post("/system/paramanager/getParaListAction.do");
			assertTrue(r, r.contains("文档类型-121;"));
			post("/system/paramanager/updateParaAction.do", "ID", "121", "paraID", "-1000", "paraName", "类型甲", "paraValue", "0");
			r = get(q + "&start=0&limit=1");
			assertTrue(r, r.contains("'fileTypeID':'类型甲'"));

			// without the object type the service fails, and the list says so
			r = get("/phase/getDocumentListAction.do?start=0&limit=10&projectID=" + pid + "&phaseID=" + phase);
			assertTrue(r, r.startsWith("{successProperty:true,root:[{_errMessage:'调用错误信息!"));
		} finally {
			exec("delete from cfg_dictionarypara where paraname='类型甲'");
			reloadParameters();
			exec("delete from pj_projectaccess where roleid=88441");
			exec("delete from org_roleaccess where roleid=88441");
			exec("delete from org_role where roleid=88441");
		}
	}

	private static void file(long pid, long phase, String name, int size, String time) throws Exception {
		exec("insert into pj_fileinfo(fileinfoid, relateobjecttype, busiobjectid, infoobjectid, detailobjectid, filetypeid, filename, originalfilename, parentpath, url,"
				+ " filesize, fileversion2, stage, status, checkoutflag, remark, uploaduser, uploadtime) values (?, '1', ?, 40202, ?, '0', ?, ?, '/项目文档/阶段文档项目', '', ?, '1.0', 0, 0, 0, '', 1, ?)",
				newId("fileinfoid"), pid, phase, name, name, size, time);
	}
}
