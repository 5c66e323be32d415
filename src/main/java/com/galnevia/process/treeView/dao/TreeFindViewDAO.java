/*
 * Stores the tree-view settings of entity find pages and exports a tree view's configuration rows
 * as SQL statements in an Excel workbook. insertOrUpdateFindview writes to treeview_findview,
 * treeview_baseinfo and treeview_entitylevel, and the getters read those settings back. Export
 * runs getExportModuleData, then getModuleDataXml to describe five tables, then getModuleDataSql
 * to read each table and build delete and insert statements. export then writes them into a file
 * named by getFileOs, using genFirstRow for each sheet. The row and filename instance fields are
 * rewritten during every export.
 */
package com.galnevia.process.treeView.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.exportExcelUtil.ExcelFormatter;
import com.galnevia.process.system.tools.vo.ModuleVO;
import com.galnevia.process.system.tools.vo.TableInfoVO;
import com.galnevia.process.treeView.vo.ParaVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Configuration reads and writes go through the DBManager given to the constructor, while the
 * export path reads from whichever DBManager is passed to getExportModuleData.
 */
public class TreeFindViewDAO {
    private static ILogger log = LoggerManager.getInstance().create(TreeFindViewDAO.class.getName());
    DBManager dbm = null;
    private String importlogname = "";
    private String exportlogname = "";
    private String exportname = "";
    private String importname = "";
    private String configPath = null;
    private boolean DEBUG = true;
    private ArrayList addid = new ArrayList();
    /**
     * Next sheet row to write. genFirstRow resets it to 0 at the start of each sheet.
     */
    private int row = 0;
    /**
     * Sanitised output file name, set by getFileOs and returned by export.
     */
    private String filename = "";


    public TreeFindViewDAO(DBManager dbm){
        this.dbm = dbm;
    }

    /*
     * 添加或修改查找页面的树结果显示
     */
    public String insertOrUpdateFindview(int entityId, String treeName, String findName,String showType,String relationId) throws Exception {
        // The method either returns "true" after reaching the end of the try block or rethrows, so
        // this initial value is never returned.
        String message = "flase";
        List list = new ArrayList();
        try {
            // Single quotes are doubled so the name can sit inside the quoted literals below; for
            // example O'Neil becomes O''Neil.
            findName = escapeSql(findName);
            String checkSql = "select count(*) count from treeview_findview where entityid="+ entityId+" and name='"+findName+"'";
            // A non-zero count selects the update branch when showType is "1", and selects the
            // delete batch for any other showType.
            int count = dbm.executeQueryInt(checkSql);
            if("1".equals(showType)){
                // Parsing as a long trims and normalises the id before it is spliced into SQL; for
                // example " 0042 " becomes "42". Non-numeric text throws NumberFormatException
                // before any statement runs, and the catch below logs and rethrows it.
                relationId = String.valueOf(Long.parseLong(relationId.trim()));
                if (count==0) {
                    StringBuffer sqlFindview = new StringBuffer();
                    // Values are positional, so their order must match the treeview_findview
                    // column order: entity id, name, show type, relation id.
                    sqlFindview.append("insert into treeview_findview values(");
                    sqlFindview.append(entityId);
                    sqlFindview.append(",'");
                    sqlFindview.append(findName);
                    sqlFindview.append("',");
                    sqlFindview.append(showType);
                    sqlFindview.append(",");
                    sqlFindview.append(relationId);
                    sqlFindview.append(")");
                    // The current millisecond becomes the new tree id, and the entity-level row
                    // below stores it as its tree reference.
                    long id = System.currentTimeMillis();
                    StringBuffer sqlBaseInfo = new StringBuffer();
                    sqlBaseInfo.append("INSERT INTO TREEVIEW_BASEINFO VALUES(");
                    sqlBaseInfo.append(id);
                    sqlBaseInfo.append(",'");
                    sqlBaseInfo.append(escapeSql(treeName));
                    sqlBaseInfo.append("',");
                    sqlBaseInfo.append(entityId);
                    sqlBaseInfo.append(",1,");
                    // Fixed description text, meaning "used for tree display of entity find-page
                    // results".
                    sqlBaseInfo.append("'用于实体查找页面的树形结果显示'");
                    sqlBaseInfo.append(",");
                    sqlBaseInfo.append(1);
                    sqlBaseInfo.append(")");
                    StringBuffer sqlEntitylevel = new StringBuffer();
                    long entityLevelId=System.currentTimeMillis();
                    sqlEntitylevel.append("INSERT INTO TREEVIEW_ENTITYLEVEL VALUES(");
                    sqlEntitylevel.append(entityLevelId);
                    sqlEntitylevel.append(",");
                    sqlEntitylevel.append(id);
                    sqlEntitylevel.append(",");
                    sqlEntitylevel.append(entityId);
                    sqlEntitylevel.append(",0,'1000',");
                    sqlEntitylevel.append(1);
                    sqlEntitylevel.append(",");
                    // relationId is written into both of the last two positions. The update branch
                    // later sets fluctuaterelationid and relationid to the same value, the delete
                    // branch matches rows where the two are equal, and getModuleDataSql reads
                    // these two trailing values back.
                    sqlEntitylevel.append(relationId);
                    sqlEntitylevel.append(",");
                    sqlEntitylevel.append(relationId);
                    sqlEntitylevel.append(")");
                    // Batch order is findview, then base info, then entity level.
                    list.add(sqlFindview.toString());
                    list.add(sqlBaseInfo.toString());
                    list.add(sqlEntitylevel.toString());

                }else{
                    // getTreeId returns "0" when no view-type-1 tree exists, so the entity-level
                    // update then targets treeid 0.
                    String treeid = getTreeId(entityId+"");
                    String sqlFindview = "update treeview_findview set showtype="+showType+",relationid="+relationId+" where  entityid="+entityId+" and name='"+findName+"'";
                    String sqlEntitylevel = "update treeview_entitylevel set fluctuaterelationid="+relationId+",relationid="+relationId+" where  treeid="+treeid;
                    list.add(sqlFindview);
                    list.add(sqlEntitylevel);
                }
                dbm.executeBatch(list);
            }else{
                // Any showType other than "1" removes the configuration, and only when a matching
                // findview row was counted. The findview delete matches the fixed name 'rstview',
                // not findName.
                if(count!=0){
                    String treeid = getTreeId(entityId+"");
                    List listDelete = new ArrayList();
                    listDelete.add("delete from treeview_findview where entityid="+entityId+" and name='rstview'");
                    listDelete.add("delete from treeview_baseinfo where mainentityid="+entityId+" and viewtype=1");
                    // Only levels whose two relation columns are equal are removed, which is the
                    // shape written by the insert above.
                    listDelete.add("delete from treeview_entitylevel where treeid="+treeid+" and relationid=fluctuaterelationid");
                    dbm.executeBatch(listDelete);
                }
            }
            message = "true";
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }return message;
    }

