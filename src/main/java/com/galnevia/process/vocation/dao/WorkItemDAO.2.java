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
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {
    private ILogger log =  LoggerManager.getInstance().create(WorkItemDAO.class.getName());;
	private DBManager dbm = null;

   	
   	public ArrayList getWorkViewListData111(int userId,WorkitemView view, int pagestart,int pagesize, String sortField, 
   			String sortOrder,Hashtable viewFields, Hashtable conditions,Hashtable conditions2,HashMap operateDAO)
     	throws Exception {
        long  startTime = new Date().getTime();
        printTime(startTime,"方法开始");
	 ArrayList reList = new ArrayList();
	 ArrayList strList = new ArrayList();
	 int entityid = view.getEntityid();
     List fieldList = view.getFieldList();
     StringBuffer sql = new StringBuffer();
     StringBuffer bodySQL = new StringBuffer();
     
     List dateField=new ArrayList(0);
     dateField.add("opendate");
     dateField.add("closedate");
     dateField.add("reqstartdate");
     dateField.add("reqfinishdate");
     dateField.add("planstartdate");
     dateField.add("planfinishdate");
     dateField.add("actualstartdate");
     dateField.add("actualfinishdate");
     dateField.add("assigndate");
     dateField.add("createdate");
     dateField.add("modifydate");
     
     bodySQL.append("SELECT a.ID, a.entityid, a.code,");
            bodySQL.append("a.NAME, a.description, ");
            bodySQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            bodySQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            
            bodySQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
            bodySQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
            bodySQL.append("a.assigndate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
            bodySQL.append("a.createdate,");
            bodySQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
            bodySQL.append("a.modifydate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
            bodySQL.append("a.opendate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
            bodySQL.append("a.closedate,");
            
            bodySQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
            
            bodySQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
            bodySQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
            bodySQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
            bodySQL.append("a.reqstartdate, a.reqfinishdate,");
            bodySQL.append("a.reqworktime, a.planstartdate,");
            bodySQL.append("a.planfinishdate, a.planworktime,");
            bodySQL.append("a.completepercent, a.actualstartdate,");
            bodySQL.append("a.actualfinishdate, a.actualworktime,");
            if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
            	bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
                bodySQL.append("a.influence,");
            }
            //多角色控制
            VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userId);
            VCAccessJoinSQL roleCheckJoinSQL = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
            VCAccessJoinSQL orgCheckJoinSQL = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");

            bodySQL.append("a.delflag,b.*");
            bodySQL.append(" FROM " + EntityUtils.getTableName(entityid) + " a " + "join " + EntityUtils.getTableName(entityid) + "_field b"
                    + " on a.ID = b.itemid");
        //多角色控制
            bodySQL.append(roleCheckJoinSQL.getSql());
            bodySQL.append(orgCheckJoinSQL.getSql());
            bodySQL.append(" WHERE a.delflag = 0 ");
            
            if(((String)operateDAO.get("loadmenudata")).equals("1")){//当加载从菜单带来的数据时
                EntityRelation relation=(EntityRelation)operateDAO.get("relation");
                String iid=(String)operateDAO.get("iid");
                bodySQL.append(" and b.").append(relation.getRPropName()).append("=")
                        .append(iid == null ? "null" : "'" + iid.replace("'", "''") + "'");
            }
            makeSearchCondition(conditions, bodySQL);
            makeSearchCondition(conditions2, bodySQL);

            sql.append("select *");
            sql.append(" from (" + bodySQL.toString() + ") wi");

            StringBuffer countSql=new StringBuffer();
            countSql.append(sql);

            //按照滞留时间排序时不在sql里排序
            if(!sortField.equals("") && isColumnName(sortField) &&!sortField.equals("tstay") && !sortField.equals("curstay"))
            {
                sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
            }
            else{
            	if(!sortField.equals("tstay") && !sortField.equals("curstay"))
            		 sql.append(" order by id");
            }

            Vector recList =null;
            try {
            	 log.info("工作项列表[sql]："+sql.toString());
                recList = dbm.executeQueryVector4(sql.toString(),pagestart,pagesize);
                for(int i = 0; i < recList.size(); i++){
                    Hashtable recRow = (Hashtable)recList.get(i);
                    Enumeration estr = recRow.keys();
                    int id = Integer.parseInt(recRow.get("ID").toString());//获取当前行对应的id

                    List fileaList = new ArrayList();
                    while (estr.hasMoreElements()) {// 取得每列的值
                        String name = estr.nextElement().toString();
                        WorkitemFormField field = null;
                        for (int j = 0; j < fieldList.size(); j++) {
                            field = (WorkitemFormField)fieldList.get(j);

                            // 跳过附件字段
                            if(field.getName().equals("accessories".toUpperCase())){
                                continue;
                            }
                            
                            if(field.getName().equals("id".toUpperCase())){
                                continue;
                            }

                            if (name.equals(field.getName().toUpperCase())) {
                                WorkitemFormField wiField = new WorkitemFormField();
                                wiField.setDisplayName(field.getDisplayName());
                                wiField.setName(field.getName());
                                //找到对应的数据类型
                        		WorkitemField workitemField = (WorkitemField)viewFields.get(field.getName());
                        		WorkitemFieldType fieldType = workitemField.getType();
                                if(fieldType.getDatatype()==8 || dateField.contains(field.getName())){
                                	if(!recRow.get(name).toString().equals("")){
                                		wiField.setValue(DateUtil.convertStringToString2(recRow.get(name).toString()));
                                	}                            
                                }else{
                                	wiField.setValue(recRow.get(name).toString());
                                }
                                wiField.setWidth(field.getWidth());
                                boolean isList = workitemField.getSystype()==0?true:false;
                                if(isList){//只有列表页需要读sql显示枚举或实体数据
                                	EntityUtils.setEntityListFieldValue(fieldType, wiField, dbm, recRow,name,entityid,wiField);
                                }
                                fileaList.add(wiField);
                            } else if(name.equals("OWNER")){
                            	WorkitemFormField wiField = new WorkitemFormField();
                                wiField.setDisplayName("所有者");
                                wiField.setName("owner");
                                wiField.setValue( recRow.get(name).toString());
                                wiField.setWidth("80");
                                fileaList.add(wiField);
                            }
                        }
                        if(name.equals("ID")){
                            WorkitemFormField wiField = new WorkitemFormField();
                            wiField.setDisplayName("记录ID");
                            wiField.setName("id");
                            wiField.setValue( recRow.get(name).toString());
                            wiField.setWidth("80");
                            fileaList.add(wiField);
                        }
                    }
                    
                    WorkitemFormField wiField = new WorkitemFormField();
                    wiField.setDisplayName("总滞留时长");
                    wiField.setName("tstay");
                    wiField.setWidth("80");
                    WorkitemFormField wiField1 = new WorkitemFormField();
                    wiField1.setDisplayName("当前状态滞留时长");
                    wiField1.setName("curstay");
                    wiField1.setWidth("80");
                    fileaList.add(wiField);
                    fileaList.add(wiField1);
                    setTstayAndCurStay(entityid, id,fileaList, operateDAO,false,reList,strList,sortField,sortOrder);
                }//end 每页记录循环for
                StringBuffer totalCountSql=new StringBuffer();
                totalCountSql.append("select count(*) as rowTotal from (");
                totalCountSql.append(countSql.toString());
                totalCountSql.append(")");
                int rowTotal = dbm.executeQueryInt(totalCountSql.toString());
                setPageTotal(rowTotal,pagesize);
                printTime(startTime,"方法返回");
            } catch (SQLException e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            }
            return reList;

    }

   	//关系树专用方法
   	public ArrayList getWorkViewListDataForRel(int userId,WorkitemView view, int pagestart,int pagesize, String sortField, 
   			String sortOrder,Hashtable viewFields,String  conditionsBase, String conditionsExten,HashMap operateDAO,HashMap<String, Object> operate2)
     	throws Exception {
     	 ArrayList reList = new ArrayList();
	 int entityid = view.getEntityid();
		  ArrayList strList = new ArrayList();
		  String stayname1="tstay";
		  String stayname2="curstay";
    	 //是否从关系树菜单过来
	     String treeViewID = operate2.get("treeViewID")==null?"":operate2.get("treeViewID").toString();
	     String viewType = operate2.get("viewType")==null?"":operate2.get("viewType").toString();
      TreeViewRunDAO tvd = null;
      List fileldList = null;
      if("".equals(treeViewID)){//非关系树查询
          fileldList = view.getFieldList();
      }else{//its from relationship tree view (goto 表格化配置表里找对应关系树的字段)
          tvd = new TreeViewRunDAO(dbm);
          fileldList = tvd.getEntityViewField(treeViewID, String.valueOf(entityid));
      }
      if(!"".equals(treeViewID) && "1".equals(viewType)){
      	fileldList = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
      	 sortField="";
      }
       

       StringBuffer sql = new StringBuffer();
     StringBuffer bodySQL = new StringBuffer();
     
     List dateField=new ArrayList(0);
     dateField.add("opendate");
     dateField.add("closedate");
     
     dateField.add("reqstartdate");
     dateField.add("reqfinishdate");
     dateField.add("planstartdate");
     dateField.add("planfinishdate");
     dateField.add("actualstartdate");
     dateField.add("actualfinishdate");
     
     dateField.add("assigndate");
     dateField.add("createdate");
     dateField.add("modifydate");
     
     bodySQL.append("SELECT a.ID, a.entityid, a.code,");
            bodySQL.append("a.NAME, a.description, ");
            bodySQL.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            bodySQL.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            
            bodySQL.append("(select username from org_userinfo where userid = a.owner) as owner,");
            bodySQL.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
            bodySQL.append("a.assigndate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.creator) as creator,");
            bodySQL.append("a.createdate,");
            bodySQL.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
            bodySQL.append("a.modifydate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.opener) as opener,");
            bodySQL.append("a.opendate, ");
            bodySQL.append("(select username from org_userinfo where userid = a.closer) as closer,");
            bodySQL.append("a.closedate,");
            
            bodySQL.append("decode(a.pri,0,'高',1,'中','低') as pri,");
            
            bodySQL.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
            bodySQL.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
            bodySQL.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
            bodySQL.append("a.reqstartdate, a.reqfinishdate,");
            bodySQL.append("a.reqworktime, a.planstartdate,");
            bodySQL.append("a.planfinishdate, a.planworktime,");
            bodySQL.append("a.completepercent, a.actualstartdate,");
            bodySQL.append("a.actualfinishdate, a.actualworktime,");
            if(String.valueOf(entityid).equals(WorkitemConfiguration.OBJTYPE_RISK)){
            	bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
                bodySQL.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
                bodySQL.append("a.influence,");
            }
            //多角色控制
            VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, entityid, userId);
            VCAccessJoinSQL roleCheckJoinSQL = checker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
            VCAccessJoinSQL orgCheckJoinSQL = checker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");

            bodySQL.append("a.delflag,b.*");
            bodySQL.append(" FROM " + EntityUtils.getTableName(entityid) + " a " + "join ");
            EntityFileSupporter entityFS_b = new EntityFileSupporter(entityid);
            bodySQL.append("("+entityFS_b.entityExtraView() + ") b"
                    + " on a.ID = b.itemid ");
        //多角色控制
            bodySQL.append(roleCheckJoinSQL.getSql());
            bodySQL.append(orgCheckJoinSQL.getSql());
            bodySQL.append(" WHERE a.delflag = 0 ");
            if(!EntityUtils.isSimpleObject(entityid)) {
                bodySQL.append(" and (owner = '" + userId + "' or assignto = '" + userId + "' " +
                        "or " + roleCheckJoinSQL.getAclFieldName() + ">0 or " + orgCheckJoinSQL.getAclFieldName() + ">0)");
            } else {
                bodySQL.append(" and (" + roleCheckJoinSQL.getAclFieldName() + " >0 or " + orgCheckJoinSQL.getAclFieldName() + ">0)");
            }
            
            bodySQL.append(conditionsBase);
            sql.append("select *");
            sql.append(" from (" + bodySQL.toString() + ") wi");
            sql.append(conditionsExten);
            
            StringBuffer countSql=new StringBuffer();
            countSql.append(sql);
            
            if("".equals(treeViewID)){//非关系树查询
                if( !sortField.equals("") && isColumnName(sortField) ){
                    sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
                } else{
                    sql.append(" order by id");
                }
            } else{//from tree view here to order the project tree show
                sql.append(" order by NAME");
            }

            Vector recList =null;
            try {
            	log.info("工作项列表[sql]："+sql.toString());
            	 recList = dbm.executeQueryVector4(sql.toString(),pagestart,pagesize);

                 for(int i = 0; i < recList.size(); i++){
                     Hashtable recRow = (Hashtable)recList.get(i);
                     Enumeration estr = recRow.keys();
                     
                     int id = Integer.parseInt(recRow.get("ID").toString());//获取当前行对应的id

                     List fileaList = new ArrayList();
                     while (estr.hasMoreElements()) {// 取得每列的值
                         String name = estr.nextElement().toString(); 
                         WorkitemFormField field = null;
                         for (int j = 0; j < fileldList.size(); j++) {
                             field = (WorkitemFormField)fileldList.get(j);

                             if(field.getName().equals("id".toUpperCase())){
                                 continue;
                             }
                             
                             if (name.equals(field.getName().toUpperCase())) {
                                 WorkitemFormField wiField = new WorkitemFormField();
                                 wiField.setDisplayName(field.getDisplayName());
                                 wiField.setName(field.getName());
                                 //找到对应的数据类型
                         		WorkitemField workitemField = (WorkitemField)viewFields.get(field.getName());
                         		WorkitemFieldType fieldType = workitemField.getType();
                                 if(fieldType.getDatatype()==8|| dateField.contains(field.getName())){
                                 	if(!recRow.get(name).toString().equals("")){
                                 		wiField.setValue(DateUtil.convertStringToString2(recRow.get(name).toString()));
                                 	}                            
                                 }else{
                                 	wiField.setValue(recRow.get(name).toString());
                                 }
                                 wiField.setWidth(field.getWidth());
                                 boolean isList = workitemField.getSystype()==0?true:false;
                                 if(isList){
                                 	EntityUtils.setEntityListFieldValue(fieldType, wiField, dbm, recRow,name,entityid,wiField);
                                 }
                                 if(!"".equals(treeViewID) && !"1".equals(viewType)){
                                 	wiField.setName(field.getDescription());
                                 }
                                 fileaList.add(wiField);
                             }else {
                                     if(name.equals("OWNER")){
                                     	WorkitemFormField wiField = new WorkitemFormField();
                                         wiField.setDisplayName("所有者");
                                         wiField.setName("owner");
                                         wiField.setValue( recRow.get(name).toString());
                                         wiField.setWidth("80");
                                         fileaList.add(wiField);
                                     }
                             	if(!"".equals(treeViewID)&& !"1".equals(viewType)){
                             		if("tstay".equals(field.getName())){
                             			stayname1 =field.getDescription();
                             		}else{
                             			if("curstay".equals(field.getName())){
                             				stayname2=field.getDescription();
                             			}
                             		}

                             	}
                             } 
                         }
                         if(name.equals("ID")){
                             WorkitemFormField wiField = new WorkitemFormField();
                             wiField.setDisplayName("记录ID");
                             wiField.setName("id");
                             wiField.setValue( recRow.get(name).toString());
                             wiField.setWidth("80");
                             fileaList.add(wiField);
                         }
                     }
                     WorkitemFormField wiField = new WorkitemFormField();
                     wiField.setDisplayName("总滞留时长");
                     wiField.setName("tstay");
                     wiField.setWidth("80");
                     WorkitemFormField wiField1 = new WorkitemFormField();
                     wiField1.setDisplayName("当前状态滞留时长");
                     wiField1.setName("curstay");
                     wiField1.setWidth("80");
                     fileaList.add(wiField);
                     fileaList.add(wiField1);
                    if(!"".equals(treeViewID)){//关系树查询时添加关系树字段
                    	tvd.addTreeViewField(recRow.get("ID").toString(), fileaList, entityid,operate2);
                    }
                    
                    if("".equals(treeViewID)&& !"1".equals(viewType)){//非关系树执行
                    	setTstayAndCurStay(entityid, id,fileaList, operateDAO,false,reList,strList,sortField,sortOrder);
                    }else if(!"".equals(treeViewID)&& "1".equals(viewType) ){
                    	setTstayAndCurStay(entityid, id,fileaList, operateDAO,true,reList,strList,sortField,sortOrder);
                    }
                    else{//if it  from  rel tree then goes this branch
                    	HashMap map =getTstayAndCurStay(entityid,id);
                    	long  totalStay = (Long)map.get("tstay");
                    	long  curStay = (Long)map.get("curstay");
                    	 WorkitemFormField wiField2 = new WorkitemFormField();
                    	 wiField2.setName(stayname1);
                    	 wiField2.setValue(changeWithUnit(totalStay,true));
                    	 wiField2.setWidth("80");
                    	 fileaList.add(wiField2);
                    	 WorkitemFormField wiField3 = new WorkitemFormField();
                    	 wiField3.setName(stayname2);
                    	 wiField3.setValue(changeWithUnit(curStay,true));
                    	 wiField3.setWidth("80");
                    	 fileaList.add(wiField3);
                    	 reList.add(fileaList);
                    }
                 }//end 每页记录循环for
                
                StringBuffer totalCountSql=new StringBuffer();
                totalCountSql.append("select count(*) as rowTotal from (");
                totalCountSql.append(countSql.toString());
                totalCountSql.append(")");
                int rowTotal = dbm.executeQueryInt(totalCountSql.toString());
                setPageTotal(rowTotal,pagesize);
            }  catch (SQLException e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                log.fatal(e.getMessage());
                throw e;
            }
            return reList;
     }

    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.$#]*");
    }

    private static String sortDirection(String order) {
        if (order == null) {
            return "";
        }
        String o = order.trim();
        if ("desc".equalsIgnoreCase(o)) {
            return "desc";
        }
        if ("asc".equalsIgnoreCase(o)) {
            return "asc";
        }
        return "";
    }

}
