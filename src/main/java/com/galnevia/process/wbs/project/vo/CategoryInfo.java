/*
 * Pairs a category id and name with fixed category codes: 11 to 15 for the budget kinds and 1 to
 * 10 for the user-defined ones.
 */
package com.galnevia.process.wbs.project.vo;

public class CategoryInfo {
  /**
   * These codes are instance fields, not static, so reading them needs a CategoryInfo object.
   */
  public final int FIRST_BUDGET=11;
  public final int PREVIOUS_BUDGET=12;
  public final int BASE_BUDGET=13;
  public final int PLAN_BUDGET=14;
  public final int ACTUAL_BUDGET=15;
  public final int USER_DEFINE1=1;
  public final int USER_DEFINE2=2;
  public final int USER_DEFINE3=3;
  public final int USER_DEFINE4=4;
  public final int USER_DEFINE5=5;
  public final int USER_DEFINE6=6;
  public final int USER_DEFINE7=7;
  public final int USER_DEFINE8=8;
  public final int USER_DEFINE9=9;
  public final int USER_DEFINE10=10;

  public int categoryid=0;
  public String name="";


}
