/*
 * Handles department records stored in dpt_department, with extra per-item fields in dpt_field
 * keyed by itemid. Adding, reading, listing and tree building are handed to inherited common
 * routines. The protected methods here supply this entity's table names, key fields, join queries
 * and comma-separated insert values. Deleting, status text and sequence-key generation query the
 * database directly through the DBManager set by setDBManager. A new first child's sequence key is
 * its parent's key plus a four-digit counter.
 */
package com.galnevia.process.workitem.inf;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * @description 实体类别是部门的操作类
 */

public class DeptOperation extends CommonOperation implements IEntityOperation {
	private static final String FIELD_NAME = "departmentname";
	private static final String FIELD_ID = "departmentid";
	private static final String FIELD_SUPER = "superiorDepartmentID";
	/**
	 * Holds hierarchical keys: a child's key is its parent's key plus a four-digit counter, so a
	 * key's length grows with its depth.
	 */
	private static final String FIELD_LEVEL = "sequencekey";

	private static final String TABLE_NAME = "dpt_department";
	private static final String TABLE_FLD = "dpt_field";

	/**
	 * Column order here matches the value order built in getTableDefColVal, so changing one
	 * requires changing the other.
	 */
	private static final String LIST_NAME = "departmentID,sequenceKey,departmentOwner,departmentCode,modifyPerson,modifyDate,delFlag";
	private static final String LIST_FLD = "itemid";

	public void setDBManager(DBManager dbm) {
		this.dbm = dbm;
	}

	public int addItem(WorkItemFormVO formVO, int entityType) throws Exception {
		return addCommonItem(formVO, entityType);
	}

	@SuppressWarnings("unchecked")
	public void delItem(List itemIds, int entityType) throws Exception {
		List sqlList = new ArrayList();
		int itemId;
		for (Iterator it = itemIds.iterator(); it.hasNext();) {
			// Each id must be an Integer; any other element type throws ClassCastException before
			// the batch runs, so nothing is deleted.
			itemId = ((Integer) it.next()).intValue();
			// Each id gives two deletes, e.g. id 5 gives delete from dpt_department where
			// departmentid=5 and delete from dpt_field where itemid=5, and all of them go in one
			// batch.
			sqlList.add("delete from " + TABLE_NAME + " where " + FIELD_ID
					+ "=" + itemId);
			sqlList.add("delete from " + TABLE_FLD + " where itemid=" + itemId);
		}
		dbm.executeBatch(sqlList);
	}

	public WorkitemForm getItem(int itemId, WorkitemForm form,
			Hashtable context) throws Exception {
		return getCommonItem(itemId, form, context);
	}

	public boolean hasStatForm(int entityType) {
		return false;
	}

