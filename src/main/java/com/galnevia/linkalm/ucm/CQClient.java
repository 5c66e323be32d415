/*
 * Connects the application to a remote CQ record service through Axis SOAP calls. setHost must run
 * before submitTR or getAttrList, because both build the endpoint URL and operation namespace from
 * host and port. submitTR gets the customer's configure XML from GetRecordType and sends it, the
 * record type and the task XML to addCR. It then maps a success reply into a response map.
 * getAttrList asks getCRField for a record type's fields and flattens them into one string. Both
 * methods overwrite the shared configure and recordtype fields, so those fields hold the values of
 * the latest call.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.commons.httpclient.HttpClient;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * SOAP调用和CQ系统集成的封装方法
 * 
 */
public class CQClient implements IUCM {
	/** 通讯协议 */
	private String protocol = "http";

	/** 主机地址 */
	private String host;

	/** 主机端口 */
	private int port;

	/** 配置文件 */
	private String configure;

	/** 记录类型 */
	private String recordtype;

	/** 连接对象 */
	private HttpClient client;

	/**
	 * 设置主机地址
	 * 
	 * @param host
	 * @param port
	 */
	@Override
	public void setHost(String host, int port) {
		// Only stored here; submitTR and getAttrList read host and port each time they build an
		// endpoint URL and operation namespace, so this must be called before them.
		this.host = host;
		this.port = port;
	}

	/**
	 * 设置配置信息和记录类型
	 * 
	 * @param configure
	 * @param recordtype
	 */
	public void setConfigure(String configure, String recordtype) {
		// submitTR and getAttrList call this on every request, so these fields describe the latest
		// request rather than a fixed setup.
		this.configure = configure;
		this.recordtype = recordtype;
	}

	/**
	 * 建立会话
	 * 
	 * @param user
	 * @param password
	 * @param configure
	 * @return
	 */
	@Override
	public boolean login(String user, String password, String configure) {
		// Always reports success without contacting the server; the SOAP calls below supply
		// credentials on each call's message context instead.
		return true;
	}

	/** 结束会话 */
	@Override
	public void logout() {
	}

