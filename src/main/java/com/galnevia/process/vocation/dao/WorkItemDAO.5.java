package com.galnevia.process.vocation.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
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
import java.util.List;
import java.util.Vector;

/**
 * 工作项信息操作类
 * 
 */
public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());

	private DBManager dbm;

	/**
	 * 获取多个实体关联的视图列表
	 * 
	 * @param userId
	 * @param wv
	 * @param strOrder
	 * @param strOrderType
	 * @param fieldTypes
	 * @param sLeft 追加到子查询的条件
	 * @param sRight 追加到外层查询的条件
	 * @return
	 */
	public ArrayList getWorkViewListData2ForRelation(int userId, WorkitemView wv, String strOrder,
			String strOrderType, Hashtable fieldTypes, String sLeft,
			String sRight) throws Exception {
		ArrayList rtnList = new ArrayList(); // 最终返回的列表
		int entityid = wv.getEntityid();
		List fields = wv.getFieldList();
		StringBuffer sql = new StringBuffer();
		List dateList = new ArrayList(0); // 保存日期类型的字段，因为转换时需要特殊处理
		dateList.add("opendate");
		dateList.add("closedate");
		dateList.add("reqstartdate");
		dateList.add("reqfinishdate");
		dateList.add("planstartdate");
		dateList.add("planfinishdate");
		dateList.add("actualstartdate");
		dateList.add("actualfinishdate");
		dateList.add("createdate");
		dateList.add("modifydate");

		// 组织SQL子语句
		StringBuffer itemsql = new StringBuffer();
		itemsql
				.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, ");
		itemsql
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		itemsql
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		itemsql.append("(select username from org_userinfo where userid = a.owner) as owner, ");
		itemsql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		itemsql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		itemsql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		itemsql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		itemsql.append("(select username from org_userinfo where userid = (select sa.userid from " + EntityUtils.getTableName(entityid) + "_access sa " +
				"where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");
		VCEntityAccessChecker checker=new VCEntityAccessChecker(dbm,entityid,userId);
		VCAccessJoinSQL namedRoleSQL=checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty( entityid), "a.id");
		VCAccessJoinSQL sumRoleSQL=checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty( entityid), "a.departmentid");
		
		itemsql.append("a.delflag,b.*");
		itemsql.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
		EntityFileSupporter efs = new EntityFileSupporter(entityid);
		itemsql.append("(" + efs.entityExtraView() + ") b on a.ID = b.itemid ");
		itemsql.append(namedRoleSQL.getSql());
		itemsql.append(sumRoleSQL.getSql());
		itemsql.append(" WHERE a.delflag = 0 ");

		// 增加权限判断
		if (EntityUtils.isSimpleObject(entityid)){
			itemsql.append(" and ("+namedRoleSQL.getAclFieldName()+" >0 or "+sumRoleSQL.getAclFieldName()+">0)");
		}else{
			itemsql.append(" and ");
			itemsql.append ("(owner = '" + userId + "' or assignto = '" + userId + "' or " +
					namedRoleSQL.getAclFieldName()+">0 or "+sumRoleSQL.getAclFieldName()+">0");
			itemsql.append(")");
		}

		itemsql.append(sLeft);

		sql.append("select *");
		// 组合查询字段
		sql.append(" from (" +  itemsql.toString()+ ") wi");
		sql.append(" where 1=1 ");
		
		sql.append(sRight);

		if (!strOrder.equals("")) {
			sql.append(" order by " + strOrder + " " + strOrderType);
		} else {
			sql.append(" order by id");
		}
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			for (Hashtable ht : (Vector<Hashtable>) dbm.executeQueryVector3(sql.toString())) {
				Integer.parseInt(ht.get("ID").toString());
				List VCList = new ArrayList();
				for (int i = 0; i < fields.size(); i++) {
					WorkitemFormField flds = (WorkitemFormField) fields.get(i);
					String fieldName = flds.getName().toUpperCase();
					if (fieldName.equals("id".toUpperCase())
							|| fieldName.equals("NAMEROLE"))
						continue;
					WorkitemFormField newField = new WorkitemFormField();
					newField.setDisplayName(flds.getDisplayName());
					newField.setName(flds.getName());

					WorkitemField wif = (WorkitemField) fieldTypes.get(flds
							.getName());
					WorkitemFieldType wifType = wif.getType();
					if (wifType.getDatatype() != 8
							&& !dateList.contains(flds.getName())) {
						newField.setValue(ht.get(fieldName).toString());
					} else {
						if (!ht.get(fieldName).toString().equals("")) {
							newField.setValue(DateUtil
									.convertStringToString2(ht.get(fieldName)
											.toString()));
						}
					}
					newField.setWidth(flds.getWidth());
					
					if(wif.getSystype()==0){
						EntityUtils.setEntityListFieldValue(wifType, newField, dbm,ht, fieldName, entityid,newField);
					}
					VCList.add(newField);
				}
				rtnList.add(VCList);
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
		return rtnList;
	}

	/**
	 * 设置查询中的条件
	 * 
	 * @throws Exception
	 * 
	 */
	private void makeSearchCondition(Hashtable searchFields, StringBuffer sql)
			throws Exception {
		try {
			Enumeration enu = searchFields.keys();
			while (enu.hasMoreElements()) {
				String gp = enu.nextElement().toString();
				if ("andWhereForSearch".equals(gp)) {
					sql.append(" and " + searchFields.get(gp).toString());
				} else {
					sql.append(" and " + gp + searchFields.get(gp).toString());
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取工作项编辑、视图的数据
	 * 
	 * @param entityid
	 * @param itemId
	 * @param wf
	 * @param fieldInfos
	 * @return
	 */
	public WorkitemForm getWorkItemData(int entityid, int itemId,
			WorkitemForm wf, Hashtable fieldInfos) throws Exception {
		List fields = null;
		try {
			List sections = wf.getSections();
			for (int i = 0; i < sections.size(); i++) {
				fields = ((WorkitemFormSection) sections.get(i))
						.getFieldList();
				for (int k = 0; k < fields.size(); k++) {
					WorkitemFormField wff = (WorkitemFormField) fields.get(k);
					wff.setValue("");
					wff.setHidvalue("0");
				}
				ArrayList refFieldNames = new ArrayList(0); // 缓存关联的字段名称
				refFieldNames.add("owner");
				refFieldNames.add("assignto");
				refFieldNames.add("closer");
				refFieldNames.add("opener");
				refFieldNames.add("projectid");
				refFieldNames.add("departmentid");
				refFieldNames.add("phaseid");
				List dateList = new ArrayList(0); // 保存日期类型的字段，因为转换时需要特殊处理
				dateList.add("opendate");
				dateList.add("closedate");
				dateList.add("reqstartdate");
				dateList.add("reqfinishdate");
				dateList.add("planstartdate");
				dateList.add("planfinishdate");
				dateList.add("actualstartdate");
				dateList.add("actualfinishdate");
				dateList.add("assigndate");
				dateList.add("createdate");
				dateList.add("modifydate");

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql.append("a.owner,");
				sql
						.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
				sql.append("a.assignto,");
				sql
						.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
				sql.append("a.assigndate, ");
				sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
				sql.append("a.createdate,");
				sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
				sql.append("a.closedate,");
				sql.append("a.pri,");
				sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				sql.append("a.projectid,");
				sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				sql.append("a.departmentid,");
				sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				sql.append("a.phaseid,");
				sql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				if (String.valueOf(entityid).equals(
						WorkitemConfiguration.OBJTYPE_RISK)) {
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				sql.append("a.delflag,b.*");
				sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a,"+ EntityUtils.getTableName(entityid)+ "_field b");
				sql.append(" WHERE delflag = 0 and a.id = '" + itemId
						+ "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sql.toString());
				for (Hashtable ht : (Vector<Hashtable>) dbm.executeQueryVector3(sql.toString())) {
					Enumeration enHt = ht.keys();
					while (enHt.hasMoreElements()) {
						String htKey = enHt.nextElement().toString();
						for (int k = 0; k < fields.size(); k++) {
							WorkitemFormField wf_field = (WorkitemFormField) fields.get(k);
							if (wf_field.getName().equals("accessories")) {
								continue;
							} else if (wf_field.getName().equals("remark")) {
								wf_field.setValue(getWorkItemRemark(
										entityid, itemId));
							} else if ((wf_field.getName().equalsIgnoreCase("creator") || 
									wf_field.getName().equalsIgnoreCase("modifyperson")) &&
									htKey.equalsIgnoreCase(wf_field.getName())){
								// 创建人、修改人直接显示查询出的名字
								wf_field.setValue(ht.get(htKey).toString());
								continue;
							}
							if (htKey.equals((wf_field.getName()
									.toUpperCase()))) {
								EntityUtils.setEntityFieldValue(
										dateList,
										entityid,
										wf_field,
										refFieldNames,
										((WorkitemField) fieldInfos.get(wf_field
												.getName()))
												.getType(), ht, htKey, dbm);
							}
						}
					}
				}
				setTstayAndCurStay(entityid, itemId,fields, null, false, null, null, null, null);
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
		return wf;
	}

	/**
	 * 设置驻留时间，并按查询条件和排序加入返回列表
	 */
	public ArrayList setTstayAndCurStay(int entityid, int itemId, List fields,
			HashMap timeStayValue, boolean isShowUnit, ArrayList rtnList,
			List sameIndex, String strOrder, String strOrderType)
			throws SQLException, Exception {
		HashMap ht = getTstayAndCurStay(entityid, itemId);
		long tstay = (Long) ht.get("tstay");
		long curstay = (Long) ht.get("curstay");
		boolean okDisplay = false;
		int nIsValAvailable=0;
		// 检验查询时的驻留时间条件
		if (timeStayValue != null && timeStayValue.get("timeStay") != null
				&& ((HashMap) timeStayValue.get("timeStay")).size() >= 1) {
			nIsValAvailable=1;
			HashMap timeStayHashValue=(HashMap) timeStayValue.get("timeStay");
			String strTstay = (String)timeStayHashValue.get("tstay");
			String strCurstay = (String) timeStayHashValue.get("curstay");
			boolean judgeTstay = judgeStayCondition(strTstay, tstay);
			boolean judgeCurstay = judgeStayCondition(strCurstay, curstay);
			if (judgeTstay && judgeCurstay) {
				okDisplay = true;
				setStays(tstay, curstay, fields, isShowUnit);
			}
		} else {
			okDisplay = true;
			setStays(tstay, curstay, fields, isShowUnit);
		}
		if (okDisplay && rtnList != null) {
			sortListByStay(rtnList, sameIndex, fields, strOrder, strOrderType,
					strOrder.equalsIgnoreCase("tstay") ? tstay : curstay);
		} else if (rtnList!=null&&nIsValAvailable==0){
			rtnList.add(fields);
		}
		return rtnList;
	}

	/**
	 * 按时间进行排序
	 * */
	private void sortListByStay(List rtnList, List sameIndex, List fields,
			String sortField, String sortType, long stay) {
		if (!sortField.equals("tstay") && !sortField.equals("curstay")) {
			sameIndex.add(stay);
			rtnList.add(fields);
		} else {
			if (sameIndex.size() >= 2) {
				if (sortType.equalsIgnoreCase("desc")) {
					for (int k = 0; k + 1 < sameIndex.size(); k++) {
						if (k == 0 && (Long) sameIndex.get(0) <= stay) {
							rtnList.add(0, fields);
							sameIndex.add(0, stay);
							return;
						}

						if ((Long) sameIndex.get(k) >= stay
								&& stay >= (Long) sameIndex.get(k + 1)) {
							rtnList.add(k + 1, fields);
							sameIndex.add(k + 1, stay);
							return;
						}
						if (k == sameIndex.size() - 2) {
							rtnList.add(fields);
							sameIndex.add(stay);
						}
					}
				} else {
					for (int k = 0; k + 1 < sameIndex.size(); k++) {
						if (k == 0 && (Long) sameIndex.get(0) >= stay) {
							rtnList.add(0, fields);
							sameIndex.add(0, stay);
							return;
						}

						if ((Long) sameIndex.get(k) <= stay
								&& stay <= (Long) sameIndex.get(k + 1)) {
							rtnList.add(k + 1, fields);
							sameIndex.add(k + 1, stay);
							return;
						}
						if (k == sameIndex.size() - 2) {
							rtnList.add(fields);
							sameIndex.add(stay);
						}
					}
				}
			} else if (sameIndex.size() < 1) {
				rtnList.add(fields);
				sameIndex.add(stay);
			} else {
				if (sortType.equalsIgnoreCase("desc")) {
					if ((Long) sameIndex.get(0) >= stay) {
						rtnList.add(fields);
						sameIndex.add(stay);
					} else {
						rtnList.add(0, fields);
						sameIndex.add(0, stay);
					}
				} else {
					if ((Long) sameIndex.get(0) <= stay) {
						rtnList.add(fields);
						sameIndex.add(stay);
					} else {
						rtnList.add(0, fields);
						sameIndex.add(0, stay);
					}
				}
			}
		}
	}

	/**
	 * 根据不同的条件获得总停留时间和当前停留时间
	 * */
	private HashMap getTstayAndCurStay(int entityid, int itemId)
			throws Exception {
		// 获得最小的开始时间,最大的开始时间和完成时间
		Hashtable ht = dbm
				.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from workitem_"
						+ entityid + "_stat where itemid=" + itemId);
		Date minSDate = DateUtil.convertStringToDate(ht.get("minSDate".toUpperCase()).toString());
		Date maxSDate = DateUtil.convertStringToDate(ht.get("maxSDate".toUpperCase()).toString());
		Date maxFDate = DateUtil.convertStringToDate(ht.get("maxFDate".toUpperCase())==null?"":ht.get("maxFDate".toUpperCase()).toString());
		long tstay=0,curstay=0;
		Date now = new Date();
		if(minSDate!=null||maxSDate!=null||maxFDate!=null)
		{
			if (maxFDate!=null&&maxFDate.getTime() >= maxSDate.getTime()) {
				tstay = maxFDate.getTime()- minSDate.getTime();
				curstay = 0;
			} else {
				tstay = now.getTime() - minSDate.getTime();
				curstay = now.getTime() - maxSDate.getTime();
			}
		}

		tstay = tstay - (tstay % (1000*60*60));
		curstay = curstay - (curstay % (1000*60*60));
		HashMap result = new HashMap();
		result.put("tstay", tstay);
		result.put("curstay", curstay);
		return result;
	}

	/**
	 * 验证驻留时间的查找结果是否在条件范围内
	 * */
	private boolean judgeStayCondition(String condition, long stayMillis) {
		if (condition != null && condition.contains("_"))
			return judgeForComFormat(condition, stayMillis);

		long hours = stayMillis / (1000 * 60 * 60);
		boolean display = true;// 判断是否可以显示
		if (condition == null || (condition.charAt(1) == '@'
				&& condition.charAt(2) == '@')) {
			display = true;
		} else {
			String[] conditionSplit = condition.split("@");

			if (conditionSplit[0].equals("0")) {
				display = true;
			} else if (conditionSplit[0].equals("1")) {
				display = hours <= Long.valueOf(conditionSplit[1]) ? true
						: false;
			} else if (conditionSplit[0].equals("2")) {
				display = (hours >= Long.valueOf(conditionSplit[1])
						&& hours <= Long.valueOf(conditionSplit[2])) ? true
						: false;
			} else if (conditionSplit[0].equals("3")) {
				display = hours >= Long.valueOf(conditionSplit[1]) ? true
						: false;
			}
		}
		return display;
	}

	protected Integer parseInt(String value, Integer defaultValue) {
		try {
			return new Double(value).intValue();
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	protected boolean judgeForComFormat(String condition, long stayMillis) {
		long hours = stayMillis / (1000 * 60 * 60);
		int nDateErrorCount = 2;
		String[] vs = (condition + "_Temp").split("_");
		int compareType = parseInt(vs[0], null);
		if (parseInt(vs[1], -1) == nDateErrorCount)
			return true;
		if (parseInt(vs[3], -1) == nDateErrorCount)
			return true;
		if (compareType < 1 || compareType > 7)
			return true;
		int v1 = parseInt(vs[2], null);

		if (compareType == 1)
			return hours > v1;
		if (compareType == 2)
			return hours >= v1;
		if (compareType == 3)
			return hours < v1;
		if (compareType == 4)
			return hours <= v1;
		if (compareType == 5)
			return hours == v1;
		if (compareType == 6)
			return hours != v1;
		if (compareType == 7) {
			int v2 = parseInt(vs[4], null);
			return hours > v1 && hours < v2;
		}
		return true;
	}

	/**
	 * 设置总稽留时间和当前稽留时间
	 * 
	 * @param tstay
	 * @param curstay
	 * @param fields
	 * @param isShowUnit
	 */
	private void setStays(long tstay, long curstay, List fields,
			boolean isShowUnit) {
		int nCount = 0;
		for (int k = 0; k < fields.size(); k++) {
			if (nCount == 2)// 两个已经都设置了，因此直接跳出，提高效率
				break;
			WorkitemFormField field = (WorkitemFormField) fields.get(k);
			if (field.getName().equals("tstay")) {
				field.setValue(changeWithUnit(tstay, isShowUnit));
				nCount++;
			} else if (field.getName().equals("curstay")) {
				field.setValue(changeWithUnit(curstay, isShowUnit));
				nCount++;
			}
		}
	}

	// 根据是否显示驻留时间的单位改变时间段的时间格式
	private String changeWithUnit(long stayLong, boolean isShowUnit) {
		String tempRtnStr = null;
		if (isShowUnit) {
			if (stayLong != 0) {
				Long changeLong = Long.valueOf(stayLong);
				if (changeLong > 1000 * 60 * 60 * 24) {
					long leftTimes = changeLong % (1000 * 60 * 60 * 24);
					tempRtnStr = changeLong / (1000 * 60 * 60 * 24) + "天"
							+ leftTimes / (1000 * 60 * 60) + "小时";
				} else if (changeLong >= 1000 * 60 * 60) {
					tempRtnStr = "0天" + changeLong / (1000 * 60 * 60) + "小时";
				} else {
					tempRtnStr = "0天0小时";
				}
			} else {
				tempRtnStr = "0天0小时";
			}
		} else {
			tempRtnStr = String.valueOf(stayLong);
		}
		return tempRtnStr;
	}

}
