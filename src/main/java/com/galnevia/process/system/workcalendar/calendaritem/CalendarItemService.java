/*
 * Dispatches workday calendar item requests on the command's action name to list, remove, insert
 * or update items through CalendarItemDAO and dbm. Before an insert or update, the item's
 * yyyy-MM-dd dates are compared with existing items, and any period that touches or overlaps one
 * is rejected. Each successful change is written to BizLogger. Failures set the fail flag and a
 * message on the response instead of throwing, and an unrecognized action returns the response
 * untouched.
 */
package com.galnevia.process.system.workcalendar.calendaritem;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workcalendar.calendaritem.dao.CalendarItemDAO;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description: 工作日历表计划Service.</p>
 */
public class CalendarItemService extends AbstractService{

	private static ILogger log = LoggerManager.getInstance().create(CalendarItemService.class.getName());

	/**
	 * Each branch returns early on its own failure; other exceptions, such as non-numeric paging
	 * values or a missing VO, reach the outer catch, which puts their message into the response.
	 */
	public CommandResponse service(Command request) throws CommandException{

		CommandRequest cReq = (CommandRequest) request;
		CommandResponse cRes = new CommandResponse();

		String actionName = cReq.getActionName();
		HashMap map = cReq.getData();

		try{
			// init DAO.
			CalendarItemDAO dao = new CalendarItemDAO();

			// Calendaritem
			if (actionName.equals("getCalendarItem")){

				int pageSize = Integer.parseInt((String)map.get("pageSize"));
				int currPage = Integer.parseInt((String)map.get("currentPage"));

				// The total counts all items, while the list holds only the requested page,
				// published under two keys.
				int total = dao.getTotalCount(dbm);
				ArrayList calendarItemList = dao.getCalendarItem(dbm,currPage,pageSize);
				HashMap _map = new HashMap();
				_map.put("calendarItemList",calendarItemList);
				_map.put("financeCalendarList",calendarItemList);
				_map.put("totalPage",String.valueOf(total));
				cRes.setData(_map);

			} else if (actionName.equals("removeCalendarItem")){

				CalendarItemVO vo = (CalendarItemVO)map.get("calendarItemVOToDel");
				// The dates are read before deleting so the business log can still describe the
				// removed item.
				String dateTime= dbm.executeQueryString("select startdate,enddate from cfg_calendaritem where itemid='"+vo.getItemId()+"'");

				// A failed delete returns at once, so nothing reaches the business log.
				try{
					dao.delCalendarItem(dbm,vo);
				} catch (Exception e){
					cRes.setRetMsg("角色信息删除失败");
					cRes.setFailFlag(true);
					return cRes;
				}
				// 写入业务日志.
				BizLogger.getInstance().info("系统管理", "系统配置", "删除工作日历：" + dateTime,cReq.getUserInfo(),dbm);

			} else if (actionName.equals("insertCalendarItem")){

				// 获取VO
				CalendarItemVO  vo = (CalendarItemVO)map.get("calendarItemVOToInsert");

				// 构造ID
				UIDGenerator uid = new UIDGenerator();
				// The id is set before the overlap check and stays on the VO even if the insert is
				// rejected.
				vo.setItemId(uid.getNewID(dbm,"calendaritemId"));
				
				// 获取已有的日历项
				List allItem = dao.getAllCalendarItem(dbm,vo);
				
				// 检查新插入行的数据是否合理.
				if(! this.checkDate(vo,allItem)){
					cRes.setRetMsg("插入的时间段有重叠");
					cRes.setFailFlag(true);
					return cRes;
				}

				try{
					dao.insertCalendarItem(dbm,vo);
				} catch (Exception e){
					cRes.setRetMsg("角色信息插入失败");
					cRes.setFailFlag(true);
					return cRes;
				}
				// 写入业务日志.
				String dateTime= vo.getStartDate()+ "--"+vo.getEndDate();
				BizLogger.getInstance().info("系统管理", "系统配置", "增加工作日历：" + dateTime ,cReq.getUserInfo(),dbm);

			}	else if (actionName.equals("updateWorkCalendar")) {

				CalendarItemVO vo = (CalendarItemVO)map.get("calendarItemVOToUpdate");

				try{
					// 获取需要比较的日历项，检查时间段是否重叠
					List partItem = dao.getPartCalendarItemVO(dbm,vo);

					if( ! this.checkDate(vo,partItem)){
						cRes.setRetMsg("更新的时间段有重叠");
						cRes.setFailFlag(true);
						return cRes;
					}

					dao.updateCalendarItem(dbm,vo);
				} catch (Exception e){
					cRes.setRetMsg("工作日历表信息插入失败");
					cRes.setFailFlag(true);
					return cRes;
				}

				// 写入业务日志.
				String dateTime= vo.getStartDate()+ "--"+vo.getEndDate();
				BizLogger.getInstance().info("系统管理", "系统配置", "修改工作日历：" + dateTime ,cReq.getUserInfo(),dbm);
			}

		} catch (Exception e){
			log.error("WorkCalendarService [message]" + e.getMessage() + " [String]" + e.toString());
			cRes.setRetMsg(e.getMessage());
			cRes.setFailFlag(true);
		}
		return cRes;
	}

	/**
	 * Returns false if the VO's own dates do not parse or at the first listed item that overlaps
	 * it, and true for an empty list. An existing item whose dates fail to parse is logged and
	 * skipped, so it never blocks.
	 */
	private boolean checkDate(CalendarItemVO vo,List itemList){
		Date start=null,end=null,new_start=null,new_end =null;
		try{
			 start = DateUtil.convertStringToDate("yyyy-MM-dd",vo.getStartDate());
			 end = DateUtil.convertStringToDate("yyyy-MM-dd",vo.getEndDate());
		}catch(ParseException e){
			log.info(e.toString());
			return false;
		}
		for(int i=0;i<itemList.size();i++){
			try{
				CalendarItemVO new_vo = (CalendarItemVO)itemList.get(i);
				new_start = DateUtil.convertStringToDate("yyyy-MM-dd",new_vo.getStartDate());
				new_end = DateUtil.convertStringToDate("yyyy-MM-dd",new_vo.getEndDate());

				boolean flag = this.isDataBlankRight(start,end,new_start,new_end);
				if(flag){
					continue;
				}else{
					return false;
				}
			}catch(Exception e){
				log.info(e.toString());
			}
		}
		return true;
	}
	/**
	 * 比较两个时间段是否有空隙
	 * @param b1 时间段1的开始日期
	 * @param e1 时间段1的结束日期
	 * @param b2 时间段2的开始日期
	 * @param e2 时间段2的结束日期
	 * @return 是否存在空隙
	 */
	private boolean isDataBlankRight(Date b1,Date e1,
												Date b2,Date e2
												){
		// Periods count as separate only if one ends strictly before the other begins, so a shared
		// end day is an overlap: days 5 to 10 against days 10 to 12 fail both tests (5 is not
		// after 12, 10 is not before 10) and give false.
		if(b1.after(e2)||e1.before(b2)){
			return true;
		}
		return false;

	}
}
