/*
 * Handles document-view commands: it routes each request by action name to a private handler that
 * returns view and field settings, fetches paged document rows or exports them to Excel, counts
 * documents for the home panel, checks delete permission, or deletes or unlinks documents. Each
 * handler reads its parameters from the request's data map and works through a DocumentViewDAO
 * built per call on the inherited dbm. Each handler returns a CommandResponse holding a result
 * map, and any exception is rethrown as a CommandException. The service method catches that
 * exception, logs it and turns it into a failed response.
 */
package com.galnevia.process.document;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.dao.DocumentViewDAO;
import com.galnevia.process.document.util.DocumentExportExcel;
import com.galnevia.process.document.util.DocumentViewFilter;
import com.galnevia.process.document.vo.DelDocumentVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 类功能描述 ：文档视图 <br>
 */
public class DocumentViewService extends AbstractService {
	/**
	 * Shared by all instances; service uses it only to log the message of a failed command.
	 */
	private static ILogger log = LoggerManager.getInstance().create(DocumentViewService.class.getName());
	/**
	 * Any action name not listed raises a CommandException, which the catch below turns into a
	 * response with failFlag set and the message as retMsg. Callers therefore get a failure
	 * response rather than an exception, but only for CommandException.
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		CommandResponse rResponse = new CommandResponse();
		String sAction = rRequest.getActionName();
		// One DAO per request; getDocumentViewData reads getRowTotal from this same instance after
		// its query.
		DocumentViewDAO dao = new DocumentViewDAO(dbm);
		try{
			if("getDocumentViewFiled".equals(sAction)){//获取文档视图筛选视图
				return getDocumentViewFiled(command, dao);
			}else if("getDocumentViewData".equals(sAction)){//获取文档视图数据
				return getDocumentViewData(command, dao);
			}else if("getDocumentViewData4Panel".equals(sAction)){//获取文档视图数据(首页数据面板)
				return getDocumentViewData4Panel(command, dao);
			}else if("isDelDocument".equals(sAction)){//判断是否有删除文档权限
				return isDelDocument(command, dao);
			}else if("delDocument".equals(sAction)){//删除文档
				return delDocument(command, dao);
			}else{
				throw new CommandException(sAction+"命令不存在") ;
			}
		}catch(CommandException ex){
			log.error("[message]:"+ex.getMessage());
			rResponse.setFailFlag(true);
			rResponse.setRetMsg(ex.getMessage());
			return rResponse;
		}
	}
	/**
	 * 获取文档视图筛选视图
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getDocumentViewFiled(Command command,
			DocumentViewDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		try {
			int displayFlag = 0;//非title的listview在标题行弹出右键需要的参数 

			// A user ID that is not numeric throws NumberFormatException, which the catch below
			// rewraps as a CommandException.
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID());// 获取登录用户id
			HashMap map = rRequest.getData();
			HashMap resultMap = new HashMap();// 返回的数据
			int objectId = Integer.parseInt(map.get("objectID").toString());
			// getWorkitem returns null for an entity whose features are not published, so the
			// explicit throw gives the caller a readable message.
			WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectId);//获取实体的视图、字段，如果未发布实体会返回null
			if(workitem == null){
				throw new Exception("请确保您所关联的实体新特性已经发布！");
			}
			//获取传递过来的工作项筛选ID
			String filterID = (String) map.get("viewFilter");	
			//获取具体的哪个页面需要哪个视图
			String pageName = (String)map.get("pageName");
			//是否加载菜单数据
			boolean bIsMobile = false;
			// The loadmenudata key must be present, because toString on a missing value throws.
			// Only the value "1" sets bIsMobile, which is passed to both getViewFilter and
			// getViewFilterList.
			if("1".equals(map.get("loadmenudata").toString())){
				bIsMobile = true;	
			}
			String viewName = "";
			// allDoc resolves the view from the user's chosen filter, relPage uses the fixed
			// relation view, and any other page, including a null pageName, uses the list view.
			if("allDoc".equals(pageName)){//全部
				viewName = EntityUtils.getViewFilter(objectId,iUserID,dbm,filterID,bIsMobile,false);
			}else if("relPage".equals(pageName)){//文档关联
				viewName = "relview";
			}else{//我的实体
				viewName = "listview";
			}
			WorkitemView WIView = workitem.getView(viewName);
			List fieldList2 = WIView.getFieldList();
			UserFilter filter = new UserFilter();
			// Returns every saved filter for this user and entity, together with the one last
			// used, so the page can preselect it.
			List userFiltersAll = filter.getUserFiltersAll(dbm,iUserID,objectId);
			String lastFilter = filter.getLastFilter(dbm,iUserID,objectId);
			Hashtable htField = workitem.getField();
			
			resultMap.put("fieldList", fieldList2);
			resultMap.put("lastFilter", lastFilter);
			resultMap.put("userFilters", userFiltersAll);
			resultMap.put("viewFilterList", EntityUtils.getViewFilterList(objectId,dbm, bIsMobile,false));//列出一个实体此时可选的视图
			resultMap.put("viewFilter", viewName);
			// displayFlag is fixed at 0 here; per its comment it is a parameter for the header
			// right-click menu of a non-title list view.
			resultMap.put("displayFlag", displayFlag);
			resultMap.put("fieldConfig",htField);
			
			
			EntityComponentManager manager = new EntityComponentManager();
			// When no component is registered for the entity ID, objIcon becomes an empty string
			// instead of null.
			EntityComponent component = manager.getEntity(map.get("objectID").toString());//获取实体选项卡打开时图标
			resultMap.put("objIcon", component == null?"":component.getOpenIcon());
			TreeViewRunDAO treeViewDao = new TreeViewRunDAO(dbm);
			List viewList=treeViewDao.getTreeViewList4Relation(objectId);
			resultMap.put("treeViewList", viewList);
			rResponse.setData(resultMap);
			return rResponse;
		}catch(Exception ex){
			ex.printStackTrace();
			// String concatenation turns a null message into the text "null"; for example, a bare
			// NullPointerException reaches the client as "null".
			throw new CommandException(""+ex.getMessage());
		}
	}
	/**
	 * 获取文档视图数据
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getDocumentViewData(Command command,
			DocumentViewDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		HashMap m = rRequest.getData();
		try{		
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID());//获取登录用户id
			// fromType, exportExcel, pageName, sortName, sortDir, pageNo, pageSize and objectID
			// are all read with toString or parseInt, so a missing key fails the whole request.
			String  fromType      = m.get("fromType").toString();//判断是工作面板的哪个过来的
			HashMap treeMap = (HashMap)m.get("treeMap");
			// Without a tree selection, a map with an empty treeViewID is passed so the DAO always
			// receives a treeMap.
			if(treeMap==null){
				treeMap = new HashMap();
				treeMap.put("treeViewID", "");//未传视图树时使用空的视图树ID
			}
			String exportExcelFlag = m.get("exportExcel").toString();//是否导出excel判断
			String pageName = m.get("pageName").toString();
			String fileName = "";//导出excel名称
			List resultList = new ArrayList();//返回的list
			
			int rowNums = 0;
			
			String sortName=m.get("sortName").toString();
			String sortDir=m.get("sortDir").toString();
			
			int pageno=Integer.parseInt(m.get("pageNo").toString());
			int pagesize=Integer.parseInt(m.get("pageSize").toString());
			
			int objectId = Integer.parseInt(m.get("objectID").toString());
			//工程实体数据中某一个具体的实体打开时设置参数
			String projectID = m.get("projectID")==null?"":m.get("projectID").toString();
			//获取page页面中搜索框中值htSearchCondition
			Hashtable  htSearchCondition = (Hashtable)m.get("searchCondition");
			Hashtable  htSearchToSE= (Hashtable)m.get("searchToSE");
			//获取工作项实体的字段 视图
			WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectId);
			//获取传递过来的工作项筛选ID
			String filterID = (String) m.get("viewFilter");
			//没有从首页过来
			String viewName = "";
			// The view is chosen in order: relPage gives relview, then newWork or any page other
			// than allDoc gives listview, and only allDoc gets a filter-based view. For example,
			// pageName allDoc with fromType newWork still yields listview.
			if("relPage".equals(pageName)){
				viewName = "relview";
			}else if("newWork".equals(fromType)||!("allDoc".equals(pageName))){
				viewName="listview";
			}
			else{		
				viewName=EntityUtils.getViewFilter(objectId,iUserID,dbm,filterID,false,false);
			}
			WorkitemView WIView = workitem.getView(viewName);
			Hashtable htField = workitem.getField();
			//用户排序
			WIView.setEntityid(objectId);
			String fieldName = EntityUtils.getSortField(WIView,sortName);
			String orderRule = EntityUtils.getSortRule(WIView, sortDir);
			//处理筛选匹配场景下的条件
			Hashtable htSearchByFilterCondition = new Hashtable();
			String isWorkPanel = "";
			if(m.get("isWorkPanel")!=null){
				 isWorkPanel = m.get("isWorkPanel").toString();
			}
			// The nowOpen, repository and project pages skip saved-filter conditions, so
			// htSearchByFilterCondition stays empty for them.
			if(!"nowOpen".equals(pageName)&&!"repository".equals(pageName)&&!"project".equals(pageName)){
			//获取用户已经选择的筛选数据
			String  searchByFilterid =(String) m.get("searchByFilterid");
			//获取用户的筛选框数据
			UserFilter userFilter = new UserFilter();
			// searchByFilterid must parse as an integer. A positive ID is stored as the user's
			// last opened filter only when the request does not come from a home-panel path
			// (newWork, isWorkPanel or workPanelDocCount).
			if(Integer.parseInt(searchByFilterid)>0&&!"newWork".equals(fromType)&&!"isWorkPanel".equals(isWorkPanel)&&!"workPanelDocCount".equals(fromType)){//从首页过来的不用更改筛选是最后打开的
				userFilter.lastaccessedUserFilter(dbm,iUserID, objectId,searchByFilterid);//设置最后打开的筛选
			}
				DocumentViewFilter documentViewFilter=new DocumentViewFilter(dbm);
				// Writes the saved filter's conditions into htSearchByFilterCondition in place,
				// and that map is then passed to the DAO.
				documentViewFilter.getSearchByFilterWhereSql(htSearchByFilterCondition, htSearchToSE,searchByFilterid, iUserID, objectId,projectID,pageName);//修改 htSearchByFilterCondition
				
			}
			//查询相关的拼接字符串
			String sqlCondition  = "";
			if("relPage".equals(pageName)){//文档关联时获取查询条件
				DocumentViewFilter documentViewFilter=new DocumentViewFilter();
				sqlCondition=documentViewFilter.getRelationCondition(m,dbm);
				if("exportExcel".equals(exportExcelFlag)){
					resultList =  dao.exportDocumentViewData(WIView, pageno, pagesize, fieldName,orderRule, htField, htSearchByFilterCondition,htSearchCondition,iUserID,sqlCondition,htSearchToSE,pageName);
					//生成excel文件
					String rootPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
					String excelPath = rootPath + "/workItem";
					DocumentExportExcel exportExcel = new DocumentExportExcel();
					fileName = exportExcel.exportExcel(resultList, excelPath, workitem,viewName);
				}
				else{
					resultList =  dao.getDocumentViewData(WIView, pageno, pagesize, fieldName,orderRule, htField, htSearchByFilterCondition,htSearchCondition,iUserID,sqlCondition,htSearchToSE,treeMap,pageName);
				}
			}else{
				//实现导出excel
				if("exportExcel".equals(exportExcelFlag)){
					resultList =  dao.exportDocumentViewData(WIView, pageno, pagesize, fieldName,orderRule, htField, htSearchByFilterCondition,htSearchCondition,iUserID,sqlCondition,htSearchToSE,pageName);
					//生成excel文件
					String rootPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
					String excelPath = rootPath + "/workItem";
					DocumentExportExcel exportExcel = new DocumentExportExcel();
					fileName = exportExcel.exportExcel(resultList, excelPath, workitem,viewName);
				}else if("workPanelDocCount".equals(fromType)){//我的工作面板文档工作项数字统计
					resultList =  dao.getDocumentViewData(WIView, pageno, pagesize, fieldName,orderRule, htField, htSearchByFilterCondition,htSearchCondition,iUserID,sqlCondition,htSearchToSE,treeMap,fromType);
				}else if("newWork".equals(fromType)&&"workPanelNewDocCount".equals(isWorkPanel)){
					resultList = dao.getDocumentViewData(WIView, pageno, pagesize, fieldName,orderRule, htField, htSearchByFilterCondition,htSearchCondition,iUserID,sqlCondition,htSearchToSE,treeMap,isWorkPanel);					
				}
				else{
					resultList =  dao.getDocumentViewData(WIView, pageno, pagesize, fieldName,orderRule, htField, htSearchByFilterCondition,htSearchCondition,iUserID,sqlCondition,htSearchToSE,treeMap,pageName);
				}
			}
			HashMap resultMap = new HashMap();//返回的数据
			// An export returns only the file name. A normal query returns the rows plus the total
			// that the DAO recorded during getDocumentViewData.
			if("exportExcel".equals(exportExcelFlag)){
				resultMap.put("fileName", fileName);				
			}else{
				resultMap.put("workViewListData", resultList);
			    resultMap.put("rowTotal", dao.getRowTotal());
			}
		    rResponse.setData(resultMap);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new CommandException(""+ex.getMessage());
		}
		return rResponse;
	}
	/**
	 * 获取文档视图数据(首页数据面板)
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getDocumentViewData4Panel(Command command,
			DocumentViewDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		HashMap m = rRequest.getData();
		try{		
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID());//获取登录用户id
			String  fromType      = m.get("fromType").toString();//判断是工作面板的哪个过来的
			String pageName = m.get("pageName").toString();
			int start = 0;
			int objectId = Integer.parseInt(m.get("objectID").toString());
			//获取page页面中搜索框中值
			Hashtable  htSearchCondition = (Hashtable)m.get("searchCondition");
			Hashtable  htSearchToSE= (Hashtable)m.get("searchToSE");
			//处理筛选匹配场景下的条件
			Hashtable htSearchByFilterCondition = new Hashtable();
			//获取用户已经选择的筛选数据
			String  searchByFilterid =(String) m.get("searchByFilterid");
			DocumentViewFilter documentViewFilter=new DocumentViewFilter(dbm);
			documentViewFilter.getSearchByFilterWhereSql(htSearchByFilterCondition, htSearchToSE,searchByFilterid, iUserID, objectId,"",pageName);//修改 htSearchByFilterCondition
			String whereSql  = "";
			//增加是否新的我实体条件
			if("newWork".equalsIgnoreCase(fromType)){//我的工作面板文档工作项数字统计
				String sql=" and not exists (select 1 from entity_newwork_doc b where b.objectid="+objectId+" and a.docid=b.objectinstanceid and b.userid="+iUserID+")";
				whereSql=sql+ " and a.creator!="+iUserID;//自己创建的不算
			}
			// Only a count is returned; it is sent back as rowTotal with no rows.
			int count = dao.getDocumentViewData4Panel(objectId, htSearchByFilterCondition,htSearchCondition,iUserID,whereSql);
			HashMap resultMap = new HashMap();//返回的数据
			resultMap.put("rowTotal", count);				
		    rResponse.setData(resultMap);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new CommandException(""+ex.getMessage());
		}
		return rResponse;
	}
	
	/**
	 * 判断是否有删除文档权限
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse isDelDocument(Command command, DocumentViewDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		try {
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID()); 
			HashMap map = rRequest.getData();
			String documentID = (String)map.get("documentID");//文档id	
			// The permission result is returned unchanged under the key vo.
			DelDocumentVO vo = dao.isDelDocument(documentID, iUserID,map.get("pageName").toString());
			HashMap resultMap = new HashMap();// 返回的数据
			resultMap.put("vo", vo);
			rResponse.setData(resultMap);
			return rResponse;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new CommandException(""+ex.getMessage());
		}
	}
	/**
	 * 删除文档操作
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse delDocument(Command command, DocumentViewDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		// Created before the try block so that the catch can pass it to the operation record as
		// well; only the relPage path with mainEntityID "9" fills it in.
		ObjectOperationRecordVO vo = new ObjectOperationRecordVO();
		ObjectOperationRecordProcess optRecord = new ObjectOperationRecordProcess();
		try {
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID());
			HashMap m = rRequest.getData();
			String enableDocumentIDs = (String)m.get("enableDocumentIDs");//文档id
			String pageName = (String)m.get("pageName");
			String returnVal = ""; 
			// On the relation page the documents are unlinked from the main entity instance rather
			// than deleted.
			if("relPage".equals(pageName)){//文档关联（解除关联）

				String mainEntityID = m.get("mainEntityID").toString();
				String mainEntityInstanceID = m.get("mainEntityInstanseID").toString();
				// Only main entity 9 gets an operation log entry with type 23, which records the
				// main instance, the user and the IP address.
				if("9".equals(mainEntityID)){//项目.任务关联文档记录操作日志
					vo.setEntityID(Integer.parseInt(mainEntityID));
					List entityInstanceIDs =  new ArrayList();
					entityInstanceIDs.add(mainEntityInstanceID);
					vo.setEntityInstanceID(entityInstanceIDs);
					vo.setOprIP(rRequest.getUserInfo().getIPAddr());
					vo.setOprType(23);
					vo.setOprUser(Integer.parseInt(rRequest.getUserInfo().getUserID()));
				}
				String relationID = m.get("relationID").toString();
				DocTask docTask = new DocTask(dbm);
				//关联关系
				EntityRelationManageDAO entLationSave = new EntityRelationManageDAO();
				// enableDocumentIDs is a comma-separated list; the statements returned by delnm
				// run as one batch when the list is non-null.
				String[] ids = enableDocumentIDs.split(",");
				List list3 = docTask.delnm(ids, mainEntityInstanceID, relationID);
				
				if(list3 != null){
					dbm.executeBatch(list3);
				}
				for(int i=0;i<ids.length;i++){
					// IDs are parsed with Integer.valueOf, so a non-numeric relationID,
					// mainEntityID or instance ID throws partway through the loop, after earlier
					// links have already been removed.
					entLationSave.delIRs(dbm, Integer.valueOf(relationID), Integer.valueOf(mainEntityID), Integer.valueOf(mainEntityInstanceID), ids[i]);//删除关联关系
				}
				returnVal = "true";
			}else{//删除文档操作：只删当前用户有删除权限的文档
				// The requested IDs are narrowed to those the user may delete; if none remain, the
				// request fails with "no permission" and nothing is deleted.
				enableDocumentIDs = dao.isDelDocument(enableDocumentIDs, iUserID, pageName).getEnableDocumentID();
				if (enableDocumentIDs.length() == 0) {
					throw new CommandException("无此权限");
				}
				// The documents are deleted first, and then the statements from DocTask.del run as
				// a batch when the list is non-null.
				returnVal = dao.delDocument(enableDocumentIDs);  
				DocTask DocTask = new DocTask(dbm);
				List list = DocTask.del(enableDocumentIDs);     
				if(list != null){
					dbm.executeBatch(list);
				}              
			}
			HashMap resultMap = new HashMap();//返回的数据
			resultMap.put("returnVal", returnVal);
			// The operation record runs on success and again in the catch, in both cases with the
			// VO that was filled only on the relPage path for entity 9.
			optRecord.doProcess(dbm, vo, rResponse);
			rResponse.setData(resultMap);
			return rResponse;
		}catch(Exception ex){
			ex.printStackTrace();
			optRecord.doProcess(dbm, vo, rResponse);
			throw new CommandException(""+ex.getMessage());
		}
	}
}
