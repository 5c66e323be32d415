/*
 * Resolves attachment table names per attachment type from fileinfo_table, builds storage paths
 * and display sizes, and prepares version and deletion SQL. Callers pass an open DBManager whose
 * connection these methods use but do not close. deleteDocOfFileData only returns delete
 * statements and file paths, leaving their execution and the later deleteDocOfFile call to the
 * caller. Version numbers come from a document's latest fileinfo_version row, with the trailing
 * number split off by getLastStr and incremented, and getFileListFromPage turns numbered request
 * parameters into PageFileInfoVO items.
 */
package com.galnevia.process.document.attachments;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.DocumentReaderAccess;
import com.galnevia.process.document.attachments.vo.FileInfoTableVO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.document.auth.DocAccess;
import com.galnevia.process.document.auth.DocAccessCtl;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * 附件工具类
 * 附件类型(type)：1 对象附件、2 互动消息附件、3 文档附件、4 流程附件，
 * 各类型对应的附件表、关联表、备注表配置在 fileinfo_table 中
 */
public class FileInfoTools {

	/**
	 * 取附件类型对应的表配置
	 */
	private static FileInfoTableVO getTableVO(String type, DBManager dbm) throws Exception {
		FileInfoTableVO vo = new FileInfoTableVO();
		// Each call runs one query, and each of the three table getters calls it, so asking for
		// two tables queries twice.
		PreparedStatement ps = dbm.conn.prepareStatement(
				"select fileinfotable,remarktable,filerelatetable from fileinfo_table where type=?");
		try {
			ps.setString(1, type);
			ResultSet rs = ps.executeQuery();
			// A type with no configuration row throws instead of returning null table names.
			if (!rs.next()) {
				throw new Exception("附件类型[" + type + "]未在fileinfo_table中配置");
			}
			vo.setType(type);
			vo.setFileInfoTable(rs.getString(1));
			vo.setRemarkTable(rs.getString(2));
			vo.setFileRelateTable(rs.getString(3));
			// rs is closed here only on success; closing ps in the finally block also closes its
			// result set under JDBC rules.
			rs.close();
		} finally {
			ps.close();
		}
		return vo;
	}

	/** 附件基本信息表 */
	public static String getFileInfoTable(String type, DBManager dbm) throws Exception {
		return getTableVO(type, dbm).getFileInfoTable();
	}

	/** 附件关联关系表 */
	public static String getFileInfoRelTable(String type, DBManager dbm) throws Exception {
		return getTableVO(type, dbm).getFileRelateTable();
	}

	/** 附件备注表 */
	public static String getFileInfoRemarkTable(String type, DBManager dbm) throws Exception {
		return getTableVO(type, dbm).getRemarkTable();
	}

	/** 系统附件根目录（系统参数 FileManagerPath） */
	public static String getSystemFilePath() throws Exception {
		return Environment.getInstance().getParameter("FileManagerPath").getValue();
	}

