/*
 * Builds the data for a phase tree grid from configuration tables and phase rows, all read through
 * one injected DBManager. For each phase row it maps PHASEORSTEP to an entity id and loads that
 * entity's table row joined with its extra-field view. It then resolves each configured list-view
 * column from either that entity row or the phase row, with special cases for dates, display
 * names, workdays and percentages. Results go out either as a string of JS-style object literals
 * or as lists of WorkitemFormField name/value pairs, with parent and leaf links taken from the
 * PARENTPHASEID values of the same input list. Other methods build per-project root nodes for a
 * user, check phase ownership, check that the configured field columns exist in the entity tables,
 * and rewrite phase owner rows in pj_phase_access.
 */
package com.galnevia.process.system.plan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.plan.vo.PhaseFieldVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.treeView.vo.TreeViewEntityField;
import com.galnevia.process.treeView.vo.TreeViewShowColumn;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.phase.GetPhaseTreeDataAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Every query in this class runs through the DBManager given to the constructor; no method opens
 * or closes it.
 */
public class PhaseTreeViewDAO {
    private static ILogger log = LoggerManager.getInstance().create(PhaseTreeViewDAO.class.getName());

    private DBManager dbm = null;

    /**
     * The manager is stored as given; a null manager only fails at the first query.
     */
    public PhaseTreeViewDAO(DBManager dbm) {
        this.dbm = dbm;
    }


    /**
     * Returns the configured list-view columns in SEQUENCEKEY order, so the grid column order
     * follows that key. An empty PHASE_SHOWFIELD gives an empty list; any read or parse failure is
     * logged and rethrown unchecked.
     */
    public LinkedList<TreeViewShowColumn> getShowColumns() {
        LinkedList<TreeViewShowColumn> reList = new LinkedList();
        // 以下是获取配置好的显示列

        String sql = "SELECT * FROM PHASE_SHOWFIELD WHERE VIEWTYPE='listview' ORDER BY SEQUENCEKEY";
        try {
            // Each row comes back as a Hashtable, and this class reads every row by upper-case
            // column names such as "ID" and "NAME".
            Vector v = this.dbm.executeQueryVector3(sql);
            for (int i = 0; i < v.size(); i++) {
                // Any bad numeric value in a row aborts the whole list rather than skipping that
                // row.
                reList.add(getShowColumn((Hashtable) v.get(i)));
            }
        } catch (Exception ex) {
            log.error("[message]:" + ex.getMessage());
            // Wrapping keeps the method signature free of checked exceptions, so callers get a
            // RuntimeException carrying the original cause.
            throw new RuntimeException(ex);
        }
        return reList;
    }

    /**
     * 获取显示的列参数信息
     *
     * @param h
     * @return
     * @throws Exception
     */
    private TreeViewShowColumn getShowColumn(Hashtable h) throws Exception {
        // The ID, FIELDTYPE and WIDTH values must parse as numbers, and NAME and SEQUENCEKEY must
        // be present, or the call throws.
        TreeViewShowColumn field = new TreeViewShowColumn();
        field.setId(Long.parseLong(h.get("ID").toString()));
        field.setDisplayName(h.get("NAME").toString());
        field.setFieldType(Integer.parseInt(h.get("FIELDTYPE").toString()));
        // The type string is derived from the numeric type only, so it must be set after
        // setFieldType.
        field.setFieldTypeStr(getFieldTypeStr(field.getFieldType()));
        field.setSequenceKey(h.get("SEQUENCEKEY").toString());
        // The grid field name is "a" plus the sequence key, so SEQUENCEKEY "3" gives "a3".
        // getWorkitemField builds the same name for tree values, which is how a column lines up
        // with the value in each record.
        field.setFieldName("a" + field.getSequenceKey());
        field.setWidth(Integer.parseInt(h.get("WIDTH").toString()));
        return field;
    }

    /**
     * Maps the numeric field type to a column type string: 4 gives "int", and every other value,
     * including 0 and negatives, gives "string".
     */
    private String getFieldTypeStr(int fieldType) throws Exception {
        String reType = "";
        if (fieldType == 4) {
            reType = "int";
        } else {
            reType = "string";
        }
        return reType;
    }

