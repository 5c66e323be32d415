/*
 * Serves one page of the project week view for a user. It first resolves which filter to apply,
 * then stores that filter as the user's last accessed one. The full result list is loaded, cut
 * into pages of six, and returned with the page count, the current page and the user's filters. An
 * empty or unknown action, or any exception, produces a failed response.
 */
package com.galnevia.process.wbs.projectweekview;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.wbs.projectweekview.dao.ProjectWeekViewDAO;

import java.util.HashMap;
import java.util.Vector;

public class ProjectWeekViewService extends AbstractService {
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap data = request.getData();

		if (action == null || action.equals("")) {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {
			HashMap content = new HashMap();
			if (action.equals("projectWeekViewAction")) {
				String indic = (String) data.get("indic");// 标识
				String userstr = (String) data.get("userID");// 用户id
				String searchByFilterid = (String) data
						.get("searchByFilterid");// 虚拟资源ID

				UserFilter user_filter = new UserFilter();

				// The filter comes from the request first; if it is missing or "0", the user's
				// last accessed filter is used instead.
				if (searchByFilterid == null || searchByFilterid.equals("0")) {
					searchByFilterid = user_filter.getLastaccessedUserFilter(
							dbm, Integer.parseInt(userstr), 1);
				}

				if (searchByFilterid == null || searchByFilterid.equals("0")) {
					// If there is still no filter, this fixed id is used. The resolved value is
					// then saved as the user's last accessed filter.
					searchByFilterid = "371";
				}

				// 最近访问的虚拟资源
				user_filter.lastaccessedUserFilter(dbm, Integer
						.parseInt(userstr), 1, searchByFilterid);

				ProjectWeekViewDAO pwvdao = new ProjectWeekViewDAO();
				// Defaults to page 1 when no "pageno" is sent; the value is not checked against
				// the page count.
				int nowpage = 1;
				String nowpage_str = (String) data.get("pageno");
				if (nowpage_str != null) {
					nowpage = Integer.parseInt(nowpage_str);
				}

				int pageSize = 6;// 页面显示最大值
				Vector vt = pwvdao.getProjectWeekViewList(dbm, indic, Integer
						.parseInt(userstr), searchByFilterid);
				int member = vt.size();// 记录总数
				int pages = 1;// 页数
				// Rounds up: 12 records give 2 pages, 13 give (13-1)/6+1 = 3, and 0 records still
				// give 1 page.
				if (member % pageSize == 0 && member != 0) {
					pages = member / pageSize;
				} else {
					pages = (member - member % pageSize) / pageSize;
					pages++;
				}
				// The whole list is loaded first and only then reduced to the requested page.
				vt = pwvdao.getPage(vt, nowpage, pageSize);
				content.put("pjweekview", vt);// 当前页的项目周报视图
				content.put("allpage", String.valueOf(pages));// 总页数
				content.put("pageno", String.valueOf(nowpage));// 当前页码
				content.put("userFilters", user_filter.getUserFiltersAll(dbm,
						Integer.parseInt(userstr), 1));

				response.setData(content);
				response.setRetMsg("成功查询项目周报视图");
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
