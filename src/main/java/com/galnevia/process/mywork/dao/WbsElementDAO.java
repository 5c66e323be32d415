/*
 * Reads and writes task records (tk_baseinfo with wbs_field) and contract records
 * (fin_cbs_baseInfo with contract_field) by building SQL text and running it through a DBManager,
 * and turns query rows into lists of WorkitemFormField cells for list, tree and Excel views. The
 * list methods build one select, fetch a page with executeQueryVector4, count the whole result,
 * and hand the rows to one of the reConfigData variants. Those variants match each row key against
 * the view's fields and turn codes, minutes and timestamps into display text. State is kept
 * between calls on the same instance: setPageTotal stores row and page totals, and the contract
 * list methods store signed money totals in allsum and actualsum. The assignee, predecessor and
 * user-task lookups fill HashMaps lazily and record in pjvec, linkpjvec and pjtaskvec which
 * projects are already loaded, so the getters only reflect the last call made on the same object.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.document.DocTask;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 保存数据用的类
 * 
 */
public class WbsElementDAO
{

    /**
     * Receives the two INSERT statements that addContract builds on each call. Within this class
     * the list is only appended to. updateWBE declares a local list with the same name, which
     * hides this field inside that method.
     */
    private List sqlBatch = new ArrayList();

    private ILogger log = LoggerManager.getInstance().create(WbsElementDAO.class.getName());

    /**
     * Connection helper passed to the constructor and used by most instance methods. Several
     * public methods take their own DBManager argument and query through that one instead, so the
     * two need not be the same object.
     */
    private DBManager dbm;

    /**
     * Signed sum of contract amounts for the rows fetched by the last getContractViewListData or
     * getContractViewListDataForRelation call. Rows whose contract type id is "0" add to it and
     * all others subtract.
     */
    private double allsum = 0;

    /**
     * Signed sum of actual fees, built alongside allsum with the same rule: type "0" adds and any
     * other type subtracts. The local variable of the same name in the list methods hides this
     * field until the final assignment.
     */
    private double actualsum = 0;
    /**
     * Page count from the most recent setPageTotal call. It stays 0 until a list method has run.
     */
    private int pageTotal;

    /**
     * Total row count from the most recent setPageTotal call, read back through getRowTotal.
     */
    private int rowTotla;

    /**
     * Maps a "userid_projectid" key to a comma-joined list of task ids. getTask creates the map on
     * first use, and both getUserProjectTask loaders write into it without a null check, so the
     * map must exist before they run.
     */
    private HashMap userpjtask = null;

    /**
     * Maps a task id, stored as a String, to the comma-joined user ids of its assignees. Filled by
     * the getTaskRes loaders.
     */
    private HashMap taskres = null;

    /**
     * Maps a task id String to the comma-joined user names of its assignees. The names appear in
     * the same order as the ids in taskres, which is sorted by username.
     */
    private HashMap taskresname = null;

    /**
     * Maps a task id String to the comma-joined predecessor ids that getTaskLink reads from
     * tk_taskrelation for that task.
     */
    private HashMap tasklink = null;

    /**
     * Project ids whose assignees are already loaded into taskres and taskresname. With it,
     * getResid(int,String) and getResname(int,String) query each project only once per DAO
     * instance.
     */
    private Vector<Integer> pjvec = new Vector<Integer>();

    /**
     * Project ids, kept as Strings, whose user-task lists are already loaded into userpjtask by
     * getTask.
     */
    private Vector<String> pjtaskvec = new Vector<String>();

    /**
     * Project ids whose predecessor links are already loaded into tasklink by getTasklinkid.
     */
    private Vector<Integer> linkpjvec = new Vector<Integer>();

    public double getAllsum()
    {
        return allsum;
    }

    public double getActualsum()
    {
        return actualsum;
    }

    public WbsElementDAO(DBManager dbm)
    {
        this.dbm = dbm;
    }

    public int getPageTotal()
    {
        return pageTotal;
    }

    public int getRowTotal()
    {
        return rowTotla;
    }

    /**
     * Stores the row total and derives the page count by rounding up. pageSize must not be 0,
     * because integer % and / by zero throw ArithmeticException.
     */
    private void setPageTotal(int rowTotla, int pageSize)
    {
        this.rowTotla = rowTotla;
        // Worked case: 25 rows with a divisor of 10 leave a remainder of 5, so 25/10 + 1 = 3
        // pages. 20 rows divide evenly and give exactly 2 pages.
        if (rowTotla % pageSize == 0)
        {
            this.pageTotal = rowTotla / pageSize;
        }
        else
        {
            this.pageTotal = rowTotla / pageSize + 1;
        }
    }

    /**
     * 得到关系的关联属性的名字
     * 
     * @param relationId
     *            关系id
     * @return 关系关联属性的名字
     */
    public String getRalationPropertyName(String relationId, DBManager dbm)
            throws Exception
    {
        // Reads rpropname of one entity relation through the DBManager argument, not the instance
        // one. relationId is appended to the SQL unquoted, so it must be numeric text.
        String name = "";
        StringBuffer sql = new StringBuffer();
        sql.append("select a.rpropname from entity_rel_entityrelation a ")
                .append("where a.relationid=").append(relationId);
        try
        {
            name = dbm.executeQueryString(sql.toString());
            // A null result is turned into "", so callers can concatenate the name without a null
            // check.
            if (name == null)
            {
                name = "";
            }
            return name;
        }
        catch (Exception e)
        {
            // Errors are printed, logged and rethrown wrapped in a new Exception, so the original
            // failure becomes its cause.
            e.printStackTrace();
            log.error("getRalationPropertyName() [message]:" + e);
            throw new Exception(e);
        }
    }

    /**
     * 功能：获得某一项目下所挂合同集
     * 
     * @param dbm
     * @param projectid
     * @return 一个字符串
     * @throws Exception
     */
    public String getContractidsForProject(DBManager dbm, String projectid)
            throws Exception
    {
        // Builds a ready-made SQL IN list of the contract ids that fin_cbs_wbs_relation links to
        // the project. Callers place the returned text directly after an IN keyword.
        String sql = "select contractid from fin_cbs_wbs_relation where projectid="
                + projectid;
        StringBuffer contractsBf = new StringBuffer();
        // Seeding with -1 keeps the parentheses from ever being empty. Contracts 5 and 7 give
        // "(-1,5,7)", and a project with no contracts gives "(-1)".
        contractsBf.append("(-1");
        try
        {
            Vector userRows = dbm.executeQueryVector3(sql);
            if ((userRows != null) && (userRows.size() != 0))
            {
                for (int i = 0; i < userRows.size(); i++)
                {
                    Hashtable hash = (Hashtable) userRows.get(i);
                    // DBManager returns column keys in upper case, which is why this and every
                    // other lookup in the class upper-cases the column name first.
                    contractsBf.append(",").append(
                            hash.get("contractid".toUpperCase()).toString());
                }
            }
            contractsBf.append(")");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("getContractidsForProject() [message]:" + e);
            throw new Exception(e);
        }
        return contractsBf.toString();
    }

