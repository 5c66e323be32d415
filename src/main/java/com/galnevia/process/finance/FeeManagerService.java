/*
 * Dispatches fee and budget-detail commands by the request's action name, with one branch per
 * command in a single if/else chain; each branch reads its inputs from the request data map, calls
 * FeeManagerDAO, BudgetManagerDAO or workflow helpers, and returns a CommandResponse carrying a
 * result map. Every DAO and raw query shares the database handle dbm inherited from
 * AbstractService, and new DAO instances are built for each call. List branches must run their
 * query before reading the DAO's row total, because that total is set by the query call. Any
 * exception inside the chain is caught at the end and turned into a failure message with the fail
 * flag set.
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
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.finance.dao.FeeManagerDAO;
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
 * Relies on the inherited dbm handle for every query and on the inherited getDisplayFlag for the
 * minimum-access check in accessCheck.
 */
public class FeeManagerService extends AbstractService {
	/**
	 * Shared static logger; in this class it is written to only when the action name is missing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FeeManagerService.class.getName());
	/**
	 * Thin delegate to EntityUtils; getTransformInfo and getWorkItemInfo use it to choose between
	 * the two non-range info lookups.
	 */
	private boolean isSimpleObject(int entityID) throws SQLException,Exception{
		return EntityUtils.isSimpleObject(entityID);
	}
	
