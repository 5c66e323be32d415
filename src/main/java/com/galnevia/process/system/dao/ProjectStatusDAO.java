/*
 * Reads and maintains project status configuration: dictionary rows in cfg_DictionaryPara that
 * define project types under three type names, the statuses of each type in cfg_projectstatus, and
 * the per-status function locks in cfg_statusfunction. Read methods build value objects from the
 * Hashtable rows returned by DBManager.executeQueryVector3, reading columns by upper-case name.
 * Most writes are not run at once but are appended as SQL text to the instance's sqlBatch list.
 * delProjectType and delProjectStatus execute that whole list, including anything queued earlier,
 * and then clear it. addProjectType and changeProjectType write immediately instead, and
 * updateFunctionComponent only returns its statements. In cfg_projectstatus an ifdefault of 0
 * marks the default status of a set and 1 a non-default one.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.vo.ProjectStatusParaVO;
import com.galnevia.process.system.vo.ProjectStatusVO;
import com.galnevia.process.system.vo.StatusFunctionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 主要用于项目状态维护，包括类别、状态、基本权限修改
 */
public class ProjectStatusDAO
{
    /**
     * One logger shared by all instances; every catch block logs only the exception message before
     * rethrowing.
     */
    private static ILogger log = LoggerManager.getInstance().create(ProjectStatusDAO.class.getName());

    /**
     * Pending SQL statements in the order they were queued. It belongs to the instance, so queued
     * add and change statements run only when the same instance executes the batch in
     * delProjectType or delProjectStatus, or when a caller takes the list from getSqlBatch.
     */
    private List sqlBatch = new ArrayList();

