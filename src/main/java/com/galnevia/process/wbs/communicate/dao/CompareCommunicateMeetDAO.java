/*
 * Fetches raw rows of stakeholder communication plans: one method reads meeting plans from
 * pj_meetcommplan, the other report plans from pj_reportcommplan, each filtered by type and
 * project ID. Rows come back as executeQueryVector3 returns them, not mapped to value objects.
 * Both methods run on the DBManager passed to the constructor.
 */
package com.galnevia.process.wbs.communicate.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CompareCommunicateMeetDAO {

    private static ILogger log = LoggerManager.getInstance().create(CommunicateMeetDAO.class.getName());
    /**
     * Connection helper used by both queries; the instance stays bound to it for its lifetime.
     */
    DBManager dbm;

    public CompareCommunicateMeetDAO(DBManager _dbm) {
        dbm = _dbm;
    }

    /**
     * 得到项目干系人会议沟通计划表的所有信息的LIST
     * @param projid 项目ID
     * @param status 类型
     * @return list
     * @throws Exception
     */
    public List getCompareMeetCommunicateList(int projid, int status) throws Exception {
        List list = new ArrayList();
        StringBuffer strSql = new StringBuffer();
        try {
            // select * means each row map carries whatever columns the table has; status is
            // matched against the type column.
            strSql.append("select * from pj_meetcommplan t where t.type =").append(status).append(" and t.projectid=").append(projid);
            list.addAll(dbm.executeQueryVector3(strSql.toString()));
        } catch (SQLException e) {
            log.error("getCompareMeetCommunicateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCompareMeetCommunicateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        }
        return list;
    }

    /**
     * 得到项目干系人报送沟通计划表的所有信息的LIST
     * @param projid 项目ID
     * @param status 类型
     * @return list
     * @throws Exception
     */
    public List getCompareReportCommunicateList(int projid, int status) throws Exception {
        List list = new ArrayList();
        StringBuffer strSql = new StringBuffer();
        try {
            // Same query shape as the meeting list, against pj_reportcommplan; on failure the call
            // throws rather than returning a partial list.
            strSql.append("select * from pj_reportcommplan t where t.type =").append(status).append(" and t.projectid=").append(projid);
            list.addAll(dbm.executeQueryVector3(strSql.toString()));
        } catch (SQLException e) {
            log.error("getCompareReportCommunicateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getCompareReportCommunicateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);
            throw new Exception(e.getMessage());
        }
        return list;
    }
}
