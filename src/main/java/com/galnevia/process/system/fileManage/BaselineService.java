/*
 * Records named baselines that tie an owning object to a snapshot of file and folder entries, each
 * with the version it had, and reads them back. Every write builds literal SQL strings into a list
 * and passes the whole list to one executeBatch call on the DBManager. Reads run
 * executeQueryVector3 and copy each Hashtable row, read by upper-case column names, into
 * BaselineInfo, BaselineFile or FileBaseline objects. createBaseline supplies the id that
 * baselineDir, baselineFile, the deletes and the lookups by id then take. deleteBaseline only
 * returns statements; deleteFileBaseline runs them when the last entry of a baseline is removed.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.fileManage.vo.BaselineFile;
import com.galnevia.process.system.fileManage.vo.BaselineInfo;
import com.galnevia.process.system.fileManage.vo.FileBaseline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BaselineService {
  /**
   * Supplied by the constructor and used by every query and batch in this class.
   */
  private DBManager dbm;

  public BaselineService(DBManager dbmgr) {
    dbm = dbmgr;
  }

  /**
   * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil becomes
   * O''Neil; null is returned as null, and appending it writes the text null between the quotes.
   */
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Builds an id of the form yyyyMMdd, an underscore, then the next value UIDGenerator returns for
   * the key "baselineID"; because the date comes first, ordering by id groups baselines by
   * creation day.
   */
  private String getNewID(Date now) throws Exception {
    StringBuffer newid = new StringBuffer();
    newid.append(new SimpleDateFormat("yyyyMMdd").format(now));
    newid.append("_").append((new UIDGenerator()).getNewID(dbm, "baselineID"));
    return newid.toString();
  }

  /**
   * Inserts the header row into SCM_baseline_info and the link row into object_baseline, sharing
   * one generated id, and returns that id for later calls.
   */
  public String createBaseline(int objecttype, int objectid, int crtperson, String blviewname, String remark) throws Exception {
    Calendar now = DateUtil.getToday();
    String baselineid = getNewID(now.getTime());
    List sqls = new ArrayList();
    StringBuffer sql = new StringBuffer("insert into SCM_baseline_info(baselineid,blviewname,blintername,createdate,createperson,REMARK)");
    sql.append(" values(");
    sql.append("'").append(baselineid).append("'");
    sql.append(",'").append(escapeLiteral(blviewname)).append("'");
    // blintername is always written as an empty string here.
    sql.append(",''");
    // The value from DateUtil.convertDate is appended without quotes, so it is used as a SQL date
    // expression exactly as returned.
    sql.append(",").append(DateUtil.convertDate(now.getTime()));
    sql.append(",").append(crtperson);
    sql.append(",'").append(escapeLiteral(remark)).append("'");
    sql.append(")");
    sqls.add(sql.toString());


    StringBuffer sql1 = new StringBuffer("insert into object_baseline(objecttype,objectid,baselineid,delflag)");
    sql1.append(" values(");
    sql1.append(objecttype);
    sql1.append(",").append(objectid);
    sql1.append(",'").append(baselineid).append("'");
    // New links always start with delflag 0.
    sql1.append(",0");
    sql1.append(")");
    sqls.add(sql1.toString());

    // Both inserts go in the same executeBatch call, so the header and its link are written
    // together.
    dbm.executeBatch(sqls);
    return baselineid;
  }

  /**
   * Returns the two delete statements without running them, link row first and header second; the
   * caller must execute the list, as deleteFileBaseline does by merging it into its own batch.
   */
  public List deleteBaseline(int objecttype, int objectid, String baselineid) throws Exception {
    List sqls = new ArrayList();
    StringBuffer sql1 = new StringBuffer("delete from object_baseline where objecttype=").append(objecttype);
    sql1.append(" and objectid=").append(objectid);
    sql1.append(" and baselineid='").append(baselineid).append("'");
    sqls.add(sql1.toString());

    sqls.add("delete from SCM_baseline_info where baselineid='" + baselineid + "'");
    return sqls;
  }

  /**
   * Snapshots one folder and everything below it into the baseline: finds the folder in cfg_folde,
   * replaces all entries of the baseline, then adds one filetype 0 row per file under the folder's
   * path and one filetype 1 row per folder whose sequencekey starts with this folder's key.
   */
  public void baselineDir(String baselineid, int foldeid) throws Exception {
    Vector vFolder = null;
    Hashtable hsFolder = null;
    // Fixed root prefix of the parentpath values stored in pj_fileinfo.
    String sRootPath = "/文档管理/项目/";
    String sFolderSymbol = "";
    String sSeqKey = "";
    String sObjecttype = "";
    String sObjectid = "";
    StringBuffer sql_item = new StringBuffer();
    sql_item.append("select objecttype, objectid,foldepath,sequencekey from cfg_folde").
        append(" where foldeid=").append(foldeid);
    // Only folders owned by an object (objectid above zero) are accepted.
    sql_item.append(" and objectid>0");
    vFolder = dbm.executeQueryVector3(sql_item.toString());
    // If several rows match, the values of the last row are the ones kept.
    for (int i = 0; i < vFolder.size(); i++) {
      hsFolder = (Hashtable) vFolder.get(i);
      // The folder's location below the root is objectid/foldepath, e.g. objectid 12 with
      // foldepath docs gives 12/docs.
      sFolderSymbol = hsFolder.get("OBJECTID").toString().concat("/").
          concat(hsFolder.get("FOLDEPATH").toString());
      sSeqKey = hsFolder.get("SEQUENCEKEY").toString();
      sObjecttype = hsFolder.get("OBJECTTYPE").toString();
      sObjectid = hsFolder.get("OBJECTID").toString();
    }
    // An empty symbol means no folder row matched; the method returns before deleting anything.
    if (sFolderSymbol.length() == 0) {
      return;
    }
    List sqls = new ArrayList();
    // Removes every entry of the baseline, not only this folder's, so after the batch the baseline
    // holds just this directory snapshot.
    sqls.add("delete from SCM_baseline_file where baselineid='" + baselineid +
             "'");

    Vector vFiles = null;
    Hashtable htFiles = null;
    StringBuffer sql_file = new StringBuffer();
    sql_file.append(
        "select fileinfoid, originalFileName FILENAME, parentpath, FileVersion2, busiobjectid objectid from pj_fileinfo");
    // Matches files directly in the folder and in any descendant: for 12/docs the parameters are
    // the root plus "12/docs" and the root plus "12/docs/%".
    sql_file.append(" where parentpath=? or parentpath like ?");
    vFiles = dbm.executeQueryVector3(sql_file.toString(), sRootPath + sFolderSymbol, sRootPath + sFolderSymbol + "/%");
    for (int j = 0; j < vFiles.size(); j++) {
      htFiles = (Hashtable) vFiles.get(j);
      // Strips the root plus the file's own busiobjectid and a slash, so a parentpath of root +
      // "12/docs/a" is stored as "docs/a"; substring throws if parentpath is shorter than this
      // prefix.
      String filepath = "/文档管理/项目/" + htFiles.get("OBJECTID").toString() + "/";
      String hsfilePath = htFiles.get("PARENTPATH").toString();
      hsfilePath = hsfilePath.substring(filepath.length());
      // Uses the five-argument overload, so the row gets filetype 0 and the version read from
      // FileVersion2.
      sqls.add(baselineFileStr(baselineid,
                               Integer.parseInt(htFiles.get("FILEINFOID").
                                                toString()),
                               htFiles.get("FILENAME").toString(),
                               hsfilePath,
                               htFiles.get("FILEVERSION2").toString()));
    }

    List folderInfos = new ArrayList();
    Vector vFolder_chil = null;
    Hashtable hsFolder_chil = null;
    StringBuffer sql_folder_chil = new StringBuffer();
    sql_folder_chil.append("select foldeID, foldename FILENAME, foldepath from cfg_folde");
    // The prefix match on sequencekey also returns the folder itself, since its key equals the
    // prefix, and is limited to the same objecttype and objectid.
    sql_folder_chil.append(" where sequencekey like '").append(sSeqKey).append("%'");
    sql_folder_chil.append(" and objecttype=").append(sObjecttype);
    sql_folder_chil.append(" and objectid=").append(sObjectid);

    vFolder_chil = dbm.executeQueryVector3(sql_folder_chil.toString());
    for (int i = 0; i < vFolder_chil.size(); i++) {
      hsFolder_chil = (Hashtable) vFolder_chil.get(i);
      // Folder entries get an empty version string and keep foldepath as stored, without the
      // prefix stripping applied to files.
      folderInfos.add(baselineFolderStr(baselineid,
                               Integer.parseInt(hsFolder_chil.get("FOLDEID").
                                                toString()),
                               hsFolder_chil.get("FILENAME").toString(),
                               hsFolder_chil.get("FOLDEPATH").toString(), ""));
    }

    // Folder inserts follow the file inserts, and the whole list, led by the delete, runs as one
    // batch.
    sqls.addAll(folderInfos);
    dbm.executeBatch(sqls);

  }

  /**
   * Builds the same insert as the file variant but with filetype 1, which marks a folder entry;
   * the version is appended without escaping.
   */
  private String baselineFolderStr(String baselineid, int fileid,
                               String filename, String filepath,
                               String filever) throws Exception {

    StringBuffer sql = new StringBuffer(
        "insert into SCM_baseline_file(baselineid,filetype,fileid,filename,filepath,filever)");
    sql.append(" values(");
    sql.append("'").append(baselineid).append("'");
    sql.append(",").append(1);
    sql.append(",").append(fileid);
    sql.append(",'").append(escapeLiteral(filename)).append("'");
    sql.append(",'").append(escapeLiteral(filepath)).append("'");
    sql.append(",'").append(filever).append("'");
    sql.append(")");
    return sql.toString();
  }
  /**
   * Looks the file up by FILEINFOID, derives its name and object-relative path the same way
   * baselineDir does, and delegates with the caller's filever instead of the stored version;
   * returns an empty string when no row matches, and the last row's statement when several match.
   */
  private String baselineFileStr(String baselineid, int fileid,
                               String filever) throws Exception {
    String sql1 = "";
    StringBuffer sql_file = new StringBuffer();
    sql_file.append("select fileinfoid, originalFileName FILENAME, parentpath, FileVersion2, busiobjectid objectid from pj_fileinfo");
    sql_file.append(" where FILEINFOID=").append(fileid);

    Vector vFiles = dbm.executeQueryVector3(sql_file.toString());
    for (int j = 0; j < vFiles.size(); j++) {
      Hashtable htFiles = (Hashtable) vFiles.get(j);
      String filepath = "/文档管理/项目/" + htFiles.get("OBJECTID").toString() + "/";
      String hsfilePath = htFiles.get("PARENTPATH").toString();
      hsfilePath = hsfilePath.substring(filepath.length());
      sql1 =  baselineFileStr(baselineid,
                               fileid,
                               htFiles.get("FILENAME").toString(),
                               hsfilePath,
                               filever);
    }
    return sql1;
  }

  /**
   * Builds the insert for a file entry, filetype 0; name and path are escaped, the version is not.
   */
  private String baselineFileStr(String baselineid, int fileid,
                               String filename, String filepath,
                               String filever) throws Exception {

    StringBuffer sql = new StringBuffer(
        "insert into SCM_baseline_file(baselineid,filetype,fileid,filename,filepath,filever)");
    sql.append(" values(");
    sql.append("'").append(baselineid).append("'");
    sql.append(",").append(0);
    sql.append(",").append(fileid);
    sql.append(",'").append(escapeLiteral(filename)).append("'");
    sql.append(",'").append(escapeLiteral(filepath)).append("'");
    sql.append(",'").append(filever).append("'");
    sql.append(")");
    return sql.toString();
  }

  /**
   * Replaces one file's entry in an existing baseline by deleting its row and inserting a fresh
   * one with the given version, both in one batch.
   */
  public void baselineFile(String baselineid, int fileid, String filever) throws Exception {
    List sqls = new ArrayList();
    // The delete matches on fileid regardless of filetype, so a folder entry with the same id is
    // removed as well.
    sqls.add("delete from SCM_baseline_file where baselineid='" + baselineid + "' and fileid=" + fileid);
    sqls.add(baselineFileStr(baselineid, fileid, filever));
    dbm.executeBatch(sqls);
  }

  /**
   * Lists the baselines linked to one object through object_baseline, sorted by id; the creator's
   * username comes from a subquery, with NVL turning a missing user into an empty string. Each qbe
   * filter is applied only when its key is present and its text is not empty.
   */
  public List getBaselineList(int objecttype, int objectid, HashMap qbe) throws Exception {
    List retlist = new ArrayList();
    StringBuffer sql = new StringBuffer("select b.baselineid, b.blviewname, b.createdate, NVL((SELECT username from org_userinfo where userid = b.createperson),'') createperson, b.remark");
    sql.append(" from object_baseline a, SCM_baseline_info b");
    sql.append(" where a.objecttype=").append(objecttype);
    sql.append(" and a.objectid=").append(objectid);
    sql.append(" and b.baselineid=a.baselineid");
    if (qbe.get("name") != null && qbe.get("name").toString().length() > 0) {
      sql.append(" and b.blviewname like '%").append(escapeLiteral(qbe.get("name").toString())).append("%'");
    }
    if (qbe.get("datefrom") != null && qbe.get("datefrom").toString().length() > 0) {
      // Lower bound: createdate on or after the parsed datefrom value.
      sql.append(" and b.createdate>=").append(DateUtil.convertDate(DateUtil.convertStringToDate(qbe.get("datefrom").toString())));
    }
    if (qbe.get("dateto") != null && qbe.get("dateto").toString().length() > 0) {
      // One day is added to dateto so baselines created later on that end day still pass the
      // bound.
      sql.append(" and b.createdate<=").append(DateUtil.convertDate(DateUtil.addDays(DateUtil.convertStringToDate(qbe.get("dateto").toString()), 1)));
    }
    if (qbe.get("userid") != null && qbe.get("userid").toString().length() > 0) {
      // The user id is trimmed and parsed as a long; text that is not a number throws
      // NumberFormatException before any query runs.
      sql.append(" and b.createperson=").append(Long.parseLong(qbe.get("userid").toString().trim()));
    }
    if (qbe.get("username") != null && qbe.get("username").toString().length() > 0) {
      // username and usercode are substring matches on org_userinfo for the baseline's creator,
      // using LIKE with % on both sides.
      sql.append(" and exists(select userid from org_userinfo where username like '%").append(escapeLiteral(qbe.get("username").toString())).append("%' and userid=b.createperson)");
    }
    if (qbe.get("usercode") != null && qbe.get("usercode").toString().length() > 0) {
      sql.append(" and exists(select userid from org_userinfo where EmployeeCode like '%").append(escapeLiteral(qbe.get("usercode").toString())).append("%' and userid=b.createperson)");
    }
    sql.append(" order by b.baselineid");
    Vector vBaseline = dbm.executeQueryVector3(sql.toString());
    for (int i = 0; i < vBaseline.size(); i++) {
      Hashtable hsBaseline = (Hashtable) vBaseline.get(i);
      BaselineInfo baseline = new BaselineInfo();
      baseline.id = hsBaseline.get("BASELINEID").toString();
      baseline.name = hsBaseline.get("BLVIEWNAME").toString();
      baseline.crtdate = hsBaseline.get("CREATEDATE").toString();
      baseline.crtperson = hsBaseline.get("CREATEPERSON").toString();
      baseline.remark = hsBaseline.get("REMARK").toString();
      retlist.add(baseline);
    }
    return retlist;
  }
  
  /**
   * Applies the same filters, sorting and row mapping as getBaselineList, but finds baselines
   * through their SCM_baseline_file entries with the given filetype and fileid instead of through
   * object_baseline.
   */
  public List getFolderBaselineList(int filetype, int fileid, HashMap qbe) throws Exception {
	  List retlist = new ArrayList();
	  StringBuffer sql = new StringBuffer("select b.baselineid, b.blviewname, b.createdate, NVL((SELECT username from org_userinfo where userid = b.createperson),'') createperson, b.remark");
	  sql.append(" from SCM_baseline_file a, SCM_baseline_info b");
	  sql.append(" where a.filetype=").append(filetype);
	  sql.append(" and a.fileid=").append(fileid);
	  sql.append(" and b.baselineid=a.baselineid");
	  if (qbe.get("name") != null && qbe.get("name").toString().length() > 0) {
	      sql.append(" and b.blviewname like '%").append(escapeLiteral(qbe.get("name").toString())).append("%'");
	    }
	    if (qbe.get("datefrom") != null && qbe.get("datefrom").toString().length() > 0) {
	      sql.append(" and b.createdate>=").append(DateUtil.convertDate(DateUtil.convertStringToDate(qbe.get("datefrom").toString())));
	    }
	    if (qbe.get("dateto") != null && qbe.get("dateto").toString().length() > 0) {
	      sql.append(" and b.createdate<=").append(DateUtil.convertDate(DateUtil.addDays(DateUtil.convertStringToDate(qbe.get("dateto").toString()), 1)));
	    }
	    if (qbe.get("userid") != null && qbe.get("userid").toString().length() > 0) {
	      sql.append(" and b.createperson=").append(Long.parseLong(qbe.get("userid").toString().trim()));
	    }
	    if (qbe.get("username") != null && qbe.get("username").toString().length() > 0) {
	      sql.append(" and exists(select userid from org_userinfo where username like '%").append(escapeLiteral(qbe.get("username").toString())).append("%' and userid=b.createperson)");
	    }
	    if (qbe.get("usercode") != null && qbe.get("usercode").toString().length() > 0) {
	      sql.append(" and exists(select userid from org_userinfo where EmployeeCode like '%").append(escapeLiteral(qbe.get("usercode").toString())).append("%' and userid=b.createperson)");
	    }
	    sql.append(" order by b.baselineid");
	    Vector vBaseline = dbm.executeQueryVector3(sql.toString());
	    for (int i = 0; i < vBaseline.size(); i++) {
	      Hashtable hsBaseline = (Hashtable) vBaseline.get(i);
	      BaselineInfo baseline = new BaselineInfo();
	      baseline.id = hsBaseline.get("BASELINEID").toString();
	      baseline.name = hsBaseline.get("BLVIEWNAME").toString();
	      baseline.crtdate = hsBaseline.get("CREATEDATE").toString();
	      baseline.crtperson = hsBaseline.get("CREATEPERSON").toString();
	      baseline.remark = hsBaseline.get("REMARK").toString();
	      retlist.add(baseline);
	    }
	    return retlist;
	  }

  /**
   * Returns a BaselineInfo whose fields keep their defaults when the id matches no row, so the
   * result is never null.
   */
  public BaselineInfo getBaselineInfo(String baselineid) throws Exception {
    BaselineInfo retdata = new BaselineInfo();
    StringBuffer sql = new StringBuffer("select baselineid, blviewname, createdate, NVL((SELECT username from org_userinfo where userid = a.createperson),'') createperson, REMARK");
    sql.append(" from SCM_baseline_info a");
    sql.append(" where baselineid='").append(baselineid).append("'");
    Vector vBaseline = dbm.executeQueryVector3(sql.toString());
    for (int i = 0; i < vBaseline.size(); i++) {
      Hashtable hsBaseline = (Hashtable) vBaseline.get(i);
      retdata.id = hsBaseline.get("BASELINEID").toString();
      retdata.name = hsBaseline.get("BLVIEWNAME").toString();
      retdata.crtdate = hsBaseline.get("CREATEDATE").toString();
      retdata.crtperson = hsBaseline.get("CREATEPERSON").toString();
      retdata.remark = hsBaseline.get("REMARK").toString();
    }
    return retdata;
  }

  /**
   * Returns every entry of one baseline, ordered by name and then path; filetype 0 rows are files
   * and filetype 1 rows are folders.
   */
  public List getBaselineFiles(String baselineid) throws Exception {
    List retlist = new ArrayList();
    StringBuffer sql = new StringBuffer("select filetype, fileid, filename, filepath, filever");
    sql.append(" from SCM_baseline_file");
    sql.append(" where baselineid='").append(baselineid).append("'");
    sql.append(" order by filename, filepath");

    Vector vBaseline = dbm.executeQueryVector3(sql.toString());
    for (int i = 0; i < vBaseline.size(); i++) {
      Hashtable hsBaseline = (Hashtable) vBaseline.get(i);
      BaselineFile datainfo = new BaselineFile();
      datainfo.filetype = Integer.parseInt(hsBaseline.get("FILETYPE").toString());
      datainfo.fileid = Integer.parseInt(hsBaseline.get("FILEID").toString());
      datainfo.filename = hsBaseline.get("FILENAME").toString();
      datainfo.filepath = hsBaseline.get("FILEPATH").toString();
      datainfo.filever = hsBaseline.get("FILEVER").toString();
      retlist.add(datainfo);
    }
    return retlist;
  }

  /**
   * Returns each baseline that holds the given entry, newest first and then by name, pairing its
   * header with the version recorded for the entry.
   */
  public List getFileBaseline(int filetype, int fileid) throws Exception {
    List retlist = new ArrayList();
    StringBuffer sql = new StringBuffer("select a.filever,b.baselineid, b.blviewname, b.createdate, NVL((SELECT username from org_userinfo where userid = b.createperson),'') createperson, b.REMARK");
    sql.append(" from SCM_baseline_file a, SCM_baseline_info b");
    sql.append(" where a.filetype=").append(filetype);
    sql.append(" and a.fileid=").append(fileid);
    sql.append(" and b.baselineid=a.baselineid");
    sql.append(" order by b.createdate desc, b.blviewname");

    Vector vBaseline = dbm.executeQueryVector3(sql.toString());
    for (int i = 0; i < vBaseline.size(); i++) {
      Hashtable hsBaseline = (Hashtable) vBaseline.get(i);
      FileBaseline baseline = new FileBaseline();
      BaselineInfo baselineInfo = new BaselineInfo();
      baselineInfo.id = hsBaseline.get("BASELINEID").toString();
      baselineInfo.name = hsBaseline.get("BLVIEWNAME").toString();
      baselineInfo.crtdate = hsBaseline.get("CREATEDATE").toString();
      baselineInfo.crtperson = hsBaseline.get("CREATEPERSON").toString();
      baselineInfo.remark = hsBaseline.get("REMARK").toString();
      baseline.baseline = baselineInfo;
      baseline.filever = hsBaseline.get("FILEVER").toString();
      retlist.add(baseline);
    }
    return retlist;
  }

  /**
   * Removes one entry from a baseline; when it is the baseline's last entry, the header and the
   * object link are deleted in the same batch.
   */
  public void deleteFileBaseline(int objecttype, int objectid, int filetype, int fileid, String baselineid) throws
      Exception {
    List sqls = new ArrayList();
    sqls.add("delete from SCM_baseline_file where baselineid='" + baselineid + "' and filetype=" + filetype + " and fileid=" + fileid);
    // The count is read before the batch runs, so a count of 1 is taken to mean the entry being
    // removed is the only one left.
    if (dbm.executeQueryInt("select count(*) from SCM_baseline_file where baselineid='" +
                            baselineid + "'") == 1) {
      sqls.addAll(deleteBaseline(objecttype, objectid, baselineid));
    }
    dbm.executeBatch(sqls);
  }
}
