/*
 * Handles resource type and resource type rate requests by dispatching on the request's action
 * name to one branch per action. Each branch reads its inputs from the request data map, calls a
 * DAO with the inherited dbm connection and fills a CommandResponse. Resource type writes refresh
 * ParameterManager after a successful change, and successful writes are recorded through
 * BizLogger. Rate inserts and updates first expand the incoming bean through getVoDetail, then
 * must pass the start/end order check and the CheckResRateDAO overlap check before being stored.
 * Unknown actions and any exception end as a response with the fail flag set and a message.
 */
package com.galnevia.process.system.resourcetypeview;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.share.dao.CheckResRateDAO;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.process.system.resourcetypeview.dao.ResourceTypeDAO;
import com.galnevia.process.system.resourcetypeview.dao.ResourceTypeRateDAO;
import com.galnevia.process.system.resourcetypeview.vo.ResourceTypeViewVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ResourceTypeViewService extends AbstractService{
    /**
     * Shared by all instances; used for the invalid-action error and for exceptions caught by
     * service.
     */
    private static ILogger log = LoggerManager.getInstance().create(ResourceTypeViewService.class.getName());
    
    @Override
    public CommandResponse service(Command command) throws CommandException {
        //取得servlet请求
        CommandRequest request = (CommandRequest) command;
        //返回对象
        CommandResponse response = new CommandResponse();
        //取得action name
        String actionName = request.getActionName();
        //declare data
        HashMap data = request.getData();
        // Branches are tested in order and each matching one returns, so at most one action runs
        // per call; falling past all of them reaches the invalid-action error.
        try{
            if(actionName.equals("getResourceType")){
                ResourceTypeDAO dao=new ResourceTypeDAO();
                //get page num
                int pageSize = Integer.parseInt((String)data.get("pageSize"));
                //get start num
                int currentPage = Integer.parseInt((String)data.get("currentPage"));
                // pageSize and currentPage arrive as strings and go through Integer.parseInt, so a
                // missing or non-numeric value throws and ends in the generic catch below. The
                // value from getTotalCountofResourceType is returned under the key totalPage and
                // is also the number shown in the success message.
                int totalPage=dao.getTotalCountofResourceType(dbm);
                
                ArrayList resourceTypeValues=dao.getResourceType(dbm,currentPage, pageSize);
                HashMap returndata = new HashMap();
                returndata.put("resourceTypeValues",resourceTypeValues);
                returndata.put("totalPage",String.valueOf(totalPage));
                response.setData(returndata);
                response.setRetMsg("成功查询" + totalPage + "条记录");
                return response;
            }
            if(actionName.equals("getResourceTypeByID")){
                ResourceTypeDAO dao=new ResourceTypeDAO();
                // The id stays a String and is passed unchanged to getResourceTypeViewVOByID.
                String resourceTypeId=(String)data.get("resourceTypeId");

                ResourceTypeViewVO vo=dao.getResourceTypeViewVOByID(dbm,resourceTypeId);
                HashMap returndata = new HashMap();
                returndata.put("vo",vo);
                response.setData(returndata);
                response.setRetMsg("成功查询");
                return response;
            }
            if (actionName.equals("updataCommonset")) {
                ResourceTypeDAO dao=new ResourceTypeDAO();
                ResourceTypeViewVO vo=(ResourceTypeViewVO)data.get("newCommonsetValues");
                // The DAO signals rejection by return code: -100, -200, -50 and -150 each map to a
                // fixed message with the fail flag set. Any other value is treated as success, and
                // only then do the reload and the log run. insertResourceType checks the same four
                // codes.
                int updateValue=dao.updateResourceTypeCommonset(dbm,vo);
                if(updateValue==-100){
                    response.setRetMsg("本科目是其他已占用人力成本科目的儿子");
                    response.setFailFlag(true);
                    return response;
                }else if (updateValue==-200){
                    response.setRetMsg("本科目是系统设置默认人力成本科目的儿子");
                    response.setFailFlag(true);
                    return response;
                }else if (updateValue==-50){
                    response.setRetMsg("本科目是系统设置默认人力成本科目的父亲");
                    response.setFailFlag(true);
                    return response;
                }else if (updateValue==-150){
                    response.setRetMsg("本科目是其他已占用人力成本科目的父亲");
                    response.setFailFlag(true);
                    return response;
                }
                String name=vo.getName();
                //重新加载ParameterManager的参数
                ParameterManager.reload();
                response.setRetMsg("成功保存/更新");
                // Logging happens only after the update and reload, so a rejected update leaves no
                // business log entry.
                BizLogger.getInstance().info("系统管理","数据类型","修改资源类型："+name,request.getUserInfo(),dbm);
                return response;
            }
            if(actionName.equals("delResourceType")){
                ResourceTypeDAO dao=new ResourceTypeDAO();
                ResourceTypeViewVO vo=(ResourceTypeViewVO)data.get("resourceTypeToDel");
                // The name is read before the delete so that it is still available for the log
                // message afterwards.
                String name=dbm.executeQueryString(
                        "select name from cfg_resourcetype where resourcetypeid=" +
                        vo.getResourceTypeId());
                // Failures in the delete are caught here rather than by the outer handlers, so the
                // user sees a fixed message instead of the exception text, and neither the reload
                // nor the business log runs.
                try{
                    dao.delResourceType(dbm,vo);
                    //重新加载ParameterManager的参数
                    ParameterManager.reload();
                    response.setRetMsg("成功删除");
                   
                }
                catch(Exception e){
                    response.setRetMsg("删除数据不成功");
                    response.setFailFlag(true);
                    return response;
                }
                BizLogger.getInstance().info("系统管理","数据类型","删除资源类型："+name,request.getUserInfo(),dbm);
                return response;
            }
            if(actionName.equals("insertResourceType")){
                ResourceTypeDAO dao=new ResourceTypeDAO();
                ResourceTypeViewVO vo=(ResourceTypeViewVO)data.get("resourceTypeToInsert");
                // A new id is taken from UIDGenerator under the key resourcetypeid and narrowed to
                // int. It is stored on the bean before the insert and sent back as a string, so
                // the caller learns the new id.
                int key=(int)new UIDGenerator().getNewID(dbm, "resourcetypeid");
                vo.setResourceTypeId(key);
                // Returns the same rejection codes as updateResourceTypeCommonset, handled the
                // same way.
                int updateValue=dao.insertNewResourceTypeView(dbm,vo);
                if(updateValue==-100){
                    response.setRetMsg("本科目是其他已占用人力成本科目的儿子");
                    response.setFailFlag(true);
                    return response;
                }else if (updateValue==-200){
                    response.setRetMsg("本科目是系统设置默认人力成本科目的儿子");
                    response.setFailFlag(true);
                    return response;
                }else if (updateValue==-50){
                    response.setRetMsg("本科目是系统设置默认人力成本科目的父亲");
                    response.setFailFlag(true);
                    return response;
                }else if (updateValue==-150){
                    response.setRetMsg("本科目是其他已占用人力成本科目的父亲");
                    response.setFailFlag(true);
                    return response;
                }
                
                //重新加载ParameterManager的参数
                ParameterManager.reload();
                HashMap returndata = new HashMap();
                returndata.put("resourcetypeid",String.valueOf(key));
                response.setData(returndata);
                response.setRetMsg("成功保存/更新");                
                String name=vo.getName();
                BizLogger.getInstance().info("系统管理","数据类型","增加资源类型："+name,request.getUserInfo(),dbm);
                return response;
            }
     //===================================资源类型费率======================================= 
            if (actionName.equals("getResourceTypeRate")) {
                ResourceTypeRateDAO dao=new ResourceTypeRateDAO();
                //get page num
                int pageSize = Integer.parseInt((String)data.get("pageSize"));
                //get start num
                int currentPage = Integer.parseInt((String)data.get("currentPage"));
                
                // Rates are listed for one resource type; resourcetypeid must be a numeric string
                // or parseInt throws.
                int resourcetypeid = Integer.parseInt((String)data.get("resourcetypeid"));
                int totalPage=dao.getTotalCount(dbm,resourcetypeid);
                
                ArrayList resourceTypeRateList=dao.getResourceRate(dbm,resourcetypeid,currentPage, pageSize);
                HashMap returndata = new HashMap();
                returndata.put("resourceTypeRateList",resourceTypeRateList);
                returndata.put("totalPage",String.valueOf(totalPage));
                response.setData(returndata);
                // Unlike getResourceType, the message reports the rows on this page (the list
                // size), while totalPage carries the DAO count.
                response.setRetMsg("成功查询" + resourceTypeRateList.size() + "条记录");
                return response;
            }
            if (actionName.equals("insertResourceTypeRate")) {
                ResourceTypeRateDAO dao=new ResourceTypeRateDAO();
                ResourceRateVO vo=(ResourceRateVO)data.get("resourceTypeRateVo");
                // A fresh rate id is assigned before getVoDetail, so the bean passed to it already
                // holds the new id.
                int key=(int)new UIDGenerator().getNewID(dbm, "rateid");
                
                vo.setRateId(key);
                // Validation and storage both work on tmpVO, the bean returned by getVoDetail, not
                // on the bean from the request.
                ResourceRateVO tmpVO=dao.getVoDetail(dbm,vo);
                
                // The order check runs only when an end fiscal name is present; with a null or
                // empty one the start/end comparison is skipped and only the overlap check
                // applies.
                if(tmpVO.getEndFiscalName()!=null&&tmpVO.getEndFiscalName().length()>0){
                    if(!isRightDate(tmpVO)){
                        response.setRetMsg("插入的时间中开始时间和结束时间不符");
                        response.setFailFlag(true);
                        return response;
                    }
                }
                // A false result from checkRate stops the insert with an overlap message. It runs
                // after the order check, so a reversed period is reported as such first.
                if (!new CheckResRateDAO(dbm).checkRate(tmpVO))
                {
                	response.setRetMsg("插入的时间段有重叠");
                    response.setFailFlag(true);
                    return response;
                }
                try{
                    dao.insertResourceRate(dbm,tmpVO);
                    response.setRetMsg("角色信息保存成功");
                }
                catch(Exception e){
                	response.setRetMsg("角色信息保存失败");
                    response.setFailFlag(true);
                    return response;
                }
                response.setRetMsg("成功保存/更新");
                // The type name is looked up after the insert only for the log text, which reads
                // the name, then startFiscalName--endFiscalName.
                String resourceid=dbm.executeQueryString("select name from cfg_resourcetype where resourcetypeid='"+tmpVO.getResourceTypeId()+"'");
                String resourceName=resourceid+" "+tmpVO.getStartFiscalName()+"--"+tmpVO.getEndFiscalName();
                BizLogger.getInstance().info("系统管理","数据类型","增加资源类型费率："+resourceName,request.getUserInfo(),dbm);
                return response;
            }
            if (actionName.equals("updateResourceTypeRate")) {
                ResourceTypeRateDAO dao=new ResourceTypeRateDAO();
                ResourceRateVO vo=(ResourceRateVO)data.get("resourceRateVoToUpdate");
                
                // No new id is generated here; the request bean goes through getVoDetail and the
                // same two checks as in insert.
                ResourceRateVO tmpVO=dao.getVoDetail(dbm,vo);
                if(tmpVO.getEndFiscalName()!=null&&tmpVO.getEndFiscalName().length()>0){
                    if(!isRightDate(tmpVO)){
                        response.setRetMsg("插入的时间中开始时间和结束时间不符");
                        response.setFailFlag(true);
                        return response;
                    }
                }
                if (!new CheckResRateDAO(dbm).checkRate(tmpVO))
                {
                	response.setRetMsg("插入的时间段有重叠");
                    response.setFailFlag(true);
                    return response;
                }
                // The update has no local catch, so a failure here propagates to the outer
                // handlers and the response carries the exception message.
                dao.updateResourceRate(dbm,tmpVO);
                response.setRetMsg("成功保存/更新");
                
                String resourceid=dbm.executeQueryString("select name from cfg_resourcetype where resourcetypeid='"+tmpVO.getResourceTypeId()+"'");
                String resourceName=resourceid+" "+tmpVO.getStartFiscalName()+"--"+tmpVO.getEndFiscalName();
                BizLogger.getInstance().info("系统管理","数据类型","修改资源类型费率："+resourceName,request.getUserInfo(),dbm);
                
                return response;
            }
            if(actionName.equals("delResourceTypeRate")){
                ResourceTypeRateDAO dao=new ResourceTypeRateDAO();
                ResourceRateVO vo=(ResourceRateVO)data.get("resourceRateVo");
                // The rate's period and type name are read before the delete so they can still be
                // logged. The Hashtable is read with upper-case column names such as NAME and
                // STARTYEAR.
                Hashtable table=dbm.executeQueryHashtable("select a.startYear,a.startnumber,a.endyear,a.endnumber,b.name from res_rate a,cfg_resourcetype b where a.resourcetypeid=b.resourcetypeid and rateid='"+vo.getRateId()+"'");
                try{
                    dao.delResourceRate(dbm,vo);
                }
                catch(Exception e){
                	response.setRetMsg("角色信息删除失败");
                    response.setFailFlag(true);
                    return response;
                }
                response.setRetMsg("成功删除");
                // The log text is built as NAME, two spaces, STARTYEAR-STARTNUMBER, then -- and
                // ENDYEAR-ENDNUMBER.
                String resourceName=(String)table.get("NAME")+"  "+(String)table.get("STARTYEAR")+"-"+(String)table.get("STARTNUMBER")+"--"+(String)table.get("ENDYEAR")+"-"+(String)table.get("ENDNUMBER");
              
                BizLogger.getInstance().info("系统管理","数据类型","删除资源类型费率："+resourceName,request.getUserInfo(),dbm);
                return response;
            }


            // Reached only when no branch matched the action name; the name is echoed in both the
            // log and the response.
            log.error("无效的动作名称[" + actionName + "]");
            response.setRetMsg("无效的动作名称[" + actionName + "]");
            response.setFailFlag(true);
        }
        catch(SQLException se){
            log.error("ResourceTypeViewService [message]" + se.getMessage() + " [String]" + se.toString());
            response.setRetMsg(se.getMessage());
            response.setFailFlag(true);            
        }
        catch(Exception e){
            log.error("ResourceTypeViewService [message]" + e.getMessage() + " [String]" + e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);            
        }
        // The catch paths and the invalid-action path all return the same response object built at
        // the top.
        return response;
    }
    /**
     * Compares periods as year*12+number so that both parts order together. For example, start
     * year 5 number 11 gives 71 and end year 6 number 1 gives 73, so the check passes. Equal
     * values also pass, which allows a one-period range. The ordering holds while numbers stay
     * within a span of 12 per year.
     */
    private boolean isRightDate(ResourceRateVO vo){
        if((vo.getStartYear()*12+vo.getStartNumber())<=(vo.getEndYear()*12+vo.getEndNumber())){
            return true;
        }
        return false;
    }
    private boolean checkNull(ResourceRateVO vo,List list){
        int flag=0;
        int startTime=Integer.parseInt(vo.getStartYear()+""+vo.getStartNumber());
        for(int i=0;i<list.size();i++){
            try{
                ResourceRateVO tmpVO=(ResourceRateVO)list.get(i);
                flag=Integer.parseInt(tmpVO.getEndYear()+""+tmpVO.getEndNumber());
                if(startTime>=flag){
                    continue;
                }
                return false;
            }
            catch(Exception e){
                
            }
        }
        return true;
    }    
    private boolean checkDate(ResourceRateVO vo,List list){
        int start=0;
        int end=0;
        int startTime=Integer.parseInt(vo.getStartYear()+""+vo.getStartNumber());
        int endTime=Integer.parseInt(vo.getEndYear()+""+vo.getEndNumber());
        for(int i=0;i<list.size();i++){
            try{
                ResourceRateVO tmpVO=(ResourceRateVO)list.get(i);
                start=Integer.parseInt(tmpVO.getStartYear()+""+tmpVO.getStartNumber());
                end=Integer.parseInt(tmpVO.getEndYear()+""+tmpVO.getEndNumber());
                if(isDataBlankRight(startTime,endTime,start,end)){
                    continue;
                }
                return false;
            }
            catch(Exception e){
                
            }
        }
        return true;
    }
    private boolean isDataBlankRight(int startTime, int endTime, int start,int end){
        if(startTime<end&&endTime>start){
            return false;
        }
        return true;
        
    }   
}
