package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {

	/**
	 * 记录日志
	 */
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());

	private DBManager dbm;
	

	/**
	 * 详情,查询工作项详情
	 * 
	 * @param entityId --类型id
	 * @return
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int entityId, int itemId, WorkitemForm wiForm,
			Hashtable fields) throws Exception {
		Vector<Hashtable> vtReturn = new Vector<Hashtable>();
		try {
			List sections = wiForm.getSections();
			for (int k = 0; k < sections.size(); k++) {
				List flds = ((WorkitemFormSection) sections.get(k))
						.getFieldList();
				for (int fi = 0; fi < flds.size(); fi++) {
					WorkitemFormField fld = (WorkitemFormField) flds.get(fi);
					// Every field is blanked first, so a field with no matching column shows empty
					// text and a hidden value of "0".
					fld.setValue("");
					fld.setHidvalue("0");
				}
				// 人员信息字段
				ArrayList<String> personlFld = new ArrayList<String>(0);
				personlFld.add("owner");// 负责人
				personlFld.add("assignto");// 处理人
				personlFld.add("closer");// 关闭人
				personlFld.add("opener");// 开启人
				personlFld.add("projectid");// 项目
				personlFld.add("departmentid");// 部门
				personlFld.add("phaseid");// 阶段
				// 日期字段
				List<String> dateFld = new ArrayList<String>(0);
				dateFld.add("opendate");// 开启日期
				dateFld.add("closedate");// 关闭日期
				dateFld.add("reqstartdate");// 需求开始时间
				dateFld.add("reqfinishdate");// 需求结束时间
				dateFld.add("planstartdate");// 计划开始时间
				dateFld.add("planfinishdate");// 计划结束时间
				dateFld.add("actualstartdate");// 实际开始时间
				dateFld.add("actualfinishdate");// 实际完成时间
				dateFld.add("assigndate");// 派发时间
				dateFld.add("createdate");// 创建时间
				dateFld.add("modifydate");// 修改时间
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");// 工作项名称、描述
				// 工作项类型
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				// 工作项状态
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// 负责人
				sql.append("a.owner,");
				// Each id in personlFld is selected next to a column named after it with _name.
				sql
						.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
				// 处理人
				sql.append("a.assignto,");
				sql
						.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
				// 派发时间
				sql.append("a.assigndate, ");
				// 创建人
				sql
						.append("(select username from org_userinfo where userid = a.creator) as creator,");
				// 创建时间
				sql.append("a.createdate,");
				// 修改人
				sql
						.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
				// 修改时间
				sql.append("a.modifydate, ");
				// 开启人
				sql.append("a.opener,");
				sql
						.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
				// 开启时间
				sql.append("a.opendate, ");
				// 关闭人
				sql.append("a.closer,");
				sql
						.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
				// 关闭时间
				sql.append("a.closedate,");
				// 工作项优先级
				sql.append("a.pri,");
				// Priority 0 shows as 高, 1 as 中, anything else, null included, as 低.
				sql
						.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				// 项目
				sql.append("a.projectid,");
				sql
						.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				// 部门
				sql.append("a.departmentid,");
				sql
						.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");

				// 阶段
				sql.append("a.phaseid,");
				sql
						.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				// 开始日期、结束日期、需求工时、计划开始时间、计划结束时间、计划工时、实际开始时间、实际结束时间、实际工时
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				// Risk items carry four extra columns, selected only when the entity id matches
				// the risk type.
				if((String.valueOf(entityId)).equals(WorkitemConfiguration.OBJTYPE_RISK)){
					// 风险属性
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				// 其它
				sql
						.append("a.delflag,b.*");
				// Both table names derive from the entity id; b.* adds every column of the item's
				// _field table.
				sql.append(" FROM "+EntityUtils.getTableName(entityId)+" a,"
						+ EntityUtils.getTableName(entityId)+"_field b");
				sql.append(" WHERE delflag = 0 and a.id = '"+itemId+"'");
				sql.append(" AND a.ID = b.itemid");
				log.info("工作项信息[sql]："+sql.toString());
				// The query runs once per section and fills only that section's fields; the inner
				// join on itemid means an item without a _field row returns nothing and its fields
				// stay blank.
				vtReturn = this.dbm.executeQueryVector3(sql.toString());
				for (Hashtable table : vtReturn) {
					Enumeration itor = table.keys();
					while (itor.hasMoreElements()) {
						String tblKey = itor.nextElement().toString();
						// Column keys match fields only in upper case, and every matched field
						// needs an entry in fields for its type.
						for (int i=0; i<flds.size(); i++) {
							WorkitemFormField fld = (WorkitemFormField) flds.get(i);
							// 附件字段
							if(fld.getName().equals("accessories"))
								continue;
							else if(fld.getName().equals("remark")){
								// 工作项注释详情
								fld.setValue(this.getWorkItemRemark(entityId,itemId));
							}
							else if(fld.getName().equalsIgnoreCase("creator") || fld.getName().equalsIgnoreCase("modifyperson")){
								// 创建者和修改者直接取查询结果中的名称
								if(tblKey.equalsIgnoreCase(fld.getName())){	
									// The creator and modifyperson columns already hold user names
									// from the subqueries, so they are set as is and skip
									// conversion.
									fld.setValue(table.get(tblKey).toString());	
									continue;
								}
							}
							
							// 获取属性值，并进行转换
							if (tblKey.equals(fld.getName().toUpperCase())) {
								//根据字段类型，设置字段显示值和控件id的值
								EntityUtils.setEntityFieldValue(dateFld, entityId,fld, personlFld, ((WorkitemField)fields.get(fld.getName())).getType(), table, tblKey, this.dbm);
							}
						}
					}
				}
				
				// 设置总停留时间/当前停留时间
				setTstayAndCurStay(entityId, itemId, flds, null, false,
						null, null, null, null);
			}
			// The passed form is filled in place and returned.
			return wiForm;

		} catch (SQLException sqle) {
			// Errors are logged and rethrown unchanged.
			sqle.printStackTrace();
			this.log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 设置总停留时间和当前停留时间
	 * @param entityId
	 * @param itemId
	 * @param flds
	 * @param timeStayParams
	 * @param isWithUnit
	 * @param sortedList
	 * @param sortTarget
	 * @param timeColumn
	 * @param timeStayOrder
	 * @return
	 * @throws SQLException 
	 */
	public ArrayList setTstayAndCurStay(int entityId, int itemId, List flds,
			HashMap timeStayParams, boolean isWithUnit,
			ArrayList sortedList, List sortTarget, String timeColumn,
			String timeStayOrder) throws SQLException,Exception {
		boolean isOk = false;//是否符合停留时间条件
		//总停留时间、当前停留时间
		long tstay = 0, curstay = 0;

		
		HashMap map = this.getTstayAndCurStay(entityId, itemId);
		tstay = (Long)map.get("tstay");
		curstay = (Long)map.get("curstay");
		
		// Filtering applies only when timeStayParams holds a non-empty "timeStay" map with "tstay"
		// and "curstay" conditions; otherwise both stays are written and the item always
		// qualifies.
		if (timeStayParams != null
				&& timeStayParams.get("timeStay") != null
				&& ((HashMap) timeStayParams.get("timeStay")).size() >= 1) {
			HashMap hmStay = (HashMap) timeStayParams.get("timeStay");
			String tstayOper = (String)hmStay.get("tstay");
			String curstayOper = (String)hmStay.get("curstay");
			boolean tstayRet=true;
			boolean curstayRet=true;
			//个性化查询处理
			tstayRet=judgeStayCondition(tstayOper,tstay);
			curstayRet=judgeStayCondition(curstayOper,curstay);
			// An item failing either condition gets no stay values and is not added to sortedList.
			if(tstayRet&&curstayRet){
				setStays(tstay, curstay, flds, isWithUnit);
				isOk=true;
			}
		} else {
			isOk=true;
			// 设置停留时间
			setStays(tstay, curstay, flds,  isWithUnit);
		}
		//满足停留时间要求且本身在使用排序功能
		if(isOk&&sortedList!=null){
			// timeColumn must be non-null whenever sortedList is given; any value other than
			// "tstay" sorts by the current stay.
			sortListByStay(sortedList,sortTarget,flds,timeColumn, timeStayOrder,(timeColumn.equalsIgnoreCase("tstay")?tstay:curstay));
		}
		//其他则不符合被整体过滤总停留/当前停留查询条件
		else if(sortedList!=null&&timeStayParams==null)//通用查询处理
		{
			sortedList.add(flds);
		}
		// Returns the list that was passed in, null when no sorting list was given.
		return sortedList;
	}
	
	/**
	 * 排序
	 * @param sortedList
	 * @param sortTarget
	 * @param flds
	 * @param timeColumn
	 * @param timeStayOrder
	 * @param tocalStay
	 */
	private void sortListByStay(List sortedList,List sortTarget,List flds,String timeColumn,String timeStayOrder,long tocalStay){
		// sortedList and sortTarget are parallel: every insert puts flds and its stay at the same
		// index, keeping sortTarget ordered and aligned with sortedList.
		if (timeColumn.equals("tstay") || timeColumn.equals("curstay")) {
			if(sortTarget.size()>=2) {
				if (timeStayOrder.equalsIgnoreCase("desc")) {
					// Descending: a stay at least the head's goes first, otherwise between the
					// first neighbouring pair that brackets it, else at the end. Inserting 7 into
					// 9, 5, 2 gives 9, 7, 5, 2.
					for (int i = 0; i + 1 < sortTarget.size(); i++) {
						if(i==0&&(Long)sortTarget.get(0)<=tocalStay)
						{
							sortedList.add(0, flds);
							sortTarget.add(0, tocalStay);
							break;
						}
						else if ((Long) sortTarget.get(i) >= tocalStay
								&& tocalStay >= (Long) sortTarget.get(i + 1)) {
							sortedList.add(i + 1, flds);
							sortTarget.add(i + 1, tocalStay);
							break;
						} else if (i==sortTarget.size()-2) { // 没有找到位置
							sortedList.add(flds);
							sortTarget.add(tocalStay);
							break;
						}
					}
				} else {
					// Ascending mirrors this: a stay at most the head's goes first.
					for (int i = 0; i + 1 < sortTarget.size(); i++) {
						if(i==0&&(Long)sortTarget.get(0) >= tocalStay)
						{
							sortedList.add(0, flds);
							sortTarget.add(0, tocalStay);
							break;
						}
						else if ((Long) sortTarget.get(i) <= tocalStay
								&& tocalStay <= (Long) sortTarget.get(i + 1)) {
							sortedList.add(i + 1, flds);
							sortTarget.add(i + 1, tocalStay);
							break;
						} else if (i==sortTarget.size()-2) { // 没有找到位置
							sortedList.add(flds);
							sortTarget.add(tocalStay);
							break;
						}
					}
				}
			}
			else if(sortTarget.size()<1)
			{
				// The first entry just starts both lists.
				sortedList.add(flds);
				sortTarget.add(tocalStay);
			}
			else
			{
				// With a single entry, a tie goes after it in both orders.
				if (timeStayOrder.equalsIgnoreCase("desc")) {
					if ((Long) sortTarget.get(0) >= tocalStay) {
						sortedList.add(flds);
						sortTarget.add(tocalStay);
					}
					else
					{
						sortedList.add(0, flds);
						sortTarget.add(0, tocalStay);
					}
				}
				else
				{
					if ((Long) sortTarget.get(0) <= tocalStay) {
						sortedList.add(flds);
						sortTarget.add(tocalStay);
					}
					else
					{
						sortedList.add(0, flds);
						sortTarget.add(0, tocalStay);
					}
				}
				
			}
		}
		else
		{
			// Any other column keeps entries in arrival order.
			sortTarget.add(tocalStay);
			sortedList.add(flds);
		}
	}
	
	/**
	 * 计算出总停留时间和当前停留时间
	 * @param entityId
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	private HashMap getTstayAndCurStay(int entityId, int itemId) throws Exception{
		//总停留、当前停留
		HashMap map = new HashMap();
		// Reads the first start, last start and last finish over all stay records of the item,
		// from a table named after the entity id.
		Hashtable table = this.dbm.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from workitem_"+entityId+"_stat where itemid="+itemId);
		Date mindp = DateUtil.convertStringToDate(table.get("minSDate".toUpperCase()).toString());
		Date maxdp = DateUtil.convertStringToDate(table.get("maxSDate".toUpperCase()).toString());
		Date maxdpFinish = DateUtil.convertStringToDate(table.get("maxFDate".toUpperCase())==null?"":table.get("maxFDate".toUpperCase()).toString());
		long tstay = 0, curstay = 0;
		Date toDate = new Date();
		// No stay record at all gives zero for both values.
		if (mindp == null && maxdp == null && maxdpFinish == null) {
			tstay = 0;
			curstay = 0;
		} else {
			if (maxdpFinish !=null && maxdpFinish.getTime() >= maxdp.getTime()) {//最后一次停留已结束
				// The total spans from the first start to the last finish, gaps between stays
				// included.
				tstay = maxdpFinish.getTime() - mindp.getTime();
				curstay = 0;
			} else {
				// The last stay is still open, so both run up to now: first start 5 hours ago and
				// last start 2 hours ago give tstay 5 hours and curstay 2 hours.
				tstay = toDate.getTime() - mindp.getTime();
				curstay = toDate.getTime() - maxdp.getTime();
			}
		}
		//处理为小时
		tstay = tstay - tstay % 3600000;
		curstay = curstay - curstay % 3600000;
		map.put("tstay", tstay);
		map.put("curstay", curstay);
		return map;
	}

	/**
	 * 判断是否满足过滤停留查询条件
	 * 
	 * @param tstayOper
	 * @param tstay
	 * @return
	 */
	private boolean judgeStayCondition(String tstayOper, long tstay) {
		//个性化查询处理
		if(tstayOper!=null&&tstayOper.contains("_"))
			return judgeForComFormat(tstayOper,tstay);
		// Conditions containing "_" use the composite format; the rest use "type@value@value2" in
		// whole hours, e.g. "2@3@8" passes stays of 3 to 8 hours inclusive.
		long hour=tstay / 3600000;
		// Null, or a condition whose second and third characters are both "@" such as "1@@",
		// leaves the stay unrestricted.
		boolean tstayRet=true;
		//对象停留时间条件不受限定
		if (tstayOper == null || tstayOper.charAt(1) == '@'&&tstayOper.charAt(2) == '@')
			tstayRet = true;
		else {
			// Type 0 accepts any stay, 1 means at most, 2 an inclusive range, 3 at least; any
			// other type leaves the result true.
			String[] tstayOperArr = tstayOper.split("@");
			//任意值
			if (tstayOperArr[0].equals("0")) {
				tstayRet = true;
			}
			else// 不大于
			if (tstayOperArr[0].equals("1")) {
				tstayRet=hour <= Long.valueOf(tstayOperArr[1]);
			}
			else// 区间
			if (tstayOperArr[0].equals("2")) {
				tstayRet=hour >= Long.valueOf(tstayOperArr[1])&&hour <= Long.valueOf(tstayOperArr[2]);
			}
			else// 不小于
			if (tstayOperArr[0].equals("3")) {
				tstayRet=hour >= Long.valueOf(tstayOperArr[1]);
			}
		}
		return tstayRet;
	}

	/**
	 * 转化为整形
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	protected Integer parseInt(String key, Integer defaultValue)
	{
		  try {
			  // Parsing through Double accepts decimal text and truncates it, so "3.7" gives 3;
			  // text that does not parse, null included, yields the default.
			  return new Double(key).intValue();
		  } catch (Exception e) {
		   // 解析失败时返回默认值
		  }
		  return defaultValue;
	} 
	/**
	 * 条件判断
	 * @param tstayOper
	 * @param tstay
	 * @return
	 */
	protected boolean judgeForComFormat(String tstayOper, long tstay)
	{
		long hour=tstay / 3600000;
		// Stays true when type matches no case, so an unknown operator filters nothing.
		boolean tstayRet=true;
		// 格式：类型_起始点类型_值_结束点类型_值2，起始点或结束点类型为2时不限定
		String[] tstayOperArr = (tstayOper+"_Temp").split("_");
		int type=this.parseInt(tstayOperArr[0],null),startType=this.parseInt(tstayOperArr[1],-1);
		// A start or end point type of 2 means that bound is unlimited, so the item passes
		// whatever the operator.
		if(startType==2)
			return true;
		if(this.parseInt(tstayOperArr[3],-1)==2)
			return true;
		//明确指定了操作
		switch(type)
		{
		   case 1://大于
			   tstayRet=hour>this.parseInt(tstayOperArr[2],null);
			   break;
		   case 2://不小于
			   tstayRet=hour>=this.parseInt(tstayOperArr[2],null);
			   break;
		   case 3://小于
			   tstayRet=hour<this.parseInt(tstayOperArr[2],null);
			   break;
		   case 4://不大于
			   tstayRet=hour<=this.parseInt(tstayOperArr[2],null);
			   break;
		   case 5://等于
			   tstayRet=hour==this.parseInt(tstayOperArr[2],null);
			   break;
		   case 6://不等于
			   tstayRet=hour!=this.parseInt(tstayOperArr[2],null);
			   break;
		   case 7://区间（不含端点）
		   {
			   // Type 7 excludes both ends: with bounds 2 and 5, only stays of 3 and 4 hours pass.
			   tstayRet=hour>this.parseInt(tstayOperArr[2],null)&&hour<this.parseInt(tstayOperArr[4],null);
			   break;
		   }
		}
		return tstayRet;
	}
	
	/**
	 * 设置停留时间值
	 * 
	 * @param tstay
	 * @param curstay
	 * @param flds
	 * @param isWithUnit
	 */
	private void setStays(long tstay, long curstay,  List flds,
			boolean isWithUnit) {
		int setCount = 0;
		// Stops after two matches, so only the first tstay and first curstay fields in the list
		// are written.
		for (int m = 0; m < flds.size() && setCount != 2; m++) {
			WorkitemFormField fldDet = (WorkitemFormField) flds.get(m);
			if (fldDet.getName().equals("tstay")) {
				fldDet.setValue(changeWithUnit(tstay,isWithUnit));
				setCount++;
			} else
			if (fldDet.getName().equals("curstay")) {
				fldDet.setValue(changeWithUnit(curstay,isWithUnit));
				setCount++;
			}
		}
	}

	
	/**
	 * 停留时间转换为带单位的
	 * 
	 * @param stay
	 * @param isWithUnit
	 * @return
	 */
	private String changeWithUnit(long stay,boolean isWithUnit) {
		String timeStay = null;
		if (isWithUnit) {
			if (stay == 0) { // 如果等于0 则表示0天0小时
				timeStay = "0天0小时";
			} else { // 否则每24小时是一天。
				Long lResult = Long.valueOf(stay);
				// Only stays strictly above one day get a day count, so exactly 86,400,000 shows
				// as 0天24小时; 90,000,000 shows as 1天1小时.
				if (lResult > 86400000) {
					timeStay = lResult.longValue() / 86400000 + "天";
					timeStay += (lResult.longValue() % 86400000)
							/ (60 * 60 * 1000) + "小时";
				} else {
					if (lResult >= 3600000) {
						timeStay = "0天" + (lResult.longValue() / 3600000)
								+ "小时";
					} else {
						timeStay = "0天0小时";
					}
				}
			}
		} else {
			// Without units the raw millisecond count is returned.
			timeStay = String.valueOf(stay);
		}
		return timeStay;
	}
	

	/**
	 * 详情,查询工作项详情
	 * 
	 * @param entityId --类型id
	 * @return
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData2(int entityId, int itemId, WorkitemForm wiForm,
			Hashtable fields) throws Exception {
		Vector<Hashtable> vtReturn = new Vector<Hashtable>();
		try {
			List sections = wiForm.getSections();
			for (int k = 0; k < sections.size(); k++) {
				List flds = ((WorkitemFormSection) sections.get(k))
						.getFieldList();
				for (int fi = 0; fi < flds.size(); fi++) {
					WorkitemFormField fld = (WorkitemFormField) flds.get(fi);
					fld.setValue("");
					fld.setHidvalue("0");
				}
				//人员信息字段
				ArrayList<String> personlFld = new ArrayList<String>(0);
				personlFld.add("owner");//负责人
				personlFld.add("assignto");//处理人
				personlFld.add("closer");//关闭人
				personlFld.add("opener");//开启人
				personlFld.add("projectid");//项目
				personlFld.add("departmentid");//部门
				personlFld.add("phaseid");//阶段
				personlFld.add("namerole");//权限角色
				// Here creator and modifyperson are converted like the other id fields, their
				// names coming as *_name columns.
				personlFld.add("creator");//创建者
				personlFld.add("modifyperson");//修改者
				//日期字段
				List<String> dateFld = new ArrayList<String>(0);
				dateFld.add("opendate");//开启日期
				dateFld.add("closedate");//关闭日期
				dateFld.add("reqstartdate");//需求开始时间
				dateFld.add("reqfinishdate");//需求结束时间
				dateFld.add("planstartdate");//计划开始时间
				dateFld.add("planfinishdate");//计划结束时间
				dateFld.add("actualstartdate");//实际开始时间
				dateFld.add("actualfinishdate");//实际完成时间
				dateFld.add("createdate");//创建时间
				dateFld.add("modifydate");//修改时间
				StringBuffer sql = new StringBuffer();
				sql.append(" SELECT a.ID, a.entityid, a.code,"); 
				sql.append("a.NAME, a.description,");// 工作项名称、描述
				// 工作项类型
				sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				// 工作项状态
				sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// 负责人
				sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				//创建人
				sql.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				//修改人
				sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				//项目
				sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				//部门
				sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				// No risk columns, stay fields, or assignto, opener and closer columns are read in
				// this variant.
				sql.append(" a.delflag,b.*");
				sql.append(" FROM "+EntityUtils.getTableName(entityId)+" a,"
						+ EntityUtils.getTableName(entityId)+"_field b");
				sql.append(" WHERE delflag = 0 and a.id = '"+itemId+"'");
				sql.append(" AND a.ID = b.itemid");
				log.info("工作项信息[sql]："+sql.toString());
				vtReturn = this.dbm.executeQueryVector3(sql.toString());
				for (Hashtable table : vtReturn) {
					Enumeration itor = table.keys();
					while (itor.hasMoreElements()) {
						String tblKey = itor.nextElement().toString();
						for (int i=0; i<flds.size(); i++) {
							WorkitemFormField fld = (WorkitemFormField) flds.get(i);
							// 附件字段
							if(fld.getName().equals("accessories"))
								continue;
							else if(fld.getName().equals("remark")){
								// 工作项注释详情
								fld.setValue(this.getWorkItemRemark(entityId,itemId));
								// Unlike getWorkItemData, remark skips the column match below.
								continue;
							}
							// 获取属性值，并进行转换
							if (tblKey.equals(fld.getName().toUpperCase())) {
								//根据字段类型，设置字段显示值和控件id的值
								EntityUtils.setEntityFieldValue(dateFld, entityId,fld, personlFld, ((WorkitemField)fields.get(fld.getName())).getType(), table, tblKey, this.dbm);
							}
						}
					}
				}
			}
			return wiForm;

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			this.log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}
	
}
