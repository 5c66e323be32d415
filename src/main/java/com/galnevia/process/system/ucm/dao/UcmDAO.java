/*
 * Reads and writes the tables that map objects and tasks to UCM-side records and fields: percent
 * settings, field mappings, record links, record types, task UCM info and change files. Each
 * public method takes a caller-owned DBManager and builds SQL text by concatenation. Query results
 * come back from executeQueryVector3 as a Vector of Hashtables keyed by upper-case column names,
 * and are copied into ParaInfo or VO objects. Multi-statement writes collect their SQL in a list
 * and send it through one executeBatch call, with deletes queued ahead of inserts. Apart from the
 * static logger, no state is kept between calls, so the methods can be called in any order.
 */
package com.galnevia.process.system.ucm.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.linkalm.ucm.GetRecordType;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.system.ucm.vo.UcmFieldVO;
import com.galnevia.process.system.ucm.vo.UcmInfoVO;
import com.galnevia.process.system.ucm.vo.UcmPercentVO;
import com.galnevia.process.system.ucm.vo.UcmRecordTypeVO;
import com.galnevia.process.system.ucm.vo.UcmRecordVO;
import com.galnevia.process.system.ucm.vo.VPFieldVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: </p>UcmDAO
 * <p>Description:Access Data Object </p>
 */
public class UcmDAO {
	
  /**
   * Shared by all instances; the catch blocks log the method name, the exception text and the
   * local sql variable before rethrowing.
   */
  private static ILogger log = LoggerManager.getInstance().create(UcmDAO.class.getName());

  /**
   * Doubles each single quote so the value can sit inside a '...' SQL literal; for example O'Neil
   * becomes O''Neil. A null argument comes back as null.
   */
  private static String esc(String s) {
    return s == null ? null : s.replaceAll("'", "''");
  }

