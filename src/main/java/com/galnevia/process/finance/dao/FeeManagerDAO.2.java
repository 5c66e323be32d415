package com.galnevia.process.finance.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FeeManagerDAO {

	
	private ILogger log = LoggerManager.getInstance()
			.create(FeeManagerDAO.class.getName());
	
	
	private DBManager dbm;
	
	
	
	/**
	 * 获取工作项列表数据 获取可以用于显示工作项列表的信息
	 * 
	 * @param view
	 *            WorkitemView 工作项视图
	 * @param pageStart
	 *            int 页面开始数据
	 * @param pageSize
	 *            int 页面大小
	 * @param sortField
	 *            String 排序字段
	 * @param sortOrder
	 *            String 排序序列
	 * @param fieldTypes
	 * @param searchParams
	 *            Hashtable 查询参数
	 * @return ArrayList 工作项列表-用于列表视图
	 * @throws Exception
	 * @throws NumberFormatException
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int pageStart,
			int pageSize, String sortField, String sortOrder,
			Hashtable fieldTypes, Hashtable searchParams,Hashtable extraSearch,
			HashMap params,int accessRole,String deptSql,HashMap<String, Object> treeParams) throws Exception {
		
		ArrayList workitemList = new ArrayList();
		
		int entityid = view.getEntityid();
		
		// 是否为子实体，关系实体ID
		String relationEntity = (String) params.get("relationID");
		
		String mainEntityIID = (String) params.get("mainEntityInstanseID");

		
		String sql_relation = "";
		
		int objectID = Integer.parseInt(params.get("objectID").toString()) ;
		
		
		String isRelationed = params.get("isMainEntity").toString();
		//是否为从实体的表单列表
		if(relationEntity != null && relationEntity.trim().length() != 0)
		{
			Vector v = EntityRelationMappingUtil.getRelationInfo(dbm,relationEntity);
			if(v != null && v.size() != 0)
			{
				Hashtable row = (Hashtable)v.get(0);
				String type = row.get("RELATIONTYPE".toUpperCase()).toString();
				//如果是可动态配置
				if("1".equals(type))
				{
					UserDAO userdao = new UserDAO(dbm);
					String dbPropertyName = userdao.getRalationPropertyName(relationEntity, dbm);
					if(dbPropertyName != null && dbPropertyName.trim().length() != 0 )
					{
						if("0".equals(isRelationed))
						{
							//主实体添加关联
							sql_relation = " and " + EntityRelationMappingUtil.getRelationEntitySQL(dbm, relationEntity,mainEntityIID,""+entityid,dbPropertyName);
						}
						else
						{	
							//判断该实体下是否存在新特性
							try
							{
								dbm.executeQueryString("select "+dbPropertyName+" from feedetails_field");
							}
							catch(Exception e)
							{
								throw new Exception("确认实体新特性是否已经重新发布");
							}
							
							//子实体添加关联
							sql_relation = " and " + dbPropertyName.trim() + "=" + mainEntityIID;
						}
 						
					}
				}
				else
				{
					sql_relation = " and " + EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm,relationEntity,mainEntityIID,""+objectID,isRelationed);
				}
			}
		}
		
		
		String treeViewID = treeParams.get("treeViewID")==null?"":treeParams.get("treeViewID").toString();
		String vType = treeParams.get("viewType")==null?"":treeParams.get("viewType").toString();
		
		TreeViewRunDAO treeviewrundao = null;
     	// 通过工作项ID得到显示视图中的所有字段
		List wiViewFieldList;
		if("".equals(treeViewID))
		{
			wiViewFieldList = view.getFieldList();
		}
		else
		{
			treeviewrundao = new TreeViewRunDAO(dbm);
			wiViewFieldList =  treeviewrundao.getEntityViewField(treeViewID, String.valueOf(entityid));
		}
		
		if(!"".equals(treeViewID) && "1".equals(vType))
		{
			String rstViewId = "rstview";
			WorkitemConfiguration config = new WorkitemConfiguration();
			WorkItem workitem1 = config.getWorkitem(entityid);
			WorkitemView rstview = workitem1.getView(rstViewId);
			wiViewFieldList = rstview.getFieldList();
			sortField = "";
		}
		
		
		
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_out = new StringBuffer();
		List dateType = new ArrayList(0) ;
		dateType.add("opendate") ;
		dateType.add("closedate") ;
		dateType.add("reqstartdate") ;
		dateType.add("reqfinishdate") ;
		dateType.add("planstartdate") ;
		dateType.add("planfinishdate") ;
		dateType.add("actualstartdate") ;
		dateType.add("actualfinishdate") ;
		// -- 记录创建日期
		dateType.add("createdate") ;
		// -- 记录最后修改日期
		dateType.add("modifydate") ;
		dateType.add("occurdate") ;
		
		/**
		 * 装载工作项属性字段
		 */
		
		sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
	    sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	    sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		sql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,a.createdate,");
	    sql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	    sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	    sql.append(" (SELECT name FROM CFG_RESOURCETYPE CFG where CFG.RESOURCETYPEID=a.RESOURCEsTYPE) as RESOURCEsTYPE,");

	    sql.append(" (select name  from cfg_financeaccountpara cff where cff.financetypeid=a.costsubject) as  costsubject,");
	    sql.append("(case a.costtype when '1' then '人力成本'  when '2' then '材料成本' when '4' then '一般费用' when '8' then '设备费用'  else ''  end  ) as costtype  ,");
	    sql.append(" (SELECT PHASENAME FROM PJ_PHASE pjph where pjph.phaseid = a.stageid  ) as stageid , ");
	    
	    
	    
	    WorkitemConfiguration config = new WorkitemConfiguration();
		WorkItem workitem = config.getWorkitem(entityid);
	    sql.append("a.delflag,a.money,a.price,a.count,a.occurdate,(select username from org_userinfo o1 where o1.userid=" +
				"(select ba.userid from feedetails_access ba where ba.id=a.id and ba.roleid=" +
				"(select roleid from org_role where roletypeid=7 and principal=1 ) " +
				"and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=ba.roleid and b.accesslevel>0 " +
				"and c.componentid=b.componentid and c.sequencekey like '704%')))principal,b.*");
		sql.append(" FROM "+workitem.getSysTableName()+" a,");
		
		EntityFileSupporter supporter = new EntityFileSupporter(entityid);
		sql.append("(" + supporter.entityExtraView() + ") b");
		
		sql.append(" WHERE delflag = 0");
		sql.append(" AND a.ID = b.itemid");
		
		if(sql_relation != "")
			sql.append(sql_relation);
		
		if("1".equals((String)params.get("loadmenudata")) && "".equals(treeViewID))
		{
			EntityRelation relation = (EntityRelation)params.get("relation");
			String iid = (String)params.get("iid");
			sql.append(" and b.").append(relation.getRPropName()).append("=").append(iid);
		}
		
		String principal="";
		try{
           principal=searchParams.get("principal").toString();
		   searchParams.remove("principal");
		}catch(Exception e){
			principal="";
		}
		
		
		
		FinanceAccessChecker checker = new FinanceAccessChecker();
   	    String sql_cause = checker.getAccessSQL(dbm,entityid, accessRole, "a.id") ;
   	    
		if(null != sql_cause ){
			sql.append(" and (" + sql_cause);
			if(!"".equals(deptSql)){
				 sql.append(" or (departmentid"+deptSql+")");
			}
			sql.append(" )");		
		}
		
		this.makeSearchCondition(searchParams, sql) ;
		if(extraSearch!=null)
			this.makeSearchCondition(extraSearch, sql) ;
		
		sql_out.append("select *") ;
		sql_out.append(" from ("+sql.toString()+") wi where 1=1");
		if(principal!=null && principal.trim().length() != 0)
		  sql_out.append(" and principal ").append(principal);
		
		
		StringBuffer pagingSql = new StringBuffer() ;
		pagingSql.append(sql_out);
		
		
		if("".equals(treeViewID))
		{
			if(!sortField.equals(""))
			{
				sql_out.append(" order by " + sortField + " " + sortOrder);
			}else
			{
				sql_out.append(" order by id");
			}
		}
		else
		{
			sql_out.append(" order by name");
		}
		
		Vector vCols = null;
		try{
		  log.info("工作项列表[sql]：" + sql_out.toString());
		  vCols = dbm.executeQueryVector4(sql_out.toString(), pageStart, pageSize);
			  
			// 进行数据遍历，得到每条工作项所有字段的信息
			for (Iterator iter = vCols.iterator(); iter.hasNext();) {
			  Hashtable col = (Hashtable) iter.next();
			
				/**
				 * 获取一条工作项数据
				 */
				Enumeration e = col.keys();
				
				int WoId = Integer.parseInt(col.get("ID").toString());
				
				/**
				 * 装载工作项属性字段
				 */
				List wiFormFieldList = new ArrayList();
				while (e.hasMoreElements()) {
					String key = e.nextElement().toString(); // 数据库中的字段属性
					
					/**
					 * 在工作项视图中的字段属性上，装载其值
					 */
					for (int i = 0; i < wiViewFieldList.size(); i++) {
						WorkitemFormField viewField = (WorkitemFormField) wiViewFieldList.get(i);
						if(viewField.getName().equals("id".toUpperCase()))
							continue;
						if (key.equals(viewField.getName().toUpperCase())) {
							/**
							 * 某个显示视图上的字段
							 */
							WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
							//字段显示名称
							wiFormFieldDetail.setDisplayName(viewField.getDisplayName());
							//名称
							wiFormFieldDetail.setName(viewField.getName());
							//获取原字段的其他参数
							WorkitemField wField = (WorkitemField) fieldTypes.get(viewField.getName());
							//字段类型
							WorkitemFieldType wFieldType = (WorkitemFieldType) wField.getType();
							//如果是日期型的字段或在dateType集合中，就标准化日期类型。
							if(wFieldType.getDatatype() == 8 || dateType.contains(viewField.getName()))
							{
								if(!col.get(key).toString().equals("")) {
									wiFormFieldDetail.setValue(DateUtil.convertStringToString2(col.get(key).toString()));
								}
							}
							else
							{
								wiFormFieldDetail.setValue(col.get(key).toString());
							}
                            
							
							wiFormFieldDetail.setWidth(viewField.getWidth());
							if(wField.getSystype() == 0)
							{
								EntityUtils.setEntityListFieldValue(wFieldType,wiFormFieldDetail,dbm,col,key,entityid,wiFormFieldDetail);
							}
							if(!"".equals(treeViewID) && !"1".equals(vType))
									wiFormFieldDetail.setName(viewField.getDescription());
							
							wiFormFieldList.add(wiFormFieldDetail);
						} 
						else if(!key.equals("ACCESSORIES")){
							if(key.equals("OWNER")){
								WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
								//字段显示名称
								wiFormFieldDetail.setDisplayName("所有者");
								//名称
								wiFormFieldDetail.setName("owner");
								wiFormFieldDetail.setValue(col.get(key).toString());
								wiFormFieldDetail.setWidth("80");
								wiFormFieldList.add(wiFormFieldDetail);
								
							}
						}
					}
					if(key.equals("ID"))
					{
						WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
						//字段显示名称
						wiFormFieldDetail.setDisplayName("记录ID");
						//名称
						wiFormFieldDetail.setName("id");
						wiFormFieldDetail.setValue(col.get(key).toString());
						wiFormFieldDetail.setWidth("80");
						wiFormFieldList.add(wiFormFieldDetail);
					}
				}
				
				if(!"".equals(treeViewID))
				{
					WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
					wiFormFieldDetail.setName("TV_milestoneortask");
					wiFormFieldDetail.setValue(col.get("OCCURDATE").toString());
					wiFormFieldList.add(wiFormFieldDetail);
					
					treeviewrundao.addTreeViewField(String.valueOf(WoId), wiFormFieldList,entityid,treeParams);
				}
				workitemList.add(wiFormFieldList);
			}
			
			StringBuffer totalNumSql = new StringBuffer();
			totalNumSql.append("select count(*) as rowTotal ");
			totalNumSql.append("from (");
			totalNumSql.append(pagingSql.toString());
			totalNumSql.append(")");
			int totalNum = this.dbm.executeQueryInt(totalNumSql.toString()) ;
			
			/**调用计算页面总数方法*/
			this.setPageTotal(totalNum, pageSize) ;

		}catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		
		}catch (Exception e1) {
				e1.printStackTrace();
				log.fatal(e1.getMessage());
				throw e1;
		}
		return workitemList;
	}
	
	
	

	/**
	 * 获取工作项列表数据
	 * 获取可以用于显示工作项列表的信息 
	 * @param view
	 *            WorkitemView 工作项视图
	 * @param pageStart
	 *            int 页面开始数据
	 * @param pageSize
	 *            int 页面大小
	 * @param sortField
	 *            String 排序字段
	 * @param sortOrder
	 *            String 排序序列
	 * @param fieldTypes
	 * @param extraWhere
	 *            String 追加到内层查询的条件
	 * @param whereCause
	 *            String 追加到外层查询的条件
	 * @return ArrayList 工作项列表-用于列表视图
	 * @throws Exception
	 * @throws NumberFormatException 
	 * 
	 **/
	public ArrayList getWorkViewListData2ForRel(WorkitemView view, int pageStart,
			int pageSize, String sortField, String sortOrder,
			Hashtable fieldTypes,String extraWhere,String whereCause)
			throws Exception {

		ArrayList workitemList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_out = new StringBuffer();
		List dateType = new ArrayList(0) ;
		dateType.add("opendate") ;
		dateType.add("closedate") ;
		dateType.add("reqstartdate") ;
		dateType.add("reqfinishdate") ;
		dateType.add("planstartdate") ;
		dateType.add("planfinishdate") ;
		dateType.add("actualstartdate") ;
		dateType.add("actualfinishdate") ;
		// -- 记录创建日期
		dateType.add("createdate") ;
		// -- 记录最后修改日期
		dateType.add("modifydate") ;
		
		// 获取工作项ID
		int WorkitemId = view.getEntityid();

		// 通过工作项ID得到显示视图中的所有字段
		List wiViewFieldList = view.getFieldList();

		/**
		 * 装载工作项属性字段
		 */
		sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
	    sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	    sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		sql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,a.createdate,");
	    sql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	    sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	    WorkitemConfiguration config = new WorkitemConfiguration();
		WorkItem workitem1 = config.getWorkitem(WorkitemId);
	    sql.append("a.delflag,b.*");
		sql.append(" FROM "+workitem1.getSysTableName()+" a,"+workitem1.getSysTableName()+"_field b");
		sql.append(" WHERE delflag = 0");
		sql.append(" AND a.ID = b.itemid");
		sql.append(extraWhere);
		
		
		sql_out.append("select *") ;
		sql_out.append(" from ("+sql.toString()+") wi");
		sql_out.append(whereCause);
		
		StringBuffer pagingSql = new StringBuffer() ;
		pagingSql.append(sql_out);
		
		
		if(!sortField.equals("")){
			sql_out.append(" order by " + sortField + " " + sortOrder);
		}else{
			sql_out.append(" order by id");
		}
		
		Vector vCols = null;
		try{
		  log.info("工作项列表[sql]：" + sql_out.toString());
		  vCols = dbm.executeQueryVector4(sql_out.toString(), pageStart, pageSize);
			
			// 进行数据遍历，得到每条工作项所有字段的信息
			for (Iterator iter = vCols.iterator(); iter.hasNext();) {
			  Hashtable col = (Hashtable) iter.next();
			/**
			 * 获取一条工作项数据
			 */
			Enumeration e = col.keys();
			
			int WoId = Integer.parseInt(col.get("ID").toString());
			/**
			 * 装载工作项属性字段
			 */
			List wiFormFieldList = new ArrayList();
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString(); // 数据库中的字段属性
				/**
				 * 在工作项视图中的字段属性上，装载其值
				 */
				for (int i = 0; i < wiViewFieldList.size(); i++) {
					WorkitemFormField viewField = (WorkitemFormField) wiViewFieldList.get(i);
					if(viewField.getName().equals("accessories".toUpperCase()))
						continue;
					if(viewField.getName().equals("id".toUpperCase()))
						continue;
					if (key.equals(viewField.getName().toUpperCase())) {
						/**
						 * 某个显示视图上的字段
						 */
						WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
						//字段显示名称
						wiFormFieldDetail.setDisplayName(viewField.getDisplayName());
						//名称
						wiFormFieldDetail.setName(viewField.getName());
						//获取原字段的其他参数
						WorkitemField wField = (WorkitemField) fieldTypes.get(viewField.getName());
						//字段类型
						WorkitemFieldType wFieldType = (WorkitemFieldType) wField.getType();
						//如果是日期型的字段或在dateType集合中，就标准化日期类型。
						if(wFieldType.getDatatype() == 8 || dateType.contains(viewField.getName()))
						{
							if(!col.get(key).toString().equals("")) {
								wiFormFieldDetail.setValue(DateUtil.convertStringToString2(col.get(key).toString()));
							}
						}
						else
						{
							wiFormFieldDetail.setValue(col.get(key).toString());
						}
                        
						wiFormFieldDetail.setWidth(viewField.getWidth());
						if(wField.getSystype() == 0)
						{
							EntityUtils.setEntityListFieldValue(wFieldType,wiFormFieldDetail,dbm,col,key,WorkitemId,wiFormFieldDetail);
						}
						
						wiFormFieldList.add(wiFormFieldDetail);
					}else if(key.equals("OWNER")){
						WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
						//字段显示名称
						wiFormFieldDetail.setDisplayName("所有者");
						//名称
						wiFormFieldDetail.setName("owner");
						wiFormFieldDetail.setValue(col.get(key).toString());
						wiFormFieldDetail.setWidth("80");
						wiFormFieldList.add(wiFormFieldDetail);
					}
				}
				if(key.equals("ID"))
				{
					WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
					//字段显示名称
					wiFormFieldDetail.setDisplayName("记录ID");
					//名称
					wiFormFieldDetail.setName("id");
					wiFormFieldDetail.setValue(col.get(key).toString());
					wiFormFieldDetail.setWidth("80");
					wiFormFieldList.add(wiFormFieldDetail);
				}
			}
			
			workitemList.add(wiFormFieldList);
		}
		
			StringBuffer totalNumSql = new StringBuffer();
			totalNumSql.append("select count(*) as rowTotal ");
			totalNumSql.append("from (");
			totalNumSql.append(pagingSql.toString());
			totalNumSql.append(")");
			int totalNum = this.dbm.executeQueryInt(totalNumSql.toString()) ;
			
			/**调用计算页面总数方法*/
			this.setPageTotal(totalNum, pageSize) ;
			
		}catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		
		}catch (Exception e1) {
				e1.printStackTrace();
				log.fatal(e1.getMessage());
				throw e1;
		}
		return workitemList;
	}

}
