package com.galnevia.process.cmmi.report.eval;

/**
 * 去缺陷率
 */

public class CMMIEvalInfo
{

    public String objectname;//评审对象
    public int    turn;//评审轮次
    /**
     * Scale and both workloads stay zero until they are assigned.
     */
    public double scale=0;//评审规模
    public double  workload=0;//实际工作量
    public double  planworkload=0;//计划工作量
    public int    bug;//本次发现缺陷数
    public CMMIEvalInfo() {
    }

}
