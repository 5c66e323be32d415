/*
 * Reads and writes a tree view's display-column setup: which entities its levels use, which fields
 * of an entity may be shown, the show-field rows in treeview_showfield, and their source-field
 * rows in treeview_entityfield, which point back through fieldid. Every method builds SQL text and
 * runs it on the DBManager given to the constructor. Writes are gathered into a list and passed to
 * executeBatch in one call. New columns are appended after the tree's highest sequencekey, and
 * sorting rewrites keys from 2 upward. The lock* checks return "true" or a message naming what is
 * missing, and all failures are logged and rethrown.
 */
package com.galnevia.process.treeView.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.workitem.dao.PhaseViewConfigDAO;
import com.galnevia.process.treeView.vo.TreeViewEntityField;
import com.galnevia.process.treeView.vo.TreeViewEntityLevelVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 树视图创建（编辑）
 */
public class TreeViewShowFieldDAO {
	/**
	 * One logger shared by all instances.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			TreeViewShowFieldDAO.class.getName());
	/**
	 * Set only by the constructor and used by every query, so a null here fails with
	 * NullPointerException at the first database call.
	 */
	DBManager dbm = null;

	public TreeViewShowFieldDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Doubles each single quote so a value can sit inside a single-quoted SQL literal, for example
	 * it's becomes it''s; null passes through, and StringBuffer.append then writes the text null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 查询显示列页面，缩进级别下拉列表查询
	 * 
	 * @param treeId
	 * @return
	 * @throws Exception
	 */
	public LinkedList<TreeViewEntityLevelVO> getShowEntitys(String treeId)
			throws Exception {
		LinkedList<TreeViewEntityLevelVO> showEntitys = new LinkedList<TreeViewEntityLevelVO>();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" select DISTINCT a.entityid,b.displayname as entityname from treeview_entitylevel a ");
			// treeId is appended unquoted, so it must be numeric text.
			sql.append(" left join entity_info b on b.entityid=a.entityid where a.treeid=").append(treeId);
			sql.append(" group by a.entityid,b.displayname");
			// Rows come back as Hashtables keyed by upper-case column names, which is why the
			// reads below use ENTITYID and ENTITYNAME.
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				TreeViewEntityLevelVO showEntity = new TreeViewEntityLevelVO();
				// A non-integer entity id throws NumberFormatException, which is logged and
				// rethrown below.
				showEntity.setEntityID(Integer.parseInt(h.get("ENTITYID")
						.toString()));
				showEntity.setEntityName(h.get("ENTITYNAME").toString());
				showEntitys.add(showEntity);
			}

			return showEntitys;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 根据缩进级别查询属性字段、依据字段
	 * 
	 * @param entityId
	 * @param treeId
	 * @return
	 * @throws Exception
	 */
	public LinkedList<TreeViewEntityField> getShowColumns(String entityId,
			String treeId) throws Exception {
		LinkedList<TreeViewEntityField> showColumns = new LinkedList<TreeViewEntityField>();
		try {
			StringBuffer sql = new StringBuffer();
			sql
					.append("select a.name,b.displayname,c.datatype from field_sel a ");
			sql.append("left join field_info b on b.name=a.name and b.entityid=a.entityid ");
			sql.append("left join field_type c on c.name=a.name and c.entityid=a.entityid ");
			sql.append("where a.viewable=1  and a.entityid=?");
			// Only the viewable field_sel rows of the entity are read; entityId is bound as a
			// parameter here.
			Vector v = dbm.executeQueryVector3(sql.toString(), entityId);
			// Entity 41 gets an extra "name" column of type 0, placed ahead of the field_sel rows.
			if ("41".equals(entityId)) {
				TreeViewEntityField showColumn = new TreeViewEntityField();
				String fieldName = "name";
				showColumn.setFieldName(fieldName);
				showColumn.setDisplayName("名称");
				showColumn.setFieldType(0);
				showColumn.setAppointName(getAppointName(fieldName, treeId,
						entityId));
				showColumns.add(showColumn);
			}
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				TreeViewEntityField showColumn = new TreeViewEntityField();
				String fieldName = h.get("NAME").toString();
				// Fields that getSpecialEntityAppoint rejects for this entity are skipped
				// entirely.
				if ("true".equals(getSpecialEntityAppoint(entityId, fieldName))) {
					showColumn.setFieldName(fieldName);
					showColumn.setDisplayName(h.get("DISPLAYNAME").toString());
					String fieldType = h.get("DATATYPE").toString();
					// For entities 21 to 24, phaseorstep is listed as type 0 whatever datatype
					// field_type holds.
					if (("21".equals(entityId) || "22".equals(entityId)
							|| "23".equals(entityId) || "24".equals(entityId))
							&& "phaseorstep".equals(fieldName)) {
						fieldType = "0";
					}
					// An empty datatype becomes 0 so that parseInt does not throw.
					if (fieldType == null || "".equals(fieldType))
						fieldType = "0";
					showColumn.setFieldType(Integer.parseInt(fieldType));
					// Attaches the comma-joined names of the show fields in this tree that already
					// use this field as their source.
					showColumn.setAppointName(getAppointName(fieldName, treeId,
							entityId));
					showColumns.add(showColumn);
				}
			}
			return showColumns;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 功能描述：特殊实体中不可作为显示列的字段返回"false"，其余返回"true"
	 * 
	 * @param entityId
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public String getSpecialEntityAppoint(String entityId, String fieldName)
			throws Exception {
		// Starts at "true" and flips to "false" for the listed entity/field pairs: entity 31 hides
		// flags, entity 21 hides flag, currentphase, comparedate and indicator, and entities 22 to
		// 24 hide the same set without currentphase. Callers compare the result with the string
		// "true".
		String flag = "true";
		if ("31".equals(entityId) && "flags".equals(fieldName))
			flag = "false";
		if ("21".equals(entityId)
				&& ("flag".equals(fieldName) || "currentphase"
						.equals(fieldName) || "comparedate"
						.equals(fieldName) || "indicator"
						.equals(fieldName)))
			flag = "false";
		if (("22".equals(entityId) || "23".equals(entityId) || "24"
				.equals(entityId))
				&& ("flag".equals(fieldName) || "comparedate"
						.equals(fieldName) || "indicator"
						.equals(fieldName)))
			flag = "false";
		return flag;
	}
	
	/**
	 * 功能描述：获取属性的依据字段
	 * 
	 * @param fieldName
	 * @param treeId
	 * @param entityId
	 * @return
	 * @throws Exception
	 */
	public String getAppointName(String fieldName, String treeId,String entityId) throws Exception {
		String appointName = "";
		StringBuffer sql = new StringBuffer();
		sql
				.append("select ts.name from treeview_entityfield tf left join treeview_showfield ts on ts.id=tf.fieldid ");
		sql.append(" where tf.fieldname=?");
		sql.append(" and tf.entityid=?");
		sql.append(" and ts.treeid=?");
		// The condition on ts.treeid in the where clause drops entity-field rows that have no show
		// field in this tree, even though the join is a left join.
		Vector v = dbm.executeQueryVector3(sql.toString(), fieldName, entityId, treeId);
		for (int i = 0; i < v.size(); i++) {
			Hashtable h = (Hashtable) v.get(i);
			// Each name is added with a trailing comma. A null NAME adds the text null, by Java
			// string concatenation.
			appointName = appointName + (String) h.get("NAME") + ",";
		}
		// Removes the final comma, so rows A and B give "A,B". With no rows the result stays "".
		if(!"".equals(appointName) && appointName != null)
			appointName = appointName.substring(0, appointName.length() - 1);
		return appointName;
	}

	/**
	 * 保存显示列及其依据字段
	 * 
	 * @param treeId
	 * @param entityId
	 * @param fileIds
	 * @param fieldNames
	 * @param dataTypes
	 * @return
	 * @throws Exception
	 */
	public String saveTreeShowFileds(String treeId, String entityId,String fileIds,String fieldNames,String dataTypes) throws Exception {
		String flag = "flase";
		List list = new ArrayList();
		//treeview_showfield的sequencekey
		String strSql = "select max(sequencekey) as sequenceKey from treeview_showfield where treeid="+treeId;
		int maxSequence = dbm.executeQueryInt(strSql);
		// When the query yields 0 the base becomes 1, so the first new key is 2 and key 1 stays
		// free for the name column. With a current maximum of 3, three new columns get keys 4, 5
		// and 6.
		if("".equals(maxSequence) || maxSequence == 0)
			maxSequence = 1;

		try {
			// The three comma lists are matched by position. A shorter fieldNames or dataTypes
			// list throws ArrayIndexOutOfBoundsException before the batch runs, so nothing is
			// written.
			String[] fileId = fileIds.split(",");
			String[] fieldName = fieldNames.split(",");
			String[] dataType = dataTypes.split(",");
			for (int i = 0; i < fileId.length; i++) {
				String fieldId = fileId[i];
				String fieldname = fieldName[i];
				String fieldType = dataType[i];
				// Entity 9's sumfee and origialcapital are stored as type 2 whatever type was
				// passed in.
				fieldType = updateFiledtType(entityId,fieldname,fieldType);
				StringBuffer trhead = new StringBuffer();
				// The new show-field id is also written as the fieldid of the entity-field row
				// below, so each new column gets exactly one source field.
				long showFieldId = PhaseViewConfigDAO.nextEntityFieldId();
				trhead.append("insert into treeview_showfield values(").append(showFieldId);
				trhead.append(",").append(treeId).append(",'");
				trhead.append(esc(fieldId)).append("',160,");
				// The type is trimmed and parsed, so a non-numeric entry throws and the whole save
				// is abandoned.
				trhead.append(maxSequence+i+1).append(",").append(Integer.parseInt(fieldType.trim())).append(")");
				list.add(trhead.toString());

				StringBuffer flag1 = new StringBuffer();
				long entityFieldId = PhaseViewConfigDAO.nextEntityFieldId();
				flag1.append("insert into treeview_entityfield values(").append(entityFieldId);
				flag1.append(",").append(showFieldId).append(",").append(entityId);
				flag1.append(",'").append(esc(fieldname)).append("')");
				list.add(flag1.toString());
			}
			// Both inserts for every column go to the database in this single batch call.
			dbm.executeBatch(list);
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}
	
	/**
	 * 功能描述：特殊实体的字段类型调整
	 * @param entityId
	 * @param fieldname
	 * @param fieldType
	 * @return
	 * @throws Exception
	 */
	public String updateFiledtType(String entityId , String fieldname , String fieldType) throws Exception{
		String fieldtype = fieldType;
		// Returns the type unchanged except for entity 9's sumfee and origialcapital, which become
		// "2".
		if("9".equals(entityId) && ("sumfee".equals(fieldname) || "origialcapital".equals(fieldname)))
			fieldtype = "2";
		return fieldtype;
	}

	/**
	 * 保存或编辑合并列，显示列
	 * 
	 * @param treeId
	 * @param fileId
	 * @param displayType
	 * @throws Exception
	 */
	public String saveTreeShowFiledMultiples(String treeId, String fileId,
			String displayType) throws Exception {
		String flag = "flase";
		List list = new ArrayList();
		//treeview_showfield的sequencekey
		String strSql = "select max(sequencekey) as sequenceKey from treeview_showfield where treeid="+treeId;
		// Same key rule as saveTreeShowFileds: a result of 0 is treated as 1, so new keys start at
		// 2.
		int maxSequence = dbm.executeQueryInt(strSql);
		if("".equals(maxSequence) || maxSequence == 0)
			maxSequence = 1;

		try {
			String[] _fileId = fileId.split(",");
			String[] _displayType = displayType.split(",");

			for (int i = 0; i < _fileId.length; i++) {
				String fieldId = _fileId[i];
				String displayTypeValue = _displayType[i];
				UIDGenerator uidgenerator = new UIDGenerator();
				StringBuffer trhead = new StringBuffer();
				long showFieldId =  PhaseViewConfigDAO.nextEntityFieldId();
				trhead.append("insert into treeview_showfield values(").append(showFieldId);
				trhead.append(",").append(treeId).append(",'");
				// displayTypeValue is appended unquoted, in the column where saveTreeShowFileds
				// writes 160, so it must be numeric text.
				trhead.append(esc(fieldId)).append("',").append(displayTypeValue);
				trhead.append(",").append(maxSequence+i+1).append(",");
				// Type -1 marks a column with no source field yet; deleteAppoint restores this
				// value when a column's last source is removed.
				trhead.append("-1").append(")");
				list.add(trhead.toString());
			}
			dbm.executeBatch(list);
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

	/**
	 * 返回需要编辑的显示列信息
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String getShowFiledmk(String id) throws Exception {
		String filedmk = "";
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" select name,width  from treeview_showfield where id=").append(id);
			// Takes the first row, so an id with no matching row throws IndexOutOfBoundsException,
			// which is logged and rethrown.
			Hashtable h = (Hashtable) dbm.executeQueryVector3(sql.toString()).get(0);
			String name = h.get("NAME").toString();
			String width = h.get("WIDTH").toString();
			// Returns the values as "id,name,width", for example "12,Owner,200".
			filedmk = id + "," + name + "," + width;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return filedmk;
	}

	/**
	 * 更新显示列的信息
	 * 
	 * @param id
	 * @param name
	 * @param width
	 * @return
	 * @throws Exception
	 */
	public String updateShowFiledmk(String id, String name, String width)
			throws Exception {

		String flag = "false";
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" update treeview_showfield set name='").append(esc(name));
			// width and id are appended unquoted and must be numeric text. Only name is quoted and
			// escaped.
			sql.append("', width=").append(width);
			sql.append(" where id=").append(id);
			dbm.update(sql.toString());
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

	/**
	 * 更换依据字段
	 * 
	 * @param fieldName
	 * @param entityFieldId
	 * @param showFieldId
	 * @param fieldType
	 * @return
	 * @throws Exception
	 */
	public String updateEntityfieldAttri(String fieldName, String entityFieldId,String showFieldId, String fieldType) throws Exception {
		String flag = "false";
		List list = new ArrayList();
		try {
			// fieldtype is rewritten only when this entity-field row is the show field's only
			// source, so a column with several sources keeps its current type.
			if ("false".equals(appontcCount(showFieldId, entityFieldId))) {
				// 该显示列没有其他依据字段时才更新fieldtype
				StringBuffer field = new StringBuffer();
				field.append(" update treeview_showfield set fieldtype=").append(fieldType);
				field.append(" where id="+showFieldId);
				list.add(field.toString());
			}
			StringBuffer sql = new StringBuffer();
			sql.append(" update treeview_entityfield set fieldname='").append(esc(fieldName));
			sql.append("' where id=").append(entityFieldId);
			list.add(sql.toString());
			// Both statements, the optional fieldtype update first, run together in one batch.
			dbm.executeBatch(list);
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}
	
	/**
	 * 保存依据字段，并更新显示列的fieldtype
	 * 
	 * @param treeId
	 * @param entityId
	 * @param showFieldId
	 * @param auto
	 * @param fieldName
	 * @param fieldType
	 * @return
	 * @throws Exception
	 */
	public String insertEntityfieldAttriOrAnddate(String treeId,String entityId,String showFieldId,String auto,String fieldName,String fieldType) throws Exception {
		String flag = "flase";
		List list = new ArrayList();
		try {
			UIDGenerator uidgenerator = new UIDGenerator();
			StringBuffer field = new StringBuffer();
			long entityFieldId = PhaseViewConfigDAO.nextEntityFieldId();
			field.append("insert into treeview_entityfield values(").append(entityFieldId);
			field.append(",").append(showFieldId);
			field.append(",").append(entityId);
			field.append(",'").append(esc(fieldName)).append("')");
			// The new source row points at showFieldId through its fieldid column.
			list.add(field.toString());
			
			//单一或多都必须更新属性的类型
			fieldType = updateFiledtType(entityId,fieldName,fieldType);
			StringBuffer sql = new StringBuffer();
			sql.append(" update treeview_showfield set fieldtype=").append(fieldType);
			// The update is limited to the given tree as well as the id, so a show field of
			// another tree is left unchanged.
			sql.append(" where id=").append(showFieldId).append(" and treeid=").append(treeId);
			list.add(sql.toString());
			dbm.executeBatch(list);
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

	/**
	 * 删除依据字段
	 * 
	 * @param selectedEntityID
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String deleteAppoint(String selectedEntityID, String id)
			throws Exception {
		String flag = "false";
		try {
			List list = new ArrayList();
			//若该属性依据字段只有一条时，需要把该属性对应的fieldtype改为-1
				String str = "select count(*) as count from treeview_entityfield where fieldid="+selectedEntityID;
				int count = Integer.parseInt(dbm.executeQueryString(str));
				// The count is taken before the delete, so 1 means the row being removed is the
				// last source. The column then reverts to type -1.
				if(count == 1){
					StringBuffer sql = new StringBuffer();
					sql.append(" update treeview_showfield set fieldtype = -1 ");
					sql.append(" where id = ");
					sql.append(selectedEntityID);
					list.add(sql.toString());
				}
				
			StringBuffer sql = new StringBuffer(); 
			sql.append(" delete from treeview_entityfield where id=")
					.append(id);
			list.add(sql.toString());
			
			// The optional type reset and the delete are sent in one batch, the reset first.
			dbm.executeBatch(list);
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

	/**
	 * 删除显示列
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String delShowFiled(String id) throws Exception {
		String flag = "false";
		List list = new ArrayList();
		try {
			// Removes the show field and every source row that points to it, in one batch.
			String sql = new String(
					"delete from treeview_showfield where id = " + id);
			list.add(sql);
			String sql2 = new String(
					"delete from treeview_entityfield where fieldid= " + id);
			list.add(sql2);
			dbm.executeBatch(list);
			flag = "true";

		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

	/**
	 * 排序显示列
	 * 
	 * @param sequence
	 * @return
	 * @throws Exception
	 */
	public String sortDashShowFiled(String sequence) throws Exception {
		String flag = "false";
		List list = new ArrayList();
		try {
			// ids holds show-field ids in display order.
			long[] ids = resolveSequenceStr(sequence);
			java.util.Date today = new java.util.Date();
			for (int i = 0; i < ids.length; i++) {
				StringBuffer tmp = new StringBuffer();
				tmp.append(" update treeview_showfield set sequencekey = ");
				//sequencekey 1为名称列，其余列从2开始
				tmp.append(i + 2);
				tmp.append(" where id = ");
				tmp.append(ids[i]);
				list.add(tmp.toString());
			}
			dbm.executeBatch(list);
			flag = "true";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;

	}

	private long[] resolveSequenceStr(String sequence) throws Exception {
		// Each entry is "id:position" with a 1-based position. A position of 0 or beyond the entry
		// count throws ArrayIndexOutOfBoundsException. A repeated position overwrites the earlier
		// id and leaves another slot at 0.
		String[] seq = sequence.split(",");
		long[] ids = new long[seq.length];
		for (int i = 0; i < ids.length; i++) {
			String[] tmp = seq[i].split(":");
			long id = Long.parseLong(tmp[0]);
			int index = Integer.parseInt(tmp[1]);
			ids[index - 1] = id;
		}
		return ids;
	}
	
	/**
	 * 判断该显示列除给定依据字段外是否还有其他依据字段
	 * @return
	 * @throws Exception 
	 */
	public String appontcCount(String showFieldId ,String entityFieldId) throws Exception{
		String appont = "false";
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" select count(*) as count from treeview_entityfield where fieldid=").append(showFieldId);
			// entityFieldId goes into a not-in list, so the count covers every other source row of
			// the show field. The method returns "true" when at least one exists.
			sql.append(" and id not in(").append(entityFieldId).append(")");
			if(Integer.parseInt(dbm.executeQueryString(sql.toString()))>0)
				appont = "true";
			return appont;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}
	

	/**
	 * 加锁的第一步，加锁之后增加该树视图中引用的任何业务实体都不能被禁用。
	 * 
	 * @return
	 * @throws Exception
	 */
	public String lockEntity(String treeId) throws Exception {
		String flag = "true";
		
		try {
			String str = "select count(id) from treeview_baseinfo where id = " + treeId;
			// An unknown tree id returns the "does not exist" message without checking entities.
			if(dbm.executeQueryInt(str) > 0){
				StringBuffer sql = new StringBuffer();
				// qsl counts the distinct entities used by the tree's levels. hsl counts how many
				// of those have an entity_stat row with openstat = 1.
				sql.append("select count(DISTINCT a.entityid) as qsl,");
				sql.append("count(DISTINCT d.entityid) as hsl");
				sql.append(" from treeview_entitylevel a");
				sql.append(" left join (select b.entityid from entity_info b");
				sql.append(" left join entity_stat c on b.entityid = c.entityid");
				sql.append(" where c.openstat = 1) d on d.entityid = a.entityid");
				sql.append(" where a.treeid=").append(treeId);
				Vector v = dbm.executeQueryVector3(sql.toString());
				Hashtable h = (Hashtable) v.get(0);
				String qsl = h.get("QSL").toString();
				String hsl = h.get("HSL").toString();
				// The check passes only when both counts are equal and non-zero. A tree with no
				// levels gives 0 = 0 and gets the message. Three entities with one not open give 3
				// against 2, which also fails.
				if(qsl.equals(hsl)){
					if("0".equals(qsl))
						flag = "缺少树视图配置中的某个业务实体，或树视图中的某个业务实体被禁用。";
				}else{
					flag = "缺少树视图配置中的某个业务实体，或树视图中的某个业务实体被禁用。";
				}
			}else
				flag ="树视图不存在。";
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

	/**
	 * 加锁的第一步，加锁之后增加该树视图中引用的任何业务实体的属性字段都不能被修改或删除。
	 * 
	 * @return
	 * @throws Exception
	 */
	public String lockAttribute(String treeId)
			throws Exception {
		String flag = "true";
		String entityId = "";
		String fieldName = "";
		try {
			StringBuffer sql = new StringBuffer();
			sql
					.append("select te.entityid,te.fieldname from treeview_entityfield te ");
			sql.append("left join treeview_showfield ts on ts.id=te.fieldid ");
			sql.append("where ts.treeid=").append(treeId);
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				entityId = (String) h.get("ENTITYID");
				fieldName = (String) h.get("FIELDNAME");
				StringBuffer sql1 = new StringBuffer();
				//从field_info表查找是否存在数据
				sql1.append("select * from field_info fi where fi.entityid=").append(entityId);
				sql1.append(" and fi.name='").append(fieldName).append("'");
				Hashtable fi = dbm.executeQueryHashtable(sql1.toString());
				if((fi == null || fi.size() == 0)){
					flag = "缺少树视图配置中的某个业务实体的某些属性字段";
					return flag;
				}else{
					String displayname = fi.get("DISPLAYNAME").toString();
					// For SYSTYPE 0 the column is also selected from the entity's table. Any
					// exception from that query counts as a missing column and returns a message
					// naming the entity and the field's display name.
					if("0".equals(fi.get("SYSTYPE").toString())){
						//SYSTYPE为0的字段需校验实体表中是否存在该列
						try {
							String str1 = "select " + fieldName +" from "+ EntityUtils.getTableFieldName(Integer.parseInt(entityId));
							dbm.executeQueryHashtable(str1);
						}catch (Exception e) {
							flag = "缺少树视图配置中业务实体["+new TreeFindViewDAO(dbm).getEntityName(Integer.parseInt(entityId))+"]的属性字段[" + displayname+ "]";
							return flag;
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}

		return flag;
	}

	/**
	 * 加锁的第一步，加锁之后增加该树视图中引用的任何业务实体的自身或实体间的父子关联，都不能被删除或修改。
	 * 
	 * @return
	 * @throws Exception
	 */
	public String lockOneself(String treeId) throws Exception {
		String flag = "true";
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select tel.relationid,tel.fluctuaterelationid  from treeview_entitylevel tel ");
			sql.append("left join entity_rel_entityrelation eel on eel.relationid=tel.relationid  ");
			sql.append("and eel.relationid= tel.fluctuaterelationid where tel.treeid=").append(treeId);
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				// An empty relation id is read as 0. Both being 0 means the level uses no relation
				// and is skipped.
				int relationId = Integer.parseInt("".equals((String) h.get("RELATIONID"))? "0": (String) h.get("RELATIONID"));
				int fluctuaterelationId = Integer.parseInt("".equals((String) h.get("FLUCTUATERELATIONID"))? "0": (String) h.get("FLUCTUATERELATIONID"));
				if(!(relationId == 0 && fluctuaterelationId == 0)){
					String relation = "select count(*) count from entity_rel_entityrelation z where z.relationid in ("+relationId+","+fluctuaterelationId+")";
					int count = Integer.parseInt(dbm.executeQueryString(relation.toString()));
					//关联关系的选择可能为空
					if((relationId == 0 && fluctuaterelationId > 0)|| (relationId > 0 && fluctuaterelationId == 0) ){
						if(count !=1   ){
							flag = "缺少树视图配置中的层级关系引用的实体自身或实体间的关系";
							return flag;
						}
					}else{
						if (count != 2) {
							flag = "缺少树视图配置中的层级关系引用的实体自身或实体间的关系";
							return flag;
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}

		return flag;
	}
	
	/**
	 * 功能描述：若1级别show field的显示列需要锁定名称
	 * @param treeId
	 * @return
	 * @throws Exception
	 */
	public String lockname(String treeId) throws Exception{
		String flag = "true";	
		try {
			StringBuffer sql = new StringBuffer();
			//判断缩进级别是否存在统计的实体
			sql.append("select count(te.id) as count from treeview_showfield ts left join treeview_entityfield te on te.fieldid=ts.id ");
			sql.append("where ts.sequencekey=1 and ts.treeid=").append(treeId);
			sql.append(" union all ");
			sql.append("select count(a.id) as count ");
			sql.append("from treeview_entitylevel a where a.treeid=").append(treeId);

			Vector v = dbm.executeQueryVector3(sql.toString());
			Hashtable h = (Hashtable) v.get(0);
			Hashtable x = (Hashtable) v.get(1);
			int count = Integer.parseInt(h.get("COUNT").toString());
			int kount = Integer.parseInt(x.get("COUNT").toString());
			// Each level needs its own name-column source. For example, 3 levels with 2 sources
			// gives the message.
			if(count != kount){
				flag = "缺少树视图配置中名称列的属性";
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return flag;
	}

}
