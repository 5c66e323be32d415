/*
 * Answers two request actions for reassigning work items. One returns a paged, sorted and filtered
 * listing built by ChangeWKAssigntoDAO, together with its row total. The other returns a table
 * mapping work item type ids to display names, taken from WorkitemConfiguration. Both results go
 * back in the response data map. Any exception raised inside the dispatch becomes a failure
 * response carrying the exception message.
 */
package com.galnevia.process.system.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tools.dao.ChangeWKAssigntoDAO;
import com.galnevia.process.system.tools.vo.ChangeWKAssigntoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 工作项修改分派人service
 */
public class ChangeWKAssigntoService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			ChangeWKAssigntoService.class.getName());
	/**
	 * Override from AbstractService
	 * 
	 * @param cmd
	 *            Command
	 * @return CommandResponse
	 */
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse rsp = new CommandResponse();
		String actionName = req.getActionName(); // 获取ActionName

		// A null or empty action name is rejected before the user ID or the data map is touched.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			rsp.setRetMsg("此命令不存在");
			rsp.setFailFlag(true);
			return rsp;
		}
		// The parsed value is discarded, so the call only makes a non-numeric user ID throw
		// NumberFormatException; because it sits before the try block, that exception leaves
		// service instead of becoming a failure response.
		Integer.parseInt(req.getUserInfo().getUserID());
		
		HashMap m = req.getData();
		try {
			
			if (actionName.equals("getChangeWKAssigntoListData")) {
				ChangeWKAssigntoDAO cwd = new ChangeWKAssigntoDAO(dbm);					
									
				// A missing sortName, sortDir, pageNo or pageSize key makes toString throw, and
				// the catch below turns that into a failure response.
				String sortName = m.get("sortName").toString();
				String sortDir = m.get("sortDir").toString();
				String p = m.get("pageNo").toString();
				String s = m.get("pageSize").toString();
				
				Vector v = cwd.getChangeWKAssigntoListData((ChangeWKAssigntoVO)m.get("vo"), Integer.parseInt(p),
						Integer.parseInt(s), sortName, sortDir);
				HashMap map = new HashMap();
				map.put("v", v);
				// The DAO sets its row total while running the list query, so this read must
				// follow getChangeWKAssigntoListData or it returns 0.
				map.put("rowTotal", cwd.getRowTotal());
				rsp.setData(map);
				return rsp;
				
			}else if (actionName.equals("getSearchChangeWKAssignto")) {

				return getSearchChangeWKAssignto(rsp, m);	
			}
			else {
				rsp.setRetMsg("此命令不存在");
				rsp.setFailFlag(true);
			}
		} catch (Exception e) {
			log.fatal(e.getMessage(), e);
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
		}

		return rsp;
	}

	
	/**
	 * 获取所有对象类别
	 * 
	 * @param rsp
	 * @param m
	 * @return
	 * @throws Exception
	 */
	private CommandResponse getSearchChangeWKAssignto(CommandResponse rsp, HashMap m)
			throws Exception {
		// Builds a Hashtable keyed by the work item id string, so each id appears once, and keeps
		// an id only when EntityUtils reports it as a work item object and not isWorkitem4vp; a
		// null display name would make Hashtable.put throw NullPointerException, which service
		// reports as a failure.
		HashMap map = new HashMap();
		WorkitemConfiguration workConfig = new WorkitemConfiguration();
		//获取所有对象
		List workitemList = workConfig.getWorkitemList();
		Hashtable workItemNames = new Hashtable();
		//遍历list：对象Id
		if (workitemList != null && workitemList.size() != 0) {
			for (int i = 0; i < workitemList.size(); i++) {
				String workitemId = workitemList.get(i).toString();					
				
				if (EntityUtils.isWorkitemObject(Integer.parseInt(workitemId))&&!EntityUtils.isWorkitem4vp(Integer.parseInt(workitemId))) {
					//取出对象名称
					String  displayname= workConfig.getWorkitem(
							Integer.parseInt(workitemId)).getDisplayname();
					//填充map：id|name
					workItemNames.put(workitemId, displayname);
				}
			}
		}
		//将map填充到rsp/返回
		map.put("workItemList", workItemNames);
		rsp.setData(map);
		return rsp;
	}

}
