/*
 * Sends a file-control request by HTTP POST to the service whose host and port are read from
 * ccconfigure.xml. Each call builds a new HttpClient, sends the path, system path, the
 * configuration XML itself and the file name as form parameters, and prints the status code.
 * Errors are printed, and nothing is returned to the caller.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.linkalm.LifeCycleLinkFactory;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CCClient {
	private String host;
	private int port;
	private String protocol = "http";
	private HttpClient client;
	
	public void addFileControl(String webCommand,String xml,String filename){
		try {
			client = new HttpClient();
			String cxml=LifeCycleLinkFactory.getFileXmlValue("ccconfigure.xml");
			Document doc = null;
			try{
				doc = DocumentHelper.parseText(cxml);
			} catch (DocumentException e) {
				e.printStackTrace();
				return;
			}
			// The cc node and both child elements must exist; otherwise the NullPointerException,
			// or a NumberFormatException from an invalid port, passes to the caller, since only
			// HttpException and IOException are caught.
			Element node = (Element)doc.selectSingleNode("//configure/cc");
			host = node.element("ccclienthost").getText();
			port = Integer.parseInt(node.element("ccclientport").getText());
			client.getHostConfiguration().setHost(host, port, protocol);
			String url = "/cc/AddFileControl";
			PostMethod method = new PostMethod(url);
			// Values are URL-encoded here and form-encoded again by PostMethod, so a space becomes
			// "+" and then "%2B" in the body.
			method.addParameter("path",URLEncoder.encode(webCommand,"UTF-8"));
			method.addParameter("systempath",URLEncoder.encode(xml,"UTF-8"));
			method.addParameter("cxml",URLEncoder.encode(cxml,"UTF-8"));
			method.addParameter("filename",URLEncoder.encode(filename,"UTF-8"));
			// 设置Http socket读取超时为5秒
			method.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, new Integer(5000));
			try {
				client.executeMethod(method);
				// The status code is only printed, so a failing response gives the caller no sign.
				int statusCode = method.getStatusCode();
				System.out.println(statusCode);
			} finally {
				// Releasing in finally frees the connection even when executeMethod throws.
				method.releaseConnection();
			}
		}catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
