/*
 * Dispatches role-management commands by action name: listing roles, setting up and saving
 * ordinary and vocation roles, removing roles, importing user-role assignments and reordering
 * roles. Each branch reads inputs from the request data map, calls one RoleManageDAO created per
 * request with the shared dbm, and puts results into a HashMap set on the response. DAO calls that
 * return null or false set failFlag with a fixed message. Thrown exceptions reach the final catch,
 * which prints them and returns their message. The three vocation actions need getDisplayFlag() to
 * be at least 2 and otherwise throw into that same catch.
 */
package com.galnevia.process.org;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.dao.RoleManageDAO;
import com.galnevia.process.org.vo.RoleInfoVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.org.vo.UserRoleInfoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class RoleManageService extends AbstractService {
    private static ILogger cat = LoggerManager.getInstance().create(
            RoleManageService.class.getName());

    /**
     * Kept per service object; initVocationRole uses it to turn arrays of entity IDs into the
     * entity list sent to the caller.
     */
    private WorkitemConfiguration wcfg = new WorkitemConfiguration();

    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String action = request.getActionName();
        HashMap params = request.getData();

        try {
            RoleManageDAO roleDao = new RoleManageDAO();
            if (action.equals("getNameRoleList")) {
                // roleTypeID is passed as the raw string; a null list is treated as a failed
                // query.
                ArrayList searchList = roleDao.getNamedRoleList(dbm,(String) params
                        .get("roleTypeID"));
                if (searchList == null) {
                    response.setRetMsg("访客类角色信息查询失败");
                    response.setFailFlag(true);
                } else {
                    HashMap datamap = new HashMap();
                    datamap.put("roleList", searchList);
                    response.setData(datamap);
                    response.setRetMsg("访客类角色信息查询成功");
                }
                return response;
            } else if (action.equals("getRoleList")) {
                // Here roleTypeID must be a numeric string; a parseInt failure is reported by the
                // outer catch.
                int roleTypeID = Integer.parseInt((String) params
                        .get("roleTypeID"));
                ArrayList searchList = roleDao.getRoleList(dbm,roleTypeID);
                if (searchList == null) {
                    response.setRetMsg("角色信息查询失败");
                    response.setFailFlag(true);
                } else {
                    HashMap datamap = new HashMap();
                    datamap.put("roleList", searchList);
                    response.setData(datamap);
                }
                return response;
            } else if (action.equals("removeRole")) {
                int roleId = Integer.parseInt((String) params.get("roleID"));
                // The role name is read before removal so it can still be logged once the row is
                // gone.
                String querystr = "select roleName from org_role where roleid='"
                        + roleId + "'";
                Hashtable dptable = dbm.executeQueryHashtable(querystr);

                if (!roleDao.removeRole(dbm,roleId)) {
                    response.setRetMsg("角色删除失败");
                    response.setFailFlag(true);
                } else {
                    response.setRetMsg("角色删除成功");
                    // The name is logged only after a successful removal and is read under the key
                    // ROLENAME.
                    String rolename = (String) dptable.get("ROLENAME");
                    BizLogger.getInstance().info("组织管理", "角色", "删除角色：" + rolename,
                            request.getUserInfo(), dbm);
                }
                return response;
            } else if (action.equals("initRole")) {
                int roleTypeID = Integer.parseInt(params.get("roleTypeID")
                        .toString());
                String roleName = (String) params.get("roleName");
                // A roleID in the map selects edit mode, which loads the tree, basic info and
                // access levels, and any null fails the whole setup. Without roleID only the tree
                // is loaded.
                if (params.get("roleID") != null) {
                    RoleInfoVO treeVO = roleDao.getRoleInfoTree(dbm,roleTypeID, roleName);
                    int roleID = Integer.parseInt(params.get("roleID")
                            .toString());
                    RoleSummaryVO roleInfoVO = roleDao.getRoleBasicInfo(dbm,roleID);
                    HashMap roleAccessVO = roleDao.getRoleAccessLevel(dbm,roleID,
                            roleTypeID);
                    if (treeVO == null || roleInfoVO == null
                            || roleAccessVO == null) {
                        response.setRetMsg("角色修改信息初始化失败");
                        response.setFailFlag(true);
                    } else {
                        HashMap retmap = new HashMap();
                        retmap.put("roleInfo", roleInfoVO);
                        // The single tree root is wrapped in a one-element list under
                        // roleInfoTree.
                        ArrayList treelist = new ArrayList();
                        treelist.add(treeVO);
                        retmap.put("roleInfoTree", treelist);
                        retmap.put("roleAccess", roleAccessVO);
                        response.setData(retmap);
                    }
                } else {
                    RoleInfoVO treeVO = roleDao.getRoleInfoTree(dbm,roleTypeID, roleName);
                    if (treeVO == null) {
                        response.setRetMsg("角色新增信息初始化失败");
                        response.setFailFlag(true);
                    } else {
                        HashMap retmap = new HashMap();
                        ArrayList treelist = new ArrayList();
                        treelist.add(treeVO);
                        retmap.put("roleInfoTree", treelist);
                        response.setData(retmap);
                    }
                }
                return response;
            } else if (action.equals("initVocationRole")) {
                // A display flag below 2 throws, and the outer catch turns that into a failed
                // response carrying the message.
                if (getDisplayFlag() < 2) {
                    throw new RuntimeException("没有权限！");
                }
                HashMap retmap;

                // Here roleTypeID must arrive as an Integer object, unlike the string form in
                // other actions. roleID defaults to 0 when absent, which later selects new-role
                // mode.
                int roleTypeID = (Integer) params.get("roleTypeID");
                int roleID = MapUtils.getInteger(params, "roleID", 0);
                String roleName = (String) params.get("roleName");

                List vEntitys = null;
                // Role types 19 and 21 concatenate fixed EntityUtils groups in order (two groups
                // for 19, three for 21), each turned into a String array for getWorkItemsCfg. Any
                // other type asks EntityUtils for IDs using dbm.
                if (roleTypeID == 19) {
                    List tempList;
                    vEntitys = new ArrayList();
                    tempList = EntityUtils.getSimp4vn();
                    vEntitys.addAll(wcfg.getWorkItemsCfg((String[]) tempList
                            .toArray(new String[tempList.size()])));
                    tempList = EntityUtils.getWorkitem4vn();
                    vEntitys.addAll(wcfg.getWorkItemsCfg((String[]) tempList
                            .toArray(new String[tempList.size()])));
                } else if (roleTypeID == 21) {
                    List tempList;
                    vEntitys = new ArrayList();
                    tempList = EntityUtils.getWorkitem4phase();
                    vEntitys.addAll(wcfg.getWorkItemsCfg((String[]) tempList
                            .toArray(new String[tempList.size()])));
                    tempList = EntityUtils.getWorkitem();
                    vEntitys.addAll(wcfg.getWorkItemsCfg((String[]) tempList
                            .toArray(new String[tempList.size()])));
                    tempList = EntityUtils.getSimpleObject();
                    vEntitys.addAll(wcfg.getWorkItemsCfg((String[]) tempList
                            .toArray(new String[tempList.size()])));
                } else {
                    vEntitys = wcfg.getWorkItemsCfg(EntityUtils
                            .getVCEntitiesId(roleTypeID, dbm));
                }

                RoleInfoVO treeVO = roleDao.getRoleInfoTree(dbm,roleTypeID, roleName);
                // Components are looked up for the entity list just built, so this must follow the
                // branch above.
                Map entityComponentsMap = roleDao.getEntitysComponents(dbm,
                        vEntitys);

                RoleSummaryVO roleInfoVO;
                Map entityAccessMap;
                HashMap roleAccessMap;

                // roleID 0 means a new role: an empty summary tagged with the role type and empty
                // access maps are returned, so the caller gets the same keys in both cases.
                if (roleID != 0) {
                    roleInfoVO = roleDao.getRoleBasicInfo(dbm,roleID);
                    entityAccessMap = roleDao.getEntitysAccess(dbm,roleID);
                    roleAccessMap = roleDao.getRoleAccessLevel(dbm,
                            roleID, roleTypeID);
                } else {
                    roleInfoVO = new RoleSummaryVO();
                    roleInfoVO.setRoleTypeID(roleTypeID);
                    entityAccessMap = new HashMap();
                    roleAccessMap = new HashMap();
                }
                retmap = new HashMap();
                retmap.put("roleInfo", roleInfoVO);
                retmap.put("entityList", vEntitys);
                retmap.put("entityAccessMap", entityAccessMap);
                retmap.put("componentTreeVO", treeVO);
                retmap.put("roleAccessMap", roleAccessMap);
                retmap.put("entityComponentsMap", entityComponentsMap);
                // This branch does not return early; it reaches the final return with the data
                // already set.
                response.setData(retmap);

            } else if (action.equals("addRole")) {
                RoleSummaryVO roleInfoVO = (RoleSummaryVO) params
                        .get("roleInfo");
                ArrayList roleAccessList = (ArrayList) params
                        .get("roleAccessList");
                // roleID 0 on the submitted summary means addRole inserts it; otherwise changeRole
                // updates it. Both log the role name only on success.
                if (roleInfoVO.getRoleID() == 0) {
                    if (!roleDao.addRole(dbm,roleInfoVO, roleAccessList)) {
                        response.setRetMsg("角色添加失败");
                        response.setFailFlag(true);
                    } else {
                        response.setRetMsg("角色添加成功");
                        String rolename = roleInfoVO.getRoleName();
                        BizLogger.getInstance().info("组织管理", "角色",
                                "增加角色：" + rolename, request.getUserInfo(), dbm);
                    }
                } else {
                    if (!roleDao.changeRole(dbm,roleInfoVO, roleAccessList)) {
                        response.setRetMsg("角色修改失败");
                        response.setFailFlag(true);
                    } else {
                        response.setRetMsg("角色修改成功");
                        String rolename = roleInfoVO.getRoleName();
                        BizLogger.getInstance().info("组织管理", "角色",
                                "修改角色：" + rolename, request.getUserInfo(), dbm);
                    }
                }
                return response;

            } else if (action.equals("saveVocationRole")) {
                if (getDisplayFlag() < 2) {
                    throw new RuntimeException("没有权限！");
                }
                RoleSummaryVO roleInfoVO = (RoleSummaryVO) params
                        .get("roleInfo");
                Map eAccessMap = (Map) params.get("eAccessMap");
                Map rAccessMap = (Map) params.get("rAccessMap");
                // The log verb is chosen before saving: add for roleID 0, modify otherwise.
                String tmp = roleInfoVO.getRoleID() == 0 ? "添加" : "修改";
                // This inner catch keeps save errors from the outer handler. The exception's
                // message is replaced by a fixed text and nothing is logged.
                try {
                    roleDao.saveVocationRole(dbm,roleInfoVO, eAccessMap, rAccessMap);
                } catch (Exception ex) {
                    response.setRetMsg("保存失败");
                    response.setFailFlag(true);
                    return response;
                }
                String rolename = roleInfoVO.getRoleName();
                BizLogger.getInstance().info("组织管理", "角色", tmp + "角色：" + rolename,
                        request.getUserInfo(), dbm);

                response.setRetMsg("保存成功");
            } else if (action.equals("importUserRoleInfo")) {
                HashMap roleMap = (HashMap) params.get("roleMap");
                // The import runs first; the map is then walked to write one log line per key.
                roleDao.importUserRoleInfo(dbm,roleMap);
                response.setData(new HashMap());
                Iterator it = roleMap.keySet().iterator();
                List userList = null;
                String userName = "";
                UserRoleInfoVO vo = null;
                String rolestr = "";
                String str = null;
                // rolestr is built by prepending, so roles A then B give "B;A;". userName ends as
                // the last entry's name, so user "u1" gives "u1:B;A;". rolestr is reset after each
                // key and userName before each.
                while (it.hasNext()) {
                    userList = (List) roleMap.get((String) it.next());
                    userName = "";
                    for (int i = 0; i < userList.size(); i++) {
                        vo = (UserRoleInfoVO) userList.get(i);
                        rolestr = vo.getRoleName() + ";" + rolestr;
                        userName = vo.getUserName();
                    }
                    str = userName + ":" + rolestr;
                    BizLogger.getInstance().info("系统管理", "实用工具",
                            "导入用户角色：" + str, request.getUserInfo(), dbm);
                    rolestr = "";
                }
            } else if (action.equals("getVocationRoleTypes")) {
                if (getDisplayFlag() < 2) {
                    throw new RuntimeException("没有权限！");
                }
                HashMap retmap = new HashMap();
                response.setData(retmap);
                retmap.put("vocationList", roleDao.getVocations(dbm));
            } else if (action.equals("changeroleseq")) {
                // idlist and seqlist go to the DAO as raw strings, with roletype parsed to an int;
                // the response gets an empty data map and an empty message.
                String listid = (String) params.get("idlist");
                String listseq = (String) params.get("seqlist");
                int roletype = Integer.parseInt((String) params.get("roletype"));
                roleDao.changeroleseq(dbm,listid, listseq,roletype);
                response.setData(new HashMap());
                response.setRetMsg("");
            } else {
                // Unknown action names fail with a fixed message.
                response.setRetMsg("此命令不存在");
                response.setFailFlag(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
        }

        return response;
    }

}
