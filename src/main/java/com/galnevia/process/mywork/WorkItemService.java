/*
 * Handles string-named commands that list, export, load, create, edit, change status of, delete
 * and attach files to entity instances, and that report access, change and assignee data. service
 * casts the incoming command, reads the action name and parameter map, builds a WorkItemDAO on the
 * inherited dbm connection, then runs the branch that matches the action and returns a HashMap in
 * the response. Most branches first ask EntityUtils whether the entity is a simple object, and use
 * that answer to pick DAO method variants and the SQL fragments that limit rows. Any exception
 * inside the dispatch is logged and turned into a failure response.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.DocTask;
import com.galnevia.process.mywork.bean.WorkItemExportExcel;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.dao.VariDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workitem.WorkItemSearchConditionParser;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.tools.EntityFilterParser;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Command handler whose work is all in service; it relies on the dbm connection and getDisplayFlag
 * inherited from AbstractService and keeps no per-request fields of its own.
 */
public class WorkItemService extends AbstractService
{
  /**
   * One logger shared by all instances; service uses it for the empty-action debug message and for
   * the fatal log of any caught exception.
   */
  private static ILogger log = LoggerManager.getInstance().create(
      WorkItemService.class.getName());

  /**
   * Thin wrapper over EntityUtils.isSimpleObject. The listing and export branches call it several
   * times for the same entity in one request, and nothing here keeps the first answer.
   */
  private boolean isSimpleObject(int objectid) throws SQLException, Exception
  {
    return EntityUtils.isSimpleObject(objectid);
  }
  
  
  @Override
  public CommandResponse service(Command command) throws CommandException
  {
    // The cast sits outside the try block, so a command that is not a CommandRequest ends in a
    // ClassCastException thrown to the caller rather than a failure response.
    CommandRequest request = (CommandRequest)command;
    CommandResponse response = new CommandResponse();
    String actionName = request.getActionName();
    // A null or empty action name fails at once, before the user ID is parsed or any DAO is built;
    // the debug message prints the literal "null" when the name is null.
    if (actionName == null || actionName.equals(""))
    {
      log.debug(actionName + "命令不存在");
      response.setRetMsg("此命令不存在");
      response.setFailFlag(true);
      return response;
    }
    // Also outside the try block: a user ID that is not a number raises NumberFormatException to
    // the caller instead of becoming a failure message.
    int loginUserID = Integer.parseInt(request.getUserInfo().getUserID());
    // Values are read from this raw map by key and mostly turned into text with toString, so a
    // missing required key causes a NullPointerException that the catch block at the end turns
    // into a failure response.
    HashMap perameter = request.getData();//参数
    try
    {
      // One DAO per request, bound to the inherited connection. Branches that report "rowTotal"
      // read dao.getRowTotal after a list call, so that count depends on the list call having run
      // first.
      WorkItemDAO dao = new WorkItemDAO(dbm);
      ////////////////////////////访问控制////////////////////////////////
      int displayFlag = 0;
      ////////////////////////////获取视图字段////////////////////////////////
      if (actionName.equals("getWorkViewField") || actionName.equals("getWorkViewFieldForsimp"))
      {
        // For the simple-object variant the display level must be at least 1; below that
        // accessCheck throws CommandException, which the catch block returns as a failure with its
        // message.
        if(actionName.equals("getWorkViewFieldForsimp")) displayFlag = accessCheck(1);
        //实体ID
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        //获取具体的工作项
        WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
        // A null configuration for the entity stops the request here, before any view or filter
        // lookup.
        if(workItem==null) throw new Exception("请确保您所关联的实体新特性已经发布！");
        
        String viewSN = (String)perameter.get("viewFilter");//获取当前的过滤器
        boolean ishisver = false;
        // Calling toString on loadmenudata means this key is required; only the value "1" sets
        // ishisver, which is passed to both view-filter calls below.
        if("1".equals(perameter.get("loadmenudata").toString())) ishisver = true;
        // The requested view name may be replaced by whatever EntityUtils.getViewFilter returns
        // for this user and entity, and it is that value, not the requested one, that picks the
        // field list and is returned as "viewFilter".
        viewSN = EntityUtils.getViewFilter(entityID,loginUserID,dbm,viewSN,ishisver,false);
        //获取字段列表
        List fieldlist = workItem.getView(viewSN).getFieldList();
        //获得过滤器(根据用户和对象ID)
        UserFilter userFilter = new UserFilter();
        // Saved user filters are keyed by the digit 9 written in front of the entity ID, e.g.
        // entity 37 becomes 937. An entity ID of nine digits or more makes a number past the int
        // range, and parseInt then throws.
        List allfilters = userFilter.getUserFiltersAll(dbm,loginUserID,(Integer.parseInt("9"+entityID)));
        //最后访问的过滤器
        String lastFilter = userFilter.getLastFilter(dbm,loginUserID,Integer.parseInt("9"+entityID));      
        Hashtable fieldCFG = workItem.getField();
        HashMap rtnValue = new HashMap();
        rtnValue.put("fieldList",fieldlist);
        rtnValue.put("lastFilter",lastFilter);
        rtnValue.put("userFilters",allfilters);
        // Both view-filter lookups get the same ishisver flag, so the list of views offered
        // matches the view chosen above.
        rtnValue.put("viewFilterList",EntityUtils.getViewFilterList(entityID,dbm,ishisver,false));
        rtnValue.put("viewFilter",viewSN);
        rtnValue.put("displayFlag",displayFlag);
        rtnValue.put("fieldConfig",fieldCFG);
        rtnValue.put("treeViewList", new TreeViewRunDAO(dbm).getTreeViewList4Relation(entityID));
        response.setData(rtnValue);
        return response;
      }
      // Listing branch. With loadmenudata "1" the rows come from WorkItemServiceForRel; otherwise
      // this method builds extra SQL conditions from the chosen filter and calls the DAO list
      // method for simple or complex entities.
      if (actionName.equals("getWorkViewListData"))
      {
        String fromType = perameter.get("fromType").toString();
        // Cast rather than converted, and dereferenced by equals below, so the key must be present
        // and hold a String.
        String loadmenudata = (String)perameter.get("loadmenudata");
        HashMap trmap = (HashMap)perameter.get("treeMap");
        // A missing tree map is replaced by one with an empty treeViewID, so the DAO calls below
        // always receive a map.
        if (trmap == null)
        {
          trmap = new HashMap();
          trmap.put("treeViewID", "");
        }
 
        List workviewlistdata = new ArrayList();
        // Left empty unless a work-panel request of type newWork asks for the list SQL; that path
        // fills it and leaves the row list empty.
        StringBuffer viewsql = new StringBuffer();
        String isWorkPanelFlag = "";
        if(perameter.get("isWorkPanel")!=null)
        	isWorkPanelFlag = perameter.get("isWorkPanel").toString();
        int totalRow=0;
        if (loadmenudata.equals("1"))
        {
          WorkItemServiceForRel service = new WorkItemServiceForRel();
          workviewlistdata = service.getWorkItemListData(request, dbm);
          // The total is read after getWorkItemListData because that call is what sets it; it
          // later replaces the DAO total in the response.
          totalRow = service.getRowTotal();
        }
        else
        {
          String sortField_Old = perameter.get("sortName").toString();//排序字段名
          String sortRule_Old = perameter.get("sortDir").toString();
          int pageNo = Integer.parseInt( perameter.get("pageNo").toString());//当前页码
          int pageSize = Integer.parseInt( perameter.get("pageSize").toString()); //每页记录数
          int entityID = Integer.parseInt(perameter.get("objectID").toString());//实体ID
          // The code below calls get and putAll on this table without a null check, so any request
          // that takes this path must carry a searchCondition.
          Hashtable searchCondition = (Hashtable)perameter.get("searchCondition");
          
          // Only simple entities with a non-empty condition take the override: a non-blank
          // "where2" replaces the "objstat" entry and a non-blank "(owner2" replaces the "(owner"
          // entry. The keys start with a parenthesis exactly as written.
          if(searchCondition != null && searchCondition.size()!=0 && this.isSimpleObject(entityID) )
          {
            //处理[时间段]的情况（复杂对象忽略）
            String where2 = (String)perameter.get("where2");
            if( where2 != null && where2.trim().length()!=0 )
            {
              searchCondition.remove("objstat");
              searchCondition.put("objstat",perameter.get("where2"));
            }
            String owner2 = (String)perameter.get("(owner2");
            if( owner2 != null && owner2.trim().length()!=0 )
            {
              searchCondition.remove("(owner");
              searchCondition.put("(owner",perameter.get("(owner2"));
            }         
          }
          WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
          String viewSN = (String)perameter.get("viewFilter");//获取当前的过滤器
          // newWork requests use the fixed "listview" view and skip the per-user view resolution
          // used by other callers.
          if ("newWork".equals(fromType))
          {
            viewSN = "listview";
          }else
          {
            viewSN = EntityUtils.getViewFilter(entityID,loginUserID,dbm,viewSN,false,false);
          }
          WorkitemView view = workItem.getView(viewSN);
          Hashtable fieldCFG = workItem.getField();
          
          // The entity ID is set on the view before the sort field and rule are resolved against
          // it and before the view reaches the DAO.
          view.setEntityid(entityID);
          String sortField = EntityUtils.getSortField(view,sortField_Old);//排序字段名
          String sortRule = EntityUtils.getSortRule(view,sortRule_Old);//排序规则
          UserFilter userFilter = new UserFilter();
          //由java动态生成的查询条件
          Hashtable autoGenerationCondition = new Hashtable();
          String tablePrefix = "";
          //选择的过滤器ID
          String s_filterid = (String)perameter.get("searchByFilterid");
          // A missing filter ID reaches parseInt as null and throws NumberFormatException, which
          // becomes a failure response.
          int searchByFilterid = Integer.parseInt(s_filterid);
          int filterType = EntityFilterParser.parseFilter(searchByFilterid,entityID);
          // newWork overrides the parsed filter type: 0 for simple entities and 1 for complex
          // ones. In both blocks below that type selects rows whose status is outside the flag = 2
          // set, limited to the user's items when no projectID is given.
          if ("newWork".equals(fromType))
          {
            if(isSimpleObject(entityID)) filterType = 0;
            else filterType = 1;
          }
          boolean isSearch = false;
          if(perameter.get("search")!=null) isSearch = (Boolean) perameter.get("search");
          // IDs above 1000000 are loaded as saved EntityFilter records. Their conditions are
          // merged into searchCondition with putAll, so they replace any entries with the same
          // keys. filterType is then set to -1 and isSearch to true. For complex entities that
          // leads to the isSearch clause below; for simple entities -1 matches no branch and no
          // automatic condition is added.
          if( searchByFilterid > 1000000)
          {
            EntityFilter filter = EntityFilterUtils.getFilter(dbm,searchByFilterid,entityID);
            if(filter!=null)
            {
              WorkItemSearchConditionParser parseConditionService;
              // Simple entities get no condition parser. Only the complex path can put a
              // "timeStay" value into the parameter map, which the DAO list call receives later.
              if(EntityUtils.isSimpleObject(entityID))
              {
                parseConditionService = null;
              }else
              {
                parseConditionService = new WorkItemSearchConditionParser(dbm,loginUserID);
              }
              Hashtable conditionList = EntityUtils.parseFilterCondition(dbm,loginUserID,filter,parseConditionService);
              searchCondition.putAll(conditionList);
              if(parseConditionService!=null)
              {
                perameter.put("timeStay",parseConditionService.getTimeStay());
              }
            }
            isSearch = true;
            filterType = -1;
          }
          
          if(isSimpleObject(entityID))
          {
            // Each fragment starts with an operator and is stored under the column it follows,
            // e.g. "objstat" with " not in (...)". With no projectID the fragment also limits rows
            // to items the user owns or appears for in the simpobj_<entity>_access table; with a
            // projectID only the status test is kept.
            if(filterType==0)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and (owner = '"+loginUserID+"' or id in (select id from simpobj_"+entityID+"_access where userid = '"+loginUserID+"'))";
              }
              else
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              autoGenerationCondition.put("objstat",objstatValue);
            }else if(filterType==1)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and (owner = '"+loginUserID+"' or id in (select id from simpobj_"+entityID+"_access where userid = '"+loginUserID+"'))";
              }
              else
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              autoGenerationCondition.put("objstat",objstatValue);
            }
            else if(filterType==2)
            {
              // The owner value carries a second predicate after the equality, so one entry limits
              // rows both to the user's own items and to statuses outside the flag = 2 set.
              autoGenerationCondition.put("owner"," = '"+loginUserID+"' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
                        
            }
            else if(filterType==3)
            {

              // Department scope. The IN list starts as "(-1" so that with no matches it closes as
              // "(-1)". If the role query returns any row, each of the user's departments adds
              // itself and every department whose sequencekey starts with its key. For example, a
              // key "001" matching departments 5 and 7 gives "(-1,5,7)".
              Vector vecSequencekey = new Vector();
              Vector vecDepartmentid = new Vector();
              StringBuffer departmentid = new StringBuffer("(-1");
              //当前用户所在部门的sequencekey
              String sql = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"+loginUserID+"')";
              //当前用户角色的访问权限
              String sql2 = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"+loginUserID+"' and roleid in"+
                             " (select roleid from org_role where roletypeid=8)) and componentid = 80201";
              // This result only serves as a gate: at least one matching role row is needed before
              // department keys are read. The same variable is then reused for the department
              // rows.
              vecDepartmentid = dbm.executeQueryVector3(sql2);
              if(vecDepartmentid!=null && vecDepartmentid.size()!=0){
                vecSequencekey = dbm.executeQueryVector3(sql);
                if(vecSequencekey!=null && vecSequencekey.size()!=0){
                  for(int i=0;i<vecSequencekey.size();i++)
                  {
                    Hashtable hashtable = (Hashtable) vecSequencekey.get(i);
                    // Row tables from executeQueryVector3 are read with upper-case column names,
                    // which is why the lookup key is upper-cased.
                    String tmp = hashtable.get("sequencekey".toUpperCase()).toString();
                    String sql3 = "select departmentid from dpt_department where sequencekey like '"+tmp+"%'";//查找该部门及其所有子孙部门
                    vecDepartmentid = new Vector();
                    vecDepartmentid = dbm.executeQueryVector3(sql3);
                    if(vecDepartmentid!=null && vecDepartmentid.size()!=0)
                    {
                      for(int j = 0;j<vecDepartmentid.size();j++)
                      {
                        Hashtable hashtable2 = (Hashtable)vecDepartmentid.get(j);
                        String findDepartmentID = hashtable2.get("departmentid".toUpperCase()).toString(); 
                        // If the user belongs to a department and also to one below it, the same
                        // IDs are appended twice; an IN list accepts the repeats.
                        departmentid.append(",").append(findDepartmentID);
                      }
                    }
                  }
                }
              }
              departmentid.append(")");
              String objstatValue = "  in "+departmentid.toString()+" and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              if(!"1".equals(loadmenudata)){
                autoGenerationCondition.put("departmentid",objstatValue);
              }
            }
          }
          else
          {
            // The configuration is fetched only for its system table name, which names the
            // "<table>_rec" table that the clauses below use to test whether the user appears as
            // opuser on the item.
            WorkItem instForRel = new WorkitemConfiguration().getWorkitem(entityID);
            //检查是否为工作项管理者
            boolean isMgr = WorkItemDAO.isWorkItemMgr(dbm,entityID,loginUserID);
            if(filterType==0)
            {
              // Type 0 stores the clause under the key "1" with a value starting " =1 ", so the
              // pair reads as "1 =1 and (...)". This carries a clause that is not tied to one
              // column. With a projectID nothing is added and rows are not limited by user.
              if(searchCondition.get("projectID")==null)
              {
                // The opening parenthesis groups the owner, assignto, operation-record and
                // optional manager tests as one OR block; the " )" appended after the manager test
                // closes it.
                String objstatValue = " =1 "+" and (owner = '"+loginUserID+"'";
                objstatValue += " or assignto = '"+loginUserID+"'";
                objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                if (isMgr)
                {
                  objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                  " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                }
                objstatValue += " )";
                autoGenerationCondition.put("1",objstatValue);
              }
            }
            else if(filterType==1)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)"+" and (owner = '"+loginUserID+"'";
                objstatValue += " or assignto = '"+loginUserID+"'";
                objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                if (isMgr)
                {
                  objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                  " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                }
                objstatValue += " )";
              }
              else
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              autoGenerationCondition.put("objstat",objstatValue);
            }
            else if(filterType==2)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)"+" and (owner = '"+loginUserID+"'";
                objstatValue += " or assignto = '"+loginUserID+"'";
                objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                if (isMgr)
                {
                  objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                  " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                }
                objstatValue += " )";
              }
              else
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              autoGenerationCondition.put("objstat",objstatValue);
            }
            else if(filterType==3)
            {
              // Items owned by the user whose status is outside the flag = 2 set; the manager
              // clause is not used here.
              autoGenerationCondition.put("owner"," = '"+loginUserID+"' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
            }
            else if(filterType==4)
            {
              // Same shape as type 3 but matched on the assignto column.
              autoGenerationCondition.put("assignto"," = '"+loginUserID+"' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
            }
            else if(filterType==5)
            {
               String objstatValue = "";
               // Again uses the key "1" as a holder: items where the user appears as opuser in the
               // record table, with status outside the flag = 2 set.
               objstatValue = " = 1 and exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")"+" and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
               autoGenerationCondition.put("1",objstatValue);
            }else if(isSearch){
              //搜索(跟踪项)
              if(!"1".equals(loadmenudata))
              {
                if(searchCondition.get("projectID")==null)
                {
                  String objstatValue = " =11 and (owner = '"+loginUserID+"'";
                  objstatValue += " or assignto = '"+loginUserID+"'";
                  objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                  if (isMgr)
                  {
                    objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                    " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                  }
                  objstatValue += " )";
                  searchCondition.put("11",objstatValue);
                }
              }
            }
          }
          // The chosen filter is saved as the user's last one, using the same "9"+entity key as
          // the field-list branch, except for entity counts and newWork requests, so those calls
          // don't change what the user sees next time.
          if (!"workPanelEntityCount".equals(fromType) && !"newWork".equals(fromType))
          {
            //更新当前访问过滤器
            userFilter.lastaccessedUserFilter(dbm,loginUserID,Integer.parseInt("9"+entityID),s_filterid);	
          }
          WorkitemConfiguration config = new WorkitemConfiguration();
          WorkItem work = config.getWorkitem(entityID);
          
          // Simple entities use the DAO methods ending in 2. Passing fromType only for
          // "workPanelEntityCount" selects the extra overload; a work-panel newWork request gets
          // back only the SQL in viewsql.
          if( isSimpleObject(entityID))
          {
            if ("workPanelEntityCount".equals(fromType)){
              workviewlistdata = dao.getWorkViewListData2(view,pageNo,pageSize,sortField,sortRule,fieldCFG,searchCondition,autoGenerationCondition,perameter,trmap,fromType);
            }
            else{
            	 if ("workPanelEntityCount".equals(isWorkPanelFlag) && "newWork".equals(fromType)){      		 
           		  viewsql = dao.getWorkViewListData2SQL(view,pageNo,pageSize,sortField,sortRule,fieldCFG,searchCondition,autoGenerationCondition,perameter,trmap);
           		}else{
            workviewlistdata = dao.getWorkViewListData2(view,pageNo,pageSize,sortField,sortRule,fieldCFG,searchCondition,autoGenerationCondition,perameter,trmap);
           		}
            }
          }
          else
          {
            if ("workPanelEntityCount".equals(fromType)){
                workviewlistdata = dao.getWorkViewListData(view,pageNo,pageSize,sortField,sortRule,fieldCFG,searchCondition,autoGenerationCondition,perameter,trmap,fromType);            	
            }else{
            	if ("workPanelEntityCount".equals(isWorkPanelFlag) && "newWork".equals(fromType)){
            		 viewsql = dao.getWorkViewListDataSQL(view,pageNo,pageSize,sortField,sortRule,fieldCFG,searchCondition,autoGenerationCondition,perameter,trmap);
            	}else{
                workviewlistdata = dao.getWorkViewListData(view,pageNo,pageSize,sortField,sortRule,fieldCFG,searchCondition,autoGenerationCondition,perameter,trmap);
            	}
            }
          }
        }  
        
