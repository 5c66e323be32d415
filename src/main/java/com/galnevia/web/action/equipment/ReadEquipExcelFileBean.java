/*
 * Reads an equipment import workbook and turns its rows into value objects, recording every
 * validation problem as an ErrorVO in a list the caller supplies. The constructor parses the
 * stream into a jxl Workbook held in a field. getEquip reads sheet 0 into EquipmentVOs and then
 * sheet 1 into ResourceRateVOs. getEquipRate reads only sheet 1. Columns are matched by their
 * header text in row 0, and codes and names are resolved to ids through DBManager queries. Both
 * readers close the workbook in finally, so a bean serves one read, and any later call works on a
 * closed workbook.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.equipment.vo.EquipmentVO;
import com.galnevia.process.mywork.vo.ErrorVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * Wraps one parsed workbook; the readers add problems to the caller's error list instead of
 * throwing, and only structural failures propagate as exceptions.
 */
public class ReadEquipExcelFileBean
{

    /**
     * Only the constructor logs; parse and I/O failures are written here before being rethrown.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            ReadEquipExcelFileBean.class.getName());
    
    private ExcelUtil util = new ExcelUtil();

    /**
     * Stays null only if the constructor throws, so both readers can assume a parsed workbook once
     * the object exists.
     */
    private Workbook book = null;

