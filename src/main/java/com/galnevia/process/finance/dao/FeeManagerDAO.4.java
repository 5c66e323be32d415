package com.galnevia.process.finance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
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

public class FeeManagerDAO {
	
	private ILogger log = LoggerManager.getInstance().create(FeeManagerDAO.class
				.getName());
	
	/** 数据库连接 **/
	private DBManager dbm;

	
	/**
	 * 获得工作项关联时，列表界面显示所需之数据
	 * @param wv
	 * @param sortField
	 * @param sortType
	 * @param htWorkFld
	 * @param sqlCustom
	 * @param sqlBottom
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2ForRelation(WorkitemView wv,String sortField,String sortType,Hashtable htWorkFld,String sqlCustom,
			String sqlBottom) throws Exception {
		ArrayList LList = new ArrayList();
		int entityid = wv.getEntityid();
		
		List fList = wv.getFieldList();
		StringBuffer sbuSql = new StringBuffer();// 外层查询语句
		StringBuffer sbuSql02 = new StringBuffer();// 列表数据查询语句
		List dateFieldList = new ArrayList(0);
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		sbuSql02.append("SELECT a.ID, a.entityid, a.code,");
		sbuSql02.append("a.NAME, a.description, ");
		sbuSql02.append("(SELECT classname from workprocess wp where ");
		sbuSql02.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sbuSql02.append("(select statname from workprocess_stat ws ");
		sbuSql02.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sbuSql02.append("(select username from org_userinfo o1 ");
		sbuSql02.append("where o1.userid = a.owner) as owner, ");
		sbuSql02.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,");
		sbuSql02.append("a.createdate, ");
		sbuSql02.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,");
		sbuSql02.append("a.modifydate, ");
		sbuSql02.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sbuSql02.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		sbuSql02.append("a.delflag,b.*");
		sbuSql02.append(" FROM " + getSysTableName(dbm,entityid)
				+ " a," + getSysTableName(dbm,entityid) + "_field b");
		sbuSql02.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		sbuSql02.append(sqlCustom);
		
		sbuSql.append("select *");
		sbuSql.append(" from (" + sbuSql02.toString() + ") wi");
		sbuSql.append(sqlBottom);
		if (!sortField.equals("")) {
			sbuSql.append(" order by " + sortField + " " + sortType);
		} else
			sbuSql.append(" order by id");

		Vector vteRS02 = new Vector();
		try {
			log.info("工作项列表[sql]：" + sbuSql.toString());
			vteRS02 = (Vector) dbm.executeQueryVector3(sbuSql.toString());
			for (Enumeration eu = vteRS02.elements(); eu.hasMoreElements();) {
				Hashtable htRT = (Hashtable) eu.nextElement();
				Integer.parseInt(htRT.get("ID").toString());
				List fLst = new ArrayList();
				
				for (int i = 0; i < fList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fList.get(i);
					String wffName = wff.getName().toUpperCase();
					if (
							!wffName.equals(
									"accessories".toUpperCase())
							&& !wffName.equals(
									"id".toUpperCase())
						//排除角色字段
						&& !wffName.equals("NAMEROLE")
						) {
						WorkitemFormField wffTemp = new WorkitemFormField();
						wffTemp.setDisplayName(wff.getDisplayName());
						wffTemp.setName(wff.getName());
						WorkitemField wf = (WorkitemField) htWorkFld.get(wff.getName());
						WorkitemFieldType wfty = wf.getType();
						// 数据类型8为日期类型
						if (wfty.getDatatype()== 8||dateFieldList.contains(wff.getName())) { 
							if (!htRT.get(wffName).toString().equals("")) {
								wffTemp.setValue(DateUtil
										.convertStringToString2(htRT.get(wffName).toString()));
							}
						} else {
							wffTemp.setValue(htRT.get(wffName).toString());
						}
						wffTemp.setWidth(wff.getWidth());
						if (wf.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(wfty, wffTemp, dbm, htRT, wffName, entityid, wffTemp);
						}
						fLst.add(wffTemp);
					}
				}

				LList.add(fLst);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return LList;
	}
	
	private void makeSearchCondition(Hashtable param,StringBuffer sbuSql) throws Exception
	{
		try{
			Enumeration enumParam=param.keys();
			while(enumParam.hasMoreElements())
			{
				String key=(String)enumParam.nextElement().toString();
				sbuSql.append( " and "+key+param.get(key).toString());
			}
		}catch(Exception e){
			throw e;
		}
	} 
	
	/**
	 * 
	 * @param objType 对象类型ID
	 * @param itemId 工作项ID
	 * @param form
	 * @param htWorkFld
	 * @return WorkitemForm
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int objType,int itemId,WorkitemForm form, Hashtable htWorkFld)
			throws Exception {
		try {
			List sections = form.getSections();
			for (int s = 0; s < sections.size(); s++) {
				WorkitemFormSection section = (WorkitemFormSection) sections
						.get(s);
				List fList = section.getFieldList();
				// 初始化
				// 清理上次的值[重要]
				for (int i = 0; i < fList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fList.get(i);
					wff.setValue("");
					wff.setHidvalue("0");
				}
				List entityFields = new ArrayList(0);
				entityFields.add("owner");	//责任人
				entityFields.add("assignto");	//指派于
				entityFields.add("closer");	//关闭人
				entityFields.add("opener");	//打开人
				entityFields.add("projectid");	//项目
				entityFields.add("departmentid"); //部门
				entityFields.add("phaseid"); //阶段
				List dateFieldList = new ArrayList(0);
				dateFieldList.add("opendate");	//打开日期
				dateFieldList.add("closedate");	//关闭日期
				dateFieldList.add("reqstartdate");	//要求开始日期
				dateFieldList.add("reqfinishdate");	//要求完成日期
				dateFieldList.add("planstartdate");	//计划开始日期
				dateFieldList.add("planfinishdate");	//计划完成日期
				dateFieldList.add("actualstartdate");	//实际开始日期
				dateFieldList.add("actualfinishdate");	// 实际完成日期
				dateFieldList.add("assigndate");		//指派日期
				dateFieldList.add("createdate");
				dateFieldList.add("modifydate");	//修改日期
 
				// 取得对应对应工作项的数据
				StringBuffer sql = new StringBuffer();
				
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql.append("a.owner,");
				sql
						.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
				sql.append("a.assignto,");
				sql
						.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
				sql.append("a.assigndate, ");
				sql
						.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
				sql.append("a.createdate,");
				sql
						.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql
						.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql
						.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
				sql.append("a.closedate,");
				sql.append("a.pri,");
				sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				sql.append("a.projectid,");
				sql
						.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				sql.append("a.departmentid,");
				sql
						.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				//加入阶段ID和阶段名称

				sql.append("a.phaseid,");
				sql
						.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				if(String.valueOf(objType).equals(WorkitemConfiguration.OBJTYPE_RISK))
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				sql.append("a.delflag,b.*");
				
				sql.append(" FROM "
						+ getSysTableName(dbm,objType)
						+ " a,"
						+ getSysTableName(dbm,objType)
						+ "_field b");
				sql.append(" WHERE delflag = 0 and a.id = '" + itemId + "'");
				sql.append(" AND a.ID = b.itemid");
				
				log.info("工作项信息[sql]："+sql.toString());
				Vector vteSql = (Vector)dbm.executeQueryVector3(sql.toString());
				for (Enumeration e = vteSql.elements(); e.hasMoreElements();) { 
					Hashtable ht = (Hashtable) e.nextElement();
					for (Enumeration eu = ht.keys(); eu
							.hasMoreElements();) {
						String key = (String) eu.nextElement().toString();
						for (int i = 0; i < fList.size(); i++) {
							WorkitemFormField wff = (WorkitemFormField) fList.get(i);
							if (wff.getName().equals("accessories") )
								continue;
							else if(wff.getName().equals("remark")){
								
								wff.setValue(getWorkItemRemark(objType, itemId));
							}else{
								if (key.equals(wff.getName().toUpperCase())){
	
									EntityUtils.setEntityFieldValue(dateFieldList, objType, wff, entityFields,
											((WorkitemField)htWorkFld.get(wff.getName())).getType(), ht, key,
											dbm); 
									
								}
							}
						}
					}
				} 
				setTstayAndCurStay(objType, itemId, fList ,null, false,  null,  null, null, null);

			}

			return form;

		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/*
	 * 时停滞信息的获取及相应滞留时间字段的赋值,用于获取工作项信息界面和查询界面的信息.
	 * list 是存放工作项各字段信息的列表
	 * params 中的 timeStay 为时停滞和当前停滞的筛选条件
	 * is_Search 是否以天和小时为单位显示停滞时间
	 * listData 是每个工作项属性列表构成的矩阵,不为空时按停滞时间插入排序
	 * list2 存放已插入数据的停滞时间
	 * sortField 排序字段名
	 * sortType 排序方式
	 */
	private ArrayList setTstayAndCurStay(int objType,int itemid, List list,
			HashMap params, boolean is_Search, ArrayList listData,
			List list2,String sortField, String sortType) throws SQLException,
			Exception {

		// 时停滞相关
		HashMap stayStat = getTstayAndCurStay(objType, itemid);
		long tstay = (Long) stayStat.get("tstay");
		long curstay = (Long) stayStat.get("curstay");
		boolean condLags = false;
		
		// 未设定停滞条件或满足停滞条件时,向List中写入当前停滞和时停滞
		if (params == null || params.get("timeStay") == null
				|| ((HashMap)params.get("timeStay")).size() < 1) {
			setStays(tstay, curstay, list,  is_Search)	;		
			condLags = true;
		} else {
			HashMap staySet = (HashMap) params.get("timeStay");

			String tstayCond = (String) staySet.get("tstay");
			String curstayCond = (String) staySet.get("curstay");
			boolean tstayBoolean = judgeStayCondition(tstayCond, tstay);
			boolean curstayBoolean = judgeStayCondition(curstayCond, curstay);
			
			if (tstayBoolean && curstayBoolean){
				setStays(tstay, curstay, list,  is_Search)	;		
				condLags = true;
			}
		}
		
		if(condLags && listData!=null)
			//对数据进行排序
			sortListByStay(listData,list2, list ,sortField,sortType, sortField.equalsIgnoreCase("tstay") ? tstay : curstay );		
		return listData;
	}
	
