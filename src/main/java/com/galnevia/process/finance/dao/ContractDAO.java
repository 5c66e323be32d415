/*
 * Reads and writes contract records in fin_cbs_baseinfo, with their custom fields in
 * contract_field and their per-role user assignments in fin_contractaccess. addContract and
 * uptContract split a submitted form into base columns, custom columns and role assignments, then
 * run SQL batches, insert access rows and queue system messages. getContractData fills a form from
 * a stored contract (or from its parent). The list and export methods build one large nested
 * query, restrict it by the user's access level from getRoleRight and getAccessDeptList, and turn
 * each row into a list of display cells. The list methods also store the page count, row count and
 * signed money totals, which callers read through the getters afterwards.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.finance.bean.ContractTrack;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Instance methods use the DBManager given to the constructor, while methods that take their own
 * dbm argument use that one instead; both may be the same object.
 */
public class ContractDAO {
	/**
	 * addContract appends its two INSERT statements here and then executes the whole list, so the
	 * list lives as long as this DAO instance.
	 */
	private List sqlBatch = new ArrayList();
	private ILogger log = LoggerManager.getInstance().create(ContractDAO.class.getName());
	private DBManager dbm;
	/**
	 * Signed total of sumfee over the rows of the last fetched page: contracts with type 0 add,
	 * all others subtract; set by the two list-data methods.
	 */
	private double allsum=0;
	/**
	 * Same signed rule as allsum, applied to each row's actualfee.
	 */
	private double actualsum=0;
	/**
	 * Number of pages for the last list query, derived from rowTotla and the page size in
	 * setPageTotal.
	 */
	private int pageTotal;
	/**
	 * Total row count of the last list query before paging, from the count(*) wrapper query.
	 */
	private int rowTotla;

	/**
	 * 获取所有收入总额 
	 * @return
	 */
	public double getAllsum() {
		return allsum;
	}
	
	/**
	 * 获取所有实际收入总额
	 * @return
	 */
	public double getActualsum() {
		return actualsum;
	}
	
	/**
	 * The DBManager is kept for every instance method that does not receive its own connection
	 * argument.
	 */
	public ContractDAO(DBManager dbm){
		this.dbm = dbm;
	}
	
	/**
	 * 获取分页合计
	 * @return
	 */
	public int getPageTotal() {
		return pageTotal;
	}
	
	/**
	 * 获取总数合计
	 * @return
	 */
	public int getRowTotal() {
		return rowTotla;
	}
	
	/**
	 * 计算分页总数
	 * @param rowTotla
	 */
	private void setPageTotal(int rowTotla,int pagesize){
		// Rounds up: 45 rows with page size 20 gives 45/20 = 2 with remainder 5, so 3 pages; 40
		// rows gives exactly 2. A page size of 0 throws ArithmeticException from the remainder.
		this.rowTotla = rowTotla;
		if (rowTotla %pagesize == 0)
			this.pageTotal=(rowTotla/pagesize);
		else
			this.pageTotal=(rowTotla/pagesize+1);
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 字段值
	 * @return 转义后的值
	 */
	private static String escapeLiteral(String value){
		// Doubling each single quote lets the value sit inside a '...' SQL literal, so O'Brien
		// becomes O''Brien; a null value throws NullPointerException.
		return value.replace("'", "''");
	}
	
	
	/**
	 * 根据对象关联关系ID获取该关联对象名称
	 * @param RelationID 对象关联关系ID
	 * @return 对象名称
	 */
	 public String getRalationPropertyName(String RelationID) throws Exception{
   		 // Starts empty so a missing relation yields "" rather than null.
   		 String RalationPropertyName = "";
         StringBuffer sql = new StringBuffer();
         sql.append("select a.rpropname from ");
         sql.append(" entity_rel_entityrelation a ");
         // The id is concatenated unquoted, so it must be numeric text for the statement to parse.
         sql.append(" where a.relationid=" + RelationID + "");
         try {
        	 RalationPropertyName = dbm.executeQueryString(sql.toString());
        	 if (RalationPropertyName == null){
        		 RalationPropertyName = "";
        	 }
         } catch (Exception e) {
             e.printStackTrace();
             log.error("getRalationPropertyName() [message]:" + e);
             // Any failure, including SQL errors, is logged and rethrown wrapped in a plain
             // Exception.
             throw new Exception(e);
         }
    	 return RalationPropertyName;
     }
	 
	 
	/**
	 * 获取项目关联的合同ID列表，格式为(-1,id1,id2...)
	 * @param dbm
	 * @param projectid 项目ID
	 * @return
	 * @throws Exception
	 */
	public String getContractidsForProject(DBManager dbm,String projectid) throws Exception{
		// The list is seeded with -1 so the result is always a valid SQL IN list: no rows gives
		// "(-1)", rows 5 and 8 give "(-1,5,8)".
		StringBuffer contracts = new StringBuffer("(-1");
        String sql = "select contractid from fin_cbs_wbs_relation where projectid="+projectid;
        try {
            Vector ret = dbm.executeQueryVector3(sql);
            if (ret != null && ret.size() != 0){
            	for(int i = 0 ;i<ret.size();i++){
            		Hashtable item = (Hashtable)ret.get(i);
            		// Result rows are keyed by upper-case column names, hence the toUpperCase
            		// lookup; a null contractid in a row would throw NullPointerException here.
            		contracts.append(",").append(item.get("contractid".toUpperCase()).toString());
            	}
            }
            contracts.append(")");
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getContractidsForProject() [message]:" + e);
            throw new Exception(e);
        }
        return contracts.toString();
	}
	
	
	/**
	 * 根据对象类型与对象关联关系ID
	 * @param RelationID 对象关联关系ID
	 * @return 简单对象信息
	 */
	 public HashMap getSimpobjInfo(String entityid,String simpobjID,String RelationID,DBManager dbm) throws Exception{
		 HashMap demap = new HashMap();
	     String sql = "";
	     String simpobjName = "";
	     String RalationPropertyName = "";
	     try{
	     	/**简单对象名称*/
	         sql = "select name from "+EntityUtils.getTableName(Integer.parseInt(entityid))+" where id = "+simpobjID;
			 simpobjName = dbm.executeQueryString(sql);
			 /**简单对象属性名称*/
			 sql = "select rpropname from entity_rel_entityrelation where relationid = "+RelationID;
			 RalationPropertyName = dbm.executeQueryString(sql);
			 // When the object name is missing or blank, all three entries are set to "" so
			 // callers always get the same three keys.
			 if(simpobjName==null || simpobjName.trim().length()==0){
				demap.put("simpobjID", "");
				demap.put("simpobjName", "");
				demap.put("propertyName", "");
			}else{
				demap.put("simpobjID", simpobjID);
				demap.put("simpobjName", simpobjName);
				demap.put("propertyName", RalationPropertyName);
			}
	     }catch(Exception e){
			 e.printStackTrace();
			 log.error("getSimpobjInfo() [message]:" + e);
			 throw new Exception(e);
		 }
		 return demap;
	 }


	 /**
	  * 得到财务流程状态列表
	  * @param dbm
	  * @return
	  * @throws Exception
	  */
	public List getFinstatusList(DBManager dbm,int objectid) throws Exception {
    	 List finstatus = new ArrayList();
    	 String sql = "select statid,statname from workprocess_stat where objectid="+objectid+" and delflag=0";
    	 try {
    		 // Returns the raw row Hashtables (STATID, STATNAME keys) of non-deleted states for
    		 // the object id; an empty list replaces null.
    		 finstatus=dbm.executeQueryVector3(sql);
    		 if(finstatus==null){
    			 finstatus=new ArrayList();
    		 }
    	 } catch (SQLException e) {
    		 e.printStackTrace();
    		 log.fatal(e.getMessage());
    		 throw e;
    	 } catch (Exception e) {
    		 e.printStackTrace();
    		 log.fatal(e.getMessage());
    		 throw e;
    	 }		
    	 return finstatus;
    }
	
	
	/**
	 * 根据字段名称，实体ID判断该字段是否存在于指定副本的新表单中
	 * @param entityId 实体ID
	 * @param fieldname 字段名称
	 * @param hisver 实体副本
	 * @return boolean 是否存在
	 */
    public boolean getFormType(int entityId, String fieldname,long hisver) throws Exception {
				int changeid = 0;
				StringBuffer sql = new StringBuffer();
				try {
      				  // Counts history rows for this entity, field name and version whose form
      				  // name is 'newform'; any count above zero means the field exists in that
      				  // form.
      				  changeid = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + (entityId)
      						  + " and name ='newform'"
      						  + " and fldname = '" + fieldname + "'"
      						  + " and hisver = '" + hisver + "'");
                      if (changeid == 0){
                    	  return false;
                      }else{
                    	  return true;
                      }
				} catch (Exception e) {
					// Query errors are logged at info level and rethrown with only the message
					// text kept.
					log.info("Erroe occur while getchangeID:sql String is:"
							+ sql.toString() + " and Exception info is:"
							+ e.toString());
					throw new Exception(e.getMessage());
				}
			}

    

