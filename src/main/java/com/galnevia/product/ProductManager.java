/*
 * Builds a per-product record of license and enabled state on the first getInstance call, then
 * mirrors that state into the database by flagging each product's function components. init loads
 * the component map first because setProductInfo reads it. Later install, update and uninstall
 * calls replace a product's record and rewrite its flags.
 */
package com.galnevia.product;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.product.lic.LicInfo;
import com.galnevia.product.lic.VSoftLicInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ProductManager
{
  /**
   * Products whose license files are installed on their own; the platform entry is left out.
   */
  private static List<Product> products = new ArrayList<Product>();
  static
  {
    products.add(Product.VProject);
    products.add(Product.VNeed);
  }
  private Map<Product,ProductInfo> pInfos = new HashMap<Product,ProductInfo>();
  private static ProductManager pm = null;
  private ProductManager()
  {
    init();
  }

  /**
   * Maps a product ID, as text, to the component ID text from pro_component; a later row with the
   * same PROID replaces the earlier one.
   */
  private static Map<String,String> compHM = new HashMap<String,String>();
  private void initComp(DBManager dbm)
  {
    try
    {
      Vector comps = dbm.executeQueryVector3("select * from pro_component");
      for(int i = 0;i < comps.size();i++)
      {
        Hashtable temp = (Hashtable)comps.elementAt(i);
        compHM.put(temp.get("PROID").toString(),temp.get("COMPONENTID").toString());
      }
    }
    catch(Exception ex)
    {
      ;
    }
  }

  private VSoftLicInfo getVSoftLic() throws Exception
  {
    // A date of "never", in any case, becomes null, which LicInfo.valid treats as having no bound.
    Date start = GlobalVariable.startDate.equalsIgnoreCase("never")?null:
        DateUtil.convertStringToDate("yyyy-MM-dd",GlobalVariable.startDate);
    Date end = GlobalVariable.expiresDate.equalsIgnoreCase("never")?null:
        DateUtil.convertStringToDate("yyyy-MM-dd",GlobalVariable.expiresDate);
    return new VSoftLicInfo(start,end);
  }

  private void init()
  {
    DBManager dbm = new DBManager();
    try
    {
      dbm.newConnection();
      // Components are loaded before any setProductInfo call, since each call looks up compHM; an
      // exception in any step skips the remaining products, and finally still closes the
      // connection.
      initComp(dbm);
      setProductInfo(dbm,Product.VSoft,getVSoftLic(),true);
      setProductInfo(dbm,Product.VProject,getLicInfo(Product.VProject,
          GlobalVariable.realRootPath + "/vp.lic"),true);
      setProductInfo(dbm,Product.VNeed,getLicInfo(Product.VNeed,
            GlobalVariable.realRootPath + "/vn.lic"),true);
    }
    catch(SQLException ex)
    {
      ;
    }
    catch(Exception ex)
    {
      ;
    }
    finally
    {
      dbm.closeConnection();
    }
  }

  public static ProductManager getInstance()
  {
    if(pm==null)
    {
      pm = new ProductManager();
    }
    return pm;
  }

  private void setProductInfo(DBManager dbm,Product product,LicInfo lic,boolean needCheck) throws Exception
  {
    ProductInfo pi = new ProductInfo(product);
    pi.setLic(lic);
    // With needCheck false the license is not consulted and the product is disabled, which
    // uninstall relies on.
    pi.setEnabled(needCheck?lic.valid():needCheck);
    pInfos.put(product,pi);
    // Example: VProject has ID 1, so the key is "1"; its component IDs go straight into the IN
    // list, with delflag 0 when enabled and 1 when disabled.
    String compIds = compHM.get(String.valueOf(product.getID()));
    if(compIds != null && compIds.length() > 0)
    {
      dbm.update("update org_functioncomponent set delflag=" +
                 (pi.isEnabled()?0:1) + " where componentid in (" + compIds +
                 ")");
    }
  }

  private LicInfo getLicInfo(Product product,String filename) throws Exception
  {
    LicInfo info = null;
    // The instance is returned even when load fails; the failure is swallowed, so validation stays
    // false and valid() reports false.
    LicInfo lic = ProductFactory.getLicInfo(product);
    try
    {
      if(lic != null)
      {
        lic.load(filename);
      }
    }
    catch(Exception ex)
    {
      ;
    }
    return lic;
  }

  public List<Product> getLoadable()
  {
    // Returns the shared static list itself, not a copy.
    return products;
  }

  public List<Product> getEnable()
  {
    List<Product> list = new ArrayList<Product>();
    for(ProductInfo pi: pInfos.values())
    {
      if(pi.isEnabled() && !Product.VSoft.equals(pi.getProduct()))
      {
        list.add(pi.getProduct());
      }
    }
    return list;
  }

  public LicInfo getProductInfo(Product product,DBManager dbm) throws Exception
  {
    ProductInfo pi = pInfos.get(product);
    if(pi == null)
    {
      return null;
    }
    LicInfo li = pi.getLic();
    if(li == null)
    {
      return li;
    }
    // Refreshes the usage figures in the license's parameters before returning it; the result is
    // null when the product has no record or no license.
    li.getActual(dbm);
    return li;
  }

  public void install(DBManager dbm,Product product,String fileName) throws Exception
  {
    LicInfo lic = getLicInfo(product,fileName);
    if(lic != null)
    {
      setProductInfo(dbm,product,lic,true);
    }
  }

  public void update(DBManager dbm,Product product,String fileName) throws Exception
  {
    install(dbm,product,fileName);
  }

  public void uninstall(DBManager dbm, Product product) throws Exception
  {
    // Keeps the current license but forces the product disabled, which sets delflag to 1 for its
    // components.
    setProductInfo(dbm,product,getProductInfo(product,dbm),false);
  }
}