	/**
	 * Each command returns from inside its own branch, so nothing carries over between branches
	 * except dbm and the response object; an unknown name falls through to the last else and
	 * fails.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest cq = (CommandRequest) command;
		CommandResponse cr = new CommandResponse();		
		String commandType = cq.getActionName();
		// Rejected before any parsing; a null name is logged as the text "null" followed by the
		// message, because string concatenation turns null into "null".
		if(commandType == null || commandType.equals("")){
			log.debug(commandType + "命令不存在");
			cr.setRetMsg("此命令不存在");
			cr.setFailFlag(true);
			return cr;
		}
		// The session user id is parsed outside the try block, so a non-numeric id propagates as a
		// NumberFormatException instead of becoming a failure message.
		int userID = Integer.parseInt(cq.getUserInfo().getUserID());
		HashMap hm = cq.getData();		   
	    try{
	    	// Both DAOs share dbm; rowTotal read later from dao is only meaningful after the same
	    	// instance has run the paged query.
	    	FeeManagerDAO dao = new FeeManagerDAO(dbm);
	    	BudgetManagerDAO dao2 = new BudgetManagerDAO(dbm);
	    	// Stays 0 unless a branch overwrites it with a computed access level; several branches
	    	// send it back as displayFlag.
	    	int displayFlag = 0;	    	
	    	// Both names load the same view metadata; only the Forsimp variant demands at least
	    	// level 1 first, and a lower level throws a CommandException that the catch below
	    	// turns into a failure message.
	    	if(commandType.equals("getWorkViewField") || commandType.equals("getWorkViewFieldForsimp")) {		    		
	    		if(commandType.equals("getWorkViewFieldForsimp"))
	    			displayFlag = accessCheck(1);	    		
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getWorkitem(entityID);
				if(workitem == null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");	
				}
				String viewFilterid = (String) hm.get("viewFilter");
				boolean isForRelationEntity = false;
				// A missing loadmenudata key throws a NullPointerException here, which ends as a
				// failure response; only the value "1" selects the relation-entity view set.
				if("1".equals(hm.get("loadmenudata").toString())){
					isForRelationEntity = true;
				}			
				// Resolves the requested view id into the view name actually used, falling back on
				// saved or default choices inside EntityUtils for this user.
				String viewFilter = EntityUtils.getViewFilter(entityID, userID, dbm, viewFilterid,isForRelationEntity,false);
				WorkitemView view = null;
				// A view name that the workitem cannot resolve is reported with the same "make
				// sure the entity feature is published" message as a missing workitem.
				try{
					view = workitem.getView(viewFilter);
				}catch(Exception e){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				List fieldList = view.getFieldList();
				UserFilter uf = new UserFilter();
				// Saved user filters are keyed by the entity id with the digit 9 prefixed as text,
				// e.g. entity 46 gives key 946; the same key is used for the last filter below.
				List userFilters = uf.getUserFiltersAll(dbm,userID,Integer.parseInt("9" + entityID));
				String lastFilter = uf.getLastFilter(dbm,userID,Integer.parseInt("9" + entityID));	
				Hashtable fields = workitem.getField();
				HashMap hm1 = new HashMap();
				hm1.put("fieldList",fieldList);
				hm1.put("userFilters",userFilters);
				hm1.put("lastFilter",lastFilter);
				hm1.put("viewFilterList",EntityUtils.getViewFilterList(entityID,dbm,isForRelationEntity,false));
				hm1.put("viewFilter",viewFilter);
				hm1.put("displayFlag",displayFlag);
				hm1.put("fieldConfig",fields);
				TreeViewRunDAO tdao = new TreeViewRunDAO(dbm);
				// Tree views configured for the entity let the client pick a tree-based subset;
				// the chosen id comes back later in treeMap.
				hm1.put("treeViewList",tdao.getTreeViewList4Relation(entityID));
				cr.setData(hm1);
				return cr;
	    	}else if (commandType.equals("getWorkViewListData")) {	  
	    		String loadmenudata = (String) hm.get("loadmenudata");
	    		List result = new ArrayList();
	    		HashMap accesshm = new HashMap();
	    		int rowTotal = 0;
	    		// A missing treeMap gets treeViewID "" so the later toString check is safe and
	    		// means no tree view is selected.
	    		HashMap treeMap = (HashMap) hm.get("treeMap");
	    		if(null==treeMap){
	    			treeMap = new HashMap();
	    			treeMap.put("treeViewID", "");
	    		}
	    		// For the relBtn source, the chosen items are attached to the main entity instance
	    		// first, so the list built afterwards already reflects the new links.
	    		if("relBtn".equals((String)hm.get("fromType"))){
	    			String emeID = hm.get("mainEntityID").toString();
	    			String eiid =hm.get("mainEntityInstanseID").toString();
	    			String reID =hm.get("relationID").toString();
	    			EntityRelationManageDAO erm = new EntityRelationManageDAO();
	    			String wiid = (String) hm.get("workItemID");
	    			erm.attachIRs(dbm, Integer.valueOf(reID), Integer.valueOf(emeID), Integer.valueOf(eiid), wiid);	
	    		}
	    		// loadmenudata is cast to String and compared directly, so a missing key fails
	    		// with a NullPointerException; "1" takes the relation service path and its own row
	    		// total.
	    		if(loadmenudata.equals("1")){
	    			WorkItemServiceForRel wisr = new WorkItemServiceForRel();
	    			result =  wisr.getWorkItemListData(cq, dbm);
	    			rowTotal = wisr.getRowTotal();
	    		}else{
					String sortName = hm.get("sortName").toString();
					String sortDir = hm.get("sortDir").toString();
					int pageNo = Integer.parseInt(hm.get("pageNo").toString());
					int pageSize = Integer.parseInt(hm.get("pageSize").toString());
					int entityID = Integer.parseInt(hm.get("objectID").toString());					
					Hashtable searchCondition = (Hashtable)hm.get("searchCondition");
					// When the client sent search conditions, where2 and the key "(owner2" replace
					// the "objstat" and "(owner" entries, so the later values win.
					if(null!=searchCondition&&searchCondition.size()!=0){
						String where2 = (String)hm.get("where2");
						if(null!=where2&&where2.trim().length()!=0){
							searchCondition.remove("objstat");	
							searchCondition.put("objstat", hm.get("where2"));
						}
						String owner2 = (String)hm.get("(owner2");
						if(null!=owner2&&owner2.trim().length()!=0){
							searchCondition.remove("(owner");
							searchCondition.put("(owner", hm.get("(owner2"));
						}
						
					}
					WorkitemConfiguration wc = new WorkitemConfiguration();
					WorkItem workitem = wc.getWorkitem(entityID);
					String viewFilterid = (String) hm.get("viewFilter");
					String viewFilter = EntityUtils.getViewFilter(entityID,userID, dbm, viewFilterid,false,false);		
					WorkitemView view = workitem.getView(viewFilter);
					Hashtable field = workitem.getField();
					
					view.setEntityid(entityID);
					sortName = EntityUtils.getSortField(view, sortName);
					sortDir = EntityUtils.getSortRule(view, sortDir);			
					UserFilter uf = new UserFilter();		
					Hashtable objStatCondition = new Hashtable();
					String lastFilterid = (String) hm.get("searchByFilterid");
					String departmentSql = "";
					// The pseudo filter id "relationobject" becomes "-1" so the parse below
					// succeeds; any other non-numeric or null id throws NumberFormatException.
					if(lastFilterid!=null&&lastFilterid.equals("relationobject")){
						lastFilterid = "-1";
					}
					int filterid = Integer.parseInt(lastFilterid);
					
					// Ends as 0, 1 or 2 for the three fixed filter ids, 100 when a saved filter
					// was applied, or stays 0 if no saved filter is found.
					int lastStatusFlag = 0;
					Vector vObject = new Vector();
					Vector v = new Vector();
					StringBuffer sb = new StringBuffer();
					sb.append("(-1");
					// The department list is gathered only if the first query finds an access
					// level for component 80461 through one of the user's roles of type 8;
					// otherwise departmentSql stays "" and no department restriction is passed on.
					String sqldepartment = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"+userID+"')";
					String departmentPurview = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"
											+userID
											+"' and roleid in" +
											" (select roleid from org_role where roletypeid=8)) and componentid = 80461";
					v = dbm.executeQueryVector3(departmentPurview);
					if(v!=null&&v.size()!=0){
						v = dbm.executeQueryVector3(sqldepartment);
						if(v!=null&&v.size()!=0){
							for(int i=0;i<v.size();i++){
								Hashtable hsdept = (Hashtable)v.get(i);
								// Rows from executeQueryVector3 are read by upper-case column
								// name, hence toUpperCase on the key.
								String sequencekey = hsdept.get("sequencekey".toUpperCase()).toString();
								// A prefix match on sequencekey collects every department whose
								// key begins with the user's department key, that department
								// included.
								String sqlsub = "select departmentid from dpt_department where sequencekey like '"+sequencekey+"%'";
								Vector vsub = new Vector();
								vsub = dbm.executeQueryVector3(sqlsub);
								if(vsub!=null&&vsub.size()!=0){
									for(int j=0;j<vsub.size();j++){
										Hashtable hssub = (Hashtable)vsub.get(j);
										String departmentid = hssub.get("departmentid".toUpperCase()).toString();
										sb.append(",").append(departmentid);
									}
								}
							}
						}
						// The leading -1 keeps the IN list valid when nothing was collected; e.g.
						// departments 3 and 7 give "  in (-1,3,7)", closed here by its own
						// parenthesis.
						departmentSql = "  in "+sb.toString()+")";
					
					}
					sb.append(")");

					// Three fixed filter ids select flags 0, 1 and 2; any other id is looked up as
					// a saved filter of this entity and, when found, its parsed conditions are
					// merged into searchCondition and the flag becomes 100.
					if(null!=lastFilterid&&lastFilterid.equals("900461")){
						lastStatusFlag = 0;
					}else if(null!=lastFilterid&&lastFilterid.equals("900463")){
						lastStatusFlag = 1;
					}else if(null!=lastFilterid&&lastFilterid.equals("900462")){
						lastStatusFlag = 2;
					}else{
						EntityFilter filter = EntityFilterUtils.getFilter(dbm,filterid,entityID);
						if(filter!=null){
							if(searchCondition==null){
								searchCondition = new Hashtable();
							}
							searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userID,filter,null));	
							lastStatusFlag = 100;
						}
					}
					// Flag 1 keeps rows whose status is not among the entity's statuses with flag
					// 2, and flag 2 keeps only those rows; the fragment goes into
					// objStatCondition, a separate map from searchCondition.
					if(lastStatusFlag == 1){
						String objstat = "";
						if(searchCondition.get("projectID") == null)
							objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) ";
						else
							objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
						objStatCondition.put("objstat",objstat);
					}else if(lastStatusFlag == 2){
						String objstat = "" ;		
						if(searchCondition.get("projectID") == null)
							objstat = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
						else
							objstat = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
						objStatCondition.put("objstat",objstat);
					}
					// Every value the flag takes here is non-negative, so the chosen filter id is
					// stored as this user's last filter on each request, under the 9-prefixed key.
					if(lastStatusFlag>=0){
						uf.lastaccessedUserFilter(dbm,userID,Integer.parseInt("9" + entityID),lastFilterid);
					}		
					wc.getWorkitem(entityID);
					// The paged query also records the total row count on dao, which hm3 reads
					// below.
					result = (List)dao.getWorkViewListData2(view,pageNo,pageSize,sortName,sortDir,field,searchCondition,objStatCondition,hm,userID,departmentSql,treeMap);
					// Per-row option access is computed only when no tree view was selected;
					// otherwise accesshm goes back empty.
					if("".equals(treeMap.get("treeViewID").toString()))
					{
						accesshm = dao.getIsOption(dbm,entityID,"",userID,result);
					}				
					
					
	    		}		
	    		HashMap hm3 = new HashMap();
				hm3.put("workViewListData",result);
				hm3.put("accesshm",accesshm);
				// The DAO total is written first and then overwritten by the relation service's
				// count on the loadmenudata "1" path, so this order matters.
				hm3.put("rowTotal",dao.getRowTotal());
				if(loadmenudata.equals("1")){
					hm3.put("rowTotal",rowTotal);
				}
				cr.setData(hm3);
				return cr;
	    	}else if (commandType.equals("exportWorkViewListExcel")) {	    	
	    		String loadmenudata = (String) hm.get("loadmenudata");	
	    		String fromType = (String) hm.get("fromType");
	    		String fileName = "";
	    		if(loadmenudata.equals("1")){
	    			WorkItemServiceForRel wisr = new WorkItemServiceForRel();
	    			fileName =  wisr.getWorkItemListDataForExcel(cq, dbm);
	    		}else{
	    			String sortName = hm.get("sortName").toString();
					String sortDir = hm.get("sortDir").toString();
					int entityID = Integer.parseInt(hm.get("objectID").toString());
					Hashtable searchCondition = (Hashtable)hm.get("searchCondition");
					if(null!=searchCondition&&searchCondition.size()!=0){
						String where2 = (String)hm.get("where2");
						if(null!=where2&&where2.trim().length()!=0){
							searchCondition.remove("objstat");	
							searchCondition.put("objstat", hm.get("where2"));
						}
						String owner2 = (String)hm.get("(owner2");
						if(null!=owner2&&owner2.trim().length()!=0){
							searchCondition.remove("(owner");
							searchCondition.put("(owner", hm.get("(owner2"));
						}
						
					}
					WorkitemConfiguration wc = new WorkitemConfiguration();
					WorkItem workitem = wc.getWorkitem(entityID);
					String viewFilterid = (String) hm.get("viewFilter");
					boolean isForRelationEntity = false;
					// Only fromType "relation" switches to the relation view set here, unlike the
					// list branch which checks loadmenudata.
					if(null!=hm.get("fromType")&&"relation".equals(hm.get("fromType").toString())){
						isForRelationEntity = true;
					}
					String viewFilter = EntityUtils.getViewFilter(entityID,userID, dbm, viewFilterid,isForRelationEntity,false);		
					WorkitemView view = workitem.getView(viewFilter);
					
					Hashtable field = workitem.getField();
					
					view.setEntityid(entityID);
					sortName = EntityUtils.getSortField(view, sortName);
					sortDir = EntityUtils.getSortRule(view, sortDir);			
					UserFilter uf = new UserFilter();			
					String lastFilterid = (String) hm.get("searchByFilterid");
					String departmentSql = "";
					if(lastFilterid!=null&&lastFilterid.equals("relationobject")){
						lastFilterid = "-1";
					}					
					int filterid = Integer.parseInt(lastFilterid);				
					int lastStatusFlag = 0;
					Vector vObject = new Vector();
					Vector v = new Vector();
					StringBuffer sb = new StringBuffer();
					sb.append("(-1");
					String sqldepartment = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"+userID+"')";
					String departmentPurview = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"
											+userID
											+"' and roleid in" +
											" (select roleid from org_role where roletypeid=8)) and componentid = 80461";
					v = dbm.executeQueryVector3(departmentPurview);
					if(v!=null&&v.size()!=0){
						v = dbm.executeQueryVector3(sqldepartment);
						if(v!=null&&v.size()!=0){
							for(int i=0;i<v.size();i++){
								Hashtable hsdept = (Hashtable)v.get(i);
								String sequencekey = hsdept.get("sequencekey".toUpperCase()).toString();
								String sqlsub = "select departmentid from dpt_department where sequencekey like '"+sequencekey+"%'";
								Vector vsub = new Vector();
								vsub = dbm.executeQueryVector3(sqlsub);
								if(vsub!=null&&vsub.size()!=0){
									for(int j=0;j<vsub.size();j++){
										Hashtable hssub = (Hashtable)vsub.get(j);
										String departmentid = hssub.get("departmentid".toUpperCase()).toString();
										sb.append(",").append(departmentid);
									}
								}
							}
						}
						departmentSql = "  in "+sb.toString()+")";
						// For export, the department restriction also excludes statuses with flag
						// 2, e.g. "  in (-1,3,7) and objstat not in (...)".
						departmentSql += " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
							
					}
					sb.append(")");					
					if(null!=lastFilterid&&lastFilterid.equals("900461")){
						lastStatusFlag = 0;
					}else if(null!=lastFilterid&&lastFilterid.equals("900463")){
						lastStatusFlag = 1;
					}else if(null!=lastFilterid&&lastFilterid.equals("900462")){
						lastStatusFlag = 2;
					}else{
						EntityFilter filter = EntityFilterUtils.getFilter(dbm,filterid,entityID);
						if(filter!=null){
							if(searchCondition==null){
								searchCondition = new Hashtable();
							}
							searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userID,filter,null));	
							lastStatusFlag = 100;
						}
					}
					// Unlike the list branch, these fragments are put into searchCondition itself,
					// and no last filter is saved after export.
					if(lastStatusFlag == 1){
						String objstat = "";
						// Without a projectID the fragment also limits rows to those the user owns
						// or is granted through BudgetDetails_access.
						if(searchCondition.get("projectID") == null)
							objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and (owner = '"+userID+"' or id in (select id from BudgetDetails_access where userid = '"+userID+"'))";
						else
							objstat = " not in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
						searchCondition.put("objstat",objstat);
					}else if(lastStatusFlag == 2){
						String objstat = "" ;		
						if(searchCondition.get("projectID") == null)
							objstat = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2) and (owner = '"+userID+"' or id in (select id from BudgetDetails_access where userid = '"+userID+"'))";
						else
							objstat = " in (select statid from WORKPROCESS_STAT where objectid = "+entityID+" and flag = 2)";
						searchCondition.put("objstat",objstat);
					}
					List result = new ArrayList();
					result = (List)dao.getWorkViewListData2(view,sortName,sortDir,field,searchCondition,hm,userID,departmentSql);
					
					// The regex "\\\\" matches one backslash, so a Windows-style root such as
					// C:\app becomes C:/app/download/workItem below.
					String folder = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\","/");
					String rootPath = folder + "/workItem";	
					// The exporter writes the file under rootPath and returns its name, which the
					// client uses to download it.
					fileName = new WorkItemExportExcel().exportExcel(result,rootPath,workitem,viewFilter);			
	    		}		
			    HashMap hm3 = new HashMap();
				hm3.put("fileName",fileName);
				cr.setData(hm3);
				return cr;
	    	}else if (commandType.equals("getWorkItem")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getWorkitem(entityID);
				Hashtable field = workitem.getField();
				WorkitemForm workitemForm = null;
				Hashtable initStatCfg = new Hashtable();
				VPStatUserUtil vusu = new VPStatUserUtil(dbm, userID);
				// workItemID 0 means a new record, which needs a "newform" with at least one
				// section; otherwise the form is chosen by the record's current status.
				if(workitemID==0){
					workitemForm = workitem.getForm("newform");
					if(workitemForm.getSections().size()==0){
						throw new Exception("请配置新建表单！");
					}
				}else{
					// A record with no stored status cannot pick a form, so it fails with a
					// configuration message.
					String statid = dao.getWorkItemStat(entityID,workitemID);
					if(statid==null){
						throw new Exception("请配置状态！");
					}
					workitem.getStatForm(statid);
					// Any failure resolving the status's form name or the form itself is replaced
					// by a message asking for the status form to be configured.
					try{
						workitemForm = workitem.getForm(workitem.getStatForm(statid).getName());
					}catch(Exception e){
						throw new Exception("当前状态的表单没有配置或当前状态没有关联表单，请配置表单！");
								
					}
				}			
				WorkitemForm form =  new WorkitemForm();
				// The DAO returns a new form holding the record's values for the chosen layout and
				// fields.
				form = dao.getWorkItemData2(entityID,workitemID,workitemForm,field);	
				WorkFlowDAO dao3 = new WorkFlowDAO();
				ArrayList statlist = dao3.getStatuslist(dbm,String.valueOf(entityID));
				ArrayList typelist = dao3.getTypelist(dbm,String.valueOf(entityID));
				WorkitemAccess access = new WorkitemAccess();
				Hashtable statCfgList = new Hashtable();
				// The default status comes only from the first type in the list; with no types it
				// stays 0 and initStatCfg stays an empty table unless a status id is 0.
				int defaultStatID = 0;
				if(typelist.size()>0){
					TypeVO type0 = (TypeVO) typelist.get(0);
					defaultStatID = type0.getDefaultstatid();
				}
				// Each status gets its assignee settings keyed by status id as text; when
				// initusertype is 1 the preset user's name is looked up and added.
				for(int i=0;i<statlist.size();i++){
					StatusVO statusVO = (StatusVO) statlist.get(i);
					StatUserDefVO statUserDefVO = vusu.getStatUser(entityID,statusVO.getStatid());
					Hashtable hatbleTemp = new Hashtable();
					hatbleTemp.put("statCfg",statUserDefVO);
					if(statUserDefVO.getInitusertype()==1){
						String name = "";
						name = dbm.executeQueryString("select username from org_userinfo where userid = "+statUserDefVO.getInituserid());
						hatbleTemp.put("statCfgUserName",name);
					}
					if(statusVO.getStatid()==defaultStatID){
						initStatCfg = hatbleTemp;
					}
					statCfgList.put(String.valueOf(statusVO.getStatid()),hatbleTemp);
				}

		        Vector simpobjRoleVector = new Vector();
		        Vector roleVector = new Vector();
				// The goals id is the entity id with "01" appended as text, e.g. 46 gives "4601".
				String goalsID = entityID + "01";
				roleVector = dao.getRoleList(dbm,goalsID,entityID);
				simpobjRoleVector = dao.getSimpobjRoleAccess(dbm,entityID,workitemID,cq.getUserInfo().getUserID(),cq.getUserInfo().getUserName());
				HashMap map = new HashMap();
				String loadmenudata = hm.get("loadmenudata").toString();
				// On the relation-menu path, field values are mapped in from the related entity
				// instance given by eid, relationid and iid.
				if("1".equals(loadmenudata)){					
					DoEntityFieldMapping dd = new DoEntityFieldMapping();
					String eid = hm.get("eid").toString();
					String reid =  hm.get("relationid").toString();	
					String insid = hm.get("iid").toString();
					String ismain =  hm.get("isMainEntity").toString();
					form = dd.getEntityFieldMappingForm(form, dbm, field,entityID+"",eid,reid,insid,ismain);
				}
				
				
				
				ArrayList costtype = dao2.getCostType(dbm);
				 // Project stages are loaded only when the record has a nonzero project id;
				 // otherwise stageid goes back empty.
				 Integer projectid = dao2.getProjectId(dbm,entityID,workitemID);
				 ArrayList  stageid = new ArrayList();
				 if(projectid!=0){
				 stageid = dao2.projectidList(dbm,projectid);
				 }
				String projectID = (String) hm.get("projectID");		
				// The project name is added only when projectID is not the empty string.
				if(!"".equals(projectID)){
					map.put("projectName",dao2.getProjectName(dbm,projectID));
				}
				map.put("stageid",stageid);
				map.put("access",access);
				map.put("statlist",statlist);
				map.put("typelist",typelist);
				map.put("workItemData",form);
				map.put("fieldConfig",field);
				map.put("statCfgList",statCfgList);
				map.put("initStatCfg",initStatCfg);
				map.put("roleVector",roleVector);
				map.put("simpobjRoleVector",simpobjRoleVector);
				map.put("costtype",costtype);
				
				 // The cost-type lookup is keyed by the request's iid value, defaulting to "0"
				 // when absent.
				 String costType=(hm.get("iid")==null?"0":hm.get("iid").toString());	
				BudgetVO budgetVO = new BudgetVO();
				budgetVO = dao.getCostType(dbm,costType);
				// Cost type "1" loads resource types and cost subjects by the budget's fid; a null
				// cost type yields two empty lists; any other type yields an empty resource list
				// and subjects priced for occurdate.
				if(null!=budgetVO.getCosttype()&&budgetVO.getCosttype().equals("1")){
				//资源费率
				ArrayList resourcestype = dao2.getResourcestype(dbm,budgetVO.getCosttype());	
				//费用科目
				ArrayList costsubject = dao2.getCostSubject(dbm,budgetVO.getFid());
				map.put("resourcestype",resourcestype);
				map.put("costsubject",costsubject);
				}else{
					ArrayList res = new ArrayList();
					ArrayList cos = new ArrayList();
					if(null==budgetVO.getCosttype()){
						map.put("resourcestype",res);
						map.put("costsubject",cos);
					}else{
						String occurdate = (String) hm.get("occurdate");	
						List costsubject = dao2.getFeeV2(dbm,budgetVO.getCosttype(),occurdate);
						map.put("resourcestype",res);
						map.put("costsubject",costsubject);
					}
					
					
				}		
				// Relation-menu requests also get summary information about the related instance.
				if("1".equals(loadmenudata)){					
					map.put("simpobj",EntityUtils.getSimpobjInfo(hm.get("eid").toString(),hm.get("iid").toString(),hm.get("relationid").toString(),dbm));
				}
				cr.setData(map);
				return cr;
	    	}else if (commandType.equals("getPreviewForm")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
	    		String statFormName = hm.get("formName").toString();
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getPreviewWorkitem(dbm,entityID);
				Hashtable field = workitem.getField();
				
				WorkitemForm form =  workitem.getForm(statFormName);
				
				HashMap map = new HashMap();
				map.put("workItemData",form);
				map.put("fieldConfig",field);
				
				cr.setData(map);
				return cr;
	    	}else if (commandType.equals("getWorkItemChangeStat") || commandType.startsWith("getWorkItemChangeStatForsimp")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getWorkitem(entityID);

				List statlist = dao.getChangeStat(entityID,workitemID);
				WorkitemAccess access = new WorkitemAccess();
				FinanceAccessChecker fac = new FinanceAccessChecker();
				// The access check uses type 70401 for a new record and 70403 for an existing one,
				// and its level is returned as displayFlag.
				int dbtype = 70401;
				if(workitemID!=0){
					dbtype = 70403;
				}
				displayFlag = fac.getAccessLevel(dbm, entityID, userID, workitemID, dbtype,false);
				
				HashMap map = new HashMap();
				map.put("access",access);
				map.put("statList",statlist);
				map.put("displayFlag",displayFlag);
				
				cr.setData(map);
				return cr;
	    	}else if (commandType.equals("getBudgetManagerRelate")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
	    		WorkitemConfiguration wc = new WorkitemConfiguration();
	    		WorkItem workitem = wc.getWorkitem(entityID);
				if(workitem == null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");	
				}    		
				String viewFilter = (String) hm.get("viewFilter");
				if(viewFilter==null||viewFilter.trim().length()==0){
					viewFilter = dao.getLastViewFilter(entityID,userID);
				}
				if(viewFilter==null||viewFilter.trim().length()==0){
					viewFilter = "listview";	
				}
				// fromType must be present here; a missing key throws a NullPointerException that
				// ends as a failure response.
				if("relation".equals(hm.get("fromType").toString())){
					viewFilter = "relview";	
				}else if(dao.isHaveLastViewFilter(entityID,userID)){
					dao.updateLastViewFilter(entityID,viewFilter,userID);
				} else {
					dao.insertLastViewFilter(entityID,viewFilter,userID);
				}
				WorkitemView view = null;
				try{
					view = workitem.getView(viewFilter);
				}catch(Exception e){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				List fieldList = view.getFieldList();
				UserFilter uf = new UserFilter();
				List userFilters = uf.getUserFiltersAll(dbm,userID,Integer.parseInt("9" + entityID));
				String lastFilter = uf.getLastFilter(dbm,userID,Integer.parseInt("9" + entityID));
				HashMap  hm1 = new HashMap();
				hm1.put("fieldList",fieldList);
				
				hm1.put("lastFilter",lastFilter);
				hm1.put("userFilters",userFilters);
				hm1.put("viewFilterList",dao.getViewFilter(entityID));
				hm1.put("viewFilter",viewFilter);
				hm1.put("fieldConfig",workitem.getField());
				TreeViewRunDAO tdao = new TreeViewRunDAO(dbm);
				hm1.put("treeViewList",tdao.getTreeViewList4Relation(entityID));
				cr.setData(hm1);
				return cr;	
	    	}else if (commandType.equals("addWorkItem")) {
				WorkItemFormVO workItemForm = (WorkItemFormVO) hm.get("workItemForm");
				int newWorkitemID = 0;
				String fromType = (String) hm.get("fromType");
				// For relBtn no record is created here, so newWorkitemID is still 0 when addIR is
				// called below.
				if(!"relBtn".equals(fromType)){
					newWorkitemID = dao.addWorkItem2(workItemForm,userID,(List) hm.get("fileList"));	
				}
				if("relation".equals(fromType)||"relBtn".equals(fromType)){
					String emeID = hm.get("mainEntityID").toString();
	    			String eiid =hm.get("mainEntityInstanseID").toString();
	    			String reID =hm.get("relationID").toString();
	    			EntityRelationManageDAO erm = new EntityRelationManageDAO();
	    			erm.addIR(dbm, Integer.valueOf(reID), Integer.valueOf(emeID), Integer.valueOf(eiid), newWorkitemID);;	
				}
				// The relation-menu path takes the main entity and instance from the mentityid and
				// mentityinstid keys instead of mainEntityID and mainEntityInstanseID.
				if("1".equals(hm.get("loadmenudata").toString())){					
					String emeID = hm.get("mentityid").toString();
	    			String eiid =hm.get("mentityinstid").toString();
	    			String reID =hm.get("relationID").toString();
	    			EntityRelationManageDAO erm = new EntityRelationManageDAO();
	    			erm.addIR(dbm, Integer.valueOf(reID), Integer.valueOf(emeID), Integer.valueOf(eiid), newWorkitemID);;	
				}
				// Entity 92 records also trigger ProjectIndicator.publish with the new id and the
				// value 8; the same happens on update.
				if(workItemForm.getEntityID() == 92){
					ProjectIndicator pi = new ProjectIndicator(this.dbm);
					pi.publish(newWorkitemID,8);
				}
				HashMap hm1 = new HashMap();
				hm1.put("workItemID",newWorkitemID);				

				
				cr.setData(hm1);				
				return cr;
	    	}else if (commandType.equals("uptWorkItem")) {
				WorkItemFormVO workItemForm = (WorkItemFormVO) hm.get("workItemForm");
				dao.uptWorkItem(workItemForm,userID,(List) hm.get("fileList"));	
				if(workItemForm.getEntityID() == 92){
					ProjectIndicator pi = new ProjectIndicator(this.dbm);
					pi.publish(workItemForm.getWorkItemID(),8);
				}
				HashMap hm1 = new HashMap();
				hm1.put("workItemID",String.valueOf(workItemForm.getWorkItemID()));				
		
				cr.setData(hm1);				
				return cr;
	    	}else if (commandType.equals("addWorkItemRemark")) {
				WorkItemFormVO workItemForm = (WorkItemFormVO) hm.get("workItemForm");
				// The DAO only builds the insert statement; it is executed here through dbm.
				String sql = dao.addWorkItemRemark(workItemForm);	
				dbm.insert(sql);					
				cr.setData(new HashMap());				
				return cr;
	    	}else if (commandType.equals("uptWorkItemRemark")) {
				WorkItemFormVO workItemForm = (WorkItemFormVO) hm.get("workItemForm");
				dao.uptWorkItemRemark(workItemForm,userID);					
				cr.setData(new HashMap());				
				return cr;
	    	}else if (commandType.equals("uptWorkItemStat")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());		
				int statID = Integer.parseInt(hm.get("statID").toString());
				int assignToID =(Integer.parseInt(hm.get("userID").toString()));
				String remark = hm.get("remark").toString();	
				String assignTo = hm.get("opName").toString();
				dao.uptWorkItemStat(entityID,workitemID,statID,userID,cq.getUserInfo().getUserName(),assignToID,remark,assignTo);					
				cr.setData(new HashMap());	
				return cr;
	    	}else if (commandType.equals("getWorkItemStatData")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());		
				int statID = Integer.parseInt(hm.get("statID").toString());
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getWorkitem(entityID);
				String statForm = dao.getWorkItemStat(entityID,workitemID);
				workitem.getStatForm(statForm);
				String statName = dao.getStatName(entityID,statID);
				UserInfo userInfo = dao.getStatUserInfo(entityID,workitemID,statID);	
				VPStatUserUtil vusu = new VPStatUserUtil(dbm, userID);
				StatUserDefVO statUserDefVO = vusu.getStatUser(entityID,statID);
				Hashtable temp = new Hashtable();
				temp.put("statCfg",statUserDefVO);
				if(!userInfo.getUserID().equals("")){
					temp.put("statCfgUserID",userInfo.getUserID());
					temp.put("statCfgUserName",userInfo.getUserName());
				}else{
					if(statUserDefVO.getInitusertype() == 1){
						String sql = "select username from org_userinfo where userid = "+statUserDefVO.getInituserid();
						String name = "";
						name = dbm.executeQueryString(sql);
						temp.put("statCfgUserID",String.valueOf(statUserDefVO.getInituserid()));
						temp.put("statCfgUserName",name);
					}else{
						temp.put("statCfgUserID","");
						temp.put("statCfgUserName","");
					}			
				}
				
				HashMap hm1 = new HashMap();
				hm1.put("statName",statName);
				hm1.put("statCfg",temp);		
				
				cr.setData(hm1);	
				return cr;
	    	}else if (commandType.equals("delWorkItem")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
	    		List workitemIDList = (List) hm.get("workItemIDList");	
	    		String fromType = (String) hm.get("fromType");
	    		String loadmenudata = (String) hm.get("loadmenudata");
	    		if("relation".equals(fromType)){
					String emeID = hm.get("mainEntityID").toString();
	    			String eiid =hm.get("mainEntityInstanseID").toString();
	    			String reID =hm.get("relationID").toString();
	    			EntityRelationManageDAO erm = new EntityRelationManageDAO();
	    			for(int i=0;i<workitemIDList.size();i++){
	    				erm.delIRs(dbm, Integer.valueOf(reID), Integer.valueOf(emeID), Integer.valueOf(eiid), workitemIDList.get(i).toString());	
	    			}
				}else{
					dao.delWorkItem(String.valueOf(entityID),workitemIDList);	
				}					
				cr.setData(new HashMap());	
				return cr;
	    	}else if (commandType.equals("getSearchWorkItem")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getWorkitem(entityID);
				Hashtable field = workitem.getField();
				
				WorkitemForm newWorkitemForm = workitem.getForm("searchform");

				List newSectionList = newWorkitemForm.getSections();
				// Values are blanked in each section's fields so the search form never opens with
				// stored data.
				for(int j=0;j<newSectionList.size();j++){
					List newFieldList = ((WorkitemFormSection)newSectionList.get(j)).getFieldList();
					for(int k=0;k<newFieldList.size();k++){
						((WorkitemFormField) newFieldList.get(k)).setValue("");
					}
				}

				WorkFlowDAO dao3 = new WorkFlowDAO();
				ArrayList statlist = dao3.getStatuslist(dbm,String.valueOf(entityID));
				ArrayList typelist = dao3.getTypelist(dbm,String.valueOf(entityID));
				//费用类型
				ArrayList costtype = dao.getCostType(dbm);
				//资源费率
				ArrayList resourcestype = dao2.getResourcestype(dbm,null);	
				//费用科目
				ArrayList costsubject = (ArrayList) dao2.getCostsubject(dbm);
				HashMap map = new HashMap();
				map.put("statlist",statlist);
				map.put("typelist",typelist);
				map.put("costtype",costtype);
				map.put("workItemData",newWorkitemForm);
				map.put("fieldConfig",field);
				map.put("resourcestype",resourcestype);
				map.put("costsubject",costsubject);
				
				cr.setData(map);
				return cr;
	    	}else if (commandType.equals("getWorkItemFile")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());		
				List result = dao.getWorkItemFile(entityID,workitemID,Integer.parseInt(hm.get("pageNo").toString()),Integer.parseInt(hm.get("pageSize").toString()),(hm.get("sortName").toString()),(hm.get("sortDir").toString()));				
				int rowTotal = dao.getRowTotal();	
				
				HashMap hm1 = new HashMap();
				hm1.put("fileList",result);
				hm1.put("rowTotal",rowTotal);

				cr.setData(hm1);	
				return cr;		
	    	}else if (commandType.equals("uploadWorkItemFile")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());		
				FIleInfoVO fileInfo = (FIleInfoVO) hm.get("fileInfo");
				FormFile upload = (FormFile) hm.get("upload");
				String systemPath = hm.get("systemPath").toString();
				// Names longer than 255 characters are refused before anything is stored; a null
				// original name passes this check.
				if (fileInfo.getOriginalFileName() != null && fileInfo.getOriginalFileName().length() > 255)
				{	
					cr.setRetMsg("该文件名过长,不能上传");
					cr.setFailFlag(true);					
					return cr;
				}
				
				dao.addWorkItemFile(entityID,workitemID,fileInfo,upload,systemPath);					
				cr.setData(new HashMap());	
				return cr;	
	    	}else if (commandType.equals("delWorkItemFile")) {
	    		dao.delWorkItemFile(Integer.parseInt(hm.get("objectID").toString()),Integer.parseInt(hm.get("workItemID").toString()),(List) hm.get("fileInfoIDList"));					
				cr.setData(new HashMap());	
				return cr;
	    	}else if (commandType.equals("getWorkItemAccess") || commandType.startsWith("getWorkItemAccessForsimp")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				String projectID = hm.get("projectID").toString();	
				
				String workitemID = hm.get("workItemID").toString();		
				
				WorkitemAccess access = new WorkitemAccess();
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem workitem = wc.getWorkitem(entityID);
				dao.getViewAccess(dbm,entityID,userID);
				HashMap map = new HashMap();
				FinanceAccessChecker fac = new FinanceAccessChecker();
				int wi = 0;
				if(!"".equals(workitemID)&&null!=workitemID){
					// new Integer(String) parses the text, so a non-numeric id throws and ends as
					// a failure response.
					wi = new Integer(workitemID);
				}
				 displayFlag = fac.getAccessLevel(dbm, entityID, userID, wi, 70401,false);
				
				map.put("access",access);
				map.put("displayFlag",displayFlag);
				
				cr.setData(map);
				return cr;
	    	}else if (commandType.equals("getTsAccess")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				String projectID = hm.get("projectID").toString();	
				
				String workitemID = hm.get("workItemID").toString();		
				
				WorkitemAccess access = new WorkitemAccess();
				
				HashMap map = new HashMap();
				
				
				
				map.put("access",access);
				map.put("displayFlag",2);
				
				cr.setData(map);
				return cr;
	    	}else if (commandType.equals("getTransformInfo")) {
	    		ChangeDAO cDao = new ChangeDAO(dbm);
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());
				WorkItemInfoVO worKItemInfo = new WorkItemInfoVO();
				// Entity ids 500 to 999 use the third lookup; others choose by isSimpleObject,
				// e.g. 600 uses getWorkItemInfo3 while 1000 is checked for simple-object status.
				if(entityID>=500 && entityID < 1000)
					worKItemInfo = dao.getWorkItemInfo3(entityID,workitemID);	
				else{
					if(isSimpleObject(entityID))
						worKItemInfo = dao.getWorkItemInfo2(entityID,workitemID);
					else
						worKItemInfo = dao.getWorkItemInfo(entityID,workitemID);
				}
				ArrayList originalList = cDao.getTransformList(String.valueOf(workitemID),String.valueOf(entityID));
				HashMap planworkload = new HashMap();
				planworkload = cDao.getPlanworkload(String.valueOf(workitemID),String.valueOf(entityID));
				// The system-wide convertflag is returned as text.
				int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
				
				WorkFlowDAO dao3 = new WorkFlowDAO();
				ArrayList statlist = dao3.getStatuslist(dbm,String.valueOf(entityID));
			
				
				HashMap map = new HashMap();
				map.put("originalList",originalList);
				map.put("convertflag",String.valueOf(convertflag));
				map.put("workItemInfo",worKItemInfo);

				map.put("plan",planworkload);
				map.put("statlist",statlist);
						
				cr.setData(map);				
				return cr;
	    	}else if (commandType.equals("getWorkItemInfo")) {
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());
				WorkItemInfoVO worKItemInfo = new WorkItemInfoVO();
				if(entityID>=500 && entityID < 1000)
					worKItemInfo = dao.getWorkItemInfo3(entityID,workitemID);	
				else{
					if(isSimpleObject(entityID))
						worKItemInfo = dao.getWorkItemInfo2(entityID,workitemID);
					else
						worKItemInfo = dao.getWorkItemInfo(entityID,workitemID);
				}
								
				HashMap map = new HashMap();
				map.put("workItemInfo",worKItemInfo);						
				
				cr.setData(map);				
				return cr;
	    	}else if (commandType.equals("delWorkItemTransform")) {				
				ArrayList delList = (ArrayList) hm.get("delList");
				ChangeDAO cDao = new ChangeDAO(dbm);
				
				cDao.delTransformInfo(delList);	
				
				cr.setData(new HashMap());	
				return cr;
	    	}else if (commandType.equals("getAssigntoInfo")) {	
				VPStatUserUtil vusu = new VPStatUserUtil(dbm, userID);
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int workitemID = Integer.parseInt(hm.get("workItemID").toString());
				String statIDSql = "select objstat from workitem_" + entityID +
								" where id = " + workitemID;
				int statID = dbm.executeQueryInt(statIDSql);
				StatUserDefVO statUserDefVO = vusu.getStatUser(entityID,statID);
				Hashtable temp = new Hashtable();
				temp.put("statCfg",statUserDefVO);
				// A preset user name is added only when initusertype is 1; otherwise the name is
				// "".
				if(statUserDefVO.getInitusertype() == 1){
					String sql = "select username from org_userinfo where userid = "+statUserDefVO.getInituserid();
					String name = "";
					name = dbm.executeQueryString(sql);
					temp.put("statCfgUserName",name);
				}else{
					temp.put("statCfgUserName","");
				}
				HashMap map = new HashMap();
				map.put("statCfg",temp);
				cr.setData(map);				
				return cr;
	    	}else if (commandType.equals("getStatUserList")) {	
	    		int entityID = Integer.parseInt(hm.get("objectID").toString());
				int objtype = Integer.parseInt(hm.get("objtype").toString());
				List statlist = dao.getStatListByType(entityID,objtype);
				String statByType = dao.getStatByType(entityID,String.valueOf(objtype));
				VPStatUserUtil vusu = new VPStatUserUtil(dbm, userID);
				List statUserList = new ArrayList(0);
				statUserList = vusu.getStatSetUserList(entityID);
				List tempList = new ArrayList(0);
				for(int i=0;i<statUserList.size();i++){
					StatUserExecVO statUserExecVO = (StatUserExecVO) statUserList.get(i);
					if(statByType.equals(String.valueOf(statUserExecVO.getStatid())))
						continue;
					// statlist holds status ids as strings, so the id is converted before contains
					// is checked.
					if(!statlist.contains(String.valueOf(statUserExecVO.getStatid())))
						continue;
					// For unselected entries with a nonzero user id, the user name is filled in so
					// the client can show it.
					if(statUserExecVO.getSeltype()==StatUserExecVO.SELTYPE_UNSEL){
						if(statUserExecVO.getUserid()!=0){
							String name = "";
							name = dbm.executeQueryString("select username from org_userinfo where userid = "+statUserExecVO.getUserid());
							statUserExecVO.setUsername(name);
						}
					}
					tempList.add(statUserExecVO);
				}
				HashMap map = new HashMap();
				map.put("statUserList",tempList);
				cr.setData(map);				
				return cr;
	    	}else if (commandType.equals("getAssignToList")) {	
	    		String entityID = hm.get("objectID").toString();
				String projectID = hm.get("workItemID").toString();
				String fromType = "";
				String str = dao.getAssignList(dbm,entityID,projectID);
				HashMap map = new HashMap();
				map.put("returnVal",str);
				cr.setData(map);				
				return cr;
	    	}else if (commandType.equals("sendMsgAndMail")) {	
				String checkedVal = hm.get("checkedVal") == null ? "" : hm.get("checkedVal").toString();
				String entityID = hm.get("objectID") == null ? "" : hm.get("objectID").toString();
				String projectID = hm.get("workItemID") == null ? "" : hm.get("workItemID").toString();
				String assignName = hm.get("assignName") == null ? "" : hm.get("assignName").toString();
				String userName = cq.getUserInfo().getUserName();
				if(!"".equals(checkedVal) && EntityUtils.isWorkitemObject(Integer.parseInt(entityID)))
					dao.sendMailAndMsg(dbm,userID,userName,assignName,entityID,projectID,checkedVal);
				
	    		HashMap map = new HashMap();

	    		cr.setData(map);				
	    		return cr;
	    	}else if (commandType.equals("getProjectStage")) {	
	    		Integer id = new Integer(hm.get("projectid").toString());
	    		ArrayList stageList = dao2.projectidList(dbm,id);
	    		StringBuffer sb = new StringBuffer();
	    		JSONObject js = new JSONObject();
	    		int c = stageList.size();
	    		for(int i =0;i<c;i++){
	    			sb.append(JSONObject.fromObject(stageList.get(i)).toString());
	    			if(i!=c-1){
	    				sb.append(",");	
	    			}    			
	    	    }
	    		HashMap map = new HashMap();
	    		map.put("projectStr",sb.toString());
	    		cr.setData(map);				
	    		return cr;
	    	}else if (commandType.equals("getFee")) {	
	    		String feeId = hm.get("feeID").toString();
	    		double fee = dao2.getFee(dbm,feeId);
	    		String occurDate = (String) hm.get("occurdate");	
	    		List costtype = dao2.getFeeV2(dbm,feeId,occurDate);
	    		StringBuffer sb = new StringBuffer();
	    		StringBuffer sb2 = new StringBuffer();
	    		JSONObject js = new JSONObject();
	    		if(feeId.equals("1")){
	    			int c = costtype.size();
		    		for(int i =0;i<c;i++){
		    			sb.append(JSONObject.fromObject(costtype.get(i)).toString());
		    			if(i!=c-1){
		    				sb.append(",");	
		    			}	    			
		    	    }
	    		}else{
	    			int c = costtype.size();
		    		for(int i =0;i<c;i++){
		    			sb2.append(JSONObject.fromObject(costtype.get(i)).toString());
		    			if(i!=c-1){
		    				sb2.append(",");	
		    			} 	    			
		    	    }
	    		}
	    		HashMap map = new HashMap();
	    		map.put("fee",fee);
	    		map.put("str",sb.toString());
	    		map.put("str2",sb2.toString());
	    		cr.setData(map);				
	    		return cr;
	    	}else if (commandType.equals("getResfeerate")) {	
	    		String feeid =hm.get("feeID").toString();
	    		String occurdate = (String) hm.get("occurdate");	
	    		String resourcestype = (String) hm.get("resourcestype");	
	    		// When occurdate is "" today's date is used as year-month-day without zero
	    		// padding; a null occurdate skips this and is passed on as null.
	    		double fee = new Double(0);
	    		if("".equals(occurdate)){
	    			Calendar cal = Calendar.getInstance();
		    		int year = cal.get(Calendar.YEAR);  
		    	    int month = cal.get(Calendar.MONTH)+1;
		    	    int day = cal.get(Calendar.DAY_OF_MONTH);
		    	    occurdate = year+"-"+month+"-"+day;
	    		}
	    		Map map = new HashMap();
	    		// The rate map is keyed by resource type with rates stored as text; an unmatched
	    		// type falls back to the default resource rate.
	    		map = dao2.getRate(dbm,occurdate);
	    		if(map.containsKey(resourcestype)){
	    			String string = (String) map.get(resourcestype);
	    			fee = Double.valueOf(string);	
	    		}else{
	    			fee = dao2.getResfeerate(dbm);
	    		}
	    		
	    		HashMap map2 = new HashMap();
	    		map2.put("reefee",fee);
	    		cr.setData(map2);				
	    		return cr;
	    	}else if (commandType.equals("getVisitorAccess")) {	
	    		FeeManagerDAO dao1 = new FeeManagerDAO(dbm);
	    		String budgetDetailsID = hm.get("workItemID").toString();
	    		ArrayList accesslist = dao1.getVisitorAccess(dbm,budgetDetailsID);
	    		HashMap map2 = new HashMap();
	    		StringBuffer accesslistStr = new StringBuffer();
	    		map2.put("accesslist",accesslist);
	    		JSONObject js = new JSONObject();
	    		int c = accesslist.size();
	    		for(int i =0;i<c;i++){
	    			accesslistStr.append(JSONObject.fromObject(accesslist.get(i)).toString());
	    			if(i!=c-1){
	    				accesslistStr.append(",");
	    			}    			   	    			
	    	    }
	    		String totle = "";
	    		String JS = totle + "[" + accesslistStr.toString() + "]";
	    		String str = "{'success':true,root:" + JS + "}";
	    		map2.put("str",str);
	    		 FinanceAccessChecker fac = new FinanceAccessChecker();
	    		 displayFlag = fac.getAccessLevel(dbm, 46, userID, Integer.valueOf(budgetDetailsID), 70405,false);	    		 
	    		 map2.put("displayFlag",displayFlag);	    	
	    		cr.setData(map2);				
	    		return cr;
	    	}else if (commandType.equals("addVisitorAccess")) {	
	    		FeeManagerDAO dao1 = new FeeManagerDAO(dbm);
	    		String userstr = (String) hm.get("userstr");
	    		String rolestr = (String) hm.get("rolestr");
	    		UserInfo user = (UserInfo) hm.get("Mod");
	    		String budgetDetails = (String) hm.get("obj");
	    		String budgetDetailsID = hm.get("workItemID").toString();
	    		String userstrs[] = userstr.split(",");
	    		for(int i=0;i<userstrs.length;i++){
	    			String userstrsStr = userstrs[i];
	    			RoleAccrssBudgetVO roleAccrssBudgetVO = new RoleAccrssBudgetVO();
	    			roleAccrssBudgetVO.setRoleID(Integer.parseInt(rolestr));
	    			roleAccrssBudgetVO.setUserID(Integer.parseInt(userstrsStr));
	    			roleAccrssBudgetVO.setAccessType(1);
	    			roleAccrssBudgetVO.setModifyPerson(Integer.parseInt(user.getUserID()));
	    			dao1.addVisitorAccess(dbm,budgetDetailsID,roleAccrssBudgetVO);
	    		}	    		
	    		
	    		cr.setRetMsg("添加访问控制成功");
	    		// Only a success message is set; no data map is attached.
	    		return cr;
	    	}else if (commandType.equals("getuserVisitorAccess")) {	
	    		FeeManagerDAO dao1 = new FeeManagerDAO(dbm);
	    		String budgetDetails = (String) hm.get("workItemID");
	    		String str = dao1.getuserVistorAccess(dbm,budgetDetails);
	    		HashMap map2 = new HashMap();
	    		map2.put("accessList",str);
	    		cr.setData(map2);				
	    		return cr;
	    	}else if (commandType.equals("getdisplayflag2")) {	
	    		String workItemID = (String) hm.get("workItemID");
	    		int displayFlag2 = 0;
	    		FinanceAccessChecker fac = new FinanceAccessChecker();
	    		displayFlag2 = fac.getAccessLevel(dbm, 46, userID, Integer.valueOf(workItemID), 70405,false);		 
	    		 
	    		HashMap map = new HashMap();
				map.put("displayFlag",displayFlag2);
	    		cr.setData(map);				
	    		return cr;
	    	}else if (commandType.equals("getteamfeeaccesslist")) {	
	    		String condition = (String) hm.get("type");
	    		Vector users = dao.getfeeteamlist(dbm, condition);
	    		
	    		HashMap hm2 = new HashMap();
	    		
				hm2.put("returnlist", users);
				cr.setData(hm2);
				cr.setRetMsg("获取列表数据成功");
				return cr;
	    	}else if (commandType.equals("delVisitorAccess")) {	
	    		String info[] = (String[]) hm.get("info");
	    		FeeManagerDAO dao1 = new FeeManagerDAO(dbm);
	    		String budgetDetailsID = hm.get("workItemID").toString();
	    		dao1.delVisitorAccess(dbm,budgetDetailsID,info);
	    		return cr;
	    	}else{
	    		cr.setRetMsg("此命令不存在");
	    		cr.setFailFlag(true);
	    		return cr;
	    	}
	    }
	    catch(Exception e)
	    {
	    	// A null message becomes "" so the contains checks cannot throw.
	    	String errMsg = e.getMessage() == null ? "" : e.getMessage();
	    	// A unique-constraint error (ORA-00001) during addWorkItem is reported as a duplicate
	    	// fee number; the same error from other commands takes the general path.
	    	if(errMsg.contains("ORA-00001") && "addWorkItem".equals(commandType)){
	    		cr.setRetMsg("费用编号不能重复,请检查！");
	    	}
	    	else if(errMsg.contains("ORA-01704") || errMsg.contains("ORA-12899")){
	    		cr.setRetMsg(e.getMessage());
	    	}
	    	else{
	    		// For the relBtn source the message is left unset, but the fail flag below is
	    		// still raised.
	    		if(!"relBtn".equals(hm.get("fromType"))){
	    			cr.setRetMsg(e.getMessage());
	    		}		    		
	    	}
	    	cr.setFailFlag(true);
		    return cr;  	
	    }	    
	}
	
	/**
	 * Compares the inherited display flag with the required minimum, e.g. level 0 with minimum 1
	 * throws, while level 2 returns 2 for the caller to send back.
	 */
	private int accessCheck(int defaultLevel) throws CommandException {
		int level = getDisplayFlag();
		if (level < defaultLevel) {
			throw new CommandException("没有足够的权限！");
		}
		return level;
	}
}
