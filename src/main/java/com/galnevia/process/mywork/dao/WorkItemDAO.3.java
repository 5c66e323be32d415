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
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO{
    private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class
            .getName());

    private DBManager dbm;

    // treeView固定树值工作项列表加载
    public StringBuffer getWorkViewListData2SQL(WorkitemView view, int rowsToRetrieve,
            int pageSize, String sortField, String sortOrder,
            Hashtable fieldType, Hashtable searchHash, Hashtable filterHash,
            HashMap map, HashMap<String, Object> treeViewParam) throws Exception {

        int entityid = view.getEntityid();

        StringBuffer sqlBuffer = new StringBuffer();

        String treeViewId = (treeViewParam.get("treeViewID")) == null ? ""
                : treeViewParam.get("treeViewID").toString();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT a.ID, a.entityid, a.code,");
        sql.append("a.NAME, a.description,");
        sql
                .append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        sql
                .append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql
                .append("(select username from org_userinfo where userid = a.owner) as owner,");
        sql
                .append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");
        sql.append("a.createdate,");
        sql
                .append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
        sql.append("a.modifydate, ");
        sql
                .append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql
                .append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql.append("a.delflag,b.*");

        sql.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");

        EntityFileSupporter efs = new EntityFileSupporter(entityid);
        String efsBuffer = efs.entityExtraView();
        sql.append("(" + efsBuffer + ") b");
        sql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
        if(((String) map.get("loadmenudata")).equals("1")){
            EntityRelation relation = (EntityRelation)map.get("relation");
            String iid = (String) map.get("iid");
            sql.append(" and b.").append(relation.getRPropName()).append("='")
                    .append(String.valueOf(iid).replace("'", "''")).append("'");
        }
        makeSearchCondition(searchHash, sql);
        makeSearchCondition(filterHash, sql);
        sqlBuffer.append("select *");
        sqlBuffer.append(" from (" + sql.toString() + ") wi");
        return sqlBuffer;
    }

	public ArrayList getWorkViewListData2(WorkitemView view, int rowsToRetrieve,
            int pageSize, String sortField, String sortOrder,
            Hashtable fieldType, Hashtable searchHash, Hashtable filterHash,
            HashMap map, HashMap<String, Object> treeViewParam,String method) throws Exception {
        ArrayList workList = new ArrayList();

        int entityid = view.getEntityid();

        

        String treeViewId = (treeViewParam.get("treeViewID")) == null ? ""
                : treeViewParam.get("treeViewID").toString(); // 树视图id
        String viewtype = (treeViewParam.get("viewType")) == null ? ""
                : treeViewParam.get("viewType").toString(); // 树视图viewtype

        List viewList;
        TreeViewRunDAO treeViewDao = null;

        if ("".equals(treeViewId)) { // 普通视图中的查询条件
            viewList = view.getFieldList();
        } else {
            treeViewDao = new TreeViewRunDAO(dbm);
            viewList = treeViewDao.getEntityViewField(treeViewId, String
                    .valueOf(entityid));

        }

        if ((!"".equals(treeViewId)) && "1".equals(viewtype)) { // 结果视图中的查询条件
            WorkitemConfiguration config = new WorkitemConfiguration();
            WorkitemView resultView = config.getWorkitem(entityid).getView(
                    "rstview");
            viewList = resultView.getFieldList(); // 结果视图中的查询条件
            sortField = "";
        }

        StringBuffer fieldsBuffer = new StringBuffer();

        List dateFields = new ArrayList(0);
        dateFields.add("opendate");
        dateFields.add("closedate");
        dateFields.add("reqstartdate");
        dateFields.add("reqfinishdate");
        dateFields.add("planstartdate");
        dateFields.add("planfinishdate");
        dateFields.add("actualstartdate");
        dateFields.add("actualfinishdate");
        dateFields.add("createdate");
        dateFields.add("modifydate");

        StringBuffer sql = getWorkViewListData2SQL(view, rowsToRetrieve,pageSize, 
            sortField, sortOrder, fieldType, searchHash, filterHash, map,treeViewParam);

        StringBuffer sqlforcount =new StringBuffer();
        sqlforcount.append(sql);
        
        if ("".equals(treeViewId)) {
            if (isColumnName(sortField)) {
                sql.append(" order by " + sortField + " " + sortDirection(sortOrder));
            } else {
                sql.append(" order by id");
            }
        } else {
            sql.append(" order by NAME");
        }
        Connection conn = null;
        try {
            log.info("工作项列表[sql]：" + sql.toString());
            Vector rstveList = (Vector)dbm.executeQueryVector4(sql.toString(),rowsToRetrieve,pageSize);
            if("workPanelEntityCount".equals(method)){
                return new ArrayList(rstveList);
            }
            for (Iterator it = rstveList.iterator(); it.hasNext();) {
                Hashtable ht = (Hashtable) it.next();
                Enumeration keys = ht.keys();
                int workitemid = Integer.parseInt(ht.get("ID").toString());
                List rowList = new ArrayList(); // 存放显示字段
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement().toString();

                    for (int i = 0; i < viewList.size(); i++) {
                        WorkitemFormField field = (WorkitemFormField) viewList
                                .get(i);

                        if (!field.getName().equals("id".toUpperCase())) {
                            if (key.equals(field.getName().toUpperCase())) {
                                WorkitemFormField viewField = new WorkitemFormField();
                                viewField.setDisplayName(field.getDisplayName());
                                viewField.setName(field.getName());

                                // 取得字段的中文值
                                WorkitemField wfield = (WorkitemField) fieldType
                                        .get(field.getName());
                                WorkitemFieldType wfieldType = wfield.getType();

                                if (wfieldType.getDatatype() == 8
                                        || dateFields
                                                .contains(field.getName())) { // 时间类型
                                    if (!ht.get(key).toString().equals("")) {
                                        viewField.setValue(DateUtil
                                                .convertStringToString2(ht.get(
                                                        key).toString()));
                                    }
                                } else {
                                    viewField.setValue(ht.get(key).toString());
                                }

                                viewField.setWidth(field.getWidth());

                                if (wfield.getSystype() == 0) { // 自定义字段
                                    EntityUtils
                                    .setEntityListFieldValue(wfieldType,
                                            viewField, dbm, ht, key,
                                            entityid, viewField);
                                }
                                if ((!"".equals(treeViewId))
                                        && (!"1".equals(viewtype))) {
                                    viewField.setName(field.getDescription());
                                }
                                rowList.add(viewField);
                            } else if (key.equals("OWNER")) {
                                WorkitemFormField viewField = new WorkitemFormField();
                                viewField.setDisplayName("所有者");
                                viewField.setName("owner");
                                viewField.setValue(ht.get(key).toString());
                                viewField.setWidth("80");
                                rowList.add(viewField);
                            }
                        }
                    }
                    if (key.equals("ID")) {
                        WorkitemFormField viewField = new WorkitemFormField();
                        viewField.setDisplayName("记录ID");
                        viewField.setName("id");
                        viewField.setValue(ht.get(key).toString());
                        viewField.setWidth("80");
                        rowList.add(viewField);
                    }
                }

                if (!"".equals(treeViewId)) {
                    treeViewDao.addTreeViewField(ht.get("ID").toString(),
                            rowList, entityid, treeViewParam);
                }

                workList.add(rowList);
            }
            StringBuffer buf = new StringBuffer();
            buf.append("select count(*) as rowTotal from (");
            buf.append(sqlforcount.toString());
            buf.append(")");     
            int rowTotal = dbm.executeQueryInt(buf.toString());
            setPageTotal(rowTotal, pageSize);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            log.fatal(sqle.getMessage());
            throw sqle;
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        
        return workList;
    }

	public ArrayList getWorkViewListData2ForRel(WorkitemView view, int rowsToRetrieve,
            int pageSize, String sortField, String sortOrder,
            Hashtable fieldType, String whereSql,String tailSql, HashMap<String,Object> treeViewParams) throws Exception{
				    ArrayList workList = new ArrayList();

			        int entityid = view.getEntityid();

			        

			        String treeViewId = (treeViewParams.get("treeViewID")) == null ? ""
			                : treeViewParams.get("treeViewID").toString(); // 树视图id
			        String viewtype = (treeViewParams.get("viewType")) == null ? ""
			                : treeViewParams.get("viewType").toString(); // 树视图viewtype

			        List viewList;
			        TreeViewRunDAO treeViewDao = null;

			        if ("".equals(treeViewId)) { // 普通视图中的查询条件
			            viewList = view.getFieldList();
			        } else {
			            treeViewDao = new TreeViewRunDAO(dbm);
			            viewList = treeViewDao.getEntityViewField(treeViewId, String
			                    .valueOf(entityid));

			        }

			        if ((!"".equals(treeViewId)) && "1".equals(viewtype)) { // 结果视图中的查询条件
			            WorkitemConfiguration config = new WorkitemConfiguration();
			            WorkitemView resultView = config.getWorkitem(entityid).getView(
			                    "rstview");
			            viewList = resultView.getFieldList(); // 结果视图中的查询条件
			            sortField = "";
			        }
			        
			        StringBuffer sqlBuffer = new StringBuffer();
			        StringBuffer fieldsBuffer = new StringBuffer();

			        List dateFields = new ArrayList(0);
			        dateFields.add("opendate");
			        dateFields.add("closedate");
			        dateFields.add("reqstartdate");
			        dateFields.add("reqfinishdate");
			        dateFields.add("planstartdate");
			        dateFields.add("planfinishdate");
			        dateFields.add("actualstartdate");
			        dateFields.add("actualfinishdate");
			        dateFields.add("createdate");
			        dateFields.add("modifydate");
			        
			        StringBuffer sql = new StringBuffer();
				    sql.append("SELECT a.ID, a.entityid, a.code,");
			        sql.append("a.NAME, a.description,");
			        sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			        sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			        sql.append("(select username from org_userinfo where userid = a.owner) as owner,");
			        sql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
			        sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
			        sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
			        sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
			        sql.append("a.delflag,b.*");

			        sql.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");

			        EntityFileSupporter efs = new EntityFileSupporter(entityid);
			        String efsBuffer = efs.entityExtraView();
			        sql.append("(" + efsBuffer + ") b");
			        sql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
			        sql.append(whereSql);
			        sqlBuffer.append("select *");
			        sqlBuffer.append(" from (" + sql.toString() + ") wi");
			        sqlBuffer.append(tailSql);
			        
			        StringBuffer sqlforcount =new StringBuffer();
			        sqlforcount.append(sqlBuffer);
			        
			        if ("".equals(treeViewId)) {
			            if (isColumnName(sortField)) {
			                sqlBuffer.append(" order by " + sortField + " " + sortDirection(sortOrder));
			            } else {
			                sqlBuffer.append(" order by id");
			            }
			        } else {
			            sqlBuffer.append(" order by NAME");
			        }
			        Connection conn = null;
			        try {
			            log.info("工作项列表[sql]：" + sqlBuffer.toString());
			            Vector rstveList = (Vector)dbm.executeQueryVector4(sqlBuffer.toString(),rowsToRetrieve,
                            pageSize);
			            for (Iterator it = rstveList.iterator(); it.hasNext();) {
			                Hashtable ht = (Hashtable) it.next();
			                Enumeration keys = ht.keys();
			                int workitemid = Integer.parseInt(ht.get("ID").toString());
			                List rowList = new ArrayList(); // 存放显示字段
			                while (keys.hasMoreElements()) {
			                    String key = keys.nextElement().toString();

			                    for (int i = 0; i < viewList.size(); i++) {
			                        WorkitemFormField field = (WorkitemFormField) viewList
			                                .get(i);

			                        if (!field.getName().equals("id".toUpperCase())) {
			                            if (key.equals(field.getName().toUpperCase())) {
			                                WorkitemFormField viewField = new WorkitemFormField();
			                                viewField.setDisplayName(field.getDisplayName());
			                                viewField.setName(field.getName());

			                                // 取得字段的中文值
			                                WorkitemField wfield = (WorkitemField) fieldType
			                                        .get(field.getName());
			                                WorkitemFieldType wfieldType = wfield.getType();

			                                if (wfieldType.getDatatype() == 8
			                                        || dateFields
			                                                .contains(field.getName())) { // 时间类型
			                                    if (!ht.get(key).toString().equals("")) {
			                                        viewField.setValue(DateUtil
			                                                .convertStringToString2(ht.get(
			                                                        key).toString()));
			                                    }
			                                } else {
			                                    viewField.setValue(ht.get(key).toString());
			                                }

			                                viewField.setWidth(field.getWidth());

			                                if (wfield.getSystype() == 0) { // 自定义字段
			                                    EntityUtils
			                                    .setEntityListFieldValue(wfieldType,
			                                            viewField, dbm, ht, key,
			                                            entityid, viewField);
			                                }
			                                if ((!"".equals(treeViewId))
			                                        && (!"1".equals(viewtype))) {
			                                    viewField.setName(field.getDescription());
			                                }
			                                rowList.add(viewField);
			                            } else if (key.equals("OWNER")) {
			                                WorkitemFormField viewField = new WorkitemFormField();
			                                viewField.setDisplayName("所有者");
			                                viewField.setName("owner");
			                                viewField.setValue(ht.get(key).toString());
			                                viewField.setWidth("80");
			                                rowList.add(viewField);
			                            }
			                        }
			                    }
			                    if (key.equals("ID")) {
			                        WorkitemFormField viewField = new WorkitemFormField();
			                        viewField.setDisplayName("记录ID");
			                        viewField.setName("id");
			                        viewField.setValue(ht.get(key).toString());
			                        viewField.setWidth("80");
			                        rowList.add(viewField);
			                    }
			                }

			                if (!"".equals(treeViewId)) {
			                    treeViewDao.addTreeViewField(ht.get("ID").toString(),
			                            rowList, entityid, treeViewParams);
			                }

			                workList.add(rowList);
			            }
			            StringBuffer buf = new StringBuffer();
			            buf.append("select count(*) as rowTotal from (");
			            buf.append(sqlforcount.toString());
			            buf.append(")");     
			      
			            // 设置页面总数
			            int rowTotal = dbm.executeQueryInt(buf.toString());
			            setPageTotal(rowTotal, pageSize);
			        } catch (SQLException sqle) {
			            sqle.printStackTrace();
			            log.fatal(sqle.getMessage());
			            throw sqle;
			        } catch (Exception e) {
			            e.printStackTrace();
			            log.fatal(e.getMessage());
			            throw e;
			        }
			        
			        return workList;
			    
        
    }

    /**
     * 查询工作项列表数据
     * 
     * @param view
     * @param sortField
     * @param sortOrder
     * @param fieldType
     * @param searchHash
     * @param map
     * @return
     * @throws Exception
     */
    public ArrayList getWorkViewListData(WorkitemView view, String sortField,
            String sortOrder, Hashtable fieldType, Hashtable searchHash,
            HashMap map) throws Exception {
        ArrayList workList = new ArrayList();
        ArrayList workListCur = new ArrayList();

        int entityid = view.getEntityid();
        List viewList = view.getFieldList();

        StringBuffer sql = new StringBuffer();
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer fieldsBuffer = new StringBuffer();

        List dateFields = new ArrayList(0);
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

        sql.append("SELECT a.ID, a.entityid, a.code,");
        sql.append("a.NAME, a.description, ");
        sql
                .append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
        sql
                .append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
        sql
                .append("(select username from org_userinfo where userid = a.owner) as owner,");
        sql
                .append("(select username from org_userinfo where userid = a.assignto) as assignto,");
        sql.append("a.assigndate, ");
        sql
                .append("(select username from org_userinfo where userid = a.creator) as creator,");
        sql.append("a.createdate,");
        sql
                .append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
        sql.append("a.modifydate, ");
        sql
                .append("(select username from org_userinfo where userid = a.opener) as opener,");
        sql.append("a.opendate, ");
        sql
                .append("(select username from org_userinfo where userid = a.closer) as closer,");
        sql.append("a.closedate,");
        sql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
        sql
                .append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
        sql
                .append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
        sql
                .append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
        sql.append("a.reqstartdate, a.reqfinishdate,");
        sql.append("a.reqworktime, a.planstartdate,");
        sql.append("a.planfinishdate, a.planworktime,");
        sql.append("a.completepercent, a.actualstartdate,");
        sql.append("a.actualfinishdate, a.actualworktime,");

        // 风险实体字段
        if (String.valueOf(entityid).equals(
                WorkitemConfiguration.OBJTYPE_RISK)) {
            sql
                    .append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
            sql
                    .append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
            sql
                    .append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
            sql.append("a.influence,");
        }

        sql.append("a.delflag,b.*");

        sql.append(" FROM " + EntityUtils.getTableName(entityid) + " a, ");

        // 得到扩展字段视图名称
        EntityFileSupporter efs = new EntityFileSupporter(entityid);
        String efsBuffer = efs.entityExtraView();
        sql.append("(" + efsBuffer + ") b");
        sql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

        makeSearchCondition(searchHash, sql); // 生成条件sql语句

        sqlBuffer.append("select *");
        sqlBuffer.append(" from (" + sql.toString() + ") wi");

        // 按滞留时间排序时不在sql中排序
        if (sortField.equals("") || sortField.equals("tstay")
                || sortField.equals("curstay")) {
            if (!sortField.equals("tstay") && !sortField.equals("curstay")) {
                sqlBuffer.append(" order by id");
            }
        } else if (isColumnName(sortField)) {
            sqlBuffer.append(" order by " + sortField + " " + sortDirection(sortOrder));
        } else {
            sqlBuffer.append(" order by id");
        }
        Connection conn = null;
        try {
            log.info("工作项列表[sql]：" + sqlBuffer.toString());

            Vector rstveList = dbm.executeQueryVector3(sqlBuffer.toString());
            for (Iterator it = rstveList.iterator(); it.hasNext();) {
                Hashtable ht = (Hashtable) it.next();
                int workitemid = Integer.parseInt(ht.get("ID").toString());

                // 显示字段
                List rowList = new ArrayList();

                int starti = 1;
                for (int i = 0; i < viewList.size(); i++) {
                    WorkitemFormField field = (WorkitemFormField) viewList
                            .get(i);
                    String fieldName = field.getName().toUpperCase();

                    if (!fieldName.equals("id".toUpperCase())) {
                        // 滞留时间列
                        if (fieldName.equals("tstay".toUpperCase())
                                || fieldName.equals("curstay".toUpperCase())) {
                            WorkitemFormField viewField = new WorkitemFormField();
                            viewField.setDisplayName(field.getDisplayName());
                            viewField.setName(field.getName());
                            viewField.setWidth("80");
                            rowList.add(viewField);

                        } else {
                            WorkitemFormField viewField = new WorkitemFormField();
                            viewField.setDisplayName(field.getDisplayName());
                            viewField.setName(field.getName());

                            // 取得字段的中文值
                            WorkitemField wfield = (WorkitemField) fieldType
                                    .get(field.getName());
                            WorkitemFieldType wfieldType = wfield.getType();

                            if (wfieldType.getDatatype() == 8
                                    || dateFields.contains(field.getName())) { // 时间类型
                                if (!ht.get(fieldName).toString().equals(""))
                                    viewField.setValue(DateUtil
                                            .convertStringToString2(ht.get(
                                                    fieldName).toString()));
                            } else {
                                viewField.setValue(ht.get(fieldName).toString());
                            }

                            viewField.setWidth(field.getWidth());

                            if (wfield.getSystype() == 0) { // 自定义字段
                                EntityUtils
                                        .setEntityListFieldValue(wfieldType,
                                                viewField, dbm, ht, fieldName,
                                                entityid, viewField);
                            }
                            rowList.add(viewField);
                        }
                    }
                }

                // 设置两个滞留时间（总时间和当前时间）
                this.setTstayAndCurStay(entityid, workitemid, rowList, map,
                        true, workList, workListCur, sortField, sortOrder);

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

        return workList;
    }

    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    private static String sortDirection(String sortOrder) {
        return sortOrder != null && "desc".equalsIgnoreCase(sortOrder.trim()) ? "desc" : "asc";
    }
}
