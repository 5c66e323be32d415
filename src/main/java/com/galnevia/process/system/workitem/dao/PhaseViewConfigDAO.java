/*
 * Reads and edits the column setup of a phase or work-item view, stored in two tables:
 * PHASE_SHOWFIELD holds one row per shown column, keyed by view type and ordered by SEQUENCEKEY,
 * and PHASE_ENTITYFIELD links a column to one field of an entity. Readers turn the DBManager's row
 * Hashtables into TreeViewShowColumn and TreeViewEntityField objects. Writers build SQL text,
 * escaping strings with sqlText and parsing numbers with sqlNumber, and send related statements
 * together through executeBatch. A column's FIELDTYPE follows its links: new columns start at -1,
 * adding a link sets the type, and removing the last link resets it to -1. Most public methods log
 * the exception message and rethrow it, and writers report success as the string "true".
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.treeView.dao.TreeViewShowFieldDAO;
import com.galnevia.process.treeView.vo.TreeViewEntityField;
import com.galnevia.process.treeView.vo.TreeViewEntityLevelVO;
import com.galnevia.process.treeView.vo.TreeViewShowColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class PhaseViewConfigDAO {
 private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
 /**
  * Shared by every query and batch in this object; it is supplied by the caller, and this class
  * never opens or closes it.
  */
 DBManager dbm = null;
 TreeViewShowFieldDAO tvsDAO = null;
	
	public PhaseViewConfigDAO(DBManager pdbm){
		dbm = pdbm;
		tvsDAO = new TreeViewShowFieldDAO(pdbm);
	}
	/**
	 * Always lists the entities 21 to 24 in ENTITYID order; only "workitemview" adds the built-in
	 * entity 151, placed last so it follows the database rows.
	 */
	public LinkedList<TreeViewEntityLevelVO> getShowEntitys(String viewType) throws Exception{
		LinkedList<TreeViewEntityLevelVO> all = new LinkedList<TreeViewEntityLevelVO>();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ENTITYID,DISPLAYNAME FROM ENTITY_INFO ");
			sb.append("WHERE ENTITYID IN (21,22,23,24) ORDER BY ENTITYID");
			Vector vector =dbm.executeQueryVector3(sb.toString());
			for(int i=0;i<vector.size();i++){
				Hashtable hash = (Hashtable)vector.get(i);
				TreeViewEntityLevelVO vo = new TreeViewEntityLevelVO();
				vo.setEntityID(Integer.parseInt(hash.get("ENTITYID").toString()));
				vo.setEntityName(hash.get("DISPLAYNAME").toString());
				all.add(vo);
			}
			//加一个下挂工作项
			if(viewType.equals("workitemview")){
				TreeViewEntityLevelVO vo = new TreeViewEntityLevelVO();
				vo.setEntityID(151);
				vo.setEntityName("下挂工作项");
				all.add(vo); 
			}
			return all;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	
	/**
	 * The SEQUENCEKEY order of the rows becomes the left-to-right order of the returned columns,
	 * and each column carries its entity links loaded by getEntityFields.
	 */
	public LinkedList<TreeViewShowColumn> getShowColumns(String viewType)throws Exception{
		LinkedList<TreeViewShowColumn> list = new LinkedList<TreeViewShowColumn>();
		try {
			String sql = "SELECT * FROM PHASE_SHOWFIELD  where  viewtype='"+sqlText(viewType)+"' ORDER BY SEQUENCEKEY";
			Vector vector = dbm.executeQueryVector3(sql);
			for(int i=0;i<vector.size();i++){
				list.add(getShowColumn((Hashtable)vector.get(i)));
			}
			return list;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}		
	}
	
	/**
	 * Expects a PHASE_SHOWFIELD row; any missing or non-numeric ID, FIELDTYPE or WIDTH ends in an
	 * exception, because each value is converted with toString and parsed.
	 */
	public TreeViewShowColumn getShowColumn(Hashtable hash) throws Exception{
		TreeViewShowColumn col = new TreeViewShowColumn();
		col.setId(Long.parseLong(hash.get("ID").toString()));
		col.setDisplayName(hash.get("NAME").toString());		
		col.setFieldType(Integer.parseInt(hash.get("FIELDTYPE").toString()));
		col.setFieldTypeStr(getFieldTypeStr(col.getFieldType()));
		col.setSequenceKey(hash.get("SEQUENCEKEY").toString());
		// The column's data key comes from its sequence key, so a column with SEQUENCEKEY 3 reads
		// its values from "a3".
		col.setFieldName("a"+col.getSequenceKey());
		col.setWidth(Integer.parseInt(hash.get("WIDTH").toString()));
		col.setColumns(getEntityFields(col.getId()));
		
		return col;
	}
	
	/**
	 * Keyed by entity ID, so a column holds at most one field per entity; if two links of one
	 * column share an entity, the row read later replaces the earlier one.
	 */
	private HashMap<Integer,TreeViewEntityField> getEntityFields(long fieldId) throws Exception{
		HashMap<Integer,TreeViewEntityField> cols = new HashMap<Integer,TreeViewEntityField>();
		TreeViewEntityField col = new TreeViewEntityField();
		StringBuffer sb = new StringBuffer();	
		sb.append("SELECT A.ID,A.FIELDID,A.ENTITYID,");
		sb.append("A.FIELDNAME,B.DISPLAYNAME,C.DATATYPE ");
		sb.append("FROM PHASE_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
		sb.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
		sb.append("LEFT JOIN FIELD_TYPE C ");
		sb.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
		// fieldId is a long, so it is appended as digits and needs no escaping.
		sb.append("WHERE A.FIELDID=").append(fieldId);
		Vector vector = dbm.executeQueryVector3(sb.toString());
		for(int i=0;i<vector.size();i++){
			TreeViewEntityField column = getEntityField((Hashtable)vector.get(i));
			cols.put(column.getEntityID(), column);
		}
		return cols;
	}
	
	/**
	 * FIELDTYPE 4 maps to "int"; every other value, including -1 for a column with no links, maps
	 * to "string".
	 */
	private String getFieldTypeStr(int fieldType) throws Exception{
		String fieldTypeStr = "";
		if(fieldType==4) fieldTypeStr = "int";
		else fieldTypeStr = "string";		
		return fieldTypeStr;
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; a null value is written as the text "null".
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Only a value that parses as a long reaches the SQL text; anything else throws
	 * NumberFormatException before a statement is built. Surrounding spaces are trimmed first.
	 */
	private static long sqlNumber(String value) {
		return Long.parseLong(value.trim());
	}

	/**
	 * Rebuilds a comma list from parsed numbers, e.g. " 12, 15" becomes "12,15"; one bad item
	 * fails the whole list.
	 */
	private static String sqlNumberList(String values) {
		String[] parts = values.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(sqlNumber(parts[i]));
		}
		return sb.toString();
	}

	
	/**
	 * Static, so the last issued id is shared by all instances in the JVM and guarded by the
	 * synchronized generator.
	 */
	private static long lastEntityFieldId = 0;

	public static synchronized long nextEntityFieldId() {
		long id = System.currentTimeMillis();
		// Two calls within the same millisecond give, for example, 1000 and then 1001, and a clock
		// that moves backwards still gets last + 1.
		if (id <= lastEntityFieldId) id = lastEntityFieldId + 1;
		lastEntityFieldId = id;
		return id;
	}

	private TreeViewEntityField getEntityField(Hashtable hash) throws Exception{
		TreeViewEntityField col = new TreeViewEntityField();
		col.setDisplayName(hash.get("DISPLAYNAME").toString());	
		col.setEntityFieldId(Long.parseLong(hash.get("ID").toString()));
		col.setEntityID(Integer.parseInt(hash.get("ENTITYID").toString()));
		col.setFieldName(hash.get("FIELDNAME").toString());
		// An empty DATATYPE, as the left joins can give, is read as type 0.
		col.setFieldType(Integer.parseInt(hash.get("DATATYPE").toString().equals("")?"0":hash.get("DATATYPE").toString()));

		return col;
	}
	
	public String saveTreeShowFiledMultiples(String fieldNames,String entityFieldIds,String viewType) throws Exception{
		String ret = "flase";
		List<String> list = new ArrayList<String>();
		// 去得序号最大值
		String maxSqlPhase = "SELECT MAX(SEQUENCEKEY) AS SEQUENCEKEY FROM PHASE_SHOWFIELD where viewtype='"+sqlText(viewType)+"'";
		int maxSequenceKey = dbm.executeQueryInt(maxSqlPhase);
		// When the view has no columns yet, the maximum is raised to 1, so the first new column
		// gets key 2, the same first key that sortDashShowFiled assigns.
		if("".equals(maxSequenceKey) || maxSequenceKey == 0){
			maxSequenceKey = 1;
		}
		try {
			String[] names = fieldNames.split(",");
			String[] ids = entityFieldIds.split(",");
			// The two lists are paired by position, e.g. names "Start,End" with ids "21,22"; ids
			// needs at least as many items as names, or indexing it throws.
			for(int i=0;i<names.length;i++){
				String name = names[i];
				String id = ids[i];
				UIDGenerator ug = new UIDGenerator();
				StringBuffer sb = new StringBuffer();
				// Each row's id comes from the clock in milliseconds, raised past the last id given,
				// so rows never share an id, within one call or across calls.
				long fieldId = nextEntityFieldId();
				System.out.println(fieldId);
				sb.append("INSERT INTO PHASE_SHOWFIELD VALUES(");
				sb.append(fieldId).append(",'").append(sqlText(name)).append("',");
				sb.append(sqlNumber(id)).append(",");
				// Keys follow the current maximum: with a maximum of 5, three new columns get 6, 7
				// and 8.
				sb.append(maxSequenceKey+i+1).append(",");
				// New columns start with FIELDTYPE -1 until a field is linked to them.
				sb.append("-1").append(",'");
				sb.append(sqlText(viewType)).append("')");
				list.add(sb.toString());
				
			}
			// All inserts go in one batch, so a bad name or id found while building stops the call
			// before any row is written.
			dbm.executeBatch(list);
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
		
	}
	
	/**
	 * Returns "id,name,width", e.g. "105,Owner,120"; when no row has that ID, vector.get(0) throws
	 * and the error is logged and rethrown.
	 */
	public String getShowFiledmk(String fieldId)  throws Exception{
		String appointName = "";
		try {
			StringBuffer sql =new StringBuffer();
			sql.append("SELECT NAME,WIDTH FROM PHASE_SHOWFIELD WHERE ID=").append(sqlNumber(fieldId));
			Vector vector  = this.dbm.executeQueryVector3(sql.toString());
			Hashtable hashtable = (Hashtable) vector.get(0);
			String fieldName = hashtable.get("NAME").toString();
			String fieldWidth = hashtable.get("WIDTH").toString();
			
			appointName = fieldId+","+fieldName+","+fieldWidth;
			return appointName;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	// 更新维度名字;
	public String updateShowFiledmk(String fieldId,String fieldName,String fieldWidth)  throws Exception{
		String ret = "false";		
		try {
			StringBuffer buffer = new StringBuffer();
			// The width is parsed as a number, so a non-numeric width fails before the update is
			// sent.
			buffer.append("UPDATE PHASE_SHOWFIELD SET NAME='").append(sqlText(fieldName)).append("', WIDTH=").append(sqlNumber(fieldWidth));
			buffer.append(" WHERE ID=").append(sqlNumber(fieldId));
			dbm.update(buffer.toString());
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	// 删除维度下面的维度属性或时间;
	public String deleteAppoint(String fieldId,String entityFieldId)  throws Exception{
		String ret = "false";
		try {
			List<String> list = new ArrayList<String>();
			// 判断是否是最后一个属性；
			// 若最后一个则删除后更新维度属性类型;
			String maxSql = "SELECT COUNT(*) AS COUNT FROM PHASE_ENTITYFIELD WHERE FIELDID="+sqlNumber(fieldId);
			int b = Integer.parseInt(dbm.executeQueryString(maxSql));
			if(b == 1){
				StringBuffer sql = new StringBuffer();
				sql.append("UPDATE PHASE_SHOWFIELD SET FIELDTYPE = -1 ");
				sql.append("WHERE ID = ").append(sqlNumber(fieldId));
				// The type reset is queued before the delete, and both go in the same batch.
				list.add(sql.toString());				
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("DELETE FROM PHASE_ENTITYFIELD WHERE ID=").append(sqlNumber(entityFieldId));
			list.add(buffer.toString());
			dbm.executeBatch(list);
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Removes the column and then every entity link that points to it, so no links are left behind
	 * for the deleted ID.
	 */
	public String delShowFiled(String fieldId) throws Exception{
		String ret = "false";
		List<String> list = new ArrayList<String>();
		try {
			// 在维度属性表中删除这个维度;
			String sql = "DELETE FROM PHASE_SHOWFIELD WHERE ID = "+sqlNumber(fieldId);
			list.add(sql);
			// 在维度字段关联表中删除这个维度;
			sql = "DELETE FROM PHASE_ENTITYFIELD WHERE FIELDID= "+sqlNumber(fieldId);
			list.add(sql);
			dbm.executeBatch(list);
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Lists the viewable fields of one entity and tags each with the names of the columns in this
	 * view that already use it.
	 */
	public LinkedList<TreeViewEntityField> getShowColumns(String entityID,String viewType)  throws Exception{
		LinkedList<TreeViewEntityField> list = new LinkedList<TreeViewEntityField>();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT A.NAME,B.DISPLAYNAME,C.DATATYPE FROM FIELD_SEL A ");
			sb.append("LEFT JOIN FIELD_INFO B ON B.NAME=A.NAME AND B.ENTITYID=A.ENTITYID ");
			sb.append("LEFT JOIN FIELD_TYPE C ON C.NAME=A.NAME AND C.ENTITYID=A.ENTITYID ");
			sb.append("WHERE A.VIEWABLE=1  AND A.ENTITYID=").append(sqlNumber(entityID));
			// Entity 151 is the built-in work-item entity added by getShowEntitys, so only this
			// fixed set of its fields is offered.
			if(entityID.equals("151"))
			{
				sb.append(" and A.Name in ('name','code','objstat','owner','assignto','reqstartdate','reqfinishdate','planworkday','planworktime' ,'planstartdate','planfinishdate','forecastworkday','reqworktime','actualstartdate','actualfinishdate','actualworkday','actualworktime')");
			}
			Vector vector  = this.dbm.executeQueryVector3(sb.toString());
			// For entity 41 a "name" field of type 0 is placed first, ahead of the database rows.
			if("41".equals(entityID)){
				TreeViewEntityField col = new TreeViewEntityField();
				String fieldName = "name";
				col.setFieldName(fieldName);
				col.setDisplayName("名称");
				col.setFieldType(0);
				col.setAppointName(getAppointName(fieldName,entityID,viewType));
				list.add(col);
			}
			for(int i=0;i<vector.size();i++){
				Hashtable hash = (Hashtable)vector.get(i);
				TreeViewEntityField col = new TreeViewEntityField();
				String fieldName =hash.get("NAME").toString();
				// 不向页面返回某些维度属性字段;
				if(!"true".equals(getSpecialEntityAppoint(entityID,fieldName))) continue;
				col.setFieldName(fieldName);
				col.setDisplayName(hash.get("DISPLAYNAME").toString());
				String dataType=hash.get("DATATYPE").toString();
				// In entities 21 to 24, the phaseorstep field is always given type 0, whatever
				// FIELD_TYPE says.
				if(("21".equals(entityID)||("22".equals(entityID))||("23".equals(entityID) )
						||("24".equals(entityID)))&&("phaseorstep".equals(fieldName))){
					dataType="0";
				}
				if(dataType==null||"".equals(dataType)){
					dataType="0";
				}
				col.setFieldType(Integer.parseInt(dataType));
				// 返回这个字段所关联的维度属性；
				String appointName = getAppointName(fieldName,entityID,viewType);
				col.setAppointName(appointName);
				list.add(col);
			}
			return list;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Both tables must match the view type, so links from another view are never reported. Names
	 * are joined by commas, e.g. rows "Start" and "Owner" give "Start,Owner", and no rows give "".
	 */
	public String getAppointName(String fieldName,String entityID,String viewType) throws Exception{
		String names = "";
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT TS.NAME FROM PHASE_ENTITYFIELD TF ");
		sb.append("LEFT JOIN PHASE_SHOWFIELD TS ON TS.ID=TF.FIELDID ");
		sb.append(" WHERE TF.FIELDNAME='").append(sqlText(fieldName)).append("'");
		sb.append(" AND TF.ENTITYID=").append(sqlNumber(entityID)).append(" AND TF.VIEWTYPE='");
		sb.append(sqlText(viewType)).append("' AND TS.VIEWTYPE='").append(sqlText(viewType)).append("'");
		Vector vector = dbm.executeQueryVector3(sb.toString());
		for(int i=0;i<vector.size();i++){
			Hashtable hash = (Hashtable)vector.get(i);
			names = names + (String)hash.get("NAME")+",";
		}
		if(!"".equals(names) && names !=null){
			names = names.substring(0,names.length()-1);
		}
		return names;
	}
	
	/**
	 * Returns "false" for fields hidden from the field list: flags for entity 31; flag,
	 * currentphase, comparedate and indicator for 21; and flag, comparedate and indicator for 22
	 * to 24. Every other pair gives "true".
	 */
	public String getSpecialEntityAppoint(String entityID,String fieldName)throws Exception{
		String flag = "true";
		if("31".equals(entityID)){
			// 实体31中去掉 flags 字段
			if("flags".equals(fieldName)) flag = "false";
		}
		// 实体21中去掉 以下字段;
		if("21".equals(entityID)){
			if("flag".equals(fieldName) || "currentphase".equals(fieldName) 
					|| "comparedate".equals(fieldName)|| "indicator".equals(fieldName)){
				flag = "false";
			}
		}
		// 实体22、23、24中去掉 以下字段;
		if(("22".equals(entityID)||("23".equals(entityID) )||("24".equals(entityID)))){
			if("flag".equals(fieldName) || "comparedate".equals(fieldName)
					|| "indicator".equals(fieldName)){
				flag = "false";
			}
		}

		return flag;
	}

	/**
	 * Answers "true" when the column still has links other than the ones listed in entityFieldID,
	 * e.g. a column linked by 7 and 9 gives "true" for "7" and "false" for "7,9".
	 */
	public String appontcCount(String fieldID,String entityFieldID,String viewType)  throws Exception{
		String ret = "false";
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT COUNT(*) AS COUNT FROM PHASE_ENTITYFIELD WHERE FIELDID=").append(sqlNumber(fieldID));
			sb.append(" AND ID NOT IN(").append(sqlNumberList(entityFieldID)).append(")");
			int count = Integer.parseInt(dbm.executeQueryString(sb.toString()));
			if(count > 0) ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Adds the link and sets the column's type in one batch, so the column's type matches its
	 * newest link.
	 */
	public String insertEntityfieldAttriOrAnddate(String entityID,String fieldID,String oldFiledType,String fieldName,String fieldType,String viewType)  throws Exception{
		String ret = "flase";
		List<String> list = new ArrayList<String>();
		try {
			UIDGenerator ug = new UIDGenerator();
			StringBuffer sb = new StringBuffer();
			long id = nextEntityFieldId();
			sb.append("INSERT INTO PHASE_ENTITYFIELD VALUES(");
			sb.append(id).append(",");
			sb.append(sqlNumber(fieldID)).append(",");
			sb.append(sqlNumber(entityID)).append(",'");
			sb.append(sqlText(fieldName)).append("','");
			sb.append(sqlText(viewType)).append("')");
			list.add(sb.toString());
			// 当插入的字段为 负责人时调整维度类型;
			String newFieldType = updateFiledtType(fieldName,fieldType,entityID);
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE PHASE_SHOWFIELD SET FIELDTYPE=").append(sqlNumber(newFieldType));
			sql.append(" WHERE ID=").append(sqlNumber(fieldID));
			list.add(sql.toString());
			dbm.executeBatch(list);
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}

 //当插入的字段为 负责人;
	public String updateFiledtType(String fieldName,String fieldType,String entitNo) throws Exception {
		String ret = fieldType;
		if(("owner".equals(fieldName))&& (!entitNo.equals("151"))) ret = "-100";
		return ret;
	}

	/**
	 * The type is changed only when the link being renamed is the column's only one, so a column
	 * shared with other links keeps its type. newId is written as the link's new field name.
	 */
	public String updateEntityfieldAttri(String newId,String id,String filedId,String fieldType,String viewType) throws Exception{
		String ret = "false";
		List<String> list = new ArrayList<String>();
		try {
			// 若该维度没有其他关联字段，则更新维度类型;
			String flag = appontcCount(filedId,id,viewType);
			if(("false").equals(flag)){
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE PHASE_SHOWFIELD SET FIELDTYPE=").append(sqlNumber(fieldType));
				sb.append(" WHERE ID=").append(sqlNumber(filedId));
				list.add(sb.toString());
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("UPDATE PHASE_ENTITYFIELD SET FIELDNAME='").append(sqlText(newId));
			buffer.append("' WHERE ID=").append(sqlNumber(id));
			list.add(buffer.toString());
			dbm.executeBatch(list);
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}

	
	/**
	 * ids holds "id:position" pairs, and the column at position 1 gets SEQUENCEKEY 2, position 2
	 * gets 3, and so on.
	 */
	public String sortDashShowFiled(String ids) throws Exception{
		String ret = "false";
		List<String> list = new ArrayList<String>();
		try {
			long[] id = resolveSequenceStr(ids);
			Date date = new Date();
			StringBuffer sb;
			// 更新 排列序号;
			for(int i=0;i<id.length;i++){
				sb = new StringBuffer();
				sb.append("UPDATE PHASE_SHOWFIELD SET SEQUENCEKEY = ").append(i+2);
				sb.append(" where id = ").append(id[i]);
				list.add(sb.toString());
			}
			dbm.executeBatch(list);
			ret = "true";
			return ret;
		} catch (Exception e) {
			this.log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	/**
	 * 从排列序号中取出字符串中各节点的ID
	 */
	private long[] resolveSequenceStr(String sequence) throws Exception{		
		// Example: "501:2,377:1" gives [377, 501]. A position outside 1..n throws
		// ArrayIndexOutOfBoundsException, and a repeated position overwrites the earlier id and
		// leaves another slot at 0.
		String[] tmp = sequence.split(",");		
		long[] result = new long[tmp.length];		
		for(int i=0;i<result.length;i++){			
			String[] nodeInfo = tmp[i].split(":");			
			long nodeId = Long.parseLong(nodeInfo[0]);			
			int nodeIndex = Integer.parseInt(nodeInfo[1])-1;			
			result[nodeIndex]=nodeId;		
		}		
		return result;	
	}
	
}
