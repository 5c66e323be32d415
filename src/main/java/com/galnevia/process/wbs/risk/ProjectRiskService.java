/*
 * Serves the issue and risk work item commands. The service method reads the action name and the
 * request data map, runs one branch per action against ProjectRiskDAO and the workitem
 * configuration, and returns the results in a CommandResponse data map. Most branches split on
 * isSimpleObject: entities without project management go to the DAO methods whose names end in 2
 * and skip project access checks. The list, export and view-field actions share one
 * view-resolution step that also stores the chosen view as the user's last view for that entity.
 * An exception inside the dispatch becomes a failure response carrying its message, and getAccess
 * and accessCheck supply the permission data that some actions return.
 */
package com.galnevia.process.wbs.risk;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.WorkItemExportExcel;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.wbs.risk.dao.ProjectRiskDAO;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPStatUserUtil;
import com.galnevia.workflow.vo.StatUserDefVO;
import com.galnevia.workflow.vo.StatUserExecVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * <p>Title:问题风险工作项 </p>
 */
public class ProjectRiskService
    extends AbstractService {

    /**
     * Static, so every instance shares it. It logs the empty-action refusal at debug level and
     * caught exceptions at error level.
     */
    private static ILogger log = LoggerManager.getInstance().create(
                                            ProjectRiskService.class.getName());

    //判断实体是否为不使用项目管理的简单实体
    private boolean isSimpleObject(int entityId) throws SQLException, Exception{
      // Several branches ask again within one request instead of caching the answer. Errors from
      // the lookup reach the catch block in service like any other failure.
      return EntityUtils.isSimpleObject(entityId);
    }


  /**
   * Dispatches on the exact action name. The two Forsimp change-status and access actions match by
   * prefix, so any longer name that starts with those prefixes reaches the same branch. Each
   * branch returns its own response. The shared return at the end is reached only after an
   * exception has been turned into a failure.
   */
  @Override
  public CommandResponse service(Command cmd) throws CommandException {
    CommandRequest request = (CommandRequest) cmd;
    CommandResponse response = new CommandResponse();
    String actionName = request.getActionName();
    // A null or empty action is refused before any parsing. The logged text then starts with
    // "null" or with nothing, while the caller gets the fixed message.
    if (actionName == null || actionName.equals("")) {
      String err = actionName + "命令不存在";
      log.debug(err);
      response.setRetMsg("此命令不存在");
      response.setFailFlag(true);
      return response;
    }

    // The user id is parsed before the try block, so a non-numeric id throws NumberFormatException
    // out of service instead of becoming a failure response.
    int userID = Integer.parseInt(request.getUserInfo().getUserID());
    HashMap paramMap = request.getData();

    try {

      // set up Data access Object
      ProjectRiskDAO projectRiskDAO = new ProjectRiskDAO(dbm);

      //实体权限标志
      int entityAccessFlag = 0;

      // entityAccessFlag stays 0 for the plain action and is returned as displayFlag for both
      // variants.
      if (actionName.equals("getWorkViewField") || actionName.equals("getWorkViewFieldForsimp")) {
        //获得工作列表可选字段信息和视图

       if(actionName.equals("getWorkViewFieldForsimp")){   ///判断实体所有者权限
         // Throws when the inherited display flag is below 1, so the Forsimp variant stops before
         // any view data is read. Otherwise the flag is passed back to the page.
         entityAccessFlag = accessCheck(1);
       }

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
        ///数据处理
        WorkitemConfiguration cfg = new WorkitemConfiguration();
        WorkItem entity = cfg.getWorkitem(entityID);
        //取得列表视图对象
        String paramView = (String) paramMap.get("viewFilter");
        // The view is resolved in order: the request value, then the last view stored for this
        // entity and user, then "listview". Example: a blank viewFilter with no stored row gives
        // "listview".
        if (paramView == null || paramView.trim().length() == 0) {
          paramView = projectRiskDAO.getLastViewFilter(entityID, userID);
        }
        if (paramView == null || paramView.trim().length() == 0) {
          paramView = "listview";
        }

      //取得是否有历史最后访问视图记录,有的话更新，无的话插入
        boolean updatelastflag = projectRiskDAO.isHaveLastViewFilter(entityID, userID);
        // Updates when a row already exists and inserts otherwise, which keeps one last-view row
        // per entity and user. A later request with a blank viewFilter then reopens this view.
        if (updatelastflag == true) {
          projectRiskDAO.updateLastViewFilter(entityID, paramView, userID);
        }
        else {
          projectRiskDAO.insertLastViewFilter(entityID, paramView, userID);
        }

        WorkitemView view = entity.getView(paramView);
        List viewFieldList = view.getFieldList();
        // The user's filters are returned next to the entity's view filter options and the field
        // configuration, so the page can build both selectors from one response.
        List userFilterList = new UserFilter().getUserFiltersAllSys(dbm,
            userID, 1);
        List viewFilterList = projectRiskDAO.getViewFilter(entityID);

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("fieldList", viewFieldList);
        returnMap.put("userFilters", userFilterList);
        returnMap.put("viewFilterList", viewFilterList);
        returnMap.put("viewFilter", paramView);
        returnMap.put("displayFlag",entityAccessFlag);
        returnMap.put("fieldConfig", entity.getField());
        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("getWorkViewListData")) {
        //获得工作列表数据

        //业务参数
        String sortFieldName = paramMap.get("sortName").toString();
        // sortDir, pageNo, pageSize and objectID must all be present. A missing key throws
        // NullPointerException and a non-numeric value throws NumberFormatException; the catch
        // block reports either one as a failure.
        String sortWay = paramMap.get("sortDir").toString();
        int pageNo = Integer.parseInt(paramMap.get("pageNo").toString());
        int pageSize = Integer.parseInt(paramMap.get("pageSize").toString());
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        /**以下是不启用项目管理的处理*/

        Hashtable condition = (Hashtable) paramMap.get("searchCondition");
        // Runs only for simple entities with a non-empty search condition. A non-blank where2
        // value replaces the posted "objstat" entry, and a non-blank "(owner2" value replaces the
        // "(owner" entry.
        if(condition!=null&&condition.size()!=0&&isSimpleObject(entityID)){
          //未关闭的以状态为条件
          String  where2  = (String) paramMap.get("where2");
         if(where2!=null&&where2.trim().length()!=0) {
           condition.remove("objstat");
           condition.put("objstat",paramMap.get("where2"));
         }

         String condition2  = (String) paramMap.get("(owner2");
         if(condition2!=null&&condition2.trim().length()!=0) {
           condition.remove("(owner");
           condition.put("(owner",paramMap.get("(owner2"));
         }
       }

       // Uses the same view resolution and last-view bookkeeping as the field action, so field
       // requests and list requests agree on the view.
       WorkItem entity = (new WorkitemConfiguration()).getWorkitem(entityID);
       //取得列表视图对象
       String View = (String) paramMap.get("viewFilter");
       if (View == null || View.trim().length() == 0) {
         View = projectRiskDAO.getLastViewFilter(entityID, userID);
       }
       if (View == null || View.trim().length() == 0) {
         View = "listview";
       }

       //取得是否有历史最后访问视图记录,有的话更新，无的话插入
       boolean updatelastflag = projectRiskDAO.isHaveLastViewFilter(entityID,
           userID);
       if (updatelastflag == true) {
         projectRiskDAO.updateLastViewFilter(entityID, View, userID);
       }
       else {
         projectRiskDAO.insertLastViewFilter(entityID, View, userID);
       }
       WorkitemView view = entity.getView(View);
       Hashtable fieldConfig = entity.getField();


       // Sets the entity id on the view before the view is handed to the DAO list query.
       view.setEntityid(entityID);

        UserFilter userFilter= new UserFilter();
        String Filterid = (String) paramMap.get("searchByFilterid");
        // Only the last digit of the filter id selects behaviour; for example "386" gives 6. A
        // missing or non-numeric filter id throws here.
        int paramFltId = Integer.parseInt(Filterid) % 10;
        String where5 = "";

        // This block is empty. The filter bookkeeping and the date range below run for every
        // entity.
        if (isSimpleObject(entityID)) {
          //简单实体在此不附加条件
        }
           //记录最后访问的用户过滤器
            if (paramFltId > 0) {
              // The filter is stored as last accessed only when its last digit is above 0. For
              // example "380" is not recorded.
              userFilter.lastaccessedUserFilter(dbm, userID, 1,
                                                Filterid);
           }
            //判断用户从页面点的是哪个快捷过滤器？本周/本天创建的数据
            String weekprogressid = paramMap.get("weekProgress").toString();

             // where5 collects a createdate range chosen by weekProgress. Each option compares the
             // day part of a.createdate with dates rendered by DateUtil.convertDate. Any other
             // value leaves where5 empty. where5 reaches the query only in the project-managed
             // branch below.
             String today =  DateUtil.getTimeNow(new Date());
             // Option "1" keeps rows created on the same day as now.
             if((weekprogressid).equals("1")){
                 //本天
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("
                 + (DateUtil.convertDate(today)) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
             }else if ((weekprogressid).equals("2")) {
               //本周
               Date mondayofthisweek = DateUtil.getFirstDayOfWeek(new Date());
               // Option "2" keeps rows created between the first and last day DateUtil gives for
               // the current week, both inclusive.
               Date sundayofthisweek = DateUtil.getLastDayOfWeek(new Date());
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                 + DateUtil.convertDate(mondayofthisweek) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                 + DateUtil.convertDate(sundayofthisweek) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
             }else if ((weekprogressid).equals("3")) {
               //上周
               Date mondayoflastweek = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new Date()),
                                                        -7);
               // Option "3" uses the same week bounds shifted back seven days.
               Date sundayoflastweek = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()),
                                                        -7);
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                 + DateUtil.convertDate(mondayoflastweek) +
                 ",'yyyy-MM-dd'),'yyyy-MM-dd')";
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                 + DateUtil.convertDate(sundayoflastweek) +
                 ",'yyyy-MM-dd'),'yyyy-MM-dd')";
             }else if ((weekprogressid).equals("4")) {
               //两周内
               Date twoweek = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new Date()), -21);
               // For option "4", let F and L be the current week's first and last days. The range
               // then runs from F-21 through L-14, inclusive.
               Date oneweek = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -14);
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
                 + DateUtil.convertDate(twoweek) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                 + DateUtil.convertDate(oneweek) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
             }else if ((weekprogressid).equals("5")) {
               //两周以前
               Date twoweek = DateUtil.addDays(DateUtil.getLastDayOfWeek(new Date()), -28);
               // Option "5" keeps only rows created on or before L-28, where L is the current
               // week's last day.
               where5 +=" and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
                 + DateUtil.convertDate(twoweek) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
             }

        //业务处理
        ArrayList workViewListList = new ArrayList();
        if(isSimpleObject(entityID)){

        // Simple entities get the condition and the whole request map, with no project clause and
        // no date range.
        workViewListList = projectRiskDAO.getWorkViewListData2(view, pageNo, pageSize,
            sortFieldName, sortWay, fieldConfig, condition,paramMap);
        }
        else{
         // For project-managed entities, projectWhere builds the base clause from this user and
         // the filter id.
         ProjectObjectDAO  proobdao=new ProjectObjectDAO();
         // The filter id "385" is passed to projectWhere as "allproject".
         if(Filterid.equals("385"))
        Filterid="allproject";
        String where4=proobdao.projectWhere(dbm,1,userID,Filterid);
 //加上专题状态的控制条件
  if(!"501".equals(Filterid))
  where4 = where4+" and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
           // The status exclusion is skipped only for filter id "501". The date range is appended
           // last, after the project and status clauses.
           where4+=where5;
       workViewListList = projectRiskDAO.getWorkViewListData(view, pageNo,
            pageSize, sortFieldName, sortWay, fieldConfig, condition,paramMap,where4);
        }

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("workViewListData", workViewListList);
        // getRowTotal is called on the same DAO instance right after the list query; keep that
        // order.
        returnMap.put("rowTotal", projectRiskDAO.getRowTotal());
        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("exportWorkViewListExcel")) {  //以excel的形式显示列表数据

      //业务参数

      String sortFieldName = paramMap.get("sortName").toString();
      // Export takes no paging parameters, so the DAO overloads without pageNo and pageSize are
      // used below.
      String sortWay = paramMap.get("sortDir").toString();
      int entityID = Integer.parseInt(paramMap.get("objectID").toString());
      Hashtable condition = (Hashtable) paramMap.get("searchCondition");
      if (condition != null && condition.size() != 0 && isSimpleObject(entityID)) {
        //未关闭的以状态为条件
        String  where2  = (String) paramMap.get("where2");
        if (where2 != null && where2.trim().length() != 0) {
          condition.remove("objstat");
          condition.put("objstat", paramMap.get("where2"));
        }

       String condition2  = (String) paramMap.get("(owner2");
       if (condition2 != null && condition2.trim().length() != 0) {
         condition.remove("(owner");
         condition.put("(owner", paramMap.get("(owner2"));
       }

     }

     // The export also records its view as the user's last view.
     WorkItem entity = (new WorkitemConfiguration()).getWorkitem(entityID);
     //取得列表视图对象
     String View = (String) paramMap.get("viewFilter");
     if (View == null || View.trim().length() == 0) {
       View = projectRiskDAO.getLastViewFilter(entityID, userID);
     }
     if (View == null || View.trim().length() == 0) {
       View = "listview";
     }

     //取得是否有历史最后访问视图记录,有的话更新，无的话插入
     boolean updatelastflag = projectRiskDAO.isHaveLastViewFilter(entityID,
         userID);
     if (updatelastflag == true) {
       projectRiskDAO.updateLastViewFilter(entityID, View, userID);
     }
     else {
       projectRiskDAO.insertLastViewFilter(entityID, View, userID);
     }
     WorkitemView view = entity.getView(View);
     Hashtable fieldConfig = entity.getField();
     view.setEntityid(entityID);

       UserFilter userFilter = new UserFilter();
       String Filterid = (String) paramMap.get("searchByFilterid");
       int paramFltId = Integer.parseInt(Filterid) % 10;
        //取得有用的过滤条件where子句
       if (isSimpleObject(entityID)) {
          // For a simple entity with last digit 1 or 6, statuses are kept out of the flag-2 set.
          // Without a projectID the rows are also limited to the owner or to ids listed for the
          // user in simpobj_<entity>_access.
          if (paramFltId == 1 || paramFltId == 6) { //未关闭，我的
            String w = "";
            if (condition.get("projectID") == null){
              w = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and" +
                  " (owner = '" + userID + "' or id in (select id from simpobj_" + entityID + "_access where userid = '" + userID + "'))";
            }else
              w = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
            condition.put("objstat",  w);
          }
          else if (paramFltId == 2 || paramFltId == 7) { //已关闭，我的
          String w = "";
          if (condition.get("projectID") == null){
            w = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and" +
                " (owner = '" + userID + "' or id in (select id from simpobj_" + entityID + "_access where userid = '" + userID + "'))";
          }else
            w = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
            condition.put("objstat", w);
          }
          else if (paramFltId == 3 || paramFltId == 8) { //我的全部
            // Last digit 3 or 8 is placed under the owner key: the user's own rows outside the
            // flag-2 statuses, with objstat left as posted.
            condition.put("owner", " = '" + userID + "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
          }
          else { //按用户所在部门及其下级部门
            // Any other last digit (0, 4, 5, 9) scopes rows by department. The -1 seed keeps the
            // list non-empty, so "in (-1)" is still valid SQL when no department is found.
            StringBuffer deptIds = new StringBuffer("(-1");
            String deptSql = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"
                + userID + "' and delflag=0) and delflag=0";
            String roleSql = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"
                + userID + "' and roleid in" +
                " (select roleid from org_role where roletypeid=8 and delflag=0)) and componentid = 80201";
            // Departments are collected only when roleSql returns at least one row. Otherwise the
            // list stays (-1).
            Vector roleList = dbm.executeQueryVector3(roleSql);
            if (roleList != null && roleList.size() != 0) {
              Vector deptList = dbm.executeQueryVector3(deptSql);
              if (deptList != null && deptList.size() != 0) {
                for (int i = 0; i < deptList.size(); i++) {
                  // Column names are looked up upper-cased. The like match takes the department
                  // itself and every department whose sequencekey starts with it; for example key
                  // "001" matches "001" and "001002".
                  String sequencekey = ((Hashtable) deptList.get(i)).get("sequencekey".toUpperCase()).toString();
                  String subDeptSql = "select departmentid from dpt_department where sequencekey like '"
                      + sequencekey + "%'";
                  Vector subDeptList = dbm.executeQueryVector3(subDeptSql);
                  if (subDeptList != null && subDeptList.size() != 0) {
                    for (int k = 0; k < subDeptList.size(); k++) {
                      String departmentid = ((Hashtable) subDeptList.get(k)).get("departmentid".toUpperCase()).toString();
                      // A department reached from two of the user's departments is appended twice,
                      // which an IN list tolerates.
                      deptIds.append(",").append(departmentid);
                    }
                  }
                }
              }
            }
            deptIds.append(")");
            // The department list is stored under departmentid, with the same status exclusion
            // appended.
            condition.put("departmentid", "  in " + deptIds.toString()
                + "  and objstat not in (select statid from WORKPROCESS_STAT where objectid = " + entityID + " and flag = 2)");
          }
        }
        else {
          // For project-managed entities, "mine" means owner or assignto equals the user, not the
          // access table.
          if (paramFltId == 1 || paramFltId == 6) { //未关闭，我的
            String w = "";
            if (condition.get("projectID") == null){
              w = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and" +
                  " (owner = '" + userID + "' or assignto = '" + userID + "')";
            }else
              w = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
            condition.put("objstat",  w);
          }
          else if (paramFltId == 2 || paramFltId == 7) { //已关闭，我的
            String w = "";
            if (condition.get("projectID") == null){
              w = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and" +
              " (owner = '" + userID + "' or assignto = '" + userID + "')";
            }else
              w = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
            condition.put("objstat",  w);
          }
          else if (paramFltId == 3 || paramFltId == 8) { //我的全部

            condition.put("owner", " = '" + userID + "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
          }
          else if ( paramFltId == 5 || paramFltId == 0) { //待分配

            // Last digit 5 or 0 keeps rows whose assignto is below 1 and whose status is outside
            // the flag-2 set. Without a projectID only the user's own rows are kept.
            String w = "";
            if (condition.get("projectID") == null){
              w = " < 1 and owner='" + userID + "'" + " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
            }
            else  w = " < 1 and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
            condition.put("assignto", w);
          }
          else if ( paramFltId == 4 || paramFltId == 9) { //已分配，我的
             // Last digit 4 or 9 keeps rows assigned to this user that are outside the flag-2
             // statuses.
             condition.put("assignto", " = '" + userID + "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
          }
        }

      ArrayList workViewListList = new ArrayList();
      if(isSimpleObject(entityID)){
       workViewListList = projectRiskDAO.getWorkViewListData2(view,  sortFieldName, sortWay,
          fieldConfig, condition);
      }else{
       workViewListList = projectRiskDAO.getWorkViewListData(view,  sortFieldName, sortWay,
          fieldConfig, condition);
      }

      // The file goes under the web root's download folder. Each backslash becomes a forward
      // slash, since the regex "\\\\" matches one backslash.
      String exportPath =GlobalVariable.realRootPath.concat("/download");
      exportPath = exportPath.replaceAll("\\\\","/");
      String saveFileName =exportPath +"/workItem";
      // The exporter gets the base path ending in "/workItem", the entity and the resolved view
      // name. It returns the file name that is sent back to the caller.
      String fileName = new WorkItemExportExcel().exportExcel(workViewListList, saveFileName, entity,View);

      //返回参数
      HashMap mp = new HashMap();
      mp.put("fileName", fileName);
      response.setData(mp);
      return response;

    }

      else if (actionName.equals("getWorkItem")) {
        //获得工作项数据

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        // A workItemID of 0 means a new item.
        int workItemID = Integer.parseInt(paramMap.get("workItemID").toString());

        //调用获取表单组件
        WorkitemConfiguration cfg = new WorkitemConfiguration();
        WorkItem entity = cfg.getWorkitem(entityID);
        Hashtable fieldConfig = entity.getField();
        WorkitemForm workItemForm = null;
        VPStatUserUtil statuserutil = new VPStatUserUtil(dbm, userID);
        // A new item uses "newform". An existing item uses the form named by the status form of
        // its current objstat.
        if (workItemID == 0) {
          workItemForm = entity.getForm("newform");
        }

        else {
          String objstat=projectRiskDAO.getWorkItemStat(entityID,
              workItemID);
          entity.getStatForm(objstat);
          String wflowname =entity.getStatForm(objstat).getName();
          workItemForm = entity.getForm(wflowname);
        }
        WorkitemForm workItem = null;
        // The item data is loaded through the DAO path that matches the entity kind and is filled
        // into the chosen form.
        if (!isSimpleObject(entityID)) {//如果是启用项目管理
         workItem = projectRiskDAO.getWorkItemData(entityID, workItemID,
              workItemForm, fieldConfig);
        }
        else {
         workItem = projectRiskDAO.getWorkItemData2(entityID, workItemID,workItemForm,
              fieldConfig);
        }
        WorkFlowDAO workFlowDAO =new WorkFlowDAO();
        ArrayList statlist = workFlowDAO.getStatuslist(dbm,String.valueOf(entityID));
        ArrayList typelist = workFlowDAO.getTypelist(dbm,String.valueOf(entityID));
        // Simple entities return a default WorkitemAccess without any permission lookup.
        WorkitemAccess access = new WorkitemAccess();
        if(!isSimpleObject(entityID)){
          // An empty projectId makes getAccess use the item lookup without a project.
          access = getAccess(dbm, entityID,"",String.valueOf(workItemID), userID);
        }

        Hashtable statCfgMap = new Hashtable();//记录该实体下所有的状态定义和其执行人信息
        Hashtable defaultStatCfg = new Hashtable();
        int defaultStatid = 0;
        // Only the first type's default status is used. With no types it stays 0, so initStatCfg
        // stays empty unless a status has id 0.
        if(typelist.size()>0){
          TypeVO type = (TypeVO)typelist.get(0);
          defaultStatid = type.getDefaultstatid();
        }

        // Builds one entry per status, keyed by the stat id as a string. Each entry holds the
        // StatUserDefVO under statCfg and, when initusertype is 1, the initial user's name.
        // Example: if the first type's default is 3, initStatCfg is the same Hashtable as
        // statCfgMap.get("3").
        for (int i = 0; i < statlist.size(); i++) {
          StatusVO statusVO = (StatusVO)statlist.get(i);
          int statid =  statusVO.getStatid();
          StatUserDefVO statdefvo = statuserutil.getStatUser(entityID,statid);

          Hashtable statCfgHT = new Hashtable();//记录一个状态下的执行人信息

          statCfgHT.put("statCfg",statdefvo);//记录状态的设置信息

          if(statdefvo.getInitusertype() == 1){
            String name = "select username from org_userinfo where userid = "
                      +statdefvo.getInituserid();
            String username = dbm.executeQueryString(name);
            statCfgHT.put("statCfgUserName",username);
          }
          if(statid==defaultStatid ){
            defaultStatCfg = statCfgHT;
          }
          statCfgMap.put(String.valueOf(statid),statCfgHT);
        }
        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("access", access); //权限
        returnMap.put("statlist", statlist); //状态列表集合
        returnMap.put("typelist", typelist); //类别
        returnMap.put("workItemData", workItem);
        returnMap.put("fieldConfig", fieldConfig);
        returnMap.put("statCfgList",statCfgMap);
        returnMap.put("initStatCfg",defaultStatCfg);
        response.setData(returnMap);
        return response;
      }
      else if (actionName.equals("getPreviewForm")) {
        //获取预览的表单数据

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        String formName = paramMap.get("formName").toString();

        WorkitemConfiguration cfg = new WorkitemConfiguration();
        // The preview loads the entity through getPreviewWorkitem with this dbm, unlike the other
        // actions. The caller names the form to show.
        WorkItem entity = cfg.getPreviewWorkitem(dbm, entityID);
        Hashtable fieldConfig = entity.getField();
        WorkitemForm workItemForm = entity.getForm(formName);

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("workItemData", workItemForm);
        returnMap.put("fieldConfig", fieldConfig);
        response.setData(returnMap);
        return response;
      }

      else if (actionName.equals("getWorkItemChangeStat") ||
               actionName.startsWith("getWorkItemChangeStatForsimp")) {
        //获取实体状态转变列表集合
       //新建时检查表单是否配置了类别和分配给字段，已有对象检查其状态是否有对应的表单
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").toString());

        WorkitemConfiguration cfg = new WorkitemConfiguration();
        WorkItem entity = cfg.getWorkitem(entityID);

        // Checks run before transitions are listed. A new item's form of version entity.hisver
        // must hold the objtype field, and project-managed entities also need assignto. Each
        // failure is thrown as an Exception whose message becomes retMsg.
        if(workItemID == 0){
          if (projectRiskDAO.getFormType(entityID,"objtype", entity.hisver)) {
          }else{
            throw new Exception("表单中至少需要配置预定义字段中的[类别]属性");
          }
          if(!isSimpleObject(entityID)){
            if (projectRiskDAO.getFormType(entityID,"assignto", entity.hisver)) {
            }else{
              throw new Exception("表单中至少需要配置预定义字段中的[分配给]属性");
            }
          }
        }else{
          // An existing item must have a current status, and that status must have a form.
          String objstat=projectRiskDAO.getWorkItemStat(entityID,workItemID);
          if (objstat == null) {
            throw new Exception("没有获取到当前对象的状态");
          }
          else {
            if (entity.getStatForm(objstat) == null) {
              throw new Exception("当前对象的状态缺少对应的表单");
            }
          }
        }

        List statList = projectRiskDAO.getChangeStat(entityID, workItemID);

        WorkitemAccess access = new WorkitemAccess();
        if(!isSimpleObject(entityID)){
          // Project-managed entities need projectID in the request here. A missing key throws and
          // ends in a failure response.
          access = getAccess(dbm, entityID, paramMap.get("projectID").toString(),String.valueOf(workItemID), userID);
        }else{
          if(actionName.startsWith("getWorkItemChangeStatForsimp")){
            // Reads the display flag directly with no minimum, unlike accessCheck.
            entityAccessFlag = getDisplayFlag();
          }
        }

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("access", access);
        returnMap.put("statList", statList);
        returnMap.put("displayFlag", entityAccessFlag);
        response.setData(returnMap);
        return response;
      }


      else if (actionName.equals("addWorkItem")) {
        //添加工作项

        //业务参数
        WorkItemFormVO Form = (WorkItemFormVO) paramMap.get("workItemForm");

        int workItemID = 0;
        // The new item's id comes from the insert that matches the entity kind.
        if (isSimpleObject(Form.getEntityID())) {//不启用项目管理的简单实体
         workItemID = projectRiskDAO.addWorkItem2(Form, userID);
       }
       else {
         workItemID = projectRiskDAO.addWorkItem(Form, userID);
       }
       // For entity 92, a ProjectIndicator publish of TYPE_RISK is also recorded for the new id.
       if(Form.getEntityID()==92)  //新建度量工作项插一条发布过程
         new ProjectIndicator(dbm).publish(workItemID,ProjectIndicator.TYPE_RISK);

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("workItemID", workItemID);
        response.setData(returnMap);
        return response;
      }
      else if (actionName.equals("uptWorkItem")) {
        //更新工作项

        //业务参数
        WorkItemFormVO Form = (WorkItemFormVO) paramMap.get("workItemForm");
        // Updates go through one DAO method for both entity kinds.
        projectRiskDAO.uptWorkItem(Form, userID);

        if(Form.getEntityID()==92)   //更新度量工作项插一条发布过程
          new ProjectIndicator(dbm).publish(Form.getWorkItemID(),ProjectIndicator.TYPE_RISK);
        //返回参数
        HashMap returnMap = new HashMap();
        // The id is returned as a String here, while addWorkItem returns an int.
        returnMap.put("workItemID", String.valueOf(Form.getWorkItemID()));
        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("addWorkItemRemark")) {
        //添加工作项的备注

        //业务参数
        WorkItemFormVO Form = (WorkItemFormVO) paramMap.get("workItemForm");
        // Adding a remark passes no user id, unlike updating a remark.
        projectRiskDAO.addWorkItemRemark(Form);
        //返回参数
        HashMap returnMap = new HashMap();

        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("uptWorkItemRemark")) {
        //更新工作项的备注

        //业务参数
        WorkItemFormVO Form = (WorkItemFormVO) paramMap.get("workItemForm");
        projectRiskDAO.uptWorkItemRemark(Form, userID);
        //返回参数
        HashMap returnMap = new HashMap();
        response.setData(returnMap);
        return response;

      }

      else if (actionName.equals("uptWorkItemStat")) {
        //更新工作项的状态

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                          toString());
        int stat = Integer.parseInt(paramMap.get("statID").toString());
        // The request key "userID" holds the new assignee. The session user id and user name are
        // passed separately as the actor.
        int assignto = Integer.parseInt(paramMap.get("userID").toString());
        String remark = paramMap.get("remark").toString();
        String opName = paramMap.get("opName").toString();
        projectRiskDAO.uptWorkItemStat(entityID, workItemID, stat, userID,
                                       request.getUserInfo().getUserName(),
                                       assignto, remark,opName);
        HashMap returnMap = new HashMap();
        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("getWorkItemStatData")) {
        //获取工作项状态更新信息集合

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").toString());
        int statForm = Integer.parseInt(paramMap.get("statID").toString());

        //调用获取表单组件
        WorkitemConfiguration cfg = new WorkitemConfiguration();
        WorkItem entity = cfg.getWorkitem(entityID);
        String objstat = projectRiskDAO.getWorkItemStat(entityID, workItemID);
        entity.getStatForm(objstat);
        // statForm is the target status. Its name and the user recorded for this item at that
        // status come from the DAO.
        String assigntoName = projectRiskDAO.getStatName(entityID, statForm);
        UserInfo assigntoUser = projectRiskDAO.getStatUserInfo(entityID,
            workItemID, statForm);
        VPStatUserUtil statuserUtil = new VPStatUserUtil(dbm, userID);
        StatUserDefVO statdefvo = statuserUtil.getStatUser(entityID, statForm);
        Hashtable statCfg = new Hashtable();
        statCfg.put("statCfg", statdefvo);
        // The user recorded for the item at the target status comes first. If none is recorded (an
        // empty id), the default initial user is used when initusertype is 1. Otherwise both
        // values are empty strings.
        if (!assigntoUser.getUserID().equals("")) {
          statCfg.put("statCfgUserID", assigntoUser.getUserID());
          statCfg.put("statCfgUserName", assigntoUser.getUserName());
        }
        else {
          if (statdefvo.getInitusertype() == 1) {
            String name = "select username from org_userinfo where userid = "
                + statdefvo.getInituserid();
            String username = dbm.executeQueryString(name);
            statCfg.put("statCfgUserID", String.valueOf(statdefvo.getInituserid()));
            statCfg.put("statCfgUserName",username);
          } else {
        	  statCfg.put("statCfgUserID", "");
              statCfg.put("statCfgUserName", "");
          }
        }

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("statName", assigntoName);
        returnMap.put("statCfg", statCfg);
        response.setData(returnMap);
        return response;

      }
      //删除工作项
      else if (actionName.equals("delWorkItem")) {

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                           toString());
        List workItemIDList = (List) paramMap.get("workItemIDList");
        // The id list is passed as received, and the entity id is passed as a string.
        projectRiskDAO.delWorkItem(String.valueOf(entityID),workItemIDList);

        //返回参数
        HashMap returnMap = new HashMap();
        response.setData(returnMap);
        return response;
      }
      //得到检索信息
      else if (actionName.equals("getSearchWorkItem")) {

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
        WorkitemConfiguration cfg = new WorkitemConfiguration();
        WorkItem entity = cfg.getWorkitem(entityID);
        Hashtable fieldConfig = entity.getField();
        // Every field of the search form is set to "" before it is returned, so the search page
        // opens blank.
        WorkitemForm workItemForm = entity.getForm("searchform");
        List sectionList = workItemForm.getSections();
        List fieldList;
        WorkitemFormField field;

        for (int i = 0; i < sectionList.size(); i++) {
          fieldList = ( (WorkitemFormSection) sectionList.get(i)).getFieldList();
          for (int k = 0; k < fieldList.size(); k++) {
            field = (WorkitemFormField) fieldList.get(k);
            //清空检索表单中的字段值
            field.setValue("");
          }
        }

        WorkFlowDAO workFlowDAO =new WorkFlowDAO();
        ArrayList statlist = workFlowDAO.getStatuslist(dbm,String.valueOf(entityID));
        ArrayList typelist = workFlowDAO.getTypelist(dbm,String.valueOf(entityID));

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("statlist", statlist); //状态列表集合
        returnMap.put("typelist", typelist); //类别
        returnMap.put("workItemData", workItemForm);
        returnMap.put("fieldConfig", fieldConfig);
        response.setData(returnMap);
        return response;
      }
      else if (actionName.equals("getWorkItemFile")) {
        //获取工作项文件

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                          toString());
        String sortFieldName =paramMap.get("sortName").toString();
        String sortWay =paramMap.get("sortDir").toString();
        //分页参数
        int pageNo = Integer.parseInt(paramMap.get("pageNo").toString());
        int pageSize = Integer.parseInt(paramMap.get("pageSize").toString());

        // The file list is paged, and rowTotal is read from the same DAO right after the query.
        List workItemFileList = projectRiskDAO.getWorkItemFile(entityID,workItemID,
            pageNo,pageSize,sortFieldName,sortWay);

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("fileList", workItemFileList);
        returnMap.put("rowTotal", projectRiskDAO.getRowTotal());
        response.setData(returnMap);
        return response;


      }
      else if (actionName.equals("uploadWorkItemFile")) {
        //上传工作项文件

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                          toString());
        FIleInfoVO fileInfo = (FIleInfoVO) paramMap.get("fileInfo");
        FormFile uploadfile = (FormFile) paramMap.get("upload");
        String systemPath = paramMap.get("systemPath").toString();
