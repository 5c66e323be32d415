/*
 * Builds the row data for entity list views by assembling SQL as strings, running it through
 * DBManager and turning each result row into WorkitemFormField objects. Each public list method
 * wraps a base select in an outer query, appends filter fragments from a column-to-condition
 * hashtable, queries, and keeps only the columns the view's field list names, plus fixed hidden
 * fields. The phase and milestone methods page their results and run a matching count query, which
 * stores the row and page totals in instance fields read back by the getters. The task tracking
 * method also loads missing parent tasks so the rows can be shown as a tree.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.task.dao.TaskPlanDAO;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * An instance keeps the totals from its last paged query, so two calls on one shared instance
 * overwrite each other's page counts.
 */
public class EntityListDao {

	// 页数
	private int pageTotal;
	// 行数
	private int rowTotla;

	/**
	 * Returns the value stored by the last paged call, or 0 if no paged call has finished on this
	 * instance.
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * Row count of the whole filtered result, not just the rows of the fetched page.
	 */
	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Ceiling division, e.g. 45 rows at 20 per page gives 45 % 20 = 5, so 2 + 1 = 3 pages, while
	 * 40 rows gives exactly 2; 0 rows gives 0 pages, and a pageSize of 0 throws
	 * ArithmeticException.
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		this.rowTotla = rowTotal;
		if (rowTotal % pageSize == 0) {
			pageTotal = rowTotal / pageSize;
		} else {
			pageTotal = rowTotal / pageSize + 1;
		}
	}

	/**
	 * A new list is built on each call, so callers may change it without affecting later calls.
	 */
	public List sysDateInputName() {
		List names = new ArrayList(0);
		names.add("planstartdate");
		names.add("planenddate");
		names.add("forecaststartdate");
		names.add("forecastenddate");
		names.add("actualenddate");
		names.add("actualstartdate");
		return names;
	}

	/****************************************************************************
	 * 返回视图的字段表
	 */
	private String getFiledTable(int viewCatetory) {
		// Every category, including 23, resolves to the same table, so the result does not depend
		// on the argument.
		switch (viewCatetory) {
		case 23:
			return "wbs_field";
		}
		return "wbs_field";
	}

	/**
	 * Runs a filtered, sorted and paged query over pj_phase for the view's entity, converts each
	 * row to a list of form fields, then counts all matching rows to set the page totals; the
	 * returned list holds one inner list per phase.
	 */
	public ArrayList getPhaseViewListDataForSearch(String userid, DBManager dbManager, WorkitemView view, int beginRow, int rowsPerPage, String sortField,
			String sortOrder, Hashtable wholeFieldHash, Hashtable hastablestr, int viewCatetory) throws Exception {
		ArrayList result = new ArrayList();
		// Used only to compute working-day counts for the three workday columns.
		PhaseManageDAO phm = new PhaseManageDAO();
		List fields = view.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer keyWorkSql = new StringBuffer();
		// Names in this list take the date branch below even when their field type is not 8.
		List datafield = new ArrayList(0);
		// 日期型字段
		datafield.add("planstartdate");
		datafield.add("planenddate");
		datafield.add("forecastdate");
		datafield.add("forecastenddate");
		datafield.add("actualstartdate");
		datafield.add("acutalenddate");
		DateUtil.convertDateToString(new Date());
		StringBuffer sqlAll = new StringBuffer();
		// Besides the phase columns, subqueries bring display names for codes (type, status,
		// modifier, project), the first, base and previous planned workloads from history (minimum
		// version, maximum version, and highest version below the maximum), counts of attachments,
		// task relations and active workflows, and owner lists. The workday columns are selected
		// as 0 and flag as empty text because Java fills them in per row.
		sqlAll.append(
				"select fld.*,phaseid,parentphaseid,planworkloadrate,phasename,contactid,phasetype,(select classname from workprocess where objectid=")
				.append(view.getEntityid()).append(" and classid=pj_phase.phasetype)phasetypename,").append("sequencekey,completepercent,approvalstatus,description,")
				.append("remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,")
				.append("forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,").append("firststartdate,firstenddate,previousstartdate,previousenddate,")
				.append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,")
				.append("draftflag,fixworkflow,methodtemplateid,planworkload,actualWorkload,planincomepercent,currentphase,percent,")
				.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,")
				.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,")
				.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
				.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
				.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,")
				.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ")
				.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ")
				.append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid=").append(view.getEntityid())
				.append(")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ")
				.append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,")
				.append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,")
				// 增加流程信息（开始了，就为1，否则为0）
				.append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,")
				.append(getUsers() + " ownername,").append(getUserids() + " owner ").append(" from pj_phase left join ");
		// The extra-field view is left joined on itemid, so phases without extra-field rows are
		// still returned with those columns empty.
		EntityFileSupporter efsupporter = new EntityFileSupporter(view.getEntityid());
		// Keeps only undeleted rows whose phaseorstep matches the value EntityUtils derives from
		// the entity id.
		sqlAll.append("(" + efsupporter.entityExtraView() + ") fld on pj_phase.phaseid=fld.itemid where delflag=0 and phaseorstep=" + EntityUtils.getPhaseOrStep(view.getEntityid()));
		sql.append("select *");
		// Wrapping the select as derived table wi lets filters and sorting use the computed
		// aliases, and "where 1=1" lets every filter start with " and".
		sql.append(" from" + " (" + sqlAll.toString() + ") wi where 1=1");
		// 删选
		if (hastablestr.size() > 0) {
			// Appends one " and column condition" per hashtable entry.
			makeSearchCondition(hastablestr, sql);
		}
		// Copied before ORDER BY is added, so the count query below wraps the filtered select
		// without a sort.
		StringBuffer sqlCount = new StringBuffer();
		sqlCount.append(sql);
		// 排序
		if (!sortField.equals("")) {
			// The sort column and direction are appended as given. sortField must be non-null
			// because equals is called on it, and an empty value falls back to sequencekey order.
			sql.append(" order by " + sortField + " " + sortOrder);
		} else {
			sql.append(" order by sequencekey");
		}
		Vector vectorList = null;
		Hashtable rowTemp = null;
		Object objTemp = null;
		Enumeration enu = null;
		String key = null;
		try {
			// Fetches only rowsPerPage rows starting at beginRow. Each row is a Hashtable read
			// with upper-case column names, and its key enumeration order decides the order of
			// fields in rowValue.
			vectorList = dbManager.executeQueryVector4(sql.toString(), beginRow, rowsPerPage);
			for (int i = 0; i < vectorList.size(); i++) {
				rowTemp = (Hashtable) vectorList.get(i);
				enu = rowTemp.keys();
				List rowValue = new ArrayList();
				while (enu.hasMoreElements()) {
					// Keys are upper-cased and compared with upper-cased view field names, so the
					// match ignores case.
					key = enu.nextElement().toString().toUpperCase();
					// Every view field is compared with the current key, so a field listed twice
					// in the view yields two entries for the row.
					for (int j = 0; j < fields.size(); j++) {
						WorkitemFormField rowField = (WorkitemFormField) fields.get(j);
						// A view field named phaseid is skipped here because the id is always
						// added separately as a hidden field below.
						if (!rowField.getName().toUpperCase().equals("phaseid".toUpperCase()))
							if (key.equals(rowField.getName().toUpperCase())) {
								WorkitemFormField rowField2 = new WorkitemFormField();
								rowField2.setDisplayName(rowField.getDisplayName());
								rowField2.setName(rowField.getName());
								// Each matched view field must exist in wholeFieldHash, or getType
								// is called on null.
								WorkitemField field = (WorkitemField) wholeFieldHash.get(rowField.getName());
								WorkitemFieldType fieldType = field.getType();

								// Datatype 8 or a name in datafield sends the value to the date
								// branch; everything else is formatted here.
								if (fieldType.getDatatype() != 8 && (!datafield.contains(rowField.getName() + "")))/* 非日期型值处理 */
								{
									// Code columns are shown through the name column selected
									// alongside them, e.g. phasestatus shows phasestatusname.
									if ("phasestatus".equalsIgnoreCase(key)) {
										rowField2.setValue((rowTemp.get("phasestatusname".toUpperCase()).toString()));
									} else if ("phasetype".equalsIgnoreCase(key)) {
										rowField2.setValue((rowTemp.get("phasetypename".toUpperCase()).toString()));
									} else if ("owner".equalsIgnoreCase(key)) {
										rowField2.setValue((rowTemp.get("ownername".toUpperCase()).toString()));
									} else if ("modifyperson".equalsIgnoreCase(key)) {
										rowField2.setValue((rowTemp.get("modifypersonname".toUpperCase()).toString()));
									} else if ("projectid".equalsIgnoreCase(key)) {
										rowField2.setValue((rowTemp.get("projectname".toUpperCase()).toString()));

									} else if ("planworkload".equalsIgnoreCase(key)) {
										// Passing the value through parseDouble gives numeric
										// text, so a stored 12 shows as 12.0.
										rowField2.setValue(CommonUtilFunction.parseDouble(rowTemp.get("planworkload".toUpperCase()).toString()) + "");

									} else if ("completepercent".equalsIgnoreCase(key)) {
										// Completion is stored as a fraction and shown as a
										// percentage, e.g. 0.25 becomes 25.0%.
										rowField2.setValue(CommonUtilFunction.parseDouble(rowTemp.get("completepercent".toUpperCase()).toString()) * 100 + "%");
									} else if ("planworkday".equalsIgnoreCase(key)) {
										// Replaces the placeholder 0 with a working-day count that
										// PhaseManageDAO computes from the plan dates and the
										// project. This costs one call for each row that has this
										// field.
										rowField2.setValue(String.valueOf(phm.getWorkDays(dbManager, rowTemp.get("PLANSTARTDATE").toString(), rowTemp.get("PLANENDDATE").toString(), rowTemp
												.get("PROJECTID").toString())));

									} else if ("forecastworkday".equalsIgnoreCase(key)) {
										rowField2.setValue(String.valueOf(phm.getWorkDays(dbManager, rowTemp.get("FORECASTDATE").toString(), rowTemp.get("FORECASTENDDATE").toString(),
												rowTemp.get("PROJECTID").toString())));

									} else if ("actualworkday".equalsIgnoreCase(key)) {
										rowField2.setValue(String.valueOf(phm.getWorkDays(dbManager, rowTemp.get("ACTUALSTARTDATE").toString(), rowTemp.get("ACUTALENDDATE").toString(), rowTemp
												.get("PROJECTID").toString())));

									} else {
										// Any other column is shown raw; a key missing from the
										// row would make toString fail on null.
										rowField2.setValue(rowTemp.get(key).toString());
									}

								} else
									/* 日期型值处理 */
									if (!rowTemp.get(key).toString().equals("")) {
										// An empty date string leaves the value unset; otherwise
										// DateUtil reformats it.
										rowField2.setValue(DateUtil.convertStringToString2(rowTemp.get(key).toString()));
									}

								rowField2.setWidth(rowField.getWidth());
								// For systype 0 fields, EntityUtils gets the field type, the raw
								// row and the key, and may overwrite the value set above.
								if (field.getSystype() == 0) {
									EntityUtils.setEntityListFieldValue(fieldType, rowField2, dbManager, rowTemp, key, viewCatetory, rowField2);
								}
								rowValue.add(rowField2);
							}
					}
					// These fixed fields are added by column key regardless of the view's field
					// list, so the client always receives the phase id under both phaseid and id.
					if (key.equals("PHASEID")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("记录ID");
						rowField3.setName("phaseid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					// 返回主键ID
					if (key.equals("PHASEID")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("记录ID2");
						rowField3.setName("id");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					// Name, template, phaseorstep, parent id, raw project id and project type are
					// always added. The raw id goes in as projectid2 because a projectid view
					// field shows the project name.
					if (key.equals("PHASENAME")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("名称");
						rowField3.setName("phasename");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equalsIgnoreCase("methodtemplateid")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("methodtemplateid");
						rowField3.setName("methodtemplateid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equalsIgnoreCase("phaseorstep")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("phaseorstep");
						rowField3.setName("phaseorstep");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equalsIgnoreCase("parentphaseid")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("parentphaseid");
						rowField3.setName("parentphaseid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equalsIgnoreCase("projectid")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("projectid2");
						rowField3.setName("projectid2");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equalsIgnoreCase("projecttype")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("projecttype");
						rowField3.setName("projecttype");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					// Packs row state into one dash-separated string: schedule indicator,
					// currentphase, 1 or 0 for whether an actual end date exists, attachment
					// count, and active workflow count. For example, 2, 1, an end date, 3
					// attachments and no workflow gives 2-1-1-3-0.
					if (key.equalsIgnoreCase("FLAG")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("FLAG");
						rowField3.setName("flag");
						String temp = rowTemp.get("scheduleIndicator".toUpperCase()).toString() + "-" + rowTemp.get("currentphase".toUpperCase()).toString();
						if (!"".equals(rowTemp.get("acutalenddate".toUpperCase()).toString())) {
							temp += "-1";
						} else {
							temp += "-0";
						}
						temp += "-" + rowTemp.get("attachflag".toUpperCase()).toString();
						rowField3.setValue(temp += "-" + rowTemp.get("processFlag".toUpperCase()).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}

				}
				// Each fetched record adds exactly one row list, even if no view field matched.
				result.add(rowValue);
			}

			// 设置总页数
			StringBuffer countSql = new StringBuffer();
			// Counts every row that passes the filters, so the page total covers all pages and not
			// only the one just fetched.
			countSql.append("select count(*) as rowTotal from (");
			countSql.append(sqlCount.toString());
			countSql.append(")");
			int pageCount = dbManager.executeQueryInt(countSql.toString());
			setPageTotal(pageCount, rowsPerPage);
			ParameterManager.getInstance();
		} catch (SQLException sqle) {
			// Errors are printed and rethrown, so no partial list is returned and the page totals
			// keep their previous values.
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	// 获得阶段授权用户名
	private String getUsers() throws Exception {
		// Returns a correlated subquery fragment listing the users granted access to the phase; it
		// only works inside a query that has pj_phase in scope. The jdbc.dbtype parameter selects
		// the SQL dialect: sqlserver uses stuff2 on a comma-prefixed concatenation, and any other
		// value uses wmsys.wm_concat.
		String dbma = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		StringBuffer result = new StringBuffer();
		if (dbma.equalsIgnoreCase("sqlserver")) {
			result.append("stuff2((select ','+username from org_userinfo c left join pj_phase_access d on c.userid = d.userid where d.id  = pj_phase.phaseid),1,1,'')");
		} else {
			result.append("(select wmsys.wm_concat(username) from org_userinfo c left join pj_phase_access d on c.userid = d.userid where d.id  = pj_phase.phaseid)");
		}
		return result.toString();
	}

	// 获得阶段授权用户userid
	private String getUserids() throws Exception {
		// Same dialect choice as getUsers, but it lists the raw user ids from pj_phase_access,
		// giving the owner column next to ownername.
		String dbma = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		StringBuffer result = new StringBuffer();
		if (dbma.equalsIgnoreCase("sqlserver")) {
			result.append("stuff2((select concat(',',to_char(userid)) from pj_phase_access where id  = pj_phase.phaseid),1,1,'')");
		} else {
			result.append("(select wmsys.wm_concat(userid) from pj_phase_access where id  = pj_phase.phaseid)");
		}
		return result.toString();
	}

	/*************************************************************************************
	 * 项目追踪图 userid：当前用户，dbManager：数据库，view：实体视图
	 * 
	 * @throws Exception
	 */

	public HashMap getTaskPlanTrackViewData(String userid, DBManager dbManager, WorkitemView view, int beginRow, int rowsPerPage, String sortField, String sortOrder, Hashtable wholeFieldHash,
			Hashtable hastablestr, int viewCatetory) throws Exception {
		// 任务计划的处理方法
		TaskPlanDAO tpDAO = new TaskPlanDAO(dbManager);
		// Builds tree rows for a project's task plan. It finds the tasks that match the filters,
		// adds up to two levels of their missing ancestors, reloads everything in sequencekey
		// order without paging, and marks each row with tree fields. The map it returns holds the
		// rows under resList and the added ancestor ids under parentids; page totals are not
		// touched.
		HashMap resMap = new HashMap();
		ArrayList result = new ArrayList();

		String pid = "";
		try {
			// projectid2 is expected as a condition fragment such as " = '15'". If the key is
			// absent, get returns null, toString throws, the exception is swallowed and pid stays
			// empty.
			pid = hastablestr.get("projectid2").toString();
		} catch (Exception ex) {
		}
		// With no project filter, one is forced so the query matches only projectid2 -1 rather
		// than every task.
		if (pid == null || pid.trim().length() == 0) {
			hastablestr.put("projectid2", " = '-1'");
			pid = " = '-1'";
		}
		// Strips quotes, equals signs and spaces to get the bare id, e.g. " = '15'" becomes 15;
		// the id is later passed to getPreTask.
		pid = pid.replaceAll("'", "");
		pid = pid.replaceAll("=", "");
		pid = pid.trim();
		String projectids2 = pid;
		List fields = view.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer keyWorkSql = new StringBuffer();
		// Names here take the date branch even when their field type is not 8.
		List datafield2 = new ArrayList(0);
		// 日期型字段
		datafield2.add("actualenddate");
		datafield2.add("actualstartdate");
		datafield2.add("forecastenddate");
		datafield2.add("forecaststartdate");
		datafield2.add("planenddate");
		datafield2.add("planstartdate");

		StringBuffer sqlAll = new StringBuffer();
		// Display values and raw ids are selected in pairs: the project name comes out under the
		// alias projectid and the id as projectid2, metatype is turned into a label, and the
		// status and type names come from lookup subqueries. The empty res, processors and flags
		// columns are filled in Java, and flag1 to flag5 feed tpDAO.getFlags.
		sqlAll.append(
				"select tk.taskid,tk.description,tk.taskname,tk.sequencekey,tk.mspwbsid,'' as res,'' as processors,").append(
				"(case when tk.completepercent<1 then 0 else 1 end) cpflag,").append("(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectid,tk.projectid as projectid2,")

				.append(" tk.metatype as metatype2,tk.wbscode,(case tk.metatype when 0 then '任务' when 1 then '里程碑' when 3 then '交付物' else '摘要任务' end) as metatype,tk.metatype as milestoneortask,")
				.append("(select classname from workprocess where classid=tk.tasktypeid) tasktypeidname,tasktypeid,")
				.append("tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,")
				.append("tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,")
				.append("tk.forecastworkload,tk.actualstartdate,tk.actualenddate,")
				.append("tk.actualduration,tk.actualworkload,tk.parenttaskid,(select taskname from tk_baseinfo aa where aa.taskid=tk.parenttaskid)parenttaskname,")
				.append("(select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,tk.inchargepersonid,")
				.append("(select statname from workprocess_stat where objectid=31 and delflag=0 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,")

				.append("(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname,")

				.append("f.*,nvl(tk.taskstatus,0) as flag1,").append("nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0) as flag2,")
				.append("nvl((select count(fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,nvl(tk.workstat,0) as flag4,tk.option2 as flag5,'' as flags,nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0)schdindicator")
				.append(" from tk_baseinfo tk left join ");
		EntityFileSupporter eFileSupporter = new EntityFileSupporter(view.getEntityid());
		// Only undeleted tasks with timesheetflag 0 are listed.
		sqlAll.append("(" + eFileSupporter.entityExtraView() + ") f on f.itemid=tk.taskid where tk.delflag=0 and tk.timesheetflag=0");
		sql.append("select * from (" + sqlAll.toString() + ")");
		sql.append(" where 1=1");
		if (hastablestr.size() > 0) {
			// The filter fragments are appended as " and" conditions to this first, unpaged query.
			makeSearchCondition2(hastablestr, sql);
		}
		// 解析父任务
		List pids = new ArrayList();
		List pids2 = new ArrayList();
		StringBuffer parentIds = new StringBuffer("(");
		// This first query finds the filtered tasks only so that their parents outside the result
		// can be detected.
		Vector ver = dbManager.executeQueryVector3(sql.toString());
		if (ver != null && ver.size() != 0) {

			List list = new ArrayList();
			for (int i = 0; i < ver.size(); i++) {
				// Ids of all filtered tasks, used to tell whether a parent is already present.
				list.add(((Hashtable) ver.get(i)).get("taskid".toUpperCase()).toString());
			}
			for (int i = 0; i < ver.size(); i++) {// 筛选结果数据处理
				Hashtable rowTemp = (Hashtable) ver.get(i);
				// Rows without a parent id have nothing to add.
				String pid3 = rowTemp.get("parenttaskid".toUpperCase()).toString();// 上一级ID
				if (pid3 == null || pid3.trim().length() == 0)
					continue;

				// A parent not among the filtered tasks is recorded once in pids2 and in the IN
				// list.
				if (!list.contains(pid3)) {
					if (!pids2.contains(pid3)) {
						pids2.add(pid3);
						parentIds.append(pid3).append(",");
					}
				}
				String id = rowTemp.get("sequencekey".toUpperCase()).toString();
				// A parent id of 0 was already recorded above; here it only stops the climb to a
				// grandparent.
				if (pid3 == null || pid3.trim().length() == 0 || pid3.equals("0"))
					continue;
				boolean hasp = true;

				if (hasp) {
					// 再向上取一级父任务
					String sql3 = "select parenttaskid from tk_baseinfo where taskid=" + pid3;
					// One extra query per filtered row looks up the grandparent, so ancestors only
					// go two levels up. If the filter matches C, whose parent B and grandparent A
					// are absent, both are added, but A's parent is not.
					String pid4 = dbManager.executeQueryString(sql3);
					if (pid4 == null || pid4.trim().length() == 0)
						continue;
					if (!list.contains(pid4)) {
						if (!pids2.contains(pid4)) {
							pids2.add(pid4);
							parentIds.append(pid4).append(",");
						}
					}
				}
			}
		}
		// The trailing -1 keeps the IN list valid when nothing was added: ids 12 and 7 give
		// "(12,7,-1)", and none gives "(-1)".
		parentIds.append("-1").append(")");
		// Because AND binds tighter than OR, this reads as (1=1 and filters) or taskid in (...),
		// so the added ancestors appear even when they fail the filters.
		sql.append(" or taskid in " + parentIds.toString());
		sql.append(" order by sequencekey");

		Vector vectorList = null;
		Hashtable rowTemp = null;
		Enumeration enu = null;
		String key = null;

		// Used to look up each row's resource names.
		try {WbsElementDAO dao = new WbsElementDAO(dbManager);
			vectorList = dbManager.executeQueryVector3(sql.toString());
			for (int i = 0; i < vectorList.size(); i++) {
				rowTemp = (Hashtable) vectorList.get(i);
				enu = rowTemp.keys();
				// Each returned row's parent id is collected, so a task counts as a non-leaf when
				// any returned row names it as parent.
				pids.add(rowTemp.get("parenttaskid".toUpperCase()).toString());
			}
			for (int i = 0; i < vectorList.size(); i++) {
				rowTemp = (Hashtable) vectorList.get(i);
				enu = rowTemp.keys();
				List rowValue = new ArrayList();
				while (enu.hasMoreElements()) {
					key = enu.nextElement().toString().toUpperCase();
					for (int j = 0; j < fields.size(); j++) {
						WorkitemFormField rowField = (WorkitemFormField) fields.get(j);
						// A view field named accessories is never filled by this loop.
						if (!rowField.getName().equals("accessories"))
							if (key.equals(rowField.getName().toUpperCase())) {
								WorkitemFormField rowField2 = new WorkitemFormField();
								rowField2.setDisplayName(rowField.getDisplayName());
								rowField2.setName(rowField.getName());
								WorkitemField field = (WorkitemField) wholeFieldHash.get(rowField.getName());
								WorkitemFieldType fieldType = field.getType();
								/* 非日期型值处理 */
								if (fieldType.getDatatype() != 8 && (!datafield2.contains(rowField.getName() + ""))) {

									// The raw value is read before the branches, so a key missing
									// from the row fails for any matched non-date field.
									String temp = rowTemp.get(key).toString();
									if (key.equals("flags".toUpperCase())) {
										// The flags value is computed by TaskPlanDAO from the
										// whole row.
										rowField2.setValue(tpDAO.getFlags(rowTemp));
									} else if (key.equals("schdindicator".toUpperCase())) {
										rowField2.setValue(tpDAO.getSchdindicator(temp));
									} else if (key.equals("actualworkload".toUpperCase())) {
										// Workloads are stored in minutes and shown in hours, e.g.
										// 480 gives 8 after NumberUtils.round.
										rowField2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(rowTemp.get(key).toString()) / 60.0)));
									} else if (key.equals("actualduration".toUpperCase())) {
										// Durations are converted from minutes to days using
										// TaskPlanDAO's hours per day; with 8 hours, 960 minutes
										// gives 960 / 8 / 60 = 2.
										rowField2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(rowTemp.get(key).toString()) / tpDAO.getHoursofday() / 60.0)));
									} else if (key.equals("forecastworkload".toUpperCase())) {
										rowField2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(rowTemp.get(key).toString()) / 60.0)));
									} else if (key.equals("forecastduration".toUpperCase())) {
										rowField2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(rowTemp.get(key).toString()) / tpDAO.getHoursofday() / 60.0)));
									} else if (key.equals("planworkload".toUpperCase())) {
										rowField2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(rowTemp.get(key).toString()) / 60.0)));
									} else if (key.equals("planduration".toUpperCase())) {
										rowField2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(rowTemp.get(key).toString()) / tpDAO.getHoursofday() / 60.0)));
									} else if (key.equals("inchargepersonid".toUpperCase())) {
										rowField2.setValue((rowTemp.get("inchargepersonname".toUpperCase()).toString()));
									} else if (key.equals("taskstat".toUpperCase())) {
										rowField2.setValue((rowTemp.get("taskstatname".toUpperCase()).toString()));
									} else if (key.equals("res".toUpperCase())) {
										// One resource lookup per row that shows this field.
										rowField2.setValue(dao.getResname(rowTemp.get("TASKID").toString()));
									} else if (key.equals("processors".toUpperCase())) {
										// Predecessor info is looked up by the bare project id
										// parsed earlier and the row's mspwbsid.
										String processorsInfo = tpDAO.getPreTask(projectids2, rowTemp.get("MSPWBSID").toString());
										rowField2.setValue(processorsInfo);
									} else if (key.equals("tasktypeid".toUpperCase())) {
										rowField2.setValue((rowTemp.get("tasktypeidname".toUpperCase()).toString()));
									} else if (key.equals("completepercent".toUpperCase())) {
										// The SQL already multiplied completion by 100, so 0.5
										// arrives as 50 and is formatted to two decimals with a
										// percent sign.
										String data = rowTemp.get(key.toUpperCase()).toString();
										rowField2.setValue(tpDAO.formatNumber(Double.parseDouble(data), 2) + "%");
									} else {
										rowField2.setValue(temp);
									}

								} else
									/* 日期型值处理 */
									if (!rowTemp.get(key).toString().equals("")) {
										// Date-time text is cut down to a date string; an empty
										// value leaves the field unset.
										rowField2.setValue((DateUtil.converDateTimeStr2DateStr(rowTemp.get(key).toString())));
									}

								rowField2.setWidth(rowField.getWidth());
								if (field.getSystype() == 0) {
									EntityUtils.setEntityListFieldValue(fieldType, rowField2, dbManager, rowTemp, key, viewCatetory, rowField2);
								}
								rowValue.add(rowField2);
							}
					}
					// The fixed hidden fields below are added for every row regardless of the
					// view.
					if (key.equals("SEQUENCEKEY")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("序列ID");
						rowField3.setName("sequencekey");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}

					if (key.equals("taskid".toUpperCase())) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("流水ID");
						rowField3.setName("taskid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equals("mspwbsid".toUpperCase())) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("ID");
						rowField3.setName("mspwbsid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					// The projectid column holds the project name from the select alias, and
					// projectid2 holds the raw id.
					if (key.equals("projectid".toUpperCase())) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("项目ID");
						rowField3.setName("projectid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);

						WorkitemFormField rowField33 = new WorkitemFormField();
						rowField33.setDisplayName("隶属项目");
						rowField33.setName("projectid2");
						rowField33.setValue(rowTemp.get("projectid2".toUpperCase()).toString());
						rowField33.setWidth("80");
						rowValue.add(rowField33);
					}
					if (key.equals("milestoneortask".toUpperCase())) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("类型");
						rowField3.setName("milestoneortask");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					if (key.equals("TASKNAME")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("任务名称");
						rowField3.setName("taskname");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);
					}
					// 返回主键ID
					if (key.equals("TASKID")) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("记录ID");
						rowField3.setName("taskid");
						rowField3.setValue(rowTemp.get(key).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);

						// isread is 0 for ancestors added only to complete the tree and 1 for
						// tasks that matched the filters.
						WorkitemFormField rowFieldGrid2 = new WorkitemFormField();
						rowFieldGrid2.setDisplayName("只读标志");
						rowFieldGrid2.setName("isread");

						// 仅为补充显示而查出的父任务设为只读
						if (pids2.contains(rowTemp.get(key).toString())) {
							rowFieldGrid2.setValue("0");
						} else {
							rowFieldGrid2.setValue("1");
						}
						rowFieldGrid2.setWidth("80");
						rowValue.add(rowFieldGrid2);

						WorkitemFormField rowField2 = new WorkitemFormField();
						rowField2.setDisplayName("是否叶子节点");
						rowField2.setName("_is_leaf");
						// _is_leaf is false when another returned row names this task as its
						// parent.
						if (pids.contains(rowTemp.get("TASKID").toString())) {
							rowField2.setValue("false");
							rowField2.setWidth("80");
						} else {
							rowField2.setValue("true");
							rowField2.setWidth("80");
						}
						rowValue.add(rowField2);

						WorkitemFormField rowField4 = new WorkitemFormField();
						rowField4.setDisplayName("记录_ID");
						rowField4.setName("_id");
						rowField4.setValue(rowTemp.get(key).toString());
						rowField4.setWidth("80");
						rowValue.add(rowField4);
					}

					if ("PARENTTASKID".equals(key)) {
						WorkitemFormField rowField3 = new WorkitemFormField();
						rowField3.setDisplayName("上级任务");
						rowField3.setName("parenttaskname");
						rowField3.setValue(rowTemp.get("parenttaskname".toUpperCase()).toString());
						rowField3.setWidth("80");
						rowValue.add(rowField3);

						// A parent id of 0 marks a root, sent as the text null in _parent; any
						// other parent id is passed through so the tree can link _id to _parent.
						if ("0".equals(rowTemp.get(key).toString())) {
							WorkitemFormField rowField4 = new WorkitemFormField();
							rowField4.setDisplayName("记录_parent");
							rowField4.setName("_parent");
							rowField4.setValue("null");
							rowField4.setWidth("80");
							rowValue.add(rowField4);
						} else {
							WorkitemFormField rowField4 = new WorkitemFormField();
							rowField4.setDisplayName("记录_parent");
							rowField4.setName("_parent");
							rowField4.setValue(rowTemp.get(key).toString());
							rowField4.setWidth("80");
							rowValue.add(rowField4);
						}

					}
				}
				result.add(rowValue);
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		// parentids tells callers which returned rows were added only as ancestors.
		resMap.put("resList", result);
		resMap.put("parentids", pids2);
		return resMap;
	}

	/*************************************************************************************
	 * 获取项目里程碑与任务
	 * 
	 */

	public List getWbsMilestoneListData(String userid, DBManager dbManager, WorkitemView view, int beginRow, int rowsPerPage, String sortField, String sortOrder, Hashtable wholeFieldHash,
			Hashtable hastablestr, int viewCatetory) throws Exception {
		// Lists tasks or milestones across projects with paging. View category 32 selects
		// milestoneortask 1, and any other category selects 0.
		List result = new ArrayList();

		String metatype = "0";
		if (viewCatetory == 32)
			metatype = "1";
		StringBuilder sql2 = new StringBuilder();
		sql2.append("select tk.taskid,tk.taskname,tk.projectid,(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,");
		sql2.append("(case when tk.completepercent<1 then 0 else 1 end) cpflag,");
		sql2.append("tk.wbscode,tk.milestoneortask as metatype,tk.tasktypeid,tk.completepercent,");
		sql2.append("tk.planstartdate,tk.planenddate,");
		// Durations and workloads are divided by 60 in SQL, so they reach the converter in hours.
		sql2.append("tk.planduration/60 planduration,tk.planworkload/60 planworkload,");
		sql2.append("tk.forecaststartdate,tk.forecastenddate,");
		sql2.append("tk.forecastduration/60 forecastduration,tk.forecastworkload/60 forecastworkload,tk.actualstartdate,tk.actualenddate,");
		sql2.append("tk.actualduration/60 actualduration,tk.actualworkload/60 actualworkload,");
		sql2.append("tk.inchargepersonid , (select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,tk.taskstatus as taskstat ,");
		sql2.append("(select statname from workprocess_stat where objectid=31 and statid=tk.taskstatus) taskstatname,f.*,");
		sql2.append("(select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1) schdindicator");
		sql2.append("  from tk_baseinfo tk  left join ");
		// The extra fields come from the table chosen by getFiledTable, joined on itemid.
		sql2.append(getFiledTable(viewCatetory));
		sql2.append(" f  on f.itemid=tk.taskid ");
		sql2.append(" left join pj_baseinfo pb on pb.projectid=tk.projectid ");
		// Drops tasks whose project's current status is one of the object 1 statuses with flag 2.
		sql2.append(" where  pb.currentstatus not in (select statid from WORKPROCESS_STAT where objectid = 1  and flag = 2) and ");
		sql2.append("tk.milestoneortask=").append(metatype);
		Vector vectorList = null;
		try {

			StringBuffer sqlAllvality = new StringBuffer();
			sqlAllvality.append("select * from (" + sql2 + ") where 1=1 ");
			// 过滤
			if (hastablestr.size() > 0) {
				// The same " and column condition" fragments are appended as in the phase list.
				makeSearchCondition(hastablestr, sqlAllvality);
			}
			/******************************* 分页按钮统计方法 *********************************************/
			StringBuffer countSql = new StringBuffer();
			// The count query is built before ORDER BY is added, so the count runs without a sort.
			countSql.append("select count(*) as rowTotal from (");
			countSql.append(sqlAllvality.toString());
			countSql.append(")");

			// 排序
			if (sortField != null && !"".equals(sortField)) {// 排序判断是否非空
				// Unlike the phase list, a null sortField is handled here and falls back to
				// ordering by task name.
				sqlAllvality.append(" order by " + sortField + " " + sortOrder);

			} else {
				sqlAllvality.append(" order by taskname");
			}
			// Fetches one page. WbsElementDAO.reConfigData then converts it, using the status and
			// type maps, each of which runs its own query for this category.
			vectorList = dbManager.executeQueryVector4(sqlAllvality.toString(), beginRow, rowsPerPage);

			// 处理
			result = WbsElementDAO.reConfigData(dbManager, userid, view, wholeFieldHash, vectorList, getStatusMap(dbManager, viewCatetory), getSortsMap(dbManager, viewCatetory), viewCatetory, false);

			// The totals are set only after both the page query and the conversion succeed.
			int pageCount = dbManager.executeQueryInt(countSql.toString());
			// 设置总页数
			setPageTotal(pageCount, rowsPerPage);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}

	// 建立过滤条件
	private void makeSearchCondition(Hashtable hastablestr2, StringBuffer sqlAll) throws Exception {
		// Each key is written directly before its value, so values must begin with an operator;
		// key projectid2 with value " = '15'" gives " and projectid2 = '15'". Entry order follows
		// the hashtable, which does not matter because all conditions are ANDed.
		try {
			Enumeration enu = hastablestr2.keys();
			String key = "";
			while (enu.hasMoreElements()) {
				key = enu.nextElement().toString();
				sqlAll.append(" and " + key + hastablestr2.get(key).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	// 建立过滤条件
	private void makeSearchCondition2(Hashtable hastablestr2, StringBuffer sqlAll) throws Exception {
		// Produces the same text as makeSearchCondition for the same hashtable.
		try {
			Enumeration enu = hastablestr2.keys();
			String key = "";
			while (enu.hasMoreElements()) {
				key = enu.nextElement().toString();
				sqlAll.append(" and " + key + hastablestr2.get(key).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	// 获得流水状态列表
	public HashMap getStatusMap(DBManager dbManager, int viewCatetory) throws Exception {

		// Maps statid to statname for the category; if a status id repeats, the later row wins.
		List wbselementStatustList = new WbsElementDAO(dbManager).getWbsElementstatusList(dbManager, viewCatetory);

		HashMap wbselementStatus = new HashMap();
		for (int i = 0; i < wbselementStatustList.size(); i++) {
			Hashtable rowTemp2 = (Hashtable) wbselementStatustList.get(i);
			wbselementStatus.put(rowTemp2.get("statid".toUpperCase()), rowTemp2.get("statname".toUpperCase()));
		}
		return wbselementStatus;
	}

	// 获得流水类型
	public HashMap getSortsMap(DBManager dbManager, int viewCatetory) throws Exception {

		// Maps classid to classname for the category; if a class id repeats, the later row wins.
		List wbselementSortidList = new WbsElementDAO(dbManager).getWbsElementsortidList(dbManager, viewCatetory);

		HashMap wbselementSortid = new HashMap();
		for (int i = 0; i < wbselementSortidList.size(); i++) {
			Hashtable rowTemp2 = (Hashtable) wbselementSortidList.get(i);
			wbselementSortid.put(rowTemp2.get("classid".toUpperCase()), rowTemp2.get("classname".toUpperCase()));
		}
		return wbselementSortid;
	}
}
