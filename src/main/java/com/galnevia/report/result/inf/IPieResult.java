package com.galnevia.report.result.inf;

/**
 * 饼图返回结果
 */
public interface IPieResult extends IResult{
    //分类列名
    public void setPieCol(String pieCol);
    //设置数据列
    public void setDataCol(String dataCol);
}
