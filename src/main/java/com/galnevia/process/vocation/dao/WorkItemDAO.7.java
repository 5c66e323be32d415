package com.galnevia.process.vocation.dao;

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
import com.galnevia.process.mywork.dao.NewWorkDAO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());

	private DBManager dbm = null;
	
	// 用于添加对象，额外添加工作历程信息,统一，同时加快处理速度
	// fileList：添加对象时的附件
	public int addWorkItem(WorkItemFormVO vo, int userId, List fileList) throws Exception {
		// 返回值以int形式返回，批量处理，否则，需要连接多次，比较慢.
		List list = new ArrayList();
		//加入EditorClob
		HashMap map = new HashMap();
		long newId = 0;
		try {
			WorkitemConfiguration dtoe = new WorkitemConfiguration();
			dtoe.getWorkitem(vo.getEntityID());
			StringBuffer fieldNames = new StringBuffer();			//自定义字段
			StringBuffer fieldNames2 = new StringBuffer();			//系统字段
			StringBuffer values = new StringBuffer();				//自定义值
			StringBuffer values2 = new StringBuffer();				//系统值

			List fieldList = vo.getFieldList();
			UIDGenerator id = new UIDGenerator();
			newId = id.getNewID(dbm, "workitemid");

			for (int j = 0; j < fieldList.size(); j++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(j);
				if(field.getSystype() == 1){//设置SYS字段
					fieldNames2.append(",").append(field.getName());
					values2.append(",");
					if (field.getDataType() == 8 && !field.getValue().equals(""))
						values2.append("to_date('" + sqlValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
					else{
						String vvv = field.getValue();
						//如果是部门字段为空，则赋值为0
						if("departmentid".equals(field.getName()) && "".equals(vvv)){
							values2.append("'value'".replace("value", "0"));
						}else if("projectid".equals(field.getName()) && "".equals(vvv)){
							values2.append("'value'".replace("value", "0"));
						}else if("actualfinishdate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("actualstartdate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("actualworktime".equals(field.getName()) && "".equals(vvv)){
							values2.append("0");
						}else if("closedate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("opendate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("planfinishdate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("planstartdate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("completepercent".equals(field.getName()) && "".equals(vvv)){
							values2.append("0");
						}else if("planworktime".equals(field.getName()) && "".equals(vvv)){
							values2.append("0");
						}else if("reqfinishdate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("reqstartdate".equals(field.getName()) && "".equals(vvv)){
							values2.append("null");
						}else if("reqworktime".equals(field.getName()) && "".equals(vvv)){
							values2.append("0");
						}else{
							values2.append("'value'".replace("value", sqlValue(field.getValue())));
						}
					}
				}else{//设置个性化字段
					fieldNames.append(",").append(field.getName());
					values.append(",");
					if (field.getDataType() == 8 && !field.getValue().equals("")){
						values.append(DateUtil.convertDate(field.getValue()));
					}else if(field.getDataType() == 30){/** 针对新增加的编辑器值，处理成clob数据 */
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()) ,
								 field.getName(), " where itemid = "+newId,
								 field.getValue() , map);
						values.append(UeditorUtil.getInsertFun(Environment.getInstance()
			    				.getParameter("jdbc.dbtype").getValue()));
					}else{
						values.append("'value'".replace("value", sqlValue(field.getValue())));
					}
				}
			}
			String workitemsql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] " +
					"(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])" +
					" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";
			// 必有项：entityid,id,delflag,creator,createdate,code,modifyperson,modifydate,owner
			Date curDate = new Date();
			workitemsql = workitemsql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			/* 新增时，将多实例表Id赋值id字段 */
			workitemsql = workitemsql.replace("[entityid]", String.valueOf(vo.getEntityID()))
									 .replace("[id]", String.valueOf(newId))
									 .replace("[creator]", String.valueOf(userId))
									 .replace("[createdate]", DateUtil.convertDate(curDate))
									 .replace("[modifyperson]", String.valueOf(userId))
									 .replace("[modifydate]", DateUtil.convertDate(curDate));

			String code = CodeUtils.newCode(dbm, vo.getEntityID(), newId, vo);

			workitemsql = workitemsql.replace("[code]", "'"+code+"'");
			
			if(vo.getOwner().equals("")){
				// 默认的拥有人为新增的人员
				workitemsql = workitemsql.replace("[owner]", "'"+String.valueOf(userId)+"'");
			}else if(vo.getOwner().equals("0")){
				workitemsql = workitemsql.replace("[owner]", "'"+String.valueOf(userId)+"'");
			}else{
				workitemsql = workitemsql.replace("[owner]", "'"+sqlValue(String.valueOf(vo.getOwner()))+"'");
			}

			//未指定分配人时，自动将新增人作为分配人，并赋值分配日期
			if(vo.getAssignto().equals("")){
				workitemsql = workitemsql.replace("[assignto]", "'"+String.valueOf(userId)+"'")
										 .replace("[assigndate]", DateUtil.convertDate(curDate));
			}else if(vo.getAssignto().equals("0")){
				workitemsql = workitemsql.replace("[assignto]", "'0'")
										 .replace("[assigndate]", "''");
			}else{
				workitemsql = workitemsql.replace("[assignto]", "'"+sqlValue(String.valueOf(vo.getAssignto()))+"'")
										 .replace("[assigndate]", DateUtil.convertDate(curDate));
			}
			
			if(vo.getObjtype().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "''").replace("[objstat]", "''");
			}else if(vo.getObjstat().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "'"+sqlValue(String.valueOf(vo.getObjtype()))+"'");
				workitemsql = workitemsql.replace("[objstat]", "'"+sqlValue(String.valueOf(getStatByType(vo.getEntityID(),vo.getObjtype())))+"'");
			}else{
				workitemsql = workitemsql.replace("[objtype]", "'"+sqlValue(String.valueOf(vo.getObjtype()))+"'");
				workitemsql = workitemsql.replace("[objstat]", "'"+sqlValue(String.valueOf(vo.getObjstat()))+"'");
			}
			workitemsql = workitemsql.replace("[fieldName]", fieldNames2.toString()).replace("[values]", values2.toString());
			
			String workItemFieldSQL = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";

			workItemFieldSQL = workItemFieldSQL.replace("[xxx]", String.valueOf(vo.getEntityID()));
			workItemFieldSQL = workItemFieldSQL.replace("[id]", String.valueOf(newId))
											   .replace("[fieldName]", fieldNames.toString())
											   .replace("[values]", values.toString());
			
			//添加处理人信息,此处处理前添加可通过sql批量执行
			vo.setWorkItemID((int)newId);
			List remarklist = addWorkItemRemark(vo);	//添加工作履历
			list.addAll(remarklist);
			
			//当前处理人
			ArrayList statUser = vo.getStatUser();
			for (int j = 0; j < statUser.size(); j++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUser.get(j);
				String statSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statSQL += vo.getEntityID() + ",";
				statSQL += newId + ",";
				statSQL += statUserVO.getStatID() + ",";
				statSQL += statUserVO.getUserID() + ")";
				list.add(statSQL);
				log.info("添加工作项预设处理人[sql]：" + statSQL);
			}
			
			log.info("添加工作项系统信息[sql]：" + workitemsql);
			log.info("添加工作项自定义信息[sql]：" + workItemFieldSQL);
			list.add(workitemsql);
			list.add(workItemFieldSQL);
			
			// 添加状态记录 workitem_x_stat
			StringBuffer statInsert = new StringBuffer();
			statInsert.append("insert into workitem_").append(vo.getEntityID()).append("_stat").append("(itemid, objstat, startdate, finishdate) values(");
			statInsert.append(newId).append(",").append(getStatByType(vo.getEntityID(),vo.getObjtype()));
			statInsert.append(",").append(DateUtil.convertDate(curDate)).append(",null)");
			list.add(statInsert.toString());

			//添加附件
			FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm,"1");
			List  fileSQLList = fileUploadDAO.getAddFileListSQL(fileList, vo.getEntityID()+"", newId+"");
			list.addAll(fileSQLList);
			
			dbm.executeBatch(list);
			
			//2、添加新工作信息
			NewWorkDAO newDAO = new NewWorkDAO();
			newDAO.addUserForWorkItemNewWork(vo.getEntityID()+"", newId+"", dbm,userId+"");
			
			//Clob字段的update处理
    		dbm.updateClob4Oracle(map);
		} catch (Exception dtoe) {
			dtoe.printStackTrace();
			log.fatal(dtoe.getMessage());
			throw dtoe;
		}
		// 返回itemid的值
		return (int)newId;
	}
	// 用于添加对象，额外添加工作历程信息,统一，同时加快处理速度
	public int addWorkItem2(WorkItemFormVO vo, int userId, List fileList) throws Exception {
		// 返回值以int形式返回，批量处理，否则，需要连接多次，比较慢.
		List list = new ArrayList();
		//加入EditorClob
		HashMap map = new HashMap();
		long newId = 0;
		try {
			WorkitemConfiguration dtoe = new WorkitemConfiguration();
			dtoe.getWorkitem(vo.getEntityID());	//根据模块ID获得对象配置
			StringBuffer fieldNames = new StringBuffer();			//自定义字段
			StringBuffer fieldNames2 = new StringBuffer();			//系统字段
			StringBuffer values = new StringBuffer();				//自定义值
			StringBuffer values2 = new StringBuffer();				//系统值
			List roleSqlList = new ArrayList();

			List fieldList = vo.getFieldList();	//获取页面的VO对象集合
			UIDGenerator id = new UIDGenerator();	//数据库中获取ID生成对象
			newId = id.getNewID(dbm, "workitemid");	//生成共有属性存储表中ID
			Date curDate = new Date();

			for (int j = 0; j < fieldList.size(); j++) {	//遍历工作项工作信息字段
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(j);
				if(field.getSystype() == 1){//将属性值进行SQL写入操作
					if(field.getName().startsWith("roleID")){
						/** 添加矩阵权限 */
						String tmpEntityID = field.getName().substring(6, field.getName().length());
						String userID = field.getValue();
						if (userID != null && userID.trim().length()!= 0 ){
							String tmpSql = "insert into " + EntityUtils.getTableName(vo.getEntityID()) + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) ";
							tmpSql += " values ('"+sqlValue(tmpEntityID)+"','1','"+newId+"','"+sqlValue(field.getValue())+"','"+String.valueOf(userId)+"',"+ DateUtil.convertDate(curDate)+")";
							roleSqlList.add(tmpSql);							
						}
					}else{
						fieldNames2.append(",").append(field.getName());
						values2.append(",");
						if (field.getDataType() == 8 && !field.getValue().equals(""))
							values2.append("to_date('" + sqlValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
						else{
							String vvv = field.getValue();
							//如果是部门字段为空，则赋值为0
							if("departmentid".equals(field.getName()) && "".equals(vvv)){
								values2.append("'value'".replace("value", "0"));
							}else if("projectid".equals(field.getName()) && "".equals(vvv)){
								values2.append("'value'".replace("value", "0"));
							}else if("actualfinishdate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("actualstartdate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("actualworktime".equals(field.getName()) && "".equals(vvv)){
								values2.append("0");
							}else if("closedate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("opendate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("planfinishdate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("planstartdate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("completepercent".equals(field.getName()) && "".equals(vvv)){
								values2.append("0");
							}else if("planworktime".equals(field.getName()) && "".equals(vvv)){
								values2.append("0");
							}else if("reqfinishdate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("reqstartdate".equals(field.getName()) && "".equals(vvv)){
								values2.append("null");
							}else if("reqworktime".equals(field.getName()) && "".equals(vvv)){
								values2.append("0");
							}else{
								values2.append("'value'".replace("value", sqlValue(field.getValue())));
							}
						}
					}
				}else{
					fieldNames.append(",").append(field.getName());
					values.append(",");
					if (field.getDataType() == 8 && !field.getValue().equals("")){
						values.append(DateUtil.convertDate(field.getValue()));
					}else if(field.getDataType() == 30){/** 针对新增加的编辑器值，处理成clob数据 */
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()) ,
								 field.getName(), " where itemid = "+newId,
								 field.getValue() , map);
						values.append(UeditorUtil.getInsertFun(Environment.getInstance()
			    				.getParameter("jdbc.dbtype").getValue()));
					}else{
						values.append("'value'".replace("value", sqlValue(field.getValue())));
					}
				}
			}
			// 必有项：entityid,id,delflag,creator,createdate,code,modifyperson,modifydate,owner
			String workitemsql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] " +
								 "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName])" +
								 " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])";
			workitemsql = workitemsql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			/* 新增时，将多实例表Id赋值id字段 */
			workitemsql = workitemsql.replace("[entityid]", String.valueOf(vo.getEntityID()))
									 .replace("[id]", String.valueOf(newId))
									 .replace("[creator]", String.valueOf(userId))
									 .replace("[createdate]", DateUtil.convertDate(curDate))
									 .replace("[modifyperson]", String.valueOf(userId))
									 .replace("[modifydate]", DateUtil.convertDate(curDate));

			String code = CodeUtils.newCode(dbm, vo.getEntityID(), newId, vo);

			workitemsql = workitemsql.replace("[code]", "'" + code + "'");
			
			if(vo.getOwner().equals("")){
				// 默认的拥有人为新增的人员
				workitemsql = workitemsql.replace("[owner]", "'" + String.valueOf(userId) + "'");
			}else if(vo.getOwner().equals("0")){
				workitemsql = workitemsql.replace("[owner]", "'" + String.valueOf(userId) + "'");
			}else{
				workitemsql = workitemsql.replace("[owner]", "'" + sqlValue(String.valueOf(vo.getOwner())) + "'");
			}

			if(vo.getObjtype().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "''")
										 .replace("[objstat]", "''");
			}else if(vo.getObjstat().equals("")){
				workitemsql = workitemsql.replace("[objtype]", "'" + sqlValue(String.valueOf(vo.getObjtype())) + "'");
				workitemsql = workitemsql.replace("[objstat]", "'" + sqlValue(String.valueOf(getStatByType(vo.getEntityID(),vo.getObjtype()))) + "'");
			}else{
				workitemsql = workitemsql.replace("[objtype]", "'" + sqlValue(String.valueOf(vo.getObjtype())) + "'")
										 .replace("[objstat]", "'" + sqlValue(String.valueOf(vo.getObjstat())) + "'");
			}
			workitemsql = workitemsql.replace("[fieldName]", fieldNames2.toString())
									 .replace("[values]", values2.toString());
			StringBuffer workItemFieldSQL = new StringBuffer();
			workItemFieldSQL.append("INSERT INTO " ).append(EntityUtils.getTableNameHeader(vo.getEntityID()))
			.append("_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])");
			String fieldSQL = workItemFieldSQL.toString().replace("[xxx]", String.valueOf(vo.getEntityID()))
											   .replace("[id]", String.valueOf(newId))
											   .replace("[fieldName]", fieldNames.toString())
											   .replace("[values]", values.toString());
			
			//添加处理人信息,此处处理前添加可通过sql批量执行
			vo.setWorkItemID((int)newId);
			List remarklist = addWorkItemRemark(vo);	//添加工作履历
			list.addAll(remarklist);
			
			//当前处理人
			ArrayList statUser = vo.getStatUser();
			for (int j = 0; j < statUser.size(); j++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUser.get(j);
				String statSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statSQL += vo.getEntityID() + ",";
				statSQL += newId + ",";
				statSQL += statUserVO.getStatID() + ",";
				statSQL += statUserVO.getUserID() + ")";
				list.add(statSQL);
				log.info("添加工作项预设处理人[sql]：" + statSQL);
			}
			log.info("添加工作项系统信息[sql]：" + workitemsql);
			log.info("添加工作项自定义信息[sql]：" + fieldSQL);
			list.add(workitemsql);
			list.add(fieldSQL);
			//添加矩阵权限
			for(int i = 0; i < roleSqlList.size(); i++){
				list.add(roleSqlList.get(i));
			}
			
			//添加附件
			FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm,"1");
			List  fileSQLList = fileUploadDAO.getAddFileListSQL(fileList, vo.getEntityID()+"", newId+"");
			list.addAll(fileSQLList);
			dbm.executeBatch(list);
			//2、添加新工作信息
			NewWorkDAO newDAO = new NewWorkDAO();
			newDAO.addUserForSimpleObjNewWork(vo.getEntityID()+"", newId+"", dbm,userId+"");
			//CLOB字段的update处理
    		dbm.updateClob4Oracle(map);
		} catch (Exception dtoe) {
			dtoe.printStackTrace();
			log.fatal(dtoe.getMessage());
			throw dtoe;
		}
		//返回itemid的值
		return (int)newId;
	}

	// 转义SQL字符串常量中的单引号
	private static String sqlValue(String value) {
		return value.replace("'", "''");
	}
}
