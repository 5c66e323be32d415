/*
 * A configuration-statistics implementation that does no work: each method ignores its arguments
 * and returns 0, null or nothing.
 */
package com.galnevia.process.cmmi.inf;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CMMIVPCfg
  implements CMMIIFCfg
{
  public void setVPDBManager(DBManager dbm) {}
  
  public int getCFGSum(HashMap conditions)
  {
    return 0;
  }
  
  public ArrayList getChange(HashMap conditions)
  {
    return null;
  }
  
  public HashMap getConfigData(HashMap conditions)
  {
    return null;
  }
}
