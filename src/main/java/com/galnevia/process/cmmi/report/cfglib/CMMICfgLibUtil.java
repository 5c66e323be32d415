/*
 * Builds configuration-library change reports for one product from CMMIIfCVS. Each public method
 * puts Date1, Date2 and, when the product name is non-empty, productName into a map. It then
 * passes the map to a private helper that stores the lookup result in a field, and reads that
 * field. The change-count methods turn each CMMICVSVO into a CMMICfgItemInfo holding its file name
 * and its revision count minus one. The top-ten variant first sorts by that count, largest first.
 */
package com.galnevia.process.cmmi.report.cfglib;

import com.galnevia.process.cmmi.inf.cvs.CMMIIfCVS;
import com.galnevia.process.cmmi.inf.cvs.vo.CMMICVSVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class CMMICfgLibUtil
{
  private CMMIIfCVS cvs;
  private String productname = "";
  /**
   * rhm, list and rlist hold the most recent results and are overwritten by each call on this
   * instance.
   */
  private HashMap rhm = new HashMap();
  private ArrayList list = new ArrayList();
  private ArrayList rlist = new ArrayList();

  public CMMICfgLibUtil(String productname) {
    this.productname = productname;
    this.cvs = new CMMIIfCVS(productname);
  }

  /**
   * 配置管理库变更项情况
   */
  private void getChgItem(HashMap hm) {
    // If the lookup throws, rhm is left empty.
    try {
      rhm = cvs.getConfigData(hm);
    } catch (Exception ex) {
      rhm = new HashMap();
      ex.printStackTrace();
    }
  }

  /**
   * 配置项变更次数
   */
  private void getChgTimes(HashMap hm) {
    try {
      // If the lookup throws, list is left empty.
      list = cvs.getChange(hm);
    } catch (Exception ex) {
      list = new ArrayList();
      ex.printStackTrace();
    }
  }

  // 配置管理库变更项情况
  public HashMap getChgItem(Date date1, Date date2) {
    HashMap hm = new HashMap();
    hm.put("Date1", date1);
    hm.put("Date2", date2);
    if (!this.productname.equals("")) {
      hm.put("productName", this.productname);
    }
    getChgItem(hm);
    return this.rhm;
  }

  // 配置项变更次数
  public ArrayList getChgTimes(Date date1, Date date2, boolean sort) {
    HashMap hm = new HashMap();
    hm.put("Date1", date1);
    hm.put("Date2", date2);
    if (!this.productname.equals("")) {
      hm.put("productName", this.productname);
    }
    CMMICfgItemInfo cfginfo;
    getChgTimes(hm);
    rlist = new ArrayList();
    int size = list.size();
    for (int i = 0; i < size; i++) {
      CMMICVSVO cvso = (CMMICVSVO) list.get(i);
      cfginfo = new CMMICfgItemInfo();
      cfginfo.name = cvso.getFileName();
      // The first revision is not counted as a change: a file with 4 revisions gives 3, and one
      // with a single revision gives 0.
      cfginfo.chgtimes = cvso.getRevisionList().size() - 1;
      // rlist is replaced on each call, so earlier rows are not returned.
      rlist.add(cfginfo);
    }
    return rlist;
  }

  // 配置项变更次数前10名
  public ArrayList getChgTimes(Date date1, Date date2) {
    HashMap hm = new HashMap();
    hm.put("Date1", date1);
    hm.put("Date2", date2);
    if (!this.productname.equals("")) {
      hm.put("productName", this.productname);
    }
    CMMICfgItemInfo cfginfo;
    getChgTimes(hm);
    rlist = new ArrayList();
    // Sorts the shared list field in place, so its order stays descending by change count after
    // this call.
    Collections.sort(list, new MyComparator());
    // Caps the result at ten rows; with 7 items all 7 are returned.
    int size = Math.min(10, list.size());
    for (int i = 0; i < size; i++) {
      CMMICVSVO cvso = (CMMICVSVO) list.get(i);
      cfginfo = new CMMICfgItemInfo();
      cfginfo.name = cvso.getFileName();
      cfginfo.chgtimes = cvso.getRevisionList().size() - 1;
      rlist.add(cfginfo);
    }
    return rlist;
  }

  public static class MyComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      int type1 = 0, type2 = 0;

      CMMICVSVO cvso1 = (CMMICVSVO) o1;
      CMMICVSVO cvso2 = (CMMICVSVO) o2;

      type1 = cvso1.getRevisionList().size() - 1;
      type2 = cvso2.getRevisionList().size() - 1;

      // Subtracting in reverse gives descending order: revision counts 5 and 2 give 4 and 1, so
      // this returns -3 and o1 sorts first.
      return type2 - type1;
    }
  }
}
