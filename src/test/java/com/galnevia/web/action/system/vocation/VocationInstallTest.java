package com.galnevia.web.action.system.vocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.galnevia.WebTestCase;

/**
 * Industry components: the list of installed components, a package with two simple objects is installed,
 * an uploaded package without package.xml is refused before anything is installed, a component's licence is removed, and its data is exported (also for an upgrade).
 */
public class VocationInstallTest extends WebTestCase {

	public void testListAndRefusedPackage() throws Exception {
		login();
		String page = post("/system/vocation/vocationListDataAction.do", "start", "0", "limit", "10");
		assertTrue(page, page.contains("successProperty:true"));
		String before = queryOne("select count(*) from vocation_info_rec");
		page = upload("/system/vocation/installVocationAction.do", "component.jar", packageWithoutXml(), "fromType", "install");
		assertTrue(page, page.contains("安装包中没有package.xml"));
		assertEquals(before, queryOne("select count(*) from vocation_info_rec"));
	}

	/** A package uploaded under a name without extension is unpacked and checked as a .jar is. */
	public void testPackageWithoutExtensionIsChecked() throws Exception {
		login();
		String page = upload("/system/vocation/installVocationAction.do", "component", packageWithoutXml(), "fromType", "install");
		assertTrue(page, page.contains("安装包中没有package.xml"));
	}

	/** An uninstall that is refused (no installed component) leaves installing open. */
	public void testRefusedUninstallKeepsInstallOpen() throws Exception {
		login();
		assertEquals("1", get("/system/vocation/unInstallVocationAction.do?id=930999").trim());
		String page = upload("/system/vocation/installVocationAction.do", "component.jar", packageWithoutXml(), "fromType", "install");
		assertTrue(page, page.contains("安装包中没有package.xml"));
	}

	/** A package naming an object already in use is refused, and installing stays open (it stayed marked as running). */
	public void testPackageWithTakenObjectKeepsInstallOpen() throws Exception {
		login();
		exec("insert into entity_table(entityid,maintable) values(2589,'simpobj_2589')");
		try {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(zip);
			z.putNextEntry(new ZipEntry("package.xml"));
			z.write(("<Package code=\"9386\" name=\"v9386\" displayname=\"v9386\" description=\"d\" upgrade=\"0\" ismergestruts=\"1\">"
					+ "<Version name=\"1.0\"><Dependents><vp>1.0</vp></Dependents></Version><Contents><Content id=\"2589\" name=\"e2589\" datatype=\"8\"/></Contents>"
					+ "<Navigation><configpage></configpage></Navigation></Package>").getBytes("UTF-8"));
			z.close();
			String page = upload("/system/vocation/installVocationAction.do", "component.jar", zip.toByteArray(), "fromType", "install");
			assertTrue(page, page.contains("的对象已经被占用"));
			page = upload("/system/vocation/installVocationAction.do", "component.jar", packageWithoutXml(), "fromType", "install");
			assertTrue(page, page.contains("安装包中没有package.xml"));
		} finally {
			exec("delete from entity_table where entityid=2589");
		}
	}

	/** The component grid shows one page of components and counts them all. */
	public void testListPages() throws Exception {
		login();
		try {
			for (int i = 1; i <= 7; i++)
				exec("insert into vocation_info(id,code,name,displayname,description,version) values(?,?,?,?,'d','1.0')", -9886000 + i - 8, "c" + i, "vocpage" + i, "vocpage" + i);
			// the 4th component's description has a line break, which the grid keeps as \r\n
			exec("update vocation_info set description=? where id=?", "line one\r\nline two", -9886004);
			// the grid's second page of 3: the 4th to 6th components, and the number of components
			String page = post("/system/vocation/vocationListDataAction.do", "start", "3", "limit", "3");
			assertTrue(page, page.startsWith("{totalProperty:" + queryOne("select count(*) from vocation_info") + ",")
					&& page.contains("'vocpage4'") && page.contains("'vocpage6'") && !page.contains("'vocpage3'") && !page.contains("'vocpage7'")
					&& page.contains("description:'line one\\r\\nline two'"));
		} finally {
			exec("delete from vocation_info where id between -9886007 and -9886001");
		}
	}

	/** Removing a component's licence takes its functions away. */
	public void testLicenceRemoved() throws Exception {
		login();
		exec("insert into vocation_info(id,code,name) values(930801,'V9308','工程行业')");
		exec("insert into org_functioncomponent(componentid,componentname,componenttype,delflag) values(930811,'工程管理',930801,0)");
		try {
			String page = post("/system/vocation/delVocationLicAction.do", "id", "930801", "code", "V9308");
			assertTrue(page, page.contains("\"success\":true"));
			assertEquals("1", queryOne("select delflag from org_functioncomponent where componentid=930811"));
		} finally {
			exec("delete from org_functioncomponent where componentid=930811");
			exec("delete from vocation_info where id=930801");
		}
	}

