/*
 * Computes working minutes for parts of a task span. It scales clock minutes by hoursofday/24 and
 * asks the project calendar list, loaded at construction, whether a day works fully, half or not
 * at all.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.Tools;

import java.util.Date;
import java.util.List;

public class VPTaskTime implements ITaskTime {
	private Tools pcal;
	private List pcalList;
	private double hoursofday;//每天工作小时数

	public VPTaskTime(double hoursofday, DBManager dbm, long parententid) {
		this.hoursofday = hoursofday;
		init(dbm, parententid);
	}

	public void init(DBManager dbm, long parententid) {
		pcal = new Tools();
		//取得项目对应的日历集合
		pcalList = pcal.getCalList(dbm, parententid);
	}

	public long getOneDayTime(Date firstday, Date lastday) {
		// The result is truncated only after dividing, so 7.5 hours is kept whole. With 8 hours, one
		// full day (86,400,000 ms) gives 8*86400000/1440000 = 480 working minutes.
		return (long) (hoursofday * (lastday.getTime() - firstday.getTime())
				/ (60 * 1000 * 24));
	}

	public long getFirstDayTime(Date firstday) {
		// Starting at 12:00 with 8 hours gives 8*720/24 = 240 minutes, or 0 on a day with no
		// hours.
		return (long) ((getDayTime(firstday) > 0 ? hoursofday : 0)
				* (60 * 24 - firstday.getHours() * 60 - firstday.getMinutes()) / 24);
	}

	public long getLastDayTime(Date lastday) {
		// For 23:59:59 at 8 hours: 8*1439/24 truncates to 479, and the nonzero seconds add 1,
		// giving 480.
		return (long) ((getDayTime(lastday) > 0 ? hoursofday : 0)
				* (lastday.getHours() * 60 + lastday.getMinutes()) / 24)
				+ (lastday.getSeconds() > 0 ? 1 : 0);
	}

	//按日历中的日期类型取当天的工作时长
	public long getDayTime(Date date) {
		int daytype = pcal.getWorkDayFromCalendar(pcalList, date);
		// The cast comes before halving, so 7.5 hours gives 7/2 = 3 for types 3 and 4.
		if (daytype == 1)
			return 0;
		else if (daytype == -1 || daytype == 2)
			return (long) hoursofday;
		else if (daytype == 3 || daytype == 4)
			return (long) hoursofday / 2;
		else
			return (long) hoursofday;
	}

}
