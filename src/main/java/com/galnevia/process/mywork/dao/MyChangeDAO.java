/*
 * Lists a user's projects for one of two change-related views, and flips a project's currentstatus
 * in pj_baseinfo between the two status codes held on MyChangeVO. Both list methods turn a status
 * name into a list key ("changeproject" or "traceproject"). They then pass the query to
 * ProjectDAO.getProjectList, using the DBManager given to the constructor. The int overload first
 * turns its id into a name through MyChangeVO. The update path reads the current status through
 * getPjStatus before writing, so reads and writes go through the same DBManager.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.MyChangeVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyChangeDAO {

    private static ILogger log = LoggerManager.getInstance().create(
            MyChangeDAO.class.getName());

    private DBManager dbm = null;

    public MyChangeDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    /**
     * Reads the project's currentstatus as a single string. The id is parsed to a long before it
     * enters the SQL, so a non-numeric id fails here. Any failure is only logged, and the caller
     * gets the initial value of status with no exception.
     */
    private String getPjStatus(String iProjectID) {
        StringBuffer sql = new StringBuffer();
        String status = "";
        try {
            sql.append("select currentstatus from pj_baseinfo where projectid=")
                    .append(Long.parseLong(iProjectID.trim()));
            status = dbm.executeQueryString(sql.toString());
        } catch (Exception e) {
            log.info("Erroe occur while getPjStatus:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
        }
        return status;
    }

    public List getMyChangeList(int iStatusID, int iUserID) throws Exception {

        List list = new ArrayList();

        StringBuffer sql = new StringBuffer();
        try {

            ProjectDAO dao = new ProjectDAO();

            MyChangeVO myChangeStatusVO = new MyChangeVO();
            // The int id is turned into a string and mapped to a name by MyChangeVO. Only the two
            // names compared below give a non-empty list key; any other name passes an empty key
            // on to ProjectDAO.
            String sStatusName = myChangeStatusVO.getChangeStatusName(iStatusID
                    + "");
            String statusString = "";
            if (sStatusName.equals("变更")) {
                statusString = "changeproject";
            } else if (sStatusName.equals("跟踪")) {
                statusString = "traceproject";
            }

            return dao.getProjectList(dbm, iUserID, statusString, "0");

        } catch (Exception e) {
            log.info("Erroe occur while getMyChangeList:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            // Rethrows as a plain Exception carrying only the message, so callers lose the
            // original exception type and stack trace.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Same name-to-key mapping as the int overload, but it takes the name directly. A null name
     * throws inside the try block and is logged and rethrown.
     */
    public List getMyChangeList(String sStatusName, int iUserID)
            throws Exception {

        List list = new ArrayList();

        StringBuffer sql = new StringBuffer();
        try {

            ProjectDAO dao = new ProjectDAO();

            String statusString = "";
            if (sStatusName.equals("变更")) {
                statusString = "changeproject";
            } else if (sStatusName.equals("跟踪")) {
                statusString = "traceproject";
            }
            return dao.getProjectList(dbm, iUserID, statusString, "0");

        } catch (Exception e) {
            log.info("Erroe occur while getMyChangeList:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    public int updateChangeStatus(String iProjectID) throws Exception {
        int result = 0;
        String tempStatus = "";
        // Toggles between the two codes: a project at changeNameID moves to followNameID, and the
        // reverse. Reaching the else branch runs the status query a second time.
        if (getPjStatus(iProjectID).equals(MyChangeVO.changeNameID)) {
        	tempStatus = MyChangeVO.followNameID;
        } else if (getPjStatus(iProjectID).equals(MyChangeVO.followNameID)) {
        	tempStatus = MyChangeVO.changeNameID;
        }

        long projectId = Long.parseLong(iProjectID.trim());
        StringBuffer sql = new StringBuffer();
        sql.append("update pj_baseinfo set currentstatus=").append(tempStatus)
                .append(" where projectid=").append(projectId);
        try {
            dbm.update(sql.toString());
            // Returns 1 only when the update call completes; an SQLException is logged and
            // rethrown instead.
            result = 1;
        } catch (SQLException e) {
            log.info("Erroe occur while updateChangeStatus:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
        return result;
    }
}
