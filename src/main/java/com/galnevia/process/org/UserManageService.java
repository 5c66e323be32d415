/*
 * Handles user administration commands by dispatching on the request's action name, one branch per
 * action. Each branch builds a fresh UserManageDAO or CharacDAO over the inherited dbm, reads
 * inputs from the request data map, and puts results into a new HashMap set on the response. Any
 * exception in a branch is logged and returned as a failed response carrying the exception
 * message. An unknown action name also yields a failed response.
 */
package com.galnevia.process.org;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.dao.UserManageDAO;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.process.share.dao.CharacDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class UserManageService extends AbstractService
{
  private static ILogger log = LoggerManager.getInstance().create(UserManageService.class.getName());

  @Override
  public CommandResponse service(Command command)
    throws CommandException
  {
    // Every matching branch returns at once. Only the unknown-action branch and the catch block
    // fall through to the final return.
    CommandRequest request = (CommandRequest)command;
    CommandResponse response = new CommandResponse();
    String actionName = request.getActionName();
    HashMap para = request.getData();
    try
    {
      if (actionName.equals("updateMySelfInfo"))
      {
        UserInfoVO userInfo = (UserInfoVO)para.get("userInfo");
        // The modifier is the logged-in user taken from the request, not a value sent inside
        // userInfo.
        userInfo.setModifyPerson(request.getUserInfo().getUserID());

        List teamCharacList = (List)para.get("teamCharacList");
        UserManageDAO userManageDAO = new UserManageDAO();
        userManageDAO.updateMySelfInfo(this.dbm, userInfo);

        response.setRetMsg("成功更新用户[" + userInfo.getUserName() + "]");
        return response;
      }if (actionName.equals("updatePassword")) {
        UserInfoVO userInfo = (UserInfoVO)para.get("userInfo");
        String oldpassword = para.get("oldPassword").toString();

        userInfo.setModifyPerson(request.getUserInfo().getUserID());
        UserManageDAO userManageDAO = new UserManageDAO();
        // The old password is checked before anything is written. On a mismatch the response is
        // marked failed and updatePassword is not reached. On success the response carries no
        // message.
        if (!userManageDAO.checkPassword(this.dbm, userInfo.getUserID(), oldpassword)) {
          response.setRetMsg("旧密码无效");
          response.setFailFlag(true);
          return response;
        }

        userManageDAO.updatePassword(this.dbm, userInfo);
        return response;
      }if (actionName.equals("getListPara"))
      {
        // userID is fixed at 0 here, so getTrait receives the clause "where userID=0 and
        // characID=" with type "USER".
        int userID = 0;
        UserManageDAO userManageDAO = new UserManageDAO();
        List roleList = userManageDAO.getRoloList(this.dbm);
        List resourceTeamList = userManageDAO.getResourceTeamList(this.dbm);

        CharacDAO characDAO = new CharacDAO();
        String afterComplexHavingCaluse = "where userID=" + userID + " and characID=";
        ArrayList traitList = characDAO.getTrait(this.dbm, "USER", userID, "org_userInfoCharac", afterComplexHavingCaluse);

        HashMap map = new HashMap();
        map.put("roleList", roleList);
        map.put("resourceTeamList", resourceTeamList);
        map.put("traitList", traitList);
        response.setData(map);

        response.setRetMsg("成功查询");
        return response;
      }if (actionName.equals("getUserList"))
      {
        int pageNo = Integer.parseInt(para.get("pageNo").toString());
        int pageSize = Integer.parseInt(para.get("pageSize").toString());

        UserInfoVO userInfo = (UserInfoVO)para.get("userInfo");

        // The id passed to the query comes from the "userID" data entry, not from the request's
        // user info.
        String loginUserID = para.get("userID").toString();

        UserManageDAO userManageDAO = new UserManageDAO();
        List userInfoList = userManageDAO.getUserInfoList(this.dbm, userInfo, pageNo, pageSize, loginUserID);

        // Both totals are read from this same DAO instance after the list query has run on it.
        int pageTotal = userManageDAO.getPageTotal();

        HashMap map = new HashMap();
        map.put("userList", userInfoList);
        map.put("pageTotal", new Integer(pageTotal));
        response.setData(map);

        response.setRetMsg("成功查询" + userManageDAO.getRowTotal() + "条记录");
        return response;
      }if (actionName.equals("getUserListWithSubDept"))
      {
        int pageNo = Integer.parseInt(para.get("pageNo").toString());
        int pageSize = Integer.parseInt(para.get("pageSize").toString());
        UserInfoVO userInfo = (UserInfoVO)para.get("userInfo");
        String loginUserID = para.get("userID").toString();

        // A missing "isContainsSubDept" entry makes the Boolean cast and unboxing throw, and the
        // catch block turns that into a failed response.
        boolean isContainsSubDept = ((Boolean)para.get("isContainsSubDept")).booleanValue();

        UserManageDAO userManageDAO = new UserManageDAO();
        List userInfoList = userManageDAO.getUserInfoListWithSubDept(this.dbm, userInfo, isContainsSubDept, pageNo, pageSize, loginUserID);

        int pageTotal = userManageDAO.getPageTotal();

        HashMap map = new HashMap();
        map.put("userList", userInfoList);
        map.put("pageTotal", new Integer(pageTotal));
        response.setData(map);

        response.setRetMsg("成功查询" + userManageDAO.getRowTotal() + "条记录");
        return response;
      }if (actionName.equals("addUserInfo"))
      {
        UserInfoVO userInfo = (UserInfoVO)para.get("userInfo");
        userInfo.setModifyPerson(request.getUserInfo().getUserID());

        List teamCharacList = (List)para.get("teamCharacList");
        UserManageDAO userManageDAO = new UserManageDAO();
        int userID = userManageDAO.addUserInfo(this.dbm, userInfo, teamCharacList);

        // userRoleNames is read from the DAO only after addUserInfo has run on it, and it goes
        // into the business log entry.
        String extendInfo = "名称：" + userInfo.getUserName() + " 增加角色："+ userManageDAO.userRoleNames;
        BizLogger.getInstance().info("组织管理", "用户管理", "增加用户：" + extendInfo, request.getUserInfo(), this.dbm);

        HashMap map = new HashMap();
        // The new user's id is returned as a string under "userID".
        map.put("userID", String.valueOf(userID));
        response.setData(map);

        response.setRetMsg("成功保存");
        return response;
      }if (actionName.equals("getUserInfo"))
      {
        int userID = Integer.parseInt(para.get("userID").toString());

        int loginUserID = Integer.parseInt(para.get("loginuserID").toString());

        UserManageDAO userManageDAO = new UserManageDAO();
        UserInfoVO userInfo = userManageDAO.getUserInfo(this.dbm, userID);

        List deptList = userManageDAO.getWorkDeptList(this.dbm, userID);

        List userRoloList = userManageDAO.getUserRolo(this.dbm, userID);

        List roleList = userManageDAO.getRoloList(this.dbm, userID, loginUserID);

        CharacDAO characDAO = new CharacDAO();
        String afterComplexHavingCaluse = "where userID=" + userID + " and characID=";
        // Unlike the getListPara and getUserSkillCharac branches, this lookup passes "SKILL" as
        // the type.
        ArrayList traitList = characDAO.getTrait(this.dbm, "SKILL", userID, "org_userInfoCharac", afterComplexHavingCaluse);

        HashMap map = new HashMap();
        map.put("userInfo", userInfo);
        map.put("deptList", deptList);
        map.put("userRoleList", userRoloList);
        map.put("roleList", roleList);
        map.put("traitList", traitList);
        response.setData(map);

        response.setRetMsg("成功查询");
        return response;
      }if (actionName.equals("getUserSkillCharac"))
      {
        int userID = Integer.parseInt(para.get("userID").toString());

        CharacDAO characDAO = new CharacDAO();
        String afterComplexHavingCaluse = "where userID=" + userID + " and characID=";
        ArrayList skillCharacList = characDAO.getTrait(this.dbm, "USER", userID, "org_userInfoCharac", afterComplexHavingCaluse);

        HashMap map = new HashMap();
        map.put("skillCharacList", skillCharacList);
        response.setData(map);

        response.setRetMsg("成功查询");
        return response;
      }if (actionName.equals("updateUserSkillCharac"))
      {
        int userID = Integer.parseInt(para.get("userID").toString());

        UserManageDAO userManageDAO = new UserManageDAO();
        List teamCharacList = (List)para.get("teamCharacList");
        // The submitted list is handed to updateUserSkillCharac for the user id in the request,
        // and an empty data map is returned.
        userManageDAO.updateUserSkillCharac(this.dbm, userID, teamCharacList);

        response.setData(new HashMap());
        response.setRetMsg("成功保存");
        return response;
      }if (actionName.equals("updateUserInfo"))
      {
        UserInfoVO userInfo = (UserInfoVO)para.get("userInfo");
        userInfo.setModifyPerson(request.getUserInfo().getUserID());

        List teamCharacList = (List)para.get("teamCharacList");
        UserManageDAO userManageDAO = new UserManageDAO();
        userManageDAO.updateUserInfo(this.dbm, userInfo, teamCharacList);

        String extendInfo = "名称：" + userInfo.getUserName() + " 增加角色："+ userManageDAO.userRoleNames;
        BizLogger.getInstance().info("组织管理", "用户管理", "修改用户：" + extendInfo, request.getUserInfo(), this.dbm);

        response.setRetMsg("成功更新");
        return response;
      }if (actionName.equals("deleteUserInfo"))
      {
        List userIDList = (List)para.get("userIDList");
        
        String modifyPerson = request.getUserInfo().getUserID();
        UserManageDAO userManageDAO = new UserManageDAO();
        // Names are looked up only after deleteUser has run. There is one query per id, with
        // single quotes in the id doubled, and each id gets its own log entry. The message counts
        // the ids submitted.
        userManageDAO.deleteUser(this.dbm, userIDList, modifyPerson);
        
        for (int i = 0; i < userIDList.size(); i++) {
        String sql = "select username from org_userinfo where userid='" + String.valueOf(userIDList.get(i)).replace("'", "''") + "'";
        
        Hashtable ret = this.dbm.executeQueryHashtable(sql);
        String extendInfo = "名称：" + (String)ret.get("USERNAME");
        BizLogger.getInstance().info("组织管理", "用户管理", "删除用户：" + extendInfo, request.getUserInfo(), this.dbm);
        }
        response.setRetMsg("成功删除" + userIDList.size() + "条记录");
        return response;
      }if (actionName.equals("userManager"))
      {
        // Returns the empty, successful response without touching the database.
        return response;
      }if (actionName.equals("importUserInfo"))
      {
        List userInfoList = (List)para.get("userInfoList");
        UserManageDAO userManageDAO = new UserManageDAO();
        userManageDAO.importUserInfo(this.dbm, userInfoList, request.getUserInfo().getUserID());
        response.setData(new HashMap());
        
        String extendInfo = "";
        // One log entry is written per imported user. Because extendInfo is cleared after each
        // write, each entry holds a single "code:name;" pair.
        for(int i=0;i<userInfoList.size();i++){
        	UserInfoVO vo = (UserInfoVO)userInfoList.get(i);
        	extendInfo = vo.getEmployeeCode()+":"+vo.getUserName()+";"+extendInfo;
        	BizLogger.getInstance().info("系统管理", "实用工具", "导入用户：" + extendInfo, request.getUserInfo(), this.dbm);
        	extendInfo ="";
        }
        
        return response;
      }
      if (actionName.equals("searchHistory")) {
    	    int objecttypeid = Integer.parseInt(para.get("objecttypeid").toString());
    	    int userID = Integer.parseInt(para.get("userID").toString());
    	    
    	    UserManageDAO userManageDAO = new UserManageDAO();
    	    // History rows come from selectUserRes for the given user and object type, and the
    	    // message is set to an empty string.
    	    ArrayList historylist = userManageDAO.selectUserRes(this.dbm, userID, objecttypeid);
    	    
    	    HashMap map = new HashMap();
    	    map.put("historylist", historylist);
    	    response.setData(map);
    	    
    	    response.setRetMsg("");
    	    return response;
    	  }
	  else
      {
        // The unknown action is logged and reported as a failure, and control then reaches the
        // final return.
        log.error("无效的动作名称[" + actionName + "]");
        response.setRetMsg("无效的动作名称[" + actionName + "]");
        response.setFailFlag(true);
      }
    }catch (Exception e) {
      // Parse, cast and null errors from missing data entries in any branch end here. The
      // exception message becomes the response message.
      log.error("UserManageService [message]" + e.getMessage() + " [String]" + e.toString());

      response.setRetMsg(e.getMessage());
      response.setFailFlag(true);
    }
    return response;
  }
}
