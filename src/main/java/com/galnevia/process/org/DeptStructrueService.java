/*
 * Dispatches department-structure commands by action name against the shared dbm connection and
 * reports the outcome through the CommandResponse's retMsg, failFlag and data map. The update
 * action runs in its own try block first. Its failures roll back any open transaction, run the
 * DAO's second batch and return. Every other action falls through to a second try block that
 * chains on the action name, reads inputs from the request data map and calls DeptStructrueDAO.
 * The add, update and delete actions also write a business log entry through BizLogger on the same
 * connection.
 */
package com.galnevia.process.org;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.bean.DeptStructrueXML;
import com.galnevia.process.org.dao.DeptStructrueDAO;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.share.dao.CharacDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeptStructrueService extends AbstractService {
    private static ILogger log = LoggerManager
            .getInstance().create(DeptStructrueService.class.getName());

    /**
     * Single entry point: update is tried first, and the read, add, delete, reorder and
     * access-level actions follow.
     */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String action = request.getActionName();
        HashMap map = request.getData();
        // Created outside the update try block so the catch can still reach it and run
        // getSqlBatch2 after a failure.
        DeptStructrueDAO deptstructdao = new DeptStructrueDAO();
        try {
            // Only this action is handled in the first try block; for any other name the block
            // does nothing and control moves on to the second try.
            if (action.equals("updateDeptStructrue")) {
                DeptInfoVO deptInfo = (DeptInfoVO) map.get("deptInfo");
                List deptRoleList = (List) map.get("deptRoleList");
                List characlist = (List) map.get("teamCharacList");
                // The role list and the characteristic list are both keyed on deptInfo's
                // departmentID, so deptInfo must be present in the data map.
                deptstructdao.updateDeptRoleList(dbm,deptRoleList, deptInfo
                        .getDepartmentID());
                deptstructdao.updateDeptCharacList(dbm,deptInfo
                        .getDepartmentID(), characlist);
                // Auto-commit is off only around updateDept and the batch from getSqlBatch, so
                // those statements commit together and are undone together on failure.
                dbm.conn.setAutoCommit(false);
                deptstructdao.updateDept(dbm,deptInfo);
                dbm.executeBatch(deptstructdao.getSqlBatch());
                dbm.commit();
                // Auto-commit is restored after the commit so later work on the same dbm runs in
                // the default mode.
                dbm.conn.setAutoCommit(true);
                // The log text is code and name joined by two spaces; code "D01" and name "Sales"
                // give "D01  Sales".
                String deptstr = deptInfo.getDepartmentCode() + "  "
                        + deptInfo.getDepartmentName();
                BizLogger.getInstance().info("组织管理", "部门结构", "修改部门结构：" + deptstr,
                        request.getUserInfo(), dbm);
                response.setRetMsg("成功更新");
                return response;

            }
        } catch (Exception ex1) {

            // The rollback runs only if a transaction was opened (auto-commit off). The finally
            // restores auto-commit even if the rollback throws, and a SQLException here is only
            // logged, so the rest of the cleanup still runs.
            try {
                if (!dbm.conn.getAutoCommit()) {
                    try {
                        dbm.conn.rollback();
                    } finally {
                        dbm.conn.setAutoCommit(true);
                    }
                }
            } catch (SQLException ex) {
                log.error("DeptStructrueService [message]" + ex.getMessage()
                        + " [String]" + ex.toString());
            }

            // After the rollback, getSqlBatch2 runs as a follow-up batch. If it fails too, its
            // message is set first and is then overwritten by the original exception's message
            // below.
            try {
                dbm.executeBatch(deptstructdao.getSqlBatch2());
            } catch (Exception ex) {
                log.error("DeptStructrueService [message]" + ex.getMessage()
                        + " [String]" + ex.toString());
                response.setRetMsg(ex.getMessage());
                response.setFailFlag(true);
            }

            // The original failure wins: retMsg ends as ex1's message with failFlag set.
            log.error("DeptStructrueService [message]" + ex1.getMessage()
                    + " [String]" + ex1.toString());
            response.setRetMsg(ex1.getMessage());
            response.setFailFlag(true);
            return response;
        }

        // An unmatched name falls through to the final else and is reported as an invalid action.
        try {
            if (action.equals("getDeptTree")) {
                // userID must be in the map; a missing key makes toString throw, and the generic
                // catch below reports it.
                String userID = map.get("userID").toString();
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                List levelList = deptdao.getDeptLevel(dbm);
                List deptList = deptdao.getAdminDeptList(dbm,userID);
                // 拼成部门树的XML字符串
                DeptStructrueXML deptStructrueXML = new DeptStructrueXML();
                // The level list and this user's departments are combined into one XML string,
                // returned under "xmlStr".
                String deptxmlStr = deptStructrueXML.getXMLData(levelList,
                        deptList);
                HashMap res = new HashMap();
                res.put("xmlStr", deptxmlStr);
                response.setData(res);
                return response;
            } else if (action.equals("getDeptInfo")) {
                String departmentID = map.get("deptID").toString();
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                // 显示部门信息
                DeptInfoVO deptInfo = deptdao.searchDept(dbm,departmentID);
                // 显示成员信息
                List deptRoleInfo = deptdao.getDeptRoleInfo(dbm,departmentID);
                // 查询部门类别
                String depttype = deptdao.getDept(dbm);
                CharacDAO chdao = new CharacDAO();
                // X goes to getTrait1 as a where-clause prefix that ends in "characID=". A
                // non-numeric deptID fails at parseInt in the next call and is reported by the
                // generic catch.
                String X = "where departmentID=" + departmentID
                        + " and characID=";
                ArrayList traitlist[] = chdao.getTrait1(dbm, "DPT",
                        Integer.parseInt(departmentID), "dpt_departmentCharac",
                        X);
                // Element 0 of the returned array goes out as traitList and element 1 as
                // traitList1.
                ArrayList traitList = traitlist[0];

                HashMap res = new HashMap();
                res.put("deptInfo", deptInfo);
                res.put("deptRoleInfo", deptRoleInfo);
                res.put("traitList", traitList);
                res.put("traitList1", traitlist[1]);
                res.put("depttype", depttype);
                response.setRetMsg("成功查询");
                response.setData(res);
                return response;
            } else if (action.equals("addDeptStructrue")) {
                DeptInfoVO deptInfo = (DeptInfoVO) map.get("deptInfo");
                List deptRoleList = (List) map.get("deptRoleList");
                List characlist = (List) map.get("teamCharacList");
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                // addDept takes the department, its roles and its characteristics in one call and
                // returns the new ID, which is sent back under "deptID".
                String id = deptdao.addDept(dbm,deptInfo, deptRoleList, characlist);
                String deptstr = deptInfo.getDepartmentCode() + "  "
                        + deptInfo.getDepartmentName();
                BizLogger.getInstance().info("组织管理", "部门结构", "增加部门结构：" + deptstr,
                        request.getUserInfo(), dbm);
                HashMap res = new HashMap();
                res.put("deptID", id);
                response.setData(res);
                response.setRetMsg("成功保存");
                return response;
            } else if (action.equals("getDeptRoleList")) {
                String departmentID = map.get("deptID").toString();
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                String deptname = deptdao.getDeptName(dbm,departmentID,"self");
                List deptRoleList = deptdao.getDeptRoleList(dbm);
                String depttype = deptdao.getDept(dbm);
                CharacDAO chdao = new CharacDAO();
                // Department ID 0 is used both in the where prefix and in getTrait, so the trait
                // list is not tied to an existing department.
                String X = "where departmentID=" + 0 + " and characID=";
                ArrayList traitlist = chdao.getTrait(dbm,
                        "DPT", 0L, "dpt_departmentCharac", X);

                HashMap res = new HashMap();
                res.put("deptRoleList", deptRoleList);
                res.put("deptName", deptname);
                res.put("traitList", traitlist);
                res.put("depttype", depttype);
                response.setData(res);
                return response;
            } else if (action.equals("delDeptStructrue")) {
                String departmentID = map.get("deptID").toString();
                // 转义单引号，防止SQL注入
                String querystr = "select departmentName,departmentCode from dpt_department where departmentid='"
                        + departmentID.replace("'", "''") + "'";
                // Name and code are read before the delete so the log line can still use them, via
                // the keys DEPARTMENTCODE and DEPARTMENTNAME below.
                Hashtable dptable = dbm.executeQueryHashtable(querystr);

                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                // The DAO's batch runs before the result is checked. An empty result is reported
                // as already deleted by another user, without failFlag and without a log entry.
                String del = deptdao.deleteDept(dbm,departmentID);
                dbm.executeBatch(deptdao.getSqlBatch());

                if (del.equals("")) {
                    response.setRetMsg("部门已被其他网络用户删除");
                    return response;
                } else
                    response.setRetMsg("成功删除");
                String deptstr = (String) dptable.get("DEPARTMENTCODE") + "  "
                        + (String) dptable.get("DEPARTMENTNAME");
                BizLogger.getInstance().info("组织管理", "部门结构", "删除部门结构：" + deptstr,
                        request.getUserInfo(), dbm);
                return response;
            } else if (action.equals("deptStructrueDown")) {
                // The reorder actions pass a numeric ID straight to the DAO and return an empty
                // data map with a fixed message; a non-numeric ID fails at parseInt.
                String departmentID = map.get("deptID").toString();
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                deptdao.deptStructrueDown(dbm, Integer.parseInt(departmentID));
                response.setData(new HashMap());
                response.setRetMsg("节点下移更新成功");
                return response;
            } else if (action.equals("deptStructrueUp")) {

                String departmentID = map.get("deptID").toString();
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                deptdao.deptStructrueUp(dbm, Integer.parseInt(departmentID));
                response.setData(new HashMap());
                response.setRetMsg("节点上移更新成功");
                return response;
            } else if (action.equals("componentid")) {

                String loginUserID = map.get("userID").toString();
                DeptStructrueDAO deptdao = new DeptStructrueDAO();
                // setDBM hands this request's connection to the shared checker instance before
                // getAccessLevel runs.
                AccessChecker checker = AccessChecker.getInstance();
                checker.setDBM(dbm);
                // The four component IDs are both the query and the keys read back; if any is
                // missing from comLevels, toString throws.
                ArrayList componentids = new ArrayList();
                componentids.add("52001");
                componentids.add("52005");
                componentids.add("52008");
                componentids.add("52010");
                HashMap comLevels = checker.getAccessLevel(
                        Integer.parseInt(loginUserID), componentids, "",
                        "80201");
                String T_52001 = comLevels.get("52001").toString();
                String T_52005 = comLevels.get("52005").toString();
                String T_52008 = comLevels.get("52008").toString();
                String T_52010 = comLevels.get("52010").toString();

                // LinkedHashMap keeps the four entries in insertion order, so the caller sees them
                // as 52001, 52005, 52008, 52010.
                Map comid = new LinkedHashMap();
                comid.put("52001", T_52001);
                comid.put("52005", T_52005);
                comid.put("52008", T_52008);
                comid.put("52010", T_52010);

                HashMap res = new HashMap();
                res.put("componentid", comid);
                response.setData(res);
                response.setRetMsg("节点下移更新成功");
                return response;
            } else {
                log.error("无效的动作名称[" + action + "]");
                response.setRetMsg("无效的动作名称[" + action + "]");
                response.setFailFlag(true);
            }
        } catch (SQLException ex) {

            log.error("DeptStructrueService [message]" + ex.getMessage()
                    + " [String]" + ex.toString());
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
        } catch (Exception ex) {
            log.error("DeptStructrueService [message]" + ex.getMessage()
                    + " [String]" + ex.toString());
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }
}
