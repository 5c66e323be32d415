/*
 * Routes command requests for WBS elements and contracts to private handlers chosen by action
 * name. Each handler reads parameters from the request's data map, loads the entity's workitem
 * configuration (forms, views and fields), queries through WbsElementDAO and puts a HashMap of
 * results into the CommandResponse. Handlers throw on bad input or missing configuration, and
 * service turns any exception into a failed response that carries the exception's message. The
 * contract list and contract export handlers share one scheme: resolve a view name, store it as
 * the user's last view, then add SQL conditions picked by a preset filter id. Both export handlers
 * write an Excel file under the application's download folder and return only its file name.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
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
import com.galnevia.process.finance.ContractService;
import com.galnevia.process.finance.ContractServiceForRelation;
import com.galnevia.process.finance.bean.ContractExportExcel;
import com.galnevia.process.mywork.bean.WbsElementExportExcel;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.task.TaskPlanConditions;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.workflow.VPStatUserUtil;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 实体实例的Service
 * 
 */
public class WbsElementService extends AbstractService
{

	/**
	 * Shared by every instance; unknown action names and exceptions caught in service are logged
	 * through it.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ContractService.class.getName());

	/**
	 * 服务控制器提供的方法
	 * 
	 * @param cmd
	 *            Command
	 * @return CommandResponse
	 * @throws CommandException
	 */
	@Override
	public CommandResponse service(Command cmd) throws CommandException
	{

		// Every handler reads its parameters from this data map by fixed keys; a missing key makes
		// toString throw a NullPointerException, which the catch below turns into a failed
		// response.
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap data = request.getData();
		// The user id stays a string here; handlers parse it where they need a number, so a
		// non-numeric id fails at that point.
		String userID = request.getUserInfo().getUserID();

		try
		{

			// Stays 0 unless accessCheck replaces it with the user's level in the updateWBE
			// branch.
			int displayFlag = 0;
			WbsElementDAO dao = new WbsElementDAO(dbm);

			// addWBE returns the new response with no data and no failure flag set.
			if (action.equals("addWBE"))
			{
				return response;

			}
			else if (action.equals("updateWBE"))
			{
				// Needs access level 1 or higher; the user's actual level is returned and echoed
				// back to the caller as displayFlag.
				displayFlag = accessCheck(1);

				WorkItemFormVO wbeform = (WorkItemFormVO) data.get("workItemForm");

				// objectID and workItemID are passed to the DAO as strings, while the form
				// supplies the entity and workitem ids used for attachments below.
				dao.updateWBE(wbeform, userID, data.get("objectID").toString(), data.get("workItemID").toString());

				List dataList = (List) data.get("fileList");
				FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");
				// fileList must be present, because its size is read in the loop below; the
				// statements returned here become the batch that the deletes are prepended to.
				List sqllist = fileUploadDAO.getAddFileListSQL(dataList, wbeform.getEntityID() + "", wbeform.getWorkItemID() + "");
				// 单文件字段上传成功时先删除旧的附件关联
				WorkItem workitem = (new WorkitemConfiguration().getWorkitem(wbeform.getEntityID()));
				// Entries named vpDeleteFiles skip the field lookup; every other entry's field
				// name is looked up in the workitem configuration.
				for(int i=0;i<dataList.size();i++)
				{
					PageFileInfoVO pageFileInfoVO = (PageFileInfoVO)dataList.get(i);
					if(!"vpDeleteFiles".equals(pageFileInfoVO.getFieldName())){
						WorkitemField workitemField = workitem.getField(pageFileInfoVO.getFieldName());
						// An entry qualifies only when its field has datatype 95 and both isOver
						// and isSuccess equal the string "true"; any other value, null included,
						// keeps the existing relation.
						if(workitemField.getType().getDatatype() == 95 && "true".equals(pageFileInfoVO.getIsOver()) && "true".equals(pageFileInfoVO.getIsSuccess())){ 
							// Inserting at index 0 puts each delete ahead of every statement from
							// getAddFileListSQL, so in the batch the old relation for that field
							// is removed before the new attachment rows are written.
							sqllist.add(0,"delete from "+ FileInfoTools.getFileInfoRelTable("1",this.dbm)+ " where entityid=31 and entityinstanceid="+wbeform.getWorkItemID()+" and fieldName='"+ workitemField.getName()+"'");
						}
					}
				}
				// 批量执行附件数据
				dbm.executeBatch(sqllist);

				// The reply holds the workitem id as a string, the task name read again after the
				// update, and the user's access level.
				HashMap updateMap = new HashMap();
				String taskName = dao.getTaskNameByID(wbeform.getWorkItemID());
				updateMap.put("workItemID", String.valueOf(wbeform.getWorkItemID()));
				updateMap.put("taskName", taskName);
				updateMap.put("displayFlag", displayFlag);

				response.setData(updateMap);

				return response;
			}
			else if (action.equals("getRelSearchFeildList"))
			{
				return getRelSearchFeildList(data, userID, response);
			}
			else if (action.equals("loadRelationInatances"))
			{

				return loadRelationInatances(data, userID, request, response);
			}

			else if (action.equals("exportWbsElementList"))
			{
				return exportWbsElementList(data, userID, request, response);
			}
			else if ("checkContractInfo".equals(action))
			{ // 校验一下合同编号与合同名称
				// Both keys are required; the DAO's result map goes back unchanged under checkMap.
				String contractCode = data.get("contractcode").toString();
				String contractID = data.get("contractid").toString();
				HashMap checkMap = new com.galnevia.process.finance.dao.ContractDAO(dbm).checkContractInfo(dbm, contractCode, contractID);

				HashMap dataMap = new HashMap();
				dataMap.put("checkMap", checkMap);
				response.setData(dataMap);
				return response;
			}
			else if (action.equals("getContract"))
			{
				return getCantract(data, userID, response);
			}
			else if (action.equals("getContractViewListData"))
			{
				return getContractViewListData(data, userID, response, request);
			}
			else if (action.equals("exportContractViewList"))
			{
				return exportContractViewList(data, userID, response, request);
			}
			// 获取WBE的工作项信息
			else if (action.equals("getWbsElement"))
			{
				return getWbsElement(data, userID, response);
			}
			else
			{
				// An unknown action produces a failed response whose message names the action;
				// control then reaches the final return.
				log.error("无效的动作名称[" + action + "]");
				response.setRetMsg("无效的动作名称[" + action + "]");
				response.setFailFlag(true);
			}

		}
		catch (Exception e)
		{
			// Any exception from a handler ends here, including CommandException from accessCheck
			// and parse or null errors from missing keys; its message becomes the response
			// message.
			e.printStackTrace();
			log.error("ContractService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);

		}
		return response;

	}

	/**
	 * Compares the user's level from getDisplayFlag with the required minimum and returns the
	 * user's level rather than the minimum: with a minimum of 1, a user at 3 gets 3 back and a
	 * user at 0 causes a CommandException.
	 */
	private int accessCheck(int displayFlag) throws CommandException
	{
		int userAcl = getDisplayFlag();
		if (userAcl < displayFlag)
		{
			throw new CommandException("没有足够的权限！");

		}
		return userAcl;
	}

	/**
	 * Each value must carry its own operator, since only " and " and the key are put in front: key
	 * taskname with value " like '%a%'" appends " and taskname like '%a%'". Hashtable key order is
	 * not defined, so clause order can vary, and the catch rethrows the same exception.
	 */
	private void makeSearchCondition(Hashtable hashCondition, StringBuffer condition) throws Exception
	{
		try
		{

			Enumeration paraEnu = hashCondition.keys();

			while (paraEnu.hasMoreElements())
			{
				String paraName = paraEnu.nextElement().toString();
				// departmentid is left out of the condition text whatever its value.
				if (paraName.equals("departmentid"))
				{ // 跳过部门条件
					continue;
				}
				condition.append(" and " + paraName + hashCondition.get(paraName).toString());
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * 获取关联查询需要的查询字段、视图、筛选器、以及特殊字段
	 * 
	 * @param data
	 * @param userID
	 * @param response
	 * @throws Exception
	 */
	private CommandResponse getRelSearchFeildList(HashMap data, String userID, CommandResponse response) throws Exception
	{

		// objectID is the entity whose relation search settings are wanted; if it has no
		// configuration, the call ends with an exception before any query runs.
		int entityID = Integer.parseInt(data.get("objectID").toString());
		WorkItem workitem = (new WorkitemConfiguration().getWorkitem(entityID));
		if (workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}

		WorkitemView workitemView = null;
		String viewName = "relview";

		// The catch replaces any exception from getView, including the one thrown for a null view,
		// with the entity message, so callers see the same text in both cases.
		try
		{
			workitemView = workitem.getView(viewName);
			if (workitemView == null)
			{
				throw new Exception("请确保您所配置的关联视图已经发布！");
			}
		}
		catch (Exception e)
		{

			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}

		// 查询筛选器
		UserFilter userFilterService = new UserFilter();
		// Integer.valueOf throws for a non-numeric user id; both filter lookups are scoped to this
		// user and entity.
		List userFilters = userFilterService.getUserFiltersAll(dbm, Integer.valueOf(userID), entityID);
		// 获取上次选定的筛选器
		String lastaccessFilter = userFilterService.getLastFilter(dbm, Integer.valueOf(userID), entityID);
		List fieldList = workitemView.getFieldList();
		HashMap retMap = new HashMap();
		retMap.put("fieldList", fieldList);
		retMap.put("lastFilter", lastaccessFilter); // 上次的筛选器ID
		// The fixed key relview is the same view that loadRelationInatances and
		// exportWbsElementList read.
		retMap.put("viewFilter", viewName); // 视图Key
		retMap.put("userFilters", userFilters); // 筛选器列表
		retMap.put("fieldConfig", workitem.getField()); // 字段配置信息
		// 用于树展现
		TreeViewRunDAO treeViewRunDAO = new TreeViewRunDAO(dbm);
		// Tree views for the same entity, so the client can show related instances as a tree.
		List viewlist = treeViewRunDAO.getTreeViewList4Relation(entityID);
		retMap.put("treeViewList", viewlist); // 获取树

		response.setData(retMap);
		return response;
	}

	/**
	 * 加载相关联的工作项数据
	 * 
	 * @param data
	 * @param userID
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private CommandResponse loadRelationInatances(HashMap data, String userID, CommandRequest request, CommandResponse response) throws Exception
	{

		// objectID here is the related entity whose instances are listed, not the entity of the
		// current workitem.
		int entityID = Integer.parseInt(data.get("objectID").toString());
		Map searchFieldMap = (Map) data.get("searchFieldMap");

		if (searchFieldMap == null)
		{
			searchFieldMap = new HashMap();
		}

		// An absent searchFieldMap becomes an empty map, so parseSearchField always receives a
		// map; its result is stored back into data as searchCondition.
		data.put("searchCondition", EntityUtils.parseSearchField(searchFieldMap, dbm, new Integer(userID)));

		String quickSearchText = (String) data.get("quickSearchText");
		if (quickSearchText != null)
		{
			// Quick search text is copied under the taskname key only when it was sent.
			data.put("taskname", quickSearchText);
		}

		TaskPlanConditions trackViewConditionDAO = new TaskPlanConditions(dbm, request);
		// The view condition is computed after data has been updated with searchCondition and
		// taskname.
		String viewselConditon = trackViewConditionDAO.getTaskPlanTrackViewCondition();

		int relationID = Integer.parseInt(data.get("relationID").toString());
		int isMainEntity = Integer.parseInt(data.get("isMainEntity").toString());
		int workItemID = Integer.parseInt(data.get("workItemID").toString());
		int pageNo = Integer.parseInt(data.get("pageNo").toString());
		int pageSize = Integer.parseInt(data.get("pageSize").toString());
		// The sortName key holds the column and sortDir holds the direction; both are mapped
		// through the relation view below before use.
		String columnName = data.get("sortName").toString();
		String sortName = data.get("sortDir").toString();

		WorkItem workitem = (new WorkitemConfiguration().getWorkitem(entityID));
		if (workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}

		WorkitemView workitemView = null;

		// A failure while reading the view or mapping the sort settings surfaces as the entity
		// message, hiding the original cause.
		try
		{
			workitemView = workitem.getView("relview"); // 关联视图
			columnName = EntityUtils.getSortField(workitemView, columnName);
			sortName = EntityUtils.getSortRule(workitemView, sortName);
		}
		catch (Exception e)
		{

			throw new Exception("请确保您所关联的实体新特性已经发布！");

		}
		Hashtable fieldConfig = workitem.getField();

		WbsElementDAO wbsElementDAO = new WbsElementDAO(dbm);
		// This passes false where the export handler passes true, and the page number and size are
		// forwarded for paging.
		List wbeformlist = wbsElementDAO.getElementsByRelation(userID, workitemView, fieldConfig, relationID, entityID, workItemID, pageNo, pageSize, viewselConditon, dbm, false,
				isMainEntity, columnName, sortName, new HashMap());

		HashMap hm = new HashMap();
		hm.put("result", wbeformlist);
		// Totals come from the same DAO instance that ran the query, so they are read only after
		// getElementsByRelation.
		hm.put("rowTotal", wbsElementDAO.getRowTotal()); // 行数
		hm.put("pageTotal", wbsElementDAO.getPageTotal());
		hm.put("fieldConfig", fieldConfig);

		response.setData(hm);
		return response;
	}

	/**
	 * 导出excel
	 * 
	 * @param data
	 * @param userID
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private CommandResponse exportWbsElementList(HashMap data, String userID, CommandRequest request, CommandResponse response) throws Exception
	{

		// pageNo and pageSize are still required keys, although a comment below says all data is
		// exported.
		int entityID = Integer.parseInt(data.get("objectID").toString());

		int relationID = Integer.parseInt(data.get("relationID").toString());
		int isMainEntity = Integer.parseInt(data.get("isMainEntity").toString());
		int workItemID = Integer.parseInt(data.get("workItemID").toString());
		int pageNo = Integer.parseInt(data.get("pageNo").toString());
		int pageSize = Integer.parseInt(data.get("pageSize").toString());
		// Sorting starts empty, so the order comes only from what EntityUtils derives from the
		// relation view for empty input.
		String columnName = "";
		String sortName = "";
		Map searchFieldMap = (Map) data.get("searchFieldMap");
		if (searchFieldMap == null)
		{
			searchFieldMap = new HashMap();
		}

		data.put("searchCondition", EntityUtils.parseSearchField(searchFieldMap, dbm, new Integer(userID)));

		String quickSearchText = (String) data.get("quickSearchText");
		if (quickSearchText != null)
		{
			data.put("taskname", quickSearchText);
		}

		TaskPlanConditions trackViewConditionDAO = new TaskPlanConditions(dbm, request);
		String viewselConditon = trackViewConditionDAO.getTaskPlanTrackViewCondition();

		WorkItem workitem = (new WorkitemConfiguration().getWorkitem(entityID));
		if (workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}

		WorkitemView workitemView = null;

		try
		{
			workitemView = workitem.getView("relview"); // 关联视图
			columnName = EntityUtils.getSortField(workitemView, columnName);
			sortName = EntityUtils.getSortRule(workitemView, sortName);
		}
		catch (Exception e)
		{

			throw new Exception("请确保您所关联的实体新特性已经发布！");

		}
		Hashtable fieldConfig = workitem.getField();

		// Same view, field configuration and condition as loadRelationInatances, but the list is
		// fetched through the Excel variant with true instead of false.
		WbsElementDAO wbsElementDAO = new WbsElementDAO(dbm);
		// 将所有数据取出然后导出excel
		List wbeformlist = wbsElementDAO.getElementsByRelationForExcel(userID, workitemView, fieldConfig, relationID, entityID, workItemID, pageNo, pageSize, columnName, sortName,
				viewselConditon, dbm, true, isMainEntity);
		// The regex matches single backslashes, so a root of C:\app gives C:/app/download, and
		// files go under its workItem folder.
		String downLoadRealPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
		String downLoadpath = downLoadRealPath + "/workItem";
		// Only the generated file name is returned; the client builds the download path itself.
		String fileName = new WbsElementExportExcel().exportExcel(wbeformlist, downLoadpath, workitem, "relview");
		HashMap dataMap = new HashMap();
		dataMap.put("fileName", fileName);
		response.setData(dataMap);
		return response;
	}

	/**
	 * 根据WBE的ID获取WBE工作项
	 * 
	 * @param data
	 * @param userID
	 * @param response
	 * @throws Exception
	 */
	private CommandResponse getWbsElement(HashMap data, String userID, CommandResponse response) throws Exception
	{
		int displayFlag = 0;
		WbsElementDAO dao = new WbsElementDAO(dbm);
		// objectID is cast to String, unlike the other keys, so a non-string value causes a
		// ClassCastException.
		int objectID = Integer.valueOf((String) data.get("objectID")).intValue();

		// 工作项ID
		int workItemID = Integer.parseInt(data.get("workItemID").toString());

		WorkItem workitem = (new WorkitemConfiguration().getWorkitem(objectID));
		if (workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}

		Hashtable workitemField = workitem.getField(); // 工作项的字段信息
		Hashtable levelTaskList = new Hashtable(); // 子任务列表
		VPStatUserUtil statUser = new VPStatUserUtil(dbm, Integer.parseInt(userID)); // 创建用户状态信息,(用来获取父任务的状态机)
		WorkitemForm workitemForm = null;
		// A workItemID of 0 means a new item and uses newform; any other id uses editform. Either
		// form must have at least one section or the call fails.
		if (workItemID == 0)
		{ // 新创建的工作项
			workitemForm = workitem.getForm("newform");
			if (workitemForm.getSections().size() == 0)
			{
				throw new Exception("请配置新建表单！");
			}
		}
		else
		{
			workitemForm = workitem.getForm("editform");
			if (workitemForm.getSections().size() == 0)
			{
				throw new Exception("当前状态的表单没有配置，请配置表单！");
			}

		}
		WorkitemForm workitemFormResult = new WorkitemForm();

		// 获取工作项对象。两种方式，新建工作项、编辑工作项
		workitemFormResult = dao.getElementTask(objectID, workItemID, workitemForm, workitemField);

		// 如果通过关联关系添加
		String fromType = data.get("fromType").toString();
		// For relation requests, the mapped form replaces the result of getElementTask. Its entity
		// id comes from EntityUtils.getWBSObject, and the relation keys below must all be present.
		if ("relation".equals(fromType))
		{ // 对于relation
			DoEntityFieldMapping doEntityFieldMapping = new DoEntityFieldMapping();

			String mainEntityID = data.get("mainEntityID").toString();

			String entityID = EntityUtils.getWBSObject(objectID) + "";
			String relationID = data.get("relationID").toString();
			String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
			String isMainEntity = data.get("isMainEntity").toString();

			workitemFormResult = doEntityFieldMapping.getEntityFieldMappingForm(workitemForm, dbm, workitemField, entityID, mainEntityID, relationID, mainEntityInstanseID,
					isMainEntity);
		}

		// 获取状态机的任务状态
		List weStatusList = dao.getWbsElementstatusList(dbm, objectID);
		// 排序状态信息
		List weSortidList = dao.getWbsElementsortidList(dbm, objectID);
		// The status and sort lists are loaded for objectID in both cases; simpobj is added only
		// for relation requests.
		HashMap returnMap = new HashMap();
		returnMap.put("workItemData", workitemFormResult); // 工作项数据
		returnMap.put("fieldConfig", workitemField); // 工作项的字段信息
		returnMap.put("weStatusList", weStatusList); // 任务状态
		returnMap.put("weSortidList", weSortidList); // 排序状态

		if ("relation".equals(fromType))
		{ // 对于relation
			returnMap.put("simpobj", EntityUtils.getSimpobjInfo(data.get("mainEntityID").toString(), data.get("mainEntityInstanseID").toString(), data.get("relationID").toString(), dbm));
		}
		response.setData(returnMap);
		return response;

	}

	/**
	 * 获取合同工作项
	 * 
	 * @param data
	 * @param userID
	 * @param response
	 * @throws Exception
	 */
	private CommandResponse getCantract(HashMap data, String userID, CommandResponse response) throws Exception
	{
		int displayFlag = 0;
		WbsElementDAO dao = new WbsElementDAO(dbm);
		// Access level 1 is checked before any parameter is read, so an unauthorised user fails
		// even with bad input.
		displayFlag = accessCheck(1);
		int objectID = Integer.parseInt(data.get("objectID").toString());
		// parentid is required even when an existing item is edited; it is used for new items both
		// in getContractData and in the access list.
		String parentID = data.get("parentid").toString();

		// 工作项ID
		int workItemID = Integer.parseInt(data.get("workItemID").toString());

		WorkItem workitem = (new WorkitemConfiguration().getWorkitem(objectID));
		if (workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}

		Hashtable workitemField = workitem.getField(); // 工作项的字段信息
		Hashtable levelTaskList = new Hashtable(); // 子任务列表
		VPStatUserUtil statUser = new VPStatUserUtil(dbm, Integer.parseInt(userID)); // 创建用户状态信息,(用来获取父任务的状态机)
		WorkitemForm workitemForm = null;
		if (workItemID == 0)
		{ // 新创建的工作项
			workitemForm = workitem.getForm("newform");
			if (workitemForm.getSections().size() == 0)
			{
				throw new Exception("请配置新建表单！");
			}
		}

		else
		{
			// An existing contract's form is chosen by its current workflow status: the status
			// string maps to a status form whose name selects the workitem form.
			String wfform = dao.getWorkItemStat(workItemID);
			workitem.getStatForm(wfform);
			workitemForm = workitem.getForm(workitem.getStatForm(wfform).getName());
			if (workitemForm.getSections().size() == 0)
			{
				throw new Exception("当前状态的表单没有配置，请配置表单！");
			}

		}
		WorkitemForm workitemFormResult = new WorkitemForm();

		// 获取工作项对象。两种方式，新建工作项、编辑工作项
		workitemFormResult = dao.getContractData(objectID, workItemID, workitemForm, workitemField, parentID);

		// 如果通过关联关系添加
		String fromType = data.get("fromType").toString();
		// Unlike getWbsElement, the mapping here uses objectID itself as the entity id.
		if ("relation".equals(fromType))
		{ // 对于relation
			DoEntityFieldMapping doEntityFieldMapping = new DoEntityFieldMapping();

			String mainEntityID = data.get("mainEntityID").toString();

			String entityID = objectID + "";
			String relationID = data.get("relationID").toString();
			String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
			String isMainEntity = data.get("isMainEntity").toString();

			workitemFormResult = doEntityFieldMapping.getEntityFieldMappingForm(workitemForm, dbm, workitemField, entityID, mainEntityID, relationID, mainEntityInstanseID,
					isMainEntity);
		}

		// 获取状态机的任务状态
		List weStatusList = dao.getWbsElementstatusList(dbm, objectID);
// 获取角色列表
		List roilList=dao.getContractRoleList(dbm,4);
		// 获取合同参与人
		List contractAccessList = new ArrayList();

		// A new contract (id 0) takes its participants from parentID, while an existing one uses
		// its own id.
		if (workItemID == 0)
		{
			contractAccessList = dao.getContractAccess(dbm, parentID);

		}
		else
		{

			contractAccessList = dao.getContractAccess(dbm, String.valueOf(workItemID));
		}

		HashMap returnMap = new HashMap();
		returnMap.put("workItemData", workitemFormResult); // 工作项数据
		returnMap.put("fieldConfig", workitemField); // 工作项的字段信息
		returnMap.put("finstatusList", weStatusList); // 合同状态机

		returnMap.put("contractRoleList", roilList); // 合同参与角色
		returnMap.put("contractAccessList", contractAccessList); // 合同参与人

		if ("relation".equals(fromType))
		{ // 对于relation
			returnMap.put("simpobj", EntityUtils.getSimpobjInfo(data.get("mainEntityID").toString(), data.get("mainEntityInstanseID").toString(), data.get("relationID").toString(), dbm));
		}
		response.setData(returnMap);
		return response;

	}

	/**
	 * 获取合同主页面的业务及参与人信息
	 * 
	 * @param data
	 * @param userID
	 * @param response
	 * @return
	 */
	private CommandResponse getContractViewListData(HashMap data, String userID, CommandResponse response, CommandRequest request) throws Exception
	{

		int displayFlag = 0;
		WbsElementDAO dao = new WbsElementDAO(dbm);
		String fromType = data.get("fromType").toString();
		List treeViewList = new ArrayList();
		// The user's level returned here is reported back as displayFlag.
		displayFlag = accessCheck(1);
		String columnName = data.get("sortName").toString();
		String sortName = data.get("sortDir").toString();
		int pageNo = Integer.parseInt(data.get("pageNo").toString());
		int pageSize = Integer.parseInt(data.get("pageSize").toString());
		int objectID = Integer.parseInt(data.get("objectID").toString());

		// searchCondition is passed through to the DAO unchanged; the preset filter conditions go
		// into a separate table below.
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");

		// 对于关联跳转统一使用。
		WbsElementDAO daoTemp = null;
		List contractViewList = null;
		// Relation requests are handled entirely by ContractServiceForRelation, which returns the
		// list under list and the DAO that ran it under dao; view, filter and project handling
		// below apply only to other requests.
		if ("relation".equals(fromType))
		{
			Map relationMap = new ContractServiceForRelation().getContractListData(dbm, request);
			contractViewList = (List) relationMap.get("list");
			daoTemp = (WbsElementDAO) relationMap.get("dao");
		}
		else
		{
			WorkItem workitem = (new WorkitemConfiguration().getWorkitem(objectID));
			if (workitem == null)
			{
				throw new Exception("请确保您所关联的实体新特性已经发布！");
			}
			String viewName = (String) data.get("viewFilter"); // 筛选器Name
			// The view name comes from the request first, then from the user's stored last view,
			// and otherwise defaults to listview.
			if (viewName == null || viewName.trim().length() == 0)
			{ // 如果没指定筛选器，系统从上次访问过的筛选器表中获取该筛选器Name
				viewName = dao.getLastViewFilter(objectID, Integer.parseInt(userID));
			}
			if (viewName == null || viewName.trim().length() == 0)
			{ // 缺省筛选器
				viewName = "listview";
			}

			// 如果筛选器表中没有该实体该用户帐号的记录则记录本次筛选器记录
			if (dao.isHaveLastViewFilter(objectID, Integer.parseInt(userID)))
			{
				dao.updateLastViewFilter(objectID, viewName, Integer.parseInt(userID));
			}
			else
			{
				dao.insertLastViewFilter(objectID, viewName, Integer.parseInt(userID));
			}

			// 得到该筛选器的视图
			WorkitemView workitemView = workitem.getView(viewName);
			// 得到该工作项的字段信息
			Hashtable workitemField = workitem.getField();

			// The entity id is set on the view before the sort column and direction are mapped
			// through it.
			workitemView.setEntityid(objectID);
			columnName = EntityUtils.getSortField(workitemView, columnName);
			sortName = EntityUtils.getSortRule(workitemView, sortName);

			UserFilter userFilterService = new UserFilter();

			Hashtable const_condition = new Hashtable();

			String conditon = "";
			String searchByFilterid =(String)data.get("searchByFilterid");
			// Preset filter conditions are built only when a filter id is given and it is not
			// ralationobject; otherwise the where entry below is empty.
			if(searchByFilterid!=null&&!searchByFilterid.equals("ralationobject")){
			WorkFlowDAO wfdao = new WorkFlowDAO();
			// Seeding with -1 keeps each IN list non-empty: with no matching status the result is
			// "finstatus in (-1)", and statuses 5 and 7 give "finstatus in (-1,5,7)".
			String statusids = "-1";
			// 获取合计状态集合
			ArrayList statuslist = wfdao.getStatuslist(dbm, "9");
			// 筛选器相关统计和过滤
			if (searchByFilterid.equals("117")){
				// Statuses are matched by their exact name 未签.
				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					if (vo.getStatname().equals("未签")){
						statusids = statusids + "," + vo.getStatid();
					}
				}
				conditon += " and finstatus in (" + statusids + ")";
			}
			else if (searchByFilterid.equals("118"))
			{

				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					if (vo.getStatname().equals("已签"))
					{

						statusids = statusids + "," + vo.getStatid();

					}
				}
				conditon += " and finstatus in (" + statusids + ")";

				// Filter 118 limits signing dates to the current calendar month, with bounds from
				// DateUtil2 formatted by DateUtil.convertDate.
				Date startTime =null;//获取本月第一天
				
				startTime=DateUtil2.getFirstDayOfMonth(new Date());
				
				Date endTime =null;//获取本月最后一天
				endTime =DateUtil2.getLastDayOfMonth(new Date());
				
				conditon+=" and subscribeDate >= "+DateUtil.convertDate(startTime);
				
				conditon+=" and subscribeDate <= "+DateUtil.convertDate(endTime);
			}
			else if (searchByFilterid.equals("119")){
				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					if (vo.getStatname().equals("已签"))
					{
						statusids = statusids + "," + vo.getStatid();

					}
				}
				conditon += " and finstatus in (" + statusids + ")";
				
				// Filter 119 picks the current quarter from the month: month 5 in year Y gives
				// Y-04-01 to Y-06-30. The 2001-01-01 defaults are kept only if the month falls
				// outside 1 to 12.
				int month = Integer.parseInt(DateUtil1.getMonth());
				
				int year = DateUtil1.getYear();
				
				String startTime="2001-01-01";
				String endTime="2001-01-01";
				if (month == 1 || month == 2 || month == 3)
				{//一季度

					startTime=year+"-01-01";
					endTime=year+"-03-31";

				}
				else if (month == 4 || month == 5 || month == 6)
				{//二季度
					
					startTime=year+"-04-01";
					endTime=year+"-06-30";

				}
				else if (month == 7 || month == 8 || month == 9)
				{//三季度

					startTime=year+"-07-01";
					endTime=year+"-09-30";
					
				}
				else if (month == 10 || month == 11 || month == 12)
				{//四季度
					startTime=year+"-10-01";
					endTime=year+"-12-31";

				}
				conditon+=" and subscribeDate >= "+DateUtil.convertDate(startTime);
				
				conditon+=" and subscribeDate <= "+DateUtil.convertDate(endTime);
				
				conditon += " and finstatus in (" + statusids + ")";
			}
			else if (searchByFilterid.equals("120"))
			{

				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					if (vo.getStatname().equals("已签"))
					{

						statusids = statusids + "," + vo.getStatid();

					}
				}
				int year = DateUtil1.getYear();
				
				
				// Filter 120 covers the whole current year, from January 1 to December 31.
				String startTime=year+"-01-01";
				
				String endTime=year+"-12-31";
				
				conditon+=" and subscribeDate >= "+DateUtil.convertDate(startTime);
				
				conditon+=" and subscribeDate <= "+DateUtil.convertDate(endTime);
				
				conditon += " and finstatus in (" + statusids + ")";

			}
			else if (searchByFilterid.equals("121"))
			{

				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					if (vo.getStatname().equals("已签"))
					{

						statusids = statusids + "," + vo.getStatid();

					}
				}

				// Keeps contracts whose Sumfee minus the summed actualfee of their undeleted track
				// rows is above zero; nvl counts a contract with no tracks at its full Sumfee.
				// Sumfee 1000 with tracks 300 and 200 leaves 500 and is kept; tracks adding up to
				// 1000 leave 0 and are dropped.
				conditon += " and contractID in (select contractID from (select fin_cbs_baseInfo.contractID,(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) sumcount from fin_cbs_track"
						+ " where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and delFlag=0) sumcount from fin_cbs_baseInfo where delFlag=0) a where a.sumcount>0)";

				conditon += " and finstatus in (" + statusids + ")";

			}
			else if (searchByFilterid.equals("122"))
			{
				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					// 取结束的状态
					if (vo.getFlag() == 2)
					{
						// Filter 122 collects statuses whose flag is 2, and 123 and 124 collect
						// those whose flag is anything else.
						statusids = statusids + "," + vo.getStatid();

					}
				}
				conditon += " and finstatus in (" + statusids + ")";
			}

			else if (searchByFilterid.equals("123"))
			{

				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					// 取未结束的状态
					if (vo.getFlag() != 2)
					{

						statusids = statusids + "," + vo.getStatid();

					}
				}
				conditon += " and finstatus in (" + statusids + ")";

				// Filter 123 also adds a contractID condition built by VPWorkFlowAct for this
				// user, which 124 does not.
				VPWorkFlowAct workFlowA = new VPWorkFlowAct(userID, dbm);

				conditon += workFlowA.getContractInFlowCond("contractID");

			}

