/*
 * Handles the command actions for saved user filters and delegates every database step to
 * UserFilter through the inherited dbm. Mutating actions (del, cpublish, addpublish, csub, sub)
 * first change rows and then return refreshed lists, with "method" naming the view to show. Read
 * actions return userFilters, userFiltersSub, userFilter or userpanel entries. Any exception
 * becomes a failed response carrying the exception message.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserFilterService extends AbstractService {

	// 日志实例
	private static ILogger log = LoggerManager.getInstance().create(
			UserFilterService.class.getName());

	public UserFilterService() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnevia.business.service.AbstractService#service(com.galnevia
	 * .command.Command)
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest cmdRequest = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String strActionName = cmdRequest.getActionName();
		HashMap inData = cmdRequest.getData();

		try {
			
			HashMap hm=new HashMap();
			
			UserFilter uf=new UserFilter();
			// Publication and subscription rows are deleted before the filters. Rewriting
			// strActionName then makes the next block run in the same call and return the
			// refreshed lists.
			if (strActionName.equals("del")) {
				
				
				String ids = (String) inData.get("ids");
				uf.delUserFiltersPublish(dbm, ids, Integer.parseInt(inData.get("userid").toString()));
				uf.delUserFilters(dbm, ids);
				strActionName="getUserFilters";
				hm.put("method", "getUserFilters");
			}
			if (strActionName.equals("getUserFilters")) {
				
				
				int userid =
					 Integer.parseInt(
								inData.get("userid")
										.toString());
				int objecttype =
					 Integer.parseInt(
								inData.get("objecttype")
										.toString());
				List userFilter = uf.getUserFiltersA(dbm,userid, objecttype);
				hm.put("userFiltersSub", uf.getUserFiltersSub(dbm,userid, objecttype));
				hm.put("userFilters", userFilter);
				response.setData(hm);
				return response;
			}
			// startsWith means any action name beginning with initupdate loads the filter whose id
			// is in "id".
			if (strActionName.startsWith("initupdate")) {
				
				int userFilterId =
					 Integer.parseInt(
								inData.get("id")
										.toString());
				hm
					.put("userFilter", uf.getUserFilter(dbm,userFilterId));
				response.setData(hm);
				return response;
			}
			// Unpublishing also removes every user's subscriptions to those filters, as done in
			// delUserFiltersPublish.
			if (strActionName.equals("cpublish")) {
				int userid =
					 Integer.parseInt(
								inData.get("userid")
										.toString());
				int objecttype =
					 Integer.parseInt(
								inData.get("objecttype")
										.toString());
				String ids = (String) inData.get("ids");
				uf.delUserFiltersPublish(dbm, ids,userid);
				strActionName="getUserFilters";
				hm.put("method", "getUserFilters");
				
				List userFilter = uf.getUserFiltersA(dbm,userid, objecttype);
				hm.put("userFilters", userFilter);
				hm.put("userFiltersSub", uf.getUserFiltersSub(dbm,userid, objecttype));
				response.setData(hm);
				return response;
			}
			if (strActionName.equals("addpublish")) {
				int userid =
					 Integer.parseInt(
								inData.get("userid")
										.toString());
				int objecttype =
					 Integer.parseInt(
								inData.get("objecttype")
										.toString());
				// Here ids must be an ArrayList of ids, whereas del, cpublish and csub expect a
				// comma-separated String.
				ArrayList ids = (ArrayList) inData.get("ids");
				uf.addUserFilterPublish(dbm, userid, objecttype, ids);
				strActionName="getUserFilters";
				hm.put("method", "getUserFilters");
				List userFilter = uf.getUserFiltersA(dbm,userid, objecttype);
				hm.put("userFiltersSub", uf.getUserFiltersSub(dbm,userid, objecttype));
				hm.put("userFilters", userFilter);
				
				response.setData(hm);
				return response;
			}
			if (strActionName.equals("getUserFiltersSub")) {
				int userid =
					 Integer.parseInt(
								inData.get("userid")
										.toString());
				int objecttype =
					 Integer.parseInt(
								inData.get("objecttype")
										.toString());
				String sort = (String) inData.get("sort");
				UserSort userSort = new UserSort();
				// A blank request sort falls back to the sort saved in the user's panel. That
				// value still passes through toOrderBy, and a rejected sort ends in the
				// failed-response catch below.
				Userpanel userpanel = userSort.getUserpanelByObjtype(dbm,"-100",userid,sort,"grid");
				if(sort==null||sort.trim().equals(""))
					sort=userpanel.getSort(); 
				List userFiltersSub = uf.getOtherUserFiltersSub(dbm,userid, objecttype,sort);
				hm.put("userpanel", userpanel);
				hm.put("userFiltersSub", userFiltersSub);
				response.setData(hm);
				return response;
			}
			if (strActionName.equals("csub")) {
				int userid =
					 Integer.parseInt(
								inData.get("userid")
										.toString());
				int objecttype =
					 Integer.parseInt(
								inData.get("objecttype")
										.toString());
				String ids = (String) inData.get("ids");
				uf.delUserFiltersSub(dbm, ids,userid);
				strActionName="getUserFilters";
				hm.put("method", "getUserFilters");
				
				List userFilter = uf.getUserFiltersA(dbm,userid, objecttype);
				hm.put("userFilters", userFilter);
				hm.put("userFiltersSub", uf.getUserFiltersSub(dbm,userid, objecttype));
				response.setData(hm);
				return response;
			}
			if (strActionName.equals("sub")) {
				int userid =
					 Integer.parseInt(
								inData.get("userid")
										.toString());
				int objecttype =
					 Integer.parseInt(
								inData.get("objecttype")
										.toString());
				// After subscribing, the list of other users' unsubscribed publications is
				// returned again, so the newly subscribed filters drop out of it.
				ArrayList ids = (ArrayList) inData.get("ids");
				uf.addUserFilterSub(dbm, userid, objecttype, ids);
				
				String sort = (String) inData.get("sort");
				UserSort userSort = new UserSort();
				Userpanel userpanel = userSort.getUserpanelByObjtype(dbm,"-100",userid,sort,"grid");
				if(sort==null||sort.trim().equals(""))
					sort=userpanel.getSort();  
				List userfiltersSub = uf.getOtherUserFiltersSub(dbm,userid, objecttype,sort);
				hm.put("method", "getUserFiltersSub");
				hm.put("userpanel",userpanel);
				hm.put("userFiltersSub", userfiltersSub);
				response.setData(hm);
				return response;
			}
			
			else {
				// Every action above returns on its own, so this branch is reached only for names
				// that matched no action.
				log.error("无效的动作名称[" + strActionName + "]");
				response.setRetMsg("无效的动作名称[" + strActionName + "]");
				response.setFailFlag(true);
			}

		} catch (Exception e) {
			// The message is logged, returned as retMsg and the fail flag is set, so callers never
			// receive the exception itself.
			log.error("SearchProjectService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

}