    /**
     * 获取实体字段信息
     *
     * @param keyid
     * @return
     * @throws Exception
     */
    public HashMap<Integer, TreeViewEntityField> getEntityFields(long keyid)
            throws Exception {
        // Results are keyed by entity id, so when several rows share an ENTITYID the last one read
        // replaces the earlier ones.
        HashMap<Integer, TreeViewEntityField> reMap = new HashMap();
        TreeViewEntityField field = new TreeViewEntityField();
        StringBuffer selectSql = new StringBuffer();
        selectSql.append("SELECT A.ID,A.FIELDID,A.ENTITYID,");
        selectSql.append("A.FIELDNAME,B.DISPLAYNAME,C.DATATYPE ");
        selectSql.append("FROM TREEVIEW_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
        selectSql.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
        selectSql.append("LEFT JOIN FIELD_TYPE C ");
        selectSql.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
        selectSql.append("WHERE A.FIELDID=");
        // The numeric key is appended straight into the WHERE clause, so a key with no rows yields
        // an empty map.
        selectSql.append(keyid);
        Vector v = this.dbm.executeQueryVector3(selectSql.toString());
        for (int i = 0; i < v.size(); i++) {
            // Each row is turned into a field object before it is stored; a parse failure
            // propagates to the caller.
            field = getEntityField((Hashtable) v.get(i));
            reMap.put(field.getEntityID(), field);
        }

        return reMap;
    }

    private TreeViewEntityField getEntityField(Hashtable h) throws Exception {
        TreeViewEntityField field = new TreeViewEntityField();
        // DISPLAYNAME comes from a left join with FIELD_INFO, so a row can carry no matching field
        // info.
        field.setDisplayName(h.get("DISPLAYNAME").toString());
        field.setEntityFieldId(Long.parseLong(h.get("ID").toString()));
        field.setEntityID(Integer.parseInt(h.get("ENTITYID").toString()));
        field.setFieldName(h.get("FIELDNAME").toString());
        // An empty DATATYPE becomes type 0; any other value must parse as an int. For example ""
        // gives 0 and "8" gives 8.
        field.setFieldType(Integer.parseInt(h.get("DATATYPE").toString()
                .equals("") ? "0" : h.get("DATATYPE").toString()));

        return field;
    }

    /**
     * Passes a null permission list, so every record this overload produces is marked
     * 'isreadonly':'false'.
     */
    public String getPhaseTreeViewDateJson4MyTree(Vector<Hashtable> phaseList, String defaltstartdate, String phaseType) {
        return this.getPhaseTreeViewDateJson4MyTree(phaseList, defaltstartdate, phaseType, null);
    }

    /**
     * Each record is written as ",{...}" with a leading comma, so the result for two rows looks
     * like ",{...},{...}" and has to follow an existing element; an empty phase list returns "".
     * Values are quoted with single quotes, and only the phase name and configured column values
     * go through toJsString.
     */
    public String getPhaseTreeViewDateJson4MyTree(Vector<Hashtable> phaseList, String defaltstartdate, String phaseType, List<String> readPermit) {
        StringBuffer bufferstr = new StringBuffer();

        WorkitemConfiguration wic = new WorkitemConfiguration();
        PhaseManageDAO phaseDao = new PhaseManageDAO();
        // Collects every PARENTPHASEID in the input; a phase counts as a non-leaf only if its own
        // id appears here, so children that are not in this same list are not seen.
        HashMap<String, String> pidList = new HashMap<String, String>();
        for (int index = 0; index < phaseList.size(); index++) {
            Hashtable h = phaseList.get(index);
            pidList.put(h.get("PARENTPHASEID").toString(), h.get("PARENTPHASEID").toString());
        }

        // Column names in this list go through date formatting even when their configured datatype
        // is not 8; the names are matched exactly, including "acutalenddate".
        ArrayList dateFields = new ArrayList();
        dateFields.add("planstartdate");
        dateFields.add("planenddate");
        dateFields.add("forecastdate");
        dateFields.add("forecastenddate");
        dateFields.add("actualstartdate");
        dateFields.add("acutalenddate");
        dateFields.add("modifydate");

        try {

            // One entity-row query and one field-configuration query run for every row, so the
            // cost grows with the length of the list.
            for (int index = 0; index < phaseList.size(); index++) {
                Hashtable hashtable = phaseList.get(index);
                String phaseorstep = hashtable.get("PHASEORSTEP").toString();
                int intphaseorstep = Integer.parseInt(phaseorstep);
                // PHASEORSTEP picks the entity: 0 gives 21, 1 gives 24, 2 gives 22, 3 gives 23,
                // and anything else falls back to 21.
                int entityphaseid = getPhaseEntityID(intphaseorstep);

                String phaseid = hashtable.get("PHASEID").toString();
                String sequencekey = hashtable.get("SEQUENCEKEY").toString();// 排序序列号
                String projectid = hashtable.get("PROJECTID").toString();

                // combine the extra attributes and attributes together
                EntityFileSupporter entityFileHelper = new EntityFileSupporter(entityphaseid);
                // Joins the entity table with its extra-field view on itemid and filters on this
                // phase id. Entity columns and extra attributes then come back in a single
                // Hashtable that the sysType 0 columns read from.
                StringBuilder sqlfields = new StringBuilder();
                sqlfields.append("select * from ").append(EntityUtils.getTableFieldName(entityphaseid));
                sqlfields.append(" wi left join (").append(entityFileHelper.entityExtraView());
                sqlfields.append(") pjf ").append("on wi.itemid = pjf.itemid ");
                sqlfields.append(" where wi.itemid = ").append(phaseid);
                // execute the sql with the original table and the extra view
                Hashtable entityFieldsHash = dbm.executeQueryHashtable(sqlfields.toString());

                // With no phase type, a root parent "0" becomes "1". With a phase type, it becomes
                // "-" plus the project id, so a root phase in project 12 gets parent "-12". That
                // matches the '_id' of -12 that getUserProjectPhase gives the project node.
                String parentid = hashtable.get("PARENTPHASEID").toString();
                if (phaseType == null) {
                    parentid = "0".equals(parentid) ? "1" : String.valueOf(parentid);
                } else {
                    parentid = "0".equals(parentid) ? ("-" + projectid) : parentid;
                }

                String tgExist = "";

                // The actual end date is only trimmed by interceptDate when it is non-empty, and
                // here it only decides the third part of the flag.
                String actualenddate = hashtable.get("ACUTALENDDATE").toString();
                if (!"".equals(actualenddate)) {
                    DateUtil du = new DateUtil();
                    actualenddate = du.interceptDate(actualenddate);
                }

                // The trimmed forecast date feeds both the 'forecastDate' key and the forecast
                // workday calculation below.
                String forecastdate = hashtable.get("FORECASTDATE").toString();
                if (!"".equals(forecastdate)) {
                    DateUtil du = new DateUtil();
                    forecastdate = du.interceptDate(forecastdate);
                }

                // Loads the list-view column configuration for this row's entity; rows with the
                // same entity id still query it again.
                ArrayList<PhaseFieldVO> listfield = this.getEntityViewField(entityphaseid);
                // Field definitions of the entity, keyed by field name; configured columns that
                // have no definition here are skipped in the loop below.
                Hashtable ivj = wic.getWorkitem(entityphaseid).getField();

                // 添加特殊字段 phaseID 、phase Name、phaseorstep
                String phase_owner_thisEntity_isActualEndDate = "0";
                // The flag joins five values with dashes, and the third is "1" only when an actual
                // end date exists. For example SCHEDULEINDICATOR 2, CURRENTPHASE 1, an end date
                // present, ATTACHFLAG 0 and PROCESSFLAG 0 give "2-1-1-0-0".
                if (!actualenddate.equals("")) {
                    phase_owner_thisEntity_isActualEndDate = "1";
                }

                // flag: SCHEDULEINDICATOR-CURRENTPHASE-是否有实际结束日期-ATTACHFLAG-PROCESSFLAG
                bufferstr.append(",{"
                        + "'flag':'[1]-[2]-[3]-[4]-[5]',".replace("[1]", hashtable.get("SCHEDULEINDICATOR")
                        .toString()).replace("[2]", hashtable.get("CURRENTPHASE").toString())
                        .replace("[3]", String.valueOf(phase_owner_thisEntity_isActualEndDate))
                        .replace("[4]", hashtable.get("ATTACHFLAG").toString()).replace("[5]", hashtable.get("PROCESSFLAG").toString()));
                bufferstr.append("'forecastDate':'" + forecastdate + "',");
                bufferstr.append("'phaseID':'" + phaseid + "',");
                bufferstr.append("'sequencekey':'" + sequencekey + "',");
                // The phase name is passed through toJsString before it is embedded in the quoted
                // value; the ids and other fixed values around it are inserted as they are.
                bufferstr.append("'phaseName':'" + GetPhaseTreeDataAction.toJsString(hashtable.get("PHASENAME").toString()) + "',");
                bufferstr.append("'ownerUserID':'" + hashtable.get("OWNER").toString() + "',");
                bufferstr.append("'defaltstartdate':'" + defaltstartdate + "',");
                bufferstr.append("'projectID':'" + projectid + "',");
                // A null phase type is concatenated as the text "null".
                bufferstr.append("'projectType':'" + phaseType + "',");
                bufferstr.append("'phaseorstep':'" + hashtable.get("PHASEORSTEP").toString() + "',");
                bufferstr.append("'methodtemplateid':'" + hashtable.get("METHODTEMPLATEID").toString() + "',");

                // Each configured column adds one key named by its tree-view name, so the set of
                // keys per record varies with the entity's configuration.
                for (PhaseFieldVO pf : listfield) {
                    String fieldName = pf.getName();
                    WorkitemField wif = null;
                    WorkitemFieldType wft = null;

                    // When the name has no field definition, the lookup gives null and getType
                    // throws, and that column is left out of the record entirely.
                    try {
                        wif = (WorkitemField) ivj.get(fieldName);
                        wft = wif.getType();
                    } catch (NullPointerException npe) {
                        continue;
                    }

                    WorkitemFormField wff = new WorkitemFormField();
                    wff.setDisplayName(pf.getDisplayName());
                    wff.setName(pf.getName());

                    // Date columns read the entity row when sysType is 0 and the phase row
                    // otherwise, then reformat the value through convertStringToString2. An empty
                    // source leaves the value unset, and any exception, such as a missing key,
                    // sets it to "".
                    if (wft.getDatatype() == 8
                            || dateFields.contains(pf.getName())) {
                        try {
                            if (pf.getSysType() == 0) {
                                if (!entityFieldsHash.get(
                                        fieldName.toUpperCase()).toString().equals("")) {
                                    wff.setValue(DateUtil
                                            .convertStringToString2(entityFieldsHash.get(
                                                    fieldName.toUpperCase()).toString()));
                                }
                            } else {
                                if (!hashtable.get(fieldName.toUpperCase())
                                        .toString().equals("")) {
                                    wff.setValue(DateUtil.convertStringToString2(hashtable.get(
                                            fieldName.toUpperCase()).toString()));
                                }
                            }
                        } catch (Exception e) {
                            // 用于处理字段不存在的情况
                            wff.setValue("");
                        }
                        // 当是阶段状态时 工时 和时间期限时
                    } else if ("phasestatus".equalsIgnoreCase(fieldName)) {
                        // The status, type, owner, modifier and project columns show the companion
                        // name column of the phase row instead of the id. These branches have no
                        // local catch, so a missing key ends the whole call through the outer
                        // handler.
                        wff.setValue(hashtable.get("phasestatusname".toUpperCase()).toString());
                    } else if ("phasetype".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("phasetypename".toUpperCase()).toString());
                    } else if ("owner".equalsIgnoreCase(fieldName)) {
                        String ownername = hashtable.get("ownername".toUpperCase()).toString();
                        // An empty owner name is replaced by "&nbsp;", so the cell still holds
                        // content.
                        if (ownername.equals("")) {
                            ownername = "&nbsp;";
                        }
                        wff.setValue(ownername);
                    } else if ("accessories".equalsIgnoreCase(fieldName)) {
                        wff.setValue(entityFieldsHash.get("accessories".toUpperCase()).toString());
                    } else if ("modifyperson".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("modifypersonname".toUpperCase()).toString());
                    } else if ("projectid".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("projectname".toUpperCase()).toString());
                    } else if ("planworkload".equalsIgnoreCase(fieldName)) {
                        // The value is parsed as a double and printed through concatenation, so
                        // "8" comes out as "8.0".
                        wff.setValue(CommonUtilFunction.parseDouble(hashtable.get("planworkload".toUpperCase()).toString()) + "");
                    } else if ("completepercent".equalsIgnoreCase(fieldName)) {
                        // Stored as a fraction and shown as a percentage: 0.5 gives "50.0%".
                        wff.setValue(CommonUtilFunction.parseDouble(hashtable.get("completepercent".toUpperCase()).toString()) * 100 + "%");
                    } else if ("planworkday".equalsIgnoreCase(fieldName)) {

                        // Workdays are counted by PhaseManageDAO between the planned start and end
                        // dates within this project's context.
                        String planstartdate = hashtable.get("PLANSTARTDATE").toString();
                        String planenddate = hashtable.get("PLANENDDATE").toString();
                        wff.setValue(String.valueOf(phaseDao.getWorkDays(dbm,
                                planstartdate, planenddate, String
                                        .valueOf(projectid))));

                    } else if ("forecastworkday".equalsIgnoreCase(fieldName)) {
                        // The start here is the forecast date already trimmed by interceptDate,
                        // while the end date is passed as read from the row.
                        String forecastenddate = hashtable.get("FORECASTENDDATE").toString();
                        wff.setValue(String.valueOf(phaseDao.getWorkDays(dbm,
                                forecastdate, forecastenddate, String
                                        .valueOf(projectid))));
                    } else if ("actualworkday".equalsIgnoreCase(fieldName)) {
                        String actualstartdate = hashtable.get("ACTUALSTARTDATE").toString();
                        // Reads ACUTALENDDATE again from the row instead of reusing the trimmed
                        // actualenddate from above.
                        String actualenddate2 = hashtable.get("ACUTALENDDATE").toString();

                        wff.setValue(String.valueOf(phaseDao.getWorkDays(dbm,
                                actualstartdate, actualenddate2, String
                                        .valueOf(projectid))));
                    } else if ("phaseorstep".equalsIgnoreCase(fieldName)) {
                        // Values 1, 2 and 3 each get their own fixed label, and every other value,
                        // including 0, gets the fourth label.
                        if (intphaseorstep == 1)
                            wff.setValue("活动");
                        else if (intphaseorstep == 2)
                            wff.setValue("交付物");
                        else if (intphaseorstep == 3)
                            wff.setValue("里程碑");
                        else
                            wff.setValue("阶段");
                    } else {
                        // Any other column is copied as text from the entity row when sysType is 0
                        // and from the phase row otherwise; a missing key gives "".
                        try {
                            if (pf.getSysType() == 0) {
                                // entity field value
                                wff.setValue(entityFieldsHash.get(fieldName.toUpperCase()).toString());
                            } else {
                                // default field value
                                wff.setValue(hashtable.get(fieldName.toUpperCase()).toString());
                            }
                        } catch (Exception e) {
                            // 用于处理字段不存在的情况
                            wff.setValue("");
                        }
                    }

                    // Set the entity list values
                    if (pf.getSysType() == 0) {
                        // For entity columns, EntityUtils may rewrite the value according to the
                        // field type. Any exception blanks the value, discarding whatever the
                        // branches above had set.
                        try {
                            EntityUtils.setEntityListFieldValue(wft, wff, dbm, entityFieldsHash, fieldName.toUpperCase(), entityphaseid, wff);
                        } catch (Exception e) {
                            // 用于处理字段不存在的情况
                            wff.setValue("");
                        }
                    }

                    // The key is the "a" plus sequence-key name also produced by getShowColumn,
                    // which ties this value to its grid column.
                    bufferstr.append("'" + pf.getTreeViewName() + "':'" + GetPhaseTreeDataAction.toJsString(wff.getValue()) + "',");
                }

                // With no permission list every record is editable. Otherwise only phases whose id
                // string is in the list are editable, and all the rest are marked read-only.
                if (null == readPermit) {
                    bufferstr.append("'isreadonly':'false',");
                } else {
                    // 对权限使用制定信息做设置
                    if (readPermit.contains(phaseid)) {
                        bufferstr.append("'isreadonly':'false',");
                    } else {
                        bufferstr.append("'isreadonly':'true',");
                    }
                }

                // The id is written without quotes, so it relies on PHASEID being numeric.
                bufferstr.append("'_id':" + phaseid + ",");
                // A stored parent of "-1" makes the node a top-level node with a null parent;
                // otherwise the parent chosen above is used.
                bufferstr.append("'_parent':" + ("-1".equals(hashtable.get("PARENTPHASEID").toString()) ? "null" : parentid) + ",");
                // A phase is a leaf when no row in the input names it as a parent; this key also
                // closes the record.
                bufferstr.append("'_is_leaf':" + (pidList.get(phaseid) != null
                        ? "false"
                        : "true") + "}"); // _is_leaf
            }
        } catch (Exception ex) {
            // Any failure in any row drops the whole output: it is printed, logged and rethrown
            // unchecked.
            ex.printStackTrace();
            log.error(ex.getMessage());
            throw new RuntimeException(ex);
        }

        return bufferstr.toString();
    }

    /**
     * Resolves columns the same way as the string builder, but returns a map whose only key
     * "resList" holds one list of WorkitemFormField per phase row. Values are not passed through
     * toJsString here, and each row also gets an iconCls entry.
     */
    public HashMap getPhaseTreeViewDateJson(Vector phaseList, String defaltstartdate, String phaseType) {
        WorkitemConfiguration wic = new WorkitemConfiguration();
        PhaseManageDAO phaseDao = new PhaseManageDAO();
        HashMap<String, String> pidList = new HashMap<String, String>();
        HashMap jsonHash = new HashMap();
        // The parent set is only filled when no phase type is given, so with a phase type every
        // row is reported as a leaf.
        if (phaseType == null) {
            for (int index = 0; index < phaseList.size(); index++) {
                Hashtable h = (Hashtable) phaseList.get(index);
                pidList.put(h.get("PARENTPHASEID").toString(), h.get("PARENTPHASEID").toString());
            }
        }

        ArrayList dateFields = new ArrayList();
        dateFields.add("planstartdate");
        dateFields.add("planenddate");
        dateFields.add("forecastdate");
        dateFields.add("forecastenddate");
        dateFields.add("actualstartdate");
        dateFields.add("acutalenddate");
        dateFields.add("modifydate");

        List jsonArray = new ArrayList();
        try {
            for (int index = 0; index < phaseList.size(); index++) {
                // Each row list has a fixed order: flag, forecastDate, phaseID, phaseName,
                // ownerUserID, defaltstartdate, projectID, projectType, phaseorstep,
                // methodtemplateid, sequencekey, then the configured columns, then _id, _parent,
                // _is_leaf and iconCls.
                List list = new ArrayList();// 单条json串
                Hashtable hashtable = (Hashtable) phaseList.get(index);

                String phaseorstep = hashtable.get("PHASEORSTEP").toString();
                int intphaseorstep = Integer.parseInt(phaseorstep);
                int entityphaseid = getPhaseEntityID(intphaseorstep);

                String phaseid = hashtable.get("PHASEID").toString();
                String projectid = hashtable.get("PROJECTID").toString();

                // combine the extra attributes and attributes together
                EntityFileSupporter entityFileHelper = new EntityFileSupporter(
                        entityphaseid);
                // Same combined entity-row query as in the string builder, run once for each
                // phase.
                StringBuilder sqlfields = new StringBuilder();
                sqlfields.append("select * from ").append(
                        EntityUtils.getTableFieldName(entityphaseid));
                sqlfields.append(" wi left join (").append(
                        entityFileHelper.entityExtraView());
                sqlfields.append(") pjf ").append("on wi.itemid = pjf.itemid ");
                sqlfields.append(" where wi.itemid = ").append(phaseid);
                // execute the sql with the original table and the extra view
                Hashtable entityFieldsHash = dbm.executeQueryHashtable(sqlfields
                        .toString());

                String parentid = hashtable.get("PARENTPHASEID").toString();
                String parentValue;
                // With no phase type, a root parent "0" becomes "1". With a phase type, every row
                // is parented to the project id itself, whatever its stored parent: a phase under
                // parent 57 in project 12 gets "12".
                if (phaseType == null) {
                    parentValue = "0".equals(parentid) ? "1" : String
                            .valueOf(parentid);
                } else {
                    parentValue = projectid;
                }

                String tgExist = "";

                String actualenddate = hashtable.get("ACUTALENDDATE")
                        .toString();
                if (!"".equals(actualenddate)) {
                    DateUtil du = new DateUtil();
                    actualenddate = du.interceptDate(actualenddate);
                }

                String forecastdate = hashtable.get("FORECASTDATE").toString();
                if (!"".equals(forecastdate)) {
                    DateUtil du = new DateUtil();
                    forecastdate = du.interceptDate(forecastdate);
                }

                ArrayList<PhaseFieldVO> listfield = this
                        .getEntityViewField(entityphaseid);
                Hashtable ivj = wic.getWorkitem(entityphaseid).getField();

                // 添加特殊字段 phaseID 、phase Name、phaseorstep
                String phase_owner_thisEntity_isActualEndDate = "0";
                if (!actualenddate.equals("")) {
                    phase_owner_thisEntity_isActualEndDate = "1";
                }

                // flag: SCHEDULEINDICATOR-CURRENTPHASE-是否有实际结束日期-ATTACHFLAG-PROCESSFLAG
                WorkitemFormField arrayflag = new WorkitemFormField();
                arrayflag.setDisplayName("flag");
                arrayflag.setName("flag");
                // Same five-part dash-separated flag as the string builder, stored as a field
                // named "flag".
                arrayflag.setValue("[1]-[2]-[3]-[4]-[5]".replace("[1]",
                        hashtable.get("SCHEDULEINDICATOR").toString())
                        .replace("[2]", hashtable.get("CURRENTPHASE").toString())
                        .replace("[3]", String.valueOf(phase_owner_thisEntity_isActualEndDate))
                        .replace("[4]", hashtable.get("ATTACHFLAG").toString())
                        .replace("[5]", hashtable.get("PROCESSFLAG").toString()));
                list.add(arrayflag);

                WorkitemFormField arrayforecastdate = new WorkitemFormField();
                arrayforecastdate.setDisplayName("forecastDate");
                arrayforecastdate.setName("forecastDate");
                arrayforecastdate.setValue(forecastdate);
                list.add(arrayforecastdate);

                WorkitemFormField phaseid_1 = new WorkitemFormField();
                phaseid_1.setDisplayName("phaseID");
                phaseid_1.setName("phaseID");
                phaseid_1.setValue(phaseid);
                list.add(phaseid_1);

                WorkitemFormField arrayphasename = new WorkitemFormField();
                arrayphasename.setDisplayName("phaseName");
                arrayphasename.setName("phaseName");
                // The phase name is stored unescaped; escaping, if any, is left to whoever
                // serializes this list.
                arrayphasename.setValue(hashtable.get("PHASENAME").toString());
                list.add(arrayphasename);

                WorkitemFormField arrayownerUserID = new WorkitemFormField();
                arrayownerUserID.setDisplayName("ownerUserID");
                arrayownerUserID.setName("ownerUserID");
                arrayownerUserID.setValue(hashtable.get("OWNER").toString());
                list.add(arrayownerUserID);

                WorkitemFormField arraydefaltstartdate = new WorkitemFormField();
                arraydefaltstartdate.setDisplayName("defaltstartdate");
                arraydefaltstartdate.setName("defaltstartdate");
                arraydefaltstartdate.setValue(defaltstartdate);
                list.add(arraydefaltstartdate);

                WorkitemFormField arrayprojectID = new WorkitemFormField();
                arrayprojectID.setDisplayName("projectID");
                arrayprojectID.setName("projectID");
                arrayprojectID.setValue(projectid);
                list.add(arrayprojectID);

                WorkitemFormField arrayprojectType = new WorkitemFormField();
                arrayprojectType.setDisplayName("projectType");
                arrayprojectType.setName("projectType");
                // A null phase type is stored as a null value here, not as the text "null".
                arrayprojectType.setValue(phaseType);
                list.add(arrayprojectType);

                WorkitemFormField arrayphaseorstep = new WorkitemFormField();
                arrayphaseorstep.setDisplayName("phaseorstep");
                arrayphaseorstep.setName("phaseorstep");
                arrayphaseorstep.setValue(hashtable.get("PHASEORSTEP").toString());
                list.add(arrayphaseorstep);

                WorkitemFormField arraymethodtemplateid = new WorkitemFormField();
                arraymethodtemplateid.setDisplayName("methodtemplateid");
                arraymethodtemplateid.setName("methodtemplateid");
                arraymethodtemplateid.setValue(hashtable.get("METHODTEMPLATEID").toString());
                list.add(arraymethodtemplateid);

                WorkitemFormField arraysequencekey = new WorkitemFormField();
                arraysequencekey.setDisplayName("sequencekey");
                arraysequencekey.setName("sequencekey");
                arraysequencekey.setValue(hashtable.get("SEQUENCEKEY").toString());
                list.add(arraysequencekey);

                for (PhaseFieldVO pf : listfield) {
                    String fieldName = pf.getName();
                    WorkitemField wif = null;
                    WorkitemFieldType wft = null;

                    try {
                        wif = (WorkitemField) ivj.get(fieldName);
                        wft = wif.getType();
                    } catch (NullPointerException npe) {
                        continue;
                    }

                    // The value is resolved under the configured field name first and then copied
                    // into a second field named by the tree-view name below.
                    WorkitemFormField wff = new WorkitemFormField();
                    wff.setDisplayName(pf.getDisplayName());
                    wff.setName(pf.getName());

                    if (wft.getDatatype() == 8
                            || dateFields.contains(pf.getName())) {
                        try {
                            if (pf.getSysType() == 0) {
                                if (!entityFieldsHash.get(
                                        fieldName.toUpperCase()).toString()
                                        .equals("")) {
                                    wff.setValue(DateUtil
                                            .convertStringToString2(entityFieldsHash.get(
                                                    fieldName.toUpperCase()).toString()));
                                }
                            } else {
                                if (!hashtable.get(fieldName.toUpperCase())
                                        .toString().equals("")) {
                                    wff.setValue(DateUtil.convertStringToString2(hashtable.get(
                                            fieldName.toUpperCase()).toString()));
                                }
                            }
                        } catch (Exception e) {
                            // 用于处理字段不存在的情况
                            wff.setValue("");
                        }
                        // 当是阶段状态时 工时 和时间期限时
                    } else if ("phasestatus".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("phasestatusname".toUpperCase())
                                .toString());
                    } else if ("phasetype".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("phasetypename".toUpperCase())
                                .toString());
                    } else if ("owner".equalsIgnoreCase(fieldName)) {
                        String ownername = hashtable.get("ownername".toUpperCase()).toString();
                        if (ownername.equals("")) {
                            ownername = "&nbsp;";
                        }
                        wff.setValue(ownername);
                    } else if ("accessories".equalsIgnoreCase(fieldName)) {
                        wff.setValue(entityFieldsHash.get("accessories".toUpperCase())
                                .toString());
                    } else if ("modifyperson".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("modifypersonname".toUpperCase())
                                .toString());
                    } else if ("projectid".equalsIgnoreCase(fieldName)) {
                        wff.setValue(hashtable.get("projectname".toUpperCase())
                                .toString());
                    } else if ("planworkload".equalsIgnoreCase(fieldName)) {
                        wff.setValue(CommonUtilFunction.parseDouble(hashtable.get(
                                "planworkload".toUpperCase()).toString()) + "");
                    } else if ("completepercent".equalsIgnoreCase(fieldName)) {
                        wff.setValue(CommonUtilFunction.parseDouble(hashtable.get(
                                "completepercent".toUpperCase()).toString()) * 100
                                + "%");
                    } else if ("planworkday".equalsIgnoreCase(fieldName)) {

                        String planstartdate = hashtable.get("PLANSTARTDATE").toString();
                        String planenddate = hashtable.get("PLANENDDATE").toString();
                        wff.setValue(String.valueOf(phaseDao.getWorkDays(dbm,
                                planstartdate, planenddate, String
                                        .valueOf(projectid))));

                    } else if ("forecastworkday".equalsIgnoreCase(fieldName)) {
                        String forecastenddate = hashtable.get("FORECASTENDDATE").toString();
                        wff.setValue(String.valueOf(phaseDao.getWorkDays(dbm,
                                forecastdate, forecastenddate, String
                                        .valueOf(projectid))));
                    } else if ("actualworkday".equalsIgnoreCase(fieldName)) {
                        String actualstartdate = hashtable.get("ACTUALSTARTDATE").toString();
                        String actualenddate2 = hashtable.get("ACUTALENDDATE").toString();

                        wff.setValue(String.valueOf(phaseDao.getWorkDays(dbm,
                                actualstartdate, actualenddate2, String
                                        .valueOf(projectid))));
                    } else if ("phaseorstep".equalsIgnoreCase(fieldName)) {
                        if (intphaseorstep == 1)
                            wff.setValue("活动");
                        else if (intphaseorstep == 2)
                            wff.setValue("交付物");
                        else if (intphaseorstep == 3)
                            wff.setValue("里程碑");
                        else
                            wff.setValue("阶段");
                    } else {
                        try {
                            if (pf.getSysType() == 0) {
                                // entity field value
                                wff.setValue(entityFieldsHash.get(fieldName.toUpperCase()).toString());
                            } else {
                                // default field value
                                wff.setValue(hashtable.get(fieldName.toUpperCase()).toString());
                            }
                        } catch (Exception e) {
                            // 用于处理字段不存在的情况
                            wff.setValue("");
                        }
                    }

                    // Set the entity list values
                    if (pf.getSysType() == 0) {
                        try {
                            EntityUtils.setEntityListFieldValue(wft, wff, dbm,
                                    entityFieldsHash, fieldName.toUpperCase(),
                                    entityphaseid, wff);
                        } catch (Exception e) {
                            // 用于处理字段不存在的情况
                            wff.setValue("");
                        }
                    }
                    // The grid reads columns by the "a" plus sequence-key name, so both the name
                    // and the display name of the copy use it.
                    WorkitemFormField wff2 = new WorkitemFormField();
                    wff2.setDisplayName(pf.getTreeViewName());
                    wff2.setName(pf.getTreeViewName());
                    wff2.setValue(wff.getValue());
                    list.add(wff2);
                }

                WorkitemFormField array_id = new WorkitemFormField();
                array_id.setDisplayName("_id");
                array_id.setName("_id");
                array_id.setValue(phaseid);
                list.add(array_id);

                WorkitemFormField array_parent = new WorkitemFormField();
                array_parent.setDisplayName("_parent");
                array_parent.setName("_parent");
                // Compares the raw PARENTPHASEID; "-1" gives the string "null", and any other
                // value uses the parentValue chosen above.
                if ("-1".equals(parentid)) {
                    array_parent.setValue("null");
                } else {
                    array_parent.setValue(parentValue);
                }

                list.add(array_parent);

                WorkitemFormField array_is_leaf = new WorkitemFormField();
                array_is_leaf.setDisplayName("是否叶子节点");
                array_is_leaf.setName("_is_leaf");
                // A phase is a leaf when it is missing from the parent set; with a phase type that
                // set is empty, so this always gives "true".
                if (pidList.get(phaseid) == null) {
                    array_is_leaf.setValue("true");
                } else {
                    array_is_leaf.setValue("false");
                }

                list.add(array_is_leaf);

                WorkitemFormField iconCls = new WorkitemFormField();
                iconCls.setName("iconCls");
                // The icon follows the entity id derived from PHASEORSTEP, so PHASEORSTEP 3 gives
                // entity 23 and "milestone_icon1".
                iconCls.setValue(this.getEntityIconClass(getPhaseEntityID(intphaseorstep)));
                list.add(iconCls);

                jsonArray.add(list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(ex.getMessage());
            throw new RuntimeException(ex);
        }
        // Callers read the rows from the single "resList" key.
        jsonHash.put("resList", jsonArray);
        return jsonHash;
    }

    /**
     * @param entityPhaseId
     * @return
     */
    @SuppressWarnings("unchecked")
    private String getEntityIconClass(int entityPhaseId) throws Exception {
        // Maps an entity id to a CSS icon class name through fixed cases. Ids 151 to 155 produce
        // "icon_plan" plus the id, for example 152 gives "icon_plan152". Other workitem or simple
        // object ids produce "workitem_icon_" plus the id, and any remaining id gives "".
        String entityicon = "";
        // 获取实体单元识别码
        if (entityPhaseId == 0) {
            entityicon = "projectGroup_icon"; // 项目组
        } else if (entityPhaseId == 1) {
            entityicon = "project_icon";// 项目
        } else if (entityPhaseId == 6) {
            entityicon = "department_icon";
        } else if (entityPhaseId == 7) {
            entityicon = "user_icon";
        } else if (entityPhaseId == 9) {
            entityicon = "contract_icon"; // 合同
        } else if (entityPhaseId == 21) {
            entityicon = "phase_icon"; // 阶段
        } else if (entityPhaseId == 22) {
            entityicon = "object_icon"; // 交付物
        } else if (entityPhaseId == 23) {
            entityicon = "milestone_icon1"; // 里程碑
        } else if (entityPhaseId == 24) {
            entityicon = "gcjh_icon"; // 活动
        } else if (entityPhaseId == 41) {
            entityicon = "document_icon"; // 文档
        } else if (entityPhaseId == 45) {
            entityicon = "budget_icon"; // 预算
        } else if (entityPhaseId == 46) {
            entityicon = "fee_icon"; // 费用
        } else if (entityPhaseId == 91) {
            entityicon = "error_icon"; // 问题
        } else if (entityPhaseId == 92) {
            entityicon = "risk_icon";// 风险
        } else if (entityPhaseId == 151 || entityPhaseId == 152 || entityPhaseId == 153
                || entityPhaseId == 154 || entityPhaseId == 155) {
            entityicon = "icon_plan" + entityPhaseId;
        } else if (EntityUtils.isWorkitemObject(entityPhaseId)
                || EntityUtils.isSimpleObject(entityPhaseId)) {
            entityicon = "workitem_icon_" + entityPhaseId;
        }
        return entityicon;
    }

    /**
     * Turns PHASEORSTEP into an entity id: 0 gives 21, 1 gives 24, 2 gives 22, 3 gives 23, and any
     * other value, such as 4 or -1, keeps the default 21.
     */
    @SuppressWarnings("unchecked")
    private int getPhaseEntityID(int phaseorstep) {
        int reID = 21;
        switch (phaseorstep) {
            case 0:
                reID = 21;
                break;
            case 1:
                reID = 24;
                break;
            case 2:
                reID = 22;
                break;
            case 3:
                reID = 23;
                break;
        }
        return reID;
    }

    /**
     * 获取实体字段信息
     *
     * @param entityid
     * @return
     * @throws Exception
     */
    private ArrayList<PhaseFieldVO> getEntityViewField(int entityid)
            throws Exception {
        // Reads the list-view columns configured for one entity. FIELD_TYPE supplies the datatype,
        // PHASE_SHOWFIELD (joined on FIELDID) supplies the sequence key and column name, and a
        // second FIELD_INFO join supplies SYSTYPE. No ORDER BY is given, so the column order is
        // whatever the database returns.
        ArrayList<PhaseFieldVO> reList = new ArrayList();
        StringBuffer selectSql = new StringBuffer();
        selectSql.append("SELECT A.ID,A.FIELDID,A.ENTITYID,A.FIELDNAME,");
        selectSql.append("B.DISPLAYNAME,C.DATATYPE,D.SEQUENCEKEY,D.NAME,E.SYSTYPE ");
        selectSql.append("FROM PHASE_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
        selectSql.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
        selectSql.append("LEFT JOIN FIELD_TYPE C ");
        selectSql.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
        selectSql.append("LEFT JOIN PHASE_SHOWFIELD D ");
        selectSql.append("ON A.FIELDID=D.ID ");
        selectSql.append("LEFT JOIN FIELD_INFO E ");
        selectSql.append("ON A.ENTITYID=E.ENTITYID AND A.FIELDNAME=E.NAME ");
        selectSql.append("WHERE A.VIEWTYPE='listview' AND A.ENTITYID=");
        // The entity id is appended directly; an entity with no listview rows yields an empty
        // list, and the record then carries no configured columns.
        selectSql.append(entityid);
        Vector v = this.dbm.executeQueryVector3(selectSql.toString());
        for (int i = 0; i < v.size(); i++) {
            reList.add(getWorkitemField((Hashtable) v.get(i)));
        }
        return reList;
    }

    /**
     * 获取实体字段信息
     *
     * @param h
     * @return
     * @throws Exception
     */
    private PhaseFieldVO getWorkitemField(Hashtable h) throws Exception {
        // The display name comes from the PHASE_SHOWFIELD NAME column, and the tree-view name is
        // "a" plus its SEQUENCEKEY, for example "a5".
        PhaseFieldVO field = new PhaseFieldVO();
        field.setEntityID(Integer.parseInt(h.get("ENTITYID").toString()));
        field.setDisplayName(h.get("NAME").toString());
        field.setName(h.get("FIELDNAME").toString());
        field.setTreeViewName("a" + h.get("SEQUENCEKEY").toString());
        // A missing DATATYPE becomes 0, but SYSTYPE has no such guard and must parse as an int or
        // the whole column load throws.
        field.setDataType(h.get("DATATYPE") == null ? 0 : Integer.parseInt(h.get("DATATYPE").toString()));
        field.setSysType(Integer.parseInt(h.get("SYSTYPE").toString()));
        return field;
    }


    /**
     * 用于处理我的阶段树中的 项目阶段树
     * 获取用户项目阶段
     *
     * @param userid
     * @param nodeextra
     * @return
     */
    public String getUserProjectPhase(int userid, String nodeextra) throws Exception {
        // Builds one root node for each project where the user has any phase access row, then
        // appends that project's phase records from PhaseManageDAO. Projects are kept only when
        // not deleted and when their current status flag is not 2. The nodeextra text is appended
        // verbatim to the WHERE clause and also passed on to the phase query.
        PhaseManageDAO phaseDao = new PhaseManageDAO();
        StringBuffer bufferstr = new StringBuffer();

        String strsql = ""
                + "SELECT DISTINCT C.PROJECTID,C.PROJECTNAME,C.TYPE "
                + "FROM PJ_PHASE_ACCESS A  " + "LEFT JOIN PJ_PHASE ON A.ID = PJ_PHASE.PHASEID  "
                + "LEFT JOIN PJ_BASEINFO C ON PJ_PHASE.PROJECTID = C.PROJECTID  " + "WHERE A.USERID = "
                + userid + " AND C.PROJECTID IS NOT NULL AND C.DELFLAG = 0 " + "AND (SELECT FLAG FROM WORKPROCESS_STAT "
                + "WHERE STATID = C.CURRENTSTATUS AND OBJECTID in(0, 1)) <> 2 " + nodeextra;
        try {
            Vector v = this.dbm.executeQueryVector3(strsql);
            for (int i = 0; i < v.size(); i++) {
                Hashtable h = (Hashtable) v.get(i);
                String projectid = h.get("PROJECTID").toString();
                String projectname = h.get("PROJECTNAME").toString();
                String type = h.get("TYPE").toString();
                // Project nodes use flag "0-0-0-0-0", phaseorstep '4', a negative '_id' such as
                // -12 for project 12 and a null parent. That negative id is the parent value
                // getPhaseTreeViewDateJson4MyTree gives root phases when a phase type is set.
                bufferstr.append("{'flag':'0-0-0-0-0',"
                        + "'phaseID':'" + projectid + "',"
                        + "'phaseName':'" + GetPhaseTreeDataAction.toJsString(projectname) + "',"
                        + "'phaseorstep':'4',"
                        + "'methodtemplateid':'0',"
                        + "'projectType':" + type + ","
                        + "'_id':-" + projectid + ","
                        + "'_parent':null,"
                        + "'_is_leaf':false,"
                        + "'sequencekey':'',"
                        + "'isreadonly':'false'"
                        + "}");
                // The phase records for this project are appended right after its node, before any
                // separating comma.
                bufferstr.append(phaseDao.getPhaseListCat4MyTree(dbm, Long.valueOf(projectid), null, type, userid, nodeextra));
                // 最后一个不要其它节点时不然加逗号。
                if (v.size() - 1 > i) {
                    bufferstr.append(",");
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            // The original exception is rethrown after logging, so callers see the database or
            // parse error itself.
            throw ex;
        }

        return bufferstr.toString();
    }

    /**
     * 判断是否是项目阶段负责人
     *
     * @param userid
     * @param phaseid
     * @return
     */
    public boolean isOwner(int userid, String phaseid) {
        // Ownership means at least one pj_phase_access row for this phase id and user. A null or
        // non-numeric phase id, or any database error, is logged and reported as false.
        try {
            // The phase id is trimmed and parsed to a long before it goes into the SQL, so " 42 "
            // works and "abc" throws.
            String sql = "SELECT COUNT(USERID) FROM PJ_PHASE_ACCESS WHERE ID = " + Long.parseLong(phaseid.trim()) + " AND USERID = " + userid;
            int res = this.dbm.executeQueryInt(sql);
            if (res > 0) {
                return true;
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return false;
    }

    /**
     * 返回0为正常，返回其他实体识别码，表示对应的实体表阶段树展示字段不对或数据库表中缺失了指定的字段
     *
     * @return
     */
    public int isShowPhaseTreeView() {
        // Checks entities 21, 22, 23 and 24 in that order and returns the first entity id whose
        // configured system fields cannot be selected from its table; 0 means every check passed.
        // An error outside the column check is logged and the current result is returned.
        int result = 0;
        int[] entityissys = {21, 22, 23, 24};
        try {
            for (int i = 0; i < entityissys.length; i++) {
                // FIELD_INFO is joined on the field name alone, so a SYSTYPE 0 row from any entity
                // with the same name counts.
                String selectsql = "SELECT fieldName FROM PHASE_ENTITYFIELD A LEFT JOIN FIELD_INFO B ON A.FIELDNAME = B.NAME WHERE B.SYSTYPE = 0 AND A.ENTITYID = " + entityissys[i];
                Vector ve = dbm.executeQueryVector3(selectsql); // 获取字段名称
                String getfieldname = this.getFieldSQL(ve);
                // 抛出异常说明表不存在相应的字段
                result = this.isError(getfieldname, entityissys[i]);
                if (result > 0) {
                    return result;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(ex.getMessage());
        }

        return result;
    }

    /**
     * 根据字段名称用逗号合成SQL
     *
     * @param v
     * @return
     * @throws Exception
     */
    private String getFieldSQL(Vector v) throws Exception {
        // Joins the FIELDNAME values with commas, so rows "A" and "B" give "A,B"; no rows give "".
        String str = "";
        for (int i = 0; i < v.size(); i++) {
            Hashtable h = (Hashtable) v.get(i);
            str += h.get("FIELDNAME").toString();
            if (i < v.size() - 1) {
                str += ",";
            }
        }
        return str;
    }

    /**
     * 执行SQL发现系统错误
     *
     * @param sql
     * @return
     * @throws Exception
     */
    private int isError(String sql, int entityid) throws Exception {
        // An empty field list skips the query and returns 0. Otherwise any exception from the test
        // SELECT, whatever its cause, returns the entity id.
        int result = 0;
        if (sql.length() > 0) {
            String fieldsql = "SELECT " + sql + " FROM " + EntityUtils.getTableFieldName(entityid);
            try {
                dbm.executeQueryVector3(fieldsql);
            } catch (Exception ex) {
                return entityid;
            }
        }
        return result;
    }

    /**
     * 添加阶段树负责人
     *
     * @param phaseid
     * @param UserID
     * @param modifyperson
     * @throws Exception
     */
    private void addphasetreeaccessdata(long phaseid, String UserID, String modifyperson) throws Exception {

        // The modify date is the current time, formatted by DateUtil2 and then converted by
        // DateUtil into the form placed in the SQL.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // Both ids are trimmed and parsed, so " 7" is accepted while a blank or non-numeric entry
        // throws NumberFormatException.
        long modifyPersonId = Long.parseLong(modifyperson.trim());
        long userId = Long.parseLong(UserID.trim());

        StringBuffer sb = new StringBuffer();
        // Each row is inserted with roleid 1 and accesstype 2, and these constant values are what
        // such rows carry.
        sb.append("insert into pj_phase_access(roleid,accesstype,modifyperson,modifydate,id,userid)" + " values (1, 2,"
                + modifyPersonId + "," + DateUtil.convertDate(DateUtil2.toString(date, true)) + ","
                + phaseid + "," + userId + ")");
        this.dbm.insert(sb.toString());

    }

    /**
     * 保存阶段树负责人
     *
     * @param owner
     * @param phaseid
     * @param modifyperson
     * @throws Exception
     */
    public void getphasetreeOwner(String owner, long phaseid, String modifyperson)
            throws Exception {

        // Replaces every owner row of the phase. The old rows are deleted first, so an empty owner
        // string simply leaves the phase with no owners.
        this.dbm.delete("delete from  pj_phase_access where  id=" + phaseid);
        if (owner.length() > 0) {
            // Each comma-separated entry becomes one insert, so "5,9" produces rows for users 5
            // and 9.
            String[] str = owner.split(",");
            for (int i = 0; i < str.length; i++) {

                addphasetreeaccessdata(phaseid, str[i], modifyperson);
            }
        }

    }
}
