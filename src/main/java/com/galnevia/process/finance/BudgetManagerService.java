/*
 * Handles budget-management commands by action name, reading parameters from the request's data
 * map and writing a result map into one CommandResponse. Each branch calls BudgetManagerDAO and
 * related DAOs on the inherited dbm connection. Workitem configuration (WorkitemConfiguration,
 * WorkItem, WorkitemView, WorkitemForm) supplies the views, forms and field metadata used to list,
 * export, read, create, update and delete budget workitems. Access levels come from
 * FinanceAccessChecker, or from the inherited display flag through accessCheck. Exceptions raised
 * inside the dispatch are caught once at the end and turned into a failure flag and a message, so
 * callers only inspect the response.
 */
package com.galnevia.process.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.finance.dao.BudgetManagerAccessDAO;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.finance.vo.RoleAccrssBudgetVO;
import com.galnevia.process.mywork.WorkItemServiceForRel;
import com.galnevia.process.mywork.bean.WorkItemExportExcel;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.workitem.auth.WorkitemAccess;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.struts.upload.FormFile;

/**
 * Holds no per-request state of its own apart from what AbstractService provides; each action
 * builds fresh DAO and configuration objects for the call.
 */
public class BudgetManagerService extends AbstractService {
	/**
	 * Shared static logger; in this class it only records the rejected empty-action case.
	 */
	private static ILogger log=LoggerManager.getInstance().create(BudgetManagerService.class.getName());

	/**
	 * Delegates to EntityUtils. getTransformInfo and getWorkItemInfo use the answer to choose
	 * between getWorkItemInfo2 and getWorkItemInfo for object ids outside 500 to 999.
	 */
	private boolean isSimpleObject(int objectID)throws SQLException,Exception{
		return EntityUtils.isSimpleObject(objectID);
	}
	
