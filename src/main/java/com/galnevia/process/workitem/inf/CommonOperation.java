/*
 * Base class that lists, trees, loads and inserts work items through `dbm`, which this class reads
 * but never assigns. Subclasses provide the table-specific SQL and column lists through the
 * abstract hooks. Each operation first calls `init`, which empties the shared `sql_string` and
 * reloads four ID-to-name maps. The query text is then built in `sql_string`, counted, ordered and
 * run. Each result row is a Hashtable keyed by upper-case column names. Field values from a row
 * are turned into display values: IDs become names, dates are reformatted and list codes become
 * their labels.
 */
package com.galnevia.process.workitem.inf;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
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
import java.util.List;
import java.util.Vector;

public abstract class CommonOperation {

    protected ILogger log = LoggerManager.getInstance().create("CommonOperation");

    protected DBManager dbm;

    /**
     * Set by `getCount` to the row count of the full query, taken before ordering and paging are
     * applied.
     */
    protected int rowTotal = 0;

    /**
     * Null until `getViewField` runs; `getFldList` walks it, so the view must be loaded before any
     * row is converted.
     */
    protected List viewField = null; // 视图中的字段

    /**
     * Shared query buffer: `init` replaces it, the subclass SQL hooks add to it, and the search
     * conditions and `order by` are appended afterwards.
     */
    protected StringBuffer sql_string = new StringBuffer();

    /**
     * ID-to-name lookups filled by `init`, keyed by the `toString` of each ID column; they are
     * never cleared, so a repeated `init` only overwrites matching keys.
     */
    protected HashMap projHM = new HashMap();
    protected HashMap userHM = new HashMap();
    protected HashMap deptHM = new HashMap();
    protected HashMap phaseHM = new HashMap();

    /**
     * System date columns that are formatted as dates even when their field datatype is not 8.
     */
    protected static List sysDateInputName = new ArrayList(0);
    //以下字段的值为ID，显示时转换为名称，ID存入隐字段
    protected static ArrayList hidUserFieldList = new ArrayList(0); //隐字段存放用户ID，包括“负责人”，“加入的人”和“处理人”,自定义字段中的用户
    protected static ArrayList hidProjFieldList = new ArrayList(0); //隐字段存放项目ID
    protected static ArrayList hidDeptFieldList = new ArrayList(0); //隐字段存放部门ID
    protected static ArrayList hidPhaseFieldList = new ArrayList(0);//隐字段存放阶段ID

    static {
        // `getFldListVal` checks these lists in the order user, project, department, phase, before
        // it looks at the datatype, so a name listed here always wins over the field's type.
        hidUserFieldList.add("owner");
        hidUserFieldList.add("assignto");
        hidUserFieldList.add("closer");
        hidUserFieldList.add("opener");

        hidProjFieldList.add("projectid");

        hidDeptFieldList.add("departmentid");

        hidPhaseFieldList.add("phaseid");

        // "namerole" is resolved through the user map just like the person fields above.
        hidUserFieldList.add("namerole");

        sysDateInputName.add("opendate");
        sysDateInputName.add("closedate");
        sysDateInputName.add("reqstartdate");
        sysDateInputName.add("reqfinishdate");
        sysDateInputName.add("planstartdate");
        sysDateInputName.add("planfinishdate");
        sysDateInputName.add("actualstartdate");
        sysDateInputName.add("actualfinishdate");
    }

    /**
     * Must run before any SQL hook, because it replaces `sql_string`; it also runs four lookup
     * queries on every call.
     */
    protected void init() throws Exception {
        sql_string = new StringBuffer();
        getUserList();
        getDeptList();
        getProjectList();
        getPhaseList();
    }

    protected void getViewField(WorkitemView view) {
        viewField = view.getFieldList();
    }

    /**
     * Each key is followed directly by its value text, so the value must carry the operator, e.g.
     * key "status" with value " = 3" appends " and status = 3". Hashtable order is unspecified,
     * but every term is joined by "and". An empty table appends nothing.
     */
    protected void makeSearchCondition(Hashtable searchFields) throws Exception {
        Enumeration em = searchFields.keys();
        String key = "";

        //每个查询条件以 and 连接在外层查询之后
        while (em.hasMoreElements()) {
            key = em.nextElement().toString();

            sql_string.append(" and " + key + searchFields.get(key).toString());
        }

    }

