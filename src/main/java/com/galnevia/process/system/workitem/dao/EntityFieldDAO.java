/*
 * Reads and writes the metadata that defines the fields of a work-item entity, spread over the
 * field_info, field_sel, field_dsp, field_type, field_list and field_defaultVal tables, through a
 * caller-supplied DBManager. List and single-field reads load base rows from field_info, then
 * convertHasToEntityVO runs one small query per attribute to fill each EntityFieldVO, so a list of
 * N fields costs roughly six extra queries per field. Writes go through generalSQLStr, which
 * builds the insert/update batch and chooses update mode when the VO carries an old field name.
 * Failures are logged with the SQL and rethrown as a plain Exception carrying only the message.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.FieldSelectVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class EntityFieldDAO {
	
	/**
	 * Shared by all instances; every error path in this class writes to it before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(EntityFieldDAO.class.getName());

	
	/**
	 * 获取工作项模块字段列表
	 * @param mgr
	 * @param entityID
	 * @param formtype 根据什么表单类型来过滤字段
	 * @return
	 * @throws Exception
	 */
	public List getEntityFieldList(DBManager mgr, String entityID,String formtype) throws Exception {
		// Holds an empty list until the query succeeds; on failure the method throws instead of
		// returning it.
		List rlist = new ArrayList();
		StringBuffer strBuffede = new StringBuffer();

		// Three filters: "fromFormPage" and any unmatched type keep fields with
		// field_sel.formable=1, while "searchform"/"findform" keep searchable=1; a null formtype
		// fails with a NullPointerException at the second comparison.
		if("fromFormPage".equalsIgnoreCase(formtype)){
			// The left join supplies colable and readonly, which convertHasToEntityVO reads; the
			// exists clause does the actual filtering.
			strBuffede.append("select f.*,field_sel.colable,field_sel.readonly from field_info f left join field_sel on f.entityid = field_sel.entityid and f.name = field_sel.name  where  f.entityid="+sqlNumber(entityID));
			strBuffede.append(" and exists(select s.name from field_sel s where s.entityid=f.entityid and s.name=f.name and s.formable=1)");
			
		}else {
			strBuffede.append("select f.*,field_sel.colable,field_sel.readonly from field_info f left join field_sel on f.entityid = field_sel.entityid and f.name = field_sel.name  where  f.entityid="+sqlNumber(entityID));
			if(formtype.equalsIgnoreCase("searchform") || formtype.equalsIgnoreCase("findform")){
				strBuffede.append(" and exists(select s.name from field_sel s where s.entityid=f.entityid and s.name=f.name and s.searchable=1)");
			}else{
				strBuffede.append(" and exists(select s.name from field_sel s where s.entityid=f.entityid and s.name=f.name and s.formable=1)");
			}
		}
		
		try {
			// Column names come back lowercased, which is why the converters look up keys such as
			// "entityid" and "isrelfield".
			Vector vector = mgr.executeQueryVector3LowerCase(strBuffede.toString());
			rlist = convertVectorToList(mgr,vector);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityFieldList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strBuffede);
			// Rethrowing as a new Exception keeps only the message, so callers cannot catch by the
			// original exception type.
			throw new Exception(e.getMessage());
		}
		return rlist;
	}
	
	
	/**
	 * 获取工作项模块所有字段列表
	 * @param mgr
	 * @param entityID
	 * @return
	 * @throws Exception
	 */
	public List getEntityFieldListAll(DBManager mgr, String entityID) throws Exception {
		List rlist = new ArrayList();

		//查询systype为1的字段
		String strSQL = "select f.* from field_info f where f.systype=1 and f.entityid="+sqlNumber(entityID);
		try {
			Vector vector = mgr.executeQueryVector3LowerCase(strSQL);
			rlist = convertVectorToList(mgr,vector);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityFieldList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rlist;
	}
	
	/**
	 * Returns fields with systype 0 or 1, each carrying isRelField, the count of relation rows in
	 * which this entity is the related entity and the field name is the relation property; a count
	 * above zero marks a relation field.
	 */
	public List getEntityFieldListSys(DBManager mgr, String entityID) throws Exception {
		List rlist = new ArrayList();
		// The subquery alias isRelField arrives lowercased as "isrelfield", the key
		// convertHasToEntityVO checks.
		String strSQL = "select f.*,(select count(rpropname) from entity_rel_entityrelation where rentityid="+sqlNumber(entityID)+" and rpropname = f.name)isRelField from field_info f where f.systype in (0,1) and f.entityid="+sqlNumber(entityID);
		try {
			Vector vector = mgr.executeQueryVector3LowerCase(strSQL);
			rlist = convertVectorToList(mgr,vector);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityFieldList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rlist;
	}
	
	
	public List getEntityFieldList(DBManager mgr, String entityID, int from, int count){
		//TODO:: 分页查询尚未实现，目前返回空列表
		List rlist = new ArrayList();
		
		
		return rlist;
	}


	/**
	 * 获取工作项模块字段信息
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public EntityFieldVO getEntityField(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Expects exactly one matching row; the base row and all per-attribute lookups go through
		// convertHasToEntityVO.
		EntityFieldVO efield = new EntityFieldVO();
		
		String strSQL = "select f.* from field_info f where  f.entityid="+sqlNumber(entityID) + " and f.name='" + sqlString(fieldName) + "'"; 

		try {
			Hashtable hasELS = mgr.executeQueryHashtableLowerCase(strSQL);
			efield = convertHasToEntityVO(mgr, hasELS);
			
			// Type "30" keeps its real default as text in field_defaultVal, while
			// field_type.defintval holds only the numeric placeholder written by addEntityField,
			// so the placeholder is overwritten here.
			if("30".equals(efield.getDataType())){
				//为了处理clob字段的属性。重新读入该属性值
				efield.setDefaultVal(mgr.executeQueryString("select defaultValue from field_defaultVal where entityid="+sqlNumber(entityID) +" and fldname='"+sqlString(fieldName)+"'"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityField() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return efield;
	}
	/**
	 * 获取字段是否已经发布
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public boolean getEntityFieldPublished(DBManager mgr, String entityID, String fieldName) throws Exception {
		boolean ifPublished = false;
		// Integer.parseInt runs outside the try, so a non-numeric entityID throws rather than
		// returning false.
		String tableName = getTableName(Integer.parseInt(entityID), mgr);
		if (tableName == null)
			return ifPublished;
		// The rownum filter is Oracle syntax and limits the read to one row; only the column
		// metadata is used, so an empty table still answers correctly.
		String strSQL = "select * from " + tableName + " where rownum = 1"; 

		try {
			ResultSetMetaData rsm = mgr.read(strSQL).getMetaData();
			// JDBC column indexes are 1-based, hence i+1; names are compared upper-cased, so
			// "Title" matches a TITLE column.
			for(int i=0;i<rsm.getColumnCount();i++){
				String tmpField = rsm.getColumnName(i+1);
				if(tmpField.toUpperCase().equals(fieldName.toUpperCase())){
					ifPublished = true;
					break;	
				}
			}			
		}
		catch (Exception e) {
			// Any failure, including a missing physical table, is reported as not published rather
			// than thrown.
			ifPublished = false;
		}
		return ifPublished;
	}
	
	/**
	 * 查看工作项模块中字段是否存在
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int isFieldExist(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Returns the row count, so 0 means the name is free and 1 or more means it is already
		// used in this entity.
		int rVal = -1;
		
		String strSQL = "select count(*) from field_info f where f.entityid="+sqlNumber(entityID) + " and f.name='" + sqlString(fieldName) + "'"; 

		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("isFieldExist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
		
	}
	
	/**
	 * 查看工作项模块中字段显示名称是否存在
	 * @param mgr
	 * @param entityID
	 * @param displayName
	 * @return
	 * @throws Exception
	 */
	public int isFieldDisplayNameExist(DBManager mgr, String entityID, String displayName) throws Exception {
		// Same count check as isFieldExist, but against displayname.
		int rVal = -1;
		
		String strSQL = "select count(*) from field_info f where f.entityid="+sqlNumber(entityID) + " and f.displayname='" + sqlString(displayName) + "'"; 

		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("isFieldExist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
		
	}

	/**
	 * 添加工作项模块中的字段
	 * @param mgr
	 * @param efield
	 * @return
	 * @throws Exception
	 */
	public int addEntityField(DBManager mgr, EntityFieldVO efield) throws Exception {
		int rVal = -1;
		try {
			// Stays empty for every type except "30", so the rich-text step below is skipped for
			// them.
			String defaultVal="";
			HashMap richData=new HashMap();
			// getDataType must be non-null here or this line throws.
			if(efield.getDataType().equals("30")){				
				defaultVal=efield.getDefaultVal();
				
				// The VO is changed in place: defintval is numeric and goes through sqlNumber, so
				// a rich-text default would fail to parse; callers see "0" as the default after
				// this call returns.
				efield.setDefaultVal("0");
			}
			int[] iBatchVal = mgr.executeBatch(generalSQLStr(mgr, efield));
			// The text default is written only after the batch has inserted the field_defaultVal
			// row, because updateClob4Oracle fills an existing row located by the where clause
			// built here.
			if(defaultVal.length()>0&& !"0".equals(defaultVal)){
				UeditorUtil.getRichTextMap(
						"field_defaultVal",
						"defaultValue",
						" where entityid = " + sqlNumber(efield.getEntityID())+" and fldName = '"+sqlString(efield.getFieldName())+"'",
						defaultVal,
						richData);
				mgr.updateClob4Oracle(richData);
				
			}
			// Returns the number of statements in the batch, not the number of rows changed.
			rVal = iBatchVal.length;
		}catch(Exception e){
			e.printStackTrace();
			log.error("addEntityField() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	
	/**
	 * 更新工作项模块中的字段
	 * @param mgr
	 * @param efield
	 * @return
	 * @throws Exception
	 */
	public int updateEntityField(DBManager mgr, EntityFieldVO efield) throws Exception {
		
		// The update path is chosen inside generalSQLStr by a non-blank getFieldOldName, so
		// callers must set the old name or this inserts a second field.
		return addEntityField(mgr,efield);
	}
	
	/**
	 * 删除工作项模块中的字段
	 * 同时删除form_field、entity_view_field等表中的相关记录
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int deleteEntityField(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Removes every metadata row for one field in a single batch; rows in form_field and the
		// view tables go first, before field_info and the value tables.
		int rVal = -1;
		List sqlList = new ArrayList();
		String entityIDSql = sqlNumber(entityID);
		String fieldNameSql = sqlString(fieldName);
		sqlList.add("delete form_field where entityid = " + entityIDSql + " and fldname = '" + fieldNameSql + "'");
		sqlList.add("delete entity_view_field where entityid = " + entityIDSql + " and fldname = '" + fieldNameSql + "'");
		sqlList.add("delete entity_excelview_field where entityid = " + entityIDSql + " and fldname = '" + fieldNameSql + "'");
		sqlList.add("delete field_sel  where entityid = " + entityIDSql + " and name = '" + fieldNameSql + "'");
		sqlList.add("delete field_dsp  where entityid = " + entityIDSql + " and name = '" + fieldNameSql + "'");
		sqlList.add("delete field_list  where entityid = " + entityIDSql + " and name = '" + fieldNameSql + "'");
		sqlList.add("delete field_type  where entityid = " + entityIDSql + " and name = '" + fieldNameSql + "'");
		sqlList.add("delete field_info  where entityid = " + entityIDSql + " and name = '" + fieldNameSql + "'");
		sqlList.add("delete field_defaultVal  where entityid = " + entityIDSql + " and fldname = '" + fieldNameSql + "'");
		try {
			mgr.executeBatch(sqlList);
			// Set to 1 on any successful batch, whether or not any rows matched.
			rVal = 1;
		}catch(SQLException e){
			e.printStackTrace();
			log.error("deleteEntityField() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	
	/**
	 * 获取工作项模块中的字段的是否必须
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int getRequestLevel(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Reads field_dsp.reqlevel; generalSQLStr treats a value of "0" as required, writing
		// mustinit=1 and form_field inputtype 2.
		int rVal = -1;
		String strSQL = "select fd.reqlevel from field_dsp fd where fd.entityid=" + sqlNumber(entityID) + " and fd.name='" + sqlString(fieldName) + "'"; 

		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getRequestLevel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	
	/**
	 * 获取工作项模块中的字段的是否可搜索
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int getSearchable(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Reads field_sel.searchable, the same flag getEntityFieldList filters on for search
		// forms.
		int rVal = -1;
		String strSQL = "select fs.searchable from field_sel fs where fs.entityid=" + sqlNumber(entityID) + " and fs.name='" + sqlString(fieldName) + "'"; 

		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getSearchable() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	
	/**
	 * 获取工作项模块中的字段的类型
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int getDataType(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Returns the numeric type code from field_type; convertHasToEntityVO turns it back into a
		// string such as "30" or "11".
		int rVal = -1;
		
		String strSQL = "select ft.datatype from field_type ft where ft.entityid=" + sqlNumber(entityID) + " and ft.name='" + sqlString(fieldName) + "'"; 
		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getDataType() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	

	/**
	 * 获取工作项模块中的字段的显示行数
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int getDisplayRowNum(DBManager mgr, String entityID, String fieldName) throws Exception {
		int rVal = -1;
		
		String strSQL = "select ft.dsprownum from field_type ft where ft.entityid=" + sqlNumber(entityID) + " and ft.name='" + sqlString(fieldName) + "'"; 
		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getDisplayRowNum() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	
	/**
	 * 获取工作项模块中的字段的默认值
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public int getDefaultVal(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Returns defintval as an int; for type "30" this is the placeholder 0, not the stored
		// text default.
		int rVal = -1;
		
		String strSQL = "select ft.defintval from field_type ft where ft.entityid=" + sqlNumber(entityID) + " and ft.name='" + sqlString(fieldName) + "'"; 
		try {
			rVal = mgr.executeQueryInt(strSQL);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getDefaultVal() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rVal;
	}
	
	
	/**
	 * 获取工作项模块中的字段的选择列表
	 * @param mgr
	 * @param entityID
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public List getFieldSelectList(DBManager mgr, String entityID, String fieldName) throws Exception {
		// Only list-like types (11, 12, 15, 16 in generalSQLStr) get field_list rows; for other
		// types the list is normally empty.
		List rlist = new ArrayList();
		
		String strSQL = "select fl.* from field_list fl where fl.entityid=" + sqlNumber(entityID) + " and fl.name='" + sqlString(fieldName) + "'"; 
		try {
			Vector vector = mgr.executeQueryVector3LowerCase(strSQL);
			rlist = convertVectorToList1(mgr,vector);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getFieldSelectList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString()+ " [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		return rlist;
	}


	/**
	 * 将vector中的信息转化为list
	 * 
	 * @param mgr
	 * @param vector
	 * @return
	 * @throws Exception 
	 */
	private List convertVectorToList(DBManager mgr, Vector vector) throws Exception {
		// Preserves query order; each row triggers the per-field lookups in convertHasToEntityVO.
		List alES = new ArrayList();
		Hashtable hasELS;
		for (Enumeration elements = vector.elements(); elements.hasMoreElements();) {
			hasELS = (Hashtable) elements.nextElement();			
			alES.add(convertHasToEntityVO(mgr,hasELS));
		}

		return alES;
	}

	
	/**
	 * 将vector中的信息转化为list
	 * 
	 * @param mgr
	 * @param vector
	 * @return
	 * @throws Exception 
	 */
	private List convertVectorToList1(DBManager mgr, Vector vector) throws Exception {
		// Same walk as convertVectorToList, but builds FieldSelectVO entries for one field's
		// option list.
		List alES = new ArrayList();
		Hashtable hasELS;
		for (Enumeration elements = vector.elements(); elements.hasMoreElements();) {
			hasELS = (Hashtable) elements.nextElement();			
			alES.add(convertHasToEntityVO1(mgr,hasELS));
		}

		return alES;
	}
	
	/**
	 * 将hashtable中的数据转化为模块对象 
	 * 
	 * @param hashtable
	 * @return
	 * @throws Exception
	 */
	private EntityFieldVO convertHasToEntityVO(DBManager mgr, Hashtable hashtable) throws Exception {
		// entityid and name must be present; a missing key throws a NullPointerException from
		// toString.
		String entityID = hashtable.get("entityid").toString();
		String fieldName = hashtable.get("name").toString();
		
		EntityFieldVO evo = new EntityFieldVO();
		evo.setEntityID(hashtable.get("entityid").toString());
		evo.setFieldName(hashtable.get("name").toString());
		evo.setDisplayName(hashtable.get("displayname").toString());
		evo.setDescription(hashtable.get("description").toString());
		evo.setSysType(hashtable.get("systype").toString());
		// Each attribute is read from its own table with a separate query keyed by entity and
		// field name.
		evo.setSearchable(String.valueOf(getSearchable(mgr, entityID, fieldName)));
		evo.setRequestLevel(String.valueOf(getRequestLevel(mgr, entityID, fieldName)));
		// System fields (systype "1") get a single space as their data type instead of a
		// field_type lookup.
		evo.setDataType(hashtable.get("systype").toString().equals("1")?" ":String.valueOf(getDataType(mgr, entityID, fieldName)));
		evo.setDisplayRownum(String.valueOf(getDisplayRowNum(mgr, entityID, fieldName)));
		// For type "30" this is the "0" placeholder; getEntityField replaces it with the text
		// default.
		evo.setDefaultVal(String.valueOf(getDefaultVal(mgr, entityID, fieldName)));
		evo.setFieldSelectList(getFieldSelectList(mgr, entityID, fieldName));
		// colable, readonly and isrelfield exist only in some of the queries above, so a missing
		// column becomes an empty string.
		evo.setColable(hashtable.get("colable")!=null?hashtable.get("colable").toString():"");
		evo.setReadonly(hashtable.get("readonly")!=null?hashtable.get("readonly").toString():"");
		evo.setIsRelField(hashtable.get("isrelfield")!=null?hashtable.get("isrelfield").toString():"");

		return evo;
	}
	
	
	/**
	 * 将hashtable中的数据转化为模块对象 
	 * 
	 * @param hashtable
	 * @return
	 * @throws Exception
	 */
	private FieldSelectVO convertHasToEntityVO1(DBManager mgr, Hashtable hashtable) throws Exception {
		FieldSelectVO fvo = new FieldSelectVO();
		
		fvo.setEntityID(hashtable.get("entityid").toString());
		fvo.setFieldName(hashtable.get("name").toString());
		fvo.setInputVal(hashtable.get("intval").toString());
		fvo.setDisplayVal(hashtable.get("dspval").toString());
		// Each option carries the field's default code, fetched again per option; comparing it
		// with getInputVal lets callers tell which option is the default.
		fvo.setDefaultVal(String.valueOf(getDefaultVal(mgr, hashtable.get("entityid").toString(), hashtable.get("name").toString())));
		
		return fvo;
	}
	
	/**
	 * Builds the ordered batch for addEntityField: field_info first, then field_dsp, field_sel,
	 * field_type, the form_field update, the optional field_defaultVal insert and one field_list
	 * insert per option; some deletes run immediately through mgr.delete rather than in the batch.
	 */
	private List generalSQLStr(DBManager mgr, EntityFieldVO vo) throws Exception{
		// The database type selects the empty rich-text value expression used for the
		// field_defaultVal insert below.
		String dbType=Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		
		List rlist = new ArrayList();
		String strSQL_info = "";
		String strSQL_sel  = "";
		String strSQL_dsp  = "";
		String strSQL_type = "";
		String strSQL_formfield = "";
		// Update mode: the dependent rows under the old name are deleted now, so the unconditional
		// inserts below can recreate them under the new name; field_info and form_field are
		// updated in place instead, keeping their other columns.
		if(null != vo.getFieldOldName() && !vo.getFieldOldName().trim().equals("")){
			//更新现有字段
			mgr.delete("delete field_sel where  entityid = "+sqlNumber(vo.getEntityID())+" and name ='"+sqlString(vo.getFieldOldName())+"'");
			mgr.delete("delete field_dsp where  entityid = "+sqlNumber(vo.getEntityID())+" and name ='"+sqlString(vo.getFieldOldName())+"'");
			mgr.delete("delete field_type where  entityid = "+sqlNumber(vo.getEntityID())+" and name ='"+sqlString(vo.getFieldOldName())+"'");
			mgr.delete("delete field_list where  entityid = "+sqlNumber(vo.getEntityID())+" and name ='"+sqlString(vo.getFieldOldName())+"'");
			mgr.delete("delete field_defaultVal where  entityid = "+sqlNumber(vo.getEntityID())+" and fldName ='"+sqlString(vo.getFieldOldName())+"'");
			strSQL_info =" update field_info "+
						 " set entityid = " + sqlNumber(vo.getEntityID()) + "," +
						 " name = '" + sqlString(vo.getFieldName()) + "'," +
						 " description = '" + sqlString(vo.getDescription()) + "'," +
						 " displayname = '" + sqlString(vo.getDisplayName()) + "'," +
						 " systype = " + sqlNumber(vo.getSysType()) +
						 " where entityid = " + sqlNumber(vo.getEntityID()) +
						 " and name ='" + sqlString(vo.getFieldOldName()) +"'";
			// inputtype becomes 2 when reqlevel is "0" and 1 otherwise, and the rename is carried
			// into form_field.
			strSQL_formfield=" update form_field set displayname='"+ sqlString(vo.getDisplayName()) +"',inputtype="+(vo.getRequestLevel().equals("0")?"2":"1")+",fldname='"+sqlString(vo.getFieldName())+"' where entityid = "+sqlNumber(vo.getEntityID())+" and fldname='"+sqlString(vo.getFieldOldName())+"'";
			
		}else{
			//创建新字段
			strSQL_info = " insert into field_info (entityid, name, description, displayname, systype, createdate) values(" +
			sqlNumber(vo.getEntityID()) + ",'" +
			sqlString(vo.getFieldName()) + "','" +
			sqlString(vo.getDescription()) + "','" +
			sqlString(vo.getDisplayName()) + "'," +
			sqlNumber(vo.getSysType()) + "," +
			"sysdate" +
			")";
		}
		// mustinit is 1 only when reqlevel is "0"; type "30" gets viewable 0 and colable 2, all
		// other types viewable 1 and colable 0; sortable comes from getSortable.
		strSQL_sel  = "insert into field_sel (entityid, name, searchable, mustinit,viewable,colable,sortable) values(" +sqlNumber(vo.getEntityID()) + ",'" +sqlString(vo.getFieldName()) + "'," +sqlNumber(vo.getSearchable()) + "," +("0".equals(vo.getRequestLevel())?"1":"0")+ "," +("30".equals(vo.getDataType())?"0":"1")+","+("30".equals(vo.getDataType())?"2":"0")+","+getSortable(vo.getDataType())+")";
		strSQL_dsp  = "insert into field_dsp (entityid, name, reqlevel) values(" +sqlNumber(vo.getEntityID()) + ",'" +sqlString(vo.getFieldName()) + "'," +sqlNumber(vo.getRequestLevel()) + ")";
		strSQL_type = "insert into field_type(entityid, name, datatype, dsprownum, defintval, modifydate) values(" +sqlNumber(vo.getEntityID()) + ",'" +sqlString(vo.getFieldName()) + "'," + sqlNumber(vo.getDataType()) + "," + sqlNumber(vo.getDisplayRownum()) + "," + sqlNumber(vo.getDefaultVal()) + "," + "sysdate" + ")";
		
		rlist.add(strSQL_info);
		rlist.add(strSQL_dsp);
		rlist.add(strSQL_sel);
		rlist.add(strSQL_type);
		// In insert mode this entry is still the initial empty string.
		rlist.add(strSQL_formfield);
		
		if("30".equals(vo.getDataType())){
			// Inserts the row with an empty rich-text value; addEntityField later fills it through
			// updateClob4Oracle.
			rlist.add("insert into field_defaultVal values("+ sqlNumber(vo.getEntityID())+",'"+ sqlString(vo.getFieldName())+ "',"+ UeditorUtil.getInsertFun(dbType)+")");
		}
		String strSQL_list = "";
		// 这些类型的字段需保存列表中的内容
		if (vo.getDataType().equals("11") || vo.getDataType().equals("16") || vo.getDataType().equals("12") || vo.getDataType().equals("15")) {
			mgr.delete("delete field_list where  entityid = "+sqlNumber(vo.getEntityID())+" and name ='"+sqlString(vo.getFieldOldName())+"'");
			List fieldSelectList = vo.getFieldSelectList();
			
			if (fieldSelectList != null && fieldSelectList.size() > 0) {
				for (int i = 0; i < fieldSelectList.size(); i++) {
					FieldSelectVO fsvo = (FieldSelectVO) fieldSelectList.get(i);
					strSQL_list = "insert into field_list (entityid, name, intval, dspval) values(" +sqlNumber(vo.getEntityID()) + ",'" +sqlString(vo.getFieldName()) + "'," +sqlNumber(fsvo.getInputVal()) + ",'" + sqlString(fsvo.getDisplayVal()) + "')";
					rlist.add(strSQL_list);
				}
			}
		}
		
		return rlist;
	}
	
	/**
	 * Looks up the entity's physical table through WorkitemConfiguration; returns null when no
	 * work item is configured for the id.
	 */
	private String getTableName(int p_nEntityId, DBManager mgr)throws SQLException, Exception{
		WorkitemConfiguration objWorkitemConfiguration = new WorkitemConfiguration();
		WorkItem objWorkItem = objWorkitemConfiguration.getWorkitem(p_nEntityId);
		if(objWorkItem == null)
			return null;
		return objWorkItem.getTableName();
	}
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; a null becomes the text "null".
	 */
	private static String sqlString(String value){
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * Normalises a numeric string through BigDecimal: " 007 " becomes 7 and "1E3" becomes 1000;
	 * null becomes the SQL keyword null, and non-numeric text throws NumberFormatException.
	 */
	private static String sqlNumber(String value){
		if(value == null){
			return "null";
		}
		return new BigDecimal(value.trim()).toPlainString();
	}
	private int getSortable(String key){
		// Wrapping both sides in commas matches whole codes only: "11" becomes ",11," and returns
		// 1, while "1" becomes ",1," and returns 0; null returns 0.
		if((","+"0"+","+"2"+","+"4"+","+"8"+","+"11"+","+"15"+","+"91"+","+"92"+","+"93"+",").contains(","+key+",")){
			return 1;
		}else{
			return 0;
		}
	}
}
