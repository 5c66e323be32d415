package com.galnevia.process.vocation.dao;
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

/**
 * Reads and deletes work items stored as a base table plus a matching "_field" table, both named
 * by EntityUtils.getTableName(objType). Rows come back as Hashtables keyed by upper-case column
 * name.
 */
public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());
	private DBManager dbm = null;


	/**
	 * 获取字段内容
	 */
	public WorkitemForm getWorkItemData2(int objType, int itemId,
			WorkitemForm form, Hashtable fieldsTypes) throws Exception {
		// Per section, the same query is rebuilt and re-run, and only that section's fields are
		// filled from its rows.
		List fieldInResList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		try {
			WorkitemFormSection section = null;
			WorkitemFormField field = null;
			List list = form.getSections();
			for (int i = 0; i < list.size(); i++) {
				section = (WorkitemFormSection) list.get(i);
				List sectionList=section.getFieldList();
				for (int j = 0; j < sectionList.size(); j++) {
					field=(WorkitemFormField) sectionList.get(j);
					// Every field is reset first, so a field with no matching column, and the
					// accessories field, ends up with value "" and hidvalue "0".
					field.setValue("");
					field.setHidvalue("0");
				}
				//赋值
				//需要转换为名称的字段
				List UserNameFields = new ArrayList(0);
				UserNameFields.add("owner");
				UserNameFields.add("assignto");
				UserNameFields.add("closer");
				UserNameFields.add("opener");
				UserNameFields.add("projectid");
				UserNameFields.add("departmentid");
				UserNameFields.add("phaseid");
				UserNameFields.add("namerole");
				UserNameFields.add("creator");
				UserNameFields.add("modifyperson");
				
				//需要设置为DATETIME类型的字段
				List timeTypeFields = new ArrayList(0);
				timeTypeFields.add("opendate");
				timeTypeFields.add("closedate");
				timeTypeFields.add("reqstartdate");
				timeTypeFields.add("reqfinishdate");		
				timeTypeFields.add("planstartdate");
				timeTypeFields.add("planfinishdate");
				timeTypeFields.add("actualstartdate");
				timeTypeFields.add("actualfinishdate");
				timeTypeFields.add("createdate");		
				timeTypeFields.add("modifydate");
				// The buffer is cleared because it is shared across sections.
				sql.delete(0, sql.length());
				sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
				sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				sql.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				// b.* adds each custom column of the "_field" row, joined on b.itemid = a.ID.
				sql.append(" a.delflag,b.*");
				sql.append(" FROM " + EntityUtils.getTableName(objType)
						+ " a," + EntityUtils.getTableName(objType) + "_field b");
				sql.append(" WHERE delflag = 0 and a.id = '" + itemId
						+ "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sql.toString());

				Hashtable hash = null;
				Vector v = dbm.executeQueryVector3(sql.toString());
				Iterator it = v.iterator();
				while(it.hasNext()){
					hash = (Hashtable)it.next();
				Enumeration en = hash.keys();
				String key = "";	
				while (en.hasMoreElements()) {
					key = en.nextElement().toString();
					for (int j = 0; j < sectionList.size(); j++) {
						field=(WorkitemFormField) sectionList.get(j);
						// Attachments are not filled from the row.
						if (!field.getName().equals("accessories")) { // 撇开附件字段
							if(field.getName().equals("remark")) {
								// Remark comes from getWorkItemRemark, not from the row, and is
								// reloaded for every column key of every row.
								field.setValue(getWorkItemRemark(objType, itemId));
							}else{
								// A field matches a column by upper-cased name, so field "owner"
								// takes key "OWNER". fieldsTypes must hold every matched field
								// name, or getType() fails on null.
								if (key.equals(field.getName().toUpperCase())) {
									EntityUtils.setEntityFieldValue(timeTypeFields,objType,field,
											UserNameFields,((WorkitemField)fieldsTypes.get(field.getName())).getType(),hash,key,dbm);
								}
							}
								
						}
					}
				}// end while
				}
			}
			return form;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 获得工作项信息
	 */
	public WorkItemInfoVO getWorkItemInfo(int objType, int itemId)
			throws Exception {
		WorkItemInfoVO infoVO = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.ID, a.entityid, a.code,");
			sql.append("a.NAME, a.description, ");
			sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append("a.owner,");
			sql.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sql.append("a.assignto,");
			sql.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sql.append("a.assigndate, ");
			sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sql.append("a.createdate,");
			sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
			sql.append("a.modifydate, ");
			sql.append("a.opener,");
			sql.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
			sql.append("a.opendate, ");
			sql.append("a.closer,");
			sql.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
			sql.append("a.closedate,");
			sql.append("a.pri,");
			// Oracle decode maps pri 0 to '高', 1 to '中' and any other value, null included, to
			// '低'.
			sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
			sql.append("a.projectid,");
			sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sql.append("a.departmentid,");
			sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
			sql.append("a.reqstartdate, a.reqfinishdate,");
			sql.append("a.reqworktime, a.planstartdate,");
			sql.append("a.planfinishdate, a.planworktime,");
			sql.append("a.completepercent, a.actualstartdate,");
			sql.append("a.actualfinishdate, a.actualworktime,");
			// objType is compared as a string, so OBJTYPE_RISK must hold its decimal form. Only
			// risk items get the four extra columns.
			if (String.valueOf(objType).equals(
					WorkitemConfiguration.OBJTYPE_RISK)) { // 如果为风险
				sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sql.append("a.delflag,b.*");
			sql.append(" FROM " + EntityUtils.getTableName(objType) + " a,"
					+ EntityUtils.getTableName(objType) + "_field b");
			sql.append(" WHERE delflag = 0 and a.id = '" + itemId
					+ "' AND a.ID = b.itemid");
			log.info("工作项信息[sql]：" + sql.toString());

			
			Hashtable hash = null;
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator it = v.iterator();
			// Only the first row is used. With no row, the VO is returned without setData being
			// called, and no remark is added.
			if(it.hasNext()){
				hash = (Hashtable)it.next();
				infoVO.setData(hash);
				// The remark is written into the row hash after setData, under key REMARK.
				hash.put("REMARK", getWorkItemRemark(objType, itemId));
			}
			return infoVO;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Like getWorkItemInfo, but selects the column set used by getWorkItemData2 and adds no
	 * assignee, opener, closer, priority or risk columns.
	 */
	public WorkItemInfoVO getWorkItemInfo2(int objType, int itemId)
			throws Exception {
		WorkItemInfoVO infoVO = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			sql
					.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql
					.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql
					.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sql
					.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
			sql
					.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql
					.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql
					.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");

			sql.append(" a.delflag,b.*");
			sql.append(" FROM " + EntityUtils.getTableName(objType) + " a,"
					+ EntityUtils.getTableName(objType) + "_field b")
					;
			sql.append(" WHERE delflag = 0 and a.id = '" + itemId
					+ "' AND a.ID = b.itemid");
			log.info("工作项信息[sql]：" + sql.toString());
			Hashtable hash = null;
			Vector v=dbm.executeQueryVector3(sql.toString());
			Iterator it=v.iterator();
			if(it.hasNext()){
				hash=(Hashtable) it.next();
				infoVO.setData(hash);
				((Hashtable) hash).put("REMARK", getWorkItemRemark(objType,
						itemId));
			}
			return infoVO;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 获得任务单信息
	 */
	public WorkItemInfoVO getWorkItemInfo3(int objType, int itemId)
			throws Exception {
		WorkItemInfoVO infoVO = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			// Task-order columns are aliased to the work-item names (id, code, NAME). objType is
			// used as entityid and as workprocess objectid, and description is always the empty
			// literal.
			sql.append(" SELECT tsID id, "+objType+" entityid, tscode code,tsname NAME, '' description,");
			sql
					.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "+objType+") as objtype,");
			sql
					.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="+objType+") as objstat,");
			sql
					.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sql
					.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
			sql
					.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql
					.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql
					.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");

			sql.append(" a.delflag");
			sql.append(" FROM ts_baseinfo a")
					;
			sql.append(" WHERE delflag = 0 and a.tsid = '" + itemId
					+ "'");
			log.info("任务单信息[sql]：" + sql.toString());
			Hashtable hash = null;
			Vector v=dbm.executeQueryVector3(sql.toString());
			Iterator it=v.iterator();
			// No REMARK is added for task orders.
			if(it.hasNext()){
				hash=(Hashtable) it.next();
				infoVO.setData(hash);
			}
			return infoVO;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 根据工作项id 删除工作项信息
	 */
	public void delWorkItem(String objType, List item, int operator)
			throws Exception {
		// Statements for all items are collected and sent in one batch at the end.
		List tmpUpdate = new ArrayList();
		try {
			for (int i = 0; i < item.size(); i++) {
				String itemId = item.get(i).toString();
				// Items whose delete level for the operator is below 2 are skipped without notice.
				// A non-numeric objType or id throws NumberFormatException before the batch runs.
				if(VocationAccessCtl.getWorkitemInfo(dbm, operator, Integer.parseInt(itemId), Integer.parseInt(objType), 0)
						.getDeleteLevel()>=2){
					//删除该工作项所有的附件信息
					delItemFile(Integer.parseInt(objType), Integer.parseInt(itemId));
					
					
					// Child tables are listed before the base row.
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ "_fileinfo where itemid = " + itemId);
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ "_rec where itemid = " + itemId);
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ "_field where itemid = " + itemId);	
					tmpUpdate.add("delete " + EntityUtils.getTableName(Integer.parseInt(objType))
							+ " where id = " + itemId);
					tmpUpdate.add("delete workitem_stat_user where objectid = "+
							objType+" and workitemid = "+itemId);
					// Etype 8 also drops its "_access" rows and moves open obj_wfstep entries
					// (status 1) to status 3. Etype 4 drops its "_stat" rows.
					if (EntityUtils.getEtype(Integer.parseInt(objType))==8) {
						tmpUpdate.add("delete "
										+ EntityUtils.getTableName(Integer.parseInt(objType))
										+ "_access where id = " + itemId);
						tmpUpdate.add("update obj_wfstep set status=3 where status=1 and objecttype="+objType+
								" and objectid="+itemId);
					} else if (EntityUtils.getEtype(Integer.parseInt(objType))==4){
						tmpUpdate.add("delete "+EntityUtils.getTableName(Integer.parseInt(objType))+
									"_stat where itemid = " + itemId);
					}
				}
			}
			// Runs even when no item qualified, with an empty list.
			dbm.executeBatch(tmpUpdate);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
}
