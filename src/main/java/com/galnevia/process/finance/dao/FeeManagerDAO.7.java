package com.galnevia.process.finance.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 工作项数据交互对象
 */
public class FeeManagerDAO {

	private ILogger log = LoggerManager.getInstance().create(FeeManagerDAO.class.getName());
	
	private DBManager dbm;
	
	/** 附件列表允许的排序列 */
	private static final String[] FILE_SORT_COLUMNS = {"fileinfoid", "originalfilename", "remark", "uploadtime", "uploaduser", "filesize", "parentpath"};
	
	/**
	 * 转义字符串常量中的单引号
	 */
	private static String quoteValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 取得附件列表的排序列，不在允许范围内时返回null
	 */
	private static String fileSortColumn(String column) {
		String name = column.trim();
		for (int i = 0; i < FILE_SORT_COLUMNS.length; i++) {
			if (FILE_SORT_COLUMNS[i].equalsIgnoreCase(name)) {
				return FILE_SORT_COLUMNS[i];
			}
		}
		return null;
	}
	
	/**
	 * 取得附件列表的排序方向
	 */
	private static String fileSortSequence(String sequence) {
		if (sequence != null) {
			if ("desc".equalsIgnoreCase(sequence.trim())) {
				return "desc";
			}
			if ("asc".equalsIgnoreCase(sequence.trim())) {
				return "asc";
			}
		}
		return "";
	}
	
