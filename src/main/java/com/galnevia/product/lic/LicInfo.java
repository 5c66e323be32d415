/*
 * Holds the fields shared by every product license, which subclasses fill through the protected
 * setters during load. valid() can return true only after a subclass sets validation, and
 * getActual adds usage figures to the parameter map.
 */
package com.galnevia.product.lic;

import com.galnevia.business.utils.DBManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class LicInfo
{
  private String type = "";
  private String lictype = "";
  private String ver = "";
  private Date start = null;
  private Date end = null;
  protected boolean validation = false;
  private Map<String,String> paraMap = new HashMap<String,String>();

  protected void setType(String type)
  {
    this.type = type;
  }

  protected void setLicType(String lictype)
  {
    this.lictype = lictype;
  }

  protected void setVer(String ver)
  {
    this.ver = ver;
  }

  protected void setStart(Date start)
  {
    this.start = start;
  }

  protected void setEnd(Date end)
  {
    this.end = end;
  }

  protected void setPara(String key,String value)
  {
    paraMap.put(key,value);
  }

  /**
   * 该许可是否有效
   */
  public boolean valid()
  {
    // Example: with validation true and end null, it returns true without checking start; with end
    // in the future, a start after now still returns false.
    if(!validation)return false;
    if(end == null)return true;
    if(end.before(new Date()))return false;
    if(start == null)return true;
    if(start.after(new Date()))return false;
    return true;
  }

  /**
   * 获取产品类型
   */
  public String getType()
  {
    return type;
  }

  /**
   * 获取版本
   */
  public String getVer()
  {
    return ver;
  }

  /**
   * 获取开始时间
   */
  public Date getStart()
  {
    return start;
  }

  /**
   * 获取结束时间
   */
  public Date getEnd()
  {
    return end;
  }

  public String getLicType()
  {
    // A type set by load wins; otherwise a null end date gives the formal-edition label and any
    // end date the trial label.
    if(lictype != null && lictype.length() > 0)
    {
      return lictype;
    }
    else if(end == null)
    {
      return "正式版";
    }
    else
    {
      return "试用版";
    }
  }

  public Set<String> getParaNames()
  {
    // Returns the map's live key view, so later setPara calls show through it.
    return paraMap.keySet();
  }

  public String getPara(String key)
  {
    return paraMap.get(key);
  }

  public abstract void load(String filename) throws Exception;

  /**
   * 获取产品的实际使用情况
   */
  public abstract void getActual(DBManager dbm) throws Exception;
}
