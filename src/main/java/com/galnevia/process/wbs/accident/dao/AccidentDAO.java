/*
 * Stores project accidents in pj_accident and keeps their system messages in step. The public
 * write methods gather SQL strings in the shared sqlBatch list and send them together through
 * DBManager.executeBatch: first the accident statement, then message-trigger statements obtained
 * from SystemMsgManager. A few lookups and pj_alert deletes run at once instead of being batched.
 * The read methods turn result rows, delivered as Hashtables keyed by upper-case column names,
 * into AccidentVO objects. The trigger helpers derive a trigger type from the accident rank and
 * build a criteria table of project name, title, rank label and open/closed label for the
 * messages.
 */
package com.galnevia.process.wbs.accident.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.accident.vo.AccidentVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AccidentDAO {

    private static ILogger log = LoggerManager.getInstance().create(AccidentDAO.class.getName());
    /**
     * Pending SQL statements shared by all methods of this instance. Helpers append to it
     * (deleteMsg prepends), and each public write method passes the whole list to executeBatch at
     * its end.
     */
    private List sqlBatch = new ArrayList();
    /**
     * Used by the read methods to reformat stored report dates.
     */
    private DateUtil dateUtil = new DateUtil();
   

    /** 转义SQL字符串字面量中的单引号 */
    private static String escapeSql(String value) {
        // Doubling each quote keeps a value such as O'Neil inside its quoted literal as 'O''Neil'.
        // A null value stays null, and the callers' string concatenation then writes the text null
        // between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /** 增加或修改事故 */
    public void addAccident(DBManager dbManager, AccidentVO accidentVO) throws Exception {
        StringBuffer sql = new StringBuffer();
        List list = new ArrayList();
        try {
            // An ID of 0 marks a new accident. A fresh ID is drawn from UIDGenerator under the key
            // accidentID and written back into the VO, so the caller sees it, and an insert is
            // built. Any other ID updates the existing row.
            if (accidentVO.getAccidentID() == 0) {
                int accidentID = (int) new UIDGenerator().getNewID(dbManager, "accidentID");
                accidentVO.setAccidentID(accidentID);
                sql.append("insert into pj_accident (accidentid, title, titerank,");
                sql.append("reportpersonid, reportdate,");
                sql.append("accidentpheno, accidenteffect,");
                sql.append("reason, solution, dealresult,");
                sql.append("status, projectid) values (");
                // Numeric fields are appended without quotes. Text fields go through escapeSql and
                // are wrapped in single quotes.
                sql.append(accidentVO.getAccidentID() + ",");
                sql.append("'" + escapeSql(accidentVO.getTitle()) + "',");
                sql.append(accidentVO.getTiterank() + ",");
                sql.append(accidentVO.getReportPersonID() + ",");
                // The result of convertDate is appended without quotes, so it is relied on to
                // produce a complete SQL date literal or expression.
                sql.append(DateUtil.convertDate(accidentVO.getReportDate()) + ",");
                sql.append("'" + escapeSql(accidentVO.getAccidentPheno()) + "',");
                sql.append("'" + escapeSql(accidentVO.getAccidentEffect()) + "',");
                sql.append("'" + escapeSql(accidentVO.getReason()) + "',");
                sql.append("'" + escapeSql(accidentVO.getSolution()) + "',");
                sql.append("'" + escapeSql(accidentVO.getDealResult()) + "',");
                sql.append(accidentVO.getStatus() + ",");
                sql.append(accidentVO.getProjectID());
                sql.append(")");
                sqlBatch.add(sql.toString());
                // Status 1 is a closed accident. For any other status the new-accident triggers
                // are queued with addTriger=true, which also keeps addTriger from queuing a
                // status-change message.
                if (accidentVO.getStatus() != 1) { // 生成已关闭事故将不进行消息通知
                    addTriger(dbManager, accidentVO, accidentVO.getAccidentID(), accidentVO.getTitle(),
                            accidentVO.getTiterank(), accidentVO.getProjectID(),
                            true);
                }
                // Sends the insert and the queued trigger statements in one batch, with the insert
                // first.
                dbManager.executeBatch(sqlBatch);
            } else {
                sql.append("update pj_accident set ");
                sql.append("title='" + escapeSql(accidentVO.getTitle()) + "',");
                sql.append("titerank=" + accidentVO.getTiterank() + ",");
                sql.append("reportpersonid=" + accidentVO.getReportPersonID() + ",");
                sql.append("reportdate=" + DateUtil.convertDate(accidentVO.getReportDate()) + ",");
                sql.append("accidentpheno='" + escapeSql(accidentVO.getAccidentPheno()) + "',");
                sql.append("accidenteffect='" + escapeSql(accidentVO.getAccidentEffect()) + "',");
                sql.append("reason='" + escapeSql(accidentVO.getReason()) + "',");
                sql.append("solution='" + escapeSql(accidentVO.getSolution()) + "',");
                sql.append("dealresult='" + escapeSql(accidentVO.getDealResult()) + "',");
                sql.append("status=" + accidentVO.getStatus());
                // Only this row is changed, and projectid is left as stored. The VO's projectID is
                // still what the trigger lookups below use.
                sql.append(" where accidentID=" + accidentVO.getAccidentID());
                sqlBatch.add(sql.toString());
                // Status 1 means the accident is being closed: its existing triggers are removed
                // and only a status-change message may be added. Otherwise addTriger runs with
                // false, which queues no new-accident message and only a status-change one if the
                // status differs.
                if (accidentVO.getStatus() == 1) { // 从状态开启转为关闭状态
                    // deleteTriger only queues its statement, so it runs inside the batch after
                    // the update statement.
                    deleteTriger(dbManager, accidentVO.getAccidentID());
                    addTrigerStatus(dbManager, accidentVO, accidentVO.getAccidentID(), accidentVO
                            .getTitle(), accidentVO.getTiterank(), accidentVO.getProjectID(), false);
                } else {
                    addTriger(dbManager, accidentVO, accidentVO.getAccidentID(), accidentVO
                            .getTitle(), accidentVO.getTiterank(), accidentVO.getProjectID(), false);
                }
                // Runs last, after addTriger or addTrigerStatus have compared the requested status
                // with the row still in the database. Running the update first would make that
                // count 1 and suppress the status-change message.
                dbManager.executeBatch(sqlBatch);
            }
        } catch (SQLException e) {
            // Both catch blocks log the SQL built so far and rethrow a plain Exception carrying
            // only the message, so callers cannot tell an SQLException from other failures.
            e.printStackTrace();
            log.error("addAccident() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addAccident() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /** 查看项目的事故列表 */
    public List getAccidentList(DBManager dbManager, int projectID) throws Exception {
        StringBuffer sql = new StringBuffer();
        List list = new ArrayList();
        try {
            sql.append("SELECT accidentid, title, titerank,");
            sql.append("reportpersonid, reportdate,");
            sql.append("(select userName from org_userInfo where userID=reportPersonID) as reportPersonName,");
            sql.append("accidentpheno, accidenteffect,");
            sql.append("reason, solution, dealresult,");
            sql.append("status, projectid FROM pj_accident ");
            sql.append(" where projectID=" + projectID);
            // Rows come back as Hashtables whose keys the lookups below expect in upper case,
            // hence each toUpperCase().
            Vector v = dbManager.executeQueryVector3(sql.toString());
            for (Iterator iterator = v.iterator(); iterator.hasNext();) {
                Hashtable ht = (Hashtable) iterator.next();
                AccidentVO accidentVO = new AccidentVO();
                // Every column is read through toString(), so a null column value throws
                // NullPointerException and the call fails with a plain Exception. Numeric columns
                // must parse as int.
                accidentVO.setAccidentID(Integer.parseInt(ht.get("accidentID".toUpperCase()).toString()));
                accidentVO.setTitle(ht.get("title".toUpperCase()).toString());
                accidentVO.setTiterank(Integer.parseInt(ht.get("titerank".toUpperCase()).toString()));
                accidentVO.setReportPersonID(Integer.parseInt(ht.get("reportPersonID".toUpperCase()).toString()));
                accidentVO.setReportPersonName(ht.get("reportPersonName".toUpperCase()).toString());
                // The stored date is parsed and reformatted as yyyy-MM-dd, so no time part reaches
                // the VO.
                accidentVO.setReportDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil
                        .convertStringToDate(ht.get("reportDate".toUpperCase()).toString())));
                accidentVO.setAccidentPheno(ht.get("accidentPheno".toUpperCase()).toString());
                accidentVO.setAccidentEffect(ht.get("accidentEffect".toUpperCase()).toString());
                accidentVO.setReason(ht.get("reason".toUpperCase()).toString());
                accidentVO.setSolution(ht.get("solution".toUpperCase()).toString());
                accidentVO.setDealResult(ht.get("dealResult".toUpperCase()).toString());
                accidentVO.setStatus(Integer.parseInt(ht.get("status".toUpperCase()).toString()));
                accidentVO.setProjectID(Integer.parseInt(ht.get("projectID".toUpperCase()).toString()));
                list.add(accidentVO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getAccidentList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getAccidentList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        // Empty when the project has no accidents.
        return list;
    }

    /** 获取对应的事故信息 */
    public AccidentVO getAccidentInfo(DBManager dbManager, int accidentID) throws Exception {
        // Created before the query, so an ID with no row returns a VO with default field values
        // rather than null.
        AccidentVO accidentVO = new AccidentVO();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("SELECT accidentid, title, titerank,");
            sql.append("reportpersonid, reportdate,");
            sql.append("(select userName from org_userInfo where userID=reportPersonID) as reportPersonName,");
            sql.append("accidentpheno, accidenteffect,");
            sql.append("reason, solution, dealresult,");
            sql.append("status, projectid FROM pj_accident ");
            sql.append(" where accidentID=" + accidentID);
            Vector v = dbManager.executeQueryVector3(sql.toString());
            // If several rows matched, each one overwrites the same VO, so the last row wins.
            for (Iterator iterator = v.iterator(); iterator.hasNext();) {
                Hashtable ht = (Hashtable) iterator.next();
                accidentVO.setAccidentID(Integer.parseInt(ht.get("accidentID".toUpperCase()).toString()));
                accidentVO.setTitle(ht.get("title".toUpperCase()).toString());
                accidentVO.setTiterank(Integer.parseInt(ht.get("titerank".toUpperCase()).toString()));
                accidentVO.setReportPersonID(Integer.parseInt(ht.get("reportPersonID".toUpperCase()).toString()));
                accidentVO.setReportPersonName(ht.get("reportPersonName".toUpperCase()).toString());
                accidentVO.setReportDate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil
                        .convertStringToDate(ht.get("reportDate".toUpperCase()).toString())));
                accidentVO.setAccidentPheno(ht.get("accidentPheno".toUpperCase()).toString());
                accidentVO.setAccidentEffect(ht.get("accidentEffect".toUpperCase()).toString());
                accidentVO.setReason(ht.get("reason".toUpperCase()).toString());
                accidentVO.setSolution(ht.get("solution".toUpperCase()).toString());
                accidentVO.setDealResult(ht.get("dealResult".toUpperCase()).toString());
                accidentVO.setStatus(Integer.parseInt(ht.get("status".toUpperCase()).toString()));
                accidentVO.setProjectID(Integer.parseInt(ht.get("projectID".toUpperCase()).toString()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getAccidentInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getAccidentInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return accidentVO;
    }

    /** 删除对应事故 */
    public void deleteAccident(DBManager dbManager, List accidentList) throws Exception {
        try {
            // For each ID, the accident delete is appended, the unread-notification deletes go to
            // the front of the batch, and the trigger delete is appended. An empty list queues
            // nothing.
            for (int i = 0; i < accidentList.size(); i++) {
                // Each element is concatenated through toString and then parsed with
                // Integer.parseInt. A non-numeric element throws NumberFormatException before
                // executeBatch is reached.
                String sql = "delete from pj_accident where accidentID=" + accidentList.get(i);
                sqlBatch.add(sql);
                deleteMsg(dbManager, Integer.parseInt(accidentList.get(i).toString())); // 删除未读消息
                deleteTriger(dbManager, Integer.parseInt(accidentList.get(i).toString())); // 删除消息触发器
            }
            // One executeBatch covers every listed accident, so all their deletes reach the
            // database together.
            dbManager.executeBatch(sqlBatch);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("deleteAccident() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteAccident() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /** 删除消息触发器的对应的触发任务 */
    private void deleteTriger(DBManager dbManager, int accidentID) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            // Only queues the SQL string returned for this accident under the module name 事故.
            // Nothing runs until the caller's executeBatch.
            sqlBatch.add(systemMsgManager.deleteSystemMsg(accidentID, "事故"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteTriger() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /** 增加消息触发器 */
    private void addTriger(DBManager dbManager, AccidentVO accidentVO, int accidentID, String title, int titerank, int projectID,
            boolean addTriger) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            // Rank maps to trigger type by offset: 0→16, 1→17, 2→18, 3→19. Any other rank,
            // negatives included, gives 20. For example, rank 2 gives 18.
            int trigertype = 0;
            if (titerank == 0) trigertype = 16;
            else if (titerank == 1) trigertype = 17;
            else if (titerank == 2) trigertype = 18;
            else if (titerank == 3) trigertype = 19;
            else trigertype = 20;
            Hashtable criterions = new Hashtable();
            // This query runs at once, outside the batch, and compares projectid against the ID as
            // quoted text.
            String projectName = dbManager.executeQueryString("select projectname from pj_baseinfo where projectid='"
                    + accidentVO.getProjectID() + "'");
            criterions.put("归属业务对象", projectName);
            criterions.put("事故", accidentVO.getTitle());
            DictionaryPara rpm = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
            List dictList = rpm.getValue("PJ_ACCIDENT_TYPE");
            // Looks up the rank's display name in the PJ_ACCIDENT_TYPE dictionary. The last entry
            // whose value equals the rank wins, and with no match the level key is left out. A
            // non-numeric entry value throws NumberFormatException.
            for (int j = 0; j < dictList.size(); j++) {
                ParaInfo paraInfo = (ParaInfo) dictList.get(j);
                if (accidentVO.getTiterank() == Integer.parseInt(paraInfo.value))
                    criterions.put("事故级别", paraInfo.name);
            }
            // Only status 0 is labelled 开启. Every other status, 1 included, is labelled 关闭.
            if (accidentVO.getStatus() == 0) {
                criterions.put("事故状态", "开启");
            } else {
                criterions.put("事故状态", "关闭");
            }
            // Only the new-accident path passes true. Its message uses the trigger type derived
            // from the rank.
            if (addTriger) {
                SystemMsgManager msgManager = new SystemMsgManager();
                List sqlBatchTemp = msgManager
                        .addSystemMsg(dbManager, 0, "事故", trigertype, accidentID, projectID,
                                0L, 0L, "", criterions);
                sqlBatch.addAll(sqlBatchTemp);
            }
            // 如果原始状态与新状态不一致，并且该方法不被添加数据方法调用则添加事故状态变化消息触发器
            int sameStatus = dbManager
                    .executeQueryInt("select count(*) cnt from pj_accident where projectid='" + accidentVO.getProjectID()
                            + "' and accidentid='" + accidentID + "' and status='" + accidentVO.getStatus() + "'");
            // The count is taken before the batch runs, so 0 means the stored status differs from
            // the requested one. For a new accident the row does not exist yet, and the !addTriger
            // test keeps that from counting as a change. Example: stored status 0, requested 2,
            // count 0, so a status-change message is queued.
            if (sameStatus == 0 && !addTriger) {
                // 上次状态变化的提醒由本次状态变化的提醒取代
                dbManager.update("delete from pj_alert where relatedID=? and trigerType=58 and moduleName=?", accidentID, "事故");
                SystemMsgManager msgManager = new SystemMsgManager();
                List sqlBatchTemp = msgManager
                        .addSystemMsg(dbManager, 0, "事故",
                                58, accidentID, projectID, 0L, 0L, "", criterions);
                sqlBatch.addAll(sqlBatchTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addTriger() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /** 增加消息触发器状态 */
    private void addTrigerStatus(DBManager dbManager, AccidentVO accidentVO, int accidentID, String title, int titerank,
            int projectID, boolean addTriger) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            // Builds the same criteria as addTriger but never queues a rank-based message. On
            // addAccident's closing path the status is 1, so the label there is always 关闭.
            Hashtable criterions = new Hashtable();
            String projectName = dbManager.executeQueryString("select projectname from pj_baseinfo where projectid='"
                    + accidentVO.getProjectID() + "'");
            criterions.put("归属业务对象", projectName);
            criterions.put("事故", accidentVO.getTitle());
            DictionaryPara rpm = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
            List dictList = rpm.getValue("PJ_ACCIDENT_TYPE");
            for (int j = 0; j < dictList.size(); j++) {
                ParaInfo paraInfo = (ParaInfo) dictList.get(j);
                if (accidentVO.getTiterank() == Integer.parseInt(paraInfo.value))
                    criterions.put("事故级别", paraInfo.name);
            }
            if (accidentVO.getStatus() == 0) {
                criterions.put("事故状态", "开启");
            } else {
                criterions.put("事故状态", "关闭");
            }

            // 如果原始状态与新状态不一致，并且该方法不被添加数据方法调用则添加事故状态变化消息触发器
            int sameStatus = dbManager
                    .executeQueryInt("select count(*) cnt from pj_accident where projectid='" + accidentVO.getProjectID()
                            + "' and accidentid='" + accidentID + "' and status='" + accidentVO.getStatus() + "'");
            // addAccident passes false, so the status comparison alone decides. Saving an accident
            // that is already closed finds count 1 and queues nothing.
            if (sameStatus == 0 && !addTriger) {
                // 上次状态变化的提醒由本次状态变化的提醒取代
                dbManager.update("delete from pj_alert where relatedID=? and trigerType=58 and moduleName=?", accidentID, "事故");
                SystemMsgManager msgManager = new SystemMsgManager();
                List sqlBatchTemp = msgManager
                        .addSystemMsg(dbManager, 0, "事故",
                                58, accidentID, projectID, 0L, 0L, "", criterions);
                sqlBatch.addAll(sqlBatchTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addTriger() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /** 删除未读消息 */
    private void deleteMsg(DBManager dbManager, int accidentID) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            // Inserted at index 0, so the unread-notification deletes run before the accident and
            // trigger deletes queued in the same batch.
            sqlBatch.addAll(0, systemMsgManager.deleteNotify(dbManager, accidentID, "事故"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteMsg() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }
    
    /** 原消息已读标志设为已读 */
    public void updateReadState(DBManager dbManager, int relatedID, String relatedPerson) throws Exception {
        String sql = "";
        try {
            // The listed trigger types, 16 to 20 and 58, are exactly those addTriger and
            // addTrigerStatus can create. So only accident messages for this related ID are marked
            // read, and only for the one subscriber.
            sql = "update comm_msgSubscribe set readFlag=1 where msgID in (select msgID from comm_msgBoard where relatedID="
                    + relatedID
                    + " and (trigertype='16' or trigertype='17' or trigertype='18' or trigertype='19' or trigertype='20' or trigertype='58')) and subscribePerson = '"
                    + escapeSql(relatedPerson) + "'";
            // Runs at once through update, not through sqlBatch.
            dbManager.update(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("updateReadState() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateReadState() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

}
