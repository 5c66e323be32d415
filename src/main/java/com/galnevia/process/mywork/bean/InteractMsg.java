/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative label when it falls on today's
 * date, and otherwise returns it unchanged.
 */
package com.galnevia.process.mywork.bean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InteractMsg {

	/**
	 * The input comes back as is when it is not today or when parsing fails; the stack trace is
	 * printed in that case. A time later today gives a negative difference, which is below one
	 * minute, so it also shows "刚刚".
	 */
	public static String formatTime(String intime) {
		String flag = intime;
		try {
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Date oDate = sdf.parse(intime);
			Date curDate = new Date();
			String cDate = sdf1.format(curDate);
			Calendar c = Calendar.getInstance();
			c.setTime(oDate);
			// Only the first ten characters, the date part, are compared with today's formatted
			// date.
			if (cDate.equals(intime.substring(0, 10))) {
				// 1、小于一分钟,显示“刚刚”
				int second = 1000;
				int minute = 60 * second;
				int hour = 60 * minute;
				int day = 24 * hour;
				// 时间差为毫秒
				long otc = curDate.getTime() - oDate.getTime();

				if (otc < minute) {
					flag = "刚刚";
				} else if (otc < hour) {
					// 2、小于一个小时，显示“？分钟之前”;
					flag = (otc / second / 60) + "分钟之前";
				} else if (otc >= hour && otc < day) {
					// 3、今天，显示“今天 时：分”;
					flag = "今天(" + c.get(Calendar.HOUR_OF_DAY) + ":" + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE)) + ")";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
}