        HashMap map = new HashMap();
        map.put("workViewListData",workviewlistdata);
        // Set from the DAO first, then replaced on the relation path by the count that
        // WorkItemServiceForRel produced.
        map.put("rowTotal",dao.getRowTotal());
        map.put("entityViewBaseSQL",viewsql);
        if(loadmenudata.equals("1"))
        {
          map.put("rowTotal",totalRow);
        }
        response.setData(map);
        return response;
      }

      // Export branch. It repeats the listing's filter handling, writes every generated fragment
      // into searchCondition, fetches all matching rows with no paging and writes them to an Excel
      // file whose name is returned. It does not update the last-used filter.
      if (actionName.equals("exportWorkViewListExcel"))
      {
        String loadmenudata = (String)perameter.get("loadmenudata");
        String filename = "";
        if (loadmenudata.equals("1"))
        {
          WorkItemServiceForRel service = new WorkItemServiceForRel();
          // On the relation path the helper builds the file itself and returns only its name.
          filename = service.getWorkItemListDataForExcel(request, dbm);
        }
        else
        {
          //排序字段名
          String sortField_Old = perameter.get("sortName").toString();
          //排序规则
          String sortRule_Old = perameter.get("sortDir").toString();
          //实体ID
          int entityID = Integer.parseInt(perameter.get("objectID").toString());
          
          Hashtable searchCondition = (Hashtable)perameter.get("searchCondition");
          // Note for the simple-object cases below: the "objstat" entry set here from where2 is
          // overwritten when filter type 0 or 1 writes its own "objstat" fragment into the same
          // table.
          if(searchCondition != null && searchCondition.size()!=0 && this.isSimpleObject(entityID) )
          {
            //处理[时间段]的情况（复杂对象忽略）
            String where2 = (String)perameter.get("where2");
            if( where2 != null && where2.trim().length()!=0 )
            {
              searchCondition.remove("objstat");
              searchCondition.put("objstat",perameter.get("where2"));
            }
            String owner2 = (String)perameter.get("(owner2");
            if( owner2 != null && owner2.trim().length()!=0 )
            {
              searchCondition.remove("(owner");
              searchCondition.put("(owner",perameter.get("(owner2"));
            }         
          }
          //获取具体的实体
          WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
          //获取当前的过滤器
          String viewSN = (String)perameter.get("viewFilter");
          viewSN = EntityUtils.getViewFilter(entityID,loginUserID,dbm,viewSN,false,false);
          //获取展现器
          WorkitemView view= workItem.getView(viewSN);
          //获得字段配置
          Hashtable fieldCFG = workItem.getField();
          
          view.setEntityid(entityID);
          //排序字段名
          String sortField = EntityUtils.getSortField(view,sortField_Old);//排序字段名
          //排序规则
          String sortRule = EntityUtils.getSortRule(view,sortRule_Old);//排序规则
          UserFilter userFilter = new UserFilter();
          //选择的过滤器ID
          String s_filterid = (String)perameter.get("searchByFilterid");
          int searchByFilterid = Integer.parseInt(s_filterid);
          int filterType = EntityFilterParser.parseFilter(searchByFilterid,entityID);
          boolean isSearch = false;
          if(perameter.get("search")!=null) isSearch = (Boolean) perameter.get("search");
          if( searchByFilterid > 1000000)
          {
            EntityFilter filter = EntityFilterUtils.getFilter(dbm,searchByFilterid,entityID);
            if(filter!=null)
            {
              WorkItemSearchConditionParser parseConditionService;
              if(EntityUtils.isSimpleObject(entityID))
              {
                parseConditionService = null;
              }else
              {
                parseConditionService = new WorkItemSearchConditionParser(dbm,loginUserID);
              }
              Hashtable conditionList = EntityUtils.parseFilterCondition(dbm,loginUserID,filter,parseConditionService);
              searchCondition.putAll(conditionList);
              if(parseConditionService!=null)
              {
                perameter.put("timeStay",parseConditionService.getTimeStay());
              }
            }
            isSearch = true;
            filterType = -1;
          }
          if(isSimpleObject(entityID))
          {
            if(filterType==0)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and (owner = '"+loginUserID+"' or id in (select id from simpobj_"+entityID+"_access where userid = '"+loginUserID+"'))";
              }
              else
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              searchCondition.put("objstat",objstatValue);
            }else if(filterType==1)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and (owner = '"+loginUserID+"' or id in (select id from simpobj_"+entityID+"_access where userid = '"+loginUserID+"'))";
              }
              else
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              searchCondition.put("objstat",objstatValue);
            }
            else if(filterType==2)
            {
              searchCondition.put("owner"," = '"+loginUserID+"' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
            }
            else if(filterType==3)
            {

              Vector vecSequencekey = new Vector();
              Vector vecDepartmentid = new Vector();
              StringBuffer departmentid = new StringBuffer("(-1");
              //当前用户所在部门的sequencekey
              String sql = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"+loginUserID+"' and delflag=0) and delflag=0";
              //当前用户角色的访问权限
              String sql2 = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"+loginUserID+"' and roleid in"+
                             " (select roleid from org_role where roletypeid=8 and delflag=0)) and componentid = 80201";
              vecDepartmentid = dbm.executeQueryVector3(sql2);
              if(vecDepartmentid!=null && vecDepartmentid.size()!=0){
                vecSequencekey = dbm.executeQueryVector3(sql);
                if(vecSequencekey!=null && vecSequencekey.size()!=0){
                  for(int i=0;i<vecSequencekey.size();i++)
                  {
                    Hashtable hashtable = (Hashtable) vecSequencekey.get(i);
                    String tmp = hashtable.get("sequencekey".toUpperCase()).toString();
                    String sql3 = "select departmentid from dpt_department where sequencekey like '"+tmp+"%'";//查找该部门及其所有子孙部门
                    vecDepartmentid = new Vector();
                    vecDepartmentid = dbm.executeQueryVector3(sql3);
                    if(vecDepartmentid!=null && vecDepartmentid.size()!=0)
                    {
                      for(int j = 0;j<vecDepartmentid.size();j++)
                      {
                        Hashtable hashtable2 = (Hashtable)vecDepartmentid.get(j);
                        String findDepartmentID = hashtable2.get("departmentid".toUpperCase()).toString(); 
                        departmentid.append(",").append(findDepartmentID);
                      }
                    }
                  }
                }
              }
              departmentid.append(")");
              // The department condition is added whatever loadmenudata holds, because this code
              // runs only when loadmenudata is not "1".
              searchCondition.put("departmentid","  in "+departmentid.toString()+"  and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
            }
          }
          else
          {
            WorkItem instForRel = new WorkitemConfiguration().getWorkitem(entityID);
            //检查是否为工作项管理者
            boolean isMgr = WorkItemDAO.isWorkItemMgr(dbm,entityID,loginUserID);
            if(filterType==0)
            {
              if(searchCondition.get("projectID")==null)
              {
                String objstatValue = " =1 "+" and (owner = '"+loginUserID+"'";
                objstatValue += " or assignto = '"+loginUserID+"'";
                objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                if (isMgr)
                {
                  objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                  " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                }
                objstatValue += " )";
                searchCondition.put("1",objstatValue);
              }
            }
            else if(filterType==1)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)"+" and (owner = '"+loginUserID+"'";
                objstatValue += " or assignto = '"+loginUserID+"'";
                objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                if (isMgr)
                {
                  objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                  " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                }
                objstatValue += " )";
              }
              else
              {
                objstatValue = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              searchCondition.put("objstat",objstatValue);
            }
            else if(filterType==2)
            {
              String objstatValue = "";
              if(searchCondition.get("projectID")==null)
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)"+" and (owner = '"+loginUserID+"'";
                objstatValue += " or assignto = '"+loginUserID+"'";
                objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                if (isMgr)
                {
                  objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                  " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                }
                objstatValue += " )";
              }
              else
              {
                objstatValue = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
              }
              searchCondition.put("objstat",objstatValue);
            }
            else if(filterType==3)
            {
              searchCondition.put("owner"," = '"+loginUserID+"' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
            }
            else if(filterType==4)
            {
              searchCondition.put("assignto"," = '"+loginUserID+"' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)");
            }
            else if(filterType==5)
            {
               String objstatValue = "";
               objstatValue = " = 1 and exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")"+" and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
               searchCondition.put("1",objstatValue);
            }else if(isSearch){
              //搜索(跟踪项)
              if(!"1".equals(loadmenudata))
              {
                if(searchCondition.get("projectID")==null)
                {
                  String objstatValue = " =11  and (owner = '"+loginUserID+"'";
                  objstatValue += " or assignto = '"+loginUserID+"'";
                  objstatValue += " or exists(select 1 from "+instForRel.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+loginUserID+")";
                  if (isMgr)
                  {
                    objstatValue += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
                    " and exists(select 1 from org_userworkdepartment ud where ud.userid="+loginUserID+" and ud.departmentid=d.departmentid) and sub.departmentid = a.departmentid)";
                  }
                  objstatValue += " )";
                  searchCondition.put("11",objstatValue);
                }
              }
            }
          }
          //所得到的数据
          ArrayList workviewlistdata = new ArrayList();
            // The export overloads take no page number or size, so every row matching the
            // conditions is loaded into memory before the file is written.
            if( isSimpleObject(entityID))
            {
              workviewlistdata = dao.getWorkViewListData2(view,sortField,sortRule,fieldCFG,searchCondition);
            }
            else
            {
              workviewlistdata = dao.getWorkViewListData(view,sortField,sortRule,fieldCFG,searchCondition,perameter);
            }
            
      	    // The download folder comes from GlobalVariable.realRootPath. The regex "\\\\" matches
      	    // one backslash, so "C:\app" becomes "C:/app/download", and files go to
      	    // "C:/app/download/workItem".
      	    String realpath  = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\","/");//取得下载文件路径       
      	    String path  = realpath + "/workItem";
            WorkItemExportExcel workItemExportExcel = new WorkItemExportExcel();
            
            filename = workItemExportExcel.exportExcel(workviewlistdata,path,workItem,viewSN);
          
        }
        HashMap map = new HashMap();
        map.put("fileName",filename);
        response.setData(map);
        return response;
      }
      
      ////////////////////////////获取配置表单////////////////////////////////
      if (actionName.equals("getWorkItem"))
      {
        // Form loading. Item ID 0 means a new instance and uses the "newform" layout; otherwise
        // the layout is the form tied to the item's current status.
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        //工作项ID
        int workItemID = Integer.parseInt(perameter.get("workItemID").toString());
        WorkitemConfiguration config = new WorkitemConfiguration();
        WorkItem work = config.getWorkitem(entityID);
        //获取字段配置数据
        Hashtable fieldCFG = work.getField();
        //列表字段数据值
        WorkitemForm workItemForm = null;
        Hashtable treeMap = new Hashtable();
        
        VPStatUserUtil StatuserService = new VPStatUserUtil(dbm,loginUserID);
        if (workItemID == 0)
        {
          //获取待显示的表单配置
          workItemForm = work.getForm("newform");
          
        }
        else
        {
          //获取工作项对应的状态
          String stat = dao.getWorkItemStat(entityID,workItemID);
          //待显示的表单
          WorkitemForm instStatForm = work.getStatForm(stat);
          
          //获取待显示的表单配置
          workItemForm = work.getForm(work.getStatForm(stat).getName());
        }
        
        WorkitemForm form = new WorkitemForm();
        // The empty form built just above is always replaced by the DAO result, with the suffix-2
        // method used for simple entities.
        if( isSimpleObject(entityID) )
        {
          form = dao.getWorkItemData2(entityID,workItemID,workItemForm,fieldCFG);
        }
        else
        {
          form = dao.getWorkItemData(entityID,workItemID,workItemForm,fieldCFG);
        }
        
        //获取当前对象对应的所有状态
        WorkFlowDAO flowDao = new WorkFlowDAO();
        ArrayList list = flowDao.getStatuslist(dbm,String.valueOf(entityID));
        ArrayList typelist = flowDao.getTypelist(dbm,String.valueOf(entityID));
        
        // Simple entities get a default WorkitemAccess. Complex ones are checked with an empty
        // project ID, which sends getAccess to getWorkitemInfo with this item's ID.
        WorkitemAccess access = new WorkitemAccess();
        if( !isSimpleObject(entityID))
        {
        //获取工作项的访问控制
        access = this.getAccess(dbm,entityID,"",String.valueOf(workItemID),loginUserID);
        }
        //状态指定限制的集合
        Hashtable StatCFGList = new Hashtable();
        //默认状态的指定限制
        Hashtable initStatCFG = new Hashtable();
        // The default status of the first type decides which status's assignee settings become
        // initStatCfg. If no types exist, temptype stays 0 and only a status with ID 0 would
        // match.
        int temptype = 0;
        if(typelist.size()>0)
        {
          temptype = ((TypeVO)typelist.get(0)).getDefaultstatid();
        }
        for(int i=0; i<list.size(); i++)
        {
           StatusVO tmp = (StatusVO)list.get(i);
           
           // For each status, getStatUser gives the assignee settings. When initusertype is 1 the
           // preset user's name is also looked up, so the form can show it without a second call.
           StatUserDefVO tempCFG = StatuserService.getStatUser(entityID,tmp.getStatid());
           Hashtable hash = new Hashtable();
           hash.put("statCfg",tempCFG);
           if (tempCFG.getInitusertype() == 1)
           {
            String statCfgUserName = "";
            String sql = "select username from org_userinfo where userid = "+tempCFG.getInituserid();
            statCfgUserName = dbm.executeQueryString(sql);
            hash.put("statCfgUserName",statCfgUserName);
           }
           if(tmp.getStatid()==temptype)
           {
            initStatCFG = hash;
           }
           StatCFGList.put(String.valueOf(tmp.getStatid()),hash);
        }
        
        java.util.Vector vec = new Vector();
        Vector simpobjRoleVector = new Vector();
        if (this.isSimpleObject(entityID))
        {
          //字典ID
          String dictionaryid = ""+entityID+"01";
          vec = dao.getRoleList(dbm,dictionaryid);
          simpobjRoleVector = dao.getSimpobjRoleAccess(dbm,entityID,workItemID);
        }
        
        HashMap map = new HashMap();
        // Checked only after all statuses are scanned: if none matched the default status, the
        // request fails with the configuration message and no form is returned.
        if (initStatCFG == null || initStatCFG.size() == 0 )
        {
          throw new Exception("状态和类别必须配置，请联系管理员检查状态和类别是否已经配置！");
        }
        

        // When opened from a parent entity, the form is replaced by one pre-filled through
        // DoEntityFieldMapping, which needs the parent entity, relation, parent instance and
        // main-entity flag from the parameters.
        String loadmenudata = perameter.get("loadmenudata").toString();
        if("1".equals(loadmenudata)){
          String eid = perameter.get("eid").toString(); //父实体ID
          String relationid = perameter.get("relationid").toString();//关联关系ID
          String mentityinstid = perameter.get("iid").toString();//父实体实例ID
          String isMainEntity = perameter.get("isMainEntity").toString(); //是否是主表实体

          DoEntityFieldMapping entityFieldMapping = new DoEntityFieldMapping();
          form = entityFieldMapping.getEntityFieldMappingForm(workItemForm,dbm,fieldCFG,String.valueOf(entityID),eid,relationid,mentityinstid,isMainEntity);
        }
        
        map.put("access",access);
        map.put("statlist",list);
        map.put("typelist",typelist);
        map.put("workItemData",form);
        map.put("fieldConfig",fieldCFG);
        map.put("statCfgList", StatCFGList);
        map.put("initStatCfg",initStatCFG);
        map.put("roleVector",vec);
        map.put("simpobjRoleVector",simpobjRoleVector);
        if("1".equals(loadmenudata))
        {
          // Parent instance details are added only in the relation case and use the same eid, iid
          // and relationid keys read above.
          map.put("simpobj",EntityUtils.getSimpobjInfo(perameter.get("eid").toString(),perameter.get("iid").toString(),perameter.get("relationid").toString(),dbm));
        }
        response.setData(map);
        return response;
      }
      if (actionName.equals("getPreviewForm"))
      {
        int objectid = Integer.parseInt(perameter.get("objectID").toString());
        String formname;
        WorkitemForm instForm = null;
        // Preview uses getPreviewWorkitem with the connection instead of getWorkitem, and returns
        // the form named by the request as stored, without filling in item data.
        formname=perameter.get("formName").toString();
        //从工作项对象的配置表单获取表单数据
        WorkItem work = new WorkitemConfiguration().getPreviewWorkitem(dbm,objectid);
        //获取字段配置数据
        Hashtable fieldcfg = work.getField();
        //列表字段数据值
        instForm = work.getForm(formname);
        
        HashMap map = new HashMap();
        map.put("workItemData",instForm);
        map.put("fieldConfig",fieldcfg);
        response.setData(map);
        return response;
      }

      ////////////////////////////工作状态变化获取////////////////////////////////
      if (actionName.equals("getWorkItemChangeStat") || actionName.startsWith("getWorkItemChangeStatForsimp"))
      {
        int objectID = Integer.parseInt(perameter.get("objectID").toString());
        int workID = Integer.parseInt(perameter.get("workItemID").toString());
        String status;
        WorkItem work = new WorkitemConfiguration().getWorkitem(objectID);
        // New items (ID 0) must have a form holding the predefined type field, and complex
        // entities also the assignto field. Existing items must instead have a status and a form
        // tied to that status.
        if(workID == 0)
        {
          //检查表单是否配置了必需字段（类别、分配给）
          boolean hasObjtype = dao.getFormType(objectID,"objtype",work.hisver);
          if(!hasObjtype) throw new Exception("表单中至少需要配置预定义字段中的[类别]属性");
          //简单对象不检查分配给属性
          if(!isSimpleObject(objectID))
          {
            boolean hasAssignto = dao.getFormType(objectID,"assignto",work.hisver);
            if(!hasAssignto) throw new Exception("表单中至少需要配置预定义字段中的[分配给]属性");
          }
        }else
        {
          status = dao.getWorkItemStat(objectID,workID); 
          if(status==null) throw new Exception("没有获取到当前对象的状态");
          WorkitemForm workFlowForm = work.getStatForm(status);
          if(workFlowForm==null) throw new Exception("当前对象的状态缺少对应的表单");
        }
        List changeList = dao.getChangeStat(objectID,workID);
          
        WorkitemAccess access = new WorkitemAccess();
        if( !isSimpleObject(objectID))
        {
        //获取工作项的访问控制
        access = this.getAccess(dbm,objectID,perameter.get("projectID").toString(),String.valueOf(workID),loginUserID);
        }
        else if(actionName.startsWith("getWorkItemChangeStatForsimp")){
          // The simple-object variant reads the display level without the minimum that accessCheck
          // enforces in the other Forsimp branches.
          displayFlag = this.getDisplayFlag();
        }
        HashMap map = new HashMap();
        map.put("access",access);
        map.put("statList",changeList);
        map.put("displayFlag",displayFlag);
     
        response.setData(map);
        return response;
      }

      ////////////////////////////新建对象////////////////////////////////
      if (actionName.equals("addWorkItem"))
      {
        WorkItemFormVO formInfo = (WorkItemFormVO)perameter.get("workItemForm");

        //当前登陆用户ID
        int userID = loginUserID;
        List workFiles;
        workFiles = (List)perameter.get("fileList");
        //新工作项实例ID
        int id = 0;
        int isSimpleObj = 0;
        // The DAO insert returns the new instance ID; it is used below for the notification, the
        // relation link and the indicator call, so those steps must follow it.
        if( isSimpleObject(formInfo.getEntityID()) )
        {   
          id = dao.addWorkItem2(formInfo,userID,workFiles);
        }
        else
        {  
          id = dao.addWorkItem(formInfo,userID,workFiles);   
        }
        // Notification rule: an empty assignto means the creator, who gets no message because
        // assignto equals userID; "0" leaves userName empty, so nothing is sent; any other ID is
        // looked up and gets a message if it differs from the creator. For example, user 12
        // assigning to "30" sends one message to 30.
        boolean isWorkItemObject = EntityUtils.isWorkitemObject(formInfo.getEntityID());
        if(isWorkItemObject)
        {
          String userName = "";
          String assignto = "0";					
          if(formInfo.getAssignto().equals(""))
          {
            userName = dao.getUserName(dbm,String.valueOf(userID));
            assignto = String.valueOf(userID);
          }
          else if (formInfo.getAssignto().equals("0"))
          {
              assignto = "0";
          }
          else
          {
            userName = dao.getUserName(dbm,formInfo.getAssignto());
            assignto = formInfo.getAssignto();
          }
          if(userName.length()>0&&!assignto.equals(String.valueOf(userID)))
          {
            dao.sendMailAndMsg(dbm , userID , request.getUserInfo().getUserName() , userName ,String.valueOf(formInfo.getEntityID()) ,String.valueOf(id) , assignto );						
          }
        }
        String loadmenudata = perameter.get("loadmenudata").toString();
        // When created from a parent, the new ID is linked to the parent instance through the
        // given relation. Integer.valueOf throws if any of these values is not numeric, after the
        // item has already been inserted.
        if("1".equals(loadmenudata))
        {
          String entityID = perameter.get("mentityid").toString();
          String eid = perameter.get("mentityinstid").toString();//父实体实例ID
          String relationid = perameter.get("relationid").toString();//关联关系ID
          EntityRelationManageDAO entityRelationManageDAO = new EntityRelationManageDAO();
          entityRelationManageDAO.addIR(dbm,Integer.valueOf(relationid),Integer.valueOf(entityID),Integer.valueOf(eid),id);

        }
        // For entity 92 the insert is followed by ProjectIndicator.publish with the new ID and the
        // value 8; the update branch makes the same call.
        if (formInfo.getEntityID() == 92)
        {
          ProjectIndicator ind = new ProjectIndicator(dbm);
          ind.publish(id,8);
        }
        HashMap map = new HashMap();
        map.put("workItemID",id);
        
        response.setData(map);
        return response;
      }
      
      ////////////////////////////////编辑对象///////////////////////////////////
      if (actionName.equals("uptWorkItem"))
      {
        //表单数据
        WorkItemFormVO formInfo = (WorkItemFormVO)perameter.get("workItemForm");
        //当前登陆用户ID
        int userID = loginUserID;
        List workFiles;
        //获取上传文件信息
        workFiles = (List)perameter.get("fileList");
        //编辑工作项
        dao.uptWorkItem(formInfo,userID,workFiles);
        if (formInfo.getEntityID() == 92)
        {
          ProjectIndicator ind = new ProjectIndicator(dbm);
          ind.publish(formInfo.getWorkItemID(),8);
        }
        HashMap map = new HashMap();
        map.put("workItemID",String.valueOf(formInfo.getWorkItemID()));
     
        response.setData(map);
        return response;
      }
      ////////////////////////////添加对象备注////////////////////////////////
      if (actionName.equals("addWorkItemRemark"))
      {
        //表单数据
        WorkItemFormVO formInfo = (WorkItemFormVO)perameter.get("workItemForm");
        // The DAO only builds the statements; they run here in one executeBatch call, so nothing
        // is written if the batch is never executed.
        List list = dao.addWorkItemRemark(formInfo);
        dbm.executeBatch(list);
       
        HashMap map = new HashMap();
     
        response.setData(map);
        return response;
      }
      ////////////////////////////编辑对象备注////////////////////////////////
      if (actionName.equals("uptWorkItemRemark"))
      {
        //表单数据
        WorkItemFormVO formInfo = (WorkItemFormVO)perameter.get("workItemForm");
        //当前登陆用户ID
        int userID = loginUserID;
        //编辑工作项备注 
        dao.uptWorkItemRemark(formInfo,userID);
       
        HashMap map = new HashMap();
     
        response.setData(map);
        return response;
      }

      ////////////////////////////工作流///////////////////////////////
      if (actionName.equals("uptWorkItemStat"))
      {
        String loginUserName = request.getUserInfo().getUserName();
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        int workItemID = Integer.parseInt(perameter.get("workItemID").toString());
        int newStat = Integer.parseInt(perameter.get("statID").toString());
        // userID is the user picked in the request, which can differ from the logged-in user; both
        // are passed to the status update.
        int userID = Integer.parseInt(perameter.get("userID").toString());
        
        String operation = perameter.get("remark").toString();
        String opName = perameter.get("opName").toString();
        // A missing variID defaults to 0. The custom function runs only after the status update,
        // so it sees the new status.
        String strVariID = perameter.get("variID")==null?"0":perameter.get("variID").toString();
        int variID = Integer.parseInt(strVariID);
        dao.uptWorkItemStat(entityID,workItemID,newStat,loginUserID,loginUserName,userID,operation,opName);
        new VariDAO(dbm).executeCustomFunction(entityID,workItemID,variID,loginUserID);  

        HashMap map = new HashMap();
     
        response.setData(map);
        return response;
      }

      ///////////////////////////获取状态相关数据/////////////////////////////////////
      if (actionName.equals("getWorkItemStatData"))
      {
        int entityid = Integer.parseInt(perameter.get("objectID").toString());
        int workItemID = Integer.parseInt(perameter.get("workItemID").toString());
        int stat = Integer.parseInt(perameter.get("statID").toString());
        
        WorkItem work = new WorkitemConfiguration().getWorkitem(entityid);
        //获取工作项对应的状态
        String status = dao.getWorkItemStat(entityid,workItemID); 
        //获取工作项对应的表单
        WorkitemForm instStatForm  = work.getStatForm(status);
        
        String statusName = dao.getStatName(entityid,stat);
        UserInfo userinfo = dao.getStatUserInfo(entityid,workItemID,stat);
        
        VPStatUserUtil StatuserService = new VPStatUserUtil(dbm,loginUserID);
        StatUserDefVO tempCFG = StatuserService.getStatUser(entityid,stat);
        Hashtable StatCFG = new Hashtable();
        StatCFG.put("statCfg",tempCFG);
        // Assignee precedence: a user already recorded for this status on the item wins (su =
        // "1"); otherwise the status's preset user when initusertype is 1 (su = "0"); otherwise
        // empty ID and name (su = "0").
        if (!userinfo.getUserID().equals(""))
        {
          StatCFG.put("statCfgUserID",userinfo.getUserID());
          StatCFG.put("statCfgUserName",userinfo.getUserName());
          StatCFG.put("su","1");
        }
        else if (tempCFG.getInitusertype() == 1)
        {
          String statCfgUserName = "";
          String sql = "select username from org_userinfo where userid = "+tempCFG.getInituserid();
          statCfgUserName = dbm.executeQueryString(sql);
          StatCFG.put("statCfgUserID",String.valueOf(tempCFG.getInituserid()));
          StatCFG.put("statCfgUserName",statCfgUserName);
          StatCFG.put("su","0");
        }
        else
        {
          StatCFG.put("statCfgUserID","");
          StatCFG.put("statCfgUserName","");
          StatCFG.put("su","0");
        }
        
        
        HashMap map = new HashMap();     
        map.put("statName",statusName);
        map.put("statCfg",StatCFG);
        response.setData(map);
        return response;
      }

      ////////////////////////删除对象/////////////////////////////////////
      if (actionName.equals("delWorkItem"))
      {
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        List idList = (List)perameter.get("workItemIDList");
        String loadmenudata = perameter.get("loadmenudata").toString();
        // From a parent, only the relation links are removed and the instances stay. For entity 31
        // under parent entity "41", document attachments are detached first through DocTask's
        // batch.
        if("1".equals(loadmenudata))
        {
          String entityid = perameter.get("entityid").toString();//父实体ID
          String entityinstid = perameter.get("entityinstid").toString();//父实体实例ID
          String relationid = perameter.get("relationid").toString();//关联关系ID
          if(entityID==31&&entityid.equals("41"))
          {
            //关联的文档附件解除
            List docList = (new DocTask(dbm)).delmn(idList,entityinstid,relationid);
            if(docList!=null)
            {
              dbm.executeBatch(docList);
            }
          }
          EntityRelationManageDAO entityRelationManageDAO = new EntityRelationManageDAO();
          for(int i=0;i < idList.size();i++)
          {
            // One delIRs call per selected ID, each passed as text; the parent values are
            // re-parsed on every pass.
            entityRelationManageDAO.delIRs(dbm,Integer.valueOf(relationid),Integer.valueOf(entityid),Integer.valueOf(entityinstid),idList.get(i).toString());
          }
        }
        else
        {
          // Outside the relation context the DAO deletes the listed instances of the entity.
          dao.delWorkItem(String.valueOf(entityID),idList);
        }
        
       
        HashMap map = new HashMap();
     
        response.setData(map);
        return response;
      } 
      
      if (actionName.equals("getSearchWorkItem"))//获取搜索表单
      {
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        WorkItem work = new WorkitemConfiguration().getWorkitem(entityID);
        
        Hashtable fieldCFG = work.getField();//获取字段配置数据
        WorkitemForm workFlowForm = null;//列表字段数据值
        workFlowForm = work.getForm("searchform");
        //清空searchform中各字段的值
        List section = workFlowForm.getSections();
        WorkitemFormSection tempSection = null;
        // Every field value in every section of the "searchform" layout is set to "", so the
        // search form goes back blank.
        for(int i=0;i<section.size();i++)
        {
          tempSection = (WorkitemFormSection)section.get(i);
          List filed = tempSection.getFieldList();
          WorkitemFormField tempField = null;
          for(int j=0;j<filed.size();j++)
          {
            tempField = (WorkitemFormField)filed.get(j);
            tempField.setValue("");
          }
        }
        WorkFlowDAO flowDao = new WorkFlowDAO();
        ArrayList list = flowDao.getStatuslist(dbm,String.valueOf(entityID));
        ArrayList typelist = flowDao.getTypelist(dbm,String.valueOf(entityID));

        HashMap map = new HashMap();
        map.put("statlist",list);
        map.put("typelist",typelist);
        map.put("workItemData",workFlowForm);
        map.put("fieldConfig",fieldCFG);
        response.setData(map);
        return response;
      }

      ////////////////外挂文件相关/////////////////////////////////////////////////////
      if( actionName.equals("getWorkItemFile") )
      {
        //实体ID
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        //实体实例
        int entityInstance = Integer.parseInt(perameter.get("workItemID").toString());
        //排序字段名
        String sortField_Old = perameter.get("sortName").toString();
        //排序规则
        String sortRule_Old = perameter.get("sortDir").toString();
        //获取文件列表信息
        List fileList = dao.getWorkItemFile(entityID,entityInstance,Integer.parseInt(perameter.get("pageNo").toString()),Integer.parseInt(perameter.get("pageSize").toString()),sortField_Old,sortRule_Old);
        
        HashMap map = new HashMap();     
        map.put("fileList",fileList);
        map.put("rowTotal",dao.getRowTotal());
        response.setData(map);
        return response;
      }
      
      if( actionName.equals("uploadWorkItemFile") )
      {
        //实体ID
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        //实体实例
        int entityInstance = Integer.parseInt(perameter.get("workItemID").toString());
        FIleInfoVO fileInfo = (FIleInfoVO)perameter.get("fileInfo");
        FormFile upload = (FormFile)perameter.get("upload");
        String systemPath = perameter.get("systemPath").toString();
        // A file name longer than 255 characters is rejected before the DAO stores anything; a
        // null name passes this check.
        if(fileInfo.getOriginalFileName()!=null&&fileInfo.getOriginalFileName().length()>255)
          {
            response.setRetMsg("该文件名过长,不能上传");
            response.setFailFlag(true);
            return response;
          }
        dao.addWorkItemFile(entityID,entityInstance,fileInfo,upload,systemPath);
      
        HashMap map = new HashMap();
     
        response.setData(map);
        return response;
      }
      
      if( actionName.equals("delWorkItemFile") )
      {
        //实体ID
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        //实体实例
        int entityInstance = Integer.parseInt(perameter.get("workItemID").toString());
        List idList = (List)perameter.get("fileInfoIDList");
        dao.delWorkItemFile(entityID,entityInstance,idList);
        
        HashMap map = new HashMap();
     
        response.setData(map);
        return response;
      }
      ////////////////////////////获取access////////////////////////////////
      if (actionName.equals("getWorkItemAccess") || actionName.startsWith("getWorkItemAccessForsimp"))
      {
        // The Forsimp variant needs a display level of at least 1 and returns that level. Simple
        // entities then keep the default access object, and complex ones are checked through
        // getAccess.
        if(actionName.startsWith("getWorkItemAccessForsimp")) displayFlag = accessCheck(1);
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        String projectID = perameter.get("projectID").toString();
        //工作项ID
        String workItemID = perameter.get("workItemID").toString();
        WorkitemAccess access = new WorkitemAccess();
        //获取工作项的访问控制
        if( !isSimpleObject(entityID))
        {
          access = this.getAccess(dbm,entityID,projectID,workItemID,loginUserID);
        }


        HashMap map = new HashMap();

        map.put("access",access);
        map.put("displayFlag",displayFlag);
        response.setData(map);
        return response;
      }
      //复杂对象的变更访问权限
      if(actionName.equals("getTsAccess"))
      {
        int entityID = Integer.parseInt(perameter.get("objectID").toString());
        String projectID = perameter.get("projectID").toString();
        //工作项ID
        String workItemID = perameter.get("workItemID").toString();
        WorkitemAccess access = new WorkitemAccess();
        
        // This branch returns a default access object and a fixed display level of 2, without
        // reading anything from the database.
        displayFlag = 2;
        
        HashMap map = new HashMap();
     
        map.put("access",access);
        map.put("displayFlag",displayFlag);
        response.setData(map);
        return response;
      }

      
    //变更相关begin
      //获取变更信息
      if(actionName.equals("getTransformInfo"))
      {
        ChangeDAO chgdao = new ChangeDAO(dbm);
        //实体ID
        int moduleType= Integer.parseInt(perameter.get("objectID").toString());
        //实体实例ID
        int moduleTableID = Integer.parseInt(perameter.get("workItemID").toString());
        
        WorkItemInfoVO myWorkItemInfo = new WorkItemInfoVO() ; 
        // Which source fills the info depends on the entity number: 500 to 999 uses
        // getWorkItemInfo3; other numbers use the simple or complex reader. For example, 650 goes
        // to getWorkItemInfo3 and 1000 goes through the isSimpleObject check.
        if( moduleType >= 500 && moduleType<1000 )
        {
          myWorkItemInfo = dao.getWorkItemInfo3(moduleType,moduleTableID);
        }else
        {
          if(isSimpleObject(moduleType) )
          {
            myWorkItemInfo = dao.getWorkItemInfo2(moduleType,moduleTableID);
          }else
          {
            myWorkItemInfo = dao.getWorkItemInfo(moduleType,moduleTableID);
          }
        }
        
       
      //原变更申请列表
        List originalList = chgdao.getTransformList(String.valueOf(moduleTableID),String.valueOf(moduleType));
        //原计划变更数据
        HashMap planChange = chgdao.getPlanworkload(String.valueOf(moduleTableID),String.valueOf(moduleType));
        //系统转换标志
        int confvalue = dbm.executeQueryInt("select convertflag from cfg_system");
        //状态表
        WorkFlowDAO stamanager = new WorkFlowDAO();
        ArrayList statlist = stamanager.getStatuslist(dbm,String.valueOf(moduleType));
        HashMap map = new HashMap();
        map.put("originalList",originalList);
        map.put("convertflag",String.valueOf(confvalue));
        map.put("workItemInfo",myWorkItemInfo);
        map.put("plan",planChange);
        map.put("statlist",statlist);
        response.setData(map);
        return response;
      }
      
      if (actionName.equals("getWorkItemInfo"))
      {
        int moduleType= Integer.parseInt(perameter.get("objectID").toString());
        int moduleTableID = Integer.parseInt(perameter.get("workItemID").toString());
        WorkItemInfoVO myWorkItemInfo = new WorkItemInfoVO();
        // Same range rule as getTransformInfo, returning only the item info.
        if (moduleType >= 500 && moduleType < 1000)
        {
          myWorkItemInfo = dao.getWorkItemInfo3(moduleType,moduleTableID);
        }
        else
        {
          if( isSimpleObject(moduleType) )
          {
            myWorkItemInfo = dao.getWorkItemInfo2(moduleType,moduleTableID);
          }
          else
          {
            myWorkItemInfo = dao.getWorkItemInfo(moduleType,moduleTableID);
          }
        }
        
        
        HashMap map = new HashMap();
        map.put("workItemInfo",myWorkItemInfo);
        response.setData(map);
        return response;
      }
      
      //删除转化记录
      if (actionName.equals("delWorkItemTransform"))
      {
        ArrayList delList=(ArrayList)perameter.get("delList");
        ChangeDAO chgdao = new ChangeDAO(dbm);
        // The list of records to remove is passed to ChangeDAO as received; this branch returns an
        // empty map.
        chgdao.delTransformInfo(delList);
        
        HashMap map = new HashMap();
        response.setData(map);
        return response;
      }
      
      //变更相关end
      ////////////////////////////获取对象配置的分配给////////////////////////////////
      if (actionName.equals("getAssigntoInfo"))
      {
        VPStatUserUtil StatuserService = new VPStatUserUtil(dbm,loginUserID);
        int entityid = Integer.parseInt(perameter.get("objectID").toString());
        int workItemId = Integer.parseInt(perameter.get("workItemID").toString());
        // The item's current status is read straight from the entity's table, named by
        // EntityUtils.getTableName, and then selects the assignee settings.
        int curStat = dbm.executeQueryInt("select objstat from "+EntityUtils.getTableName(entityid)+" where id = "+workItemId);    
        StatUserDefVO tempCFG = StatuserService.getStatUser(entityid,curStat);
        Hashtable StatCFG = new Hashtable();
        StatCFG.put("statCfg",tempCFG);
        if (tempCFG.getInitusertype() == 1)
        {
          String statCfgUserName = "";
          String sql = "select username from org_userinfo where userid = "+tempCFG.getInituserid();
          statCfgUserName = dbm.executeQueryString(sql);
          StatCFG.put("statCfgUserName",statCfgUserName);
        }
        else
        {
          StatCFG.put("statCfgUserName","");
        }
        
        HashMap map = new HashMap();
        map.put("statCfg",StatCFG);
 
        response.setData(map);
        return response;
      }
      
      //根据类型获取类型对应的状态列表,然后根据状态列表获取对应配置的分配给
      if(actionName.equals("getStatUserList"))
      {
        int entityid = Integer.parseInt(perameter.get("objectID").toString());    
        int objtype = Integer.parseInt(perameter.get("objtype").toString());
        
        List statlist = dao.getStatListByType(entityid,objtype);
        String statStr = dao.getStatByType(entityid,String.valueOf(objtype));
        VPStatUserUtil StatuserService = new VPStatUserUtil(dbm,loginUserID);
        List statuserlist = new ArrayList(0);
        List templist = StatuserService.getStatSetUserList(entityid);
        StatUserExecVO tempCFG = null;
        // A status is kept only if it differs from the one getStatByType returns for the type and
        // is in the type's status list, compared as strings. If it has no selectable users but
        // does have a preset user ID, that user's name is filled in.
        for(int i=0;i<templist.size();i++)
        {
          tempCFG = (StatUserExecVO)templist.get(i);
          if(!statStr.equals(String.valueOf(tempCFG.getStatid())))
          {
            if(statlist.contains(String.valueOf(tempCFG.getStatid())))
            {
              if(tempCFG.getSeltype()==StatUserExecVO.SELTYPE_UNSEL&&tempCFG.getUserid()!=0)
              {
                String statCfgUserName = "";
                String sql = "select username from org_userinfo where userid = "+tempCFG.getUserid();
                statCfgUserName = dbm.executeQueryString(sql);
                tempCFG.setUsername(statCfgUserName);
              }
              statuserlist.add(tempCFG);
            }
          }
        }
        
        HashMap map = new HashMap();
        map.put("statUserList",statuserlist);
        response.setData(map);
        return response;
      }
      
      //用于获取选择的“分配给”的人，以便为“消息，邮件”功能提供人的参数
      if(actionName.equals("getAssignToList"))
      {
        String objectID = perameter.get("objectID").toString();//流程实体
        String workItemID= perameter.get("workItemID").toString();
        String retstr ="";
        String fff = "";
        
        // Returns the DAO's assignee text for the item unchanged under "returnVal".
        retstr = dao.getAssignList(dbm,objectID,workItemID);
        
        HashMap map = new HashMap();
        map.put("returnVal",retstr);
        response.setData(map);
        return response;
      }
      
      //更新状态后给“分配给”的人发送消息和邮件
      if(actionName.equals("sendMsgAndMail"))
      {
        //发送邮件和消息的assignto的值checkedVal
        String checkedVal = perameter.get("checkedVal")==null?"":perameter.get("checkedVal").toString();
        //实体ID
        String objectID =perameter.get("objectID")==null?"":perameter.get("objectID").toString();
        //工作项ID
        String workItemID = perameter.get("workItemID")==null?"":perameter.get("workItemID").toString();
        //分配给的名称，给发送邮件和消息中使用
        String assignName =perameter.get("assignName")==null?"":perameter.get("assignName").toString();
        //获取当前登录用户名称
        String loginUserName = request.getUserInfo().getUserName();
        
        //给分配给的人发消息和邮件
        if(!"".equals(checkedVal)  &&  ( EntityUtils.isWorkitemObject(Integer.parseInt(objectID)) ||EntityUtils.isWorkitemObject4phase(Integer.parseInt(objectID)) ||EntityUtils.isWorkItem4vn(Integer.parseInt(objectID)) ) )
        {
          dao.sendMailAndMsg(dbm , loginUserID , loginUserName , assignName , objectID,workItemID,checkedVal);
          
        }
        
        HashMap map = new HashMap();
       
        response.setData(map);
        return response;
      }
      
      
      //////////////////////////////////////返回错误信息/////////////////////////////////
      response.setRetMsg("此命令不存在");
      response.setFailFlag(true);
      return response;

   }
    catch (Exception e)
    {
      // Every failure inside the dispatch is logged at fatal level. A message containing ORA-00904
      // is replaced by the fixed hint about publishing the linked entity; any other message goes
      // back as is, and can be null.
      log.fatal(e.getMessage(), e);
      if(e.getMessage() != null && e.getMessage().indexOf("java.sql.SQLException: ORA-00904") != -1){
        response.setRetMsg("请确保您所关联的实体新特性已经发布！");
      }else{
        response.setRetMsg(e.getMessage());
      }
      
      response.setFailFlag(true);
      return response;
    }
   
  }
  
  /**
   * Picks one of four access checks: no item and no project calls getWorkitemInfo with -1; a
   * project but no item calls getWorkitemList; an item without a project calls getWorkitemInfo; an
   * item with a project calls the overload marked "project". Non-numeric IDs throw
   * NumberFormatException.
   */
  private WorkitemAccess getAccess(DBManager dbm,int EntityID,String projectID,String workitemID,int loginuserid) throws Exception{
    WorkitemAccess access = null;
    WorkitemAccessCtl ctl = null;
                
    try{                                
    //没有工作项ID
    if( workitemID.equals("") )
    {
      //如果没有项目ID
      if( projectID.equals("") )
      {
        access = WorkitemAccessCtl.getWorkitemInfo(dbm,loginuserid,-1,EntityID);
      }
      else
      {
        access = WorkitemAccessCtl.getWorkitemList(dbm,loginuserid,Integer.parseInt(projectID),EntityID);
      }
    }
    else
    {
      //project区分出处
      if( projectID.equals("") )
      {
        access = WorkitemAccessCtl.getWorkitemInfo(dbm,loginuserid,Integer.parseInt(workitemID),EntityID);
      }
      else
      {
        access = WorkitemAccessCtl.getWorkitemInfo(dbm,loginuserid,Integer.parseInt(workitemID),EntityID,"project");
      }		
    }
    }catch( Exception e )
    {
      throw e;
    }
    //返回access
    return access;
  }
  
/////////////////////////////////////////////////////////////////////////
/**
 * @param level 所需的最低权限级别
 * @return 当前权限级别
 */
private int accessCheck(int level) throws CommandException{
  // Compares the inherited display level with the required minimum. For example, level 0 against
  // minimum 1 throws, and the caller's catch block returns "没有足够的权限！" as the failure message.
  int i = this.getDisplayFlag();
  if( i<level) throw new CommandException("没有足够的权限！");
  return i;
}

}