    public List getSqlBatch()
    {
        // Returns the live list, not a copy. The delete methods pass it to executeBatch and then
        // clear it, and any statements left in it are executed again by the next flush.
        return sqlBatch;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value stays inside its quoted SQL literal, e.g. it's
        // becomes it''s. Null passes through, and StringBuffer.append then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }

   /**
    * 功能：取立项类型
    * @param DBManager batchUtil 数据库连接池
    * @param formType 取值类型(0-立项指标,1-项目类型,2-立项类型（审批）)
    * @return List (状态集)
    * @throws Exception
    */
    public List getProjectTypeList(DBManager batchUtil ,
        int formType) throws Exception
    {
        List statusList = new ArrayList();
        StringBuffer sql = new StringBuffer();
        Vector statusVector ;
        ProjectStatusParaVO statusVO;
        Hashtable ht;

        // Builds the filter on paratypename: formType 0, formType 1 and any other value select
        // three different type names, the same mapping used by getProjectType and addProjectType.
        sql.append("select * from cfg_DictionaryPara where paratypename='");
        if (formType == 0){
            sql.append("PJ_PF_PROJECTSTATUS");
        }else if (formType == 1){
            sql.append("PJ_PJ_PROJECTSTATUS");
        }else{
            sql.append("PJ_OPT_PROJECTSTATUS"); // 审批类型
        }
        sql.append("' and delflag=0");

        try{
            // Each row is a Hashtable keyed by upper-case column name. A missing or null column
            // makes toString throw, and a non-numeric PARAID or PARAVALUE makes parseInt throw;
            // both end in the catch below.
            statusVector = batchUtil.executeQueryVector3(sql.toString());

            for (Iterator it = statusVector.iterator();it.hasNext();){

                statusVO = new ProjectStatusParaVO();
                ht = (Hashtable)it.next();
                statusVO.setParaID(Integer.parseInt(ht.get("PARAID").toString()));
                statusVO.setParaName(ht.get("PARANAME").toString());
                statusVO.setDescription(ht.get("DESCRIPTION").toString());
                statusVO.setParaTypeName(ht.get("PARATYPENAME").toString());
                statusVO.setParaValue(Integer.parseInt(ht.get("PARAVALUE").toString()));

                statusList.add(statusVO);
            }
        }catch(Exception e){
            log.error(e.getMessage());
            // Rethrows as a plain Exception carrying only the message, so the original exception
            // type and stack trace do not reach the caller.
            throw new Exception(e.getMessage());
        }

        return statusList;

    } //end of getProjectTypeList

    /**
     * 功能：取立项状态或类型列表
     * @param DBManager batchUtil
     * @param type 状态类别
     * @return List (状态集)
     * @throws Exception
     */
    public List getProjectStatusList(DBManager batchUtil ,
                                int type) throws Exception
    {
        List statusList = new ArrayList();
        StringBuffer sql = new StringBuffer();
        Vector statusVector ;
        ProjectStatusVO statusVO;
        Hashtable ht;

        // Only rows not soft-deleted (delflag=0) with the given type are returned, in the order
        // the database yields them; that order decides component numbering in
        // updateFunctionComponent.
        sql.append("select * from cfg_projectstatus where delflag=0 and ");
        sql.append("type=").append(type);
        try{
            statusVector = batchUtil.executeQueryVector3(sql.toString());

            for (Iterator it = statusVector.iterator();it.hasNext();){

                statusVO = new ProjectStatusVO();
                ht = (Hashtable)it.next();
                statusVO.setProjectStatusID(Integer.parseInt(ht.get("PROJECTSTATUSID").toString()));
                statusVO.setType(Integer.parseInt(ht.get("TYPE").toString()));
                statusVO.setStatusName(ht.get("STATUSNAME").toString());
                statusVO.setDescription(ht.get("DESCRIPTION").toString());
                // IFDEFAULT is 0 for the default status of a set, as valiData and delProjectStatus
                // read it.
                statusVO.setIfDefault(Integer.parseInt(ht.get("IFDEFAULT").toString()));
                statusVO.setIsVisible(Integer.parseInt(ht.get("ISVISIBLE").toString()));
                statusVO.setScoreable(Integer.parseInt(ht.get("SCOREABLE").toString()));
                statusVO.setProjectSetID(Integer.parseInt(ht.get("PROJECTSETID").toString()));
                statusVO.setIfWorkflow(Integer.parseInt(ht.get("IFWORKFLOW").toString()));

                statusList.add(statusVO);
            }
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return statusList;
    }

    /**
     * 功能：重新排列权限组件
     * @param DBManager batchUtil
     * @param paraid 项目状态类型
     * @return List (sql execute statement set)
     * @throws Exception
     */
    public List updateFunctionComponent(DBManager batchUtil ,
                                             int paraid) throws Exception
    {
        List statusList = new ArrayList();
        // The paraid is passed as the type filter, so the statuses come back in the order
        // getProjectStatusList returns them.
        statusList = getProjectStatusList(batchUtil, paraid);  //获得类型下的状态

        List sqlList = new ArrayList();
        ProjectStatusVO statusVO;

        try{
            // Twenty component slots belong to each category. All 20 are first reset to 未定义1
            // through 未定义20, so a slot no longer covered by a status loses its old name once the
            // statements run in list order.
            int i=1;
            StringBuffer sql = new StringBuffer();

            //先改为未定义
            for (i = 1 ; i <= 20 ; i++){
                sql = new StringBuffer();
                sql.append("update org_functioncomponent set componentname='");
                sql.append("未定义" + i ).append("' where componentid=");
                //组件ID=“初始ID”+“序号”
                if (paraid == 1){
                    // Component ID is a base plus the slot number: paraid 1 uses 41500, paraid 0
                    // uses 30800 and any other value uses 101500. For example, paraid 0 resets IDs
                    // 30801 through 30820.
                    sql.append(41500 + i);
                }else if (paraid == 0){
                    sql.append(30800 + i);
                }else{
                    sql.append(101500 + i);
                }

                sqlList.add(sql.toString());
            }

            //生成已定义的状态名称
            for (i = 0 ; i < statusList.size() ; i++){
                // The real names are queued next, with status i going to slot i+1. With three
                // statuses and paraid 0, IDs 30801, 30802 and 30803 get names after being reset,
                // and they win because they come later in the list. A 21st status would name ID
                // 30821, which lies outside the reset range.
                statusVO = new ProjectStatusVO();

                statusVO = (ProjectStatusVO)statusList.get(i);
                sql = new StringBuffer();
                sql.append("update org_functioncomponent set componentname='");
                sql.append(escapeSql(statusVO.getStatusName())).append("' where componentid=");
                //组件ID=“初始ID”+“序号”
                if (paraid == 1){
                    sql.append(41501 + i);
                }else if (paraid == 0){
                    sql.append(30801 + i);
                }else{
                    sql.append(101501 + i);
                }

                sqlList.add(sql.toString());
            }
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        // The statements are returned only; they are neither executed nor added to sqlBatch.
        return sqlList;
    }

   /**
    * 功能：取立项类型
    * @param DBManager batchUtil 数据库连接池
    * @param paraid 取值类型
    * @param formType 取值类型
    * @return ProjectStatusParaVO (立项类型)
    * @throws Exception
    */
    public ProjectStatusParaVO getProjectType(DBManager batchUtil ,
                                int paraid , int formType) throws Exception
    {
        ProjectStatusParaVO statusVO = new ProjectStatusParaVO();
        Iterator rt;
        Hashtable ht;
        StringBuffer sql = new StringBuffer();

        sql.append("select * from cfg_DictionaryPara where paratypename='");
        if (formType == 0){
            sql.append("PJ_PF_PROJECTSTATUS");
        }else if (formType == 1){
            sql.append("PJ_PJ_PROJECTSTATUS");
        }else{
            sql.append("PJ_OPT_PROJECTSTATUS"); // 审批类型
        }
        // paraid narrows the query to one row. If no row matches, the returned value object is the
        // freshly built one with no fields set.
        sql.append("' and delflag=0 and paraID=").append(paraid);
        try{
            rt = batchUtil.executeQueryVector3(sql.toString()).iterator();
            // Only the first row is read.
            if (rt.hasNext()){
                ht = (Hashtable)rt.next();
                statusVO.setParaID(Integer.parseInt(ht.get("PARAID").toString()));
                statusVO.setParaName(ht.get("PARANAME").toString());
                statusVO.setDescription(ht.get("DESCRIPTION").toString());
                statusVO.setParaTypeName(ht.get("PARATYPENAME").toString());
                statusVO.setParaValue(Integer.parseInt(ht.get("PARAVALUE").toString()));
            }
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return statusVO;

    } //end of getProjectType

    /**
     * 功能：取某个项目状态
     * @param DBManager batchUtil
     * @param projectStatusID 状态ID
     * @param projectSetID 状态类别
     * @return ProjectStatusVO (项目状态)
     * @throws Exception
     */
    public ProjectStatusVO getProjectStatus(DBManager batchUtil ,
                                int projectStatusID ,int projectSetID ) throws Exception
    {
        ProjectStatusVO statusVO = new ProjectStatusVO();
        Iterator rt;
        Hashtable ht;
        StringBuffer sql = new StringBuffer();

        // Inner join to org_userinfo on modifyperson, so a status whose modifier has no user row
        // is not found and an empty value object is returned.
        sql.append("select A.*,B.userName from cfg_projectstatus A,org_userinfo B ");
        sql.append("where A.modifyperson=B.userID ");
        sql.append("and A.delflag=0 and projectStatusID=").append(projectStatusID);
        // The projectSetID argument is matched against the type column, not against projectsetid.
        sql.append(" and type=").append(projectSetID);
        try{
            rt = batchUtil.executeQueryVector3(sql.toString()).iterator();
            if (rt.hasNext()){
                ht = (Hashtable)rt.next();
                statusVO.setProjectStatusID(Integer.parseInt(ht.get("PROJECTSTATUSID").toString()));
                statusVO.setType(Integer.parseInt(ht.get("TYPE").toString()));
                statusVO.setStatusName(ht.get("STATUSNAME").toString());
                statusVO.setDescription(ht.get("DESCRIPTION").toString());
                statusVO.setIfDefault(Integer.parseInt(ht.get("IFDEFAULT").toString()));
                statusVO.setIsVisible(Integer.parseInt(ht.get("ISVISIBLE").toString()));
                statusVO.setScoreable(Integer.parseInt(ht.get("SCOREABLE").toString()));
                statusVO.setProjectSetID(Integer.parseInt(ht.get("PROJECTSETID").toString()));
                statusVO.setIfWorkflow(Integer.parseInt(ht.get("IFWORKFLOW").toString()));
                // ModifyPerson receives the user's name from the join rather than the stored ID;
                // MODIFYDATE is taken in its string form.
                statusVO.setModifyPerson(ht.get("USERNAME").toString());
                statusVO.setModifyDate(ht.get("MODIFYDATE").toString());
            }
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return statusVO;
    }

    /**
     * 功能：取状态的权限设置
     * @param DBManager batchUtil
     * @param projectsetid 状态ID
     * @return HashMap (权限设置)
     * @throws Exception
     */
    public HashMap getStatusFunction(DBManager batchUtil ,
                           int projectsetid) throws Exception
    {
        HashMap map = new HashMap();
        Vector statusVector ;
        Hashtable ht;
        StringBuffer sql = new StringBuffer();

        try{
            // The argument is compared to projectstatusid, so it selects the locks of one status.
            sql.append("select islock,functionid from cfg_statusfunction where projectstatusid=");
            sql.append(projectsetid);

            statusVector = batchUtil.executeQueryVector3(sql.toString());

            for (Iterator it = statusVector.iterator();it.hasNext();){
                ht = (Hashtable)it.next();

                // Keys and values are the string forms of FUNCTIONID and ISLOCK; when a FUNCTIONID
                // repeats, the last row read is kept.
                map.put(ht.get("FUNCTIONID").toString() , ht.get("ISLOCK").toString());
            }
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return map;
    }

    /**得到某状态支持的操作，返回加锁列表
     *@param DBManager batchUtil
     *@param projectsetid 状态ID
     *@return List 完整组列表
     * @throws Exception
     */
    public List getStatusFunctionList(DBManager batchUtil ,
                              int projectsetid) throws Exception
    {
        List list = new ArrayList();
        Vector statusVector ;
        StatusFunctionVO functionVO;
        Hashtable ht;
        StringBuffer sql = new StringBuffer();

        try{
            // Reads the same rows as getStatusFunction but keeps every column, including
            // STATUSFUNCTIONID, which delStatusFunction needs to delete individual rows.
            sql.append("select * from cfg_statusfunction where projectstatusid=");
            sql.append(projectsetid);
            statusVector = batchUtil.executeQueryVector3(sql.toString());

            for (Iterator it = statusVector.iterator();it.hasNext();){
                functionVO = new StatusFunctionVO();

                ht = (Hashtable)it.next();
                functionVO.setFunctionID(Integer.parseInt(ht.get("FUNCTIONID").toString()));
                functionVO.setLock(Integer.parseInt(ht.get("ISLOCK").toString()));
                functionVO.setProjectSetID(Integer.parseInt(ht.get("PROJECTSETID").toString()));
                functionVO.setProjectStatusID(Integer.parseInt(ht.get("PROJECTSTATUSID").toString()));
                functionVO.setStatusFunctionID(Integer.parseInt(ht.get("STATUSFUNCTIONID").toString()));

                list.add(functionVO);
            }

        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return list;
    }

   /**
    * 功能：增加立项类型
    * @param DBManager batchUtil
    * @param param 项目类型
    * @param formType 表单类型
    * @return int paraid
    * @throws Exception
    */
    public int addProjectType(DBManager batchUtil ,
                                ProjectStatusParaVO param , int formType) throws Exception
    {
        long newID = 0;
        UIDGenerator uidGen = new UIDGenerator();
        // Takes the next value of the paraid sequence from UIDGenerator and narrows it to int. The
        // value object's ID is overwritten, so the caller sees the new ID in param too.
        newID = uidGen.getNewID(batchUtil, "paraid");  //取新值
        param.setParaID((int)newID);

        StringBuffer sql = new StringBuffer();
        sql.append("insert into cfg_DictionaryPara(paraid,paratypename,");
        sql.append("paraname,paravalue,description,delflag) ");
        sql.append("Values('").append(param.getParaID()).append("','");
        // formType 0 is stored as PJ_PF_PROJECTSTATUS and 1 as PJ_PJ_PROJECTSTATUS; every other
        // value as the approval type PJ_OPT_PROJECTSTATUS, as the getters read it.
        if (formType == 0){
            sql.append("PJ_PF_PROJECTSTATUS");
        }else if (formType == 1){
            sql.append("PJ_PJ_PROJECTSTATUS");
        }else{
            sql.append("PJ_OPT_PROJECTSTATUS"); // 审批类型
        }
        sql.append("','").append(escapeSql(param.getParaName())).append("','");
        // paravalue is written with the same number as paraid.
        sql.append(param.getParaID()).append("','");
        // Every value, numbers included, is written as a quoted literal. delflag starts at 0 so
        // the getters see the new row.
        sql.append(escapeSql(param.getDescription())).append("','").append("0");
        sql.append("')");
        try{
            // Runs at once through DBManager.insert, outside sqlBatch, so it is not part of any
            // later batch.
            batchUtil.insert(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return param.getParaID();
    }

    /**
     * 功能：修改立项类型
     * @param DBManager batchUtil
     * @param param 项目类型
     * @return int paraid
     * @throws Exception
     */
    public int changeProjectType(DBManager batchUtil ,
                                    ProjectStatusParaVO param) throws Exception
    {
        StringBuffer sql = new StringBuffer();

        // Only the name and description change; paratypename and paravalue keep their values. The
        // update runs immediately.
        sql.append("update cfg_DictionaryPara set paraname='");
        sql.append(escapeSql(param.getParaName())).append("',description='");
        sql.append(escapeSql(param.getDescription()));
        sql.append("' where paraid=").append(param.getParaID());
        try{
            batchUtil.update(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return param.getParaID();
    }

    /**
     * 功能：记录新的项目状态
     * @param batchUtil 数据连接池
     * @param param 生成的项目状态记录
     * @return int 主键号
     * @throws Exception
     */
     public int addProjectStatus(DBManager batchUtil ,ProjectStatusVO param)
             throws Exception
     {
        //取主键
        long newID = 0;
        UIDGenerator uidGen = new UIDGenerator();
        // The new key comes from the projectStatusID sequence and is stored back into param before
        // the default handling below.
        newID = uidGen.getNewID( batchUtil, "projectStatusID"); //取新值
        param.setProjectStatusID((int)newID);
        // Default handling, with 0 meaning default. A status submitted as 1 becomes the default
        // only when valiData yields 0, meaning its set has no default yet; otherwise it stays 1. A
        // status submitted with any other value demotes the set's current default through an
        // update queued before the insert. For example, if set 7 has default status 12,
        // ifdefault=1 where projectStatusID=12 is queued first.
        if (param.getIfDefault() == 1){
            if (valiData(batchUtil,param.getProjectSetID()) == 0){  //如是初次记录则设为缺省
                param.setIfDefault(0);
            }
        }else{
            updateStatus(batchUtil,valiData(batchUtil,param.getProjectSetID()));
        }

        StringBuffer sql = new StringBuffer();
        sql.append("insert into cfg_projectstatus(projectstatusid,type,");
        sql.append("statusname,description,ifdefault,modifydate,modifyperson,");
        sql.append("isvisible,scoreable,projectsetid,ifworkflow,delflag) Values('");
        sql.append(param.getProjectStatusID()).append("','").append(param.getType());
        sql.append("','").append(escapeSql(param.getStatusName())).append("','");
        sql.append(escapeSql(param.getDescription())).append("','").append(param.getIfDefault());
        // The date from DateUtil.convertDate is appended without quotes, unlike the other values.
        sql.append("',").append(DateUtil.convertDate(DateUtil.getToday().getTime()));
        sql.append(",'").append(param.getModifyPersonID());
        sql.append("','").append(param.getIsVisible()).append("','");
        sql.append(param.getScoreable()).append("','").append(param.getProjectSetID());
        sql.append("','").append(param.getIfWorkflow()).append("','").append(0).append("')");

        try{
            // The insert is only queued; nothing reaches the database until the batch is executed.
            sqlBatch.add(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return param.getProjectStatusID();
    }

    /**
     * 功能：修改项目状态
     * @param batchUtil 数据连接池
     * @param param 修改后的项目状态记录
     * @return int 主键号
     * @throws Exception
     */
    public int changeProjectStatus(DBManager batchUtil ,ProjectStatusVO param)
                                throws Exception
    {
        int isdefault = 0;
        // Follows the same default rules as addProjectStatus, plus one refusal. If this status is
        // the set's current default and is being made non-default, -1 is returned and nothing is
        // queued, so the set keeps its default.
        if (param.getIfDefault() == 1){
            isdefault = valiData(batchUtil,param.getProjectSetID());
            if (isdefault == 0){  //如无将其设为缺省
                param.setIfDefault(0);
            }else if(isdefault == param.getProjectStatusID()){
                return -1;
            }
        }else{
            // Making a status the default demotes the previous default first. If that previous
            // default is this same status, the update below then writes param's ifdefault over it.
            updateStatus(batchUtil, valiData(batchUtil,param.getProjectSetID()));
        }

        StringBuffer sql = new StringBuffer();
        // type and projectsetid are not updated, so a status cannot move to another set here.
        sql.append("update cfg_projectstatus ");
        sql.append("set statusname='").append(escapeSql(param.getStatusName()));
        sql.append("',description='").append(escapeSql(param.getDescription()));
        sql.append("',ifdefault='").append(param.getIfDefault());
        sql.append("',modifydate=").append(DateUtil.convertDate(DateUtil.getToday().getTime()));
        sql.append(",modifyperson='").append(param.getModifyPersonID());
        sql.append("',isvisible='").append(param.getIsVisible());
        sql.append("',scoreable='").append(param.getScoreable());
        sql.append("',ifworkflow='").append(param.getIfWorkflow());
        sql.append("' where projectstatusid=").append(param.getProjectStatusID());

        try{
            // Both statements are queued together, with the status row update first.
            sqlBatch.add(sql.toString());
            // 流程类型的状态切换按状态名找目标状态（项目、项目群组、日常运作），改名后随之改名
            sqlBatch.add("update cfg_procconvert set objectname='" + escapeSql(param.getStatusName()) + "' where typename in ('项目群组状态切换','项目状态切换','日常运作状态切换') and tempconvertid="
                    + param.getProjectStatusID());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return param.getProjectStatusID();
    }

    /**
     * 功能：增加状态的权限控制
     * @param batchUtil 数据源
     * @param statusFunction 权限设置列表
     * @param projectstatusid 状态ID
     * @throws Exception
     */
    public void addStatusFunction(DBManager batchUtil ,
                                    ArrayList statusFunction ,int projectstatusid)
            throws Exception
    {
        //取主键
        long newID = 0;
        StatusFunctionVO functionVO ;
        StringBuffer sql;

        UIDGenerator uidGen = new UIDGenerator();
        try{
            //权限加锁
            newID = uidGen.getNewID(batchUtil, "statusfunctionid" , statusFunction.size());
            for (int i = 0 ; i < statusFunction.size() ; i++){
                //取主键
                int statusfunctionid = (int)newID - i;
                functionVO  = (StatusFunctionVO)statusFunction.get(i);

                sql = new StringBuffer();
                sql.append("insert into cfg_statusfunction(statusfunctionid,");
                sql.append("functionid,islock,modifydate,modifyperson,projectstatusid,");
                sql.append("projectsetid) values('");
                sql.append(statusfunctionid).append("','");
                sql.append(functionVO.getFunctionID()).append("','").append(functionVO.getLock());
                // modifydate is written as an empty string; modifyperson comes from each value
                // object.
                sql.append("','").append("").append("','").append(functionVO.getModifyPersonID());
                // projectstatusid comes from the argument, whatever the value object holds, while
                // projectsetid is taken from the value object.
                sql.append("','").append(projectstatusid).append("','");
                sql.append(functionVO.getProjectSetID()).append("')");

                sqlBatch.add(sql.toString());
            }
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 功能：删除状态下的功能
     * @param List statusFunction
     */
    public void delStatusFunction(List statusFunction)
    {
        StatusFunctionVO functionVO ;
        StringBuffer sql;

        // Queues one delete per entry, keyed by the STATUSFUNCTIONID that getStatusFunctionList
        // fills in. There is no database access and no catch here.
        for (int i = 0 ; i < statusFunction.size() ; i++){
            functionVO  = (StatusFunctionVO)statusFunction.get(i);

            sql = new StringBuffer();
            sql.append("delete from cfg_statusfunction where statusfunctionid=");
            sql.append(functionVO.getStatusFunctionID());
            sqlBatch.add(sql.toString());
        }
    }

    /**
     * 功能：删除立项类型
     * @param batchUtil 数据连接池
     * @param paraid 类型ID
     * @throws Exception
     */
    public void delProjectType(DBManager batchUtil ,
                                 int paraid) throws Exception
    {
        StringBuffer sql = new StringBuffer();

        // Type removal: the dictionary row and its statuses are soft-deleted with delflag=1, while
        // their function locks are deleted outright. All three statements use the paraid, matched
        // as projectSetID in the latter two.
        sql.append("update cfg_DictionaryPara set delflag=1 where paraID=");
        sql.append(paraid);
        sqlBatch.add(sql.toString());

        StringBuffer sql2 = new StringBuffer();
        sql2.append("update cfg_projectstatus set delflag=1 where projectSetID=");
        sql2.append(paraid);
        sqlBatch.add(sql2.toString());

        StringBuffer sql3 = new StringBuffer();
        sql3.append("delete from cfg_statusfunction where projectSetID=");
        sql3.append(paraid);
        sqlBatch.add(sql3.toString());

        try{
            // Executes everything in sqlBatch in queue order, including statements queued earlier
            // by add or change calls. The list is cleared only after success, so after a failure
            // the statements stay queued.
            batchUtil.executeBatch(getSqlBatch());
            sqlBatch.clear();
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 功能：删除项目状态
     * @param batchUtil 数据连接池
     * @param statusid 状态ID
     * @return int 0 -- 成功
     * @throws Exception
     */
    public int delProjectStatus(DBManager batchUtil ,
                                  int statusid) throws Exception
    {
        // A result of 0 means the status is the default of its set, and a default status is not
        // deleted.
        if (getIfDefault(batchUtil , statusid) == 0){  //如缺省性状态则放弃
            return -1;
        }

        // Refuses when any pj_baseinfo row has this status as its currentstatus.
        if (getIsUse(batchUtil , statusid) > 0){  //如已有项目应用则不予删除
            return -2;
        }

        StringBuffer sql = new StringBuffer();
        // Lock rows are queued for deletion before the status row itself. Unlike delProjectType,
        // both are hard deletes.
        sql.append("delete from cfg_statusfunction where projectstatusid=");
        sql.append(statusid);
        sqlBatch.add(sql.toString());

        StringBuffer sql2 = new StringBuffer();

        sql2.append("delete from cfg_projectstatus where projectstatusid=");
        sql2.append(statusid);
        sqlBatch.add(sql2.toString());

        try{
            // Flushes and clears sqlBatch the same way delProjectType does, so statements queued
            // earlier run here too.
            batchUtil.executeBatch(getSqlBatch());
            sqlBatch.clear();
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        // Returns 0 on success, -1 for a default status and -2 for a status in use.
        return 0;
    }

    /**
     * 功能：得到缺省值
     * @param batchUtil 数据连接池
     * @param paraid 状态ID
     * @return int 默认状态
     * @throws Exception
     */
    private int getIfDefault(DBManager batchUtil ,int paraid) throws Exception
    {
        int defaults = 0;
        StringBuffer sql = new StringBuffer();

        sql.append("select ifdefault from cfg_projectstatus where projectstatusid=");
        sql.append(paraid);
        try{
            // Returns the ifdefault column of one status, where 0 means default.
            defaults = batchUtil.executeQueryInt(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return defaults;
    }

    /**
     * 功能：获得项目实际所用状态
     * @param batchUtil 数据连接池
     * @param paraid 状态ID
     * @return int 使用次数
     * @throws Exception
     */
    private int getIsUse(DBManager batchUtil ,int paraid) throws Exception
    {
        int nums = 0;
        StringBuffer sql = new StringBuffer();

        // Counts projects whose current status is this ID.
        sql.append("select count(projectid) from pj_baseinfo where currentstatus=");
        sql.append(paraid);

        try{
            nums = batchUtil.executeQueryInt(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return nums;
    }

    /**
     * 功能：校验缺省值
     * @param batchUtil 数据连接池
     * @param projectsetid 项目类型ID
     * @return int 默认状态
     * @throws Exception
     */
    private int valiData(DBManager batchUtil ,int projectsetid) throws Exception
    {
        int statusid = 0;
        StringBuffer sql = new StringBuffer();

        // Finds the default status ID of a set; callers treat 0 as having no default.
        sql.append("select projectstatusid from cfg_projectstatus where ifdefault=0 and projectsetid=");
        sql.append(projectsetid);
        try{
            statusid = batchUtil.executeQueryInt(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return statusid;
    }

    /**
     * 功能：缺省值更改
     * @param batchUtil 数据连接池
     * @param projectsetid 状态ID
     * @throws Exception
     */
    private void updateStatus(DBManager batchUtil ,
                                int projectsetid) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        // The argument is a status ID despite its name, and the update marks that status
        // non-default. It is only queued, so it takes effect when the batch runs, ahead of
        // statements queued after it.
        sql.append("update cfg_projectstatus set ifdefault=1 where projectStatusID=");
        sql.append(projectsetid);
        try{
            sqlBatch.add(sql.toString());
        }catch(Exception e){
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

} //end of class
