/*
 * Loads this product's license file and fills the LicInfo fields and parameters. It also writes
 * the license limits and module switches into static fields of GlobalVariable, so a load changes
 * application-wide state. getActual then appends current usage counts to the per-module
 * parameters, giving values of the form "licensed,used".
 */
package com.galnevia.product.lic;

import com.galnevia.business.license.License;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.vo.LicenseVO;

import java.util.Date;
import java.util.List;

public class VPLicInfo extends LicInfo
{
  public VPLicInfo()
  {
    setVer(((DictionaryPara)ParameterManager.getInstance().getPara(DictionaryPara.class.getSimpleName())).getValueByID("999103").value);
  }

  public void load(String filename) throws Exception
  {
    License license = License.fromXML(new FileTool().getContent(filename));
    // Same edition mapping as the other products: ITS, ITM and GROUP select their labels, and any
    // other code stays standard.
    String type = "标准版";
    if(license.getProduct().equals("ITS"))
    {
      type = "ITS版";
    } else {
      if(license.getProduct().equals("ITM"))
      {
        type = "专业版";
      } else {
        if(license.getProduct().equals("GROUP"))
        {
        type = "集团版";
        }
      }
    }
    setType(type);
    Date start = null;
    Date end = null;
    String temp = license.getStartDate();
    start = temp.equalsIgnoreCase("never")?null:DateUtil.convertStringToDate("yyyy-MM-dd",temp);
    temp = license.getExpiresDate();
    end = temp.equalsIgnoreCase("never")?null:DateUtil.convertStringToDate("yyyy-MM-dd",temp);
    setStart(start);
    setEnd(end);
    setLicType(license.getLicenseType().equals("Offical")?"正式版":"试用版");
    // An absent task limit becomes -1; a present one must be a whole number or parseInt throws and
    // load stops before validation is set.
    GlobalVariable.global_max_task = license.getMaxtask()!=null&&license.getMaxtask().length()>0 ? Integer.parseInt(license.getMaxtask()) : -1;
    // The dev and doc switches default to false when absent and the wbs switch to true;
    // parseBoolean treats any text other than "true", ignoring case, as false.
    GlobalVariable.global_dev_platform = (license.getDev()==null||license.getDev().length()<=0) ? false : Boolean.parseBoolean(license.getDev());
    GlobalVariable.global_high_doc = (license.getDochigh()==null||license.getDochigh().length()<=0) ? false : Boolean.parseBoolean(license.getDochigh());
    GlobalVariable.global_high_wbs = (license.getWbshigh()==null||license.getWbshigh().length()<=0) ? true : Boolean.parseBoolean(license.getWbshigh());
    // There is no default here, so a missing or non-numeric project count makes load throw.
    GlobalVariable.global_max_project = Integer.parseInt(license.getProject());
    GlobalVariable.setModuleList(license.getModuleList());
    // 按需求模块授权开关相关功能
    if(GlobalVariable.hasDemandModule())
    {
      GlobalVariable.modules.put("1001", true);
      GlobalVariable.modules.put("1002", true);
      GlobalVariable.modules.put("1003", true);
      GlobalVariable.modules.put("1004", true);
      GlobalVariable.modules.put("1005", true);
      GlobalVariable.modules.put("1006", true);
      GlobalVariable.modules.put("1007", true);
      GlobalVariable.modules.put("1008", true);
      GlobalVariable.modules.put("1009", true);
      GlobalVariable.modules.put("1010", true);
      GlobalVariable.modules.put("2011", true);
    }
    else
    {
      GlobalVariable.modules.put("1001", false);
      GlobalVariable.modules.put("1002", false);
      GlobalVariable.modules.put("1003", false);
      GlobalVariable.modules.put("1004", false);
      GlobalVariable.modules.put("1005", false);
      GlobalVariable.modules.put("1006", false);
      GlobalVariable.modules.put("1007", false);
      GlobalVariable.modules.put("1008", false);
      GlobalVariable.modules.put("1009", false);
      GlobalVariable.modules.put("1010", false);
      GlobalVariable.modules.put("2011", false);
    }
    // 按成本模块授权开关相关功能
    if(GlobalVariable.hasCostModule())
    {
      GlobalVariable.modules.put("45", true);
      GlobalVariable.modules.put("46", true);
      GlobalVariable.modules.put("9", true);
    }
    else
    {
      GlobalVariable.modules.put("45", false);
      GlobalVariable.modules.put("46", false);
      GlobalVariable.modules.put("9", false);
    }
    setPara("MAX_PROJECT",license.getProject());
    // Enabled features get the fixed value "1,1"; disabled ones get no parameter at all.
    if (GlobalVariable.global_dev_platform) setPara("DEV_PLATFORM","1,1");
    if (GlobalVariable.global_high_doc) setPara("HIGH_DOC","1,1");
    if (GlobalVariable.global_high_wbs) setPara("HIGH_WBS","1,1");
    // Reads the module list held by GlobalVariable and maps known module names to parameter keys,
    // with the licensed count as the value.
    List vec = GlobalVariable.global_moudlelist;
    for(int i =0;i < vec.size();i++)
    {
      LicenseModuleVO vo = (LicenseModuleVO)vec.get(i);
      if(vo.moduleName.equals("个人工作台"))
      {
        setPara("WORKBENCH",vo.moduleNum);
      } else {
        if(vo.moduleName.equals("工时与报工管理"))
        {
          setPara("TIMESHEET",vo.moduleNum);
        } else {
          if(vo.moduleName.equals("项目基础管理"))
          {
            setPara("BASEPROJECT",vo.moduleNum);
          } else {
            if(vo.moduleName.equals("任务计划管理"))
            {
              setPara("WBS",vo.moduleNum);
            } else {
              // The cost module is recorded only with a count above zero, and a non-numeric count
              // throws here.
              if(vo.moduleName.equals("项目成本管理") && Integer.parseInt(vo.moduleNum)>0 )
              {
                setPara("FINANCE",vo.moduleNum);
              }
            }
          }
        }
      }
    }
    validation = true;
  }

  /**
   * 获取产品的实际使用情况
   */

  public void getActual(DBManager dbm) throws Exception
  {
      // Any failure, including in the DAO, is swallowed, so some parameters may already have their
      // count appended.
      try{
          SystemDAO dao = new SystemDAO();
          LicenseVO licVO = dao.getusers(dbm);
          // ACTUAL_PROJECT is replaced, not appended, on each call.
          setPara("ACTUAL_PROJECT",String.valueOf(licVO.getProjectcont()));
          addPara("WORKBENCH",licVO.getCommonUser());
          addPara("TIMESHEET",licVO.getTimesheetUser());
          addPara("BASEPROJECT",licVO.getPjBaseUser());
          addPara("WBS",licVO.getPjTaskUser());
          addPara("FINANCE",licVO.getPjCostUser());
      }
      catch(Exception e)
      {
      }
  }

  private void addPara(String key,int add)
  {
    String cur = getPara(key);
    if(cur != null)
    {
      setPara(key,getPara(key) + "," +  String.valueOf(add));
    }
  }

}
