/*
 * Exports a filtered work-item list for one application object by building SQL condition fragments
 * and asking "myWorkItemService" ("exportWorkViewListExcel") to produce a file. Condition
 * fragments come from field search, quick search, project and visibility rules. They are collected
 * in a Hashtable keyed by column expression, with extra "where2" and "(owner2" strings sent beside
 * it. Visibility limits the list to items the user owns, is assigned or has operated on, and for
 * application managers also items in their department subtrees. A DBManager connection serves the
 * manager check and field-condition building and is closed in finally. The result is written as
 * {'success':...,'fileName':...} or an escaped error message.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkItemDAO;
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

public class ExportWorkItemListAction extends Action
{

    /*
     * (non-Javadoc)
     * @see
     * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping
     * , org.apache.struts.action.ActionForm,
     * javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {

        // 获得session
        HttpSession session = request.getSession();
        // 定义交易处理
        TranUtil myTran = new TranUtil();
        // The user id from this object is parsed as an int and also concatenated into several SQL
        // fragments below.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // 获得Action传入参数
        String objectID = request.getParameter("objectID");
        // A missing sort or direction becomes an empty string rather than null before being passed
        // as sortName and sortDir.
        String sort = request.getParameter("sort") == null ? "" : request.getParameter("sort");
        String dir = request.getParameter("dir") == null ? "" : request.getParameter("dir");
        String searchByFilterid = request.getParameter("searchByFilterid");
        String quickSearchText = request.getParameter("quickSearchText");
        String projectID = request.getParameter("projectID");
        // 列表视图过滤的方式
        String viewFilter = request.getParameter("viewFilter");
        // Defaults for absent parameters: view "listview", filter "-1", and empty quick-search and
        // project texts.
        if (viewFilter == null)
        {
            viewFilter = "listview";
        }
        if (searchByFilterid == null)
        {
            searchByFilterid = "-1";
        }

        if (quickSearchText == null)
        {
            quickSearchText = "";
        }

        if (projectID == null)
        {
            projectID = "";
        }
        // 拼入SQL字符串前转义单引号
        quickSearchText = quickSearchText.replace("'", "''");
        // For example, a project id of a'b becomes a''b.
        projectID = projectID.replace("'", "''");
        // 定义请求参数
        HashMap request1 = new HashMap();
        request1.put("objectID", objectID);
        request1.put("sortName", sort);
        request1.put("sortDir", dir);
        request1.put("searchByFilterid", searchByFilterid);
        // 是否加载菜单数据
        Integer loadmenudata = RequestUtils.getIntParameter(request, "loadmenudata", 0);

        request1.put("loadmenudata", String.valueOf(loadmenudata));
        // Menu mode forwards paging and relation parameters; note that "relationid" is sent under
        // the key "rid".
        if (loadmenudata > 0)
        {
            request1.put("menupageNo", request.getParameter("menupageNo"));
            request1.put("menupageSize", request.getParameter("menupageSize"));
            request1.put("eid", request.getParameter("eid"));
            request1.put("iid", request.getParameter("iid"));
            request1.put("reid", request.getParameter("reid"));
            request1.put("rtype", request.getParameter("rtype"));
            request1.put("display", request.getParameter("display"));
            request1.put("rid", request.getParameter("relationid"));
            request1.put("isMainEntity", request.getParameter("isMainEntity"));

            // 接收DB中的Relation
            try
            {
                // A CommandException here is swallowed, so the export proceeds with no "relation"
                // entry instead of failing.
                request1.put("relation", myTran.doProcess(request1, "loadSigleRealtion", "entityRelationService", userInfo)
                        .getData().get("relation"));
            }
            catch (CommandException ce)
            {
            }

        }

        String json = "";
        DBManager dbManager = null;
        try
        {
            String searchKey = request.getParameter("fieldName");
            String searchFieldType = request.getParameter("fieldType");
            String searchVal = request.getParameter("fieldValue");

            // 取得db管理器
            dbManager = new DBManager();
            // 打开一个数据库连接
            dbManager.newConnection();
            // 根据应用对象id，获得对象配置信息
            WorkitemConfiguration wcc = new WorkitemConfiguration();
            // A missing or non-numeric objectID throws NumberFormatException, which the general
            // catch turns into a success-false reply.
            WorkItem workItem = wcc.getWorkitem(Integer.parseInt(objectID));
            // 判断当前用户是否为应用对象管理员
            boolean isMgr = WorkItemDAO.isWorkItemMgr(dbManager, Integer.parseInt(objectID),
                    Integer.parseInt(userInfo.getUserID()));

            // 查询条件
            Hashtable searchCondition = new Hashtable();
            // Stays empty unless the owner restriction below applies; it is sent as "(owner2".
            String checkAllPrm2 = "";
            // 停留时间条件
            HashMap timeStayMap = new HashMap();
            // Field search runs only when fieldName is sent; fieldType and fieldValue are then
            // expected with at least as many ";;;" segments.
            if (searchKey != null)
            {
                String checkAllPrm = "";
                // 项目查询，项目无需默认权限
                if (projectID.equals("") && loadmenudata == 0)
                {
                    String checkAllPrm_st = " = '" + userInfo.getUserID() + "' or assignto = '" + userInfo.getUserID()
                            + "'";
                    // Also admits items that have a row in the object's "_rec" table with this
                    // user as opuser.
                    String checkAllPrm_recdata = " or exists(select 1 from " + workItem.getSysTableName()
                            + "_rec rec where rec.itemid=a.id and rec.opuser=" + userInfo.getUserID() + ")";
                    checkAllPrm = checkAllPrm_st + checkAllPrm_recdata;
                    // Managers also see items whose department is a descendant of, or equal to,
                    // one they work in, because each sequencekey starts with its ancestor's
                    // sequencekey.
                    if (isMgr)
                    {
                        checkAllPrm_recdata = " or exists( select 1 from dpt_department d , dpt_department sub "
                                + "where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey "
                                + "and exists(select 1 from org_userworkdepartment ud where ud.userid=" + userInfo
                                        .getUserID()
                                + " and ud.departmentid=d.departmentid)"
                                + " and sub.departmentid = a.departmentid)";
                        checkAllPrm = checkAllPrm + checkAllPrm_recdata;
                    }

                    checkAllPrm = checkAllPrm + ")";

                    // The narrower "(owner2" form keeps only the owner test, e.g. " = '7')" for
                    // user 7.
                    checkAllPrm2 = " = '" + userInfo.getUserID() + "')";
                    searchCondition.put("(owner", checkAllPrm);
                }

                // The -1 limit keeps trailing empty segments, so "a;;;" splits into "a" and "",
                // keeping the three arrays aligned by index.
                String[] searchKeyArray = searchKey.split(";;;", -1);
                String[] searchFieldTypeArray = searchFieldType.split(";;;", -1);
                String[] searchValArray = searchVal.split(";;;", -1);

                for (int i = 0; i < searchKeyArray.length; i++)
                {

                    String searchKeyOne = searchKeyArray[i];
                    String searchFieldTypeOne = searchFieldTypeArray[i];
                    String searchValOne = searchValArray[i];
                    // Stay-time fields go into timeStayMap rather than SQL conditions; any other
                    // key with an empty value is skipped.
                    if (searchKeyOne.equals("tstay") || searchKeyOne.equals("curstay"))
                    {
                        timeStayMap.put(searchKeyOne, searchValOne);
                        continue;
                    }
                    else if (searchKeyOne.equals("tstay") || searchKeyOne.equals("curstay") || searchValOne.equals(""))
                    {
                        continue;
                    }

                    // A null result adds no condition; a later pair with the same key replaces the
                    // earlier one in the Hashtable.
                    String[] searchArray = EntityUtils.getSearchConditionSQL(dbManager, new Integer(userInfo
                            .getUserID()), searchKeyOne, searchFieldTypeOne, searchValOne);

                    if (searchArray != null)
                    {
                        searchCondition.put(searchArray[0], searchArray[1]);
                    }
                }
            }

            // 默认查询不考虑归档
            String where2 = "";
            // 根据快速搜索设置数据库查询条件
            if (null != request.getParameter("quickSearchText"))
            {
                // Matches the text anywhere in name or description, with quotes already doubled.
                if (!quickSearchText.equals(""))
                    searchCondition.put("(name", " like '%" + quickSearchText + "%' or description like '%"
                            + quickSearchText + "%')");
                // 需要考虑归档与删除的情况
                String where = "";
                // searchByFilterid was defaulted to "-1" above, so in practice only loadmenudata
                // decides this branch.
                if (searchByFilterid != null && loadmenudata > 0)
                {
                    where = " not in (-1)";
                    where2 = " not in (-1)";
                }
                else if (projectID.equals(""))// 项目查询，不考虑默认权限，项目成员可能不属于应用的列表权限部分
                {
                    where = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID
                            + " and flag = 2)" + " and(owner = '" + userInfo.getUserID() + "'" + " or assignto = '"
                            + userInfo.getUserID() + "'" + " or exists(select 1 from " + workItem.getSysTableName()
                            + "_rec rec where rec.itemid=a.id and rec.opuser=" + userInfo.getUserID() + ")";
                    // Managers get the same department-subtree clause as in the field-search owner
                    // condition.
                    if (isMgr)
                    {
                        String checkAllPrm_recdata = " or exists( select 1 from dpt_department d , dpt_department sub "
                                + "where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey "
                                + "and exists(select 1 from org_userworkdepartment ud where ud.userid=" + userInfo
                                        .getUserID()
                                + " and ud.departmentid=d.departmentid)"
                                + " and sub.departmentid = a.departmentid)";
                        where = where + checkAllPrm_recdata;
                    }
                    where = where + ")";

                    // 快速搜索时拥有者过滤，已加负责人等控制
                    where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID
                            // 不显示归档
                            + " and flag = 2)" + " and (owner = '" + userInfo.getUserID() + "')";
                }
                else
                {
                    where = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID
                            + " and flag = 2)";
                    // With a project set, only archived statuses (flag = 2) are excluded, and
                    // where2 gets the same text.
                    where2 = where;
                }
                // "objstat" receives the full where text, while where2 is sent separately to the
                // service.
                searchCondition.put("objstat", where);
            }

            // 项目搜索添加项目条件
            if (!projectID.equals(""))
            {
                // Project matching uses the quote-doubled projectID from above.
                searchCondition.put("projectID", " = '" + projectID + "'");
            }

            // 添加停留时间查询条件
            request1.put("timeStay", timeStayMap);

            // 执行Trio交易
            request1.put("searchCondition", searchCondition);
            // These entries travel beside searchCondition rather than inside it.
            request1.put("where2", where2);
            request1.put("(owner2", checkAllPrm2);
            request1.put("viewFilter", viewFilter);

            CommandResponse response1 = null;

            response1 = myTran.doProcess(request1, "exportWorkViewListExcel", "myWorkItemService", userInfo);

            // 判断是否有结果返回
            if (response1 == null)
            {
                // The null, fail and exception checks throw plain Exceptions so the general catch
                // below turns them into a success-false reply.
                throw new Exception("没有完成调用");
            }
            // 判断是否有错误发生
            if (response1.getFailFlag())
            {
                throw new Exception("调用错误信息!" + response1.getRetMsg());
            }
            // 判断是否有异常发生
            if (response1.getIsException())
            {
                throw new Exception("调用错误信息!" + response1.getRetMsg());
            }
            HashMap ret = response1.getData();

            // 将Json数据组装返回数据给前台Ajax调用者
            String fileName = ret.get("fileName").toString();
            json = "{'success':true,'fileName':'" + fileName + "'}";
        }
        catch (CommandException e)
        {
            // WebUITools.escapeJs is applied to the message before it is embedded in the
            // single-quoted value.
            json = "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage()) + "'}";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            json = "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage()) + "'}";
        }
        finally
        {
            // The connection is closed whether the export succeeded or failed.
            dbManager.closeConnection();
        }
        try
        {
            // Line breaks are stripped so the reply is written as a single line.
            json = json.replaceAll("\n", "");
            json = json.replaceAll("\r", "");
            response.getWriter().write(json);
            response.getWriter().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }
        // The response body is already written and closed before this empty-named forward is
        // looked up.
        return mapping.findForward("");
    }

}
