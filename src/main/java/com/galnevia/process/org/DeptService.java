/*
 * Dispatches department commands by action name: each acting branch checks the caller's display
 * level, reads its inputs from the request data map, calls DeptDAO and related helpers, and
 * returns a CommandResponse holding a result map. It handles add, update, fetch, reorder, delete,
 * view setup, list and export actions. When fromType is "relation", those branches link, unlink or
 * read records through the entity relation tables, or hand the work to DeptServiceForRel. Outside
 * relation mode, the view setup, list and export branches save the chosen view per entity and
 * user. Any exception, including a failed permission check, is caught and returned as a failed
 * response carrying its message.
 */
package com.galnevia.process.org;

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
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.org.bean.DeptExportExcel;
import com.galnevia.process.org.dao.DeptDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.workflow.VPStatUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DeptService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(DeptService.class.getName());	

	/**
	 * dbm is not declared in this class, so it comes from AbstractService. Every DAO built in this
	 * method shares it, so all their SQL goes through the same manager.
	 */
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();  // 代表业务行为的字符串
		// This parse runs before the try block. A non-numeric user ID therefore escapes as a
		// NumberFormatException instead of becoming a failed response.
		int userInfo = Integer.parseInt(request.getUserInfo().getUserID());  // 操作人员的信息，业务逻辑中广泛存在
		HashMap data = request.getData();

		DeptDAO dpDAO = new DeptDAO(dbm);
		
		try {
			// Stays 0 only for the toolbar actions. Every other acting branch replaces it with the
			// level returned by accessCheck(1) and sends it back to the client.
			int displayFlag = 0;	// 显示权限
			
			// The toolbar actions return an empty response without any permission check.
			if (actionName.equals("getDeptListToolbar")){
				return response;
			}else if (actionName.equals("getDeptListToolbarRala")){
				return response;
			}else if (actionName.equals("getDeptInfoToobar") || actionName.equals("getDeptInfoToobarNew")){
				return response;
			}else if (actionName.equals("addDept")) {
				displayFlag = accessCheck(1);
				
				WorkItemFormVO deptForm = (WorkItemFormVO)data.get("workItemForm");
				// ret is the id of the newly inserted department. It is used as the instance id
				// for the relation link, for the file records and for the returned workItemID.
				int ret = dpDAO.addDept(deptForm, userInfo);
				
				//把工作项和主要实体实例关联起来
				String fromType = data.get("fromType").toString();
				// In relation mode the new department is linked to the main entity instance.
				// relationID, mainEntityID and mainEntityInstanseID must all parse as integers, or
				// the action fails after the insert has already run.
				if("relation".equals(fromType)){
					String mainEntityID = data.get("mainEntityID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					String relationID = data.get("relationID").toString();
					EntityRelationManageDAO eDAO = new EntityRelationManageDAO();
					eDAO.addIR(dbm, Integer.valueOf(relationID), Integer.valueOf(mainEntityID), Integer.valueOf(mainEntityInstanseID), ret);
				}

				List fileList = (List)data.get("fileList");
				// fileInfoDAO存储文件信息
				FileUploadDAO fileInfoDAO = new FileUploadDAO(dbm, "1");
				String entityId = deptForm.getEntityID()+"";
				String entityInstanceId = ret+"";
				// Builds the insert statements for the uploaded file entries against the new
				// instance. They run as one batch after the department row exists.
				List list = fileInfoDAO.getAddFileListSQL(fileList, entityId, entityInstanceId);
				dbm.executeBatch(list);
								
				HashMap map = new HashMap();
				// The id is returned here as an int, while uptDept returns it as a String.
				map.put("workItemID",ret);		// 新增
				map.put("displayFlag", displayFlag);
				response.setData(map );
				return response;
			}else if (actionName.equals("uptDept")) {
				displayFlag = accessCheck(1);
				WorkItemFormVO formVO = (WorkItemFormVO)data.get("workItemForm");
				dpDAO.uptDept(formVO, userInfo);
				
				List fileList = (List)data.get("fileList");

				// 批量执行文件相关的SQL
				FileUploadDAO fileInfoDAO = new FileUploadDAO(dbm, "1");
				String entityId2 = formVO.getEntityID()+"";
				String entityInstanceId2 = formVO.getWorkItemID()+"";
				List list2 = fileInfoDAO.getAddFileListSQL(fileList, entityId2, entityInstanceId2);
				
				// The entity's field definitions are needed to find the datatype of each uploaded
				// file's field.
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem wi = wc.getWorkitem(formVO.getEntityID());  // 当前实体
				for(int i = 0; i < fileList.size(); i++){
					PageFileInfoVO vo = (PageFileInfoVO)fileList.get(i);
					String isOver = vo.getIsOver();
					String isSuccess = vo.getIsSuccess();
					String fieldName = vo.getFieldName();
					// Entries with field name vpDeleteFiles are skipped before the field lookup.
					if("vpDeleteFiles".equals(fieldName)) continue;  // 这个字段比较特殊
					WorkitemField field = wi.getField(fieldName);  // 字段
					int type = field.getType().getDatatype();
					// Only a field of datatype 95 whose upload reports both isOver and isSuccess
					// as "true" has its earlier file rows cleared.
					if(type == 95 && "true".equals(isOver) && "true".equals(isSuccess)){
						// 需要把该字段相关的原数据删除
						list2.add(0, "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + " where entityid=" + formVO.getEntityID() + " and entityinstanceid=" + formVO.getWorkItemID() + " and fieldName='" + field.getName() + "'");
					}
				}
				dbm.executeBatch(list2);
				
				HashMap map = new HashMap();
				map.put("workItemID",String.valueOf(formVO.getWorkItemID()));		// 修改时，返回ID
				map.put("displayFlag", displayFlag);
				response.setData(map );
				return response;
			}else if (actionName.equals("getDept")) {
				displayFlag = this.accessCheck(1);
				
				// wiID 0 means a new record, which selects the "newform" layout. Any other value
				// selects "editform". Either form with no sections aborts the action.
				int objectID = Integer.parseInt(data.get("objectID").toString());	// 实体Id
				int wiID = Integer.parseInt(data.get("workItemID").toString());		// 工作项Id
				
				WorkitemConfiguration wi = new WorkitemConfiguration();
				WorkItem wItem = wi.getWorkitem(objectID);
				if(wItem == null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				Hashtable field = wItem.getField();
				Hashtable searchCondition = null;
				VPStatUserUtil vpStatUserUtil = new VPStatUserUtil(dbm, userInfo);
				WorkitemForm wiForm = null;
				if(wiID==0){
					wiForm = wItem.getForm("newform");
					if(wiForm.getSections().size()==0){
						throw new Exception("请配置新建表单！");
					}
				}else{
					wiForm = wItem.getForm("editform");
					if(wiForm.getSections().size()==0){
						throw new Exception("请配置编辑表单！");
					}
				}
				WorkitemForm workItemFormVO = new WorkitemForm();
				
				String fromType = data.get("fromType").toString();
				// The stored department data is loaded first. In relation mode it is then replaced
				// by a form whose fields are prefilled by mapping from the main entity instance.
				workItemFormVO = dpDAO.getDeptData(objectID,wiID,wiForm,field);
				if("relation".equals(fromType)){
					DoEntityFieldMapping entity = new DoEntityFieldMapping();
					String mainEntityID = data.get("mainEntityID").toString();
					String relationID = data.get("relationID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					String mainEntityIsSecond = data.get("isMainEntity").toString();
					
					workItemFormVO = entity.getEntityFieldMappingForm(wiForm,dbm,field,objectID+"",mainEntityID,relationID,mainEntityInstanseID,mainEntityIsSecond);
				}
				
				// Also returns the department role list and the access entries for this
				// workItemID, so the form can show them.
				List deptRoleList = dpDAO.getDeptRoleList(dbm);
				List deptAccessList = dpDAO.getDeptAccess(dbm,String.valueOf(wiID));
				
				HashMap responseData = new HashMap();
				responseData.put("workItemData", workItemFormVO);
				responseData.put("fieldConfig", field);
				responseData.put("displayFlag", displayFlag);
				responseData.put("deptRoleList", deptRoleList);
				responseData.put("deptAccessList", deptAccessList);
				if("relation".equals(fromType)){
					// Adds summary information about the main entity instance so the client can
					// show which record this department relates to.
					responseData.put("simpobj", EntityUtils.getSimpobjInfo(data.get("mainEntityID").toString(),data.get("mainEntityInstanseID").toString(),data.get("relationID").toString(),dbm));
				}
				response.setData(responseData);
				return response;
			}else if("updateDeptUp".equals(actionName)){
				displayFlag = this.accessCheck(1);
				
				int objectID = Integer.parseInt(data.get("objectID").toString());	// 实体Id
				// Despite its key name, workItemIDList must hold one integer string here. Only
				// that single id is moved, and a comma-separated list would fail to parse.
				String wiIDList = (String)data.get("workItemIDList");

				dpDAO.deptStructrueUp(dbm, Integer.parseInt(wiIDList));
				HashMap responseData = new HashMap();
				responseData.put("displayFlag", displayFlag);
				response.setData(responseData);
				return response;
			}else if("updateDeptDown".equals(actionName)){
				displayFlag = this.accessCheck(1);
				
				int objectID = Integer.parseInt(data.get("objectID").toString());	// 实体Id
				String wiIDList = (String)data.get("workItemIDList");

				dpDAO.deptStructrueDown(dbm, Integer.parseInt(wiIDList));
				HashMap responseData = new HashMap();
				responseData.put("displayFlag", displayFlag);
				response.setData(responseData);
				return response;
			}else if (actionName.equals("delDept")
					|| actionName.equals("delDeptForRel")) {
				displayFlag = this.accessCheck(1);
				
				int objectID = Integer.parseInt(data.get("objectID").toString());
				List wiIDList = (List)data.get("workItemIDList");
				
				String fromType = data.get("fromType").toString();
				// Relation mode only removes the links between each listed id and the main entity
				// instance, leaving the department records in place. Otherwise delDept receives
				// the entity id and the whole id list.
				if("relation".equals(fromType)){
					String mainEntityID = data.get("mainEntityID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					String relationID = data.get("relationID").toString();
					
					EntityRelationManageDAO eDAO = new EntityRelationManageDAO();
					for(int i=0;i<wiIDList.size();i++){
						eDAO.delIRs(dbm, Integer.valueOf(relationID), Integer.valueOf(mainEntityID), Integer.valueOf(mainEntityInstanseID),wiIDList.get(i).toString());
					}
				}else{
					dpDAO.delDept(String.valueOf(objectID), wiIDList);
				}
				
				HashMap responseData = new HashMap();
				responseData.put("displayFlag", displayFlag);
				response.setData(responseData);
				return response;
			} else if(actionName.equals("getDeptViewField") || actionName.equals("getDeptViewField2")) {
				displayFlag = this.accessCheck(1);
				//实体id
				int objectID = Integer.parseInt(data.get("objectID").toString());
				
				WorkitemConfiguration wi = new WorkitemConfiguration();
				WorkItem wItem = wi.getWorkitem(objectID);
				if(wItem == null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				// The view is chosen in this order: the request's viewFilter, then the view the
				// user last used for this entity, then "listview". For example, an empty request
				// value with no saved view yields "listview".
				String viewFilter = (String)data.get("viewFilter");
				if(viewFilter == null || viewFilter.trim().length() == 0)
					viewFilter = dpDAO.getLastViewFilter(objectID,userInfo);	//读取上次退出前查看的视图
				if (viewFilter == null || viewFilter.trim().length() == 0)
					viewFilter = "listview";
				WorkitemView viewVO;
				
				String fromType = data.get("fromType").toString();
				// Relation mode always uses "relview" and does not overwrite the user's saved
				// view.
				if("relation".equals(fromType)){
					viewFilter = "relview";
				}else{
					// Updates the saved view if one exists, otherwise inserts it, so each entity
					// and user keep a single saved view.
					if(dpDAO.isHaveLastViewFilter(objectID,userInfo))
						dpDAO.updateLastViewFilter(objectID,viewFilter,userInfo);
					else
						dpDAO.insertLastViewFilter(objectID,viewFilter,userInfo);
				}
				
				// A view name the entity does not define surfaces as the same "publish the entity"
				// message used for a missing entity.
				try {
					viewVO = wItem.getView(viewFilter);
				} catch(Exception e){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				
				List viewFields = viewVO.getFieldList();				
				UserFilter userFilter = new UserFilter();
				// Loads the user's saved filters in category 7001 for the filter picker.
				List userFilterView =userFilter.getUserFiltersAllSys(dbm, userInfo, 7001);
				
				Hashtable field = wItem.getField();
				
				HashMap responseData = new HashMap();
				responseData.put("fieldList", viewFields);
				responseData.put("userFilters", userFilterView);
				responseData.put("viewFilterList", dpDAO.getViewFilter(objectID));
				responseData.put("viewFilter", viewFilter);
				responseData.put("displayFlag", displayFlag);
				responseData.put("fieldConfig", field);
				responseData.put("treeViewList", new TreeViewRunDAO(dbm).getTreeViewList4Relation(objectID));
				response.setData(responseData);
				return response;
			} else if(actionName.equals("getDeptList") || actionName.equals("getDeptList2")) {
				displayFlag = this.accessCheck(1);
				
				//必要参数初始化
				Map filterMap = (Map)data.get("searchFieldMap");
				// A missing searchFieldMap is treated as no field filters, so the parse below
				// still returns a condition table.
				if(filterMap==null){
					filterMap = new HashMap();
				}
				//解析了快速搜索之后的值
				Hashtable searchCondition = EntityUtils.parseSearchField(filterMap, dbm, new Integer(userInfo));
				// 快速搜索
				String quickSearchText = (String)filterMap.get("quickSearchText");
				if(quickSearchText!=null && !"".equals(quickSearchText)){
					// Doubling each single quote keeps the text inside the SQL string literal. For
					// example, O'Neil becomes O''Neil.
					String safeText = quickSearchText.replace("'", "''");
					// The key opens a parenthesis that the value closes. Key followed by value,
					// for the text hr, reads "(departmentname like '%hr%' or description like
					// '%hr%')".
					searchCondition.put("(departmentname", " like '%"+safeText+"%' or description like '%"+safeText+"%')");
				}
				data.put("searchCondition", searchCondition);
				
				// Reading back the value just stored yields the same Hashtable object.
				searchCondition = (Hashtable) data.get("searchCondition");

				//搜索删除的条件
				Hashtable delFlagCondition = new Hashtable();
				String delFlag = (String)data.get("searchByFilterid");
				// "on" restricts the list to delflag=0 and "off" to delflag=1. Any other value
				// adds no delflag condition. A missing value makes equals fail on null, so the
				// action returns a failure.
				if (delFlag.equals("on"))
					delFlagCondition.put("delflag", "=0");
				else if (delFlag.equals("off"))
					delFlagCondition.put("delflag", "=1");
				String sortName = data.get("sortName").toString();
				String sortDir = data.get("sortDir").toString();
				int objectID = Integer.parseInt(data.get("objectID").toString());
				List workViewListData = new ArrayList();//显示到前台的数据(数据视图)
				
				String fromType = data.get("fromType").toString();
				HashMap treeMap = (HashMap)data.get("treeMap");
				//左侧树作为查询条件
				if(treeMap==null){
					treeMap = new HashMap();
					treeMap.put("treeViewID", "");
				}
				int recordTotal = 0;
				// Relation mode delegates to DeptServiceForRel, which reads its own parameters
				// from the request. Its row count must be read right after the call.
				if("relation".equals(fromType)){
					DeptServiceForRel dsForRel = new DeptServiceForRel();
					workViewListData = dsForRel.getDeptListData(request,dbm);
					recordTotal = dsForRel.getRowTotal();
				}else{
					WorkitemConfiguration wi = new WorkitemConfiguration();
					WorkItem wItem = wi.getWorkitem(objectID);
					if(wItem == null){
						throw new Exception("请确保您所关联的实体新特性已经发布！");
					}
					//取得用户上次退出是所浏览的视图种类----当期只有数据视图
					String viewFilter = (String)data.get("viewFilter");
					
					if(viewFilter == null || viewFilter.trim().length() == 0)
						viewFilter = dpDAO.getLastViewFilter(objectID,userInfo);	//读取上次退出前查看的视图
					if(viewFilter == null || viewFilter.trim().length() == 0)
						viewFilter = "listview";
						
					// Same upsert of the saved view as in getDeptViewField, so the next visit
					// opens the same view.
					if(dpDAO.isHaveLastViewFilter(objectID,userInfo))
						dpDAO.updateLastViewFilter(objectID,viewFilter,userInfo);
					else
						dpDAO.insertLastViewFilter(objectID,viewFilter,userInfo);
					
					WorkitemView viewVO = wItem.getView(viewFilter);	//取得数据视图
					
					Hashtable field = wItem.getField();
					viewVO.setEntityid(objectID);
					
					UserFilter userFilter = new UserFilter();
					
					String ondutyCondition = "";
					String relationID = data.get("relationID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					
					// dpDAO records the row total during this query, and the response reads it
					// from dpDAO below.
					workViewListData = dpDAO.getDeptViewListData(viewVO,sortName,sortDir,field,searchCondition,"", treeMap, delFlagCondition);
				}
				
				HashMap responseData = new HashMap(); 
				responseData.put("workViewListData", workViewListData);
				responseData.put("rowTotal", dpDAO.getRowTotal());
				if("relation".equals(fromType)){
					// In relation mode this overwrites the total taken from dpDAO, which ran no
					// list query on that path.
					responseData.put("rowTotal", recordTotal);
				}
				responseData.put("displayFlag", displayFlag);
				response.setData(responseData);
				return response;
			} else if(actionName.equals("exportDeptList")) {
				// fromType is read before the access check, so a missing value fails with a null
				// error rather than a permission message.
				String fromType = data.get("fromType").toString();
				displayFlag = this.accessCheck(1);
				
				//必要参数初始化
				Map filterMap = (Map)data.get("searchFieldMap");
				if(filterMap==null){
					filterMap = new HashMap();
				}
				//解析了快速搜索之后的值
				Hashtable searchCondition = EntityUtils.parseSearchField(filterMap, dbm, new Integer(userInfo));
				// 快速搜索
				String quickSearchText = (String)filterMap.get("quickSearchText");
				if(quickSearchText!=null && !"".equals(quickSearchText)){
					String safeText = quickSearchText.replace("'", "''");
					searchCondition.put("(departmentname", " like '%"+safeText+"%' or description like '%"+safeText+"%')");
				}
				data.put("searchCondition", searchCondition);
				
				searchCondition = (Hashtable) data.get("searchCondition");

				String sortName = data.get("sortName").toString();
				String sortDir = data.get("sortDir").toString();
				int objectID = Integer.parseInt(data.get("objectID").toString());
				
				String fileName = "";	//文件名字
				
				if("relation".equals(fromType)){
					DeptServiceForRel dsForRel = new DeptServiceForRel();
					fileName = dsForRel.getDeptListDataForExcel(request,dbm);
				}else{
					WorkitemConfiguration wi = new WorkitemConfiguration();
					WorkItem wItem = wi.getWorkitem(objectID);
					if(wItem == null){
						throw new Exception("请确保您所关联的实体新特性已经发布！");
					}
					//取得用户上次退出是所浏览的视图种类----当期只有数据视图
					String viewFilter = (String)data.get("viewFilter");
					
					if(viewFilter == null || viewFilter.trim().length() == 0)
						viewFilter = dpDAO.getLastViewFilter(objectID,userInfo);	//读取上次退出前查看的视图
					if(viewFilter == null || viewFilter.trim().length() == 0)
						viewFilter = "listview";
						
					if(dpDAO.isHaveLastViewFilter(objectID,userInfo))
						dpDAO.updateLastViewFilter(objectID,viewFilter,userInfo);
					else
						dpDAO.insertLastViewFilter(objectID,viewFilter,userInfo);
					
					WorkitemView viewVO = wItem.getView(viewFilter);	//取得数据视图
					
					Hashtable field = wItem.getField();
					viewVO.setEntityid(objectID);
					
					UserFilter userFilter = new UserFilter();
					
					String ondutyCondition = "";
					String relationID = data.get("relationID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					// 根据关联字段过滤数据
					String whereForRelation = "";	
					// When a relationID is given, the export is limited to rows whose relation
					// column equals the main entity instance.
					if(relationID != null && relationID.trim().length() != 0){
						//如果有指定的关联实体  按照指定实体过滤数据
						String propertyName = dpDAO.getRalationPropertyName(relationID,dbm);
						
						boolean canContinue = true;
						try{
							if(propertyName != null && propertyName.trim().length() != 0){
								// This probe query only checks that the column exists in
								// dpt_field. A blank property name or any SQL error turns the
								// filter off instead of failing the export.
								dbm.executeQueryString("select "+propertyName + " from dpt_field");
							}else{
								canContinue = false;
							}
						}catch(Exception exSql){
							canContinue = false;
						}
						if(propertyName != null && propertyName.trim().length() != 0 && canContinue)
							whereForRelation =  " and " + propertyName.trim() + "=" + Integer.parseInt(mainEntityInstanseID.trim());
					}
					
					ArrayList arrList = dpDAO.exportDeptViewList(viewVO,sortName,sortDir,field,searchCondition,whereForRelation);
					
					// Backslashes become forward slashes, so the export folder is
					// realRootPath/download/workItem on any platform.
					String downloadRootPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
					String filepath = downloadRootPath + "/workItem";
					
					/* 拼装excel文件，并取其名字 */
					fileName = new DeptExportExcel().exportExcel(arrList,filepath,wItem,viewFilter);
				}	
				
				HashMap responseData = new HashMap(); 
				responseData.put("fileName", fileName);
				
				response.setData(responseData);
				return response;
			} else{
				// An unknown action is logged and answered with a failed response rather than an
				// exception.
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
				return response;
			}
		}catch (Exception e) {
			log.error("DeptService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			// The client receives the raw exception message, including the Chinese messages thrown
			// above.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
	}
	
	/**
	 * Compares the caller's display level from AbstractService with the required minimum code and
	 * returns the level. For example, level 0 against code 1 throws "not enough permission", which
	 * service turns into a failed response.
	 */
	private int accessCheck(int code)
			throws CommandException {
		int displayFlag = getDisplayFlag();
		if (displayFlag < code)
			throw new CommandException("没有足够的权限！");
		return displayFlag;
	}
	
}
