/*
 * Dispatches flow-tree screen commands by action name to handlers that read numeric ids as strings
 * from the request data. The handlers call WorkflowManager, FlowTreeDao, TasksDAO or WFconfig with
 * the inherited dbm connection and put their results into a HashMap that becomes the response
 * data. The tree is built in two stages: getJsonData produces the top-level entity rows, each with
 * parent -1, and then getFlowJsonData or quickSearch add each entity's workflow rows after it.
 * Every node goes through getJsonRow, so all nodes carry the same keys. Publish and delete report
 * their outcome as a single-quoted JSON-like string under "result", start and stop return the
 * plain word "success", and other failures are turned into a fail flag by service.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.dao.FlowTreeDao;
import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.bpm.config.vo.WorkflowBaseInfo;
import com.galnevia.bpm.config.vo.WorkflowCondition;
import com.galnevia.bpm.config.vo.WorkflowInfo;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.inf.WorkFlowException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>
 * Title:流程树界面服务类
 * </p>
 *
 * <p>
 * Description:流程树界面服务类
 * </p>
 */
public class FlowTreeService extends AbstractService {
    /**
     * Static logger shared by all instances; only publishFlowInfo writes to it, recording the
     * publish failure message.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            FlowTreeService.class.getName());

    public FlowTreeService() {
        super();
    }

    public CommandResponse service(Command paramCommand) throws CommandException {

        // The cast is unconditional and sits outside the try block, so a Command that is not a
        // CommandRequest throws ClassCastException to the caller instead of producing a failed
        // response.
        CommandRequest commandRequest = (CommandRequest) paramCommand;

        CommandResponse commandResponse = new CommandResponse();

        String actionName = commandRequest.getActionName();
        // A null or empty action name fails at once, with the same not-found message and fail flag
        // used for unknown names.
        if (actionName == null || actionName.equals("")) {
            commandResponse.setRetMsg("此命令不存在");
            commandResponse.setFailFlag(true);
            return commandResponse;
        }
        try {
            // Names are matched exactly and case-sensitively. Each handler builds and returns its
            // own response, so the commandResponse created above is returned only for unknown
            // actions or caught exceptions.
            if (actionName.equals("getFlowListNew"))
                return getFlowListNew(paramCommand); // 取得流程列表
            else if (actionName.equals("publishFlowInfo"))
                return publishFlowInfo(paramCommand); // 发布流程
            else if (actionName.equals("startUsing"))
                return startUsing(paramCommand); // 启用流程
            else if (actionName.equals("stopUsing"))
                return stopUsing(paramCommand); // 停用流程
            else if (actionName.equals("getEntityFlowVisionList"))
                return getEntityFlowVisionList(paramCommand); // 取得流程版本列表
            else if (actionName.equals("newFlow"))
                return newFlow(paramCommand); // 新建流程
            else if (actionName.equals("deleteFlow"))
                return deleteFlow(paramCommand); // 删除流程
            else if (actionName.equals("toFlowInfoPage"))
                return toFlowInfoPage(paramCommand); // 打开流程信息页
            else if (actionName.equals("quickSearch"))
                return quickSearch(paramCommand); // 流程快速搜索
            else if (actionName.equals("deleteFlowCs"))
                return deleteFlowCs(paramCommand); // 流程测试删除
            else {
                commandResponse.setRetMsg("此命令不存在");
                commandResponse.setFailFlag(true);
            }
        } catch (Exception e) {
            // Any exception from a handler ends here, including NumberFormatException from a
            // missing or non-numeric id. The message may be null, and no data map is set on this
            // response.
            commandResponse.setRetMsg(e.getMessage());
            commandResponse.setFailFlag(true);
        }

        return commandResponse;
    }

    // 打开流程信息页，仅仅返回建模的流程信息
    private CommandResponse toFlowInfoPage(Command paramCommand)
            throws Exception {
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();

        HashMap data = paramCommand.getData();

        // Request "id" is passed as the flow id and "parentid" as the entity id. Both must be
        // numeric strings. The model string returned by the workflow manager is sent back under
        // "model".
        map.put("model", getModel(Integer.parseInt((String) data.get("id")),
                Integer.parseInt((String) data.get("parentid"))));
        commandResponse.setData(map);
        return commandResponse;
    }

    // 新建流程，返回可配置流程的实体列表
    private CommandResponse newFlow(Command paramCommand) throws Exception {
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        // Ignores the request data and returns only the top-level entity rows from getJsonData, so
        // the client can choose which entity a new flow belongs to. Workflow rows are not
        // included.
        map.put("jArr", getJsonData());
        commandResponse.setData(map);
        return commandResponse;
    }

    // 流程发布
    private CommandResponse publishFlowInfo(Command paramCommand)
            throws Exception {
        HashMap data = paramCommand.getData();
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        // 对流程进行发布
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        UserInfo userInfo = ((CommandRequest) paramCommand).getUserInfo();
        try {
            // Arguments are passed in the order user id, entity id ("parentid"), flow id ("id"). A
            // non-numeric user id or request id also fails inside this try, so it is reported as a
            // publish failure rather than reaching service.
            userProfileManager.publishWorkflow(Integer.parseInt(userInfo
                    .getUserID()), Integer.parseInt((String) data
                    .get("parentid")), Integer
                    .parseInt((String) data.get("id")));
        } catch (NullPointerException e) {
            // NullPointerException is caught before the general case and answered with a fixed
            // hint about unconnected flow lines and activities, in place of its message.
            log.error("流程发布失败：" + e.getMessage());
            map.put("result",
                    "{success:false,errorMsg:'发布失败，请检查流程配置信息（可能是因为流程线与活动没有正确连接）。'}");
            commandResponse.setData(map);
            return commandResponse;
        } catch (Exception e) {
            log.error("流程发布失败：" + e.getMessage());
            // Line breaks are removed and single quotes are replaced by a full-width quote, so the
            // message cannot end the single-quoted errorMsg value of this hand-built string. A
            // null message becomes empty. For example, "bad 'x'\n" becomes bad ‘x‘.
            map.put("result","{success:false,errorMsg:'发布失败，请检查流程配置信息。错误信息为：" + (e.getMessage() == null ? "" : e.getMessage())
                            .replaceAll("\n", "")
                            .replaceAll("\r", "")
                            .replaceAll("'", "‘") + "'}");
            commandResponse.setData(map);
            return commandResponse;
        }
        // Success is reported only when publishWorkflow returned without throwing.
        map.put("result", "{success:true}");
        commandResponse.setData(map);
        return commandResponse;
    }

    // 启用流程
    private CommandResponse startUsing(Command paramCommand) throws Exception {
        HashMap data = paramCommand.getData();
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        UserInfo userInfo = ((CommandRequest) paramCommand).getUserInfo();
        // Nothing is caught here, so a failure reaches service and comes back as a fail flag.
        // Unlike publish and delete, a successful call puts the plain word "success" under
        // "result".
        userProfileManager.startFlow(Integer.parseInt(userInfo.getUserID()),
                Integer.parseInt((String) data.get("parentid")), Integer
                        .parseInt((String) data.get("id")));
        // 更新结果
        map.put("result", "success");
        commandResponse.setData(map);
        return commandResponse;
    }

    // 删除流程
    private CommandResponse deleteFlow(Command paramCommand) throws Exception {
        HashMap data = paramCommand.getData();
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        UserInfo userInfo = ((CommandRequest) paramCommand).getUserInfo();

        // Only WorkFlowException is caught locally; parse errors and other exceptions propagate to
        // service.
        try{
            // The workflow and, once it may be deleted, its message settings are removed. A
            // WorkFlowException is reported as "already run, cannot delete" instead of being
            // thrown.
            userProfileManager.delWorkflow(Integer.parseInt((String) data
                    .get("parentid")), Integer.parseInt((String) data
                    .get("id")));
            map.put("result", "{success:true}");
        }catch (WorkFlowException e) {
            map.put("result","{success:false,errorMsg:'此流程已运行过，不能删除'}");
        }
        commandResponse.setData(map);
        return commandResponse;
    }

    // 测试状态下删除流程
    private CommandResponse deleteFlowCs(Command paramCommand)
            throws Exception {
        HashMap data = paramCommand.getData();
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        UserInfo userInfo = ((CommandRequest) paramCommand).getUserInfo();

        // 删除对应数据
        WFconfig wFconfig = new WFconfig();
        try{
            // The steps run in order: WFconfig.deleteflowconfig with the flow id only, then
            // delWorkflowForTest with the entity id and flow id. A WorkFlowException from either
            // step gives the same cannot-delete result.
            wFconfig.deleteflowconfig(Integer
                    .parseInt((String) data.get("id")),dbm);
            userProfileManager.delWorkflowForTest(Integer.parseInt((String) data
                    .get("parentid")), Integer.parseInt((String) data
                    .get("id")));
            map.put("result", "{success:true}");
        }catch (WorkFlowException e) {
            map.put("result","{success:false,errorMsg:'此流程已运行过，不能删除'}");
        }
        commandResponse.setData(map);
        return commandResponse;
    }

    // 停用流程
    private CommandResponse stopUsing(Command paramCommand) throws Exception {
        HashMap data = paramCommand.getData();
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        UserInfo userInfo = ((CommandRequest) paramCommand).getUserInfo();
        // Mirrors startUsing with the same argument order of user id, entity id, flow id. Failures
        // propagate to service, and success is reported as the plain word "success".
        userProfileManager.stopFlow(Integer.parseInt(userInfo.getUserID()),
                Integer.parseInt((String) data.get("parentid")), Integer
                        .parseInt((String) data.get("id")));
        // 更新结果
        map.put("result", "success");
        commandResponse.setData(map);
        return commandResponse;
    }

    // 取得流程版本列表
    private CommandResponse getEntityFlowVisionList(Command paramCommand)
            throws Exception {
        HashMap data = paramCommand.getData();
        JSONArray jArr = new JSONArray();
        HashMap map = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        UserInfo userInfo = ((CommandRequest) paramCommand).getUserInfo();
        // Request "id" is used only to look up a flow code. The versions listed are those of the
        // entity given by "parent" that share that code. This handler reads "parent", while the
        // other handlers read "parentid".
        String flowCode = getFlowCode(Integer.parseInt((String) data.get("id")));

        List wfList = userProfileManager.getWorkflowList(Integer
                .parseInt((String) data.get("parent")), flowCode);

        // A null or empty version list gives an empty jArr rather than a failure.
        if (wfList != null && wfList.size() > 0) {
            for (int i = 0; i < wfList.size(); i++) {
                WorkflowBaseInfo workflowBaseInfo = ((WorkflowInfo) wfList
                        .get(i)).info;
                WorkflowCondition workflowCondition = ((WorkflowInfo) wfList
                        .get(i)).cond;
                JSONObject jo = new JSONObject();
                // These rows use the keys id and parent rather than getJsonRow's _id and _parent,
                // and "vision" holds the flow version. The icon is looked up by flow id.
                jo.element("id", workflowBaseInfo.flowid);
                jo.element("name", workflowBaseInfo.flowname);
                jo.element("img", EntityUtils
                        .getCfgEntityIcon(workflowBaseInfo.flowid));
                jo.element("parent", workflowBaseInfo.entityid);
                jo.element("vision", workflowBaseInfo.flowver);
                jo.element("date", workflowBaseInfo.publishDate);
                jo.element("status", workflowBaseInfo.status);
                jo.element("publishUser", workflowBaseInfo.publishuser);
                jo.element("description", workflowBaseInfo.description);
                jo.element("flowcode", workflowBaseInfo.flowcode);
                jArr.add(jo);
            }
        }
        map.put("jArr", jArr);
        commandResponse.setData(map);
        return commandResponse;
    }

    // 取得流程列表
    private CommandResponse getFlowListNew(Command paramCommand)
            throws Exception {
        CommandResponse commandResponse = new CommandResponse();
        HashMap map = new HashMap();
        commandResponse.setData(map);
        try {
            // Builds the whole tree: the entity rows first, then each entity expanded with its
            // workflows. An exception has its stack trace printed and is rethrown, so service
            // still reports it as a failure.
            map.put("jArr", getFlowJsonData(getJsonData()));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return commandResponse;

    }

    // 流程快速搜索
    private CommandResponse quickSearch(Command paramCommand)
            throws Exception {
        CommandResponse commandResponse = new CommandResponse();
        HashMap map = new HashMap();
        HashMap data = paramCommand.getData();
        // The search text is passed unchanged to getWorkflowListBySearch and may be null; matching
        // is done entirely by the workflow manager.
        String searchName = (String) data.get("searchName"); // 条件
        JSONArray jArr = new JSONArray();
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        try {
            // The entity rows are rebuilt on every search. An entity row is added only when at
            // least one of its workflows matches, and its matches follow it, so entities without
            // matches are dropped. Unlike getFlowJsonData, the entity's _is_leaf keeps the false
            // value set by getJsonRow.
            JSONArray objList = getJsonData();
            for (int i = 0; i < objList.size(); i++) {
                JSONObject jo = (JSONObject) objList.get(i);
                List workflowSumList = userProfileManager
                        .getWorkflowListBySearch(jo.getInt("_id"),
                                searchName);
                if (workflowSumList != null && workflowSumList.size() > 0) {
                    jArr.add(jo);
                    for (int j = 0; j < workflowSumList.size(); j++) {
                        WorkflowBaseInfo workflowBaseInfo = ((WorkflowInfo) workflowSumList
                                .get(j)).info;
                        WorkflowCondition workflowCondition = ((WorkflowInfo) workflowSumList
                                .get(j)).cond;
                        // Each workflow row uses its flow id as _id and its entity id as _parent,
                        // and is marked as a leaf. The department name costs one FlowTreeDao
                        // lookup per workflow.
                        getJsonRow(
                                jArr,
                                workflowBaseInfo.flowname,
                                workflowBaseInfo.flowid,
                                workflowBaseInfo.entityid,
                                true,
                                workflowBaseInfo.flowver,
                                workflowBaseInfo.publishDate,
                                getDeptName(workflowCondition.departmentid),
                                workflowBaseInfo.description,
                                workflowBaseInfo.status,
                                workflowBaseInfo.flowcode);
                    }
                }
            }
            map.put("jArr", jArr);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        commandResponse.setData(map);
        return commandResponse;

    }

    /**
     * 取得实体流程记录
     *
     * @param jArr
     *            JSONArray
     * @return JSONArray
     * @throws Exception
     */
    private JSONArray getFlowJsonData(JSONArray jArr) throws Exception {


        // Walks the entity rows in order and builds a flat array in which each entity is followed
        // directly by its workflows. For example, entity 1 with workflows A and B yields [entity 1
        // (_is_leaf false), A, B], while an entity with no workflows is kept and marked as a leaf.
        JSONArray mJArr = new JSONArray();
        JSONObject jObj = null;
        List workflowSumList = null;
        WorkflowManager userProfileManager = new WorkflowManager(dbm);

        for (int i = 0; i < jArr.size(); i++) {
            jObj = (JSONObject) jArr.get(i);
            // The cast to Integer holds because getJsonRow stores _id through JSONObject.element
            // with an int, which json-lib keeps boxed as an Integer.
            workflowSumList = userProfileManager.getWorkflowSumList((Integer) jObj
                    .get("_id"));

            if(workflowSumList != null && workflowSumList.size()>0){
                // The entity objects from the input array are changed in place before they are
                // added to the new array.
                jObj.element("_is_leaf",false);
                mJArr.add(jObj);
                for (int j = 0; j < workflowSumList.size(); j++) {
                    WorkflowBaseInfo workflowBaseInfo = ((WorkflowInfo) workflowSumList
                            .get(j)).info;
                    WorkflowCondition workflowCondition = ((WorkflowInfo) workflowSumList
                            .get(j)).cond;
                    getJsonRow(mJArr, workflowBaseInfo.flowname,
                            workflowBaseInfo.flowid, workflowBaseInfo.entityid, true,
                            workflowBaseInfo.flowver,
                            workflowBaseInfo.publishDate,
                            getDeptName(workflowCondition.departmentid),
                            workflowBaseInfo.description, workflowBaseInfo.status,
                            workflowBaseInfo.flowcode);
                }
            }else{
                jObj.element("_is_leaf",true);
                mJArr.add(jObj);
            }
        }
        return mJArr;
    }

