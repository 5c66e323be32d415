/*
 * Pulls change request records and their attached files from two web services for every row of
 * tk_ucminfo, copies the files into the local file store, and queues SQL for the database.
 * getTaskList sets shared state in order: host and port from setHost, then vp_fileurl from
 * configure.xml through getConfigureValue and setConfigure, then systempath. Per task, it calls
 * getProjectInfo before the other steps, because getCRFileList reads the project fields that call
 * sets. getCRInfoList turns mapped record fields into tk_ucmmsg_charac rows plus one tk_ucmmsg
 * row. getCRFileList copies files and queues pj_fileinfo rows for names not yet known. File copies
 * happen at once, while all SQL waits for one batch at the end.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;

import java.io.StringReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public class GetCRRecordFile {
	private String host;
	private int port;

	private String configure;
	private String projectname;
	private String projectcode;
	private int projectid;
	private String vp_fileurl;
	private String cq_fileurl;

	private String systempath;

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
	 * Keeps the raw XML in configure, which both service calls send as their configure argument.
	 * It also reads the file location prefix that getCRFileList puts in front of each returned
	 * Url.
	 */
	private void setConfigure(String recordconfigure) {
		this.configure = recordconfigure;
		Document document;
		try {
			document = DocumentHelper.parseText(configure);
			Element cqElement = (Element) document
					.selectSingleNode("//configure/cq");
			this.vp_fileurl = cqElement.element("vp_fileurl").getText();
			this.cq_fileurl = cqElement.element("cq_fileurl").getText();

		} catch (DocumentException e) {
			e.printStackTrace();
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
		return value == null ? null : value.replace("'", "''");
	}

	// true if the relative path steps up out of its base folder
	private static boolean hasParentSegment(String path) {
		// The regex splits on both forward and back slashes. Example: a/../b gives true, while
		// a..b stays one part and gives false.
		for (String part : path.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	// true if the name is a single file name without folder parts
	private static boolean isPlainFileName(String name) {
		// Example: x.doc gives true, while dir/x.doc, dir\x.doc and .. each give false.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals("..");
	}

	/**
	 * mapFlds maps a service field name to a local field name, as built by getFldCollator. Only
	 * attributes whose name is a key in it become rows. The State attribute is the exception: it
	 * feeds the status column instead.
	 */
	private ArrayList getCRInfoList(DBManager dbmanager, String crtype,
			String crcode, String crID, HashMap mapFlds) {
		ArrayList changeFileList = new ArrayList();
		try {
			String effect_time = DateUtil.getTimeNow(new Date());
			UIDGenerator UID = new UIDGenerator();
			// The id is requested before the service call, so one is requested even when the
			// response yields no statements. Every charac row and the summary row share it.
			long id = UID.getNewID(dbmanager, "ucmID");
			String endpoint = "http://" + host + ":" + port
					+ "/webser/services/GetCRRecord?wsdl";
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("<password>");
			call.addParameter("recordtype", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("configure", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("id", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://" + host + ":" + port
					+ "/webser/services", "getCRinfo"));
			String result = (String) call.invoke(new Object[] { crtype,
					configure, crcode });
			System.out.println("result=" + result);
			Document document = parseResponse(result);
			// A root element named result means no record, so nothing is queued for this task.
			if (document.getRootElement().getName().equals("result")) {
				return changeFileList;
			}
			Element rootel = document.getRootElement();

			Element taskattr = (Element) rootel
					.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche/Attrs");
			// If the Attrs node is absent, taskattr is null, the exception is caught, and an empty
			// list is returned.
			List attrst = taskattr.elements();
			String InChargePerson = "";
			String ActualStartDate = "-1";
			String ActualEndDate = "-1";
			String statname = "";
			if (rootel != null && attrst.size() > 0) {

				for (int i = 0; i < attrst.size(); i++) {
					Element attr = (Element) attrst.get(i);
					if (attr.attributeValue("name").equals("State")) {
						statname = attr.getText();
					} else if (mapFlds.containsKey(attr
							.attributeValue("name"))) {
						String name = mapFlds
								.get(attr.attributeValue("name")).toString();
						if (name.equals("ACTUALSTARTDATE")) {
							// Dates are stored as the millisecond count from getTime.
							// ActualStartDate and ActualEndDate stay -1 when no mapped field
							// supplies them.
							ActualStartDate = String.valueOf(DateUtil
									.convertStringToDate(attr.getText())
									.getTime());
						}
						if (name.equals("ACTUALENDDATE")) {
							ActualEndDate = String.valueOf(DateUtil
									.convertStringToDate(attr.getText())
									.getTime());
						}
						if (name.equals("INCHARGEPERSONID")) {
							InChargePerson = attr.getText();
						}
						// Example: mapFlds maps Owner to INCHARGEPERSONID and the attribute Owner
						// has text u1. InChargePerson becomes u1, and a row (id,'Owner','u1') is
						// queued.
						StringBuffer insertbuffer = new StringBuffer();
						insertbuffer
								.append(
										"insert into tk_ucmmsg_charac(id,ucmfield,ucmvalue) values (")
								.append("" + id + "").append(
										",'" + escapeSql(attr.attributeValue("name"))
												+ "'").append(
										",'" + escapeSql(attr.getText()) + "')");
						changeFileList.add(insertbuffer.toString());
					}
				}
			}
			// The summary row is added after the loop, so an exception inside the loop returns the
			// charac rows without it.
			changeFileList
					.add("insert into tk_ucmmsg(id,vpid,ucmcode,ucmstat,ucmcontact,ucmactualstart,ucmactualend,ucmcp,oprtype,msgdate)"
							+ "values("
							+ id
							+ ","
							+ crID
							+ ",'"
							+ crcode
							+ "'"
							+ ",'"
							+ escapeSql(statname)
							+ "'"
							+ ",'"
							+ escapeSql(InChargePerson)
							+ "'"
							+ ",'"
							+ ActualStartDate
							+ "'"
							+ ",'"
							+ ActualEndDate
							+ "'"
							+ ",'0'"
							+ ",4,"
							+ DateUtil.convertDate(effect_time) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return changeFileList;
	}

	/**
	 * Returns pj_fileinfo inserts only for files not already recorded for the task. Files that are
	 * already recorded are copied over their existing paths instead, and those copies happen now,
	 * not in the batch.
	 */
	private ArrayList getCRFileList(DBManager dbmanager, String crtype,
			String crcode, String taskid) {
		ArrayList insertsql = new ArrayList();
		try {

			// Loads the task's known files before the call. Filenames are matched against this
			// list.
			ArrayList filelist = getTaskFile(dbmanager, taskid);
			FileSearch filesearch = new FileSearch();
			String endpoint = "http://" + host + ":" + port
					+ "/webser/services/GetCRfiles?wsdl";
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("<password>");
			call.addParameter("recordtype", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("configure", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("id", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://" + host + ":" + port
					+ "/webser/services", "getCRfile"));
			String result = (String) call.invoke(new Object[] { crtype,
					configure, crcode });
			System.out.println("result=" + result);
			Document document = parseResponse(result);
			if (document.getRootElement().getName().equals("result")) {
				return insertsql;
			}
			List entity;
			Element rootel = document.getRootElement();
			Element fileinfo = (Element) rootel.selectSingleNode("//FileInfos");
			entity = fileinfo.elements();
			// Only entries with a Url child are handled. The Url is rejected if it steps out of
			// its folder, and the Filename if it has folder parts. A rejected entry is logged and
			// skipped.
			if (rootel != null && entity.size() > 0) {
				for (int i = 0; i < entity.size(); i++) {
					Element el = (Element) entity.get(i);
					if (el.element("Url") != null) {
						String url = el.element("Url").getText();
						String filename = el.element("Filename").getText();
						String filesize = el.element("Filesize").getText();
						if (hasParentSegment(url) || !isPlainFileName(filename)) {
							System.out.println("invalid file path: url=" + url
									+ ",filename=" + filename);
							continue;
						}
						String fromfile = vp_fileurl + url;
						// The regex matches one backslash, so every backslash becomes a forward
						// slash. Example: prefix D:\share\ plus a\b.doc gives D:/share/a/b.doc.
						fromfile = fromfile.replaceAll("\\\\", "/");
						System.out.println("filename=" + filename);
						boolean save = true;
						for (int j = 0; j < filelist.size(); j++) {
							FIleInfoVO filevo = (FIleInfoVO) filelist.get(j);
							System.out.println("OriginalFileName="
									+ filevo.getOriginalFileName());
							System.out.println("fromflie=" + fromfile);
							System.out.println("toflie=" + systempath
									+ filevo.getParentpath() + "/"
									+ filevo.getOriginalFileName());
							// Each known file with the same original name is overwritten, so
							// duplicate names in the list receive several copies. Any match clears
							// save.
							if (filevo.getOriginalFileName().equals(filename)) {
								filesearch.copyFile(fromfile, systempath
										+ filevo.getParentpath() + "/"
										+ filevo.getOriginalFileName());
								save = false;
							}

						}
						if (save) {
							// New files go under a folder built from the project name and code
							// that getProjectInfo set for this task.
							String parentpath = "/文档管理/项目文档/" + projectname
									+ "(" + projectcode + ")";
							StringBuffer filebuffer = new StringBuffer();
							UIDGenerator UID = new UIDGenerator();
							int newid = (int) UID.getNewID(dbmanager,
									"fileinfoid");
							// busiobjectid takes projectid and detailobjectid takes taskid.
							// infoobjectid uses the same 40201 that getTaskFile filters on, so
							// files inserted here are found as known files on later runs.
							filebuffer
									.append(
											"insert into pj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion,")
									.append("FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)values(")
									.append("'" + escapeSql(filename) + "'").append(
											"," + 1 + "").append(
											",'" + "" + "'").append(
											","
													+ DateUtil
															.convertDate(DateUtil
																	.convertDateToString(new Date())))
									.append("," + 1 + "").append(
											"," + newid + "").append(
											"," + 0 + "").append(
											"," + 2 + "").append(
											"," + 0 + "").append(
											",'" + "" + "'").append(
											"," + 1 + "").append(
											"," + projectid + "").append(
											"," + 40201 + "").append(
											"," + taskid + "").append(
											",'" + escapeSql(parentpath) + "'").append(
											",'" + escapeSql(filesize) + "'").append(
											"," + 0 + "").append(")");
							insertsql.add(filebuffer.toString());
							filesearch.copyFile(fromfile, systempath
									+ parentpath + "/" + filename);
						}
						System.out.println(el.element("Filename").getText());
					}
				}
			}
			System.out.println(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertsql;
	}

	/**
	 * Unlike the change-file sync, this processes every tk_ucminfo row, with no status filter.
	 */
	public void getTaskList() {
		DBManager dbmanager = null;
		try {
			dbmanager = new DBManager();
			dbmanager.newConnection();
			ArrayList backlist = new ArrayList();
			setHost();
			String configurestr = this.getConfigureValue("configure.xml");
			setConfigure(configurestr);
			try {
				// systempath is the root that every copy target is built on. If the lookup fails,
				// the error is printed and the run continues.
				this.systempath = Environment.getInstance().getParameter(
						"FileManagerPath").getValue();
			} catch (SystemConfigException e1) {
				e1.printStackTrace();
			}
			StringBuffer tempbuffer = new StringBuffer();
			tempbuffer.append("select taskid,ucmcode from tk_ucminfo");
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
				// Must run before getCRFileList, because it sets the project fields used for the
				// new file folder and the busiobjectid value.
				getProjectInfo(dbmanager, taskid);
				String VPtype = getrecordtype.getVPrecordtype(dbmanager, "TK",
						taskid);
				String CRtype = getrecordtype.getCRrecordtype(dbmanager, "TK",
						taskid);
				// The field map is keyed by the VP record type, while the services receive the CR
				// type.
				HashMap fldMap = getFldCollator(dbmanager, "TK", VPtype);
				backlist.addAll(getCRInfoList(dbmanager, CRtype, crcode, taskid,
						fldMap));
				backlist.addAll(getCRFileList(dbmanager, CRtype, crcode, taskid));

			}
			for (int i = 0; i < backlist.size(); i++) {
				System.out.println(backlist.get(i).toString());
			}

			dbmanager.executeBatch(backlist);
		} catch (SQLException sqle) {
			sqle.printStackTrace();

		} catch (Exception ae) {
			ae.printStackTrace();
		} finally {
			dbmanager.closeConnection(dbmanager.conn);
		}
	}

	/**
	 * Derives a folder from the pmcenter.config.file system property by cutting 16 and then 14
	 * characters off its end, then appends filename. If the property is unset, substring throws a
	 * NullPointerException, which this method does not catch. On a parse error it returns an empty
	 * string.
	 */
	public String getConfigureValue(String filename) {
		String configure = "";
		String classpath = "";
		String path = System.getProperty("pmcenter.config.file");
		path = path.substring(0, path.length() - 16);
		classpath = path.substring(0, path.length() - 14);
		String xmlFile = classpath + filename;
		SAXReader read = new SAXReader();
		Document document;
		try {
			document = read.read(xmlFile);
			Element root = document.getRootElement();
			configure = root.asXML();
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}

		return configure;
	}

	/**
	 * @param dbmanager
	 *            数据库连接
	 * @param objectid
	 *            对象类型
	 * @param recordtype
	 *            变更记录类型
	 * @return HashMap 返回字段映射关系
	 */
	public HashMap getFldCollator(DBManager dbmanager, String objectid,
			String recordtype) {
		Vector<Hashtable> rs = null;
		HashMap map = new HashMap();
		StringBuffer sqlstr = new StringBuffer();
		sqlstr
				.append("select vpfield, ucmfield, fieldtype, inputtype")
				.append(
						" from ucm_fieldlink where objectid='" + objectid
								+ "' and recordtype='" + recordtype + "'");
		try {
			// 得到变更记录设置的信息
			rs = dbmanager.executeQueryVector3(sqlstr.toString());
			// A duplicate UCMFIELD keeps the VPFIELD of the later row. A query failure returns
			// whatever was mapped before the failure.
			for (Hashtable fldinfo : rs) {
				map.put(fldinfo.get("UCMFIELD").toString(), fldinfo.get(
						"VPFIELD").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * The returned list fills only three fields per entry: detail object id, parent path and
	 * original name. Each entry comes from one pj_fileinfo row attached to the given task.
	 */
	public ArrayList getTaskFile(DBManager dbmanager, String detailobjectid) {
		Vector<Hashtable> rs = null;
		StringBuffer sqlstr = new StringBuffer();
		ArrayList filelist = new ArrayList();
		sqlstr
				.append(
						"select ORIGINALFILENAME,PARENTPATH,FILESIZE,DETAILOBJECTID from pj_fileinfo where INFOOBJECTID=")
				.append("40201 and DETAILOBJECTID=" + detailobjectid + "");
		try {
			rs = dbmanager.executeQueryVector3(sqlstr.toString());
			for (Hashtable fldinfo : rs) {
				FIleInfoVO vo = new FIleInfoVO();
				vo.setDetailobjectid(Integer.parseInt(fldinfo.get(
						"DETAILOBJECTID").toString()));
				vo.setParentpath(fldinfo.get("PARENTPATH").toString());
				vo.setOriginalFileName(fldinfo.get("ORIGINALFILENAME")
						.toString());
				filelist.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filelist;
	}

	public void getProjectInfo(DBManager dbmanager, String taskid) {
		Vector<Hashtable> rs = null;
		StringBuffer sqlstr = new StringBuffer();
		sqlstr
				.append(
						"select tk.projectid,pj.projectname,pj.projectcode from tk_baseinfo tk,pj_baseinfo pj ")
				.append(
						"where tk.projectid=pj.projectid and tk.taskid=" + taskid
								+ "");
		try {
			rs = dbmanager.executeQueryVector3(sqlstr.toString());
			// With several rows the last one wins. With none, the fields keep the values from the
			// previous task.
			for (Hashtable fldinfo : rs) {
				projectid = Integer.parseInt(fldinfo.get("PROJECTID")
						.toString());
				projectname = fldinfo.get("PROJECTNAME").toString();
				projectcode = fldinfo.get("PROJECTCODE").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
