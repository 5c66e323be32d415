package com.galnevia.process.system.newplan.workitem.dao;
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

public class WorkItemDAO {

	private DBManager dbm;//数据库管理句柄
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class
			.getName());

	/**
	 * 按视图字段查询工作项列表数据
	 */
	public ArrayList getWorkViewListData2ForRelation(int currentOrg,
			WorkitemView view, String sortField,
			String sortOrder, Hashtable fieldTable,
			String subWhereSql, String whereSql) throws Exception {
		ArrayList alResult = new ArrayList();
		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		List dateLS = new ArrayList(0);// 进行时间格式化的字段集合
		dateLS.add("opendate");
		dateLS.add("closedate");
		dateLS.add("reqstartdate");
		dateLS.add("reqfinishdate");
		dateLS.add("planstartdate");
		dateLS.add("planfinishdate");
		dateLS.add("actualstartdate");
		dateLS.add("actualfinishdate");
		dateLS.add("createdate");
		dateLS.add("modifydate");
		StringBuffer sbSub = new StringBuffer();
		sbSub.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, ");
		sbSub
				.append("(SELECT classname from workprocess wp where ");
		sbSub
				.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,"
						+ "(select statname from workprocess_stat ws ");
		sbSub.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sbSub.append("(select username from org_userinfo ");
		sbSub.append("where userid = a.owner) as owner, ");
		sbSub.append("(select username from org_userinfo where userid = a.creator) as creator,");
		sbSub.append("a.createdate, ");
		sbSub.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sbSub.append("a.modifydate, ");
		sbSub.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sbSub.append("(select departmentname ");
		sbSub.append("from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		sbSub.append("(select username from org_userinfo where userid = (select sa.userid ");
		sbSub.append("from " + EntityUtils.getTableName(entityid) + "_access sa where ");
		sbSub.append("exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid ");
		sbSub.append("and entityid=" + entityid
				+ " and oer.principal=1 and sa.id=a.id))) principal,");
		VCEntityAccessChecker wrappedSqlClient=new VCEntityAccessChecker(dbm, entityid, currentOrg);
		VCAccessJoinSQL namedSql=wrappedSqlClient.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.id");
		VCAccessJoinSQL roleSql=wrappedSqlClient.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid),"a.departmentid");

		
		sbSub.append("a.delflag,b.*");

		sbSub.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		EntityFileSupporter supporter = new EntityFileSupporter(entityid);
		sbSub.append("(" + supporter.entityExtraView() + ") b on a.ID = b.itemid ");

		sbSub.append(namedSql.getSql());
		sbSub.append(roleSql.getSql());
		sbSub.append(" WHERE a.delflag = 0 "); // 是否删除
		sbSub.append(subWhereSql);
		sql.append("select *");
		sql.append(" from (" + sbSub.toString() + ") wi");
		sql.append(" where 1=1 ");
		sql.append(whereSql);

		// 有排序条件
		if (!sortField.equals(""))
			sql.append(" order by " + sortField + " " + sortOrder);
		else
			sql.append(" order by id");

		WorkitemField fieldTypeValue = null;
		try {

			log.info("工作项列表[sql]：" + sql.toString());
			Vector vector = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vector.size(); i++) {
				Hashtable table = (Hashtable) vector.get(i);
				Integer.parseInt(table.get("ID".toUpperCase())
						.toString());

				List info = new ArrayList();
				for (int j = 0; j < fieldList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) fieldList
							.get(j);
					String fieldNameValue = field.getName().toUpperCase();
					if (!fieldNameValue.equals("id".toUpperCase())
							&& !fieldNameValue.equals("NAMEROLE")) {

						WorkitemFormField workitemFormField = new WorkitemFormField();
						workitemFormField.setDisplayName(field
								.getDisplayName());
						workitemFormField.setName(field.getName());
						fieldTypeValue = ((WorkitemField) fieldTable
								.get(field.getName()));
						WorkitemFieldType type = fieldTypeValue.getType();
						if (type.getDatatype() == 8
								|| dateLS.contains(field.getName())) {
							if (!table.get(fieldNameValue).toString().equals(""))
								workitemFormField.setValue(DateUtil
										.convertStringToString2(table.get(
												fieldNameValue).toString()));
						} else
							workitemFormField.setValue(table.get(
									fieldNameValue).toString());
						workitemFormField.setWidth(field.getWidth());

						if (fieldTypeValue.getSystype() == 0)
							EntityUtils.setEntityListFieldValue(type,
									workitemFormField, dbm, table,
									fieldNameValue, entityid, workitemFormField);
						info.add(workitemFormField);
					}

				}
				alResult.add(info);

			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}
		return alResult;
	}

	private void makeSearchCondition(Hashtable condition, StringBuffer sql)
			throws Exception {
		try {
			Enumeration keys = condition.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				if ("andWhereForSearch".equals(key))
					sql.append(" and " + condition.get(key).toString());
				else
					sql.append(" and " + key + condition.get(key).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 取得工作项详细信息
	 * 
	 * @param objType
	 *            int
	 * @param itemId
	 *            int
	 * @param workitemForm
	 *            WorkitemForm
	 * @param id_About
	 *            Hashtable
	 * @return WorkitemForm
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int objType, int itemId,
			WorkitemForm workitemForm, Hashtable id_About) throws Exception {
		Vector vector = null;
		try {
			List sections = workitemForm.getSections();
			for (int j = 0; j < sections.size(); j++) {
				List fieldList = ((WorkitemFormSection) sections.get(j))
						.getFieldList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fieldList
							.get(i);
					field.setValue("");
					field.setHidvalue("0");
				}
				List lsuser = new ArrayList(0);// 用户ID字段名称集合
				lsuser.add("owner");
				lsuser.add("assignto");
				lsuser.add("closer");
				lsuser.add("opener");
				lsuser.add("projectid");
				lsuser.add("departmentid");
				lsuser.add("phaseid");
				List dateLS = new ArrayList(0);// 进行时间格式化的字段集合
				dateLS.add("opendate");
				dateLS.add("closedate");
				dateLS.add("reqstartdate");
				dateLS.add("reqfinishdate");
				dateLS.add("planstartdate");
				dateLS.add("planfinishdate");
				dateLS.add("actualstartdate");
				dateLS.add("actualfinishdate");
				dateLS.add("assigndate");
				dateLS.add("createdate");
				dateLS.add("modifydate");
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql
						.append(
								"a.NAME, a.description, ")
						.append(
								"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,")
						.append(
								"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,")
						.append("a.owner,").append(
								"(select username from org_userinfo where userid = a.owner) as owner_name,").append("a.assignto,").append(
										"(select username from org_userinfo where userid = a.assignto) as assignto_name,").append("a.assigndate, ").append(
										"(select username from org_userinfo where userid = a.creator) as creator,").append("a.createdate,").append(
										"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,").append("a.modifydate, ")
						.append("a.opener,").append(
								"(select username from org_userinfo where userid = a.opener) as opener_name,").append("a.opendate, ").append("a.closer,")
						.append(
								"(select username from org_userinfo where userid = a.closer) as closer_name,").append("a.closedate,").append("a.pri,")
						.append(
								"decode(a.pri,0,'高',1,'中','低') as pri_name,").append("a.projectid,").append(
										"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,").append("a.departmentid,").append(
										"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,").append(
										"a.phaseid,").append(
										"(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,").append("a.reqstartdate, a.reqfinishdate,").append(
										"a.reqworktime, a.planstartdate,").append("a.planfinishdate, a.planworktime,").append("a.completepercent, a.actualstartdate,")
						.append("a.actualfinishdate, a.actualworktime,")
						.append(getString(false));
				if (String.valueOf(objType).equals(
						WorkitemConfiguration.OBJTYPE_RISK))
					sql
							.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				sql
						.append(
								"a.delflag,b.*")
						.append(
								" FROM " + EntityUtils.getTableName(objType) + " a,"
										+ EntityUtils.getTableName(objType) + "_field b").append(
										" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");

				log.info("工作项信息[sql]：" + sql.toString());
				vector = dbm.executeQueryVector3(sql.toString());
				for (int i = 0; i < vector.size(); i++) {
					Hashtable hashtable = (Hashtable) vector.get(i);
					for (Enumeration e = hashtable.keys(); e.hasMoreElements();) {
						String key = e.nextElement().toString();

						for (int n = 0; n < fieldList.size(); n++) {
							WorkitemFormField field = (WorkitemFormField) fieldList
									.get(n);

							if (!field.getName().equals("accessories")) {
								if (field.getName().equals("remark")) {
									String remark = getWorkItemRemark(objType,itemId);
									field.setValue(remark);
								} else if (field.getName()
										.equalsIgnoreCase("creator")
										|| field.getName().equalsIgnoreCase(
												"modifyperson"))
								{
									if (key.equalsIgnoreCase(field.getName())) {
										field.setValue(hashtable.get(key)
												.toString());
										continue;
									}
								} else {

									if (field.getName().equals("parent")) {
										String proId = (String) hashtable
												.get("PROJECTID");
										String proName = (String) hashtable.get("PROJECTID_NAME");
										if ("0".equals(proId)) {
											proId = "";
											proName = "";
										}
										String phaseId = (String) hashtable
												.get("PHASEID");
										String phaseName = (String) hashtable.get("PHASEID_NAME");
										if ("0".equals(phaseId)) {
											phaseId = "";
											phaseName = "";
										}
										String parentId = (String) hashtable.get("PARENT");
										String parentItemID = (String) hashtable
												.get("PARENTWORKITEMID");
										String parentItemName = (String) hashtable
												.get("PARENTWORKITEMNAME");
										if ("0".equals(parentItemID)
												|| "".equals(parentItemID)) {
											parentId = "";
											parentItemID = "";
											parentItemName = "";
										}
										field.setValue(proId + "##" + proName
												+ "##" + phaseId + "##"
												+ phaseName + "##" + parentId
												+ "##" + parentItemID + "##"
												+ parentItemName);
									}
								}
								if (key.equals(field.getName().toUpperCase()))
									EntityUtils.setEntityFieldValue(dateLS, objType,
											field, lsuser,
											((WorkitemField) id_About.get(field
													.getName())).getType(),
											hashtable, key, dbm);
							}
						}

					}
				}

				setTstayAndCurStay(objType, itemId, fieldList, null,false, null,null,null,null);

			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());

			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}
		return workitemForm;
	}

	/**
	 * 设置tstay和curstay
	 * 
	 * @param objType
	 * @param itemId
	 * @param fieldList
	 * @throws Exception
	 * @throws SQLException
	 */
	public ArrayList setTstayAndCurStay(int objType, int itemId,
			List fieldList, HashMap timeStay, boolean isChinese,
			ArrayList alResult, List info, String sortField, String ordersord) throws SQLException,
			Exception {
		HashMap hm = getTstayAndCurStay(objType, itemId);

		long tstay = (Long) hm.get("tstay");
		long curstay = (Long) hm.get("curstay");

		boolean isall = false;

		boolean hasVal = false;

		// 有 timeStay 条件时，只有满足条件才设置停留时间
		if (timeStay == null||timeStay.get("timeStay")==null||((HashMap) timeStay.get("timeStay")).size()<1)
		{
			setStays(tstay, curstay, fieldList, isChinese);
			isall = true;
		} else {
			hasVal = true;
			HashMap timeStay1 = (HashMap) timeStay.get("timeStay");
			String tstay_comb = (String) timeStay1.get("tstay");
			String curstay_comb = (String) timeStay1.get("curstay");
			boolean ftstay = judgeStayCondition(tstay_comb, tstay);
			boolean fcurstay = judgeStayCondition(curstay_comb, curstay);
			if (ftstay == true && fcurstay == true) {
				setStays(tstay, curstay, fieldList, isChinese);
				isall = true;
			}
		}
		if (isall && alResult != null) {
			sortListByStay(alResult, info, fieldList, sortField, ordersord,
					sortField.equalsIgnoreCase("tstay") ? tstay : curstay);
		}else if(alResult != null&&hasVal==false){
			alResult.add(fieldList);
		}
		return alResult;
	}

	private void sortListByStay(List alResult, List info, List fieldList,
			String sortField, String ordersort, long stay) {
		if(sortField.equals("tstay")||sortField.equals("curstay"))
		{
			if(info.size()>=2)
			{
				if (ordersort.equalsIgnoreCase("desc")) {
					for(int ss=1;ss<info.size();ss++)
					{
						if(ss==1&&(Long)info.get(ss-1)<=stay){
							alResult.add(0, fieldList);
							info.add(0,stay);
							break;
						}
						if((Long)info.get(ss-1)>=stay&&stay>=(Long)info.get(ss)){
							alResult.add(ss,fieldList);
							info.add(ss,stay);
							break;
						}
						if(ss==info.size()-1)
						{
							alResult.add(fieldList);
							info.add(stay);
							break;
						}
					}
				}else{
					for(int ss=1;ss<info.size();ss++)
					{
						if(ss==1&&(Long)info.get(ss-1)>=stay){
							alResult.add(0, fieldList);
							info.add(0,stay);
							break;
						}
						if((Long)info.get(ss-1)<=stay&&stay<=(Long)info.get(ss)){
							alResult.add(ss,fieldList);
							info.add(ss,stay);
							break;
						}
						if(ss==info.size()-1)
						{
							alResult.add(fieldList);
							info.add(stay);
							break;
						}
					}
				}
				
			}else if(info.size()<1){
				alResult.add(fieldList);
				info.add(stay);
			}else{
				if (ordersort.equalsIgnoreCase("desc")) {
					if((Long)info.get(0)>=stay)
					{
						alResult.add(fieldList);
						info.add(stay);
					}else{
						alResult.add(0, fieldList);
						info.add(0,stay);
					}
				}else{
					if((Long)info.get(0)<=stay)
					{
						alResult.add(fieldList);
						info.add(stay);
					}else{
						alResult.add(0, fieldList);
						info.add(0,stay);
					}
				}
			}
		}else{
			info.add(stay);
			alResult.add(fieldList);
		}
	}

	private HashMap getTstayAndCurStay(int objType, int itemId)
			throws Exception {
		// 查询stat表中的最小起始时间、最大起始时间和最大截止时间，计算tstay和curstay
		Hashtable hashtable = dbm
				.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from phaseworkitem_"
						+ objType + "_stat" + " where itemid=" + itemId);
		Date minstartdate = DateUtil.convertStringToDate(hashtable.get(
				"minSDate".toUpperCase()).toString());
		Date maxstartdate = DateUtil.convertStringToDate(hashtable.get(
				"maxSDate".toUpperCase()).toString());
		Date maxfinishdate = DateUtil.convertStringToDate(hashtable.get(
				"maxFDate".toUpperCase()) == null ? "" : hashtable.get(
				"maxFDate".toUpperCase()).toString());

		long tstay = 0;
		long curstay = 0;
		Date now = new Date();
		if (minstartdate != null || maxstartdate != null
				|| maxfinishdate != null) {
			if (maxfinishdate != null
					&& maxfinishdate.getTime() >= maxstartdate.getTime()) {
				// 已结束
				tstay = maxfinishdate.getTime() - minstartdate.getTime();
				curstay = 0;
			} else {
				// 进行中
				tstay = now.getTime() - minstartdate.getTime();
				curstay = now.getTime() - maxstartdate.getTime();
			}
		}

		tstay = tstay - tstay % (1000 * 60 * 60);
		curstay = curstay - curstay % (1000 * 60 * 60);

		HashMap hm = new HashMap();

		hm.put("tstay", tstay);
		hm.put("curstay", curstay);

		return hm;
	}

	/** 按条件串判定停留时间是否满足 */
	private boolean judgeStayCondition(String str, long stay) {
		if(str!=null&&str.contains("_"))
			return judgeForComFormat(str, stay);
			// 取得小时数，精确到整数
		long hourstayt = 0;
		hourstayt = stay / (1000 * 60 * 60);
		boolean tstayflag = true;
		if(str==null||((str.charAt(1)=='@')&&(str.charAt(2)=='@')))
		{
			tstayflag = true;
		}else{
			String strs[] = str.split("@");
			if (strs[0].equals("0"))// 任意时间
				tstayflag = true;
			else if (strs[0].equals("1"))// <=X小时
			{
				tstayflag = hourstayt <= Long.valueOf(strs[1]);
			} else if (strs[0].equals("2"))// 介于X-Y小时
			{
				tstayflag = hourstayt >= Long.valueOf(strs[1])
						&& hourstayt <= Long.valueOf(strs[2]);
			} else if (strs[0].equals("3"))// >=X小时
			{
				tstayflag = hourstayt >= Long.valueOf(strs[1]);
			}
		}
		return tstayflag;
	}

	protected Integer parseInt(String str, Integer def){
		 try{
			 return (new Double(str)).intValue();
		 }catch(Exception e){
			 return def;
		 }
	}
	
	/***
	 * 按下划线分隔的条件串判定停留小时数：
	 * 第一段为比较类型(1-7)，第三段为小时数，类型7时第五段为上限；
	 * 第二段或第四段为2时不做限制
	 * @param str
	 * @param stay
	 * @return
	 */
	protected boolean judgeForComFormat(String str, long stay)
	{
		//计算小时数
		long hourstay = stay / (1000 * 60 * 60);
		int starttype = 1;
		boolean result = true;
		String []sTemp = (str+"_Temp").split("_");
		starttype = parseInt(sTemp[0],null);
		if(parseInt(sTemp[1],-1)==2)
			return true;
		if(parseInt(sTemp[3],-1)==2)
			return true;
		
		//比较类型 1-7
		if(starttype>=1&&starttype<=7)
		{
			int hour_input = parseInt(sTemp[2],null);
			//按比较类型与小时数进行判定
			if(starttype==1)
				result = hourstay>hour_input;
			else if(starttype==2)
				result = hourstay>=hour_input;
			else if(starttype==3)
				result = hourstay<hour_input;
			else if(starttype==4)
				result = hourstay<=hour_input;
			else if(starttype==5)
				result = hourstay==hour_input;
			else if(starttype==6)
				result = hourstay!=hour_input;
			else if(starttype==7)
			{
				int input_hour_right = parseInt(sTemp[4],null);
				result = hourstay>hour_input&&hourstay<input_hour_right;
			}
		}
		return result;
	}
	
	private void setStays(long tstay, long curstay, List fieldList,
			boolean isChinese) {
		int over = 0;
		for (int l = 0; l < fieldList.size(); l++) {
			if (over == 2)
				break;
			WorkitemFormField field = (WorkitemFormField) fieldList.get(l);
			if (field.getName().equals("tstay")) {
				field.setValue(changeWithUnit(tstay, isChinese));
				over++;
			} else if (field.getName().equals("curstay")) {
				field.setValue(changeWithUnit(curstay, isChinese));
				over++;
			}
		}

	}
	
}