    // 取得流程记录
    private JSONArray getJsonData() throws Exception {
        // Builds the top-level entity rows. Each has parent -1, is not a leaf, and has blank
        // version, date, department, description and flow code, with status 0.
        JSONArray jArr = new JSONArray();
        TasksDAO tasksDAO = new TasksDAO();

        // Both DAO queries run before the platform check, so task types are fetched even when the
        // fixed rows below are skipped.
        List tsTypeVOs = tasksDAO.getTasksView(dbm);
        Vector flowResult = tasksDAO.getSimpleObject(dbm);

        // The fixed rows with fixed entity ids appear only when PlatformUtils.isVPAccess() is
        // true. Within that block, the contract-related rows also require hasContractModule, and
        // the document row requires global_high_doc.
        if (PlatformUtils.isVPAccess()) {
            getJsonRow(jArr, "项目群组", 0, -1, false, "", "", "", "", 0, "");

            getJsonRow(jArr, "项目", 1, -1, false, "", "", "", "", 0, "");
            if(GlobalVariable.hasContractModule()){
                //Contract
                getJsonRow(jArr, "合同", 9, -1, false, "", "", "", "", 0, "");
                getJsonRow(jArr, "预算明细", 45, -1, false, "",
                        "", "", "", 0, "");
                getJsonRow(jArr, "费用明细", 46, -1, false, "",
                        "", "", "", 0, "");
            }



            // HP Phase
            getJsonRow(jArr, "高层计划-阶段", 21, -1, false, "", "", "",
                    "", 0, "");

            // HP Milestone
            getJsonRow(jArr, "高层计划-里程碑", 23, -1, false, "", "", "",
                    "", 0, "");
            getJsonRow(jArr, "高层计划-交付物", 22, -1, false, "", "", "",
                    "", 0, "");
            if(GlobalVariable.global_high_doc){
                getJsonRow(jArr, "文档", 41, -1, false, "", "", "", "", 0, "");
            }

            // HP Activity
            getJsonRow(jArr, "高层计划-活动", 24, -1, false, "", "", "", "", 0,
                    "");

            getJsonRow(jArr, "WBS元素", 31, -1, false, "", "", "", "", 0, "");

            // TS TYPE List
            for (int i = 0; i < tsTypeVOs.size(); i++) {
                TSTypeVO tsTypeVO = (TSTypeVO) tsTypeVOs.get(i);
                // Only task types whose flag is 1 are listed. Each row uses the task type id as
                // its entity id and gets a prefix before the type name.
                if (tsTypeVO.getFlag() == 1) {
                    getJsonRow(jArr, "任务单-" + tsTypeVO.getTsname(), tsTypeVO
                            .getTstypeid(), -1, false, "", "", "", "", 0, "");
                }
            }
        }
        // Rows from getSimpleObject are added whatever the platform check gives. Each Hashtable is
        // read with the upper-case keys DISPLAYNAME and ENTITYID. A missing key throws
        // NullPointerException, and an ENTITYID that is not an integer throws
        // NumberFormatException.
        if (flowResult != null) {
            for (int i = 0; i < flowResult.size(); i++) {

                Hashtable simpleobject = (Hashtable) flowResult.get(i);
                getJsonRow(jArr, simpleobject.get("displayname".toUpperCase())
                        .toString(), Integer.parseInt(simpleobject.get(
                        "entityid".toUpperCase()).toString()), -1, false, "",
                        "", "", "", 0, "");

            }
        }
        return jArr;
    }

