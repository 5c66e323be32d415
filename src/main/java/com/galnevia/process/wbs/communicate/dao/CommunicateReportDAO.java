/*
 * Data access for project communication plans stored in pj_reportcommplan and for their attached
 * files in obj_fileinfo, all through SQL text built by string concatenation and run on a
 * caller-supplied DBManager. Reads turn each row map returned by executeQueryVector3 into a
 * ReportCommPlanVO or FIleInfoVO. A plan fetched with id 0 receives a freshly generated id, which
 * addCommunicateInfo then finds absent and inserts rather than updates. Saving a plan and its
 * attachments happens in one transaction, with rollback on any failure. Attachments are linked by
 * relateobjecttype 201, busiobjectid (project) and detailobjectid (plan id).
 */
package com.galnevia.process.wbs.communicate.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.wbs.communicate.vo.ReportCommPlanVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Each method logs a failure with its SQL and rethrows it as a plain Exception carrying only the
 * original message, so callers see one exception type.
 */
public class CommunicateReportDAO {

    private static ILogger log = LoggerManager.getInstance().create(CommunicateReportDAO.class.getName());
    /**
     * Holds the delete statements of the current deleteCommunicate call; that method clears it
     * first so statements from an earlier call are never resent.
     */
    private List sqlBatch = new ArrayList();

    /**
     * 得到项目报送沟通计划列表
     *
     * @param dbm
     * @param projectId 项目ID
     * @param type 类型
     * @return list
     * @throws Exception
     */

