/*
 * Lists, reads, creates, updates and deletes problem records by building SQL text and running it
 * through the DBManager passed to each public method. Reads query PJ_PROBLEM_VIEW and turn each
 * row into a ProblemVO through getVOFromMap, then attach the problem's processing history from
 * pj_problemProcess. Writing methods collect SQL strings in the instance list sqlBatch and send
 * them in one executeBatch call at the end. That list also holds statements produced by
 * SystemMsgManager and ObjFileDAO for messages and attachments. getProblemList leaves its page and
 * row totals in instance fields, so getPageTotal and getRowTotal only hold useful values after
 * that call on the same instance.
 */
package com.galnevia.process.wbs.problem.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.problem.vo.ProblemProcessVO;
import com.galnevia.process.wbs.problem.vo.ProblemVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 问题
 */
public class ProblemDAO {
    /**
     * Most methods log failures here, with the SQL built so far where they have one. They then
     * rethrow a plain Exception that carries only the original message, so callers never see the
     * original exception type.
     */
    private static ILogger log=LoggerManager.getInstance().create(ProblemDAO.class.getName());
    /**
     * Holds the SQL statements that the writing methods queue. List order is execution order.
     * Because it is an instance field, the private helpers (addTriger, addTrigerStatus, deleteMsg,
     * deleteTriger, updateLifecycle) add to the same batch that the calling public method then
     * executes. deleteMsg inserts at the front rather than appending.
     */
    private List sqlBatch = new ArrayList();
    /**
     * Set by getProblemList from the count of matching rows. For the two search view types with
     * results, it is computed with the row count as the page size, which gives one page.
     */
    private int pageTotal;
    /**
     * Set by getProblemList to the number of rows matching the whole WHERE clause, before paging.
     */
    private int rowTotal;
    public int getPageTotal() {
        return pageTotal;
    }
    public int getRowTotal() {
        return rowTotal;
    }

