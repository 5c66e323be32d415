/*
 * Dispatches document store commands by action name: creating, updating and deleting stores,
 * listing the stores a user can see, searching user groups by name, and counting stores with a
 * given name. Each handler reads its inputs from the request data map and builds a new DocStoreDAO
 * over the inherited dbm. Where there is a result, the handler wraps it in a fresh map set as the
 * response data. Only the list action is preceded by a permission check. Exceptions from any
 * handler become an error response, and an unknown action returns an empty one.
 */
package com.galnevia.process.document.docstore.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.docstore.dao.DocStoreDAO;
import com.galnevia.process.document.docstore.model.DocStore;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.report.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 文档库管理
 */
public class DocStoreManageService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		request.getUserInfo();
		String actionName = request.getActionName();
		HashMap paramMap = request.getData();
		HashMap map = new HashMap();
		try {
			if (actionName.equals("addDocStore")) {
				addDocStore(paramMap, response);
			} else if (actionName.equals("updateDocStore")) {
				updateDocStore(paramMap, response);
			} else if (actionName.equals("delDocStores")) {
				delDocStores(paramMap, response);
			} else if (actionName.equals("loadDocStores")) {
				// The check must run before loading: if it throws, the catch below reports the
				// error and the stores are never loaded.
				accessCheck(2);
				loadDocStores(paramMap, response);
			} else if (actionName.equals("loadUserGroups")) {
				loadUserGroups(paramMap, response);
			} else if (actionName.equals("getStoreCountByName")) {
				getStoreCountByName(paramMap, response);
			}
		} catch (Exception e) {
			map.put("errorMsg", e);
			response.setData(map);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
		}
		return response;
	}

	private int accessCheck(int pmId) throws CommandException {
		// Combines the inherited display flag with the requested permission id, for example 2 for
		// the list action.
		int s = getDisplayFlag();
		return ServiceUtils.accessCheck(s, pmId);
	}

	/**
	 * 根据文档库名称和ID查询该名称文档库在数据库中存在的数量(新增时为全部，修改时为除自身外)
	 * @param paramMap
	 * @param response
	 */
	private void getStoreCountByName(HashMap paramMap, CommandResponse response) {
		String name = (String) paramMap.get("name");
		// Per the Javadoc, the DAO uses the id to leave out the store being edited. A missing id
		// fails on Integer unboxing and is reported as an error.
		int id = (Integer) paramMap.get("id");
		DocStoreDAO dao = new DocStoreDAO();
		int count = dao.getStoreCountByName(dbm,id, name);
		HashMap map = new HashMap();
		map.put("res",count);
		response.setData(map);
	}

	/**
	 * 添加文档库
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void addDocStore(HashMap paramMap, CommandResponse response) {
		DocStore store = (DocStore) paramMap.get("store");
		DocStoreDAO dao = new DocStoreDAO();
		dao.addStore(dbm, store);
		HashMap map = new HashMap();
		// The store object given to addStore is sent back as is, so the caller sees whatever state
		// it holds after the DAO call.
		map.put("store", store);
		response.setData(map);
	}

	/**
	 * 更新文档库
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void updateDocStore(HashMap paramMap, CommandResponse response) {
		DocStore store = (DocStore) paramMap.get("store");
		DocStoreDAO dao = new DocStoreDAO();
		dao.updateStore(dbm, store);
	}

	/**
	 * 删除多个文档库
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void delDocStores(HashMap paramMap, CommandResponse response) {
		String ids = (String) paramMap.get("ids");
		String userId = (String) paramMap.get("userId");
		DocStoreDAO dao = new DocStoreDAO();
		// ids arrives as a single String, not a list, and the DAO receives it together with the
		// acting userId and a false flag.
		dao.delStores(dbm,userId, ids, false);
	}

	/**
	 * 加载多个文档库
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void loadDocStores(HashMap paramMap, CommandResponse response) {
		String userId = (String) paramMap.get("userId");
		Object idsObj = paramMap.get("ids");
		String ids = null;
		// ids and name are optional; when either is absent it stays null and null is passed on to
		// the DAO.
		if(idsObj!=null){
			ids = (String) idsObj;
		}
		Object nameObj = paramMap.get("name");
		String name = null;
		if(nameObj!=null){
			name = (String) nameObj;
		}
		String filterObj = (String) paramMap.get("filter");
		// filter is required. A null or non-numeric string makes Integer.valueOf throw
		// NumberFormatException, which service turns into an error response, while "3" becomes 3.
		int filter = Integer.valueOf(filterObj);
		DocStoreDAO dao = new DocStoreDAO();
		List stores = dao.loadUserStores(dbm,userId, ids, name, filter);
		HashMap map = new HashMap();
		map.put("stores", stores);
		response.setData(map);
	}

	/**
	 * 按名称加载用户组
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void loadUserGroups(HashMap paramMap, CommandResponse response) {
		Object nameObj = paramMap.get("name");
		String name = null;
		if(nameObj!=null){
			name = (String) nameObj;
		}
		DocStoreDAO dao = new DocStoreDAO();
		// Group results come back as a JSONArray and are stored under groups without conversion.
		JSONArray groups = dao.loadUserGroups(dbm,name);
		HashMap map = new HashMap();
		map.put("groups", groups);
		response.setData(map);
	}
}
