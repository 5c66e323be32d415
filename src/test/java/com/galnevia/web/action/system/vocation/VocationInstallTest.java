package com.galnevia.web.action.system.vocation;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.galnevia.WebTestCase;

/**
 * Industry components: the list of installed components, and an uploaded package without package.xml is
 * refused before anything is installed.
 */
public class VocationInstallTest extends WebTestCase {

	public void testListAndRefusedPackage() throws Exception {
		login();
		String page = post("/system/vocation/vocationListDataAction.do", "start", "0", "limit", "10");
		assertTrue(page, page.contains("successProperty:true"));
		String before = queryOne("select count(*) from vocation_info_rec");

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("readme.txt"));
		z.write("no package description".getBytes("UTF-8"));
		z.closeEntry();
		z.close();
		page = upload("/system/vocation/installVocationAction.do", "component.jar", zip.toByteArray(), "fromType", "install");
		assertTrue(page, page.contains("安装包中没有package.xml"));
		assertEquals(before, queryOne("select count(*) from vocation_info_rec"));
	}
}
