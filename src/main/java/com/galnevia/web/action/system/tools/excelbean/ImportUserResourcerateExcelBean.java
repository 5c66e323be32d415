/*
 * Reads the first sheet of an uploaded Excel workbook and turns each data row into an hourly rate
 * record for an employee. The constructor parses the stream with jxl. importUserResourcerateInfo
 * maps each row's cells by header name through getMapFromCells and validates them against the
 * static header-to-pattern table. It then checks the fiscal periods against the system's
 * configured range, asks checkRate whether the new period overlaps the employee's existing rates,
 * and inserts each accepted row on its own. Rejected rows go into the caller's errList as their
 * cell map plus a "msg" entry.
 */
package com.galnevia.web.action.system.tools.excelbean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.web.action.system.tools.ReadExcelFileBean;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 导入用户费率Excel
 */
public class ImportUserResourcerateExcelBean {
    //日志
    private static ILogger log = LoggerManager.getInstance().create(ReadExcelFileBean.class.getName());
    //工具类
    private ExcelUtil util = new ExcelUtil();
    //电子表格
    private Workbook book = null;
    //检验关键标题的Key正则
    static Map keys = new HashMap();
    static{
        // Each entry maps header text to a regex, and a header ending in "*" is required. The
        // period pattern accepts "FY", two digits, a hyphen and two digits other than "00", e.g.
        // "FY23-05", so it also lets through months up to 99. Keys must match the header cell text
        // exactly, asterisk included. HashMap iteration order is unspecified, so the errors
        // appended for a row come in no fixed order.
        keys.put("姓名",".+");
        keys.put("员工编号*","\\w+");
        keys.put("开始财务周期*","FY[0-9]{2}\\-(?!00)[0-9]{2}");
        keys.put("结束财务周期","FY[0-9]{2}\\-(?!00)[0-9]{2}");
        keys.put("每小时费率*","[0-9]+\\.{0,1}[0-9]*");
    }

    /**
     * Any parse or read failure is logged and rethrown as a plain Exception that carries only the
     * original message.
     */
    public ImportUserResourcerateExcelBean(InputStream fis) throws Exception {
    try {
        book = Workbook.getWorkbook(fis);
    } catch (BiffException e) {
        e.printStackTrace();
        log.error("ReadExcelFileBean() [message]:" +
                  e.getMessage() + " [String]:" + e.toString());
        throw new Exception(e.getMessage());
    } catch (IOException e) {
        e.printStackTrace();
        log.error("ReadExcelFileBean() [message]:" +
                  e.getMessage() + " [String]:" + e.toString());
        throw new Exception(e.getMessage());
    }
    }
/**
 * 从excel中导入用户费率信息
 * @param dbManager
 * @param errList
 * @param userID
 * @throws Exception
 */

