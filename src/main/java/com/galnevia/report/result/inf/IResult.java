package com.galnevia.report.result.inf;

import java.util.List;

/**
 * 所有返回结果数据类型必须实现的接口
 */
public interface IResult {
    //添加返回结果
    public void addResult(Object obj);
    //取结果列表
    public List getResult();
    //设置列的showname String转成列表对象
    public void setColNameList(String colList);
    //输出json格式结果
    public String getJSonResult();
    //输出json格式结果
    public String getJSonResult(List colList);
}
