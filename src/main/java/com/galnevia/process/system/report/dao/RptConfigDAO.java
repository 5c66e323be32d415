/*
 * Loads and saves how a report is displayed: a JSON text and output type in RPT_OUTPUT, the chosen
 * view, sort and group fields in RPT_USEFIELD, and bubble colours in RPT_COLORRULE, with field
 * metadata drawn from REPORT_ENTITY_FIELD. Read methods parse the stored JSON into a value object
 * with json-lib, then fill in field lists queried live. The save methods queue their DELETE,
 * INSERT and UPDATE statements as SQL text in a list and run it with one executeBatch call, so any
 * lookup made while the list is built still sees the old rows. String numeric inputs pass through
 * toSqlNumber and text through escapeSqlText before being concatenated into SQL.
 */
package com.galnevia.process.system.report.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptBubbleChartVO;
import com.galnevia.process.system.report.vo.RptCalendarChartVO;
import com.galnevia.process.system.report.vo.RptColorRuleVO;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptGanttChartVO;
import com.galnevia.process.system.report.vo.RptGraphVO;
import com.galnevia.process.system.report.vo.RptHistogramVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.process.system.report.vo.RptPieChartVO;
import com.galnevia.process.system.report.vo.RptTableVO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * RptConfigDAO
 * 客户报表显示配置数据操作类
 */
public class RptConfigDAO {
	/**
	 * Shared by all instances; most catch blocks log only the exception message here and then
	 * rethrow, so callers still see the failure.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			RptConfigDAO.class.getName());

	/**
	 * Supplied by the caller and never opened or closed here; every query and batch in this class
	 * runs through it.
	 */
	private DBManager dbm;
	
	/**
	 * Maps a field-list purpose (0 to 3, as used by getRptGraphCon) to a comma list of FLDTYPE
	 * codes that getEnableFields hands to the IN filter.
	 */
	private HashMap<Integer, String> enableFieldType;
	
	/**
	 * Created on first use by getEntityRelMgrDao and then reused for the life of this DAO.
	 */
	private EntityRelationManageDAO entityRelMgrDao = null;
	
	public RptConfigDAO(DBManager dbm){
		enableFieldType = new HashMap<Integer, String>();
		this.dbm = dbm;
		//各用途可选的字段类型编号
		enableFieldType.put(0, "0,8,11,15,91,92,93,110");
		// Purposes 1 and 2 accept the same codes; a purpose missing from the map yields null,
		// which queryFields treats as no type filter.
		enableFieldType.put(1, "2,4");
		enableFieldType.put(2, "2,4");
		enableFieldType.put(3, "11,15,110");
	}
	
