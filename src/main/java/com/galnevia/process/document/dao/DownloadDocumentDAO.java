/*
 * Sorts a comma-separated list of document IDs into those the user may download and those they may
 * not, and builds the file to hand back for a download. isDownloadDocument fires a
 * "beforedownload" event for each document, checks download access for the ones not vetoed, then
 * loads the names of both groups from DOC_BASEINFO. makeDocs2ZIP uses getDocsLastVersionSQL to
 * find each document's newest attachment. For one ID it returns that file directly; for several it
 * zips the existing files through doZip, then records a download for each document. checkFileName
 * and getNewFileName keep entry names inside one archive distinct with a bracketed counter.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.document.vo.DownloadDocumentVO;
import com.galnevia.process.event.EventManager;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class DownloadDocumentDAO {

    private static ILogger log = LoggerManager.getInstance().create(DownloadDocumentDAO.class.getName());
    /**
     * Shared database helper used by every query here; it is supplied through the constructor and
     * must be non-null before any method runs.
     */
    DBManager dbm = null;
    private int pageTotal;
    private int rowTotla;

    public DownloadDocumentDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public int getRowTotal() {
        return rowTotla;
    }

    /**
     * Stores the row count and a ceiling division for the page count: 25 rows at size 10 give
     * 25/10+1 = 3 pages, while 20 rows give exactly 2. A page size of zero throws
     * ArithmeticException from the modulo.
     */
    private void setPageTotal(int rowTotla, int pegeSize) {
        this.rowTotla = rowTotla;
        if (rowTotla % pegeSize == 0) {
            this.pageTotal = rowTotla / pegeSize;
        } else {
            this.pageTotal = rowTotla / pegeSize + 1;
        }
    }

    /**
     * 区分可下载与不可下载的文档：下载前事件拒绝或无下载权限的不能下载
     */
    public DownloadDocumentVO isDownloadDocument(String docs, UserInfo userInfo, String docDataCode) throws Exception {
        DownloadDocumentVO downloadDocument = new DownloadDocumentVO();
        try {
            String InDocsId = "";
            String NotInDocsId = "";
            EventManager eManager;
            ArrayList<String> inDocs = new ArrayList<String>();
            ArrayList<String> NotInDocs = new ArrayList<String>();
            // Each element must parse as an int for Integer.parseInt, so an empty or non-numeric
            // entry throws NumberFormatException; the outer catch logs and rethrows it.
            String[] docArry = docs.split(",");
            for (int i = 0; i < docArry.length; i++) {
                boolean isflag = true;
                boolean isRigh = false;
                // A fresh EventManager is created per document, with entity 41 and that document's
                // ID.
                eManager = new EventManager(dbm, 41,
                        Integer.parseInt(docArry[i]), userInfo);
                try {
                    // Only a Boolean false result vetoes the download; a null or non-Boolean
                    // result lets the document continue to the access check.
                    Object object = eManager.fire("beforedownload");
                    if (object != null) {
                        if (object instanceof Boolean) {
                            if (!(Boolean) object) {
                                isflag = false;
                            }
                        }
                    }
                } catch (HandleException e) {
                    // A handler failure counts as a veto, the same as a false result.
                    isflag = false;
                }
                // Vetoed documents skip the access lookup and stay not downloadable, because
                // isRigh keeps its default of false.
                if (isflag) {
                    // The document is downloadable only when the access record's download level is
                    // above zero.
                    isRigh = FileInfoTools.getDocAccess(docArry[i], dbm,
                            Integer.parseInt(userInfo.getUserID()), docDataCode).getDownload() > 0;
                }
                if (isRigh) {
                    InDocsId += docArry[i] + ",";
                } else {
                    NotInDocsId += docArry[i] + ",";
                }
            }
            if (InDocsId.length() > 0) {
                // Drops the trailing comma that the loop appends, so "3,7," becomes "3,7" for the
                // IN list.
                InDocsId = InDocsId.substring(0, InDocsId.length() - 1);
                StringBuffer sql = new StringBuffer();
                sql.append("SELECT * FROM DOC_BASEINFO WHERE DOCID IN (");
                sql.append(InDocsId);
                sql.append(")");
                // Names come back sorted by NAME rather than in the order the IDs were given.
                sql.append(" ORDER BY NAME");
                setDownloadVO(sql.toString(), inDocs);
            }
            if (NotInDocsId.length() > 0) {
                NotInDocsId = NotInDocsId.substring(0, NotInDocsId.length() - 1);
                StringBuffer sql = new StringBuffer();
                sql.append("SELECT * FROM DOC_BASEINFO WHERE DOCID IN (");
                sql.append(NotInDocsId);
                sql.append(")");
                sql.append(" ORDER BY NAME");
                setDownloadVO(sql.toString(), NotInDocs);
            }

            // A group with no members leaves an empty ID string and an empty name list.
            downloadDocument.setEnableDocumentID(InDocsId);
            downloadDocument.setDisableDocumentID(NotInDocsId);
            downloadDocument.setDisableDocumentName(NotInDocs);
            downloadDocument.setEnableDocumentName(inDocs);
            return downloadDocument;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        }

    }

    private void setDownloadVO(String sql, ArrayList<String> docNamesList)
            throws Exception {
        // Each row is a Hashtable keyed by upper-case column names, which is why the lookups use
        // "DOCID" and "NAME".
        Vector vct = dbm.executeQueryVector3(sql.toString());
        for (int i = 0; i < vct.size(); i++) {
            Hashtable hst = (Hashtable) vct.get(i);
            String docID = (String) hst.get("DOCID");
            String docName = (String) hst.get("NAME");
            docNamesList.add(docName);
        }
    }

    /**
     * 生成ZIP包，单文档时直接返回其最新附件
     */
    public Map makeDocs2ZIP(String reflectIDs, int userID) throws Exception {
        Map sqlmap = new HashMap();
        try {
            String[] refArr = reflectIDs.split(",");
            // The count in refArr is taken from the raw split, before getDocsLastVersionSQL drops
            // non-numeric IDs.
            String sql = getDocsLastVersionSQL(reflectIDs);
            // 单文档
            if (refArr.length == 1) {
                Hashtable currenseDoc = dbm.executeQueryHashtable(sql);
                // The download name is the document name plus the attachment's type, e.g. "Report"
                // and "pdf" give "Report.pdf".
                sqlmap.put("filename",
                        currenseDoc.get("docname".toUpperCase())
                        .toString() + "."
                        + currenseDoc.get("filetype".toUpperCase()).toString());
                sqlmap.put("filepath",
                        currenseDoc.get("filepath".toUpperCase()).toString());
            } else {
                Vector vec = dbm.executeQueryVector3(sql);
                List fileList = new ArrayList();

                for (int i = 0; i < vec.size(); i++) {
                    Hashtable currenseDoc = (Hashtable) vec.get(i);
                    String docName = currenseDoc.get("docname".toUpperCase())
                            .toString()
                            + "."
                            + currenseDoc.get("filetype".toUpperCase()).toString();;
                    // Backslashes become forward slashes before the path is opened. Files missing
                    // on disk are skipped, so the archive can hold fewer entries than the IDs
                    // requested.
                    File f = new File(currenseDoc.get("filepath".toUpperCase())
                            .toString().replaceAll("\\\\", "/"));
                    if (f.exists()) {
                        Map fileMap = new HashMap();
                        fileMap.put("filename", docName);
                        fileMap.put("file", f);
                        fileList.add(fileMap);
                    }
                }

                // 压缩，并返回路径
                Map resultMap = doZip(fileList);
                sqlmap.put("filename",
                        resultMap.get("filename").toString());
                sqlmap.put("filepath",
                        resultMap.get("filepath").toString());
            }

            // Download records are written only after packaging succeeds; an exception from doZip
            // skips them.
            addDocOprRecord(reflectIDs, userID);

            return sqlmap;
        } catch (Exception e) {
            log.error("多文档下载制作成压缩包出错[makeDocs2ZIP]", e);
            throw e;
        }
    }

    /**
     * 为每个文档记录下载操作
     */
    private void addDocOprRecord(String reflectIDs, int userID)
            throws SQLException, Exception {
        // Re-runs the newest-attachment query, so one record is written per returned row, tagged
        // with that row's FIELDNAME.
        String insql = getDocsLastVersionSQL(reflectIDs);
        Vector invec = dbm.executeQueryVector3(insql);
        if (invec != null) {
            for (int f = 0; f < invec.size(); f++) {
                Hashtable inhst = (Hashtable) invec.get(f);
                int docID = Integer.valueOf(inhst.get("DOCID").toString());
                String fieldname = inhst.get("FIELDNAME").toString();
                DocumentOperationRecord doc = new DocumentOperationRecord(DocumentOperationRecord.TYPE_DOWNLOAD,
                        dbm, userID, docID);
                doc.download(fieldname);
            }
        }
    }

    /**
     * 获取多文档的最新版本的附件
     */
    public String getDocsLastVersionSQL(String reflectIDs) {
        // 只保留数字ID，防止SQL注入
        StringBuffer ids = new StringBuffer();
        // Only trimmed integer tokens are kept, so " 12, x,-3" becomes "12,-3".
        if (reflectIDs != null) {
            for (String id : reflectIDs.split(",")) {
                if (id.trim().matches("-?\\d+")) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(id.trim());
                }
            }
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select a.entityinstanceid as docid,d.fileid,a.fieldname,");
        sql.append("(select e.name from doc_baseinfo e where e.docid=a.entityinstanceid)docname, d.filetype,d.filepath ");
        sql.append("from fileinfo_rel_document a ");
        // Keeps, for each document, the file whose upload date equals the latest upload date among
        // that document's files. If several files share that date, each one yields a row.
        sql.append("join fileinfo_document d on a.fileid = d.fileid and  d.uploaddate = (select max(c.uploaddate) from fileinfo_rel_document b join fileinfo_document c on b.fileid = c.fileid where b.entityinstanceid = a.entityinstanceid) ");
        // Entity 41 matches the entity used when firing the download event.
        sql.append("where a.entityid = ").append(41);
        sql.append(" and a.entityinstanceid in (").append(ids).append(")");
        return sql.toString();
    }

    /**
     * 执行压缩，并返回zip文件名和路径；fileMap 中每项包含 file, filename
     */
    private Map doZip(List fileMap) throws Exception {
        Map returnMap = new HashMap();
        WebUtil wu = new WebUtil();
        // The archive name is the current millisecond time followed by a number from
        // getRandom(10000).
        String filename = String.valueOf(new Date().getTime())
                + wu.getRandom(10000);
        Date date = new Date();
        String[] yearMonthDay = new SimpleDateFormat("yyyy-MM-dd")
                .format(date).split("-");
        // Archives go under documentZipTemp/year/month/day beneath the system file path, and the
        // directory is created when absent.
        String path = FileInfoTools.getSystemFilePath() + "/"
                + "documentZipTemp" + "/" + yearMonthDay[0] + "/"
                + yearMonthDay[1] + "/" + yearMonthDay[2];
        String dirPath = path.replaceAll("/", "\\\\");
        File pathfile = new File(path);
        if (!pathfile.exists()) {
            pathfile.mkdirs();
        }

        path = path + "/" + filename + ".zip";
        byte[] buffer = new byte[1024];
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(
                    path));
            // Holds the entry names already used in this archive, so duplicates can be renamed
            // before they are written.
            Set set = new HashSet();
            for (int i = 0; i < fileMap.size(); i++) {
                Map fMap = (Map) fileMap.get(i);
                File f = (File) fMap.get("file");
                String fileName = (String) fMap.get("filename");
                in = new FileInputStream(f);
                fileName = checkFileName(fileName, set);
                set.add(fileName);
                // Entry names are written in GBK through the Ant zip stream, which supports
                // setting the name encoding.
                out.setEncoding("GBK");
                out.putNextEntry(new ZipEntry(fileName));
                int len;
                // Copies the file in 1024-byte chunks until read returns no more data.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.closeEntry();
                in.close();
                in = null;
            }
            // 关闭压缩流
            out.close();
            // Clearing the references after a normal close keeps the finally block from closing
            // the streams a second time.
            out = null;
        } catch (Exception e) {
            log.error("压缩文件出错[doZip]", e);
            throw e;
        } finally {
            // On failure, any stream still open is closed here. Errors from close are ignored so
            // the original exception is the one rethrown.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
        // The filename is the bare archive name, while filepath is the full location on disk.
        returnMap.put("filename", filename + ".zip");
        returnMap.put("filepath", path);
        return returnMap;
    }

    /**
     * 返回在 set 中不重复的文件名
     */
    public String checkFileName(String fileName, Set set) {
        if (!set.contains(fileName)) {
            return fileName;
        }
        // 有重复名字则加上序号
        String suffix = fileName.substring(fileName.lastIndexOf("."));
        String pureFileName = fileName.substring(0, fileName.lastIndexOf("."));
        String newFileName = fileName;
        String tempStr = pureFileName;
        // Loops until the candidate is unused. If "a.pdf" is taken, the stem "a" does not end in
        // "]", so the first candidate is "a[1].pdf".
        while (set.contains(newFileName)) {
            tempStr = getNewFileName(tempStr);
            newFileName = tempStr + suffix;
            // Resets tempStr to the stem of the last candidate, so the next pass raises that
            // counter instead of starting again from the original stem.
            tempStr = newFileName.substring(0, newFileName.lastIndexOf("."));
        }
        return newFileName;
    }

    /**
     * 名称以 [n] 结尾时序号加一，否则追加 [1]
     */
    private String getNewFileName(String tempStr) {
        // 去掉最后一个字符（预期为]）
        String trimmedStr = tempStr.substring(0, tempStr.length() - 1);
        String lastNum = FileInfoTools.getLastStr(trimmedStr).get("end").toString();
        String substringFileName = FileInfoTools.getLastStr(trimmedStr).get("start").toString();
        // The pattern matches a run of one or more digits.
        Pattern pattern = Pattern.compile("[0-9]+([0-9]+)?"); // 判断字符串是否是数字
        boolean isok = false;
        // A counter is raised only when the stem ends in "]", the part before the number ends in
        // "[", and that part is all digits. Otherwise "[1]" is appended to the whole stem.
        if (pattern.matcher(lastNum).matches() && tempStr.endsWith("]")
                && substringFileName.endsWith("[")) {
            isok = true;
        }
        if (isok) {
            // Raises the counter, e.g. "a[9]" becomes "a[10]".
            lastNum = Integer.parseInt(lastNum) + 1 + "";
            return substringFileName + lastNum + "]";
        } else {
            return tempStr + "[" + 1 + "]";
        }
    }
}