    /**
     * 存放Json格式的资源
     *
     * @param jsonArray
     * @param name
     * @param id
     * @param pid
     * @param leaf
     * @param vision
     * @param date
     * @param departmentname
     * @param description
     * @param status
     * @param flowcode
     */
    private void getJsonRow(JSONArray jsonArray, String name, int id, int pid,
            boolean leaf, String vision, String date, String departmentname,
            String description, int status, String flowcode) {
        // Every tree node, whether entity or workflow, gets the same eleven keys. The icon is
        // looked up from id, which is the entity id for entity rows and the flow id for workflow
        // rows.
        JSONObject jo = new JSONObject();
        jo.element("_id", id);
        jo.element("_parent", pid);
        jo.element("_is_leaf", leaf);
        jo.element("name", name);
        jo.element("img", EntityUtils.getCfgEntityIcon(id));
        jo.element("vision", vision);
        jo.element("date", date);
        // The department name is stored under the key "adept", which the workflow rows fill from
        // getDeptName.
        jo.element("adept", departmentname);
        jo.element("description", description);
        jo.element("status", status);
        jo.element("flowcode", flowcode);
        jsonArray.add(jo);
    }

    /**
     * 将实体的流程记录加入列表，返回是否存在流程记录
     * @param jArr
     * @param jObj
     * @param id
     * @return
     * @throws Exception
     */
    private boolean getJsonList(JSONArray jArr, JSONObject jObj, int id)
        throws Exception {
      // Adds the workflow rows of the given entity id to jArr using the same row layout as
      // getFlowJsonData. It returns true only when at least one row was added; a null or empty
      // list returns false and adds nothing.
      boolean result = false;
      List workflowSumList = null;
      WorkflowManager userProfileManager = new WorkflowManager(dbm);
      workflowSumList = userProfileManager.getWorkflowSumList(id);

      if (workflowSumList != null && workflowSumList.size() > 0) {
        for (int j = 0; j < workflowSumList.size(); j++) {
          WorkflowBaseInfo workflowBaseInfo = ((WorkflowInfo)
                                               workflowSumList.get(j)).info;
          WorkflowCondition workflowCondition = ((WorkflowInfo)
              workflowSumList.get(j)).cond;
          getJsonRow(jArr, workflowBaseInfo.flowname,
                     workflowBaseInfo.flowid, workflowBaseInfo.entityid,
                     true,
                     workflowBaseInfo.flowver, workflowBaseInfo.publishDate,
                     getDeptName(workflowCondition.departmentid),
                     workflowBaseInfo.description, workflowBaseInfo.status,workflowBaseInfo.flowcode);
        }
        result = true;
      }
      return result;
    }

    private String getDeptName(int deptid) throws Exception {
        // Creates a new FlowTreeDao on each call and looks up the department name through the
        // inherited dbm connection.
        FlowTreeDao flowTree = new FlowTreeDao();
        return flowTree.getDeptName(dbm, deptid);
    }

    /**
     * The parameters are taken as flow id then entity id, and are passed to getEngWorkflow in the
     * order entity id, flow id.
     */
    private String getModel(int flowID, int entityID) throws Exception {
        WorkflowManager userProfileManager = new WorkflowManager(dbm);
        return userProfileManager.getEngWorkflow(entityID, flowID);
    }
    /**
     * Looks up the flow code for a flow id through FlowTreeDao; getEntityFlowVisionList uses it to
     * group the versions of one flow.
     */
    private String getFlowCode(int id) throws Exception {
        FlowTreeDao flowtreedao = new FlowTreeDao();
        return flowtreedao.getFlowCode(dbm, id);
    }
}
