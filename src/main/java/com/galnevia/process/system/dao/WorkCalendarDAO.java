/*
 * Keeps per-project working calendars in wbs_calendar in step with a list of CalendarItem objects,
 * using Oracle to_date and to_char to move dates as strings. Removal is always a soft delete:
 * delflag is set to 1 and the row is kept. A deleted date that comes back is revived by an update
 * instead of a new insert. Project -1 holds the system template, whose live rows are copied into
 * any project that has no calendar rows at all. saveCalendarItems runs that copy after each save.
 * It also reads the system work-time settings from cfg_system.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vo.CalendarItem;
import com.galnevia.process.system.workitem.dao.EntityDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkCalendarDAO {
	/**
	 * Log entries appear under EntityDAO's class name, not this class's.
	 */
	private static ILogger      log         = LoggerManager.getInstance()
	                                                           .create(
	                                                                   EntityDAO.class
	                                                                           .getName());

	/**
	 * Soft-deletes one date of one project. The item's date strings must be in yyyy-mm-dd and
	 * yyyy-mm-dd hh24:mi:ss form for to_date to accept them.
	 */
	private String genDelsql(CalendarItem item) {
		return "update wbs_calendar set delflag=1," + "modifyperson="
		+ item.getModifyperson() + ", modifydate=to_date('"
		+ item.getModifydateStr()
		+ "','yyyy-MM-dd HH24:mi:ss') where projectid="
		+ item.getProjectid() + " and caldate=to_date('"
		+ item.getCaldateStr() + "','yyyy-mm-dd')";

	}

	/**
	 * Revives the row and sets the item's work flag, matched by project and calendar date.
	 */
	private String genUpdatesql(CalendarItem item) {
		return "update wbs_calendar set delflag=0,workflag=" + item.getWorkflag() + ",modifyperson="
		+ item.getModifyperson() + ", modifydate=to_date('"
		+ item.getModifydateStr()
		+ "','yyyy-MM-dd HH24:mi:ss') where projectid="
		+ item.getProjectid() + " and caldate=to_date('"
		+ item.getCaldateStr() + "','yyyy-mm-dd')";
	}

	private String genInsersql(CalendarItem item) {
		return "insert into wbs_calendar(projectid "
		+ ",caldate,workflag "
		+ ",delflag,modifyperson,modifydate) values("
		+ item.getProjectid()
		+ ",to_date('"
		+ item.getCaldateStr()
		+ "','yyyy-MM-dd'),"
		+ item.getWorkflag()
		+ ","
		+ item.getDelflag()
		+ ","
		+ item.getModifyperson()
		+ ",to_date('"
		+ item.getModifydateStr() + "','yyyy-MM-dd HH24:mi:ss'))";
	}

	/**
	 * 保存工作日历信息
	 * @param db
	 * @param projectId
	 * @param calItems
	 */
	public void saveCalendarItems(DBManager db, int projectId,
			List calItems) {
		// Loads deleted rows as well, so a date that was removed earlier can be revived instead of
		// inserted a second time.
		List orgCalItems = getCalsByPID(db, projectId, true);
		List sqls = new ArrayList();
		// An empty new list soft-deletes every live stored date of the project.
		if (calItems.size() < 1) {
			for (int i = 0; i < orgCalItems.size(); i++) {
				CalendarItem orgCalItem = (CalendarItem) orgCalItems
						.get(i);
				if (orgCalItem.getDelflag() == 0) {
					sqls.add(this.genDelsql(orgCalItem));
				}
			}
		} else if (orgCalItems.size() < 1) {
			// With no stored rows at all, only items whose delflag is 0 are inserted.
			for (int i = 0; i < calItems.size(); i++) {
				CalendarItem item = (CalendarItem) calItems.get(i);

				if (item.getDelflag() == 0) {
					sqls.add(genInsersql(item));
				}
			}
		} else {
			for (int i = 0; i < calItems.size(); i++) {
				boolean exit = false;
				boolean deled = false;
				CalendarItem item = (CalendarItem) calItems.get(i);
				for (int j = 0; j < orgCalItems.size(); j++) {
					CalendarItem orgItem = (CalendarItem) orgCalItems
							.get(j);
					// Dates are matched by their long value. Example: stored A (live) and B
					// (live), new A with a changed work flag and new C. This gives an update for
					// A, an insert for C and, in the loop below, a delete for B.
					if (orgItem.getCaldateL() == item.getCaldateL()) {
						exit = true;
						// The accessed flag marks stored rows that are still wanted. These objects
						// were just loaded, so the flag starts clear on each call.
						orgItem.setAccessed(true);
						if (orgItem.getDelflag() == 1 || orgItem.getWorkflag() != item.getWorkflag()) {
							deled = true;
						}
						break;
					}
				}
				if (exit) {
					if (deled) {
						// update the table ,issue the delflag and the workflag
						sqls.add(this.genUpdatesql(item));
					}
				} else {
					// insert into the database
					sqls.add(this.genInsersql(item));
				}
			}
			// Any stored row that no new item matched gets a delete, including rows that are
			// already soft-deleted.
			for (int i = 0; i < orgCalItems.size(); i++) {
				CalendarItem orgCalItem = (CalendarItem) orgCalItems
						.get(i);
				if (!orgCalItem.isAccessed()) {
					sqls.add(this.genDelsql(orgCalItem));
				}
			}
		}
		try {
			db.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed batch is rethrown unchecked, and the template copy below is then skipped.
			throw new RuntimeException(e);
		}
		this.cloneSysCalForProjects(db);

	}

	/**
	 * 为新的项目添加默认的系统工作日历信息
	 * @param db
	 * @param projectId
	 */
	public void cloneSysCalForNewProject(DBManager db, int projectId) {
		List sqls = new ArrayList();

		sqls.add(this.genCloneSysCal2ProjectSql(projectId));
		try {
			db.executeBatch(sqls);
		} catch (Exception e) {
			// Failures are only printed; the caller gets no sign that the copy failed.
			e.printStackTrace();

		}

	}

	/**
	 * Copies only live template rows, keeping their work flags and original modify person and
	 * date.
	 */
	private String genCloneSysCal2ProjectSql(int projectId) {
		return "insert into wbs_calendar(projectid "
				+ ",caldate,workflag "
				+ ",delflag,modifyperson,modifydate) select "
				+ projectId
				+ ",wp.caldate,wp.workflag "
				+ ",wp.delflag,wp.modifyperson,wp.modifydate from wbs_calendar wp where wp.projectId=-1 and wp.delflag=0";
	}

	private void cloneSysCalForProjects(DBManager db) {

		// Picks projects with no wbs_calendar rows of any kind, so a project whose dates are all
		// soft-deleted is not refilled.
		String strSql = "select pj.projectID from pj_baseinfo pj "
				+ "where pj.projectID not in( select distinct(wc.projectID) from wbs_calendar wc)";
		Vector resultV = null;
		try {
			resultV = db.executeQueryVector3(strSql);
			List sqls = new ArrayList();
			Iterator it = resultV.iterator();
			while (it.hasNext()) {
				Hashtable result = (Hashtable) it.next();
				// Result keys are upper case, so the id is read under PROJECTID.
				sqls.add(genCloneSysCal2ProjectSql(Integer.valueOf(
						(String) result.get(("projectID".toUpperCase())))
						.intValue()));
			}
			if (sqls.size() > 0) {
				db.executeBatch(sqls);
			}
		} catch (Exception e1) {

			e1.printStackTrace();
		}

	}

	public List getCalsByPID(DBManager db, int projectId,
			boolean withDel) {
		// With withDel false, only live rows (delflag 0) are returned.
		String strSql = "select c.projectid ,to_char(caldate,'yyyy-mm-dd') caldatestr,c.workflag,c.delflag"
				+ ",c.modifyperson,to_char(c.modifydate,'yyyy-mm-dd hh24:mi:ss') modifydatestr from"
				+ " wbs_calendar c where c.projectId="
				+ projectId
				+ (withDel ? "" : " and c.delflag=0");
		List result = null;
		Vector resultV = null;
		try {
			resultV = db.executeQueryVector3(strSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		result = convert2CalItems(resultV);
		return result;
	}

	public HashMap getSystemConfig(DBManager db) {
		String strSql = "select startdayofweek,hoursOfday,hourOfweek,dayOfMonth from cfg_system";
		HashMap workDaySetting = new HashMap();
		Vector result = null;
		try {
			result = db.executeQueryVector3(strSql);
			Iterator it = result.iterator();
			// Each row overwrites the same four keys, so with several rows the last one wins; with
			// no rows the map is empty.
			while (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				workDaySetting.put("firstDay", ht.get(("startdayofweek"
						.toUpperCase())).toString());
				workDaySetting.put("hoursOfday", ht.get(("hoursOfday"
						.toUpperCase())).toString());
				workDaySetting.put("hoursOfweek", ht.get(("hourOfweek"
						.toUpperCase())).toString());
				workDaySetting.put("dayOfMonth", ht.get(("dayOfMonth"
						.toUpperCase())).toString());
			}
		} catch (Exception e) {
			// A missing column value throws here. The error is logged, and whatever keys were
			// already set are still returned.
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
		}
		return workDaySetting;
	}

	private CalendarItem convert2CalItem(Hashtable h) {
		CalendarItem item = new CalendarItem();
		// Reads columns by upper-case key and parses the number columns as ints; a missing column
		// throws.
		item.setProjectid(Integer
				.parseInt(h.get("projectid".toUpperCase()).toString()));

		item.setCaldate(String.valueOf(h.get("caldatestr".toUpperCase())
				.toString()));
		item.setWorkflag(Integer
				.parseInt((h.get("workflag".toUpperCase()).toString())));
		item.setDelflag(Integer
				.parseInt((h.get("delflag".toUpperCase()).toString())));
		item.setModifyperson(Integer
				.parseInt((h.get("modifyperson".toUpperCase()).toString())));
		item.setModifydate(String.valueOf(h.get("modifydatestr".toUpperCase())
				.toString()));
		return item;
	}

	private List convert2CalItems(Vector vv) {
		List result = new ArrayList();
		Vector resultV = vv;
		Iterator it = resultV.iterator();
		while (it.hasNext()) {
			Hashtable h = (Hashtable) it.next();
			result.add(convert2CalItem(h));
		}
		return result;
	}

}
