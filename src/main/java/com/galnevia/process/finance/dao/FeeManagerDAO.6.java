package com.galnevia.process.finance.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeeManagerDAO {
	
	private ILogger log = LoggerManager.getInstance().create(FeeManagerDAO.class.getName());
	private DBManager dbm;
	
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}
	
	public int addWorkItem(WorkItemFormVO workItem, int userID)
	throws Exception {
		List sqlList = new ArrayList();
		long id = 0;
		HashMap rtMap = new HashMap();
		
		try {
			WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
			workitemConfiguration.getWorkitem(workItem.getEntityID());
			StringBuffer fieldName = new StringBuffer();
			StringBuffer rowName = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			StringBuffer rowValue = new StringBuffer();
			
			List fieldList = workItem.getFieldList();
			UIDGenerator uid = new UIDGenerator();
			id = uid.getNewID(this.dbm, "workitemid");

			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(i);
				// systype 1: system column of the main table
				if (field.getSystype() == 1) {
					rowName.append(",");
					rowName.append(field.getName());
					rowValue.append(",");
					// data type 8: date field
					if (field.getDataType() == 8 && !field.getValue().equals("")){
						rowValue.append("to_date('"+escapeLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
					}else{
						String value = field.getValue();
						if("departmentid".equals(field.getName()) && "".equals(value)){
							rowValue.append("'value'".replace("value", "0"));
						}else if("projectid".equals(field.getName()) && "".equals(value)){
							rowValue.append("'value'".replace("value", "0"));
						}else if("actualfinishdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("actualstartdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("actualworktime".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else if("closedate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("opendate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("planfinishdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("planstartdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("completepercent".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else if("planworktime".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else if("reqfinishdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("reqstartdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("reqworktime".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else{
							rowValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
						}
					}
				} else {
					fieldName.append(",");
					fieldName.append(field.getName());
					fieldValue.append(",");
					if (field.getDataType() == 8
							&& !field.getValue().equals(""))
						fieldValue.append(DateUtil.convertDate(escapeLiteral(field.getValue())));
					// data type 30: rich text, written afterwards as a CLOB
					else if(field.getDataType() == 30) {
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(workItem.getEntityID()), field.getName(), " where itemid = " + id, field.getValue(), rtMap);
						fieldValue.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));	
					} else {
						fieldValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
					}
					
				}
			}

			String workItemBasicSQL = "INSERT INTO "
					+ getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "_[xxx] "
					+ "(entityid,id,code,delflag,"
					+ "creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,"
					+ "[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";
			
			Date now = new Date();
			workItemBasicSQL = workItemBasicSQL.replace("[xxx]",String.valueOf(workItem.getEntityID()));
			workItemBasicSQL = workItemBasicSQL.replace("[entityid]",String.valueOf(workItem.getEntityID()));
			workItemBasicSQL = workItemBasicSQL.replace("[id]",String.valueOf(id));
			workItemBasicSQL = workItemBasicSQL.replace("[creator]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[createdate]",DateUtil.convertDate(now));
			workItemBasicSQL = workItemBasicSQL.replace("[modifyperson]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[modifydate]",DateUtil.convertDate(now));
			String code = CodeUtils.newCode(dbm,workItem.getEntityID(),id,workItem);
			workItemBasicSQL = workItemBasicSQL.replace("[code]", "'" + code + "'");
			if(workItem.getOwner().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");
			}else if(workItem.getOwner().equals("0")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");//为了不让owner为0
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + escapeLiteral(String.valueOf(workItem.getOwner())) + "'");
			}
			if(workItem.getAssignto().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[assignto]","'" + String.valueOf(userID) + "'");
				workItemBasicSQL = workItemBasicSQL.replace("[assigndate]",DateUtil.convertDate(now));
			}else if(workItem.getAssignto().equals("0")){
				workItemBasicSQL = workItemBasicSQL.replace("[assignto]","'0'");
				workItemBasicSQL = workItemBasicSQL.replace("[assigndate]","''");
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[assignto]","'" + escapeLiteral(String.valueOf(workItem.getAssignto())) + "'");
				workItemBasicSQL = workItemBasicSQL.replace("[assigndate]",DateUtil.convertDate(now));
			}
			
			if(workItem.getObjtype().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[objtype]", "''");
				workItemBasicSQL = workItemBasicSQL.replace("[objstat]", "''");
			}
			else if(workItem.getObjstat().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[objtype]", "'" + escapeLiteral(workItem.getObjtype()) +"'");
				workItemBasicSQL = workItemBasicSQL.replace("[objstat]", "'" + this.getStatByType(workItem.getEntityID(),workItem.getObjtype()) +"'");
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[objtype]", "'" + escapeLiteral(workItem.getObjtype()) +"'");
				workItemBasicSQL = workItemBasicSQL.replace("[objstat]", "'" + escapeLiteral(workItem.getObjstat()) +"'");
			}
			workItemBasicSQL = workItemBasicSQL.replace("[fieldName]", rowName.toString());
			workItemBasicSQL = workItemBasicSQL.replace("[values]", rowValue.toString());


			String workItemSQL = "INSERT INTO " + getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";
			workItemSQL = workItemSQL.replace("[xxx]",String.valueOf(workItem.getEntityID()));
			workItemSQL = workItemSQL.replace("[id]",String.valueOf(id));
			workItemSQL = workItemSQL.replace("[fieldName]",fieldName.toString());
			workItemSQL = workItemSQL.replace("[values]",fieldValue.toString());

			workItem.setWorkItemID((int)id);
			sqlList.add(this.addWorkItemRemark(workItem));
			ArrayList statUserList = workItem.getStatUser();
			for(int i=0;i<statUserList.size();i++){
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO)statUserList.get(i);
				String statUserSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statUserSQL += workItem.getEntityID() + ",";
				statUserSQL += id + ",";
				statUserSQL += statUserVO.getStatID() + ",";
				statUserSQL += statUserVO.getUserID() + ")";
				sqlList.add(statUserSQL);
				log.info("添加工作项预设处理人[sql]：" + statUserSQL);
			}
			
			log.info("添加工作项系统信息[sql]：" + workItemBasicSQL);
			log.info("添加工作项自定义信息[sql]：" + workItemSQL);
			sqlList.add(workItemBasicSQL);
			sqlList.add(workItemSQL);
			//添加统计节点
			StringBuffer itemStatSQL = new StringBuffer("insert into workitem_").append(workItem.getEntityID()).append("_stat(itemid, objstat, startdate, finishdate) values(");
			itemStatSQL.append(id).append(",").append(this.getStatByType(workItem.getEntityID(),workItem.getObjtype()));
			itemStatSQL.append(",").append(DateUtil.convertDate(now)).append(",").append("null)");
			sqlList.add(itemStatSQL.toString());
			
			this.dbm.executeBatch(sqlList);
			dbm.updateClob4Oracle(rtMap);

		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
		return (int) id;
	}
	
	public int addWorkItem2(WorkItemFormVO workItem, int userID, List fileList)
	throws Exception {
		List sqlList = new ArrayList();
		long id = 0;
		HashMap rtMap = new HashMap();
		
		try {
			WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
			workitemConfiguration.getWorkitem(workItem.getEntityID());
			StringBuffer fieldName = new StringBuffer();
			StringBuffer rowName = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			StringBuffer rowValue = new StringBuffer();
			
			List roleSqlList = new ArrayList();//页面中的角色SQL
			
			List fieldList = workItem.getFieldList();
			UIDGenerator uid = new UIDGenerator();
			id = uid.getNewID(this.dbm, "workitemid");
			
			Date now = new Date();

			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(i);
				// systype 1: system column of the main table
				if (field.getSystype() == 1) {
					if(field.getName().startsWith("roleID")){
						String roleid = field.getName().substring(6,field.getName().length());
						String userid = field.getValue();
						String accesstype = dbm.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"+escapeLiteral(roleid)+"' " +
								"and componentid  in(70401,70403,70407)");
						if(!(userid==null || userid.trim().length()==0) && accesstype!=null){
							String roleSql="insert into " + getSysTableNameAccess(dbm, workItem.getEntityID()) +" (roleid,accesstype,id,userid,modifyperson,modifydate) "+
							" values ('"+escapeLiteral(roleid)+"','"+escapeLiteral(accesstype)+"','"+id+"','"+escapeLiteral(userid)+"','"+String.valueOf(userID)+"',"+DateUtil.convertDate(now)+")";
							
							roleSqlList.add(roleSql);
						}	
					}else{
					
						rowName.append(",");
						rowName.append(field.getName());
						rowValue.append(",");
						// data type 8: date field
						if (field.getDataType() == 8 && !field.getValue().equals("")){
							rowValue.append("to_date('"+escapeLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
						}else{
							String value = field.getValue();
							if("departmentid".equals(field.getName()) && "".equals(value)){
								rowValue.append("'value'".replace("value", "0"));
							}else if("projectid".equals(field.getName()) && "".equals(value)){
								rowValue.append("'value'".replace("value", "0"));
							}else if("actualfinishdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("actualstartdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("actualworktime".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("closedate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("opendate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("planfinishdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("planstartdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("completepercent".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("planworktime".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("reqfinishdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("reqstartdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("reqworktime".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("costtype".equals(field.getName())){
								// the cost type is also stored as objtype
								rowValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
								rowName.append(",");
								rowName.append("objtype");
								rowValue.append(",'value'".replace("value", escapeLiteral(field.getValue())));
							}else{
								rowValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
							}
						}
					}
				} else {
					fieldName.append(",");
					fieldName.append(field.getName());
					fieldValue.append(",");
					if (field.getDataType() == 8
							&& !field.getValue().equals(""))
						fieldValue.append(DateUtil.convertDate(escapeLiteral(field.getValue())));
					// data type 30: rich text, written afterwards as a CLOB
					else if(field.getDataType() == 30) {
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(workItem.getEntityID()), field.getName(), " where itemid = " + id, field.getValue(), rtMap);
						fieldValue.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));	
					} else {
						fieldValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
					}
					
				}
			}

			String workItemBasicSQL = "INSERT INTO "
					+ getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "(entityid,id,code,delflag,"
					+ "creator,createdate,modifyperson,modifydate,owner [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,"
					+ "[creator],[createdate],[modifyperson],[modifydate],[owner] [values])";
			
			
			workItemBasicSQL = workItemBasicSQL.replace("[entityid]",String.valueOf(workItem.getEntityID()));
			workItemBasicSQL = workItemBasicSQL.replace("[id]",String.valueOf(id));
			
			workItemBasicSQL = workItemBasicSQL.replace("[creator]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[createdate]",DateUtil.convertDate(now));
			workItemBasicSQL = workItemBasicSQL.replace("[modifyperson]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[modifydate]",DateUtil.convertDate(now));
			
			String code = CodeUtils.newCode(dbm, workItem.getEntityID(), id,workItem);
			workItemBasicSQL = workItemBasicSQL.replace("[code]", "'" + code + "'");
			
			if(workItem.getOwner().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");
			}else if(workItem.getOwner().equals("0")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");//为了不让owner为0
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + escapeLiteral(String.valueOf(workItem.getOwner())) + "'");
			}
			
			workItemBasicSQL = workItemBasicSQL.replace("[fieldName]", rowName.toString());
			workItemBasicSQL = workItemBasicSQL.replace("[values]", rowValue.toString());


			String workItemSQL = "INSERT INTO " + getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "_field (itemid [fieldName]) VALUES ([id] [values])";
			workItemSQL = workItemSQL.replace("[xxx]",String.valueOf(workItem.getEntityID()));
			workItemSQL = workItemSQL.replace("[id]",String.valueOf(id));
			workItemSQL = workItemSQL.replace("[fieldName]",fieldName.toString());
			workItemSQL = workItemSQL.replace("[values]",fieldValue.toString());

			workItem.setWorkItemID((int)id);
			sqlList.add(this.addWorkItemRemark(workItem));
			ArrayList statUserList = workItem.getStatUser();
			for(int i=0;i<statUserList.size();i++){
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO)statUserList.get(i);
				String statUserSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statUserSQL += workItem.getEntityID() + ",";
				statUserSQL += id + ",";
				statUserSQL += statUserVO.getStatID() + ",";
				statUserSQL += statUserVO.getUserID() + ")";
				sqlList.add(statUserSQL);
				log.info("添加工作项预设处理人[sql]：" + statUserSQL);
			}
			
			log.info("添加工作项系统信息[sql]：" + workItemBasicSQL);
			log.info("添加工作项自定义信息[sql]：" + workItemSQL);
			sqlList.add(workItemBasicSQL);
			sqlList.add(workItemSQL);
			
			for(int i=0;i<roleSqlList.size();i++){
				sqlList.add(roleSqlList.get(i));
			}
			
			FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");
			sqlList.addAll(fileUploadDAO.getAddFileListSQL(fileList, workItem.getEntityID() + "", workItem.getWorkItemID() + ""));
			
			this.dbm.executeBatch(sqlList);
			dbm.updateClob4Oracle(rtMap);

		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
		return (int) id;
	}
	
	
}