			else if (searchByFilterid.equals("124"))
			{

				for (int i = 0; i < statuslist.size(); i++)
				{
					StatusVO vo = (StatusVO) statuslist.get(i);
					// 只取未结束的状态
					if (vo.getFlag() != 2)
					{

						statusids = statusids + "," + vo.getStatid();

					}
				}
				conditon += " and finstatus in (" + statusids + ")";

			}
			// Any other non-numeric filter id makes parseInt throw here; positive ids are recorded
			// as the user's last filter.
			if (Integer.parseInt(searchByFilterid) > 0)
			{
				// 更新上次选中的筛选器
				userFilterService.lastaccessedUserFilter(dbm, Integer.parseInt(userID), 2, searchByFilterid);
			}
			}	
			
			// An empty string when no preset filter applied, so the DAO receives a where entry in
			// every case.
			const_condition.put("where", conditon);
			// 关联ID
			String relationID = data.get("relationID").toString();
			// 主实体ID
			String mainEntityID = data.get("mainEntityInstanseID").toString();
			String sqltemp = "";
			String projectSqltemp = "";
			String projectid = data.get("projectID").toString();
			// Only project requests with a non-blank projectID add a contract id restriction; the
			// DAO supplies the IN list text.
			if (fromType != null && fromType.equals("project") && projectid != null && projectid.trim().length() != 0)
			{
				projectSqltemp = " and contractid in " + dao.getContractidsForProject(dbm, projectid);
			}
			contractViewList = dao.getContractViewListData(userID, workitemView, pageNo, pageSize, columnName, sortName, workitemField, searchCondition, const_condition, sqltemp,
					projectSqltemp);
		}

		HashMap hm = new HashMap();
		hm.put("workViewListData", contractViewList); // 工作项列表数据
		hm.put("displayFlag", displayFlag); // 权限信息
		// Totals come from the DAO that ran the list query: shousumfee is allsum minus actualsum,
		// so 12345.6 and 2345.6 give "10,000.00" with the #,##0.00 pattern.
		hm.put("rowTotal", dao.getRowTotal()); // 行数
		hm.put("allsumfee", StringConvert.numberFormat(dao.getAllsum(), "#,##0.00"));
		hm.put("actualsumfee", StringConvert.numberFormat(dao.getActualsum(), "#,##0.00"));
		hm.put("shousumfee", StringConvert.numberFormat(dao.getAllsum() - dao.getActualsum(), "#,##0.00"));
		// The relation path's query ran on the DAO from ContractServiceForRelation, so its totals
		// replace the ones set above.
		if ("relation".equals(fromType))
		{ // 对于relation
			hm.put("rowTotal", daoTemp.getRowTotal()); // 行数
			hm.put("allsumfee", StringConvert.numberFormat(daoTemp.getAllsum(), "#,##0.00"));
			hm.put("actualsumfee", StringConvert.numberFormat(daoTemp.getActualsum(), "#,##0.00"));
			hm.put("shousumfee", StringConvert.numberFormat(daoTemp.getAllsum() - daoTemp.getActualsum(), "#,##0.00"));
		}

		response.setData(hm);
		return response;

	}

	/**
	 * 导出合同视图列表
	 * 
	 * @param data
	 * @param userID
	 * @param response
	 * @param request
	 * @throws Exception
	 */
	private CommandResponse exportContractViewList(HashMap data, String userID, CommandResponse response, CommandRequest request) throws Exception
	{
		int displayFlag = 0;
		WbsElementDAO dao = new WbsElementDAO(dbm);
		// Same access check, view resolution and stored last view as getContractViewListData, but
		// there is no relation branch here.
		displayFlag = accessCheck(1);
		String columnName = data.get("sortName").toString();
		String sortName = data.get("sortDir").toString();
		int pageNo = Integer.parseInt(data.get("pageNo").toString());
		int pageSize = Integer.parseInt(data.get("pageSize").toString());
		int objectID = Integer.parseInt(data.get("objectID").toString());

		// The preset filter condition is written into this table itself below, so the request must
		// supply it.
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");

		WorkItem workitem = (new WorkitemConfiguration().getWorkitem(objectID));
		if (workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		String viewName = (String) data.get("viewFilter"); // 筛选器Name
		if (viewName == null || viewName.trim().length() == 0)
		{ // 如果没指定筛选器，系统从上次访问过的筛选器表中获取该筛选器Name
			viewName = dao.getLastViewFilter(objectID, Integer.parseInt(userID));
		}
		if (viewName == null || viewName.trim().length() == 0)
		{ // 缺省筛选器
			viewName = "listview";
		}

		// 如果筛选器表中没有该实体该用户帐号的记录则记录本次筛选器记录
		if (dao.isHaveLastViewFilter(objectID, Integer.parseInt(userID)))
		{
			dao.updateLastViewFilter(objectID, viewName, Integer.parseInt(userID));
		}
		else
		{
			dao.insertLastViewFilter(objectID, viewName, Integer.parseInt(userID));
		}

		// 得到该筛选器的视图
		WorkitemView workitemView = workitem.getView(viewName);
		// 得到该工作项的字段信息
		Hashtable workitemField = workitem.getField();

		workitemView.setEntityid(objectID);
		columnName = EntityUtils.getSortField(workitemView, columnName);
		sortName = EntityUtils.getSortRule(workitemView, sortName);

		UserFilter userFilterService = new UserFilter();
		String conditon = "";
		String searchByFilterid =(String)data.get("searchByFilterid");
		// The filter-id conditions match getContractViewListData case for case, including the
		// last-filter update for positive ids.
		if(searchByFilterid!=null&&!searchByFilterid.equals("ralationobject")){
		WorkFlowDAO wfdao = new WorkFlowDAO();
		String statusids = "-1";
		// 获取合计状态集合
		ArrayList statuslist = wfdao.getStatuslist(dbm, "9");
		// 筛选器相关统计和过滤
		if (searchByFilterid.equals("117")){
			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				if (vo.getStatname().equals("未签")){
					statusids = statusids + "," + vo.getStatid();
				}
			}
			conditon += " and finstatus in (" + statusids + ")";
		}
		else if (searchByFilterid.equals("118"))
		{

			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				if (vo.getStatname().equals("已签"))
				{

					statusids = statusids + "," + vo.getStatid();

				}
			}
			conditon += " and finstatus in (" + statusids + ")";

			Date startTime =null;//获取本月第一天
			
			startTime=DateUtil2.getFirstDayOfMonth(new Date());
			
			Date endTime =null;//获取本月最后一天
			endTime =DateUtil2.getLastDayOfMonth(new Date());
			
			conditon+=" and subscribeDate >= "+DateUtil.convertDate(startTime);
			
			conditon+=" and subscribeDate <= "+DateUtil.convertDate(endTime);
		}
		else if (searchByFilterid.equals("119")){
			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				if (vo.getStatname().equals("已签"))
				{
					statusids = statusids + "," + vo.getStatid();

				}
			}
			conditon += " and finstatus in (" + statusids + ")";
			
			int month = Integer.parseInt(DateUtil1.getMonth());
			
			int year = DateUtil1.getYear();
			
			String startTime="2001-01-01";
			String endTime="2001-01-01";
			if (month == 1 || month == 2 || month == 3)
			{//一季度

				startTime=year+"-01-01";
				endTime=year+"-03-31";

			}
			else if (month == 4 || month == 5 || month == 6)
			{//二季度
				
				startTime=year+"-04-01";
				endTime=year+"-06-30";

			}
			else if (month == 7 || month == 8 || month == 9)
			{//三季度

				startTime=year+"-07-01";
				endTime=year+"-09-30";
				
			}
			else if (month == 10 || month == 11 || month == 12)
			{//四季度
				startTime=year+"-10-01";
				endTime=year+"-12-31";

			}
			conditon+=" and subscribeDate >= "+DateUtil.convertDate(startTime);
			
			conditon+=" and subscribeDate <= "+DateUtil.convertDate(endTime);
			
			conditon += " and finstatus in (" + statusids + ")";
		}
		else if (searchByFilterid.equals("120"))
		{

			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				if (vo.getStatname().equals("已签"))
				{

					statusids = statusids + "," + vo.getStatid();

				}
			}
			int year = DateUtil1.getYear();
			
			
			String startTime=year+"-01-01";
			
			String endTime=year+"-12-31";
			
			conditon+=" and subscribeDate >= "+DateUtil.convertDate(startTime);
			
			conditon+=" and subscribeDate <= "+DateUtil.convertDate(endTime);
			
			conditon += " and finstatus in (" + statusids + ")";

		}
		else if (searchByFilterid.equals("121"))
		{

			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				if (vo.getStatname().equals("已签"))
				{

					statusids = statusids + "," + vo.getStatid();

				}
			}

			conditon += " and contractID in (select contractID from (select fin_cbs_baseInfo.contractID,(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) sumcount from fin_cbs_track"
					+ " where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and delFlag=0) sumcount from fin_cbs_baseInfo where delFlag=0) a where a.sumcount>0)";

			conditon += " and finstatus in (" + statusids + ")";

		}
		else if (searchByFilterid.equals("122"))
		{
			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				// 取结束的状态
				if (vo.getFlag() == 2)
				{
					statusids = statusids + "," + vo.getStatid();

				}
			}
			conditon += " and finstatus in (" + statusids + ")";
		}

		else if (searchByFilterid.equals("123"))
		{

			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				// 取未结束的状态
				if (vo.getFlag() != 2)
				{

					statusids = statusids + "," + vo.getStatid();

				}
			}
			conditon += " and finstatus in (" + statusids + ")";

			VPWorkFlowAct workFlowA = new VPWorkFlowAct(userID, dbm);

			conditon += workFlowA.getContractInFlowCond("contractID");

		}

		else if (searchByFilterid.equals("124"))
		{

			for (int i = 0; i < statuslist.size(); i++)
			{
				StatusVO vo = (StatusVO) statuslist.get(i);
				// 只取未结束的状态
				if (vo.getFlag() != 2)
				{

					statusids = statusids + "," + vo.getStatid();

				}
			}
			conditon += " and finstatus in (" + statusids + ")";

		}
		if (Integer.parseInt(searchByFilterid) > 0)
		{
			// 更新上次选中的筛选器
			userFilterService.lastaccessedUserFilter(dbm, Integer.parseInt(userID), 2, searchByFilterid);
		}
		}	
		
		// Unlike the list handler, the where entry is stored in the request's own search table
		// before export.
		searchCondition.put("where", conditon);
		List contractAccessList = new ArrayList();
		// 关联ID
		String relationID = data.get("relationID").toString();
		// 主实体ID
		String mainEntityID = data.get("mainEntityInstanseID").toString();
		// 获取关联的属性名
		String sqltemp = "";
		// A non-blank relationID adds an equality on the relation's property column, but only if
		// that column can be selected from contract_field.
		if (relationID != null && relationID.trim().length() != 0)
		{
			String propertyName = dao.getRalationPropertyName(relationID, dbm);
			boolean isExists = true;
			try
			{
				// This probe query only tests that the column exists; any failure, including a
				// null property name, clears isExists.
				String fieldAnnotation = dbm.executeQueryString("select " + propertyName + " from contract_field");
			}
			catch (Exception e)
			{
				isExists = false;
			}

			// mainEntityID is parsed as a long and trimmed, so property projectid with " 42 "
			// gives " and projectid=42"; a non-numeric id throws NumberFormatException.
			if (propertyName != null && propertyName.trim().length() != 0 && isExists)
			{ // 如果关联字段不为空该字段存在于CONTRACT_FIELD的时候
				// 主实体实例ID按数值拼入SQL
				sqltemp = " and " + propertyName.trim() + "=" + Long.parseLong(mainEntityID.trim());
			}
		}
		String projectSqltemp = "";
		String fromType = data.get("fromType").toString();
		String projectid = data.get("projectID").toString();
		// Same project restriction as the list handler, built from fromType and projectID.
		if (fromType != null && fromType.equals("project") && projectid != null && projectid.trim().length() != 0)
		{
			projectSqltemp = " and contractid in " + dao.getContractidsForProject(dbm, projectid);
		}

		// 获取业务视图列表
		ArrayList contractViewListForExportList = dao.exportContractViewList(userID, workitemView, columnName, sortName, workitemField, searchCondition, sqltemp, projectSqltemp);

		// 列表展现
		String downLoadRealPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
		// The export uses the same download folder as exportWbsElementList.
		String downLoadpath = downLoadRealPath + "/workItem";
		// The Excel columns follow the resolved view name, and only the file name goes back to the
		// client.
		String fileName = new ContractExportExcel().exportExcel(contractViewListForExportList, downLoadpath, workitem, viewName);
		HashMap dataMap = new HashMap();
		dataMap.put("fileName", fileName);
		response.setData(dataMap);
		return response;

	}

}