    //判断总数
    protected void getCount() throws Exception {
        // Wraps the current query as a subquery, so it must run after the conditions and before
        // `order by` is appended, or the count would include the ordering clause.
        StringBuffer sql_cnt = new StringBuffer();
        sql_cnt.append("select count(*) as rowTotal from (");
        sql_cnt.append(sql_string.toString());
        sql_cnt.append(")");
        rowTotal = dbm.executeQueryInt(sql_cnt.toString());
    }

    //general Work Item list;
    //父类中列表数据,所有查询列表都走这里
    protected ArrayList getCommonListData(WorkitemView view, int startIndex, int pageSize, String sortName, String sortOrder,
            Hashtable fieldIDVOHM, Hashtable formHT, HashMap hashMap) throws Exception {

        // Builds "select * from (<subclass query>) wi", adds the conditions, counts, orders and
        // fetches one page, then turns each row into a field list. `sortName` must not be null,
        // since `equals` is called on it.
        ArrayList al = new ArrayList();
        //initialize internal member
        init();
        //get view field from view vo
        getViewField(view);
        //make sql string
        sql_string.append("select * from (");
        getSQL();
        sql_string.append(") wi");
        makeSearchCondition(formHT);
        // The name column is the fallback sort key; it is also read again in `addCommonItem` to
        // pick the item name.
        String nameFld = getNameFld();
        //get total rows before ordering

        getCount();
        if (!sortName.equals("")) {

            // A sort column such as "title desc" fails `checkIdentifier` and throws
            // `SQLException`. A direction other than asc or desc becomes "", which leaves the
            // database default.
            sql_string.append(" order by " + checkIdentifier(sortName) + " " + sortDirection(sortOrder));

        } else {
            sql_string.append(" order by ").append(nameFld);
        }
        log.info("getListData:" + sql_string.toString());
        Vector v = null;
        try {
            // `startIndex` and `pageSize` go to `DBManager` for paging. Each row Hashtable yields
            // one list of display fields.
            v = dbm.executeQueryVector4(sql_string.toString(), startIndex, pageSize);
            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                Hashtable hs = (Hashtable) e.nextElement();
                
                al.add(getFldList(hs, fieldIDVOHM));
            }
        } catch (SQLException se) {
            log.error("SQL ERROR:" + sql_string.toString());
            log.error(se.getMessage());
            throw se;
        }

