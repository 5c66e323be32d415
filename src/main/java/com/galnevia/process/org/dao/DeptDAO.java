/*
 * Reads and writes department records that form a tree: dpt_department holds the built-in columns,
 * dpt_field holds one row of custom fields per department, and dpt_departmentaccess links a role
 * ID to a user for a department. A department's sequencekey is its parent's key followed by a
 * four-digit sibling number, so "starts with this key" selects a whole subtree and ordering by key
 * lists parents before their children. Add, update and delete build SQL text by concatenation and
 * send it through the shared DBManager, mostly as one executeBatch call. The two reorder methods
 * manage commit and rollback themselves. List and export methods turn each result row into a list
 * of WorkitemFormField cells, and the last-view methods record which view a user last chose for an
 * entity.
 */
package com.galnevia.process.org.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One instance is bound to the DBManager given to the constructor. Apart from the paging counters
 * and the public userRoleNames string, methods keep nothing in fields between calls, so each call
 * reads the database afresh.
 */
public class DeptDAO {
	/**
	 * The logger is created under UserDAO's class name, so messages written here are filed under
	 * that name.
	 */
	private ILogger log = LoggerManager.getInstance().create(UserDAO.class.getName());
	public String userRoleNames = "";
	
	/**
	 * Used by every method that has no DBManager parameter of its own; methods that take one use
	 * their argument for their queries instead.
	 */
	private DBManager dbm;
	public DeptDAO(DBManager dbm) { this.dbm = dbm; } 

	/**
	 * Both paging counters are written only by setPageTotal and read through the getters below;
	 * they stay 0 until it runs.
	 */
	private int pageTotal;
	
	private int rowTotla;

	public int getPageTotal() { return pageTotal; }
	
	public int getRowTotal() { return rowTotla; }
	
