/*
 * Handles a user's report quick links: it lists the reports offered for configuration, lists the
 * user's current quick links and saves a new choice of report ids. Before dispatching, service()
 * checks the display flag from the base service against a required level: 1 to read and 2 to save.
 * Each worker method wraps any error in a CommandException, and service() turns that into a failed
 * response with the message. Two deprecated methods build a comma-separated list of group numbers,
 * one for each report type the user has access to, and pass it to the DAO.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.ReportQuickLinkDao;
import com.galnevia.process.system.report.vo.ReportVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportQuickLinkService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(
            ReportQuickLinkService.class.getName());

    /**
     * <p>根据用户的权限和快捷链接的配置，处理用户的'我的快捷链接'.</p>
     */
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest cmdReq = (CommandRequest)cmd;
        CommandResponse cmdRes = new CommandResponse();

        String actName = cmdReq.getActionName();
        try {
            // The access check runs before the work, so a user with too low a level gets the error
            // and no data is read.
            if("toRptQkLnkCfg".equals(actName)) { //先检查权限
                accessCheck(1);
                return toRptQkLnkCfgNew(cmd);
            } else if("saveRptQkLnkCfg".equals(actName)) {
                accessCheck(2);
                return saveRptQkLnkCfg(cmd);
            } else if("getMyRptQkLnk".equals(actName)) {
                accessCheck(1);
                return getMyRptQkLnkNew(cmd);

            } else {
                // An unknown action is reported the same way as a failed one, through the catch
                // below.
                throw new CommandException(actName + "命令不存在");
            }
        } catch (CommandException e) {
            // Failures are logged only at debug level; the message still reaches the caller
            // through setRetMsg.
            log.debug("Exception occur on process action '"+actName+"'! Error message is:"+e.getMessage());
            cmdRes.setFailFlag(true);
            cmdRes.setRetMsg(e.getMessage());
            return cmdRes;
        }
    }
    
    /**
     * @deprecated use toRptQkLnkCfgNew()
     */
    @Deprecated
    private CommandResponse toRptQkLnkCfg(Command cmd) throws CommandException {
        CommandRequest cmdReq = (CommandRequest)cmd;
        HashMap resultData = new HashMap();
        CommandResponse cmdRes = new CommandResponse();
        cmdRes.setData(resultData);

        try {
            HashMap data = cmdReq.getData();
            int userId = (Integer)data.get("userId");
            StringBuffer levelSet = new StringBuffer();
            AccessChecker checker = AccessChecker.getInstance();
            checker.setDBM(dbm);
            buildGroupsExpression(checker, userId, 1, 80511, levelSet);
            buildGroupsExpression(checker, userId, 2, 80516, levelSet);
            buildGroupsExpression(checker, userId, 3, 80517, levelSet);
            buildGroupsExpression(checker, userId, 4, 80518, levelSet);
            buildGroupsExpression(checker, userId, 5, 80532, levelSet);
            buildGroupsExpression(checker, userId, 6, 80523, levelSet);
            buildGroupsExpression(checker, userId, 7, 80541, levelSet);
            buildGroupsExpression(checker, userId, 8, 80542, levelSet);
            buildGroupsExpression(checker, userId, 9, 80543, levelSet);
            buildGroupsExpression(checker, userId, 10, 80544, levelSet);
            // When no group qualified, the DAO is still called below with an empty string, and its
            // result replaces this empty list.
            if(levelSet.length() == 0) {
                resultData.put("rptList", new ArrayList());
            }
            if(levelSet.length() > 0) {
                // For example, if only groups 1 and 3 passed, the buffer holds "1,3," and becomes
                // "1,3".
                levelSet.deleteCharAt(levelSet.length() - 1); //去掉末尾的","
            }

            resultData.put("rptList", new ReportQuickLinkDao().getRptQkLnkList(dbm, userId, levelSet.toString()));
            return cmdRes;

        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("获取列表时发生错误！" + e.getMessage());
        }
    }
    
    /**
     * 获取'配置我的快捷链接'的报表列表，去掉没有子报表的项。
     */
    private CommandResponse toRptQkLnkCfgNew(Command cmd) throws CommandException {
        CommandRequest cmdReq = (CommandRequest)cmd;
        HashMap resultData = new HashMap();
        CommandResponse cmdRes = new CommandResponse();
        cmdRes.setData(resultData);

        try {
            HashMap data = cmdReq.getData();
            // The user id is read from the request data, not from the user info; if it is missing,
            // unboxing fails and the error is wrapped in the catch below.
            int userId = (Integer)data.get("userId");
            List reports = new ReportQuickLinkDao().listForQuickCfg(dbm, userId);
            //移除没有子报表的项
            for (int i = 0; i < reports.size(); i++) {
                ReportVO vo = (ReportVO)reports.get(i);
                // After a removal, i is stepped back so the item that shifted into slot i is
                // checked too; with [A(empty), B(empty), C], removing A makes i -1, then 0, so B
                // is checked and removed next.
                if(vo.getChildrenSet().isEmpty()) {
                    reports.remove(i);
                    i--;
                }
            }
            resultData.put("rptList", reports);
            return cmdRes;

        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("获取列表时发生错误！" + e.getMessage());
        }
    }

    private void buildGroupsExpression(AccessChecker checker, int userId, int group, int reportType, StringBuffer levelSet) throws SQLException, Exception {
        // The map is filled by the checker but not read here; only the returned level counts.
        HashMap accessLevelMap = new HashMap();
        // A level above zero adds the group number followed by a comma, and the callers strip the
        // last comma.
        if(checker.getAccessLevel(userId, reportType, accessLevelMap) > 0) {
            levelSet.append(group).append(",");
        }
    }

    /**
     * @deprecated use getMyRptQkLnkNew()
     */
    @Deprecated
    private CommandResponse getMyRptQkLnk(Command cmd) throws CommandException {
        CommandRequest cmdReq = (CommandRequest)cmd;
        HashMap resultData = new HashMap();
        CommandResponse cmdRes = new CommandResponse();
        cmdRes.setData(resultData);

        try {
            HashMap data = cmdReq.getData();
            int userId = (Integer)data.get("userId");
            StringBuffer levelSet = new StringBuffer();
            AccessChecker checker = AccessChecker.getInstance();
            checker.setDBM(dbm);
            buildGroupsExpression(checker, userId, 1, 80511, levelSet);
            buildGroupsExpression(checker, userId, 2, 80516, levelSet);
            buildGroupsExpression(checker, userId, 3, 80517, levelSet);
            buildGroupsExpression(checker, userId, 4, 80518, levelSet);
            buildGroupsExpression(checker, userId, 5, 80532, levelSet);
            buildGroupsExpression(checker, userId, 6, 80523, levelSet);
            buildGroupsExpression(checker, userId, 7, 80541, levelSet);
            buildGroupsExpression(checker, userId, 8, 80542, levelSet);
            buildGroupsExpression(checker, userId, 9, 80543, levelSet);
            buildGroupsExpression(checker, userId, 10, 80544, levelSet);
            if(levelSet.length() == 0) {
                resultData.put("rptList", new ArrayList());
            }
            if(levelSet.length() > 0) {
                levelSet.deleteCharAt(levelSet.length() - 1); //去掉末尾的","
            }
            resultData.put("rptList", new ReportQuickLinkDao().getMyRptQkLnkList(dbm, userId, levelSet.toString()));
            return cmdRes;

        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("获取列表时发生错误！" + e.getMessage());
        }
    }

    private CommandResponse getMyRptQkLnkNew(Command cmd) throws CommandException {
        CommandRequest cmdReq = (CommandRequest)cmd;
        HashMap resultData = new HashMap();
        CommandResponse cmdRes = new CommandResponse();
        cmdRes.setData(resultData);

        try {
            HashMap data = cmdReq.getData();
            int userId = (Integer)data.get("userId");
            // This uses the same DAO query as the configuration list but keeps reports that have
            // no children.
            resultData.put("rptList", new ReportQuickLinkDao().listForQuickCfg(dbm, userId));
            return cmdRes;

        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("获取列表时发生错误！" + e.getMessage());
        }
    }

    private CommandResponse saveRptQkLnkCfg(Command cmd) throws CommandException {
        CommandRequest cmdReq = (CommandRequest)cmd;
        HashMap resultData = new HashMap();
        CommandResponse cmdRes = new CommandResponse();
        cmdRes.setData(resultData);

        try {
            HashMap data = cmdReq.getData();
            int userId = (Integer)data.get("userId");
            // The list of ids is passed to the DAO unchanged; what a null or empty list does
            // depends on the DAO.
            List rptIdList = (List)data.get("rptIdList");
            new ReportQuickLinkDao().saveMyRptQkLnkCfg(dbm, userId, rptIdList);

            return cmdRes;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("保存时发生错误！" + e.getMessage());
        }
    }

    private int accessCheck(int accessLev) throws CommandException {
        // The display flag from the base service is the user's level; with a flag of 1 a save
        // (needing 2) fails, and a read (needing 1) passes.
        int action = getDisplayFlag();
        if(action < accessLev) {
            throw new CommandException("没有足够的权限！");
        }
        return action;
    }

}
