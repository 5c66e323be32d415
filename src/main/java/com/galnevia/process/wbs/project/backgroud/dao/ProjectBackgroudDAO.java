/*
 * Reads and writes one project's background record through the DBManager handed to the
 * constructor. It covers customer info, key requirements, target, scope, acceptance criteria and
 * practice policy. Insert and update build SQL text by concatenation, wrapping each text field in
 * quotes after escape, then pass it to the DBManager; on error they log the SQL and rethrow. The
 * read method chooses between the current table and the history table by type, reads the result as
 * a Hashtable and copies it into a new VO. The logger and DBManager are the only state the methods
 * share.
 */
package com.galnevia.process.wbs.project.backgroud.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.backgroud.vo.ProjectBackgroudVO;

import java.sql.SQLException;
import java.util.Hashtable;

public class ProjectBackgroudDAO {
    private ILogger log = LoggerManager.getInstance().create(ProjectBackgroudDAO.class.getName());

    /**
     * Set only by the constructor; every query and statement in this class goes through it.
     */
    private DBManager dbm = null;

    public ProjectBackgroudDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escape(String value) {
        // Doubling each single quote keeps quotes in text from ending the SQL literal, so O'Neil
        // becomes O''Neil. A null becomes an empty string, so the column gets an empty value.
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * 更新项目背景 ProjectBackgroudVO vo
     */
    public boolean updateProjectBackgroud(ProjectBackgroudVO vo) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Both IDs are appended as bare numbers while the six text columns are quoted; only the
        // row whose backgroudid matches is changed, and projectid is left as it was.
        sb.append("update pj_backgroud set ").append("customerinfo=").append("'").append(escape(vo.getCustomerInfo())).append(
                "'").append(",keyrequire=").append("'").append(escape(vo.getKeyRequire())).append("'").append(",projecttarget=")
                .append("'").append(escape(vo.getProjectTarget())).append("'").append(",projectscope=").append("'").append(
                        escape(vo.getProjectScope())).append("'").append(",acceptcriteria=").append("'").append(
                        escape(vo.getAcceptCriteria())).append("'").append(",practicepolicy=").append("'").append(
                        escape(vo.getPracticePolicy())).append("'").append(" where backgroudid=").append(vo.getBackgroudId());
        try {
            dbm.update(sb.toString());
            // A failed update throws, so this method returns true or throws and never returns
            // false.
            return true;
        } catch (Exception e) {
            log.info("Erroe occur while updateProjectBackgroud:" + "sql String is:" + sb.toString()
                    + " and Exception info is:" + e.toString());
            throw e;
        }
    }

    /**
     * 插入项目背景 ProjectBackgroudVO vo
     */
    public boolean insertProjectBackgroud(ProjectBackgroudVO vo) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Values follow the column list order exactly: the two IDs unquoted, then the six text
        // fields quoted in the same order as their columns.
        sb.append(
                "insert into pj_backgroud(backgroudid,projectid,customerinfo,keyrequire,projecttarget,projectscope,acceptcriteria,practicepolicy) values(")
                .append(vo.getBackgroudId()).append(",").append(vo.getProjectId()).append(",").append("'").append(
                        escape(vo.getCustomerInfo())).append("'").append(",").append("'").append(escape(vo.getKeyRequire())).append("'")
                .append(",").append("'").append(escape(vo.getProjectTarget())).append("'").append(",").append("'").append(
                        escape(vo.getProjectScope())).append("'").append(",").append("'").append(escape(vo.getAcceptCriteria())).append(
                        "'").append(",").append("'").append(escape(vo.getPracticePolicy())).append("'").append(")");
        try {
            dbm.insert(sb.toString());
            return true;
        } catch (Exception e) {
            log.error("Erroe occur while insertProjectBackgroud:" + "sql String is:" + sb.toString()
                    + " and Exception info is:" + e.toString());
            throw e;
        }
    }

    /**
     * <p>
     * 方法名称: getProjectBackgroudByID|描述: 根据projectID 返回项目背景ProjectBackgroudVO。
     * </p>
     * type 0-最早的历史版本 1-最新版本之前的历史版本 2-最新的历史版本 3-当前数据。
     */
    public ProjectBackgroudVO getProjectBackgroudByID(int projectID, int type) throws Exception {
        StringBuffer selectString = new StringBuffer("select * ");
        switch (type) {
        case 0:
            selectString.append(" FROM pj_backgroud_his where projectID=").append(projectID);
            // Takes the lowest stored version: with history versions 1, 2 and 3 for the project,
            // this picks version 1.
            selectString.append(" and projectVer=(select min(projectVer) from pj_backgroud_his where projectID=").append(
                    projectID).append(")");
            break;
        case 1:
            selectString.append(" FROM pj_backgroud_his where projectID=").append(projectID);
            // Picks the largest version below the largest one: with versions 1, 2 and 3 this gives
            // 2. With a single version the inner max is over no rows, so no row matches and an
            // empty VO comes back.
            selectString.append(" and projectVer=(");
            selectString.append(" select max(projectVer) from pj_backgroud_his");
            selectString.append(" where projectID=").append(projectID).append(" and projectVer<(select max(projectVer)");
            selectString.append(" from pj_backgroud_his where projectID=").append(projectID).append("))");
            break;
        case 2:
            selectString.append(" FROM pj_backgroud_his where projectID=").append(projectID);
            // Picks the highest history version, 3 in the example above.
            selectString.append(" and projectVer=(select max(projectVer) from pj_backgroud_his where projectID=").append(
                    projectID).append(")");
            break;
        case 3:
            // Current data has no version filter, so the row is chosen by projectID alone.
            selectString.append(" FROM pj_backgroud where projectID=").append(projectID);
            break;
        default:
            break;
        }
        Hashtable hash = null;
        try {
            // Query errors are logged and rethrown, so callers can tell an error from no data.
            hash = dbm.executeQueryHashtable(selectString.toString());

        } catch (SQLException e) {
            log.error("[" + e + "][" + selectString + "]", e.fillInStackTrace());
            throw e;
        } catch (Exception e) {
            log.error("[" + e + "][" + selectString + "]", e.fillInStackTrace());
            throw e;
        }
        ProjectBackgroudVO vo = null;
        // When no row is found the method still returns a new, unfilled VO rather than null.
        if (hash != null && hash.size() > 0) {
            vo = new ProjectBackgroudVO();

            // Keys are looked up in upper case, for example ACCEPTCRITERIA, matching how the
            // result Hashtable is keyed here.
            vo.setAcceptCriteria(hash.get("acceptCriteria".toUpperCase()).toString());
            vo.setBackgroudId(Integer.parseInt(hash.get("backgroudId".toUpperCase()).toString()));
            vo.setCustomerInfo(hash.get("customerInfo".toUpperCase()).toString());
            vo.setKeyRequire(hash.get("keyRequire".toUpperCase()).toString());
            // The project ID comes from the argument, not from the row, so it is set even though
            // the other fields come from the query.
            vo.setProjectId(projectID);
            vo.setProjectScope(hash.get("projectScope".toUpperCase()).toString());
            vo.setProjectTarget(hash.get("projectTarget".toUpperCase()).toString());

            vo.setPracticePolicy(hash.get("PracticePolicy".toUpperCase()).toString());
            return vo;
        } else {
            vo = new ProjectBackgroudVO();
            return vo;
        }
    }
}
