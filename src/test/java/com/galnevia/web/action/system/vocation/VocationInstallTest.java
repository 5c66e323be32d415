package com.galnevia.web.action.system.vocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

	/** multipart/form-data POST of one file named "file" and text fields. */
	private String upload(String path, String fileName, byte[] content, String... fields) throws Exception {
		String b = "----b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("GBK"));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) buf.write(n);
		return buf.toString("GBK");
	}
}
