/*
 * Answers the "projectWeekViewMenuAction" command by returning all filters of the given user, as
 * "userFilters". An empty or unknown action, or any exception, sets the fail flag and puts a
 * message in the response.
 */
package com.galnevia.process.wbs.projectweekview;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;

import java.util.HashMap;

public class ProjectWeekViewMenuService extends AbstractService {

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap data = request.getData();

		// A null or empty action is rejected before any data is read.
		if (action == null || action.equals("")) {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {
			HashMap content = new HashMap();
			if (action.equals("projectWeekViewMenuAction")) {
				// userID must be present and numeric, or the resulting exception is turned into a
				// failed response.
				String userstr = data.get("userID").toString();
				int userID = Integer.parseInt(userstr);

				content.put("userFilters", new UserFilter().getUserFiltersAll(
						dbm, userID, 1));

				response.setData(content);
				response.setRetMsg("成功查询虚拟资源");
			} else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
