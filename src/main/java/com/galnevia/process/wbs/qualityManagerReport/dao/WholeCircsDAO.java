/*
 * Loads and saves one quality report together with its risk rows and improvement rows. The two
 * search methods each build a select filtered by report id and run it through
 * DBManager.executeQueryVector3. They map every row hashtable into a value object and add the
 * parent report's name through a subquery. EditWholeCircs queues SQL strings: an insert or update
 * of the report row, a delete of all its risks followed by an insert per non-blank risk, then the
 * same for improvements, and runs them all in one executeBatch call. After a successful save the
 * report id used is kept in an instance field, so the caller must read getBackQtyreportid after
 * calling EditWholeCircs on the same instance.
 */
package com.galnevia.process.wbs.qualityManagerReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYImproveVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QTYRiskVO;
import com.galnevia.process.wbs.qualityManagerReport.vo.QualityReportVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: 按质量经理报告的结构，添加全程报告的人员新增的风险和改进列表信息和分析改进的实现类，修改功能 </p>
 */
public class WholeCircsDAO{
    /**
     * Shared logger for the class; every catch block writes the method name, the exception text
     * and the SQL built so far before rethrowing.
     */
    private static ILogger log = LoggerManager.getInstance().create(WholeCircsDAO.class.
        getName());
    /**
     * Report id used by the latest successful EditWholeCircs call on this instance; it stays 0
     * until one succeeds and each later success overwrites it, so callers sharing an instance only
     * see the last saved id.
     */
    private int backQtyreportid=0;
    public WholeCircsDAO(){
    }
    /**
     * Read this right after EditWholeCircs returns true to learn the id given to a newly inserted
     * report; after an update it equals the id that was passed in.
     */
    public int getBackQtyreportid(){
        return this.backQtyreportid;
    }
    /**
     * 将值放入SQL单引号字符串时，把其中的单引号转义
     */
    private static String escapeSql(Object value){
        // Doubles each single quote so the text can sit between the quotes the callers add around
        // it, e.g. it's becomes it''s; the value is first turned into text with String.valueOf.
        return String.valueOf(value).replace("'","''");
    }
	/**
	 * 添加和修改风险执行的查询语句
	 * @param dbManager
	 * @param qtyreportid
	 * @return
	 * @throws Exception
	 */
    public List searchQTYRiskList(DBManager dbManager,int qtyreportid)throws Exception{
        List riskList=new ArrayList();
        StringBuffer sql=new StringBuffer();
        // The report id is concatenated in as a bare number; the correlated subquery repeats the
        // parent report's name on every row, and ordering by qtyriskid returns risks in id order.
        sql.append("select qtyriskid,description,status,principalid,")
            .append("(select reportname from pj_qualityreport where qtyreportid=pj_qtyrisk.qtyreportid) as reportname,")
            .append("strategy,result,rank ")
            .append(" from pj_qtyrisk where qtyreportid=")
            .append(qtyreportid)
            .append(" order by qtyriskid");
        try{
            // Each element is a Hashtable keyed by the upper-case column name, which is why every
            // lookup below calls toUpperCase, e.g. the column rank is read with the key RANK.
            Iterator it=dbManager.executeQueryVector3(sql.toString()).iterator();
            while(it.hasNext()){
                QTYRiskVO qtyRiskVO=new QTYRiskVO();
                Hashtable h=(Hashtable)it.next();
                // Id, status and rank go through Integer.parseInt on the column text, so a
                // non-numeric value throws and lands in the second catch block below.
                qtyRiskVO.setQtyriskid(Integer.parseInt(h.get("qtyriskid".
                    toUpperCase()).toString()));
                qtyRiskVO.setDescription(h.get("description".toUpperCase()).
                                         toString());
                qtyRiskVO.setStatus(Integer.parseInt(h.get("status".toUpperCase()).
                                                     toString()));
                qtyRiskVO.setPrincipalid(h.get("principalid".toUpperCase()).
                                         toString());
                // The report id is copied from the argument rather than read from the row, since
                // the where clause already fixes it.
                qtyRiskVO.setQtyreportid(qtyreportid);
                qtyRiskVO.setReportname(h.get("reportname".toUpperCase()).toString());
                qtyRiskVO.setStrategy(h.get("strategy".toUpperCase()).
                                         toString());
                qtyRiskVO.setResult(h.get("result".toUpperCase()).
                                         toString());
                qtyRiskVO.setRank(Integer.parseInt(h.get("rank".toUpperCase()).
                                         toString()));
                riskList.add(qtyRiskVO);
            }
            // Comes back empty, not null, when the report has no risks.
            return riskList;
        }catch(SQLException e){
      // The SQLException is logged and rethrown as a plain Exception carrying only its message;
      // the next catch does the same for any other failure, such as a parse error or a missing
      // column.
      log.error("searchQTYRiskList() [message]:"+e.getMessage()+" [String]:"+
                e.toString()+" [sql]:"+sql);
      throw new Exception(e.getMessage());
    }catch(Exception ex){
      log.error("searchQTYRiskList() [message]:"+ex.getMessage()+" [String]:"+
                ex.toString()+" [sql]:"+sql);
      throw new Exception(ex.getMessage());
    }
    }
	/**
	 * 组织好添加和修改改进的数据
	 * @param dbManager
	 * @param qtyreportid
	 * @return
	 * @throws Exception
     */
    public List searchQTYImproveList(DBManager dbManager,int qtyreportid)throws Exception{
        List improveList=new ArrayList();
        StringBuffer sql=new StringBuffer();
        // Same shape as the risk query but against the improvement table, with rows ordered by
        // qtyimproveid.
        sql.append("select qtyimproveid,description,principalid,")
            .append("(select reportname from pj_qualityreport where qtyreportid=pj_qtyimprove.qtyreportid) as reportname,")
            .append("startdate,enddate,effect,result ")
            .append(" from pj_qtyimprove where qtyreportid=")
            .append(qtyreportid)
            .append(" order by qtyimproveid");
        try{
            Iterator it=dbManager.executeQueryVector3(sql.toString()).iterator();
            while(it.hasNext()){
                QTYImproveVO qtyImporveVO=new QTYImproveVO();
                Hashtable h=(Hashtable)it.next();
                qtyImporveVO.setQtyimproveid(Integer.parseInt(h.get(
                    "qtyimproveid".toUpperCase()).toString()));
                qtyImporveVO.setDescription(h.get("description".toUpperCase()).
                                            toString());
                qtyImporveVO.setPrincipalid(h.get("principalid".toUpperCase()).
                                            toString());
                qtyImporveVO.setQtyreportid(qtyreportid);
                qtyImporveVO.setReportname(h.get("reportname".toUpperCase()).toString());
                // Dates are read as text; a non-empty value is passed through
                // DateUtil.interceptDate before it is stored, while an empty string is stored
                // unchanged.
                String startdate=h.get("startdate".toUpperCase()).toString();
                String enddate=h.get("enddate".toUpperCase()).toString();
                if(startdate!=null&&!startdate.equals("")){
                 startdate=new DateUtil().interceptDate(startdate);
                }
                if(enddate!=null&&!enddate.equals("")){
                 enddate=new DateUtil().interceptDate(enddate);
                }
                qtyImporveVO.setStartdate(startdate);
                qtyImporveVO.setEnddate(enddate);
                qtyImporveVO.setEffect(h.get("effect".toUpperCase()).toString());
                qtyImporveVO.setResult(h.get("result".toUpperCase()).toString());
                improveList.add(qtyImporveVO);
            }
            return improveList;
        }catch(SQLException e){
      log.error("searchQTYImproveList() [message]:"+e.getMessage()+" [String]:"+
                e.toString()+" [sql]:"+sql);
      throw new Exception(e.getMessage());
    }catch(Exception ex){
      log.error("searchQTYImproveList() [message]:"+ex.getMessage()+" [String]:"+
                ex.toString()+" [sql]:"+sql);
      throw new Exception(ex.getMessage());
    }
    }
	/**
	 * 修改和添加信息的执行
	 * @param dbManager
	 * @param qualityreportVO
	 * @param qtyRiskList
	 * @param qtyImproveList
	 * @return
	 * @throws Exception
	 */
    public boolean EditWholeCircs(DBManager dbManager,QualityReportVO qualityreportVO,List qtyRiskList,List qtyImproveList)throws Exception{
        // sql is declared outside the try so the catch blocks can log the last statement that was
        // built.
        StringBuffer sql=new StringBuffer();
        List sqlList=new ArrayList();

        try{
            // One generator supplies the report, risk and improvement ids; each id is drawn while
            // the statements are being built, before the batch runs.
            UIDGenerator uid=new UIDGenerator();
            long newqtyreportid=0;
            // A report id of 0 marks a new report: a fresh id is drawn and an insert is built. Any
            // other value updates the existing row with that id.
            if(qualityreportVO.getQtyreportid()==0){
                newqtyreportid=uid.getNewID(dbManager,"pj_qtyreportid");
                sql=new StringBuffer();
                // Text columns are quoted and escaped, numeric ids go in bare, and dates are
                // spliced in exactly as DateUtil.convertDate returns them, with no quotes added
                // here.
                sql.append("insert into pj_qualityreport(")
                    .append("qtyreportid,reportdate,reportname,qualitypersonid,qualityengineerid")
                    .append(",remark,assess,title,description,configstatus,buganalyse,testanalyse,modifydate,modifyperson,projectid")
                    .append(") values(")
                    .append(newqtyreportid)
                    .append(",")
                    .append(DateUtil.convertDate(qualityreportVO.getReportdate()))
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getReportname()))
                    .append("'")
                    .append(",")
                    .append(qualityreportVO.getQualitypersonid())
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getQualityengineerid()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getRemark()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getAssess()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getTitle()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getDescription()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getConfigstatus()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getBuganalyse()))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getTestanalyse()))
                    .append("'")
                    .append(",")
                    .append(DateUtil.convertDate(qualityreportVO.getModifydate()))
                    .append(",")
                    .append(qualityreportVO.getModifyperson())
                    .append(",")
                    .append(qualityreportVO.getProjectid())
                    .append(")");
            }else{
                // For an update the passed id is reused, so the child rows below attach to the
                // same report.
                newqtyreportid=qualityreportVO.getQtyreportid();
                sql=new StringBuffer();
                sql.append("update pj_qualityreport set ")
                    .append("reportdate=")
                    .append(DateUtil.convertDate(qualityreportVO.getReportdate()))
                    .append(",reportname=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getReportname()))
                    .append("'")
                    .append(",qualitypersonid=")
                    .append(qualityreportVO.getQualitypersonid())
                    .append(",qualityengineerid=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getQualityengineerid()))
                    .append("'")
                    .append(",remark=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getRemark()))
                    .append("'")
                    .append(",assess=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getAssess()))
                    .append("'")
                    .append(",title=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getTitle()))
                    .append("'")
                    .append(",description=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getDescription()))
                    .append("'")
                    .append(",configstatus=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getConfigstatus()))
                    .append("'")
                    .append(",buganalyse=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getBuganalyse()))
                    .append("'")
                    .append(",testanalyse=")
                    .append("'")
                    .append(escapeSql(qualityreportVO.getTestanalyse()))
                    .append("'")
                    .append(",modifydate=")
                    .append(DateUtil.convertDate(qualityreportVO.getModifydate()))
                    .append(",modifyperson=")
                    .append(qualityreportVO.getModifyperson())
                    .append(",projectid=")
                    .append(qualityreportVO.getProjectid())
                    .append(" where qtyreportid=")
                    .append(qualityreportVO.getQtyreportid());

            }
            // The report statement goes first in the list, so executeBatch writes the report
            // before any child row.
            sqlList.add(sql.toString());
            // Every stored risk of the report is queued for deletion before the inserts, so the
            // list passed in replaces the stored risks in full; a risk left out of the list is
            // gone after the save.
            sqlList.add("delete from pj_qtyRisk where qtyreportid="+newqtyreportid);
            //添加风险信息
            for(int i=0;i<qtyRiskList.size();i++){
                QTYRiskVO qtyRiskVO=(QTYRiskVO)qtyRiskList.get(i);
                long newqtyriskid=0;
                // A row counts as blank and is skipped when every text field is empty and both
                // status and rank are -10; e.g. a row with all text empty but rank 2 is still
                // saved.
                if(qtyRiskVO.getDescription().equals("")&&qtyRiskVO.getStatus()==-10&&qtyRiskVO.getPrincipalid().equals("")&&qtyRiskVO.getStrategy().equals("")&&qtyRiskVO.getRank()==-10&&qtyRiskVO.getResult().equals("")){
                    continue;
                }
                // Resetting the id to zero makes the test below take the insert path, so each kept
                // risk gets a new id drawn from pj_qtyriskid rather than keeping its old one.
                qtyRiskVO.setQtyriskid(0);
                if(qtyRiskVO.getQtyriskid()==0){
                    newqtyriskid=uid.getNewID(dbManager,"pj_qtyriskid");
                    sql=new StringBuffer();
                    sql.append("insert into pj_qtyrisk(")
                        .append("qtyreportid,qtyriskid,description,status,principalid")
                        .append(",strategy,result,rank")
                        .append(") values(")
                        .append(newqtyreportid)
                        .append(",")
                        .append(newqtyriskid)
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getDescription()))
                        .append("'")
                        .append(",")
                        .append(qtyRiskVO.getStatus())
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getPrincipalid()))
                        .append("'")
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getStrategy()))
                        .append("'")
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getResult()))
                        .append("'")
                        .append(",")
                        .append(qtyRiskVO.getRank())
                        .append(")");
                  }else{
                    newqtyriskid=qtyRiskVO.getQtyriskid();
                    sql=new StringBuffer();
                    sql.append("update pj_qtyrisk set ")
                        .append("qtyreportid=")
                        .append(newqtyreportid)
                        .append(",description=")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getDescription()))
                        .append("'")
                        .append(",status=")
                        .append(qtyRiskVO.getStatus())
                        .append(",principalid=")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getPrincipalid()))
                        .append("'")
                        .append(",strategy=")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getStrategy()))
                        .append("'")
                        .append(",result=")
                        .append("'")
                        .append(escapeSql(qtyRiskVO.getResult()))
                        .append("'")
                        .append(",rank=")
                        .append(qtyRiskVO.getRank())
                        .append(" where qtyriskid=")
                        .append(qtyRiskVO.getQtyriskid());
                }
                // Each insert is queued after the delete added before the loop, so the delete
                // cannot remove the rows written here.
                sqlList.add(sql.toString());
            }
            // The same replace-all rule applies to improvements; this delete is queued after every
            // risk statement.
            sqlList.add("delete from pj_qtyimprove where qtyreportid="+newqtyreportid);
            //添加改进信息
            for(int i=0;i<qtyImproveList.size();i++){
                QTYImproveVO qtyImproveVO=(QTYImproveVO)qtyImproveList.get(i);
                long newqtyimproveid=0;
                // An improvement is blank only when its text fields are empty and both dates are
                // null; an empty-string date is not null, so such a row is kept and saved.
                if(qtyImproveVO.getDescription().equals("")&&qtyImproveVO.getPrincipalid().equals("")&&qtyImproveVO.getStartdate()==null&&qtyImproveVO.getEnddate()==null&&qtyImproveVO.getEffect().equals("")&&qtyImproveVO.getResult().equals("")){
                    continue;
                }
                // As with risks, the zeroed id forces the insert path with a fresh id from
                // pj_qtyimproveid.
                qtyImproveVO.setQtyimproveid(0);
                if(qtyImproveVO.getQtyimproveid()==0){
                    newqtyimproveid=uid.getNewID(dbManager,"pj_qtyimproveid");
                    sql=new StringBuffer();
                    // Unlike the risk insert, the report id is the last column here, so the values
                    // must stay in this order.
                    sql.append("insert into pj_qtyimprove(")
                        .append("qtyimproveid,description,principalid,startdate,enddate")
                        .append(",effect,result,qtyreportid")
                        .append(") values(")
                        .append(newqtyimproveid)
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getDescription()))
                        .append("'")
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getPrincipalid()))
                        .append("'")
                        .append(",")
                        .append(DateUtil.convertDate(qtyImproveVO.getStartdate()))
                        .append(",")
                        .append(DateUtil.convertDate(qtyImproveVO.getEnddate()))
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getEffect()))
                        .append("'")
                        .append(",")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getResult()))
                        .append("'")
                        .append(",")
                        .append(newqtyreportid)
                        .append(")");
                  }else{
                    newqtyimproveid=qtyImproveVO.getQtyimproveid();
                    sql=new StringBuffer();
                    sql.append("update pj_qtyimprove set ")
                        .append("description=")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getDescription()))
                        .append("'")
                        .append(",principalid=")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getPrincipalid()))
                        .append("'")
                        .append(",startdate=")
                        .append(DateUtil.convertDate(qtyImproveVO.getStartdate()))
                        .append(",enddate=")
                        .append(DateUtil.convertDate(qtyImproveVO.getEnddate()))
                        .append(",effect=")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getEffect()))
                        .append("'")
                        .append(",result=")
                        .append("'")
                        .append(escapeSql(qtyImproveVO.getResult()))
                        .append("'")
                        .append(",qtyreportid=")
                        .append(newqtyreportid)
                        .append(" where qtyimproveid=")
                        .append(qtyImproveVO.getQtyimproveid());
                }
                sqlList.add(sql.toString());
            }
            // All statements run through one executeBatch call in list order: report, risk delete,
            // risk inserts, improvement delete, improvement inserts. E.g. a new report with two
            // risks and one blank improvement gives 1 + 1 + 2 + 1 = 5 statements.
            dbManager.executeBatch(sqlList);
            // Set only after the batch returns without an exception, so a failed save leaves the
            // previous value; the long id is narrowed to int here.
            this.backQtyreportid = (int)newqtyreportid;
            return true;
        }catch(SQLException e){
      // Both catches log and then rethrow a new Exception with only the message, so the original
      // stack trace is not attached; the method never returns false.
      log.error("EditWholeCircs() [message]:"+e.getMessage()+" [String]:"+e.toString()+
                " [sql]:"+sql);
      throw new Exception(e.getMessage());
    }catch(Exception ex){
      log.error("EditWholeCircs() [message]:"+ex.getMessage()+" [String]:"+ex.toString()+
                " [sql]:"+sql);
      throw new Exception(ex.getMessage());
    }
    }
}