	public String getItemStat(int entityType, int itemId) {
		String stat = "";
		try {
			int delFlag = dbm.executeQueryInt("select delflag from "
					+ TABLE_NAME + " where departmentid=" + itemId);
			// A non-zero delflag marks the department obsolete; if the query fails, the error is
			// logged and the empty status is returned.
			stat = delFlag == 0 ? "" : "过时的";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return stat;
	}

	public ArrayList getListData(WorkitemView wi, int entityType, int filterType,
			String sortField, String sortOrder, Hashtable context,
			Hashtable params, HashMap userColsConfig) throws Exception {
		return getCommonListData(wi, entityType, filterType, sortField, sortOrder,
				context, params, userColsConfig);
	}

	public ArrayList getTreeData(WorkitemView wi, int entityType, int filterType,
			String sortField, String sortOrder, Hashtable context,
			Hashtable params, HashMap userColsConfig) throws Exception {
		return getCommonTreeData(wi, entityType, filterType, sortField, sortOrder,
				context, params, userColsConfig);
	}

	public void uptItem(WorkItemFormVO formVO, int entityType) throws Exception {
	}

	public int getRowTotal() {
		return rowTotal;
	}

	/**
	 * Normalises an id for inlining into SQL: " 007 " becomes "7", null becomes the literal null,
	 * and non-numeric text throws NumberFormatException.
	 */
	private static String toIdLiteral(String id) {
		if (id == null) {
			return "null";
		}
		return String.valueOf(Long.parseLong(id.trim()));
	}

	private String newSequenceKey(String superId) {
		// Runs outside the try, so a malformed parent id propagates to the caller instead of being
		// logged.
		superId = toIdLiteral(superId);
		// Finds the largest sequence key among the siblings that share this parent.
		String sql = "select max(" + FIELD_LEVEL + ") " + FIELD_LEVEL
				+ " from " + TABLE_NAME + " where " + FIELD_SUPER + "="
				+ superId + " order by " + FIELD_LEVEL + " desc";
		String key = "";
		try {			
			List vl= dbm.executeQueryVector3(sql);			
			for (Iterator it = vl.iterator(); it.hasNext();) {
				Hashtable line = (Hashtable) it.next();
				// Only the first row is used, and its column is read under its upper-case name.
				key = line.get(FIELD_LEVEL.toUpperCase()).toString();
				int keyLength=key.length();
				// Keys of three characters or fewer are returned unchanged. Longer ones get their
				// last four digits incremented and zero-padded, e.g. 10000012 becomes 10000013 and
				// 10000009 becomes 10000010.
				if (keyLength>3){
					int num=Integer.parseInt(key.substring(keyLength-4));
					num=num+1;
					if(num<10){
						key=key.substring(0, keyLength-4)+"000"+num;					
					}
					else if(num<100&&num>=10){
						key=key.substring(0, keyLength-4)+"00"+num;
					}
					else if(num<1000&&num>=100){
						key=key.substring(0, keyLength-4)+"0"+num;
					}	
					else {
						key=key.substring(0, keyLength-4)+num;
					}
				}
				break;
			}	
			
			
			// If no sibling key is found, the first child takes its parent's key plus 0001, e.g.
			// parent 1000 gives 10000001. A department whose parent has no key gets 1000.
			if (key.equals("")) {
				sql = "select " + FIELD_LEVEL + " from " + TABLE_NAME + " where " + FIELD_ID + "=" + superId;
				String parentSequenceKey=dbm.executeQueryString(sql);
				if(parentSequenceKey!=null)
				{
					key = parentSequenceKey+"0001";
				}
				else
				{
					key="1000";
				}
			}
		} catch (SQLException se) {
			log.error("newSequenceKey() [message]:" + se.getMessage()
					+ " [String]:" + se.toString() + " [sql]:" + sql);
		} catch (Exception e) {
			log.error("newSequenceKey() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
		}
		return String.valueOf(key);
	}

	/**
	 * Allocates a fresh department id through UIDGenerator for the departmentid field.
	 */
	protected long getNewID() throws Exception {
		UIDGenerator uid = new UIDGenerator();
		return uid.getNewID(dbm,FIELD_ID);
	}

	// 部门数据取自dpt_department，并通过itemid关联dpt_field。

	protected void getSQL() {
		// The left join keeps departments that have no dpt_field row, with the b columns null.
		// This appends to the inherited sql_string, so any text already there stays in front.
		sql_string.append(
				"select a.*, b.* from ").append(TABLE_NAME).append(
				" a left join ").append(
				TABLE_FLD).append(
				" b on a.").append(FIELD_ID).append("=b.itemid");
	}

	protected void getSQL(int itemId) {
		sql_string.append(
				"select a.*, b.* from ").append(TABLE_NAME).append(
				" a left join ")
				.append(TABLE_FLD).append(" b on a.").append(FIELD_ID)
				.append("=b.itemid where a.").append(FIELD_ID)
				.append("=").append(itemId);
	}

	protected void getTreeSQL() {
		sql_string.append(
				"select a.*, b.* from ").append(TABLE_NAME).append(
				" a left join ").append(
				TABLE_FLD).append(
				" b on a.").append(FIELD_ID).append("=b.itemid");
	}

	protected String getNameFld() {
		return FIELD_NAME;
	}

	protected String getLevelFld() {
		return FIELD_LEVEL;
	}

	protected String getIDFld() {
		return FIELD_ID;
	}

	/**
	 * The raw id or flag is kept in hidvalue before value is replaced by display text. A delFlag
	 * of 0 shows empty and any other value shows the obsolete label. Owner, modifier and superior
	 * ids are turned into user or department names.
	 */
	protected void convertField(WorkitemFormField field) {
		if (field.getName().equalsIgnoreCase("delFlag")) {
			field.setHidvalue(field.getValue());
			field.setValue(field.getValue().equalsIgnoreCase("0") ? "" : "过时的");
		} else if (field.getName().equalsIgnoreCase("DepartmentOwner"))// 负责人
		{
			field.setHidvalue(field.getValue());
			field.setValue(getNameByID("user", field.getValue()));
		} else if (field.getName().equalsIgnoreCase("modifyperson")) // 最后修改者
		{
			field.setHidvalue(field.getValue());
			field.setValue(getNameByID("user", field.getValue()));
		} else if (field.getName().equalsIgnoreCase("SuperiorDepartmentID")) {
			field.setHidvalue(field.getValue());
			field.setValue(getNameByID("department", field.getValue()));
		}
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected String getTableDefCol() {
		return LIST_NAME;
	}

	/**
	 * Returns values in LIST_NAME order: departmentID, a new sequence key under extra1 as parent,
	 * the parent's owner joined to name with a slash (or name alone when the parent has none),
	 * extra2, extraInt, extraStr and delFlag 0. For example, item 12 named B under a parent owned
	 * by A gives 12,key,A/B,... . If the parent lookup fails, the error is logged and an empty
	 * string is returned.
	 */
	protected String getTableDefColVal(long itemId, String name, int extraInt,
			String extraStr, String extra1, String extra2, String extra3,
			String extra4, String extra5, String extra6, String extra7) {
		StringBuffer buffer = new StringBuffer();
		try {
			String superId = toIdLiteral(extra1);
			String superIdOwner = dbm.executeQueryString(
					"select departmentOwner from " + TABLE_NAME
							+ " where departmentID=" + superId);
			superIdOwner = superIdOwner == null ? name : (superIdOwner + "/" + name);
			buffer.append(itemId).append(",").append(newSequenceKey(
					extra1)).append(",").append(superIdOwner) // departmentOwner：上级部门负责人/当前名称
					.append(",").append(extra2).append(",")
					.append(extraInt).append(",").append(extraStr).append(
							",0");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return buffer.toString();
	}

	protected String getUserTableName() {
		return TABLE_FLD;
	}

	protected String getUserTableDefCol() {
		return LIST_FLD;
	}

	/**
	 * Only the itemid column is filled in dpt_field, which ties the row to the department with the
	 * same id.
	 */
	protected String getUserTableDefColVal(long itemId, int extraInt,
			String extraStr) {

		return String.valueOf(itemId);
	}

	protected String getSuperIDName() {
		return FIELD_SUPER;
	}

	

}
