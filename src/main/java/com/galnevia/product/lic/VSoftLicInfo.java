/*
 * Represents the platform license, whose dates come from the constructor rather than from a file.
 */
package com.galnevia.product.lic;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.util.Date;

public class VSoftLicInfo extends LicInfo
{
  public VSoftLicInfo(Date start,Date end)
  {
    setVer(((DictionaryPara)ParameterManager.getInstance().getPara(DictionaryPara.class.getSimpleName())).getValueByID("999101").value);
    setStart(start);
    setEnd(end);
    setLicType(GlobalVariable.standardVersion?"正式版":"试用版");
  }

  public void load(String filename) throws Exception
  {
    // The file name is ignored; until this runs, validation stays false and valid() returns false.
    validation = true;
  }

  /**
   * 获取产品的实际使用情况
   */
  public void getActual(DBManager dbm) throws Exception
  {
  }

}