//fileInfo.getOriginalFileName() 原始文件名，过长后存入数据库该字段会报错。
        if(fileInfo.getOriginalFileName()!=null&&fileInfo.getOriginalFileName().length()>255){
          response.setRetMsg("该文件名过长,不能上传");
          response.setFailFlag(true);
          return response;
        }
        projectRiskDAO.addWorkItemFile(entityID,workItemID,fileInfo,uploadfile,systemPath);

        //返回参数
        HashMap returnMap = new HashMap();
        response.setData(returnMap);
        return response;
      }

      else if (actionName.equals("delWorkItemFile")) {
        //删除工作项文件

        //业务参数

        int entityID = Integer.parseInt(paramMap.get("objectID").toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                          toString());
        List fileInfoIDList = (List) paramMap.get("fileInfoIDList");

        projectRiskDAO.delWorkItemFile(entityID,workItemID,fileInfoIDList);
        //返回参数
        HashMap returnMap = new HashMap();
        response.setData(returnMap);
        return response;
      }
      else if (actionName.equals("getWorkItemAccess") ||
               actionName.startsWith("getWorkItemAccessForsimp")) {
        //获取授权信息，传入客户、项目、工作项ID
        if(actionName.startsWith("getWorkItemAccessForsimp")){
          // The Forsimp variant needs a display flag of at least 1, otherwise accessCheck throws.
          entityAccessFlag = accessCheck(1);
        }

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
                String project =paramMap.get("projectID").toString();
        String workItemID=paramMap.get("workItemID").
                                                 toString();
       WorkitemAccess access= new WorkitemAccess();
       // projectID and workItemID stay strings, and blank values select the matching case in
       // getAccess.
       if(!isSimpleObject(entityID)){
         access = getAccess(dbm, entityID, project, workItemID, userID);
       }
        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("access", access);
        returnMap.put("displayFlag", entityAccessFlag);
        response.setData(returnMap);
        return response;

      }

      else if (actionName.equals("getTransformInfo")) {
        //得到转化信息

        ChangeDAO changeDAO = new ChangeDAO(dbm);
        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                        toString());
        WorkItemInfoVO workItemInfo = new WorkItemInfoVO();
        // Item details come from the DAO variant that matches the entity kind.
        if(isSimpleObject(entityID)){
          workItemInfo=projectRiskDAO.getWorkItemInfo2(entityID,
              workItemID);
        }
        else{
          workItemInfo=projectRiskDAO.getWorkItemInfo(entityID,
              workItemID);
        }
        // The transform list and the planned workload are looked up by item and entity id as
        // strings.
        ArrayList originalList= changeDAO.getTransformList(String.valueOf(workItemID),String.valueOf(entityID));
        HashMap plan = changeDAO.getPlanworkload(String.valueOf(workItemID),String.valueOf(entityID));

        // A single value is read from cfg_system and returned as a string.
        int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
        WorkFlowDAO workFlowDAO =new WorkFlowDAO();
        ArrayList statlist = workFlowDAO.getStatuslist(dbm,String.valueOf(entityID));


        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("originalList", originalList);
        returnMap.put("convertflag", String.valueOf(convertflag));
        returnMap.put("workItemInfo", workItemInfo);
        returnMap.put("plan",plan);

        returnMap.put("statlist", statlist);
        response.setData(returnMap);
        return response;
      }

      else if(actionName.equals("getWorkItemInfo")){
        //得到工作项的信息

        //业务参数
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                        toString());
        WorkItemInfoVO workItemInfo = new WorkItemInfoVO();
        if(isSimpleObject(entityID)){
          workItemInfo=projectRiskDAO.getWorkItemInfo2(entityID,
              workItemID);
        }
        else{
          workItemInfo=projectRiskDAO.getWorkItemInfo(entityID,
              workItemID);
        }

        // 返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("workItemInfo", workItemInfo);
        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("delWorkItemTransform")) {
        //删除转化信息

        ChangeDAO changeDAO = new ChangeDAO(dbm);
        //业务参数
        ArrayList deletelist = (ArrayList) paramMap.get("delList");
        changeDAO.delTransformInfo(deletelist);

        //返回参数
        HashMap returnMap = new HashMap();
        response.setData(returnMap);
        return response;
      }

      else if (actionName.equals("getAssigntoInfo")) {
        //得到分配信息

        //业务参数
        VPStatUserUtil statuserUtil = new VPStatUserUtil(dbm, userID);
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                        toString());
        int workItemID = Integer.parseInt(paramMap.get("workItemID").
                                        toString());

        String statsql = "select objstat from workitem_"+entityID+" where id = "
                     +workItemID;
        // The current status is read straight from the workitem_<entityID> table row.
        int wistat = dbm.executeQueryInt(statsql);

          StatUserDefVO statdefvo = statuserUtil.getStatUser(entityID, wistat);
        Hashtable statCfg = new Hashtable();
        statCfg.put("statCfg", statdefvo);
        // The executor's name is filled only when initusertype is 1; otherwise it is an empty
        // string.
        if(statdefvo.getInitusertype() == 1){
          String name = "select username from org_userinfo where userid = "
                    +statdefvo.getInituserid();
          String username = dbm.executeQueryString(name);
          statCfg.put("statCfgUserName",username);
        }else{
          statCfg.put("statCfgUserName","");
        }

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("statCfg",statCfg);
        response.setData(returnMap);
        return response;

      }
      else if (actionName.equals("getStatUserList")) {
        //得到分配给下拉框
        int entityID = Integer.parseInt(paramMap.get("objectID").
                                                                toString());
                                int objtype = Integer.parseInt(paramMap.get("objtype").
                        toString());
        // allStatList holds the type's status ids as strings, which the contains check below
        // relies on. defualtID is the type's default status.
        List allStatList =projectRiskDAO.getStatListByType(entityID,objtype);
        String defualtID =projectRiskDAO.getStatByType(entityID,String.valueOf(objtype));
        VPStatUserUtil statuserutil = new VPStatUserUtil(dbm, userID);
        List statUserList = new ArrayList(0);

        List alluser = statuserutil.getStatSetUserList(entityID);
        List haveuser= new ArrayList(0);
        // Keeps executor entries whose status belongs to the type but is not its default. Example:
        // with type statuses "2" and "3" and default "2", only entries for status 3 are kept.
        for(int i=0;i<alluser.size(); i++){
          StatUserExecVO vo = (StatUserExecVO)alluser.get(i);
      if (!defualtID.equals(String.valueOf(vo.getStatid()))
          && allStatList.contains(String.valueOf(vo.getStatid()))){
          // For SELTYPE_UNSEL entries with a nonzero userid, the username is filled in. Every
          // entry that passes the status test is added whatever its seltype.
          if(vo.getSeltype()==StatUserExecVO.SELTYPE_UNSEL){
           //当执行人是指定用户时，去除其中的超级用户ID
            if(vo.getUserid()!=0){
              String sqluserr = "select username from org_userinfo where userid = "
                               +vo.getUserid();
              String username = dbm.executeQueryString(sqluserr);
              vo.setUsername(username);
            }}
           haveuser.add(vo);
        }
        }

        //返回参数
        HashMap returnMap = new HashMap();
        returnMap.put("statUserList", haveuser);
        response.setData(returnMap);
        return response;

      }
      else{
        response.setRetMsg("此命令不存在");
        response.setFailFlag(true);
        return response;
      }

    }catch(Exception e){
      log.error(e);
      // A null message is passed through as null. A message that contains Oracle's ORA-00904
      // (invalid identifier) or ORA-00903 (invalid table name) is replaced by a hint that the
      // related entity's new features must be published.
      if(e.getMessage() == null ||
            (e.getMessage().indexOf("java.sql.SQLException: ORA-00904") == -1&&
            e.getMessage().indexOf("java.sql.SQLException: ORA-00903") == -1)){
        response.setRetMsg(e.getMessage());
      }else{
        response.setRetMsg("请确保您所关联的实体新特性已经发布！");
      }
      response.setFailFlag(true);
    }
    return response;
  }


  /**
   * Picks one of four WorkitemAccessCtl lookups from which of projectId and workitemId are empty
   * strings. Neither may be null, and a non-empty value must parse as an int.
   */
  private WorkitemAccess getAccess(DBManager dbm, int entityid, String projectId,
                                   String workitemId, int userid) throws Exception {
    Object o;
    try {
      // With no item id, an empty project uses getWorkitemInfo with -1 as the item. Otherwise the
      // project's id goes to getWorkitemList.
      if (workitemId.equals("")) {

        if (projectId.equals("")) {
          o = WorkitemAccessCtl.getWorkitemInfo(dbm, userid, -1, entityid);
        }
        else {
          o = WorkitemAccessCtl.getWorkitemList(dbm, userid,Integer.parseInt(projectId), entityid);
        }

      }
      else {
        //判断项目是否为空
        if (projectId.equals("")){ //兼容访问
          // With an item id and no project, the plain item lookup is used.
          o = WorkitemAccessCtl.getWorkitemInfo(dbm, userid,
                                                Integer.parseInt(workitemId), entityid);
        }else{ //兼容访问
          // With both ids present, the extra "project" argument selects the project variant of the
          // item lookup.
          o = WorkitemAccessCtl.getWorkitemInfo(dbm, userid,Integer.parseInt(workitemId), entityid,"project");
        }
      }
      return (WorkitemAccess) o;
    }
    catch (Exception e) {
      // The exception is rethrown unchanged, so callers see the original failure.
      throw e;
    }
  }

  /**
   * Returns the display flag so callers can send it back as displayFlag. Example: with theAccess
   * 1, a flag of 0 throws and a flag of 2 returns 2.
   */
  private int accessCheck(int theAccess) throws CommandException {
    int entityAccessFlag = getDisplayFlag();
    if (entityAccessFlag < theAccess) {
      throw new CommandException("没有足够的权限！");
    }
    return entityAccessFlag;
  }

}