  /**
   * 获得项目性能参数
   * @param dbManager
   * @param objectid
   * @return
   * @throws Exception
   */
  public UcmPercentVO getUcmPercentInfo(DBManager dbManager,String objectid) throws Exception {
	  // Loads the percent setting for one objectid from ucm_percent and its stat rows from
	  // ucm_percentstat. If several ucm_percent rows match, the last one wins; if none match,
	  // percentlink keeps the VO's default. objectid is placed in the SQL without quotes, so it
	  // must be numeric text.
	  UcmPercentVO ucm = new UcmPercentVO();
	  String sql = null;
	  try{
	  Vector vector = dbManager.executeQueryVector3("select * from ucm_percent where objectid="+objectid);
	  for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	      Hashtable hashtable = (Hashtable) iter.next();
	      // parseInt throws on non-numeric text. A missing column makes get return null, and
	      // toString then throws NullPointerException. Both are caught below and rethrown as
	      // Exception.
	      ucm.setPercentlink(Integer.parseInt(hashtable.get("percentlink".toUpperCase()).toString()));
	  }
	  
	  ArrayList list = new ArrayList();
	  Vector vpstat=dbManager.executeQueryVector3("select * from ucm_percentstat where objectid="+objectid);
	  for (Iterator iter = vpstat.iterator(); iter.hasNext(); ) {
		  ParaInfo para= new ParaInfo();
	      Hashtable hashtable = (Hashtable) iter.next();
	      // statname, percent and vpstat map to name, value and description, the same mapping
	      // insertUcmPercentInfo writes back.
	      para.name = hashtable.get("statname".toUpperCase()).toString();
	      para.value = hashtable.get("percent".toUpperCase()).toString();
	      para.description = hashtable.get("vpstat".toUpperCase()).toString();
	      list.add(para);
	  }
	  ucm.setStatlist(list);

	  }catch(SQLException sqle){
	  log.error("getUcmPercentInfo() [message]:" + sqle.getMessage()
	            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	  // Only the message survives the rethrow; the original exception type and stack trace are not
	  // chained.
	  throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	  log.error("getUcmPercentInfo() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	  throw new Exception(e.getMessage());
	  }
	  return ucm;
  }
  /**
   * 插入项目性能参数
   * @param dbManager
   * @param ucm
   * @param objectid
   */
  public void insertUcmPercentInfo(DBManager dbManager, UcmPercentVO ucm,String objectid) {
    // Replaces the stored setting instead of updating it: the old ucm_percent row is deleted and a
    // new one inserted, so one row per objectid remains afterwards.
    ArrayList sql = new ArrayList();
    StringBuffer sqlupdate = new StringBuffer();
    try{
    sql.add("delete ucm_percent where objectid="+objectid);
    sql.add("insert into ucm_percent(percentlink,objectid) values ("+ucm.getPercentlink()+","+objectid+")");
    // Stat rows are replaced only when percentlink is 2. For any other value, existing
    // ucm_percentstat rows for the objectid are left as they are.
    if(ucm.getPercentlink()==2){
    sql.add("delete ucm_percentstat where objectid="+objectid);
	  for(int i=0;i<ucm.getStatlist().size();i++){
		  ParaInfo paralist=(ParaInfo) ucm.getStatlist().get(i);
		  // An empty value turns into the text null, so the column gets SQL NULL. For example,
		  // name s, value "", objectid 7 and description d give values ('s',null,7,'d'). A value
		  // of "30" is written unquoted, so value must be numeric or empty, and a null value
		  // throws on equals.
		  sql.add("insert into ucm_percentstat(statname,percent,objectid,vpstat) values ('"+esc(paralist.name)+"',"+(paralist.value.equals("")?null:paralist.value)+","+objectid+",'"+esc(paralist.description)+"')");
	  }
    }
    // The delete statements sit ahead of their inserts in the list, so running the batch in order
    // replaces rows rather than duplicating them.
    dbManager.executeBatch(sql);
    
    }catch (SQLException sqle) {
      log.error("insertUcmPercentInfo()[message]:" + sqle.getMessage() + " [String]:" +
            sqle.toString() + " [sql]:" + sql);
      // Unlike the read methods, write failures here surface as unchecked RuntimeException with
      // the cause attached.
      throw new RuntimeException(sqle.getMessage(), sqle);
    }catch (Exception e) {
      log.error("insertUcmPercentInfo() [message]:" + e.getMessage() + " [String]:" +
            e.toString() + " [sql]:" + sql);
      throw new RuntimeException(e.getMessage(), e);
    }
  }
  
  /**
   * Lists the UCM field names and codes defined for one record type, as name = ucmfieldname and
   * value = ucmfield. This is the only query in the class that passes its argument as a bind
   * parameter.
   */
  public ArrayList getUcmFieldList(DBManager dbManager,String recordtype) throws Exception {
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
      Vector vector = dbManager.executeQueryVector3("select * from ucm_field where recordtype=?", recordtype);
      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
    	  ParaInfo para= new ParaInfo();
	      Hashtable hashtable = (Hashtable) iter.next();
		  para.name=hashtable.get("ucmfieldname".toUpperCase()).toString();
		  para.value=hashtable.get("ucmfield".toUpperCase()).toString();
		  list.add(para);
      }

	  }catch(SQLException sqle){
	  log.error("getUcmFieldList() [message]:" + sqle.getMessage()
	            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	  throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	  log.error("getUcmFieldList() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	  throw new Exception(e.getMessage());
	  }
	  return list;
  }
  
  /**
   * Lists the VP-side fields for an object type. The objecttype on each VO is copied from the
   * argument, not read from the row.
   */
  public ArrayList getVPFieldList(DBManager dbManager,String objecttype) throws Exception {
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
      Vector vector = dbManager.executeQueryVector3("select * from ucm_vpfield where objecttype='"+objecttype+"'");
      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
    	  VPFieldVO para= new VPFieldVO();
	      Hashtable hashtable = (Hashtable) iter.next();
	      para.setFieldname(hashtable.get("fieldname".toUpperCase()).toString());
	      para.setFieldvalue(hashtable.get("fieldvalue".toUpperCase()).toString());
	      para.setObjecttype(objecttype);
		  list.add(para);
      }

	  }catch(SQLException sqle){
	  log.error("getVPFieldList() [message]:" + sqle.getMessage()
	            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	  throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	  log.error("getVPFieldList() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	  throw new Exception(e.getMessage());
	  }
	  return list;
  }
  
  /**
   * modulename goes into a LIKE clause, so a caller can pass % wildcards. Only rows not flagged
   * deleted and with DATATYPE S or T are returned. Each value is prefixed, so CHARAID 15 becomes
   * "Attr.15".
   */
  public ArrayList getCharacList(DBManager dbManager,String modulename) throws Exception {
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
      Vector vector = dbManager.executeQueryVector3("select NAME,CHARAID from cfg_charac where delflag=0 and modulename like '"+modulename+"' and (DATATYPE='S' or DATATYPE='T')");
      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
    	  ParaInfo para= new ParaInfo();
	      Hashtable hashtable = (Hashtable) iter.next();
	      para.name=hashtable.get("NAME".toUpperCase()).toString();
		  para.value="Attr."+hashtable.get("CHARAID".toUpperCase()).toString();
		  list.add(para);
      }

	  }catch(SQLException sqle){
	  log.error("getCharacList() [message]:" + sqle.getMessage()
	            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	  throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	  log.error("getCharacList() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	  throw new Exception(e.getMessage());
	  }
	  return list;
  }
  
  /**
   * Lists every field mapping for one objectid and record type, with both values compared as
   * quoted text. insertUcmFieldInfo stores the record link's objecttype in the objectid column, so
   * objectid here is an object type such as the 'TK' used in getUcmInfo.
   */
  public ArrayList getUcmFieldView(DBManager dbManager,String objectid,String recordtype) throws Exception {
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
      Vector vector = dbManager.executeQueryVector3("select * from ucm_fieldlink where objectid='"+objectid+"' and recordtype='"+recordtype+"'");
      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
    	  UcmFieldVO para= new UcmFieldVO();
	      Hashtable hashtable = (Hashtable) iter.next();
	      para.setFieldid(Integer.parseInt(hashtable.get("fieldid".toUpperCase()).toString()));
	      para.setVpfield(hashtable.get("vpfield".toUpperCase()).toString());
	      para.setUcmfield(hashtable.get("ucmfield".toUpperCase()).toString());
	      para.setFieldtype(Integer.parseInt(hashtable.get("fieldtype".toUpperCase()).toString()));
	      para.setInputtype(Integer.parseInt(hashtable.get("inputtype".toUpperCase()).toString()));
		  list.add(para);
      }

	  }catch(SQLException sqle){
	  log.error("getUcmFieldView() [message]:" + sqle.getMessage()
	            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	  throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	  log.error("getUcmFieldView() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	  throw new Exception(e.getMessage());
	  }
	  return list;
  }
  /**
   * 获得字段映射信息
   * @param dbManager
   * @param fieldid
   * @return
   * @throws Exception
   */
  public UcmFieldVO getUcmFieldInfo(DBManager dbManager,String fieldid) throws Exception {
	  // Loads one mapping by numeric fieldid. If no row matches, the freshly built VO is returned
	  // unfilled instead of failing.
	  UcmFieldVO field= new UcmFieldVO();
	  String sql = null;
	  try{
		  Vector vector = dbManager.executeQueryVector3("select * from ucm_fieldlink where fieldid="+fieldid);
		  for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	      Hashtable hashtable = (Hashtable) iter.next();
	      field.setFieldid(Integer.parseInt(hashtable.get("fieldid".toUpperCase()).toString()));
	      field.setVpfield(hashtable.get("vpfield".toUpperCase()).toString());
	      field.setUcmfield(hashtable.get("ucmfield".toUpperCase()).toString());
	      field.setFieldtype(Integer.parseInt(hashtable.get("fieldtype".toUpperCase()).toString()));
	      field.setInputtype(Integer.parseInt(hashtable.get("inputtype".toUpperCase()).toString()));
		  }
	  }catch(SQLException sqle){
	  log.error("getUcmFieldInfo() [message]:" + sqle.getMessage()
	            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	  throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	  log.error("getUcmFieldInfo() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	  throw new Exception(e.getMessage());
	  }
	  return field;
  }
  /**
   * 新增或修改字段映射, 新增时返回新的fieldid, 否则返回0
   * @param dbManager
   * @param field
   */
  public long insertUcmFieldInfo(DBManager dbManager,UcmFieldVO field) {
	// A fieldid of 0 means insert; any other value updates that mapping. The returned value is the
	// new id after an insert and stays 0 after an update. field.getObjectid() is read as the id of
	// a ucm_recordlink row, not as an object type.
	long fieldid=0;  
	StringBuffer sql = new StringBuffer();
	  try{
		  // Both lookups read the same ucm_recordlink row, once for RECORDTYPE and once for
		  // objecttype. The two values are used only by the insert branch.
		  String recordtype=dbManager.executeQueryString("select RECORDTYPE from ucm_recordlink where id="+field.getObjectid());
		  String objecttype=dbManager.executeQueryString("select objecttype from ucm_recordlink where id="+field.getObjectid());
		  if(field.getFieldid()==0){
		      // The new id comes from the UIDGenerator counter named fieldid and is the value
		      // returned to the caller.
		      fieldid=new UIDGenerator().getNewID(dbManager, "fieldid");
		      sql.append("insert into ucm_fieldlink(fieldid,vpfield,ucmfield,fieldtype,inputtype,objectid,recordtype) values(");
		      sql.append(fieldid).append(",");
		      sql.append("'").append(esc(field.getVpfield())).append("'").append(",");
		      sql.append("'").append(esc(field.getUcmfield())).append("'").append(",");
		      sql.append(field.getFieldtype()).append(",").append(field.getInputtype());
		      // The link's objecttype is written into the objectid column and its recordtype into
		      // the recordtype column, which is the pair getUcmFieldView and getUcmInfo later
		      // filter on.
		      sql.append(",'").append(objecttype).append("','").append(recordtype).append("')");
	      }else{
	    	  // The update path changes only vpfield, ucmfield, fieldtype and inputtype. The
	    	  // objectid and recordtype columns keep the values set at insert time.
	    	  sql.append("update ucm_fieldlink set ");
		      sql.append("vpfield=").append("'").append(esc(field.getVpfield())).append("'").append(",");
		      sql.append("ucmfield=").append("'").append(esc(field.getUcmfield())).append("'").append(",");
		      sql.append("fieldtype="+field.getFieldtype()).append(",").append("inputtype="+field.getInputtype());
		      sql.append(" where fieldid="+field.getFieldid());
	      }
		  // Both the insert and the update statement go through dbManager.insert.
		  dbManager.insert(sql.toString());
		  }catch (SQLException sqle) {
		      log.error("insertUcmFieldInfo()[message]:" + sqle.getMessage() + " [String]:" +
		            sqle.toString() + " [sql]:" + sql);
		      throw new RuntimeException(sqle.getMessage(), sqle);
		  }catch (Exception e) {
		      log.error("insertUcmFieldInfo() [message]:" + e.getMessage() + " [String]:" +
		            e.toString() + " [sql]:" + sql);
		      throw new RuntimeException(e.getMessage(), e);
		  }
		  return fieldid;
  }
  
	/**
	 * fieldids is a comma-separated id list. For example, "3, 7,12" produces delete from
	 * ucm_fieldlink where fieldid in (3, 7,12).
	 */
	public void deleteUcmField(DBManager dbManager, String fieldids)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ucm_fieldlink");

		// The check accepts only digits, commas and whitespace. Null, empty text, or text such as
		// "3;x" throws before any SQL runs.
		if (fieldids == null || !fieldids.matches("[0-9,\\s]+"))
			throw new Exception("invalid fieldids");
		sql.append(" where fieldid in ("+fieldids+")");
		try {
			dbManager.update(sql.toString());
		} catch (Exception e) {
			// The exception is rethrown unchanged and not logged, unlike the other methods.
			throw e;
		}
	}
	
  /**
   * Builds the UCM info for one task from tk_ucminfo. If several rows match, the last one wins. If
   * none match, the VO comes back without a characteristic list.
   */
  public UcmInfoVO getUcmInfo(DBManager dbManager,String taskid) throws Exception {
	  UcmInfoVO ucm = new UcmInfoVO();
	  String sql = null;
	  try{
		  GetRecordType recordType=new GetRecordType();
		  // The task's record type is resolved once through GetRecordType for object type "TK" and
		  // then reused in the characteristic query.
		  String recordtype=recordType.getVPrecordtype(dbManager,"TK",taskid);
		  Vector vector = dbManager.executeQueryVector3("select * from tk_ucminfo where taskID="+taskid);
		  for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	      Hashtable hashtable = (Hashtable) iter.next();
	      ucm.setTaskID(Integer.parseInt(hashtable.get("taskID".toUpperCase()).toString()));
	      ucm.setUcmactualend(hashtable.get("ucmactualend".toUpperCase()).toString());
	      ucm.setUcmactualstart(hashtable.get("ucmactualstart".toUpperCase()).toString());
	      ucm.setUcmcode(hashtable.get("ucmcode".toUpperCase()).toString());
	      ucm.setUcmcontact(hashtable.get("ucmcontact".toUpperCase()).toString());
	      ucm.setUcmcp(hashtable.get("ucmcp".toUpperCase()).toString());
	      ucm.setUcmstat(hashtable.get("ucmstat".toUpperCase()).toString());
	      
		  ArrayList list = new ArrayList();
		  // Selects the ucm_field rows of the task's record type whose UCMFIELD is mapped for
		  // objectid 'TK' with INPUTTYPE 1 or 3. Rows whose VPFIELD is one of the four listed
		  // names are excluded. The scalar subquery pulls the task's stored ucmvalue; per SQL
		  // rules, it fails if tk_ucminfo_charac holds more than one row for the same taskid and
		  // UCMFIELD.
		  Vector vpstat=dbManager.executeQueryVector3("select uf.*,(select ucmvalue from tk_ucminfo_charac where taskid="+taskid+" and UCMFIELD=uf.UCMFIELD) ucmvalue from ucm_field uf  where uf.recordtype='"+recordtype+"' and  UCMFIELD in (select UCMFIELD from ucm_fieldlink where INPUTTYPE in (1,3) and objectid='TK' and recordtype='"+recordtype+"' and VPFIELD not in ('ACTUALSTARTDATE','ACTUALENDDATE','INCHARGEPERSONID','ID'))");
		  for (Iterator iter2 = vpstat.iterator(); iter2.hasNext(); ) {
			  ParaInfo para= new ParaInfo();
			  Hashtable hashtable2 = (Hashtable) iter2.next();
		      para.name = hashtable2.get("ucmfieldname".toUpperCase()).toString();
		      para.value = hashtable2.get("ucmvalue".toUpperCase()).toString();
		      list.add(para);
		  }
		  // The list is rebuilt for each tk_ucminfo row, so only the last row's list is kept.
		  ucm.setCharaclist(list);
		  }
	  }catch(SQLException sqle){
		  log.error("getUcmInfo() [message]:" + sqle.getMessage()
		            + " [String]:" + sqle.toString() + " [sql]:" + sql);
	      throw new Exception(sqle.getMessage());
	  }catch(Exception e){
	      log.error("getUcmInfo() [message]:" + e.getMessage() + " [String]:"
	            + e.toString() + " [sql]:" + sql);
	      throw new Exception(e.getMessage());
	  }
	  return ucm;
  }
  