	/**
	 * 提交任务记录
	 * 
	 * @param map
	 * @return
	 * @throws Exception
	 */
	@Override
	public Map submitTR(HashMap map) throws Exception {
		System.out.println(map.get("trproject"));
		String url = null;
		Call call = null;
		String taskXml = null;
		// The map supplies taskxml, recordtype and dbname here, and vpid and trcontact later;
		// dbname is the customer code handed to GetRecordType to obtain the configure XML sent
		// with the record.
		taskXml = (String) map.get("taskxml");
		this.recordtype = (String) map.get("recordtype");
		String customerCode = (String) map.get("dbname"); // 客户代码
		GetRecordType grt = new GetRecordType();
		String configureFile = grt.getConfigureValue(customerCode);
		setConfigure(configureFile, this.recordtype);
		System.out.println(configure);
		System.out.println(taskXml);
		System.out.println(customerCode);
		// This local copy shadows the field and is the value passed as the first SOAP argument.
		String recordtype = this.recordtype;
		url = "http://" + host + ":" + port + "/webser/services/AddCRRecord?wsdl";
		Service service = new Service();
		call = (Call) service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(url));
		call.getMessageContext().setUsername("axisuser");
		call.getMessageContext().setPassword("YOUR_AXIS_PASSWORD");
		// Parameter order must match the Object array given to invoke: recordtype, configure,
		// recordxml.
		call.addParameter("recordtype", org.apache.axis.Constants.XSD_STRING,
				ParameterMode.IN);
		call.addParameter("configure", org.apache.axis.Constants.XSD_STRING,
				ParameterMode.IN);
		call.addParameter("recordxml", org.apache.axis.Constants.XSD_STRING,
				ParameterMode.IN);
		call.setReturnType(org.apache.axis.Constants.XSD_STRING);
		call.setOperationName(new QName("http://" + host + ":" + port
				+ "/webser/services", "addCR"));
		// The reply is an XML string; a root named result carries type success with the new record
		// id in msg, or an errormsg child on failure.
		String resultstr = (String) call.invoke(new Object[] { recordtype,
				configure, taskXml });
		HashMap responseData = new HashMap();
		Element rootElement;
		Document submitTRDocument = DocumentHelper.parseText(resultstr);
		// If the root has any other name, nothing is added and the returned map is empty.
		if (submitTRDocument.getRootElement().getName().equals("result")) {
			rootElement = submitTRDocument.getRootElement();
			if (rootElement.attributeValue("type").equals("success")) {
				// 插入成功：msg属性为新记录号
				String trid = rootElement.attributeValue("msg");
				responseData.put("trid", trid);
				responseData.put("vpid", map.get("vpid"));
				// New records are reported as Assigned with -1 for actual start and end, the same
				// marker CRService keeps when no date is known.
				responseData.put("trstate", "Assigned");
				responseData.put("trcontact", map.get("trcontact"));
				responseData.put("tractualstart", "-1");
				responseData.put("tractualend", "-1");
			} else {
				// 插入失败：错误信息在errormsg节点的msg属性中
				String error = rootElement.element("errormsg").attributeValue(
						"msg");
				// The service's message becomes the exception text, so the caller sees the CQ
				// error directly.
				throw new Exception(error);
			}
		}
		System.out.println(resultstr);
		return responseData;
	}

	/**
	 * 获取属性列表
	 * 
	 * @param map
	 * @return
	 */
	@Override
	public String getAttrList(HashMap map) {
		Call call = null;
		String url = null;
		String attrList = "";
		// configure and recordtype must be present in the map; a missing key throws
		// NullPointerException here, before the try block and before any SOAP call.
		setConfigure((map.get("configure")).toString(), map.get("recordtype").toString());

		try {
			url = "http://" + host + ":" + port
					+ "/webser/services/GetCRFields?wsdl";
			Service service = new Service();
			call = (Call) service.createCall();
			call.setTargetEndpointAddress(new java.net.URL(url));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("YOUR_AXIS_PASSWORD");
			call.addParameter("recordtype", org.apache.axis.Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("configure", org.apache.axis.Constants.XSD_STRING,
					ParameterMode.IN);
			call.setReturnType(org.apache.axis.Constants.XSD_STRING);
			call.setOperationName(new QName("http://"+host+":"+port
					+ "/webser/services", "getCRField"));
			System.out.println(configure);
			System.out.println(recordtype);
			System.out.println(host);
			System.out.println(port);
			// Unlike submitTR, a root named result here always means an error; any other root
			// holds one child element per field.
			String resultstr = (String) call.invoke(new Object[] { recordtype,
					configure });
			Element rootElement;
			Document fileDocument = DocumentHelper.parseText(resultstr);
			if (fileDocument.getRootElement().getName().equals("result")) {
				String error = fileDocument.getRootElement().attributeValue(
						"msg");
				throw new Exception(error);
			} else {
				rootElement = fileDocument.getRootElement();
				// Each field adds its name attribute and Display text, with pairs joined by '#':
				// fields A and B displayed as Alpha and Beta give A,Alpha#B,Beta. With no fields
				// the result stays empty.
				List fields = rootElement.elements();
				if (rootElement != null && fields.size() > 0) {
					for (int i = 0; i < fields.size(); i++) {
						Element field = (Element) fields.get(i);
						if (attrList.equals("")) {
							attrList = field.attributeValue("name") + ","
									+ field.element("Display").getText();
						} else {
							attrList += "#" + field.attributeValue("name")
									+ "," + field.element("Display").getText();
						}
					}
				}
			}
		} catch (Exception e) {
			// Every failure, including the service error thrown above, is printed and rethrown
			// unchecked, so callers never receive a partial list.
			System.err.println(e.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return attrList;
	}

	
	/**
	 * 获取CQ环境配置参数(cq用配置参数)
	 * @param customerCode
	 * @return
	 */
	public String getConfigureValue(String customerCode){
		String servletPath = "";
		String realPath = "";
		String filepath = "";
		try {
			// A configuration lookup failure is only printed, and servletPath keeps its initial
			// value for the steps below.
			servletPath = Environment.getInstance().getParameter("ServiceConfig").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		// 去掉配置路径末尾的14个字符，得到项目路径
		realPath = servletPath.substring(0, servletPath.length() - 14);
		// 获取配置文件路径
		filepath = realPath + "classes/"+customerCode;
		SAXReader reader = new SAXReader();
		Document configDoc;
		String doc = "";
		try {
			configDoc = reader.read(filepath);
			// asXML serializes only the root element, so the file's XML declaration is not
			// included; read failures are rethrown unchecked.
			doc=configDoc.getRootElement().asXML();
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return doc;
	}
	/**
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Stand-alone check that calls getCRfile with a record type, an inline configure document
		// and a record id, prints the reply, and then parses configure.xml under the working
		// directory.
		String url = null;
		Call call = null;
		try {
			url = "http://172.16.4.141:8777/webser/services/GetCRfiles?wsdl";
			Service service = new Service();
			call = (Call) service.createCall();
			call.setTargetEndpointAddress(new java.net.URL(url));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("YOUR_AXIS_PASSWORD");
			call.addParameter("recordtype", org.apache.axis.Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("configure", org.apache.axis.Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("id", org.apache.axis.Constants.XSD_STRING,
					ParameterMode.IN);
			call.setReturnType(org.apache.axis.Constants.XSD_STRING);
			call.setOperationName(new QName("http://172.16.4.141:8777/webser/services",
					"getCRfile"));
			String buffer = "<?xml version=\"1.0\" encoding=\"gb2312\"?><configure>"
					+ "<cq><cqdb_mastr>MASTR</cqdb_mastr><cqdb_login>cqadm</cqdb_login><cqdb_link>cfets</cqdb_link>"
					+ "<cqdb_dbname>tstcr</cqdb_dbname><cq_login>cqadm</cq_login>"
					+ "<cq_password>YOUR_CQ_PASSWORD</cq_password><cq_fileurl>F:\\files\\</cq_fileurl></cq></configure>";
			String method = "Defect";
			String id = "tstcr00000063";
			String resultstr = (String) call.invoke(new Object[] { method, buffer, id });
			System.out.println(resultstr);


			// 获取当前工作目录下的配置文件路径
			String path = System.getProperty("user.dir").replaceAll("\\\\", "/")
					+ "/project/WEB-INF/classes/configure.xml";

			// 读取配置文件
			SAXReader reader = new SAXReader();
			Document configDoc;
			Element rootElement;
			try {
				configDoc = reader.read(path);
				rootElement = configDoc.getRootElement();
				// The toString result is discarded; this step only confirms that the file parses,
				// and parse errors are only printed.
				rootElement.toString();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			System.err.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sends nothing to the service; it prints the map and returns null, so callers must handle a
	 * null result.
	 */
	@Override
	public Map submitUpdateTR(HashMap map) throws Exception {
		String taskXml = (String) map.get("taskxml");
		System.out.print(map);
		return null;
	}
}
