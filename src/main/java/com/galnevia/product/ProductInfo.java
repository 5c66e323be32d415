/*
 * Pairs a product with its loaded license and an enabled flag; the setters are protected, so only
 * code in this package, such as ProductManager, changes them.
 */
package com.galnevia.product;

import com.galnevia.product.lic.LicInfo;

public class ProductInfo
{
  private Product products=null;
  private LicInfo lic=null;
  private boolean enabled=false;

  protected ProductInfo(Product product)
  {
    products = product;
  }

  protected void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  protected void setLic(LicInfo lic)
  {
    this.lic = lic;
  }

  public Product getProduct()
  {
    return products;
  }

  public LicInfo getLic()
  {
    return lic;
  }

  public boolean isEnabled()
  {
    return enabled;
  }
}
