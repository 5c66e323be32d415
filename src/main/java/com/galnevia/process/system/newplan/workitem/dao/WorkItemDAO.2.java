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
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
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

    private ILogger log = LoggerManager.getInstance().create(
            WorkItemDAO.class.getName());

    //数据库操作者对象
    private DBManager dbm = null;

	/**
     * 根据项输工作项图式ID和其视图ID获取工作项列表数据(page)
     * @param userId
     * @param view 工作项视图
     * @param fieldMap 工作项表单或列表中所有字段
     * @param htSearchCondition 搜索条件
     * @param params 查询参数 	1、loadmenudata 为1时从左侧目录中传过来的参数
     * 						2、relation 工作图族关系
     * 						3、iid 子记录id
     * @return
     */
    public ArrayList getWorkViewListData111(int userId,WorkitemView view,int currentPage,int itemcountperpage,String sort,String dir,Hashtable fieldMap, Hashtable htSearchCondition,Hashtable htAdvanceSearchCondition,HashMap loadParams) throws Exception {
    	long timeOld = new Date().getTime();
    	this.printTime(timeOld, "方法开始");
    	
		//系统中所有工作项的基础信息列表
		ArrayList resultList= new ArrayList();
		
		ArrayList stayList = new ArrayList();
		
		//工作项图式ID
		int entityID = view.getEntityid();
		//视图定义的所有字段
		List fieldList = view.getFieldList();
		
        //最终的SQL语句
    	StringBuffer sbAllDataSQL = new StringBuffer();
		
		List dateFieldList = new ArrayList(0);
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("assigndate");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		
		//声明工作项属性SQL
		StringBuffer sbAttrSQL = new StringBuffer();
		//拼SQL
			sbAttrSQL.append("SELECT a.ID, a.entityid, a.code,");
	        sbAttrSQL.append("a.NAME, a.description, ");
	        sbAttrSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
	        sbAttrSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
	        sbAttrSQL.append("a.assigndate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
	        sbAttrSQL.append("a.createdate,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
	        sbAttrSQL.append("a.modifydate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
	        sbAttrSQL.append("a.opendate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
	        sbAttrSQL.append("a.closedate,");
	        sbAttrSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
	        sbAttrSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	        sbAttrSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	        sbAttrSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
	        sbAttrSQL.append("a.reqstartdate, a.reqfinishdate,");
	        sbAttrSQL.append("a.reqworktime, a.planstartdate,");
	        sbAttrSQL.append("a.planfinishdate, a.planworktime,");
	        sbAttrSQL.append("a.completepercent, a.actualstartdate,");
	        sbAttrSQL.append("a.actualfinishdate, a.actualworktime,");
//	        这里的entityID应该和workitem的图序做比较
	        if(String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
	        	sbAttrSQL.append("a.influence,");
	        }
	        //带上VC角色限定的SQL
	    	VCEntityAccessChecker VCEAC = new VCEntityAccessChecker(dbm, entityID, userId);
	        VCAccessJoinSQL elementNamedRoleCheckSQL = VCEAC.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
					 															  "a.id");
	        VCAccessJoinSQL elementNsumRoleCheckSQL = VCEAC.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
																				   "a.departmentid");
	        sbAttrSQL.append("a.delflag,b.*");
	        sbAttrSQL.append(" FROM " + EntityUtils.getTableName(entityID) +" a join " +
					         EntityUtils.getTableName(entityID) + "_field b on a.ID = b.itemid");
	        sbAttrSQL.append(elementNamedRoleCheckSQL.getSql());
	        sbAttrSQL.append(elementNsumRoleCheckSQL.getSql());
	        sbAttrSQL.append(" WHERE a.delflag = 0 ");
        
			//子记录请求时，按关联属性过滤
			if(((String)loadParams.get("loadmenudata")).equals("1")){
				EntityRelation relation= (EntityRelation)loadParams.get("relation");
				String iid=(String)loadParams.get("iid");
				sbAttrSQL.append(" and b.").append(relation.getRPropName()).append("=").append(quoteLiteral(iid));
			}
			
			//如果有常规查询条件，进行常规查询条件转换
			makeSearchCondition(htSearchCondition, sbAttrSQL);
			//如果有高级查询条件，进行高级查询条件转换
			makeSearchCondition(htAdvanceSearchCondition, sbAttrSQL);
		
		//拼排序SQL
		sbAllDataSQL.append("select *");
		sbAllDataSQL.append(" from (" + sbAttrSQL.toString() + ") wi");
		
		StringBuffer sbAllTempDataSQL = new StringBuffer();
		sbAllTempDataSQL.append(sbAllDataSQL);
	
			//如果有排序参数，并且排序参数不等于“总滞留时长”和“当前滞留时长”
			if(!sort.equals("")&&!sort.equals("tstay")&&!sort.equals("curstay")&&isColumnName(sort)){
				sbAllDataSQL.append(" order by "+ sort + " " +sortDirection(dir));
			}else{
				//排序参数为空时按id排序，是“总滞留时长”或者“当前滞留时长”时不在SQL中排序
				if(!sort.equals("tstay")&&!sort.equals("curstay")){
					sbAllDataSQL.append(" order by id");
				}
			}
			
		Hashtable hShowData = null;
		
        try {
        	log.info("工作项列表[sql]："+sbAllDataSQL.toString());
        	Vector vecShowData = dbm.executeQueryVector4(sbAllDataSQL.toString(),currentPage,itemcountperpage);
            int workitemid = 0;
        	for (Enumeration em = vecShowData.elements(); em.hasMoreElements();) {
				hShowData = (Hashtable) em.nextElement();
				Enumeration enumKeys = hShowData.keys();
				workitemid = Integer.parseInt(hShowData.get("ID").toString());
				List ItemList = new ArrayList();
				while (enumKeys.hasMoreElements()) {
					String key = enumKeys.nextElement().toString(); 
					for (int i = 0; i < fieldList.size(); i++) {
						WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
						//跳过附件和ID字段
						if((!wff.getName().equals("accessories".toUpperCase()))&&(!wff.getName().equals("id".toUpperCase()))){
							if (key.equals(wff.getName().toUpperCase())) {
								WorkitemFormField wffie = new WorkitemFormField();
								wffie.setDisplayName(wff.getDisplayName());
								wffie.setName(wff.getName());
								WorkitemField wfie = (WorkitemField) fieldMap.get(wff.getName());
								WorkitemFieldType wfty = wfie.getType();
								//判断字段类型，如果是时间类型，则需要转换。
								if(wfty.getDatatype() == 8||dateFieldList.contains(wff.getName())){
									if(!hShowData.get(key).toString().equals("")){
										wffie.setValue(DateUtil.convertStringToString2(hShowData.get(key).toString()));
									}
								}else{
									wffie.setValue(hShowData.get(key).toString());
								}
								wffie.setWidth(wff.getWidth());
								//对象列表工作值
								if(wfie.getSystype()==0){
									EntityUtils.setEntityListFieldValue(wfty,wffie,dbm,hShowData,key,entityID,wffie);
								}
								ItemList.add(wffie);
							} else if(key.equals("OWNER")){
								//针对所有者字段进行处理
								WorkitemFormField wffie = new WorkitemFormField();
								wffie.setDisplayName("所有者");
								wffie.setName("owner");
								wffie.setValue(hShowData.get(key).toString());
								wffie.setWidth("80");
								ItemList.add(wffie);
							}
						}
					}
					//添加主键ID字段
					if(key.equals("ID")){
						WorkitemFormField wffid = new WorkitemFormField();
						wffid.setDisplayName("记录ID");
						wffid.setName("id");
						wffid.setValue(hShowData.get(key).toString());
						wffid.setWidth("80");
						ItemList.add(wffid);		    		
					}
				}
				//设置总滞留时长字段
				WorkitemFormField wffte = new WorkitemFormField();
				wffte.setDisplayName("总滞留时长");
				wffte.setName("tstay");
				wffte.setWidth("80");
				//设置当前状态滞留时长字段
				WorkitemFormField wffce = new WorkitemFormField();
				wffce.setDisplayName("当前状态滞留时长");
				wffce.setName("curstay");
				wffce.setWidth("80");
				
				ItemList.add(wffte);
				ItemList.add(wffce);
			    //工作项的总滞留时间赋值
				setTstayAndCurStay(entityID, workitemid, ItemList, loadParams,false,resultList,stayList, sort,dir);
			}
			StringBuffer sbCountSQL = new StringBuffer();
			sbCountSQL.append("select count(*) as rowTotal from (");
			sbCountSQL.append(sbAllTempDataSQL.toString());
			sbCountSQL.append(")");
			setPageTotal(dbm.executeQueryInt(sbCountSQL.toString()),itemcountperpage);
			this.printTime(timeOld, "方法返回");
		} catch (SQLException e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
		return resultList;
	}

	/**
     * 获取关联工作项列表数据(page)，可按树图视图的字段显示
     * @param userId
     * @param view 工作项视图
     * @param fieldMap 工作项表单或列表中所有字段
     * @param strWhereSQL 追加到工作项查询where子句的条件
     * @param strOuterSQL 追加到外层查询的条件
     * @param loadParams 滞留时长计算参数
     * @param treeParams 树图参数 	1、treeViewID 树图id
     * 						2、viewType 视图类型
     * @return
     */
    public ArrayList getWorkViewListDataForRel(int userId,WorkitemView view,int currentPage,int itemcountperpage,String sort,String dir,Hashtable fieldMap,String strWhereSQL,String strOuterSQL,HashMap loadParams,HashMap<String, Object> treeParams) throws Exception {
		//系统中所有工作项的基础信息列表
		ArrayList resultList= new ArrayList();
		
		//工作项图式ID
		int entityID = view.getEntityid();
		
		ArrayList stayList = new ArrayList();
		
		//树图中滞留时长字段的显示名称
		String tstayName = "tstay";
		String curstayName = "curstay";
		
		String treeViewID = treeParams.get("treeViewID") == null ? "" : treeParams.get("treeViewID").toString();
		String viewType = treeParams.get("viewType") == null ? "" : treeParams.get("viewType").toString();
		
		TreeViewRunDAO treeViewDAO = null;
		//视图定义的所有字段
		List fieldList;
		if("".equals(treeViewID)){
			fieldList = view.getFieldList();
		}else{
			treeViewDAO = new TreeViewRunDAO(dbm);
			fieldList = treeViewDAO.getEntityViewField(treeViewID, String.valueOf(entityID));
		}
		if(!"".equals(treeViewID) && "1".equals(viewType)){
			fieldList = new WorkitemConfiguration().getWorkitem(entityID).getView("rstview").getFieldList();
			sort = "";
		}
		
        //最终的SQL语句
    	StringBuffer sbAllDataSQL = new StringBuffer();
		
		List dateFieldList = new ArrayList(0);
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("assigndate");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		
		//声明工作项属性SQL
		StringBuffer sbAttrSQL = new StringBuffer();
		//拼SQL
			sbAttrSQL.append("SELECT a.ID, a.entityid, a.code,");
	        sbAttrSQL.append("a.NAME, a.description, ");
	        sbAttrSQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
	        sbAttrSQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
	        sbAttrSQL.append("a.assigndate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
	        sbAttrSQL.append("a.createdate,");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
	        sbAttrSQL.append("a.modifydate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
	        sbAttrSQL.append("a.opendate, ");
	        sbAttrSQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
	        sbAttrSQL.append("a.closedate,");
	        sbAttrSQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
	        sbAttrSQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	        sbAttrSQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	        sbAttrSQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
	        sbAttrSQL.append("a.reqstartdate, a.reqfinishdate,");
	        sbAttrSQL.append("a.reqworktime, a.planstartdate,");
	        sbAttrSQL.append("a.planfinishdate, a.planworktime,");
	        sbAttrSQL.append("a.completepercent, a.actualstartdate,");
	        sbAttrSQL.append("a.actualfinishdate, a.actualworktime,");
	        sbAttrSQL.append(getString(true));
//	        这里的entityID应该和workitem的图序做比较
	        if(String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
	        	sbAttrSQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
	        	sbAttrSQL.append("a.influence,");
	        }
	        //带上VC角色限定的SQL
	    	VCEntityAccessChecker VCEAC = new VCEntityAccessChecker(dbm, entityID, userId);
	        VCAccessJoinSQL elementNamedRoleCheckSQL = VCEAC.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
					 															  "a.id");
	        VCAccessJoinSQL elementNsumRoleCheckSQL = VCEAC.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityID),
																				   "a.departmentid");
	        sbAttrSQL.append("a.delflag,b.*");
	        sbAttrSQL.append(" FROM " + EntityUtils.getTableName(entityID) +" a join ");
	        //工作项扩展字段视图
	        EntityFileSupporter supporter = new EntityFileSupporter(entityID);
	        sbAttrSQL.append("(" + supporter.entityExtraView() + ") b on a.ID = b.itemid ");
	        sbAttrSQL.append(elementNamedRoleCheckSQL.getSql());
	        sbAttrSQL.append(elementNsumRoleCheckSQL.getSql());
	        sbAttrSQL.append(" WHERE a.delflag = 0 ");
	        sbAttrSQL.append(strWhereSQL);
		
		//拼排序SQL
		sbAllDataSQL.append("select *");
		sbAllDataSQL.append(" from (" + sbAttrSQL.toString() + ") wi");
		sbAllDataSQL.append(strOuterSQL);
		
		StringBuffer sbAllTempDataSQL = new StringBuffer();
		sbAllTempDataSQL.append(sbAllDataSQL);
	
			if("".equals(treeViewID)){
				if(!sort.equals("") && isColumnName(sort)){
					sbAllDataSQL.append(" order by "+ sort + " " +sortDirection(dir));
				}else{
					sbAllDataSQL.append(" order by id");
				}
			}else{
				//树图按名称排序
				sbAllDataSQL.append(" order by NAME");
			}
			
		Hashtable hShowData = null;
		
        try {
        	log.info("工作项列表[sql]："+sbAllDataSQL.toString());
        	Vector vecShowData = dbm.executeQueryVector4(sbAllDataSQL.toString(),currentPage,itemcountperpage);
            int workitemid = 0;
        	for (Enumeration em = vecShowData.elements(); em.hasMoreElements();) {
				hShowData = (Hashtable) em.nextElement();
				Enumeration enumKeys = hShowData.keys();
				workitemid = Integer.parseInt(hShowData.get("ID").toString());
				List ItemList = new ArrayList();
				while (enumKeys.hasMoreElements()) {
					String key = enumKeys.nextElement().toString(); 
					for (int i = 0; i < fieldList.size(); i++) {
						WorkitemFormField wff = (WorkitemFormField) fieldList.get(i);
						//跳过ID字段
						if(!wff.getName().equals("id".toUpperCase())){
							if (key.equals(wff.getName().toUpperCase())) {
								WorkitemFormField wffie = new WorkitemFormField();
								wffie.setDisplayName(wff.getDisplayName());
								wffie.setName(wff.getName());
								WorkitemField wfie = (WorkitemField) fieldMap.get(wff.getName());
								WorkitemFieldType wfty = wfie.getType();
								//判断字段类型，如果是时间类型，则需要转换。
								if(wfty.getDatatype() == 8||dateFieldList.contains(wff.getName())){
									if(!hShowData.get(key).toString().equals("")){
										wffie.setValue(DateUtil.convertStringToString2(hShowData.get(key).toString()));
									}
								}else{
									wffie.setValue(hShowData.get(key).toString());
								}
								wffie.setWidth(wff.getWidth());
								//对象列表工作值
								if(wfie.getSystype()==0){
									EntityUtils.setEntityListFieldValue(wfty,wffie,dbm,hShowData,key,entityID,wffie);
								}
								//树图中字段名称取树图字段的描述
								if(!"".equals(treeViewID) && !"1".equals(viewType)){
									wffie.setName(wff.getDescription());
								}
								ItemList.add(wffie);
							} else {
								if(key.equals("OWNER")){
									//针对所有者字段进行处理
									WorkitemFormField wffie = new WorkitemFormField();
									wffie.setDisplayName("所有者");
									wffie.setName("owner");
									wffie.setValue(hShowData.get(key).toString());
									wffie.setWidth("80");
									ItemList.add(wffie);
								}
								//记录树图中滞留时长字段的名称
								if(!"".equals(treeViewID) && !"1".equals(viewType)){
									if("tstay".equals(wff.getName())){
										tstayName = wff.getDescription();
									}else if("curstay".equals(wff.getName())){
										curstayName = wff.getDescription();
									}
								}
							}
						}
					}
					//添加主键ID字段
					if(key.equals("ID")){
						WorkitemFormField wffid = new WorkitemFormField();
						wffid.setDisplayName("记录ID");
						wffid.setName("id");
						wffid.setValue(hShowData.get(key).toString());
						wffid.setWidth("80");
						ItemList.add(wffid);		    		
					}
				}
				//设置总滞留时长字段
				WorkitemFormField wffte = new WorkitemFormField();
				wffte.setDisplayName("总滞留时长");
				wffte.setName("tstay");
				wffte.setWidth("80");
				//设置当前状态滞留时长字段
				WorkitemFormField wffce = new WorkitemFormField();
				wffce.setDisplayName("当前状态滞留时长");
				wffce.setName("curstay");
				wffce.setWidth("80");
				
				ItemList.add(wffte);
				ItemList.add(wffce);
				
				if(!"".equals(treeViewID)){
					treeViewDAO.addTreeViewField(hShowData.get("ID").toString(), ItemList, entityID, treeParams);
				}
			    //工作项的总滞留时间赋值
				if("".equals(treeViewID) && !"1".equals(viewType)){
					setTstayAndCurStay(entityID, workitemid, ItemList, loadParams,false,resultList,stayList, sort,dir);
					continue;
				}
				if(!"".equals(treeViewID) && "1".equals(viewType)){
					setTstayAndCurStay(entityID, workitemid, ItemList, loadParams,true,resultList,stayList, sort,dir);
					continue;
				}
				HashMap stay = getTstayAndCurStay(entityID, workitemid);
				long tstay = (Long) stay.get("tstay");
				long curstay = (Long) stay.get("curstay");
				WorkitemFormField wfftstay = new WorkitemFormField();
				wfftstay.setName(tstayName);
				wfftstay.setValue(changeWithUnit(tstay, true));
				wfftstay.setWidth("80");
				ItemList.add(wfftstay);
				WorkitemFormField wffcurstay = new WorkitemFormField();
				wffcurstay.setName(curstayName);
				wffcurstay.setValue(changeWithUnit(curstay, true));
				wffcurstay.setWidth("80");
				ItemList.add(wffcurstay);
				resultList.add(ItemList);
			}
			StringBuffer sbCountSQL = new StringBuffer();
			sbCountSQL.append("select count(*) as rowTotal from (");
			sbCountSQL.append(sbAllTempDataSQL.toString());
			sbCountSQL.append(")");
			setPageTotal(dbm.executeQueryInt(sbCountSQL.toString()),itemcountperpage);
		} catch (SQLException e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
		return resultList;
	}

	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_$#.]*");
	}

	private static String sortDirection(String dir) {
		if (dir == null) {
			return "";
		}
		String d = dir.trim();
		if ("desc".equalsIgnoreCase(d)) {
			return "desc";
		}
		if ("asc".equalsIgnoreCase(d)) {
			return "asc";
		}
		return "";
	}

	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
