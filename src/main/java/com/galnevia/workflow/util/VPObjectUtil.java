/*
 * Maps workflow object type codes to labels, database tables, key columns and SQL fragments, and
 * lists which codes and which type or status choices exist. Instance methods query through a
 * DBManager. getObjectList builds the code list from fixed codes, rows of ts_tstype and simple
 * objects from the workitem configuration, and in doing so fills the static tstypeMap and
 * objectMap caches. The static getTypeName reads those caches for codes it has no fixed label for,
 * so it finds such names only after getObjectList has run. The other static methods are switches
 * that return table names, column names or query strings for callers to execute.
 */
package com.galnevia.workflow.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.workflow.vo.VPNameList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class VPObjectUtil {
    /**
     * Maps each type code, as a string, to its name from ts_tstype. Only getObjectList fills it
     * and nothing clears it; it is shared by every instance and by the static getTypeName.
     */
    private static HashMap tstypeMap = new HashMap();

    /**
     * Maps each type code, as a string, to its workitem display name. It stays null until
     * getObjectHM or getTypeName creates it, and getObjectHM replaces it with a new map on every
     * call, so it holds only the latest configuration read.
     */
    private static HashMap objectMap = null;

    public VPObjectUtil() {
    }

    /**
     * Returns VPNameList entries (id plus name) for the types available to an object code. Code 31
     * gets a fixed list; every other code is read from workprocess.
     */
    public List getObjectTypeList(DBManager tx, int objectId) {
        if (objectId == 31) {
            return getWBSObjectTypeList(tx, objectId);
        } else {
            return getConfigurableObjectTypeList(tx, objectId);
        }

    }

    /**
     * Builds five fixed entries with ids 0 to 4 in that order, reading nothing from the database.
     */
    private List getWBSObjectTypeList(DBManager tx, int objectId) {
        List objectTypeList = new ArrayList();

        VPNameList v1 = new VPNameList();
        v1.id = 0;
        v1.name = "任务";
        objectTypeList.add(v1);

        VPNameList v2 = new VPNameList();
        v2.id = 1;
        v2.name = "里程碑";
        objectTypeList.add(v2);

        VPNameList v3 = new VPNameList();
        v3.id = 2;
        v3.name = "阶段";
        objectTypeList.add(v3);

        VPNameList v4 = new VPNameList();
        v4.id = 3;
        v4.name = "交付物";
        objectTypeList.add(v4);

        VPNameList v5 = new VPNameList();
        v5.id = 4;
        v5.name = "摘要任务";
        objectTypeList.add(v5);

        return objectTypeList;
    }

    /**
     * Reads distinct class id and name pairs from non-deleted workprocess rows for the code,
     * sorted by name, from rows returned as Hashtables keyed by upper-case column names. A
     * non-numeric CLASSID or a missing column throws inside the loop; the empty catch then returns
     * the entries added before the failing row. A failed query returns an empty list.
     */
    private List getConfigurableObjectTypeList(DBManager tx, int objectId) {
        List objectTypeList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.classid, a.classname");
        sqlBuf.append(" from workprocess a");
        sqlBuf.append(" where a.delFlag = 0");
        // objectId is an int, so the value appended to the SQL is always a plain number.
        sqlBuf.append(" and a.objectid=").append(objectId);
        sqlBuf.append(" order by a.classname");

        try {
            List objectTypeListTemp = tx.executeQueryVector3(sqlBuf.toString());
            for (int i = 0; i < objectTypeListTemp.size(); i++) {
                Hashtable ht = (Hashtable) objectTypeListTemp.get(i);
                VPNameList v = new VPNameList();
                v.id = Integer.parseInt(ht.get("CLASSID").toString());
                v.name = ht.get("CLASSNAME").toString();
                objectTypeList.add(v);
            }
        } catch (Exception ex) {
        }

        return objectTypeList;
    }

    /**
     * Chooses the ordering of the status list: WBS and phase objects get statuses sorted by
     * statid, all others by statname. Both paths read the same columns from workprocess_stat.
     */
    public List getObjectStatList(DBManager tx, int objectId) {
        if (EntityUtils.isWBSObject(objectId) || EntityUtils.isPhaseObject(objectId)) {
            return getConfigurableObjectStatList2(tx, objectId);
        } else {
            return getConfigurableObjectStatList(tx, objectId);
        }
    }

    /**
     * Uses the same query and row handling as getConfigurableObjectStatList, except that rows are
     * ordered by statid, which keeps statuses in numeric sequence.
     */
    private List getConfigurableObjectStatList2(DBManager tx, int objectId) {
        List objectStatList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.statid, a.statname, NVL(a.description, '') description");
        sqlBuf.append(" from workprocess_stat a");
        sqlBuf.append(" where a.delFlag = 0");
        sqlBuf.append(" and a.objectid=").append(objectId);
        sqlBuf.append(" order by a.statid");

        try {
            List objectStatListTemp = tx.executeQueryVector3(sqlBuf.toString());
            for (int i = 0; i < objectStatListTemp.size(); i++) {
                Hashtable ht = (Hashtable) objectStatListTemp.get(i);
                VPNameList v = new VPNameList();
                v.id = Integer.parseInt(ht.get("STATID").toString());
                v.name = ht.get("STATNAME").toString();
                // DESCRIPTION must be present in the row; if it is absent, toString throws and the
                // catch below ends the list at the previous row.
                v.description = ht.get("DESCRIPTION").toString();
                objectStatList.add(v);
            }
        } catch (Exception ex) {
        }

        return objectStatList;
    }

    /**
     * Returns the status list sorted by name. A failing query or row leaves only the entries
     * collected so far, possibly none.
     */
    private List getConfigurableObjectStatList(DBManager tx, int objectId) {
        List objectStatList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct a.statid, a.statname, NVL(a.description, '') description");
        sqlBuf.append(" from workprocess_stat a");
        sqlBuf.append(" where a.delFlag = 0");
        sqlBuf.append(" and a.objectid=").append(objectId);
        sqlBuf.append(" order by a.statname");

        try {
            List objectStatListTemp = tx.executeQueryVector3(sqlBuf.toString());
            for (int i = 0; i < objectStatListTemp.size(); i++) {
                Hashtable ht = (Hashtable) objectStatListTemp.get(i);
                VPNameList v = new VPNameList();
                v.id = Integer.parseInt(ht.get("STATID").toString());
                v.name = ht.get("STATNAME").toString();
                v.description = ht.get("DESCRIPTION").toString();
                objectStatList.add(v);
            }
        } catch (Exception ex) {
        }

        return objectStatList;
    }

    /**
     * Returns object type codes as strings in a fixed order: the hard-coded codes first, then
     * ts_tstype codes from 500 up, then simple objects from the workitem configuration. As a side
     * effect it fills tstypeMap and, through getObjectHM, replaces objectMap, which lets
     * getTypeName name codes outside its switch. Each call writes to tstypeMap again, overwriting
     * names for codes already present.
     */
    public List getObjectList(DBManager tx) {
        List objectList = new ArrayList();

        objectList.add("11"); //变更
        objectList.add("12"); //维护
        objectList.add("90"); //缺陷
        objectList.add("91"); //问题
        objectList.add("21"); //项目计划阶段
        objectList.add("22"); //项目计划交付物
        objectList.add("23"); //项目计划里程碑
        objectList.add("31"); //WBS元素

        objectList.add("0"); //项目群组
        objectList.add("1"); //项目
        objectList.add("3"); //子项目
        objectList.add("4"); //日常运作

        objectList.add("9"); //合同
        objectList.add("119");//发布
        objectList.add("41"); //文档
        objectList.add("45"); //预算明细
        objectList.add("46"); //费用明细

        // 获取简单对象
        try {
            // Only enabled rows (flag = 1) with tstypeid of at least 500 are taken, sorted by id.
            // If the query fails, the list keeps just the fixed codes and no names are cached.
            List tstypeList2 = tx.executeQueryVector3(
                    "select tstypeid, tsname from ts_tstype where flag = 1 and tstypeid >= 500 order by tstypeid");
            for (int i = 0; i < tstypeList2.size(); i++) {
                Hashtable ht = (Hashtable) tstypeList2.get(i);
                objectList.add(ht.get("TSTYPEID").toString());
                // The same code string is both listed and used as the cache key, so the
                // String.valueOf lookup in getTypeName matches it.
                tstypeMap.put(ht.get("TSTYPEID").toString(), ht.get("TSNAME").toString());
            }
        } catch (Exception ex) {
        }

        // Simple objects are appended last. getObjectHM catches its own exceptions, so this call
        // adds nothing when the configuration cannot be read.
        objectList.addAll(getObjectHM(tx));

        return objectList;
    }

    /**
     * 工作项配置中的简单对象，同时缓存其显示名
     */
    private static List getObjectHM(DBManager tx) {
        List objectList = new ArrayList();

        try {
            // The cache is replaced before the configuration is read, so a failure leaves an empty
            // or partial map rather than the previous contents.
            objectMap = new HashMap();
            WorkitemConfiguration config = new WorkitemConfiguration();
            List list=config.getWorkitemList();
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
                // Workitem keys are treated as numeric strings. A key that fails Integer.parseInt
                // ends the loop through the catch, keeping only the keys handled before it.
                String key = (String) iter.next();
                if( EntityUtils.isSimpleObject(Integer.parseInt(key))) {
                    objectList.add(key);
                    // The workitem is looked up again to get its display name; a null result
                    // throws here and also ends the loop.
                    objectMap.put(key,config.getWorkitem(Integer
                            .parseInt(key)).getDisplayname());
                }
            }
        }
        catch (Exception ex) {
        }

        return objectList;
    }

    /**
     * Tells whether a type code supports a type classification. The listed fixed codes, simple
     * objects, phase objects and isSimpObj4vn codes return true; WBS codes and codes that match
     * none of the checks return false. The EntityUtils checks run in order, so a code passing more
     * than one takes the first branch it meets.
     */
    public static boolean hasType(int objectType) {
        boolean hasType = false;

        // Example: 45 matches the third group and returns true without any EntityUtils call.
        if (objectType == 11 //变更
            || objectType == 12 //维护
            || objectType == 90 //质量缺陷
            || objectType == 91 //项目问题
            ) {
            hasType = true;
        } else if (objectType == 0
                   || objectType == 1
                   || objectType == 3
                   || objectType == 4
                   || objectType == 9) {
            hasType = true;
        } else if (objectType == 41 //文档
                   || objectType == 45 //预算
                   || objectType == 46 //费用
                   ) {
            hasType = true;
        } else {
            //简单对象
            if (EntityUtils.isSimpleObject(objectType)) {
                hasType = true;
            }
            //阶段
            else if (EntityUtils.isPhaseObject(objectType)) {
                hasType = true;
            }
            //VN--simp_object
            else if (EntityUtils.isSimpObj4vn(objectType)) {
                hasType = true;
            }
            //任务
            else if (EntityUtils.isWBSObject(objectType)) {
                // This gives the same result as a code that falls through every check; a WBS code
                // reaches it only when the three checks above it fail.
                hasType = false;
            }

        }

        return hasType;
    }

    /**
     * Applies the same decision table as hasType to whether the code has a status, so the two
     * methods return the same value for every code.
     */
    public static boolean hasStat(int objectType) {
        boolean hasStat = false;

        if (objectType == 11 //变更
            || objectType == 12 //维护
            || objectType == 90 //质量缺陷
            || objectType == 91 //项目问题
            ) {
            hasStat = true;
        } else if (objectType == 0
                   || objectType == 1
                   || objectType == 3
                   || objectType == 4
                   || objectType == 9) {
            hasStat = true;
        } else if (objectType == 41 //文档
                   || objectType == 45 //预算
                   || objectType == 46 //费用
                   ) {
            hasStat = true;
        } else {
            //简单对象
            if (EntityUtils.isSimpleObject(objectType)) {
                hasStat = true;
            }
            //阶段
            else if (EntityUtils.isPhaseObject(objectType)) {
                hasStat = true;
            }
            //VN--simp_object
            else if (EntityUtils.isSimpObj4vn(objectType)) {
                hasStat = true;
            }
            //任务
            else if (EntityUtils.isWBSObject(objectType)) {
                hasStat = false;
            }

        }

        return hasStat;
    }

    public static boolean hasFlag(int objectType) {
        boolean hasFlag = false;

        //任务
        if (EntityUtils.isWBSObject(objectType)) {
            hasFlag = false;
        }

        return hasFlag;
    }

    /**
     * 获取工作活动相关表
     */
    public static String getTableName(int objectType) {
        String tableName = "";
        // Codes without a case fall to ts_baseinfo; for example, 500 gives ts_baseinfo.
        switch (objectType) {
            case 11:
                tableName = "pj_change";
                break;
            case 12:
                tableName = "pj_maintain";
                break;
            case 90:
                tableName = "dmd_bug";
                break;
            case 91:
                tableName = "pj_problem";
                break;
            case 21:
                tableName = "pj_phase";
                break;
            case 22:
                tableName = "pj_phase";
                break;
            case 23:
                tableName = "pj_phase";
                break;
            case 24:
                tableName = "pj_phase";
                break;
            case 0:
                tableName = "pj_baseinfo";
                break;
            case 1:
                tableName = "pj_baseinfo";
                break;
            case 3:
                tableName = "pj_baseinfo";
                break;
            case 4:
                tableName = "pj_baseinfo";
                break;
            case 9:
                tableName = "fin_cbs_baseinfo";
                break;
            case 41:
                tableName = "doc_baseinfo";
                break;
            case 45:
                tableName = "budgetdetails";
                break;
            case 46:
                tableName = "feedetails";
                break;
            case 31:
                tableName = "tk_baseinfo";
                break;
            case 119:
                tableName = "publish_baseinfo";
                break;
            default:
                tableName = "ts_baseinfo";
                break;
        }

        // Together the two branches cover every code above 2000 and override the switch result.
        // For example, 2500 and 3500 both give simpobj_<code>, while 2000 itself keeps
        // ts_baseinfo.
        if (objectType > 2000 && objectType < 3000){
            tableName = "simpobj_" + objectType;
                    }else if( objectType>2010){
            tableName = "simpobj_" + objectType;
        }

        return tableName;
    }

    /**
     * Returns the key column of the table that getTableName gives for the same code, defaulting to
     * tsid for ts_baseinfo.
     */
    public static String getIDName(int objectType) {
        String iDName = "";
        switch (objectType) {
            case 11:
                iDName = "changeid";
                break;
            case 12:
                iDName = "maintainid";
                break;
            case 90:
                iDName = "bugid";
                break;
            case 91:
                iDName = "problemid";
                break;
            case 21:
                iDName = "phaseid";
                break;
            case 22:
                iDName = "phaseid";
                break;
            case 23:
                iDName = "phaseid";
                break;
            case 24:
                iDName = "phaseid";
                break;
            case 0:
                iDName = "projectid";
                break;
            case 1:
                iDName = "projectid";
                break;
            case 3:
                iDName = "projectid";
                break;
            case 4:
                iDName = "projectid";
                break;
            case 9:
                iDName = "contractid";
                break;
            case 41:
                iDName = "docid";
                break;
            case 45:
                iDName = "id";
                break;
            case 46:
                iDName = "id";
                break;
            case 31:
                iDName = "taskid";
                break;
            case 119:
                iDName = "publishid";
                break;
            default:
                iDName = "tsid";
                break;
        }

        // As in getTableName, every code above 2000 uses id. For example, 2500 gives id and 2000
        // gives tsid.
        if (objectType > 2000 && objectType < 3000) //一般对象
            iDName = "id";
        else if (objectType > 2010) //一般对象
            iDName = "id";

        return iDName;
    }

    /**
     * Returns a select-list expression for a query whose main table is aliased a. Phase and WBS
     * codes look up the department in pj_baseinfo through a.projectid. Project-like and default
     * codes substitute '0' when a.departmentid is null, and 41 yields the constant 0, all aliased
     * departid. The first four codes return a.departid with no alias.
     */
    public static String getDeptIDName(int objectType) {
        String deptIDName = "";
        switch (objectType) {
            case 11:
                deptIDName = "a.departid";
                break;
            case 12:
                deptIDName = "a.departid";
                break;
            case 90:
                deptIDName = "a.departid";
                break;
            case 91:
                deptIDName = "a.departid";
                break;
            case 21:
                deptIDName = "(select pb.departmentid from pj_baseinfo pb where pb.projectid = a.projectid) departid";
                break;
            case 22:
                deptIDName = "(select pb.departmentid from pj_baseinfo pb where pb.projectid = a.projectid) departid";
                break;
            case 23:
                deptIDName = "(select pb.departmentid from pj_baseinfo pb where pb.projectid = a.projectid) departid";
                break;
            case 24:
                deptIDName = "(select pb.departmentid from pj_baseinfo pb where pb.projectid = a.projectid) departid";
                break;
            case 31:
                deptIDName = "(select pb.departmentid from pj_baseinfo pb where pb.projectid = a.projectid) departid";
                break;
            case 0:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
            case 1:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
            case 3:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
            case 4:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
            case 9:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
            case 41:
                deptIDName = "0 departid";
                break;
            case 119:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
            default:
                deptIDName = "NVL(a.departmentid, '0') departid";
                break;
        }

        return deptIDName;
    }

    /**
     * Returns a correlated subquery that reads a.objectid, so the outer query must alias a table
     * holding objectid as "a". Type 24 has no case and falls to ts_baseinfo. Types above 2000
     * read simpobj_<type>, matching getTableName.
     */
    public static String getObjectName(int objectType) {
        String objectName = "";
        switch (objectType) {
            case 11:
                objectName = "select changename from pj_change where changeid=a.objectid";
                break;
            case 12:
                objectName = "select name from pj_maintain where maintainid=a.objectid";
                break;
            case 90:
                objectName = "select name from dmd_bug where bugid=a.objectid";
                break;
            case 91:
                objectName = "select PROBLEMNAME from pj_problem where problemid=a.objectid";
                break;
            case 21:
                // phaseorstep tells the pj_phase rows apart: 0 for 21, 2 for 22 and 3 for 23.
                // getType and getStat also use 1 for code 24.
                objectName = "select phasename from pj_phase where phaseorstep = 0 and phaseid=a.objectid";
                break;
            case 22:
                objectName = "select phasename from pj_phase where phaseorstep = 2 and phaseid=a.objectid";
                break;
            case 23:
                objectName = "select phasename from pj_phase where phaseorstep = 3 and phaseid=a.objectid";
                break;
            case 0:
                objectName = "select projectname from pj_baseinfo where projectid=a.objectid";
                break;
            case 1:
                objectName = "select projectname from pj_baseinfo where projectid=a.objectid";
                break;
            case 3:
                objectName = "select projectname from pj_baseinfo where projectid=a.objectid";
                break;
            case 4:
                objectName = "select projectname from pj_baseinfo where projectid=a.objectid";
                break;
            case 9:
                objectName = "select contractname from fin_cbs_baseinfo where contractid=a.objectid";
                break;
            case 41:
                objectName = "select name from doc_baseinfo where docid=a.objectid";
                break;
            case 45:
                objectName = "select name from budgetdetails where id=a.objectid";
                break;
            case 46:
                objectName = "select name from feedetails where id=a.objectid";
                break;
            case 31:
                objectName = "select taskname from tk_baseinfo where taskid=a.objectid";
                break;
            case 119:
                objectName = "select publishname from publish_baseinfo where publishid=a.objectid";
                break;
            default:
                objectName = "select tsname from ts_baseinfo where tsid=a.objectid";
                break;
        }

        if (objectType > 2000 && objectType < 3000) //一般对象
            objectName = "select name from simpobj_" + objectType + " where id=a.objectid";
        else if (objectType > 2010) //一般对象
            objectName = "select name from simpobj_" + objectType + " where id=a.objectid";

        return objectName;
    }

    /**
     * Returns the SQL text that selects the type column of one object, built by appending
     * objectId; the caller runs it. Codes without a query return the string "0" rather than an
     * empty string. Example: (90, 7) gives select bugtype from dmd_bug where bugid = 7.
     */
    public static String getType(int objectType, int objectId) throws
            Exception {
        String sqlBuf = "";
        switch (objectType) {
            case 11:
                sqlBuf = "select changereason from pj_change where changeid = "
                         + objectId;
                break;
            case 12:
                sqlBuf = "select maintaintype from pj_maintain where maintainid = "
                         + objectId;
                break;
            case 90:
                sqlBuf = "select bugtype from dmd_bug where bugid = " +
                         objectId;
                break;
            case 91:
                sqlBuf = "select probletype from pj_problem where problemid = " +
                         objectId;
                break;
            case 21:
                sqlBuf = "select phasetype from pj_phase where phaseorstep = 0 and phaseid = " +
                         objectId;
                break;
            case 22:
                sqlBuf = "select phasetype from pj_phase where phaseorstep = 2 and phaseid = " +
                         objectId;
                break;
            case 23:
                sqlBuf = "select phasetype from pj_phase where phaseorstep = 3 and phaseid = " +
                         objectId;
                break;
            case 24:
                sqlBuf = "select phasetype from pj_phase where phaseorstep = 1 and phaseid = " +
                         objectId;
                break;
            case 0:
                sqlBuf = "select projectstatusid from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 1:
                sqlBuf = "select projectstatusid from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 3:
                sqlBuf = "select projectstatusid from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 4:
                sqlBuf = "select projectstatusid from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 9:
                sqlBuf = "select contractSortID from fin_cbs_baseinfo where contractid = " +
                         objectId;
                break;
            case 41:
                sqlBuf = "select objtype from doc_baseinfo where docid = " +
                         objectId;
                break;
            case 45:
                sqlBuf = "select objtype from budgetdetails where id = " +
                         objectId;
                break;
            case 46:
                sqlBuf = "select objtype from feedetails where id = " +
                         objectId;
                break;
            case 31:
                sqlBuf = "select tasktypeid from tk_baseinfo where taskid = " +
                         objectId;
                break;
            case 119:
                sqlBuf = "select ptype from publish_baseinfo where publishid = " +
                        objectId;
                break;
            default:
                break;
        }

        // This range starts at 2000 inclusive and stops below 3000. Codes of 3000 and above keep
        // the switch result, which is empty for unlisted codes and so yields "0".
        if (objectType >= 2000 && objectType < 3000) //一般对象
        {
            sqlBuf = "select objtype from "+"simpobj_" + objectType+" where id="+objectId;
        }
        //VN--simp_object
        else if( objectType>=211 && objectType<=215 || objectType==221)
        {
            sqlBuf="select objtype from "+EntityUtils.getTableName(objectType)+" where id="+objectId;
        }

        // An empty string means no case matched; for example, (5000, 1) matches nothing and
        // returns "0".
        if (sqlBuf.length() > 0) {
            return sqlBuf;
        } else {
            return "0";
        }
    }

    /**
     * Builds the status query for one object the same way getType builds the type query, with the
     * same ranges, the same EntityUtils table lookup and the same "0" result when nothing matches.
     */
    public static String getStat(int objectType, int objectId) throws
            Exception {
        String sqlBuf = "";
        switch (objectType) {
            case 11:
                sqlBuf = "select changestatus from pj_change where changeid = " +
                         objectId;
                break;
            case 12:
                sqlBuf = "select status from pj_maintain where maintainid = " +
                         objectId;
                break;
            case 90:
                sqlBuf = "select status from dmd_bug where bugid = " +
                         objectId;
                break;
            case 91:
                sqlBuf = "select status from pj_problem where problemid = " +
                         objectId;
                break;
            case 21:
                sqlBuf = "select phasestatus from pj_phase where phaseorstep = 0 and phaseid = " +
                         objectId;
                break;
            case 22:
                sqlBuf = "select phasestatus from pj_phase where phaseorstep = 2 and phaseid = " +
                         objectId;
                break;
            case 23:
                sqlBuf = "select phasestatus from pj_phase where phaseorstep = 3 and phaseid = " +
                         objectId;
                break;
            case 24:
                sqlBuf = "select phasestatus from pj_phase where phaseorstep = 1 and phaseid = " +
                         objectId;
                break;
            case 0:
                sqlBuf = "select currentstatus from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 1:
                sqlBuf = "select currentstatus from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 3:
                sqlBuf = "select currentstatus from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 4:
                sqlBuf = "select currentstatus from pj_baseinfo where projectid = " +
                         objectId;
                break;
            case 9:
                sqlBuf = "select finstatus from fin_cbs_baseinfo where contractid = " +
                         objectId;
                break;
            case 41:
                sqlBuf = "select objstat from doc_baseinfo where docid = " +
                         objectId;
                break;
            case 45:
                sqlBuf = "select objstat from budgetdetails where id = " +
                         objectId;
                break;
            case 46:
                sqlBuf = "select objstat from feedetails where id = " +
                         objectId;
                break;
            case 31:
                sqlBuf = "select taskstatus from tk_baseinfo where taskid = " +
                         objectId;
                break;
            case 119:
                sqlBuf = "select stat from publish_baseinfo where publishid = " +
                        objectId;
                break;
            default:
                break;
        }

        if (objectType >= 2000 && objectType < 3000) //一般对象
        {
            sqlBuf = "select objstat from "+ "simpobj_" + objectType+" where id="+objectId;
        }
       //VN--simp_object
        else if( objectType>=211 && objectType<=215 || objectType==221)
        {
            sqlBuf="select objstat from "+ EntityUtils.getTableName(objectType)+" where id="+objectId;
        }

        if (sqlBuf.length() > 0) {
            return sqlBuf;
        } else {
            return "0";
        }
    }

    /**
     * Only WBS code 31 has a flag query, which reads option1 from tk_baseinfo; every other code
     * returns "0".
     */
    public static String getFlag(int objectType, int objectId) throws
            Exception {
        String sqlBuf = "";
        switch (objectType) {
            case 31:
                sqlBuf = "select option1 from tk_baseinfo where taskid = " +
                         objectId;
                break;
            default:
                break;
        }

        if (sqlBuf.length() > 0) {
            return sqlBuf;
        } else {
            return "0";
        }
    }

    /**
     * Returns a display label for a code, with fixed labels for the switch cases. Codes outside
     * the switch, including 24, depend on the caches filled by getObjectList. Before that runs, or
     * when neither cache holds the code, the result is an empty string.
     */
    public static String getTypeName(int objectType) {
        String typeName = "";
        switch (objectType) {
            case 11:
                typeName = "新需求/变更";
                break;
            case 12:
                typeName = "维护";
                break;
            case 90:
                typeName = "缺陷";
                break;
            case 91:
                typeName = "问题";
                break;
            case 21:
                typeName = "高层计划-阶段";
                break;
            case 22:
                typeName = "高层计划-交付物";
                break;
            case 23:
                typeName = "高层计划-里程碑";
                break;
            case 0:
                typeName = "项目群组";
                break;
            case 1:
                typeName = "项目";
                break;
            case 3:
                typeName = "子项目";
                break;
            case 4:
                typeName = "日常运作";
                break;
            case 9:
                typeName = "合同";
                break;
            case 41:
                typeName = "文档";
                break;
            case 45:
                typeName = "预算明细";
                break;
            case 46:
                typeName = "费用明细";
                break;
            case 31:
                typeName = "WBS元素";
                break;
            case 119:
                typeName = "发布";
                break;
            default:
                // 先查简单对象类型名，配置对象的显示名优先
                if (tstypeMap.containsKey(String.valueOf(objectType))) {
                    typeName = tstypeMap.get(String.valueOf(objectType)).toString();
                }
                // Creates an empty map so the lookup below works before getObjectHM has run;
                // getObjectHM replaces it later.
                if (objectMap == null)
                    objectMap = new HashMap();
                if (objectMap.containsKey(String.valueOf(objectType))) {
                    typeName = objectMap.get(String.valueOf(objectType))
                            .toString();
                }
                break;
        }

        return typeName;
    }
}
