/*
 * Keeps three running budget totals for one work classification, fed from StdCostInfo records. add
 * sums basebudget into the contract total, while addSum and addMonth both sum actualbudget into
 * separate totals, so the caller picks which records go to each.
 */
package com.galnevia.report.standard.vo.work;

import com.galnevia.report.standard.vo.StdCostInfo;

/**
 * 描述: 标准成本汇总报表vo
 *
 */
public class StdRptCostVO{
    public String financetype = ""; //工时归类
    private double totalbudget = 0;//合同总预算
    private double monthbudget = 0;//月预算
    private double sumbudget   = 0;//累计预算
    
    /*
     * 添加合同总预算
     */
    public void add(StdCostInfo costinfo){
        this.totalbudget += costinfo.basebudget;
    }
    
    /*
     * 添加累计预算
     */
    public void addSum(StdCostInfo costinfo){
        this.sumbudget += costinfo.actualbudget;
    }
    
    /*
     * 添加月预算
     */
    public void addMonth(StdCostInfo costinfo){
        this.monthbudget += costinfo.actualbudget;
    }
    
    public double getMonthbudget(){
        return this.monthbudget;
    }
    public double getSumbudget(){
        return this.sumbudget;
    }

    public double getTotalbudget(){
        return this.totalbudget;
    }
}
