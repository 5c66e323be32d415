package com.galnevia.web.action.report.stdreport;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import com.galnevia.WebTestCase;

/**
 * The filter designer's page (siftDesignerAction): the body it sends, URL-encoded in the charset
 * it names, is written under download/ as a new JSP whose name is answered.
 */
public class SiftDesignerActionTest extends WebTestCase {

	/** Full-width brackets, exclamation marks and quotes are written as their plain forms. */
	public void testPageIsWrittenWithPlainPunctuation() throws Exception {
		login();
		String r = post("/report/stdreport/siftDesignerAction.do", "codetype", "UTF-8",
				"jspbody", URLEncoder.encode("<p>sift（a）！’b’</p>", "UTF-8"));
		assertTrue(r, r.matches("\\{'success':true,'fileName':'newjsp_\\d+\\.jsp'\\}"));
		File jsp = new File("src/main/webapp/download/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		try {
			assertEquals("<p>sift(a)!'b'</p>", new String(Files.readAllBytes(jsp.toPath()), "ISO-8859-1"));
		} finally {
			jsp.delete();
		}
	}
}
