/*
 * Carries task data both ways between database tables and a UCM service, as XML. On the outbound
 * path, getUptList reads pending rows from tk_ucmmsg and tk_ucmmsg_charac and maps status and
 * percent through ucm_percentstat. getUptScheInfo then turns those rows into a TaskScheInfo
 * document, and updateFinish deletes the rows once their ids come back. On the inbound path, send
 * logs in through bfc and parses a Tasks document in getValMap. It submits each task and appends
 * each reply to the static doc2, so crtHeadMsg must reset doc2 before any crtBodyMsg call.
 * getAttrList turns a delimited attribute string into an AttrList document.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.utils.XMLUtils;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.linkalm.LifeCycleLinkProxy;
import com.galnevia.linkalm.LinkALMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class LinkUCMProxy extends LifeCycleLinkProxy {
	/**
	 * Used to parse incoming messages and to build the outbound TaskScheInfo document, while xml2
	 * builds the reply documents.
	 */
	private static XMLUtils xml = new XMLUtils();
	private static XMLUtils xml2 = new XMLUtils();
	/**
	 * The reply document that send returns. crtHeadMsg replaces it, and crtBodyMsg appends to it.
	 * Being static, one instance is shared by every proxy object, and it stays null until
	 * crtHeadMsg first runs.
	 */
	private static Document doc2 = null;
	private static String statexml = null;
	/**
	 * Recreated at the start of each send call and reused for every task in that message. Each
	 * task overwrites the per-task keys, while the Tasks-level keys stay put.
	 */
	private HashMap fieldValueMap;

	public LinkUCMProxy() {
	}

	@Override
	public void destroy() throws LinkALMException {
		dbm.closeConnection();
	}

	@Override
	public void init() throws LinkALMException {
		try {
			dbm.newConnection();
		} catch (Exception e) {
			// Rethrows whatever newConnection raised, cast to LinkALMException.
			throw (LinkALMException) e;
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, it's becomes it''s; null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @param statname
	 * @return 转换过的状态
	 */
	private String convertStat(String statname, String objectType,
			String recordType) {
		// Starts from the incoming status name, so if there is no mapping row, an empty vpstat or
		// a query error, the status is returned unchanged. For example, "Done" with no row stays
		// "Done".
		String result = statname;
		try {
			// Get VP Status Value
			String sql = "select vpstat from ucm_percentstat where objectid=(select id from ucm_recordlink where objecttype='"
					+ escapeSql(objectType)
					+ "' and recordtype='"
					+ escapeSql(recordType)
					+ "') and statname='" + escapeSql(statname) + "'";
			String vpstat = dbm.executeQueryString(sql);
			if (vpstat != null && !vpstat.equals("")) {
				result = vpstat;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * @param statname
	 * @return 百分比转后的值
	 */
	private String convertPercent(String statname, String objectType,
			String recordType) {
		// The fallback here is "0", not the status name, so an unmapped status yields "0" percent;
		// result is never returned.
		String result = statname;
		String percent = "0";
		try {
			// Get VP Percent Value
			String sql = "select percent from ucm_percentstat where objectid=(select id from ucm_recordlink where objecttype='"
					+ escapeSql(objectType)
					+ "' and recordtype='"
					+ escapeSql(recordType)
					+ "') and statname='" + escapeSql(statname) + "'";
			String percentv = dbm.executeQueryString(sql);
			if (percentv != null && !percentv.equals("")) {
				percent = percentv;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return percent;
		}
		return percent;
	}

	// 读表tk_ucmmsg得到状态事件表
	/**
	 * @return 读表tk_ucmmsg得到状态事件表
	 */
	private List getUptList() {
		// Opens the connection with init and always closes it in finally. Any exception, such as a
		// missing column making ht.get(...) null, ends the loop, is logged, and returns the rows
		// already built. The rows after it are skipped.
		List list = new ArrayList();
		StringBuffer sqlmsg = new StringBuffer();
		sqlmsg.append("select * from tk_ucmmsg");
		log.debug(sqlmsg.toString());
		StringBuffer sqlattr = new StringBuffer();
		sqlattr.append("select * from tk_ucmmsg_charac");
		log.debug(sqlattr.toString());
		Vector vecList = null;
		try {
			this.init();
			vecList = this.dbm.executeQueryVector3(sqlmsg.toString());
			Iterator it = vecList.iterator();
			while (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				LinkUCMVO ucmvo = new LinkUCMVO();
				ucmvo.id = ht.get("ID").toString();
				ucmvo.vpid = ht.get("VPID").toString();
				ucmvo.ucmcode = ht.get("UCMCODE").toString();
				GetRecordType grt = new GetRecordType(); // 获得项目recordtype
				// The record type is looked up per row from the row's vpid, so rows for different
				// projects can map differently.
				String recordtype = grt.getVPrecordtype(this.dbm, "TK",
						ucmvo.vpid); // 找出项目的recordtype
				ucmvo.ucmstat = convertStat(ht.get("UCMSTAT").toString(), "TK",
						recordtype);
				ucmvo.ucmcontact = ht.get("UCMCONTACT").toString();
				// A negative stored value becomes an empty string. A non-numeric value throws
				// NumberFormatException, which ends the whole loop.
				ucmvo.ucmactualstartdate = getvpdate(ht.get("UCMACTUALSTART")
						.toString());
				ucmvo.ucmactualenddate = getvpdate(ht.get("UCMACTUALEND")
						.toString());
				int percentorlink = grt.getpercentlink(this.dbm, "TK",
						recordtype); // 找出项目的recordtype百分比还是链接
				// 1 keeps the stored UCMCP, and 2 derives the percent from the raw UCMSTAT. Any
				// other value leaves ucmcp as LinkUCMVO initialized it.
				if (percentorlink == 1) { // Percent
					ucmvo.ucmcp = ht.get("UCMCP").toString();
				} else if (percentorlink == 2) { // Link
					ucmvo.ucmcp = convertPercent(ht.get("UCMSTAT").toString(),
							"TK", recordtype);
				}
				ucmvo.oprtype = Integer.parseInt(ht.get("OPRTYPE").toString());
				// A fresh copy of the base query for each row, so the where clauses do not pile up
				// across rows.
				StringBuffer sqlattrid = new StringBuffer(sqlattr.toString());
				sqlattrid.append(" where id = '").append(escapeSql(ucmvo.id))
						.append("'");
				Vector vecListAttr = this.dbm.executeQueryVector3(sqlattrid
						.toString());
				Iterator itAttr = vecListAttr.iterator();
				while (itAttr.hasNext()) {
					Hashtable htAttr = (Hashtable) itAttr.next();
					LinkAttrVO attrvo = new LinkAttrVO();
					attrvo.name = htAttr.get("UCMFIELD").toString();
					attrvo.value = htAttr.get("UCMVALUE").toString();
					// Keyed by field name, so a repeated UCMFIELD for the same id keeps only the
					// last value read.
					ucmvo.charcList.put(attrvo.name, attrvo);
				}
				list.add(ucmvo);
			}
		} catch (Exception e) {
			log.error(sqlmsg.toString());
			log.error(e.getMessage());
		} finally {
			try {
				this.destroy();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		return list;
	}

	/**
	 * @return 得到状态事件表的XML串
	 */
	@Override
	public Object getUptScheInfo() {
		// Starts from an empty TaskSches skeleton, parses it, and appends one TaskSche per row.
		// sb1 is replaced only after the loop, so a failure while building returns the empty
		// skeleton.
		List list = getUptList();
		StringBuffer sb1 = new StringBuffer();
		sb1.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb1
				.append("<TaskScheInfo xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TaskScheInfo.xsd\" >");
		sb1.append("<TaskSches>");
		sb1.append("</TaskSches>");
		sb1.append("</TaskScheInfo>");
		try {
			Document doc = xml.createDocument(sb1.toString());
			Element rootElement = xml.getRootElement(doc);
			Element uptNode = xml.getChild(rootElement, "TaskSches");
			for (Iterator it = list.iterator(); it.hasNext();) {
				LinkUCMVO ucmvo = (LinkUCMVO) it.next();
				Element chlElement = xml.createElement("TaskSche");
				xml.setAttribute(chlElement, "id", ucmvo.id);
				xml.setAttribute(chlElement, "vpid", ucmvo.vpid);
				// The mapid attribute carries the UCM code read from the UCMCODE column.
				xml.setAttribute(chlElement, "mapid", ucmvo.ucmcode);
				xml.setAttribute(chlElement, "oprtype", String
						.valueOf(ucmvo.oprtype));
				Element subElement;
				subElement = xml.createElement("Contact");
				subElement.setText(ucmvo.ucmcontact);
				xml.addContent(chlElement, subElement);
				subElement = xml.createElement("ActualStart");
				subElement.setText(ucmvo.ucmactualstartdate);
				xml.addContent(chlElement, subElement);
				subElement = xml.createElement("ActualEnd");
				subElement.setText(ucmvo.ucmactualenddate);
				xml.addContent(chlElement, subElement);
				subElement = xml.createElement("CompletePercent");
				subElement.setText(ucmvo.ucmcp);
				xml.addContent(chlElement, subElement);
				subElement = xml.createElement("Status");
				subElement.setText(ucmvo.ucmstat);
				xml.addContent(chlElement, subElement);
				subElement = xml.createElement("Attrs");
				for (Iterator it1 = ucmvo.charcList.values().iterator(); it1
						.hasNext();) {
					LinkAttrVO attrvo = (LinkAttrVO) it1.next();
					Element attrele = xml.createElement("Attr");
					attrele.setAttribute("name", attrvo.name);
					attrele.setText(attrvo.value);
					xml.addContent(subElement, attrele);
				}
				xml.addContent(chlElement, subElement);
				xml.addContent(uptNode, chlElement);
			}

			// A getString failure after this point leaves sb1 empty, so an empty string is
			// returned.
			sb1 = new StringBuffer();
			sb1.append(xml.getString(doc));
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}
		return sb1.toString();
	}

	// 根据UCM任务发送过来xml，得到要求发送的请求串
	private void getValMap(String ucmxml) throws Exception {
		// Handles objectType "TK". Tasks-level attributes go into the map once, then crtHeadMsg
		// resets doc2 before the loop, because crtBodyMsg only appends to it. On any error it logs
		// and rethrows, and the tasks already submitted stay submitted.
		try {
			Document doc = xml.createDocument(ucmxml);
			Element rootElement = xml.getRootElement(doc);
			Element tasksElement = xml.getChild(rootElement, "Tasks");

			// TASKS节点赋值
			fieldValueMap.put("trproject", tasksElement
					.getAttributeValue("projectname"));
			fieldValueMap.put("trcreator", tasksElement
					.getAttributeValue("creator"));
			fieldValueMap.put("recordtype", tasksElement
					.getAttributeValue("recordtype"));
			fieldValueMap.put("dbname", tasksElement.getAttributeValue("dbname"));
			crtHeadMsg();
			for (Iterator it = tasksElement.getChildren().iterator(); it
					.hasNext();) {
				Element taskElement = (Element) it.next();
				fieldValueMap.put("vpid", taskElement.getAttributeValue("id"));
				// getChildText gives null when the child element is absent, so a task without
				// TaskName sends null rather than the previous task's name.
				fieldValueMap.put("trname", taskElement.getChildText("TaskName"));
				fieldValueMap.put("trdescription", taskElement
						.getChildText("Description"));
				fieldValueMap.put("trplanstart", taskElement
						.getChildText("PlanStart"));
				fieldValueMap.put("trplanend", taskElement
						.getChildText("PlanEnd"));
				fieldValueMap.put("trcontact", taskElement.getChildText("Contact"));
				// Stores the Attrs element itself, not its text; taskxml holds the whole message,
				// not just this task.
				fieldValueMap.put("trattrs", taskElement.getChild("Attrs"));
				fieldValueMap.put("taskxml", ucmxml);

				Map trmap = bfc.submitTR(fieldValueMap);
				crtBodyMsg(trmap);
			}
		} catch (Exception e) {
			log.fatal(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Method getValMap.
	 * 
	 * @param ucmxml
	 * @param objectType
	 * @throws Exception
	 */
	private void getValMap(String ucmxml, String objectType) throws Exception {
		// For "TK" it delegates. For "BUG" it sets only per-task keys, with no project, creator or
		// dbname, and picks update or add by trid. For any other type nothing is submitted, and
		// doc2 keeps whatever the previous call left.
		try {
			if (objectType.equals("TK"))
				getValMap(ucmxml);
			else if (objectType.equals("BUG")) {
				Document doc = xml.createDocument(ucmxml);
				Element rootElement = xml.getRootElement(doc);
				Element tasksElement = xml.getChild(rootElement, "Tasks");
				crtHeadMsg();
				for (Iterator it = tasksElement.getChildren().iterator(); it
						.hasNext();) {
					Element taskElement = (Element) it.next();
					fieldValueMap.put("vpid", taskElement.getAttributeValue("id"));
					String trid = "";
					if (taskElement.getAttributeValue("trid") != null)
						trid = taskElement.getAttributeValue("trid");
					// The map gets the raw attribute, which may be null, while the decision below
					// uses the local copy, where null became "".
					fieldValueMap.put("trid", taskElement.getAttributeValue("trid"));
					fieldValueMap.put("trattrs", taskElement.getChild("Attrs"));
					fieldValueMap.put("taskxml", ucmxml);

					// A literal "null" counts as no id, so for example trid="null" takes the add
					// path.
					if (trid != null && !trid.equals("") && !trid.equals("null")) {
						Map trmap = bfc.submitUpdateTR(fieldValueMap);
						crtBodyMsg(trmap, objectType, "update");
					} else {
						Map trmap = bfc.submitTR(fieldValueMap);
						crtBodyMsg(trmap, objectType, "add");
					}
				}
			}
		} catch (Exception e) {
			log.fatal(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * @param date
	 * @return date at ucm
	 */
	private String getvpdate(String date) {
		// Returns the input unchanged unless it parses to a negative number. For example, "-1"
		// gives "" and "12345" gives "12345". A null or non-numeric input throws
		// NumberFormatException to the caller.
		String ucmdate = "";
		long ucmdateint;
		ucmdateint = Long.parseLong(date);
		if (ucmdateint < 0) {
			ucmdate = "";
		} else {
			ucmdate = date;
		}
		return ucmdate;
	}

	/**
	 * @description 拼ucm的xml
	 * @param smap
	 * @return sb
	 */
	private String crtBodyMsg(Map smap, String objectType, String opType) {
		// Only "add" with "TK" reaches the detailed builder. A BUG add or any update appends an
		// empty TaskSche without reading smap. The returned string is ignored by callers, since
		// send reads doc2 directly.
		if (opType.equals("add")) {
			if (objectType.equals("TK"))
				return crtBodyMsg(smap);
			StringBuffer sb = new StringBuffer();
			try {
				Element rootElement = xml2.getRootElement(doc2);
				Element ele = xml2.getChild(rootElement, "TaskSches");
				Element subele = xml2.createElement("TaskSche");
				xml2.addContent(ele, subele);
				sb = new StringBuffer();
				sb.append(xml2.getString(doc2));
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}

			return sb.toString();
		}
		StringBuffer sb = new StringBuffer();
		try {
			Element rootElement = xml2.getRootElement(doc2);
			Element ele = xml2.getChild(rootElement, "TaskSches");
			Element subele = xml2.createElement("TaskSche");
			xml2.addContent(ele, subele);
			sb = new StringBuffer();
			sb.append(xml2.getString(doc2));
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}

		return sb.toString();
	}

	private String crtBodyMsg(Map smap) {
		// Writes the reply fields to standard output before building the element.
		System.out.println("trid = " + smap.get("trid"));
		System.out.println("vpid = " + smap.get("vpid"));
		System.out.println("trstate = " + smap.get("trstate"));
		System.out.println("trcontact = " + smap.get("trcontact"));
		System.out.println("tractualstart = " + smap.get("tractualstart"));
		System.out.println("tractualend = " + smap.get("tractualend"));
		StringBuffer sb = new StringBuffer();
		try {
			Element rootElement = xml2.getRootElement(doc2);
			Element ele = xml2.getChild(rootElement, "TaskSches");
			Element subele = xml2.createElement("TaskSche");
			xml2.setAttribute(subele, "trid", (String) smap.get("trid"));
			xml2.setAttribute(subele, "vpid", (String) smap.get("vpid"));
			xml2.setAttribute(subele, "trstate", (String) smap.get("trstate"));
			xml2.setAttribute(subele, "trcontact", (String) smap.get("trcontact"));
			// A null or non-numeric date makes getvpdate throw before addContent. The exception is
			// logged, no TaskSche is added for this task, and "" is returned.
			xml2.setAttribute(subele, "tractualstart", getvpdate((String) smap
					.get("tractualstart")));
			xml2.setAttribute(subele, "tractualend", getvpdate((String) smap
					.get("tractualend")));
			xml2.addContent(ele, subele);
			sb = new StringBuffer();
			sb.append(xml2.getString(doc2));
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * @description 拼UCM的xml数据包头
	 * @return
	 */
	private String crtHeadMsg() {
		// Replaces the shared doc2 with a fresh skeleton plus an ErrMsg of retno 0 placed after
		// TaskSches. Because of this, replies from earlier send calls do not carry over.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb
				.append("<TaskScheInfo xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TaskScheInfo.xsd\" >");
		sb.append("<TaskSches>");
		sb.append("</TaskSches>");
		sb.append("</TaskScheInfo>");
		try {
			doc2 = xml2.createDocument(sb.toString());
			Element rootElement = xml2.getRootElement(doc2);
			Element subele = xml2.createElement("ErrMsg");
			xml2.setAttribute(subele, "retno", "0");
			xml2.setAttribute(subele, "retmsg", "");
			xml2.addContent(rootElement, subele);

			sb = new StringBuffer();
			sb.append(xml2.getString(doc2));
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * Builds a separate document with retno -1 and the given message, leaving doc2 untouched.
	 */
	private String crtErrMsg(String str) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb
				.append("<TaskScheInfo xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TaskScheInfo.xsd\" >");
		sb.append("<TaskSches>");
		sb.append("</TaskSches>");
		sb.append("</TaskScheInfo>");
		try {
			Document doc = xml2.createDocument(sb.toString());
			Element rootElement = xml2.getRootElement(doc);
			Element subele = xml2.createElement("ErrMsg");
			xml2.setAttribute(subele, "retno", "-1");
			xml2.setAttribute(subele, "retmsg", str);
			xml2.addContent(rootElement, subele);

			sb = new StringBuffer();
			sb.append(xml2.getString(doc));
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}

		return sb.toString();
	}

	// 发送给UCM请求回复串
	@Override
	public Object send(Object ucmmsg) {
		// A non-numeric port, a failed parse or a failed submission all end in the catch, which
		// returns crtErrMsg output in place of doc2. logout runs only when getValMap finishes
		// without throwing.
		String result = "";
		System.out.println(ucmmsg);
		// 生成fieldList
		fieldValueMap = new HashMap();
		try {
			bfc.setHost(this.host, Integer.parseInt(this.port));
			// 生成请求字符串
			if (bfc.login(vuname, vpwd, vudbOid)) {
				getValMap(ucmmsg.toString());
				bfc.logout();
				// doc2 now holds the header plus one TaskSche per submitted task.
				result = xml2.getString(doc2);
			} else {
				result = crtErrMsg("login fail");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result = crtErrMsg(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Object send(Object ucmmsg, String objectType) {
		// Same flow as send(Object), but it dispatches on objectType, so a "BUG" message can
		// update existing records.
		String result = "";
		System.out.println(ucmmsg);
		fieldValueMap = new HashMap();
		try {
			bfc.setHost(this.host, Integer.parseInt(this.port));
			if (bfc.login(vuname, vpwd, vudbOid)) {
				getValMap(ucmmsg.toString(), objectType);
				bfc.logout();
				result = xml2.getString(doc2);
			} else {
				result = crtErrMsg("login fail");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result = crtErrMsg(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @see com.galnevia.linkalm.LifeCycleLinkProxy#syncSche(java.lang.Object)
	 */
	@Override
	public Object syncSche(Object msg) {
		// Returns the same fixed string whatever msg holds.
		return "syncedsche";
	}

	@Override
	public void updateFinish(Object msg) {
		System.out.println(msg);
		List sqllist = new ArrayList();
		try {
			Document doc = xml.createDocument(msg.toString());
			Element rootElement = xml.getRootElement(doc);
			Element upttasksElement = xml.getChild(rootElement, "UptTasks");
			for (Iterator it = upttasksElement.getChildren().iterator(); it
					.hasNext();) {
				Element upttaskElement = (Element) it.next();
				StringBuffer sb = new StringBuffer();
				sb.append("delete from tk_ucmmsg where id='").append(
						escapeSql(upttaskElement.getAttributeValue("id"))).append("'");
				sqllist.add(sb.toString());
				sb = new StringBuffer();
				sb.append("delete from tk_ucmmsg_charac where id='").append(
						escapeSql(upttaskElement.getAttributeValue("id"))).append("'");
				sqllist.add(sb.toString());
			}
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}
		for (int i = 0; i < sqllist.size(); i++) {
			System.out.println(sqllist.get(i));
		}
		try {
			this.init();
			this.dbm.executeBatch(sqllist);
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			try {
				this.destroy();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * @see com.galnevia.linkalm.LifeCycleLinkProxy#getAttrList(HashMap)
	 */
	@Override
	public Object getAttrList(HashMap fieldlist) {
        // Overrides the inherited host and port with the factory parameters before connecting.
        this.host = LifeCycleLinkFactory.getParaValue("ucmhost");
        this.port = LifeCycleLinkFactory.getParaValue("ucmport");
		bfc.setHost(this.host, Integer.parseInt(this.port));
		String rstattrlist = bfc.getAttrList(fieldlist);

		StringBuffer sb = new StringBuffer();
		// The reply holds records split by '#', with the name and display name in each split by
		// ','. For example, "OWNER,Owner#PRIO,Priority" gives two Attr elements.
		String[] attrline = rstattrlist.split("#");
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb
				.append("<AttrList xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"AttrList.xsd\" >");
		sb.append("<ErrMsg retno=\"0\" retmsg=\"\" />");
		sb.append("<Attrs>");
		try {
			// A record without a comma throws at attrs[1]. The exception is caught, the Attrs
			// already appended are kept, and the closing tags are still written; an empty reply
			// therefore yields no Attr at all.
			for (int i = 0; i < attrline.length; i++) {
				String[] attrs = attrline[i].split(",");
				String dspName = attrs[1];
				sb.append("<Attr>");
				sb.append("<AttrName>").append(attrs[0]).append("</AttrName>");
				sb.append("<AttrDspName>").append(dspName).append("</AttrDspName>");
				// Every attribute is reported as type STRING, whatever the service returned.
				sb.append("<AttrType>").append("STRING").append("</AttrType>");
				sb.append("</Attr>");
			}
		} catch (Exception e) {
			log.fatal(e.getMessage());
		}

		sb.append("</Attrs>");
		sb.append("</AttrList>");

		return sb.toString();
	}
}