    /*
     * 页面操作所需数据
     */
    public LinkedList<ParaVO> getOneselfLevelList1n(String entityId) throws Exception {
        // Lists relations where the entity relates to itself (both MENTITYID and RENTITYID equal
        // entityId) with RELATIONTYPE 1, as value/text pairs. An empty result gives an empty list,
        // and a RELATIONID outside int range throws from parseInt.
        LinkedList<ParaVO> levelList = new LinkedList<ParaVO>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT RELATIONID,RELATIONNAME FROM ENTITY_REL_ENTITYRELATION WHERE MENTITYID = ");
        sql.append(entityId);
        sql.append(" AND RENTITYID = "+entityId);
        sql.append(" AND RELATIONTYPE=1");

        Vector vec = dbm.executeQueryVector3(sql.toString());
        for(int i=0;i<vec.size();i++){
            Hashtable st = (Hashtable)vec.get(i);
            ParaVO vo = new ParaVO();
            vo.setValue(Integer.parseInt(st.get("RELATIONID").toString()));
            vo.setText(st.get("RELATIONNAME").toString());
            levelList.add(vo);
        }
        return levelList;
    }

    /*
     *  查找页面树所需数据
     */
    public String getFindView(String entityId,String findName)throws Exception{
        LinkedList<ParaVO> levelList = new LinkedList<ParaVO>();
        // entityId is parsed as a long, so non-numeric input throws before the query runs.
        String sql = "select showtype, relationid from treeview_findview where entityid="+ Long.parseLong(entityId.trim())+" and name='"+escapeSql(findName)+"'";
        Vector vec = dbm.executeQueryVector3(sql);
        String relation = "";
        for(int i=0;i<vec.size();i++){
            Hashtable st = (Hashtable)vec.get(i);
            String type = st.get("SHOWTYPE").toString();
            String select = st.get("RELATIONID").toString();
            // Builds "showtype,relationid", for example "1,42". If several rows match, the last
            // one wins, and no match returns "".
            relation = type+","+select;
        }
        return relation;
    }

