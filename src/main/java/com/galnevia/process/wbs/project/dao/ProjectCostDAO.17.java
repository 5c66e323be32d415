package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds per-period budget totals for a department and the departments below it. Figures are read
 * from either the current budget table or its version history, depending on the requested budget
 * version.
 */
public class ProjectCostDAO
{

    /**
     * Both public methods run their queries through this field.
     */
    private DBManager dbm = null;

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
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    // This string deliberately leaves the outer subquery open; the extra ")" at
                    // the end of the next line closes it, so the two lines must be kept and
                    // changed together.
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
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
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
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
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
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
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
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
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    // The subquery opened here is closed by the final ")" on the next line.
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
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
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("FIRSTBUDGET"))
                {
                    verOper = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                }
                else if (fieldpara.equals("PREVIOUSBUDGET"))
                {
                    verOper = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    verOper = verOper + " and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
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

}
