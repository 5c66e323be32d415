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
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 工作项数据访问类
 **/

public class WorkItemDAO{
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;
	
	//工作流类型ID-汇总权限
	public static final int HZQX = 80106;

	private int pageTotal;
	private int rowTotla;

	/**
	 * 保存日期型的属性名称
	 */
	public static List sysDateInputName;

	static{
		sysDateInputName = new ArrayList(0);
		// 开单时间
		sysDateInputName.add("opendate");
		// 关闭时间
		sysDateInputName.add("closedate");
		// 要求开始时间
		sysDateInputName.add("reqstartdate");
		// 要求结束时间
		sysDateInputName.add("reqfinishdate");
		// 计划开始时间
		sysDateInputName.add("planstartdate");
		// 计划结束时间
		sysDateInputName.add("planfinishdate");
		// 实际开始时间
		sysDateInputName.add("actualstartdate");
		// 实际结束时间
		sysDateInputName.add("actualfinishdate");
		// 指派时间
		sysDateInputName.add("assigndate");
		// 建立时间
		sysDateInputName.add("createdate");
		// 修改时间
		sysDateInputName.add("modifydate");
	}	


	public WorkItemDAO(DBManager dbm){
		super();
		this.dbm = dbm;
	}
	
	public int getPageTotal(){
		return pageTotal;
	}

	public int getRowTotal(){
		return rowTotla;
	}

	/**
	 * Pages round up. 25 rows at size 10 give 3 pages, 20 rows give 2, and a pageSize of 0 throws
	 * ArithmeticException.
	 */
	private void setPageTotal(int rowTotla, int pageSize){
		this.rowTotla = rowTotla;
		if (rowTotla % pageSize == 0){
			this.pageTotal = rowTotla / pageSize;
		}else{
			this.pageTotal = (rowTotla / pageSize) + 1;
		}
	}