    /**
     * 获得某成本或库的所有的问题信息列表
     * @param DBManager
     * @param pageNo 该页的页码
     * @param pageSize 每页的记录数
     * @param projectId
     * @return
     */
    public List getProblemList(DBManager DBManager, int pageNo, int pageSize,int projectId,HashMap searchObj) throws Exception {
        // Default listing: user 0, oper "project", viewType 6, ordered by problemcode. With user 0
        // no access lookup runs, and "project" skips the owner/principal restriction, so only the
        // searchObj filters and the project narrow the rows. searchObj must still contain a
        // "viewType" string, because it is read without a null check.
        return getProblemList(DBManager, pageNo, pageSize,projectId,0,searchObj,"project",6,"problemcode");
    }
    /**
     * viewType picks the base filter. 0 gives open problems; unless oper is "project", they are
     * limited to ones the user owns, is principal of, or can access. 1 gives open problems the
     * user owns, 2 open problems with the user as principal, 3 open problems with no principal
     * that the user can access or owns, and 4 closed problems visible to the user. 6 and above
     * runs a search or lists open problems. Other values, such as 5, add no filter before the
     * project condition.
     */
    public List getProblemList(DBManager DBManager, int pageNo, int pageSize,int projectId,int userId,HashMap searchObj,String oper,int viewType,String orderField) throws Exception {
        List list = new ArrayList();
        StringBuffer sql = new StringBuffer();
        try {
            // The seed value keeps the NOT IN / IN list non-empty when no workflow status is
            // marked closed. Each status with flag 2 is appended. For example, flag-2 status ids 8
            // and 9 give "-100,8,9".
            String lstOver = "-100";//得到已关闭的问题
            WorkFlowDAO workFlowDao = new WorkFlowDAO();
            // The same object identifier, 91, is used below as objectid in workprocess_rec and
            // workprocess_vari.
            List lstStatus = workFlowDao.getStatuslist(DBManager,"91");
            for(int j=0;j<lstStatus.size();j++){
                StatusVO vo = (StatusVO)lstStatus.get(j);
                if (vo.getFlag() == 2){
                    lstOver = lstOver + "," + vo.getStatid();
                }
            }
            String accessStr = "";
            // The access lookup only runs for a positive user id. The returned object ids are
            // joined with commas, so ids 4 and 11 become "4,11".
            if(userId>0){
                AccessChecker accessChecker=AccessChecker.getInstance();
                accessChecker.setDBM(DBManager);
                // These five access codes are passed as-is to getAccessObjectCollection for the
                // "question" object type.
                ArrayList lst = new ArrayList();
                lst.add("120503");
                lst.add("30502");
                lst.add("40419");
                lst.add("90419");
                lst.add("100419");
                ArrayList lstAccess = accessChecker.getAccessObjectCollection(userId, "question", lst);
                for(int j=0;j<lstAccess.size();j++){
                    if(accessStr.equals("")){
                        accessStr = lstAccess.get(j).toString();
                    }else{
                        accessStr += "," + lstAccess.get(j).toString();
                    }
                }
            }
            // With no accessible ids, "0" is used so that the condition below is built from one
            // value rather than from an empty list.
            if(accessStr.equals("")){
                accessStr="0";
            }
            SQLUtils sqlUtils=new SQLUtils();
            // This condition on problemid comes from SQLUtils and is used as one OR alternative in
            // the per-user filters below.
            String conditionStr = sqlUtils.convertInStatement("problemid", accessStr);
            // Starting with " 1=1 " lets every later filter simply begin with "and".
            String strWhere = " 1=1 ";
            if (viewType == 0){//0工作台
                strWhere =strWhere + " and status not in (" + lstOver + ") ";
                // When oper is "project", the caller is looking at a whole project's problems, so
                // no per-user restriction is added.
                if(!"project".equals(oper)){
                    strWhere = strWhere + " and (owner=" + userId + " or PrincipalID=" + userId + " or " + conditionStr + ")" ;
                }
            }else if(viewType == 1){//待处理我主导的问题
                strWhere = strWhere + " and status not in (" + lstOver + ") and owner=" + userId;
            }else if(viewType == 2){//待解决我负责的问题
                strWhere = strWhere + " and status not in (" + lstOver + ") and PrincipalID=" + userId;
            }else if(viewType == 3){//待获领的问题
                // PrincipalID=0 marks problems nobody has taken yet. addProblemlist also stores 0
                // when a principal name cannot be resolved.
                strWhere = strWhere + " and status not in (" + lstOver + ") and (PrincipalID=0 and (" + conditionStr + " or owner=" + userId + "))" ;
            }else if(viewType == 4){//已关问题
                strWhere = strWhere + " and status in (" + lstOver + ") and (owner=" + userId + " or PrincipalID=" + userId + " or " + conditionStr + ")" ;
            }else if(viewType >= 6){
                // Same per-user restriction as view 0, but here it applies to searches as well as
                // the open list.
                if(!"project".equals(oper)){
                    strWhere = strWhere + " and (owner=" + userId + " or PrincipalID=" + userId + " or " + conditionStr + ")" ;
                }
                String viewtyp = (String)searchObj.get("viewType");
                // Only these three search modes apply the field filters. Any other "viewType" text
                // falls through to the open-problem list below.
                if (viewtyp.equals("searchProblemfirst")||viewtyp.equals("searchProblem")||viewtyp.equals("searchByFilterid")){
                    String problemcode = (String)searchObj.get("problemcode");
                    if (problemcode!=null&&!problemcode.equals("")){
                        // Text filters use LIKE with single quotes doubled by sqlText. For
                        // example, a code A'1 becomes like '%A''1%'.
                        strWhere += " and problemcode like '%" + sqlText(problemcode) +"%'";
                    }
                    String description = (String)searchObj.get("description");
                    if (description!=null&&!description.equals("")){
                        strWhere += " and description like '%" + sqlText(description) +"%'";
                    }
                    String problemType = (String)searchObj.get("problemType");
                    if (problemType!=null&&!problemType.equals("")){
                        // Type, status and rank filters accept comma-separated numbers.
                        // sqlNumberList rejects any non-numeric part with NumberFormatException,
                        // which reaches the catch below and is rethrown.
                        strWhere += " and probletype in (" + sqlNumberList(problemType) + ")";
                    }
                    String status = (String)searchObj.get("status");

                    if (status!=null&&!status.equals("")){
                        strWhere += " and status in (" + sqlNumberList(status) + ")";
                    }
                    String seriousrank = (String)searchObj.get("seriousrank");
                    if (seriousrank!=null&&!seriousrank.equals("")){
                        strWhere += " and seriousrank in (" + sqlNumberList(seriousrank) + ")";
                    }
                    String principalName = (String)searchObj.get("principalName");
                    if (principalName!=null&&!principalName.equals("")){
                        strWhere += " and principalName like '%" + sqlText(principalName) +"%'";
                    }
                    String identifyPersonName = (String)searchObj.get("identifyPersonName");
                    if (identifyPersonName!=null&&!identifyPersonName.equals("")){
                        strWhere += " and identifyPersonName like '%" + sqlText(identifyPersonName) +"%'";
                    }
                    String modifyPersonName = (String)searchObj.get("modifyPersonName");
                    if (modifyPersonName!=null&&!modifyPersonName.equals("")){
                        strWhere += " and modifyPersonName like '%" + sqlText(modifyPersonName) +"%'";
                    }

                    // Date filter codes: "1" means on or before date1, "2" on or after date1, "3"
                    // the same day as date1, and "4" between date1 and date2, inclusive. A missing
                    // code becomes "" and adds nothing.
                    String rdoPrincipalDate = (String)searchObj.get("principalDate");
                    if(rdoPrincipalDate==null){
                        rdoPrincipalDate = "";
                    }

                    String date1 = (String)searchObj.get("date1");
                    String date2 = (String)searchObj.get("date2");
                    if(rdoPrincipalDate.equals("1")){
                        // The to_char/to_date round trip on both sides compares calendar days
                        // only, so the time of day is ignored.
                        strWhere += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" +
                                DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoPrincipalDate.equals("2")){
                        strWhere += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" +
                                DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoPrincipalDate.equals("3")){
                        strWhere += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" +
                                DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoPrincipalDate.equals("4")){
                        strWhere += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" +
                                DateUtil.convertDate(date1) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                        strWhere += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" +
                                DateUtil.convertDate(date2) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }

                    // Same code scheme as the required end date, applied to identifyDate with
                    // date3 and date4.
                    String rdoIdenDate = (String)searchObj.get("identifyDate");
                    if(rdoIdenDate==null){
                        rdoIdenDate = "";
                    }

                    String date3 = (String)searchObj.get("date3");
                    String date4 = (String)searchObj.get("date4");
                    if(rdoIdenDate.equals("1")){
                        strWhere += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" +
                                DateUtil.convertDate(date3) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoIdenDate.equals("2")){
                        strWhere += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" +
                                DateUtil.convertDate(date3) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoIdenDate.equals("3")){
                        strWhere += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" +
                                DateUtil.convertDate(date3) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoIdenDate.equals("4")){
                        strWhere += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" +
                                DateUtil.convertDate(date3) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                        strWhere += " and to_date(to_char(identifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" +
                                DateUtil.convertDate(date4) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }

                    // Same code scheme again, applied to modifyDate with date5 and date6.
                    String rdoModDate = (String)searchObj.get("modifyDate");
                    if(rdoModDate==null){
                        rdoModDate = "";
                    }

                    String date5 = (String)searchObj.get("date5");
                    String date6 = (String)searchObj.get("date6");
                    if(rdoModDate.equals("1")){
                        strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" +
                                DateUtil.convertDate(date5) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoModDate.equals("2")){
                        strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" +
                                DateUtil.convertDate(date5) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoModDate.equals("3")){
                        strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" +
                                DateUtil.convertDate(date5) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }else if(rdoModDate.equals("4")){
                        strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" +
                                DateUtil.convertDate(date5) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                        strWhere += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" +
                                DateUtil.convertDate(date6) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    }

                    // Read through toString, so non-String values are accepted. A missing entry
                    // becomes "" and adds no filter.
                    String ownerName= (searchObj.get("ownerName")==null?"":searchObj.get("ownerName").toString());
                    if (!ownerName.equals("")) {
                        strWhere += " and ownerName like '%" + sqlText(ownerName) + "%'";
                    }
                    String projectName= (searchObj.get("projectName")==null?"":searchObj.get("projectName").toString());
                    if (!projectName.equals("")) {
                        strWhere += " and projectName like '%" + sqlText(projectName) + "%'";
                    }
                    //是否有附件
                    int hasFile = Integer.parseInt(searchObj.get("fileflag")==null?"0":searchObj.get("fileflag").toString());
                    // fileflag 1 keeps problems with attachments (filetype > 0) and 2 keeps those
                    // without. A missing flag becomes 0 and adds nothing. Non-integer text throws
                    // NumberFormatException.
                    if (hasFile==1){
                        strWhere += " and filetype >0 ";
                    }else if(hasFile==2){
                        strWhere += " and filetype =0 ";
                    }
                    ArrayList characList = (ArrayList) searchObj.get("characList");
                    String isCharac = (String) searchObj.get("isCharac");
                    // The characteristic filter needs both a non-empty characList and a non-empty
                    // isCharac. The SQL fragment from ObjectCharac is appended unchanged.
                    if (characList != null && !characList.isEmpty() && isCharac != null && !isCharac.equals("")) {
                        //属性查询库的搜索范围为整个库里的数据
                        String sqlCharac = ObjectCharac.getSearchCharacSql("problemid", "pj_problem", "QUETION", characList);
                        strWhere += sqlCharac.toString();
                    }
                }else{
                    // Non-search requests at view 6 and above list open problems only.
                    strWhere += " and status not in (" + lstOver + ")";
                }
            }
            sql.append(" select * from PJ_PROBLEM_VIEW where " +strWhere);
            // A projectId of 0 or less restricts to rows stored with projectid 0. It does not
            // widen the list to every project.
            if (projectId>0){
                sql.append(" and projectid=").append(projectId) ;
            }else{
                sql.append(" and projectid=").append("0") ;
            }
            StringBuffer countSql=new StringBuffer();
            // The count copy is taken before ORDER BY is appended, so it counts exactly the rows
            // the page query filters.
            countSql.append(sql);

            sql.append(" order by " + orderField);

            // replaceFirst swaps the first asterisk, which is the one in "select *". For example,
            // " select * from PJ_PROBLEM_VIEW where 1=1 and projectid=7" becomes " select count(*)
            // from PJ_PROBLEM_VIEW where 1=1 and projectid=7".
            String tempSql=countSql.toString().replaceFirst("\\*", "count(*)");
            int totalCount=DBManager.executeQueryInt(tempSql);
            String searchViewType = (String)searchObj.get("viewType");
            // A search lists every row on one page (below), so its page total counts that one page.
            pageTotal=CommonUtilFunction.getPageTotal(totalCount, (searchViewType.equals("searchProblemfirst")||searchViewType.equals("searchProblem"))&&totalCount>0?totalCount:pageSize);
            rowTotal=totalCount;
            // In normal paging, a pageNo beyond the last page is pulled back to
            // CommonUtilFunction.getPageTotal(totalCount, pageSize). A pageSize of -1, or either
            // search view type, loads all matching rows as page 1. searchByFilterid keeps normal
            // paging even though it applies the search filters.
            if (pageSize != -1&&!searchViewType.equals("searchProblemfirst")&&!searchViewType.equals("searchProblem")) {
                pageNo=pageNo>CommonUtilFunction.getPageTotal(totalCount, pageSize)?CommonUtilFunction.getPageTotal(totalCount, pageSize):pageNo;
            }else{
                pageNo = 1;
                pageSize = totalCount;
            }
            // Rows come back as Hashtables keyed by upper-case column names. Each one is mapped to
            // a ProblemVO.
            Vector vt = DBManager.executeQueryVector4(sql.toString(), pageNo, pageSize);
            for (Iterator it = vt.iterator(); it.hasNext(); ){
                Hashtable ht = (Hashtable)it.next();
                ProblemVO vo = new ProblemVO();
                getVOFromMap(vo,ht);
                // Each listed problem triggers one more query for its processing history, so a
                // page of 20 rows runs 20 extra queries.
                vo.setProblemProcess(getProblemProcessList(DBManager,vo.getProblemID()));
                list.add(vo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getProblemList() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProblemList() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return list;
    }

    public ProblemVO getProblemInfo(DBManager DBManager,int problemId) throws Exception {
        // variId "0" parses to a value of 4 or less, so this overload always takes the
        // workflow-history branch.
        return getProblemInfo(DBManager,problemId,"0");
    }

    /**
     * 得到问题的基本信息
     * @param DBManager
     * @param problemId
     * @return
     * @throws Exception
     */
    public ProblemVO getProblemInfo(DBManager DBManager,int problemId,String variId) throws Exception {
        // If no row matches problemId, the returned ProblemVO keeps its default field values but
        // still gets the process list. If several rows came back, the last one would win.
        ProblemVO vo = new ProblemVO();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select * FROM PJ_PROBLEM_VIEW where problemID=" + problemId);
            Vector vt = DBManager.executeQueryVector3(sql.toString());
            Hashtable ht;
            for (Iterator it = vt.iterator(); it.hasNext(); ){
                ht = (Hashtable)it.next();
                getVOFromMap(vo,ht);
            }
            vo.setProblemProcess(getProblemProcessList(DBManager,problemId));
            // A null variId, or one at or below 4, rebuilds the remark from workflow records,
            // newest first. This replaces the view's remark column set by getVOFromMap. Higher
            // values are workflow variant ids: the remark is cleared and arriveStart takes that
            // variant's arrival status.
            if(variId==null||CommonUtilFunction.parseInt(variId)<=4){
                String sqlProcess = "select opdate,opuser,opname,remark from workprocess_rec where objectid=91 and instanceid=" + vo.getProblemID() + " order by opdate desc";
                Iterator itProcess = DBManager.executeQueryVector3(sqlProcess).iterator();
                String remark = "";
                while(itProcess.hasNext()){
                    Hashtable htProcess = (Hashtable)itProcess.next();
                    // Each record becomes a header line with the operation time, user and
                    // operation name, then a dashed separator, then that record's remark text.
                    String time =  "时间: " + htProcess.get("opdate".toUpperCase()).toString();
                    remark = remark + time + "  用户:" + htProcess.get("opuser".toUpperCase()).toString() +" 操作:" +htProcess.get("opname".toUpperCase()).toString()
                    + "\n" + "---------------------------------------------------------\n"
                    + htProcess.get("remark".toUpperCase()).toString() + "\n";
                }
                vo.setRemark(remark);
            }else{
                vo.setRemark("");
                if(CommonUtilFunction.parseInt(variId)>4){
                    // The same workprocess_vari lookup that addProblem uses to set the new status
                    // when a variant id is given.
                    vo.setArriveStart(DBManager.executeQueryInt("select arrivestatid from workprocess_vari where objectid=91 and variid="+variId));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getProblemInfo() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProblemInfo() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return vo;
    }

    /**
     * 将查询结果填入问题对象
     * @param vo 保存数据
     * @param ht
     * @throws ParseException
     */
    private void getVOFromMap(ProblemVO vo,Hashtable ht) throws ParseException {
        // Every column is read with get(...).toString(), so each listed column must be present in
        // the row map; a missing key throws NullPointerException. Keys are written in mixed case
        // and upper-cased to match the row maps.
        vo.setProblemID(CommonUtilFunction.parseInt(ht.get("problemID".toUpperCase()).toString()));
        vo.setProblemCode(ht.get("problemCode".toUpperCase()).toString());
        vo.setProblemname(ht.get("problemname".toUpperCase()).toString());
        vo.setProblemType(CommonUtilFunction.parseInt(ht.get("probleType".toUpperCase()).toString()));
        vo.setDescription(ht.get("description".toUpperCase()).toString());
        vo.setIdentifyPerson(CommonUtilFunction.parseInt(ht.get("identifyPerson".toUpperCase()).toString()));
        vo.setIdentifyPersonName(ht.get("identifyPersonName".toUpperCase()).toString());
        // identifyDate is parsed and reformatted as yyyy-MM-dd, so only the day is kept. Unlike
        // principalDate, it has no empty-string guard.
        vo.setIdentifyDate(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(ht.get("identifyDate".toUpperCase()).toString())));
        vo.setSuggestSolution(ht.get("suggestsolution".toUpperCase()).toString());
        vo.setPrincipalID(CommonUtilFunction.parseInt(ht.get("principalID".toUpperCase()).toString()));
        vo.setPrincipalName(ht.get("principalName".toUpperCase()).toString());
        String principalDate = ht.get("principalDate".toUpperCase()).toString();
        // principalDate is only parsed when non-empty, so an unassigned date stays "" on the VO.
        // addProblem relies on this when it writes NULL for an empty date.
        if(!principalDate.equals("")){
            principalDate = DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(principalDate));
        }
        vo.setPrincipalDate(principalDate);
        vo.setStatus(CommonUtilFunction.parseInt(ht.get("status".toUpperCase()).toString()));
        vo.setRemark(ht.get("remark".toUpperCase()).toString());
        vo.setModifyDate(DateUtil.convertStringToString(ht.get("modifyDate".toUpperCase()).toString()));
        vo.setModifyPerson(ht.get("modifyperson".toUpperCase()).toString());
        vo.setModifyPersonName(ht.get("modifypersonName".toUpperCase()).toString());
        vo.setProjectid(CommonUtilFunction.parseInt(ht.get("projectID".toUpperCase()).toString()));
        vo.setProjectName(ht.get("projectname".toUpperCase()).toString());
        vo.setSeriousrank(CommonUtilFunction.parseInt(ht.get("seriousrank".toUpperCase()).toString()));
        vo.setEffectanalyse(ht.get("effectanalyse".toUpperCase()).toString());
        vo.setDepartid(CommonUtilFunction.parseInt(ht.get("departid".toUpperCase()).toString()));
        vo.setDepartName(ht.get("departName".toUpperCase()).toString());
        vo.setOwner(CommonUtilFunction.parseInt(ht.get("owner".toUpperCase()).toString()));
        vo.setOwnerName(ht.get("ownerName".toUpperCase()).toString());
        vo.setPriority(CommonUtilFunction.parseInt(ht.get("priority".toUpperCase()).toString()));
        vo.setReqstartdate(ht.get("reqstartdate".toUpperCase()).toString());
        vo.setReqenddate(ht.get("reqenddate".toUpperCase()).toString());
        // FILETYPE "0" maps to 0 and any other value to 1. The VO therefore holds a
        // has-attachments flag rather than a count.
        vo.setFiletype(ht.get("FILETYPE").equals("0")?0:1);
        // TRANSCOUNT is cast to String, so the row map must hold that column as a String, or a
        // ClassCastException follows.
        vo.setTransCount(CommonUtilFunction.parseInt((String)ht.get("TRANSCOUNT")));
    }

    /**
     * 返回问题处理的历史记录
     * @param DBManager
     * @param problemId
     * @return
     * @throws Exception
     */
    private List getProblemProcessList(DBManager DBManager,int problemId) throws Exception {
        // Rows are ordered by processDate ascending, so the oldest entry comes first. The workflow
        // remark in getProblemInfo runs newest first.
        List list = new ArrayList();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select problemID,problemProcessID,processPersonID,processDate,remark,");
            // The person's display name comes from a correlated subquery on org_userInfo, keyed by
            // processPersonID.
            sql.append("(select userName from org_userInfo where userID=processPersonID) as processPersonName");
            sql.append(" FROM pj_problemProcess where problemID=" + problemId + " order by processDate");

            Vector vt = DBManager.executeQueryVector3(sql.toString());
            Hashtable ht;
            for (Iterator it = vt.iterator(); it.hasNext(); ) {
                ht = (Hashtable)it.next();
                ProblemProcessVO vo = new ProblemProcessVO();
                vo.setProblemID(CommonUtilFunction.parseInt(ht.get("problemID".toUpperCase()).toString()));
                vo.setProblemProcessID(CommonUtilFunction.parseInt(ht.get("problemProcessID".toUpperCase()).toString()));
                vo.setProcessPersonID(CommonUtilFunction.parseInt(ht.get("processPersonID".toUpperCase()).toString()));
                vo.setProcessPersonName(ht.get("processPersonName".toUpperCase()).toString());
                vo.setProcessDate(DateUtil.convertStringToString(ht.get("processDate".toUpperCase()).toString()));
                vo.setRemark(ht.get("remark".toUpperCase()).toString());
                list.add(vo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getProblemProcessList() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProblemProcessList() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return list;
    }

    /**
     * 新建问题
     * @param DBManager
     * @param vo
     * @throws Exception
     */
    public int addProblem(DBManager DBManager, ProblemVO vo, String [] objfileidstr,List objfilelist,String wflowid,String problemid) throws Exception {
        // A ProblemVO with id 0 is inserted under the id given in problemid; any other id is
        // updated in place. The returned value is the stored id. For a new problem, wflowid
        // becomes the statid of the first history row. For an edit, a value of 4 or less keeps the
        // VO's status, and a higher value is treated as a workflow variant id.
        StringBuffer sql = new StringBuffer();
        int problemId = 0;
        try {
            int statusFinsh = -1;
            DictionaryPara para = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
            // The problem-status dictionary is loaded once and used in both branches to decide
            // whether the saved status counts as closed.
            List lstpara = para.getValue("PJ_PROBLEM_STATUS");

            // The same timestamp is reused for identifydate, modifydate and the history row's
            // opdate, so they all match.
            vo.setModifyDate(DateUtil.convertDateToString(new Date()));
            if (vo.getProblemID() == 0) {
                // The duplicate-code check runs before anything is queued, so a clash throws with
                // the batch untouched.
                String strSql = "select problemcode from pj_problem where problemcode='" + sqlText(vo.getProblemCode()) + "'";
                String strproblemcode = DBManager.executeQueryString(strSql);
                if(strproblemcode!=null&&!strproblemcode.equals("")){
                    throw new Exception("编号出现重复，请确认该问题编号是否唯一");
                }

                // The id is supplied by the caller, not generated here as in addProblemlist.
                // Non-numeric text throws NumberFormatException.
                problemId = Integer.parseInt(problemid);
                vo.setProblemID(problemId);
                sql.append("INSERT INTO pj_problem (problemid, problemcode, probletype, description,");
                sql.append("identifyperson, identifydate, suggestsolution, principalid,");
                sql.append("principaldate, status, affirmpersonid, remark, modifydate,");
                sql.append("modifyperson, projectid,seriousrank,effectanalyse,problemname,departid,owner,priority,reqstartdate,reqenddate)");
                sql.append(" values (");
                sql.append(vo.getProblemID() + ",");
                sql.append("'" + sqlText(vo.getProblemCode()) + "',");
                sql.append(vo.getProblemType() + ",");
                sql.append("'" + sqlText(vo.getDescription()) + "',");
                // On creation, the modifying user is also stored as the identifying person, and
                // the modify timestamp as the identify date.
                sql.append(vo.getModifyPerson() + ",");
                sql.append(DateUtil.convertDate(vo.getModifyDate()) + ",");
                sql.append("'" + sqlText(vo.getSuggestSolution()) + "',");
                sql.append(vo.getPrincipalID() + ",");
                // An empty principal date is written as NULL. getPrincipalDate() must not return
                // null, because equals is called on it.
                if(vo.getPrincipalDate().equals("")){
                    sql.append("NULL,");
                }else{
                    sql.append(DateUtil.convertDate(vo.getPrincipalDate()) + ",");
                }
                sql.append(vo.getStatus() + ",");
                sql.append(vo.getAffirmPersonID() + ",");
                sql.append("'" + sqlText(vo.getRemark()) + "',");
                sql.append(DateUtil.convertDate(vo.getModifyDate()) + ",");
                sql.append(vo.getModifyPerson() + ",");
                sql.append(vo.getProjectid() + ",");
                sql.append(vo.getSeriousrank() + ",'");
                sql.append(sqlText(vo.getEffectanalyse()) + "','");
                sql.append(sqlText(vo.getProblemname()) + "',");
                sql.append(vo.getDepartid() + ",");
                sql.append(vo.getOwner() + ",");
                sql.append(vo.getPriority() + ",");
                sql.append(DateUtil.convertDate(vo.getReqstartdate() )+ ",");
                sql.append(DateUtil.convertDate(vo.getReqenddate() ));
                sql.append(")");
                sqlBatch.add(sql.toString());
                int stat = 0;
                // The status counts as closed if any dictionary entry described as the closed
                // status has a value equal to it. For example, an entry with value "5" and status
                // 5 gives stat 1, and then no creation message is queued.
                for (int i = 0; i < lstpara.size(); i++) {
                    ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                    if(paraInfo.description.equals("已关闭状态")){
                        int cmpStat = CommonUtilFunction.parseInt(paraInfo.value);
                        if(vo.getStatus()==cmpStat){
                            stat = 1;
                        }
                    }
                }
                if(stat==0){
                    // addTriger with isNew true appends the creation message to sqlBatch ahead of
                    // the history insert queued next.
                    addTriger(DBManager,vo,vo.getProblemID(),vo.getDescription(),vo.getProblemType(),vo.getProjectid(),true);
                }
                StringBuffer sqlprocessSql = new StringBuffer();
                // The first workflow history row stores wflowid as statid and the principal as
                // userid, with the fixed operation name meaning "new". The operator's user name is
                // looked up immediately, not in the batch.
                sqlprocessSql.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
                .append(new String("91") + "," + vo.getProblemID() + "," + wflowid).append("," + vo.getPrincipalID()).append(",'"+sqlText(vo.getRemark())+"'").append("," + DateUtil.convertDate(vo.getModifyDate()))
                .append("," + "'" + sqlText(DBManager.executeQueryString("select username from org_userinfo where userID=" + vo.getModifyPerson())) + "'")
                        .append(",'" + "新建'").append(",''").append(",0,0)");
                sqlBatch.add(sqlprocessSql.toString());
                //添加附件信息
                List sqllist = ObjFileDAO.updateObjfileList(DBManager, Integer.toString(vo.getProjectid()),Integer.toString(vo.getProblemID()),"91",
                        objfileidstr,objfilelist, vo.getModifyDate());
                sqlBatch.addAll(sqllist);
                // The problem insert, creation message, history row and attachment statements all
                // go through a single executeBatch call.
                DBManager.executeBatch(sqlBatch);
            } else {//修改
                problemId = vo.getProblemID();
                // Excluding the problem's own id lets an edit keep its current code.
                String strSql = "select problemcode from pj_problem where problemcode='" + sqlText(vo.getProblemCode()) + "' and problemid!=" + vo.getProblemID();
                String strproblemcode = DBManager.executeQueryString(strSql);
                if(strproblemcode!=null&&!strproblemcode.equals("")){
                    throw new Exception("编号出现重复，请确认该变更编号是否唯一");
                }

                sql.append("update pj_problem ");
                sql.append("set problemcode='" + sqlText(vo.getProblemCode()) + "',");
                sql.append("description='" + sqlText(vo.getDescription()) + "',");
                sql.append("problemname='" + sqlText(vo.getProblemname()) + "',");
                sql.append("suggestsolution='" + sqlText(vo.getSuggestSolution()) + "',");
                if(!vo.getPrincipalDate().equals("")){
                    sql.append("principaldate=" + DateUtil.convertDate(vo.getPrincipalDate()) + ",");
                }else{
                    sql.append("principaldate=NULL,");
                }
                sql.append("modifyDate=" + DateUtil.convertDate(vo.getModifyDate()) + ",");
                sql.append("modifyperson='" + sqlText(vo.getModifyPerson()) + "',");
                sql.append("seriousrank=" + vo.getSeriousrank() + ",");
                sql.append("effectanalyse='" + sqlText(vo.getEffectanalyse()) + "'");
                sql.append(",PRIORITY='" + vo.getPriority() + "'");
                sql.append(",departid='" + vo.getDepartid() + "'");
                sql.append(",projectid='" + vo.getProjectid() + "'");
                sql.append(",reqstartdate=" + DateUtil.convertDate(vo.getReqstartdate()) + "");
                sql.append(",reqenddate=" + DateUtil.convertDate(vo.getReqenddate()) + "");
                // With wflowid 4 or less, the VO's status is written. A higher wflowid sets the
                // principal and takes the status from the variant's arrival status; for example, a
                // variant whose arrivestatid is 3 gives status=3. It also queues a history row
                // named after that variant. That row sits in the batch before the update itself.
                if(CommonUtilFunction.parseInt(wflowid)<=4) sql.append(",status=" + vo.getStatus());
                    if(CommonUtilFunction.parseInt(wflowid)>4){
                        sql.append(",PrincipalID=").append(vo.getPrincipalID());
                        int status = DBManager.executeQueryInt("select arrivestatid from workprocess_vari where objectid=91 and variid="+wflowid);
                        sql.append(",status=").append(status);
                        String variName = DBManager.executeQueryString("select variname from workprocess_vari where variid=" + wflowid);
                        //添加历史记录
                        StringBuffer sqlprocessSql = new StringBuffer();
                        sqlprocessSql.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
                                .append(new String("91") + "," + vo.getProblemID() + "," + wflowid).append("," + vo.getPrincipalID()).append(",'"+sqlText(vo.getRemark())+"'").append("," + DateUtil.convertDate(vo.getModifyDate()))
                                .append("," + "'" + sqlText(DBManager.executeQueryString("select username from org_userinfo where userID=" + vo.getModifyPerson())) + "'")
                                .append(",'" + sqlText(variName) + "'").append(",''").append(",0,0)");
                        sqlBatch.add(sqlprocessSql.toString());
                    }


                sql.append(" where problemid=" + vo.getProblemID());
                sqlBatch.add(sql.toString());
                // Edits use updateObjfileListnew, while inserts use updateObjfileList. Both return
                // statements that are appended to the batch.
                List sqlfileobjlist = ObjFileDAO.updateObjfileListnew(DBManager, Integer.toString(vo.getProjectid()),Integer.toString(vo.getProblemID()),"91",
                        objfileidstr,objfilelist, vo.getModifyDate());

                sqlBatch.addAll(sqlfileobjlist);


                // The closed check uses vo.getStatus(), even when the written status comes from a
                // variant's arrival status.
                int stat = 0;
                for (int i = 0; i < lstpara.size(); i++) {
                    ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                    if(paraInfo.description.equals("已关闭状态")){
                        int cmpStat = CommonUtilFunction.parseInt(paraInfo.value);
                        if(vo.getStatus()==cmpStat){
                            stat = 1;
                        }
                    }
                }
                // Both message helpers run before executeBatch, so their count query still reads
                // the stored row's old status. That is how a status change is detected.
                if(stat==1){
                    // 原有提醒先在未提交的事务中删除（随批处理一并提交），关闭的状态提醒才不被当作重复提醒
                    DBManager.setAutoCommit(false);
                    // This delete runs immediately through DBManager.update, with auto-commit off,
                    // instead of being queued in sqlBatch.
                    DBManager.update(new SystemMsgManager().deleteSystemMsg(vo.getProblemID(), "问题"));
                    addTrigerStatus(DBManager,vo,vo.getProblemID(),vo.getDescription(),vo.getProblemType(),vo.getProjectid(),false);
                }else{
                    // With isNew false, addTriger queues only the status-change message, and only
                    // when the status differs from the stored one.
                    addTriger(DBManager,vo,vo.getProblemID(),vo.getDescription(),vo.getProblemType(),vo.getProjectid(),false);
                }
                DBManager.executeBatch(sqlBatch);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("addProblem() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addProblem() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return problemId;
    }


    /**
     * 删除问题
     * @param DBManager
     * @param lst
     * @throws Exception
     */
    public void deleteProblem(DBManager DBManager, List lst,String userId) throws Exception {
        StringBuffer sql = new StringBuffer();
        String strCondition="";
        // lst.toString() with its brackets cut off gives the IN list; for example, [12, 15]
        // becomes "12, 15". Any listed problem owned by someone other than userId makes the whole
        // call throw with those codes, before anything is queued.
        Vector vtUser=DBManager.executeQueryVector3("select problemcode from pj_problem where owner !=" + userId + "  and problemid in ("+ lst.toString().substring(1,lst.toString().length()-1)+")");
        for (Iterator it = vtUser.iterator(); it.hasNext();) {
            Hashtable h=(Hashtable)it.next();
            if(strCondition.equals("")){
                strCondition=h.get("problemcode".toUpperCase()).toString();
            }else{
                strCondition+=","+h.get("problemcode".toUpperCase()).toString();
            }
        }
        if(!strCondition.equals("")){
            throw new Exception("编号为"+strCondition+" 没有权限删除");
        }
        try {
            for (int i = 0; i < lst.size(); i++) {
                // For each id, the process history, the problem row and its workflow rows are
                // deleted. Message cleanup is then queued through deleteMsg and deleteTriger.
                sqlBatch.add("delete from pj_problemProcess where problemID=" + lst.get(i));
                sqlBatch.add("delete from pj_problem where problemID=" + lst.get(i));
                String strworkprocess = "delete obj_workflow where OBJECTTYPE=91 and OBJECTID in (" + lst.get(i) + ")";
                sqlBatch.add(strworkprocess);
                // deleteMsg puts its statements at the front of sqlBatch, so they run before every
                // delete already queued. deleteTriger appends after them.
                deleteMsg(DBManager, CommonUtilFunction.parseInt(lst.get(i).toString()));
                deleteTriger(DBManager, CommonUtilFunction.parseInt(lst.get(i).toString()));
            }
            DBManager.executeBatch(sqlBatch);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("deleteProblem() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteProblem() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    public void addProblemProcess(DBManager DBManager, ProblemProcessVO vo) throws Exception {
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("INSERT INTO pj_problemProcess (problemid, problemprocessid, processpersonid, processdate,remark) ");
            sql.append(" values (");
            sql.append(vo.getProblemID() + ",");
            // Each history entry gets a fresh id from UIDGenerator and today's date.
            sql.append(new UIDGenerator().getNewID(DBManager, "problemProcessID") + ",");
            sql.append(vo.getProcessPersonID() + ",");
            sql.append(DateUtil.convertDate(new Date()) + ",");
            sql.append("'" + sqlText(vo.getRemark()) + "'");
            sql.append(")");
            sqlBatch.add(sql.toString());
            // Matching uses String.valueOf, so this only works if getNotifyUser returns ids as
            // strings. If the processing person is already notified, a lifecycle update is queued
            // with the insert.
            List notifyPersonIDs = new SystemMsgManager().getNotifyUser(DBManager, vo.getProblemID(), "问题");
            if ( notifyPersonIDs.contains(String.valueOf(vo.getProcessPersonID())) )
            {
                //已经存在
                updateLifecycle(DBManager, vo.getProblemID());
            }

            DBManager.executeBatch(sqlBatch);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("addProblemProcess() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addProblemProcess() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 删除事务表中与问题对应的数据
     * @param DBManager
     * @param problemID
     * @throws Exception
     */
    private void deleteMsg(DBManager DBManager, int problemID) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            // addAll at index 0 places these statements ahead of everything already in sqlBatch.
            sqlBatch.addAll(0, systemMsgManager.deleteNotify(DBManager, problemID, "问题"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteMsg() [message]:" + e.getMessage() + " [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 删除消息表中与问题对应的数据
     * @param DBManager
     * @param problemID
     * @throws Exception
     */
    private void deleteTriger(DBManager DBManager, int problemID) throws Exception {
        SystemMsgManager msgManager = new SystemMsgManager();
        try {
            // Appends one delete statement for the problem's system messages.
            sqlBatch.add(msgManager.deleteSystemMsg(problemID,"问题"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteTriger() [message]:" + e.getMessage() + " [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Maps trigerType to a message type: 0 to 12, 1 to 13, 2 to 14 and 3 to 15; for example, type
     * 2 gives 14. Any other value returns without queueing anything. Callers pass the problem type
     * as trigerType.
     */
    private void addTriger(DBManager DBManager, ProblemVO problemVO, int problemid, String problemname, int trigerType,int projectID,boolean isNew) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            //消息相关
            int trigerSysType = 0;
            if(trigerType==0){
                trigerSysType = 12;
            }else if(trigerType==1){
                trigerSysType = 13;
            }else if(trigerType==2){
                trigerSysType = 14;
            }else if(trigerType==3){
                trigerSysType = 15;
            }else{
                return;
            }
            // Message fields are keyed by the labels the messages display. Hashtable rejects null
            // values, so every lookup stored here must return a non-null string.
            Hashtable ht = new Hashtable();
            ht.put("归属业务对象",DBManager.executeQueryString("select projectname from pj_baseinfo where projectid='"+problemVO.getProjectid()+"'"));
            ht.put("问题",problemVO.getDescription());

            DictionaryPara para = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
            List lstpara = para.getValue("PJ_PROBLEM_TYPE");
            // Type and rank names come from dictionary entries whose value matches. With no match,
            // the key is simply left out.
            for (int i = 0; i < lstpara.size(); i++) {
                ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                int cmpType = CommonUtilFunction.parseInt(paraInfo.value);
                if(problemVO.getProblemType()==cmpType){
                    ht.put("问题分类",paraInfo.name);
                }
            }
            lstpara = para.getValue("PJ_PROBLEM_SERIOUSRANK");
            for (int i = 0; i < lstpara.size(); i++) {
                ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                int cmpType = CommonUtilFunction.parseInt(paraInfo.value);
                if(problemVO.getSeriousrank()==cmpType){
                    ht.put("问题严重等级",paraInfo.name);
                }
            }
            // The status entry set in this loop is replaced by the dictionary query below, so the
            // message carries that query's result.
            lstpara = para.getValue("PJ_PROBLEM_STATUS");
            for (int i = 0; i < lstpara.size(); i++) {
                ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                int cmpType = CommonUtilFunction.parseInt(paraInfo.value);
                if(problemVO.getSeriousrank()==cmpType){
                    ht.put("问题状态",paraInfo.name);
                }
            }
            // The principal's name and date are only added once a principal (id above 0) is
            // assigned.
            if(problemVO.getPrincipalID()>0){
                ht.put("问题解决人",DBManager.executeQueryString("select username from org_userinfo where userid='"+problemVO.getPrincipalID()+"'"));
                ht.put("问题解决时间",problemVO.getPrincipalDate());
            }
            ht.put("问题状态",DBManager.executeQueryString("select paraname from cfg_dictionarypara where  delflag=0 and paratypename='PJ_PROBLEM_STATUS' and paravalue='" + problemVO.getStatus()+"'"));

            // New problems get a creation message of the mapped type, sent from the modifying user
            // to the principal.
            if(isNew){
                List listmsg = new SystemMsgManager().addSystemMsg(DBManager, CommonUtilFunction.parseInt(problemVO.getModifyPerson()), "问题", trigerSysType,problemid, projectID, 0L, 0L,String.valueOf(problemVO.getPrincipalID()),ht);
                sqlBatch.addAll(listmsg);
            }

            // A count of 0 means the stored row's status differs from the VO's, because this runs
            // before the batch is written. For example, stored 2 and new 4 give 0, which queues a
            // type 57 message for edits.
            int cntStatus = DBManager.executeQueryInt("select count(*) cnt from pj_problem where projectid='" + problemVO.getProjectid() + "' and problemid='" + problemVO.getProblemID() + "' and status='" + problemVO.getStatus() + "'");
            if(cntStatus==0&&!isNew){
                //状态如果有更新再加入消息
                List list = new SystemMsgManager().addSystemMsg(DBManager, CommonUtilFunction.parseInt(problemVO.getModifyPerson()), "问题", 57,problemid, projectID, 0L, 0L,String.valueOf(problemVO.getPrincipalID()),ht);
                sqlBatch.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addTriger() [message]:" + e.getMessage() + " [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Same message fields as addTriger, but with no type mapping and no creation message. It only
     * queues the type 57 status-change message. It is used when an edit reaches a closed status,
     * after the old messages have been deleted.
     */
    private void addTrigerStatus(DBManager DBManager, ProblemVO problemVO, int problemid, String problemname, int trigerType,int projectID,boolean isNew) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            Hashtable ht = new Hashtable();
            ht.put("归属业务对象",DBManager.executeQueryString("select projectname from pj_baseinfo where projectid='"+problemVO.getProjectid()+"'"));
            ht.put("问题",problemVO.getDescription());

            DictionaryPara para = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
            List lstpara = para.getValue("PJ_PROBLEM_TYPE");
            for (int i = 0; i < lstpara.size(); i++) {
                ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                int cmpType = CommonUtilFunction.parseInt(paraInfo.value);
                if(problemVO.getProblemType()==cmpType){
                    ht.put("问题分类",paraInfo.name);
                }
            }
            lstpara = para.getValue("PJ_PROBLEM_SERIOUSRANK");
            for (int i = 0; i < lstpara.size(); i++) {
                ParaInfo paraInfo = (ParaInfo)lstpara.get(i);
                int cmpType = CommonUtilFunction.parseInt(paraInfo.value);
                if(problemVO.getSeriousrank()==cmpType){
                    ht.put("问题严重等级",paraInfo.name);
                }
            }
            if(problemVO.getPrincipalID()>0){
                ht.put("问题解决人",DBManager.executeQueryString("select username from org_userinfo where userid='"+problemVO.getPrincipalID()+"'"));
                ht.put("问题解决时间",problemVO.getPrincipalDate());
            }
            ht.put("问题状态",DBManager.executeQueryString("select paraname from cfg_dictionarypara where  delflag=0 and paratypename='PJ_PROBLEM_STATUS' and paravalue='" + problemVO.getStatus()+"'"));

            // As in addTriger, this runs before the batch, so 0 means the status is about to
            // change.
            int cntStatus = DBManager.executeQueryInt("select count(*) cnt from pj_problem where projectid='" + problemVO.getProjectid() + "' and problemid='" + problemVO.getProblemID() + "' and status='" + problemVO.getStatus() + "'");
            if(cntStatus==0&&!isNew){
                //状态如果有更新再加入消息
                List list = new SystemMsgManager().addSystemMsg(DBManager, CommonUtilFunction.parseInt(problemVO.getModifyPerson()), "问题", 57,problemid, projectID, 0L, 0L,String.valueOf(problemVO.getPrincipalID()),ht);
                sqlBatch.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addTriger() [message]:" + e.getMessage() + " [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 更新事务表中的生命周期
     * @param DBManager
     * @param problemID
     * @throws Exception
     */
    private void updateLifecycle(DBManager DBManager, int problemID) throws Exception {
        SystemMsgManager systemMsgManager = new SystemMsgManager();
        try {
            // Appends one statement from SystemMsgManager that updates the lifecycle of the
            // problem's messages.
            sqlBatch.add(systemMsgManager.updateSystemMsgLifecycle(problemID, "问题"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateLifecycle() [message]:" + e.getMessage() + " [String]:"+e.toString());
            throw new Exception(e.getMessage());
        }
    }
    /**
     * 更新消息阅读状态
     * @param DBManager
     * @param problemId
     * @param userId
     * @throws Exception
     */
    public void updateReadState(DBManager DBManager, int problemId,String userId) throws Exception {
        String sql = "";
        try {
            // Runs immediately rather than through sqlBatch. It marks as read, for subscriber
            // userId, every message tied to the problem with types 12 to 15 or 57, the types that
            // addTriger and addTrigerStatus create.
            sql = "update comm_msgSubscribe set readFlag=1 where msgID in "
                    + "(select msgID from comm_msgBoard where relatedid=" + problemId + " and (trigertype='12' or trigertype='13' or trigertype='14' or trigertype='15' or trigertype='57')) and subscribePerson = " + userId;

            DBManager.update(sql);
        }catch (SQLException e) {
            e.printStackTrace();
            log.error("updateReadState() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            log.error("updateReadState() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Bulk import: each ProblemVO gets a new id and is inserted with its processing history, all
     * in one batch at the end. projectID and userID are placed unquoted into the SQL, so they must
     * be numeric text.
     */
    public void addProblemlist(DBManager DBManager, List list,String projectID,String RemoteVersion,String userID) throws Exception{
        StringBuffer sql = new StringBuffer();
        int problemId = 0;
        try {
            for (int i = 0; i < list.size(); i++) {
                sql = new StringBuffer();
                ProblemVO vo = (ProblemVO)list.get(i);
                // Ids are generated here, unlike addProblem, which takes the id from its caller.
                problemId = (int)new UIDGenerator().getNewID(DBManager, "problemID");
                vo.setProblemID(problemId);
                sql.append("INSERT INTO pj_problem (problemid, problemcode, probletype, description,");
                sql.append("identifyperson, identifydate, suggestsolution, principalid,");
                sql.append("principaldate, status, affirmpersonid, remark, modifydate,");
                sql.append("modifyperson, projectid,seriousrank,effectanalyse)");
                sql.append(" values (");
                sql.append(problemId + ",");
                sql.append("'" + sqlText(vo.getProblemCode()) + "',");
                sql.append(vo.getProblemType() + ",");
                sql.append("'" + sqlText(vo.getDescription()) + "',");
                sql.append(userID + ",");
                sql.append(DateUtil.convertDate(DateUtil.convertDateToString(new Date())) + ",");
                sql.append("'" + sqlText(vo.getSuggestSolution()) + "',");
                // Principal and confirming persons are resolved from names. getUserid returns 0
                // when no user is found, which leaves the problem without a principal.
                sql.append(getUserid(DBManager,vo.getPrincipalName()) + ",");
                if(vo.getPrincipalDate().equals("")){
                    sql.append("NULL,");
                }else{
                    sql.append(DateUtil.convertDate(vo.getPrincipalDate()) + ",");
                }
                sql.append(vo.getStatus() + ",");
                sql.append(getUserid(DBManager,vo.getAffirmPersonName()) + ",");
                sql.append("'" + sqlText(vo.getRemark()) + "',");
                sql.append(DateUtil.convertDate(DateUtil.convertDateToString(new Date())) + ",");
                sql.append(userID + ",");
                sql.append(projectID + ",");
                sql.append(vo.getSeriousrank() + ",'");
                sql.append(sqlText(vo.getEffectanalyse()) + "'");
                sql.append(")");
                sqlBatch.add(sql.toString());

                // getProblemProcess() must return a list, possibly empty, because size() is called
                // on it.
                List listProblemProcess = vo.getProblemProcess();
                for (int j = 0; j < listProblemProcess.size(); j++) {
                    sql = new StringBuffer();
                    ProblemProcessVO ppvo = (ProblemProcessVO)listProblemProcess.get(j);
                    sql.append("INSERT INTO pj_problemProcess (problemid, problemprocessid, processpersonid, processdate,remark) ");
                    sql.append(" values (");
                    sql.append(problemId + ",");
                    sql.append(new UIDGenerator().getNewID(DBManager, "problemProcessID") + ",");
                    // Each history entry gets its own generated id, and its person is resolved by
                    // name in the same way.
                    sql.append(getUserid(DBManager,ppvo.getProcessPersonName()) + ",");
                    sql.append(DateUtil.convertDate(ppvo.getProcessDate()) + ",");
                    sql.append("'" + sqlText(ppvo.getRemark()) + "'");
                    sql.append(")");
                    sqlBatch.add(sql.toString());
                }
            }
            DBManager.executeBatch(sqlBatch);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("addProblem() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addProblem() [message]:" + e.getMessage() + " [String]:"+e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Only users with delflag=0 are matched. Failures are logged at info level and not rethrown,
     * so rc stays 0.
     */
    public int getUserid(DBManager dbmanager,String userName)throws Exception {
        int rc=0;

        try{
            String strsql = "select userid from org_userinfo where username='" + sqlText(userName) + "' and delflag=0";
            rc=dbmanager.executeQueryInt(strsql);

        }catch(SQLException e){
            log.info("getTotalCount Error ,and Exception msg is:"+e);
        }catch(Exception e){
            log.info("getTotalCount Error ,and Exception msg is:"+e);
        }

        return rc;
    }

    private static String sqlText(String value) {
        // Doubles single quotes so the value stays inside a quoted SQL literal; for example, it's
        // becomes it''s. A null input returns null, which string concatenation turns into the text
        // "null".
        return value == null ? null : value.replace("'", "''");
    }

    private static String sqlNumberList(String value) {
        // Rebuilds a comma list from parsed numbers; for example, " 2, 5" becomes "2,5". An empty
        // or non-numeric part, as in "2,,5" or "2,x", throws NumberFormatException.
        String[] parts = value.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(parts[i].trim()));
        }
        return sb.toString();
    }
}
