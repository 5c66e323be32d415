/*
 * Handles the finance calendar actions of a command request by its action name: a page of fiscal
 * periods with suggested next values, all periods, soft-deleting every period, or inserting a new
 * batch. Each branch builds its own FinanceCalendarDAO and hands it the inherited dbm. Deletes and
 * inserts reload ParameterManager and then write a business log entry. Any exception is logged and
 * becomes a failed response that carries its message, and an unknown action returns an empty
 * response.
 */
package com.galnevia.process.system.financecalendar;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.financecalendar.dao.FinanceCalendarDAO;
import com.galnevia.process.system.financecalendar.vo.FinanceCalendarVO;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FinanceCalendarService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(FinanceCalendarService.class.getName());

	@Override
	public CommandResponse service(Command c) throws CommandException {
		CommandRequest request = (CommandRequest) c;

		CommandResponse response = new CommandResponse();

		String strActionName = request.getActionName();
		HashMap data = request.getData();
		try {
			// 获取财务日历
			if (strActionName.equals("getFinanceCalendar")) {
				// Both paging values arrive as strings, so a missing or non-numeric value throws,
				// and the generic catch turns that into a failed response.
				int pageSize = Integer.parseInt((String) data.get("pageSize"));
				int currentPage = Integer.parseInt((String) data.get("currentPage"));

				FinanceCalendarDAO dao = new FinanceCalendarDAO();
				List financeCalendarList = dao.getFinanceCalendar(dbm, currentPage, pageSize);
				// Holds the count of non-deleted rows, not a number of pages, though it is sent
				// under the key totalPage.
				int totalPage = dao.getTotalAvaliableCount(dbm);
				HashMap hashMap = new HashMap<String, String>();

				hashMap.put("financeCalendarList", financeCalendarList);
				hashMap.put("totalPage", String.valueOf(totalPage));

				String tempStartDate = "";
				String tempEndDate = "";
				String currentDate = DateUtil.convertDateToString(new Date());
				// The year is the text before the first '-', and the day part is the text before
				// the first space; if either character is absent, indexOf gives -1 and substring
				// throws.
				int firstIndex = currentDate.indexOf("-");
				int secondaryIndex = currentDate.indexOf(" ");
				String currentYear = currentDate.substring(0, firstIndex);
				String startDate = currentDate.substring(0, secondaryIndex);

				// getMaxFiscalYear returns 0 when its query fails, and then the current year is
				// suggested; otherwise the suggestion is the next year after the stored one, so 7
				// gives "8".
				if (dao.getMaxFiscalYear(dbm) == 0) {
					hashMap.put("maxFiscalYear", currentYear);
				}
				else {
					hashMap.put("maxFiscalYear", String.valueOf((dao.getMaxFiscalYear(dbm) + 1)));
				}

				if (dao.getMaxDate(dbm) != null) {
					Date maxDate = DateUtil.convertStringToDate("yyyy-MM-dd", dao.getMaxDate(dbm));
					Calendar c1 = Calendar.getInstance();
					c1.setTime(maxDate);

					// Suggests the day after the latest end date. Calendar months are 0-based,
					// hence the +1, and no zero padding is added, so the 31st of December rolls
					// into the next year as month 1, day 1.
					c1.add(Calendar.DAY_OF_YEAR, 1);
					hashMap.put("maxDate", c1.get(Calendar.YEAR) + "-" + ((c1.get(Calendar.MONTH) + 1)) + "-" + c1.get(Calendar.DAY_OF_MONTH));
				}
				else {
					hashMap.put("maxDate", startDate);
				}

				response.setData(hashMap);
				return response;
			}

			// 获取会计名称
			if (strActionName.equals("getFiscalName")) {
				// 返回数据
				FinanceCalendarDAO dao = new FinanceCalendarDAO();
				// Unlike the paged branch, this count also includes soft-deleted rows.
				List financeCalendarList = dao.getAllFinanceCalendar(dbm);
				int totalPage = dao.getTotalCount(dbm);

				HashMap hashMap = new HashMap<String, String>();
				hashMap.put("financeCalendarList", financeCalendarList);
				hashMap.put("totalPage", String.valueOf(totalPage));

				response.setData(hashMap);
				return response;
			}

			// 删除会计日历
			if (strActionName.equals("removeFinanceCalendar")) {
				FinanceCalendarDAO dao = new FinanceCalendarDAO();
				// Every row is flagged deleted first, so the ParameterManager reload that follows
				// sees the change before the log entry is written.
				dao.delFinanceCalendar(dbm);
				//重新加载ParameterManager的参数
				ParameterManager.reload();
				BizLogger.getInstance().info(
						"系统管理",
						"系统配置",
						"删除财务日历：" + "删除所有的财务日历",
						request.getUserInfo(), dbm);
				return response;
			}

			// 新建会计日历
			if (strActionName.equals("insertFinanceCalendar")) {
				List financeCalendarListToInsert = (List) data.get("financeCalendarListToInsert");
				FinanceCalendarDAO dao = new FinanceCalendarDAO();
				String maxDate = dao.getMaxDate(dbm);
				// Only the first element is checked against existing data; an empty list throws
				// here and ends in a failed response.
				FinanceCalendarVO financeCalendarVO = (FinanceCalendarVO) financeCalendarListToInsert.get(0);
				Date startDate = null;
				Date endDate = null;
				if (maxDate != null) {
					try {
						endDate = DateUtil.convertStringToDate("yyyy-MM-dd", maxDate);
						startDate = DateUtil.convertStringToDate("yyyy-MM-dd", financeCalendarVO.getStartDate());
					}
					catch (Exception e) {
						log.error("FinanceCalendar [message]" + e.getMessage() + " [String]" + e.toString());
						response.setRetMsg("日期格式不正确，不能生成");
						response.setFailFlag(true);
						return response;
					}

					// The new start date must be strictly after the latest existing end date, so
					// an equal date is rejected too.
					if (!startDate.after(endDate)) {
						response.setRetMsg("生成的最小日期比已有的日期小，不能生成");
						response.setFailFlag(true);
						return response;
					}
				}

				int maxFiscalYear = dao.getMaxFiscalYear(dbm);
				// The fiscal year must also exceed the stored maximum; when that lookup yields 0,
				// any positive year passes.
				if (maxFiscalYear >= financeCalendarVO.getFiscalYear()) {
					response.setRetMsg("生成的财年比已有的财年小，不能生成");
					response.setFailFlag(true);
					return response;
				}
				String iFiscalyear = financeCalendarVO.getStartDate();
				// insertBatch wraps failures in a RuntimeException, which the generic catch turns
				// into a failed response, so the reload and the log entry run only after a
				// successful insert.
				dao.insertBatch(dbm, financeCalendarListToInsert);
				//重新加载ParameterManager的参数
				ParameterManager.reload();
				String newValue = financeCalendarVO.getStartDate();
				BizLogger.getInstance().info(
						"系统管理",
						"系统配置",
						"增加财务日历：" + newValue,
						request.getUserInfo(), dbm);
				return response;
			}
		}
		catch (SQLException e) {
			log.error("FinanceCalendar [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
		catch (Exception e) {
			log.error("FinanceCalendar [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
		return response;
	}

}
