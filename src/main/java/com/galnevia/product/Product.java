/*
 * Enumerates the licensed products, each with a short code, a numeric ID, a description and the
 * class name of its LicInfo, which ProductFactory instantiates by reflection.
 */
package com.galnevia.product;

public enum Product
{
  VSoft("VSoft",0,"星辰软件运行平台","com.galnevia.product.lic.VSoftLicInfo"),
  VProject("VP",1,"星辰项目管理系统","com.galnevia.product.lic.VPLicInfo"),
  VNeed("VN",2,"星辰需求管理系统","com.galnevia.product.lic.VNLicInfo");

  private String str="";
  private int id = 0;
  private String description = "";
  private String licname = "";

  private Product(String str, int id, String des, String licclass)
  {
    this.str = str;
    this.id = id;
    description = des;
    licname =  licclass;
  }

  public int getID()
  {
    return id;
  }

  public String getDescription()
  {
    return description;
  }

  public String getLicName()
  {
    return licname;
  }

  public String toString()
  {
    // Returns the short code, such as "VP", not the constant name.
    return str;
  }
}
