/*
 * Stores meeting communication plans in the pj_meetcommplan table and the files attached to them
 * in obj_fileinfo, by building SQL text and running it through the caller's DBManager. The read
 * methods turn each result row, a Hashtable keyed by upper-case column names, into a
 * MeetCommPlanVO or FIleInfoVO. getCommunicateInfo with id 0 returns an empty plan that already
 * carries a newly generated id, and addCommunicateInfo then inserts it because no row with that id
 * exists yet. addCommunicateInfo writes the plan row and adjusts its file rows in one transaction,
 * rolling back through rollbackQuietly on any failure. Attachments are marked with
 * relateobjecttype 201, the project id as busiobjectid and the plan id as detailobjectid, and
 * getCommfile uses the same keys to read them back.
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
import com.galnevia.process.wbs.communicate.vo.MeetCommPlanVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CommunicateMeetDAO {
    /**
     * One logger is shared by every instance, including the static rollbackQuietly helper.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            CommunicateMeetDAO.class.getName());

    /**
     * Belongs to each instance and is reused by deleteCommunicate, which clears it first so
     * statements from an earlier call are not run again.
     */
    private List sqlBatch = new ArrayList();

    /**
     * Doubles each single quote so the text can sit inside a quoted SQL literal, for example
     * O'Neil becomes O''Neil; null is returned unchanged.
     */
    private static String quote(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * 获取沟通会计划列表
     * @param connectionManager DBManager
     * @param projectID int
     * @param type int
     * @throws Exception
     * @return List
     */
    public List getCommunicateList(DBManager connectionManager, int projectID,
                                   int type) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        Vector vec = new Vector();
        List r = new ArrayList();

        try {
            sql.append("SELECT meetcommid, meetorg,meethost, meetname,");
            sql.append("meetcontent, meetdate,");
            sql.append("attendant, attendantperson,");
            sql.append("TYPE, relatecommid,");
            sql.append("projectid, remark,absent");
            // Both filters are ints, so they are appended without quotes.
            sql.append(" FROM pj_meetcommplan where projectID = " + projectID);
            sql.append(" and type = " + type);
            // Each element is a Hashtable for one row, and the keys read below are the upper-case
            // column names.
            vec = connectionManager.executeQueryVector3(sql.toString());
            Iterator ite = vec.iterator();
            Hashtable h = null;
            MeetCommPlanVO vo = null;

            while (ite.hasNext()) {
                h = (Hashtable) ite.next();
                vo = new MeetCommPlanVO();
                // Every column read here must be present and non-null, and the numeric ones must
                // parse; otherwise the exception is caught below, logged and rethrown.
                vo.setMeetCommID(Integer.parseInt(h.get("MEETCOMMID").toString()));
                vo.setMeetOrg(h.get("MEETORG").toString());
                vo.setMeetHost(h.get("MEETHOST").toString());
                vo.setMeetName(h.get("MEETNAME").toString());
                vo.setMeetContent(h.get("MEETCONTENT").toString());
                vo.setMeetDate(h.get("MEETDATE").toString());
                vo.setAttendant(h.get("ATTENDANT").toString());
                vo.setAttendantPerson(h.get("ATTENDANTPERSON").toString());
                vo.setType(Integer.parseInt(h.get("TYPE").toString()));
                vo.setRelateCommID(Integer.parseInt(h.get("RELATECOMMID").
                                                    toString()));
                vo.setProjectID(Integer.parseInt(h.get("PROJECTID").toString()));
                vo.setAbsent(h.get("ABSENT").toString());
                r.add(vo);
            }

            // An empty list is returned when the project has no plans of this type.
            return r;
        } catch (SQLException e) {
            log.error("getCommunicateList() [message]:" + e.getMessage()
                      + " [String]:" + e.toString() + " [sql]:" + sql);
            // Only the message is carried into the new Exception, so callers see a plain Exception
            // whatever the cause.
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCommunicateList() [message]:" + e.getMessage()
                      + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 查询沟通会详细计划
     * @param connectionManager DBManager
     * @param meetCommID int
     * @throws Exception
     * @return MeetCommPlanVO
     */
    public MeetCommPlanVO getCommunicateInfo(DBManager connectionManager,
                                             int meetCommID) throws Exception {
        StringBuffer sql = new StringBuffer();
        Vector vec = new Vector();
        MeetCommPlanVO vo = new MeetCommPlanVO();
        try {
            sql.append("SELECT meetcommid, meetorg,meethost, meetname,");
            sql.append("meetcontent, meetdate,");
            sql.append("attendant, attendantperson,");
            sql.append("TYPE, relatecommid,");
            sql.append("projectid, remark,absent");
            sql.append(" FROM pj_meetcommplan where meetcommid = " +
                       meetCommID);
            vec = connectionManager.executeQueryVector3(sql.toString());
            Iterator ite = vec.iterator();
            Hashtable h = null;

            // Only the meetcommid key is used, so at most one row is expected; if there were
            // several, each would overwrite the same VO and the last would win.
            while (ite.hasNext()) {
                h = (Hashtable) ite.next();
                vo.setMeetCommID(Integer.parseInt(h.get("MEETCOMMID").toString()));
                vo.setMeetOrg(h.get("MEETORG").toString());
                vo.setMeetHost(h.get("MEETHOST").toString());
                vo.setMeetName(h.get("MEETNAME").toString());
                vo.setMeetContent(h.get("MEETCONTENT").toString());
                vo.setMeetDate(h.get("MEETDATE").toString());
                vo.setAttendant(h.get("ATTENDANT").toString());
                vo.setAttendantPerson(h.get("ATTENDANTPERSON").toString());
                vo.setType(Integer.parseInt(h.get("TYPE").toString()));
                vo.setRelateCommID(Integer.parseInt(h.get("RELATECOMMID").
                                                    toString()));
                vo.setProjectID(Integer.parseInt(h.get("PROJECTID").toString()));
                vo.setAbsent(h.get("ABSENT").toString());

            }
            // Id 0 asks for a new plan, so the returned VO has empty fields but a freshly
            // generated meetcommid from the "meetcommid" sequence, ready for addCommunicateInfo to
            // insert.
            if (meetCommID == 0) {
                vo.setMeetCommID( (int) (new UIDGenerator().getNewID(
                        connectionManager, "meetcommid")));
            }
            return vo;

        } catch (SQLException e) {
            log.error("getCommunicateInfo() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCommunicateInfo() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 增加沟通会详细计划
     * @param connectionManager DBManager
     * @param vo MeetCommPlanVO
     * @param al ArrayList
     * @param fileInfoID String[]
     * @throws Exception
     */
    public void addCommunicateInfo(DBManager connectionManager,
                                   MeetCommPlanVO vo, ArrayList al,
                                   String[] fileInfoID) throws Exception {
        StringBuffer sql = new StringBuffer();
        new UIDGenerator();
        try {
            // All the statements below form one transaction: they are committed together at the
            // end, or rolled back in the catch blocks.
            connectionManager.setAutoCommit(false);
            // Chooses between insert and update by whether a row with this id exists. An id from
            // getCommunicateInfo(…, 0) has no row yet, so it is inserted.
            if (connectionManager.
                executeQueryInt(
                        "select count(meetcommid) from pj_meetcommplan where meetcommid=" +
                        vo.getMeetCommID()) == 0) {
                sql.append("insert into pj_meetcommplan (meetcommid, meetorg,meethost, meetname,");
                sql.append("meetcontent, meetdate,");
                sql.append("attendant, attendantperson,");
                sql.append("TYPE, relatecommid,");
                sql.append("projectid, remark,absent) ");
                sql.append(" values (");
                sql.append(vo.getMeetCommID() + ",");
                sql.append("'" + quote(vo.getMeetOrg()) + "'");
                sql.append(",'" + quote(vo.getMeetHost()) + "'");
                sql.append(",'" + quote(vo.getMeetName()) + "'");
                sql.append(",'" + quote(vo.getMeetContent()) + "'");
                sql.append(",'" + quote(vo.getMeetDate()) + "'");
                sql.append(",'" + quote(vo.getAttendant()) + "'");
                sql.append(",'" + quote(vo.getAttendantPerson()) + "'");
                sql.append("," + vo.getType());
                sql.append("," + vo.getRelateCommID());
                sql.append("," + vo.getProjectID());
                // remark is always written as an empty string on insert, and absent fills the last
                // column.
                sql.append(",'','" + quote(vo.getAbsent()) + "'");
                sql.append(")");
            } else {
                // The update leaves type, projectid and remark unchanged; the other plan fields
                // are overwritten from the VO.
                sql.append("update pj_meetcommplan set ");
                sql.append("meetOrg='" + quote(vo.getMeetOrg()) + "',");
                sql.append("meetHost='" + quote(vo.getMeetHost()) + "',");
                sql.append("meetName='" + quote(vo.getMeetName()) + "',");
                sql.append("meetContent='" + quote(vo.getMeetContent()) + "',");
                sql.append("meetDate='" + quote(vo.getMeetDate()) + "',");
                sql.append("attendant='" + quote(vo.getAttendant()) + "',");
                sql.append("attendantPerson='" + quote(vo.getAttendantPerson()) + "',");
                // relatecommid is written as a quoted literal here but as a bare number in the
                // insert branch.
                sql.append("relatecommid='" + vo.getRelateCommID() + "',");
                sql.append("absent='" + quote(vo.getAbsent()) + "'");
                sql.append(" where meetCommID = " + vo.getMeetCommID());
            }
            connectionManager.update(sql.toString());
            // fileInfoID lists the attachments to keep. File rows of this plan whose ids are not
            // in it are deleted, and null deletes all of the plan's file rows.
            if (fileInfoID != null) {
                String sid="";
                for(int i=0;i<fileInfoID.length;i++){
                    if(sid.equals("")){
                        // Each entry is trimmed and parsed as a long, so {" 12", "7"} gives
                        // "12,7"; a non-numeric entry throws NumberFormatException and the whole
                        // transaction is rolled back.
                        sid=String.valueOf(Long.parseLong(fileInfoID[i].trim()));
                    }else{
                        sid+=","+Long.parseLong(fileInfoID[i].trim());
                    }
                }
                // An empty array leaves sid empty, so nothing is deleted and every existing file
                // row of the plan is kept.
                if(!sid.equals("")){
                    connectionManager.delete("delete obj_fileinfo where relateobjecttype=" + 201 +
                                              " and busiobjectid=" + vo.getProjectID() +
                                              " and detailobjectid=" + vo.getMeetCommID()+" and fileinfoid not in("+sid+")");    
                }
            }else{
                connectionManager.delete("delete obj_fileinfo where relateobjecttype=" + 201 +
                        " and busiobjectid=" + vo.getProjectID() +
                        " and detailobjectid=" + vo.getMeetCommID());                
            }
            // Asks for al.size() ids in one call. The files then get id, id - 1, and so on, for
            // example 500, 499 and 498 for three files. al must not be null.
            long id = new UIDGenerator().getNewID(connectionManager, "fileinfoid",
                                      al.size());
            new DateUtil();
            // One timestamp is taken before the loop, so every file added in this call has the
            // same upload time.
            String currentTime = DateUtil.getTimeNow(new Date());
            for (int i = 0; i < al.size(); i++) {
                FIleInfoVO finfo = (FIleInfoVO) al.get(i);
                sql = new StringBuffer();
                // Values go in column order: FileVersion, FileTypeID, Stage and status are 0, url
                // is empty, busiobjectid comes from the file's project id, detailobjectid from its
                // wbsid, and the file's url is stored as parentpath.
                sql.append(
                        "insert into obj_fileinfo(originalFileName,relateobjecttype,")
                        .append("Remark,UploadTime,UploadUser,fileinfoid,FileVersion")
                        .append(",FileTypeID,Stage,url,status,")
                        .append(
                                "busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)")
                        .append("values(")
                        .append("'")
                        .append(quote(finfo.getOriginalFileName()))
                        .append("',")
                        .append(201)
                        .append(",")
                        .append("'',")
                        .append(DateUtil.convertDate(currentTime))
                        .append(",")
                        .append(finfo.getUploadUser())
                        .append(",")
                        .append(id - i)
                        .append(",")
                        .append("0,0,0,'',0,")
                        .append(finfo.getProjectid())
                        .append(",")
                        .append("0,")
                        .append(finfo.getWbsid())
                        .append(",")
                        .append("'")
                        .append(quote(finfo.getUrl()))
                        .append("',0,0)");
                connectionManager.insert(sql.toString());
            }
            // Autocommit is switched back on only after the commit, so the connection is left in
            // its usual mode for later callers.
            connectionManager.commit();
            connectionManager.setAutoCommit(true);
        } catch (SQLException e) {
            log.error("addCommunicateInfo() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + sql);
            rollbackQuietly(connectionManager);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("addCommunicateInfo() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + sql);
            rollbackQuietly(connectionManager);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Rolls back and turns autocommit back on, and only logs its own errors so the caller's
     * exception is the one that is rethrown.
     */
    private static void rollbackQuietly(DBManager connectionManager) {
        try {
            connectionManager.rollback();
        } catch (Exception ex) {
            log.error("rollback() [String]:" + ex.toString());
        }
        // This is a separate try so that autocommit is still restored when the rollback itself
        // fails.
        try {
            connectionManager.setAutoCommit(true);
        } catch (Exception ex) {
            log.error("setAutoCommit() [String]:" + ex.toString());
        }
    }

    /**
     * 删除沟通会计划
     * @param connectionManager DBManager
     * @param ids List
     * @throws Exception
     */
    public void deleteCommunicate(DBManager connectionManager, List ids) throws
            Exception {
        try {
            // Builds one delete statement per id, using each element's toString, so the list can
            // hold Integers or numeric strings.
            this.sqlBatch.clear();
            for (int i = 0; i < ids.size(); i++) {
                this.sqlBatch.
                        add(
                                "delete from pj_meetcommplan where meetCommID = " +
                                ids.get(i).toString());
            }

            // All the deletes run in one executeBatch call. Only plan rows are removed here;
            // obj_fileinfo rows are left as they are. An empty list runs an empty batch.
            connectionManager.executeBatch(sqlBatch);
        } catch (SQLException e) {
            log.error("deleteCommunicate() [message]:" + e.getMessage() +
                      " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("deleteCommunicate() [message]:" + e.getMessage() +
                      " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获得沟通会名称
     * @param manager DBManager
     * @param projectId int
     * @throws Exception
     * @return List
     */
    public List getCommNameList(DBManager manager, int projectId) throws Exception {
        StringBuffer sql = new StringBuffer();
        Vector vec = new Vector();
        List r = new ArrayList();

        try {
            // Returns only id and name, and only plans of type 0, whatever the type is used for
            // elsewhere.
            sql.append("SELECT meetcommid,meetname");
            sql.append(" FROM pj_meetcommplan where projectID = " + projectId);
            sql.append(" and type = 0");
            vec =manager.executeQueryVector3(sql.toString());
            Iterator ite = vec.iterator();
            Hashtable h = null;
            MeetCommPlanVO vo = null;

            while (ite.hasNext()) {
                h = (Hashtable) ite.next();
                vo = new MeetCommPlanVO();
                vo.setMeetCommID(Integer.parseInt(h.get("MEETCOMMID").toString()));
                vo.setMeetName(h.get("MEETNAME").toString());
                r.add(vo);
            }
            return r;
        } catch (SQLException e) {
            log.error("getCommNameList() [message]:" + e.getMessage()
                      + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCommNameList() [message]:" + e.getMessage()
                      + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Reads the attachments of one plan by the same keys addCommunicateInfo writes: type 201,
     * busiobjectid for the project and detailobjectid for the plan.
     */
    public ArrayList getCommfile(DBManager connectionManager,
                                 int busiobjectid, int detailobjectid) throws
            Exception {

        ArrayList rs = new ArrayList();
        FIleInfoVO changeVo;

        StringBuffer sql = new StringBuffer();
        sql.append("select fileinfoid,originalFileName,parentpath from obj_fileinfo where relateobjecttype=201 and busiobjectid=" +
                   busiobjectid +
                   " and detailobjectid=" + detailobjectid);

        try {
            List result = connectionManager.executeQueryVector3(sql.toString());
            for (Iterator it = result.iterator(); it.hasNext(); ) {
                changeVo = new FIleInfoVO();
                Hashtable h = (Hashtable) it.next();

                changeVo.setFileinfoid(Integer.parseInt(h.get("fileinfoid".
                        toUpperCase()).
                        toString()));

                // If the FileManagerPath setting cannot be read, the stack trace is printed and
                // the prefix stays empty, so the url is just the stored parentpath.
                String m = "";
                try {
                    m = Environment.getInstance().getParameter(
                            "FileManagerPath").getValue();
                } catch (SystemConfigException ex) {
                    ex.printStackTrace();
                }

                // The url is the configured file root followed by the stored parentpath, which
                // addCommunicateInfo filled from each uploaded file's url.
                changeVo.setUrl(m + h.get("parentpath".toUpperCase()).toString());
                changeVo.
                setOriginalFileName(h.get("originalFileName".toUpperCase()).
                                    toString());
                
                // The system file name is set to the original file name, because this query does
                // not read a separate stored name.
                changeVo.
                setSystemFileName(h.get("originalFileName".toUpperCase()).
                                    toString());
                

                rs.add(changeVo);

            }
        } catch (Exception ex) {
            // Failures are logged at info level with the SQL text, then rethrown as a plain
            // Exception carrying only the message.
            log.info("Erroe occur while getChangeVO:sql String is:" +
                     sql.toString() +
                     " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return rs;

}
}
