/*
 * Copies each closed task's change-set file list from a remote SOAP service into the
 * ucm_changefile table. getTaskList reads tk_ucminfo and calls setHost once for the endpoint. For
 * each task whose status is Closed, it runs setConfigure to load that task's connection fields,
 * then getCRInfoList, which fetches the change set and turns it into SQL strings. The fields set
 * by setConfigure are shared state, so it must run before each getCRInfoList call. The statements
 * from all tasks are collected and run as one batch at the end.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;

import java.io.StringReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.XMLType;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class GetCRChangeFile {
	private String host;
	private int port;
	private String configure;
	private String dbname;
	private String loginname;
	private String passwd;
	private String dbset;
	/**
	 * The logger is created under CRService's class name, so these entries are filed under that
	 * name rather than this class's.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			CRService.class.getName());

	public GetCRChangeFile() {

	}

	/**
	 * Scans the LINKALM dictionary entries, matching names case-insensitively; if an entry
	 * repeats, the last one wins. A missing entry leaves host null or port 0, and a non-numeric
	 * ucmport throws NumberFormatException out to getTaskList's catch.
	 */
	public void setHost() {
		DictionaryPara para = (DictionaryPara) (ParameterManager.getInstance())
				.getPara("DictionaryPara");
		List paras = para.getValue("LINKALM");
		for (int i = 0; i < paras.size(); i++) {
			ParaInfo paraInfo = (ParaInfo) paras.get(i);
			if (paraInfo.name.equalsIgnoreCase("ucmhost"))
				this.host = paraInfo.value;
			else if (paraInfo.name.equalsIgnoreCase("ucmport")) {
				this.port = Integer.parseInt(paraInfo.value);
			}
		}
	}

	/**
	 * Reads the four cq child texts from the task's configure XML. Any failure, such as malformed
	 * XML, no cq node (a NullPointerException) or a missing child, sets all four fields to null,
	 * so the next call never reuses the previous task's values.
	 */
	private void setConfigure(String recordconfigure) {
		this.configure = recordconfigure;
		Document document;
		try {
			document = DocumentHelper.parseText(configure);
			Element cqElement = (Element) document
					.selectSingleNode("//configure/cq");
			this.dbname = cqElement.element("cqdb_dbname").getText();
			this.loginname = cqElement.element("cq_login").getText();
			this.passwd = cqElement.element("cq_password").getText();
			this.dbset = cqElement.element("cqdb_link").getText();
		} catch (Exception e) {
			e.printStackTrace();
			this.dbname = null;
			this.loginname = null;
			this.passwd = null;
			this.dbset = null;
		}
	}

	// parses the service response without resolving external entities
	private static Document parseResponse(String xml)
			throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		reader.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		return reader.read(new StringReader(xml));
	}

	// doubles single quotes for use inside an SQL string literal
	private static String escapeSql(String value) {
		// For example, O'Brien becomes O''Brien. A null value stays null, and concatenating it
		// into the SQL yields the literal text 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the SQL statements for one task. The list is empty when the root is unexpected or
	 * the call fails before the root check.
	 */
	private ArrayList getCRInfoList(DBManager dbmanager, String crtype,
			String crcode, String crID) {
		ArrayList changeFileList = new ArrayList();
		try {
			String endpoint = "http://" + host + ":" + port
					+ "/cgi-bin/soap.pl";
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.addParameter("dbname", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("loginname", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("passwd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("dbset", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("cqtaskid", Constants.XSD_STRING, ParameterMode.IN);
			// The service answers with a byte array, which is decoded as GB2312 on the next lines
			// before parsing.
			call.setReturnType(XMLType.SOAP_BYTE);
			call
					.setOperationName(new QName("http://" + host + ":" + port
							+ "/CM_Toolkit/CQ", "getcs"));
			// Argument order must match the addParameter order above; crcode is sent as cqtaskid.
			Object obj = call.invoke(new Object[] { dbname, loginname, passwd,
					dbset, crcode });
			String resultxml = new String((byte[]) obj, "GB2312");
			log.info("[同步变更集返回值][GetCRChangeFile][" + resultxml + "]");
			Document document = parseResponse(resultxml);

			Element rootel = document.getRootElement();
			// The delete comes first, so a re-sync replaces the task's earlier rows. It is added
			// even when no activity matches, which then clears the task's files.
			if (document.getRootElement().getName().equals("CQCHANGESETInfo")) {
				changeFileList.add("delete ucm_changefile where taskid="
						+ crID + "");
				List rootElist = rootel.elements();
				if (rootElist != null && rootElist.size() > 0) {
					// Walks root children, then their Activities element, then the activity whose
					// ID equals crcode. Each child of that activity is one changed file, carrying
					// pname and versions attributes.
					for (int i = 0; i < rootElist.size(); i++) {
						Element entityEl = (Element) rootElist.get(i);
						Element active = entityEl.element("Activities");
						if (active != null) {
							List activeList = active.elements();
							if (activeList != null && activeList.size() > 0) {
								for (int j = 0; j < activeList.size(); j++) {
									Element activity = (Element) activeList
											.get(j);
									if (activity.attributeValue("ID") != null
											&& activity.attributeValue("ID")
													.equals(crcode)) {
										List changefileList = activity
												.elements();
										if (changefileList != null
												&& changefileList.size() > 0) {
											for (int k = 0; k < changefileList
													.size(); k++) {
												Element changeobj = (Element) changefileList
														.get(k);
												String name = changeobj
														.attributeValue("pname");
												String version = changeobj
														.attributeValue("versions");

												// With crID 42, pname a/b.c and versions 3, this
												// builds: insert into
												// ucm_changefile(taskid,changefile,versions)values(42,'a/b.c','3').
												StringBuffer tempbuffer = new StringBuffer();
												tempbuffer
														.append(
																"insert into ucm_changefile(taskid,changefile,versions)")
														.append(
																"values(" + crID
																		+ "")
														.append(
																",'" + escapeSql(name)
																		+ "'")
														.append(
																",'" + escapeSql(version)
																		+ "')");
												changeFileList.add(tempbuffer
														.toString());

											}
										}
									}

								}
							}

						}
					}
				}
			} else {
				log.info("[同步变更集异常][GetCRChangeFile][" + resultxml + "]");
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("[同步变更集异常][GetCRChangeFile][" + e.getMessage() + "]");
		}
		return changeFileList;
	}

	public void getTaskList() {
		DBManager dbmanager = null;
		try {
			dbmanager = new DBManager();
			dbmanager.newConnection();
			ArrayList backlist = new ArrayList();
			// Runs once before the loop, so every task's SOAP call uses the same host and port.
			setHost();
			StringBuffer tempbuffer = new StringBuffer();
			tempbuffer.append("select taskid,ucmcode,UCMSTAT from tk_ucminfo");
			String taskid = "";
			String crcode = "";
			Vector infovec = dbmanager.executeQueryVector3(tempbuffer
					.toString());
			GetRecordType getrecordtype = new GetRecordType();
			Iterator it = infovec.iterator();
			while (it.hasNext()) {
				Hashtable info = (Hashtable) it.next();
				taskid = info.get("TASKID".toString()).toString();
				crcode = info.get("UCMCODE".toString()).toString();
				// The match is exact and case-sensitive; a task with any other status is skipped
				// entirely.
				if (info.get("UCMSTAT").toString().equals("Closed")) {
					log.info("[开始同步变更集][taskid=" + taskid + ",ucmcode=" + crcode
							+ "]");
					// Must precede getCRInfoList, which sends the dbname, login, password and
					// dbset fields this call sets.
					setConfigure(getrecordtype.getCRDbname(dbmanager, "TK",
							taskid));
					String CRtype = getrecordtype.getCRrecordtype(dbmanager,
							"TK", taskid);
					backlist.addAll(getCRInfoList(dbmanager, CRtype, crcode,
							taskid));
					log.info("[结束同步变更集][taskid=" + taskid + ",ucmcode=" + crcode
							+ "]");
				}
			}
			for (int i = 0; i < backlist.size(); i++) {
				System.out.println(backlist.get(i).toString());
			}

			// Every task's statements go through in one batch after the loop; if no task is Closed
			// the list is empty.
			dbmanager.executeBatch(backlist);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.error("[同步变更集异常][GetCRChangeFile][" + sqle.getMessage() + "]");
		} catch (Exception ae) {
			ae.printStackTrace();
			log.error("[同步变更集异常][GetCRChangeFile][" + ae.getMessage() + "]");
		} finally {
			// Runs on success or failure, so the connection opened above is always released.
			dbmanager.closeConnection(dbmanager.conn);
		}
	}

}
