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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 工作项表单数据库操作类
 * 
 * 
 */
public class BudgetManagerDAO {

	private ILogger log = LoggerManager.getInstance().create(
			BudgetManagerDAO.class.getName());
	private DBManager dbm;

	/**
	 * 修改工作项的系统字段、自定义字段、角色访问权限及附件
	 * 
	 * @param vo
	 *            工作项表单对象
	 * @throws Exception
	 */
	public void uptWorkItem(WorkItemFormVO vo, int userid, List pageFileInfoList)
			throws Exception {

		List sql_list = new ArrayList();
		// roleSql用来保存存储角色的集合
		List roleSql = new ArrayList();
		String oldAccessLevel = "";		
		String upSql = "";
		// 最终修改主表的sql
		String sql_flag1 = "";
		// 最终修改系统字段表的sql
		String sql_flag2 = "";
		String modifySql = "";
		HashMap htValueUeditor = new HashMap();
		try{
			// 修改主表的sql
			StringBuffer valueSql1 = new StringBuffer(); // 拼接主表的sql
			// 修改自定义字段的sql
			StringBuffer valueSql2 = new StringBuffer(); // 修改自定义字段的sql
			List fieldsList = vo.getFieldList(); // 字段集合
			WorkItemFieldVO field;
			String sqltemp = "";
			String tmp = "[fieldName] = '[fieldValue]'";
			java.util.Date date = new java.util.Date();
			for (int i = 0; i < fieldsList.size(); i++) {
				field = (WorkItemFieldVO) fieldsList.get(i);
				if (field.getSystype() != 1) {
					// 如果工作项字段类型为自定义字段，拼接自定义字段的sql
					if (!valueSql2.toString().equals("")) {
						valueSql2.append(",");
					}
					// 如果是时间类型的字段，需要进行特殊处理
					if (field.getDataType() == 8
							&& !field.getValue().equals("")) {
						valueSql2
								.append(tmp
										.replace("[fieldName]",
												field
														.getName())
										.replace(
												"'[fieldValue]'",
												"to_date('"
														+ field
																.getValue()
														+ "','yyyy-MM-dd HH24:mi:ss')"));
					} else if (field.getDataType()
							== 30) {
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),
								field.getName(), " where itemid = "
										+ vo.getWorkItemID(), field.getValue(),
								htValueUeditor);
						valueSql2
								.append(tmp
										.replace("[fieldName]",
												field
														.getName())
										.replace(
												"'[fieldValue]'",
												UeditorUtil.getInsertFun(Environment.getInstance()
														.getParameter("jdbc.dbtype").getValue())));
					}else {
						valueSql2.append(tmp.replace("[fieldName]",
								field.getName()).replace("[fieldValue]",
								field.getValue()));
						// 附件类型字段
						if (field.getDataType()
								== 95) {
							for (int j = 0; j < pageFileInfoList.size(); j++) {
								PageFileInfoVO pageFileInfo = (PageFileInfoVO) pageFileInfoList
										.get(j);
								if (field.getName().equals(
										pageFileInfo.getFieldName())
										&& "true".equals(pageFileInfo
												.getIsOver())
										&& "true".equals(pageFileInfo
												.getIsSuccess())) {
									sql_list
											.add("delete from "
													+ FileInfoTools
															.getFileInfoRelTable("1",
																	dbm)
													+ " where entityid="
													+ vo.getEntityID()
													+ " and entityinstanceid="
													+ vo.getWorkItemID()
													+ " and fieldName='"
													+ field.getName() + "'");
									break;
								}
							}
						}

					}
				} else {
					// 如果工作项字段类型为系统字段，拼接主表的sql
					// 如果字段名称为roleID 角色ID 则为对该条流程实例有访问权限的角色，将其保存至访问权限表中
					if ( field.getName().startsWith("roleID") ){
						String roleid = field.getName().substring(6,field.getName().length());
						String userid1 = field.getValue();					    
					    // oldAccessLevel 原始访问权限  对应表 org_roleaccess 的 accessLevel 
					    oldAccessLevel = dbm.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
										+ roleid
										+ "' and componentid in(70301,70302,70303)");
						if( userid1 != null && ! userid1.trim().equals("") ){
							sqltemp="delete from "+getSysTableNameAccess(dbm,vo.getEntityID())+" where id="+String.valueOf(vo.getWorkItemID())+" and  roleid="+roleid;
							roleSql.add(sqltemp);
							sqltemp="insert into "+getSysTableNameAccess(dbm,vo.getEntityID())+" (roleid,accesstype,id,userid,modifyperson," +
									"modifydate)  values ('"+roleid+"','"+oldAccessLevel+"','"+String.valueOf(vo.getWorkItemID())+"','"+userid1+"','"+String.valueOf(userid)+"',"+DateUtil.convertDate(date)+")";
							roleSql.add(sqltemp);						
						}
					}else {
						// 已有拼接内容时，字段为“objstat”则跳过当前字段，否则追加分隔符
						if (!valueSql1.toString().equals("")) {
							if(field.getName().equals("objstat")){
								continue;
							}else{
								valueSql1.append(",");
							}
						}
						if (field.getDataType()
								== 8
								&& !field.getValue().equals("")) {
							valueSql1.append(tmp.replace("[fieldName]",
									field.getName()).replace(
									"'[fieldValue]'",
									"to_date('" + field.getValue()
											+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							
							// 当字段为departmentid，value为""时，需要set 为0
							// 当字段为projectid ,value为""时，需要set 为0
							
							String tempValue=field.getValue();
							if( "departmentid".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "projectid".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "actualfinishdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "actualstartdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "actualworktime".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "closedate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "opendate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "planfinishdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "planstartdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "completepercent".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "planworktime".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							}else if( "reqfinishdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "reqstartdate".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"null"));
							}else if( "reqworktime".equals(field.getName()) && "".equals(tempValue) ){
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"'[fieldValue]'",
										"0"));
							} else if( "costtype".equals(field.getName())){
							    // 在修改工作项时同时修改objtype
                                valueSql1.append(tmp.replace("[fieldName]",
								        field.getName()).replace(
								        "[fieldValue]",
								        field.getValue()));
                                valueSql1.append(","+tmp.replace("[fieldName]",
                                        "objtype").replace(
                                        "[fieldValue]",
                                        field.getValue()));
                            }else {
								valueSql1.append(tmp.replace("[fieldName]",
										field.getName()).replace(
										"[fieldValue]",
										field.getValue()));
							}
						}
					}
				}
			}
			// 判断当前实体是单对象还是多对象，修改sql语句中多对象不包含 owner 字段
			if (EntityUtils.isSimpleObject(vo.getEntityID())) {
				upSql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+" SET owner = [owner],modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				if(vo.getOwner().equals("")){
					upSql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+" SET modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				}
			} else {
				upSql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+" SET modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],[values] WHERE id = '[idValue]'";
			}
			if (!valueSql1.toString().equals("")) {
				sql_flag1 = upSql.replace("[xxx]", String.valueOf(vo
						.getEntityID()));
				sql_flag1 = sql_flag1.replace("[values]", valueSql1.toString())
						.replace("[idValue]",
								String.valueOf(vo.getWorkItemID())).replace(
								"[modifyperson]", String.valueOf(userid))
						.replace("[modifydate]",
								DateUtil.convertDate(new java.util.Date()));
				// 判断实体是不是简单对象，根据实体ID判断是不是简单对象
				if (EntityUtils.isSimpleObject(vo.getEntityID())) {
					sql_flag1 = sql_flag1.replace("[owner]", String.valueOf(vo
							.getOwner()));
				}
				sql_list.add(sql_flag1);
				log.info("更新工作项系统信息[sql]：" + sql_flag1);
			}
			// 工作项自定义字段sql语句
			modifySql = "UPDATE "+getSysTableNameHeader(dbm,vo.getEntityID())+"_field SET [values] WHERE itemid = '[idValue]'";
			if (!valueSql2.toString().equals("")) {
				sql_flag2 = modifySql.replace("[xxx]", String.valueOf(vo
						.getEntityID()));
				sql_flag2 = sql_flag2.replace("[values]", valueSql2.toString())
						.replace("[idValue]",
								String.valueOf(vo.getWorkItemID()));
				sql_list.add(sql_flag2);
				log.info("更新工作项自定义信息[sql]：" + sql_flag2);
			}
			for (int i = 0; i < roleSql.size(); i++) {
				sql_list.add(roleSql.get(i));
			}
	    // 在更新工作项的list里添加更新附件表的sql
			sql_list.addAll(new FileUploadDAO(dbm,"1").getAddFileListSQL(pageFileInfoList,
					vo.getEntityID() + "", vo.getWorkItemID() + ""));
				
			dbm.executeBatch(sql_list);
      dbm.updateClob4Oracle(htValueUeditor);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 向数据库表中添加一条意见及备注数据
	 * 
	 * @param vo
	 *            工作项表单对象
	 * @return String 生成insert意见及备注的sql
	 * @throws Exception
	 */
	public String addWorkItemRemark(WorkItemFormVO vo) throws Exception {
		vo.getRemark().setItemID(vo.getWorkItemID());
		return addRemarkSql(vo.getRemark(), vo.getEntityID());
	}

	/**
	 * 向数据库表中添加一条意见及备注数据，并更新备注对应的用户字段
	 * 
	 * @param vo
	 *            工作项表单对象
	 * @throws Exception
	 */
	public void uptWorkItemRemark(WorkItemFormVO vo, int userid)
			throws Exception {
		List sql_list = new ArrayList();
		try {
			WorkItemRemarkVO remark = vo.getRemark();
			sql_list.add(addRemarkSql(remark, vo.getEntityID()));
			if (!remark.getUserFieldName().equals("")) {
				java.util.Date date = new java.util.Date();
				String modifySql = "update "
					+ getSysTableNameHeader(dbm,vo.getEntityID())
						+ " set modifyperson = [modifyperson],"
						+ "modifydate = [modifydate],"
						+ "assigndate = [assigndate],"
						+ "[fieldName] = '[fieldValue]' where id = [id]";
				String finalSql = modifySql.replace("[xxx]",
						String.valueOf(vo.getEntityID())).replace("[id]",
						String.valueOf(vo.getWorkItemID())).replace(
						"[fieldName]", String
								.valueOf(remark.getUserFieldName())).replace(
						"[fieldValue]", String.valueOf(remark.getUserID()))
						.replace("[modifyperson]", String.valueOf(userid))
						.replace("[modifydate]", DateUtil.convertDate(date));
				if (remark.getUserFieldName().equals("assignto")) {
					if (remark.getUserID().equals("0")) {
						finalSql = finalSql.replace("[assigndate]", "''");
					} else {
						finalSql = finalSql.replace("[assigndate]",
								DateUtil.convertDate(date));
					}
				} else {
					finalSql = finalSql.replace("[assigndate]", "assigndate");
				}
				sql_list.add(finalSql);
			}
			dbm.executeBatch(sql_list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 获取当前工作项的意见及备注数据
	 * 
	 * @param entityid
	 *            实体标识
	 * @param workItemID
	 *            工作项标识(ID标识)
	 * @return "\n"分割的字符串
	 * @throws Exception
	 */
	public String getWorkItemRemark(int entityid, int workItemID)
			throws Exception {
		return concatArr(this.getRemark(dbm, entityid, workItemID), "\n");
	}
	//获取工作项当前状态
	public String getWorkItemStat(int entityid, int workItemID)
			throws Exception {
		String	curStatID = "";
		StringBuffer subsql = new StringBuffer();
		try {	    
	      curStatID=dbm.executeQueryString("select objstat from " + getSysTableName(dbm, entityid)
				+ " where id=" + workItemID);
	
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:"
					+ subsql.toString() + " and Exception info is:"
					+ e.toString());
			throw (new Exception(e.getMessage()));
		}
		return curStatID;
	}
	
		
		
		public List getChangeStat(int entityid, int workItemID) throws Exception {
			VariVO staVo;
			List result = new ArrayList(0);
		    StringBuffer sql = new StringBuffer();
		    sql.append("SELECT variid, variname, startstatid,arrivestatid");
			sql.append(" FROM workprocess_vari w WHERE objectid = '"+ entityid + "'");
			sql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "
					+ getSysTableName(dbm, entityid)
					+ " WHERE ID = '"
					+ workItemID + "')");
			sql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"
					+ entityid + "'");
			sql.append(" AND classid = (SELECT objtype FROM "
					+ getSysTableName(dbm, entityid)
					+ " WHERE ID = '" + workItemID + "'))");

			try {
				Vector v = dbm.executeQueryVector3(sql.toString());
				for (int i = 0; i < v.size(); i++) {
					staVo = new VariVO();
					Hashtable ht = (Hashtable) v.get(i);
					staVo.setVariname(ht.get("VARINAME").toString());
					staVo.setArrivestatid(Integer.parseInt(ht.get("ARRIVESTATID").toString()));   
					result.add(staVo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}
			return result;     //返回结果为需要转到的下一个变更名称和对应的stat状态
		}
	
	public List getStatListByType(int entityid, int classid) throws Exception {
		List result = new ArrayList(0);    
		StringBuffer sql = new StringBuffer();
		sql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + entityid + " and wtv.classid = "
				+ classid);
		sql
				.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		try {
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				String startid = ht.get("startstatid".toUpperCase()).toString();
				String arrid = ht.get("arrivestatid".toUpperCase()).toString();
				if (!result.contains(startid))
					result.add(startid);
				if (!result.contains(arrid))
					result.add(arrid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * 变更工作项状态
	 * 
	 * @param entityid
	 *            实体标识
	 * @param workItemID
	 *            工作项标识(ID标识)
	 * @param inputStatID
	 *            工作项状态ID标识
	 * @param userid
	 *            用户ID标识
	 * @param inputReserved
	 *            变更描述
	 * @param assginTo
	 *            受理人ID标识
	 * @param remark
	 *            备注
	 * @param username
	 *            用户名
	 * @throws Exception
	 */
	public void uptWorkItemStat(int entityid, int workItemID, int inputStatID,
			int userid, String inputReserved, int assginTo, String remark,
			String username) throws Exception {
		try {
			List sql_list = new ArrayList();
			java.util.Date date = new java.util.Date();
			// 修改当前工作项当前状态sql
			String updateSql = "update "
					+ getSysTableNameHeader(dbm,entityid)
					+ "_[xxx] set modifydate = "
					+ DateUtil.convertDate(new java.util.Date())
					+ ",modifyperson = '" + String.valueOf(userid) + "',"
					+ "assignto = '[assignto]',assigndate = [assigndate],"
					+ "[fieldName] = '[fieldValue]' where id = [id]";
			updateSql = updateSql
					.replace("[xxx]", String.valueOf(entityid)).replace("[id]",
							String.valueOf(workItemID)).replace("[fieldName]",
							"objstat").replace("[fieldValue]",
							String.valueOf(inputStatID)).replace("[assignto]",
							String.valueOf(assginTo));
			if (assginTo == 0) {
				updateSql = updateSql.replace("[assigndate]", "''");
			} else {
				updateSql = updateSql.replace("[assigndate]", DateUtil
						.convertDate(date));
			}
			sql_list.add(updateSql);
			log.info("变更工作项状态[sql]：" + updateSql);

			// 判断当前工作项的状态是否为结束状态
			int flag = dbm.executeQueryInt("select flag from "
					+ "workprocess_stat where objectid=" + entityid
					+ " and statid=" + inputStatID);
			if (flag == 2) {
				// 用来保存状态流转的sql记录
				String insertlogstat = "";
				// 修改上一个状态流转表的完成时间为当前的时间
				sql_list.add("update workitem_" + entityid
						+ "_stat set finishdate="
						+ DateUtil.convertDate(date)
						+ " where finishdate is null and itemid=" + workItemID);
				StringBuffer statlogbuffer = new StringBuffer();
				statlogbuffer.append("insert into workitem_" + entityid
						+ "_stat(itemid, objstat, startdate, finishdate)"
						+ " values(");
				statlogbuffer.append(workItemID).append(",").append(inputStatID)
						.append(",").append(DateUtil.convertDate(date)).append(
								",").append(DateUtil.convertDate(date)).append(
								")");
				insertlogstat = statlogbuffer.toString();
				sql_list.add(insertlogstat);
			} else {
				// 用来保存状态流转的sql记录
				String insertlogstat = "";
				sql_list.add("update workitem_" + entityid
						+ "_stat set finishdate="
						+ DateUtil.convertDate(date)
						+ " where finishdate is null and itemid=" + workItemID);
				StringBuffer statlogbuffer = new StringBuffer();
				statlogbuffer.append("insert into workitem_" + entityid
						+ "_stat(itemid, objstat, startdate, finishdate)"
						+ " values(");
				statlogbuffer.append(workItemID).append(",").append(inputStatID)
						.append(",").append(DateUtil.convertDate(date)).append(
								",").append("null").append(")");
				insertlogstat = statlogbuffer.toString();
				sql_list.add(insertlogstat);
			}
			WorkItemRemarkVO rv = new WorkItemRemarkVO();
			rv.setItemID(workItemID);
			rv.setRemark(remark);
			rv.setOpUser(userid + "");
			rv.setOpName(username);
			rv.setOpResult("");
			remark = addRemarkSql(rv, entityid);
			sql_list.add(remark);
			dbm.executeBatch(sql_list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 根据工作项id和实体id分页查询工作项附件表
	 * 
	 * @param entityid
	 *            实体id
	 * @param itemid
	 *            工作项id
	 * @return 附件集合
	 * @throws Exception
	 */
	public List getWorkItemFile(int entityid, int itemid, int startIndex,
			int pageLength, String orderByFrom, String ascOrDesc)
			throws Exception {
		List result = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sql
				.append(" (select o1.userName from org_userInfo o1 where o1.userid = uploaduser) as uploaduser, filesize, parentpath");
		sql.append(" FROM " + (getSysTableName(dbm, entityid) + "_fileinfo"));
		sql.append(" where itemid = '" + itemid + "'");

		StringBuffer sqlTotalRow = new StringBuffer();
		sqlTotalRow.append(sql);

		if (!orderByFrom.equals("")) {
			sql.append(" order by " + orderByFrom + " " + ascOrDesc);
		}else {
			sql.append(" order by fileinfoid");
		}

		String rootPath = "";
		try{
			rootPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		}catch(SystemConfigException e){
			e.printStackTrace();
		}

		try {
			Vector v = dbm
						.executeQueryVector4(sql.toString(), startIndex,
								pageLength);
			for (int i = 0; i < v.size(); i++) {
				FIleInfoVO fiv = new FIleInfoVO();
				Hashtable ht = (Hashtable) v.get(i);
				fiv.setFileinfoid(Integer.parseInt(ht.get("FILEINFOID")
						.toString()));
				fiv.setOriginalFileName(ht.get("ORIGINALFILENAME").toString());
				fiv.setRemark(ht.get("REMARK").toString());
				fiv.setUploadTime(ht.get("UPLOADTIME").toString());
				fiv.setUploadUserName(ht.get("UPLOADUSER").toString());
				fiv.setFilesize(ht.get("FILESIZE").toString());
				fiv.setParentpath(rootPath+ht.get("PARENTPATH").toString());
				result.add(fiv);
			}

			StringBuffer sqlpage = new StringBuffer();
			sqlpage.append("select count(*) as rowTotal from (");
			sqlpage.append(sqlTotalRow.toString());
			sqlpage.append(")");
			int totalRow = dbm.executeQueryInt(sqlpage.toString());
			setPageTotal(totalRow, pageLength);
		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	

	
	
}