  /**
   * No rows are removed. The task's linkucmstat flag in tk_baseinfo is reset to 0 for the given
   * taskID and projectID, sent as a one-statement batch.
   */
  public void deleteUcmInfo(DBManager dbManager,String taskid,String projectid) {

	    ArrayList sql = new ArrayList();
	    StringBuffer sqlupdate = new StringBuffer();
	    try{
	    sql.add("update tk_baseinfo set linkucmstat=0 where taskID="+taskid+" and projectID="+projectid);
	    dbManager.executeBatch(sql);
	    
	    }catch (SQLException sqle) {
	      log.error("deleteUcmInfo()[message]:" + sqle.getMessage() + " [String]:" +
	            sqle.toString() + " [sql]:" + sql);
	      throw new RuntimeException(sqle.getMessage(), sqle);
	    }catch (Exception e) {
	      log.error("deleteUcmInfo() [message]:" + e.getMessage() + " [String]:" +
	            e.toString() + " [sql]:" + sql);
	      throw new RuntimeException(e.getMessage(), e);
	    }
	  }
  
  
  /**
   * Returns every ucm_recordlink row. recordtypename is looked up from the ucm_recordinfo row
   * whose id equals the link's recordtype, so that column holds a record-type id.
   */
  public ArrayList getRecordList(DBManager dbManager) throws Exception {
	  
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
	      Vector vector = dbManager.executeQueryVector3("select ucm_recordlink.*,(select name from ucm_recordinfo where id=ucm_recordlink.recordtype) recordtypename from ucm_recordlink");
	      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	    	  UcmRecordVO ucmrecord= new UcmRecordVO();
		      Hashtable hashtable = (Hashtable) iter.next();
		      ucmrecord.setId(Integer.parseInt(hashtable.get("id".toUpperCase()).toString()));
		      ucmrecord.setName(hashtable.get("name".toUpperCase()).toString());
		      ucmrecord.setObjecttype(hashtable.get("objecttype".toUpperCase()).toString());
		      ucmrecord.setRemark(hashtable.get("remark".toUpperCase()).toString());
		      ucmrecord.setRecordtype(hashtable.get("recordtype".toUpperCase()).toString());
		      ucmrecord.setRecordtypename(hashtable.get("recordtypename".toUpperCase()).toString());
		      list.add(ucmrecord);
	      }
	
		  }catch(SQLException sqle){
		  log.error("getRecordList() [message]:" + sqle.getMessage()
		            + " [String]:" + sqle.toString() + " [sql]:" + sql);
		  throw new Exception(sqle.getMessage());
		  }catch(Exception e){
		  log.error("getRecordList() [message]:" + e.getMessage() + " [String]:"
		            + e.toString() + " [sql]:" + sql);
		  throw new Exception(e.getMessage());
		  }
		  return list;
  }
  
  /**
   * Makes ucm_recordlink match the submitted list. Existing rows whose id is not in the list are
   * deleted, items with id 0 are inserted, and the rest are updated. For example, if the table
   * holds 1, 2 and 3 and the list holds ids 2 and 0, rows 1 and 3 are deleted, 2 is updated and
   * one new row is inserted.
   */
  public void updaterecord(DBManager dbManager,ArrayList records) throws Exception{
	  List sql = new ArrayList();
	    List newID = new ArrayList();
	    try{
	    for (int i = 0; i < records.size(); i++) {
	      UcmRecordVO record = (UcmRecordVO) records.get(i);
	      // Ids are kept as strings because they are compared below with the string form of each
	      // stored id.
	      if (!(record.getId()==0))
	        newID.add(String.valueOf(record.getId()));
	    }
	    // rows no longer present in the submitted list are deleted
	    if (records.size() == 0)
	      sql.add("delete ucm_recordlink");
	    else {
	      // The existing ids are read before any statement runs, so rows inserted by this call are
	      // never candidates for deletion.
	      Vector vector = dbManager.executeQueryVector3("select id from ucm_recordlink");
	      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	        Hashtable hashtable = (Hashtable) iter.next();
	        String ids = hashtable.get("id".toUpperCase()).toString();
	        if (!newID.contains(ids))
	          sql.add("delete ucm_recordlink where id=" + ids);
	      }
	    }
	    for (int j = 0; j < records.size(); j++) {
	      StringBuffer tk = new StringBuffer();
	      UcmRecordVO record = (UcmRecordVO) records.get(j);
	      if (record.getId()==0) {
	         // New ids come from the assessworkid counter, which updaterecordtype also uses. The
	         // long result is cast to int.
	         int id = (int) new UIDGenerator().getNewID(dbManager, "assessworkid");
	        tk.append("insert into ucm_recordlink(id,name,objecttype,recordtype,remark) values(");
	        tk.append(id).append(",").append("'").append(esc(record.getName())).append("',");
	        tk.append("'").append(esc(record.getObjecttype())).append("',");
	        // recordtype is written unquoted, matching its use as a ucm_recordinfo id in
	        // getRecordList.
	        tk.append("").append(record.getRecordtype()).append(",");
	        tk.append("'").append(esc(record.getRemark())).append("'").append(")");
	      }
	      else {
	        tk.append("update ucm_recordlink set");
	        tk.append(" name='").append(esc(record.getName())).append("',");
	        tk.append(" objecttype='").append(esc(record.getObjecttype())).append("',");
	        tk.append(" recordtype=").append(record.getRecordtype()).append(",");
	        tk.append(" remark='").append(esc(record.getRemark())).append("'");
	        tk.append(" where id=").append(record.getId());
	      }
	      sql.add(tk.toString());
	    }
	    // Deletes are queued first, then inserts and updates, all in one batch.
	    dbManager.executeBatch(sql);
	    }catch (SQLException sqle) {
	      log.error("updaterecord() [message]:" +
	                sqle.getMessage() + " [String]:" + sqle.toString() +
	                " [sql]:" + sql);
	      // Both SQL and other failures are rethrown as a checked Exception carrying only the
	      // message.
	      throw new Exception(sqle.getMessage());
	    }catch (Exception e) {
	      log.error("updaterecord() [message]:" + e.getMessage() + " [String]:" +
	            e.toString() + " [sql]:" + sql);
	      throw new Exception(e.getMessage());
	    }
  }
  
  /**
   * Lists the task's changed files sorted by file name and then version. Each entry carries the
   * version in name and the file in description; value is left unset.
   */
  public ArrayList getUcmChangeFile(DBManager dbManager,String taskid) throws Exception {
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
	      Vector vector = dbManager.executeQueryVector3("select changefile,VERSIONS from ucm_changefile where taskID="+taskid+" order by changefile,VERSIONS");
	      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	    	  ParaInfo para = new ParaInfo();
		      Hashtable hashtable = (Hashtable) iter.next();
		      String changefile= hashtable.get("changefile".toUpperCase()).toString();
		      String vps= hashtable.get("VERSIONS".toUpperCase()).toString();
			  para.description=changefile;
			  para.name = vps;
		      list.add(para);
	      }
	
		  }catch(SQLException sqle){
		  log.error("getUcmChangeFile() [message]:" + sqle.getMessage()
		            + " [String]:" + sqle.toString() + " [sql]:" + sql);
		  throw new Exception(sqle.getMessage());
		  }catch(Exception e){
		  log.error("getUcmChangeFile() [message]:" + e.getMessage() + " [String]:"
		            + e.toString() + " [sql]:" + sql);
		  throw new Exception(e.getMessage());
		  }
		  return list;
  }
  
  /**
   * Returns every ucm_recordinfo row. Their ids are the values that ucm_recordlink.recordtype
   * refers to.
   */
  public ArrayList getrecordtypeList(DBManager dbManager) throws Exception {
	  
	  ArrayList list = new ArrayList();
	  String sql = null;
	  try{
	      Vector vector = dbManager.executeQueryVector3("select * from ucm_recordinfo");
	      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	    	  UcmRecordTypeVO ucmrecord= new UcmRecordTypeVO();
		      Hashtable hashtable = (Hashtable) iter.next();
		      ucmrecord.setId(Integer.parseInt(hashtable.get("id".toUpperCase()).toString()));
		      ucmrecord.setName(hashtable.get("name".toUpperCase()).toString());
		      ucmrecord.setDbname(hashtable.get("dbname".toUpperCase()).toString());
		      ucmrecord.setRemark(hashtable.get("remark".toUpperCase()).toString());
		      ucmrecord.setRecordtype(hashtable.get("recordtype".toUpperCase()).toString());
		      list.add(ucmrecord);
	      }
	
		  }catch(SQLException sqle){
		  log.error("getrecordtypeList() [message]:" + sqle.getMessage()
		            + " [String]:" + sqle.toString() + " [sql]:" + sql);
		  throw new Exception(sqle.getMessage());
		  }catch(Exception e){
		  log.error("getrecordtypeList() [message]:" + e.getMessage() + " [String]:"
		            + e.toString() + " [sql]:" + sql);
		  throw new Exception(e.getMessage());
		  }
		  return list;
  }
  
  /**
   * Applies the same sync rule as updaterecord to ucm_recordinfo. An empty list deletes every row,
   * ids missing from the list are deleted, id 0 inserts and any other id updates.
   */
  public void updaterecordtype(DBManager dbManager,ArrayList records) throws Exception{
	  List sql = new ArrayList();
	    List newID = new ArrayList();
	    try{
	    for (int i = 0; i < records.size(); i++) {
	      UcmRecordTypeVO record = (UcmRecordTypeVO) records.get(i);
	      if (!(record.getId()==0))
	        newID.add(String.valueOf(record.getId()));
	    }
	    // rows no longer present in the submitted list are deleted
	    if (records.size() == 0)
	      sql.add("delete ucm_recordinfo");
	    else {
	      // The stored ids are read before the batch runs, as in updaterecord.
	      Vector vector = dbManager.executeQueryVector3("select id from ucm_recordinfo");
	      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
	        Hashtable hashtable = (Hashtable) iter.next();
	        String ids = hashtable.get("id".toUpperCase()).toString();
	        if (!newID.contains(ids))
	          sql.add("delete ucm_recordinfo where id=" + ids);
	      }
	    }
	    for (int j = 0; j < records.size(); j++) {
	      StringBuffer tk = new StringBuffer();
	      UcmRecordTypeVO record = (UcmRecordTypeVO) records.get(j);
	      if (record.getId()==0) {
	         // This draws from the same assessworkid counter as updaterecord, so the two tables
	         // never receive the same new id from this code.
	         int id = (int) new UIDGenerator().getNewID(dbManager, "assessworkid");
	        tk.append("insert into ucm_recordinfo(id,name,dbname,recordtype,remark) values(");
	        tk.append(id).append(",").append("'").append(esc(record.getName())).append("',");
	        tk.append("'").append(esc(record.getDbname())).append("',");
	        // Here recordtype is a quoted text column of ucm_recordinfo, not the numeric reference
	        // that ucm_recordlink stores.
	        tk.append("'").append(esc(record.getRecordtype())).append("',");
	        tk.append("'").append(esc(record.getRemark())).append("'").append(")");
	      }
	      else {
	        tk.append("update ucm_recordinfo set");
	        tk.append(" name='").append(esc(record.getName())).append("',");
	        tk.append(" dbname='").append(esc(record.getDbname())).append("',");
	        tk.append(" recordtype='").append(esc(record.getRecordtype())).append("',");
	        tk.append(" remark='").append(esc(record.getRemark())).append("'");
	        tk.append(" where id=").append(record.getId());
	      }
	      sql.add(tk.toString());
	    }
	    // All deletes run ahead of the inserts and updates in a single batch.
	    dbManager.executeBatch(sql);
	    }catch (SQLException sqle) {
	      log.error("updaterecordtype() [message]:" +
	                sqle.getMessage() + " [String]:" + sqle.toString() +
	                " [sql]:" + sql);
	      // Only the message is kept when rethrowing; the SQLException itself is not chained.
	      throw new Exception(sqle.getMessage());
	    }catch (Exception e) {
	      log.error("updaterecordtype() [message]:" + e.getMessage() + " [String]:" +
	            e.toString() + " [sql]:" + sql);
	      throw new Exception(e.getMessage());
	    }
  }

}
