/*
 * Imports a resource plan for one project from the first sheet of an Excel workbook and writes it
 * to the database as budget rows with monthly workloads. The constructor opens the workbook, and
 * getResourceInfoList then checks every data row against the row-0 headers, against parameter
 * lists from ParameterManager and against the department table. Each row gives one resource-budget
 * INSERT, and addResourceBudget adds one workload INSERT per month. Every statement is collected
 * first and run in a single batch only when no row had an error, so a bad sheet writes nothing.
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.resourcePlan.dao.ResourcePlanDAO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceBudgetVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourcePlanVO;
import com.galnevia.web.action.system.tools.ReadExcelFileBean;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ReadResXlsFile
{
  /**
   * Log entries from this class are recorded under ReadExcelFileBean's class name.
   */
  private static ILogger log = LoggerManager.getInstance().create(ReadExcelFileBean.class.getName());
  private ExcelUtil util = new ExcelUtil();
  /**
   * Opened by the constructor and closed in the finally block of getResourceInfoList, so it is
   * closed after the first import whether that import succeeds or fails.
   */
  private Workbook book = null;

  /**
   * Parse and read errors are logged and rethrown as a plain Exception that carries only the
   * original message.
   */
  public ReadResXlsFile(InputStream is)
    throws Exception
  {
    try
    {
      this.book = Workbook.getWorkbook(is);
    }
    catch (BiffException e)
    {
      e.printStackTrace();
      log.error("ReadResXlsFile() [message]:" + e.getMessage() + " [String]:" + e.toString());
      throw new Exception(e.getMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
      log.error("ReadResXlsFile() [message]:" + e.getMessage() + " [String]:" + e.toString());
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Errors from every row are gathered into one message rather than stopping at the first bad
   * cell. Any exception, including validation failures, is logged and rethrown with its message
   * only. The connection and workbook are closed on every path.
   */
  public void getResourceInfoList(long projectId)
    throws Exception
  {
    DBManager dbm = new DBManager();
    // Holds every INSERT built for the sheet. It is executed only at the end, once all rows have
    // passed validation.
    List sqllist = new ArrayList(1000);
    try
    {
      dbm.newConnection();

      ParameterManager pm = ParameterManager.getInstance();
      FiscalYearPara fiscalpara = (FiscalYearPara)pm.getPara("FiscalYearPara");
      List fiscaldata = fiscalpara.getAllValue();

      for (int i = 0; i < fiscaldata.size(); ++i) {
        FiscalYearParaInfo info = (FiscalYearParaInfo)fiscaldata.get(i);
      }

      ResourceTypePara respara = (ResourceTypePara)pm.getPara("ResourceTypePara");
      List resourceTypeList = respara.getAllValue();

      DictionaryPara typeName = (DictionaryPara)pm.getPara("DictionaryPara");
      List typeNameList = typeName.getValue("RESOURCE_PLAN_TYPE");

      // After this loop, info is the last SystemInfo in the list. Its dayofmonth is the upper
      // limit for each monthly workload value.
      SystemPara systemPara = (SystemPara)pm.getPara("SystemPara");
      List systemList = systemPara.getAllValue();
      SystemInfo info = new SystemInfo();
      for (int i = 0; i < systemList.size(); ++i)
        info = (SystemInfo)systemList.get(i);

      // Rows come back as Hashtables keyed by upper-case column names, as the DEPARTMENTCODE,
      // DEPARTMENTNAME and DEPARTMENTID lookups below rely on.
      String select = "select departmentid,departmentname,departmentcode from dpt_department where delflag=0";
      Vector v3 = dbm.executeQueryVector3(select);

      Sheet sheet = this.book.getSheet(0);

      int row = sheet.getRows();
      // Columns 0 to 5 are fixed fields, and every column from 6 up to colu - 1 is a month of
      // workload.
      int colu = sheet.getColumns();

      UIDGenerator uid1 = new UIDGenerator();
      String error = "";
      int error1 = 0;
      // Row 0 is the header row, so data starts at index 1.
      for (int m = 1; m < row; ++m) {
        ResourcePlanVO resvo = new ResourcePlanVO();

        // skip rows whose first five cells are all blank
        if ((sheet.getCell(0, m).getContents().trim().equals("")) && 
          (sheet.getCell(1, m).getContents().trim().equals("")) && 
          (sheet.getCell(2, m).getContents().trim().equals("")) && 
          (sheet.getCell(3, m).getContents().trim().equals("")) && 
          (sheet.getCell(4, m).getContents().trim().equals(""))) continue;

        // Error text for a row starts with its one-based sheet row number, so sheet index 4 is
        // reported as row 5.
        String errorinfo = (m + 1) + "行:";
        // The header is checked again on every row, so a wrong header label adds one error for
        // each non-blank row.
        if (sheet.getCell(0, 0).getContents().equals("分类"))
        {
          String IDName = sheet.getCell(0, m).getContents();
          boolean judge = false;
          for (int l = 0; l < typeNameList.size(); ++l) {
            ParaInfo paraInfo = (ParaInfo)typeNameList.get(l);

            if (!paraInfo.name.equals(IDName))
              continue;
            // The dictionary entry's value must be an integer string. A NumberFormatException here
            // ends the whole import through the outer catch.
            resvo.setType(Integer.parseInt(paraInfo.value));
            judge = true;
            break;
          }

          if (!judge)
          {
            errorinfo = errorinfo + "分类不正确,";
            error1 = 1;
          }
        }
        else
        {
          errorinfo = errorinfo + "分类列名不正确,";
          error1 = 1;
        }

        if (sheet.getCell(1, 0).getContents().equals("资源类型"))
        {
          String IDName = sheet.getCell(1, m).getContents();

          boolean judge = false;
          for (int l = 0; l < resourceTypeList.size(); ++l) {
            ResourceTypeParaInfo paraInfo = (ResourceTypeParaInfo)resourceTypeList.get(l);
            if (!paraInfo.name.equals(IDName))
              continue;
            resvo.setResourceTypeID(paraInfo.resourcetypeid);
            judge = true;
            break;
          }

          if (!judge)
          {
            errorinfo = errorinfo + "资源类型不正确,";
            error1 = 1;
          }
        }
        else
        {
          errorinfo = errorinfo + "资源类型列名不正确,";
          error1 = 1;
        }

        if (sheet.getCell(2, 0).getContents().equals("资源名"))
        {
          resvo.setResourceName(sheet.getCell(2, m).getContents());
        }
        else {
          errorinfo = errorinfo + "资源名列名不正确,";
          error1 = 1;
        }

        if (sheet.getCell(3, 0).getContents().equals("所属部门编号"))
        {
          String IDName = sheet.getCell(3, m).getContents();

          boolean judge = false;
          for (int l = 0; l < v3.size(); ++l) {
            Hashtable node = (Hashtable)v3.get(l);

            String NeedStrName = (String)node.get("DEPARTMENTCODE");
            String NeedStrID = (String)node.get("DEPARTMENTID");

            if (!IDName.equals(NeedStrName))
              continue;
            resvo.setDepartmentID(Integer.parseInt(NeedStrID));
            judge = true;
            break;
          }

          if (!judge)
          {
            errorinfo = errorinfo + "部门编码不正确,";
            error1 = 1;
          }
        }
        else
        {
          errorinfo = errorinfo + "所属部门编号列名不正确";
          error1 = 1;
        }

        if (sheet.getCell(4, 0).getContents().equals("所属部门"))
        {
          String IDName = sheet.getCell(4, m).getContents();

          boolean judge = false;
          for (int l = 0; l < v3.size(); ++l) {
            Hashtable node = (Hashtable)v3.get(l);

            String NeedStrName = (String)node.get("DEPARTMENTNAME");
            String NeedStrID = (String)node.get("DEPARTMENTID");

            // The name must match a department whose id equals the one resolved from the code in
            // column 3, so a code and name that belong to different departments fail.
            if ((!IDName.equals(NeedStrName)) || 
              (Integer.parseInt(NeedStrID) != resvo.getDepartmentID()))
              continue;
            judge = true;
            break;
          }

          if (!judge)
          {
            errorinfo = errorinfo + "部门名称不正确,";
            error1 = 1;
          }
        }
        else
        {
          errorinfo = errorinfo + "所属部门列名不正确";
          error1 = 1;
        }

        if (sheet.getCell(5, 0).getContents().equals("阶段"))
        {
          String IDName = sheet.getCell(5, m).getContents();

          boolean judge = false;
          ResourcePlanDAO resourcePlanDAO = new ResourcePlanDAO();
          // The phase list is queried again for every row. The loop below does not break, so if
          // two phases share a name, the id of the last one wins and is stored in the phase-name
          // field.
          List list = resourcePlanDAO.getPhaseList(dbm, (int)projectId);
          for (int l = 0; l < list.size(); ++l) {
            Hashtable node = (Hashtable)list.get(l);

            if (!node.get("PHASENAME").equals(IDName))
              continue;
            resvo.setPhaseName((String)node.get("PHASEID"));
            judge = true;
          }

          if (!judge)
          {
            errorinfo = errorinfo + "阶段不正确,";
            error1 = 1;
          }
        }
        else
        {
          errorinfo = errorinfo + "阶段列名不正确";
          error1 = 1;
        }

        List linlist = new ArrayList();

        for (int n = 6; n < colu; ++n) {
          sheet.getCell(n, m).getContents();
          ResourceBudgetVO budvo = new ResourceBudgetVO();
          String errorm = "";
          String NeedStrName = "";
          // A header stored as a real Excel date is turned into yyyy-MM text, so date and text
          // headers go through the same checks below.
          if (sheet.getCell(n, 0).getType() == CellType.DATE) {
            DateCell sd = (DateCell)sheet.getCell(n, 0);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
            NeedStrName = df.format(sd.getDate());
          }
          else {
            NeedStrName = sheet.getCell(n, 0).getContents();
          }

          String cellValue = sheet.getCell(n, m).getContents();

          // Empty cells are skipped silently, so that month gets no workload row.
          if ((cellValue == null) || (cellValue.trim().equals(""))) {
            continue;
          }
          // The value must be digits, with an optional dot and more digits: "8" and "7.5" pass,
          // while ".5", "-1" and "1e3" fail. The value is checked before the header format, so a
          // non-numeric value is reported even under a badly formed header.
          if (!cellValue.matches("[0-9]+\\.{0,1}[0-9]*"))
          {
            errorinfo = errorinfo + errorm + NeedStrName + "列输入的值非数字类型,";
            error1 = 1;
          }
          else if (Double.parseDouble(cellValue) > Double.parseDouble(info.dayofmonth))
          {
            errorinfo = errorinfo + errorm + NeedStrName + "列输入的值大于" + info.dayofmonth + ",";
            error1 = 1;
          }
          else if (!NeedStrName.matches("\\d{4}-\\d{1,2}")) {
            errorinfo = errorinfo + errorm + NeedStrName + "列名不规则，请按照yyyy-MM格式设置,";

            error1 = 1;
          }
          else {
            // Splits the header at the dash into year text and month text. Both parts are compared
            // as integers below, so a text header with a one-digit month still matches a fiscal
            // period whose start month is formatted with two digits.
            String TestStr = NeedStrName.substring(0, NeedStrName.indexOf("-"));
            String TestStrend = NeedStrName.substring(NeedStrName.indexOf("-") + 1);

            // Looks for the fiscal period whose start date has the same year and month as the
            // header. There is no break, so if several periods match, the last one sets fiscal
            // year and number.
            for (int o = 0; o < fiscaldata.size(); ++o) {
              FiscalYearParaInfo password = (FiscalYearParaInfo)fiscaldata.get(o);

              SimpleDateFormat isenddate = new SimpleDateFormat("yyyy-MM");
              String isstartdate = isenddate.format(password.startdate);
              String isstartdatend = isstartdate.substring(0, isstartdate.indexOf("-"));
              String ischang = isstartdate.substring(isstartdate.indexOf("-") + 1);

              if ((Integer.parseInt(TestStr) != Integer.parseInt(isstartdatend)) || 
                (Integer.parseInt(TestStrend) != Integer.parseInt(ischang)))
                continue;
              budvo.setFiscalYear(password.fiscalyear);
              budvo.setFiscalNumber(password.fiscalnumber);
            }

            // A fiscal year of 0 after the search is treated as no matching period.
            if (budvo.getFiscalYear() == 0) {
              errorinfo = errorinfo + errorm + NeedStrName + "列名超出了财务周期范围,";
              error1 = 1;
            }
            else {
              budvo.setWorkload(Double.parseDouble(cellValue));
              linlist.add(budvo);
            }
          }
        }

        resvo.setWorkloadlist(linlist);

        // The row is queued as soon as either the resource type or the department resolved, even
        // when the same row has errors. The queued statements are discarded when error1 is set,
        // because the exception is thrown before executeBatch.
        if ((resvo.getResourceTypeID() != 0) || (resvo.getDepartmentID() != 0)) {
          boolean flag = false;

          // A new budget id is taken from the generator for each queued row, and it links the
          // budget INSERT to its workload INSERTs.
          int budgetID = (int)uid1.getNewID(dbm, "budgetID");
          // double single quotes so the name stays inside the SQL literal
          String resourceName = resvo.getResourceName() == null ? null : resvo.getResourceName().replace("'", "''");
          StringBuffer sb = new StringBuffer();
          sb.append("INSERT INTO pj_resourcebudget_inspur  ")
            .append("(budgetid,resourceTypeID,resourceName, projectid, typeid,")
            .append("departmentID,phaseid,modifydate)")
            .append(" values (").append(budgetID + ",")
            .append(resvo.getResourceTypeID() + ",")
            .append("'" + resourceName + "',")
            .append(projectId + ",")
            .append(resvo.getType() + ",")
            .append(resvo.getDepartmentID() + ",")
            .append(resvo.getPhaseName() + ",")
            .append(DateUtil.convertDate(new Date()) + ")");
          sqllist.add(sb.toString());
          // This must be set before addResourceBudget, because that method reads the budget id
          // from the VO for every workload INSERT.
          resvo.setBudgetID(budgetID);

          sqllist.addAll(addResourceBudget(dbm, resvo));
        }
        // Every non-blank row adds its prefix to the message, including rows that have no errors.
        error = error + errorinfo + "\n\t";
      }
      // Any error on any row aborts the import before the batch runs, so the sheet is imported
      // completely or not at all.
      if (error1 != 0)
      {
        if (error.equals(""))
          throw new Exception("输入excel列名不正确，或者是位置不正确");
        throw new Exception(error);
      }

      dbm.executeBatch(sqllist);
    }
    catch (Exception e) {
      e.printStackTrace();
      log.error("getUserInfoList() [message]:" + e.getMessage() + " [String]:" + e.toString());

      throw new Exception(e.getMessage());
    } finally {
      dbm.closeConnection();
      this.book.close();
    }
  }

  /**
   * Builds one pj_resworkload_inspur INSERT for each ResourceBudgetVO collected from the row's
   * month columns, all tied to the VO's budget id. The statements are returned for the caller's
   * batch and are not executed here.
   */
  private List addResourceBudget(DBManager dbm, ResourcePlanVO vo)
    throws Exception
  {
    StringBuffer sb = new StringBuffer();
    List sqllist = new ArrayList();
    UIDGenerator uid1 = new UIDGenerator();
    boolean flag = false;

    List linlist = vo.getWorkloadlist();
    // A row with no filled month cells yields an empty list, leaving only its budget INSERT.
    if (linlist.isEmpty())
      return sqllist;
    for (int m = 0; m < linlist.size(); ++m) {
      ResourceBudgetVO budvo = (ResourceBudgetVO)linlist.get(m);

      StringBuffer sb1 = new StringBuffer();
      // The workloadid column is always written as the literal 1 for every month.
      sb1.append("INSERT INTO pj_resworkload_inspur  ")
        .append("(budgetid, fiscalyear,fiscalnumber,workload,workloadid")
        .append(")").append(" values (")
        .append(vo.getBudgetID() + ",")
        .append(budvo.getFiscalYear() + ",")
        .append(budvo.getFiscalNumber() + ",")
        .append(budvo.getWorkload() + ",")
        .append("1" + ")");
      sqllist.add(sb1.toString());
    }
    return sqllist;
  }
}
