/*
 * Holds configuration-item add, delete and update counts for the month and for the stage, plus
 * change totals, as public fields. Beside these it keeps an ordered list of item names with change
 * counts. The index getters return "" or 0 instead of failing when the index is at or past the
 * end.
 */
package com.galnevia.process.cmmi.report.cfglib;

import java.util.ArrayList;

/**
 * 统计指标： 配置项的增删改
 */
public class CMMICfgitemChgInfo
{
  public int lib = 0; //配置管理库
  public int id;

//本月
  public int additem;
  public int delitem;
  public int uptitem;

  //本阶段
  public int sumadd;
  public int sumdel;
  public int sumupt;
  public int sumall;

  public int chgtimes;//配置项变更次数

  public int enditem;

  //累计变更次数
  public int sumchgtimes; //重复配置项的变更次数
  private class ChgItem
  {
    private String name = "";
    private int chgnum = 0;

    ChgItem() {}
  }

  //配置变更次数
  private ArrayList toptenitem = new ArrayList();

  public CMMICfgitemChgInfo()
  {}

  public void addItem(String name, int chgnum)
  {
    ChgItem item = new ChgItem();
    item.name = name;
    item.chgnum = chgnum;
    // Items keep insertion order; nothing here sorts them or caps them at ten.
    toptenitem.add(item);
  }
  public String getItemName(int index)
  {
    // Only the upper bound is checked, so an index equal to the size returns "" rather than
    // throwing.
    if (index >= toptenitem.size() )
      return "";

    ChgItem item = (ChgItem)toptenitem.get(index);

    if (item == null)
      return "";

    return item.name;
  }
  public int getItemChgnum(int index)
  {
    // Same upper-bound rule as getItemName, returning 0 for an index at or past the end.
    if (index >= toptenitem.size() )
      return 0;

    ChgItem item = (ChgItem)toptenitem.get(index);

    if (item == null)
      return 0;

    return item.chgnum;
  }
}
