/*
 * Holds one sidebar entry built from a JDOM element's attributes. The optional cpID, classnName,
 * objid and linkid attributes keep defaults of '*', empty, '-1' and '-1' when absent, while text
 * and id are required. hasComponent shows the entry when cpID is '*' or when it lists an ID
 * present in the caller's rights map.
 */
package com.galnevia.process.login;

import java.util.HashMap;

import org.jdom.Element;

public class UserOutlookBar
{
  private String componentID = "*";
  private String classnName = "";
  private String componentName = "";
  private String id = "";
  private String objid = "-1";
  private String linkid = "-1";

  public UserOutlookBar(Element bar)
  {
    if (bar.getAttribute("cpID") != null) {
      this.componentID = bar.getAttribute("cpID").getValue();
    }

    if (bar.getAttribute("classnName") != null) {
      this.classnName = bar.getAttribute("classnName").getValue();
    }

    if (bar.getAttribute("objid") != null) {
      this.objid = bar.getAttribute("objid").getValue();
    }

    // Unlike the attributes above, a missing text or id makes the constructor throw
    // NullPointerException.
    this.componentName = bar.getAttribute("text").getValue();

    this.id = bar.getAttribute("id").getValue();

    if (bar.getAttribute("linkid") != null)
      this.linkid = bar.getAttribute("linkid").getValue();
  }

  public boolean hasComponent(HashMap functionsIDMap, String objID)
  {
    boolean b = false;
    if (!this.componentID.equals("*")) {
      // For cpID '101,205' the entry matches when either ID maps to a non-null value.
      String[] IDs = this.componentID.split(",");
      for (int i = 0; i < IDs.length; i++) {
        if (functionsIDMap.get(IDs[i]) != null) {
          b = true;
          break;
        }
      }

      // Entry id 53 is hidden for objID '0' even when a right matches; a null objID throws here.
      if (("53".equalsIgnoreCase(this.id)) && (objID.equals("0"))) {
        b = false;
      }
    }
    else {
      b = true;
    }
    return b;
  }

  public String getClassnName()
  {
    return this.classnName;
  }

  public String getComponentName() {
    return this.componentName;
  }

  public String getObjID() {
    return this.objid;
  }

  public String getLinkID() {
    return this.linkid;
  }

  public void setComponentName(String componentname) {
    this.componentName = componentname;
  }

  public String getId() {
    return this.id;
  }

  public boolean hasMyDynamicNode()
  {
    boolean b = false;
    if ("23".equalsIgnoreCase(this.id)) {
      b = true;
    }
    return b;
  }
}
