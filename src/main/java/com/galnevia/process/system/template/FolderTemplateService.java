/*
 * Routes one command, by its action name, to one of seven private handlers for folder templates.
 * Each handler calls a FolderTemplateDao method and places the result in the response's data map.
 * A new DAO is built for every call from the inherited dbm and the caller's user id. Any exception
 * raised by a handler is caught and turned into an exception response. An action name that matches
 * no handler returns the response with no data set.
 */
package com.galnevia.process.system.template;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.template.dao.FolderTemplateDao;
import com.galnevia.process.system.template.vo.FolderTemplateVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderTemplateService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			FolderTemplateService.class.getName());
	public FolderTemplateService() {
	}

	

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		// The handlers fill this same response object and return it, so every path ends with this
		// one object.
		CommandResponse resp = new CommandResponse();
		
		CommandRequest request = (CommandRequest) cmd;
		
		String actionName = request.getActionName();
		String userID = request.getUserInfo().getUserID();
		HashMap retData = new HashMap();
		HashMap reqData = request.getData();
		// The DAO is bound to the requesting user's id and is not reused across calls.
		FolderTemplateDao dao = new FolderTemplateDao(dbm, userID);
		
		Object conn=null;
		try {
			// Each comparison calls equals on the literal, so a null action name matches nothing
			// and falls through to the empty response instead of throwing.
			if("saveFolderTemplate".equals(actionName)){
				return saveFolderTemplate(reqData, resp, userID, dao);
			}else if("getFolderTemplateList".equals(actionName)){
				return getFolderTemplateList(reqData, resp, userID, dao);
			}else if("searchFolderTemplate".equals(actionName)){
				return searchFolderTemplate(reqData, resp, userID, dao);
			}else if("getFolderTemplate".equals(actionName)){
				return getFolderTemplate(reqData, resp, userID, dao);
			}else if("delTemplate".equals(actionName)){
				return delTemplate(reqData, resp, userID, dao);
			}else if("doUse".equals(actionName)){
				return doUse(reqData, resp, userID, dao);
			}else if("useFolderTemplate".equals(actionName)){
				return useFolderTemplate(reqData, resp, userID, dao);
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
			retData.put("errorMsg", e);
			resp.setData(retData);
			resp.setIsException(true);
			resp.setErrorCode(e.getMessage());
			resp.setRetMsg(e.getMessage());

		}
		return resp;
	}




	private CommandResponse saveFolderTemplate(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		// reqData must hold a FolderTemplateVO under "vo"; saving returns an empty data map.
		dao.saveFolderTemplate((FolderTemplateVO)reqData.get("vo"));
		resp.setData(new HashMap());
		
		return resp;
	}




	private CommandResponse getFolderTemplateList(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		List folderTemplateList =dao.getFolderTemplateList();
		HashMap map=new HashMap();
		map.put("list", folderTemplateList);
		resp.setData(map);
		return resp;
	}
	
	
	private CommandResponse searchFolderTemplate(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		// sortName, sortDir, pageNo and pageSize must all be present, and pageNo and pageSize are
		// parsed as ints; for example "2" and "20" request page 2 with 20 rows, while "abc" raises
		// NumberFormatException.
		String sortName=reqData.get("sortName").toString();
		Map currentPage = dao.getSearchFolderTemplate(reqData.get("sortDir").toString(), sortName, Integer.parseInt(reqData.get("pageNo").toString()), Integer
				.parseInt(reqData.get("pageSize").toString()));
		List returnList = (List) currentPage.get("list");	
		// The total count is returned as text, not as a number.
		String count = currentPage.get("count").toString();	
		HashMap map=new HashMap();
		map.put("list", returnList);
		map.put("count", count);
		resp.setData(map);
		
		return resp;
	}
	
	private CommandResponse getFolderTemplate(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		FolderTemplateVO folderTemplateById =dao.getFolderTemplateById(reqData.get("id").toString());
		HashMap map=new HashMap();
		map.put("vo", folderTemplateById);
		resp.setData(map);
		return resp;
	}

	private CommandResponse delTemplate(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		dao.delTemplate(reqData.get("id").toString());
		resp.setData(new HashMap());
		
		return resp;
	}
	private CommandResponse doUse(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		
		// Takes the same "vo" entry as saveFolderTemplate but passes it to doCanUseFolderTemplate.
		dao.doCanUseFolderTemplate((FolderTemplateVO)reqData.get("vo"));
		resp.setData(new HashMap());
		
		return resp;
	}
	
	private CommandResponse useFolderTemplate(HashMap reqData,
			CommandResponse resp, String userID, FolderTemplateDao dao) throws Exception {
		
		// containerType, containerId and templateid are all required, and the DAO's result string
		// is handed back under "msg".
		String msg=dao.useTemplate(reqData.get("containerType").toString(),reqData.get("containerId").toString(),reqData.get("templateid").toString());
		HashMap map=new HashMap();
		map.put("msg", msg);
		resp.setData(map);
	
		return resp;
	}
}
