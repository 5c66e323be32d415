/*
 * Ordered list of baseline dates read by index, with a public lastbase field that add does not
 * set.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.ArrayList;
import java.util.Date;

public class CMMIBaseCollection
{

  public Date lastbase;
  private ArrayList baselist = new ArrayList();

  public Date get(int index )
  {
    Date baseDate = null;
    // An empty list returns null for any index; a non-empty list throws on an out-of-range index.
    if (baselist.size() > 0)
      baseDate =  (Date)baselist.get(index);

    return baseDate;
  }

  public void add(Date base)
  {
    this.baselist.add(base);
  }

  public CMMIBaseCollection()
  {

  }

}