	/**
	 * 删除合同
	 * @param contractID
	 * @param sqllist 待删除的合同ID列表
	 * @throws Exception
	 */
	public void delContract(final String contractID, List sqllist)throws Exception{
		List delsql = new ArrayList();
		try {
			// Every id is checked and its statements queued before anything runs, so a child check
			// that throws leaves all contracts in the list untouched.
			for(int i=0; i<sqllist.size(); i++){
				String contractid=sqllist.get(i).toString();
				// A contract with any non-deleted child (parentContractID pointing at it) blocks
				// the whole deletion.
				if (dbm.executeQueryInt("select count(contractID) from fin_cbs_baseInfo where parentContractID=? and delFlag=0", contractid) > 0) {
					throw new Exception("合同下有子合同,不能删除");
				}
				// The key is read before the delete is queued because SequenceKeyTools needs it to
				// build its sequence statement for fin_cbs_baseInfo.
				String sequencekey=dbm.executeQueryString("select sequenceKey from fin_cbs_baseInfo where contractID="+contractid);
				SequenceKeyTools dm=new SequenceKeyTools();
            	/**删除基本信息表*/
				String sqlBaseInfo="delete from fin_cbs_baseInfo where contractID="+contractid;
				/**删除自定义信息表*/
				String sqlfield="delete from contract_field where itemid = "+contractid;
				/**删除合同权限表*/
				String sqlRoleAccess="delete from fin_contractaccess where contractid = "+contractid;
				/**结束未完成的流程步骤*/
				delsql.add("update obj_wfstep set status=3 where status=1 and objecttype in (9) and objectid="+contractid);
				
				delsql.add(sqlBaseInfo);
				delsql.add(sqlfield);
				delsql.add(sqlRoleAccess);
				delsql.add(dm.updateSequenceKey(dbm,sequencekey,"fin_cbs_baseInfo"));
			}
			// All statements for all contracts run together as one batch, after the loop has
			// finished.
			dbm.executeBatch(delsql);
		}catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	 

	/**
	 * 添加合同
	 * @param form 实体类
	 * @param modifyPerson 修改人
	 * @return
	 * @throws Exception
	 */
	public int addContract(WorkItemFormVO form, int modifyPerson, String parentContractID) throws Exception {
		// Flow: allocate an id, derive the sequence key, sort each form field into base columns,
		// custom columns or role assignments, insert both rows in one batch, insert access rows,
		// queue permission messages, then write rich-text CLOBs.
		long contractid=0;
		HashMap hm = new HashMap();
		try{
			WorkitemConfiguration config = new WorkitemConfiguration();
			config.getWorkitem(form.getEntityID());
			StringBuffer fieldAry = new StringBuffer();
			StringBuffer fieldName = new StringBuffer();
			StringBuffer valueAry = new StringBuffer();
			StringBuffer vals = new StringBuffer();
			Date date = new Date(); 
			List fields = form.getFieldList();
			// The new id comes from UIDGenerator under the "contractid" key and is needed before
			// anything else, since the code, the access rows and the rich-text where-clause all
			// reference it.
			contractid = new UIDGenerator().getNewID(dbm, "contractid");
			String contractName = "";
			// The sequence key is built from the parent's existing children or the parent's own
			// key; see newSequenceKey.
			String sequencekey=newSequenceKey(dbm,parentContractID);//序列码
			// Collects one RoleAccessVO per filled role field; they are inserted only after the
			// contract rows exist.
			List roleAccess=new ArrayList();//角色
			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO it = (WorkItemFieldVO) fields.get(i);
				//根据字段的systype来区分字段是否是系统字段
				//分为自定义字段和系统字段
				//开始添加新数据
				if(it.getSystype()==1){ //1-代表系统字段
					// Role fields are named "roleID" followed by the role id, so substring(6)
					// takes the id: "roleID12" gives role 12. A blank value adds no access entry.
					if(it.getName().startsWith("roleID")){
						if (it.getValue() != null && it.getValue().trim().length() != 0){
							String role = it.getName().substring(6,it.getName().length());
							RoleAccessVO vo=new RoleAccessVO();
							vo.setContractID(Long.parseLong(""+contractid));
							vo.setRoleID(Long.parseLong(""+role));
							vo.setUserID(Long.parseLong(it.getValue()));
							vo.setModifyPerson(Long.parseLong(""+modifyPerson));
							roleAccess.add(vo);
						}
						
						
						
					}else if(!"owner".equals(it.getName())){
						if("contractname".equals(it.getName())){
							contractName = it.getValue();
						}
						//如果是日期控件,获取页面日期内容，加以格式化操作
						fieldName.append(",");
						// The form calls the currency field moneyTypeID but the table column is
						// totalcurrent.
						if("moneyTypeID".equals(it.getName())){
							fieldName.append("totalcurrent");
						}else{
							fieldName.append(it.getName());
						}
						valueAry.append(",");
						// Data type 8 values are wrapped in to_date with the pattern 'yyyy-MM-dd
						// HH24:mi:ss'; an empty date falls through to the quoted-string branch and
						// is stored as ''.
						if (it.getDataType() == 8 && !it.getValue().equals("")) {	
							String finstr="to_date('"+escapeLiteral(it.getValue())+"','yyyy-MM-dd HH24:mi:ss')";
							valueAry.append(finstr);
						}else if("sumfee".equals(it.getName())||"origialcapital".equals(it.getName())){
							// Money fields lose their thousands separators first, so "1,234.50" is
							// stored as '1234.50'.
							valueAry.append("'value'".replace("value", escapeLiteral(it.getValue().replaceAll(",", ""))));
						}else{
							// Replacing the word value inside "'value'" yields the escaped input
							// wrapped in single quotes, e.g. abc becomes 'abc'.
							valueAry.append("'value'".replace("value", escapeLiteral(it.getValue())));
						}
					}
				}else{
					/* 给自定义字段字段字段数组 */
					fieldAry.append(",");
					fieldAry.append(it.getName());
					/* 给自定义字段对应字段数组 */
					vals.append(",");
					//如果是日期控件,获取页面日期内容，加以格式化操作
					if (it.getDataType() == 8 && !it.getValue().equals("")) {
						// Custom date values are rendered through DateUtil.convertDate instead of
						// the to_date form used for base columns.
						vals.append(DateUtil.convertDate(escapeLiteral(it.getValue())));
					}else if(it.getDataType()==30){ //处理大文本框大字节类型
				   		String tablename = EntityUtils.getTableFieldName(form.getEntityID());
				   		String where=" where itemid = "+contractid;
				   		UeditorUtil.getRichTextMap(tablename, it.getName(), where, it.getValue(), hm);
				   		vals.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					} else {
						vals.append("'value'".replace("value", escapeLiteral(it.getValue())));
					}
				}
			}
			
			/* 合同信息表插入语句 */
			String insertSQL = "INSERT INTO fin_cbs_baseinfo (contractid,modifyperson,modifydate,sequencekey,parentcontractid,contractcode [fieldName]) "
								+ "VALUES ([contractid],[modifyperson],[modifydate],[sequencekey],[parentcontractid],[contractcode] [values])";
				// modifydate uses the current time; parentContractID is inserted as given, so it
				// must be numeric text.
				insertSQL = insertSQL.replace("[contractid]", String.valueOf(contractid))
								 .replace("[modifyperson]", String.valueOf(modifyPerson))
								 .replace("[modifydate]", DateUtil.convertDate(date))
								 .replace("[sequencekey]", sequencekey)
								 .replace("[parentcontractid]", parentContractID);
	
			/* 合同编码*/
			String contractnum = CodeUtils.newCode(dbm, form.getEntityID(),
								contractid, form);
			// The code is escaped and quoted here; the field and value lists are put in last.
			insertSQL =insertSQL.replace("[contractcode]", "'"+ escapeLiteral(contractnum) + "'")
						.replace("[fieldName]", fieldName.toString())
						.replace("[values]", valueAry.toString());
			
			/* 合同自定义表插入语句 */
			String insertSQLEx = "INSERT INTO contract_field (itemid [fieldName]) VALUES ([id] [values])";
				insertSQLEx = insertSQLEx.replace("[id]",
						 String.valueOf(contractid)).replace("[fieldName]",
								fieldAry.toString()).replace("[values]",
								vals.toString());
			
			
			
			sqlBatch.add(insertSQL);
			sqlBatch.add(insertSQLEx);
			
			/* 合同基本信息插入语句 */
			log.info("添加合同系统信息[sql]：" + insertSQL);
			/* 合同自定义信息插入语句 */
			log.info("添加合同自定义信息[sql]：" + insertSQLEx);
			// Both inserts run together; the access rows are inserted afterwards so they refer to
			// a contract that already exists.
			dbm.executeBatch(sqlBatch);
			addContractRole(dbm,roleAccess,contractid+"");
			SystemMsgManager sysMsgManager = new SystemMsgManager();
			List addMsgSqlsList = new ArrayList();
			RoleAccessVO vo=new RoleAccessVO();
			// Each role assignment queues one "权限变动" message to the assigned user, naming the role
			// and the contract; contractName stays "" if the form had no contractname field.
			for(int k=0;k<roleAccess.size();k++){
				vo=(RoleAccessVO)roleAccess.get(k);
				Hashtable sysMsgMappingHash = new Hashtable();
				// Role names are fetched one query per assignment.
				String rolename=dbm.executeQueryString("select roleName from org_role where roleid='"+vo.getRoleID()+"'");
				sysMsgMappingHash.put("角色类型", "命名");
				sysMsgMappingHash.put("角色", rolename);
				sysMsgMappingHash.put("业务对象", contractName);
				// addSystemMsg returns SQL statements rather than executing them; they are
				// gathered and run as a single batch below.
				addMsgSqlsList.addAll(sysMsgManager.addSystemMsg(dbm,
						new Long(vo.getModifyPerson()).intValue(),"权限变动",
						157, vo.getUserID(), 0, Long.parseLong(""+contractid), 0, String.valueOf(vo.getUserID()),
						sysMsgMappingHash));
			}
			dbm.executeBatch(addMsgSqlsList);//发送消息
			// Rich-text values go in last, after their rows have been inserted.
			dbm.updateClob4Oracle(hm);
		}catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// The generated id is returned to the caller as an int.
		return (int)contractid;
	}
	
	
	
	
	/**
	 * 更新合同
	 * @param form 实体类
	 * @param modifyPerson 修改人
	 * @return void
	 * @throws Exception
	 */
	public void uptContract(WorkItemFormVO form, int modifyPerson, String parentContractID) throws Exception {
		// Flow: build SET lists for base and custom columns, queue a delete for each role field,
		// run one batch, re-insert the access rows, then message newly assigned users and write
		// rich-text CLOBs.
		List sqlList = new ArrayList();
		List roleAccess=new ArrayList();//角色
		HashMap hm = new HashMap();
		try{
			StringBuffer updField = new StringBuffer();
			StringBuffer updSystem = new StringBuffer();
			String  contractName = "";
			List fields = form.getFieldList();
			// Template for one assignment; date and rich-text branches replace the quoted
			// placeholder '[fieldValue]' as a whole so their SQL expressions are not wrapped in
			// quotes.
			String setString = "[fieldName] = '[fieldValue]'";
			String sumfee="";
			boolean issumfeeUpt=false;
			Date date = new Date(); 
			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO it = (WorkItemFieldVO) fields.get(i);
				//根据字段的systype来区分字段是否是系统字段
				if(it.getSystype()==1){ //1-代表系统字段

					// Every role field, filled or blank, first queues a delete of that role's
					// current assignment, so an update always replaces rather than adds.
					if(it.getName().startsWith("roleID")){
						String role = it.getName().substring(6,it.getName().length());
						RoleAccessVO vo=new RoleAccessVO();
						String delAccess="delete from fin_contractAccess where contractid="+String.valueOf(form.getWorkItemID())+
						"and roleid="+Long.parseLong(role);
						sqlList.add(delAccess);
						if (role != null){
							vo.setRoleID(Long.parseLong(""+role));
						}else {
							vo.setRoleID(Long.parseLong("0"));
						}
						vo.setContractID(Long.parseLong(""+form.getWorkItemID()));
						if (it.getValue() != null && it.getValue().trim().length() != 0){
							// A blank role field still produces an access entry, with userID 0,
							// which addContractRole inserts after the delete.
							vo.setUserID(Long.parseLong(it.getValue()));
						}else {
							vo.setUserID(Long.parseLong("0"));
						}
						vo.setModifyPerson(Long.parseLong(""+modifyPerson));
						roleAccess.add(vo);
					}else if(!"owner".equals(it.getName())){
						// A comma is added only when a previous assignment exists, giving "a =
						// '1',b = '2'".
						if(!updField.toString().equals("")){
							updField.append(",");
						}
						//如果是日期控件
						String val = "";
						if (it.getDataType() == 8 && !it.getValue().equals("")) {
							val = setString.replace("[fieldName]", it.getName()).replace("'[fieldValue]'", "to_date('"+escapeLiteral(it.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
							updField.append(val);
						}else {
							if("contractname".equals(it.getName())){
								contractName = it.getValue();
							}
							// As in addContract, moneyTypeID is written to the totalcurrent
							// column.
							if("moneyTypeID".equals(it.getName())){
								val = setString.replace("[fieldName]", "totalcurrent").replace("[fieldValue]", escapeLiteral(it.getValue()));
								updField.append(val);
							}else if("sumfee".equals(it.getName())||"origialcapital".equals(it.getName())){
								// Money fields are stored without thousands separators: "12,000"
								// becomes '12000'.
								val = setString.replace("[fieldName]", it.getName()).replace("[fieldValue]", escapeLiteral(it.getValue().replaceAll(",", "")));
								updField.append(val);
								if("sumfee".equals(it.getName())){
									// An empty sumfee counts as "0"; any other non-numeric text
									// throws NumberFormatException.
									sumfee=it.getValue().replaceAll(",", "");
									if(sumfee==null||sumfee.length()<=0){
										sumfee="0";
									}
									// Both the new and the stored sumfee are formatted with at
									// most two decimals before comparing: 1000.00 and 1000.0 both
									// give "1000" and count as unchanged.
									DecimalFormat df = new DecimalFormat("#.##"); 
									if(!df.format(Double.parseDouble(sumfee)).equals(df.format(dbm.executeQueryDouble("select sumfee from fin_cbs_baseinfo where contractid="+String.valueOf(form.getWorkItemID()))))){
										// The flag makes changeContractSumFeeSendMsg run again
										// after the batch below, in addition to this call.
										issumfeeUpt=true;
										ContractTrack.changeContractSumFeeSendMsg(dbm,sumfee,9, form.getWorkItemID(), modifyPerson);
									}
								}
							}else{
								val = setString.replace("[fieldName]", it.getName()).replace("[fieldValue]", escapeLiteral(it.getValue()));
								updField.append(val);
							}
						}
						
					}
				}else{
					if(!updSystem.toString().equals("")){
						updSystem.append(",");
					}
					String val = "";
					/* 给自定义字段对应字段赋值 */
					//如果是日期控件,获取页面日期内容，加以格式化操作
					if (it.getDataType() == 8 && !it.getValue().equals("")) {
						val = setString.replace("[fieldName]", it.getName()).replace("'[fieldValue]'", "to_date('"+escapeLiteral(it.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
					}else if(it.getDataType()==30){ //处理大文本框大字节类型
					   	String tablename = EntityUtils.getTableFieldName(form.getEntityID());
				   		String where = " where itemid = "+form.getWorkItemID();
				   		// The rich text is recorded in hm for updateClob4Oracle, which runs after
				   		// the batch.
				   		UeditorUtil.getRichTextMap(tablename, it.getName(), where, it.getValue(), hm);
						val = setString.replace("[fieldName]", it.getName()).replace("'[fieldValue]'", UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					} else {
						val = setString.replace("[fieldName]", it.getName()).replace("[fieldValue]", escapeLiteral(it.getValue()));
					}
					updSystem.append(val);
				}
			}
			
			/* 合同信息更新语句*/
			String strUpdate = "UPDATE fin_cbs_baseinfo SET modifyperson = [modifyperson],modifydate = [modifydate], [values] WHERE contractid = '[idValue]'";
			// The base row, including modifyperson and modifydate, is updated only when at least
			// one base field was submitted.
			if(!updField.toString().equals("")){
				String upt = strUpdate.replace("[idValue]", String.valueOf(form.getWorkItemID()))
						.replace("[modifyperson]", String.valueOf(modifyPerson))
						.replace("[modifydate]", DateUtil.convertDate(date))
						.replace("[values]", updField.toString());
				sqlList.add(upt);
				log.info("更新信息[sql]：" + upt);
			}
			
			/* 合同自定义信息更新语句*/
			int cnt = dbm.executeQueryInt("select count(*) from contract_field where itemid = "+String.valueOf(form.getWorkItemID()));
			String insEx = "insert into contract_field (itemid) values ('"+String.valueOf(form.getWorkItemID())+"')";
			strUpdate = "UPDATE contract_field SET [values] WHERE itemid = '[idValue]'";
			if(!updSystem.toString().equals("")){/* 合同自定义信息更新语句*/
				String uptEx = strUpdate.replace("[idValue]", String.valueOf(form.getWorkItemID()))
							  	.replace("[values]", updSystem.toString());
				if(cnt ==0){
					sqlList.add(insEx);
				}
				sqlList.add(uptEx);
				log.info("更新合同信息[sql]：" + uptEx);
				
			}
			// Batch order is the role deletes (queued during the loop), the base update, then the
			// optional custom insert and update.
			dbm.executeBatch(sqlList);
			if(issumfeeUpt){
				ContractTrack.changeContractSumFeeSendMsg(dbm,sumfee,9, form.getWorkItemID(), modifyPerson);
			}


			// Access rows are re-inserted after the batch has deleted the old assignments for the
			// same roles.
			addContractRole(dbm,roleAccess,form.getWorkItemID()+"");
			List addMsgSqlsList = new ArrayList();

			RoleAccessVO vo=new RoleAccessVO();
			for(int k=0;k<roleAccess.size();k++){
				vo=(RoleAccessVO)roleAccess.get(k);
				// Counts rows for this user and role where the role has namedrole=0; since the row
				// was just inserted, only assignments to other roles reach the message branch.
				int icnt = dbm.executeQueryInt("select count(*) from fin_contractAccess where contractID=" +
	            		form.getWorkItemID() +" and roleid in (select roleid from org_role where namedrole=0) and userid=" + vo.getUserID() +
	            		" and roleid=" + vo.getRoleID());
				if(icnt==0){
					SystemMsgManager sysMsgManager = new SystemMsgManager();
					Hashtable sysMsgMappingHash = new Hashtable();
					String rolename=dbm.executeQueryString("select roleName from org_role where roleid='"+vo.getRoleID()+"'");
					sysMsgMappingHash.put("角色类型", "命名");
					sysMsgMappingHash.put("角色", rolename);
					sysMsgMappingHash.put("业务对象", contractName);
					addMsgSqlsList.addAll(sysMsgManager.addSystemMsg(dbm,
							new Long(vo.getModifyPerson()).intValue(),"权限变动",
							157, vo.getUserID(),  0, Long.parseLong(""+form.getWorkItemID()), 0, String.valueOf(vo.getUserID()),
							sysMsgMappingHash));
				}
			}
			/* 发送消息*/
			dbm.executeBatch(addMsgSqlsList);
			// Rich-text columns are written last, after the custom row is known to exist.
			dbm.updateClob4Oracle(hm);
		}catch (Exception e) {
			e.printStackTrace();			
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	
	
		/**
	     * 生成合同的序列码
	     * @param parentContractID 父合同ID
	     * @return String 新的序列码
	     * @throws Exception
	     */
	    private String newSequenceKey(DBManager dbm,String parentContractID) throws Exception {
	        String sequenceKey = "";
	        // Finds the largest key among the parent's existing children; the key rules below
	        // depend on keys having at least four characters.
	        String sql = "select max(sequenceKey) sequenceKey  from fin_cbs_baseInfo"
	                + " where parentContractID=" +
	                parentContractID +
	                " order by sequenceKey desc";
	        try {

	            Vector v = dbm.executeQueryVector3(sql);
	             
	            Iterator iter = v.iterator();
	            if (iter.hasNext()) {
	                Hashtable ht = (Hashtable) iter.next();
	                sequenceKey = ht.get("sequenceKey"
	                                     .toUpperCase()).toString();
	                /* 序列码末四位加一，不足四位补零 */
	            	int level = sequenceKey.length();
	            	// The last four characters are treated as a counter and incremented with zero
	            	// padding: "10000003" becomes "10000004", and "10000099" becomes "10000100".
	            	if(level>3){
	            		int index = Integer.parseInt(sequenceKey.substring(level-4));
	            		int step=1;
	            		index+=step;
	            		if(index<10){
	            			sequenceKey=sequenceKey.substring(0,level-4)+"000"+index;
	            		}else if(index<100&&index>=10){
	            			sequenceKey=sequenceKey.substring(0,level-4)+"00"+index;
	            		}else if(index<1000&&index>=100){
	            			sequenceKey=sequenceKey.substring(0,level-4)+"0"+index;
	            		}else{
	            			// At 10000 the counter is no longer four digits, so "10009999" becomes
	            			// "100010000".
	            			sequenceKey=sequenceKey.substring(0,level-4)+index;
	            		}
	            	}
	            }
	            // With no child key yet, the first child gets the parent's key plus "0001" (parent
	            // "1000" gives "10000001"); a parent without a key gives "1000".
	            if(sequenceKey.equals("")){//首次添加时，用父序列码生成
	            	sql = "select sequenceKey from fin_cbs_baseInfo where contractID="+parentContractID;
		            String parentSequenceKey=dbm.executeQueryString(sql);
	            	if(parentSequenceKey==null||parentSequenceKey.equals("")){//如果父序列码为空
	            		// For example, a first contract whose parent has no key gets "1000", and
	            		// the next one, finding max "1000", gets prefix "" plus 1001, so "1001".
	            		sequenceKey="1000";
	            	}else{
	            		sequenceKey=parentSequenceKey+"0001";
	            	}
	            }
	        } catch (SQLException e) {
	            log.error("newSequenceKey() [message]:" + e.getMessage() +
	                      " [String]:" + e.toString() + " [sql]:" + sql);
	            // SQL and other errors are logged with the statement and rethrown with only their
	            // message.
	            throw new Exception(e.getMessage());
	        } catch (Exception e) {
	            log.error("newSequenceKey() [message]:" + e.getMessage() +
	                      " [String]:" + e.toString() + " [sql]:" + sql);
	            throw new Exception(e.getMessage());
	        }

	        return String.valueOf(sequenceKey);
	    }	
	    /**
	     * 添加合同权限
	     * @param dbm
	     * @param roleAccess 角色权限列表
	     * @param contractid 合同ID
	     * @throws Exception
	     */
	    public void addContractRole(DBManager dbm, List roleAccess,String contractid) throws Exception {
	        StringBuffer sql = new StringBuffer();
	        try {
	            // Each assignment is inserted with its own dbm.insert call, with accessType 1 and
	            // the database sysdate; a failure part way through leaves the earlier rows in
	            // place.
	            for(int i=0;i<roleAccess.size();i++){
	            	RoleAccessVO vo=(RoleAccessVO)roleAccess.get(i);
	            	sql = new StringBuffer();
		            sql.append("insert into fin_contractAccess (contractID,roleID,accessType,ModifyPerson,modifyDate,userID) ");
		            sql.append("values(" + contractid);
		            sql.append("," + vo.getRoleID());
		            sql.append("," + "1");
		            sql.append("," + vo.getModifyPerson());
		            sql.append("," + "sysdate");
		            sql.append("," + vo.getUserID());
		            sql.append(")");
		            dbm.insert(sql.toString());
	            }
	        } catch (Exception e) {
	            log.error("addContractRole() [message]:" + e.getMessage());
	            throw new Exception(e.getMessage());
	        }
	    }
	    
	    /**
	     * 获取合同权限列表
	     * @param dbm
	     * @param contractid
	     * @return
	     * @throws Exception
	     */
	    public List getContractAccess(DBManager dbm,String contractid) throws Exception{
	        List roleAccess = new ArrayList();
	        // The user name is fetched with a scalar subquery per access row, so each entry
	        // carries roleid, userid and username as strings.
	        String sql = "select a.*,(select username from org_userinfo where userid=a.userid)username from fin_contractaccess a where a.contractid="+contractid;
	        try {
	            Vector v = dbm.executeQueryVector3(sql);
	            if (v != null && v.size() != 0) {
	                for (int j = 0; j < v.size(); j++) {
	                    Hashtable ht = (Hashtable) v.get(j);
	                    HashMap hm = new HashMap();
	                    hm.put("roleid", ht.get("roleid".toUpperCase()).toString());
	                    hm.put("userid", ht.get("userid".toUpperCase()).toString());
	                    // A row whose user id has no matching user gives a null USERNAME, and
	                    // toString would throw NullPointerException.
	                    hm.put("username", ht.get("username".toUpperCase()).toString());
	                    roleAccess.add(hm);
	                }
	            }
	
	        } catch (SQLException e) {
	            e.printStackTrace();
	            log.fatal(e.getMessage());
	            throw e;
	        } catch (Exception e) {
	            e.printStackTrace();
	            log.fatal(e.getMessage());
	            throw e;
	        }
	        return roleAccess;
	    }


		public List getContractRoleList(DBManager dbm) throws Exception {
	    	List rolelist = new ArrayList();
	    	/* 获取合同相关角色列表*/
			 String sql="select a.roleID,a.roleName,a.isMandatory from org_role a" +
			 			" where a.roleTypeID=7 and a.namedRole=0 and a.delFlag=0 and exists" +
			 			"(select b.componentid from org_roleaccess b,org_functioncomponent c" +
			 			" where b.roleid=a.roleid and b.accesslevel>0 and c.componentid=b.componentid" +
			 			" and c.sequencekey like '701%') order by a.roleID";
	    	 try {
	    		 Vector v=dbm.executeQueryVector3(sql);
	    		 for(Iterator iter=v.iterator();iter.hasNext();){
	    			 RoleSummaryVO vo=new RoleSummaryVO();
	    			 Hashtable ht = (Hashtable) iter.next();
	    			 vo.setRoleID(Integer.parseInt(ht.get("roleID".toUpperCase()).toString()));
	    			 vo.setRoleName(ht.get("roleName".toUpperCase()).toString());
	    			 // isMandatory must be numeric text; any other value throws
	    			 // NumberFormatException, which is logged and rethrown.
	    			 vo.setMandatory(Integer.parseInt(ht.get("isMandatory".toUpperCase()).toString()));
	    			 rolelist.add(vo);
	    		 }
	    	 } catch (SQLException e) {
	             log.error("getDeptRoleList() [message]:" + e.getMessage() +
	                     " [String]:" + e.toString() + " [sql]:" + sql);
	             throw new Exception(e.getMessage());
	         } catch (Exception e) {
	             log.error("getDeptRoleList() [message]:" + e.getMessage() +
	                     " [String]:" + e.toString() + " [sql]:" + sql);
	             throw new Exception(e.getMessage());
	         }		
	    	 return rolelist;
			}
		
		/**
		 * 得到合同流程列表，获取默认状态
		 * @param dbm
		 * @return
		 * @throws Exception
		 */
		public List getContractsortidList(DBManager dbm,int objectid) throws Exception {
	    	 List finstatus = new ArrayList();
	    	 // Returns the raw workprocess rows (CLASSID, CLASSNAME, DEFAULTSTATID) for the object
	    	 // id, or an empty list instead of null.
	    	 String sql = "select classid,classname,defaultstatid from workprocess where objectid="+objectid+" and delflag=0";
	    	 try {
	    		 finstatus=dbm.executeQueryVector3(sql);
	    		 if(finstatus==null){
	    			 finstatus=new ArrayList();
	    		 }
	    	 } catch (SQLException e) {
	    		 e.printStackTrace();
	    		 log.fatal(e.getMessage());
	    		 throw e;
	    	 } catch (Exception e) {
	    		 e.printStackTrace();
	    		 log.fatal(e.getMessage());
	    		 throw e;
	    	 }		
	    	 return finstatus;
	    }



		public HashMap checkContractInfo(DBManager dbm, String contractcode,
				String contractid) throws Exception {
			HashMap hm = new HashMap();
	        StringBuffer sql = new StringBuffer();
	        String sql1="";
	        // For a new contract (id "0") any row with the code counts as a clash; otherwise the
	        // contract's own row is excluded so keeping its code is allowed.
	        if (("0").equals(contractid)) {
	             sql.append("select * from fin_cbs_baseinfo where ");
	             sql.append(" contractcode = '"+escapeLiteral(contractcode)+"'");
	        } else {
	        	sql.append("select * from fin_cbs_baseinfo where ");
	        	sql.append(" contractcode = '"+escapeLiteral(contractcode)+"'");
	        	sql.append(" and contractid != '"+contractid+"'");
	        }
	        try {
	        	Vector ret = dbm.executeQueryVector3(sql.toString());
	            if (ret == null || ret.size() == 0){
            		// "1" means the code is free and "0" means another contract already uses it.
            		hm.put("contractcode", "1");
	            }else{
            		hm.put("contractcode", "0");
	            }
	        } catch (SQLException e) {
	            log.error("checkContractInfo() [message]:" + e.getMessage() +
	                      " [String]:" + e.toString() + " [sql]:" + sql);
	            throw new Exception(e.getMessage());
	        } catch (Exception e) {
	            log.error("checkContractInfo() [message]:" + e.getMessage() +
	                      " [String]:" + e.toString() + " [sql]:" + sql1);
	            throw new Exception(e.getMessage());
	        }
	        return hm;
		}
		
		/**
		 * 根据合同编号查询需要更新的字段内容
		 * @param modofyPerson
		 * @param contractid 合同ID，为0时（新增合同步骤1）按basecontractid查询父合同
		 * @param form 需要赋值的表单
		 * @param customInfo 字段定义
		 * @param basecontractid 父合同ID
		 * @return
		 * @throws Exception
		 */
		public WorkitemForm getContractData(int modofyPerson, int contractid,
				WorkitemForm form, Hashtable customInfo, String basecontractid)
				throws Exception {
			WorkitemField workItem = null;
			List custRetData = new ArrayList();
			try {
				// The contract query runs once per form section, and each section's fields are
				// first reset to value "" and hidvalue "0".
				List<?> sectionList = form.getSections();
				for (int j = 0; j < sectionList.size(); j++) {
					WorkitemFormSection sectionTo = (WorkitemFormSection) sectionList.get(j);
					List fieldList = sectionTo.getFieldList();
					for (int k = 0; k < fieldList.size(); k++) {
						WorkitemFormField fieldTo = (WorkitemFormField) fieldList.get(k);
						fieldTo.setValue("");
						fieldTo.setHidvalue("0");
					}
					// These lists are handed to EntityUtils.setEntityFieldValue, which uses them
					// to treat the listed columns specially (modifyperson/departmentid and the two
					// date columns).
					ArrayList excludeFields = new ArrayList(0);
					excludeFields.add("modifyperson");
					excludeFields.add("departmentid");
					List datefd = new ArrayList(0);
					datefd.add("modifydate");
					datefd.add("subscribedate");
					StringBuffer curPar = new StringBuffer();
					/*若是新增合同*/
					if(contractid == 0){
						// basecontractid must be numeric text here, or NumberFormatException is
						// thrown.
						int basecid=Integer.parseInt(basecontractid);
						curPar
						.append("select a.contracttypeid,a.contractsortid, a.a_part,a.b_part,a.departmentid, ")
						.append("(select departmentname from dpt_department dd where dd.departmentid=a.departmentid)departmentid_name ")
						.append("from fin_cbs_baseinfo a ")
						.append("left join contract_field b on a.contractid = b.itemid ")
						.append("where a.contractid=")
						.append(basecid);
					}else{
						// For an existing contract, totalcurrent is read as moneytypeid to match
						// the form field name, and b.* adds every custom column from
						// contract_field.
						curPar
						.append("select a.contractid,a.contractcode,a.taskid,a.projectid,a.contractname,a.contracttypeid,a.contractsortid, a.subscribedate,a.sumfee,a.description,a.remark,a.delflag,a.totalcurrent moneytypeid,a.parentcontractid, a.modifydate,a.modifyperson,a.a_part,a.b_part,a.origialcapital,a.currencyrate,a.departmentid,a.sequencekey, a.finstatus,a.enduser,a.area,a.calling,b.*,")
						.append("(select username from org_userinfo where userid=a.modifyperson)modifyperson_name,")
						.append("(select departmentname from dpt_department dd where dd.departmentid=a.departmentid)departmentid_name ")
						.append("from fin_cbs_baseinfo a ")
						.append("left join contract_field b on a.contractid = b.itemid ")
						.append("where a.contractid=")
						.append(contractid);
					}
					log.info("合同信息[sql]：" + curPar.toString());
					List contractData = dbm.executeQueryVector3(curPar.toString());
					String attr;
					Base64Encode base64 = new Base64Encode();
					/* 			给客户化字段赋值				 */
					for(Iterator iter = contractData.iterator();iter.hasNext();){
						Hashtable hashtable = (Hashtable)iter.next();
						// 利用枚举器方便的遍历 hashtable. 
						Enumeration enu = hashtable.keys();
						while (enu.hasMoreElements()) {
							// 获得hashtable中的属性字段 
							attr = enu.nextElement().toString(); 
							// Each column is matched to form fields by comparing the upper-case
							// column key with the upper-cased field name.
							for(int a = 0;a < fieldList.size();a++){
								WorkitemFormField fieldTo = (WorkitemFormField) fieldList.get(a);
								//附件不在此处赋值
								if(fieldTo.getName().equals("accessories")){
									// Attachments are skipped because they are not filled from
									// these columns.
									continue;
								}
								// 相等则将值给contractInfo的Value，Hidvalue
								if (attr.equals(fieldTo.getName().toUpperCase())) {
									//为客户化字段赋值
									workItem = (WorkitemField)customInfo.get(fieldTo.getName());
									EntityUtils.setEntityFieldValue(datefd,modofyPerson, fieldTo, excludeFields, workItem.getType(), hashtable, attr,dbm);
								}
							}
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}
			return form;
		}

		
	    /**
	     * 根据合同编号查询合同的工作流程步骤状态
	     * @param entityid 实体ID
	     * @param contractid 合同编号
	     * @return String 工作流程步骤状态 
	     */
		public String getWorkItemStat(int entityID,int workItemID) throws Exception {
            String sql ="";
            String stat= "";
            StringBuffer sql1 = new StringBuffer(); 
            try{
            	// Returns the contract's finstatus, or whatever executeQueryString yields when no
            	// row exists.
            	stat=dbm.executeQueryString("select finstatus from fin_cbs_baseinfo where contractid="+workItemID);
            }catch (Exception e) {
                log.info("Erroe occur while getchangeID:sql String is:"
						+ sql1.toString() + " and Exception info is:"
						+ e.toString());
				throw new Exception(e.getMessage());
			}
			return stat;
		}


		/**
		 * Flow: pick the display fields, build an inner query with lookup subqueries, restrict it
		 * by the user's access level, add search conditions, wrap and sort it, fetch one page,
		 * build cell lists, then count all rows and total the page's money.
		 */
		public ArrayList getContractViewListData(String user,
				WorkitemView view, int currPage, int rowLen, String sort,
				String order, Hashtable customInfoHashtable,
				Hashtable treeIdHashtable, Hashtable searchCriteria,
				String searchFilter, String filterName, HashMap<String, Object> treeViewParamHashMap)
				throws Exception {
			ArrayList rows = new ArrayList();
			int entityid=view.getEntityid();
			String treeViewID=(treeViewParamHashMap.get("treeViewID")==null)?"":treeViewParamHashMap.get("treeViewID").toString();
			String treeViewType=(treeViewParamHashMap.get("viewType")==null)?"":treeViewParamHashMap.get("viewType").toString();
			TreeViewRunDAO treeViewRunDAO=null;
		    List fieldList = null;
		    //若树形菜单ID为空，则启用视图字段查询
		    if("".equals(treeViewID)){
		    	fieldList=view.getFieldList();
		    }else{
		    	treeViewRunDAO = new TreeViewRunDAO(dbm);
		    	fieldList=treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
		    }
		    /*当启用树形菜单，且树形菜单类型为监控的树形菜单时，使用监控树形菜单模板：显示以下关联字段*/
		    if (!"".equals(treeViewID) && "1".equals(treeViewType) ) {
	        	fieldList = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
	        	sort="";
	        }
           
			StringBuffer strBufAll = new StringBuffer();
            StringBuffer whereSql = new StringBuffer();
            List<String> dtField=new ArrayList(0);//按日期格式转换的字段
            dtField.add("modifydate");
            dtField.add("subscribedate");
            // Today's date is the cutoff for the planned-fee, arrearage and actual-fee subqueries.
            String currDate=DateUtil.convertDateToString(new java.util.Date());
            StringBuffer curPar = new StringBuffer();   
            List faccessdept=new ArrayList();//该用户可以访问项目的部门
    		//得到该用户有访问权限的部门
    		faccessdept = getAccessDeptList(dbm, user);
    		// Contracts where the user holds any role assignment, used by access levels 2 and 3.
    		Vector v = dbm.executeQueryVector3("select contractid from fin_contractaccess where userid='"+user+"'");
    		List faccessids = new ArrayList();
    		for(Iterator con=v.iterator();con.hasNext();){
    			Hashtable ht = (Hashtable) con.next();
    			faccessids.add(ht.get("CONTRACTID"));
    		}
    		//所有人员的角色权限
    		int rightsale = getRoleRight(dbm,user); //0:无访问权限，1:维护本部门，2:维护相关人，3:维护所有人
    		
        	// Id columns such as contracttypeid are selected alongside their label columns
        	// (contracttypename, finstatusname, contractsortname, departmentname) so cells can
        	// show labels and map2VO can still read the raw type.
        	curPar.append("select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortName,contractSortID,")
        	.append("subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
        	.append("sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentname,")
        	.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
        	.append("contractID,departmentid,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,")
        	.append("decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypename,contracttypeid,sumfee,")
        	.append("departmentid as departmentid_id,")
        	.append("(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatusname,Finstatus ,")
        	.append("(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
        	.append("and planDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as warpFee,")
        	.append("(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
        	.append("=fin_cbs_baseInfo.contractID and planDate<=").append(DateUtil.convertDate(currDate))
        	.append(" and delFlag=0) as arrearage,")
        	.append("(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
        	.append("actualDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as actualfee,")
        	.append("(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
        	.append("where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
        	.append("and delflag=0 and PRINCIPAL=1) and CONTRACTID=fin_cbs_baseInfo.contractID)) owner ");
        	VPWorkFlowAct act = new VPWorkFlowAct(user,dbm);
    		// The flowname column expression comes from VPWorkFlowAct for this user.
    		curPar.append(act.getContractFlowNameSQL("contractID") + " flowname,")//工作流中的状态
    		.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ")
        	.append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
        	.append(" area as areaId,")
        	.append(" calling as callingId,")
        	.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ")
        	.append("and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,b.*,modifydate,")
        	.append("(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson");
        	EntityFileSupporter efs = new EntityFileSupporter(entityid);
    		// b.* brings in the custom columns from the entity's extra view, joined by itemid.
    		String sTable = " from fin_cbs_baseInfo left join (" + efs.entityExtraView() + ") b on fin_cbs_baseinfo.contractid = b.itemid";
			curPar.append(sTable).append(" where delFlag=0");
    		//子条件
    		//插入自己权限的项目
    		StringBuffer fvisdept=new StringBuffer();//过滤可见部门
    		// The list is seeded with 0, so the department IN list is never empty even when the
    		// user has no departments.
    		fvisdept.append("0");
    		if(faccessdept !=null && faccessdept.size()>0){
    			for(int dp=0;dp<faccessdept.size();dp++){
    				fvisdept.append(",");
    				fvisdept.append(faccessdept.get(dp).toString());
    			}
    		}
    		String newfid="";
    		for(int i=0;i<faccessids.size();i++){
	            if (newfid.equals("")){
	           		 newfid=faccessids.get(i).toString();
	        	}else {
	          		 newfid=newfid+","+faccessids.get(i).toString();
	        	}
    		}
    		if (newfid.equals("")){
    			// Likewise 0 stands in when the user has no assignments, keeping the contract
    			// condition well formed.
    			newfid="0";
    		}
        	String  iscontractid = new SQLUtils().convertInStatement("CONTRACTID",newfid);
        	String  isdeptid = new SQLUtils().convertInStatement("departmentID",fvisdept.toString());
    				// Level 0 returns an empty list before any list query runs, so pageTotal,
    				// rowTotla and the sums keep their previous values. Level 1 filters by
    				// department, level 2 by assigned contracts, and level 3 accepts either.
    				if (rightsale==0){
						return rows;
					} else if(rightsale==1){ //维护本部门
						curPar.append(" and "+isdeptid);
					} else if(rightsale==2){//维护相关人
						curPar.append(" and "+iscontractid);
					}else if(rightsale==3){//维护所有人
						curPar.append(" and ("+isdeptid+" or "+iscontractid+")");
					}
    		// The "where" entry of searchCriteria is used only when neither searchFilter nor
    		// filterName is given; the text "null" counts as not given, and the entry must then
    		// exist or get("where") returns null and toString throws.
    		if ((searchFilter == null || searchFilter.trim().length() == 0) && (filterName==null || filterName.equals("null") || filterName.trim().length() == 0)){
    	    		curPar.append(searchCriteria.get("where").toString());
        	}
        	sTable = "select *";
        	strBufAll.append(sTable).append(" from (").append(curPar.toString()).append(") wi where 1=1");
        	if ((searchFilter == null || searchFilter.trim().length() == 0) && (filterName==null || filterName.equals("null") || filterName.trim().length() == 0)){
        		// The used "where" entry is removed from searchCriteria, and each entry of
        		// treeIdHashtable is then appended to the outer query as " and key+value".
        		searchCriteria.remove("where");
        		makeSearchCondition(treeIdHashtable, strBufAll);
        	}
			if (searchFilter != null && !searchFilter.equals("null") && searchFilter.trim().length()!=0){
				strBufAll.append(searchFilter);
			}
			if (filterName != null && !filterName.equals("null") && filterName.trim().length()!=0){
				strBufAll.append(filterName);
			}
			// The count query copies the statement before ORDER BY is added.
			StringBuffer strBufCount = new StringBuffer();
			strBufCount.append(strBufAll);
			if("".equals(treeViewID)){
				// A caller-given sort column and direction take precedence; otherwise rows follow
				// sequencekey, which keeps children after their parents.
				if (!sort.equals("")) {
					strBufAll.append(" order by " + sort + " " + order);
				} else {
					strBufAll.append(" order by sequencekey");
				}
			}else{
				/*当启用树形菜单时，设置按名称排序*/
				strBufAll.append(" order by contractname");
			}
	    try {
			log.info("合同列表[sql]：" + strBufAll.toString());
			// executeQueryVector4 fetches only page currPage of rowLen rows.
			v = dbm.executeQueryVector4(strBufAll.toString(), currPage, rowLen);
			//遍历Vector
	    	for(Iterator iter=v.iterator();iter.hasNext();){
	    		// 初始化
	    		Hashtable hashtable = (Hashtable) iter.next();
	    		Enumeration enu = hashtable.keys();
	    		List list=new ArrayList();
	    		String key=hashtable.get("CONTRACTID").toString();
	    		while (enu.hasMoreElements()) {
	        		// Cells are produced while walking the row's column keys, so their order
	        		// follows the Hashtable's enumeration, not the view's field order.
	        		String attr = enu.nextElement().toString().toUpperCase();
	        		/* 遍历页面字段，共多少字段，就新建多少个对象，添加到rows中供JSON传递，供页面显示*/
	        		for(int a = 0;a < fieldList.size();a++){
	        			WorkitemFormField fieldto = (WorkitemFormField) fieldList.get(a);
	        			if (fieldto.getName().equals("contractid".toUpperCase())){
	        				continue;
	        			}
	        			if(attr.equals(fieldto.getName().toUpperCase())){
	        				WorkitemFormField workItem=new WorkitemFormField();
    	        			workItem.setDisplayName(fieldto.getDisplayName());
    	        			workItem.setName(fieldto.getName());
    	        			// customInfoHashtable must define every displayed field, or getType is
    	        			// called on null.
    	        			WorkitemField workItem_t = (WorkitemField)customInfoHashtable.get(fieldto.getName());
    	        			WorkitemFieldType type= workItem_t.getType();
    	        			/* 系统字段赋值 */
    	        			if(type.getDatatype() == 8 || dtField.contains(fieldto.getName())){
    	        				if(!hashtable.get(attr).toString().equals("")){
    	        					workItem.setValue(DateUtil.convertStringToString2(hashtable.get(attr).toString()));
    	        				}
    	        			}else{
    	        				// These id fields display the label columns from the query instead
    	        				// of the stored id.
    	        				if(fieldto.getName().equals("contracttypeid")){
    	        					workItem.setValue((hashtable.get("contracttypename".toUpperCase()).toString()));
    	        				}else if(fieldto.getName().equals("finstatus")){
    	        					workItem.setValue((hashtable.get("finstatusname".toUpperCase()).toString()));
    	        				}else if(fieldto.getName().equals("contractsortid")){
    	        					workItem.setValue((hashtable.get("contractsortname".toUpperCase()).toString()));
    	        				}else if(fieldto.getName().equals("departmentid")){
    	        					workItem.setValue((hashtable.get("departmentname".toUpperCase()).toString()));
    	        				}else{
    	        					workItem.setValue(hashtable.get(attr).toString());
    	        				}
    	        			}
    	        			workItem.setWidth(fieldto.getWidth());
    	        			// Systype 0 (custom) fields are passed to
    	        			// EntityUtils.setEntityListFieldValue to derive their displayed value.
    	        			if(workItem_t.getSystype()==0){
    	        				EntityUtils.setEntityListFieldValue(type, workItem, dbm, hashtable, attr,entityid,workItem);
    	        			}
    	        			// In a tree view that is not type "1", the cell is renamed to the
    	        			// field's description.
    	        			if (!"".equals(treeViewID) && !"1".equals(treeViewType)) {
	        				  workItem.setName(fieldto.getDescription());
	        				}
    	        			list.add(workItem);
	       				}
	            	}
	        		/*-------------------------------------------------------------------*/
	        		/*-------------给以下字段额外赋值-----------------------------------*/
	        		/*-------------------------------------------------------------------*/
	        		if(attr.equals("CONTRACTID")){
	        			WorkitemFormField workItem=new WorkitemFormField();
						workItem.setDisplayName("记录ID");
	        			workItem.setName("contractid");
	        			workItem.setValue(hashtable.get(attr).toString());
	        			workItem.setWidth("80");
	    	        	list.add(workItem);
	    	        	//是否为叶子节点
	    	        	workItem=new WorkitemFormField();
	    	        	workItem.setDisplayName("是否叶子节点");
	    	        	workItem.setName("_is_leaf");
	    	        	// One query per row: if any contract names this one as its parent,
	    	        	// max(contractid) is non-empty and the row is marked "false"; otherwise it
	    	        	// is a leaf and marked "true".
	    	        	String leaf = dbm.executeQueryString("select max(dd.contractid)isleaf from fin_cbs_baseinfo dd where " +
	    	        			" exists (select 1 from fin_cbs_baseinfo dpt where dpt.parentcontractid='"+hashtable.get(attr).toString()+"')");
	    	        	if(leaf==null||leaf.trim().length()==0)	{
	    	        		workItem.setValue("true");
	    	        		workItem.setWidth("80");
	    	        	}else{
	    	        		workItem.setValue("false");
	    	        		workItem.setWidth("80");
	    	        	}
	    	        	list.add(workItem);
					}
	        		//增加显示合同编号
	        		if(attr.equals("CONTRACTCODE")){
	        			WorkitemFormField workItem=new WorkitemFormField();
						workItem.setDisplayName("合同编号");
	        			workItem.setName("contractcode");
	        			workItem.setValue(hashtable.get(attr).toString());
	        			workItem.setWidth("80");
	    	        	list.add(workItem);
					}
	        		//增加显示隶属部门
	        		if(attr.equals("DEPARTMENTNAME")){
	        			WorkitemFormField workItem=new WorkitemFormField();
						workItem.setDisplayName("隶属部门");
	        			workItem.setName("departmentname");
	        			workItem.setValue(hashtable.get(attr).toString());
	        			workItem.setWidth("80");
	    	        	list.add(workItem);
					}
	        	}
	    		/* 当树形菜单启用时*/
	    		if(!"".equals(treeViewID)){
					// With a tree view, TreeViewRunDAO adds its extra cells for this contract id
					// to the row.
					treeViewRunDAO.addTreeViewField(key, list, entityid, treeViewParamHashMap);
				}
	        	rows.add(list);
	    	}
	    	/* 记录总数*/
			StringBuffer strBufSize = new StringBuffer();
			strBufSize.append("select count(*) as rowTotal from (");
			strBufSize.append(strBufCount.toString());
			strBufSize.append(")");
			// The count covers all matching rows, not just this page, so pageTotal reflects the
			// whole result.
			int rowCnt = dbm.executeQueryInt(strBufSize.toString());
	        setPageTotal(rowCnt, rowLen);
	        // Builds a currency value-to-name map from the CFG_MONEY_TYPE dictionary for map2VO.
	        List moneyType=((DictionaryPara) (ParameterManager.getInstance()).getPara("DictionaryPara")).getValue("CFG_MONEY_TYPE");
			HashMap _MoneyType=new HashMap();
			 for(int i=0;i<moneyType.size();i++){
             	ParaInfo  temp=(ParaInfo) moneyType.get(i);
             	_MoneyType.put(temp.value, temp.name);
             }
			double allsum=0;
			double actualsum=0;
			double tempallsum=0;
			double tempactualsum=0;
			this.allsum=0;
			this.actualsum=0;
	    	// Totals cover only the rows of the fetched page. Example: an income contract (type 0)
	    	// with sumfee 1000 and actualfee 400 plus a type 1 contract with 300 and 100 give
	    	// allsum 700 and actualsum 300.
	    	for(Iterator iter=v.iterator();iter.hasNext();){
	    		Hashtable hashtable = (Hashtable) iter.next();
	    		// map2VO needs every column it reads to be present in the row, including
	    		// DEPARTMENTNAME and DEPARTMENTCODE.
	    		ContractBaseInfoVO vo=getContractInfoHash(hashtable, _MoneyType);
	    		if(vo.getContractTypeID().equals("0")){
	    			tempallsum=allsum+vo.getSumFee();
	    			tempactualsum=actualsum+vo.getActualfee();
	    			allsum=tempallsum;
	    			actualsum=tempactualsum;
	    		}else{
	    			tempallsum=allsum-vo.getSumFee();
	    			tempactualsum=actualsum-vo.getActualfee();
	    			allsum=tempallsum;
	    			actualsum=tempactualsum;
	    		}
	    	}
	    	this.allsum=allsum;
	    	this.actualsum=actualsum;
	        	
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}
	
	/**
	 * Same paged listing as getContractViewListData but with no access-level filtering and no
	 * search criteria tables: searchFilter is appended to the inner query and filterName to the
	 * outer one.
	 */
	public ArrayList getContractViewListDataForRelation(String user,
			WorkitemView view, int currPage, int rowLen, String sort,
			String order, Hashtable customInfoHashtable,
			String searchFilter, String filterName, HashMap<String, Object> treeViewParamHashMap)
			throws Exception {
		ArrayList rows = new ArrayList();
		int entityid=view.getEntityid();
		String treeViewID=(treeViewParamHashMap.get("treeViewID")==null)?"":treeViewParamHashMap.get("treeViewID").toString();
		String treeViewType=(treeViewParamHashMap.get("viewType")==null)?"":treeViewParamHashMap.get("viewType").toString();
		TreeViewRunDAO treeViewRunDAO=null;
	    List fieldList = null;
	    //若树形菜单ID为空，则启用视图字段查询
	    if("".equals(treeViewID)){
	    	fieldList=view.getFieldList();
	    }else{
	    	treeViewRunDAO = new TreeViewRunDAO(dbm);
	    	fieldList=treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
	    }
	    /*当启用树形菜单，且树形菜单类型为监控的树形菜单时，使用监控树形菜单模板：显示以下关联字段*/
	    if (!"".equals(treeViewID) && "1".equals(treeViewType) ) {
        	fieldList = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
        	sort="";
        }
       
		StringBuffer strBufAll = new StringBuffer();
        StringBuffer whereSql = new StringBuffer();
        List<String> dtField=new ArrayList(0);//按日期格式转换的字段
        dtField.add("modifydate");
        dtField.add("subscribedate");
        String currDate=DateUtil.convertDateToString(new java.util.Date());
        StringBuffer curPar = new StringBuffer();   
		
    	// Here contractSortID, contracttypeid and Finstatus hold labels, while the *Orig columns
    	// keep the raw values.
    	curPar.append("select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortID,")
       .append("contractSortID contractSortIDOrig,")
       .append("Contracttypeid ContracttypeidOrig,")
       .append("Finstatus FinstatusOrig,")
    	.append("subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
    	.append("sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentname,")
    	.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
    	.append("departmentid as departmentid_id,")
    	.append("contractID,departmentid,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,")
    	.append("decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypeid,sumfee,")
    	.append("(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatus ,")
    	.append("(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
    	.append("and planDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as warpFee,")
    	.append("(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
    	.append("=fin_cbs_baseInfo.contractID and planDate<=").append(DateUtil.convertDate(currDate))
    	.append(" and delFlag=0) as arrearage,")
    	.append("(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
    	.append("actualDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as actualfee,")
    	.append("(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
    	.append("where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
    	.append("and delflag=0 and PRINCIPAL=1) and CONTRACTID=fin_cbs_baseInfo.contractID)) owner ");
    	VPWorkFlowAct act = new VPWorkFlowAct(user,dbm);
		curPar.append(act.getContractFlowNameSQL("contractID") + " flowname,")//工作流中的状态
		.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ")
    	.append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
    	.append(" area as areaId,")
    	.append(" calling as callingId,")
    	.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ")
    	.append("and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,b.*,modifydate,")
    	.append("(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson");
    	EntityFileSupporter efs = new EntityFileSupporter(entityid);
		String sTable = " from fin_cbs_baseInfo left join (" + efs.entityExtraView() + ") b on fin_cbs_baseinfo.contractid = b.itemid";
			curPar.append(sTable).append(" where delFlag=0");
    		// searchFilter and filterName are appended unconditionally, so callers pass "" for no
    		// filter; a null would add the text null.
    		curPar.append(searchFilter);
		sTable = "select *";
    	strBufAll.append(sTable).append(" from (").append(curPar.toString()).append(") wi where 1=1");
    	strBufAll.append(filterName);
    	StringBuffer strBufCount = new StringBuffer();
		strBufCount.append(strBufAll);
		if("".equals(treeViewID)){
			if (!sort.equals("")) {
				strBufAll.append(" order by " + sort + " " + order);
			} else {
				strBufAll.append(" order by sequencekey");
			}
		}else{
			/*当启用树形菜单时，设置按名称排序*/
			strBufAll.append(" order by contractname");
		}
    try {
		log.info("合同列表[sql]：" + strBufAll.toString());
		Vector v = dbm.executeQueryVector4(strBufAll.toString(), currPage, rowLen);
		//遍历Vector
    	for(Iterator iter=v.iterator();iter.hasNext();){
    		// 初始化
    		Hashtable hashtable = (Hashtable) iter.next();
    		Enumeration enu = hashtable.keys();
    		List list=new ArrayList();
    		String key=hashtable.get("CONTRACTID").toString();
    		while (enu.hasMoreElements()) {
        		String attr = enu.nextElement().toString().toUpperCase();
        		/* 遍历页面字段，共多少字段，就新建多少个对象，添加到rows中供JSON传递，供页面显示*/
        		for(int a = 0;a < fieldList.size();a++){
        			WorkitemFormField fieldto = (WorkitemFormField) fieldList.get(a);
        			if (fieldto.getName().equals("contractid".toUpperCase())){
        				continue;
        			}
        			// Unlike the main list, only departmentid is swapped for a label here, because
        			// the other id columns already hold labels.
        			if(attr.equals(fieldto.getName().toUpperCase())){
        				WorkitemFormField workItem=new WorkitemFormField();
	        			workItem.setDisplayName(fieldto.getDisplayName());
	        			workItem.setName(fieldto.getName());
	        			WorkitemField workItem_t = (WorkitemField)customInfoHashtable.get(fieldto.getName());
	        			WorkitemFieldType type= workItem_t.getType();
	        			/* 系统字段赋值 */
	        			if(type.getDatatype() == 8 || dtField.contains(fieldto.getName())){
	        				if(!hashtable.get(attr).toString().equals("")){
	        					workItem.setValue(DateUtil.convertStringToString2(hashtable.get(attr).toString()));
	        				}
	        			}else{
	        				if(fieldto.getName().equals("departmentid")){
	        					workItem.setValue((hashtable.get("departmentname".toUpperCase()).toString()));
	        				}else{
	        					workItem.setValue(hashtable.get(attr).toString());
	        				}
	        			}
	        			workItem.setWidth(fieldto.getWidth());
	        			if(workItem_t.getSystype()==0){
	        				EntityUtils.setEntityListFieldValue(type, workItem, dbm, hashtable, attr,entityid,workItem);
	        			}
	        			if (!"".equals(treeViewID) && !"1".equals(treeViewType)) {
        				  workItem.setName(fieldto.getDescription());
        				}
	        			list.add(workItem);
       				}
            	}
        		/*-------------------------------------------------------------------*/
        		/*-------------给以下字段额外赋值-----------------------------------*/
        		/*-------------------------------------------------------------------*/
        		if(attr.equals("CONTRACTID")){
        			WorkitemFormField workItem=new WorkitemFormField();
					workItem.setDisplayName("记录ID");
        			workItem.setName("contractid");
        			workItem.setValue(hashtable.get(attr).toString());
        			workItem.setWidth("80");
    	        	list.add(workItem);
    	        	//是否为叶子节点
    	        	workItem=new WorkitemFormField();
    	        	workItem.setDisplayName("是否叶子节点");
    	        	workItem.setName("_is_leaf");
    	        	String leaf = dbm.executeQueryString("select max(dd.contractid)isleaf from fin_cbs_baseinfo dd where " +
    	        			" exists (select 1 from fin_cbs_baseinfo dpt where dpt.parentcontractid='"+hashtable.get(attr).toString()+"')");
    	        	if(leaf==null||leaf.trim().length()==0)	{
    	        		workItem.setValue("true");
    	        		workItem.setWidth("80");
    	        	}else{
    	        		workItem.setValue("false");
    	        		workItem.setWidth("80");
    	        	}
    	        	list.add(workItem);
				}
        		//增加显示合同编号
        		if(attr.equals("CONTRACTCODE")){
        			WorkitemFormField workItem=new WorkitemFormField();
					workItem.setDisplayName("合同编号");
        			workItem.setName("contractcode");
        			workItem.setValue(hashtable.get(attr).toString());
        			workItem.setWidth("80");
    	        	list.add(workItem);
				}
        		//增加显示隶属部门
        		if(attr.equals("DEPARTMENTNAME")){
        			WorkitemFormField workItem=new WorkitemFormField();
					workItem.setDisplayName("隶属部门");
        			workItem.setName("departmentname");
        			workItem.setValue(hashtable.get(attr).toString());
        			workItem.setWidth("80");
    	        	list.add(workItem);
				}
        	}
    		/* 当树形菜单启用时*/
    		if(!"".equals(treeViewID)){
				treeViewRunDAO.addTreeViewField(key, list, entityid, treeViewParamHashMap);
			}
        	rows.add(list);
    	}
    	/* 记录总数*/
		StringBuffer strBufSize = new StringBuffer();
		strBufSize.append("select count(*) as rowTotal from (");
		strBufSize.append(strBufCount.toString());
		strBufSize.append(")");
		int rowCnt = dbm.executeQueryInt(strBufSize.toString());
        setPageTotal(rowCnt, rowLen);
        List moneyType=((DictionaryPara) (ParameterManager.getInstance()).getPara("DictionaryPara")).getValue("CFG_MONEY_TYPE");
		HashMap _MoneyType=new HashMap();
		 for(int i=0;i<moneyType.size();i++){
         	ParaInfo  temp=(ParaInfo) moneyType.get(i);
         	_MoneyType.put(temp.value, temp.name);
         }
		double allsum=0;
		double actualsum=0;
		double tempallsum=0;
		double tempactualsum=0;
		this.allsum=0;
		this.actualsum=0;
    	for(Iterator iter=v.iterator();iter.hasNext();){
    		Hashtable hashtable = (Hashtable) iter.next();
    		ContractBaseInfoVO vo=getContractInfoHash(hashtable, _MoneyType);
    		// The type is read from CONTRACTTYPEIDORIG because CONTRACTTYPEID holds the label text
    		// in this query; type 0 adds to the totals and any other type subtracts.
    		if("0".equals(String.valueOf(hashtable.get("CONTRACTTYPEIDORIG")))){
    			tempallsum=allsum+vo.getSumFee();
    			tempactualsum=actualsum+vo.getActualfee();
    			allsum=tempallsum;
    			actualsum=tempactualsum;
    		}else{
    			tempallsum=allsum-vo.getSumFee();
    			tempactualsum=actualsum-vo.getActualfee();
    			allsum=tempallsum;
    			actualsum=tempactualsum;
    		}
    	}
    	this.allsum=allsum;
    	this.actualsum=actualsum;
        	
	} catch (SQLException e) {
		e.printStackTrace();
		log.fatal(e.getMessage());
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		log.fatal(e.getMessage());
		throw e;
	}
	return rows;
}

		/**
		 * 导出Excel表
		 * @param user 
		 * @param view
		 * @param sort
		 * @param order
		 * @param customInfoHashtable
		 * @param searchCriteria
		 * @param searchFilter
		 * @param filterName
		 * @return
		 * @throws Exception
		 */
		public ArrayList exportContractViewList(String user,
				WorkitemView view,  String sort,
				String order, Hashtable customInfoHashtable,
				Hashtable searchCriteria, String searchFilter, String filterName)
				throws Exception {
		 	ArrayList rows = new ArrayList();
		 	int entityid=view.getEntityid();
			List fieldList = view.getFieldList();
			StringBuffer strBufAll = new StringBuffer();
            StringBuffer whereSql = new StringBuffer();
            List<String> excludeFields=new ArrayList(0);//按日期格式转换的字段
            excludeFields.add("modifydate");
            excludeFields.add("subscribedate");
            String currDate=DateUtil.convertDateToString(new java.util.Date());
            StringBuffer curPar = new StringBuffer();   
            List faccessdept=new ArrayList();//该用户可以访问项目的部门
    		//得到该用户有访问权限的部门
    		faccessdept = getAccessDeptList(dbm, user);
    		Vector v = dbm.executeQueryVector3("select contractid from fin_contractaccess where userid='"+user+"'");
    		List faccessids = new ArrayList();
    		for(Iterator con=v.iterator();con.hasNext();){
    			Hashtable ht = (Hashtable) con.next();
    			faccessids.add(ht.get("CONTRACTID"));
    		}
    		//所有人员的角色权限
    		int rightsale = getRoleRight(dbm,user); //0:无访问权限，1:维护本部门，2:维护相关人，3:维护所有人
        	// departmentid is selected as the department name so the exported cell shows the name.
        	curPar.append("select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortID,(SELECT ddt.departmentname FROM dpt_department ddt WHERE ddt.departmentid=fin_cbs_baseinfo.departmentid)departmentname,")
        	.append("subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
        	.append("sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentid,")
        	.append("departmentid as departmentid_id,")
        	.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
        	.append("contractID,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,")
        	.append("decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypeid,sumfee,")
        	.append("(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatus ,")
        	.append("(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
        	.append("and planDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as warpFee,")
        	.append("(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
        	.append("=fin_cbs_baseInfo.contractID and planDate<=").append(DateUtil.convertDate(currDate))
        	.append(" and delFlag=0) as arrearage,")
        	.append("(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
        	.append("actualDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as actualfee,")
        	.append("(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
        	.append("where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
        	.append("and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) owner ");
        	VPWorkFlowAct act = new VPWorkFlowAct(user,dbm);
    		curPar.append(act.getContractFlowNameSQL("contractID") + " flowname,")//工作流中的状态
    		.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ")
        	.append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
        	.append(" area as areaId,")
        	.append(" calling as callingId,")
        	.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ")
        	.append("and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,b.*,modifydate,")
        	.append("(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson");
        	EntityFileSupporter efs = new EntityFileSupporter(entityid);
    		String sTable = " from fin_cbs_baseInfo left join (" + efs.entityExtraView() + ") b on fin_cbs_baseinfo.contractid = b.itemid";
			curPar.append(sTable)
			.append(" where delFlag=0");
    		//子条件
    		//插入自己权限的项目
    		StringBuffer fvisdept=new StringBuffer();//过滤可见部门
    		fvisdept.append("0");
    		if(faccessdept !=null && faccessdept.size()>0){
    			for(int dp=0;dp<faccessdept.size();dp++){
    				fvisdept.append(",");
    				fvisdept.append(faccessdept.get(dp).toString());
    			}
    		}
    		String newfid="";
    		for(int i=0;i<faccessids.size();i++){
	            if (newfid.equals("")){
	           		 newfid=faccessids.get(i).toString();
	        	}else {
	          		 newfid=newfid+","+faccessids.get(i).toString();
	        	}
    		}
    		if (newfid.equals("")){
    			newfid="0";
    		}
        	String  iscontractid = new SQLUtils().convertInStatement("CONTRACTID",newfid);
        	String  isdeptid = new SQLUtils().convertInStatement("departmentID",fvisdept.toString());
    				// Level 0 returns an empty export, and levels 1 to 3 filter as in
    				// getContractViewListData.
    				if (rightsale==0){
						return rows;
					} else if(rightsale==1){ //维护本部门
						curPar.append(" and "+isdeptid);
					} else if(rightsale==2){//维护相关人
						curPar.append(" and "+iscontractid);
					}else if(rightsale==3){//维护所有人
						curPar.append(" and ("+isdeptid+" or "+iscontractid+")");
					}
    		// The "where" criteria are applied only when filterName is empty; searchFilter does
    		// not affect this choice here.
    		if ((filterName==null || filterName.equals("null") || filterName.trim().length() == 0)){
    	    		curPar.append(searchCriteria.get("where").toString());
        	}
        	sTable = "select *";
        	strBufAll.append(sTable).append(" from (").append(curPar.toString()).append(") wi where 1=1");
        	if ((filterName==null || filterName.equals("null") || filterName.trim().length() == 0)){
        		searchCriteria.remove("where");
        		// After removing "where", the remaining searchCriteria entries become outer " and
        		// " conditions.
        		makeSearchCondition(searchCriteria, strBufAll);
        	}
			if (searchFilter != null && !searchFilter.equals("null") && searchFilter.trim().length()!=0){
				strBufAll.append(searchFilter);
			}
			if (filterName != null && !filterName.equals("null") && filterName.trim().length()!=0){
				strBufAll.append(filterName);
			}
			if (!sort.equals("")) {
				strBufAll.append(" order by " + sort + " " + order);
			} else {
				strBufAll.append(" order by sequencekey");
			}
	    try {
			log.info("工作项列表[sql]：" + strBufAll.toString());
			// executeQueryVector3 returns all rows at once, without paging.
			v = dbm.executeQueryVector3(strBufAll.toString());
			//遍历Vector
	    	for(Iterator iter=v.iterator();iter.hasNext();){
	    		// 初始化
	    		Hashtable hashtable = (Hashtable) iter.next();
	    		int id = Integer.parseInt(hashtable.get("contractid".toUpperCase()).toString());
	    		List list=new ArrayList();
	    		// Cells follow the view's field order; a field named id is skipped.
	    		for(int a = 0;a < fieldList.size();a++){
	        		WorkitemFormField fieldto = (WorkitemFormField) fieldList.get(a);
	        		String attr = fieldto.getName().toUpperCase();
	        		if (attr.equals("id".toUpperCase())){
	        			continue;
	    			}
        			WorkitemFormField workItem=new WorkitemFormField();
        			workItem.setDisplayName(fieldto.getDisplayName());
        			workItem.setName(fieldto.getName());
        			WorkitemField workItem_t = (WorkitemField)customInfoHashtable.get(fieldto.getName());
        			WorkitemFieldType type= workItem_t.getType();
        			/* 系统字段赋值 */
        			if(type.getDatatype() == 8 || excludeFields.contains(fieldto.getName())){
        				// Every view field must exist as a column in the row, or get returns null
        				// and toString throws.
        				if(!hashtable.get(attr).toString().equals("")){
        					workItem.setValue(DateUtil.convertStringToString2(hashtable.get(attr).toString()));
        				}
        			}else{
        				workItem.setValue(hashtable.get(attr).toString());
        			}
        			workItem.setWidth(fieldto.getWidth());
        			if(workItem_t.getSystype()==0){
        				EntityUtils.setEntityListFieldValue(type, workItem, dbm, hashtable, attr,entityid,workItem);
        			}
        			list.add(workItem);
	        	}
	        	rows.add(list);
	    	}
	        	
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}
		
		
		
		
		/**
		 * 导出Excel表
		 * @param user 
		 * @param view
		 * @param sort
		 * @param order
		 * @param customInfoHashtable
		 * @param searchFilter
		 * @param filterName
		 * @return
		 * @throws Exception
		 */
		public ArrayList exportContractViewListForRelation(String user,
				WorkitemView view,  String sort,
				String order, Hashtable customInfoHashtable,
				String searchFilter, String filterName)
				throws Exception {
		 	ArrayList rows = new ArrayList();
		 	int entityid=view.getEntityid();
			List fieldList = view.getFieldList();
			StringBuffer strBufAll = new StringBuffer();
            StringBuffer whereSql = new StringBuffer();
            List<String> excludeFields=new ArrayList(0);//按日期格式转换的字段
            excludeFields.add("modifydate");
            excludeFields.add("subscribedate");
            String currDate=DateUtil.convertDateToString(new java.util.Date());
            StringBuffer curPar = new StringBuffer();   
    		getAccessDeptList(dbm, user);
    		Vector v = dbm.executeQueryVector3("select contractid from fin_contractaccess where userid='"+user+"'");
    		List faccessids = new ArrayList();
    		for(Iterator con=v.iterator();con.hasNext();){
    			Hashtable ht = (Hashtable) con.next();
    			faccessids.add(ht.get("CONTRACTID"));
    		}
    		//所有人员的角色权限
    		int rightsale = getRoleRight(dbm,user); //0:无访问权限，1:维护本部门，2:维护相关人，3:维护所有人
        	curPar.append("select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortID,")
        	.append("subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
        	.append("sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentid,")
        	.append("(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
        	.append("departmentid as departmentid_id,")
        	.append("contractID,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,")
        	.append("decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypeid,sumfee,")
        	.append("(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatus ,")
        	.append("(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
        	.append("and planDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as warpFee,")
        	.append("(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
        	.append("=fin_cbs_baseInfo.contractID and planDate<=").append(DateUtil.convertDate(currDate))
        	.append(" and delFlag=0) as arrearage,")
        	.append("(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
        	.append("actualDate<=").append(DateUtil.convertDate(currDate)).append(" and delFlag=0) as actualfee,")
        	.append("(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
        	.append("where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
        	.append("and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) owner ");
        	VPWorkFlowAct act = new VPWorkFlowAct(user,dbm);
    		curPar.append(act.getContractFlowNameSQL("contractID") + " flowname,")//工作流中的状态
    		.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ")
        	.append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
        	.append(" area as areaId,")
        	.append(" calling as callingId,")
        	.append("(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ")
        	.append("and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,b.*,modifydate,")
        	.append("(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson");
        	EntityFileSupporter efs = new EntityFileSupporter(entityid);
    		String sTable = " from fin_cbs_baseInfo left join (" + efs.entityExtraView() + ") b on fin_cbs_baseinfo.contractid = b.itemid";
			curPar.append(sTable)
			.append(" where delFlag=0");
			// As in the relation list, both filters are appended as given, so they must be strings
			// with leading " and " conditions or empty.
			curPar.append(searchFilter);
        	sTable = "select *";
        		strBufAll.append(sTable).append(" from (").append(curPar.toString()).append(") wi where 1=1");
			strBufAll.append(filterName);
			if (!sort.equals("")) {
				strBufAll.append(" order by " + sort + " " + order);
			} else {
				strBufAll.append(" order by sequencekey");
			}
	    try {
			log.info("工作项列表[sql]：" + strBufAll.toString());
			v = dbm.executeQueryVector3(strBufAll.toString());
			//遍历Vector
	    	for(Iterator iter=v.iterator();iter.hasNext();){
	    		// 初始化
	    		Hashtable hashtable = (Hashtable) iter.next();
	    		int id = Integer.parseInt(hashtable.get("contractid".toUpperCase()).toString());
	    		List list=new ArrayList();
	    		for(int a = 0;a < fieldList.size();a++){
	        		WorkitemFormField fieldto = (WorkitemFormField) fieldList.get(a);
	        		String attr = fieldto.getName().toUpperCase();
	        		if (attr.equals("id".toUpperCase())){
	        			continue;
	    			}
        			WorkitemFormField workItem=new WorkitemFormField();
        			workItem.setDisplayName(fieldto.getDisplayName());
        			workItem.setName(fieldto.getName());
        			WorkitemField workItem_t = (WorkitemField)customInfoHashtable.get(fieldto.getName());
        			WorkitemFieldType type= workItem_t.getType();
        			/* 系统字段赋值 */
        			if(type.getDatatype() == 8 || excludeFields.contains(fieldto.getName())){
        				if(!hashtable.get(attr).toString().equals("")){
        					workItem.setValue(DateUtil.convertStringToString2(hashtable.get(attr).toString()));
        				}
        			}else{
        				workItem.setValue(hashtable.get(attr).toString());
        			}
        			workItem.setWidth(fieldto.getWidth());
        			if(workItem_t.getSystype()==0){
        				EntityUtils.setEntityListFieldValue(type, workItem, dbm, hashtable, attr,entityid,workItem);
        			}
        			list.add(workItem);
	        	}
	        	rows.add(list);
	    	}
	        	
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}
		
		
		
		
		
		
		
		

		/**
		 * 由查询结果生成一个合同的数据封装
		 * @return ContractBaseInfoVO
		 * @throws Exception
		 */
		public ContractBaseInfoVO getContractInfoHash(Hashtable contractHash, HashMap _MoneyTyple)  throws Exception {
			ContractBaseInfoVO vo=new ContractBaseInfoVO();
	        try {
	            map2VO(vo, _MoneyTyple, contractHash);
	        } catch (Exception ex) {
	            log.error("getContractInfoHash() [message]:" + ex);
	            throw new Exception(ex.getMessage());
	        }
	        return vo;
	        	
		}
	
		
		/**
		 * Copies one query row into the VO; the row must contain every column read here, since a
		 * missing key gives null and toString throws NullPointerException.
		 */
		private void map2VO(ContractBaseInfoVO vo, HashMap _MoneyTyple, Hashtable contractHash) throws ParseException {
			vo.setContractID(contractHash.get("contractID".toUpperCase()).toString());
			vo.setContractCode(contractHash.get("contractCode".toUpperCase()).toString());
			vo.setContractName(contractHash.get("contractName".toUpperCase()).toString());
			vo.setContractTypeID(contractHash.get("contractTypeID".toUpperCase()).toString());
			vo.setContractSortID(contractHash.get("contractSortID".toUpperCase()).toString());
			vo.setFinstatus((String)contractHash.get("FINSTATUS"));
			vo.setPartA(contractHash.get("a_part".toUpperCase()).toString());
			vo.setPartB(contractHash.get("b_part".toUpperCase()).toString());
			vo.setEnduser(contractHash.get("enduser".toUpperCase())==null?"":contractHash.get("enduser".toUpperCase()).toString());
			// subscribeDate is parsed and reformatted to yyyy-MM-dd.
			String dateStr=contractHash.get("subscribeDate".toUpperCase()).toString();
			if(dateStr!=null){
				Date datedt=DateUtil.convertStringToDate(dateStr);
				dateStr=DateUtil.getDateTime("yyyy-MM-dd",datedt);
			}else{
				dateStr="";
			}
			vo.setSubscribeDate(dateStr);
			dateStr = "";
			// The currency name comes from the value-to-name map; an unknown currency gives "".
			dateStr=(String)_MoneyTyple.get(vo.getTotalCurrent());
			if(dateStr==null){
				vo.setTotalCurrentName("");
			}else{
				vo.setTotalCurrentName(dateStr);
			}
			dateStr = "";
			dateStr=contractHash.get("origialCapital".toUpperCase()).toString();
			// A blank origialCapital counts as 0.
			if(dateStr==null||dateStr.trim().length()==0){
				dateStr = "0";
			}
			vo.setOrigialCapital(Double.parseDouble(dateStr));
			vo.setCurrencyRate(Float.parseFloat(contractHash.get("currencyRate".toUpperCase()).toString()));
			double money = Double.parseDouble(contractHash.get("sumFee".toUpperCase()).toString());
			vo.setSumFee(money);
			vo.setDescription(contractHash.get("description".toUpperCase()).toString());
			vo.setRemark(contractHash.get("remark".toUpperCase()).toString());
			vo.setDepartmentID(contractHash.get("departmentID".toUpperCase()).toString());
			vo.setSequenceKey(contractHash.get("sequenceKey".toUpperCase()).toString());
			vo.setParentContractID(contractHash.get("parentContractID".toUpperCase()).toString());
			vo.setDepartmentName(contractHash.get("departmentName".toUpperCase()).toString());
			vo.setDepartmentcode(contractHash.get("departmentcode".toUpperCase()).toString());
			dateStr="";
			// A blank warpFee (no track rows) is stored as 0.
			dateStr=contractHash.get("warpFee".toUpperCase()).toString();
			if(dateStr != null && !dateStr.equals("")){
				vo.setWarpFee(Double.parseDouble(dateStr));
			}else {
				vo.setWarpFee(0);
			}
			double actualfee=0;
			dateStr="";
			dateStr=contractHash.get("actualfee".toUpperCase()).toString();
			if(dateStr != null && !dateStr.equals("")){
				actualfee=Double.parseDouble(dateStr);
			}
			vo.setActualfee(actualfee);
			// Arrearage here is sumfee minus all actual fees: sumfee 5000 with actualfee 1200
			// gives 3800, and a blank actualfee gives 5000.
			vo.setArrearage(money-actualfee);
		}

		
		/**
		 * 得到用户对合同的访问权限
		 * 返回值：0：不能访问，1：维护本部门，2：维护相关人，3：维护所有人 
		 * @param dbm
		 * @param user 用户ID
		 */
		public int getRoleRight(DBManager dbm,final String user) throws Exception{
			int seroleid=0;
			// vrole counts the user's roles that have access to a type 7 function component whose
			// sequencekey starts with '701'.
			int vrole=dbm.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"+user+"' " +
					" and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in " +
					"(select componentid from org_functioncomponent where componenttype=7 and delflag=0 and sequencekey like '701%'))");
			int alldept=0;
			// alldept counts the user's roles that have access to component '80401'.
			alldept=dbm.executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"+user+"' " +
						" and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('80401'))");
			
			int contractus=0;
			// contractus counts the user's assignments in fin_contractAccess under roles with the
			// same '701' component access as vrole.
			contractus=dbm.executeQueryInt("select count(fca.userid) from fin_contractAccess fca " +
					" where fca.userid="+user+" and fca.roleid in (select distinct roleid from org_roleaccess c " +
					" where c.componentid in (select componentid from org_functioncomponent where componenttype=7 " +
					"and delflag=0 and sequencekey like '701%'))");
			
			//0:无访问权限
			if(vrole==0 && alldept==0 && contractus==0){
				seroleid=0;
			}else{
				//1:维护本部门
				if(vrole==0 && alldept>0 ){ 
					seroleid=1;
				}else{
					//2:维护相关人
					if((vrole>0 || contractus>0) && alldept==0 ){
						seroleid=2;
					}else{
						//3:维护所有人
						if(vrole>0 && alldept>0){
							seroleid=3;
						}
					}
				}
			}
			return seroleid;
		}


		/**
		 * 获取该用户有访问权限的部门的列表
		 * @param dbm
		 * @param user 用户ID
		 * @return
		 * @throws Exception
		 */
		public List getAccessDeptList(DBManager dbm, String user) throws Exception {
			List faccessdept=new ArrayList();
			List deptkey=new ArrayList();
			StringBuffer sql= new StringBuffer();
			try { 
				sql.append("select sequenceKey from dpt_department ");
				// First collects the sequence keys of the user's work departments that are not
				// deleted.
				sql.append("where departmentID in (select departmentID from org_userWorkDepartment where userID="+user+") and delFlag=0");
				Vector depart = dbm.executeQueryVector3(sql.toString());
				for(Iterator iter=depart.iterator();iter.hasNext();){
					Hashtable ht = (Hashtable)iter.next();
					deptkey.add(ht.get("sequenceKey".toUpperCase()).toString());
				}
				for(int i=0; i<deptkey.size(); i++){
					// Each key is then used as a prefix, so key "1001" matches "1001" itself and
					// "10010002" below it; nested work departments can add the same id more than
					// once.
					depart = dbm.executeQueryVector3("select departmentID from dpt_department where sequenceKey like '"+deptkey.get(i)+"%' and delFlag=0");
					for(Iterator iter=depart.iterator();iter.hasNext();){
						Hashtable ht = (Hashtable)iter.next();
						faccessdept.add(ht.get("departmentID".toUpperCase()).toString());
					}
				}
			} catch (SQLException e) {
				/* 判断是否为SQL错误 */
				log.error("getAccessDeptList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				log.error("getAccessDeptList() [message]:" + e.getMessage()
						+ " [String]:" + e.toString() + " [sql]:" + sql);
				throw new Exception(e.getMessage());
			}
		  return faccessdept;
		}

		/* 根据实体类型与ID查询对应的名称 */
		public String getNameByID(String entityType, String ID, String relationRPropName)
				throws Exception {
			// A null or empty ID returns "" without querying.
			if(ID==null||ID.equals("")){
				return "";
			}
			String name = "";
			StringBuffer sql = new StringBuffer();
			try {
				// "users" takes a comma-separated id list and joins the names with commas;
				// removing brackets and spaces from the list text also removes spaces inside
				// names.
				if(entityType.equals("users")){
					sql.append("select username from org_userInfo where userid in ("
							+ (ID) + ")");
					Vector v = dbm.executeQueryVector3(sql.toString());
					List userlist=new ArrayList(0);
					for(Iterator iter=v.iterator();iter.hasNext();){
						Hashtable ht=(Hashtable)iter.next();
						userlist.add(ht.get("USERNAME"));
					}
					name=userlist.toString().replace("[","").replace("]","").replace(" ","");
					return name;
				}else{
					if(entityType.equals("user")){
						sql.append("select username from org_userInfo where userid = '" + (ID) + "'");
					}else if(entityType.equals("project")){
						sql.append("select projectname from pj_baseinfo where projectid = '" + (ID) + "'");
					}else if(entityType.equals("department")){
						sql.append("select departmentname from dpt_department where departmentid = '" + (ID) + "'");
					}else if(entityType.equals("simpleobject")){
						// For a simple object, the entity id is looked up by relation property
						// name, and the object's table is derived from it; the name column of that
						// table is returned.
						String sqlEntityType="select mentityid from entity_rel_entityrelation where rentityid=9 and rpropname='"+relationRPropName+"'";
						String simpObjEntityType=dbm.executeQueryString(sqlEntityType);
						if(simpObjEntityType!=null){
							//取简单对象主字段name
							sql.append("select name from "+EntityUtils.getTableName(Integer.parseInt(simpObjEntityType))+" where id=" + (ID) );
						}
					}
					name=dbm.executeQueryString(sql.toString());
					// A missing row yields "" rather than null.
					if (name == null){
						name="";
					}
					return name;
				}
			} catch (Exception e) {
				log.info("Erroe occur while getNameByID:sql String is:"
								+ sql.toString() + " and Exception info is:"
								+ e.toString());
				throw new Exception(e.getMessage());
			}
		}

		/**
		 * 组织条件语句
		 * @param searchCriteria
		 * @param strBuf
		 * @throws Exception
		 */
		private void makeSearchCondition(Hashtable searchCriteria,
				StringBuffer strBuf) throws Exception {
			try {
				Enumeration enu = searchCriteria.keys();
		        while (enu.hasMoreElements()) {
		            String lable = enu.nextElement().toString();
		            // Each value must carry its own operator: key "sumfee" with value ">1000"
		            // appends " and sumfee>1000". Entries follow the Hashtable's enumeration
		            // order.
		            strBuf.append(" and " + lable + searchCriteria.get(lable).toString());
		        }
		    } catch (Exception e) {
		        throw e;
		    }
		}

	    /**
		 * 获取当前实体的所有过滤器
		 * @param entityId 实体ID
		 * @return ArrayList ViewFilterVO集合
		 */
		public List getViewFilter(int entityId)throws Exception {
			// Delegates to ViewFilterUtil using this DAO's connection.
			return ViewFilterUtil.getViewFilterList(entityId, dbm);
		}
		
		
		
	    /**
		 * 获取当前用户当前实体最后一个使用的过滤器
		 * @param entityId 实体ID
		 * @param userid 用户ID
		 * @return String 最后一个过滤器名称
		 */
		public String getLastViewFilter(int entityId,int userid) throws Exception {
				String sql ="";
				String filterName = "";
				// Only a stored last view that names an existing view of this entity is returned.
				sql ="select a.lastview from "
						+ "entity_userlastview a,entity_view b "
						+ "where a.entityid="+(entityId)
						+ " and a.userid="+userid
						+ " and a.entityid=b.entityid "
						+ "and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";
				try {
					filterName = dbm.executeQueryString(sql);
					if(filterName == null){
						// With no valid stored view, "listview" is returned and the user's stored
						// rows for other views are deleted.
						filterName="listview";
						dbm.delete("delete from entity_userlastview where entityid="
								+ (entityId)
								+ " and lastview!='listview'"
								+ " and userid = "+userid);
					}
				}catch (Exception e) {
					log.info("Erroe occur while getViewFilter:sql String is:"
									+ sql + " and Exception info is:"
									+ e.toString());
					throw new Exception(e.getMessage());
				}
				return filterName;	
	}
		
	    /**
		 * 更新当前用户当前实体最后一个使用的过滤器
		 * @param entityId 实体ID
		 * @param lastView 过滤器名称
		 * @param userid 用户ID
		 * @return String 空字符串
		 */	
	public String updateLastViewFilter(int entityId,String lastView,int userid)throws Exception {
			String sql = "";
			String viewID = "";
			// The UPDATE changes nothing when the user has no stored row for the entity, so that
			// case needs insertLastViewFilter instead; the method always returns "".
			sql="update entity_userlastview set lastview = '"+escapeLiteral(lastView)+"' where entityid="+entityId+" and userid = "+userid;
			try {
				dbm.update(sql);
			} catch (Exception e) {
				log.info("Erroe occur while updateLastViewFilter"
								+ " SQL1 is:" + sql + " and Exception info is:"
								+ e.toString());
				throw new Exception(e.getMessage());
			}
			return viewID;
	}
	
    /**
	 * 判断当前实体当前用户是否有最后过滤视图
	 * @param entityId 实体ID
	 * @param userid 当前用户ID
	 */		
	public boolean isHaveLastViewFilter(int entityId,int userid)throws Exception{
		boolean flag = false;
		String sql1= "select a.lastview from "
							+ " entity_userlastview a,entity_view b "
							+ "where a.entityid="+entityId
							+ " and a.userid = "+userid
							+ " and a.entityid=b.entityid "
							+ "and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";
		String sql2 = "delete from entity_userlastview where entityid = "
							+ entityId+" and userid="+userid;
		try {
			String  lastviewID = dbm.executeQueryString(sql1);
			// A valid stored view returns true; otherwise all of the user's rows for this entity
			// are deleted, so a following insertLastViewFilter starts from no rows.
			if (lastviewID != null&&lastviewID.trim().length()!=0){flag=true;}else{dbm.delete(sql2);}
		} catch (Exception e) {
			log.info("Erroe occur while isHaveLastViewFilter"
							+ " SQL1 is:" + sql1 + " and Exception info is:"
							+ e.toString());
			throw new Exception(e.getMessage());
		}
		return flag;
	  }

	
    /**
	 * 当前用户没有最后 一次过滤视图 调用此函数插入过滤器表，表记录最后一次的过滤器视图名称
	 * @param entityId 实体ID
	 * @param lastView 过滤器名称
	 * @param  userid 用户ID
	 */	
	public void insertLastViewFilter(int entityId, String lastView,int userid) throws Exception {
			// Inserts one row per call and does not check for an existing row for the same entity
			// and user.
			String sql = "insert into entity_userLastView (entityid,userid,lastview) values ("
					+ entityId + "," + userid + ",'" + lastView + "')";
			try {
				dbm.insert(sql);
			} catch (Exception e) {
				log.info("Erroe occur while insertLastViewFilter" + " SQL1 is:"
						+ sql + " and Exception info is:" + e.toString());
				throw new Exception(e.getMessage());
			}
		}


}