	//获取报表类型
	public int getOutputType(String rptId)throws Exception{
		int num = 0;
		// toSqlNumber throws NumberFormatException for a non-numeric id, so a bad id fails before
		// any query runs.
		String strSql = "SELECT TYPE FROM RPT_OUTPUT WHERE RPTID="+toSqlNumber(rptId);
		try{
			num = dbm.executeQueryInt(strSql);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return num;
	}
	
	//获取报表所需数据对象
	public int getRptData(String rptId)throws Exception{
		int num = 0;
		// DATAOBJECT is used as the ENTITYID whose fields the graph and output configurations
		// list.
		String strSql = "SELECT DATAOBJECT FROM RPT_REGINFO WHERE RPTID="+toSqlNumber(rptId);
		try{
			num = dbm.executeQueryInt(strSql);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return num;
	}
	
	//获取报表名称
	public String getRptName(String rptId)throws Exception{
		String name = "";
		String strSql = "SELECT NAME FROM RPT_REGINFO WHERE RPTID="+toSqlNumber(rptId);
		try{
			name = dbm.executeQueryString(strSql);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return name;
	}
	
	//显示报表配置
	public RptTableVO getRptTableCon(String rptId)throws Exception{
		RptTableVO vo = new RptTableVO();
		try{
			// Only the showSum part of the saved JSON is parsed here; the three field lists below
			// come from RPT_USEFIELD rows, not from the JSON.
			vo = (RptTableVO)getVO4Json2Table(rptId, RptTableVO.class);
			// Guards a null bean from the JSON conversion so the setters below always have a
			// target.
			if(vo == null){
				vo = new RptTableVO();
			}
			//视图
			vo.setViewList(getEntityField(rptId,0));
			//排序
			vo.setSortList(getEntityField(rptId,1));
			//分组
			vo.setGroupList(getEntityField(rptId,2));
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vo;
	}
	
	//视图数据查询sql
	private LinkedList<RptEntityFieldVO> getEntityField(String rptId,int type)throws Exception{
		LinkedList<RptEntityFieldVO> list = new LinkedList<RptEntityFieldVO>(); 
		StringBuffer strSql = new StringBuffer();
		try{
			// A.* carries the report's own DISPLAYNAME, WIDTH, SORT and SEQUENCE; the metadata
			// DISPLAYNAME is aliased OLDDISPLAYNAME so both survive in one row.
			strSql.append("SELECT A.*,B.FLDTYPE,B.VALSQL,B.DSPVALSQL,");
			strSql.append(" B.DISPLAYNAME OLDDISPLAYNAME,B.ISIMAGE,B.IMAGENAME");
			strSql.append(" FROM RPT_USEFIELD A");
			// LEFT JOIN keeps a used field whose metadata row is gone; its B columns arrive null
			// and the helpers turn them into 0 or empty strings.
			strSql.append(" LEFT JOIN REPORT_ENTITY_FIELD B");
			strSql.append(" ON A.ENTITYID=B.ENTITYID AND A.FLDNAME=B.FLDNAME");
			strSql.append(" WHERE A.RPTID = ");
			strSql.append(toSqlNumber(rptId));
			// type selects the list: 0 view, 1 sort, 2 group, matching the TYPE values the save
			// methods write.
			strSql.append(" AND A.TYPE = ");
			strSql.append(type);
			// Rows come back in saved SEQUENCE order, which is the order each list keeps.
			strSql.append(" ORDER BY SEQUENCE");
		
			Vector<?> vector = dbm.executeQueryVector3(strSql.toString());
			for(int i=0;i<vector.size();i++){
				list.add(generateRptEntityFieldVO((Hashtable<?,?>)vector.get(i)));
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return list;
	}
	
	/**
	 * Rebuilds a JSON object from only the showSum part of the saved configuration. getOtherJson
	 * with type 2 returns the text from the word showSum to the end, keeping the saved text's last
	 * character, so prefixing '{' makes it one object again; with no showSum part the bean is
	 * built from '{}' and keeps its defaults.
	 */
	private Object getVO4Json2Table(String rptId,Class<?> clazz)throws Exception{
		Object obj = new Object();
		String str = getOtherJson(rptId, 2);
		if(str.length()>0){
			str= "{" + str;
		}else {
			str="{}";
		}
		try{
			obj = getVO(str, clazz);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return obj;
	}
	
	//读取保存配置
	private Object getVO4Json(String rptId,Class<?> clazz)throws Exception{
		Object obj = new Object();
		// Parses the whole saved CONTENTS text; used for the graph, Gantt and calendar beans.
		String str = getSavedJson(rptId);
		try{
			obj = getVO(str, clazz);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return obj;
	}
	
	//读取保存配置
	private String getSavedJson(String rptId)throws Exception{
		String str= "";
		// Returns the raw CONTENTS text; getOtherJson checks it for null, the literal text "null"
		// and empty before slicing it.
		String strSql = "SELECT CONTENTS FROM RPT_OUTPUT WHERE RPTID="+toSqlNumber(rptId);
		try{
			str = dbm.executeQueryString(strSql);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}
	
	//表格中的展示求和等字段配置JSON
	public String getOtherJson(String rptId,int type)throws Exception{
		// Slices the saved configuration around the first "showSum" so table settings and sum
		// settings can be read or merged separately; type picks the piece returned and any other
		// type returns an empty string.
		String str= "";
		String strtemp= "";
		String prestr= "";
		String sumstr= "";
		int index=0;
		//读取保存配置
		strtemp = getSavedJson(rptId);
		try{
			if(strtemp!=null&&(!"null".equals(strtemp))&&strtemp.length()>0){
				// Example: for saved text {a:1,showSum:[x]} the index is 6, sumstr is showSum:[x]}
				// and prestr is {a:1, so type 0 and type 2 return sumstr and type 1 returns
				// prestr.
				index=strtemp.indexOf("showSum");
				// An index of 0 or -1 counts as no sum part, leaving sumstr and prestr empty.
				if(index>0){
					sumstr=strtemp.substring(strtemp.indexOf("showSum"), strtemp.length());
					prestr=strtemp.substring(0, strtemp.indexOf("showSum"));
				}
				//取表格求和json
				if(type==0){
					str=sumstr;
				}else if(type==1){//table不取表格求和json
					// Without a sum part, type 1 drops only the last character, so {a:1} becomes
					// {a:1 ready for more members to be appended.
					if(index<=0){
						//去掉最后一个字符
						str=strtemp.substring(0,strtemp.length()-1);
					}else{
						str=prestr;
					}
				}else if(type==2){//table取表格求和json
					if(index>0){
						str=strtemp.substring(strtemp.indexOf("showSum"), strtemp.length());
					}
				}
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}	
	
	//JSON字符串转换为VO
	private static Object getVO(String str,Class<?> clazz)throws Exception{
		// fromObject parses the text and toBean copies matching properties onto a new instance of
		// clazz; a parse failure is logged and rethrown, while toBean errors propagate without
		// logging.
		Object obj = null;
		JSONObject json;
		try{
			json = JSONObject.fromObject(str);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		obj = JSONObject.toBean(json, clazz);
		return obj;
	}
	
	private EntityRelationManageDAO getEntityRelMgrDao(){
		if (null == entityRelMgrDao) {
			entityRelMgrDao = new EntityRelationManageDAO();
		}
			
		return entityRelMgrDao;
	}
	
	/**
	 * Builds the field bean and, when asked and FLDTYPE is 94, also sets the related entity id
	 * returned by EntityRelationManageDAO.loadMid for this field and entity. Any lookup or parse
	 * failure is printed and swallowed, so the bean is still returned, just without a related
	 * entity id.
	 */
	private RptEntityFieldVO generateRptEntityFieldVO(Hashtable<?,?> ht, boolean isSetRelEntity) throws Exception {
		RptEntityFieldVO entityFieldVo = generateRptEntityFieldVO(ht);
		// 说明是多对一 表单字段
		if (isSetRelEntity && entityFieldVo.getFldtype() == 94) {
			try {
				int relEntity = Integer.parseInt(getEntityRelMgrDao().loadMid(
						dbm, entityFieldVo.getFldname(),
						entityFieldVo.getEntityid() + ""));
				entityFieldVo.setRelEntityId(relEntity);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return entityFieldVo;
	}
	
	//循环生成字段VO
	private RptEntityFieldVO generateRptEntityFieldVO(Hashtable<?,?> h)throws Exception{
		// Maps one result row onto a bean. ENTITYID and FLDNAME must be present because toString
		// is called on them directly; every other column defaults to 0 or an empty string when
		// absent. Each call also runs one ENTITY_INFO query through getEntityName.
		RptEntityFieldVO vo = new RptEntityFieldVO();
		vo.setRptid(getInt2Hashtable(h, "RPTID"));
		vo.setEntityid(Integer.parseInt(h.get("ENTITYID").toString()));
		vo.setEntityName(getEntityName(vo.getEntityid()));
		vo.setFldname(h.get("FLDNAME").toString());
		vo.setOldDisplayname(getStr2Hashtable(h, "OLDDISPLAYNAME"));
		vo.setDisplayname(getStr2Hashtable(h, "DISPLAYNAME"));
		vo.setFldtype(getInt2Hashtable(h, "FLDTYPE"));
		vo.setValsql(getStr2Hashtable(h, "VALSQL"));
		vo.setDspvalsql(getStr2Hashtable(h, "DSPVALSQL"));
		vo.setIsimage(getInt2Hashtable(h, "ISIMAGE"));
		vo.setImagename(getStr2Hashtable(h, "IMAGENAME"));
		vo.setSequence(getInt2Hashtable(h, "SEQUENCE"));
		vo.setWidth(getInt2Hashtable(h, "WIDTH"));
		vo.setSort(getStr2Hashtable(h, "SORT"));
		return vo;
	}
	
	//获取String类型数据
	private String getStr2Hashtable(Hashtable<?,?> h, String str)throws Exception{
		String strValue = "";
		// Column names are matched in upper case, so a lower-case name passed in still finds the
		// column.
		str = str.toUpperCase();
		if(h.get(str)==null){
			strValue = "";
		}else{
			strValue = h.get(str).toString();
		}
		return strValue;
	}
	
	//获取int类型数据
	private int getInt2Hashtable(Hashtable<?,?> h, String str)throws Exception{
		int num = 0;
		str = str.toUpperCase();
		// Null and empty values both give 0; any other non-integer text, such as 12.5, throws
		// NumberFormatException.
		if(h.get(str)==null||h.get(str).toString().length()<=0){
			num = 0;
		}else{
			num = Integer.parseInt(h.get(str).toString());
		}
		return num;
	}
	
	//获取实体名称
	private String getEntityName(int entityId)throws Exception{
		// Entity ids 16 and 17 get fixed labels instead of an ENTITY_INFO lookup.
		if(entityId==16){
			return "流程统计";
		}
		if(entityId==17){
			return "步骤统计";
		}
		String strEntityName = "";
		String strSql = "SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = "+entityId;
		try{
			strEntityName = dbm.executeQueryString(strSql);
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return strEntityName;
	}
	
	//获取可添加列表字段
	public List<RptEntityFieldVO> getAddTableField(String entityId,
			String ids,String t)throws Exception{
		List<RptEntityFieldVO> list = new ArrayList<RptEntityFieldVO>();
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT ENTITYID,FLDNAME,DISPLAYNAME,DISPLAYNAME OLDDISPLAYNAME,");
		strSql.append("FLDTYPE,VALSQL,DSPVALSQL,ISIMAGE,IMAGENAME FROM REPORT_ENTITY_FIELD");
		strSql.append(" WHERE ENTITYID = ");
		strSql.append(toSqlNumber(entityId));
		// t adds a FLDSORT, FLDGROUP or FLDSEARCH = 1 filter for "1", "2" or "3"; any other value,
		// including null, lists every field of the entity.
		if("1".equals(t)){
			strSql.append(" AND FLDSORT = 1");
		}else if("2".equals(t)){
			strSql.append(" AND FLDGROUP = 1");
		}else if("3".equals(t)){
			strSql.append(" AND FLDSEARCH = 1");
		}
		// ids lists field names already chosen, which are left out: "A,B" becomes NOT IN
		// ('A','B'). Quotes are doubled before the commas are expanded, so the quotes added by the
		// expansion stay as delimiters.
		if(ids!=null&&(!"null".equals(ids))&&ids.length()>0){
			strSql.append(" AND FLDNAME NOT IN ('");
			strSql.append(escapeSqlText(ids).replaceAll(",", "','"));
			strSql.append("')");
		}
		try{
			Vector<?> v = dbm.executeQueryVector3(strSql.toString());
			for(int i=0;i<v.size();i++){
				list.add(generateRptEntityFieldVO((Hashtable<?,?>)v.get(i)));
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return list;
	}
	
	//保存报表配置
	public String saveTableCon(String json,String entityId,String rptId,
			String query,String viewWidth,String sort,String group,String type)throws Exception{
		// Stays "false" only until the batch succeeds; every failure is logged and rethrown, so
		// callers never receive "false" from this method.
		String str = "false";
		List<String> list = new ArrayList<String>();
		try{
			//删除已有数据
			del4OutputCon(rptId, list);
			//输出表
			insert2Output4Table(json,type,rptId,list);
			//视图表
			insertView(entityId,rptId,query,list);
			//视图表-宽度
			updateView2Width(entityId,rptId,viewWidth,list);
			//排序表
			insertSort(entityId,rptId,sort,list);
			//分组表
			insertGroup(entityId,rptId,group,list);
			
			// All statements run together in list order: deletes, output row, view inserts, width
			// updates, sort rows, group rows. The width updates only match rows inserted by the
			// view step earlier in this same batch, so that order must be kept.
			dbm.executeBatch(list);
			str = "true";
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}
	
	//删除输出配置及使用字段
	private void del4OutputCon(String rptId,List<String> list){
		// Queues removal of the output row and every used-field row (view, sort and group) for the
		// report; nothing runs until executeBatch.
		StringBuffer delOutput = new StringBuffer();
		delOutput.append("DELETE FROM RPT_OUTPUT WHERE RPTID = ");
		delOutput.append(toSqlNumber(rptId));
		
		StringBuffer delUsefield = new StringBuffer();
		delUsefield.append("DELETE FROM RPT_USEFIELD WHERE RPTID = ");
		delUsefield.append(toSqlNumber(rptId));
		
		list.add(delOutput.toString());
		list.add(delUsefield.toString());
	}
	
	//删除输出配置
	private void del4OutputCon2Graph(String rptId,List<String> list){
		// Queues only the output-row delete, leaving RPT_USEFIELD rows in place.
		StringBuffer delOutput = new StringBuffer();
		delOutput.append("DELETE FROM RPT_OUTPUT WHERE RPTID = ");
		delOutput.append(toSqlNumber(rptId));
		
		list.add(delOutput.toString());
	}
	
	//删除使用字段
	private void del4UseField2Graph(String rptId,List<String> list){
		// Queued by saveGraphCon only when the output type changes.
		StringBuffer delUsefield = new StringBuffer();
		delUsefield.append("DELETE FROM RPT_USEFIELD WHERE RPTID = ");
		delUsefield.append(toSqlNumber(rptId));
		
		list.add(delUsefield.toString());
	}
	
	//保存报表配置
	private void insert2Output4Table(String json,String type,String rptId,List<String> list)throws Exception{
		StringBuffer strSql = new StringBuffer();
		
		//类型未变时，合并原有配置
		String contentsJson;
		// Read before the queued DELETE runs, so this is still the previously saved type.
		String oldType = String.valueOf(getOutputType(rptId));
		
		// Only a table save over a saved table keeps old members, taken from getOtherJson with
		// type 1. Example: saved {a:1,showSum:[x]} gives {a:1, which loses its trailing comma to
		// become {a:1, and new json {b:2} then becomes {a:1,b:2}.
		if (type.equals("1") && type.equals(oldType)) {
			contentsJson = getOtherJson(rptId, 1);
			if (contentsJson.length() > 0
					&& contentsJson.substring(contentsJson.length() - 1,
							contentsJson.length()).equals(",")) {
				contentsJson = contentsJson.substring(0, contentsJson.length() - 1);
			}
			// A prefix of just '{' holds no members, so the new JSON is stored as sent.
			if (contentsJson.length() > 0 && !contentsJson.equals("{")) {
				json = contentsJson + "," + json.replace("{","");
			}
		} 
		strSql.append("INSERT INTO RPT_OUTPUT VALUES(");
		strSql.append(toSqlNumber(rptId));
		strSql.append(",");
		// type is written as TYPE, the value getOutputVO later dispatches on.
		strSql.append(toSqlNumber(type));
		strSql.append(",'");
		strSql.append(escapeSqlText(json));
		strSql.append("')");
		
		StringBuffer strSql2 = new StringBuffer();
		//01--表格；02--其他
		if(type.equals("1")){
			strSql2.append("UPDATE RPT_REGINFO SET STYLETYPEID = 2");
		}else {
			strSql2.append("UPDATE RPT_REGINFO SET STYLETYPEID = 1");
		}
		strSql2.append(" WHERE RPTID = ");
		strSql2.append(toSqlNumber(rptId));
		
		list.add(strSql.toString());
		list.add(strSql2.toString());
	}
	
	//保存视图配置
	private void insertView(String entityId,String rptId,String query,List<String> list)throws Exception{
		// query is a comma list of name:sequence or name:sequence:displayName entries;
		// "AMOUNT:1:Total,CODE:2" queues two TYPE 0 rows, the second with an empty display name.
		// Commas and colons therefore cannot appear inside a part.
		if(query.length()>0){
			String[] queryArray = query.split(",");
			for(int i=0;i<queryArray.length;i++){
				StringBuffer strSql = new StringBuffer();
				String[] temp = queryArray[i].split(":");
				if(temp.length==0){
					
				}else{
					String fieldName = temp[0];
					String sequence = temp[1];
					String displayName = "";
					if(temp.length==3){
						displayName = temp[2];
					}
					strSql.append("INSERT INTO RPT_USEFIELD(RPTID,ENTITYID,");
					strSql.append("FLDNAME,DISPLAYNAME,SEQUENCE,TYPE) VALUES(");
					strSql.append(toSqlNumber(rptId));
					strSql.append(",");
					strSql.append(toSqlNumber(entityId));
					strSql.append(",'");
					strSql.append(escapeSqlText(fieldName));
					strSql.append("','");
					strSql.append(escapeSqlText(displayName));
					strSql.append("',");
					strSql.append(toSqlNumber(sequence));
					strSql.append(",0)");
					
					list.add(strSql.toString());
				}
			}
		}
	}
	//更新视图配置宽度
	private void updateView2Width(String entityId,String rptId,String query,List<String> list)throws Exception{
		// Entries are name:sequence:width, with width "0" when the third part is absent. Each
		// UPDATE matches report, entity, name, sequence and TYPE 0, so it only changes a row that
		// insertView queued with the same name and sequence.
		if(query.length()>0){
			String[] queryArray = query.split(",");
			for(int i=0;i<queryArray.length;i++){
				StringBuffer strSql = new StringBuffer();
				String[] temp = queryArray[i].split(":");
				if(temp.length==0){
					
				}else{
					String fieldName = temp[0];
					String sequence = temp[1];
					String width = "0";
					if(temp.length==3){
						width = temp[2];
					}
					strSql.append("UPDATE RPT_USEFIELD SET WIDTH = ");
					strSql.append(toSqlNumber(width));
					strSql.append(" WHERE RPTID = ");
					strSql.append(toSqlNumber(rptId));
					strSql.append(" AND ENTITYID = ");
					strSql.append(toSqlNumber(entityId));
					strSql.append(" AND FLDNAME = '");
					strSql.append(escapeSqlText(fieldName));
					strSql.append("' AND SEQUENCE = ");
					strSql.append(toSqlNumber(sequence));
					strSql.append(" AND TYPE = 0");
					
					list.add(strSql.toString());
				}
			}
		}
	}
	
	//保存排序
	private void insertSort(String entityId,String rptId,String sort,List<String> list)throws Exception{
		// Entries must have all three parts, name:sequence:sort; the sort value is stored as text.
		// Each entry runs a live metadata query for its display name while the batch is being
		// built.
		if(sort.length()>0){
			String[] queryArray = sort.split(",");
			for(int i=0;i<queryArray.length;i++){
				StringBuffer strSql = new StringBuffer();
				String[] temp = queryArray[i].split(":");
				if(temp.length==0){
					
				}else{
					String fieldName = temp[0];
					String sequence = temp[1];
					String s = temp[2];
					strSql.append("INSERT INTO RPT_USEFIELD(RPTID,ENTITYID,");
					strSql.append("FLDNAME,SORT,SEQUENCE,TYPE,DISPLAYNAME) VALUES(");
					strSql.append(toSqlNumber(rptId));
					strSql.append(",");
					strSql.append(toSqlNumber(entityId));
					strSql.append(",'");
					strSql.append(escapeSqlText(fieldName));
					strSql.append("','");
					strSql.append(escapeSqlText(s));
					strSql.append("',");
					strSql.append(toSqlNumber(sequence));
					strSql.append(",1,'");
					strSql.append(escapeSqlText(getFieldDisplayName(entityId, fieldName)));
					strSql.append("')");
					
					list.add(strSql.toString());
				}
			}
		}
	}
	//保存分组
	private void insertGroup(String entityId,String rptId,String sort,List<String> list)throws Exception{
		// Group entries are name:sequence; rows are written with TYPE 2 and the display name from
		// field metadata.
		if(sort.length()>0){
			String[] queryArray = sort.split(",");
			for(int i=0;i<queryArray.length;i++){
				StringBuffer strSql = new StringBuffer();
				String[] temp = queryArray[i].split(":");
				if(temp.length==0){
					
				}else{
					String fieldName = temp[0];
					String sequence = temp[1];
					strSql.append("INSERT INTO RPT_USEFIELD(RPTID,ENTITYID,");
					strSql.append("FLDNAME,SEQUENCE,TYPE,DISPLAYNAME) VALUES(");
					strSql.append(toSqlNumber(rptId));
					strSql.append(",");
					strSql.append(toSqlNumber(entityId));
					strSql.append(",'");
					strSql.append(escapeSqlText(fieldName));
					strSql.append("',");
					strSql.append(toSqlNumber(sequence));
					strSql.append(",2,'");
					strSql.append(escapeSqlText(getFieldDisplayName(entityId, fieldName)));
					strSql.append("')");
					
					list.add(strSql.toString());
				}
			}
		}
	}

	private String getFieldDisplayName(String entityId,String fieldName) throws Exception{
		// Sort and group rows always take this metadata label, never a label supplied by the
		// caller.
		return dbm.executeQueryString("SELECT DISPLAYNAME FROM REPORT_ENTITY_FIELD WHERE ENTITYID = "+toSqlNumber(entityId)+" AND FLDNAME = '"+escapeSqlText(fieldName)+"'");
	}

	//数值型SQL参数
	private static String toSqlNumber(String value){
		// Trims, parses as a long and prints it back, so " 012 " becomes "12"; non-numeric text
		// throws NumberFormatException and null throws NullPointerException.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	//逗号分隔的数值型SQL参数
	private static String toSqlNumberList(String values){
		// Each part is checked on its own: "2, 4" becomes "2,4", and one non-numeric part makes
		// the whole call throw.
		String[] parts = values.split(",");
		StringBuffer list = new StringBuffer();
		for(int i=0;i<parts.length;i++){
			if(i>0){
				list.append(",");
			}
			list.append(toSqlNumber(parts[i]));
		}
		return list.toString();
	}

	//SQL字符串常量内容
	private static String escapeSqlText(String value){
		// Doubles single quotes so the value stays inside the SQL string literal: O'Neil becomes
		// O''Neil. A null comes back as null, which StringBuffer.append writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Parses the full saved JSON into a graph bean, fills its selectable field lists from the
	 * report's data entity using purposes 0 to 3, and attaches the table configuration. For graph
	 * types 0, 1 and 2 it then builds small display JSON strings for the pie, histogram or bubble
	 * settings that the saved JSON holds.
	 */
	public RptGraphVO getRptGraphCon(String rptId) throws Exception{
		RptGraphVO vo = new RptGraphVO();
		// Maps aggregation codes to the names shown in the fst part; codes 0 and 3 show an empty
		// name, and a code outside 0 to 3 shows the text null.
		HashMap<Integer, String> temp = new HashMap<Integer, String>();
		temp.put(0, "");
		temp.put(1, "sum");
		temp.put(2, "avg");
		temp.put(3, "");
		try{
			//读取保存的json字符串
			vo = (RptGraphVO)getVO4Json(rptId, RptGraphVO.class);
			if(vo == null){
				vo = new RptGraphVO();
			}
			vo.setSelectList(getEnableFields(getRptData(rptId), 0));
			vo.setSelectJson(generateRptEntityFieldVO4Json(getEnableFields(getRptData(rptId),1)));
			vo.setBubbleAxisList(getEnableFields(getRptData(rptId),2));
			vo.setBubbleColorList(getEnableFields(getRptData(rptId),3));
			vo.setRptTableVO(getRptTableCon(rptId));
			switch (vo.getGraphType()) {
			case 0:{
				RptPieChartVO pievo = vo.getRptPieCharVO();
				
				String jsonText="";
				// Example: size type 1 on field AMOUNT yields {"fst": {"id":"1", "name":"sum"},
				// "sec": {"id":"AMOUNT", "name":"Entity:Label"}}; the sec name is empty when the
				// field has no metadata row.
				jsonText ="{\"fst\": {\"id\":\"";
				jsonText +=pievo.getSlicedSizeType(); 
				jsonText +="\", \"name\":\"";
				jsonText +=temp.get(Integer.valueOf(pievo.getSlicedSizeType())); 
				jsonText +="\"}, \"sec\": {\"id\":\"";
				jsonText +=pievo.getSlicedField(); 
				jsonText +="\", \"name\":\"";
				jsonText += getShowSecName(getRptData(rptId),pievo.getSlicedField());
				jsonText +="\"}}";
				
				pievo.setSlicedSizeDisName(jsonText);
				break;
			}
			case 1:{
				RptHistogramVO histVO= vo.getRptHistogramVO();
				
				String jsonText="";
				jsonText ="{\"fst\": {\"id\":\"";
				jsonText +=histVO.getLengthType(); 
				jsonText +="\", \"name\":\"";
				jsonText +=temp.get(Integer.valueOf(histVO.getLengthType())); 
				jsonText +="\"}, \"sec\": {\"id\":\"";
				jsonText +=histVO.getLengthField(); 
				jsonText +="\", \"name\":\"";
				jsonText += getShowSecName(getRptData(rptId),histVO.getLengthField());
				jsonText +="\"}}";
				
				histVO.setLengthDisName(jsonText);
				break;
			}
			case 2:{
				RptBubbleChartVO bubeVO = vo.getRptBubbleChartVO();
				
				String jsonText="";
				jsonText ="{\"fst\": {\"id\":\"";
				jsonText +=bubeVO.getBubbleSizeType(); 
				jsonText +="\", \"name\":\"";
				jsonText +=temp.get(Integer.valueOf(bubeVO.getBubbleSizeType())); 
				jsonText +="\"}, \"sec\": {\"id\":\"";
				jsonText +=bubeVO.getBubbleSizeField(); 
				jsonText +="\", \"name\":\"";
				jsonText += getShowSecName(getRptData(rptId),bubeVO.getBubbleSizeField());
				jsonText +="\"}}";
				
				bubeVO.setBubbleSizeDisName(jsonText);
				
				// The colour rule uses the same shape with an empty sec part; rule 1 is labelled
				// manual and every other value automatic.
				jsonText ="{\"fst\": {\"id\":\"";
				jsonText +=bubeVO.getColorRule(); 
				jsonText +="\", \"name\":\"";
				jsonText +=bubeVO.getColorRule()==1?"手动分配":"自动分配"; 
				jsonText +="\"}, \"sec\": {\"id\":\"";
				jsonText +=""; 
				jsonText +="\", \"name\":\"";
				jsonText +=""; 
				jsonText +="\"}}";
				
				bubeVO.setColorRuleDisName(jsonText);
				
				// Colour rows come from the list query of the bubble colour field, each paired
				// with its saved colour or the default.
				bubeVO.setColorRuleList(getTypeList(rptId, String.valueOf(getRptData(rptId)), bubeVO.getBubbleColorField()));
				break;
			}
			default:
				break;
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * Builds "EntityName:FieldLabel" for one field; rptDate holds the report's data entity id. A
	 * missing row or a null column gives an empty string.
	 */
	private String getShowSecName(int rptDate,String fldName)throws Exception{
		String secName = "";
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM REPORT_ENTITY_FIELD WHERE ENTITYID = ");
		strSql.append(rptDate);
		strSql.append(" AND FLDNAME = '");
		strSql.append(escapeSqlText(fldName));
		strSql.append("'");
		Hashtable<?,?> h = dbm.executeQueryHashtable(strSql.toString());
		if(h!=null&&h.get("ENTITYID")!=null&&h.get("DISPLAYNAME")!=null){
			secName = getEntityName(Integer.parseInt(h.get("ENTITYID").toString()))
			+":"+h.get("DISPLAYNAME").toString();
		}
		return secName;
	}
	
	//根据报表划分要查询的字段
	public List<RptEntityFieldVO> getEnableFields(int rptData, int type)
			throws Exception {
		// An unknown purpose gets null from the map, so all of the entity's fields are returned
		// unfiltered.
		return getFields(rptData, enableFieldType.get(type));
	}

	//根据字段类型查询字段过滤
	public List<RptEntityFieldVO> getFields(int entityId, String strType)
			throws Exception {
		// Passes false, so many-to-one relations are not resolved; only the three-argument form
		// can do that.
		return getFields(entityId, strType, false);
	}

	// 可选是否处理多对一表单字段
	public List<RptEntityFieldVO> getFields(int entityId, String strType, boolean isSetRelEntity)	throws Exception {
		List<RptEntityFieldVO> list = new ArrayList<RptEntityFieldVO>();
		try {
			Vector<?> v = queryFields(entityId, strType);
			for (int i = 0; i < v.size(); i++) {
				list.add(generateRptEntityFieldVO((Hashtable<?, ?>) v.get(i), isSetRelEntity));
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return list;
	}
	
	//根据字段类型查询字段
	private Vector<?> queryFields(int entityId, String strType)throws Exception{
		Vector<?> vector = null;
		StringBuffer strSql = new StringBuffer();
		try {
			strSql.append("SELECT * FROM REPORT_ENTITY_FIELD WHERE ENTITYID = ");
			strSql.append(entityId);
			// Null or empty strType returns every field of the entity.
			if (strType != null && strType.length() > 0) {
				strSql.append(" AND FLDTYPE IN (");
				strSql.append(toSqlNumberList(strType));
				strSql.append(")");
			}
			vector = dbm.executeQueryVector3(strSql.toString());
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vector;
	}

	public RptOutputVO getOutputVO(String rptId)throws Exception{
		RptOutputVO vo = new RptOutputVO();
		try{
			// Entity and output type are always set; only stored types 0 to 3 also get a detailed
			// sub-configuration, and any other type leaves those empty.
			int type = getOutputType(rptId);
			vo.setEntityID(getRptData(rptId));
			vo.setOutputType(type);
			switch (type) {
			case 0:
				vo.setRptTableVO(getRptTableCon(rptId));
				break;
			case 1:
				vo.setRptGraphVO(getRptGraphCon(rptId));
				break;
			case 2:
				vo.setRptGatteChartVO(getRptGanttChartCon(rptId));
				break;
			case 3:
				vo.setRptCalendarChartVO(getRptCalendarChartCon(rptId));
				break;
			default:
				break;
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vo;
	}
	
	/**
	 * Produces a script-style array literal, not strict JSON: keys and SedOpt are unquoted and
	 * values use single quotes, as in [{type: SedOpt, sequence:'AMOUNT',dspVal:'Ent:Amount'}]. An
	 * empty list returns an empty string rather than [].
	 */
	private String generateRptEntityFieldVO4Json(List<RptEntityFieldVO> list) throws Exception{
		StringBuffer json = new StringBuffer();
		try{
			for(RptEntityFieldVO vo : list){
				json.append("{type: SedOpt, sequence:'");
				json.append(vo.getFldname());
				json.append("',dspVal:'");
				json.append(vo.getEntityName()+":"+vo.getDisplayname());
				json.append("'},");
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		// The trailing comma after the last entry is cut before the brackets are added.
		if(json.length()>0){
			return "[" + json.substring(0, json.length()-1) + "]";
		}else{
			return "";
		}
	}

	//保存投影图配置
	public String saveGraphCon(String rptId,String type,String json) throws Exception {
		String str = "false";
		List<String> list = new ArrayList<String>();
		try{
			// The old type is read before anything is queued. A changed type also clears the used
			// fields, while an unchanged type keeps the table's view, sort and group rows.
			String oldType = String.valueOf(getOutputType(rptId));
			//删除已存在的输出配置
			del4OutputCon2Graph(rptId,list);
			
			//如果类型与已配置的类型不一致，删除字段
			if(!type.equals(oldType)){
				del4UseField2Graph(rptId,list);
			}
			
			//输出表
			insert2Output(rptId,type,json.replaceAll("’", "'"),1,list);
			
			dbm.executeBatch(list);
			str = "true";
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}

	//保存其他配置输出配置
	private void insert2Output(String rptId,String type,String json,int i,List<String> list)throws Exception{
		StringBuffer strSql = new StringBuffer();
		
		String contentsJson;
		String oldType = String.valueOf(getOutputType(rptId));
		
		// type only decides whether the saved sum part is kept; the TYPE column gets i. When type
		// is "1" and matches the stored type, the new JSON loses its last character and the saved
		// showSum tail is appended: {g:1} with saved {a:1,showSum:[x]} gives {g:1,showSum:[x]}.
		if (type.equals("1") && type.equals(oldType)) {
			contentsJson = getOtherJson(rptId, 0);
			if (contentsJson.length() > 0) {
				json = json.substring(0, json.length() - 1) + ","
						+ contentsJson;
			}
		} 
		
		strSql.append("INSERT INTO RPT_OUTPUT VALUES(");
		strSql.append(toSqlNumber(rptId));
		strSql.append(",");
		strSql.append(i);
		strSql.append(",'");
		strSql.append(escapeSqlText(json));
		strSql.append("')");
		
		StringBuffer strSql2 = new StringBuffer();
		//02--其他
		strSql2.append("UPDATE RPT_REGINFO SET STYLETYPEID = 2");
		strSql2.append(" WHERE RPTID = ");
		strSql2.append(toSqlNumber(rptId));
		
		list.add(strSql.toString());
		list.add(strSql2.toString());
	}
	
	//获取实体字段
	public RptEntityFieldVO getRptEntityField(int entityId,String fldName)throws Exception{
		RptEntityFieldVO vo = new RptEntityFieldVO();
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM REPORT_ENTITY_FIELD WHERE ENTITYID = ");
		strSql.append(entityId);
		strSql.append(" AND FLDNAME = '");
		strSql.append(escapeSqlText(fldName));
		strSql.append("'");
		Hashtable<?,?> h = dbm.executeQueryHashtable(strSql.toString());
		// Passing true resolves the related entity when FLDTYPE is 94.
		vo = generateRptEntityFieldVO(h, true);
		return vo;
	}
	
	//获取所有实体字段
	public HashMap<String, RptEntityFieldVO> getRptEntityAllField(int entityId) throws Exception{
		HashMap<String, RptEntityFieldVO> map = new HashMap<String, RptEntityFieldVO>();
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM REPORT_ENTITY_FIELD WHERE ENTITYID = ");
		strSql.append(entityId);
		Vector<?> v = dbm.executeQueryVector3(strSql.toString());
		for(int i=0;i<v.size();i++){
			Hashtable<?,?> h = (Hashtable<?, ?>) v.get(i);
			RptEntityFieldVO vo = new RptEntityFieldVO();
			vo = generateRptEntityFieldVO(h, true);
			// Keyed by FLDNAME; a repeated name keeps only the last row read.
			map.put(vo.getFldname(), vo);
		}
		return map;
	}
	
	//获取分配颜色List
	public List<RptColorRuleVO> getTypeList(String rptId,String entityId,String fldName)throws Exception{
		List<RptColorRuleVO> list = new ArrayList<RptColorRuleVO>();
		try{
			// Each list row becomes one colour rule for the report.
			Vector<?> v = getListVO(entityId,fldName);
			for(int i=0;i<v.size();i++){
				list.add(generateRptColorRuleVO((Hashtable<?,?>)v.get(i),rptId));
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return list;
	}
	
	//获取类型列表
	private Vector<?> getListVO(String entityId,String fldName)throws Exception{
		Vector<?> v = null;
		// LISTSQL is a stored query run as is, with lower-cased result keys, which is why
		// generateRptColorRuleVO reads listid and listname. A missing or empty LISTSQL yields an
		// empty list.
		String listSql = dbm.executeQueryString("SELECT LISTSQL FROM REPORT_ENTITY_FIELD_LIST WHERE ENTITYID = " +
				toSqlNumber(entityId)+" AND FLDNAME = '"+escapeSqlText(fldName)+"'");
		if(listSql!=null&&(!"null".equals(listSql))&&listSql.length()>0){
			v = dbm.executeQueryVector3LowerCase(listSql);
		}else {
			v= new Vector<Hashtable<?,?>>();
		}
		return v;
	}
	
	//生成RptColorRuleVO
	private RptColorRuleVO generateRptColorRuleVO(Hashtable<?,?> h,String rptId)throws Exception{
		RptColorRuleVO vo = new RptColorRuleVO();
		// listid must be present and an integer, and listname must be present.
		vo.setTypeID(Integer.parseInt(h.get("listid").toString()));
		vo.setDesVal(h.get("listname").toString());
		vo.setColor(getColor(rptId,vo.getTypeID()));
		return vo;
	}
	
	//获取已保存颜色
	private String getColor(String rptId,int typeId)throws Exception{
		String color = dbm.executeQueryString("SELECT COLOR FROM RPT_COLORRULE WHERE RPTID="+
				toSqlNumber(rptId)+" AND TYPEID="+typeId);
		// A type never given a colour for this report falls back to #ffff00.
		if(null==color||color.length()<=0){
			color = "#ffff00";
		}
		return color;
	}

	//保存分配颜色
	public String saveColorRule(String rptId, String json) throws Exception {
		String str = "false";
		List<String> sqlList = new ArrayList<String>();
		// All existing rules for the report are deleted first in the same batch, so the posted set
		// replaces them entirely.
		sqlList.add("DELETE FROM RPT_COLORRULE WHERE RPTID = "+toSqlNumber(rptId));
		try{
			// Input is typeId:colour pairs separated by commas, not JSON; "3:#ff0000,5:#00ff00"
			// gives two rows. A malformed pair throws here before executeBatch, leaving the saved
			// rules untouched.
			String[] ruleList = json.split(",");
			for(int i=0;i<ruleList.length;i++){
				String[] temp = ruleList[i].split(":");
				String typeId = temp[0];
				String color = temp[1];
				StringBuffer strSql = new StringBuffer();
				strSql.append("INSERT INTO RPT_COLORRULE VALUES(");
				strSql.append(toSqlNumber(rptId));
				strSql.append(",");
				strSql.append(toSqlNumber(typeId));
				strSql.append(",'");
				strSql.append(escapeSqlText(color));
				strSql.append("')");
				sqlList.add(strSql.toString());
			}
			dbm.executeBatch(sqlList);
			str = "true";
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}

	//甘特图
	public RptGanttChartVO getRptGanttChartCon(String rptId)throws Exception{
		RptGanttChartVO vo = new RptGanttChartVO();
		try{
			// The saved JSON is parsed only when the stored type is 2; otherwise a default bean is
			// returned.
			if(getOutputType(rptId)==2){
				vo = (RptGanttChartVO)getVO4Json(rptId, RptGanttChartVO.class);
			}
			if(vo == null){
				vo = new RptGanttChartVO();
			}
			// Sort fields come from RPT_USEFIELD TYPE 1 whatever the stored type is.
			vo.setSortList(getEntityField(rptId, 1));
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vo;
	}
	
	//保存甘特图配置
	public String saveGanttCon(String json,String entityId,String rptId,String sort)throws Exception{
		String str = "false";
		List<String> list = new ArrayList<String>();
		try{
			//删除已有数据
			del4OutputCon(rptId, list);
			//输出表
			insert2Output(rptId,"2",json,2,list);
			//排序表
			insertSort(entityId,rptId,sort,list);
			
			// Batch order: delete output and all used fields, insert the output row with TYPE 2,
			// then the sort rows; passing type "2" skips insert2Output's sum merge.
			dbm.executeBatch(list);
			str = "true";
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}
	
	//日历图
	public RptCalendarChartVO getRptCalendarChartCon(String rptId)throws Exception{
		RptCalendarChartVO vo = new RptCalendarChartVO();
		try{
			// The saved JSON is parsed only when the stored type is 3; otherwise a default bean is
			// returned.
			if(getOutputType(rptId)==3){
				vo = (RptCalendarChartVO)getVO4Json(rptId, RptCalendarChartVO.class);
			}
			if(vo == null){
				vo = new RptCalendarChartVO();
			}
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * Clears view, sort and group rows too, then writes the output row with TYPE 3 and no field
	 * rows.
	 */
	public String saveCalendarCon(String json,String rptId)throws Exception{
		String str = "false";
		List<String> list = new ArrayList<String>();
		try{
			//删除已有数据
			del4OutputCon(rptId, list);
			//输出表
			insert2Output(rptId,"2",json,3,list);

			dbm.executeBatch(list);
			str = "true";
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}

	public String delColorRule(String rptId)throws Exception{
		String str = "false";
		try{
			// Runs at once through dbm.delete rather than as part of a batch.
			dbm.delete("DELETE FROM RPT_COLORRULE WHERE RPTID = "+toSqlNumber(rptId));
			str = "true";
		}catch(Exception e){
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return str;
	}

}