	/**
	 * 附件存放目录：根目录/document/年/月/日（按上传时间，null为当前时间），目录不存在时创建
	 */
	public static String getDocumentFilepath(String systemPath, String uploadTime) throws Exception {
		Date date = new Date();
		// Only the first ten characters, yyyy-MM-dd, are used, so a timestamp with a time part
		// still works; shorter or null text means today, and a malformed date throws
		// ParseException.
		if (uploadTime != null && uploadTime.trim().length() >= 10) {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(uploadTime.trim().substring(0, 10));
		}
		// Backslashes become slashes so the path uses one separator style; a root of C:\data gives
		// C:/data/document/yyyy/MM/dd.
		String path = (systemPath + "/document/" + new SimpleDateFormat("yyyy/MM/dd").format(date))
				.replaceAll("\\\\", "/");
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent directories.
			dir.mkdirs();
		}
		return path;
	}

	/** 上传附件大小上限（KB，字典参数 CFG_FILESIZE） */
	public static int getFileSize() throws Exception {
		DictionaryPara paraDic = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
		List paraInfoList = paraDic.getValue("CFG_FILESIZE");
		// Only the first entry is used; an empty list throws IndexOutOfBoundsException, and a
		// non-numeric value throws NumberFormatException.
		ParaInfo para = (ParaInfo) paraInfoList.get(0);
		return Integer.parseInt(para.value);
	}

	/** 字节数转为显示用的大小，如 1.5KB、2.01MB */
	public static String getFileSizeStr(Double size) {
		// A null size is shown as 0B.
		double s = size == null ? 0 : size.doubleValue();
		// The 0.## pattern drops trailing zeros: 1536 gives 1.5KB, and 2107638 gives 2.01MB.
		DecimalFormat df = new DecimalFormat("0.##");
		if (s < 1024) {
			return df.format(s) + "B";
		} else if (s < 1024 * 1024) {
			return df.format(s / 1024) + "KB";
		} else if (s < 1024 * 1024 * 1024) {
			return df.format(s / 1024 / 1024) + "MB";
		}
		// Sizes of 1024 GB and above stay in GB, so 2 TB shows as 2048GB.
		return df.format(s / 1024 / 1024 / 1024) + "GB";
	}

	/**
	 * 把字符串末尾的数字与前面部分分开：start 为前面部分，end 为末尾数字（没有时为空串）
	 */
	public static Map getLastStr(String str) {
		// Scans backwards over trailing digits: V1.3 gives start V1. and end 3, abc gives an empty
		// end, and 123 gives an empty start; a null string throws NullPointerException.
		int i = str.length();
		while (i > 0 && Character.isDigit(str.charAt(i - 1))) {
			i--;
		}
		Map result = new HashMap();
		result.put("start", str.substring(0, i));
		result.put("end", str.substring(i));
		return result;
	}

	/**
	 * 用户对文档的权限（按所在页面调整）
	 */
	public static DocAccess getDocAccess(String docId, DBManager dbm, int userId, String pageName) throws Exception {
		// docId is trimmed and parsed as an int, so non-numeric text throws NumberFormatException.
		DocAccess docAccess = new DocAccessCtl(dbm).getDocAccess(userId, Integer.parseInt(docId.trim()), false, 0, 0);
		// The new instance is discarded; only its constructor runs before the static lookup below.
		new DocumentReaderAccess(dbm);
		return DocumentReaderAccess.getDocumentReaderAccess(docAccess, pageName);
	}

	/**
	 * 删除文档附件所需的SQL(sqls)及其文件路径(pathList)
	 */
	public static Map deleteDocOfFileData(String entityId, String docIds, DBManager dbm) throws Exception {
		// toIdList parses each id as a long, so a non-numeric entry throws before any SQL is
		// built.
		String ids = toIdList(docIds);
		// Both table names come from type 3, and each lookup runs its own query.
		String fileTable = getFileInfoTable("3", dbm);
		String relTable = getFileInfoRelTable("3", dbm);
		long eid = Long.parseLong(entityId.trim());
		// fileCon is a subquery of the matching file ids, reused in two of the delete statements
		// below.
		String fileCon = "select fileid from " + relTable + " where entityid=" + eid + " and entityinstanceid in (" + ids + ")";
		List pathList = new ArrayList();
		// Each id is replaced by a ? placeholder, and the argument array is eid followed by the
		// ids; ids 4,7 with entity 2 give in (?,?) and arguments 2, 4, 7.
		Vector v = dbm.executeQueryVector3("select filepath from " + fileTable + " where fileid in (select fileid from " + relTable
				+ " where entityid=? and entityinstanceid in (" + ids.replaceAll("[^,]+", "?") + "))",
				(Object[]) (eid + "," + ids).split(","));
		for (int i = 0; i < v.size(); i++) {
			// Reads the column under the key FILEPATH; a null path throws NullPointerException
			// here.
			pathList.add(((Hashtable) v.get(i)).get("FILEPATH").toString());
		}
		// Order matters: the version and file deletes find their rows through the relation table,
		// so the relation delete must run last.
		List sqls = new ArrayList();
		sqls.add("delete from fileinfo_version where fileid in (" + fileCon + ")");
		sqls.add("delete from " + fileTable + " where fileid in (" + fileCon + ")");
		sqls.add("delete from " + relTable + " where entityid=" + eid + " and entityinstanceid in (" + ids + ")");
		Map result = new HashMap();
		result.put("sqls", sqls);
		result.put("pathList", pathList);
		return result;
	}

	/** 删除磁盘上的附件文件 */
	public static void deleteDocOfFile(List pathList) {
		if (pathList == null) {
			return;
		}
		for (int i = 0; i < pathList.size(); i++) {
			Object path = pathList.get(i);
			// Null or blank paths are skipped rather than resolved against the working directory.
			if (path == null || path.toString().trim().length() == 0) {
				continue;
			}
			File file = new File(path.toString().replaceAll("\\\\", "/"));
			if (file.exists()) {
				// Missing files are passed over, and a failed delete raises nothing.
				file.delete();
			}
		}
	}

	/** 以逗号分隔的ID串，每项须为数字 */
	private static String toIdList(String ids) {
		String[] parts = ids.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			// Blank items are dropped, so 1,,2, gives 1,2; each kept item is parsed as a long and
			// written back, so 07 becomes 7, and a non-number throws NumberFormatException.
			if (parts[i].trim().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(parts[i].trim()));
		}
		return sb.toString();
	}

	private static String sqlText(String value) {
		// Doubles single quotes for SQL string literals, so it's becomes it''s, and null becomes
		// an empty string.
		return value == null ? "" : value.replaceAll("'", "''");
	}

	/**
	 * 新版本记录(fileinfo_version)的插入SQL
	 */
	public String getNewVersionInfoSQL(FileVersionInfo info) {
		String uploadDate = info.getUploaddate();
		if (uploadDate == null || uploadDate.trim().length() == 0) {
			// A blank upload date falls back to the current time, in the pattern the to_date mask
			// below expects.
			uploadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
		// fileid and uploaduser are parsed as longs and written unquoted, so null or non-numeric
		// values throw before any SQL is returned; uploadDate must match the yyyy-mm-dd hh24:mi:ss
		// mask.
		return "insert into fileinfo_version (fileid,version,filesize,filetype,remark,uploaduser,uploaddate) values ("
				+ Long.parseLong(info.getFileid().trim()) + ",'" + sqlText(info.getVersion()) + "','"
				+ sqlText(info.getFilesize()) + "','" + sqlText(info.getFiletype()) + "','"
				+ sqlText(info.getRemark()) + "'," + Long.parseLong(info.getUploaduser().trim())
				+ ",to_date('" + sqlText(uploadDate) + "','yyyy-mm-dd hh24:mi:ss'))";
	}

	/**
	 * 文档的下一个版本号：最近一个版本末尾的数字加一（如 1 -> 2、V1.3 -> V1.4），没有版本时为 1
	 */
	public String getNewVersionStr(String entityId, String entityInstanceId, DBManager dbm) throws Exception {
		String last = null;
		// Only the first row of the newest-first ordering is read, which is the latest upload
		// across all files linked to this document instance.
		PreparedStatement ps = dbm.conn.prepareStatement(
				"select a.version from fileinfo_version a where exists (select 1 from fileinfo_rel_document d"
						+ " where d.entityid=? and d.entityinstanceid=? and d.fileid=a.fileid) order by a.uploaddate desc");
		try {
			ps.setLong(1, Long.parseLong(entityId.trim()));
			ps.setLong(2, Long.parseLong(entityInstanceId.trim()));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				last = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (last == null || last.trim().length() == 0) {
			// No version row, or a blank one, starts numbering at 1.
			return "1";
		}
		Map parts = getLastStr(last.trim());
		String end = parts.get("end").toString();
		if (end.length() == 0) {
			// A version with no trailing digits gets .1 appended, so Draft becomes Draft.1.
			return last.trim() + ".1";
		}
		// Long arithmetic drops leading zeros: 1.09 becomes 1.10, but 1.007 becomes 1.8.
		return parts.get("start").toString() + (Long.parseLong(end) + 1);
	}

	/**
	 * 页面提交的附件列表：第i项为参数 fileid{i}、isOver{i}、isSuccess{i}、fieldName{i}（i 从 0 到 len-1）
	 */
	public List getFileListFromPage(int len, HttpServletRequest request) {
		List list = new ArrayList();
		// Gaps are allowed: an index whose fileid is missing or blank is skipped, so len can
		// exceed the number of items returned.
		for (int i = 0; i < len; i++) {
			String fileid = request.getParameter("fileid" + i);
			if (fileid == null || fileid.trim().length() == 0) {
				continue;
			}
			PageFileInfoVO vo = new PageFileInfoVO();
			vo.setFileid(fileid.trim());
			// The other three parameters are stored as received and may be null.
			vo.setIsOver(request.getParameter("isOver" + i));
			vo.setIsSuccess(request.getParameter("isSuccess" + i));
			vo.setFieldName(request.getParameter("fieldName" + i));
			list.add(vo);
		}
		return list;
	}
}
