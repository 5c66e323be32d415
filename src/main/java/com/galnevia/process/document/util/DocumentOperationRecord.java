/*
 * Records operations on one document as rows of doc_operation_record. The constructor binds an
 * instance to an operation type, a DBManager, a user id and a document id. Each recording method
 * builds a content string and passes it to insertComment, which inserts one row stamped with the
 * database's sysdate and the stored type. clearOperationRecord instead deletes every row of the
 * document.
 */
package com.galnevia.process.document.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.vo.oprecord.DocumentVisitorVO;
import com.galnevia.process.document.vo.oprecord.EditDocInfoVO;

import java.sql.SQLException;
import java.util.List;

/**
 * 文档的操作记录信息
 */
public class DocumentOperationRecord {

	public static final int TYPE_DELETE_COMMENT = 1; //删除评论

	public static final int TYPE_EDIT_BASIC_INFO = 2; //编辑基本信息

	public static final int TYPE_CHANGE_STATE_BY_MANUAL = 3; //手工修改文档状态

	public static final int TYPE_CHANGE_STATE_BY_FLOW = 4; //流程修改文档状态

	public static final int TYPE_EDIT_SIMPLE_INFO = 5; //编辑简单信息

	public static final int TYPE_VIEW = 6; //查看文档的阅读器文件

	public static final int TYPE_DOWNLOAD = 7; //下载文档的原文件

	public static final int TYPE_STOP_FLOW = 8; //终止文档中的流程

	public static final int TYPE_DELETE_FLOW = 9;//删除文档中的流程

	public static final int TYPE_ADD_VISITOR = 10; //添加访问者

	public static final int TYPE_DELETE_VISITOR = 11; //删除访问者

	public static final int TYPE_CLEAR_OPERATION_RECORD = 12;//清除操作日志

	/**
	 * Written as oprtype on every row this instance inserts, whichever recording method is called.
	 */
	private int type = 0;

	private DBManager dbm = null;

	private int userid = 0;

	private int docid = 0;

	public DocumentOperationRecord(int type, DBManager dbm, int userid,
			int docid) {
		this.type = type;
		this.dbm = dbm;
		this.userid = userid;
		this.docid = docid;
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(String content) throws SQLException {
		// Strips one leading "说" from non-blank content, so "说很好" is stored as "很好"; the literal
		// text "null" and blank strings are kept as they are.
		if (content != null && !"null".equals(content)
				&& content.trim().length() != 0 && content.startsWith("说")) {
			content = content.substring(1, content.length());
		}
		insertComment(content);
	}

	/**
	 * 编辑基本信息
	 */
	public void editBasicInfo(List<EditDocInfoVO> list) throws SQLException {
		// Entries become "name：value" joined by "，" with no trailing separator, so fields A=1 and
		// B=2 give "A：1，B：2"; an empty list records an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			EditDocInfoVO vo = list.get(i);
			if (i == list.size() - 1) {
				sb.append(vo.getFieldDisplayName() + "：" + vo.getFieldValue());
			} else {
				sb.append(vo.getFieldDisplayName() + "：" + vo.getFieldValue()
						+ "，");
			}
		}
		insertComment(sb.toString());
	}

	/**
	 * 编辑简单信息
	 */
	public void editSimpleInfo(List<EditDocInfoVO> list) throws SQLException {
		// Content has the same format as editBasicInfo; only the type given to the constructor
		// tells these records apart.
		editBasicInfo(list);
	}

	/**
	 * 向数据库添加一条评论记录
	 */
	private void insertComment(String content) throws SQLException {
		// 单引号转义，避免破坏SQL语句
		String escaped = String.valueOf(content).replace("'", "''");
		// docid, userid and type are appended as bare numbers, and the content as a quoted literal
		// whose single quotes are already doubled; null content is stored as the text "null".
		String sql = "insert into doc_operation_record (docid,userid,oprdate,oprtype,content) values ("
				+ docid
				+ "," + userid + ",sysdate," + type + ",'" + escaped + "')";
		dbm.insert(sql);
	}

	/**
	 * 手动修改文档状态
	 */
	public void changeStateByManual(String statname) throws SQLException {
		// The state name is wrapped in Chinese quotation marks, for example 状态更改到“已发布”.
		insertComment("状态更改到“" + statname + "”");
	}

	/**
	 * 由流程修改文档状态
	 */
	public void changeStateByFlow(String flowname, String statname)
			throws SQLException {
		insertComment("流程：" + flowname + "将状态更改到“" + statname + "”");
	}

	/**
	 * 查看文档的阅读器文件
	 */
	public void view(String versionname) throws SQLException {
		insertComment("版本：" + versionname);
	}

	/**
	 * 下载文档原文件
	 */
	public void download(String versionname) throws SQLException {
		insertComment("版本：" + versionname);
	}

	/**
	 * 终止流程
	 */
	public void stopFlow(String workName) throws SQLException {
		insertComment(workName);
	}

	/**
	 * 删除流程
	 */
	public void deleteFlow(String workName) throws SQLException {
		insertComment(workName);
	}

	/**
	 * 添加访问者
	 */
	public void addVisitor(List<DocumentVisitorVO> list) throws SQLException {
		// Each visitor is written as "type|name:role", and entries are joined by "," with no
		// trailing separator.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			DocumentVisitorVO vo = list.get(i);
			if (i == list.size() - 1) {
				sb.append(vo.getVisitorType() + "|" + vo.getVisitorName() + ":"
						+ vo.getVisitorRoleName());
			} else {
				sb.append(vo.getVisitorType() + "|" + vo.getVisitorName() + ":"
						+ vo.getVisitorRoleName() + ",");
			}
		}
		insertComment(sb.toString());
	}

	/**
	 * 删除访问者
	 */
	public void deleteVisitor(List<DocumentVisitorVO> list) throws SQLException {
		// Same content format as addVisitor; the stored type is what marks these rows as
		// deletions.
		addVisitor(list);
	}
	
	/**
	 * 清除记录
	 * @throws SQLException
	 */
	public void clearOperationRecord() throws SQLException{
		// Removes this document's rows of every type and every user, not only rows of the stored
		// type.
		String sql = "delete from doc_operation_record where docid=" + docid;
		this.dbm.delete(sql);
	}
}
