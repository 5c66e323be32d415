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
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.vo.GetSequencekey;
import com.galnevia.process.system.newplan.vo.SeqVO;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WorkItemDAO {
	
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;

	/**
	 * 新增工作项
	 * @param vo 要保存的信息的封装
	 * @param userId 当前用户id
	 * @param fileDetailList 附件列表
	 * @return 新增工作项的id
	 * @throws Exception
	 */
	public int addWorkItem(WorkItemFormVO vo, int userId, List fileDetailList) throws Exception{
		List sqlList = new ArrayList();
		HashMap richTextMap = new  HashMap();
		long workItemID = 0;
		try{
			WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
			//获取工作项配置信息
			workitemConfig.getWorkitem(vo.getEntityID());
			//sql语句，fieldname是系统字段list，value是系统字段的值list；fieldname1是自定义字段list，value1是自定义字段的值list
			StringBuffer fieldname = new StringBuffer();//系统字段
			StringBuffer value = new StringBuffer();//系统中的数据
			StringBuffer fieldname1 = new StringBuffer();//自定义字段
			StringBuffer value1 = new StringBuffer();//自定义数据
			List WIFList = vo.getFieldList();
			workItemID = new UIDGenerator().getNewID(dbm, "phaseid");//生成新的工作项id
			String[] parent = null;
			NewPlanWorkitemConfigDao dao = new NewPlanWorkitemConfigDao(dbm);
			NewPlanWorkiteminfoVo workvo = dao.getworkiteminfo(vo.getEntityID());
			//循环存放sql语句所需数据
			for(int i = 0; i < WIFList.size(); i++){
				WorkItemFieldVO fieldVO = (WorkItemFieldVO)WIFList.get(i);
				//如果字段是系统字段
				if(fieldVO.getSystype() == 1){
					fieldname.append(",");
					fieldname.append(fieldVO.getName());
					value.append(",");
					//如果字段是datetime类型，且数据不为空
					if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
						value.append("to_date('"+fieldVO.getValue()+"','yyyy-MM-dd HH24:mi:ss')");
					}
					//字段不为datetime类型或者为空
					else{
						String fieldvalue_temp=fieldVO.getValue();
						//如果字段为部门，且数据为空
						if("departmentid".equals(fieldVO.getName()) && "".equals(fieldvalue_temp)){
							value.append("'value'".replace("value", "0"));
						}
						//如果字段为项目，且数据为空
						else if("projectid".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("'value'".replace("value", "0"));
						}
						//如果字段为实际结束，且数据为空
						else if("actualfinishdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为实际开始，且数据为空
						else if("actualstartdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为实际工时，且数据为空
						else if("actualworktime".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为关闭日期，且数据为空
						else if("closedate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为开启日期，且数据为空
						else if("opendate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为计划结束，且数据为空
						else if("planfinishdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为计划开始，且数据为空
						else if("planstartdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为完成百分比，且数据为空
						else if("completepercent".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为计划工时，且数据为空
						else if("planworktime".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为要求结束，且数据为空
						else if("reqfinishdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为要求开始，且数据为空
						else if("reqstartdate".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("null");
						}
						//如果字段为要求工时，且数据为空
						else if("reqworktime".equals(fieldVO.getName())&&"".equals(fieldvalue_temp)){
							value.append("0");
						}
						//如果字段为关联工作项
						else if("parent".equals(fieldVO.getName())){
							String[] temp = fieldvalue_temp.split("##");
							if("".equals(fieldvalue_temp) || temp.length == 0){
								value.append("null");
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								value.append("null");
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								value.append("null");
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								value.append("null");							
							}else{
							parent = temp;
							//如果工作项挂接方式为未使用
							if(workvo.getUsable() == 0){
								value.append("null");
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								value.append(temp[0]);
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								value.append("null");
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								value.append("null");							
								fieldname.append(",");
								fieldname.append("sequencekey");
								value.append(",");
								value.append("null");
							}
							//如果工作项关联方式为挂接于同一项目中的其他工作项
							else if(workvo.getTop() ==1){
								value.append("null");
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								value.append(temp[0]);
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								//如果长度大于两个
								if(temp.length > 2){
									value.append(temp[2]);
								}
								//如果不大于两个
								else{
									value.append("null");
								}
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								//如果长度大于两个
								if(temp.length > 2){
									value.append(temp[2]);
								}
								//如果不大于两个
								else{
									value.append("null");
								}
							}
							//如果工作项关联方式挂接于同一项目中的工作项
							else if(workvo.getTop() ==0){
								value.append(workvo.getBeforeid());
								fieldname.append(",");
								fieldname.append("projectid");
								value.append(",");
								if(temp[0].equals("")){
									value.append("null");
								}else{
									value.append(temp[0]);
								}
								fieldname.append(",");
								fieldname.append("phaseid");
								value.append(",");
								value.append("null");										
								fieldname.append(",");
								fieldname.append("parentworkitemid");
								value.append(",");
								//如果长度大于五个
								if(temp.length > 5){
									value.append(temp[5]);
								}
								//如果长度不大于五个
								else{
									value.append("null");
								}
								
							}
						}
							
						}
						//字段不为部门，项目，实际结束，实际开始，实际工时，关闭日期，开启日期’，计划结束，
						//计划开始，完成百分比，计划工时，要求结束，要求开始，要求工时，关联工作项且数据不为空时
						else{
							value.append("'value'".replace("value", fieldVO.getValue()));
						}
					}
				//工作项是自定义字段
				}else{
					fieldname1.append(",");
					fieldname1.append(fieldVO.getName());
					value1.append(",");
					//工作项是datetime类型
					if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
						value1.append(DateUtil.convertDate(fieldVO.getValue()));
					}
					//工作项是富文本类型
					else if(fieldVO.getDataType()==30){
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),fieldVO.getName()," where itemid = "+workItemID,fieldVO.getValue(),richTextMap);
						value1.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					}
				//工作项是普通类型
					else{
						value1.append("'value'".replace("value", fieldVO.getValue()));
					}
				}
			}
			//编写将工作项系统字段插入工作项表的相关语句
			String sql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +"_[xxx] " +
			"(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])" +
			" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";
			Date date = new Date();
			sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID()))
			.replace("[entityid]", String.valueOf(vo.getEntityID()))
			.replace("[id]", String.valueOf(workItemID))
			.replace("[creator]", String.valueOf(userId))
			.replace("[createdate]", DateUtil.convertDate(date))
			.replace("[modifyperson]", String.valueOf(userId))
			.replace("[modifydate]", DateUtil.convertDate(date));
			//获取自动编码
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), workItemID, vo);
			sql = sql.replace("[code]", "'"+code+"'");
			//判断负责人
			if (vo.getOwner().equals("")) {
				sql = sql.replace("[owner]", "'"+userId+"'");
			} else if (vo.getOwner().equals("0")) {
				sql = sql.replace("[owner]", "'"+userId+"'");
			} else {
				sql = sql.replace("[owner]", "'"+vo.getOwner()+"'");
			}
			//判断责任人
			if (vo.getAssignto().equals("")) {
				sql = sql.replace("[assignto]", "'"+userId+"'")
				.replace("[assigndate]", DateUtil.convertDate(date));
			} else if (vo.getAssignto().equals("0")) {
				sql = sql.replace("[assignto]", "'0'")
				.replace("[assigndate]", "''");
			} else {
				sql = sql.replace("[assignto]", "'"+vo.getAssignto()+"'")
				.replace("[assigndate]", DateUtil.convertDate(date));
			}
			//判断工作项类型
			if (vo.getObjtype().equals("")) {
				sql = sql.replace("[objtype]", "''")
				.replace("[objstat]", "''");
			} else if (vo.getObjstat().equals("")) {
				sql = sql.replace("[objtype]", "'"+vo.getObjtype()+"'")
				.replace("[objstat]", "'"+getStatByType(vo.getEntityID(), vo.getObjtype())+"'");
			} else {
				sql = sql.replace("[objtype]", "'"+vo.getObjtype()+"'")
				.replace("[objstat]", "'"+vo.getObjstat()+"'");
			}
			sql = sql.replace("[fieldName]", fieldname.toString()).replace("[values]", value.toString());
			//编写插入自定义字段的sql语句
			String itemfieldSQL = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +"_[xxx]_field " +
			"(itemid [fieldName]) VALUES ([id] [values])";
			itemfieldSQL = itemfieldSQL.replace("[xxx]", String.valueOf(vo.getEntityID()))
			.replace("[id]", String.valueOf(workItemID))
			.replace("[fieldName]", fieldname1.toString())
			.replace("[values]", value1.toString());
			//将工作项id放到vo中的workitemid属性
			vo.setWorkItemID((int)workItemID);
			//将工作项备注的sql语句添加到sql列表中
			sqlList.addAll(this.addWorkItemRemark(vo));
			//获取工作项预设处理人列表
			ArrayList userList = vo.getStatUser();
			//遍历工作项预设处理人列表获取它的信息
			for (int i=0;i<userList.size();i++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO)userList.get(i);
				//编写workitem_stat_user的sql语句
				String statUserSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statUserSql += vo.getEntityID() + ",";
				statUserSql += workItemID + ",";
				statUserSql += statUserVO.getStatID() + ",";
				statUserSql += statUserVO.getUserID() + ")";
				sqlList.add(statUserSql);
				log.info("添加工作项预设处理人[sql]：" + statUserSql);
			}
			log.info("添加工作项系统信息[sql]：" + sql);
			log.info("添加工作项自定义信息[sql]：" + itemfieldSQL);
			sqlList.add(sql);
			sqlList.add(itemfieldSQL);
			//编写插入工作项状态的sql语句
			StringBuffer stb = new StringBuffer();
			stb.append("insert into phaseworkitem_").append(vo.getEntityID()).append("_stat(itemid, objstat, startdate, finishdate) values(");
			stb.append(workItemID).append(",").append(getStatByType(vo.getEntityID(), vo.getObjtype()));
			stb.append(",").append(DateUtil.convertDate(date)).append(",").append("null").append(")");
			sqlList.add(stb.toString());
			sqlList.addAll(new FileUploadDAO(dbm,"1").getAddFileListSQL(fileDetailList, vo.getEntityID()+"", workItemID+""));
			dbm.executeBatch(sqlList);
			
			if (parent!=null && parent.length>0) {
		
					
					GetSequencekey sequencecls=new GetSequencekey(dbm);
					SeqVO seqvo=new SeqVO();
					if ( parent.length>0) {
						seqvo.setProjectid(parent[0]);
					}else{
						seqvo.setProjectid("");
					}
					if ( parent.length>2) {
						seqvo.setPhaseid(parent[2]);
					}else{
						seqvo.setPhaseid("");
					}
					
					
					seqvo.setRecodeentityid(workvo.getBeforeid());
					if ( parent.length>5) {
							seqvo.setRecodeid(parent[5]);
					}else{
						seqvo.setRecodeid("");
					}
					seqvo.setWorkitemid(workItemID+"");
					String sequencekey=sequencecls.getNewSequencekey(seqvo);
					
					
					String addwidsq="update "+EntityUtils.getTableNameHeader(vo.getEntityID())+"_"+vo.getEntityID()+" set sequencekey='"+sequencekey+"'"+" where id ="+workItemID ;
					dbm.update(addwidsq);
					
				}
			
			if (parent==null || (parent.length<=2) ) {
				String addwidsq="update "+EntityUtils.getTableNameHeader(vo.getEntityID())+"_"+vo.getEntityID()+" set sequencekey='1000'"+" where id ="+workItemID ;
				
					dbm.update(addwidsq);
			}		
			NewWorkDAO  newwork=new NewWorkDAO();
			newwork.addUserForWorkItemNewWork( vo.getEntityID()+"",  workItemID+"",  dbm,  userId+"");
			
			dbm.updateClob4Oracle(richTextMap);
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return (int)workItemID;
	}

	
	public void updateWorkDay(DBManager dbm, String entityId, String itemId) throws SQLException,Exception{
		PhaseManageDAO ppDao=new PhaseManageDAO();
		Hashtable table = dbm.executeQueryHashtable("SELECT * FROM phaseworkitem_"+entityId+"  WHERE ID="+itemId);
		//查找项目
		String projectid = (String)table.get("PROJECTID");
		if("".equals(projectid)){
			projectid="0";
		}
		String reqenddate = (String)table.get("REQFINISHDATE");
		String reqstartdate = (String)table.get("REQSTARTDATE");
		String forecastenddate = (String)table.get("PLANFINISHDATE");
		String forecaststartdate = (String)table.get("PLANSTARTDATE");
		String actualenddate = (String)table.get("ACTUALFINISHDATE");
		String actualstartdate = (String)table.get("ACTUALSTARTDATE");
		int reqwork=ppDao.getWorkDays(dbm, reqstartdate, reqenddate, projectid);
		int planwork=ppDao.getWorkDays(dbm, forecaststartdate, forecastenddate, projectid);
		int actualwork=ppDao.getWorkDays(dbm, actualstartdate, actualenddate, projectid);
		String sql="update phaseworkitem_"+entityId+" set planworkday="+reqwork+",forecastworkday="+planwork+",actualworkday="+actualwork+" where id="+itemId;
		dbm.update(sql);
		
	}
}
