/*
 * Handles user-management commands for a web front end: the command's action name picks one branch
 * of a single dispatcher, and each branch reads parameters from the request data map and returns a
 * result map in the response. The list, export and form branches share one pattern: load the
 * entity configuration, choose a view or form, merge search, filter and department conditions into
 * one condition table, then hand off to the user DAO. Branches reached through a relation delegate
 * to a companion service or to the relation DAO. Any exception inside the dispatcher is turned
 * into a failed response carrying the exception message.
 */
package com.galnevia.process.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.org.bean.UserExportExcel;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.workflow.VPStatUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * One stateless service instance per command call; the database manager dbm and getDisplayFlag
 * come from the parent service class.
 */
public class UserService extends AbstractService
{
  
  /**
   * Shared by all instances; in this class it is written to only when the action name is missing.
   */
  private static ILogger log = LoggerManager.getInstance().create(UserService.class.getName());

  /**
   * 调用函数
   * 
   * @param command required
   *            命令
   * @return CommandResponse
   * @throws CommandException
   */
  @Override
  public CommandResponse service(Command command) throws CommandException
  {
    // The cast assumes every command routed here is a CommandRequest; any other Command type fails
    // with a ClassCastException before any branch runs.
    CommandRequest commandRequest = (CommandRequest) command;
    CommandResponse commandResponse = new CommandResponse();
    //命令名称
    String act = commandRequest.getActionName();
    // A missing or empty action name is answered with a failed response before any parsing or
    // database work, so the log line prints either null or an empty name.
    if (act == null || act.equals(""))
    {
      log.debug(act + "命令不存在");
      commandResponse.setRetMsg("此命令不存在");
      commandResponse.setFailFlag(true);
      return commandResponse;
    }
    // Parsed outside the try block, so a non-numeric logged-in user id escapes as a
    // NumberFormatException instead of becoming a failed response.
    int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
    HashMap requestMap = commandRequest.getData();
    try
    {
      // A single DAO instance serves the whole call; branches that page data read getRowTotal from
      // this same instance right after the list or file query, so both calls must stay on one
      // object.
      UserDAO userDAO = new UserDAO(dbm);
      // Set only by the relation path of the list branch; every other path reports the DAO's own
      // row total instead.
      int rowTotal = 0;

      // Builds everything the list page needs before rows are loaded: visible columns, saved
      // filters, available views, the display flag and tree views.
      if (act.equals("getUserViewField") || act.equals("getUserViewFieldForRel"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);

        // objectID is the entity configuration id, not a user id; every WorkItem lookup below is
        // keyed by it.
        int workitemID = Integer.parseInt(requestMap.get("objectID").toString());
        //新特性实例对象
        WorkitemConfiguration conf = new WorkitemConfiguration();
        WorkItem workItem = conf.getWorkitem(workitemID);
        if (workItem == null)
        {
          throw new Exception("请确保您所关联的实体新特性已经发布！");
        }
        //viewID
        String viewFilter = (String) requestMap.get("viewFilter");

        // Falls back in order: the view named in the request, then the view this user last opened
        // for the entity, then "listview". For example, with no request value and no stored view,
        // the result is "listview".
        if (viewFilter == null || viewFilter.trim().length() == 0)
        {
          viewFilter = userDAO.getLastViewFilter(workitemID, userID);
        }
        if (viewFilter == null || viewFilter.trim().length() == 0)
        {
          viewFilter = "listview";
        }
        //判断通过对象还是关系进入        通过关系进入  视图为 relview    通过对象进入
        String fromType = requestMap.get("fromType").toString();
        // Entry through a relation always shows "relview" and does not store it, so the user's
        // remembered view for normal entry is left untouched; otherwise the chosen view is saved,
        // by update if a row exists and by insert if not.
        if ("relation".equals(fromType))
          viewFilter = "relview";
        else if (userDAO.isHaveLastViewFilter(workitemID, userID))
        {  
          userDAO.updateLastViewFilter(workitemID, viewFilter, userID);
        }
        else
        {
          userDAO.insertLastViewFilter(workitemID, viewFilter, userID);
        }
        //VIEW对象
        WorkitemView viewInfo = null;
        try
        {
          // An unknown view name is reported with the same message as an unpublished entity, so
          // both failures look alike to the caller.
          viewInfo = workItem.getView(viewFilter);
        }
        catch (Exception e1)
        {
          throw new Exception("请确保您所关联的实体新特性已经发布！");
        }

        //输出字段列表
        List fieldList = viewInfo.getFieldList();
        //搜索条件列表
        List queryFieldList = new ArrayList();
        List userFilters;
        String lastFilter;
        //显示过滤条件
        UserFilter ss = new UserFilter();
        // The two fromType cases read saved filters and the last used filter from two separate
        // filter sets, so a filter saved in one list does not appear in the other.
        if ("zylb".equals(requestMap.get("fromType").toString()))
        {
          userFilters = ss.getUserFiltersAllSys(dbm, userID, 7002);
          lastFilter = ss.getLastFilter(dbm, userID, 7002);
        }
          else
        {
          userFilters = ss.getUserFiltersAllSys(dbm, userID, 7001);
          lastFilter = ss.getLastFilter(dbm, userID, 7001);
        }
        // The entity's full field configuration is returned next to the view's field list so the
        // client can look up the type of each column.
        Hashtable fieldConfig = workItem.getField();
        HashMap resultMap = new HashMap();
        resultMap.put("fieldList", fieldList);
        resultMap.put("userFilters", userFilters);
        resultMap.put("lastFilter", lastFilter);
        resultMap.put("viewFilterList", userDAO.getViewFilter(workitemID));
        resultMap.put("viewFilter", viewFilter);
        resultMap.put("displayFlag", displayFlag);
        resultMap.put("fieldConfig", fieldConfig);
        // Tree views tied to this entity through relations, for the side tree of the list page.
        resultMap.put("treeViewList", new TreeViewRunDAO(dbm).getTreeViewList4Relation(workitemID));
        //返回列表视图的结果
        commandResponse.setData(resultMap);
      }
      else if (act.equals("getUserViewListData") || act.equals("getUserViewListDataForRel"))
      {
        //处理快速搜索
        Map searchFieldMap =(Map) requestMap.get("searchFieldMap");
        if(searchFieldMap==null)
        	searchFieldMap = new HashMap();
		// Turns the structured search fields into the condition table that the DAO query turns
		// into SQL.
		Hashtable searchCondition = EntityUtils.parseSearchField(searchFieldMap, dbm, new Integer(userID));    		
		//处理快速搜索
		String quickSearchText = (String)searchFieldMap.get("quickSearchText");
		// Quick search adds one entry matched on user name or description, and single quotes are
		// doubled. For example, O'Neil gives a value containing like '%O''Neil%' in both places;
		// the opening parenthesis sits in the key and the closing one at the end of the value, so
		// the two must be written out together to form one bracketed OR.
		if(quickSearchText!=null && !"".equals(quickSearchText))
			searchCondition.put("(username", " like '%" + quickSearchText.replace("'", "''") + "%' or description like '%" + quickSearchText.replace("'", "''") + "%')");
		// Stored back into the request so that the relation service, which reads only the request,
		// sees the same conditions.
		requestMap.put("searchCondition", searchCondition);
		 
        List userViewListData = new ArrayList();
        //操作权限判断
        int displayFlag = accessCheck(1);
        //排序字段
        String sortName = requestMap.get("sortName").toString();
        //排序顺序
        String sortDir = requestMap.get("sortDir").toString();
        //当前页
        int pageNo = Integer.parseInt(requestMap.get("pageNo").toString());
        //每页大小
        int pageSize = Integer.parseInt(requestMap.get("pageSize").toString());
        //新特性实体ID
        int workitemID = Integer.parseInt(requestMap.get("objectID").toString());
        //判断通过对象还是关系进入        通过关系进入  视图为 relview    通过对象进入
        String fromType = requestMap.get("fromType").toString();
        // Without a tree selection an empty treeViewID is sent, so the DAO always gets a map with
        // that key.
        HashMap treeMap = (HashMap) requestMap.get("treeMap");
        
        if(treeMap==null)
        {
            treeMap = new HashMap();
            treeMap.put("treeViewID","");
        }
        //处理搜索条件
        searchCondition = (Hashtable) requestMap.get("searchCondition");

        // Declared at branch level because the department loop below reuses it as its counter.
        int i = 0;
        
        // Rows and the count both come from the relation service; its row total is captured here
        // because the DAO's total does not cover this path.
        if ("relation".equals(fromType))
        {
          UserServiceForRel servicerel = new UserServiceForRel();
          //获取列表中的数据
          userViewListData = servicerel.getUserListData(commandRequest, dbm);

          //获取列表中的总行数
          rowTotal = servicerel.getRowTotal();
          
        }
        else
        {
          // Restricts the list to users attached to the logged-in user's departments and all
          // departments below them, found by sequence key prefix.
          if("zylb".equals(fromType))
          {
            //根据当前登录用户 所在的部门的所有部门进行过滤
                StringBuffer departmentIdSB = new StringBuffer("-1");
                // First query: the sequence keys of every department the logged-in user works in.
                String sql="select sequencekey from dpt_department where departmentid in (select departmentid from org_userworkdepartment where userid='"+userID+"')";
                Vector sksv = dbm.executeQueryVector3(sql);
                if(sksv!=null && sksv.size()!=0){
                    for(i=0 ; i<sksv.size() ; i++)
                    {
                        Hashtable sksh = (Hashtable)sksv.get(i);
                        // Result rows are keyed by upper-case column names, so the lookup
                        // upper-cases the name.
                        String sk = sksh.get("sequencekey".toUpperCase()).toString();
                        if(sk!=null&&sk.trim().length()!=0){
                            // A department's subtree is every department whose sequence key begins
                            // with its key. For example, key 001002 matches 001002, 001002001 and
                            // 001002003, and their ids are appended as ",5,7,9".
                            sql="select departmentid from dpt_department where sequencekey like '" + sk + "%'";
    
                            Vector deptv = dbm.executeQueryVector3(sql);
                              if(deptv!=null && deptv.size()!=0)
                            {
                                for(int j=0 ; j<deptv.size() ; j++)
                                {
                                    Hashtable deph = (Hashtable)deptv.get(j);
                                    String depid = deph.get("departmentid".toUpperCase()).toString();
                                    if(depid!=null && depid.trim().length()!=0)
                                        departmentIdSB.append(",").append(depid);
                                }
                            }
                        }
                    }
                }
      // The list starts at "-1", so even a user with no departments gets a non-empty list, for
      // example "-1,5,7,9", and the IN condition matches only those department ids.
      searchCondition.put("attachdepartmentidSQL", new SQLUtils().convertInStatement("attachdepartmentid", departmentIdSB.toString()));
          
          }
          //获取新特性对象
          WorkItem workItem = new WorkitemConfiguration().getWorkitem(workitemID);
          if (workItem == null)
          {
            throw new Exception("请确保您所关联的实体新特性已经发布！");
          }
          String viewFilter =(String)requestMap.get("viewFilter");
          // Same view fallback and saving as the view-field branch, except that this path is never
          // reached through a relation, so the choice is always stored.
          if(viewFilter==null || viewFilter.trim().length()==0)
      viewFilter = userDAO.getLastViewFilter(workitemID, userID);
            if(viewFilter==null || viewFilter.trim().length()==0)
          viewFilter = "listview";
          if(userDAO.isHaveLastViewFilter(workitemID, userID))
            userDAO.updateLastViewFilter(workitemID, viewFilter, userID);
          else
            userDAO.insertLastViewFilter(workitemID, viewFilter, userID);

       //获取指定view对象
        WorkitemView viewInfo = workItem.getView(viewFilter);
        //字段配置
        Hashtable fieldConfig = workItem.getField();
        // The view is given its entity id before the DAO builds the query from it.
        viewInfo.setEntityid(workitemID);
        //排序映射属性
        sortName = EntityUtils.getSortField(viewInfo, sortName);
        sortDir = EntityUtils.getSortRule(viewInfo, sortDir);
        UserFilter ss = new UserFilter();
        //显示过滤条件
        String searchByFilterid = (String) requestMap.get("searchByFilterid");
        
      //处理单独的过滤条件 的查询
        EntityFilter userFilter = EntityFilterUtils.getFilter(dbm, Integer.parseInt(searchByFilterid), 7);
        if(userFilter!=null)
        {
          // Only a filter with system type 2 has its saved conditions merged into the search
          // conditions; the built-in ids are handled by the chain below.
          if(userFilter.getSysType()==2)
          {
            //把返回的过滤条件组合到查询条件中去
            searchCondition.putAll(EntityUtils.parseFilterCondition(dbm, userID, userFilter, null));
          }
        }
        //处理缺省过滤条件
        Hashtable paramTable =new Hashtable();
        // Empty, so each stored value is just an operator and a number, such as " =0".
        String prefix = "";
        // Built-in filter ids map to fixed conditions: 70001 and 70021 add nothing, 70002 and
        // 70022 add delflag =0, 70003 and 70023 add delflag =1, 70004 and 70005 set offlineusr to
        // 0 and 1. Here they go into paramTable, which the DAO receives apart from the search
        // conditions.
        if("70001".equals(searchByFilterid)||"70021".equals(searchByFilterid))
        {
        
        }
        else if("70002".equals(searchByFilterid)||"70022".equals(searchByFilterid))
        {
          paramTable.put("delflag", prefix+" =0");
        }
        else if("70003".equals(searchByFilterid)||"70023".equals(searchByFilterid))
        {
          paramTable.put("delflag", prefix+" =1");
        }
        else if("70004".equals(searchByFilterid))
        {
          paramTable.put("offlineusr", prefix+" =0");
        }
        else if("70005".equals(searchByFilterid))
        {
          paramTable.put("offlineusr", prefix+" =1");
        }
        //显示过滤条件
        ss.lastaccessedUserFilter(dbm, userID, "zylb".equals(fromType) ? 7002 : 7001, searchByFilterid);
        String fromEntityInstanseID = "";
        String relationID = requestMap.get("relationID").toString();
        String relationCondition = "";
        fromEntityInstanseID = requestMap.get("mainEntityInstanseID").toString();
        
        // With a relation id, the list is limited to users whose relation column equals the main
        // instance id.
        if (relationID != null && relationID.trim().length() != 0)
        {
          
          // The column name comes from the relation configuration; it is checked with a probe
          // query, and if that query throws, no relation condition is added.
          String columnName = userDAO.getRalationPropertyName(relationID, dbm);
          boolean isColumnExist = true;
          try
          {
            if(columnName!=null && columnName.trim().length()!=0){
              dbm.executeQueryString("select " + columnName + " from user_field");

            }
          }
          catch (Exception e)
          {
            isColumnExist = false;
          }
          // For example, column projectid and main instance "12" give " and projectid=12"; a
          // non-numeric instance id fails parseInt and the whole request fails.
          if (columnName != null && columnName.trim().length() != 0 && isColumnExist)
            relationCondition = " and " + columnName.trim() + "=" + Integer.parseInt(fromEntityInstanseID.trim());
        }
        //获取列表中的数据
        userViewListData = userDAO.getUserViewListData(viewInfo, pageNo, pageSize, sortName, sortDir, fieldConfig,
            paramTable, searchCondition, relationCondition,treeMap);

      }

      // rowTotal is first the DAO's total and is then replaced by the relation service's count
      // when the list was reached through a relation.
      HashMap rMap = new HashMap();
      rMap.put("workViewListData", userViewListData);
      rMap.put("rowTotal", userDAO.getRowTotal());
      if ("relation".equals(fromType))
      {
        rMap.put("rowTotal", rowTotal);
      }  
      rMap.put("displayFlag", displayFlag);
      commandResponse.setData(rMap);
    }
    else if (act.equals("exportUserViewListExcel"))
    {

      //处理快速搜索
      Map searchFieldMap =(Map) requestMap.get("searchFieldMap");
      if(searchFieldMap==null)
      	searchFieldMap = new HashMap();
		// Quick search is handled exactly as in the list branch; the quote doubling and bracketing
		// rules are the same.
		Hashtable searchCondition = EntityUtils.parseSearchField(searchFieldMap, dbm, new Integer(userID));	  		
		//处理快速搜索
		String quickSearchText = (String)searchFieldMap.get("quickSearchText");
		if(quickSearchText!=null && !"".equals(quickSearchText))
			searchCondition.put("(username", " like '%" + quickSearchText.replace("'", "''") + "%' or description like '%" + quickSearchText.replace("'", "''") + "%')");
		requestMap.put("searchCondition", searchCondition);
        
     
      //处理搜索条件
      searchCondition = (Hashtable) requestMap.get("searchCondition");
      
      //操作权限判断
      int displayFlag = accessCheck(1);
      //排序字段
      String sortName = requestMap.get("sortName").toString();
      //排序顺序
      String sortDir = requestMap.get("sortDir").toString();
      //当前页
      Integer.parseInt(requestMap.get("pageNo").toString());
      //每页大小
      Integer.parseInt(requestMap.get("pageSize").toString());
      //新特性实体ID
      String fromType = requestMap.get("fromType").toString();
      int workitemID = Integer.parseInt(requestMap.get("objectID").toString());
    	String  tbfilter= "";
      ArrayList export = new ArrayList();
      String strPath ="";
      // Through a relation, the companion service builds the whole export and returns the file
      // path itself.
      if ("relation".equals(fromType))
      {
        UserServiceForRel serveiceForRel = new UserServiceForRel();
        strPath = serveiceForRel.getUserListDataForExcel(commandRequest, dbm);
      }
      else
      {
        if("zylb".equals(fromType))
        {
          //根据当前登录用户 所在的部门的所有部门进行过滤
              int i;
            // Same department subtree filter as the list branch, so an export holds the same users
            // the list shows.
            StringBuffer departmentIdSB = new StringBuffer("-1");
              String sql = "select sequencekey from dpt_department where departmentid in (select departmentid from org_userworkdepartment where userid='"+userID+"')";
              Vector sksv = dbm.executeQueryVector3(sql);
              if(sksv!=null && sksv.size()!=0){
                  for(i=0 ; i<sksv.size() ; i++)
                  {
                      Hashtable sksh = (Hashtable)sksv.get(i);
                      String sk = sksh.get("sequencekey".toUpperCase()).toString();
                      if(sk!=null&&sk.trim().length()!=0){
                          sql = "select departmentid from dpt_department where sequencekey like '" + sk + "%'";
  
                          Vector deptv = dbm.executeQueryVector3(sql);
                            if(deptv!=null && deptv.size()!=0)
                          {
                              for(int j=0 ; j<deptv.size() ; j++)
                              {
                                  Hashtable deph = (Hashtable)deptv.get(j);
                                  String depid = deph.get("departmentid".toUpperCase()).toString();
                                  if(depid!=null && depid.trim().length()!=0)
                                      departmentIdSB.append(",").append(depid);
                              }
                          }
                      }
                  }
              }
    searchCondition.put("attachdepartmentidSQL", new SQLUtils().convertInStatement("attachdepartmentid", departmentIdSB.toString()));
      
        }
        //获取新特性对象
        WorkItem workItem = new WorkitemConfiguration().getWorkitem(workitemID);
        if (workItem == null)
        {
          throw new Exception("请确保您所关联的实体新特性已经发布！");
        }
        // The chosen view is stored here as well, so exporting also changes the view the user sees
        // next time.
        String viewFilter =(String)requestMap.get("viewFilter");
          if(viewFilter==null || viewFilter.trim().length()==0)
        viewFilter = userDAO.getLastViewFilter(workitemID, userID);
          if(viewFilter==null || viewFilter.trim().length()==0)
        viewFilter = "listview";
        if(userDAO.isHaveLastViewFilter(workitemID, userID))
          userDAO.updateLastViewFilter(workitemID, viewFilter, userID);
        else
          userDAO.insertLastViewFilter(workitemID, viewFilter, userID);

       //获取指定view对象
        WorkitemView viewInfo = workItem.getView(viewFilter);
        //字段配置
        Hashtable fieldConfig = workItem.getField();
        viewInfo.setEntityid(workitemID);
        //排序映射属性
        sortName = EntityUtils.getSortField(viewInfo, sortName);
        sortDir = EntityUtils.getSortRule(viewInfo, sortDir);
        UserFilter ss = new UserFilter();
        //显示过滤条件
        String searchByFilterid = (String) requestMap.get("searchByFilterid");
      //处理单独的过滤条件 的查询
        EntityFilter userFilter = EntityFilterUtils.getFilter(dbm, Integer.parseInt(searchByFilterid), 7);
        if(userFilter!=null)
        {
          if(userFilter.getSysType()==2)
          {
            //把返回的过滤条件组合到查询条件中去
            searchCondition.putAll(EntityUtils.parseFilterCondition(dbm, userID, userFilter, null));
          }
        }
        //处理缺省过滤条件
        String prefix = "";
        // Unlike the list branch, the built-in filter conditions go straight into searchCondition,
        // because the export query takes no separate parameter table.
        if("70001".equals(searchByFilterid)||"70021".equals(searchByFilterid))
        {
        
        }
        else if("70002".equals(searchByFilterid)||"70022".equals(searchByFilterid))
        {
          searchCondition.put("delflag", prefix+" =0");
        }
        else if("70003".equals(searchByFilterid)||"70023".equals(searchByFilterid))
        {
          searchCondition.put("delflag", prefix+" =1");
        }
        else if("70004".equals(searchByFilterid))
        {
          searchCondition.put("offlineusr", prefix+" =0");
        }
        else if("70005".equals(searchByFilterid))
        {
          searchCondition.put("offlineusr", prefix+" =1");
        }
        
        //显示过滤条件
        ss.lastaccessedUserFilter(dbm, userID, "zylb".equals(fromType) ? 7002 : 7001, searchByFilterid);

        String fromEntityInstanseID = "";

        String relationID = requestMap.get("relationID").toString();

        String relationCondition = "";

        fromEntityInstanseID = requestMap.get("mainEntityInstanseID").toString();

        // Same relation-column probe and condition as the list branch.
        if (relationID != null && relationID.trim().length() != 0)
        {
          String columnName = userDAO.getRalationPropertyName(relationID, dbm);

       
          boolean isColumnExist = true;

          try
          {
            if(columnName!=null && columnName.trim().length()!=0){
              dbm.executeQueryString("select " + columnName + " from user_field");

            }
          }
          catch (Exception e)
          {
            isColumnExist = false;
          }
          if (columnName != null && columnName.trim().length() != 0 && isColumnExist)
            relationCondition = " and " + columnName.trim() + "=" + Integer.parseInt(fromEntityInstanseID.trim());
        }
        export = new ArrayList();
        
        //获取列表中的数据
        export = userDAO.exportUserViewListData(viewInfo, sortName, sortDir, fieldConfig, searchCondition, relationCondition);
        //产生excel文档
      
        //文件路径及文件名
        String con_filePath = GlobalVariable.realRootPath.concat("/download");
        con_filePath = con_filePath.replaceAll("\\\\", "/");
        String filePathName = con_filePath + "/workItem";

        UserExportExcel exprotExcel = new UserExportExcel();

        // The view name is passed so the sheet's columns follow the same view the rows were read
        // with.
        strPath = exprotExcel.exportExcel(export, filePathName, workItem, viewFilter);
      }

      HashMap rMap = new HashMap();

      // Only the path string is returned; the client downloads the file separately.
      rMap.put("fileName", strPath);

      commandResponse.setData(rMap);
    
    } 
      else if (act.equals("getUser"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        //新特性实体ID
        int workitemID = Integer.parseInt(requestMap.get("objectID").toString());
        // A workItemID of 0 means a new user; any other value is the id of the user being edited.
        int userid = Integer.parseInt(requestMap.get("workItemID").toString());
        //新特性实例对象
        WorkitemConfiguration conf = new WorkitemConfiguration();
        WorkItem workItem = conf.getWorkitem(workitemID);
        if (workItem == null)
        {
          throw new Exception("请确保您所关联的实体新特性已经发布！");
        }

        Hashtable fieldConfig = workItem.getField();

        List sections = new ArrayList();

        WorkitemForm formInfo = null;
        VPStatUserUtil vpstat = new VPStatUserUtil(dbm,userID);
        // A new user gets the "newform" layout and an existing one gets "editform"; a form with no
        // sections stops the request with a configuration message.
        if (userid == 0)
        {
          formInfo = workItem.getForm("newform");

          sections = formInfo.getSections();
          if (sections.size() == 0)
          {
            throw new Exception("请配置新建表单！");
          }

        }
        else
        {
          formInfo = workItem.getForm("editform");

          sections = formInfo.getSections();
          if (sections.size() == 0)
          {
            throw new Exception("请配置编辑表单！");
          }

        }

        WorkitemForm workItemData = new WorkitemForm();

        // Fills the chosen form with the stored values of the user, or with empty values when the
        // id is 0.
        workItemData = userDAO.getUserData(workitemID, userid, formInfo, fieldConfig);
        String fromType = requestMap.get("fromType").toString();
        // Through a relation, the form is rebuilt from the relation's field mapping for the main
        // instance, replacing what getUserData returned.
        if ("relation".equals(fromType))
        {

          DoEntityFieldMapping ent = new DoEntityFieldMapping();
          String mainID = requestMap.get("mainEntityID").toString();
          String relID = requestMap.get("relationID").toString();
          String mainInsID = requestMap.get("mainEntityInstanseID").toString();
          String isMainEntity = requestMap.get("isMainEntity").toString();
          workItemData = ent.getEntityFieldMappingForm(formInfo, dbm, fieldConfig, workitemID + "", mainID, relID, mainInsID, isMainEntity);

        }

        //工作部门
        List workDeptList = userDAO.getWorkDeptList(dbm, userid);
        //角色
        List roleList = userDAO.getRoloList(dbm);
        //资源部门
        List resourcetype = userDAO.getResourcetype(dbm);
      
        //用户角色
        List userRoleList = userDAO.getUserRolo(dbm, userid);
        //导出角色
        List exptUserRoleList = userDAO.getRoloList(dbm, userid, userID);
        
        
        HashMap resultMap = new HashMap();
        //原始数据
        resultMap.put("workItemData", workItemData);
       // 字段配置
        resultMap.put("fieldConfig", fieldConfig);
        //加入工作部门
        resultMap.put("workDeptList", workDeptList);
        //加入角色列表
        resultMap.put("roleList", roleList);
        //加入监控角色
        resultMap.put("exptUserRoleList", exptUserRoleList);
        //加入用户角色
        resultMap.put("userRoleList", userRoleList);
        //加入资源部门
        resultMap.put("resourcetype", resourcetype);
        resultMap.put("displayFlag", displayFlag);
        // Summary of the main object the relation started from, returned only on relation entry.
        if ("relation".equals(fromType))
        {
          resultMap.put("simpobj", EntityUtils.getSimpobjInfo(requestMap.get("mainEntityID").toString(), requestMap.get("mainEntityInstanseID").toString(),
              requestMap.get("relationID").toString(), dbm));
        }
        //返回新建编辑表单的结果
        commandResponse.setData(resultMap);
      }
      //获取预览表单
      else if (act.equals("getPreviewForm"))
      {
        //新特性实体ID
        int workitemID = Integer.parseInt(requestMap.get("objectID").toString());
        String formName = requestMap.get("formName").toString();
        //新特性实例对象
        WorkitemConfiguration conf = new WorkitemConfiguration();
        WorkItem workItem = conf.getPreviewWorkitem(dbm, workitemID);

        Hashtable fieldConfig = workItem.getField();

        WorkitemForm formInfo = workItem.getForm(formName);

        HashMap resultMap = new HashMap();
        //原始数据
        resultMap.put("workItemData", formInfo);
        // 字段配置
        resultMap.put("fieldConfig", fieldConfig);
        //返回预览表单的结果
        commandResponse.setData(resultMap);
      }
      else if (act.equals("addUser"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        //用户实体对象
        WorkItemFormVO userFormVO = (WorkItemFormVO) requestMap.get("workItemForm");
        //用户ID
        int userid = 0;
        //from标识
        String fromType = requestMap.get("fromType").toString();
       
        
		// The department and role selections arrive as single strings, in the format the DAO
		// expects.
		userid = userDAO.addUser(userFormVO, userID, (String) requestMap.get("workDeptValue"), (String) requestMap.get("roleIDValue"));
        
        if ("relation".equals(fromType))
        {

          String mainID = requestMap.get("mainEntityID").toString();

          String mainInsID = requestMap.get("mainEntityInstanseID").toString();

          String relID = requestMap.get("relationID").toString();

          EntityRelationManageDAO relDAO = new EntityRelationManageDAO();
          // The new user becomes a related instance of the main entity instance that the relation
          // started from.
          relDAO.addIR(dbm, Integer.valueOf(relID), Integer.valueOf(mainID), Integer.valueOf(mainInsID), userid);

        }
        
        //附件信息
        List fileList = (List) requestMap.get("fileList");
        // Attachment rows are generated as SQL statements for the new id and then run as one
        // batch.
        List sqlList = new FileUploadDAO(dbm, "1").getAddFileListSQL(fileList, userFormVO
            .getEntityID()
            + "", userid + "");
        dbm.executeBatch(sqlList);
        HashMap resultMap = new HashMap();

        resultMap.put("workItemID", userid);

        resultMap.put("displayFlag", displayFlag);

        commandResponse.setData(resultMap);
      }
      else if (act.equals("uptUser"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        //用户实体对象
        WorkItemFormVO userFormVO = (WorkItemFormVO) requestMap.get("workItemForm");


        userDAO.uptUser(userFormVO, userID, (String) requestMap.get("workDeptValue"), (String) requestMap.get("roleIDValue"));
        //附件信息
        List fileList = (List) requestMap.get("fileList");
        List sqlList = new FileUploadDAO(dbm, "1").getAddFileListSQL(fileList, userFormVO
            .getEntityID()
            + "", userFormVO.getWorkItemID() + "");
        WorkItem workItem = new WorkitemConfiguration().getWorkitem(userFormVO.getEntityID());
        // Entries named "vpDeleteFiles" carry files to be deleted rather than a form field, so
        // they are skipped.
        for (int i = 0; i < fileList.size(); i++)
        {
          PageFileInfoVO fileInfoVO = (PageFileInfoVO) fileList.get(i);
          if ("vpDeleteFiles".equals(fileInfoVO.getFieldName()))
          {
            continue;
          }
          WorkitemField fieldVO = workItem.getField(fileInfoVO.getFieldName());

          // For a field of datatype 95 whose upload completed and succeeded, a delete of the
          // field's existing file links is put at the front of the batch, so old links are removed
          // before the new ones are inserted. For example, a field named photo for instance 8
          // yields delete ... where entityid=E and entityinstanceid=8 and fieldName='photo'.
          if (fieldVO.getType().getDatatype() == 95 && "true".equals(fileInfoVO.getIsOver()) && "true".equals(fileInfoVO.getIsSuccess()))
          {
            sqlList.add(0, "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + " where entityid=" + userFormVO.getEntityID()
                + " and entityinstanceid=" + userFormVO.getWorkItemID() + " and fieldName='" + fieldVO.getName() + "'");
          }
        }
        // Deletes and inserts go through a single executeBatch call.
        dbm.executeBatch(sqlList);
        HashMap resultMap = new HashMap();

        resultMap.put("workItemID", userFormVO.getWorkItemID() + "");

        resultMap.put("displayFlag", displayFlag);

        commandResponse.setData(resultMap);
      }
      else if (act.equals("delUser") || act.equals("delUserForRel"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        int entityid = Integer.parseInt(requestMap.get("objectID").toString());
        //用户ID
        List idList = (List) requestMap.get("workItemIDList");
        String fromType = requestMap.get("fromType").toString();
        if ("relation".equals(fromType))
        {

          String mainID = requestMap.get("mainEntityID").toString();

          String mainInsID = requestMap.get("mainEntityInstanseID").toString();

          String relID = requestMap.get("relationID").toString();

          EntityRelationManageDAO relDAO = new EntityRelationManageDAO();
          for (int i = 0; i < idList.size(); i++)
            relDAO.delIRs(dbm, Integer.valueOf(relID), Integer.valueOf(mainID), Integer.valueOf(mainInsID), idList.get(i).toString());

        }
        else
        {
          userDAO.delUser(entityid + "", idList);
        }

        HashMap resultMap = new HashMap();

        resultMap.put("displayFlag", displayFlag);

        commandResponse.setData(resultMap);
      }
      else if (act.equals("getSearchUser"))
      {

        //新特性实体ID
        int workitemID = Integer.parseInt(requestMap.get("objectID").toString());
        //新特性实例对象
        WorkitemConfiguration conf = new WorkitemConfiguration();
        WorkItem workItem = conf.getWorkitem(workitemID);

        Hashtable fieldConfig = workItem.getField();

        WorkitemForm formInfo = workItem.getForm("searchform");
        //清空值
        List sections = formInfo.getSections();
        for (int i = 0; i < sections.size(); i++)
        {
          List fields = ((WorkitemFormSection) sections.get(i)).getFieldList();
          for (int j = 0; j < fields.size(); j++)
          {
            ((WorkitemFormField) fields.get(j)).setValue("");
          }
        }

        //资源部门
        List resourcetype = userDAO.getResourcetype(dbm);

        HashMap resultMap = new HashMap();

        resultMap.put("workItemData", formInfo);
        //字段配置
        resultMap.put("fieldConfig", fieldConfig);
        //资源部门列表
        resultMap.put("resourcetype", resourcetype);
        //返回搜索表单的结果
        commandResponse.setData(resultMap);
      }
      else if (act.equals("getUserFile"))
      {
        //实体ID
        int objectID = Integer.parseInt(requestMap.get("objectID").toString());
        //实体实例ID
        int workItemID = Integer.parseInt(requestMap.get("workItemID").toString());
        //排序字段
        String sortName = requestMap.get("sortName").toString();
        //排序顺序
        String sortDir = requestMap.get("sortDir").toString();
        //当前页
        int pageNo = Integer.parseInt(requestMap.get("pageNo").toString());
        //每页大小
        int pageSize = Integer.parseInt(requestMap.get("pageSize").toString());

        List fileList = userDAO.getUserFile(objectID, workItemID, pageNo, pageSize, sortName, sortDir);
        HashMap resultMap = new HashMap();
        resultMap.put("fileList", fileList);
        resultMap.put("rowTotal", userDAO.getRowTotal());
        commandResponse.setData(resultMap);
      }
      else if (act.equals("uploadUserFile"))
      {
        //实体ID
        int objectID = Integer.parseInt(requestMap.get("objectID").toString());
        //实体实例ID
        int workItemID = Integer.parseInt(requestMap.get("workItemID").toString());
        FIleInfoVO fileInfo = (FIleInfoVO) requestMap.get("fileInfo");
        FormFile upload = (FormFile) requestMap.get("upload");
        String systemPath = requestMap.get("systemPath").toString();
        // File names longer than 255 characters are refused before anything is written; a null
        // name passes this check.
        if (fileInfo.getOriginalFileName() != null && fileInfo.getOriginalFileName().length() > 255)
        {
          commandResponse.setRetMsg("该文件名过长,不能上传");
          commandResponse.setFailFlag(true);
          return commandResponse;
        }
        userDAO.addUserFile(objectID, workItemID, fileInfo, upload, systemPath);
        commandResponse.setData(new HashMap());
      }
      else if (act.equals("delUserFile"))
      {
        // Called only for its exception; the returned display flag is not used here.
        accessCheck(1);
        int objectID = Integer.parseInt(requestMap.get("objectID").toString());
        int workItemID = Integer.parseInt(requestMap.get("workItemID").toString());
        List delFileList = (List) requestMap.get("fileInfoIDList");
        userDAO.delUserFile(objectID, workItemID, delFileList);
        commandResponse.setData(new HashMap());
      }
      else if (act.equals("getUserAccess"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        HashMap resultMap = new HashMap();
        resultMap.put("displayFlag", displayFlag);
        commandResponse.setData(resultMap);
      }
      else if (act.equals("getUserAccessForZylb"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        HashMap resultMap = new HashMap();
        resultMap.put("displayFlag", displayFlag);
        commandResponse.setData(resultMap);
      }
      else if (act.equals("getUserAccessRala"))
      {
        //操作权限判断
        int displayFlag = accessCheck(1);
        HashMap resultMap = new HashMap();
        resultMap.put("displayFlag", displayFlag);
        commandResponse.setData(resultMap);
      }
      else if (act.equals("getUserInfo"))
      {
        //实体ID
        int objectID = Integer.parseInt(requestMap.get("objectID").toString());
        //实体实例ID
        int workItemID = Integer.parseInt(requestMap.get("workItemID").toString());
        WorkItemInfoVO workItemInfo = new WorkItemInfoVO();
        workItemInfo = userDAO.getUserInfo(objectID, workItemID);
        HashMap resultMap = new HashMap();
        resultMap.put("workItemInfo", workItemInfo);
        commandResponse.setData(resultMap);
      }
      else if (act.equals("checkUserInfo"))
      {
        String EmployeeCode = requestMap.get("EmployeeCode").toString();
        String LoginName = requestMap.get("LoginName").toString();
        String userID1 = requestMap.get("userID").toString();
        HashMap hashMap = userDAO.checkUserInfo(dbm, EmployeeCode, LoginName,userID1);
        HashMap resultMap = new HashMap();
        resultMap.put("checkMap", hashMap);
        commandResponse.setData(resultMap);
      }
    }
    catch (Exception e)
    {
      commandResponse.setRetMsg(e.getMessage());
      commandResponse.setFailFlag(true);
    }
    return commandResponse;
  }
  /***
   * 获取权限
   * 
   * @param dbm
   *            required
   *            数据库操作类
   * @param userID
   *            required
   *            userID
   * @param listID
   *            required
   *            项目文档列表标识
   * @param workitemID
   *            required
   *            项目文档流程标识
   * @param entityID
   *            required
   *            项目实体ID
   * @return WorkitemAccess 权限包
   * @throws Exception 抛出异常
   */
  private WorkitemAccess getAccess(DBManager dbm, int userID, String listID, String workitemID, int entityID) throws Exception
  {
    // Picks the access query from which ids are empty: both empty gives the new-item access with
    // instance -1, only listID set gives list access, only workitemID set gives instance access,
    // and both set gives the "project" variant. For example, workitemID "15" with listID "3" asks
    // for project access on instance 15.
    WorkitemAccess result = null;
    try
    {
      if (workitemID.equals(""))
      {
        if (listID.equals(""))
        {
          //新增
          result = WorkitemAccessCtl.getWorkitemInfo(dbm, entityID, -1, userID);
        }
        else
        {
          //只列表
          result = WorkitemAccessCtl.getWorkitemList(dbm, entityID, Integer.parseInt(listID), userID);
        }
      }
      else
      {
        if (listID.equals(""))
        {
          //流程实体
          result = WorkitemAccessCtl.getWorkitemInfo(dbm, entityID, Integer.parseInt(workitemID), userID);
        }
        else
        {
          //项目流程
          result = WorkitemAccessCtl.getWorkitemInfo(dbm, entityID, Integer.parseInt(workitemID), userID, "project");
        }
      }
    }
    catch (Exception e)
    {
      // Rethrown unchanged, so a non-numeric id from parseInt reaches the caller as is.
      throw e;
    }
    return result;
  }

  /**
   * Returns the user's display flag if it is at least accessFlag, otherwise throws. For example,
   * with accessFlag 1, a flag of 0 throws and a flag of 2 returns 2, which the branches then send
   * back as displayFlag.
   */
  private int accessCheck(int accessFlag) throws CommandException
  {
    int tempFlag = getDisplayFlag();
    if (tempFlag < accessFlag)
      throw new CommandException("没有足够的权限！");
    else
      return tempFlag;
  }

}
