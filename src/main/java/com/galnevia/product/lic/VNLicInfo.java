/*
 * Loads this product's license file into the LicInfo fields; the version comes from a dictionary
 * parameter when the object is created.
 */
package com.galnevia.product.lic;

import com.galnevia.business.license.License;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.util.Date;

public class VNLicInfo extends LicInfo
{
  public VNLicInfo()
  {
    setVer(((DictionaryPara)ParameterManager.getInstance().
            getPara(DictionaryPara.class.getSimpleName())).getValueByID("999104").value);
  }

  public void load(String filename) throws Exception
  {
    License license = License.fromXML(new FileTool().getContent(filename));
    String type = "标准版";
    // Product codes ITS, ITM and GROUP select their edition labels; any other code keeps the
    // standard label.
    if (license.getProduct().equals("ITS"))
    {
      type = "ITS版";
    }
    else
    {
      if (license.getProduct().equals("ITM"))
      {
        type = "专业版";
      }
      else
      {
        if (license.getProduct().equals("GROUP"))
        {
          type = "集团版";
        }
      }
    }
    setType(type);
    Date start = null;
    Date end = null;
    String temp = license.getStartDate();
    // "never" in any case gives a null date, meaning no bound on that side.
    start = temp.equalsIgnoreCase("never") ? null :
        DateUtil.convertStringToDate("yyyy-MM-dd", temp);
    temp = license.getExpiresDate();
    end = temp.equalsIgnoreCase("never") ? null :
        DateUtil.convertStringToDate("yyyy-MM-dd", temp);
    setStart(start);
    setEnd(end);
    // Only the exact text "Offical" counts as formal; anything else is a trial.
    setLicType(license.getLicenseType().equals("Offical") ? "正式版" : "试用版");
    // getActual adds nothing, so this value stays "1,1".
    setPara("NEED","1,1");
    // Set last, so any exception above leaves valid() false.
    validation = true;
  }

  /**
   * 获取产品的实际使用情况
   */
  public void getActual(DBManager dbm) throws Exception
  {
  }

}
