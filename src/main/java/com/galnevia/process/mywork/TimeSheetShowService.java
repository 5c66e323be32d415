/*
 * Builds a user's submitted and approved hour totals for a date range and returns them with the
 * configured weekly hours. `service` routes the action name `getUserTimeSheet` to
 * `getUserTimeSheet`. Any other action name raises a `CommandException`, and `service` turns that
 * exception into a failed response carrying its message. `getUserTimeSheet` runs one four-branch
 * union query, reduces its rows to five totals in a `Hashtable`, and adds `hourofweek` read from
 * `cfg_system`. `escapeSql` doubles the single quotes in the date strings before they are spliced
 * into that query.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class TimeSheetShowService extends AbstractService {

  private static ILogger log = LoggerManager.getInstance().create(TimeSheetShowService.class.getName());
  
  /**
   * Returns either the handler's own response or, on a `CommandException`, the local `ret` with
   * the fail flag and message set, so callers get an error as a response rather than as a thrown
   * exception.
   */
  public CommandResponse service(Command cmd) throws CommandException {
    CommandRequest req = (CommandRequest) cmd;
    CommandResponse ret = new CommandResponse();
    
    String actionName = req.getActionName();
    try {
      if ("getUserTimeSheet".equals(actionName)) {
        return getUserTimeSheet(cmd);
      } else {
        // An unknown action is thrown here only so the catch below formats it the same way as
        // handler failures.
        throw new CommandException(actionName + "命令不存在");  
      }
    } catch (CommandException ce) {
        log.debug("Exception occur on TimeSheetShowService in process action '"+ actionName +"'! Error message is:" + ce.getMessage());
                ret.setFailFlag(true);
                ret.setRetMsg(ce.getMessage());
    }    
    return ret;
  }

  /**
   * 获得用户一段时间的工时汇总统计
   * @param cmd
   * @return
   * @throws CommandException
   */
  private CommandResponse getUserTimeSheet(Command cmd) throws CommandException {
      CommandRequest req = (CommandRequest) cmd;
      CommandResponse ret = new CommandResponse();
      
      try {
        // The request map must hold `userId` as an `Integer` and `startDate`/`endDate` as
        // `yyyy-MM-dd` strings, or the casts or `to_date` fail and the caller sees a failure
        // response.
        HashMap reqData = req.getData();
        //用户id
        Integer userId = (Integer) reqData.get("userId");
        //startDate,endDate 开始，结束时间
        String startDate = (String) reqData.get("startDate");
        String endDate = (String) reqData.get("endDate");
        //按项目汇总用户工时的SQL（构造后未执行）
        StringBuffer sb = new StringBuffer();
        sb.append("select wt.userid, ")
        .append("        sum(nvl(wt.wk,0)) wk, ")
        .append("        sum(nvl(wt.ot,0)) ot, ") 
        .append(" 	       sum(case wt.approvalstate when 1 then wt.wk else 0 end) approvewk, ") 
        .append(" 	       sum(case wt.approvalstate when 1 then wt.ot else 0 end) approveoutwk, ") 
        .append(" 	       sum(case when wt.approvalstate=1 and wt.isopitem=2 then wt.wk else 0 end) approvePubWk, ") 
        .append(" 	       sum(case when wt.approvalstate=1 and wt.isopitem=2 then wt.ot else 0 end) approvePubOutWk, ") 
        .append(" 	       sum(case when wt.approvalstate=1 and wt.isopitem!=2 then wt.wk else 0 end) approvePjWk, ") 
        .append(" 	       sum(case when wt.approvalstate=1 and wt.isopitem!=2 then wt.ot else 0 end) approvePjOutWk ") 
        .append(" 	  from (select (select nvl(c.isopitem,0) ") 
        .append(" 	                       from pj_baseinfo c ") 
        .append(" 	                      where c.projectid=wt.projectid) isopitem, ") 
        .append(" 	               wt.userid, ") 
        .append(" 	               wtd.approvalstate, ") 
        .append(" 	               wtd.submitstate, ") 
        .append(" 	               sum(wtd.manhour) wk, ") 
        .append(" 	               sum(wtd.manovertime) ot ") 
        .append(" 	          from wk_timesheet wt ") 
        .append(" 	          join wk_timesheetdetail wtd on wt.timesheetid = wtd.timesheetid ") 
        .append(" 	         where wt.userid = ").append(userId)
        .append("				  and wtd.submitstate = 1")
        .append(" 	           and wt.timestartdate >= to_date('").append(startDate).append("', 'yyyy-MM-dd')")
        .append(" 	           and wt.timeenddate <= to_date('").append(endDate).append("', 'yyyy-MM-dd')") 
        .append(" 	         group by wt.projectid, wt.userid, wtd.approvalstate, wtd.submitstate) wt")
        .append("		group by wt.userid");
        
        
        // Each union branch is an aggregate with no `GROUP BY`, so it yields exactly one row
        // tagged 1 to 4. Branches 1 and 2 take submitted hours on non-public projects (`isopitem`
        // other than 2) and public projects (`isopitem` = 2). Branches 3 and 4 add the approval
        // condition on both the header and the detail rows. A project without a `pj_baseinfo`
        // value counts as `isopitem` 0, that is non-public.
        String sql = "SELECT SUM(wtd.manhour)manhour,SUM(wtd.manovertime)manovertime,1 AS tempTYPE"
            +" FROM wk_timesheetdetail wtd"
            +" WHERE wtd.timesheetid IN ("
            +" SELECT aa.timesheetid FROM"
            +" (SELECT wt.timesheetid,"
        +"nvl((SELECT c.isopitem FROM pj_baseinfo c WHERE c.projectid=wt.projectid ),0)isopitem"
        +" FROM wk_timesheet wt WHERE wt.userid="+ userId +" AND wt.submitstate=1 AND wt.timestartdate >= to_date('" + escapeSql(startDate) + "', 'yyyy-MM-dd')"
        +" and wt.timeenddate <= to_date('" + escapeSql(endDate) + "', 'yyyy-MM-dd'))aa WHERE  aa.isopitem!=2"
        +" ) AND wtd.submitstate=1"
        +" UNION"
        +" SELECT SUM(wtd.manhour)manhour,SUM(wtd.manovertime)manovertime,2 AS temptype"
        +" FROM wk_timesheetdetail wtd WHERE wtd.timesheetid IN ("
        +" SELECT aa.timesheetid FROM"
        +" (SELECT wt.timesheetid,"
        +"nvl((SELECT c.isopitem FROM pj_baseinfo c WHERE c.projectid=wt.projectid ),0)isopitem"
        +" FROM wk_timesheet wt WHERE wt.userid="+ userId +" AND wt.submitstate=1 AND wt.timestartdate >= to_date('" + escapeSql(startDate) + "', 'yyyy-MM-dd')"
        +" and wt.timeenddate <= to_date('" + escapeSql(endDate) + "', 'yyyy-MM-dd'))aa WHERE  aa.isopitem=2"
        +" ) AND wtd.submitstate=1"
        +" UNION"        
        +" SELECT SUM(wtd.manhour)manhour,SUM(wtd.manovertime)manovertime,3 AS temptype"
        +" FROM wk_timesheetdetail wtd WHERE wtd.timesheetid IN ("
        +" SELECT aa.timesheetid FROM"
        +" (SELECT wt.timesheetid,"
        +"nvl((SELECT c.isopitem FROM pj_baseinfo c WHERE c.projectid=wt.projectid ),0)isopitem"
        +" FROM wk_timesheet wt WHERE wt.userid="+ userId +" AND wt.submitstate=1 AND wt.approvalstate=1 AND wt.timestartdate >= to_date('" + escapeSql(startDate) + "', 'yyyy-MM-dd')"
        +" and wt.timeenddate <= to_date('" + escapeSql(endDate) + "', 'yyyy-MM-dd'))aa WHERE  aa.isopitem!=2"
        +" )"
        +" AND wtd.submitstate=1 AND wtd.approvalstate=1"
        +" UNION"        
        +" SELECT SUM(wtd.manhour)manhour,SUM(wtd.manovertime)manovertime,4 AS temptype"
        +" FROM wk_timesheetdetail wtd WHERE wtd.timesheetid IN ("
        +" SELECT aa.timesheetid FROM"  
        +" (SELECT wt.timesheetid,"
        +"nvl((SELECT c.isopitem FROM pj_baseinfo c WHERE c.projectid=wt.projectid ),0)isopitem"
        +" FROM wk_timesheet wt WHERE wt.userid="+ userId +" AND wt.submitstate=1 AND wt.approvalstate=1 AND wt.timestartdate >= to_date('" + escapeSql(startDate) + "', 'yyyy-MM-dd')"
        +" and wt.timeenddate <= to_date('" + escapeSql(endDate) + "', 'yyyy-MM-dd'))aa WHERE  aa.isopitem=2"
        +" )"
        +" AND wtd.submitstate=1 AND wtd.approvalstate=1";
        // Rows come back as `Hashtable`s keyed by upper-case column names, which is why the alias
        // `tempTYPE` is read as `TEMPTYPE` below.
        Vector pp = dbm.executeQueryVector3(sql);
        Double ppwk = 0.00;
        Double pnpwk = 0.00;
        Double total = 0.00;
        Double ptotal = 0.00;
        Double wk = 0.00;
        String manhour = "";//人时
        String manovertime = "";//加班人时
        // An aggregate over no matching details gives `SUM` null, so a branch with no hours still
        // returns a row, just with empty values.
        if(pp != null && pp.size() != 0) {
          for (int i = 0; i < pp.size(); i++) {
            Hashtable data = (Hashtable) pp.get(i);
            String tempType = data.get("TEMPTYPE").toString();
            // Null or empty sums become "0" so `Double.valueOf` below never sees an empty string.
            manhour = data.get("MANHOUR") != null && !"".equals(data.get("MANHOUR").toString())?data.get("MANHOUR").toString():"0";
            manovertime = data.get("MANOVERTIME") != null && !"".equals(data.get("MANOVERTIME").toString())?data.get("MANOVERTIME").toString():"0";
            // Types 1 and 2 also add their normal hours to `wk`, so `wk` is the submitted normal
            // hours over both project kinds, overtime excluded.
            if("1".equals(tempType)) {
              //非公共项目已提交的小时数
              total = Double.valueOf(manhour) + Double.valueOf(manovertime);
              
              //周的正常工时合计
              wk += Double.valueOf(manhour);
            }else if("2".equals(tempType)) {
              //公共项目已提交的小时数
              ptotal = Double.valueOf(manhour) + Double.valueOf(manovertime);
              
              //周的正常工时合计
              wk += Double.valueOf(manhour);
            }else if("3".equals(tempType)) {
              //非公共项目已审批的小时数
              ppwk = Double.valueOf(manhour) + Double.valueOf(manovertime);
              
            }else if("4".equals(tempType)) {
              //公共项目已审批的小时数
              pnpwk = Double.valueOf(manhour) + Double.valueOf(manovertime);
              
            }
          }
        }
        // Example: type 1 with 30 normal and 5 overtime hours gives `total` 35. Type 2 with 8 and
        // 0 gives local `ptotal` 8. `wk` is then 38 and the output "total" is "43.0".
        Hashtable datateble = new Hashtable();
        datateble.put("ppwk",ppwk+"");
        datateble.put("pnpwk",pnpwk+"");
        // `total+ptotal` is added as doubles before the empty string is appended, so the map gets
        // the numeric sum, not two numbers side by side.
        datateble.put("total",total+ptotal+"");
        // The output key "ptotal" holds the approved sum of types 3 and 4, not the local `ptotal`
        // variable.
        datateble.put("ptotal",ppwk+pnpwk+"");
        datateble.put("wk",wk+"");
        
        //将配置档中的每周工时获取
        double hourOfWeek = dbm.executeQueryDouble("select hourofweek from cfg_system");
        // The result has two entries: `dataMap`, with the five totals as strings, and
        // `hourOfWeek`, as a double.
        HashMap resultMap = new HashMap();
        resultMap.put("dataMap",datateble);
        resultMap.put("hourOfWeek",hourOfWeek);
        ret.setData(resultMap);
        
        return ret;
      } catch (Exception e) {
            e.printStackTrace();
          // Any failure, including casts, parsing and query errors, is rethrown as a
          // `CommandException` so `service` reports it as a failed response.
          throw new CommandException("读取数据时发生错误！" + e.getMessage());
      }
    }

  /**
   * 转义SQL字符串字面量中的单引号，null 原样返回
   */
  private static String escapeSql(String value) {
    // Example: the input it's becomes it''s, which keeps the value inside one SQL string literal.
    return value == null ? null : value.replace("'", "''");
  }
  
}
