/*
 * Serves the "new work" lists for a user (project, document and work-item) and marks items as
 * read, all chosen by the request's action name. Each list action asks NewWorkDAO for the user's
 * whole list, then cuts one page from it in memory using the 1-based page number and page size
 * sent in the request. Two actions can instead return only a count when the "isWorkPanel" flag
 * asks for it. The user id is parsed to an int and handed to the DAO as a string. Any exception
 * inside the dispatch is logged and turned into a failed response instead of being rethrown.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.NewWorkDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWorkService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
	        NewWorkService.class.getName());

	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest cmdReq = (CommandRequest) cmd;
		CommandResponse cmdRes = new CommandResponse();
		String actionName = cmdReq.getActionName();
		HashMap data = cmdReq.getData();
		// Parsing happens before the try block, so a non-numeric user id escapes as a
		// NumberFormatException rather than becoming a failure response.
		int userId = Integer.parseInt(cmdReq.getUserInfo().getUserID());
		cmdReq.getUserInfo();

		NewWorkDAO mwDAO = new NewWorkDAO();
		try {
			if (actionName.equals("getProjectNewWork")) {
				String objectId = data.get("objectID").toString();
				String pageNo = data.get("pageNoTemp").toString();
				String pageSize = data.get("pageSizeTemp").toString();
				// Despite the names, pageSizeInt is the 1-based first row of the page and
				// pageSizeDouble is its last row; for pageNo 2 and pageSize 10 they are 11 and 20,
				// so the loop below keeps indexes 10 to 19.
				int pageSizeInt = (Integer.parseInt(pageNo) - 1)
				        * Integer.parseInt(pageSize) + 1;
				int pageSizeDouble = Integer.parseInt(pageNo)
				        * Integer.parseInt(pageSize);
				List workViewListData = (List) data.get("workViewListData");

				List myWorkListData = mwDAO.getProjectNewWork(dbm, userId + "",
				        Integer.parseInt(objectId), workViewListData);
				List userPage = new ArrayList();
				if (myWorkListData != null && myWorkListData.size() != 0) {
					for (int i = 0; i < myWorkListData.size(); i++) {
						if (i < pageSizeInt - 1) {
							continue;
						}
						if (i >= pageSizeDouble) {
							continue;
						}
						userPage.add(myWorkListData.get(i));
					}
				}
				HashMap resultData = new HashMap();
				resultData.put("workViewListData", userPage);
				// rowTotal is the size of the whole list, not of the page, so the caller can work
				// out the page count.
				resultData.put("rowTotal", myWorkListData.size());
				resultData.put("displayFlag", "1");
				cmdRes.setData(resultData);
				return cmdRes;
			} else if (actionName.equals("getDocNewWork")) {
				String objectId = data.get("objectID").toString();
				String pageNo = data.get("pageNoTemp").toString();
				String pageSize = data.get("pageSizeTemp").toString();

				// 工作栏
				String isWorkPanel = "";
				if (data.get("isWorkPanel") != null)
					isWorkPanel = data.get("isWorkPanel").toString();

				List workViewListData = (List) data.get("workViewListData");
				// The count-only request returns here, before the page numbers are parsed and
				// before any list is fetched.
				if ("workPanelNewDocCount".equals(isWorkPanel)) {
					int docNum = mwDAO.getWorkPanelNewDocCount(dbm,
					        workViewListData, userId + "", objectId);
					HashMap resultData = new HashMap();
					// The count goes in as an int here, while the work-item count branch below
					// stores a String.
					resultData.put("rowTotal", docNum);
					cmdRes.setData(resultData);
					return cmdRes;
				}
				int pageSizeInt = (Integer.parseInt(pageNo) - 1)
				        * Integer.parseInt(pageSize) + 1;
				int pageSizeDouble = Integer.parseInt(pageNo)
				        * Integer.parseInt(pageSize);

				List myWorkListData = mwDAO.getDocNewWork(dbm, userId + "",
				        Integer.parseInt(objectId), workViewListData);

				List userPage = new ArrayList();
				if (myWorkListData != null && myWorkListData.size() != 0) {
					for (int i = 0; i < myWorkListData.size(); i++) {
						if (i < pageSizeInt - 1) {
							continue;
						}
						if (i >= pageSizeDouble) {
							continue;
						}
						userPage.add(myWorkListData.get(i));
					}
				}
				HashMap resultData = new HashMap();
				resultData.put("workViewListData", userPage);
				resultData.put("rowTotal", myWorkListData.size());
				resultData.put("displayFlag", "1");
				cmdRes.setData(resultData);

				return cmdRes;
			} else if (actionName.equals("getWorkItemNewWork")) {
				String objectId = data.get("objectID").toString();
				String pageNo = data.get("pageNoTemp").toString();
				String pageSize = data.get("pageSizeTemp").toString();
				// Unlike the document branch, the page numbers are parsed before the count check,
				// so the count request also needs numeric pageNoTemp and pageSizeTemp.
				int pageSizeInt = (Integer.parseInt(pageNo) - 1)
				        * Integer.parseInt(pageSize) + 1;
				int pageSizeDouble = Integer.parseInt(pageNo)
				        * Integer.parseInt(pageSize);

				String isWorkPanel = "";
				if (data.get("isWorkPanel") != null)
					isWorkPanel = data.get("isWorkPanel").toString();

				if ("workPanelEntityCount".equals(isWorkPanel)) {
					// The base SQL arrives in the request data as a StringBuffer and is passed
					// straight to the DAO.
					StringBuffer entityViewBaseSQL = (StringBuffer) data
					        .get("entityViewBaseSQL");
					int entityNum = mwDAO.getWorkPanelNewEntityCount(
					        entityViewBaseSQL, userId + "", dbm, objectId);
					HashMap resultData = new HashMap();
					resultData.put("rowTotal", String.valueOf(entityNum));
					cmdRes.setData(resultData);
					return cmdRes;
				}

				List workViewListData = (List) data.get("workViewListData");

				List myWorkListData = mwDAO.getWorkItemNewWork(dbm, userId + "",
				        Integer.parseInt(objectId), workViewListData);

				List userPage = new ArrayList();
				if (myWorkListData != null && myWorkListData.size() != 0) {
					for (int i = 0; i < myWorkListData.size(); i++) {
						if (i < pageSizeInt - 1) {
							continue;
						}
						if (i >= pageSizeDouble) {
							continue;
						}
						userPage.add(myWorkListData.get(i));
					}
				}
				HashMap resultData = new HashMap();
				resultData.put("workViewListData", userPage);
				resultData.put("rowTotal", myWorkListData.size());
				resultData.put("displayFlag", "1");
				cmdRes.setData(resultData);
				return cmdRes;
			}else if("doRead".equals(actionName)){
				// The "ids" value is passed to the DAO as the document id, next to the folder id.
				String folderId = (String)data.get("objectID");
				String docId = (String)data.get("ids");

				mwDAO.doRead(folderId, docId, dbm, userId+"");
				cmdRes.setData(new HashMap());
				return cmdRes;
			}
			else if("doNewWork".equals(actionName)){
				// The ids come in one of two pairs; when both pairs are present, objectID and
				// workItemID win over typeID and projectID.
				Map paramMap = (HashMap) data.get("paramMap");
				String folderId = "";
				String docId = "";
				if (paramMap.containsKey("objectID") && paramMap.containsKey("workItemID")) {
					folderId = paramMap.get("objectID").toString();
					docId = paramMap.get("workItemID").toString();
				} else if (paramMap.containsKey("typeID") && paramMap.containsKey("projectID")) {
					folderId = paramMap.get("typeID").toString();
					docId = paramMap.get("projectID").toString();
				}
				
				// The item is marked read only when both ids are non-blank; this branch sets no
				// data and ends at the final return below.
				if(folderId != null && folderId.trim().length() != 0
						&& docId != null && docId.trim().length() != 0)
					mwDAO.doRead(folderId, docId, dbm, userId + "");
			}
		} catch (Exception e) {
			// The exception message becomes the response message, and the fail flag tells the
			// caller the action did not complete.
			log.error(e.getMessage(), e);
			cmdRes.setRetMsg(e.getMessage());
			cmdRes.setFailFlag(true);
		}
		return cmdRes;
	}
}
