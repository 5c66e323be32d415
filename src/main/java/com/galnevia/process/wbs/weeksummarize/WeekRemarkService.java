/*
 * Handles the weekRemarkAction request. It optionally saves or updates a week's remark, then
 * normalises the requested dates to a whole week and returns that week's stored summary with a
 * flag saying whether the week lies in the future. All database work goes through WeekRemarkDAO
 * using the dbm inherited from AbstractService, and any exception becomes a failed response
 * carrying its message.
 */
package com.galnevia.process.wbs.weeksummarize;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.weeksummarize.dao.WeekRemarkDAO;

import java.util.HashMap;
import java.util.Hashtable;

public class WeekRemarkService extends AbstractService {

	/**
	 * 接收Action的请求路由给相应的方法处理
	 * 
	 * @param cmd
	 *            ，从Action传送过来的Command对象，其中包含活动名称和相关数据
	 * @return CommandResponse对象，表示实体服务返回的Response。Response中包含返回码，访问状态信息，返回消息和返回数据。
	 * @exception CommandException
	 *                ,如果服务处理失败，抛出此异常
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap hs = request.getData();
		if (actionName != null && !actionName.equals("")) {
			try {
				if (actionName.equals("weekRemarkAction")) {
					HashMap hm = new HashMap();

					String projectID = (String) hs.get("projectID");
					String wp = (String) hs.get("weekProgress");
					String rmark = (String) hs.get("remark");
					String save = (String) hs.get("event");
					// 从request中请求相应的参数信息。
					String startDate = (String) hs.get("startDate");
					String endDate = (String) hs.get("endDate");
					WeekRemarkDAO weekSumarizeDAO = new WeekRemarkDAO();

					// The event value is compared with both words separately, and any other value,
					// or none, skips writing and only reads. The write uses the dates as sent,
					// before they are normalised below.
					if (save != null) {
						if (save.equals("save")) {
							weekSumarizeDAO.saveWeekSumarize(projectID, dbm,
									rmark, startDate, endDate, wp);
						}
						if (save.equals("update")) {
							weekSumarizeDAO.updateWeekSumarize(projectID, dbm,
									rmark, startDate, wp);
						}
					}
					// delayDays must be present and must be an integer string, otherwise toString
					// or parseInt throws and the catch below reports a failure.
					String weekStartEndDate = weekSumarizeDAO
							.getWeekStartEndDate(startDate, endDate,
									Integer.parseInt(hs.get("delayDays")
											.toString()));
					// The DAO joins start and end with ']', so splitting "yyyy-MM-dd]yyyy-MM-dd"
					// gives the start at index 0 and the end at index 1.
					startDate = weekStartEndDate.split("]")[0];
					endDate = weekStartEndDate.split("]")[1];
					Hashtable weeksummarizeinfo = weekSumarizeDAO
							.getWeekSumarizeInfo(dbm, projectID, startDate);
					boolean afterNow = weekSumarizeDAO.afterNow(startDate);
					hm.put("startDate", startDate);
					hm.put("endDate", endDate);
					hm.put("afterNow", Boolean.valueOf(afterNow));
					hm.put("weeksumarizeinfo", weeksummarizeinfo);
					response.setData(hm);
					response.setRetMsg("成功查询虚拟资源");
				} else {
					// 如果actionName不是约定的请求就向response中返回失败信息
					response.setRetMsg("此命令不存在");
					response.setFailFlag(true);
				}
			} catch (Exception ex) {
				response.setRetMsg(ex.getMessage());
				response.setFailFlag(true);
			}
		} else {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
		}
		return response;
	}
}
