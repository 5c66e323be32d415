/*
 * Turns each object's CPI from index_rpt_ev into a percent deviation from 1 and stores it in hm
 * under the object id. init runs this only for object types 0, 1 and 3; calc and calcStandard are
 * empty.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ALGOLEVCost extends ALGOLBase
{
  private void initProject()
  {
    this.hm = new HashMap();
    try {
      String filter = "";
      if (this.realtime) {
        filter = " and OBJECTTYPE=" + String.valueOf(this.obj.objecttype) + " and OBJECTID=" + String.valueOf(this.obj.objectid);
      }

      String sql = "select objecttype, objectid, cpi from index_rpt_ev where sorttype=15 and indextype=15256" + 
        filter;

      Vector v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        Object cpi = hashtable.get("CPI");
        // Rows with no CPI, and rows whose CPI does not parse, are skipped so the rest still load.
        if (cpi == null) {
          continue;
        }
        double val;
        try {
          // Example: a CPI of 0.95 gives about -5, and a CPI of 1.1 gives about 10.
          val = (Double.parseDouble(cpi.toString()) - 1.0D) * 100.0D;
        } catch (NumberFormatException nfe) {
          nfe.printStackTrace();
          continue;
        }
        this.hm.put(hashtable.get("OBJECTID").toString(), String.valueOf(val));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void init() {
    if ((this.obj.objecttype == 0) || (this.obj.objecttype == 1) || (this.obj.objecttype == 3))
      initProject();
  }

  public void calc()
  {
  }

  public void calcStandard(int indicator)
  {
  }
}
