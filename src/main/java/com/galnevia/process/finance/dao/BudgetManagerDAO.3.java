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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BudgetManagerDAO {
	private ILogger log = LoggerManager.getInstance().create(BudgetManagerDAO.class
	.getName());

	private DBManager dbm;

	public ArrayList getWorkViewListData2ForRelation(WorkitemView wv,
			String orderbyfield, String direction, Hashtable typeHash,
			String sql_logic, String sql_where) throws Exception {
		ArrayList alist = new ArrayList();
		try {
			int entityid = wv.getEntityid();
			List list = wv.getFieldList();
			StringBuffer sql = new StringBuffer();
			StringBuffer sql_temp = new StringBuffer();

			List stat_extfields = new ArrayList(0);
			stat_extfields.add("opendate");
			stat_extfields.add("closedate");
			stat_extfields.add("reqstartdate");
			stat_extfields.add("reqfinishdate");
			stat_extfields.add("planstartdate");
			stat_extfields.add("planfinishdate");
			stat_extfields.add("actualstartdate");
			stat_extfields.add("actualfinishdate");
			stat_extfields.add("createdate");
			stat_extfields.add("modifydate");

			StringBuffer sql_string = new StringBuffer();
			sql_string.append("SELECT a.ID, a.entityid, a.code,");
			sql_string.append("a.NAME, a.description, " + "(SELECT classname ");
			sql_string
			.append("from workprocess wp where "
					+ "wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql_string
			.append("(select statname from workprocess_stat ws"
					+ " where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql_string.append("(select username from org_userinfo o1 where "
					+ "o1.userid = a.owner) as owner, ");
			sql_string.append("(select username from org_userinfo o2 where "
					+ "o2.userid = a.creator) as creator,a.createdate, ");
			sql_string.append("(select username from org_userinfo o3 where "
					+ "o3.userid = a.modifyperson) as modifyperson,a.modifydate, ");
			sql_string
			.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,"
					+ "(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
			sql_string.append("a.delflag,b.*");
			sql_string.append(" FROM " + getSysTableName(dbm, entityid) + " a"
					+ "," + getSysTableName(dbm, entityid) + "_field b");
			sql_string
			.append(" WHERE delflag = 0 AND a.ID = b.itemid");
			sql_string.append(sql_logic);
			sql.append("select *");
			sql.append(" from (" + sql_string.toString() + ") wi");
			sql.append(sql_where);
			if (!orderbyfield.equals("")) {
				sql.append(" order by " + orderbyfield + " " + direction);
			} else
				sql.append(" order by id");
			Vector vv = null;
			try {
				log.info("工作项列表[sql]：" + sql.toString());
				vv = dbm.executeQueryVector3(sql.toString());
				Iterator it_vv = vv.iterator();
				while (it_vv.hasNext()) {
					Hashtable itemhash = (Hashtable) it_vv.next();

					int item_id = Integer.parseInt(itemhash.get(
						"ID".toUpperCase()).toString());
					List item_values = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						WorkitemFormField field = (WorkitemFormField) list
						.get(i);
						String fieldname = field.getName().toUpperCase();
						if (!(fieldname.equals("accessories".toUpperCase())
								|| fieldname.equals("id".toUpperCase()) || fieldname
								.equals("NAMEROLE"))) {
							WorkitemFormField field_temp = new WorkitemFormField();
							field_temp.setDisplayName(field.getDisplayName());
							field_temp.setName(field.getName());
							WorkitemField wf = (WorkitemField) typeHash
							.get(field.getName());
							WorkitemFieldType fieldtype = wf.getType();
							if (fieldtype.getDatatype() == 8
									|| stat_extfields.contains(field.getName())) {
								if (!itemhash.get(fieldname).toString()
										.equals("")) {
									field_temp
									.setValue(DateUtil
											.convertStringToString2(itemhash
													.get(
														field.getName()
														.toUpperCase())
													.toString()));
								}
							} else
								field_temp
								.setValue(itemhash.get(fieldname)
										.toString());
							field_temp.setWidth(field.getWidth());
							if (wf.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(fieldtype,
									field_temp, dbm, itemhash, fieldname,
									entityid, field_temp);

							item_values.add(field_temp);
						}
					}
					alist.add(item_values);
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				log.fatal(sqle.getMessage());
				throw sqle;
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}

		} catch (Exception ex) {
			throw ex;
		}
		return alist;
	}

	private void makeSearchCondition(Hashtable searchHash, StringBuffer sql)
	throws Exception {
		try {
			Enumeration emu = searchHash.keys();
			while (emu.hasMoreElements()) {
				String key = emu.nextElement().toString();
				sql.append(" and " + key + searchHash.get(key).toString());
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public WorkitemForm getWorkItemData(int entityid, int itemid, WorkitemForm form,Hashtable hfield)
	throws Exception {
		ArrayList retList = new ArrayList();
		try {
			List sectionlist = form.getSections();
			for (int k = 0; k < sectionlist.size(); k++) {
				WorkitemFormSection section = (WorkitemFormSection) sectionlist
				.get(k);
				List list = section.getFieldList();
				for (int i = 0; i < list.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) list.get(i);
					field.setValue("");
					field.setHidvalue("0");
				}
				ArrayList names = new ArrayList(0);
				names.add("owner");
				names.add("assignto");
				names.add("closer");
				names.add("opener");
				names.add("projectid");
				names.add("departmentid");
				names.add("phaseid");
				
				//设置日期类型的字段
				//opendate,CloseDate,ReqStartDate,ReqFinishDate,PlanStartDate,PlanFinishDate,ActualStartDate,ActualFinishDate,assignDate,CREATEDATE,MODIFYDATE
				List stat_timefields = new ArrayList(0);
				stat_timefields.add("opendate");
				stat_timefields.add("closedate");
				stat_timefields.add("reqstartdate");
				stat_timefields.add("reqfinishdate");
				stat_timefields.add("planstartdate");
				stat_timefields.add("planfinishdate");
				stat_timefields.add("actualstartdate");
				stat_timefields.add("actualfinishdate");
				stat_timefields.add("assigndate");
				stat_timefields.add("createdate");
				stat_timefields.add("modifydate");
				
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				
				//工作项默认列表字段
				sql.append("a.owner,");
				sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
				
				sql.append("a.assignto,");
				sql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
				
				sql.append("a.assigndate, ");
				sql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
				
				sql.append("a.createdate,");
				sql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
				
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
				
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
				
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
				
				//如果是risk还要添加四个字段
				if ((String.valueOf(entityid)).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				sql.append("a.delflag,b.*");
				
				sql.append(" FROM "
						+ getSysTableName(dbm, entityid)
						+ " a"
						+ ","
						+ getSysTableName(dbm, entityid)
						+ "_field b");
				sql
				.append(" WHERE delflag = 0 and a.id = '"+itemid+"' AND a.ID = b.itemid");
				log.info("工作项信息[sql]：" + sql.toString());
				Vector vv = dbm.executeQueryVector3(sql.toString());
				for (int v = 0; v < vv.size(); v++) {
					Hashtable hash = (Hashtable) vv.get(v);
					Enumeration emu = hash.keys();
					while (emu.hasMoreElements()) {
						String key = emu.nextElement().toString();
						for (int i = 0; i < list.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) list
							.get(i);
							if (!field.getName().equals("accessories")) {
								if (field.getName().equals("remark")) {
									String value=getWorkItemRemark(entityid, itemid);
									field.setValue(value);
								} else {
									if (key.equals(field.getName().toUpperCase())) {
										WorkitemField wf = (WorkitemField) hfield
										.get(field.getName());
										WorkitemFieldType fieldtype = wf.getType();

										EntityUtils.setEntityFieldValue(
											stat_timefields, entityid, field,
											names, fieldtype, hash, key,dbm);
									}
								}
							}
						}
					}
				}
				//设置累计停留时间和当前停留时间
				setTstayAndCurStay(entityid, itemid, list,null,false,null,null,null,null);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return form;
	}

	/**
	 * 设置时间累积情况
	 * @param entityid
	 * @param itemid
	 * @param list
	 * @param filterHash 停留时间过滤条件
	 * @param isAll    是否是所有工作项,false是单个工作项,true是列表
	 * @param alist    工作项列表的字段列表
	 * @param item_values 停留时间
	 * @param sort_field 排序字段
	 * @param sort_mode 排序方式
	 * @throws SQLException
	 * @throws Exception
	 */
	private ArrayList setTstayAndCurStay(int entityid, int itemid, List list,HashMap filterHash,boolean isAll,ArrayList alist ,List item_values,String sort_field,String sort_mode)	throws java.sql.SQLException, Exception {
		//设置累计停留时间和当前停留时间
		int flag = 0;//标示过滤条件是否通过,0表示未通过,1表示通过
		HashMap hash = getTstayAndCurStay(entityid, itemid);
		long tstay = (Long) hash.get("tstay");
		long curstay = (Long) hash.get("curstay");
		if (filterHash != null && filterHash.get("timeStay") != null && ((HashMap)filterHash.get("timeStay")).size() >= 1) {
			HashMap thashmap = (HashMap)filterHash.get("timeStay");
			String tstay_cond = (String) thashmap.get("tstay");
			String curstay_cond = (String) thashmap.get("curstay");
			boolean flag_t = judgeStayCondition(tstay_cond,tstay);
			boolean flag_c = judgeStayCondition(curstay_cond,curstay);
			if (flag_t && flag_c) {
				this.setStays(tstay, curstay, list,isAll);
				flag = 1;
			}
		}else{
			this.setStays(tstay, curstay, list,isAll);
			flag = 1;
		}
		//带入排序字段进行排序
		if (flag != 0) {
			if (alist != null) {
				sortListByStay(alist,item_values,list,sort_field,sort_mode,sort_field.equalsIgnoreCase("tstay") ? tstay : curstay);
			}
		}
		return alist;
	}
	
	/**
	 * 根据设定的排序字段和排序方式对工作项列表进行排序
	 * @param alist
	 * @param item_values
	 * @param list
	 * @param sort_field
	 * @param sort_mode
	 * @param sort_value
	 */
	private void sortListByStay(List alist,List item_values,List list,String sort_field,String sort_mode,long sort_value){
		//累计停留时间倒序或顺序排列
		if (sort_field.equals("tstay") || sort_field.equals("curstay")) {
			if (item_values.size() >= 2) {//已有两个及以上值时比较排序
				if (sort_mode.equalsIgnoreCase("desc")) {
					for (int j = 0; j+1<item_values.size(); j++) {
						if (j == 0 && (Long)item_values.get(0) <= sort_value) {//不小于已有值,排在最前面
							alist.add(0, list);
							item_values.add(0, sort_value);
							break;
						}else if((Long)item_values.get(j) >= sort_value && sort_value >= (Long)item_values.get(j+1)){//值介于当前记录和后一个记录之间,插入到当前记录之后
							alist.add(j+1,list);
							item_values.add(j+1,sort_value);
							break;
						}else if(j == item_values.size()-2 ){//循环到list最后一个记录时添加到集合最后
							alist.add(list);
							item_values.add(sort_value);
							break;
						}
					}
				}else{
					for (int j = 0; j+1<item_values.size(); j++) {
						if (j == 0 && (Long)item_values.get(0) >= sort_value) {//不大于已有值,排在最前面
							alist.add(0, list);
							item_values.add(0, sort_value);
							break;
						}else if((Long)item_values.get(j) <= sort_value && sort_value <= (Long)item_values.get(j+1)){//值介于当前记录和后一个记录之间,插入到当前记录之后
							alist.add(j+1,list);
							item_values.add(j+1,sort_value);
							break;
						}else if(j == item_values.size()-2 ){//循环到list最后一个记录时添加到集合最后
							alist.add(list);
							item_values.add(sort_value);
							break;
						}
					}
				}
			}else{//第一和第二次比较排序
				if (item_values.size() < 1) {//第一次排序直接插入
					alist.add(list);
					item_values.add(sort_value);
				}else{//第二次排序
					if (sort_mode.equalsIgnoreCase("desc")) {
						if ((Long)item_values.get(0) >= sort_value) {//不大于已有值,排在最后面
							alist.add(list);
							item_values.add(sort_value);
						}else{
							alist.add(0, list);
							item_values.add(0, sort_value);
						}
					}else{
						if ((Long)item_values.get(0) <= sort_value) {
							alist.add(list);
							item_values.add(sort_value);
						}else{
							alist.add(0, list);
							item_values.add(0, sort_value);
						}
					}
				}
			}
		}else{//创建时间和计划完成时间等直接在表中排序,排到哪一个位置就用哪一个位置
			item_values.add(sort_value);
			alist.add(list);
		}
	}
	
	/**
	 * 得到累积和当前累积的停留时间
	 */
	private HashMap getTstayAndCurStay(int entityid,int itemid) throws Exception{
		Hashtable date_h = dbm.executeQueryHashtable("select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate from workitem_"+entityid+"_stat where itemid="+itemid);
		Date minSDate = DateUtil.convertStringToDate(date_h.get("minSDate".toUpperCase()).toString());
		Date maxSDate = DateUtil.convertStringToDate(date_h.get("maxSDate".toUpperCase()).toString());
		Date maxFDate = DateUtil.convertStringToDate(date_h.get("maxFDate".toUpperCase()) == null ? "" : date_h.get("maxFDate".toUpperCase()).toString());
		long tstay = 0;//累计停留时间,即当前时间减去最小开始时间,如果已经完成了累计停留时间等于完成时间减去最小开始时间
		long curstay = 0;//当前停留时间,即当前时间减去最大开始时间,如果已经完成,当前停留时间直接归零
		Date date = new Date();
		if (minSDate != null || maxSDate != null || maxFDate != null) {//已经有了停留信息
			if (maxFDate != null && maxFDate.getTime() > maxSDate.getTime()) {//已经有完成时间并且最大日期是完成日期
				tstay = maxFDate.getTime() - minSDate.getTime();
				curstay = 0;
			}else{//没有完成日期和完成日期小于最大开始日期都算正在进行,进行中的日期
				tstay = date.getTime() - minSDate.getTime();
				curstay = date.getTime() - maxSDate.getTime();
			}
		}
		//去掉分钟，取整
		tstay = tstay - tstay%(60*60*1000);
		curstay = curstay - curstay%(60*60*1000);
		HashMap hash = new HashMap();
		hash.put("tstay", tstay);
		hash.put("curstay", curstay);
		return hash;
	}
	
	/**
	 * 判断停留时间的条件设置是否有效
	 */
	private boolean judgeStayCondition(String cond,long time){
		boolean flag = true;
		long onehour = 60*60*1000;//一个小时的毫秒数
		if (cond != null && !(cond.charAt(1) == '#' && cond.charAt(2) == '#')) {
			String [] str = cond.split("#");
			if (str[0].equals("0")) {
				flag = true;
			}else if (str[0].equals("1")) {
				flag = time <= Long.valueOf(str[1])*onehour ? true : false;
			}else if (str[0].equals("2")) {
				flag = time >= Long.valueOf(str[1])*onehour && time <= Long.valueOf(str[2])*onehour ? true : false;
			}else if (str[0].equals("3")) {
				flag = time >= Long.valueOf(str[1])*onehour ? true : false;
			}
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 设置累积停留时间和当前累计停留时间
	 * @param tstay
	 * @param curstay
	 * @param list
	 * @param isAll 标识是否是所有工作项
	 */
	private void setStays(long tstay,long curstay,List list,boolean isAll){
		int done = 0;//已设置的字段数,两个都设置后结束
		for (int i = 0; i < list.size() && done != 2; i++) {
			WorkitemFormField field = (WorkitemFormField) list.get(i);
			if (field.getName().equals("tstay")) {
				field.setValue(changeWithUnit(tstay,isAll));
				done++;
				continue;
			}
			if (field.getName().equals("curstay")) {
				field.setValue(changeWithUnit(curstay,isAll));
				done++;
				continue;
			}
		}
	}
	
	/**
	 * 把时间转换成带单位的样式
	 */
	private String changeWithUnit(long stay,boolean isAll){
		String stay_str = null;
		if (isAll) {
			if (stay != 0) {
				long l = Long.valueOf(stay).longValue();
				if (l > 24*60*60*1000) {//大于一天
					stay_str = l /(24*60*60*1000) +"天" + (l%(24*60*60*1000))/(60*60*1000) + "小时";
				}else if (l > 60*60*1000) {//大于一个小时
					stay_str = "0"+"天" + l/(60*60*1000) + "小时";
				}else{
					stay_str = "0"+"天" + "0"+"小时";
				}
			}else{
				stay_str = "0"+"天" + "0"+"小时";
			}
		}else{
			stay_str = String.valueOf(stay);
		}
		return stay_str;
	}

	
}
