package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.project.vo.CategoryInfo;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectFinanceVO;
import com.galnevia.process.wbs.project.vo.ProjectIndicatorVO;
import java.util.Calendar;
import org.jdom.Document;
import org.jdom.Element;

/**
 * 类说明：项目费用科目处理类
 */
/**
 * Holds the database handle and the routines that build project cost
 * statistics: the budget statistics per project and the money figures, with
 * their helper summaries.
 */
/**
 * 
 *    The database operation of project cost.
 */
/**
 * Reads budget rows from the pj_* and cfg_* tables through dbm and shapes them into ProjectCostVO
 * values for the statistics graphs. Every row comes back as a Hashtable whose keys are looked up
 * in upper case.
 */
/**
 * Builds the cost figures for the project statistic head graph, summing one budget measure for a
 * project, the other projects sharing its sequence key prefix, and their task-level budgets, per
 * fiscal period and resource type.
 */
// Builds project cost and budget lists for a project and its child projects and tasks,
// by fiscal period.
/**
 * Builds queries for project cost figures and adds up budget amounts across a
 * project's sequence keys and departments.
 */
/**
 * This class is data access object of 'ProjectCost'
 */
/**
 * Reads budget statistics for a department and every department whose sequencekey starts with its
 * key. Every query failure is passed on to the caller unchanged.
 */
/**
 * Builds department cost statistics from budget tables. Each query row is a Hashtable of uppercase
 * column names to String values.
 */
/**
 * Project cost data access. Builds the project tree and the cost-by-fiscal-period
 * queries, reading rows through the database manager and mapping them onto cost
 * value objects.
 */
/**
 * Builds per-period budget totals for a department and the departments below it. Figures are read
 * from either the current budget table or its version history, depending on the requested budget
 * version.
 */
/**
 * Builds cost summaries per project and turns indicator data into
 * bubble-chart XML.
 */

/**
 * <p>
 * Description:项目费用科目数据访问类
 * </p>
 */
public class ProjectCostDAO {

    private DBManager dbm = null;
    private static ILogger log = LoggerManager.getInstance().create(
            ProjectDAO.class.getName());
    List sqlBatch = new ArrayList();

    public ProjectCostDAO(DBManager _dbm) {
        dbm = _dbm;
    }

    /**
     * 获取一个项目的指定费用科目类型的所有科目，其中dataType为15，则表示要取某个项目的实际费用，
     * dataType为11、12、13时取项目快照(_his表)中的数据
     */
    public List getProjectCost(String paraId, int fiscalYear, int dataType,
            long projectId, int futureYearCount, int periodCount,
            String benefitTable, String projectKeyColumn ,String accountTable) throws Exception {
        String rbvFieldName = "";
        String feeRateFieldName = "";
        String budgetUnitName = "";
        StringBuffer sql = new StringBuffer();

        switch (dataType) {
        case 1:
            rbvFieldName = "userdefine1";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 2:
            rbvFieldName = "userdefine2";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 3:
            rbvFieldName = "userdefine3";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 4:
            rbvFieldName = "userdefine4";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 5:
            rbvFieldName = "userdefine5";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 6:
            rbvFieldName = "userdefine6";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 7:
            rbvFieldName = "userdefine7";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 8:
            rbvFieldName = "userdefine8";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 9:
            rbvFieldName = "userdefine9";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 10:
            rbvFieldName = "userdefine10";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 14:
            rbvFieldName = "planbudget";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        case 15:
            rbvFieldName = "actualbudget";
            feeRateFieldName = "actualfeerate";
            budgetUnitName = "actualbudgetunit";
            break;
        default:
            rbvFieldName = "planbudget";
            feeRateFieldName = "feerate";
            budgetUnitName = "budgetunit";
            break;
        }
        if (dataType !=11 && dataType !=12 && dataType !=13) {
            sql
                    .append(
                            "select benefitid,fb.financetypeid,fp.name,fp.parentfinancetypeid ,fiscalyear,")
                    .append(
                            "fiscalnumber," + rbvFieldName + ",fb."
                                    + feeRateFieldName + ",fb."
                                    + budgetUnitName + ",fp.fiscal,fp.payback from "
                                    + benefitTable
                                    + " fb,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and fp.delflag=0 ")
                    .append(" and fiscalyear='").append(fiscalYear).append(
                            "' and "+projectKeyColumn+"='").append(projectId).append("'")
                    .append(" and fp.paraid='").append(paraId).append("'");
        }else{
            sql.append("select benefitid,fb.financetypeid,fp.accountcode,fp.name,fp.parentfinancetypeid ,fiscalyear,");
            sql.append("fiscalnumber,"+rbvFieldName+",fb."+feeRateFieldName+",fb."+budgetUnitName+",fp.fiscal,fp.payback ");
            switch(dataType) {
            case 11://第一次项目快照的数据
            	sql.append(" FROM "+benefitTable+"_his fb,cfg_financeaccountpara fp ");
            	sql.append(" WHERE fb.financetypeid=fp.financetypeid  ");
            	sql.append(" and fiscalyear='" + fiscalYear + "'");
            	sql.append(" and " + projectKeyColumn + "='" + projectId + "'");
            	sql.append(" and fp.paraid='" + paraId + "'");
            	sql.append(" and projectVer=(select min(projectVer) from "+benefitTable+"_his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId+")");
            break;
            	case 12://上次项目快照的数据
            	sql.append(" FROM "+benefitTable+"_his fb,cfg_financeaccountpara fp ");
            	sql.append(" WHERE fb.financetypeid=fp.financetypeid  ");
            	sql.append(" and fiscalyear='" + fiscalYear + "'");
            	sql.append(" and " + projectKeyColumn + "='" + projectId + "'");
            	sql.append(" and fp.paraid='" + paraId + "'");
            	sql.append(" and projectVer=(select max(projectVer) from "+benefitTable+"_his his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId);
            	sql.append(" and his.projectVer<(select max(projectVer) from "+benefitTable+"_his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId+"))");
            	break;
            	case 13://最新项目快照的数据
            	sql.append(" FROM "+benefitTable+"_his fb,cfg_financeaccountpara fp ");
            	sql.append(" WHERE fb.financetypeid=fp.financetypeid  ");
            	sql.append(" and fiscalyear='" + fiscalYear + "'");
            	sql.append(" and " + projectKeyColumn + "='" + projectId + "'");
            	sql.append(" and fp.paraid='" + paraId + "'");
            	sql.append(" and projectVer=(select max(projectVer) from "+benefitTable+"_his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId+")");
            	break;
            }
            }
        List projectCostInfoList = getProjectCostAccount(paraId, projectId,
                futureYearCount, periodCount, accountTable, projectKeyColumn);
        try {
            Vector tmpv = dbm.executeQueryVector3(sql.toString()); // 取得原始数据
            Iterator tmpir = tmpv.iterator();

            while (tmpir.hasNext()) {
                ProjectCostVO pcv = new ProjectCostVO();
                Hashtable ht = (Hashtable) tmpir.next();
                pcv.benefitId = Long.parseLong((String) ht.get("BENEFITID"));
                pcv.financeTypeId = Long.parseLong((String) ht
                        .get("FINANCETYPEID"));
                pcv.financeTypeCode=(String)ht.get("ACCOUNTCODE");
                pcv.parentFinanceTypeId = Long.parseLong((String) ht
                        .get("PARENTFINANCETYPEID"));
                pcv.financeTypeName = (String) ht.get("NAME");
                if (((String) ht.get("FISCALYEAR")).equals("")) {
                    fiscalYear = 0;
                } else {
                    pcv.fiscalyear = Integer.parseInt((String) ht
                            .get("FISCALYEAR"));
                }
                if (((String) ht.get("FISCALNUMBER")).equals("")) {
                    pcv.fiscalnumber = 0;
                } else {
                    pcv.fiscalnumber = Integer.parseInt((String) ht.get("FISCALNUMBER"));
                }
                if (((String) ht.get("FISCAL")).equals("")) {
                    pcv.fiscal = 0;
                } else {
                    pcv.fiscal = Integer.parseInt((String) ht.get("FISCAL"));
                }
                if (((String) ht.get("PAYBACK")).equals("")) {
                    pcv.payback = 0;
                } else {
                    pcv.payback = Integer.parseInt((String) ht.get("PAYBACK"));
                }

                if (((String) ht.get(feeRateFieldName.toUpperCase())).equals("")) {
                    pcv.feeRate = 0;
                } else {
                    pcv.feeRate = Double.parseDouble((String) ht
                            .get(feeRateFieldName.toUpperCase()));
                }
                pcv.projectId = projectId;

                for (int i = 0; i < projectCostInfoList.size(); i++) {
                    ProjectCostVO entry = (ProjectCostVO) projectCostInfoList.get(i);
                    if (entry.financeTypeId == pcv.financeTypeId) {
                        String rbvValue = (String)ht.get(rbvFieldName.toUpperCase());
                        if(rbvValue.equals("")){
                            rbvValue = "0";
                        }
                        entry.financeNumberValue[pcv.fiscalnumber] = Double.parseDouble(rbvValue);
                        String budgetUnitValue = (String)ht.get(budgetUnitName.toUpperCase());
                        if(budgetUnitValue.equals("")){
                            budgetUnitValue = "0";
                        }
                        entry.financeUtilvalue[pcv.fiscalnumber] = Double.parseDouble(budgetUnitValue);
                        if(pcv.feeRate!=0)
                        entry.feeRate= pcv.feeRate;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // 前年度累计金额
        List list1 = getProjectCostDetail(paraId,
                " fiscalyear<'" + fiscalYear + "' and " + projectKeyColumn + "="
                        + projectId, benefitTable,projectKeyColumn,rbvFieldName,projectId,dataType);
        for (int i = 0; i < projectCostInfoList.size(); i++) {
            ProjectCostVO pcv = (ProjectCostVO) projectCostInfoList.get(i);

            for (int j = 0; j < list1.size(); j++) {
                ProjectCostVO pcv1 = (ProjectCostVO) list1.get(j);
                if (pcv1.financeTypeId == pcv.financeTypeId) {
                    pcv.previousTotalFinValue = pcv1.totalFinanceValue;
                    break;
                }
            }
        }
        // 后年度累计金额
        List list2 = getProjectCostDetail(paraId,
                " fiscalyear>'" + fiscalYear + "' and " + projectKeyColumn + "="
                        + projectId, benefitTable,projectKeyColumn,rbvFieldName,projectId,dataType);
        for (int i = 0; i < projectCostInfoList.size(); i++) {
            ProjectCostVO pcv = (ProjectCostVO) projectCostInfoList.get(i);

            for (int j = 0; j < list2.size(); j++) {
                ProjectCostVO pcv1 = (ProjectCostVO) list2.get(j);
                if (pcv1.financeTypeId == pcv.financeTypeId) {
                    pcv.postTotalFinValue = pcv1.totalFinanceValue;
                    break;
                }
            }
        }
        // 后年度分年数据
        for (int k = 0; k < futureYearCount; k++) {
            List list3 = getProjectCostDetail(paraId,
                    " fiscalyear='" + (fiscalYear + k + 1) + "' and "
                            + projectKeyColumn + "=" + projectId, benefitTable,projectKeyColumn,rbvFieldName,projectId
                            ,dataType);
            for (int i = 0; i < projectCostInfoList.size(); i++) {
                ProjectCostVO pcv = (ProjectCostVO) projectCostInfoList.get(i);

                for (int j = 0; j < list3.size(); j++) {
                    ProjectCostVO pcv1 = (ProjectCostVO) list3.get(j);
                    if (pcv1.financeTypeId == pcv.financeTypeId) {
                        pcv.postFinanceValue[k] = pcv1.totalFinanceValue;
                        break;
                    }
                }
            }
        }

        return projectCostInfoList;
    }

    /**
     * 按给定的年份条件取得各财务科目的金额合计
     */
    private List getProjectCostDetail(String paraId, String fiscalFlag,
            String benefitTable,String projectKeyColumn,String rbvFieldName,long projectId,int dataType)
            throws Exception {
        StringBuffer sql = new StringBuffer();
        List result = new ArrayList();
        
        if(dataType<11)
        {
        sql.append(
                "select financetypeid,sum(" + rbvFieldName
                        + ") planbudget from " + benefitTable + " where paraid='")
                .append(paraId).append("'").append(" and ").append(fiscalFlag)
                .append(" group by financetypeid");
        }else{
        	String str=benefitTable;
        	switch(dataType) {
        	case 11://第一次项目快照的数据
        	str=str+"_his";
        	fiscalFlag+=" and projectVer=(select min(projectVer) from "+benefitTable+"_his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId+")";
        	break;
        	case 12://上次项目快照的数据
        	str=str+"_his";
        	fiscalFlag+=" and projectVer=(select max(projectVer) from "+benefitTable+"_his his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId;
        	fiscalFlag+=" and his.projectVer<(select max(projectVer) from "+benefitTable+"_his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId+"))";
        	break;
        	case 13://最新项目快照的数据
        	str=str+"_his";
        	fiscalFlag+=" and projectVer=(select max(projectVer) from "+benefitTable+"_his where paraid='" + paraId + "' and  " + projectKeyColumn + "=" + projectId+")";
        	default://当前项目计划的数据
        	break;
        	
        	}
            sql.append(
                  "select financetypeid,sum(" + rbvFieldName
                          + ") planbudget from " + str + " where paraid='")
                  .append(paraId).append("'").append(" and ").append(fiscalFlag)
                  .append(" group by financetypeid");
          }

        try {
            Vector tmpv = dbm.executeQueryVector3(sql.toString());
            Iterator tmpir = tmpv.iterator();

            while (tmpir.hasNext()) {
                ProjectCostVO pcv = new ProjectCostVO();
                Hashtable ht = (Hashtable) tmpir.next();
                if(!ht.get("FINANCETYPEID").toString().equals("")){
                pcv.financeTypeId = Long.parseLong((String) ht
                            .get("FINANCETYPEID"));

                if (((String) ht.get("planbudget".toUpperCase())).equals("")) {
                        pcv.totalFinanceValue = 0;
                    } else {
                        pcv.totalFinanceValue = Double
                                .parseDouble((String) ht
                                        .get("planbudget".toUpperCase()));
                    }
                    result.add(pcv);
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * 给出分级
     */
    public List getProjectCostLevel() throws Exception {
        List projectLevelList = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append(
                "select distinct(fp.parentfinancetypeid) as id,length(fp.sequenceKey)/4-1 as levela ")
                .append(" from cfg_financeaccountpara fp where delFlag=0")
                .append(" order by fp.parentfinancetypeid");

        try {
            Vector tmpv = dbm.executeQueryVector3(sql.toString());
            Iterator tmpir = tmpv.iterator();

            while (tmpir.hasNext()) {
                ProjectLevelVO plv = new ProjectLevelVO();
                Hashtable ht = (Hashtable) tmpir.next();
                plv.ID = (String) ht.get("ID");
                plv.level = (String) ht.get("LEVELA");
                projectLevelList.add(plv);
            }
        } catch (SQLException e) {
            log.error("getProjectLevel() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectLevel() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }

        return projectLevelList;
    }

    /**
     * 取得所有的费用科目
     */
    private List getProjectCostAccount(String systemCategory,
            long projectId, int futureYearCount, int periodCount,String accountTable,String projectKeyColumn)
            throws Exception {
        List projectRBVList = new ArrayList();
        StringBuffer sql1 = new StringBuffer();
        sql1
                .append(
                        "select fp1.financetypeid,fp1.accountcode,fp1.sequencekey ")
                .append(
                        " from cfg_financeaccountpara fp1,"+accountTable+" ff1 " +
                        " where fp1.financetypeid=ff1.financetypeid ")
                .append(" and fp1.delflag=0 and ff1."+projectKeyColumn+"='")
                .append(projectId).append("'")
                .append(" and fp1.paraid='").append(systemCategory).append("'")
                .append(" and (ff1.isused=2 or ff1.isused=5 ) ");
        
        StringBuffer sql = new StringBuffer();

        sql
                .append(
                        "select distinct fp.financetypeid,fp.accountcode,fp.labor,fp.fiscal,fp.payback,fp.name,fp.feeunit,fp.feerate,fp.ismodify,fp.fixfee,fp.isEdit,fp.remark,fp.parentfinancetypeid,fp.sequencekey ")
                .append(
                        " from cfg_financeaccountpara fp,"+accountTable+" ff")
                .append(",(").append(sql1).append(")  c")
                .append("  where fp.financetypeid=ff.financetypeid ")
                .append(" and fp.delflag=0 and ff."+projectKeyColumn+"='").append(projectId).append("'")
                .append(" and fp.paraid='").append(systemCategory).append("'")
                .append(
                        " and (ff.isused=1 or ff.isused=2 or ff.isused=3 or ff.isused=4 or ff.isused=5 ) ")
                .append(" and c.sequencekey like concat(fp.sequencekey,'%')")
                .append(" order by fp.sequencekey");

        try {
            Vector tmpv = dbm.executeQueryVector3(sql.toString());
            Iterator tmpir = tmpv.iterator();

            while (tmpir.hasNext()) {
                ProjectCostVO pcv = new ProjectCostVO();
                pcv.financeNumberValue = new double[periodCount + 1];
                pcv.financeUtilvalue = new double[periodCount + 1];
                pcv.postFinanceValue = new double[futureYearCount];
                Hashtable ht = (Hashtable) tmpir.next();
                pcv.financeTypeId = Long
                        .parseLong((String) ht.get("FINANCETYPEID"));
                pcv.financeTypeCode=(String)ht.get("ACCOUNTCODE");
                pcv.financeTypeName = (String) ht.get("NAME");
                pcv.unit = (String) ht.get("FEEUNIT");
                pcv.remark=ht.get("REMARK").toString();
                pcv.parentFinanceTypeId = Long.parseLong((String)ht.get("PARENTFINANCETYPEID"));
                pcv.sequenceKey = (String)ht.get("SEQUENCEKEY");
                if (((String) ht.get("FEERATE")).equals("")) {
                    pcv.feeRate = 0;
                } else {
                    pcv.feeRate = Double.parseDouble((String) ht.get("FEERATE"));
                }
                if (((String) ht.get("ISMODIFY")).equals("")) {
                    pcv.isModify = 1;
                } else {
                    pcv.isModify = Integer.parseInt((String) ht
                            .get("ISMODIFY"));
                }
                if (((String) ht.get("FIXFEE")).equals("")) {
                    pcv.fixFee = 1;
                } else {
                    pcv.fixFee = Integer
                            .parseInt((String) ht.get("FIXFEE"));
                }
                if (((String) ht.get("LABOR")).equals("")) {
                    pcv.labor = 0;
                } else {
                    pcv.labor = Integer
                            .parseInt((String) ht.get("LABOR"));
                }
                if (((String) ht.get("FISCAL")).equals("")) {
                    pcv.fiscal = 0;
                } else {
                    pcv.fiscal = Integer
                            .parseInt((String) ht.get("FISCAL"));
                }
                if (((String) ht.get("PAYBACK")).equals("")) {
                    pcv.payback = 0;
                } else {
                    pcv.payback = Integer
                            .parseInt((String) ht.get("PAYBACK"));
                }
                if(((String) ht.get("ISEDIT")).equals("")){
                	pcv.isEdit=0;
                }else{
                	pcv.isEdit=Integer
                   			.parseInt((String)ht.get("ISEDIT"));
                }
                projectRBVList.add(pcv);
            }
        } catch (SQLException e) {
            log.error("getProjectLevel() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectLevel() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }

        return projectRBVList;
    }

    /**
     * 取得财务科目类型数据
     */
    public List getAccountCategory() throws Exception {
        StringBuffer sql = new StringBuffer();
        List result = new ArrayList();
        sql
                .append(
                        "select categoryid,name from cfg_financecategorypara where delflag=0 and categorytype=3");
        try {
            Vector tmpv = dbm.executeQueryVector3(sql.toString());
            Iterator ir = tmpv.iterator();

            while (ir.hasNext()) {
                CategoryInfo ci = new CategoryInfo();
                Hashtable ht = (Hashtable) ir.next();
                ci.categoryid = Integer.parseInt((String) ht.get("CATEGORYID"));
                ci.name = (String) ht.get("NAME");
                if (ci.name != null && !ci.name.trim().equals(""))
                    result.add(ci);
            }
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    public int getCurrentFiscalYear(Date date) {
        List allFiscalYear = ((FiscalYearPara) (ParameterManager.getInstance()
                .getPara("FiscalYearPara"))).getAllValue();
        for (int i = 0; i < allFiscalYear.size(); i++) {
            FiscalYearParaInfo info = (FiscalYearParaInfo) allFiscalYear.get(i);
            if (info.startdate.getTime() < date.getTime()
                    && info.enddate.getTime() > date.getTime()) {
                return info.fiscalyear;
            }
        }
        return 0;
    }

    /**
     * 转换为SQL字符常量内容（单引号转义）
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 通过预算版本添加费用科目
     *
     * @param paraid
     * @param voList
     * @param volEditFlag
     * @param tabname
     * @param strProjectKey
     * @return
     * @throws Exception
     */
    public int addAccount(String paraid, List voList, int volEditFlag, String tabname, String strProjectKey) throws Exception {
        try
        {
            Date modifyDate = Calendar.getInstance().getTime();
            UIDGenerator uid = new UIDGenerator();

            //获取系统ID
            long newID = uid.getNewID(dbm, "benefitid", voList.size());
            int size = voList.size();

            String sql = "";
            String sql2 = "";
            String sql3 = "";

            //判断更新哪个字段
            String budgetTypeName = "";
            String feeRateName = "";
            String unitName = "";

            switch (volEditFlag) {
                case 1:
                    budgetTypeName = "userdefine1";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 2:
                    budgetTypeName = "userdefine2";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 3:
                    budgetTypeName = "userdefine3";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 4:
                    budgetTypeName = "userdefine4";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 5:
                    budgetTypeName = "userdefine5";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 6:
                    budgetTypeName = "userdefine6";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 7:
                    budgetTypeName = "userdefine7";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 8:
                    budgetTypeName = "userdefine8";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 9:
                    budgetTypeName = "userdefine9";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 10:
                    budgetTypeName = "userdefine10";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 11:
                    budgetTypeName = "firstbudget";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 12:
                    budgetTypeName = "previousbudget";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 13:
                    budgetTypeName = "basebudget";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 14:
                    budgetTypeName = "planbudget";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
                case 15:
                    budgetTypeName = "actualbudget";
                    feeRateName = "actualfeerate";
                    unitName = "actualbudgetunit";
                    break;
                default:
                    budgetTypeName = "planbudget";
                    feeRateName = "feerate";
                    unitName = "budgetunit";
                    break;
            }
            StringBuffer sb = new StringBuffer();

            if (voList.isEmpty()) {
                return 0;
            }

            //获取表中对应的列表,看 科目类型，年度，月份是否存在，如果不存在，那么就添加,反之则更新
            sb.append("select benefitid,nvl(financetypeid,0) financetypeid,fiscalyear,fiscalnumber," + strProjectKey + " from " + tabname + " where " + strProjectKey + "='").
                    append(((ProjectFinanceVO) voList.get(0)).projectid).append("' and paraid='").append(sqlText(paraid)).append("'");

            Vector vec = dbm.executeQueryVector3(sb.toString());

            StringBuffer deleteSql = new StringBuffer();

            /**
             * 首先将表中相关字段全部赋0
             */
            if (!tabname.equals("dpt_departmentbudget")) {
                //先更新成0
                deleteSql.append("update " + tabname + " set " + budgetTypeName + "='0'," + feeRateName + "='0'," + unitName + "='0' where fiscalyear='").append(((ProjectFinanceVO) voList.get(0)).fiscalyear).append("'").append(" and " + strProjectKey + "='").append(((ProjectFinanceVO) voList.get(0)).projectid).append("' and paraid='").append(sqlText(paraid)).append("'");
            } else {
                deleteSql.append("update " + tabname + " set " + budgetTypeName + "='0'," + feeRateName + "='0'," + unitName + "='0'," + "firstbudget='0',previousbudget='0',basebudget='0' where fiscalyear='").append(((ProjectFinanceVO) voList.get(0)).fiscalyear).append("'").append(" and " + strProjectKey + "='").append(((ProjectFinanceVO) voList.get(0)).projectid).append("' and paraid='").append(sqlText(paraid)).append("'");
            }
            sqlBatch.add(deleteSql.toString());

            /**
             * 更新以及新增
             */
            for (int i = 0; i < voList.size(); i++) {

                ProjectFinanceVO vo = (ProjectFinanceVO) voList.get(i);

                StringBuffer sb2 = new StringBuffer();
                boolean flag = false;

                for (int j = 0; j < vec.size(); j++) {
                    int fiscalyear = 0;
                    int fiscalnumber = 0;
                    long financetypeid = 0;
                    long projectid = 0;
                    Hashtable ht = new Hashtable();
                    ht = (Hashtable) vec.get(j);

                    fiscalyear = Integer.parseInt((String) ht.get("FISCALYEAR"));
                    fiscalnumber = Integer.parseInt((String) ht.get("FISCALNUMBER"));
                    financetypeid = Long.parseLong((String) ht.get("FINANCETYPEID"));
                    projectid = Long.parseLong((String) ht.get(strProjectKey.toUpperCase()));
                    if (fiscalyear == vo.fiscalyear && fiscalnumber == vo.fiscalnumber && financetypeid == vo.financetypeid && projectid == vo.projectid) {
                        flag = true;
                        break;
                    }
                }

                if (flag) {
                    if (!tabname.equals("dpt_departmentbudget")) {
                        sb2.append("update " + tabname + " set ").append(strProjectKey + "='").append(vo.projectid).append("',").append("" + budgetTypeName + "='").append(sqlText(vo.planbudget)).append("',").append("" + feeRateName + "='").append(sqlText(vo.feeRate)).append("',").append("" + unitName + "='").append(sqlText(vo.budgetunit)).append("',").append("modifydate=").append(DateUtil.convertDate(modifyDate)).append(",").append("modifyperson='").append(sqlText(vo.modifyperson)).append("'").append(" where fiscalyear='").append(vo.fiscalyear).append("'").append(" and fiscalnumber='").append(vo.fiscalnumber).append("' ").append(" and financetypeid='").append(vo.financetypeid).append("'").append(" and " + strProjectKey + "='").append(vo.projectid).append("'").append(" and paraid='").append(sqlText(paraid)).append("'");
                    } else {
                        sb2.append("update " + tabname + " set ").append(strProjectKey + "='").append(vo.projectid).append("',").append("" + budgetTypeName + "='").append(sqlText(vo.planbudget)).append("',").append("" + feeRateName + "='").append(sqlText(vo.feeRate)).append("',").append("" + unitName + "='").append(sqlText(vo.budgetunit)).append("',").append("firstbudget='").append(sqlText(vo.planbudget)).append("',").append("previousbudget='").append(sqlText(vo.planbudget)).append("',").append("basebudget='").append(sqlText(vo.planbudget)).append("',").append("modifydate=").append(DateUtil.convertDate(modifyDate)).append(",").append("modifyperson='").append(sqlText(vo.modifyperson)).append("'").append(" where fiscalyear='").append(vo.fiscalyear).append("'").append(" and fiscalnumber='").append(vo.fiscalnumber).append("' ").append(" and financetypeid='").append(vo.financetypeid).append("'").append(" and " + strProjectKey + "='").append(vo.projectid).append("'").append(" and paraid='").append(sqlText(paraid)).append("'");
                    }

                } else {

                    if (!tabname.equals("dpt_departmentbudget")) {

                        sb2.append("insert into " + tabname + "(benefitid,financetypeid,").append("" + strProjectKey + ",fiscalyear,fiscalnumber,").append(budgetTypeName + ",").append(feeRateName + ",").append(unitName + ",").append("" + "paraid,modifydate,modifyperson,").append("delflag,draftflag").append(") values(").append("'").append(newID - size + i + 1).append("',").append("'").append(vo.financetypeid).append("',").append("'").append(vo.projectid).append("',").append("'").append(vo.fiscalyear).append("',").append("'").append(vo.fiscalnumber).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.feeRate)).append("',").append("'").append(sqlText(vo.budgetunit)).append("',").append("'").append(sqlText(paraid)).append("',").append("").append(DateUtil.convertDate(modifyDate)).append(",").append("'").append(sqlText(vo.modifyperson)).append("',").append("'").append(0).append("',").append("'").append(0).append("'").append(")");
                    } else {
                        sb2.append("insert into " + tabname + "(benefitid,financetypeid,").append("" + strProjectKey + ",fiscalyear,fiscalnumber,").append("" + budgetTypeName + "," + feeRateName + "," + unitName + ",paraid,modifydate,modifyperson,").append("delflag,draftflag,firstbudget,previousbudget,basebudget").append(") values(").append("'").append(newID - size + i + 1).append("',").append("'").append(vo.financetypeid).append("',").append("'").append(vo.projectid).append("',").append("'").append(vo.fiscalyear).append("',").append("'").append(vo.fiscalnumber).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.feeRate)).append("',").append("'").append(sqlText(vo.budgetunit)).append("',").append("'").append(sqlText(paraid)).append("',").append("").append(DateUtil.convertDate(modifyDate)).append(",").append("'").append(sqlText(vo.modifyperson)).append("',").append("'").append(0).append("',").append("'").append(0).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.planbudget)).append("'").append(")");
                    }
                }
                sqlBatch.add(sb2.toString());
            }
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * 由参数表或者标准项目删除费用科目
     *
     * @param strProjectId
     * @return
     * @throws Exception
     */
    public int deleteAccount(String paraid, long strProjectId, String tabName, String strProjectKeyName) throws Exception {
        StringBuffer sb = new StringBuffer();

        //删除记录
        sb.append("delete from " + tabName + " where " + strProjectKeyName + "='").append(strProjectId).
                append("'").append(" and paraid='").append(sqlText(paraid)).append("'");

        int flag = 0;
        try {
            sqlBatch.add(sb.toString());
        } catch (Exception e) {
            throw e;
        }
        return flag;
    }

    /**
     * 由参数表或者标准项目删除费用关联科目
     *
     * @param strProjectId
     * @return
     * @throws Exception
     */
    public int deleteRefenceAccount(String paraid, long strProjectId, String tabName, String strProjectKeyName) throws Exception {
        StringBuffer sb = new StringBuffer();

        //删除记录
        sb.append("delete from " + tabName + " where " + strProjectKeyName + "='").
                append(strProjectId).append("' and paraid='").append(sqlText(paraid)).append("'");

        try {
            sqlBatch.add(sb.toString());
        } catch (Exception e) {
            throw e;
        }
        return 0;
    }

    /**
     * 通过项目层级以及成本参数表ID
     * 获取项目成本管控科目列表
     *
     * @param projectLevel
     * @param paraid
     * @return
     * @throws Exception
     */
    public List getProjectCostRefAccount(int projectLevel, String paraid, long strProjectId, String strRefTabName, String strProjectKey, String strRefTableKey) throws Exception {
        List listAccount = new ArrayList();

        StringBuffer sb = new StringBuffer();
        sb.append("select a.financetypeid,a.name,a.parentfinancetypeid,b.isused,a.sequencekey,a.labor,a.ifdefault from ")

                //获取全部科目
                .append("(select financetypeid,name,parentfinancetypeid,sequencekey,labor,ifdefault from cfg_financeaccountpara")
                .append(" where paraid='").append(sqlText(paraid)).append("'")
                .append(" and delflag=0) ").append(" a left outer join (")

                        //获取指定项目本次管控科目
                .append("select fp.financetypeid,isused ")
                .append(" from cfg_financeaccountpara fp," + strRefTabName + " ff ")
                .append(" where fp.financetypeid=ff.financetypeid ")
                .append(" and ff." + strProjectKey + "=").append("'").append(strProjectId).append("'")
                .append(" and fp.delFlag=0 ")
                .append(") ")
                .append(" b on a.financetypeid=b.financetypeid order by a.sequencekey");

        try {
            Vector vecAccount = dbm.executeQueryVector3(sb.toString());
            List accountB = getAccountNotDelete(paraid, strProjectId, strRefTableKey, strProjectKey);

            //循环列表，获取管理科目
            for (int i = 0; i < vecAccount.size(); i++) {
                Hashtable htAccount = (Hashtable) vecAccount.get(i);
                ProjectCostVO vo = new ProjectCostVO();

                vo.financeTypeId = Long.parseLong((String) htAccount.get("FINANCETYPEID"));
                vo.financeTypeName = (String) htAccount.get("NAME");
                vo.parentFinanceTypeId = Long.parseLong((String) htAccount.get("PARENTFINANCETYPEID"));
                vo.sequenceKey = (String) htAccount.get("SEQUENCEKEY");
                String isDefult = (String) htAccount.get("IFDEFAULT");

                /**
                 * 可以管控科目
                 * 1.相对于对已管控项目科目，有选中标志，则返回正常标志
                 * 2.相对于对已管控项目科目，未有选中标志，但是为默认管控科目,则最够正常标志
                 * 3.相对于对已管控项目科目，未有选中标志，未属于默认管控科目,返回未使用标志
                 */


                if (((String) htAccount.get("ISUSED")).equals("") || ((String) htAccount.get("ISUSED")).equals("0")) {
                    if (isDefult.equals("1")) {
                        vo.isUsed = 2;
                    } else {
                        vo.isUsed = 1;
                    }
                } else {
                    vo.isUsed = Integer.parseInt((String) htAccount.get("ISUSED"));
                }
                /**
                 * 相对于级次而言,非管控科目
                 * 1.虽然相对于已经关联项目，已经选中的科目
                 * 2.相对于当前项目，不属于管控科目
                 */
                if (!(vo.sequenceKey.length() > projectLevel * 4)) {
                    vo.isUsed = 4;
                }

                if (((String) htAccount.get("LABOR")).equals("1") || ((String) htAccount.get("LABOR")).equals("2")) {
                    vo.isUsed = 5;
                }
                /**
                 * 判断是否存在预算
                 */
                if (accountB.contains(String.valueOf(vo.financeTypeId))) {
                    vo.isUsed = 5;
                }
                listAccount.add(vo);
            }
        } catch (SQLException ex) {
            log.error("getProjectLevel()"
                    + " [message]:" + ex.getMessage() + " [String]:"
                    + ex.toString() + " [sql]:" + sb);
            throw new Exception(ex.getMessage());
        } catch (Exception ex2) {
            log.error("getProjectLevel()"
                    + " [message]:" + ex2.getMessage() + " [String]:"
                    + ex2.toString() + " [sql]:" + sb);
            throw new Exception(ex2.getMessage());
        }
        return listAccount;
    }


    /**
     * 添加科目关联列表
     *
     * @param paraid
     * @param voList
     * @return
     * @throws Exception
     */
    public int addRefAccount(String paraid, List voList, String strRefTabName, String strProjectKey, String strProjectTotableRef) throws Exception {

        Date modifyDate = Calendar.getInstance().getTime();

        int size = voList.size();
        List acccountNotDeleteRef = new ArrayList();
        try {

            if (!voList.isEmpty()) {
                acccountNotDeleteRef = getAccountNotDelete(paraid, ((ProjectCostVO) voList.get(0)).projectId, strProjectTotableRef, strProjectKey);
            }
            UIDGenerator uid = new UIDGenerator();
            //获取系统ID
            long newID = uid.getNewID(dbm, "financerefid", size);

            for (int i = 0; i < voList.size(); i++) {

                ProjectCostVO vo = (ProjectCostVO) voList.get(i);

                StringBuffer sb = new StringBuffer();

                /**
                 * 因此科目存在预算，所以由未选中标志变成选中标志
                 */
                if (vo.isUsed == 5) {
                    if (acccountNotDeleteRef.contains(String.valueOf(vo.financeTypeId))) {
                        vo.isUsed = 2;
                    }
                }

                //新增
                sb.append("insert into " + strRefTabName + "(financerefid,financetypeid," + strProjectKey + ",")
                        .append("paraid,modifydate,modifyperson,isused) values(")
                        .append("'").append(newID - size + i + 1).append("'")
                        .append(",'").append(vo.financeTypeId).append("'")
                        .append(",'").append(vo.projectId).append("',")
                        .append("'").append(sqlText(paraid)).append("',")
                                //数据库日期处理
                        .append(DateUtil.convertDate(modifyDate)).
                        append(",'").append(sqlText(vo.modifyPerson)).
                        append("','")
                        .append(vo.isUsed == 0 ? 1 : vo.isUsed)

                        .append("')");
                sqlBatch.add(sb.toString());
            }
        } catch (Exception ex3) {
            throw ex3;
        }
        return 0;
    }


    /**
     * 获取批处理SQL
     *
     * @return
     */
    public List getSqlBatch() {
        return sqlBatch;
    }

    /**
     * 获取项目总费用
     *
     * @param paraid
     * @param fiscalyear
     * @param volEditFlag
     * @param strProjectId
     * @param fiscalPeriod
     * @param strTabName
     * @return
     */
    public ProjectCostVO getTotalCostList(String paraid, int fiscalyear, int volEditFlag, long strProjectId, int fiscalPeriod, int fiscalNumber, String strTabName, String strProjectKey, String strProjectVer) throws Exception {

        String volName = "";
        String hisTabend = "";
        String versionStr = "";

        switch (volEditFlag) {
            case 1:
                volName = "userdefine1";
                break;
            case 2:
                volName = "userdefine2";
                break;
            case 3:
                volName = "userdefine3";
                break;
            case 4:
                volName = "userdefine4";
                break;
            case 5:
                volName = "userdefine5";
                break;
            case 6:
                volName = "userdefine6";
                break;
            case 7:
                volName = "userdefine7";

                break;
            case 8:
                volName = "userdefine8";
                break;
            case 9:
                volName = "userdefine9";
                break;
            case 10:
                volName = "userdefine10";
                break;
            case 11:
                volName = "planbudget";
                hisTabend = "_his";
                versionStr = versionStr + " and projectVer=(select min(projectVer) from "
                        + strTabName + "_his where paraid='" + sqlText(paraid) + "' and  " + strProjectKey + "=" + strProjectId + ")";
                break;
            case 12:
                volName = "planbudget";
                hisTabend = "_his";
                versionStr = versionStr + " and projectVer=(select max(projectVer) from " + strTabName + "_his his" +
                        " where paraid='" + sqlText(paraid) + "' and  " + strProjectKey + "=" + strProjectId;
                versionStr = versionStr + " and his.projectVer<(select max(projectVer) from " + strTabName + "_his where paraid='" + sqlText(paraid) + "' and  "
                        + strProjectKey + "=" + strProjectId + "))";
                break;
            case 13:
                volName = "planbudget";
                hisTabend = "_his";
                versionStr = versionStr + " and projectVer=(select max(projectVer) from "
                        + strTabName + "_his where paraid='" + sqlText(paraid) + "' and  " + strProjectKey + "=" + strProjectId + ")";
                break;
            case 14:
                volName = "planbudget";
                break;
            case 15:
                volName = "actualbudget";
                break;
            default:
                volName = "planbudget";
                break;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("select " + strProjectKey + ",sum(").append(volName).
                append(") planBudget,fiscalyear,fiscalnumber").
                append(" from " + strTabName + hisTabend).append(" where paraid='").append(sqlText(paraid)).
                append("' and ").append(strProjectKey).append("='").
                        append(strProjectId).append("' " + versionStr + " group by ").
                append(strProjectKey).append(",fiscalyear,fiscalnumber");


        ProjectCostVO vo = new ProjectCostVO();
        vo.postFinanceValue = new double[
                fiscalPeriod];
        vo.fiscalyear = fiscalyear;
        vo.projectId = strProjectId;


        /**
         * 当年预算按期间号下标存放，因此长度加一
         */
        vo.financeNumberValue = new double[fiscalNumber + 1];

        try {
            Vector vec = dbm.executeQueryVector3(sb.toString());
            for (int i = 0; i < vec.size(); i++) {
                Hashtable ht = (Hashtable) vec.get(i);
                int fiscalyearCount = Integer.parseInt((String) ht.get("FISCALYEAR"));
                int fiscalNumberCount = Integer.parseInt((String) ht.get("FISCALNUMBER"));
                double aa = 0;
                if (!ht.get("PLANBUDGET").equals("")) {
                    aa = Double.parseDouble((String) ht.get("PLANBUDGET"));
                }
                vo.totalFinanceValue += aa;

                /**
                 * 当前预算
                 */
                if (vo.fiscalyear == fiscalyearCount) {
                    vo.financeNumberValue[fiscalNumberCount] = aa;
                }

                /**
                 * 预算年度
                 */
                for (int j = 0; j < fiscalPeriod; j++) {

                    if (fiscalyearCount == fiscalyear + j + 1) {
                        vo.postFinanceValue[j] = vo.postFinanceValue[j] + aa;
                    }
                }

                /**
                 * 计算后年合计
                 */
                if (fiscalyearCount > fiscalyear) {
                    vo.postTotalFinValue += aa;
                }
                /**
                 * 当年合计
                 */
                if (fiscalyearCount == fiscalyear) {
                    vo.totalCurrentFinValue += aa;
                }
                /**
                 * 计算年度前合计
                 */
                if (fiscalyearCount < fiscalyear) {
                    vo.previousTotalFinValue += aa;
                }

            }
        } catch (Exception ex) {
            throw (ex);
        }
        return vo;
    }

    /**
     * 获取未被删除科目
     *
     * @param paraid
     * @param projectid
     * @param tabname
     * @param strProjectKey
     * @return
     * @throws Exception
     */
    public List getAccountNotDelete(String paraid, long projectid,
                                    String tabname, String strProjectKey) throws Exception {
        StringBuffer sb = new StringBuffer();
        List bList = new ArrayList();

        sb.append("select a.financetypeid,(sum(planbudget)+sum(actualbudget)+sum(userdefine1)+sum(userdefine2)+sum(userdefine3) ")
                .append(" +sum(userdefine4)+sum(userdefine5)+sum(userdefine6)+sum(userdefine7)+sum(userdefine8)+sum(userdefine9)+sum(userdefine10)) as budget from ")
                .append(tabname).append(" a,cfg_financeaccountpara b where a.financetypeid=b.financetypeid and ")
                .append(strProjectKey + "='").append(projectid).append("' ")
                .append(" and labor!=1")
                .append(" and a.paraid='"+sqlText(paraid)+"' group by a.financetypeid");

        Hashtable ht = null;
        try {
            Vector vec = dbm.executeQueryVector3(sb.toString());
            for (int i = 0; i < vec.size(); i++) {
                ht = (Hashtable) vec.get(i);
                if (!((String) ht.get("BUDGET")).equals("")) {
                    if (Double.parseDouble((String) ht.get("BUDGET")) > 0) {
                        bList.add(ht.get("FINANCETYPEID"));
                    }
                }
            }

        } catch (Exception ex) {
            throw ex;
        }
        return bList;
    }

    /**
     * Returns one ProjectCostVO per project whose sequence key starts with the given project's
     * key, ordered by key. Slots: 0 basebudget, 1 planbudget, 2 actualbudget, 3 firstbudget, 4
     * previousbudget. yearControl 1 limits everything to the fiscal year. rollup 1 adds the
     * descendants' figures.
     */
    public List getProjectStatisticCost(long projectId, int year, int yearControl, int rollup) throws Exception {
        List plainlist = new ArrayList();
        StringBuffer buf = new StringBuffer();
        String prjSeq = "";
        buf.append("select SEQUENCEKEY from pj_baseinfo where projectid = " + projectId);
        try {
            Vector v = dbm.executeQueryVector3(buf.toString());
            // If several rows come back, the last one wins. With no row, prjSeq stays empty and
            // the prefix filters below match every key.
            for (int i = 0; i < v.size(); i++) {
                final Hashtable ht = (Hashtable) v.get(i);
                prjSeq = (String) ht.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        String yearFilter = "";
        String hisYearFilter = "";
        if (yearControl == 1) {
            // The year is compared as a quoted string against fiscalyear.
            yearFilter = " and A.fiscalyear = '" + year + "'";
            hisYearFilter = " and his_a.fiscalyear = '" + year + "'";
        }
        buf = new StringBuffer();
        buf.append("select projectid, projectname, type, sequencekey, departmentid").append(" from pj_baseinfo")
                .append(" where sequencekey like '" + prjSeq + "%'").append(" order by sequencekey");
        StringBuffer bufp_showpone = new StringBuffer();
        // One row per project. basebudget sums the history at the project's highest projectVer and
        // firstbudget at its lowest. previousbudget uses the highest version below the highest, so
        // a project with a single version has no previousbudget sum.
        bufp_showpone.append("select A.projectid,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey").append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null").append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = A.projectid").append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.projectid, B.type, B.sequencekey");
        // Same figures per task, joined to its project through tk_baseinfo. The history versions
        // are still chosen per project, not per task.
        StringBuffer bufp_showptwo = new StringBuffer();
        bufp_showptwo.append("select A.taskid,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null").append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and C.taskid = A.taskid").append(" and B.projectid = C.projectid")
                .append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
        try {
            Vector v_p = dbm.executeQueryVector3(buf.toString());
            Vector v_sp = dbm.executeQueryVector3(bufp_showpone.toString());
            Vector v_st = dbm.executeQueryVector3(bufp_showptwo.toString());
            for (int i = 0; i < v_p.size(); i++) {
                ProjectCostVO pvo = new ProjectCostVO();
                final Hashtable ht = (Hashtable) v_p.get(i);
                // A missing or non-numeric id or type throws, and the whole list is lost.
                pvo.projectId = Long.parseLong((String) ht.get("PROJECTID"));
                pvo.sequenceKey = (String) ht.get("SEQUENCEKEY");
                pvo.projectName = (String) ht.get("PROJECTNAME");
                pvo.departmentId = (String) ht.get("DEPARTMENTID");
                pvo.type = Integer.parseInt((String) ht.get("TYPE"));
                pvo.financeNumberValue = new double[5];
                for (int j = 0; j < 5; j++) {
                    pvo.financeNumberValue[j] = 0.00;
                }
                // Only type "1" projects take their own figures. Other types start at zero and
                // gain values only through rollup.
                if (((String) ht.get("TYPE")).equals("1")) {
                    for (int j = 0; j < v_sp.size(); j++){
                        final Hashtable hashTable = (Hashtable) v_sp.get(j);
                        // The first row for the project is used. Rows are grouped per project, so
                        // at most one is expected.
                        if (Long.parseLong((String) hashTable.get("PROJECTID")) == pvo.projectId) {
                            // An empty string marks an absent sum, and that slot keeps 0.
                            if (!((String) hashTable.get("BASEBUDGET")).equals("")) {
                                pvo.financeNumberValue[0] = Double.parseDouble((String) hashTable.get("BASEBUDGET"));
                            }
                            if (!((String) hashTable.get("PLANBUDGET")).equals("")) {
                                pvo.financeNumberValue[1] = Double.parseDouble((String) hashTable.get("PLANBUDGET"));
                            }
                            if (!((String) hashTable.get("ACTUALBUDGET")).equals("")) {
                                pvo.financeNumberValue[2] = Double.parseDouble((String) hashTable.get("ACTUALBUDGET"));
                            }
                            if (!((String) hashTable.get("FIRSTBUDGET")).equals("")) {
                                pvo.financeNumberValue[3] = Double.parseDouble((String) hashTable.get("FIRSTBUDGET"));
                            }
                            if (!((String) hashTable.get("PREVIOUSBUDGET")).equals("")) {
                                pvo.financeNumberValue[4] = Double.parseDouble((String) hashTable.get("PREVIOUSBUDGET"));
                            }
                            break;
                        }
                    }
                }
                if (rollup == 1) {
                    sum(pvo, v_sp, v_st);
                }
                plainlist.add(pvo);
            }
            return plainlist;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Money view over the same project subtree and the same queries as the cost view. Every
     * project is always rolled up through sumMoney, with departments taken into account.
     */
    public List getProjectStatisticMoney(long projectId, int year, int yearControl) throws Exception {
        List plainlist = new ArrayList();
        StringBuffer raw = new StringBuffer();
        String prjSeq = "";
        String departmentId = "";
        raw.append("select SEQUENCEKEY, DEPARTMENTID from pj_baseinfo where projectid = " + projectId);
        try {
            Vector v = dbm.executeQueryVector3(raw.toString());
            for (int i = 0; i < v.size(); i++) {
                final Hashtable ht = (Hashtable) v.get(i);
                // The last row wins here as well. departmentId is read, but each project's own
                // department from pj_baseinfo is what sumMoney compares.
                prjSeq = (String) ht.get("SEQUENCEKEY");
                departmentId = (String) ht.get("DEPARTMENTID");
            }
        } catch (Exception e) {
            throw e;
        }
        String yearFilter = "";
        String hisYearFilter = "";
        if (yearControl == 1) {
            yearFilter = " and A.fiscalyear = '" + year + "'";
            hisYearFilter = " and his_a.fiscalyear = '" + year + "'";
        }
        raw = new StringBuffer();
        raw.append("select projectid, projectname, type, sequencekey, departmentid").append(" from pj_baseinfo")
                .append(" where sequencekey like '" + prjSeq + "%'").append(" order by sequencekey");
        StringBuffer bufp_showpone = new StringBuffer();
        bufp_showpone.append("select A.projectid,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey, B.departmentID")
                .append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null")
                .append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = A.projectid")
                .append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.projectid, B.type, B.sequencekey, B.departmentID");
        StringBuffer bufp_showptwo = new StringBuffer();
        bufp_showptwo.append("select A.taskid,").append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter).append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.sequencekey, B.departmentID")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null")
                .append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.taskid, C.projectid, B.type, B.sequencekey, B.departmentID");
        try {
            Vector v_p = dbm.executeQueryVector3(raw.toString());
            Vector v_sp = dbm.executeQueryVector3(bufp_showpone.toString());
            Vector v_st = dbm.executeQueryVector3(bufp_showptwo.toString());
            for (int i = 0; i < v_p.size(); i++) {
                ProjectCostVO pvo = new ProjectCostVO();
                final Hashtable ht = (Hashtable) v_p.get(i);
                pvo.projectId = Long.parseLong((String) ht.get("PROJECTID"));
                pvo.sequenceKey = (String) ht.get("SEQUENCEKEY");
                pvo.projectName = (String) ht.get("PROJECTNAME");
                pvo.departmentId = (String) ht.get("DEPARTMENTID");
                pvo.type = Integer.parseInt((String) ht.get("TYPE"));
                pvo.financeNumberValue = new double[5];
                for (int j = 0; j < 5; j++) {
                    pvo.financeNumberValue[j] = 0.00;
                }
                // Here a type-1 project's own base budget goes into slots 4 and 3, while any other
                // type puts it into slot 0. sumMoney then adds to slot 3, so slot 4 keeps the
                // project's own figure.
                if (((String) ht.get("TYPE")).equals("1")) {
                    for (int j = 0; j < v_sp.size(); j++) {
                        final Hashtable hashTable = (Hashtable) v_sp.get(j);
                        if (Long.parseLong((String) hashTable.get("PROJECTID")) == pvo.projectId) {
                            if (!((String) hashTable.get("BASEBUDGET")).equals("")) {
                                pvo.financeNumberValue[4] = Double.parseDouble((String) hashTable.get("BASEBUDGET"));
                                pvo.financeNumberValue[3] = pvo.financeNumberValue[4];
                            }
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < v_sp.size(); j++) {
                        final Hashtable hashTable = (Hashtable) v_sp.get(j);
                        if (Long.parseLong((String) hashTable.get("PROJECTID")) == pvo.projectId) {
                            if (!((String) hashTable.get("BASEBUDGET")).equals("")) {
                                pvo.financeNumberValue[0] = Double.parseDouble((String) hashTable.get("BASEBUDGET"));
                            }
                            break;
                        }
                    }
                }
                sumMoney(pvo, v_sp, v_st, prjSeq, v_p);
                // Slot 2 is overwritten after sumMoney, so nothing sumMoney might put there
                // survives. Example: slot 0 = 100 and slot 1 = 30 give slot 2 = 70.
                pvo.financeNumberValue[2] = pvo.financeNumberValue[0] - pvo.financeNumberValue[1];
                plainlist.add(pvo);
            }
            return plainlist;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Rollup for the cost view. It adds all five figures of every other type-1 project whose key
     * starts with this project's key, at any depth. It also adds every task row under such keys,
     * including this project's own tasks. Example: own plan 100, child "A1B" plan 40 and a task of
     * "A1" plan 10 give slot 1 = 150.
     */
    private void sum(ProjectCostVO pvo, Vector pvp, Vector p) {
        for (int j = 0; j < pvp.size(); j++) {
            final Hashtable htp = (Hashtable) pvp.get(j);
            // Type-0 descendants are skipped, but type-1 projects below them still match the
            // prefix and are added.
            if (Long.parseLong((String) htp.get("PROJECTID")) != pvo.projectId && !((String) htp.get("TYPE")).equals("0")
                    && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey)){
                if (!((String) htp.get("BASEBUDGET")).equals("")) {
                    pvo.financeNumberValue[0] = pvo.financeNumberValue[0] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                }
                if (!((String) htp.get("PLANBUDGET")).equals("")) {
                    pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("PLANBUDGET"));
                }
                if (!((String) htp.get("ACTUALBUDGET")).equals("")) {
                    pvo.financeNumberValue[2] = pvo.financeNumberValue[2] + Double.parseDouble((String) htp.get("ACTUALBUDGET"));
                }
                if (!((String) htp.get("FIRSTBUDGET")).equals("")) {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("FIRSTBUDGET"));
                }
                if (!((String) htp.get("PREVIOUSBUDGET")).equals("")) {
                    pvo.financeNumberValue[4] = pvo.financeNumberValue[4] + Double.parseDouble((String) htp.get("PREVIOUSBUDGET"));
                }
            }
        }
        for (int j = 0; j < p.size(); j++){
            final Hashtable htp = (Hashtable) p.get(j);
            if (!((String) htp.get("TYPE")).equals("0") && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey)){
                if (!((String) htp.get("BASEBUDGET")).equals("")) {
                    pvo.financeNumberValue[0] = pvo.financeNumberValue[0] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                }
                if (!((String) htp.get("PLANBUDGET")).equals("")) {
                    pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("PLANBUDGET"));
                }
                if (!((String) htp.get("ACTUALBUDGET")).equals("")) {
                    pvo.financeNumberValue[2] = pvo.financeNumberValue[2] + Double.parseDouble((String) htp.get("ACTUALBUDGET"));
                }
                if (!((String) htp.get("FIRSTBUDGET")).equals("")) {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("FIRSTBUDGET"));
                }
                if (!((String) htp.get("PREVIOUSBUDGET")).equals("")) {
                    pvo.financeNumberValue[4] = pvo.financeNumberValue[4] + Double.parseDouble((String) htp.get("PREVIOUSBUDGET"));
                }
            }
        }
    }

    private boolean relateP(String seq, Vector p, String psq, String prj) {
        boolean isR = false;
        for (int i = 0; i < p.size(); i++) {
            final Hashtable hth = (Hashtable) p.get(i);
            String str = (String) hth.get("SEQUENCEKEY");
            // True when another type-0 project, neither the current one (psq) nor the root (prj)
            // nor seq itself, has a key that is a prefix of seq. Example: root "R", current "R1",
            // row "R1A2" and type-0 project "R1A" give true.
            if (!str.equals(psq) && !str.equals(prj) && !str.equals(seq) && seq.startsWith(str) && ((String) hth.get("TYPE")).equals("0")) {
                isR = true;
                break;
            }
        }
        return isR;
    }

    /**
     * Uses only BASEBUDGET. Slot 3 gathers the base budget of every type-1 descendant, in any
     * department. Slot 1 gathers only same-department rows that relateP does not place under
     * another type-0 project. Rows with an empty BASEBUDGET are skipped entirely.
     */
    private void sumMoney(ProjectCostVO pvo, Vector pvp, Vector p, String prj, Vector v) {
        for (int j = 0; j < pvp.size(); j++) {
            final Hashtable htp = (Hashtable) pvp.get(j);
            if (Long.parseLong((String) htp.get("PROJECTID")) != pvo.projectId
                    && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey)
                    && !((String) htp.get("BASEBUDGET")).equals("")) {
                // A same-department type-1 descendant always adds to slot 3. It adds to slot 1
                // only when the current project is type 0.
                if (((String) htp.get("DEPARTMENTID")).equals(pvo.departmentId)) {
                    if (((String) htp.get("TYPE")).equals("1")) {
                        pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        if (pvo.type == 0 && !relateP((String) htp.get("SEQUENCEKEY"), v, pvo.sequenceKey, prj)) {
                            pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        }
                    } else {
                        // A same-department descendant of another type adds to slot 1 whatever the
                        // current project's type.
                        if (!relateP((String) htp.get("SEQUENCEKEY"), v, pvo.sequenceKey, prj)) {
                            pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        }
                    }
                } else {
                    // From another department, only type-1 descendants count, and only toward slot
                    // 3.
                    if (((String) htp.get("TYPE")).equals("1")) {
                        pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                    }
                }
            }
        }
        // Task rows carry no id exclusion, so the current project's own tasks are counted too.
        // TYPE here is the owning project's type.
        for (int j = 0; j < p.size(); j++) {
            final Hashtable htp = (Hashtable) p.get(j);
            if (!((String) htp.get("TYPE")).equals("0") && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey) && !((String) htp.get("BASEBUDGET")).equals("")) {
                if (((String) htp.get("DEPARTMENTID")).equals(pvo.departmentId)) {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                    // For a same-department task row, slot 1 grows only when the current project
                    // is type 0. Slot 3 grows either way.
                    if (pvo.type == 0) {
                        if (!relateP((String) htp.get("SEQUENCEKEY"), v, pvo.sequenceKey, prj)) {
                            pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        }
                    }
                } else {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                }
            }
        }
    }

  /**
   * 计算一个项目的资源列表理论成本或者实际成本的合计
   * @param pcvo ProjectCostVO
   * @param vResrRela 资源关系的列表
   * @param vResrPartner 临工列表
   * @param orderCol 实际成本列orderCol，或者理论成本列orderCol
   * @param vBaseTime 基准月份
   * @param plusRate 内部价，外部价的比例
   * @param fstYear 超过的年数上限
   * @param lastYear 基准年度
   * @param orderID 传给relateP的键
   * @param vSubProject 父子关系
   */
  private void sumResource(ProjectCostVO pcvo, Vector vResrRela,
      Vector vResrPartner, String orderCol, Vector vBaseTime, int plusRate,
      int fstYear, int lastYear, String orderID, Vector vSubProject)
  {
    //遍历资源预算
    for(int iValue = 0; iValue < vResrRela.size(); iValue++)
    {
      // Every row must carry PROJECTID, SEQUENCEKEY, TYPE and the orderCol key as strings. A
      // missing key throws NullPointerException, and a non-numeric ID throws
      // NumberFormatException.
      Hashtable hashValue = (Hashtable)vResrRela.get(iValue);
      //不计算本项目
      if(Long.parseLong((String)hashValue.get("PROJECTID"))==pcvo.projectId)
        continue;
      String sequenceKey = (String)hashValue.get("SEQUENCEKEY");
      // A prefix match on sequenceKey selects the given project and every project whose key
      // extends it. Rows with an empty cost string are skipped before any parsing.
      if(sequenceKey.startsWith(pcvo.sequenceKey)
          && !((String)hashValue.get(orderCol)).equals(""))
      {
        // 筛选出子项目的统计值
        if(relateP((String)hashValue.get("SEQUENCEKEY"), vSubProject,
                pcvo.sequenceKey, orderID) == true)
        {
          // Rows flagged by relateP are dropped, so their cost is not added here.
          continue;
        }
        // A negative indexBase other than -2 matches neither branch, and the cost is discarded.
        int indexBase = getFiscalIndex(vBaseTime, hashValue);
        
        double cost = Double.parseDouble((String)hashValue.get(orderCol));
        int fyFlag = 0;
        //如果是内部资源
        if(((String)hashValue.get("TYPE")).equals("1"))
        {
          // 内部资源
          // 理论成本列orderCol(Int/Ext)
          // 理论成本列orderCol
          // 实际成本列orderCol(Int/Ext)
          // 实际成本列orderCol
          if(indexBase >= 0)
          {
            // Each fiscal period owns five consecutive slots in financeNumberValue, so the array
            // must hold at least five times the period count. Internal resources add the cost to
            // slots 1 and 3 of their period. Period index 2 gives ord 10 and touches entries 11
            // and 13.
            int ord = indexBase * 5;
            pcvo.financeNumberValue[ord + 3] += cost;
            pcvo.financeNumberValue[ord + 1] += cost;
            // postFinanceValue slots 0 to 4 hold the totals for periods inside the base range,
            // using the same offsets as inside each period. Later years start at slot 5.
            pcvo.postFinanceValue[1] += cost;
            pcvo.postFinanceValue[3] += cost;
          }
          else if(indexBase == -2)
          {
            // ft is the row's fiscal year minus lastYear. Only rows from one to fstYear years
            // later are kept, each year in its own block of five. For example, ft 2 writes entries
            // 11 and 13, so postFinanceValue needs at least fstYear * 5 + 5 entries. Rows with
            // indexBase -1, or later than fstYear, are not counted.
            int ft = Integer.parseInt((String)hashValue.get(
                "fiscalyear".toUpperCase())) - lastYear;
            if(ft > 0 && ft <= fstYear)
            {
              int tt = ft * 5;
              pcvo.postFinanceValue[tt + 1] += cost;
              pcvo.postFinanceValue[tt + 3] += cost;
            }
          }
        }
        else
        {
          // 外部资源
          // 理论成本列orderCol(Ext)
          // 理论成本列orderCol
          // 实际成本列orderCol(Ext)
          // 实际成本列orderCol
          if(indexBase >= 0)
          {
            int ord = indexBase * 5;
            // External resources feed only slot 1 of the block, so in this method slot 3 receives
            // only internal and partner costs.
            pcvo.financeNumberValue[ord + 1] += cost;
            pcvo.postFinanceValue[1] += cost;
          }
          else if(indexBase == -2)
          {
            int ft = Integer.parseInt((String)hashValue.get(
                "fiscalyear".toUpperCase())) - lastYear;
            if(ft > 0 && ft <= fstYear)
            {
              pcvo.postFinanceValue[ft * 5 + 1] += cost;
            }
          }
        }
      }
    }
    //遍历临工预算
    for(int iValue = 0; iValue < vResrPartner.size(); iValue++)
    {
      Hashtable hashValue = (Hashtable)vResrPartner.get(iValue);
      // Partner rows with TYPE "0" are skipped, and every other TYPE is booked like an internal
      // resource. Unlike the resource loop, rows of the project itself are not excluded here.
      if(((String)hashValue.get("TYPE")).equals("0"))
      {
        continue;
      }
      String sequenceKey = (String)hashValue.get("SEQUENCEKEY");

      // relateP runs before the empty-cost check, so it is called even for rows whose cost is
      // blank.
      if(sequenceKey.startsWith(pcvo.sequenceKey)
          && relateP((String)hashValue.get("SEQUENCEKEY"), vSubProject,
              pcvo.sequenceKey, orderID) == false
          && !((String)hashValue.get(orderCol)).equals(""))
      {
        int indexBase = getFiscalIndex(vBaseTime, hashValue);
        //理论成本列orderCol(Int/Ext)
        //理论成本列orderCol
        //实际成本列orderCol(Int/Ext)
        //实际成本列orderCol
        
        double cost = Double.parseDouble((String)hashValue.get(orderCol));
        int fyFlag = 0;
        if(indexBase >= 0)
        {
          // fyFlag is 0, so ord and the post-year offsets match those used for internal resources.
          int ord = indexBase * 5 + fyFlag;
          pcvo.financeNumberValue[ord + 3] += cost;
          pcvo.financeNumberValue[ord + 1] += cost;
          pcvo.postFinanceValue[1] += cost;
          pcvo.postFinanceValue[3] += cost;
        }
        else if(indexBase == -2)
        {
          int ft = Integer.parseInt((String)hashValue.get(
              "fiscalyear".toUpperCase())) - lastYear;
          if(ft > 0 && ft <= fstYear)
          {
            pcvo.postFinanceValue[ft * 5 + 1 + fyFlag] += cost;
            pcvo.postFinanceValue[ft * 5 + 3 + fyFlag] += cost;
          }
        }
        
      }
    }
  }

  /**
   * 统计一个项目中的 Head 花费
   * 
   * @param pcvo
   *          ProjectCostVO
   * @param vBaseTime
   *          基准月份
   * @param vHead
   *          Head列表
   * @param vExpAppRela
   *          费用申请 关系
   * @param orderCol
   *          Head名称
   * @param fstYear
   *          超过的月数
   * @param lastYear
   *          基准年度
   */
  private void sumHead(ProjectCostVO pcvo, Vector vBaseTime, Vector vHead,
      Vector vExpAppRela, String orderCol, int fstYear, int lastYear)
  {
    for(int iValue = 0; iValue < vHead.size(); iValue++)
    {
      Hashtable hashValue = (Hashtable)vHead.get(iValue);
      // 不计算本项目
      if(Long.parseLong((String)hashValue.get("PROJECTID"))==pcvo.projectId)
        continue;
      // head_exptypeid不为0	
      if(!((String)hashValue.get("TYPE")).equals("0"))
      {
        String sequenceKey = (String)hashValue.get("SEQUENCEKEY");
        if(sequenceKey.startsWith(pcvo.sequenceKey)
            && !((String)hashValue.get(orderCol)).equals(""))
        {
          int indexBase = getFiscalIndex(vBaseTime, hashValue);
          double cost = Double.parseDouble((String)hashValue.get(orderCol));
          if(indexBase >= 0)
          {
            // Head rows use a single slot per period, so here financeNumberValue is indexed
            // directly by period rather than in blocks of five.
            pcvo.financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -2)
          {
            int ft = Integer.parseInt((String)hashValue.get(
                "fiscalyear".toUpperCase())) - lastYear;
            if(ft > 0 && ft <= fstYear)
            {
              // Post years are packed here without gaps: ft 1 goes to slot 0 and ft 3 to slot 2,
              // so postFinanceValue needs at least fstYear entries.
              pcvo.postFinanceValue[ft - 1] += cost;
            }
          }
        }
      }
    }
    // Expense-application rows skip only TYPE "0". Rows belonging to the project itself are
    // counted here, unlike in the Head loop.
    for(int iValue = 0; iValue < vExpAppRela.size(); iValue++)
    {
      Hashtable hashValue = (Hashtable)vExpAppRela.get(iValue);
      if(((String)hashValue.get("TYPE")).equals("0"))
      {
        continue;
      }
      String sequenceKey = (String)hashValue.get("SEQUENCEKEY");

      if(sequenceKey.startsWith(pcvo.sequenceKey)
          && !((String)hashValue.get(orderCol)).equals(""))
      {
        int indexBase = getFiscalIndex(vBaseTime, hashValue);
        double cost = Double.parseDouble((String)hashValue.get(orderCol));
        if(indexBase >= 0)
        {
          pcvo.financeNumberValue[indexBase] += cost;
        }
        else if(indexBase == -2)
        {
          int ft = Integer.parseInt((String)hashValue.get(
              "fiscalyear".toUpperCase())) - lastYear;
          if(ft > 0 && ft <= fstYear)
          {
            pcvo.postFinanceValue[ft - 1] += cost;
          }
        }
      }
    }
  }

  /**     
  * 
  * <p>描述 :获得项目统计的开销图</p>
  * @param projectId
  * @param fiscalYear
  * @param fyCount
  * @param iType 0 普通工程,1 战略大项目
  * @return
  * @throws Exception
  */
  public List getProjectStatisticCostGraph(long projectId,
      int fiscalYear, int fyCount, int iType)throws Exception
          {
    List lstPCVOs = new ArrayList();
    StringBuffer strSQL = new StringBuffer();
    // 获得项目的sequenceKey的语句
    strSQL.append("select SEQUENCEKEY ").append(
        "from pj_baseinfo ").append("where projectid = "+projectId);
    // With several matching rows the last one wins, and with none sequenceKey stays empty. The
    // value is then spliced into the LIKE patterns of the child-project and task queries.
    String sequenceKey = "";
    try
    {
      Vector vSequenceKeys = dbm.executeQueryVector3(strSQL.toString());
      for(int iValue = 0; iValue < vSequenceKeys.size(); iValue++)
      {
        Hashtable hashValue = (Hashtable)vSequenceKeys.get(iValue);
        sequenceKey = (String)hashValue.get("SEQUENCEKEY");
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    // Rows are grouped per project, fiscal year, period and type. basebudget comes from the
    // highest projectVer in the history table and firstbudget from the lowest. previousbudget
    // comes from the highest version below the latest, which yields no value when only one version
    // exists.
    strSQL = new StringBuffer();
    // 获得预算列表的基本量的语句
    strSQL.append("select A.fiscalyear, A.fiscalnumber,")
    // 基准预算一编号最大的数值
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
    //预算
      .append("sum(A.planbudget) planbudget, ")
    //实际
      .append("sum(A.actualbudget) actualbudget,")
      //初次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
      //每次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
      .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
      // 类型(人员，非人员)
      .append("B.type").append(
      " from pj_financebudget  A, pj_baseinfo  B")
    // identify projects
      .append(" where A.projectid is not null")
    // project Id
      .append(" and A.projectid = " + projectId)
    // condition of cost
      .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
    // identify the A
      .append(" and B.projectid = A.projectid").append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");

    // 获得会计期间的语句
    StringBuffer sFiscal_Query = new StringBuffer();
    // Only periods of the requested fiscalYear are loaded, ordered by fiscalnumber. That order
    // fixes the array index of each period in the result.
    sFiscal_Query.append("select fiscalyear, fiscalnumber, fiscalname")
        .append(" from cfg_fiscalyearpara").append(" where delflag <> 1").append(" and fiscalyear = " + fiscalYear).append(
            " order by fiscalyear, fiscalnumber");

    // 获得子项目预算统计的语句
    StringBuffer sBaseBudget_Query = new StringBuffer();
    // 获得预算列表的基本量的语句
    sBaseBudget_Query.append("select A.fiscalyear, A.fiscalnumber, ")
    // 基准预算一编号最大的数值
      	 .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
         .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
    //预算
      .append("sum(A.planbudget) planbudget, ")
      //实际
      .append("sum(A.actualbudget) actualbudget,")
      //初次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
      //每次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
      .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
      // 类型(人员，非人员)
      .append("B.type").append(
      " from pj_financebudget  A, pj_baseinfo  B ")
    // identify projects
      .append(" where A.projectid is not null")
    // identify the B
      .append(" and B.projectid = A.projectid")
    // condition of cost
      .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
    // sequenceKey Record
      .append(" and B.sequencekey like '" + sequenceKey + "%'")
    // current project does not have records
      .append(" and B.projectid <> " + projectId).append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");

    // 获得Task(baseinfo)上的统计结果的语句
    StringBuffer sTask_Query = new StringBuffer();
    // Task rows reach their project through tk_baseinfo and are matched by sequenceKey prefix
    // without excluding projectId, so tasks of the project itself are included. Their history
    // versions are still chosen per project, not per task.
    sTask_Query.append("select A.fiscalyear, A.fiscalnumber,")
    // 基准预算一编号最大的数值
      	  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
          .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
    //预算
      .append("sum(A.planbudget) planbudget, ")
      //实际
      .append("sum(A.actualbudget) actualbudget,")
      //初次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
      //每次预算
      .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
      .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
      .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
      // 类型(人员，非人员)
      .append("B.type").append(
      " from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
    // identify taskid
      .append(" where A.taskid is not null")
    // identify the B and C
      .append(" and C.taskid = A.taskid")
    // condition of cost
      .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
    // identify the B and C
      .append(" and B.projectid = C.projectid")
    // sequenceKey Record
      .append(" and B.sequencekey like '" + sequenceKey + "%'")
      .append(" group by A.projectid,A.taskid,A.fiscalyear, A.fiscalnumber, B.type");

    // The child-project and task queries always run, but their rows are added only when iType is
    // 1.
    try
    {
      // 基准预算一编号最大的数值
      Vector vBaseBudget_Result = dbm.executeQueryVector3(strSQL.
          toString());
      // 子项目的在pj_baseinfo的统计结果
      Vector vProject_Result = dbm.executeQueryVector3(sBaseBudget_Query.toString());
      // Task在 pj_baseinfo的统计结果(字表埋め込みの統計）
      Vector vTask_Result = dbm.executeQueryVector3(sTask_Query.toString());
      // costBaseTime 的基准月份
      Vector vfiscalNumber_Result = dbm.executeQueryVector3(sFiscal_Query.
          toString());
      // 基准月份序列
      int lFiscalNumberQuantity = vfiscalNumber_Result.size();
      //维护5个数据  0 基准预算，1 预算，2 实际，3 第一次预算，4 上次预算
      ProjectCostVO[] pcvoTemp = new ProjectCostVO[5];
      // All five value objects share the same period names and start at zero, so index i means the
      // same period in each series.
      for(int i = 0; i < pcvoTemp.length; i++)
      {
        pcvoTemp[i] = new ProjectCostVO();
        pcvoTemp[i].projectId = projectId;
        pcvoTemp[i].sequenceKey = sequenceKey;
        pcvoTemp[i].fiscalname = new String[lFiscalNumberQuantity];
        pcvoTemp[i].financeNumberValue = new double[lFiscalNumberQuantity];
        for(int iFiscal = 0; iFiscal < lFiscalNumberQuantity; iFiscal++)
        {
          pcvoTemp[i].fiscalname[iFiscal] = (String)( (Hashtable)vfiscalNumber_Result.
              get(iFiscal)).get("fiscalname".toUpperCase());
          pcvoTemp[i].financeNumberValue[iFiscal] = 0;
        }
      }
      // 基准预算一编号最大的值 (baseinfo)
      for(int iValue = 0; iValue < vBaseBudget_Result.size(); iValue++)
      {
        Hashtable hashValue = (Hashtable)vBaseBudget_Result.get(iValue);
        // Only rows with TYPE "1" are summed, and the same filter applies to child-project and
        // task rows.
        if(!((String)hashValue.get("TYPE")).equals("1"))
        {
          continue;
        }
        double cost = 0;
        // indexBase -1 adds to previousTotalFinValue and -2 to postTotalFinValue, and any other
        // negative index drops the value. Each of the five columns is checked for an empty string
        // on its own, so one row can feed some series and not others.
        int indexBase = getFiscalIndex(vfiscalNumber_Result, hashValue);
        if(!((String)hashValue.get("BASEBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("BASEBUDGET"));
          if(indexBase >= 0) 
          {
            pcvoTemp[0].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[0].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[0].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("PLANBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("PLANBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[1].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[1].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[1].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("ACTUALBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("ACTUALBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[2].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[2].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[2].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("FIRSTBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("FIRSTBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[3].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[3].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[3].postTotalFinValue += cost;
          }
        }
        if(!((String)hashValue.get("PREVIOUSBUDGET")).equals(""))
        {
          cost = Double.parseDouble((String)hashValue.get("PREVIOUSBUDGET"));
          if(indexBase >= 0)
          {
            pcvoTemp[4].financeNumberValue[indexBase] += cost;
          }
          else if(indexBase == -1)
          {
            pcvoTemp[4].previousTotalFinValue += cost;
          }
          else if(indexBase == -2)
          {
            pcvoTemp[4].postTotalFinValue += cost;
          }
        }
      }
      
      //若是战略项目要计算子项目
      if(iType==1)
      {      
        // 子项目的在pj_baseinfo的统计结果
        for(int iValue = 0; iValue < vProject_Result.size(); iValue++)
        {
          Hashtable hashValue = (Hashtable)vProject_Result.get(iValue);
          // 是否是人员成本标志?
          if(!((String)hashValue.get("TYPE")).equals("1"))
          {
            continue;
          }
          double cost = 0;
          int indexBase = getFiscalIndex(vfiscalNumber_Result, hashValue);
          if(!((String)hashValue.get("BASEBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("BASEBUDGET"));
            if(indexBase >= 0) 
            {
              pcvoTemp[0].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[0].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[0].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PLANBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PLANBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[1].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[1].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[1].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("ACTUALBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("ACTUALBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[2].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[2].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[2].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("FIRSTBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("FIRSTBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[3].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[3].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[3].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PREVIOUSBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PREVIOUSBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[4].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[4].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[4].postTotalFinValue += cost;
            }
          }        
        }
        // task(baseinfo)的统计结果(字表埋め込みの統計）
        for(int iValue = 0; iValue < vTask_Result.size(); iValue++)
        {
          Hashtable hashValue = (Hashtable)vTask_Result.get(iValue);
          if(!((String)hashValue.get("TYPE")).equals("1"))
          {
            continue;
          }
          double cost = 0;
          int indexBase = getFiscalIndex(vfiscalNumber_Result, hashValue);
          if(!((String)hashValue.get("BASEBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("BASEBUDGET"));
            if(indexBase >= 0) 
            {
              pcvoTemp[0].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[0].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[0].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PLANBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PLANBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[1].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[1].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[1].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("ACTUALBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("ACTUALBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[2].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[2].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[2].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("FIRSTBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("FIRSTBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[3].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[3].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[3].postTotalFinValue += cost;
            }
          }
          if(!((String)hashValue.get("PREVIOUSBUDGET")).equals(""))
          {
            cost = Double.parseDouble((String)hashValue.get("PREVIOUSBUDGET"));
            if(indexBase >= 0)
            {
              pcvoTemp[4].financeNumberValue[indexBase] += cost;
            }
            else if(indexBase == -1)
            {
              pcvoTemp[4].previousTotalFinValue += cost;
            }
            else if(indexBase == -2)
            {
              pcvoTemp[4].postTotalFinValue += cost;
            }
          }
        }
      }//end 战略大项目

      // The list holds one element, the ProjectCostVO[] array itself, not five separate entries,
      // so callers must cast that element to the array type.
      lstPCVOs.add(pcvoTemp);

      return lstPCVOs;
    }
    catch(Exception e)
    {
      throw e;
    }
  }

    /**
     * 任务控制的图形统计数据
     *
     * @param iProjectID               父项目ID
     * @param iFiscalYear              指定会计年度
     * @param iBudgetType              指定预算类型
     * @param unitID                   取其部门的项目ID
     * @return List
     * @throws Exception
     */
    public List getProjectStatisticMoneyGraph(long iProjectID, int iFiscalYear, int iBudgetType, long unitID) throws Exception {
        List result = new ArrayList();
        //查询
        StringBuffer sql = new StringBuffer();
        // If several rows match, the last one wins. If none match, sequenceKey stays empty and the
        // later "like sequenceKey%" filters match every sequence key.
        sql.append("select SEQUENCEKEY from pj_baseinfo")
                .append(" where projectid = " + iProjectID);
        String sequenceKey = "";
        try {
            Vector vResult = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable htResult = (Hashtable) vResult.get(i);
                sequenceKey = (String) htResult.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        sql = new StringBuffer();
        // The department is taken from unitID, not from iProjectID. All three budget queries below
        // keep only projects of that department.
        sql.append("select DEPARTMENTID from pj_baseinfo")
                .append(" where projectid = " + unitID);
        String departmentID = "";
        try {
            Vector vResult = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable htResult = (Hashtable) vResult.get(i);
                departmentID = (String) htResult.get("DEPARTMENTID");
            }
        } catch (Exception e) {
            throw e;
        }

        //自身
        sql = new StringBuffer();
        // One row per period of the project itself. basebudget is the period's sum in the latest
        // history version, firstbudget in the earliest, and previousbudget in the version just
        // below the latest. Only basebudget is read below.
        sql.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget,")
                .append(" sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_financebudget  A, pj_baseinfo  B")
                .append(" where A.projectid is not null")
                .append(" and A.projectid = " + iProjectID)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
        sql.append(" and B.projectid = A.projectid")
                .append(" and B.departmentID = '" + departmentID + "'")
                .append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");
        StringBuffer sqlHead = new StringBuffer();
        // The period list must stay ordered by fiscalyear and fiscalnumber, because getFiscalIndex
        // treats its first and last rows as the bounds of the current year.
        sqlHead.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + iFiscalYear)
                .append(" order by fiscalyear, fiscalnumber");
        //下级项目
        StringBuffer sql1 = new StringBuffer();
        sql1.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget,")
                .append(" sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null");
        // The sequencekey prefix match selects every project below the parent, and the projectid
        // test drops the parent itself, so its rows are not counted twice.
        sql1.append(" and B.projectid = A.projectid")
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" and B.projectid <> " + iProjectID)
                .append(" and B.departmentID = '" + departmentID + "'")
                .append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");
        //任务
        StringBuffer sql2 = new StringBuffer();
        sql2.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget,")
                .append(" sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null")
                .append(" and C.taskid = A.taskid");
        // Task rows are matched through tk_baseinfo to their project. This covers tasks of the
        // parent and of every project below it, grouped per task and period.
        sql2.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentID = '" + departmentID + "'")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" group by C.projectid,A.taskid,A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");
        try {
            Vector vMonery = dbm.executeQueryVector3(sql.toString());
            Vector vMonerySub = dbm.executeQueryVector3(sql1.toString());
            Vector vMoneyTask = dbm.executeQueryVector3(sql2.toString());
            Vector vHead = dbm.executeQueryVector3(sqlHead.toString());
            Vector vPrj = dbm.executeQueryVector3("select sequencekey, type from pj_baseinfo where sequencekey like ?", sequenceKey + "%");
            // With no period rows, getFiscalIndex fails on vv.get(0) as soon as any budget row has
            // to be placed.
            int yearCount = vHead.size();

            // vos[0] collects the project's own budget. vos[1] collects the projects below it plus
            // the tasks. Both share the same period names.
            ProjectCostVO[] vos = new ProjectCostVO[2];
            for (int i = 0; i < vos.length; i++) {
                vos[i] = new ProjectCostVO();
                vos[i].projectId = iProjectID;
                vos[i].sequenceKey = sequenceKey;
                vos[i].fiscalname = new String[yearCount];
                vos[i].financeNumberValue = new double[yearCount];
                for (int k = 0; k < yearCount; k++) {
                    Hashtable h = (Hashtable) vHead.get(k);
                    vos[i].fiscalname[k] = (String) h.get("fiscalname".toUpperCase());
                    vos[i].financeNumberValue[k] = 0;
                }
            }

            for (int i = 0; i < vMonery.size(); i++) {
                Hashtable ht = (Hashtable) vMonery.get(i);
                String type = (String) ht.get("TYPE");
                // Only rows whose project type is "0" go into the project's own total.
                if (type.equals("0")) {
                    int m = getFiscalIndex(vHead, ht);
                    double value = 0;
                    // An empty BASEBUDGET means no history row existed for that period. It is
                    // skipped so that parseDouble never sees an empty string.
                    if (!((String) ht.get("BASEBUDGET")).equals("")) {
                        value = Double.parseDouble((String) ht.get("BASEBUDGET"));
                        // Index -3 marks a period inside the year range that is missing from the
                        // period list. Such a row matches none of these branches and is dropped.
                        if (m >= 0) {//当前年
                            vos[0].financeNumberValue[m] += value;
                        } else if (m == -1) {//以前年
                            vos[0].previousTotalFinValue += value;
                        } else if (m == -2) {//以后年
                            vos[0].postTotalFinValue += value;
                        }
                    }
                }
            }
            // No type filter here: every project below the parent in the department adds to
            // vos[1], except those under an intermediate program (relateP), as the money tree
            // allocates them.
            for (int i = 0; i < vMonerySub.size(); i++) {
                Hashtable ht = (Hashtable) vMonerySub.get(i);
                if (!relateP((String) ht.get("SEQUENCEKEY"), vPrj, sequenceKey, sequenceKey)) {
                    int m = getFiscalIndex(vHead, ht);
                    double value = 0;
                    if (!((String) ht.get("BASEBUDGET")).equals("")) {
                        value = Double.parseDouble((String) ht.get("BASEBUDGET"));
                        if (m >= 0) {//当前年
                            vos[1].financeNumberValue[m] += value;
                        } else if (m == -1) {//以前年
                            vos[1].previousTotalFinValue += value;
                        } else if (m == -2) {//以后年
                            vos[1].postTotalFinValue += value;
                        }
                    }
                }
            }
            for (int i = 0; i < vMoneyTask.size(); i++) {
                Hashtable ht = (Hashtable) vMoneyTask.get(i);
                String type = (String) ht.get("TYPE");
                // Only tasks belonging to projects of type "1", not under an intermediate program,
                // are added, and they go into the same slots as the projects below.
                if (type.equals("1") && !relateP((String) ht.get("SEQUENCEKEY"), vPrj, sequenceKey, sequenceKey)) {
                    int m = getFiscalIndex(vHead, ht);
                    double value = 0;
                    if (!((String) ht.get("BASEBUDGET")).equals("")) {
                        value = Double.parseDouble((String) ht.get("BASEBUDGET"));
                        if (m >= 0) {//当前年
                            vos[1].financeNumberValue[m] += value;
                        } else if (m == -1) {//以前年
                            vos[1].previousTotalFinValue += value;
                        } else if (m == -2) {//以后年
                            vos[1].postTotalFinValue += value;
                        }
                    }
                }
            }
            // The list always holds exactly one element, the two-entry array.
            result.add(vos);
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    /**
     * Places a (fiscalyear, fiscalnumber) row against the period list vv, comparing year first and
     * then number. It returns -1 when the row lies before the first period, -2 when it lies after
     * the last, the matching index otherwise, and -3 for an in-range pair absent from vv. Example:
     * with periods 2023/1 to 2023/12, a row 2022/5 gives -1, 2024/1 gives -2, and 2023/3 gives 2.
     */
    private int getFiscalIndex(Vector vv, Hashtable ht) {
        int vv_size = vv.size();
        Hashtable h1 = (Hashtable) vv.get(0);
        int v1y = Integer.parseInt((String) h1.get("fiscalyear".toUpperCase()));
        int v1m = Integer.parseInt((String) h1.get("fiscalnumber".toUpperCase()));
        h1 = (Hashtable) vv.get(vv_size - 1);
        int v2y = Integer.parseInt((String) h1.get("fiscalyear".toUpperCase()));
        int v2m = Integer.parseInt((String) h1.get("fiscalnumber".toUpperCase()));
        int y = Integer.parseInt((String) ht.get("fiscalyear".toUpperCase()));
        int m = Integer.parseInt((String) ht.get("fiscalnumber".toUpperCase()));
        if (y < v1y || (y == v1y && m < v1m)) {
            return -1;
        }
        if (y > v2y || (y == v2y && m > v2m)) {
            return -2;
        }
        for (int i = 0; i < vv.size(); i++) {
            h1 = (Hashtable) vv.get(i);
            int v1 = Integer.parseInt((String) h1.get("fiscalyear".toUpperCase()));
            int v2 = Integer.parseInt((String) h1.get("fiscalnumber".toUpperCase()));
            if (v1 == y && v2 == m) {
                return i;
            }
        }
        return -3;
    }

    /**
     * Returns the position of the first row in vv with the same resourcetypeid as ht, or -1 when
     * there is none.
     */
    private int getResIndex(Vector vv, Hashtable ht) {
        int r1 = Integer.parseInt((String) ht.get("resourcetypeid".toUpperCase()));
        for (int i = 0; i < vv.size(); i++) {
            Hashtable h1 = (Hashtable) vv.get(i);
            int r2 = Integer.parseInt((String) h1.get("resourcetypeid".toUpperCase()));
            if (r1 == r2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 项目资源预算的图形统计数据
     *
     * @param iProjectID  父项目ID
     * @param iFiscalYear 指定会计年度
     * @param iBudgetType 指定预算类型
     * @param resIds      指定的资源类型ID
     * @return List
     */
    public List getProjectStatisticHead(long iProjectID, int iFiscalYear, int iBudgetType, String resIds) throws Exception {
        List result = new ArrayList();
        // Only the last SystemInfo entry in the list is used.
        List c = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
        SystemInfo si = null;
        for (int i = 0; i < c.size(); i++) {
            si = (SystemInfo) c.get(i);
        }
        // budgetlookaheadyears sets how many years after iFiscalYear get their own slot in
        // postFinanceValue.
        int postyear = Integer.parseInt(si.budgetlookaheadyears);
        //查询
        StringBuffer sql = new StringBuffer();
        sql.append("select SEQUENCEKEY from pj_baseinfo")
                .append(" where projectid = " + iProjectID);
        String sequenceKey = "";
        try {
            Vector vResult = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable htResult = (Hashtable) vResult.get(i);
                sequenceKey = (String) htResult.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        String isub="";
        String isub_his="";
        if(resIds.length()>0 ) {
            // 资源类型ID直接拼入SQL，只允许数字列表
            if (!resIds.matches("[0-9,\\s-]*")) {
                throw new IllegalArgumentException("resIds");
            }
            // The same list filters both the budget rows and the history subqueries, so base,
            // first and previous figures cover the same resource types as plan and actual. An
            // empty resIds applies no resource filter.
            isub = " and A.resourcetypeid in (" + resIds + ")";
            isub_his = " and his_a.resourcetypeid in (" + resIds + ")";
        }
        //父项目及其所有结点的树结构
        StringBuffer sqlProjectTree = new StringBuffer();
        // Ordering by sequencekey puts each prefix before its extensions, so a parent always
        // precedes the projects below it, and the result list keeps that order.
        sqlProjectTree.append("select projectid, projectname, type, sequencekey, departmentid")
                .append(" from pj_baseinfo")
                .append(" where sequencekey like '" + sequenceKey + "%'")
                .append(" order by sequencekey");
        //本年度会计期间
        StringBuffer sqlHead = new StringBuffer();
        sqlHead.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + iFiscalYear)
                .append(" order by fiscalyear, fiscalnumber");
        //自身
        StringBuffer sqlMonery = new StringBuffer();
        // One row per project and period for the parent and every project below it. PROJECTID is
        // used to match each row to its tree node.
        sqlMonery.append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget,")
                .append(" sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null"+isub);
        sqlMonery.append(" and B.projectid = A.projectid")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");
        //任务
        StringBuffer sqlMoneryTask = new StringBuffer();
        // One row per task and period. C.projectid links each task back to its project.
        sqlMoneryTask.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget,")
                .append(" sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null"+isub)
                .append(" and C.taskid = A.taskid");
        sqlMoneryTask.append(" and B.projectid = C.projectid")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

        try {
            Vector vProjectTree = dbm.executeQueryVector3(sqlProjectTree.toString());
            Vector vResult = dbm.executeQueryVector3(sqlMonery.toString());
            Vector vResultTask = dbm.executeQueryVector3(sqlMoneryTask.toString());
            Vector vHead = dbm.executeQueryVector3(sqlHead.toString());
            int yearCount = vHead.size();

            // iBudgetType selects the column: 0 base, 1 plan, 2 actual, 3 first, 4 previous. Any
            // other value throws ArrayIndexOutOfBoundsException.
            String sameBudgetField[] = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            String budget = sameBudgetField[iBudgetType];

            //每个子项目组合成一条记录：自身
            for (int i = 0; i < vProjectTree.size(); i++) {
                ProjectCostVO cost = new ProjectCostVO();
                Hashtable ht = (Hashtable) vProjectTree.get(i);
                cost.projectId = Long.parseLong((String) ht.get("PROJECTID"));
                cost.sequenceKey = (String) ht.get("SEQUENCEKEY");
                cost.projectName = (String) ht.get("PROJECTNAME");
                cost.departmentId = (String) ht.get("DEPARTMENTID");
                cost.type = Integer.parseInt((String) ht.get("TYPE"));
                cost.fiscalname = new String[yearCount];
                cost.financeNumberValue = new double[yearCount];
                // Slot k holds the year iFiscalYear + k + 1. Example: with iFiscalYear 2023 and
                // postyear 3, 2024 goes to slot 0 and 2026 to slot 2, while 2027 is dropped.
                cost.postFinanceValue = new double[postyear];
                for (int k = 0; k < yearCount; k++) {
                    Hashtable h = (Hashtable) vHead.get(k);
                    cost.fiscalname[k] = (String) h.get("fiscalname".toUpperCase());
                    cost.financeNumberValue[k] = 0;
                }
                for (int k = 0; k < postyear; k++) {
                    cost.postFinanceValue[k] = 0;
                }
                //设置金额
                if (((String) ht.get("TYPE")).equals("1")) {//只在子项目中过滤预算
                    for (int m = 0; m < vResult.size(); m++) {
                        Hashtable htMonery = (Hashtable) vResult.get(m);
                        if (Long.parseLong((String) htMonery.get("PROJECTID")) == cost.projectId) {
                            int indexCurrent = getFiscalIndex(vHead, htMonery);
                            double valueCurrent = 0;
                            if (!((String) htMonery.get(budget)).equals("")) {
                                valueCurrent = Double.parseDouble((String) htMonery.get(budget));
                                if (indexCurrent >= 0) {//当前年
                                    cost.financeNumberValue[indexCurrent] += valueCurrent;
                                } else {//以后年
                                    // Rows before the current year (-1) and in-range gaps (-3) are
                                    // not counted anywhere.
                                    if (indexCurrent == -2) {
                                        String s = (String) htMonery.get("fiscalyear".toUpperCase());
                                        int iyear = Integer.parseInt(s);
                                        int idx = iyear - iFiscalYear;
                                        if (idx > 0 && idx <= postyear) {
                                            cost.postFinanceValue[idx - 1] += valueCurrent;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //子项目下任务金额
                sumHead(cost, vHead, vResult, vResultTask, budget, postyear, iFiscalYear);
                // totalCurrentFinValue ends up as the average per period, not the year's sum.
                // Example: 12 periods summing to 1200 give 100. With no periods the division
                // yields NaN.
                for (int m = 0; m < yearCount; m++) {
                    cost.totalCurrentFinValue += cost.financeNumberValue[m];
                }
                cost.totalCurrentFinValue /= yearCount;
                // Later years are divided by the current year's period count too, so each slot
                // reads as a per-period amount. Example: 2400 in the next year with 12 periods
                // gives 200.
                for (int m = 0; m < postyear; m++) {
                    cost.postFinanceValue[m] = cost.postFinanceValue[m] / yearCount;
                }
                result.add(cost);
            }
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    /**
     * This method is used for project management,
     * Get information for Project Statistic Head Graph
     * @param projectID int
     * @param fYear int
     * @param hType int   //0:baseline, 1:plan, 2:actual  3:first   4:previous
     * @param resourceTypes String  selected resource type ids
     * @return list of ProjectCostVO
     * @exception Exception
     */
    public List getProjectStatisticHeadGraph(long projectID, int fYear, int hType, String resourceTypes) throws Exception {
        // On success the list always holds exactly one ProjectCostVO.
        List list = new ArrayList();

        SystemPara sp = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
        List list0 = sp.getAllValue();
        SystemInfo info =null;
        // the last entry wins
        for (int i=0; i<list0.size();i++) {
             info=(SystemInfo) list0.get(i);
        }
        // A non-numeric setting throws NumberFormatException.
        int budgetLookaheadYears=Integer.parseInt(info.budgetlookaheadyears);

        String strSQL = "";

        strSQL = "select SEQUENCEKEY from pj_baseinfo where projectid = " + projectID;
        String strCompy = "";

        try{
			Vector V0 = dbm.executeQueryVector3(strSQL);
			int size0 = V0.size();
			// If several rows come back, the last key is kept. With no row strCompy stays empty,
			// and the later prefix filters then match every sequence key.
			for (int i=0; i<size0; i++) {
				strCompy = (String) ( (Hashtable) V0.get(i)).get("SEQUENCEKEY");
			}
        } catch (Exception e)
        {
			throw e;
        }

        //get selected resource type ids
        String resourceType = "";
        String resourceType1 = "";
        // resourceTypes must not be null. An empty string applies no resource type filter.
        if (resourceTypes.length() > 0) {
          String resourceTypeIds = toIdList(resourceTypes);
          // The A. filter is used in the outer queries and in the resource type list; the his_a.
          // copy goes into the history subqueries.
          resourceType = " and A.resourcetypeid in ("+resourceTypeIds+")";
          resourceType1 = " and his_a.resourcetypeid in ("+resourceTypeIds+")";
        }

        StringBuffer resourceBudgetSQL = new StringBuffer();
        resourceBudgetSQL.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
        // basebudget is the history at the project's highest projectVer, firstbudget at its
        // lowest, previousbudget at the highest version below the maximum. Versions are chosen per
        // project, not per resource type.
        resourceBudgetSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
        resourceBudgetSQL.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
        resourceBudgetSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetSQL.append(resourceType1+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
        resourceBudgetSQL.append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
        resourceBudgetSQL.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
        resourceBudgetSQL.append("B.type").append(" from pj_resourcebudget  A, pj_baseinfo  B");
        resourceBudgetSQL.append(" where A.projectid is not null");
        resourceBudgetSQL.append(" and A.projectid = " + projectID);
        resourceBudgetSQL.append(resourceType);
        resourceBudgetSQL.append(" and B.projectid = A.projectid");
        resourceBudgetSQL.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        StringBuffer fiscalyearpara = new StringBuffer();
        fiscalyearpara.append("select fiscalyear, fiscalnumber, fiscalname").append(" from cfg_fiscalyearpara");
        fiscalyearpara.append(" where delflag <> 1");
        fiscalyearpara.append(" and fiscalyear = " + fYear);
        fiscalyearpara.append(" order by fiscalyear, fiscalnumber");

        StringBuffer resourcetype = new StringBuffer();
        resourcetype.append("select A.resourcetypeid, A.name");
        resourcetype.append(" from cfg_resourcetype  A");
        resourcetype.append(" where delflag <> 1");
        //get selected resource type
        resourcetype.append(resourceType);
        resourcetype.append(" group by A.resourcetypeid, A.name");

        StringBuffer resourceBudgetAllProjectSQL = new StringBuffer();
        resourceBudgetAllProjectSQL.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
        resourceBudgetAllProjectSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllProjectSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
        resourceBudgetAllProjectSQL.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
        resourceBudgetAllProjectSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllProjectSQL.append(resourceType1+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
        resourceBudgetAllProjectSQL.append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllProjectSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
        resourceBudgetAllProjectSQL.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
        resourceBudgetAllProjectSQL.append("B.type").append(" from pj_resourcebudget  A, pj_baseinfo  B ");
        resourceBudgetAllProjectSQL.append(" where A.projectid is not null");
        resourceBudgetAllProjectSQL.append(" and B.projectid = A.projectid");
        resourceBudgetAllProjectSQL.append(resourceType);
        // Quotes are doubled so the key stays one SQL literal. The trailing % matches every
        // project whose sequence key starts with this one's.
        resourceBudgetAllProjectSQL.append(" and B.sequencekey like '" + strCompy.replace("'", "''") + "%'");
        // This project is excluded because resourceBudgetSQL already counts its own rows.
        resourceBudgetAllProjectSQL.append(" and B.projectid <> " + projectID);
        resourceBudgetAllProjectSQL.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        StringBuffer resourceBudgetAllTaskSQL = new StringBuffer();
        resourceBudgetAllTaskSQL.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
        resourceBudgetAllTaskSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllTaskSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,");
        resourceBudgetAllTaskSQL.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
        resourceBudgetAllTaskSQL.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllTaskSQL.append(resourceType1+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,");
        resourceBudgetAllTaskSQL.append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber");
        resourceBudgetAllTaskSQL.append(resourceType1+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid");
        resourceBudgetAllTaskSQL.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,");
        resourceBudgetAllTaskSQL.append("B.type");
        resourceBudgetAllTaskSQL.append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ");

        // Task-level budgets are tied to a project through tk_baseinfo. Unlike the project query,
        // this one does not exclude the current project.
        resourceBudgetAllTaskSQL.append(" where A.taskid is not null");
        resourceBudgetAllTaskSQL.append(" and C.taskid = A.taskid");
        resourceBudgetAllTaskSQL.append(resourceType);
        resourceBudgetAllTaskSQL.append(" and B.projectid = C.projectid");
        resourceBudgetAllTaskSQL.append(" and B.sequencekey like '" + strCompy.replace("'", "''") + "%'");
        resourceBudgetAllTaskSQL.append(" group by A.taskid,C.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");
        try {
          Vector rB = dbm.executeQueryVector3(resourceBudgetSQL.toString());
          Vector rBA = dbm.executeQueryVector3(resourceBudgetAllProjectSQL.toString());
          Vector rBTask = dbm.executeQueryVector3(resourceBudgetAllTaskSQL.toString());
          Vector fYP = dbm.executeQueryVector3(fiscalyearpara.toString());
          Vector rT = dbm.executeQueryVector3(resourcetype.toString());
          int fYP_size = fYP.size();
          String volume_str[] = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
          // hType must be 0 to 4 in the order of volume_str; any other value throws
          // ArrayIndexOutOfBoundsException.
          String hType_str = volume_str[hType];

		  int rT_size = rT.size();
		  ProjectCostVO pC = new ProjectCostVO();
		  pC = new ProjectCostVO();
		  pC.projectId = projectID;
		  pC.sequenceKey = strCompy;
		  pC.fiscalname = new String[fYP_size];
		  pC.resourcename = new String[rT_size];
		  // Indexed fiscalIndex*rT_size+resIndex, e.g. 12 periods and 3 types gives 36 cells;
		  // period 2, type 1 is cell 7.
		  pC.financeNumberValue=new double[fYP_size*rT_size];
		  // Row 0 holds the fYear total per resource type; rows 1..budgetLookaheadYears hold later
		  // years, indexed lnum*rT_size+resourcenum. E.g. a lookahead of 2 and 3 types gives 9
		  // cells; fYear+2 for type 1 lands at 2*3+1=7.
		  pC.postFinanceValue=new double[(budgetLookaheadYears+1)*rT_size];
		  for (int i = 0; i < fYP_size; i++) {
			  // Result rows are keyed by upper-case column names, as with "TYPE" and
			  // "SEQUENCEKEY".
			  pC.fiscalname[i] = (String) ( (Hashtable) fYP.get(i)).get("fiscalname".toUpperCase());
		  }

		  for (int i = 0; i < rT_size; i++) {
			  pC.resourcename[i] = (String) ( (Hashtable) rT.get(i)).get("name".toUpperCase());
		  }
		  for (int i=0;i<pC.financeNumberValue.length;i++) {
			  pC.financeNumberValue[i]=0.00;
		  }
		  for (int i=0;i<pC.postFinanceValue.length;i++) {
			  pC.postFinanceValue[i]=0.00;
		  }

          for (int i = 0; i < rB.size(); i++) {
            Hashtable a = (Hashtable) rB.get(i);
            // Only rows whose project type is "1" contribute.
            if ( ( (String) a.get("TYPE")).equals("1")) {
              int num = getFiscalIndex(fYP, a);
              int resourcenum = getResIndex(rT, a);
              double volume_double = 0.0;
              // An empty value means no budget for that measure, and the row adds nothing.
              if (! ( (String) a.get(hType_str)).equals("")) {
                volume_double = Double.parseDouble( (String) a.get(hType_str));
              if (num>=0) {
		          if (resourcenum>=0) {
		            pC.financeNumberValue[num*rT_size+resourcenum]+=volume_double;
		            pC.postFinanceValue[resourcenum]+=volume_double;
		          }
		      } else
		          if ( (num == -2)&&(resourcenum>=0)) {
		              int fnum=Integer.parseInt( (String) a.get("fiscalyear".toUpperCase()));
		              int lnum=fnum-fYear;
		              // Only years strictly after fYear and within the lookahead count; the same
		              // year is never added here because row 0 is filled from matched periods.
		              if ((lnum>0)&&(lnum<=budgetLookaheadYears)) {
		              	pC.postFinanceValue[lnum*rT_size+resourcenum]+=volume_double;
		              }
		          }
              }
            }
          }
          // Sibling projects add into the same cells, so the graph shows combined totals.
          for (int i = 0; i < rBA.size(); i++) {
            Hashtable a = (Hashtable) rBA.get(i);
            if ( ( (String) a.get("TYPE")).equals("1")) {
              int num = getFiscalIndex(fYP, a);
              int resourcenum = getResIndex(rT, a);
              double volume_double = 0.0;
              if (! ( (String) a.get(hType_str)).equals("")) {
                volume_double = Double.parseDouble( (String) a.get(hType_str));
              if       (num>=0) {
		          if (resourcenum >= 0) {
		            pC.financeNumberValue[num * rT_size + resourcenum] += volume_double;
		            pC.postFinanceValue[resourcenum]+=volume_double;
		          }
		      } else if ( (num == -2)&&(resourcenum>=0)) {
		              int fnum=Integer.parseInt((String) a.get("fiscalyear".toUpperCase()));
		              int lnum = fnum - fYear;
		              if ((lnum > 0) && (lnum <= budgetLookaheadYears)) {
		              	pC.postFinanceValue[lnum * rT_size + resourcenum] += volume_double;
		              }
		      }
              }
            }
          }
          for (int i = 0; i < rBTask.size(); i++) {
            Hashtable a = (Hashtable) rBTask.get(i);
            if ( ( (String) a.get("TYPE")).equals("1")) {
              int num = getFiscalIndex(fYP, a);
              int resourcenum = getResIndex(rT, a);
              double volume_double = 0.0;
              if (! ( (String) a.get(hType_str)).equals("")) {
                volume_double = Double.parseDouble( (String) a.get(hType_str));
              if (num >= 0) {
		          if (resourcenum >= 0) {
		            pC.financeNumberValue[num * rT_size + resourcenum] += volume_double;
		            pC.postFinanceValue[resourcenum]+=volume_double;
		          }
		      } else
		         if ( (num == -2)&&(resourcenum>=0)) {
		              int fnum=Integer.parseInt((String) a.get("fiscalyear".toUpperCase()));
		              int lnum = fnum - fYear;
		              if ((lnum > 0) && (lnum <= budgetLookaheadYears)) {
		              	pC.postFinanceValue[lnum * rT_size + resourcenum] += volume_double;
		              }
		      }
              }
            }
          }
          // Every cell is divided by the number of periods in fYear, so row 0 becomes the
          // per-period average, e.g. 1200 over 12 periods gives 100. Future-year rows are scaled
          // the same way. With no periods, 0/0 gives NaN and non-zero values give Infinity.
          for (int i=0;i<pC.postFinanceValue.length;i++) {
          	pC.postFinanceValue[i]=pC.postFinanceValue[i]/fYP_size;
          }
          list.add(pC);
        }
        catch (Exception e) {
        	throw e;
        }
        return list;
    }

    /**
     * Splits on commas, trims each part, skips blank ones and re-emits each as a parsed long, so
     * only digits and commas reach the SQL. E.g. " 3, ,7" gives "3,7". A non-numeric part throws
     * NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringBuffer sb = new StringBuffer();
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(p));
        }
        return sb.toString();
    }

    /**
     * Doubles single quotes so the value cannot end the SQL literal it is placed in. A null passes
     * through and is concatenated as the text "null".
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * Returns one ProjectCostVO per project under the given project's sequence key, with
     * per-period and per-later-year budget totals of the chosen budget kind.
     */
    public List getProjectStatisticResource(long projectId, int fiscalYear, int budgetIndex, int resourceTypeId) throws Exception {
        List list = new ArrayList();
        SystemPara pa = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List rv = pa.getAllValue();
        SystemInfo sys = null;
        // Only the last SystemInfo in the list is kept. An empty list leaves sys null, so the
        // parse below throws NullPointerException.
        for(int i = 0; i < rv.size(); i++) {
            sys = (SystemInfo)rv.get(i);
        }
        // Number of years after fiscalYear that get their own slot group in postFinanceValue. A
        // non-integer value throws NumberFormatException.
        int fiscalNumber = Integer.parseInt(sys.budgetlookaheadyears);
        StringBuffer sql = new StringBuffer();
        sql.append("select SEQUENCEKEY, DEPARTMENTID from pj_baseinfo where projectid = "+projectId);
        Vector projectinfo = null;
        String sequenceKey = "";
        String departmentID = "";
        try {
            projectinfo = dbm.executeQueryVector3(sql.toString());
            // If several rows match, the last one wins. If none match, both values stay empty
            // strings.
            for(int i = 0; i < projectinfo.size(); i++) {
                Hashtable ht = (Hashtable)projectinfo.get(i);
                sequenceKey = (String)ht.get("SEQUENCEKEY");
                departmentID = (String)ht.get("DEPARTMENTID");
            }
        } catch(Exception _ex) {
            throw _ex;
        }
        String resourcetypeSQLPart1= "";
        String resourcetypeSQLPart2= "";
        // A resourceTypeId of zero or less applies no resource type filter.
        if(resourceTypeId > 0){
            resourcetypeSQLPart1= " and A.resourcetypeid = '" + resourceTypeId + "'";
            resourcetypeSQLPart2= " and his_a.resourcetypeid = '" + resourceTypeId + "'";
        }
        StringBuffer sqlproject = new StringBuffer();
        // Selects the root project and every project whose sequencekey starts with its key, in key
        // order.
        sqlproject.append("select projectid, projectname, type, sequencekey, departmentid").append(" from pj_baseinfo").append(" where sequencekey like '" + quoteLiteral(sequenceKey) + "%'").append(" order by sequencekey");
        StringBuffer sqlfiscalyear = new StringBuffer();
        sqlfiscalyear.append("select fiscalyear, fiscalnumber, fiscalname").append(" from cfg_fiscalyearpara").append(" where delflag <> 1").append(" and fiscalyear = " + fiscalYear).append(" order by fiscalyear, fiscalnumber");
        StringBuffer sqlprojectfinance = new StringBuffer();
        // Per project, year and period. Plan and actual come from the live table. Base, first and
        // previous come from the history at the highest, lowest and second-highest projectVer of
        // the project. Rows are limited to the root project's department.
        sqlprojectfinance.append("select A.projectid,A.fiscalyear, A.fiscalnumber,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
        .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
        .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
        .append("B.type, B.sequencekey").append(" from pj_resourcebudget  A, pj_baseinfo  B ").append(" where A.projectid is not null").append(resourcetypeSQLPart1)
        .append(" and B.projectid = A.projectid").append(" and B.sequencekey like '" + quoteLiteral(sequenceKey) + "%'").append(" and B.departmentID = '" + quoteLiteral(departmentID) + "'")
        .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");
        StringBuffer sqltaskfinance = new StringBuffer();
        // Same aggregation per task, reaching the project through tk_baseinfo.
        sqltaskfinance.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
        .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
        .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
        .append("C.projectid, B.type, B.sequencekey")
        .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
        .append(" where A.taskid is not null").append(resourcetypeSQLPart1)
        .append(" and C.taskid = A.taskid").append(" and B.projectid = C.projectid").append(" and B.sequencekey like '" + quoteLiteral(sequenceKey) + "%'").append(" and B.departmentID = '" + quoteLiteral(departmentID) + "'")
        .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");
        try {
            Vector projects = dbm.executeQueryVector3(sqlproject.toString());
            Vector projectfinance = dbm.executeQueryVector3(sqlprojectfinance.toString());
            Vector taskfinance = dbm.executeQueryVector3(sqltaskfinance.toString());
            Vector fiscalyear = dbm.executeQueryVector3(sqlfiscalyear.toString());
            int fiscal = fiscalyear.size();
            // Picks which aggregated column feeds the totals. budgetIndex must be 0 to 4, or this
            // throws ArrayIndexOutOfBoundsException. The names are upper case to match the row
            // keys.
            String default_budget_value = new String[] {
                    "BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"
                }
                [budgetIndex];
            for(int i = 0; i < projects.size(); i++) {
                ProjectCostVO fvo = new ProjectCostVO();
                Hashtable tab = (Hashtable)projects.get(i);
                fvo.projectId = Long.parseLong((String)tab.get("PROJECTID"));
                fvo.sequenceKey = (String)tab.get("SEQUENCEKEY");
                fvo.projectName = (String)tab.get("PROJECTNAME");
                fvo.departmentId = (String)tab.get("DEPARTMENTID");
                fvo.type = Integer.parseInt((String)tab.get("TYPE"));
                fvo.fiscalname = new String[fiscal];
                // Five slots per period of the requested year, stored at j * 5 + slot.
                // postFinanceValue has group 0 for the requested year and groups 1..fiscalNumber
                // for the following years. With fiscalNumber 3, that is 20 doubles.
                fvo.financeNumberValue = new double[fiscal * 5];
                fvo.postFinanceValue = new double[(fiscalNumber + 1) * 5];
                for(int j = 0; j < fiscal; j++) {
                    fvo.fiscalname[j] = (String)((Hashtable)fiscalyear.get(j)).get("fiscalname".toUpperCase());
                    fvo.financeNumberValue[j * 5 + 0] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 1] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 2] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 3] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 4] = 0.0D;
                }
                for(int j = 0; j <= fiscalNumber; j++) {
                    fvo.postFinanceValue[j * 5 + 0] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 1] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 2] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 3] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 4] = 0.0D;
                }
                // Type "1" projects accumulate into slots 3 and 4, while all other types use slot
                // 0.
                if(((String)tab.get("TYPE")).equals("1")) {
                    for(int j = 0; j < projectfinance.size(); j++) {
                        Hashtable t = (Hashtable)projectfinance.get(j);
                        if(Long.parseLong((String)t.get("PROJECTID")) == fvo.projectId) {
                            int k = getFiscalIndex(fiscalyear, t);
                            double finance_value = 0.0D;
                            // Empty values are skipped and leave the slot at zero. Any other
                            // non-numeric value makes parseDouble throw.
                            if(!((String)t.get(default_budget_value)).equals("")) {
                                finance_value = Double.parseDouble((String)t.get(default_budget_value));
                                int post_index = 0;
                                // A non-negative k indexes a period of the requested year, and
                                // that value is also added to the current-year group of
                                // postFinanceValue. Only k == -2 is treated as another year. Any
                                // other negative k is ignored.
                                if(k >= 0) {
                                    fvo.financeNumberValue[k * 5 + 4] += finance_value;
                                    fvo.financeNumberValue[k * 5 + 3] += finance_value;
                                    fvo.postFinanceValue[4] += finance_value;
                                    fvo.postFinanceValue[3] += finance_value;
                                } else
                                if(k == -2) {
                                    // A row year two years after fiscalYear gives post_index 2,
                                    // which lands in slots 10 to 14. Earlier years, and years
                                    // beyond fiscalNumber, are dropped.
                                    post_index = Integer.parseInt((String)t.get("fiscalyear".toUpperCase())) - fiscalYear;
                                    if(post_index > 0 && post_index <= fiscalNumber) {
                                        fvo.postFinanceValue[post_index * 5 + 4] += finance_value;
                                        fvo.postFinanceValue[post_index * 5 + 3] += finance_value;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    for(int j = 0; j < projectfinance.size(); j++) {
                        Hashtable t = (Hashtable)projectfinance.get(j);
                        if(Long.parseLong((String)t.get("PROJECTID")) == fvo.projectId) {
                            int k = getFiscalIndex(fiscalyear, t);
                            double finance_value = 0.0D;
                            if(!((String)t.get(default_budget_value)).equals("")) {
                                finance_value = Double.parseDouble((String)t.get(default_budget_value));
                                int post_index = 0;
                                if(k >= 0) {
                                    fvo.financeNumberValue[k * 5] += finance_value;
                                    fvo.postFinanceValue[0] += finance_value;
                                } else
                                if(k == -2) {
                                    post_index = Integer.parseInt((String)t.get("fiscalyear".toUpperCase())) - fiscalYear;
                                    if(post_index > 0 && post_index <= fiscalNumber) {
                                        fvo.postFinanceValue[post_index * 5] += finance_value;
                                    }
                                }
                            }
                        }
                    }

                }
                // Differences and averages are computed after this call, so they include whatever
                // sumResource adds to the arrays.
                sumResource(fvo, projectfinance, taskfinance, default_budget_value, fiscalyear, fiscal, fiscalNumber, fiscalYear, sequenceKey, projects);
                // Slot 2 of each period is slot 0 minus slot 1.
                for(int j = 0; j < fiscal; j++)
                    fvo.financeNumberValue[j * 5 + 2] = fvo.financeNumberValue[j * 5] - fvo.financeNumberValue[j * 5 + 1];
                for(int j = 0; j <= fiscalNumber; j++) {
                    // Post-year totals become per-period averages over the requested year's
                    // periods. For example, 1200 over 12 periods gives 100. Slots 0 and 1 are
                    // divided before slot 2 is recomputed, so the difference uses the averaged
                    // values. With no periods, the double division yields NaN or Infinity rather
                    // than throwing.
                    fvo.postFinanceValue[j * 5] = fvo.postFinanceValue[j * 5] / (double)fiscal;
                    fvo.postFinanceValue[j * 5 + 1] = fvo.postFinanceValue[j * 5 + 1] / (double)fiscal;
                    fvo.postFinanceValue[j * 5 + 2] = fvo.postFinanceValue[j * 5] - fvo.postFinanceValue[j * 5 + 1];
                    fvo.postFinanceValue[j * 5 + 3] = fvo.postFinanceValue[j * 5 + 3] / (double)fiscal;
                    fvo.postFinanceValue[j * 5 + 4] = fvo.postFinanceValue[j * 5 + 4] / (double)fiscal;
                }

                list.add(fvo);
            }

            return list;
        } catch(Exception ex) {
            throw ex;
        }
    }

	// / <summary>
	// / 项目统计图:按资源类型显示
	// / </summary>
	// / <param name="lProjectID">客户端调用时的项目编码(即本项目编码)</param>
	// / <param name="iFiscalYear">财政年度</param>
	// / <param name="iBudgetType">预算类型(0-基线预算；1-当前预算；2-实际成本；3-初始预算；4-上一版预算)</param>
	// / <param name="lResourceType">资源类型编码</param>
	// / <param name="lCurrentPrjID">本项目及下级项目对应的部门中的项目编码(用来读取部门)</param>
	// / <returns>List:ProjectCostVO[]</returns>
	public List getProjectStatisticResourceGraph(long lProjectID,
			int iFiscalYear, int iBudgetType, int lResourceType,
			long lCurrentPrjID) throws Exception {
		// 返回值
		List ret = new ArrayList();

		// 向前预测的年度
		SystemPara oSysPara = (SystemPara) ParameterManager.getInstance()
				.getPara("SystemPara");
		List sysList = oSysPara.getAllValue();
		SystemInfo oSysInfo = null;
		for (int i = 0; i < sysList.size(); i++) {
			oSysInfo = (SystemInfo) sysList.get(i);
		}
		int lookaheadyears = Integer.parseInt(oSysInfo.budgetlookaheadyears);

		StringBuffer sql = null;

		// 上级项目编码、本项目编码
		String sequenceKey = "";
		sql = new StringBuffer();
		sql
				.append("select SEQUENCEKEY from pj_baseinfo where projectid = "
						+ lProjectID);

		try {
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < res.size(); i++) {
				sequenceKey = (String) ((Hashtable) res.get(i))
						.get("SEQUENCEKEY");
			}
		} catch (Exception e) {
			throw e;
		}

		// 部门编码(取自lCurrentPrjID对应的项目)
		String departmentID = "";
		sql = new StringBuffer();
		sql
				.append("select DEPARTMENTID from pj_baseinfo where projectid = "
						+ lCurrentPrjID);
		try {
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < res.size(); i++) {
				departmentID = (String) ((Hashtable) res.get(i))
						.get("DEPARTMENTID");
			}
		} catch (Exception e) {
			throw e;
		}

		// 资源类型
		String str_resourcetype = "";
		String strResourceType1 = "";
		if (lResourceType > 0) {
			str_resourcetype = " and A.resourcetypeid = " + lResourceType;
			strResourceType1 = " and his_a.resourcetypeid = " + lResourceType;
		}

		// 1.读取:符合条件的所有项目(项目编码、项目名称、项目类型、项目层次)
		StringBuffer sqlPrj = new StringBuffer();
		sqlPrj.append("select projectid, projectname, type, sequencekey, departmentid");
		sqlPrj.append(" from pj_baseinfo");
		sqlPrj.append(" where sequencekey like '" + sequenceKey + "%'");
		sqlPrj.append(" order by sequencekey");

		// 2.1.读取:本项目的其他资源的相关预算，即：指定的资源、复数年、复数期期间预算
		StringBuffer sqlBudget = new StringBuffer();
		sqlBudget.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
		sqlBudget
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlBudget
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget.append(strResourceType1);
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
		sqlBudget.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
		sqlBudget
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlBudget
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget.append(strResourceType1);
		sqlBudget
				.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
		sqlBudget
				.append("(select sum(plancost) FROM pj_resourcebudget_his his_a ");
		sqlBudget
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget.append(strResourceType1);
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
		sqlBudget
				.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
		sqlBudget.append("B.type");
		sqlBudget.append(" from pj_resourcebudget  A, pj_baseinfo  B");
		sqlBudget.append(" where A.projectid is not null");
		sqlBudget.append(" and A.projectid = " + lProjectID);
		sqlBudget.append(str_resourcetype);
		sqlBudget.append(" and B.projectid = A.projectid");
		sqlBudget.append(" and B.departmentID = '" + departmentID + "'");
		sqlBudget
				.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

		// 2.1.1.1.读取:财政年度--期间
		StringBuffer sqlFis = new StringBuffer();
		sqlFis.append("select fiscalyear, fiscalnumber, fiscalname");
		sqlFis.append(" from cfg_fiscalyearpara");
		sqlFis.append(" where delflag <> 1");
		sqlFis.append(" and fiscalyear = " + iFiscalYear);
		sqlFis.append(" order by fiscalyear, fiscalnumber");

		// 2.2.读取:下级项目的其他资源的相关预算，即：指定的资源、复数年、复数期期间预算
		StringBuffer sqlSubPrj = new StringBuffer();
		sqlSubPrj.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
		sqlSubPrj
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlSubPrj
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlSubPrj.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlSubPrj.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlSubPrj.append(strResourceType1);
		sqlSubPrj
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,");
		sqlSubPrj.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
		sqlSubPrj
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlSubPrj
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlSubPrj.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlSubPrj.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlSubPrj.append(strResourceType1);
		sqlSubPrj
				.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,");
		sqlSubPrj
				.append("(select sum(plancost) FROM pj_resourcebudget_his his_a ");
		sqlSubPrj
				.append("where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlSubPrj.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlSubPrj.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlSubPrj.append(strResourceType1);
		sqlSubPrj
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid");
		sqlSubPrj
				.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,");
		sqlSubPrj.append("B.type, B.sequencekey");
		sqlSubPrj
				.append(" from pj_resourcebudget  A, pj_baseinfo  B ");
		sqlSubPrj.append(" where A.projectid is not null");
		sqlSubPrj.append(" and B.projectid = A.projectid");
		sqlSubPrj.append(str_resourcetype);
		sqlSubPrj.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlSubPrj.append(" and B.projectid <> " + lProjectID);
		sqlSubPrj.append(" and B.departmentID = '" + departmentID + "'");
		sqlSubPrj
				.append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

		// 2.3.读取:下级任务的其他资源的相关预算，即：指定的资源、复数年、复数期期间预算
		StringBuffer sqlTask = new StringBuffer();
		sqlTask.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,");
		sqlTask
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlTask
				.append("where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlTask.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,");
		sqlTask.append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,");
		sqlTask
				.append("(select sum(plancost) FROM pj_resourcebudget_his  his_a ");
		sqlTask
				.append("where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlTask.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,");
		sqlTask
				.append("(select sum(plancost) FROM pj_resourcebudget_his his_a ");
		sqlTask
				.append("where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid ");
		sqlTask.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid");
		sqlTask
				.append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,");
		sqlTask.append("B.type, B.sequencekey");
		sqlTask
				.append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ");
		sqlTask.append(" where A.taskid is not null");
		sqlTask.append(" and C.taskid = A.taskid");
		sqlTask.append(" and B.projectid = C.projectid");
		sqlTask.append(str_resourcetype);
		sqlTask.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlTask.append(" and B.departmentID = '" + departmentID + "'");
		sqlTask
				.append(" group by A.taskid,C.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

		// 1.从数据库中读取计算所需的一切数据
		try {
			Vector resBudget = this.dbm.executeQueryVector3(sqlBudget.toString());
			Vector resUpPrj = dbm.executeQueryVector3(sqlPrj.toString());
			Vector resPrj = dbm.executeQueryVector3(sqlSubPrj.toString());
			Vector resTask = dbm.executeQueryVector3(sqlTask.toString());
			Vector resFis = dbm.executeQueryVector3(sqlFis.toString());

			// 2.将资金预算的数据及计算结果放入数组ret中

			// 表示年度的期间数
			int fiscalsize1 = resFis.size();

			// 展示的项目数据(index:=0-本项目明细累计,1-下级项目及任务累计)
			ProjectCostVO[] iPrjItems1 = new ProjectCostVO[2];

			for (int i = 0; i < iPrjItems1.length; i++) {
				iPrjItems1[i] = new ProjectCostVO();

				// 相关
				iPrjItems1[i].projectId = lProjectID;
				// 上级项目编码、本项目编码
				iPrjItems1[i].sequenceKey = sequenceKey;

				// 资金相关
				iPrjItems1[i].fiscalname = new String[fiscalsize1];
				iPrjItems1[i].financeNumberValue = new double[fiscalsize1];

				iPrjItems1[i].postFinanceValue = new double[lookaheadyears + 1];

				// 读取数据库的项目年度数据
				for (int iii = 0; iii < fiscalsize1; iii++) {
					iPrjItems1[i].fiscalname[iii] = ((String) (((Hashtable) resFis
							.get(iii)).get("fiscalname".toUpperCase())));
				}
				// 数组资金清零
				for (int j = 0; j < iPrjItems1[i].financeNumberValue.length; j++) {
					iPrjItems1[i].financeNumberValue[j] = 0.00;
				}
				// 数组向前预测资金清零
				for (int k = 0; k < iPrjItems1[i].postFinanceValue.length; k++) {
					iPrjItems1[i].postFinanceValue[k] = 0.00;
				}
			}

			// 预算类型
			String strBudgetNames[] = new String[] { "BASEBUDGET",
					"PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET",
					"PREVIOUSBUDGET" };
			String strBudgetName = strBudgetNames[iBudgetType];

			// 循环：处理本项目的其他资源的相关预算，目标：第一个元素(iPrjItems1[0])
			for (int i = 0; i < resBudget.size(); i++) {
				Hashtable record = (Hashtable) resBudget.get(i);

				// 层级：本级之处理明细
				if (((String) record.get("TYPE")).equals("0")) {
					// 财政年度--期间 下标
					int jjj = getFiscalIndex(resFis, record);

					// 预算数
					double currentBudget = 0.00d;
					if (!((String) record.get(strBudgetName)).equals("")) {
						currentBudget = Double.parseDouble((String) record
								.get(strBudgetName));
						if (jjj >= 0) {
							iPrjItems1[0].financeNumberValue[jjj] += currentBudget;

							// 第一列:明细累计
							iPrjItems1[0].postFinanceValue[0] += currentBudget;
						} else if (jjj == -2) {
							int lFiscalYear = Integer
									.parseInt((String) record
											.get("fiscalyear".toUpperCase()));

							int counter = lFiscalYear - iFiscalYear;
							if (counter > 0 && counter <= lookaheadyears) {
								iPrjItems1[0].postFinanceValue[counter] += currentBudget;
							}
						}
					}
				}
			}

			// 循环：处理下级项目的其他资源的相关预算，目标：第1个(iPrjItems1[1])
			for (int i = 0; i < resPrj.size(); i++) {
				Hashtable record = (Hashtable) resPrj.get(i);

				// 就不需要重复的了(即：不是本项目的下级项目)
				if (!relateP((String) record.get("SEQUENCEKEY"), resUpPrj,
						iPrjItems1[1].sequenceKey, sequenceKey)) {
					// 财政年度--期间 下标
					int jjj = getFiscalIndex(resFis, record);

					// 预算数
					double currentBudget = 0.00d;
					if (!((String) record.get(strBudgetName)).equals("")) {
						currentBudget = Double.parseDouble((String) record
								.get(strBudgetName));
						if (jjj >= 0) {
							iPrjItems1[1].financeNumberValue[jjj] += currentBudget;

							// 第一列:明细累计
							iPrjItems1[1].postFinanceValue[0] += currentBudget;
						} else if (jjj == -2) {
							int lFiscalYear = Integer
									.parseInt((String) record
											.get("fiscalyear".toUpperCase()));

							int counter = lFiscalYear - iFiscalYear;
							if (counter > 0 && counter <= lookaheadyears) {
								iPrjItems1[1].postFinanceValue[counter] += currentBudget;
							}
						}
					}
				}
			}

			// 循环：处理下级任务的其他资源的相关预算，目标：第1个(iPrjItems1[1])
			for (int i = 0; i < resTask.size(); i++) {
				Hashtable record = (Hashtable) resTask.get(i);

				// 就不需要重复的了(即：不是本项目的下级项目)
				if (!relateP((String) record.get("SEQUENCEKEY"), resUpPrj,
						iPrjItems1[1].sequenceKey, sequenceKey)) {
					// 仅：工作
					if (((String) record.get("TYPE")).equals("1")) {
						// 财政年度--期间 下标
						int jjj = getFiscalIndex(resFis, record);

						// 预算数
						double currentBudget = 0.00d;
						if (!((String) record.get(strBudgetName)).equals("")) {
							currentBudget = Double.parseDouble((String) record
									.get(strBudgetName));
							if (jjj >= 0) {
								iPrjItems1[1].financeNumberValue[jjj] += currentBudget;

								// 第一列:明细累计
								iPrjItems1[1].postFinanceValue[0] += currentBudget;
							} else if (jjj == -2) {
								int lFiscalYear = Integer
										.parseInt((String) record.get("fiscalyear".toUpperCase()));

								int counter = lFiscalYear - iFiscalYear;
								if (counter > 0 && counter <= lookaheadyears) {
									iPrjItems1[1].postFinanceValue[counter] += currentBudget;
								}
							}
						}
					}
				}
			}

			// 平均值
			for (int i = 0; i < iPrjItems1[0].postFinanceValue.length; i++) {
				iPrjItems1[0].postFinanceValue[i] = iPrjItems1[0].postFinanceValue[i]
						/ fiscalsize1;
			}
			for (int i = 0; i < iPrjItems1[1].postFinanceValue.length; i++) {
				iPrjItems1[1].postFinanceValue[i] = iPrjItems1[1].postFinanceValue[i]
						/ fiscalsize1;
			}

			ret.add(iPrjItems1);
		} catch (Exception e) {
			throw e;
		}

		return ret;
	}

	// / <summary>
	// / 项目统计表
	// / </summary>
	// / <param name="lProjectID">项目编码</param>
	// / <param name="iBudgetType">预算类型(0-基线预算；1-当前预算；2-实际成本；3-初始预算；4-上一版预算)</param>
	// / <param name="iType">iType:0-所有；1-勤务(人力)</param>
	// / <returns>List:ProjectCostVO</returns>
	public List getProjectStatisticCost(long lProjectID, int iBudgetType,
			int iType) throws Exception {
		// 返回值
		List ret = new ArrayList();

		StringBuffer sql = null;
		// 上级项目编码、本项目编码
		String sequenceKey = "";
		sql = new StringBuffer();
		sql
				.append("select SEQUENCEKEY from pj_baseinfo where projectid = "
						+ lProjectID);

		try {
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < res.size(); i++) {
				sequenceKey = (String) ((Hashtable) res.get(i))
						.get("SEQUENCEKEY");
			}
		} catch (Exception e) {
			throw e;
		}

		// 所有相关资金
		String str_strAND = "";
		if (iType == 1)
			str_strAND = " and labor = 1";

		// 1.读取:本项目(项目编码、项目名称、项目类型、项目层次)
		StringBuffer sqlPrj = new StringBuffer();
		sqlPrj.append("select projectid, projectname, type, sequencekey, departmentid");
		sqlPrj.append(" from pj_baseinfo");
		sqlPrj.append(" where projectid = " + lProjectID);
		sqlPrj.append(" order by sequencekey");

		// 2.读取:财政年度--期间
		StringBuffer sqlFis = new StringBuffer();
		sqlFis.append("select fiscalyear, fiscalnumber, fiscalname");
		sqlFis.append(" from cfg_fiscalyearpara");
		sqlFis.append(" where delflag <> 1");
		sqlFis.append(" order by fiscalyear, fiscalnumber");

		// 3.1.读取:本项目及下级项目的其他资源的相关预算，即：指定的资金项目、所有预算项目、复数年、复数期期间预算
		StringBuffer sqlBudget = new StringBuffer();
		sqlBudget.append("select A.projectid, A.fiscalyear, A.fiscalnumber,");
		sqlBudget
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlBudget
				.append("where his_a.paraid=0 and his_a.projectid=A.projectid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,");
		sqlBudget.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,");
		sqlBudget
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlBudget
				.append("where his_a.paraid=0 and his_a.projectid=A.projectid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget
				.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,");
		sqlBudget
				.append("(select sum(planbudget) FROM pj_financebudget_his his_a ");
		sqlBudget
				.append("where his_a.paraid=0 and his_a.projectid=A.projectid ");
		sqlBudget.append("and his_a.fiscalYear=A.fiscalyear ");
		sqlBudget.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlBudget
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid");
		sqlBudget
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,");
		sqlBudget.append("B.type, B.sequencekey");
		sqlBudget
				.append(" from pj_financebudget  A, pj_baseinfo  B ");
		sqlBudget.append(" where A.paraid=0 and A.projectid is not null");
		sqlBudget.append(" and A.financetypeid in (");
		sqlBudget.append("select financetypeid from cfg_financeaccountpara where paraid = 0"
						+ str_strAND);
		sqlBudget.append(")");
		sqlBudget.append(" and B.projectid = A.projectid");
		sqlBudget.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlBudget
				.append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

		// 3.2.读取:下级任务的其他资源的相关预算，即：指定的资金项目、所有预算项目、复数年、复数期期间预算
		StringBuffer sqlTask = new StringBuffer();
		sqlTask.append("select A.taskid, A.fiscalyear, A.fiscalnumber,");
		sqlTask
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlTask
				.append("where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid");
		sqlTask.append(" and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,");
		sqlTask.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,");
		sqlTask
				.append("(select sum(planbudget) FROM pj_financebudget_his  his_a ");
		sqlTask
				.append("where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid");
		sqlTask.append(" and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,");
		sqlTask
				.append("(select sum(planbudget) FROM pj_financebudget_his his_a ");
		sqlTask
				.append("where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid");
		sqlTask.append(" and his_a.fiscalYear=A.fiscalyear ");
		sqlTask.append("and his_a.fiscalNumber=A.fiscalNumber");
		sqlTask
				.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid");
		sqlTask
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,");
		sqlTask.append("C.projectid, B.type, B.sequencekey");
		sqlTask
				.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ");
		sqlTask.append(" where A.paraid=0 and A.taskid is not null");
		sqlTask.append(" and A.financetypeid in (");
		sqlTask.append("select financetypeid from cfg_financeaccountpara where paraid = 0"
						+ str_strAND);
		sqlTask.append(")");
		sqlTask.append(" and C.taskid = A.taskid");
		sqlTask.append(" and B.projectid = C.projectid");
		sqlTask.append(" and B.sequencekey like '" + sequenceKey + "%'");
		sqlTask
				.append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

		// 1.从数据库中读取计算所需的一切数据
		try {
			Vector resPrj1 = dbm.executeQueryVector3(sqlPrj.toString());
			Vector resBudget1 = dbm.executeQueryVector3(sqlBudget.toString());
			Vector resTask1 = dbm.executeQueryVector3(sqlTask.toString());
			Vector resFis1 = dbm.executeQueryVector3(sqlFis.toString());

			// 2.将资金预算的数据放入数组ret中

			// 表示年度的期间数
			int fiscalsize1 = resFis1.size();

			// 预算类型
			String strBudgetNames[] = new String[] { "BASEBUDGET",
					"PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET",
					"PREVIOUSBUDGET" };
			String strBudgetName = strBudgetNames[iBudgetType];

			for (int i = 0; i < resPrj1.size(); i++) {
				ProjectCostVO iPrjItems1 = new ProjectCostVO();

				Hashtable record = (Hashtable) resPrj1.get(i);

				// 相关
				iPrjItems1.projectId = Long
						.parseLong((String) record.get("PROJECTID"));
				// 上级项目编码、本项目编码
				iPrjItems1.sequenceKey = (String) record.get("SEQUENCEKEY");
				// 项目名称
				iPrjItems1.projectName = (String) record.get("PROJECTNAME");
				// 部门编码
				iPrjItems1.departmentId = (String) record.get("DEPARTMENTID");
				// 项目类型
				iPrjItems1.type = Integer.parseInt((String) record.get("TYPE"));

				// 资金相关
				iPrjItems1.fiscalname = new String[fiscalsize1];
				iPrjItems1.financeNumberValue = new double[fiscalsize1];

				// 读取数据库的项目年度数据
				for (int j = 0; j < fiscalsize1; j++) {
					iPrjItems1.fiscalname[j] = (String) (((Hashtable) resFis1
							.get(j))
							.get("fiscalname".toUpperCase()));

					// 数组资金清零
					iPrjItems1.financeNumberValue[j] = 0.00;
				}

				// 展示的数据:叶子值
				if (((String) record.get("TYPE")).equals("1")) {
					for (int j = 0; j < resBudget1.size(); j++) {
						Hashtable record_j = (Hashtable) resBudget1.get(j);

						if (Long.parseLong((String) record_j.get("PROJECTID")) == iPrjItems1.projectId) {
							// 财政年度--期间 下标
							int jjj = getFiscalIndex(resFis1, record_j);

							// 资金数
							double currentBudget = 0.00d;
							if (!((String) record_j.get(strBudgetName)).equals("")
									&& jjj >= 0) {
								currentBudget = Double.parseDouble((String) record_j
										.get(strBudgetName));

								iPrjItems1.financeNumberValue[jjj] = currentBudget;
							}
						}
					}
				}

				// 分支值
				for (int j = 0; j < resBudget1.size(); j++) {
					Hashtable record_j = (Hashtable) resBudget1.get(j);

					if (Long.parseLong((String) record_j.get("PROJECTID")) != iPrjItems1.projectId
							&& !((String) record_j.get("TYPE")).equals("0")
							&& ((String) record_j.get("SEQUENCEKEY"))
									.startsWith(iPrjItems1.sequenceKey)
							&& !((String) record_j.get(strBudgetName)).equals("")) {
						// 财政年度--期间：下标
						int jjj = getFiscalIndex(resFis1, record_j);

						// 资金数
						double currentBudget = Double.parseDouble((String) record_j
								.get(strBudgetName));

						// 该项目的本期期间预算
						iPrjItems1.financeNumberValue[jjj] += currentBudget;
					}
				}

				// 分支值
				for (int j = 0; j < resTask1.size(); j++) {
					Hashtable record_j = (Hashtable) resTask1.get(j);

					if (!((String) record_j.get("TYPE")).equals("0")
							&& ((String) record_j.get("SEQUENCEKEY"))
									.startsWith(iPrjItems1.sequenceKey)
							&& !((String) record_j.get(strBudgetName)).equals("")) {
						// 财政年度--期间：下标
						int jjj = getFiscalIndex(resFis1, record_j);

						// 资金数
						double currentBudget = Double.parseDouble((String) record_j
								.get(strBudgetName));

						// 该项目的本期期间预算
						iPrjItems1.financeNumberValue[jjj] += currentBudget;
					}
				}

				// 将绘制数据的集合放入要返回的数据中
				ret.add(iPrjItems1);
			}
		} catch (Exception e) {
			throw e;
		}

		return ret;
	}

    /**
     *
     * @param pid      项目ID
     * @param flag     预算类型
     * @param labor    1 = only labor finance accounts
     * @param paraflag finance account para id; 1 also excludes payback accounts
     * @return List<ProjectCostVO>
     */
  public List getProjectCost(long pid,int flag,int labor,int paraflag) throws Exception {
      List rtnList = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("select SEQUENCEKEY from pj_baseinfo where projectid = " + pid);

        String ID = "";

        try {

            // If several rows come back, ID keeps the last sequence key. If none come back, ID
            // stays empty and the LIKE filters below match every sequence key.
            Vector vData = dbm.executeQueryVector3(sql.toString());

            for (int i=0; i<vData.size(); i++) {
                Hashtable ht = (Hashtable)vData.get(i);
                ID = (String)ht.get("SEQUENCEKEY");

            }
        } catch (Exception e) {
            throw e;
        }

        String laborSql = "";
        // Applies only to the main finance-account filter, not to the history subqueries, so base,
        // first and previous budgets include non-labor accounts.
        if(labor==1){
            laborSql = " and labor = 1";
        }
          // paraflag is used both as the account para id in every subquery and as the switch that
          // excludes payback accounts when it equals 1.
          int paraid = paraflag;
          String paraSql = "";
          if(paraid==1){
              paraSql = " and payback=0";
          }

        StringBuffer sql1 = new StringBuffer();
        sql1.append("select projectid, projectname, type, sequencekey, departmentid")
            .append(" from pj_baseinfo")
            .append(" where projectid = " + pid)
            .append(" order by sequencekey");

        StringBuffer sql2 = new StringBuffer();
        sql2.append("select fiscalyear, fiscalnumber, fiscalname")
            .append(" from cfg_fiscalyearpara")
            .append(" where delflag <> 1")
            .append(" order by fiscalyear, fiscalnumber");

        StringBuffer sql3 = new StringBuffer();
        // Three correlated subqueries read the history table for the same project and period.
        // basebudget uses the latest projectVer, firstbudget the earliest, and previousbudget the
        // highest version below the latest. All three use the same finance account filter as the
        // main query, except the labor filter. previousbudget has no rows to sum when a project
        // has only one version.
        sql3.append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
            .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
            .append("B.type, B.sequencekey")
            .append(" from pj_financebudget  A, pj_baseinfo  B ")
            .append(" where A.projectid is not null")
            .append(" and A.financetypeid in (")
            .append("select financetypeid from cfg_financeaccountpara where paraid = " + paraid+paraSql)
            .append(laborSql)
            .append(")")
            .append(" and B.projectid = A.projectid")
            .append(" and B.sequencekey like '" + ID + "%'")
            .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

        StringBuffer sql4 = new StringBuffer();
        // Same as the project query, but keyed by task. Versions are chosen per owning project C,
        // so every task of a project reads the same base, first and previous version.
        sql4.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
            .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
            .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
            .append(" and his_a.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = " + paraid + paraSql + ")")
            .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
            .append("C.projectid, B.type, B.sequencekey")
            .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
            .append(" where A.taskid is not null")
            .append(" and A.financetypeid in (")
            .append("select financetypeid from cfg_financeaccountpara where paraid = " + paraid+paraSql)
            .append(laborSql)
            .append(")")

            .append(" and C.taskid = A.taskid")
            .append(" and B.projectid = C.projectid")
            .append(" and B.sequencekey like '" + ID + "%'")
            .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

        try {
            Vector projects          = dbm.executeQueryVector3(sql1.toString());
            Vector financebudgets    = dbm.executeQueryVector3(sql3.toString());
            Vector taskfinancebudget = dbm.executeQueryVector3(sql4.toString());
            // Fiscal periods are ordered by year, then number. Position k in fiscalname and
            // financeNumberValue is the k-th period that is not deleted.
            Vector fiscalyearpara    = dbm.executeQueryVector3(sql2.toString());

            int size = fiscalyearpara.size();
            String[] type = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET","FIRSTBUDGET","PREVIOUSBUDGET"};
            // flag selects the column: 0 base, 1 plan, 2 actual, 3 first, 4 previous. Any other
            // value throws before any VO is built.
            String budgetType = type[flag];

            for (int i=0; i<projects.size(); i++) {
                ProjectCostVO pcVO = new ProjectCostVO();

                Hashtable hData = (Hashtable)projects.get(i);

                   pcVO.projectId = Long.parseLong((String)hData.get("PROJECTID"));
                pcVO.sequenceKey = (String)hData.get("SEQUENCEKEY");
                pcVO.projectName = (String)hData.get("PROJECTNAME");
                pcVO.departmentId = (String)hData.get("DEPARTMENTID");
                       pcVO.type = Integer.parseInt((String)hData.get("TYPE"));

                pcVO.fiscalname = new String[size];
                pcVO.financeNumberValue = new double[size];


                //给会计期间名称赋值，金额清零（按会计期间数量）
                for (int k=0; k<size; k++) {
                    // Row keys from executeQueryVector3 are read in upper case throughout, hence
                    // the upper-casing here.
                    pcVO.fiscalname[k] = (String)((Hashtable)fiscalyearpara.get(k)).get("fiscalname".toUpperCase());
                    pcVO.financeNumberValue[k] = 0;
                }

                //给projectId相同的项目赋值
                //pcVO.type= 1
                if ( ((String)hData.get("TYPE")).equals("1") ) {

                    // Only type "1" projects take their own rows. Each row is assigned, not added.
                    // The group by in sql3 yields one row per project and period, so nothing is
                    // overwritten. Rows with an empty value leave the period at zero, because an
                    // empty string cannot be parsed.
                    for (int j=0; j<financebudgets.size(); j++) {
                        Hashtable ht = (Hashtable)financebudgets.get(j);

                        if (Long.parseLong((String)ht.get("PROJECTID")) == pcVO.projectId) {

                            int index = getFiscalIndex(fiscalyearpara, ht);
                            if (!((String)ht.get(budgetType)).equals("")) {
                                pcVO.financeNumberValue[index] = Double.parseDouble((String)ht.get(budgetType));
                            }
                        }
                    }
                }

                //给序列包含的项目赋值
                for (int j=0; j<financebudgets.size(); j++) {
                    Hashtable ht = (Hashtable)financebudgets.get(j);

                    //将所有序列号符合的项目加到里面
                    if (     (Long.parseLong((String) ht.get("PROJECTID")) != pcVO.projectId) &&
                             (!((String) ht.get("TYPE")).equals("0"))
                             &&
                             ((String) ht.get("SEQUENCEKEY")).startsWith(pcVO.sequenceKey)
                             &&
                             (!((String) ht.get(budgetType)).equals(""))) {
                        int index = getFiscalIndex(fiscalyearpara, ht);
                        double fund = Double.parseDouble((String) ht.get(budgetType));
                        pcVO.financeNumberValue[index] += fund;
                    }
                }

                //give value to vo, include sequencekey
                for (int j=0; j<taskfinancebudget.size(); j++) {
                    Hashtable ht = (Hashtable)taskfinancebudget.get(j);
                    //将所有序列号符合的项目加到里面
                    if (!((String)ht.get("TYPE")).equals("0") &&
                            ((String)ht.get("SEQUENCEKEY")).startsWith(pcVO.sequenceKey)
                            &&
                            (!((String)ht.get(budgetType)).equals("")))
                    {
                        int index = getFiscalIndex(fiscalyearpara, ht);
                        double fund = Double.parseDouble((String)ht.get(budgetType));
                        pcVO.financeNumberValue[index] += fund;
                    }
                }

                rtnList.add(pcVO);
            }

        } catch (Exception e) {
            throw e;
        }

        return rtnList;
    }

    /**
     * gethead data by projectId
     * @param pid projectId
     * @return List<ProjectCostVO>
     * @throws Exception
     */
    public List getProjectHead(long pid) throws Exception {
          List rtnList = new ArrayList();

          StringBuffer sql = new StringBuffer();
          sql.append("select SEQUENCEKEY from pj_baseinfo where projectid = " + pid);

          String ID = "";

          try {

              Vector vData = dbm.executeQueryVector3(sql.toString());

              for (int i=0; i<vData.size(); i++) {
                  Hashtable ht = (Hashtable)vData.get(i);
                  ID = (String)ht.get("SEQUENCEKEY");

              }
          } catch (Exception e) {
              throw e;
          }

          // No labor filter is applied here. The empty string is appended so that the query shape
          // matches getProjectCost.
          String laborSql = "";

          StringBuffer sql1 = new StringBuffer();
          sql1.append("select projectid, projectname, type, sequencekey, departmentid")
              .append(" from pj_baseinfo")
              .append(" where projectid = " + pid);

          StringBuffer sql2 = new StringBuffer();
          sql2.append("select fiscalyear, fiscalnumber")
              .append(" from cfg_fiscalyearpara")
              .append(" where delflag <> 1")
              .append(" order by fiscalyear, fiscalnumber");

          StringBuffer sql3 = new StringBuffer();
          sql3.append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
              .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
              .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
              .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
              .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
              .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
              .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
              .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
              .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
              .append("sum(A.userdefine10) user10,")
              .append("B.type, B.sequencekey")
              .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
              .append(" where A.projectid is not null")
              .append(laborSql)
              .append(" and B.projectid = A.projectid")
              .append(" and B.sequencekey like '" + ID + "%'")
              .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");

          StringBuffer sql4 = new StringBuffer();
          sql4.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
              .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
              .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
              .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
              .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
              .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
              .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
              .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
              .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
              .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
              .append("sum(A.userdefine10) user10,")
              .append("C.projectid, B.type, B.sequencekey")
              .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
              .append(" where A.taskid is not null")
              .append(laborSql)
              .append(" and C.taskid = A.taskid")
              .append(" and B.projectid = C.projectid")
              .append(" and B.sequencekey like '" + ID + "%'")
              .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

          try {
              Vector projects          = dbm.executeQueryVector3(sql1.toString());
              Vector financebudgets    = dbm.executeQueryVector3(sql3.toString());
              Vector taskfinancebudget = dbm.executeQueryVector3(sql4.toString());
              Vector fiscalyearpara    = dbm.executeQueryVector3(sql2.toString());

              int size = fiscalyearpara.size();
              // Positions 5-9 are left blank so that USER1..USER10 land at indexes 10-19. Each
              // blank entry still gets a VO, and its values stay zero.
              String[] type = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET","FIRSTBUDGET","PREVIOUSBUDGET","","","","","",
                               "USER1","USER2","USER3","USER4","USER5","USER6","USER7","USER8","USER9","USER10"
              };

              // Only the first row for pid is used as the header for every VO. The call fails if
              // pid has no row.
              Hashtable hData = (Hashtable)projects.get(0);

              // Builds one VO per entry of type, in the same order. rtnList.get(flag) below relies
              // on that order to find the VO for each budget column.
              for (int flag=0; flag<type.length; flag++) {

                  ProjectCostVO pcVO = new ProjectCostVO();

                     pcVO.projectId = Long.parseLong((String)hData.get("PROJECTID"));
                  pcVO.sequenceKey = (String)hData.get("SEQUENCEKEY");
                  pcVO.projectName = (String)hData.get("PROJECTNAME");
                  pcVO.departmentId = (String)hData.get("DEPARTMENTID");
                         pcVO.type = Integer.parseInt((String)hData.get("TYPE"));
                  // fiscalname is not filled here. Callers get only the amounts, indexed like the
                  // ordered fiscal period list.
                  pcVO.financeNumberValue = new double[size];

                  //金额清零（按会计期间数量）
                  for (int k=0; k<size; k++) {
                      pcVO.financeNumberValue[k] = 0;
                  }

                  rtnList.add(pcVO);
              }


              //给projectId相同的项目赋值
              //pcVO.type= 1
              if ( ((String)hData.get("TYPE")).equals("1") ) {

                  for (int j=0; j<financebudgets.size(); j++) {
                      Hashtable ht = (Hashtable)financebudgets.get(j);

                      // Compares with pid rather than the VO, since every VO here describes the
                      // same project.
                      if (Long.parseLong((String)ht.get("PROJECTID")) == pid) {

                          int index = getFiscalIndex(
                                          (String)ht.get("FISCALYEAR"),
                                          (String)ht.get("FISCALNUMBER"),
                                          fiscalyearpara);

                          double fund = 0;

                          for (int flag=0; flag<type.length; flag++) {
                              // The blank check on the type name must come first. Reading a row
                              // with an empty key would give no value to compare.
                              if((!type[flag].equals("")) && !((String)ht.get(type[flag])).equals("")) {
                                  fund = Double.parseDouble(((String)ht.get(type[flag])));
                                  // Only non-negative indexes are written, so rows whose period is
                                  // not among the loaded fiscal periods are dropped.
                                  if (index>= 0)
                                     ((ProjectCostVO)rtnList.get(flag)).financeNumberValue[index] += fund;
                              }
                          }
                      }
                  }
              }

              //给序列包含的项目赋值
              for (int j=0; j<financebudgets.size(); j++) {
                  Hashtable ht = (Hashtable)financebudgets.get(j);

                  //将所有序列号符合的项目加到里面
                  if (     (Long.parseLong((String) ht.get("PROJECTID")) != pid) &&
                           (!((String) ht.get("TYPE")).equals("0"))
                           &&
                           ((String) ht.get("SEQUENCEKEY")).startsWith(ID)
                      ) {
                      for (int flag=0; flag<type.length; flag++) {
                          if((!type[flag].equals("")) && !((String)ht.get(type[flag])).equals("")) {
                              // The index depends only on the row, not on flag. It is looked up
                              // once per non-empty column.
                              int     index = getFiscalIndex((String) ht.get("FISCALYEAR"),
                                                        (String) ht.get("FISCALNUMBER"),
                                                        fiscalyearpara);
                              double fund = 0;
                              fund = Double.parseDouble(((String)ht.get(type[flag])));
                              if (index>= 0)
                                  ((ProjectCostVO)rtnList.get(flag)).financeNumberValue[index] += fund;
                          }
                      }
                  }
              }

              //give value to vo, include sequencekey
              for (int j=0; j<taskfinancebudget.size(); j++) {
                  Hashtable ht = (Hashtable)taskfinancebudget.get(j);
                  //将所有序列号符合的项目加到里面
                  if (!((String)ht.get("TYPE")).equals("0") &&
                          ((String)ht.get("SEQUENCEKEY")).startsWith(ID))
                  {
                      for (int flag=0; flag<type.length; flag++) {
                          if((!type[flag].equals("")) && !((String)ht.get(type[flag])).equals("")) {
                              int index = getFiscalIndex(
                              (String) ht.get("FISCALYEAR"),
                              (String) ht.get("FISCALNUMBER"),
                              fiscalyearpara);
                              double fund = 0;
                              fund = Double.parseDouble(((String)ht.get(type[flag])));
                              if (index>= 0)
                                  ((ProjectCostVO)rtnList.get(flag)).financeNumberValue[index] += fund;
                          }
                      }
                  }
              }

              // totalCurrentFinValue split avg
              for(int flag=0;flag<type.length;flag++){
                  ProjectCostVO pcVO = (ProjectCostVO)rtnList.get(flag);
                  int start=0;
                  int end=0;
                  boolean findStart = false;
                  for(int j=0;j<size;j++) {
                      if(!findStart  && pcVO.financeNumberValue[j]>0){
                          start = j;
                          findStart=true;
                      }
                      if(pcVO.financeNumberValue[j]>0){
                          end = j;
                      }

                      // Negative values add to the total but never move start or end.
                      pcVO.totalCurrentFinValue += pcVO.financeNumberValue[j];
                  }
                  pcVO.totalCurrentFinValue = pcVO.totalCurrentFinValue/(end-start+1);
              }



          } catch (Exception e) {
              throw e;
          }

          return rtnList;
      }
    /*----------------------------------------------------------------------------------
     * arg: projectid,finance account paraid
     * return: List (one ProjectCostVO per budget kind)
     *----------------------------------------------------------------------------------*/
	public List getProjectCost(long projectID,int paraID)throws Exception
	{
	    List resultValue=new ArrayList();
	    StringBuffer sb=new StringBuffer();
	    String sequenceKey="";
	    sb.append("select SEQUENCEKEY from pj_baseinfo where projectid = "+projectID);
	    try
	    {
	        Vector vector=dbm.executeQueryVector3(sb.toString());
	        Hashtable ht=null;
	        for(int i=0;i<vector.size();i++)
	        {
	            ht=(Hashtable)vector.get(i);
	            // The last row wins. If no row is found, sequenceKey stays empty, so LIKE matches
	            // every key and startsWith always returns true.
	            sequenceKey=(String)ht.get("SEQUENCEKEY");
	        }
	    }
	    catch(Exception e)
		{
		    throw e;
		}
		// This overload applies no labor or fiscal-year filter. Both strings stay empty.
		String str_labor="";
		String str_fy="";
	    StringBuffer sql1=new StringBuffer();
		sql1.append("select projectid, projectname, type, sequencekey, departmentid")
			.append(" from pj_baseinfo")
			.append(" where projectid = "+projectID)
			.append(" order by sequencekey");
		
		//PlanBudget=transfer budget; ActualBudget=received budget
		StringBuffer sql2=new StringBuffer();
		sql2.append("select A.projectid,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")//original budget
		  .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
		  .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")//first budget
		  .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
		  .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")//previous budget
		  .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
		  .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
		  .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
		  .append("sum(A.userdefine10) user10,")
		  .append("B.type, B.sequencekey")
		  .append(" from pj_financebudget  A, pj_baseinfo  B ")
		  .append(" where A.projectid is not null")
		  .append(" and A.financetypeid in (")
		  .append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
		  .append(str_labor).append(")")
		  .append(" and B.projectid = A.projectid")
		  .append(" and B.sequencekey like '"+sequenceKey+"%'")
		  .append(" and B.type = 1")
		  .append(str_fy)
		  .append(" group by A.projectid, B.type, B.sequencekey");

	    StringBuffer sql3=new StringBuffer();
		sql3.append("select A.taskid,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")//original budget
		  .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
		  .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")//first budget
		  .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
		  .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")//previous budget
		  .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
		  .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
		  .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
		  .append("sum(A.userdefine10) user10,")
		  .append("C.projectid, B.type, B.sequencekey")
		  .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
		  .append(" where A.taskid is not null")
		  .append(" and A.financetypeid in (")
		  .append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
		  .append(str_labor).append(")")
		  .append(" and C.taskid = A.taskid")
		  .append(" and B.projectid = C.projectid")
		  .append(" and B.sequencekey like '"+sequenceKey+"%'")
		  .append(" and B.type = 1")
		  .append(str_fy)
		  .append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
	    
	    try
		{
	        /*-----------------------------------------------------------*
			 * resultValue[i]object sortRule:
			 * [0] base budget
			 * [1] plan budget
			 * [2] actual budget
			 * [3] first budget
			 * [4] previous budget
			 * [5] ~ [9] this is default value
			 * [10] user defined 1
			 * [11] user defined 2
			 * [12] user defined 3
			 * [13] user defined 4
			 * [14] user defined 5
			 * [15] user defined 6
			 * [16] user defined 7
			 * [17] user defined 8
			 * [18] user defined 9
			 * [19] user defined 10
			 *1.setBaseInfo and initial:
			 * 2.cost = project budget + sub-project budgets + task budgets
			 *-----------------------------------------------------------*/
			Vector vector1=dbm.executeQueryVector3(sql1.toString());
			// All three queries run before any parsing. A failure in any of them aborts the call
			// through the rethrow below.
			Vector vector2=dbm.executeQueryVector3(sql2.toString());
			Vector vector3=dbm.executeQueryVector3(sql3.toString());
			//initial resultValue[{i}]object
			int countC=1;
			//money sort		
			String [] moneySort = {"BASEBUDGET","PLANBUDGET","ACTUALBUDGET","FIRSTBUDGET","PREVIOUSBUDGET","","","","","","USER1","USER2","USER3","USER4","USER5","USER6","USER7","USER8","USER9","USER10"};
			// Shared project fields come from the first row of sql1. An empty result makes
			// Vector.get throw, so an unknown projectID fails here.
			Hashtable ht=(Hashtable)vector1.get(0);
			for(int j=0;j<moneySort.length;j++)
			{
				ProjectCostVO projectCostVO=new ProjectCostVO();
				projectCostVO.projectId=Long.parseLong((String)ht.get("PROJECTID"));
				projectCostVO.sequenceKey=(String)ht.get("SEQUENCEKEY");
				projectCostVO.projectName=(String)ht.get("PROJECTNAME");
				projectCostVO.departmentId=(String)ht.get("DEPARTMENTID");
				projectCostVO.type=Integer.parseInt((String)ht.get("TYPE"));
				// Each kind gets a single slot. Only index 0 is ever written below, because j is
				// never advanced.
				projectCostVO.financeNumberValue=new double[countC];
				for(int m=0;m<countC;m++)
				{
					projectCostVO.financeNumberValue[m]=0;
				}
				resultValue.add(projectCostVO);
			}
			//projectbase & project financial data
			if(((String)ht.get("TYPE")).equals("1"))
			{
			    for(int i=0;i<vector2.size();i++)
		        {
		            Hashtable ht2=(Hashtable)vector2.get(i);
		            if(Long.parseLong((String)ht2.get("PROJECTID"))==projectID)
		            {
		            	int j=0;
		            	for(int k=0;k<moneySort.length;k++)
		            	{
		            		if(!moneySort[k].equals(""))
		            		{
		            			// An empty value means no amount. Skipping it keeps
		            			// Double.parseDouble from throwing NumberFormatException on an
		            			// empty string.
		            			if(!((String)ht2.get(moneySort[k])).equals(""))
		    	            	{
		    	            	    ((ProjectCostVO)resultValue.get(k)).financeNumberValue[j]=Double.parseDouble((String)ht2.get(moneySort[k]));
		    	            	}
		            		}	
		    	        }
		            }
			    }
			}
			//subproject financial data	
			for(int i=0;i<vector2.size();i++)
	        {
	            Hashtable ht2=(Hashtable)vector2.get(i);
	            // Sub-projects are rows other than the project itself whose sequence key begins
	            // with the project's key.
	            if((Long.parseLong((String)ht2.get("PROJECTID")))!=projectID
	               &&!((String)ht2.get("TYPE")).equals("0")
	               &&((String)ht2.get("SEQUENCEKEY")).startsWith(sequenceKey))
	            {
	            	for(int k=0;k<moneySort.length;k++)
	            	{
	            		if(!moneySort[k].equals(""))
	            		{
	            			if(!((String)ht2.get(moneySort[k])).equals(""))
	        	    		{
	            				((ProjectCostVO)resultValue.get(k)).financeNumberValue[0]+=Double.parseDouble((String)ht2.get(moneySort[k]));
	        	    		}
	            		}
	            		
	            	}
	            }
	        }
			//task financial data
			for(int i=0;i<vector3.size();i++)
	        {
	            Hashtable ht3=(Hashtable)vector3.get(i);
	            // Task rows have no project-id exclusion, so tasks of the project itself and of
	            // its sub-projects are both added.
	            if(!((String)ht3.get("TYPE")).equals("0")
		               	&&((String)ht3.get("SEQUENCEKEY")).startsWith(sequenceKey))
		        {
	            	for(int k=0;k<moneySort.length;k++)
	            	{
	            		if(!moneySort[k].equals(""))
	            		{
	            			if(!((String)ht3.get(moneySort[k])).equals(""))
	    	    		    {
	    	    		    	((ProjectCostVO)resultValue.get(k)).financeNumberValue[0]+=Double.parseDouble((String)ht3.get(moneySort[k]));
	    	    		    }
	            		}
	            		
	                }
		        }
	        }
		}
		catch(Exception e)
		{
		    throw e;
		}
		// The list always holds 20 value objects, one per moneySort position, in that order.
		return resultValue;
	}
	
    /*-----------------------------------------------------------*
	 * arg: projectid,budget type,account paraid,labor value,fiscalYear
	 * Cost = project budget + sum(sub-project budgets) + sum(task budgets)
	 * labor: all=0;labor=1-----------------------------------------------------------*/
	public ProjectCostVO getProjectCost(long projectID,int budgetType,int paraID,int labor,int fiscalYear)throws Exception
	{
	    ProjectCostVO projectCostVO=new ProjectCostVO();
	    StringBuffer sb=new StringBuffer();
	    String sequenceKey="";
	    sb.append("select SEQUENCEKEY from pj_baseinfo where projectid = "+projectID);
	    try
	    {
	        Vector vector=dbm.executeQueryVector3(sb.toString());
	        Hashtable ht=null;
	        for(int i=0;i<vector.size();i++)
	        {
	            ht=(Hashtable)vector.get(i);
	            sequenceKey=(String)ht.get("SEQUENCEKEY");
	        }
	    }
	    catch(Exception e)
		{
		    throw e;
		}
		String str_labor="";
		// The labor filter sits inside the financetypeid subquery. It narrows which finance types
		// qualify, not which budget rows.
		if(labor==1)
		{
		    str_labor=" and labor = 1";
		}
		String str_year="";
		if(fiscalYear>0)
		{
		    str_year=" and fiscalyear = "+fiscalYear;
		}
		String str_fy="";
		// A fiscal year of 0 or less adds no year condition, so all years are summed.
		if(fiscalYear>0)
		{
		    str_fy=" and A.fiscalyear = "+fiscalYear;
		}
		String projectField="";
		if(budgetType==0)//original budget
		{
			projectField="BASEBUDGET";
		}
		else if(budgetType==1)//transfer
		{
		    projectField="PLANBUDGET";
		}
		else if(budgetType==2)//receive
		{
		    projectField="ACTUALBUDGET";
		}
		else if(budgetType>=10&&budgetType<=19)//user defined
		{
		    // Types 10 to 19 map to USERDEFINE1 to USERDEFINE10, for example 10 gives USERDEFINE1
		    // and 19 gives USERDEFINE10.
		    projectField="USERDEFINE"+(budgetType-9);
		}
		
	    StringBuffer sql1=new StringBuffer();
		sql1.append("select projectid, projectname, type, sequencekey, departmentid")
			.append(" from pj_baseinfo")
			.append(" where projectid = "+projectID)
			.append(" order by sequencekey");
		
		//PlanBudget=transfer budget; ActualBudget=received budget
		StringBuffer sql2=new StringBuffer();
		// The base budget is read from the history table at the latest projectVer rather than from
		// pj_financebudget.
		if(projectField.equals("BASEBUDGET"))
		{
			sql2.append("select A.projectid, sum(A.planBudget) budget,")
				.append("B.type, B.sequencekey")
				.append(" from pj_financebudget_his  A, pj_baseinfo  B ")
				.append(" where A.projectid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and B.projectid = A.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)")
				.append(" group by A.projectid, B.type, B.sequencekey");
		}
		else
		{
			sql2.append("select A.projectid, sum(A.").append(projectField).append(") budget,")
				.append("B.type, B.sequencekey")
				.append(" from pj_financebudget  A, pj_baseinfo  B ")
				.append(" where A.projectid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and B.projectid = A.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" group by A.projectid, B.type, B.sequencekey");
		}
	    
	    StringBuffer sql3=new StringBuffer();
		// For tasks, the latest version is taken per project and task, not per project as in sql2.
		if(projectField.equals("BASEBUDGET"))
		{
			sql3.append("select A.taskid, sum(A.planBudget) budget,")
				.append("C.projectid, B.type, B.sequencekey")
				.append(" from pj_financebudget_his  A, pj_baseinfo  B, tk_baseinfo  C ")
				.append(" where A.taskid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and C.taskid = A.taskid")
				.append(" and B.projectid = C.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.taskid=A.taskid)")
				.append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
		}
		else
		{
			sql3.append("select A.taskid, sum(A.").append(projectField).append(") budget,")
				.append("C.projectid, B.type, B.sequencekey")
				.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
				.append(" where A.taskid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and C.taskid = A.taskid")
				.append(" and B.projectid = C.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
		}
	    
	    try
		{
	        /*-----------------------------------------------------------*
			 * Cost field:
			 * [0] Cost
			 *-----------------------------------------------------------*/
			Vector vector1=dbm.executeQueryVector3(sql1.toString());
			Vector vector2=dbm.executeQueryVector3(sql2.toString());
			Vector vector3=dbm.executeQueryVector3(sql3.toString());
			//initial resultValue[{i}]object
			int countC=1;
			String budgetField="BUDGET";
			// The value object is refilled for each sql1 row, so the last row's figures are
			// returned. With no rows the object keeps its defaults.
			for(int i=0;i<vector1.size();i++)
	        {
				Hashtable ht=(Hashtable)vector1.get(i);
	            /*-------Cost=all sub budget of project budget addition;----------------------------------------------*/
	            projectCostVO.projectId=Long.parseLong((String)ht.get("PROJECTID"));
	            projectCostVO.sequenceKey=(String)ht.get("SEQUENCEKEY");
	            projectCostVO.projectName=(String)ht.get("PROJECTNAME");
	            projectCostVO.departmentId=(String)ht.get("DEPARTMENTID");
	            projectCostVO.type=Integer.parseInt((String)ht.get("TYPE"));
				// The cost slot is reset for each row before the three passes add into it.
				projectCostVO.financeNumberValue=new double[countC];
				for(int m=0;m<countC;m++)
				{
					projectCostVO.financeNumberValue[m]=0;
				}
				if(((String)ht.get("TYPE")).equals("1"))
				{
				    for(int l=0;l<vector2.size();l++)
		            {
		                Hashtable ht2=(Hashtable)vector2.get(l);
		                // The project's own row is assigned, not added, so this pass must run
		                // before the sub-project and task passes add onto slot 0.
		                if(Long.parseLong((String)ht2.get("PROJECTID"))==projectCostVO.projectId)
		                {
		                	int n=0;
		                	if(!((String)ht2.get(budgetField)).equals(""))
		                	{
		                	    /*-------the project's own budget----------------------------------------------*/
		                	    projectCostVO.financeNumberValue[n]=Double.parseDouble((String)ht2.get(budgetField));
		                	}
		                }
				    }
				}
				for(int k=0;k<vector2.size();k++)
		        {
		            Hashtable ht2=(Hashtable)vector2.get(k);
		            if((Long.parseLong((String)ht2.get("PROJECTID")))!=projectCostVO.projectId
		               &&!((String)ht2.get("TYPE")).equals("0")
		               &&((String)ht2.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
		            {
		            	// Sub-project amounts are added on top of the project's own budget. Type 0
		            	// rows are excluded.
		            	if(!((String)ht2.get(budgetField)).equals(""))
		            	{
		            	    /*-------add sub-project budgets (the project itself excluded)----------------------------------------------*/
		            		projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht2.get(budgetField));
		            	}
		            }
		        }
				for(int p=0;p<vector3.size();p++)
		        {
		            Hashtable ht3=(Hashtable)vector3.get(p);
		            // Tasks under the node's key are added, including tasks of the project itself.
		            if(!((String)ht3.get("TYPE")).equals("0")
		               	&&((String)ht3.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
		        	{
		            	if(!((String)ht3.get(budgetField)).equals(""))
		            	{
		            		/*-------add task budgets----------------------------------------------*/
		            	    projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht3.get(budgetField));
		            	}
		        	}
		        }
	        }
		}
		catch(Exception e)
		{
		    throw e;
		}
		return projectCostVO;
	}
	/*------------------------------------------------------------------------------------------------
	 * adds the budgets of all rows under the node's sequence key:
	 * [0] ~ [4] base, plan, actual, first, previous budget
	 *------------------------------------------------------------------------------------------------*/
	private void sumDeptCost(ProjectCostVO projectCostVO,Vector vector1,Vector vector2)
	{
		for(int l=0;l<vector1.size();l++)
        {
            Hashtable ht=(Hashtable)vector1.get(l);
            // A row counts when its sequence key begins with the node's key, so the node's own row
            // is included. All five amounts need financeNumberValue to hold at least five slots.
            if(((String)ht.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
            {
                if(!((String)ht.get("BASEBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
            	}
                if(!((String)ht.get("PLANBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("PLANBUDGET"));
            	}
                if(!((String)ht.get("ACTUALBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[2]+=Double.parseDouble((String)ht.get("ACTUALBUDGET"));
            	}
                if(!((String)ht.get("FIRSTBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("FIRSTBUDGET"));
            	}
                if(!((String)ht.get("PREVIOUSBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[4]+=Double.parseDouble((String)ht.get("PREVIOUSBUDGET"));
            	}
            }
        }
        // The second vector is summed the same way, and its amounts add onto those from the first.
        for(int l=0;l<vector2.size();l++)
        {
            Hashtable ht2=(Hashtable)vector2.get(l);
            if(((String)ht2.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
            {
            	if(!((String)ht2.get("BASEBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht2.get("BASEBUDGET"));
            	}
            	if(!((String)ht2.get("PLANBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht2.get("PLANBUDGET"));
            	}
            	if(!((String)ht2.get("ACTUALBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[2]+=Double.parseDouble((String)ht2.get("ACTUALBUDGET"));
            	}
            	if(!((String)ht2.get("FIRSTBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht2.get("FIRSTBUDGET"));
            	}
            	if(!((String)ht2.get("PREVIOUSBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[4]+=Double.parseDouble((String)ht2.get("PREVIOUSBUDGET"));
            	}
            }
        }
	}
	
	/*------------------------------------------------------------------------------------------------
	 * adds the base budget of the direct child departments into [1]
	 *------------------------------------------------------------------------------------------------*/
	private void sumDeptMoney(ProjectCostVO projectCostVO,Vector vector1)
	{
		for(int l=0;l<vector1.size();l++)
        {
            Hashtable ht=(Hashtable)vector1.get(l);
            // Only direct children count: PARENTID must equal the node's department and the node's
            // own row is left out. Deeper descendants are not added.
            if(!((String)ht.get("DEPARTMENTID")).equals(projectCostVO.departmentId)
               &&((String)ht.get("PARENTID")).equals(projectCostVO.departmentId))
            {
                if(!((String)ht.get("BASEBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
            	}
            }
        }
	}
	/*------------------------------------------------------------------------------------------------
	 * true if an ancestor row (by sequence key) of type 0 belongs to the given department
	 *------------------------------------------------------------------------------------------------*/
	private boolean relateDP(String curSequencekey,Vector vector,String departmentID)
	{
		boolean relateDP=false;
		for(int l=0;l<vector.size();l++)
        {
            Hashtable ht=(Hashtable)vector.get(l);
            // The row's own key is skipped, so only strict prefixes, that is ancestors, count. The
            // loop stops at the first type 0 ancestor of the same department.
            if(!curSequencekey.equals((String)ht.get("SEQUENCEKEY"))
               &&curSequencekey.startsWith((String)ht.get("SEQUENCEKEY"))
               &&((String)ht.get("TYPE")).equals("0")
               &&((String)ht.get("DEPARTMENTID")).equals(departmentID))
            {
            	relateDP=true;
            	break;
            }
        }
	    return relateDP;
	}
	/*------------------------------------------------------------------------------------------------
	 * adds base budgets for a department node:
	 * [1] the department's own budget
	 * [3] the budget of the department and its sub-departments
	 *------------------------------------------------------------------------------------------------*/
	private void sumDeptMoney(ProjectCostVO projectCostVO,Vector vector1,Vector vector2,Vector vectorDeptProject)
	{
		for(int l=0;l<vector1.size();l++)
        {
            Hashtable ht=(Hashtable)vector1.get(l);
            if(!((String)ht.get("DEPARTMENTID")).equals(projectCostVO.departmentId))
            {
            	// A row of another department counts toward [3] only when it is type 1 and its
            	// DEPTSEQUENCEKEY begins with the node's sequence key.
            	if(((String)ht.get("DEPTSEQUENCEKEY")).startsWith(projectCostVO.sequenceKey)
            		&&((String)ht.get("TYPE")).equals("1")
            		&&!((String)ht.get("BASEBUDGET")).equals(""))
            	{
            		projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
            	}
            }
            else
            {
            	if(!((String)ht.get("BASEBUDGET")).equals(""))
            	{
            		if(((String)ht.get("TYPE")).equals("1"))
            		{
            			projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));//all
            			// Every type 1 row of the node's own department goes into the total at
            			// [3]. It goes into [1] only when no type 0 ancestor of the same
            			// department holds it.
            			if(!relateDP((String)ht.get("SEQUENCEKEY"),vectorDeptProject,projectCostVO.departmentId))
	            		{
	            			projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));//self
	            		}
            			
            		}
            		else
            		{
            			// Own-department rows of other types add nothing to [3], only to [1], and
            			// under the same ancestor rule.
            			if(!relateDP((String)ht.get("SEQUENCEKEY"),vectorDeptProject,projectCostVO.departmentId))
            			{
            				projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));//self
            			}
            		}
            	}
            }
        }
        for(int l=0;l<vector2.size();l++)
        {
            Hashtable ht=(Hashtable)vector2.get(l);
            // Type 0 rows of this vector are ignored for both [1] and [3].
            if(!((String)ht.get("TYPE")).equals("0"))
            {
	            if(!((String)ht.get("DEPARTMENTID")).equals(projectCostVO.departmentId))
	            {
	            	if(((String)ht.get("DEPTSEQUENCEKEY")).startsWith(projectCostVO.sequenceKey)
	            		&&((String)ht.get("TYPE")).equals("1"))
	            	{
	            		if(!((String)ht.get("BASEBUDGET")).equals(""))
	            		{
	            			projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
	            		}
	            	}
	            }
	            else
	            {
	            	// An own-department row always adds to the total at [3]. It adds to [1] only
	            	// when no type 0 ancestor of the same department holds it.
	            	if(!((String)ht.get("BASEBUDGET")).equals(""))
	            	{
	            		projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
	            		if(!relateDP((String)ht.get("SEQUENCEKEY"),vectorDeptProject,projectCostVO.departmentId))
	            		{
	            			projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
	            		}
	            	}
	            }
            }
        }
	}	

  /**
   *
   * @param projectcost ProjectCostVO
   * @param fiscalYearList Vector
   * @param headList Vector
   * @param headDistributeList Vector
   * @param amountField String
   * @param size int
   * @param baseYear int
   */
  private void sumDeptHead(ProjectCostVO projectcost,
                          Vector fiscalYearList,
                          Vector headList,
                          Vector headDistributeList,
                          String amountField, int size, int baseYear)
  {
    for (int i = 0; i < headList.size(); i++)
    {
      Hashtable head = (Hashtable) headList.get(i);
      String sequencekey = (String) head.get("SEQUENCEKEY");
      // A string prefix match on the sequence key counts the department itself and every
      // department below it in the tree.
      if (sequencekey.startsWith(projectcost.sequenceKey))
      {
        String amount = (String) head.get(amountField);
        if (!amount.equals(""))
        {
          int n = getFiscalIndex(fiscalYearList, head);
          double value =0;
          value = Double.parseDouble(amount);
          // Only an index of zero or more or exactly -2 is counted. Any other negative result from
          // getFiscalIndex drops the row.
          if (n >= 0)
            projectcost.financeNumberValue[n] += value;
          else if (n == -2)
          {
            int year = Integer.parseInt( (String) head.get(
                "fiscalyear".toUpperCase())) - baseYear;
            // Years at or before baseYear, or more than size years after it, are silently left
            // out.
            if (year > 0 && year <= size)
            {
              // This method uses one slot per later year (year 1 goes to index 0), not the
              // five-slot blocks the other sums use.
              projectcost.postFinanceValue[year - 1] += value;
            }

          }

        }
      }
    }

    // Distributed rows are summed with the same prefix and year rules as the head rows, so one
    // amount can be counted from both lists.
    for (int i = 0; i < headDistributeList.size(); i++)
    {
      Hashtable head = (Hashtable) headDistributeList.get(i);
      String sequencekey = (String) head.get("SEQUENCEKEY");
      if (sequencekey.startsWith(projectcost.sequenceKey))
      {
        String amount = (String) head.get(amountField);
        if (!amount.equals(""))
        {
          int n = getFiscalIndex(fiscalYearList, head);
          double value =0;
          value = Double.parseDouble(amount);
          if (n >= 0)
            projectcost.financeNumberValue[n] += value;
          else if (n == -2)
          {
            int year = Integer.parseInt( (String) head.get(
                "fiscalyear".toUpperCase())) - baseYear;
            if (year > 0 && year <= size)
            {
              projectcost.postFinanceValue[year - 1] += value;
            }
          }
        }
      }
    }
  }

  /**
   *
   * @param projectcost ProjectCostVO
   * @param budgetList Vector
   * @param fiscalYearList Vector
   * @param size int
   * @param baseYear int
   */
  private void sumDeptResource(ProjectCostVO projectcost, Vector budgetList,
                              Vector fiscalYearList, int size, int baseYear)
  {
    for (int i = 0; i < budgetList.size(); i++)
    {
      Hashtable budget = (Hashtable) budgetList.get(i);
      String deptId = (String) budget.get("DEPARTMENTID");
      String parentId = (String) budget.get("PARENTID");
      // 本部门的直属下级部门的基础预算
      if (!deptId.equals(projectcost.departmentId)
          && parentId.equals(projectcost.departmentId))
      {
        String amount = (String) budget.get("BASEBUDGET");
        // An empty amount is skipped, but any other text must parse as a number or
        // Double.parseDouble throws.
        if (!amount.equals(""))
        {
          double value = 0;
          int n = getFiscalIndex(fiscalYearList, budget);
          value = Double.parseDouble(amount);
          if (n >= 0)
          {
            // Each fiscal column owns five consecutive slots and a base budget goes in slot 1, so
            // column n=2 writes index 11. postFinanceValue[1] keeps the running total of those
            // in-range base budgets.
            projectcost.financeNumberValue[n * 5 + 1] += value;
            projectcost.postFinanceValue[1] += value;
          }
          else if (n == -2)
          {
            int year = Integer.parseInt((String) budget.get(
                "fiscalyear".toUpperCase())) - baseYear;
            if (year > 0 && year <= size)
            {
              // Later years continue the same five-slot layout after block 0. For example,
              // baseYear 2020 and fiscal year 2023 give year 3 and index 16.
              projectcost.postFinanceValue[5 * year + 1] += value;
            }
          }
        }
      }
    }
  }

  /**
   *
   * @param projectcost ProjectCostVO
   * @param financeList Vector
   * @param outsideResourceList Vector
   * @param amountField String
   * @param fiscalYearList Vector
   * @param reserved int
   * @param size int
   * @param baseYear int
   * @param distributeList Vector
   */
  private void sumDeptResource(ProjectCostVO projectcost, Vector financeList,
                              Vector outsideResourceList, String amountField,
                              Vector fiscalYearList, int reserved,
                              int size, int baseYear, Vector distributeList)
  {
    for (int i = 0; i < financeList.size(); i++)
    {
      Hashtable budget = (Hashtable) financeList.get(i);
      String deptId = (String) budget.get("DEPARTMENTID");
      if (deptId.equals(projectcost.departmentId))
      {
        String amount = (String) budget.get(amountField);
        String sequencekey = (String) budget.get("SEQUENCEKEY");
        // Rows for which relateDP reports a link to this department through distributeList are
        // skipped, along with empty amounts.
        if (!amount.equals("") && !relateDP(sequencekey, distributeList, projectcost.departmentId))
        {
          double value = 0;
          int n = getFiscalIndex(fiscalYearList, budget);
          value = Double.parseDouble(amount);
          // A TYPE of "1" is added to slot 3 and to slot 1. Every other type goes to slot 1 only.
          if (((String) budget.get("TYPE")).equals("1"))
          {
            if (n >= 0)
            {
              projectcost.financeNumberValue[n * 5 + 3] += value;
              projectcost.financeNumberValue[n * 5 + 1] += value;
              projectcost.postFinanceValue[1] += value;
              projectcost.postFinanceValue[3] += value;
            }
            else if (n == -2)
            {
              int year = Integer.parseInt((String) budget.get(
                  "fiscalyear".toUpperCase())) - baseYear;
              if (year > 0 && year <= size)
              {
                projectcost.postFinanceValue[5 * year + 1] += value;
                projectcost.postFinanceValue[5 * year + 3] += value;
              }
            }
          }
          else
          {
            if (n >= 0)
            {
              projectcost.financeNumberValue[n * 5 + 1] += value;
              projectcost.postFinanceValue[1] += value;
            }
            else if (n == -2)
            {
              int year = Integer.parseInt((String) budget.get(
                  "fiscalyear".toUpperCase())) - baseYear;
              if (year > 0 && year <= size)
              {
                projectcost.postFinanceValue[5 * year + 1] += value;
              }
            }

          }

        }
      }
    }
    for (int i = 0; i < outsideResourceList.size(); i++)
    {
      Hashtable budget = (Hashtable) outsideResourceList.get(i);
      String type = (String) budget.get("TYPE");
      // Rows of TYPE "0" are ignored. Every other outside resource is added to both slot 1 and
      // slot 3.
      if (!type.equals("0"))
      {
        String deptId = (String) budget.get("DEPARTMENTID");
        if (deptId.equals(projectcost.departmentId))
        {
          String sequencekey = (String) budget.get("SEQUENCEKEY");
          if ( !relateDP(sequencekey, distributeList, projectcost.departmentId))
          {
            String amount = (String) budget.get(amountField);
            if (!amount.equals(""))
            {
              double value = 0;
              int n = getFiscalIndex(fiscalYearList, budget);
              value = Double.parseDouble(amount);
              if (n >= 0)
              {
                projectcost.financeNumberValue[n * 5 + 3] += value;
                projectcost.financeNumberValue[n * 5 + 1] += value;
                projectcost.postFinanceValue[1] += value;
                projectcost.postFinanceValue[3] += value;
              }
              else if (n == -2)
              {
                int year = Integer.parseInt((String) budget.get(
                    "fiscalyear".toUpperCase())) - baseYear;
                if (year > 0 && year <= size)
                {
                  projectcost.postFinanceValue[5 * year + 1] += value;
                  projectcost.postFinanceValue[5 * year + 3] += value;
                }
              }

            }
          }
        }
      }
    }

  }

  /**
   * <p>
   * Title: getDeptStatisticCost 求出本部门(departmentId)所有下阶部门的费用
   * </p>
   *
   * <p>
   * Description:
   * </p>
   *
   * @param departmentId
   *          long 部门ID
   * @param fiscalyear
   *          int 日财年
   * @param fiscalYearFlags
   *          int 是否限定对日财年
   * @param amountFlags
   *          int
   * @throws Exception
   * @return List
   */
  public List getDeptStatisticCost(long departmentId, int fiscalyear,
                                   int fiscalYearFlags, int amountFlags) throws
      Exception
  {
    List l = new ArrayList();
    ProjectCostVO projectcost = null;
    StringBuffer strsql = new StringBuffer();
    // 取出本部门的SEQUENCEKEY
    strsql.append("select SEQUENCEKEY from dpt_department")
        .append(" where departmentid = " + departmentId);
    String sequenceKey = "";
    try
    {
      Vector v1 = dbm.executeQueryVector3(strsql.toString());
      // If the query returns several rows, the sequence key of the last row is used.
      for (int i = 0; i < v1.size(); i++)
      {
        Hashtable ht = (Hashtable) v1.get(i);
        sequenceKey = (String) ht.get("SEQUENCEKEY");
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    String fiscalyearStr = "";
    String baseFiscalYear = "";
    // With flag 1, the same fiscal year limits both the current budget rows and the history
    // subqueries. Otherwise neither is filtered by year.
    if (fiscalYearFlags == 1)
    {
      fiscalyearStr = " and A.fiscalyear = '" + fiscalyear + "'";
      baseFiscalYear = " and his_a.fiscalyear = '" + fiscalyear + "'";
    }
    // 本部门及其下属部门
    StringBuffer strsql1 = new StringBuffer();
    strsql1.append("select departmentid, departmentname, sequencekey").
        append(" from dpt_department").
        append(" where sequencekey like '" + sequenceKey + "%'").
        append(" order by sequencekey");

    // project
    StringBuffer strsql2 = new StringBuffer();
    // The base budget sums the history at the highest projectVer and the first budget at the
    // lowest. The previous budget takes the highest version below the maximum, so a project with
    // only one version gets NULL there under SQL aggregate rules.
    strsql2.append(
      "select ").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,").
      append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid").
      append(baseFiscalYear).
      append(
      " and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b").
      append(
      " where his_b.paraid=0 and his_b.projectid=A.projectid and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,").
      append("B.departmentid, C.sequencekey").
      append(" from pj_financebudget  A, pj_baseinfo  B, dpt_department  C ").
      append(" where A.projectid is not null").
      append(fiscalyearStr).
      append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)").
          append(" and B.projectid = A.projectid").
          append(" and B.type = 1").
          append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" +
                 sequenceKey + "%')").
          append(" and C.departmentid = B.departmentid").
      append(" group by A.projectid,B.departmentid, C.sequencekey");
    // task
    StringBuffer strsql3 = new StringBuffer();

    // Task-level budget rows are read per task through tk_baseinfo, their history narrowed to the
    // task. A project with both project and task rows therefore appears in both result sets.
    strsql3.append(
      "select ").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid ").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,").
      append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid ").
      append(baseFiscalYear).
      append(
      " and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid ").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b").
      append(
      " where his_b.paraid=0 and his_b.projectid=C.projectid and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,").
      append("B.departmentid, D.sequencekey").
          append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ").
      append(" where A.taskid is not null").
      append(fiscalyearStr).
          append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)").
          append(" and C.taskid = A.taskid").
          append(" and B.projectid = C.projectid").
          append(" and B.type = 1").
          append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" +
                 sequenceKey + "%')").
          append(" and D.departmentid = B.departmentid").
          append(" group by A.taskid,C.projectid,B.departmentid, D.sequencekey");

     try
     {
       Vector departmentVector = dbm.executeQueryVector3(strsql1.toString());
       Vector budgetVector = dbm.executeQueryVector3(strsql2.toString());
       Vector taskBudgetVector = dbm.executeQueryVector3(strsql3.toString());
       // One result object is built per department in the subtree, ordered by sequence key, so
       // parents come before their descendants.
       for (int i = 0; i < departmentVector.size(); i++)
       {
         projectcost = new ProjectCostVO();
         Hashtable ht = (Hashtable) departmentVector.get(i);
         projectcost.departmentId = (String) ht.get("DEPARTMENTID");//部门ID
         projectcost.sequenceKey = (String) ht.get("SEQUENCEKEY");//部门SEQUENCEKEY
         projectcost.deptname = (String) ht.get("DEPARTMENTNAME");//部门名称
         // The department id is stored as the project id and must parse as a long, or the whole
         // call fails.
         projectcost.projectId = Long.parseLong((String) ht.get("DEPARTMENTID"));
         projectcost.projectName = (String) ht.get("DEPARTMENTNAME");
         projectcost.type = 0;
         projectcost.isdept=true;
         // Only one five-slot block is allocated here.
         projectcost.financeNumberValue = new double[5];
         for (int m = 0; m < 5; m++)
         {
           projectcost.financeNumberValue[m] = 0;
         }
         // With any other amountFlags value, the department is returned with all amounts left at
         // zero.
         if (amountFlags == 1)
           sumDeptCost(projectcost, budgetVector, taskBudgetVector);
         l.add(projectcost);
       }
     }
    catch (Exception e)
    {
      throw e;
    }
    return l;
  }
	
	/**
	 * Returns plan, actual and versioned budget amounts per fiscal period of fiscalYear for the
	 * department subtree.
	 */
	public List getDeptStatisticCostGraph(long departmentId,int fiscalYear,int year, int type) 
		throws Exception 
	{
		List statisticCostGraphList = new ArrayList();
		int graphCount = 5;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);
		String sequenceKey = "";
		try 
		{
			Vector rls = dbm.executeQueryVector3(sql.toString());
			// When the department id matches several rows, the key from the last row is kept.
			for(int k=0;k<rls.size();k++)
			{
				sequenceKey = (String)((Hashtable)rls.get(k)).get("SEQUENCEKEY");
				
			}
		}catch (Exception ex) 
		{
			throw ex;
		}
		
		
		sql = new StringBuffer();
		// The row order fixes the array positions. The j-th period of the year is slot j in
		// fiscalname and financeNumberValue of every series.
		sql.append("select fiscalyear, fiscalnumber, fiscalname")
			.append(" from cfg_fiscalyearpara")
			.append(" where delflag <> 1")
			.append(" and fiscalyear = "+fiscalYear)
			.append(" order by fiscalyear, fiscalnumber");
		
		
		
		StringBuffer sql2 = new StringBuffer();
		// One row per project and fiscal period. basebudget sums the plan budget at the highest
		// projectVer in the history, firstbudget at the lowest, and previousbudget at the highest
		// version below the latest. With versions 1, 2 and 3 these read versions 3, 1 and 2. The
		// fiscal year is not filtered here, so rows from every year reach getFiscalIndex. Only
		// projects of type 1 count. Their department's sequencekey must start with this
		// department's key. Their finance types must have paraid 0.
		sql2.append("select A.fiscalyear, A.fiscalnumber,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,")
			.append("B.departmentid, C.sequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, dpt_department  C ")
			.append(" where A.projectid is not null")
			.append(" and B.projectid = A.projectid")
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequenceKey+"%')")
			.append(" and B.type = 1")
			.append(" and C.departmentid = B.departmentid")
			.append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, C.sequencekey");
		
		
		// Task budgets are grouped by task and fiscal period, their history narrowed to the task and
		// period, with the same department, type and finance filters as sql2.
		StringBuffer sql3 = new StringBuffer();
		sql3.append("select A.fiscalyear, A.fiscalnumber,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,")
			.append("B.departmentid, D.sequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ")
			.append(" where A.taskid is not null")
			.append(" and C.taskid = A.taskid")
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.projectid = C.projectid")
			.append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequenceKey+"%')")
			.append(" and B.type = 1")
			.append(" and D.departmentid = B.departmentid")
			.append(" group by A.taskid,C.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, D.sequencekey");
		
		try 
		{
			
			Vector projectlist = dbm.executeQueryVector3(sql2.toString());
			Vector tasklist = dbm.executeQueryVector3(sql3.toString());
			Vector fiscalYearPara = dbm.executeQueryVector3(sql.toString());
			
			int financeNumber = fiscalYearPara.size();
			// one series each: base, plan, actual, first and previous budget
			ProjectCostVO[] projectCostVOAry = new ProjectCostVO[graphCount];
			for (int i = 0; i < projectCostVOAry.length; i++)
			{
				projectCostVOAry[i] = new ProjectCostVO();
				projectCostVOAry[i].departmentId = String.valueOf(departmentId);
				projectCostVOAry[i].sequenceKey = sequenceKey;
				// Both arrays have one slot per fiscal period, so 12 periods give every series
				// arrays of length 12.
				projectCostVOAry[i].fiscalname = new String [financeNumber];
				projectCostVOAry[i].financeNumberValue = new double[financeNumber];
				
				for(int j=0;j<financeNumber;j++)
				{
					// Rows are keyed by upper-case column names, as with SEQUENCEKEY above.
					projectCostVOAry[i].fiscalname[j] = (String)((Hashtable)fiscalYearPara.get(j))
					.get("fiscalname".toUpperCase());
					projectCostVOAry[i].financeNumberValue[j] = 0.0;
				}
			}
			// Only type 1 fills in amounts. Any other type returns the five series with period
			// names and every value at zero.
			if (type == 1) 
			{
				for (int i = 0; i < projectlist.size(); i++)
				{
					Hashtable upObj = (Hashtable)projectlist.get(i);
					int index = getFiscalIndex(fiscalYearPara, upObj);
					double financeNumber1;
					// An empty column counts as 0. Any other text must parse as a double, or
					// NumberFormatException leaves the method.
					if(!upObj.get("BASEBUDGET").equals(""))
					{
						financeNumber1 = Double.parseDouble((String)upObj.get("BASEBUDGET"));
					}
					else financeNumber1=0.0;
					// An index of 0 or more is a position among the fiscal periods. -1 adds to
					// previousTotalFinValue and -2 to postTotalFinValue. Any other negative index
					// leaves the amount out of every total.
					if (index >= 0)
					{
						projectCostVOAry[0].financeNumberValue[index]
								  = projectCostVOAry[0].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[0].previousTotalFinValue
									  = projectCostVOAry[0].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[0].postTotalFinValue
									  = projectCostVOAry[0].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PLANBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PLANBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[1].financeNumberValue[index]
								  = projectCostVOAry[1].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[1].previousTotalFinValue
									  = projectCostVOAry[1].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[1].postTotalFinValue
									  = projectCostVOAry[1].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("ACTUALBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("ACTUALBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[2].financeNumberValue[index]
								  = projectCostVOAry[2].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[2].previousTotalFinValue
									  = projectCostVOAry[2].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[2].postTotalFinValue
									  = projectCostVOAry[2].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("FIRSTBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("FIRSTBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[3].financeNumberValue[index]
								  = projectCostVOAry[3].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[3].previousTotalFinValue
									  = projectCostVOAry[3].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[3].postTotalFinValue
									  = projectCostVOAry[3].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PREVIOUSBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PREVIOUSBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[4].financeNumberValue[index]
								  = projectCostVOAry[4].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[4].previousTotalFinValue
									  = projectCostVOAry[4].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[4].postTotalFinValue
									  = projectCostVOAry[4].postTotalFinValue + financeNumber1;
						}
					}
				}
				// Task rows add into the same five accumulators as the project rows, so a period's
				// total is the project amount plus the task amount.
				for (int i = 0; i < tasklist.size(); i++)
				{
					Hashtable upObj = (Hashtable)tasklist.get(i);
					int index = getFiscalIndex(fiscalYearPara, upObj);
					double financeNumber1;
					if(!upObj.get("BASEBUDGET").equals(""))
					{
						financeNumber1 = Double.parseDouble((String)upObj.get("BASEBUDGET"));
					}
					else financeNumber1=0.0;
					if (index >= 0)
					{
						projectCostVOAry[0].financeNumberValue[index]
								  = projectCostVOAry[0].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[0].previousTotalFinValue
									  = projectCostVOAry[0].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[0].postTotalFinValue
									  = projectCostVOAry[0].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PLANBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PLANBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[1].financeNumberValue[index]
								  = projectCostVOAry[1].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[1].previousTotalFinValue
									  = projectCostVOAry[1].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[1].postTotalFinValue
									  = projectCostVOAry[1].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("ACTUALBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("ACTUALBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[2].financeNumberValue[index]
								  = projectCostVOAry[2].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[2].previousTotalFinValue
									  = projectCostVOAry[2].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[2].postTotalFinValue
									  = projectCostVOAry[2].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("FIRSTBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("FIRSTBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[3].financeNumberValue[index]
								  = projectCostVOAry[3].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[3].previousTotalFinValue
									  = projectCostVOAry[3].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[3].postTotalFinValue
									  = projectCostVOAry[3].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PREVIOUSBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PREVIOUSBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[4].financeNumberValue[index]
								  = projectCostVOAry[4].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[4].previousTotalFinValue
									  = projectCostVOAry[4].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[4].postTotalFinValue
									  = projectCostVOAry[4].postTotalFinValue + financeNumber1;
						}
					}
				}
			}
			// The returned list always holds exactly one element, the five-series array.
			statisticCostGraphList.add(projectCostVOAry);
		} catch (Exception ex) {
			throw ex;
		}
		return statisticCostGraphList;
	}
	
	/**
	 * Returns one entry per department in the subtree, each with five money slots.
	 */
	public List getDeptStatisticMoney(long departmentId, int fiscalYear ,int flag)
		throws Exception
	{
		List statisticList = new ArrayList();
		String sequenceKey = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);
		try 
		{
			Vector rls = dbm.executeQueryVector3(sql.toString());
			for(int p=0;p<rls.size();p++)
			{
				sequenceKey = (String)((Hashtable)rls.get(p)).get("SEQUENCEKEY");
			}
		}catch (Exception ex) 
		{
			throw ex;
		}

		String fiscalSql = "";
		String fiscalSql2 = "";
		// Only flag 1 limits the sums to fiscalYear. Any other flag includes every year. fiscalSql
		// refers to alias A and fiscalSql2 to alias his_a, so each may only be appended to a query
		// that defines that alias.
		if(flag==1)
		{
			fiscalSql = " and A.fiscalyear = '"+String.valueOf(fiscalYear)+"'";
			fiscalSql2 = " and his_a.fiscalyear = '"+String.valueOf(fiscalYear)+"'";
		}

		StringBuffer sql1 = new StringBuffer(); 
		// One result entry is built per department in the subtree, in sequencekey order.
		sql1.append("select departmentid, departmentname, sequencekey")
			.append(" from dpt_department")
			.append(" where sequencekey like '"+sequenceKey+"%'")
			.append(" order by sequencekey");	
		
		StringBuffer sql2 = new StringBuffer(); 
		// This query is not limited to the subtree. It lists every project together with its
		// department's sequence key.
		sql2.append("select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey")
   			.append(" from pj_baseinfo  A, dpt_department  B where A.departmentid=B.departmentid order by A.sequencekey");
		
		StringBuffer sql3= new StringBuffer();
		// Department budgets have no versions, so firstbudget, previousbudget, basebudget and
		// planbudget all hold the same sum of planbudget.
		sql3.append("select A.departmentid,")
			.append("sum(A.planbudget) firstbudget, sum(A.planbudget) previousbudget, sum(A.planbudget) basebudget,")
		    .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append(" B.superiordepartmentid parentid")
		    .append(" from dpt_departmentbudget  A, dpt_department  B")
		    .append(" where A.departmentid is not null")
		    .append(fiscalSql)
		    .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.sequencekey like '"+sequenceKey+"%'")
		    .append(" and B.departmentid = A.departmentid")
		    .append(" group by A.departmentid, B.superiordepartmentid");
		
		StringBuffer sql4= new StringBuffer();
		// Project budgets follow the same version rules as in getDeptStatisticCostGraph: latest,
		// earliest and next-to-latest projectVer. This applies within the year only when flag is
		// 1.
		sql4.append("select A.projectid,")
		    .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid")
			.append(fiscalSql2)
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,")
			.append("B.type, B.departmentid, B.sequencekey, D.sequencekey deptsequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, dpt_department  D ")
			.append(" where A.projectid is not null")
		    .append(fiscalSql)
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.projectid = A.projectid")
			.append(" and D.sequencekey like '"+sequenceKey+"%'")
			.append(" and B.departmentid = D.departmentid")
			.append(" group by A.projectid, B.type, B.departmentid, B.sequencekey, D.sequencekey");
		
		
		StringBuffer sql5= new StringBuffer();
		// Task budgets are grouped per task. Their history is read from the owning project's
		// versions, narrowed to the same task.
		sql5.append("select A.taskid,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid ")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid")
			.append(fiscalSql2)
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,")
			.append("C.projectid, B.type, B.departmentid, B.sequencekey, D.sequencekey deptsequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ")
			.append(" where A.taskid is not null")
			.append(fiscalSql)
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and C.taskid = A.taskid")
			.append(" and B.projectid = C.projectid")
			.append(" and D.sequencekey like '"+sequenceKey+"%'")
			.append(" and B.departmentid = D.departmentid")
			.append(" group by A.taskid, C.projectid, B.type, B.departmentid, B.sequencekey, D.sequencekey");			
		
		try {
			
			// The variable names do not follow the query names: rls1 holds sql3, rls2 holds sql4,
			// rls3 holds sql5 and rls4 holds sql2. Keep this mapping in mind when changing the
			// sumDeptMoney arguments.
			Vector rls = dbm.executeQueryVector3(sql1.toString());
			Vector rls1 = dbm.executeQueryVector3(sql3.toString());
			Vector rls2 = dbm.executeQueryVector3(sql4.toString());
			Vector rls3 = dbm.executeQueryVector3(sql5.toString());
			Vector rls4 = dbm.executeQueryVector3(sql2.toString()); 

			ProjectCostVO tmpObj;
			Hashtable tmp1, tmp2;
			for (int i = 0; i < rls.size(); i++) 
			{
				tmpObj = new ProjectCostVO();
				tmp1 = (Hashtable) rls.get(i);
				tmpObj.departmentId = (String) tmp1.get("DEPARTMENTID");
				tmpObj.deptname = (String) tmp1.get("DEPARTMENTNAME");
				// projectId holds the department id here, so a non-numeric id throws
				// NumberFormatException.
				tmpObj.projectId = Long.parseLong((String) tmp1.get("DEPARTMENTID"));
				tmpObj.sequenceKey = (String) tmp1.get("SEQUENCEKEY");
				tmpObj.projectName = (String) tmp1.get("DEPARTMENTNAME");
				tmpObj.type = 0;
				tmpObj.isdept = true;
			 	tmpObj.financeNumberValue = new double[5];
				for (int j = 0; j < tmpObj.financeNumberValue.length; j++)
				{
					tmpObj.financeNumberValue[j] = 0.0;
				}
				// Only the first budget row for this department is used. An empty BASEBUDGET
				// leaves slot 0 at 0.
				for(int j = 0; j < rls1.size(); j++)
				{
					tmp2 = (Hashtable) rls1.get(j);
					if(((String) tmp2.get("DEPARTMENTID")).equals(tmpObj.departmentId))
					{	
						if(!((String) tmp2.get("BASEBUDGET")).equals(""))
							tmpObj.financeNumberValue[0] = Double.parseDouble((String) tmp2.get("BASEBUDGET"));
						break;
					}
				}
				sumDeptMoney(tmpObj, rls1);
				sumDeptMoney(tmpObj, rls2, rls3, rls4);
				// Slot 2 becomes slot 0 minus slot 1, for example 1000 - 750 = 250. This runs
				// after both sumDeptMoney calls, so it uses their totals and replaces any earlier
				// value in slot 2.
				tmpObj.financeNumberValue[2] = tmpObj.financeNumberValue[0] - tmpObj.financeNumberValue[1];
				statisticList.add(tmpObj);
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		return statisticList;	
	}
    /**
     * 部门费用统计表
     * @param departmentId long
     * @param fiscalYear int
     * @param filterByYear int
     * @throws Exception
     * @return List
     */
    public List getDeptStatisticMoneyGraph(long departmentId,int fiscalYear, int filterByYear) throws Exception
    {
        // The result of each query is built up in its own list or array before being returned.
        List rtnList = new ArrayList();

        StringBuffer deptSql = new StringBuffer();

        deptSql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);

        String sequencekey = "";
        try{
            Vector rs = dbm.executeQueryVector3(deptSql.toString());

            // If several rows match, the last key wins. If none match, the key stays empty and
            // every LIKE on it below matches all departments.
            for(int i = 0;i<rs.size();i++)
            {
                Hashtable data = (Hashtable)rs.get(i);
                sequencekey = (String)data.get("SEQUENCEKEY");
            }
        }catch(Exception e)
        {
            throw e;
        }


        String fiscalyearStr = "";
        String his_fiscalyearStr = "";
        // Only a value of exactly 1 limits the budget and history queries to fiscalYear. The
        // period list is always limited to it.
        if(filterByYear == 1){
            fiscalyearStr = " and A.fiscalyear = '"+fiscalYear+"'";
            his_fiscalyearStr = " and his_a.fiscalyear = '"+fiscalYear+"'";
        }
        /**部门预算*/
        StringBuffer deptBudgetCostSql = new StringBuffer();
        // All five budget columns are the same sum(planbudget). This keeps department rows shaped
        // like the project and task rows, whose columns differ by plan version.
        deptBudgetCostSql.append("select A.departmentid, A.fiscalyear, A.fiscalnumber,")
                .append("sum(A.planbudget) firstbudget, sum(A.planbudget) previousbudget, sum(A.planbudget) basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append(" B.superiordepartmentid parentid")
                .append(" from dpt_departmentbudget  A, dpt_department  B")
                .append(" where A.departmentid is not null")
                .append(fiscalyearStr)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.sequencekey like '"+sequencekey+"%'")
                .append(" and B.departmentid = A.departmentid")
                .append(" group by A.departmentid, A.fiscalyear, A.fiscalnumber, B.superiordepartmentid");

        StringBuffer projectSql = new StringBuffer();
        projectSql.append("select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey")
                .append(" from pj_baseinfo  A, dpt_department  B")
                .append("  where A.departmentid=B.departmentid")
                .append(" order by A.sequencekey");
        //项目预算
        StringBuffer projectBudgetCostSql = new StringBuffer();
        projectBudgetCostSql
                .append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.departmentid, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null")
                .append(fiscalyearStr)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = A.projectid")
                .append(" and B.departmentid = "+departmentId)
                .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.departmentid, B.sequencekey");

        //任务预算
        StringBuffer taskBudgetCostSql = new StringBuffer();
        taskBudgetCostSql.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.paraid=0 and his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.departmentid, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null")
                .append(fiscalyearStr)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentid = "+departmentId)
                .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.departmentid, B.sequencekey");

        //cfg_fiscalyearpara
        StringBuffer fiscalYearSql = new StringBuffer();
        fiscalYearSql.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = "+fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

        try {
            Vector deptBudgetCostfin = dbm.executeQueryVector3(deptBudgetCostSql.toString());//部门
            Vector ProjectBudgetCostfin = dbm.executeQueryVector3(projectBudgetCostSql.toString());
            Vector taskBudgetCostfin = dbm.executeQueryVector3(taskBudgetCostSql.toString());
            /*取得财年数*/
            Vector fiscalfin = dbm.executeQueryVector3(fiscalYearSql.toString());
            Vector projectList = dbm.executeQueryVector3(projectSql.toString());
            // k is the number of periods in the year, and every per-period array is sized to it.
            int i, k = fiscalfin.size();
            // fp[0] collects the department's own budget rows. fp[1] collects its project and task
            // rows. The returned list holds this single two-element array.
            ProjectCostVO fp[] = new ProjectCostVO[2];
            Hashtable data;
            //给费用表VO的各项目值
            for (int m = 0; m < fp.length; m++) {
                fp[m] = new ProjectCostVO();

                // projectId holds the department ID here.
                fp[m].projectId = departmentId;
                fp[m].sequenceKey = sequencekey;
                fp[m].fiscalname = new String[k];
                fp[m].financeNumberValue = new double[k];
                for (int n = 0; n < k; n++) {
                    data = (Hashtable) fiscalfin.get(n);
                    // The result rows are keyed by uppercase column names.
                    fp[m].fiscalname[n] = (String) data.get("fiscalname".toUpperCase());
                    fp[m].financeNumberValue[n] = 0;
                }
            }

            //取部门预算费用
            for (int m = 0; m < deptBudgetCostfin.size(); m++) {
                data = (Hashtable) deptBudgetCostfin.get(m);
                // Only rows of this department itself go to fp[0]. The comparison is on the string
                // form, so the ID column must read exactly like String.valueOf(departmentId).
                if(((String)data.get("DEPARTMENTID")).equals(String.valueOf(departmentId))){
                    i = getFiscalIndex(fiscalfin, data);
                    double num = 0;
                    // An empty BASEBUDGET adds nothing. A null one throws NullPointerException on
                    // equals.
                    if (!((String) data.get("BASEBUDGET")).equals("")) {
                        num = Double.parseDouble((String) data.get("BASEBUDGET"));
                        // A non-negative index selects a period in the array. -1 adds to
                        // previousTotalFinValue and -2 to postTotalFinValue. Any other negative
                        // result drops the value.
                        if (i >= 0) {
                            fp[0].financeNumberValue[i] += num;
                        }else if (i == -1) {
                            fp[0].previousTotalFinValue += num;
                        }else if (i == -2) {
                            fp[0].postTotalFinValue += num;
                        }
                    }
                }
                if(((String)data.get("PARENTID")).equals(String.valueOf(departmentId)))
                    if(!((String) data.get("BASEBUDGET")).equals("")){
                        i = getFiscalIndex(fiscalfin, data);
                        if (i >= 0) fp[1].financeNumberValue[i] +=Double.parseDouble((String)data.get("BASEBUDGET"));
                        else if (i == -1) fp[1].previousTotalFinValue +=Double.parseDouble((String)data.get("BASEBUDGET"));
                        else if (i == -2) fp[1].postTotalFinValue +=Double.parseDouble((String)data.get("BASEBUDGET"));
                }
            }

             //取项目预算费用
            for (int m = 0; m < ProjectBudgetCostfin.size(); m++) {
                data = (Hashtable) ProjectBudgetCostfin.get(m);
                // Only rows for which relateDP returns false are counted.
                if(!relateDP((String)data.get("SEQUENCEKEY"),projectList,String.valueOf(departmentId))){
                    i = getFiscalIndex(fiscalfin, data);
                    double num = 0;
                    if (!((String) data.get("BASEBUDGET")).equals("")) {
                        num = Double.parseDouble((String) data.get("BASEBUDGET"));
                        if (i >= 0) {
                            fp[1].financeNumberValue[i] += num;
                        }else if (i == -1) {
                            fp[1].previousTotalFinValue += num;
                        }else if (i == -2) {
                            fp[1].postTotalFinValue += num;
                        }
                    }
                }
            }

            //任务预算
            for (int m = 0; m < taskBudgetCostfin.size(); m++) {
                data = (Hashtable) taskBudgetCostfin.get(m);
                if(!relateDP((String)data.get("SEQUENCEKEY"),projectList,String.valueOf(departmentId))){
                    // only tasks of type 1 projects are counted
                    String schedulecausetype = (String)data.get("TYPE");
                    // A null TYPE throws NullPointerException here.
                    if(!schedulecausetype.equals("1"))
                        continue;
                    i = getFiscalIndex(fiscalfin, data);
                    double num = 0;
                    if (!((String) data.get("BASEBUDGET")).equals("")) {
                        num = Double.parseDouble((String) data.get("BASEBUDGET"));
                        if (i >= 0) {
                            fp[1].financeNumberValue[i] += num;
                        }else if (i == -1) {
                            fp[1].previousTotalFinValue += num;
                        }else if (i == -2) {
                            fp[1].postTotalFinValue += num;
                        }
                    }
                }
            }
            rtnList.add(fp);
        } catch (Exception e) {
            throw e;
        }
        return rtnList;
    }

    /**
     * 部门人员费用统计表
     * @param departmentId long
     * @param fiscalYear int
     * @param groupBy int
     * @param groupCond int
     * @throws Exception
     * @return List
     */
    public List getDeptStatisticHead(long departmentId, int fiscalYear, int groupBy,
                        int groupCond) throws
            Exception {
        List rtnList = new ArrayList();

        List sysParaList = ((SystemPara)(ParameterManager.getInstance().getPara("SystemPara"))).getAllValue();
        SystemInfo info = null;
        // Only the last SystemInfo in the list is kept. An empty list leaves info null, and the
        // next line then throws NullPointerException.
        for (int i = 0; i < sysParaList.size(); i++) {
            info = (SystemInfo) sysParaList.get(i);
        }
        // A non-numeric value throws NumberFormatException. A negative one fails later when
        // postFinanceValue is allocated.
        int lookaheadYears = Integer.parseInt(info.budgetlookaheadyears);

        StringBuffer deptSql = new StringBuffer();

        deptSql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);

        String sequencekey = "";
        try{
            Vector rs = dbm.executeQueryVector3(deptSql.toString());

            for(int i = 0;i<rs.size();i++)
            {
                Hashtable data = (Hashtable)rs.get(i);
                sequencekey = (String)data.get("SEQUENCEKEY");
            }
        }catch(Exception e)
        {
        	throw e;
        }


        String fiscalyearStr = "";
        String his_fiscalyearStr = "";

        // Here fiscalyearStr carries a resource type filter, not a fiscal year. A groupCond of 0
        // or less leaves both resource queries unfiltered by type, and neither query filters by
        // fiscalYear.
        if (groupCond > 0) {
            fiscalyearStr = " and A.resourcetypeid = '" + groupCond + "'";
            his_fiscalyearStr = " and his_a.resourcetypeid = '" + groupCond + "'";
        }
        StringBuffer departmentSql = new StringBuffer();
        // Ordering by key puts each department ahead of those whose key extends it.
        departmentSql.append("select departmentid, departmentname, sequencekey")
                .append(" from dpt_department")
                .append(" where sequencekey like '"+sequencekey+"%'")
                .append(" order by sequencekey");
        StringBuffer fiscalSql = new StringBuffer();
        fiscalSql.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = "+fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

        //项目预算
        StringBuffer resourceBudgetCostSql = new StringBuffer();
        resourceBudgetCostSql.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.departmentid, C.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, dpt_department  C ")
                .append(" where A.projectid is not null")
                .append(fiscalyearStr)
                .append(" and B.projectid = A.projectid")
                .append(" and B.type = 1")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequencekey+"%')")
                .append(" and C.departmentid = B.departmentid")
                .append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, C.sequencekey");


        //任务预算
        StringBuffer taskResourceBudgetCostSql = new StringBuffer();
        taskResourceBudgetCostSql.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("B.departmentid, D.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ")
                .append(" where A.taskid is not null")
                .append(fiscalyearStr)
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.type = 1")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequencekey+"%')")
                .append(" and D.departmentid = B.departmentid")
                .append(" group by A.taskid,C.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, D.sequencekey");


        try {
            /**部门名称*/
            Vector _department = dbm.executeQueryVector3(departmentSql.toString());
            /**项目费用*/
            Vector projResourceBudgetVector = dbm.executeQueryVector3(
                    resourceBudgetCostSql.toString());
            /**任务费用*/
            Vector taskResourceBudgetVector = dbm.executeQueryVector3(
                    taskResourceBudgetCostSql.toString());
            /*取财年*/
            Vector fiscalv = dbm.executeQueryVector3(fiscalSql.toString());
            int fiscalfin = fiscalv.size();
            /*取费用的名称*/
            String para[] = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            // groupBy picks the column that is summed, e.g. 2 selects ACTUALBUDGET. Any value
            // outside 0..4 throws ArrayIndexOutOfBoundsException.
            String name = para[groupBy];
            Hashtable data;
            for (int kk = 0; kk < _department.size(); kk++) {
                ProjectCostVO pd = new ProjectCostVO();
                data = (Hashtable) _department.get(kk);
                // For department rows, projectId and departmentId hold the same ID, and isdept
                // marks the row as a department. A non-numeric ID throws NumberFormatException.
                pd.projectId =  Long.parseLong((String) data.get("DEPARTMENTID"));
                pd.sequenceKey = (String) data.get("SEQUENCEKEY");
                pd.projectName = (String) data.get("DEPARTMENTNAME");

                pd.departmentId = (String) data.get("DEPARTMENTID");
                pd.deptname = (String) data.get("DEPARTMENTNAME");

                pd.type = 0;
                pd.isdept = true;
                pd.fiscalname = new String[fiscalfin];
                pd.financeNumberValue = new double[fiscalfin];
                pd.postFinanceValue = new double[lookaheadYears];
                for (int k = 0; k < fiscalfin; k++) {
                    data = (Hashtable) fiscalv.get(k);
                    pd.fiscalname[k] = (String) data.get("fiscalname".toUpperCase());
                    pd.financeNumberValue[k] = 0;
                }

                for (int k = 0; k < lookaheadYears; k++) {
                    pd.postFinanceValue[k] = 0;
                }
                // This runs after the period and look-ahead arrays are allocated and zeroed, and
                // before the averages below.
                sumDeptHead(pd,fiscalv,projResourceBudgetVector,taskResourceBudgetVector,name,lookaheadYears,fiscalYear);
                for (int m = 0; m < pd.fiscalname.length; m++) {
                    pd.totalCurrentFinValue += pd.financeNumberValue[m];
                }
                // This turns the sum into a per-period average, e.g. twelve periods totalling 1200
                // give 100. With no periods for the year, 0.0/0 makes the total NaN.
                pd.totalCurrentFinValue = pd.totalCurrentFinValue / pd.fiscalname.length;
                for (int m = 0; m < lookaheadYears; m++) {
                    // Each look-ahead year is divided by the current year's period count, so it is
                    // a per-period figure on the same scale as totalCurrentFinValue. With no
                    // periods, a non-zero value becomes Infinity and zero becomes NaN.
                    pd.postFinanceValue[m] = pd.postFinanceValue[m] / pd.fiscalname.length;
                }
                rtnList.add(pd);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return rtnList;
    }
    /**
     * 获取部门资源汇总（柱形图）
     *
     * @param projectId 部门ID
     * @param fiscalYear int 会计年度
     * @param budgetType int 预算类型  0:基算 1:计划 2:实际 3:初始 4:上一版本
     * @param resourceTypeId int 资源类型
     * @return List ProjectCostVO 计算结果
     */
    public List getDeptStatisticHeadGraph(long projectId, int fiscalYear, int budgetType, int resourceTypeId) throws Exception {

        List obj = new ArrayList();

        List result = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
        SystemInfo info = null;
        // Only the last SystemInfo in the list is kept. An empty list leaves info null, and the
        // next line then throws.
        for (int iCount=0; iCount<result.size(); iCount++) {
            info = (SystemInfo) result.get(iCount);
        }
        // The value must parse as an integer, or NumberFormatException is thrown. The look-ahead
        // array below is sized from it.
        int budgetLoogAheadYears = Integer.parseInt(info.budgetlookaheadyears);

        //获取当前部门的顺序键
        StringBuffer sbufProjectInfo = new StringBuffer();
        sbufProjectInfo.append("select SEQUENCEKEY from dpt_department where departmentid = " + projectId);
        String deptSequence="";
        try {
            Vector vecProInfo = dbm.executeQueryVector3(sbufProjectInfo.toString());
            // If several rows match, the last one wins. Its key is used below as a LIKE prefix to
            // take in every department whose sequence key starts with it.
            for (int i = 0; i < vecProInfo.size(); i++) {
                deptSequence = (String) ((Hashtable) vecProInfo.get(i)).get("SEQUENCEKEY");
            }
        }catch (Exception e) {
            throw e;
        }

        String resourceTypeId_A = "";
        String resourceTypeId_HIS = "";
        // A resourceTypeId of zero or less adds no resource filter, so all resource types are
        // summed.
        if (resourceTypeId>0) {
            resourceTypeId_A = " and A.resourcetypeid = '" + resourceTypeId + "'";
            resourceTypeId_HIS = " and his_a.resourcetypeid = '" + resourceTypeId + "'";
        }

        //获取指定会计年度的期间信息
        StringBuffer sbufFiscalYearInfo = new StringBuffer();
        // Period indexes follow this fiscalnumber order. fiscalname and the value arrays are
        // aligned to it.
        sbufFiscalYearInfo.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

        //获取资源类型
        StringBuffer sbufResourceInfo = new StringBuffer();
        sbufResourceInfo.append("select A.resourcetypeid, A.name")
                .append(" from cfg_resourcetype  A")
                .append(" where delflag <> 1").append(resourceTypeId_A)
                .append(" group by A.resourcetypeid, A.name");

        //预算明细信息文字SQL
        StringBuffer sbufSelectSql = new StringBuffer();
        sbufSelectSql.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null").append(" and B.projectid = A.projectid")
                .append(resourceTypeId_A)
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" and B.type = 1")
                .append(" group by A.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        //任务预算明细SQL
        StringBuffer sbufTaskSelectSql = new StringBuffer();
        sbufTaskSelectSql.append("select A.resourcetypeid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.resourcetypeid=A.resourcetypeid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber and his_a.resourcetypeid=A.resourcetypeid").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null").append(" and C.taskid = A.taskid").append(resourceTypeId_A)
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" and B.type = 1")
                .append(" group by A.taskid,C.projectid,A.resourcetypeid, A.fiscalyear, A.fiscalnumber, B.type");

        try {
            Vector vecData = dbm.executeQueryVector3(sbufSelectSql.toString());
            Vector vecTaskData = dbm.executeQueryVector3(sbufTaskSelectSql.toString());
            Vector vecFiscalInfo = dbm.executeQueryVector3(sbufFiscalYearInfo.toString());
            // Resource indexes follow the row order of this vector. resourcename and the value
            // columns share it.
            Vector vecResourceInfo = dbm.executeQueryVector3(sbufResourceInfo.toString());

            //会计期间数量
            int fiscalCount = vecFiscalInfo.size();
            //项目预算字段
            String[] items = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            //预算字段SQL-sql
            String budgetType_sql = items[budgetType];

            ProjectCostVO obj1 = new ProjectCostVO();
            ProjectCostVO obj2 = new ProjectCostVO();

            // A single VO is returned, carrying the department id in both projectId and
            // departmentId.
            obj2.projectId = projectId;//项目ID＝部门ID
            obj2.sequenceKey = deptSequence;//部门顺序＝部门顺序
            obj2.departmentId = String.valueOf(projectId);//部门ID
            obj2.fiscalname = new String[fiscalCount];//会计年度
            //资源类型数
            obj2.resourcename = new String[vecResourceInfo.size()];//资源
            //会计期间数*资源类型数
            obj2.financeNumberValue = new double[fiscalCount * (vecResourceInfo.size())];//会计年度资源
            //(迎向年度+1)*资源类型数
            obj2.postFinanceValue = new double[(budgetLoogAheadYears + 1) * vecResourceInfo.size()];//迎向年度资源

            for (int i = 0; i < vecFiscalInfo.size(); i++) {
                obj2.fiscalname[i] = (String) ((Hashtable) vecFiscalInfo.get(i)).get("fiscalname".toUpperCase());
            }
            for (int i = 0; i < vecResourceInfo.size(); i++) {
                obj2.resourcename[i] = (String) ((Hashtable) vecResourceInfo.get(i)).get("name".toUpperCase());
            }
            for (int i = 0; i < obj2.financeNumberValue.length; i++) {
                obj2.financeNumberValue[i] = 0;
            }
            for (int i = 0; i < obj2.postFinanceValue.length; i++) {
                obj2.postFinanceValue[i] = 0;
            }
            for (int i = 0; i < vecData.size(); i++) {
                Hashtable hashResult = (Hashtable) vecData.get(i);
                //会计年度
                int iFiscalYearNo = getFiscalIndex(vecFiscalInfo, hashResult);
                int iResNo = getResIndex(vecResourceInfo, hashResult);
                double dVal = 0;
                // A row with an empty value for the chosen column adds nothing.
                if (!((String) hashResult.get(budgetType_sql)).equals("")) {
                    dVal = Double.parseDouble((String) hashResult.get(budgetType_sql));
                    if (iFiscalYearNo >= 0) {
                        if (iResNo>=0) {
                            // The layout is period-major: period i and resource r sit at
                            // i*resourceCount+r. Example: with 12 periods and 3 resource types
                            // there are 36 slots, and period 2, resource 1 lands at 7.
                            obj2.financeNumberValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            // The first resourceCount slots total the selected fiscal year per
                            // resource. Later rows hold the following years, so year offset 2 with
                            // resource 1 and 3 types lands at 2*3+1=7.
                            obj2.postFinanceValue[iResNo] += dVal;
                        }
                    } else if (iFiscalYearNo == -2) {
                        if (iResNo>=0) {
                            iFiscalYearNo = Integer.parseInt((String) hashResult.get("fiscalyear".toUpperCase())) - fiscalYear;
                            if (iFiscalYearNo > 0 && iFiscalYearNo <= budgetLoogAheadYears) {
                                obj2.postFinanceValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            }
                        }
                    }
                }

            }
            // This uses the same placement rules as the project loop above, applied to task-level
            // rows.
            for (int i = 0; i < vecTaskData.size(); i++) {
                Hashtable hashResult = (Hashtable) vecTaskData.get(i);
                //会计年度
                int iFiscalYearNo = getFiscalIndex(vecFiscalInfo, hashResult);
                int iResNo = getResIndex(vecResourceInfo, hashResult);
                double dVal = 0;
                if (!((String) hashResult.get(budgetType_sql)).equals("")) {
                    dVal = Double.parseDouble((String) hashResult.get(budgetType_sql));
                    if (iFiscalYearNo >= 0) {
                        if (iResNo>=0) {
                            obj2.financeNumberValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            obj2.postFinanceValue[iResNo] += dVal;
                        }
                    } else if (iFiscalYearNo == -2) {
                        if (iResNo>=0) {
                            iFiscalYearNo = Integer.parseInt((String) hashResult.get("fiscalyear".toUpperCase())) - fiscalYear;
                            if (iFiscalYearNo > 0 && iFiscalYearNo <= budgetLoogAheadYears) {
                                obj2.postFinanceValue[iFiscalYearNo*(vecResourceInfo.size())+iResNo] += dVal;
                            }
                        }
                    }
                }
            }

            // Dividing turns each year total into a per-period figure, so 1200 over 12 periods
            // becomes 100. With no periods configured, fiscalCount is 0 and the double division
            // yields NaN or Infinity instead of throwing.
            for (int i = 0; i < obj2.postFinanceValue.length; i++) {
                //默认数据除以会计期数的项目
                obj2.postFinanceValue[i] = obj2.postFinanceValue[i] / fiscalCount;
            }
            obj.add(obj2);
        } catch (Exception e) {
            throw e;
        }

        return obj;
    }

    /**
     * 获取部门资源汇总（综合）
     *
     * @param deptId 部门ID
     * @param fiscalYear int 会计年度
     * @param budgetType int 预算类型  0:基算 1:计划 2:实际 3:初始 4:上一版本
     * @param resourceTypeId int 资源类型
     * @return List ProjectCostVO 计算结果
     */
    public List getDeptStatisticResource(long deptId, int fiscalYear, int budgetType, int resourceTypeId) throws Exception {

        List obj = new ArrayList();

        List result = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
        SystemInfo info = null;
        for (int iCount=0; iCount<result.size(); iCount++) {
            info = (SystemInfo) result.get(iCount);
        }
        // The value must parse as an integer, or NumberFormatException is thrown. Both arrays
        // built from it use budgetLoogAheadYears + 1 rows.
        int budgetLoogAheadYears = Integer.parseInt(info.budgetlookaheadyears);

        //获取当前部门的顺序键
        StringBuffer sbufProjectInfo = new StringBuffer();
        sbufProjectInfo.append("select SEQUENCEKEY from dpt_department where departmentid = " + deptId);
        String deptSequence="";
        try {
            Vector vecProInfo = dbm.executeQueryVector3(sbufProjectInfo.toString());
            for (int i = 0; i < vecProInfo.size(); i++) {
                deptSequence = (String) ((Hashtable) vecProInfo.get(i)).get("SEQUENCEKEY");
            }
        }catch (Exception e) {
            throw e;
        }

        String resourceTypeId_A = "";
        String resourceTypeId_HIS = "";
        if (resourceTypeId>0) {
            resourceTypeId_A = " and A.resourcetypeid = '" + resourceTypeId + "'";
            resourceTypeId_HIS = " and his_a.resourcetypeid = '" + resourceTypeId + "'";
        }


        //获取全部关联部门信息
        StringBuffer sbufDepartmentInfo = new StringBuffer();
        sbufDepartmentInfo.append("select departmentid, departmentname, sequencekey")
                .append(" from dpt_department")
                .append(" where sequencekey like '" + deptSequence + "%'")
                .append(" order by sequencekey");

        //项目信息SQL
        StringBuffer sbufProjectSql = new StringBuffer();
        // This loads every project with its department's sequence key, without the subtree filter.
        sbufProjectSql.append("select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey")
                .append(" from pj_baseinfo  A, dpt_department  B ")
                .append(" where A.departmentid=B.departmentid")
                .append(" order by A.sequencekey");

        //部门预算信息5个汇总值SQL
        StringBuffer sbufDeptSql = new StringBuffer();
        sbufDeptSql.append("select A.departmentid, A.fiscalyear, A.fiscalnumber,")
                .append("sum(A.plancost) firstbudget, sum(A.plancost) previousbudget, sum(A.plancost) basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append(" B.superiordepartmentid parentid")
                .append(" from dpt_resourcebudget  A, dpt_department  B")
                .append(" where A.departmentid is not null").append(resourceTypeId_A)
                .append(" and B.sequencekey like '" + deptSequence + "%'")
                .append(" and B.departmentid = A.departmentid")
                .append(" group by A.departmentid, A.fiscalyear, A.fiscalnumber, B.superiordepartmentid");

        //获取指定会计年度的期间信息
        StringBuffer sbufFiscalYearInfo = new StringBuffer();
        sbufFiscalYearInfo.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

                //预算明细信息文字SQL
        StringBuffer sbufSelectSql = new StringBuffer();
        sbufSelectSql.append("select A.projectid,A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.departmentid, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null").append(resourceTypeId_A)
                .append(" and B.projectid = A.projectid")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.departmentid, B.sequencekey");

        StringBuffer sbufSelectTaskSql = new StringBuffer();
        sbufSelectTaskSql.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(resourceTypeId_HIS).append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.departmentid, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null").append(resourceTypeId_A)
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" + deptSequence + "%')")
                .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.departmentid, B.sequencekey");

        try {
            Vector vecDepartmentInfo = dbm.executeQueryVector3(sbufDepartmentInfo.toString());
            Vector vecData = dbm.executeQueryVector3(sbufSelectSql.toString());
            Vector vecDataTask = dbm.executeQueryVector3(sbufSelectTaskSql.toString());
            Vector vecData2 = dbm.executeQueryVector3(sbufDeptSql.toString());
            Vector vecFiscalInfo = dbm.executeQueryVector3(sbufFiscalYearInfo.toString());
            Vector vecProject = dbm.executeQueryVector3(sbufProjectSql.toString());

            //会计期间数量
            int fiscalCount = vecFiscalInfo.size();

            //项目预算字段
            String[] items = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            //预算字段SQL-sql
            String budgetType_sql = items[budgetType];

            // One VO is built per department in the subtree, in sequencekey order. Each one is
            // marked as a department row with type 0.
            for (int j=0; j<vecDepartmentInfo.size(); j++) {

                ProjectCostVO obj2 = new ProjectCostVO();

                Hashtable hashDepartmentInfo = (Hashtable) vecDepartmentInfo.get(j);
                obj2.projectId = Long.parseLong((String)hashDepartmentInfo.get("DEPARTMENTID"));//部门ID
                obj2.sequenceKey = (String)hashDepartmentInfo.get("SEQUENCEKEY");//部门顺序
                obj2.projectName = (String)hashDepartmentInfo.get("DEPARTMENTNAME");//部门名称
                obj2.departmentId = (String)hashDepartmentInfo.get("DEPARTMENTID");//部门ID
                obj2.deptname = (String)hashDepartmentInfo.get("DEPARTMENTNAME");//部門名称
                obj2.type = 0; //0部門級 1項目級
                obj2.isdept = true; //是否部門行
                obj2.fiscalname = new String[fiscalCount];//会计年度
                //会计期间数*5
                obj2.financeNumberValue = new double[fiscalCount*5];//会计年度资源
                //(迎向年度+1)*5
                obj2.postFinanceValue = new double[(budgetLoogAheadYears + 1) * 5];//迎向年度资源

                for (int i = 0; i < fiscalCount; i++) {
                    obj2.fiscalname[i] = (String) ((Hashtable) vecFiscalInfo.get(i)).get("fiscalname".toUpperCase());
                    obj2.financeNumberValue[i*5+0] = 0;     //基算
                    obj2.financeNumberValue[i*5+1] = 0;     //计划
                    obj2.financeNumberValue[i*5+2] = 0;     //差异
                    obj2.financeNumberValue[i*5+3] = 0;     //initial
                    obj2.financeNumberValue[i*5+4] = 0;     //previous
                }
                for (int i = 0; i < budgetLoogAheadYears+1; i++) {
                    obj2.postFinanceValue[i*5+0] = 0;
                    obj2.postFinanceValue[i*5+1] = 0;
                    obj2.postFinanceValue[i*5+2] = 0;
                    obj2.postFinanceValue[i*5+3] = 0;
                    obj2.postFinanceValue[i*5+4] = 0;
                }

                // Only department budget rows add here, and only into slot 0. The other slots are
                // left to the two calls below.
                for (int k=0; k<vecData2.size(); k++) {
                    //累加本部门的部门预算
                    Hashtable hashTmp2 = (Hashtable) vecData2.get(k);
                    // Ids are compared as strings. Rows for other departments in the same subtree
                    // are skipped until their own VO is built.
                    if (((String)hashTmp2.get("DEPARTMENTID")).equals(obj2.departmentId)) {
                        //会计年度
                        int iFiscalYearNo = getFiscalIndex(vecFiscalInfo, hashTmp2);
                        double dVal = 0;
                        if (!((String) hashTmp2.get(budgetType_sql)).equals("")) {
                            dVal = Double.parseDouble((String) hashTmp2.get(budgetType_sql));
                            if (iFiscalYearNo >= 0) {
                                obj2.financeNumberValue[iFiscalYearNo*5 + 0] += dVal;
                                obj2.postFinanceValue[0] += dVal;
                            } else if (iFiscalYearNo == -2) {
                                iFiscalYearNo = Integer.parseInt((String) hashTmp2.get("fiscalyear".toUpperCase())) - fiscalYear;
                                if (iFiscalYearNo > 0 && iFiscalYearNo <= budgetLoogAheadYears) {
                                    obj2.postFinanceValue[iFiscalYearNo*5 + 0] += dVal;
                                }
                            }
                        }
                    }
                }

                //按部门汇总（补充进项目级循环中）
                sumDeptResource(obj2, vecData2, vecFiscalInfo, budgetLoogAheadYears, fiscalYear);

                //计算项目合计
                sumDeptResource(obj2, vecData,vecDataTask, budgetType_sql, vecFiscalInfo, fiscalCount, budgetLoogAheadYears, fiscalYear, vecProject);

                for (int i = 0; i < fiscalCount; i++) {
                    //差异（基算-计划）
                    obj2.financeNumberValue[i*5 + 2] = obj2.financeNumberValue[i*5 + 0] - obj2.financeNumberValue[i*5 + 1];
                }
                for (int i = 0; i < budgetLoogAheadYears + 1; i++) {
                    //默认数据除以会计期数的项目
                    obj2.postFinanceValue[i * 5 + 0] = obj2.postFinanceValue[i * 5 + 0] / fiscalCount;
                    obj2.postFinanceValue[i * 5 + 1] = obj2.postFinanceValue[i * 5 + 1] / fiscalCount;
                    // The difference is taken after slots 0 and 1 have been divided, so it is
                    // per-period too, and slot 2 itself is never divided. Example: base 1200 and
                    // plan 960 over 12 periods give 100 and 80, so the difference is 20.
                    obj2.postFinanceValue[i*5 + 2] = obj2.postFinanceValue[i*5 + 0] - obj2.postFinanceValue[i*5 + 1];
                    obj2.postFinanceValue[i * 5 + 3] = obj2.postFinanceValue[i * 5 + 3] / fiscalCount;
                    obj2.postFinanceValue[i * 5 + 4] = obj2.postFinanceValue[i * 5 + 4] / fiscalCount;
                }
                obj.add(obj2);
            }

        } catch (Exception e) {
            throw e;
        }

        return obj;
    }

    private int getFiscalIndex(String fiscalname, Vector fiscalVector){
        int result = -1;
        for( int i=0; i< fiscalVector.size(); i++ ){
            Hashtable hash = (Hashtable)fiscalVector.get(i);
            if( fiscalname.equals((String)hash.get("FISCALNAME")) ){
                result = i;
                break;
            }
        }
        return result;
    }

    private int getFiscalIndex(String fiscalyear, String fiscalnumber, Vector fiscalVector){
        int result = -1;
        for( int i=0; i< fiscalVector.size(); i++ ){
            Hashtable hash = (Hashtable)fiscalVector.get(i);
            if( fiscalyear.equals(hash.get("FISCALYEAR")) && fiscalnumber.equals(hash.get("FISCALNUMBER")) ){
                result = i;
                break;
            }
        }
        return result;
    }

    private Vector getFiscalVector(int type, int projectYear, int endYear) throws Exception {
        StringBuffer querySql = new StringBuffer();

        if( type == 0 ){
            querySql.append("select fiscalyear, fiscalnumber, fiscalname")
                    .append(" from cfg_fiscalyearpara").append(" where delflag <> 1")
                    .append(" and fiscalyear <= " + endYear )
                    .append(" and fiscalyear >= " + projectYear )
                    .append(" group by fiscalyear, fiscalnumber, fiscalname")
                    .append(" order by fiscalyear, fiscalnumber");
        }else{
            if( type == 1 ){
                querySql.append("select fiscalyear fiscalname")
                        .append(" from cfg_fiscalyearpara").append(" where delflag <> 1")
                        .append(" and fiscalyear <= " + endYear )
                        .append(" and fiscalyear >= " + projectYear )
                        .append(" group by fiscalyear").append(" order by fiscalyear");
            }
        }

        Vector fiscalVector = null;
        try {
            fiscalVector = dbm.executeQueryVector3( querySql.toString() );
        }catch (Exception ex) {
            throw ex;
        }
        return fiscalVector;
    }

    public List getDeptStatisticResourceGraph(long departmentId,
                                              int startyear,
                                              int countType,
                                              int resourcetypeid) throws Exception {
        List projectCostList = new ArrayList();
        SystemInfo para = null;
        Vector v = null;
        int resourcebudgetlookaheadyears = 0; //取配置的前瞻年度

        ParameterManager manager = ParameterManager.getInstance();  ;
        SystemPara localPara = (SystemPara)manager.getPara("SystemPara");
        List paraList = localPara.getAllValue();
        // Only the last entry of the list is kept. An empty list leaves para null, and the parse
        // below then throws NullPointerException.
        for( int i=0; i<paraList.size(); i++ ){
            para = (SystemInfo)paraList.get(i);
        }
        // budgetlookaheadyears must parse as an int, otherwise NumberFormatException is thrown.
        resourcebudgetlookaheadyears = Integer.parseInt(para.budgetlookaheadyears); //预算前瞻年度

        StringBuffer querySql = new StringBuffer();

        //取该部门的SequenceKey
        querySql.append("select SEQUENCEKEY from dpt_department where departmentid = "
                        + departmentId);

        // With several rows the last key wins. With none, seq stays empty and the prefix filter
        // below matches every department.
        String seq = "";
        try {
            v = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<v.size(); i++ ){
                Hashtable hash = (Hashtable)v.get(i);
                seq = (String)hash.get("SEQUENCEKEY");
            }
        }catch (Exception ex) {
            throw ex;
        }

        String condition_1 = "";
        String condition_2 = "";
        // A resourcetypeid of 0 or less applies no resource type filter. condition_1 targets table
        // A in each query, and condition_2 targets the history subqueries.
        if( resourcetypeid > 0 ){
            condition_1 = " and A.resourcetypeid = " + resourcetypeid;
            condition_2 = " and his_a.resourcetypeid = " + resourcetypeid;
        }

        querySql = new StringBuffer();
        // All four budget aliases sum the same plancost, so department rows give plan cost for
        // every countType except 2, which reads actualcost. The like prefix takes the department
        // itself and every department whose key starts with its key.
        querySql.append("select A.departmentid, A.fiscalyear, A.fiscalnumber,")
                .append("sum(A.plancost) firstbudget, sum(A.plancost) previousbudget, sum(A.plancost) basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append(" B.superiordepartmentid parentid")
                .append(" from dpt_resourcebudget  A, dpt_department  B")
                .append(" where A.departmentid is not null" + condition_1
                        + " and B.sequencekey like '" + seq + "%'")
                .append(" and B.departmentid = A.departmentid")
                .append(" group by A.departmentid, A.fiscalyear, A.fiscalnumber, B.superiordepartmentid");
                

        StringBuffer queryVectorSql = new StringBuffer();
        queryVectorSql.append("select fiscalyear, fiscalnumber, fiscalname")
                      .append(" from cfg_fiscalyearpara").append(" where delflag <> 1")
                      .append(" and fiscalyear = " + startyear )
                      .append(" order by fiscalyear, fiscalnumber");


        StringBuffer querySql1 = new StringBuffer(); //取全部项目及其所属部门的SequenceKey
        querySql1.append( "select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey" )
                 .append(" from pj_baseinfo  A, dpt_department  B")
                 .append(" where A.departmentid=B.departmentid")
                 .append(" order by A.sequencekey");

        StringBuffer querySql_1 = new StringBuffer();
        // This gives one row per project and period, for projects booked directly on departmentId
        // only. basebudget sums the history rows of the highest projectVer and firstbudget those
        // of the lowest. previousbudget sums the highest version below the highest, so with a
        // single version it has no rows to sum.
        querySql_1.append("select A.projectid,A.fiscalyear, A.fiscalnumber,")
                .append( "(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
                		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,"
                )
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append( "(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
                		+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget," )
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
                		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid"
                        +" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,"
                )
                .append("B.type, B.departmentid, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null" + condition_1
                        + " and B.projectid = A.projectid" + " and B.departmentID = "
                        + departmentId + "").append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.departmentid, B.sequencekey");

        StringBuffer querySql_2 = new StringBuffer();
        // These are the same three history figures as the project query, but per task, with the
        // project taken from tk_baseinfo.
        querySql_2.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
        		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,"
        )
        .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
        		+" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget," )
        .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+condition_2
        		+" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid"
        +" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,"
        )
        .append("C.projectid, B.type, B.departmentid, B.sequencekey")
        .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
        .append(" where A.taskid is not null" + condition_1
                + " and C.taskid = A.taskid")
        .append(" and B.projectid = C.projectid")
        .append(" and B.departmentID = " + departmentId + "")
        .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.departmentid, B.sequencekey");      

        try {
            Vector departmentVector = dbm.executeQueryVector3(querySql.toString());
            Vector commonProjectVector = dbm.executeQueryVector3(querySql_1.toString());
            Vector ourTaskVector = dbm.executeQueryVector3(querySql_2.toString());
            // Rows are read with upper-case column names throughout, so new lookups must use
            // upper-case keys too.
            Vector fiscalVector = dbm.executeQueryVector3(queryVectorSql.toString());
            Vector projectVector = dbm.executeQueryVector3(querySql1.toString());

            int timeRange = fiscalVector.size();

            // pcvo[0] gathers the department's own resource budgets, and pcvo[1] the budgets of its
            // direct sub-departments and the project and task budgets of its own projects. Both
            // carry departmentId as their projectId.
            ProjectCostVO[] pcvo = new ProjectCostVO[2];

            String[] str = new String[]{"BASEBUDGET","PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            // countType picks the summed column: 0 base, 1 plan, 2 actual, 3 first, 4 previous.
            // Any other value throws ArrayIndexOutOfBoundsException.
            String compareStr = str[countType];

            for( int i=0; i<pcvo.length; i++ ){
                pcvo[i] = new ProjectCostVO();
                pcvo[i].projectId = departmentId;
                pcvo[i].departmentId = String.valueOf(departmentId);
                pcvo[i].sequenceKey = seq;
                pcvo[i].fiscalname = new String[timeRange];
                pcvo[i].financeNumberValue = new double[timeRange];
                // Slot 0 collects the rows of startyear, and slots 1 to lookahead hold later years
                // by their offset. With lookahead 3, a row for startyear+2 lands in slot 2, while
                // rows for startyear+4 or for earlier years are dropped.
                pcvo[i].postFinanceValue = new double[resourcebudgetlookaheadyears+1];
                // Periods come in fiscalnumber order, so fiscalname[k] labels
                // financeNumberValue[k].
                for( int k=0; k<pcvo[i].fiscalname.length; k++ ){
                    pcvo[i].fiscalname[k] = (String)(((Hashtable)fiscalVector.get(k))
                                             .get("fiscalname".toUpperCase()));
                }
                for( int k=0; k<pcvo[i].financeNumberValue.length; k++ ){
                    pcvo[i].financeNumberValue[k] = 0;
                }
                for( int k=0; k<pcvo[i].postFinanceValue.length; k++ ){
                    pcvo[i].postFinanceValue[k] = 0;
                }
            }


            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                // The department's own budget is available, a direct sub-department's is allocated.
                ProjectCostVO to = ((String)hash.get("DEPARTMENTID")).equals(pcvo[0].departmentId) ? pcvo[0]
                        : ((String)hash.get("PARENTID")).equals(pcvo[0].departmentId) ? pcvo[1] : null;
                if( to == null ) continue;
                // A non-negative index is the row's period within startyear. A return of -2 is
                // handled as a row from another year and placed by its year offset. Any other
                // negative value drops the row.
                int index = getFiscalIndex( fiscalVector,hash );
                double result = 0;
                // Rows whose selected column comes back as an empty string are skipped; a
                // non-numeric value makes parseDouble throw.
                if( !( ((String)hash.get(compareStr)).equals("") ) ){
                    result =  Double.parseDouble((String)hash.get(compareStr));
                    if( index >=0 ){
                        to.financeNumberValue[index] += result;
                        to.postFinanceValue[0] += result;
                    }else if( index == -2 ){
                        int j = Integer.parseInt((String)hash.get("fiscalyear".toUpperCase())) - startyear;
                        if( (j > 0) && ( j <= resourcebudgetlookaheadyears ) ){
                            to.postFinanceValue[j] += result;
                        }
                    }
                }
            }

            for( int i=0; i<commonProjectVector.size(); i++ ){
                Hashtable hash = (Hashtable)commonProjectVector.get(i);
                // Rows for which relateDP returns true are not added to pcvo[1].
                if(!relateDP( ((String)hash.get("SEQUENCEKEY")), projectVector, pcvo[1].departmentId )){
                    int index = getFiscalIndex( fiscalVector,hash );
                    double result = 0;
                    if( !( ((String)hash.get(compareStr)).equals("") ) ){
                        result =  Double.parseDouble((String)hash.get(compareStr));
                        if( index >=0 ){
                            pcvo[1].financeNumberValue[index] += result;
                            pcvo[1].postFinanceValue[0] += result;
                        }else if( index == -2 ){
                            int j = Integer.parseInt((String)hash.get("fiscalyear".toUpperCase())) - startyear;
                            if( (j > 0) && ( j <= resourcebudgetlookaheadyears ) ){
                                pcvo[1].postFinanceValue[j] += result;
                            }
                        }
                    }
                }
            }

            for( int i=0; i<ourTaskVector.size(); i++ ){
                Hashtable hash = (Hashtable)ourTaskVector.get(i);
                if(!relateDP( ((String)hash.get("SEQUENCEKEY")), projectVector, pcvo[1].departmentId )){
                    // Task rows count only when their project's type is "1".
                    if( ((String)hash.get("TYPE")).equals("1") ){
                        int index = getFiscalIndex( fiscalVector,hash );
                        double result = 0;
                        if( !( ((String)hash.get(compareStr)).equals("") ) ){
                            result =  Double.parseDouble((String)hash.get(compareStr));
                            if( index >=0 ){
                                pcvo[1].financeNumberValue[index] += result;
                                pcvo[1].postFinanceValue[0] += result;
                            }else if( index == -2 ){
                                int j = Integer.parseInt((String)hash.get("fiscalyear".toUpperCase())) - startyear;
                                if( (j > 0) && ( j <= resourcebudgetlookaheadyears ) ){
                                    pcvo[1].postFinanceValue[j] += result;
                                }
                            }
                        }
                    }
                }
            }

            // Every slot is divided by the number of fiscal periods in startyear. Slot 0 therefore
            // becomes a per-period average, while the look-ahead slots are whole-year totals
            // divided by the same count. With 4 periods and 400 summed into slot 0, slot 0 ends at
            // 100. If startyear has no periods, timeRange is 0 and the double division gives NaN
            // or Infinity instead of throwing.
            for( int i=0; i<pcvo[0].postFinanceValue.length; i++ ){
                pcvo[0].postFinanceValue[i] = pcvo[0].postFinanceValue[i]/timeRange;
            }
            for( int i=0; i<pcvo[1].postFinanceValue.length; i++ ){
                pcvo[1].postFinanceValue[i] = pcvo[1].postFinanceValue[i]/timeRange;
            }

            // The list holds a single element, the two-element array.
            projectCostList.add(pcvo);

        }catch (Exception ex) {
            throw ex;
        }
        return projectCostList;
    }

    private void sumMyCost(ProjectCostVO pcvo, Vector commonProjectVector, Vector fiscalVector){
        for( int i=0; i<commonProjectVector.size(); i++ ){
            Hashtable hash = (Hashtable)commonProjectVector.get(i);
            int index = getFiscalIndex( (String)hash.get("FISCALNAME"), fiscalVector );
            if( (index >= 0) && (pcvo.projectId == Long.parseLong((String)hash.get("PROJECTID"))) ){
                pcvo.financeNumberValue[index] += Double.parseDouble((String)hash.get("BUDGET"));
            }
        }
    }

    private void sumMySonCost(ProjectCostVO pcvo, Vector commonProjectVector, Vector fiscalVector){
        for( int i=0; i<commonProjectVector.size(); i++ ){
            Hashtable hash = (Hashtable)commonProjectVector.get(i);
            if( !((String)hash.get("SEQUENCEKEY")).equals(pcvo.sequenceKey) ){
                int index = getFiscalIndex( (String)hash.get("FISCALNAME"), fiscalVector );
                if( (index >= 0) && ((String)hash.get("SEQUENCEKEY")).startsWith(pcvo.sequenceKey) ){

                    pcvo.financeNumberValue[index] += Double.parseDouble((String)hash.get("BUDGET"));
                }
            }
        }
    }


    public ProjectIndicatorVO getProjectStat(long projectid) throws Exception {
        ProjectIndicatorVO indicatorVO = new ProjectIndicatorVO();

        StringBuffer querySql = new StringBuffer();
        querySql.append("select ")
                .append(" ScheduleIndicator, CostIndicator, BenefitIndicator, RiskIndicator, ")
                .append(" ScheduleIndicator as ScheduleValue, CostIndicator as CostValue, BenefitIndicator as BenefitValue, RiskIndicator as RiskValue")
                .append(" from pj_indicatorinfo")
                .append(" where projectid = " + projectid);

        try {
            Vector indicatorVector = dbm.executeQueryVector3( querySql.toString() );
            for( int i=0; i<indicatorVector.size(); i++ ){
                Hashtable hash = (Hashtable)indicatorVector.get(i);
                indicatorVO.projectid = projectid;
                // stat and value read the same four columns through aliases, so each column must
                // hold text that parseInt accepts; a fraction would throw. With several rows the
                // last one wins. With none, the VO is returned without projectid being assigned.
                indicatorVO.stat[0] = Integer.parseInt(((String)hash.get("ScheduleIndicator".toUpperCase())));
                indicatorVO.stat[1] = Integer.parseInt(((String)hash.get("CostIndicator".toUpperCase())));
                indicatorVO.stat[2] = Integer.parseInt(((String)hash.get("BenefitIndicator".toUpperCase())));
                indicatorVO.stat[3] = Integer.parseInt(((String)hash.get("RiskIndicator".toUpperCase())));
                indicatorVO.value[0] = Float.parseFloat(((String)hash.get("ScheduleValue".toUpperCase())));
                indicatorVO.value[1] = Float.parseFloat(((String)hash.get("CostValue".toUpperCase())));
                indicatorVO.value[2] = Float.parseFloat(((String)hash.get("BenefitValue".toUpperCase())));
                indicatorVO.value[3] = Float.parseFloat(((String)hash.get("RiskValue".toUpperCase())));
            }

        }catch (Exception ex) {
            throw ex;
        }
        return indicatorVO;
    }

    //专用于部门树展开
    public List getDeptProjectTree(long departmentId, int pbtype) throws Exception {
        // This defaults to scope 1, the projects of this department and of its subdepartments.
        return getDeptProjectTree( departmentId, pbtype, 1 );
    }

    //scopetype 1本级及下级项目
    //          其它 本级
    public List getDeptProjectTree(long departmentId,
                                   int pbtype,
                                   int scopeType) throws Exception {

        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        //取部门的SequenceKey
        querySql.append("select SEQUENCEKEY from dpt_department where departmentid = "
                        + departmentId);

        Vector departmentVector;
        String seq = "";
        try {
            departmentVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                seq = (String)hash.get("SEQUENCEKEY");
            }
        }catch (Exception ex) {
            throw ex;
        }

        String condition_1 = "";
        // Scope 1 matches every key starting with the department's key; any other value matches
        // only the exact key.
        if( scopeType == 1 ){
            condition_1 = " and B.sequencekey like '" + seq + "%'";
        }else{
            condition_1 = " and B.sequencekey = '" + seq + "'";
        }

        querySql = new StringBuffer();
        // Ordering by sequencekey lists a parent project before the projects whose keys extend it.
        // The prefix scan below depends on this, because it only compares against projects already
        // in treeList.
        querySql.append("select A.projectid, A.projectname, A.sequencekey, ")
                .append(" A.type")
                .append(" from pj_baseinfo  A, dpt_department  B")
                .append(" where A.departmentid is not null" + condition_1)
                .append( " and B.departmentid = A.departmentid")
                .append(" order by A.sequencekey");

        try {
            Vector commonProjectVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<commonProjectVector.size(); i++ ){
                Hashtable hash = (Hashtable)commonProjectVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();
                vo.projectId = Long.parseLong((String)hash.get("PROJECTID"));
                vo.projectName = (String)hash.get("PROJECTNAME");
                vo.sequenceKey = (String)hash.get("SEQUENCEKEY");
                vo.type = Integer.parseInt((String)hash.get("TYPE"));
                // For any pbtype other than 1, payback is 1 when a project already in treeList has
                // a key that prefixes this one. For pbtype 1, type 1 projects get 0 and all others
                // get 1.
                if (pbtype != 1) {
                    vo.payback = 0;
                    for (int j = 0; j < treeList.size(); j++) {
                        ProjectCostVO projV = (ProjectCostVO) treeList.get(j);
                        if (vo.sequenceKey.startsWith(projV.sequenceKey)) {
                            vo.payback = 1;//上级项目已在列表中
                            break;
                        }
                    }
                }else{
                    if( vo.type == 1 ){
                        vo.payback = 0;
                    }else{
                        vo.payback = 1;
                    }
                }
                // Only pbtype 0 drops rows, and only those with payback 1, so it returns just the
                // topmost projects. Other pbtype values keep every row with its mark.
                if (pbtype != 0 || vo.payback != 1) {
                    treeList.add(vo);
                }
            }

        }catch (Exception ex) {
            throw ex;
        }

        return treeList;
    }

    //专用于项目状态列表
    public List getAllProjectStatus( ) throws Exception {
        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        querySql.append("select statid,statname").append(" from workprocess_stat")
        .append(" where delflag=0 and objectid=1")
        .append(" order by statid");

        try {
            Vector departmentVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();
                // Status rows reuse the VO: departmentId holds statid and deptname holds statname.
                vo.departmentId = (String)hash.get("STATID");
                vo.deptname = (String)hash.get("STATNAME");
                treeList.add(vo);
            }
        }catch (Exception ex) {
            throw ex;
        }
        return treeList;
    }

    //专用于部门列表
    public List getAllDepartmentTree( ) throws Exception {

        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        querySql.append("select departmentid,departmentname,sequencekey")
                .append(" from dpt_department")
                .append(" where delflag=0 and length(sequencekey)=8")
                .append( " order by sequencekey");

        try {
            Vector departmentVector = dbm.executeQueryVector3( querySql.toString() );
            for( int i=0; i<departmentVector.size(); i++ ){
                Hashtable hash = (Hashtable)departmentVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();

                vo.departmentId = (String)hash.get("DEPARTMENTID");
                vo.deptname = (String)hash.get("DEPARTMENTNAME");

                treeList.add(vo);
            }
        }catch (Exception ex) {
            throw ex;
        }
        return treeList;
    }

    //专用于全局项目列表
    public List getAllPjProjectTree( ) throws Exception {

        List treeList = new ArrayList();
        StringBuffer querySql = new StringBuffer();

        querySql.append("select projectid, projectname, sequencekey, ")
                .append("type,departmentid,currentstatus")
                .append(" from pj_baseinfo")
                .append(" where departmentid in " +
                        "(select departmentid from dpt_department where delflag=0 and length(sequencekey)=8) " +
                        "and delflag=0 and type=1 ")
                .append(" order by sequencekey");

        try {
            Vector commonProjectVector = dbm.executeQueryVector3(querySql.toString());
            for( int i=0; i<commonProjectVector.size(); i++ ){
                Hashtable hash = (Hashtable)commonProjectVector.get(i);
                ProjectCostVO vo = new ProjectCostVO();
                vo.projectId = Long.parseLong((String)hash.get("PROJECTID"));
                vo.projectName = (String)hash.get("PROJECTNAME");
                vo.sequenceKey = (String)hash.get("SEQUENCEKEY");
                vo.type = Integer.parseInt((String)hash.get("TYPE"));
                vo.departmentId = (String)hash.get("DEPARTMENTID");
                // An empty or non-numeric currentstatus makes parseInt throw.
                vo.status = Integer.parseInt((String)hash.get("CURRENTSTATUS"));

                if( vo.type == 1 ){
                    vo.payback = 0;
                }else{
                    vo.payback = 1;
                }
                treeList.add(vo);
            }

        }catch (Exception ex) {
            throw ex;
        }
        return treeList;
    }

    /**
     * Loads every project in the same department whose sequence key starts with the given
     * project's key. Rows are ordered by sequence key, so a key sorts before all keys it prefixes.
     */
    public List getPjProjectTree(long projectId, int unused) throws Exception {
        List list = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        buffer.append("select DEPARTMENTID, SEQUENCEKEY from pj_baseinfo where projectid = " + projectId);
        String departmentId = "";
        String sequenceKey = "";
        try {
            Vector vector = dbm.executeQueryVector3(buffer.toString());
            // When several rows match, the last row's department and key win.
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                departmentId = (String) hashtable.get("DEPARTMENTID");
                sequenceKey = (String) hashtable.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        StringBuffer buffer2 = new StringBuffer();
        buffer2.append("select A.projectid, A.projectname, A.sequencekey, ").append(" A.type")
                .append(" from pj_baseinfo  A").append(" where A.departmentid is not null")
                .append(" and A.sequencekey like '" + sequenceKey + "%'").append(" and A.departmentid = " + departmentId)
                .append(" order by A.sequencekey");
        try {
            Vector vector = dbm.executeQueryVector3(buffer2.toString());
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                ProjectCostVO vo = new ProjectCostVO();
                // A null or non-numeric PROJECTID or TYPE makes the parse throw, and that ends the
                // whole call.
                vo.projectId = Long.parseLong((String) hashtable.get("PROJECTID"));
                vo.projectName = (String) hashtable.get("PROJECTNAME");
                vo.sequenceKey = (String) hashtable.get("SEQUENCEKEY");
                vo.type = Integer.parseInt((String) hashtable.get("TYPE"));
                // Type 1 gets payback 0 and every other type gets payback 1.
                if (vo.type == 1) {
                    vo.payback = 0;
                } else {
                    vo.payback = 1;
                }
                list.add(vo);
            }
            return list;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns a one-element list holding a value object with one slot per fiscal period from
     * getFiscalVector. The project id is used as the department id, both in the object and in the
     * query filter.
     */
    public List getDeptUpltCost(long projectId, int costType, int groupType, int startYear, int endYear) throws Exception {
        List list = new ArrayList();
        ProjectCostVO vo = new ProjectCostVO();
        vo.projectId = projectId;
        vo.departmentId = String.valueOf(projectId);
        // The period list fixes the array length and slot order. Query results are only added into
        // slots it already holds, so every period starts at 0.
        Vector fiscalVector = getFiscalVector(groupType, startYear, endYear);
        int size = fiscalVector.size();
        vo.fiscalname = new String[size];
        vo.financeNumberValue = new double[size];
        for (int index = 0; index < size; index++) {
            Hashtable hashtable = (Hashtable) fiscalVector.get(index);
            vo.fiscalname[index] = (String) hashtable.get("FISCALNAME");
            vo.financeNumberValue[index] = 0.0;
        }
        String column = "";
        if (costType == 0) {
            column = "PLANBUDGET";
        } else if (costType == 1) {
            column = "PLANBUDGET";
        } else if (costType == 2) {
            column = "ACTUALBUDGET";
        } else if (costType == 3) {
            column = "PLANBUDGET";
        } else if (costType == 4) {
            column = "PLANBUDGET";
        } else if (costType >= 10 && costType <= 19) {
            // Types 10 to 19 map to USERDEFINE1 to USERDEFINE10. For example, 12 gives
            // USERDEFINE3.
            column = "USERDEFINE" + (costType - 9);
        }
        // An unrecognised cost type returns the zero-filled value object without querying.
        if (column.equals("")) {
            list.add(vo);
            return list;
        }
        StringBuffer buffer = new StringBuffer();
        // With groupType 0 rows are grouped by period name through cfg_fiscalyearpara, skipping
        // periods with delflag 1. With groupType 1 they are grouped by fiscal year, aliased as
        // fiscalname so the names match the year entries in fiscalVector.
        if (groupType == 0) {
            buffer.append("select B.fiscalname, sum(A." + column + ") budget")
                    .append(" from dpt_departmentbudget  A, cfg_fiscalyearpara  B")
                    .append(" where A.departmentid is not null")
                    .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                    .append(" and A.departmentid = " + projectId).append(" and B.fiscalyear = A.fiscalyear")
                    .append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1")
                    .append(" group by B.fiscalname");
        } else if (groupType == 1) {
            buffer.append("select A.fiscalyear fiscalname, sum(A." + column + ") budget")
                    .append(" from dpt_departmentbudget  A").append(" where A.departmentid is not null")
                    .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                    .append(" and A.departmentid = " + projectId).append(" group by A.fiscalyear");
        }
        try {
            Vector vector = dbm.executeQueryVector3(buffer.toString());
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                // Result rows whose fiscal name getFiscalIndex does not place (negative index) are
                // dropped, so totals outside the requested periods never appear. Rows that map to
                // the same slot add up.
                int fiscalIndex = getFiscalIndex((String) hashtable.get("FISCALNAME"), fiscalVector);
                if (fiscalIndex >= 0) {
                    vo.financeNumberValue[fiscalIndex] += Double.parseDouble((String) hashtable.get("BUDGET"));
                }
            }
        } catch (Exception e) {
            throw e;
        }
        list.add(vo);
        return list;
    }

    /**
     * Same result shape as getDeptUpltCost, read from project budgets. Cost types 0, 3 and 4 come
     * from budget history instead of the current budget.
     */
    public List getPjUpltCost(long projectId, int costType, int groupType, int startYear, int endYear) throws Exception {
        List list = new ArrayList();
        ProjectCostVO vo = new ProjectCostVO();
        vo.projectId = projectId;
        Vector fiscalVector = getFiscalVector(groupType, startYear, endYear);
        int size = fiscalVector.size();
        vo.fiscalname = new String[size];
        vo.financeNumberValue = new double[size];
        for (int index = 0; index < size; index++) {
            Hashtable hashtable = (Hashtable) fiscalVector.get(index);
            vo.fiscalname[index] = (String) hashtable.get("FISCALNAME");
            vo.financeNumberValue[index] = 0.0;
        }
        String column = "";
        if (costType == 0) {
            column = "BASEBUDGET";
        } else if (costType == 1) {
            column = "PLANBUDGET";
        } else if (costType == 2) {
            column = "ACTUALBUDGET";
        } else if (costType == 3) {
            column = "FIRSTBUDGET";
        } else if (costType == 4) {
            column = "PREVIOUSBUDGET";
        } else if (costType >= 10 && costType <= 19) {
            column = "USERDEFINE" + (costType - 9);
        }
        if (column.equals("")) {
            list.add(vo);
            return list;
        }
        StringBuffer buffer = new StringBuffer();
        if (groupType == 0) {
            // These three cost types are not columns of pj_financebudget. They read planbudget
            // from the history table at one chosen project version instead.
            if (!column.equals("BASEBUDGET") && !column.equals("FIRSTBUDGET") && !column.equals("PREVIOUSBUDGET")) {
                buffer.append("select B.fiscalname, sum(A." + column + ") budget")
                        .append(" from pj_financebudget  A, cfg_fiscalyearpara  B")
                        .append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear")
                        .append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1")
                        .append(" group by B.fiscalname");
            } else {
                // Historical budgets: pick the project version that matches the requested baseline
                String versionFilter = "";
                // The base baseline is the latest history version and the first baseline is the
                // earliest one, both taken per project from its cost rows (paraid 0) of pj_financebudget_his.
                if (column.equals("BASEBUDGET")) {
                    versionFilter = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (column.equals("FIRSTBUDGET")) {
                    versionFilter = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (column.equals("PREVIOUSBUDGET")) {
                    // The previous baseline is the highest version below the latest. For example,
                    // with versions 1, 2 and 3 it picks 2. With a single version the inner max
                    // finds nothing below it, no row matches and every slot stays 0.
                    versionFilter = new StringBuilder()
                            .append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
                            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))")
                            .toString();
                }
                buffer.append("select B.fiscalname, sum(A.planbudget) budget")
                        .append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B")
                        .append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear")
                        .append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(versionFilter)
                        .append(" group by B.fiscalname");
            }
        } else if (groupType == 1) {
            if (!column.equals("BASEBUDGET") && !column.equals("FIRSTBUDGET") && !column.equals("PREVIOUSBUDGET")) {
                buffer.append("select A.fiscalyear fiscalname, sum(A." + column + ") budget")
                        .append(" from pj_financebudget  A").append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(" group by A.fiscalyear");
            } else {
                String versionFilter = "";
                if (column.equals("BASEBUDGET")) {
                    versionFilter = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (column.equals("FIRSTBUDGET")) {
                    versionFilter = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (column.equals("PREVIOUSBUDGET")) {
                    versionFilter = new StringBuilder()
                            .append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid")
                            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))")
                            .toString();
                }
                buffer.append("select A.fiscalyear fiscalname, sum(A.planbudget) budget")
                        .append(" from pj_financebudget_his  A").append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(versionFilter).append(" group by A.fiscalyear");
            }
        }
        try {
            Vector vector = dbm.executeQueryVector3(buffer.toString());
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                int fiscalIndex = getFiscalIndex((String) hashtable.get("FISCALNAME"), fiscalVector);
                if (fiscalIndex >= 0) {
                    vo.financeNumberValue[fiscalIndex] += Double.parseDouble((String) hashtable.get("BUDGET"));
                }
            }
        } catch (Exception e) {
            throw e;
        }
        list.add(vo);
        return list;
    }

    /**
     * 根据预算类型取得部门及其下级部门的成本
     * @throws Exception
     */
    public List getDeptSmltCost(long departmentid, List costList, int schedule, int versionType, int fiscalType, int startyear, int startnumber) throws Exception
    {

        // The entries of costList are changed in place: their fiscalname and financeNumberValue
        // arrays are replaced. The same objects are returned in the same order.
        List deptAimCost = new ArrayList();

        //获取会计期间列表
        Vector fiscalVector = getFiscalVector(fiscalType, startyear, startnumber);
        // Both arrays are sized from fiscalVector. Index j in each VO therefore refers to the j-th
        // entry of fiscalVector.
        int fcount = fiscalVector.size();

        //生成表头
        for (int i = 0; i < costList.size(); i++)
        {
            ProjectCostVO m_vo = (ProjectCostVO) costList.get(i);
            // Any arrays the caller set before are discarded here.
            m_vo.fiscalname = new String[fcount];
            m_vo.financeNumberValue = new double[fcount];
            for (int j = 0; j < fcount; j++)
            {
                Hashtable hs = (Hashtable) fiscalVector.get(j);
                m_vo.fiscalname[j] = (String) hs.get("FISCALNAME");
                // Values start at zero, so a period with no matching budget row stays at 0.
                m_vo.financeNumberValue[j] = 0.00d;
            }

            deptAimCost.add(m_vo);
        }

        //没有对应的预算字段时直接返回
        String fieldpara = "";
        // Accepted versionType values are 0, 1, 3, 4 and 10..19. Any other value, such as 2 or
        // 5..9, leaves fieldpara empty, and the early return below then applies.
        if (versionType == 0)    //基准预算
        {
            fieldpara = "BASEBUDGET";
        }
        else
        {
            if (versionType == 1)    //规划预算
            {
                fieldpara = "PLANBUDGET";
            }
            else
            {
                if (versionType == 3)    //初始预算
                {
                    fieldpara = "FIRSTBUDGET";
                }
                else
                {
                    if (versionType == 4)    //上期预算
                    {
                        fieldpara = "PREVIOUSBUDGET";
                    }
                    else
                    {
                        if (versionType >= 10 && versionType <= 19)    //用户自定义的预算指标项
                        {
                            // User-defined budget items map 10..19 onto USERDEFINE1..USERDEFINE10.
                            // For example, versionType 12 gives USERDEFINE3.
                            fieldpara = "USERDEFINE" + (versionType - 9);
                        }
                    }
                }
            }
        }

        // With no budget field the caller still gets every row, each with period names and all
        // values at zero. No database query is made.
        if (fieldpara.equals(""))
        {
            return deptAimCost;
        }

        //取得本部门的序列，为了找到它的每个下级部门
        StringBuffer sql_temp = new StringBuffer();
        sql_temp.append("select SEQUENCEKEY from dpt_department where departmentid = " + departmentid);
        String sequencekey = "";
        Vector seq_vec = null;
        try
        {
            seq_vec = dbm.executeQueryVector3(sql_temp.toString());
            for (int i = 0; i < seq_vec.size(); i++)
            {
                Hashtable hs = (Hashtable) seq_vec.get(i);
                // If the lookup returns several rows, the last one read wins.
                sequencekey = (String) hs.get("SEQUENCEKEY");
            }
        }
        catch (Exception e1)
        {
            throw e1;
        }

        //获取项目、任务的指标(以项目、任务、会计期间为单位）
        StringBuffer sqlProject = new StringBuffer();
        if (fiscalType == 0)    //按会计期间
        {
            // For the three history-based versions the version is chosen per project through
            // projectVer. BASEBUDGET takes the highest version and FIRSTBUDGET the lowest.
            // PREVIOUSBUDGET takes the highest version below the maximum. Example: a project with
            // versions 1, 2 and 5 gives 5, 1 and 2. A project with a single version has no
            // previous one, so the equality matches nothing and that project adds no rows.
            if (fieldpara.equals("BASEBUDGET") || fieldpara.equals("FIRSTBUDGET") || fieldpara.equals("PREVIOUSBUDGET"))    //基准预算、初始预算、上期预算从历史表中取
            {
                String verOper = "";
                if (fieldpara.equals("BASEBUDGET"))    //基准版本
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    // This string deliberately leaves the outer subquery open; the extra ")" at
                    // the end of the next line closes it, so the two lines must be kept and
                    // changed together.
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }

                sqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.planBudget) budget");
                sqlProject.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                // paraid = 0 picks the cost finance types. The income method uses paraid = 1 in
                // the same place, and this filter is the only thing that separates cost figures
                // from income figures.
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                // The prefix match on SEQUENCEKEY selects the department itself plus every
                // department below it. Example: key "001002" matches "001002" and "001002003", but
                // not "001003".
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(" and B.fiscalyear = A.fiscalyear");
                sqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                // verOper starts with " and", so it must be appended after an existing where
                // condition.
                sqlProject.append(" and B.delflag <> 1").append(verOper);
                sqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
            else
            {
                // For PLANBUDGET and the USERDEFINE columns, the current-budget table is read, and
                // the column named by fieldpara is summed.
                sqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A." + fieldpara + ") budget");
                sqlProject.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(" and B.fiscalyear = A.fiscalyear");
                sqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                sqlProject.append(" and B.delflag <> 1");
                sqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
        }
        else if (fiscalType == 1)    //按会计年度
        {
            if (fieldpara.equals("BASEBUDGET") || fieldpara.equals("FIRSTBUDGET") || fieldpara.equals("PREVIOUSBUDGET"))    //基准预算、初始预算、上期预算从历史表中取
            {
                String verOper = "";
                if (fieldpara.equals("BASEBUDGET"))    //基准版本
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }

                // In fiscal-year mode the period table is not joined. A.fiscalyear is aliased as
                // fiscalname, so rows carry the same column name as in period mode.
                sqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                sqlProject.append(" from pj_financebudget_his  A, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                // verOper is appended directly after the department filter, because this branch
                // has no period-table conditions.
                sqlProject.append(verOper);
                sqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
            else
            {
                sqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A." + fieldpara + ") budget");
                sqlProject.append(" from pj_financebudget  A, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
        }

        StringBuffer sqlTask = new StringBuffer();
        if (fiscalType == 0)    //按会计期间
        {
            if (fieldpara.equals("BASEBUDGET") || fieldpara.equals("FIRSTBUDGET") || fieldpara.equals("PREVIOUSBUDGET"))    //基准预算、初始预算、上期预算从历史表中取
            {
                String verOper = "";
                if (fieldpara.equals("BASEBUDGET"))    //基准版本
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }

                sqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.planbudget) budget");
                sqlTask.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D");
                // Only budget rows that carry a taskid are read here. The project query reads rows
                // that carry a projectid.
                sqlTask.append(" where A.taskid is not null");
                sqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                // Tasks reach their department through tk_baseinfo and then pj_baseinfo. The
                // result is grouped per task and still carries the owning projectid.
                sqlTask.append(" and D.taskid = A.taskid");
                sqlTask.append(" and C.projectid = D.projectid");
                sqlTask.append(" and C.type = 1");
                sqlTask.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlTask.append(" and B.fiscalyear = A.fiscalyear");
                sqlTask.append(" and B.fiscalnumber = A.fiscalnumber");
                sqlTask.append(" and B.delflag <> 1").append(verOper);
                sqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
            }
            else
            {
                sqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A." + fieldpara + ") budget");
                sqlTask.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D");
                sqlTask.append(" where A.taskid is not null");
                sqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlTask.append(" and D.taskid = A.taskid");
                sqlTask.append(" and C.projectid = D.projectid");
                sqlTask.append(" and C.type = 1");
                sqlTask.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlTask.append(" and B.fiscalyear = A.fiscalyear");
                sqlTask.append(" and B.fiscalnumber = A.fiscalnumber");
                sqlTask.append(" and B.delflag <> 1");
                sqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
            }
        }
        else if (fiscalType == 1)    //按会计年度
        {
            if (fieldpara.equals("BASEBUDGET") || fieldpara.equals("FIRSTBUDGET") || fieldpara.equals("PREVIOUSBUDGET"))    //基准预算、初始预算、上期预算从历史表中取
            {
                String verOper = "";
                if (fieldpara.equals("BASEBUDGET"))    //基准版本
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }

                sqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                sqlTask.append(" from pj_financebudget_his  A, pj_baseinfo  C, tk_baseinfo  D");
                sqlTask.append(" where A.taskid is not null");
                sqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlTask.append(" and D.taskid = A.taskid");
                sqlTask.append(" and C.projectid = D.projectid");
                sqlTask.append(" and C.type = 1");
                sqlTask.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlTask.append(verOper);
                sqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
            }
            else
            {
                sqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A." + fieldpara + ") budget");
                sqlTask.append(" from pj_financebudget  A, pj_baseinfo  C, tk_baseinfo  D");
                sqlTask.append(" where A.taskid is not null");
                sqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                sqlTask.append(" and D.taskid = A.taskid");
                sqlTask.append(" and C.projectid = D.projectid");
                sqlTask.append(" and C.type = 1");
                sqlTask.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
            }
        }

        Vector vproject = null;
        Vector vtask = null;
        try
        {
            // Both queries run once. Their result vectors are shared by every row in the loop
            // below, so the cost is independent of the number of rows.
            vproject = dbm.executeQueryVector3(sqlProject.toString());
            vtask = dbm.executeQueryVector3(sqlTask.toString());
            for (int i = 0; i < deptAimCost.size(); i++)
            {
                ProjectCostVO m_vo = (ProjectCostVO) deptAimCost.get(i);

                //本部门下的指标汇总
                this.sumMyCost(m_vo, vtask, fiscalVector);
                if (m_vo.type == 1)    //项目才有指标值
                {
                    this.sumMyCost(m_vo, vproject, fiscalVector);
                }

                //schedule为0且未被下级部门回收时，汇总下级部门的指标
                if (schedule == 0 && m_vo.payback == 0)
                {
                    this.sumMySonCost(m_vo, vproject, fiscalVector);
                    this.sumMySonCost(m_vo, vtask, fiscalVector);
                }
            }
            // The returned list holds the same VO objects that were passed in.
            return deptAimCost;
        }
        catch (Exception e)
        {
            throw e;
        }

    }

    /**
     * 根据预算类型取得部门及其下级部门的收入
     * @throws Exception
     */
    public List getDeptSmltIncome(long departmentid, List incomeList, int schedule, int versionType, int fiscalType, int startyear, int startnumber) throws Exception
    {

        // This mirrors getDeptSmltCost with two differences: income finance types (paraid = 1) are
        // used, and there is no task query. The entries of incomeList are changed in place and
        // returned in the same order.
        List deptAimIncome = new ArrayList();

        //获取会计期间列表
        Vector fiscalVector = getFiscalVector(fiscalType, startyear, startnumber);
        int fcount = fiscalVector.size();
        //生成表头
        for (int i = 0; i < incomeList.size(); i++)
        {
            ProjectCostVO m_vo = (ProjectCostVO) incomeList.get(i);
            // Arrays are sized from fiscalVector, so index j lines up with the j-th fiscal entry.
            m_vo.fiscalname = new String[fcount];
            m_vo.financeNumberValue = new double[fcount];
            for (int j = 0; j < fcount; j++)
            {
                Hashtable hs = (Hashtable) fiscalVector.get(j);
                m_vo.fiscalname[j] = (String) hs.get("FISCALNAME");
                m_vo.financeNumberValue[j] = 0.00d;
            }

            deptAimIncome.add(m_vo);
        }

        //没有对应的预算字段时直接返回
        String fieldpara = "";
        // Accepted versionType values are 0, 1, 3, 4 and 10..19. Any other value returns the rows
        // with zero values and no query is made.
        if (versionType == 0)    //基准预算
        {
            fieldpara = "BASEBUDGET";
        }
        else
        {
            if (versionType == 1)    //规划预算
            {
                fieldpara = "PLANBUDGET";
            }
            else
            {
                if (versionType == 3)    //初始预算
                {
                    fieldpara = "FIRSTBUDGET";
                }
                else
                {
                    if (versionType == 4)    //上期预算
                    {
                        fieldpara = "PREVIOUSBUDGET";
                    }
                    else
                    {
                        if (versionType >= 10 && versionType <= 19)    //用户自定义的预算指标项
                        {
                            // Example: versionType 10 gives USERDEFINE1 and 19 gives USERDEFINE10.
                            fieldpara = "USERDEFINE" + (versionType - 9);
                        }
                    }
                }
            }
        }

        if (fieldpara.equals(""))
        {
            return deptAimIncome;
        }

        //取得本部门的序列，为了找到它的每个下级部门
        StringBuffer sql_temp = new StringBuffer();
        sql_temp.append("select SEQUENCEKEY from dpt_department where departmentid = " + departmentid);
        String sequencekey = "";
        Vector seq_vec = null;
        try
        {
            seq_vec = dbm.executeQueryVector3(sql_temp.toString());
            for (int i = 0; i < seq_vec.size(); i++)
            {
                Hashtable hs = (Hashtable) seq_vec.get(i);
                // If several rows come back, the last one read wins.
                sequencekey = (String) hs.get("SEQUENCEKEY");
            }
        }
        catch (Exception e1)
        {
            throw e1;
        }

        //获取项目
        StringBuffer sqlProject = new StringBuffer();
        if (fiscalType == 0)    //按会计期间
        {
            // The version choice matches the cost method: highest, lowest, or
            // highest-below-highest projectVer per project.
            if (fieldpara.equals("BASEBUDGET") || fieldpara.equals("FIRSTBUDGET") || fieldpara.equals("PREVIOUSBUDGET"))    //基准预算、初始预算、上期预算从历史表中取
            {
                String verOper = "";
                if (fieldpara.equals("BASEBUDGET"))    //基准版本
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    // The subquery opened here is closed by the final ")" on the next line.
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=1 and his_c.projectid=A.projectid))";
                }

                sqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.planbudget) budget");
                sqlProject.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                // paraid = 1 is what makes these figures income rather than cost.
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                // The department and all departments whose key starts with its key are included.
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(" and B.fiscalyear = A.fiscalyear");
                sqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                sqlProject.append(" and B.delflag <> 1").append(verOper);
                sqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
            else
            {
                sqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A." + fieldpara + ") budget");
                sqlProject.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(" and B.fiscalyear = A.fiscalyear");
                sqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                sqlProject.append(" and B.delflag <> 1");
                sqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
        }
        else if (fiscalType == 1)    //按会计年度
        {
            if (fieldpara.equals("BASEBUDGET") || fieldpara.equals("FIRSTBUDGET") || fieldpara.equals("PREVIOUSBUDGET"))    //基准预算、初始预算、上期预算从历史表中取
            {
                String verOper = "";
                if (fieldpara.equals("BASEBUDGET"))    //基准版本
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=1 and his_c.projectid=A.projectid))";
                }

                // Fiscal-year mode skips the period table and returns the year under the
                // fiscalname alias.
                sqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                sqlProject.append(" from pj_financebudget_his  A, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(verOper);
                sqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
            else
            {
                sqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A." + fieldpara + ") budget");
                sqlProject.append(" from pj_financebudget  A, pj_baseinfo  C");
                sqlProject.append(" where A.projectid is not null");
                sqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                sqlProject.append(" and C.projectid = A.projectid");
                sqlProject.append(" and C.type = 1");
                sqlProject.append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '").append(sequencekey).append("%')");
                sqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
        }

        Vector vproject = null;
        try
        {
            vproject = dbm.executeQueryVector3(sqlProject.toString());
            for (int i = 0; i < deptAimIncome.size(); i++)
            {
                ProjectCostVO m_vo = (ProjectCostVO) deptAimIncome.get(i);

                // Only rows whose type is 1 receive their own project figures. Other rows can be
                // filled only through the sub-department step.
                if (m_vo.type == 1)    //项目才有指标值
                {
                    this.sumMyCost(m_vo, vproject, fiscalVector);
                }

                //schedule为0且未被下级部门回收时，汇总下级部门的指标
                if (schedule == 0 && m_vo.payback == 0)
                {
                    this.sumMySonCost(m_vo, vproject, fiscalVector);
                }
            }
            return deptAimIncome;
        }
        catch (Exception e)
        {
            throw e;
        }

    }

    /**
     * Fills each VO in vos with one budget total per fiscal period and returns them in a new list,
     * in the same order. pj selects the project whose SEQUENCEKEY limits the sums. Budget rows
     * come from cost finance types (paraid = 0). Task budgets are added to every VO, and
     * project-level budgets only to VOs with type 1.
     */
    public List getPjSmltCost(long pj, List vos, int catalog, int version, int mode, int year, int number) throws Exception {
        int i, j;
        StringBuffer strBuff = new StringBuffer();
        StringBuffer strSqlProject = new StringBuffer();
        StringBuffer strSqlTask = new StringBuffer();

        List listResult = new ArrayList();

        ProjectCostVO vo = null;

        Vector vtFiscal = getFiscalVector(mode, year, number);
        int size = vtFiscal.size();

        // The VOs are changed in place: any earlier fiscalname and financeNumberValue arrays are
        // replaced. Both arrays run parallel to vtFiscal, so index j always means the j-th fiscal
        // period.
        for (i = 0; i < vos.size(); i++) {
            vo = (ProjectCostVO) (vos.get(i));
            vo.fiscalname = new String[size];
            vo.financeNumberValue = new double[size];
            for (j = 0; j < size; j++) {
                Hashtable ht = (Hashtable) vtFiscal.get(j);
                vo.fiscalname[j] = (String) (ht.get("FISCALNAME"));
                vo.financeNumberValue[j] = 0;
            }
            listResult.add(vo);
        }

        // Map the version code to the budget column to sum
        String strVersion = "";
        // Version 2 and any code outside 0, 1, 3, 4 and 10..19 gets no column. Codes 10..19 map to
        // USERDEFINE1..USERDEFINE10, for example 10 gives USERDEFINE1 and 19 gives USERDEFINE10.
        if (version == 0)
            strVersion = "BASEBUDGET";
        else if (version == 1)
            strVersion = "PLANBUDGET";
        else if (version == 3)
            strVersion = "FIRSTBUDGET";
        else if (version == 4)
            strVersion = "PREVIOUSBUDGET";
        else if (version >= 10 && version <= 19)
            strVersion = "USERDEFINE" + (version - 9);

        // The early return still hands back every VO with its period names set and all values
        // zero, so callers always get sized arrays.
        if (strVersion.equals("")) {
            return listResult;
        }

        strBuff.append("select SEQUENCEKEY");
        strBuff.append(" from pj_baseinfo");
        strBuff.append(" where projectid = " + pj);
        Vector vtTemp = null;
        String sequenceKey = "";

        try {
            vtTemp = dbm.executeQueryVector3(strBuff.toString());
            // If several rows match, the last row's key is used. If none match, sequenceKey keeps
            // its initial value.
            for (j = 0; j < vtTemp.size(); j++) {
                Hashtable ht = (Hashtable) vtTemp.get(j);
                sequenceKey = (String) ht.get("SEQUENCEKEY");
            }
        }
        catch (Exception e) {
            throw e;
        }

        // Mode 0 joins cfg_fiscalyearpara and groups by period name, skipping periods with delflag
        // 1. Mode 1 groups by fiscal year, aliased to fiscalname so both modes return rows with
        // the same column names. Any other mode appends nothing here.
        if (mode == 0) {
            // These three versions read a single projectVer snapshot from the history table and
            // always sum its planbudget column. All other versions sum the named column from
            // pj_financebudget.
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    // Picks the highest cost (paraid 0) projectVer recorded in history for the row's project. With
                    // versions 1, 2 and 5 on file, this is 5.
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    // Picks the lowest projectVer, so with versions 1, 2 and 5 this is 1.
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    // Picks the highest projectVer below the maximum, so with versions 1, 2 and 5
                    // this is 2. With only one version the inner max has no smaller value, the
                    // comparison matches no rows, and the period stays 0. This string leaves the
                    // subquery open on purpose.
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    // The trailing "))" closes both the inner subquery and the one opened above.
                    // Keep the parentheses balanced if either part is edited.
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                // paraid 0 limits the sum to the finance types of the cost side. getPjSmltIncome
                // builds the same project query with paraid 1.
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                // Only pj_baseinfo rows with type 1 are included.
                strSqlProject.append(" and C.type = 1");
                // A prefix match: the project's own key and every key that starts with it are
                // summed.
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
        } else if (mode == 1) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
        }

        // The task query joins through tk_baseinfo and reports the task's project (D.projectid),
        // so task budgets can be charged to projects. The perVersion filter compares against
        // A.projectid of the history row.
        if (mode == 0) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }
                // The grouping adds A.taskid, so there is one row per task and period, not per
                // project.
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.planbudget) budget");
                strSqlTask.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(" and B.fiscalyear = A.fiscalyear");
                strSqlTask.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlTask.append(" and B.delflag <> 1");
                strSqlTask.append(perVersion);
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
            } else {
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlTask.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(" and B.fiscalyear = A.fiscalyear");
                strSqlTask.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlTask.append(" and B.delflag <> 1");
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
            }
        } else if (mode == 1) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=0 and his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=0 and his_c.projectid=A.projectid))";
                }
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                strSqlTask.append(" from pj_financebudget_his  A, pj_baseinfo  C, tk_baseinfo  D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(perVersion);
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
            } else {
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlTask.append(" from pj_financebudget  A, pj_baseinfo  C, tk_baseinfo  D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
            }
        }

        // Both result sets are loaded once, before the loop, so the number of queries does not
        // grow with the number of VOs.
        try {
            Vector vtTemp1 = dbm.executeQueryVector3(strSqlProject.toString());
            Vector vtTemp2 = dbm.executeQueryVector3(strSqlTask.toString());

            for (j = 0; j < listResult.size(); j++) {
                vo = (ProjectCostVO) (listResult.get(j));
                // Task sums go to every VO. Project-level sums are added on top only for type 1
                // VOs, so the order of the two calls does not change the totals.
                sumMyCost(vo, vtTemp2, vtFiscal);
                if (vo.type == 1) {
                    sumMyCost(vo, vtTemp1, vtFiscal);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }

        return listResult;
    }

    /**
     * Same shape as getPjSmltCost, but only for income finance types (paraid = 1) and with no task
     * query. VOs whose type is not 1 keep all-zero values.
     */
    public List getPjSmltIncome(long pj, List vos, int catalog, int version, int mode, int year, int number) throws Exception {
        int i, j;
        StringBuffer strSqlProject = new StringBuffer();
        StringBuffer strBuff = new StringBuffer();

        List listResult = new ArrayList();

        ProjectCostVO vo = null;

        Vector vtFiscal = getFiscalVector(mode, year, number);
        int size = vtFiscal.size();

        for (i = 0; i < vos.size(); i++) {
            vo = (ProjectCostVO) (vos.get(i));

            vo.fiscalname = new String[size];
            vo.financeNumberValue = new double[size];
            for (j = 0; j < size; j++) {
                Hashtable ht = (Hashtable) vtFiscal.get(j);
                vo.fiscalname[j] = (String) (ht.get("FISCALNAME"));
                vo.financeNumberValue[j] = 0;
            }
            listResult.add(vo);
        }

        // Map the version code to the budget column to sum
        String strVersion = "";
        if (version == 0)
            strVersion = "BASEBUDGET";
        else if (version == 1)
            strVersion = "PLANBUDGET";
        else if (version == 3)
            strVersion = "FIRSTBUDGET";
        else if (version == 4)
            strVersion = "PREVIOUSBUDGET";
        else if (version >= 10 && version <= 19)
            strVersion = "USERDEFINE" + (version - 9);

        // An unmapped version returns the VOs with period names set and zero values, as in
        // getPjSmltCost.
        if (strVersion.equals("")) {
            return listResult;
        }

        strBuff.append("select SEQUENCEKEY");
        strBuff.append(" from pj_baseinfo");
        strBuff.append(" where projectid = " + pj);
        Vector vtTemp = null;
        String sequenceKey = "";

        try {
            vtTemp = dbm.executeQueryVector3(strBuff.toString());
            for (j = 0; j < vtTemp.size(); j++) {
                Hashtable ht = (Hashtable) vtTemp.get(j);
                sequenceKey = (String) ht.get("SEQUENCEKEY");
            }
        }
        catch (Exception e) {
            throw e;
        }

        // Mode and version handling matches getPjSmltCost. Only the paraid value differs.
        if (mode == 0) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=1 and his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
        } else if (mode == 1) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.paraid=1 and his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.paraid=1 and his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
        }

        // One query result is shared by all type 1 VOs.
        try {
            Vector vtTemp1 = dbm.executeQueryVector3(strSqlProject.toString());
            for (j = 0; j < listResult.size(); j++) {
                vo = (ProjectCostVO) (listResult.get(j));
                if (vo.type == 1) {
                    sumMyCost(vo, vtTemp1, vtFiscal);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }

        return listResult;
    }

    /**
     * Builds a single VO for department dept, with one resource budget total per fiscal period.
     * The returned list always holds exactly this one VO, even when the version is not mapped.
     */
    public List getDeptUpltRes(long dept, int resource, int version, int mode, int year, int number) throws Exception {
        List listResult = new ArrayList();
        ProjectCostVO vo = new ProjectCostVO();
        // The department id is stored both as projectId and as a string in departmentId.
        vo.projectId = dept;
        vo.departmentId = String.valueOf(dept);
        int i, j;

        Vector vtFiscal = getFiscalVector(mode, year, number);
        int size = vtFiscal.size();
        vo.fiscalname = new String[size];
        vo.financeNumberValue = new double[size];
        for (j = 0; j < size; j++) {
            Hashtable ht = (Hashtable) vtFiscal.get(j);
            vo.fiscalname[j] = (String) (ht.get("FISCALNAME"));
            vo.financeNumberValue[j] = 0;
        }

        // Map the version code to the cost column to sum
        String strVersion = "";
        // Versions 0, 1, 3 and 4 all sum PLANCOST and only version 2 sums ACTUALCOST, unlike the
        // project methods, which leave version 2 unmapped. Codes 10..19 map to
        // USERDEFINE1..USERDEFINE10.
        if (version == 0)
            strVersion = "PLANCOST";
        else if (version == 1)
            strVersion = "PLANCOST";
        else if (version == 2)
            strVersion = "ACTUALCOST";
        else if (version == 3)
            strVersion = "PLANCOST";
        else if (version == 4)
            strVersion = "PLANCOST";
        else if (version >= 10 && version <= 19)
            strVersion = "USERDEFINE" + (version - 9);

        // For an unmapped version the VO is still added with zeroed values.
        if (strVersion.equals("")) {
            listResult.add(vo);
            return listResult;
        }

        String strUpltRe = "";
        // A resource of 0 or less applies no resource-type filter, so all resource types are
        // summed. A positive value is compared as a quoted string.
        if (resource > 0) {
            strUpltRe = " and A.resourcetypeid = '" + resource + "'";
        }

        StringBuffer strBuff = new StringBuffer();

        // Mode 0 groups by period name from cfg_fiscalyearpara, skipping delflag 1. Mode 1 groups
        // by fiscal year, aliased to fiscalname. Any other mode appends no SQL.
        if (mode == 0) {
            strBuff.append("select B.fiscalname, sum(A.").append(strVersion).append(") budget");
            strBuff.append(" from dpt_resourcebudget  A, cfg_fiscalyearpara  B");
            strBuff.append(" where A.departmentid is not null");
            strBuff.append(strUpltRe);
            strBuff.append(" and A.departmentid = " + dept);
            strBuff.append(" and B.fiscalyear = A.fiscalyear");
            strBuff.append(" and B.fiscalnumber = A.fiscalnumber");
            strBuff.append(" and B.delflag <> 1");
            strBuff.append(" group by B.fiscalname");
        } else if (mode == 1) {
            strBuff.append("select A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
            strBuff.append(" from dpt_resourcebudget  A");
            strBuff.append(" where A.departmentid is not null");
            strBuff.append(strUpltRe);
            strBuff.append(" and A.departmentid = " + dept);
            strBuff.append(" group by A.fiscalyear");
        }

        try {
            Vector vtTemp = dbm.executeQueryVector3(strBuff.toString());
            for (j = 0; j < vtTemp.size(); j++) {
                Hashtable ht = (Hashtable) vtTemp.get(j);
                // Rows whose fiscal name is not in vtFiscal (index below 0) are skipped. Matching
                // rows are added with += onto the zero-initialised slot. BUDGET is read as a
                // String and parsed to a double.
                i = getFiscalIndex((String) (ht.get("FISCALNAME")), vtFiscal);
                if (i >= 0)
                    vo.financeNumberValue[i] += Double.parseDouble((String) (ht.get("BUDGET")));
            }
        }
        catch (Exception e) {
            throw e;
        }

        listResult.add(vo);
        return listResult;
    }

	/**
	 * Fills each VO of the department's project list with one total per fiscal period for the
	 * chosen cost column, and returns those same VO objects in the same order.
	 */
	public List getDeptSmltRes(long departmentId, List project, int resourceType_num, int groupInf, int costType, int groupType, int fiscalYearPlan_num, int fiscalYearOver_num) throws Exception
	{
		List result = new ArrayList();
		Vector vecFiscalYear = getFiscalVector(groupType, fiscalYearPlan_num, fiscalYearOver_num);
		int iSize = vecFiscalYear.size();
		for (int i = 0; i < project.size(); i++)
		{
			ProjectCostVO pcv = (ProjectCostVO) project.get(i);
			// Both arrays are replaced, not added to, so values from an earlier call on the same
			// VOs are lost; each slot starts at zero and lines up by index with vecFiscalYear.
			pcv.fiscalname = new String[iSize];
			pcv.financeNumberValue = new double[iSize];
			for (int j = 0; j < iSize; j++)
			{
				Hashtable tHash = (Hashtable) vecFiscalYear.get(j);
				pcv.fiscalname[j] = (String) tHash.get("FISCALNAME");
				pcv.financeNumberValue[j] = 0;
			}
			result.add(pcv);
		}
		

		String strColumn = "";
		if (costType == 0)
		
		{
			strColumn = "BASECOST";
		} else if (costType == 1)
		
		{
			strColumn = "PLANCOST";
		}
		else if (costType == 3)
		{
			strColumn = "FIRSTCOST";
		} else if (costType == 4)
		{
			strColumn = "PREVIOUSCOST";
		} else if ((costType >= 10) && (costType <= 19)) {
			// Codes 10 to 19 map to USERDEFINE1 to USERDEFINE10; for example, 12 gives
			// USERDEFINE3.
			strColumn = "USERDEFINE" + (costType - 9);
		}
 
		// ACTUALCOST (code 2) has no branch here, so it ends up in this path along with any
		// unmapped code, and the zero-filled list is returned without touching the database.
		if (strColumn.equals(""))
		{
			return result;
		}

		StringBuffer sqlDept = new StringBuffer();
		sqlDept.append("select SEQUENCEKEY from dpt_department where departmentid = " + departmentId);
		String sequencekey = "";
		try {
			Vector vecDept = dbm.executeQueryVector3(sqlDept.toString());
			// If several rows come back, the last one wins. If none come back, sequencekey stays
			// empty and the prefix match below accepts every department with a non-null key.
			for (int i = 0; i < vecDept.size(); i++) {
				Hashtable htDept = (Hashtable) vecDept.get(i);
				sequencekey = (String) htDept.get("SEQUENCEKEY");
			}
		} catch (Exception e) {
			throw e;
		}

		String resourceTypeID = "";
		// Zero or a negative number means no resource-type filter.
		if (resourceType_num > 0) {
			resourceTypeID = " and A.resourcetypeid = '" + resourceType_num + "'";
		}

		StringBuffer sqlProj = new StringBuffer();
		
		// groupType 0 totals by the period name in cfg_fiscalyearpara, matched on year and number,
		// skipping rows with delflag 1. groupType 1 totals by the bare fiscalyear, returned under
		// the FISCALNAME alias so both shapes read the same way.
		if (groupType == 0)
		
		{
			// For these three codes, the history table always sums plancost. The code only decides
			// which projectVer is read.
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				// baseline, first and previous costs are read from the version history
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					// BASECOST reads the highest recorded version.
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					// PREVIOUSCOST reads the highest version below the latest one. A project with
					// only one version gets a null from the inner max, so none of its rows match
					// and it contributes zero.
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				// The department filter keeps projects whose department sequencekey starts with
				// this department's key, so sub-departments are included.
				sqlProj.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(strPreSuffix).append(" group by A.projectid, C.sequencekey, B.fiscalname");
			} else {
				sqlProj.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(" group by A.projectid, C.sequencekey, B.fiscalname");
			}
		} else if (groupType == 1)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				sqlProj.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(strPreSuffix).append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			} else {
				sqlProj.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			}
		}
		StringBuffer sqlTask = new StringBuffer();
		
		if (groupType == 0)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				// Task rows reach their project through tk_baseinfo. The type and department
				// filters apply to that project.
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(strPreSuffix).append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			} else {
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			}
		} else if (groupType == 1) {
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(strPreSuffix).append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			} else {
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			}
		}
		// Both queries run once. Every VO is matched against the same two result vectors.
		try {
			Vector vecProject = dbm.executeQueryVector3(sqlProj.toString());
			Vector vecTask = dbm.executeQueryVector3(sqlTask.toString());
			for (int i = 0; i < result.size(); i++) {
				ProjectCostVO pcv = (ProjectCostVO) result.get(i);
				// Task totals are always added. Project-level totals are added only for VOs with
				// type 1.
				sumMyCost(pcv, vecTask, vecFiscalYear);
				if (pcv.type==1) {
					sumMyCost(pcv, vecProject, vecFiscalYear);
				}

				// Child totals are rolled in only when groupInf is 0 and the VO's payback is 0.
				if (groupInf == 0) {
					if (pcv.payback == 0) {
						sumMySonCost(pcv, vecProject, vecFiscalYear);
						sumMySonCost(pcv, vecTask, vecFiscalYear);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Returns a one-element list holding a new VO for projectId. On every non-throwing path, the
	 * list is never empty.
	 */
	public List getPjUpltRes(long projectId, int resourceType_num, int costType, int groupType, int fiscalYearPlan_num, int fiscalYearOver_num) throws Exception
	{
		List result = new ArrayList();
		ProjectCostVO pcv = new ProjectCostVO();
		pcv.projectId = projectId;
		Vector vecFiscalYear = getFiscalVector(groupType, fiscalYearPlan_num, fiscalYearOver_num);
		int iSize = vecFiscalYear.size();
		pcv.fiscalname = new String[iSize];
		pcv.financeNumberValue = new double[iSize];
		for (int j = 0; j < iSize; j++)
		{
			Hashtable tHash = (Hashtable) vecFiscalYear.get(j);
			pcv.fiscalname[j] = (String) tHash.get("FISCALNAME");
			pcv.financeNumberValue[j] = 0;
		}

		String strColumn = "";
		// Unlike the department method, this one supports ACTUALCOST (code 2).
		if (costType == 0)
		
		{
			strColumn = "BASECOST";
		} else if (costType == 1)
		
		{
			strColumn = "PLANCOST";
		} else if (costType == 2)
		
		{
			strColumn = "ACTUALCOST";
		} else if (costType == 3)
		
		{
			strColumn = "FIRSTCOST";
		}
		else if (costType == 4)
		{
			strColumn = "PREVIOUSCOST";
		}
		else if ((costType >= 10) && (costType <= 19)) {
			strColumn = "USERDEFINE" + (costType - 9);
		}

		// An unmapped cost code still yields the VO, with every period set to zero.
		if (strColumn.equals("")) {
			result.add(pcv);
			return result;
		}

		String resourceTypeID = "";
		if (resourceType_num > 0) {
			resourceTypeID = " and A.resourcetypeid = '" + resourceType_num + "'";
		}

		StringBuffer sql = new StringBuffer();
		
		if (groupType == 0)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				// The query is scoped to a single project id, so pj_baseinfo is not joined and no
				// type filter applies.
				sql.append("select B.fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(strPreSuffix).append(" group by B.fiscalname");
			} else {
				sql.append("select B.fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(" group by B.fiscalname");
			}
		} else if (groupType == 1)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				sql.append("select A.fiscalyear fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(strPreSuffix).append(" group by A.fiscalyear");
			} else {
				sql.append("select A.fiscalyear fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(" group by A.fiscalyear");
			}
		}

		try {
			Vector vecRes = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vecRes.size(); i++) {
				Hashtable tHash = (Hashtable) vecRes.get(i);
				// Rows whose fiscal name is not among the periods in vecFiscalYear get a negative
				// index and are dropped.
				int target_index = getFiscalIndex((String) tHash.get("FISCALNAME"), vecFiscalYear);
				if (target_index >= 0) {
					// The += lets several rows with the same period name add up. BUDGET must be a
					// numeric string, otherwise parseDouble throws and the whole call fails.
					pcv.financeNumberValue[target_index] += Double.parseDouble((String) tHash.get("BUDGET"));
				}
			}
		} catch (Exception e) {
			throw e;
		}
		result.add(pcv);
		return result;
	}

	/**
	 * Fills each row with one value per fiscal period, then adds the budgets of all type 1
	 * projects whose sequence key starts with the key of pjid. The returned rows are the objects
	 * from impls, so the caller's objects are changed in place.
	 */
	public List getPjSmltRes(long pjid, List impls, int resType, int type,
			int smltType, int summaryTime, int smltFrom, int smltTo)
			throws Exception {

		List pjCost = new ArrayList();

		ProjectCostVO pjCostVO = null;

		Vector fiscals = this.getFiscalVector(summaryTime, smltFrom, smltTo);

		int pos = 0;

		// Give every row one zeroed value per fiscal period
		for (int i = 0; i < impls.size(); i++) {
			// The row keeps the order of fiscals, so value pos belongs to fiscal period pos.
			pjCost.add(impls.get(i));
			((ProjectCostVO) pjCost.get(i)).fiscalname = new String[fiscals
					.size()];
			((ProjectCostVO) pjCost.get(i)).financeNumberValue = new double[fiscals
					.size()];
			for (pos = 0; pos < fiscals.size(); pos++) {
				Hashtable ht = (Hashtable) fiscals.get(pos);
				((ProjectCostVO) pjCost.get(i)).fiscalname[pos] = (String) ht
						.get("FISCALNAME");
				((ProjectCostVO) pjCost.get(i)).financeNumberValue[pos] = 0;
			}
		}

		// Cost column to read for the requested simulation type
		String fieldName = "";
		// Stays empty when resType is zero or below, so no resource filter is added.
		String conditionSql = "";
		// Only 0, 1, 3, 4 and 10 to 19 select a column; any other smltType returns the rows still
		// zero-filled. Example: smltType 12 reads USERDEFINE3.
		if (smltType == 0)
			fieldName = "BASECOST";
		else if (smltType == 1)
			fieldName = "PLANCOST";
		else if (smltType == 3)
			fieldName = "FIRSTCOST";
		else if (smltType == 4)
			fieldName = "PREVIOUSCOST";
		else if (smltType >= 10 && smltType <= 19)
			fieldName = "USERDEFINE" + (smltType - 9);
		else
			return pjCost;

		// Sequence key of the project; its sub-projects share this prefix
		StringBuffer _sql = new StringBuffer();
		_sql.append("select SEQUENCEKEY from pj_baseinfo where projectid = "
				+ pjid);
		// With several matching rows the last one wins.
		String sequencekey = "";
		try {
			Vector vt = dbm.executeQueryVector3(_sql.toString());
			Hashtable ht = null;
			for (int i = 0; i < vt.size(); i++) {
				ht = (Hashtable) vt.get(i);
				sequencekey = (String) ht.get("SEQUENCEKEY");
			}
		} catch (Exception ex) {
			throw ex;
		}

		// Optional filter on resource type
		if (resType > 0) {
			conditionSql = " and A.resourcetypeid = '" + resType + "'";
		}

		// Budgets booked directly on projects
		StringBuffer pjHourSql = new StringBuffer();

		// Any summaryTime other than 0 or 1 leaves both queries empty.
		if (summaryTime == 0) { // by fiscal year and period
			// Versioned costs are read from the history table
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				// History rows are always summed from plancost; the cost type only decides which
				// version is kept. Example: versions 1, 2 and 3 give 3 for BASECOST, 1 for
				// FIRSTCOST and 2 for PREVIOUSCOST. A project with a single version has no
				// PREVIOUSCOST rows, so its values stay zero.
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";

				// One sum per project and fiscal period; periods with delflag 1 are left out.
				pjHourSql.append(
						"select A.projectid, C.sequencekey, B.fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(epParams)
						.append(" group by A.projectid, C.sequencekey, B.fiscalname");
			}
			else {
				pjHourSql.append(
						"select A.projectid, C.sequencekey, B.fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(" group by A.projectid, C.sequencekey, B.fiscalname");
			}
		}
		else if (summaryTime == 1) { // by fiscal year
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";

				// The fiscal year is aliased as fiscalname so both modes return the same column
				// names. This mode does not join the fiscal table, so delflag plays no part here.
				pjHourSql
						.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'").append(epParams)
						.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			} else {
				pjHourSql
						.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			}
		}

		// Budgets booked on the projects' tasks
		StringBuffer pjCostSql = new StringBuffer();

		if (summaryTime == 0) { // by fiscal year and period
			// Versioned costs are read from the history table
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				// Task budgets are tied to their project through tk_baseinfo and grouped per task,
				// so one project can yield several rows per period.
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(epParams)
						.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			} else {
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			}
		}
		else if (summaryTime == 1) { // by fiscal year
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(epParams)
						.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			} else {
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			}
		}

		// vt1 holds project-level budgets and vt2 task-level budgets.
		try {
			Vector vt1 = dbm.executeQueryVector3(pjHourSql.toString());
			Vector vt2 = dbm.executeQueryVector3(pjCostSql.toString());

			// Task costs go to every row, project costs only to type 1 rows
			for (int i = 0; i < pjCost.size(); i++) {
				pjCostVO = (ProjectCostVO) pjCost.get(i);
				sumMyCost(pjCostVO, vt2, fiscals);

				if (pjCostVO.type == 1)
					sumMyCost(pjCostVO, vt1, fiscals);
			}
		} catch (Exception ex) {
			throw ex;
		}
		return pjCost;
	}

	/**
	 * Reads the configured limits of the bubble-chart indicators.
	 */
	public ProjectIndicatorVO getProjectCfgIndicator() throws Exception {

		// The arrays are filled by row position in indicatortype order, so they need a slot for
		// every active indicator row.
		ProjectIndicatorVO indicatorVO = new ProjectIndicatorVO();

		StringBuffer _sql = new StringBuffer();
		_sql.append("select pjindicatormode from cfg_system");
		int indicatorMode = dbm.executeQueryInt(_sql.toString());
		_sql = new StringBuffer();
		_sql.append("select ").append(
				" minrestrict, maxrestrict, minvalue, maxvalue, sort").append(
				" from cfg_indicator ").append(" where type = 0 and delFlag = 0").append(
				" order by indicatortype");
		try {
			// A null or non-numeric column makes parseFloat or parseInt throw and ends the read.
			Vector vt = dbm.executeQueryVector3(_sql.toString());

			Hashtable ht = null;
			for (int i = 0; i < vt.size(); i++) {
				ht = (Hashtable) vt.get(i);
				// Mode 0 uses fixed default limits instead of the configured ones
				if (indicatorMode == 0) {
					// Mode 0 ignores the configured limits but still reads SORT from the table.
					indicatorVO.minrestrict[i] = Float.parseFloat("-0.5");
					indicatorVO.maxrestrict[i] = Float.parseFloat("2.5");
					indicatorVO.minvalue[i] = Float.parseFloat("0.5");
					indicatorVO.maxvalue[i] = Float.parseFloat("1.5");
					indicatorVO.statsort[i] = Integer.parseInt((String) ht
							.get("SORT"));

				} else {
					indicatorVO.minrestrict[i] = Float
							.parseFloat((String) ht.get("MINRESTRICT"));
					indicatorVO.maxrestrict[i] = Float
							.parseFloat((String) ht.get("MAXRESTRICT"));
					indicatorVO.minvalue[i] = Float.parseFloat((String) ht
							.get("MINVALUE"));
					indicatorVO.maxvalue[i] = Float.parseFloat((String) ht
							.get("MAXVALUE"));
					indicatorVO.statsort[i] = Integer.parseInt((String) ht
							.get("SORT"));
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		return indicatorVO;
	}

	/**
	 * Builds an axis with three state zones.
	 */
	private Element getXYLine(String elmtName, int smltType,
			ProjectIndicatorVO indicatorVO, List impls) {
		// The axis runs from the smaller of minrestrict and the lowest value to the larger of
		// maxrestrict and the highest value. Example: limits -0.5 to 2.5 and values 0.2 and 3.1
		// give an axis from -0.5 to 3.1.
		Element obj = new Element(elmtName);

		float maxval = indicatorVO.maxrestrict[smltType];
		float minval = indicatorVO.minrestrict[smltType];

		// Widen the range so every value fits on the axis
		for (int i = 0; i < impls.size(); i++) {
			ProjectIndicatorVO iVO = (ProjectIndicatorVO) impls.get(i);
			maxval = Math.max(maxval, iVO.value[smltType]);
			minval = Math.min(minval, iVO.value[smltType]);
		}

		// Three state labels, kept in zone order.
		String[] statStrings = { "\u6b63\u5e38", "\u8b66\u544a", "\u5371\u9669" };
		String start = null;
		String middle = null;
		String end = null;

		// The sort order decides which end of the axis is the good one
		if (indicatorVO.statsort[smltType] == 0) {
			// A sort of 0 keeps the labels in order; any other sort reverses them. The middle
			// label never moves.
			start = statStrings[0];
			middle = statStrings[1];
			end = statStrings[2];
		} else {
			start = statStrings[2];
			middle = statStrings[1];
			end = statStrings[0];
		}

		Element obj1 = new Element("Point");
		obj1.setAttribute("Name", start);
		// The first zone starts at the axis minimum; the next two start at minvalue and maxvalue.
		obj1.setAttribute("Min", String.valueOf(minval));
		obj.addContent(obj1);

		Element obj2 = new Element("Point");
		obj2.setAttribute("Name", middle);
		obj2.setAttribute("Min", String.valueOf(indicatorVO.minvalue[smltType]));
		obj.addContent(obj2);

		Element obj3 = new Element("Point");
		obj3.setAttribute("Name", end);
		obj3.setAttribute("Min", String.valueOf(indicatorVO.maxvalue[smltType]));
		obj.addContent(obj3);

		obj.setAttribute("Max", String.valueOf(maxval));
		obj.setAttribute("Name", indicatorVO.names[smltType]);
		return obj;
	}

	// Width of the value range of one indicator along an axis
	private float getMargin(int smltType, ProjectIndicatorVO indicatorVO,
			List impls) {
		// Uses the same range rule as getXYLine. Example: limits -0.5 to 2.5 with all values
		// inside give 3.0.
		float maxval = indicatorVO.maxrestrict[smltType];
		float minval = indicatorVO.minrestrict[smltType];

		for (int i = 0; i < impls.size(); i++) {
			ProjectIndicatorVO iVO = (ProjectIndicatorVO) impls.get(i);
			maxval = Math.max(maxval, iVO.value[smltType]);
			minval = Math.min(minval, iVO.value[smltType]);
		}
		return (maxval - minval);
	}

	/**
	 * Builds an axis with one section per department.
	 */
	private Element getXYLine(String elmtName, int smltType,
			ProjectIndicatorVO indicatorVO, List impls, List deptImpls) {
		Element obj = new Element(elmtName);

		float maxval = indicatorVO.maxrestrict[smltType];
		float minval = indicatorVO.minrestrict[smltType];

		// Widen the range so every value fits on the axis
		for (int i = 0; i < impls.size(); i++) {
			ProjectIndicatorVO iVO = (ProjectIndicatorVO) impls.get(i);
			maxval = Math.max(maxval, iVO.value[smltType]);
			minval = Math.min(minval, iVO.value[smltType]);
		}

		// Each department gets one range width
		float tong = maxval - minval;

		// Each department section is as wide as the whole single-axis range. Example: min -0.5,
		// width 3.0 and three departments give Max 8.5 and sections starting at -0.5, 2.5 and 5.5.
		// No departments give Max equal to min.
		maxval = minval + tong * deptImpls.size();

		obj.setAttribute("Max", String.valueOf(maxval));
		obj.setAttribute("Name", indicatorVO.names[smltType]);

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < deptImpls.size(); i++)
			buffer.append(((ProjectCostVO) deptImpls.get(i)).deptname + ",");
		buffer.delete(buffer.length(), buffer.length());

		for (int i = 0; i < deptImpls.size(); i++) {
			Element cella = new Element("Point");
			// Names are read back by splitting on commas, so a department name must not contain
			// one.
			cella.setAttribute("Name", buffer.toString().split(",")[i]);
			cella.setAttribute("Min", String.valueOf(minval + tong * i));
			obj.addContent(cella);
		}
		return obj;
	}

	/**
	 * proInfo, indicatorList and pjimpl are read by the same index, so they must be parallel and
	 * at least as long as proInfo. sresType indexes names and stat; smltSize indexes valnames.
	 */
	public String toPPXML(int smlt1, int smlt2, int sresType, int smltSize,
			List proInfo, List indicatorList, List pjimpl) throws Exception {

		ProjectIndicatorVO indicatorVO = getProjectCfgIndicator();

		XMLUtils fctXML = new XMLUtils();
		Document doc = fctXML.createDocument();

		final Element root = new Element("Bubble");
		root.setAttribute("Color", indicatorVO.names[sresType]);
		root.setAttribute("Dia", indicatorVO.valnames[smltSize]);

		doc.setRootElement(root);

		root.addContent(getXYLine("XLine", smlt1, indicatorVO, indicatorList));
		root.addContent(getXYLine("YLine", smlt2, indicatorVO, indicatorList));

		Element obj = new Element("Items");
		root.addContent(obj);

		// Even an early return yields both axes and an empty Items element.
		if (proInfo.size() <= 0)
			return fctXML.getString(doc);
		// The check covers every pjimpl row, including rows that are skipped below for payback 1.
		boolean r = hasValidItem(pjimpl);
		if (!r)
			return fctXML.getString(doc);

		Element item = null;
		for (int i = 0; i < proInfo.size(); i++) {
			item = new Element("Item");
			ProjectCostVO proVO = (ProjectCostVO) proInfo.get(i);
			// Rows with payback 1 never appear as items.
			if (proVO.payback == 1) {
				continue;
			}
			item.setAttribute("ID", String.valueOf(proVO.projectId));

			ProjectIndicatorVO info = (ProjectIndicatorVO) indicatorList.get(i);
			item.setAttribute("X", String.valueOf(info.value[smlt1]));
			item.setAttribute("Y", String.valueOf(info.value[smlt2]));
			item
					.setAttribute("R", String
							.valueOf(((ProjectCostVO) pjimpl.get(i)).financeNumberValue[0]));
			item.setAttribute("C", String.valueOf(info.stat[sresType]));
			item.setAttribute("Text", String.valueOf(proVO.projectName));

			obj.addContent(item);
		}
		return fctXML.getString(doc);
	}

	/**
	 * Same layout as the single-axis version, but each axis is split into department sections and
	 * items are shifted into theirs.
	 */
	public String toPPXML(int smlt1, int smlt2, int sresType, int smltSize,
			List proInfo, List indicatorList, List pjimpl, List dept1,
			List dept2) throws Exception {
		ProjectIndicatorVO indicatorVO = getProjectCfgIndicator();

		XMLUtils fctXML = new XMLUtils();
		Document doc = fctXML.createDocument();

		final Element root = new Element("Bubble");

		root.setAttribute("Color", indicatorVO.names[sresType]);
		root.setAttribute("Dia", indicatorVO.valnames[smltSize]);
		doc.setRootElement(root);

		root.addContent(getXYLine("XLine", smlt1, indicatorVO, indicatorList,
				dept1));
		root.addContent(getXYLine("YLine", smlt2, indicatorVO, indicatorList,
				dept2));

		// Offset per department section on each axis
		float widthX = getMargin(smlt1, indicatorVO, indicatorList);
		// widthX and widthY must use the same range rule as the department axes, or items land
		// outside their sections.
		float widthY = getMargin(smlt2, indicatorVO, indicatorList);

		Element obj = new Element("Items");
		root.addContent(obj);

		if (proInfo.size() <= 0)
			return fctXML.getString(doc);
		boolean r = hasValidItem(pjimpl);
		if (!r)
			return fctXML.getString(doc);

		Element item = null;
		for (int i = 0; i < proInfo.size(); i++) {
			item = new Element("Item");
			ProjectCostVO proVO = (ProjectCostVO) proInfo.get(i);
			if (proVO.payback == 1) {
				continue;
			}
			item.setAttribute("ID", String.valueOf(proVO.projectId));

			ProjectIndicatorVO info = (ProjectIndicatorVO) indicatorList.get(i);
			for (int j = 0; j < dept1.size(); j++) {
				if (((ProjectCostVO) dept1.get(j)).departmentId
						.equals(String.valueOf(proVO.status))) {
					// X is set only when a dept1 entry matches; with no match the item has no X
					// attribute. Example: value 1.2, widthX 3.0 and a match at j = 2 give X 7.2.
					item.setAttribute("X", String.valueOf(info.value[smlt1]
							+ widthX * j));
					break;
				}
			}

			for (int j = 0; j < dept2.size(); j++) {
				if (((ProjectCostVO) dept2.get(j)).departmentId
						.equals(proVO.departmentId)) {
					// Same rule for Y: without a matching dept2 entry the item has no Y attribute.
					item.setAttribute("Y", String.valueOf(info.value[smlt2]
							+ widthY * j));
					break;
				}
			}

			item
					.setAttribute("R", String
							.valueOf(((ProjectCostVO) pjimpl.get(i)).financeNumberValue[0]));
			item.setAttribute("C", String.valueOf(info.stat[sresType]));
			item.setAttribute("Text", String.valueOf(proVO.projectName));

			obj.addContent(item);
		}
		return fctXML.getString(doc);
	}

	/**
	 * Tells whether any row has a positive first value.
	 */
	private boolean hasValidItem(List pjimpl) {
		// An empty list gives false. A row with an empty value array throws.
		boolean r = false;

		for (int i = 0; i < pjimpl.size(); i++) {
			if (((ProjectCostVO) pjimpl.get(i)).financeNumberValue[0] > 0) {
				r = true;
				break;
			}
		}
		return r;
	}
}