	/** A component's configuration data is exported to a file that can be downloaded. */
	public void testDataExported() throws Exception {
		login();
		exec("insert into vocation_info(id,code,name,version) values(930901,'V9309','v9309','1.0')");
		File dir = new File(System.getProperty("pmcenter.config.file", "src/main/webapp/WEB-INF/systemconfig.xml")).getParentFile();
		try {
			String page = post("/system/vocation/dataExpNImpAction.do", "method", "exportDatas", "id", "930901");
			assertTrue(page, page.contains("\"success\":true") && page.contains("exportdatav9309.vp"));
			assertTrue(get("/download/vocation/exportdata/exportdatav9309.vp").contains("version:1.0"));
		} finally {
			exec("delete from vocation_info where id=930901");
			new File(dir, "exportdatav9309.vp").delete();
			new File(dir, "exportv9309.log").delete();
		}
	}

	/** An upgrade's data export holds only the objects added since the version the install snapshotted. */
	public void testUpgradeDataExported() throws Exception {
		login();
		exec("insert into vocation_info(id,code,name,version) values(930902,'V9310','v9310','1.1')");
		exec("insert into vocation_entity(id,entityid) values(930902,2591)");
		exec("insert into vocation_entity(id,entityid) values(930902,2592)");
		File dir = new File(System.getProperty("pmcenter.config.file", "src/main/webapp/WEB-INF/systemconfig.xml")).getParentFile();
		try {
			exec("insert into vocation_entity_his_ver(id,entityid,version) values(930902,2591,'1.0')");
			String page = post("/system/vocation/dataExpNImpAction.do", "method", "exportDatas", "id", "930902", "isUpt", "true", "fromVer", "1.0");
			assertTrue(page, page.contains("\"success\":true"));
			String data = get("/download/vocation/exportdata/exportdatav9310.vp");
			assertTrue(data, data.contains("entityid in (-999,2592)"));
		} finally {
			exec("delete from vocation_info where id=930902");
			exec("delete from vocation_entity where id=930902");
			exec("delete from vocation_entity_his_ver where id=930902");
			new File(dir, "exportdatav9310.vp").delete();
			new File(dir, "exportv9310.log").delete();
		}
	}

	/** The exported rows hold their numbers as stored: ids without ".0", an empty number as null. */
	public void testDataExportedNumbers() throws Exception {
		login();
		exec("insert into vocation_info(id,code,name,version) values(930903,'V9311','v9311','1.0')");
		exec("insert into vocation_entity(id,entityid) values(930903,9311)");
		exec("insert into entity_info(entityid,etype,name) values(9311,1,'e9311')");
		File dir = new File(System.getProperty("pmcenter.config.file", "src/main/webapp/WEB-INF/systemconfig.xml")).getParentFile();
		try {
			String page = post("/system/vocation/dataExpNImpAction.do", "method", "exportDatas", "id", "930903");
			assertTrue(page, page.contains("\"success\":true"));
			String data = get("/download/vocation/exportdata/exportdatav9311.vp");
			assertTrue(data, data.contains("values(9311,1,'e9311',NULL,NULL,null,"));
		} finally {
			exec("delete from vocation_info where id=930903");
			exec("delete from vocation_entity where id=930903");
			exec("delete from entity_info where entityid=9311");
			new File(dir, "exportdatav9311.vp").delete();
			new File(dir, "exportv9311.log").delete();
		}
	}

	/** An install left running (or failed) is stopped: it is marked stopped and answered 0; one not running is answered 1 and kept. */
	public void testStopInstall() throws Exception {
		login();
		long id = Long.parseLong(queryOne("select nvl(max(id),0)+1000 from vocation_info_rec"));
		exec("insert into vocation_info_rec(id,installstat) values(?,0),(?,1)", id, id + 1);
		try {
			assertEquals("0", get("/system/vocation/stopInstallVocationAction.do?id=" + id).trim());
			assertEquals("2", queryOne("select installstat from vocation_info_rec where id=?", id));
			assertEquals("1", get("/system/vocation/stopInstallVocationAction.do?id=" + (id + 1)).trim());
			assertEquals("1", queryOne("select installstat from vocation_info_rec where id=?", id + 1));
		} finally {
			exec("delete from vocation_info_rec where id in (?,?)", id, id + 1);
		}
	}

