package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Title: 我的工作 所有工作项dao
 * </p>
 */
@SuppressWarnings("all")
public class WorkItemDAO {

	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	
	private DBManager dbm; 

	/** 系统日期输入框名字集合*/
	public static final List sysDateInputName = new ArrayList(0);
	/**
	 * 取得工作项列表数据
	 * 
	 * @param view
	 *            工作项视图
	 * @param pageNo
	 *            当前页码
	 * @param pageSize
	 *            每页显示的行数
	 * @param sortField
	 *            排序字段名
	 * @param sortOrder
	 *            排序类型
	 * @param fieldTypes
	 *            字段类型集合
	 * @return 工作项列表数据
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData111(WorkitemView view, int pageNo, int pageSize,
			String sortField, String sortOrder, Hashtable fieldTypes,
			Hashtable searchFields,Hashtable extraSearchFields,HashMap params) throws Exception {
		ArrayList result = new ArrayList();
		ArrayList tempList=new ArrayList();//公共检索条件集合

		int entityid = view.getEntityid();
		List fieldList = view.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer tstayAndCurSql=new StringBuffer();
		List dateFields=new ArrayList(0);
		dateFields.add("opendate");
		dateFields.add("closedate");
		dateFields.add("reqstartdate");
		dateFields.add("reqfinishdate");
		dateFields.add("planstartdate");
		dateFields.add("planfinishdate");
		dateFields.add("actualstartdate");
		dateFields.add("actualfinishdate");
		dateFields.add("assigndate");
		dateFields.add("createdate");
		dateFields.add("modifydate");
		// 原表数据
		StringBuffer where = new StringBuffer();
		where.append("SELECT a.ID, a.entityid, a.code,");
		where.append("a.NAME, a.description, ");
		where.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		where.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		where.append("(select username from org_userinfo where userid = a.owner) as owner,");
		where.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		where.append("a.assigndate, ");
		where.append("(select username from org_userinfo where userid = a.creator) as creator,");
		where.append("a.createdate,");
		where.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		where.append("a.modifydate, ");
		where.append("(select username from org_userinfo where userid = a.opener) as opener,");
		where.append("a.opendate, ");
		where.append("(select username from org_userinfo where userid = a.closer) as closer,");
		where.append("a.closedate,");
		where.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		where.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		where.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		where.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		where.append("a.reqstartdate, a.reqfinishdate,");
		where.append("a.reqworktime, a.planstartdate,");
		where.append("a.planfinishdate, a.planworktime,");
		where.append("a.completepercent, a.actualstartdate,");
		where.append("a.actualfinishdate, a.actualworktime,");	
		if (String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			where.append("a.influence,");
		}
		where.append("a.delflag,b.*");
		where.append(" FROM " + EntityUtils.getTableName(entityid) + " a," + EntityUtils.getTableName(entityid) + "_field b");
		where.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		if(((String)params.get("loadmenudata")).equals("1")){
			EntityRelation relation=(EntityRelation)params.get("relation");
			String iid=(String)params.get("iid");
			where.append(" and b.").append(relation.getRPropName()).append("=").append(iid==null?null:String.valueOf(Long.parseLong(iid.trim())));
		}
		makeSearchCondition(searchFields,where);
		makeSearchCondition(extraSearchFields,where);
		
		sql.append("select *");
		sql.append(" from (" + where.toString() + ") wi");
		StringBuffer rowTotalSql=new StringBuffer();
		rowTotalSql.append(sql);
		
		//按滞留时长排序时不在sql中排序
		if (!sortField.equals("") && isColumnName(sortField) && (!sortField.equals("tstay") &&!sortField.equals("curstay"))) {
			sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
		} else if(!sortField.equals("tstay") &&!sortField.equals("curstay")){
			sql.append(" order by id");
		}
		Vector vct = null;
		try {
			log.info("工作项列表[sql]："+sql.toString());
			vct = dbm.executeQueryVector4(sql.toString(), pageNo, pageSize);
			for (int i = 0; i < vct.size(); i++) {
				Hashtable table = (Hashtable) vct.get(i);
				Enumeration keys = table.keys();
				int recordId=Integer.parseInt(table.get("ID").toString());//被操作记录id
				List rsList = new ArrayList();
				String key = "";
				while (keys.hasMoreElements()) {
					key = keys.nextElement().toString();
					for (int j = 0; j < fieldList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
						if (field.getName().equals("accessories".toUpperCase())
								|| field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField value = new WorkitemFormField();
							value.setDisplayName(field.getDisplayName());
							value.setName(field.getName());
							WorkitemField field2=(WorkitemField)fieldTypes.get(field.getName());
							WorkitemFieldType type = field2.getType();
							if (type.getDatatype() == 8||dateFields.contains(field.getName())) {
								if(!table.get(key).toString().equals(""))
								{
									value.setValue(DateUtil.convertStringToString2(table.get(key).toString()));
								}
							} else {
								value.setValue(table.get(key).toString());
							}
							value.setWidth(field.getWidth());
							if(field2.getSystype()==0){
								EntityUtils.setEntityListFieldValue(type,value,dbm,table, key, entityid,value);
							}
							rsList.add(value);
						}else if(key.equals("OWNER")){
							WorkitemFormField value = new WorkitemFormField();
							value.setDisplayName("所有者");
							value.setName("owner");
							value.setValue(table.get(key).toString());
							value.setWidth("80");
							rsList.add(value);
						}
					}
					if (key.equals("ID")) {
						WorkitemFormField value = new WorkitemFormField();
						value.setDisplayName("记录ID");
						value.setName("id");
						value.setValue(table.get(key).toString());
						value.setWidth("80");
						rsList.add(value);
					}
					
				}
				WorkitemFormField tstay=new WorkitemFormField();
				tstay.setDisplayName("总滞留时长");
				tstay.setName("tstay");
				tstay.setWidth("80");
				
				WorkitemFormField curstay=new WorkitemFormField();
				curstay.setDisplayName("当前状态滞留时长");
				curstay.setName("curstay");
				curstay.setWidth("80");
				
				rsList.add(tstay);
				rsList.add(curstay);
				setTstayAndCurStay(entityid,recordId,rsList,params,false,result,tempList,sortField,sortOrder);//保存后台已经生成好的页面控件，到集合中
			}
			StringBuffer rowTotalBuf=new StringBuffer();
			rowTotalBuf.append("select count(*) as rowTotal from (");
			rowTotalBuf.append(rowTotalSql.toString());
			rowTotalBuf.append(")");
			int pageTotal=dbm.executeQueryInt(rowTotalBuf.toString());
			setPageTotal(pageTotal,pageSize);
			return result;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());			
			throw sqle;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}

	}
	
	/**
	 * 获取工作项列表数据（支持树插件视图）
	 * @param view
	 * @param pageNo
	 * @param pageSize
	 * @param sortField
	 * @param sortOrder
	 * @param fieldTypes
	 * @param extraCondition
	 * @param extraTail
	 * @param params
	 * @param extraParams
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListDataForRel(WorkitemView view, int pageNo, int pageSize,
			String sortField, String sortOrder, Hashtable fieldTypes,
			String extraCondition, String extraTail,HashMap params,HashMap<String,Object>extraParams) throws Exception {
		ArrayList result = new ArrayList();

		int entityid = view.getEntityid();
		ArrayList tempList=new ArrayList();//公共检索条件集合

		String tstayv="tstay";//加载数结构才用到
		String curstayv="curstay";//加载数结构才用到
		//树插件的实现
		String treeViewId=extraParams.get("treeViewID")==null?"":extraParams.get("treeViewID").toString();//树插件树结构id
		//viewType=1为树插件的gird，viewType=""为主控界面数据
		String viewType=extraParams.get("viewType")==null?"":extraParams.get("viewType").toString();//视图类型

		List fieldList=null;
		TreeViewRunDAO treeDao=null;
		//获取视图显示字段配置
		if(!"".equals(treeViewId)){
			treeDao=new TreeViewRunDAO(dbm);
			fieldList=treeDao.getEntityViewField(treeViewId,String.valueOf(entityid));
		}else{
			fieldList = view.getFieldList();
		}
		//如果表格显示数据为树插件的grid,则取细表的显示列配置
		if(!"".equals(treeViewId)&&"1".equals(viewType)){
			WorkitemView subview=new WorkitemConfiguration().getWorkitem(entityid).getView("rstview");
			fieldList = subview.getFieldList();
		}
		

		StringBuffer sql = new StringBuffer();
		StringBuffer tstayAndCurSql=new StringBuffer();

		// 原表数据
		StringBuffer where = new StringBuffer();
		where.append("SELECT a.ID, a.entityid, a.code,");
		where.append("a.NAME, a.description, ");
		where.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		where.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		where.append("(select username from org_userinfo where userid = a.owner) as owner,");
		where.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		where.append("a.assigndate, ");
		where.append("(select username from org_userinfo where userid = a.creator) as creator,");
		where.append("a.createdate,");
		where.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		where.append("a.modifydate, ");
		where.append("(select username from org_userinfo where userid = a.opener) as opener,");
		where.append("a.opendate, ");
		where.append("(select username from org_userinfo where userid = a.closer) as closer,");
		where.append("a.closedate,");
		where.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		where.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		where.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		where.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		where.append("a.reqstartdate, a.reqfinishdate,");
		where.append("a.reqworktime, a.planstartdate,");
		where.append("a.planfinishdate, a.planworktime,");
		where.append("a.completepercent, a.actualstartdate,");
		where.append("a.actualfinishdate, a.actualworktime,");	
		if (String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			where.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			where.append("a.influence,");
		}
		where.append("a.delflag,b.*");
		
		where.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");
		EntityFileSupporter fileSupporter=new EntityFileSupporter(entityid);
		where.append("(" + fileSupporter.entityExtraView() + ") b");
		
		where.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		where.append(extraCondition);
		sql.append("select *");
		sql.append(" from (" + where.toString() + ") wi");
		sql.append(extraTail);
		StringBuffer rowTotalSql=new StringBuffer();
		rowTotalSql.append(sql);
		
		//树结构的数据按名称排序
		if("".equals(treeViewId)){
			if (!sortField.equals("") && isColumnName(sortField)) {
				sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
			} else {
				sql.append(" order by id");
			}	
		}else{
			sql.append(" order by NAME");
		}
		
		
		Vector vct = null;
		
		try {
			log.info("工作项列表[sql]："+sql.toString());
			vct = dbm.executeQueryVector4(sql.toString(), pageNo, pageSize);
			for (int i = 0; i < vct.size(); i++) {
				Hashtable table = (Hashtable) vct.get(i);
				Enumeration keys = table.keys();
				int recordId=Integer.parseInt(table.get("ID").toString());//被操作记录id
				List rsList = new ArrayList();
				String key = "";
				while (keys.hasMoreElements()) {
					key = keys.nextElement().toString();
					for (int j = 0; j < fieldList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
						if (field.getName().equals("accessories".toUpperCase())
								|| field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField value = new WorkitemFormField();
							
							
							value.setDisplayName(field.getDisplayName());
							value.setName(field.getName());
							WorkitemField field2=(WorkitemField)fieldTypes.get(field.getName());
							WorkitemFieldType type = field2.getType();
							if (type.getDatatype() == 8||sysDateInputName.contains(field.getName())) {
								if(!table.get(key).toString().equals(""))
								{
									value.setValue(DateUtil.convertStringToString2(table.get(key).toString()));
								}
							} else {
								value.setValue(table.get(key).toString());
							}
							value.setWidth(field.getWidth());
							if(field2.getSystype()==0){
								EntityUtils.setEntityListFieldValue(type,value,dbm,table, key, entityid,value);//下拉框等显示修改成中文
							}
							//请求该函数的模块为树插件跟当前的gird又不是树结构的gird时需要的json数据是displayname,不是通用的name
							if(!"".equals(treeViewId)&&!"1".equals(viewType)){
								value.setName(field.getDescription());//本是要parentsql字段中的字段，这里暂时放在这里
							}
							rsList.add(value);
						}else{
							if(key.equals("OWNER")){
								WorkitemFormField value = new WorkitemFormField();
								value.setDisplayName("所有者");
								value.setName("owner");
								value.setValue(table.get(key).toString());
								value.setWidth("80");
								rsList.add(value);
							}
							
							//gird列表需要返回的字段总滞留字段、显示滞留字段的displayname
							if(!"".equals(treeViewId)&&!"1".equals(viewType)){
								if("tstay".equals(field.getName())){
									tstayv=field.getDescription();
								}else if("curstay".equals(field.getName())){
									curstayv=field.getDescription();
								}
							}
						}
					}
					if (key.equals("ID")) {
						WorkitemFormField value = new WorkitemFormField();
						value.setDisplayName("记录ID");
						value.setName("id");
						value.setValue(table.get(key).toString());
						value.setWidth("80");
						rsList.add(value);
					}
				}
				WorkitemFormField tstay=new WorkitemFormField();
				tstay.setDisplayName("总滞留时长");
				tstay.setName("tstay");
				tstay.setWidth("80");
				
				WorkitemFormField curstay=new WorkitemFormField();
				curstay.setDisplayName("当前状态滞留时长");
				curstay.setName("curstay");
				curstay.setWidth("80");
				
				rsList.add(tstay);
				rsList.add(curstay);
				
				//生成树插件的父字段
				if(!"".equals(treeViewId)){
					treeDao.addTreeViewField(table.get("ID").toString(),rsList,entityid,extraParams);
				}
				
				if("".equals(treeViewId)&&!"1".equals(viewType)){
					setTstayAndCurStay(entityid,recordId,rsList,params,false,result,tempList,sortField, sortOrder);//保存后台已经生成好的页面控件，到集合中
				}else if(!"".equals(treeViewId)&&"1".equals(viewType)){
					setTstayAndCurStay(entityid,recordId,rsList,params,true,result,tempList,sortField, sortOrder);//保存后台已经生成好的页面控件，到集合中,树结构而且前台树关联的gird
				}//树插件的关联grid滞留时间用setTstayAndCurStay方法
				else{
					//统计所有滞留时间的相关内容
					HashMap tstayandcur=getTstayAndCurStay(entityid,recordId);//recordId被操作记录id
					//总滞留时长
					long tstayValue=(Long)tstayandcur.get("tstay");
					//当前停留时长
					long curstayValue=(Long)tstayandcur.get("curstay");
					
					WorkitemFormField tstay1=new WorkitemFormField();
					tstay1.setName(tstayv);
					tstay1.setValue(changeWithUnit(tstayValue,true));
					tstay1.setWidth("80");
					rsList.add(tstay1);
					WorkitemFormField curstay1=new WorkitemFormField();
					curstay1.setName(curstayv);
					curstay1.setValue(changeWithUnit(curstayValue,true));
					curstay1.setWidth("80");
					rsList.add(curstay1);
					result.add(rsList);
				}
			}
			StringBuffer rowTotalBuf=new StringBuffer();
			rowTotalBuf.append("select count(*) as rowTotal from (");
			rowTotalBuf.append(rowTotalSql.toString());
			rowTotalBuf.append(")");
			int pageTotal=dbm.executeQueryInt(rowTotalBuf.toString());
			setPageTotal(pageTotal,pageSize);
			return result;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.fatal(sqle.getMessage());			
			throw sqle;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}
	}
	
	
	
	/**取得实体权限信息
	* @param dbm
	* @return
	* @throws Exception
	*/
	public Vector getSimpobjRoleAccess(DBManager dbm,int entityid,int id) throws Exception{
		Vector roleAccess=new Vector();
		String selectSql="select s1.roleid,s1.userid,(select ou.username from org_userinfo ou "+
						 " where ou.userid=s1.userid and ou.delflag=0)username from "+
						 EntityUtils.getTableName(entityid)+"_access s1 where id = "+id;
		try {
			roleAccess=(Vector)dbm.executeQueryVector3(selectSql);
			if(roleAccess==null){
				roleAccess=new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		 return roleAccess;
	}
	
	/**取得流程的角色信息
	* @param dbm
	* @return
	* @throws Exception
	*/
	public Vector getRoleList(DBManager dbm,String componentId) throws Exception{
		Vector roleList=new Vector();
		// 转义单引号，防止拼接到sql中的组件id破坏语句
		String safeComponentId=componentId==null?null:componentId.replace("'","''");
		String selectSql="select roleid,rolename from org_role where roletypeid=20 and delflag=0"+
						 " and  roleid in (select distinct roleid from org_roleaccess where componentid='"+safeComponentId+"')";
		try {
			roleList=(Vector)dbm.executeQueryVector3(selectSql);
			if(roleList==null){
				roleList=new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
		
		
		return roleList;
	}
	
	

	/**
	 * 获取列表视图中的数据
	 * @param view 视图对象
	 * @param pageNo 当前页码
	 * @param pageSize 每页显示行数
	 * @param sortField 排序字段
	 * @param sortOrder 排序方式
	 * @param fieldTypes 视图字段业务类型表
	 * @param searchFields 过滤条件
	 * @param extraSearchFields 快速查询条件
	 * @param params 业务参数，控制性参数
	 * @param extraParams 各种附加参数
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int pageNo, int pageSize,
			String sortField, String sortOrder, Hashtable fieldTypes,
			Hashtable searchFields, Hashtable extraSearchFields, HashMap params,
			HashMap<String, Object> extraParams) throws Exception
			{
		return this.getWorkViewListData2(view, pageNo, pageSize, sortField, sortOrder, fieldTypes, searchFields, extraSearchFields, params, extraParams, null);
		
	}

	/** 判断排序字段是否为列名 */
	private static boolean isColumnName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/** 取得排序方式 */
	private static String sortDirection(String sortOrder) {
		String order = sortOrder == null ? "" : sortOrder.trim();
		if ("desc".equalsIgnoreCase(order)) {
			return "desc";
		}
		if ("asc".equalsIgnoreCase(order)) {
			return "asc";
		}
		return "";
	}

}
