package com.galnevia.web.action.schedule;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import com.galnevia.WebTestCase;

/**
 * Scheduled plans kept in the database: tasks and plans are saved and published over HTTP, the
 * plan's cron trigger fires, and PlanExecuter runs its ScheduleTask classes and records the run.
 */
public class UTFScheduleActionTest extends WebTestCase {

	private static final String URL = "/schedule/uTFScheduleAction.do";

	public void testPublishedPlanFiresAndRecordsItsTasks() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		// an alert waiting in the message queue: MessageSendTask turns it into a board message
		long alertId = System.currentTimeMillis() % 100000000L;
		exec("insert into cfg_msgschedule(msgscheduleid,title,isuse,mailflag,timetriger,notifyrole,notifyrole1,notifyrole2,notifyrole3,notifyrole4,time1,time2,time3,time4,notifyday)"
				+ " select 21,'21',1,0,'1','0','0','0','0','0','0','0','0','0',0 from dual where not exists(select 1 from cfg_msgschedule where title='21')");
		exec("insert into pj_alert(alertid,title,remark,createdate,createuserid,relatedid,modulename,levelid,trigertype,projectid,status,contractid,resid,relateperson,objtype,objid)"
				+ " values(?,?,'请提交周报',sysdate - interval 1 hour,1,0,'报告',1,21,0,0,0,0,1,0,0)", alertId, "计划" + stamp);

