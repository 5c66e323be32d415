/*
 * Handles workflow-configuration requests by branching on the request's action name, so each call
 * runs exactly one branch. The branches create and edit flows, steps, step access rights, step
 * time limits and flow message templates. Each branch reads string fields from the request data
 * map and parses them. It then either calls WorkflowManager (and FlowMap for new flows) or builds
 * SQL that runs through the inherited dbm. Results go into a fresh HashMap, which becomes the
 * response data. Any exception in a branch becomes a failed response carrying its message, and two
 * static helpers make values safe to concatenate into SQL text.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.bpm.config.vo.WStepAccess;
import com.galnevia.bpm.config.vo.WStepBaseInfo;
import com.galnevia.bpm.config.vo.WStepLimit;
import com.galnevia.bpm.config.vo.WorkflowInfo;
import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.workflow.util.VPObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Command handler that relies on the dbm database helper inherited from AbstractService, and keeps
 * no state of its own between calls.
 */
public class Workflowinfoservice extends AbstractService {

    // 转义SQL字符串常量中的单引号
    private static String sqlText(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
        // becomes O''Neil; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    // 将逗号分隔的id列表规范为纯数字列表
    private static String sqlIdList(String value) {
        // Rebuilds a comma-separated id list from parsed numbers, so only numeric tokens reach the
        // SQL text; an empty input gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String part : value.split(",")) {
            String t = part.trim();
            // Blank pieces are skipped, so " 12, ,7," becomes "12,7" rather than failing on the
            // empty tokens.
            if (t.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Appending the parsed long instead of the raw token normalises values, e.g. "007"
            // becomes "7", and any non-numeric token throws NumberFormatException, which the
            // caller's catch turns into a failed response.
            sb.append(Long.parseLong(t));
        }
        return sb.toString();
    }

    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String strCmdName = request.getActionName();
        // The manager, flow map and value objects are created once per call before dispatch; the
        // branches that need si, wfinfo, wfStepAccess or wfStepLimit fill these blank instances
        // instead of creating their own.
        WorkflowManager wfm = new WorkflowManager(dbm);
        FlowMap fm = new FlowMap(dbm);
        WStepBaseInfo si = new WStepBaseInfo();// 流程步骤基本信息
        WorkflowInfo wfinfo = new WorkflowInfo();
        WStepAccess wfStepAccess = new WStepAccess(); // 流程步骤权限vo
        WStepLimit wfStepLimit = new WStepLimit(); // 流程步骤限制vo

        HashMap hData = request.getData();
        // A null name sets the failure here and skips the try block; an empty name also gets here
        // but then matches no action, so the final else sets the same failure again.
        if (strCmdName == null || strCmdName.equals("")) {
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
        }
        if (strCmdName != null) {
            try {
                if (strCmdName.equals("newworkiteminfo")) {// 储存新流程信息
                    HashMap hs = new HashMap();
                    // Every Integer.parseInt on a data field throws when the key is missing or
                    // non-numeric, and the outer catch reports that as a failed response.
                    int userid = Integer.parseInt((String) hData.get("userID"));
                    int objecttype = Integer.parseInt((String) hData.get("objecttype"));// 对象类型id
                    String flowname = (String) hData.get("flowname");
                    String flowcode = (String) hData.get("flowcode");
                    String description = (String) hData.get("description");
                    // newWorkflow supplies a workflow object for the object type, and its name,
                    // code and description are then overwritten from the request with an empty
                    // version string.
                    WorkflowInfo workflow = wfm.newWorkflow(objecttype);
                    workflow.info.flowname = flowname;
                    workflow.info.flowcode = flowcode;
                    workflow.info.description = description;
                    workflow.info.flowver = "";
                    int newflowid = 0;
                    // The flow must be stored first because toEngFlow needs the new flow id to
                    // produce the engine model id, and both ids are returned to the caller.
                    newflowid = wfm.addWorkflow(workflow, userid);
                    String modelId = fm.toEngFlow(newflowid);
                    hs.put("flowid", newflowid);
                    hs.put("modelId", modelId);
                    response.setData(hs);
                } else if (strCmdName.equals("getflowstepinfo")) {

                    HashMap hs = new HashMap();
                    String shapeid = (String) hData.get("shapeid");
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    int stepid = Integer.parseInt(request.getUserInfo().getUserID());
                    int shapeType = Integer.parseInt((String) hData.get("shapetype"));
                    // Shape types 1 and 2 get a bare step object that carries only the flow id,
                    // with check "1"; every other shape type loads the stored step from the
                    // manager, with check "2".
                    if (("1").equals(shapeType + "") || ("2").equals(shapeType + "")) {
                        si.flowid = flowid;
                        hs.put("wstepbaseInfo", si);
                        hs.put("check", "1");
                    } else {
                        hs.put("wstepbaseInfo", wfm.getWFStep(flowid, stepid, shapeid, shapeType));
                        hs.put("check", "2");
                    }
                    response.setData(hs);

                } else if (strCmdName.equals("newwfsinfo")) {
                    // 保存步骤信息
                    HashMap hs = new HashMap();
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    String shapeid = (String) hData.get("shapeid");
                    int userid = Integer.parseInt((String) hData.get("userID"));
                    int stepid = Integer.parseInt((String) hData.get("stepid"));// 步骤id,如果有步骤id就是更新
                    int newtypeid;
                    String description = "";
                    // A step id of 0 means a new step, so the base object comes from
                    // newWFStep(flowid); otherwise the blank si receives the given step id and
                    // addWFStep is still the call that saves it.
                    if (stepid == 0) {
                        si = wfm.newWFStep(flowid);
                        si.stepname = (String) hData.get("stepname");
                        si.stepcode = (String) hData.get("stepcode");
                        int steptype = Integer.parseInt((String) hData.get("shapetype"));
                        si.steptype = steptype;
                        description = (String) hData.get("description");
                        si.description = description;

                    } else {
                        si.stepid = stepid;
                        si.stepname = (String) hData.get("stepname");
                        si.stepcode = (String) hData.get("stepcode");
                        int steptype = Integer.parseInt((String) hData.get("shapetype"));
                        si.steptype = steptype;
                        description = (String) hData.get("description");
                        si.description = description;
                    }

                    // The returned id is wrapped in single quotes for the client, e.g. 42 is sent
                    // as the string '42'.
                    newtypeid = wfm.addWFStep(si, userid, shapeid);
                    hs.put("newtypeid", "'" + newtypeid + "'");
                    response.setData(hs);
                } else if (strCmdName.equals("updatewfsinfo")) {
                    HashMap hs = new HashMap();
                    int userid = Integer.parseInt((String) hData.get("userID"));
                    String description = "";
                    // Unlike newwfsinfo, this branch always updates an existing step identified by
                    // flowid and stepid, and it echoes that step id back in the same quoted form.
                    si.flowid = Integer.parseInt((String) hData.get("flowid"));
                    si.stepid = Integer.parseInt((String) hData.get("stepid"));// 步骤id,如果有步骤id就是更新
                    si.stepname = (String) hData.get("stepname");
                    si.stepcode = (String) hData.get("stepcode");
                    int steptype = Integer.parseInt((String) hData.get("shapetype"));
                    si.steptype = steptype;
                    description = (String) hData.get("description");
                    si.description = description;
                    wfm.uptWFStep(si, userid);
                    hs.put("newtypeid", "'" + si.stepid + "'");
                    response.setData(hs);
                } else if (strCmdName.equals("getflowinfo")) {
                    // 获取流程信息
                    HashMap hs = new HashMap();
                    // Loads the workflow together with the entity display name, the department
                    // name and the entity's object type and status lists, so the client gets
                    // everything in one response.
                    int eid = Integer.parseInt((String) hData.get("entityid"));
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    WorkflowInfo wf = wfm.getWorkflow(eid, flowid);
                    String typesql = wf.cond.objtype, statsql = wf.cond.objstat;
                    String sname = "select displayname from entity_info where delflag=0 and entityid=" + eid;
                    String objectname = dbm.executeQueryString(sname);
                    String departmentname = "";
                    // A department id of 0 means no department, so no lookup runs and
                    // departmentname stays an empty string.
                    if (wf.cond.departmentid != 0) {
                        String dList = "select departmentname from dpt_department where delflag=0 and departmentid=" + wf.cond.departmentid;
                        departmentname = dbm.executeQueryString(dList);
                    }
                    // 对象类型和状态
                    VPObjectUtil vpu = new VPObjectUtil();
                    List typelist = vpu.getObjectTypeList(dbm, eid);
                    List statlist = vpu.getObjectStatList(dbm, eid);

                    hs.put("objectname", objectname);
                    hs.put("departmentname", departmentname);
                    hs.put("flowvo", wf);
                    hs.put("typelist", typelist);
                    hs.put("statlist", statlist);
                    response.setData(hs);
                } else if (strCmdName.equals("uptflowinfo")) {
                    // 修改流程信息
                    HashMap hs = new HashMap();
                    int userid = Integer.parseInt((String) hData.get("userID"));
                    int eid = Integer.parseInt((String) hData.get("entityid"));
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    String flowname = (String) hData.get("flowname");
                    String flowcode = (String) hData.get("flowcode");
                    String description = (String) hData.get("description");
                    int repeat = Integer.parseInt((String) hData.get("repeat"));// 是否允许重复流转
                    int departmentid = 0;
                    // An empty departmentid string maps to 0, meaning no department; a missing key
                    // throws and is reported through the catch.
                    if (!((String) hData.get("departmentid")).equals("")) {
                        departmentid = Integer.parseInt((String) hData.get("departmentid"));
                    }
                    String xtemp = (String) hData.get("xtemp"), ytemp = (String) hData.get("ytemp");
                    // xtemp and ytemp arrive with a trailing separator that is cut off, e.g.
                    // "3,5," becomes "3,5", and an empty value is left as it is.
                    if (xtemp.length() > 0) {
                        xtemp = xtemp.substring(0, xtemp.length() - 1);
                    }
                    if (ytemp.length() > 0) {
                        ytemp = ytemp.substring(0, ytemp.length() - 1);
                    }
                    // Only these fields of the blank wfinfo are filled before the update; this
                    // branch puts no data on the response.
                    wfinfo.info.entityid = eid;
                    wfinfo.info.description = description;
                    wfinfo.info.flowcode = flowcode;
                    wfinfo.info.flowid = flowid;
                    wfinfo.info.flowname = flowname;
                    wfinfo.cond.departmentid = departmentid;
                    wfinfo.cond.objstat = ytemp;
                    wfinfo.cond.objtype = xtemp;
                    wfinfo.cond.repeat = repeat;
                    wfm.uptWorkflow(wfinfo, userid);

                } else if (strCmdName.equals("getflowstepaccess")) {
                    // 获取流程步骤权限
                    HashMap hs = new HashMap();
                    int stepid = Integer.parseInt((String) hData.get("stepid"));
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    String shapeid = (String) hData.get("shapeid");
                    String eid = (String) hData.get("entityid");
                    // Reads the step's stored access settings; the domainid and flag lists taken
                    // from it are not used further in this branch.
                    WStepAccess wfsa = wfm.getWFStepAccess(flowid, stepid);
                    List<Integer> domainid = wfsa.domainid;
                    List<Integer> flag = wfsa.flag;
                    String rightSql = "";
                    String domain = "";
                    String componentsql = "";
                    String enityId = eid;
                    // Entity ids of 500 and above all share one set of form domains, so e.g. "512"
                    // is queried as "500"; a non-numeric id throws before any query runs.
                    if (eid != null && eid.length() > 0 && Integer.parseInt(eid) >= 500) {
                        enityId = "500"; // 自定义对象权限全部一样
                    }
                    // Lists the entity's form domains in sequence order, excluding three domain
                    // ids, with a constant parent id of 0. A subquery adds each domain's stored
                    // flag for this flow and step as flowflag, taken from the row with accessid
                    // '-1' and accesstype '0'.
                    rightSql = "select a.*,0 parentdomainid,(select flag from cfg_wfstep_access where flowid=" + flowid + " " + "and stepid=" + stepid
                            + " and domainid=a.domainid " + "and accessid='-1' and accesstype='0') flowflag " + "from form_domain a "
                            + "where a.objectid=" + enityId + " and domainid not in (410008,70304,70404) " + "order by a.sequencekey asc";
                    // Aliases component columns to the same names as the form-domain query
                    // (domainname, domainid, parentdomainid, flowflag), so either result has the
                    // same row shape for the client.
                    domain = "a.componentname domainname,a.componentid domainid,a.parentcomponentid parentdomainid,(select flag from cfg_wfstep_access where flowid="
                            + flowid + " " + "and stepid=" + stepid + " and domainid=a.componentid " + "and accessid='-1' and accesstype='0') flowflag ";
                    // The fragment ends at "componenttype=", so each componentType below must
                    // start with the type number and may append further conditions.
                    componentsql = "from org_functioncomponent a " + "where a.delflag=0 and a.componenttype=";
                    // The form-domain query runs for every entity, but its rows are used only when
                    // the entity is not one of the five handled by the component tree.
                    Vector vRes = dbm.executeQueryVector3(rightSql);
                    Vector componentVector = new Vector(); // 功能组件数据集合
                    String componentType = "";
                    // Entities 9, 0, 1, 3 and 4 take their access items from the
                    // function-component tree instead of form domains, e.g. entity "3" queries
                    // componenttype=9 with no extra filter.
                    if (eid != null && (eid.equals("9") || eid.equals("0") || eid.equals("1") || eid.equals("3") || eid.equals("4"))) {
                        if (eid.equals("9")) {
                            componentType = "7 and (ComponentID=701  or parentcomponentid=701) and  ComponentID != 70104 ";
                        }
                        if (eid.equals("1")) {
                            componentType = "4 and componentid not like '415__' and componentid not in (415,407,41301) ";
                        }
                        if (eid.equals("3")) {
                            componentType = "9";
                        }
                        if (eid.equals("4")) {
                            componentType = "10 and componentid not like '1015__' and componentid!=1015 ";
                        }
                        if (eid.equals("0")) {
                            componentType = "3 and componentid not like '308__' and componentid not in (308,306,30701) ";
                        }
                        // Loads the top-level components (parentcomponentid=0); the two nested
                        // levels below repeat the same query with the current row's id as parent,
                        // giving at most three levels.
                        Vector vRes1 = dbm.executeQueryVector3("select " + domain + componentsql + componentType + " and a.parentcomponentid=0 "
                                + " order by sequencekey");
                        if (vRes1 != null && vRes1.size() != 0) {
                            for (int i = 0; i < vRes1.size(); i++) {
                                Hashtable hshRow = (Hashtable) vRes1.get(i);
                                // Row keys are upper-case, as the later lookup of "DOMAINID"
                                // shows, so the lower-case name is converted before reading.
                                String id1 = (String) hshRow.get("domainid".toUpperCase()); // 主线id
                                // A top-level row is kept when its id is in global_componentid or
                                // is absent from global_allcomponentid, and its children are
                                // queried only for kept rows.
                                if (GlobalVariable.global_componentid.contains(id1) || !GlobalVariable.global_allcomponentid.contains(hshRow.get("DOMAINID") .toString())) {
                                    // Each row is added before its children are loaded, so
                                    // componentVector lists the tree depth-first: a parent, then
                                    // its children, each followed by its grandchildren.
                                    componentVector.add(hshRow);
                                    Vector vRes2 = new Vector();
                                    vRes2 = dbm.executeQueryVector3("select " + domain + componentsql + componentType + " and a.parentcomponentid=" + id1
                                            + " order by sequencekey");
                                    if (vRes2 != null && vRes2.size() != 0) {
                                        for (int j = 0; j < vRes2.size(); j++) {
                                            Hashtable hshRow1 = (Hashtable) vRes2.get(j);
                                            String id2 = (String) hshRow1.get("domainid".toUpperCase());
                                            // The second and third levels keep a row when its own
                                            // id is in global_componentid or when the top-level
                                            // row's id (hshRow) is absent from
                                            // global_allcomponentid.
                                            if (GlobalVariable.global_componentid.contains(id2) || !GlobalVariable.global_allcomponentid.contains(hshRow.get("DOMAINID") .toString())) {
                                                componentVector.add(hshRow1);
                                                Vector vRes3 = new Vector();
                                                vRes3 = dbm.executeQueryVector3("select " + domain + componentsql + componentType + " and a.parentcomponentid=" + id2
                                                        + " order by sequencekey");
                                                if (vRes3 != null && vRes3.size() != 0) {
                                                    for (int k = 0; k < vRes3.size(); k++) {
                                                        Hashtable hshRow2 = (Hashtable) vRes3.get(k);
                                                        String id3 = (String) hshRow2.get("domainid".toUpperCase());
                                                        if (GlobalVariable.global_componentid.contains(id3) || !GlobalVariable.global_allcomponentid.contains(hshRow.get("DOMAINID") .toString())) {
                                                            componentVector.add(hshRow2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // For all other entities the form-domain rows are returned unchanged.
                        componentVector = vRes;
                    }
                    String sname = "select displayname from entity_info where delflag=0 and entityid=" + eid;
                    String objectname = dbm.executeQueryString(sname);
                    // Besides the access rows, the response echoes flowid, stepid and shapeid so
                    // the client can post its changes back to uptflowaccess.
                    hs.put("obj", componentVector);
                    hs.put("objectname", objectname);
                    hs.put("flowid", flowid);
                    hs.put("stepid", stepid);
                    hs.put("shapeid", shapeid);
                    response.setData(hs);
                } else if (strCmdName.equals("uptflowaccess")) {
                    HashMap hs = new HashMap();
                    int userid = Integer.parseInt((String) hData.get("userID"));
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    int stepid = Integer.parseInt((String) hData.get("stepid"));
                    String xtemp = (String) hData.get("xtemp"), ytemp = (String) hData.get("ytemp");
                    List<Integer> domainid = new ArrayList<Integer>();
                    List<Integer> flag = new ArrayList<Integer>();
                    // xtemp holds domain ids and ytemp the matching flags, each with a trailing
                    // comma that is cut before parsing, e.g. "410001,410002," gives [410001,
                    // 410002]; the two lists are built in the same order.
                    if (xtemp.length() > 0) {
                        String[] tempx = xtemp.substring(0, xtemp.length() - 1).split(",");
                        for (String string : tempx) {
                            domainid.add(Integer.parseInt(string));
                        }
                    }
                    if (ytemp.length() > 0) {
                        String[] tempy = ytemp.substring(0, ytemp.length() - 1).split(",");
                        for (String string : tempy) {
                            flag.add(Integer.parseInt(string));
                        }
                    }
                    int newstepid = 0;
                    String shapeid = (String) hData.get("shapeid");
                    // A step id of 0 creates the step's access record through addWFStepAccess with
                    // the shape id and returns the new step id; otherwise the existing step is
                    // updated and its own id is echoed back.
                    if (stepid == 0) {
                        wfStepAccess.domainid = domainid;
                        wfStepAccess.flag = flag;
                        wfStepAccess.flowid = flowid;
                        newstepid = wfm.addWFStepAccess(wfStepAccess, userid, shapeid);
                        hs.put("newstepid", "'" + newstepid + "'");
                    } else {
                        wfStepAccess.domainid = domainid;
                        wfStepAccess.flag = flag;
                        wfStepAccess.stepid = stepid;
                        wfStepAccess.flowid = flowid;
                        wfm.uptWFStepAccess(wfStepAccess, userid);
                        hs.put("newstepid", "'" + stepid + "'");
                    }
                    response.setData(hs);
                } else if (strCmdName.equals("uptflowsteplimit")) {
                    HashMap hs = new HashMap();
                    int userid = Integer.parseInt((String) hData.get("userID"));
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    int stepid = Integer.parseInt((String) hData.get("stepid"));
                    int limitflag = Integer.parseInt((String) hData.get("limitflagstr"));
                    int infoflag = Integer.parseInt((String) hData.get("infoflagstr"));
                    int limitnum = Integer.parseInt((String) hData.get("timenamestr"));
                    int limittype = Integer.parseInt((String) hData.get("day_hourstr"));// 小时或天
                    int infoflaglist = Integer.parseInt((String) hData.get("infoflagliststr"));
                    String xtemp = (String) hData.get("xtemp"), ytemp = (String) hData.get("ytemp");
                    if (xtemp.length() > 0) {
                        xtemp = xtemp.substring(0, xtemp.length() - 1);
                    }
                    if (ytemp.length() > 0) {
                        ytemp = ytemp.substring(0, ytemp.length() - 1);
                    }
                    int newstepid = 0;
                    String shapeid = (String) hData.get("shapeid");
                    String infomode = "";
                    // Builds infomode as "0:" plus xtemp when infoflag is 1 and "1:" plus ytemp
                    // when infoflaglist is 1, joined by ";" when both apply. For example, xtemp
                    // "a,b," and ytemp "7,9," give "0:a,b;1:7,9", and with neither flag set it
                    // stays empty.
                    if (infoflag == 1) {
                        infomode += "0:" + xtemp;
                    }
                    if (infoflag == 1 && infoflaglist == 1) {
                        infomode += ";";
                    }
                    if (infoflaglist == 1) {
                        infomode += "1:" + ytemp;
                    }
                    // Non-positive step ids create the limit record through addWFStepLimit, which
                    // returns the new step id; positive ids update the existing step. Both paths
                    // copy the same fields, but only the update path sets stepid.
                    if (stepid <= 0) {
                        wfStepLimit.flowid = flowid;
                        wfStepLimit.infoflag = infoflag;
                        wfStepLimit.infomode = infomode;
                        wfStepLimit.limitflag = limitflag;
                        wfStepLimit.limitnum = limitnum;
                        wfStepLimit.limittype = limittype;
                        newstepid = wfm.addWFStepLimit(wfStepLimit, userid, shapeid);
                        hs.put("newstepid", "'" + newstepid + "'");
                    } else {
                        wfStepLimit.flowid = flowid;
                        wfStepLimit.infoflag = infoflag;
                        wfStepLimit.infomode = infomode;
                        wfStepLimit.limitflag = limitflag;
                        wfStepLimit.limitnum = limitnum;
                        wfStepLimit.limittype = limittype;
                        wfStepLimit.stepid = stepid;
                        wfm.uptWFStepLimit(wfStepLimit, userid);
                        hs.put("newstepid", "'" + stepid + "'");
                    }
                    response.setData(hs);
                } else if (strCmdName.equals("getflowsteplimit")) {
                    HashMap hs = new HashMap();
                    int flowid = Integer.parseInt((String) hData.get("flowid"));
                    int stepid = Integer.parseInt((String) hData.get("stepid"));
                    // Reads the stored limit and splits infomode back into the two parts that
                    // uptflowsteplimit writes, as notice names and user ids.
                    WStepLimit wfsl = wfm.getWFStepLimit(flowid, stepid);
                    String infomode = wfsl.infomode;
                    String username = "";
                    String vouserid = "";
                    String checklist = "1";
                    if (infomode != "") {
                        // With both parts present, e.g. "0:a,b;1:7,9", the first gives username
                        // "a,b" and the second gives vouserid "7,9", and checklist becomes "2".
                        // Otherwise checklist stays "1".
                        if (infomode.contains(";")) {
                            String[] str = infomode.split(";");
                            String x = "", y = "";
                            x = str[0];
                            y = str[1];
                            if (x.length() > 2) {
                                username = x.substring(2, x.length());
                            }
                            if (y.length() > 2) {
                                vouserid = y.substring(2, y.length());
                            }
                            checklist = "2";
                        } else if (infomode.startsWith("1:")) {
                            if (infomode.length() > 2) {
                                vouserid = infomode.substring(2, infomode.length());
                            }
                        } else {
                            if (infomode.length() > 2) {
                                username = infomode.substring(2, infomode.length());
                            }
                        }
                    }
                    Vector vouser = new Vector();
                    // User rows, each joined to its department, are fetched only when ids were
                    // stored. The ids pass through sqlIdList first, so e.g. "7, 9" is queried as
                    // "7,9".
                    if (vouserid != "") {
                        vouser = dbm.executeQueryVector3("select a.userid,a.username,b.departmentname,a.attachdepartmentid,a.phonenumber,a.email,a.description from  org_userinfo a ,dpt_department b "
                                + "where a.attachdepartmentid=b.departmentid and a.delflag=0 and a.userid in (" + sqlIdList(vouserid) + ")");
                    }
                    hs.put("wsteplimit", wfsl);
                    hs.put("noticeuser", username);
                    hs.put("vouser", vouser);
                    hs.put("checklist", checklist);
                    response.setData(hs);

                } else if (strCmdName.equals("updatewfconfig")) { // 保存流程消息模板
                    HashMap hs = new HashMap();
                    // The client sends four templates, one for each message type from 1 to 4. The
                    // existence check uses only the first one's flowcode, while each statement
                    // below uses its own template's flowcode.
                    WFconfig sending1 = (WFconfig) hData.get("wfconfig1");
                    WFconfig sending2 = (WFconfig) hData.get("wfconfig2");
                    WFconfig sending3 = (WFconfig) hData.get("wfconfig3");
                    WFconfig sending4 = (WFconfig) hData.get("wfconfig4");
                    String flowcode = sending1.flowcode;
                    String sql = "select count(*) from cfg_wf_mes where flowcode='" + sqlText(flowcode) + "' and type=1 and delflag=0";
                    int count = dbm.executeQueryInt(sql);
                    // If the flow already has type-1 rows, the four templates overwrite their rows
                    // by mestype; otherwise four new rows are inserted with type 1 and delflag 0.
                    // Text values are quoted through sqlText, and sendtype is appended unquoted.
                    if (count > 0) {
                        dbm.update("update cfg_wf_mes set mescontent='" + sqlText(sending1.mescontent) + "' , sendtype=" + sending1.sendtype + " where flowcode='"
                                + sqlText(sending1.flowcode) + "' and type=1 and mestype=1 and delflag=0");
                        dbm.update("update cfg_wf_mes set mescontent='" + sqlText(sending2.mescontent) + "' , sendtype=" + sending2.sendtype + " where flowcode='"
                                + sqlText(sending2.flowcode) + "' and type=1 and mestype=2 and delflag=0");
                        dbm.update("update cfg_wf_mes set mescontent='" + sqlText(sending3.mescontent) + "' , sendtype=" + sending3.sendtype + " where flowcode='"
                                + sqlText(sending3.flowcode) + "' and type=1 and mestype=3 and delflag=0");
                        dbm.update("update cfg_wf_mes set mescontent='" + sqlText(sending4.mescontent) + "' , sendtype=" + sending4.sendtype + " where flowcode='"
                                + sqlText(sending4.flowcode) + "' and type=1 and mestype=4 and delflag=0");
                    } else {
                        dbm.insert("insert into cfg_wf_mes(type,flowcode,mestype,mescontent,sendtype,delflag) values(1,'" + sqlText(sending1.flowcode) + "',1,'"
                                + sqlText(sending1.mescontent) + "'," + sending1.sendtype + ",0)");
                        dbm.insert("insert into cfg_wf_mes(type,flowcode,mestype,mescontent,sendtype,delflag) values(1,'" + sqlText(sending2.flowcode) + "',2,'"
                                + sqlText(sending2.mescontent) + "'," + sending2.sendtype + ",0)");
                        dbm.insert("insert into cfg_wf_mes(type,flowcode,mestype,mescontent,sendtype,delflag) values(1,'" + sqlText(sending3.flowcode) + "',3,'"
                                + sqlText(sending3.mescontent) + "'," + sending3.sendtype + ",0)");
                        dbm.insert("insert into cfg_wf_mes(type,flowcode,mestype,mescontent,sendtype,delflag) values(1,'" + sqlText(sending4.flowcode) + "',4,'"
                                + sqlText(sending4.mescontent) + "'," + sending4.sendtype + ",0)");
                    }
                    response.setData(hs);
                } else if (strCmdName.equals("getwfconfig")) {// 获取流程消息模板
                    HashMap hs = new HashMap();
                    String flowcode = (String) hData.get("flowcode");
                    String flowname = (String) hData.get("flowname");
                    WFconfig con1 = new WFconfig();
                    WFconfig con2 = new WFconfig();
                    WFconfig con3 = new WFconfig();
                    WFconfig con4 = new WFconfig();
                    // Flow-specific templates are type 1; if the flow has none, the rows of
                    // flowcode '-1' and type 0 are loaded instead.
                    String selsql = "select * from cfg_wf_mes where delflag=0 and flowcode='" + sqlText(flowcode) + "' and type=1 and delflag=0";
                    Vector vec = dbm.executeQueryVector3(selsql);
                    if (vec.size() <= 0) {
                        selsql = "select * from cfg_wf_mes where delflag=0 and flowcode='-1' and type=0 and delflag=0";
                        vec = dbm.executeQueryVector3(selsql);
                    }
                    for (int i = 0; i < vec.size(); i++) {
                        Hashtable ss = (Hashtable) vec.get(i);
                        // Each row fills the template of its mestype, so a later row with the same
                        // mestype overwrites an earlier one; other mestype values are ignored, and
                        // unmatched templates stay as newly constructed objects.
                        if (Integer.parseInt((String) ss.get("MESTYPE")) == 1) {
                            String mescontent = (String) ss.get("MESCONTENT");
                            // Only the type-0 fallback rows contain the {{流程}} placeholder that is
                            // replaced with the requested flow name; a null flowname makes
                            // String.replace throw, which is reported through the catch.
                            if (((String) ss.get("TYPE")).equals("0")) {
                                mescontent = mescontent.replace("{{流程}}", flowname);
                            }
                            con1.mescontent = mescontent;
                            con1.sendtype = Integer.parseInt((String) ss.get("SENDTYPE"));
                        } else if (Integer.parseInt((String) ss.get("MESTYPE")) == 2) {
                            String mescontent = (String) ss.get("MESCONTENT");
                            if (((String) ss.get("TYPE")).equals("0")) {
                                mescontent = mescontent.replace("{{流程}}", flowname);
                            }
                            con2.mescontent = mescontent;
                            con2.sendtype = Integer.parseInt((String) ss.get("SENDTYPE"));
                        } else if (Integer.parseInt((String) ss.get("MESTYPE")) == 3) {
                            String mescontent = (String) ss.get("MESCONTENT");
                            if (((String) ss.get("TYPE")).equals("0")) {
                                mescontent = mescontent.replace("{{流程}}", flowname);
                            }
                            con3.mescontent = mescontent;
                            con3.sendtype = Integer.parseInt((String) ss.get("SENDTYPE"));
                        } else if (Integer.parseInt((String) ss.get("MESTYPE")) == 4) {
                            String mescontent = (String) ss.get("MESCONTENT");
                            if (((String) ss.get("TYPE")).equals("0")) {
                                mescontent = mescontent.replace("{{流程}}", flowname);
                            }
                            con4.mescontent = mescontent;
                            con4.sendtype = Integer.parseInt((String) ss.get("SENDTYPE"));
                        }
                    }
                    // Response keys match the wfconfig1 to wfconfig4 keys that updatewfconfig
                    // reads, so the client can edit the templates and send them straight back.
                    hs.put("wfconfig1", con1);
                    hs.put("wfconfig2", con2);
                    hs.put("wfconfig3", con3);
                    hs.put("wfconfig4", con4);
                    response.setData(hs);
                } else {
                    // 未知命令
                    response.setRetMsg("此命令不存在");
                    response.setFailFlag(true);
                }
            } catch (Exception e) {
                response.setRetMsg(e.getMessage());
                response.setFailFlag(true);
            }
        }
        return response;
    }

}