	public HashMap getSimpobjInfo(String objecttypeid, String simpobjid, String relationid,
			DBManager dbm) throws Exception{
		HashMap hm = new HashMap();
		try{
			//根据类型ID和记录ID获取关联对象名称
			String simpobjNameSql = "select name from " + EntityUtils.getTableName(Integer.parseInt(objecttypeid)) + " where id = "
					+ Long.parseLong(simpobjid.trim());
			//根据关联ID获从数据库获取关联名称
			String propertyNameSql = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationid.trim());
			String simpobjName = dbm.executeQueryString(simpobjNameSql);
			String propertyName = dbm.executeQueryString(propertyNameSql);
			// When the target record has no name, all three entries are blank, so callers see no
			// related object at all.
			if (simpobjName == null || simpobjName.trim().length() == 0){
				hm.put("simpobjID", "");
				hm.put("simpobjName", "");
				hm.put("propertyName", "");
			}else{
				hm.put("simpobjID", simpobjid);
				hm.put("simpobjName", simpobjName);
				hm.put("propertyName", propertyName);
			}

		}catch (Exception e){
			e.printStackTrace();
			log.equals(e);
			// Every failure is rethrown wrapped in a plain Exception.
			throw new Exception(e);
		}
		return hm;
	}
	/**
	 * 获取视图列表数据
	 *
	 * @param entityUserId
	 * @param view
	 * @param pageNo
	 * @param pageSize
	 * @param sortName
	 * @param sortDir
	 * @param fieldMap
	 * @param searchCond1
	 * @param searchCond2
	 * @param condition
	 * @param viewParams
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData(int entityUserId,WorkitemView view,
			int pageNo,int pageSize,String sortName,String sortDir,Hashtable fieldMap,
			Hashtable searchCond1,Hashtable searchCond2,HashMap condition,HashMap<String,Object> viewParams)
	throws Exception{

		return getWorkViewListData(entityUserId,view,pageNo, pageSize, sortName, 
				sortDir, fieldMap, searchCond1, 
				searchCond2,condition, viewParams, null);
	}

	/**
	 * 单独获取工作项视图数据的SQL语句
	 * @param entityUserId
	 * @param view
	 * @param pageNo
	 * @param pageSize
	 * @param sortName
	 * @param sortDir
	 * @param fieldMap
	 * @param searchCond1
	 * @param searchCond2
	 * @param condition
	 * @param viewParams
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getWorkViewListDataSQL(int entityUserId,WorkitemView view,
			int pageNo,int pageSize,String sortName,String sortDir,Hashtable fieldMap,
			Hashtable searchCond1,Hashtable searchCond2,HashMap condition,HashMap<String,Object> viewParams)
	throws Exception {
		StringBuffer sb = new StringBuffer();

		int entityId = view.getEntityid();
		String treeViewID = viewParams.get("treeViewID") == null?"":viewParams.get("treeViewID").toString();

		sb.append("SELECT a.ID, a.entityid, a.code,");
		sb.append("a.NAME, a.description, ");
		sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		//此字段用来标注当前记录是否可删除
		sb.append("nvl((select 1 from workprocess wp where wp.objectid=a.entityid and wp.delflag=0 and wp.classid=a.objtype and wp.defaultstatid=a.objstat),0) as delstat,");
		sb.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sb.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sb.append("(select username from org_userinfo where userid = a.assignto) as assignto,");//指定人
		sb.append("a.assigndate, ");//指定时间
		sb.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");//建立人ID
		sb.append("a.createdate,");//建立时间
		sb.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sb.append("a.modifydate, ");//修改时间
		sb.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sb.append("a.opendate, ");//开单时间
		sb.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sb.append("a.closedate,");//关闭时间
		// Priority 0 shows as 高 and 1 as 中; any other value, null included, shows as 低.
		sb.append("decode(a.pri,0,'高',1,'中','低') as pri,");//优先级
		sb.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sb.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sb.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sb.append("a.reqstartdate, a.reqfinishdate,");
		//		工作量
		sb.append("a.reqworktime, a.planstartdate,");
		sb.append("a.planfinishdate, a.planworktime,");
		//完成百分比
		sb.append("a.completepercent, a.actualstartdate,");
		//实际完成时间
		sb.append("a.actualfinishdate, a.actualworktime,");

		//处理风险工作项的特殊字段信息
		if (String.valueOf(entityId).equals(
				WorkitemConfiguration.OBJTYPE_RISK)){
//			风险工作项可能性
			sb.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
//			影响属性 结果
			sb.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			//			影响属性 时间框架
			sb.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sb.append("a.influence,");
		}

		VCEntityAccessChecker vcEntitychecker = new VCEntityAccessChecker(dbm,
				entityId, entityUserId);
		VCAccessJoinSQL vcEntityJoinSql = vcEntitychecker.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.id");
		VCAccessJoinSQL vcSummaryJoinSql = vcEntitychecker.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.departmentid");
		// Every column of the entity's extra-field view is exposed through b.*. The inner join
		// drops items that have no row in that view.
		sb.append("a.delflag,b.*");
		sb.append(" FROM "
				+ com.galnevia.business.utils.EntityUtils.getTableName(entityId)
				+ " a ");
		sb.append(" join ");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityId);
		sb.append("("+entityFileSupporter.entityExtraView()+") b on a.ID = b.itemid");

		// Access-check joins are appended before WHERE so the delflag and search filters apply to
		// the already restricted rows.
		sb.append(vcEntityJoinSql.getSql());
		sb.append(vcSummaryJoinSql.getSql());
		sb.append(" WHERE a.delflag = 0 ");

		//根据菜单加载的工作项列表,根据cid和itemid获取可视数据
		if (((String)condition.get("loadmenudata")).equals("1")){
			EntityRelation er = (EntityRelation)condition.get("relation");
			String iid = (String)condition.get("iid");
			// iid is parsed as a long before it is concatenated, so a non-numeric id throws
			// instead of reaching the SQL.
			sb.append(" and b.").append(er.getRPropName()).append("=").append(Long.parseLong(iid.trim()));

		}
		//进行查找
		this.makeSearchCondition(searchCond1, sb);
		this.makeSearchCondition(searchCond2, sb);
		// The query is wrapped so ORDER BY and the count query can refer to the aliases (owner,
		// objstat, ...) instead of the raw columns.
		return new StringBuffer("select * from ("+sb.toString()+") wi");
		
	}

	/**
	 * 获取显示在右下方面板上工作项列表的信息
	 * @param entityUserId
	 * @param type
	 * @param searchCond
	 * @param condType
	 * @return int
	 * @throws Exception
	 */
	public int getWorkViewListData4Panel(int entityUserId,int type,Hashtable searchCond,String condType)
	throws Exception{
		int count = 0;
		try{
			StringBuffer sb=this.getWorkViewListDataSQL4Panel(entityUserId, type, searchCond, condType);
			count=dbm.executeQueryInt(sb.toString());
		}catch (SQLException e){
			log.fatal(e.getMessage());
			throw e;
		}catch (Exception e){
			log.fatal(e.getMessage());
			throw e;
		}
		return count;
	}

	private StringBuffer getWorkViewListDataSQL4Panel(int entityUserId,int type,Hashtable searchCond,String condType)
	throws Exception {
		StringBuffer sb = new StringBuffer();

		int entityId = type;

		sb.append("SELECT a.ID, a.entityid, a.code,a.departmentid,a.creator as creatorid,").
		append("a.NAME, a.description, ").
		append("(select username from org_userinfo where userid = a.owner) as owner,").
		append("(select username from org_userinfo where userid = a.assignto) as assignto,");

		VCEntityAccessChecker vcEntitychecker = new VCEntityAccessChecker(dbm,
				entityId, entityUserId);
		VCAccessJoinSQL vcEntityJoinSql = vcEntitychecker.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.id");
		VCAccessJoinSQL vcSummaryJoinSql = vcEntitychecker.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityId),
				"a.departmentid");
		sb.append("a.delflag");
		sb.append(" FROM "
				+ com.galnevia.business.utils.EntityUtils.getTableName(entityId)
				+ " a ");

		sb.append(vcEntityJoinSql.getSql());
		sb.append(vcSummaryJoinSql.getSql());
		sb.append(" WHERE a.delflag = 0 ");

		this.makeSearchCondition(searchCond, sb);
		
		// Counts rows only. The panel query selects just the columns the access joins and search
		// conditions need.
		StringBuffer sql=new StringBuffer("select count(wi.id) from ("+sb.toString()+") wi");
		
		// For "newWork", items with a read mark for this user in entity_newwork_wands are
		// excluded, and so are items this user created.
		if("newWork".equals(condType)){//新消息循环列表
			//未读消息
			sql.append(" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid=").
				append(entityUserId).
				append(") and wi.creatorid!="+entityUserId);
		}
		return sql;
	}

	public void printTime(long start, String operatorName){
	}

	public ArrayList getWorkViewListData(int entityUserId,WorkitemView view,
			int pageNo,int pageSize,String sortName,String sortDir,Hashtable fieldMap,
			Hashtable searchCond1,Hashtable searchCond2,HashMap condition,HashMap<String,Object> viewParams, String queryType)
	throws Exception{
		long start = new Date().getTime();
		printTime(start, "方法开始");
		ArrayList arrList = new ArrayList();

		int entityId = view.getEntityid();
		String treeViewID = viewParams.get("treeViewID") == null?"":viewParams.get("treeViewID").toString();
		String isTreeView = viewParams.get("viewType") == null?"":viewParams.get("viewType").toString();
        TreeViewRunDAO treeViewRunDAO=null;
		List cols = null;
		if("".equals(treeViewID))
           cols = view.getFieldList();
		else{
		treeViewRunDAO=new TreeViewRunDAO(dbm);
		cols=treeViewRunDAO.getEntityViewField(treeViewID,String.valueOf(entityId));
		}
		if(!"".equals(treeViewID)&&"1".equals(isTreeView)){//展开状态,
			cols=new WorkitemConfiguration().getWorkitem(entityId).getView("rstview").getFieldList();
		}
		//读取sql
		StringBuffer sb = getWorkViewListDataSQL( entityUserId, view, pageNo, pageSize, 
		sortName, sortDir, fieldMap,searchCond1, searchCond2, condition, viewParams);
		// Captured before ORDER BY is appended, so the count query below wraps the unordered SQL.
		String origSql = sb.toString();

		boolean changeList2Sort = false;
		boolean hasStayCond = false;
		String tstayCond = "";
		String curstayCond = "";
		HashMap timeStay = (HashMap)condition.get("timeStay");
		if(timeStay!=null){
			tstayCond = (String)timeStay.get("tstay");
			curstayCond = (String)timeStay.get("curstay");
			if(tstayCond!=null||curstayCond!=null){
				hasStayCond = true;
			}
		}

		//对返回的列表进行处理
		WorkitemField sortWorkitemField = (WorkitemField) fieldMap.get(sortName);
		if("".equals(treeViewID)){
			
			if (sortName.equals("")){
				sb.append(" order by id");
			}else if (sortName.equals("tstay")||sortName.equals("curstay")){//滞留时长查询时
				//直接产生全集子集
				changeList2Sort = true;
			}else if (sortName.matches("[A-Za-z_][A-Za-z0-9_]*")){
				sb.append(" order by ").append(sortName).append(" ")
						.append("desc".equalsIgnoreCase(sortDir == null ? "" : sortDir.trim()) ? "desc" : "asc");
			}else{
				sb.append(" order by id");
			}
		}else sb.append(" order by NAME");
		try{
			log.info("工作项列表[sql]：" + sb.toString());
			Vector oriVc = null;
			printTime(start,"开始查询");
			// Stay times are computed per row in memory, so sorting or filtering by them fetches
			// every row. Only the plain case pages in the database.
			if (changeList2Sort == false && hasStayCond==false){//按滞留时长排序或筛选时在内存中处理，需查询所有结果组成全集
				oriVc = dbm.executeQueryVector4(sb.toString(), pageNo, pageSize);
			}else{
				oriVc = dbm.executeQueryVector3(sb.toString());
			}
			//工作面板中的工作项列表直接返回查询结果
			if("workPanelEntityCount".equals(queryType)){
				// Panel callers get the raw row Hashtables with no formatting, stay times or
				// paging totals.
				return new ArrayList(oriVc);
			}

			printTime(start,"查询完毕，开始解析全集");
			//在内存中对所有数据组成的List进行排序，并且返回排序后的子集
			List oriList = new ArrayList();
			for (Iterator itori = oriVc.iterator();itori.hasNext();){
				Hashtable ht = (Hashtable) itori.next();
				HashMap valueMap = new HashMap();
				WorkitemFormField fe = new WorkitemFormField();
				int id = Integer.parseInt(ht.get("ID").toString());
				/**
				 * 特殊处理总滞留时间和当前状态滞留时间
				 */
				HashMap stayMap = getTstayAndCurStay(entityId,id);
				long tstay = (Long)stayMap.get("tstay");
				long curstay = (Long)stayMap.get("curstay");
				
				//加入总滞留时间和当前状态滞留时间
				if("".equals(treeViewID)){
				WorkitemFormField wff = new WorkitemFormField();
				wff.setDisplayName("总滞留时长");
				wff.setName("tstay");
				wff.setWidth("80");
				wff.setValue(changeWithUnit(tstay,false));
				valueMap.put("tstay", wff);

				wff = new WorkitemFormField();
				wff.setDisplayName("当前状态滞留时长");
				wff.setName("curstay");
				wff.setWidth("80");
				wff.setValue(changeWithUnit(curstay,false));
				valueMap.put("curstay", wff);
				}

				/**
				 * 进行滞留时间检索时在内存中计算，不满足条件的记录跳过
				 */
				if(hasStayCond){
					boolean judgeT = this.judgeStayCondition(tstayCond, tstay);
					boolean judgeC = this.judgeStayCondition(curstayCond, curstay);
					if(judgeT&&judgeC){
//						go on
					}else{
						continue;
					}
				}

				//所有者
				WorkitemFormField wff = new WorkitemFormField();
				wff.setDisplayName("所有者");//过滤使用
				wff.setName("owner");
				wff.setValue(ht.get("OWNER").toString());
				wff.setWidth("80");
				valueMap.put("owner", wff);

				//是否可以删除
				wff = new WorkitemFormField();
				wff.setDisplayName("可删除");//过滤使用
				wff.setName("delstat");
				wff.setValue(ht.get("DELSTAT").toString());
				wff.setWidth("80");
				valueMap.put("delstat", wff);
				//工作项ID
				wff = new WorkitemFormField();
				wff.setDisplayName("记录ID");
				wff.setName("id");
				wff.setValue(ht.get("ID").toString());
				wff.setWidth("80");
				valueMap.put("id", wff);



				WorkitemFormField fieldValue = null;
				for (int i = 0;i<cols.size();i++){
					WorkitemFormField field = (WorkitemFormField) cols.get(i);
					String colName = field.getName();
					//如果含有属性名称,则跳过,不再重复读取数据
					if (valueMap.containsKey(colName)){
						continue;
					}
					WorkitemField attr = (WorkitemField) fieldMap.get(colName);
					WorkitemFieldType attrType = attr.getType();
					// Row keys are upper-case column names. Null becomes "" only for plain views;
					// tree views keep the null.
					String attrValue = (String) ht.get(colName.toUpperCase());
					if("".equals(treeViewID)){
					if (attrValue == null){
						attrValue = "";
					}}

					fieldValue = new WorkitemFormField();
					fieldValue.setDisplayName(field.getDisplayName());
					fieldValue.setName(colName);
					fieldValue.setWidth(field.getWidth());

					// Declared datatype 8 and the system date names are both reformatted, and an
					// empty date leaves the value unset.
					if (attrType.getDatatype() == 8
							|| sysDateInputName.contains(colName)){
						if (!attrValue.equals("")){
							fieldValue.setValue(com.galnevia.business.utils.DateUtil
									.convertStringToString2(attrValue));
						}
					}else{
						fieldValue.setValue(attrValue);
						// Tree views take stay values from the computed numbers (unit flag true)
						// rather than from the row.
						if(!"".equals(treeViewID)){
							if("tstay".equals(field.getName())){
								fieldValue.setValue(this.changeWithUnit(tstay,true));
							}else if("curstay".equals(field.getName())){
								fieldValue.setValue(this.changeWithUnit(curstay,true));
							}
						}
					}
					// For systype 0 the raw row is handed to EntityUtils, which sets the field's
					// value after the assignment above.
					if (attr.getSystype() == 0){
						
						printTime(start, "获取关联对象名称["+id+"]["+colName+"]");
						
						//设置属性的值
						EntityUtils.setEntityListFieldValue(attrType, fieldValue, dbm, ht, colName.toUpperCase(),
								entityId, fieldValue);	
						
						printTime(start, "关联对象名称获取完毕");
					}
					// Collapsed tree views relabel the field with its description, but the map key
					// stays colName.
					if(!"".equals(treeViewID)&&!"1".equals(isTreeView)){fieldValue.setName(field.getDescription());}
					valueMap.put(colName, fieldValue);
				}
				// treeViewRunDAO is non-null here because it is created exactly when treeViewID is
				// non-empty.
				if(!"".equals(treeViewID)) treeViewRunDAO.addTreeViewField(ht.get("ID").toString(),valueMap,entityId,viewParams);
				
				oriList.add(valueMap);
			}
			
			printTime(start,"获得全集， 开始排序");
			
			// Only reached for plain views, where the compared values are those set with
			// changeWithUnit(..., false). A value that fails to parse as a long compares as equal.
			if(changeList2Sort){
				Collections.sort(oriList, new Comparator<Map<String,WorkitemFormField>>(){
					private String sortField = sortName;
					private int larger = 1;
					private int smaller = -1;
					private WorkitemFormField field1,field2;
					private long time1,time2;
					{
						// For "desc" both signs flip. For example, 5 vs 3 returns -1, so larger
						// stays come first.
						if("desc".equalsIgnoreCase(sortDir)){
							larger = -1;
							smaller = 1;
						}
					}
					@Override
					public int compare(Map<String, WorkitemFormField> o1,
							Map<String, WorkitemFormField> o2) {
						field1 = o1.get(sortField);
						field2 = o2.get(sortField);
						try{
						time1 = Long.parseLong(field1.getValue());
						time2 = Long.parseLong(field2.getValue());
						if(time1>time2){
							return larger;
						}else if(time1<time2){
							return smaller;
						}else
							return 0;
						}catch (Exception e) {
							e.printStackTrace();
							return 0;
						}
					}
					
				});
			}
			printTime(start,"排序完毕，开始获取总记录数和截取子集");
			
			int rowTotal = 0;
			List valueList = new LinkedList();
			if(changeList2Sort == false&&hasStayCond==false){
				// The count runs over the unordered SQL because paging has already been done by
				// executeQueryVector4.
				String countSQL = "select count(*) as rowTotal from ("+origSql+")";
				rowTotal = dbm.executeQueryInt(countSQL);
				valueList = oriList;
			}else{
				rowTotal = oriList.size();
				//当前页的起止位置
				int start1 = pageSize*(pageNo-1);
				int end1 = start1+pageSize;
				if(oriList.size()>start1){
					end1 = oriList.size()<end1?oriList.size():end1;
					// subList is a view backed by oriList, which is not modified afterwards.
					valueList = oriList.subList(start1, end1);
				}
			}
			for (Iterator it = valueList.iterator();it.hasNext();){
				Map map = (Map) it.next();
				// Column order in each row follows HashMap iteration order, not the order of cols.
				arrList.add(new ArrayList(map.values()));
			}
			// Totals are stored on this instance and describe only the most recent call.
			this.setPageTotal(rowTotal, pageSize);
			printTime(start,"方法返回");
		}catch (SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}catch (Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return arrList;
	}

}
