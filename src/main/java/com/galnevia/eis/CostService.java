package com.galnevia.eis;

import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

/**
 * Every method returns a fixed value (null, 0 or true) without reading its arguments.
 */
public class CostService {
   /**
    * These codes are per-instance String fields, not static constants, so they are read through an
    * instance.
    */
   public final String FIRSTCOST="11";//最初投资额
   public final String PREVIOUSCOST="12";//投资上期值
   public final String BASECOST="13";//年初预算
   public final String PLANCOST="14";//计划成本
   public final String ACTUALCOST="15";//实际成本
  /**
   * 根据项目代码取得所有科目信息
   * @param projectCode 项目代码
   * @param inf: 会话信息
   * @return 所有科目信息
   */
  public HashMap getAccountList(String projectCode,UserInfo inf) {
    // Callers get null here, not an empty map.
    return null;
  }

  /**
   * 某一条科目信息
   * @param projectCode String
   * @param fiscalYear long
   * @param fiscalNumber int
   * @param addtype int
   * @param categoryCode String
   * @param inf: 会话信息
   * @return String
   */
  public String getCostAccount(String projectCode, long fiscalYear, int fiscalNumber, int addtype,
                               String categoryCode, UserInfo inf) {
    return null;
  }

  /**
   * 取得项目科目最小模型年度
   * 用于科目表初始化
   * @param projectCode String
   * @param inf: 会话信息
   * @return int
   */
  public int getMinFiscalYear(String projectCode,UserInfo inf) {
    // Both year bounds return 0 whatever project is asked for.
    return 0;
  }

  /**
   * 取得项目科目最大模型年度
   * 用于科目表初始化
   * @param projectCode String
   * @param inf: 会话信息
   * @return int
   */
  public int getMaxFiscalYear(String projectCode,UserInfo inf) {
    return 0;
  }

  /**
   * 添加项目科目信息
   * @param projectCode String
   * @param fiscalYear long
   * @param fiscalNumber int
   * @param addType int
   * @param categoryCode String
   * @param inf UserInfo
   * @return boolean 是否成功
   */
  public boolean addCostAccount(String projectCode,long fiscalYear,int fiscalNumber,int addType,
                               String categoryCode, UserInfo inf) {
    // Reports success without storing anything.
    return true;
  }
}
