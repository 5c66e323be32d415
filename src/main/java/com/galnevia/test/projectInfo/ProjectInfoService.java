/*
 * Runs one project-info command against the inherited dbm. The action name selects add, query or
 * update; each uses a new ProjectInfoDAO fed from the request data map under "info" or
 * "projectID". Outcomes, including caught exceptions, come back in the CommandResponse as a
 * message and a fail flag.
 */
package com.galnevia.test.projectInfo;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.test.projectInfo.dao.ProjectInfoDAO;
import com.galnevia.test.projectInfo.vo.ProjectInfo;

import java.util.HashMap;

public class ProjectInfoService extends AbstractService
{

	private static ILogger log = LoggerManager.getInstance().create(ProjectInfoService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException
	{

		// A command that is not a CommandRequest fails this cast outside the try, so the
		// ClassCastException reaches the caller instead of becoming a failed response.
		CommandRequest commandRequest = (CommandRequest) command;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = commandRequest.getActionName();

		HashMap hm = commandRequest.getData();

		try
		{
			if (actionName.equals("add"))
			{
				ProjectInfoDAO dao = new ProjectInfoDAO();
				int ret = dao.insert(dbm, (ProjectInfo) hm.get("info"));
				// Only -1 counts as failure here; SQL errors arrive as exceptions and end in the
				// catch below.
				if (ret == -1)
				{
					commandResponse.setRetMsg("项目信息添加失败");
					commandResponse.setFailFlag(true);
				}
				return commandResponse;

			}
			else if (actionName.equals("query"))
			{

				ProjectInfoDAO dao = new ProjectInfoDAO();
				// A missing projectID key unboxes null and throws NullPointerException, which is
				// reported through the catch.
				ProjectInfo pinfo = dao.query(dbm, (Integer) hm.get("projectID"));
				// The DAO returns null only after a non-SQL error while reading the row; an
				// unknown id yields an empty ProjectInfo that passes this check.
				if (pinfo == null)
				{
					commandResponse.setRetMsg("项目信息查询失败");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}

				HashMap h = new HashMap();
				h.put("info", pinfo);
				commandResponse.setData(h);
				return commandResponse;

			}
			else if (actionName.equals("update"))
			{

				ProjectInfoDAO dao = new ProjectInfoDAO();
				int ret = dao.update(dbm, (ProjectInfo) hm.get("info"));
				if (ret == -1)
				{
					commandResponse.setRetMsg("没有需要更新的数据库记录");
					commandResponse.setFailFlag(true);
				}
				return commandResponse;

			}
			else
			{
				commandResponse.setRetMsg("此命令不存在");
				commandResponse.setFailFlag(true);
			}
		}
		catch (Exception ex)
		{
			commandResponse.setRetMsg(ex.getMessage());
			commandResponse.setFailFlag(true);
		}

		return commandResponse;
	}

}
