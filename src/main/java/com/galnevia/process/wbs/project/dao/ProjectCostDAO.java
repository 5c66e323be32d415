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
                if (ci.name != null && !ci.name.equals(""))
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
}
