/*
 * Dispatches a command by its action name to query and save status groups and statuses, and the
 * function links of each status, for the three categories coded 0, 1 and 4. All DAO and batch
 * calls go through the dbm connection inherited from AbstractService. Saves insert when the
 * incoming id is 0 and update otherwise. Status saves and status deletes also write a business log
 * entry. After a status is saved or deleted, statement batches rebuild the function components for
 * the affected types. Any exception is caught and returned as a failed response that carries the
 * exception's message.
 */
package com.galnevia.process.system;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.dao.RoleManageDAO;
import com.galnevia.process.org.vo.RoleInfoVO;
import com.galnevia.process.system.bean.ProjectStatusXML;
import com.galnevia.process.system.dao.ProjectStatusDAO;
import com.galnevia.process.system.vo.ProjectStatusParaVO;
import com.galnevia.process.system.vo.ProjectStatusVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 *<p>Title:ProjectStatusService </p>
 *<p>Description:
 *继承自AbstractService
 *负责设置项目群组、项目、日常运作的状态类型
 *包括此类型的查询和更新
 * </p>
 */
public class ProjectStatusService extends AbstractService {

    /**
     * One static logger shared by every instance; only the two catch blocks at the end of service
     * write to it.
     */
    private static ILogger log = LoggerManager.getInstance().create(ProjectStatusService.class.getName());

