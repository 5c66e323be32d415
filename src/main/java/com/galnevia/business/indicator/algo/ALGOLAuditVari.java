/*
 * Loads one value per project from pj_supreport into the shared map that ALGOLBase.calc grades,
 * for object types 0 and 1 only.
 */
package com.galnevia.business.indicator.algo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ALGOLAuditVari extends ALGOLBase
{
  private double getVari(String val)
  {
    double vari = 0.0D;

    // An empty string gives 0; any other text must parse as a double, or the exception ends the
    // load in initProject with the rows read so far kept.
    if (val.length() > 0) {
      vari = Double.parseDouble(val);
    }
    return vari;
  }

  private void initProject()
  {
    this.hm = new HashMap();
    try {
      String filter = "";
      if (this.realtime) {
        filter = " where projectid=" + String.valueOf(this.obj.objectid) + " ";
      }
      // Rows come in modifydate order, so when a project has several rows each later put
      // overwrites the earlier one and the newest value stays.
      String sql = "select projectid objectid, WRAPMOD from pj_supreport " + 
        filter + " order by modifydate";
      Vector v = this.dbm.executeQueryVector3(sql);
      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable hashtable = (Hashtable)iterator.next();
        double vari = getVari(hashtable.get("WRAPMOD").toString());
        this.hm.put(hashtable.get("OBJECTID").toString(), 
          String.valueOf(vari));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void init() {
    if ((this.obj.objecttype == 0) || (this.obj.objecttype == 1))
      initProject();
  }

  public void calc()
  {
  }

  public void calcStandard(int value)
  {
  }
}
