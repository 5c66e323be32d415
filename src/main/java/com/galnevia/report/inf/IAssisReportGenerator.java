package com.galnevia.report.inf;

import com.galnevia.report.result.inf.IResult;

/**
 * 辅助报告生成器
 * 通常报告生成器有且只有一个主报告
 * 但如果同时包含两个或更多报表，可使用辅助报告生成器
 */
public interface IAssisReportGenerator
{
    /**
     * 得到辅助报告
     * 如果未提供则返回null
     */
    public IResult getAssisReport() throws Exception;
}