    /*
     * 获取实体名称
     */
    public String getEntityName(int entityId) throws Exception {
        String entityName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
        sql.append(entityId);
        // Returns whatever executeQueryString yields for the first DISPLAYNAME of the entity.
        entityName = dbm.executeQueryString(sql.toString());
        return entityName;
    }

    /*
     * 根据实体ID判断查找结果是否以树形显示
     */
    public String getViewType(String entityId) throws Exception{
        StringBuffer sql = new StringBuffer();
        // Only the findview row named 'rstview' is consulted, whatever find name the caller
        // configured.
        sql.append("select showtype from treeview_findview where entityid="+entityId+" and name='rstview'");
        String id = dbm.executeQueryString(sql.toString());
        String jg = "";
        // Empty, null or "0" means no tree display. Any other stored show type, such as "1",
        // yields "true".
        if("".equals(id)||id==null||"0".equals(id)) {
            jg = "false";
        }else{
            jg = "true";
        }
        return jg;

    }
    /*
     * 根据实体ID获取树ID
     */
    public String getTreeId(String entityid) throws Exception{
        StringBuffer sql = new StringBuffer();
        // Tree ids are looked up by main entity and view type 1, the row shape that
        // insertOrUpdateFindview creates.
        sql.append("select id from treeview_baseinfo where mainentityid="+entityid+" and viewtype=1");
        String id = dbm.executeQueryString(sql.toString());
        // Falling back to "0" keeps the id usable in the numeric comparisons that callers splice
        // into SQL.
        if("".equals(id)||id==null) {
            id = "0";
        }
        return id;

    }

    /*
     * 根据树ID获取树结果显示字段FieldId
     */
    public String getShowfieldId(String treeid) throws Exception{
        StringBuffer sql = new StringBuffer();
        // treeid is inserted verbatim into IN (...), so it may be a single id or a comma-separated
        // list.
        sql.append("select id from treeview_showfield where treeid in("+ treeid +")");
        Vector vec = dbm.executeQueryVector3(sql.toString());
        String fieldid = "";
        for(int i=0;i<vec.size();i++) {
            // This local row hides the row field used by genFirstRow.
            Hashtable row = (Hashtable)vec.get(i);
            String id = row.get("ID").toString();
            fieldid = fieldid + id+",";
        }
        // Drops the trailing comma; for example ids 5 and 7 give "5,7", and no rows give "".
        if (fieldid.length() > 0) fieldid = fieldid.substring(0,fieldid.length()-1);
        return fieldid;
    }

    /*
     *  将数据保存到TableInfo
     */
    private TableInfoVO getModuleTable(String tablename,String keyid,String importtype, String search,String related){
        TableInfoVO tableinfo = new TableInfoVO();
        //源表名称
        tableinfo.tablename = tablename;
        //主键配置为“主键#ID列”时分别保存，否则两者相同
        if (keyid.indexOf("#") > 0) {
            // indexOf > 0 means a leading '#' is not split. For example "SEQ_A#ID" gives keyid
            // "SEQ_A" and idstr "ID".
            String tmpArray[] = keyid.split("#");
            tableinfo.keyid = tmpArray[0];
            tableinfo.idstr = tmpArray[1];
        } else {
            tableinfo.keyid = keyid;
            tableinfo.idstr = keyid;
        }
        //导入类型
        if (importtype != null) {
            // A null argument leaves the TableInfoVO's own value in place instead of overwriting
            // it.
            tableinfo.importtype = importtype;
        }
        //导入时的条件
        if (search != null) {
            tableinfo.search = search;
        }
        if (related != null) {
            tableinfo.related = related;
        }
        return tableinfo;
    }

