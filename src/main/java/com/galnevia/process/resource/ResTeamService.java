/*
 * Serves resource-team requests: it lists teams, loads a team with its traits, access list and
 * lead user, loads traits for a requirement, and adds, changes or deletes a team. ResTeamDAO and
 * ResourceTeamDAO are created per request without a connection, and the inherited dbm is passed
 * into each call. Add, change and delete write a business log entry that names the team. Every
 * path, including unknown actions and exceptions, returns the same response object.
 */
package com.galnevia.process.resource;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.dao.ResTeamDAO;
import com.galnevia.process.resource.dao.ResourceTeamDAO;
import com.galnevia.process.resource.vo.TeamVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.dao.CharacDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ResTeamService extends AbstractService {

    /**
     * Registered under a literal name, not the class name.
     */
    private static ILogger log = LoggerManager.getInstance().create("ResTeamService");

    public ResTeamService() {

    }

    /**
     * Service method to process web page request.
     */
    public CommandResponse service(Command command) throws CommandException {

        CommandResponse response = new CommandResponse();
        CommandRequest request = (CommandRequest) command;
        String actionName = request.getActionName();
        HashMap reqData = request.getData();

        try {
            // These DAOs take no connection at construction; the same dbm is passed into every
            // call.
            ResTeamDAO aResTeamDAO = new ResTeamDAO();
            ResourceTeamDAO aResourceTeamDAO = new ResourceTeamDAO();
            //进行资源组管理的页面初始化
            //得到资源组的树形结构
            if (actionName.equals("initResourceTeamList")) {

                ArrayList resourceInitList = aResourceTeamDAO.getResourceTeamList(dbm);


                HashMap resp = new HashMap();
                resp.put("resourceInitList", resourceInitList);

                response.setData(resp);
                // The message embeds the list size, so the DAO must return a non-null list.
                response.setRetMsg("成功查询" + resourceInitList.size() + "条记录");

            }
            //查询资源组列表
            else if (actionName.equals("initResTeamList")) {
                // The user ID comes from the request data, not from the logged-in user info.
                String userID = reqData.get("userID").toString();
                ArrayList teamList = aResTeamDAO.getTeamList(dbm,userID);
                HashMap resp = new HashMap();
                resp.put("teamList", teamList);

                response.setData(resp);
                response.setRetMsg("成功查询" + teamList.size() + "条记录");
            }
            //进行资源组创建的页面初始化
            //得到资源组的详细事情
            //  2)得到组织的所有的性格定义
            //  3)查询是否存在负责人,如果存在，返回他的用户名字符串
            else if (actionName.equals("initResTeam") || actionName.equals("initResTeamofTeam")) {
                // teamID must arrive as a String; a number of another type fails the cast.
                int id = Integer.parseInt( (String) reqData.get("teamID"));
                //得到资源组详情
                TeamVO team = aResTeamDAO.getTeam(dbm, id);
                //得到性格定义
                ArrayList traitList = ObjectCharac.getObjCharac("RES",id, dbm);

                //得到访问权限
                ArrayList accessList = aResTeamDAO.initTeamAccess(dbm);

                //查询是否存在负责人,如果存在，返回他的用户名字符串
 HashMap userName=null;
                // For id 0 the lookup is skipped, and userName is stored as null in the response.
                if(id!= 0)
                {
                 userName = aResTeamDAO.getUserName(dbm,id);
                }
                HashMap resp = new HashMap();
                resp.put("team", team);
                resp.put("traitList", traitList);
                resp.put("accessList", accessList);
                resp.put("userName", userName);
                response.setData(resp);
                response.setRetMsg("成功查询");
            }

    //初始化虚拟资源
            else if(actionName.equals("initVirtualResource")){
                // The requirement ID must be a String here and is parsed to int.
                int id = Integer.parseInt( (String) reqData.get("requirementid"));
            //性格数据表
            String menu_path = "pj_requirecharac";
            //更新条件语句
            String strwhere = "where requirementid=" + id + " and characid=";
            //用到CharacDAO的方法
            ArrayList charaList = new CharacDAO().getTrait(dbm,
                    "REQ", id, menu_path, strwhere);
           HashMap resp = new HashMap();
           resp.put("traitList", charaList);

           response.setData(resp);
           response.setRetMsg("成功查询");
            }
            //增加一个新的资源组，并且保存性格数据
            else if (actionName.equals("addResTeam")) {
                HashMap alldata = (HashMap) reqData.get("teamValue");

                // The new team ID is converted through its string form, so any numeric return type
                // works as long as it fits an int.
                int id = Integer.parseInt(String.valueOf(aResTeamDAO.addResTeam(dbm,alldata)));

        //得到性格定义
            ArrayList charaList = ObjectCharac.getObjCharac("RES",id, dbm);

                // alldata must hold a TeamVO under "team"; the log line uses its name.
                TeamVO team = (TeamVO) alldata.get("team");
            String comments = " 名称：" + team.getTeamName();

                    BizLogger.getInstance().info("组织管理", "资源组", "增加资源组：" + comments, request.getUserInfo(),
                    dbm);

            HashMap resp = new HashMap();
            resp.put("traitList", charaList);
            response.setData(resp);
            response.setRetMsg("成功保存");
            }

            //更新资源组,并且更新记录的性格数据
            else if (actionName.equals("changeResTeam")) {

                HashMap alldata = (HashMap) reqData.get("teamValue");

                //更新资源组数据
                    aResTeamDAO.changeResTeam(dbm,alldata);

                TeamVO team = (TeamVO) alldata.get("team");
            String comments = " 名称：" + team.getTeamName();

                    BizLogger.getInstance().info("组织管理", "资源组", "修改资源组：" + comments, request.getUserInfo(),
                    dbm);

            response.setRetMsg("成功更新");
            }

            //删除资源组
            else if (actionName.equals("delResTeam")) {
                int teamID = Integer.parseInt( (String) reqData.get("teamID"));

                //搜索资源组名字和部门名字
                String sql = "select a.teamname,b.departmentname from res_team a,dpt_department b where a.departmentid=b.departmentid " +
                        " and a.teamid='" + teamID + "'";
                // The team and department names are read before delResTeam runs so they are still
                // available for the log. The result is looked up with the uppercase keys TEAMNAME
                // and DEPARTMENTNAME.
                Hashtable h = dbm.executeQueryHashtable(sql);

//删除资源组
                aResTeamDAO.delResTeam(dbm,teamID);

                String comments = " 名称：" + (String) h.get("TEAMNAME") + "  隶属部门：" + (String) h.get("DEPARTMENTNAME");
                    BizLogger.getInstance().info("组织管理", "资源组", "删除资源组：" + comments, request.getUserInfo(),
                    dbm);

                // A fixed count of one, since exactly one team ID is deleted.
                response.setRetMsg("成功删除1条记录");
            } else {
                // A null action name throws on equals before this branch and is reported through
                // the catch block.
                response.setRetMsg("此命令不存在");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            // The same fail-flag reporting as the unknown-action branch, using the exception's
            // message.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }

        return response;
    }
}