	/**
	 * Routes on the action name through a chain of equals tests. The two ...Forsimp change-stat
	 * and access actions match by startsWith, so any suffix after those prefixes selects the same
	 * branch. Every return hands back the response created at the top; failure is signalled by
	 * setFailFlag(true) plus a message. The user id is parsed before the try block, so a
	 * non-numeric id leaves as a NumberFormatException instead of a failure response.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) cmd;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = commandRequest.getActionName();
		// Null and empty action names are rejected before any DAO is built. The debug line logs
		// that null or empty value itself.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			commandResponse.setRetMsg("此命令不存在");
			commandResponse.setFailFlag(true);
			return commandResponse;
		}
		UserInfo usrInfo = commandRequest.getUserInfo();
		// The session user id is parsed once and passed as the acting user to the DAO and access
		// calls below.
		int userID = Integer.parseInt(usrInfo.getUserID());
		// Keys are read per branch. Many branches call toString() on a required key, so a missing
		// key raises NullPointerException, which the catch at the end turns into a failure
		// response.
		HashMap data = commandRequest.getData();
		try {
			// One DAO per request. The list and file branches read getRowTotal from this same
			// instance right after their list query.
			BudgetManagerDAO dao = new BudgetManagerDAO(dbm);
			// Stays 0 unless the getWorkViewFieldForsimp path replaces it with the checked display
			// flag.
			int displayFlag=0;
			if(actionName.equals("getWorkViewField") || actionName.equals("getWorkViewFieldForsimp")){
				if(actionName.equals("getWorkViewFieldForsimp")){
					// accessCheck(1) throws CommandException when the inherited display flag is
					// below 1, which aborts the branch with a failure response.
					displayFlag = accessCheck(1);
				}
				int objectID = Integer.parseInt(data.get("objectID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				if (workitem == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				String viewFilter=(String)data.get("viewFilter");
				boolean istreeView=false;
				// A loadmenudata value of "1" marks a tree or menu load; the same flag goes to
				// both getViewFilter and getViewFilterList. The key must be present, because
				// toString() is called on it.
				if("1".equals(data.get("loadmenudata").toString())){
					istreeView=true;
				}
				// Resolves the requested view filter for this user. The resolved name is returned
				// as viewFilter so the client knows which view was applied.
				String realViewFilter = EntityUtils.getViewFilter(objectID, userID, dbm, viewFilter, istreeView,false);
				WorkitemView workitemView = null;
				// Any failure to load the view is reported with the same message as a missing
				// workitem definition.
				try{
					workitemView = workitem.getView(realViewFilter);
				}catch(Exception e1){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				List fieldList = workitemView.getFieldList();
				UserFilter userFilter = new UserFilter();
				// User filters are keyed by the object id with "9" prefixed as text; for example,
				// objectID 45 gives key 945. The list branch records the last accessed filter
				// under the same key. An object id of nine or more digits makes this value exceed
				// int range, so parseInt throws.
				List userFilters = userFilter.getUserFiltersAll(dbm, userID, Integer.parseInt("9" + objectID));
				String lastFilter = userFilter.getLastFilter(dbm, userID, Integer.parseInt("9" + objectID));
				Hashtable field = workitem.getField();
				// Everything the client needs to draw the list header goes into one map: columns,
				// saved filters, the selectable view filters and the field configuration.
				HashMap resultMap = new HashMap();
				resultMap.put("fieldList", fieldList);
				resultMap.put("userFilters", userFilters);
				resultMap.put("lastFilter", lastFilter);
				resultMap.put("viewFilterList", EntityUtils.getViewFilterList(objectID, dbm, istreeView,false));
				resultMap.put("viewFilter", realViewFilter);
				resultMap.put("displayFlag", displayFlag);
				resultMap.put("fieldConfig", field);
				resultMap.put("treeViewList",new TreeViewRunDAO(dbm).getTreeViewList4Relation(objectID));
				commandResponse.setData(resultMap);
			}else if(actionName.equals("getWorkViewListData")){
				String loadMenuData=(String)data.get("loadmenudata");
				List listWorkViewListData = new ArrayList();
				Map accesshm = new HashMap();
				int rowTotal = 0;
				String fromType = (String)data.get("fromType");
				// With no tree selection, a map whose treeViewID is "" is built. This keeps the
				// later treeViewID toString() call safe and makes that empty value mean "no tree
				// view".
				HashMap treeMap =(HashMap)data.get("treeMap");
				if(treeMap==null){
					treeMap =new HashMap();
					treeMap.put("treeViewID", "");
				}
				// For a relBtn request, the selected workitem ids in workItemID are first attached
				// to the main entity instance under the relation, so the list fetched next already
				// includes them.
				if("relBtn".equals(fromType)){
					String meid=data.get("mainEntityID").toString();
					String miid=data.get("mainEntityInstanseID").toString();
					String rid=data.get("relationID").toString();
					EntityRelationManageDAO erDao=new EntityRelationManageDAO();
					String pdatas=(String)data.get("workItemID");
					erDao.attachIRs(dbm, Integer.valueOf(rid), Integer.valueOf(meid), Integer.valueOf(miid), pdatas);
				}
				// Menu loads hand the whole listing to WorkItemServiceForRel and take its row
				// total. accesshm stays an empty map on this path.
				if(loadMenuData.equals("1")){
					WorkItemServiceForRel wisr=new WorkItemServiceForRel();
					listWorkViewListData = wisr.getWorkItemListData(commandRequest,dbm);
					rowTotal =wisr.getRowTotal();
				}else{
				    // Sort and paging parameters are required here; missing or non-numeric values
				    // fail the request.
				    String sortName = data.get("sortName").toString();
					String sortDir = data.get("sortDir").toString();
					int pageNo = Integer.parseInt(data.get("pageNo").toString());
					int pageSize = Integer.parseInt(data.get("pageSize").toString());
					int objectID = Integer.parseInt(data.get("objectID").toString());
					Hashtable searchCondition = (Hashtable) data.get("searchCondition");
					// Overrides apply only when search conditions exist: a non-blank where2
					// replaces the objstat condition, and a non-blank "(owner2" replaces the
					// "(owner" condition.
					if (searchCondition == null || searchCondition.size() == 0) {	
					} else {
						String owner2 = (String) data.get("where2");
						if (owner2 == null || owner2.trim().length()==0) {
						} else {
							searchCondition.remove("objstat");				
							searchCondition.put("objstat", data.get("where2"));
						}
						String ow2 = (String) data.get("(owner2");
						if (ow2 == null || ow2.trim().length()==0) {
						} else {
							searchCondition.remove("(owner");				
							searchCondition.put("(owner", data.get("(owner2"));
						}
					}
					WorkitemConfiguration conf = new WorkitemConfiguration();
					WorkItem workitem = conf.getWorkitem(objectID);
					String viewFilter=(String)data.get("viewFilter");
					WorkitemView workitemView = workitem.getView(EntityUtils.getViewFilter(objectID, userID, dbm, viewFilter,false,false));
					Hashtable field = workitem.getField();
					workitemView.setEntityid(objectID);
					// Sort field and direction are normalised against the view's definition before
					// the query uses them.
					sortName = EntityUtils.getSortField(workitemView,sortName);
					sortDir = EntityUtils.getSortRule(workitemView,sortDir);
					UserFilter userFilter = new UserFilter();
							
					Hashtable statCondition = new Hashtable();
					String searchByFilterid = (String) data.get("searchByFilterid");
					
					int searchFilterID = 0;
					String owner = "";
					// "relationobject" is mapped to -1 so that parseInt succeeds. Any other
					// non-numeric value, including null, throws NumberFormatException and fails
					// the request.
					if(searchByFilterid!=null && searchByFilterid.equals("relationobject")){
						searchByFilterid="-1";							
					}
					searchFilterID = Integer.parseInt(searchByFilterid);
					int objstat = 0 ;// all object
					Vector retVec = new Vector();
					Vector v = new Vector();
					// The list is seeded with -1 so it is never empty. For example, departments 12
					// and 15 build "(-1,12,15", and owner becomes "  in (-1,12,15)".
					StringBuffer departmentid = new StringBuffer("(-1");		
					String sqld = "select sequencekey from dpt_department where departmentid in(select departmentid" +
					" from org_userworkdepartment where userid='"+userID+"')";
					// The owner restriction is built only when this role query returns rows for
					// the user; otherwise owner stays "" and no department restriction is passed
					// on.
					String sqlxz = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"+userID+"' and roleid in" +
					" (select roleid from org_role where roletypeid=8)) and componentid = 80451";
					Vector vv = dbm.executeQueryVector3(sqlxz);
					if(vv!=null&&vv.size()!=0){
						// For each department the user works in, its sequencekey is used as a LIKE
						// prefix to gather every department whose key starts with it, including
						// the department itself. Departments found under more than one prefix are
						// appended more than once.
						Vector vc = dbm.executeQueryVector3(sqld);
						if(vc!=null&&vc.size()!=0)
						for(int j=0;j<vc.size();j++)
						{
							Hashtable hs = (Hashtable)vc.get(j);
							// Result rows are read with upper-case column names, hence toUpperCase
							// on the keys.
							String count = hs.get("sequencekey".toUpperCase()).toString();
							String sql = "select departmentid from dpt_department where sequencekey like '"+count+"%'";
							v = new Vector();
							v= dbm.executeQueryVector3(sql);
							if(v!=null&&v.size()!=0){
								for(int x=0;x<v.size();x++)
								{
									Hashtable hab = (Hashtable)v.get(x);
									String departmentid1 = hab.get("departmentid".toUpperCase()).toString();
									departmentid.append(",").append(departmentid1);
								}							
							}
						}
						owner = "  in " + departmentid.toString()+")";
					}
					departmentid.append(")");
					// The fixed filter ids map objstat as follows: 900451 gives 0, 900453 gives 1
					// and 900452 gives 2. Any other id is looked up as a saved filter; when it
					// exists, its parsed conditions are merged into searchCondition (created if
					// null) and objstat becomes 100. Otherwise objstat stays 0.
					if (null != searchByFilterid && searchByFilterid.equals("900451")) {
						objstat = 0;
					}
					else if (null != searchByFilterid && searchByFilterid.equals("900453")) {
						objstat = 1;
					}
					else if (null != searchByFilterid && searchByFilterid.equals("900452")) {
						objstat = 2;
					}else{
						// filter
						EntityFilter ef = EntityFilterUtils.getFilter(dbm,searchFilterID,objectID);
						if (ef != null){	
							Hashtable temp = EntityUtils.parseFilterCondition(dbm,userID,ef,null);
							if (searchCondition == null) searchCondition = new Hashtable();
							searchCondition.putAll(temp);
							objstat = 100;
						}
					}		
					// objstat 1 excludes the states recorded with flag 2 for this object, and
					// objstat 2 keeps only those states. In this branch the clause goes into
					// statCondition, not searchCondition.
					if (objstat == 1){
						String temp = "";
						if(searchCondition == null || searchCondition.get("projectID")==null)
							temp = " not in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2) ";
						else
							temp =" not in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2)";
				statCondition.put("objstat", temp);
					}else if (objstat == 2){
						String temp = "";
		if(searchCondition == null || searchCondition.get("projectID")==null)
			temp = " in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2) ";
		else
			temp =" in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2)";
				statCondition.put("objstat", temp);
					}
					// objstat is only ever 0, 1, 2 or 100 here, so each non-menu list request
					// records the chosen filter as the user's last accessed one.
					if (objstat >= 0){
						userFilter.lastaccessedUserFilter(dbm, userID, Integer.parseInt("9" + objectID),
								searchByFilterid);
					}
					workitem = conf.getWorkitem(objectID);
					// Paged query combining the view, the search and state conditions, the
					// department owner clause and the tree selection.
					listWorkViewListData= dao.getWorkViewListData2(workitemView, pageNo, pageSize, sortName, sortDir,field,
							searchCondition, statCondition,data,userID,owner,treeMap);
					// Per-row option access is computed only when no tree view is selected;
					// otherwise accesshm stays empty.
					if("".equals(treeMap.get("treeViewID").toString()))
					accesshm = dao.getIsOption(dbm,objectID,"",userID,listWorkViewListData);
				}		
				HashMap resultMap = new HashMap();
				resultMap.put("workViewListData", listWorkViewListData);
				resultMap.put("accesshm", accesshm);
				// The DAO total is replaced for menu loads, because on that path this DAO ran no
				// query and the total came from WorkItemServiceForRel.
				resultMap.put("rowTotal", dao.getRowTotal());
				if(loadMenuData.equals("1")){
					resultMap.put("rowTotal", rowTotal);
				}
				commandResponse.setData(resultMap);
				
			}else if(actionName.equals("exportWorkViewListExcel")){
				String loadMenuData=(String)data.get("loadmenudata");
				String imgPath="";
			   List listWorkViewListData = null;
				String fromType = (String)data.get("fromType");
			   if(loadMenuData.equals("1")){
				   WorkItemServiceForRel wisr=new WorkItemServiceForRel();
				   imgPath =wisr.getWorkItemListDataForExcel(commandRequest,dbm);
			   }else{
			    String sortName = data.get("sortName").toString();
				String sortDir = data.get("sortDir").toString();
				int objectID = Integer.parseInt(data.get("objectID").toString());
				Hashtable searchCondition = (Hashtable) data.get("searchCondition");
				if (searchCondition == null || searchCondition.size() == 0) {	
				} else {
					String owner2 = (String) data.get("where2");
					if (owner2 == null || owner2.trim().length()==0) {
					} else {
						searchCondition.remove("objstat");				
						searchCondition.put("objstat", data.get("where2"));
					}
					String ow2 = (String) data.get("(owner2");
					if (ow2 == null || ow2.trim().length()==0) {
					} else {
						searchCondition.remove("(owner");				
						searchCondition.put("(owner", data.get("(owner2"));
					}
				}
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				String viewFilter=(String)data.get("viewFilter");
						boolean oneMenu=false;
						if(null!=data.get("fromType")&&"relation".equals(data.get("fromType").toString())){
							oneMenu=true;
						}			
				String realViewFilter = EntityUtils.getViewFilter(objectID, userID, dbm, viewFilter, oneMenu,false);
				WorkitemView workitemView = workitem.getView(realViewFilter);
				Hashtable field = workitem.getField();
				workitemView.setEntityid(objectID);
				sortName = EntityUtils.getSortField(workitemView,sortName);
				sortDir = EntityUtils.getSortRule(workitemView,sortDir);
				UserFilter userFilter = new UserFilter();					
				String searchByFilterid = (String) data.get("searchByFilterid");					
				int searchFilterID = 0;
				String owner = "";
				if(searchByFilterid!=null && searchByFilterid.equals("relationobject")){
					searchByFilterid="-1";							
				}
				searchFilterID = Integer.parseInt(searchByFilterid);
				int objstat = 0 ;// all object
				Vector retVec = new Vector();
				Vector v = new Vector();
				StringBuffer departmentid = new StringBuffer("(-1");		
				String sqld = "select sequencekey from dpt_department where departmentid in(select departmentid" +
				" from org_userworkdepartment where userid='"+userID+"')";
				String sqlxz = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"+userID+"' and roleid in" +
				" (select roleid from org_role where roletypeid=8)) and componentid = 80451";
				Vector vv = dbm.executeQueryVector3(sqlxz);
				if(vv!=null&&vv.size()!=0){
					Vector vc = dbm.executeQueryVector3(sqld);
					if(vc!=null&&vc.size()!=0)
					for(int j=0;j<vc.size();j++)
					{
						Hashtable hs = (Hashtable)vc.get(j);
						String count = hs.get("sequencekey".toUpperCase()).toString();
						String sql = "select departmentid from dpt_department where sequencekey like '"+count+"%'";
						v = new Vector();
						v= dbm.executeQueryVector3(sql);
						if(v!=null&&v.size()!=0){
							for(int x=0;x<v.size();x++)
							{
								Hashtable hab = (Hashtable)v.get(x);
								String departmentid1 = hab.get("departmentid".toUpperCase()).toString();
								departmentid.append(",").append(departmentid1);
							}							
						}
					}
					// When the role check passes, the department clause is extended so that
					// exported rows also exclude the states recorded with flag 2.
					owner = "  in " + departmentid.toString()+")" + " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2)";
				}
						
				departmentid.append(")");
				if (null != searchByFilterid && searchByFilterid.equals("900451")) {
					objstat = 0;
				}
				else if (null != searchByFilterid && searchByFilterid.equals("900453")) {
					objstat = 1;
				}
				else if (null != searchByFilterid && searchByFilterid.equals("900452")) {
					objstat = 2;
				}else{
					// filter
					EntityFilter ef = EntityFilterUtils.getFilter(dbm,searchFilterID,objectID);
					if (ef != null){	
						Hashtable temp = EntityUtils.parseFilterCondition(dbm,userID,ef,null);
						if (searchCondition == null) searchCondition = new Hashtable();
						searchCondition.putAll(temp);
						objstat = 100;
					}
				}		
				// Creates searchCondition so the objstat put below cannot hit null when a state
				// filter is chosen with no other conditions.
				if ((objstat == 1 || objstat == 2) && searchCondition == null) searchCondition = new Hashtable();
				if (objstat == 1){
					String temp = "";
					// Without a projectID condition, the clause also limits rows to those owned by
					// the user or listed for the user in BudgetDetails_access.
					if(searchCondition.get("projectID")==null)
						temp = " not in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2) and (owner = '"+userID+"' or id in (select id from BudgetDetails_access where userid = '"+userID+"'))";
					else
						temp =" not in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2)";
								searchCondition.put("objstat", temp);
				}else if (objstat == 2){
					String temp = "";
		            if(searchCondition.get("projectID")==null)
						temp = " in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2) and (owner = '"+userID+"' or id in (select id from BudgetDetails_access where userid = '"+userID+"'))";
					else
						temp =" in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2)";
				searchCondition.put("objstat", temp);
				}
				listWorkViewListData= new ArrayList();
				listWorkViewListData = dao.getWorkViewListData2(workitemView, sortName, sortDir,field,
						searchCondition,data,userID,owner);
				// The download directory is built from the application root with backslashes
				// turned into forward slashes; for example, C:\app becomes
				// C:/app/download/workItem.
				String rootPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\","/");
				String path = rootPath + "/workItem";
				WorkItemExportExcel exportExcel = new WorkItemExportExcel();
				// The exporter returns the name of the written file, which is sent back as
				// fileName.
				imgPath= exportExcel.exportExcel(listWorkViewListData,path,workitem,realViewFilter);
			   }
				HashMap resultMap = new HashMap();
				resultMap.put("fileName", imgPath);
				commandResponse.setData(resultMap);
				
			}else if(actionName.equals("getWorkItem")){	
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				Hashtable field = workitem.getField();
				WorkitemForm form = null;
				Hashtable simpobj = new Hashtable();
				VPStatUserUtil util = new VPStatUserUtil(dbm, userID);
				// workItemID 0 means a new item and uses the "newform" form, which must have at
				// least one section. Existing items use the form tied to their current state, and
				// a missing state fails the request.
				if (workItemID == 0) {
					form = workitem.getForm("newform");
					if(form.getSections().size()==0){
							throw new Exception("请配置新建表单！");
					}
				} else {
					String stat = dao.getWorkItemStat(objectID, workItemID);
					if (stat == null) {
						throw new Exception("请配置状态！");
					}
					workitem.getStatForm(stat);	
					try{
						// Any error while resolving the state's form is replaced by a fixed
						// configuration message.
						form = workitem.getForm(workitem.getStatForm(stat).getName());	
					}catch(Exception e1){
						throw new Exception("当前状态的表单没有配置或当前状态没有关联表单，请配置表单！");
					}
				}
				WorkitemForm workItemForm = new WorkitemForm();
				// Fills the chosen form with the stored values of the item; for id 0 this is the
				// blank new form.
				workItemForm = dao.getWorkItemData2(objectID, workItemID, form,field);		
				
				
				WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, String.valueOf(objectID));
				ArrayList typelist = wdao.getTypelist(dbm, String.valueOf(objectID));
				
				WorkitemAccess access = new WorkitemAccess();
				Hashtable statcfg = new Hashtable();

				Hashtable tempStatCfg = new Hashtable();
				// The default state comes from the first type only. initStatCfg holds that state's
				// user configuration, and stays an empty table when there is no type or no state
				// matches.
				int defStatID=0;
				if(typelist.size()>0){
					defStatID=((TypeVO)typelist.get(0)).getDefaultstatid();
				}
				// Each status gets an entry keyed by its statid as a string, holding the
				// StatUserDefVO and, when initusertype is 1, the initial user's name.
				for (int i=0;i<statlist.size();i++ ){
					StatusVO statusVO = (StatusVO)statlist.get(i);
					StatUserDefVO statuserdefvo = util.getStatUser(objectID ,statusVO.getStatid());
					Hashtable statuserHash = new Hashtable();
					statuserHash.put("statCfg",statuserdefvo);
					if(statuserdefvo.getInitusertype()==1)
					{
						String username = "";
						username = dbm.executeQueryString("select username from org_userinfo where userid = "+statuserdefvo.getInituserid());						
						statuserHash.put("statCfgUserName",username);
					}
					if(statusVO.getStatid()==defStatID){
						tempStatCfg=statuserHash;
					}
					statcfg.put(String.valueOf(statusVO.getStatid()),statuserHash);
				}
				
				Vector  roleVector =new Vector();
				Vector  simpobjRoleVector =new Vector();
				// The role key is the object id with "01" appended as text; for example, 45 gives
				// "4501".
				String roleKey = ""+objectID+"01";	// 角色
				roleVector =dao.getRoleList(dbm ,roleKey,objectID);
				simpobjRoleVector = dao.getSimpobjRoleAccess(dbm,objectID, workItemID,commandRequest.getUserInfo().getUserID(),commandRequest.getUserInfo().getUserName());
				
				HashMap result = new HashMap();	
				String loadmenudata=data.get("loadmenudata").toString();
				// For menu loads, the form is replaced by the one DoEntityFieldMapping builds from
				// the related entity parameters eid, relationid, iid and isMainEntity.
				if("1".equals(loadmenudata)){
					DoEntityFieldMapping defm=new DoEntityFieldMapping();
					String eid=data.get("eid").toString();
					String relationid=data.get("relationid").toString();
					String iid=data.get("iid").toString();
					String isMainEntity=data.get("isMainEntity").toString();
					workItemForm=defm.getEntityFieldMappingForm(form,dbm, field,""+objectID, eid, relationid, iid,isMainEntity);
									
			   }
			    ArrayList costtypelist = dao.getCostType(dbm);
				
				// A project id of 0 means the item has no project, so the stage list stays empty.
				Integer projectid = dao.getProjectId(dbm,objectID, workItemID);    //取项目id对应的值
				ArrayList projectlist = new ArrayList();
				if(projectid.intValue() != 0){
					 projectlist = dao.projectidList(dbm, projectid);
				}
				// The project name is added only when projectID is not ""; a missing (null)
				// projectID also passes this test.
				String  inputprojectID= (String)data.get("projectID");
				if(!"".equals(inputprojectID)){
					String  projectName = dao.getProjectName(dbm, inputprojectID );
					 result.put("projectName", projectName);
				}				
			    
				result.put("stageid", projectlist);  // 阶段名称
				result.put("access", access);
				result.put("statlist", statlist);
				result.put("typelist", typelist);
				result.put("workItemData", workItemForm);
				result.put("fieldConfig", field);
		    	result.put("statCfgList", statcfg);
		    	result.put("initStatCfg",tempStatCfg);
				result.put("roleVector", roleVector);  // 角色
				result.put("simpobjRoleVector", simpobjRoleVector);
				result.put("costtype", costtypelist);
				String iid="";
				// A missing iid is read as "0".
				iid=data.get("iid")==null?"0":data.get("iid").toString();
				
				// Cost type "1" loads resource types and cost subjects by the budget's fid. A null
				// cost type gives two empty lists. Any other type gives empty resource types and a
				// cost-subject list from getFeeV2 for that type and occurdate.
				BudgetVO budgetVo = dao.getCostType(dbm,iid);
				if(null!=budgetVo.getCosttype()&&budgetVo.getCosttype().equals("1")){
					ArrayList restypelist = dao.getResourcestype(dbm, budgetVo.getCosttype());	
					ArrayList subjectlist = dao.getCostSubject(dbm, budgetVo.getFid());  //费用科目
					result.put("resourcestype", restypelist);
					result.put("costsubject", subjectlist);
				}else{
					ArrayList restypelist = new ArrayList();	
					ArrayList subjectlist = new ArrayList();
					if(null==budgetVo.getCosttype()){
						result.put("resourcestype", restypelist);
						result.put("costsubject", subjectlist);
					}else{
						String occurdate = (String)data.get("occurdate");   //   budget  的费用发生日期
						List feeList = dao.getFeeV2(dbm,budgetVo.getCosttype(),occurdate);
						result.put("resourcestype", restypelist);  
						result.put("costsubject", feeList);
					}
				}
				if("1".equals(loadmenudata)){
					result.put("simpobj",EntityUtils.getSimpobjInfo(data.get("eid").toString(), data.get("iid").toString(), data.get("relationid").toString(), dbm));
			   }
				commandResponse.setData(result);
			} else if (actionName.equals("getPreviewForm")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				String formName = data.get("formName").toString();
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getPreviewWorkitem(dbm,objectID);
				Hashtable field = workitem.getField();
				WorkitemForm form = workitem.getForm(formName);					
				HashMap result = new HashMap();
				result.put("workItemData", form);
		    	result.put("fieldConfig", field);
				commandResponse.setData(result);		
			} else if (actionName.equals("getWorkItemChangeStat")
					||actionName.startsWith("getWorkItemChangeStatForsimp")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				// The returned access object is a fresh WorkitemAccess. The permission result
				// travels separately as displayFlag.
				List statList = dao.getChangeStat(objectID, workItemID);
				
				WorkitemAccess access = new WorkitemAccess();

				FinanceAccessChecker fac=new FinanceAccessChecker();
				// new items are checked against 70301, existing ones against 70303
				int componentID=70301;
				if(workItemID!=0){
					componentID=70303;
				}
				// The access level from FinanceAccessChecker is sent back as displayFlag for the
				// client to gate state changes.
				int accessLevel = fac.getAccessLevel(dbm, objectID, userID, workItemID, componentID, false);
				
				HashMap resultMap = new HashMap();
				resultMap.put("access", access);
				resultMap.put("statList", statList);
				resultMap.put("displayFlag", accessLevel);
				commandResponse.setData(resultMap);
			}else if (actionName.equals("addWorkItem")) {
				WorkItemFormVO wifVo = (WorkItemFormVO) data.get("workItemForm");
				int workItemID = 0;
				// For relBtn no row is inserted, so workItemID stays 0, and that 0 is what addIR
				// and the later steps receive.
				String fromType = data.get("fromType").toString();
				if(!"relBtn".equals(fromType)){
					workItemID = dao.addWorkItem2(wifVo, userID, (List) data.get("fileList"));
				}
				if("relation".equals(fromType)||"relBtn".equals(fromType)){
						String meid=data.get("mainEntityID").toString();
						String miid=data.get("mainEntityInstanseID").toString();
						String relid=data.get("relationid").toString();
						EntityRelationManageDAO erDao=new EntityRelationManageDAO();
						erDao.addIR(dbm, Integer.valueOf(relid), Integer.valueOf(meid), Integer.valueOf(miid),workItemID);
					}
				// Notification target rule: an empty assignto notifies the creator, "0" notifies
				// nobody, and any other value notifies that user. Mail is sent only when a
				// non-empty name is found.
				if (EntityUtils.isWorkitemObject(wifVo.getEntityID())) {
					String name = "";
					String sendUseId ="0";
					if(wifVo.getAssignto().equals("")){
						sendUseId=String.valueOf(userID);
						name = dao.getUserName(dbm, sendUseId);
					} else if(wifVo.getAssignto().equals("0")){
						name="";
						sendUseId="0";
					}else{
						name = dao.getUserName(dbm, wifVo.getAssignto());
						sendUseId=wifVo.getAssignto();
					}
					if(name.length()>0){
						dao.sendMailAndMsg(dbm,userID,commandRequest.getUserInfo().getUserName(),name,String.valueOf(wifVo.getEntityID()),String.valueOf(workItemID),sendUseId);
					}
				}
				// Menu loads also link the item to the main entity instance given by mentityid and
				// mentityinstid under relationid.
				String loadmenudata=data.get("loadmenudata").toString();
				if("1".equals(loadmenudata)){
					String meid=data.get("mentityid").toString();
					String miid=data.get("mentityinstid").toString();
					String eid=data.get("relationid").toString();
					new EntityRelationManageDAO().addIR(dbm, Integer.valueOf(eid), Integer.valueOf(meid), Integer.valueOf(miid), workItemID);
				}
				// For entity 92 the saved id is published through ProjectIndicator with code 8,
				// both here and in uptWorkItem.
				if(wifVo.getEntityID()==92){
					ProjectIndicator indicator = new ProjectIndicator(dbm);
					int id = workItemID;
					indicator.publish(id, 8);
				}
				HashMap resultMap = new HashMap();
				resultMap.put("workItemID", workItemID);
				commandResponse.setData(resultMap);
			} else if (actionName.equals("uptWorkItem")) {
				WorkItemFormVO wifVo = (WorkItemFormVO) data.get("workItemForm");
				dao.uptWorkItem(wifVo, userID, (List) data.get("fileList"));
				if(wifVo.getEntityID()==92){
					ProjectIndicator indicator = new ProjectIndicator(dbm);
					int id = wifVo.getWorkItemID();
					indicator.publish(id, 8);
				}
				HashMap resultMap = new HashMap();
				// Unlike addWorkItem, the id is returned here as a string.
				resultMap.put("workItemID", String.valueOf(wifVo.getWorkItemID()));
				commandResponse.setData(resultMap);
			} else if (actionName.equals("addWorkItemRemark")) {
				WorkItemFormVO wifVo = (WorkItemFormVO) data.get("workItemForm");
				// The DAO only builds the remark SQL; the insert is executed here on dbm.
				String sql = dao.addWorkItemRemark(wifVo);
				dbm.insert(sql);
				commandResponse.setData(new HashMap());
			} else if (actionName.equals("uptWorkItemRemark")) {
				WorkItemFormVO wifVo = (WorkItemFormVO) data.get("workItemForm");
				dao.uptWorkItemRemark(wifVo, userID);
				commandResponse.setData(new HashMap());
			} else if (actionName.equals("uptWorkItemStat")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				int statID = Integer.parseInt(data.get("statID").toString());
				// The userID data key is the new assignee. It is separate from the session userID
				// passed to the DAO as the operator.
				int assignto = Integer.parseInt(data.get("userID").toString());
				String remark = data.get("remark").toString();
				String opName = data.get("opName").toString();
				dao.uptWorkItemStat(objectID, workItemID, statID, userID,commandRequest.getUserInfo().getUserName(), assignto, remark,opName);
				commandResponse.setData(new HashMap());
			} else if (actionName.equals("getWorkItemStatData")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				int statID = Integer.parseInt(data.get("statID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				workitem.getStatForm(dao.getWorkItemStat(objectID, workItemID));
				String statName = dao.getStatName(objectID, statID);
				UserInfo statUserInfo = dao.getStatUserInfo(objectID, workItemID, statID);
				VPStatUserUtil util=new VPStatUserUtil(dbm, userID);
				StatUserDefVO obj = util.getStatUser(objectID,statID);
				Hashtable hstatuserdefvo = new Hashtable();
				hstatuserdefvo.put("statCfg",obj);
				// Assignee resolution order: the user already recorded for this item and state,
				// then the configured initial user when initusertype is 1, else empty id and name.
				if(!statUserInfo.getUserID().equals("")){
					hstatuserdefvo.put("statCfgUserID",statUserInfo.getUserID());
					hstatuserdefvo.put("statCfgUserName",statUserInfo.getUserName());
				}else if(obj.getInitusertype()==1){
					String username="";
					username = dbm.executeQueryString("select username from org_userinfo where userid = "+obj.getInituserid());
					hstatuserdefvo.put("statCfgUserID",String.valueOf(obj.getInituserid()));
					hstatuserdefvo.put("statCfgUserName",username);
				}else{
					hstatuserdefvo.put("statCfgUserID","");
					hstatuserdefvo.put("statCfgUserName","");
				}
				
				HashMap resultMap = new HashMap();
				resultMap.put("statName", statName);
				resultMap.put("statCfg", hstatuserdefvo);
				commandResponse.setData(resultMap);		
			} else if (actionName.equals("delWorkItem")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				List tempDellist = (List) data.get("workItemIDList");
				String fromType = (String)data.get("fromType");
				String loadmenudata=(String)data.get("loadmenudata");
				// Inside a relation view, deletion only unlinks each id from the main instance and
				// keeps the rows; otherwise the workitems themselves are deleted.
				if("relation".equals(fromType)){
					String meid=data.get("mainEntityID").toString();
					String miid=data.get("mainEntityInstanseID").toString();
					String rid=data.get("relationID").toString();
					EntityRelationManageDAO erDao=new EntityRelationManageDAO();
					for(int i=0;i<tempDellist.size();i++){
						erDao.delIRs(dbm, Integer.valueOf(rid), Integer.valueOf(meid), Integer.valueOf(miid), tempDellist.get(i).toString());
					}
				}
				else{
					dao.delWorkItem(String.valueOf(objectID) ,tempDellist);
				}
				commandResponse.setData(new HashMap());
			} else if (actionName.equals("getSearchWorkItem")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				Hashtable field = workitem.getField();
				WorkitemForm form = workitem.getForm("searchform");
				List fsl = form.getSections();
        		// Clears each field value so the search form always starts blank, whatever values
        		// the configuration holds.
        		for(int i=0;i<fsl.size();i++){     	
        			WorkitemFormSection fs = (WorkitemFormSection)fsl.get(i);
        			List fl = fs.getFieldList();
        			for(int j=0;j<fl.size();j++){
        				WorkitemFormField ff = (WorkitemFormField)fl.get(j);
        				ff.setValue("");
        			}
        		}
        		
        		WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, String.valueOf(objectID));
				ArrayList typelist = wdao.getTypelist(dbm, String.valueOf(objectID));
				ArrayList costtypelist = dao.getCostType(dbm);
				
				// Passing null asks the DAO for resource types not tied to any cost type.
				ArrayList restypelist = dao.getResourcestype(dbm, null);
			    ArrayList subjectlist = (ArrayList)dao.getCostsubject(dbm);  //费用科目
				HashMap result = new HashMap();
				
				result.put("statlist", statlist);
				result.put("typelist", typelist);
				result.put("costtype", costtypelist);
				result.put("workItemData", form);
				result.put("fieldConfig", field);
				result.put("resourcestype", restypelist);
				result.put("costsubject", subjectlist);
				commandResponse.setData(result);
			} else if (actionName.equals("getWorkItemFile")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				String sortName = data.get("sortName").toString();
				String sortDir = data.get("sortDir").toString();
				int pageNo = Integer.parseInt(data.get("pageNo").toString());
				int pageSize = Integer.parseInt(data.get("pageSize").toString());
				List listWorkViewListData = dao.getWorkItemFile(objectID, workItemID, pageNo, pageSize, sortName, sortDir);
				HashMap resultMap = new HashMap();
				resultMap.put("fileList", listWorkViewListData);
				resultMap.put("rowTotal", dao.getRowTotal());
				commandResponse.setData(resultMap);
			} else if (actionName.equals("uploadWorkItemFile")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				FIleInfoVO fileInfoVo = (FIleInfoVO) data.get("fileInfo");
				FormFile formFile = (FormFile) data.get("upload");
				String systemPath = data.get("systemPath").toString();
				// Names longer than 255 characters are refused before anything is stored, with a
				// failure response and no exception.
				if(fileInfoVo.getOriginalFileName()!=null&&fileInfoVo.getOriginalFileName().length()>255){
					commandResponse.setRetMsg("该文件名过长,不能上传");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}
				dao.addWorkItemFile(objectID, workItemID, fileInfoVo, formFile, systemPath);
				commandResponse.setData(new HashMap());
			} else if (actionName.equals("delWorkItemFile")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				List tempDellist = (List) data.get("fileInfoIDList");
				dao.delWorkItemFile(objectID, workItemID, tempDellist);
				commandResponse.setData(new HashMap());
			} else if (actionName.equals("getWorkItemAccess")
					|| actionName.startsWith("getWorkItemAccessForsimp")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				String projectID = data.get("projectID").toString();
				String workItemID = data.get("workItemID").toString();	
				WorkitemAccess access = new WorkitemAccess();
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				HashMap resultMap = new HashMap();
				resultMap.put("access", access);
				resultMap.put("displayFlag", displayFlag);
				FinanceAccessChecker fac=new FinanceAccessChecker();
				int wid=0;
				// A null or empty workItemID leaves wid at 0. Either way, the permission is
				// checked against component 70301, and its result overwrites the displayFlag put
				// just above.
				if(!"".equals(workItemID)&&null!=workItemID){
					wid=new Integer(workItemID);
				}
				resultMap.put("displayFlag",fac.getAccessLevel(dbm, objectID, userID,wid, 70301, false));
				commandResponse.setData(resultMap);
			}  else if (actionName.equals("getTsAccess")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				String projectID = data.get("projectID").toString();
				String workItemID = data.get("workItemID").toString();	
				WorkitemAccess access = new WorkitemAccess();
				
				HashMap resultMap = new HashMap();
				resultMap.put("access", access);
				// Timesheet access always reports displayFlag 2, without any permission query.
				resultMap.put("displayFlag", 2);
				commandResponse.setData(resultMap);
			} else if (actionName.equals("getTransformInfo")) {		
				ChangeDAO tdao = new ChangeDAO(dbm);
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());          
				WorkItemInfoVO  workItemInfoVO  = new WorkItemInfoVO();
                // Object ids 500 to 999 use getWorkItemInfo3; other ids use getWorkItemInfo2 for
                // simple objects and getWorkItemInfo otherwise. For example, 600 goes to
                // getWorkItemInfo3.
                if(objectID>=500&&objectID<1000){
                	workItemInfoVO = dao.getWorkItemInfo3(objectID, workItemID);
                }else{
            		if(isSimpleObject(objectID)){
                		workItemInfoVO = dao.getWorkItemInfo2(objectID, workItemID);
                	}else{
                		workItemInfoVO = dao.getWorkItemInfo(objectID, workItemID);
                	}
                }
				List originalList = new ArrayList();
				
				originalList = tdao.getTransformList(String.valueOf(workItemID),String.valueOf(objectID));
				HashMap planworkload = tdao.getPlanworkload(String.valueOf(workItemID), String.valueOf(objectID));   //预估工时  规划工时
			    // convertflag is read as a single system-wide value and returned as a string.
			    int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
			    WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, String.valueOf(objectID));
				HashMap resultMap = new HashMap();
				resultMap.put("originalList", originalList);
				resultMap.put("convertflag", String.valueOf(convertflag));
				resultMap.put("workItemInfo", workItemInfoVO);
				resultMap.put("plan", planworkload);
				resultMap.put("statlist", statlist);
				commandResponse.setData(resultMap);
			} else if (actionName.equals("getWorkItemInfo")) {				
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());          
				WorkItemInfoVO  workItemInfoVO  = new WorkItemInfoVO();
				if(objectID>=500&&objectID<1000){
                	workItemInfoVO = dao.getWorkItemInfo3(objectID, workItemID);
                }else {
                	if(isSimpleObject(objectID)){
                		workItemInfoVO = dao.getWorkItemInfo2(objectID, workItemID);
                	}else{
                		workItemInfoVO = dao.getWorkItemInfo(objectID, workItemID);
                	}
                }
				HashMap resultMap = new HashMap();
				resultMap.put("workItemInfo", workItemInfoVO);
				commandResponse.setData(resultMap);
			} else if (actionName.equals("delWorkItemTransform")) {
				ArrayList dellist = (ArrayList)(data.get("delList"));
				ChangeDAO tdao = new ChangeDAO(dbm);
				tdao.delTransformInfo(dellist);
				commandResponse.setData(new HashMap());
			}else if (actionName.equals("getAssigntoInfo")) {
				VPStatUserUtil util = new VPStatUserUtil(dbm, userID);
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int workItemID = Integer.parseInt(data.get("workItemID").toString());
				// The current state is read directly from the per-object table; for example,
				// objectID 45 reads workitem_45.
				String sql = "select objstat from workitem_"+objectID+" where id = "+workItemID;
				int objstatID = dbm.executeQueryInt(sql);
				StatUserDefVO statuserdefvo = util.getStatUser(objectID ,objstatID);
				Hashtable hstatuserdefvo = new Hashtable();
				hstatuserdefvo.put("statCfg",statuserdefvo);
				if(statuserdefvo.getInitusertype()==1)
				{
					String username = "";
					sql = "select username from org_userinfo where userid = "+statuserdefvo.getInituserid();
					username = dbm.executeQueryString(sql);
					hstatuserdefvo.put("statCfgUserName",username);
				}else {
					hstatuserdefvo.put("statCfgUserName","");
				}
						
				HashMap resultMap = new HashMap();
				resultMap.put("statCfg", hstatuserdefvo);
				commandResponse.setData(resultMap);		
			}else if (actionName.equals("getStatUserList")) {
				int objectID = Integer.parseInt(data.get("objectID").toString());
				int objtype = Integer.parseInt(data.get("objtype").toString());
				
				// Keeps stat-user entries whose state belongs to the given type and is not that
				// type's default state, comparing state ids as strings.
				List statlist = dao.getStatListByType(objectID, objtype);
				String defstatid = dao.getStatByType(objectID, String.valueOf(objtype));
				VPStatUserUtil util = new VPStatUserUtil(dbm, userID);
				
				List statuserList = new ArrayList(0);
				List wps2 = util.getStatSetUserList(objectID);
				List statuserviewlist = new ArrayList(0);
				for(int i=0;i<wps2.size(); i++)
				{
					StatUserExecVO su = (StatUserExecVO)(wps2.get(i));
					if (!defstatid.equals(String.valueOf(su.getStatid()))&&statlist.contains(String.valueOf(su.getStatid()))){
						// Entries with the unselected type and a non-zero user id get that user's
						// name filled in for display.
						if (su.getSeltype() == StatUserExecVO.SELTYPE_UNSEL
								&& su.getUserid() != 0) {
							String sel = "";
							sel = dbm
									.executeQueryString("select username from org_userinfo where userid = "
											+ su.getUserid());
							su.setUsername(sel);
						} 
						statuserviewlist.add(su);
					}
				}
				
						
				HashMap resultMap = new HashMap();
				resultMap.put("statUserList", statuserviewlist);
				commandResponse.setData(resultMap);		
			}else if (actionName.equals("getAssignToList")) {
				String projectId = data.get("objectID").toString();
				String workItemID = data.get("workItemID").toString();
				String returnList = "";
				// The objectID and workItemID parameters are passed to the DAO as strings; its
				// result string is returned as returnVal.
				returnList = dao.getAssignList(dbm, projectId, workItemID);
                HashMap result = new HashMap();
                result.put("returnVal", returnList);
				commandResponse.setData(result);
			}else if (actionName.equals("sendMsgAndMail")) {
				String suid = data.get("checkedVal")==null?"":data.get("checkedVal").toString();
				String assignobj = data.get("objectID")==null?"":data.get("objectID").toString();
				String name = data.get("workItemID")==null?"":data.get("workItemID").toString();
				String sendName = data.get("assignName")==null?"":data.get("assignName").toString();
				String truename = commandRequest.getUserInfo().getUserName();
				// Because && short-circuits, objectID is parsed only when checkedVal is non-empty.
				// Mail is sent only for workitem objects.
				if(!"".equals(suid) && EntityUtils.isWorkitemObject(Integer.parseInt(assignobj))){
					dao.sendMailAndMsg(dbm,userID,truename,sendName,assignobj,name,suid);
				}
				commandResponse.setData(new HashMap());
			}else if (actionName.equals("getFee")) {
				String feeid=data.get("feeID").toString();
				double fee = dao.getFee(dbm, feeid);
				String occurdate = (String)data.get("occurdate");   //   budget  的费用发生日期
				List feeReaList = dao.getFeeV2(dbm, feeid,occurdate);
				StringBuffer str =new StringBuffer();
				StringBuffer  str2 = new StringBuffer();
				JSONObject json=new JSONObject();
				// Fee id "1" serialises the rate list into str; any other id fills str2. The
				// unused one stays "". Items are joined with commas and no brackets, so two
				// entries give "{...},{...}".
				if(feeid.equals("1")){  // 费用科目
		           for(int i = 0,len = feeReaList.size(); i < len; i++){
		        	   json=JSONObject.fromObject(feeReaList.get(i));
		               str.append(json.toString());
		               if(i != (len-1)){
		            	   str.append(",");
		               }
		               
					}
		           
				}else{
		           for(int i = 0,len = feeReaList.size(); i < len; i++){
		        	   json=JSONObject.fromObject(feeReaList.get(i));
		             str2.append(json.toString());
		               if(i != (len-1)){
		            	   str2.append(",");
		               }		               
					}		           
				}
				
                HashMap result = new HashMap();
                result.put("fee", fee);
                result.put("str", str.toString());
                result.put("str2", str2.toString());
				commandResponse.setData(result);
			}else if (actionName.equals("getResfeerate")) {
				String feeid=data.get("feeID").toString();
				String occurdate = (String)data.get("occurdate");   //   budget  的费用发生日期
				String resourcestype = (String)data.get("resourcestype");   //   budget  的  级别
				// An empty occurdate becomes today's date as year-month-day without zero padding,
				// because the calendar fields are concatenated as plain ints.
				if("".equals(occurdate)){
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH) + 1;
					int day = cal.get(Calendar.DAY_OF_MONTH);
					occurdate = year + "-" + month + "-" + day;
				}
				double fee=0.0;
				Map map = new HashMap();
				map = dao.getRate(dbm, occurdate);
				// The rate map for the date is keyed by resource type, and its values are parsed
				// as doubles. When the type is absent, the general resource fee rate is used.
				if(map.containsKey(resourcestype)){
					fee = Double.valueOf((String)map.get(resourcestype)).doubleValue();
				}else{
					fee = dao.getResfeerate(dbm);
				}
				
                HashMap result = new HashMap();
                result.put("reefee", fee);
				commandResponse.setData(result);
			}else if (actionName.equals("getProjectStage")) {
				Integer projectid=new Integer(data.get("projectid").toString());
				ArrayList stagelist = dao.projectidList(dbm, projectid);
				  StringBuffer  str = new StringBuffer();
				JSONObject json=new JSONObject();
				// Each stage is serialised to JSON and joined with commas without brackets; an
				// empty list gives "".
				for(int i = 0,len = stagelist.size(); i < len; i++){
		        	   json=JSONObject.fromObject(stagelist.get(i));
		             str.append(json.toString());
		               if(i != (len-1)){
		            	   str.append(",");
		               }
		               
					}
		           
				
	            HashMap result = new HashMap();
		      
	            result.put("projectStr", str.toString());
	            commandResponse.setData(result);
				
			}else if(actionName.equals("getBudgetManagerRelate")){
				int objectID = Integer.parseInt(data.get("objectID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem workitem = conf.getWorkitem(objectID);
				if (workitem == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				String viewFilter=(String)data.get("viewFilter");
				// View filter resolution order: the request value, then the user's saved last
				// filter, then "listview".
				if(viewFilter==null || viewFilter.trim().length()==0){				
					viewFilter=dao.getLastViewFilter(objectID,userID);
				}
				if(viewFilter==null || viewFilter.trim().length()==0){
					viewFilter="listview";
				}
				// Relation views always use "relview" and leave the saved filter untouched. Any
				// other fromType saves the chosen filter, updating an existing row or inserting
				// the first one.
				if("relation".equals(data.get("fromType").toString())){
					
					viewFilter="relview";
				}else{
					if(dao.isHaveLastViewFilter(objectID,userID)){
						dao.updateLastViewFilter(objectID,viewFilter,userID);
					}else{
						dao.insertLastViewFilter(objectID,viewFilter,userID);
					}
				}
								
				WorkitemView workitemView = null;
				try{
				workitemView = workitem.getView(viewFilter);
				}catch(Exception e1){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				List fieldList = workitemView.getFieldList();
				UserFilter userFilter = new UserFilter();
				
				List userFilters = userFilter.getUserFiltersAll(dbm, userID, Integer.parseInt("9" + objectID));
				String lastFilter = userFilter.getLastFilter(dbm, userID, Integer.parseInt("9" + objectID));
				
				HashMap resultMap = new HashMap();
				
				resultMap.put("fieldList", fieldList);
				resultMap.put("lastFilter", lastFilter);
				resultMap.put("userFilters", userFilters);					
				resultMap.put("viewFilterList",dao.getViewFilter(objectID));						
				resultMap.put("viewFilter", viewFilter);
				resultMap.put("fieldConfig", workitem.getField());
				resultMap.put("treeViewList",new TreeViewRunDAO(dbm).getTreeViewList4Relation(objectID));
				
				commandResponse.setData(resultMap);
	
				
			}else if (actionName.equals("getVisitorAccess")) {
	    		 //执行SQL语句查询
	    		BudgetManagerAccessDAO  accessdao =new BudgetManagerAccessDAO(dbm);
	    		// workItemID must be numeric, because it is converted with Integer.valueOf for the
	    		// access check below.
	    		String workItemID = (String)data.get("workItemID");
	    		ArrayList  list = accessdao.getVisitorAccess(dbm, workItemID);
	    		HashMap result = new HashMap();
	    		StringBuffer str = new StringBuffer();
	    		result.put("accesslist", list);
	    		 JSONObject json=new JSONObject();
	    	        for(int i = 0,len = list.size(); i < len; i++){
	     	        	   json=JSONObject.fromObject(list.get(i));
	     	               str.append(json.toString());
	     	               if(i != (len-1)){
	     	            	   str.append(",");
	     	               }
	     		}
	        	   str.append("");
	    		// The wrapper is a hand-built object literal: for example, two entries give
	    		// {'success':true,root:[{...},{...}]}. The raw list is also returned as
	    		// accesslist.
	    		result.put("str", "{'success':true,root:["+str.toString()+"]}");
	    		FinanceAccessChecker fac=new FinanceAccessChecker();
	    		// The level is checked for object 45 against component 70305, the same call
	    		// getdisplayflag makes.
	    		result.put("displayFlag",fac.getAccessLevel(dbm,45,userID,Integer.valueOf(workItemID), 70305, false));
	    		commandResponse.setData(result);
			}else if(actionName.equals("getuserVisitorAccess")){   //获取当前子项目的所有已被设置过的访问权限对应的useid
	    		BudgetManagerAccessDAO  accessdao =new BudgetManagerAccessDAO(dbm);
	    		String workItemID = (String)data.get("workItemID");
	    		// Returns the DAO's string of user ids that already have access set for this item.
	    		String accessList=accessdao.getuserVistorAccess(dbm, workItemID);
	    		HashMap result = new HashMap();
	    		result.put("accessList", accessList);
	    		commandResponse.setData(result);
				
			}else if(actionName.equals("getdisplayflag")){
				String workItemID = (String)data.get("workItemID");
				FinanceAccessChecker fac=new FinanceAccessChecker();
	    		int displayflag=fac.getAccessLevel(dbm,45,userID,Integer.valueOf(workItemID), 70305, false);
	    		HashMap result = new HashMap();
	    		result.put("displayFlag", displayflag);
	    		commandResponse.setData(result);
			}else if(actionName.equals("getteambudgetaccesslist")){
				String type=(String)data.get("type");
				// Returns the team list for the given type together with a success message.
				Vector list = dao.getbudgetteamlist(dbm, type);
				HashMap result = new HashMap();
	    		result.put("returnlist", list);
	    		commandResponse.setData(result);
	    		commandResponse.setRetMsg("获取列表数据成功");
			}else if(actionName.equals("addVisitorAccess")){
				BudgetManagerAccessDAO  accessdao =new BudgetManagerAccessDAO(dbm);
				String rolestr=(String)data.get("rolestr");
				String userstr=(String)data.get("userstr");
	    		String obj = (String)data.get("obj");    		
	    		String  workItemID = data.get("workItemID").toString();
	    		// Each comma-separated user id gets its own record with the single role id, access
	    		// type 1 and the current user as modifier; "3,7" makes two calls. An empty userstr
	    		// splits into one empty string, which fails parseInt.
	    		String [] temp = userstr.split(",");
	    		
	    	    for(int i=0;i<temp.length;i++){
	    	    	String userid=temp[i];
	    	    	RoleAccrssBudgetVO ravo=new RoleAccrssBudgetVO();
	    	    	ravo.setRoleID(Integer.parseInt(rolestr));
	    	    	ravo.setUserID(Integer.parseInt(userid));
	    	    	ravo.setAccessType(1);
	    	    	ravo.setModifyPerson(userID);
		    		accessdao.addVisitorAccess(dbm, workItemID, ravo); 
	    	    }
	    	    commandResponse.setRetMsg("添加访问控制成功");
			}
			else if(actionName.equals("delVisitorAccess")){
				    // The info entry must already be a String[]; it goes unchanged to the DAO,
				    // together with workItemID.
				    String [] pdatas = (String[]) data.get("info");
				    BudgetManagerAccessDAO accessdao = new BudgetManagerAccessDAO(dbm);
				    String  workItemID = data.get("workItemID").toString();
		    		accessdao.delVisitorAccess(dbm, workItemID,pdatas); 
				    
			}
			else {
				// Unknown action names return a failure immediately, without reaching the catch.
				commandResponse.setRetMsg("此命令不存在");
				commandResponse.setFailFlag(true);
				return commandResponse;
			}	
		}catch(Exception e){
			// A null exception message is treated as "" so that the contains() checks are safe.
			String errMsg = e.getMessage() == null ? "" : e.getMessage();
			// ORA-00001 is Oracle's unique-constraint error; only during addWorkItem is it turned
			// into the duplicate budget number message. ORA-01704 and ORA-12899 pass the raw
			// message through. Other errors pass it through unless fromType is relBtn, which
			// leaves the fail flag set with no message.
			if(errMsg.contains("ORA-00001")&&"addWorkItem".equals(actionName)){
				commandResponse.setRetMsg("预算编号不能重复,请检查！");
			}else if(errMsg.contains("ORA-01704")||errMsg.contains("ORA-12899")){
				commandResponse.setRetMsg(e.getMessage());
			}else{
				if(!"relBtn".equals(data.get("fromType"))){
				commandResponse.setRetMsg(e.getMessage());
				}
			}
			commandResponse.setFailFlag(true);
		}	
		return commandResponse;
	}
	
	/**
	 * Compares the inherited display flag with the required level and returns it when it is high
	 * enough. For example, requiring 1 with a flag of 0 throws CommandException, which service's
	 * catch reports as a failure.
	 */
	private int accessCheck(int accesslevel) throws CommandException{
		int displayFlag=getDisplayFlag();
		if(displayFlag<accesslevel){
			throw new CommandException("没有足够的权限！");
		}
		
		return displayFlag;
	}
}
