package com.galnevia.process.system.newplan.workitem.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;

	/**
	 * Converts a duration in milliseconds to a "X天Y小时" label when addFlag is set, otherwise
	 * returns the raw number as text.
	 */
	private String changeWithUnit(long value, boolean addFlag) {
		String str = "";
		if (addFlag) {
			if (value != 0) {
				Long l = Long.valueOf(value);
				// Only values strictly above one day get a day count; for example 90000000 gives
				// "1天1小时". Partial hours are truncated.
				if (l.longValue() > 86400000L) {
					str = l.longValue() / 86400000L + "天" + l.longValue() % 86400000L / 3600000L + "小时";
				} else if (l.longValue() >= 3600000L) {
					str = "0天" + l.longValue() / 3600000L + "小时";
				} else {
					str = "0天0小时";
				}
			} else {
				str = "0天0小时";
			}
		} else {
			str = String.valueOf(value);
		}
		return str;
	}

	/**
	 * 获取工作项的信息
	 * 
	 * @param entityId
	 *            { int 对象ID }
	 * @param workitemId
	 *            { int 工作项ID }
	 * @param workitemForm
	 *            { WorkitemForm 工作项表单配置 }
	 * @param fieldMap
	 *            { Hashtable 字段名到字段定义的映射 }
	 * @return {WorkitemForm }
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData2(int entityId, int workitemId, WorkitemForm workitemForm, Hashtable fieldMap)
			throws Exception {
		ArrayList<WorkitemField> newList = new ArrayList<WorkitemField>();

		try {

			List<WorkitemFormSection> sectionList = workitemForm.getSections();

			WorkitemFormSection section = null;
			WorkitemFormField field = null;

			// Each section's fields are filled from the same query, which is rebuilt and run once
			// per section.
			for (int i = 0; i < sectionList.size(); i++) {
				section = sectionList.get(i);
				List<WorkitemFormField> fieldList = section.getFieldList();
				for (int j = 0; j < fieldList.size(); j++) {
					field = fieldList.get(j);
					// Every field is blanked first, so a field with no matching column keeps value
					// "" and hidvalue "0".
					field.setValue("");
					field.setHidvalue("0");
				}

				// ownerList and dateList are passed to EntityUtils.setEntityFieldValue for every
				// matched field.
				ArrayList<String> ownerList = new ArrayList<String>(0);
				ownerList.add("owner");
				ownerList.add("assignto");
				ownerList.add("closer");
				ownerList.add("opener");
				ownerList.add("projectid");
				ownerList.add("departmentid");
				ownerList.add("phaseid");
				ownerList.add("namerole");
				ownerList.add("creator");
				ownerList.add("modifyperson");

				List<String> dateList = new ArrayList<String>(0);
				dateList.add("opendate");
				dateList.add("closedate");
				dateList.add("reqstartdate");
				dateList.add("reqfinishdate");
				dateList.add("planstartdate");
				dateList.add("planfinishdate");
				dateList.add("actualstartdate");
				dateList.add("actualfinishdate");
				dateList.add("createdate");
				dateList.add("modifydate");

				//显示字段
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT a.ID, a.entityid, a.code,");
				sb.append("a.NAME, a.description, ");
				sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sb.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sb.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				sb.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				sb.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sb.append(" a.delflag,b.*");
				sb.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
						+ "_field b");
				// Only rows with delflag = 0 that have a row in the "_field" table are returned.
				// If several rows come back, later rows overwrite values set by earlier ones.
				sb.append(" WHERE delflag = 0 and a.id = '" + workitemId + "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sb.toString());
				List<Hashtable> datalist = (Vector<Hashtable>) dbm.executeQueryVector3(sb.toString());
				for (Hashtable data : datalist) {
					Enumeration e = data.keys();
					while (e.hasMoreElements()) {
						String key = e.nextElement().toString();
						// Each column key is checked against every field of the section. The
						// "accessories" field is never filled here.
						for (int k = 0; k < fieldList.size(); k++) {
							field = fieldList.get(k);
							// 附件字段跳过

							if (!field.getName().equals("accessories")) {

								// The remark does not depend on the column key. It is fetched and
								// set again for every column of every row.
								if (field.getName().equals("remark")) {
									String remark = getWorkItemRemark(entityId, workitemId);
									field.setValue(remark);
								} else

								{
									// Column keys are expected in upper case, so the field name is
									// upper-cased before comparing.
									if (key.equals(field.getName().toUpperCase())) {
										// fieldMap must hold every field name that matches a
										// column. A missing entry makes wf null, and the resulting
										// exception is logged and rethrown below.
										WorkitemField wf = (WorkitemField) fieldMap.get(field.getName());
										int mType = wf.getType();
										EntityUtils.setEntityFieldValue(dateList, entityId, field, ownerList, mType,
												data, key, dbm);
									}
								}

							}
						}
					}
				}
			}
			return workitemForm;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			// Errors are printed and logged, then rethrown unchanged to the caller.
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

	}

	/**
	 * 获取工作项的信息
	 * 
	 * @param entityId
	 *            { int 对象ID }
	 * @param workitemId
	 *            { int 工作项ID }
	 * @return {WorkItemInfoVO}
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo(int entityId, int workitemId) throws Exception {
		WorkItemInfoVO wivo = new WorkItemInfoVO();
		try {

			// 显示字段
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT a.ID, a.entityid, a.code,");
			sb.append("a.NAME, a.description, ");
			sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sb.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sb.append("a.owner,");
			sb.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sb.append("a.assignto,");
			sb.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sb.append("a.assigndate, ");
			sb.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sb.append("a.createdate,");
			sb.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
			sb.append("a.modifydate, ");
			sb.append("a.opener,");
			sb.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
			sb.append("a.opendate, ");
			sb.append("a.closer,");
			sb.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
			sb.append("a.closedate,");
			sb.append("a.pri,");
			// DECODE maps priority 0 to 高, 1 to 中, and any other value to 低.
			sb.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
			sb.append("a.projectid,");
			sb.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sb.append("a.departmentid,");
			sb.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
			sb.append("a.reqstartdate, a.reqfinishdate,");
			sb.append("a.reqworktime, a.planstartdate,");
			sb.append("a.planfinishdate, a.planworktime,");
			sb.append("a.completepercent, a.actualstartdate,");
			sb.append("a.actualfinishdate, a.actualworktime,");
			// Risk-only columns are selected only when entityId equals OBJTYPE_RISK.
			if (String.valueOf(entityId).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
				sb.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sb.append("a.delflag,b.*");
			sb.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
					+ "_field b");
			sb.append(" WHERE delflag = 0 and a.id = '" + workitemId + "' AND a.ID = b.itemid");

			log.info("工作项信息[sql]：" + sb.toString());
			Iterator iterator = dbm.executeQueryVector3(sb.toString()).iterator();
			// 只取第一条记录
			if (iterator.hasNext()) {
				Hashtable data = (Hashtable) iterator.next();
				wivo.setData(data);
				// REMARK is stored under an upper-case key to match the other column keys. When no
				// row is found, the VO is returned without data.
				data.put("REMARK", getWorkItemRemark(entityId, workitemId));

			}

			return wivo;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		}
	}

	/**
	 * 获取工作项的信息
	 * 
	 * @param entityId
	 *            { int 对象ID }
	 * @param actionId
	 *            { int 工作项ID }
	 * @return {WorkItemInfoVO}
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo2(int entityId, int actionId) throws Exception {
		WorkItemInfoVO wivo = new WorkItemInfoVO();
		try {

			// 显示字段
			StringBuffer sb = new StringBuffer();
			sb.append(" SELECT a.ID, a.entityid, a.code,");
			sb.append("a.NAME, a.description, ");
			sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sb.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sb.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sb.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
			sb.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sb.append(" a.delflag,b.*");
			sb.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
					+ "_field b");
			// actionId is used as the work item id. The query is the same as in getWorkItemData2.
			sb.append(" WHERE delflag = 0 and a.id = '" + actionId + "' AND a.ID = b.itemid");

			log.info("工作项信息[sql]：" + sb.toString());
			Iterator iterator = dbm.executeQueryVector3(sb.toString()).iterator();
			// 只取第一条记录
			if (iterator.hasNext()) {
				Hashtable data = (Hashtable) iterator.next();
				wivo.setData(data);
				data.put("REMARK", getWorkItemRemark(entityId, actionId));

			}

			return wivo;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		}
	}

	/**
	 * Reads a task sheet from ts_baseinfo and aliases its columns (id, entityid, code, NAME,
	 * description, creator_name) to the keys the other queries produce. No "_field" columns or
	 * REMARK are included.
	 */
	public WorkItemInfoVO getWorkItemInfo3(int entityId, int workitemId) throws Exception {

		WorkItemInfoVO wivo = new WorkItemInfoVO();
		try {

			// 显示字段
			StringBuffer sb = new StringBuffer();
			// entityid and description are constants here, not stored columns.
			sb.append(" SELECT tsID id, " + entityId + " entityid, tscode code,");
			sb.append("tsname NAME, '' description, ");
			sb.append("(SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "
					+ entityId + ") as objtype,");
			sb.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid=" + entityId
					+ ") as objstat,");

			sb.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");

			sb.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");

			sb.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");

			sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sb.append(" a.delflag");

			sb.append(" FROM ts_baseinfo a");
			sb.append(" WHERE delflag = 0 and a.tsid = '" + workitemId + "'");

			log.info("任务单信息[sql]：" + sb.toString());
			Iterator iterator = dbm.executeQueryVector3(sb.toString()).iterator();
			// 只取第一条记录
			if (iterator.hasNext()) {
				wivo.setData((Hashtable) iterator.next());

			}

			return wivo;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		}
	}


	/**
	 * 删除工作项
	 * 
	 * @param entityId
	 *            对象ID
	 * @param itemIds
	 *            工作项ID
	 * @param userId
	 *            用户ID
	 * @throws Exception
	 */
	public void delWorkItem(String entityId, List itemIds, int userId) throws Exception {
		List<String> sqlList = new ArrayList<String>();
		try {
			String _itemId = "";
			for (int i = 0; i < itemIds.size(); i++) {
				_itemId = itemIds.get(i).toString();
				// Items where the user's delete level is below 2 are skipped silently.
				if (VocationAccessCtl.getWorkitemInfo(dbm, userId, Integer.parseInt(_itemId),
						Integer.parseInt(entityId), 0).getDeleteLevel() >= 2) {

					// Files are removed right away, before the batch runs, so they are already
					// gone even if the batch later fails.
					delItemFile(Integer.parseInt(entityId), Integer.parseInt(_itemId));

					// Rows in the dependent tables are deleted before the main row.
					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_fileinfo where itemid = "
							+ _itemId);

					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_rec where itemid = "
							+ _itemId);

					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_field where itemid = "
							+ _itemId);

					sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + " where id = " + _itemId);

					sqlList.add("delete workitem_stat_user where objectid = " + entityId + " and workitemid = " + _itemId);
					// Type 8 entities also lose their access rows, and their open workflow steps
					// (status 1) are set to status 3. Type 4 entities lose their "_stat" rows.
					if (EntityUtils.getEtype(Integer.parseInt(entityId)) == 8) {
						sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_access"
								+ " where id = " + _itemId);// 删工作项的时候把权限也删除掉
						sqlList.add("update obj_wfstep set status=3 where status=1 and objecttype=" + entityId
								+ " and objectid=" + _itemId);// 删除工作项时把工作流中未处理的步骤置为状态3
					} else if (EntityUtils.getEtype(Integer.parseInt(entityId)) == 4) {
						sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityId)) + "_stat"
								+ " where itemid = " + _itemId);
					}
					// Children in the five phaseworkitem tables are detached by clearing their
					// parentworkitemid.
					sqlList.add(" UPDATE phaseworkitem_151 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_152 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_153 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_154 set parentworkitemid=null where parentworkitemid=" + _itemId);
					sqlList.add(" UPDATE phaseworkitem_155 set parentworkitemid=null where parentworkitemid=" + _itemId);
				}
				
			}
			// All statements for all permitted items run in one batch. If no item qualifies, the
			// list is empty. A non-numeric entityId or item id throws NumberFormatException, which
			// is logged and rethrown.
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
}