    /**
     * 功能：获得某一事务单信息
     * 
     * @param entityId
     * @param objectid
     * @param relationId
     * @return HashMap
     * @throws Exception
     */
    public HashMap getSimpobjInfo(String entityId, String objectid,
            String relationId, DBManager dbm) throws Exception
    {
        // Runs two lookups: the object's name from the table EntityUtils.getTableName returns for
        // entityId, and the relation's rpropname. The result map always holds the keys simpobjID,
        // simpobjName and propertyName.
        HashMap objectinfo = new HashMap();
        try
        {
            StringBuffer sqlobject = new StringBuffer();
            StringBuffer sqlproperName = new StringBuffer();
            sqlobject.append("select name from ");
            sqlobject.append(EntityUtils.getTableName(Integer
                    .parseInt(entityId)));
            sqlobject.append(" where id = ");
            sqlobject.append(objectid);
            sqlproperName
                    .append("select rpropname from entity_rel_entityrelation where relationid = ");
            sqlproperName.append(relationId);
            String objectname = dbm.executeQueryString(sqlobject.toString());
            String propery = dbm.executeQueryString(sqlproperName.toString());

            // An empty or missing object name blanks all three entries, including propertyName
            // even when the relation itself exists.
            if ((objectname != null) && (objectname.trim().length() != 0))
            {
                objectinfo.put("simpobjID", objectid);
                objectinfo.put("simpobjName", objectname);
                objectinfo.put("propertyName", propery);
            }
            else
            {
                objectinfo.put("simpobjID", "");
                objectinfo.put("simpobjName", "");
                objectinfo.put("propertyName", "");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.equals(e);
            throw new Exception(e);
        }
        return objectinfo;
    }

    /**
     * 功能：获得某一实体的状态列表
     * 
     * @param dbm
     * @param entityId
     * @return 一个List
     * @throws Exception
     */
    public List getWbsElementstatusList(DBManager dbm, int entityId)
            throws Exception
    {
        // Statuses belong to the WBS object id that EntityUtils.getWBSObject maps the entity to,
        // and only rows with delflag=0 are read.
        StringBuffer sql = new StringBuffer();

        sql.append("select statid,statname from workprocess_stat where objectid=")
                .append(
                        EntityUtils.getWBSObject(entityId))
                .append(" and delflag=0");

        try
        {
            List vec = dbm.executeQueryVector3(sql.toString());
            // A null result becomes an empty list, so getStatusMap and other callers can loop
            // without a check.
            if (vec == null)
            {
                vec = new ArrayList();
            }
            return vec;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 功能：获得某一实体的状态列表
     * 
     * @param dbm
     * @param entityId
     * @return 一个HashMap
     * @throws Exception
     */
    public HashMap getStatusMap(DBManager dbm, int entityId) throws Exception
    {
        // Turns the status rows into a statid-to-statname map. If a statid appears twice, the
        // later row overwrites the earlier name.
        List dataList = getWbsElementstatusList(dbm, entityId);
        HashMap tempMap = new HashMap();
        for (int i = 0; i < dataList.size(); i++)
        {
            Hashtable tempHas = (Hashtable) dataList.get(i);

            tempMap.put(tempHas.get("statid".toUpperCase()), tempHas
                    .get("statname".toUpperCase()));
        }
        return tempMap;
    }

    /**
     * 功能：获得某一实体的分类列表
     * 
     * @param dbm
     * @param entityId
     * @return 一个HashMap
     * @throws Exception
     */
    public HashMap getSortsMap(DBManager dbm, int entityId) throws Exception
    {

        // Turns the class rows into a classid-to-classname map. The defaultstatid column that the
        // list query also returns is dropped here.
        List dataList = this.getWbsElementsortidList(dbm, entityId);
        HashMap tempMap = new HashMap();
        for (int i = 0; i < dataList.size(); i++)
        {
            Hashtable tempHas = (Hashtable) dataList.get(i);
            tempMap.put(tempHas.get("classid".toUpperCase()), tempHas
                    .get("classname".toUpperCase()));
        }
        return tempMap;
    }

    /**
     * 判断字段是否存在于指定历史版本的新表单中
     * 
     * @param entityId
     *            实体id
     * @param fldname
     *            字段名
     * @param hisver
     *            历史版本
     * @return 存在时为true
     */
    public boolean getFormType(int entityId, String fldname, long hisver)
            throws Exception
    {
        // Counts FORM_FIELD_HIS rows for the entity's WBS object whose name is 'newform' and whose
        // fldname and hisver match. hisver is compared as a quoted string, and any count above
        // zero means the field exists in that version.
        int count = 0;
        StringBuffer sql = new StringBuffer();
        try
        {
            count = dbm
                    .executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "
                            + EntityUtils.getWBSObject(entityId)
                            + " and name ='newform' and fldname = '"
                            + fldname
                            + "' and hisver = '" + hisver + "'");

            return ((count == 0) ? false : true);

        }
        catch (Exception e)
        {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 刪除合同信息，同时删除自定义表、系统表和权限表中的数据
     * 
     * @param modifyperson
     *            修改人
     * @param contracts
     *            合同ID列表
     */
    public void delContract(String modifyperson, List contracts)
            throws Exception
    {
        // Collects four statements per contract and runs them all in one executeBatch after the
        // loop. No delete is issued until every contract's sequence key has been read and its
        // statements built.
        List dellist = new ArrayList();
        try
        {

            for (int i = 0; i < contracts.size(); i++)
            {
                String contractID = contracts.get(i).toString();
                // The sequence key has to be read now, before execution, because the delete queued
                // below removes the row it is read from.
                String sequenceKey = dbm
                        .executeQueryString("select sequenceKey from fin_cbs_baseInfo where contractID="
                                + contractID);
                SequenceKeyTools sot = new SequenceKeyTools();

                String sysSql = "delete from fin_cbs_baseInfo where contractID="
                        + contractID;
                String cusSql = "delete from contract_field where itemid = "
                        + contractID;
                String accessSql = "delete from fin_contractaccess where contractid = "
                        + contractID;
                dellist.add(sysSql);
                dellist.add(cusSql);
                dellist.add(accessSql);
                // SequenceKeyTools.updateSequenceKey returns a statement built from the old key.
                // It is queued after the three deletes of the same contract, so within the batch
                // it runs after them.
                String updateSequenceKeySql = sot.updateSequenceKey(dbm,
                        sequenceKey, "fin_cbs_baseInfo");
                dellist.add(updateSequenceKeySql);
            }
            dbm.executeBatch(dellist);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 生成新增合同的语句，包括系统表和自定义表中的数据
     * 
     * @param vo
     *            WorkItemFormVO
     * @param modifyperson
     *            修改人
     * @param parentcontractid
     *            父合同ID
     * @return 新合同ID
     */
    public int addContract(WorkItemFormVO vo, int modifyperson,
            String parentcontractid) throws Exception
    {
        // Builds, but does not execute, the two INSERT statements for a new contract. Fields with
        // systype 1 go to tk_baseinfo and the rest go to contract_field, keyed by itemid. Both
        // statements are appended to the sqlBatch field, and the new id is returned.
        long contractid = 0L;
        try
        {
            WorkitemConfiguration wic = new WorkitemConfiguration();
            wic.getWorkitem(vo.getEntityID());
            StringBuffer fields = new StringBuffer();
            StringBuffer sysFields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            StringBuffer sysValues = new StringBuffer();
            Date modifydate = new Date();

            List conlist = vo.getFieldList();
            // UIDGenerator supplies the new id under its "taskid" key, and newSequenceKey places
            // the contract under parentcontractid. Both are computed before the field loop because
            // the templates below need them.
            UIDGenerator uid = new UIDGenerator();
            // 生成新合同ID
            contractid = uid.getNewID(dbm, "taskid");
            // 计算sequenceKey
            String sequenceKey = newSequenceKey(dbm, parentcontractid);

            WorkItemFieldVO wifv;
            for (int i = 0; i < conlist.size(); i++)
            {
                wifv = (WorkItemFieldVO) conlist.get(i);
                // Every field adds a ", name" entry and a ", value" entry. Both lists therefore
                // start with a comma, which fits directly after the fixed columns in the
                // templates.
                if (wifv.getSystype() == 1)
                {
                    sysFields.append(",");
                    sysFields.append(wifv.getName());
                    sysValues.append(",");
                    // A non-empty date field (data type 8) becomes an Oracle to_date call with a
                    // 24-hour pattern instead of a quoted literal. An empty date falls through and
                    // is stored as the quoted empty string.
                    if (wifv.getDataType() == 8 && !wifv.getValue().equals(""))
                    {
                        sysValues
                                .append("to_date('" + wifv.getValue()
                                        + "','yyyy-MM-dd HH24:mi:ss')");
                    }
                    else if ("sumfee".equals(wifv.getName())
                            || "origialcapital".equals(wifv.getName()))
                    {
                        // Money fields have their thousands separators removed, so "1,234.50" is
                        // written as '1234.50'. Every quoted value also doubles its single quotes,
                        // so a'b is written as 'a''b'.
                        sysValues.append("'value'".replace("value", wifv
                                .getValue().replaceAll(",", "").replace("'", "''")));
                    }
                    else
                    {
                        sysValues.append("'value'".replace("value", wifv
                                .getValue().replace("'", "''")));
                    }
                }
                else
                {
                    fields.append(",");
                    fields.append(wifv.getName());
                    values.append(",");
                    if (wifv.getDataType() == 8 && !wifv.getValue().equals(""))
                    {
                        // Custom-table date fields are converted with DateUtil.convertDate rather
                        // than the inline to_date used for system-table fields.
                        values.append(DateUtil.convertDate(wifv.getValue()));
                    }
                    else
                    {
                        values.append("'value'".replace("value", wifv
                                .getValue().replace("'", "''")));
                    }
                }
            }
            // 拼装插入语句
            // 新增合同主表信息
            String sysSql = "INSERT INTO tk_baseinfo (contractid,modifyperson,modifydate,sequencekey,parentcontractid,contractcode [fieldName]) VALUES ([contractid],[modifyperson],[modifydate],[sequencekey],[parentcontractid],[contractcode] [values])";
            // The placeholders are filled one at a time with String.replace. [fieldName] and
            // [values] are filled last with the comma-led lists built above, which continue the
            // fixed column and value lists.
            sysSql = sysSql.replace("[contractid]", String.valueOf(contractid));
            sysSql = sysSql.replace("[modifyperson]", String
                    .valueOf(modifyperson));
            sysSql = sysSql.replace("[modifydate]", DateUtil
                    .convertDate(modifydate));
            sysSql = sysSql.replace("[sequencekey]", sequenceKey);
            sysSql = sysSql.replace("[parentcontractid]", parentcontractid);
            // 生成合同编号
            String contractcode = CodeUtils.newCode(dbm, vo.getEntityID(),
                    contractid, vo);
            // CodeUtils.newCode derives the contract code from the entity id, the new contract id
            // and the submitted form. The code is then wrapped in single quotes as a literal.
            sysSql = sysSql.replace("[contractcode]", "'" + contractcode + "'");
            sysSql = sysSql.replace("[fieldName]", sysFields.toString());
            sysSql = sysSql.replace("[values]", sysValues.toString());

            // 新增合同副表信息
            String cusSql = "INSERT INTO contract_field (itemid [fieldName]) VALUES ([id] [values])";
            // The custom row takes the same new id as its itemid, which links the two tables the
            // way the left joins elsewhere in this class expect.
            cusSql = cusSql.replace("[id]", String.valueOf(contractid));
            cusSql = cusSql.replace("[fieldName]", fields.toString());
            cusSql = cusSql.replace("[values]", values.toString());

            // Only queued: both statements stay in the sqlBatch field when the method returns, and
            // nothing is sent to the database here.
            sqlBatch.add(sysSql);
            sqlBatch.add(cusSql);
            log.info("添加合同系统信息[sql]：" + sysSql);
            log.info("添加合同自定义信息[sql]：" + cusSql);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        // The id is a long from UIDGenerator. The cast to int keeps only the low 32 bits, so an id
        // above Integer.MAX_VALUE would come back changed.
        return (int) contractid;
    }

    public String getTaskNameByID(int id) throws Exception
    {
        // Looks up a task's name by id. The result is returned exactly as executeQueryString gives
        // it, without turning null into an empty string.
        String sql = "select taskname from tk_baseinfo where taskid = " + id;
        return dbm.executeQueryString(sql);
    }

    /* 修改用wbe信息 */
    public void updateWBE(WorkItemFormVO vo, String modifyperson,
            String entityId, String currstepdefid)
            throws Exception
    {
        // Local list that hides the sqlBatch field. Every statement this update needs is collected
        // here and executed together near the end.
        List sqlBatch = new ArrayList();
        // Collects the rich-text (data type 30) contents that UeditorUtil.getRichTextMap prepares.
        // updateClob4Oracle writes them only after the batch, so any wbs_field row the batch
        // creates exists by then.
        HashMap richTextMap = new HashMap();
        // Column names and value placeholders for rich-text fields. They are used only when the
        // wbs_field row has to be created by the fallback INSERT.
        String fieldNames = "";
        String values = "";
        try
        {
            StringBuffer fields = new StringBuffer();
            StringBuffer sysFields = new StringBuffer();
            List conlist = vo.getFieldList();
            // Template for one "column = 'value'" assignment. For dates and rich text the quotes
            // around [fieldValue] are replaced together with it, so the SQL function in their
            // place is not wrapped in quotes.
            String updatefield = "[fieldName] = '[fieldValue]'";
            Date modifydate = new Date();

            WorkItemFieldVO wifv;
            DocTask doct = new DocTask(dbm);
            for (int i = 0; i < conlist.size(); i++)
            {
                wifv = (WorkItemFieldVO) conlist.get(i);
                if (wifv.getSystype() == 1)
                {
                    // A comma goes before every assignment except the first, so the collected
                    // entries join into one SET clause.
                    if (!sysFields.toString().equals(""))
                    {
                        sysFields.append(",");
                    }
                    // Same date handling as addContract: a non-empty type-8 value becomes to_date
                    // with a 24-hour pattern. An empty date falls through to the quoted branch and
                    // is written as ''.
                    if (wifv.getDataType() == 8 && !wifv.getValue().equals(""))
                    {
                        sysFields
                                .append(updatefield
                                        .replace("[fieldName]", wifv.getName())
                                        .replace(
                                                "'[fieldValue]'",
                                                "to_date('" + wifv.getValue()
                                                        + "','yyyy-MM-dd HH24:mi:ss')"));
                    }
                    else
                    {
                        sysFields.append(updatefield.replace("[fieldName]",
                                wifv.getName()).replace("[fieldValue]",
                                wifv.getValue().replace("'", "''")));
                    }
                }
                else
                {
                    if (!fields.toString().equals(""))
                    {
                        fields.append(",");
                    }
                    if (wifv.getDataType() == 8 && !wifv.getValue().equals(""))
                    {
                        fields
                                .append(updatefield
                                        .replace("[fieldName]", wifv.getName())
                                        .replace(
                                                "'[fieldValue]'",
                                                "to_date('" + wifv.getValue()
                                                        + "','yyyy-MM-dd HH24:mi:ss')"));
                    }
                    else if (wifv.getDataType() == 30)
                    {
                        // For rich-text fields, both the SET clause and the fallback INSERT get
                        // the function that UeditorUtil.getInsertFun returns for the configured
                        // jdbc.dbtype. The text itself travels separately in richTextMap, keyed by
                        // table, column and the itemid condition.
                        fieldNames += "," + wifv.getName();
                        values += ","
                                + UeditorUtil.getInsertFun(Environment
                                        .getInstance().getParameter(
                                                "jdbc.dbtype").getValue());

                        UeditorUtil.getRichTextMap(EntityUtils
                                .getTableFieldName(vo.getEntityID()), wifv
                                .getName(), " where itemid = "
                                + vo.getWorkItemID(), wifv.getValue(),
                                richTextMap);
                        fields
                                .append(updatefield
                                        .replace("[fieldName]", wifv.getName())
                                        .replace(
                                                "'[fieldValue]'",
                                                UeditorUtil
                                                        .getInsertFun(Environment
                                                                .getInstance()
                                                                .getParameter(
                                                                        "jdbc.dbtype")
                                                                .getValue())));
                    }
                    else
                    {
                        // Plain values are quoted with their single quotes doubled, matching the
                        // escaping used in addContract.
                        fields.append(updatefield.replace("[fieldName]",
                                wifv.getName()).replace("[fieldValue]",
                                wifv.getValue().replace("'", "''")));
                    }
                }
                // DocTask.addn1 may return extra statements tied to the current step definition
                // and to this field's name and value. It runs for every field, system or custom,
                // and a null result adds nothing.
                List documentRelationSql = doct.addn1(currstepdefid,
                        wifv.getName(), wifv.getValue());
                if (documentRelationSql != null)
                {
                    sqlBatch.addAll(documentRelationSql);
                }

            }
            // tk_baseinfo is updated only when at least one system field was submitted.
            // modifyperson and modifydate are set in the same statement, and taskid is compared as
            // a quoted value.
            String sysSql = "UPDATE tk_baseinfo SET modifyperson = [modifyperson],modifydate = [modifydate], [values] WHERE taskid = '[idValue]'";
            if (!sysFields.toString().equals(""))
            {
                sysSql = sysSql.replace("[values]", sysFields.toString());
                sysSql = sysSql
                        .replace("[idValue]", String.valueOf(vo
                                .getWorkItemID()));
                sysSql = sysSql.replace("[modifyperson]", String
                        .valueOf(modifyperson));
                sysSql = sysSql.replace("[modifydate]", DateUtil
                        .convertDate(modifydate));
                sqlBatch.add(sysSql);

                log.info("更新信息[sql]：" + sysSql);
            }

            // getFiledTable returns wbs_field whatever the entity id, so the custom values of
            // every entity are written to that table here.
            String tableName = getFiledTable(Integer.parseInt(entityId));
            String fsql = "select count(*) from " + tableName
                    + " where itemid = " + String.valueOf(vo.getWorkItemID());
            // Counts existing custom rows for this item, so that an INSERT of the bare itemid,
            // plus any rich-text placeholders, can be queued when none exists. Without that row
            // the UPDATE would match nothing.
            int count = dbm.executeQueryInt(fsql);

            String insertsql = "insert into " + tableName
                    + " (itemid" + fieldNames + ") values ('"
                    + String.valueOf(vo.getWorkItemID()) + "'" + values + ")";

            String cusSql = "UPDATE " + tableName + " SET [values] WHERE itemid = '[idValue]'";
            // Custom values are written only when at least one custom field was submitted;
            // otherwise no wbs_field row is inserted either. Order matters: the INSERT is queued
            // before the UPDATE so the UPDATE finds the row.
            if (!fields.toString().equals(""))
            {
                cusSql = cusSql.replace("[values]", fields.toString());
                cusSql = cusSql
                        .replace("[idValue]", String.valueOf(vo
                                .getWorkItemID()));
                if (count == 0)
                {
                    sqlBatch.add(insertsql);
                }
                sqlBatch.add(cusSql);
                log.info("更新任务信息[sql]：" + cusSql);
            }

            // All statements run in one executeBatch. The rich-text CLOB contents are written
            // afterwards, once the rows exist.
            dbm.executeBatch(sqlBatch);
            dbm.updateClob4Oracle(richTextMap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * Derives a child's sequence key as the parent's key plus a four-digit counter. The method
     * reads the highest key among the siblings under parentcontractid and increments its last four
     * digits.
     */
    private String newSequenceKey(DBManager dbm, String parentcontractid)
            throws Exception
    {
        StringBuffer sql = new StringBuffer();
        Iterator it = null;
        String skey = "";

        sql
                .append("select max(sequenceKey) sequenceKey  from fin_cbs_baseInfo");
        sql.append(" where parentContractID=").append(parentcontractid);
        sql.append(" order by sequenceKey desc");

        try
        {
            // max() returns a single row, so only its first entry is read. That key is used only
            // when it is longer than three characters.
            it = dbm.executeQueryVector3(sql.toString()).iterator();

            if (it.hasNext())
            {
                Hashtable hash = (Hashtable) it.next();
                skey = hash.get("sequenceKey".toUpperCase()).toString();
                int len = skey.length();
                // Worked case: the highest sibling key is "10000003". Its last four digits give 3,
                // which becomes 4 and is padded back to "0004", so the result is "10000004".
                if (len > 3)
                {
                    int x = Integer.parseInt(skey.substring(len - 4));
                    x = x + 1;
                    // The branches pad the counter back to four digits: 4 gives "0004", 57 gives
                    // "0057" and 312 gives "0312".
                    if (x < 10)
                    {
                        skey = skey.substring(0, len - 4) + "000" + x;
                    }
                    else if ((x < 100) && (x >= 10))
                    {
                        skey = skey.substring(0, len - 4) + "00" + x;
                    }
                    else if ((x < 1000) && (x >= 100))
                    {
                        skey = skey.substring(0, len - 4) + "0" + x;
                    }
                    else
                    {
                        // At 1000 or more the number is appended as is. From 10000 upward it has
                        // five digits, for example prefix + "10000", so the key becomes one
                        // character longer.
                        skey = skey.substring(0, len - 4) + x;
                    }
                }
            }
            // 如果没有sequenceKey,则取父合同的sequenceKey＋0001
            if (skey.equals(""))
            {
                // When no usable sibling key exists, the first child takes its parent's key plus
                // "0001". If the parent has no key either, the result is "1000".
                sql = new StringBuffer();
                sql
                        .append("select sequenceKey from fin_cbs_baseInfo where contractID=");
                sql.append(parentcontractid);
                String tmp = dbm.executeQueryString(sql.toString());
                if ((tmp == null) || tmp.equals(""))
                {
                    skey = "1000";
                }
                else
                {
                    skey = tmp + "0001";
                }
            }

        }
        catch (SQLException e)
        {
            log.error("newSequenceKey() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql.toString());
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("newSequenceKey() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql.toString());
            throw new Exception(e.getMessage());
        }
        return String.valueOf(skey);
    }

    /**
     * 功能：增加合同的角色到合同用户关系表
     * 
     * @param dbm
     * @param roles
     *            RoleAccessVO类型的角色列表
     * @param contractid
     * @throws Exception
     */

    public void addContractRole(DBManager dbm, List roles, String contractid)
            throws Exception
    {

        // Inserts one fin_contractAccess row per RoleAccessVO, with accessType 1 and the
        // database's sysdate. It uses the DBManager argument, and each row goes through its own
        // dbm.insert call, so rows inserted before a failure are not removed by this method.
        try
        {
            for (int i = 0; i < roles.size(); i++)
            {
                RoleAccessVO rav = (RoleAccessVO) roles.get(i);
                StringBuffer insertSql = new StringBuffer();
                insertSql
                        .append("insert into fin_contractAccess (contractID,roleID,accessType,ModifyPerson,modifyDate,userID) ");
                insertSql.append("values(" + contractid);
                insertSql.append("," + rav.getRoleID());
                insertSql.append(",1");
                insertSql.append("," + rav.getModifyPerson());
                insertSql.append(",sysdate");
                insertSql.append("," + rav.getUserID());
                insertSql.append(")");
                dbm.insert(insertSql.toString());
            }
        }
        catch (Exception e)
        {
            // The rethrown Exception carries only the original message, not the original exception
            // as its cause.
            log.error("addContractRole() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 功能：获得某一项目的项目成员
     * 
     * @param dbm
     * @param taskid
     * @return 一个HashMap类型的List
     * @throws Exception
     */
    public List getContractAccess(DBManager dbm, String taskid)
            throws Exception
    {
        // The taskid argument is matched against pj_projectaccess.projectid. Each row becomes a
        // map of roleid, userid and username strings, the last resolved by a subquery on
        // org_userinfo.
        List users = new ArrayList();

        String sql = "select a.*,(select username from org_userinfo where userid=a.userid)username from pj_projectaccess a where a.projectid="
                + taskid;
        try
        {
            Vector vec = dbm.executeQueryVector3(sql);
            // A null or empty result skips the loop and returns an empty list. toString is called
            // on every column, so each row must have all three values.
            if ((vec != null) && (vec.size() != 0))
            {
                for (int i = 0; i < vec.size(); i++)
                {
                    Hashtable tempHas = (Hashtable) vec.get(i);
                    HashMap usermap = new HashMap();
                    usermap.put("roleid", tempHas.get("roleid".toUpperCase())
                            .toString());
                    usermap.put("userid", tempHas.get("userid".toUpperCase())
                            .toString());
                    usermap.put("username", tempHas
                            .get("username".toUpperCase()).toString());

                    users.add(usermap);
                }
            }
            return users;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 功能：获得某一角色类型的角色列表
     * 
     * @param dbm
     * @param roleTypeID
     * @return 一个List
     * @throws Exception
     */
    public List getContractRoleList(DBManager dbm, int roleTypeID)
            throws Exception
    {
        // Lists the roles of one role type that are not named and not deleted, ordered by roleID.
        // Each becomes a RoleSummaryVO, so roleID and isMandatory must parse as ints.
        List contractRolesList = new ArrayList();
        StringBuffer sql = new StringBuffer();

        sql
                .append("select roleID,roleName,isMandatory from org_role where");
        sql.append(" roleTypeID=").append(roleTypeID);
        sql
                .append(" and namedRole=0 and delFlag=0 order by roleID");
        try
        {
            Vector vec = dbm.executeQueryVector3(sql.toString());
            Hashtable hash;
            RoleSummaryVO vo;
            Iterator it = vec.iterator();
            while (it.hasNext())
            {
                vo = new RoleSummaryVO();
                hash = (Hashtable) it.next();
                vo.setRoleID(Integer.parseInt(hash.get("roleID".toUpperCase())
                        .toString()));
                vo.setRoleName(hash.get("roleName".toUpperCase()).toString());
                vo.setMandatory(Integer.parseInt(hash.get(
                        "isMandatory".toUpperCase()).toString()));
                contractRolesList.add(vo);
            }
        }
        catch (SQLException e)
        {
            // SQL errors and other errors are handled the same way: the message and SQL text are
            // logged, and a plain Exception carrying the message is thrown.
            log.error("getDeptRoleList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql.toString());
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("getDeptRoleList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql.toString());
            throw new Exception(e.getMessage());
        }

        return contractRolesList;
    }

    /**
     * 功能：获得某一实体的分类列表
     * 
     * @param dbm
     * @param entityId
     * @return 一个List
     * @throws Exception
     */
    public List getWbsElementsortidList(DBManager dbm, int entityId)
            throws Exception
    {
        // Reads the classes defined for the entity's WBS object in workprocess, including each
        // class's defaultstatid. A null result is returned as an empty list.
        StringBuffer sql = new StringBuffer();

        sql.append("select classid,classname,defaultstatid from workprocess ")
                .append("where objectid=").append(
                        EntityUtils.getWBSObject(entityId))
                .append(" and delflag=0");

        try
        {
            List vec = dbm.executeQueryVector3(sql.toString());
            if (vec == null)
            {
                vec = new ArrayList();
            }
            return vec;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 功能：获得某一合同所有信息
     * 
     * @param entityId
     * @param contractid
     * @param workForm
     * @param entityFieldTypes
     * @param wbscode
     * @return 一个WorkitemForm
     * @throws Exception
     */
    public WorkitemForm getContractData(int entityId, int contractid,
            WorkitemForm workForm, Hashtable entityFieldTypes,
            String wbscode) throws Exception
    {
        // Fills every section's fields from one query on fin_cbs_baseinfo left-joined to
        // contract_field. The query is rebuilt and run once per section, and the same workForm
        // object is returned.
        try
        {
            List sections = workForm.getSections();
            List fields;
            WorkitemFormField field;
            WorkitemField wif;
            StringBuffer sql;

            for (int i = 0; i < sections.size(); i++)
            {
                fields = ((WorkitemFormSection) sections.get(i)).getFieldList();
                // 初始化workFlowForm
                for (int j = 0; j < fields.size(); j++)
                {
                    // Every field is reset first. Fields that match no column therefore end up
                    // with value "" and hidden value "0" rather than leftovers from an earlier
                    // load.
                    field = (WorkitemFormField) fields.get(j);
                    field.setValue("");
                    field.setHidvalue("0");
                }
                // These two lists are passed to EntityUtils.setEntityFieldValue: one names
                // modifyperson and departmentid, the other modifydate and subscribedate. They are
                // rebuilt for each section.
                ArrayList returnfieldvalue = new ArrayList(0);
                returnfieldvalue.add("modifyperson");
                returnfieldvalue.add("departmentid");
                List returndatevalue = new ArrayList(0);
                returndatevalue.add("modifydate");
                returndatevalue.add("subscribedate");

                sql = new StringBuffer();
                // contractid 0 marks a new contract. wbscode is parsed as the id of the contract
                // whose type, sort, parties and department are read, so it must be numeric.
                // Because contractid is reassigned here, any later section takes the full-column
                // branch with that parsed id.
                if (contractid == 0)
                {
                    // 新增合同，根据wbscode设置主合同信息
                    contractid = Integer.parseInt(wbscode);
                    sql
                            .append("select a.contracttypeid,a.contractsortid, a.a_part,a.b_part,a.departmentid, (select departmentname from dpt_department dd where dd.departmentid=a.departmentid)departmentid_name from fin_cbs_baseinfo a left join contract_field b on a.contractid = b.itemid where a.contractid=")
                            .append(contractid);
                }
                else
                {
                    sql
                            .append("select a.contractid,a.contractcode,a.taskid,a.projectid,a.contractname,a.contracttypeid,a.contractsortid, a.subscribedate,a.sumfee,a.description,a.remark,a.delflag,a.totalcurrent,a.parentcontractid, a.modifydate,a.modifyperson,a.a_part,a.b_part,a.origialcapital,a.currencyrate,a.departmentid,a.sequencekey, a.finstatus,a.enduser,a.area,a.calling,b.*,(select username from org_userinfo where userid=a.modifyperson)modifyperson_name,(select departmentname from dpt_department dd where dd.departmentid=a.departmentid)departmentid_name from fin_cbs_baseinfo a left join contract_field b on a.contractid = b.itemid where a.contractid=")
                            .append(contractid);
                }
                log.info("合同信息[sql]：" + sql.toString());

                // Each column key is compared with every field name in upper case.
                // entityFieldTypes must hold an entry for each matching field name, since its type
                // is read without a check.
                Vector rows = dbm.executeQueryVector3(sql.toString());
                for (Hashtable row : (Vector<Hashtable>) rows)
                {
                    Enumeration enumKey = row.keys();
                    while (enumKey.hasMoreElements())
                    {
                        String key = enumKey.nextElement().toString();
                        for (int k = 0; k < fields.size(); k++)
                        {
                            field = (WorkitemFormField) fields.get(k);
                            if (key.equals(field.getName().toUpperCase()))
                            {
                                wif = (WorkitemField) entityFieldTypes
                                        .get(field.getName());
                                EntityUtils.setEntityFieldValue(
                                        returndatevalue, entityId, field,
                                        returnfieldvalue, wif.getType(), row,
                                        key, dbm);
                            }
                        }
                    }
                }
            }

        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workForm;
    }

    /**
     * Lists the tasks related to instance instanceid through relation relationid, one page at a
     * time, and formats them with reConfigData or, when treeView is non-empty, with
     * reConfigData4TreeView. wherestr is appended as given, so it must start with a connector such
     * as " and ". The total row count is also stored through setPageTotal.
     */
    public List getElementsByRelation(String ownerID,
            WorkitemView view, Hashtable entityFieldTypes, int relationid,
            int entityid, int instanceid, int rows, int page, String wherestr,
            DBManager dbm,final boolean isSet,int tran, String filed, String sort, HashMap<String, Object> treeView)
            throws Exception
    {
        StringBuilder sql = new StringBuilder();
        EntityRelationManageDAO eDao = new EntityRelationManageDAO();
        EntityRelation er = null;
        // The relation is used without a null check, so relationid must name an existing relation.
        er = eDao.getSingleRelation(dbm, relationid);

        // 根据属性关联关系查询
        if (er.getRelationType() == 1)
        {
            // Relation type 1 is a property relation: the related tasks are those whose extra-view
            // column, named by the relation's rpropname, equals instanceid. The select also
            // computes cpflag as 1 only when completepercent is at least 1, scales completepercent
            // by 100, and returns flag1 to flag5 for getFlags. res, processors and flags are empty
            // placeholders that the formatting step fills per row.
            sql
                    .append("select tk.taskid,tk.taskname,'' as res,tk.mspwbsid,'' as processors,(case when tk.completepercent<1 then 0 else 1 end) cpflag,tk.projectid,(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.wbscode,tk.metatype,tk.metatype as metatypeflag,tk.metatype as metatype2,")
                    .append(
                            "tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,")
                    .append(
                            "tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,")
                    .append(
                            "tk.forecastworkload,tk.actualstartdate,tk.actualenddate,")
                    .append(
                            "tk.actualduration,tk.actualworkload,")
                    .append("tk.inchargepersonid ,(select u.username from org_userinfo u  where u.userid=tk.inchargepersonid)inchargepersonname,")
                    .append("(select statname from workprocess_stat where objectid=31 and delflag=0 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,")
                    .append("(select classname from workprocess where classid=tk.tasktypeid) tasktypeidname, tk.tasktypeid,")
                    .append("f.*,(select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1)schdindicator,")
                    .append("nvl(tk.taskstatus,0) as flag1,")
                    .append("(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname,")
                    .append("nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0) as flag2,")
                    .append("nvl((select count(fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,nvl(tk.workstat,0) as flag4,tk.option2 as flag5,'' as flags")
                    .append(" from tk_baseinfo tk left join ");
            // EntityFileSupporter.entityExtraView supplies the entity's extra columns as a
            // subquery. It is left-joined on itemid, so tasks without extra data still appear,
            // with empty f columns.
            EntityFileSupporter efs = new EntityFileSupporter(entityid);
            sql.append(
                    "(" + efs.entityExtraView())
                    .append(") f  on f.itemid=tk.taskid where   f.").append(
                            er.getRPropName()).append("=").append(
                            instanceid).append(wherestr);
        }
        else
        {
            sql
                    .append("select tk.taskid,tk.taskname,'' as res,tk.mspwbsid,'' as processors,(case when tk.completepercent<1 then 0 else 1 end) cpflag,tk.projectid,(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.wbscode,tk.metatype,tk.metatype as metatypeflag,tk.metatype as metatype2,")
                    .append(
                            "tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,")
                    .append(
                            "tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,")
                    .append(
                            "tk.forecastworkload,tk.actualstartdate,tk.actualenddate,")
                    .append(
                            "tk.actualduration,tk.actualworkload,")
                    .append("tk.inchargepersonid ,(select u.username from org_userinfo u  where u.userid=tk.inchargepersonid)inchargepersonname,")
                    .append("(select statname from workprocess_stat where objectid=31 and delflag=0 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,")
                    .append("(select classname from workprocess where classid=tk.tasktypeid) tasktypeidname,tk.tasktypeid,")
                    .append("f.*,(select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1)schdindicator,")
                    .append("nvl(tk.taskstatus,0) as flag1,")
                    .append("(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname,")
                    .append("nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0) as flag2,")
                    .append("nvl((select count(fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,nvl(tk.workstat,0) as flag4,tk.option2 as flag5,'' as flags")
                    .append(" from tk_baseinfo tk left join ");

            EntityFileSupporter efs1 = new EntityFileSupporter(entityid);
            sql.append(
                    "(" + efs1.entityExtraView())
                    .append(") f  on f.itemid=tk.taskid");

            // When both ends of the M:N relation are the same entity, the instance may sit on
            // either side, so both directions are matched and the instance itself is excluded.
            // Otherwise tran 1 treats the instance as the m side and lists r-side tasks, and any
            // other tran reverses this. Example: tran 1 with instance 50 gives
            // "ir.rInstanceId=tk.taskid and ir.relationID=R and ir.mInstanceId=50".
            if (EntityUtils.isSameEntityOfMNRel(dbm, relationid))
            {
                sql.append(",entity_rel_instanceRelation ir  where (ir.rInstanceId=tk.taskid or ir.mInstanceId=tk.taskid) and ir.relationID=")
                        .append(relationid).append(" and (ir.mInstanceId=")
                        .append(instanceid).append(" or ir.rInstanceId=")
                        .append(instanceid).append(")").append(wherestr).append(" and tk.taskid!=").append(instanceid);    
            }
            else
            {
                // tran为1时按正向关系查询
                sql.append(",entity_rel_instanceRelation ir  where ")
                        .append(
                                (tran == 1 ? "ir.rInstanceId="
                                        : "ir.mInstanceId="))
                        .append("tk.taskid and ir.relationID=").append(
                                relationid).append(" and ").append(
                                (tran == 1 ? "ir.mInstanceId="
                                        : "ir.rInstanceId=")).append(
                                instanceid).append(wherestr);
            }
        }

        String querySql = sql.toString();

        // filed names the ORDER BY column and sort its direction, both appended as given after
        // wherestr. An empty filed leaves the query unsorted.
        if (!filed.equals(""))
        {
            querySql = querySql + " order by " + filed + " " + sort;
        }

        Vector Rows = null;
        try
        {
            // executeQueryVector4 fetches one page using rows and page. The count then wraps the
            // same text, ORDER BY included, in select count(*).
            Rows = dbm.executeQueryVector4(querySql, rows, page);
            int pageCount = dbm.executeQueryInt("select count(*) from ("
                        + querySql + ")");
                setPageTotal(pageCount,
                        page);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + querySql);
            // A message containing the Chinese word for identifier is replaced by a prompt to
            // publish the entity's attributes. Any other error is rethrown unchanged after
            // logging.
            if (e.getMessage().indexOf("标识符") != -1)
            {
                throw new Exception("请确保相关实体属性已经发布！");
            }
            else
            {
                throw e;
            }
        }
        List dataList = null;
        // The entity's status and sort maps are built here and passed along to the formatting step
        // together with the rows.
        HashMap statusMap = getStatusMap(dbm, entityid);
        HashMap sortsMap = getSortsMap(dbm, entityid);


        // A non-empty treeView map selects the tree formatting. treeView must not be null, because
        // size() is called on it.
        if(treeView.size()>0) //判断是否是树视图
        {
            dataList = reConfigData4TreeView(dbm, ownerID, view,
                    entityFieldTypes, Rows, statusMap, sortsMap, entityid,treeView);
        }
        else
        {
            dataList = reConfigData(dbm, ownerID, view,
                    entityFieldTypes, Rows, statusMap, sortsMap, entityid, isSet);
        }
        return dataList;
    }




    /**
     * 
     * 生成树视图结果集
     * @param dbm
     * @param ownerID    用户ID
     * @param view   标准视图
     * @param rows   数据集
     * @param statusMap    状态
     * @param sortsMap    分类
     * @param entityType   实体ID
     * @param treeView     treeview信息
     */
    public List reConfigData4TreeView(DBManager dbm, String ownerID,
            WorkitemView view, Hashtable entityFieldTypes, List rows,
            HashMap statusMap, HashMap sortsMap, int entityType,HashMap<String,Object> treeView) throws Exception
    {
        // Turns each row into a list of WorkitemFormField cells. Rows are scanned key by key, so
        // the cell order follows Hashtable enumeration order, which Java leaves unspecified,
        // rather than the order of the view's fields.
        List dataList = new ArrayList();
        int entityId = view.getEntityid();//实体ID 
 
        // A missing or null treeViewID gives "". In that case the standard view's fields are used,
        // and treeviewrun stays null so no tree cells are added.
        String treeViewid = treeView.get("treeViewID")==null ? "":treeView.get("treeViewID").toString();
        List fields = null;
        TreeViewRunDAO treeviewrun = null;
        if(treeViewid.equals("")) //自定义视图
        {
            fields = view.getFieldList();
        }
        else //树视图
        {
            treeviewrun = new TreeViewRunDAO(dbm);
            // With a tree view id, the column definitions come from
            // TreeViewRunDAO.getEntityViewField for this entity instead of from the standard view.
            fields = treeviewrun.getEntityViewField(treeViewid,String.valueOf(entityId));  //获取实体树视图的字段
        }
         
        // These task date columns are shortened to dates even when their field type is not the
        // date type 8.
        List datefield = new ArrayList(0);
        datefield.add("planstartdate");
        datefield.add("planenddate");
        datefield.add("forecaststartdate");
        datefield.add("forecastenddate");
        datefield.add("actualstartdate");
        datefield.add("actualenddate");
        try
        {
            Enumeration enumKey;
            WorkitemFormField field, field2;
            WorkitemField wif;
            // One helper DAO per call, so its per-project assignee cache (pjvec and taskresname)
            // is shared by every row of this list.
            WbsElementDAO wbsele = new WbsElementDAO(dbm);
            for (Hashtable row : (List<Hashtable>) rows)
            {
                    enumKey = row.keys();
                    List listtd = new ArrayList();
                    while (enumKey.hasMoreElements())
                    {
                        String key = enumKey.nextElement().toString()
                                .toUpperCase();
                        // 以下为跟数据库字段无关的字段设定
                        for (int k = 0; k < fields.size(); k++)
                        {
                            field = (WorkitemFormField) fields.get(k);
                            // field1 takes the field's description as its name, while the checks
                            // below still compare field.getName(). Its value starts as the raw
                            // column text.
                            WorkitemFormField field1 = new WorkitemFormField();
                            //符合条件的字段进行转换
                            field1.setDisplayName(field.getDisplayName()); //显示名称
                            field1.setName(field.getDescription()); //描述，作为参数传给前台
                            
                            field1.setValue(row.get(key).toString());
                            field1.setWidth(field.getWidth());
                            
                            
                            // cpflag 1 shows the completed label and any other value the
                            // not-completed label. The break stops the field loop, so the key
                            // produces at most one cell.
                            if (key.equals("cpflag".toUpperCase())
                                    && field.getName().equals("cpflag"))
                            {
                                if (Integer.parseInt(row.get("cpflag".toUpperCase()).toString()) == 1)
                                {
                                    field1.setValue("完成");
                                }
                                else
                                {
                                    field1.setValue("未完成");
                                }
                                listtd.add(field1);
                                break;
                            }
                            else if (key.equals("inchargepersonid".toUpperCase())
                                    && field.getName().equals(
                                            "inchargepersonid"))
                            {
                                // The in-charge person column shows the name fetched by the
                                // subquery instead of the user id.
                                field1.setValue(row.get(
                                        "inchargepersonname".toUpperCase())
                                        .toString());
                                listtd.add(field1);
                                break;
                            }
                            else if (key.equals("metatype".toUpperCase())
                                    && field.getName().equals("metatype"))
                            {
                                String metatypeflag = row.get(
                                        "metatype".toUpperCase()).toString();
                                // metatype "0", "1" and "3" get the task, milestone and
                                // deliverable labels. Any other value, including "2", gets the
                                // summary-task label.
                                if (metatypeflag.equals("0"))
                                {
                                    metatypeflag = "任务";
                                }
                                else if (metatypeflag.equals("1"))
                                {
                                    metatypeflag = "里程碑";
                                }
                                else if (metatypeflag.equals("3"))
                                {
                                    metatypeflag = "交付物";
                                }
                                else
                                {
                                    metatypeflag = "摘要任务";
                                }
                                field1.setValue(metatypeflag);
                                listtd.add(field1);
                                break;
                            }
                            else
                            {
                                //***************附件项*******************//
                                if(field.getName().equals("accessories".toUpperCase()))
                                {
                                    // The string comparisons are case-sensitive, so only fields
                                    // named exactly ACCESSORIES or TASKID are skipped; the next
                                    // field is then tried.
                                    continue;
                                }
                                //***************日程ID*******************//
                                else if(field.getName().equals("taskid".toUpperCase()))
                                {
                                    continue;
                                } 
                                
                                // An ordinary field produces a cell only when its upper-cased name
                                // equals the column key. entityFieldTypes must contain that field
                                // name, since its type is read without a null check.
                                if (key.equals(field.getName().toUpperCase())) //获取对应的字段信息设置field2
                                {
                                    field2 = new WorkitemFormField();
                                    field2.setDisplayName(field1
                                            .getDisplayName());
                                    field2.setName(field1.getName());
                                    wif = (WorkitemField) entityFieldTypes
                                            .get(field.getName());
                                    WorkitemFieldType wft = wif.getType();
                                    // Date type 8, or one of the task date columns: a non-empty
                                    // value is cut to its date part by
                                    // DateUtil.converDateTimeStr2DateStr. An empty value leaves
                                    // the cell value unset.
                                    if (wft.getDatatype() == 8
                                            || datefield.contains(field
                                                    .getName()))
                                    {
                                        if (!row.get(key).toString().equals(""))
                                        {
                                            field2.setValue(DateUtil.converDateTimeStr2DateStr(row.get(key).toString()));
                                        }
                                    }
                                    else
                                    {
                                        if (key.equals("flags".toUpperCase()))
                                        {
                                            // The flags placeholder is replaced by the icon HTML
                                            // that getFlags builds from the row's flag columns,
                                            // one database query per row.
                                            field2.setValue(getFlags(row, dbm));
                                        }
                                        else if(key.equals("projectid".toUpperCase()))
                                        {
                                            // The project column shows the project name that the
                                            // select fetched, not the id.
                                            field2.setValue( row.get("PROJECTNAME").toString());
                                        }
                                        else if(key.equals("res".toUpperCase()))
                                        {
                                            // res shows assignee names from the helper's
                                            // per-project cache. The first row of each project
                                            // loads all of that project's assignments.
                                            field2.setValue(wbsele.getResname(Integer.parseInt(row.get("projectid"
                                                    .toUpperCase()).toString()),row
                                                    .get("TASKID").toString()));
                                        }
                                        else if(key.equals("processors".toUpperCase()))
                                        {
                                            
                                            // processors re-reads the task's projectid with one
                                            // query per row. getPreTask then lists the mspwbsid
                                            // values of its predecessors.
                                            String projectid4cl = dbm.executeQueryString("select projectid from tk_baseinfo where taskid="+row
                                                            .get("TASKID").toString());
                                            field2.setValue(getPreTask(projectid4cl, row
                                                            .get("TASKID").toString(), dbm));
                                        }
                                        else if(key.equals("taskstat".toUpperCase()))
                                        {
                                            field2.setValue(row.get("taskstatname".toUpperCase()).toString());
                                        }
                                        else if(key.equals("tasktypeid".toUpperCase()))
                                        {
                                            field2.setValue((row.get("tasktypeidname".toUpperCase())==null ? "" : (row.get("tasktypeidname".toUpperCase())).toString()));
                                        }
                                        else if(key.equals("actualworkload".toUpperCase()))
                                        {
                                            // Workloads are stored in minutes: 480 becomes 480/60
                                            // = 8 hours before NumberUtils.round.
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("actualduration".toUpperCase()))
                                        {
                                            // Durations are divided by the hours per day and by
                                            // 60: 960 minutes at 8 hours a day gives 960/8/60 = 2
                                            // days. getHoursofday is read again for every cell,
                                            // and a value of 0 makes the double division yield
                                            // Infinity.
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                        }
                                        else if(key.equals("forecastworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("forecastduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                        }
                                        else if(key.equals("planworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("planduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                       
                                        }
                                        else if(key.equals("completepercent".toUpperCase()))
                                        {
                                            // completepercent was already multiplied by 100 in the
                                            // select, so a stored 0.45 arrives as 45 and is shown
                                            // with a percent sign.
                                            field2.setValue(row.get("completepercent".toUpperCase()).toString() + "%");
                                        }
                                        else 
                                        {
                                            field2.setValue(row.get(key)
                                                    .toString());    
                                        }
                                                                        }
                                    field2.setWidth(field1.getWidth()); //设置宽度

                                    // Custom fields (systype 0) get one more pass through
                                    // EntityUtils.setEntityListFieldValue, which receives field2
                                    // both as the cell and as the field argument.
                                    if (wif.getSystype() == 0)
                                    {
                                        EntityUtils
                                                .setEntityListFieldValue(
                                                        wft, field2, dbm, row,
                                                        key, entityType, field2); 
                                    }

                                    field2.setName(field.getDescription());  //描述
                                    listtd.add(field2);
                                }
                            }
                        }// -------自定义页面字段循环
                        // Independent of the view, some keys always add an 80-wide cell: TASKID as
                        // taskid, METATYPEFLAG as TV_milestoneortask, TASKNAME, MSPWBSID, and
                        // PROJECTID as TV_projectID followed by a projectname cell.
                        if (key.equals("TASKID"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("记录ID");
                            field2.setName("taskid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("metatypeflag".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("metatypeflag");
                            field2.setName("TV_milestoneortask");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("TASKNAME"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("名称");
                            field2.setName("taskname");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("mspwbsid".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("ID");
                            field2.setName("mspwbsid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("projectid".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("项目ID");
                            field2.setName("TV_projectID");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);

                            field2 = new WorkitemFormField();
                            field2.setDisplayName("项目名称");
                            field2.setName("projectname");
                            field2.setValue(row.get("projectname".toUpperCase())
                                    .toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                    } // ---一行中的所有字段所有列信息
                    // 追加树视图内容
                    treeView.put("metatypeid", row.get("METATYPE").toString());
                    // treeView belongs to the caller. It receives this row's METATYPE under
                    // metatypeid just before addTreeViewField, and after the loop it holds the
                    // last row's value.
                    if (treeviewrun != null)
                    {
                        treeviewrun.addTreeViewField(row.get("TASKID").toString(), listtd,entityId,treeView);
                    }
                    dataList.add(listtd);
            }

        }
        catch (Exception e)
        {
            // Any exception ends the formatting. The stack trace is printed and the rows completed
            // so far are returned, so the caller sees no exception.
            e.printStackTrace();
        }
        return dataList;
    }


    
    /**
     * 
     * 生成EXCEL导出结果集
     * @param dbm
     * @param ownerID    用户ID
     * @param view   标准视图
     * @param entityFieldTypes    字段设置 
     * @param rows
     * @param page     分页
     * @param sort     排序字段
     * @param fild    排序方式
     * @param wherestr 自定义查询条件
     * @param dbm
     * @param isSet    是否不显示标识列
     * @param tran     关系方向
     */   
    public List getElementsByRelationForExcel(String ownerID,
            WorkitemView view, Hashtable entityFieldTypes, int relationid,
            int entityid, int instanceid, int rows, int page,  String sort, String fild, String wherestr,
            DBManager dbm,final boolean isSet,int tran)
            throws Exception
    {
        // Builds the same select as getElementsByRelation, minus the flag5 column, and always uses
        // the directional instance-relation join. Here sort is the ORDER BY column and fild its
        // direction.
        StringBuilder sql = new StringBuilder();
        EntityRelationManageDAO eDao = new EntityRelationManageDAO();
        EntityRelation er = null;
        er = eDao.getSingleRelation(dbm, relationid);

        // 根据属性关联关系查询
        if (er.getRelationType() == 1)
        {
            sql
                    .append("select tk.taskid,tk.taskname,'' as res,tk.mspwbsid,'' as processors,(case when tk.completepercent<1 then 0 else 1 end) cpflag,tk.projectid,(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.wbscode,tk.metatype,tk.metatype as metatypeflag,tk.metatype as metatype2,")
                    .append(
                            "tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,")
                    .append(
                            "tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,")
                    .append(
                            "tk.forecastworkload,tk.actualstartdate,tk.actualenddate,")
                    .append(
                            "tk.actualduration,tk.actualworkload,")
                    .append("tk.inchargepersonid ,(select u.username from org_userinfo u  where u.userid=tk.inchargepersonid)inchargepersonname,")
                    .append("(select statname from workprocess_stat where objectid=31 and delflag=0 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,")
                    .append("(select classname from workprocess where classid=tk.tasktypeid) tasktypeidname, tk.tasktypeid,")
                    .append("f.*,(select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1)schdindicator,")
                    .append("nvl(tk.taskstatus,0) as flag1,")
                    .append("(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname,")
                    .append("nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0) as flag2,")
                    .append("nvl((select count(fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,nvl(tk.workstat,0) as flag4,'' as flags")
                    .append(" from tk_baseinfo tk left join ");
            EntityFileSupporter efs = new EntityFileSupporter(entityid);
            sql.append(
                    "(" + efs.entityExtraView())
                    .append(") f  on f.itemid=tk.taskid where   f.").append(
                            er.getRPropName()).append("=").append(
                            instanceid).append(wherestr);
        }
        else
        {
            sql
                    .append("select tk.taskid,tk.taskname,'' as res,tk.mspwbsid,'' as processors,(case when tk.completepercent<1 then 0 else 1 end) cpflag,tk.projectid,(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.wbscode,tk.metatype,tk.metatype as metatypeflag,tk.metatype as metatype2,")
                    .append(
                            "tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,")
                    .append(
                            "tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,")
                    .append(
                            "tk.forecastworkload,tk.actualstartdate,tk.actualenddate,")
                    .append(
                            "tk.actualduration,tk.actualworkload,")
                    .append("tk.inchargepersonid ,(select u.username from org_userinfo u  where u.userid=tk.inchargepersonid)inchargepersonname,")
                    .append("(select statname from workprocess_stat where objectid=31 and delflag=0 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,")
                    .append("(select classname from workprocess where classid=tk.tasktypeid) tasktypeidname,tk.tasktypeid,")
                    .append("f.*,(select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1)schdindicator,")
                    .append("nvl(tk.taskstatus,0) as flag1,")
                    .append("(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname,")
                    .append("nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0) as flag2,")
                    .append("nvl((select count(fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,nvl(tk.workstat,0) as flag4,'' as flags")
                    .append(" from tk_baseinfo tk left join ");

            EntityFileSupporter efs1 = new EntityFileSupporter(entityid);
            sql.append(
                    "(" + efs1.entityExtraView())
                    .append(") f  on f.itemid=tk.taskid");
            // tran为1时按正向关系查询
            sql.append(",entity_rel_instanceRelation ir  where ")
                        .append(
                                (tran == 1 ? "ir.rInstanceId="
                                        : "ir.mInstanceId="))
                        .append("tk.taskid and ir.relationID=").append(
                                relationid).append(" and ").append(
                                (tran == 1 ? "ir.mInstanceId="
                                        : "ir.rInstanceId=")).append(
                                instanceid).append(wherestr);
        }

        // An empty sort leaves the query unordered. Otherwise the ORDER BY becomes part of both
        // the page query and the count query built below.
        if (!sort.equals(""))
        {
            sql.append((" order by " + sort + " " + fild));
        }
        String oldsql = sql.toString();

        Vector Rows = null;
        try
        {
            // One page is fetched with rows and page, then the count over the same text is stored
            // through setPageTotal.
            Rows = dbm.executeQueryVector4(sql.toString(), rows, page);
            int pageCount = dbm.executeQueryInt("select count(*) from ("
                    + oldsql + ")");
            setPageTotal(pageCount, page);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql.toString());
            if (e.getMessage().indexOf("标识符") != -1)
            {
                throw new Exception("请确保相关实体属性已经发布！");
            }
            else
            {
                throw e;
            }
        }
        List dataList = null;
        HashMap statusMap = this.getStatusMap(dbm, entityid);
        HashMap sortsMap = this.getSortsMap(dbm, entityid);
        // Formatting goes to reConfigDataForExcel, which labels project cells differently from the
        // on-screen list.
        dataList = reConfigDataForExcel(dbm, ownerID, view,
                entityFieldTypes, Rows, statusMap, sortsMap, entityid, isSet);
        return dataList;
    }

    /**
     * Static formatter for normal lists. Unlike the tree variant, cells are named by field name,
     * the flags column is dropped when isSet is true, and the fixed cells use plain names such as
     * metatypeflag and projectid.
     */
    public static List reConfigData(DBManager dbm, String ownerID,
            WorkitemView view, Hashtable entityFieldTypes, List rows,
            HashMap statusMap, HashMap sortsMap, int entityType,final boolean isSet)
    {
        List dataList = new ArrayList();

        List fields = view.getFieldList();

        List datefield = new ArrayList(0);
        datefield.add("planstartdate");
        datefield.add("planenddate");
        datefield.add("forecaststartdate");
        datefield.add("forecastenddate");
        datefield.add("actualstartdate");
        datefield.add("actualenddate");
        try
        {
            Enumeration enumKey;
            WorkitemFormField field, field2;
            WorkitemField wif;
            // A helper DAO is created because this method is static. Its assignee cache is shared
            // by every row of this call.
            WbsElementDAO wbsele = new WbsElementDAO(dbm);
            for (Hashtable row : (List<Hashtable>) rows)
            {
                    enumKey = row.keys();
                    List listtd = new ArrayList();
                    while (enumKey.hasMoreElements())
                    {
                        String key = enumKey.nextElement().toString()
                                .toUpperCase();
                        
                        // With isSet true the FLAGS column is skipped before any field matching,
                        // so neither a view cell nor the getFlags query is produced for it.
                        if(isSet && key.equalsIgnoreCase("flags"))
                        {
                            continue;
                        }
                        
                        // 以下为跟数据库字段无关的字段设定
                        for (int k = 0; k < fields.size(); k++)
                        {
                            field = (WorkitemFormField) fields.get(k);
                            WorkitemFormField field1 = new WorkitemFormField();
                            field1.setDisplayName(field.getDisplayName());
                            field1.setName(field.getName());
                            // The raw column text is the starting value. It is used as is only by
                            // the special cases below that do not overwrite it.
                            field1.setValue(row.get(key).toString());
                            field1.setWidth(field.getWidth());

                            // cpflag, inchargepersonid and metatype are handled as in the tree
                            // variant: a label or name replaces the code, and the break stops the
                            // field loop for that key.
                            if (key.equals("cpflag".toUpperCase())
                                    && field1.getName().equals("cpflag"))
                            {
                                if (Integer.parseInt(row.get("cpflag".toUpperCase()).toString()) == 1)
                                {
                                    field1.setValue("完成");
                                }
                                else
                                {
                                    field1.setValue("未完成");
                                }
                                listtd.add(field1);
                                break;
                            }
                            else if (key.equals("inchargepersonid".toUpperCase())
                                    && field1.getName().equals(
                                            "inchargepersonid"))
                            {
                                field1.setValue(row.get(
                                        "inchargepersonname".toUpperCase())
                                        .toString());
                                listtd.add(field1);
                                break;
                            }
                            else if (key.equals("metatype".toUpperCase())
                                    && field1.getName().equals("metatype"))
                            {
                                String metatypeflag = row.get(
                                        "metatype".toUpperCase()).toString();
                                if (metatypeflag.equals("0"))
                                {
                                    metatypeflag = "任务";
                                }
                                else if (metatypeflag.equals("1"))
                                {
                                    metatypeflag = "里程碑";
                                }
                                else if (metatypeflag.equals("3"))
                                {
                                    metatypeflag = "交付物";
                                }
                                else
                                {
                                    metatypeflag = "摘要任务";
                                }
                                field1.setValue(metatypeflag);
                                listtd.add(field1);
                                break;
                            }
                            else
                            {
                                //***************日程ID*******************//
                                if(field1.getName().equals("taskid".toUpperCase()))
                                {
                                    // Only a field named exactly TASKID is skipped. The taskid
                                    // cell is added separately below.
                                    continue;
                                } 
                                
                                // An ordinary view field produces a cell when its upper-cased name
                                // equals the key. Its type must be present in entityFieldTypes.
                                if (key.equals(field1.getName().toUpperCase()))
                                {
                                    field2 = new WorkitemFormField();
                                    field2.setDisplayName(field1
                                            .getDisplayName());
                                    field2.setName(field1.getName());
                                    wif = (WorkitemField) entityFieldTypes
                                            .get(field1.getName());
                                    WorkitemFieldType wft = wif.getType();
                                    // Date handling: a non-empty value is shortened to its date
                                    // part, and an empty one leaves the cell value unset.
                                    if (wft.getDatatype() == 8
                                            || datefield.contains(field1
                                                    .getName()))
                                    {
                                        if (!row.get(key).toString().equals(""))
                                        {
                                            field2.setValue(DateUtil.converDateTimeStr2DateStr(row.get(key).toString()));
                                        }
                                    }
                                    else
                                    {
                                        if (key.equals("flags".toUpperCase()))
                                        {
                                            field2.setValue(getFlags(row, dbm));
                                        }
                                        else if(key.equals("res".toUpperCase()))
                                        {
                                            field2.setValue(wbsele.getResname(Integer.parseInt(row.get("projectid"
                                                    .toUpperCase()).toString()),row
                                                    .get("TASKID").toString()));
                                        }
                                        else if(key.equals("processors".toUpperCase()))
                                        {
                                            
                                            String projectid4cl = dbm.executeQueryString("select projectid from tk_baseinfo where taskid="+row
                                                            .get("TASKID").toString());
                                            field2.setValue(getPreTask(projectid4cl, row
                                                            .get("TASKID").toString(), dbm));
                                        }
                                        else if(key.equals("taskstat".toUpperCase()))
                                        {
                                            field2.setValue(row.get("taskstatname".toUpperCase()).toString());
                                        }
                                        else if(key.equals("tasktypeid".toUpperCase()))
                                        {
                                            field2.setValue((row.get("tasktypeidname".toUpperCase())==null ? "" : (row.get("tasktypeidname".toUpperCase())).toString()));
                                        }
                                        else if(key.equals("actualworkload".toUpperCase()))
                                        {
                                            // Minutes are converted to hours (480 gives 8), and
                                            // durations are further divided by the hours per day
                                            // (960 minutes at 8 hours gives 2).
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("actualduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                        }
                                        else if(key.equals("forecastworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("forecastduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                        }
                                        else if(key.equals("planworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("planduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                       
                                        }
                                        else if(key.equals("completepercent".toUpperCase()))
                                        {
                                            field2.setValue(row.get("completepercent".toUpperCase()).toString() + "%");
                                        }
                                        else 
                                        {
                                            field2.setValue(row.get(key)
                                                    .toString());    
                                        }
                                                                        }
                                    field2.setWidth(field1.getWidth());

                                    // Custom fields (systype 0) are passed to
                                    // EntityUtils.setEntityListFieldValue with the cell as both
                                    // target and field.
                                    if (wif.getSystype() == 0)
                                    {
                                        EntityUtils
                                                .setEntityListFieldValue(
                                                        wft, field2, dbm, row,
                                                        key, entityType, field2);
                                    }

                                    listtd.add(field2);
                                }
                            }
                        }// -------自定义页面字段循环
                        // Fixed 80-wide cells are added for TASKID, METATYPEFLAG, TASKNAME and
                        // MSPWBSID. PROJECTID adds both an id cell and a projectname cell.
                        if (key.equals("TASKID"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("记录ID");
                            field2.setName("taskid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("METATYPEFLAG"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("metatypeflag");
                            field2.setName("metatypeflag");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("TASKNAME"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("名称");
                            field2.setName("taskname");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("mspwbsid".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("ID");
                            field2.setName("mspwbsid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("projectid".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("项目ID");
                            field2.setName("projectid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);

                            field2 = new WorkitemFormField();
                            field2.setDisplayName("项目名称");
                            field2.setName("projectname");
                            field2.setValue(row.get("projectname".toUpperCase())
                                    .toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                    } // ---一行中的所有字段所有列信息

                    dataList.add(listtd);
            }

        }
        catch (Exception e)
        {
            // As in the tree variant, an exception is printed and the rows built so far are
            // returned without rethrowing.
            e.printStackTrace();
        }
        return dataList;
    }// ---取wbe的列表-全量



    /**
     * Excel variant of reConfigData. The row handling is the same except at the end: the projectid
     * cell holds the project name, and no separate projectname cell is added.
     */
    public static List reConfigDataForExcel(DBManager dbm, String ownerID,
            WorkitemView view, Hashtable entityFieldTypes, List rows,
            HashMap statusMap, HashMap sortsMap, int entityType,final boolean isSet)
    {
        List dataList = new ArrayList();

        List fields = view.getFieldList();

        List datefield = new ArrayList(0);
        datefield.add("planstartdate");
        datefield.add("planenddate");
        datefield.add("forecaststartdate");
        datefield.add("forecastenddate");
        datefield.add("actualstartdate");
        datefield.add("actualenddate");
        try
        {
            Enumeration enumKey;
            WorkitemFormField field, field2;
            WorkitemField wif;
            WbsElementDAO wbsele = new WbsElementDAO(dbm);
            for (Hashtable row : (List<Hashtable>) rows)
            {
                    enumKey = row.keys();
                    List listtd = new ArrayList();
                    while (enumKey.hasMoreElements())
                    {
                        String key = enumKey.nextElement().toString()
                                .toUpperCase();
                        
                        // isSet drops the FLAGS column here too. The Excel queries do not select
                        // flag5, so when getFlags runs it omits the tailoring icon.
                        if(isSet && key.equalsIgnoreCase("flags"))
                        {
                            continue;
                        }
                        
                        // 以下为跟数据库字段无关的字段设定
                        for (int k = 0; k < fields.size(); k++)
                        {
                            field = (WorkitemFormField) fields.get(k);
                            WorkitemFormField field1 = new WorkitemFormField();
                            field1.setDisplayName(field.getDisplayName());
                            field1.setName(field.getName());
                            field1.setValue(row.get(key).toString());
                            field1.setWidth(field.getWidth());

                            if (key.equals("cpflag".toUpperCase())
                                    && field1.getName().equals("cpflag"))
                            {
                                if (Integer.parseInt(row.get("cpflag".toUpperCase()).toString()) == 1)
                                {
                                    field1.setValue("完成");
                                }
                                else
                                {
                                    field1.setValue("未完成");
                                }
                                listtd.add(field1);
                                break;
                            }
                            else if (key.equals("inchargepersonid".toUpperCase())
                                    && field1.getName().equals(
                                            "inchargepersonid"))
                            {
                                field1.setValue(row.get(
                                        "inchargepersonname".toUpperCase())
                                        .toString());
                                listtd.add(field1);
                                break;
                            }
                            else if (key.equals("metatype".toUpperCase())
                                    && field1.getName().equals("metatype"))
                            {
                                String metatypeflag = row.get(
                                        "metatype".toUpperCase()).toString();
                                if (metatypeflag.equals("0"))
                                {
                                    metatypeflag = "任务";
                                }
                                else if (metatypeflag.equals("1"))
                                {
                                    metatypeflag = "里程碑";
                                }
                                else if (metatypeflag.equals("3"))
                                {
                                    metatypeflag = "交付物";
                                }
                                else
                                {
                                    metatypeflag = "摘要任务";
                                }
                                field1.setValue(metatypeflag);
                                listtd.add(field1);
                                break;
                            }
                            else
                            {
                                //***************日程ID*******************//
                                if(field1.getName().equals("taskid".toUpperCase()))
                                {
                                    continue;
                                } 
                                
                                if (key.equals(field1.getName().toUpperCase()))
                                {
                                    field2 = new WorkitemFormField();
                                    field2.setDisplayName(field1
                                            .getDisplayName());
                                    field2.setName(field1.getName());
                                    wif = (WorkitemField) entityFieldTypes
                                            .get(field1.getName());
                                    WorkitemFieldType wft = wif.getType();
                                    // Dates, minute conversions and code labels follow exactly the
                                    // same rules as reConfigData, so an export shows the values
                                    // the screen list shows.
                                    if (wft.getDatatype() == 8
                                            || datefield.contains(field1
                                                    .getName()))
                                    {
                                        if (!row.get(key).toString().equals(""))
                                        {
                                            field2.setValue(DateUtil.converDateTimeStr2DateStr(row.get(key).toString()));
                                        }
                                    }
                                    else
                                    {
                                        if (key.equals("flags".toUpperCase()))
                                        {
                                            field2.setValue(getFlags(row, dbm));
                                        }
                                        else if(key.equals("res".toUpperCase()))
                                        {
                                            field2.setValue(wbsele.getResname(Integer.parseInt(row.get("projectid"
                                                    .toUpperCase()).toString()),row
                                                    .get("TASKID").toString()));
                                        }
                                        else if(key.equals("processors".toUpperCase()))
                                        {
                                            
                                            String projectid4cl = dbm.executeQueryString("select projectid from tk_baseinfo where taskid="+row
                                                            .get("TASKID").toString());
                                            field2.setValue(getPreTask(projectid4cl, row
                                                            .get("TASKID").toString(), dbm));
                                        }
                                        else if(key.equals("taskstat".toUpperCase()))
                                        {
                                            field2.setValue(row.get("taskstatname".toUpperCase()).toString());
                                        }
                                        else if(key.equals("tasktypeid".toUpperCase()))
                                        {
                                            field2.setValue((row.get("tasktypeidname".toUpperCase())==null ? "" : (row.get("tasktypeidname".toUpperCase())).toString()));
                                        }
                                        else if(key.equals("actualworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("actualduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                        }
                                        else if(key.equals("forecastworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("forecastduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                        }
                                        else if(key.equals("planworkload".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/60)));
                                        }
                                        else if(key.equals("planduration".toUpperCase()))
                                        {
                                            field2.setValue(String.valueOf(NumberUtils.round(Double.parseDouble(row.get(key).toString())/getHoursofday()/60)));
                                       
                                        }
                                        else if(key.equals("completepercent".toUpperCase()))
                                        {
                                            field2.setValue(row.get("completepercent".toUpperCase()).toString() + "%");
                                        }
                                        else 
                                        {
                                            field2.setValue(row.get(key)
                                                    .toString());    
                                        }
                                                                        }
                                    field2.setWidth(field1.getWidth());

                                    if (wif.getSystype() == 0)
                                    {
                                        EntityUtils
                                                .setEntityListFieldValue(
                                                        wft, field2, dbm, row,
                                                        key, entityType, field2);
                                    }

                                    listtd.add(field2);
                                }
                            }
                        }// -------自定义页面字段循环
                        if (key.equals("TASKID"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("记录ID");
                            field2.setName("taskid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("METATYPEFLAG"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("metatypeflag");
                            field2.setName("metatypeflag");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("TASKNAME"))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("名称");
                            field2.setName("taskname");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("mspwbsid".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("ID");
                            field2.setName("mspwbsid");
                            field2.setValue(row.get(key).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                        }
                        if (key.equals("projectid".toUpperCase()))
                        {
                            field2 = new WorkitemFormField();
                            field2.setDisplayName("项目ID");
                            field2.setName("projectid");
                            // The cell named projectid carries the project name, so exported
                            // sheets show names instead of ids under the project ID label.
                            field2.setValue(row.get("projectname".toUpperCase()).toString());
                            field2.setWidth("80");
                            listtd.add(field2);
                          
                        }
                    } // ---一行中的所有字段所有列信息

                    dataList.add(listtd);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dataList;

    }

private static double getHoursofday()
{
    // Reads hoursofday from the SystemPara parameter values. When several SystemInfo entries
    // exist, the last one in the list wins.
    ParameterManager pm = ParameterManager.getInstance();
    SystemInfo si = null;
    String hoursofday = "0";
    SystemPara cp = (SystemPara)pm.getPara(SystemPara.class.getSimpleName());

    List  list= cp.getAllValue();
        for(int i=0;i<list.size();i++){
        si = (SystemInfo)list.get(i);
        
        // A null or empty setting counts as "0". An empty list also leaves "0", and
        // Double.parseDouble throws for non-numeric text.
        if(si.hoursofday == null || si.hoursofday.equals(""))
        {
            hoursofday = "0";
        }
        else
        {
            hoursofday=si.hoursofday;
        }
    }

    return Double.parseDouble(hoursofday);
}
/**
 * Lists a task's predecessors within one project as comma-joined mspwbsid values. The inner query
 * resolves each tk_taskrelation row's mspwbsid references to task ids, names and dates within
 * projectId, keeping relatetype 0 with both sides in that project. The outer query keeps the rows
 * whose post task is postid.
 */
public static String getPreTask( String projectId,String postid,DBManager dbm)
        throws SQLException,Exception{
    StringBuffer sql = new StringBuffer();
    StringBuffer sb = new StringBuffer("");
    sql.append("select * from (");
    sql
            .append(
                    "select (select taskid from tk_baseinfo where mspwbsid= tt.posttaskid and projectid=")
            .append(
                    projectId).append(
                    ") posttaskid,");
    sql.append(" (select mspwbsid from tk_baseinfo where mspwbsid= tt.posttaskid and projectid=").append(projectId).append(
    ") postmspwbsid,");
    sql
            .append(
                    " (select taskid from tk_baseinfo where mspwbsid= tt.pretaskid and projectid=")
            .append(
                    projectId).append(
                    ") pretaskid,");
    sql
            .append(
                    " (select mspwbsid from tk_baseinfo where mspwbsid= tt.pretaskid and projectid=")
            .append(
                    projectId).append(
                    ") premspwbsid,");
    sql
            .append(
                    " taskrelation,(select taskname from tk_baseinfo where mspwbsid= tt.pretaskid and projectid=")
            .append(
                    projectId).append(")pretaskname,");
    sql
            .append(
                    " (select forecastenddate from tk_baseinfo where mspwbsid= tt.pretaskid and projectid=")
            .append(
                    projectId).append(")pretaskforecastenddate,");
    sql
            .append(
                    " (select to_number(forecastenddate-forecaststartdate) from tk_baseinfo where mspwbsid= tt.pretaskid and projectid=")
            .append(
                    projectId).append(")days ");
    sql
            .append(
                    " from tk_taskrelation tt where relatetype=0 and postprojectid=")
            .append(
                    projectId).append(" and preprojectid=").append(
                    projectId).append(" and relatetype=0)");
    sql.append(" where posttaskid = ").append(postid);
    Vector pretaskvector = dbm
            .executeQueryVector3(sql.toString());
    if (pretaskvector != null)
    {
        for (int i = 0; i < pretaskvector.size(); i++)
        {
            Hashtable task = (Hashtable) pretaskvector.get(i);
            // The last entry gets no trailing comma: predecessors 3 and 5 give "3,5". A null or
            // empty result gives "".
            if (i == pretaskvector.size() - 1)
            {
                sb.append(task.get("premspwbsid".toUpperCase()).toString());
            }
            else
            {
                sb.append(task.get("premspwbsid".toUpperCase()).toString()
                        + ",");
            }
        }
    }
    return sb.toString();
}

    /**
     * Builds the status-icon HTML for one list row from the columns the list select computes. The
     * order is task status, schedule indicator, documents and work state, then the latest comment,
     * then an optional tailoring icon.
     */
    private static String getFlags(Hashtable row, DBManager dbm) throws SQLException, Exception
    {
        String flag1 = row.get("flag1".toUpperCase()).toString();
        String flag2 = row.get("flag2".toUpperCase()).toString();
        String flag3 = row.get("flag3".toUpperCase()).toString();
        String flag4 = row.get("flag4".toUpperCase()).toString();
        StringBuffer sb = new StringBuffer("");
        // flag1 "0" shows the not-started icon and "1" the in-progress icon. Any other status code
        // shows the completed icon.
        if ("0".equals(flag1))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_wks.gif\" title=\"未开始\"/>&nbsp;");
        }
        else if ("1".equals(flag1))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_jxz.gif\" title=\"进行中\"/>&nbsp;");
        }
        else
        {
            sb.append("<img src=\"/project/images/wbstask/icon_ywc.gif\" title=\"已完成\"/>&nbsp;");
        }
        // flag2 is the schedule indicator, defaulted to 0 in SQL: 0 gives the green icon, 1 the
        // yellow one, and any other value the red one.
        if ("0".equals(flag2))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_green.gif\" title=\"进度正常\"/>&nbsp;");
        }
        else if ("1".equals(flag2))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_yellow.gif\" title=\"进度警告\"/>&nbsp;");
        }
        else
        {
            sb.append("<img src=\"/project/images/wbstask/icon_red.gif\" title=\"进度延迟\"/>&nbsp;");
        }
        // flag3 counts tk_fileinfo rows for the task: 0 shows the no-document icon and any other
        // count the document icon.
        if ("0".equals(flag3))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_word_no.gif\" title=\"无文档\"/>&nbsp;");
        }
        else
        {
            sb.append("<img src=\"/project/images/wbstask/icon_word_yes.gif\" title=\"有文档\"/>&nbsp;");
        }

        String workstatname = row.get("workstatname".toUpperCase()).toString();

        // The work-state icon uses the dictionary name of tk.workstat as its tooltip, placed into
        // the title attribute as is.
        if ("0".equals(flag4))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_successful.gif\"  title=\""+workstatname+"\"/>");
        }
        else if ("1".equals(flag4))
        {
            sb.append("<img src=\"/project/images/wbstask/icon_trouble.gif\" title=\""+workstatname+"\"/>");
        }
        else
        {
            sb.append("<img src=\"/project/images/wbstask/icon_problem.gif\" title=\""+workstatname+"\"/>");
        }

        String paramid = row.get("taskid".toUpperCase()).toString(); // 事务id
        String type = row.get("metatype2".toUpperCase()).toString(); // 事务单类型id
        StringBuffer sql = new StringBuffer();
        // Looks up the newest message linked to the task: MR.OBJECTID is set to the fixed 31 and
        // MR.OBJECTTYPE to the task id. The sort is done inside a subquery because Oracle applies
        // ROWNUM before an ORDER BY at the same level, so only the outer ROWNUM=1 picks the newest
        // row.
        int entityid = 31; // 实体id
        sql
                .append(
                        "select * from (")
                .append(
                        "SELECT MI.MSGID,(select username from org_userinfo where userid=MI.SENDER)msgsender,MI.SENDDATE FROM MSG_INTERACT MI LEFT JOIN MSG_RELATEOBJ MR ON MI.MSGID = MR.MSGID WHERE MR.OBJECTID=")
                .append(entityid).append(" AND MR.OBJECTTYPE=")
                .append(
                        paramid).append(
                        " ORDER BY MI.SENDDATE DESC)")
                .append("  WHERE ROWNUM=1");
        Hashtable lastCommentHis = dbm.executeQueryHashtable(sql.toString());

        if (lastCommentHis == null || lastCommentHis.size() == 0)
        {
            sb
                    .append("<img src=\"/project/images/wbstask/icon_no_comment.gif\" title=\"无评论消息\"/>&nbsp;");
        }
        else
        {
            String lastsender = lastCommentHis.get("msgsender".toUpperCase())
                    .toString();
            String lasttime = lastCommentHis.get("senddate".toUpperCase())
                    .toString();
            // The send date is parsed and reformatted with the same pattern, which normalizes the
            // text and throws ParseException when it does not match yyyy-MM-dd HH:mm:ss. &#13; is
            // a carriage-return entity that splits the tooltip into two lines.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(lasttime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sb.append("<img src=\"/project/images/wbstask/icon_comment.gif\" title=\"最新评论人："
                            + lastsender +"&#13;"+"评论  时间："+ sdf.format(date).toString() + "\"/>&nbsp;");
        }
        // flag5 exists only in the on-screen list select, as option2. For rows without it no
        // tailoring icon is added; "0" shows the tailorable icon and anything else the
        // non-tailorable one.
        if(row.get("flag5".toUpperCase())!=null)
        {
            if("0".equals(row.get("flag5".toUpperCase()).toString()))
            {
                sb.append("<img src=\"/project/images/wbstask/icon_cjyes.gif\" title=\"可裁剪\"/>");
            }
            else
            {
                sb.append("<img src=\"/project/images/wbstask/icon_cjno.gif\" title=\"不可裁剪\"/>");
            }
        }
        
        
        return sb.toString();
    }

    /**
     * Fills a task form from tk_baseinfo joined to wbs_field for task contractid, with durations
     * and workloads divided by 60 in SQL. Fields are cleared section by section, and every field
     * name must have an entry in entityFieldTypes.
     */
    public WorkitemForm getElementTask(int entityId, int contractid,
            WorkitemForm workForm, Hashtable entityFieldTypes)
            throws Exception
    {
        try
        {
            List sections = workForm.getSections();
            List fields;
            WorkitemFormField field;
            WorkitemField wif;
            StringBuffer sql;

            for (int i = 0; i < sections.size(); i++)
            {
                fields = ((WorkitemFormSection) sections.get(i))
                        .getFieldList();
                // 初始化workFlowForm
                for (int j = 0; j < fields.size(); j++)
                {
                    field = (WorkitemFormField) fields.get(j);
                    field.setValue("");
                    field.setHidvalue("0");
                }
                ArrayList returnfieldvalue = new ArrayList(0);
                List returndatevalue = new ArrayList(0);

                sql = new StringBuffer();
                if (contractid == 0)
                {
                    // With contractid 0 the form is returned as soon as the first section has been
                    // cleared, so later sections keep their previous values.
                    return workForm;
                }
                else
                {
                    sql
                            .append(
                                    "select tk.taskid,tk.taskname,(case when tk.completepercent<1 then 0 else 1 end) cpflag,tk.projectid,(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.wbscode,tk.milestoneortask ")
                            .append(
                                    "as metatype,tk.tasktypeid,tk.completepercent,tk.planstartdate,tk.planenddate,tk.planduration/60 planduration,tk.planworkload/60 planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration/60 forecastduration,tk.forecastworkload/60 forecastworkload,tk.actualstartdate,tk.actualenddate")
                            .append(
                                    ",tk.actualduration/60 actualduration,tk.actualworkload/60 actualworkload,tk.inchargepersonid ,(select u.username from org_userinfo u  where u.userid=tk.inchargepersonid)inchargepersonname,tk.taskstatus as taskstat ")
                            .append(
                                    ",f.*,(select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type = 1)")
                            .append("schdindicator from tk_baseinfo tk left join ");
                    sql.append("wbs_field f  on f.itemid=tk.taskid where   tk.taskid=").append(contractid);
                }
                log.info("合同信息[sql]：" + sql.toString());
                Vector rows = dbm.executeQueryVector3(sql.toString());
                for (Hashtable row : (Vector<Hashtable>) rows)
                {
                    for (int k = 0; k < fields.size(); k++)
                    {
                        field = (WorkitemFormField) fields.get(k);
                        wif = (WorkitemField) entityFieldTypes
                            .get(field.getName());
                        WorkitemFieldType wft = wif.getType();
                        // The TASKID field shows the task name and keeps the id as its hidden
                        // value, the usual pattern for reference fields here.
                        if (field.getName().toUpperCase().equals("TASKID"))
                        {
                            field.setValue(row.get(
                                    "taskname".toUpperCase()).toString());
                            field.setHidvalue(row.get(
                                    "taskid".toUpperCase()).toString());
                        }
                        else if(field.getName().toUpperCase().equals("projectid".toUpperCase()))
                        {
                            // setDatatype changes the WorkitemFieldType object held in the
                            // caller's entityFieldTypes, so the new type persists beyond this
                            // call.
                            wft.setDatatype(92);
                            field.setValue(row.get(
                                    "projectname".toUpperCase()).toString());
                            field.setHidvalue(row.get(
                                    "projectid".toUpperCase()).toString());
                        }
                        else if(field.getName().toUpperCase().equals("inchargepersonid".toUpperCase()))
                        {
                            wft.setDatatype(91);
                            field.setValue(row.get(
                                    "inchargepersonname".toUpperCase()).toString());
                            field.setHidvalue(row.get(
                                    "inchargepersonid".toUpperCase()).toString());
                        }
                       
                        //静态字段-处理人
                        else if(field.getName().equalsIgnoreCase("RES"))
                        {
                            // RES and RESNAMES are computed fields: they take assignee ids or
                            // names from the per-project cache, which the first lookup loads for
                            // the task's project.
                            field.setValue(this.getResid(Integer.parseInt(row.get("projectid".toUpperCase()).toString()), 
                                    row.get("taskid".toUpperCase()).toString()));
                        }
                        else if(field.getName().equalsIgnoreCase("RESNAMES"))
                        {
                            field.setValue(this.getResname(Integer.parseInt(row.get("projectid".toUpperCase()).toString()), 
                                    row.get("taskid".toUpperCase()).toString()));
                        }    
                        else if (!field.getName().toUpperCase()
                                .equals("dateinfo".toUpperCase()))
                        {
                            // Any other field except DATEINFO is copied from its matching column
                            // by EntityUtils.setEntityFieldValue. The scan stops at the first key
                            // that matches.
                            Enumeration enumKey = row.keys();
                            while (enumKey.hasMoreElements())
                            {

                                String key = enumKey.nextElement()
                                        .toString();
                                if (key
                                        .equals(field.getName()
                                                .toUpperCase()))
                                {
                                    EntityUtils.setEntityFieldValue(
                                            returndatevalue, entityId,
                                            field, returnfieldvalue,
                                            wif.getType(), row, key, dbm);
                                    break;
                                }
                            }
                        }
                        else
                        {
                          // DATEINFO packs twelve values into one string joined by "##": plan,
                          // forecast and actual start, end, duration and workload, in that order.
                          wft.setDatatype(101);
                          
                          String value = "";
                          
                          // Each empty value is written as "@". For example, an empty plan start
                          // followed by a plan end begins "@##" plus the formatted end date plus
                          // "##".
                          if(row.get("planstartdate".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + DateUtil.convertStringToString2(row.get("planstartdate".toUpperCase()).toString()) + "##";
                          }
                          
                          if(row.get("planenddate".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + DateUtil.convertStringToString2(row.get("planenddate".toUpperCase()).toString()) + "##";
                          }
                          
                          if(row.get("planduration".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + row.get("planduration".toUpperCase()).toString() + "##";
                          }
                          
                          if(row.get("planworkload".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + row.get("planworkload".toUpperCase()).toString() + "##";
                          }
                          
                          
                          if(row.get("forecaststartdate".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + DateUtil.convertStringToString2(row.get("forecaststartdate".toUpperCase()).toString()) + "##";
                          }
                          
                          if(row.get("forecastenddate".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + DateUtil.convertStringToString2(row.get("forecastenddate".toUpperCase()).toString()) + "##";
                          }
                          
                          if(row.get("forecastduration".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value +  row.get("forecastduration".toUpperCase()).toString() + "##";
                          }
                          
                          if(row.get("forecastworkload".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value +  row.get("forecastworkload".toUpperCase()).toString() + "##";
                          }
                          
                          if(row.get("actualstartdate".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + DateUtil.convertStringToString2(row.get("actualstartdate".toUpperCase()).toString()) + "##";
                          }
                          
                          if(row.get("actualenddate".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value + DateUtil.convertStringToString2(row.get("actualenddate".toUpperCase()).toString()) + "##";
                          }
                          
                          if(row.get("actualduration".toUpperCase()).toString().equals(""))
                          {
                              value = value + "@##";
                          }
                          else
                          {
                              value = value +  row.get("actualduration".toUpperCase()).toString() + "##";
                          }
                          
                          if(row.get("actualworkload".toUpperCase()).toString().equals(""))
                          {
                              // The actual workload is the last slot, so no "##" follows it, and
                              // the packed string has exactly eleven separators.
                              value = value + "@";
                          }
                          else
                          {
                              value = value +  row.get("actualworkload".toUpperCase()).toString();
                          }
                          
                          field.setValue(value);
                        }
                    }
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workForm;
    }

    /**
     * 相关事务单取得字段表名
     * 
     * @param entityId
     * @return
     */
    private String getFiledTable(int entityId)
    {
        // Returns wbs_field whatever the entity id, so every entity's custom values are read and
        // written in that one table.
        String tempStr;
        tempStr = "wbs_field";
        return tempStr;
    }

    public String getWorkItemStat(int taskid) throws Exception
    {

        String stat = "";
        StringBuffer sql = new StringBuffer();
        try
        {
            // Returns the task's status code as text, or whatever executeQueryString yields for a
            // missing task.
            stat = dbm.executeQueryString("select tk.taskstatus from tk_baseinfo tk where tk.taskid="
                    + taskid);

            return stat;

        }
        catch (Exception e)
        {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 描述:根据自定义页面和自定义查询对表进行查询并得到列表信息(合同事务单)
     * 
     * @param ownerID
     * @param view
     * @param rows
     * @param page
     * @param sortid
     * @param orderType
     * @param entityFieldTypes
     * @param searchType
     * @param htMap
     * @param wherestr
     * @param orderstr
     * @return
     * @throws Exception
     */
    public ArrayList getContractViewListData(String ownerID,
            WorkitemView view, int rows, int page, String sortid,
            String orderType, Hashtable entityFieldTypes, Hashtable searchType,
            Hashtable htMap, String wherestr, String orderstr)
            throws Exception
    {
        // Paged contract list limited by the caller's access rights: department access comes from
        // getAccessDeptList, contract access from fin_contractaccess, and the mode from
        // getRoleRight. Cells come from the view's fields, plus record id, leaf flag, code and
        // department cells. allsum, actualsum and the page totals are updated as a side effect.
        ArrayList dataList = new ArrayList();
        int entityId = view.getEntityid();
        List fields = view.getFieldList();
        StringBuffer sql = new StringBuffer();

        List datefield = new ArrayList(0);
        datefield.add("modifydate");
        datefield.add("subscribedate");
        String modifydate = DateUtil.convertDateToString(new Date());

        // 得到主页面sql

        StringBuffer lastSql = new StringBuffer();

        // 权限查询
        List depts = getAccessDeptList(dbm, ownerID);
        // Contract ids the user holds directly in fin_contractaccess. They later feed the
        // contract-access condition.
        Vector access = dbm
                .executeQueryVector3("select contractid from fin_contractaccess where userid='"
                        + ownerID + "'");
        List accesID = new ArrayList();
        for (Hashtable acc : (Vector<Hashtable>) access)
        {
            accesID.add(acc.get("CONTRACTID"));
        }
        // getRoleRight gives the mode: 0 means no rights, 1 department-based, 2 contract-based, 3
        // either.
        int role = getRoleRight(dbm, ownerID); // role=0,无查看权限
                                                // role=1,按部门查看
                                                // role=2,按合同权限查看
                                                // role=3,按部门或合同权限查看

        lastSql
                .append(
                        "select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortID,")
                .append(
                        "subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
                .append(
                        "sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentname,")
                .append(
                        "(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
                .append(
                        "contractID,departmentid,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypeid,sumfee,")
                .append(
                        "(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatus ,")
                .append(
                        "(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
                .append(
                        "and planDate<=").append(DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as warpFee,").append(
                        "(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
                .append("=fin_cbs_baseInfo.contractID and planDate<=").append(
                        DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as arrearage,").append(
                        "(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
                .append(
                        "actualDate<=")
                .append(
                        DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as actualfee,")
                .append(
                        "(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
                .append(
                        "where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
                .append(
                        "and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) owner ");
        // The inner select adds computed columns: warpFee sums planned fees due by today,
        // arrearage is the sum minus actual fees planned by today, actualfee sums fees paid by
        // today, and owner is the user holding a principal role of role type 7. The contract type
        // is turned into label text by decode, and VPWorkFlowAct supplies the flow-name column.
        VPWorkFlowAct act = new VPWorkFlowAct(ownerID, dbm);
        lastSql.append(
                act.getContractFlowNameSQL("contractID") + " flowname,").append(
                "(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ").append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
                .append(
                        "(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ").append(
                        "and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,").append("b.*,modifydate,").append(
                        "(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson")
        .append(" from fin_cbs_baseInfo left join ");
            // The entity's extra columns are left-joined as b on itemid, so contracts without
            // extra data still appear.
            EntityFileSupporter fds = new EntityFileSupporter(entityId);
        lastSql.append(
                    "(" + fds.entityExtraView()).append(") b on fin_cbs_baseinfo.contractid = b.itemid").append(
                    " where delFlag=0");

        // 有权限的部门
        StringBuffer dept = new StringBuffer();
        // Seeding with "0" keeps the department list non-empty, even for a user with no
        // department.
        dept.append("0");
        if (depts != null && depts.size() > 0)
        {
            for (int j = 0; j < depts.size(); j++)
            {
                dept.append(",");
                dept.append(depts.get(j).toString());
            }
        }

        // 有权限合同
        String strAccesID = "";
        // The contract ids are joined with commas, and "0" stands in for an empty list so the IN
        // condition stays valid.
        for (int j = 0; j < accesID.size(); j++)
        {
            if (strAccesID.equals(""))
                strAccesID = accesID.get(j).toString();
            else
                strAccesID = strAccesID + "," + accesID.get(j).toString();
        }
        if (strAccesID.equals(""))
            strAccesID = "0";

        // SQLUtils.convertInStatement turns each column name and comma list into the condition
        // appended below.
        SQLUtils accessSQL = new SQLUtils();
        String sqlContractAccess = accessSQL.convertInStatement("CONTRACTID",
                strAccesID);
        String sqlDeptAccess = accessSQL.convertInStatement("departmentID",
                dept.toString());

        // Role 0 returns the empty list before any query runs. Role 1 filters by department, 2 by
        // contract access, and 3 accepts either, joined with OR inside parentheses.
        if (role == 0)
        {// 没有查看权限
            return dataList;
        }
        else if (role == 1)
        { // 按部门查看
            lastSql.append(" and " + sqlDeptAccess);
        }
        else if (role == 2)
        {// 按合同权限查看
            lastSql.append(" and " + sqlContractAccess);
        }
        else if (role == 3)
        {
            lastSql.append(" and (" + sqlDeptAccess + " or "
                    + sqlContractAccess + ")");
        }

        // The base conditions in htMap's "where" entry and the custom search terms are added only
        // when both wherestr and orderstr are blank. Otherwise the caller's own clauses replace
        // them.
        if (((wherestr == null || wherestr.trim().length() == 0) && (orderstr == null
                || orderstr.equals("null") || orderstr.trim().length() == 0)))
        {
            // 事务单查询
            lastSql.append(htMap.get("where").toString());
            // 自定义查询
            makeSearchCondition(searchType, lastSql);
        }

        sql.append("select *");
        sql.append(" from (" + lastSql.toString() + ") wi where 1=1");

        String editString = null;

        // wherestr and orderstr are appended as given after "where 1=1", so each must start with
        // its own connector or keyword.
        if (!(wherestr == null || wherestr.equals("null") || wherestr.trim()
                .length() == 0))
        {
            editString = wherestr;
            sql.append(editString);
        }
        if (!(orderstr == null || orderstr.equals("null") || orderstr.trim()
                .length() == 0))
        {
            editString = orderstr;
            sql.append(editString);
        }
        // 自定义查询
        Enumeration itor = searchType.keys();
        // The departmentid search value applies to the outer query against departmentname, because
        // makeSearchCondition skips that key. Its value must carry the operator, e.g. " like
        // '%x%'".
        while (itor.hasMoreElements())
        {
            String key = itor.nextElement().toString();
            if (key.equals("departmentid")) // 所属部门
            {
                sql.append(" and departmentname" + searchType.get(key).toString());
            }
        }

        // The count query is built before the ORDER BY is appended, so the sort never becomes part
        // of it.
        StringBuffer totalSql = new StringBuffer();
        totalSql.append("select count(*) as rowTotal from (");
        totalSql.append(sql.toString());
        totalSql.append(")");

        // An empty sortid falls back to sequencekey, which lists children after their parents.
        if (!sortid.equals(""))
        {
            sql.append(" order by " + sortid + " " + orderType);
        }
        else
        {
            sql.append(" order by sequencekey");
        }

        Vector result = null;
        try
        {
            log.info("合同列表[sql]：" + sql.toString());
            // Only the requested page is fetched and formatted, and the totals below are computed
            // over these rows alone.
            result = dbm.executeQueryVector4(sql.toString(), rows, page);

            for (Hashtable row : (Vector<Hashtable>) result)
            {
                Enumeration enumKey = row.keys();
                List listtd = new ArrayList();
                while (enumKey.hasMoreElements())
                {
                    String key = enumKey.nextElement().toString()
                            .toUpperCase();
                    for (int k = 0; k < fields.size(); k++)
                    {
                        WorkitemFormField field = (WorkitemFormField) fields
                                .get(k);
                        // A view field named exactly CONTRACTID is skipped, since the record-id
                        // cell below always carries the id.
                        if (field.getName().equals("contractid".toUpperCase()))
                        {
                            continue;
                        }
                        if (key.equals(field.getName().toUpperCase()))
                        {
                            WorkitemFormField field1 = new WorkitemFormField();
                            field1.setDisplayName(field.getDisplayName());
                            field1.setName(field.getName());
                            WorkitemField wif = (WorkitemField) entityFieldTypes
                                    .get(field.getName());
                            WorkitemFieldType wft = wif.getType();
                            // Dates, whether type 8 or modifydate and subscribedate, are
                            // reformatted by DateUtil.convertStringToString2 when non-empty; an
                            // empty one leaves the value unset.
                            if (wft.getDatatype() == 8
                                    || datefield.contains(field.getName()))
                            {
                                if (!row.get(key).toString().equals(""))
                                {
                                    field1.setValue(DateUtil.convertStringToString2(row.get(key).toString()));
                                }
                            }
                            else
                            {
                                field1.setValue(row.get(key).toString());
                            }
                            field1.setWidth(field.getWidth());

                            if (wif.getSystype() == 0)
                            {
                                EntityUtils
                                        .setEntityListFieldValue(wft,
                                                field1, dbm, row, key,
                                                entityId, field1);
                            }
                            listtd.add(field1);
                        }
                    }
                    // The CONTRACTID key adds a record-id cell and an _is_leaf cell, both 80 wide.
                    if (key.equals("CONTRACTID"))
                    {
                        WorkitemFormField field1 = new WorkitemFormField();
                        field1.setDisplayName("记录ID");
                        field1.setName("contractid");
                        field1.setValue(row.get(key).toString());
                        field1.setWidth("80");
                        listtd.add(field1);

                        WorkitemFormField fieldStatus = new WorkitemFormField();
                        fieldStatus.setDisplayName("是否叶子节点");
                        fieldStatus.setName("_is_leaf");
                        // The subquery is not tied to dd, so max(contractid) is non-null only when
                        // some contract names this one as its parent. A non-empty result therefore
                        // means the contract has children and is not a leaf.
                        String isleaf = dbm
                                .executeQueryString("select max(dd.contractid)isleaf from fin_cbs_baseinfo dd where  exists (select 1 from fin_cbs_baseinfo dpt where dpt.parentcontractid='"
                                        + row.get(key).toString() + "')");
                        if (isleaf == null || isleaf.trim().length() == 0)
                        {
                            fieldStatus.setValue("true");
                            fieldStatus.setWidth("80");
                        }
                        else
                        {
                            fieldStatus.setValue("false");
                            fieldStatus.setWidth("80");
                        }
                        listtd.add(fieldStatus);
                    }
                    if (key.equals("CONTRACTCODE"))
                    {
                        WorkitemFormField field1 = new WorkitemFormField();
                        field1.setDisplayName("合同编号");
                        field1.setName("contractcode");
                        field1.setValue(row.get(key).toString());
                        field1.setWidth("80");
                        listtd.add(field1);
                    }
                    if (key.equals("DEPARTMENTNAME"))
                    {
                        WorkitemFormField field1 = new WorkitemFormField();
                        field1.setDisplayName("隶属部门");
                        field1.setName("departmentname");
                        field1.setValue(row.get(key).toString());
                        field1.setWidth("80");
                        listtd.add(field1);
                    }
                }
                dataList.add(listtd);
            }
            // 计算pageTotal
            int total = dbm.executeQueryInt(totalSql.toString());
            // The count result is stored through setPageTotal, which also updates rowTotal.
            setPageTotal(total, page);

            // 所有金额合计，实际收支合计
            List types = ((DictionaryPara) ParameterManager.getInstance()
                    .getPara(DictionaryPara.class.getSimpleName()))
                    .getValue("CFG_MONEY_TYPE");
            // Maps money-type values to names from the CFG_MONEY_TYPE dictionary.
            // getContractInfoHash uses the map to name each contract's currency.
            HashMap type = new HashMap();
            for (int j = 0; j < types.size(); j++)
            {
                ParaInfo vo = (ParaInfo) types.get(j);
                type.put(vo.value, vo.name);
            }

            double sum = 0;
            double actualsum = 0;
            // The fields are cleared first, so a failure during summing does not leave the
            // previous call's totals in place.
            this.allsum = 0;
            this.actualsum = 0;

            // Worked case: a type "0" row with sum 100 and actual 40, plus a type "1" row with sum
            // 30 and actual 10, give allsum 70 and actualsum 30.
            for (Hashtable row : (Vector<Hashtable>) result)
            {
                ContractBaseInfoVO vo = getContractInfoHash(row, type);
                if (vo.getContractTypeID().equals("0"))
                {
                    sum = sum + vo.getSumFee();
                    actualsum = actualsum + vo.getActualfee();
                }
                else
                {
                    sum = sum - vo.getSumFee();
                    actualsum = actualsum - vo.getActualfee();
                }
            }

            this.allsum = sum;
            this.actualsum = actualsum;

            return dataList;

        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }


    public ArrayList getContractViewListDataForRelation(String ownerID, 
            WorkitemView view, int rows, int page, String sortid,
            String orderType, Hashtable entityFieldTypes,
            String wherestr, String orderstr)
            throws Exception
    {
        // Same contract page and totals as getContractViewListData, but without any access
        // filtering. wherestr goes into the inner select, and orderstr follows "where 1=1" on the
        // outer one, before the count is built.
        ArrayList dataList = new ArrayList();
        int entityId = view.getEntityid();
        List fields = view.getFieldList();
        StringBuffer sql = new StringBuffer();

        List datefield = new ArrayList(0);
        datefield.add("modifydate");
        datefield.add("subscribedate");
        String modifydate = DateUtil.convertDateToString(new Date());

        // 得到主页面sql

        StringBuffer lastSql = new StringBuffer();

        lastSql
                .append(
                        "select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortID,")
                .append(
                        "subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
                .append(
                        "sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentname,")
                .append(
                        "(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
                .append(
                        "contractID,departmentid,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypeid,sumfee,")
                .append(
                        "(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatus ,")
                .append(
                        "(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
                .append(
                        "and planDate<=").append(DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as warpFee,").append(
                        "(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
                .append("=fin_cbs_baseInfo.contractID and planDate<=").append(
                        DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as arrearage,").append(
                        "(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
                .append(
                        "actualDate<=")
                .append(
                        DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as actualfee,")
                .append(
                        "(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
                .append(
                        "where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
                .append(
                        "and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) owner ");
        VPWorkFlowAct act = new VPWorkFlowAct(ownerID, dbm);
        lastSql.append(
                act.getContractFlowNameSQL("contractID") + " flowname,").append(
                "(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ").append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
                .append(
                        "(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ").append(
                        "and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,").append("b.*,modifydate,").append(
                        "(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson")
        .append(" from fin_cbs_baseInfo left join ");
            EntityFileSupporter fds = new EntityFileSupporter(entityId);
        lastSql.append(
                    "(" + fds.entityExtraView()).append(") b on fin_cbs_baseinfo.contractid = b.itemid").append(
                    " where delFlag=0 ");
        // wherestr is appended right after " where delFlag=0 ", so it must begin with a connector
        // such as "and".
        lastSql.append(wherestr);

        sql.append("select *");
        sql.append(" from (" + lastSql.toString() + ") wi where 1=1");
        // orderstr is part of the counted text too, because the count is copied from sql on the
        // next lines.
        sql.append(orderstr);

        StringBuffer totalSql = new StringBuffer();
        totalSql.append("select count(*) as rowTotal from (");
        totalSql.append(sql.toString());
        totalSql.append(")");

        if (!sortid.equals(""))
        {
            sql.append(" order by " + sortid + " " + orderType);
        }
        else
        {
            sql.append(" order by sequencekey");
        }

        Vector result = null;
        try
        {
            log.info("合同列表[sql]：" + sql.toString());
            // Row formatting, the leaf check and the signed totals work exactly as in
            // getContractViewListData.
            result = dbm.executeQueryVector4(sql.toString(), rows, page);

            for (Hashtable row : (Vector<Hashtable>) result)
            {
                Enumeration enumKey = row.keys();
                List listtd = new ArrayList();
                while (enumKey.hasMoreElements())
                {
                    String key = enumKey.nextElement().toString()
                            .toUpperCase();
                    for (int k = 0; k < fields.size(); k++)
                    {
                        WorkitemFormField field = (WorkitemFormField) fields
                                .get(k);
                        if (field.getName().equals("contractid".toUpperCase()))
                        {
                            continue;
                        }
                        if (key.equals(field.getName().toUpperCase()))
                        {
                            WorkitemFormField field1 = new WorkitemFormField();
                            field1.setDisplayName(field.getDisplayName());
                            field1.setName(field.getName());
                            WorkitemField wif = (WorkitemField) entityFieldTypes
                                    .get(field.getName());
                            WorkitemFieldType wft = wif.getType();
                            if (wft.getDatatype() == 8
                                    || datefield.contains(field.getName()))
                            {
                                if (!row.get(key).toString().equals(""))
                                {
                                    field1.setValue(DateUtil.convertStringToString2(row.get(key).toString()));
                                }
                            }
                            else
                            {
                                field1.setValue(row.get(key).toString());
                            }
                            field1.setWidth(field.getWidth());

                            if (wif.getSystype() == 0)
                            {
                                EntityUtils
                                        .setEntityListFieldValue(wft,
                                                field1, dbm, row, key,
                                                entityId, field1);
                            }
                            listtd.add(field1);
                        }
                    }
                    if (key.equals("CONTRACTID"))
                    {
                        WorkitemFormField field1 = new WorkitemFormField();
                        field1.setDisplayName("记录ID");
                        field1.setName("contractid");
                        field1.setValue(row.get(key).toString());
                        field1.setWidth("80");
                        listtd.add(field1);

                        WorkitemFormField fieldStatus = new WorkitemFormField();
                        fieldStatus.setDisplayName("是否叶子节点");
                        fieldStatus.setName("_is_leaf");
                        String isleaf = dbm
                                .executeQueryString("select max(dd.contractid)isleaf from fin_cbs_baseinfo dd where  exists (select 1 from fin_cbs_baseinfo dpt where dpt.parentcontractid='"
                                        + row.get(key).toString() + "')");
                        if (isleaf == null || isleaf.trim().length() == 0)
                        {
                            fieldStatus.setValue("true");
                            fieldStatus.setWidth("80");
                        }
                        else
                        {
                            fieldStatus.setValue("false");
                            fieldStatus.setWidth("80");
                        }
                        listtd.add(fieldStatus);
                    }
                    if (key.equals("CONTRACTCODE"))
                    {
                        WorkitemFormField field1 = new WorkitemFormField();
                        field1.setDisplayName("合同编号");
                        field1.setName("contractcode");
                        field1.setValue(row.get(key).toString());
                        field1.setWidth("80");
                        listtd.add(field1);
                    }
                    if (key.equals("DEPARTMENTNAME"))
                    {
                        WorkitemFormField field1 = new WorkitemFormField();
                        field1.setDisplayName("隶属部门");
                        field1.setName("departmentname");
                        field1.setValue(row.get(key).toString());
                        field1.setWidth("80");
                        listtd.add(field1);
                    }
                }
                dataList.add(listtd);
            }
            // 计算pageTotal
            int total = dbm.executeQueryInt(totalSql.toString());
            setPageTotal(total, page);

            // 所有金额合计，实际收支合计
            List types = ((DictionaryPara) ParameterManager.getInstance()
                    .getPara(DictionaryPara.class.getSimpleName()))
                    .getValue("CFG_MONEY_TYPE");
            HashMap type = new HashMap();
            for (int j = 0; j < types.size(); j++)
            {
                ParaInfo vo = (ParaInfo) types.get(j);
                type.put(vo.value, vo.name);
            }

            double sum = 0;
            double actualsum = 0;
            this.allsum = 0;
            this.actualsum = 0;

            for (Hashtable row : (Vector<Hashtable>) result)
            {
                ContractBaseInfoVO vo = getContractInfoHash(row, type);
                if (vo.getContractTypeID().equals("0"))
                {
                    sum = sum + vo.getSumFee();
                    actualsum = actualsum + vo.getActualfee();
                }
                else
                {
                    sum = sum - vo.getSumFee();
                    actualsum = actualsum - vo.getActualfee();
                }
            }

            this.allsum = sum;
            this.actualsum = actualsum;

            return dataList;

        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }
 

    /**
     * 描述:根据自定义页面和自定义查询对表进行查询并得到列表信息(合同事务单) 导出EXCEL用
     * 
     * @param userid
     * @param view
     * @param sortid
     * @param orderType
     * @param entityFieldTypes
     * @param searchType
     * @param wherestr
     * @param orderstr
     * @return
     * @throws Exception
     */
    public ArrayList exportContractViewList(String userid, WorkitemView view,
            String sortid, String orderType, Hashtable entityFieldTypes,
            Hashtable searchType, String wherestr, String orderstr)
            throws Exception
    {
        // Unpaged contract export with the same access rules as getContractViewListData. Cells
        // follow the view's field order, and the department column holds the department name under
        // the alias departmentid.
        ArrayList dataList = new ArrayList();
        int entityId = view.getEntityid();
        List fields = view.getFieldList();
        StringBuffer sql = new StringBuffer();

        List datefield = new ArrayList(0);
        datefield.add("modifydate");
        datefield.add("subscribedate");
        String modifydate = DateUtil.convertDateToString(new Date());

        // 得到主页面sql

        StringBuffer lastSql = new StringBuffer();

        // 权限查询

        List depts = getAccessDeptList(dbm, userid);
        Vector access = dbm
                .executeQueryVector3("select contractid from fin_contractaccess where userid='"
                        + userid + "'");
        List accesID = new ArrayList();
        Hashtable acc;
        // Collects the contract ids from the fin_contractaccess rows, as in the paged list.
        for (Object accessl : access)
        {
            acc = (Hashtable) accessl;
            accesID.add(acc.get("CONTRACTID"));
        }
        int role = getRoleRight(dbm, userid); // role=0,无查看权限
                                                // role=1,按部门查看
                                                // role=2,按合同权限查看
                                                // role=3,按部门或合同权限查看

        lastSql
                .append(
                        "select (select classname from workprocess where objectid=9 and delflag=0 and contractSortID=classid)contractSortID,")
                .append(
                        "subscribeDate,(select paraname from cfg_dictionarypara where paratypename = 'CFG_MONEY_TYPE' and delflag=0 and totalCurrent=paravalue) moneyTypeID,origialCapital,currencyRate,description,remark,")
                .append(
                        "sequenceKey,delFlag,parentContractID,(select departmentName from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID)departmentid,")
                .append(
                        "(select departmentcode from dpt_department where dpt_department.departmentID=fin_cbs_baseInfo.departmentID) as departmentcode,")
                .append(
                        "contractID,contractname contractname,contractcode contractcode,a_part a_part,b_part b_part,enduser,decode(Contracttypeid,0,'收入类',1,'支出类','')contracttypeid,sumfee,")
                .append(
                        "(select statname from workprocess_stat where objectid=9 and delflag=0 and Finstatus=statid)Finstatus ,")
                .append(
                        "(select nvl(sum(warpFee),0) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID ")
                .append(
                        "and planDate<=").append(DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as warpFee,").append(
                        "(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) from fin_cbs_track where fin_cbs_track.contractID")
                .append("=fin_cbs_baseInfo.contractID and planDate<=").append(
                        DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as arrearage,").append(
                        "(select sum(actualfee) from fin_cbs_track where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and ")
                .append(
                        "actualDate<=")
                .append(
                        DateUtil.convertDate(modifydate)).append(
                        " and delFlag=0) as actualfee,")
                .append(
                        "(select username from org_userinfo where delflag=0 and userid=(select USERID from fin_contractAccess ")
                .append(
                        "where ROLEID=(select roleid from org_role where ROLETYPEID=7 ")
                .append(
                        "and delflag=0 and PRINCIPAL=1 and CONTRACTID=fin_cbs_baseInfo.contractID))) owner ");
        VPWorkFlowAct act = new VPWorkFlowAct(userid, dbm);
        lastSql.append(
                act.getContractFlowNameSQL("contractID") + " flowname,").append(
                "(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_AREA' ").append("and delflag=0 and fin_cbs_baseInfo.Area=cd.paravalue)area,")
                .append(
                        "(select cd.paraname from cfg_dictionarypara cd where paratypename='FIN_CALLING' ").append(
                        "and delflag=0 and fin_cbs_baseInfo.calling=cd.paravalue)calling,").append("b.*,modifydate,").append(
                        "(select ou.username from org_userinfo ou where ou.userid = fin_cbs_baseInfo.modifyperson and ou.delflag=0)modifyperson")
                .append(" from fin_cbs_baseInfo left join ");

        EntityFileSupporter fds = new EntityFileSupporter(entityId);
        lastSql
                .append(
                        "(" + fds.entityExtraView())
                .append(
                        ") b on fin_cbs_baseinfo.contractid = b.itemid")
                .append(
                        " where delFlag=0");

        // 有权限的部门
        StringBuffer dept = new StringBuffer();
        dept.append("0");
        if (depts != null && depts.size() > 0)
        {
            for (int j = 0; j < depts.size(); j++)
            {
                dept.append(",");
                dept.append(depts.get(j).toString());
            }
        }

        // 有权限合同
        String strAccesID = "";
        for (int j = 0; j < accesID.size(); j++)
        {
            if (strAccesID.equals(""))
                strAccesID = accesID.get(j).toString();
            else
                strAccesID = strAccesID + "," + accesID.get(j).toString();
        }
        if (strAccesID.equals(""))
            strAccesID = "0";

        SQLUtils accessSQL = new SQLUtils();
        String sqlContractAccess = accessSQL.convertInStatement("CONTRACTID",
                strAccesID);
        String sqlDeptAccess = accessSQL.convertInStatement("departmentID",
                dept.toString());

        // Access modes match getContractViewListData: 0 returns the empty list, and 1, 2 and 3 add
        // the department filter, the contract filter, or both joined with OR.
        if (role == 0)
        {// 没有查看权限
            return dataList;
        }
        else if (role == 1)
        { // 按部门查看
            lastSql.append(" and " + sqlDeptAccess);
        }
        else if (role == 2)
        {// 按合同权限查看
            lastSql.append(" and " + sqlContractAccess);
        }
        else if (role == 3)
        {
            lastSql.append(" and (" + sqlDeptAccess + " or "
                    + sqlContractAccess + ")");
        }

        // With no orderstr, searchType's "where" entry is appended and then removed from the
        // caller's table, so makeSearchCondition does not append it a second time as "and
        // where...".
        if (orderstr == null || orderstr.equals("null") || orderstr.trim()
                .length() == 0)
        {
            // 事务单查询
            lastSql.append(searchType.get("where").toString());
            searchType.remove("where");
            // 自定义查询
            makeSearchCondition(searchType, lastSql);
        }

        sql.append("select *");
        sql.append(" from (" + lastSql.toString() + ") wi where 1=1");

        String editString = null;

        if (!(wherestr == null || wherestr.equals("null") || wherestr.trim()
                .length() == 0))
        {
            editString = wherestr;
            sql.append(editString);
        }
        if (!(orderstr == null || orderstr.equals("null") || orderstr.trim()
                .length() == 0))
        {
            editString = orderstr;
            sql.append(editString);
        }
        // 自定义查询
        Enumeration itor = searchType.keys();
        while (itor.hasMoreElements())
        {
            String key = itor.nextElement().toString();
            if (key.equals("departmentid")) // 所属部门
            {
                sql.append(" and departmentname" + searchType.get(key).toString());
            }
        }

        if (!sortid.equals(""))
        {
            sql.append(" order by " + sortid + " " + orderType);
        }
        else
        {
            sql.append(" order by sequencekey");
        }

        Vector result = null;
        try
        {
            log.info("工作项列表[sql]：" + sql.toString());
            // executeQueryVector3 reads every matching row with no paging, and the page totals are
            // left unchanged.
            result = dbm.executeQueryVector3(sql.toString());

            for (int i = 0; i < result.size(); i++)
            {
                Hashtable row = (Hashtable) result.get(i);
                // Every row must have a numeric CONTRACTID, because it is parsed as an int.
                int currgetid = Integer.parseInt(row.get(
                        "contractid".toUpperCase()).toString());
                WorkitemFormField field;
                List listtd = new ArrayList();
                // The loop runs over the view fields, so each field name must exist as a column:
                // row.get(key).toString() is called without a null check.
                for (int k = 0; k < fields.size(); k++)
                {
                    field = (WorkitemFormField) fields.get(k);
                    String key = field.getName().toUpperCase();
                    // A field named ID produces no cell. All other fields follow the same date and
                    // custom-field handling as the paged list.
                    if (key.equals("id".toUpperCase()))
                    {
                        continue;
                    }
                    WorkitemFormField field1 = new WorkitemFormField();
                    field1.setDisplayName(field.getDisplayName());
                    field1.setName(field.getName());
                    WorkitemField wif = (WorkitemField) entityFieldTypes
                            .get(field.getName());
                    WorkitemFieldType wft = wif.getType();
                    if (wft.getDatatype() == 8
                            || datefield.contains(field.getName()))
                    {
                        if (!row.get(key).toString().equals(""))
                        {
                            field1.setValue(DateUtil.convertStringToString2(row.get(key).toString()));
                        }
                    }
                    else
                    {
                        field1.setValue(row.get(key).toString());
                    }
                    field1.setWidth(field.getWidth());

                    if (wif.getSystype() == 0)
                    {
                        EntityUtils.setEntityListFieldValue(wft,
                                field1, dbm, row, key, entityId, field1);
                    }
                    listtd.add(field1);
                }
                dataList.add(listtd);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return dataList;
    }

    // 将合同数据放入vo中
    public ContractBaseInfoVO getContractInfoHash(Hashtable rs, HashMap type)
            throws Exception
    {
        // Wraps map2VO and rethrows any failure as a new Exception that carries only the message.
        ContractBaseInfoVO vo = new ContractBaseInfoVO();
        try
        {
            map2VO(vo, type, rs);
            return vo;

        }
        catch (Exception e)
        {
            log.error("getContractInfoHash() [message]:" + e);
            throw new Exception(e.getMessage());
        }
    }

    private void map2VO(ContractBaseInfoVO vo, HashMap type, Hashtable rs)
            throws ParseException
    {
        // Copies the contract columns into the VO. Most columns are read with toString without a
        // null check, so the row must contain them.
        vo.setContractID(rs.get("contractID".toUpperCase()).toString());
        vo.setContractCode(rs.get("contractCode".toUpperCase()).toString());
        vo.setContractName(rs.get("contractName".toUpperCase()).toString());
        vo.setContractTypeID(rs.get("contractTypeID".toUpperCase()).toString());
        vo.setContractSortID(rs.get("contractSortID".toUpperCase()).toString());
        vo.setFinstatus((String) rs.get("FINSTATUS"));
        vo.setPartA(rs.get("a_part".toUpperCase()).toString());
        vo.setPartB(rs.get("b_part".toUpperCase()).toString());
        vo
                .setEnduser((rs.get("enduser".toUpperCase()) == null ? "" : rs
                        .get("enduser".toUpperCase()).toString()));

        // subscribeDate is reparsed and written as yyyy-MM-dd.
        String date = rs.get("subscribeDate"
                .toUpperCase()).toString();
        if (date != null)
        {
            date = DateUtil.getDateTime("yyyy-MM-dd", DateUtil
                    .convertStringToDate(date));
        }
        else
        {
            date = "";
        }
        vo.setSubscribeDate(date);
        // An id missing from the money-type map gives an empty currency name instead of null.
        String typename = (String) type.get(vo.getTotalCurrent());
        if (typename == null)
        {
            vo.setTotalCurrentName("");
        }
        else
        {
            vo.setTotalCurrentName(typename);
        }

        String capital = rs.get("origialCapital"
                .toUpperCase()).toString();
        // A blank original capital counts as 0. currencyRate and sumFee have no such default and
        // must parse as numbers.
        if (capital == null || capital.trim().length() == 0)
        {
            capital = "0";
        }
        vo.setOrigialCapital(Double.parseDouble(capital));
        vo.setCurrencyRate(Float.parseFloat(rs.get(
                "currencyRate".toUpperCase()).toString()));
        double sumfee =Double.parseDouble(rs.get("sumFee"
                .toUpperCase()).toString());
        vo.setSumFee(sumfee);
        vo.setDescription(rs.get("description"
                .toUpperCase()).toString());
        vo.setRemark(rs.get("remark".toUpperCase())
                .toString());

        vo.setDepartmentID(rs.get("departmentID"
                .toUpperCase()).toString());
        vo.setSequenceKey(rs.get("sequenceKey"
                .toUpperCase()).toString());
        vo.setParentContractID(rs.get("parentContractID"
                .toUpperCase()).toString());
        vo.setDepartmentName(rs.get("departmentName"
                .toUpperCase()).toString());
        vo.setDepartmentcode(rs.get("departmentcode"
                .toUpperCase()).toString());
        String warpFee = rs.get("warpFee"
                .toUpperCase()).toString();
        // A null or empty warpFee counts as 0.
        if (warpFee == null || warpFee.equals(""))
        {
            vo.setWarpFee(0);
        }
        else
        {
            vo.setWarpFee(Double.parseDouble(warpFee));
        }

        String act = rs.get("actualfee"
                .toUpperCase()).toString();
        if (act == null || act.equals(""))
        {
            act = "0";
        }
        // A blank actualfee counts as 0. The arrearage is the sum minus the actual fee, so a sum
        // of 500 with an empty actual fee gives 500.
        vo.setActualfee(Double.parseDouble(act));

        // 欠款总额=合同总额-累计收到金额
        vo.setArrearage(sumfee - Double.parseDouble(act));

    }

    public int getRoleRight(DBManager db, String userid) throws Exception
    {
        // count checks whether the user holds any role that has one of components 70101 to 70105,
        // and count2 checks component 80401. count3 checks contract-level roles in
        // fin_contractAccess that have 7010x components.
        int count = db
                .executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"
                        + userid
                        + "' "
                        + " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('70101','70102','70103','70104','70105'))");
        int count2 = db
                .executeQueryInt("select distinct count(b.userid) from org_userroleinfo a,org_userinfo b where a.userid=b.userid and b.userid='"
                        + userid
                        + "' "
                        + " and a.roleid in (select distinct roleid from org_roleaccess c where c.componentid in ('80401'))");
        int count3 = db
                .executeQueryInt("select count(fca.userid) from fin_contractAccess fca "
                        + " where fca.userid="
                        + userid
                        + " and fca.roleid in "
                        + "(select distinct roleid from org_roleaccess c "
                        + " where c.componentid in ('70101','70102','70103','70104','70105'))");

        // The outcome by case: all three zero gives 0; count 0 with count2 above 0 gives 1; count
        // or count3 above 0 with count2 0 gives 2; count and count2 both above 0 gives 3.
        if (count == 0 && count2 == 0 && count3 == 0)
            return 0;
        if (count == 0 && count2 > 0)
            return 1;
        if ((count > 0 || count3 > 0) && count2 == 0)
            return 2;
        if (count > 0 && count2 > 0)
            return 3; // 能查看所有合同和部门
        return 0;
    }

    public List getAccessDeptList(DBManager db, String userid) throws Exception
    {
        List deptID = new ArrayList();
        List key = new ArrayList();
        StringBuffer sql = new StringBuffer();

        try
        {
            // The user's work departments give their sequence keys first.
            sql.append("select sequenceKey from dpt_department ");
            sql
                    .append(
                            "where departmentID in (select departmentID from org_userWorkDepartment where userID=")
            .append(
                            userid).append(") and delFlag=0");
            Vector rows = db.executeQueryVector3(sql.toString());
            for (Hashtable row : (Vector<Hashtable>) rows)
            {
                key.add(row.get("sequenceKey".toUpperCase()).toString());
            }
            // Every department whose sequence key starts with one of those keys is added, which
            // brings in sub-departments: key "1001" matches "1001" and "10010002". Overlapping
            // keys can add the same department twice.
            for (int i = 0; i < key.size(); i++)
            {
                rows = db
                        .executeQueryVector3("select departmentID from dpt_department where sequenceKey like '"
                                            + key.get(i).toString()
                                            + "%' and delFlag=0");
                for (Hashtable row : (Vector<Hashtable>) rows)
                {
                    deptID.add(row.get("departmentID".toUpperCase()).toString());
                }
            }
        }
        catch (SQLException e)
        {
            log.error("getAccessDeptList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("getAccessDeptList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return deptID;
    }

    public String getNameByID(String type, String id, String paraName)
            throws Exception
    {
        if (id == null || id.equals(""))
        {
            return "";
        }
        String name = "";
        StringBuffer sql = new StringBuffer();

        try
        {
            // "users" takes a comma list of ids for an IN clause. The names come back joined
            // without brackets or spaces, so [A, B] becomes "A,B", and spaces inside names are
            // removed too.
            if (type.equals("users"))
            {
                sql.append("select username from org_userInfo where userid in ("
                                + id + ")");
                Iterator it = dbm.executeQueryVector3(sql.toString())
                        .iterator();

                List usernames = new ArrayList(0);
                while (it.hasNext())
                {
                    usernames.add(((Hashtable) it.next()).get("USERNAME"));
                }
                return usernames.toString().replace("[", "").replace("]", "")
                        .replace(" ", "");
            }
            else if (type.equals("user"))
            {
                // "user", "project" and "department" each read one name by quoted id. A null
                // result becomes "".
                sql
                        .append("select username from org_userInfo where userid = '"
                                + id + "'");
            }
            else if (type.equals("project"))
            {
                sql
                        .append("select projectname from pj_baseinfo where projectid = '"
                                + id + "'");
            }
            else if (type.equals("department"))
            {
                sql
                        .append("select departmentname from dpt_department where departmentid = '"
                                + id + "'");
            }
            else if (type.equals("simpleobject"))
            {
                // "simpleobject" finds the entity related to entity 9 through the property
                // paraName. It then reads the object's name from that entity's table using
                // EntityUtils.getTableName.
                String relationsql = "select mentityid from entity_rel_entityrelation where rentityid=9 and rpropname='"
                        + paraName + "'";
                String mentityid = dbm.executeQueryString(relationsql);
                if (mentityid != null)
                {
                    sql.append("select name from " + EntityUtils
                            .getTableName(Integer.parseInt(mentityid))).append(
                            " where id=" + id);
                }
            }

            name = dbm.executeQueryString(sql.toString());
            if (name == null)
            {
                name = "";
            }
            return name;
        }
        catch (Exception e)
        {
            log.info("Erroe occur while getNameByID:sql String is:"
                    + sql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 生成自定义查询条件并追加到sql中
     */
    private void makeSearchCondition(Hashtable search, StringBuffer sql)
            throws Exception
    {
        try
        {
            // Appends " and " + key + value for each search entry except departmentid, so each
            // value must carry its own operator: key contractname with value " like '%x%'" gives "
            // and contractname like '%x%'".
            Enumeration itor = search.keys();
            while (itor.hasMoreElements())
            {
                String key = itor.nextElement().toString();
                if (key.equals("departmentid")) // 所属部门
                {// 不在条件里，在where语句中生成
                    continue;
                }
                sql.append(" and " + key + search.get(key).toString());
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public List getViewFilter(int entityId) throws Exception
    {

        // Delegates to ViewFilterUtil.getViewFilterList with the instance DBManager.
        return ViewFilterUtil.getViewFilterList(entityId, dbm);
    }

    public String getLastViewFilter(int id, int ownerid) throws Exception
    {

        String filterName = "";
        StringBuffer sql = new StringBuffer();
        // Finds the user's remembered view for the entity, but only if that view name still exists
        // in entity_view for the entity.
        sql
                .append(
                        "select a.lastview from entity_userlastview a,entity_view b where a.entityid=")
                .append(
                        id)
                .append(" and a.userid=").append(
                        ownerid)
                .append(
                        " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = ")
                .append(id).append(")");
        try
        {
            filterName = dbm.executeQueryString(sql.toString());
            // With no valid remembered view, the result is "listview", and the user's other stored
            // views for the entity are deleted so a stale name does not linger.
            if (filterName == null)
            {
                filterName = "listview";
                dbm
                        .delete("delete from entity_userlastview where entityid="
                                + id
                                + " and lastview!='listview' and userid = "
                                + ownerid);
            }
            return filterName;
        }
        catch (Exception e)
        {
            log.info("Erroe occur while getViewFilter:sql String is:"
                    + sql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }

    }

    public String updateLastViewFilter(int id, String viewid, int ownerid)
            throws Exception
    {

        String where = "";
        // Overwrites the remembered view for the user and entity, then returns "" in every
        // successful case.
        String sql1 = "update entity_userlastview set lastview = '" + viewid
                + "' where entityid=" + id + " and userid = " + ownerid;

        try
        {
            dbm.update(sql1);

            return where;

        }
        catch (Exception e)
        {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:"
                    + sql1 + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    public boolean isHaveLastViewFilter(int id, int ownerid) throws Exception
    {

        boolean isHave = false;
        String sql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
                + id
                + " and a.userid = "
                + ownerid
                + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
                + id + ")";
        String delsql = "delete from entity_userlastview where entityid = "
                + id + " and userid=" + ownerid;
        try
        {
            String lastview = dbm.executeQueryString(sql);
            // With no valid remembered view, the user's row for the entity is deleted and false is
            // returned; otherwise true.
            if (lastview == null || lastview.trim().length() == 0)
            {
                dbm.delete(delsql);
            }
            else
            {
                isHave = true;
            }
            return isHave;
        }
        catch (Exception e)
        {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"
                    + sql.toString() + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }

    }

    public void insertLastViewFilter(int id, String viewid, int ownerid)
            throws Exception
    {

        // Adds a remembered-view row. viewid is placed inside single quotes as given.
        String sql1 = "insert into entity_userLastView (entityid,userid,lastview) values ("
                + id + "," + ownerid + ",'" + viewid + "')";
        try
        {
            dbm.insert(sql1);
        }
        catch (Exception e)
        {
            log.info("Erroe occur while insertLastViewFilter SQL1 is:"
                    + sql1 + " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    // 批量用人员WBS

    private void getUserProjectTask() throws Exception
    {
        String userpj = "-1";
        StringBuffer tasks = new StringBuffer();
        // Groups approved assignments by "userid_projectid". The ORDER BY keeps each group
        // contiguous, which the flush-on-change logic depends on, and userpjtask must already
        // exist.
        String sql = "select a.userid, a.projectid, a.taskid from tk_assignment a where a.submitstatus=1 and a.approvalstatus=1 order by a.userid, a.projectid";

        Vector vec = dbm.executeQueryVector3(sql);
        for (int i = 0; i < vec.size(); i++)
        {
            Hashtable hash = (Hashtable) vec.get(i);
            String temp = hash.get("USERID").toString() + "_"
                    + hash.get("PROJECTID").toString();
            // Worked case: rows (7,3,100), (7,3,101) and (8,3,102) give "7_3" mapped to "100,101"
            // and "8_3" mapped to "102".
            if (userpj.equals("-1"))
            {
                userpj = temp;
            }
            else
            {
                // When the key changes, the finished group is stored and a new buffer is started.
                if (!userpj.equals(temp))
                {
                    userpjtask.put(userpj, tasks.toString());
                    tasks = new StringBuffer();
                    userpj = temp;
                }
            }
            if (tasks.length() > 0)
            {
                tasks.append(",");
            }
            tasks.append(hash.get("TASKID").toString());
        }
        // The last group is stored after the loop. No rows leave the map unchanged.
        if (!userpj.equals("-1"))
        {
            userpjtask.put(userpj, tasks.toString());
        }
    }

    private void getUserProjectTask(String pj) throws Exception
    {
        String userpj = "-1";
        StringBuffer tasks = new StringBuffer();
        // Same grouping as the overload above, limited to approved assignments in project pj.
        // userpjtask must exist before the call, which getTask ensures.
        String sql = "select a.userid, a.projectid, a.taskid from tk_assignment a where a.submitstatus=1 and a.approvalstatus=1 and a.projectid="
                + pj + " order by a.userid, a.projectid";

        Vector vec = dbm.executeQueryVector3(sql);
        for (int i = 0; i < vec.size(); i++)
        {
            Hashtable hash = (Hashtable) vec.get(i);
            String temp = hash.get("USERID").toString() + "_"
                    + hash.get("PROJECTID").toString();
            if (userpj.equals("-1"))
            {
                userpj = temp;
            }
            else
            {
                if (!userpj.equals(temp))
                {
                    userpjtask.put(userpj, tasks.toString());
                    tasks = new StringBuffer();
                    userpj = temp;
                }
            }
            if (tasks.length() > 0)
            {
                tasks.append(",");
            }
            tasks.append(hash.get("TASKID").toString());
        }
        if (!userpj.equals("-1"))
        {
            userpjtask.put(userpj, tasks.toString());
        }
    }

    private void getTaskLink(int projectid) throws Exception
    {
        int prtaskid = -1;
        StringBuffer pretasks = new StringBuffer();
        // Reads the pre-task references for every task in the project, ordered by task id. Post
        // tasks are matched through their mspwbsid, and each task id maps to its comma-joined
        // PRETASKID values.
        String sql = "select a.PRETASKID PRETASKID,b.taskid TASKID,a.taskrelation,a.bufferdays from tk_taskrelation a, tk_baseinfo b"
                + " where b.projectid="
                + projectid
                + " and a.relatetype=0 and b.projectid=a.postprojectid and b.mspwbsid=a.posttaskid"
                + " order by b.taskid, a.pretaskid";
        Vector vec = dbm.executeQueryVector3(sql);
        for (int i = 0; i < vec.size(); i++)
        {
            Hashtable hash = (Hashtable) vec.get(i);
            int temp = Integer.parseInt(hash.get("TASKID").toString());
            if (prtaskid == -1)
            {
                prtaskid = temp;
            }
            else if (prtaskid != temp)
            {
                // The map is created lazily only when the task id changes. The final put after the
                // loop therefore relies on tasklink already existing, which getTasklinkid ensures.
                if (tasklink == null)
                    tasklink = new HashMap();
                tasklink.put(String.valueOf(prtaskid), pretasks.toString());
                pretasks = new StringBuffer();
                prtaskid = temp;
            }
            if (pretasks.length() > 0)
            {
                pretasks.append(",");
            }
            pretasks.append(hash.get("PRETASKID").toString());
        }
        if (prtaskid != -1)
        {
            tasklink.put(String.valueOf(prtaskid), pretasks.toString());
        }
    }

    private void getTaskRes(int projectid, int taskid) throws Exception
    {
        int prtaskid = -1;
        StringBuffer res = new StringBuffer();
        StringBuffer resn = new StringBuffer();
        // taskid above 0 limits the query to that task, and -1 loads the whole project. Ordering
        // by task and username keeps groups contiguous and names sorted.
        String sql = "select a.taskid, b.userid, b.username from tk_assignment a, org_userinfo b"
                + " where a.projectid="
                + projectid
                + (taskid > 0 ? (" and a.taskid=" + taskid) : "")
                + " and a.taskid is not null and b.userid=a.userid"
                + " order by a.taskid, b.username";
        Vector vec = dbm.executeQueryVector3(sql);
        for (int i = 0; i < vec.size(); i++)
        {
            Hashtable hash = (Hashtable) vec.get(i);
            int temp = Integer.parseInt(hash.get("TASKID").toString());
            if (prtaskid == -1)
            {
                prtaskid = temp;
            }
            else if (prtaskid != temp)
            {
                if (taskres == null)
                    taskres = new HashMap();
                if (taskresname == null)
                    taskresname = new HashMap();
                taskres.put(String.valueOf(prtaskid), res.toString());
                taskresname.put(String.valueOf(prtaskid), resn.toString());
                res = new StringBuffer();
                resn = new StringBuffer();
                prtaskid = temp;
            }
            if (res.length() > 0)
            {
                res.append(",");
            }
            res.append(hash.get("USERID").toString());
            if (resn.length() > 0)
            {
                resn.append(",");
            }
            resn.append(hash.get("USERNAME").toString());
        }
        // The last group is stored without creating the maps, so callers must create taskres and
        // taskresname beforehand, as both project-level getters do.
        if (prtaskid != -1)
        {
            taskres.put(String.valueOf(prtaskid), res.toString());
            taskresname.put(String.valueOf(prtaskid), resn.toString());
        }
    }

    // 取单个任务的处理人
    private void getTaskRes(int taskid) throws Exception
    {
        int prtaskid = -1;
        StringBuffer res = new StringBuffer();
        StringBuffer resn = new StringBuffer();
        // Loads one task's assignees. The maps are created before the loop, so the final put
        // cannot hit a null map.
        String sql = "select a.taskid, b.userid, b.username from tk_assignment a, org_userinfo b"
                + " where a.taskid="
                + taskid
                + " and a.taskid is not null and b.userid=a.userid"
                + " order by a.taskid, b.username";
        Vector vec = dbm.executeQueryVector3(sql);
        if (taskres == null)
            taskres = new HashMap();
        if (taskresname == null)
            taskresname = new HashMap();
        for (int i = 0; i < vec.size(); i++)
        {
            Hashtable hash = (Hashtable) vec.get(i);
            int temp = Integer.parseInt(hash.get("TASKID").toString());
            if (prtaskid == -1)
            {
                prtaskid = temp;
            }
            else if (prtaskid != temp)
            {
                taskres.put(String.valueOf(prtaskid), res.toString());
                taskresname.put(String.valueOf(prtaskid), resn.toString());
                res = new StringBuffer();
                resn = new StringBuffer();
                prtaskid = temp;
            }
            if (res.length() > 0)
            {
                res.append(",");
            }
            res.append(hash.get("USERID").toString());
            if (resn.length() > 0)
            {
                resn.append(",");
            }
            resn.append(hash.get("USERNAME").toString());
        }
        if (prtaskid != -1)
        {
            taskres.put(String.valueOf(prtaskid), res.toString());
            taskresname.put(String.valueOf(prtaskid), resn.toString());
        }
    }

    public String getResid(String taskid) throws Exception
    {
        // Queries the database on every call, since single-task results are not recorded in pjvec.
        // A task with no assignees returns "".
        getTaskRes(Integer.parseInt(taskid));
        Object res = taskres.get(taskid);
        if (res == null)
            return "";
        return (String) res;
    }

    public String getResid(int projectid, String taskid) throws Exception
    {
        if(taskresname==null)
            taskresname=new HashMap();
        if (taskres == null)
            taskres = new HashMap();
        // Loads each project's assignees once per instance, keyed by the task id String. A task
        // absent from the project's assignments returns "".
        if(!pjvec.contains(projectid)){
            getTaskRes(projectid,-1);
            pjvec.add(projectid);
        }
        Object res = taskres.get(taskid);
        if (res == null)
            return "";
        return (String) res;
    }
    public String getTasklinkid(int projectid, String taskid) throws Exception
    {
        if(tasklink==null){
            tasklink=new HashMap();
        }
        // Loads predecessor links once per project. A task with no predecessors returns "".
        if(!linkpjvec.contains(projectid)){
            getTaskLink(projectid);
            linkpjvec.add(projectid);
        }
        
        Object link=tasklink.get(taskid);
        if(link==null)return "";
        return (String)link;
    }

    public String getResname(String taskid) throws Exception
    {
        // Like getResid(String), this queries the single task every time and returns its assignee
        // names, or "" when there are none.
        getTaskRes(Integer.parseInt(taskid));
        Object resname = taskresname.get(taskid);
        if (resname == null)
            return "";
        return (String)resname;
    }

    public String getResname(int projectid, String taskid) throws Exception
    {
        if (taskres == null)
            taskres = new HashMap();
        if (taskresname == null)
            taskresname = new HashMap();
        // Uses the same per-project cache as getResid(int,String), so both getters share one load
        // of the project.
        if (!pjvec.contains(projectid))
        {
            getTaskRes(projectid, -1);
            pjvec.add(projectid);
        }
        Object resname = taskresname.get(taskid);
        if (resname == null)
            return "";
        return (String)resname;
    }

    public String getTask(String userid, String projectid) throws Exception
    {
        // Loads approved assignments per project once, then returns the task list for
        // "userid_projectid", e.g. "7_3" gives "100,101", or "" when the user has none.
        if (userpjtask == null)
            userpjtask = new HashMap();
        if (!pjtaskvec.contains(projectid))
        {
            getUserProjectTask(projectid);
            pjtaskvec.add(projectid);
        }
        Object tasklist = userpjtask.get(userid + "_" + projectid);
        if (tasklist == null)
            return "";
        return (String)tasklist;
    }

}
