/*
 * Builds lists of DataModelFieldVO describing the fields a workflow condition can refer to, and
 * resolves display names and option labels for stored field values. The constructor fills
 * objFieldsMap with SQL fragments keyed by entity type codes, plus three special keys, and the
 * list methods splice those strings straight into IN clauses. getObjFieldList combines fixed
 * object fields, chosen through getObjFieldName, with custom entity fields filtered by data type.
 * getCusFieldList and getWorkflowFieldList read flow-model fields and flow parameter fields. Every
 * row passes through convertHasToEntityVO, which sets the data type and, for option-style types,
 * loads the option list.
 */
package com.galnevia.bpm.config.dao;

import com.galnevia.bpm.form.dao.DataModelDao;
import com.galnevia.bpm.form.vo.DataModelFieldSelectVO;
import com.galnevia.bpm.form.vo.DataModelFieldVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkFlowLineDAO {
	private static ILogger log = LoggerManager.getInstance().create(WorkFlowLineDAO.class.getName());
	private DBManager dbm = null;
	/**
	 * Values are ready-made SQL fragments. Entity-type keys map to comma lists of single-quoted
	 * field names, and the DataType keys map to unquoted numeric lists, so each value fits inside
	 * IN (...) unchanged.
	 */
	private HashMap<String, String> objFieldsMap = new HashMap<String, String>();
	
	
	/**
	 * The same dbm serves every query here and is also handed to DataModelDao in
	 * convertHasToEntityVO. Keys 0 and 1 share the project list and 45 and 46 share the occur
	 * list. Keys 21, 31 and 1001 are also reached through getObjFieldName's EntityUtils checks.
	 */
	public WorkFlowLineDAO(DBManager dbm)
	{
		this.dbm = dbm;
		String projectFields = "'projectcode','projectname','requirestartdate','requireenddate'";
		String contractFields = "'contractcode','contractname','a_part','b_part','enduser','subscribedate'";
		String workitemFields = "'code','name','createdate'";
		String phaseFields = "'phasename'";
		String taskFields = "'taskname'";
		String occurFields = "'code','name','createdate','occurdate'";
		// The two data-type lists hold the same numbers but are stored under separate keys, so the
		// filters in getObjFieldList and getCusFieldList can change independently.
		String objDataTypes = "0,2,4,8,11,12,15,16";
		String cusDataTypes = "0,2,4,8,11,12,15,16";
		String wfFields = "'opinion','passport'";
		objFieldsMap.put("0", projectFields);
		objFieldsMap.put("1", projectFields);
		objFieldsMap.put("9", contractFields);
		objFieldsMap.put("21", phaseFields);
		objFieldsMap.put("31", taskFields);
		objFieldsMap.put("45", occurFields);
		objFieldsMap.put("46", occurFields);
		objFieldsMap.put("1001", workitemFields);
		objFieldsMap.put("objFieldsDataType", objDataTypes);
		objFieldsMap.put("cusFieldsDataType", cusDataTypes);
		objFieldsMap.put("wfFields", wfFields);
	}
	
	/**
	 * Returns the fixed object fields first, typed by getPreFieldType, followed by the custom
	 * fields whose DATATYPE is in the objFieldsDataType list. On any exception the error is logged
	 * and whatever was collected so far is returned, so a failure in the second query still yields
	 * the first part. A non-numeric entityid makes getObjFieldName throw, and the list comes back
	 * empty.
	 */
	public ArrayList<DataModelFieldVO> getObjFieldList(String entityid) {
		ArrayList<DataModelFieldVO> entityFieldList = new ArrayList<DataModelFieldVO>();
		String sql = "";
		try {
			String objFieldName = getObjFieldName(entityid);
			// The list is null when the type matches none of the EntityUtils checks and has no key
			// of its own in objFieldsMap; then only the custom fields are returned.
			if(objFieldName != null )
			{
				sql = "SELECT ENTITYID,NAME FIELDNAME,DISNAME DISPLAYNAME " +
					  "FROM CFG_WFS_ENTITYORFLOW " +
					  "WHERE ENTITYID = " + entityid + " " + 
					  "AND NAME IN (" + objFieldName.toString() + ") " +
					  "ORDER BY NAME";
				Vector vList = dbm.executeQueryVector3LowerCase(sql);
				for (int i = 0; i < vList.size(); i++) {
					entityFieldList.add(convertHasToEntityVO((Hashtable)vList.get(i),true));
				}
			}
			
			// C.SYSTYPE=0 in the WHERE clause drops rows that have no FIELD_INFO match, so the
			// second LEFT JOIN behaves as an inner join.
			sql = "SELECT A.ENTITYID,A.NAME FIELDNAME,A.DISNAME DISPLAYNAME,DATATYPE " +
					  "FROM CFG_WFS_ENTITYORFLOW A " +
					  "LEFT JOIN FIELD_TYPE B ON A.ENTITYID=B.ENTITYID AND A.NAME=B.NAME " +
					  "LEFT JOIN FIELD_INFO C ON C.ENTITYID=A.ENTITYID AND C.NAME=A.NAME " +
					  "WHERE C.SYSTYPE=0 AND A.ENTITYID = " + entityid + " " +
					  "AND DATATYPE IN (" + objFieldsMap.get("objFieldsDataType") + ") " +
					  "ORDER BY A.NAME";
			Vector vList = dbm.executeQueryVector3LowerCase(sql);
			for (int i = 0; i < vList.size(); i++) {
				entityFieldList.add(convertHasToEntityVO((Hashtable)vList.get(i),false));
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return entityFieldList;
	}

	/**
	 * flowid is trimmed and parsed as a long before it goes into the SQL, so " 12 " works, while a
	 * non-numeric value throws NumberFormatException, which is caught and yields an empty list.
	 * Selecting FLOWID makes each row carry a flowid, so convertHasToEntityVO takes option lists
	 * from DataModelDao.
	 */
	public ArrayList<DataModelFieldVO> getCusFieldList(String flowid) {
		ArrayList<DataModelFieldVO> entityFieldList = new ArrayList<DataModelFieldVO>();
		String sql = "";
		try {
			sql = "SELECT -1 AS ENTITYID,FLOWID, NAME FIELDNAME,TITLE DISPLAYNAME,DATATYPE " +
					  "FROM CFG_WFS_MODEL " +
					  "WHERE FLOWID=" + Long.parseLong(flowid.trim()) + " " +
					  "AND DATATYPE IN (" + objFieldsMap.get("cusFieldsDataType") + ")" +
					  " ORDER BY NAME";
			Vector vList = dbm.executeQueryVector3LowerCase(sql);
			for (int i = 0; i < vList.size(); i++) {
				entityFieldList.add(convertHasToEntityVO((Hashtable)vList.get(i),false));
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return entityFieldList;
	}
	
	/**
	 * DATATYPE is selected as a constant 0, so convertHasToEntityVO always finds a datatype. Since
	 * 0 is not one of the option types and no flowid column is selected, no option list is loaded.
	 */
	public ArrayList<DataModelFieldVO> getWorkflowFieldList(){
		ArrayList<DataModelFieldVO> entityFieldList = new ArrayList<DataModelFieldVO>();
		String sql = "";
		try {
			sql = "SELECT ENTITYID,NAME FIELDNAME,DISNAME DISPLAYNAME,0 DATATYPE FROM CFG_WFS_ENTITYORFLOW WHERE TYPE=1 AND ENTITYID=16 AND NAME IN ("+objFieldsMap.get("wfFields")+") ORDER BY NAME";
			Vector vList = dbm.executeQueryVector3LowerCase(sql);
			for(int i = 0; i < vList.size(); i++) {
				entityFieldList.add(convertHasToEntityVO((Hashtable)vList.get(i),false));
			}
		}catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return entityFieldList;
	}

	/**
	 * Workitem and simple objects share the 1001 list, WBS objects use 31, phase objects use 21,
	 * and any other type is looked up by its own code, giving null when absent. Integer.parseInt
	 * throws for non-numeric input, and the caller catches it.
	 */
	private String getObjFieldName(String entityid) throws Exception {
		String fieldNameList = null;
		int objecttype = Integer.parseInt(entityid);
		if(EntityUtils.isWorkitemObject(objecttype) || EntityUtils.isSimpleObject(objecttype)) {
			fieldNameList = objFieldsMap.get("1001");
		}
		else if(EntityUtils.isWBSObject(objecttype))
		{
			fieldNameList = objFieldsMap.get("31");
		}
		else if(EntityUtils.isPhaseObject(objecttype))
		{
			fieldNameList = objFieldsMap.get("21");
		}
		else
		{
			fieldNameList = objFieldsMap.get(entityid);
		}
			
		return fieldNameList;
	}
	
	
	/**
	 * The row must hold lower-case keys fieldname and displayname, and also datatype unless
	 * isObjField is true. Option lists come from DataModelDao when the row carries flowid.
	 * Otherwise they come from the field_list_his tables, but only for data types 11, 12, 15 and
	 * 16; for other types the option list stays unset.
	 */
	private DataModelFieldVO convertHasToEntityVO(Hashtable p_hash,boolean isObjField) throws Exception {
		DataModelFieldVO fieldVO = new DataModelFieldVO();
		fieldVO.setFieldName(p_hash.get("fieldname").toString());
		fieldVO.setDisplayName(p_hash.get("displayname").toString());
		if(isObjField)
		{
			fieldVO.setDataType(getPreFieldType(fieldVO.getFieldName()));
		}
		else
		{
			String dataType = p_hash.get("datatype").toString();
			fieldVO.setDataType(dataType);
			if(p_hash.get("flowid")!=null){
				String flowid = p_hash.get("flowid").toString();
				DataModelDao dataModelDao = new DataModelDao(this.dbm);
				fieldVO.setFieldSelectList(dataModelDao.getFieldSelectList(flowid, fieldVO.getFieldName()));
			}else {
				if("11".equals(dataType) || "12".equals(dataType) || "15".equals(dataType) || "16".equals(dataType)) {//是选择的枚举类字
					// 取得selectlist
					String entityid =p_hash.get("entityid").toString() ;
					String fieldName =p_hash.get("fieldname").toString() ;
					// This query runs through executeQueryVector3, and its columns are read below
					// with upper-case keys, unlike the lower-case keys of the row passed in.
					// defintval comes from field_type_his, so every option of a field gets the
					// same default value.
					String selectHisSql = "SELECT a.entityid,a.name,a.intval,a.dspval,b.defintval FROM " +
											"field_list_his a,field_type_his b  " +
											"WHERE a.entityid=b.entityid AND a.name=b.name " +
											"AND a.entityid="+entityid+" AND a.name = '"+ fieldName +"'";
					Vector<Hashtable> result = dbm.executeQueryVector3(selectHisSql);
					List<DataModelFieldSelectVO> list = new ArrayList<DataModelFieldSelectVO>();
					// A null or empty result still sets an empty list, so these four types always
					// end with a non-null option list.
					if(result != null && result.size()!=0) {
						for (int i = 0; i < result.size(); i++) {
							Hashtable hashtable =  result.get(i);
							DataModelFieldSelectVO fieldSelectVO = new DataModelFieldSelectVO();
							String intval = hashtable.get("INTVAL").toString();
							String dspval = hashtable.get("DSPVAL").toString();
							String defintval = hashtable.get("DEFINTVAL").toString();
							String name = hashtable.get("NAME").toString();
							
							fieldSelectVO.setDefaultVal(defintval);
							fieldSelectVO.setDisplayVal(dspval);
							fieldSelectVO.setFieldName(name);
							// Options from the history tables keep flowid null, in contrast with
							// the DataModelDao path.
							fieldSelectVO.setFlowid(null);
							fieldSelectVO.setInputVal(intval);
							list.add(fieldSelectVO);
						}
					}
					fieldVO.setFieldSelectList(list);
				}
	        }
		}
		return fieldVO;
	}

	/**
	 * Fixed object fields have no stored type. Date-column names (requirestartdate,
	 * requireenddate, subscribedate, createdate, occurdate) get "8" and every other name gets "0";
	 * e.g. "projectname" gives "0" and "occurdate" gives "8".
	 */
	private String getPreFieldType(String fieldName) {
		String fieldType = "0";
		if ("requirestartdate".equals(fieldName) || "requireenddate".equals(fieldName) 
				|| "subscribedate".equals(fieldName) || "createdate".equals(fieldName)
				|| "createdate".equals(fieldName) || "occurdate".equals(fieldName)) {
			fieldType = "8";
		}
		return fieldType;
	}



	/**
	 * Type 0 reads a custom field title from the flow model, type 1 reads a flow parameter of
	 * entity 16, and type 2 reads a field of the entity bound to the flow through CFG_WF_INFO. Any
	 * other type leaves sql as the empty string and passes that to executeQueryString.
	 */
	public String getDisplayName(int flowId,int type,String fieldId) throws Exception {
		String sql = "";
		switch(type)
		{
		case 0://自定义字段
			sql = "SELECT TITLE FROM CFG_WFS_MODEL WHERE FLOWID="+flowId+" AND NAME = '" + quoteLiteral(fieldId) + "'";
			break;
		case 1://流程参数
			sql = "SELECT disname FROM CFG_WFS_ENTITYORFLOW WHERE TYPE=1 AND ENTITYID=16 AND NAME='" + quoteLiteral(fieldId) + "'";
			break;
		case 2://工作项类型参数
			sql = "SELECT DISNAME FROM CFG_WFS_ENTITYORFLOW WHERE ENTITYID = " +
					"(SELECT ENTITYID FROM CFG_WF_INFO WHERE FLOWID = " + flowId + ") " +
			  			"AND NAME = '" + quoteLiteral(fieldId) + "'";
			break;
		}
		return dbm.executeQueryString(sql);
	}

	/**
	 * Looks up the label of one stored option value. fieldId and intVal are both compared as
	 * quoted strings after quoteLiteral escapes them.
	 */
	public String getOptionDisVal(int flowId,String fieldId,String intVal) throws Exception {
		String sql = "select dspval from cfg_wfs_selectList where flowid="+flowId+" and name='"+quoteLiteral(fieldId)+"' and intval='"+quoteLiteral(intVal)+"'";
		return dbm.executeQueryString(sql);

	}

	/**
	 * Doubles each single quote so the value can sit inside an SQL string literal, e.g. it's
	 * becomes it''s. Through String.valueOf, null becomes the text "null".
	 */
	private static String quoteLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Turns a comma list into quoted literals and also accepts items that are already quoted, e.g.
	 * "1, '2',a'b" becomes '1','2','a''b'. Pre-quoted items are unwrapped and un-doubled first so
	 * they are not quoted twice, and an empty item becomes ''.
	 */
	private static String quoteList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String v : String.valueOf(values).split(",")) {
			v = v.trim();
			if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append('\'').append(quoteLiteral(v)).append('\'');
		}
		return sb.toString();
	}

	/**
	 * dataType goes into IN (...) as given, so it must already be a comma list of numbers such as
	 * "11,12". The result is true when at least one model row for the field matches.
	 */
	public boolean isDataType(int flowId,String dataType,String fieldId) throws Exception {
		String sql = "select count(flowid) from CFG_WFS_MODEL where flowid = " + flowId + " and name = '" + quoteLiteral(fieldId) + "' and datatype in (" + dataType + ")";
		return dbm.executeQueryInt(sql)>0;
	}

	/**
	 * Joins the labels of all matching options with commas, in the order the query returns rows;
	 * e.g. intVals "1,3" gives two labels separated by one comma, and no match gives an empty
	 * string.
	 */
	public String getOptionDesVals(int flowId,String fieldId,String intVals) throws Exception {
		String sql = "select dspval from cfg_wfs_selectList where flowid="+flowId+" and name='"+quoteLiteral(fieldId)+"' and intval in ("+quoteList(intVals)+")";
		String dspVals = "";
		Vector<Hashtable> result = dbm.executeQueryVector3(sql);
		for (int i = 0; i < result.size(); i++) {
			Hashtable hashtable = result.get(i);
			if(i==0){
				dspVals += hashtable.get("DSPVAL").toString();
			}else{
				dspVals += "," + hashtable.get("DSPVAL").toString();
			}
		}
		return dspVals;
	}

}
