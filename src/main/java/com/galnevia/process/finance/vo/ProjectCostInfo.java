/*
 * Accumulates five project budgets for one fiscal period: plan, base, first, pre and actual. Each
 * budget keeps a running labour total and an overall total. The set methods add to those totals
 * rather than replace them, and the read methods return either the overall figure or the labour
 * figure. getBudget(int, boolean) picks a budget by a numeric type code. canSumFiscal tells
 * whether this record's fiscal year and period fall on or before a given year and period.
 */
package com.galnevia.process.finance.vo;

public class ProjectCostInfo
{
    private class BudgetValue
    {
        private double  all;         // 总预算
        private double  labor;       // 人力预算

        private BudgetValue()
        {
            all = 0.00;
            labor = 0.00;
        }

        /**
         * Labour is counted in both totals, so dall is the part that is not labour. For example,
         * add(30, 70) on a fresh value gives labor 30 and all 100.
         */
        private void add(double dlabor, double dall)
        {
            labor += dlabor;
            all += dlabor + dall;
        }

        private double getAll()
        {
            return all;
        }

        private double getLabor()
        {
            return labor;
        }
    }
    
    /**
     * These three public fields have no constructor or setter and are assigned directly. They
     * start at 0.
     */
    public int fiscalyear;
    public int fiscalnumber;
    public int financetypeid;
    private BudgetValue planbudget = new BudgetValue();
    private BudgetValue basebudget = new BudgetValue();
    private BudgetValue firstbudget = new BudgetValue();
    private BudgetValue prebudget = new BudgetValue();
    private BudgetValue actualbudget = new BudgetValue();

    /**
     * 汇总判断函数
     * @param yearid
     * @param semesterid
     * @return
     */
    public boolean canSumFiscal(int yearid, int semesterid)
    {
        // Compares the year first and the period only when the years are equal. With fiscalyear 2
        // and fiscalnumber 3, canSumFiscal(2, 3) and canSumFiscal(3, 1) return true and
        // canSumFiscal(2, 2) returns false.
        boolean result = false;
        if ( fiscalyear < yearid )
        {
            result = true;
        }
        else if ( fiscalyear == yearid )
        {
            if ( fiscalnumber <= semesterid )
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * 通用函数，返回预算值
     * @param isall
     * @param budget
     * @return
     */
    private double getBudget(boolean isall, BudgetValue budget)
    {
        return isall ? budget.getAll() : budget.getLabor();
    }

    /**
     * 外部调用(计划，基准 和 截止本期预算)
     * @param budgettypeid
     * @param isall
     * @return
     */
    public double getBudget(int budgettypeid, boolean isall)
    {
        double result = 0.0;
        // Codes 0 to 3 select plan, base, first and pre. The actual budget has no code here and is
        // read through getActualBudget. Any other code returns 0.0 instead of failing.
        switch ( budgettypeid )
        {
        case 0: // 计划
            result = getBudget(isall, planbudget);
            break;
        case 1: // 基准
            result = getBudget(isall, basebudget);
            break;
        case 2:
            result = getBudget(isall, firstbudget);
            break;
        case 3:
            result = getBudget(isall, prebudget);
            break;
        default:
            break;
        }
        return result;
    }

    public double getActualBudget(boolean isall)
    {
        return getBudget(isall, actualbudget);
    }

    /**
     * Adds to the budget instead of overwriting it. Calling setPlanBudget(10, 5) twice gives a
     * plan labour total of 20 and an overall total of 30.
     */
    private void setBudget(BudgetValue budget, double dlabor, double dall)
    {
        budget.add(dlabor, dall);
    }

    public void setPlanBudget(double dlabor, double dall)
    {
        setBudget(planbudget, dlabor, dall);
    }

    public void setBaseBudget(double dlabor, double dall)
    {
        setBudget(basebudget, dlabor, dall);
    }

    public void setFirstBudget(double dlabor, double dall)
    {
        setBudget(firstbudget, dlabor, dall);
    }

    public void setPreBudget(double dlabor, double dall)
    {
        setBudget(prebudget, dlabor, dall);
    }

    public void setActualBudget(double dlabor, double dall)
    {
        setBudget(actualbudget, dlabor, dall);
    }
}