	public void uptWorkItem(WorkItemFormVO workItem, int userID, List fileInfos) throws Exception {
		List sqlList = new ArrayList();
		List accessSqlList = new ArrayList();
		HashMap hm = new HashMap();

		try {
			//拼接更新SQL		
			StringBuffer sysInfoBuf = new StringBuffer();
			StringBuffer fieldBuf = new StringBuffer();
			List fieldList = workItem.getFieldList();
			Date nowDate = new Date();
			String roleIDComp = "";
			String accessLevel = "";
			String updateSqlTemplate = "[fieldName] = '[fieldValue]'";
			for (int j = 0; j < fieldList.size(); j++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(j);
				//更新角色权限信息
				if(field.getSystype() == 1){
					if(field.getName().startsWith("roleID")){
						roleIDComp = field.getName().substring(6, field.getName().length());
						String roleIDValue = field.getValue();	
						accessLevel = dbm.executeQueryString("select max(accesslevel) from org_roleaccess where roleid="
								+"'"+quoteValue(roleIDComp)+"'"+" and componentid "+" in(70401,70402,70407)");
						if(roleIDValue != null && roleIDValue.trim().length() != 0){
							sqlList.add("delete from "+ getSysTableNameAccess(dbm,workItem.getEntityID())
									+" where id="+String.valueOf(workItem.getWorkItemID())+" and roleid= "+roleIDComp);
							accessSqlList.add("insert into "+getSysTableNameAccess(dbm,workItem.getEntityID())
									+" (roleid,accesstype,id,userid,modifyperson,modifydate) "
									+" values "+"('"+quoteValue(roleIDComp)+"','"+quoteValue(accessLevel)+"','"+String.valueOf(workItem.getWorkItemID())+"'"
									+",'"+quoteValue(roleIDValue)+"','"+String.valueOf(userID)+"',"
									+com.galnevia.business.utils.DateUtil.convertDate(nowDate)+")");
						}
						
					}else{
						//已有内容时objstat字段不再更新
						if(sysInfoBuf.toString().equals("")){
						}else{
							if(field.getName().equals("objstat")){
								continue;
							}else{
								sysInfoBuf.append(",");
							}
						}
						if (field.getDataType() == 8
								&& !field.getValue().equals("")) {
							sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "to_date('" + quoteValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							String filedValue = field.getValue();
							//编码项
							if ("departmentid".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("projectid".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
								//日期项
							} else if ("actualfinishdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("actualstartdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("actualworktime".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("closedate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("opendate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("planfinishdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("planstartdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("completepercent".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("planworktime".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("reqfinishdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("reqstartdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("reqworktime".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("costtype".equals(field.getName())) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", quoteValue(field.getValue())));
								sysInfoBuf.append("," + updateSqlTemplate.replace("[fieldName]", "objtype").replace("[fieldValue]", quoteValue(field.getValue())));

							} else {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", quoteValue(field.getValue())));
							}
						}
					}
				}else{
					if(fieldBuf.toString().equals("")){
					}else{
						fieldBuf.append(",");
					}
					if (field.getDataType() == 8
							&& !field.getValue().equals("")) {
						fieldBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "to_date('" + quoteValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
					} else {
						//更新类型是富文本框则拼写clob字段
						if (field.getDataType() == 30) {
							String tableName = EntityUtils.getTableFieldName(workItem.getEntityID());
							String fieldName = field.getName();
							String paramWhere = " where itemid = " + workItem.getWorkItemID();
							String fieldValue = field.getValue();
							UeditorUtil.getRichTextMap(tableName, fieldName,
									paramWhere, fieldValue, hm);

							fieldBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", 
									UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
						} else {

							fieldBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", quoteValue(field.getValue())));
							//更新类型是附件字段则查询是否已存在附件信息，若存在删除原有附件信息
							if (field.getDataType() == 95) {
								for (int i = 0; i < fileInfos.size(); i++) {
									PageFileInfoVO fileInfo = (PageFileInfoVO) fileInfos.get(i);
									if(field.getName().equals(fileInfo.getFieldName()) && "true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess())){
										String sql = "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + 
											" where entityid=" + workItem.getEntityID() + " and entityinstanceid=" + workItem.getWorkItemID() + " and fieldName='" + quoteValue(field.getName()) + "'";
										sqlList.add(sql);
										break;
									}
								}
							}
						}
					}
				}
			}		
			String headerSql = "";  
			if ((EntityUtils.isSimpleObject(workItem.getEntityID()))) {
				headerSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
				+ " SET owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],"
				+ "[values] WHERE id = '[idValue]'";
				if(workItem.getOwner().equals("")){
					headerSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
					+ " SET modifyperson = [modifyperson],modifydate = [modifydate],"
					+ "[values] WHERE id = '[idValue]'";
				}	
			} else {
				headerSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
				+ " SET modifyperson = [modifyperson],modifydate = [modifydate],"
				+ "[values] WHERE id = '[idValue]'";
			}
			if(sysInfoBuf.toString().equals("")){
			}else{
				String finalSql = headerSql.replace("[xxx]", String.valueOf(workItem.getEntityID()))
				.replace("[values]", sysInfoBuf.toString())
				.replace("[idValue]", String.valueOf(workItem.getWorkItemID()))
				.replace("[modifyperson]", String.valueOf(userID))
				.replace("[modifydate]", DateUtil.convertDate(new Date()));
				if (EntityUtils.isSimpleObject(workItem.getEntityID())) {
					finalSql = finalSql.replace("[owner]", String.valueOf(workItem
							.getOwner()));
				}
				sqlList.add(finalSql);
				log.info("更新工作项系统信息[sql]："+finalSql);
			}
			//拼接工作项自定义信息列表更新语句
			String fieldSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
			+ "_field SET [values] WHERE itemid = '[idValue]'";
			if(fieldBuf.toString().equals("")){
			}else{
				String finalSql = fieldSql.replace("[xxx]",
						String.valueOf(workItem.getEntityID())).replace("[values]",
								fieldBuf.toString()).replace("[idValue]",
										String.valueOf(workItem.getWorkItemID()));
				sqlList.add(finalSql);
				log.info("更新工作项自定义信息[sql]："+finalSql);
			}
				
			for(int i=0;i<accessSqlList.size();i++){
				sqlList.add(accessSqlList.get(i));
			}
			
			//创建和修改中的动态附件语句
			FileUploadDAO fileUpdao = new FileUploadDAO(dbm,"1");
			List sqls = fileUpdao.getAddFileListSQL(fileInfos, workItem
					.getEntityID()
					+ "", workItem.getWorkItemID() + "");
			sqlList.addAll(sqls);	
			
			dbm.executeBatch(sqlList);
			//使clob字段使用流式插入
			dbm.updateClob4Oracle(hm);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}
	}	
	
	public String addWorkItemRemark(WorkItemFormVO workItem) throws Exception {
		workItem.getRemark().setItemID(workItem.getWorkItemID());
		return addRemarkSql(workItem.getRemark(), workItem.getEntityID());
	} 
	
	/*** Modify::
	 * 更新工作项中的备注信息 
	 * @throws Exception 
	 */
	public void uptWorkItemRemark(WorkItemFormVO workItem,int userID) throws Exception 
	{
		List sqlList = new ArrayList();
		
		try {
			WorkItemRemarkVO remark = workItem.getRemark();
			
			//拼接更新SQL语句
			sqlList.add(addRemarkSql(remark, workItem.getEntityID()));					
			
			//如果备注中设置了显示人名，也更新相应的字段
			if(!remark.getUserFieldName().equals("")) {
				Date nowDate = new Date();
				
				String updateUserSql = 
					"update " + getSysTableNameHeader(dbm,workItem.getEntityID())
					+ " set modifyperson = [modifyperson],modifydate = [modifydate],assigndate = [assigndate],[fieldName] = '[fieldValue]' where id = [id]";
				updateUserSql = updateUserSql.replace("[xxx]",String.valueOf(workItem.getEntityID()))
	                                         .replace("[id]",String.valueOf(workItem.getWorkItemID()))
	                                         .replace("[fieldName]",String.valueOf(remark.getUserFieldName()))
	                                         .replace("[fieldValue]",quoteValue(String.valueOf(remark.getUserID())))
	                                         .replace("[modifyperson]",String.valueOf(userID))
	                                         .replace("[modifydate]",DateUtil.convertDate(nowDate));
				
				//更新指派人时同时更新指派日期
				String finalSql = "";
				if(remark.getUserFieldName().equals("assignto")) {
					if(remark.getUserID().equals("0")) {
						finalSql = updateUserSql.replace("[assigndate]","''");
					} else {
						finalSql = updateUserSql.replace("[assigndate]",DateUtil.convertDate(nowDate));
					}
				} else {
					finalSql = updateUserSql.replace("[assigndate]","assigndate");
				}
				sqlList.add(finalSql);
			}
			dbm.executeBatch(sqlList);
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}        
	}
	
	/**Query::
	 * 取得工作项中的备注历史记录
	 * @throws Exception 
	 */
	public String getWorkItemRemark(int entityID,int workItemID) throws Exception 
	{        
		return concatArr(getRemark(dbm,entityID,workItemID),"\n"); //使用换行符分隔每一条备注信息
	}
	
	/**Query::
	 * 取得工作项状态
	 * @throws Exception 
	 */
	public String getWorkItemStat(int entityID,int workItemID) throws Exception 
	{       
		String stat = "";
		StringBuffer sb = new StringBuffer();
		try {
			String selectSql = "select objstat from "
					+ getSysTableName(dbm,entityID) + " where id="
					+ workItemID;
			stat = dbm.executeQueryString(selectSql);
			
			return stat;
		} catch(Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sb.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	/*** Query ::
	 * 查询工作项的状态迁移列表
	 * @throws Exception
	 */
	public List getChangeStat(int entityID,int workItemID) throws Exception
	{
		List resultList = new ArrayList(0);
		VariVO vari = null;
		Vector vectorQuery = null;
		StringBuffer sb = new StringBuffer();
		Hashtable hash;
		
		sb.append("SELECT variid, variname, startstatid,arrivestatid");
		sb.append(" FROM workprocess_vari w WHERE objectid = '"+entityID+"'");
		sb.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "+getSysTableName(dbm,entityID)+" WHERE ID = '"+workItemID+"')");
		sb.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"+entityID+"'");
		sb.append(" AND classid = (SELECT objtype FROM "+getSysTableName(dbm,entityID)+" WHERE ID = '"+workItemID+"'))");
		
		try 
		{
			vectorQuery = dbm.executeQueryVector3(sb.toString());
			Iterator iterator = vectorQuery.iterator();
			while(iterator.hasNext())
			{
				hash = (Hashtable)iterator.next();
				vari = new VariVO();
				vari.setVariname(hash.get("VARINAME".toUpperCase()).toString());
				vari.setArrivestatid(Integer.parseInt(hash.get("ARRIVESTATID".toUpperCase()).toString()));
				resultList.add(vari);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}        
		
		return resultList;
	}
	
	
	/*** Query ::
	 * 根据工作项类型查询工作项的状态迁移列表
	 * @throws Exception
	 */
	public List getStatListByType(int entityID,int objTypeID) throws Exception
	{
		List resultList = new ArrayList(0);
		Vector vectorQuery = null;
		StringBuffer sb = new StringBuffer();
		Hashtable hash;
		
		sb.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sb.append(" where wtv.objectid = "+entityID+" and wtv.classid = "+objTypeID);
		sb.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		
		try 
		{
			vectorQuery = dbm.executeQueryVector3(sb.toString());
			Iterator iterator = vectorQuery.iterator();
			while(iterator.hasNext())
			{
				hash = (Hashtable)iterator.next();
				String startStat = hash.get("startstatid".toUpperCase()).toString();
				String arrivestatid = hash.get("arrivestatid".toUpperCase()).toString();
				if(!resultList.contains(startStat)) {
					resultList.add(startStat);
				}
				if(!resultList.contains(arrivestatid)) {
					resultList.add(arrivestatid);
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}        
		
		return resultList;
	}
	
	/**
	 * 更新工作项状态
	 * @param entityID 实体ID
	 * @param workItemID 工作项ID
	 * @throws Exception
	 */
	public void uptWorkItemStat(int entityID,int workItemID,int workItemStat,int userID,String changeid,int assignTo, String remark, String opName) throws Exception
	{
		try {
			List sqlList = new ArrayList();
			Date nowDate = new Date();
			String updateStatSql = 
				("update " + getSysTableNameHeader(dbm,entityID) + "_[xxx] set modifydate = "
						+ DateUtil.convertDate(new Date())
						+ ",modifyperson = '"+userID+"'," 
						+ "assignto = '[assignto]',assigndate = [assigndate],"
						+ "[fieldName] = '[fieldValue]' where id = [id]")
						.replace("[xxx]", String.valueOf(entityID))
						.replace("[id]", String.valueOf(workItemID))
						.replace("[fieldName]", "objstat")
						.replace("[fieldValue]", String.valueOf(workItemStat))
						.replace("[assignto]", String.valueOf(assignTo));
			String finalSql = "";
			if(assignTo == 0) {
				finalSql = updateStatSql.replace("[assigndate]","''");
			}
			else {
				finalSql = updateStatSql.replace("[assigndate]",DateUtil.convertDate(nowDate));
			}
			sqlList.add(finalSql);
			log.info("变更工作项状态[sql]："+finalSql);
			
            int statFlag = dbm.executeQueryInt("select flag from workprocess_stat where objectid="
            		+ entityID + " and statid=" + workItemStat);
            if (statFlag == 2) { // 如果工作项状态为关闭，则工作项时间日志表完成日期字段需要更新
    			sqlList.add("update workitem_" + entityID + "_stat set finishdate=" + DateUtil.convertDate(nowDate)
    					+ " where finishdate is null and itemid=" + workItemID);
    			
    			StringBuffer sqlBuffer = new StringBuffer();
    			sqlBuffer.append("insert into workitem_").append(entityID)
				.append("_stat(itemid, objstat, startdate, finishdate) values(");
    			sqlBuffer.append(workItemID).append(",").append(workItemStat);
    			sqlBuffer.append(",").append(DateUtil.convertDate(nowDate));
    			sqlBuffer.append(",").append(DateUtil.convertDate(nowDate)).append(")");
    			sqlList.add(sqlBuffer.toString()); 
            } else {
				sqlList.add("update workitem_" + entityID + "_stat set finishdate=" + DateUtil.convertDate(nowDate)
						+ " where finishdate is null and itemid=" + workItemID);
    			
    			StringBuffer sqlBuffer = new StringBuffer();
    			sqlBuffer.append("insert into workitem_").append(entityID)
				.append("_stat(itemid, objstat, startdate, finishdate) values(");
    			sqlBuffer.append(workItemID).append(",").append(workItemStat);
    			sqlBuffer.append(",").append(DateUtil.convertDate(nowDate)).append(",");
    			sqlBuffer.append("null").append(")");
    			sqlList.add(sqlBuffer.toString());
            }
			
			//保存状态变更时填写的备注
			WorkItemRemarkVO remarkVO = new WorkItemRemarkVO();
			remarkVO.setItemID(workItemID);
			remarkVO.setRemark(remark);
			remarkVO.setOpUser(userID+"");
			remarkVO.setOpName(opName);
			remarkVO.setOpResult("");
			String updateRemarkSql = addRemarkSql(remarkVO, entityID);
			sqlList.add(updateRemarkSql);
			dbm.executeBatch(sqlList);
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}        
		
	}
	
	/**
	 * 获取工作项附件
	 * @param entityID 实体ID
	 * @param workItemID 工作项ID
	 * @throws Exception 
	 */
	public List getWorkItemFile(int entityID,int workItemID,int fromIndex,int rowsPerPage, String sortColumn, String sequence) throws Exception 
	{    
		Vector vector = null;
		Hashtable hash = null;
		List resultList = new ArrayList(0);		
		FIleInfoVO file = null;
		String sqlStr = "";
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sb.append(" (select o1.userName from org_userInfo o1 where o1.userid = uploaduser) as uploaduser, filesize, parentpath");
		sb.append(" FROM " + getSysTableName(dbm,entityID) + "_fileinfo where itemid = '"+workItemID+"'");
		StringBuffer sbCount = new StringBuffer();
		sbCount.append(sb);
		
		//定排序
		String orderColumn = sortColumn.equals("") ? null : fileSortColumn(sortColumn);
		if(orderColumn != null)
		{
			sb.append(" order by "+orderColumn+" "+fileSortSequence(sequence));
		}
		else
		{
			sb.append(" order by fileinfoid");
		}

		try {
			String strFileRoot = "";
	        try {
	        	strFileRoot = Environment.getInstance().getParameter("FileManagerPath").getValue();
	      	}
	        catch(SystemConfigException ee) {
	        	ee.printStackTrace();
	      	}
			vector = dbm.executeQueryVector4(sb.toString(),fromIndex,rowsPerPage);
			Iterator iterator = vector.iterator();
			while (iterator.hasNext()) 
			{
				hash = (Hashtable) iterator.next();
				file = new FIleInfoVO();
				file.setFileinfoid(Integer.parseInt(hash.get("FILEINFOID").toString()));
				file.setOriginalFileName(hash.get("ORIGINALFILENAME").toString());
				file.setRemark(hash.get("REMARK").toString());
				file.setUploadTime(hash.get("UPLOADTIME").toString());
				file.setUploadUserName(hash.get("UPLOADUSER").toString());
				file.setFilesize(hash.get("FILESIZE").toString());	
				file.setParentpath(strFileRoot + hash.get("PARENTPATH").toString());
				resultList.add(file);
			}
			
			StringBuffer sbCount1 = new StringBuffer();
			sbCount1.append("select count(*) as rowTotal "+ "from"+ " (");
			sbCount1.append(sbCount.toString());			
			sbCount1.append(")" );
			sqlStr = sbCount1.toString();
			
			int intRowCount = dbm.executeQueryInt(sqlStr);
			setPageTotal(intRowCount, rowsPerPage);
		} catch (Exception e) {
			throw e;
		}
		
		return resultList;
	}
}
