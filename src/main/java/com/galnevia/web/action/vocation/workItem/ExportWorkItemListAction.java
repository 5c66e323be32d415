/*
 * Exports every matching work item of one object to a file without paging, and answers with a JSON
 * string that names the file. It reads sort, filter, quick-search, project and menu parameters,
 * and can load one relation through the entity relation service. It then builds SQL fragments that
 * limit rows to the user's own items, adding whole department subtrees for managers. Each fragment
 * is put into a parameter map, which is passed to the workItemService4Vocation export command. A
 * database connection is opened for the manager checks and condition building and is closed in the
 * finally block.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.vocation.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 导出不分页的所有数据
 */
public class ExportWorkItemListAction extends Action {
    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil t = new TranUtil();
        UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
        String objectID = request.getParameter("objectID");
        // A missing sort column or direction becomes an empty string, so the map never holds null
        // for sortName and sortDir.
        String nodeCode = request.getParameter("sort") == null ? "" : request.getParameter("sort");
        String order = request.getParameter("dir") == null ? "" : request.getParameter("dir");//排序
        /*使用的筛选器的id*/
        String searchByFilterid = request.getParameter("searchByFilterid");
        String quickSearchText = request.getParameter("quickSearchText");
        String projectID = request.getParameter("projectID");
        String viewFilter = request.getParameter("viewFilter");
        if (viewFilter == null)
            viewFilter = "listview";
        if (searchByFilterid == null)
            searchByFilterid = "-1";
        if (quickSearchText == null)
            quickSearchText = "";
        if (projectID == null)
            projectID = "";
        HashMap htParam = new HashMap();
        htParam.put("objectID", objectID);
        htParam.put("sortName", nodeCode);
        htParam.put("sortDir", order);
        htParam.put("searchByFilterid", searchByFilterid);
        // Falls back to 0 when the parameter is absent; a value above 0 marks entry from a menu
        // and pulls in the menu paging and relation keys below.
        Integer loadmenudata = RequestUtils.getIntParameter(request, "loadmenudata", 0);
        htParam.put("loadmenudata", String.valueOf(loadmenudata));
        if (loadmenudata > 0) {
            htParam.put("menupageNo", request.getParameter("menupageNo"));
            htParam.put("menupageSize", request.getParameter("menupageSize"));
            htParam.put("eid", request.getParameter("eid"));
            htParam.put("iid", request.getParameter("iid"));
            htParam.put("reid", request.getParameter("reid"));
            htParam.put("rtype", request.getParameter("rtype"));
            htParam.put("display", request.getParameter("display"));
            htParam.put("rid", request.getParameter("relationid"));
            htParam.put("isMainEntity", request.getParameter("isMainEntity"));
            try {
                CommandResponse res = t.doProcess(htParam, "loadSigleRealtion", "entityRelationService", userinfo);
                // With a null response no relation key is added, which is the same result as a
                // failed call.
                if (res != null)
                    htParam.put("relation", res.getData().get("relation"));
            } catch (CommandException e) {
                // 关联关系加载失败时不设置relation
            }
        }
        String orderByStr = "";
        DBManager dbManager = null;
        String jsonStr = null;
        try {
            String fieldName = request.getParameter("fieldName");
            String fieldType = request.getParameter("fieldType");
            String fieldValue = request.getParameter("fieldValue");
            dbManager = new DBManager();
            dbManager.newConnection();
            /*获取对象相关信息*/
            WorkItem dynaBean = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
            /*判定是否为当前模块管理员*/
            boolean ifMgr = WorkItemDAO.isWorkItemMgr(dbManager, Integer.parseInt(objectID), Integer.parseInt(userinfo.getUserID()));
            // There are two manager checks: ifMgr widens the item clause (where) and the
            // main-window status clause, and ifAccessMgr widens the simple-object access clauses
            // (where3, where2).
            boolean ifAccessMgr = WorkItemDAO.isWorkItemMgr2(dbManager, Integer.parseInt(objectID), Integer.parseInt(userinfo.getUserID()));
            Hashtable resultMap = new Hashtable();
            String where3 = "";
            HashMap timeStay = new HashMap();
            Hashtable outSide4SimpObj = new Hashtable();
            // Field conditions are built only when the client sends fieldName; without it,
            // searching is switched off.
            if (fieldName != null) {
                //没有带项目id，意味着目前处于主窗口进入此模块
                if (projectID.equals("")) {
                    //没有从三级菜单点击进入
                    if (loadmenudata == 0)
                        //能搜索
                        htParam.put("search", true);
                    else //从三级菜单点击进入
                        htParam.put("search", false);
                } else //带着项目ID进入
                    htParam.put("search", false);
                String where = "";
                // The ownership limit applies only when search was set to false above, that is,
                // entry with a project id or from a menu.
                if (!projectID.equals("") || loadmenudata != 0) {
                    where = " = '" + userinfo.getUserID() + "' or assignto = '" + userinfo.getUserID() + "'" +
                            " or exists(select 1 from " + dynaBean.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + userinfo.getUserID() + ")";
                    // The department clause matches every department whose sequencekey starts with
                    // that of a department from getWorkDeptSQL, so a manager sees items of that
                    // department and all departments below it.
                    if (ifMgr) {
                        where += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" + VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), userinfo.getUserID(), "d.departmentid") + ")" + " and sub.departmentid = a.departmentid)";
                    }
                    where += ")";
                    // where3 opens with the user id for the owner comparison, or an entry in the
                    // object's simpobj access table; it is sent separately as "(owner2".
                    where3 = " = '" + userinfo.getUserID() + "' or id in (select id from simpobj_" + objectID + "_access where userid = '" + userinfo.getUserID() + "')";
                    if (ifAccessMgr)
                        where3 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" + VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), userinfo.getUserID(), "d.departmentid") + ")" + " and sub.departmentid = a.departmentid)";
                    where3 += ")";
                    // The key opens a parenthesis that the final ")" added to where closes.
                    resultMap.put("(owner", where);
                }


                /*
                 * 解析传过来的字段，在数据库里实例sql
                 */
                String[] fieldNameArray = fieldName.split(";;;");
                String[] fieldTypeArray = fieldType.split(";;;");
                // The -1 limit keeps trailing empty values. For values "abc;;;", it yields ["abc",
                // ""] rather than ["abc"], so each name index still has a value and empty ones are
                // skipped below.
                String[] fieldValueArray = fieldValue.split(";;;", -1);
                for (int i = 0; i < fieldNameArray.length; i++) {
                    fieldName = fieldNameArray[i];
                    fieldType = fieldTypeArray[i];
                    fieldValue = fieldValueArray[i];
                    // Time-stay fields are not turned into SQL; they are passed raw in the
                    // timeStay map.
                    if (fieldName.equals("tstay") || fieldName.equals("curstay")) {
                        timeStay.put(fieldName, fieldValue);
                        continue;
                    }
                    if (!fieldValue.equals("")) {
                        // getSearchConditionSQL returns a key and condition pair, or null when it
                        // builds no condition for the field.
                        String[] conditionPair = EntityUtils.getSearchConditionSQL(dbManager, new Integer(userinfo.getUserID()), fieldName, fieldType, fieldValue);
                        if (conditionPair != null) {
                            // A principal condition goes to outSide4SimpObj instead of
                            // searchCondition, so it is passed under its own key.
                            if (fieldName.equals("principal"))
                                outSide4SimpObj.put(conditionPair[0], conditionPair[1]);
                            else
                                resultMap.put(conditionPair[0], conditionPair[1]);
                        }
                    }
                }
            } else {
                //如果前台没有还有fieldname字段留住查询入口,那么搜索查询这边永远是false,意味着不能搜索
                htParam.put("search", false);
            }
            // Counts the ownership clause too, so isHaveCon is true for project or menu entry even
            // with no field values.
            htParam.put("isHaveCon", resultMap.size() != 0);//判断是否有查询条件
            String where2 = "";
            /*解析传过来的关键字,目前是查询所有的工作项,以名字(name)和项目描述(description)为条件*/
            if (request.getParameter("quickSearchText") != null) {
                if (!quickSearchText.equals("")) {
                    // Doubles single quotes so the text stays inside the SQL literal, e.g. O'Neil
                    // becomes O''Neil.
                    String escapedText = quickSearchText.replace("'", "''");
                    resultMap.put("(name", " like '%" + escapedText + "%' or description like '%" + escapedText + "%')");
                }
                /*假设是从筛选器进入*/
                String where = "";
                // searchByFilterid was defaulted to "-1", so it is never null here, and this
                // branch depends only on loadmenudata being 0.
                if (searchByFilterid != null && loadmenudata == 0) {
                    where = " not in (-1)";
                    where2 = " not in (-1)";
                } else {
                    // From the main window, this excludes statuses flagged 2 for this object and
                    // limits rows to owner, assignee or record operator, plus the subtree for
                    // managers.
                    if (projectID.equals("")) {
                        where = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)" +
                                " and(owner = '" + userinfo.getUserID() + "'" +
                                " or assignto = '" + userinfo.getUserID() + "'" +
                                " or exists(select 1 from " + dynaBean.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + userinfo.getUserID() + ")";
                        if (ifMgr) {
                            where += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" + VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), userinfo.getUserID(), "d.departmentid") + ")" + " and sub.departmentid = a.departmentid)";
                        }
                        where += ")";
                        // where2 is narrower than where: only owner, plus the department subtree
                        // when ifAccessMgr.
                        where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2) and (owner = '" + userinfo.getUserID() + "'";
                        if (ifAccessMgr)
                            where2 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" + VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), userinfo.getUserID(), "d.departmentid") + ")" + " and sub.departmentid = a.departmentid)";
                        where2 += ")";
                    } else {
                        where = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
                        // With a project id, both clauses only exclude the flag-2 statuses, with
                        // no ownership limit.
                        where2 = where;
                    }
                }
                resultMap.put("objstat", where);
            }
            if (!projectID.equals("")) {
                // Single quotes in the project id are doubled before it is quoted.
                resultMap.put("projectID", " = '" + projectID.replace("'", "''") + "'");
            }

            htParam.put("isQuickSearch", request.getParameter("quickSearchText") != null);
            htParam.put("timeStay", timeStay);
            htParam.put("outSide4SimpObj", outSide4SimpObj);
            htParam.put("searchCondition", resultMap);
            htParam.put("where2", where2);
            htParam.put("(owner2", where3);
            htParam.put("viewFilter", viewFilter);
            CommandResponse res = null;

            // Sends all collected conditions and flags to the export command; on success the
            // response data holds the generated fileName.
            res = t.doProcess(htParam, "exportWorkViewListExcel", "workItemService4Vocation", userinfo);
            // A null, failed or exception response is rethrown as an Exception, so the generic
            // catch writes the error JSON.
            if (res == null) {
                throw new Exception("没有完成调用");
            } else if (res.getFailFlag()) {
                throw new Exception("调用错误信息!" + res.getRetMsg());
            } else if (res.getIsException()) {
                throw new Exception("调用错误信息!" + res.getRetMsg());
            } else {
                String fileName = res.getData().get("fileName").toString();
                // Single-quoted keys and values; fileName is inserted as returned, with no
                // escaping.
                jsonStr = "{'success':true,'fileName':'" + fileName + "'}";
            }
        } catch (CommandException e) {
            //设定错误信息
            jsonStr = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
        } catch (Exception e) {
            //处理异常
            e.printStackTrace();
            // The message is embedded as is and may contain line breaks, which are removed before
            // writing.
            jsonStr = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
        } finally {
            //关闭连接
            dbManager.closeConnection();
        }
        try {
            // Removes CR and LF so the reply goes out as one line.
            jsonStr = jsonStr.replaceAll("\n", "");
            jsonStr = jsonStr.replaceAll("\r", "");
            response.getWriter().write(jsonStr);
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The JSON is already written and the writer closed; the forward is looked up by an empty
        // name.
        return actionMapping.findForward("");
    }
}
