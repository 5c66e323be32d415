/*
 * Plain holder that pairs a configuration item name with its change count.
 */
package com.galnevia.process.cmmi.report.cfglib;

public class CMMICfgItemInfo
{
  public String name;
  public int chgtimes;

  public CMMICfgItemInfo() {
  }
}
