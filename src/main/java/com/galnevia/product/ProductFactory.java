/*
 * Creates a product's LicInfo by reflection from the class name its enum constant carries, and
 * returns null if loading, construction or the type check fails.
 */
package com.galnevia.product;

import com.galnevia.product.lic.LicInfo;

public class ProductFactory
{
  public static LicInfo getLicInfo(Product product)
  {
    LicInfo res = null;
    try
    {
      Object obj = Class.forName(product.getLicName()).newInstance();
      if(obj instanceof LicInfo)
      {
        res = (LicInfo)obj;
      }
    }
    catch (Exception ex)
    {
    }
    return res;
  }

}