    /*
     * 构造树视图导出所需的模块及表信息
     */
    private ArrayList getModuleDataXml(String treeId,String treename,String treeid,String fieldid) throws Exception{
        ArrayList list = new ArrayList();
        try {
            // treeId only names the module, while treeid is the id list that filters every table
            // below.
            ModuleVO module = new ModuleVO();
            //模块ID
            module.id = treeId;
            //模块名称
            module.modulename = "树视图["+treename+"]";
            //模块描述
            module.description = "";
            //关联模块
            module.linkmodule = "";
            //文件名称
            module.modulepath = "";


            ArrayList tableinfolist = new ArrayList();
            // Every table gets an empty keyid, so getModuleDataSql adds no key placeholders and
            // leaves keycount at -1. importtype is left at the TableInfoVO value, which decides
            // whether deletes are generated.
            TableInfoVO tableinfo = getModuleTable("treeview_vocation", "", null, "treeid in ("+ treeid +")", null);
            tableinfolist.add(tableinfo);
            tableinfo = getModuleTable("treeview_baseinfo", "", null, "id in ("+ treeid +")", null);
            tableinfolist.add(tableinfo);
            tableinfo = getModuleTable("treeview_entitylevel", "", null, "treeid in ("+ treeid +")", null);
            tableinfolist.add(tableinfo);
            tableinfo = getModuleTable("treeview_showfield", "", null, "treeid in ("+ treeid +")", null);
            tableinfolist.add(tableinfo);
            // Entity fields are filtered by the show-field ids from getShowfieldId, not by tree
            // id.
            tableinfo = getModuleTable("treeview_entityfield", "", null, "fieldid in ("+ fieldid +")", null);
            tableinfolist.add(tableinfo);
            if (tableinfolist.size() > 0) {
                module.tablelist = tableinfolist;
            }

            list.add(module);
        } catch (Exception e) {
            log.error("getModuleDataXml() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " 解析ImportData.xml文件失败",e);
            throw new Exception(e.getMessage());
        }
        return list;
    }


    /*
     * 导出树视图相关数据到Excel
     */
    public void getExportModuleData(DBManager idbm,String treeId,String treeid,String treename,String fieldid) throws Exception{
        try {
            // 获取需要导出的模块信息
            ArrayList modulelist = getModuleDataXml(treeId,treename,treeid,fieldid);
            ArrayList sqllist = new ArrayList();
            // 查找各个模块的基础数据，生成相应的sql语句
            for (int i = 0; i < modulelist.size(); i++) {
                ModuleVO module = (ModuleVO) modulelist.get(i);
                sqllist.addAll(getModuleDataSql(idbm, module));
            }
            // treename becomes the output file name through getFileOs.
            export(sqllist, treename);
        } catch (SQLException e) {
            log.error("getModuleData() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            log.error("导出初始化数据失败.error=" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getModuleData() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            log.error("导出初始化数据失败.error=" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }


    private ArrayList getModuleDataSql(DBManager Idbm, ModuleVO module)
            throws Exception {
        ResultSet rs = null;
        String tablename = "";
        ArrayList sqllist = new ArrayList();
        try {
            ArrayList delsqllist = new ArrayList();
            // relationid-to-relationname map read from the source database, used for the
            // treeview_entitylevel rewrite further down.
            HashMap relMap = getRelMap(Idbm);
            //获取模块下的全部表
            ArrayList tablelist = module.tablelist;
            //主键
            String keyid = null;
            //ID列
            String idstr = null;
            //表中需要生成主键的记录数
            int keycount = 0;
            //查询语句
            StringBuffer insertsql = null;

            // Per table, four entries are added: "start:" marker, "keyid=..#keycount=..", the list
            // of ids, and "end:" marker. This is the layout that getTableIDMap walks.
            ArrayList keysqllist = new ArrayList();
            for (int cm = 0; cm < tablelist.size(); cm++) {
                TableInfoVO tableinfo = (TableInfoVO) tablelist.get(cm);
                ArrayList collist = new ArrayList();
                ArrayList coltypelist = new ArrayList();
                ArrayList coltypesize = new ArrayList();
                ArrayList column = tableinfo.column;
                HashMap columndefault = tableinfo.columndefault;
                tablename = tableinfo.tablename;
                // Tables are handled in list order, so each table's delete and row statements stay
                // together in the output.
                keysqllist.add("start:" + tablename);
                keyid = tableinfo.keyid;
                insertsql = new StringBuffer();
                //如果查询语句有条件，则加上
                insertsql.append("select * from " + tableinfo.tablename);
                if (!(tableinfo.search).equals("")) {
                    insertsql.append(" where " + tableinfo.search);
                }
                // Unless importtype is "update", a "delete <table> where <search>" statement is
                // queued before that table's rows.
                if (!((tableinfo.importtype).equals("update"))) {
                    //构造删除语句,如果非更新操作
                    StringBuffer delsql = new StringBuffer();
                    delsql.append("delete " + tableinfo.tablename);
                    if (!(tableinfo.search).equals("")) {
                        delsql.append(" where " + tableinfo.search);
                    }
                    delsqllist.add(delsql.toString());
                }
                // 访问源数据库， 获取列表
                keycount = -1;
                if (keyid.length() > 0) {
                    StringBuffer sql = new StringBuffer();
                    sql.append("select count(*) from " + tableinfo.tablename);
                    if (!(tableinfo.search).equals("")) {
                        sql.append(" where " + tableinfo.search);
                    }
                    keycount = Idbm.executeQueryInt(sql.toString());
                }
                // The same search filter is applied as for the delete, so the export contains
                // exactly the rows that would be deleted.
                rs = Idbm.read(insertsql.toString());
                ResultSetMetaData md = rs.getMetaData();
                int collen = md.getColumnCount();
                // JDBC column indexes start at 1. Name and type code are kept per column so each
                // row can be rendered by type.
                for (int c = 1; c < collen + 1; c++) {
                    collist.add(rs.getMetaData().getColumnName(c).toString());
                    coltypelist.add(String.valueOf(rs.getMetaData()
                            .getColumnType(c)));
                    coltypesize.add(String.valueOf(rs.getMetaData()
                            .getColumnDisplaySize(c)));
                }
                ArrayList<String> idlist = new ArrayList<String>();

                // 构造数据库插入语句
                while (rs.next()) {
                    StringBuffer temp = new StringBuffer();
                    StringBuffer data = new StringBuffer();
                    for (int c = 0; c < collist.size(); c++) {
                        String colname = collist.get(c).toString();
                        String coltype = coltypelist.get(c).toString();
                        String insertvalue = "";
                        // Each case renders one SQL literal for the column. A non-null entry in
                        // columndefault replaces the row's value.
                        switch (Integer.parseInt(coltype)) {
                            case Types.BIGINT:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = columndefault.get(colname).toString();
                                }else{
                                    insertvalue = String.valueOf(rs.getLong(colname));
                                    // wasNull turns a SQL NULL into the keyword NULL instead of
                                    // the primitive's 0.
                                    if(rs.wasNull()) insertvalue = "NULL";
                                }
                                break;
                            case Types.DECIMAL:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = columndefault.get(colname).toString();
                                }else{
                                    insertvalue = String.valueOf(rs.getDouble(colname));
                                    if(rs.wasNull()) insertvalue = "NULL";
                                }
                                break;
                            case Types.NUMERIC:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = columndefault.get(colname).toString();
                                }else{
                                    // A SQL NULL here yields a null BigDecimal, and String.valueOf
                                    // renders it as "null", which is still a valid SQL keyword.
                                    insertvalue = String.valueOf(rs.getBigDecimal(colname));
                                }
                                break;
                            case Types.CHAR:
                                if (columndefault.get(colname) != null) {
                                    // The default value is quoted as given, while row values get
                                    // their single quotes doubled; for example O'Neil becomes
                                    // 'O''Neil'.
                                    insertvalue = "'" + columndefault.get(colname).toString() + "'";
                                }else{
                                    String colvalue = String.valueOf(
                                            rs.getString(colname));
                                    // String.valueOf turns a null into "null", so a stored text
                                    // equal to "null" in any letter case is also emitted as NULL.
                                    if(null==colvalue||colvalue.equalsIgnoreCase("null"))
                                        insertvalue = "NULL";
                                    else
                                        insertvalue = "'" + rs.getString(colname).replaceAll("'", "''") + "'";
                                }
                                break;
                            case Types.INTEGER:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = columndefault.get(colname).toString();
                                }else{
                                    insertvalue = String.valueOf(rs.getInt(colname));
                                    if(rs.wasNull()) insertvalue = "NULL";
                                }
                                break;
                            case Types.FLOAT:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = columndefault.get(colname).toString();
                                }else{
                                    insertvalue = String.valueOf(rs.getFloat(colname));
                                    if(rs.wasNull()) insertvalue = "NULL";
                                }
                                break;
                            case Types.DOUBLE:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = columndefault.get(colname).toString();
                                }else{
                                    insertvalue = String.valueOf(rs.getBigDecimal(colname));
                                }
                                break;
                            case Types.DATE:
                                if (columndefault.get(colname) != null) {
                                    // The three date-like types all read through rs.getDate and
                                    // DateUtil.convertDate. An empty or "''" result becomes null.
                                    insertvalue = DateUtil.convertDate(columndefault.get(colname).toString());
                                }else{
                                    insertvalue = DateUtil.convertDate(rs.getDate(colname));
                                }
                                if(null==insertvalue||insertvalue.length()==0||insertvalue.equalsIgnoreCase("''") ){
                                    insertvalue = "null";
                                }
                                break;
                            case Types.TIMESTAMP:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = DateUtil.convertDate(columndefault.get(colname).toString());
                                }else{
                                    insertvalue = DateUtil.convertDate(rs.getDate(colname));
                                }
                                if(null==insertvalue||insertvalue.length()==0||insertvalue.equalsIgnoreCase("''") ){
                                    insertvalue = "null";
                                }
                                break;
                            case Types.TIME:
                                if (columndefault.get(colname) != null) {
                                    insertvalue = DateUtil.convertDate(columndefault.get(colname).toString());
                                }else{
                                    insertvalue = DateUtil.convertDate(rs.getDate(colname));
                                }
                                if(null==insertvalue||insertvalue.length()==0||insertvalue.equalsIgnoreCase("''") ){
                                    insertvalue = "null";
                                }
                                break;
                            case Types.VARCHAR:
                                // VARCHAR reads through getObject and escapes the same way as
                                // CHAR, but a column default is not used for this type.
                                String colvalue = String.valueOf(
                                        rs.getObject(colname));
                                if(null==colvalue||colvalue.equalsIgnoreCase("null"))
                                    insertvalue = "NULL";
                                else

                                    insertvalue = "'" + String.valueOf(rs.getObject(colname)).replaceAll(
                                            "'", "''") + "'";
                                break;
                            // Any other type code leaves insertvalue empty.
                            default:
                                break;
                        }
                        // 如果是当前表的主键，需要对它做特殊处理
                        if (keyid.length() > 0 && colname.equalsIgnoreCase(tableinfo.idstr)) {
                            insertvalue = "{" + tablename + "." +insertvalue + "}";
                        }
                        // 若为父表关联字段，将值替换为父表占位符
                        if (tableinfo.related != null && tableinfo.related.length() > 0) {
                            // related has the form "parentTable#column,…". The first entry whose
                            // column matches wraps the value as {parentTable.value}.
                            String[] tab = tableinfo.related.split(",");
                            for (int tm = 0; tm < tab.length; tm++) {
                                String[] tableparent = tab[tm].split("#");
                                if (colname.equalsIgnoreCase(tableparent[1])) {
                                    insertvalue = "{" + tableparent[0] + "." +insertvalue + "}";

                                    break;
                                }
                            }
                        }
                        // An empty temp means no column has been written yet, so no leading comma
                        // is added. In update mode a column missing from the upper-case column
                        // list is skipped, and the next one then becomes the first.
                        if (temp.toString().equals("")) {
                            if (tableinfo.importtype.equals("update")) {
                                if (column.size() > 0) {
                                    if (column.contains(colname.toUpperCase())) {
                                        temp.append(colname + "=" + insertvalue);
                                    }
                                } else {
                                    temp.append(colname + "=" + insertvalue);
                                }
                            } else {
                                temp.append(colname);
                                data.append(insertvalue);
                            }
                        } else {
                            if (tableinfo.importtype.equals("update")) {
                                if (column.size() > 0) {
                                    if (column.contains(colname.toUpperCase())) {
                                        temp.append("," + colname + "=" + insertvalue);
                                    }
                                } else {
                                    temp.append("," + colname + "=" + insertvalue);
                                }
                            } else {
                                temp.append("," + colname);
                                data.append("," + insertvalue);
                            }
                        }
                    }
                    StringBuffer datasql = new StringBuffer();
                    // In update mode the table's search becomes the WHERE clause, so each row's
                    // statement updates every row the filter matches.
                    if (tableinfo.importtype.equals("update")) {
                        datasql.append("update ").append(tablename).append(
                                " set ").append(temp.toString());
                        if (!(tableinfo.search).equals("")) {
                            datasql.append(" where " + tableinfo.search);
                        }
                    } else {
                        String insertValue = data.toString();
						// The last two comma-separated values are taken as relationid and then
						// fluctuaterelationid, which relies on those columns coming last in select
						// * order. A value of "0" is left unchanged.
						if(tablename.equals("treeview_entitylevel")){
							String relationid =data.toString().split(",")[data.toString().split(",").length-1];
							String fluctuaterelationid =data.toString().split(",")[data.toString().split(",").length-2];
							if(!"0".equals(relationid)){
								String relationname = (String) relMap.get(relationid);
								// Appending ":::" anchors the replacement to the final value. For
								// example "…,1,12,12" becomes "…,1,12,(select relationid … where
								// relationname = 'R')", and the next step turns ",12," into the
								// same subquery.
								insertValue = (insertValue+":::").replace(relationid+":::","(select relationid from entity_rel_entityRelation where relationname = '"+relationname+"')");
							}
							if(!"0".equals(fluctuaterelationid)){
								String fluctuaterelationname = (String) relMap.get(fluctuaterelationid);
								insertValue = insertValue.replace(","+fluctuaterelationid+",",",(select relationid from entity_rel_entityRelation where relationname = '"+fluctuaterelationname+"'),");
							}
						}
                        datasql.append("insert into ").append(tablename)
                                .append(" (").append(temp.toString()).append(
                                ") values(").append(insertValue).append(
                                ")");
                    }
                    // A row whose column list stayed empty produces no statement.
                    if (!(temp.toString()).equals("")) {
                        delsqllist.add(datasql.toString());
                    }
                    if (keyid.length() > 0) {
                        // Original id values are recorded in row order for the key-count entry
                        // added below.
                        String id = rs.getString(tableinfo.idstr);
                        idlist.add(id);

                    }
                }
                rs.close();
                keysqllist.add("keyid="+ keyid +"#keycount="+keycount);
                keysqllist.add(idlist);
                keysqllist.add("end:" + tablename);
            }
            // Returned statements are the per-table deletes and row statements. The key markers
            // are not part of the result.
            sqllist.addAll(delsqllist);

        } catch (SQLException e) {
            log.error("getModuleDataSql() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            log.error("导出初始化数据失败. " + e.getMessage(), e);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getModuleDataSql() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            log.error("导出初始化数据失败.error=" + e.getMessage(), e);
            throw new Exception(e.getMessage());
        } finally {
            // The last result set is closed here if something failed. JDBC makes closing an
            // already closed ResultSet a no-op.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ce) {
                    log.error("[message]:" + ce.getMessage());
                }
            }
        }
        return sqllist;

    }
    /*
 获取数据表记录替换号
  */
    private HashMap getTableIDMap(DBManager Idbm, ArrayList listid)
            throws Exception {
        // Builds a map from {table.oldId} placeholders to new ids. Tables with keycount 0 or -1
        // contribute nothing.
        HashMap map = new HashMap();
        if (listid.size() > 0) {
            // 每张表占四项：start、keyid/keycount、id列表、end
            for (int i = 0; i < listid.size(); i += 2) {
                //取表名
                String tablename = listid.get(i++).toString().replaceAll(
                        "start:", "");
                //取 表主键
                String[] keyarr = listid.get(i++).toString().split("#");
                // The loop's i += 2 together with two i++ reads gives a stride of four. For
                // example, start is at 0, key at 1, and the id list at 2, while the end marker at
                // 3 is skipped.
                String keyid = keyarr[0].replaceAll("keyid=", "");
                String keycounts = keyarr[1].replaceAll("keycount=", "");
                int keycount = Integer.parseInt(keycounts);
                if (keycount > 0) {
                    UIDGenerator idg = new UIDGenerator();
                    // getNewID is given the key name and row count, and ids are then assigned
                    // downward from its result. For example, a result of 500 with old ids [7,9]
                    // maps {t.7} to 500 and {t.9} to 499.
                    long newid = idg.getNewID(Idbm, keyid, keycount);
                    ArrayList curid = (ArrayList) listid.get(i);
                    for (int k = 0; k < curid.size(); k++) {
                        map.put("{" + tablename + "." + curid.get(k) +  "}", String.valueOf(newid));
                        newid--;
                    }
                }
            }
        }

        return map;
    }
    /*
  导出数据到Excel
  */
    public String export(ArrayList sqllist, String tables) {
        WritableWorkbook writebook = null;
        try {
            // The workbook is written to the file chosen by getFileOs, which also sets the
            // filename returned below.
            writebook = Workbook.createWorkbook(getFileOs(tables));
            // Pass 1 builds the "install" sheet with every statement, and pass 2 builds
            // "uninstall" with only the delete statements. Both sheets are inserted at index 0, so
            // "uninstall" comes first in sheet order.
            for(int i=1;i<3;i++){
                String name = "";
                if(i==1){
                    name = "install";
                }else{
                    name ="uninstall";
                }
                WritableSheet sheet = writebook.createSheet(name,0);
                //将SQL语句写入工作表
                genFirstRow(sqllist, new ExcelUtil(),sheet,i);
            }
            writebook.write();
            writebook.close();
            // Clearing the reference after a successful close keeps the finally block from closing
            // the workbook again. After a failure, finally closes it and the error is rethrown as
            // RuntimeException.
            writebook = null;
        } catch (Exception e) {
            log.error("export() [message]:" + e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            if (writebook != null) {
                try {
                    writebook.close();
                } catch (Exception ce) {
                    log.error("export() [message]:" + ce.getMessage());
                }
            }
        }
        return filename;
    }

    /*
    将SQL语句逐行写入工作表，state为2时只写删除语句
     */
    private void genFirstRow(ArrayList sqllist,ExcelUtil eu,WritableSheet sheet,int state)throws Exception{
        WritableCellFormat fontRedBold = getBoldFont(eu);
        int columnIndex = 0;
        // Each sheet starts at row 0, and each statement takes one cell in column 0, with ";"
        // appended.
        row = 0;
        for (int i = 0; i < sqllist.size(); i++) {
            if(state==2){
                String fieldname = sqllist.get(i)!=null?(String)sqllist.get(i):"";
                // Generated statements start with "delete", "insert" or "update", so a
                // six-character prefix tells them apart. In state 2 every entry must be at least
                // six characters long, because substring throws otherwise.
                if("delete".equals(fieldname.substring(0,6))) {
                    sheet.getWritableCell(columnIndex,row);
                    //设置对齐方式，字体，颜色
                    sheet.addCell(ExcelFormatter.cloneCellWithValue(columnIndex,row,fieldname+";",fontRedBold));
                    int columnWidth = 50;
                    sheet.setColumnView(columnIndex, columnWidth == 0 ? 16 : columnWidth);
                    row++;
                }
            }else{
                String fieldname = sqllist.get(i)!=null?(String)sqllist.get(i):"";
                sheet.getWritableCell(columnIndex,row);
                //设置对齐方式，字体，颜色
                sheet.addCell(ExcelFormatter.cloneCellWithValue(columnIndex,row,fieldname+";",fontRedBold));
                int columnWidth = 50;
                // jxl column widths are measured in characters, so column 0 is 50 characters wide.
                sheet.setColumnView(columnIndex, columnWidth == 0 ? 16 : columnWidth);
                row++;
            }

        }

    }
    /**
     * 获取文件输出路径，并删除目录中的过期文件
     * @param tableName 文件名
     * @return
     */
    private File getFileOs(String tableName) {
        Date now = new Date();
        now.getTime();
        // Backslashes in the root path are turned into forward slashes, so the folder path uses
        // one separator throughout.
        String savePath = GlobalVariable.realRootPath.concat("/download/treeView/exportdata").replaceAll("\\\\", "/");

        File folder = new File(savePath);

        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            File[] files = folder.listFiles();
            // Date normalises a negative minute value, so at 10:30 the cutoff becomes 08:50. Files
            // last modified before the cutoff are deleted, including any earlier exports.
            now.setMinutes(now.getMinutes() - 100);
            for (int i = 0; i < files.length; i++) {
                if (now.getTime() > files[i].lastModified()) {
                    files[i].delete();
                }
            }
        }

        // Slashes and backslashes become underscores, so a tree name such as "a/b" is written as
        // "a_b" inside the folder and not in a subfolder.
        this.filename = tableName.replaceAll("[\\\\/]", "_");
        return new File(savePath + "/" + filename);
    }
    /**
     * 单元格的加粗字体样式设置
     *
     * @return
     */
    private WritableCellFormat getBoldFont(ExcelUtil eu) {
        WritableCellFormat fontBold = null;
        try {
            // Bold SimSun at size 10 with thin borders, a 25% grey background and centred text. If
            // styling fails, the stack trace is printed and whatever format was built is returned.
            fontBold = eu.getBoldFontStyle("宋体", 10);
            fontBold.setBorder(Border.ALL, BorderLineStyle.THIN);  // 边框
            fontBold.getBackgroundColour();
            fontBold.setBackground(Colour.GREY_25_PERCENT);
            fontBold.getAlignment();
            fontBold.setAlignment(Alignment.CENTRE);//设置居中
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontBold;

    }
    //关系
    private HashMap<String, String> getRelMap(DBManager dbm){
        HashMap map = new HashMap();
        try {
            // Every relation in the given database is loaded, and a later row with the same id
            // replaces an earlier one. A failure is logged and rethrown as RuntimeException, which
            // stops the export.
            Vector vec = dbm.executeQueryVector3("select relationid,relationname from entity_rel_entityRelation");
            for (int i = 0; i < vec.size(); i++) {
                Hashtable ht = (Hashtable) vec.get(i);
                map.put(ht.get("RELATIONID").toString(),ht.get("RELATIONNAME").toString());
            }
        }catch (Exception e){
            log.error("[message]:" + e.getMessage());
            throw new RuntimeException(e);
        }
        return map;
    }

    private static String escapeSql(String s) {
        // A null input stays null. When concatenated into SQL it appears as the text 'null'.
        return s == null ? null : s.replace("'", "''");
    }

}