	/** An installed component is uninstalled: its functions, its records and the unused self-made menu icons go. */
	public void testUninstallRemovesTheComponent() throws Exception {
		login();
		exec("insert into vocation_info_rec(id,installstat) values(930960,1)");
		exec("insert into vocation_info(id,code,name) values(930960,'V9396','卸载行业')");
		exec("insert into vocation_components(vocationid,componentid,ismanagecom) values(930960,930961,0)");
		exec("insert into org_functioncomponent(componentid,componentname,delflag) values(930961,'卸载构件',0)");
		exec("insert into navigation_icon(id,isselfdefining,url) values(930962,1,'x.png')");
		try {
			assertEquals("0", get("/system/vocation/unInstallVocationAction.do?id=930960").trim());
			for (int i = 0; i < 50 && queryOne("select id from vocation_info where id=930960") != null; i++)
				Thread.sleep(200);
			assertNull(queryOne("select id from vocation_info_rec where id=930960"));
			assertNull(queryOne("select componentid from org_functioncomponent where componentid=930961"));
			assertNull(queryOne("select id from navigation_icon where id=930962"));
		} finally {
			exec("delete from vocation_components where vocationid=930960");
			exec("delete from vocation_info where id=930960");
			exec("delete from vocation_info_rec where id=930960");
			exec("delete from org_functioncomponent where componentid=930961");
			exec("delete from navigation_icon where id=930962");
		}
	}

	/**
	 * A package with two simple objects is installed: the component is marked installed, its management function hangs
	 * under function component 101, the objects get their tables and the package's JSP folder is copied under the
	 * webapp. The same package again is refused; the uninstall removes the copied folder.
	 */
	public void testInstall() throws Exception {
		login();
		File jsp = new File("src/main/webapp/v9385/v9385.jsp");
		try {
			String page = upload("/system/vocation/installVocationAction.do", "component.jar", componentPackage(), "fromType", "install");
			assertFalse(page, page.contains("调用错误信息"));
			for (int i = 0; i < 100 && "0".equals(queryOne("select installstat from vocation_info_rec where id=9385")); i++)
				Thread.sleep(200);
			assertEquals(queryOne("select max(message) from vocation_log where id=9385 and message like '%ERROR%'"), "1", queryOne("select installstat from vocation_info_rec where id=9385"));
			assertEquals("1.0", queryOne("select version from vocation_info where id=9385"));
			assertEquals("101", queryOne("select f.parentcomponentid from vocation_components c join org_functioncomponent f on f.componentid=c.componentid"
					+ " where c.vocationid=9385 and c.ismanagecom=1"));
			assertEquals("2", queryOne("select count(*) from vocation_entity v join entity_table t on t.entityid=v.entityid where v.id=9385"));
			assertEquals("0", queryOne("select count(*) from simpobj_2582_access"));
			assertTrue(jsp.getAbsolutePath(), jsp.isFile());
			page = upload("/system/vocation/installVocationAction.do", "component.jar", componentPackage(), "fromType", "install");
			assertTrue(page, page.contains("编号为9385的行业组件已经存在，不能再次安装"));
		} finally {
			get("/system/vocation/unInstallVocationAction.do?id=9385");
			for (int i = 0; i < 50 && queryOne("select id from vocation_info where id=9385") != null; i++)
				Thread.sleep(200);
			exec("delete from vocation_components where vocationid=9385");
			boolean removed = !jsp.exists();
			jsp.delete();
			jsp.getParentFile().delete();
			assertTrue(jsp.getAbsolutePath(), removed);
		}
	}

	/** A package of component 9385 with the simple objects 2581 and 2582, a JSP folder, and the folders the install reads. */
	private static byte[] componentPackage() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("package.xml"));
		z.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Package code=\"9385\" name=\"v9385\" displayname=\"安装行业\" description=\"d\" upgrade=\"0\" ismergestruts=\"1\">"
				+ "<Version name=\"1.0\"><Dependents><vp>1.0</vp></Dependents></Version>"
				+ "<Contents><Content id=\"2581\" name=\"e2581\" datatype=\"8\"/><Content id=\"2582\" name=\"e2582\" datatype=\"8\"/></Contents>"
				+ "<Navigation><configpage></configpage></Navigation></Package>").getBytes("UTF-8"));
		z.closeEntry();
		z.putNextEntry(new ZipEntry("jsp/v9385/v9385.jsp"));
		z.write("v9385".getBytes("UTF-8"));
		z.closeEntry();
		z.putNextEntry(new ZipEntry("lib/"));
		z.closeEntry();
		z.putNextEntry(new ZipEntry("sql/install/"));
		z.closeEntry();
		z.close();
		return zip.toByteArray();
	}

	/** A component package holding no package.xml. */
	private static byte[] packageWithoutXml() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("readme.txt"));
		z.closeEntry();
		z.close();
		return zip.toByteArray();
	}
}