		JSONObject r = JSONObject.fromObject(utf("method", "saveTask", "name", "消息" + stamp, "className", "com.galnevia.NoSuchTask"));
		assertFalse(r.getBoolean("successProperty"));
		assertEquals("非法的ScheduleTask实现类：com.galnevia.NoSuchTask", r.getString("message").trim());
		int msgTask = saveTask("消息" + stamp, "com.galnevia.process.scheduled.tasks.MessageSendTask");
		int dayTask = saveTask("提醒" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask");

		Date fire = new Date(System.currentTimeMillis() + 3000);
		String cron = new SimpleDateFormat("s m H d M").format(fire) + " ? " + new SimpleDateFormat("yyyy").format(fire);
		r = JSONObject.fromObject(utf("method", "savePlan", "name", "计划" + stamp, "triggerType", "5",
				"startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "cronTrigger[cronExpression]", cron,
				"tasks[]", String.valueOf(msgTask), "tasks[]", String.valueOf(dayTask)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		String planId = queryOne("select id from cfg_schedule_plan where name=?", "计划" + stamp);
		assertEquals("RELATED", queryOne("select state from cfg_schedule_task where id=?", msgTask));
		assertEquals("已关联状态不可编辑", JSONObject.fromObject(utf("method", "delTask", "id", String.valueOf(msgTask))).getString("message"));

		r = JSONObject.fromObject(utf("method", "publishPlan", "id", planId));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		assertEquals("PUBLISH", queryOne("select state from cfg_schedule_plan where id=?", planId));
		r = JSONObject.fromObject(utf("method", "publishPlan", "id", planId));
		assertEquals("已发布状态，不能发布", r.getString("message"));

		String fireEvent = null;
		for (int i = 0; i < 40 && fireEvent == null; i++) {
			Thread.sleep(150);
			fireEvent = queryOne("select id from obj_schedule_plan_event where planid=? and eventtype='FIRE' and endtime is not null", planId);
		}
		assertNotNull("the plan did not fire", fireEvent);
		assertEquals("SUCCESS", queryOne("select result from obj_schedule_plan_event where id=?", fireEvent));
		assertEquals("2", queryOne("select count(*) from obj_schedule_task where executionid=? and result='NORMAL'", fireEvent));
		assertEquals("1", queryOne("select count(*) from comm_msgboard where relatemsgid=? and title=?", alertId, "计划" + stamp));
		assertNull(queryOne("select alertid from pj_alert where alertid=?", alertId));

		// run it again at once from the event log
		String count = utf("method", "listPlanEvent", "node", "planIns_" + planId, "getCount", "true");
		assertTrue(count, Integer.parseInt(count.trim()) >= 2);
		r = JSONObject.fromObject(utf("method", "executePlan", "planEventId", fireEvent));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		assertEquals("EXECUTED", queryOne("select result from obj_schedule_plan_event where id=?", fireEvent));
		assertEquals("SUCCESS", queryOne("select result from obj_schedule_plan_event where planid=? and eventtype='EXECUTE'", planId));

		// a published plan is neither edited nor deleted; once unpublished it is
		r = JSONObject.fromObject(utf("method", "delPlan", "id", planId));
		assertEquals("已发布状态不可编辑", r.getString("message"));
		assertTrue(JSONObject.fromObject(utf("method", "unPublishPlan", "id", planId)).getBoolean("successProperty"));
		assertEquals("UNPUBLISH", queryOne("select state from cfg_schedule_plan where id=?", planId));
		assertTrue(JSONObject.fromObject(utf("method", "delPlan", "id", planId)).getBoolean("successProperty"));
		assertEquals("1", queryOne("select delflag from cfg_schedule_plan where id=?", planId));
		assertEquals("0", queryOne("select count(*) from cfg_schedule_plan_task where planid=?", planId));
		// its tasks, in no other plan, are free again
		r = JSONObject.fromObject(utf("method", "delTask", "id", String.valueOf(msgTask)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
	}

	/** A plan without tasks, or whose trigger has passed, is not published. */
	public void testPlanThatCannotRunIsNotPublished() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		JSONObject r = JSONObject.fromObject(utf("method", "savePlan", "name", " ", "triggerType", "5"));
		assertEquals("请输入任务名称", r.getString("message"));
		r = JSONObject.fromObject(utf("method", "savePlan", "name", "空" + stamp, "triggerType", "5",
				"startTime", "2020-01-01 00:00:00", "cronTrigger[cronExpression]", "0 0 0 1 1 ? 2021"));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		String planId = queryOne("select id from cfg_schedule_plan where name=?", "空" + stamp);
		r = JSONObject.fromObject(utf("method", "publishPlan", "id", planId));
		assertEquals("没有可执行的任务", r.getString("message"));

		int task = saveTask("提醒" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask");
		r = JSONObject.fromObject(utf("method", "savePlan", "id", planId, "name", "空" + stamp, "triggerType", "5",
				"startTime", "2020-01-01 00:00:00", "cronTrigger[cronExpression]", "0 0 0 1 1 ? 2021", "tasks[]", String.valueOf(task)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		r = JSONObject.fromObject(utf("method", "publishPlan", "id", planId));
		assertEquals("触发器已过期。", r.getString("message"));
		assertEquals("UNPUBLISH", queryOne("select state from cfg_schedule_plan where id=?", planId));
	}

	/** Weekly and monthly triggers are stored with their rule and scheduled. */
	public void testWeeklyAndMonthlyPlansArePublished() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		int task = saveTask("提醒" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JSONObject r = JSONObject.fromObject(utf("method", "savePlan", "name", "周" + stamp, "triggerType", "3", "startTime", now,
				"weekTrigger[fireDays][]", "2", "weekTrigger[fireDays][]", "4", "tasks[]", String.valueOf(task)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		r = JSONObject.fromObject(utf("method", "savePlan", "name", "月" + stamp, "triggerType", "4", "startTime", now,
				"monthTrigger[month][]", "1", "monthTrigger[month][]", "7", "monthTrigger[dayType]", "2",
				"monthTrigger[dayOfWeek]", "2", "monthTrigger[weekIndexOfMonth]", "1", "tasks[]", String.valueOf(task)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		r = JSONObject.fromObject(utf("method", "savePlan", "name", "错" + stamp, "triggerType", "4", "startTime", now,
				"monthTrigger[month][]", "1", "monthTrigger[dayType]", "5"));
		assertEquals("参数错误！请选择按月中的日配置还是按月中的星期配置", r.getString("message"));

		String week = queryOne("select id from cfg_schedule_plan where name=?", "周" + stamp);
		String month = queryOne("select id from cfg_schedule_plan where name=?", "月" + stamp);
		assertEquals(",2,4,", queryOne("select daysofweek from cfg_schedule_trigger_week where id=?", week));
		assertEquals(",1,7,", queryOne("select months from cfg_schedule_trigger_month where id=?", month));
		for (String id : new String[] { week, month }) {
			r = JSONObject.fromObject(utf("method", "publishPlan", "id", id));
			assertTrue(r.toString(), r.getBoolean("successProperty"));
			assertEquals("NORMAL", queryOne("select state from obj_schedule_plan where id=?", id));
			assertTrue(JSONObject.fromObject(utf("method", "unPublishPlan", "id", id)).getBoolean("successProperty"));
			assertEquals("UNPUBLISH", queryOne("select state from obj_schedule_plan where id=?", id));
		}
	}

	/** An edited rule is the one published: a weekly plan that ended in 2020 runs once its end is moved to 2099. */
	public void testEditedRuleIsTheOnePublished() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		String task = String.valueOf(saveTask("改" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask"));
		assertTrue(JSONObject.fromObject(utf("method", "savePlan", "name", "改" + stamp, "triggerType", "3", "startTime", "2020-01-01 08:00:00",
				"endTime", "2020-02-01 00:00:00", "weekTrigger[fireDays][]", "2", "tasks[]", task)).getBoolean("successProperty"));
		String planId = queryOne("select id from cfg_schedule_plan where name=?", "改" + stamp);
		assertTrue(JSONObject.fromObject(utf("method", "savePlan", "id", planId, "name", "改" + stamp, "triggerType", "3", "startTime", "2020-01-01 08:00:00",
				"endTime", "2099-02-01 00:00:00", "weekTrigger[fireDays][]", "2", "tasks[]", task)).getBoolean("successProperty"));
		// a save refused by the database (a name longer than the column) keeps the saved rule
		assertFalse(JSONObject.fromObject(utf("method", "savePlan", "id", planId, "name", String.format("%300s", "x").replace(" ", "x"), "triggerType", "3", "startTime", "2020-01-01 08:00:00",
				"endTime", "2099-02-01 00:00:00", "weekTrigger[fireDays][]", "4", "tasks[]", task)).getBoolean("successProperty"));
		JSONObject r = JSONObject.fromObject(utf("method", "publishPlan", "id", planId));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		assertEquals("NORMAL", queryOne("select state from obj_schedule_plan where id=?", planId));
		assertTrue(JSONObject.fromObject(utf("method", "unPublishPlan", "id", planId)).getBoolean("successProperty"));
	}

	/** A plan's event count in the tree names the events its list shows: the start-up republication is in neither. */
	public void testEventCountLeavesOutTheRepublication() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		int task = saveTask("计数" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask");
		JSONObject r = JSONObject.fromObject(utf("method", "savePlan", "name", "计数" + stamp, "triggerType", "5",
				"startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "cronTrigger[cronExpression]", "0 0 0 1 1 ? 2099",
				"tasks[]", String.valueOf(task)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		String planId = queryOne("select id from cfg_schedule_plan where name=?", "计数" + stamp);
		assertTrue(JSONObject.fromObject(utf("method", "publishPlan", "id", planId)).getBoolean("successProperty"));
		exec("insert into obj_schedule_plan_event(id,planid,eventtype,starttime,endtime,result,remark)"
				+ " values(?,?,'REPUBLISH',sysdate,sysdate,'SUCCESS','服务器启动，初始化定时器')", 900000000L + Long.parseLong(planId), planId);

		String list = utf("method", "listPlanEvent", "node", "planIns_" + planId);
		assertFalse(list, list.contains("REPUBLISH") || list.contains("初始化"));
		// the list groups the events by day
		assertEquals(list, String.valueOf(list.split("\"nodeType\":\"PlanEvent\"", -1).length - 1),
				utf("method", "listPlanEvent", "node", "planIns_" + planId, "getCount", "true").trim());
		assertTrue(JSONObject.fromObject(utf("method", "unPublishPlan", "id", planId)).getBoolean("successProperty"));
	}

	/** The project count task of a plan writes each project's earned value for today's period: a cost of 300 booked today is its actual cost. */
	public void testProjectCountTaskWritesTheEarnedValue() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		long p = System.currentTimeMillis() % 100000000L + 700000000L;
		exec("insert into cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) select ?,year(sysdate),month(sysdate),'ev',"
				+ "curdate()-interval day(curdate())-1 day,last_day(curdate()),0 from dual where not exists(select 1 from cfg_fiscalyearpara where delflag=0 and startdate<=curdate() and enddate>=curdate())", p);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,planstartdate,planenddate,delflag)"
				+ " values(?,?,'挣值项目',1,0,?,1,1,curdate(),adddate(curdate(),60),0)", p, "E" + p, String.valueOf(p));
		exec("insert into feedetails(id,projectid,costsubject,money,occurdate,delflag) values(?,?,'2',300,sysdate,0)", p, p);
		int task = saveTask("汇总" + stamp, "com.galnevia.process.scheduled.tasks.ProjectAutoCountTask");
		Date fire = new Date(System.currentTimeMillis() + 3000);
		assertTrue(JSONObject.fromObject(utf("method", "savePlan", "name", "汇总" + stamp, "triggerType", "5", "startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"cronTrigger[cronExpression]", new SimpleDateFormat("s m H d M").format(fire) + " ? " + new SimpleDateFormat("yyyy").format(fire), "tasks[]", String.valueOf(task))).getBoolean("successProperty"));
		String planId = queryOne("select id from cfg_schedule_plan where name=?", "汇总" + stamp);
		try {
			assertTrue(JSONObject.fromObject(utf("method", "publishPlan", "id", planId)).getBoolean("successProperty"));
			String fired = null;
			for (int i = 0; i < 60 && fired == null; i++) {
				Thread.sleep(150);
				fired = queryOne("select id from obj_schedule_plan_event where planid=? and eventtype='FIRE' and endtime is not null", planId);
			}
			assertNotNull("the plan did not fire", fired);
			assertEquals("4", queryOne("select count(*) from rpt_projectev where projectid=?", p));
			assertEquals("300", queryOne("select cast(ac as decimal(10,0)) from rpt_projectev where projectid=? and evtype=0", p));
		} finally {
			utf("method", "unPublishPlan", "id", planId);
			exec("delete from rpt_projectev where projectid=?", p);
			exec("delete from feedetails where id=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
			exec("delete from cfg_fiscalyearpara where fiscalyearid=?", p);
		}
	}

	/** The plan and task lists, searched by name: a plan lists its own tasks; the search of published plans leaves an unpublished one out. */
	public void testPlanAndTaskLists() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		int a = saveTask("列表甲" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask");
		int b = saveTask("列表乙" + stamp, "com.galnevia.process.scheduled.tasks.DayNotifyTask");
		assertTrue(JSONObject.fromObject(utf("method", "savePlan", "name", "列表计划" + stamp, "triggerType", "5", "startTime", "2020-01-01 00:00:00",
				"cronTrigger[cronExpression]", "0 0 0 1 1 ? 2099", "tasks[]", String.valueOf(a))).getBoolean("successProperty"));
		String plan = queryOne("select id from cfg_schedule_plan where name=?", "列表计划" + stamp);

		JSONObject r = JSONObject.fromObject(utf("method", "getPlanList", "searchText", "列表计划" + stamp));
		assertEquals(r.toString(), 1, r.getInt("totalProperty"));
		assertEquals(plan, r.getJSONArray("root").getJSONObject(0).getString("id"));
		assertEquals(0, JSONObject.fromObject(utf("method", "getPlanList", "searchText", "列表计划" + stamp, "fromType", "search")).getInt("totalProperty"));
		r = JSONObject.fromObject(utf("method", "getTaskList", "searchText", stamp));
		assertEquals(r.toString(), 2, r.getInt("totalProperty"));
		String states = r.getJSONArray("root").getJSONObject(0).getInt("id") + ":" + r.getJSONArray("root").getJSONObject(0).getJSONObject("state").getString("name")
				+ " " + r.getJSONArray("root").getJSONObject(1).getInt("id") + ":" + r.getJSONArray("root").getJSONObject(1).getJSONObject("state").getString("name");
		assertTrue(states, states.contains(a + ":RELATED") && states.contains(b + ":FREE"));
		r = JSONObject.fromObject(utf("method", "getTaskListForPlan", "id", plan));
		assertEquals(r.toString(), 1, r.getInt("totalProperty"));
		assertEquals(a, r.getJSONArray("root").getJSONObject(0).getInt("id"));
		assertTrue(JSONObject.fromObject(utf("method", "delPlan", "id", plan)).getBoolean("successProperty"));
		utf("method", "delTask", "id", String.valueOf(a));
		utf("method", "delTask", "id", String.valueOf(b));
	}

	/** The plan screens send their requests in UTF-8. */
	private String utf(String... params) throws Exception {
		StringBuilder sb = new StringBuilder(URL);
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return get(sb.toString());
	}

	private int saveTask(String name, String className) throws Exception {
		JSONObject r = JSONObject.fromObject(utf("method", "saveTask", "name", name, "className", className));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		return r.getJSONObject("data").getInt("id");
	}
}
