/*
 * Lets a result carry keyed auxiliary data, read back as one map.
 */
package com.galnevia.report.result.inf;

import java.util.Map;

/**
 * 增加返回结果辅助信息的接口
 */
public interface IAssisResult {
    public void addAssisResult(Object key,Object obj);
    public Map getAssisResult();
}
