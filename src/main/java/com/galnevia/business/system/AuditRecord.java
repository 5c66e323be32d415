/*
 * Holds one history row read back by AuditManager, and toString joins its four values with commas.
 */
package com.galnevia.business.system;

public class AuditRecord
{
  public String fieldname = "";
  public String modifydate = "";
  public String modifyperson = "";
  public String newvalue = "";

  @Override
  public String toString() {
    return this.fieldname + "," + this.modifydate + ',' + this.modifyperson + ',' + this.newvalue;
  }
}