    public void importUserResourcerateInfo(DBManager dbManager,List errList,String userID) throws Exception{

        // Row 0 is taken as the header row and data starts at row 1. Each row gets one
        // StringBuffer item that collects every error, so "msg" holds all messages found for that
        // row, not just the last.
        try {
            //电子表格的sheet [0]为第一页

                Sheet sheet = book.getSheet(0);
                //ID生成器
                UIDGenerator uuid=new UIDGenerator();
                //行数
                int rs = sheet.getRows();
                //是否有数据

                boolean hasData=(rs>0?true:false);
                // Maps each active employee code to its user id. It is built only when the sheet
                // has rows and is used later to resolve the "员工编号*" column.
                Map keysMap=new HashMap();
                if(hasData){
                    StringBuffer sql=new StringBuffer("select ou.employeecode,ou.userid from org_userinfo ou where ou.delflag=0");

                    Vector vec=dbManager.executeQueryVector3(sql.toString());
                    for(int i=0;i<vec.size();i++){
                        Hashtable ht= (Hashtable) vec.get(i);
                        keysMap.put(ht.get("EMPLOYEECODE"),ht.get("USERID"));

                    }
                }
               //取出当前系统的财务年份的最大和最小值
                String maxcycle=dbManager.executeQueryString("select fiscalyear||decode(fiscalnumber,1,'01',2,'02',3,'03',4,'04',5,'05',6,'06',7,'07',8,'08',9,'09',fiscalnumber) fiscalnumber from cfg_fiscalyearpara where fiscalyearid=(select max(fiscalyearid) from cfg_fiscalyearpara where delflag=0)");
                // Both bounds are text: the fiscal year joined to a period number that the decode
                // pads to two digits for 1 to 9. They are compared as strings against the sheet's
                // year+month text built below.
                String mincycle=dbManager.executeQueryString("select fiscalyear||decode(fiscalnumber,1,'01',2,'02',3,'03',4,'04',5,'05',6,'06',7,'07',8,'08',9,'09',fiscalnumber) fiscalnumber from cfg_fiscalyearpara where fiscalyearid=(select min(fiscalyearid) from cfg_fiscalyearpara where delflag=0)");
                //列数
                int cs = sheet.getColumns();
                List rowList=new ArrayList();
                List sqlList=new ArrayList();
                //遍历每一行
                for (int i = 1; i < rs; i++) {

                            boolean flag=true;
                            Map rowMap = new HashMap();
                            // rowMap is filled with the row's key columns and with its 1-based
                            // sheet row number under "row".
                            this.getMapFromCells(sheet,cs, i, rowMap);
                            rowList.add(rowMap);
                            StringBuffer item=new StringBuffer();
                            Iterator it=keys.entrySet().iterator();
                            while(it.hasNext()){
                                Map.Entry entry= (Map.Entry) it.next();
                                String key= (String) entry.getKey();
                                String val= (String) entry.getValue();
                                // A required column counts as missing only when it is absent from
                                // the map, through no matching header or a short row. An empty
                                // required cell is present, fails its pattern and reports a format
                                // error instead.
                                if(key.endsWith("*")&&rowMap.get(key)==null){
                                    //如果必填项为空
                                    rowMap.put("msg",item.append("[缺少必输项").append(key).append("]"));
                                    flag=false;
                                }else if(key.endsWith("*")&&rowMap.get(key)!=null&&!((String)rowMap.get(key)).matches(val)){
                                    //如果必填项类型不符合
                                    rowMap.put("msg",item.append("[格式错误").append(key).append(val).append("]"));
                                    flag=false;
                                }else if(!key.endsWith("*")&&rowMap.get(key)!=null&&!rowMap.get(key).equals("")&&!((String)rowMap.get(key)).matches(val)){
                                    //如果非必填项类型不符合
                                   rowMap.put("msg",item.append("[格式错误").append(key).append(val).append("]"));
                                   flag=false;
                               }
                            }
                            // Only rows that passed every pattern reach the checks below, so the
                            // substring calls can rely on the seven-character "FYyy-nn" form.
                            if(!flag){//如果数据有问题/或字段类型错误
                                errList.add(rowMap);
                            }else{//如果数据无问题
                                // The periods are compared as raw strings: start "FY23-07" against
                                // end "FY23-05" gives a positive result, so the row is flagged.
                                // Processing continues, so any further errors are added to the
                                // same message.
                                if(rowMap.get("结束财务周期")!=null&&!rowMap.get("结束财务周期").toString().equals("")&&rowMap.get("开始财务周期*").toString().compareTo(rowMap.get("结束财务周期").toString())>0){
                                    rowMap.put("msg",item.append("[逻辑错误开始财务周期小于结束财务周期]"));
                                    flag=false;

                                }
                                String empolyeecode= (String) rowMap.get("员工编号*");
                                String fstart=rowMap.get("开始财务周期*").toString();
                                // "FY23-05" gives starty "2023" and startn "05", with the year
                                // always placed in the 2000s.
                                String starty="20"+fstart.substring(2,4);
                                String startn=fstart.substring(5,7);
                                String endy="";
                                String endn="";
                                if(!(rowMap.get("结束财务周期")==null||rowMap.get("结束财务周期").toString().equals(""))){
                                    endy="20"+rowMap.get("结束财务周期").toString().substring(2,4);
                                    endn=rowMap.get("结束财务周期").toString().substring(5,7);
                                    //与当前系统的逻辑判断
                                    if((endy+endn).compareTo(maxcycle)>0){
                                        rowMap.put("msg",item.append("[结束财务周期不能大于系统最大设置("+maxcycle+")]"));
                                        flag=false;
                                    }
                                    if((endy+endn).compareTo(mincycle)<0){
                                        rowMap.put("msg",item.append("[结束财务周期不能小于系统最小设置("+mincycle+")]"));
                                        flag=false;
                                    }

                                }else{
                                    // An open-ended period is stored as year "0" and number "0",
                                    // and only its start is checked, against the upper bound.
                                    endy="0";
                                    endn="0";
                                    //与当前系统的逻辑判断
                                    if((starty+startn).compareTo(maxcycle)>0){
                                        rowMap.put("msg",item.append("[开始财务周期不能大于系统最大设置("+maxcycle+")]"));
                                        flag=false;
                                    }
                                }
                                // The pattern allows months 13 to 99, so they are rejected here.
                                // For an open end, endn is "0" and never triggers this.
                                if(Integer.parseInt(startn)> 12 || Integer.parseInt(endn)>12){
                                  rowMap.put("msg",item.append("[数据错误月份不能大于12]"));
                                  flag=false;
                                }
                                // These split values feed checkRate and the insert statement.
                                rowMap.put("sy",starty);
                                rowMap.put("sn",startn);
                                rowMap.put("ey",endy);
                                rowMap.put("en",endn);
                                if(!flag){//如果字段逻辑错误
                                     errList.add(rowMap);
                                }else{
                                    // Unknown or deleted employees are rejected here, only after
                                    // all format and range checks have passed.
                                    if(keysMap.get(empolyeecode)==null){
                                        //用户不存在
                                        rowMap.put("msg",item.append("[用户不存在").append(empolyeecode).append("]"));
                                        errList.add(rowMap);
                                    }else{
                                        int f=checkRate(dbManager,keysMap.get(empolyeecode),rowMap);
                                        StringBuffer sbsql=null;
                                        if(f==0){//时间可以选择
                                            // Each accepted row gets a new id and is inserted at
                                            // once inside the loop rather than collected for
                                            // later. An open end is written as "0"/"0", and userID
                                            // goes into modifyperson.
                                            int rateid=(int)uuid.getNewID(dbManager,"rateid");
                                            sbsql=new StringBuffer("insert into res_rate(rateid,userid,startyear,startnumber,endyear,endnumber,modifydate,modifyperson,hourrate)");
                                            sbsql.append(" values(").append(rateid).append(",").append(keysMap.get(empolyeecode)).append(",");
                                            sbsql.append("'").append(starty).append("','").append(startn).append("',");
                                            sbsql.append("'").append(endy).append("','").append(endn).append("',");
                                            sbsql.append("sysdate,").append(userID).append(",");
                                            sbsql.append(rowMap.get("每小时费率*")).append(")");
                                            dbManager.insert(sbsql.toString());
                                        }else{//时间不可以选择
                                                rowMap.put("msg",item.append("[结束时间和资源已有的时间区间冲突]"));
                                                flag=false;
                                        }
                                         if(!flag)
                                            errList.add(rowMap);
                                        }

                                    }
                                }
                }

                     dbManager.executeBatch(sqlList);
                 }catch(Exception e ){
                    log.error("importUserResourcerateInfo["+e.fillInStackTrace()+"]");
                    throw e ;
                }finally{
                        // The workbook is closed whether the import succeeds or fails, after any
                        // exception has been logged and rethrown.
                        book.close();

                }
          }
    //校验时间合理性，是否与系统的其他资源时间有冲突：返回0表示无冲突，-1表示冲突
   private  int checkRate(DBManager dbManager,Object userid,Map m) throws SQLException,Exception{
       // Returns 0 straight away when the user has no active rates. Otherwise every loop pass
       // either returns -1 or sets 0, so the result is 0 only when no existing period conflicts.
       int result=-1;
       StringBuffer sbsql=new StringBuffer("select rr.rateid,rr.startyear,rr.startnumber,rr.endyear,rr.endnumber from res_rate rr");
       sbsql.append(" where rr.userid=").append(userid).append(" and rr.delflag=0");
       List lt=dbManager.executeQueryVector3(sbsql.toString());
       if(lt==null||lt.size()==0){
           return 0;
       }else{
           for(int i=0;i<lt.size();i++){
               Hashtable ht=(Hashtable)lt.get(i);
               String newstartyear=m.get("sy").toString();
               String newstartnumber=m.get("sn").toString();
               String newendyear=m.get("ey").toString();
               String newendnumber=m.get("en").toString();
               // Column keys are read in upper case, matching the query result keys the import
               // also uses for EMPLOYEECODE and USERID.
               String oldstartyear=ht.get("startyear".toUpperCase()).toString();
               String oldstartnumber=ht.get("startnumber".toUpperCase()).toString();
               String oldendyear=ht.get("endyear".toUpperCase()).toString();
               String oldendnumber=ht.get("endnumber".toUpperCase()).toString();
               // Stored numbers may lack a leading zero, so "5" becomes "05", and year "2023"
               // gives "202305". This matches the six-character text of the new period.
               String oldstart=oldstartyear+(Integer.parseInt(oldstartnumber)>=10?oldstartnumber:"0"+oldstartnumber);
               //判断系统中已存在的数据
               if(oldendyear!=null&&!oldendyear.equals("")&&!oldendyear.equals("0")&&oldendnumber!=null&&!oldendnumber.equals("")&&!oldendnumber.equals("0")){
                   //结束时间不为空
                   String oldend=oldendyear+(Integer.parseInt(oldendnumber)>=10?oldendnumber:"0"+oldendnumber);
                   //判断新的数据
                   if(newendyear!=null&&!newendyear.equals("")&&!newendyear.equals("0")&&newendnumber!=null&&!newendnumber.equals("")&&!newendnumber.equals("0")){
                       //新的结束时间不为空，新旧区间重叠则冲突
                       if((newendyear+newendnumber).compareTo(oldstart)>=0&&(newstartyear+newstartnumber).compareTo(oldend)<=0){
                           // This is a closed-interval overlap test. Old 202301-202306 against new
                           // 202305-202312 gives "202312" >= "202301" and "202305" <= "202306", so
                           // it conflicts, while a new 202307-202312 passes.
                           return -1;
                       }
                       result=0;
                   }else{//新的结束时间为空
                       //系统中已存在数据结束时间不能大于或等于导入的开始时间
                       if(oldend.compareTo(newstartyear+newstartnumber)>=0){
                           // A new open-ended period must start after the old one ends: old end
                           // 202306 with new start 202306 conflicts, and 202307 passes.
                           return -1;
                       }
                       result=0;
                   }
               }else{
                   //结束时间为空
                   //判断新的数据
                   if(newendyear==null||newendyear.equals("")||newendyear.equals("0")||newendnumber==null||newendnumber.equals("")||newendnumber.equals("0")){
                       //选择的结束时间为空
                       return -1;
                   }
                   // An existing open-ended rate blocks any new open-ended rate, checked just
                   // above. It also blocks any new period ending on or after the old start: old
                   // start 202303 rejects a new end of 202303 but accepts 202302.
                   if((newendyear+newendnumber).compareTo(oldstart)>=0){
                       return -1;
                   }
                   result=0;
               }
           }
       }
       return result;
    }
    /**
     * 字段映射keys，作为excel的key
     * @param excelSheet  电子表格
     * @param columns  列数
     * @param row  行号
     * @param result  获取的excel行数据Map结构
     * @throws Exception
     */
    private void getMapFromCells(Sheet excelSheet,int columns,int row,Map result)throws Exception{
        // 放入行号
         result.put("row",Integer.toString(row + 1));
        // Each column's header is read from row 0, and the row's cells are fetched again on every
        // pass.
        for (int i = 0; i < columns; i++)
        {
               // excel的第一行
            Cell cell = excelSheet.getCell(i, 0);
               // 当前行的所有单元格
            Cell[] cells = excelSheet.getRow(row);
            String key = cell.getContents();
            //根据字段映射keys判断当前读取的标题是否为关键标题/关键列
            Set keySet = keys.keySet();
            // The row array may be shorter than the column count, so the length check leaves such
            // columns out of the map instead of indexing past the end. Stored values are trimmed.
            if (i < cells.length && keySet.contains(key) )
            {
                // 放入值 去空格
                result.put(key, cells[i].getContents().trim());
            }
        }
    }

    }
