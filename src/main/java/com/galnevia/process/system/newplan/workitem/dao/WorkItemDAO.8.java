package com.galnevia.process.system.newplan.workitem.dao;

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
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	
	private DBManager dbm;
	
	/**
	 * 同样新增也需要预设处理人(正式)
	 * @param vo 工作项表单
	 * @param creater 创建人
	 * @param fileEntity 附件
	 * @return 新工作项ID
	 * @throws Exception 
	 */
	public int addWorkItem2(WorkItemFormVO vo, int creater, List fileEntity) throws Exception {
		//加入批量方式
		List lisSql = new ArrayList();
		HashMap hashmap = new HashMap();
		long newID = 0l;

		try {
			// 读取工作项配置
			new WorkitemConfiguration().getWorkitem(vo.getEntityID());
			// 系统更新执行STRING
			StringBuffer sbCName = new StringBuffer(); // 列字段名
			StringBuffer sbSName = new StringBuffer(); // 列字段名
			StringBuffer sbCValue = new StringBuffer(); // 字段数据
			StringBuffer sbSValue = new StringBuffer(); // 字段数据
			// 添加权限角色
			List lisAccess = new ArrayList();
			// 获取字段
			List fieldList = vo.getFieldList();
			// 获取ID
			newID = new UIDGenerator().getNewID(dbm, "workitemid");
			// 获取日期
			Date sysdate = new Date();
			// 更新主表数据
			for (int i = 0; i < fieldList.size(); i++) {
				// 获取字段
				WorkItemFieldVO workItemFieldVO = (WorkItemFieldVO) fieldList.get(i);
				if (workItemFieldVO.getSystype() == 1) {
					// 添加角色权限
					if (workItemFieldVO.getName().startsWith("roleID")) {
						// 角色ID
						String roleID = workItemFieldVO.getName().substring(6, workItemFieldVO.getName().length());
						if (workItemFieldVO.getValue() == null || workItemFieldVO.getValue().trim().length() == 0)
							continue;
						String sql = "insert into " + EntityUtils.getTableName(vo.getEntityID())
								+ "_access (roleid,accesstype,id,userid,modifyperson,modifydate) " + " values ('" + roleID
								+ "','1','" + newID + "','" + workItemFieldVO.getValue() + "','"
								+ String.valueOf(creater) + "'," + DateUtil.convertDate(sysdate) + ")";
						lisAccess.add(sql);
					} else {
						// 系统字段
						sbSName.append(",").append(workItemFieldVO.getName());
						sbSValue.append(",");

						if (workItemFieldVO.getDataType() == 8 && !workItemFieldVO.getValue().equals("")) {
							sbSValue.append("to_date('"+workItemFieldVO.getValue()+"','yyyy-MM-dd HH24:mi:ss')");
						} else {
							String value = workItemFieldVO.getValue();
							//需要根据情况走默认值
							if("departmentid".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("'value'".replace("value", "0"));
							} else if("projectid".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("'value'".replace("value", "0"));
							} else if("actualfinishdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("actualstartdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("actualworktime".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							} else if("closedate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("opendate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("planfinishdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("planstartdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("completepercent".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							} else if("planworktime".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							} else if("reqfinishdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("reqstartdate".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("null");
							} else if("reqworktime".equals(workItemFieldVO.getName()) && "".equals(value)){
								sbSValue.append("0");
							}else {
								//非日期类型的属性走默认类型
								sbSValue.append("'value'".replace("value", workItemFieldVO.getValue()));
							}
						}

					}
				} else {// 自定义字段
					sbCName.append(",").append(workItemFieldVO.getName());
					sbCValue.append(",");

					if (workItemFieldVO.getDataType() == 8 && !workItemFieldVO.getValue().equals("")) {
						sbCValue.append(DateUtil.convertDate(workItemFieldVO.getValue()));
					} else if(workItemFieldVO.getDataType() == 30){//自定义字段富文本
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID())
								, workItemFieldVO.getName(), " where itemid = "+newID, workItemFieldVO.getValue(), hashmap);
						sbCValue.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
						
					} else {
						sbCValue.append("'value'".replace("value", workItemFieldVO.getValue()));
					}
				}
			}

			String template = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx] (entityid,id,code,delflag,creator,createdate,"
					+ "modifyperson,modifydate,owner,objtype,objstat [fieldName]) VALUES ([entityid],[id],[code],"
					+ "0,[creator],[createdate],[modifyperson]," + "[modifydate],[owner],[objtype],[objstat] [values])";
			template = template.replace("[xxx]", String.valueOf(vo.getEntityID()));
			template = template.replace("[entityid]", String.valueOf(vo.getEntityID()));
			template = template.replace("[id]", String.valueOf(newID));
			template = template.replace("[creator]", String.valueOf(creater));
			template = template.replace("[createdate]", DateUtil.convertDate(sysdate));
			template = template.replace("[modifyperson]", String.valueOf(creater));
			template = template.replace("[modifydate]", DateUtil.convertDate(sysdate));
			//生成新编号
			String code = CodeUtils.newCode(this.dbm, vo.getEntityID(), newID, vo);
			
			template = template.replace("[code]", "'"+code+"'");
			//判断处理人
			if (vo.getOwner().equals("")) {
				template = template.replace("[owner]", "'" + creater + "'");
			} else if (vo.getOwner().equals("0")) {
				//owner为0时，自动设置为创建人
				template = template.replace("[owner]", "'" + creater + "'");
			} else {
				template = template.replace("[owner]", "'" + vo.getOwner() + "'");
			}
			if(vo.getObjtype().equals("")){
				template = template.replace("[objtype]", "''").replace("[objstat]", "''");
			}else{
				//有指定的流程时，就需要流程初始化字段值
				if(vo.getObjstat().equals("")){
					template = template.replace("[objtype]", "'" + vo.getObjtype() + "'").replace(
							"[objstat]", "'" + this.getStatByType(vo.getEntityID(),vo.getObjtype()) + "'");
				}else{
					template = template.replace("[objtype]", "'" + vo.getObjtype() + "'").replace(
							"[objstat]", "'" + vo.getObjstat() + "'");
				}
			}
			String systemSql = template.replace("[fieldName]", sbSName.toString()).replace("[values]", sbSValue.toString());
			template = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";
			template = template.replace("[xxx]", String.valueOf(vo.getEntityID()));
			template = template.replace("[id]", String.valueOf(newID));
			String fieldSql = template.replace("[fieldName]", sbCName.toString()).replace("[values]", sbCValue.toString());

			// workID赋值在addWorkItemRemark之前
			vo.setWorkItemID((int) newID);
			// 更新备注
			lisSql.addAll(this.addWorkItemRemark(vo));

			//为工作项预设处理人
			ArrayList statUser = vo.getStatUser();
			for(int i = 0; i < statUser.size(); i++){
				WorkItemStatUserVO user = (WorkItemStatUserVO)statUser.get(i);
				String sql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values ("+vo.getEntityID()+",";
				sql = sql+newID+",";
				sql = sql+user.getStatID()+",";
				sql = sql+user.getUserID()+")";
				lisSql.add(sql);
				log.info("添加工作项预设处理人[sql]："+sql);
			}
			
			log.info("添加工作项系统信息[sql]："+systemSql);
			log.info("添加工作项自定义信息[sql]："+fieldSql);
			// 添加SQL执行语句
			lisSql.add(systemSql);
			lisSql.add(fieldSql);
			for (int i = 0; i < lisAccess.size(); i++) {
				lisSql.add(lisAccess.get(i));
			}
			
			//添加附件
			FileUploadDAO fudo = new FileUploadDAO(dbm,"1");
			List addatt = fudo.getAddFileListSQL(fileEntity, vo.getEntityID()+"", newID+"");
			lisSql.addAll(addatt);
			//执行更新操作
			dbm.executeBatch(lisSql);
			
			//处理人加入关联表中
			NewWorkDAO dao = new NewWorkDAO();
			dao.addUserForSimpleObjNewWork(vo.getEntityID()+"",newID+"",dbm,creater+"");
			
			//自定义字段富文本字段处理，用CLOB字段方式进行处理
			dbm.updateClob4Oracle(hashmap);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} 
		return (int) newID;
	}
    
}
