package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectFinanceVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 类说明：项目费用科目处理类
 */
public class ProjectCostDAO {

    private DBManager dbm = null;

    private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());

    //记录执行的SQL
    List sqlBatch = new ArrayList();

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

                        sb2.append("insert into " + tabname + "(benefitid,financetypeid,").append("" + strProjectKey + ",fiscalyear,fiscalnumber,").append(budgetTypeName + ",").append(feeRateName + ",").append(unitName + ",").append("" + "paraid,modifydate,modifyperson,").append("delflag,draftflag").append(") values(").append("'").append(newID - size + i).append("',").append("'").append(vo.financetypeid).append("',").append("'").append(vo.projectid).append("',").append("'").append(vo.fiscalyear).append("',").append("'").append(vo.fiscalnumber).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.feeRate)).append("',").append("'").append(sqlText(vo.budgetunit)).append("',").append("'").append(sqlText(paraid)).append("',").append("").append(DateUtil.convertDate(modifyDate)).append(",").append("'").append(sqlText(vo.modifyperson)).append("',").append("'").append(0).append("',").append("'").append(0).append("'").append(")");
                    } else {
                        sb2.append("insert into " + tabname + "(benefitid,financetypeid,").append("" + strProjectKey + ",fiscalyear,fiscalnumber,").append("" + budgetTypeName + "," + feeRateName + "," + unitName + ",paraid,modifydate,modifyperson,").append("delflag,draftflag,firstbudget,previousbudget,basebudget").append(") values(").append("'").append(newID - size + i).append("',").append("'").append(vo.financetypeid).append("',").append("'").append(vo.projectid).append("',").append("'").append(vo.fiscalyear).append("',").append("'").append(vo.fiscalnumber).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.feeRate)).append("',").append("'").append(sqlText(vo.budgetunit)).append("',").append("'").append(sqlText(paraid)).append("',").append("").append(DateUtil.convertDate(modifyDate)).append(",").append("'").append(sqlText(vo.modifyperson)).append("',").append("'").append(0).append("',").append("'").append(0).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.planbudget)).append("',").append("'").append(sqlText(vo.planbudget)).append("'").append(")");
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
                        .append("'").append(newID - size + i).append("'")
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
}
