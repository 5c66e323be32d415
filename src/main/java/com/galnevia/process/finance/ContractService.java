/*
 * Handles contract-management commands chosen by action name: list-page setup, paged list data
 * with money totals, Excel export, opening a contract form, add, update and delete, the search
 * form and a code check. Each branch reads its inputs from the request's data map and works
 * through ContractDAO, the workitem configuration and the inherited dbm connection. It then puts a
 * HashMap into the response. When fromType is "relation", branches act on entity relation links or
 * hand off to ContractServiceForRelation instead of the plain contract path. Add, update and
 * non-relation delete write an operation record. Any exception becomes a failed response that also
 * writes a record.
 */
package com.galnevia.process.finance;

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
import com.galnevia.process.finance.bean.ContractExportExcel;
import com.galnevia.process.finance.bean.ContractSearchConditionParserForRelation;
import com.galnevia.process.finance.dao.ContractDAO;
import com.galnevia.process.finance.dao.ContractIncomeDAO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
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
 * Declares no instance fields of its own; each call builds its own DAOs and value objects, and all
 * database access goes through the dbm inherited from AbstractService.
 */
public class ContractService extends AbstractService {
	/**
	 * One logger shared by all instances, used for unknown action names and for exceptions caught
	 * in service.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
	ContractService.class.getName());

	/**
	 * Routes on the action name. Parameters are read from the request's data map, and a required
	 * key that is missing fails on toString(); the closing catch turns that into a failed
	 * response. The toolbar actions return an empty response early, and every other path reaches
	 * the single return at the end.
	 */
	public CommandResponse service(Command command)
	throws CommandException {
		CommandRequest xyCommandRequest = (CommandRequest) command;
		CommandResponse xyCommandResponse = new CommandResponse();
		String action = xyCommandRequest.getActionName();
		HashMap receive = xyCommandRequest.getData();
		// The operator ID stays a string and is parsed to int wherever a DAO needs it, so a
		// non-numeric user ID fails the request.
		String oprUserID = xyCommandRequest.getUserInfo().getUserID();
		//操作对象信息
		ObjectOperationRecordVO oorVO = new ObjectOperationRecordVO();
		//操作日志dao
		ObjectOperationRecordProcess oorProcess = new ObjectOperationRecordProcess();

		// The catch block also passes oorVO to the record writer. Whatever the add, update and
		// delete branches had set on it before a failure is therefore recorded along with the
		// failed response.
		try {
			// Stays 0 for actions that skip accessCheck; otherwise it holds the caller's display
			// flag, which is at least 1 once the check has passed.
			int displayFlag = 0;
			ContractDAO xyDAO = new ContractDAO(dbm);
			// The three toolbar actions return an empty response at once, with no permission
			// check, no data and no operation record.
			if(action.equals("getContractListToolbar")){
				return xyCommandResponse;

			}else if(action.equals("getContractListToolbarRala")){
				return xyCommandResponse;

			}else if (action.equals("getContractList")) {
				// Builds the list-page setup: the chosen view's fields, the user's quick filters
				// and last filter, the available view filters, the field configuration and the
				// tree views for this object ID.
				displayFlag = accessCheck(1);
				int objectID = Integer.parseInt(receive.get("objectID").toString());
				WorkitemConfiguration configuration = new WorkitemConfiguration();
				WorkItem workitem = configuration.getWorkitem(objectID);
				// A null workitem means no configuration could be loaded for this object ID; the
				// same message is reused below when the view itself cannot be loaded.
				if(workitem==null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}

				// The view filter is resolved in order: the request value, then the one last saved
				// for this user and object, then the literal listview. A blank string counts as
				// absent at each step.
				String viewFilter = (String) receive.get("viewFilter");
				if (viewFilter == null || viewFilter.trim().length() == 0){
					viewFilter = xyDAO.getLastViewFilter(objectID,Integer.parseInt(oprUserID));
				}
				if (viewFilter == null || viewFilter.trim().length() == 0){
					viewFilter = "listview";
				}

				// Relation lists always use relview and leave the saved preference alone. Other
				// lists save the resolved filter, updating the existing row or inserting the first
				// one, so a later request without a viewFilter reopens the same view.
				if ("relation".equals(receive.get("fromType").toString())){
				viewFilter = "relview";
				}  else {
					if (xyDAO.isHaveLastViewFilter(objectID,Integer.parseInt(oprUserID))){
						xyDAO.updateLastViewFilter(objectID,viewFilter,Integer.parseInt(oprUserID));
					}  else{
						xyDAO.insertLastViewFilter(objectID,viewFilter,Integer.parseInt(oprUserID));
				}
				}
				WorkitemView view = null;
				// Any failure while loading the view is reported with the same configuration
				// message as a missing workitem.
				try{
					view = workitem.getView(viewFilter);
				} catch(Exception e) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				List contractFields = view.getFieldList();
				//增加快速过滤所需数据
				UserFilter userFilter = new UserFilter();
				// Both quick-filter lookups pass the category value 2, the same value the
				// list-data branch passes when recording the last accessed filter.
				List lastAccessedUserFilterID = userFilter.getUserFiltersAllSys(dbm,Integer.parseInt(oprUserID),2);
				String lastFilter = userFilter.getLastFilter(dbm,Integer.parseInt(oprUserID),2);
				HashMap listData = new HashMap();
				listData.put("fieldList", contractFields);
				listData.put("lastFilter",lastFilter);
				listData.put("userFilters", lastAccessedUserFilterID);
				listData.put("viewFilterList", xyDAO.getViewFilter(objectID));
				listData.put("viewFilter",viewFilter);
				listData.put("fieldConfig",workitem.getField());
				//图表数据
				TreeViewRunDAO run = new TreeViewRunDAO(dbm);
				listData.put("treeViewList",run.getTreeViewList4Relation(objectID));
				xyCommandResponse.setData(listData);
			} else if (action.equals("getContractDefStatus")) {
				// contractType is parsed to a long before it is joined into the SQL, so a
				// non-numeric value throws before any query runs. The query reads the default
				// status ID of the non-deleted workflow process for that class, which is returned
				// as a string.
				long rClassid = Long.parseLong((String) receive.get("contractType"));//取得合同类型
				HashMap data = new HashMap();
				//查询当前新建合同状态
				data.put("contractStatus",String.valueOf(dbm.executeQueryInt("select DEFAULTSTATID from WORKPROCESS where delflag=0 and CLASSID="+ rClassid)));
				xyCommandResponse.setData(data);

			}else if (action.equals("getContractInfoToolbar")) {
				return xyCommandResponse;

			}else if (action.equals("delContract") || action.equals("delContractForRel")) {
				// Deleting needs a display flag of 1 or more. In relation mode only the link rows
				// between the main entity instance and each selected contract are removed, one
				// delIRs call per ID, and the contracts stay. Otherwise the contracts are deleted
				// and an operation record is written.
				displayFlag = accessCheck(1);
				int objectID = Integer.parseInt(receive.get("objectID").toString());
				// workItemIDList must be non-null. For relation removal each entry is turned into
				// a string with toString, so both numbers and strings are accepted there.
				List workItemIDList = (List) receive.get("workItemIDList");
				String fromType = receive.get("fromType").toString();
				oorVO.setEntityID(objectID);
				oorVO.setEntityInstanceID(workItemIDList);
				oorVO.setOprIP(xyCommandRequest.getUserInfo().getIPAddr());
				// Operation type code for this change; the add and update branches set 13 and 14
				// in the same way.
				oorVO.setOprType(15);
				oorVO.setOprUser(Integer.parseInt(xyCommandRequest.getUserInfo().getUserID()));
				if ("relation".equals(fromType)){
					String mainEntityID = receive.get("mainEntityID").toString();
					String mainEntityInsID = receive.get("mainEntityInstanseID").toString();
					String relID = receive.get("relationID").toString();
					EntityRelationManageDAO rDAO = new EntityRelationManageDAO();
					for (int k=0;k<workItemIDList.size();k++) {
						rDAO.delIRs(dbm,Integer.valueOf(relID).intValue(),Integer.valueOf(mainEntityID).intValue(),Integer.valueOf(mainEntityInsID).intValue(),workItemIDList.get(k).toString());
					}
				} else{
					xyDAO.delContract(String.valueOf(objectID),workItemIDList);
					oorProcess.doProcess(dbm,oorVO,xyCommandResponse);
				}
				HashMap data = new HashMap();
				data.put("displayFlag", displayFlag);
				xyCommandResponse.setData(data);
				//模糊搜索
			} else if ("getSearchContract".equals(action)){
				// Returns the entity's searchform with every field value set to an empty string,
				// so the page starts from a blank search. The field configuration and the status
				// and sort option lists for this object ID come with it.
				int objectId = Integer.parseInt(receive.get("objectID").toString());
				WorkitemConfiguration configuration = new WorkitemConfiguration();
				WorkItem workitem = configuration.getWorkitem(objectId);
				if(workitem==null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				Hashtable form_field = workitem.getField();
				WorkitemForm form = workitem.getForm("searchform");
				List sections = form.getSections();
				for(int i = 0;i < sections.size();i++){
					List section = ((WorkitemFormSection) sections.get(i))
					.getFieldList();
					for(int j = 0;j < section.size();j++){
						WorkitemFormField formfield=(WorkitemFormField)section.get(j);
						formfield.setValue("");
					}
				}
				List finstatusList = xyDAO.getFinstatusList(dbm,objectId);
				List contractsortidList = xyDAO.getContractsortidList(dbm,objectId);
				HashMap responseMap = new HashMap();
				responseMap.put("workItemData", form);
				responseMap.put("fieldConfig",form_field);
				responseMap.put("finstatusList",finstatusList);
				responseMap.put("contractsortidList",contractsortidList);
				xyCommandResponse.setData(responseMap);

			}else if (action.equals("addContract")) {
				// The contract is inserted first because its new ID is needed by the operation
				// record, the relation link and the attachment rows. parentid must be present; it
				// is passed to the DAO as received.
				displayFlag = accessCheck(1);
				WorkItemFormVO ContractForm = (WorkItemFormVO) receive
				.get("workItemForm");
				int workItemID = 0;
				String parentid=receive.get("parentid").toString();
				workItemID = xyDAO.addContract(ContractForm,Integer.parseInt(oprUserID),parentid);
				String fromType = receive.get("fromType").toString();
				oorVO.setEntityID(ContractForm.getEntityID());
				List entityInstanceIDList = new ArrayList();
				entityInstanceIDList.add(workItemID);
				oorVO.setEntityInstanceID(entityInstanceIDList);
				oorVO.setOprIP(xyCommandRequest.getUserInfo().getIPAddr());
				oorVO.setOprType(13);
				oorVO.setOprUser(Integer.parseInt(xyCommandRequest
				.getUserInfo().getUserID()));
				// From a relation page the new contract is also linked to the main entity instance
				// named by mainEntityID, mainEntityInstanseID and relationID.
				if ("relation".equals(fromType)){
					String mainEntityID = receive.get("mainEntityID").toString();
					String mainEntityInsID = receive.get("mainEntityInstanseID").toString();
					String relID = receive.get("relationID").toString();
					EntityRelationManageDAO rDAO = new EntityRelationManageDAO();
					rDAO.addIR(dbm,Integer.valueOf(relID).intValue(),Integer.valueOf(mainEntityID).intValue(),Integer.valueOf(mainEntityInsID).intValue(),workItemID);
				}
				//添加上传附件语句
				List fileList= (List) receive.get("fileList");
				// The string "1" is the same value uptContract passes here and to
				// getFileInfoRelTable. The generated statements attach the uploaded files to the
				// new contract and run together through executeBatch.
				FileUploadDAO uploadDAO = new FileUploadDAO(dbm,"1");
				List sqlList = uploadDAO.getAddFileListSQL(fileList,ContractForm.getEntityID()+"",workItemID+"");
				dbm.executeBatch(sqlList);
				HashMap data = new HashMap();
				data.put("workItemID", workItemID);
				data.put("displayFlag", displayFlag);
				// The record is written only after the insert and the attachment batch have
				// succeeded; if a step fails, the catch block passes the same oorVO together with
				// the failed response.
				oorProcess.doProcess(dbm,oorVO,xyCommandResponse);
				xyCommandResponse.setData(data);

			}else if (action.equals("uptContract")) {
				// The steps run in a fixed order. The contract is updated first, then
				// ContractIncomeDAO.updateWarp runs for the same contract ID. Next the attachment
				// SQL is assembled and executed in one batch, and the operation record comes last.
				displayFlag = accessCheck(1);
				WorkItemFormVO ContractForm = (WorkItemFormVO) receive
				.get("workItemForm");
				oorVO.setEntityID(ContractForm.getEntityID());
				List entityInstanceIDList = new ArrayList();
				entityInstanceIDList.add(ContractForm.getWorkItemID());
				oorVO.setEntityInstanceID(entityInstanceIDList);
				oorVO.setOprIP(xyCommandRequest.getUserInfo().getIPAddr());
				oorVO.setOprType(14);
				oorVO.setOprUser(Integer.parseInt(xyCommandRequest
				.getUserInfo().getUserID()));

				// parentid must be present in the request; it is handed to the DAO unchanged.
				xyDAO.uptContract(ContractForm, Integer.parseInt(oprUserID),receive.get("parentid").toString());
				new ContractIncomeDAO().updateWarp(dbm, String.valueOf(ContractForm.getWorkItemID()));
				// fileList must be non-null, because its size is read in the loop below; each
				// entry is expected to be a PageFileInfoVO.
				List fileList= (List) receive.get("fileList");
				FileUploadDAO uploadDAO = new FileUploadDAO(dbm,"1");
				List sqlList = uploadDAO.getAddFileListSQL(fileList,ContractForm.getEntityID()+"",ContractForm.getWorkItemID()+"");

				WorkitemConfiguration configuration = new WorkitemConfiguration();
				WorkItem workitem = configuration.getWorkitem(ContractForm.getEntityID());
				// Entries named vpDeleteFiles are skipped, and any other entry must name a
				// configured field. For a field of datatype 95 whose upload finished and
				// succeeded, a delete of that field's existing attachment rows goes to index 0 of
				// the batch. That way every delete runs before the new rows are inserted: with two
				// replaced fields the batch starts with two deletes, followed by the inserts.
				for(int i=0;i<fileList.size();i++){
					PageFileInfoVO pageFileInfo = (PageFileInfoVO)fileList.get(i);
					if("vpDeleteFiles".equals(pageFileInfo.getFieldName())){
						continue;
					}
					WorkitemField workitemField = workitem.getField(pageFileInfo.getFieldName());
					if(workitemField.getType().getDatatype()==95){
						if("true".equals(pageFileInfo.getIsOver())&&"true".equals(pageFileInfo.getIsSuccess())){
							//添加删除旧附件的语句
							sqlList.add(0,"delete from "+FileInfoTools.getFileInfoRelTable("1",dbm)+" where entityid="+ContractForm.getEntityID()+" and entityinstanceid="+ContractForm.getWorkItemID()+" and fieldName='"+workitemField.getName()+"'");

						}
					}
				}
				dbm.executeBatch(sqlList);
				HashMap data = new HashMap();
				data.put("workItemID", String.valueOf(ContractForm
				.getWorkItemID()));
				data.put("displayFlag",displayFlag);
				oorProcess.doProcess(dbm,oorVO,xyCommandResponse);
				xyCommandResponse.setData(data);

			} else if("checkContractInfo".equals(action)){
				// contractcode and contractid must both be present. They go straight to the DAO,
				// and its result map is returned under checkMap.
				String contractCode = receive.get("contractcode").toString();
				String contractId = receive.get("contractid").toString();
				HashMap checkResult = xyDAO.checkContractInfo(dbm,contractCode,contractId);
				HashMap responseMap = new HashMap();
				responseMap.put("checkMap", checkResult);
				xyCommandResponse.setData(responseMap);

			} else if (action.equals("getContract")) {
				// A workItemID of 0 asks for the blank new-contract form; any other ID loads the
				// form configured for the contract's current status. In both cases a form with no
				// sections is rejected, each with its own message.
				displayFlag = accessCheck(1);
				int objectID = Integer.parseInt(receive.get("objectID").toString());
				String parentid = receive.get("parentid").toString();
				int workItemID = Integer.parseInt(receive
				.get("workItemID").toString());
				WorkitemConfiguration configuration = new WorkitemConfiguration();
				WorkItem workitem = configuration.getWorkitem(objectID);
				if(workitem==null){
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				Hashtable form_field = workitem.getField();
				Hashtable authMap = new Hashtable();

				VPStatUserUtil p = new VPStatUserUtil(dbm,Integer.parseInt(oprUserID));
				WorkitemForm form = null;
				if(workItemID == 0){
					form = workitem.getForm("newform");
					if(form.getSections().size() == 0){
						throw new Exception("请配置新建表单！");
					}
				} else{
					// The status stored on the contract picks the form through getStatForm, whose
					// name is then used to fetch the form itself.
					String stat = xyDAO.getWorkItemStat(objectID,workItemID);
					workitem.getStatForm(stat);
					form = workitem.getForm(workitem.getStatForm(stat).getName());
					if(form.getSections().size() == 0){
						throw new Exception("当前状态的表单没有配置，请配置表单！");
					}
				}
				WorkitemForm wif = new WorkitemForm();
				// Data is first loaded into the chosen form. In relation mode that result is
				// replaced by the field-mapped form built from the main entity, and the mapped
				// form is what the page receives.
				WorkitemForm workItemForm = xyDAO.getContractData(objectID,
				workItemID, form, form_field,parentid);
				// 获得fromtype的值
				String fromType = receive.get("fromType").toString();
				// 从实体关系中点开的实体
				if ("relation".equals(fromType)){
					DoEntityFieldMapping doEntityFieldMapping = new DoEntityFieldMapping();
					String mainEntityID= receive.get("mainEntityID").toString();
					String relID = receive.get("relationID").toString();
					String mainEntityInstanceID = receive.get("mainEntityInstanseID").toString();
					String isMainEntity = receive.get("isMainEntity").toString();
					workItemForm=doEntityFieldMapping.getEntityFieldMappingForm(form,dbm,form_field,objectID+"",mainEntityID,relID,mainEntityInstanceID,isMainEntity);
				}
				// The status, sort and role option lists are loaded on every open, whether the
				// contract is new or existing.
				List finstatusList   = xyDAO.getFinstatusList(dbm,objectID);
				List contractsortidList   = xyDAO.getContractsortidList(dbm,objectID);
				List contractRoleList = xyDAO.getContractRoleList(dbm);
				List contractAccessList = new ArrayList();
				// A new contract takes its access list from parentid; an existing one uses its own
				// workItemID.
				if(workItemID == 0) {
					contractAccessList = xyDAO.getContractAccess(dbm,parentid);
				} else {
					contractAccessList = xyDAO.getContractAccess(dbm,String.valueOf(workItemID));
				}

				HashMap data = new HashMap();
				data.put("workItemData", workItemForm);
				data.put("fieldConfig", form_field);
				data.put("displayFlag", displayFlag);
				data.put("finstatusList", finstatusList);
				data.put("contractsortidList", contractsortidList);
				data.put("contractRoleList", contractRoleList);
				data.put("contractAccessList", contractAccessList);
                // 封装合同信息，提供合同标题等
				if ("relation".equals(fromType)){
					data.put("simpobj",EntityUtils.getSimpobjInfo(receive.get("mainEntityID").toString(),
                              receive.get("mainEntityInstanseID").toString(),receive.get("relationID").toString(),dbm));
                   }

				xyCommandResponse.setData(data);



			} else if (action.equals("getContractViewListData")) {
				// A missing searchFieldMap is treated as empty. The parser's last argument is 2
				// for relation lists and 1 otherwise; the export action always passes 1.
				Map fieldMap =(Map) receive.get("searchFieldMap");
				if (fieldMap == null){
					fieldMap = new HashMap();
				}
				String fromType = receive.get("fromType").toString();
				ContractSearchConditionParserForRelation parser = null;
				if ("relation".equals(fromType))
				parser = new ContractSearchConditionParserForRelation (dbm,new Integer(oprUserID),2);
				else parser= new ContractSearchConditionParserForRelation (dbm,new Integer(oprUserID),1);

				Hashtable searchCondition = EntityUtils.parseSearchField(fieldMap,dbm,new Integer(oprUserID),parser);
				// The quick text adds one entry whose key opens a bracket and whose value closes
				// it. When key and value are joined, as makeSearchCondition does, the text a'b
				// gives " and (contractname like '%a''b%' or description like '%a''b%')"; doubling
				// the quote keeps the text inside the SQL literal.
				String text = (String) fieldMap.get("quickSearchText");
				if (text != null && !"".equals(text)) {
					// 转义单引号，避免拼接到SQL中出错
					String escapedText = text.replace("'", "''");
					searchCondition.put("(contractname", " like '%"+escapedText+"%' or description like '%"+escapedText+"%')");
				}
				receive.put("searchCondition",searchCondition);

				searchCondition = (Hashtable) receive.get("searchCondition");
				List userFilterIDList = new ArrayList();
				displayFlag = accessCheck(1);
				String sortName = receive.get("sortName").toString();
				String sortDirection = receive.get("sortDir").toString();
				// sortName, sortDir, pageNo, pageSize and objectID are required in both modes; a
				// missing or non-numeric value fails the request.
				int pageNo = Integer.parseInt(receive.get("pageNo").toString());
				int pageSize = Integer.parseInt(receive.get("pageSize").toString());
				int objectID = Integer.parseInt(receive.get("objectID").toString());
				//当前选中treeview数据信息
				HashMap treeNode = (HashMap)receive.get("treeMap");
				if(treeNode == null){
					treeNode = new HashMap();
					treeNode.put("treeViewID", "");
				}
				List workViewListData = null;
				ContractDAO xyDAO1 = null;
				// Relation lists are built by ContractServiceForRelation, which returns the rows
				// under list and the DAO that ran the query under dao; that DAO supplies the
				// totals further down.
				if ("relation".equals(fromType)){
					ContractServiceForRelation serviceForRelation = new ContractServiceForRelation();
					Map map = serviceForRelation.getContractListData(dbm,xyCommandRequest);
					workViewListData = (List) map.get("list");
					xyDAO1 = (ContractDAO)map.get("dao");
				}
				else {
					WorkitemConfiguration configuration = new WorkitemConfiguration();
					WorkItem workitem = configuration.getWorkitem(objectID);
					if(workitem==null){
						throw new Exception("请确保您所关联的实体新特性已经发布！");
					}

					// Uses the same view-filter resolution and saving as the list-setup action,
					// except that relview is never forced here.
					String viewFilter = (String) receive.get("viewFilter");
					if (viewFilter == null || viewFilter.trim().length() == 0){
						viewFilter = xyDAO.getLastViewFilter(objectID,Integer.parseInt(oprUserID));
					}
					if (viewFilter == null || viewFilter.trim().length() == 0){
						viewFilter = "listview";
					}

					if (xyDAO.isHaveLastViewFilter(objectID,Integer.parseInt(oprUserID))){
						xyDAO.updateLastViewFilter(objectID,viewFilter,Integer.parseInt(oprUserID));
					}
					else{
						xyDAO.insertLastViewFilter(objectID,viewFilter,Integer.parseInt(oprUserID));
					}
					WorkitemView view = workitem.getView(viewFilter);
					Hashtable form_field = workitem.getField();
					// The object ID is set on the view before the sort normalisation and the DAO
					// query use it; the requested sort column and direction are mapped against the
					// view by EntityUtils.
					view.setEntityid(objectID);
					sortName = EntityUtils.getSortField(view,sortName);
					sortDirection = EntityUtils.getSortRule(view,sortDirection);
					//增加快速过滤所需数据
					UserFilter userFilter = new UserFilter();
					Hashtable filter = new Hashtable();
					String where = "";
					String s_filterid = (String)receive.get("searchByFilterid");
					// A filter ID of null or ralationobject adds nothing. IDs 117 to 124 are
					// built-in filters turned into SQL fragments in where. Any other ID is looked
					// up as a saved filter, and its parsed conditions are merged into
					// searchCondition.
					if(s_filterid != null && !s_filterid.equals("ralationobject")){
                        WorkFlowDAO workFlowDAO = new WorkFlowDAO();
                        // The status list starts with -1 so the IN clause is never empty: matching
                        // statuses 3 and 7 give "in (-1,3,7)", and no match gives "in (-1)".
                        String  contractStatList = "-1";
                        // Each built-in filter picks status IDs from this workflow status list: by
                        // status name for 117 to 121, and by flag for 122 to 124.
                        ArrayList contractFlowStatusList = workFlowDAO.getStatuslist(dbm, "9");
                        if (s_filterid.equals("117"))//未签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("未签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("118"))//本月新签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        	//查询当月合同
                        	Date firstDay=DateUtil2.getFirstDayOfMonth(new Date());
                        	// The month bounds come from DateUtil2 and are formatted by
                        	// DateUtil.convertDate before being compared with subscribeDate.
                        	Date lastDay=DateUtil2.getLastDayOfMonth(new Date());
                        	where = where + " and subscribeDate >= "+DateUtil.convertDate(firstDay);
                        	where = where + " and subscribeDate <= "+DateUtil.convertDate(lastDay);
                        }
                        else if (s_filterid.equals("119"))//本季新签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        	//查询本季度合同
                        	int month = Integer.parseInt(DateUtil1.getMonth());
                    		int getYear = DateUtil1.getYear();
                    		String firstDay="2001-01-01";
                    		String lastDay="2001-01-01";
                    		if (month == 1 || month == 2 || month == 3) {
                    			firstDay=getYear+"-01-01";
                    			lastDay=getYear+"-03-31";
                    		} else if (month == 4 || month == 5 || month == 6) {
                    			firstDay=getYear+"-04-01";
                    			lastDay=getYear+"-06-30";
                    		} else if (month == 7 || month == 8 || month == 9) {
                    			firstDay=getYear+"-07-01";
                    			lastDay=getYear+"-09-30";
                    		} else if (month == 10 || month == 11 || month == 12) {
                    			firstDay=getYear+"-10-01";
                    			lastDay=getYear+"-12-31";
                    		}
                    		where = where + " and subscribeDate >= "+DateUtil.convertDate(firstDay);
                    		where = where + " and subscribeDate <= "+DateUtil.convertDate(lastDay);
                    		where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("120"))//本年新签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	//查询本年合同
                        	int getYear = DateUtil1.getYear();
                    		String FirstDay=getYear+"-01-01";
                    		String LastDay=getYear+"-12-31";
                    		where = where + " and subscribeDate >= "+DateUtil.convertDate(FirstDay);
                    		where = where + " and subscribeDate <= "+DateUtil.convertDate(LastDay);
                    		where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("121"))//未完成验收合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and contractID in (select contractID from (select fin_cbs_baseInfo.contractID," +
                        			"(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) sumcount from fin_cbs_track";
                        	where = where + " where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and delFlag=0) sumcount" +
                        			" from fin_cbs_baseInfo where delFlag=0) a where a.sumcount>0)";
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("122"))//个人草稿箱合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getFlag()==2) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("123"))//流程中合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getFlag()!=2) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        	// Also restricts the list by the operator's workflow state, using the
                        	// condition VPWorkFlowAct builds on the contractID column.
                        	VPWorkFlowAct vpWorkFlowAct = new VPWorkFlowAct(oprUserID,dbm);
                        	String flowCond = vpWorkFlowAct.getContractInFlowCond("contractID");
                            where = where + flowCond;
                        }
                        else if (s_filterid.equals("124"))//流程完成合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getFlag()!=2) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else {
                        	// Saved filters are loaded by ID; when none is found, the request
                        	// continues with no extra condition.
                        	EntityFilter ewf = EntityFilterUtils.getFilter(dbm,Integer.parseInt(s_filterid),9);
                        	if(ewf != null){
                        		searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,Integer.parseInt(oprUserID),ewf,null));
                        	}
                        }
						// Any positive ID, the built-in ones included, is stored as the user's
						// last accessed filter under category 2.
						if(Integer.parseInt(s_filterid)>0){
							//最后一次访问过滤器
							userFilter.lastaccessedUserFilter(dbm,Integer.parseInt(oprUserID),2,s_filterid);
						}
					}
					// The built-in filter SQL travels to the DAO in its own table under the key
					// where, separate from searchCondition.
					filter.put("where",where);

					String relationID = receive.get("relationID").toString();
					String mainEntityInstanceID = receive.get("mainEntityInstanseID").toString();
					// The relation condition stays empty on this path, yet relationID and
					// mainEntityInstanseID must still be present because they are read with
					// toString.
					String relationCondition = "";

					String projectCondition = "";
					String projectID = receive.get("projectID").toString();
					// Project pages restrict the list to the contract IDs the DAO returns for the
					// project, appended after " and contractid in ".
					if ((fromType!=null)&&fromType.equals("project")&&(projectID!=null)&&(projectID.trim().length()!=0)){
						projectCondition = " and contractid in "+xyDAO.getContractidsForProject(dbm,projectID);
					}
					workViewListData = xyDAO.getContractViewListData(oprUserID,view,pageNo,pageSize,sortName,sortDirection,form_field,searchCondition,filter,relationCondition,projectCondition,treeNode);
				}
				HashMap data = new HashMap();
				data.put("workViewListData", workViewListData);
				data.put("displayFlag",displayFlag);
				// The totals come from getters on the same DAO that ran the list query, so they
				// are read after it. Amounts are formatted with grouping and two decimals, so
				// 1234567.5 becomes 1,234,567.50. The outstanding total is the full sum minus the
				// received sum.
				data.put("rowTotal",xyDAO.getRowTotal());
				data.put("allsumfee",StringConvert.numberFormat(xyDAO.getAllsum(),"#,##0.00"));
				//获得回款金额
				data.put("actualsumfee",StringConvert.numberFormat(xyDAO.getActualsum(),"#,##0.00"));
				//获得未回款总额
				data.put("shousumfee",StringConvert.numberFormat(xyDAO.getAllsum()-xyDAO.getActualsum(),"#,##0.00"));
				// For relation lists the totals are read again from the helper's DAO and replace
				// the values just stored.
				if ("relation".equals(receive.get("fromType").toString())) {

					data.put("rowTotal",xyDAO1.getRowTotal());
					data.put("allsumfee",StringConvert.numberFormat(xyDAO1.getAllsum(),"#,##0.00"));
					//获得回款金额
					data.put("actualsumfee",StringConvert.numberFormat(xyDAO1.getActualsum(),"#,##0.00"));
					//获得未回款总额
					data.put("shousumfee",StringConvert.numberFormat(xyDAO1.getAllsum()-xyDAO1.getActualsum(),"#,##0.00"));


				}
				xyCommandResponse.setData(data);

			} else if (action.equals("exportContractViewList")) {
				Map fieldMap =(Map) receive.get("searchFieldMap");
				if (fieldMap == null){
					fieldMap = new HashMap();
				}
				// Search fields are parsed as in the list action but always with parser mode 1,
				// and the same quick-search condition is then added.
				Hashtable searchCondition = EntityUtils.parseSearchField(fieldMap,dbm,new Integer(oprUserID),new ContractSearchConditionParserForRelation(dbm, new Integer(oprUserID), 1));

				String text = (String) fieldMap.get("quickSearchText");
				if (text != null && !"".equals(text)) {
					// 转义单引号，避免拼接到SQL中出错
					String escapedText = text.replace("'", "''");
					searchCondition.put("(contractname", " like '%"+escapedText+"%' or description like '%"+escapedText+"%')");
				}
				receive.put("searchCondition",searchCondition);
				String fileName = null;
				searchCondition = (Hashtable) receive.get("searchCondition");
				String fromType = receive.get("fromType").toString();

				List userFilterIDList = new ArrayList();
				displayFlag = accessCheck(1);
				String sortName = receive.get("sortName").toString();
				String sortDirection = receive.get("sortDir").toString();
				int pageNo = Integer.parseInt(receive.get("pageNo").toString());
				int pageSize = Integer.parseInt(receive.get("pageSize").toString());
				int objectID = Integer.parseInt(receive.get("objectID").toString());

				// Relation exports are written by ContractServiceForRelation, which returns the
				// file name directly.
				if ("relation".equals(fromType)){
					ContractServiceForRelation serviceForRelation = new ContractServiceForRelation();
					fileName = serviceForRelation.getContractListDataForExcel(dbm,xyCommandRequest);
				}
				else {
					WorkitemConfiguration configuration = new WorkitemConfiguration();
					WorkItem workitem = configuration.getWorkitem(objectID);
					if(workitem==null){
						throw new Exception("请确保您所关联的实体新特性已经发布！");
					}
					String viewFilter = (String) receive.get("viewFilter");
					if (viewFilter == null || viewFilter.trim().length() == 0){
						viewFilter = xyDAO.getLastViewFilter(objectID,Integer.parseInt(oprUserID));
					}
					if (viewFilter == null || viewFilter.trim().length() == 0){
						viewFilter = "listview";
					}
					if (xyDAO.isHaveLastViewFilter(objectID,Integer.parseInt(oprUserID))){
						xyDAO.updateLastViewFilter(objectID,viewFilter,Integer.parseInt(oprUserID));
					}  else{
						xyDAO.insertLastViewFilter(objectID,viewFilter,Integer.parseInt(oprUserID));
					}
					WorkitemView view = workitem.getView(viewFilter);
					Hashtable form_field = workitem.getField();
					view.setEntityid(objectID);
					sortName = EntityUtils.getSortField(view,sortName);
					sortDirection = EntityUtils.getSortRule(view,sortDirection);
					//增加快速过滤所需数据
					UserFilter userFilter = new UserFilter();
					String where = "";
					String s_filterid = (String)receive.get("searchByFilterid");
					if(s_filterid != null && !s_filterid.equals("ralationobject")){
                        WorkFlowDAO workFlowDAO = new WorkFlowDAO();
                        String  contractStatList = "-1";
                        ArrayList contractFlowStatusList = workFlowDAO.getStatuslist(dbm, "9");
                        if (s_filterid.equals("117"))//未签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("未签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("118"))//本月新签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        	//查询当月合同
                        	Date firstDay=DateUtil2.getFirstDayOfMonth(new Date());
                        	Date lastDay=DateUtil2.getLastDayOfMonth(new Date());
                        	where = where + " and subscribeDate >= "+DateUtil.convertDate(firstDay);
                        	where = where + " and subscribeDate <= "+DateUtil.convertDate(lastDay);
                        }
                        else if (s_filterid.equals("119"))//本季新签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        	//查询本季度合同
                        	int month = Integer.parseInt(DateUtil1.getMonth());
                    		int getYear = DateUtil1.getYear();
                    		String firstDay="2001-01-01";
                    		String lastDay="2001-01-01";
                    		if (month == 1 || month == 2 || month == 3) {
                    			firstDay=getYear+"-01-01";
                    			lastDay=getYear+"-03-31";
                    		} else if (month == 4 || month == 5 || month == 6) {
                    			firstDay=getYear+"-04-01";
                    			lastDay=getYear+"-06-30";
                    		} else if (month == 7 || month == 8 || month == 9) {
                    			firstDay=getYear+"-07-01";
                    			lastDay=getYear+"-09-30";
                    		} else if (month == 10 || month == 11 || month == 12) {
                    			firstDay=getYear+"-10-01";
                    			lastDay=getYear+"-12-31";
                    		}
                    		where = where + " and subscribeDate >= "+DateUtil.convertDate(firstDay);
                    		where = where + " and subscribeDate <= "+DateUtil.convertDate(lastDay);
                    		where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("120"))//本年新签合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	//查询本年合同
                        	int getYear = DateUtil1.getYear();
                    		String FirstDay=getYear+"-01-01";
                    		String LastDay=getYear+"-12-31";
                    		where = where + " and subscribeDate >= "+DateUtil.convertDate(FirstDay);
                    		where = where + " and subscribeDate <= "+DateUtil.convertDate(LastDay);
                    		where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("121"))//未完成验收合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getStatname().equals("已签")) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and contractID in (select contractID from (select fin_cbs_baseInfo.contractID," +
                        			"(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) sumcount from fin_cbs_track";
                        	where = where + " where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and delFlag=0) sumcount" +
                        			" from fin_cbs_baseInfo where delFlag=0) a where a.sumcount>0)";
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("122"))//个人草稿箱合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getFlag()==2) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else if (s_filterid.equals("123"))//流程中合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getFlag()!=2) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        	VPWorkFlowAct vpWorkFlowAct = new VPWorkFlowAct(oprUserID,dbm);
                        	String flowCond = vpWorkFlowAct.getContractInFlowCond("contractID");
                            where = where + flowCond;
                        }
                        else if (s_filterid.equals("124"))//流程完成合同
                        {
                        	for (int i = 0; i < contractFlowStatusList.size(); i++) {
                	            StatusVO status= (StatusVO) contractFlowStatusList.get(i);
                	            if (status.getFlag()!=2) {
                	            	contractStatList = contractStatList + "," + status.getStatid();
                	            }
                	        }
                        	where = where + " and finstatus in ("+contractStatList+")";
                        }
                        else {
                        	EntityFilter ewf = EntityFilterUtils.getFilter(dbm,Integer.parseInt(s_filterid),9);
                        	if(ewf != null){
                        		// Saved filters here are parsed with a mode-1 contract parser,
                        		// where the list action passes null.
                        		searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,Integer.parseInt(oprUserID),ewf,new ContractSearchConditionParserForRelation(dbm, Integer.parseInt(oprUserID), 1)));
                        	}
                        }
						if(Integer.parseInt(s_filterid)>0){
							//最后一次访问过滤器
							userFilter.lastaccessedUserFilter(dbm,Integer.parseInt(oprUserID),2,s_filterid);
						}
					}
					// Unlike the list action, the built-in filter SQL is stored inside
					// searchCondition under the key where.
					searchCondition.put("where",where);
					ArrayList contractList = new ArrayList();
					String relationID = receive.get("relationID").toString();
					String mainEntityInstanceID = receive.get("mainEntityInstanseID").toString();
					String relationCondition = "";

					// When a relationID is given, its property name is probed with a query on
					// contract_field; if that query throws, no condition is added. Otherwise the
					// column is compared with the main entity instance ID parsed as an int:
					// property projid and instance 42 give " and projid=42".
					if ((relationID!=null) && (relationID.trim().length()!=0)) {
						String pName = xyDAO.getRalationPropertyName(relationID);
						boolean columnValid = true;
						try {
							dbm.executeQueryString("select "+pName+" from contract_field");
						} catch (Exception e) {
							columnValid = false;
						}
						if((pName!=null)&&(pName.trim().length()!=0) && columnValid) {
							relationCondition = " and "+pName.trim() + "=" + Integer.parseInt(mainEntityInstanceID.trim());
						}
					}

					String projectCondition = "";

					String projectID = receive.get("projectID").toString();
					if ((fromType!=null)&&fromType.equals("project")&&(projectID!=null)&&(projectID.trim().length()!=0)){
						projectCondition = " and contractid in "+xyDAO.getContractidsForProject(dbm,projectID);
					}

					// No page number or size is passed, so the DAO receives the whole filtered
					// result for the file.
					contractList= xyDAO.exportContractViewList(oprUserID,view,sortName,sortDirection,form_field,searchCondition,relationCondition,projectCondition);
					// Backslashes in the root path become forward slashes before /workItem is
					// added: a root of C:\app gives C:/app/download/workItem.
					String dictPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
					dictPath +="/workItem";

					ContractExportExcel exExcel = new ContractExportExcel();
					String viewID = viewFilter;
					// The resolved view filter is passed to the Excel writer as the view ID,
					// together with the workitem and the rows.
					fileName = exExcel.exportExcel(contractList,dictPath,workitem,viewID);
				}
				HashMap data = new HashMap();
				data.put("fileName",fileName);
				xyCommandResponse.setData(data);

			} else {
				// Unknown actions are logged and returned as a failed response that names the
				// action.
				log.error("无效的动作名称[" + action + "]");
				xyCommandResponse.setRetMsg("无效的动作名称[" + action + "]");
				xyCommandResponse.setFailFlag(true);
			}
		} catch (Exception e) {
			// Every exception thrown in the try block ends here. It is logged, its message becomes
			// the response message and the fail flag is set. The operation record is then written
			// with whatever oorVO holds, which is empty for actions that never fill it.
			log.error("ContractService [message]" + e.getMessage() + " "
			+ "[String]" + e.toString());
			xyCommandResponse.setRetMsg(e.getMessage());
			xyCommandResponse.setFailFlag(true);
			oorProcess.doProcess(dbm,oorVO,xyCommandResponse);

		}
		return xyCommandResponse;
	}

	/**
	 * Returns the inherited display flag when it reaches authLevel and throws a CommandException
	 * otherwise. Every caller passes 1, so any flag of 1 or more passes.
	 */
	private int accessCheck(int authLevel) throws CommandException {
		int displayFlag = this.getDisplayFlag();
		if (displayFlag < authLevel) {
			throw new CommandException("没有足够的权限！");
		}
		return displayFlag;
	}

	/**
	 * Appends one " and " + key + value clause per entry, skipping departmentid. The key holds the
	 * column and any opening bracket, the value the operator and operand: key status with value
	 * "=2" gives " and status=2". Clause order follows Hashtable enumeration, not insertion order,
	 * and any exception is rethrown unchanged.
	 */
	private void makeSearchCondition(Hashtable searchCondition, StringBuffer sb)
	throws Exception {
		try {
			Enumeration enu = searchCondition.keys();
			while (enu.hasMoreElements()) {
				String key = enu.nextElement().toString();
				if(key.equals("departmentid")) continue;
				sb.append(" and " + key + searchCondition.get(key).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

}
