/*
 * Dispatches project organization requests by action name to ProjectOrgDAO: listing orgs, and
 * adding, deleting, updating or loading a single org role or org user. Each branch builds a fresh
 * DAO on the inherited dbm connection, reads its inputs from the request data map, and answers
 * with a new data map plus a return message. Add actions take a new key from UIDGenerator before
 * inserting; get actions tell the caller whether to add or update by the sign of the passed ID.
 * Exceptions raised inside the dispatch are reported through failFlag rather than thrown.
 */
package com.galnevia.process.wbs.project.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.org.dao.ProjectOrgDAO;
import com.galnevia.process.wbs.project.org.vo.ProjectOrgRole;
import com.galnevia.process.wbs.project.org.vo.ProjectOrgUser;

import java.util.HashMap;
import java.util.Map;

public class ProjectOrgService extends AbstractService {
  private ILogger log = LoggerManager.getInstance().create(ProjectOrgService.class.getName());

  /**
   * 处理项目组织结构相关请求
   * @param cmd
   */
  @Override
  public CommandResponse service(Command cmd) throws CommandException {
    // The cast requires a CommandRequest; any other command type fails here, outside the try, so
    // the ClassCastException goes to the caller.
    CommandRequest request = (CommandRequest) cmd;
    CommandResponse response = new CommandResponse();
    String funcFlag = request.getActionName();
    HashMap params = request.getData();
    //校验用户ID
    Integer.parseInt(request.getUserInfo().getUserID());
    try {
      if (funcFlag.equals("getOrgs")) {
        // projectID and type arrive as Strings and are parsed; a missing key makes parseInt throw
        // a NumberFormatException, which the catch below turns into a failed response.
        int projectID = Integer.parseInt((String) params.get("projectID"));
        int flag = Integer.parseInt((String) params.get("type"));
        ProjectOrgDAO dao = new ProjectOrgDAO(dbm);

        Map orgs = dao.getOrgs(projectID, flag);

        HashMap data = new HashMap();
        data.put("orgs", orgs);
        response.setData(data);
        response.setRetMsg("成功查询");
        return response;
      }
      else if (funcFlag.equals("addOrgRole")) {
      ProjectOrgRole orgRole = (ProjectOrgRole) params.get("vo");
      UIDGenerator idg = new UIDGenerator();
      // The key is drawn under the name "orgwbsid" before the insert, so the vo sent back carries
      // the new ID whether or not the insert succeeded.
      orgRole.setOrgwbsId((int) idg.getNewID(dbm,"orgwbsid"));
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      if (dao.insertOrgRole(orgRole)) {
        response.setRetMsg("成功保存");
      }
      else {
        response.setRetMsg("插入项目组织结构失败");
      }
      HashMap data = new HashMap();
      data.put("vo", orgRole);
      response.setData(data);
      return response;
      }
      else if (funcFlag.equals("delOrgRole")) {
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      ProjectOrgRole orgRole = (ProjectOrgRole) params.get("vo");
      // The DAO's int result is returned under "ret"; this branch sets no return message.
      int orgwbsUserNumber = dao.delOrgRole(orgRole);
      HashMap data = new HashMap();
      data.put("vo", orgRole);
      data.put("ret", new Integer(orgwbsUserNumber));
      response.setData(data);
      return response;
      }
      else if (funcFlag.equals("updateOrgRole")) {
      com.galnevia.process.wbs.project.org.vo.ProjectOrgRole orgRole = (com.galnevia.process.wbs.project.org.vo.ProjectOrgRole) params.get("vo");
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      if (dao.updateOrgRole(orgRole)) {
        response.setRetMsg("成功更新");
      }
      else {
        response.setRetMsg("更新项目组织结构失败");
      }
      HashMap data = new HashMap();
      data.put("vo", orgRole);
      response.setData(data);
      return response;
    }
    else if (funcFlag.equals("getOrgRole")) {
      int projectID = Integer.parseInt((String) params.get("projectID"));
      // roleId must be an Integer in the map, not a String; a String value fails this cast and
      // lands in the catch.
      int orgID = ( (Integer) params.get("roleId")).intValue();
      int flag = Integer.parseInt((String) params.get("type"));
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      ProjectOrgRole orgRole = (ProjectOrgRole) params.get("vo");
      HashMap data = new HashMap();
      // An ID of zero or less means a new role: roleId 0 returns action addOrgRole with an empty
      // vo, while roleId 5 returns updateOrgRole with role 5 loaded for the given type.
      if (orgID <= 0) { //添加操作
        data.put("action", "addOrgRole");
        orgRole = new ProjectOrgRole();
      }
      else { //更新操作
        data.put("action", "updateOrgRole");
        orgRole = dao.getOrgRole(orgID, flag);
      }
      data.put("vo", orgRole);
      response.setData(data);
      response.setRetMsg("成功查询");
      return response;

    }
    else if (funcFlag.equals("addOrgUser")) {
      ProjectOrgUser orgUser = (ProjectOrgUser) params.get("vo");
      UIDGenerator idg = new UIDGenerator();
      // As with roles, the orguserid key is assigned before the insert and stays on the returned
      // vo even when the insert fails.
      orgUser.setOrguserid((int) idg.getNewID(dbm,"orguserid"));
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      if (dao.insertOrgUser(orgUser)) {
        response.setRetMsg("成功保存");
      }
      else {
        response.setRetMsg("插入项目组织人员失败");
      }
      HashMap data = new HashMap();
      data.put("vo", orgUser);
      response.setData(data);
      return response;
    }
    else if (funcFlag.equals("delOrgUser")) {
      ProjectOrgUser orgUser = (ProjectOrgUser) params.get("vo");
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      if (dao.delOrgUser(orgUser)) {
        response.setRetMsg("成功删除");
      }
      else {
        response.setRetMsg("删除项目组织人员失败");
      }
      HashMap data = new HashMap();
      data.put("vo", orgUser);
      response.setData(data);
      return response;
    }
    else if (funcFlag.equals("updateOrgUser")) {
      ProjectOrgUser orgUser = (ProjectOrgUser) params.get("vo");
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      if (dao.updateOrgUser(orgUser)) {
        response.setRetMsg("成功更新");
      }
      else {
        response.setRetMsg("更新项目组织人员失败");
      }
      HashMap data = new HashMap();
      data.put("vo", orgUser);
      response.setData(data);
      return response;
    }

    else if (funcFlag.equals("getOrgUser")) {
      int projectID = Integer.parseInt((String) params.get("projectID"));
      int orgUserID = ( (Integer) params.get("orgUserId")).intValue();
      int flag = Integer.parseInt((String) params.get("type"));
      ProjectOrgDAO dao = new ProjectOrgDAO(dbm);
      ProjectOrgUser orgUser = (ProjectOrgUser) params.get("vo");
      HashMap data = new HashMap();
      // The project's role list is added for both the add and the update case.
      data.put("roles", dao.getOrgRoles(Integer.parseInt((String) params.get("projectID")), flag));
      if (orgUserID <= 0) { //添加操作
        data.put("action", "addOrgUser");
        orgUser = new ProjectOrgUser();
      }
      else { //更新操作
        data.put("action", "updateOrgUser");
        orgUser = dao.getOrgUser(orgUserID, flag);
        // On update, the user's role is looked up by its orgwbsid and attached, so the returned vo
        // carries both the user and the role.
        orgUser.setProjectOrgRole(dao.getOrgRole(orgUser.getOrgwbsid(), flag));
      }
      data.put("vo", orgUser);
      response.setData(data);
      return response;
    }

    }
    catch (Exception e) {
      // Any exception inside the try, including parse and cast errors, sets failFlag and uses its
      // message as the return message. The exception is logged with its original stack trace.
      log.error("[" + e + "]", e);
      response.setRetMsg(e.getMessage());
      response.setFailFlag(true);
    }
    // An action name that matches no branch also ends here, returning a response with no data or
    // message set and failFlag left unchanged.
    return response;
  }
}
