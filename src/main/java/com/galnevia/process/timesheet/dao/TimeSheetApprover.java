/*
 * Records approval decisions on timesheets and writes the resulting state to the timesheet and its
 * detail rows, then reschedules the affected projects. agree and refuse both go through approval,
 * which differ only in the state passed (1 or 2). approval loads each sheet's ApprovalInfo through
 * the DAO and queues the approval-row saves and the state updates in one SQL list. It runs that
 * list as a single batch and only then calls modifyTaskTimes. clearApprovalInfo and setApproval
 * let a caller queue their statements in the caller's own list instead.
 */
package com.galnevia.process.timesheet.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.timesheet.vo.ApprovalInfo;
import com.galnevia.process.wbs.task.TaskManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeSheetApprover {
    private TimeSheetDataDAO dao;

    private DBManager  dbm;

    public TimeSheetApprover(DBManager dbm, TimeSheetDataDAO dao) {
        this.dbm = dbm;
        this.dao = dao;
    }

    public boolean checkPermission(int userId, int timesheetId) {
        // TODO: check the userId has permission to approve the timesheet
        return true;
    }

    public void agree(int approvalLevel, int[] timesheetIds, int approvalPerson,
            String remark) throws SQLException, Exception {
        // State 1 marks agreement; refuse passes 2 for the same flow.
        approval(approvalLevel, timesheetIds, approvalPerson, remark, 1);
    }

    public void refuse(int approvalLevel, int[] timesheetId, int approvalPerson,
            String remark) throws SQLException, Exception {
        approval(approvalLevel, timesheetId, approvalPerson, remark, 2);
    }

    private void approval(int approvalLevel, int[] timeSheetIds, int approvalPerson,
            String remark, int approvalState) throws SQLException, Exception {
        List sqls = new ArrayList();
        Date approvalDate = new Date();
        String strDate = DateUtil.convertDate(approvalDate);
        // The map is keyed by timesheet id; ids with no entry are passed over at the null check
        // below and get no update at all.
        Map approvalInfos = dao.getApprovalInfos(dbm, timeSheetIds);
        // A set, so a project touched by several sheets in one call is rescheduled only once.
        Set projectIds = new HashSet();
        for (int i = 0; i < timeSheetIds.length; i++) {
            ApprovalInfo approvalInfo = (ApprovalInfo) approvalInfos
                    .get(timeSheetIds[i]);
            if (approvalInfo != null) {
                // ids[0] is used as the project id and ids[1] as the op-item flag. When the flag
                // is 2, the approval row is not saved and the project is not rescheduled, but both
                // state UPDATEs are still queued.
                int[] ids = dao.getOpItem(dbm, timeSheetIds[i]);
                approvalInfo.setIsOpitem(ids[1]);
                approvalInfo.newApproval(approvalLevel, approvalState, approvalPerson,
                        approvalDate);
                if (ids[1] != 2) {
                    dao.saveApprovalInfo(dbm, approvalInfo, sqls);
                }
                // Combined state after newApproval. A result of 2 sets SUBMITSTATE=2 and anything
                // else sets 1, so state 1 gives "APPROVALSTATE=1, SUBMITSTATE=1".
                int s = approvalInfo.getApproval();
                String stateStr = "APPROVALSTATE=" + s + (s == 2 ? ", SUBMITSTATE=2" : ", SUBMITSTATE=1");
                sqls.add("UPDATE WK_TIMESHEET SET " + stateStr
                        + ", APPROVALUSERID=" + approvalPerson
                        + ", APPROVALDATE=" + strDate
                        + " WHERE TIMESHEETID=" + timeSheetIds[i]);

                // 更新timesheetDetail信息
                sqls.add("UPDATE WK_TIMESHEETDETAIL SET " + stateStr
                        + ", APPROVALUSERID=" + approvalPerson
                        + ", APPROVALDATE=" + strDate
                        + " WHERE TIMESHEETID=" + timeSheetIds[i]);

                // 工时表同步（审批或拒绝都按工时表重算项目）
                if (ids[1] != 2) {
                    projectIds.add(ids[0]);
                }
            }
        }

        // All queued saves and updates go in one call; if it throws, the exception propagates and
        // no rescheduling happens.
        dbm.executeBatch(sqls);

        // 工时表同步
        modifyTaskTimes(projectIds);
    }

    /**
     * 当一个审核激活后，将项目的工时改变
     * @param projectIds 项目ID
     * @throws Exception
     */
    private void modifyTaskTimes(Set<Integer> projectIds) throws Exception {
        // Reads one system setting; projects are rescheduled only when it equals 1.
        String jhsj = "select jhsjly from cfg_system";
        int flag = dbm.executeQueryInt(jhsj);
        if (flag == 1) {//工时表
            TaskManager tm = new TaskManager(dbm);
            for (Iterator i = projectIds.iterator(); i.hasNext();) {
                Integer id = (Integer) i.next();
                tm.ScheduleProject(id.intValue());
            }
        }
    }

    public void clearApprovalInfo(int timesheetId, List sqls)
            throws SQLException {
        // The subquery restricts the delete to approval rows whose timesheet has a submit state
        // other than 1.
        String sql = "DELETE FROM  wk_timesheetapproval where (select wt.submitstate from wk_timesheet wt where wt.timesheetid=wk_timesheetapproval.timesheetid)<>1 and timesheetid="
                + timesheetId;// 工时表提交状态如果是未定，那么工时表相关的审核信息不删除
        // With a list the statement is only queued and the caller must execute it; with null it is
        // deleted at once.
        if (sqls != null) {
            sqls.add(sql);
        } else {
            dbm.delete(sql);
        }
    }

    /**
     * 对于未定状态，生成全同一的审核状态
     * @param timesheetId
     * @param userId
     * @param sqls
     * @throws Exception
     */
    public void setApproval(int timesheetId, int userId, List sqls)
            throws Exception {
        // Both the project-manager and department-manager approvals are set to 1, by the same user
        // at the same instant.
        Date approvalDate = new Date();
        ApprovalInfo info = new ApprovalInfo();
        info.setTimesheetid(timesheetId);
        info.setPjMgrApproval(1);
        info.setPjMgrApprovalDate(approvalDate);
        info.setPjMgrApprovalPerson(userId);
        info.setDptMgrApproval(1);
        info.setDptMgrApprovalDate(approvalDate);
        info.setDptMgrApprovalPerson(userId);
        dao.saveApprovalInfo(dbm, info, sqls);
    }

}
