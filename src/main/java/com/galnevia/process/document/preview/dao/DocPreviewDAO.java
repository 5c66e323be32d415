/*
 * Converts stored attachments into preview files on demand and records each result in the
 * doc_preview table. getDP is the entry point: when no preview row exists it starts a background
 * thread that runs lockFile, genFlah and releaseFile in that order, and it returns a placeholder
 * with stat -10 at once. Otherwise it records a view and returns the stored row with a shortened
 * path. convertAllDocs runs the same three steps synchronously for every related file not yet in
 * doc_preview. A static Hashtable of in-progress file ids is shared by all instances, and its
 * monitor serialises the lock checks and the conversions.
 */
package com.galnevia.process.document.preview.dao;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.preview.PreViewToolFactory;
import com.galnevia.process.document.preview.PreviewTool;
import com.galnevia.process.document.preview.fileInfotool.DocTool;
import com.galnevia.process.document.util.DocumentOperationRecord;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class DocPreviewDAO {
	private ILogger log = LoggerManager.getInstance().create(AccessCheckerDAO.class.getName());
	/**
	 * Stored in the stat column, where 4 marks a usable preview path and -1 marks a path column
	 * that holds an error or explanation text instead.
	 */
	public static final int cant_preview = -1;// 不支持预览
	public static final int can_preview = 4;// 支持预览
	/**
	 * Keys are file ids and values are always true; static so that the fresh instance each getDP
	 * thread creates sees the same locks.
	 */
	private static Hashtable proccessingFiles = null;// 暂时存放正在处理的文件列表，处理结束后会从中移除
	private static Pattern whiteList = null;
	private static boolean isWindows = true;

	static {
		// Chooses how decoSwfPath trims stored paths, at the backslash or forward-slash
		// "/project/" marker.
		if (System.getProperties().getProperty("os.name").toLowerCase().startsWith("win")) {
			isWindows = true;
		} else {
			isWindows = false;
		}
		if (whiteList == null) {
			whiteList = PreviewTool.whiteList;
		}
		if (proccessingFiles == null) {
			proccessingFiles = new Hashtable();
		}
	}

	private void print(String str) {
		if (showConsole)
			System.out.println(str);
	}

	private String getMainTable(String type) {
		String maintable = "";
		if (type.equals("0")) {
			maintable = "fileinfo_document";
		} else if (type.equals("1")) {
			maintable = "fileinfo_interact";
		} else if (type.equals("2")) {
			maintable = "fileinfo_object";
		} else if (type.equals("3")) {
			maintable = "fileinfo_workflow";
		}
		return maintable;
	}

	/**
	 * Returns the first row whose conversion source was stored successfully (issuccess=1), or null
	 * when none matches; the table comes from getMainTable, and any type outside "0" to "3" yields
	 * an empty table name.
	 */
	private Hashtable getFileInfo(DBManager db, String type, String fileid) throws SQLException, Exception {
		String sql = "select * from " + getMainTable(type) + " where issuccess=1 and fileid=" + toId(fileid);
		Iterator<Hashtable> it = db.executeQueryVector3(sql).iterator();
		Hashtable file = null;
		if (it.hasNext()) {
			file = it.next();
		}
		return file;
	}

	/**
	 * 将数字编号规范化为SQL中使用的数字字面量，非数字时抛出NumberFormatException
	 */
	private static String toId(String value) {
		// Example: " 0042 " becomes "42"; a non-numeric value throws NumberFormatException, and a
		// null value fails at trim.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	private boolean showConsole = false;// 是否显示控制台信息

	/**
	 * 生成预览转化后的结果文件，并将结果写入文件预览信息表
	 * 
	 * @throws Exception
	 */
	private void genFlah(DBManager db, String docid, String fileid, String type) throws Exception {
		{

			// Proceeds only if lockFile put this id into the shared table first; a call without a
			// prior lock does nothing.
			if (!fileisLock(fileid))
				return;
			synchronized (proccessingFiles) {
				print("C====Syn locked before convert:" + fileid);
				try {
					// Rechecked inside the monitor so that a thread that waited behind a finished
					// conversion of the same file returns without converting again.
					JSONObject dpjson = getDocPreviewInfo(db, fileid, type);
					if (dpjson != null) {
						return;
					}
					// The id may have been released while this thread waited for the monitor.
					if (!fileisLock(fileid))// 当fileid不存在于正在处理的文件列表中时返回
						return;

					// 从文件信息表里获取对应的信息
					Hashtable file = getFileInfo(db, type, fileid);
					if (null == file) {
						log.error("无法获取文件" + fileid + "信息！");
						return;
					}
					String filepath = null;
					String filename = null;
					// 文件扩展名
					String extname = null;
					int stat = cant_preview;
					String resultPath = "";
					extname = file.get("FILETYPE").toString();
					// 判定转化的类型是否支持
					if (whiteList.matcher(extname).matches()) {
						filepath = file.get("FILEPATH").toString();
						PreviewTool pdftool = PreViewToolFactory.getPreviewTool();
						stat = can_preview;
						try {
							resultPath = pdftool.genDesSwf(filepath);
						} catch (Exception e) {
							// On a failed conversion the exception message is saved as the path
							// with stat -1, so the failure is stored and the file is not retried
							// by convertAllDocs.
							resultPath = e.getMessage();
							stat = cant_preview;
						}
					} else {
						filename = file.get("FILENAME").toString();
						resultPath = "文件" + filename + "." + extname + "不支持在线预览！";
						stat = cant_preview;
					}
					// The file row is read again because it may have been removed while the
					// conversion ran; in that case a generated file is deleted and no row is
					// inserted.
					Hashtable theck_file = getFileInfo(db, type, fileid);
					// 转化后文件信息已不存在时删除生成的文件，否则插入预览信息
					if (theck_file == null) {
						if (stat == can_preview) {
							File document = new File(resultPath);
							if (document.exists() && document.isFile()) {
								document.delete();
							}
						}
					} else {
						// 插入文件预览信息表
						List sqlList = new ArrayList();

						// 将字符串里的' 替换为‘ 以防SQL出错
						String resultPath2 = resultPath.replaceAll("'", "‘");

						String insertsql = "insert into doc_preview";
						insertsql += "(docid,fileid,stat,path,type)";
						insertsql += " values ";
						// Ids pass through toId, so a non-numeric docid, fileid or type throws
						// here; genFlah's own catch swallows that exception and only prints its
						// message.
						insertsql += "(" + toId(docid) + "," + toId(fileid) + "," + stat + ",'" + resultPath2 + "'" + "," + toId(type) + ")";
						sqlList.add(insertsql);
						db.executeBatch(sqlList);
					}
					print("C====\tconvert:" + fileid);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					print("C====Syn release after convert:" + fileid);
				}
			}
		}

	}

	/**
	 * 获取文件预览信息表中对应文件的预览信息，不存在时返回null
	 * 
	 * @throws Exception
	 */
	private JSONObject getDocPreviewInfo(DBManager db, String fileid, String type) throws SQLException, Exception {

		// If several rows match, the loop keeps the last one.
		String sql = "select * from doc_preview where fileId=" + toId(fileid) + " and type=" + toId(type);
		Iterator<Hashtable> iterator = db.executeQueryVector3(sql).iterator();
		JSONObject jsonObject = null;
		while (iterator.hasNext()) {
			Hashtable result = iterator.next();
			jsonObject = conver2JSON(result);
		}
		return jsonObject;
	}

	/**
	 * Registers fileid only when it is not already locked and no preview row exists; a lookup
	 * failure counts as "no row", so locking still happens.
	 */
	private void lockFile(DBManager db, String fileid, String type) {
		if (fileisLock(fileid))
			return;
		synchronized (proccessingFiles) {
			print("L====Syn locked before locked:" + fileid);
			JSONObject p = null;
			try {
				try {
					p = getDocPreviewInfo(db, fileid, type);
				} catch (Exception e) {
					p = null;
				}
				if (!fileisLock(fileid) && p == null) {
					proccessingFiles.put(fileid, true);
					print("L====\tlocked:" + fileid);
				}
			} catch (Exception e) {
			} finally {
				print("L====Syn release after locked:" + fileid);
			}
		}

	}

	private boolean fileisLock(String fileid) {
		return proccessingFiles.containsKey(fileid);
	}

	/**
	 * The check before the monitor makes a repeated release a cheap no-op, which the callers rely
	 * on when they release both in try and in finally.
	 */
	private void releaseFile(String fileid) {
		if (!fileisLock(fileid))
			return;
		synchronized (proccessingFiles) {
			print("R====Syn locked before release:" + fileid);
			try {

				if (fileisLock(fileid)) {
					proccessingFiles.remove(fileid);
				}
				print("R====\trelease:" + fileid);
			} catch (Exception e) {
			} finally {
				print("R====Syn release after release:" + fileid);
				print("---------------------------------------------------------------------------------------------------------");
			}
		}

	}

	/**
	 * Only document attachments (type "0") are logged; userid and docid must parse as integers, or
	 * NumberFormatException reaches getDP's caller.
	 */
	private void recordOper(DBManager db, String docid, String fileid, String type, String userid)
			throws SQLException, Exception {
		// 记录分类文档查看信息
		if (!type.equals("0"))
			return;
		String fieldname = db
				.executeQueryString("select fieldname from fileinfo_rel_document where fileid=" + toId(fileid));
		DocumentOperationRecord operRecord = new DocumentOperationRecord(DocumentOperationRecord.TYPE_VIEW, db, Integer.valueOf(userid), Integer
				.valueOf(docid));
		operRecord.view(fieldname);
	}

	public JSONObject getDP(DBManager db, final String docid, final String fileid, final String type, String userid)
			throws SQLException, Exception {
		JSONObject dpjson = getDocPreviewInfo(db, fileid, type);
		final String fileidFinal = fileid;
		final String docidFinal = docid;
		final String typeFinal = type;
		if (dpjson == null) {
			// Runs on its own DBManager connection, closed in finally, because the caller's
			// connection may be closed before the conversion ends.
			Thread genflash = new Thread() {
				public void run() {
					DocPreviewDAO docpreview = new DocPreviewDAO();
					DBManager db = new DBManager();
					try {
						db.newConnection();
						docpreview.lockFile(db, fileidFinal, typeFinal);
						docpreview.genFlah(db, docidFinal, fileidFinal, typeFinal);
						docpreview.releaseFile(fileidFinal);
					} catch (Exception e) {
						return;
					} finally {
						docpreview.releaseFile(fileidFinal);
						db.closeConnection();

					}
				}
			};
			genflash.start();
			JSONObject returnVal = new JSONObject();
			returnVal.put("docid", docid);
			returnVal.put("fileid", fileid);
			// cant_preview - 9 gives -10, a stat value distinct from both stored states, telling
			// the client the conversion is still running.
			returnVal.put("stat", (cant_preview - 9));
			Hashtable file = getFileInfo(db, typeFinal, fileid);
			String path = "";
			if (file != null) {
				path = file.get("FILEPATH").toString();
			}
			// The path field carries a waiting message rather than a file path while the
			// conversion is pending.
			returnVal.put("path", genConvertingWord(path));
			return returnVal;
		}
		recordOper(db, docid, fileid, type, userid);
		dpjson.put("path", decoSwfPath(dpjson));
		return dpjson;

	}

	/**
	 * Falls back to the short message when DocTool.isBig throws, for example when the file row was
	 * missing and path is empty.
	 */
	private String genConvertingWord(String path) {
		// 文件较大时提示预览失败的风险
		boolean isBig = false;
		String info = "文件尚未转化完成,请稍后预览！";
		try {
			isBig = DocTool.isBig(path);
		} catch (Exception e) {
		}
		if (isBig) {
			info = "文件尚未转化完成,请稍后预览！\n您要预览的文件较大存在预览失败的风险.";
		}
		return info;
	}

	private String decoSwfPath(JSONObject docPreviewJSON) {
		String swfpath = docPreviewJSON.getString("path");
		String path = "";
		if (isWindows) {
			path = decoPathWindows(swfpath);
		} else {
			path = decoPathLinux(swfpath);
		}
		return path;

	}

	/*
	 * 处理windous 的下的恼人的地址
	 */
	private String decoPathWindows(String working_dir) {
		// 截取最后一个\project\开始的部分，并将\替换为/
		String workingdirCode = working_dir;
		// Example: "D:\app\project\a\b.swf" becomes "/project/a/b.swf"; a path without the marker
		// is returned unchanged, backslashes included.
		int index = working_dir.lastIndexOf("\\project\\");
		if (index != -1) {
			workingdirCode = working_dir.substring(index);
			workingdirCode = workingdirCode.replaceAll("\\\\", "/");
		}
		return workingdirCode;

	}

	/*
	 * 处理Linux 的下的恼人的地址
	 */
	private String decoPathLinux(String working_dir) {
		String workingdirCode = working_dir;
		// 截取最后一个/project/开始的部分
		int index = working_dir.lastIndexOf("/project/");
		if (index != -1) {
			workingdirCode = working_dir.substring(index);
		}
		return workingdirCode;
	}

	/**
	 * 实体转化成json格式数据
	 * 
	 * @param row
	 * @return
	 * @throws ParseException
	 */
	private JSONObject conver2JSON(Hashtable row) throws ParseException {
		// Row keys are upper-case column names, and every value is stored as a string, so stat
		// comes back as "4" rather than 4; absent or null columns are left out.
		JSONObject rowjson = new JSONObject();
		if (null != row.get("docid".toUpperCase()))
			rowjson.put("docid", row.get("docid".toUpperCase()).toString());
		if (null != row.get("fileid".toUpperCase()))
			rowjson.put("fileid", row.get("fileid".toUpperCase()).toString());
		if (null != row.get("stat".toUpperCase()))
			rowjson.put("stat", row.get("stat".toUpperCase()).toString());
		if (null != row.get("path".toUpperCase()))
			rowjson.put("path", row.get("path".toUpperCase()).toString());
		return rowjson;
	}

	/**
	 * docIds is a comma-separated id list placed directly in the IN clause; only type-0 rows are
	 * affected, and local files are removed only for rows with stat 4.
	 */
	public void delPreviewFiles(DBManager db, String docIds) throws SQLException, Exception {
		if (docIds == null || docIds.trim().equals(""))
			return;

		String getFilePathSql = "select path from doc_preview where stat=4 and docId in(" + docIds + ") and type=0";
		Iterator<Hashtable> it = db.executeQueryVector3(getFilePathSql).iterator();
		while (it.hasNext()) {
			Hashtable file = it.next();
			String path = file.get("PATH").toString();

			// 删除本地文件
			File document = new File(path);
			if (document.exists()) {
				document.delete();
			}
		}

		// 删除预览信息，使下次查看文档是再次进行转换
		String delSql = "delete from doc_preview where  docId in(" + docIds + ") and type=0";

		List sqlList = new ArrayList();

		sqlList.add(delSql);
		db.executeBatch(sqlList);

	}

	private String getRelTable(String type) {
		String maintable = "";
		if (type.equals("0")) {
			maintable = "fileinfo_rel_document";
		} else if (type.equals("1")) {
			maintable = "fileinfo_rel_interact";
		} else if (type.equals("2")) {
			maintable = "fileinfo_rel_object";
		} else if (type.equals("3")) {
			maintable = "fileinfo_rel_workflow";
		}
		return maintable;
	}

	/**
	 * Gives the relation-table column that holds the owning record id, aliased as docid in
	 * convertAllDocs.
	 */
	private String getDocId(String type) {
		String maintable = "";
		if (type.equals("0")) {
			maintable = "entityinstanceid";
		} else if (type.equals("1")) {
			maintable = "msgid";
		} else if (type.equals("2")) {
			maintable = "entityinstanceid";
		} else if (type.equals("3")) {
			maintable = "wfid";
		}
		return maintable;
	}

	public void convertAllDocs(DBManager db) throws SQLException, Exception {
		// 获取各类文件关系表中的文件id和文档id
		// 和预览信息表doc_preview 进行 比对
		// 只转换预览信息表里没有的文件
		String[] types = new String[] { "0", "1", "2", "3" };
		for (int i = 0; i < types.length; i++) {
			String type = types[i];
			// Selects relation rows whose fileid has no doc_preview row of the same type, so
			// failed conversions (stat -1) are not picked up again.
			String getAllDocsSql = " select fileid fileid," + getDocId(type) + " docid from " + getRelTable(type)
					+ " where " + "fileid not in " + " (select dp.fileid from doc_preview dp where dp.type=" + type
					+ ")";
			Vector<Hashtable> vec = db.executeQueryVector3(getAllDocsSql);
			Iterator<Hashtable> it = vec.iterator();
			while (it.hasNext()) {

				Hashtable doc_row = it.next();
				String fileid = doc_row.get("FILEID").toString();
				String docid = doc_row.get("DOCID").toString();
				// Skips files that a getDP thread is already converting.
				if (fileisLock(fileid))
					continue;

				try {
					lockFile(db, fileid, type);
					genFlah(db, docid, fileid, type);
					releaseFile(fileid);
				} catch (Exception e) {
					throw e;
				} finally {
					releaseFile(fileid);
				}
			}
		}
	}

	/**
	 * Deletes nothing itself: it returns the preview file path under "path" (the last stat-4 path,
	 * or "" if none) and the delete statement under "sql", for the caller to apply.
	 */
	public HashMap delSigleFile(DBManager db, String fileid) {
		try {
			// 收集需删除的本地文件路径和SQL
			String getFilePathSql = "select * from doc_preview where fileid =" + toId(fileid);
			Iterator<Hashtable> it = db.executeQueryVector3(getFilePathSql).iterator();
			String path = "";
			while (it.hasNext()) {
				Hashtable file = it.next();
				if (Integer.valueOf(file.get("STAT").toString()).intValue() == 4)
					path = file.get("PATH").toString();
			}
			List list = new ArrayList();
			list.add(path);
			String delSql = "delete from doc_preview where fileid =" + toId(fileid);
			List listsql = new ArrayList();
			listsql.add(delSql);
			HashMap map = new HashMap();
			map.put("path", list);
			map.put("sql", listsql);
			return map;
		} catch (Exception e2) {
			// Any failure, including a non-numeric fileid, yields empty path and sql lists.
			HashMap map = new HashMap();
			map.put("path", new ArrayList());
			map.put("sql", new ArrayList());
			return map;
		}

	}

	public static void main(String[] args) {
		// Shows the quote replacement genFlah applies before building its insert statement.
		String s = "'dd'ss'fff";
		System.out.println(s.replaceAll("'", "‘"));
	}
}