	/**
	 * Ceiling division of rows by page size. For example, 25 rows at 10 per page leaves a
	 * remainder of 5, so 25/10 + 1 = 3 pages, while 20 rows gives exactly 2. A pageRows of 0
	 * throws ArithmeticException at the modulus.
	 */
	private void setPageTotal(int rowTotal,int pageRows) {
		this.rowTotla = rowTotal;
		if (rowTotal % pageRows == 0) {
			this.pageTotal = rowTotal / pageRows;
		} else {
			this.pageTotal = (rowTotal / pageRows) + 1;
		}
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil. A null comes back as null, and callers that pass that result to
	 * String.replace then throw NullPointerException.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 获取实体关联关系的属性名称
	 * @param id
	 * @param dbm
	 * @return
	 * @throws Exception
	 */
	public String getRalationPropertyName(String id,DBManager dbm) throws Exception  {
		String propertyName = "";
		// The id is appended without quotes, so it has to be numeric text. A null result, meaning
		// no matching relation, is turned into an empty string below.
		String sql = "select a.rpropname from entity_rel_entityrelation a where a.relationid="+id ;
		try {
			propertyName = dbm.executeQueryString(sql);
			if(propertyName == null ) {
				propertyName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getRalationPropertyName() [message]:"+e);
			// The failure is logged and rethrown wrapped in a plain Exception, with the original
			// as its cause.
			throw new Exception(e);
		} 
		return propertyName;
	}
	
	/**
	 * 删除部门（逻辑删除）同时删除部门下所有子部门
	 * @param delUserID
	 * @param idvalues
	 * @throws Exception
	 */
	public void delDept(String delUserID,List idvalues) throws Exception {
		// All updates for all requested departments are collected first and sent as one batch at
		// the end, so nothing is written if a lookup fails part way.
		List excsql = new ArrayList();
		try {

			for(int i = 0 ; i < idvalues.size() ;i++ ){
				String deptID_ = idvalues.get(i).toString();
				String sequencekey = "";
				// Reads the department's own sequencekey; the ID is compared as quoted text here.
				String sql = "select sequencekey from dpt_department where departmentid ='" + deptID_ +"'";
				sequencekey = dbm.executeQueryString(sql);
				// The prefix match picks up the department itself and every descendant, because
				// each child key is its parent's key plus four digits. For example, key 10000002
				// matches 10000002, 100000020001 and 1000000200010003, but not its sibling
				// 10000003.
				String sql2 = "select departmentid from dpt_department where sequencekey like '"+sequencekey+"%'";
				Vector list = dbm.executeQueryVector3(sql2);
				for(int j = 0 ;j < list.size() ; j++) {
					Hashtable ht = (Hashtable)list.get(j);
					// Deletion is logical: rows stay and only delflag becomes 1. The row maps use
					// upper-case column names, hence the upper-cased lookup key. If one listed
					// department is an ancestor of another, the same update is queued twice, with
					// the same result.
					excsql.add("update dpt_department set delflag = 1 where departmentid = "+ht.get("departmentid".toUpperCase()).toString());
				}
			}
			// An empty idvalues list sends an empty batch.
			dbm.executeBatch(excsql);
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

	}
	
	/**
	 * 获取简单对象
	 * @param entityID 简单对象所属实体ID
	 * @param simpobjID 简单对象id
	 * @param relationID 关联关系ID
	 * @param dbm
	 * @return
	 * @throws Exception
	 */
	public HashMap getSimpobjInfo(String entityID,String simpobjID,String relationID,DBManager dbm) throws Exception {
		HashMap hm = new HashMap();
		try {
			// The table name comes from the entity ID through EntityUtils; an entityID that is not
			// an integer throws NumberFormatException, which is wrapped and rethrown below.
			String sql = "select name from "+ EntityUtils.getTableName(Integer.parseInt(entityID))+ " where id = "+simpobjID;
			String sql3 = "select rpropname from entity_rel_entityrelation where relationid = "+relationID;
			String simpobjName = dbm.executeQueryString(sql);
			String propertyName = dbm.executeQueryString(sql3);
			// When no name is found, all three keys are blanked, including propertyName, even if
			// the relation lookup succeeded.
			if(simpobjName == null || simpobjName.trim().length() == 0) {
				hm.put("simpobjID", "");
				hm.put("simpobjName", "");
				hm.put("propertyName", "");
			} else {
				hm.put("simpobjID", simpobjID);
				hm.put("simpobjName", simpobjName);
				hm.put("propertyName", propertyName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSimpobjInfo() [message]:"+e);
			throw new Exception(e);
		}
		return hm;
	}
		
	/**
	 * Returns true when FORM_FIELD_HIS has at least one row for this entity, field name and
	 * history version under the form name 'newform'. hisver is compared as quoted text, and a
	 * count of 0 gives false.
	 */
	public boolean getFormType(int entityID,String name,long hisver) throws Exception {
		StringBuffer sql = new StringBuffer();
		int type = 0;
		boolean formtype = false;
		try {
			type = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + entityID +" and name ='newform' and fldname = '"+name+"' and hisver = '"+hisver+"'");
			formtype = (type != 0);
		}catch(Exception e) {
			log.info("Erroe occur while getFormType:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}			
		return formtype;
	}
	
	/**
	 * 获取部门角色信息
	 * @param dbm
	 * @return
	 * @throws Exception
	 */
	public List getDeptRoleList(DBManager dbm) throws Exception {
		List rolelist = new ArrayList();
		RoleSummaryVO role = null;
		// Selects roles of type 5 that are not named roles and not deleted, in ascending role ID
		// order.
		String sql = "select roleID,roleName,isMandatory from org_role where roleTypeID=5 and namedRole=0 and delFlag=0 order by roleID";
		Iterator it;
		try {
			Vector v = dbm.executeQueryVector3(sql);
			it = v.iterator();
			while(it.hasNext()){
				role = new RoleSummaryVO();
				Hashtable ht = (Hashtable)it.next();
				// All three columns are read with toString and the two numbers with parseInt, so a
				// missing or non-numeric value throws; the catch below rethrows it as a plain
				// Exception.
				role.setRoleID(Integer.parseInt(ht.get("roleID".toUpperCase()).toString()));
				role.setRoleName(ht.get("roleName".toUpperCase()).toString());
				role.setMandatory(Integer.parseInt(ht.get("isMandatory".toUpperCase()).toString()));
				rolelist.add(role);
			}
		}catch(SQLException sqle){
			log.error("getDeptRoleList() [message]:"+sqle.getMessage()+" [String]:"+sqle.toString()+" [sql]:"+sql);
			throw new Exception(sqle.getMessage());
		}catch(Exception e){
			log.error("getDeptRoleList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());			
		}
		return rolelist;
	}
	
	/**
	 * 添加部门
	 * 
	 * @param dept	部门（用户）信息VO
	 * @param userID 当前操作用户
	 * @return
	 * @throws Exception
	 */
	public int addDept(WorkItemFormVO dept, int userID) throws Exception{
		long newID = 0;
		// Collects the rich-text (data type 30) values so they can be written by updateClob4Oracle
		// after the batch has created the rows.
		HashMap imagemap = new HashMap();
		/**初始化动态sql**/
		StringBuffer fieldClause = new StringBuffer(); // 自定义字段
		StringBuffer primaryClause = new StringBuffer(); // 基本属性字段
		StringBuffer valueClause = new StringBuffer(); // 自定义字段值
		StringBuffer primaryValueClause = new StringBuffer(); // 基本属性值
		// Filled by replacing the word value, e.g. valueTemplate.replace("value", "Sales") gives
		// 'Sales'.
		String valueTemplate = "'value'";
		String sequenceKey = "";
		Date now = new Date();
		String superdeptName = "";
		String deptName = "";
		List batchSQL = new ArrayList();
		String primanresql = "";
		// Role-assignment inserts are held apart and appended to the batch after the department
		// row, so they run only after that row is inserted.
		List dynRoleSQLArray = new ArrayList();
		try {
			WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
			workitemConfig.getWorkitem(dept.getEntityID());
			List fields = dept.getFieldList();
			// The new ID is taken before the loop because the role inserts and the rich-text where
			// clause both embed it.
			newID = new UIDGenerator().getNewID(dbm,"departmentid");
			
			int superdeptID = 0;
			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fields.get(i);
				// Fields with systype 1 go to dpt_department or dpt_departmentaccess; all other
				// fields become columns of the dpt_field row.
				if(field.getSystype()==1){
					// The part of the name after "roleID" is the role ID and the value is the user
					// ID, e.g. a field roleID12 with value 7 inserts role 12 for user 7. A blank
					// value adds no access row.
					if(field.getName().startsWith("roleID")) {
						String tmpRoleID = field.getName().substring("roleID".length(),field.getName().length());
						String fieldValue = field.getValue();
						if( fieldValue != null && fieldValue.trim().length() != 0) {
							String dynRoleSQL = "insert into dpt_departmentaccess (departmentid,roleid,accesstype,modifyperson,modifydate,userid)  values "+
							"('"+newID+"','"+escapeSqlLiteral(tmpRoleID)+"','1','"+String.valueOf(userID)+"',"+ DateUtil.convertDate(now)+",'"+escapeSqlLiteral(field.getValue())+"')";
							dynRoleSQLArray.add(dynRoleSQL);
						}
						
					} else if("DepartmentOwner".equals(field.getName())) {
						// A DepartmentOwner sent with the form is ignored; the stored value is
						// built below from the parent's path and the department name.
						continue;
					} else {
						if("departmentname".equals(field.getName())) {
							deptName = field.getValue();
						}
						// Each column is written with a leading comma because it follows the fixed
						// columns of the insert template, e.g. primaryClause becomes
						// ",departmentname,description". Column and value lists must stay in the
						// same order.
						primaryClause.append(",");
						primaryClause.append(field.getName());
						primaryValueClause.append(",");
						// A non-empty date is wrapped in to_date with a 24-hour format. An empty
						// date falls through to the quoted branch and is stored as ''. A null
						// value throws at equals.
						if(field.getDataType() == 8 && !field.getValue().equals("")){
							primaryValueClause.append("to_date('"+escapeSqlLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
						}
						else if("SuperiorDepartmentID".equals(field.getName())){
							// A blank or "0" parent becomes department 1 when any undeleted
							// department exists. Otherwise it stays 0, so the first department
							// created becomes a root.
							if(field.getValue() == null || field.getValue().trim().length() == 0 || field.getValue().trim().equals("0")){
								int totalcnt = dbm.executeQueryInt("select count(departmentid) from dpt_department where delflag=0");
								if(totalcnt>0){
									superdeptID = Integer.parseInt("1");
									primaryValueClause.append(valueTemplate.replace("value", "1"));
								}else{
									superdeptID = Integer.parseInt("0");
									primaryValueClause.append(valueTemplate.replace("value", "0"));
								}
							}else{
								// Any other parent value must be an integer; parseInt throws
								// before any SQL has run.
								superdeptID = Integer.parseInt(field.getValue());
								primaryValueClause.append(valueTemplate.replace("value", field.getValue()));
							}
						}
						else{
							// The generic case stores the value as a quoted literal with its
							// quotes doubled. A null value throws in String.replace.
							primaryValueClause.append(valueTemplate.replace("value", escapeSqlLiteral(field.getValue())));
						}
					}
				} else {
					// Custom fields follow the same leading-comma layout as the built-in ones, in
					// the dpt_field insert.
					fieldClause.append(",");
					fieldClause.append(field.getName());
					valueClause.append(",");
					if(field.getDataType() == 8 && !field.getValue().equals("")){
						// Custom dates are formatted by DateUtil.convertDate, while built-in dates
						// above use to_date.
						valueClause.append(DateUtil.convertDate(field.getValue()));
					}
					else if(field.getDataType()==30){
						// getRichTextMap records the text in imagemap, keyed to this department's
						// dpt_field row. The column value itself comes from getInsertFun for the
						// configured jdbc.dbtype. imagemap is passed to updateClob4Oracle after
						// the batch.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(dept.getEntityID()), field.getName(), " where itemid = "+newID, field.getValue(), imagemap);
						valueClause.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					}else{
						valueClause.append(valueTemplate.replace("value", escapeSqlLiteral(field.getValue())));
					}
				}
			}
			
			// The key is computed only now because the parent is known only after the loop. For
			// example, if the parent's highest child key is 10000003, the new key is 10000004.
			sequenceKey = newSequenceKey(dbm, superdeptID);
			String updatesuperdeptName = "select departmentOwner from dpt_department where departmentID="+superdeptID;
			// Despite the variable name, this reads the parent's DepartmentOwner path.
			String departmentOwner = dbm.executeQueryString(updatesuperdeptName);
			// With no parent path the path is just the department's own name. Otherwise the two
			// are joined, e.g. "Head Office" and "Sales" give "Head Office/Sales".
			if(departmentOwner == null || departmentOwner.trim().length() == 0 ){
				superdeptName = deptName;
			} else {
				superdeptName = departmentOwner + "/" + deptName;
			}
			
			// Each bracketed placeholder is filled by a replace call; departmentid, modifyperson
			// and sequencekey go in without quotes.
			String primaryTemplate = "INSERT INTO dpt_department (departmentid,modifyperson,modifydate,sequencekey,departmentcode [fieldName]) VALUES ([departmentid],[modifyperson],[modifydate],[sequencekey],[departmentcode] [values])";
			primanresql = primaryTemplate.replace("[departmentid]", String.valueOf(newID)).replace("[modifyperson]", String.valueOf(userID))
					.replace("[modifydate]", DateUtil.convertDate(now)).replace("[sequencekey]", String.valueOf(sequenceKey));
			
			// CodeUtils.newCode produces the department code from the entity, the new ID and the
			// submitted form.
			String code = CodeUtils.newCode(dbm, dept.getEntityID(), newID, dept);
			primanresql = primanresql.replace("[departmentcode]", "'"+code+"'");
			
			// DepartmentOwner is appended last to both lists so names and values stay paired.
			primaryClause.append(",");
			primaryClause.append("DepartmentOwner");
			primaryValueClause.append(",");
			primaryValueClause.append(valueTemplate.replace("value",  escapeSqlLiteral(superdeptName)));
			primanresql = primanresql.replace("[fieldName]", primaryClause.toString()).replace("[values]", primaryValueClause.toString());
			batchSQL.add(primanresql);

			// The dpt_field row is always inserted, even with no custom fields, so that later
			// updates and the left joins find a row for this department.
			String tmpsql = "INSERT INTO dpt_field (itemid [fieldName]) VALUES ([id] [values])".replace("[id]", String.valueOf(newID)).replace("[fieldName]", fieldClause.toString()).replace("[values]", valueClause.toString());
			batchSQL.add(tmpsql);

			batchSQL.add("");
			/**动态插入角色**/
			for(int i = 0 ; i < dynRoleSQLArray.size() ;i++){
				batchSQL.add(dynRoleSQLArray.get(i));
			}
			log.info("添加部门系统信息[sql]："+primanresql);
			log.info("添加部门自定义信息[sql]："+tmpsql);
			
			// The batch must run before updateClob4Oracle because the rich-text update targets the
			// dpt_field row the batch creates.
			dbm.executeBatch(batchSQL);
			dbm.updateClob4Oracle(imagemap);
	
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// The generated long is narrowed to int, so an ID above Integer.MAX_VALUE would wrap
		// around.
		return (int)newID;
	}
	
	/**
	 * 更新部门
	 * 
	 * @param dept
	 * @param userID 当前操作用户
	 * @throws Exception
	 */
	public void uptDept(WorkItemFormVO dept, int userID) throws Exception {
	
		// Statements are queued in run order: role deletes, the main update, the custom-field
		// insert or update, sibling renumbering, the owner path, then role inserts. Only the
		// subtree key rewrite of a move runs earlier, directly.
		List batchSQL = new ArrayList();
		List dynRoleSQLArray = new ArrayList();
		HashMap imagemap = new HashMap();
		try {
			StringBuffer primaryClause = new StringBuffer();
			StringBuffer tmpClause = new StringBuffer();
			
			String superdeptName = "";
			String deptName = "";
			int newsuperdeptID = 0;
			List fields = dept.getFieldList();
			// Each entry looks like departmentname = 'Sales'. Date branches replace the quoted
			// placeholder as a whole, so to_date is left unquoted.
			String primaryTemplate = "[fieldName] = '[fieldValue]'";
			String tmpTemplate = "[fieldName] = '[fieldValue]'";
			Date now = new Date();
			
			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fields.get(i);
				
				if(field.getSystype()==1){
					if(field.getName().startsWith("roleID")) {
						
						String tmpRoleID = field.getName().substring("roleID".length(),field.getName().length());
						String fieldValue = field.getValue();
						// 先删除，再插入values
						String dynRoleSQL = "delete from dpt_departmentaccess where departmentid"+"="+String.valueOf(dept.getWorkItemID()+"  and roleid="+tmpRoleID);
						batchSQL.add(dynRoleSQL);
						if( fieldValue != null && fieldValue.trim().length() != 0) {
							dynRoleSQL = "insert into dpt_departmentaccess (departmentid,roleid,accesstype,modifyperson,modifydate,userid)"+
							"  values ('"+String.valueOf(dept.getWorkItemID())+"','"+escapeSqlLiteral(tmpRoleID)+"','1','"+String.valueOf(userID)+"',"+
							DateUtil.convertDate(now)+",'"+escapeSqlLiteral(field.getValue())+"')";
							dynRoleSQLArray.add(dynRoleSQL);
							

						} 
					} else if("DepartmentOwner".equals(field.getName())) {
						continue;
					} else {
						// Entries are separated by commas only between them, because the template
						// already places a comma before [values].
						if(!primaryClause.toString().equals("")){
							primaryClause.append(",");
						}
						if(field.getDataType() == 8 && !field.getValue().equals("")){
							primaryClause.append(primaryTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "to_date('"+escapeSqlLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')"));
						}
						else{
							// The new parent must be an integer here; a blank value throws
							// NumberFormatException. A date-typed field skips this branch.
							if("SuperiorDepartmentID".equals(field.getName())){
								newsuperdeptID = Integer.parseInt(field.getValue());
							}
							if("departmentname".equals(field.getName())) {
								deptName = field.getValue();
							}
							primaryClause.append(primaryTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", escapeSqlLiteral(field.getValue())));
						}
					}
				}
				else{
					// Custom-field assignments are built the same way for the dpt_field update.
					if(!tmpClause.toString().equals("")){
						tmpClause.append(",");
					}
					if(field.getDataType() == 8 && !field.getValue().equals("")){
						tmpClause.append(tmpTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "to_date('"+escapeSqlLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')"));
					}else if(field.getDataType()==30){
						// Rich text is handled as in addDept: the text goes into imagemap for this
						// department's dpt_field row and the column gets the getInsertFun
						// expression.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(dept.getEntityID()), field.getName(), " where itemid = "+dept.getWorkItemID(), field.getValue(), imagemap);
						tmpClause.append(tmpTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", 
								UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
					} else {
						tmpClause.append(tmpTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", escapeSqlLiteral(field.getValue())));
					}
				}
			}
			
			String updatePrimaryTemplate = "UPDATE dpt_department SET modifyperson = [modifyperson],modifydate = [modifydate], [values] WHERE departmentid = '[idValue]'";
		
			// Without any built-in field there is no main update at all, so modifyperson and
			// modifydate stay as they were.
			if(!primaryClause.toString().equals("")){
				String primarysql = updatePrimaryTemplate.replace("[values]", primaryClause.toString());
				primarysql = primarysql.replace("[idValue]",  String.valueOf(dept.getWorkItemID()));
				primarysql = primarysql.replace("[modifyperson]", String.valueOf(userID));
				primarysql = primarysql.replace("[modifydate]", DateUtil.convertDate(now));
				batchSQL.add(primarysql);
				log.info("更新信息[sql]："+primarysql);
			}

			// Checks whether the department already has a dpt_field row before deciding whether
			// the custom update needs one first.
			String querysql = "select count(*) from dpt_field where itemid = "+String.valueOf(dept.getWorkItemID());
			int dataCount = dbm.executeQueryInt(querysql);	
			String insertTmpSql = "insert into dpt_field (itemid) values ('"+String.valueOf(dept.getWorkItemID())+"')";
			String updateTmpTemplate = "UPDATE dpt_field SET [values] WHERE itemid = '[idValue]'";

			if(!tmpClause.toString().equals("")){
				String tmpsql = updateTmpTemplate.replace("[values]", tmpClause.toString());
				tmpsql = tmpsql.replace("[idValue]",  String.valueOf(dept.getWorkItemID()));
				// A missing dpt_field row is inserted with only its itemid, so the UPDATE that
				// follows has a row to change.
				if(dataCount==0){
					
					batchSQL.add(insertTmpSql);
				}
				batchSQL.add(tmpsql);
				log.info("更新部门信息[sql]："+tmpsql);
			}
			
			
			/***********得到新的部门path名**************************************************************/  
			String selectdeptNameSql = "select departmentName from dpt_department where departmentID="+dept.getWorkItemID();
			dbm.executeQueryString(selectdeptNameSql);
			
			// These lookups run before the batch, so they see the parent recorded in the database,
			// not the one submitted in the form.
			String selectsuperiordeptOwnerSql = "select departmentOwner from dpt_department where departmentID=(select superiorDepartmentID from dpt_department where departmentID="+dept.getWorkItemID()+")";
			String superiordeptOwnerName = dbm.executeQueryString(selectsuperiordeptOwnerSql);
			String selectsuperiordeptIDSql = "select superiorDepartmentID from dpt_department where departmentID="+dept.getWorkItemID();
			// The stored parent ID comes back as text; parseLong below throws if the department
			// does not exist.
			String newsuperiordeptID = dbm.executeQueryString(selectsuperiordeptIDSql);
			
			long superdepartID = Long.parseLong(newsuperiordeptID);
			// A parent without a path gives just the department name, which is empty if the form
			// carried no departmentname.
			if(superiordeptOwnerName == null){
				superdeptName = deptName;
			} else {
				superdeptName = superiordeptOwnerName + "/" + deptName;
			}
			// If the form gave no parent, or 0, the stored parent is used instead, so the move
			// branch below does not run.
			if(newsuperdeptID == 0){
				String selnewsuperdeptIDSql = "select SuperiorDepartmentID from dpt_department where departmentID="+dept.getWorkItemID();
				newsuperdeptID = dbm.executeQueryInt(selnewsuperdeptIDSql);
			}
			
			/****************更新部门sequencekey*****************/
			if(!newsuperiordeptID.equals("0") && newsuperdeptID!=superdepartID){
				//原有的sequencekey
				String selectsequenceKeySql = "select sequenceKey from dpt_department where departmentID="+dept.getWorkItemID();
				// The move branch runs only when the department is not currently a root and its
				// parent changes. It rewrites the moved subtree's keys first, then closes the gap
				// among the old siblings.
				String oldsequenceKey = dbm.executeQueryString(selectsequenceKeySql);
				
				//新上级部门的sequencekey
				selectsequenceKeySql = "select sequenceKey from dpt_department where departmentID="+newsuperdeptID;
				String newsuperdeptsequenceKey = dbm.executeQueryString(selectsequenceKeySql);
				
				//判断新的层级，同一层级中同级子部门中最大的sequencekey
				String maxSequenceKeySql = "select max(sequenceKey) sequenceKey from dpt_department where superiorDepartmentID="+newsuperdeptID;
				// Finds the highest key among the new parent's current children, so the moved
				// department can be placed after them.
				String maxSequenceKey = dbm.executeQueryString(maxSequenceKeySql);
				
				int oldLength = oldsequenceKey.length();
				int level = newsuperdeptsequenceKey.length();
				//如果没有子部门，sequencekey由父部门的生成
				if(maxSequenceKey==null){
					if(newsuperdeptsequenceKey!=null){
						maxSequenceKey = newsuperdeptsequenceKey + "0001";
					}
					else{//变更为根部门
						maxSequenceKey = "1000";
					}
				}else{
					// Adds one to the last four digits and pads back to four, e.g. 10000003
					// becomes 10000004, and 10009999 becomes 100010000 with a five-digit slot.
					// Keys of three characters or fewer are kept as they are.
					int maxlevel = maxSequenceKey.length();
					if(maxlevel>3){
						String maxLast4 = maxSequenceKey.substring(maxlevel-4);
						int newMax = Integer.parseInt(maxLast4);
						newMax=newMax+1;
						if(newMax<10){
							maxSequenceKey = maxSequenceKey.substring(0,maxlevel-4) + "000" + newMax;
						}else if(newMax<100 && newMax>=10){
							maxSequenceKey = maxSequenceKey.substring(0,maxlevel-4) + "00" + newMax;
						}else if(newMax<1000 && newMax>=100){
							maxSequenceKey = maxSequenceKey.substring(0,maxlevel-4) + "0" + newMax;
						}else{
							maxSequenceKey = maxSequenceKey.substring(0,maxlevel-4) + newMax;
						}
					}
				}
				
				
				List temp = new ArrayList();
				
				//执行第一步，将原部门下所有部门的sequenceKey前N位变为newmax+xxxx
				String maxSequenceKeySql4 = "select sequenceKey,departmentID from dpt_department where sequenceKey like '"+oldsequenceKey+"%'";
				Vector resultlist3 = dbm.executeQueryVector3(maxSequenceKeySql4);		
				Iterator it3 = resultlist3.iterator();
				String sequenceKey3="";
				while(it3.hasNext()) {
					StringBuffer primaryClause4 = new StringBuffer();
					Hashtable ri = (Hashtable) it3.next();
					sequenceKey3 = ri.get("sequenceKey".toUpperCase()).toString();
					String tmpKey = sequenceKey3.substring(oldLength, sequenceKey3.length());
					String resultSequenceKey = maxSequenceKey + tmpKey;
					primaryClause4.append("update dpt_department set sequenceKey='"+resultSequenceKey+"'");
					primaryClause4.append(" where departmentID="+ri.get("departmentID".toUpperCase()).toString());
					temp.add(primaryClause4.toString());
				}
				// Auto-commit is turned off and these updates run at once, ahead of the batch and
				// of the step-two query below. This method does not switch auto-commit back on.
				dbm.setAutoCommit(false);
				for (int j = 0; j < temp.size(); j++) {
					dbm.update((String) temp.get(j));
				}
				
				//执行第二步，原同级中排在该部门之后的部门，其本级sequencekey依次-1
				String getAllMaxKeySql = "select sequenceKey,departmentID from dpt_department  where substr(sequenceKey,1,length(sequenceKey)-4) like '"+oldsequenceKey.substring(0, oldsequenceKey.length()-4)+"%' and "
						+" substr(sequenceKey,1,"+oldsequenceKey.length()+") > '"+oldsequenceKey+"' order by sequenceKey";
				// Selects the old later siblings and their descendants: rows whose parent key
				// starts with the old parent key and whose prefix sorts after the old key.
				Vector resultlist4 = dbm.executeQueryVector3(getAllMaxKeySql);		
				Iterator it4 = resultlist4.iterator();
				String oldsequenceKey2="";
				while(it4.hasNext()) {
					StringBuffer primaryClause4 = new StringBuffer();
					Hashtable ri = (Hashtable) it4.next();
					oldsequenceKey2 = ri.get("sequenceKey".toUpperCase()).toString();
					int oldlevel = oldsequenceKey2.length();
					// A row with a key shorter than the old key has no sibling slot at that depth
					// and is skipped.
					if(oldlevel<oldLength){
						continue;
					} 
					String tmpKey = "";
					if(oldlevel!=oldLength){
						tmpKey = oldsequenceKey2.substring(oldLength, oldlevel);
					}
					
					String resultSequenceKey2 = "";
					// Lowers the sibling slot by one and keeps any deeper suffix, e.g. with old
					// key 10000002, sibling 10000003 becomes 10000002 and its child 100000030001
					// becomes 100000020001.
					int newMax2 = Integer.parseInt(oldsequenceKey2.substring(oldLength-4,oldLength));
					newMax2=newMax2-1;
					
					if(newMax2<10){
						resultSequenceKey2 = oldsequenceKey2.substring(0,oldLength-4) + "000" + newMax2 + tmpKey;
					}else if(newMax2<100 && newMax2>=10){
						resultSequenceKey2 = oldsequenceKey2.substring(0,oldLength-4) + "00" + newMax2 + tmpKey;
					}else if(newMax2<1000 && newMax2>=100){
						resultSequenceKey2 = oldsequenceKey2.substring(0,oldLength-4) + "0" + newMax2 + tmpKey;
					}else{
						resultSequenceKey2 = oldsequenceKey2.substring(0,oldLength-4) + newMax2 + tmpKey;
					}
					primaryClause4.append("update dpt_department set sequenceKey='"+resultSequenceKey2+"'");
					primaryClause4.append(" where departmentID="+ri.get("departmentID".toUpperCase()).toString());
					// Unlike the step-one updates, the renumbering is queued in the batch and runs
					// with it.
					batchSQL.add(primaryClause4.toString());
				}
				
			}
			//根部门：更新departmentOwner
			if(superdepartID==0){
				String modSuperDeptNameSql = "update dpt_department set departmentOwner='"+escapeSqlLiteral(superdeptName)+"' where departmentid="+dept.getWorkItemID();
				batchSQL.add(modSuperDeptNameSql);
			}
			// Lists every non-root department (key not four characters long) in key order. Because
			// a parent's key is a prefix of its children's keys, each parent is rebuilt before its
			// children, and the children read the new path.
			Vector v = dbm.executeQueryVector3("select departmentid from dpt_department where length(dpt_department.sequencekey)<>4 order by sequencekey");
			
			//按上级部门路径重新生成非根部门的departmentOwner
			for(Enumeration e = v.elements();e.hasMoreElements();){ 
				Hashtable	root = (Hashtable)e.nextElement();
				String departid= (String)root.get("departmentid".toUpperCase());
				StringBuffer  modSuperDeptNameSql2 = new StringBuffer();
				
				// Sets each path to the parent's path, a slash, and the department's own name. The
				// parent is found by dropping the last four key characters; nvl gives an empty
				// string when there is no parent row. This runs for all departments, not only the
				// one edited.
				modSuperDeptNameSql2.append("update dpt_department set departmentowner=nvl((select cast(b.departmentowner as varchar(512)) || '/' || cast(dpt_department.departmentname as varchar(80)) from (select * from dpt_department) b ")
				.append(" where substr(dpt_department.sequencekey,1,length(dpt_department.sequencekey)-4)=b.sequencekey ),'') where length(dpt_department.sequencekey)<>4 and dpt_department.departmentid='"+departid+"'");
				
				batchSQL.add(modSuperDeptNameSql2.toString());
			}
			
			//动态插入角色
			for(int i = 0 ; i < dynRoleSQLArray.size() ;i++){
				batchSQL.add(dynRoleSQLArray.get(i));
			}
			// Rich-text values are written after the batch, as in addDept.
			dbm.executeBatch(batchSQL);
			dbm.updateClob4Oracle(imagemap);
		} catch (Exception e) {

			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	

	/**
	 * Returns the next child key under a parent: the highest child key plus one in its last four
	 * digits. With no children it is the parent's key plus 0001, or 1000 when the parent has no
	 * key. For example, a highest child of 10000009 gives 10000010, and a childless parent
	 * 10000002 gives 100000020001.
	 */
	public String newSequenceKey(DBManager dbm, long superiorDepartmentID) throws Exception {
		String sql = "select max(sequenceKey) sequenceKey from dpt_department where superiorDepartmentID="+superiorDepartmentID+" order by sequenceKey desc";
		String sequenceKey = "";
		try {		
			Vector v = dbm.executeQueryVector3(sql);
			Iterator it = v.iterator();
			// The aggregate gives at most one row, so only the first row is read.
			if(it.hasNext()) {
				Hashtable ri = (Hashtable) it.next();
				sequenceKey = ri.get("sequenceKey".toUpperCase()).toString();
				int level = sequenceKey.length();
				// An empty maximum, as when the parent has no children yet, skips the increment
				// and falls to the fallback below.
				if(level>3){
					String last4 = sequenceKey.substring(level-4);
					int newMax = Integer.parseInt(last4);
					newMax=newMax+1;
					// The digits are padded back to four, e.g. 9 becomes 0009 and 42 becomes 0042.
					// A slot that reaches 10000 keeps all five digits.
					if(newMax<10){
						sequenceKey = sequenceKey.substring(0,level-4) + "000" + newMax;
					}else if(newMax<100 && newMax>=10){
						sequenceKey = sequenceKey.substring(0,level-4) + "00" + newMax;
					}else if(newMax<1000 && newMax>=100){
						sequenceKey = sequenceKey.substring(0,level-4) + "0" + newMax;
					}else{
						sequenceKey = sequenceKey.substring(0,level-4) + newMax;
					}
				}
			}
		// A null result for the parent's key, meaning no such row, gives the root key 1000.
		if(sequenceKey.equals("")){
					sql = "select sequenceKey from dpt_department where departmentID="+superiorDepartmentID;		
					String superiorsequenceKey = dbm.executeQueryString(sql);
					if(superiorsequenceKey!=null){
						sequenceKey = superiorsequenceKey + "0001";
					}else{
						sequenceKey = "1000";
					}
		}
		} catch (java.sql.SQLException sqle) {
			log.error("newSequenceKey() [message]:"+sqle.getMessage()+" [String]:"+sqle.toString()+" [sql]:"+sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return String.valueOf(sequenceKey);
	}
	/**
	 * Lists the role assignments of one department as maps holding roleid, userid and the user's
	 * name from org_userinfo. departmentid is appended without quotes, so it must be numeric text.
	 */
	public List getDeptAccess(DBManager dbm,
			String departmentid)throws Exception{
		
		List deptAccessList = new ArrayList();
		String sql = "select a.*,(select username from org_userinfo where userid=a.userid)username from dpt_departmentaccess a where a.departmentid="+departmentid;		
		try {
			Vector vector = dbm.executeQueryVector3(sql);
			
			// No rows, or a null result, gives an empty list.
			if(vector != null && vector.size()!=0){

				for(int i = 0 ; i < vector.size() ;i++){
					Hashtable xd = (Hashtable)vector.get(i);
					HashMap hm = new HashMap();
					// Each value is read with toString, so a column absent from the row map throws
					// NullPointerException.
					hm.put("roleid", xd.get("roleid".toUpperCase()).toString());
					hm.put("userid", xd.get("userid".toUpperCase()).toString());
					hm.put("username", xd.get("username".toUpperCase()).toString());
					deptAccessList.add(hm);

				}
			}
		
		   
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());  
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return deptAccessList;
	}	
	
	/**
	 * 获取部门信息
	 * @param entityID
	 * @param id
	 * @param form
	 * @param items
	 * @return
	 * @throws Exception
	 */
	public WorkitemForm getDeptData(int entityID, int id, WorkitemForm form,Hashtable items) throws Exception{
		try {
			// Fills the fields of every section from the same single-department query, which runs
			// once per section.
			List sections = form.getSections();
			for (int m = 0; m < sections.size(); m++) {
				List fieldlist = ((WorkitemFormSection) sections.get(m)).getFieldList();
				
				for (int n = 0; n < fieldlist.size(); n++) {
					WorkitemFormField formField = (WorkitemFormField)fieldlist.get(n);
					// Every field is first cleared to an empty value and hidden value "0", so a
					// field with no matching column stays blank.
					formField.setValue("");
					formField.setHidvalue("0");
				}
				// These lists tell EntityUtils.setEntityFieldValue which fields get special
				// handling for organisation IDs and dates.
				ArrayList notOrgaIDArray = new ArrayList(0);
				notOrgaIDArray.add("modifyperson");
				notOrgaIDArray.add("SuperiorDepartmentID");
				notOrgaIDArray.add("namerole");
				ArrayList dateArray = new ArrayList(0);
				dateArray.add("modifydate");
				StringBuffer sb1 = new StringBuffer();
				sb1.append("select a.*,");
				sb1.append("(select departmentname from dpt_department dd where dd.departmentid=a.superiordepartmentid)superiordepartmentid_name,");
				sb1.append("(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson_name,");
				sb1.append("a.DepartmentOwner,");
				sb1.append("b.*");
				// The left join still returns the department's own columns when it has no
				// dpt_field row.
				sb1.append(" from dpt_department a left join dpt_field b on a.departmentid=b.itemid where a.departmentid = "+String.valueOf(id));
				log.info("部门信息[sql]："+sb1.toString());
				Vector result = dbm.executeQueryVector3(sb1.toString());
				Iterator it2 = result.iterator();
				Base64Encode base64Encode = new Base64Encode();
				while (it2.hasNext()) {
					Hashtable ri = (Hashtable) it2.next();
					// Row keys are upper-case column names, so each field matches by its
					// upper-cased name.
					for (Enumeration e = ri.keys(); e.hasMoreElements();){   
						String tmpKey = e.nextElement().toString();
						for (int n = 0; n < fieldlist.size(); n++) {
							WorkitemFormField formField = (WorkitemFormField)fieldlist.get(n);
							if(formField.getName().equals("accessories")) {
								continue;
							}
							if(tmpKey.equals(formField.getName().toUpperCase())){
								// items must hold a WorkitemField for every matched field name,
								// otherwise getType throws. The form passed in is changed and
								// returned as is.
								EntityUtils.setEntityFieldValue(dateArray, entityID, formField, notOrgaIDArray, ((WorkitemField)items.get(formField.getName())).getType(), ri, tmpKey, dbm);
							}
						}
					}
				}
			}
			return  form;
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
		log.fatal(sqle.getMessage());  
		throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		 
	}
	
	/**
	 * 获取部门列表
	 * 
	 * @param view 视图
	 * @param sortField 排序字段
	 * @param orderby 排序方式
	 * @param fieldsHashTable 所有字段信息
	 * @param hashfilter 查询条件
	 * @param sel 附加条件
	 * @param param 参数（treeViewID）
	 * @param hfilterEx 附加查询条件
	 * @return
	 * @throws Exception
	 */
	public ArrayList getDeptViewListData(WorkitemView view, String sortField,String orderby,Hashtable fieldsHashTable,Hashtable hashfilter,String sel,HashMap<String, Object> param,Hashtable hfilterEx) throws Exception {			
		ArrayList dataList = new ArrayList();	
		int entityid = view.getEntityid();
		// An absent treeViewID means a plain list; otherwise the columns and extra cells come from
		// TreeViewRunDAO.
		String Treeviewid=param.get("treeViewID")==null?"":param.get("treeViewID").toString();
		List fieldList=new ArrayList();
		TreeViewRunDAO tvrdao=null;
		if("".equals(Treeviewid)){
			fieldList = view.getFieldList();
		}else{
			tvrdao=new TreeViewRunDAO(dbm);
			fieldList=tvrdao.getEntityViewField(Treeviewid, String.valueOf(entityid));
		}
		StringBuffer outerSql = new StringBuffer();
		ArrayList dateArray = new ArrayList(0);
		dateArray.add("modifydate");
		StringBuffer sbSql = new StringBuffer();
		// decode shows delflag 0 and 1 as two text labels and any other value as ''. The
		// superior's name is selected as an extra column beside its ID.
		sbSql.append("select a.departmentid,a.departmentcode,a.departmentname,a.description,decode(a.delflag,0,'启用',1,'禁用','')delflag,a.departmentowner,(select username from org_userinfo where userid=a.modifyperson)modifyperson,a.modifydate,a.remark,(select departmentname from dpt_department dd where dd.departmentid=a.superiordepartmentid)superiordepartmentname,a.superiordepartmentid,a.sequencekey,b.* from dpt_department a ");
		 //字段数据提取
		EntityFileSupporter t=new EntityFileSupporter(entityid);
		// The entity's extra view from EntityFileSupporter is left-joined by itemid. where 1=1
		// lets every appended condition start with " and ".
		sbSql.append("left join ("+t.entityExtraView()+") b on a.departmentid = b.itemid where 1=1");
		// Both filter tables are appended as conditions and must not be null.
		this.makeSearchCondition(hashfilter, sbSql);
		this.makeSearchCondition(hfilterEx, sbSql);
		
		outerSql.append("select *");
		outerSql.append(" from (" + sbSql.toString() + ") wi where 1=1");
		// sel is appended as given and must begin with its own connector such as " and "; null,
		// the text "null" and blank are ignored.
		if(sel!=null && !sel.equals("null") && sel.trim().length() != 0){
			outerSql.append(sel);
		}
		
		if("".equals(Treeviewid)){
			if(!sortField.equals("")){
				outerSql.append(" order by "+sortField+" "+orderby);
			}else{
				outerSql.append(" order by sequencekey");
			}
		}else{
			// In tree view the sort is always by department name, whatever sortField says.
			outerSql.append(" order by departmentname");
		}
		Vector result=null;
		try {
				log.info("部门列表[sql]："+outerSql.toString());
				result = dbm.executeQueryVector3(outerSql.toString());
			
			
			Iterator it = result.iterator();
			Base64Encode base64Encode = new Base64Encode();
			while(it.hasNext()) {
				Hashtable ri = (Hashtable) it.next();
				List header2 = new ArrayList();
				String departmentid = ri.get("DEPARTMENTID").toString();
				// Cells are added in the order the row map's keys are enumerated, not in the
				// view's field order.
				for (Enumeration e = ri.keys(); e.hasMoreElements();){   
					String tmpKey = e.nextElement().toString().toUpperCase();
					for(int m=0;m<fieldList.size();m++){
						WorkitemFormField formField = (WorkitemFormField)fieldList.get(m);
						// departmentid is skipped here because it gets its own fixed cells below.
						if(formField.getName().equals("departmentid"))continue;
						if(tmpKey.equals(formField.getName().toUpperCase())){
							WorkitemFormField fieldtempVO = new WorkitemFormField();
							fieldtempVO.setDisplayName(formField.getDisplayName());
							fieldtempVO.setName(formField.getName());
							// fieldsHashTable must hold every field name of the view, otherwise
							// getType throws.
							WorkitemField workflowFieldVO = (WorkitemField)fieldsHashTable.get(formField.getName());
							WorkitemFieldType workflowFieldTypeVO = workflowFieldVO.getType();
							// Dates are reformatted by DateUtil.convertStringToString2; an empty
							// date leaves the cell's value unset.
							if(workflowFieldTypeVO.getDatatype()==8
									|| dateArray.contains(formField.getName())){ 						
								if(!ri.get(tmpKey).toString().equals("")){
									fieldtempVO.setValue(DateUtil.convertStringToString2(ri.get(tmpKey).toString()));
								}
							}else{
								// In tree view the superior column shows the parent's name instead
								// of its ID.
								if(!"".equals(Treeviewid)&&formField.getName().equals("SuperiorDepartmentID")){
									fieldtempVO.setValue(ri.get("SUPERIORDEPARTMENTNAME").toString());
								}else{
									fieldtempVO.setValue(ri.get(tmpKey).toString());
								}
							}
							fieldtempVO.setWidth(formField.getWidth());
							// Custom fields (systype 0) get their display value from
							// EntityUtils.setEntityListFieldValue.
							if(workflowFieldVO.getSystype()==0){//自定义字段
								EntityUtils.setEntityListFieldValue(workflowFieldTypeVO, fieldtempVO, dbm, ri, tmpKey, entityid, fieldtempVO);
							} 
							if(!"".equals(Treeviewid)){
								// In tree view the cell is renamed to the field's description.
								fieldtempVO.setName(formField.getDescription());
							}
							header2.add(fieldtempVO);
						}
					}
					if(tmpKey.equals("SEQUENCEKEY")){
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName("序列ID");
						fieldtempVO.setName("sequencekey");
						fieldtempVO.setValue(ri.get(tmpKey).toString());
						fieldtempVO.setWidth("80");
						header2 .add(fieldtempVO);
					}	
					// The ID column adds three fixed cells: departmentid, the _is_leaf flag and
					// _id.
					if(tmpKey.equals("DEPARTMENTID")){
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName("记录ID");
						fieldtempVO.setName("departmentid");
						fieldtempVO.setValue(ri.get(tmpKey).toString());
						fieldtempVO.setWidth("80");
						header2 .add(fieldtempVO);
						WorkitemFormField fieldtempVO2 = new WorkitemFormField();
						fieldtempVO2.setDisplayName("是否叶子节点");
						fieldtempVO2.setName("_is_leaf");
						// max over all departments is non-empty only when some department names
						// this one as its superior, so an empty result means the department has no
						// children.
						String sql2="select max(dd.departmentid)isleaf from dpt_department dd where  exists (select 1 from dpt_department dpt where dpt.superiordepartmentid='" +ri.get(tmpKey).toString()+"')";
						String hasSubDept=dbm.executeQueryString(sql2);
						if(hasSubDept==null||hasSubDept.trim().length()==0){
							fieldtempVO2.setValue("true");
							fieldtempVO2.setWidth("80");
						}else{
							// When an extra sel condition is present, every row is reported as a
							// leaf.
							if(sel!=null&&sel.trim().length()!=0){
								fieldtempVO2.setValue("true");
								fieldtempVO2.setWidth("80");
							}else{
								fieldtempVO2.setValue("false");
								fieldtempVO2.setWidth("80");
							}
						}
						header2 .add(fieldtempVO2);
						WorkitemFormField fieldtempVO3 = new WorkitemFormField();
						fieldtempVO3.setDisplayName("记录_ID");
						fieldtempVO3.setName("_id");
						fieldtempVO3.setValue(ri.get(tmpKey).toString());
						fieldtempVO3.setWidth("80");
						header2 .add(fieldtempVO3);
					}
					if("SUPERIORDEPARTMENTNAME".equals(tmpKey)){
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName("上级部门");
						fieldtempVO.setName("superiordepartmentname");
						fieldtempVO.setValue(ri.get("SUPERIORDEPARTMENTNAME").toString());
						fieldtempVO.setWidth("80");
						header2 .add(fieldtempVO);	
					}
					// A root (superior 0) gets _parent "null". When sel is present every row gets
					// "null" too, so filtered results come out flat; otherwise _parent is the
					// superior's ID.
					if("SUPERIORDEPARTMENTID".equals(tmpKey)){
						if("0".equals(ri.get(tmpKey).toString())){
							WorkitemFormField fieldtempVO = new WorkitemFormField();
							fieldtempVO.setDisplayName("记录_parent");
							fieldtempVO.setName("_parent");
							fieldtempVO.setValue("null");
							fieldtempVO.setWidth("80");
							header2 .add(fieldtempVO);	
						} else {
							if(sel!=null&&sel.trim().length()!=0){
								WorkitemFormField fieldtempVO = new WorkitemFormField();
								fieldtempVO.setDisplayName("记录_parent");
								fieldtempVO.setName("_parent");
								fieldtempVO.setValue("null");
								fieldtempVO.setWidth("80");
								header2 .add(fieldtempVO);	
							}else{
								WorkitemFormField fieldtempVO = new WorkitemFormField();
								fieldtempVO.setDisplayName("记录_parent");
								fieldtempVO.setName("_parent");
								fieldtempVO.setValue(ri.get(tmpKey).toString());
								fieldtempVO.setWidth("80");
								header2 .add(fieldtempVO);	
							}
						}
						
					}
					
				}
				
				// In tree view TreeViewRunDAO adds its own cells to the row.
				if(!"".equals(Treeviewid)){
					tvrdao.addTreeViewField(departmentid,header2,entityid,param);
				}
				dataList.add(header2);
			}
			
			return dataList;
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
		log.fatal(sqle.getMessage());  
		throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}	
		 
	}	
	/**
	 * 获取部门列表（关联）
	 * 
	 * @param view 视图
	 * @param sortField 排序字段
	 * @param orderby 排序方式
	 * @param fieldsHashTable 所有字段信息
	 * @param Sql 内层附加条件
	 * @param sel 外层附加条件
	 * @param param 参数（treeViewID）
	 * @return
	 * @throws Exception
	 */
	public ArrayList getDeptViewListDataForRel(WorkitemView view, String sortField,String orderby,Hashtable fieldsHashTable,String Sql,String sel,HashMap<String, Object> param) throws Exception {			
		ArrayList dataList = new ArrayList();	
		int entityid = view.getEntityid();
		String Treeviewid=param.get("treeViewID")==null?"":param.get("treeViewID").toString();
		List fieldList=new ArrayList();
		TreeViewRunDAO tvrdao=null;
		if("".equals(Treeviewid)){
			fieldList = view.getFieldList();
		}else{
			tvrdao=new TreeViewRunDAO(dbm);
			fieldList=tvrdao.getEntityViewField(Treeviewid, String.valueOf(entityid));
		}
		StringBuffer outerSql = new StringBuffer();
		ArrayList dateArray = new ArrayList(0);
		dateArray.add("modifydate");
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select a.departmentid,a.departmentcode,a.departmentname,a.description,decode(a.delflag,0,'启用',1,'禁用','')delflag,a.departmentowner,(select username from org_userinfo where userid=a.modifyperson)modifyperson,a.modifydate,a.remark,(select departmentname from dpt_department dd where dd.departmentid=a.superiordepartmentid)superiordepartmentname,a.superiordepartmentid,a.sequencekey,b.* from dpt_department a ");
		 //字段数据提取
		EntityFileSupporter t=new EntityFileSupporter(entityid);
		sbSql.append("left join ("+t.entityExtraView()+") b on a.departmentid = b.itemid where 1=1");
		// Sql and sel are appended as given, without the null checks of the method above; a null
		// would be appended as the text "null".
		sbSql.append(Sql);
		outerSql.append("select *");
		outerSql.append(" from (" + sbSql.toString() + ") wi where 1=1");
		outerSql.append(sel);
		
		//增加区分是否树视图
		if("".equals(Treeviewid)){
			if(!sortField.equals("")){
				outerSql.append(" order by "+sortField+" "+orderby);
			}else{
				outerSql.append(" order by sequencekey");
			}
		}else{
			outerSql.append(" order by departmentname");
		}

		Vector result=null;
		try {
				log.info("部门列表[sql]："+outerSql.toString());
				result = dbm.executeQueryVector3(outerSql.toString());
			
			
			Iterator it = result.iterator();
			Base64Encode base64Encode = new Base64Encode();
			while(it.hasNext()) {
				Hashtable ri = (Hashtable) it.next();
				List employeeList = new ArrayList();
				String departmentid = ri.get("DEPARTMENTID").toString();
				for (Enumeration e = ri.keys(); e.hasMoreElements();){   
					String tmpKey = e.nextElement().toString().toUpperCase();
					for(int m=0;m<fieldList.size();m++){
						WorkitemFormField formField = (WorkitemFormField)fieldList.get(m);
						if(formField.getName().equals("departmentid"))continue;
						if(tmpKey.equals(formField.getName().toUpperCase())){
							WorkitemFormField fieldtempVO = new WorkitemFormField();
							fieldtempVO.setDisplayName(formField.getDisplayName());
							fieldtempVO.setName(formField.getName());
							WorkitemField workflowFieldVO = (WorkitemField)fieldsHashTable.get(formField.getName());
							WorkitemFieldType workflowFieldTypeVO = workflowFieldVO.getType();
							if(workflowFieldTypeVO.getDatatype()==8
									|| dateArray.contains(formField.getName())){ 						
								if(!ri.get(tmpKey).toString().equals("")){
									fieldtempVO.setValue(DateUtil.convertStringToString2(ri.get(tmpKey).toString()));
								}
							}else{
								if(!"".equals(Treeviewid)&&formField.getName().equals("SuperiorDepartmentID")){
									fieldtempVO.setValue(ri.get("SUPERIORDEPARTMENTNAME").toString());
								}else{
									fieldtempVO.setValue(ri.get(tmpKey).toString());
								}
							}
							fieldtempVO.setWidth(formField.getWidth());
							if(workflowFieldVO.getSystype()==0){//自定义字段
								EntityUtils.setEntityListFieldValue(workflowFieldTypeVO, fieldtempVO, dbm, ri, tmpKey, entityid, fieldtempVO);
							} 
							if(!"".equals(Treeviewid)){
								fieldtempVO.setName(formField.getDescription());
							}
							employeeList.add(fieldtempVO);
						}
					}

					if(tmpKey.equals("SEQUENCEKEY")){
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName("序列ID");
						fieldtempVO.setName("sequencekey");
						fieldtempVO.setValue(ri.get(tmpKey).toString());
						fieldtempVO.setWidth("80");
						employeeList.add(fieldtempVO);
					}	
					if(tmpKey.equals("DEPARTMENTID")){
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName("记录ID");
						fieldtempVO.setName("departmentid");
						fieldtempVO.setValue(ri.get(tmpKey).toString());
						fieldtempVO.setWidth("80");
						employeeList.add(fieldtempVO);
						WorkitemFormField fieldtempVO2 = new WorkitemFormField();
						fieldtempVO2.setDisplayName("是否叶子节点");
						fieldtempVO2.setName("_is_leaf");
						String sql2="select max(dd.departmentid)isleaf from dpt_department dd where  exists (select 1 from dpt_department dpt where dpt.superiordepartmentid='" +ri.get(tmpKey).toString()+"')";
						String hasSubDept=dbm.executeQueryString(sql2);
						// Both branches give "true", so every row of this list is reported as a
						// leaf.
						if(hasSubDept==null||hasSubDept.trim().length()==0){
							fieldtempVO2.setValue("true");
							fieldtempVO2.setWidth("80");
						}else{
							fieldtempVO2.setValue("true");
							fieldtempVO2.setWidth("80");
						}
						employeeList.add(fieldtempVO2);
						WorkitemFormField fieldtempVO3 = new WorkitemFormField();
						fieldtempVO3.setDisplayName("记录_ID");
						fieldtempVO3.setName("_id");
						fieldtempVO3.setValue(ri.get(tmpKey).toString());
						fieldtempVO3.setWidth("80");
						employeeList.add(fieldtempVO3);
					}
					if("SUPERIORDEPARTMENTNAME".equals(tmpKey)){
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName("上级部门");
						fieldtempVO.setName("superiordepartmentname");
						fieldtempVO.setValue(ri.get("SUPERIORDEPARTMENTNAME").toString());
						fieldtempVO.setWidth("80");
						employeeList.add(fieldtempVO);	
					}
					if("SUPERIORDEPARTMENTID".equals(tmpKey)){
						if("0".equals(ri.get(tmpKey).toString())){
							WorkitemFormField fieldtempVO = new WorkitemFormField();
							fieldtempVO.setDisplayName("记录_parent");
							fieldtempVO.setName("_parent");
							fieldtempVO.setValue("null");
							fieldtempVO.setWidth("80");
							employeeList.add(fieldtempVO);	
						} else {
							// This branch also gives "null", so every row has _parent "null" and
							// the list comes out flat.
							WorkitemFormField fieldtempVO = new WorkitemFormField();
							fieldtempVO.setDisplayName("记录_parent");
							fieldtempVO.setName("_parent");
							fieldtempVO.setValue("null");
							fieldtempVO.setWidth("80");
							employeeList.add(fieldtempVO);	
						}
						
					}
					
				}
				
				// In tree view TreeViewRunDAO adds its own cells to the row, as in
				// getDeptViewListData.
				if(!"".equals(Treeviewid)){
					tvrdao.addTreeViewField(departmentid,employeeList,entityid,param);
				}
				dataList.add(employeeList);
			}
			
			return dataList;
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
		log.fatal(sqle.getMessage());  
		throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}	
		 
	}	
	/**
	 * 导出部门列表
	 * 
	 * @param view 视图
	 * @param sortField 排序字段
	 * @param orderby 排序方式
	 * @param fieldsHashTable 所有字段信息
	 * @param hashfilter 查询条件
	 * @param sel 附加条件
	 * @return
	 * @throws Exception
	 */
	public ArrayList exportDeptViewList(WorkitemView view, String sortField,String orderby,Hashtable fieldsHashTable,Hashtable hashfilter,String sel) throws Exception {			
		ArrayList dataList = new ArrayList();	
		int entityid = view.getEntityid();
		List fieldList=new ArrayList();
		fieldList = view.getFieldList();
		StringBuffer outerSql = new StringBuffer();
		ArrayList dateArray = new ArrayList(0);
		dateArray.add("modifydate");
		StringBuffer sbSql = new StringBuffer();
		// Unlike the list queries, the superior's name is selected under the alias
		// superiordepartmentid, so the export shows the name in place of the ID.
		sbSql.append("select a.departmentid,a.departmentcode,a.departmentname,a.description,decode(a.delflag,0,'启用',1,'禁用','')delflag,a.departmentowner,(select username from org_userinfo where userid=a.modifyperson)modifyperson,a.modifydate,a.remark,(select departmentname from dpt_department dd where dd.departmentid=a.superiordepartmentid) superiordepartmentid,a.sequencekey,b.* from dpt_department a ");
		 //字段数据提取
		EntityFileSupporter t=new EntityFileSupporter(entityid);
		sbSql.append("left join ("+t.entityExtraView()+") b on a.departmentid = b.itemid where 1=1");
		//查询条件
		this.makeSearchCondition(hashfilter, sbSql);
		
		outerSql.append("select *");
		outerSql.append(" from (" + sbSql.toString() + ") wi where 1=1");
		if(sel!=null && !sel.equals("null") && sel.trim().length() != 0){
			outerSql.append(sel);
		}
		
		if(!sortField.equals("")){
			outerSql.append(" order by "+sortField+" "+orderby);
		}else{
			outerSql.append(" order by sequencekey");
		}
		Vector result=null;
		try {

				log.info("部门列表[sql]："+outerSql.toString());
				result = dbm.executeQueryVector3(outerSql.toString());
			
			Iterator it = result.iterator();
			Base64Encode base64Encode = new Base64Encode();
			while(it.hasNext()) {
				Hashtable ri = (Hashtable) it.next();
				int departmentid = Integer.parseInt(ri.get("DEPARTMENTID").toString());
				
				List employeeList = new ArrayList();
				// Cells follow the view's field order. Each field name must be a column of the
				// row, since ri.get on a missing key returns null and toString then throws.
				for(int m=0;m<fieldList.size();m++){
					WorkitemFormField formField = (WorkitemFormField)fieldList.get(m);
					String tmpKey =formField.getName().toUpperCase();
					// The department ID is left out of the export, and no leaf or parent cells are
					// added.
					if(formField.getName().toUpperCase().equals("departmentid".toUpperCase()))continue;
					
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName(formField.getDisplayName());
						fieldtempVO.setName(formField.getName());
						WorkitemField workflowFieldVO = (WorkitemField)fieldsHashTable.get(formField.getName());
						WorkitemFieldType workflowFieldTypeVO = workflowFieldVO.getType();
						if(workflowFieldTypeVO.getDatatype()==8
								|| dateArray.contains(formField.getName())){ 						
							// An empty date leaves the cell's value unset; any other date is
							// reformatted.
							if(!ri.get(tmpKey).toString().equals("")){
								fieldtempVO.setValue(DateUtil.convertStringToString2(ri.get(tmpKey).toString()));
							}
						}else{
							fieldtempVO.setValue(ri.get(tmpKey).toString());
							
						}
						fieldtempVO.setWidth(formField.getWidth());
						if(workflowFieldVO.getSystype()==0){//自定义字段
							EntityUtils.setEntityListFieldValue(workflowFieldTypeVO, fieldtempVO, dbm, ri, tmpKey, entityid, fieldtempVO);
						} 
						
						employeeList.add(fieldtempVO);
					
				}

				dataList.add(employeeList);
			}
			return dataList;
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
		log.fatal(sqle.getMessage());  
		throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}	
		 
	}
	
	/**
	 * 导出部门列表（关联）
	 * 
	 * @param view 视图
	 * @param sortField 排序字段
	 * @param orderby 排序方式
	 * @param fieldsHashTable 所有字段信息
	 * @param innerSql2 内层附加条件
	 * @param outerSql2 外层附加条件
	 * @return
	 * @throws Exception
	 */
	public ArrayList exportDeptViewListForRelationExcel(WorkitemView view, String sortField,String orderby,Hashtable fieldsHashTable,String innerSql2,String outerSql2) throws Exception {			
		ArrayList dataList = new ArrayList();	
		int entityid = view.getEntityid();
		List fieldList=new ArrayList();
		fieldList = view.getFieldList();
		StringBuffer outerSql = new StringBuffer();
		ArrayList dateArray = new ArrayList(0);
		dateArray.add("modifydate");
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select a.departmentid,a.departmentcode,a.departmentname,a.description,decode(a.delflag,0,'启用',1,'禁用','')delflag,a.departmentowner,(select username from org_userinfo where userid=a.modifyperson)modifyperson,a.modifydate,a.remark,(select departmentname from dpt_department dd where dd.departmentid=a.superiordepartmentid)superiordepartmentname,a.superiordepartmentid,a.sequencekey,b.* from dpt_department a ");
		 //字段数据提取
		EntityFileSupporter t=new EntityFileSupporter(entityid);
		sbSql.append("left join ("+t.entityExtraView()+") b on a.departmentid = b.itemid where 1=1");
		
		// Both extra conditions are appended as given; here superiordepartmentid keeps the ID, and
		// the name comes as a separate superiordepartmentname column.
		sbSql.append(innerSql2);
		
		outerSql.append("select *");
		outerSql.append(" from (" + sbSql.toString() + ") wi where 1=1");
		outerSql.append(outerSql2);
		
		if(!sortField.equals("")){
			outerSql.append(" order by "+sortField+" "+orderby);
		}else{
			outerSql.append(" order by sequencekey");
		}
		Vector result=null;
		try {

				log.info("部门列表[sql]："+outerSql.toString());
				result = dbm.executeQueryVector3(outerSql.toString());
			
			Iterator it = result.iterator();
			Base64Encode base64Encode = new Base64Encode();
			while(it.hasNext()) {
				Hashtable ri = (Hashtable) it.next();
				int departmentid = Integer.parseInt(ri.get("DEPARTMENTID").toString());
				
				List employeeList = new ArrayList();
				for(int m=0;m<fieldList.size();m++){
					WorkitemFormField formField = (WorkitemFormField)fieldList.get(m);
					String tmpKey =formField.getName().toUpperCase();
					// As in exportDeptViewList, departmentid is skipped and every other view field
					// must be a row column.
					if(formField.getName().toUpperCase().equals("departmentid".toUpperCase()))continue;
					
						WorkitemFormField fieldtempVO = new WorkitemFormField();
						fieldtempVO.setDisplayName(formField.getDisplayName());
						fieldtempVO.setName(formField.getName());
						WorkitemField workflowFieldVO = (WorkitemField)fieldsHashTable.get(formField.getName());
						WorkitemFieldType workflowFieldTypeVO = workflowFieldVO.getType();
						if(workflowFieldTypeVO.getDatatype()==8
								|| dateArray.contains(formField.getName())){ 						
							if(!ri.get(tmpKey).toString().equals("")){
								fieldtempVO.setValue(DateUtil.convertStringToString2(ri.get(tmpKey).toString()));
							}
						}else{
								fieldtempVO.setValue(ri.get(tmpKey).toString());
						}
						
						fieldtempVO.setWidth(formField.getWidth());
						
						if(workflowFieldVO.getSystype()==0){//自定义字段
							EntityUtils.setEntityListFieldValue(workflowFieldTypeVO, fieldtempVO, dbm, ri, tmpKey, entityid, fieldtempVO);
						} 
						
						employeeList.add(fieldtempVO);
					
				}
				dataList.add(employeeList);
			}
			return dataList;
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
		log.fatal(sqle.getMessage());  
		throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}	
		 
	}
	
	/**
	 * @describe 部门下移（与下一个同级部门交换顺序）
	 * @param	 dbm
	 * @param	 orgID
	 * @return   void
	 */
	public void deptStructrueDown(DBManager dbm, int orgID) {
		// Swaps a department with the next sibling. With key S = 10000002, the sibling has N =
		// 10000003; the two rows trade keys, and each subtree's keys are rewritten onto the
		// other's prefix.
		StringBuffer sql = new StringBuffer();
		sql.append("select sequencekey from dpt_department where departmentid=").append(orgID);
		try{
			// Auto-commit is turned off so the swap is committed, or rolled back, as a whole.
			dbm.setAutoCommit(false);
			String sequencekey = dbm.executeQueryString(sql.toString());
			// The sibling number is the last four key characters, raised by one and padded back to
			// four digits.
			int sequencekey2 = Integer.parseInt(sequencekey.substring(sequencekey.length()-4,sequencekey.length()));
			int sequencekey3 = sequencekey2+1;
			String sequencekey3str = "";
			if(sequencekey3<10){
				sequencekey3str = "000"+sequencekey3;
			}else if(sequencekey3>=10 && sequencekey3<100){
				sequencekey3str = "00"+sequencekey3;
			}else if(sequencekey3>=100 && sequencekey3<1000){
				sequencekey3str = "0"+sequencekey3;
			}else{
				sequencekey3str = ""+sequencekey3;
			}
			String newSequenceKey = sequencekey.substring(0,sequencekey.length()-4)+sequencekey3str;
			sql = new StringBuffer();
			sql.append("select departmentid from dpt_department where ").append(" sequencekey=").append("'").append(newSequenceKey).append("'");
			String departmentid = dbm.executeQueryString(sql.toString());
			// No department holds the next key, so this is the last sibling and the method returns
			// without any update.
			if(departmentid == null){
				return;
			}
			StringBuffer updatesql = new StringBuffer();
			StringBuffer updatesql2 = new StringBuffer();
			StringBuffer updatesql3 = new StringBuffer();
			StringBuffer updatesql4 = new StringBuffer();
			StringBuffer updatesql5 = new StringBuffer();
			StringBuffer updatesql6 = new StringBuffer();
			StringBuffer sql2 = new StringBuffer();
			StringBuffer sql3 = new StringBuffer();
			// Finds the next sibling's descendants (prefix N, longer than S), and the query after
			// this one finds the moved department's descendants. The IDs are read before any
			// update, so later statements can target them by ID.
			sql2.append("select departmentid from dpt_department where sequencekey like '").append(newSequenceKey).append("%'").append("and length(sequencekey)>").append(sequencekey.length());
			sql3.append("select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%'").append("and length(sequencekey)>").append(newSequenceKey.length());
			// The sibling gets the temporary key "8" + S, e.g. 810000002, before the department
			// takes N and the sibling takes S. This order keeps any two rows from holding the same
			// key between statements.
			updatesql.append("update dpt_department set sequencekey=").append("'"+"8"+sequencekey+"'").append(" where departmentid=").append(Integer.parseInt(departmentid));
			updatesql5.append("update dpt_department set sequencekey=").append("'"+newSequenceKey+"'").append(" where departmentid=").append(orgID);
			updatesql3.append("update dpt_department set sequencekey=").append("'"+sequencekey+"'").append(" where departmentid=").append(Integer.parseInt(departmentid));
			// The moved department's descendants get N plus their old suffix, e.g. 100000020001
			// becomes 100000030001.
			updatesql2.append("update dpt_department set sequencekey=").append("'"+newSequenceKey+"'").append(" || ").append("substr(sequencekey,length('"+newSequenceKey+"')+1,length(sequencekey)) ").append(" where departmentid in (");
			// The sibling's descendants first get "8" + S plus their suffix, e.g. 100000030001
			// becomes 8100000020001, so they stay apart from the moved subtree. The statement
			// after this one drops the leading 8, giving 100000020001.
			updatesql4.append("update dpt_department set sequencekey=").append("'"+"8"+sequencekey+"'").append(" || ").append("substr(sequencekey,length('"+"8"+sequencekey+"'),length(sequencekey)) ").append(" where departmentid in (");
			updatesql6.append("update dpt_department set sequencekey=").append("substr(sequencekey,2,length(sequencekey))").append(" where departmentid in (");
			Vector vector1 = new Vector();
			vector1 = dbm.executeQueryVector3(sql2.toString());
			Iterator it1 = vector1.iterator();
			String departmentid1 = "";
			int cnt1 = 0;
			while(it1.hasNext()) {
				Hashtable ri1 = (Hashtable) it1.next();
				departmentid1 = ri1.get("departmentid".toUpperCase()).toString();
				if(cnt1==0){
					updatesql4.append(departmentid1);
					updatesql6.append(departmentid1);
					cnt1=1;
				}else{
					updatesql4.append(",").append(departmentid1);
					updatesql6.append(",").append(departmentid1);
				}
			}
			updatesql4.append(")");
			updatesql6.append(")");
			Vector vector2 = new Vector();
			vector2 = dbm.executeQueryVector3(sql3.toString());
			Iterator it2 = vector2.iterator();
			String departmentid2 = "";
			int cnt2 = 0;
			while(it2.hasNext()) {
				Hashtable ri2 = (Hashtable) it2.next();
				departmentid2 = ri2.get("departmentid".toUpperCase()).toString();
				if(cnt2==0){
					updatesql2.append(departmentid2);
					cnt2=1;
				}else{
					updatesql2.append(",").append(departmentid2);
				}
			}
			updatesql2.append(")");
			dbm.update(updatesql.toString());
			dbm.update(updatesql5.toString());
			dbm.update(updatesql3.toString());
			// The IN updates run only when the matching subtree has rows, since an empty list
			// would produce "in ()".
			if(vector1.size()>0){
				dbm.update(updatesql4.toString());
			}
			if(vector2.size()>0){
				dbm.update(updatesql2.toString());
			}
			if(vector1.size()>0){
				dbm.update(updatesql6.toString());
			}
			// Commits the six statements together and restores auto-commit.
			dbm.commit();
			dbm.setAutoCommit(true);
		}catch(Exception e){
			// Any failure is rolled back and only logged; the exception is not rethrown, so the
			// caller is not told the move failed.
			try {
				dbm.rollback();
				dbm.setAutoCommit(true);
			} catch (Exception e1) {	
			}
			log.error("deptStructrueDown() [message]:"+e.getMessage()+" [String]:"+e.toString());
		}

	}
	
	/**
	 * @describe 部门上移（与上一个同级部门交换顺序）
	 * @param	 dbm
	 * @param	 orgID
	 * @return   void
	 */
	public void deptStructrueUp(DBManager dbm, int orgID) {
		StringBuffer sql = new StringBuffer();
		sql.append("select sequencekey from dpt_department where departmentid=").append(orgID);
		
		try{
			dbm.setAutoCommit(false);
			String sequencekey = dbm.executeQueryString(sql.toString());
			int sequencekey2 = Integer.parseInt(sequencekey.substring(sequencekey.length()-4,sequencekey.length()));
			// Mirrors deptStructrueDown with the previous sibling: S = 10000003 gives N =
			// 10000002. A last-four of 0001 gives 0000, which normally finds no department and
			// returns.
			int sequencekey3 = sequencekey2-1;
			String sequencekey3str = "";
			if(sequencekey3<10){
				sequencekey3str = "000"+sequencekey3;
			}else if(sequencekey3>=10 && sequencekey3<100){
				sequencekey3str = "00"+sequencekey3;
			}else if(sequencekey3>=100 && sequencekey3<1000){
				sequencekey3str = "0"+sequencekey3;
			}else{
				sequencekey3str = ""+sequencekey3;
			}
			String newSequenceKey = sequencekey.substring(0,sequencekey.length()-4)+sequencekey3str;
			sql = new StringBuffer();
			sql.append("select departmentid from dpt_department where sequencekey=").append("'").append(newSequenceKey).append("'");
			String departmentid = dbm.executeQueryString(sql.toString());
			if(departmentid == null){
				return;
			}
			StringBuffer updatesql = new StringBuffer();
			StringBuffer updatesql2 = new StringBuffer();
			StringBuffer updatesql3 = new StringBuffer();
			StringBuffer updatesql4 = new StringBuffer();
			StringBuffer updatesql5 = new StringBuffer();
			StringBuffer updatesql6 = new StringBuffer();
			StringBuffer sql2 = new StringBuffer();
			StringBuffer sql3 = new StringBuffer();
			sql2.append("select departmentid from dpt_department where sequencekey like '").append(newSequenceKey).append("%'").append("and length(sequencekey)>").append(sequencekey.length());
			sql3.append("select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%'").append("and length(sequencekey)>").append(newSequenceKey.length());
			// The sibling at N is parked at "8" + S, the department then takes N, and the sibling
			// takes S.
			updatesql.append("update dpt_department set sequencekey=").append("'"+"8"+sequencekey+"'").append(" where departmentid=").append(Integer.parseInt(departmentid));
			updatesql3.append("update dpt_department set sequencekey=").append("'"+sequencekey+"'").append(" where departmentid=").append(Integer.parseInt(departmentid));
			// The previous sibling's descendants become "8" + S plus their suffix, e.g.
			// 100000020001 becomes 8100000030001. The last update drops the 8, giving
			// 100000030001.
			updatesql2.append("update dpt_department set sequencekey=").append("'"+"8"+sequencekey+"'").append(" || ").append("substr(sequencekey,length('"+"8"+newSequenceKey+"'),length(sequencekey)) ").append(" where departmentid in (");
			updatesql4.append("update dpt_department set sequencekey=").append("substr(sequencekey,2,length(sequencekey))").append(" where departmentid in (");
			Vector vector1 = new Vector();
			vector1 = dbm.executeQueryVector3(sql2.toString());
			Iterator it1 = vector1.iterator();
			String departmentid1 = "";
			int cnt1 = 0;
			while(it1.hasNext()) {
				Hashtable ri1 = (Hashtable) it1.next();
				departmentid1 = ri1.get("departmentid".toUpperCase()).toString();
				if(cnt1++==0){
					updatesql2.append(departmentid1);
					updatesql4.append(departmentid1);
				}else{
					updatesql2.append(",").append(departmentid1);
					updatesql4.append(",").append(departmentid1);
				}
			}
			updatesql2.append(")");
			updatesql4.append(")");
			updatesql5.append("update dpt_department set sequencekey=").append("'"+newSequenceKey+"'").append(" where departmentid=").append(orgID);
			// The moved department's descendants get N plus their suffix, e.g. 100000030001
			// becomes 100000020001.
			updatesql6.append("update dpt_department set sequencekey=").append("'"+newSequenceKey+"'").append(" || ").append("substr(sequencekey,length('"+sequencekey+"')+1,length(sequencekey)) ").append("where departmentid in (");
			Vector vector2 = new Vector();
			vector2 = dbm.executeQueryVector3(sql3.toString());
			Iterator it2 = vector2.iterator();
			String departmentid2 = "";
			int cnt2 = 0;
			while(it2.hasNext()) {
				Hashtable ri2 = (Hashtable) it2.next();
				departmentid2 = ri2.get("departmentid".toUpperCase()).toString();
				if(cnt2++==0){
					updatesql6.append(departmentid2);
				}else{
					updatesql6.append(",").append(departmentid2);
				}
			}
			updatesql6.append(")");
			// The statements run in the same order as in deptStructrueDown, and failures are
			// rolled back and only logged in the same way.
			dbm.update(updatesql.toString());
			dbm.update(updatesql5.toString());
			dbm.update(updatesql3.toString());
			if(vector1.size()>0){
				dbm.update(updatesql2.toString());
			}
			if(vector2.size()>0){
				dbm.update(updatesql6.toString());
			}
			if(vector1.size()>0){
				dbm.update(updatesql4.toString());
			}
			dbm.commit();
			dbm.setAutoCommit(true);
		}catch(Exception e){
			try {
				dbm.rollback();
				dbm.setAutoCommit(true);
			} catch (Exception e1) {	
			}
			log.error("deptStructrueUp() [message]:"+e.getMessage()+" [String]:"+e.toString());
		}
	}
	
	
	/**
	 * 根据ID和类型获取相应名称
	 * @param type  参与人员类型
	 * @param nameId  导入人员ID (user，project，department)
	 * @param rpropname 关联属性名（simpleobject）
	 * @return 名称
	 * @throws Exception
	 */
	public String getNameByID(String type, String nameId,String rpropname) throws Exception {
		// A null or empty ID returns an empty string without querying.
		if(nameId == null || nameId.equals("")) {
			return "";
		}
		String result = "";
		StringBuffer sql = new StringBuffer();
		try {
			if(type.equals("users")) {
				// For "users", nameId is a comma-separated ID list placed in the IN clause.
				sql.append("select username from org_userInfo where userid in (" + nameId + ")");
				Iterator it = dbm.executeQueryVector3(sql.toString()).iterator();
				List list = new ArrayList(0);
				while(it.hasNext()) {
					Hashtable hash = (Hashtable) it.next();
					list.add(hash.get("USERNAME"));
				}
			
				// The list text is cleaned by removing brackets and all spaces, e.g. [Ann, Bo Li]
				// becomes Ann,BoLi. The order follows the query's rows, not the order of the IDs.
				return list.toString().replace("[", "").replace("]", "").replace(" ", "");
			} else {
				if(type.equals("user")) {
					sql.append("select username from org_userInfo where userid = '" + nameId + "'");
				} else if(type.equals("project")) {
					sql.append("select projectname from pj_baseinfo where projectid = '" + nameId + "'");
				} else if(type.equals("department")) {
					sql.append("select departmentname from dpt_department where departmentid = '" + nameId + "'");
				} else if(type.equals("simpleobject")) { 
					// For "simpleobject", the relation with rentityid 6 and this property name
					// gives the entity whose table holds the name. If none is found, or the type
					// is unknown, sql stays empty and that empty text is still passed to
					// executeQueryString.
					String sql1 = "select mentityid from entity_rel_entityrelation where rentityid=6 and rpropname='"+rpropname+"'";
					String mentityid = dbm.executeQueryString(sql1);
					if (mentityid != null) {
						sql.append("select name from "+EntityUtils.getTableName(Integer.parseInt(mentityid))+" where id="+nameId);
					}
				}
				result = dbm.executeQueryString(sql.toString());
				// A missing row gives an empty string rather than null.
				if(result == null) {
					result  = "";
				}
			}
		} catch(Exception e) {
			log.info("Erroe occur while getNameByID:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}		
		return result;
	}
	
	/**
	 * 拼出查询语句
	 * @param filters
	 * @param sql
	 * @throws Exception
	 */
	private void makeSearchCondition(Hashtable filters , StringBuffer sql) throws Exception {
		try {
			for (Enumeration e = filters.keys(); e.hasMoreElements();){   
				String filedName = e.nextElement().toString();
				// Each key is followed directly by its value, which must carry the operator, e.g.
				// key a.departmentname and value " like '%Sales%'" give " and a.departmentname
				// like '%Sales%'". Conditions follow the table's enumeration order, and a null
				// table throws.
				sql.append(" and ");
				sql.append(filedName).append(filters.get(filedName).toString());
			}
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取实体的视图过滤器列表
	 * 
	 */
	public List getViewFilter(int entityId) throws Exception {
		// Delegates to ViewFilterUtil with this instance's DBManager.
		return ViewFilterUtil.getViewFilterList(entityId, dbm);
	}
	
	/**
	 * 得到用户在该实体上一次选择的视图
	 * 
	 */
	public String getLastViewFilter(int entityId,int userId) throws Exception {
		String viewName = "";	
		StringBuffer sql = new StringBuffer();
		// The join and the IN clause keep a stored choice only if that view still exists for the
		// entity.
		sql.append("select a.lastview from entity_userlastview a,entity_view b where a.entityid=" + entityId ); 
        sql.append(" and a.userid=" + userId); 
        sql.append(" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")"); //排除已不存在的视图
		try {
			viewName = dbm.executeQueryString(sql.toString());
			if (viewName == null) {
				viewName = "listview";
				// With no valid choice, "listview" is returned, and the user's other stored rows
				// for the entity are deleted while any listview row is kept.
				String delsql = "delete from entity_userlastview where entityid="+ entityId + " and lastview!='listview' and userid = "+ userId;
				dbm.delete(delsql);
				//如果没有设定过该实体的lastview则将其设为listview
			}
		} catch (Exception e) {
			log.info("Erroe occur while getViewFilter:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return viewName;
	}
	
	
	/**
	 * 更新用户选择该实体的视图信息
	 * 
	 */
	public String updateLastViewFilter(int entityId,String lastViewFilter,int userId) throws Exception {
		String id = "";
		StringBuffer sql1 = new StringBuffer();
        
		// Changes only an existing row. If the user has no row for the entity nothing changes;
		// insertLastViewFilter creates the row.
		sql1.append("update entity_userlastview set lastview = '"+lastViewFilter+"' where entityid=" + entityId + " and userid = " + userId);
		
		try {
			dbm.update(sql1.toString());
		} catch (Exception e) {
			log.info("Erroe occur while updateLastViewFilter SQL1 is:"+sql1.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}	
		// id is never reassigned, so the method always returns an empty string.
		return id;
	}
	
	
	/**
	 * 判断是否有用户选择视图的记录
	 * 
	 */
	public boolean isHaveLastViewFilter(int entityId,int userId) throws Exception {
		boolean isHave = false; 
		StringBuffer sql1 = new StringBuffer();
        
		sql1.append("select a.lastview from  entity_userlastview a,entity_view b where a.entityid=" + entityId ); 
        sql1.append(" and a.userid = " + userId);
        sql1.append(" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")"); //排除已不存在的视图
		
		// When no valid view remains, all of the user's rows for the entity are deleted and false
		// is returned.
		String delsql="delete from entity_userlastview where entityid = " + entityId + " and userid=" + userId;
		//对不存在的视图的判断，将其删除即可
		try {
			String lastView = dbm.executeQueryString(sql1.toString());
			if(lastView==null || lastView.trim().length()==0){
				dbm.delete(delsql);
			}else{
				isHave = true;
			}
		} catch (Exception e) {
			log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"+sql1.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}		
		return isHave;
	}
	
	/**
	 * 插入用户选择视图的历史记录
	 * 
	 */
	public void insertLastViewFilter(int entityId,String lastViewFilter,int userId) throws Exception {

		StringBuffer sql1 = new StringBuffer();
		// Adds one row without checking for an existing one; isHaveLastViewFilter gives that
		// check.
		sql1.append("insert into entity_userLastView (entityid,userid,lastview) values (" + entityId + "," + userId + ",'" + lastViewFilter + "')");
        
		try {
			dbm.insert(sql1.toString());
		} catch (Exception e) {
			log.info("Erroe occur while insertLastViewFilter SQL1 is:"+sql1.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}		
	}
	
	
}
