/*
 * Dispatches a command on its action name to CalendarDAO calls that page through, soft-delete,
 * insert or rename calendars. It returns a CommandResponse that carries either result data or a
 * message with the fail flag set. Each branch builds a fresh DAO and uses the inherited dbm
 * connection, and an unknown action name returns an empty response. Any exception not caught
 * inside a branch is logged, and its message becomes the reply.
 */
package com.galnevia.process.system.workcalendar.calendar;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendar.dao.CalendarDAO;
import com.galnevia.process.system.workcalendar.calendar.vo.CalendarVO;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarService extends AbstractService{

	private static ILogger log = LoggerManager.getInstance().create(CalendarService.class.getName());

	public CommandResponse service(Command request) throws CommandException{

		CommandRequest cReq = (CommandRequest) request;
		CommandResponse cRes = new CommandResponse();

		String actionName = cReq.getActionName();
		HashMap _map = cReq.getData();

		try{
			// init DAO.
			CalendarDAO dao = new CalendarDAO();

			if (actionName.equals("getCalendar")){

				// Page size and current page arrive as strings; a missing or non-numeric value
				// throws here and is reported through the outer catch.
				int pageSize = Integer.parseInt((String)_map.get("pageSize"));
				int currPage = Integer.parseInt((String)_map.get("currentPage"));

				int total = dao.getTotalCount(dbm);
				ArrayList calendarList = dao.getCalendarTable(dbm,currPage,pageSize);
				HashMap map = new HashMap();
				map.put("calendarList",calendarList);
				map.put("financeCalendarList",calendarList);
				map.put("totalPage",String.valueOf(total));
				// getPageTotal is only set by getCalendarTable, so this read must stay after that
				// call; totalPage carries the record count, not a page count.
				map.put("newTotalPage",String.valueOf(dao.getPageTotal()));

				cRes.setData(map);

			} else if (actionName.equals("removeCalendar")){
			
				CalendarVO vo = (CalendarVO)_map.get("calendarVOToDel");
				
				try{
					dao.delCalendar(dbm,vo);
				} catch (Exception e){
					// The DAO's own message, including its refusal when live items exist, is
					// replaced by this fixed text.
					cRes.setRetMsg("日历表有数据，删除失败");
					cRes.setFailFlag(true);
				}				

			} else if (actionName.equals("insertCalendarTable")){

				// 获取VO
				CalendarVO  vo = (CalendarVO)_map.get("calendarTableVO");
								
				// 构造ID
				UIDGenerator uid = new UIDGenerator();
				// The new id is narrowed to int and set on the VO before the insert statement is
				// built from it.
				vo.setCalendarId((int)uid.getNewID(dbm,"calendarId"));

				// 调用DAO将对像放入插入到数据库中.
				try{
					int num = dao.insertCalendarTable(dbm,vo);
					cRes.setRetMsg("插入" + num + "条信息成功");
				} catch (Exception e){
					cRes.setRetMsg("角色信息插入失败");
					cRes.setFailFlag(true);
				}

			} else if (actionName.equals("updateCalendar")) {

				CalendarVO  vo = (CalendarVO)_map.get("calendarVO");

				try{
					int num = dao.updateCalendar(dbm,vo);
					cRes.setRetMsg("更新" + num + "条工作日历表信息成功");
				} catch (Exception e){
					cRes.setRetMsg("工作日历表信息更新失败");
					cRes.setFailFlag(true);
				}

			}

		}catch (Exception e){

			log.error("WorkCalendarService [message]" + e.getMessage() + " [String]" + e.toString());

			cRes.setRetMsg(e.getMessage());
			cRes.setFailFlag(true);
		}

		return cRes;
	}
}