    public List getCommunicateList(DBManager dbm, int projectId, int type) throws Exception {
        String sql = null;
        StringBuffer strSql = new StringBuffer();
        List list = new ArrayList();
        try {
            strSql.append("SELECT reportcommid, supplycorp,responseperson, filename,");
            strSql.append("filecontent, supplydate,receivecorp, receiveperson,");
            strSql.append("TYPE, relatereportcommid,projectid, remark,absent");
            // Both filters are ints appended directly, so a project with no plans of this type
            // yields an empty list rather than an error.
            strSql.append(" FROM pj_reportcommplan where projectID = " + projectId);
            strSql.append(" and type = " + type);
            sql = strSql.toString();
            Vector v = dbm.executeQueryVector3(sql);
            Iterator it = v.iterator();
            Hashtable h;
            while (it.hasNext()) {
                ReportCommPlanVO commVO = new ReportCommPlanVO();
                h = (Hashtable) it.next();
                // Every listed key must be present in the row map; a missing one makes toString
                // throw NullPointerException, which the catch below logs and rethrows. The absent
                // column is selected but never copied into the VO.
                commVO.setReportCommID(Integer.parseInt(h.get("REPORTCOMMID").toString()));
                commVO.setSupplyCorp(h.get("SUPPLYCORP").toString());
                commVO.setResponsePerson(h.get("RESPONSEPERSON").toString());
                commVO.setFileName(h.get("FILENAME").toString());
                commVO.setFileContent(h.get("FILECONTENT").toString());
                commVO.setSupplyDate(h.get("SUPPLYDATE").toString());
                commVO.setReceiveCorp(h.get("RECEIVECORP").toString());
                commVO.setReceivePerson(h.get("RECEIVEPERSON").toString());
                commVO.setType(Integer.parseInt(h.get("TYPE").toString()));
                commVO.setRelatereportcommid(Integer.parseInt(h.get("RELATEREPORTCOMMID").toString()));
                commVO.setProjectID(Integer.parseInt(h.get("PROJECTID").toString()));
                commVO.setRemark(h.get("REMARK").toString());
                list.add(commVO);
            }
            return list;
        } catch (SQLException e) {
            log.error("getCommunicateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCommunicateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Loads one plan by id, or prepares a blank plan carrying a new id when reportCommId is 0 so a
     * later addCommunicateInfo inserts it.
     */
    public ReportCommPlanVO getCommunicateInfo(DBManager dbm, int reportCommId) throws Exception {
        String sql = null;
        StringBuffer strSql = new StringBuffer();
        ReportCommPlanVO commVO = new ReportCommPlanVO();
        try {
            strSql.append("SELECT reportcommid, supplycorp,responseperson, filename,");
            strSql.append("filecontent, supplydate,receivecorp, receiveperson,");
            strSql.append("TYPE, relatereportcommid,projectid, remark,absent");
            strSql.append(" FROM pj_reportcommplan where reportcommid = " + reportCommId);

            sql = strSql.toString();
            Vector v = dbm.executeQueryVector3(sql);
            Iterator it = v.iterator();
            Hashtable h;
            // If several rows matched, each overwrites the same VO and the last one wins; with no
            // rows the VO keeps its default field values.
            while (it.hasNext()) {
                h = (Hashtable) it.next();
                commVO.setReportCommID(Integer.parseInt(h.get("REPORTCOMMID").toString()));
                commVO.setSupplyCorp(h.get("SUPPLYCORP").toString());
                commVO.setResponsePerson(h.get("RESPONSEPERSON").toString());
                commVO.setFileName(h.get("FILENAME").toString());
                commVO.setFileContent(h.get("FILECONTENT").toString());
                commVO.setSupplyDate(h.get("SUPPLYDATE").toString());
                commVO.setReceiveCorp(h.get("RECEIVECORP").toString());
                commVO.setReceivePerson(h.get("RECEIVEPERSON").toString());
                commVO.setType(Integer.parseInt(h.get("TYPE").toString()));
                commVO.setRelatereportcommid(Integer.parseInt(h.get("RELATEREPORTCOMMID").toString()));
                commVO.setProjectID(Integer.parseInt(h.get("PROJECTID").toString()));
                commVO.setRemark(h.get("REMARK").toString());
            }
            // Id 0 marks a new plan: a new id is drawn from UIDGenerator under the "meetcommid"
            // name and narrowed to int for the VO.
            if (reportCommId == 0) {
                UIDGenerator uid = new UIDGenerator();
                long id = uid.getNewID(dbm, "meetcommid");
                commVO.setReportCommID((int) id);
            }
            return commVO;
        } catch (SQLException e) {
            log.error("getCommunicateInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCommunicateInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Saves a plan and syncs its attachment rows: deleteFileInfoId lists attachment ids to keep,
     * fileInfoList lists new files to insert.
     */
    public void addCommunicateInfo(DBManager dbm, ReportCommPlanVO communicateVO, ArrayList fileInfoList, String[] deleteFileInfoId) throws Exception {
        String sql = null;
        StringBuffer strSql = new StringBuffer();
        UIDGenerator u = new UIDGenerator();
        try {
            // Turning autocommit off makes the plan write, the attachment deletes and the
            // attachment inserts commit or roll back together.
            dbm.setAutoCommit(false);
            int i = dbm.executeQueryInt("select count(reportcommid) from pj_reportcommplan where reportcommid=" + communicateVO.getReportCommID());
            // A count of 0 means no row has this id yet, so the row is inserted; otherwise the
            // existing row is updated in place.
            if (i == 0) {
                strSql.append("insert into pj_reportcommplan (reportcommid, supplycorp,responseperson, filename,");
                strSql.append("filecontent, supplydate,receivecorp, receiveperson,");
                strSql.append("TYPE, relatereportcommid,projectid, remark,absent)");
                strSql.append(" values (");
                strSql.append(communicateVO.getReportCommID() + ",");
                strSql.append("'" + escapeLiteral(communicateVO.getSupplyCorp()) + "'");
                strSql.append(",'" + escapeLiteral(communicateVO.getResponsePerson()) + "'");
                strSql.append(",'" + escapeLiteral(communicateVO.getFileName()) + "'");
                strSql.append(",'" + escapeLiteral(communicateVO.getFileContent()) + "'");
                strSql.append(",'" + escapeLiteral(communicateVO.getSupplyDate()) + "'");
                strSql.append(",'" + escapeLiteral(communicateVO.getReceiveCorp()) + "'");
                strSql.append(",'" + escapeLiteral(communicateVO.getReceivePerson()) + "'");
                strSql.append("," + communicateVO.getType());
                strSql.append("," + communicateVO.getRelatereportcommid());
                strSql.append("," + communicateVO.getProjectID());
                // The absent column is always written as an empty string on insert.
                strSql.append(",'" + escapeLiteral(communicateVO.getRemark()) + "',''");
                strSql.append(")");
            } else {
                // The update leaves type and projectid untouched, so a plan keeps the project and
                // type it was inserted with.
                strSql.append("update pj_reportcommplan set ");
                strSql.append("supplyCorp='" + escapeLiteral(communicateVO.getSupplyCorp()) + "',");
                strSql.append("responsePerson='" + escapeLiteral(communicateVO.getResponsePerson()) + "',");
                strSql.append("fileName='" + escapeLiteral(communicateVO.getFileName()) + "',");
                strSql.append("fileContent='" + escapeLiteral(communicateVO.getFileContent()) + "',");
                strSql.append("supplyDate='" + escapeLiteral(communicateVO.getSupplyDate()) + "',");
                strSql.append("receiveCorp='" + escapeLiteral(communicateVO.getReceiveCorp()) + "',");
                strSql.append("receivePerson='" + escapeLiteral(communicateVO.getReceivePerson()) + "',");
                strSql.append("relatereportcommid='" + communicateVO.getRelatereportcommid() + "',");
                strSql.append("remark='" + escapeLiteral(communicateVO.getRemark()) + "'");
                strSql.append(" where reportCommID = " + communicateVO.getReportCommID());
            }
            sql = strSql.toString();
            dbm.update(sql);

            // Null means no attachments are kept and all of the plan's existing files are removed;
            // an empty array builds no list and deletes nothing.
            if (deleteFileInfoId != null) {
                String del = "";
                for (int j = 0; j < deleteFileInfoId.length; j++) {
                    // Parsing through Long rejects non-numeric ids with NumberFormatException,
                    // which rolls the whole save back; it also drops padding, so ["12", " 15 "]
                    // becomes "12,15".
                    String fileInfoId = String.valueOf(Long.parseLong(deleteFileInfoId[j].trim()));
                    if (del.equals("")) {
                        del = fileInfoId;
                    } else {
                        del = del + "," + fileInfoId;
                    }
                }

                if (!del.equals("")) {
                    // Removes the plan's attachments whose ids are not in the kept list, e.g. kept
                    // "12,15" deletes every other file of this project and plan.
                    dbm.delete("delete obj_fileinfo where relateobjecttype=201" +
                            " and busiobjectid=" + communicateVO.getProjectID() + " and detailobjectid=" + communicateVO.getReportCommID() + " and fileinfoid not in(" + del + ")");
                }
            } else {
                dbm.delete("delete obj_fileinfo where relateobjecttype=201" +
                        " and busiobjectid=" + communicateVO.getProjectID() + " and detailobjectid=" + communicateVO.getReportCommID());
            }


            //取出所需的文档对象ID
            long id = u.getNewID(dbm, "fileinfoid", fileInfoList.size());
            DateUtil dateUtil = new DateUtil();
            // All files saved in this call share one upload timestamp.
            String nowDate = dateUtil.getTimeNow(new java.util.Date());


            for (int k = 0; k < fileInfoList.size(); k++) {
                FIleInfoVO fileInfoVO = (FIleInfoVO) fileInfoList.get(k);
                strSql = new StringBuffer();
                strSql.append("insert into obj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion");
                strSql.append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)values(");
                strSql.append("'").append(escapeLiteral(fileInfoVO.getOriginalFileName())).append("',");
                strSql.append(201).append(",").append("'',").append(DateUtil.convertDate(nowDate));
                // Columns after fileinfoid: FileVersion, FileTypeID and Stage are 0, url is empty,
                // status is 0, busiobjectid is the file's project id, infoobjectid is 0 and
                // detailobjectid is the file's wbsid. The delete step and getCommfile match
                // detailobjectid against the plan id, so a file is only found again if its wbsid
                // holds that plan id.
                strSql.append(",").append(fileInfoVO.getUploadUser()).append(",").append(id - k).append(",").append("0,0,0,'',0,").append(fileInfoVO.getProjectid()).append(",0,").append(fileInfoVO.getWbsid());
                // The VO's url is stored in parentpath, the column getCommfile reads back to
                // rebuild the url.
                strSql.append(",'").append(escapeLiteral(fileInfoVO.getUrl())).append("',0,0)");
                sql = strSql.toString();
                dbm.insert(sql);

            }

            dbm.commit();
            // Autocommit is restored only after the commit succeeds; on failure rollbackQuietly
            // restores it instead.
            dbm.setAutoCommit(true);
        } catch (SQLException e) {
            log.error("addCommunicateInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            rollbackQuietly(dbm);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("addCommunicateInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            rollbackQuietly(dbm);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Undoes the open transaction and restores autocommit; its own errors are only logged, so the
     * original failure is the one rethrown to the caller.
     */
    private static void rollbackQuietly(DBManager dbm) {
        try {
            dbm.rollback();
            dbm.setAutoCommit(true);
        } catch (Exception ex) {
            log.error("addCommunicateInfo() rollback [message]:" + ex.getMessage());
        }
    }

    private static String escapeLiteral(Object value) {
        // Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Brien
        // becomes O''Brien; a null value becomes the text "null".
        return String.valueOf(value).replaceAll("'", "''");
    }

    /**
     * Deletes plan rows only, one statement per id, sent together through executeBatch; attachment
     * rows in obj_fileinfo are not touched here.
     */
    public void deleteCommunicate(DBManager dbm, List list) throws Exception {
        String sql = null;
        try {
            sqlBatch.clear();
            for (int i = 0; i < list.size(); i++) {
                // Each element's toString is used as the id, so list entries may be Integer, Long
                // or numeric String; an empty list sends an empty batch.
                sql = "delete from pj_reportcommplan where reportCommID = " + list.get(i).toString();
                sqlBatch.add(sql);
            }
            dbm.executeBatch(sqlBatch);
        } catch (SQLException e) {
            log.error("deleteCommunicate() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("deleteCommunicate() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns only id and file name of the project's type-0 plans; the other VO fields keep their
     * defaults.
     */
    public List getCommNameList(DBManager dbm, int projectId) throws Exception {
        String sql = null;
        StringBuffer strSql = new StringBuffer();
        List list = new ArrayList();
        try {
            strSql.append("SELECT reportcommid,filename");
            strSql.append(" FROM pj_reportcommplan where projectID = " + projectId);
            strSql.append(" and type = 0");
            sql = strSql.toString();
            Vector v = dbm.executeQueryVector3(sql);
            Iterator it = v.iterator();
            Hashtable h;
            while (it.hasNext()) {
                ReportCommPlanVO communicateVO = new ReportCommPlanVO();
                h = (Hashtable) it.next();
                communicateVO.setReportCommID(Integer.parseInt(h.get("REPORTCOMMID").toString()));
                communicateVO.setFileName(h.get("FILENAME").toString());
                list.add(communicateVO);
            }
            return list;
        } catch (SQLException e) {
            log.error("getCommNameList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCommNameList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Lists a plan's attachments, matching busiObjectId to the project and detailObjectId to the
     * plan id as stored by addCommunicateInfo.
     */
    public ArrayList getCommfile(DBManager dbm, int busiObjectId, int detailObjectId) throws Exception {
        ArrayList fileInfoList = new ArrayList();
        // 取得报送沟通计划的附件信息
        StringBuffer strsql = new StringBuffer();
        strsql.append("select fileinfoid,originalFileName,parentpath from obj_fileinfo where relateobjecttype=201 and busiobjectid=" + busiObjectId +
                " and detailobjectid=" + detailObjectId);
        try {
            Vector result = dbm.executeQueryVector3(strsql.toString());
            Iterator it = result.iterator();
            FIleInfoVO fileInfoVO = null;
            while (it.hasNext()) {
                fileInfoVO = new FIleInfoVO();
                Hashtable ht = (Hashtable) it.next();
                fileInfoVO.setFileinfoid(Integer.parseInt(ht.get("fileinfoid".toUpperCase()).toString()));
                String filepath = "";

                try {
                    // The base path is read again for every row; if the setting cannot be read,
                    // the stack trace is printed and the url falls back to the bare parentpath.
                    filepath = Environment.getInstance().getParameter("FileManagerPath").getValue();

                } catch (SystemConfigException e) {
                    e.printStackTrace();
                }
                fileInfoVO.setUrl(filepath + ht.get("parentpath".toUpperCase()).toString());
                fileInfoVO.setOriginalFileName(ht.get("originalFileName".toUpperCase()).toString());
                // The system file name is filled with the original file name.
                fileInfoVO.setSystemFileName(ht.get("originalFileName".toUpperCase()).toString());
                fileInfoList.add(fileInfoVO);
            }
        } catch (Exception e) {
            // Failures are logged at info level before being rethrown.
            log.info("Erroe occur while getChangeVO:sql String is:" + strsql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return fileInfoList;

    }
}
