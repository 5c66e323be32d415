/*
 * Reads, inserts and deletes interaction messages stored in msg_interact, each linked to an object
 * through msg_relateobj. getMsgList runs two queries, one for top-level messages and one for
 * replies, and nests each reply under its parent to build a two-level list. insertMsg gets a new
 * id and writes the message row and its link row in one batch. delMsg removes a message, its link
 * row and the rows of its direct replies. Every SQL statement is built as a string, with the id
 * arguments parsed as longs first.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.mywork.bean.InteractMsg;
import com.galnevia.process.mywork.vo.InteractMsgVO;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * 信息交互dao
 */
public class InteractMsgDao {
	/**
	 * The caller supplies and owns the connection manager. All queries and batches in this class
	 * go through it.
	 */
	private DBManager dbm = null;
	public InteractMsgDao(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * Top-level messages only (parentmsgid=0), newest first. filecount counts attachments on the
	 * message plus those on its direct replies. Throws if parsing or the query fails.
	 */
	public Vector getMsgTitleList(String objectId, String objectType) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select mi.msgid,mi.msgtype,mi.title,mi.autotext,mi.msgcontent,mi.sender,senddate,");
		sql.append("mi.parentmsgid,mi.sendoutsideflag,mi.senduserflag,mr.objectid,mr.objecttype,");
		sql.append("(select username from org_userinfo where userid=mi.sender) sendername,");
		sql.append("(select msgfrom from msg_typelist where msgtype=mi.msgtype) msgfrom,");
		sql.append("(select texttemplate from msg_typelist where msgtype=mi.msgtype) texttemplate,");
		sql.append("(select msgtag from msg_typelist where msgtype=mi.msgtype) msgtag,");
		sql.append("(select count(fri.msgid) from fileinfo_rel_interact fri where fri.msgid in ");
		// The filecount subquery counts attachment rows whose msgid is the message itself or any
		// of its direct replies.
		sql.append("(select mi1.msgid from msg_interact mi1 where mi1.parentmsgid=mi.msgid) or fri.msgid=mi.msgid)filecount ");
		sql.append(" from msg_interact mi left join msg_relateobj mr on mr.msgid=mi.msgid ");
		Vector vec = null;
		try {
			// Parsing both arguments with Long.parseLong means only numeric text reaches the SQL.
			// Input that is null, blank or not a number throws, and the exception is rethrown to
			// the caller.
			sql.append(" where parentmsgid=0 and objectid="+Long.parseLong(objectId.trim())+" and objecttype="+Long.parseLong(objectType.trim())+" order by senddate desc ");
			vec = dbm.executeQueryVector3LowerCase(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return vec;
	}
	
	/**
	 * Returns every reply (parentmsgid not 0) for the object, newest first. Unlike the title query
	 * it has no filecount column.
	 */
	public Vector getMsgReplyList(String objectId, String objectType) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select mi.msgid,mi.msgtype,mi.title,mi.autotext,mi.msgcontent,mi.sender,senddate,");
		sql.append("mi.parentmsgid,mi.sendoutsideflag,mi.senduserflag,mr.objectid,mr.objecttype,");
		sql.append("(select username from org_userinfo where userid=mi.sender) sendername,");
		sql.append("(select msgfrom from msg_typelist where msgtype=mi.msgtype) msgfrom,");
		sql.append("(select texttemplate from msg_typelist where msgtype=mi.msgtype) texttemplate,");
		sql.append("(select msgtag from msg_typelist where msgtype=mi.msgtype) msgtag ");
		sql.append(" from msg_interact mi left join msg_relateobj mr on mr.msgid=mi.msgid ");
		Vector vec = null;
		try {
			sql.append(" where parentmsgid<>0 and objectid="+Long.parseLong(objectId.trim())+" and objecttype="+Long.parseLong(objectType.trim())+" order by senddate desc ");
			vec = dbm.executeQueryVector3LowerCase(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return vec;
	}
	
	/**
	 * Splits text such as "a=1;b=2" into an ordered map {a=1, b=2}. A repeated key keeps its first
	 * position but takes the later value. A segment without "=" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public HashMap<String, String> replaceContent(String parentContent, String parentValue) {
		HashMap<String, String> textMap = new LinkedHashMap<String,String>();
		String[] conArr = parentContent.split(";");
		for (int i=0; i<conArr.length; i++) {
			String[] ars = conArr[i].split("=");
			textMap.put(ars[0], ars[1]);
		}
		return textMap;
	}
	
	/**
	 * Copies one query row into the value object, parsing the numeric columns with
	 * Integer.parseInt. A missing filecount, which is always the case for rows from the reply
	 * query, is stored as 0.
	 */
	public void setInteractMsgVO(Hashtable mi, InteractMsgVO imvo) {
		String title = "";
		imvo.setMsgid(Integer.parseInt(mi.get("msgid").toString()));
		imvo.setTitle((String)mi.get("title"));
		imvo.setMsgtype(Integer.parseInt(mi.get("msgtype").toString()));
		imvo.setAutotext((String)mi.get("autotext"));
		imvo.setMsgcontent((String)mi.get("msgcontent"));
		imvo.setSender(Integer.parseInt(mi.get("sender").toString()));
		imvo.setSendername((String)mi.get("sendername"));
		imvo.setSenddate(InteractMsg.formatTime((String)mi.get("senddate")));
		imvo.setParentmsgid(Integer.parseInt(mi.get("parentmsgid").toString()));
		imvo.setSendoutsideflag(Integer.parseInt(mi.get("sendoutsideflag").toString()));
		imvo.setSenduserflag(Integer.parseInt(mi.get("senduserflag").toString()));
		imvo.setMsgfrom(Integer.parseInt(mi.get("msgfrom").toString()));
		imvo.setTexttemplate((String)mi.get("texttemplate"));
		imvo.setMsgtag((String)mi.get("msgtag"));
		//msgID关联的实体主键
		imvo.setObjectID(Integer.parseInt(mi.get("objectid").toString()));
		//msgID关联实体类型
		imvo.setObjecttype(Integer.parseInt(mi.get("objecttype").toString()));
		
		//msgID相关附件数量
		imvo.setFileCount(Integer.parseInt(mi.get("filecount") == null ? "0" :mi.get("filecount").toString()));
	}
	
	/**
	 * 获取交流信息列表
	 */
	public List getMsgList(String objID, String objType) throws Exception {
		List<InteractMsgVO> parentMsgList = new ArrayList<InteractMsgVO>();
		Vector mTitleVec = getMsgTitleList(objID, objType);
		Vector mReplyVec = getMsgReplyList(objID, objType);
		
		for (int i=0; i<mTitleVec.size(); i++) {
			Hashtable mt = (Hashtable)mTitleVec.get(i);
			InteractMsgVO pmvo = new InteractMsgVO();
			setInteractMsgVO(mt, pmvo);
			List<InteractMsgVO> childMsgList = new ArrayList<InteractMsgVO>();
			
			for (int j=0; j<mReplyVec.size(); j++) {
				Hashtable mr = (Hashtable)mReplyVec.get(j);
				// Replies are matched to their parent by comparing the column values with equals.
				// Only replies whose parent is a top-level message are attached, and they keep the
				// reply query's newest-first order.
				if (mt.get("msgid").equals(mr.get("parentmsgid"))) {
					InteractMsgVO cmvo = new InteractMsgVO();
					setInteractMsgVO(mr, cmvo);
					childMsgList.add(cmvo);
				}
			}
			pmvo.setReplyMsg(childMsgList);
			parentMsgList.add(pmvo);
		}
		return parentMsgList;
	}
	
	/**
	 * 插入交流信息
	 */
	public long insertMsg(MsgInteractVO imvo, MsgRelateObjVO mro) throws Exception {
		// The id is taken before the insert.
		long msgID = new UIDGenerator().getNewID(dbm, "msgID");
		// The format pattern matches the to_date mask 'yyyy-MM-dd hh24:mi:ss', so the send time is
		// stored as the current server time.
		DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sql = new StringBuffer();
		StringBuffer objectrel = new StringBuffer();
		sql.append("insert into msg_interact(msgid,msgtype,title,autotext,msgcontent,sender,senddate,parentmsgid,sendoutsideflag,senduserflag) values(");
		// Numeric values are also written as quoted literals, so the database must convert them to
		// the column types.
		sql.append("'"+msgID+"',");
		sql.append("'"+imvo.getMsgtype()+"',");
		// 文本值中的单引号需转义
		sql.append("'"+(imvo.getTitle() == null ? "" : imvo.getTitle().replace("'", "''"))+"',");
		sql.append("'"+(imvo.getAutotext() == null ? "" : imvo.getAutotext().replace("'", "''"))+"',");
		sql.append("'"+(imvo.getMsgcontent() == null ? "" : imvo.getMsgcontent().replace("'", "''"))+"',");
		sql.append("'"+imvo.getSender()+"',");
		sql.append("to_date('"+dft.format(new Date())+"','yyyy-MM-dd hh24:mi:ss'),");
		sql.append("'"+imvo.getParentmsgid()+"',");
		sql.append("'"+imvo.getSendoutsideflag()+"',");
		sql.append("'"+imvo.getSenduserflag()+"'");
		sql.append(")");
		objectrel.append("insert into msg_relateobj(msgid,objecttype,objectid) values(");
		objectrel.append("'"+msgID+"',");
		objectrel.append("'"+mro.getObjecttype()+"',");
		int objid = mro.getObjectID();
		// When EntityUtils.isWBSObject is true for the id, the stored object id is replaced with
		// the fixed value 31.
		if (EntityUtils.isWBSObject(objid)) {
			objid = 31;
		}
		objectrel.append("'"+objid+"')");
		List list  = new ArrayList();
		list.add(sql.toString());
		list.add(objectrel.toString());
		try {
			// Both inserts go in one batch. Failures are printed and rethrown.
			dbm.executeBatch(list);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The id returned is the one the message and link rows were inserted under.
		return msgID;
	}
	
	/**
	 * 删除交流信息
	 */
	public void delMsg(String msgid) throws Exception {
		try {
			List del  = new ArrayList();
			long id = Long.parseLong(msgid.trim());
			String delSql = "delete from msg_interact where msgid = " + id;
			String delObj = "delete from msg_relateobj where msgid = " + id;
			del.add(delSql);
			del.add(delObj);
			// 查询该msgid下的回复信息,并一并删除
			String queryDelSql = "select msgid from msg_interact where parentmsgid=" + id;
			// Only direct replies are found here. Each reply's message and link rows are added to
			// the same batch as the parent's.
			Vector allMsg = dbm.executeQueryVector1(queryDelSql);
			for (int i=0; i<allMsg.size(); i++) {
				delSql = "delete from msg_interact where msgid = " + allMsg.get(i);
				del.add(delSql);
				del.add("delete from msg_relateobj where msgid = " + allMsg.get(i));
			}
			// The parent and reply deletes are sent together in one batch, and any failure is
			// printed and rethrown.
			dbm.executeBatch(del);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