    //重写父类的service方法
    @Override
	public CommandResponse service(Command cmd) throws CommandException {
        //指令
        CommandRequest request = (CommandRequest) cmd;
        //响应
        CommandResponse response = new CommandResponse();
        //得到服务名
        String actionName = request.getActionName();
        //从请求中得到数据
        HashMap inMap = request.getData();
        //保存返回的数据
        HashMap outMap = null;

        // A missing key in inMap, a non-numeric "type" or "id", or a wrongly typed VO throws
        // inside this block and ends in the generic catch below, so the caller gets a failed
        // response rather than an exception.
        try {
            //初始化DAO
            ProjectStatusDAO dao = new ProjectStatusDAO();

            //    0：项目群组，1：项目状态，4：日常运作
        /**
         * *********************************************************************************
         * 一、 查询部分
         * *********************************************************************************
         */
            //根据菜单不同查询不同的项目状态
            if (actionName.equals("getProjectStatusTree")) {
                //设置类型，详见上面的说明
                int type = Integer.parseInt(inMap.get("type").toString());
                //状态群组列表
                List type_list = dao.getProjectTypeList(dbm, type);
                //不同群组的状态列表
                List status_list = dao.getProjectStatusList(dbm, type);
                //产生树
                String xmlStr = new ProjectStatusXML().getXMLData(type_list, status_list);
                //结果，没有群组时id为0
                ProjectStatusParaVO vo =null;
                // With no groups, a blank VO with id 0 is used, so the client receives "id" as
                // "0"; otherwise it receives the id of the first group in the order the DAO
                // returned them.
                if(type_list.isEmpty()){
                    vo= new ProjectStatusParaVO();
                    vo.setParaID(0);
                }else{
                    vo=(ProjectStatusParaVO)type_list.get(0);
                }
                //放入HashMap中
                outMap = new HashMap();
                outMap.put("xmlStr", xmlStr);
                // The count goes out as a string and also appears in the message, so five statuses
                // give "5" and "成功查询5条记录".
                outMap.put("cnt", status_list.size() + "");
                outMap.put("id", vo.getParaID() + "");
                response.setRetMsg("成功查询" + status_list.size() + "条记录");
                response.setData(outMap);
                return response;
            } else if (actionName.equals("getProjectType")) {
                //获得类型   0：项目群组，1：项目状态，4：日常运作
                int type = Integer.parseInt(inMap.get("type").toString());
                //群组id
                int paraID = Integer.parseInt(inMap.get("paraID").toString());
                // The VO is put in the map as an object, not as a string, and whatever the DAO
                // returns is passed on without a check.
                ProjectStatusParaVO vo = dao.getProjectType(dbm, paraID, type);
                outMap = new HashMap();
                outMap.put("projectType", vo);
                response.setRetMsg("成功查询");
                response.setData(outMap);
                return response;
            } else if(actionName.equals("projectType")){
        /**
         * *********************************************************************************
         * 二、 更新部分
         * *********************************************************************************
         */
                //设置类型，详见上面的说明    0：项目群组，1：项目状态，4：日常运作
                int type = Integer.parseInt(inMap.get("type").toString());
                //传上来的VO
                ProjectStatusParaVO vo = (ProjectStatusParaVO) inMap.get("projectType");
                //返回状态群组ID
                int paraID = 0;
                //id 为0代表新建
                if (vo.getParaID() == 0) {
                    // Only an insert uses the type argument; an update identifies the group by the
                    // id inside the VO. Both paths return an id, which lets the client learn the
                    // id of a newly created group.
                    paraID = dao.addProjectType(dbm, vo,type);
                } else {
                    //代表修改
                    paraID = dao.changeProjectType(dbm, vo);
                }
                //放入hash
                outMap = new HashMap();
                outMap.put("paraID", String.valueOf(paraID));
                response.setRetMsg("成功保存/更新");
                response.setData(outMap);
                return response;
            } else if (actionName.equals("initProjectStatus")) {
                //设置结果hashmap
                outMap = new HashMap();
                //new出rolemanage dao
                RoleManageDAO rmDAO= new RoleManageDAO();
                //设置类型，   0：项目群组，1：项目状态，4：日常运作
                int type = Integer.parseInt(inMap.get("type").toString());
                //状态id，0表示新建
                int pID = Integer.parseInt(inMap.get("projectStatusID").toString());
                //RoleInfoVO 为树结构，查询顶层节点，顶层节点表示 角色表中的功能模块
                if (pID == 0) {
                    // For a new status (pID 0) only the role tree is returned, with no
                    // projectStatus or functionID keys. Type 0 looks up module 3 and type 1 looks
                    // up module 4, while any other type, not only 4, falls through to module 10.
                    // The root is wrapped in a one-element list, and the key is left out when no
                    // root is found.
                    if(type==0){
                        //根据功能模块类型查询根节点
                        RoleInfoVO tree = rmDAO.getRoleInfoTree(dbm, 3, "项目群组");
                        if (null != tree) {
                            List l = new ArrayList();
                            l.add(tree);
                            outMap.put("roleInfoTree", l);
                        }
                    }else if(type==1){
                        //根据功能模块类型查询根节点
                        RoleInfoVO tree = rmDAO.getRoleInfoTree(dbm, 4, "项目");
                        if (null != tree) {
                            List l = new ArrayList();
                            l.add(tree);
                            outMap.put("roleInfoTree", l);
                        }
                    }else{
                        //根据功能模块类型查询根节点
                        RoleInfoVO tree = rmDAO.getRoleInfoTree(dbm, 10, "日常运作");
                        if (null != tree) {
                            List l = new ArrayList();
                            l.add(tree);
                            outMap.put("roleInfoTree", l);
                        }
                    }
                } else {
                    // 0：项目群组，1：项目状态，其他：日常运作
                    if (type==0) {
                        // For an existing status, three things are returned together: the status
                        // VO, the map of function ids already linked to it, and the same role tree
                        // that the new-status branch would send for this type.
                        ProjectStatusVO paraVO = dao.getProjectStatus(dbm, pID,type);
                        HashMap funList=dao.getStatusFunction(dbm,pID);
                        outMap.put("projectStatus", paraVO);                        
                        //将属于该状态的功能ID传到前台界面
                        outMap.put("functionID",funList);
                        //根据功能模块类型查询根节点
                        RoleInfoVO tree = rmDAO.getRoleInfoTree(dbm, 3, "项目群组");
                        if (null != tree) {
                            List l = new ArrayList();
                            l.add(tree);
                            outMap.put("roleInfoTree", l);
                        }
                    }else if(type==1){
                        ProjectStatusVO paraVO = dao.getProjectStatus(dbm, pID,type);
                        HashMap funList=dao.getStatusFunction(dbm,pID);
                        outMap.put("projectStatus", paraVO);
                        //将属于该状态的功能ID传到前台界面
                        outMap.put("functionID",funList);                       
                        //根据功能模块类型查询根节点
                        RoleInfoVO tree = rmDAO.getRoleInfoTree(dbm, 4, "项目");
                        if (null != tree) {
                            List l = new ArrayList();
                            l.add(tree);
                            outMap.put("roleInfoTree", l);
                        }
                    }else{
                        // Any type other than 0 or 1 reaches this branch, which matches the
                        // fallback used for new statuses above.
                        ProjectStatusVO paraVO = dao.getProjectStatus(dbm, pID,type);
                        HashMap funList=dao.getStatusFunction(dbm,pID);
                        outMap.put("projectStatus", paraVO);
                        //将属于该状态的功能ID传到前台界面
                        outMap.put("functionID",funList);
                        //根据功能模块类型查询根节点
                        RoleInfoVO tree = rmDAO.getRoleInfoTree(dbm, 10, "日常运作");
                        if (null != tree) {
                            List l = new ArrayList();
                            l.add(tree);
                            outMap.put("roleInfoTree", l);
                        }
                    }
                }
                response.setRetMsg("成功查询");
                response.setData(outMap);
                return response;
            } else if(actionName.equals("projectStatus")){
                //传上来的VO
                ProjectStatusVO vo = (ProjectStatusVO) inMap.get("projectStatus");
                //返回状态ID
                int paraID = 0;
                //取得从页面传上来的已选的功能的ID集合
                ArrayList funList=(ArrayList)inMap.get("statusFunction");
                //id 为0代表新建
                if (vo.getProjectStatusID() == 0) {
                    // The id returned by the insert is the key used to link the selected functions
                    // to the new status.
                    paraID = dao.addProjectStatus(dbm, vo);
                    dao.addStatusFunction(dbm,funList,paraID);
                    //记录操作日志
                    String oper = "";
                    // A type outside 0, 1 and 4 leaves oper empty, so the log text then starts
                    // with only the separating spaces.
                    if(vo.getType()==0) {
                        oper = "项目群组状态";
                    }else if(vo.getType()==1) {
                        oper = "项目状态";
                    }else if(vo.getType()==4){
                        oper = "日常运作状态";
                    }

                    String desc = oper + "  " + vo.getStatusName();
                    // The log call receives the requesting user's info and the same dbm that the
                    // DAO uses.
                    BizLogger.getInstance().info("系统管理", oper, "增加状态：" + desc,request.getUserInfo(),dbm);                    
                } else {
                    //代表修改
                    paraID = dao.changeProjectStatus(dbm, vo);
                    // The DAO returns -1 for the case that the message reports. Returning here
                    // skips the function-link changes and both batches below.
                    if (paraID == -1) {
                        response.setRetMsg("不能去掉默认状态");
                        response.setFailFlag(true);
                        return response;
                    }
                    // The existing links are captured before the new ones are added. This way
                    // delStatusFunction receives only the previous links and not the ones just
                    // added.
                    List oldFunctionList=dao.getStatusFunctionList(dbm,paraID);
                    dao.addStatusFunction(dbm,funList,paraID);
                    dao.delStatusFunction(oldFunctionList);
                    //记录操作日志
                    String oper = "";
                    if(vo.getType()==0) {
                        oper = "项目群组状态";
                    }else if(vo.getType()==1) {
                        oper = "项目状态";
                    }else if(vo.getType()==4){
                        oper = "日常运作状态";
                    }

                    String desc = oper + "  " + vo.getStatusName();
                    BizLogger.getInstance().info("系统管理", oper, "修改状态：" + desc,request.getUserInfo(),dbm);                    
                    
                }
                // Statements collected by the DAO during this request run first. The component
                // statements are built only after that, and only for the saved status's own type.
                dbm.executeBatch(dao.getSqlBatch());
                List list = dao.updateFunctionComponent(dbm,vo.getType());
                dbm.executeBatch(list);
                //放入hash
                outMap = new HashMap();
                // For a new status this is the id just created; for an update it is the id that
                // changeProjectStatus returned.
                outMap.put("projectStatusID", String.valueOf(paraID));
                response.setRetMsg("成功保存/更新");
                response.setData(outMap);
                return response;
            }else if (actionName.equals("delete")) {
                //类型  para：状态群组，其他：状态
                String deltype = (String)inMap.get("delType");
                //删除的id
                int ID = Integer.parseInt(inMap.get("id").toString());
                // The status name and type are read before any delete runs, so the log entry below
                // can still describe the row. The result keys are read in upper case as "TYPE" and
                // "STATUSNAME".
                Hashtable typeHashtable = dbm.executeQueryHashtable("select statusname,type from cfg_projectstatus where projectstatusid='"+ID+"'");
                // "para" deletes a group, and no result code is checked for it. Any other non-null
                // delType deletes a single status.
                if (deltype.equals("para")) {
                    dao.delProjectType(dbm, ID);
                } else {
                    //删除某条，
                    int result = dao.delProjectStatus(dbm, ID);
                    // -1 (default status) and -2 (status in use) both return before the component
                    // rebuild and without a log entry.
                    if (result == -1) {
                        response.setRetMsg("该状态为默认状态,不能删除");
                        response.setFailFlag(true);
                        return response;
                    }else if(result == -2){
                        response.setRetMsg("该状态已被使用,不能删除");
                        response.setFailFlag(true);
                        return response;
                    }else{
                        //记录操作日志
                        String oper = "";
                        // TYPE is compared as a string, so a value other than "0", "1" or "4"
                        // leaves oper empty.
                        if(typeHashtable.get("TYPE").equals("0")) {
                            oper = "项目群组状态";
                        }else if(typeHashtable.get("TYPE").equals("1")) {
                            oper = "项目状态";
                        }else if(typeHashtable.get("TYPE").equals("4")){
                            oper = "日常运作状态";
                        }

                        String desc = oper + "  " + typeHashtable.get("STATUSNAME");
                        BizLogger.getInstance().info("系统管理", oper, "删除状态：" + desc,request.getUserInfo(),dbm);                    
                    }
                }
                // Components are rebuilt for types 0, 1 and 4, whatever type was deleted. Type 1's
                // statements come first because the other lists are appended to it. If the batch
                // fails, the catch replaces this message and sets the fail flag.
                response.setRetMsg("成功删除");
                List list = dao.updateFunctionComponent(dbm,0);
                List list1 = dao.updateFunctionComponent(dbm,1);
                list1.addAll(list);
                list1.addAll(dao.updateFunctionComponent(dbm,4));
                dbm.executeBatch(list1);
                return response;
            } else {
                // An unrecognised action returns the response without data, a message or the fail
                // flag set.
                return response;
            }


        } catch (SQLException e) {
            // This handler and the generic one below act the same way: each logs the message and
            // the exception's string form, puts the message into the response and marks it failed.
            // SQLException is listed first because it is a subclass of Exception.
            log.error("ProjectStatusService [message]"+ e.getMessage()+" [String]"+e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        }catch (Exception ex) {
            log.error("ProjectStatusService [message]"+ ex.getMessage()+" [String]"+ex.toString());
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
            return response;
        }

    }

}