    /**
     * Parses the whole stream up front, so a file that is not a readable workbook fails at
     * construction rather than during a read; the caller keeps ownership of the stream.
     */
    public ReadEquipExcelFileBean(InputStream in) throws Exception
    {
        try
        {
            // jxl reads only the binary .xls (BIFF) format, so other spreadsheet formats end in
            // the BiffException branch.
            book = Workbook.getWorkbook(in);
        }
        catch (BiffException e)
        {
            // Each failure is printed, logged with its message and string form, and rethrown as a
            // plain Exception that carries only the message, so callers cannot tell a format error
            // from an I/O error by type.
            e.printStackTrace();
            log.error("ReadEquipExcelFileBean() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        catch (IOException e)
        {
            // Same handling as the format error, so both causes look identical to the caller.
            e.printStackTrace();
            log.error("ReadEquipExcelFileBean() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    // Doubles single quotes so cell text can be placed inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // Null passes through unchanged; every caller here passes trimmed cell text, which is
        // never null.
        if (value == null)
        {
            return null;
        }
        // For example the cell text O'Brien becomes O''Brien, which closes neither literal nor
        // statement when placed between the quotes of the lookup queries.
        return value.replace("'", "''");
    }

    // Returns the first width cells of the row, blank cells included, so trailing blanks can be read
    private static Cell[] rowCells(Sheet sheet, int row, int width)
    {
        // The width is always the sheet's column count, so every row array has the same length and
        // cells[j] is valid for every j below it, even on rows whose last cells are empty.
        Cell[] cells = new Cell[width];
        for (int c = 0; c < width; c++)
        {
            cells[c] = sheet.getCell(c, row);
        }
        return cells;
    }
    
    /**
     * Returns the equipment rows first, then as its final element one ArrayList of rate rows from
     * the second sheet, so callers must treat the last element differently from the others.
     * Problems go into list with 1-based row numbers; sheetName is not read.
     */
    public ArrayList getEquip(DBManager dbManager,ArrayList list,
            String sheetName) throws Exception
    {
        // alList is the result, equipList holds every equipment code seen so far for the duplicate
        // check, and equipRateList collects the rate rows.
        ArrayList  alList = new ArrayList();
        ArrayList equipList = new ArrayList();
        ArrayList equipRateList = new ArrayList();
        try
        {
            // Equipment rows come from the first sheet whatever its name; row 0 there must hold
            // the column headers.
            Sheet sheet = book.getSheet(0);
            int rows = sheet.getRows();
            // Starts at 1 because row 0 is the header row.
            for (int i = 1; i < rows; i++)
            {
                int cols = sheet.getColumns();
                EquipmentVO equipmentVO = new EquipmentVO();
                // Every row read from the sheet is flagged with managerflag 1 before any column is
                // examined.
                equipmentVO.setManagerflag(1);
                // Collects one TeamCharacVO per characteristic column with a value in this row,
                // attached to the equipment after the column loop.
                ArrayList characlist = new ArrayList();
                for (int j = 0; j < cols; j++)
                {
                    // Row and header arrays are rebuilt for each column; the header row comes from
                    // getRow, which can be shorter than cols when trailing header cells are
                    // missing.
                    Cell[] cells = rowCells(sheet, i, cols);
                    Cell[] titles = sheet.getRow(0);

                    // The titles bound skips columns with no header cell; the j < cols part always
                    // holds inside this loop.
                    if (j < cols && j < titles.length)
                    {
                        if(cells.length>0)
                        {
                            // A row whose first or second cell is blank is dropped before any
                            // column is read: the break leaves the VO without a code, so the check
                            // after the loop never adds it, and no error is recorded for it.
                            if(cells[0].getContents().trim() == null
                                    || cells[0].getContents().trim().equals(""))
                            {
                                break;
                            }
                            if(cells[1].getContents().trim() == null
                                    || cells[1].getContents().trim().equals(""))
                            {
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                        // Columns are recognised by exact, trimmed header text, so their order in
                        // the sheet is free, but values set by earlier columns are what later
                        // columns and error messages see.
                        if (titles[j].getContents().trim().equals("设备编号"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                // The id is looked up among rows with delflag 0; when nothing
                                // matches, the VO keeps whatever executeQueryInt returns for an
                                // empty result.
                                equipmentVO.setEquipmentid(dbManager.executeQueryInt("select equipmentid from eq_equipmentinfo where delflag=0 and equipmentcode='"+escapeSql(cells[j].getContents().trim())+"'"));
                                equipmentVO.setEquipmentcode(cells[j].getContents().trim());
                                // The check runs before the code is recorded, so the second and
                                // later rows with a code already seen each get an error; those
                                // rows are still returned with the others.
                                if(equipList.contains(cells[j].getContents().trim()))
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    // i is the zero-based sheet index, so i + 1 gives the row
                                    // number as it appears in a spreadsheet program: the first
                                    // data row, i = 1, is reported as row 2.
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    // Name and code in the error are whatever earlier columns of
                                    // this row have set; if the name column comes after the code
                                    // column, the name here is still empty.
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="一个模版不能具有两条相同设备编号的数据";
                                    list.add(errorVO);
                                }
                                equipList.add(cells[j].getContents().trim());
                            }
                            else
                            {
                                ErrorVO errorVO = new ErrorVO();
                                
                                errorVO.rowNumber = String.valueOf(i+1);
                                errorVO.contractName = equipmentVO.getEquipmentname();
                                errorVO.contractCode = equipmentVO.getEquipmentcode();
                                errorVO.info ="设备编号不能为空";
                                list.add(errorVO);
                            }
                        }
                        else if (titles[j].getContents().trim().equals("设备名称"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                equipmentVO.setEquipmentname(cells[j].getContents().trim());
                            }
                            else
                            {
                                ErrorVO errorVO = new ErrorVO();
                                
                                errorVO.rowNumber = String.valueOf(i+1);
                                errorVO.contractName = equipmentVO.getEquipmentname();
                                errorVO.contractCode = equipmentVO.getEquipmentcode();
                                errorVO.info ="设备名称不能为空";
                                list.add(errorVO);
                            }
                        }
                        else if (titles[j].getContents().trim().equals("描述"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                // Description is optional: a blank cell leaves it unset and
                                // records no error.
                                equipmentVO.setDescription(cells[j].getContents().trim());
                            }
                        }
                        else if (titles[j].getContents().trim().equals("隶属部门编号"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                // The department code is resolved to an id among rows with delflag
                                // 0; a result above 0 counts as found, and a blank cell is allowed
                                // with no error.
                                int deptid = dbManager.executeQueryInt("select departmentid from DPT_DEPARTMENT where departmentcode='"+escapeSql(cells[j].getContents().trim())+"' and delflag=0");
                                if(deptid>0)
                                {
                                    equipmentVO.setDepartmentid(deptid);
                                }
                                else
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="隶属部门不存在,无法导入";
                                    list.add(errorVO);
                                }
                            }
                        }
                        else if (titles[j].getContents().trim().equals("设备类型"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                // The type is matched by its name, not by a code, and a result of
                                // 0 is treated as not found.
                                int  eqtypeid = dbManager.executeQueryInt("select eqtypeid from  eq_typeinfo where eqtypename='"+escapeSql(cells[j].getContents().trim())+"'");
                                if(eqtypeid==0)
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="设备类型不存在,无法导入";
                                    list.add(errorVO);
                                }
                                // Stored even when the lookup failed, so a row with an error still
                                // carries type 0.
                                equipmentVO.setEquipmenttype(eqtypeid);
                            }
                            else
                            {
                                ErrorVO errorVO = new ErrorVO();
                                
                                errorVO.rowNumber = String.valueOf(i+1);
                                errorVO.contractName = equipmentVO.getEquipmentname();
                                errorVO.contractCode = equipmentVO.getEquipmentcode();
                                errorVO.info ="设备类型不能为空";
                                list.add(errorVO);
                            }
                        }
                        else if (titles[j].getContents().trim().equals("设备型号"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                // The model is searched within the type already stored on the VO,
                                // so the type column must come before the model column; otherwise
                                // the query uses whatever type the VO held before the type column
                                // was read.
                                int  eqtypeid = dbManager.executeQueryInt("select eqmodelid from  eq_modelinfo where eqtypeid="+equipmentVO.getEquipmenttype()+" and eqmodelname='"+escapeSql(cells[j].getContents().trim())+"'");
                                if(eqtypeid==0)
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="设备型号不存在,无法导入";
                                    list.add(errorVO);
                                }
                                equipmentVO.setEquipmentmodel(eqtypeid);
                            }
                            else
                            {
                                ErrorVO errorVO = new ErrorVO();
                                
                                errorVO.rowNumber = String.valueOf(i+1);
                                errorVO.contractName = equipmentVO.getEquipmentname();
                                errorVO.contractCode = equipmentVO.getEquipmentcode();
                                errorVO.info ="设备型号不能为空";
                                list.add(errorVO);
                            }
                        }
                        else if (titles[j].getContents().trim().equals("是否允许复用"))
                        {
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                // Only the exact text 是 gives 1; any other non-blank text gives 0
                                // without an error, and only a blank cell is reported.
                                if(cells[j].getContents().trim().equals("是"))
                                {
                                    equipmentVO.setRepeat(1);
                                }
                                else
                                {
                                    equipmentVO.setRepeat(0);
                                }
                            }
                            else
                            {
                                ErrorVO errorVO = new ErrorVO();
                                
                                errorVO.rowNumber = String.valueOf(i+1);
                                errorVO.contractName = equipmentVO.getEquipmentname();
                                errorVO.contractCode = equipmentVO.getEquipmentcode();
                                errorVO.info ="是否允许复用不能为空";
                                list.add(errorVO);
                            }
                        }
                        else if (titles[j].getContents().trim().equals("设备初始价值"))
                        {
                            // Starts at 0 so a blank cell stores 0 without an error, and an
                            // unparseable cell stores 0 with one.
                            double initvalue=0;
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                try
                                {
                                    // Thousands separators are removed before parsing, so 1,250.50
                                    // becomes 1250.5.
                                    initvalue = Double.parseDouble(cells[j].getContents().trim().replaceAll(",",""));
                                }
                                catch(Exception e)
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="设备初始价值应为数字";
                                    list.add(errorVO);
                                }
                            }
                            equipmentVO.setInitvalue(initvalue);
                        }
                        else if (titles[j].getContents().trim().equals("设备剩余价值"))
                        {
                            double surplusvalue=0;
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                try
                                {
                                    // Same parsing as the initial value: commas stripped, 0 stored
                                    // when blank or unparseable.
                                    surplusvalue = Double.parseDouble(cells[j].getContents().trim().replaceAll(",",""));
                                }
                                catch(Exception e)
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="设备剩余价值应为数字";
                                    list.add(errorVO);
                                }
                            }
                            equipmentVO.setSurplusvalue(surplusvalue);
                        }
                        else if (titles[j].getContents().trim().equals("设备启用日期"))
                        {
                            // The start date is optional; a blank cell leaves it unset and records
                            // no error.
                            if (cells[j].getContents().trim() != null
                                    && !cells[j].getContents().trim().equals(""))
                            {
                                String startdate = cells[j].getContents().trim();
                                Date now = new Date();
                                try
                                {
                                    // Slashes become dashes and the ;@ suffix that can come from a
                                    // cell's date format is removed, then midnight is appended and
                                    // the text is parsed and reformatted by DateUtil, so a
                                    // yyyy/mm/dd value is stored in DateUtil's string form; any
                                    // parse failure is reported with the expected pattern.
                                    startdate = DateUtil
                                        .convertDateToString(DateUtil.convertStringToDate(startdate.replaceAll("/", "-").replaceAll(";@", "")
                                                        +" "+ "00:00:00"));
                                    equipmentVO.setStartdate(startdate);
                                }
                                catch(Exception e)
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.contractName = equipmentVO.getEquipmentname();
                                    errorVO.contractCode = equipmentVO.getEquipmentcode();
                                    errorVO.info ="设备启用日期格式不正确,日期格式为YYYY-MM-DD";
                                    list.add(errorVO);
                                }
                            }
                            
                        }
                        else if ((titles[j].getContents().trim().indexOf("（特性）") > 0)
                                || (titles[j].getContents().trim().indexOf("(特性)") > 0))
                        {
                            // Drops the last four characters on the assumption that the marker
                            // ends the header; both marker forms are four characters long, so a
                            // header ABC(特性) of length 7 gives ABC.
                            String name =  titles[j].getContents().trim().substring(0,titles[j].getContents().trim().length()-4);
                            // Characteristic id and data type are read with two separate queries
                            // under the same name and module filter.
                            int charaid = dbManager.executeQueryInt("select charaid from CFG_CHARAC where modulename like '%EQUIPMENTE%' AND delflag=0 and name='"+escapeSql(name)+"'");
                            String datatype = dbManager.executeQueryString("select datatype from CFG_CHARAC where modulename like '%EQUIPMENTE%' AND delflag=0 and name='"+escapeSql(name)+"'");
                            // An unknown characteristic is reported for every data row that
                            // reaches this column, not once per sheet, and the cell's value is
                            // ignored.
                            if(charaid<=0)
                            {
                                ErrorVO errorVO = new ErrorVO();
                                
                                errorVO.rowNumber = String.valueOf(i+1);
                                errorVO.contractName = equipmentVO.getEquipmentname();
                                errorVO.contractCode = equipmentVO.getEquipmentcode();
                                errorVO.info =titles[j].getContents().trim()+"该特性不存在,请删除该列再导入";
                                list.add(errorVO);
                            }
                            else
                            {
                                // A blank cell adds no characteristic; a non-blank one always adds
                                // a TeamCharacVO carrying the id, even when its value fails to
                                // parse below.
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    TeamCharacVO teamCharacVO = new TeamCharacVO();
                                    teamCharacVO.setCharacID(charaid);
                                    // Types S and T store the raw text, and any type not handled
                                    // below adds the VO with only its id.
                                    if(datatype.equals("S") || datatype.equals("T"))
                                    {
                                        teamCharacVO.setStringValue(cells[j].getContents().trim());
                                    }
                                    else if(datatype.equals("I"))
                                    {
                                        int intvalue = 0;
                                        try
                                        {
                                            // Unlike the money columns, commas are not stripped
                                            // here, so 1,000 fails and is reported.
                                            intvalue = Integer.parseInt(cells[j].getContents().trim());
                                            teamCharacVO.setIntValue(intvalue);
                                        }
                                        catch(Exception e)
                                        {
                                            ErrorVO errorVO = new ErrorVO();
                                            
                                            errorVO.rowNumber = String.valueOf(i+1);
                                            errorVO.contractName = equipmentVO.getEquipmentname();
                                            errorVO.contractCode = equipmentVO.getEquipmentcode();
                                            errorVO.info = name+"该特性为数据类型.";
                                            list.add(errorVO);
                                        }
                                    }
                                    else if(datatype.equals("D"))
                                    {
                                        String startdate = cells[j].getContents().trim();
                                        Date now = new Date();
                                        try
                                        {
                                            // Same normalisation and parsing as the equipment
                                            // start date.
                                            startdate = DateUtil
                                            .convertDateToString(DateUtil.convertStringToDate(startdate.replaceAll("/", "-").replaceAll(";@", "")
                                                            +" "+ "00:00:00"));
                                            teamCharacVO.setDateTimeValue(startdate);
                                        }
                                        catch(Exception e)
                                        {
                                            ErrorVO errorVO = new ErrorVO();
                                            
                                            errorVO.rowNumber = String.valueOf(i+1);
                                            errorVO.contractName = equipmentVO.getEquipmentname();
                                            errorVO.contractCode = equipmentVO.getEquipmentcode();
                                            errorVO.info =name+"该特性为日期类型,日期格式为YYYY-MM-DD";
                                            list.add(errorVO);
                                        }
                                    }
                                    else if(datatype.equals("L"))
                                    {
                                        // Type L is a single choice: the text is matched against
                                        // the characteristic's allowed values, and the stored
                                        // value is that row's characvalue column, not its id.
                                        String stringvalue =cells[j].getContents().trim();
                                        int exist = dbManager.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+escapeSql(stringvalue)+"'");
                                        if(exist>0)
                                        {
                                            teamCharacVO.setCharacValueID(String.valueOf(dbManager.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+escapeSql(stringvalue)+"'")));
                                        }
                                        else
                                        {
                                            // An unmatched choice is stored as an empty id and
                                            // records no error.
                                            teamCharacVO.setCharacValueID("");
                                        }
                                    }
                                    else if(datatype.equals("C"))
                                    {

                                        // Type C holds several choices separated by underscores;
                                        // each is resolved like type L and the found values are
                                        // joined with underscores.
                                        String id ="";
                                        String stringvalue =cells[j].getContents().trim();
                                        // Parts with no matching value are skipped silently: for
                                        // A_B_C where A maps to 3, B is unknown and C maps to 7,
                                        // the stored id is 3_7.
                                        String [] value =  stringvalue.split("_");
                                        for(int q=0;q<value.length;q++)
                                        {
                                            int exist = dbManager.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+escapeSql(value[q])+"'");
                                            if(exist>0)
                                            {
                                                int characvalue = dbManager.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+escapeSql(value[q])+"'");
                                                if(id.equals(""))
                                                {
                                                    id=String.valueOf(characvalue);
                                                }
                                                else
                                                {
                                                    id=id+"_"+String.valueOf(characvalue);
                                                }
                                            }
                                        }
                                        teamCharacVO.setCharacValueID(id);
                                    }
                                    characlist.add(teamCharacVO);
                                }
                            }
                        }
                    }
                }
                // Set after all columns, so the list carries every characteristic value read for
                // this row.
                equipmentVO.setCharaclist(characlist);
                // Rows without a code are left out of the result, which covers rows skipped by the
                // blank-cell check and rows whose code cell was blank.
                if(equipmentVO.getEquipmentcode()!=null && !equipmentVO.getEquipmentcode().equals(""))
                {
                    alList.add(equipmentVO);
                }

            }
            // The second sheet holds hourly rates per equipment code and is read by index, like
            // the first.
            Sheet sheet1 = book.getSheet(1);
            if(sheet1 !=null)
            {
                int rows1 = sheet1.getRows();
                for (int i = 1; i < rows1; i++)
                {
                    int cols = sheet1.getColumns();
                    // One rate row per data row; fields stay unset for columns that are absent or
                    // invalid.
                    ResourceRateVO resourceRateVO = new ResourceRateVO();
                    for (int j = 0; j < cols; j++)
                    {
                        // The same first-two-cells check as the first sheet ends the column loop,
                        // but here the row is still appended afterwards.
                        Cell[] cells = rowCells(sheet1, i, cols);
                        Cell[] titles = sheet1.getRow(0);

                        if (j < cols && j < titles.length)
                        {
                            if(cells.length>0)
                            {
                                if(cells[0].getContents().trim() == null
                                        || cells[0].getContents().trim().equals(""))
                                {
                                    break;
                                }
                                if(cells[1].getContents().trim() == null
                                        || cells[1].getContents().trim().equals(""))
                                {
                                    break;
                                }
                            }
                            else
                            {
                                break;
                            }
                            // The equipment code is kept in the resource type name field; it is
                            // not checked against the equipment sheet or the database.
                            if (titles[j].getContents().trim().equals("设备编号"))
                            {
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    resourceRateVO.setResourcetypeName(cells[j].getContents().trim());
                                }
                                else
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.info ="设备编号不能为空";
                                    list.add(errorVO);
                                }
                            }
                            else if (titles[j].getContents().trim().equals("开始财务周期"))
                            {
                                // The start period must match an existing FISCALNAME exactly and
                                // is required; the error text shows the expected pattern.
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    String name = dbManager.executeQueryString("select FISCALNAME from CFG_FISCALYEARPARA where FISCALNAME='"+escapeSql(cells[j].getContents().trim())+"'");
                                    if(name!=null && !name.equals(""))
                                    {
                                        resourceRateVO.setStartFiscalName(name);
                                    }
                                    else
                                    {
                                        ErrorVO errorVO = new ErrorVO();
                                        
                                        errorVO.rowNumber = String.valueOf(i+1);
                                        errorVO.info ="开始财务周期不存在,财务周期格式:FY08-01";
                                        list.add(errorVO);
                                    }
                                }
                                else
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.info ="开始财务周期不能为空,财务周期格式:FY08-01";
                                    list.add(errorVO);
                                }
                            }
                            else if (titles[j].getContents().trim().equals("结束财务周期"))
                            {
                                // The end period is optional: blank records nothing, while a value
                                // that does not match an existing FISCALNAME is reported.
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    String name = dbManager.executeQueryString("select FISCALNAME from CFG_FISCALYEARPARA where FISCALNAME='"+escapeSql(cells[j].getContents().trim())+"'");
                                    
                                    if(name!=null && !name.equals(""))
                                    {
                                        resourceRateVO.setEndFiscalName(name);
                                    }
                                    else
                                    {
                                        ErrorVO errorVO = new ErrorVO();
                                        
                                        errorVO.rowNumber = String.valueOf(i+1);
                                        errorVO.info ="结束财务周期不存在,财务周期格式:FY08-01";
                                        list.add(errorVO);
                                    }
                                }
                            }
                            else if (titles[j].getContents().trim().equals("小时费率"))
                            {
                                // Parsed like the money columns of the first sheet: commas
                                // stripped, and 0 stored when blank or unparseable.
                                double hourRate = 0.0;
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    try
                                    {
                                        hourRate = Double.parseDouble(cells[j].getContents().trim().replaceAll(",",""));
                                    }
                                    catch(Exception e)
                                    {
                                        ErrorVO errorVO = new ErrorVO();
                                        
                                        errorVO.rowNumber = String.valueOf(i+1);
                                        errorVO.info ="小时费率应为数字";
                                        list.add(errorVO);
                                    }
                                }
                                resourceRateVO.setHourRate(hourRate);
                            }
                        }
                    }
                    // Every data row is appended, including rows that failed validation and rows
                    // skipped by the blank-cell check, which arrive with no fields set.
                    equipRateList.add(resourceRateVO);
                }
                
            }
            // Always added as the last element, even when the second sheet has no data rows, so
            // the result is never empty.
            alList.add(equipRateList);
        }
        catch (Exception e)
        {
            // Every exception, including lookup failures, is rethrown with only its message, and
            // the errors already added to list stay there.
            throw new Exception(e.getMessage());
        }
        finally
        {
            // Runs on success and failure alike, which ends the bean's use of the workbook.
            book.close();
        }
        return alList;
    }
    
    /**
     * Reads only the second sheet and returns its rate rows directly, with the same column rules
     * as the second half of getEquip; sheetName is not read.
     */
    public ArrayList getEquipRate(DBManager dbManager,ArrayList list,
            String sheetName) throws Exception
    {
        ArrayList equipRateList = new ArrayList();
        try
        {
            Sheet sheet1 = book.getSheet(1);
            if(sheet1 !=null)
            {
                int rows1 = sheet1.getRows();
                for (int i = 1; i < rows1; i++)
                {
                    int cols = sheet1.getColumns();
                    ResourceRateVO resourceRateVO = new ResourceRateVO();
                    for (int j = 0; j < cols; j++)
                    {
                        Cell[] cells = rowCells(sheet1, i, cols);
                        Cell[] titles = sheet1.getRow(0);
                        // The header bound and the blank-cell rule match getEquip, so both readers
                        // accept and skip the same rows.
                        if (j < cols && j < titles.length)
                        {
                            if(cells.length>0)
                            {
                                if(cells[0].getContents().trim() == null
                                        || cells[0].getContents().trim().equals(""))
                                {
                                    break;
                                }
                                if(cells[1].getContents().trim() == null
                                        || cells[1].getContents().trim().equals(""))
                                {
                                    break;
                                }
                            }
                            else
                            {
                                break;
                            }
                            // The code cell is required; a blank one is reported but the row is
                            // still returned.
                            if (titles[j].getContents().trim().equals("设备编号"))
                            {
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    resourceRateVO.setResourcetypeName(cells[j].getContents().trim());
                                }
                                else
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.info ="设备编号不能为空";
                                    list.add(errorVO);
                                }
                            }
                            else if (titles[j].getContents().trim().equals("开始财务周期"))
                            {
                                // Same exact-match check as in getEquip, but these messages carry
                                // no pattern hint.
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    String name = dbManager.executeQueryString("select FISCALNAME from CFG_FISCALYEARPARA where FISCALNAME='"+escapeSql(cells[j].getContents().trim())+"'");
                                    if(name!=null && !name.equals(""))
                                    {
                                        resourceRateVO.setStartFiscalName(name);
                                    }
                                    else
                                    {
                                        ErrorVO errorVO = new ErrorVO();
                                        
                                        errorVO.rowNumber = String.valueOf(i+1);
                                        errorVO.info ="开始财务周期不存在";
                                        list.add(errorVO);
                                    }
                                }
                                else
                                {
                                    ErrorVO errorVO = new ErrorVO();
                                    
                                    errorVO.rowNumber = String.valueOf(i+1);
                                    errorVO.info ="开始财务周期不能为空";
                                    list.add(errorVO);
                                }
                            }
                            else if (titles[j].getContents().trim().equals("结束财务周期"))
                            {
                                // The end period stays optional here too.
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    String name = dbManager.executeQueryString("select FISCALNAME from CFG_FISCALYEARPARA where FISCALNAME='"+escapeSql(cells[j].getContents().trim())+"'");
                                    
                                    if(name!=null && !name.equals(""))
                                    {
                                        resourceRateVO.setEndFiscalName(name);
                                    }
                                    else
                                    {
                                        ErrorVO errorVO = new ErrorVO();
                                        
                                        errorVO.rowNumber = String.valueOf(i+1);
                                        errorVO.info ="结束财务周期不存在";
                                        list.add(errorVO);
                                    }
                                }
                            }
                            else if (titles[j].getContents().trim().equals("小时费率"))
                            {
                                // Commas stripped before parsing; blank or unparseable cells leave
                                // the rate at 0.
                                double hourRate = 0.0;
                                if (cells[j].getContents().trim() != null
                                        && !cells[j].getContents().trim().equals(""))
                                {
                                    try
                                    {
                                        hourRate = Double.parseDouble(cells[j].getContents().trim().replaceAll(",",""));
                                    }
                                    catch(Exception e)
                                    {
                                        ErrorVO errorVO = new ErrorVO();
                                        
                                        errorVO.rowNumber = String.valueOf(i+1);
                                        errorVO.info ="小时费率应为数字";
                                        list.add(errorVO);
                                    }
                                }
                                resourceRateVO.setHourRate(hourRate);
                            }
                        }
                    }
                    // As in getEquip, every data row is appended whether or not it passed
                    // validation.
                    equipRateList.add(resourceRateVO);
                }
                
            }
        }
        catch (Exception e)
        {
            // Only the message of the failure reaches the caller.
            throw new Exception(e.getMessage());
        }
        finally
        {
            // Closing here means this bean cannot afterwards be used for getEquip.
            book.close();
        }
        // Holds one ResourceRateVO per data row below the header, in sheet order.
        return equipRateList;
    }
    
}
