/*
 * Reads and changes document rows and returns them as json-lib JSON objects. It covers detail
 * views, status lists and changes, moves, subscriptions (doc_concern) and favourites
 * (doc_collection). Ids are passed through idValue or idList before they are put into SQL strings,
 * so they reach the SQL only as plain decimal numbers; free text has its single quotes doubled.
 * Status changes and new versions go through addAllMsg. It stores one interaction message, then a
 * sendMsgFor method fills title, content and noticeCurUser and hands the object to sendMessage,
 * which builds the subscriber message and mail lists.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.process.document.DocumentReaderAccess;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileVersionDAO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.document.auth.DocAccess;
import com.galnevia.process.document.auth.DocAccessCtl;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.document.vo.oprecord.EditDocInfoVO;
import com.galnevia.process.mywork.dao.InteractMsgDao;
import com.galnevia.process.mywork.dao.TaskTrackDao;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocumentSummaryDAO {
	private ILogger log = LoggerManager.getInstance().create(
			DocumentCreateDAO.class.getName());

	public DocumentSummaryDAO() {
	}

	/**
	 * Joins doc_baseinfo to itself five times on docid, each copy with its own left join to an
	 * owner, modifier, type, status or creator lookup. The where clause keeps type and status rows
	 * only when they belong to object 41 and are not deleted, or when the lookup found nothing.
	 * Only the first row is used; if no row matches, ir.next() throws NoSuchElementException.
	 */
	public JSONObject getDocBaseInfo(DBManager dbmgr, String docid, String userid)
			throws Exception {
		StringBuilder query = new StringBuilder();
		query.append("select db.*,to_char(db.createdate,'yyyy-mm-dd hh24:mi:ss') cdate,");
		query.append("to_char(db.modifydate,'yyyy-mm-dd hh24:mi:ss') mdate,");
		query.append("u1.username  ownername,");
		query.append("u2.username  modifypersonname ,");
		query.append("wp.classname typename ,");
		query.append("ws.statname ,");
		query.append("u3.username creatorname from  ");
		query.append("doc_baseinfo db left join org_userinfo u1 on db.owner=u1.userid, ");
		query.append("doc_baseinfo db2 left join  org_userinfo u2 on db2.modifyperson=u2.userid , ");
		query.append("doc_baseinfo db3 left join workprocess wp on db3.objtype=wp.classid , ");
		query.append("doc_baseinfo db4 left join workprocess_stat ws on db4.objstat=ws.statid, ");
		query.append("doc_baseinfo db5 left join  org_userinfo u3 on db5.creator=u3.userid  ");
		query.append("where ((ws.objectid=41 and ws.delflag=0 and  ws.statid is not null) or ws.statid is null )and ((wp.delflag=0 and wp.objectid=41 and wp.classid is not null ) or wp.classid is null) and db.docid=db2.docid and db.docid=db2.docid ");
		query.append("and db.docid=db3.docid and db.docid=db4.docid and db.docid=db5.docid ");
		query.append("and db.docid= ").append(idValue(docid));

		Vector v = dbmgr.executeQueryVector3(query.toString());
		Iterator ir = v.iterator();
		Hashtable ht = (Hashtable) ir.next();
		return convert2Doc(ht);
	}

	/**
	 * The map must hold docId, userId, ownerName, owner, desc and docName, since each is read with
	 * toString(). After the update, the owner is added as an accessor with role 1, and one
	 * basic-info edit record listing the three edited fields is written.
	 */
	public void updateDoc(DBManager dbMgr, HashMap conditionMap)
			throws SQLException {

		String docId = conditionMap.get("docId").toString();
		String userId = conditionMap.get("userId").toString();
		String ownerName = conditionMap.get("ownerName").toString();
		String owner = conditionMap.get("owner").toString();
		String desc = conditionMap.get("desc").toString();
		String docName = conditionMap.get("docName").toString();
		// 单引号转义，避免破坏SQL字符串
		String SQL = "update doc_baseinfo set name='" + docName.replace("'", "''") + "',owner="
				+ idValue(owner) + " ,description='" + desc.replace("'", "''") + "' where docid=" + idValue(docId);
		dbMgr.update(SQL);
		DocAccessDAO docAccessDAO = new DocAccessDAO();
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userid", owner);
		jsonObject.put("username", ownerName);
		jsonObject.put("usertype", "0");
		jsonObject.put("roleid", 1);
		jsonObject.put("docid", docId);
		jsonObject.put("rolename", "拥有者");
		array.add(jsonObject);

		// The owner entry uses role id 1 and user type "0", so the new owner is also recorded in
		// document access.
		docAccessDAO.addAccessers(dbMgr, array, docId, userId);

		// 对文档基本信息的 编辑做记录
		EditDocInfoVO name = new EditDocInfoVO();
		name.setFieldDisplayName("名称");
		name.setFieldValue(docName);
		EditDocInfoVO ownername = new EditDocInfoVO();
		ownername.setFieldDisplayName("拥有者");
		ownername.setFieldValue(ownerName);
		EditDocInfoVO description = new EditDocInfoVO();
		description.setFieldDisplayName("描述");
		description.setFieldValue(desc);
		List<EditDocInfoVO> list = new ArrayList<EditDocInfoVO>();
		list.add(name);
		list.add(ownername);
		list.add(description);
		// userId and docId must be plain integers here, or Integer.valueOf throws
		// NumberFormatException after the update and the access change have already run.
		new DocumentOperationRecord(DocumentOperationRecord.TYPE_EDIT_BASIC_INFO, dbMgr, Integer.valueOf(userId),
				Integer.valueOf(docId)).editBasicInfo(list);

	}

	/**
	 * Every key is read with toString(), so each upper-case column must be present in the row map.
	 * Dates come from the cdate and mdate aliases, which are already formatted as yyyy-mm-dd
	 * hh24:mi:ss.
	 */
	private JSONObject convert2Doc(Hashtable doch) {
		JSONObject doc = new JSONObject();

		doc.put("docid", doch.get("DOCID").toString());// 文档ID
		doc.put("code", doch.get("CODE").toString());// 标识码
		doc.put("name", doch.get("NAME").toString());// 名字
		doc.put("description", doch.get("DESCRIPTION").toString());// 描述
		doc.put("objtype", doch.get("OBJTYPE").toString());// 类型
		doc.put("typename", doch.get("TYPENAME").toString());// 类型的名字
		doc.put("objstat", doch.get("OBJSTAT").toString());// 状态
		doc.put("statname", doch.get("STATNAME").toString());// 状态的名字
		doc.put("owner", doch.get("OWNER").toString());// 拥有者
		doc.put("ownername", doch.get("OWNERNAME").toString());// 拥有者的名字
		doc.put("creator", doch.get("CREATOR").toString());// 创建者
		doc.put("creatorname", doch.get("CREATORNAME").toString());// 创建者的名字
		doc.put("createdate", doch.get("CDATE").toString());// 创建时间
		doc.put("modifyperson", doch.get("MODIFYPERSON").toString());// 修改人
		doc.put("modifypersonname", doch.get("MODIFYPERSONNAME").toString());// 修改人名字
		doc.put("modifydate", doch.get("MDATE").toString());// 最近一次修改时间
		doc.put("containtype", doch.get("CONTAINTYPE").toString());// 容纳对象分类
		doc.put("containid", doch.get("CONTAINID").toString());// 容纳对象ID
		doc.put("folderid", doch.get("FOLDERID").toString());// 容纳文件夹ID

		return doc;
	}

	/**
	 * Parses the trimmed text as a long and prints it back, e.g. " 007 " becomes "7". Null input
	 * throws NullPointerException, and empty or non-numeric input throws NumberFormatException.
	 */
	private static String idValue(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Joins the normalized ids with commas, e.g. {"3", " 5"} gives "3,5". An empty array gives an
	 * empty string, and one bad entry makes the whole call throw.
	 */
	private static String idList(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(idValue(values[i]));
		}
		return sb.toString();
	}

	/**
	 * The interaction message is always stored first. A type other than manuStat, flowStat or
	 * newVersion stores only that message and sends no notifications. Returns the id from
	 * insertMsg.
	 */
	public long addAllMsg(DBManager dbMgr, JSONObject obj) throws Exception {
		long msgId = addInterActMsg(dbMgr, obj);
		if (obj.getString("type").equals("manuStat")) {
			sendMsgForChangeStat(dbMgr, obj);
		} else if (obj.getString("type").equals("flowStat")) {
			sendMsgForFlowStat(dbMgr, obj);
		} else if (obj.getString("type").equals("newVersion")) {
			sendMsgForNewVersion(dbMgr, obj);
		}
		return msgId;
	}

	/**
	 * The sender is -1 and the message type is 12 for flowStat; every other type uses the caller's
	 * userId and type 1. A type outside the three known values leaves the content empty.
	 */
	public long addInterActMsg(DBManager dbMgr, JSONObject obj) throws Exception {
		new TaskTrackDao(dbMgr).getMsgType();
		StringBuilder msg = new StringBuilder();
		int type = 1;
		new DocumentSummaryDAO();
		String sender = obj.getString("type").equals("flowStat") ? "-1" : obj
				.getString("userId");
		if (obj.getString("type").equals("manuStat")) {
			msg.append("手工更改了文档状态，由  ").append(obj.getString("preStat"))
					.append(" 切换至   ").append(obj.getString("curStat"))
					.append("。");
		} else if (obj.getString("type").equals("flowStat")) {
			sender = "-1";
			type = 12;
			msg.append("经过流程").append(obj.getString("flowName")).append("的")
					.append(obj.getString("stepName"))
					.append("步骤，文档状态发生了变迁，由")
					.append(obj.getString("preStat")).append("切换至")
					.append(obj.getString("curStat")).append("。");

		} else if (obj.getString("type").equals("newVersion")) {

			msg.append("上传了新版本").append(obj.get("version")).append("，")
					.append(obj.get("fileName")).append("，备注说明是:\"")
					.append(obj.get("remark")).append("\"。");

		}
		String content = msg.toString();
		long msgId = 0;

		MsgInteractVO msgVO = new MsgInteractVO();
		msgVO.setMsgtype(type);
		msgVO.setMsgcontent(content);
		// sender must parse as an int, so the userId key has to be numeric for any type other than
		// flowStat.
		msgVO.setSender(Integer.parseInt(sender));
		MsgRelateObjVO relObj = new MsgRelateObjVO();
		relObj.setObjectID(41);
		// The related object gets the fixed id 41 and carries the document id through
		// setObjecttype.
		relObj.setObjecttype(obj.getInt("docId"));
		return new InteractMsgDao(dbMgr).insertMsg(msgVO, relObj);

	}

	/**
	 * Exceptions from loading the base row propagate. A failure while resolving the path only
	 * replaces docpath with the placeholder. A userid of "-1" skips the access block, which is how
	 * setMsgForFlowStat loads a document without a user.
	 */
	public JSONObject getDocInfo(DBManager dbMgr, String docid, String userid,
			String fromtype) throws Exception {

		// 先包含doc基本信息
		JSONObject doc = getDocBaseInfo(dbMgr, docid, userid);
		// 设置文档的路径
		try {
			setDocPath(dbMgr, doc, userid);
		} catch (Exception e) {
			doc.put("docpath", "未知");
		}
		// 设置文档的新版本信息
		setDocNewVersionInfo(dbMgr, doc);

		// 包含doc的版本列表
		doc.put("versions", getVersionList(dbMgr, docid));
		// 包含doc的关注者列表
		doc.put("concerners", getConcernerList(dbMgr, docid));
		// 包含doc的当前用户权限信息
		if (!userid.equals("-1")) {
			doc.put("access", getDocAccess(userid, docid, dbMgr, fromtype));
		}

		return doc;
	}

	/**
	 * Takes the access computed for the user and document, then adjusts it by fromtype through
	 * DocumentReaderAccess. Each flag is copied into its own key. Non-numeric userid or docid
	 * throws NumberFormatException.
	 */
	public JSONObject getDocAccess(String userid, String docid,
			DBManager dbMgr, String fromtype) throws NumberFormatException,
			Exception {
		DocAccess da = new DocAccessCtl(dbMgr).getDocAccess(
				Integer.valueOf(userid), Integer.valueOf(docid), false, 0, 0);
		new DocumentReaderAccess(dbMgr);
		DocAccess docAccess = DocumentReaderAccess.getDocumentReaderAccess(da,
				fromtype);
		JSONObject obj = new JSONObject();
		obj.put("create", docAccess.getCreate());// 创建
		obj.put("delete", docAccess.getDelete());// 删除
		obj.put("baseinfo", docAccess.getBaseinfo());// 基本信息
		obj.put("userdefine", docAccess.getUserdefine());// 自定义
		obj.put("version", docAccess.getVersion());// 版本
		obj.put("download", docAccess.getDownload());// 下载
		obj.put("chgstat", docAccess.getChgstat());// 变更状态
		obj.put("relation", docAccess.getRelation());// 关联关系
		obj.put("flow", docAccess.getFlow());
		obj.put("roleaccess", docAccess.getRoleaccess());
		obj.put("oprrec", docAccess.getOprrec());
		return obj;
	}

	/**
	 * The subquery collects every file linked to the document, and the rows are sorted newest
	 * upload first, so only the first row is read. Example: FILETYPE "pdf" becomes suffix ".pdf".
	 * Any exception is swallowed, so filesize and suffix may be missing from doc.
	 */
	private void setDocNewVersionInfo(DBManager dbMgr, JSONObject doc) {
		// 最新版本的大小和类型
		String sql = "select filesize,filetype from fileinfo_version where fileid in(select fileid from fileinfo_rel_document where entityinstanceid="
				+ idValue(doc.getString("docid"))
				+ ") order by uploaddate desc ";

		try {
			Iterator iterator = dbMgr.executeQueryVector3(sql).iterator();
			Hashtable hashtable;
			if (iterator.hasNext()) {
				hashtable = (Hashtable) iterator.next();
				doc.put("filesize", FileInfoTools
						.getFileSizeStr(Double.valueOf(hashtable.get(
								"FILESIZE").toString())));
				doc.put("suffix",
						"." + hashtable.get("FILETYPE").toString());
			}
		} catch (Exception e) {
			// never mind
		}

	}

	/**
	 * Uses containid, folderid and containtype from the base row to load the folder. Any exception
	 * here is caught by getDocInfo.
	 */
	private void setDocPath(DBManager dbMgr, JSONObject doc, String userid) {
		JSONObject par = new DocumentCreateDAO().loadFolder(dbMgr,
				doc.getString("containid"), doc.getString("folderid"),
				doc.getString("containtype"), userid, false);
		doc.put("docpath", par.getString("folderpath"));

	}

	/**
	 * Keeps the order returned by getFileVersionListByDocID and copies four fields from each
	 * version.
	 */
	private JSONArray getVersionList(DBManager dbMgr, String docid)
			throws Exception {
		FileVersionDAO versionDAO = new FileVersionDAO(dbMgr);
		List list = versionDAO.getFileVersionListByDocID(docid);// 包含doc的版本列表
		JSONArray array = new JSONArray();

		for (int i = 0; i < list.size(); i++) {
			FileVersionInfo vi = (FileVersionInfo) list.get(i);
			JSONObject obj = new JSONObject();
			obj.put("fileid", vi.getFileid());
			obj.put("version", vi.getVersion());
			obj.put("date", vi.getUploaddate());
			obj.put("type", vi.getFiletype());
			array.add(obj);

		}
		return array;

	}

	/**
	 * The user name comes from a left join. Any exception is swallowed, so callers get whatever
	 * rows were converted before the failure, possibly none. sendMessage relies on this and sends
	 * nothing when the list is empty.
	 */
	private JSONArray getConcernerList(DBManager dbMgr, String docid) {
		JSONArray array = new JSONArray();
		StringBuilder query = new StringBuilder();
		try {
			query.append("select d.*,u.username from doc_concern d left join org_userinfo u on d.userid=u.userid  where docId="
					+ idValue(docid));
			Vector v = dbMgr.executeQueryVector3(query.toString());
			Iterator ir = v.iterator();
			Hashtable ht;
			while (ir.hasNext()) {
				ht = (Hashtable) ir.next();
				array.add(convert2Concerner(ht));
			}
		} catch (Exception e) {
			// never mind
		}

		return array;
	}

	private JSONObject convert2Concerner(Hashtable h) {
		JSONObject j = new JSONObject();
		j.put("userId", h.get("USERID").toString());
		j.put("userName", h.get("USERNAME").toString());
		j.put("docId", h.get("DOCID").toString());
		j.put("noticeSys", h.get("NOTICESYS").toString());
		j.put("noticeMail", h.get("NOTICEMAIL").toString());

		return j;

	}

	/**
	 * obj must hold docId, an integer userId, a boolean noticeCurUser, title and content. The
	 * acting user is skipped unless noticeCurUser is true.
	 */
	private void sendMessage(DBManager dbMgr, JSONObject obj) throws Exception {
		String docid = obj.getString("docId");
		int userid = obj.getInt("userId");
		boolean self = obj.getBoolean("noticeCurUser");
		JSONArray array = getConcernerList(dbMgr, docid);// 所有concenrer的信息
		String mailList = "";
		String msgList = "";
		JSONObject concernerObj;

		if (array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				concernerObj = array.getJSONObject(i);
				int concernerId = concernerObj.getInt("userId");
				// Example: acting user 5, with subscribers 5 (sys 1, mail 0) and 7 (sys 1, mail
				// 1). With self false this gives msgList "7" and mailList "7"; with self true,
				// msgList is "5,7".
				if (self || userid != concernerId) {
					if (concernerObj.getInt("noticeSys") == 1) {
						// System-message ids are joined with commas, while mail ids below are
						// joined with semicolons.
						msgList += msgList.equals("") ? concernerId : ","
								+ concernerId;
					}
					if (concernerObj.getInt("noticeMail") == 1) {
						mailList += mailList.equals("") ? concernerId : ";"
								+ concernerId;

					}
				}

			}
		}

		MsgBoardGenerator x = new MsgBoardGenerator();
		Date current = new Date();
		// The board message and the mail are each sent only when their list is non-empty; the
		// board message is tied to object "41" and the document id.
		if (!msgList.equals("")) {
			x.addMsg(dbMgr, userid, obj.getString("title"),
					obj.getString("content"), msgList, "41", docid, current);
		}
		if (!mailList.equals("")) {
			x.addMail(dbMgr, obj.getString("title"), obj.getString("content"),
					mailList);
		}

	}

	/**
	 * doc must be the row read before the transition, because preStat comes from it. curStat comes
	 * from a fresh read, so this has to run after the new status is stored. The reload uses "-1"
	 * as the user, so no access block is built.
	 */
	public void setMsgForFlowStat(DBManager dbMgr, String flowId,
			String stepId, JSONObject doc) throws Exception {
		// 文档ID
		JSONObject doc2 = getDocInfo(dbMgr, doc.getString("docid"), "-1", "");
		JSONObject obj = new JSONObject();
		obj.put("docId", doc.getString("docid"));
		obj.put("docName", doc2.get("name"));
		obj.put("docPath", doc2.get("docpath"));
		obj.put("preStat", doc.get("statname"));
		obj.put("curStat", doc2.get("statname"));
		obj.put(
				"flowName",
				dbMgr.executeQueryString("select flowname from cfg_workflow where flowid="
						+ idValue(flowId) + " and objecttype=41"));
		obj.put(
				"stepName",
				dbMgr.executeQueryString("select stepname from cfg_wfstep where flowid="
						+ idValue(flowId) + " and stepid=" + idValue(stepId)));
		obj.put("userId", "-1");
		obj.put("type", "flowStat");
		addAllMsg(dbMgr, obj);
	}

	/**
	 * noticeCurUser is true, so every subscriber with system or mail notice turned on gets the
	 * message; the userId of -1 does not exclude anyone.
	 */
	public void sendMsgForFlowStat(DBManager dbMgr, JSONObject obj)
			throws Exception {
		String docName = obj.getString("docName");
		String docPath = obj.getString("docPath");

		String preStat = obj.getString("preStat");
		String curStat = obj.getString("curStat");
		String flowName = obj.getString("flowName");
		String stepName = obj.getString("stepName");

		StringBuilder content = new StringBuilder();
		content.append("存放于").append(docPath).append("的文档").append(docName)
				.append("，经过流程").append(flowName).append("的").append(stepName)
				.append("步骤，文档状态发生了变迁，由").append(preStat).append("切换至")
				.append(curStat);
		obj.put("content", content.toString());
		obj.put("title", "流程文档状态更改通知");
		obj.put("noticeCurUser", true);
		sendMessage(dbMgr, obj);

	}

	/**
	 * Builds one update per id with the same target container and folder. Every id is parsed
	 * before executeBatch runs, so one bad id throws before any row is changed.
	 */
	public void moveDocs(DBManager dbMgr, String docids, String moveto,
			String baseid, String folderid, String userid) throws SQLException,
			Exception {

		String[] ds = docids.split(",");
		List list = new ArrayList();
		for (int i = 0; i < ds.length; i++) {
			String SQL = "update doc_baseinfo set containid=" + idValue(baseid)
					+ ",containtype=" + idValue(moveto) + ",folderid=" + idValue(folderid)
					+ "  where docid=" + idValue(ds[i]);
			list.add(SQL);

		}

		dbMgr.executeBatch(list);

	}

	/**
	 * Per document, the next statuses are the arrival statuses of transitions that start at its
	 * current objstat and that its type allows, ordered by name. Results go under "doc_<id>", and
	 * the current status under "doc_curs_<id>", which is empty when none is found.
	 */
	public JSONObject getDocsNextStats(DBManager dbMgr, String docids)
			throws SQLException, Exception {
		String[] ds = docids.trim().split(",");

		JSONObject doc2Stat = new JSONObject();

		for (int i = 0; i < ds.length; i++) {
			String docId = idValue(ds[i]);

			// 下一步状态
			String query = "select * from workprocess_stat where objectid =41 and delflag=0 and statid in(select arrivestatid from workprocess_vari where "
					+ "startstatid=(select objstat from doc_baseinfo where docid="
					+ docId
					+ ") and objectid=41"
					+ " and variid in(select variid from workprocess_type_vari where classid=(select objtype from doc_baseinfo where docid="
					+ docId + ") and objectid=41)) order by statname ";

			Iterator iterator = dbMgr.executeQueryVector3(query).iterator();
			Hashtable hashtable;

			JSONArray array = new JSONArray();
			while (iterator.hasNext()) {
				hashtable = (Hashtable) iterator.next();
				JSONObject stat = new JSONObject();
				stat.put("id", hashtable.get("STATID").toString());
				stat.put("name", hashtable.get("STATNAME").toString());
				array.add(stat);

			}
			// The key uses the split text, not the parsed id, so input "3, 4" gives "doc_ 4" for
			// the second document.
			doc2Stat.put("doc_" + ds[i], array);

			// 当前状态
			query = "select s.* from workprocess_stat s where s.objectid=41 and s.statid in(select objstat from doc_baseinfo where docid="
					+ docId + ")";
			Iterator iterator1 = dbMgr.executeQueryVector3(query).iterator();

			JSONObject jsonObject = new JSONObject();
			if (iterator1.hasNext()) {
				hashtable = (Hashtable) iterator1.next();
				jsonObject.put("id", hashtable.get("STATID").toString());
				jsonObject.put("name", hashtable.get("STATNAME").toString());

			}
			doc2Stat.put("doc_curs_" + ds[i], jsonObject);

		}

		return doc2Stat;

	}

	/**
	 * ds, ns, curStats and preStats are matched by index, so the last three need at least as many
	 * entries as ds.
	 */
	public void changeDocNextStas(DBManager dbMgr, String docIds,
			String newStatIds, String operatorId, String operatorName,JSONArray curStats,JSONArray preStats) throws SQLException,
			Exception {
		String[] ds = docIds.trim().split(",");
		String[] ns = newStatIds.trim().split(",");
		JSONObject obj;
		JSONArray array = new JSONArray();
		
		List list = new ArrayList();
		for (int i = 0; i < ds.length; i++) {

			String query = "update doc_baseinfo set  objstat=" + idValue(ns[i])
					+ " where docid=" + idValue(ds[i]);
			list.add(query);
			
			//对文档操作记录的处理
			new DocumentOperationRecord(DocumentOperationRecord.TYPE_CHANGE_STATE_BY_MANUAL,dbMgr,Integer.valueOf(operatorId),Integer.valueOf(ds[i])).changeStateByManual(curStats.getString(i));
			
			obj=new JSONObject();
			obj.put("docId", ds[i]);
			obj.put("userId", operatorId);
			obj.put("userName", operatorName);
			obj.put("type", "manuStat");
			obj.put("noticeCurUser", false);// 只通知关注者
			obj.put("preStat", preStats.getString(i));
			obj.put("curStat", curStats.getString(i));
			array.add(obj);

		}
		// Messages are sent only after the batch, so sendMsgForChangeStat reads the documents with
		// their new status.
		dbMgr.executeBatch(list);
		new HashMap();
		for (int i = 0; i < array.size(); i++) {
			addAllMsg(dbMgr, array.getJSONObject(i));
		}
		

	}

	/**
	 * Both counts are turned into 0 or 1 flags, so duplicate rows still report 1.
	 */
	public JSONObject getConcernAndCollect(DBManager dbMgr, String docid,
			String userid) throws SQLException, Exception {

		String collectQ = "select count(*) collecttion  from doc_collection where docid="
				+ idValue(docid) + " and userid=" + idValue(userid);
		String concernQ = "select count(*) concern from doc_concern where docid="
				+ idValue(docid) + " and userid=" + idValue(userid);
		int collect = dbMgr.executeQueryInt(collectQ);
		int concern = dbMgr.executeQueryInt(concernQ);

		JSONObject obj = new JSONObject();
		obj.put("collection", collect > 0 ? 1 : 0);
		obj.put("concern", concern > 0 ? 1 : 0);
		return obj;
	}

	/**
	 * If several rows match, the last one sets sys and mail; with no row the object stays empty.
	 */
	public JSONObject loadDocConcern(DBManager dbMgr, String docid,
			String userid) throws SQLException, Exception {

		StringBuilder query = new StringBuilder();
		query.append("select * from doc_concern where userid=" + idValue(userid)
				+ " and docid=" + idValue(docid));

		Vector v = dbMgr.executeQueryVector3(query.toString());
		Iterator ir = v.iterator();
		JSONObject obj = new JSONObject();
		Hashtable ht;
		while (ir.hasNext()) {
			ht = (Hashtable) ir.next();
			obj.put("sys", ht.get("NOTICESYS").toString());
			obj.put("mail", ht.get("NOTICEMAIL").toString());

		}

		return obj;
	}

	/**
	 * The delete and the inserts go in one batch: type "1" re-subscribes with the given sys and
	 * mail flags, and any other type only removes the subscription. A repeated id is inserted once
	 * for each time it appears.
	 */
	public void concernDocs(DBManager dbMgr, String docids, String userId,
			String type, String sys, String mail) throws SQLException,
			Exception {
		String SQL;
		String[] ds = docids.split(",");
		List list = new ArrayList();

		// 首先去除对应文档的关注，再判断关注值，如果为0，就不关注，否则关注
		SQL = "delete from doc_concern where userid=" + idValue(userId)
				+ " and docid in(" + idList(ds) + ")";
		list.add(SQL);
		if (type.equals("1")) {// 关注
			for (int i = 0; i < ds.length; i++) {
				SQL = "insert into doc_concern (userid,docid,noticesys,noticemail) values("
						+ idValue(userId) + "," + idValue(ds[i]) + "," + idValue(sys) + "," + idValue(mail) + ")";
				list.add(SQL);
			}

		}

		dbMgr.executeBatch(list);

	}

	/**
	 * Works like concernDocs without notice flags: type "1" stores the favourite again, and any
	 * other type only removes it.
	 */
	public void collectDocs(DBManager dbMgr, String docids, String userId,
			String type) throws SQLException, Exception {

		String SQL;
		String[] ds = docids.split(",");
		List list = new ArrayList();
		// 首先去除对应文档的收藏，再判断收藏值，如果为0，就不收藏，否则收藏
		SQL = "delete from doc_collection where userid=" + idValue(userId)
				+ " and docid in(" + idList(ds) + ")";
		list.add(SQL);
		if (type.equals("1")) {// 收藏
			for (int i = 0; i < ds.length; i++) {
				SQL = "insert into doc_collection (userid,docid) values("
						+ idValue(userId) + "," + idValue(ds[i]) + ")";
				list.add(SQL);
			}

		}

		dbMgr.executeBatch(list);

	}

	/**
	 * Reloads the document with the operator's user id to get its name and path, so access is
	 * computed as well. noticeCurUser false keeps the operator out of the recipients.
	 */
	public void sendMsgForChangeStat(DBManager dbMgr, JSONObject obj) throws Exception {
		JSONObject doc=getDocInfo(dbMgr,obj.getString("docId"), obj.getString("userId"), "");
		String docName=doc.getString("name");
		String docPath=doc.getString("docpath");
		String userName=obj.getString("userName");
		String preStat=obj.getString("preStat");
		String curStat=obj.getString("curStat");
		StringBuilder content=new StringBuilder();
		content.append(userName).append("对存放于").append(docPath)
		.append("的文档").append(docName).append("执行了手工更改状态操作，由 ")
		.append(preStat).append(" 切换至 ")
		.append(curStat).append("。 ");
		
		obj.put("content",content.toString());
		obj.put("title","文档状态更改通知");
		obj.put("noticeCurUser", false);//只通知关注者
		
		sendMessage(dbMgr, obj);
		
	}
	/**
	 * obj needs docId, a numeric userId and userName; version, fileName and remark are only
	 * appended to the text. The operator is left out of the recipients, as with a manual status
	 * change.
	 */
	public void sendMsgForNewVersion(DBManager dbMgr, JSONObject obj) throws Exception {
		JSONObject doc=getDocInfo(dbMgr,obj.getString("docId"), obj.getString("userId"), "");
		String docName=doc.getString("name");
		String docPath=doc.getString("docpath");
		
		StringBuilder content=new StringBuilder();
		content.append(obj.getString("userName")).append("对").append(docName).append("上传了新版本").append(obj.get("version"))
		.append("，").append(obj.get("fileName")).append("，").append("存放于").append(docPath).append("。")
		.append("备注说明是:“").append(obj.get("remark")).append("”。");
		
		obj.put("content",content.toString());
		obj.put("title","文档上传新版本通知");
		obj.put("noticeCurUser", false);//只通知关注者
		
		sendMessage(dbMgr, obj);
		
	}

	
	public static void main(String[] args) {
		String  s="111,";
		System.out.println(s.split(",")
				);
	}

}
