/*
 * Holds a project's four indicators, with every per-indicator array indexed in the order of names:
 * 0 schedule, 1 cost, 2 benefit, 3 risk.
 */
package com.galnevia.process.wbs.project.vo;

/**
 *
 * <p>项目指标VO</p>
 * <p>Projectcode: 项目指标VO</p>
 */

public class ProjectIndicatorVO {
  public ProjectIndicatorVO() {
  }

public long projectid;
public float value[]=new float[4];
public float minrestrict[]=new float[4];
public float maxrestrict[]=new float[4];
public float minvalue[]=new float[4];
public float maxvalue[]=new float[4];
public int stat[]=new int[4];
public int statsort[]=new int[4];
public String names[]=new String[] {"进度","成本","收益","风险"};
/**
 * Display labels for cost and benefit values: base, plan and actual cost at 0 to 2, and the same
 * for benefit at 5 to 7. Ten user-defined costs follow at 10 to 19 and ten user-defined benefits
 * at 20 to 29; slots 3, 4, 8 and 9 are blank.
 */
public String valnames[]=new String[]{"基准成本","计划成本","实际成本","","","基准收益","计划收益","实际收益","","","用户定义成本1","用户定义成本2",
            "用户定义成本3","用户定义成本4","用户定义成本5","用户定义成本6","用户定义成本7","用户定义成本8","用户定义成本9","用户定义成本10",
            "用户定义收益1","用户定义收益2","用户定义收益3","用户定义收益4","用户定义收益5","用户定义收益6","用户定义收益7","用户定义收益8",
            "用户定义收益9","用户定义收益10"};


}
