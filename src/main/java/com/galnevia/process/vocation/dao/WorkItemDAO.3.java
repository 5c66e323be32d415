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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {

    private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
    private DBManager dbm;
 
    public Vector getSimpobjRoleAccess(DBManager dbm,int entityid,int id) throws Exception{
    	Vector list = new Vector();
        
        String sql = "select s1.roleid,s1.userid,"
        		    +"(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username"
        		    +" from "+EntityUtils.getTableName(entityid)+"_access"+" s1"
        		    +" where id = "+id;
        try {
            list = dbm.executeQueryVector3(sql);
            if(list == null)
            	list = new Vector();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
        return list;
    }
    
    public Vector getRoleList(DBManager dbm,String componentid) throws Exception{
    	Vector list = new  Vector();
    	// 转义单引号，防止拼接进 SQL 字面量时被注入
    	String escapedComponentid = componentid == null ? null : componentid.replace("'", "''");
    	String sql = "select roleid,rolename from org_role where roletypeid=20 and delflag=0 and  roleid in (select distinct roleid from org_roleaccess where componentid='"+escapedComponentid+"')";
        try {
            list = dbm.executeQueryVector3(sql);
            if(list == null){
            	list = new Vector();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
        return list;
    }
    
    /**
     * 实体权限版
     */
    public ArrayList getWorkViewListData2(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, Hashtable rePlaceFields, Hashtable rePlaceFields2, HashMap asques, HashMap<String, Object> model) throws Exception {
        return this.getWorkViewListData2(userid, wv, startline, pagecount, orderfield,orderway, userFieldList, rePlaceFields, rePlaceFields2, asques, model, null);
    }
    
    public StringBuffer getWorkViewListData2SQL(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, Hashtable rePlaceFields, Hashtable rePlaceFields2, HashMap asques, HashMap<String, Object> model) throws Exception {
        int entityid = wv.getEntityid();
        String treeViewID = model.get("treeViewID") == null ? "" : model.get("treeViewID").toString();
        
        StringBuffer queryStringBuffer = new StringBuffer();
        
        //===============获得筛选之前的数据集================       
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
        sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        // 是否能删除 从流程状态放入
        sql.append("nvl((select 1 from workprocess wp where wp.objectid=a.entityid and wp.delflag=0 and wp.classid=a.objtype and wp.defaultstatid=a.objstat),0) as delstat,");
        sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");
        sql.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,a.createdate,");
        sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
        sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql.append("(select username from org_userinfo where userid = (select sa.userid from "+EntityUtils.getTableName(entityid)+"_access"+" sa"
                   +" where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");

        // 共享权限
        VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userid);
        VCAccessJoinSQL checkRoleSql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id"); // 获得命名角色权限
        VCAccessJoinSQL sumRoleSql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid"); // 获得部门网权限
        
        sql.append("a.delflag,b.*");
                
        sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
        // 关联实体扩展字段视图
        EntityFileSupporter efileSupporter= new  EntityFileSupporter(entityid);
        sql.append("("+efileSupporter.entityExtraView()+") b on a.ID = b.itemid ");
        
        sql.append(checkRoleSql.getSql()); // 加入命名角色权限

        // 加入部门网权限
        sql.append(sumRoleSql.getSql());
        
        sql.append(" WHERE a.delflag = 0 ");
        
        if(((String)asques.get("loadmenudata")).equals("1")) {
        	EntityRelation related = (EntityRelation)asques.get("relation");
        	String iid = (String)asques.get("iid");
        	String escapedIid = iid == null ? "" : iid.replace("'", "''");
        	sql.append(" and b.").append(related.getRPropName()).append("='").append(escapedIid).append("'");
        }
        
        makeSearchCondition(rePlaceFields2, sql);
        makeSearchCondition(rePlaceFields, sql);
        
        queryStringBuffer.append("select *");
        queryStringBuffer.append(" from ("+sql.toString()+") wi where 1=1");

        //--------------附加的简单对象过滤--------------
        Hashtable outSide4SimpObj = (Hashtable)asques.get("outSide4SimpObj");
        if (!(outSide4SimpObj == null)) {
        	makeSearchCondition(outSide4SimpObj, queryStringBuffer);
        }

		return queryStringBuffer;
	}
    
    public StringBuffer getWorkViewListData2SQL4Panel(int userid, int entityid, Hashtable rePlaceFields2, String type) throws Exception {
    	StringBuffer countSqlSb = new StringBuffer();
        //===============获得筛选之前的数据集================       
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.departmentid,a.creator as creatorid,");
        sql.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");

        // 共享权限
        VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userid);
        VCAccessJoinSQL checkRoleSql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id"); // 获得命名角色权限
        VCAccessJoinSQL sumRoleSql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid"); // 获得部门网权限
        
        sql.append("a.delflag");
        sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a ");
        
        sql.append(checkRoleSql.getSql()); // 加入命名角色权限
        // 加入部门网权限
        sql.append(sumRoleSql.getSql());       
        sql.append(" WHERE a.delflag = 0 ");
        
        makeSearchCondition(rePlaceFields2, sql);

		countSqlSb.append("select count(wi.id)");
		countSqlSb.append(" from ("+sql.toString()+") wi ");
		if ("newWork".equals(type)) {
			countSqlSb.append(" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid="+ userid +") and wi.creatorid!=" + userid);
		}

		return countSqlSb;
	}
    
    public ArrayList getWorkViewListData2(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, Hashtable rePlaceFields, Hashtable rePlaceFields2, HashMap asques, HashMap<String, Object> model, String type) throws Exception {
        ArrayList entityRecordDetailList = new ArrayList();
        int row=0;
        int entityid = wv.getEntityid();
        String treeViewID = model.get("treeViewID") == null ? "" : model.get("treeViewID").toString();
        String libType = model.get("viewType") == null ? "" : model.get("viewType").toString();
        TreeViewRunDAO treeViewRunDAO = null;
        List fieldList = null;
        if("".equals(treeViewID)) {
        	fieldList = wv.getFieldList();
        } else {
        	treeViewRunDAO = new TreeViewRunDAO(dbm);
        	fieldList = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
        }
        if(!"".equals(treeViewID) && "1".equals(libType)) {
        	fieldList = (new WorkitemConfiguration()).getWorkitem(entityid).getView("rstview").getFieldList();
        	orderfield = "";
        }

        StringBuffer sql1 = new StringBuffer();
        
        //---- 为处理日期型的排序做的局部处理
        List dateList = new ArrayList(0);
        dateList.add("opendate");//开单时间
        dateList.add("closedate");//结单时间
        dateList.add("reqstartdate");//要求开始时间
        dateList.add("reqfinishdate");//要求完成时间
        dateList.add("planstartdate");//计划开始时间
        dateList.add("planfinishdate");//计划完成时间
        dateList.add("actualstartdate");//实际开始时间
        dateList.add("actualfinishdate");//实际完成时间
        dateList.add("createdate");//创建时间
        dateList.add("modifydate");//修改时间
        //----

        StringBuffer queryStringBuffer = getWorkViewListData2SQL(userid, wv, startline, pagecount, orderfield, orderway, userFieldList, rePlaceFields, rePlaceFields2, asques, model);

        StringBuffer countSql = new StringBuffer();
        countSql.append(queryStringBuffer);

        if("".equals(treeViewID)) {
        	if (!orderfield.equals("") && isColumnReference(orderfield) && isSortDirection(orderway)) {
            	queryStringBuffer.append(" order by " + orderfield + " " + (orderway == null ? "" : orderway.trim()));
            } else {
            	queryStringBuffer.append(" order by wi.id");
            }
        } else {
        	queryStringBuffer.append(" order by NAME");
        }
        
        Vector list=null;
        try {
            log.info("工作项列表[sql]："+ queryStringBuffer.toString());

            list = dbm.executeQueryVector4(queryStringBuffer.toString(), startline, pagecount);
            
            if ("workPanelEntityCount".equals(type)) {
            	return new ArrayList((Vector) list);
            	
            }
            
            for(Iterator i=list.iterator();i.hasNext();) {
                Hashtable h = (Hashtable) i.next();
                Enumeration e = h.keys();
                int itemId=Integer.parseInt(h.get("ID").toString());
            	List rowList = new ArrayList();
                WorkitemFormField formField;
                for(;e.hasMoreElements();) {
                    String name=e.nextElement().toString();
                    // 查找 实体字段对应的用户字段 id:itemId,entityfield:name
                    for(int j=0;j<fieldList.size();j++) {
                        WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
                        if(field.getName().equals("id".toUpperCase())) {
                        	continue;
                        }
                        if(name.equals(field.getName().toUpperCase())) {
                        	formField = new WorkitemFormField();
           				
                        	formField.setDisplayName(field.getDisplayName());
                            formField.setName(field.getName());
                            
            				WorkitemField var = (WorkitemField) userFieldList.get(field.getName());
            				WorkitemFieldType fieldType = var.getType();
            				// 返回显示信息
            				if(fieldType.getDatatype() != 8 && !dateList.contains(field.getName())) {
            					formField.setValue(h.get(name).toString());		
            				} else {
            					if(!h.get(name).toString().equals("")) {
            						formField.setValue(DateUtil.convertStringToString2(h.get(name).toString()));
            					}
            				}
            				formField.setWidth(field.getWidth());
            				// 基本字段不进行下面的处理
            				if(var.getSystype() == 0) EntityUtils.setEntityListFieldValue(fieldType, formField, dbm, h, name, entityid, formField);
                            if(!"".equals(treeViewID) && !"1".equals(libType)) {
            				formField.setName(field.getDescription());
                            }
            				rowList.add(formField);
            				
                        } else if(name.equals("OWNER")) {
                        	formField = new WorkitemFormField();
                        	formField.setDisplayName("所有者");
                            formField.setName("owner");
                            formField.setValue(h.get(name).toString());	
                            formField.setWidth("80");
            				rowList.add(formField);
                        }
                    }
                    if(name.equals("ID")) {
                    	formField = new WorkitemFormField();
                    	formField.setDisplayName("记录ID");
                        formField.setName("id");
                        formField.setValue(h.get(name).toString());	
                        formField.setWidth("80");
                        rowList.add(formField);
                    }
                    
                }
                formField = new WorkitemFormField();
            	formField.setDisplayName("可删除");
                formField.setName("delstat");
                formField.setValue(h.get("DELSTAT").toString());	
                formField.setWidth("80");
                rowList.add(formField);
                
                if(!"".equals(treeViewID)) {
                	treeViewRunDAO.addTreeViewField(h.get("ID").toString(), rowList, entityid, model);
                }
                
                entityRecordDetailList.add(rowList);
            }
            StringBuffer countRowSql = new StringBuffer();
            countRowSql.append("select count(*) as rowTotal from (");
            countRowSql.append(countSql.toString());
            countRowSql.append(")");
            row = dbm.executeQueryInt(countRowSql.toString());
            setPageTotal(row,pagecount);

        } catch (SQLException e) {
        	 e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return entityRecordDetailList;

    }
    
    public int getWorkViewListData24Panel(int userid, int entityid, Hashtable rePlaceFields2, String type) throws Exception {
    	int row=0;

        try {
            StringBuffer queryStringBuffer = getWorkViewListData2SQL4Panel(userid, entityid, rePlaceFields2, type);
            row = dbm.executeQueryInt(queryStringBuffer.toString());
            return row;
        } catch (SQLException e) {
        	 e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }    
    
    
    /**
     * 关系版
     */
    public ArrayList getWorkViewListData2ForRel(int userid, WorkitemView wv, int startline, int pagecount, String orderfield, String orderway, Hashtable userFieldList, String relationCondition_1, String nowRelationURL, HashMap<String, Object> model) throws Exception {
        ArrayList entityRecordDetailList = new ArrayList();
        int row=0;
        int entityid = wv.getEntityid();
        String treeViewID = model.get("treeViewID") == null ? "" : model.get("treeViewID").toString();
        String libType = model.get("viewType") == null ? "" : model.get("viewType").toString();
        TreeViewRunDAO treeViewRunDAO = null;
        List fieldList = null;
        if("".equals(treeViewID)) {
        	fieldList = wv.getFieldList();
        } else {
        	treeViewRunDAO = new TreeViewRunDAO(dbm);
        	fieldList = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
        }
        if(!"".equals(treeViewID) && "1".equals(libType)) {
        	fieldList = (new WorkitemConfiguration()).getWorkitem(entityid).getView("rstview").getFieldList();
        	orderfield = "";
        }
               
        StringBuffer sql = new StringBuffer();
        StringBuffer sql1 = new StringBuffer();
        
        //---- 为处理日期型的排序做的局部处理
        List dateList = new ArrayList(0);
        dateList.add("opendate");//开单时间
        dateList.add("closedate");//结单时间
        dateList.add("reqstartdate");//要求开始时间
        dateList.add("reqfinishdate");//要求完成时间
        dateList.add("planstartdate");//计划开始时间
        dateList.add("planfinishdate");//计划完成时间
        dateList.add("actualstartdate");//实际开始时间
        dateList.add("actualfinishdate");//实际完成时间
        dateList.add("createdate");//创建时间
        dateList.add("modifydate");//修改时间
        //----

        //===============获得筛选之前的数据集================       
        sql = new StringBuffer();
        
        sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
        sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql.append("(select username from org_userinfo where userid = a.owner) as owner,");
        sql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
        sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
        sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql.append("(select username from org_userinfo where userid = (select sa.userid from "+EntityUtils.getTableName(entityid)+"_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");

     // 共享权限
        VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userid);
        VCAccessJoinSQL checkRoleSql = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id"); // 获得命名角色权限
        VCAccessJoinSQL sumRoleSql = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid"); // 获得部门网权限

        sql.append("a.delflag,b.*");

        sql.append(" FROM "+EntityUtils.getTableName(entityid)+" a join ");
        // 关联实体扩展字段视图
        EntityFileSupporter efileSupporter= new  EntityFileSupporter(entityid);
        sql.append("("+efileSupporter.entityExtraView()+") b on a.ID = b.itemid ");

        sql.append(checkRoleSql.getSql()); // 加入命名角色权限
        // 加入部门网权限
        sql.append(sumRoleSql.getSql());
        sql.append(" WHERE a.delflag = 0 ");

        if(EntityUtils.isSimpleObject(entityid)) sql.append(" and ("+checkRoleSql.getAclFieldName()+" >0 or "+sumRoleSql.getAclFieldName()+">0)");
        else sql.append(" and (owner = '"+userid+"' or assignto = '"+userid+"' or "+checkRoleSql.getAclFieldName()+">0 or "+sumRoleSql.getAclFieldName()+">0)");

        sql.append(relationCondition_1);
        
        sql1.append("select *");
        sql1.append(" from ("+sql.toString()+") wi");
        sql1.append(" where 1 = 1 ");
        sql1.append(nowRelationURL);
        StringBuffer countSql = new StringBuffer();
        countSql.append(sql1);
        //===============


        if("".equals(treeViewID)) {
        	if (!orderfield.equals("") && isColumnReference(orderfield) && isSortDirection(orderway)) {
            	sql1.append(" order by " + orderfield + " " + (orderway == null ? "" : orderway.trim()));
            } else {
            	sql1.append(" order by id");
            }
        } else {
        	sql1.append(" order by NAME");
        }
        
        Vector list=null;
        try {
            log.info("工作项列表[sql]："+ sql1.toString());
            list = dbm.executeQueryVector4(sql1.toString(), startline, pagecount);
            for(Iterator i=list.iterator();i.hasNext();) {
                Hashtable h = (Hashtable) i.next();
                Enumeration e = h.keys();
                int itemId=Integer.parseInt(h.get("ID").toString());
            	List rowList = new ArrayList();
                WorkitemFormField formField;
                for(;e.hasMoreElements();) {
                    String name=e.nextElement().toString();
                    // 查找 实体字段对应的用户字段 id:itemId,entityfield:name
                    for(int j=0;j<fieldList.size();j++) {
                        WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
                        if(field.getName().equals("id".toUpperCase())) {
                        	continue;
                        }
                        if(name.equals(field.getName().toUpperCase())) {
                        	formField = new WorkitemFormField();
           				
                        	formField.setDisplayName(field.getDisplayName());
                            formField.setName(field.getName());
                            
            				WorkitemField var = (WorkitemField) userFieldList.get(field.getName());
            				WorkitemFieldType fieldType = var.getType();
            				// 返回显示信息
            				if(fieldType.getDatatype() != 8 && !dateList.contains(field.getName())) {
            					formField.setValue(h.get(name).toString());		
            				} else {
            					if(!h.get(name).toString().equals("")) {
            						formField.setValue(DateUtil.convertStringToString2(h.get(name).toString()));
            					}
            				}
            				formField.setWidth(field.getWidth());
            				
            				// 基本字段不进行下面的处理
            				if(var.getSystype() == 0) EntityUtils.setEntityListFieldValue(fieldType, formField, dbm, h, name, entityid, formField);
                            if(!"".equals(treeViewID) && !"1".equals(libType)) {
                            	formField.setName(field.getDescription());
                            }
            				rowList.add(formField);
                        } else if(name.equals("OWNER")) {
                        	formField = new WorkitemFormField();
                        	formField.setDisplayName("所有者");
                            formField.setName("owner");
                            formField.setValue(h.get(name).toString());	
                            formField.setWidth("80");
            				rowList.add(formField);
                        }
                    }
                    if(name.equals("ID")) {
                    	formField = new WorkitemFormField();
                    	formField.setDisplayName("记录ID");
                        formField.setName("id");
                        formField.setValue(h.get(name).toString());	
                        formField.setWidth("80");
                        rowList.add(formField);
                    }
                }
                if(!"".equals(treeViewID)) {
                	treeViewRunDAO.addTreeViewField(h.get("ID").toString(), rowList, entityid, model);
                }
                entityRecordDetailList.add(rowList);
            }
            StringBuffer countRowSql = new StringBuffer();
            countRowSql.append("select count(*) as rowTotal from (");
            countRowSql.append(countSql.toString());
            countRowSql.append(")");
            row = dbm.executeQueryInt(countRowSql.toString());
            setPageTotal(row,pagecount);
        } catch (SQLException e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e) {
        	e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return entityRecordDetailList;

    }

    private static boolean isColumnReference(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                return false;
            }
        }
        return true;
    }

    private static boolean isSortDirection(String orderway) {
        if (orderway == null) {
            return true;
        }
        String way = orderway.trim();
        return way.length() == 0 || way.equalsIgnoreCase("asc") || way.equalsIgnoreCase("desc");
    }
    
}