        return al;
    }

    protected ArrayList getCommonTreeData(WorkitemView view, int startIndex, int pageSize, String sortName, String sortOrder,
            Hashtable fieldIDVOHM, Hashtable formHT, HashMap hashMap) throws Exception {

        // Tree variant: no search conditions, all rows fetched with `executeQueryVector3`, ordered
        // by the level column. Each row also gets a hidden level field.
        ArrayList al = new ArrayList();
        //initialize internal member
        init();
        //get view field from view vo
        getViewField(view);
        //make sql string
        sql_string.append("select * from (");
        getTreeSQL();
        sql_string.append(") wi");
        //get total rows before ordering
        getCount();
        String levelFld = getLevelFld();
        sql_string.append(" order by ").append(levelFld);
        log.info("getCommonTreeData:" + sql_string.toString());
        Vector v = null;
        try {
            v = dbm.executeQueryVector3(sql_string.toString());
            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                Hashtable hs = (Hashtable) e.nextElement();

                al.add(getFldList(hs, fieldIDVOHM, true, levelFld));
            }
        } catch (SQLException se) {
            log.error("SQL ERROR:" + sql_string.toString());
            log.error(se.getMessage());
            throw se;
        }

        return al;

    }

    //general Item Detail
    protected WorkitemForm getCommonItem(int objectID, WorkitemForm itemVO, Hashtable fieldIDVOHM) throws Exception {
        // Detail load: `getSQL(objectID)` writes the whole query with no outer wrapper.
        List sectionList = itemVO.getSections();
        //initialize internal member
        init();
        //make sql string
        getSQL(objectID);
        log.info("getItem:" + sql_string.toString());
        Vector v = null;
        try {
            v = dbm.executeQueryVector3(sql_string.toString());
            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                Hashtable hs = (Hashtable) e.nextElement();
                // For every row, all fields of every section are reset to "" and then refilled, so
                // fields missing from the row stay empty. If several rows come back, the last one
                // wins; with no rows, `itemVO` is returned untouched.
                for (int i = 0; i < sectionList.size(); i++) {
                    List fieldList = ((WorkitemFormSection) sectionList.get(i)).getFieldList();
                    for (int count = 0; count < fieldList.size(); count++) {
                        ((WorkitemFormField) fieldList.get(count)).setValue("");
                    }
                    getFldListVal(hs, fieldIDVOHM, fieldList);
                }
            }
        } catch (SQLException se) {
            log.error("SQL ERROR:" + sql_string.toString());
            log.error(se.getMessage());
            throw se;
        }

        return itemVO;
    }

    //general item add
    protected int addCommonItem(WorkItemFormVO workItemFormVO, int userID) throws Exception {
        // Splits the form fields into system columns (systype 1) and user-defined columns
        // (anything else). It then writes one row to each table under the same new ID.
        List stringList = new ArrayList();
        long newid = 0;
        try {
            //读取对应流程分类和数据库对照的配置数据
            WorkitemConfiguration wc = new WorkitemConfiguration();
            wc.getWorkitem(workItemFormVO.getEntityID());
            StringBuffer systemField = new StringBuffer();
            StringBuffer systemValue = new StringBuffer();
            StringBuffer userField = new StringBuffer();
            StringBuffer userValue = new StringBuffer();
            List fieldList = workItemFormVO.getFieldList();
            // The ID is fetched before any SQL is built. It keys both rows and is passed to code
            // generation.
            newid = getNewID();
            // "-1" remains the parent ID when no field matches `getSuperIDName` (compared
            // case-insensitively); `itemName` stays "" when no field matches the name column.
            String superiorid = "-1";
            String superIDName = getSuperIDName();
            String itemName = "";
            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO item = (WorkItemFieldVO) fieldList.get(i);
                if (item.getName().equalsIgnoreCase(superIDName)) {
                    superiorid = item.getValue();
                }
                if (item.getName().equalsIgnoreCase(getNameFld())) {
                    itemName = item.getValue();
                }
                // Each column and value is prefixed with a comma so it can follow the default
                // list. For example, title (systype 1, value a'b) and color (systype 0, value red)
                // give ",title" / ",'a''b'" and ",color" / ",'red'".
                if (item.getSystype() == 1) {
                    systemField.append(",");
                    systemField.append(checkIdentifier(item.getName()));
                    systemValue.append(",");

                    // A non-empty datatype-8 value is appended as `DateUtil.convertDate` returns
                    // it, without `quoteLiteral`; an empty date is quoted as ''.
                    if (item.getDataType() == 8 && !item.getValue().equals("")) {
                        systemValue.append(DateUtil.convertDate(item.getValue()));
                    } else {
                        systemValue.append(quoteLiteral(item.getValue()));
                    }

                } else {
                    userField.append(",");
                    userField.append(checkIdentifier(item.getName()));
                    userValue.append(",");

                    if (item.getDataType() == 8 && !item.getValue().equals("")) {
                        userValue.append(DateUtil.convertDate(item.getValue()));
                    } else {
                        userValue.append(quoteLiteral(item.getValue()));
                    }
                }
            }

            //then combine the sql string

            String nowDate = DateUtil.convertDate(new Date());
            String code = CodeUtils.newCode(dbm, workItemFormVO.getEntityID(), newid, workItemFormVO);

            //处理人，前台没传则是自已.
            String owner = userID + "";
            if (!(workItemFormVO.getOwner().equals("") || workItemFormVO.getOwner().equals("0")))
                owner = workItemFormVO.getOwner();

            //分配人默认为自已，并且分配时间为当前时间
            String assignto = userID + "";
            String asstime = "";

            if (workItemFormVO.getAssignto().equals("")) {
                asstime = nowDate;
            } else if (workItemFormVO.getAssignto().equals("0")) {
                assignto = "0";
            } else {
                assignto = workItemFormVO.getAssignto();
                asstime = nowDate;
            }

            //对象分类和对象状态
            String objType = "";
            String objStat = "";
            if (!workItemFormVO.getObjtype().equals("")) {
                if (workItemFormVO.getObjstat().equals("")) {
                    objType = workItemFormVO.getObjtype();
                    objStat = getStatByType(workItemFormVO.getEntityID(), workItemFormVO.getObjtype());
                } else {
                    objType = workItemFormVO.getObjtype();
                    objStat = workItemFormVO.getObjstat();
                }
            }

            //插入系统信息
            StringBuffer sb1 = new StringBuffer();
            // `getTableDefCol` and `getTableDefColVal` must yield lists of equal length, because
            // the extra system columns and values are appended after them with leading commas.
            sb1.append("insert into ").append(getTableName());
            sb1.append("(").append(getTableDefCol()).append(systemField.toString()).append(")");
            sb1.append("values (").append(
                    getTableDefColVal(newid, itemName, userID, nowDate, superiorid, code, owner, assignto, asstime, objType,
                            objStat)).append(systemValue.toString()).append(")");
            //插入自定义信息
            StringBuffer sb2 = new StringBuffer();
            // Same pattern for the user-defined table, whose default values take only the ID, the
            // user and the current date.
            sb2.append("insert into ").append(getUserTableName());
            sb2.append("(").append(getUserTableDefCol()).append(userField.toString()).append(")");
            sb2.append("values (").append(getUserTableDefColVal(newid, userID, nowDate)).append(userValue.toString()).append(
                    ")");
            log.info("添加系统信息[sql]：" + sb1);
            log.info("添加自定义信息[sql]：" + sb2);
            stringList.add(sb1);
            stringList.add(sb2);
            // Both inserts go to `DBManager` as one batch list, with the system row first.
            dbm.executeBatch(stringList);
        } catch (Exception e) {
            // Any failure, including one from code generation or the status lookup, is logged as
            // fatal and rethrown.
            log.fatal(e.getMessage(), e);
            throw e;
        }
        // The long ID is narrowed to int for the caller.
        return (int) newid;
    }

    /**
     * Reads the default status for one entity and type from workprocess. The type is trimmed and
     * parsed as a long, so " 12 " becomes 12. Text that is not a number throws
     * `NumberFormatException`, which is logged and rethrown as a plain `Exception` carrying only
     * its message.
     */
    protected String getStatByType(int classid, String type) throws Exception {
        String idstat = "";
        StringBuffer sb_sql = new StringBuffer();
        try {

            sb_sql.append("select defaultstatid from workprocess where objectid = ").append(classid).append(" and classid=").append(
                    Long.parseLong(type.trim()));
            idstat = dbm.executeQueryString(sb_sql.toString());

        } catch (Exception e) {

            log.info("Erroe occur while getStatByType:sql String is:" + sb_sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
        return idstat;
    }

    /**
     * Builds a new list cell from a view field. Dates are reformatted, skipping empty ones, which
     * leaves the cell's value unset. Other values are copied as they are, then converted by field
     * kind.
     */
    protected WorkitemFormField newFieldValue(WorkitemFormField fieldValue, String name, String value, WorkitemField system) throws Exception {
        WorkitemFormField form_field = new WorkitemFormField();
        form_field.setDisplayName(fieldValue.getDisplayName());
        form_field.setName(name);

        WorkitemFieldType type = system.getType();

        if (type.getDatatype() == 8 || sysDateInputName.contains(name)) {
            if (!value.equals("")) {
                form_field.setValue(DateUtil.convertStringToString2(value));
            }
        } else {
            form_field.setValue(value);
        }

        form_field.setWidth(fieldValue.getWidth());

        //自定义字段：列表类型取显示值，用户、项目、部门取名称
        if (system.getSystype() == 0) {
            // List datatypes store comma-separated integer codes. For example, "3,5" becomes
            // label(3) + "," + label(5) via `getListDspVal`. A code that `Integer.parseInt`
            // rejects, such as " 5", throws.
            if (type.getDatatype() == 11 || type.getDatatype() == 12 || type.getDatatype() == 15 || type.getDatatype() == 16) {
                //select,multi，此时取对应的值过来
                if (!form_field.getValue().equals("")) {

                    String[] values = form_field.getValue().split(",");

                    for (int i = 0; i < values.length; i++) {
                        int vals = Integer.parseInt(values[i]);
                        String value1 = type.getListDspVal(vals);
                        form_field.setValue((i == 0) ? value1 : form_field.getValue() + "," + value1);
                    }
                }
            } else if (type.getDatatype() == 91) {
                // 91 holds one or more user IDs, so it uses the multi-ID "users" lookup; 92 and 93
                // take one project or department ID. The raw value is used here.
                value = getNameByID("users", value);
                form_field.setValue(value);
            } else if (type.getDatatype() == 92) {
                value = getNameByID("project", value);
                form_field.setValue(value);
            } else if (type.getDatatype() == 93) {
                value = getNameByID("department", value);
                form_field.setValue(value);
            }
        } else {
            //处理系统字段的转换
            convertField(form_field);
        }

        return form_field;
    }

    /**
     * Hidden cells carry raw values with no conversion and a fixed width of "80".
     */
    protected WorkitemFormField newHideFieldValue(String fieldName, String displayName, String Value) {
        WorkitemFormField hide_field = new WorkitemFormField();
        hide_field.setDisplayName(displayName);
        hide_field.setName(fieldName);
        hide_field.setValue(Value);
        hide_field.setWidth("80");
        return hide_field;
    }

    /**
     * Fills detail form fields from one row. A field is skipped when its upper-cased column is
     * absent or it is "accessories". `fieldIDVOHM` must hold a `WorkitemField` for every other
     * field, or `getType` fails on null.
     */
    protected void getFldListVal(Hashtable hs, Hashtable fieldIDVOHM, List fieldList) throws Exception
    {
        for (int i = 0; i < fieldList.size(); i++)
        {
            WorkitemFormField form_Field = (WorkitemFormField) fieldList.get(i);
            String fldNm = form_Field.getName();

            if (hs.get(fldNm.toUpperCase()) != null && !fldNm.equals("accessories"))
            {
                String valueName = hs.get(fldNm.toUpperCase()).toString();
                WorkitemField system = (WorkitemField) fieldIDVOHM.get(fldNm);
                
                WorkitemFieldType type = system.getType();
                

                // For ID fields the visible value becomes the name, and `hidvalue` keeps the raw
                // ID. An ID missing from the maps shows as "".
                if (hidUserFieldList.contains(form_Field.getName()))
                {
                    form_Field.setValue(getNameByID("user", valueName));
                    form_Field.setHidvalue(valueName);
                }
                else if (hidProjFieldList.contains(form_Field.getName()))
                {
                    form_Field.setValue(getNameByID("project", valueName));
                    form_Field.setHidvalue(valueName);
                }
                else if (hidDeptFieldList.contains(form_Field.getName()))
                {
                    form_Field.setValue(getNameByID("department", valueName));
                    form_Field.setHidvalue(valueName);
                }
                else if (hidPhaseFieldList.contains(form_Field.getName()))
                {
                      form_Field.setValue(getNameByID("phase", valueName));
                      form_Field.setHidvalue(valueName);
                }
                
                else if (type.getDatatype() == 91)
                {
                    form_Field.setValue(getNameByID("users", valueName));
                    form_Field.setHidvalue(valueName);
                }
                else if (type.getDatatype() == 92)
                {
                    form_Field.setValue(getNameByID("project", valueName));
                    form_Field.setHidvalue(valueName);
                }
                else if (type.getDatatype() == 93)
                {
                    form_Field.setValue(getNameByID("department", valueName));
                    form_Field.setHidvalue(valueName);
                }
                else if (type.getDatatype() == 8 || sysDateInputName.contains(fldNm))
                {
                    if (valueName.equals(""))
                    {
                        form_Field.setValue(valueName);
                    }
                    else
                    {
                        valueName = DateUtil.convertStringToString2(valueName);
                        form_Field.setValue(valueName);
                    }
                } 
                
                else
                {
                    form_Field.setValue(valueName);
                }
                
                

                // Runs after the generic conversion above, so the subclass sees the already
                // converted value.
                if (system.getSystype() == 1)
                {
                    convertField(form_Field);
                }
            }
        }
    }

    protected List getFldList(Hashtable hs, Hashtable fieldIDVOHM) throws Exception {
        return getFldList(hs, fieldIDVOHM, false, "");
    }

    /**
     * Produces one row's cells in view order, keeping only view fields whose column is in the row.
     * It then appends hidden cells for the ID, for the owner and, in tree mode, for the level. The
     * ID column must be in the row, and so must the level column in tree mode, or `toString` fails
     * on null.
     */
    protected List getFldList(Hashtable hs, Hashtable fieldIDVOHM, boolean isTree, String levelFldName) throws Exception {
        List al = new ArrayList();
        boolean hasID = false;
        boolean hasUpperID = false;
        String IDFldName = getIDFld();
        for (int i = 0; i < viewField.size(); i++)//设置默认显示的列
        {
            WorkitemFormField form_field = (WorkitemFormField) viewField.get(i);
            String fldNm = form_field.getName();

            if ((hs.get(fldNm.toUpperCase()) != null)) {
                if (fldNm.equalsIgnoreCase(IDFldName)) {
                    hasID = true;
                }
                // `hasUpperID` is set only when the owner column is both in the view and in the
                // row.
                if(fldNm.equalsIgnoreCase("owner"))//owner missing from the view is added as a hidden field below
                	hasUpperID = true;
                String value = hs.get(fldNm.toUpperCase()).toString();
                WorkitemField system = (WorkitemField) fieldIDVOHM.get(fldNm);
                form_field = newFieldValue(form_field, fldNm, value, system);
                al.add(form_field);
            }
        }

        //把流程实例ID设为隐字段
        if (!hasID) {
            WorkitemField system = (WorkitemField) fieldIDVOHM.get(IDFldName);
            String displayname = system.getDisplayName();
            String valString = hs.get(IDFldName.toUpperCase()).toString();
            WorkitemFormField form_field = newHideFieldValue(IDFldName, displayname, valString);
            al.add(form_field);
        }
        if(!hasUpperID)
        {
        	// The owner cell is added only if `fieldIDVOHM` knows "owner"; the row must then
        	// contain OWNER.
        	WorkitemField system = (WorkitemField) fieldIDVOHM.get("owner");
        	if(system != null)
        	{
        		String displayname = system.getDisplayName();
            	String valString = hs.get("owner".toUpperCase()).toString();
            	WorkitemFormField form_field = newHideFieldValue("owner", displayname, valString);
            	al.add(form_field);
        	}
        }
        
        if (isTree) {
            // The display name "层次" labels the hidden level cell used by tree views.
            WorkitemFormField form_field = newHideFieldValue(levelFldName, "层次", hs.get(levelFldName.toUpperCase()).toString());
            al.add(form_field);
        }

        return al;
    }

    /**
     * Maps IDs to names from the cached maps. "users" splits on commas, strips spaces and joins
     * only the names it finds: "3, 7,99" with 3→A, 7→B and 99 unknown gives "A,B". The other types
     * map one ID. Null, empty, unknown IDs and unrecognized types all give "".
     */
    protected String getNameByID(String type, String value) {
        if (value == null || value.equals("")) {
            return "";
        }
        String return_value = "";
        StringBuffer buf = new StringBuffer();
        try {
            if (type.equals("users")) {
                String allValues[] = value.split(",");
                for (int i = 0; i < allValues.length; i++) {
                    String id = allValues[i].replaceAll(" ", ""); //去掉ID前空格
                    Object ob = userHM.get(id);
                    if (ob != null) {
                        if (buf.length() > 0)
                            buf.append(",");
                        buf.append((String) ob);
                    }
                }
                return_value = buf.toString();
            } else if (type.equals("user")) {
                Object ob = userHM.get(value);
                if (ob == null)
                    return_value = "";
                else
                    return_value = (String) ob;
            } else if (type.equals("project")) {
                Object ob = projHM.get(value);
                if (ob == null)
                    return_value = "";
                else
                    return_value = (String) ob;
            } else if (type.equals("department")) {
                Object ob = deptHM.get(value);
                if (ob == null)
                    return_value = "";
                else
                    return_value = (String) ob;
            } else if (type.equals("phase")) {
                Object ob = phaseHM.get(value);
                if (ob == null)
                    return_value = "";
                else
                    return_value = (String) ob;
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, so callers get "" (or the value set before the
            // error) instead of an exception.
            log.error("Erroe occur while getNameByID:" + e.toString(),e);
        }
        return return_value;
    }

    //get user list
    protected void getUserList() throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select userid, username from org_userinfo");

        Hashtable ht;
        Vector v = null;
        String userid;
        String name;
        v = dbm.executeQueryVector3(sb.toString());

        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            ht = (Hashtable) e.nextElement();
            userid = ht.get("USERID").toString();
            name = ht.get("USERNAME").toString();
            userHM.put(userid, name);
        }
    }

    //get dept list
    protected void getDeptList() throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select departmentid, departmentname from dpt_department");

        Hashtable ht;
        Vector v = null;
        String deptid;
        String name;
        v = dbm.executeQueryVector3(sb.toString());

        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            ht = (Hashtable) e.nextElement();
            deptid = ht.get("DEPARTMENTID").toString();
            name = ht.get("DEPARTMENTNAME").toString();
            deptHM.put(deptid, name);
        }
    }

    //get project list
    protected void getProjectList() throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select projectid, projectname from pj_baseinfo");

        Hashtable ht;
        Vector v = null;
        String userid;
        String name;
        v = dbm.executeQueryVector3(sb.toString());

        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            ht = (Hashtable) e.nextElement();
            userid = ht.get("PROJECTID").toString();
            name = ht.get("PROJECTNAME").toString();
            projHM.put(userid, name);
        }
    }

    //get phase list
    protected void getPhaseList() throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select phaseid, phasename from pj_phase");

        Hashtable ht;
        Vector v = null;
        String userid;
        String name;
        v = dbm.executeQueryVector3(sb.toString());

        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            ht = (Hashtable) e.nextElement();
            userid = ht.get("PHASEID").toString();
            name = ht.get("PHASENAME").toString();
            phaseHM.put(userid, name);
        }
    }

    /**
     * Its output reaches the list query only through `sql_string`, between "select * from (" and
     * ") wi".
     */
    protected abstract void getSQL();

    /**
     * Unlike the list hook, this one supplies the complete detail query in `sql_string`, since
     * nothing wraps it.
     */
    protected abstract void getSQL(int objectID);

    /**
     * Supplies the inner tree query through `sql_string`, wrapped in the same way as the list
     * query.
     */
    protected abstract void getTreeSQL();
    
    /**
     * Used unchecked as the default `order by` column, and to find the item name among the form
     * fields.
     */
    protected abstract String getNameFld();

    /**
     * The tree query is ordered by this column, and its value is added as a hidden cell on every
     * tree row.
     */
    protected abstract String getLevelFld();

    /**
     * One ID keys the system row, the user row and the generated code.
     */
    protected abstract long getNewID() throws Exception;

    protected abstract void convertField(WorkitemFormField form_field);

    /**
     * Compared case-insensitively with view field names and upper-cased to read the row.
     */
    protected abstract String getIDFld();

    // system,user field
    protected abstract String getTableName();

    /**
     * Column list placed before the system fields; it must pair one-to-one with
     * `getTableDefColVal`.
     */
    protected abstract String getTableDefCol();

    protected abstract String getTableDefColVal(long newid, String itemName, int userID, String nowDate, String superiorid, String code,
            String owner, String assignto, String asstime, String objType, String objStat);

    protected abstract String getUserTableName();

    protected abstract String getUserTableDefCol();

    protected abstract String getUserTableDefColVal(long newid, int userID, String nowDate);

    /**
     * Name of the form field whose value becomes the parent ID passed to `getTableDefColVal`.
     */
    protected abstract String getSuperIDName();

    /**
     * Wraps a value in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'.
     * `String.valueOf` turns null into the text 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Accepts a letter or underscore followed by letters, digits, underscores or dots: "wi.title"
     * passes, while "1col" or "title desc" throw `SQLException`.
     */
    private static String checkIdentifier(String name) throws SQLException {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new SQLException("Invalid column name: " + name);
        }
        return name;
    }

    /**
     * Returns the trimmed input in its own case when it is asc or desc, so " DESC " gives "DESC".
     * Anything else, including null, gives "".
     */
    private static String sortDirection(String sortOrder) {
        if (sortOrder == null) {
            return "";
        }
        String order = sortOrder.trim();
        if (order.equalsIgnoreCase("desc") || order.equalsIgnoreCase("asc")) {
            return order;
        }
        return "";
    }

}