	/*
	 * 对查询结果按时停滞或当前停滞排序
	 * listData 是每个工作项属性列表构成的矩阵
	 * list2 存放已插入数据的停滞时间
	 * list 是存放属性的列表
	 * sortField 排序字段名
	 * sortType 排序方式
	 * stay_int stay的值 
	 */	
	private void sortListByStay(List listData, List list2, List list ,String sortField,String sortType,long stay_int){

		if(!sortField.equals("tstay")&&!sortField.equals("curstay")){
			list2.add(Long.valueOf(stay_int));
			listData.add(list);
			return;
		}
		
		if(list2.size()<2){
			if(list2.size()<1) {
				listData.add(list);
				list2.add(Long.valueOf(stay_int));
			}else{
				if(sortType.equalsIgnoreCase("desc"))
					if((Long)list2.get(0)>=stay_int){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));
					}else{
						listData.add(0, list);					
						list2.add(0, Long.valueOf(stay_int));
					}
				else
					if((Long)list2.get(0)<=stay_int){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));
					}else{
						listData.add(0, list);					
						list2.add(0, Long.valueOf(stay_int));
					}
			}
		}else{
			if(sortType.equalsIgnoreCase("desc"))
			{
				for(int i=0;i+1<list2.size();i++)
				{
					if(i==0&&(Long)list2.get(0)<=stay_int){
							listData.add(0, list);					
							list2.add(0, Long.valueOf(stay_int));
							break;
					}
					
					if((Long)list2.get(i)>= stay_int&&stay_int>=(Long)list2.get(i+1)){
						listData.add(i+1, list);
						list2.add(i+1, Long.valueOf(stay_int));							
						break;
					}
					if(i==(list2.size()-2)){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));	
						break;
					}
				}								
			}else{
				for(int i=0;i+1<list2.size();i++)
				{
					if(i==0&&(Long)list2.get(0)>=stay_int){
								listData.add(0, list);					
								list2.add(0, Long.valueOf(stay_int));
							break;
					}
				
					if((Long)list2.get(i)<= stay_int&&stay_int<=(Long)list2.get(i+1)){
								listData.add(i+1, list);
								list2.add(i+1, Long.valueOf(stay_int));
						break;
					}
					if(i==(list2.size()-2)){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));	
						break;
					}
				}
		
			
			}
				
		}
	}

	/**
	 * 获得工作项时停滞和当前停滞
	 * 
	 * @param objtype
	 * @param itemid
	 * @return
	 * @throws Exception
	 */
	private HashMap getTstayAndCurStay(int objtype, int itemid) throws Exception {

		Hashtable singleStay = (Hashtable) dbm.executeQueryHashtable(
				"select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate"
						+ " from workitem_" + objtype
						+ "_stat where itemid=" + itemid);

		Date minSDate = DateUtil.convertStringToDate((singleStay.get(
				"minSDate".toUpperCase()).toString()));
		Date maxSDate = DateUtil.convertStringToDate((singleStay.get(
				"maxSDate".toUpperCase()).toString()));
		Date maxFDate = DateUtil.convertStringToDate((singleStay.get(
				"maxFDate".toUpperCase()) == null ? "" : singleStay.get(
				"maxFDate".toUpperCase()).toString()));
		
		long timeStay=0;
		long curStay=0;
		Date now=new Date();
		if(minSDate==null&&maxSDate==null&&maxFDate==null){
			// 无状态记录时停滞为0
		}else if(maxFDate!=null&&maxFDate.getTime()>maxSDate.getTime()){
			timeStay=maxFDate.getTime()-minSDate.getTime();
			curStay=0;
		}else{
			timeStay=now.getTime()-minSDate.getTime();
			curStay=now.getTime()-maxSDate.getTime();
		}
		timeStay= timeStay-timeStay%(1000*60*60);
		curStay= curStay-curStay%(1000*60*60);	
		
		HashMap stayMap=new HashMap();
		stayMap.put("tstay",timeStay);
		stayMap.put("curstay",curStay);
		return stayMap;
	}
	
	/**
	 * 判断停滞时间是否满足设定的停滞条件
	 * @param condition 用户输入的停滞条件,格式为"x#s#t"
	 * x=0:全部 x=1:查找<=s x=2:s<=查找<=t x=3,查找>=s (单位为小时)
	 * @param stay 停滞时间的毫秒数
	 * @return boolean 是否满足条件
	 */
	private boolean judgeStayCondition(String condition, long stay){
		boolean boolCond = true;
		//一小时的毫秒数
		long staysInt=3600 * 1000;
		
		if(condition==null || (condition.charAt(1)=='#' && condition.charAt(2)=='#'))
		{
			boolCond = true;
		}else{	
			String strStay[] = condition.split("#");		
			if(strStay[0].equals("0"))
			{
				boolCond = true;
			}else if(strStay[0].equals("1")) //<=
			{
				boolCond = stay <= Long.valueOf(strStay[1])*staysInt;
			}else if(strStay[0].equals("2")) //<= <=
			{
				boolCond = stay >= Long.valueOf(strStay[1])*staysInt&&stay <= Long.valueOf(strStay[2])*staysInt;
			}else if(strStay[0].equals("3")) //>=
			{
				boolCond = stay >= Long.valueOf(strStay[1])*staysInt;
			}
		}
		return boolCond;		
	}
	/**
	 * 将当前停滞和时停滞放入相应list中
	 */
	private void setStays(long tstay,long curstay,List lst,boolean isSearch)
	{
		int stayCount=0;
		for (int i = 0; i < lst.size() && stayCount != 2 ; i++) {
			WorkitemFormField wff = (WorkitemFormField)lst.get(i);
				if(wff.getName().equals("tstay")){
					wff.setValue(changeWithUnit(tstay,isSearch ));
					stayCount++;
				}else if(wff.getName().equals("curstay")){
					wff.setValue(changeWithUnit(curstay,isSearch));
					stayCount++;
				}
		}			
	}
	
	/*
	 * 以天和小时为单位,来显示停滞时间
	 * stay 传来的毫秒数,用于计算
	 * isSearch 是否采用天和小时为显示单位
	 */
	private String changeWithUnit(long stay , boolean isSearch){
		String staysStr=null;
		if(isSearch){
			if(stay!=0){
				Long staysInt=Long.valueOf(stay);
				if(staysInt>(1000*60*60*24))//大于一天
					staysStr = staysInt/(1000*60*60*24)+"天"+(staysInt%(1000*60*60*24)/(1000*60*60))+"小时";
				else if(staysInt>(1000*60*60))//大于一小时小于一天
					staysStr = "0天"+staysInt/(1000*60*60)+"小时";
				else//小于一小时
					staysStr = "0天"+"0小时";
			}else//为0
				staysStr = "0天"+"0小时";
		}else{
			staysStr=String.valueOf(stay) ;
		}
		return staysStr;
	}
	}
